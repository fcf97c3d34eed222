/*
 * Rewrites class files through BCEL so that selected methods call static hook methods on entry,
 * before each return and when an exception escapes, and so that calls and allocations inside
 * method bodies are reported or rerouted. The static instrumentClass entry points hand the class
 * bytes to a fresh instance. That instance classifies the class from the control file's type
 * definitions and the shared class table, then runs instrumentMethods. For each method,
 * determineMethodType picks the hooks, scanItAll rewrites allocations, calls and returns, and the
 * entry, exit and exception builders splice in code whose labelled branches resolve through
 * TagList. Fields, class initializer code and a marker attribute are then added, and the class is
 * dumped.
 */
package com.rallanix.kwe.instrument;
import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;
import com.rallanix.kwe.workanalysis.Logger;
import com.rallanix.kwe.controlfileparser.ClassTypeDef;
import com.rallanix.kwe.controlfileparser.ParseException;
import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.WeakHashMap;
import org.apache.bcel.Constants;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ACONST_NULL;
import org.apache.bcel.generic.ALOAD;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.BIPUSH;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.DUP;
import org.apache.bcel.generic.IFEQ;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.SIPUSH;
import org.apache.bcel.generic.Type;
import com.rallanix.kwe.workanalysis.Collector;
import com.rallanix.kwe.workanalysis.JavaLogger;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.Unknown;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.RETURN;
import java.util.List;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.generic.ANEWARRAY;
import org.apache.bcel.generic.BALOAD;
import org.apache.bcel.generic.GOTO;
import org.apache.bcel.generic.ICONST;
import org.apache.bcel.generic.IF_ICMPNE;
import org.apache.bcel.generic.ILOAD;
import org.apache.bcel.generic.INVOKESPECIAL;
import org.apache.bcel.generic.ISTORE;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.NEW;
import org.apache.bcel.generic.NEWARRAY;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUSH;
import com.rallanix.kwe.workanalysis.LogMessageWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.generic.ASTORE;
import java.io.File;
import java.util.ArrayList;
import org.apache.bcel.generic.CodeExceptionGen;
import org.apache.bcel.generic.AASTORE;
import org.apache.bcel.generic.DLOAD;
import org.apache.bcel.generic.FLOAD;
import org.apache.bcel.generic.LLOAD;
import org.apache.bcel.generic.LineNumberGen;

/*
 * Instruments application classes with calls to the hook methods. The constants below
 * describe the instrumentation class types and the hook method signatures and
 * instructions used when instrumenting application classes.
 * This class does the guts of the work when it comes to the instrumentation of
 * classes that are loaded. determineMethodType maps a class type code and a method to the
 * hooks spliced into that method, as an InstrumentParms, using the hook instruction constants.
 */
public class Instrumenter implements LogChangeInterestedParty {


    private boolean initializedByProfiler = false;
    /**
     * Logger used by writeToLog and isLoggingEnabled. The constructor takes it from JavaLogger and
     * setLogger replaces it. Both helpers check it for null, so logging calls do nothing when no
     * logger is present.
     */
    private Logger logger;

    /**
     * Pieces shared by the hook descriptor arrays below: the invoke kind, the class that holds
     * every static hook, and the name of the hook that reports a thrown exception.
     */
    private static final String INVOKESTATIC = "invokestatic";
    private static final String HOOKMETHODSCLASS = "com.rallanix.kwe.workanalysis.HookMethods";
    private static final String EXCEPTIONTHROWN = "exceptionThrown";

    /**
     * Class type codes. determineClassType returns one of these numbers, and the switches in
     * determineMethodType, getClassInstrumentationIndex and the field helpers test the same values
     * as plain literals. Renumbering a type therefore means changing all of those places together.
     */
    public final static int CLASSTYPE_NORMAL = 1;
    public final static int CLASSTYPE_EJBENTITYBEAN = 2;
    public final static int CLASSTYPE_EJBSESSIONBEAN = 3;
    public final static int CLASSTYPE_EJBHOMECLASS = 4;
    public final static int CLASSTYPE_EJBREMOTECLASS = 5;
    public final static int CLASSTYPE_SERVLET = 6;
    public final static int CLASSTYPE_SQLPREPAREDSTATEMENT = 7;
    public final static int CLASSTYPE_SQLCALLABLESTATEMENT = 8;
    public final static int CLASSTYPE_SQLCONNECTION = 9;
    public final static int CLASSTYPE_SQLPOOLEDCONNECTION = 10;
    public final static int CLASSTYPE_SQLDATASOURCE = 11;
    public final static int CLASSTYPE_SQLRESULTSET = 12;
    public final static int CLASSTYPE_SQLCONNECTIONPOOLDATASOURCE = 13;
    public final static int CLASSTYPE_JNDI_INITIALCONTEXT = 14;
    public final static int CLASSTYPE_SQLSTATEMENT = 15;
    public final static int CLASSTYPE_JMS_QUEUECONNECTIONFACTORY = 16;
    public final static int CLASSTYPE_JMS_QUEUECONNECTION = 17;
    public final static int CLASSTYPE_JMS_QUEUESESSION = 18;
    public final static int CLASSTYPE_JMS_QUEUE = 19;
    public final static int CLASSTYPE_JMS_QUEUEBROWSER = 20;
    public final static int CLASSTYPE_JMS_QUEUEENUMERATION = 21;
    public final static int CLASSTYPE_JMS_QUEUERECEIVER = 22;
    public final static int CLASSTYPE_JMS_QUEUESENDER = 23;
    public final static int CLASSTYPE_SERVLET_REQUEST = 24;
    public final static int CLASSTYPE_SERVLET_HTTPSESSION = 25;
    public final static int CLASSTYPE_NET_SOCKET = 26;
    public final static int CLASSTYPE_NET_SOCKETINPUTSTREAM = 27;
    public final static int CLASSTYPE_NET_SOCKETOUTPUTSTREAM = 28;
    public final static int CLASSTYPE_JTA_TRANSACTION = 29;
    public final static int CLASSTYPE_JTA_TRANSACTIONMANAGER = 30;
    public final static int CLASSTYPE_JTA_USERTRANSACTION = 31;
    public final static int CLASSTYPE_CLASS_LOADER = 32;
    public final static int CLASSTYPE_IBMJDBCCONNECTION = 33;
    public final static int CLASSTYPE_IBMCONNECTIONMGR = 34;
    public final static int CLASSTYPE_JSPLOADER = 35;
    public final static int CLASSTYPE_USERWORKLOAD = 36;
    public final static int CLASSTYPE_USERDELAY = 37;
    public final static int CLASSTYPE_CTG = 38;
    public final static int CLASSTYPE_JCA_CCI_CONNECTIONFACTORY = 39;
    public final static int CLASSTYPE_JCA_CCI_CONNECTION = 40;
    public final static int CLASSTYPE_JCA_CCI_INTERACTION = 41;
    public final static int CLASSTYPE_JCA_CCI_LOCALTRANSACTION = 42;
    public final static int CLASSTYPE_JCA_SPI_MANAGEDCONNECTIONFACTORY = 43;
    public final static int CLASSTYPE_JCA_SPI_MANAGEDCONNECTION = 44;
    public final static int CLASSTYPE_JCA_SPI_LOCALTRANSACTION = 45;
    public final static int CLASSTYPE_WAS4_DIST_SERVER = 46;
    public final static int CLASSTYPE_WAS5_DIST_WSSERVER = 47;
    public final static int CLASSTYPE_WAS4_MVS_CUSTOMSERVICES = 48;
    public final static int CLASSTYPE_WAS5_MVS_WSSERVER = 49;
    public final static int CLASSTYPE_WAS5_DIST_SERVERIMPL = 50;

    private static final String SIGNATURE_METHODENTRY = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z",
    SIGNATURE_O = "(Ljava/lang/Object;)V",
    SIGNATURE_OS = "(Ljava/lang/Object;Ljava/lang/String;)V",
    SIGNATURE_ISSSO = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;)Z",
    SIGNATURE_ISSSOa = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z",
    SIGNATURE_ISSSOS = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/String;)Z",
    SIGNATURE_ISSSOHH = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)Z",
    SIGNATURE_ISSSOO = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Z",
    SIGNATURE_ISSSOQ = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljavax/jms/Queue;)Z",
    SIGNATURE_ISSSOB = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Z)Z",
    SIGNATURE_ISSSOSO = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Object;)Z",
    SIGNATURE_ISSSOSBa = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/String;[B)[B",
    SIGNATURE_ISSSOSOa = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/String;[Ljava/lang/Object;)Z",
    SIGNATURE_ISSSOOOOa = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;[Ljava/lang/Object;)Z",
      SIGNATURE_ISSSOOOa = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;[Ljava/lang/Object;)Z",
    EXCEPTIONTHROWNSIGNATURE = "(Ljava/lang/Throwable;ILjava/lang/String;)V";
     
    /**
     * Each hook descriptor is a four-element array: invoke kind, hook class, hook method name and
     * method descriptor. InstrumentParms receives an entry array, an exit array and this exception
     * array. Many entries share the generic methodEntry hook, so two kinds of method can differ at
     * entry only in the instrument type number pushed before the call.
     */
    private final static String[] EXCEPTIONTHROWNINSTRUCTION = { INVOKESTATIC, HOOKMETHODSCLASS, EXCEPTIONTHROWN, EXCEPTIONTHROWNSIGNATURE }, 


    STARTWASENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    STARTWASEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "wasStartCompleteExit", SIGNATURE_O },

    STOPWASENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "wasStoppingEntry", SIGNATURE_METHODENTRY },

    STOPWASEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "wasStoppingExit", SIGNATURE_O },

    ENTITYEJBCREATEENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    ENTITYEJBCREATEEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "entityEJBCreateExit", SIGNATURE_O },

    ENTITYEJBACTIVATENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    ENTITYEJBACTIVATEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "entityEJBActivateExit", SIGNATURE_O },

    ENTITYEJBPASSIVATEENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    ENTITYEJBPASSIVATEEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "entityEJBPassivateExit", SIGNATURE_O },

    ENTITYEJBLOADENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    ENTITYEJBLOADEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "entityEJBLoadExit", SIGNATURE_O },

    ENTITYEJBSTOREENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    ENTITYEJBSTOREEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "entityEJBStoreExit", SIGNATURE_O },

    ENTITYEJBREMOVEENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    ENTITYEJBREMOVEEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "entityEJBRemoveExit", SIGNATURE_O },

    ENTITYEJBMETHODENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "entityEJBMethodEntry", SIGNATURE_METHODENTRY },

    ENTITYEJBMETHODEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "entityEJBMethodExit", SIGNATURE_O },

    
    HOMEEJBCREATEENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "ejbHomeMethodEntry", SIGNATURE_ISSSOS },

    HOMEEJBCREATEEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "homeEJBCreateExit", SIGNATURE_OS },

    HOMEEJBFINDENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "ejbHomeMethodEntry", SIGNATURE_ISSSOS },

    HOMEEJBFINDEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "homeEJBFindExit", SIGNATURE_OS },

    HOMEEJBREMOVEENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "ejbHomeMethodEntry", SIGNATURE_ISSSOS },

    HOMEEJBREMOVEEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "homeEJBRemoveExit", SIGNATURE_OS },

    HOMEEJBMETHODENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "ejbHomeMethodEntry", SIGNATURE_ISSSOS },

    HOMEEJBMETHODEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "homeEJBMethodExit", SIGNATURE_OS },


    REMOTEEJBMETHODENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "remoteEJBMethodEntry", SIGNATURE_ISSSOSOa },

    REMOTEEJBMETHODEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "remoteEJBMethodExit", SIGNATURE_OS },


    SESSIONEJBCREATEENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    SESSIONEJBCREATEEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "sessionEJBCreateExit", SIGNATURE_O },

    SESSIONEJBACTIVATEENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    SESSIONEJBACTIVATEEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "sessionEJBActivateExit", SIGNATURE_O },

    SESSIONEJBPASSIVATEENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    SESSIONEJBPASSIVATEEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "sessionEJBPassivateExit", SIGNATURE_O },

    SESSIONEJBREMOVEENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    SESSIONEJBREMOVEEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "sessionEJBRemoveExit", SIGNATURE_O },

    SESSIONEJBMETHODENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "sessionEJBMethodEntry", SIGNATURE_METHODENTRY },

    SESSIONEJBMETHODEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "sessionEJBMethodExit", SIGNATURE_O },


    EJBSETCONTEXTENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "setEJBContextEntry", SIGNATURE_ISSSOO },

    EJBSETCONTEXTEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "setEJBContextExit", SIGNATURE_O },


    SERVLETDOGETENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "servletDoGetEntry", SIGNATURE_ISSSOHH },

    SERVLETDOGETEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "servletDoGetExit", SIGNATURE_O },

    SERVLETDOPOSTENTRY = { INVOKESTATIC, HOOKMETHODSCLASS, "servletDoPostEntry", SIGNATURE_ISSSOHH },

    SERVLETDOPOSTEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "servletDoPostExit", SIGNATURE_O },


    SERVLETREQUESTGETSESSIONENTRY1 = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY },

    SERVLETREQUESTGETSESSIONEXIT = { INVOKESTATIC, HOOKMETHODSCLASS, "servletRequestGetSessionExit", SIGNATURE_O },

    SERVLETREQUESTGETSESSIONENTRY2 = { INVOKESTATIC, HOOKMETHODSCLASS, "methodEntry", SIGNATURE_METHODENTRY };

    // Constant descriptor arrays that name the hook methods and their signatures for each
    // instrumented call site.
    private static final String[] SESSIONSETATTRIBUTEENTRY = new String[] {"invokestatic",
    																	   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           "methodEntry",
                                                                           "(ILjava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/Object;" +
                                                                           "[Ljava/lang/Object;" +
                                                                           ")Z"};

    private static final String[] SESSIONSETATTRIBUTEEXIT = new String[] {"invokestatic",
    																	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          "sessionSetAttributeExit",
                                                                          "(Ljava/lang/Object;)V"};

    private static final String[] SESSIONINVALIDATEENTRY = new String[] {"invokestatic",
    																	 "com.rallanix.kwe.workanalysis.HookMethods",
                                                                         "methodEntry",
                                                                         "(ILjava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/Object;" +
                                                                         "[Ljava/lang/Object;" +
                                                                         ")Z"};

    private static final String[] SESSIONINVALIDATEEXIT = new String[] {"invokestatic",
    																	"com.rallanix.kwe.workanalysis.HookMethods",
                                                                        "sessionInvalidateExit",
                                                                        "(Ljava/lang/Object;)V"};

    private static final String[] JSPLOADERDEFCLASSENTRY = new String[] {"invokestatic",
    																	 "com.rallanix.kwe.workanalysis.HookMethods",
                                                                         "jspLoaderDefClassMethodEntry",
                                                                         "(ILjava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/Object;" +
                                                                         "Ljava/lang/String;" +
                                                                         "[B" +
                                                                         ")[B"};

    private static final String[] JSPLOADERDEFCLASSEXIT = new String[] {"invokestatic",
    																	"com.rallanix.kwe.workanalysis.HookMethods",
                                                                        "jspLoaderDefClassMethodExit",
                                                                        "(Ljava/lang/Object;)V"};

    /**
     * Some JDBC and JMS entries call methodEntryForceTimings instead of methodEntry. The
     * descriptor is identical, so the pushed arguments are the same for both.
     */
    private static final String[] SQLCALLABLEEXECUTEQUERYENTRY = new String[] {"invokestatic",
    																		   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                               "methodEntryForceTimings",
                                                                               "(ILjava/lang/String;" +
                                                                               "Ljava/lang/String;" +
                                                                               "Ljava/lang/String;" +
                                                                               "Ljava/lang/Object;" +
                                                                               "[Ljava/lang/Object;" +
                                                                               ")Z"};

    /**
     * Exit descriptors take one value: the method's return value, or null for primitive and void
     * returns, as doMethodExit builds it. Typed exits such as this one declare a ResultSet
     * parameter, so they fit methods that return that type.
     */
    private static final String[] SQLCALLABLEEXECUTEQUERYEXIT = new String[] {"invokestatic",
    																		  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                              "sqlCallableExecuteQueryExit",
                                                                              "(Ljava/sql/ResultSet;)V"};

    private static final String[] SQLCALLABLEEXECUTEUPDATEENTRY = new String[] {"invokestatic",
    																			"com.rallanix.kwe.workanalysis.HookMethods",
                                                                                "methodEntryForceTimings",
                                                                                "(ILjava/lang/String;" +
                                                                                "Ljava/lang/String;" +
                                                                                "Ljava/lang/String;" +
                                                                                "Ljava/lang/Object;" +
                                                                                "[Ljava/lang/Object;" +
                                                                                ")Z"};

    private static final String[] SQLCALLABLEEXECUTEUPDATEEXIT = new String[] {"invokestatic",
    																		   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                               "sqlCallableExecuteUpdateExit",
                                                                               "(Ljava/lang/Object;)V"};

    /**
     * Entry descriptors that end in a String, without an Object[], take the first method argument
     * as that string. determineMethodType pairs them with two extra entry values: the receiver and
     * parameter one.
     */
    private static final String[] SQLCONNECTIONPREPAREENTRY = new String[] {"invokestatic",
    																		"com.rallanix.kwe.workanalysis.HookMethods",
                                                                            "sqlConnectionPrepareEntry",
                                                                            "(ILjava/lang/String;" +
                                                                            "Ljava/lang/String;" +
                                                                            "Ljava/lang/String;" +
                                                                            "Ljava/lang/Object;" +
                                                                            "Ljava/lang/String;" +
                                                                            ")Z"};

    private static final String[] SQLCONNECTIONPREPAREEXIT = new String[] {"invokestatic",
    																	   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           "sqlConnectionPrepareExit",
                                                                           "(Ljava/sql/PreparedStatement;)V"};

    private static final String[] SQLCONNECTIONCALLENTRY = new String[] {"invokestatic",
    																	 "com.rallanix.kwe.workanalysis.HookMethods",
                                                                         "sqlConnectionCallEntry",
                                                                         "(ILjava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/String;" +
                                                                         "Ljava/lang/Object;" +
                                                                         "Ljava/lang/String;" +
                                                                         ")Z"};

    private static final String[] SQLCONNECTIONCALLEXIT = new String[] {"invokestatic",
    																	"com.rallanix.kwe.workanalysis.HookMethods",
                                                                        "sqlConnectionCallExit",
                                                                        "(Ljava/sql/CallableStatement;)V"};

    private static final String[] SQLCONNECTIONCREATEENTRY = new String[] {"invokestatic",
    																	   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           "methodEntry",
                                                                           "(ILjava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/Object;" +
                                                                           "[Ljava/lang/Object;" +
                                                                           ")Z"};

    private static final String[] SQLCONNECTIONCREATEEXIT = new String[] {"invokestatic",
    																	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          "sqlConnectionCreateExit",
                                                                          "(Ljava/sql/Statement;)V"};

    private static final String[] SQLCONNECTIONCLOSEENTRY = new String[] {"invokestatic",
    																	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          "methodEntry",
                                                                          "(ILjava/lang/String;" +
                                                                          "Ljava/lang/String;" +
                                                                          "Ljava/lang/String;" +
                                                                          "Ljava/lang/Object;" +
                                                                          "[Ljava/lang/Object;" +
                                                                          ")Z"};

    private static final String[] SQLCONNECTIONCLOSEEXIT = new String[] {"invokestatic",
    	  																  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          "sqlConnectionCloseExit",
                                                                          "(Ljava/lang/Object;)V"};

    private static final String[] SQLDATASOURCEGETCONNECTIONENTRY = new String[] {"invokestatic",
    																			   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                                   "sqlDatasourceGetConnectionEntry",
                                                                                   "(ILjava/lang/String;" +
                                                                                   "Ljava/lang/String;" +
                                                                                   "Ljava/lang/String;" +
                                                                                   "Ljava/lang/Object;" +
                                                                                   "[Ljava/lang/Object;" +
                                                                                   ")Z"};

    private static final String[] SQLDATASOURCEGETCONNECTIONEXIT = new String[] {"invokestatic",
	  																	 		  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          		  "sqlDatasourceGetConnectionExit",
                                                                          		  "(Ljava/sql/Connection;)V"};

    private static final String[] SQLCONNECTIONPOOLDATASOURCEGETPOOLENTRY = new String[] {"invokestatic",
    																			  		   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                                   		   "methodEntry",
                                                                                   		   "(ILjava/lang/String;" +
                                                                                   		   "Ljava/lang/String;" +
                                                                                   		   "Ljava/lang/String;" +
                                                                                   		   "Ljava/lang/Object;" +
                                                                                   		   "[Ljava/lang/Object;" +
                                                                                   		   ")Z"};

    private static final String[] SQLCONNECTIONPOOLDATASOURCEGETPOOLEXIT = new String[] {"invokestatic",
    																	  	   		  		  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          		  	 	  "sqlConnectionPoolDataSourceGetPoolExit",
                                                                          		  	 	  "(Ljavax/sql/PooledConnection;)V"};

    private static final String[] SQLPOOLEDCONNECTIONGETCONNECTIONENTRY = new String[] {"invokestatic",
    																			  			"com.rallanix.kwe.workanalysis.HookMethods",
                                                                                   		    "methodEntry",
                                                                                   		    "(ILjava/lang/String;" +
                                                                                   		    "Ljava/lang/String;" +
                                                                                   		    "Ljava/lang/String;" +
                                                                                   		    "Ljava/lang/Object;" +
                                                                                   		    "[Ljava/lang/Object;" +
                                                                                   		    ")Z"};

    private static final String[] SQLPOOLEDCONNECTIONGETCONNECTIONEXIT = new String[] {"invokestatic",
	  																	 		   			"com.rallanix.kwe.workanalysis.HookMethods",
                                                                          		  	 	    "sqlPooledConnectionGetConnectionExit",
                                                                          		  	 	    "(Ljava/sql/Connection;)V"};

    private static final String[] SQLPREPAREDEXECUTEQUERYENTRY = new String[] {"invokestatic",
  																	   		   	    "com.rallanix.kwe.workanalysis.HookMethods",
																	   		   	    "methodEntryForceTimings",
																	   		   	    "(ILjava/lang/String;" +
																	   		   	    "Ljava/lang/String;" +
																	   		   	    "Ljava/lang/String;" +
																	   		   	    "Ljava/lang/Object;" +
																	   		   	    "[Ljava/lang/Object;" +
																	   		   	    ")Z"};

    private static final String[] SQLPREPAREDEXECUTEQUERYEXIT = new String[] {"invokestatic",
    																	 	   	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           	  "sqlPreparedExecuteQueryExit",
                                                                           	  "(Ljava/sql/ResultSet;)V"};

    private static final String[] SQLPREPAREDEXECUTEUPDATEENTRY = new String[] {"invokestatic",
    																	  	  		 "com.rallanix.kwe.workanalysis.HookMethods",
                                                                               		 "methodEntryForceTimings",
                                                                               		 "(ILjava/lang/String;" +
                                                                               		 "Ljava/lang/String;" +
                                                                               		 "Ljava/lang/String;" +
                                                                               		 "Ljava/lang/Object;" +
                                                                               		 "[Ljava/lang/Object;" +
                                                                               		 ")Z"};

    private static final String[] SQLPREPAREDEXECUTEUPDATEEXIT = new String[] {"invokestatic",
    																		  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                              "sqlPreparedExecuteUpdateExit",
                                                                              "(Ljava/lang/Object;)V"};

    private static final String[] SQLSTATEMENTEXECUTEQUERYENTRY = new String[] {"invokestatic",
  																	   		   	    "com.rallanix.kwe.workanalysis.HookMethods",
																	   		   	    "sqlStatementExecuteQueryEntry",
																	   		   	    "(ILjava/lang/String;" +
																	   		   	    "Ljava/lang/String;" +
																	   		   	    "Ljava/lang/String;" +
																	   		   	    "Ljava/lang/Object;" +
																	   		   	    "Ljava/lang/String;" +
																	   		   	    ")Z"};

    private static final String[] SQLSTATEMENTEXECUTEQUERYEXIT = new String[] {"invokestatic",
    																	 	   	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           	  "sqlStatementExecuteQueryExit",
                                                                           	  "(Ljava/sql/ResultSet;)V"};

    private static final String[] SQLSTATEMENTEXECUTEUPDATEENTRY = new String[] {"invokestatic",
    																	  	  		 "com.rallanix.kwe.workanalysis.HookMethods",
                                                                               		 "sqlStatementExecuteUpdateEntry",
                                                                               		 "(ILjava/lang/String;" +
                                                                               		 "Ljava/lang/String;" +
                                                                               		 "Ljava/lang/String;" +
                                                                               		 "Ljava/lang/Object;" +
                                                                               		 "Ljava/lang/String;" +
                                                                               		 ")Z"};

    private static final String[] SQLSTATEMENTEXECUTEUPDATEEXIT = new String[] {"invokestatic",
    														  					"com.rallanix.kwe.workanalysis.HookMethods",
                                                                          		"sqlStatementExecuteUpdateExit",
                                                                          		"(Ljava/lang/Object;)V"};

    private static final String[] SQLSTATEMENTEXECUTEBATCHENTRY = new String[] {"invokestatic",
				 												  				  			"com.rallanix.kwe.workanalysis.HookMethods",
			  												    		   			"methodEntryForceTimings",
			  												    		   			"(ILjava/lang/String;" +
			  												    		   			"Ljava/lang/String;" +
			  												    		   			"Ljava/lang/String;" +
			  												    		   			"Ljava/lang/Object;" +
			  												    		   			"[Ljava/lang/Object;" +
			  												    		   			")Z"};
    
    /**
     * The batch exit reuses the sqlStatementExecuteUpdateExit hook, so a finished executeBatch is
     * reported through the same hook as executeUpdate.
     */
    private static final String[] SQLSTATEMENTEXECUTEBATCHEXIT = new String[] {"invokestatic",
    																		   "com.rallanix.kwe.workanalysis.HookMethods",
    																		   "sqlStatementExecuteUpdateExit",
    																		   "(Ljava/lang/Object;)V"};

    private static final String[] SQLSTATEMENTGETRESULTSETENTRY = new String[] {"invokestatic",
				 													 		   		    "com.rallanix.kwe.workanalysis.HookMethods",
			  													     		   	    "methodEntry",
			  													     		   	    "(ILjava/lang/String;" +
			  													     		   	    "Ljava/lang/String;" +
			  													     		   	    "Ljava/lang/String;" +
			  													     		   	    "Ljava/lang/Object;" +
			  													     		   	    "[Ljava/lang/Object;" +
			  													     		   	    ")Z"};
    
    private static final String[] SQLSTATEMENTGETRESULTSETEXIT = new String[] {"invokestatic",
    																	   	   	   "com.rallanix.kwe.workanalysis.HookMethods",
    																	   	   	   "sqlStatementGetResultSetExit",
    																	   	   	   "(Ljava/sql/ResultSet;)V"};

    private static final String[] SQLSTATEMENTEXECUTEENTRY = new String[] {"invokestatic",
				 												  		   		    "com.rallanix.kwe.workanalysis.HookMethods",
			  												    		   		    "sqlStatementExecuteEntry",
			  												    		   		    "(ILjava/lang/String;" +
			  												    		   		    "Ljava/lang/String;" +
			  												    		   		    "Ljava/lang/String;" +
			  												    		   		    "Ljava/lang/Object;" +
			  												    		   		    "Ljava/lang/String;" +
			  												    		   		    ")Z"};
    
    private static final String[] SQLSTATEMENTEXECUTEEXIT = new String[] {"invokestatic",
    																	  "com.rallanix.kwe.workanalysis.HookMethods",
    																	  "sqlStatementExecuteExit",
    																	  "(Ljava/lang/Object;)V"};

    private static final String[] SQLSTATEMENTADDBATCHENTRY = new String[] {"invokestatic",
				 													 		   	"com.rallanix.kwe.workanalysis.HookMethods",
			  													     		   	"sqlStatementAddBatchEntry",
			  													     		   	"(ILjava/lang/String;" +
			  													     		   	"Ljava/lang/String;" +
			  													     		   	"Ljava/lang/String;" +
			  													     		   	"Ljava/lang/Object;" +
			  													     		   	"Ljava/lang/String;" +
			  													     		   	")Z"};
    
    private static final String[] SQLSTATEMENTADDBATCHEXIT = new String[] {"invokestatic",
    																	   "com.rallanix.kwe.workanalysis.HookMethods",
    																	   "sqlStatementAddBatchExit",
    																	   "(Ljava/lang/Object;)V"};

    private static final String[] SQLSTATEMENTCLEARBATCHENTRY = new String[] {"invokestatic",
				 														 		   	"com.rallanix.kwe.workanalysis.HookMethods",
																		     	   	"methodEntry",
																		     	   	"(ILjava/lang/String;" +
																		     	   	"Ljava/lang/String;" +
																		     	   	"Ljava/lang/String;" +
																		     	   	"Ljava/lang/Object;" +
																		     	   	"[Ljava/lang/Object;" +
																		     	   	")Z"};
    
    private static final String[] SQLSTATEMENTCLEARBATCHEXIT = new String[] {"invokestatic",
    																		 "com.rallanix.kwe.workanalysis.HookMethods",
    																		 "sqlStatementClearBatchExit",
    																		 "(Ljava/lang/Object;)V"};

    /**
     * This entry has neither an Object[] parameter nor an extra String. determineMethodType uses
     * it for ResultSet.next with one extra value, the receiver.
     */
    private static final String[] SQLRESULTSETMETHODENTRY = new String[] {"invokestatic",
    																	   "com.rallanix.kwe.workanalysis.HookMethods",
                                                                           "sqlResultSetMethodEntry",
                                                                           "(ILjava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/String;" +
                                                                           "Ljava/lang/Object;" +
                                                                           ")Z"};

    private static final String[] SQLRESULTSETMETHODEXIT = new String[] {"invokestatic",
    																	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                          "sqlResultSetMethodExit",
                                                                          "(Ljava/lang/Object;)V"};

    private static final String[] SQLRESULTSETUPDATEROWENTRY = new String[] {"invokestatic",
  																	   			 "com.rallanix.kwe.workanalysis.HookMethods",
																	   			 "methodEntryForceTimings",
																	   			 "(ILjava/lang/String;" +
																	   			 "Ljava/lang/String;" +
																	   			 "Ljava/lang/String;" +
																	   			 "Ljava/lang/Object;" +
																	   			 "[Ljava/lang/Object;" +
																	   			 ")Z"};

    private static final String[] SQLRESULTSETUPDATEROWEXIT = new String[] {"invokestatic",
    																	  	"com.rallanix.kwe.workanalysis.HookMethods",
                                                                          	"sqlResultSetUpdateRowExit",
                                                                          	"(Ljava/lang/Object;)V"};

    private static final String[] IBMJDBCCONNECTIONGETJDBCCONNECTIONENTRY = new String[] {"invokestatic",
																			   			      "com.rallanix.kwe.workanalysis.HookMethods",
																			   			      "methodEntryForceTimings",
																			   			      "(ILjava/lang/String;" +
																			   			      "Ljava/lang/String;" +
																			   			      "Ljava/lang/String;" +
																			   			      "Ljava/lang/Object;" +
																			   			      "[Ljava/lang/Object;" +
																			   			      ")Z"};

    private static final String[] IBMJDBCCONNECTIONGETJDBCCONNECTIONEXIT = new String[] {"invokestatic",
    																			    	  "com.rallanix.kwe.workanalysis.HookMethods",
                                                                                    	  "ibmJdbcConnGetJdbcConnectionExit",
                                                                                    	  "(Ljava/lang/Object;)V"};

    /**
     * Entry descriptors with two Object slots before the closing parenthesis receive the receiver
     * and the first method argument. This matches the two extra entry values chosen for the
     * connection-manager methods.
     */
    private static final String[] IBMCONNECTIONMGRGETIBMCONNECTIONENTRY = new String[] {"invokestatic",
    	  																		   			 "com.rallanix.kwe.workanalysis.HookMethods",
    	  																		   			 "ibmConnMgrGetIBMConnectionEntry",
    	  																		   			 "(ILjava/lang/String;" +
    	  																		   			 "Ljava/lang/String;" +
    	  																		   			 "Ljava/lang/String;" +
    	  																		   			 "Ljava/lang/Object;" +
    	  																		   			 "Ljava/lang/Object;" +
    	  																		   			 ")Z"};

    private static final String[] IBMCONNECTIONMGRGETIBMCONNECTIONEXIT = new String[] {"invokestatic",
    						     														   "com.rallanix.kwe.workanalysis.HookMethods",
    	  															     												   "ibmConnMgrGetIBMConnectionExit",
    	  															     												    "(Ljava/lang/Object;)V"};

    private static final String[] IBMCONNECTIONMGRRELEASEIBMCONNECTIONENTRY = new String[] {"invokestatic",
    																		   					"com.rallanix.kwe.workanalysis.HookMethods",
    																		   					"ibmConnMgrReleaseIBMConnectionEntry",
    																		   					"(ILjava/lang/String;" +
    																		   					"Ljava/lang/String;" +
    																		   					"Ljava/lang/String;" +
    																		   					"Ljava/lang/Object;" +
    																		   					"Ljava/lang/Object;" +
    																		   					")Z"};

    private static final String[] IBMCONNECTIONMGRRELEASEIBMCONNECTIONEXIT = new String[] {"invokestatic",
    																			    	        "com.rallanix.kwe.workanalysis.HookMethods",
			  																	   			  	"ibmConnMgrReleaseIBMConnectionExit",
			  																	   			  	"(Ljava/lang/Object;)V"};
    
    private static final String[] JNDIINITIALCONTEXTCONSTRUCTORENTRY = new String[] {"invokestatic",
    																	"com.rallanix.kwe.workanalysis.HookMethods",
    																	"methodEntry",
    																	"(ILjava/lang/String;" +
    																	"Ljava/lang/String;" +
    																	"Ljava/lang/String;" +
    																	"Ljava/lang/Object;" +
    																	"[Ljava/lang/Object;" +
    																	")Z"};
    
    private static final String[] JNDIINITIALCONTEXTCONSTRUCTOREXIT = new String[] {"invokestatic",
							    							                          		"com.rallanix.kwe.workanalysis.HookMethods",
							    							                          		"jndiInitialContextConstructorExit",
							    							                          		"(Ljava/lang/Object;)V"};

    private static final String[] JNDIINITIALCONTEXTLOOKUPENTRY = new String[] {"invokestatic",
    																				"com.rallanix.kwe.workanalysis.HookMethods",
    																				"jndiInitialContextLookupEntry",
    																				"(ILjava/lang/String;" +
    																				"Ljava/lang/String;" +
    																				"Ljava/lang/String;" +
    																				"Ljava/lang/Object;" +
    																				"Ljava/lang/Object;" +
    																				")Z"};
    
    private static final String[] JNDIINITIALCONTEXTLOOKUPEXIT = new String[] {"invokestatic",
							    													   "com.rallanix.kwe.workanalysis.HookMethods",
							    													   "jndiInitialContextLookupExit",
							    													   "(Ljava/lang/Object;)V"};
    
    private static final String[] JCACONNECTIONFACTORYGETCONNECTIONENTRY1 = new String[] {"invokestatic",
        																				   "com.rallanix.kwe.workanalysis.HookMethods",
        																				   "methodEntry",
        																				   "(ILjava/lang/String;" +
        																				   "Ljava/lang/String;" +
        																				   "Ljava/lang/String;" +
        																				   "Ljava/lang/Object;" +
        																				   "[Ljava/lang/Object;" +
        																				   ")Z"};

    /**
     * Second factory entry: the receiver, the ConnectionSpec argument and an argument array. It is
     * used only for the getConnection overload that takes a ConnectionSpec.
     */
    private static final String[] JCACONNECTIONFACTORYGETCONNECTIONENTRY2 = new String[] {"invokestatic",
								    							                 		   			    "com.rallanix.kwe.workanalysis.HookMethods",
								    							                 		   			    "jcaConnectionFactoryGetConnectionEntry",
								    							                 		   			    "(ILjava/lang/String;" +
								    							                 		   			    "Ljava/lang/String;" +
								    							                 		   			    "Ljava/lang/String;" +
								    							                 		   			    "Ljava/lang/Object;" +
								    							                 		   			    "Ljava/lang/Object;" +
								    							                 		   			    "[Ljava/lang/Object;" +
								    							                 		   			    ")Z"};

    private static final String[] JCACONNECTIONFACTORYGETCONNECTIONEXIT = new String[] {"invokestatic",
							    													  			"com.rallanix.kwe.workanalysis.HookMethods",
							    													  			"jcaConnectionFactoryGetConnectionExit",
							    													  			"(Ljava/lang/Object;)V"};

    private static final String[] JCACONNECTIONGETLOCALTRANSACTIONENTRY = new String[] {"invokestatic",
																			   					"com.rallanix.kwe.workanalysis.HookMethods",
																			   					"methodEntry",
																			   					"(ILjava/lang/String;" +
																			   					"Ljava/lang/String;" +
																			   					"Ljava/lang/String;" +
																			   					"Ljava/lang/Object;" +
																			   					"[Ljava/lang/Object;" +
																			   					")Z"};

    private static final String[] JCACONNECTIONGETLOCALTRANSACTIONEXIT = new String[] {"invokestatic",
							    													   		   "com.rallanix.kwe.workanalysis.HookMethods",
							    													   		   "jcaConnectionGetLocalTransactionExit",
							    													   		   "(Ljava/lang/Object;)V"};
 
    private static final String[] JCACONNECTIONCLOSEENTRY = new String[] {"invokestatic",
												   						   	  		  "com.rallanix.kwe.workanalysis.HookMethods",
									   										  "methodEntry",
									   										  "(ILjava/lang/String;" +
									   										  "Ljava/lang/String;" +
									   										  "Ljava/lang/String;" +
									   										  "Ljava/lang/Object;" +
									   									      "[Ljava/lang/Object;" +
									   									      ")Z"};

    private static final String[] JCACONNECTIONCLOSEEXIT = new String[] {"invokestatic",
	    															     	 "com.rallanix.kwe.workanalysis.HookMethods",
	    															     	 "jcaConnectionCloseExit",
	    															     	 "(Ljava/lang/Object;)V"};
    
    private static final String[] JCAINTERACTIONEXECUTEENTRY = new String[] {"invokestatic",
				   															 		 "com.rallanix.kwe.workanalysis.HookMethods",
				   															 		 "jcaInteractionExecuteEntry",
				   															 		 "(ILjava/lang/String;" +
				   															 		 "Ljava/lang/String;" +
				   															 		 "Ljava/lang/String;" +
				   															 		 "Ljava/lang/Object;" +
				   															 		 "Ljava/lang/Object;" +
				   															 		 "[Ljava/lang/Object;" +
				   															 		 ")Z"};
    
    private static final String[] JCAINTERACTIONEXECUTEEXIT = new String[] {"invokestatic",
												   							"com.rallanix.kwe.workanalysis.HookMethods",
			   										  						"jcaInteractionExecuteExit",
			   										  						"(Ljava/lang/Object;)V"};
    
    private static final String[] JCALOCALTRANSACTIONBEGINENTRY = new String[] {"invokestatic",
																				    "com.rallanix.kwe.workanalysis.HookMethods",
																				    "methodEntry",
																				    "(ILjava/lang/String;" +
																				    "Ljava/lang/String;" +
																				    "Ljava/lang/String;" +
																				    "Ljava/lang/Object;" +
																				    "[Ljava/lang/Object;" +
																				    ")Z"};
    
    private static final String[] JCALOCALTRANSACTIONBEGINEXIT = new String[] {"invokestatic",
							    											   "com.rallanix.kwe.workanalysis.HookMethods",
							    									           "jcaLocalTransactionBeginExit",
							    									           "(Ljava/lang/Object;)V"};

    private static final String[] JCALOCALTRANSACTIONCOMMITENTRY = new String[] {"invokestatic",
																					  "com.rallanix.kwe.workanalysis.HookMethods",
																					  "methodEntry",
																					  "(ILjava/lang/String;" +
																					  "Ljava/lang/String;" +
																					  "Ljava/lang/String;" +
																					  "Ljava/lang/Object;" +
																					  "[Ljava/lang/Object;" +
																					  ")Z"};

    private static final String[] JCALOCALTRANSACTIONCOMMITEXIT = new String[] {"invokestatic",
    															   		 		        "com.rallanix.kwe.workanalysis.HookMethods",
    																		            "jcaLocalTransactionCommitExit",
    																		            "(Ljava/lang/Object;)V"};

    // Each hook is { invoke instruction, hook class, hook method name, method descriptor }
    private static final String[] JCALOCALTRANSACTIONROLLBACKENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCALOCALTRANSACTIONROLLBACKEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jcaLocalTransactionRollbackExit",
            "(Ljava/lang/Object;)V" };
    /**
     * Takes three objects before the argument array: the receiver and the first two method
     * arguments. This matches the three extra entry values chosen for createManagedConnection.
     */
    private static final String[] JCAMANAGEDCONNECTIONFACTORYCREATECONNECTIONENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaManagedConnectionFactoryCreateConnectionEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCAMANAGEDCONNECTIONFACTORYCREATECONNECTIONEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaManagedConnectionFactoryCreateConnectionExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JCAMANAGEDCONNECTIONGETXARESOURCEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCAMANAGEDCONNECTIONGETXARESOURCEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaManagedConnectionGetXAResourceExit", "(Ljava/lang/Object;)V" };
    private static final String[] JCAMANAGEDCONNECTIONGETLOCALTRANSACTIONENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCAMANAGEDCONNECTIONGETLOCALTRANSACTIONEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaManagedConnectionGetLocalTransactionExit", "(Ljava/lang/Object;)V" };
    private static final String[] JCAMANAGEDCONNECTIONCLEANUPENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCAMANAGEDCONNECTIONCLEANUPEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jcaManagedConnectionCleanupExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JCAMANAGEDCONNECTIONDESTROYENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCAMANAGEDCONNECTIONDESTROYEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jcaManagedConnectionDestroyExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JCASPILOCALTRANSACTIONBEGINENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCASPILOCALTRANSACTIONBEGINEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaSpiLocalTransactionBeginExit", "(Ljava/lang/Object;)V" };
    private static final String[] JCASPILOCALTRANSACTIONCOMMITENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCASPILOCALTRANSACTIONCOMMITEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaSpiLocalTransactionCommitExit", "(Ljava/lang/Object;)V" };
    private static final String[] JCASPILOCALTRANSACTIONROLLBACKENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCASPILOCALTRANSACTIONROLLBACKEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaSpiLocalTransactionRollbackExit", "(Ljava/lang/Object;)V" };
    private static final String[] JMSCONNECTIONFACTORYCREATEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSCONNECTIONFACTORYCREATEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsConnectionFactoryCreateExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSCONNECTIONSTARTENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSCONNECTIONSTARTEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsConnectionStartExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSCONNECTIONCREATESESSIONENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSCONNECTIONCREATESESSIONEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jmsConnectionCreateSessionExit", "(Ljava/lang/Object;)V" };
    private static final String[] JMSSESSIONCREATEQUEUEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSSESSIONCREATEQUEUEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSessionCreateQueueExit",
            "(Ljava/lang/Object;)V" };
    /**
     * The JMS session entries declare a Queue parameter. They are paired with signature checks
     * that the method's first argument is a Queue, and the second extra entry value loads that
     * argument with ALOAD 1.
     */
    private static final String[] JMSSESSIONCREATEBROWSERENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "jmsSessionCreateBrowserEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljavax/jms/Queue;)Z" };
    private static final String[] JMSSESSIONCREATEBROWSEREXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSessionCreateBrowserExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSSESSIONCREATERECEIVERENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "jmsSessionCreateReceiverEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljavax/jms/Queue;)Z" };
    private static final String[] JMSSESSIONCREATERECEIVEREXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSessionCreateReceiverExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSSESSIONCREATESENDERENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "jmsSessionCreateSenderEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljavax/jms/Queue;)Z" };
    private static final String[] JMSSESSIONCREATESENDEREXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSessionCreateSenderExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSBROWSERGETENUMERATIONENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntryForceTimings",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSBROWSERGETENUMERATIONEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsBrowserGetEnumerationExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSBROWSERCLOSEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSBROWSERCLOSEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsBrowserCloseExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSENUMERATIONHASMOREENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSENUMERATIONHASMOREEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsEnumerationHasMoreExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSENUMERATIONNEXTENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSENUMERATIONNEXTEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsEnumerationNextExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSRECEIVERRECEIVEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntryForceTimings",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSRECEIVERRECEIVEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsReceiverReceiveExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSRECEIVERCLOSEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSRECEIVERCLOSEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsReceiverCloseExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSSENDERSENDENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntryForceTimings",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSSENDERSENDEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSenderSendExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSSENDERCLOSEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSSENDERCLOSEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSenderCloseExit",
            "(Ljava/lang/Object;)V" };
    /**
     * Generic pair used for any method of a selected class that no more specific rule matches
     * (instrument type 1).
     */
    private static final String[] USERMETHODENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] USERMETHODEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "userMethodExit",
            "(Ljava/lang/Object;)V" };
    /**
     * User workload and delay hooks. For these, the entry code pushes the control file's user
     * index instead of the instrument type.
     */
    private static final String[] USERWORKLOADENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "UserWorkloadEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] USERWORKLOADEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "UserWorkloadExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] USERDELAYENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "UserDelayEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] USERDELAYEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "UserDelayExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] SOCKETGETINPUTSTREAMENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] SOCKETGETINPUTSTREAMEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "socketGetInputStreamExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] SOCKETGETOUTPUTSTREAMENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] SOCKETGETOUTPUTSTREAMEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "socketGetOutputStreamExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] SOCKETREADENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] SOCKETREADEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "socketReadExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] SOCKETWRITEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] SOCKETWRITEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "socketWriteExit",
            "(Ljava/lang/Object;)V" };
    /**
     * Two defineClass entry forms. The first passes the receiver and one argument; the second
     * passes the receiver, the class-name string and one more argument. determineMethodType picks
     * between them by parameter count.
     */
    private static final String[] CLASSLOADERDEFINEENTRY1 = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "classLoaderDefineClassEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Z" };
    private static final String[] CLASSLOADERDEFINEENTRY2 = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "classLoaderDefineClassEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Object;)Z" };
    private static final String[] CLASSLOADERDEFINEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "classLoaderDefineClassExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] CLASSLOADERLOADCLASSENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "classLoaderLoadClassEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Z" };
    private static final String[] CLASSLOADERLOADCLASSEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "classLoaderLoadClassExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] TRANCOMMITENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] TRANCOMMITEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jtaTranCommitExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] TRANMGRBEGINENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] TRANMGRBEGINEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jtaTranmgrBeginExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] TRANMGRCOMMITENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] TRANMGRCOMMITEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jtaTranmgrCommitExit",
            "(Ljava/lang/Object;)V" };
	
	private static final String[] TRANMGRRESUMEENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] TRANMGRRESUMEEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaTranmgrResumeExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] TRANMGRROLLBACKENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		  "Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] TRANMGRROLLBACKEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaTranmgrRollbackExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] TRANREGISTERENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] TRANREGISTEREXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaTranRegisterExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] TRANROLLBACKENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		  "Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] TRANROLLBACKEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaTranRollbackExit",
		"(Ljava/lang/Object;)V"};

	private static final String[] USERTRANBEGINENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] USERTRANBEGINEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaUsertranBeginExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] USERTRANCOMMITENTRY = {	
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] USERTRANCOMMITEXIT = {	
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaUsertranCommitExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] USERTRANROLLBACKENTRY = {	
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] USERTRANROLLBACKEXIT = {	
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaUsertranRollbackExit",
		"(Ljava/lang/Object;)V"};

	/**
	 * CTG hooks: the open entry has no argument array and no extra parameter beyond the receiver.
	 */
	private static final String[] CTGOPENCALLENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"ctgOpenEntry",
		"(ILjava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/String;Ljava/lang/Object;)Z"};	
	private static final String[] CTGOPENCALLEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"ctgOpenExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] CTGFLOWCALLENTRY = {	
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"ctgFlowEntry",
		"(ILjava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Z"};
	private static final String[] CTGFLOWCALLEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"ctgFlowExit",
		"(Ljava/lang/Object;)V"};

	/**
	 * Method calls whose result counts as a newly allocated object for heap analysis. scanItAll
	 * compares the first three columns with the class, name and descriptor in an invoke
	 * instruction, so the first column is the class being called. On a match, the fourth column is
	 * the class name reported as allocated, and the value the call returns is passed to
	 * newObjectCreated.
	 */
	private static final String[][] HEAP_ALLOCATION_METHOD_CALLS = {
		 {"java.lang.StringBuffer", // CLASS_THAT_CALLED_OTHER_CLASS
		  "toString",           // METHOD_FOR_OTHER_CLASS
		  "()Ljava/lang/String;", // SIGNATURE_OF_METHOD_FOR_OTHER_CLASS
		  "java.lang.String"}  // NAME_OF_CLASS_WHO_SHOULD_ALLOCATE_OBJECT
	};

	/**
	 * Static table of the classes seen so far, shared by all instances. The type checks in
	 * determineClassType and the Serializable test walk superclasses and interfaces through it,
	 * and forced loads add entries to it.
	 */
	private static SavedClassTable allClasses = new SavedClassTable();
	private static Instrumenter TheOnlyInstrumenter = null;

	/**
	 * Used to store Class objects for those classes that were forced to be loaded
	 * using the classForname infrastructure
	 */
	private static Hashtable ForcedLoadedClasses = new Hashtable();

	/**
	 * Static guard checked at the start of instrumentClassSynchronized and of the instance
	 * instrumentClass; a set flag makes them throw RecursiveInstrumentationAttempted. It is set
	 * around the parsing step and cleared again before the per-method work starts.
	 */
	private static boolean InstrumentationInProgress = false; // paranoid flag to make sure that only
														  // one instrumentation is active at a time
																											
	private int ClassIndex = -1;

	/**
	 * Chooser supplied for the class being processed. scanItAll asks it for heap-analysis indexes
	 * and hook replacements, and instrumentMethods reads its instrument environment.
	 */
	private InstrumentationChooser Chooser;

	private ParsedControlFile ControlFile;
	
	
	/**
	 * Name of the int field on java.lang.Thread that progressive instrumentation reads as the
	 * current call depth.
	 */
	public static final String INSTRUMENTED_STACK_CURRENT_DEPTH_VARIABLE_NAME = "__KWEStackDepth";
	/**
	 * Set to false by the static initializer when Thread has no public field of that name.
	 * doMethodEntry then calls Collector.getCurrentStackLevel instead of reading the field.
	 */
	private static boolean CurrentDepthVariableDefinedInThreadClass = true;

	
	/**
	 * Descriptor strings that match the hook calls scanItAll emits inline. newObjectArrayCreated
	 * adds one int for the array length, and newPrimitiveArrayCreated adds a second int for the
	 * newarray type code.
	 */
	private static final String NewObjectCreatedSignature = "(Ljava/lang/Object;"+
													 "ILjava/lang/String;"+
													 "Ljava/lang/String;"+
													 "Ljava/lang/String;"+
													 "I)V";
	private static final String newObjectArrayCreatedSignature = "(Ljava/lang/Object;"+
													 "IILjava/lang/String;"+
													 "Ljava/lang/String;"+
													 "Ljava/lang/String;"+
													 "I)V";

	private static final String heapAllocEntrySignature = "(Ljava/lang/String;)V";

	private static final String heapAllocExitSignature = "()V";

	private static final String newPrimitiveArrayCreatedSignature = "(Ljava/lang/Object;"+
													 "III"+ // This is the type parameter added
													 "Ljava/lang/String;"+
													 "Ljava/lang/String;"+
													 "Ljava/lang/String;"+
													 "I)V";
	/**
	 * Values the entry code can push after the four fixed entry arguments. doMethodEntry copies
	 * the first getNumExtraParmsOnEntryCall of them. For an instance method, ALOAD 0 is the
	 * receiver and ALOAD 1 to 3 are the first parameters.
	 */
	private static Instruction[] methodEntryInstructions = null;
	private static Instruction[] constructorEntryInstructions = null;
	private static Instruction[] staticMethodEntryInstructions = null;

	/**
	 * Per-class working state. Each public entry point creates a new Instrumenter, so these fields
	 * describe one class for the lifetime of the instance. CG, CPG, TagList and Factory stay null
	 * until createBCELObjects builds them when first needed.
	 */
	private JavaClass cf = null;
	private ClassGen CG = null;
	private String ClassName;
	/**
	 * Result for the class, created with the first method that reaches the rewriting step or for
	 * field-only changes. instrumentClass returns it after the class is dumped.
	 */
	private CodeInstrumenterResult Result;
	/**
	 * Filled during classification. Its text is passed to determineMethodType for every method as
	 * the implemented interface.
	 */
	private StringBuffer InterfaceName;
	private Method ClassConstructorMethod;
	private int ClassInstrumentType;
	/**
	 * Values tested in this file: 2 turns call scanning off, and 3 turns direct entry and exit
	 * hooks off even for chosen methods.
	 */
	private int ClassIndirectInstrumentation;
	private int ClassType;
	private boolean ShouldInstrumentAllCalls;
	private boolean ShouldShowMethodArguments;
	private boolean HeapAnalysis;
	/**
	 * When set, the entry test compares the class activity value with the thread's stack depth
	 * instead of testing it against zero.
	 */
	private boolean ProgressiveInstrumentation;
	/**
	 * When set, entry and wrapped-call code read the class's own __KWEClassIsActive byte instead
	 * of an element of the Collector activity array.
	 */
	private boolean UseClassDefinedActivationVariable;
	private boolean CanDefineNewFieldsInClass;
	private boolean ClassIsActiveByDefault;
	private boolean ForceSuperClassLoad;
	private ConstantPoolGen CPG;
	private MyInstructionFactory Factory;
	/**
	 * Maps label names to instruction handles. The factory creates branch, jsr and goto
	 * instructions by label name, the builders record the target handles here, and references are
	 * resolved once per method after all code is inserted. instrumentMethods clears the map before
	 * each method, so labels such as BEGIN and END always refer to the current method.
	 */
	private HashMap TagList;
	private InstrumentationChooser.InstrumentationSelectionObject InstrumentationSelectionObject = null;
	private static ClassLoader systemClassLoader = null;
	/**
	 * One ClassFileImageLoader per class loader. The weak keys let a discarded loader be
	 * garbage-collected together with its cache entry.
	 */
	private static WeakHashMap ClassImageLoaders = new WeakHashMap();
	/**
	 * Reflective handle to the protected ClassLoader.findLoadedClass. It is looked up once and
	 * made accessible so that forceLoadClassFile can ask any loader whether it has already defined
	 * a class.
	 */
	private static java.lang.reflect.Method FindLoadedClassMethod = null;
	/**
	 * Bit set for the method being processed: 1 for direct entry and exit hooks, 2 for calls
	 * rerouted to a hook, 4 for heap allocation reports. It is passed to defineInstrumentedMethod.
	 */
	private int TypeOfInstrumentationPerformed;
	/**
	 * Array types for the static activity arrays read with BALOAD: byte[] for
	 * Collector.instrumentedClassIsActive and boolean[] for
	 * Collector.HeapCollectionEnabledForClass.
	 */
	private static ArrayType byteArrayType = new ArrayType(Constants.T_BYTE, 1);
	private static final int SIZE_OF_CODE_ARRAY = 100;
	private static ArrayType booleanArrayType = new ArrayType(Constants.T_BOOLEAN, 1);
	/**
	 * Name of the empty marker attribute added before a class is dumped. instrumentClass refuses
	 * any class that already carries it.
	 */
	private static final String ALREADY_INSTRUMENTED_ATTRIBUTE_NAME = "com.rallanix.kwe.instrument.InstrumentationOK";
	private static final String CLASS_ACTIVE_INDEX_VARIABLE_NAME = "__KWE_ClassActiveIndex";

	/**
	 * Builds the three entry-value tables once, when this class is initialized, and checks Thread
	 * for the depth field.
	 */
	static
	{
		methodEntryInstructions = new Instruction[4];
		methodEntryInstructions[0] = new ALOAD(0);  // OPCODES.ALOAD_0;
		methodEntryInstructions[1] = new ALOAD(1);  
		methodEntryInstructions[2] = new ALOAD(2);
		methodEntryInstructions[3] = new ALOAD(3);
	
		// Constructor form: slot 0 is replaced by null, so the entry hook gets no receiver while
		// the parameters keep slots 1 to 3. The entry code sits at the very start of the
		// constructor, before the superclass constructor runs, and there the verifier rejects
		// passing the uninitialized receiver to another method.
		constructorEntryInstructions = new Instruction[4];
		constructorEntryInstructions[0] = new ACONST_NULL();  // OPCODES.ACONST_NULL;
		constructorEntryInstructions[1] = methodEntryInstructions[1];
		constructorEntryInstructions[2] = methodEntryInstructions[2];
		constructorEntryInstructions[3] = methodEntryInstructions[3];

		// Static form: there is no receiver, so null comes first and each parameter is loaded from
		// one slot lower than in the instance form. For example, two extra values give null and
		// then ALOAD 0, which is the first parameter.
		staticMethodEntryInstructions = new Instruction[4];
		staticMethodEntryInstructions[0] = constructorEntryInstructions[0];
		staticMethodEntryInstructions[1] = methodEntryInstructions[0];
		staticMethodEntryInstructions[2] = methodEntryInstructions[1];
		staticMethodEntryInstructions[3] = methodEntryInstructions[2];

		// Check whether the stack depth variable was added to java.lang.Thread
		try
			{
			// Class.getField finds only public fields, so the flag stays true only when a public
			// __KWEStackDepth field exists on Thread.
			Class ThreadClass = Thread.class;
			ThreadClass.getField("__KWEStackDepth");
			}
		catch (NoSuchFieldException _Ex)
			{
			CurrentDepthVariableDefinedInThreadClass = false;				
			}		
	}
	
	/**
	 * Writes through the instance logger when one is set; otherwise the message is dropped.
	 */
	protected void writeToLog(String _Message)
	{
		if (logger != null)
				logger.writeToLog(_Message);
	}

	/**
	 * Logging checks in this class use mask value 2 of the logger. With no logger, logging is off.
	 */
	protected boolean isLoggingEnabled()
	{
		if (logger != null)
			return logger.enabled(2);
		return false;
	}
	
	/**
	 * Classifies cf by walking the control file's class type definitions in order. It returns the
	 * class type of the first definition whose name, extends and implements constraints all hold;
	 * a null constraint matches any class. For example, a definition with only implements set to X
	 * and class type 6 matches every class whose hierarchy includes X. With no match, or when the
	 * control file cannot be parsed, the result is 1. The hierarchy checks may throw
	 * ClassLoadRequiredException when they need a class the table does not yet hold.
	 */
	private int determineClassType(StringBuffer _InterfaceName, ClassLoader _ClassLoader)
		throws ClassLoadRequiredException
		{
		int iReturn = 1;

		// Registers the class in the shared table before the checks, because they start the
		// hierarchy walk from its SavedClass entry.
		SavedClass SC = allClasses.defineNewClass(cf);
		String ThisClassName = cf.getClassName();
		
		try
			{
			ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);		
			Iterator ClassDefsIter = ControlFile.getClassTypeDefsIterator();

			while (ClassDefsIter.hasNext())
				{				
				ClassTypeDef NextClassTypeDef = (ClassTypeDef)ClassDefsIter.next();
				String ClassName = NextClassTypeDef.getName();
				String Extends = NextClassTypeDef.getExtends();
				String Implements = NextClassTypeDef.getImplements();
				// Is this one of them??
				boolean MatchFound = true;
				if (ClassName != null)
					{
					if (!ClassName.equals(ThisClassName))
					   MatchFound = false;
					}
				if (MatchFound && Extends != null)
					{
					// Evaluated only while the name check still matches, so a definition that
					// names a class skips the hierarchy walk for every other class.
					if (!allClasses.doesThisClassExtend(SC, Extends, _ClassLoader, 
							ForcedLoadedClasses, ForceSuperClassLoad))
							MatchFound = false;
					}
				if (MatchFound && Implements != null)
					{
					// The implements check also receives _InterfaceName. instrumentClass later
					// passes that buffer's text to determineMethodType, where the home and remote
					// bean rules attach it to their hooks.
					if (!allClasses.doesThisClassImplement(SC, Implements, 
							_InterfaceName, _ClassLoader, ForcedLoadedClasses, ForceSuperClassLoad))
							MatchFound = false;
					}

				// The first matching definition wins, so more specific definitions must come
				// earlier in the control file.
				if (MatchFound == true)
					{
					iReturn = NextClassTypeDef.getClassType();
					break;
					}
				}			
			}
		catch (ParseException _Ex)
			{

			}
		return iReturn;
		}
	

	/**
	 * Builds the exit subroutine that scanItAll reaches with a JSR END placed before every return,
	 * so the hook code exists once no matter how many returns the method has. On entry, the stack
	 * holds the return value, if any, under the return address. The subroutine saves the address
	 * and, when the activation flag is nonzero, calls the exit hook with the return value or null.
	 * It then RETs. A primitive or void return passes null, so a returned int never reaches the
	 * Object parameter of the hook.
	 */
	private static InstructionList doMethodExit(JavaClass cf, MethodGen mi, 
					InstrumentParms _InstruParms, MyInstructionFactory _Factory, 
					HashMap _TagList)
	{
		InstructionList codeExit = new InstructionList();
		// instrumentMethods adds three locals before this runs. maxLocals-1 is the activation flag
		// written by the entry code, and maxLocals-2 holds the return address for RET here.
		int locNum = mi.getMaxLocals()-1;
		int TempReturnLocNum = locNum - 1;
		Type ReturnType = mi.getReturnType();
		String ImplementedInterface = _InstruParms.getImplementedInterface();
		InstructionHandle LastInstruction = null;

		// Labelled END so that the JSRs inserted before returns, and the end of the Throwable
		// handler range, can refer to the subroutine.
		LastInstruction = codeExit.append(_Factory.createAStore(TempReturnLocNum));
		_TagList.put("END", LastInstruction);
		codeExit.append(_Factory.createILoad(locNum));
		// A zero flag means the entry hook was skipped or returned false. PASTCALL then goes
		// straight back to the method's return instruction.
		codeExit.append(_Factory.createIFEQ("PASTCALL"));

		if (isPrimitiveClass(ReturnType))
			{
			codeExit.append(_Factory.createAconst_Null());
			// Home and remote bean hooks get the implemented interface name as a second exit
			// argument, which is why their exit descriptors take an Object and a String.
			if (ImplementedInterface != null)
				codeExit.append(_Factory.createLDC(ImplementedInterface));
			codeExit.append(_InstruParms.getMethodExitCallInstruction(_Factory));
			// An exit hook that returns a value would leave it on the stack; the pop discards it,
			// so the stack holds only what the return instruction expects.
			if (_InstruParms.isMethodExitReturnsObject())
				codeExit.append(_Factory.createPop()); 
			}
		else
			{
			// For object returns, the return value is duplicated: the copy goes to the hook and
			// the value itself stays for the return instruction.
			codeExit.append(new DUP());
			if (ImplementedInterface != null)
				codeExit.append(_Factory.createLDC(ImplementedInterface));
			codeExit.append(_InstruParms.getMethodExitCallInstruction(_Factory));
			if (_InstruParms.isMethodExitReturnsObject())
				codeExit.append(_Factory.createPop());
			}
		// RET jumps back to the instruction after the JSR, which is the method's own return.
		LastInstruction = codeExit.append(_Factory.createRet(TempReturnLocNum));
		_TagList.put("PASTCALL", LastInstruction);
		return codeExit;
	}

	/**
	 * Builds the Throwable handler that instrumentMethods registers over the range BEGIN to END.
	 * With the caught exception on the stack, it reads the activation flag. When the flag is
	 * nonzero, it duplicates the exception and calls the exception hook with the instrument type
	 * and the interface name (or null). In every case it rethrows the same exception, so callers
	 * see the exception unchanged.
	 */
	private static InstructionList exceptionExit(JavaClass _ClassFile, MethodGen mi, 
				InstrumentParms _InstruParms, MyInstructionFactory _Factory,
				HashMap _TagList)
	{
		InstructionList code = new InstructionList();
		InstructionHandle NewInstruction = null;
		int locNum = mi.getMaxLocals()-1;

		NewInstruction = code.append(_Factory.createILoad(locNum));  // load the activation condition
		_TagList.put("STARTEX", NewInstruction);

		code.append(_Factory.createIFEQ("RETHROW"));
		code.append(new DUP());
		int InstrumentType = _InstruParms.getInstrumentType();
		// BIPUSH takes a signed byte, so types up to 127 use it; larger types such as 280 need
		// SIPUSH.
		if (InstrumentType < 128)
			code.append(new BIPUSH((byte)InstrumentType));
		else
			code.append(new SIPUSH((short)InstrumentType));

		String ImplementedInterface = _InstruParms.getImplementedInterface();
		if (ImplementedInterface != null)
			code.append(_Factory.createLDC(ImplementedInterface));
		else
			code.append(_Factory.createAconst_Null());

		code.append(_InstruParms.getExceptionCallInstruction(_Factory));
		NewInstruction = code.append(_Factory.createAThrow());
		_TagList.put("RETHROW", NewInstruction);
		return code;
	}

	/**
	 * Builds the per-call handler used when every outgoing call is wrapped. It reads the
	 * indirect-call flag in slot maxLocals-2, which is set to 1 only after indirectCallEntry ran
	 * for that call. When the flag is set it reports the exception through exceptionThrown, and in
	 * every case it rethrows. The list is built by inserting in front of the final ATHROW so the
	 * IFEQ can target that handle directly, without a label.
	 */
	private static InstructionList indirectCallExceptionExit(MethodGen mi, MyInstructionFactory _Factory)
	{
		InstructionList code = new InstructionList();
		int locNum = mi.getMaxLocals()-2;

		InstructionHandle ThrowInstruction = code.append(_Factory.createAThrow());

		code.insert(ThrowInstruction, _Factory.createILoad(locNum));  // load the activation condition
		code.insert(ThrowInstruction, new IFEQ(ThrowInstruction)); // if not active, just throw
		code.insert(ThrowInstruction, new DUP());
		code.insert(ThrowInstruction, new SIPUSH((short)281));
		code.insert(ThrowInstruction, new ACONST_NULL());  // no interface
		code.insert(ThrowInstruction, _Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods", 
						"exceptionThrown", "(Ljava/lang/Throwable;ILjava/lang/String;)V"));
		return code;
	}

	/**
	 * Looks for the first invokespecial instruction in a constructor, which is
	 * taken to be the call to the superclass constructor.
	 * @param mc The code to be searched for the invoke special instruction
	 * @return Returns the handle of the instruction to add the logger to, which
	 *         is the next instruction.
	 */
	private static InstructionHandle findConstructorInsertPoint(InstructionList mc)
	{
		InstructionHandle ReturnInstrHandle = null;
		InstructionHandle FirstInvokeSpecial = null;
		Iterator InstIterator = mc.iterator();
		while (InstIterator.hasNext() == true)
			{
			InstructionHandle InstrHandle = (InstructionHandle)InstIterator.next();
			Instruction Inst = InstrHandle.getInstruction();
			// The loop breaks on the first match.
			if (Inst.getOpcode() == Constants.INVOKESPECIAL)
				{
				FirstInvokeSpecial = InstrHandle;
				break;
				}
			}
		// Returns the instruction after the first INVOKESPECIAL. The result is null when the code
		// has no INVOKESPECIAL or ends with it.
		if (FirstInvokeSpecial != null)
			ReturnInstrHandle = FirstInvokeSpecial.getNext();
		return ReturnInstrHandle;
	}

	private static boolean isConstructor(Method mi)
	{
		return mi.getName().equals("<init>");
	}

	/**
	 * Determine whether this is a special method that should be ignored. 
	 * 
	 * Methods without code (such as native methods) are treated as special.
	 */
	private static boolean isSpecialMethod(Method mi)
	{
		if (mi.getCode() == null)
			{
			return true;
			}
		return false;
	}

	/**
	 * Checks to see whether this is a primitive class of various types
	 */
	private static boolean isPrimitiveClass(Type _ClassType)
		{
		// void counts as primitive here, which makes doMethodExit pass null to the exit hook for
		// void methods as well as for the eight primitive return types.
		boolean iReturn = false;
		byte bType = _ClassType.getType();
		if (bType == Constants.T_VOID || bType == Constants.T_BOOLEAN || bType == Constants.T_CHAR
			|| bType == Constants.T_BYTE || bType == Constants.T_SHORT || bType == Constants.T_INT
			|| bType == Constants.T_LONG || bType == Constants.T_FLOAT || bType == Constants.T_DOUBLE)
			{
			iReturn = true;
			}
		return iReturn;
		}

    /**
     * Chooses the hooks for one method from the class type, the method name and its descriptor. It
     * returns an InstrumentParms whose first argument is the instrument type and whose second is
     * the number of extra entry values. A control-file user workload or delay entry for this class
     * and method overrides the class type. Specific rules are tried in the switch, then the
     * Statement rules for types 7, 8 and 15. Anything still unmatched becomes a generic user
     * method of type 1, so the result is never null.
     */
    private static InstrumentParms determineMethodType(JavaClass _cf, int _ClassType,
                                                       Method _mi, String _InterfaceImplemented) {

        InstrumentParms returnParms = null;
        int _UserIndex = -1;

        String MethodName = _mi.getName();

        // These three methods get type 2 with no hooks. instrumentMethods never chooses type 2 for
        // direct hooks, so such methods can only be scanned for calls and allocations.
        if (MethodName.equals("toString") ||
            MethodName.equals("hashCode") ||
            MethodName.equals("equals")) {
            //Don't really want to try to instrument this
            return new InstrumentParms(2, 0, null, null, null);
        }

        String Signature      = _mi.getSignature();
        // The parameter count drives several rules below; for example, ejbActivate matches only
        // with no parameters.
        Type [] MethodParamTypes = Type.getArgumentTypes(Signature);

        if (com.rallanix.kwe.workanalysis.Collector.LoggingEnabled) {
            Collector.writeToLog("Instrumentor.determineMethodType: ClassName=" + _cf.getClassName() +
                                 ", MethodName=" + MethodName + ", ClassType="  + _ClassType);
        }

        // User workload wins over user delay when both name the same class and method, because the
        // delay lookup runs only in the else branch. The index from the control file is later
        // pushed by doMethodEntry in place of the instrument type.
        try {
            ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
            if (ControlFile.isUserWorkload(_cf.getClassName(), MethodName)) {
                _ClassType = 36;
                _UserIndex = ControlFile.getUserWorkloadIndex(_cf.getClassName(), MethodName);
            } else if (ControlFile.isUserDelay(_cf.getClassName(), MethodName)) {
                int iOldClassType = _ClassType;
                _ClassType  = 37;
                _UserIndex = ControlFile.getUserDelayIndex(_cf.getClassName(), MethodName);
            }
        } catch (ParseException _Ex) {
        }

        // The instrument type numbers chosen here are matched again by the selection switch in
        // instrumentMethods, which groups them by the selection bit they need.
        switch (_ClassType) {
        case 2:
            // Entity bean methods. Lifecycle names get their own exit hooks, and any other method
            // except constructors and the class initializer falls to type 16. ejbCreate matches
            // whatever its parameters are.
            if (MethodName.equals("ejbCreate")) {
                returnParms = new InstrumentParms(11, 1,
                                                  ENTITYEJBCREATEENTRY, ENTITYEJBCREATEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("ejbActivate") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(10, 1,
                                                  ENTITYEJBACTIVATENTRY, ENTITYEJBACTIVATEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);

            } else if (MethodName.equals("ejbPassivate") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(12, 1,
                                                  ENTITYEJBPASSIVATEENTRY, ENTITYEJBPASSIVATEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("ejbLoad") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(13, 1,
                                                  ENTITYEJBLOADENTRY, ENTITYEJBLOADEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("ejbStore") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(14, 1,
                                                  ENTITYEJBSTOREENTRY, ENTITYEJBSTOREEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("ejbRemove") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(15, 1,
                                                  ENTITYEJBREMOVEENTRY, ENTITYEJBREMOVEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("setEntityContext") && Signature.equals("(Ljavax/ejb/EntityContext;)V")) {
                // setEntityContext passes two extra values, the bean and its context argument,
                // matching the Object, Object ending of the EJBSETCONTEXTENTRY descriptor.
                returnParms = new InstrumentParms(19, 2,
                                                  EJBSETCONTEXTENTRY, EJBSETCONTEXTEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION);
            } else if (!MethodName.equals("<init>") && !MethodName.equals("<clinit>")) {
                returnParms = new InstrumentParms(16, 1,
                                                  ENTITYEJBMETHODENTRY, ENTITYEJBMETHODEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        // Remote interface methods. Every method except <init> and <clinit> is hooked, and the
        // implemented interface name is attached so that both the entry and the exit hook receive
        // it as a String.
        case 5:
            if (!MethodName.equals("<init>") && !MethodName.equals("<clinit>")) {
                returnParms = new InstrumentParms(40, 1, REMOTEEJBMETHODENTRY,
                                                  REMOTEEJBMETHODEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
                returnParms.setImplementedInterface(_InterfaceImplemented);
            }
            break;
        // Session beans mirror the entity rules with their own types and hooks. There is no
        // ejbLoad or ejbStore rule here, so those names fall to the generic session method type
        // 24.
        case 3:
            if (MethodName.equals("ejbCreate")) {
                returnParms = new InstrumentParms(20, 1,
                                                  SESSIONEJBCREATEENTRY, SESSIONEJBCREATEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("ejbActivate") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(22, 1,
                                                  SESSIONEJBACTIVATEENTRY, SESSIONEJBACTIVATEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("ejbPassivate") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(23, 1,
                                                  SESSIONEJBPASSIVATEENTRY, SESSIONEJBPASSIVATEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("ejbRemove") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(21, 1,
                                                  SESSIONEJBREMOVEENTRY, SESSIONEJBREMOVEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("setSessionContext") && Signature.equals("(Ljavax/ejb/SessionContext;)V")) {
                returnParms = new InstrumentParms(19, 2,
                                                  EJBSETCONTEXTENTRY, EJBSETCONTEXTEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION);
            } else if (!MethodName.equals("<init>") && !MethodName.equals("<clinit>")) {
                returnParms = new InstrumentParms(24, 1,
                                                  SESSIONEJBMETHODENTRY, SESSIONEJBMETHODEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        // Home interface methods. The interface name is attached after the rule is chosen, so it
        // is also set for the generic home method rule. The home entry descriptor ends in a
        // String, which doMethodEntry fills with that name after the receiver.
        case 4:
            if (MethodName.equals("create")) {
                returnParms = new InstrumentParms(30, 1,
                                                  HOMEEJBCREATEENTRY, HOMEEJBCREATEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false);
            } else if (MethodName.equals("findByPrimaryKey")) {
                returnParms = new InstrumentParms(31, 1, HOMEEJBFINDENTRY,
                                                  HOMEEJBFINDEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false);
            } else if (MethodName.equals("remove")) {
                returnParms = new InstrumentParms(32, 1, HOMEEJBREMOVEENTRY,
                                                  HOMEEJBREMOVEEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false);
            } else if (!MethodName.equals("<init>") && !MethodName.equals("<clinit>")) {
                returnParms = new InstrumentParms(33, 1,
                                                  HOMEEJBMETHODENTRY, HOMEEJBMETHODEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false);
            }
            if (returnParms != null) {
                returnParms.setImplementedInterface(_InterfaceImplemented);
            }
            break;
        // Servlet request methods are matched on the exact request and response descriptor. Three
        // extra values pass the servlet, the request and the response to the entry hook, matching
        // SIGNATURE_ISSSOHH.
        case 6:
            if (MethodName.equals("doGet") && Signature.equals("(Ljavax/servlet/http/HttpServletRequest;" +
                                                               "Ljavax/servlet/http/HttpServletResponse;)V")) {
                returnParms = new InstrumentParms(50, 3, SERVLETDOGETENTRY,
                                                  SERVLETDOGETEXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("doPost") && Signature.equals("(Ljavax/servlet/http/HttpServletRequest;" +
                                                                       "Ljavax/servlet/http/HttpServletResponse;)V")) {
                // doPost gets its own type, 51, but uses the doGet entry and exit descriptors.
                returnParms = new InstrumentParms(51, 3, SERVLETDOGETENTRY,
                                                  SERVLETDOGETEXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("_jspService") && Signature.equals("(Ljavax/servlet/http/HttpServletRequest;" +
                                                                            "Ljavax/servlet/http/HttpServletResponse;)V")) {
                returnParms = new InstrumentParms(50, 3, SERVLETDOGETENTRY,
                                                  SERVLETDOGETEXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("service") && Signature.equals("(Ljavax/servlet/http/HttpServletRequest;" +
                                                                        "Ljavax/servlet/http/HttpServletResponse;)V")) {
                returnParms = new InstrumentParms(50, 3, SERVLETDOGETENTRY,
                                                  SERVLETDOGETEXIT, EXCEPTIONTHROWNINSTRUCTION);
            }
            break;
        // Prepared and callable statements share the no-argument execute rules. The Statement
        // rules after the switch also apply to these two types.
        case 7:
        case 8:
            if (MethodName.equals("executeQuery") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(70, 1,
                                                  SQLPREPAREDEXECUTEQUERYENTRY, SQLPREPAREDEXECUTEQUERYEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("executeUpdate") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(71, 1,
                                                  SQLPREPAREDEXECUTEUPDATEENTRY, SQLPREPAREDEXECUTEUPDATEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 9:
            // startsWith accepts every overload whose first parameter is the SQL string. That
            // string is the second extra value, which the prepare and call entries take as their
            // last parameter.
            if (MethodName.equals("prepareStatement") && Signature.startsWith("(Ljava/lang/String")) {
                returnParms = new InstrumentParms(81, 2,
                                                  SQLCONNECTIONPREPAREENTRY, SQLCONNECTIONPREPAREEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("prepareCall") && Signature.startsWith("(Ljava/lang/String")) {
                returnParms = new InstrumentParms(82, 2,
                                                  SQLCONNECTIONCALLENTRY, SQLCONNECTIONCALLEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("createStatement") && (Signature.equals("()Ljava/sql/Statement;") ||
                                                                Signature.equals("(II)Ljava/sql/Statement;"))) {
                returnParms = new InstrumentParms(83, 1, SQLCONNECTIONCREATEENTRY,
                                                  SQLCONNECTIONCREATEEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("close") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(84, 1, SQLCONNECTIONCLOSEENTRY,
                                                  SQLCONNECTIONCLOSEEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        case 10:
            if (MethodName.equals("getConnection") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(100, 1,
                                                  SQLPOOLEDCONNECTIONGETCONNECTIONENTRY,
                                                  SQLPOOLEDCONNECTIONGETCONNECTIONEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 11:
            // DataSource.getConnection is matched in its no-argument and user/password forms; both
            // pass only the data source to the entry hook.
            if (MethodName.equals("getConnection") && (Signature.equals("()Ljava/sql/Connection;") ||
                                                       Signature.equals("(Ljava/lang/String;Ljava/lang/String;)" +
                                                                        "Ljava/sql/Connection;"))) {
                returnParms = new InstrumentParms(90, 1, SQLDATASOURCEGETCONNECTIONENTRY,
                                                  SQLDATASOURCEGETCONNECTIONEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        // ResultSet.next uses an entry without an argument array; the row-changing methods use the
        // timed entry with one.
        case 12:
            if (MethodName.equals("next") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(110, 1, SQLRESULTSETMETHODENTRY,
                                                  SQLRESULTSETMETHODEXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if ((MethodName.equals("deleteRow") || MethodName.equals("insertRow") ||
                        MethodName.equals("updateRow")) && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(111, 1,
                                                  SQLRESULTSETUPDATEROWENTRY, SQLRESULTSETUPDATEROWEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);

            }
            break;
        case 13:
            if (MethodName.equals("getPooledConnection") && (Signature.equals("()Ljavax/sql/PooledConnection;") ||
                                                             Signature.equals("(Ljava/lang/String;" +
                                                                              "Ljava/lang/String;)Ljavax/sql/PooledConnection;") ||
                                                             Signature.equals("(Ljava/lang/String;Ljava/lang/String;" +
                                                                              "Ljava/lang/String;Ljava/lang/String;)" +
                                                                              "Ljavax/sql/PooledConnection;"))) {
                returnParms = new InstrumentParms(120, 1,
                                                  SQLCONNECTIONPOOLDATASOURCEGETPOOLENTRY,
                                                  SQLCONNECTIONPOOLDATASOURCEGETPOOLEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 14:
            // For the InitialContext constructor, the entry code goes at the start of <init>.
            // Unless InstrumentParms supplies its own entry values, the receiver slot is therefore
            // null, as set up in constructorEntryInstructions.
            if (MethodName.equals("<init>")) {
                returnParms = new InstrumentParms(131, 1,
                                                  JNDIINITIALCONTEXTCONSTRUCTORENTRY,
                                                  JNDIINITIALCONTEXTCONSTRUCTOREXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("lookup") && (Signature.equals("(Ljavax/naming/Name;)Ljava/lang/Object;") ||
                                                       Signature.equals("(Ljava/lang/String;)Ljava/lang/Object;"))) {
                returnParms = new InstrumentParms(130, 2, JNDIINITIALCONTEXTLOOKUPENTRY,
                                                  JNDIINITIALCONTEXTLOOKUPEXIT, EXCEPTIONTHROWNINSTRUCTION);
            }
            break;
        case 16:
            if (MethodName.equals("createQueueConnection") || MethodName.equals("createXAQueueConnection")) {
                returnParms = new InstrumentParms(140, 1,
                                                  JMSCONNECTIONFACTORYCREATEENTRY, JMSCONNECTIONFACTORYCREATEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        case 17:
            if (MethodName.equals("start")) {
                returnParms = new InstrumentParms(150, 1, JMSCONNECTIONSTARTENTRY,
                                                  JMSCONNECTIONSTARTEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("createQueueSession") || MethodName.equals("createXAQueueSession")) {
                //javax.jms.Session
                returnParms = new InstrumentParms(151, 1, JMSCONNECTIONCREATESESSIONENTRY,
                                                  JMSCONNECTIONCREATESESSIONEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        // Browser, receiver and sender creation match only when the first parameter is a Queue,
        // which the two-value entry passes on.
        case 18:
            if (MethodName.equals("createQueue")) {
                returnParms = new InstrumentParms(160, 1, JMSSESSIONCREATEQUEUEENTRY,
                                                  JMSSESSIONCREATEQUEUEEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("createBrowser") && Signature.startsWith("(Ljavax/jms/Queue;")) {
                //createBrowser(Queue queue) or createBrowser(Queue queue, String someString)
                returnParms = new InstrumentParms(161, 2, JMSSESSIONCREATEBROWSERENTRY,
                                                  JMSSESSIONCREATEBROWSEREXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("createReceiver") && Signature.startsWith("(Ljavax/jms/Queue;")) {
                //createReceiver(Queue queue) or createReceiver(Queue queue, String someString)
                returnParms = new InstrumentParms(162, 2, JMSSESSIONCREATERECEIVERENTRY,
                                                  JMSSESSIONCREATERECEIVEREXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("createSender") && Signature.startsWith("(Ljavax/jms/Queue;")) {
                //createSender(Queue queue)
                returnParms = new InstrumentParms(163, 2,
                                                  JMSSESSIONCREATESENDERENTRY, JMSSESSIONCREATESENDEREXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION);
            }
            break;
        case 20:
            if (MethodName.equals("getEnumeration") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(170, 1, JMSBROWSERGETENUMERATIONENTRY,
                                                  JMSBROWSERGETENUMERATIONEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("close") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(171, 1,
                                                  JMSBROWSERCLOSEENTRY, JMSBROWSERCLOSEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        case 21:
            if (MethodName.equals("hasMoreElements") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(180, 1,
                                                  JMSENUMERATIONHASMOREENTRY, JMSENUMERATIONHASMOREEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("nextElement") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(181, 1,
                                                  JMSENUMERATIONNEXTENTRY, JMSENUMERATIONNEXTEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        case 22:
            // receive and receiveNoWait with zero or one parameter are all treated as timed
            // receive operations of type 190.
            if ((MethodName.equals("receive") || MethodName.equals("receiveNoWait")) &&
                    (MethodParamTypes.length <= 1)) {
                returnParms = new InstrumentParms(190, 1, JMSRECEIVERRECEIVEENTRY,
                                                  JMSRECEIVERRECEIVEEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("close") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(191, 1, JMSRECEIVERCLOSEENTRY,
                                                  JMSRECEIVERCLOSEEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        case 23:
            if (MethodName.equals("send")) {
                returnParms = new InstrumentParms(200, 1, JMSSENDERSENDENTRY,
                                                  JMSSENDERSENDEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("close") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(201, 1, JMSSENDERCLOSEENTRY,
                                                  JMSSENDERCLOSEEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        case 24:
            if (MethodName.equals("getSession") && (Signature.equals("(Z)Ljavax/servlet/http/HttpSession;") ||
                                                    Signature.equals("()Ljavax/servlet/http/HttpSession;"))) {
                returnParms = new InstrumentParms(210, 1,
                                                  SERVLETREQUESTGETSESSIONENTRY1, SERVLETREQUESTGETSESSIONEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 25:
            if (MethodName.equals("putValue") && Signature.equals("(Ljava/lang/String;Ljava/lang/Object;)V")) {
                returnParms = new InstrumentParms(220, 1, SESSIONSETATTRIBUTEENTRY,
                                                  SESSIONSETATTRIBUTEEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("removeValue") && Signature.equals("(Ljava/lang/String;)V")) {
                returnParms = new InstrumentParms(221, 1, SESSIONSETATTRIBUTEENTRY,
                                                  SESSIONSETATTRIBUTEEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("setAttribute") && Signature.equals("(Ljava/lang/String;Ljava/lang/Object;)V")) {
                returnParms = new InstrumentParms(222, 1, SESSIONSETATTRIBUTEENTRY,
                                                  SESSIONSETATTRIBUTEEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("removeAttribute") && Signature.equals("(Ljava/lang/String;)V")) {
                returnParms = new InstrumentParms(223, 1, SESSIONSETATTRIBUTEENTRY,
                                                  SESSIONSETATTRIBUTEEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("invalidate") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(224, 1, SESSIONINVALIDATEENTRY,
                                                  SESSIONINVALIDATEEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        case 26:
            if (MethodName.equals("getInputStream") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(240, 1, SOCKETGETINPUTSTREAMENTRY,
                                                  SOCKETGETINPUTSTREAMEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("getOutputStream") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(241, 1,
                                                  SOCKETGETOUTPUTSTREAMENTRY, SOCKETGETOUTPUTSTREAMEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        case 27:
            if (MethodName.equals("read")) {
                returnParms = new InstrumentParms(242, 1, SOCKETREADENTRY, SOCKETREADEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 28:
            if (MethodName.equals("write")) {
                returnParms = new InstrumentParms(243, 1, SOCKETWRITEENTRY, SOCKETWRITEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 29:
            if (MethodName.equals("commit") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(250, 1,
                                                  TRANCOMMITENTRY, TRANCOMMITEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("registerSynchronization") &&
                       Signature.equals("(Ljavax/transaction/Synchronization;)V")) {
                returnParms = new InstrumentParms(252, 1,
                                                  TRANREGISTERENTRY, TRANREGISTEREXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("rollback") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(251, 1,
                                                  TRANROLLBACKENTRY, TRANROLLBACKEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        case 30:
            if (MethodName.equals("begin") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(260, 1, TRANMGRBEGINENTRY,
                                                  TRANMGRBEGINEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("commit") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(261, 1, TRANMGRCOMMITENTRY,
                                                  TRANMGRCOMMITEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("resume") && Signature.equals("(Ljavax/transaction/Transaction;)V")) {
                returnParms = new InstrumentParms(263, 1, TRANMGRRESUMEENTRY,
                                                  TRANMGRRESUMEEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("rollback") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(264, 1, TRANMGRROLLBACKENTRY,
                                                  TRANMGRROLLBACKEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 31:
            if (MethodName.equals("begin") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(270, 1, USERTRANBEGINENTRY,
                                                  USERTRANBEGINEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("commit") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(271, 1, USERTRANCOMMITENTRY,
                                                  USERTRANCOMMITEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("rollback") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(272, 1, USERTRANROLLBACKENTRY,
                                                  USERTRANROLLBACKEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        // Class loader rules all use type 280. loadClass(String) passes the loader and the name.
        // For defineClass, two or more parameters give three extra values (the loader and the
        // first two arguments, matching CLASSLOADERDEFINEENTRY2), one parameter gives two, and a
        // parameterless defineClass gets no specific rule here.
        case 32:
            if (MethodName.equals("loadClass") && Signature.equals("(Ljava/lang/String;)Ljava/lang/Class;")) {
                returnParms = new InstrumentParms(280, 2,
                                                  CLASSLOADERLOADCLASSENTRY, CLASSLOADERLOADCLASSEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION );
            } else if (MethodName.equals("defineClass")) {
                if (MethodParamTypes.length >= 2) {
                    returnParms = new InstrumentParms(280, 3,
                                                      CLASSLOADERDEFINEENTRY2, CLASSLOADERDEFINEEXIT,
                                                      EXCEPTIONTHROWNINSTRUCTION);
                } else if (MethodParamTypes.length > 0) {
                    returnParms = new InstrumentParms(280, 2,
                                                      CLASSLOADERDEFINEENTRY1, CLASSLOADERDEFINEEXIT,
                                                      EXCEPTIONTHROWNINSTRUCTION);
                }
            }
            break;
        // Server start and stop methods. Several server class types share the same start and stop
        // descriptors but push different instrument types.
        case 46:
            if (MethodName.equals("serverStarted") || MethodName.equals("initializeRuntime")) {
                returnParms = new InstrumentParms(360, 1, STARTWASENTRY,
                                                  STARTWASEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("stop")) {
                returnParms = new InstrumentParms(362, 1, STOPWASENTRY,
                                                  STOPWASEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 47:
            if (MethodName.equals("start")) {
                returnParms = new InstrumentParms(361, 1, STARTWASENTRY,
                                                  STARTWASEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 48:
            if (MethodName.equals("shutdownCustomServices")) {
                returnParms = new InstrumentParms(362, 1, STOPWASENTRY,
                                                  STOPWASEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 50:
            if (MethodName.equals("stop")) {
                returnParms = new InstrumentParms(364, 1, STOPWASENTRY,
                                                  STOPWASEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        // CTG open passes only the receiver and has no argument array; flow also passes its first
        // argument.
        case 38:
            if (MethodName.equals("open")) {
                returnParms = new InstrumentParms(320, 1, CTGOPENCALLENTRY,
                                                  CTGOPENCALLEXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("flow")) {
                returnParms = new InstrumentParms(321, 2, CTGFLOWCALLENTRY,
                                                  CTGFLOWCALLEXIT, EXCEPTIONTHROWNINSTRUCTION);
            }
            break;
        // The factory's two getConnection overloads map to different entry descriptors: the
        // no-argument form passes only the factory, and the ConnectionSpec form also passes the
        // spec.
        case 39:
            if (MethodName.equals("getConnection")) {
                if (Signature.equals("()Ljavax/resource/cci/Connection;")) {
                    returnParms = new InstrumentParms(330, 1,
                                                      JCACONNECTIONFACTORYGETCONNECTIONENTRY1,
                                                      JCACONNECTIONFACTORYGETCONNECTIONEXIT,
                                                      EXCEPTIONTHROWNINSTRUCTION, false, false, true );
                } else if (Signature.equals("(Ljavax/resource/cci/ConnectionSpec;)Ljavax/resource/cci/Connection;")) {
                    returnParms = new InstrumentParms(330, 2,
                                                      JCACONNECTIONFACTORYGETCONNECTIONENTRY2,
                                                      JCACONNECTIONFACTORYGETCONNECTIONEXIT,
                                                      EXCEPTIONTHROWNINSTRUCTION, false, false, true);
                }
            }
            break;
        case 40:
            if (MethodName.equals("getLocalTransaction") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(331, 1,
                                                  JCACONNECTIONGETLOCALTRANSACTIONENTRY,
                                                  JCACONNECTIONGETLOCALTRANSACTIONEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("close") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(332, 1,
                                                  JCACONNECTIONCLOSEENTRY, JCACONNECTIONCLOSEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 41:
            // execute matches with two or three parameters when the first is an InteractionSpec.
            // The two extra values are the interaction and that spec, followed by the argument
            // array.
            if (MethodName.equals("execute") && (MethodParamTypes.length >= 2) && (MethodParamTypes.length <= 3) &&
                Signature.startsWith("(Ljavax/resource/cci/InteractionSpec")) {
                returnParms = new InstrumentParms(333, 2,
                                                  JCAINTERACTIONEXECUTEENTRY, JCAINTERACTIONEXECUTEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 42:
            if (MethodName.equals("begin") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(334, 1,
                                                  JCALOCALTRANSACTIONBEGINENTRY, JCALOCALTRANSACTIONBEGINEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);

            } else if (MethodName.equals("commit") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(335, 1,
                                                  JCALOCALTRANSACTIONCOMMITENTRY, JCALOCALTRANSACTIONCOMMITEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);

            } else if (MethodName.equals("rollback") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(336, 1,
                                                  JCALOCALTRANSACTIONROLLBACKENTRY, JCALOCALTRANSACTIONROLLBACKEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 43:
            // createManagedConnection with a Subject first and two parameters in all passes the
            // factory and both arguments.
            if (MethodName.equals("createManagedConnection") && Signature.startsWith("(Ljavax/security/auth/Subject") &&
                MethodParamTypes.length == 2) {
                returnParms = new InstrumentParms(340, 3,
                                                  JCAMANAGEDCONNECTIONFACTORYCREATECONNECTIONENTRY,
                                                  JCAMANAGEDCONNECTIONFACTORYCREATECONNECTIONEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 44:
            if (MethodName.equals("getXAResource") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(341, 1,
                                                  JCAMANAGEDCONNECTIONGETXARESOURCEENTRY,
                                                  JCAMANAGEDCONNECTIONGETXARESOURCEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("getLocalTransaction") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(342, 1,
                                                  JCAMANAGEDCONNECTIONGETLOCALTRANSACTIONENTRY,
                                                  JCAMANAGEDCONNECTIONGETLOCALTRANSACTIONEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("cleanup") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(343, 1,
                                                  JCAMANAGEDCONNECTIONCLEANUPENTRY, JCAMANAGEDCONNECTIONCLEANUPEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("destroy") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(344, 1,
                                                  JCAMANAGEDCONNECTIONDESTROYENTRY, JCAMANAGEDCONNECTIONDESTROYEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 45:
            if (MethodName.equals("begin") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(345, 1,
                                                  JCASPILOCALTRANSACTIONBEGINENTRY, JCASPILOCALTRANSACTIONBEGINEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);

            } else if (MethodName.equals("commit") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(346, 1,
                                                  JCASPILOCALTRANSACTIONCOMMITENTRY, JCASPILOCALTRANSACTIONCOMMITEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);

            } else if (MethodName.equals("rollback") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(347, 1,
                                                  JCASPILOCALTRANSACTIONROLLBACKENTRY,
                                                  JCASPILOCALTRANSACTIONROLLBACKEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 33:
            if (MethodName.equals("getJdbcConnection") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(121, 1,
                                                  IBMJDBCCONNECTIONGETJDBCCONNECTIONENTRY, IBMJDBCCONNECTIONGETJDBCCONNECTIONEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 34:
            // Both connection-manager methods are matched on their full descriptors. They pass the
            // receiver and the first argument, with no argument array.
            if (MethodName.equals("getIBMConnection") && Signature.equals("(Lcom/ibm/servlet/connmgr/IBMConnSpec;Ljava/lang/String;)" +
                "Lcom/ibm/servlet/connmgr/IBMConnection;")) {
                returnParms = new InstrumentParms(122, 2,
                                                  IBMCONNECTIONMGRGETIBMCONNECTIONENTRY,
                                                  IBMCONNECTIONMGRGETIBMCONNECTIONEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("releaseIBMConnection") && Signature.equals("(Lcom/ibm/servlet/connmgr/IBMConnection;)V")) {
                returnParms = new InstrumentParms(123, 2,
                                                  IBMCONNECTIONMGRRELEASEIBMCONNECTIONENTRY,
                                                  IBMCONNECTIONMGRRELEASEIBMCONNECTIONEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION);
            }
            break;
        // The user workload and delay types were set from the control file above and apply to the
        // method whatever its name. The stored user index goes into InstrumentParms.
        case 36:
            returnParms = new InstrumentParms(300, 1, USERWORKLOADENTRY, USERWORKLOADEXIT,
                                              EXCEPTIONTHROWNINSTRUCTION, false, false, true, _UserIndex);
            break;
        case 37:
            returnParms = new InstrumentParms(301, 1, USERDELAYENTRY,
                                              USERDELAYEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true, _UserIndex);
            break;
        case 35:
            if (MethodName.equals("defClass")) {
                //Two signatures are accepted; check for both.
                if (Signature.equals("(Ljava/lang/String;[B)Ljava/lang/Class;") ||
                    Signature.equals("(Ljava/lang/String;[BIILjava/security/ProtectionDomain;)Ljava/lang/Class;")) {
                    //The byte[] data argument sits in local variable slot 2; it is kept there
                    // on entry so that the exit code can use it.
                    returnParms = new InstrumentParms(290, 3,
                                                      JSPLOADERDEFCLASSENTRY, JSPLOADERDEFCLASSEXIT,
                                                      EXCEPTIONTHROWNINSTRUCTION,
                                                      true, false, false);
                    // Slot 2 is the byte[] parameter of both defClass forms in an instance method.
                    // The entry hook returns a byte array; when it is not null, doMethodEntry
                    // stores it into this slot, so the method body then works with the array the
                    // hook returned instead of the one the caller passed.
                    returnParms.setMethodEntryReturnObjectInLocalVariable(2);
                }
            }
            break;
        case 15:
            break;
        default:
            break;
        }

        //Statement methods, checked for prepared statements as well
        if (_ClassType == 7 || _ClassType == 8 || _ClassType == 15) {
            // Runs after the switch, so for a prepared or callable statement a matching Statement
            // rule replaces the choice made above. For example, executeQuery(String) becomes type
            // 75 while the no-argument executeQuery keeps type 70. Type 15 relies on this block
            // alone, since its switch case is empty.
            if (MethodName.equals("executeQuery") && Signature.equals("(Ljava/lang/String;)Ljava/sql/ResultSet;")) {
                returnParms = new InstrumentParms(75, 2, SQLSTATEMENTEXECUTEQUERYENTRY,
                                                  SQLSTATEMENTEXECUTEQUERYEXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("executeUpdate") && Signature.equals("(Ljava/lang/String;)I")) {
                returnParms = new InstrumentParms(76, 2, SQLSTATEMENTEXECUTEUPDATEENTRY,
                                                  SQLSTATEMENTEXECUTEUPDATEEXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("executeBatch") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(76, 1, SQLSTATEMENTEXECUTEBATCHENTRY,
                                                  SQLSTATEMENTEXECUTEBATCHEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("getResultSet") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(78, 1, SQLSTATEMENTGETRESULTSETENTRY,
                                                  SQLSTATEMENTGETRESULTSETEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            } else if (MethodName.equals("execute") && Signature.equals("(Ljava/lang/String;)Z")) {
                returnParms = new InstrumentParms(75, 2, SQLSTATEMENTEXECUTEENTRY,
                                                  SQLSTATEMENTEXECUTEEXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("addBatch") && Signature.equals("(Ljava/lang/String;)V")) {
                returnParms = new InstrumentParms(79, 2, SQLSTATEMENTADDBATCHENTRY,
                                                  SQLSTATEMENTADDBATCHEXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("clearBatch") && (MethodParamTypes.length == 0)) {
                returnParms = new InstrumentParms(80, 1, SQLSTATEMENTCLEARBATCHENTRY,
                                                  SQLSTATEMENTCLEARBATCHEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
        }

        if (returnParms == null) {
            //Just a user method
            returnParms = new InstrumentParms(1, 1, USERMETHODENTRY,
                                              USERMETHODEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
        }

        return returnParms;
    }
 
  /**
   * Records an interface in the shared class table with its superclass and superinterfaces, so
   * that implements checks for classes processed later can follow it.
   */
  private void notifyInterface(String _InterfaceName, String _SuperclassName,
                               String[] _SuperInterfaces)
  {
    allClasses.defineNewClass(_InterfaceName, _SuperclassName, 
                              _SuperInterfaces,
                              (short) 2);
  }
  
  
  /**
   * Name-only form of the classification. Only definitions that give an exact class name can
   * match, extends and implements are ignored, and the result is 1 when nothing matches or the
   * control file fails to parse.
   */
  protected static int determineClassType(String _ClassName)
  {
    int iReturn = 1;
    try
    {
      ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
      Iterator ClassDefsIter = ControlFile.getClassTypeDefsIterator();
      while (ClassDefsIter.hasNext())
      {
        ClassTypeDef NextClassTypeDef = (ClassTypeDef)ClassDefsIter.next();
        String ClassName = NextClassTypeDef.getName();
        if (ClassName != null && ClassName.equals(_ClassName))
        {
          iReturn = NextClassTypeDef.getClassType();
          break;
        }
      }
    }
    catch (ParseException pe)
    {
    }
    return iReturn;
  }
  
  // returns the new class instrumentation index (used to access the __KWE_ClassActiveIndex variable)
  protected int getClassInstrumentationIndex(String _ClassName, int _ClassType,
                                            InstrumentationChooser _Chooser)
                                            throws MaxClassesInstrumented
  {
    // Returns the chooser's instrumentation index for a class type when that type's group is
    // enabled in the chooser's instrumentation type bit mask, and -1 otherwise.
    int ChooserInstrumentationType = InstrumentationSelectionObject.
                                      getClassInstrumentationType();
    if (ChooserInstrumentationType == 0)
    {
      return -1;
    }
    // each group of class types is enabled by one bit of the chooser's instrumentation type
    boolean shouldBeInstrumented = false;
    // Bits per group: 0x4 for bean types 2 to 5, 0x2 for servlet types 6, 24 and 25, 0x8 for JDBC
    // types, 0x200 for the naming context, 0x10 for JMS, 0x40 for sockets, 0x20 for transactions,
    // 0x400 for the JSP loader, 0x800 for type 38 and 0x100 for JCA. For example, a mask of 0x0A
    // enables servlet and JDBC types, so type 9 gets an index and type 2 gets -1. Types outside
    // this switch, such as 1, 32 or 36, always get -1.
    switch (_ClassType)
    {
      case 2:
      case 3:
      case 4:
      case 5:
        if ((ChooserInstrumentationType & 0x4) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 6:
      case 24:
      case 25:
        if ((ChooserInstrumentationType & 0x2) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 15:
      case 33:
      case 34:
        if ((ChooserInstrumentationType & 0x8) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 14:
        if ((ChooserInstrumentationType & 0x200) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
        if ((ChooserInstrumentationType & 0x10) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 26:
      case 27:
      case 28:
        if ((ChooserInstrumentationType & 0x40) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 29:
      case 30:
      case 31:
        if ((ChooserInstrumentationType & 0x20) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 35:
        if ((ChooserInstrumentationType & 0x400) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 38:
        if ((ChooserInstrumentationType & 0x800) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
        if ((ChooserInstrumentationType & 0x100) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
    }
    if (shouldBeInstrumented)
    {
      int IndexToReturn = InstrumentationSelectionObject.getInstrumentationIndex(
                                            CodeInstrumenterResult.convertClassType(_ClassType));
      return IndexToReturn;
    }
    return -1;
  }  // getClassInstrumentationIndex
  
  public Logger getLogger()
  {
    return logger;
  }
  
  /**
   * Replaces the logger and registers this instance for logging change notices; loggingHasChanged
   * takes no action on them.
   */
  public void setLogger(Logger newLogger)
  {
    logger = newLogger;
    logger.registerInterestedParty(this);
  }
  
  /**
   * Private: instances are created only by the static instrumentClass entry points, one per class
   * processed.
   */
  private Instrumenter()
  {
    logger = JavaLogger.getLogger(true);
  }

  /**
   * Adds a new static <clinit> made of the index initialization and a return, for classes that
   * have no class initializer of their own. Labels in the list are resolved and positions set
   * before the MethodGen is built from it.
   */
  private static void createClassConstructor(String _ClassName, int _ClassType,
                                             ClassGen _CG, 
                                             MyInstructionFactory _Factory, 
                                             ConstantPoolGen _CPG,
                                             HashMap _TagList) 
   {
      InstructionList il = getClassActiveIndexInitializationInstructions(_ClassName,
                                                                         _ClassType,
                                                                         _Factory,
                                                                         _CPG,
                                                                         _TagList);
      il.append(new RETURN());

      _Factory.fixUnresolvedReferences(il);

      il.setPositions(true); 

      MethodGen MG = 
         new MethodGen(8,  // access flags (static)
                       Type.VOID,         // return type 
                       new Type[0],
                       new String[0], 
                       "<clinit>",  // name of method 
                       _ClassName,          // class name of method 
                       il, _CPG); 
      // A stack depth of 4 covers the class name and class type pushed for
      // assignInstrumentationIndex, with headroom.
      MG.setMaxStack(4);
      Method mthd = MG.getMethod();
      _CG.addMethod(mthd);
   }  // createClassConstructor
   
  /**
   * Static int field that receives the index from assignInstrumentationIndex when the class is
   * initialized. Entry and wrapped-call code read it when no ClassIndex is known at
   * instrumentation time.
   */
  private static void defineClassActiveIndexVariable(ClassGen _CG, 
                                                     ConstantPoolGen _CPG)
  {  
    FieldGen newField = new FieldGen(
                        138, // access flags (private static transient)
                        Type.INT,       // type
                        "__KWE_ClassActiveIndex",           // name of field
                        _CPG);  // ConstantPoolGen
    _CG.addField(newField.getField());
  }  // defineClassActiveIndexVariable
  
  /**
   * Adds a class attribute whose name is the marker string and whose body is empty. The JVM
   * ignores attributes it does not recognise, so the marker does not change loading, and
   * instrumentClass looks it up by name to reject a second pass.
   */
  private static void defineInstrumentationOKAttribute(ClassGen _CG, 
                                                     ConstantPoolGen _CPG)
  {  
    int StringIndex = _CPG.addUtf8("com.rallanix.kwe.instrument.InstrumentationOK");
    ConstantPool CP = _CPG.getConstantPool();
    Unknown InstrumentationOKAttr =
      new Unknown(StringIndex,0,new byte[0],CP);
    _CG.addAttribute(InstrumentationOKAttr);
  }
  
  /**
   * Puts the index initialization in front of an existing class initializer, so the index field is
   * set before any other static initialization in that class runs.
   */
  private static void fixupClassConstructor(String _ClassName, int _ClassType,
                                            InstructionList mi,
                                            MyInstructionFactory _Factory,
                                            ConstantPoolGen _CPG,
                                            HashMap _TagList)
  {
    InstructionList il = getClassActiveIndexInitializationInstructions(_ClassName,
                                                                         _ClassType,
                                                                         _Factory,
                                                                         _CPG,
                                                                         _TagList);
    mi.insert(il);
  }
  
  /**
   * Builds code that pushes the class name and the class type, calls
   * HookMethods.assignInstrumentationIndex(String, int), and stores the returned int in the
   * class's __KWE_ClassActiveIndex field.
   */
  private static InstructionList getClassActiveIndexInitializationInstructions(
                                                       String _ClassName, 
                                                       int _ClassType,
                                                       MyInstructionFactory _Factory,
                                                       ConstantPoolGen _CPG,
                                                       HashMap _TagList)
  {
    InstructionList codeEntry = new InstructionList();
    
    codeEntry.append(_Factory.createLDC(_ClassName));
    // BIPUSH covers class types up to 127; larger ones use SIPUSH.
    if (_ClassType < 128)
    {
      codeEntry.append(new BIPUSH((byte)_ClassType));
    }
    else
    {
      codeEntry.append(new SIPUSH((short)_ClassType));
    }
    codeEntry.append(_Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods",
                                               "assignInstrumentationIndex",
                                               "(Ljava/lang/String;I)I"));
    codeEntry.append(_Factory.createPutStatic(_ClassName,
                                              "__KWE_ClassActiveIndex",
                                              Type.INT));
    return codeEntry;
  }  // getClassActiveIndexInitializationInstructions 
  
  
  /**
   * Sets the activation flag, slot maxLocals-1, to 0. instrumentMethods places this before the
   * entry code, so the flag has a defined value on every path, including when the entry test jumps
   * to BEGIN without calling the hook. The exit subroutine and the exception handler both read the
   * flag, and the verifier rejects reads of unassigned locals.
   */
  private static InstructionList getInitActiveVarInstructions(MethodGen _mi, 
                                                              MyInstructionFactory _if)
  {
    InstructionList codeEntry = new InstructionList();
    int locNum = _mi.getMaxLocals() - 1;
    
    codeEntry.append(_if.createIConst(0));
    codeEntry.append(_if.createIStore(locNum));
    
    return codeEntry;
  }  // getInitActiveVarInstructions
  
  /**
   * Stream entry point. It parses the class from the stream and writes the instrumented class
   * straight to the output stream. It never uses a class-defined activation variable and, unlike
   * the byte-array form, has no retry loop for classes that must be loaded first.
   */
  public static CodeInstrumenterResult instrumentClass(InputStream _IS,
                                   String _ClassName,
                                   InstrumentationChooser _Chooser,
                                   OutputStream _ResultOutputStream,
                                   ClassLoader _ClassLoader)
      throws IOException, NoInstrumentationPerformed,
             ClassLoadRequiredException
  {
    CodeInstrumenterResult Result = null;
  
    ClassParser Parser = new ClassParser(_IS, _ClassName);
  
    Result = new Instrumenter().instrumentClass(
                             Parser, 
                             _Chooser, 
                             _ResultOutputStream,
                             false,
                             _ClassLoader);
    return Result;
    
  }  // instrumentClass
  
  private static boolean isClassInitializer(Method mi)
  {
    return mi.getName().equals("<clinit>");
  }



    /**
     * Walks a method's code once and rewrites it in place. NEW, ANEWARRAY and NEWARRAY get heap
     * allocation reports. With _FindIndirectReferences, invokevirtual, invokeinterface and
     * invokestatic calls are rerouted to a hook method or, when all calls are to be wrapped,
     * bracketed by indirectCallEntry and indirectCallExit. Listed allocating calls get reports,
     * and with _FindReturns a JSR END goes before each return. Returns true if anything was
     * changed.
     */
    private boolean scanItAll(MethodGen _MG, InstructionList mc, boolean _FindIndirectReferences, boolean _FindReturns,
                                    boolean _ShouldInstrumentAllCalls, List _ListOfIndirectCallsToProtect) throws MaxClassesInstrumented {
        
        boolean bReturn = false;
        int HookNum = 0;
        // The handle advances with getNext at the end of the loop. Branches that add code after
        // the current instruction instead move the handle past that code and continue.
        InstructionHandle InstrHandle = mc.getStart();
        
        while(InstrHandle != null) {

            Instruction Instr = InstrHandle.getInstruction();
            int opCode = Instr.getOpcode();
        
            if((opCode == Constants.NEW) || (opCode == Constants.ANEWARRAY) || (opCode == Constants.NEWARRAY)) {
                // Heap Allocation Opcodes
                if(HeapAnalysis) {
                    
                    int LineNumber = 0;
                    String ClassNameBeingAllocated = null;
                    byte PrimitiveArrayType = 0;
                    
                    // The source line of the allocation comes from the method's line table, or is
                    // 0 when no entry covers the instruction.
                    LineNumber = getLineNumber(InstrHandle,_MG);
                    
                    if(opCode == Constants.NEW) {
                        NEW NewInstr = (NEW)Instr;
                        ObjectType ObjType = NewInstr.getLoadClassType(CPG);
                        ClassNameBeingAllocated = ObjType.getClassName();
                    }
                    else if(opCode == Constants.ANEWARRAY) {
                        ANEWARRAY NewInstr = (ANEWARRAY)Instr;
                        ObjectType ObjType = NewInstr.getLoadClassType(CPG);
                        
                        // When no ObjectType is available for the element type, the class
                        // constant's name is read straight from the constant pool; **unknown**
                        // stays if that lookup fails.
                        if(ObjType != null) {
                            ClassNameBeingAllocated = new StringBuffer().append(ObjType.getClassName()).append("[]").toString();
                        }
                        else {
                            // Fall back to the raw name from the constant pool when there is no object type
                            ClassNameBeingAllocated = "**unknown**";
                            
                            int CPIndex = NewInstr.getIndex();
                            Constant ANewArrayConstant = CPG.getConstant(CPIndex);
                            if(ANewArrayConstant instanceof ConstantClass) {
                                ConstantClass ANewArrayConstantClass = (ConstantClass)ANewArrayConstant;
                                int NameIndex = ANewArrayConstantClass.getNameIndex();
                                Constant NameIndexConstant = CPG.getConstant(NameIndex);
                                if(NameIndexConstant instanceof ConstantUtf8) {
                                    ConstantUtf8 NameIndexUtf8Constant = (ConstantUtf8)NameIndexConstant;
                                    ClassNameBeingAllocated = NameIndexUtf8Constant.getBytes();
                                }
                            }
                        }
                    }
                    else {
                        NEWARRAY NewInstr = (NEWARRAY)Instr;
                        // NEWARRAY type codes are those of the JVM specification, 4 for boolean
                        // through 11 for long. The code is passed on to newPrimitiveArrayCreated.
                        PrimitiveArrayType = NewInstr.getTypecode();
                        switch(PrimitiveArrayType) {
                            case 4: ClassNameBeingAllocated = "boolean[]";
                                    break;
                            case 5: ClassNameBeingAllocated = "char[]";
                                    break;
                            case 6: ClassNameBeingAllocated = "float[]";
                                    break;
                            case 7: ClassNameBeingAllocated = "double[]";
                                    break;
                            case 8: ClassNameBeingAllocated = "byte[]";
                                    break;
                            case 9: ClassNameBeingAllocated = "short[]";
                                    break;
                            case 10: ClassNameBeingAllocated = "int[]";
                                    break;
                            case 11: ClassNameBeingAllocated = "long[]";
                                    break;
                            default: ClassNameBeingAllocated = "[]";
                                    break;
                        }
                    }
                    
                    // Two filters apply: heap analysis must be enabled for the allocated class
                    // name, and the chooser must return a non-negative index into
                    // Collector.HeapCollectionEnabledForClass for it.
                    if(InstrumentationSelectionObject.isHeapAnalysisEnabledForClass(ClassNameBeingAllocated)) {
                        boolean MeasureHeapDelays = InstrumentationSelectionObject.measureHeapAllocationDelaysForClass(ClassNameBeingAllocated);
                        int HeapCollectionClassIndex = Chooser.getClassHeapAnalysisIndex(ClassNameBeingAllocated);
                        if(HeapCollectionClassIndex >= 0) {
                            InstructionHandle NextInstruction = InstrHandle.getNext();
                            // The same push instruction serves as the runtime index into the
                            // enabled array and as the index argument of the report hook.
                            Instruction PushInstruction = new PUSH(CPG,HeapCollectionClassIndex).getInstruction();
                            // Slots taken from the three extra locals: maxLocals-3 keeps an array
                            // length, and maxLocals-2 keeps whether the allocation was found
                            // enabled when timing started.
                            int SaveArrayLengthLocNum = _MG.getMaxLocals() - 3;
                            int HeapAllocEnabledLocNum = _MG.getMaxLocals() - 2;

                            if((opCode != Constants.NEWARRAY) && (opCode != Constants.ANEWARRAY)) {
                                // Only handle an object allocation whose reference is duplicated for the constructor
                                short OpCodePastNew = NextInstruction.getInstruction().getOpcode();
                                // Only an allocation followed by DUP, DUP_X1 or DUP_X2 is
                                // reported, because that duplicate is the reference left on the
                                // stack after the constructor call, which the report code then
                                // duplicates again.
                                if((OpCodePastNew == Constants.DUP) || (OpCodePastNew == Constants.DUP_X1) || (OpCodePastNew == Constants.DUP_X2)) {
                                    InstructionHandle CurrentInstruction;
                                    if(MeasureHeapDelays) {
                                        // With delay measurement, code before NEW reads the
                                        // enabled flag, keeps it in a local and calls
                                        // heapAllocEntry with the class name. Code right after NEW
                                        // calls heapAllocExit when the flag was set.
                                        CurrentInstruction = mc.insert(InstrHandle,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                        // Branches and handler ranges that targeted NEW are moved
                                        // to the inserted GETSTATIC before the IFEQ back to NEW is
                                        // added. A jump to the allocation therefore runs the
                                        // check, while the IFEQ itself keeps pointing at NEW.
                                        mc.redirectBranches(InstrHandle, CurrentInstruction);
                                        redirectExceptionHandlers(_MG,InstrHandle,CurrentInstruction);
                                        mc.insert(InstrHandle,PushInstruction);
                                        mc.insert(InstrHandle,new BALOAD());
                                        mc.insert(InstrHandle,new DUP());
                                        mc.insert(InstrHandle,new ISTORE(HeapAllocEnabledLocNum));
                                        mc.insert(InstrHandle,new IFEQ(InstrHandle));
                                        mc.insert(InstrHandle,Factory.createLDC(ClassNameBeingAllocated));
                                        mc.insert(InstrHandle,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","heapAllocEntry","(Ljava/lang/String;)V"));
                                        CurrentInstruction = mc.append(InstrHandle,new ILOAD(HeapAllocEnabledLocNum));
                                        CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(NextInstruction));
                                        CurrentInstruction = mc.append(CurrentInstruction,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","heapAllocExit","()V"));
                                    }

                                    // Find the constructor call that belongs to this allocation,
                                    // skipping nested allocations of the same class
                                    CurrentInstruction = NextInstruction;
                                    // NewCount skips the constructor calls of nested allocations
                                    // of the same class. For new A(new A()), the inner NEW A
                                    // raises it to 1, the first A.<init> lowers it to 0 and is
                                    // skipped, and the second A.<init> is the one that gets the
                                    // report.
                                    int NewCount = 0;
                                    while((CurrentInstruction = CurrentInstruction.getNext()) != null) {
                                        short NextOpCode = CurrentInstruction.getInstruction().getOpcode();
                                        if(NextOpCode == Constants.NEW) {
                                            NEW NewInstr = (NEW)CurrentInstruction.getInstruction();
                                            ObjectType ObjType = NewInstr.getLoadClassType(CPG);
                                            if(ClassNameBeingAllocated.equals(ObjType.getClassName())) {
                                                NewCount ++;
                                            }
                                            continue;
                                        }
                                        if(NextOpCode == Constants.INVOKESPECIAL) {
                                            INVOKESPECIAL InvocationInstruction = (INVOKESPECIAL)CurrentInstruction.getInstruction();
                                            if(InvocationInstruction.getClassName(CPG).equals(ClassNameBeingAllocated) &&
                                               InvocationInstruction.getMethodName(CPG).equals("<init>")) {
                                                if(NewCount > 0) {
                                                    NewCount --;
                                                    continue;
                                                }
                                                // Report code after the constructor: if the class is
                                                // still enabled, it duplicates the now initialized
                                                // object and calls newObjectCreated with the object,
                                                // the heap index, the allocating class and method
                                                // names, the method descriptor and the line;
                                                // otherwise it jumps past.
                                                InstructionHandle InstructionAfterInvokeSpecial = CurrentInstruction.getNext();
                                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                                CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                                CurrentInstruction = mc.append(CurrentInstruction,new BALOAD());
                                                CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(InstructionAfterInvokeSpecial));
                                                CurrentInstruction = mc.append(CurrentInstruction,new DUP());
                                                CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(ClassName));
                                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getName()));
                                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getSignature()));
                                                CurrentInstruction = mc.append(CurrentInstruction,new PUSH(CPG,LineNumber).getInstruction());
                                                mc.append(CurrentInstruction,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","newObjectCreated","(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V"));
                                                if(isLoggingEnabled()) {
                                                    getLogger().writeToLog(new StringBuffer().append("Instrumented heap allocation for class ").append(ClassNameBeingAllocated).append(" within method ").append(ClassName).append(".").append(_MG.getName()).toString());
                                                }
                                                bReturn = true;
                                                // heap analysis instrumentation
                                                TypeOfInstrumentationPerformed |= 4;
                                                // Stops at the first matching constructor call after
                                                // the allocation.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                // Save the array length so it can be passed to the hook method
                                InstructionHandle DupArrayLengthInstruction = mc.insert(InstrHandle,new DUP());
                                // Array forms: the count on the stack is duplicated and saved in
                                // maxLocals-3 before the array instruction consumes it, so the
                                // report can pass the length. Branches and handler ranges that
                                // targeted the array instruction now start at that DUP, which is
                                // done before the IFEQ back to the array instruction is inserted.
                                mc.redirectBranches(InstrHandle, DupArrayLengthInstruction);
                                redirectExceptionHandlers(_MG,InstrHandle,DupArrayLengthInstruction);
                                mc.insert(InstrHandle,new ISTORE(SaveArrayLengthLocNum));
                                if(MeasureHeapDelays) {
                                    mc.insert(InstrHandle,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                    mc.insert(InstrHandle,PushInstruction);
                                    mc.insert(InstrHandle,new BALOAD());
                                    mc.insert(InstrHandle,new DUP());
                                    mc.insert(InstrHandle,new ISTORE(HeapAllocEnabledLocNum));
                                    mc.insert(InstrHandle,new IFEQ(InstrHandle));
                                    mc.insert(InstrHandle,Factory.createLDC(ClassNameBeingAllocated));
                                    mc.insert(InstrHandle,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","heapAllocEntry","(Ljava/lang/String;)V"));
                                }
                                InstructionHandle CurrentInstruction = InstrHandle;
                                // When timing was measured, the saved flag decides whether to
                                // report; otherwise the enabled array is read again after the
                                // allocation.
                                if(MeasureHeapDelays) {
                                    CurrentInstruction = mc.append(CurrentInstruction,new ILOAD(HeapAllocEnabledLocNum));
                                    CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(NextInstruction));
                                }
                                else {
                                    CurrentInstruction = mc.append(CurrentInstruction,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                    CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                    CurrentInstruction = mc.append(CurrentInstruction,new BALOAD());
                                    CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(NextInstruction));
                                }
                                // Stack for the report: the new array, the heap index, the saved
                                // length, for primitive arrays the type code, then the allocating
                                // class, method name, descriptor and line.
                                CurrentInstruction = mc.append(CurrentInstruction,new DUP());
                                CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                CurrentInstruction = mc.append(CurrentInstruction,new ILOAD(SaveArrayLengthLocNum));
                                if(PrimitiveArrayType != 0) {
                                    CurrentInstruction = mc.append(CurrentInstruction,new PUSH(CPG,PrimitiveArrayType).getInstruction());
                                }
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(ClassName));
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getName()));
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getSignature()));
                                CurrentInstruction = mc.append(CurrentInstruction,new PUSH(CPG,LineNumber).getInstruction());
                                if(PrimitiveArrayType != 0) {
                                    CurrentInstruction = mc.append(CurrentInstruction,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","newPrimitiveArrayCreated","(Ljava/lang/Object;IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V"));
                                }
                                else {
                                    CurrentInstruction = mc.append(CurrentInstruction,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","newObjectArrayCreated","(Ljava/lang/Object;IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V"));
                                }
                                if(isLoggingEnabled()) {
                                    getLogger().writeToLog(new StringBuffer().append("Instrumented heap allocation for class ").append(ClassNameBeingAllocated).append(" within method ").append(ClassName).append(".").append(_MG.getName()).toString());
                                }
                                // heap analysis instrumentation
                                TypeOfInstrumentationPerformed |= 4;
                                bReturn = true;
                            }
                        }
                    }
                }
            }
            else {
                if(_FindIndirectReferences) {
                    if((opCode == Constants.INVOKEVIRTUAL) || (opCode == Constants.INVOKEINTERFACE) || (opCode == Constants.INVOKESTATIC)) {
                        InvokeInstruction II = (InvokeInstruction)Instr;
                        
                        // A non-null result means calls to this method are replaced by a hook
                        // method. The hook is invoked with the operands already on the stack for
                        // the call, so its descriptor must take the same values.
                        HookMethodToCall HookCall = HookMethodToCall.getHookMethodToCall(II,CPG,Chooser,this);
                        if(HookCall != null) {
                            HookNum ++;
                            // Each rerouted call in a method gets its own label, ORIG_I1, ORIG_I2
                            // and so on, attached to the call instruction itself.
                            String OriginalInvokeInstructionLabel = new StringBuffer().append("ORIG_I").append(HookNum).toString();
                            InstructionHandle PastOriginalInvokeInstructionHandle = InstrHandle.getNext();
                            TagList.put(OriginalInvokeInstructionLabel,InstrHandle);
                            int HookClassIndex = HookCall.getClassIndex();
                            InstructionList codeEntry = new InstructionList();

                            // A non-negative class index adds a runtime test. When
                            // Collector.instrumentedClassIsActive holds 0 at that index, control
                            // jumps to the labelled call and it runs as written; otherwise the
                            // hook runs and a GOTO skips the call.
                            if(HookClassIndex >= 0) {
                                codeEntry.append(Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","instrumentedClassIsActive",byteArrayType));
                                if(HookClassIndex < 128) {
                                    codeEntry.append(new BIPUSH((byte)HookClassIndex));
                                }
                                else {
                                    codeEntry.append(new SIPUSH((short)HookClassIndex));
                                }
                                codeEntry.append(new BALOAD());
                                // jump to the original call and do not invoke the hook method
                                // if the class is inactive
                                codeEntry.append(Factory.createIFEQ(OriginalInvokeInstructionLabel));
                            }

                            // Add code to call the hook method after the above insertion
                            codeEntry.append(Factory.createInvokeStatic(HookCall.getClassToCall(),HookCall.getMethodNameToCall(),HookCall.getMethodSignatureToCall()));
                            
                            // Do a goto past the original routine call
                            codeEntry.append(new GOTO(PastOriginalInvokeInstructionHandle));
                            
                            
                            // Insert all the code above
                            mc.insert(InstrHandle, codeEntry);
                            
                            
                            bReturn = true;
                            // indirect call instrumentation
                            TypeOfInstrumentationPerformed |= 2;
                            
                            // Continue the search right after the original invocation instruction
                            
                            InstrHandle = PastOriginalInvokeInstructionHandle;
                            // The scan resumes at the instruction that followed the call, so
                            // neither the inserted code nor the call is examined again.
                            continue;               // continues directly with the while loop, skipping the getNext
                        } //** if we have a hook method to call class
                        else  {
                            if(_ShouldInstrumentAllCalls) {
                                String ClassBeingInvoked = II.getClassName(CPG);
                                
                                // We want to make sure that we don't instrument any calls from our own package
                                // because we do not want ANY instrumentation going on in this package.
                                
                                if(!ClassBeingInvoked.startsWith("com.rallanix.kwe")) {
                                    
                                    InstructionList PreCall = new InstructionList();
                                    // The wrap uses slot maxLocals-2 as its flag, the same slot
                                    // the exception code from indirectCallExceptionExit reads.
                                    int locNum = _MG.getMaxLocals() - 2;
                                    
                                    // Clear the local variable that records whether indirectCallEntry
                                    // was called, so that entry and exit calls match up.
                                    PreCall.append(Factory.createIConst(0));
                                    PreCall.append(Factory.createIStore(locNum));
                                    
                                    // The activity value comes from
                                    // Collector.instrumentedClassIsActive at ClassIndex, or at the
                                    // class's __KWE_ClassActiveIndex field when ClassIndex is
                                    // negative, or from the class's own __KWEClassIsActive byte
                                    // when a class-defined variable is in use.
                                    if(!UseClassDefinedActivationVariable) {
                                        PreCall.append(Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","instrumentedClassIsActive",byteArrayType));
                                        if(ClassIndex >= 0) {
                                            if(ClassIndex < 128) {
                                                PreCall.append(new BIPUSH((byte)ClassIndex));
                                            }
                                            else {
                                                PreCall.append(new SIPUSH((short)ClassIndex));
                                            }
                                        }
                                        else {
                                            PreCall.append(Factory.createGetStatic(ClassName,"__KWE_ClassActiveIndex",Type.INT));
                                        }
                                        PreCall.append(new BALOAD());
                                    }
                                    else {
                                        PreCall.append(Factory.createGetStatic(ClassName,"__KWEClassIsActive",Type.BYTE));
                                    }
                                    // Only an activity value of exactly 2 enables call wrapping;
                                    // any other value jumps straight to the call.
                                    PreCall.append(new ICONST(2));
                                    PreCall.append(new IF_ICMPNE(InstrHandle));
                                    
                                    
                                    // indirectCallEntry receives the called class, the method name
                                    // and the descriptor, all taken from the invoke instruction.
                                    PreCall.append(Factory.createLDC(ClassBeingInvoked));
                                    PreCall.append(Factory.createLDC(II.getMethodName(CPG)));
                                    PreCall.append(Factory.createLDC(II.getSignature(CPG)));
                                    PreCall.append(Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","indirectCallEntry","(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"));
                            
                                    // Set the variable to 1 to record that indirectCallEntry was called
                                    PreCall.append(Factory.createIConst(1));
                                    PreCall.append(Factory.createIStore(locNum));
                                    

                                    // Redirect all the branch instructions (IFEQs, IFNEs etc.) and exception
                                    // handlers to point to the new instruction list
                                    mc.redirectBranches(InstrHandle, PreCall.getStart());
                                    redirectExceptionHandlers(_MG,InstrHandle, PreCall.getStart());                                                                         
                                    
                                    // Branch targets were moved to PreCall's start before PreCall
                                    // is put into the list, so PreCall's own IF_ICMPNE, which was
                                    // not yet in the list at that point, still targets the call.
                                    mc.insert(InstrHandle,PreCall);
                        
                                    
                                    // Now we'll add our calls AFTER the original invocation instruction (call)
                                    // to indicate exit.
                                    
                                    InstructionHandle PastOriginalInvokeInstruction = InstrHandle.getNext();
                                    
                                    // PostCall calls indirectCallExit only when the flag shows
                                    // that the entry hook ran.
                                    InstructionList PostCall = new InstructionList();
                                    
                                    PostCall.append(Factory.createILoad(locNum));
                                    PostCall.append(new IFEQ(PastOriginalInvokeInstruction));
                                    PostCall.append(Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","indirectCallExit","()V"));
                                    
                                    mc.append(InstrHandle,PostCall);
                                    
                                    // Now add the exception exit code for the call.
                                    
                                    // First append a goto instruction that goes past the code we're about
                                    // to add.
                                    mc.append(InstrHandle, new GOTO(InstrHandle.getNext()));
                                    // Layout after the call: a GOTO to PostCall, then the
                                    // exception code, then PostCall. Normal flow jumps over the
                                    // handler, which is reachable only through the exception
                                    // table.
                                    InstructionHandle GoToInstruc = InstrHandle.getNext();
                                    
                                    InstructionList ExceptionExit = indirectCallExceptionExit(_MG,Factory);
                                    // Each record holds the call and the first and last handles of
                                    // its handler. setupIndirectCallExceptionExits turns it into
                                    // an exception table entry that covers just the call.
                                    _ListOfIndirectCallsToProtect.add(new InstructionHandle[] {InstrHandle,ExceptionExit.getStart(),ExceptionExit.getEnd() });
                                    mc.append(GoToInstruc,ExceptionExit);
                                    
                                    
                                    bReturn = true;
                                    
                                    
                                    // Now set the instruction handle to point to the PastOriginalInvokeInstruction
                                    // which compensates for the insertion of all the code above
                                                                      
                                    InstrHandle = PastOriginalInvokeInstruction;
                                    continue;
                                } // if not from com.rallanix.kwe
                            } //if(_ShouldInstrumentAllCalls)
                        } // else no hook available
                    } // if Invoke**
                } //** if we should find indirect references
                
                // Heap analysis of calls that return new objects, such as StringBuffer.toString
                // from HEAP_ALLOCATION_METHOD_CALLS. The value returned by the call is reported
                // the same way as an object created with NEW.
                if((opCode == Constants.INVOKEVIRTUAL) || (opCode == Constants.INVOKEINTERFACE) || (opCode == Constants.INVOKESTATIC)) {
                    if(HeapAnalysis) {
                        InvokeInstruction II = (InvokeInstruction)Instr;

                        String InvocationClassName = II.getClassName(CPG);
                        String InvocationMethodName = II.getName(CPG);
                        String InvocationSignature = II.getSignature(CPG);

                        boolean IsHeapAllocationMethodCall = false;
                        String ClassBeingAllocated = null;
                        for(int i = 0; i<HEAP_ALLOCATION_METHOD_CALLS.length; ++i) {
                            if(HEAP_ALLOCATION_METHOD_CALLS[i][0].equals(InvocationClassName) &&
                               HEAP_ALLOCATION_METHOD_CALLS[i][1].equals(InvocationMethodName) &&
                               HEAP_ALLOCATION_METHOD_CALLS[i][2].equals(InvocationSignature)) {
                                IsHeapAllocationMethodCall = true;
                                ClassBeingAllocated = HEAP_ALLOCATION_METHOD_CALLS[i][3];
                                break;
                            }
                        }
                        
                        if(IsHeapAllocationMethodCall) {
                            if(InstrumentationSelectionObject.isHeapAnalysisEnabledForClass(ClassBeingAllocated)) {
                                InstructionHandle NextInstruction = InstrHandle.getNext();
                                int LineNumber = getLineNumber(InstrHandle,_MG);
                                boolean MeasureHeapDelays = InstrumentationSelectionObject.measureHeapAllocationDelaysForClass(ClassBeingAllocated);
                                int HeapCollectionClassIndex = Chooser.getClassHeapAnalysisIndex(ClassBeingAllocated);
                                int HeapAllocEnabledLocNum = _MG.getMaxLocals() - 2;
                                Instruction PushInstruction = new PUSH(CPG,HeapCollectionClassIndex).getInstruction();
                                // The same timing and report pattern as for NEW, placed around the
                                // call. The value duplicated for the report is the call's return
                                // value.
                                if(MeasureHeapDelays) {
                                    InstructionHandle GetStaticIH = mc.insert(InstrHandle,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                    mc.redirectBranches(InstrHandle, GetStaticIH);
                                    redirectExceptionHandlers(_MG,InstrHandle,GetStaticIH);
                                    mc.insert(InstrHandle,PushInstruction);
                                    mc.insert(InstrHandle,new BALOAD());
                                    mc.insert(InstrHandle,new DUP());
                                    mc.insert(InstrHandle,new ISTORE(HeapAllocEnabledLocNum));
                                    mc.insert(InstrHandle,new IFEQ(InstrHandle));
                                    mc.insert(InstrHandle,Factory.createLDC(ClassBeingAllocated));
                                    mc.insert(InstrHandle,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","heapAllocEntry","(Ljava/lang/String;)V"));
                                }
                                InstructionHandle CurrentInstruction = InstrHandle;
                                if(MeasureHeapDelays) {
                                    CurrentInstruction = mc.append(CurrentInstruction,new ILOAD(HeapAllocEnabledLocNum));
                                    CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(NextInstruction));
                                }
                                else {
                                    CurrentInstruction = mc.append(CurrentInstruction,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                    CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                    CurrentInstruction = mc.append(CurrentInstruction,new BALOAD());
                                    CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(NextInstruction));
                                }
                                CurrentInstruction = mc.append(CurrentInstruction,new DUP());
                                CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(ClassName));
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getName()));
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getSignature()));
                                CurrentInstruction = mc.append(CurrentInstruction,new PUSH(CPG,LineNumber).getInstruction());
                                mc.append(CurrentInstruction,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","newObjectCreated","(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V"));
                                if(isLoggingEnabled()) {
                                    getLogger().writeToLog(new StringBuffer().append("Instrumented heap allocation for class ").append(ClassBeingAllocated).append(" within method ").append(ClassName).append(".").append(_MG.getName()).toString());
                                }
                                // heap analysis instrumentation
                                TypeOfInstrumentationPerformed |= 4;
                                bReturn = true;
                            }   
                        }
                    }   
                } 

                if(_FindReturns && ((opCode == Constants.IRETURN) || (opCode == Constants.LRETURN) || (opCode == Constants.FRETURN) ||
                                    (opCode == Constants.DRETURN) || (opCode == Constants.ARETURN) || (opCode == Constants.RETURN))) {
                    // Call the END subroutine before each return
                    InstructionHandle InsertedInstruction = mc.insert(InstrHandle,Factory.createJsr("END"));
                    // Branches that targeted the return now go to the JSR, so every normal exit
                    // path runs the exit subroutine first. END is bound later, because
                    // doMethodExit builds the subroutine after this scan.
                    mc.redirectBranches(InstrHandle, InsertedInstruction);
                    bReturn = true;
                }
            }
                    
            InstrHandle = InstrHandle.getNext();
        }
        return(bReturn);
    }

   /**
    * Public static byte read by the entry and wrapped-call code in place of the Collector array
    * when class-defined activation is in use. Because it is public, code outside the class can
    * read and set it.
    */
   static private void defineClassActivationVariable(ClassGen _CG, ConstantPoolGen _CPG ) {
      FieldGen newField = new FieldGen( Constants.ACC_PUBLIC | Constants.ACC_STATIC | Constants.ACC_TRANSIENT, Type.BYTE, "__KWEClassIsActive", _CPG );
      _CG.addField(newField.getField());
      }

   /**
    * Public transient Object field added for the class types listed in
    * rememberedObjectVariableRequired. Being transient, it is left out of the object's serialized
    * form.
    */
   static private void defineRememberedObjectVariable(ClassGen _CG, ConstantPoolGen _CPG  ) {
      FieldGen newField = new FieldGen(Constants.ACC_PUBLIC | Constants.ACC_TRANSIENT, new ObjectType("java.lang.Object"), "__KWERememberedObjectRef", _CPG );
      _CG.addField(newField.getField());
      }

   /**
    * Only the HTTP session type, 25, gets extra work here: a public transient boolean field named
    * __KWESeenObjectBefore.
    */
   static private void performSpecialInstrumentation(int _ClassType, ClassGen _CG, ConstantPoolGen _CPG  ) {
        switch(_ClassType){
           case 25:
              FieldGen newField = new FieldGen(Constants.ACC_PUBLIC | Constants.ACC_TRANSIENT, Type.BOOLEAN, "__KWESeenObjectBefore", _CPG );
              _CG.addField(newField.getField());
        }
   }

   static private boolean isSpecialInstrumentationRequired( int _ClassType, String _ClassName) {
      switch(_ClassType){
         case 25:
            return true;
       default:
          return false;
      }
   }
   /**
    * Class types that get the __KWERememberedObjectRef field when the class may take new fields.
    */
   static private boolean rememberedObjectVariableRequired( int _ClassType, String _ClassName) {
      switch(_ClassType){
         case 3:
         case 17:
         case 18:
         case 19:
         case 25:
         case 27:
         case 28:
         case 33:
            return true;
       default:
          return false;
      }
   }

   /** Builds the instructions inserted at method entry that call the entry hook
   * described by the passed parameters. */
   private final InstructionList doMethodEntry(MethodGen mi, InstrumentParms _InstruParms, boolean _IsConstructor) {

      // Builds this sequence: an optional activity test that jumps to BEGIN when the class is off;
      // then the instrument type or user index, class name, method name and descriptor; the extra
      // entry values; the optional interface name; the optional argument array; and the entry hook
      // call. The hook's boolean result is stored in the activation flag. For hooks that return an
      // object, a non-null result is stored instead and the flag is set to 1.
      InstructionList codeEntry = new InstructionList();
      int locNum = mi.getMaxLocals()-1;
      String Signature = mi.getSignature();
      String ImplementedInterface = _InstruParms.getImplementedInterface();
      InstructionHandle LastInstruction =null;
      // Classes active by default get no test, so the hook is called on every entry.
      if (!( InstrumentationSelectionObject.isClassActiveByDefault() )) {
        // Load the class activation variable and call when it is set.

        if ( !(UseClassDefinedActivationVariable ) ) {

         codeEntry.append( Factory.createGetStatic( "com.rallanix.kwe.workanalysis.Collector", "instrumentedClassIsActive" , byteArrayType  ) );
         // A known ClassIndex is pushed as a constant. Otherwise the index is read at run time
         // from the class's __KWE_ClassActiveIndex field, which is defined and set in <clinit>
         // when the instrument environment is 2.
         if ( ClassIndex >= 0  ) {
            if ( ClassIndex < 128 ) {
               codeEntry.append( new BIPUSH( (byte ) ClassIndex  ));
            }
            else {
               codeEntry.append( new SIPUSH((short) ClassIndex ));
               }
         } else {
            codeEntry.append( Factory.createGetStatic( cf.getClassName(), "__KWE_ClassActiveIndex", Type.INT ) );
            }
         codeEntry.append( new BALOAD() );
        }
        else {
           codeEntry.append( Factory.createGetStatic( cf.getClassName(), "__KWEClassIsActive", Type.BYTE ) );
        }

        // Without progressive instrumentation, an activity value of 0 skips the hook.
        if ( !(ProgressiveInstrumentation) ) {
           codeEntry.append( Factory.createIFEQ("BEGIN" ) );
        }
        else  {
             if ( CurrentDepthVariableDefinedInThreadClass ) {
                 codeEntry.append( Factory.createInvokeStatic("java.lang.Thread", "currentThread", "()Ljava/lang/Thread;") );
                 codeEntry.append( Factory.createGetField("java.lang.Thread", "__KWEStackDepth", Type.INT ));
             }
             else {
                 codeEntry.append( Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.Collector", "getCurrentStackLevel", "()I") );
             }
             // Progressive mode compares the activity value with the current stack depth and skips
             // the hook when the activity value is less than or equal to the depth. For example,
             // activity 5 at depth 3 calls the hook, while activity 3 at depth 3 does not.
             codeEntry.append( Factory.createIFICMP( "BEGIN" , Constants.IF_ICMPLE )  );
        }
      }
      else {
         if ( isLoggingEnabled() ) {
             writeToLog("This class is active by default - unconditional call being made");
         }
      }

      // Need to determine which index to use...

      int iInteger ;
       // User workload and delay hooks receive the control file's user index instead of their type
       // numbers 300 and 301.
       if (( _InstruParms.getInstrumentType() == 300 )
          || ( _InstruParms.getInstrumentType()  ==  301 )
       )
       {
          iInteger  = _InstruParms.getUserIndex() ;
       }
       else {
          iInteger = _InstruParms.getInstrumentType() ;
       }

      if ( iInteger  < 128 ) {
         LastInstruction = codeEntry.append( new BIPUSH( (byte ) iInteger  ));
      }
      else {
         LastInstruction = codeEntry.append( new SIPUSH((short) iInteger ));
      }
      TagList.put("PRE", LastInstruction );

      // Write the class name
      codeEntry.append( Factory.createLDC( cf.getClassName() ) );

      // Write the method name
      codeEntry.append( Factory.createLDC( mi.getName() ) );

      codeEntry.append( Factory.createLDC( Signature ) );

      // Extra entry-call arguments; defaults depend on the kind of method.
      Instruction[] InstructionsToInsert = _InstruParms.getMethodEntryInstructions();
      // When InstrumentParms sets no entry values, the table is chosen by method kind; see the
      // static initializer for how constructors and static methods shift the slots.
      if (InstructionsToInsert == null) {
         if (_IsConstructor) {
            InstructionsToInsert = constructorEntryInstructions;
         }
         else {
            if (mi.isStatic()) {
               InstructionsToInsert = staticMethodEntryInstructions;
            }
            else {
               InstructionsToInsert = methodEntryInstructions;
            }
         }
      }

      // Copies the first n entries, where n is the extra-value count given in InstrumentParms. The
      // default tables hold four entries, and n may be 0.
      for (int i=0; i < _InstruParms.getNumExtraParmsOnEntryCall(); i++) {
         codeEntry.append(InstructionsToInsert[i]);
      }

      if ( ImplementedInterface != null  ) {
         codeEntry.append( Factory.createLDC( ImplementedInterface ) );
       }

      // Write the array of arguments.
      if ( _InstruParms.doesEntryHookRequireArgumentArray() ) {
         // The argument array is built only when method arguments are to be shown; otherwise null
         // fills the Object[] parameter.
         if ( ShouldShowMethodArguments ) {
            codeEntry.append( buildInstructionsToCreateParmArray( mi, Factory, TagList, CPG ) );
         } else {
            codeEntry.append( new ACONST_NULL() );
         }
      }

      // Call the method programmed into the parms...
      codeEntry.append(  _InstruParms.getMethodEntryCallInstruction(Factory) ) ;

      // If the entry hook returns an object, keep it when it is not null.
      if (_InstruParms.isMethodEntryReturnsObject() ) {
         // Object-returning entry hooks: the result is duplicated and tested for null. A non-null
         // result goes to the requested local or is popped, the flag becomes 1, and control goes
         // to BEGIN. A null result reaches PAST_STORE_LOCAL, where the remaining copy is popped
         // and the flag keeps the 0 set at method start.
         codeEntry.append( new DUP() );
         codeEntry.append(Factory.createIFICMP("PAST_STORE_LOCAL", Constants.IFNULL ) );

         // Store the return value in the local variable requested.
         int LocalVariableIndex = _InstruParms.getMethodEntryReturnObjectInLocalVariable() ;
         if (LocalVariableIndex >= 0 ) {
            codeEntry.append( new ASTORE( LocalVariableIndex ) );
         }
         else {
            codeEntry.append( Factory.createPop()  );
         }
         // Set the local flag variable
         codeEntry.append( Factory.createIConst( 1 ) );
         codeEntry.append( Factory.createIStore( locNum ) );
         codeEntry.append( Factory.createGoTo("BEGIN") ) ;

         InstructionHandle PastLocalStoreInstruction = codeEntry.append( Factory.createPop() ) ;
         TagList.put("PAST_STORE_LOCAL", PastLocalStoreInstruction );
      }
      else {
        // Otherwise, the boolean returned by the hook becomes the activation flag that the exit
        // and exception code test.
        codeEntry.append( Factory.createIStore( locNum ) );
      }

      // BEGIN is a NOP after the entry code. It is the skip target of the activity test and the
      // start of the Throwable handler range, so exceptions from the entry code itself are not
      // reported by that handler.
      LastInstruction = codeEntry.append( Factory.createNop() );
      TagList.put("BEGIN", LastInstruction );

      return codeEntry;
   }

   /**
    * Byte-array entry point. It repeats the synchronized instrumentation until a result comes
    * back. A ClassLoadRequiredException names a class that a hierarchy check needs; when it
    * carries a loader, the name goes into ForcedLoadedClasses and forceLoadClassFile tries to put
    * that class into the shared table before the next attempt. Other exceptions, including
    * NoInstrumentationPerformed, go to the caller.
    */
   public static CodeInstrumenterResult instrumentClass(byte[] CodeBytes, String _ClassName, InstrumentationChooser _Chooser, boolean _UseClassDefinedActivationVariable, ClassLoader _ClassLoader ) throws IOException, NoInstrumentationPerformed
     {
     CodeInstrumenterResult Result = null;
     do {
        try {
          Result=instrumentClassSynchronized(CodeBytes, _ClassName, _Chooser, _UseClassDefinedActivationVariable, _ClassLoader );
          }
           catch (ClassLoadRequiredException _Ex) {
            if (_Ex.getClassLoader() != null ) {
             if ( Collector.LoggingEnabledInstrumenter ) {
                   Collector.writeToLog( new StringBuffer().append("Class ").append(_ClassName).append(" requires class name ").append(_Ex.getClassNameRequired()).toString() );
                  }
             ForcedLoadedClasses.put( _Ex.getClassNameRequired(), _Ex.getClassNameRequired() );
             if (forceLoadClassFile(_Ex.getClassNameRequired(), _Ex.getClassLoader())) {
                if ( Collector.LoggingEnabledInstrumenter ) {
                   Collector.writeToLog( new StringBuffer().append("Class File Image ").append(_Ex.getClassNameRequired()).append(" was loaded by instrumenter for class ").append(_ClassName).toString() );
                  }
                 }
               }
           }
       } while ( Result == null);
     return Result;
     }

   /**
    * Parses the class bytes and instruments the class.
    * The instrumented byte code is stored in the returned result.
    */
   private static synchronized CodeInstrumenterResult instrumentClassSynchronized(byte[] CodeBytes, String _ClassName, InstrumentationChooser _Chooser, boolean _UseClassDefinedActivationVariable, ClassLoader _ClassLoader ) throws IOException, NoInstrumentationPerformed, ClassLoadRequiredException
      {
       CodeInstrumenterResult Result = null;

      // Static synchronized, so only one thread at a time parses and instruments through this
      // path.
      if ( InstrumentationInProgress )  {
         throw new RecursiveInstrumentationAttempted( _ClassName );
         }
      InstrumentationInProgress = true;
      ByteArrayInputStream MyInputStream = new ByteArrayInputStream(CodeBytes);
      ClassParser Parser = new ClassParser(MyInputStream, _ClassName);
      // The instrumented class is dumped into this stream.
      ByteArrayOutputStream OutStream = new ByteArrayOutputStream();
      // The instance method dumps the class into this stream; its bytes become Result.ByteCode
      // after a successful run.
      DataOutputStream ResultDataStream = new DataOutputStream (OutStream);

      InstrumentationInProgress = false;
      Result=new Instrumenter().instrumentClass( Parser, _Chooser, ResultDataStream, _UseClassDefinedActivationVariable , _ClassLoader );
      if (Result != null ) {
        Result.ByteCode = OutStream.toByteArray();
        }
    return Result;
   }

   /**
    * InstrumentClass will instrument a class as requested.
    */
   private synchronized CodeInstrumenterResult instrumentClass( ClassParser _Parser, InstrumentationChooser _Chooser, OutputStream _OutputStream, boolean _UseClassDefinedActivationVariable, ClassLoader _ClassLoader ) throws IOException, NoInstrumentationPerformed, ClassLoadRequiredException
     {


     // May be switched off further down if the selection forbids it, the class cannot take new
     // fields, or the class is active by default.
     UseClassDefinedActivationVariable = _UseClassDefinedActivationVariable;

     Result = null;
     InterfaceName = new StringBuffer() ;

     if ( InstrumentationInProgress )  {
         throw new RecursiveInstrumentationAttempted( "**unknown**" );
        }
     Chooser = _Chooser;

     InstrumentationInProgress = true;
     ControlFile = com.rallanix.kwe.controlfileparser.ParsedControlFile.getMainParsedControlFile(true);
     try {


        cf = _Parser.parse();
        ClassName = cf.getClassName();
        InstrumentationInProgress = false;

              String MatchingEntryName;

              // Find the topmost parent class loader and hand it to the Collector.
              if (isLoggingEnabled()) {
                 writeToLog(  new StringBuffer().append("Class ").append(ClassName).append(" being instrumented.  ClassLoader Class is ")
                                                     .append(_ClassLoader.getClass().getName())
                                                     .toString() );
              }
              // Once per JVM, the chain above the caller's loader is climbed to the topmost
              // loader, the one whose parent is null, and that loader is passed to
              // Collector.setUserClassPath. For a loader L1 with parent L2, whose parent is L3,
              // whose parent is null: the walk starts at L2, L2's parent L3 is not null so it
              // moves to L3, and L3's parent is null, so L3 is chosen. A loader with no parent
              // leaves the field null, and the walk is tried again for the next class.
              ClassLoader parent = _ClassLoader.getParent();
              String sParent = "NONE";
              if (systemClassLoader == null) {
                 do {
                   if (parent == null) {
                      break;
                   }
                   sParent = parent.getClass().getName();
                   if (isLoggingEnabled()) {
                      writeToLog(" Parent is " + sParent );
                   }
                   systemClassLoader = parent.getParent();
                   if (  systemClassLoader == null ) {
                      //  parent is the right guy
                      systemClassLoader = parent;
                      if (isLoggingEnabled()) {
                          writeToLog(  new StringBuffer().append(" SystemClassLoader is ").append(systemClassLoader).toString() );
                      }
                      com.rallanix.kwe.workanalysis.Collector.getCollector().setUserClassPath( systemClassLoader );
                      break;
                   }
                   // move up to the next parent
                   parent = systemClassLoader;
                 } while (true);
              }
              // Interfaces are recorded in the class table for later hierarchy checks and then
              // refused.
              if (cf.isInterface()) {
                   notifyInterface(ClassName, cf.getSuperclassName(), cf.getInterfaceNames() );
                   throw new ClassIsInterface( ClassName );
              }
              if (ClassName.equals("java.lang.Object") ) {
                 throw new ClassNotSelected( ClassName );
              }
              // KWE does not instrument its own classes.
              if ( ClassName.startsWith("candle.com.kwe.") )  {
                 throw new ClassNotSelected( ClassName );
               }


               {
                 // determine if class already instrumented
                 Attribute[] ClassAttributes = cf.getAttributes();
                 ConstantPool CP = cf.getConstantPool();
                 // A class that carries the marker attribute written by
                 // defineInstrumentationOKAttribute was already processed, so it is refused
                 // instead of being hooked twice.
                 for ( int i=0; i< ClassAttributes.length ; i++) {
                    Constant NextConstant = CP.getConstant( ClassAttributes[i].getNameIndex() );
                    if (NextConstant instanceof ConstantUtf8) {
                       ConstantUtf8 UTFConst = (ConstantUtf8 ) NextConstant;
                       if ((UTFConst.getBytes()).equals( "com.rallanix.kwe.instrument.InstrumentationOK" ) ) {
                          throw new com.rallanix.kwe.instrument.ClassAlreadyInstrumented(ClassName);
                          }
                       }
                    }

                 }


              // Holds the enabled state of an instrumentation choice for the class.
              InstrumentationSelectionObject =   _Chooser.getInstrumentationSelectionObject( ClassName , _ClassLoader );

              // Selection settings are read once per class and used by instrumentMethods and
              // scanItAll.
              ClassInstrumentType = InstrumentationSelectionObject.getClassInstrumentationType();
              ClassIndirectInstrumentation = InstrumentationSelectionObject.shouldScanForIndirects();
              ShouldInstrumentAllCalls = InstrumentationSelectionObject.instrumentAllCalls() ;
              ShouldShowMethodArguments = InstrumentationSelectionObject.showMethodArguments();
              HeapAnalysis = InstrumentationSelectionObject.isHeapAnalysisEnabledForAnyClass();

              // There is nothing to do when no direct instrumentation type is set, call scanning
              // is off (value 2) and no heap analysis is active. The class is still recorded in
              // the table for hierarchy checks.
              if ( ( ClassInstrumentType == 0 )
                   && ( ClassIndirectInstrumentation == 2 )
                   && !(HeapAnalysis)
                  ) {
                 if (isLoggingEnabled()) {
                     writeToLog(  new StringBuffer().append("Class ").append(ClassName).append(" is not selected for instrumentation").toString() );
                     }
                 allClasses.defineNewClass(cf);
                 throw new ClassNotSelected(ClassName );
              }

              ProgressiveInstrumentation = InstrumentationSelectionObject.isProgressiveInstrumentationForClass();
              ForceSuperClassLoad = InstrumentationSelectionObject.forceSuperClassLoad();

              // The selection can forbid class-defined activation variables, overriding the
              // caller's request.
              if (!(InstrumentationSelectionObject.defineClassActivationVariable()))  {
                 UseClassDefinedActivationVariable = false;
                 }
              MatchingEntryName = InstrumentationSelectionObject.getMatchingName() ;

              ClassType = determineClassType( InterfaceName, _ClassLoader );

              CanDefineNewFieldsInClass = true;
              // If a class/interface or "superclass" of the class/interface implements java.io.Serializable,
              // then we can't define new fields in the class.
              if ( ClassType == 2 )  {
                 // Type 2 classes, and classes whose hierarchy includes java.io.Serializable, get
                 // no new fields. Added non-private fields would change the default
                 // serialVersionUID computed for such classes.
                 CanDefineNewFieldsInClass = false;
              }
              else {
                 if (allClasses.doesThisClassImplement( cf, "java.io.Serializable", _ClassLoader, ForcedLoadedClasses, ForceSuperClassLoad ) ) {
                    CanDefineNewFieldsInClass = false;
                 }
              }

              // Without new fields there is nowhere to put __KWEClassIsActive, and a class active
              // by default skips the entry test; in both cases the Collector array is used
              // instead.
              if ( !(CanDefineNewFieldsInClass) || InstrumentationSelectionObject.isClassActiveByDefault() ) {
                    UseClassDefinedActivationVariable = false;
              }

              if (isLoggingEnabled()) {
                 writeToLog(  new StringBuffer().append("Examining class ").append(ClassName).append(" class type ")
                                                .append(String.valueOf(ClassType)).append(" Matching entry = ")
                                                .append(MatchingEntryName).append(" UseClassDefinedActivationVariable = ")
                                                .append(UseClassDefinedActivationVariable)
                                                .append(" ClassInstrumentType = ").append(ClassInstrumentType )
                                                .append(" ClassIndirectInstrumentation = ").append(ClassIndirectInstrumentation)
                                                .append(" ShouldInstrumentAllCalls = ").append(ShouldInstrumentAllCalls)
                                                .append(" System Class = ").append(InstrumentationSelectionObject.getClassType()==2)
                                                .append(" CanDefineNewFieldsInClass = ").append(CanDefineNewFieldsInClass)
                                                .toString() );
                 }


        try {
        // NoInstrumentationPerformed from the method pass is ignored here; the checks below decide
        // the outcome from Result and CG.
        instrumentMethods();
        }
        catch ( NoInstrumentationPerformed _Ex)
          { }

      // A result with no instrumented methods is dropped, so a class that needs only added fields
      // follows the path below.
      if ( Result != null ) {
         if (Result.getNumberOfInstrumentedMethods() == 0) {
            Result = null;
         }
        }

      // We need to do some more instrumentation that might be required on all
      // classes regardless of whether there were user-selected methods in this class.
      if (( Result == null ) || (CG == null) ) {
        // Some class types need fields even when no method was changed. BCEL objects and a Result
        // are created for them so that the class is written anyway.
        if (isSpecialInstrumentationRequired( ClassType, ClassName  )
            || rememberedObjectVariableRequired( ClassType, ClassName )
          ) {
          createBCELObjects();

          if (Result == null) {
                    // Define the class result here so we can return it.
            Result = new CodeInstrumenterResult( ClassName, ClassType, UseClassDefinedActivationVariable, InstrumentationSelectionObject.getClassType(), InstrumentationSelectionObject );
             }
        }
      }

      if ((Result!=null) && ( CG != null )) {
         if (UseClassDefinedActivationVariable ) {
               defineClassActivationVariable( CG, CPG );
               if ( isLoggingEnabled() ) {
                writeToLog( new StringBuffer().append("class activation variable defined for class ").append(ClassName).toString() );
            }
         }



         // The activation byte, the remembered reference and the session field are added only when
         // a Result and CG exist; the remembered reference also needs CanDefineNewFieldsInClass.
         if (CanDefineNewFieldsInClass) {
             if  ( rememberedObjectVariableRequired(ClassType, ClassName)) {
                   defineRememberedObjectVariable( CG, CPG );
             }
         }

         if ( isSpecialInstrumentationRequired(ClassType, ClassName)) {
              performSpecialInstrumentation( ClassType, CG, CPG );
         }


      }


      // Instrument environment 2 gives every written class a static index field initialized by its
      // class initializer, either in front of an existing <clinit> or in a new one.
      if ((_Chooser.getInstrumentEnvironment() == 2 ) && (CG!=null)) {
        defineClassActiveIndexVariable( CG, CPG );
          if ( ClassConstructorMethod != null ) {
                 MethodGen MG = new MethodGen( ClassConstructorMethod, ClassName, CPG );
                  // Extra stack and locals leave room for the index code put in front of the class
                  // initializer.
                  MG.setMaxStack( MG.getMaxStack() + 5 );
                  MG.setMaxLocals( MG.getMaxLocals() + 3 );
                  InstructionList mc = MG.getInstructionList();

                 fixupClassConstructor( ClassName, ClassType, mc, Factory, CPG, new HashMap() );
               Factory.fixUnresolvedReferences(mc);
               mc.setPositions(true);
               CG.replaceMethod( ClassConstructorMethod , MG.getMethod());
               }
          else {
              createClassConstructor( ClassName,ClassType,  CG, Factory, CPG, new HashMap()  );
          }
      }

     // Set an attribute on the class file indicating it was KWE instrumented..
      if (CG != null) {
        defineInstrumentationOKAttribute( CG, CPG );
      }

     } catch(NoInstrumentationPerformed _Ex) {
        throw _Ex;
     }
      catch (Exception e) {
        // Write the trace to the KWE log file if possible and wrap the exception.
        // A class that fails to parse must not leave the flag set for every later class.
        InstrumentationInProgress = false;

        // Message 25 goes to the message log, the stack trace goes to the logger's writer or to
        // standard error, and the failure is wrapped with the class name.
        LogMessageWriter.getLogMessageWriter().writeMessage(25, (String[]) null);
        if (logger != null ) {
          e.printStackTrace(logger.getPrintWriter() );
        }
        else {
          e.printStackTrace();
        }
        throw new ExceptionOccurredDuringInstrumentation( ClassName, e );
      }


     // Only a class that has a result and BCEL objects is written. CG.getJavaClass produces the
     // rewritten class for dumping, and a configured directory also gets a copy.
     if ((Result!=null) && ( CG != null )) {
       // dump the class to the output stream
       if ( CG != null ) {
          cf = CG.getJavaClass();
        }
       if ( (Result != null) && (cf != null) ) {
          if ( _OutputStream != null ) {
             cf.dump(_OutputStream);
             }
          }
       String WriteClassFileTo = InstrumentationSelectionObject.getWriteClassFileTo() ;
       if ((WriteClassFileTo != null ) && (WriteClassFileTo.length() > 0 ) ) {
           writeClassToExternalFile(cf, WriteClassFileTo) ;
       }

       return Result;
     }
     else {
        // Nothing was changed, so the caller gets NoInstrumentableMethods instead of bytes.
        throw new NoInstrumentableMethods(ClassName);
     }
  }
	
	/**
	 * For each method with code, decides whether it gets entry and exit hooks (isChosen), scans it
	 * for calls and allocations, adds the hook code, and replaces the method in CG. A method is
	 * chosen when it is a user workload or delay, when the per-method choice allows it under
	 * selection bit 1, or when its instrument type belongs to a group enabled in
	 * ClassInstrumentType. Unchosen methods are still scanned unless call scanning is off and heap
	 * analysis is inactive.
	 */
	private void instrumentMethods() throws IOException, NoInstrumentationPerformed, ClassLoadRequiredException, Exception
	{
		Method[] ml = cf.getMethods();
		if (isLoggingEnabled())
			writeToLog("Class " + ClassName + " has " + ml.length + " methods to examine");
		for (int i = 0; i < ml.length; i++)
		{
			ArrayList ListOfIndirectCallsToProtect = null;
			Method mi = ml[i];
			if (isSpecialMethod(mi))
			{
				if (isLoggingEnabled())
					writeToLog("Class " + ClassName + " and method " + mi.getName() + " not instrumented - special method");
				continue;

			}

			boolean IsConstructor = isConstructor(mi);
			boolean IsClassConstructor = isClassInitializer(mi);
			InstrumentParms instruParms = null;
			int isChosen = 0; //is the method chosen for instrumentation - if not, then if indirect references
			//should be instrumented, do that, otherwise skip

			if (IsClassConstructor)
			{
				// Kept so that environment 2 can later put the index initialization in front of
				// this class initializer.
				ClassConstructorMethod = mi;
			}
			// System classes under technique 2 never get direct hooks. They are scanned for calls
			// and allocations only, and skipped entirely when neither is enabled.
			if (InstrumentationSelectionObject.getClassType() == 2 && InstrumentationSelectionObject.getSystemInstrumentationTechnique() == 2)
			{
				if (ClassIndirectInstrumentation == 2 && !HeapAnalysis)
				{
					if (isLoggingEnabled())
						writeToLog("Class " + ClassName + " and method " + mi.getName() + " not instrumented - indirect instrumentation of system classes only ");
					continue;
				}
				isChosen = 0;
				if (isLoggingEnabled())
					writeToLog("Class " + ClassName + " and method " + mi.getName() + " not instrumented - selected for indirect instrumentation");
				// The type 2 placeholder carries no hooks; it only gives the later code an
				// instrument type to read.
				instruParms = new InstrumentParms(2,0,null,null,null);
			}
			else
			{
				instruParms = determineMethodType(cf,ClassType,mi,InterfaceName.toString());
				if (instruParms == null)
				{
					if (isLoggingEnabled())
						writeToLog("Class " + ClassName + " and method " + mi.getName() + " not instrumented - unable to identify method");
					continue;
				}
				isChosen = 0;
				if (instruParms.getInstrumentType()==300 || instruParms.getInstrumentType()==301)
				{
					isChosen = 1;
				}
				else if ((ClassInstrumentType & 1) > 0)
				{
					// With bit 1 set, the chooser decides by method name whether to hook the
					// method; type 2 methods are not offered to it.
					if (instruParms.getInstrumentType() != 2)
					{
						isChosen = InstrumentationSelectionObject.instrumentMethod(mi.getName(), IsConstructor || IsClassConstructor);
					}
				}
				if (isChosen == 0)
				{
					// Otherwise, the instrument type's group bit decides, using the same bits as
					// getClassInstrumentationIndex. User types 300 and 301 and the types 320 and
					// 321 are taken whenever this switch is reached.
					switch (instruParms.getInstrumentType())
					{
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 30:
						case 31:
						case 32:
						case 40:
							if ((ClassInstrumentType & 4) > 0)
							{
								isChosen = 1;
							}
							break;
						case 50:
						case 51:
						case 210:
						case 220:
						case 221:
						case 222:
						case 223:
						case 224:
							if ((ClassInstrumentType & 2) > 0)
							{
								isChosen = 1;
							}
							break;
						case 60:
						case 61:
						case 70:
						case 71:
						case 75:
						case 76:
						case 77:
						case 78:
						case 79:
						case 80:
						case 81:
						case 82:
						case 83:
						case 84:
						case 90:
						case 100:
						case 110:
						case 111:
						case 120:
						case 121:
						case 122:
						case 123:
							if ((ClassInstrumentType & 8) > 0)
							{
								isChosen = 1;
							}
							break;
						case 130:
						case 131:
							if ((ClassInstrumentType & 0x200) > 0)
							{
								isChosen = 1;
							}
							break;
						case 140:
						case 150:
						case 151:
						case 160:
						case 161:
						case 162:
						case 163:
						case 170:
						case 171:
						case 180:
						case 181:
						case 190:
						case 191:
						case 200:
						case 201:
							if ((ClassInstrumentType & 0x10) > 0)
							{
								isChosen = 1;
							}
							break;
						case 240:
						case 241:
						case 242:
						case 243:
							if ((ClassInstrumentType & 0x40) > 0)
							{
								isChosen = 1;
							}
							break;
						case 250:
						case 251:
						case 252:
						case 260:
						case 261:
						case 263:
						case 264:
						case 270:
						case 271:
						case 272:
							if ((ClassInstrumentType & 0x20) > 0)
							{
								isChosen = 1;
							}
							break;
						case 280:
						case 290:
							if ((ClassInstrumentType & 0x400) > 0)
							{
								isChosen = 1;
							}
							break;
						case 300:
							isChosen = 1;
							break;
						case 301:
							isChosen = 1;
							break;
						case 320:
						case 321:
							isChosen = 1;
							break;
						case 330:
						case 331:
						case 332:
						case 333:
						case 334:
						case 335:
						case 336:
						case 340:
						case 341:
						case 342:
						case 343:
						case 344:
						case 345:
						case 346:
						case 347:
							if ((ClassInstrumentType & 0x100) > 0)
							{
								isChosen = 1;
							}
							break;
						default:
							break;
					}
					if (isChosen == 0 && ClassIndirectInstrumentation==2 && !HeapAnalysis) //none of these are being instrumented, so don't analyse method
					{
						if (isLoggingEnabled())
							writeToLog("Class " + ClassName + " and method " + mi.getName() + " not selected for direct or indirect instrumentation");
						continue;
					}
				}

			}
			if (isLoggingEnabled() && instruParms != null)
				writeToLog("Instrumenting class " + ClassName + " and method " + mi.getName() + "  Type = " + instruParms.getInstrumentType() + " isChosen = " + isChosen);
			if (mi.getCode() == null) //nothing to instrument
			{
				continue;
			}
			// The result is created with the first method that gets this far and collects every
			// method replaced later.
			if (Result == null)
				Result = new CodeInstrumenterResult(ClassName, ClassType,UseClassDefinedActivationVariable,InstrumentationSelectionObject.getClassType(),InstrumentationSelectionObject);
			// Builds the ClassGen, constant pool, TagList and factory once per class; later calls
			// reuse them.
			createBCELObjects();
			MethodGen MG = null;
			try
			{
				// A method that BCEL cannot turn into a MethodGen is left as it is and reported
				// with message 63.
				MG = new MethodGen(mi, ClassName, CPG);
			}
			catch (Exception _Ex)
			{
				LogMessageWriter.getLogMessageWriter().writeMessage(63, new String[]{ClassName, mi.getName(), _Ex.toString()});
				if (isLoggingEnabled())
				{
					writeToLog("Exception " + _Ex.toString() + " caught in MethodGen constructor for class " + ClassName + " and method " + mi.getName());
					_Ex.printStackTrace(logger.getPrintWriter());
				}
				continue;
			}
			TypeOfInstrumentationPerformed = 0;
			TagList.clear();

			// Three extra local slots, counted down from the new maxLocals: -1 is the activation
			// flag; -2 serves as the indirect-call flag, the heap enabled flag and the exit return
			// address; -3 holds the saved array length.
			MG.setMaxLocals(MG.getMaxLocals() + 3); //reserve extra local variable slots for the instrumentation
			InstructionList mc = MG.getInstructionList();
			// ClassIndirectInstrumentation 3 turns off direct hooks even for chosen methods, and 2
			// turns off call scanning.
			boolean DirectlyInstrument = isChosen != 0 && ClassIndirectInstrumentation!=3;
			boolean ScanForIndirectReferences = ClassIndirectInstrumentation!=2;
			if (ShouldInstrumentAllCalls && DirectlyInstrument)
			{
				//indirect calls are only protected when the method is instrumented directly
				ListOfIndirectCallsToProtect = new ArrayList();
			}
			// Scanning comes before the entry, exit and exception code is added, so only the
			// method's own instructions are rewritten. The JSR END targets are resolved later
			// against the subroutine added below.
			boolean MadeChanges = scanItAll(MG, mc, ScanForIndirectReferences, DirectlyInstrument, (ShouldInstrumentAllCalls && DirectlyInstrument),ListOfIndirectCallsToProtect);
			if (DirectlyInstrument)
			{
				ClassIndex = Result.getClassIndex();
				// In environment 1, the class index comes from the selection object the first time
				// and is stored in Result for the other methods of the class; doMethodEntry then
				// pushes it as a constant.
				if (Chooser.getInstrumentEnvironment() == 1 && ClassIndex == -1)
				{
					ClassIndex = InstrumentationSelectionObject.getInstrumentationIndex(ClassType);
					Result.setClassIndex(ClassIndex);
				}
				// Entry code goes in front of the first instruction, and the flag initialization
				// is then put in front of it, so at run time the order is: flag set to 0, entry
				// hook, method body. The exit subroutine and the exception handler are appended
				// after the last instruction. A method's code cannot fall off its end, so neither
				// is reached by falling through.
				InstructionList insert = doMethodEntry(MG, instruParms, IsConstructor);
				InstructionHandle StartPos = null;
				StartPos = mc.getStart();
				mc.insert(StartPos, insert);
				insert = getInitActiveVarInstructions(MG, Factory);
				mc.insert(insert);
				insert = doMethodExit(cf, MG, instruParms, Factory, TagList);
				mc.append(insert);
				insert = exceptionExit(cf, MG, instruParms, Factory, TagList);
				mc.append(insert);
				if (isLoggingEnabled())
				{
					writeToLog("Class  " + ClassName + " and method " + mi.getName() + " was directly instrumented");
				}
				TypeOfInstrumentationPerformed |= 1;

			}
			else
			{
				if (isLoggingEnabled())
					writeToLog("This method is not being directly instrumented");
			}
			if (!MadeChanges && !DirectlyInstrument)
			{
				if (isLoggingEnabled())
					writeToLog("Class  " + ClassName + " and method " + mi.getName() + " did not require any instrumentation");
			}
			else
			{
				if (isLoggingEnabled() && !DirectlyInstrument && MadeChanges)
				{
					writeToLog("Class  " + ClassName + " and method " + mi.getName() + " contains indirect references which were instrumented");
				}
				//assign returncodes to branch instructions and invoke instruction handles
				Factory.fixUnresolvedReferences(mc);
				// Positions must be set here, because the size check reads the byte code and
				// setupIndirectCallExceptionExits compares handle positions.
				mc.setPositions(true);
				// The JVM limits a method's code to 65535 bytes. A method that grows past that
				// stays in CG as it was and is reported with message 62.
				if (mc.getByteCode().length > 65535)
				{
					//method too large, drop it
					LogMessageWriter.getLogMessageWriter().writeMessage(62, new String[]{this.ClassName, mi.getName()});
					continue;
				}
				if (DirectlyInstrument)
				{
					// The hook handler catches Throwable from BEGIN to END and goes to STARTEX.
					// addExceptionHandler appends it after the method's existing entries, and the
					// JVM uses the first matching entry, so the method's own catch blocks still
					// run first.
					InstructionHandle start_pc = (InstructionHandle) TagList.get("BEGIN");
					InstructionHandle end_pc = (InstructionHandle) TagList.get("END");
					InstructionHandle handler_pc = (InstructionHandle) TagList.get("STARTEX");
					MG.addExceptionHandler(start_pc, end_pc, handler_pc, new ObjectType("java.lang.Throwable"));

				}
				// The per-call entries must come before the enclosing hook handler and other wider
				// ranges in the table, which is why the table is rebuilt rather than appended to.
				if (ShouldInstrumentAllCalls && DirectlyInstrument)
				{
					//if this flag is on and the method is instrumented directly, then will need to adjust the exception table to get around
					//instrumented indirect calls 
					setupIndirectCallExceptionExits(MG, ListOfIndirectCallsToProtect);
				}
				// The stack size is recomputed from the final code, since the inserted sequences
				// push several extra values.
				MG.setMaxStack();
				Method NewMethod = MG.getMethod();
				// CG now holds the new method, and Result records its name, descriptor,
				// instrumentation bits and instrument type.
				CG.replaceMethod(mi, NewMethod);
				Result.defineInstrumentedMethod(mi.getName(), mi.getSignature(), TypeOfInstrumentationPerformed, instruParms.getInstrumentType());
			}
		} //end for each (new) methodgen
	}



	//returns true if file is written, false if it is not
	private boolean writeClassToExternalFile(JavaClass _jc, String _DirectoryName)
	{
		// Writes the class under the given directory along its package path: directory out and
		// class p.q.C give out/p/q/C.class, using the platform separator. The caller passes only a
		// non-empty directory name, which the first charAt needs. Returns false after logging an
		// IO failure.
		StringBuffer FullPathName = new StringBuffer(_DirectoryName);
		if (FullPathName.charAt(FullPathName.length() - 1) != File.separatorChar)
			FullPathName.append(File.separator);
		StringBuffer ClassNameBuf = new StringBuffer(_jc.getClassName());
		for (int i = 0; i < ClassNameBuf.length(); i++)
		{
			if (ClassNameBuf.charAt(i) == '.')
			{
				ClassNameBuf.replace(i, i + 1, File.separator);
			}
		}
		FullPathName.append(ClassNameBuf.toString()); //package parts become subdirectories of the target directory
		FullPathName.append(".class");
		if (isLoggingEnabled())
			writeToLog("Class file " + FullPathName.toString() + " is being created");
		File ClassFile = new File(FullPathName.toString());
		try
		{
			_jc.dump(ClassFile);
			if (isLoggingEnabled())
				writeToLog("Class file " + FullPathName.toString() + " has been created");
			return true;
		}
		catch (IOException _Ex)
		{
			writeToLog("Unable to dump class to class file " + FullPathName.toString() + " because of IO Exception " + _Ex.toString());
		}
		return false;
	}
	
	//this method will go through and process the list and end points of all exceptions where indirect calls were instrumented.
	//Each instrumented indirect call gets its own Throwable handler, merged in order with the existing exception table entries
	private static void setupIndirectCallExceptionExits(MethodGen _MG, List _ListOfIndirectCallsToProtect)
	{
		// Rebuilds the exception table so that each wrapped call's entry, covering just that call
		// and leading to its handler, sits in order among the existing entries. The list is in
		// code order, because scanItAll adds records as it walks forward. Existing entries whose
		// end lies before the call are copied first, then the call's entry is added. A wider range
		// that ends after the call stays pending and is written later, so the call's handler takes
		// precedence.
		CodeExceptionGen[] CurrentExceptionHandlers = _MG.getExceptionHandlers(); //get the current exception handlers	
		int PositionOfOldEndPC=0;
		int PositionOfNewEndPC=0;
		_MG.removeExceptionHandlers();
		ObjectType ThrowableObjectType = new ObjectType("java.lang.Throwable");
		int CurrentExceptionIndex = 0;
		for (int iCallIndex=0;iCallIndex< _ListOfIndirectCallsToProtect.size();iCallIndex++)
		{
			InstructionHandle[] IndirectCallTryCatch = (InstructionHandle[]) _ListOfIndirectCallsToProtect.get(iCallIndex);

			// The positions compared here come from the setPositions call that instrumentMethods
			// makes before this method runs.
			if (CurrentExceptionIndex < CurrentExceptionHandlers.length) //have not yet processed all exception table entries 
			{
				PositionOfNewEndPC = IndirectCallTryCatch[0].getPosition(); //get position of beginning try to new order of handlers
				PositionOfOldEndPC = CurrentExceptionHandlers[CurrentExceptionIndex].getEndPC().getPosition(); //get position of end of previous exceptions
				while (PositionOfOldEndPC < PositionOfNewEndPC) //move exception handler to new method array - this will already contain things like synchronized handlers and user exception handlers
				{
					_MG.addExceptionHandler(CurrentExceptionHandlers[CurrentExceptionIndex].getStartPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getEndPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getHandlerPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getCatchType());
					CurrentExceptionIndex++;
					if (CurrentExceptionIndex >= CurrentExceptionHandlers.length)
						break;					
					PositionOfOldEndPC = CurrentExceptionHandlers[CurrentExceptionIndex].getEndPC().getPosition();
				}
				//add new handler for indirect call
				_MG.addExceptionHandler(IndirectCallTryCatch[0], IndirectCallTryCatch[0], IndirectCallTryCatch[1], ThrowableObjectType);
				if (CurrentExceptionIndex < CurrentExceptionHandlers.length )
				{
					// An existing entry that ends exactly at the call gets its end moved to the
					// last handle of the call's handler code, and stays pending to be copied
					// later.
					if (PositionOfOldEndPC == PositionOfNewEndPC) //adding exception ahead of current one
					{
						//adjust end of the current exception handler
						CurrentExceptionHandlers[CurrentExceptionIndex].setEndPC(IndirectCallTryCatch[2]);
						continue;
					}				
				}
			}
			else
			{
				//all existing entries already passed - only the new handler is added
				_MG.addExceptionHandler(IndirectCallTryCatch[0], IndirectCallTryCatch[0], IndirectCallTryCatch[1], ThrowableObjectType);
			}
			
		}
		while (CurrentExceptionIndex < CurrentExceptionHandlers.length)
		{
			_MG.addExceptionHandler(CurrentExceptionHandlers[CurrentExceptionIndex].getStartPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getEndPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getHandlerPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getCatchType());
			CurrentExceptionIndex++;			
		}
	}




    /*
    * buildInstructionsToCreateParmArray - creates a list of instructions that allocates a new Object array
    * and stores all parameters into that array.  Primitive types are boxed into appropriate object wrappers.
    * The new array is left on the stack.
    *
    */
    private final InstructionList buildInstructionsToCreateParmArray(
                                        MethodGen _MG,
                                        MyInstructionFactory _Factory,
                                        HashMap _TagList,
                                        ConstantPoolGen _CPG) {
        // Builds code that leaves a new Object[] on the stack holding the method's arguments, with
        // primitives boxed into their wrapper classes. For an instance method (int a, long b,
        // String c): a is loaded from slot 1 into a new Integer, b from slots 2 and 3 into a new
        // Long, and c from slot 4 directly, giving an array of length 3.
        InstructionList IL = new InstructionList();
        Type[] ArgTypes = _MG.getArgumentTypes();
        int iNumArgs = ArgTypes.length;

        // Keep the count within the range of a signed byte (BIPUSH).
        if( iNumArgs > 127 ) {
            // Counts above 127 are cut to 127 so that BIPUSH can hold them; later arguments are
            // left out of the array.
            iNumArgs = 127;
        } else if ( iNumArgs == 0 ) {
            // There is no point in building an object array that has no arguments, so
            // just return null.
            IL.append(new ACONST_NULL());
            return IL;
        }

        // JAVA specification says byte signed values can go from -128 to 127
        // so this short-circuits additional checks.  If larger values needed - see ICONST docs.
        if( iNumArgs <= 5 ) {
            // ICONST covers 0 to 5 with a single-byte instruction; larger counts use BIPUSH.
            IL.append(new ICONST(iNumArgs));
        } else {
            IL.append(new BIPUSH((byte)iNumArgs));
        }

        IL.append(new ANEWARRAY(_CPG.addClass("java.lang.Object")));
        int LocalVariableOffset = 1;
        // Non-static methods hold the this reference in local 0, so parameters start at 1.
        // There is no parameter '0' in a static method so we will use 0 as the un-shifted offset.
        if( _MG.isStatic() ) {
            LocalVariableOffset = 0;
        }
        for(int i = 0; i < iNumArgs; i++) {
            IL.append(new DUP());
            // Each element is stored by: DUP the array, push the index, push the value, then
            // AASTORE.
            if( i<= 5 ) {
                IL.append(new ICONST(i));
            } else {
                IL.append(new BIPUSH((byte)i));
            }

            if( isPrimitiveClass(ArgTypes[i]) ) {
                String WrapperClassName = null;
                Instruction LoadParmInstruction = null;
                switch(ArgTypes[i].getType()) {
                    case Constants.T_INT:
                    WrapperClassName = "java.lang.Integer";
                    LoadParmInstruction = new ILOAD(LocalVariableOffset);
                    break;
                    case Constants.T_BOOLEAN:
                    WrapperClassName = "java.lang.Boolean";
                    LoadParmInstruction = new ILOAD(LocalVariableOffset);
                    break;
                    case Constants.T_BYTE:
                    WrapperClassName = "java.lang.Byte";
                    LoadParmInstruction = new ILOAD(LocalVariableOffset);
                    break;
                    case Constants.T_CHAR:
                    WrapperClassName = "java.lang.Character";
                    LoadParmInstruction = new ILOAD(LocalVariableOffset);
                    break;
                    case Constants.T_DOUBLE:
                    WrapperClassName = "java.lang.Double";
                    // long and double take two slots, so the post-increment here together with the
                    // one after AASTORE advances the slot by two.
                    LoadParmInstruction = new DLOAD(LocalVariableOffset++);
                    break;
                    case Constants.T_FLOAT:
                    WrapperClassName = "java.lang.Float";
                    LoadParmInstruction = new FLOAD(LocalVariableOffset);
                    break;
                    case Constants.T_LONG:
                    WrapperClassName = "java.lang.Long";
                    LoadParmInstruction = new LLOAD(LocalVariableOffset++);
                    break;
                    case Constants.T_SHORT:
                    WrapperClassName = "java.lang.Short";
                    LoadParmInstruction = new ILOAD(LocalVariableOffset);
                    break;
                }

                // Box the primitive: new <Wrapper>, dup, load the parameter,
                // invokespecial <Wrapper>.<init>(primitive).
                IL.append(new NEW(_CPG.addClass(WrapperClassName)));
                // Boxing keeps two copies of the new wrapper on the stack: the constructor call
                // consumes one together with the loaded value, and the other is what AASTORE
                // stores.
                IL.append(new DUP());
                IL.append(LoadParmInstruction);
                IL.append(_Factory.createInvoke(WrapperClassName, "<init>", Type.VOID,
                                     new Type[] {ArgTypes[i]}, Constants.INVOKESPECIAL));
            } else {
                IL.append(new ALOAD(LocalVariableOffset));
            }
            IL.append(new AASTORE());
            LocalVariableOffset++;

        }
        return IL;
    }

    /*
    * findMethodEntryHookPointForConstructor - returns the instruction following the last INVOKESPECIAL
    * in the list, or the start of the list if there is none.
    */
    private static InstructionHandle findMethodEntryHookPointForConstructor(InstructionList _IL) {
        // Returns the instruction after the last INVOKESPECIAL in the list, or the first
        // instruction when there is none. If the last INVOKESPECIAL ends the list, the result is
        // null.
        InstructionHandle ReturnHandle = _IL.getStart();

        // Scan backwards for the last occurrence of INVOKESPECIAL.
        InstructionHandle CurrentInstructionHandle = _IL.getEnd();
        while(CurrentInstructionHandle != null) {
            Instruction NextInstruction = CurrentInstructionHandle.getInstruction();
            if( NextInstruction.getOpcode() == Constants.INVOKESPECIAL ) {
                ReturnHandle = CurrentInstructionHandle.getNext();
                break;
            }
            CurrentInstructionHandle = CurrentInstructionHandle.getPrev();
        }

        return ReturnHandle;
    }

    /**
     * Logging change notices need no action here, since each logging call reads the logger's
     * current state.
     */
    public void loggingHasChanged(Logger _theLogger, int _CurrentLogMask) {}

    /**
     * Creates the BCEL objects on the first call and reuses them afterwards, so all methods of a
     * class and the added fields share one constant pool and one TagList.
     */
    private void createBCELObjects() {
        if( CG == null ) {
            CG = new ClassGen(cf);
            CPG = CG.getConstantPool();
            TagList = new HashMap();
            Factory = new MyInstructionFactory(CPG, TagList);
        }
    }

    /*
    * redirectExceptionHandlers - for this method, find all the exception handlers, and if start/end/handler
    * equals _OldHandle, repoint to _NewHandle.
    */
    private static void redirectExceptionHandlers(
                                MethodGen _MG,
                                InstructionHandle _OldHandle,
                                InstructionHandle _NewHandle) {

        // BCEL exception ranges hold handles, so inserting code before an instruction leaves a
        // range that started or ended there, or a handler that began there, pointing at that
        // instruction. This moves such references to the first inserted instruction. The heap and
        // call-wrapping code uses it together with redirectBranches.
        CodeExceptionGen[] AllExceptions = _MG.getExceptionHandlers();
        if( AllExceptions != null ) {
            for( int i = 0; i < AllExceptions.length; i++ ) {
                if( AllExceptions[i].getStartPC() == _OldHandle ) {
                    AllExceptions[i].setStartPC(_NewHandle);
                }
                if( AllExceptions[i].getEndPC() == _OldHandle ) {
                    AllExceptions[i].setEndPC(_NewHandle);
                }
                if( AllExceptions[i].getHandlerPC() == _OldHandle ) {
                    AllExceptions[i].setHandlerPC(_NewHandle);
                }
            }
        }
    }


    private static int getLineNumber(InstructionHandle _InstrHandle, MethodGen _MG) {
        int iReturnLineNumber = 0;
        LineNumberGen[] ArrayOfLineNumbers = _MG.getLineNumbers();
        if( ArrayOfLineNumbers != null ) {
            for( int i=0; i < ArrayOfLineNumbers.length; i++) {
                InstructionHandle NextInstructionWithinLineNumber = ArrayOfLineNumbers[i].getInstruction();
                InstructionHandle NextInstructionWithinNextLineNumber = null;
                if( i < ArrayOfLineNumbers.length - 1) {
                    NextInstructionWithinNextLineNumber = ArrayOfLineNumbers[i + 1].getInstruction();
                }
                // The last entry has no successor, so its walk runs to the end of the code, where
                // getNext returns null.
                while(NextInstructionWithinLineNumber != NextInstructionWithinNextLineNumber) {
                    if( NextInstructionWithinLineNumber == _InstrHandle ) {
                        iReturnLineNumber = ArrayOfLineNumbers[i].getSourceLine();
                        break;
                    }
                    NextInstructionWithinLineNumber = NextInstructionWithinLineNumber.getNext();
                }
                if( iReturnLineNumber > 0 )
                    break;
            }
        }
        return iReturnLineNumber;
    }




    /**
     * Puts a class the caller needs into the shared class table. It first asks each loader up the
     * chain, through findLoadedClass, whether the class is already defined, and if so records the
     * Class object. Otherwise, for names outside java., it asks a per-loader ClassFileImageLoader
     * for the class file bytes, walking up the same chain, and parses them. Returns true when the
     * table got an entry; a reflection failure returns false so class loading continues.
     */
    private static synchronized boolean forceLoadClassFile(String _ClassName, ClassLoader _ClassLoader) {

        ClassLoader CurrentClassLoader = _ClassLoader;


        Class LoadedClass = null;
        // The Method object is cached in a static field, and this synchronized method is the only
        // code that assigns it.
        if( FindLoadedClassMethod == null ) {
            try {
                FindLoadedClassMethod = ClassLoader.class.getDeclaredMethod("findLoadedClass", new Class[]{String.class});
                FindLoadedClassMethod.setAccessible(true);
            } catch(NoSuchMethodException _Ex) {
                if( JavaLogger.getLogger(true).enabled(16) ) {
                    JavaLogger.getLogger(true).writeToLog("Exception " + _Ex.toString() +
                                " caught in Instrumenter.determineClassTypeByClassName");
                }
                return false;
            }
        }


        try {
            while( LoadedClass == null && CurrentClassLoader != null ) {
                LoadedClass = (Class)FindLoadedClassMethod.invoke(CurrentClassLoader, new Object[]{_ClassName});
                if( LoadedClass == null ) {
                    CurrentClassLoader = CurrentClassLoader.getParent();
                }
            }
        }catch(Exception _Ex) {
            if( JavaLogger.getLogger(true).enabled(16) ) {
                JavaLogger.getLogger(true).writeToLog("Exception " + _Ex.toString() +
                            " caught in Instrumenter.determineClassTypeByClassName");
                _Ex.printStackTrace(JavaLogger.getLogger(true).getPrintWriter());
            }
            // Don't bring the class loading to a halt, just bail on this one.
            return false;
        }


        if( LoadedClass == null ) {
            // java. classes that no loader has defined yet are not looked up as class files here.
            if( _ClassName.startsWith("java.") ) {
                if( JavaLogger.getLogger(true).enabled(2) ) {
                    JavaLogger.getLogger(true).writeToLog("Instrumenter.determineClassTypeByClassName was unable to load class " +
                                            _ClassName );
                }
                return false;
            }
            else {
                // Walk the class loader chain and see if one of the loaders can supply the class file's input stream.
                CurrentClassLoader = _ClassLoader;
                InputStream ClassFileInputStream = null;
                while( ClassFileInputStream == null && CurrentClassLoader != null ) {
                    // Image loaders are cached per class loader and created on first use.
                    ClassFileImageLoader ImageLoader = (ClassFileImageLoader)ClassImageLoaders.get(CurrentClassLoader);
                    if( ImageLoader == null ) {
                        ImageLoader = new ClassFileImageLoader(CurrentClassLoader);
                        ClassImageLoaders.put(CurrentClassLoader, ImageLoader);
                    }
                    ClassFileInputStream = ImageLoader.getInputStreamForClass(_ClassName);
                    if( ClassFileInputStream == null ) {
                        CurrentClassLoader = CurrentClassLoader.getParent();
                    }
                }
                if( ClassFileInputStream != null ) {
                    if( JavaLogger.getLogger(true).enabled(2) ) {
                        JavaLogger.getLogger(true).writeToLog("Instrumenter.determineClassTypeByClassName has found InputStream for class " + _ClassName);
                    }
                    return defineClassFileFromInputStream(_ClassName, ClassFileInputStream);
                } else {
                    if( JavaLogger.getLogger(true).enabled(2) ) {
                        JavaLogger.getLogger(true).writeToLog("Instrumenter.determineClassTypeByClassName was unable to load class " + _ClassName );
                    }
                    return false;
                }
            }
        } else {
            //it's already loaded...
            if( JavaLogger.getLogger(true).enabled(2) ) {
                JavaLogger.getLogger(true).writeToLog("Instrumenter.determineClassTypeByClassName has determined that class " + _ClassName + " was already loaded");
            }
            allClasses.defineNewClass(LoadedClass);
            return true;
        }
    }

    /**
     * Parses the class file bytes from the stream and records the result in the shared table; a
     * parse failure returns false. The stream is closed in every case, and errors from closing it
     * are ignored.
     */
    private static synchronized boolean defineClassFileFromInputStream(String _ClassName, InputStream _ClassFileInputStream) {
        ClassParser Parser = new ClassParser(_ClassFileInputStream, _ClassName);
        Logger theLogger = JavaLogger.getLogger(true);
        try {
            JavaClass cf = Parser.parse();
            allClasses.defineNewClass(cf);
        }catch(Exception _Ex) {
            if( theLogger.enabled(16) ) {
                theLogger.writeToLog("Exception " + _Ex.toString() + " caught in Instrumenter.determineClassType");
                _Ex.printStackTrace(theLogger.getPrintWriter());
            }
            // Don't bring the class loading to a halt, just bail on this one.
            return false;
        } finally {
            try {
                _ClassFileInputStream.close();
            } catch(IOException _CloseEx) {
            }
        }

        return true;
    }
}
