package com.rallanix.kwe.instrument;
import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;
import com.rallanix.kwe.workanalysis.Logger;

/*
 * Instruments application classes with calls to the hook methods. The constants below
 * describe the instrumentation class types and the hook method signatures and
 * instructions used when instrumenting application classes.
 */
public class Instrumenter implements LogChangeInterestedParty {

    /**
     * Defaults to false.
     */
    private boolean initializedByProfiler = false;
    private Logger logger;

    /**
     * All hooks are invoked as static methods, so no receiver is pushed before the arguments.
     */
    private static final String INVOKESTATIC = "invokestatic";
    /**
     * Written in dotted form, not the slash-separated internal form used inside the descriptors.
     */
    private static final String HOOKMETHODSCLASS = "com.rallanix.kwe.workanalysis.HookMethods";
    /**
     * The exception descriptor takes the Throwable as its first parameter, so it must be on the
     * operand stack below the int and the String when the call executes.
     */
    private static final String EXCEPTIONTHROWN = "exceptionThrown";

    /**
     * Class type codes run from 1 to 50 with no gaps, and none is 0. They are compile-time
     * constants, so any class that reads them compiles the numbers in and must be recompiled if a
     * value changes.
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
     * Each instruction is a four-element array: the opcode mnemonic, the owner class, the method
     * name and the descriptor, always in that order. Every entry pairs with an exit of the same
     * prefix. Many entries call the same methodEntry with the same descriptor, so the array alone
     * does not tell those call sites apart.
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

}
