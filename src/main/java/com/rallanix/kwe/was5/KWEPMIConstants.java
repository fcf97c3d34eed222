/*
 * Gathers the shared constants of the PMI monitoring code in one package-private interface, so a
 * class that implements it can use the names without qualifying them. The values fall into groups:
 * integer sample-type codes; key strings for the fields of sampled records; message ids and their
 * texts; JVM option prefixes and file names used when editing server command lines; configuration
 * return codes; and EJB type codes. The two closing arrays tie them together by mapping each
 * sample type to its instrumentation-level key, its name key and its default name. Several
 * constants share a value, so a value alone does not always tell which constant produced it.
 */
package com.rallanix.kwe.was5;

/**
 * This interface defines constants in KWE PMI solution.
 *
 */
interface KWEPMIConstants
  {	
 	/**
	 * Constant used to indicate the admin server-level sample object type.
	 */
	public static final int ADMIN_SERVER_INFO = 100;
	/**
	 * Constant used to indicate the WAS instances on a node-level sample object type.
	 */
	public static final int WAS_INSTANCES_INFO = 101;
	
	/**
	 *  Generic sample type for types of sampled data
	 */
	final static public int SAMPLE_APP_SERVER = 1;
	/**
	 * Sample types do not form one contiguous range: 0 is unknown, 1 to 10 form one block, 67 to
	 * 75 a second and 20 to 21 a third. Code must not size a table from the count of types, nor
	 * treat a type as an index into sampleKeys; the type has to be looked up in
	 * sampleKeysSampleTypes first.
	 */
	final static public int SAMPLE_CONTAINER = 2;
	final static public int SAMPLE_TRANSACTION = 3;
	final static public int SAMPLE_OBJECTPOOL = 4;
    final static public int SAMPLE_EJB = 5;
    final static public int SAMPLE_EJBMETHOD = 6;
    final static public int SAMPLE_DBCONNECTION = 7;
	final static public int SAMPLE_APPLICATION = 8;    
    final static public int SAMPLE_SERVLET = 9;
	final static public int SAMPLE_JVMPI = 10;
	final static public int SAMPLE_UNKNOWN = 0;

	final static public int SAMPLE_CACHE = 67;
	final static public int SAMPLE_CACHE_TEMPLATE = 68;
	final static public int SAMPLE_J2CPOOL = 69;
	final static public int SAMPLE_ORB = 70;
	final static public int SAMPLE_ORB_INTERCEPTOR = 71;
	final static public int SAMPLE_SERVLET_SESSIONS = 72;
	final static public int SAMPLE_THREAD_POOL = 73;
	final static public int SAMPLE_WLM_CLIENT = 74;
	final static public int SAMPLE_WLM_SERVER = 75;
	/**
	 * The two pool types take 20 and 21, below the 67–75 block, so SAMPLE_WLM_SERVER at 75 stays
	 * the highest sample type and CT_TABLE_NUMBER works out to 75 + 1 = 76. A new type above 75
	 * would need that derivation changed.
	 */
	final static public int SAMPLE_ORB_THREADPOOL = 20;
	final static public int SAMPLE_WC_THREADPOOL = 21;
	
	// CT table row number for KWEIL
	final static public int CT_TABLE_NUMBER = SAMPLE_WLM_SERVER + 1;
	
	/**
	 * These two types lie above CT_TABLE_NUMBER and have no entry in sampleKeysSampleTypes, so a
	 * lookup of either in that array finds nothing.
	 */
	final static public int SAMPLE_ENTERPRISE_APP = 1000;
	final static public int SAMPLE_J2EE_MODULE = 1001;
	
	public static final int LEN_STRING_BUFFER = 1000;
	/**
	 * Both sentinels are -1, so a -1 result cannot show by its value alone whether a cache lookup
	 * failed or a value was simply unset.
	 */
	public static final int RESOURCE_NOT_FOUND_FROM_CACHE  = -1;
	public static final int UNDEFINED = -1;
	public static final char EQUALS='=';
	public static final int KWE_DOUBLE_FRACTION_PORTION = 3;
	/**
	 * The trace flags are distinct powers of two, so they can be combined with bitwise OR and
	 * tested with AND. For example, RAS1_ERROR_FLAG | RAS1_STATE_FLAG gives 1 + 8 = 9, and 9 &
	 * RAS1_PUBLIC_FLAG is 0. RAS1_NONE has no bits set.
	 */
	public static final int RAS1_NONE = 0;
	public static final int RAS1_ERROR_FLAG = 1;
	public static final int RAS1_PUBLIC_FLAG= 2;
	public static final int RAS1_PRIVATE_FLAG=4;
	public static final int RAS1_STATE_FLAG=  8;
	/**
	 * The severity values are 0 for fatal, 1 for warning and 2 for info.
	 */
	public static final int ERROR_FATAL = 0;
	public static final int ERROR_WARNING=1;
	public static final int ERROR_INFO = 2;

	/**
	 * Each trace prefix ends with ": " followed by a space, so the text that comes after it is
	 * appended directly.
	 */
	public static final String KWE_STR_ENTRY = "Entry: ";	
	public static final String KWE_STR_EXIT = "Exit: ";    
	public static final String KWE_STR_EXCEPTION = "Exception: ";    
	public static final String KWE_STR_STATE = "STATE: ";
	
	/*
	 * Key names for the PMI data records
	 */
   	public static final String KWE_ADMIN_NAME = "instanceName";
   	/**
   	 * The admin keys and the WAS instance keys for name, status, process id and start time hold
   	 * the same strings. A record read by key name therefore cannot show from those keys whether it
   	 * came from the admin server or from a WAS instance.
   	 */
   	public static final String KWE_ADMIN_STATUS= "currentStatus";
   	public static final String KWE_ADMIN_PID = "processId";
    public static final String KWE_ADMIN_START = "startTime";
        
    public static final String KWE_WAS_NAME = "instanceName";
    public static final String KWE_WAS_STATUS= "currentStatus";    
    public static final String KWE_WAS_TYPE = "type";    
    public static final String KWE_WAS_PID = "processId";
    public static final String KWE_WAS_START = "startTime";    
    public static final String KWE_WAS_STDOUT = "stdoutFileName";    
    public static final String KWE_WAS_STDERR = "stderrFileName";
    public static final String KWE_SHORT_CELL_NAME = "shortCellName";    
    public static final String KWE_GENERIC_SERVER_SHORT_NAME = "genericServerShortName";    
    public static final String KWE_SERVER_SHORT_NAME = "serverShortName";
    public static final String KWE_WAS_PROCDEF_OUT = "procDefOutFileName";    
    public static final String KWE_WAS_PROCDEF_ERR = "procDefErrFileName";
    public static final String KWE_VERBOSEGC_LOG = "verboseGCFileName";
    public static final String KWE_WAS_CLUSTER_NAME = "clusterName";
    public static final String KWE_EAR_APP_NAME = "earName";    
    public static final String KWE_EAR_JAR = "jarName";
        
    /**
     * Every key in this group ends in "_il" and names an instrumentation-level field. The first
     * slot of each sampleKeys row is taken from these keys.
     */
    public static final String KWE_JVM_IL = "jvm_il";
    public static final String KWE_SESSION_IL = "session_il";
    public static final String KWE_THREADPOOL_IL = "thread_il";
    public static final String KWE_ORBPOOL_IL = "otp_il";
    public static final String KWE_WEBCONTAINERPOOL_IL = "wc_il";
    
    public static final String KWE_CONTAINER_IL = "cont_il";
    public static final String KWE_OBJECTPOOL_IL = "bop_il";
    public static final String KWE_TRANSACTION_IL = "trans_il";
    public static final String KWE_DBPOOL_IL = "dcp_il";
    public static final String KWE_EJB_IL = "bean_il";
    public static final String KWE_EJBMETHOD_IL = "beanm_il";        

    public static final String KWE_APPLICATION_IL = "serv_il";
    public static final String KWE_SERVLET_IL = "serve_il";
    public static final String KWE_WEBAPP_IL = "web_il";    
    public static final String KWE_WEBAPP_SUBMODULE_IL = "websub_il";        
        
    public static final String KWE_EJB_TYPE = "bean_type";
    public static final String KWE_CACHE_IL = "cache_il";
    public static final String KWE_J2CPOOL_IL = "j2c_il";
    public static final String KWE_ORB_IL = "orb_il";    
	public static final String KWE_WLM_IL = "wlm_il";    
    
    /**
     * These name keys fill the second slot of the sampleKeys rows and select the field that names
     * the sampled resource.
     */
    public static final String KWE_CONTAINER_NAME = "cont_name";        
    public static final String KWE_EJB_NAME = "bean_name";
    public static final String KWE_EJBMETHOD_NAME = "mthd_name";    
    public static final String KWE_EJBMETHOD_CALLS = "num_calls";
    public static final String KWE_EJBMETHOD_RT = "rt";
            
    public static final String KWE_APP_NAME = "appl_name";    
    public static final String KWE_DBPOOL_NAME = "dbname";
    public static final String KWE_VHOST_NAME = "vhost_name";
    public static final String KWE_SERVLET_NAME = "svlt_name";    
    public static final String KWE_JSP_PATH_NAME = "jsppath";
    
    public static final String KWE_TEMPLATE_NAME = "templ_name";
    public static final String KWE_J2CFACTORY_NAME = "fact_name";
    public static final String KWE_INTERCEPTOR_NAME = "intpt_name";
    public static final String KWE_THREADPOOL_NAME = "tpool_name";
        

    /**
     * KWE_WAS_LEVEL is the default name for the server-wide resources in sampleKeys, such as DB
     * pools, applications and thread pools. Container-scoped rows use
     * NAME_KWE_PMI_DEFAULT_CONTAINER instead.
     */
    public static final String KWE_WAS_LEVEL = "Server_Level_Summary";
    public static final String KWE_SUMMARY = "summary";
    public static final String KWE_ALL_REMOTE_METHOD_SUMMARY = "ALL_Methods_Summary";
    /**
     * The summary flag uses 1 for yes and 0 for no.
     */
    public static final int KWE_SUMMARY_YES  = 1;
    public static final int KWE_SUMMARY_NO = 0;
    
    public static final String NAME_KWE_PMI_DEFAULT_CONTAINER = "Default EJB Container";
    
    // Key and values telling whether a sampled web component is a servlet or a JSP
    public static final String KWE_IS_JSP = "is_jsp";
    /**
     * A record's KWE_IS_JSP field is 1 for a servlet or 2 for a JSP; no constant here is defined
     * for 0.
     */
    public static final int KWE_A_SERVLET  = 1;
    public static final int KWE_A_JSP  = 2;
        
    /*
     * Error message ids
     */
     
   public static final int KWE_ERRMSG_ID_F_CANT_INIT = 100;
   /**
    * Message ids run from 100 to 118 without gaps, continue with 119 and 120, and end with 127.
    * The configuration return codes sit at 124 to 126, so the ids and those codes do not overlap.
    * Ids 100 and 101, however, equal ADMIN_SERVER_INFO and WAS_INSTANCES_INFO, so only the place
    * of use tells them apart.
    */
   public static final int KWE_ERRMSG_ID_F_ADMIN_STATUS = 101;
   public static final int KWE_ERRMSG_ID_I_CANT_CLEANUP = 102;
   public static final int KWE_ERRMSG_ID_W = 103;
   public static final int KWE_ERRMSG_ID_I_WAS_STATUS = 104;
   public static final int KWE_ERRMSG_ID_I_WRONG_WAS_NAME = 105;
   public static final int KWE_ERRMSG_ID_F_NO_EPMSERVICE = 106;
   public static final int KWE_ERRMSG_ID_I_WAS_STOP = 107;
   public static final int KWE_ERRMSG_ID_I_WRONG_IL_LEVEL = 108;
   public static final int KWE_ERRMSG_ID_I_IL_INVALID_WAS_RSC = 109;
   public static final int KWE_ERRMSG_ID_I_IL_WRONG_WAS_RSC = 110;
   public static final int KWE_ERRMSG_ID_W_CANT_GET_EPMDATA_1 = 111;
   public static final int KWE_ERRMSG_ID_W_CANT_GET_EPMDATA_2 = 112;
   public static final int KWE_ERRMSG_ID_I_CANT_GET_EPM_NAMESPACE = 113;
   public static final int KWE_ERRMSG_ID_I_NO_RESOURCE = 114;
   public static final int KWE_ERRMSG_ID_W_CANT_GET_PMI_NAMESPACE = 115;
   public static final int KWE_ERRMSG_ID_W_CANT_GET_PMIDATA = 116;
   public static final int KWE_ERRMSG_ID_W_NULL_PMIDATA = 117;
   public static final int KWE_ERRMSG_ID_W_CANT_SETIL = 118;

   /**************************************************************/
   
   public static final String KWE_ERRMSG_F_ADMIN_DOWN = "The administration server is down";   
   /**
    * KWE_ERRMSG_F_ADMIN_DOWN and KWE_INFO_ADMIN_ERROR hold the same text.
    */
   public static final String KWE_ERRMSG_F_NO_EPMSERVICE = "Can not get valid remote reference for EpmService bean";
   public static final String KWE_ERRMSG_W = "Can not perform the requested task. The WAS server instance may stop or required resources do not exist";
   public static final String KWE_ERRMSG_I_WRONG_WAS_NAME = "Wrong WAS server name";
   public static final String KWE_ERRMSG_I_WRONG_PARAS = "Wrong resource names passed when setting up instrumentation level";   
   public static final String KWE_ERRMSG_I_WRONG_RESOURCE_NAME = "Wrong resource names";   
   public static final String KWE_ERRMSG_I_WRONG_IL = "Incorrect instrumentation level for resources";      
   public static final String KWE_ERRMSG_I_WAS_STOP = "The WAS server instance stopped";
   public static final String KWE_ERRMSG_I_NO_RESOURCE = "WAS Resources do not exist or are not initialized at the WAS server";
   public static final String KWE_ERRMSG_W_CANT_GET_PMI_NAMESPACE = "Can not get WAS PMI namespace";   
   public static final String KWE_ERRMSG_W_CANT_GET_PMIDATA = "Can not get PMI data";         
   public static final String KWE_ERRMSG_W_NULL_PMIDATA = "PMI data is null";         
   /**
    * This text ends in a colon with no trailing space, so any detail appended to it follows the
    * colon directly.
    */
   public static final String KWE_ERRMSG_W_CANT_SETIL = "Can not setup IL level, PmiMsg:";               
   public static final String KWE_INFO_ADMIN_OK = "The administration server is alive";
   public static final String KWE_INFO_ADMIN_ERROR = "The administration server is down"; 

    /**
     * These ids continue the numbering from 118.
     */
    public static final int KWE_ERRMSG_ID_W_CANT_GET_PMI_NAMESPACE_RC = 119;   
    public static final int KWE_ERRMSG_ID_F_NOWASHOME = 120;    
    public static final String KWE_ERRMSG_F_NOWASHOME = "Can not obtain WebSphere Application Server Installation directory"; 
    
    // Jar file names for instrumentation
    public static final String KWE_SCL_JAR = "kwescl";
    /**
     * Only one of the two jar constants carries the ".jar" extension; KWE_SCL_JAR is a bare base
     * name.
     */
    public static final String KWE_WA_JAR = "kwewa.jar";
    
    // Keywords for jvm control params
	public static final String KWE_BOOTCLASSPATH = "-Xbootclasspath/p:";
	/**
	 * Each option prefix ends in ":" or "=", so the value is appended with no separator.
	 * -Xbootclasspath/p: puts the given entries in front of the JVM's boot class path.
	 */
	public static final String KWE_BOOTLIBPATH = "-Dsun.boot.library.path=";
	
	/**
	 * The user and older control-file options first differ at "user_" versus "control", so neither
	 * prefix is a prefix of the other and a startsWith test cannot confuse the two.
	 */
	public static final String KWE_INSTR_CTRL_FILE = "-Dcom.candle.kwe.instrument.user_control_file=";
	public static final String KWE_OLD_INSTR_CTRL_FILE = "-Dcom.candle.kwe.instrument.control_file=";	
	public static final String KWE_INSTR_AGENT_PARMS = "-Dcom.candle.kwe.instrument.agent_parms=";

	/**
	 * These are bare file names with no directory part.
	 */
	public static final String KWE_INSTR_CTRL_FILE_FILENAME = "kweinstr.xml";
	public static final String KWE_INSTR_AGENT_PARMS_FILENAME = "kwe.xml";
    
    // Other keywords used in modifying the JVM command line parameters
    public static final String KWE_CANDLE_HOME_CLASSES_UNIX_SUFFIX="classes";    
    public static final String KWE_CANDLE_HOME_CONFIG_UNIX_SUFFIX="config";
    public static final String KWE_WAS_BIN_SUFFIX="bin";
    /**
     * This value is three words separated by spaces, unlike the slash-separated platform paths
     * that follow it.
     */
    public static final String KWE_WAS_JAVA_JRE_BIN_SUFFIX = "java jre bin";
    public static final String KWE_WAS_SOLARIS_JAVA_JRE_LIB_SPARC_SUFFIX = "java/jre/lib/sparc";
    /**
     * The dollar-brace form is kept literally as written, not expanded by this code.
     */
    public static final String WAS_DOLLAR_USER_INSTALL_ROOT = "${USER_INSTALL_ROOT}";
    public static final String KWE_WAS_HPUX_LIB = "java/jre/lib/PA_RISC2.0";
    
    // Return codes of the WAS configuration update.
    // Return codes greater than zero mean that something went wrong.
    public static final int RC_CPP_DMGR_OFFLINE = 124;
    /**
     * These codes continue the numbering after the message ids (124 to 126), while
     * WAS_CONFIG_SETUP_OK is 0; by the rule above, any code other than 0 signals a failed update.
     */
    public static final int RC_CPP_CANNOT_MODIFY_WAS_CONFIGURATION = 125;
    public static final int RC_CPP_CONFLICT_MODIFICATION = 126;

    public static final int KWE_ERRMSG_ID_I_IL_NOT_ON_BASE_SERVER = 127;
    public static final int WAS_CONFIG_SETUP_OK = 0;

	/**
	 * -Xrun loads the native JVM library named after it; the port number must be appended after
	 * "port=".
	 */
	public static final String KWE_RUNKWEPROF = "-Xrunkweprof:port=";
	
    // EJB type codes
    public static final int EJB_TYPE_UNDEFINE = -1;
    /**
     * The EJB type codes are -1 for undefined and 1 to 4 for the known kinds; no constant here
     * uses 0.
     */
    public static final int EJB_TYPE_STATELESS = 1;
    public static final int EJB_TYPE_STATEFUL = 2;
    public static final int EJB_TYPE_ENTITY  = 3;
    public static final int EJB_TYPE_MESSAGEDRIVEN = 4;
    
    
    
    // Sample types and the matching "manage resources" path to the attributes
    // used by the PMI node of each of the instrumented resources.
    static final public int[] sampleKeysSampleTypes =
		{
			SAMPLE_UNKNOWN,  // ADMIN server
			SAMPLE_APP_SERVER,  // WAS instance
			SAMPLE_CONTAINER,
			SAMPLE_TRANSACTION,
			SAMPLE_OBJECTPOOL,
			SAMPLE_EJB,
			SAMPLE_EJBMETHOD, 
			SAMPLE_DBCONNECTION, 	
			SAMPLE_APPLICATION, 
              SAMPLE_SERVLET,
			SAMPLE_JVMPI,
			SAMPLE_CACHE,         
			SAMPLE_CACHE_TEMPLATE,
			SAMPLE_J2CPOOL,
			SAMPLE_ORB,
			SAMPLE_ORB_INTERCEPTOR,
			SAMPLE_SERVLET_SESSIONS,
			SAMPLE_THREAD_POOL,
			SAMPLE_WLM_SERVER,            
			SAMPLE_WLM_CLIENT,  
			SAMPLE_ORB_THREADPOOL,
			SAMPLE_WC_THREADPOOL			
		};
		/**
		 * sampleKeysSampleTypes and sampleKeys are parallel arrays. Entry i of the first is the
		 * sample type for row i of the second, so both hold 22 entries and any insertion or
		 * reorder must be made in both. Each row holds three strings, with "" where a slot does
		 * not apply. Each sample type occurs at one index only, so a type picks out a single
		 * row. SAMPLE_WLM_SERVER also precedes SAMPLE_WLM_CLIENT, so index order does
		 * not follow type values.
		 */
		static final public String[][] sampleKeys =
		{
			{"","",""},  // ADMIN server
			{"","",""},  // WAS instance
			{KWE_CONTAINER_IL, KWE_CONTAINER_NAME, NAME_KWE_PMI_DEFAULT_CONTAINER},  // container
			{KWE_TRANSACTION_IL, KWE_CONTAINER_NAME, NAME_KWE_PMI_DEFAULT_CONTAINER},
			{KWE_CONTAINER_IL, KWE_CONTAINER_NAME, NAME_KWE_PMI_DEFAULT_CONTAINER},
			{KWE_EJB_IL, KWE_CONTAINER_NAME, NAME_KWE_PMI_DEFAULT_CONTAINER}, 
			{KWE_EJBMETHOD_IL, KWE_CONTAINER_NAME, NAME_KWE_PMI_DEFAULT_CONTAINER}, 
			{KWE_DBPOOL_IL, KWE_DBPOOL_NAME, KWE_WAS_LEVEL},
			{KWE_WEBAPP_IL, KWE_APP_NAME, KWE_WAS_LEVEL},
			{KWE_SERVLET_IL, KWE_SERVLET_NAME, ""},
			{KWE_JVM_IL, "", ""},
			{KWE_CACHE_IL, KWE_CONTAINER_NAME, NAME_KWE_PMI_DEFAULT_CONTAINER}, 
			{KWE_CACHE_IL, KWE_TEMPLATE_NAME, KWE_WAS_LEVEL},
          
			{KWE_J2CPOOL_IL, KWE_J2CFACTORY_NAME, KWE_WAS_LEVEL},
			{KWE_ORB_IL, KWE_CONTAINER_NAME, NAME_KWE_PMI_DEFAULT_CONTAINER},                   
			{KWE_ORB_IL, KWE_INTERCEPTOR_NAME, KWE_WAS_LEVEL}, 
			{KWE_SESSION_IL, KWE_APP_NAME, KWE_WAS_LEVEL}, 
			{KWE_THREADPOOL_IL, KWE_THREADPOOL_NAME, KWE_WAS_LEVEL},
			{KWE_WLM_IL, KWE_CONTAINER_NAME, NAME_KWE_PMI_DEFAULT_CONTAINER},                   
			{KWE_WLM_IL, KWE_CONTAINER_NAME, NAME_KWE_PMI_DEFAULT_CONTAINER},                   
			{KWE_ORBPOOL_IL, "", ""},
			{KWE_WEBCONTAINERPOOL_IL, "", ""}
			
		};

  }
