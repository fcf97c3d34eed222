package com.rallanix.kwe.was5;
import com.ibm.websphere.management.AdminClient;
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
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import org.apache.log4j.Logger;

/**
 * Collects status, pid and start time rows for the admin server and the WAS instances of this
 * node, either BASE or ND, and forwards configuration requests.
 */
public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames,
		PmiConstants {

	private KWEWAGCJVMSetup jvmConfig; // handles JVM configuration requests

	private ConfigService dmgrConfigService; // config service for dmgr

	private boolean jmxNotificationEnabled = false;

	private static final String NEWLINE = System.getProperty("line.separator"); // Platform
	// newline
	// character(s)

	private String nodeName = null;
	/**
	 * Keyed by server instance name; only started application servers get an entry, and entries
	 * are kept across refreshes.
	 */
	private HashMap wasPMIConfigs; // map to store KWEPMIConfig
											// instances for each Java Process

	private AdminClient cellAdminClient = null; // AdminClient for the
											// cell manager.
	private String shortCellName = null; // The short cell name 

	private String cellManagerJVMName = null; // Name of the Cell
											// Manager java process (dmgr)

	protected IKWEWAS5BootStrap was5BootStrap = null;

	// delimiter used in output message
	protected char delimiter = '\n';
	
	private String wasHomeDir = null;

	/******************************************************************************/

	private AdminClient nodeAdminClient = null;

	private static Logger logger = null;

	private static boolean isBase = false;
	protected static IKWEWAS5Config was5Config = null;

	/******************************************************************************/

	protected HashMap allServers = null; // all server entries in this node

	/**
	 * Cleared when a ping of the cell manager fails; while false, config requests reconnect first.
	 */
	private boolean isCellManagerActive = false;
	/******************************************************************************/
	private String nodeOrCell = "NODE_AGENT";
	/**
	 * Per-instance AdminClients keyed by instance name, read only when isBase is true.
	 */
	private HashMap adminclients;


	/**
	 * @return NodeAgent's Admin Server.
	 * @throws KWEPMIException
	 */
	public KWEPMISample getAdminServer() throws KWEPMIException {

		logger.debug("> getAdminServer");

		KWEPMISample adminSample = new KWEPMISample(100);

		//BASE
		if (isBase) {
			adminSample = getBASEAdminServer();
			logger.debug("< getAdminServer");
			return adminSample;
		}
		//////////////nd/sn:PA///////////////

		String adminNodeName = nodeName;

		String adminPid = "-1";
		String adminType = "unknown";
		long adminJVMStartTime = -1;
		int status = 0;
		String state = "UNITIALIZED";
		AdminClient adminClient = null;
        
		StringBuffer sbuf = new StringBuffer();

		// nodeOrCell selects which AdminClient describes the admin server. When that client is
		// null, a row with defaults is still added: type unknown, status 0, pid -1 and start time
		// -1.
		if ("CELL_MANAGER".equals(nodeOrCell))
			adminClient = cellAdminClient;
		else
			adminClient = nodeAdminClient;

		if (adminClient != null) {
			ObjectName serverMBean;
			try {
				serverMBean = adminClient.getServerMBean();
			} catch (ConnectorException e) {
				String[] errVars = { e.toString() };
				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer -failed");
				throw new KWEPMIException(0,
						101, errVars);
			}

			try {
				// get the state of this server
				status = 0;
				state = getServerState(adminClient, serverMBean);
				// The states map to STARTING=1, STARTED=3, STOPPING=4 and STOPPED=5. Any other
				// state, including an unreadable one, maps to 0, and 2 is never produced.
				if ("STARTING".equals(state)) {
					status = 1;
				} else if ("STARTED".equals(state)) {
					status = 3;
				} else if ("STOPPING".equals(state)) {
					status = 4;
				} else if ("STOPPED".equals(state)) {
					status = 5;
				} else {
					status = 0;
				}
				adminNodeName = (String) adminClient.invoke(serverMBean,
						"getNodeName", null, null);
				adminType = (String) adminClient.invoke(serverMBean,
						"getProcessType", null, null);
				adminType = KWEWAS5ServerEntry.mapCTType(adminType);

				adminPid = getServerPid(adminClient, serverMBean);

				// get the start time of the WAS admin/CM server
				adminJVMStartTime = getJVMStartTime(nodeName);

			} catch (InstanceNotFoundException e) {
				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer - failed");
				String[] errVars = { e.toString() };
				throw new KWEPMIException(0,
						101, errVars);
			}catch (ReflectionException e) {
				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer - failed");
				String[] errVars = { e.toString() };
				throw new KWEPMIException(0,
						101, errVars);
			}catch (ConnectorException e) {
				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer - failed");
				String[] errVars = { e.toString() };
				throw new KWEPMIException(0,
						101, errVars);
			}catch (MBeanException e) {
				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer - failed");
				String[] errVars = { e.toString() };
				throw new KWEPMIException(0,
						101, errVars);
			}catch (java.lang.Exception e) {
				logger.error("e getAdminServer", e);
				logger.debug("< getAdminServer - failed");
				String[] errVars = { e.toString() };
				throw new KWEPMIException(0,
						101, errVars);
			}

		}

		
		// assemble and add a new row in the sample
		sbuf.append("instanceName").append('=').append(adminNodeName).append(
				delimiter);
		sbuf.append("type").append('=').append(adminType).append(
				delimiter);
		sbuf.append("currentStatus").append('=').append(status).append(
				delimiter);
		sbuf.append("processId").append('=').append(adminPid).append(
				delimiter);
		sbuf.append("startTime").append('=').append(adminJVMStartTime)
				.append(delimiter);

		adminSample.addARow(sbuf.toString());

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append("d getAdminServer").append(
					NEWLINE).append(adminSample.toString()).toString());
		}

		logger.debug("< getAdminServer");

		return adminSample;
	}

	/**
	 * @return true if we can successfully connect to the admin server, false if
	 *         not able to connect.
	 */
	private boolean pingAdminServer() {
		logger.debug("> pingAdminServer");
		// BASE
		if (isBase) {
			// In BASE there is no cell AdminClient, so the ping succeeds exactly when the BASE
			// admin server query does not throw.
			try {
				getBASEAdminServer();
			} catch (KWEPMIException e) {
				logger.error("e pingAdminServer", e);
				logger.debug("< pingAdminServer - failed");
				return false;
			}
			return true;
		}

		try {
			cellAdminClient.getServerMBean();
		} catch (ConnectorException e) {
			logger.error("e pingAdminServer", e);
			logger.debug("< pingAdminServer - failed");
			// A failed ping clears isCellManagerActive, which makes the next processConfigRequest
			// reconnect to the cell manager first.
			isCellManagerActive = false;
			return false;
		}
		logger.debug("< pingAdminServer");
		return true;
	}

	/**
	 * Wrap the received exception. First check to see if the admin server is up
	 * or not.
	 * 
	 * @param e
	 *            the received exception
	 * @param vars
	 *            additional information to put in to the exception's message
	 * @return a new exception object.
	 */
	private KWEPMIException wrapException(Exception e, String[] vars) {

		logger.debug("> wrapException");

		// An unreachable admin server yields the same code 101 that connection failures use
		// elsewhere. Code 103 means the server answered, so the failure lay in the request itself.
		if (pingAdminServer() == false) {
			logger.debug("< wrapException");
			return new KWEPMIException(0,
					101, vars);
		} else {
			logger.debug("< wrapException");
			return new KWEPMIException(1,
					103, vars);
		}

	}

	/**
	 * Returns a KWEPMISample containing information of all WAS instances in
	 * this node.
	 * 
	 * @return a KWEPMISample containing information of all WAS instances in
	 *         this node.
	 * @throws KWEPMIException
	 */
	public KWEPMISample getWASInstances() throws KWEPMIException {

		logger.debug("> getWASInstances");

		// The server list is invalidated before reading so newly added or removed servers are
		// picked up. getAllWASStatus must then run before the loop, because the loop relies on the
		// freshly updated status.
		was5BootStrap.invalidateServerList();
		allServers = was5BootStrap.getServers();

		KWEPMISample wasSample = new KWEPMISample(101);

		wasSample = getAllWASStatus();

		// save for later use
		Iterator it = allServers.keySet().iterator();
		while (it.hasNext()) {
			String instanceName = (String) it.next();
			KWEWAS5ServerEntry serverEntry = getServerEntry(instanceName);
			// check for status and type of server
			if ((serverEntry.getServerType().equals("APPLICATION_SERVER"))
					&& (serverEntry.getStatus() == 3)) {
				KWEPMIConfig pmiConfig = (KWEPMIConfig) wasPMIConfigs
						.get(instanceName);
				if (pmiConfig == null) {
					pmiConfig = new KWEPMIConfig();
				}
				AdminClient ac = null;

				//BASE
				if (isBase) {
					ac = (AdminClient) adminclients.get(instanceName);
				}
				else {
					ac = nodeAdminClient;
				}
				
				pmiConfig.getMBeanObjects(ac, instanceName);
				wasPMIConfigs.put(instanceName, pmiConfig);
			}
		}

		logger.debug("< getWASInstances");

		return wasSample;
	}

	
	/**
	 * Build a row (String) for a WAS instance with known status data
	 * @param serverEntry WAS instance to create a sample row for.
	 * @return a String representing a sample row for this.
	 */
	private String buildSampleRow(KWEWAS5ServerEntry serverEntry) {

		StringBuffer sbuf = new StringBuffer();

		sbuf.append("instanceName").append('=').append(
				serverEntry.getServerName()).append(delimiter);
		sbuf.append("type").append('=').append(
				serverEntry.getServerCTType()).append(delimiter);
		sbuf.append("currentStatus").append('=').append(
				Integer.toString(serverEntry.getStatus())).append(delimiter);
		// Only started servers report a pid and start time; every other state reports -1 for both.
		if("STARTED".equals(serverEntry.getState()) ) {
			// on Linux the pid is read from the server's .pid file
			String osName = System.getProperty("os.name");
			// On Linux the pid comes from a .pid file instead of the server entry. The file next
			// to the stdout log is tried first, then LOG_ROOT/<server>/<server>.pid, where a null
			// LOG_ROOT falls back to <wasHomeDir>/logs.
			if  ( osName != null && osName.trim().toUpperCase().indexOf("LINUX") != -1  ) {
				String pid = null;
				boolean bGotPid = false;
				Exception e = null;
				try {
					File stdOutFileName = new File(serverEntry.getStdoutFileName());
					File dirFile = stdOutFileName.getParentFile();
					String dirName = dirFile.getAbsolutePath();
					
					// Go to the pid...
					String pidFileName = new StringBuffer().append(dirName).append(File.separatorChar).append(serverEntry.getServerName()).append(".pid").toString();
					BufferedReader in = new BufferedReader(new FileReader(pidFileName));
					// Only the first line is read. A missing file or an empty first line counts as
					// no pid.
					try { pid = in.readLine(); } finally { in.close(); }
					
					if(pid != null && pid.length() > 0)
						bGotPid = true;
					else
						bGotPid = false;
					
				} catch (IOException ioe) {
					e = ioe;
				}
				
				if(!bGotPid) {
					try {
						String nodeLogRoot =  was5Config.getWebSphereVariableValue("node", "LOG_ROOT");
						
						if(nodeLogRoot == null) {
							nodeLogRoot = new StringBuffer().append(wasHomeDir).append(File.separator).append("logs").toString();
						}
						
						String pidFileName = new StringBuffer().append(nodeLogRoot).append(File.separator).append(serverEntry.getServerName()).append(File.separator).append(serverEntry.getServerName()).append(".pid").toString();
						BufferedReader in = new BufferedReader(new FileReader(pidFileName));
						try { pid = in.readLine(); } finally { in.close(); }
						
						if(pid != null && pid.length() > 0)
							bGotPid = true;
						else
							bGotPid = false;
						
					} catch (IOException ioe) {
						e = ioe;
					}
				}
				
				if(bGotPid) {
					sbuf.append("processId").append('=').append(
							pid).append(delimiter);
					sbuf.append("startTime").append('=').append(
							serverEntry.getStartTime() ).append(delimiter);
				} else {
					sbuf.append("processId").append('=').append(
							-1).append(delimiter);
					sbuf.append("startTime").append('=').append(
							-1 ).append(delimiter);
					if(e != null) {
						logger.error("Could not get PID for " + serverEntry.getServerName() + " Exception: " + e.getMessage());
					}
				}
			} else {
				sbuf.append("processId").append('=').append(
						serverEntry.getPid()).append(delimiter);
				sbuf.append("startTime").append('=').append(
						serverEntry.getStartTime()).append(delimiter);
			}
		} else {
			sbuf.append("processId").append('=').append(
					-1).append(delimiter);
			sbuf.append("startTime").append('=').append(
					-1).append(delimiter);
		}

		sbuf.append("stdoutFileName").append('=').append(
				serverEntry.getStdoutFileName()).append(delimiter);
		sbuf.append("stderrFileName").append('=').append(
				serverEntry.getStderrFileName()).append(delimiter);
		// The sentinel "uninitialized" is treated like null, so the key is left out of the row.
		if (serverEntry.getProcDefOutFileName() != null
				&& serverEntry.getProcDefOutFileName().equals(
						"uninitialized") == false) {
			sbuf.append("procDefOutFileName");
			sbuf.append('=');
			sbuf.append(serverEntry.getProcDefOutFileName());
			sbuf.append(delimiter);
		}
		if (serverEntry.getProcDefErrFileName() != null
				&& serverEntry.getProcDefErrFileName().equals(
						"uninitialized") == false) {
			sbuf.append("procDefErrFileName");
			sbuf.append('=');
			sbuf.append(serverEntry.getProcDefErrFileName());
			sbuf.append(delimiter);
		}
		
		sbuf.append("verboseGCFileName");
		sbuf.append('=');				
		sbuf.append(getVerboseGCLog(serverEntry.getProcDefOutFileName(),serverEntry.getProcDefErrFileName()));
		sbuf.append(delimiter);

		String clusterName = serverEntry.getClusterName();
		// An empty cluster name is treated as no cluster.
		if (clusterName != null && clusterName.length() > 0) { // only put this in for appservers in clusters
			sbuf.append("clusterName").append('=')
					.append(clusterName).append(delimiter);
		}
		if(shortCellName != null) {
			sbuf.append("shortCellName").append('=').append(shortCellName).append(delimiter);
		}
		
		String genericServerShortName = serverEntry.getGenericShortName();
		String serverShortName = serverEntry.getServerShortName();

		if (genericServerShortName != null) {
			sbuf.append("genericServerShortName").append('=').append(genericServerShortName).append(delimiter);
		}
		if (serverShortName != null) {
			sbuf.append("serverShortName").append('=').append(serverShortName).append(delimiter);
		}
		
		return sbuf.toString();

	}

	/**
	 * Query this server to update it's status information
	 * 
	 * @param objectName ObjectName of the server that needs to be refreshed
	 * @return ServerEntry of the specified server.
	 */
	private KWEWAS5ServerEntry updateServerEntry(ObjectName objectName) {

		logger.debug("> updateServerEntry");

		String serverName = null;
		String state = null;
		int status = 0;
		String pid = null;
		long startTime = 0;

		// Any failure while querying marks the server "inaccessible". The pid then stays null, and
		// serverName stays null if the name lookup itself failed.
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

		// get the start time of the JVM process for this WAS server instance.
		startTime = (serverName != null) ? getJVMStartTime(serverName) : -2;

		// Only servers already in allServers are updated, and null is returned for unknown names.
		// Writing the entry back uses the same key, so the map never grows here.
		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
		if (serverEntry != null) {

			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(256);
				sBuff
						.append(
								"d updateServerEntry - Adding serverEntry for server ")
						.append(serverName).append(": State = ").append(state)
						.append(", PID = ").append(pid).append(
								", Start time = ").append(startTime);
				logger.debug(sBuff.toString());
			}

			serverEntry.setState(state);
			serverEntry.setPid(pid);
			serverEntry.setStartTime(startTime);

			putServerEntry(serverName, serverEntry);
		}

		logger.debug("< updateServerEntry");

		return serverEntry;

	}

	/**
	 * Retrieve an entry containing information for a specified WAS instance
	 * 
	 * @param serverName
	 *            String containing the server name to get the entry for.
	 * @return ServerEntry for the specified server.
	 */
	private KWEWAS5ServerEntry getServerEntry(String serverName) {
		KWEWAS5ServerEntry returnEntry = null;

		returnEntry = (KWEWAS5ServerEntry) allServers.get(serverName);

		return returnEntry;
	}

	/**
	 * Add an entry containing information for a specified WAS instance
	 * 
	 * @param serverName
	 *            String containing the server name to add an entry for.
	 * @param serverEntry
	 *            ServerEntry containing the up-to-date information to add.
	 */
	private void putServerEntry(String serverName,
			KWEWAS5ServerEntry serverEntry) {
		allServers.put(serverName, serverEntry);
	}

	/**
	 * Resets all server entries to the stopped state.
	 */
	private void resetServerEntries() {

		logger.debug("> resetServerEntries");

		KWEWAS5ServerEntry serverEntry = null;

		Iterator it = allServers.values().iterator();

		while (it.hasNext()) {
			serverEntry = (KWEWAS5ServerEntry) it.next();
			// startTime is left untouched; only state and pid are reset, with pid set to "0"
			// rather than -1.
			serverEntry.setState("STOPPED");
			serverEntry.setPid("0");
		}

		logger.debug("< resetServerEntries");

	}

	/**
	 * Function to compute the start time of a server. The cell manager's
	 * AdminClient is used for the cell manager JVM, the node's AdminClient
	 * for all other servers.
	 * 
	 * @param serverName
	 *            name of the server to compute start time for.
	 * 
	 */
	protected long getJVMStartTime(String serverName) {
		AdminClient adminClient = null;
		logger.debug("> getJVMStartTime");
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"d getJVMStartTime: WAS server instance is: ").append(
					serverName).toString());
		}

		// The cell manager JVM is only reachable through the cell AdminClient; every other server
		// name is routed to the node AdminClient. serverName must not be null here.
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
	 * Function to compute the start time of a server from its JVM PMI data.
	 * 
	 * @param serverName
	 *            name of the server to compute start time for.
	 * @param adminClient
	 *            AdminClient used to query the server's MBeans.
	 * @return the start time, -1 if no PMI data is available, -2 if the
	 *         server could not be reached.
	 */
	protected long getJVMStartTime(String serverName, AdminClient adminClient) {
		logger.debug("> getJVMStartTime(AdminClient)");
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer().append(
					"d getJVMStartTime: WAS server instance is: ").append(
					serverName).toString());
		}

		long returnValue = -1;
		Set jvmObjSet = null;
		Set perfObjSet = null;
		try {
			 perfObjSet = adminClient.queryNames(new ObjectName(new StringBuffer().append("WebSphere:type=Perf,process=")
					 .append(serverName).append(",*").toString()), null);
		 } 
		 catch (MalformedObjectNameException e) {
		 	logger.error("e getJVMStartTime - failed to get Perf MBean: ", e);
		 }
		 catch (ConnectorException e) {
			logger.error(new StringBuffer().append("e getJVMStartTime - Server ").append(serverName).append(" may have stopped.").toString(), e);			
			logger.debug("< getJVMStartTime(AdminClient)");
			return -2;
		}

		if (perfObjSet != null && perfObjSet.size() > 0) {
			try {
				jvmObjSet = adminClient.queryNames(new ObjectName(new StringBuffer().append("WebSphere:type=JVM,process=")
						.append(serverName).append(",*").toString()), null);
			} catch (MalformedObjectNameException e) {
				logger.error("e getJVMStartTime - failed to get JVM MBean: ", e);
			} catch (ConnectorException e) {
				logger.error(new StringBuffer().append("e getJVMStartTime - failed.  Server ").append(serverName).append("may have stopped: ").toString(), e);
				logger.debug("< getJVMStartTime(AdminClient)");
				return -2;
			}
			boolean jvmDataFound = false;
			if (jvmObjSet != null && jvmObjSet.size() > 0) {
				Iterator jvmIterator = jvmObjSet.iterator();
				// Only the first JVM MBean returned by the query is read; any others are ignored.
				ObjectName jvmObj = (ObjectName) jvmIterator.next();
				try {
					Stats stats = (Stats) adminClient.invoke(jvmObj, "getStats",
							null, null);
					if (stats != null) {
						Statistic[] statList = (Statistic[]) stats
								.getStatistics();
						if (statList != null) {
							CountStatistic uptimeStat = null;
							RangeStatisticImpl brStat = null;
							// The statistic with id 4 is treated as the uptime count and the one
							// with id 1 as a range statistic. A statistic of the wrong type with
							// either id throws ClassCastException, which the generic catch logs,
							// so the result stays -1.
							for (int i = 0; i < statList.length; i++) {
								int id = statList[i].getId();
								if (id == 4) {
									uptimeStat = (CountStatistic) statList[i];
								} else if (id == 1) {
									brStat = (RangeStatisticImpl) statList[i];
								}
							}
							if (uptimeStat != null) {
								// The JVM start time = last sample time
								// - Uptime (the uptime count is in seconds)
								returnValue = ((brStat != null) ? brStat.getLastSampleTime()
										: uptimeStat.getLastSampleTime())
										- (uptimeStat.getCount() * 1000);
								jvmDataFound = true;
							}
						}
					}
				} catch (ConnectorException e) {
					logger.error(new StringBuffer().append("e getJVMStartTime - Server ").append(serverName).append(" may have stopped: ").toString(), e);				
					logger.debug("< getJVMStartTime(AdminClient)");
					return -2;
				} catch (Exception e) {
					logger.error("e getJVMStartTime: ", e);
					e.printStackTrace();
				}
			}
			if (jvmDataFound == false) {
				// jvmmbean cannot be found. This will be true only if JVM PMI
				// is disabled for the server
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuffer().append("d JVM MBean cannot be found. JVM PMI for server ").append(serverName).append(" must be disabled.").toString());
				}
				returnValue = -1;
			}
		} else {
			// perfmbean cannot be found. This will be true only if PMI is
			// disabled for the server
			logger.debug(new StringBuffer().append("d PMI not available for server ").append(serverName).append(" since PerfMBean cannot be found.").toString());
			returnValue = -1;
		}
		
		logger.debug("< getJVMStartTime(AdminClient)");
		
		return returnValue;
	}

	/**
	 * Loop through all WAS Instances and return status and other configuration
	 * elements for all.
	 * 
	 * @return WAS instance status for all instances.
	 */
	public KWEPMISample pingWASInstances(String serverName) throws KWEPMIException {
		
		logger.debug("> pingWASInstances");

		KWEPMISample wasSample = null; 
		
		// With JMX notifications enabled the rows come from the cached entries without querying
		// any server, and serverName is ignored. Otherwise a null serverName refreshes every
		// instance.
		if (jmxNotificationEnabled) {
			wasSample = new KWEPMISample(101);
			String sampleRow = null;
			Iterator serversIterator = allServers.keySet().iterator();

			while (serversIterator.hasNext()) {
				KWEWAS5ServerEntry serverEntry = getServerEntry((String )serversIterator.next());
				sampleRow = 	buildSampleRow(serverEntry);				
				wasSample.addARow(sampleRow);
			}

		} else {
			try {
				if (serverName == null) {
					// ping/refresh ALL WAS instances
					wasSample = getAllWASStatus();
				} else {
					// ping/refresh a single WAS instance
					wasSample = getAWASStatus(serverName);
				}
			} catch (KWEPMIException e) {
				throw e;
			}

		}

		logger.debug("< pingWASInstances");
		
		return wasSample;
	}

	/**
	 * Process a configuration request for a specific WAS instance
	 * 
	 * @param server
	 *            String containing the server name to configure.
	 * @param wla
	 *            Enable or disable WAS Performance Monitoring
	 * @return RC Return Code
	 */
	public int processConfigRequest(String server, boolean wla, boolean vgc){
		
		int rc = 0;
		logger.debug("> processConfigRequest");
		if (logger.isDebugEnabled()) {
			StringBuffer logString = new StringBuffer();
			logString.append("d - server: ").append(server).append(" wla: ").append(wla);
			logString.append(" vgc: ").append(vgc);				
			logger.debug(logString);
		}
		
		// BASE
		if (isBase) {

			rc = processBASEConfigRequest(server, wla, vgc);
			logger.debug("< processConfigRequest");
			return rc;

		}

		//ND
		if(isCellManagerActive == false) {
			try {
				createCellAdminClient(); // reconnect to CM
				// jvmConfig is created lazily from system properties on first use.
				if(jvmConfig == null) createJVMConfigFromSysProps();
				rc = jvmConfig.processConfigRequest(dmgrConfigService, server, wla, vgc);
			} catch (KWEPMIException e) {
				logger.info("Failed to modify WAS server's configuration. Please make sure that your CellManager is up and running.  Also check agent's RAS1 Java log for detailed information");
				logger.error(e);
				 rc = 124;
			}
		} else {
			if(jvmConfig == null) createJVMConfigFromSysProps();
			rc = jvmConfig.processConfigRequest(dmgrConfigService, server, wla, vgc);
		}
		logger.debug("< processConfigRequest");
		
		return rc;
	}

	

	/**
	 * Accepts the version of WAS used by the WAS Agent; nothing is changed.
	 * @param wasVersion WAS version
	 * @return always 0.
	 */
	public static int setWASVersion(String wasVersion) {
		return 0;
	}
}
