/*
 * Keeps WebSphere connections for each server and turns them into status samples, PMI data and
 * configuration changes. Three maps keyed by server name hold the shared state: allServers holds
 * the server entries, and adminclients and pmiclients hold the AdminClient and PmiClient objects,
 * where a null value marks a client that could not be built or was dropped after a failure. Status
 * reads refresh an entry through its AdminClient, rebuild missing clients along the way, and mark
 * the entry "inaccessible" on any error instead of throwing. PMI reads and instrumentation calls
 * go through the named server's PmiClient and fail when it is absent. Config requests need a live
 * admin client and a status of 3, and build the JVM setup from system properties on first use.
 */
package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.statistics.CountStatistic;
import com.ibm.websphere.management.statistics.Stats;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.JVMStatsImpl;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {
	private KWEWAGCJVMSetup jvmConfig;
	private String adminConfigNodeName;
	private String cellName = null;

	private static Logger logger = null;

	private HashMap allServers   = null; // KWEWAS5ServerEntry for each server name
	/**
	 * For both client maps, a key mapped to null reads the same as a missing key, because get
	 * returns null either way; callers test for null rather than containsKey.
	 */
	private HashMap pmiclients;          // PmiClient for each server name
	private HashMap adminclients;        // AdminClient for each server name

	/**
	 * Fills jvmConfig from system properties; candle.home, os.name and java.vm.version must be
	 * set, and candle.home must be non-empty, or the charAt or toUpperCase calls below throw.
	 */
	private void createJVMConfigFromSysProps() {
		((Category)logger).debug("> createJVMConfigFromSysProps");

		String wasHome         = System.getProperty("com.rallanix.kwe.washome");
		String candleHome      = System.getProperty("candle.home");
		String agentParmFile   = System.getProperty("candle.kweagent.config.file");
		String osName          = System.getProperty("os.name").toUpperCase();
		String jvmVersion      = System.getProperty("java.vm.version");
		String instrumentFile  = "kweinstr.xml"; 

		// Stays empty when os.name matches none of the five platform checks below.
		String kweProfLibPath = "";
		// Ensures a trailing separator so that appended subdirectories form a path, for example
		// "/opt/candle" becomes "/opt/candle/".
		if (candleHome.charAt(candleHome.length()-1) != File.separatorChar) {
			candleHome += File.separator;
		}

		if (osName.indexOf("WINDOWS") != -1) {
			// On Windows the library path is candleHome with its trailing separator removed, for
			// example "C:\candle\" gives "C:\candle".
			kweProfLibPath = new StringBuffer(candleHome).substring(0,candleHome.length()-1);
		}
		else if (osName.indexOf("AIX") != -1) {
			kweProfLibPath = new StringBuffer(candleHome).append("aix433/we/lib").toString();
		}
		else if (osName.indexOf("HP-UX") != -1) {
			kweProfLibPath = new StringBuffer(candleHome).append("hp11/we/lib").toString();
		}
		else if (osName.indexOf("SUNOS") != -1) {
			kweProfLibPath = new StringBuffer(candleHome).append("sol273/we/lib").toString();
		}
		else if (osName.indexOf("LINUX") != -1) {
			kweProfLibPath = new StringBuffer(candleHome).append("li6243/we/lib").toString();
		}

	
		StringBuffer sbuf = new StringBuffer();
		String candleClassesDir = "";

		// Outside Windows the jars sit in a classes subdirectory; on Windows they sit directly in
		// candleHome, which already ends with a separator.
		if (osName.indexOf("WINDOWS") == -1) {
			candleClassesDir = new StringBuffer(candleHome).append("classes").append(File.separator).toString();
		}
		else {
			candleClassesDir = candleHome;
		}

		// On HP-UX keep only the word between the first two blanks of the
		// JVM version, so that it fits the kwescl.<jvmVersion>.jar name
		if (osName.indexOf("HP-UX") != -1) {
			int k1 = jvmVersion.indexOf(" "); 
			// Example: "X Y Z" has blanks at 1 and 3, so substring(2, 3) gives "Y"; with fewer
			// than two blanks the version is kept whole.
			if (k1 != -1) {
				int k2 = jvmVersion.indexOf(" ",k1+1);
				if (k2 != -1) {
					jvmVersion = jvmVersion.substring(k1+1, k2);
				}
			}
		}  
		// Clears ':' and ';', which serve as path-list separators, so the version cannot split the
		// jar entry in the boot class path.
		jvmVersion = jvmVersion.replace(';', '_');
		jvmVersion = jvmVersion.replace(':', '_');
		
			         
		// Two entries joined by File.pathSeparator; on Linux with candleHome "/opt/c/" and version
		// "1.4.2" this gives "/opt/c/classes/kwescl.1.4.2.jar:/opt/c/classes/kwewa.jar".
		sbuf.append(candleClassesDir).append("kwescl").append(".").append(jvmVersion).append(".jar");
		sbuf.append(File.pathSeparator).append(candleClassesDir).append("kwewa.jar");

		String xBootClassPath = sbuf.toString();	

		if (((Category)logger).isDebugEnabled()) {
			((Category)logger).debug(new StringBuffer("d wasHome =             ").append(wasHome).toString());
			((Category)logger).debug(new StringBuffer("d candleHome =          ").append(candleHome).toString());
			((Category)logger).debug(new StringBuffer("d cellName =            ").append(cellName).toString());
			((Category)logger).debug(new StringBuffer("d adminConfigNodeName = ").append(adminConfigNodeName).toString());
			((Category)logger).debug(new StringBuffer("d agentParmFile =       ").append(agentParmFile).toString());
			((Category)logger).debug(new StringBuffer("d instrumentFile =      ").append(instrumentFile).toString());
			((Category)logger).debug(new StringBuffer("d kweProfLibPath =      ").append(kweProfLibPath).toString());
			((Category)logger).debug(new StringBuffer("d xBootClassPath =      ").append(xBootClassPath).toString());
		}

		jvmConfig = new KWEWAGCJVMSetup(wasHome, candleHome, cellName, adminConfigNodeName,
		                                agentParmFile, instrumentFile, kweProfLibPath, xBootClassPath);

		((Category)logger).debug("< createJVMConfigFromSysProps");
	} 
	
	/**
	 * Tries to open an AdminClient for every known server; a failure is stored as null, so after
	 * this call every server name is a key in adminclients.
	 */
	private void createAdminClientCollection() {
		((Category)logger).debug("> createAdminClientCollection");

		Set set = allServers.keySet();
		Iterator iterator = set.iterator();

		String serverName = null;
		while (iterator.hasNext()) {
			serverName = (String)iterator.next();
			updateBASEAdminClient(serverName);
		}

		((Category)logger).debug("< createAdminClientCollection");
	}

	/**
	 * Tries to open a PmiClient for every known server, storing null on failure; it does not
	 * depend on any AdminClient having been created.
	 */
	private void createPMIClientCollection() {
		((Category)logger).debug("> createPMIClientCollection");

		Set set = allServers.keySet();
		Iterator iterator = set.iterator();

		String serverName = null;
		while (iterator.hasNext()) {
			serverName = (String)iterator.next();
			updateBASEPmiClient(serverName);
		}

		((Category)logger).debug("< createPMIClientCollection");
	}
	
	/**
	 * A null name builds one sample holding row 0 of each server's status sample, one row per
	 * server, in HashMap order; an empty server map then returns a sample with no rows. A given
	 * name returns that server's sample unchanged.
	 */
	private KWEPMISample getBASEServerStatus(String _serverName)
	throws KWEPMIException
	{
		((Category)logger).debug("> getBASEServerStatus");

		KWEPMISample wasSample = new KWEPMISample(101);

		Set set = allServers.keySet();
		Iterator iterator = set.iterator();

		String serverName = null;
		KWEPMISample tempSample = null;
		if (_serverName == null) {
			while (iterator.hasNext()) {
				serverName = (String)iterator.next();
				tempSample = getABASEServerStatus(serverName);
				wasSample.addARow(tempSample.getARow(0));
			}
		}
		else {
			wasSample = getABASEServerStatus(_serverName);
		}

		((Category)logger).debug("< getBASEServerStatus");
		return wasSample;
	}

	/**
	 * Refreshes pid, state and JVM start time for one server and returns a one-row sample; only an
	 * unknown name throws, while connection failures are recorded in the entry.
	 */
	private KWEPMISample getABASEServerStatus(String _serverName) 
	throws KWEPMIException 
	{
		((Category)logger).debug("> getABASEServerStatus");

		KWEPMISample wasSample = new KWEPMISample(101);
	
		KWEWAS5ServerEntry serverEntry = null;
		Properties props = null;
		AdminClient anAdminClient = null;
		PmiClient   aPmiClient = null;
		Stats stats = null;
		long lJVMStartTime = -1;
		ObjectName serverMBean;
		ObjectName serverJVM;
		String serverPID = "-1";
		String serverStatus = null;
		Set jvmObjSet = null;

		serverEntry = (KWEWAS5ServerEntry)allServers.get(_serverName);

		// An unknown name throws code 105 with the name as the single error variable.
		if (serverEntry == null) {
			((Category)logger).error("e getABASEServerStatus - Wrong WAS server name");
			
			String[] errVars = new String[1];
			errVars[0] = _serverName;
			((Category)logger).debug("< getABASEServerStatus");
			throw new KWEPMIException(2, 105, errVars);
		}
		
		// update information
		anAdminClient = (AdminClient)adminclients.get(_serverName);
		aPmiClient = (PmiClient)pmiclients.get(_serverName);

		// With an existing admin client the server MBean gives pid and state, and the JVM MBean
		// gives the start time.
		if (anAdminClient != null) {
			try {
				serverMBean = anAdminClient.getServerMBean();

				serverPID = (String)anAdminClient.invoke(serverMBean, "getPid", null, null);
				serverStatus  = (String)anAdminClient.invoke(serverMBean, "getState", null, null);
				
				jvmObjSet = anAdminClient.queryNames(new ObjectName("WebSphere:type=JVM,process=" + _serverName + ",*"), null);
				// Only the first JVM MBean that matches the query is used.
				if (jvmObjSet != null && jvmObjSet.size()>0) {
					Iterator jvmIterator = jvmObjSet.iterator();
					serverJVM = (ObjectName)jvmIterator.next();
					
					stats = (Stats)anAdminClient.invoke(serverJVM, "getStats", null, null);
					if (stats instanceof JVMStatsImpl) {
						final JVMStatsImpl jvmStats = (JVMStatsImpl)stats;
						CountStatistic uptime = jvmStats.getUpTime();
						if (uptime != null) {
							// The start time stays -1 when the stats are not JVMStatsImpl or carry
							// no up-time statistic.
							lJVMStartTime = uptime.getStartTime();
						}
					}

					// On this path the entry is updated only when a JVM MBean was found; otherwise
					// it keeps its earlier values.
					serverEntry.setStartTime(lJVMStartTime);
					serverEntry.setPid(serverPID);
					serverEntry.setState(serverStatus);
				}

				// A missing PMI client is rebuilt only after the admin calls above have succeeded.
				if (aPmiClient == null) {
					updateBASEPmiClient(_serverName);
				}
			}
			catch (Exception e) {
				// admin client is broken, set serverstatus to be inaccessible
				// and remove any relevant clients
				serverEntry.setState("inaccessible");
				serverEntry.setPid("-1");
				serverEntry.setStartTime(-1L);
				
				// Clearing both clients sends the next call for this server into the reconnect
				// branch below.
				adminclients.put(_serverName, null);
				pmiclients.put(_serverName, null);
			}
		}
		else {
			// admin client is not set, now create admin client
			final boolean isAdminClientOk = updateBASEAdminClient(_serverName);
			// The PMI client is built only after the admin client exists; its result is not
			// checked, because a failure simply leaves null in pmiclients.
			if (isAdminClientOk == true) {
				// admin client is set, now create pmi client
				updateBASEPmiClient(_serverName);

				// Read back from the map because the local variable is still null on this branch.
				anAdminClient = (AdminClient)adminclients.get(_serverName);
				try {
					serverMBean = anAdminClient.getServerMBean();
					serverPID = (String)anAdminClient.invoke(serverMBean, "getPid", null, null);
					serverStatus  = (String)anAdminClient.invoke(serverMBean, "getState", null, null);

					jvmObjSet = anAdminClient.queryNames(new ObjectName("WebSphere:type=JVM,process=" + _serverName + ",*"), null);
					if (jvmObjSet != null && jvmObjSet.size()>0) {
						Iterator jvmIterator = jvmObjSet.iterator();
						serverJVM = (ObjectName)jvmIterator.next();
						
						stats = (Stats)anAdminClient.invoke(serverJVM, "getStats", null, null);
						if (stats instanceof JVMStatsImpl) {
							final JVMStatsImpl jvmStats = (JVMStatsImpl)stats;
							CountStatistic uptime = jvmStats.getUpTime();
							if (uptime != null) {
								lJVMStartTime = uptime.getStartTime();
							}
						}
					}
					
					// Unlike the first branch, state and pid are stored even when no JVM MBean was
					// found, with the start time then at -1.
					serverEntry.setState(serverStatus);
					serverEntry.setPid(serverPID);
					serverEntry.setStartTime(lJVMStartTime); 
				}
				catch (Exception e) {
					// admin client is broken, set serverstatus to be inaccessible
					// and remove any relevant clients
					serverEntry.setState("inaccessible");
					serverEntry.setPid("-1");
					serverEntry.setStartTime(-1L);

					adminclients.put(_serverName, null);
					pmiclients.put(_serverName, null);
				} 
			}
			else {
				// admin client could not be created
				serverEntry.setState("inaccessible");
				// The admin client entry is already null from updateBASEAdminClient, and the PMI
				// client is cleared to match.
				serverEntry.setPid("-1");
				serverEntry.setStartTime(-1L);
				pmiclients.put(_serverName, null);
			}
		} 

		// Every path that does not throw ends here, so a failed server still yields a row built
		// from its "inaccessible" entry.
		wasSample.addARow(buildSampleRow(serverEntry));

		((Category)logger).debug("< getABASEServerStatus");
		return wasSample;
	} 
	
	/**
	 * Creates the AdminClient from the entry's JMX properties and returns whether it succeeded;
	 * the name must be in allServers, or getPerferredJmxProperties is called on null. Only
	 * ConnectorException is caught, so other exceptions propagate to the caller.
	 */
	private boolean updateBASEAdminClient(String _serverName) {
		((Category)logger).debug("> updateBASEAdminClient");
		
		boolean isUpdateSuccessful = false;
		AdminClient anAdminClient = null;

		KWEWAS5ServerEntry serverEntry =  (KWEWAS5ServerEntry)allServers.get(_serverName);

		Properties props = serverEntry.getPerferredJmxProperties();
		try {
			anAdminClient = AdminClientFactory.createAdminClient(props);
			adminclients.put(_serverName, anAdminClient);
			isUpdateSuccessful = true;
		}
		catch (ConnectorException ce) {
			((Category)logger).debug(new StringBuffer("d Cannot create AdminClient for [").append(_serverName).append("] Reason: ").append(ce.toString()).toString()); 
			adminclients.put(_serverName, null); 
		}

		((Category)logger).debug("< updateBASEAdminClient");
		return isUpdateSuccessful;
	}
	
	/**
	 * Builds the PmiClient from the host, port and type in the same JMX properties, with "WAS50"
	 * passed as the version; any exception stores null and returns false. Missing properties are
	 * passed on as null.
	 */
	private boolean updateBASEPmiClient(String _serverName) {
		((Category)logger).debug("> updateBASEPmiClient");
		
		boolean isUpdateSuccessful = false;
		PmiClient aPmiClient = null;

		KWEWAS5ServerEntry serverEntry =  (KWEWAS5ServerEntry)allServers.get(_serverName);

		Properties props  = serverEntry.getPerferredJmxProperties();
		String hostName   = props.getProperty("host");
		String portNumber = props.getProperty("port");
		String connectionType = props.getProperty("type");
		
		try {
			aPmiClient = new PmiClient(hostName, portNumber, "WAS50", false, connectionType);
			pmiclients.put(_serverName, aPmiClient);
			isUpdateSuccessful = true;
		}
		catch (Exception e) {
			((Category)logger).debug(new StringBuffer("d Cannot create PmiClient for [").append(_serverName).append("] Reason: ").append(e.toString()).toString()); 
			pmiclients.put(_serverName, null); 
		}

		((Category)logger).debug("< updateBASEPmiClient");
		return isUpdateSuccessful;
	}
	
	/**
	 * Picks the first entry whose state equals "STARTED", ignoring case, and returns it as a
	 * one-row sample; with several started servers the choice follows HashMap order.
	 */
	private KWEPMISample getBASEAdminServer() 
	throws KWEPMIException 
	{
		((Category)logger).debug("> getBASEAdminServer");

		Set set = allServers.keySet();
		Iterator iterator = set.iterator();

		String serverName = null;
		KWEPMISample adminSample = new KWEPMISample(100);
		boolean isAtLeastOneServerRunning = false;
		KWEWAS5ServerEntry serverEntry = null;

		while (iterator.hasNext()) {
			serverName = (String)iterator.next();
			serverEntry = (KWEWAS5ServerEntry)allServers.get(serverName);

			if (serverEntry.getState().equalsIgnoreCase("STARTED") == true) {
				isAtLeastOneServerRunning = true;
				break;
 			}
		}
		
		// serverEntry is still the entry the loop broke on, so the row describes that started
		// server.
		if (isAtLeastOneServerRunning == true) {
			adminSample.addARow(buildSampleRow(serverEntry));
			
			((Category)logger).debug("< getBASEAdminServer");
			return adminSample;
		}
		
		// No started server, including an empty server map, throws code 101.
		String[] errVars = new String[1];
		errVars[0] = "All servers are offline";
		((Category)logger).debug("< getBASEAdminServer - All servers are offline");
		throw new KWEPMIException(0, 101, errVars);
	}

	/**
	 * Reads the PMI levels of the server on node adminConfigNodeName; this node name is used for
	 * every server, and a null or missing client throws PmiException.
	 */
	private PerfLevelSpec[] getBASEInstrumentationLevel(String _serverName)
	throws PmiException
	{
		((Category)logger).debug("> getBASEInstrumentationLevel"); 

		final PmiClient aClient = (PmiClient)pmiclients.get(_serverName);
		PerfLevelSpec[] tempSpecs = null;
		if (aClient != null) {
			tempSpecs = aClient.getInstrumentationLevel(adminConfigNodeName, _serverName);
			
			((Category)logger).debug("< getBASEInstrumentationLevel");
			return tempSpecs;
		}
		
		throw (new PmiException("No PmiClient object is available for " + _serverName));
	}

	/**
	 * Sets the PMI levels on node adminConfigNodeName, passing _isRecursive through; a null or
	 * missing client throws PmiException and nothing is set.
	 */
	private void setBASEInstrumentationLevel(String _serverName, PerfLevelSpec[] _curSpecs, boolean _isRecursive)
	throws PmiException
	{
		((Category)logger).debug("> setBASEInstrumentationLevel"); 

		final PmiClient aClient = (PmiClient)pmiclients.get(_serverName);
		if (aClient != null) {
			aClient.setInstrumentationLevel(adminConfigNodeName, _serverName, _curSpecs, _isRecursive);

			((Category)logger).debug("< setBASEInstrumentationLevel");
			return;
		}
		
		throw (new PmiException("No PmiClient object is available for " + _serverName));
	}
	
	// Gets the PMI data of all descriptors in the list through the PmiClient
	// of the server named by the first descriptor
	private CpdCollection[] getBASEPmiData(PerfDescriptorList perfDesList, boolean isRecursive) 
	throws KWEPMIException
	{
		((Category)logger).debug("> getBASEPmiData_2"); 

		if (((Category)logger).isDebugEnabled() == true) {
			final PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
			final StringBuffer sbuf = new StringBuffer(1000);

			for (int i=0; i<allPerfDes.length; i++) {
				sbuf.append(allPerfDes[i].getFullName()).append(" ");	
			} 
			
			((Category)logger).debug(new StringBuffer("d getBASEPmiData_2 for [").append(sbuf.toString()).append("] ").toString());
		}

		// The server comes from the first descriptor only; an empty or null descriptor array
		// leaves it null, HashMap.get(null) then finds no client, and the call ends with code 116.
		String serverName = null;
		CpdCollection[] tempCollection = null;
		final PerfDescriptor[] tempPDs = perfDesList.getDescriptors();
		if (tempPDs != null && tempPDs.length > 0) {
			serverName = tempPDs[0].getServerName();
		}
		
		final PmiClient aPmiClient = (PmiClient)pmiclients.get(serverName);
		if (aPmiClient != null) {
			try {
				tempCollection = aPmiClient.gets(perfDesList, isRecursive);
			}
			catch (PmiException e) {
				final PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
				final StringBuffer sbuf = new StringBuffer(1000);
				for (int i=0; i<allPerfDes.length; i++) {
					sbuf.append(allPerfDes[i].getFullName()).append(" ");	
				} 
				
				((Category)logger).error(new StringBuffer("e getBASEPmiData_2 for [").append(sbuf.toString()).append("] - ").
						        append("Can not get PMI data").toString(), e);			        
		
				final String[] errVars = new String[2];
				errVars[0] = sbuf.toString();
				errVars[1] = aPmiClient.getErrorMessage();
				
				((Category)logger).debug("< getBASEPmiData_2 - failed"); 
				throw new KWEPMIException(2, 116, errVars); 
			}
			
			// A null result throws code 117, which carries the list's toString rather than the
			// collected names.
			if (tempCollection == null) {
				final PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
				final StringBuffer sbuf = new StringBuffer(1000);
				for (int i=0; i<allPerfDes.length; i++) {
					sbuf.append(allPerfDes[i].getFullName()).append(" ");	
				} 
				
				((Category)logger).error(new StringBuffer("e getBASEPmiData_2 for [").append(perfDesList.toString()).
						                                                      append("] -").
						        append("PMI data is null").toString());			        

				final String[] errVars = new String[1];
				errVars[0] = perfDesList.toString();
				
				((Category)logger).debug("< getBASEPmiData_2 - failed"); 
				throw new KWEPMIException(2, 117, errVars); 
			}

			((Category)logger).debug("< getBASEPmiData_2"); 
			return tempCollection;
		}

		// No client for the server throws code 116, with the second variable explaining that no
		// client exists.
		final PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
		final StringBuffer sbuf = new StringBuffer(1000);

		for (int i=0; i<allPerfDes.length; i++) {
			sbuf.append(allPerfDes[i].getFullName()).append(" ");	
		} 

		final String[] errVars = new String[2];
		errVars[0] = sbuf.toString();
		errVars[1] = new StringBuffer("No PmiClient object is available for ").append(serverName).toString();
		((Category)logger).debug("e getBASEPmiData_2 - failed"); 
		throw new KWEPMIException(2, 116, errVars);
	}

	
	/**
	 * Single-descriptor form with the same error codes: 116 for a PMI failure or a missing client,
	 * and 117 for a null result; error variables use the descriptor's full name.
	 */
	private CpdCollection getBASEPmiData(PerfDescriptor perfDes, boolean isRecursive) 
	throws KWEPMIException
	{
		((Category)logger).debug("> getBASEPmiData_1"); 

		if (((Category)logger).isDebugEnabled() == true) {
			final String[] path = perfDes.getPath();
			final StringBuffer sbuf = new StringBuffer(256);

			for (int i=0; i<path.length; i++) {
				sbuf.append(path[i]).append(" ");	
			}

			((Category)logger).debug(new StringBuffer("d getBASEPmiData_1 for [").append(sbuf.toString()).append("]").toString());
		}

		CpdCollection tempCollection = null;
		final String serverName = perfDes.getServerName();
		final PmiClient aPmiClient = (PmiClient)pmiclients.get(serverName);

		if (aPmiClient != null) {
			try {
				tempCollection = aPmiClient.get(perfDes, isRecursive);
			}
			catch (PmiException e) {
				((Category)logger).error(new StringBuffer("e getBASEPmiData_1 for [").
					append(perfDes.toString()).append("]").toString(), e);			        
		        
				final String[] errVars = new String[2];
				errVars[0] = perfDes.getFullName();
				errVars[1] = aPmiClient.getErrorMessage();
				
				((Category)logger).debug("< getBASEPmiData_1 - failed"); 
				
				throw new KWEPMIException(2, 116, errVars); 
			}

			if (tempCollection == null) {
				((Category)logger).error(new StringBuffer("e getBASEPmiData_1 for [").
						                 append(perfDes.toString()).append("] - ").
						                 append("PMI data is null").toString());			        

				final String[] errVars = new String[1];
				errVars[0] = perfDes.getFullName();
				
				((Category)logger).debug("< getBASEPmiData_1 - failed"); 
				throw new KWEPMIException(2, 117, errVars); 
			}

			((Category)logger).debug("< getBASEPmiData_1"); 

			return tempCollection;
		}

		final String[] errVars = new String[2];
		errVars[0] = perfDes.getFullName();
		errVars[1] = new StringBuffer("No PmiClient object is available for ").append(serverName).toString();		
		((Category)logger).debug("e getBASEPmiData_1 - failed"); 
		throw new KWEPMIException(2, 116, errVars);
	}

 
	/**
	 * Returns the code from jvmConfig.processConfigRequest, or 125 when no ConfigServiceProxy
	 * could be made. An unknown name finds no admin client, so the && stops before serverEntry is
	 * used and the method returns 125.
	 */
	private int processBASEConfigRequest(String  _serverName, boolean _wla, boolean _vgc) {
		((Category)logger).debug("> processBASEConfigRequest");

		int rc = 0;
		
		KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry)allServers.get(_serverName);

		// update information
		final AdminClient anAdminClient = (AdminClient)adminclients.get(_serverName);
		ConfigServiceProxy configService = null;
	      
		// Needs a live admin client and a status of 3; getStatus is a separate value from the
		// state string set above.
		if (anAdminClient != null && serverEntry.getStatus() == 3) {
			try {
				configService = new ConfigServiceProxy(anAdminClient);
			}
			catch (Exception e) {
				// configService stays null; reported below
			}
		}

		if (configService != null) {
			// The JVM setup is built on the first config request and reused by later ones.
			if (jvmConfig == null) {
				createJVMConfigFromSysProps();
			}
			
			rc = jvmConfig.processConfigRequest(configService, _serverName, _wla, _vgc);
		}
		else {
			((Category)logger).info(new StringBuffer("Could not create ConfigServiceProxy object for Server [").
			                        append(_serverName).append("].").
			                        append("Please start the server and reissue the TakeAction Command").toString());
			rc = 125;
		}

		((Category)logger).debug("< processBASEConfigRequest");
		return rc; 
	}
}
