/*
 * Builds status samples for a WebSphere admin server and its application servers by calling server
 * and JVM MBeans through AdminClient connections, and writes each process as one row of name=value
 * fields into a KWEPMISample. For server status, Server MBeans found through nodeAdminClient are
 * read by updateServerEntry, which writes state, pid and start time into the cached allServers
 * map; buildSampleRow then renders every cached entry that matches the requested name.
 * getWASInstances first reloads that map from the bootstrap object. The static isBase flag sends
 * the admin, status and configuration calls to separate BASE methods. Configuration requests go
 * through jvmConfig, which is built lazily when it is still null.
 */
package com.rallanix.kwe.was5;

import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.statistics.CountStatistic;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.stat.JVMStatsImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.InstanceNotFoundException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Implements three constant interfaces, so their constants can be used here without qualification.
 */
public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames,
	PmiConstants
{
		// Instance variables

	private KWEWAGCJVMSetup jvmConfig;

	/**
	 * Passed unchanged to the JVM setup object on every configuration request.
	 */
	private ConfigService dmgrConfigService;

	/**
	 * Used only to break debug log messages before a sample dump; row fields use delimiter
	 * instead.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Default instanceName for the admin row, and the server name used to look up the admin JVM
	 * start time.
	 */
	private String nodeName = null;
	/**
	 * Handed to the KWEWAGCJVMSetup constructor in setupJVMConfig.
	 */
	private String adminConfigNodeName;

	// Use the nodeAdminClient object to query the serverinfo
	// on node managed servers.
	// Use the cellAdminClient to query the cell manager
	
	private com.ibm.websphere.management.AdminClient cellAdminClient = null;

	private String cellName = null;
	/**
	 * When getJVMStartTime is asked about a server with exactly this name, it queries
	 * cellAdminClient instead of nodeAdminClient.
	 */
	private String cellManagerJVMName = null;

	/**
	 * Source of the server map that fills allServers, and of its invalidation.
	 */
	private IKWEWAS5BootStrap was5BootStrap = null;

	/**
	 * Written after every field, including the last, so each row ends with a newline.
	 */
	private char delimiter = '\n'; // separates the name=value pairs of a row

	/**
	 * When null, retrieveServerMBeans returns null and getAdminServer reports its default values
	 * without calling any MBean.
	 */
	private com.ibm.websphere.management.AdminClient nodeAdminClient = null;

	// Log4j stuff

	private static org.apache.log4j.Logger logger = null;

	/**
	 * Static, so one value applies to every instance of this class.
	 */
	private static boolean isBase = false;

	// Cached list of all servers

	private HashMap allServers = null;

	/**
	 * While false, processConfigRequest creates the cell admin client before changing
	 * configuration; pingAdminServer sets it back to false when the cell client cannot be reached.
	 */
	private boolean isCellManagerActive = false;

	/**
	 * Only the exact value "CELL_MANAGER" makes getAdminServer use cellAdminClient; any other
	 * value uses nodeAdminClient.
	 */
	private String nodeOrCell = "NODE_AGENT";



	// Instance methods

	// Get the Admin server: the node agent or, for a cell manager,
	// the deployment manager.
	// If it cannot be reached this method throws an exception.
	public KWEPMISample getAdminServer() throws KWEPMIException
	{
		ObjectName serverMBean = null;
		logger.debug("> getAdminServer");
		// In BASE mode this sample is thrown away and replaced by the one getBASEAdminServer
		// returns.
		KWEPMISample adminSample = new KWEPMISample(100);

	
		if (isBase == true)
		{
			adminSample = getBASEAdminServer();
			logger.debug("< getAdminServer");
			return adminSample;
		}

		// These defaults are what the row reports when no admin client is available: the
		// configured node name, type "unknown", status 0, and pid and start time -1.
		String adminNodeName = nodeName;
		String adminPid = "-1";
		String adminType = "unknown";
		long adminJVMStartTime = -1L;
		int status = 0;
		String state = "UNITIALIZED";

		StringBuffer sbuf = new StringBuffer();

		com.ibm.websphere.management.AdminClient adminClient = null;
		
		if ("CELL_MANAGER".equals(nodeOrCell))
		  adminClient = cellAdminClient;
		else
		  adminClient = nodeAdminClient;

		// A null client skips every MBean call and raises no error, so the caller still gets a row
		// made of defaults.
		if (adminClient != null) {

			try
			{
			  serverMBean = adminClient.getServerMBean();
			}
			catch(ConnectorException e)
			{
			   String errVars[] = new String[1];
			   errVars[0] = e.toString();
			   logger.error("e getAdminServer", e);
			   logger.debug("< getAdminServer -failed");
			   // Failing to reach the server MBean becomes KWEPMIException(0, 101) with the
			   // connector message as its only variable; the later catch blocks use the same
			   // codes.
			   throw new KWEPMIException
				    (0, 101,
				       errVars);	
			}
			try
			{
			// Get the admin server status and info
      status = 0;			
			// State maps to status as STARTING→1, STARTED→3, STOPPING→4, STOPPED→5; any other
			// string, null included, leaves status 0.
			state = (String) (adminClient.invoke(serverMBean, "getState",
			     null, null));
      if ("STARTING".equals(state))
      {
     	  status = 1;
      }
      else
      if ("STARTED".equals(state))
      {
      	status = 3;
      }
      else
      if ("STOPPING".equals(state))
      {
      	status = 4;
      }
      else
      if ("STOPPED".equals(state))
      {
      	status = 5;
      }
      else
      	status = 0; 	    			
			adminNodeName =
				 (String) adminClient.invoke(serverMBean, "getNodeName", null, null);
			adminType =
				(String) adminClient.invoke(serverMBean, "getProcessType", null, null);
			// Turns the raw process type into the value reported in the type field.
			adminType = KWEWAS5ServerEntry.mapCTType(adminType);
			adminPid = (String) adminClient.invoke(serverMBean, "getPid", null, null);
			
		    // The start time is looked up with the configured nodeName, not with the adminNodeName
		    // that the MBean just returned.
		    adminJVMStartTime = getJVMStartTime(nodeName);
			}
			catch (InstanceNotFoundException e) {
			  logger.error("e getAdminServer", e);
        logger.debug("< getAdminServer - failed");
			  String errVars[] = new String[1];
			  errVars[0] = e.toString();
			  throw new KWEPMIException
				(0, 101,
				       errVars);	
			}
			catch (ReflectionException e)
			{
			  logger.error("e getAdminServer", e);
        logger.debug("< getAdminServer - failed");
			  String errVars[] = new String[1];
			  errVars[0] = e.toString();
			  throw new KWEPMIException
				(0, 101,
				       errVars);	
			}
			catch (com.ibm.websphere.management.exception.ConnectorException e)
			{
			  logger.error("e getAdminServer", e);
        logger.debug("< getAdminServer - failed");
			  String errVars[] = new String[1];
			  errVars[0] = e.toString();
			  throw new KWEPMIException
				(0, 101,
				       errVars);	
			}
			catch (javax.management.MBeanException e)
			{
			  logger.error("e getAdminServer", e);
        logger.debug("< getAdminServer - failed");
			  String errVars[] = new String[1];
			  errVars[0] = e.toString();
			  throw new KWEPMIException
				(0, 101,
				       errVars);	
			 }
		}
		
		// Example row:
		// "instanceName=node1\ntype=...\ncurrentStatus=3\nprocessId=4711\nstartTime=...\n".
		sbuf.append("instanceName").append('=').append(adminNodeName).append(delimiter);
    sbuf.append("type").append('=').append(adminType).append(delimiter);
    sbuf.append("currentStatus").append('=').append(status).append(delimiter);
		sbuf.append("processId").append('=').append(adminPid).append(delimiter);
		sbuf.append("startTime").append('=').append(adminJVMStartTime).append(delimiter);


		adminSample.addARow(sbuf.toString());

		if (logger.isDebugEnabled())
			logger.debug("d getAdminServer" +
			    NEWLINE +
			    adminSample.toString());

		logger.debug("< getAdminServer");
		return adminSample;
	}

	// Returns true if it thinks that you can talk to the
	// admin server  ...
	private boolean pingAdminServer()
	{
		logger.debug("> pingAdminServer");
		// In BASE mode the admin server counts as reachable exactly when getBASEAdminServer
		// returns without throwing.
		if (isBase == true)
		{
			try
			{
				getBASEAdminServer();
				return true;
			}
			catch (KWEPMIException e)
			{
				logger.error("e pingAdminServer", e);
				logger.debug("< pingAdminServer - failed");
				return false;
			}
		}
		try
		{
			// Only fetches the server MBean from cellAdminClient; nodeOrCell is not consulted
			// here.
			cellAdminClient.getServerMBean();
			logger.debug("< pingAdminServer");
			return true;
		}
		catch (com.ibm.websphere.management.exception.ConnectorException e)
		{
			logger.error("e pingAdminServer", e);
			logger.debug("< pingAdminServer - failed");
			isCellManagerActive = false;
			return false;
		}
	}

	/**
	 * Picks error codes by reachability: if the admin server cannot be pinged the result is (0,
	 * 101), the same as getAdminServer failures; otherwise (1, 103). The ping can also clear
	 * isCellManagerActive.
	 */
	private KWEPMIException wrapException(Exception e, String[] vars)
	{
		logger.debug("> wrapException");
		if (pingAdminServer() == false)
		{
			logger.debug("< wrapException");
			return new KWEPMIException
				(0, 101,
				  vars);
		}
		logger.debug("< wrapException");
		return new KWEPMIException
			(1, 103,
			  vars);
	}


	// Get WebSphere server instances.
	// This is the method that refreshes the server cache
	public KWEPMISample getWASInstances() throws KWEPMIException
	{
		logger.debug("> getWASInstances");

		// Invalidating first makes getServers return a fresh list; allServers then holds the
		// bootstrap's map, which updateServerEntry edits in place.
		was5BootStrap.invalidateServerList();
		allServers = was5BootStrap.getServers();

		KWEPMISample wasSample = new KWEPMISample(101);

		// Replaces the sample created just above; the returned rows come from the refreshed cache.
		wasSample = getAllWASStatus();

		logger.debug("< getWASInstances");

		return wasSample;
	}


	/**
	 * Renders one cached server entry as a row: name, type and status first, then pid and start
	 * time, log file names, verbose GC file and, when present, the cluster name.
	 */
	private String buildSampleRow(KWEWAS5ServerEntry serverEntry)
	{
	    StringBuffer sbuf = new StringBuffer();
		sbuf.append("instanceName").append('=').append(serverEntry.getServerName()).append(delimiter);
		sbuf.append("type").append('=').append(serverEntry.getServerCTType()).append(delimiter);
        sbuf.append("currentStatus").append('=').append(Integer.toString(serverEntry.getStatus())).append(delimiter);
		
		// Only servers in state STARTED report a real pid and start time; every other state writes
		// -1 for both.
		if ("STARTED".equals(serverEntry.getState())) {
		   // On Linux the pid is read from the server's .pid file
		   String osName = System.getProperty("os.name");

		   if (osName != null) {
		   	// Linux is detected as a case-insensitive substring of os.name; there the pid comes
		   	// from a file rather than from the cached entry.
		   	if  (osName.trim().toUpperCase().indexOf("LINUX") != -1) {
		   		// Look for the file <serverName>.pid in the directory of the server's stdout log
		   		String pid = null;
		   		boolean bGotPid = false;

		   		try {
		   			// Example: stdout log /opt/logs/server1/SystemOut.log for server server1 gives
		   			// /opt/logs/server1/server1.pid. A null stdout name or a missing parent
		   			// directory raises NullPointerException, caught below.
		   			File stdOutFileName = new File (serverEntry.getStdoutFileName());
		   			File dirFile = stdOutFileName.getParentFile();
		   			String dirName = dirFile.getAbsolutePath();
		   			String pidFileName = new StringBuffer().append(dirName).append(File.separatorChar).append(serverEntry.getServerName()).append(".pid").toString();

 		     		BufferedReader in = new BufferedReader(
		  	            new FileReader(pidFileName));

		  		    // Only the first line of the pid file is used as the pid.
		  		    pid = in.readLine();
		  		    in.close();
				} catch (NullPointerException npe) {
					logger.error("e buildSampleRow", npe);
					pid = null;
					bGotPid = false;
				}
				catch (IOException ioe) {
				  logger.error("e buildSampleRow", ioe);
				  bGotPid = false;
				}
				catch (Exception exc) {
					logger.error("e buildSampleRow", exc);
					bGotPid = false;
				}

                // A missing or empty pid writes -1 for both pid and start time, even when the
                // entry has a known start time.
                if (pid != null && pid.length() > 0)
				  bGotPid = true;
				else
				  bGotPid = false;

		   		if (bGotPid == true) {
		   			sbuf.append("processId").append('=').append(pid).append(delimiter);
		            sbuf.append("startTime").append('=').append(serverEntry.getStartTime()).append(delimiter);
				} else {
					sbuf.append("processId").append('=').append(-1).append(delimiter);
					sbuf.append("startTime").append('=').append(-1).append(delimiter);
				}
		   	} else {
		       // On any other operating system the pid stored by updateServerEntry is used as it
		       // is.
		       sbuf.append("processId").append('=').append(serverEntry.getPid()).append(delimiter);
               sbuf.append("startTime").append('=').append(serverEntry.getStartTime()).append(delimiter);
	        }
		   } else {
			sbuf.append("processId").append('=').append(serverEntry.getPid()).append(delimiter);
			sbuf.append("startTime").append('=').append(serverEntry.getStartTime()).append(delimiter);

		}
		} else {
		   sbuf.append("processId").append('=').append(-1).append(delimiter);
		   sbuf.append("startTime").append('=').append(-1).append(delimiter);
		}

		sbuf.append("stdoutFileName").append('=').append(serverEntry.getStdoutFileName()).append(delimiter);
		sbuf.append("stderrFileName").append('=').append(serverEntry.getStderrFileName()).append(delimiter);


	  	// The process-definition output file is left out when it is null or still the literal
	  	// "uninitialized"; the error file below follows the same rule.
	  	if (serverEntry.getProcDefOutFileName() != null && ! serverEntry.getProcDefOutFileName().equals("uninitialized"))
		{
            sbuf.append("procDefOutFileName");
            sbuf.append('=');
            sbuf.append(serverEntry.getProcDefOutFileName());
            sbuf.append(delimiter);
		}


		if (serverEntry.getProcDefErrFileName() != null && ! serverEntry.getProcDefErrFileName().equals("uninitialized"))
		{
       		sbuf.append("procDefErrFileName");
       		sbuf.append('=');
       		sbuf.append(serverEntry.getProcDefErrFileName());
       		sbuf.append(delimiter);
		}

		// The verboseGCFileName field is always written, even when both process-definition file
		// names are missing.
		sbuf.append("verboseGCFileName");
		sbuf.append('=');

        // Build the verbosegc log file name

        sbuf.append(getVerboseGCLog(serverEntry.getProcDefOutFileName(), serverEntry.getProcDefErrFileName()));

        sbuf.append(delimiter);

		String clusterName = serverEntry.getClusterName();

		// The cluster field appears only for entries with a non-empty cluster name.
		if (clusterName != null && clusterName.length() > 0)
		    sbuf.append("clusterName").append('=').append(clusterName).append(delimiter);


		return sbuf.toString();
	}


	/**
	 * Refreshes one cached entry from a Server MBean and returns it, or returns null when the
	 * cache has no entry under the name the MBean reports.
	 */
	private KWEWAS5ServerEntry updateServerEntry(ObjectName objectName)
	{
		logger.debug("> updateServerEntry");
		String serverName = null;
		String state = null;
		int status = 0;
		String pid = null;
		long startTime = 0L;

				try
				{
					// Server Name
					serverName = (String) nodeAdminClient.invoke(objectName, "getName", null, null);
				
					// State
					state = (String) nodeAdminClient.invoke(objectName, "getState", null, null);
	
					// Pid
					pid = (String) nodeAdminClient.invoke(objectName, "getPid", null, null);
			  }
			
			  catch (InstanceNotFoundException e)
			  {
					// Any MBean failure sets the state to "inaccessible"; values fetched before
					// the failure are kept, and a pid not yet fetched stays null.
					state = "inaccessible";
			  }
			  catch (javax.management.MBeanException e)
			  {
					state = "inaccessible";
			  }
			  catch (ReflectionException e)
			  {
					state = "inaccessible";
			  }
			  catch (com.ibm.websphere.management.exception.ConnectorException e)
			  {
					state = "inaccessible";
			  }

			 // Get the startTime

			 startTime = (serverName == null) ? -1L : getJVMStartTime(serverName);

			 // Get the entry ...

			 KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
			 
			 // Only servers already in the cache are updated; a server found through MBeans but
			 // missing from allServers gets no row.
			 if (serverEntry != null)
			 {
             	 serverEntry.setState(state);
             	 serverEntry.setPid(pid);
             	 serverEntry.setStartTime(startTime);
             	 // Stores the entry again under the same key it was looked up with.
             	 putServerEntry(serverName, serverEntry);
             }
             logger.debug("< updateServerEntry");
             return serverEntry;
  }



	/**
	 * Returns null when nothing is cached under serverName; a null name is looked up like any
	 * other key.
	 */
	private KWEWAS5ServerEntry getServerEntry(String serverName)
	{
		KWEWAS5ServerEntry returnEntry = null;

		// Look up the cached entry
		returnEntry = (KWEWAS5ServerEntry) allServers.get(serverName);
		return returnEntry;
	}

	private void putServerEntry(String serverName,
								KWEWAS5ServerEntry serverEntry)
	{
		allServers.put(serverName, serverEntry);
	}


	// Returns the JVM start time of the given server, or -1 if it is unknown
	private long getJVMStartTime(String serverName)
	{
	  com.ibm.websphere.management.AdminClient adminClient = null;

		logger.debug("> getJVMStartTime");
		if (logger.isDebugEnabled())
	    logger.debug("d getJVMStartTime: WAS server instance is: " + serverName);

    // Chooses the connection by exact name match against cellManagerJVMName, so serverName must
    // not be null here.
    if (serverName.equals(cellManagerJVMName))
		  adminClient = cellAdminClient;
    else
      adminClient = nodeAdminClient;

		long returnValue = -1;
	    java.util.Set jvmObjSet = null;
		try
		{
			// Example pattern for server1: "WebSphere:type=JVM,process=server1,*".
			jvmObjSet = adminClient.queryNames(new ObjectName("WebSphere:type=JVM,process=" +
				 serverName + ",*"), null);
		} catch (MalformedObjectNameException e) {
			// A bad name or a connector failure leaves the set null, so the method returns -1.
			logger.error("e getJVMStartTime", e);
			logger.debug("< getJVMStartTime - failed");
		}
		 catch (com.ibm.websphere.management.exception.ConnectorException e)
		{
     logger.error("e getJVMStartTime", e);
     logger.debug("< getJVMStartTime - failed");
		}
		if (jvmObjSet != null && jvmObjSet.size() > 0)
		{
			java.util.Iterator jvmIterator =  jvmObjSet.iterator();
			// When several JVM MBeans match, only the first one from the iterator is used.
			ObjectName jvmObj = (ObjectName) jvmIterator.next();

		    com.ibm.websphere.management.statistics.Stats stats = null;
			try {
				stats = (com.ibm.websphere.management.statistics.Stats)
                   adminClient.invoke(
                   jvmObj, "getStats", null, null);
			} catch (InstanceNotFoundException e) {
				// A failed getStats call is only printed to stderr; stats stays null, the
				// instanceof test fails and -1 is returned.
				e.printStackTrace();
			} catch (javax.management.MBeanException e) {
				e.printStackTrace();
			} catch (javax.management.ReflectionException e) {
				e.printStackTrace();
			} catch (com.ibm.websphere.management.exception.ConnectorException e) {
				e.printStackTrace();
			}
			
			if (stats instanceof JVMStatsImpl) {
  			  JVMStatsImpl jvmStats = (JVMStatsImpl) stats;
			  CountStatistic uptime = jvmStats.getUpTime();
			  if (uptime != null)
			  {
				 // The start time comes from the JVM up-time statistic; a missing statistic keeps
				 // -1.
				 returnValue = uptime.getStartTime();
			  }

			}
		}

		logger.debug("< getJVMStartTime");		
		return returnValue;
	}

	// Returns the status of one server, or of all servers when serverName is null
	public KWEPMISample pingWASInstances(String serverName) throws KWEPMIException
	{
		logger.debug("> pingWASInstances");
		KWEPMISample tempSam;
	    try {
		   // A null name asks for every server; otherwise only the named one.
		   if (serverName == null)
		      tempSam = getAllWASStatus();
		   else
		      tempSam = getAWASStatus(serverName);
		} catch (KWEPMIException excep) {
			throw excep;
		}
		logger.debug("< pingWASInstances");
		return tempSam;
	}


	// Applies a server configuration request (wla / verbose GC)

	public int processConfigRequest(String server, boolean wla, boolean vgc)
	{
		int rc = 0;

		logger.debug("> processConfigRequest");

		if (logger.isDebugEnabled())
		{
			StringBuffer logString = new StringBuffer();
			logString.append("d - server: ").append(server).append(" wla: ").append(wla);
			logString.append(" vgc: ").append(vgc);
			logger.debug(logString);
		}

		// BASE mode hands the whole request to processBASEConfigRequest and returns its code.
		if (isBase == true)
		{
			rc = processBASEConfigRequest(server, wla, vgc);
			logger.debug("< processConfigRequest");
			return rc;
		}

		// While the cell manager is not marked active, the cell admin client is created first; a
		// KWEPMIException in this block is logged and turned into return code 124.
		if ( isCellManagerActive == false)
		{
			try
			{
				createCellAdminClient(); // this is the kick start
				// Builds jvmConfig from system properties when setupJVMConfig has not created it;
				// the branch below does the same.
				if (jvmConfig == null)
				  createJVMConfigFromSysProps();
				rc = jvmConfig.processConfigRequest(dmgrConfigService, server, wla, vgc);
			}
			catch (KWEPMIException kwe)
			{
				logger.info("Failed to modify WAS server's configuration. Please make sure that your CellManager is up and running.  Also check agent's RAS1 Java log for detailed information");
				logger.error(kwe);
				rc = 124;
			}
		}
		else
		{
			if (jvmConfig == null)
			  createJVMConfigFromSysProps();				
		    rc = jvmConfig.processConfigRequest(dmgrConfigService, server, wla, vgc);
		}
		logger.debug("< processConfigRequest");
		return rc;
	}


	public static int setWASVersion(String wasVersion)
	{
		int rc = 0;
		return rc;
	}

	public int setupJVMConfig(String wasHome, String candleHome, String agentParmFile,
		String instrumentFile, String kweProfLibPath, String xBootClassPath)
	{
		int rc = -1;
		logger.debug("> setupJVMConfig");
		logger.debug((new StringBuffer()).append("d wasHome: ").append(wasHome).append(" candleHome: ").append(candleHome).append(" agentParmFile: ").append(agentParmFile).append("instrumentFile: ").append(instrumentFile).append(" kweProfLibPath: ").append(kweProfLibPath).append(" xBootClassPath: ").append(xBootClassPath).toString());

		// cellName and adminConfigNodeName are read now, so they must be set before this call to
		// reach the setup object.
		jvmConfig = new KWEWAGCJVMSetup(wasHome, candleHome, cellName, adminConfigNodeName,
		   agentParmFile, instrumentFile, kweProfLibPath, xBootClassPath);

		// The return code is 0 once the setup object exists, otherwise -1.
		if (jvmConfig != null)
		  rc = 0;

		logger.debug("< setupJVMConfig");
		return rc;
	}

	// Get Server MBeans

	private ObjectName[] retrieveServerMBeans(String serverName) throws KWEPMIException
	{
	  logger.debug("> retrieveServerMBeans");
	  ObjectName managedProcesses = null;
	  String queryString = "WebSphere:type=Server";
	  ObjectName[] serverObjects = null;

	  java.util.Set servers = null;

	  // A null result, not an exception, signals that there is no node connection; getAWASStatus
	  // logs it and still builds rows from the cache.
	  if (nodeAdminClient == null)
	  {
	  	logger.debug("< retrieveServerMBeans");
	  	return serverObjects;

      }

	  // Example queries: "WebSphere:type=Server,*" for all servers,
	  // "WebSphere:type=Server,name=server1,*" for one.
	  if (serverName == null)
		queryString += ",*";
	  else
	    queryString += ",name=" +
					   serverName +
					   ",*";

      try
      {
  		 managedProcesses = new ObjectName(queryString);
		}
		catch (MalformedObjectNameException mone)
		{
		  String errVars[] = new String[1];
		  errVars[0] = mone.toString();
		  // Errors building the query or reaching the node are both reported with code 200 and the
		  // exception text.
		  KWEPMIException e = new KWEPMIException
				(0, 200,
				  errVars);
		  logger.error("e retrieveServerMBeans", mone);
		  logger.debug("< retrieveServerMBeans - failed");
		  throw e;
      }

	  try
	  {
		servers = nodeAdminClient.queryNames(
		   managedProcesses, null);
	  }
	  catch (com.ibm.websphere.management.exception.ConnectorException ce)
	  {
		  String errVars[] = new String[1];
		  errVars[0] = ce.toString();
		  KWEPMIException e = new KWEPMIException
				(0, 200,
				  errVars);
		  logger.error("e retrieveServerMBeans", ce);
		  logger.debug("< retrieveServerMBeans - failed");
		  throw e;
	  }

      java.util.Iterator iterator = servers.iterator();

      // The array is sized from the set, so each matching MBean fills exactly one slot, in
      // iterator order.
      serverObjects = new ObjectName[servers.size()];
      int position = 0;
      while (iterator.hasNext())
      {
      	 serverObjects[position++] = (ObjectName) iterator.next();
      }

      logger.debug("< retrieveServerMBeans");
		  return serverObjects;
    }

		private KWEPMISample getAllWASStatus() throws KWEPMIException
		{
			KWEPMISample sample = null;
			try {
			
         // BASE mode reads status through getBASEServerStatus; otherwise a null name in
         // getAWASStatus selects every server.
         if (isBase == true)
				  sample = getBASEServerStatus(null);
				else  
  				sample = getAWASStatus(null);	
		
				return sample;
			 }
			 catch (KWEPMIException kwe)
			 {
			    throw kwe;
			 }

		}

	private KWEPMISample getAWASStatus(String serverName)
		throws KWEPMIException
	{
		logger.debug("> getAWASStatus");
		KWEPMISample wasSample = new KWEPMISample(101);
		
		// In BASE mode the sample created above is replaced by the one getABASEServerStatus
		// returns.
		if (isBase == true)
		{
			wasSample = getABASEServerStatus(serverName);
			logger.debug("< getAWASStatus");
			return wasSample;		
		}

        String sampleRow = null;
        KWEWAS5ServerEntry serverEntry = null;

        try
        {

	  		ObjectName serverObjects[] =
		   		retrieveServerMBeans(serverName);


			// The MBean query only refreshes cached entries; rows are built from the cache in the
			// loop below.
			if (serverObjects != null)
		    {
				for (int i = 0; i < serverObjects.length; i++)
		    	{
		        	ObjectName objectName = serverObjects[i];
					updateServerEntry(objectName);
				}
			}
		else
			{
				logger.debug("d getAWASStatus: couldn't get serverMBeans. Is WAS running?");
			}
		}
		catch (KWEPMIException wsx)
		{
			logger.debug("d getAWASStatus: couldn't get serverMBeans. Is WAS running?");
			throw wsx;
		}
		

		// Now walk the cached server entries and build up the sample rows


		Iterator serversIterator = allServers.keySet().iterator();

		// Every cached entry that passes the name filter gets a row, including entries no MBean
		// refreshed on this call.
		while (serversIterator.hasNext())
		{
			Object serverKey = serversIterator.next();
			// With a name given, every other key is skipped, so at most one row is added.
			if (serverName != null && !serverName.equals(serverKey))
				continue;
			serverEntry = (KWEWAS5ServerEntry) allServers.get(serverKey);
			sampleRow = buildSampleRow(serverEntry);
			wasSample.addARow(sampleRow);

		}

		// Only the last row built is logged; it is null when no entry matched.
		if (logger.isDebugEnabled())
			logger.debug("d getAWASStatus - Sample" + NEWLINE +
				sampleRow);
		logger.debug("< getAWASStatus");
		return wasSample;

	}
}
