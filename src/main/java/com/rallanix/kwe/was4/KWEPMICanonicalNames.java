/*
 * Shared constants for reading WebSphere PMI performance data. Length and index values describe
 * how many elements a dotted PMI name has at each level and where the next level's elements begin.
 * The CN_ arrays map counter positions to canonical counter names for each PMI category. Further
 * strings name pools, configured-size keys, process attributes and the JNDI context factory.
 */
package com.rallanix.kwe.was4;

/**
 * Holds constants only, so an implementing class or a static import reaches them by simple name;
 * no state or methods are involved.
 */
public interface KWEPMICanonicalNames
{

  public static final int PMI_CATEGORY_NUMBER = 8;

  // the length of elements of a complete name
  // e.g. WebSphere, servlet-context, bpserv_TestBPSTandardRev, TestBpBean
  // has only three elements (beans, servlet_ctx, method) are in the service
  // name
  public static final int LEN_KWE_PMI_ROOT                    = 2;   // WebSphere.server (required)
  /**
   * The ORB pool, transport and connection manager levels each add one element below the
   * two-element root, giving 3.
   */
  public static final int LEN_KWE_PMI_ORBPOOL                 = 3;   // WebSphere.server.orb.threadPool (optional)
  public static final int LEN_KWE_PMI_TRANPOOL                = 3;   // WebSphere.server.http.transport (optional)
  public static final int LEN_KWE_PMI_DBPOOL                  = 3;   // WebSphere.server.app.conManager (optional)
  public static final int LEN_KWE_PMI_WEBAPP                  = 3;   // WebSphere.server.app.web (optional)    
  /**
   * Each level under the web module adds one element: web module 3, the servlets collection 4, a
   * single servlet 5.
   */
  public static final int LEN_KWE_PMI_WEBAPP_SERVLETS         = 4;   // WebSphere.server.app.web.servlets (optional)    
  public static final int LEN_KWE_PMI_SERVLET                 = 5;   // WebSphere.server.app.web.servlets.servlet (optional)    
  public static final int LEN_KWE_PMI_EJB                     = 3;   // WebSphere.server.app.ejb (optional, opt1, opt2)
  /**
   * The method submodule and method levels deepen the EJB name by one element each: 3, then 4,
   * then 5.
   */
  public static final int LEN_KWE_PMI_METHODS_SUBMODULE       = 4;   // WebSphere.server.app.ejb.methods.beanModule or
  // WebSphere.config.app.ejb.methods.beanModule (optional)
  public static final int LEN_KWE_PMI_EJBMETHOD               = 5;   // WebSphere.server.app.ejb.methods.module.bean.method or
  // WebSphere.config.app.ejb.methods.module.bean.method (optional)
  // required  index into the starting position for next level PMI name
  public static final int IDX_KWE_PMI_ORBPOOL                 = LEN_KWE_PMI_ROOT;
  /**
   * Each child level starts at an index equal to its parent's length, so it begins right after the
   * parent's elements; the pools all start at 2 because their parent is the root.
   */
  public static final int IDX_KWE_PMI_TRANPOOL                = LEN_KWE_PMI_ROOT;
  public static final int IDX_KWE_PMI_DBPOOL                  = LEN_KWE_PMI_ROOT;
  public static final int IDX_KWE_PMI_WEBAPP                  = LEN_KWE_PMI_ROOT;
  /**
   * Chained from the web app length, so the servlets collection starts at 3 and a servlet starts
   * at 4; changing a LEN value shifts every IDX that is derived from it.
   */
  public static final int IDX_KWE_PMI_WEBAPP_SERVLETS         = LEN_KWE_PMI_WEBAPP;
  public static final int IDX_KWE_PMI_SERVLET                 = LEN_KWE_PMI_WEBAPP_SERVLETS;
  public static final int IDX_KWE_PMI_EJB                     = LEN_KWE_PMI_ROOT;
  public static final int IDX_KWE_PMI_METHODS_SUBMODULE       = LEN_KWE_PMI_EJB;
  /**
   * Following the chain, method elements start at 4, which is the length of the methods submodule.
   */
  public static final int IDX_KWE_PMI_EJBMETHOD               = LEN_KWE_PMI_METHODS_SUBMODULE;
  public static final int IDX_KWE_PMI_EJBMETHOD_SUBCOLLECTION = 0; // unused subCollection list
  public static final int IDX_KWE_PMI_WEBAPP_SUBMODULE        = 0; // unused subCollection list
  
  public static final int    IDX_KWE_PMI_CONTAINER_SPLIT = 18;
  
  /**
   * Fixed pool and container names that can be compared with names read from PMI to tell these
   * special entries apart.
   */
  public static final String NAME_KWE_PMI_ORBPOOL = "ORB.thread.pool";
  public static final String NAME_KWE_PMI_TRANPOOL = "Servlet.Engine.Transports";
  public static final String NAME_KWE_PMI_DEFAULT_CONTAINER = "Default EJB Container";
  
  /**
   * The array position is the counter's index, and the trailing comments give those positions.
   * Slots 26 to 49 are blank so that the method-level names land on 50 to 52; removing or
   * inserting an entry would shift every later name onto the wrong counter.
   */
  public static final String[] CN_EJB =
  {
    "",                   // 0
    "creates",            // 1
    "removes",            // 2
    "activates",          // 3
    "passivates",         // 4
    "instantiates",       // 5
    "destroys",           // 6
    "loads",              // 7
    "stores",             // 8
    "concurrentActives",  // 9
    "concurrentLives",    // 10
    "totalMethodCalls",   // 11
    "avgMethodRt",        // 12
    "avgMethodTotalRt",   // 13
    "avgCreateTime",      // 14
    "avgRemoveTime",      // 15
    "avgLoadTime",        // 16
    "avgStoreTime",       // 17
    "activeMethods",      // 18
    "getsFromPool",       // 19
    "getsFound",          // 20
    "returnsToPool",      // 21
    "returnsDiscarded",   // 22
    "drainsFromPool",     // 23
    "avgDrainSize",       // 24
    "poolSize",           // 25
    "",                   // 26
    "",                   // 27
    "",                   // 28
    "",                   // 29
    "",                   // 30
    "",                   // 31
    "",                   // 32
    "",                   // 33
    "",                   // 34
    "",                   // 35
    "",                   // 36
    "",                   // 37
    "",                   // 38
    "",                   // 39
    "",                   // 40
    "",                   // 41
    "",                   // 42
    "",                   // 43
    "",                   // 44
    "",                   // 45
    "",                   // 46
    "",                   // 47
    "",                   // 48
    "",                   // 49
    "beanModule.methods", // 50
    "methodCalls",        // 51
    "methodRt",           // 52
    };
  /**
   * Index 0 stays blank so that counter numbers 1 to 11 match array positions directly, the same
   * layout as the other CN_ arrays.
   */
  public static final String[] CN_DBPOOL =
  { // 11 data members
    "",                  // 0, skip symbol  
    "numCreates",        // 1
    "numDestroys",       // 2
    "numAllocates",      // 3
    "numReturns",        // 4
    "poolSize",          // 5
    "concurrentWaiters", // 6
    "avgWaitTime",       // 7
    "faults",            // 8
    "percentUsed",       // 9
    "percentMaxed",      // 10
    "prepStmtCacheDiscards",       // 11
  };
  public static final String[] CN_RUNTIME =
  { // 3 data members
    "",                  // 0
    "totalMemory",       // 1
    "freeMemory",        // 2
    "usedMemory",        // 3
  };
  public static final String[] CN_THREADPOOL =
  { // 5 data members
    "",                  // 0
    "threadCreates",     // 1
    "threadDestroys",    // 2
    "activeThreads",     // 3
    "poolSize",          // 4
    "percentMaxed",      // 5
  };
  /**
   * Same order as CN_THREADPOOL with an orb_ prefix, so one index picks the matching counter in
   * either array; the prefix keeps ORB names distinct from other pools' names.
   */
  public static final String[] CN_ORB_THREADPOOL =
  { // 5 data members
    "",                  // 0
    "orb_threadCreates", // 1
    "orb_threadDestroys",// 2
    "orb_activeThreads", // 3
    "orb_poolSize",      // 4
    "orb_percentMaxed",  // 5
  };
  /**
   * Same order as CN_THREADPOOL with a wc_ prefix, which keeps the web container pool's counter
   * names distinct from the ORB pool's.
   */
  public static final String[] CN_WC_THREADPOOL =
  { // 5 data members
    "",                  // 0
    "wc_threadCreates",  // 1
    "wc_threadDestroys", // 2
    "wc_activeThreads",  // 3
    "wc_poolSize",       // 4
    "wc_percentMaxed",   // 5
  };
  // 7 data members
  public static final String[] CN_HTTPSESSION =
  {
    "",                  // 0
    "createdSessions",   // 1
    "invalidatedSessions",   // 2
    "finalizedSessions", // 3
    "sessionLifeTime",   // 4
    "sessionInvalidateTime", // 5
    "activeSessions",    // 6
    "liveSessions",      // 7
  };
  /**
   * One array serves three name levels: positions 1 and 2 belong to the web module, 10 names the
   * servlets sub collection, and 11 to 15 belong to a single servlet. Positions 3 to 9 are blank
   * so the servlet-level names keep those numbers.
   */
  public static final String[] CN_WEBAPP =
  { // 16 data members
    // server.app.web
    "",                  // 0, skip symbol 
    "numLoadedServlets", // 1
    "numReloads",        // 2
    "",                  // 3
    "",                  // 4
    "",                  // 5
    "",                  // 6
    "",                  // 7
    "",                  // 8
    "",                  // 9
    // server.app.web.servlets
    "webAppModule.servlets", // 10, sub collection
    // server.app.web.servlets.servlet
    "totalRequests",     // 11
    "concurrentRequests",// 12
    "responseTime",      // 13
    "numErrors",         // 14
    "loadedSince",       // 15
  };
  /**
   * Index 0 is blank, so counter numbers 1 to 19 line up with array positions; the comment's count
   * of 20 includes that blank slot.
   */
  public static final String[] CN_TRANSACTION =
  { // 20 data members
    "",                               // 0, skip symbol 
    "globalTransBegun",               // 1
    "globalTransInvolved",            // 2
    "localTransBegun",                // 3
    "activeGlobalTrans",              // 4
    "activeLocalTrans",               // 5
    "globalTranDuration",             // 6
    "localTranDuration",              // 7
    "globalBeforeCompletionDuration", // 8
    "globalPrepareDuration",          // 9
    "globalCommitDuration",           // 10
    "localBeforeCompletionDuration",  // 11
    "localCommitDuration",            // 12
    "numOptimization",                // 13
    "globalTransCommitted",           // 14
    "localTransCommitted",            // 15
    "globalTransRolledBack",          // 16
    "localTransRolledBack",           // 17
    "globalTransTimeout",             // 18
    "localTransTimeout",              // 19
  };
  public static final String[] CN_J2C =
  { // 2 data members
    "",                               // 0, skip symbol
    "numManagedConnections",          // 1
    "numConnections",                 // 2
  };
  public static final String[] CN_JVMPI =
  { // 11 data members
    "",                               // 0, skip symbol
    "numGcCalls",                     // 1
    "avgTimeBetweenGcCalls",          // 2
    "avgGcDuration",                  // 3
    "numObjectsAllocated",            // 4
    "numObjectsFreed",                // 5
    "numObjectsMoved",                // 6
    "numThreadsStarted",              // 7
    "numThreadsDead",                 // 8
    "numWaitsForLock",                // 9
    "avgTimeWaitForLock",             // 10
  };
  /**
   * Each entry is a file extension that starts with a dot and is written in lower case.
   */
  public static final String[] JSP_SUFFIX =
  {
    ".jsp", ".jsv", ".jsw"
  };
  
  /**
   * Keys for configured maximum sizes of the ORB pool, the web container and a connection pool.
   */
  public static final String ORB_POOL_CONFIG_SIZE = "configuredMaxSize";
  public static final String WEB_CONTAINER_CONFIG_MAXSIZE = "webContainerConfiguredMaxSize";
  public static final String CONNECTION_POOL_CONFIG_SIZE = "connectionPoolConfiguredMaxSize";
  
  
  /**
   * Names under which a server's process id and start time can be looked up or stored.
   */
  public static final String PMI_PID        = "ProcessId";
  public static final String PMI_START_TIME = "StartTime";
  
  /**
   * Fully qualified name of WebSphere's JNDI initial context factory, a value that can be set as
   * Context.INITIAL_CONTEXT_FACTORY when an InitialContext is built.
   */
  public static final String KWE_INIT_CONTEXT_FACTORY =
                     "com.ibm.websphere.naming.WsnInitialContextFactory";
} // end of interface KWEPMICanonicalNames
