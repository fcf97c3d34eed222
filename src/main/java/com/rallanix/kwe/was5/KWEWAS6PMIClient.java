/*
 * Collects WebSphere PMI performance data for named application servers through each server's Perf
 * MBean and packs it into KWEPMISample rows of key=value pairs joined by the inherited delimiter;
 * it also reads and changes PMI instrumentation levels. The public sample methods check the server
 * and its cached PMI config, build a PMI path, fetch a WSStats tree, and pass that tree to a pack
 * method that walks the sub stats and calls packStats for each node. packStats names statistics
 * through per-type id tables and formats their values with getPerfValue. setInstruLevel resolves a
 * path to a StatDescData and writes enable lists back to the server. getPmiNameSpaces rebuilds the
 * per-server configs held in wasPMIConfigs.
 */
package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.pmi.PmiDataInfo;
import com.ibm.websphere.pmi.PmiModuleConfig;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.StatLevelSpec;
import com.ibm.websphere.pmi.stat.WSAverageStatistic;
import com.ibm.websphere.pmi.stat.WSCountStatistic;
import com.ibm.websphere.pmi.stat.WSRangeStatistic;
import com.ibm.websphere.pmi.stat.WSStatistic;
import com.ibm.websphere.pmi.stat.WSStats;
import com.ibm.websphere.pmi.stat.WSTimeStatistic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public final class KWEWAS6PMIClient extends KWEPMIClient {
	/**
	 * The single instance, created by the first getWAS6PMIClient call and returned by every later
	 * call.
	 */
	private static KWEWAS6PMIClient was6PMIClient = null;
	/**
	 * Shared by every instance method and assigned only in getWAS6PMIClient.
	 */
	private static Logger logger = null;
	/**
	 * Platform line separator, used only to put a sample dump on its own line in debug output.
	 */
	private static final String NEWLINE = System
			.getProperty("line.separator");

	/**
	 * These are the levels as this class uses them. Each value sets one more low bit than the one
	 * before (0, 1, 3, 7, 15). getKweInstrumentationLevel and getServerStatisticSet map the
	 * statistic set names None, Basic, Extended, All and Custom onto them in that order.
	 */
	private static final int KWE_PMI_INSTRULEVEL_NONE = 0;

	private static final int KWE_PMI_INSTRULEVEL_BASIC = 1;

	private static final int KWE_PMI_INSTRULEVEL_EXTENDED = 3;

	private static final int KWE_PMI_INSTRULEVEL_ALL = 7;

	/**
	 * Custom is the only level at which getInstrumentationLevel inspects each node's statistic ids
	 * to report a finer level.
	 */
	private static final int KWE_PMI_INSTRULEVEL_CUSTOM = 15;

	/**
	 * Describes what setCustomInstrumentationLevel should change: the PMI path a StatDescriptor is
	 * built from, whether the server query covers the whole sub tree, and the sample type that
	 * picks the enable lists.
	 */
	private class StatDescData {
		/* The full path to a given sample. */
		private String fullPath[] = null;

		/* The recursive indicator is true when the fullPath is a parent path. */
		private boolean recursive = false;

		/**
		 * Sample type read by setInstrumentationEnableList; the 0 set by the two-argument
		 * constructor matches none of its cases, so nothing would be written.
		 */
		private int sampleType = 0;

		public StatDescData(String fp[], boolean rec) {
			fullPath = fp;
			recursive = rec;
			sampleType = 0;
		}

		public StatDescData(String fp[], boolean rec, int type) {
			fullPath = fp;
			recursive = rec;
			sampleType = type;
		}

		public String[] getFullPath() {
			return fullPath;
		}

		public boolean isRecursive() {
			return recursive;
		}

		public void setSampleType(int type) {
			sampleType = type;
		}

		public int getSampleType() {
			return sampleType;
		}

	}

	/**
	 * Pairs the stats tree fetched by getWSPmiData with the server-wide level read in the same
	 * call, so each pack method receives both values from a single fetch.
	 */
	private class WSPMIData {
		private int kweInstruLevel = 0;

		private WSStats dataStats;

		public WSPMIData(WSStats wsStats, int instruLevel) {
			kweInstruLevel = instruLevel;
			dataStats = wsStats;
		}

		public int getInstrumentationLevel() {
			return kweInstruLevel;
		}

		public WSStats getWSStats() {
			return dataStats;
		}
	}

	/**
	 * Returns the shared client and creates it on the first call only. Later calls still apply the
	 * tracing level and console handle, but they ignore the node, version and directory arguments.
	 * A constructor failure is rethrown and leaves the instance null, so the next call tries
	 * again.
	 */
	public static KWEWAS6PMIClient getWAS6PMIClient(String wasVersion,
			int tracingLevel, String nodeName, String _wasHome,
			String _wsInstanceHome) throws KWEPMIException {
		// The logger is only assigned here. Instance methods call it without a null check, so they
		// rely on this factory having run first.
		if (logger == null) {
			logger = getLogger();
		}
		setRAS1Trace(tracingLevel);

		logger.debug("> getWAS6PMIClient");
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer()
					.append("d getWAS6PMIClient parameters: ")
					.append(wasVersion).append(" ").append(tracingLevel)
					.toString());
		}
		setSystemConsoleHandle(tracingLevel);
		if (was6PMIClient == null) {
			try {
				was6PMIClient = new KWEWAS6PMIClient(_wasHome, nodeName,
						wasVersion, _wsInstanceHome);
			} catch (KWEPMIException e) {
				logger.debug("d getWAS6PMIClient - failed");
				throw e;
			}
		}
		logger.debug("< getWAS6PMIClient");
		return was6PMIClient;
	}

	/**
	 * Same as the five-argument factory, with both home directories passed as null.
	 */
	public static KWEWAS6PMIClient getWAS6PMIClient(String wasVersion,
			int tracingLevel, String nodeName) throws KWEPMIException {
		return getWAS6PMIClient(wasVersion, tracingLevel, nodeName, null, null);
	}

	protected KWEWAS6PMIClient(String wasHomeDirParm, String _nodeName,
			String wasVersion, String _wsInstanceHome) throws KWEPMIException {
		super(wasHomeDirParm, _nodeName, wasVersion, _wsInstanceHome);
	}

	/**
	 * Builds one appserver row from the JVM runtime, servlet session and thread pool modules. Each
	 * module is fetched and packed inside its own try, so a failing module only loses its own
	 * pairs and the others still reach the row. An unknown server throws error 105. A null cached
	 * config gives a sample with a single empty row.
	 */
	public KWEPMISample getAppServerSample(String serverName)
			throws KWEPMIException {

		logger.debug("> getAppServerSample");
		KWEPMISample pmiSample = new KWEPMISample(1);
		try {
			StringBuffer sbuf = new StringBuffer(1000);
			KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
			if (serverEntry == null) {
				logger
						.error(new StringBuffer()
								.append(
										"e getAppServerSample for [")
								.append(serverName).append("] ")
								.append("Wrong WAS server name")
								.toString());
				String[] errVars = { serverName };
				logger.debug("< getAppServerSample - failed");
				throw new KWEPMIException(2, 105, errVars);
			}

			KWEPMIConfig curConfig = null;
			try {
				curConfig = getCachedPmiConfig2(serverName);
			} catch (KWEPMIException e) {
				logger.debug("< getAppServerSample - failed");
				throw e;
			}

			if (curConfig == null) {
				pmiSample.addARow("");
				return pmiSample;
			}

			// Retrieve the data from the jvmrun, servletsession, and threadpool
			// modules(optional)

			ObjectName[] moduleObjNames = { serverEntry.jvmOName,
					serverEntry.servletSessionsOName, serverEntry.thPoolOName };
			// The three arrays are parallel. Index 0 is the JVM module with sample type 10, index
			// 1 the servlet session module with 72, and index 2 the thread pool module with 73. A
			// null ObjectName on the server entry skips that index.
			String[] moduleNames = { "jvmRuntimeModule",
					"servletSessionsModule", "threadPoolModule" };

			int[] sampleNames = { 10, 72, 73 };
			String[] instruLevelNames = { "jvm_il", "session_il", "thread_il" };

			// Loop on each module: retrieve its stats, and put in sample:
			String fullPath[] = new String[1];
			for (int i = 0; i < moduleNames.length; i++) {
				if (moduleObjNames[i] == null)
					continue;
				try {
					fullPath[0] = moduleNames[i];
					WSPMIData wsData = getWSPmiData(serverName, fullPath, true);
					WSStats dataStats = wsData.getWSStats();
					int kweInstruLevel = wsData.getInstrumentationLevel();

					// Sample type 10 has no enable lists, so under the custom level this gives 15
					// when the module has statistics and 0 when it has none. At any other level it
					// is the server-wide level unchanged.
					int instruLevel = getInstrumentationLevel(
							sampleNames[i], dataStats, kweInstruLevel);

					if (sampleNames[i] == 10) {
						sbuf.append(instruLevelNames[0]).append('=').append(
								instruLevel).append(delimiter);

						// JVM values are packed with their own id table and times-1000 scaling,
						// not through the generic packStats path used for the session module.
						sbuf.append(packJVMStats(dataStats));
					} else if (sampleNames[i] == 72) {
						sbuf.append(instruLevelNames[1]).append('=').append(
								instruLevel).append(delimiter);
						sbuf.append(packStats(dataStats, 72));
					} else if (sampleNames[i] == 73) {
						sbuf.append(instruLevelNames[2]).append('=').append(
								instruLevel).append(delimiter);
						// The thread pool pairs carry their own otp_il and wc_il levels for each
						// pool, written after the module-wide thread_il.
						sbuf.append(packThreadPools(dataStats, serverName,
								kweInstruLevel));
					}
				} catch (Exception e) {
					// Any failure, including a remote error inside getWSPmiData, is only logged at
					// debug level, and the loop moves on to the next module.
					logger
							.debug(new StringBuffer()
									.append(
											"< getAppServerSample - failed : module - ")
									.append(moduleNames[i]).toString());
				}
			}

			pmiSample.addARow(sbuf.toString());
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuffer().append(
						"d getAppServerSample - Sample").append(NEWLINE)
						.append(pmiSample.toString()).toString());
			}
		} catch (RuntimeException rnex) {
			// Runtime exceptions are logged and rethrown; a KWEPMIException from the config lookup
			// passes through without this log.
			logger.error("e getAppServerSample: "
					+ "Exception while getting data: ", rnex);
			throw rnex;
		} finally {
			logger.debug("< getAppServerSample");
		}
		return pmiSample;
	}

	/**
	 * Packs jvmRuntimeModule statistics under CN_RUNTIME names. HeapSize is the range statistic's
	 * current value times 1000. UpTime becomes a start time: last sample time minus count times
	 * 1000, so a count of 60 sampled at 500,000 gives 440,000. Any other statistic with a
	 * non-empty name is its plain value times 1000. The index catch sits outside the loop, so an
	 * id past the end of CN_RUNTIME ends packing there and keeps only the pairs written before it.
	 */
	private String packJVMStats(WSStats jvmStats) {

		int numStats = 0;
		StringBuffer sbuf = new StringBuffer(1000);
		logger.debug("> packJVMStats(O)");
		numStats = jvmStats.numStatistics();

		if (numStats > 0) {
			String[] pmiDataIdsMapping = assignPmiDataIdsMapping(jvmStats, 10);
			try {
				WSStatistic[] jvmStatList = jvmStats.getStatistics();
				for (int i = 0; i < jvmStatList.length; i++) {
					WSStatistic jvmStatistic = jvmStatList[i];
					String statName = jvmStatistic.getName();
					int statId = jvmStatistic.getId();
					// HeapSize and UpTime are matched by name, ignoring case, before the id table
					// decides whether a statistic is written at all.
					if (statName.equalsIgnoreCase("HeapSize")) {
						WSRangeStatistic rStat = (WSRangeStatistic) jvmStatistic;
						sbuf.append(pmiDataIdsMapping[statId]).append('=')
								.append(rStat.getCurrent() * 1000L)
								.append(delimiter);
					} else if (statName.equalsIgnoreCase("UpTime")) {
						WSCountStatistic plong = (WSCountStatistic) jvmStatistic;
						long value = plong.getCount();

						long sampleTime = plong.getLastSampleTime();
						sbuf.append(pmiDataIdsMapping[statId]).append('=')
								.append(sampleTime - (value * 1000L)).append(
										delimiter);
					} else if (!(pmiDataIdsMapping[statId]).equals("")) {
						// Only statistics whose value is a plain number parse here. A
						// "total/count" value or a null value throws NumberFormatException, which
						// this method does not catch. The product is long arithmetic.
						sbuf.append(pmiDataIdsMapping[statId]).append('=')
								.append(
										Long.parseLong(getPerfValue(jvmStatistic)) * 1000L)
								.append(delimiter);

					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				if (logger.isDebugEnabled()) {
					logger
							.debug("d Encountered dataIds element not in CanonicalNames");
				}
			}
		}
		logger.debug("< packJVMStats(O)");
		return sbuf.toString();
	}

	/**
	 * To handle Parallelism a JVM reported as not available to take samples
	 * check to see if it is actually up and returns approximate start time if
	 * it is.
	 * 
	 * @return the JVM start time in internal long format
	 */
	protected long getJVMStartTime(String serverName) {

		// Looks up the server's admin client and defers to the two-argument form, so the same -1
		// and -2 results apply.
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("> getJVMStartTime(S): ")
					.append(serverName).toString());
		}
		AdminClient adminClient = getAdminClient(serverName);

		long startTime = getJVMStartTime(serverName, adminClient);
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("< getJVMStartTime(S): ")
					.append(serverName).toString());
		}
		return startTime;
	}

	/**
	 * To handle Parallelism a JVM reported as not available to take samples
	 * check to see if it is actually up and returns approximate start time if
	 * it is.
	 * 
	 * @return the JVM start time in internal long format, -1 when not
	 *         available, -2 when the server could not be reached
	 */
	protected long getJVMStartTime(String serverName, AdminClient adminClient) {

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("> getJVMStartTime(SO): ")
					.append(serverName).toString());
		}
		// -1 remains the result when no Perf MBean, no JVM MBean or no UpTime statistic is found,
		// or when the stats call fails with KWEPMIException.
		long returnValue = -1;
		ObjectName jvmObj = null;

		ObjectName perfObj = getPerfMBeanObjectName(serverName);
		if (perfObj != null) {
			boolean jvmDataFound = false;
			try {

				logger.debug("d Remote call to WAS - Querying JVM MBean.");
				// Pattern query on the process key; when several JVM MBeans match, the set
				// iterator's first one is used.
				Set jvmObjSet = adminClient.queryNames(new ObjectName(
						"WebSphere:type=JVM,process=" + serverName + ",*"),
						null);
				if (jvmObjSet.size() > 0) {
					Iterator jvmIterator = jvmObjSet.iterator();
					jvmObj = (ObjectName) jvmIterator.next();

					if (jvmObj != null) {
						try {
							WSStats jvmStats = getWSStats(serverName, jvmObj,
									true);
							WSCountStatistic uptimeStat = (WSCountStatistic) jvmStats
									.getStatistic("UpTime");
							if (uptimeStat != null) {
								// The start time is the last sample time minus the count times
								// 1000. For example, a count of 120 sampled at 1,000,000 gives
								// 880,000.
								returnValue = uptimeStat.getLastSampleTime()
										- (uptimeStat.getCount() * 1000L);

								jvmDataFound = true;
							}
						} catch (KWEPMIException kwex) {
							// A stats failure is logged and treated like missing data, giving -1
							// rather than -2.
							logger
									.error(new StringBuffer().append(
											"e getJVMStartTime - Server: ")
											.append(serverName).append(
													", Exception: ").append(
													kwex.getMessage())
											.toString());
						}
					}
				}
			} catch (MalformedObjectNameException e) {
				logger.error("e getJVMStartTime(SO) - ", e);
			} catch (ConnectorException e) {
				// Only a connector failure returns -2; a malformed name is logged and falls
				// through to the default result of -1.
				logger.error("e getJVMStartTime(SO) - "
						+ "Server may have stopped: ", e);
				logger.debug("< getJVMStartTime(SO)");
				return -2;
			}
			if (!jvmDataFound) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuffer().append(
							"getJVMStartTime - JVM data not available for server ")
							.append(serverName).toString());
				}
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger
						.debug(new StringBuffer()
								.append(
										"d getJVMStartTime: PMI not available for server ")
								.append(serverName).toString());
			}
		}

		logger.debug("< getJVMStartTime(SO)");
		return returnValue;
	}

	/**
	 * Packs only the ORB.thread.pool and WebContainer sub stats of the thread pool module into the
	 * appserver row. Each gets its own level, its configured maximum size when the server entry
	 * has one, and its statistics named from that pool's canonical table. Other pools are skipped.
	 * Unlike packStats, an id at or beyond the table length is dropped rather than named from the
	 * statistic.
	 */
	private String packThreadPools(WSStats wsStats, String serverName,
			int kweInstruLevel) {

		logger.debug("> packThreadPools");
		StringBuffer sbuf = new StringBuffer(1000);
		// The server entry is read from allServers with no null check, so the caller must pass a
		// known server name.
		KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) allServers
				.get(serverName);
		HashMap hmThreadPools = serverEntry.getThreadPoolsConfigInfo();

		int instruLevel = 0;
		String[] was35StyleNames = null;
		// Only two types are supported: ORB or Web Container:
		WSStats[] subStatsList = wsStats.getSubStats();
		if (subStatsList != null && subStatsList.length > 0) {
			for (int i = 0; i < subStatsList.length; i++) {
				WSStats thPoolStats = subStatsList[i];
				instruLevel = getInstrumentationLevel(73, thPoolStats,
						kweInstruLevel);
				Integer threadPoolSize = null;
				// Reset for each pool, so a pool matching neither name adds no statistics.
				was35StyleNames = null;
				String thPoolName = thPoolStats.getName();
				if (thPoolName.equals("ORB.thread.pool")) {
					was35StyleNames = KWEPMICanonicalNames.CN_ORB_THREADPOOL;
					sbuf.append("otp_il").append('=').append(instruLevel)
							.append(delimiter);
					threadPoolSize = (Integer) hmThreadPools
							.get("ORB.thread.pool");
					if (threadPoolSize != null) {
						sbuf.append("configuredMaxSize").append('=').append(
								threadPoolSize).append(delimiter);
					}
				} else if (thPoolName.equals("WebContainer")) {
					was35StyleNames = KWEPMICanonicalNames.CN_WC_THREADPOOL;
					sbuf.append("wc_il").append('=').append(instruLevel)
							.append(delimiter);
					threadPoolSize = (Integer) hmThreadPools.get("WebContainer");
					if (threadPoolSize != null) {
						sbuf.append("webContainerConfiguredMaxSize").append('=')
								.append(threadPoolSize).append(delimiter);
					}

				}
				// Put the data into the buffer:
				if (was35StyleNames != null) {
					WSStatistic[] statisticList = thPoolStats.getStatistics();
					if (statisticList != null) {
						for (int j = 0; j < statisticList.length; j++) {
							int dataId = statisticList[j].getId();
							// Values come from getPerfValue, so time and average statistics appear
							// as total/count strings such as 500/4.
							if (dataId < was35StyleNames.length) {
								sbuf.append(was35StyleNames[dataId]).append('=')
										.append(getPerfValue(statisticList[j]))
										.append(delimiter);
							}
						}
					}
				}
			}
		}
		logger.debug("< packThreadPools");
		return sbuf.toString();
	}

	/**
	 * 
	 * @param adminConfigNodeName
	 *            is a node used to manage WAS
	 * @param sd
	 *            is a StatDescriptor object when not null.
	 */
	protected KWEPMISample getSample(String adminConfigNodeName,
			String serverName, ObjectName objName, StatDescriptor sd,
			boolean isRecursive, String pmiModule, String entryName,
			int sampleType, boolean isWASLevelSummary) throws KWEPMIException {

		// Fetches one WSStats, by StatDescriptor when sd is given and otherwise by ObjectName, and
		// packs it with packWSSample. A fetch failure is logged and rethrown. A null stats result
		// returns an empty sample of sampleType. A runtime exception during packing is logged, and
		// the method returns whatever tempSam holds, which is null when packWSSample itself threw.
		String methodName = "getSample(SSOOBSSIB)";
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("> getSample(SSOOBSSIB)")
					.append(" - ").append(serverName).toString());
		}

		KWEPMISample tempSam = null;
		try {
			WSStats pmiStat = null;
			try {
				pmiStat = getWSStats(adminConfigNodeName, serverName, objName,
						sd, isRecursive);
			} catch (KWEPMIException e) {
				logger
						.error(new StringBuffer().append("e getSample(SSOOBSSIB)")
								.append(" - failed: ").append(e.getMessage())
								.toString());
				throw e;
			}
			if (pmiStat == null) {
				StringBuffer sBuff = new StringBuffer(256);
				sBuff.append("< getSample(SSOOBSSIB) ").append(
						" - empty sample: ").append("[pmiModule - ").append(
						(entryName == null) ? pmiModule : entryName).append(
						" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
				return new KWEPMISample(sampleType);
			}
			tempSam = packWSSample(pmiStat, sampleType, isWASLevelSummary,
					serverName);
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuffer().append(
						"d getSample(SSOOBSSIB) - Sample").append(NEWLINE)
						.append(tempSam.toString()).toString());
			}
		} catch (RuntimeException rnex) {
			logger
					.error("e getSample(SSOOBSSIB) "
							+ "- Runtime Exception. ", rnex);
			return tempSam;
		} finally {
			logger.debug("< getSample(SSOOBSSIB)");
		}
		return tempSam;
	}

	/**
	 * Asks the Perf MBean for the stats under one MBean name through getStatsObject, recursive or
	 * not. Any exception from the lookups or the remote call ends as KWEPMIException 116, carrying
	 * the ObjectName's name key and the message. A null result ends as 117. So a caller never gets
	 * null back from this form.
	 */
	private WSStats getWSStats(String serverName, ObjectName on,
			boolean isRecursive) throws KWEPMIException {
		if (logger.isDebugEnabled()) {
			logger.debug("> getWSStats(SOB)");
			logger.debug(new StringBuffer().append(
					"d getWSStats(SOB) for [").append(on.toString()).append(
					"]").toString());
		}

		Set perfObjSet = null;
		WSStats pmiStats = null;
		try {
			AdminClient adminClient = getAdminClient(serverName);
			ObjectName perfObj = getPerfMBeanObjectName(serverName);
			Object[] params = new Object[2];
			params[0] = on;
			// The signature strings must match the MBean operation's parameter types exactly,
			// because JMX chooses among overloaded operations by them.
			params[1] = new Boolean(isRecursive);
			String signature[] = new String[] {
					"javax.management.ObjectName", "java.lang.Boolean" };
			pmiStats = (WSStats) adminClient.invoke(perfObj, "getStatsObject",
					params, signature);
		} catch (Exception e) {
			logger.error(new StringBuffer().append(
					"e getWSStats(SOB) for [").append(on.toString()).append(
					"]").toString(), e);
			String[] errVars = new String[2];
			errVars[0] = on.getKeyProperty("name");
			errVars[1] = e.getMessage();
			logger.debug("< getWSStats(SOB) - failed");
			throw new KWEPMIException(2, 116, errVars);
		}
		if (pmiStats == null) {
			logger.error(new StringBuffer().append(
					"e getWSStats(SOB) - 1 for [").append(on.toString())
					.append("] - ").append("PMI data is null").toString());
			String[] errVars = new String[1];
			errVars[0] = on.getKeyProperty("name");
			logger.debug("< getWSStats(SOB) - failed");
			throw new KWEPMIException(2, 117, errVars);
		}
		logger.debug("< getWSStats(SOB)");
		return pmiStats;
	}

	/**
	 * Chooses between the two fetch forms by whether a StatDescriptor is given; nodeName is not
	 * used.
	 */
	protected WSStats getWSStats(String nodeName, String serverName,
			ObjectName on, StatDescriptor sd, boolean recursive)
			throws KWEPMIException {

		logger.debug("> getWSStats(SSOOB)");
		WSStats wsStats = null;
		if (sd == null) {
			wsStats = getWSStats(serverName, on, recursive);
		} else {
			wsStats = getWSStats(serverName, on, sd, recursive);
		}
		logger.debug("< getWSStats(SSOOB)");
		return wsStats;
	}

	/**
	 * Fetches the stats for one StatDescriptor with getStatsArray, then asks getConfig for the
	 * module config and attaches it with setConfig. The config is looked up by the first path
	 * element when the ObjectName's type key is Server, and by the ObjectName itself otherwise.
	 * Errors map to 116 and a null result to 117, both carrying the first path element.
	 */
	protected WSStats getWSStats(String serverName, ObjectName on,
			StatDescriptor sd, boolean recursive) throws KWEPMIException {
		String methodName = "getWSStats(SOOB) with StatDescriptor";
		WSStats stats = null;
		if (logger.isDebugEnabled()) {
			String path[] = sd.getPath();
			StringBuffer sbuf = new StringBuffer(256);
			for (int i = 0; i < path.length; i++) {
				sbuf.append(path[i]).append(" ");
			}
			logger.debug(new StringBuffer().append(
					"d getWSStats(SOOB) with StatDescriptor for [").append(
					sbuf.toString()).append("]").toString());
		}

		AdminClient adminClient = getAdminClient(serverName);
		ObjectName perfObj = getPerfMBeanObjectName(serverName);

		try {
			// getStatsArray takes an array of descriptors and returns one WSStats per descriptor,
			// so only element 0 is read.
			StatDescriptor statdescArray[] = new StatDescriptor[1];
			statdescArray[0] = sd;
			Object[] params = new Object[2];
			params[0] = statdescArray;
			params[1] = new Boolean(recursive);
			String signature[] = new String[] {
					"[Lcom.ibm.websphere.pmi.stat.StatDescriptor;",
					"java.lang.Boolean" };
			WSStats[] statsArray = (WSStats[]) adminClient.invoke(perfObj,
					"getStatsArray", params, signature);
			if (statsArray != null && statsArray.length > 0) {
				stats = statsArray[0];
				if (stats != null) {

					params = new Object[1];
					String type = on.getKeyProperty("type");
					if (type.equals("Server")) {
						params[0] = sd.getPath()[0];
						signature = new String[] { "java.lang.String" };
					} else {
						params[0] = on;
						signature = new String[] { "javax.management.ObjectName" };
					}
					PmiModuleConfig pmiConfig = (PmiModuleConfig) adminClient
							.invoke(perfObj, "getConfig", params, signature);
					stats.setConfig(pmiConfig);
				}
			}

		} catch (Exception e) {
			logger.error(new StringBuffer().append(
					"e getWSStats(SOOB) with StatDescriptor for [").append(
					sd.toString()).append("]").toString(), e);
			String[] errVars = new String[2];
			errVars[0] = sd.getPath()[0];
			errVars[1] = e.getMessage();
			logger.debug("< getWSStats(SOOB) with StatDescriptor - failed");
			throw new KWEPMIException(2, 116, errVars);
		}
		if (stats == null) {
			logger.error(new StringBuffer().append(
					"e getWSStats(SOOB) with StatDescriptor for [").append(
					sd.toString()).append("] - ").append(
					"PMI data is null").toString());
			String[] errVars = new String[1];
			errVars[0] = sd.getPath()[0];
			logger.debug("< getWSStats(SOOB) with StatDescriptor - failed");
			throw new KWEPMIException(2, 117, errVars);
		}
		logger.debug("< getWSStats(SOOB) with StatDescriptor");
		return stats;
	}

	/**
	 * @param sampleType
	 *            is from KWEPMISample.java definitions.
	 */
	private KWEPMISample packWSSample(WSStats stat, int sampleType,
			boolean isWASLevelSummary, String serverName) {
		// Reads the server's current statistic set with a remote call on every use, then packs at
		// that level. takeSamples reads the level once and calls the five-argument form directly.
		logger.debug("> packWSSample(OIBS)");
		int kweInstruLevel = getServerStatisticSet(serverName);
		KWEPMISample pmiSample = packWSSample(stat, sampleType,
				isWASLevelSummary, serverName, kweInstruLevel);
		logger.debug("< packWSSample(OIBS)");
		return pmiSample;
	}

	/**
	 * @param sampleType
	 *            is from KWEPMISample.java definitions.
	 */
	private KWEPMISample packWSSample(WSStats stat, int sampleType,
			boolean isWASLevelSummary, String serverName, int kweInstruLevel) {

		// Packs a module's stats into rows. Except for sample type 9, the first row describes the
		// node itself. Later rows come from sub stats: types 7, 9 and 69 skip one level and write
		// one row per grandchild, type 73 adds each child's configured pool size, and all other
		// types write one row per child. Types 67 and 70, and summary calls, stop after the first
		// row.
		logger.debug("> packWSSample(OIBSI)");
		KWEPMISample tempSam = new KWEPMISample(sampleType);
		if (stat == null) {
			return tempSam;
		}
		// Level for the node itself; each sub stats row recomputes its level from its own node
		// below.
		int instruLevel = getInstrumentationLevel(sampleType, stat,
				kweInstruLevel);
		StringBuffer sbuf = new StringBuffer(1000);
		WSStats[] substats = (WSStats[]) stat.getSubStats();

		// ClientSampleKeys rows give the level key in column 0, the resource key in column 1 and
		// the summary resource name in column 2.
		String ilName = ClientSampleKeys[sampleType][0];
		String sampleName = ClientSampleKeys[sampleType][1];

		if (sampleType != 9) {
			// Type 3 always takes the summary branch, even with no sub stats, and any node with
			// sub stats takes it too. Only a childless, non-summary node is named after itself.
			if (substats == null && !isWASLevelSummary && sampleType != 3) {
				sbuf.append(sampleName).append('=').append(stat.getName())
						.append(delimiter);
			} else {
				sbuf.append(sampleName).append('=').append(
						ClientSampleKeys[sampleType][2]).append(delimiter);
				sbuf.append("summary").append('=').append(1).append(delimiter);
			}
			sbuf.append(ilName).append('=').append(instruLevel).append(
					delimiter);

			int length = (stat.getStatistics()).length;
			if (length > 0) {
				String statData = packStats(stat, sampleType);
				if (statData != null)
					sbuf.append(statData);
			}
			// Get the server weight for the WLM server sample
			if (sampleType == 75) {
				Integer weight = getServerWeight(serverName);
				if (weight != null) {
					sbuf.append("serverWeight").append('=').append(weight)
							.append(delimiter);
				}
			}

			// Add the packed data to the sample list:
			tempSam.addARow(sbuf.toString());
			// The buffer is reused, so it is cleared after every addARow to keep rows from running
			// together.
			sbuf.setLength(0);

			// Only return server cache and ORB data at the summary level
			if (sampleType == 67 || sampleType == 70 || isWASLevelSummary) {
				return tempSam;
			}
		}

		// Type 9 reaches here without a header row, so all its rows come from grandchildren.
		if (substats != null && substats.length != 0) {
			int length = 0;
			String subData = null;

			switch (sampleType) {
			case 7:
			case 9:
			case 69:
				// Got to go two levels deeper into the StatsAPI
				for (int j = 0; j < substats.length; j++) {
					// One row per grandchild; children whose sub stats are null or empty add
					// nothing.
					WSStats[] sub2stats = (WSStats[]) substats[j]
							.getSubStats();
					if (sub2stats == null || sub2stats.length == 0)
						continue;
					for (int i = 0; i < sub2stats.length; i++) {
						if (sampleType == 9) {
							// Type 9 rows also carry the application name from the top node, and
							// is_jsp: 2 when isJSP matches the resource name, 1 otherwise.
							sbuf.append("appl_name").append('=').append(
									stat.getName()).append(delimiter);
							sbuf.append("is_jsp").append('=').append(
									isJSP(sub2stats[i].getName()) ? 2 : 1)
									.append(delimiter);
						}

						instruLevel = getInstrumentationLevel(sampleType,
								sub2stats[i], kweInstruLevel);
						String wasResourceName = sub2stats[i].getName();
						sbuf.append(sampleName).append('=').append(
								wasResourceName).append(delimiter);

						sbuf.append(ilName).append('=').append(instruLevel)
								.append(delimiter);
						if (sampleType == 7 || sampleType == 69) {
							// The pool size comes from the server entry first and from the
							// bootstrap WAS config when the entry has none. The name is trimmed
							// before both lookups. If neither source has a size, the key is left
							// out.
							Integer poolSize = ((KWEWAS5ServerEntry) allServers
									.get(serverName))
									.getConnectionPoolSize(wasResourceName
											.trim());
							if (poolSize == null) {
								poolSize = was5BootStrap.getWASConfig()
										.getConnectionPoolSize(
												wasResourceName.trim());
							}
							if (poolSize != null) {
								sbuf
										.append(
												"connectionPoolConfiguredMaxSize")
										.append('=').append(poolSize).append(
												delimiter);
							}
						}
						length = sub2stats[i].getStatistics().length;
						if (length > 0) {
							// Append to Sample
							subData = packStats(sub2stats[i], sampleType);
							if (subData != null)
								sbuf.append(subData);
						}
						// Add the data to the sample list:
						tempSam.addARow(sbuf.toString());
						sbuf.setLength(0);
					}
				}
				break;
			case 73: {
				// Put the configured max size of the thread pool into the
				// sample:
				KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) allServers
						.get(serverName);
				// Sizes are looked up by each child's PMI name, so a child whose name is missing
				// from the map gets no configuredMaxSize.
				HashMap hmThreadPools = serverEntry.getThreadPoolsConfigInfo();
				for (int i = 0; i < substats.length; i++) {
					instruLevel = getInstrumentationLevel(sampleType,
							substats[i], kweInstruLevel);
					String wasResourceName = substats[i].getName();
					sbuf.append(sampleName).append('=').append(
							substats[i].getName()).append(delimiter);
					sbuf.append(ilName).append('=').append(instruLevel).append(
							delimiter);
					Integer poolSize = (Integer) hmThreadPools
							.get(wasResourceName);
					if (poolSize != null) {
						sbuf.append("configuredMaxSize").append('=').append(
								poolSize).append(delimiter);
					}

					length = substats[i].getStatistics().length;
					if (length > 0) {
						// Append to Sample
						subData = packStats(substats[i], sampleType);
						if (subData != null)
							sbuf.append(subData);
					}
					// Add the data to the sample list:
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
				break;
			}
			default:
				for (int i = 0; i < substats.length; i++) {
					instruLevel = getInstrumentationLevel(sampleType,
							substats[i], kweInstruLevel);

					sbuf.append(sampleName).append('=').append(
							substats[i].getName()).append(delimiter);

					sbuf.append(ilName).append('=').append(instruLevel).append(
							delimiter);

					length = substats[i].getStatistics().length;
					if (length > 0) {
						// Append to Sample
						subData = packStats(substats[i], sampleType);
						if (subData != null) {
							sbuf.append(subData);

							// Get the sub stats for time spent in Web container
							// from Web App sample
							if (sampleType == 8) {
								WSStats[] sub2stats = (WSStats[]) substats[i]
										.getSubStats();
								if (sub2stats != null && sub2stats.length > 0) {
									instruLevel = getInstrumentationLevel(
											sampleType, sub2stats[0],
											kweInstruLevel);
									sbuf.append("websub_il").append('=')
											.append(instruLevel).append(
													delimiter);
									sbuf.append(packStats(sub2stats[0],
											sampleType));
								}
							}
						}
					}
					// Add the data to the sample list:
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
				break;
			}
		}
		logger.debug("< packWSSample(OIBSI)");
		return tempSam;
	}

	/**
	 * @param sampleType
	 *            is from KWEPMISample.java definitions.
	 */
	private String packStats(WSStats stat, int sampleType) {
		// Writes name=value pairs for each statistic of one node. Names come from the sample
		// type's id table, or from the statistic name for ids past its end, and names mapped to an
		// empty string are skipped. When assignPmiDataValueMapping has a row for the id, each
		// entry of that row writes its own pair. Without such a row, one pair in the default value
		// format is written.
		logger.debug("> packStats(OI)");

		StringBuffer sbuf = new StringBuffer(1000);
		// Check stat to make sure it is not null:
		if (stat == null) {
			logger.debug("< packStats(OI): Input parameter stat = null.");
			return "";
		}

		// Retrieve data from the stat:
		WSStatistic[] dataMembers = stat.getStatistics();

		if (dataMembers != null && dataMembers.length > 0) {
			String[] pmiDataIdsMapping = assignPmiDataIdsMapping(stat,
					sampleType);
			// A null value table means every statistic gets the single default-format pair.
			int[][] pmiDataAttrValues = assignPmiDataValueMapping(sampleType);

			for (int i = 0; i < dataMembers.length; i++) {
				int dataId = dataMembers[i].getId();

				try {
					String pmiDataName = getPmiDataName(dataId, dataMembers[i],
							pmiDataIdsMapping);

					if (!pmiDataName.equals("")) {
						if (pmiDataAttrValues == null
								|| pmiDataAttrValues[dataId][0] == 0) {
							sbuf.append(pmiDataName).append('=').append(
									getPerfValue(dataMembers[i])).append(
									delimiter);
						} else {
							// The row is a list of value indexes ended by 0. Each index prefixes
							// the key with CN_DATA_TYPE[index] and takes the matching field from
							// getPerfValue. For example, a row {1, 4, 0} writes a total pair and a
							// count pair for a time statistic, or a default-format pair and a
							// current pair for a range statistic.
							for (int j = 0; (pmiDataAttrValues[dataId][j] != 0); j++) {
								int valueIndex = pmiDataAttrValues[dataId][j];
								sbuf.append(
										KWEPMICanonicalNames.CN_DATA_TYPE[valueIndex])
										.append(pmiDataName).append('=')
										.append(
												getPerfValue(dataMembers[i],
														valueIndex)).append(
												delimiter);
							}
						}
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					// Only this statistic is lost, and the loop continues with the next one. Any
					// pairs already appended for it stay in the buffer.
					if (logger.isDebugEnabled()) {
						logger
								.debug(new StringBuffer()
										.append(
												"d Encountered dataIds<")
										.append(dataId)
										.append(
												"> element not in CanonicalNames: sampleType<")
										.append(sampleType).append(">")
										.toString());
					}
				}
			}
		}
		logger.debug("< packStats(OI)");
		return sbuf.toString();
	}

	/**
	 * Formats one statistic by its PmiDataInfo type. Type 2 gives the count, types 4 and 6 give
	 * total/count (500 and 4 give 500/4), and types 5 and 7 give the integral over the elapsed
	 * time. Other types give null. A null data info returns null, and a runtime exception such as
	 * a failed cast is logged and also returns null, because value is only set after the cast.
	 */
	private String getPerfValue(WSStatistic pmiValue) {

		logger.debug("> getPerfValue(O)");
		// This method only takes one parameter.
		// It determines the type of value based
		// on the type of WSStatistic.

		String value = null;
		PmiDataInfo data = pmiValue.getDataInfo();
		if (data == null) {
			logger.debug("< getPerfValue(O): PmiDataInfo = null");
			return null;
		}

		try {
			int type = data.getType();
			switch (type) {

			case 2:
				WSCountStatistic plong = (WSCountStatistic) pmiValue;

				value = Long.toString(plong.getCount());
				break;

			case 4:
				WSTimeStatistic pstat = (WSTimeStatistic) pmiValue;

				value = pstat.getTotal() + "/" + pstat.getCount();
				break;

			case 5:
			case 7:
				WSRangeStatistic pload = (WSRangeStatistic) pmiValue;

				// The elapsed part is last sample time minus start time. For example, an integral
				// of 9000 over a window from 1000 to 4000 gives 9000/3000.
				value = pload.getIntegral() + "/"
						+ (pmiValue.getLastSampleTime() - pmiValue
								.getStartTime());
				break;

			case 6: // avg
				WSAverageStatistic pAvg = (WSAverageStatistic) pmiValue;

				value = pAvg.getTotal() + "/" + pAvg.getCount();
				break;

			default:
				value = null;
				break;
			}
		} catch (RuntimeException rnex) {
			StringBuffer sBuff = new StringBuffer(256);
			sBuff.append(
					"e getPerfValue(O) - Exception caught: Attribute Name = ")
					.append(data.getName()).append(" : ").append(
							rnex.getMessage());
			logger.error(sBuff.toString(), rnex);
			return value;
		} finally {
			logger.debug("< getPerfValue(O)");
		}
		return value;
	}

	/**
	 * Like the one-argument form, but valueType picks one field. For time and average statistics,
	 * 1 is total, 2 min, 3 max, 4 count and 5 mean. For range statistics, 4 is current, 5 mean, 6
	 * high water mark and 7 low water mark. Any other valueType falls back to the one-argument
	 * format, and count statistics ignore valueType. Means print through Double.toString, so a
	 * mean of 2 prints as 2.0.
	 */
	private String getPerfValue(WSStatistic pmiValue, int valueType) {

		logger.debug("> getPerfValue(OI)");
		// This method takes two parameters. The value type
		// is passed as a parameter. Otherwise,
		// it determines the type of value based
		// on the type of WSStatistic.

		String value = null;
		PmiDataInfo data = pmiValue.getDataInfo();
		if (data == null) {
			return null;
		}

		try {
			int type = data.getType();
			switch (type) {
			case 2:
				WSCountStatistic plong = (WSCountStatistic) pmiValue;
				value = Long.toString(plong.getCount());
				break;
			case 4:
				WSTimeStatistic pstat = (WSTimeStatistic) pmiValue;

				switch (valueType) {
				case 1: // total
					value = Long.toString(pstat.getTotal());
					break;
				case 2: // min
					value = Long.toString(pstat.getMin());
					break;
				case 3: // max
					value = Long.toString(pstat.getMax());
					break;
				case 4: // count
					value = Long.toString(pstat.getCount());
					break;
				case 5: // mean
					value = Double.toString(pstat.getMean());
					break;
				default:
					value = pstat.getTotal() + "/" + pstat.getCount();
					break;
				}
				break;
			case 5:
			case 7:
				WSRangeStatistic pload = (WSRangeStatistic) pmiValue;

				switch (valueType) {
				case 4: // current
					value = Long.toString(pload.getCurrent());
					break;
				case 5: // mean
					value = Double.toString(pload.getMean());
					break;
				case 6: // high water mark
					value = Long.toString(pload.getHighWaterMark());
					break;
				case 7: // low water mark
					value = Long.toString(pload.getLowWaterMark());
					break;
				default:
					value = pload.getIntegral()
							+ "/"
							+ (pmiValue.getLastSampleTime() - pmiValue
									.getStartTime());
					break;
				}
				break;
			case 6: // avg
				WSAverageStatistic pAvg = (WSAverageStatistic) pmiValue;

				switch (valueType) {
				case 1: // total
					value = Long.toString(pAvg.getTotal());
					break;
				case 2: // min
					value = Long.toString(pAvg.getMin());
					break;
				case 3: // max
					value = Long.toString(pAvg.getMax());
					break;
				case 4: // count
					value = Long.toString(pAvg.getCount());
					break;
				case 5: // mean
					value = Double.toString(pAvg.getMean());
					break;
				default:
					value = pAvg.getTotal() + "/" + pAvg.getCount();
					break;
				}
				break;
			default:
				value = null;
				break;
			}
		} catch (RuntimeException rnex) {
			StringBuffer sBuff = new StringBuffer(256);
			sBuff.append(
					"e getPerfValue(O) - Exception caught: Attribute Name = ")
					.append(data.getName()).append(" : ").append(
							rnex.getMessage());
			logger.error(sBuff.toString(), rnex);
			return value;
		} finally {
			logger.debug("< getPerfValue(OI)");
		}
		return value;
	}

	/**
	 * Chooses the id-to-name table for a sample type. Types 2, 4 and 5 get CN_EJB_SUMMARY from the
	 * first test, and the else-if chain that follows matches none of them, so it keeps that
	 * choice. Type 1 gets CN_HTTPSESSION only for a node named servletSessionsModule. Any other
	 * type returns null.
	 */
	private String[] assignPmiDataIdsMapping(WSStats stat, int sampleType) {
		String[] pmiDataIdsMapping = null;

		if (sampleType == 2 || sampleType == 4 || sampleType == 5) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_EJB_SUMMARY;
		}

		if (sampleType == 6) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_EJB;
		} else if (sampleType == 8 || sampleType == 9) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_WEBAPP;
		} else if (sampleType == 3) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_TRANSACTION;
		} else if (sampleType == 7) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_DBPOOL;
		} else if (sampleType == 73) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_THREADPOOL;
		} else if (sampleType == 20) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_ORB_THREADPOOL;
		} else if (sampleType == 21) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_WC_THREADPOOL;
		} else if (sampleType == 72) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_SERVLETSESSIONS;
		} else if (sampleType == 67 || sampleType == 68) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_CACHE;
		} else if (sampleType == 69) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_J2C;
		} else if (sampleType == 70 || sampleType == 71) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_ORBPERF;
		} else if (sampleType == 75 || sampleType == 74) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_WLM;
		} else if (sampleType == 10) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_RUNTIME;
		} else if (sampleType == 1
				&& stat.getName().equals("servletSessionsModule")) {
			pmiDataIdsMapping = KWEPMICanonicalNames.CN_HTTPSESSION;
		}
		return pmiDataIdsMapping;
	}

	// Maps a PMI data id to its canonical name; ids beyond the mapping use the
	// last part of the statistic name.
	private String getPmiDataName(int dataId, WSStatistic dataStat,
			String[] pmiDataIdsMapping) {

		// For example, id 12 against a 10-entry table with the name pool.sub.ReadCount gives
		// ReadCount. A name with no dot is returned whole, because lastIndexOf gives -1 and the
		// substring starts at 0.
		String retVal = "";
		int dataIdLength = pmiDataIdsMapping.length;
		if (dataId >= dataIdLength) {
			String dataName = dataStat.getName();
			retVal = dataName.substring(dataName.lastIndexOf(".") + 1);
		} else {
			retVal = pmiDataIdsMapping[dataId];
		}
		return retVal;
	}

	/**
	 * Maps a statistic set name to a level, ignoring case; any name that matches none of the five
	 * gives NONE.
	 */
	private int getKweInstrumentationLevel(String instrumentationLevel) {

		String statisticLevels[] = { "None", "Basic", "Extended", "All",
				"Custom" };

		int KweInstruLevels[] = { KWE_PMI_INSTRULEVEL_NONE,
				KWE_PMI_INSTRULEVEL_BASIC, KWE_PMI_INSTRULEVEL_EXTENDED,
				KWE_PMI_INSTRULEVEL_ALL, KWE_PMI_INSTRULEVEL_CUSTOM };

		int leni = statisticLevels.length;
		for (int i = 0; i < leni; i++) {
			if (instrumentationLevel.equalsIgnoreCase(statisticLevels[i])) {
				return KweInstruLevels[i];
			}
		}
		return KWE_PMI_INSTRULEVEL_NONE;
	}

	/**
	 * Asks the server's Perf MBean for its statistic set and maps it as getKweInstrumentationLevel
	 * does. A missing Perf MBean name, an unmatched set name or any exception, including a failed
	 * remote call, gives NONE.
	 */
	private int getServerStatisticSet(String serverName) {

		int instruLevel = KWE_PMI_INSTRULEVEL_NONE;
		String statisticLevels[] = { "None", "Basic", "Extended", "All",
				"Custom" };

		int KweInstruLevels[] = { KWE_PMI_INSTRULEVEL_NONE,
				KWE_PMI_INSTRULEVEL_BASIC, KWE_PMI_INSTRULEVEL_EXTENDED,
				KWE_PMI_INSTRULEVEL_ALL, KWE_PMI_INSTRULEVEL_CUSTOM };

		AdminClient adminClient = getAdminClient(serverName);
		try {
			ObjectName perfObj = getPerfMBeanObjectName(serverName);

			if (perfObj != null) {
				String currentStatSet = (String) adminClient.invoke(perfObj,
						"getStatisticSet", null, null);
				int len = statisticLevels.length;
				for (int i = 0; i < len; i++) {
					if (currentStatSet
							.equalsIgnoreCase(statisticLevels[i])) {
						return KweInstruLevels[i];
					}
				}
			}
		} catch (Exception ex) {

			if (logger.isDebugEnabled()) {
				logger
						.debug(new StringBuffer()
								.append(
										"d KWEWAS6PMIClient:getInstrumentationLevel - Could not get instrumentation level for server : ")
								.append(serverName).toString());
			}
		}

		return instruLevel;
	}

	/**
	 * Returns the Perf MBean name cached on the server entry, or else queries
	 * WebSphere:type=Perf,process=<server>,* and takes the first match. The queried name is not
	 * stored on the entry, so every call without a cached name repeats the remote query. Query
	 * errors are logged and give null, which getJVMStartTime treats as PMI not available.
	 */
	private ObjectName getPerfMBeanObjectName(String serverName) {

		logger.debug("> getPerfMBeanObjectName");
		Set perfObjSet = null;
		ObjectName perfObj = null;
		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
		if (serverEntry != null && serverEntry.perfOName != null) {
			logger.debug("< getPerfMBeanObjectName");
			return serverEntry.perfOName;
		}

		AdminClient adminClient = getAdminClient(serverName);
		try {
			logger.debug("d Remote call to WAS - Querying for Perf MBean.");
			perfObjSet = adminClient.queryNames(new ObjectName(
					"WebSphere:type=Perf,process=" + serverName + ",*"), null);
		} catch (MalformedObjectNameException e) {
			logger.error("e getPerfMBeanObjectName", e);
		} catch (ConnectorException e) {
			logger.error("e getPerfMBeanObjectName", e);
		}

		if (perfObjSet != null && perfObjSet.size() > 0) {
			Iterator perfIterator = perfObjSet.iterator();
			perfObj = (ObjectName) perfIterator.next();
		}
		logger.debug("< getPerfMBeanObjectName");
		return perfObj;
	}

	/**
	 * Checks a server for the EJB, transaction and pool samples. A container name other than null
	 * or Default EJB Container returns null, which callers turn into an empty sample. An unknown
	 * server throws 105, and any state other than STARTED throws 107. So a non-null return is
	 * always a started server.
	 */
	private KWEWAS5ServerEntry getServerEntry(String serverName,
			String containerName, String methodName) throws KWEPMIException {
		if (containerName != null
				&& !containerName.equals("Default EJB Container")) {
			StringBuffer sBuff = new StringBuffer(128);
			sBuff.append("< ").append(methodName).append(
					" - empty sample: ").append("[Container - ").append(
					containerName).append(" ServerName - ").append(
					serverName).append("]");
			logger.debug(sBuff.toString());
			return null;
		}
		KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) allServers
				.get(serverName);
		if (serverEntry == null) {
			logger.error(new StringBuffer().append("e ").append(methodName)
					.append(" for [").append(serverName).append("] ").append(
							"Wrong WAS server name").toString());
			String[] errVars = { serverName };
			logger.debug(new StringBuffer().append("< ").append(methodName)
					.append(" - failed").toString());
			throw new KWEPMIException(2, 105, errVars);
		}
		String status = serverEntry.getState();
		if (!("STARTED".equals(status))) {
			logger
					.error(new StringBuffer().append("e ").append(methodName)
							.append(" - [").append(serverName).append("] ")
							.append("The WAS server instance stopped")
							.toString());
			String[] errVars = { serverName };
			logger.debug(new StringBuffer().append("< ").append(methodName)
					.append(" - failed").toString());
			throw new KWEPMIException(2, 107, errVars);
		}
		return serverEntry;
	}

	/**
	 * Builds the EJB container row from beanModule, fetched without recursion. Empty type 2
	 * samples come back for another container, a null cached config, or a config without
	 * beanModule. A fetch failure becomes error 114. A null stats result reaches packContainer,
	 * which then returns a sample with no row.
	 */
	public KWEPMISample getContainerSample(String serverName,
			String containerName) throws KWEPMIException {

		logger.debug("> getContainerSample");
		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName,
				containerName, "getContainerSample");
		KWEPMIConfig curConfig = null;
		KWEPMIEntry ejbEntry = null;
		if (serverEntry != null) {
			try {
				curConfig = getCachedPmiConfig2(serverName);
			} catch (KWEPMIException e) {
				logger.debug("< getContainerSample - failed");
				throw e;
			}
			if (curConfig != null) {
				ejbEntry = (KWEPMIEntry) curConfig.pmiRootEntries
						.get("beanModule");
			}
		}
		if (curConfig == null || ejbEntry == null) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(256);
				sBuff.append("< getContainerSample - empty sample: ").append(
						"[pmiModule - ").append("beanModule").append(
						" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(2);
		}

		WSStats ejbStats = null;
		int kweInstruLevel = 0;
		try {
			String fullPath[] = { "beanModule" };
			WSPMIData pmiData = getWSPmiData(serverName, fullPath, false);
			ejbStats = pmiData.getWSStats();
			kweInstruLevel = pmiData.getInstrumentationLevel();
		} catch (Exception e) {
			logger.debug("< getContainerSample - failed");
			String[] errVars = { new StringBuffer().append("Server: ").append(
					serverName).toString() };
			throw new KWEPMIException(2, 114, errVars);
		}

		KWEPMISample tempSam = packContainer(ejbStats, kweInstruLevel);
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"d getContainerSample - Sample").append(NEWLINE).append(
					tempSam.toString()).toString());
		}

		logger.debug("< getContainerSample");
		return tempSam;
	}

	/**
	 * Returns one row per bean, or one row for a single bean named archive/bean. For a single bean
	 * the path is beanModule, the archive before the first slash, the config resource name up to
	 * its first # as the bean type node, and the bean after the slash. The bean name must
	 * therefore contain a slash and the resource name a #.
	 */
	public KWEPMISample getEJBSample(String serverName, String containerName,
			String ejbName) throws KWEPMIException {

		logger.debug("> getEJBSample");
		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName,
				containerName, "getEJBSample");
		KWEPMIConfig curConfig = null;
		KWEPMIEntry ejbEntry = null;
		if (serverEntry != null) {
			try {
				curConfig = getCachedPmiConfig(serverName);
			} catch (KWEPMIException e) {
				logger.debug("< getEJBSample - failed");
				throw e;
			}
			ejbEntry = (KWEPMIEntry) curConfig.pmiRootEntries
					.get("beanModule");
		}

		if (ejbEntry == null) {
			logger.debug(new StringBuffer().append(
					"< getEJBSample - empty sample: ").append(
					"[pmiModule - beanModule ServerName - ").append(
					serverName).append("]").toString());
			return new KWEPMISample(2);
		}

		String fullPath[] = null;
		boolean isRecursive = false;
		int iBeanType = -1;

		// Check to see if user has requested data on a single EJB or all EJBs.
		if (ejbName == null) {
			fullPath = new String[1];
			fullPath[0] = "beanModule";
			isRecursive = true;
		} else {
			ejbEntry = (KWEPMIEntry) curConfig.ejbBeans.get(ejbName);
			if (ejbEntry == null) {
				logger.debug(new StringBuffer().append(
						"< getEJBSample - empty sample: [EJB - ").append(
						ejbName).append(" ServerName - ").append(serverName)
						.append("]").toString());
				// An unknown bean gives an empty type 5 sample, while a missing beanModule entry
				// above gives type 2.
				return new KWEPMISample(5);
			}
			// For example, ejbName app.jar/Account with resource name ejb.entity#Account gives the
			// path beanModule, app.jar, ejb.entity, Account and bean type 3.
			int iPos1 = ejbName.indexOf("/");
			int iPos2 = ejbEntry.resourceName.indexOf("#");
			fullPath = new String[4];
			fullPath[0] = "beanModule";
			fullPath[1] = ejbName.substring(0, iPos1);
			fullPath[2] = ejbEntry.resourceName.substring(0, iPos2);
			fullPath[3] = ejbName.substring(iPos1 + 1);
			isRecursive = false;
			// The bean type comes from substrings of the resource name: 1, 2 or 3, and -1 for
			// anything else. Unlike packEJB, no case here gives 4.
			if (ejbEntry.resourceName.indexOf("stateless") != -1)
				iBeanType = 1;
			else if (ejbEntry.resourceName.indexOf("stateful") != -1)
				iBeanType = 2;
			else if (ejbEntry.resourceName.indexOf("entity") != -1)
				iBeanType = 3;
			else
				iBeanType = -1;
		}

		WSStats ejbStats = null;
		int kweInstruLevel = 0;
		try {
			WSPMIData pmiData = getWSPmiData(serverName, fullPath, isRecursive);
			ejbStats = pmiData.getWSStats();
			kweInstruLevel = pmiData.getInstrumentationLevel();
		} catch (Exception e) {
			logger.debug("< getEJBSample - failed");
			String[] errVars = {
					new StringBuffer().append("EJB: ").append(ejbName)
							.toString(), serverName };
			throw new KWEPMIException(2, 114, errVars);
		}

		// For one bean the fetched stats are packed directly into a single row; for all beans,
		// packEJB walks the tree.
		KWEPMISample pmiSample = new KWEPMISample(5);
		StringBuffer sbuf = new StringBuffer(1000);

		if (ejbName == null) {
			pmiSample = packEJB(ejbStats, kweInstruLevel);
		} else {
			int instruLevel = getInstrumentationLevel(5, ejbStats,
					kweInstruLevel);
			sbuf.append("cont_name").append('=').append(
					"Default EJB Container").append(delimiter);
			sbuf.append("bean_name").append('=').append(ejbName).append(
					delimiter);
			sbuf.append("bean_il").append('=').append(instruLevel).append(
					delimiter);
			sbuf.append("bean_type").append('=').append(iBeanType).append(
					delimiter);

			sbuf.append(packStats(ejbStats, 5));
			pmiSample.addARow(sbuf.toString());
			sbuf.setLength(0);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"d getEJBSample - Sample").append(NEWLINE).append(
					pmiSample.toString()).toString());
		}

		logger.debug("< getEJBSample");
		return pmiSample;
	}

	/**
	 * Bean type comes from the exact type node name: ejb.stateless gives 1, ejb.stateful 2,
	 * ejb.entity 3, ejb.messageDriven 4, and any other name -1. Every row carries the fixed name
	 * Default EJB Container.
	 */
	private KWEPMISample packEJB(WSStats stat, int kweInstruLevel) {
		logger.debug("> packEJB");

		KWEPMISample pmiSample = new KWEPMISample(5);
		StringBuffer sbuf = new StringBuffer(1000);
		if (stat == null)
			return pmiSample;

		// Loop over the statistics structure:
		WSStats[] earJarStats = (WSStats[]) stat.getSubStats();
		// The tree is walked as archive, then bean type, then bean, one row per bean, with the
		// name written as "archive/bean". A level whose sub stats are null gives no rows.
		for (int i = 0; earJarStats != null && i < earJarStats.length; i++) {
			String earJarName = earJarStats[i].getName();
			WSStats[] ejbTypeStats = (WSStats[]) earJarStats[i].getSubStats();
			for (int j = 0; ejbTypeStats != null && j < ejbTypeStats.length; j++) {
				String ejbTypeName = ejbTypeStats[j].getName();
				// Determine the type of bean from the type name:
				int iBeanType = -1;
				if (ejbTypeName.equals("ejb.stateless")) {
					iBeanType = 1;
				} else if (ejbTypeName.equals("ejb.stateful")) {
					iBeanType = 2;
				} else if (ejbTypeName.equals("ejb.entity")) {
					iBeanType = 3;
				} else if (ejbTypeName.equals("ejb.messageDriven")) {
					iBeanType = 4;
				}
				WSStats[] ejbStats = (WSStats[]) ejbTypeStats[j].getSubStats();
				for (int k = 0; ejbStats != null && k < ejbStats.length; k++) {
					String ejbName = ejbStats[k].getName();
					// Add the standard from the ejb:
					int instruLevel = getInstrumentationLevel(5, ejbStats[k],
							kweInstruLevel);
					sbuf.append("cont_name").append('=').append(
							"Default EJB Container").append(delimiter);
					sbuf.append("bean_name").append('=').append(earJarName)
							.append("/").append(ejbName).append(delimiter);
					sbuf.append("bean_il").append('=').append(instruLevel)
							.append(delimiter);
					sbuf.append("bean_type").append('=').append(iBeanType)
							.append(delimiter);
					sbuf.append(packStats(ejbStats[k], 5));
					// Add the data to the sample list:
					pmiSample.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
			}
		}

		logger.debug("< packEJB");
		return pmiSample;
	}

	/**
	 * Returns method rows for all beans, one bean or one method. With no method name, the sample
	 * starts with an ALL_Methods_Summary row from the bean's beanModule.methods node and adds one
	 * row per method under it. ALL_Methods_Summary alone fetches that node without recursion, and
	 * a named method fetches only its own node. Missing bean or method entries give an empty type
	 * 6 sample, a missing beanModule gives type 2, and a bean missing from methodBeans throws 114.
	 */
	public KWEPMISample getEJBMethodSample(String serverName,
			String containerName, String ejbName, String methodName)
			throws KWEPMIException {

		int ejbNameSepIndex = 0;
		String ejbEarJarName = "";
		String ejbBeanName = "";

		if (logger.isDebugEnabled()) {
			logger.debug("> getEJBMethodSample");
			StringBuffer sb = new StringBuffer();
			sb.append("\nserverName: ").append(serverName);
			sb.append("\ncontainerName: ").append(containerName);
			sb.append("\nejbName: ").append(ejbName);
			sb.append("\nmethodName: ").append(methodName);
			logger.debug(new StringBuffer().append(
					"d getEJBMethodSample parms: ").append(sb.toString())
					.toString());
		}

		// When ejbName has no slash after its first character, both parts stay empty strings, and
		// the paths below carry them as they are.
		if (ejbName != null) {
			ejbNameSepIndex = ejbName.indexOf("/");
			if (ejbNameSepIndex > 0) {
				ejbBeanName = ejbName.substring(ejbNameSepIndex + 1);
				ejbEarJarName = ejbName.substring(0, ejbNameSepIndex);
			}
		}

		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName,
				containerName, "getEJBMethodSample");
		KWEPMIConfig curConfig = null;
		KWEPMIEntry ejbEntry = null;
		if (serverEntry != null) {
			try {
				curConfig = getCachedPmiConfig(serverName);
			} catch (KWEPMIException e) {
				logger.debug("< getEJBMethodSample - failed");
				throw e;
			}
			ejbEntry = (KWEPMIEntry) curConfig.pmiRootEntries
					.get("beanModule");
		}
		if (ejbEntry == null) {
			logger.debug(new StringBuffer().append(
					"< getEJBMethodSample - empty sample: ").append(
					"[pmiModule - beanModule ServerName - ").append(
					serverName).append("]").toString());
			return new KWEPMISample(2);
		}

		KWEPMISubEntry ejbMethodSubEntry = null;
		KWEPMIEntry methodEntry = null;
		HashMap methodsMap = null;

		String fullPath[] = null;
		boolean isRecursive = false;
		int iBeanTypeSepIndex = 0;
		boolean emptySample = false;

		// Check to see if user only wants sample for one EJB.
		if (ejbName == null) {
			fullPath = new String[1];
			fullPath[0] = "beanModule";
			isRecursive = true;
		} else { // get data for a specific EJB
			// Check to ensure that structures for maintaining data for the EJB
			// are there.
			ejbEntry = (KWEPMIEntry) curConfig.ejbBeans.get(ejbName);
			if (ejbEntry == null) {
				emptySample = true;
				return new KWEPMISample(6);
			}
			ejbMethodSubEntry = (KWEPMISubEntry) curConfig.methodBeans
					.get(ejbName);
			if (ejbMethodSubEntry == null) {
				logger.error(new StringBuffer().append(
						"e getEJBMethodSample [").append(ejbName).append("] ")
						.append("Wrong resource names").toString());
				String[] errVars = {
						new StringBuffer().append("Methods for EJB: ").append(
								ejbName).toString(), serverName };
				logger.debug("< getEJBMethodSample - failed");
				throw new KWEPMIException(2, 114, errVars);
			}

			methodsMap = ejbMethodSubEntry.rsContained;
			if (methodName == null) { // Get data for all methods
				// For example, app.jar/Account with resource name ejb.entity#Account gives
				// beanModule, app.jar, ejb.entity, Account, beanModule.methods.
				iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
				fullPath = new String[5];
				fullPath[0] = "beanModule";
				fullPath[1] = ejbEarJarName;
				fullPath[2] = ejbEntry.resourceName.substring(0,
						iBeanTypeSepIndex);
				fullPath[3] = ejbBeanName;
				fullPath[4] = "beanModule.methods";

				isRecursive = true;
			} else if (methodName.equals("ALL_Methods_Summary")) {
				iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
				fullPath = new String[5];
				fullPath[0] = "beanModule";
				fullPath[1] = ejbEarJarName;
				fullPath[2] = ejbEntry.resourceName.substring(0,
						iBeanTypeSepIndex);
				fullPath[3] = ejbBeanName;
				fullPath[4] = "beanModule.methods";

				isRecursive = false;
			} else {
				// Ensure that the structure for maintaining the method entry
				// exists; if not, then the caller specified the wrong resource
				// name.
				methodEntry = (KWEPMIEntry) methodsMap.get(methodName);
				if (methodEntry == null) {
					emptySample = true;
					return new KWEPMISample(6);
				}

				iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
				fullPath = new String[6];
				fullPath[0] = "beanModule";
				fullPath[1] = ejbEarJarName;
				fullPath[2] = ejbEntry.resourceName.substring(0,
						iBeanTypeSepIndex);
				fullPath[3] = ejbBeanName;
				fullPath[4] = "beanModule.methods";
				fullPath[5] = methodName;
				isRecursive = false;
			}
		}

		WSStats ejbMethodStats = null;
		int kweInstruLevel = 0;
		if (!emptySample) {
			try {
				WSPMIData wsData = getWSPmiData(serverName, fullPath, isRecursive);
				ejbMethodStats = wsData.getWSStats();
				kweInstruLevel = wsData.getInstrumentationLevel();
				// A null fetch result becomes an empty sample below rather than an error.
				if (ejbMethodStats == null) {
					emptySample = true;
				}
			} catch (Exception e) {
				logger.debug("< getEJBMethodSample - failed");
				String[] errVars = {
						new StringBuffer().append("Methods for EJB: ").append(
								ejbName).toString(), serverName };
				throw new KWEPMIException(2, 114, errVars);
			}
		}

		if (emptySample) {
			if (logger.isDebugEnabled()) {
				StringBuffer errorBuff = new StringBuffer(128);
				errorBuff.append("< getEJBMethodSample - empty sample: [");
				if (methodName != null)
					errorBuff.append("EJB Method - ").append(methodName);
				if (ejbName != null)
					errorBuff.append(" EJB - ").append(ejbName);
				errorBuff.append(" ServerName - ").append(serverName).append(
						"]");
				logger.debug(errorBuff.toString());
			}
			return new KWEPMISample(6);
		}

		KWEPMISample pmiSample = null;

		// Process the statistics object into a KWE sample:
		if (ejbMethodStats != null) {
			// For all beans, packEJBMethod builds the rows from the whole beanModule tree.
			if (ejbName == null) {
				pmiSample = packEJBMethod(ejbMethodStats, kweInstruLevel);
			} else {
				pmiSample = new KWEPMISample(6);
				StringBuffer sbuf = new StringBuffer(1000);
				if (methodName == null) {
					// First set are summary data:
					writeKWEEJBMethodsSample(ejbName,
							"ALL_Methods_Summary", ejbMethodStats, sbuf,
							kweInstruLevel);
					pmiSample.addARow(sbuf.toString());
					sbuf.setLength(0);

					// Loop over all the methods, copy them out, and place
					// into the sample:
					WSStats[] methodStatsColl = ejbMethodStats.getSubStats();
					if (methodStatsColl != null) {
						int leni = methodStatsColl.length;
						for (int i = 0; i < leni; i++) {
							WSStats methodStats = methodStatsColl[i];
							writeKWEEJBMethodsSample(ejbName, methodStats
									.getName(), methodStats, sbuf,
									kweInstruLevel);
							pmiSample.addARow(sbuf.toString());
							sbuf.setLength(0);
						}
					}
				} else {
					writeKWEEJBMethodsSample(ejbName, methodName,
							ejbMethodStats, sbuf, kweInstruLevel);
					pmiSample.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"d getEJBMethodSample - Sample").append(NEWLINE).append(
					(pmiSample != null) ? pmiSample.toString()
							: "No data retrieved from server").toString());
		}

		logger.debug("< getEJBMethodSample");
		return pmiSample;
	}

	/**
	 * Appends one method row to sBuff without clearing the buffer: container, bean name, method
	 * name, the method's level for sample type 6, then its statistics. Callers add the row and
	 * reset the buffer.
	 */
	private void writeKWEEJBMethodsSample(String ejbName, String methodName,
			WSStats methodStats, StringBuffer sBuff, int kweInstruLevel) {
		int instruLevel = getInstrumentationLevel(6, methodStats,
				kweInstruLevel);
		sBuff.append("cont_name").append('=').append("Default EJB Container")
				.append(delimiter).append("bean_name").append('=').append(
						ejbName).append(delimiter).append("mthd_name")
				.append('=').append(methodName).append(delimiter).append(
						"beanm_il").append('=').append(instruLevel).append(
						delimiter).append(packStats(methodStats, 6));

	}

	/**
	 * Walks the application, bean type and bean levels of the beanModule tree and writes method
	 * rows, naming each bean application/bean. Beans with no sub stats or no beanModule.methods
	 * group are skipped.
	 */
	private KWEPMISample packEJBMethod(WSStats wsStats, int kweInstruLevel) {
		logger.debug("> packEJBMethod");

		KWEPMISample pmiSample = new KWEPMISample(6);
		StringBuffer sbuf = new StringBuffer(1000);
		WSStats[] appStatsColl = wsStats.getSubStats();
		if (appStatsColl != null) {
			int leni = appStatsColl.length;
			for (int i = 0; i < leni; i++) {
				WSStats appStat = appStatsColl[i];
				String appName = appStat.getName();
				WSStats[] beanTypeStatsColl = appStat.getSubStats();
				if (beanTypeStatsColl != null) {
					int lenj = beanTypeStatsColl.length;
					for (int j = 0; j < lenj; j++) {
						WSStats beanTypeStat = beanTypeStatsColl[j];
						beanTypeStat.getName();
						WSStats[] ejbStatsColl = beanTypeStat.getSubStats();
						int lenk = (ejbStatsColl != null) ? ejbStatsColl.length : 0;
						for (int k = 0; k < lenk; k++) {
							WSStats ejbStat = ejbStatsColl[k];
							String ejbName = ejbStat.getName();
							// The assumption is that if the method stats
							// are not available, then they were not loaded
							// for the EJB.
							WSStats[] allmethodStatsColl = ejbStat
									.getSubStats();
							if (allmethodStatsColl != null
									&& allmethodStatsColl.length > 0
									&& ejbStat.getStats("beanModule.methods") != null) {
								// Only beans with sub stats and a "beanModule.methods" group get
								// here. The summary row comes from that group, followed by one
								// row per method under it.
								WSStats beanMethodStats = ejbStat
										.getStats("beanModule.methods");
								// Write out Method Summary sample:
								String fullEJBName = new StringBuffer().append(
										appName).append("/").append(ejbName)
										.toString();
								writeKWEEJBMethodsSample(fullEJBName,
										"ALL_Methods_Summary", beanMethodStats,
										sbuf, kweInstruLevel);
								pmiSample.addARow(sbuf.toString());
								sbuf.setLength(0);

								// Process all the Methods for each EJB in the
								// App, and create a sample for each:
								WSStats[] methodStatsColl = beanMethodStats
										.getSubStats();
								int lenm = (methodStatsColl != null) ? methodStatsColl.length
										: 0;
								for (int m = 0; m < lenm; m++) {
									WSStats methodStats = methodStatsColl[m];
									writeKWEEJBMethodsSample(fullEJBName,
											methodStats.getName(), methodStats,
											sbuf, kweInstruLevel);
									pmiSample.addARow(sbuf.toString());
									sbuf.setLength(0);

								}
							}
						}
					}
				}
			}
		}

		logger.debug("< packEJBMethod");
		return pmiSample;
	}

	/**
	 * Returns web application rows. A null name fetches the whole webAppModule tree and
	 * Server_Level_Summary fetches only its top node; both go to packWebApp. A named application
	 * is fetched recursively into a single row holding its name, websub_il and the type 9
	 * statistics of each direct sub stats node. Error 105 means an unknown server, 107 a stopped
	 * one, and 114 a failed fetch. Missing config entries give empty type 8 samples.
	 */
	public KWEPMISample getApplicationSample(String serverName,
			String webAppName) throws KWEPMIException {

		logger.debug("> getApplicationSample");
		// Get the server entry:
		KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) allServers
				.get(serverName);
		if (serverEntry == null) {
			logger.error(new StringBuffer()
					.append("e getApplicationSample for [").append(serverName)
					.append("] ").append("Wrong WAS server name").toString());
			String[] errVars = { serverName };
			logger.debug("< getApplicationSample - failed");
			throw new KWEPMIException(2, 105, errVars);
		}

		String status = serverEntry.getState();
		if (!("STARTED".equals(status))) {
			logger.error(new StringBuffer().append(
					"e getApplicationSample - [").append(serverName).append(
					"] ").append("The WAS server instance stopped")
					.toString());
			String[] errVars = { serverName };
			logger.debug("< getApplicationSample - failed");
			throw new KWEPMIException(2, 107, errVars);
		}

		KWEPMIConfig curConfig = null;
		try {
			curConfig = getCachedPmiConfig2(serverName);
		} catch (KWEPMIException e) {
			logger.debug("< getApplicationSample - failed");
			throw e;
		}

		KWEPMIEntry webAppEntry = null;

		if (curConfig != null) {
			webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries
					.get("webAppModule");
		}

		if (curConfig == null || webAppEntry == null) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(256);
				sBuff.append("< getApplicationSample - empty sample: ").append(
						"[pmiModule - ").append("webAppModule").append(
						" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(8);
		}

		String fullPath[] = null;
		boolean isRecursive = false;
		if (webAppName == null) {
			fullPath = new String[1];
			fullPath[0] = "webAppModule";
			isRecursive = true;
		} else if (webAppName.equals("Server_Level_Summary")) {
			fullPath = new String[1];
			fullPath[0] = "webAppModule";
			isRecursive = false;
		} else {
			webAppEntry = (KWEPMIEntry) curConfig.webApplications
					.get(webAppName);
			if (webAppEntry == null) {
				logger.debug(new StringBuffer().append(
						"< getApplicationSample - empty sample: ").append(
						"[Web Application - ").append(webAppName).append(
						" ServerName - ").append(serverName).append("]")
						.toString());
				return new KWEPMISample(8);
			}

			fullPath = new String[2];
			fullPath[0] = "webAppModule";
			fullPath[1] = webAppName;
			isRecursive = true;
		}

		boolean emptySample = false;
		KWEPMISample pmiSample = null;
		WSStats rootWebAppStats = null;
		int kweInstruLevel = 0;

		try {
			WSPMIData wsData = getWSPmiData(serverName, fullPath, isRecursive);
			rootWebAppStats = wsData.getWSStats();
			kweInstruLevel = wsData.getInstrumentationLevel();
			if (rootWebAppStats == null) {
				emptySample = true;
			}
		} catch (Exception e) {
			logger.debug("< getApplicationSample - failed");
			String[] errVars = {
					new StringBuffer().append("WebApplication: ").append(
							webAppName).toString(), serverName };
			throw new KWEPMIException(2, 114, errVars);
		}

		if (emptySample) {
			logger.debug("< getApplicationSample - empty sample");
			return new KWEPMISample(8);
		}

		// Process the statistics object into a KWE sample:
		if (webAppName == null) {
			pmiSample = packWebApp(rootWebAppStats, kweInstruLevel);
		} else if (webAppName.equals("Server_Level_Summary")) {
			pmiSample = packWebApp(rootWebAppStats, kweInstruLevel);
		} else {
			pmiSample = new KWEPMISample(8);
			StringBuffer sbuf = new StringBuffer(1000);
			int instruLevel = getInstrumentationLevel(8, rootWebAppStats,
					kweInstruLevel);
			sbuf.append("appl_name").append('=').append(webAppName).append(
					delimiter);
			sbuf.append("websub_il").append('=').append(instruLevel).append(
					delimiter);
			// Place the data in the sample:
			WSStats[] servletStats = rootWebAppStats.getSubStats();
			if (servletStats != null) {
				int len = servletStats.length;
				for (int i = 0; i < len; i++) {
					if (servletStats[i] != null) {
						// Every sub stats node's pairs go into the same row, so two nodes with the
						// same statistic repeat its key.
						sbuf.append(packStats(servletStats[i], 9));
					}
				}
			}
			pmiSample.addARow(sbuf.toString());
		}

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"d getApplicationSample - Sample").append(NEWLINE)
					.append(
							(pmiSample != null) ? pmiSample.toString()
									: "Empty PMI Data obtained.").toString());
		}

		logger.debug("< getApplicationSample");
		return pmiSample;
	}

	/**
	 * Writes a Server_Level_Summary row from the node itself, then one row per direct sub stats
	 * node with its name and statistics. The servlet group webAppModule.servlets is added under
	 * websub_il when present. When the sub stats are null, only the summary row is written.
	 */
	private KWEPMISample packWebApp(WSStats wsStats, int kweInstruLevel) {
		logger.debug("< packWebApp");

		KWEPMISample pmiSample = new KWEPMISample(8);
		StringBuffer sbuf = new StringBuffer(1000);
		int instruLevel = getInstrumentationLevel(8, wsStats, kweInstruLevel);
		sbuf.append("appl_name").append('=').append("Server_Level_Summary")
				.append(delimiter);
		sbuf.append("summary").append('=').append(1).append(delimiter);
		sbuf.append("web_il").append('=').append(instruLevel)
				.append(delimiter);
		sbuf.append(packStats(wsStats, 8));
		// Add the data
		pmiSample.addARow(sbuf.toString());
		sbuf.setLength(0);

		WSStats[] webAppCol = wsStats.getSubStats();
		if (webAppCol != null) {
			int len = webAppCol.length;
			for (int i = 0; i < len; i++) {
				WSStats webAppStats = webAppCol[i];
				String appName = webAppStats.getName();
				instruLevel = getInstrumentationLevel(8, webAppStats,
						kweInstruLevel);
				sbuf.append("appl_name").append('=').append(appName).append(
						delimiter);
				sbuf.append("web_il").append('=').append(instruLevel).append(
						delimiter);
				sbuf.append(packStats(webAppStats, 8));

				// Get the servlet data, and populate the sample:
				WSStats servletStats = webAppStats.getStats(
						"webAppModule.servlets");
				if (servletStats != null) {
					instruLevel = getInstrumentationLevel(9, servletStats,
							kweInstruLevel);
					sbuf.append("websub_il").append('=').append(instruLevel)
							.append(delimiter);
					sbuf.append(packStats(servletStats, 9));
				}
				// Add the data
				pmiSample.addARow(sbuf.toString());
				sbuf.setLength(0);
			}
		}
		logger.debug("> packWebApp");
		return pmiSample;
	}

	/**
	 * Returns servlet rows for all applications, one application or one servlet. Null or
	 * Server_Level_Summary fetches webAppModule recursively and walks each application's
	 * webAppModule.servlets group. An application name fetches only its servlets group, and a
	 * servlet name fetches only that servlet. Missing config entries give an empty type 9 sample.
	 */
	public KWEPMISample getServletSample(String serverName, String webAppName,
			String servletName) throws KWEPMIException {
		logger.debug("> getServletSample");
		// Get the server entry:
		KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) allServers
				.get(serverName);
		if (serverEntry == null) {
			logger.error(new StringBuffer().append("e getServletSample for [")
					.append(serverName).append("] ").append(
							"Wrong WAS server name").toString());
			String[] errVars = { serverName };
			logger.debug("< getServletSample - failed");
			throw new KWEPMIException(2, 105, errVars);
		}

		String status = serverEntry.getState();
		if (!("STARTED".equals(status))) {
			logger.error(new StringBuffer().append(
					"e getServletSample - [").append(serverName).append("] ")
					.append("The WAS server instance stopped").toString());
			String[] errVars = { serverName };
			logger.debug("< getServletSample - failed");
			throw new KWEPMIException(2, 107, errVars);
		}

		KWEPMIConfig curConfig = null;
		try {
			curConfig = getCachedPmiConfig(serverName);
		} catch (KWEPMIException e) {
			logger.debug("< getServletSample - failed");
			throw e;
		}

		KWEPMISubEntry webAppSubEntry = null;
		KWEPMIEntry servletEntry = null;
		HashMap servletsMap = null;

		// Get the servlet map from the config:

		KWEPMIEntry webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("webAppModule");
		if (webAppEntry == null) {
			logger.debug(new StringBuffer().append(
					"< getServletSample - empty sample: ").append(
					"[pmiModule - webAppModule ServerName - ").append(
					serverName).append("]").toString());
			return new KWEPMISample(9);
		}

		String fullPath[] = null;
		boolean isRecursive = false;
		// Server_Level_Summary is treated like null here: both walk the servlets of every
		// application.
		if (webAppName == null || webAppName.equals("Server_Level_Summary")) {
			fullPath = new String[1];
			fullPath[0] = "webAppModule";
			isRecursive = true;
		} else {
			webAppEntry = null;
			webAppEntry = (KWEPMIEntry) curConfig.webApplications
					.get(webAppName);
			if (webAppEntry == null) {
				logger.debug(new StringBuffer().append(
						"< getServletSample - empty sample: ").append(
						"[WebApplication - ").append(webAppName).append(
						" ServerName - ").append(serverName).append("]")
						.toString());
				return new KWEPMISample(9);
			}
			webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets
					.get(webAppName);
			if (webAppSubEntry == null) {
				logger
						.debug(new StringBuffer()
								.append(
										"< getServletSample - empty sample: ")
								.append(
										"[pmiModule - webAppModule.servlets ")
								.append("WebApplication - ").append(
										webAppName).append(
										" ServerName - ")
								.append(serverName).append("]")
								.toString());
				return new KWEPMISample(9);
			}
			servletsMap = webAppSubEntry.rsContained;

			// Check to see if we are dealing with one servlet or all
			if (servletName == null) { // get the servlet samples for an App
				fullPath = new String[3];
				fullPath[0] = "webAppModule";
				fullPath[1] = webAppName;
				fullPath[2] = "webAppModule.servlets";
				isRecursive = true;
			} else {
				// Check to see if KWE currently supports the Servlet:
				servletEntry = (KWEPMIEntry) servletsMap.get(servletName);
				if (servletEntry == null) {
					logger.debug(new StringBuffer().append(
							"< getServletSample - empty sample: [Servlet - ")
							.append(servletName).append(
									" WebApplication - ").append(webAppName)
							.append(" ServerName - ").append(serverName)
							.append("]").toString());
					return new KWEPMISample(9);
				}
				fullPath = new String[4];
				fullPath[0] = "webAppModule";
				fullPath[1] = webAppName;
				fullPath[2] = "webAppModule.servlets";
				fullPath[3] = servletName;
				isRecursive = false;
			}
		}

		WSStats rootStats = null;
		int kweInstruLevel = 0;
		try {
			WSPMIData wsData = getWSPmiData(serverName, fullPath, isRecursive);
			rootStats = wsData.getWSStats();
			kweInstruLevel = wsData.getInstrumentationLevel();
		} catch (Exception e) {
			logger.debug("< getServletSample - failed");
			String[] errVars = {
					new StringBuffer().append("WebApplication: ").append(
							webAppName).toString(), serverName };
			throw new KWEPMIException(2, 114, errVars);
		}

		if (rootStats == null) {
			logger.debug("< getServletSample - empty sample");
			return new KWEPMISample(9);
		}

		KWEPMISample pmiSample = new KWEPMISample(9);
		StringBuffer sbuf = new StringBuffer(1000);
		String kweSample = null;
		int instruLevel = 0;
		if (webAppName == null || webAppName.equals("Server_Level_Summary")) {
			// Process all the servlets of all the applications:

			WSStats[] webAppColl = rootStats.getSubStats();
			if (webAppColl != null && webAppColl.length > 0) {
				int len = webAppColl.length;
				for (int i = 0; i < len; i++) {
					String appName = (webAppColl[i]).getName();
					WSStats[] subColl = (webAppColl[i]).getSubStats();

					// Only if the servlet sub stats found under the
					// application PMI Map do
					// the following:
					if (subColl != null && subColl.length > 0) {
						WSStats servletGroupStats = webAppColl[i]
								.getStats("webAppModule.servlets");
						WSStats[] servletStatsColl = servletGroupStats
								.getSubStats();
						if (servletStatsColl != null
								&& servletStatsColl.length > 0) {
							int lenj = servletStatsColl.length;
							for (int j = 0; j < lenj; j++) {
								WSStats servletStats = servletStatsColl[j];
								servletStats.getName();
								// Write out the sample:
								kweSample = writeKWEServletSample(
										servletStats, appName, servletStats
												.getName(), kweInstruLevel,
										sbuf);
								pmiSample.addARow(kweSample);
								sbuf.setLength(0);
							}
						}
					}
				}
			}
		} else {
			if (servletName == null) {
				// Process all the servlets for an application:
				WSStats[] servletStatsColl = rootStats.getSubStats();
				if (servletStatsColl != null && servletStatsColl.length > 0) {
					int len = servletStatsColl.length;
					for (int i = 0; i < len; i++) {
						WSStats servletStats = servletStatsColl[i];
						kweSample = writeKWEServletSample(servletStats,
								webAppName, servletStats.getName(),
								kweInstruLevel, sbuf);
						pmiSample.addARow(kweSample);
						sbuf.setLength(0);
					}
				}
			} else {
				// For one servlet, the fetched node is the servlet itself, so it is written
				// directly under the given names.
				kweSample = writeKWEServletSample(rootStats, webAppName,
						servletName, kweInstruLevel, sbuf);
				pmiSample.addARow(sbuf.toString());
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"d getServletSample - Sample").append(NEWLINE).append(
					(pmiSample == null) ? "Empty Servlet Sample" : pmiSample
							.toString()).toString());
		}

		logger.debug("< getServletSample");
		return pmiSample;
	}

	/**
	 * Returns connection pool rows. A null dsName packs all pools through packDBConnection.
	 * Server_Level_Summary fetches the module node without recursion. A data source name fetches
	 * that source through the parent provider recorded in the config. The summary and
	 * single-source rows add connectionPoolConfiguredMaxSize when the server entry or the
	 * bootstrap WAS config knows a size.
	 */
	public KWEPMISample getDBConnectPoolSample(String serverName, String dsName)
			throws KWEPMIException {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"> getDBConnectPoolSample ").append(serverName)
					.append(" ").append(dsName).toString());
		}

		// Passing null as the container makes getServerEntry check only the name and state.
		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName, null,
				"getDBConnectPoolSample");
		KWEPMIConfig curConfig = null;
		KWEPMIEntry dsEntry = null;
		if (serverEntry != null) {
			try {
				curConfig = getCachedPmiConfig2(serverName);
			} catch (KWEPMIException e) {
				logger.debug("< getDBConnectPoolSample - failed");
				throw e;
			}
			if (curConfig != null) {
				dsEntry = (KWEPMIEntry) curConfig.pmiRootEntries
						.get("connectionPoolModule");
			}
		}
		if (curConfig == null || dsEntry == null) {
			if (logger.isDebugEnabled()) {
				StringBuffer sbuf = new StringBuffer(128);
				sbuf.append("< getDBConnectPoolSample - empty sample: ")
						.append("[pmiModule - ").append(
								"connectionPoolModule").append(
								" ServerName - ").append(serverName).append(
								"]");
				logger.debug(sbuf.toString());
			}
			return new KWEPMISample(7);
		}

		boolean isRecursive = false;
		String fullPath[] = null;

		if (dsName == null) {
			fullPath = new String[1];
			fullPath[0] = "connectionPoolModule";
			isRecursive = true;
		} else if (dsName.equals("Server_Level_Summary")) {
			fullPath = new String[1];
			fullPath[0] = "connectionPoolModule";
			isRecursive = false;
		} else {
			KWEPMISubEntry dsSubEntry = null;
			dsSubEntry = (KWEPMISubEntry) curConfig.dataSources.get(dsName);
			if (dsSubEntry == null) {
				StringBuffer sbuf = new StringBuffer(128);
				sbuf.append("< getDBConnectPoolSample - empty sample: ")
						.append("[DataSource - ").append(dsName).append(
								" ServerName - ").append(serverName).append(
								"]");
				logger.debug(sbuf.toString());
				return new KWEPMISample(7);
			}
			fullPath = new String[3];
			fullPath[0] = "connectionPoolModule";
			fullPath[1] = dsSubEntry.parentName;
			fullPath[2] = dsName;
			isRecursive = false;
		}

		WSStats dbStats = null;
		int kweInstruLevel = 0;
		try {
			WSPMIData pmiData = getWSPmiData(serverName, fullPath, isRecursive);
			dbStats = pmiData.getWSStats();
			kweInstruLevel = pmiData.getInstrumentationLevel();
		} catch (Exception e) {
			logger.debug("< getDBConnectPoolSample - failed");
			String[] errVars = {
					new StringBuffer().append("Datasource: ").append(dsName)
							.toString(), serverName };
			throw new KWEPMIException(2, 114, errVars);
		}

		KWEPMISample pmiSample = null;

		if (dsName == null) {
			pmiSample = packDBConnection(dbStats, serverName, kweInstruLevel);
		} else {
			pmiSample = new KWEPMISample(7);
			StringBuffer sbuf = new StringBuffer(1000);
			int instruLevel = getInstrumentationLevel(7, dbStats,
					kweInstruLevel);
			// Server_Level_Summary also reaches this branch, so it gets the summary flag here, and
			// its pool size is looked up under that name.
			sbuf.append("dbname").append('=').append(dsName).append(delimiter);
			if (dsName.equals("Server_Level_Summary")) {
				sbuf.append("summary").append('=').append(1).append(delimiter);
			}
			sbuf.append("dcp_il").append('=').append(instruLevel).append(
					delimiter);
			sbuf.append(packStats(dbStats, 7));
			Integer poolSize = ((KWEWAS5ServerEntry) allServers
					.get(serverName)).getConnectionPoolSize(dsName);
			if (poolSize == null) {
				poolSize = was5BootStrap.getWASConfig()
						.getConnectionPoolSize(dsName);
			}
			if (poolSize != null) {
				sbuf
						.append("connectionPoolConfiguredMaxSize").append('=')
						.append(poolSize).append(delimiter);
			}
			pmiSample.addARow(sbuf.toString());
			sbuf.setLength(0);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"d getDBConnectPoolSample - Sample").append(NEWLINE)
					.append(pmiSample.toString()).toString());
		}

		logger.debug("< getDBConnectPoolSample");
		return pmiSample;
	}

	/**
	 * Writes a Server_Level_Summary row from the module node, then one row per data source found
	 * two levels down, as provider then data source. Each row has its level, its statistics and
	 * its configured size when known. Null sub stats at either level give no rows there.
	 */
	private KWEPMISample packDBConnection(WSStats dbStats, String serverName,
			int kweInstruLevel) {

		KWEPMISample pmiSample = new KWEPMISample(7);
		if (dbStats == null)
			return pmiSample;
		StringBuffer sbuf = new StringBuffer(1000);
		int instruLevel = getInstrumentationLevel(7, dbStats, kweInstruLevel);
		sbuf.append("dbname").append('=').append("Server_Level_Summary")
				.append(delimiter);
		sbuf.append("summary").append('=').append(1).append(delimiter);
		sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
		sbuf.append(packStats(dbStats, 7));
		pmiSample.addARow(sbuf.toString());
		sbuf.setLength(0);

		// Loop through the data and add it to sample:
		WSStats[] dataProviderList = dbStats.getSubStats();
		if (dataProviderList != null) {
			for (int i = 0; i < dataProviderList.length; i++) {
				WSStats dataProviderStats = dataProviderList[i];
				dataProviderStats.getName();
				WSStats[] dataSourceList = dataProviderStats.getSubStats();
				if (dataSourceList != null) {
					for (int j = 0; j < dataSourceList.length; j++) {
						WSStats dataSourceStats = dataSourceList[j];
						String dataSourceName = dataSourceStats.getName();
						instruLevel = getInstrumentationLevel(7,
								dataSourceStats, kweInstruLevel);
						sbuf.append("dbname").append('=')
								.append(dataSourceName).append(delimiter);
						sbuf.append("dcp_il").append('=').append(instruLevel)
								.append(delimiter);
						sbuf.append(packStats(dataSourceStats, 7));
						// The allServers lookup has no null check; the caller has already
						// validated this server.
						Integer poolSize = ((KWEWAS5ServerEntry) allServers
								.get(serverName))
								.getConnectionPoolSize(dataSourceName);
						if (poolSize == null) {
							poolSize = was5BootStrap.getWASConfig()
									.getConnectionPoolSize(dataSourceName);
						}
						if (poolSize != null) {
							sbuf
									.append(
											"connectionPoolConfiguredMaxSize")
									.append('=').append(poolSize).append(
											delimiter);
						}
						pmiSample.addARow(sbuf.toString());
						sbuf.setLength(0);
					}
				}
			}
		}
		return pmiSample;
	}

	/**
	 * Fetches transactionModule without recursion and packs it as one summary row. Empty type 3
	 * samples come back for another container or a missing config; fetch failures become 114.
	 */
	public KWEPMISample getTransactionSample(String serverName,
			String containerName) throws KWEPMIException {

		logger.debug("> getTransactionSample");
		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName,
				containerName, "getTransactionSample");
		KWEPMIConfig curConfig = null;
		KWEPMIEntry tranEntry = null;
		if (serverEntry != null) {
			try {
				curConfig = getCachedPmiConfig2(serverName);
			} catch (KWEPMIException e) {
				logger.debug("< getTransactionSample - failed");
				throw e;
			}
			if (curConfig != null) {
				tranEntry = (KWEPMIEntry) curConfig.pmiRootEntries
						.get("transactionModule");
			}
		}
		if (curConfig == null || tranEntry == null) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(256);
				sBuff.append("< getTransactionSample - empty sample: ").append(
						"[pmiModule - ").append("transactionModule").append(
						" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(3);
		}

		WSStats jtaStats = null;
		int kweInstruLevel = 0;
		try {
			String fullPath[] = { "transactionModule" };
			WSPMIData wsData = getWSPmiData(serverName, fullPath, false);
			jtaStats = wsData.getWSStats();
			kweInstruLevel = wsData.getInstrumentationLevel();
		} catch (Exception e) {
			logger.debug("< getTransactionSample - failed");
			String[] errVars = { new StringBuffer().append("Server: ").append(
					serverName).toString() };
			throw new KWEPMIException(2, 114, errVars);
		}
		KWEPMISample pmiSample = packTransaction(jtaStats, kweInstruLevel);
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"d getTransactionSample - Sample").append(NEWLINE)
					.append(pmiSample.toString()).toString());
		}

		logger.debug("< getTransactionSample");
		return pmiSample;
	}

	/**
	 * Writes one row under the fixed container name with summary=1, the level, and the statistics
	 * packed with sample type 3.
	 */
	private KWEPMISample packTransaction(WSStats jtaStats, int kweInstruLevel) {

		KWEPMISample transSample = new KWEPMISample(3);
		StringBuffer sbuf = new StringBuffer(1000);
		int instruLevel = getInstrumentationLevel(3, jtaStats, kweInstruLevel);
		sbuf.append("cont_name").append('=').append("Default EJB Container")
				.append(delimiter);
		sbuf.append("summary").append('=').append(1).append(delimiter);
		sbuf.append("trans_il").append('=').append(instruLevel)
				.append(delimiter);
		sbuf.append(packStats(jtaStats, 3));
		transSample.addARow(sbuf.toString());
		return transSample;
	}

	/**
	 * Appends a servlet row to sbuf and returns the whole buffer as a string. Callers reset the
	 * buffer after adding each row, so it must be empty on entry.
	 */
	private String writeKWEServletSample(WSStats servletStats,
			String webAppName, String servletName, int kweInstruLevel,
			StringBuffer sbuf) {

		int instruLevel = getInstrumentationLevel(9, servletStats,
				kweInstruLevel);
		sbuf.append("appl_name").append('=').append(webAppName).append(
				delimiter);
		sbuf.append("svlt_name").append('=').append(servletName).append(
				delimiter);
		sbuf.append("serve_il").append('=').append(instruLevel).append(
				delimiter);
		sbuf.append("is_jsp").append('=').append(
				isJSP(servletName) ? 2 : 1).append(delimiter);
		sbuf.append(packStats(servletStats, 9));
		return sbuf.toString();
	}

	/**
	 * Makes two remote calls on the Perf MBean: getStatsArray for the one descriptor built from
	 * fullPath, with recursion as given, and getStatisticSet for the server-wide set. A null or
	 * empty result gives null stats rather than an error, so callers must check for it. Remote
	 * failures propagate as the checked Exception that callers wrap in error 114. The level
	 * returned is always the server-wide one.
	 */
	private WSPMIData getWSPmiData(String serverName, String fullPath[],
			boolean isRecursive) throws Exception {
		StatDescriptor sd = new StatDescriptor(fullPath);
		StatDescriptor statdescArray[] = new StatDescriptor[1];
		statdescArray[0] = sd;
		Object[] params = new Object[2];
		params[0] = statdescArray;
		params[1] = new Boolean(isRecursive);
		String signature[] = new String[] {
				"[Lcom.ibm.websphere.pmi.stat.StatDescriptor;",
				"java.lang.Boolean" };
		AdminClient adminClient = getAdminClient(serverName);
		ObjectName perfOName = getPerfMBeanObjectName(serverName);

		WSStats pmiStats = null;
		WSStats[] rootWebAppCol = (WSStats[]) adminClient.invoke(perfOName,
				"getStatsArray", params, signature);
		if (rootWebAppCol != null && rootWebAppCol.length > 0
				&& rootWebAppCol[0] != null) {
			pmiStats = rootWebAppCol[0];
		}
		String globalStatisticSet = (String) adminClient.invoke(perfOName,
				"getStatisticSet", null, null);
		// For example, a set named Extended gives 3 and Custom gives 15.
		int kweInstruLevel = getKweInstrumentationLevel(globalStatisticSet);

		return new WSPMIData(pmiStats, kweInstruLevel);
	}

	/**
	 * 
	 * @param serverName
	 * @return an ArrayList of KWEPMISample.
	 * @throws KWEPMIException
	 */
	public ArrayList takeSamples(String serverName) throws KWEPMIException {

		// Collects every sample for one server from a single recursive fetch of the server MBean's
		// stats. Each module under the top node is routed by name to its pack methods. The JVM,
		// ORB and Web Container thread pool, and session pairs go into one appserver row that is
		// added last. Each module runs inside its own catch, so a failing module is logged, the
		// rest continue, and samples it already added stay.
		String methodName = "takeSample";
		if (logger.isDebugEnabled()) {
			logger.debug("> takeSample");
			logger
					.debug(new StringBuffer().append(
							"d takeSample - WAS server is: ").append(
							serverName).toString());
		}

		try { // Make sure the server hasn't stopped since getPMINameSpaces()
			// has finished getting attributes.
			validateServer(serverName);
		} catch (KWEPMIException e) {
			logger.debug("< takeSample - failed");
			throw e;
		}
		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
		if (serverEntry == null) {
			logger.error(new StringBuffer().append(
					"e takeSamples for [").append(serverName).append("] ")
					.append("Wrong WAS server name").toString());
			String[] errVars = { serverName };
			logger.debug(new StringBuffer().append(
					"< takeSamples - failed for ").append(serverName)
					.toString());
			throw new KWEPMIException(2, 105, errVars);
		}

		KWEPMIConfig curConfig = null;
		try {
			curConfig = getCachedPmiConfig2(serverName);
		} catch (KWEPMIException ex) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuffer().append(
						"< takeSamples: Server ").append(serverName).append(
						" failed: ").append(ex.getMessage()).toString());
			}
			throw ex;
		}

		ArrayList allSamples = null;
		StringBuffer sbuf = new StringBuffer();
		int instruLevel = 0;
		// With no cached config, the result holds only the appserver sample with an empty row.
		if (curConfig != null) {

			allSamples = new ArrayList(20);

			int i, j;

			WSStats topStats = null;
			int kweInstruLevel = 0;
			// Get the all information for a given application server:
			try {
				// Uses the server MBean name from the entry, so the whole module tree arrives in
				// one call; the level is read separately right after.
				topStats = getWSStats(serverName, serverEntry.serverOName, true);
				if (topStats == null) {
					logger
							.error("e takeSamples - The server level Stats object is null.  Unable to get PMI data from the server.");
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuffer().append(
								"< takeSamples - ").append(serverName)
								.toString());
					}

					// Early returns here give a list without the appserver sample.
					return allSamples;
				}

				// Determine the global instrumentation level:
				AdminClient adminClient = getAdminClient(serverName);
				// The Perf MBean name is taken straight from the entry, without the query fallback
				// of getPerfMBeanObjectName.
				ObjectName perfOName = serverEntry.perfOName;
				String globalStatisticSet = (String) adminClient.invoke(
						perfOName, "getStatisticSet", null, null);
				kweInstruLevel = getKweInstrumentationLevel(globalStatisticSet);

			} catch (Exception e) {
				logger.debug("< takeSamples - failed");
				String[] errVars = { new StringBuffer()
						.append("Server: ").append(serverName).toString() };
				throw new KWEPMIException(2, 114, errVars);
			}

			WSStats[] modStats = (WSStats[]) topStats.getSubStats();
			if (modStats == null || modStats.length == 0) {
				logger
						.error("e takeSamples - SubStats array not found under the server level Stats object.  Unable to get PMI data from the server.");
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuffer().append(
							"< takeSamples - ").append(serverName).toString());
				}

				return allSamples;
			}

			sbuf = new StringBuffer();
			for (i = 0; i < modStats.length; i++) {
				if (modStats[i] == null) {
					continue;
				}
				String moduleName = modStats[i].getName();
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuffer().append(
							"d takeSamples: Processing module ")
							.append(moduleName).toString());
				}
				try {
					// beanModule feeds four samples from the same node: container (ids up to 18),
					// object pool (ids above 18), one row per bean, and one row per method.
					if (moduleName.equals("beanModule") == true) {
						allSamples.add(packContainer(modStats[i],
								kweInstruLevel));
						allSamples.add(packObjectPool(modStats[i],
								kweInstruLevel));
						allSamples.add(packEJB(modStats[i], kweInstruLevel));
						allSamples.add(packEJBMethod(modStats[i],
								kweInstruLevel));
					} else if (moduleName.equals("cacheModule") == true) {
						allSamples.add(packWSSample(modStats[i], 67, false,
								serverName, kweInstruLevel));
						// Only the first child is packed, as type 68. If the node has no sub
						// stats, the index fails inside the module catch after the type 67 sample
						// was already added.
						WSStats[] subStats = (WSStats[]) modStats[i]
								.getSubStats();
						// Only one substat:
						allSamples.add(packWSSample(subStats[0], 68, false,
								serverName, kweInstruLevel));
					} else if (moduleName.equals("connectionPoolModule") == true) {
						allSamples.add(packWSSample(modStats[i], 7, false,
								serverName, kweInstruLevel));
					} else if (moduleName.equals("j2cModule") == true) {
						allSamples.add(packWSSample(modStats[i], 69, false,
								serverName, kweInstruLevel));
					} else if (moduleName.equals("webAppModule") == true) {
						allSamples.add(packWSSample(modStats[i], 8, false,
								serverName, kweInstruLevel));
						WSStats[] subStats = (WSStats[]) modStats[i]
								.getSubStats();
						// Each application under webAppModule is packed again as type 9, which
						// writes its servlet rows from the application's grandchildren.
						for (j = 0; j < subStats.length; j++) {
							allSamples.add(packWSSample(subStats[j], 9, false,
									serverName, kweInstruLevel));
						}
					} else if (moduleName.equals("orbPerfModule") == true) {
						allSamples.add(packWSSample(modStats[i], 70, false,
								serverName, kweInstruLevel));
						// Get the Orb perf data and put into sample:
						WSStats[] subStats = (WSStats[]) modStats[i]
								.getSubStats();
						// Only one substat:
						allSamples.add(packWSSample(subStats[0], 71, false,
								serverName, kweInstruLevel));
					} else if (moduleName.equals("jvmRuntimeModule") == true) {
						// JVM pairs go only into the appserver row; no separate JVM sample is
						// added.
						sbuf.append(packJVMStats(modStats[i]));
					} else if (moduleName.equals("transactionModule") == true) {
						allSamples.add(packWSSample(modStats[i], 3, false,
								serverName, kweInstruLevel));
					} else if (moduleName.equals("threadPoolModule") == true) {
						allSamples.add(packWSSample(modStats[i], 73, false,
								serverName, kweInstruLevel));
						// Need to get the ORB thread pool and WebContainer
						// thread pool to generate these data:
						sbuf.append(packThreadPools(modStats[i], serverName,
								kweInstruLevel));
					} else if (moduleName.equals("servletSessionsModule") == true) {
						allSamples.add(packWSSample(modStats[i], 72, false,
								serverName, kweInstruLevel));
						instruLevel = getInstrumentationLevel(72, modStats[i],
								kweInstruLevel);
						sbuf.append("session_il").append('=').append(
								instruLevel).append(delimiter);
						// Packed with sample type 1, so assignPmiDataIdsMapping picks
						// CN_HTTPSESSION by the node name; the pairs go into the appserver row
						// next to the type 72 sample.
						sbuf.append(packStats(modStats[i], 1));
					} else if (moduleName.equals("wlmModule") == true) {
						// Children are taken by position, index 0 as type 74 and index 1 as type
						// 75, whereas getWLMSample finds them by name.
						WSStats[] subStats = (WSStats[]) modStats[i]
								.getSubStats();
						allSamples.add(packWSSample(subStats[0], 74, false,
								serverName, kweInstruLevel));
						allSamples.add(packWSSample(subStats[1], 75, false,
								serverName, kweInstruLevel));
					}
				} catch (Throwable th) {
					// Throwable, not just Exception, is caught, so errors in one module also leave
					// the other modules running.
					logger
							.error(new StringBuffer()
									.append(
											"e takeSamples: Exception thrown while processing sub Stats data in module ")
									.append(moduleName).append(" : ").append(
											th.getMessage()).toString(), th);
				}
			}
		} else {
			allSamples = new ArrayList(1);
		}

		// Append the application server summary sample:
		KWEPMISample appServerSample = new KWEPMISample(1);
		appServerSample.addARow(sbuf.toString());
		allSamples.add(appServerSample);

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"d takeSamples: Samples Obtained for ").append(serverName)
					.append(" : ").toString());
			for (Iterator it = allSamples.iterator(); it.hasNext();) {
				logger.debug(it.next().toString());
			}
			logger.debug(new StringBuffer()
					.append("< takeSamples - ").append(serverName).toString());
		}

		return allSamples;
	}

	/**
	 * Writes one container row with the statistics whose ids are 18 or less and are named in
	 * CN_EJB. packObjectPool takes the ids above 18, so the two split the bean module's own
	 * statistics between two samples. A null node gives a sample with no rows.
	 */
	private KWEPMISample packContainer(WSStats wsStat, int kweInstruLevel) {
		final String METHOD_NAME = "packContainer";
		logger.debug("> packContainer");
		KWEPMISample pmiSample = new KWEPMISample(2);

		if (wsStat != null) {
			StringBuffer sbuf = new StringBuffer(1000);
			int instruLevel = getInstrumentationLevel(2, wsStat,
					kweInstruLevel);
			sbuf.append("cont_name").append('=').append(
					"Default EJB Container").append(delimiter);
			sbuf.append("cont_il").append('=').append(instruLevel).append(
					delimiter);

			WSStatistic[] dataMembers = wsStat.getStatistics();
			if ((dataMembers == null) || (dataMembers.length == 0)) {
				// Do nothing
			} else {
				try {
					for (int i = 0; i < dataMembers.length; i++) {
						int dataId = dataMembers[i].getId();
						// For example, id 5 with a non-empty CN_EJB name is written here, while id
						// 25 is left to packObjectPool.
						if ((dataId <= 18)
								&& !(KWEPMICanonicalNames.CN_EJB[dataId]
										.equals(""))) {
							sbuf.append(
									KWEPMICanonicalNames.CN_EJB[dataId])
									.append('=').append(
											getPerfValue(dataMembers[i]))
									.append(delimiter);
						}
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					if (logger.isDebugEnabled()) {
						logger
								.debug("d Encountered dataIds element not in CanonicalNames");
					}
				}
			}
			pmiSample.addARow(sbuf.toString());
		}
		logger.debug("< packContainer");
		return pmiSample;
	}

	/**
	 * Writes the statistics with ids above 18 from the same CN_EJB table. An id past the end of
	 * CN_EJB ends the loop through the catch, keeping the pairs already written. A null node gives
	 * a sample with no rows.
	 */
	private KWEPMISample packObjectPool(WSStats wsStat, int kweInstruLevel) {
		final String METHOD_NAME = "packObjectPool";
		logger.debug("> packObjectPool");
		KWEPMISample pmiSample = new KWEPMISample(4);

		if (wsStat != null) {
			StringBuffer sbuf = new StringBuffer(1000);
			int instruLevel = getInstrumentationLevel(4, wsStat,
					kweInstruLevel);
			sbuf.append("cont_name").append('=').append(
					"Default EJB Container").append(delimiter);
			sbuf.append("cont_il").append('=').append(instruLevel).append(
					delimiter);

			WSStatistic[] dataMembers = wsStat.getStatistics();
			if ((dataMembers == null) || (dataMembers.length == 0)) {
				// Do nothing
			} else {
				try {
					for (int i = 0; i < dataMembers.length; i++) {
						int dataId = dataMembers[i].getId();
						if ((dataId > 18)
								&& !(KWEPMICanonicalNames.CN_EJB[dataId]
										.equals(""))) {
							sbuf.append(
									KWEPMICanonicalNames.CN_EJB[dataId])
									.append('=').append(
											getPerfValue(dataMembers[i]))
									.append(delimiter);
						}
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					if (logger.isDebugEnabled()) {
						logger
								.debug("d Encountered dataIds element not in CanonicalNames");
					}
				}

			}
			pmiSample.addARow(sbuf.toString());
		}
		logger.debug("< packObjectPool");
		return pmiSample;
	}

	/***************************************************************************
	 * This methods retrieves the name for a server
	 */
	protected String getServerName(AdminClient adminClient,
			ObjectName serverMBean) throws ReflectionException,
			MBeanException, ConnectorException, Exception {
		// Reads the name attribute of the server MBean. A missing attribute is rethrown as a plain
		// Exception with its message, and other JMX errors pass through.
		logger.debug("> getServerName");
		String name = null;
		try {
			name = (String) adminClient.getAttribute(serverMBean, "name");
		} catch (AttributeNotFoundException ex) {
			throw new Exception("Attribute name not found: " + ex.getMessage());
		}
		logger.debug("< getServerName");
		return name;
	}

	/***************************************************************************
	 * This method retrieves the pid for a server
	 */
	protected String getServerPid(AdminClient adminClient,
			ObjectName serverMBean) throws ReflectionException,
			MBeanException, ConnectorException, Exception {
		// Same pattern as getServerName, for the pid attribute.
		logger.debug("> getServerPid");
		String pid = null;
		try {
			pid = (String) adminClient.getAttribute(serverMBean, "pid");
		} catch (AttributeNotFoundException ex) {
			throw new Exception("Attribute name not found: " + ex.getMessage());
		}
		logger.debug("< getServerPid");
		return pid;
	}

	protected String getServerState(AdminClient adminClient,
			ObjectName serverMBean) throws ReflectionException,
			MBeanException, ConnectorException, Exception {
		// Same pattern as getServerName, for the state attribute.
		logger.debug("> getServerState");
		String state = null;
		try {
			state = (String) adminClient.getAttribute(serverMBean, "state");
		} catch (AttributeNotFoundException ex) {
			throw new Exception("Attribute name not found: " + ex.getMessage());
		}
		logger.debug("< getServerState");
		return state;
	}

	/**
	 * This method sets a new level for a fully qualified resource.
	 * 
	 * @param serverName
	 * @param fullPath
	 *            is a full resource path in PMI name space.
	 * @param newLevel
	 *            is one of the KWE_PMI_INSTRULEVEL values.
	 */
	public void setInstruLevel(String serverName, String[] fullPath,
			int newLevel) throws KWEPMIException {
		// The one-element path pmi sets the server-wide statistic set; any other path is resolved
		// through getStatDescData and changed node by node. checkSetInstrumentationSetup runs
		// first on the same arguments.
		logger.debug("> setInstruLevel");
		checkSetInstrumentationSetup(serverName, fullPath, newLevel);

		if (fullPath.length == 1 && fullPath[0].equals("pmi")) {
			// Set a global instrumentation level.
			setGlobalInstrumentationSet(serverName, newLevel);
		} else {
			// Set the custom instrumentation level.
			setCustomInstrumentationLevel(serverName, fullPath, newLevel);
		}

		logger.debug("< setInstruLevel");
	}

	/**
	 * Maps the level to a statistic set name, applies it and saves it with two remote calls. ALL
	 * and CUSTOM both become all, and any other value throws 118 before anything is sent. A
	 * failure in either remote call throws 118 with the exception text.
	 */
	private void setGlobalInstrumentationSet(String serverName, int newLevel)
			throws KWEPMIException {

		logger.debug("> setGlobalInstrumentationSet");
		AdminClient adminClient = getAdminClient(serverName);
		ObjectName perfObj = getPerfMBeanObjectName(serverName);

		// Translate the newLevel integer into
		// an instrumentation level:
		String setName = null;
		switch (newLevel) {

		case KWE_PMI_INSTRULEVEL_NONE:
			setName = "none";
			break;

		case KWE_PMI_INSTRULEVEL_BASIC:
			setName = "basic";
			break;

		case KWE_PMI_INSTRULEVEL_EXTENDED:
			setName = "extended";
			break;

		case KWE_PMI_INSTRULEVEL_ALL:
		case KWE_PMI_INSTRULEVEL_CUSTOM:
			setName = "all";
			break;
		default:
			logger
					.error("e setGlobalInstrumentationSet"
							+ " - Wrong resource names passed when setting up instrumentation level");
			String[] errVars = { serverName,
					"Unknown global instrumentation level: " + newLevel };
			throw new KWEPMIException(2, 118, errVars);
		}

		logger.info(new StringBuffer().append(
				"setIntruLevel - Setting global PMI Statistic Set = ").append(
				setName).toString());

		// Set the instrumentation level to the new level:
		try {
			Object[] params = new Object[1];
			params[0] = setName;
			String signature[] = new String[] { "java.lang.String" };
			adminClient.invoke(perfObj, "setStatisticSet", params, signature);
			adminClient.invoke(perfObj, "savePMIConfiguration", null, null);

		} catch (Exception ex) {
			String[] errVars = new String[2];
			logger.error("e setInstruLevel for All PMI modules", ex);
			errVars[0] = serverName;
			errVars[1] = ex.toString();
			logger.debug("< setInstruLevel - failed");
			throw new KWEPMIException(2, 118, errVars);
		}
		logger.debug("< setGlobalInstrumentationSet");
	}

	/**
	 * Reads the current StatLevelSpec array for the resolved path, replaces each spec's enabled
	 * ids with the list for the sample type and new level, then writes the specs back and saves
	 * the configuration. An unresolvable path throws 109, a failed read or write throws 118, and a
	 * null read throws 115 with severity 1.
	 */
	private void setCustomInstrumentationLevel(String serverName,
			String[] fullPath, int newLevel) throws KWEPMIException {

		logger.debug("> setCustomInstrumentationLevel");
		StatDescData sdData = getStatDescData(serverName, fullPath);
		if (sdData == null || sdData.getFullPath() == null) {
			logger
					.error("e setInstruLevel"
							+ " - Wrong resource names passed when setting up instrumentation level");
			String[] errVars = { "Wrong resource names passed "
					+ "when setting up instrumentation level" };
			logger.debug("< setInstruLevel - failed");
			throw new KWEPMIException(2, 109, errVars);
		}

		StatDescriptor sd = new StatDescriptor(sdData.getFullPath());

		AdminClient adminClient = getAdminClient(serverName);
		ObjectName perfObj = getPerfMBeanObjectName(serverName);

		// Get an array of StatLevelSpec representing
		// the statistics instrumentation level for
		// all items described by sd.
		StatLevelSpec[] curLevelSpecs = null;
		try {
			Object[] params = new Object[2];
			params[0] = sd;
			params[1] = new Boolean(sdData.isRecursive());
			String signature[] = new String[] {
					"com.ibm.websphere.pmi.stat.StatDescriptor",
					"java.lang.Boolean" };
			curLevelSpecs = (StatLevelSpec[]) adminClient.invoke(perfObj,
					"getInstrumentationLevel", params, signature);
		} catch (Exception ex) {
			StringBuffer sbuf = new StringBuffer();
			for (int i = 0; i < fullPath.length; i++) {
				sbuf.append(fullPath[i]).append("/");
			}
			String[] errVars = { null, serverName, null };
			logger.error(new StringBuffer().append(
					"e setInstruLevel for [").append(sbuf.toString()).append(
					"]").toString(), ex);
			errVars[0] = sbuf.toString();
			errVars[1] = serverName;
			errVars[2] = ex.toString();
			logger.debug("< setInstruLevel - failed");
			throw new KWEPMIException(2, 118, errVars);
		}

		if (curLevelSpecs == null) {
			logger.error("e setInstruLevel"
					+ " - Can not get WAS PMI namespace");
			String[] errVars = { serverName };
			logger.debug("< setInstruLevel");
			throw new KWEPMIException(1, 115, errVars);
		}

		// The StatLevelSpec is an array that represents which statistics are
		// enabled for sd. We need to modify the StatLevelSpec appropriately
		// for the sample requested.
		try { // Setting up the sample for the instrumentation level requested
			// Nothing is written unless the sample type is handled by
			// setInstrumentationEnableList; types it does not know return here without an error
			// and without a change.
			if (setInstrumentationEnableList(curLevelSpecs, sdData
					.getSampleType(), newLevel)) {
				Object[] setParams = new Object[2];
				setParams[0] = curLevelSpecs; // array of StatLevelSpec
				setParams[1] = Boolean.FALSE;
				String setSignature[] = new String[] {
						"[Lcom.ibm.websphere.pmi.stat.StatLevelSpec;",
						"java.lang.Boolean" };
				adminClient.invoke(perfObj, "setInstrumentationLevel",
						setParams, setSignature);
				adminClient.invoke(perfObj, "savePMIConfiguration", null, null);

			}

		} catch (Exception ex) {
			StringBuffer sbuf = new StringBuffer();
			for (int i = 0; i < fullPath.length; i++) {
				sbuf.append(fullPath[i]).append("/");
			}
			String[] errVars = { null, serverName, null };
			logger.error(new StringBuffer().append(
					"e setInstruLevel for [").append(sbuf.toString()).append(
					"]").toString(), ex);
			errVars[0] = sbuf.toString();
			errVars[1] = serverName;
			errVars[2] = ex.toString();
			logger.debug("< setInstruLevel - failed");
			throw new KWEPMIException(2, 118, errVars);
		}
		logger.debug("< setCustomInstrumentationLevel");
		return;
	}

	/**
	 * Turns a request path into what setCustomInstrumentationLevel needs. Element 0 is not read,
	 * and element 1 names the module. For beanModule and webAppModule, element 2 names the bean or
	 * application and element 4 the method or servlet. For connectionPoolModule, element 2 is the
	 * data source, and a four-element cacheModule path takes element 3 as a template. Thread pool,
	 * session, j2c, transaction and other cache paths cover the whole module recursively. Anything
	 * else gives null.
	 */
	private StatDescData getStatDescData(String serverName, String[] fullPath)
			throws KWEPMIException {
		logger.debug("> getStatDescData");

		if (fullPath == null || fullPath.length < 2) {
			return null;
		}

		StatDescData statData = null;
		String moduleName = fullPath[1];
		if (moduleName.equals("beanModule")) {
			String ejbName = null;
			String methodName = null;
			if (fullPath.length > 2) {
				ejbName = fullPath[2];
			}
			// For example, {pmi, beanModule, app.jar/Account, x, deposit} targets method deposit
			// of bean app.jar/Account; element 3 is never read.
			if (fullPath.length > 4) {
				methodName = fullPath[4];
			}
			return getSDforEJBMethods(serverName, null, ejbName, methodName);
		} else if (moduleName.equals("webAppModule")) {
			String webAppName = (fullPath.length > 2) ? fullPath[2] : null;
			String servletName = (fullPath.length > 4) ? fullPath[4] : null;
			statData = getSDforWebApp(serverName, webAppName, servletName);
		} else if (moduleName.equals("connectionPoolModule")) {
			String dsName = (fullPath.length > 2) ? fullPath[2] : null;
			statData = getSDforJDBCConnectionPool(serverName, dsName);
		} else if (moduleName.equals("threadPoolModule")) {
			String[] descPath = { moduleName };
			statData = new StatDescData(descPath, true, 73);
		} else if (moduleName.equals("servletSessionsModule")) {
			String[] descPath = { moduleName };
			statData = new StatDescData(descPath, true, 72);
		} else if (moduleName.equals("j2cModule")) {
			String[] descPath = { moduleName };
			statData = new StatDescData(descPath, true, 69);
		} else if (moduleName.equals("transactionModule")) {
			String[] descPath = { moduleName };
			statData = new StatDescData(descPath, true, 3);
		} else if (moduleName.equals("cacheModule")) {
			// Two possible types:
			if (fullPath.length == 4) {
				String templateName = fullPath[3];
				statData = getSDforDynamicCacheTemplate(serverName,
						templateName);
			} else {
				String[] descPath = { moduleName };
				statData = new StatDescData(descPath, true, 67);
			}
		} else if (moduleName.equals("wlmModule")) {
			// When isBase() is true, a wlmModule request throws 127, with the path itself as the
			// message variables.
			if (isBase()) {
				logger
						.warn("w setInstruLevel"
								+ " - Can not setup IL level, PmiMsg:");
				logger.debug("< getStatDescData");
				throw new KWEPMIException(2, 127, fullPath);
			}
			if (fullPath.length == 3) {
				String[] descPath = { fullPath[1], fullPath[2] };
				// wlmModule.client selects type 74, and any other third element is treated as 75;
				// paths of any other length leave the result null.
				int sampleType = (fullPath[2].equals("wlmModule.client")) ? 74
						: 75;
				statData = new StatDescData(descPath, false, sampleType);
			}
		}
		logger.debug("< getStatDescData");
		return statData;
	}

	/**
	 * Returns the server-wide level unchanged unless it is CUSTOM. Under CUSTOM, the node's
	 * statistic ids are compared with the basic, extended and all enable lists for the sample
	 * type, in that order, and the first exact match gives the level. No match keeps 15, and a
	 * node with no statistics gives 0.
	 */
	private int getInstrumentationLevel(int sampleType, WSStats wsStats,
			int kweInstruLevel) {
		logger.debug("> getInstrumentationLevel");
		int level = kweInstruLevel;
		if (kweInstruLevel == KWE_PMI_INSTRULEVEL_CUSTOM) {
			int[] dataIds = null;

			// Generate the enableList from the statistics object:
			WSStatistic[] statisticColl = wsStats.getStatistics();

			if (statisticColl != null) {
				int length = statisticColl.length;
				if (length > 0) {
					dataIds = new int[length];
					for (int i = 0; i < length; i++) {
						dataIds[i] = statisticColl[i].getId();
					}
					// Sorting is needed because Arrays.equals compares position by position and
					// the enable lists are written in ascending order. For example, for type 73,
					// ids 4 and 3 sort to {3, 4} and match the extended list, giving 3.
					Arrays.sort(dataIds);
				}
			}

			if (dataIds != null) {
				int[] basicIdSet = getInstrumentationEnableList(sampleType,
						KWE_PMI_INSTRULEVEL_BASIC);
				int[] extendedIdSet = getInstrumentationEnableList(sampleType,
						KWE_PMI_INSTRULEVEL_EXTENDED);
				int[] allIdSet = getInstrumentationEnableList(sampleType,
						KWE_PMI_INSTRULEVEL_ALL);
				// Basic is tested first, so where two lists are equal the lower level wins. For
				// type 69 the basic and extended lists are the same, so such a node reports 1; for
				// type 9, extended and all are equal, so it reports 3. Types with no lists, such
				// as 10, keep 15.
				if (basicIdSet != null && Arrays.equals(dataIds, basicIdSet)) {
					level = KWE_PMI_INSTRULEVEL_BASIC;
				} else if (extendedIdSet != null
						&& Arrays.equals(dataIds, extendedIdSet)) {
					level = KWE_PMI_INSTRULEVEL_EXTENDED;
				} else if (allIdSet != null
						&& Arrays.equals(dataIds, allIdSet)) {
					level = KWE_PMI_INSTRULEVEL_ALL;
				}
			} else {
				level = 0;
			}
		}
		logger.debug("< getInstrumentationLevel");
		return level;
	}

	/**
	 * Returns appserver=<name>; followed by module=level; pairs, for one server or, when
	 * serverName is null, for every server in allServers, all in one string. For example, a server
	 * s1 on the Basic set gives appserver=s1;servletSessionsModule=1;orbPerfModule=1; and so on
	 * for the thirteen modules.
	 */
	public String getInstrumentationLevels(String serverName) {
		logger.debug("> getInstrumentationLevels");
		StringBuffer returnBuff = new StringBuffer();

		if (serverName != null) {
			returnBuff.append("appserver=").append(serverName).append(";");
			String levels = getInstrumentationLevelsForServer(serverName);
			returnBuff.append(levels);
		} else {
			Iterator it = (allServers.entrySet()).iterator();
			while (it.hasNext()) {
				Map.Entry configEntry = (Map.Entry) it.next();
				String name = (String) configEntry.getKey();
				returnBuff.append("appserver=").append(name).append(";");
				String levels = getInstrumentationLevelsForServer(name);
				returnBuff.append(levels);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("  Return Value: ").append(
					returnBuff.toString()).toString());
			logger.debug("< getInstrumentationLevels");
		}
		return returnBuff.toString();
	}

	/**
	 * Every listed module gets the server-wide level, so under CUSTOM they all show 15. A server
	 * without a Perf MBean name on its entry, or a failed remote call, adds no module pairs, and
	 * the error is only logged.
	 */
	private String getInstrumentationLevelsForServer(String serverName) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"> getInstrumentationLevelsForServer: ").append(serverName)
					.toString());
		}
		StringBuffer returnBuff = new StringBuffer();
		AdminClient adminClient = getAdminClient(serverName);
		KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) allServers
				.get(serverName);
		String modules[] = { "servletSessionsModule", "orbPerfModule",
				"orbPerfModule.interceptors", "transactionModule",
				"cacheModule", "jvmRuntimeModule", "threadPoolModule",
				"beanModule", "cacheModule.template", "webAppModule",
				"connectionPoolModule", "j2cModule", "wlmModule" };
		try {

			if (serverEntry != null && serverEntry.perfOName != null) {
				String statisticSet = (String) adminClient.invoke(
						serverEntry.perfOName, "getStatisticSet", null, null);

				int kweInstruLevel = getKweInstrumentationLevel(statisticSet);
				if (kweInstruLevel != KWE_PMI_INSTRULEVEL_CUSTOM) {
					for (int i = 0; i < modules.length; i++) {
						returnBuff.append(modules[i]).append("=").append(
								kweInstruLevel).append(";");
					}
				} else {
					for (int i = 0; i < modules.length; i++) {
						returnBuff.append(modules[i]).append("=").append(
								kweInstruLevel).append(";");
					}
				}
			}
		} catch (Exception ex) {
			logger.error(new StringBuffer().append(
					"e getInstrumentationLevelsForServer: ").append(
					ex.getMessage()).toString(), ex);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("  Return Value = ").append(
					returnBuff.toString()).toString());
			logger.debug(new StringBuffer().append(
					"< getInstrumentationLevelsForServer: ").append(serverName)
					.toString());
		}
		return returnBuff.toString();
	}

	/**
	 * Writes the enable list for newLevel into each spec and reports whether the sample type was
	 * handled. For type 8, specs whose path has more than 2 elements get the type 9 list and the
	 * rest get the type 8 list; type 5 splits into the type 6 and type 5 lists the same way.
	 * Handled types return true even when the list is empty, and any other type changes nothing
	 * and returns false.
	 */
	private boolean setInstrumentationEnableList(StatLevelSpec curLevelSpecs[],
			int sampleType, int newLevel) {
		int[] enableList = null;
		logger.debug("> setInstrumentationEnableList");
		boolean enableListSet = true;

		if (curLevelSpecs == null) {
			return false;
		}

		switch (sampleType) {
		case 5: {
			// The EJB module has entries for the beans and for the EJB
			// methods; the path length tells them apart.
			int[] ejbEnableList = getInstrumentationEnableList(5, newLevel);
			int[] ejbMethodEnableList = getInstrumentationEnableList(6,
					newLevel);

			for (int i = 0; i < curLevelSpecs.length; i++) {
				// If the path length > 2, we have a method.
				String[] path = curLevelSpecs[i].getPath();
				enableList = (path.length > 2) ? ejbMethodEnableList
						: ejbEnableList;
				curLevelSpecs[i].setEnabled(enableList);
			}
			break;
		}
		case 8: {
			// The web application module has entries for the applications and for their
			// servlets; the path length tells them apart, as for the EJB module.
			int[] webAppEnableList = getInstrumentationEnableList(8, newLevel);
			int[] servletEnableList = getInstrumentationEnableList(9, newLevel);

			for (int i = 0; i < curLevelSpecs.length; i++) {
				enableList = (curLevelSpecs[i].getPath().length > 2) ? servletEnableList
						: webAppEnableList;
				curLevelSpecs[i].setEnabled(enableList);
			}
			break;
		}
		case 3:
		case 7:
		case 9:
		case 67:
		case 68:
		case 69:
		case 72:
		case 73:
		case 74:
		case 75:
			// The list does not depend on the spec, so every spec of these types gets the same
			// ids.
			for (int i = 0; i < curLevelSpecs.length; i++) {
				enableList = getInstrumentationEnableList(sampleType,
						newLevel);
				curLevelSpecs[i].setEnabled(enableList);
			}
			break;
		default:
			enableListSet = false;
			break;
		}
		logger.debug("< setInstrumentationEnableList");
		return enableListSet;
	}

	/**
	 * Returns the statistic ids to enable for a sample type at a level, each list in ascending
	 * order. NONE and unknown levels give an empty array, while a sample type not listed here
	 * gives null, which getInstrumentationLevel checks for. CUSTOM is treated as ALL everywhere.
	 * Types 6, 8, 67 and 74 enable nothing below ALL.
	 */
	private int[] getInstrumentationEnableList(int sampleType, int level) {

		logger.debug("> getInstrumentationEnableList");
		int[] enableList = null;
		// One shared empty array for every type and level with no ids; callers only read it.
		final int noLevel[] = {};

		switch (sampleType) {
		case 3:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
				final int transaction_Basic[] = { 4, 14, 16 };
				enableList = transaction_Basic;
				break;
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				final int transaction_Extended[] = { 4, 7, 8, 10, 11, 12, 13 };
				enableList = transaction_Extended;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int transaction_All[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
						11, 12, 13, 14, 15, 16, 17, 18, 19 };
				enableList = transaction_All;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 5:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
				final int ejbBasic[] = { 1, 2, 9, 11, 12, 25, 26, 34, 35 };
				enableList = ejbBasic;
				break;
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				final int ejbExtended[] = { 1, 2, 9, 10, 11, 12, 21, 22, 25,
						26, 34, 35 };
				enableList = ejbExtended;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int ejbAll[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
						14, 15, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
						30, 31, 32, 33, 34, 35 };
				enableList = ejbAll;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 6:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
				enableList = noLevel;
				break;
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				enableList = noLevel;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int ejbMethodlevel[] = { 51, 52, 53 };
				enableList = ejbMethodlevel;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 7:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
				final int jdbc_Basic[] = { 1, 2, 5, 6, 7, 9, 12, 13 };
				enableList = jdbc_Basic;
				break;
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				final int jdbc_Extended[] = { 1, 2, 5, 6, 7, 8, 9, 12, 13, 21,
						22 };
				enableList = jdbc_Extended;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int jdbc_All[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12,
						13, 14, 15, 21, 22 };
				enableList = jdbc_All;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 8:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				enableList = noLevel;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int webApp_All[] = { 1, 2 };
				enableList = webApp_All;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 9:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
				final int servlet_Basic[] = { 11, 13 };
				enableList = servlet_Basic;
				break;
			case KWE_PMI_INSTRULEVEL_EXTENDED:
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int servlet_All[] = { 11, 12, 13, 14 };
				enableList = servlet_All;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 67:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				enableList = noLevel;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int serverCache_All[] = { 1, 2 };
				enableList = serverCache_All;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 68:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
				enableList = noLevel;
				break;
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				final int serverCacheTemplate_Extended[] = { 21, 28 };
				enableList = serverCacheTemplate_Extended;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int serverCacheTemplate_All[] = { 21, 22, 23, 24, 25, 26,
						27, 28, 29, 30, 31, 32, 34, 35, 36 };
				enableList = serverCacheTemplate_All;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 69:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				final int j2c_Basic[] = { 1, 2, 5, 6, 7, 12, 13 };
				enableList = j2c_Basic;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int j2c_All[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13,
						14, 15 };
				enableList = j2c_All;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 72:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
				final int session_Basic[] = { 7 };
				enableList = session_Basic;
				break;
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				final int session_Extended[] = { 4, 7, 8, 10, 11, 12, 13 };
				enableList = session_Extended;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int session_All[] = { 1, 2, 4, 6, 7, 8, 9, 10, 11, 12,
						13, 14, 15, 16, 17, 18 };
				enableList = session_All;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 73:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
				final int threadPool_Basic[] = { 4 };
				enableList = threadPool_Basic;
				break;
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				final int threadPool_Extended[] = { 3, 4 };
				enableList = threadPool_Extended;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int threadPool_All[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
				enableList = threadPool_All;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 74:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				enableList = noLevel;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int wlmClient_All[] = { 51, 52, 53 };
				enableList = wlmClient_All;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		case 75:
			switch (level) {
			case KWE_PMI_INSTRULEVEL_BASIC:
				enableList = noLevel;
				break;
			case KWE_PMI_INSTRULEVEL_EXTENDED:
				final int wlmServer_Extended[] = { 11, 18, 19 };
				enableList = wlmServer_Extended;
				break;
			case KWE_PMI_INSTRULEVEL_ALL:
			case KWE_PMI_INSTRULEVEL_CUSTOM:
				final int wlmServer_All[] = { 11, 12, 14, 15, 16, 17, 18, 19 };
				enableList = wlmServer_All;
				break;
			default:
				enableList = noLevel;
				break;
			}
			break;
		default:
			break;
		}
		logger.debug("< getInstrumentationEnableList");
		return enableList;
	}

	// /////////////////////////// Utility methods
	private StatDescData getSDforWebApp(String serverName, String webAppName,
			String servletName) throws KWEPMIException {
		// Resolves a web path the same way getApplicationSample and getServletSample do, but
		// returns null where they return an empty sample. The sample type is 8, except for a
		// single servlet, which gets 9 with a non-recursive four-element path. An unknown or
		// stopped server still throws 105 or 107.
		logger.debug("> getSDforWebApp");
		KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) allServers
				.get(serverName);
		if (serverEntry == null) {
			logger.error(new StringBuffer().append(
					"e getSDforWebApp for [").append(serverName).append("] ")
					.append("Wrong WAS server name").toString());
			String[] errVars = { serverName };
			logger.debug("< getSDforWebApp - failed");
			throw new KWEPMIException(2, 105, errVars);
		}

		String status = serverEntry.getState();
		if (!("STARTED".equals(status))) {
			logger.error(new StringBuffer().append(
					"e getSDforWebApp - [").append(serverName).append("] ")
					.append("The WAS server instance stopped").toString());
			String[] errVars = { serverName };
			logger.debug("< getSDforWebApp - failed. Server not started.");
			throw new KWEPMIException(2, 107, errVars);
		}

		KWEPMIConfig curConfig = null;
		try {
			curConfig = getCachedPmiConfig(serverName);
		} catch (KWEPMIException e) {
			logger
					.debug("< getSDforWebApp - failed. Cannot get Cached PMI config.");
			throw e;
		}

		KWEPMISubEntry webAppSubEntry = null;
		KWEPMIEntry servletEntry = null;
		HashMap servletsMap = null;

		// Get the servlet map from the config:

		KWEPMIEntry webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("webAppModule");
		if (webAppEntry == null) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuf = new StringBuffer(128);
				sBuf.append("< getSDforWebApp").append(
						" - Entry not found in current PMI root configuration: ")
						.append("[pmiModule - ").append("webAppModule").append(
								" ServerName - ").append(serverName).append(
								"]");
				logger.debug(sBuf.toString());
			}
			logger.debug("< getSDforWebApp - failed: Empty WEBAPP_MODULE.");
			return null;
		}

		String fullPath[] = null;
		boolean isRecursive = false;
		int sampleType = 8;

		if (webAppName == null) { // Get all info for apps and servlets:
			fullPath = new String[1];
			fullPath[0] = "webAppModule";
			isRecursive = true;
		} else if (webAppName.equals("Server_Level_Summary")) {
			// Get the summary stats only at the Web App level of the map:
			fullPath = new String[1];
			fullPath[0] = "webAppModule";
			isRecursive = false;
		} else {
			// Check to see that the Web App is valid for the stats scope we
			// are trying to query:
			webAppEntry = null;
			webAppEntry = (KWEPMIEntry) curConfig.webApplications
					.get(webAppName);
			if (webAppEntry == null) {
				if (logger.isDebugEnabled()) {
					StringBuffer sBuf = new StringBuffer(128);
					sBuf
							.append(
									"< getSDforWebApp - Entry not found in current web applications configuration: ")
							.append("[WebApplication - ").append(webAppName)
							.append(" ServerName - ").append(serverName)
							.append("]");
					logger.debug(sBuf.toString());
				}
				logger.debug("< getSDforWebApp - failed: Empty webAppEntry.");
				return null;
			}

			if (servletName == null) { // get all the data for an App
				fullPath = new String[2];
				fullPath[0] = "webAppModule";
				fullPath[1] = webAppName;
				isRecursive = true;
			} else { // get the data for one servlet of an App

				// Check to see that the Web App Servlets is valid for the stats
				// scope we are trying to query:
				webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets
						.get(webAppName);
				if (webAppSubEntry == null) {
					if (logger.isDebugEnabled()) {
						StringBuffer sBuf = new StringBuffer(128);
						sBuf
								.append(
										"< getSDforWebApp - Entry not found in the web application servlets configuration: ")
								.append(" [WebApplication - ").append(
										webAppName).append(
										" ServerName - ").append(
										serverName).append("]");
						logger.debug(sBuf.toString());
					}
					logger
							.debug("< getSDforWebApp - failed: Empty webAppSubEntry.");
					return null;
				}
				servletsMap = webAppSubEntry.rsContained;

				// Check the servletName validity:
				servletEntry = (KWEPMIEntry) servletsMap.get(servletName);
				if (servletEntry == null) {
					if (logger.isDebugEnabled()) {
						StringBuffer sBuf = new StringBuffer(128);
						sBuf
								.append(
										"< getSDforWebApp - Entry not found in current configuration: ")
								.append("[Servlet - ").append(servletName)
								.append(" WebApplication - ").append(
										webAppName).append(
										" ServerName - ").append(
										serverName).append("]");
						logger.debug(sBuf.toString());
					}
					logger.debug("< getSDforWebApp - failed: Empty servletEntry.");
					return null;
				}
				fullPath = new String[4];
				fullPath[0] = "webAppModule";
				fullPath[1] = webAppName;
				fullPath[2] = "webAppModule.servlets";
				fullPath[3] = servletName;
				isRecursive = false;
				sampleType = 9;
			}
		}
		logger.debug("< getSDforWebApp");
		return new StatDescData(fullPath, isRecursive, sampleType);
	}

	private StatDescData getSDforJDBCConnectionPool(String serverName,
			String dsName) throws KWEPMIException {

		// Resolves a connection pool path like getDBConnectPoolSample, always with sample type 7,
		// and returns null when the module or the data source is missing from the config.
		logger.debug("> getSDforJDBCConnectionPool");
		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName, null,
				"getDBConnectPoolSample");
		KWEPMIConfig curConfig = null;
		KWEPMIEntry dsEntry = null;
		if (serverEntry != null) {
			try {
				curConfig = getCachedPmiConfig(serverName);
			} catch (KWEPMIException e) {
				logger
						.debug("< getSDforJDBCConnectionPool - failed. Server entry not found.");
				throw e;
			}
			dsEntry = (KWEPMIEntry) curConfig.pmiRootEntries
					.get("connectionPoolModule");
		}
		if (dsEntry == null) {
			if (logger.isDebugEnabled()) {
				StringBuffer sbuf = new StringBuffer(128);
				sbuf.append("< getSDforJDBCConnectionPool - empty sample: ")
						.append("[pmiModule - ").append(
								"connectionPoolModule").append(
								" ServerName - ").append(serverName).append(
								"]");
				logger.debug(sbuf.toString());
			}
			logger
					.debug("< getSDforJDBCConnectionPool - failed. CONNPOOL_MODULE not found.");
			return null;
		}

		boolean isRecursive = false;
		String fullPath[] = null;

		if (dsName == null) {
			fullPath = new String[1];
			fullPath[0] = "connectionPoolModule";
			isRecursive = true;
		} else if (dsName.equals("Server_Level_Summary")) {
			fullPath = new String[1];
			fullPath[0] = "connectionPoolModule";
			isRecursive = false;
		} else {
			KWEPMISubEntry dsSubEntry = null;
			dsSubEntry = (KWEPMISubEntry) curConfig.dataSources.get(dsName);
			if (dsSubEntry == null) {
				StringBuffer sbuf = new StringBuffer(128);
				sbuf.append("< getSDforJDBCConnectionPool - empty sample: ")
						.append("[DataSource - ").append(dsName).append(
								" ServerName - ").append(serverName).append(
								"]");
				logger.debug(sbuf.toString());
				logger.debug(new StringBuffer().append(
						"< getSDforJDBCConnectionPool - failed. Datasource ")
						.append(dsName).append(" not found.").toString());
				return null;
			}
			fullPath = new String[3];
			fullPath[0] = "connectionPoolModule";
			fullPath[1] = dsSubEntry.parentName;
			fullPath[2] = dsName;
			isRecursive = false;
		}
		StatDescData sdData = new StatDescData(fullPath, isRecursive, 7);

		logger.debug("< getSDforJDBCConnectionPool");
		return sdData;
	}

	private StatDescData getSDforDynamicCacheTemplate(String serverName,
			String templateName) throws KWEPMIException {

		// Builds the five-element path cacheModule, cacheModule.servlet, the template's cache,
		// cacheModule.template, template, non-recursive, with sample type 68. The cache name is
		// the parentName of the template's entry in cacheTemplates, and a null template name
		// throws 114.
		logger.debug("> getSDforDynamicCacheTemplate");
		if (templateName == null) {
			logger
					.error(new StringBuffer()
							.append("e getSDforDynamicCacheTemplate [")
							.append(templateName).append(" is null] ")
							.toString());
			String[] errVars = { new StringBuffer().append("Template Name: ")
					.append(templateName).toString() };
			logger.debug("< getSDforDynamicCacheTemplate - failed");
			throw new KWEPMIException(2, 114, errVars);
		}

		String cacheName = "";
		try {
			KWEPMIConfig curConfig = getCachedPmiConfig(serverName);
			KWEPMISubEntry templateEntry = (KWEPMISubEntry) curConfig.cacheTemplates
					.get(templateName);
			cacheName = templateEntry.parentName;
		} catch (KWEPMIException e) {
			logger.debug("< getSDforDynamicCacheTemplate - failed");
			throw e;
		}

		String fullPath[] = { "cacheModule", "cacheModule.servlet",
				cacheName, "cacheModule.template", templateName };
		boolean isRecursive = false;

		StatDescData sdData = new StatDescData(fullPath, isRecursive, 68);
		logger.debug("< getSDforDynamicCacheTemplate");
		return sdData;
	}

	private StatDescData getSDforEJBMethods(String serverName,
			String containerName, String ejbName, String methodName)
			throws KWEPMIException {

		// Mirrors the path building of getEJBMethodSample and returns null where that method
		// returns an empty sample. The sample type is 5 for every path, so
		// setInstrumentationEnableList tells bean specs from method specs by path length.
		logger.debug("> getSDforEJBMethods");
		String ejbBeanName = null;
		String ejbEarJarName = null;
		if (ejbName != null) {
			int ejbNameSepIndex = ejbName.indexOf("/");
			if (ejbNameSepIndex > 0) {
				ejbBeanName = ejbName.substring(ejbNameSepIndex + 1);
				ejbEarJarName = ejbName.substring(0, ejbNameSepIndex);
			}
		}

		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName,
				containerName, "getEJBMethodSample");
		KWEPMIConfig curConfig = null;
		KWEPMIEntry ejbEntry = null;
		if (serverEntry != null) {
			try {
				curConfig = getCachedPmiConfig(serverName);
			} catch (KWEPMIException e) {
				logger.debug("< getEJBMethodSample - failed");
				throw e;
			}
			ejbEntry = (KWEPMIEntry) curConfig.pmiRootEntries
					.get("beanModule");
		}
		if (ejbEntry == null) {
			return null;
		}

		KWEPMISubEntry ejbMethodSubEntry = null;
		KWEPMIEntry methodEntry = null;
		HashMap methodsMap = null;

		String fullPath[] = null;
		boolean isRecursive = false;
		int iBeanTypeSepIndex = 0;

		// Check to see if user only wants sample for one EJB.
		if (ejbName == null) {
			fullPath = new String[1];
			fullPath[0] = "beanModule";
			isRecursive = true;
		} else { // get data for a specific EJB
			// Check to ensure that structures for maintaining data for the EJB
			// are there.
			ejbEntry = (KWEPMIEntry) curConfig.ejbBeans.get(ejbName);
			if (ejbEntry == null) {
				return null;
			}

			ejbMethodSubEntry = (KWEPMISubEntry) curConfig.methodBeans
					.get(ejbName);
			if (ejbMethodSubEntry == null) {
				logger.error(new StringBuffer().append(
						"e getEJBMethodSample [").append(ejbName).append("] ")
						.append("Wrong resource names").toString());
				String[] errVars = {
						new StringBuffer().append("Methods for EJB: ").append(
								ejbName).toString(), serverName };
				logger.debug("< getEJBMethodSample - failed");
				throw new KWEPMIException(2, 114, errVars);
			}

			methodsMap = ejbMethodSubEntry.rsContained;
			if (methodName == null) { // Get data for all methods
				iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
				fullPath = new String[5];
				fullPath[0] = "beanModule";
				fullPath[1] = ejbEarJarName;
				fullPath[2] = ejbEntry.resourceName.substring(0,
						iBeanTypeSepIndex);
				fullPath[3] = ejbBeanName;
				fullPath[4] = "beanModule.methods";

				isRecursive = true;
			} else if (methodName.equals("ALL_Methods_Summary")) {
				iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
				fullPath = new String[5];
				fullPath[0] = "beanModule";
				fullPath[1] = ejbEarJarName;
				fullPath[2] = ejbEntry.resourceName.substring(0,
						iBeanTypeSepIndex);
				fullPath[3] = ejbBeanName;
				fullPath[4] = "beanModule.methods";

				isRecursive = false;
			} else {
				// Ensure that the structure for maintaining the method entry
				// exists; if not, then the caller specified the wrong resource
				// name.
				methodEntry = (KWEPMIEntry) methodsMap.get(methodName);
				if (methodEntry == null) {
					return null;
				}

				iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
				fullPath = new String[6];
				fullPath[0] = "beanModule";
				fullPath[1] = ejbEarJarName;
				fullPath[2] = ejbEntry.resourceName.substring(0,
						iBeanTypeSepIndex);
				fullPath[3] = ejbBeanName;
				fullPath[4] = "beanModule.methods";
				fullPath[5] = methodName;
				isRecursive = false;
			}
		}

		StatDescData sdData = new StatDescData(fullPath, isRecursive, 5);
		logger.debug("< getSDforEJBMethods");

		return sdData;
	}

	public KWEPMISample getCacheSample(String serverName)
			throws KWEPMIException {
		// Fetches cacheModule recursively and writes one type 67 row per grandchild of the module
		// node, each with its name, level and statistics. Validation errors are rethrown, and
		// fetch failures become 114.
		String messageString = new StringBuffer()
				.append("getCacheSample for ").append(serverName).toString();

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("> ").append(
					messageString).toString());
		}

		KWEPMIConfig curConfig;
		KWEPMISample pmiSample = null;

		try {

			try { // Make sure the server hasn't stopped since
				// getPMINameSpaces()
				// has finished getting attributes.
				validateServer(serverName);
				curConfig = null;
			} catch (KWEPMIException e) {
				logger.debug(new StringBuffer().append(
						"< ").append(messageString).append(" - failed")
						.toString());
				throw e;
			}

			try {
				curConfig = getCachedPmiConfig(serverName);
			} catch (KWEPMIException e) {
				logger.debug(new StringBuffer().append(
						"< ").append(messageString).append(" - failed")
						.toString());
				throw e;
			}

			boolean isRecursive = false;
			String fullPath[] = null;
			{ // AppServer level
				fullPath = new String[1];
				fullPath[0] = "cacheModule";
				isRecursive = true;
			}

			WSStats serverCacheStats = null;
			int kweInstruLevel = 0;
			try {
				WSPMIData pmiData = getWSPmiData(serverName, fullPath, isRecursive);
				serverCacheStats = pmiData.getWSStats();
				kweInstruLevel = pmiData.getInstrumentationLevel();
			} catch (Exception e) {
				logger.debug(new StringBuffer().append(
						"< ").append(messageString).append(" - failed")
						.toString());
				String[] errVars = { "Dynamic Cache templates ", serverName };
				throw new KWEPMIException(2, 114, errVars);
			}

			// Create the sample, and populate its data:
			pmiSample = new KWEPMISample(67);
			String ilName = ClientSampleKeys[67][0];
			String sampleName = ClientSampleKeys[67][1];
			StringBuffer sBuff = new StringBuffer(1024);
			if (serverCacheStats != null) {
				WSStats[] cacheTypeStats = serverCacheStats.getSubStats();
				if (cacheTypeStats != null) {
					for (int i = 0; i < cacheTypeStats.length; i++) {
						WSStats[] cacheCollectionStats = cacheTypeStats[i]
								.getSubStats();
						if (cacheCollectionStats != null) {
							for (int j = 0; j < cacheCollectionStats.length; j++) {
								WSStats cacheStat = cacheCollectionStats[j];
								int instruLevel = getInstrumentationLevel(67,
										cacheStat, kweInstruLevel);
								sBuff.append(sampleName).append('=').append(
										cacheStat.getName()).append(delimiter);
								sBuff.append(ilName).append('=').append(
										instruLevel).append(delimiter);
								String subData = packStats(cacheStat, 67);
								if (subData != null) {
									sBuff.append(subData);
								}
								pmiSample.addARow(sBuff.toString());
								sBuff.setLength(0);
							} // for
						} // if
					} // for
				} // if
			} // if
		} catch (RuntimeException rnex) {
			logger.error("e getWLMClientSample "
					+ "- Runtime Exception. ", rnex);
			throw rnex;
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuffer().append("< ").append(
						messageString).toString());
			}
		}

		return pmiSample;
	}

	public KWEPMISample getCacheTemplateSample(String serverName,
			String templateName) throws KWEPMIException {
		// For a null template name, fetches cacheModule.servlet recursively and writes one type 68
		// row per node three levels below it, each with its name, level and statistics.
		String messageString = new StringBuffer().append(
				"getCacheTemplateSample for ").append(serverName).toString();

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("> ").append(
					messageString).toString());
		}
		if (templateName != null) {
			return null;
		}
		KWEPMIConfig curConfig;
		KWEPMISample pmiSample = null;

		try {

			try { // Make sure the server hasn't stopped since
				// getPMINameSpaces()
				// has finished getting attributes.
				validateServer(serverName);
				curConfig = null;
			} catch (KWEPMIException e) {
				logger.debug(new StringBuffer().append(
						"< ").append(messageString).append(" - failed")
						.toString());
				throw e;
			}

			try {
				curConfig = getCachedPmiConfig(serverName);
			} catch (KWEPMIException e) {
				logger.debug(new StringBuffer().append(
						"< ").append(messageString).append(" - failed")
						.toString());
				throw e;
			}

			boolean isRecursive = false;
			String fullPath[] = null;

			if (templateName == null) {
				fullPath = new String[2];
				fullPath[0] = "cacheModule";
				fullPath[1] = "cacheModule.servlet";
				isRecursive = true;
			}

			WSStats servletCacheStats = null;
			int kweInstruLevel = 0;
			try {
				WSPMIData pmiData = getWSPmiData(serverName, fullPath, isRecursive);
				servletCacheStats = pmiData.getWSStats();
				kweInstruLevel = pmiData.getInstrumentationLevel();
			} catch (Exception e) {
				logger.debug(new StringBuffer().append(
						"< ").append(messageString).append(" - failed")
						.toString());
				String[] errVars = { "Dynamic Cache templates ", serverName };
				throw new KWEPMIException(2, 114, errVars);
			}

			// Create the sample, and populate its data:
			pmiSample = new KWEPMISample(68);
			String ilName = ClientSampleKeys[68][0];
			String sampleName = ClientSampleKeys[68][1];
			StringBuffer sBuff = new StringBuffer(1024);
			if (servletCacheStats != null) {
				WSStats[] cacheStats = servletCacheStats.getSubStats();
				if (cacheStats != null) {
					for (int i = 0; i < cacheStats.length; i++) {
						WSStats[] templateCollectionStat = cacheStats[i]
								.getSubStats();
						if (templateCollectionStat != null) {
							for (int j = 0; j < templateCollectionStat.length; j++) {
								WSStats[] templateStatArray = templateCollectionStat[j]
										.getSubStats();
								if (templateStatArray != null) {
									for (int k = 0; k < templateStatArray.length; k++) {
										WSStats templateStat = templateStatArray[k];
										int instruLevel = getInstrumentationLevel(
												68, templateStat, kweInstruLevel);
										sBuff.append(sampleName).append('=')
												.append(templateStat.getName())
												.append(delimiter);
										sBuff.append(ilName).append('=').append(
												instruLevel).append(delimiter);
										String subData = packStats(
												templateStat, 68);
										if (subData != null) {
											sBuff.append(subData);
										}
										pmiSample.addARow(sBuff.toString());
										sBuff.setLength(0);
									} // for
								} // if
							} // for
						} // if
					} // for
				} // if
			} // if
		} catch (RuntimeException rnex) {
			logger.error("e getWLMClientSample "
					+ "- Runtime Exception. ", rnex);
			throw rnex;
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuffer().append("< ").append(
						messageString).toString());
			}
		}

		return pmiSample;
	}

	/**
	 * encapsulates the collection loop for PMI wlm module client stats
	 * 
	 * @param serverName
	 *            is the connected JMX server
	 * @throws KWEPMIException
	 *             when the data cannot be retrieved.
	 */
	public KWEPMISample getWLMClientSample(String serverName)
			throws KWEPMIException {

		// Delegates to getWLMSample with type 74; runtime exceptions are logged and rethrown.
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("> getWLMClientSample ")
					.append(serverName).toString());
		}

		KWEPMISample pmiSample = null;
		try {
			pmiSample = getWLMSample(serverName, 74);
		} catch (RuntimeException rnex) {
			logger.error("e getWLMClientSample "
					+ "- Runtime Exception. ", rnex);
			throw rnex;
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuffer().append("< getWLMClientSample ")
						.append(serverName).toString());
			}
		}
		return pmiSample;

	}

	/**
	 * encapsulates the collection loop for PMI wlm module server stats
	 * 
	 * @param serverName
	 *            is the connected JMX server
	 * @throws KWEPMIException
	 *             when the data cannot be retrieved.
	 */
	public KWEPMISample getWLMServerSample(String serverName)
			throws KWEPMIException {

		// Delegates to getWLMSample with type 75; runtime exceptions are logged with their message
		// and rethrown.
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("> getWLMServerSample ")
					.append(serverName).toString());
		}

		KWEPMISample pmiSample = null;
		try {
			pmiSample = getWLMSample(serverName, 75);
		} catch (RuntimeException rnex) {
			logger.error(new StringBuffer().append("e getWLMServerSample: ")
					.append(rnex.getMessage()).toString(), rnex);
			throw rnex;
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuffer().append("< getWLMServerSample ")
						.append(serverName).toString());
			}
		}
		return pmiSample;

	}

	private KWEPMISample getWLMSample(String serverName, int sampleType)
			throws KWEPMIException {

		// Fetches wlmModule recursively and writes a single row from the child named
		// wlmModule.client for type 74, or wlmModule.server for type 75, found by name wherever it
		// sits. Other sample types return null, and a missing child gives an empty sample.
		String messageString = new StringBuffer()
				.append("getWLMSample for ").append(serverName).toString();

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("> ").append(
					messageString).toString());
		}

		if (sampleType != 74 && sampleType != 75) {
			return null;
		}

		KWEPMIConfig curConfig;
		try { // Make sure the server hasn't stopped since getPMINameSpaces()
			// has finished getting attributes.
			validateServer(serverName);
			curConfig = null;
		} catch (KWEPMIException e) {
			logger.debug(new StringBuffer().append("< ").append(
					messageString).append(" - failed").toString());
			throw e;
		}

		try {
			curConfig = getCachedPmiConfig(serverName);
		} catch (KWEPMIException e) {
			logger.debug(new StringBuffer().append("< ").append(
					messageString).append(" - failed").toString());
			throw e;
		}

		boolean isRecursive = true;
		String fullPath[] = { "wlmModule" };

		WSStats wlmStats = null;
		int kweInstruLevel = 0;
		try {
			WSPMIData pmiData = getWSPmiData(serverName, fullPath, isRecursive);
			wlmStats = pmiData.getWSStats();
			kweInstruLevel = pmiData.getInstrumentationLevel();
		} catch (Exception e) {
			logger.debug(new StringBuffer().append("< ").append(
					messageString).append(" - failed").toString());
			String[] errVars = { "Workload management module - ", serverName };
			throw new KWEPMIException(2, 114, errVars);
		}
		KWEPMISample pmiSample = new KWEPMISample(sampleType);
		String ilName = ClientSampleKeys[sampleType][0];
		String sampleName = ClientSampleKeys[sampleType][1];
		StringBuffer sBuff = new StringBuffer(1024);
		if (wlmStats != null) {
			WSStats[] wlmSubStats = wlmStats.getSubStats();
			if (wlmSubStats != null) {
				WSStats wlmModuleStat = null;
				// Doing this to account for possible different
				// ordering.
				for (int i = 0; i < wlmSubStats.length; i++) {
					String moduleName = wlmSubStats[i].getName();
					if (sampleType == 74
							&& moduleName.equals("wlmModule.client")) {
						wlmModuleStat = wlmSubStats[i];
						break;
					} else if (sampleType == 75
							&& moduleName.equals("wlmModule.server")) {
						wlmModuleStat = wlmSubStats[i];
						break;
					}
				}
				if (wlmModuleStat != null) {
					int instruLevel = getInstrumentationLevel(sampleType,
							wlmModuleStat, kweInstruLevel);
					sBuff.append(sampleName).append('=').append(
							wlmModuleStat.getName()).append(delimiter);
					sBuff.append(ilName).append('=').append(instruLevel)
							.append(delimiter);
					String subData = packStats(wlmModuleStat, sampleType);
					if (subData != null) {
						sBuff.append(subData);
					}
					pmiSample.addARow(sBuff.toString());
				}

			} // if
		} // if
		return pmiSample;
	}

	protected void getPmiNameSpaces(String serverName, boolean getMBeans)
			throws KWEPMIException {

		// Rebuilds the cached PMI config for one server, or for every server in allServers when
		// serverName is null. MBean names are fetched when getMBeans is set or the entry has none,
		// and a config is then built from the Perf MBean. On failure the admin server is pinged:
		// if it does not answer, error 101 stops the whole call; otherwise that server's config
		// entry is dropped.
		logger.debug("> KWEWAS6PMIClient.getPmiNameSpaces(SB)");
		String instanceName = null;
		KWEWAS6PMIConfig tempConf = null;
		ObjectName perfOName = null;
		KWEWAS5ServerEntry serverEntry = null;
		String state = null;

		if (serverName == null) { // Collection wide
			// Get the PerfMBean for each active server:

			Set wasNames = allServers.keySet();
			for (Iterator iterWASNames = wasNames.iterator(); iterWASNames
					.hasNext();) {
				instanceName = (String) iterWASNames.next();
				serverEntry = getServerEntry(instanceName);
				state = serverEntry.getState();

				// If not server Online, do not try to create PMIConfig object.
				if (!("STARTED".equals(state))) {

					// The MBean names are cleared as well as the config, so they are fetched again
					// once the server is back in STARTED.
					wasPMIConfigs.remove(instanceName);
					serverEntry.clearMBeanObjects(); // force getting
					// serverEntry's mbeans if
					// server re-started
					continue;
				}
				try {
					AdminClient adminClient = getAdminClient(instanceName);
					if (getMBeans || !serverEntry.isMBeansAvailable()) {
						serverEntry.getMBeanObjects(adminClient, instanceName);
					}

					perfOName = serverEntry.perfOName;
					if (perfOName != null) {
						tempConf = (KWEWAS6PMIConfig) wasPMIConfigs
								.get(instanceName);
						// A null means no cached config yet. An existing config is reinitialized
						// and refilled in place, so the same object stays in the map.
						if (tempConf == null) {
							tempConf = new KWEWAS6PMIConfig();
						} else {
							// Initialize the structure:
							tempConf.initialize();
						}
						// Retrieve the PMI Tree.
						tempConf.setPMIConfigData(adminClient, perfOName);

						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuffer().append(
									"d KWEWAS6PMIClient.getPMINameSpaces")
									.append(" adding PMIConfigs entry for server ")
									.append(serverName).toString());
						}

						wasPMIConfigs.put(instanceName, tempConf);
					}
				} catch (Exception e) {
					logger
							.error(new StringBuffer().append(
									"e KWEWAS6PMIClient.getPmiNameSpaces for [")
									.append(instanceName).append("]")
									.toString(), e);

					// Check for AdminServer being up: throw exception if down
					if (!pingAdminServer()) {
						String errVars[] = new String[1];
						errVars[0] = e.toString();
						logger.debug("< getPmiNameSpaces - failed");
						throw new KWEPMIException(0, 101, errVars);
					}

					wasPMIConfigs.remove(instanceName);
				}
			}
		} else {
			instanceName = serverName;
			serverEntry = getServerEntry(serverName);
			if (serverEntry == null) {
				logger
						.error(new StringBuffer()
								.append(
										"e getPmiNameSpaces for [")
								.append(serverName).append("] ")
								.append("Wrong WAS server name").toString());
				String[] errVars = new String[1];
				errVars[0] = serverName;
				logger
						.debug("< KWEWAS6PMIClient.getPmiNameSpaces - failed");
				throw new KWEPMIException(2, 105, errVars);
			}
			state = serverEntry.getState();

			// If not server Online, do not try to create PMIConfig object.
			if (!("STARTED".equals(state))) {
				// The single-server form throws 107 for a stopped server after dropping its config
				// entry, while the loop skips such a server.
				wasPMIConfigs.remove(serverName);
				logger
						.error(new StringBuffer()
								.append(
										"e KWEWAS6PMIClient.getPmiNameSpaces for [")
								.append(serverName).append("] - ").append(
										"The WAS server instance stopped")
								.toString());
				String[] errVars = new String[1];
				errVars[0] = serverName;
				logger.debug("< KWEWAS6PMIClient.getPmiNameSpaces");
				throw new KWEPMIException(2, 107, errVars);
			}
			try {
				AdminClient adminClient = getAdminClient(serverName);
				if (getMBeans || !serverEntry.isMBeansAvailable()) {
					serverEntry.getMBeanObjects(adminClient, serverName);
				}
				perfOName = serverEntry.perfOName;

				if (perfOName != null) {
					tempConf = (KWEWAS6PMIConfig) wasPMIConfigs.get(serverName);
					if (tempConf == null) {
						tempConf = new KWEWAS6PMIConfig();
					} else { // Initialize the structure:
						tempConf.initialize();
					}

					tempConf.setPMIConfigData(adminClient, perfOName);

					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuffer().append(
								"d KWEWAS6PMIClient.getPMINameSpaces")
								.append(" adding PMIConfigs entry for server ")
								.append(serverName).toString());
					}
					wasPMIConfigs.put(serverName, tempConf);
				}
			} catch (Exception e) {

				logger.error(new StringBuffer().append(
						"e KWEWAS6PMIClient.getPmiNameSpaces for [")
						.append(serverName).append("]").toString(), e);
				// Check for AdminServer being up: throw exception if down
				if (!pingAdminServer()) {
					String errVars[] = new String[1];
					errVars[0] = e.toString();
					logger
							.debug("< KWEWAS6PMIClient.getPmiNameSpaces - failed");
					throw new KWEPMIException(0, 101, errVars);
				}

				wasPMIConfigs.remove(serverName);
				// Here the MBean names are also cleared before 115 is thrown, so the next call
				// fetches them again.
				serverEntry.clearMBeanObjects(); // force getting
				// serverEntry's mbeans if
				// server re-started
				String errVars[] = new String[1];
				errVars[0] = e.toString();
				logger
						.debug("< KWEWAS6PMIClient.getPmiNameSpaces - failed");
				throw new KWEPMIException(1, 115, errVars);
			}
		}
		logger.debug("< KWEWAS6PMIClient.getPMINameSpaces(SB)");
	}
}
