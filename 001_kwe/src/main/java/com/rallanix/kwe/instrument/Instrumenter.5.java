package com.rallanix.kwe.instrument;
import com.rallanix.kwe.controlfileparser.ParseException;
import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import com.rallanix.kwe.workanalysis.Collector;
import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.Type;

/**
 * Maps a class type code and a method to the hooks spliced into that method, as an
 * InstrumentParms, using the hook instruction constants below.
 */
public class Instrumenter implements LogChangeInterestedParty {

    /**
     * Every hook constant is four strings: the invoke opcode, the owning class, the method name
     * and the JVM method descriptor. The descriptor must match the HookMethods method exactly.
     * Otherwise the instrumented code fails to link when it runs, with a NoSuchMethodError.
     */
    private static final String [] EXCEPTIONTHROWNINSTRUCTION = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "exceptionThrown",
            "(Ljava/lang/Throwable;ILjava/lang/String;)V"};

    //Instrumentation for WebSphere stuff
    private static final String [] STARTWASENTRY = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z"};

    private static final String [] STARTWASEXIT = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "wasStartCompleteExit",
            "(Ljava/lang/Object;)V"};

    /**
     * Shutdown has a dedicated entry hook but keeps the same descriptor as methodEntry, so both
     * can sit in the entry slot of InstrumentParms.
     */
    private static final String [] STOPWASENTRY = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "wasStoppingEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z"};

    private static final String [] STOPWASEXIT = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "wasStoppingExit",
            "(Ljava/lang/Object;)V"};

    //Instrumentation for Entity EJB code
    private static final String [] ENTITYEJBCREATEENTRY = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z"};

    private static final String [] ENTITYEJBCREATEEXIT = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "entityEJBCreateExit",
        "(Ljava/lang/Object;)V"};

    private static final String [] ENTITYEJBACTIVATENTRY = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z"};

    private static final String [] ENTITYEJBACTIVATEXIT = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "entityEJBActivateExit",
        "(Ljava/lang/Object;)V"};

    private static final String [] ENTITYEJBPASSIVATEENTRY = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z"};

    private static final String [] ENTITYEJBPASSIVATEEXIT = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "entityEJBPassivateExit",
        "(Ljava/lang/Object;)V"};

    private static final String [] ENTITYEJBLOADENTRY = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z"};

    private static final String [] ENTITYEJBLOADEXIT = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "entityEJBLoadExit",
        "(Ljava/lang/Object;)V"};

    private static final String [] ENTITYEJBSTOREENTRY = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z"};

    private static final String [] ENTITYEJBSTOREEXIT = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "entityEJBStoreExit",
        "(Ljava/lang/Object;)V"};

    private static final String [] ENTITYEJBREMOVEENTRY = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z"};

    private static final String [] ENTITYEJBREMOVEEXIT = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "entityEJBRemoveExit",
        "(Ljava/lang/Object;)V"};

    /**
     * Unlike the lifecycle entries, ordinary entity bean methods enter through a hook of their
     * own. The descriptor is still the shared boolean-returning one.
     */
    private static final String [] ENTITYEJBMETHODENTRY = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "entityEJBMethodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z"};

    private static final String [] USERMETHODEXIT = new String [] {"invokestatic",
        "com.rallanix.kwe.workanalysis.HookMethods", "userMethodExit",
        "(Ljava/lang/Object;)V"};

    /**
     * Chooses the instrumentation for one method of a class whose kind is given by _ClassType. The
     * order is: the three Object methods are excluded; then control-file user overrides; then the
     * per-type switch; then JDBC Statement methods for types 7, 8 and 15; finally the generic
     * user-method hooks. _InterfaceImplemented is recorded only for types 4 and 5.
     */
    private static InstrumentParms determineMethodType(JavaClass _cf, int _ClassType,
                                                       Method _mi, String _InterfaceImplemented) {

        // Null until a rule matches, which lets later stages tell whether anything was chosen.
        InstrumentParms returnParms = null;
        // Stays -1 unless the control file names this class and method. It is only passed on to
        // InstrumentParms in cases 36 and 37.
        int _UserIndex = -1;

        String MethodName = _mi.getName();

        // This test runs before the control file is consulted, so a control-file entry for
        // toString, hashCode or equals is never honoured. It matches on name only, so every
        // overload of these three is excluded. Type 2 is returned with no entry, exit or exception
        // hooks.
        if (MethodName.equals("toString") ||
            MethodName.equals("hashCode") ||
            MethodName.equals("equals")) {
            //Don't really want to try to instrument this
            return new InstrumentParms(2, 0, null, null, null);
        }

        String Signature      = _mi.getSignature();
        // Parses the JVM descriptor into its parameter types. For example,
        // "(Ljava/lang/String;I)V" gives two entries. Many rules use this count to pick one
        // overload.
        Type [] MethodParamTypes = Type.getArgumentTypes(Signature);

        // The guard avoids building the log string when logging is off.
        if (com.rallanix.kwe.workanalysis.Collector.LoggingEnabled) {
            Collector.writeToLog("Instrumentor.determineMethodType: ClassName=" + _cf.getClassName() +
                                 ", MethodName=" + MethodName + ", ClassType="  + _ClassType);
        }

        // A ParseException is swallowed. The method then keeps the class type passed in, and
        // _UserIndex stays at -1, so a broken control file disables user overrides without
        // stopping instrumentation.
        try {
            ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
            // Workload is tested before delay, so a class and method listed as both is treated
            // only as a user workload.
            if (ControlFile.isUserWorkload(_cf.getClassName(), MethodName)) {
                // Replacing the class type sends the switch to case 36 or 37 and skips the class's
                // own case. It also skips the Statement check after the switch. A method named in
                // the control file therefore loses any framework-specific hooks it would otherwise
                // get.
                _ClassType = 36;
                _UserIndex = ControlFile.getUserWorkloadIndex(_cf.getClassName(), MethodName);
            } else if (ControlFile.isUserDelay(_cf.getClassName(), MethodName)) {
                int iOldClassType = _ClassType;
                _ClassType  = 37;
                _UserIndex = ControlFile.getUserDelayIndex(_cf.getClassName(), MethodName);
            }
        } catch (ParseException _Ex) {
        }

        // A case that matches nothing leaves returnParms null, which later selects the generic
        // user-method hooks. Unknown class types take the same path through default.
        switch (_ClassType) {
        case 2:
            // ejbCreate is matched by name alone because create methods may take any parameters.
            // The other lifecycle callbacks require zero parameters. An overload with arguments,
            // such as ejbLoad(int), drops to the last branch and is instrumented as an ordinary
            // bean method (16).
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
                // Only the exact EntityContext signature gets the context hooks. Other
                // setEntityContext overloads become type 16.
                returnParms = new InstrumentParms(19, 2,
                                                  EJBSETCONTEXTENTRY, EJBSETCONTEXTEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION);
            } else if (!MethodName.equals("<init>") && !MethodName.equals("<clinit>")) {
                // Any other method, except constructors and the class initializer, counts as an
                // entity bean business method.
                returnParms = new InstrumentParms(16, 1,
                                                  ENTITYEJBMETHODENTRY, ENTITYEJBMETHODEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        case 5:
            // Every non-constructor method of type 5 gets the remote hooks, with no name or
            // signature test. Unlike most cases, the implemented interface is recorded.
            if (!MethodName.equals("<init>") && !MethodName.equals("<clinit>")) {
                returnParms = new InstrumentParms(40, 1, REMOTEEJBMETHODENTRY,
                                                  REMOTEEJBMETHODEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
                returnParms.setImplementedInterface(_InterfaceImplemented);
            }
            break;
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
                // Same rule as for entity beans: only the exact SessionContext signature, and
                // other overloads take the business-method branch below.
                returnParms = new InstrumentParms(19, 2,
                                                  EJBSETCONTEXTENTRY, EJBSETCONTEXTEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION);
            } else if (!MethodName.equals("<init>") && !MethodName.equals("<clinit>")) {
                // Session bean counterpart of the entity catch-all, with type 24.
                returnParms = new InstrumentParms(24, 1,
                                                  SESSIONEJBMETHODENTRY, SESSIONEJBMETHODEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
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
            // The interface is attached only when a rule matched. Constructors of type 4 fall
            // through to the fallback, which creates a fresh InstrumentParms without it.
            if (returnParms != null) {
                returnParms.setImplementedInterface(_InterfaceImplemented);
            }
            break;
        case 6:
            // All four entry points use the doGet hooks. doPost is told apart only by type 51,
            // while doGet, _jspService and service all share 50. Only the (HttpServletRequest,
            // HttpServletResponse) void signature qualifies.
            if (MethodName.equals("doGet") && Signature.equals("(Ljavax/servlet/http/HttpServletRequest;" +
                                                               "Ljavax/servlet/http/HttpServletResponse;)V")) {
                returnParms = new InstrumentParms(50, 3, SERVLETDOGETENTRY,
                                                  SERVLETDOGETEXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("doPost") && Signature.equals("(Ljavax/servlet/http/HttpServletRequest;" +
                                                                       "Ljavax/servlet/http/HttpServletResponse;)V")) {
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
        case 7:
        case 8:
            // Zero-argument forms only, which are the PreparedStatement calls. The String-taking
            // Statement forms are matched after the switch.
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
            // A prefix match, so every overload whose first parameter is the SQL String is
            // covered, for example (String, int, int).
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
                // Only the no-argument and (int, int) overloads are accepted. Other
                // createStatement forms fall through to the generic hooks.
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
            if (MethodName.equals("getConnection") && (Signature.equals("()Ljava/sql/Connection;") ||
                                                       Signature.equals("(Ljava/lang/String;Ljava/lang/String;)" +
                                                                        "Ljava/sql/Connection;"))) {
                returnParms = new InstrumentParms(90, 1, SQLDATASOURCEGETCONNECTIONENTRY,
                                                  SQLDATASOURCEGETCONNECTIONEXIT, EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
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
            // This is the only type-specific rule that instruments a constructor. Every
            // InitialContext constructor matches, whatever its signature.
            if (MethodName.equals("<init>")) {
                returnParms = new InstrumentParms(131, 1,
                                                  JNDIINITIALCONTEXTCONSTRUCTORENTRY,
                                                  JNDIINITIALCONTEXTCONSTRUCTOREXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            } else if (MethodName.equals("lookup") && (Signature.equals("(Ljavax/naming/Name;)Ljava/lang/Object;") ||
                                                       Signature.equals("(Ljava/lang/String;)Ljava/lang/Object;"))) {
                // Both lookup overloads, taking a Name or a String, map to type 130. Other lookup
                // overloads fall to the fallback.
                returnParms = new InstrumentParms(130, 2, JNDIINITIALCONTEXTLOOKUPENTRY,
                                                  JNDIINITIALCONTEXTLOOKUPEXIT, EXCEPTIONTHROWNINSTRUCTION);
            }
            break;
        case 16:
            // Name match only; every overload of either factory method is covered.
            if (MethodName.equals("createQueueConnection") || MethodName.equals("createXAQueueConnection")) {
                returnParms = new InstrumentParms(140, 1,
                                                  JMSCONNECTIONFACTORYCREATEENTRY, JMSCONNECTIONFACTORYCREATEEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION,
                                                  false, false, true);
            }
            break;
        case 17:
            // start is matched by name alone. createQueueSession and createXAQueueSession below
            // are matched by name alone too.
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
        case 18:
            // createQueue takes any signature. The browser, receiver and sender rules below
            // require a Queue as the first parameter.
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
            // Zero or one parameter covers receive(), receive(long) and receiveNoWait(); wider
            // overloads are left to the fallback.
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
            // Matched by name alone, so every send overload is instrumented.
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
            // The four attribute mutators share the SESSIONSETATTRIBUTE hooks and differ only by
            // types 220 to 223. Each must match its exact signature.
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
            // Any read overload matches, whatever its parameters.
            if (MethodName.equals("read")) {
                returnParms = new InstrumentParms(242, 1, SOCKETREADENTRY, SOCKETREADEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION, false, false, true);
            }
            break;
        case 28:
            // Any write overload matches, whatever its parameters.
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
                // Only resume(Transaction) qualifies. Other overloads take the fallback.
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
        case 32:
            if (MethodName.equals("loadClass") && Signature.equals("(Ljava/lang/String;)Ljava/lang/Class;")) {
                returnParms = new InstrumentParms(280, 2,
                                                  CLASSLOADERLOADCLASSENTRY, CLASSLOADERLOADCLASSEXIT,
                                                  EXCEPTIONTHROWNINSTRUCTION );
            } else if (MethodName.equals("defineClass")) {
                // At least two parameters selects the three-slot entry hook, and exactly one
                // selects the two-slot variant. A zero-parameter defineClass leaves returnParms
                // null and gets the generic user-method hooks.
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
        case 46:
            // serverStarted and initializeRuntime both map to 360. stop here uses 362, which case
            // 48 also uses for shutdownCustomServices, while stop in case 50 uses 364.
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
        case 38:
            if (MethodName.equals("open")) {
                returnParms = new InstrumentParms(320, 1, CTGOPENCALLENTRY,
                                                  CTGOPENCALLEXIT, EXCEPTIONTHROWNINSTRUCTION);
            } else if (MethodName.equals("flow")) {
                returnParms = new InstrumentParms(321, 2, CTGFLOWCALLENTRY,
                                                  CTGFLOWCALLEXIT, EXCEPTIONTHROWNINSTRUCTION);
            }
            break;
        case 39:
            if (MethodName.equals("getConnection")) {
                // Only the no-argument and ConnectionSpec overloads are instrumented. Any other
                // getConnection signature leaves returnParms null.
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
            // Two or three parameters with an InteractionSpec first. Both arities get the same
            // second argument, 2.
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
            // Exactly two parameters with a Subject first. Other arities are ignored.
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
        case 36:
            // There is no method-name filter here, so constructors and static initializers named
            // in the control file are instrumented too. If a caller passes 36 or 37 directly and
            // the control file has no entry, _UserIndex is still -1.
            returnParms = new InstrumentParms(300, 1, USERWORKLOADENTRY, USERWORKLOADEXIT,
                                              EXCEPTIONTHROWNINSTRUCTION, false, false, true, _UserIndex);
            break;
        case 37:
            // Same as case 36, with the delay hooks and the delay index.
            returnParms = new InstrumentParms(301, 1, USERDELAYENTRY,
                                              USERDELAYEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true, _UserIndex);
            break;
        case 35:
            // If neither accepted signature matches, returnParms stays null and the generic hooks
            // apply.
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
                    returnParms.setMethodEntryReturnObjectInLocalVariable(2);
                }
            }
            break;
        // No rules in the switch. The Statement methods for this type are handled after it.
        case 15:
            break;
        default:
            break;
        }

        //Statement methods, checked for prepared statements as well
        if (_ClassType == 7 || _ClassType == 8 || _ClassType == 15) {
            // Runs after the switch, and any match here replaces what the switch chose. For types
            // 7 and 8 the switch only accepts zero-argument executeQuery and executeUpdate, and
            // these exact String signatures never match those. For type 15 this block is the only
            // source of rules.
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

        // Fallback for every method that no rule above matched, so this method never returns null.
        // Constructors and class initializers that the EJB cases skip on purpose still end up here
        // with the generic type 1 hooks. So do overloads rejected by a signature or
        // parameter-count test, such as a zero-argument defineClass or a createStatement with
        // three int parameters.
        if (returnParms == null) {
            //Just a user method
            returnParms = new InstrumentParms(1, 1, USERMETHODENTRY,
                                              USERMETHODEXIT, EXCEPTIONTHROWNINSTRUCTION, false, false, true);
        }

        return returnParms;
    }

}
