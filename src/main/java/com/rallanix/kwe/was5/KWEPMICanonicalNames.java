package com.rallanix.kwe.was5;

/**
 * The PMI names of the WebSphere 4 client, plus the counter name tables that the WebSphere 5 and 6
 * code indexes. Interface fields are implicitly public, static and final, so every constant here
 * is shared by all implementors.
 */
interface KWEPMICanonicalNames extends com.rallanix.kwe.was4.KWEPMICanonicalNames
{

  /**
   * The bean counters of CN_EJB (ids 1 to 25) for the module and container summaries; the
   * method-level ids lie past its end, so they take the last part of their statistic name.
   */
  public static final String[] CN_EJB_SUMMARY = java.util.Arrays.copyOf(CN_EJB, 26);
  /**
   * servletSessionsModule as sample type 72. Ids 1 to 7 name the same counters as
   * CN_HTTPSESSION; SERVLET_SESSIONS_ATTRIBUTE_VALUES says which values each id gives.
   */
  public static final String[] CN_SERVLETSESSIONS =
  { // 18 data members
    "",                      // 0, skip symbol
    "createdSessions",       // 1
    "invalidatedSessions",   // 2
    "finalizedSessions",     // 3
    "sessionLifeTime",       // 4
    "sessionInvalidateTime", // 5
    "activeSessions",        // 6
    "liveSessions",          // 7
    "noRoomForNewSession",   // 8
    "cacheDiscards",         // 9
    "externalReadTime",      // 10
    "externalReadSize",      // 11
    "externalWriteTime",     // 12
    "externalWriteSize",     // 13
    "affinityBreaks",        // 14
    "timeSinceLastActivated",// 15
    "timeoutInvalidations",  // 16
    "activateNonExistSessions", // 17
    "sessionObjectSize",     // 18
  };
  /**
   * Rows indexed by the CN_SERVLETSESSIONS ids: each row lists value types ended by 0, and each
   * type gives one pair named CN_DATA_TYPE[type] + counter name. A row {0} gives one plain pair.
   */
  public static final int[][] SERVLET_SESSIONS_ATTRIBUTE_VALUES =
  {
    {0},                     // 0
    {0},                     // 1  count
    {0},                     // 2  count
    {0},                     // 3  count
    {5, 2, 3, 0},            // 4  time: mean, min, max
    {5, 2, 3, 0},            // 5  time
    {4, 6, 7, 0},            // 6  range: current, high, low
    {4, 6, 7, 0},            // 7  range
    {0},                     // 8  count
    {0},                     // 9  count
    {5, 2, 3, 0},            // 10 time
    {5, 2, 3, 0},            // 11 time
    {5, 2, 3, 0},            // 12 time
    {5, 2, 3, 0},            // 13 time
    {0},                     // 14 count
    {5, 2, 3, 0},            // 15 time
    {0},                     // 16 count
    {0},                     // 17 count
    {5, 2, 3, 0},            // 18 time
  };
  /**
   * Name prefix per value type: 1 total, 2 min, 3 max, 4 count (time) or current (range),
   * 5 mean, 6 high water mark, 7 low water mark.
   */
  public static final String[] CN_DATA_TYPE =
  {
    "", "total_", "min_", "max_", "cur_", "mean_", "high_", "low_"
  };
  /**
   * cacheModule (type 67, ids 1 and 2) and cacheModule.template (type 68, ids 21 to 30). The
   * extension ids start at this table's length, so they take their statistic's own name.
   */
  public static final String[] CN_CACHE =
  {
    "",                      // 0, skip symbol
    "maxInMemoryCacheSize",  // 1
    "inMemoryCacheSize",     // 2
    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", // 3 to 20
    "hitsInMemory",          // 21
    "hitsOnDisk",            // 22
    "explicitInvalidations", // 23
    "lruInvalidations",      // 24
    "timeoutInvalidations",  // 25
    "entries",               // 26
    "misses",                // 27
    "clientRequests",        // 28
    "jvmRequests",           // 29
    "remoteHits",            // 30
  };
  public static final String[] CN_CACHE_EXTENSION =
  {
    "cacheModule.template.percentEntry"
  };
  public static final String[] CN_THREADPOOL_EXTENSION =
  {
    "threadPoolModule.freePoolSize"
  };
  /**
   * orbPerfModule (type 70, ids 1 to 3) and orbPerfModule.interceptors (type 71, id 10).
   */
  public static final String[] CN_ORBPERF =
  {
    "",                      // 0, skip symbol
    "referenceLookupTime",   // 1
    "totalRequests",         // 2
    "concurrentRequests",    // 3
    "", "", "", "", "", "",  // 4 to 9
    "interceptorProcessingTime", // 10
  };
  /**
   * wlmModule.server (type 75, ids 1 to 3) and wlmModule.client (type 74, ids 11 to 13).
   */
  public static final String[] CN_WLM =
  {
    "",                      // 0, skip symbol
    "serverRequests",        // 1
    "serverResponseTime",    // 2
    "serverClusterUpdates",  // 3
    "", "", "", "", "", "", "", // 4 to 10
    "clientRequests",        // 11
    "clientResponseTime",    // 12
    "clientClusterUpdates",  // 13
  };
} // end of interface KWEPMICanonicalNames
