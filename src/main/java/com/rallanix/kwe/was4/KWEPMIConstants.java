/*
 * Collects the int codes and string keys shared by the PMI agent code in this package: sample
 * table types, attribute and instrumentation-level key names, message ids and texts, and trace
 * flags. Sample types run from 1 to 10 with SAMPLE_UNKNOWN at 0, so a CT_TABLE_NUMBER of 10 covers
 * every type except unknown. Several keys share their text, such as KWE_ADMIN_NAME and
 * KWE_WAS_NAME, which are both instanceName, so the key alone does not tell the two server kinds
 * apart. The fields are implicitly public static final, and the interface is package-private.
 */
package com.rallanix.kwe.was4;

/**
 * Define all Constants used by this agent 
 */
interface KWEPMIConstants {
    /**
     * 100
     */
    public final static int ADMIN_SERVER_INFO = 100;
    /**
     * 101
     */
    public final static int WAS_INSTANCES_INFO = 101;
    // sample types
    /**
     * 1
     */
    public final static int SAMPLE_APP_SERVER = 1; 
    /**
     * 2
     */
    public final static int SAMPLE_CONTAINER  = 2;
    /**
     * 3
     */
    public final static int SAMPLE_TRANSACTION = 3;   
    /**
     * 4
     */
    public final static int SAMPLE_OBJECTPOOL = 4;
    /**
     * 5
     */
    public final static int SAMPLE_EJB = 5;
    /**
     * 6
     */
    public final static int SAMPLE_EJBMETHOD  = 6;
    /**
     * 7
     */
    public final static int SAMPLE_DBCONNECTION = 7;    
    /**
     * 8
     */
    public final static int SAMPLE_APPLICATION = 8;
    /**
     * 9
     */
    public final static int SAMPLE_SERVLET = 9;
    /**
     * 10
     */
    public final static int SAMPLE_JVMPI = 10;
    /**
     * 0
     */
    public final static int SAMPLE_UNKNOWN = 0;
    /**
     * number of sample note tables, no valid UNKOWN table
     */
    public final static int CT_TABLE_NUMBER = 10;
    /**
     * The values 1000 and 1001 lie above the 0 to 10 range of sample types, so these codes cannot
     * be mistaken for a table type.
     */
    public final static int SAMPLE_ENTERPRISE_APP = 1000;
    public final static int SAMPLE_J2EE_MODULE = 1001;
    /**
     * This constant has the same value, 1000, as SAMPLE_ENTERPRISE_APP, so a search by value finds
     * both; only the names tell them apart.
     */
    public final static int LEN_STRING_BUFFER = 1000;
 
    // ApplicationServer attribute names
    /**
     * instanceName
     */
    public final static String KWE_ADMIN_NAME = "instanceName";
    /**
     * currentStatus
     */
    public final static String KWE_ADMIN_STATUS = "currentStatus";
    /**
     * processId
     */
    public final static String KWE_ADMIN_PID = "processId";
    /**
     * startTime
     */
    public final static String KWE_ADMIN_START = "startTime";

    // Servlet Engine attribute names
    /**
     * instanceName
     */
    public final static String KWE_WAS_NAME = "instanceName";
    /**
     * currentStatus
     */
    public final static String KWE_WAS_STATUS = "currentStatus";
    /**
     * processId
     */
    public final static String KWE_WAS_PID = "processId";
    /**
     * startTime
     */
    public final static String KWE_WAS_START = "startTime";
    /**
     * stdoutFileName
     */
    public final static String KWE_WAS_STDOUT = "stdoutFileName";
    /**
     * stderrFileName
     */
    public final static String KWE_WAS_STDERR = "stderrFileName";
    /**
     * verboseGCFileName
     */
    public final static String KWE_VERBOSEGC_LOG = "verboseGCFileName";
    
    /**
     * clusterName
     */
    public final static String KWE_WAS_SVRGRP_NAME = "clusterName"; 

    // EJB Container attribute names
    /**
     * earName
     */
    public final static String KWE_EAR_APP_NAME = "earName";
    /**
     * jarName
     */
    public final static String KWE_EAR_JAR = "jarName"; 

    // instrumentation level attribute names
    /**
     * jvm_il
     */
    public final static String KWE_JVM_IL = "jvm_il";
    /**
     * session_il
     */
    public final static String KWE_SESSION_IL = "session_il";
    /**
     * thread_il
     */
    public final static String KWE_THREADPOOL_IL = "thread_il";
    /**
     * otp_il
     */
    public final static String KWE_ORBPOOL_IL = "otp_il";
    /**
     * wc_il
     */
    public final static String KWE_WEBCONTAINERPOOL_IL = "wc_il";
    /**
     * cont_il
     */
    public final static String KWE_CONTAINER_IL = "cont_il";
    /**
     * bop_il
     */
    public final static String KWE_OBJECTPOOL_IL = "bop_il";
    /**
     * trans_il
     */
    public final static String KWE_TRANSACTION_IL = "trans_il";
    /**
     * dcp_il
     */
    public final static String KWE_DBPOOL_IL = "dcp_il";
    /**
     * bean_il
     */
    public final static String KWE_EJB_IL = "bean_il";
    /**
     * beanm_il
     */
    public final static String KWE_EJBMETHOD_IL = "beanm_il";
    /**
     * serv_il
     */
    public final static String KWE_APPLICATION_IL = "serv_il";
    /**
     * serve_il
     */
    public final static String KWE_SERVLET_IL = "serve_il";
    /**
     * web_il
     */
    public final static String KWE_WEBAPP_IL = "web_il";
    /**
     * websub_il
     */
    public final static String KWE_WEBAPP_SUBMODULE_IL = "websub_il";
    
    /**
     * Key for the container name, in the same short lowercase style as bean_name and mthd_name
     * that follow it.
     */
    public final static String KWE_CONTAINER_NAME = "cont_name";
    /**
     * bean_name
     */
    public final static String KWE_EJB_NAME = "bean_name";
    /**
     * mthd_name
     */
    public final static String KWE_EJBMETHOD_NAME = "mthd_name";
    /**
     * num_calls
     */
    public final static String KWE_EJBMETHOD_CALLS = "num_calls";
    /**
     * rt
     */
    public final static String KWE_EJBMETHOD_RT = "rt";
    /**
     * appl_name
     */
    public final static String KWE_APP_NAME = "appl_name";  
    /**
     * dbname
     */
    public final static String KWE_DBPOOL_NAME = "dbname";    
    /**
     * vhost_name
     */
    public final static String KWE_VHOST_NAME = "vhost_name";
    /**
     * svlt_name
     */
    public final static String KWE_SERVLET_NAME = "svlt_name"; 
    /**
     * jsppath
     */
    public final static String KWE_JSP_PATH_NAME = "jsppath";
    /**
     * Internal summary row for WAS Level table
     */
    public final static String KWE_WAS_LEVEL = "Server_Level_Summary";
    /**
     * Lowercase key text, unlike the two mixed-case summary row names declared on either side of
     * it.
     */
    public final static String KWE_SUMMARY = "summary";
    public final static String KWE_ALL_REMOTE_METHOD_SUMMARY = "ALL_Methods_Summary";
    /**
     * Yes is 1 and no is 0, so the flag can be tested as nonzero.
     */
    public final static int KWE_SUMMARY_YES = 1;
    public final static int KWE_SUMMARY_NO = 0; 
    /**
     * Key whose two kind values, KWE_A_SERVLET (1) and KWE_A_JSP (2), both start above 0, so a
     * value of 0 matches neither kind.
     */
    public final static String KWE_IS_JSP = "is_jsp";
    public final static int KWE_A_SERVLET = 1;
    public final static int KWE_A_JSP = 2;
    
    // WAS Agent manager message IDs
    public final static int KWE_ERRMSG_ID_F_CANT_INIT                   = 100;
    /**
     * The ids run without gaps from 100 to 118. The first two equal ADMIN_SERVER_INFO (100) and
     * WAS_INSTANCES_INFO (101), so a bare int, such as the message id a KWEPMIException holds,
     * does not show which group it came from.
     */
    public final static int KWE_ERRMSG_ID_F_ADMIN_STATUS                = 101;
    public final static int KWE_ERRMSG_ID_I_CANT_CLEANUP                = 102;
    public final static int KWE_ERRMSG_ID_W                             = 103;
    public final static int KWE_ERRMSG_ID_I_WAS_STATUS                  = 104;
    public final static int KWE_ERRMSG_ID_I_WRONG_WAS_NAME              = 105;
    public final static int KWE_ERRMSG_ID_F_NO_EPMSERVICE               = 106;
    public final static int KWE_ERRMSG_ID_I_WAS_STOP                    = 107;
    public final static int KWE_ERRMSG_ID_I_WRONG_IL_LEVEL              = 108;
    public final static int KWE_ERRMSG_ID_I_IL_INVALID_WAS_RSC          = 109;
    public final static int KWE_ERRMSG_ID_I_IL_WRONG_WAS_RSC            = 110;
    public final static int KWE_ERRMSG_ID_W_CANT_GET_EPMDATA_1          = 111;
    public final static int KWE_ERRMSG_ID_W_CANT_GET_EPMDATA_2          = 112;
    public final static int KWE_ERRMSG_ID_I_CANT_GET_EPM_NAMESPACE      = 113;
    public final static int KWE_ERRMSG_ID_I_NO_RESOURCE                 = 114;
    public final static int KWE_ERRMSG_ID_W_CANT_GET_PMI_NAMESPACE      = 115;
    public final static int KWE_ERRMSG_ID_W_CANT_GET_PMIDATA            = 116;
    public final static int KWE_ERRMSG_ID_W_NULL_PMIDATA                = 117;
    public final static int KWE_ERRMSG_ID_W_CANT_SETIL                  = 118;
    
    /**
     * Only some ids have a text, and the names match the ids loosely: KWE_ERRMSG_I_WRONG_PARAS,
     * for example, has no id with the same name.
     */
    public final static String KWE_ERRMSG_F_ADMIN_DOWN         = "The administration server is down";
    public final static String KWE_ERRMSG_F_NO_EPMSERVICE      = "Can not get valid remote reference for EpmService bean";
    public final static String KWE_ERRMSG_W                    = "Can not perform the requested task. The WAS server instance may stop or required resources do not exist";
    public final static String KWE_ERRMSG_I_WRONG_WAS_NAME     = "Wrong WAS server name";
    public final static String KWE_ERRMSG_I_WRONG_PARAS        = "Wrong resource names passed when setting up instrumentation level";
    public final static String KWE_ERRMSG_I_WRONG_RESOURCE_NAME     = "Wrong resource names";
    public final static String KWE_ERRMSG_I_WRONG_IL = "Incorrect instrumentation level for resources";
    public final static String KWE_ERRMSG_I_WAS_STOP           = "The WAS server instance stopped";
    public final static String KWE_ERRMSG_I_NO_RESOURCE        = "WAS Resources do not exist or are not initialized at the WAS server";
    public final static String KWE_ERRMSG_W_CANT_GET_PMI_NAMESPACE  = "Can not get WAS PMI namespace";
    public final static String KWE_ERRMSG_W_CANT_GET_PMIDATA   = "Can not get PMI data";
    public final static String KWE_ERRMSG_W_NULL_PMIDATA       = "PMI data is null";
    /**
     * The text ends with "PmiMsg:" and reads as a prefix for further text.
     */
    public final static String KWE_ERRMSG_W_CANT_SETIL         = "Can not setup IL level, PmiMsg:";
    
    /**
     * Paired status texts. The error text is word for word the same as KWE_ERRMSG_F_ADMIN_DOWN.
     */
    public final static String KWE_INFO_ADMIN_OK               = "The administration server is alive";
    public final static String KWE_INFO_ADMIN_ERROR            = "The administration server is down";
    
//  RAS trace (RAS1 messages)
    public final static String KWE_STR_ENTRY = "Entry: ";
    /**
     * Each trace prefix ends with a colon and a space, so text can follow it directly.
     */
    public final static String KWE_STR_EXIT = "Exit: ";
    public final static String KWE_STR_EXCEPTION = "Exception: ";
    public final static String KWE_STR_STATE = "STATE: ";
    public final static int KWE_DOUBLE_FRACTION_PORTION = 3;
    /**
     * Each RAS1 flag is a separate bit (1, 2, 4, 8), so flags combine with | and are tested with
     * &. ERROR plus STATE is 0x0009, and 0x0009 & RAS1_PUBLIC_FLAG is 0. RAS1_NONE, which is 0,
     * matches no flag.
     */
    public final static int RAS1_NONE = 0x0000;
    public final static int RAS1_ERROR_FLAG = 0x0001;
    public final static int RAS1_PUBLIC_FLAG = 0x0002;
    public final static int RAS1_PRIVATE_FLAG = 0x0004;
    public final static int RAS1_STATE_FLAG = 0x0008;
    /**
     * Severities are the plain levels 0, 1 and 2 in fatal, warning, info order, not bits. OR-ing
     * them loses meaning: ERROR_WARNING | ERROR_INFO gives 3, which is none of them.
     */
    public final static int ERROR_FATAL = 0;
    public final static int ERROR_WARNING = 1;
    public final static int ERROR_INFO = 2;
    /**
     * 61 is the character code of '=', so EQUALS holds the '=' char.
     */
    public static final char EQUALS = 61;
    /**
     * Both sentinels are -1, so a result of -1 does not tell which of the two was meant.
     */
    public static final int RESOURCE_NOT_FOUND_FROM_CACHE = -1;
    public static final int UNDEFINED = -1;
}
