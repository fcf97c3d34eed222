/*
 * Collects the fixed values used for PMI monitoring. These are numeric codes for sample tables,
 * trace flags and message ids; attribute and key-field names; message texts; and fragments of JVM
 * options and paths. As interface fields they are all implicitly public static final, so classes
 * in this package read them as compile-time constants.
 */
package com.rallanix.kwe.was5;

interface KWEPMIConstants {

    /**
     * These request codes stay clear of the sample table types. However, 100 and 101 are also the
     * message ids KWE_ERRMSG_ID_F_CANT_INIT and KWE_ERRMSG_ID_F_ADMIN_STATUS, so a bare number
     * does not show which group it belongs to.
     */
    int ADMIN_SERVER_INFO = 100;
    int WAS_INSTANCES_INFO = 101;

    /* BEGIN: sample table types */
    int SAMPLE_APP_SERVER = 1;
    int SAMPLE_CONTAINER = 2;
    int SAMPLE_TRANSACTION = 3;
    int SAMPLE_OBJECTPOOL = 4;
    int SAMPLE_EJB = 5;
    int SAMPLE_EJBMETHOD = 6;
    int SAMPLE_DBCONNECTION = 7;
    int SAMPLE_APPLICATION = 8;
    int SAMPLE_SERVLET = 9;

    /**
     * With SAMPLE_JVMPI, the numbered table types run from 1 to 10 with no gaps, while 0 marks an
     * unknown table.
     */
    int SAMPLE_JVMPI = 10;
    int SAMPLE_UNKNOWN = 0;
    /**
     * Equals the highest table type, SAMPLE_JVMPI, so it also counts the types 1 through 10.
     */
    int CT_TABLE_NUMBER = 10;

    /* sample types for enterprise applications and J2EE modules */
    int SAMPLE_ENTERPRISE_APP = 1000;
    /**
     * Starting at 1000 keeps these two types out of the 0 to 10 table range.
     */
    int SAMPLE_J2EE_MODULE = 1001;
    
    /* END: sample table types */
    
    /* buffer length */
    int LEN_STRING_BUFFER = 1000;
    
    int RESOURCE_NOT_FOUND_FROM_CACHE = -1;
    /**
     * Both sentinels are -1, so a test against either one also matches the other.
     */
    int UNDEFINED = -1;
    
    char EQUALS = '=';
    
    int KWE_DOUBLE_FRACTION_PORTION = 3;
    
    /* RAS */
    
    int RAS1_NONE = 0;
    /**
     * Each flag is a distinct power of two, so flags combine with bitwise OR and are tested with
     * AND. For example, ERROR with STATE gives 1 | 8 = 9, while RAS1_NONE sets no bit.
     */
    int RAS1_ERROR_FLAG = 1;
    int RAS1_PUBLIC_FLAG = 2;
    int RAS1_PRIVATE_FLAG = 4;
    int RAS1_STATE_FLAG = 8;

    /**
     * Severity grows as the number falls: 0 is fatal and 2 is informational.
     */
    int ERROR_FATAL = 0;
    int ERROR_WARNING = 1;
    int ERROR_INFO = 2;
    
    /**
     * Each prefix ends in a space so that text appended to it stays separated.
     */
    String KWE_STR_ENTRY = "Entry: ";
    String KWE_STR_EXIT = "Exit: ";
    String KWE_STR_EXCEPTION = "Exception: ";
    String KWE_STR_STATE = "STATE: ";

    // KWE ADMIN ATTRIBUTE NAMES

    /* key field of admin attributes */
    String KWE_ADMIN_NAME = "instanceName";
    /**
     * These name and status strings equal KWE_WAS_NAME and KWE_WAS_STATUS, so admin and server
     * attributes share those two keys.
     */
    String KWE_ADMIN_STATUS = "currentStatus";
    /* admin attributes to collect */
    String KWE_ADMIN_PID = "processId";
    String KWE_ADMIN_START = "startTime";

    //KWE WAS ATTRIBUTE NAMES

    /* key fields of WAS attributes */
    String KWE_WAS_NAME = "instanceName"; /*instanceName is the key field */
    String KWE_WAS_STATUS = "currentStatus"; /* status is the key field */
    String KWE_WAS_TYPE = "type";
    /* WAS attributes to collect */
    String KWE_WAS_PID = "processId";
    /**
     * Process id and start time reuse the admin attribute strings as well.
     */
    String KWE_WAS_START = "startTime";
    String KWE_WAS_STDOUT = "stdoutFileName"; /* stdoutFileName */
    String KWE_WAS_STDERR = "stderrFileName"; /* stderrFileName */
    String KWE_WAS_PROCDEF_OUT = "procDefOutFileName"; /* procdefout */
    String KWE_WAS_PROCDEF_ERR = "procDefErrFileName"; /* procdeferr */
    String KWE_VERBOSEGC_LOG= "verboseGCFileName"; /* verbosegclog */
    String KWE_WAS_CLUSTER_NAME = "clusterName"; /* cluster name */


    //KWE EAR ATTRIBUTE NAMES

    String KWE_EAR_APP_NAME ="earName"; /* Key Name in ear attributes*/
    String KWE_EAR_JAR ="jarName"; /* another key field in the ear attributes*/

    /* Instance key fields names */
    String KWE_JVM_IL = "jvm_il";
    /**
     * Every instrumentation-level key name ends in _il, which sets it apart from the instance name
     * keys below.
     */
    String KWE_SESSION_IL = "session_il";
    String KWE_THREADPOOL_IL = "thread_il";
    String KWE_ORBPOOL_IL = "otp_il";
    String KWE_WEBCONTAINERPOOL_IL = "wc_il";
    String KWE_CONTAINER_IL = "cont_il";
    String KWE_OBJECTPOOL_IL = "bop_il";
    String KWE_TRANSACTION_IL = "trans_il";
    String KWE_DBPOOL_IL = "dcp_il";
    String KWE_EJB_IL = "bean_il";
    String KWE_EJBMETHOD_IL = "beanm_il";
    String KWE_APPLICATION_IL = "serv_il";
    String KWE_SERVLET_IL = "serve_il";
    String KWE_EJB_TYPE = "bean_type";
    String KWE_WEBAPP_IL = "web_il";
    /* web application module level il */
    String KWE_WEBAPP_SUBMODULE_IL = "websub_il";
    
    /* instance names for different instance attributes */
    String KWE_CONTAINER_NAME = "cont_name";
    String KWE_EJB_NAME = "bean_name";
    String KWE_EJBMETHOD_NAME = "mthd_name";
    String KWE_EJBMETHOD_CALLS = "num_calls";
    String KWE_EJBMETHOD_RT = "rt";
    String KWE_APP_NAME = "appl_name";
    String KWE_DBPOOL_NAME = "dbname";
    String KWE_VHOST_NAME = "vhost_name";
    String KWE_SERVLET_NAME = "svlt_name";
    String KWE_JSP_PATH_NAME = "jsppath";

/*
    fake key fields names which are not assigned instrumentation levels
    but used to pass control parameters
*/
    String KWE_WAS_LEVEL = "Server_Level_Summary";
    /**
     * Like KWE_WAS_LEVEL, these names carry control parameters rather than instrumentation levels.
     */
    String KWE_SUMMARY = "summary";
    String KWE_ALL_REMOTE_METHOD_SUMMARY = "ALL_Methods_Summary";

/* values for summary:        */
    int KWE_SUMMARY_YES = 1;
    int KWE_SUMMARY_NO = 0;

/* Key field names for servlet and jsp an servlet instances */
    String KWE_IS_JSP = "is_jsp";
    /**
     * Values for the KWE_IS_JSP key: 1 marks a servlet and 2 a JSP.
     */
    int KWE_A_SERVLET = 1;
    int KWE_A_JSP = 2;

    /* error msg id */
    int KWE_ERRMSG_ID_F_CANT_INIT = 100;
    /**
     * Message ids run consecutively from 100 to 118 here and continue with 119 and 120 further
     * down, so the next free id is 121.
     */
    int KWE_ERRMSG_ID_F_ADMIN_STATUS = 101;
    int KWE_ERRMSG_ID_I_CANT_CLEANUP = 102;
    int KWE_ERRMSG_ID_W = 103;
    int KWE_ERRMSG_ID_I_WAS_STATUS = 104;
    int KWE_ERRMSG_ID_I_WRONG_WAS_NAME = 105;
    int KWE_ERRMSG_ID_F_NO_EPMSERVICE = 106;
    int KWE_ERRMSG_ID_I_WAS_STOP = 107;
    int KWE_ERRMSG_ID_I_WRONG_IL_LEVEL = 108;
    int KWE_ERRMSG_ID_I_IL_INVALID_WAS_RSC = 109;
    int KWE_ERRMSG_ID_I_IL_WRONG_WAS_RSC = 110;
    int KWE_ERRMSG_ID_W_CANT_GET_EPMDATA_1 = 111;
    int KWE_ERRMSG_ID_W_CANT_GET_EPMDATA_2 = 112;
    int KWE_ERRMSG_ID_I_CANT_GET_EPM_NAMESPACE = 113;
    int KWE_ERRMSG_ID_I_NO_RESOURCE = 114;
    int KWE_ERRMSG_ID_W_CANT_GET_PMI_NAMESPACE = 115;
    int KWE_ERRMSG_ID_W_CANT_GET_PMIDATA = 116;
    int KWE_ERRMSG_ID_W_NULL_PMIDATA = 117;
    int KWE_ERRMSG_ID_W_CANT_SETIL = 118;

    String KWE_ERRMSG_F_ADMIN_DOWN = "The administration server is down";
    String KWE_ERRMSG_F_NO_EPMSERVICE =
        "Can not get valid remote reference for EpmService bean";
    String KWE_ERRMSG_W =
        "Can not perform the requested task. The WAS server instance may stop or required resources do not exist";
    String KWE_ERRMSG_I_WRONG_WAS_NAME = "Wrong WAS server name";
    String KWE_ERRMSG_I_WRONG_PARAS =
        "Wrong resource names passed when setting up instrumentation level";
    String KWE_ERRMSG_I_WRONG_RESOURCE_NAME = "Wrong resource names";
    String KWE_ERRMSG_I_WRONG_IL = "Incorrect instrumentation level for resources";
    String KWE_ERRMSG_I_WAS_STOP = "The WAS server instance stopped";
    String KWE_ERRMSG_I_NO_RESOURCE =
        "WAS Resources do not exist or are not initialized at the WAS server";
    String KWE_ERRMSG_W_CANT_GET_PMI_NAMESPACE = "Can not get WAS PMI namespace";
    String KWE_ERRMSG_W_CANT_GET_PMIDATA = "Can not get PMI data";
    String KWE_ERRMSG_W_NULL_PMIDATA = "PMI data is null";
    /**
     * Ends with a colon so the PMI message text can be appended directly after it.
     */
    String KWE_ERRMSG_W_CANT_SETIL = "Can not setup IL level, PmiMsg:";

    String KWE_INFO_ADMIN_OK = "The administration server is alive";
    String KWE_INFO_ADMIN_ERROR = "The administration server is down";

    int KWE_ERRMSG_ID_W_CANT_GET_PMI_NAMESPACE_RC = 119;
    
    String KWE_ERRMSG_F_NOWASHOME =
      "Can not obtain WebSphere Application Server Installation directory";
    int KWE_ERRMSG_ID_F_NOWASHOME = 120;    

    String KWE_SCL_JAR="kwescl";
    String KWE_WA_JAR="kwewa.jar";
    /**
     * Option prefixes ending in ':' or '=' take their value appended with no space. For example,
     * KWE_BOOTCLASSPATH plus a jar path forms one argument that prepends that path to the boot
     * class path.
     */
    String KWE_BOOTCLASSPATH="-Xbootclasspath/p:";
    String KWE_BOOTLIBPATH="-Dsun.boot.library.path=";
    String KWE_INSTR_CTRL_FILE=
      "-Dcom.candle.kwe.instrument.control_file=";
    String KWE_INSTR_AGENT_PARMS=
      "-Dcom.candle.kwe.instrument.agent_parms=";

    String KWE_INSTR_CTRL_FILE_FILENAME="kweinstr.xml";
    String KWE_INSTR_AGENT_PARMS_FILENAME="kwe.xml";
    String KWE_CANDLE_HOME_CLASSES_UNIX_SUFFIX="classes";
    String KWE_CANDLE_HOME_CONFIG_UNIX_SUFFIX="config";
    String KWE_WAS_BIN_SUFFIX="bin";
    /**
     * Unlike the Solaris and HP-UX entries, this suffix separates its path segments with spaces
     * rather than slashes.
     */
    String KWE_WAS_JAVA_JRE_BIN_SUFFIX="java jre bin";
    String KWE_WAS_SOLARIS_JAVA_JRE_LIB_SPARC_SUFFIX="java/jre/lib/sparc" ;
    /**
     * Kept as literal text, since Java strings do not expand the ${...} form.
     */
    String WAS_DOLLAR_USER_INSTALL_ROOT="${USER_INSTALL_ROOT}";
    String KWE_WAS_HPUX_LIB="java/jre/lib/PA_RISC2.0" ;

    /**
     * Return codes 124 to 126 sit beside WAS_CONFIG_SETUP_OK, where 0 means success.
     */
    int RC_CPP_DMGR_OFFLINE=124;
    int RC_CPP_CANNOT_MODIFY_WAS_CONFIGURATION=125;
    int RC_CPP_CONFLICT_MODIFICATION=126;
    int WAS_CONFIG_SETUP_OK=0;
    /**
     * Ends with "port=" so the port number is appended directly.
     */
    String KWE_RUNKWEPROF="-Xrunkweprof:port=";
    

}
