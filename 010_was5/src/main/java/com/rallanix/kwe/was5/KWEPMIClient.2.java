package com.rallanix.kwe.was5;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.statistics.CountStatistic;
import com.ibm.websphere.management.statistics.Stats;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import org.apache.log4j.Logger;

/**
 * Reports WebSphere server status rows through the node agent, the cell manager, or per-server
 * clients in base mode. allServers is keyed by server name.
 */
public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames,
		PmiConstants {
	private KWEWAGCJVMSetup jvmConfig;
	private ConfigService dmgrConfigService;
	private boolean jmxNotificationEnabled = false;

	private static final String NEWLINE = System.getProperty("line.separator");
	private String nodeName = null;
	private String adminConfigNodeName;

	private AdminClient cellAdminClient = null;
	private String cellName = null;
	private String shortCellName = null;
	private String cellManagerJVMName = null;

	protected IKWEWAS5BootStrap was5BootStrap = null;
	protected char delimiter = '\n';

	private String wasHomeDir = null;

	private AdminClient nodeAdminClient = null;

	private static Logger logger = null;

	private static boolean isBase = false;

	protected static IKWEWAS5Config was5Config = null;

	/**
	 * Stores all servers known to the Node Agent, keyed by server name.
	 */
	protected HashMap allServers = null;
	private boolean isCellManagerActive = false;
	private String nodeOrCell = "NODE_AGENT";

	private HashMap adminclients;

	/**
	 * With no admin client, a row is still returned with status 0, pid "-1", type "unknown" and
	 * start time -1. Any failure while querying the MBean becomes KWEPMIException 0/101.
	 */
	public KWEPMISample getAdminServer() throws KWEPMIException {
		logger.debug("> getAdminServer");
		KWEPMISample adminSample = new KWEPMISample(100);

		if (isBase) {
			adminSample = getBASEAdminServer();
			logger.debug("< getAdminServer");
			return adminSample;
		}

		String adminNodeName = nodeName;
		String adminPid = "-1";
		String adminType = "unknown";
		long adminJVMStartTime = -1;
		int status = 0;
		String state = "UNITIALIZED";
		AdminClient adminClient = null;
		StringBuffer sbuf = new StringBuffer();
		ObjectName serverMBean;

		// The cell client is used only when running as cell manager; otherwise the node agent
		// client is used.
		if ("CELL_MANAGER".equals(nodeOrCell)) {
			adminClient = cellAdminClient;
		} else
			adminClient = nodeAdminClient;

		if (adminClient != null) {
			try {
				serverMBean = adminClient.getServerMBean();
			} catch (ConnectorException e) {
				String errVars[] = new String[1];
				errVars[0] = e.toString();

				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer -failed");

				throw new KWEPMIException(0, 101, errVars);
			}
			try {
				status = 0;
				state = getServerState(adminClient, serverMBean);
				// This status mapping (1, 3, 4, 5, else 0) must match the one used for server
				// entries, because elsewhere status 3 is taken to mean started.
				if ("STARTING".equals(state))
					status = 1;
				else if ("STARTED".equals(state))
					status = 3;
				else if ("STOPPING".equals(state))
					status = 4;
				else if ("STOPPED".equals(state))
					status = 5;
				else
					status = 0;

				adminNodeName = (String) adminClient.invoke(serverMBean,
						"getNodeName", null, null);
				adminType = (String) adminClient.invoke(serverMBean,
						"getProcessType", null, null);
				adminType = KWEWAS5ServerEntry.mapCTType(adminType);
				adminPid = getServerPid(adminClient, serverMBean);
				// The start time is looked up by nodeName, not by the node name the MBean just
				// reported.
				adminJVMStartTime = getJVMStartTime(nodeName);
			} catch (InstanceNotFoundException e) {
				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer - failed");
				String errVars[] = new String[1];
				errVars[0] = e.toString();
				throw new KWEPMIException(0, 101, errVars);
			} catch (javax.management.ReflectionException e) {
				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer - failed");
				String errVars[] = new String[1];
				errVars[0] = e.toString();
				throw new KWEPMIException(0, 101, errVars);
			} catch (ConnectorException e) {
				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer - failed");
				String errVars[] = new String[1];
				errVars[0] = e.toString();
				throw new KWEPMIException(0, 101, errVars);
			} catch (MBeanException e) {
				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer - failed");
				String errVars[] = new String[1];
				errVars[0] = e.toString();
				throw new KWEPMIException(0, 101, errVars);
			}

			catch (Exception e) {
				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer - failed");
				String errVars[] = new String[1];
				errVars[0] = e.toString();
				throw new KWEPMIException(0, 101, errVars);
			}
		} // end if (adminClient

		// build sample
		sbuf.append("instanceName").append('=')
				.append(adminNodeName).append(delimiter);
		sbuf.append("type").append('=').append(adminType)
				.append(delimiter);
		sbuf.append("currentStatus").append('=').append(status)
				.append(delimiter);
		sbuf.append("processId").append('=').append(adminPid)
				.append(delimiter);
		sbuf.append("startTime").append('=')
				.append(adminJVMStartTime).append(delimiter);
		adminSample.addARow(sbuf.toString());
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer()
					.append("d getAdminServer").append(NEWLINE)
					.append(adminSample.toString()).toString());
		}
		logger.debug("< getAdminServer");
		return adminSample;
	}

	protected boolean pingAdminServer() {
		logger.debug("> pingAdminServer");
		if (isBase) {
			try {
				getBASEAdminServer();
			} catch (KWEPMIException e) {
				logger.error("e pingAdminServer", e);
				logger.debug("< pingAdminServer - failed");
				return false;
			}
			return true;
		}
		// In non-base mode only the cell admin client is probed. A failed probe also clears
		// isCellManagerActive, so the next config request reconnects.
		try {
			cellAdminClient.getServerMBean();
			logger.debug("< pingAdminServer");
			return true;
		} catch (ConnectorException e) {
			logger.error("e pingAdminServer", e);
			logger.debug("< pingAdminServer - failed");
		}
		isCellManagerActive = false;
		return false;
	}

	/**
	 * Given an exception, create and return a KWEPMIException.
	 * 
	 * @param e
	 *            the exception encountered
	 * @param vars
	 *            the variables to include as substitution defaults
	 * @return KWEPMIException describing the problem
	 */
	private KWEPMIException wrapException(Exception e, String vars[]) {
		logger.debug("> wrapException");
		if (!pingAdminServer()) // ping Admin Server to determine reason for
								// fail.
		{
			logger.debug("< wrapException");
			return new KWEPMIException(0, 101, vars);
		}
		logger.debug("< wrapException");
		return new KWEPMIException(1, 103, vars);
	}

	public KWEPMISample getWASInstances() throws KWEPMIException {
		logger.debug("> getWASInstances");
		// The server list is invalidated and reloaded before the status refresh, so the loop below
		// sees the current servers.
		was5BootStrap.invalidateServerList();

		allServers = was5BootStrap.getServers();

		KWEPMISample wasSample = new KWEPMISample(101);
		wasSample = getAllWASStatus(); // A refresh and returns status too!!

		Iterator it = allServers.keySet().iterator();
		while (it.hasNext()) {
			String instanceName = (String) it.next();
			KWEWAS5ServerEntry serverEntry = getServerEntry(instanceName);
			if (serverEntry.getServerType().equals("APPLICATION_SERVER")
					&& serverEntry.getStatus() == 3) {
				// In base mode each server has its own admin client, keyed by server name;
				// otherwise the node agent client serves all servers.
				AdminClient ac = isBase ? (AdminClient) adminclients
						.get(instanceName) : nodeAdminClient;
				serverEntry.getMBeanObjects(ac, instanceName);
			}
		}

		logger.debug("< getWASInstances");
		return wasSample;
	}

	/**
	 * Builds one key=value row, with each pair ended by the delimiter. processId and startTime are
	 * always present and are -1 when unknown. The procDef file names are left out when they are
	 * null or "uninitialized".
	 */
	private String buildSampleRow(KWEWAS5ServerEntry serverEntry) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("instanceName").append('=')
				.append(serverEntry.getServerName()).append(delimiter);
		sbuf.append("type").append('=')
				.append(serverEntry.getServerCTType()).append(delimiter);
		sbuf.append("currentStatus").append('=')
				.append(Integer.toString(serverEntry.getStatus())).append(
						delimiter);

		if ("STARTED".equals(serverEntry.getState())) // started, so can get PID
		{
			String osName = System.getProperty("os.name");
			if (osName != null
					&& osName.trim().toUpperCase().indexOf("LINUX") != -1) {
				/*
				 * Work-around for PROCESS_ID being equal to 0 on LINUX systems.
				 * The PID file is <servername>.pid, looked up first in the
				 * same directory as the stdout log file.
				 */
				String pid = null;
				boolean bGotPid = false;
				Exception e = null;
				try {
					File stdOutFileName = new File(serverEntry
							.getStdoutFileName());
					File dirFile = stdOutFileName.getParentFile();
					String dirName = dirFile.getAbsolutePath();
					String pidFileName = new StringBuffer().append(dirName)
							.append(File.separatorChar).append(
									serverEntry.getServerName()).append(".pid")
							.toString();
					BufferedReader in = new BufferedReader(new FileReader(
							pidFileName));
					try {
						// Only the first line is read. An empty file counts as no PID and is not
						// logged, because no exception is recorded.
						pid = in.readLine();
					} finally {
						in.close();
					}
					if (pid != null && pid.length() > 0) {
						bGotPid = true;
					} else {
						bGotPid = false;
					}
				} catch (IOException ioe) {
					e = ioe;
				}
				// If the first location gave no PID, a second file is tried under the node
				// LOG_ROOT, or under wasHome/logs when that variable is not set. For a server
				// named s1 this is <root>/s1/s1.pid.
				if (!bGotPid) {
					// PID file not found in the same directory as std out file name.
					// Try <WAS_NODE_LOGROOT>/<server_name>/<server_name>.pid
					try {
						String nodeLogRoot = was5Config.getWebSphereVariableValue("node","LOG_ROOT");
						if (nodeLogRoot == null) {
							nodeLogRoot = new StringBuffer().append(wasHomeDir).append(
							File.separator).append("logs").toString();
						}
						String pidFileName = new StringBuffer().append(nodeLogRoot).append(
								File.separator).append(
								serverEntry.getServerName()).append(
								File.separator).append(
								serverEntry.getServerName()).append(".pid")
								.toString();
						BufferedReader in = new BufferedReader(new FileReader(
								pidFileName));
						try {
							pid = in.readLine();
						} finally {
							in.close();
						}
						if (pid != null && pid.length() > 0) {
							bGotPid = true;
						} else {
							bGotPid = false;
						}
					} catch (IOException ioe) {
						e = ioe;
					}
				}				
				if (bGotPid) {
					sbuf.append("processId").append('=')
					.append(pid).append(delimiter);
					sbuf.append("startTime").append('=')
					.append(serverEntry.getStartTime()).append(
									delimiter);
				} else {
					sbuf.append("processId").append('=').append(-1).append(delimiter);
					sbuf.append("startTime").append('=').append(-1).append(delimiter);
					// e holds the exception from the last failed lookup. When both files are
					// missing, only the second failure is reported.
					if (e != null) {
						logger.error(new StringBuffer()
								.append("Could not get PID for ")
								.append(serverEntry.getServerName())
								.append(" Exception: ").append(e.getMessage()).toString());
					}
				}
				
			} else {
				sbuf.append("processId").append('=').append(
						serverEntry.getPid()).append(delimiter);
				sbuf.append("startTime").append('=').append(
						serverEntry.getStartTime()).append(delimiter);
			}
		} else // not started, don't know PID
		{
			sbuf.append("processId").append('=').append(-1)
			.append(delimiter);
			sbuf.append("startTime").append('=').append(-1)
			.append(delimiter);
		}

		sbuf.append("stdoutFileName").append('=').append(
				serverEntry.getStdoutFileName()).append(delimiter);
		sbuf.append("stderrFileName").append('=').append(
				serverEntry.getStderrFileName()).append(delimiter);
		if (serverEntry.getProcDefOutFileName() != null
				&& !serverEntry.getProcDefOutFileName().equals(
						"uninitialized")) {
			sbuf.append("procDefOutFileName");
			sbuf.append('=');
			sbuf.append(serverEntry.getProcDefOutFileName());
			sbuf.append(delimiter);
		}

		if (serverEntry.getProcDefErrFileName() != null
				&& !serverEntry.getProcDefErrFileName().equals(
						"uninitialized")) {
			sbuf.append("procDefErrFileName");
			sbuf.append('=');
			sbuf.append(serverEntry.getProcDefErrFileName());
			sbuf.append(delimiter);
		}
		sbuf.append("verboseGCFileName");
		sbuf.append('=');
		sbuf
				.append(getVerboseGCLog(serverEntry.getProcDefOutFileName(),
						serverEntry.getProcDefErrFileName()));
		sbuf.append(delimiter);

		String clusterName = serverEntry.getClusterName();
		if (clusterName != null && clusterName.length() > 0) {
			sbuf.append("clusterName").append('=').append(
					clusterName).append(delimiter);
		}
		if (shortCellName != null)
			sbuf.append("shortCellName").append('=').append(
					shortCellName).append(delimiter);

		String genericServerShortName = serverEntry.getGenericShortName();
		String serverShortName = serverEntry.getServerShortName();
		if (genericServerShortName != null) {
			sbuf.append("genericServerShortName");
			sbuf.append('=');
			sbuf.append(genericServerShortName);
			sbuf.append(delimiter);
		}
		if (serverShortName != null) {
			sbuf.append("serverShortName");
			sbuf.append('=');
			sbuf.append(serverShortName);
			sbuf.append(delimiter);
		}
		return sbuf.toString();
	}

	/**
	 * Update the serverentry with the new info for this new, exiting or
	 * currently running app server
	 * 
	 * @param objectName
	 *            ObjectName of server MBean from notification
	 */
	private KWEWAS5ServerEntry updateServerEntry(ObjectName objectName) {
		logger.debug("> updateServerEntry");
		String serverName = null;
		String state = null;
		int status = 0;
		String pid = null;
		long startTime = 0;

		// The name is fetched first, so a later failure still leaves serverName set, with state
		// "inaccessible" and a null pid.
		try {
			serverName = getServerName(nodeAdminClient, objectName);
			state = getServerState(nodeAdminClient, objectName);
			pid = getServerPid(nodeAdminClient, objectName);
		} catch (InstanceNotFoundException e) {
			state = "inaccessible";
		} catch (MBeanException e) {
			state = "inaccessible";
		} catch (ReflectionException e) {
			state = "inaccessible";
		} catch (ConnectorException e) {
			state = "inaccessible";
		} catch (Exception e) {
			state = "inaccessible";
		}

		KWEWAS5ServerEntry serverEntry = null;
		// Only servers already in allServers are updated. A server that is not yet known is not
		// added, and null is returned.
		if (serverName != null) {
			serverEntry = getServerEntry(serverName);
			if (serverEntry != null) { // check if already have server entry
				startTime = getJVMStartTime(serverName);

				if (logger.isDebugEnabled()) {
					StringBuffer sBuff = new StringBuffer(256);
					sBuff.append(
							"d updateServerEntry - Adding serverEntry for server ")
							.append(serverName).append(
									": State = ").append(state).append(
									", PID = ").append(pid).append(
									", Start time = ").append(startTime);
					logger.debug(sBuff.toString());
				}

				serverEntry.setState(state);
				serverEntry.setPid(pid);
				serverEntry.setStartTime(startTime);
				putServerEntry(serverName, serverEntry);
			}
		} else {
			logger
					.error(new StringBuffer()
							.append("e updateServerEntry - Not able to obtain the server name from Server MBean. The status for this unknown server will be STOPPED. The Server MBean is ")
							.append(objectName).toString());
		}

		logger.debug("< updateServerEntry");
		return serverEntry;
	}

	/**
	 * Returns null for a name not in allServers.
	 */
	protected KWEWAS5ServerEntry getServerEntry(String serverName) {
		KWEWAS5ServerEntry returnEntry = null;
		returnEntry = (KWEWAS5ServerEntry) allServers.get(serverName);

		return returnEntry;
	}

	private void putServerEntry(String serverName,
			KWEWAS5ServerEntry serverEntry) {
		allServers.put(serverName, serverEntry);
	}

	/**
	 * this method resets the status of all the WAS server to STOPPED before a
	 * ping.
	 */
	private void resetServerEntries() {
		logger.debug("> resetServerEntries");
		Iterator it = allServers.values().iterator();
		while (it.hasNext()) {
			KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) it.next();
			serverEntry.setState("STOPPED");
			serverEntry.setPid("0");
		}
		logger.debug("< resetServerEntries");
	}

	/*
	 * method to get TimeStamp of JVM in milliseconds for the given server.
	 */
	protected long getJVMStartTime(String serverName) {
		AdminClient adminClient = null;
		logger.debug("> getJVMStartTime");

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer()
					.append("d getJVMStartTime: WAS server instance is: ")
					.append(serverName).toString());
		}

		// Only the cell manager JVM is queried through the cell client; every other server goes
		// through the node agent client.
		if (serverName.equals(cellManagerJVMName)) {
			adminClient = cellAdminClient;
		} else {
			adminClient = nodeAdminClient;
		}
		long returnValue = getJVMStartTime(serverName, adminClient);
		logger.debug("< getJVMStartTime");
		return returnValue;
	}

	/**
	 * Returns -2 when the server has no entry or the connector fails, and -1 when the MBeans or
	 * the statistics are not there. Callers treat only positive values as real start times.
	 */
	protected long getJVMStartTime(String serverName, AdminClient adminClient) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("> getJVMStartTime(AdminClient): ").append(serverName).toString());
		}
		long returnValue = -1;
		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
		if (serverEntry == null) {
			return -2L;
		}
		if (!serverEntry.isMBeansAvailable())
		{
			serverEntry.getMBeanObjects(adminClient, serverName);
		}

		if ((serverEntry.perfOName != null) && (serverEntry.jvmOName != null)) {
			boolean jvmDataFound = false;
			try {
				Stats stats = (Stats) adminClient.invoke(serverEntry.jvmOName,
						"getStats", null, null);
				if (stats != null) {
					Statistic[] statList = (Statistic[]) stats.getStatistics();
					if (statList != null) {
						CountStatistic uptimeStat = null;
						RangeStatisticImpl brStat = null;
						// Only entries with id 4 or 1 are used, and they are cast to
						// CountStatistic and RangeStatisticImpl. A different type throws
						// ClassCastException, which the generic catch logs, so the method returns
						// -1.
						for (int i = 0; i < statList.length; i++) {
							int id = statList[i].getId();
							if (id == 4) {
								uptimeStat = (CountStatistic) statList[i];
							} else if (id == 1) {
								brStat = (RangeStatisticImpl) statList[i];
							}
						}
						// The start time is worked back from the uptime count in seconds: a last
						// sample time of 1,000,000 ms with a count of 600 gives 1,000,000 - 600 *
						// 1000 = 400,000 ms.
						if (uptimeStat != null) {
							// Use the last sample time of the bounded range
							// statistic when available, else the uptime's.
							returnValue = ((brStat != null ? brStat
									.getLastSampleTime() : uptimeStat
									.getLastSampleTime()))
									- uptimeStat.getCount() * 1000;
							jvmDataFound = true;
						}
					}
				}
			} catch (ConnectorException e) {
				logger.error(new StringBuffer().append("e getJVMStartTime - Server ").append(serverName).append(" may have stopped: ").toString(), e);
				logger.debug("< getJVMStartTime(AdminClient)");
				return -2L;
			}
			catch (Exception e) {
				logger.error("e getJVMStartTime: ", e);
				e.printStackTrace();
			}
			if (!jvmDataFound) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuffer().append("d JVM MBean cannot be found. JVM PMI for server ").append(serverName).append(" must be disabled.").toString());
				}
				returnValue = -1L;
			}
		} else {
			logger.debug(new StringBuffer().append("d PMI not available for server ").append(serverName).append(" since PerfMBean cannot be found.").toString());
			returnValue = -1L;
		}

		logger.debug("< getJVMStartTime(AdminClient)");
		return returnValue;
	}

	public KWEPMISample pingWASInstances(String serverName)
			throws KWEPMIException {
		logger.debug("> pingWASInstances");
		KWEPMISample wasSample = null;

		// With notifications on, the cached entries are reported as they are, after checking that
		// the node agent is still reachable.
		if (jmxNotificationEnabled) {
			if ((!isBase) && (nodeAdminClient != null)) {
        		Session adminSession = null;
        		String errorMessage = "Node Agent connection is lost.";
        		try {
        			adminSession = nodeAdminClient.isAlive();
        		}  catch (ConnectorException ce) {
        			logger.error("e pingWASInstances", ce);
        			adminSession = null;
        			errorMessage = ce.toString();
        		}
        		// A null session or a connector failure stops the whole ping with error 200, since
        		// the other servers' status cannot be trusted without the node agent.
        		if (adminSession==null) {
                    String errVars[] = { errorMessage };
                    KWEPMIException e = new KWEPMIException(0, 200, errVars);
                    logger.debug("< pingWASInstances - Node Agent disconnected.  Status of other server instances cannot be determined.");
                    throw e;
                }
			}

			wasSample = new KWEPMISample(101);
			for (Iterator serversIterator = allServers.keySet().iterator(); serversIterator
					.hasNext();) {

				KWEWAS5ServerEntry serverEntry = getServerEntry((String) serversIterator.next());
				// Only started servers (status 3) that still lack MBeans are looked up again.
				if (serverEntry.getStatus() == 3) {
					if (!serverEntry.isMBeansAvailable()) {
						serverEntry.getMBeanObjects(nodeAdminClient);
						if (serverEntry.isMBeansAvailable()) {
							long startTime = getJVMStartTime(serverEntry
									.getServerName());
							// Only a positive value is stored, so the -1 and -2 failure codes
							// never overwrite a known start time.
							if (startTime > 0) {
								serverEntry.setStartTime(startTime);
							}
						}
					}
				}
				String sampleRow = buildSampleRow(serverEntry);
				wasSample.addARow(sampleRow);
			}
		} else {
			try {
				// A null serverName asks for every server, and any other value asks for just that
				// one.
				if (serverName == null) {
					wasSample = getAllWASStatus();
				} else {
					// single WAS server ping command
					wasSample = getAWASStatus(serverName);
				}
			} catch (KWEPMIException e) {
				throw e;
			}
		}

		logger.debug("< pingWASInstances");
		return wasSample;
	}

	public int processConfigRequest(String server, boolean wla, boolean vgc) {
		int rc = 0;
		logger.debug("> processConfigRequest");

		if (logger.isDebugEnabled()) {
			StringBuffer logString = new StringBuffer();
			logString.append("d - server: ").append(server)
					.append(" wla: ").append(wla);
			logString.append(" vgc: ").append(vgc);
			logger.debug(logString);
		}

		if (isBase) {
			rc = processBASEConfigRequest(server, wla, vgc);
			logger.debug("< processConfigRequest");
			return rc;
		}

		// When the cell manager is not marked active, the cell admin client is created first. A
		// failure there returns 124 without changing any configuration.
		if (!isCellManagerActive) {
			try {
				createCellAdminClient();
				if (jvmConfig == null) {
					createJVMConfigFromSysProps();
				}

				rc = jvmConfig.processConfigRequest(dmgrConfigService, server,
						wla, vgc);
			} catch (KWEPMIException e) {
				logger
						.info("Failed to modify WAS server's configuration. Please make sure that your CellManager is up and running.  Also check agent's RAS1 Java log for detailed information");
				logger.error(e);
				rc = 124;
			}
		} else {
			if (jvmConfig == null) {
				createJVMConfigFromSysProps();
			}

			rc = jvmConfig.processConfigRequest(dmgrConfigService, server, wla,
					vgc);
		}
		logger.debug("< processConfigRequest");
		return rc;
	}

	/*
	 * Does nothing; always returns 0.
	 */
	public static int setWASVersion(String wasVersion) {
		return 0;
	}

	public int setupJVMConfig(String wasHome, String candleHome,
			String agentParmFile, String instrumentFile,
			String kweProfLibPath, String xBootClassPath) {
		int rc = -1;
		if (logger.isDebugEnabled()) {
			logger.debug("> setupJVMConfig");
			StringBuffer sBuff = new StringBuffer(256);
			sBuff.append("d wasHome: ").append(wasHome)
					.append(" candleHome: ").append(candleHome).append(
							" agentParmFile: ").append(agentParmFile).append(
							" instrumentFile: ").append(instrumentFile).append(
							" kweProfLibPath: ").append(kweProfLibPath).append(
							" xBootClassPath: ").append(xBootClassPath);
			logger.debug(sBuff.toString());
		}

		// After the first call only the instrument file is updated, and the other arguments are
		// ignored.
		if (jvmConfig != null) { // already established
			jvmConfig.setInstrumentFile(instrumentFile);
		} else {
			jvmConfig = new KWEWAGCJVMSetup(wasHome, candleHome, cellName,
					adminConfigNodeName, agentParmFile, instrumentFile,
					kweProfLibPath, xBootClassPath);
		}

		// jvmConfig is always set at this point, so rc is 0.
		if (jvmConfig != null) {
			rc = 0;
		}
		logger.debug("< setupJVMConfig");
		return rc;
	}
}
