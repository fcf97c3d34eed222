/*
 * Gathers, as interface constants, the shapes of PMI keys and the names of PMI resources and
 * counters. The fields are implicitly public, static and final, but the interface is
 * package-private, so only classes in com.rallanix.kwe.was4 can see them. Each IDX_ value that
 * pairs with a LEN_ value is one less than it, so it addresses the last element of a zero-based
 * key of that length: a servlet key has 5 elements and the servlet is at position 4. Each CN_
 * array has an empty string at position 0 and fills gaps with empty strings, so names keep fixed
 * positions; in CN_WEBAPP, positions 3 to 9 are empty and webAppModule.servlets is at 10.
 */
package com.rallanix.kwe.was4;

/**
 * Canonical names of the PMI resources and counters.
 */
interface KWEPMICanonicalNames {
    
    /**
     * Fully qualified class name of WebSphere's JNDI initial context factory, the kind of value
     * given for the java.naming.factory.initial property when an InitialContext is built. Because
     * it is a string rather than a class literal, this compiles without the WebSphere classes
     * present, and a wrong name only shows up when a context is created.
     */
    static final String KWE_INIT_CONTEXT_FACTORY       = "com.ibm.websphere.naming.WsnInitialContextFactory";
    /**
     * 8
     */
    static final int PMI_CATEGORY_NUMBER                = 8;
    
//  para length of PMI keys for different resources
    /**
     * 2
     */
    static final int LEN_KWE_PMI_ROOT                   = 2;
    /**
     * 3
     */
    static final int LEN_KWE_PMI_ORBPOOL                = 3;
    /**
     * 3
     */
    static final int LEN_KWE_PMI_TRANPOOL               = 3;
    /**
     * 3
     */
    static final int LEN_KWE_PMI_DBPOOL                 = 3;
    /**
     * 3
     */
    static final int LEN_KWE_PMI_WEBAPP                 = 3;
    /**
     * 4
     */
    static final int LEN_KWE_PMI_WEBAPP_SERVLETS        = 4;    
    /**
     * 5
     */
    static final int LEN_KWE_PMI_SERVLET                = 5;
    /**
     * 3
     */
    static final int LEN_KWE_PMI_EJB                    = 3; 
    /**
     * 4
     */
    static final int LEN_KWE_PMI_METHODS_SUBMODULE      = 4;
    /**
     * 5
     */
    static final int LEN_KWE_PMI_EJBMETHOD              = 5;
    
//  element index of PMI keys for different resources
    /**
     * 2
     */
    static final int IDX_KWE_PMI_ORBPOOL                = 2;
    /**
     * 2
     */
    static final int IDX_KWE_PMI_TRANPOOL               = 2;
    /**
     * 2
     */
    static final int IDX_KWE_PMI_DBPOOL                 = 2;
    /**
     * 2
     */
    static final int IDX_KWE_PMI_WEBAPP                 = 2;
    /**
     * 3
     */
    static final int IDX_KWE_PMI_WEBAPP_SERVLETS        = 3;
    /**
     * 4
     */
    static final int IDX_KWE_PMI_SERVLET                = 4;
    /**
     * 2
     */
    static final int IDX_KWE_PMI_EJB                    = 2;
    /**
     * 3
     */
    static final int IDX_KWE_PMI_METHODS_SUBMODULE      = 3;
    /**
     * 4
     */
    static final int IDX_KWE_PMI_EJBMETHOD              = 4;
    /**
     * 0
     */
    static final int IDX_KWE_PMI_EJBMETHOD_SUBCOLLECTION = 0;
    /**
     * 0
     */
    static final int IDX_KWE_PMI_WEBAPP_SUBMODULE       = 0;
    /**
     * 18
     */
    static final int IDX_KWE_PMI_CONTAINER_SPLIT        = 18;  
    
    // misc PMI info
    /**
     * ORB.thread.pool
     */
    static final String NAME_KWE_PMI_ORBPOOL           = "ORB.thread.pool";
    /**
     * Servlet.Engine.Transports
     */
    static final String NAME_KWE_PMI_TRANPOOL          = "Servlet.Engine.Transports";
    /**
     * Default EJB Container
     */
    static final String NAME_KWE_PMI_DEFAULT_CONTAINER = "Default EJB Container";
    /**
     * ProcessId
     */
    static final String PMI_PID   = "ProcessId";
    /**
     * StartTime
     */
    static final String PMI_START_TIME   = "StartTime";
    
//  canonical names under each PMI category
    /**
     * EJB counter names
     */
    static final String[] CN_EJB = {"",
                      "creates",
                      "removes",
                      "activates",
                      "passivates",
                      "instantiates",
                      "destroys",
                      "loads",
                      "stores",
                      "concurrentActives",
                      "concurrentLives",
                      "totalMethodCalls",
                      "avgMethodRt",
                      "avgMethodTotalRt",
                      "avgCreateTime",
                      "avgRemoveTime",
                      "avgLoadTime",
                      "avgStoreTime",
                      "activeMethods",
                      "getsFromPool",
                      "getsFound",
                      "returnsToPool",
                      "returnsDiscarded",
                      "drainsFromPool",
                      "avgDrainSize",
                      "poolSize",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "",
                      "", 
                      "", 
                      "", 
                      "", 
                      "", 
                      "",                                                                                          
                      "beanModule.methods",
                      "methodCalls",
                      "methodRt" };              
    /**
     * database connection pool counter names
     */
    static final String[] CN_DBPOOL = {"",
                     "numCreates",
                     "numDestroys",
                     "numAllocates",
                     "numReturns",
                     "poolSize",
                     "concurrentWaiters",
                     "avgWaitTime",
                     "faults",
                     "percentUsed",
                     "percentMaxed",
                     "prepStmtCacheDiscards" };
    /**
     * JVM runtime counter names
     */
    static final String[] CN_RUNTIME = {"",
                       "totalMemory",
                       "freeMemory",
                       "usedMemory" 
             };
    /**
     * thread pool counter names
     */
    static final String[] CN_THREADPOOL = {"",
                          "threadCreates",
						  "threadDestroys",
						  "activeThreads",
						  "poolSize",
						  "percentMaxed"
			};
    /**
     * ORB thread pool counter names
     */
	static final String[] CN_ORB_THREADPOOL = {"",
							"orb_threadCreates",
							"orb_threadDestroys",
							"orb_activeThreads",
							"orb_poolSize",
							"orb_percentMaxed"
			};
    /**
     * web container thread pool counter names
     */
	static final String[] CN_WC_THREADPOOL = {"",
							"wc_threadCreates",
							"wc_threadDestroys",
							"wc_activeThreads",
							"wc_poolSize",
							"wc_percentMaxed"
			};
    /**
     * HTTP session counter names
     */
	static final String[] CN_HTTPSESSION = {"",
							"createdSessions",
							"invalidatedSessions",
							"finalizedSessions",
							"sessionLifeTime",
							"sessionInvalidateTime",
							"activeSessions",
							"liveSessions"							
			};
	/**
	 * web application counter names
	 */
	static final String[] CN_WEBAPP = {"",
							"numLoadedServlets",
							"numReloads",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"webAppModule.servlets",
							"totalRequests",
							"concurrentRequests",
							"responseTime",
							"numErrors",
							"loadedSince"                    
			};
	/**
	 * transaction counter names
	 */
	static final String[] CN_TRANSACTION = {"",
							"globalTransBegun",
							"globalTransInvolved",
							"localTransBegun",
							"activeGlobalTrans",
							"activeLocalTrans",
							"globalTranDuration",
							"localTranDuration",
							"globalBeforeCompletionDuration",
							"globalPrepareDuration",
							"globalCommitDuration",
							"localBeforeCompletionDuration",
							"localCommitDuration",
							"numOptimization",                        
							"globalTransCommitted",
							"localTransCommitted",
							"globalTransRolledBack",
							"localTransRolledBack",
							"globalTransTimeout",
							"localTransTimeout"                                                          
			};
	/**
	 * J2C connection counter names
	 */
	static final String[] CN_J2C = {"",
							"numManagedConnections",
							"numConnections" 
			};
	/**
	 * JVMPI counter names
	 */
	static final String[] CN_JVMPI = {"",
							"numGcCalls",
							"avgTimeBetweenGcCalls",
							"avgGcDuration",
							"numObjectsAllocated",
							"numObjectsFreed",
							"numObjectsMoved",
							"numThreadsStarted",
							"numThreadsDead",
							"numWaitsForLock",
							"avgTimeWaitForLock"                         
			};

	/**
	 * JSP file extensions
	 */
	static final String JSP_SUFFIX[] = { ".jsp", ".jsv", ".jsw" };
	
	/**
	 * Key name for the ORB pool's configured maximum size. It has no orb_ prefix, so it differs
	 * from every name in CN_ORB_THREADPOOL, including orb_poolSize, and the two cannot be confused
	 * by text.
	 */
	static final String ORB_POOL_CONFIG_SIZE = "configuredMaxSize";
	
	/**
	 * Web container counterpart of ORB_POOL_CONFIG_SIZE. Its text starts with webContainer rather
	 * than the wc_ prefix used in CN_WC_THREADPOOL, so it matches none of those counter names.
	 */
	static final String WEB_CONTAINER_CONFIG_MAXSIZE = "webContainerConfiguredMaxSize";
}
