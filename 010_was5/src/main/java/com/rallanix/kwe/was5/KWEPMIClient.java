package com.rallanix.kwe.was5;

import com.rallanix.kwe.KWESystemConsoleHandle;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.PmiClient;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.InitialContext;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Singleton that opens the WebSphere admin and PMI connections for one node and holds the Log4J
 * setup.
 */
public class KWEPMIClient
	implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants
{

	// Config service
	private KWEWAGCJVMSetup jvmConfig;
	private ConfigService dmgrConfigService;

	private static KWEPMIClient pmiClient; // Singleton

	private AdminNodeListener adminNodeListener;
	private boolean jmxNotificationEnabled = false;

	// System properties
	private static final String NEWLINE = System.getProperty("line.separator"); 		// line separator
	
	// PMI and Tivoli agent related
	private InitialContext ic;
	private String nodeName = null;
	private String adminConfigNodeName;
	private String nodeAgentPort = null;
	private String nodeAgentConnectionType = null;
	private PmiClient ibmPmiClient;
	private String qualifiedPrefix;

	protected HashMap wasPMIConfigs;
	private String dMgrServerPort = null;
	private String dMgrNodeName = null;
	private String dMgrConnectionType = null;
	private AdminClient cellAdminClient = null; // Cell
	private String cellName = null;
	private String shortCellName = null;
	private String cellManagerJVMName = null;
	private String cellManagerJVMPid = null;
	private long cellManagerStartTime = -1;

	protected IKWEWAS5BootStrap was5BootStrap = null;
	/**
	 * Line feed is the default field delimiter until setDelimiter changes it.
	 */
	protected char delimiter = 0xa; // LF
	private String wasHomeDir = null;
	private String wasInstanceDir = null;
	private static String javaRAS1FileName = null; // java log file

	private static KWESystemConsoleHandle consoleHandle = null;

	private HashMap wasAbsoluteStdoutLogNames;
	private HashMap wasAbsoluteStderrLogNames;	

	private AdminClient nodeAdminClient = null;

	private static Logger logger = null; // Log4J logger
	private static boolean isBase = false; // Is this a Base or ND installation 	

	/**
	 * Static, so each construction replaces the configuration seen by all instances.
	 */
	protected static IKWEWAS5Config was5Config = null; // Configuration information from WAS

	protected HashMap allServers = null;
	private boolean isCellManagerActive = false;
	private String nodeOrCell = "NODE_AGENT";

	private HashMap pmiclients;
	private HashMap adminclients;
	// define keys for pmi data sample for java client
	protected String [][]ClientSampleKeys = null;
	private HashMap clusterMBeans ;
	private PmiClient dmgrPmiClient;
	private static final String JMS_CONNECTIONS = "jmsConnections"; 

	private static void prt(String strOut){
		System.out.println("==KWEPMIClient== " + strOut + "====");
	}

	/**
	 * Sets up Java Log4J facility. Returns boolean value to indicate status.
	 */
	public static boolean setRAS1LogFile(String RAS1FileName) {		
		boolean isLogging = false;
		StringBuffer sbuf;
		
		// This must run before getPMIClient or setRAS1Trace, since both call the static logger
		// without a null check.
		logger = Logger.getLogger("com.rallanix.kwe.was5.KWEPMIClient");
				
		//
		// Double each backslash in the file name
		//
		sbuf = new StringBuffer();
		// Each backslash is written twice, so C:\logs\a.log becomes C:\\logs\\a.log; the doubled
		// form is both the appender's file name and the name passed to the bootstrap factory.
		for (int i = 0; i < RAS1FileName.length(); i++) 
		{
			char tempChar = RAS1FileName.charAt(i);
			sbuf.append(tempChar);
			if (tempChar == '\\') 
			{
				sbuf.append(tempChar);
			}
		}	
		String fileName = sbuf.toString();
		javaRAS1FileName = fileName;
				
		// Create logging layout
		PatternLayout layout = new PatternLayout("%d{ABSOLUTE} [%t] %-5p %-20c{1} %m%n");
		try 
		{
			// Every call adds another appender to the root logger, and false opens the file for
			// truncation rather than appending.
			Logger.getRootLogger().addAppender(new FileAppender(layout, fileName, false));
			Logger.getRootLogger().setLevel(Level.INFO);
			isLogging = true;
		} 
		catch(IOException ex1) 
		{
			// With the root level OFF, later logger calls write nothing, so the environment dump
			// below goes to standard output instead.
			Logger.getRootLogger().setLevel(Level.OFF);
		}

		// Dump correlator information about run time environment
		Runtime rt = Runtime.getRuntime();
		Properties prop = System.getProperties();
		Locale curLocale = Locale.getDefault();
		TimeZone timeZone = TimeZone.getDefault();
		Date curDate = new Date();
		sbuf.setLength(0);
		Enumeration enumeration = prop.propertyNames();
		
		sbuf.append("Candle CT/RAS1 Service Log").append(NEWLINE);
		while (enumeration.hasMoreElements()) {
			String propName = (String)enumeration.nextElement();
			sbuf.append("[" + propName + "] = [" + prop.getProperty(propName) + "]" ).append(NEWLINE);			
		}			
		sbuf.append("[JVM total memory] = [" + rt.totalMemory() + "]").append(NEWLINE);				
		sbuf.append("[Country] = [" + curLocale.getDisplayCountry() + "]").append(NEWLINE);
		sbuf.append("[Language] = [" + curLocale.getDisplayLanguage() + "]").append(NEWLINE);
		sbuf.append("[Display] = [" + curLocale.getDisplayName() + "]").append(NEWLINE);
		sbuf.append("[TimeZone] = [" + timeZone.getDisplayName() + "]").append(NEWLINE);
		sbuf.append("[Date] = [" + curDate.toString() + "]").append(NEWLINE);
		sbuf.append("[KBB_RAS1 File] = [" + fileName + "]");
		if (isLogging) {
			logger.info(sbuf.toString());
		} else {
			System.out.println("KWEPMIClient - Cannot open Java RAS1 logfile " + fileName);
			System.out.println(sbuf.toString());			
		}	
		return isLogging;			
	}
	/**
	 * Dynamically turn on or off the Java Logger trace
	 * @param pi_iTraceLevel
	 */	
	protected static void setRAS1Trace(int pi_iTraceLevel) {
		String ras1Level = null;
		// Any of bits 2, 4 or 8 selects DEBUG; for example level 1 gives INFO and level 6 gives
		// DEBUG.
		if ( ((pi_iTraceLevel & 2) == 0) && ((pi_iTraceLevel & 4)  == 0) && 
			 ((pi_iTraceLevel & 8) == 0) ) 
		{
			ras1Level = "Error, Warning, Info";
			Logger.getRootLogger().setLevel(Level.INFO);
		}
		else 
		{ 
			ras1Level = "FlowPublic FlowPrivate State";				
			Logger.getRootLogger().setLevel(Level.DEBUG);		
		}
		logger.info("[KBB_RAS1] = [" + ras1Level + "]");
		logger.info("Trace for KWEAGENT V130");
        return;
	}

	/**
	 * This function gets an instance of the PMIClient.
	 * 
     * @param wasVersion the version of PMI used with this client
     * @param tracingLevel indicates the trace level
     * @param nodeName the node name
     * @param _wasHome the WebSphere Installation directory
     * @param _wsInstanceHome the WebSphere instance directory
     */
	public static KWEPMIClient getPMIClient(String wasVersion, int tracingLevel, String nodeName, String _wasHome, String _wsInstanceHome) throws KWEPMIException
	{	
		// The trace level is applied on every call, even when the singleton already exists.
		setRAS1Trace(tracingLevel);
		logger.debug("> getPMIClient");
		if (logger.isDebugEnabled())
			logger.debug("d getPMIClient parameters: " + wasVersion + " " + tracingLevel);				
		setSystemConsoleHandle(tracingLevel);
			
		// Only the first successful call builds the instance; later calls return it and ignore the
		// version, node and directory arguments. A failed construction leaves pmiClient null, so
		// the next call tries again.
		if (pmiClient == null) {
			try
			{
				pmiClient = new KWEPMIClient(_wasHome, nodeName, wasVersion, _wsInstanceHome);
			}
			catch(KWEPMIException ex)
			{
				logger.debug("d getPMIClient - failed");				
				throw ex;
			}
		}
		logger.debug("< getPMIClient");
		return pmiClient;
	}
	/**
	 * This function gets an instance of the PMIClient.
	 * 
     * @param wasVersion the version of PMI used with this client
     * @param tracingLevel indicates the trace level
     * @param nodeName the node name
     */
	public static KWEPMIClient getPMIClient(String wasVersion, int tracingLevel, String nodeName) throws KWEPMIException
	{
		// invoke full method
		return getPMIClient(wasVersion, tracingLevel, nodeName, null, null);
	}

	/**
	 * Constructor method.
	 * 
     * @param wasHomeDirParm the WebSphere Installation directory
     * @param _nodeName the node name
     * @param wasVersion the version of PMI used with this client
     * @param _wsInstanceDir the WebSphere instance directory
     */
	protected KWEPMIClient(String wasHomeDirParm, String _nodeName, String wasVersion, String _wsInstanceDir) throws KWEPMIException
	{	
		logger.debug("> KWEPMIClient");
	
		ClientSampleKeys = initSampleKeys();
		
		// A null argument falls back to the system property; the home directory is then mandatory,
		// while the instance directory may stay null.
		if (wasHomeDirParm == null) {
			wasHomeDir = System.getProperty("com.rallanix.kwe.washome");
		} else {
			wasHomeDir = wasHomeDirParm;
		}
		if (_wsInstanceDir == null) {
			wasInstanceDir = System.getProperty("com.rallanix.kwe.wasinstance");
		} else {
			wasInstanceDir = _wsInstanceDir;
		}		
		// A trailing separator is added so that later concatenation yields a path; for example
		// /opt/was becomes /opt/was/ and the config path becomes /opt/was/config.
		if ((wasInstanceDir != null) && (!wasInstanceDir.endsWith(File.separator))) {
			wasInstanceDir = wasInstanceDir + File.separator;			
		}
		
		adminConfigNodeName = _nodeName;
		if (wasHomeDir == null) { // Will catch lax WAS Installation configurations 
			String[] errVars = {"Can not obtain WebSphere Application Server Installation directory"};			
			KWEPMIException exep = new KWEPMIException(0, 120, errVars);									
			logger.fatal("e KWEPMIClient: Can not obtain WebSphere Application Server Installation directory",exep);
			logger.fatal("< KWEPMIClient - failed");
			throw exep;										
		}
		// Defaults to NODE_AGENT and is upper-cased, so the property is case-insensitive.
		nodeOrCell = System.getProperty("com.rallanix.kwe.admintype", "NODE_AGENT").toUpperCase();
		if (!wasHomeDir.endsWith(File.separator)) 
			wasHomeDir = wasHomeDir + File.separator;			
		try
		{
			was5BootStrap = KWEWAS5BootStrapFactory.getKWE5BootStrap(wasHomeDir, wasInstanceDir, javaRAS1FileName, wasVersion);
		}
		catch (Exception ex) {
				String[] errVars = {"WAS Resources do not exist or are not initialized at the WAS server"};			
				KWEPMIException exep = new KWEPMIException(0, 114, errVars);									
				logger.fatal("e KWEPMIClient: Can not obtain WebSphere Application Server Installation directory",exep);
				logger.fatal("< KWEPMIClient - probable failure in Repository access");
				throw exep;										

		}
		cellName = was5BootStrap.getCellName();
		dMgrNodeName = was5BootStrap.getDMgrNodeName();
		dMgrServerPort = was5BootStrap.getDMgrPort();
		dMgrConnectionType = was5BootStrap.getDMgrConnType();
		
		nodeName = was5BootStrap.getNodeName();
		// A null or empty node name falls back to the bootstrap's node name for the configuration
		// lookup.
		if ((adminConfigNodeName == null) || (adminConfigNodeName.length() == 0))
			adminConfigNodeName = nodeName;

		shortCellName = was5BootStrap.getShortCellName();
		// isBase is static, so the most recent construction decides it for every caller.
		isBase = was5BootStrap.getDeploymentType().equals("STANDALONE");

		//
		// Display the derived operational environment
		//
		logger.info("i KWEPMICLIENT " + "Derived operational context follows:");
		logger.info("i KWEPMICLIENT " + "Administrative Control Point " + nodeOrCell);
		logger.info("i KWEPMICLIENT " + "WebSphere Installation directory " + wasHomeDir);
		logger.info("i KWEPmiClient " + "cell " + cellName);
		logger.info("i KWEPmiClient " + "node " + nodeName);
		if (!isBase)
		{			
			logger.info("i KWEPmiClient " + "dmgr node " + dMgrNodeName);
		}
		
		try
		{
			was5Config = KWEWAS5ConfigFactory.getKWEWAS5Config(wasHomeDir + "config", cellName, adminConfigNodeName, wasVersion);
		}
		catch (Exception ex) {
				String[] errVars = {"WAS Resources do not exist or are not initialized at the WAS server"};			
				KWEPMIException exep = new KWEPMIException(0, 114, errVars);									
				logger.fatal("e KWEPMIClient: Can not obtain WebSphere Application Server Installation directory",exep);
				logger.fatal("< KWEPMIClient - probable failure in Repository access");
				throw exep;										
		}

		allServers = was5BootStrap.getServers();
		pmiclients = new HashMap();
		adminclients = new HashMap();
		// clusterMBeans stays null on a base install.
		if ( !isBase)
		{
			clusterMBeans = new HashMap();
		}
		
		wasPMIConfigs = new HashMap();
		// This runs last because it reads allServers and the client maps created above.
		connectToWAS();
		logger.debug("< KWEPMIClient");
		
	} // KWEPMIClient

	/**
	 * This method attempts to connect to WAS using JMX Admin clients. Status of connection
	 * and PMI client is remembered - this method may be invoked many times in the lifetime
	 * of an application server environment.
	 *
	 */
	private void connectToWAS() throws KWEPMIException
	{
		logger.debug("> connectToWAS");
	
		//try to connect Admin clients to the cell and node
		try
		{
			// The cell client is attempted before the node client because on a base install
			// createNodeAdminClient reuses cellAdminClient instead of opening its own connection.
			createCellAdminClient();
		}
		catch(KWEPMIException ex)
		{
			// a missing Cell Manager is only reported
			logger.warn("w KWEPMIClient - Warning: cannot connect to Cell Manager - is WAS running?", ex);
		}
		try
		{
			createNodeAdminClient();
		}
		catch(KWEPMIException ex)
		{
			// Unlike the cell failure, a Node Agent failure aborts the connection.
			logger.warn("w KWEPMIClient - Warning: cannot connect to Node Agent - is WAS running?", ex);
			throw ex;
		}
		// A PMI client failure is fatal only on a Network Deployment install; on a base install it
		// is swallowed and the admin and PMI collections are still built.
		try
		{				
			getClient();
		} 
		catch(KWEPMIException ex)
		{
			if (!isBase) // see if this is a base application server - not having a dmgr is OK
			{
				logger.warn("w KWEPMIClient - Warning: cannot get PMIClient - is WAS running?");
				throw ex;
			}			
		}	
		// On a base install admin clients are gathered before PMI clients, and both before the
		// status refresh.
		if (isBase) // retreive and cache current WAS state
		{
			createAdminClientCollection();
			createPMIClientCollection();
			getAllWASStatus();
		}
		// Status is refreshed first because the loop reads each entry's status.
		if (jmxNotificationEnabled)
		{
			// find application servers and get any current PMI nameSpaces
			getAllWASStatus();

			Iterator iter = allServers.keySet().iterator();
			while (iter.hasNext()) 
			{
				String instanceName = (String)iter.next();
				KWEWAS5ServerEntry serverEntry = getServerEntry(instanceName);
				if (serverEntry.getServerType().equals("APPLICATION_SERVER")) {
					if (serverEntry.getStatus() == 3)
					{
						getPmiNameSpaces(instanceName, true);
					}
				}						
			}
		}
		logger.debug("< connectToWAS");
	}

	/**
	 * Create single AdminClient for the Cell Manager.
	 *
	 */
	private void createCellAdminClient() throws KWEPMIException
	{
		logger.debug("> createCellAdminClient");
		try
		{
			Properties props = new Properties();
			props.setProperty("host", dMgrNodeName);
			props.setProperty("port", dMgrServerPort);
			props.setProperty("type", dMgrConnectionType);	
			if (logger.isDebugEnabled())
				logger.debug("d createCellAdminClient - JMX properties [" + props.toString() + "]");						
			cellAdminClient = AdminClientFactory.createAdminClient(props);
			isCellManagerActive = true;
			// The configuration service proxy is bound to the Cell Manager's client.
			dmgrConfigService = new ConfigServiceProxy(cellAdminClient);
			// Get and store off the necessary data from the Cell Manager for future use.
			ObjectName serverMBean = cellAdminClient.getServerMBean();						
			cellManagerJVMName  = getServerName(cellAdminClient, serverMBean);
			cellManagerJVMPid =  getServerPid(cellAdminClient, serverMBean);
			// The start time is looked up by JVM name, so the name must be fetched first.
			cellManagerStartTime = getJVMStartTime(cellManagerJVMName);
			// presume the Cell Manager is up since we now have an adminClient to it
			isCellManagerActive = true;			
		}
		catch(ConnectorException ex)
		{
			String[] errVars = {ex.toString()};			
			KWEPMIException exep = new KWEPMIException(0, 200, errVars);									
			logger.error("e createCellAdminClient - Cannot create AdminClient for the CellManager",ex);
			logger.debug("< createCellAdminClient - failed");
			throw exep;										
		}
		catch(InstanceNotFoundException ex)
		{
			String[] errVars = {ex.toString()};			
			KWEPMIException exep = new KWEPMIException(0, 200, errVars);									
			logger.error("e createCellAdminClient - Cannot create AdminClient for the CellManager",ex);
			logger.debug("< createCellAdminClient - failed");
			throw exep;										
		}
		catch(MBeanException ex)
		{
			String[] errVars = {ex.toString()};			
			KWEPMIException exep = new KWEPMIException(0, 200, errVars);									
			logger.error("e createCellAdminClient - Cannot create AdminClient for the CellManager",ex);
			logger.debug("< createCellAdminClient failed");			
			throw exep;		
		}
		catch(ReflectionException ex)
		{
			String[] errVars = {ex.toString()};			
			KWEPMIException exep = new KWEPMIException(0, 200, errVars);									
			logger.error("e createCellAdminClient  - cannot create AdminClient for the CellManager",ex);
			logger.debug("< createCellAdminClient - failed");
			throw exep;											
		}
		catch(Exception ex)
		{
			String[] errVars = {ex.toString()};			
			KWEPMIException exep = new KWEPMIException(0, 200, errVars);									
			logger.error("e createCellAdminClient - Cannot create AdminClient for the CellManager",ex);
			logger.debug("< createCellAdminClient - failed");
			throw exep;										
		}
		logger.debug("< createCellAdminClient");
	}
	
	/**
	 * Create the AdminClient for the Node Agent (the Cell Manager's one on a base installation).
	 *
	 */
	private void createNodeAdminClient() throws KWEPMIException
	{
		logger.debug("> createNodeAdminClient");

		// A base install has no Node Agent, so the Cell Manager's client, port and connection type
		// stand in for it.
		if (isBase) {
			nodeAdminClient = cellAdminClient;
			isCellManagerActive = true;
			nodeAgentPort = dMgrServerPort;
			nodeAgentConnectionType = dMgrConnectionType;
			logger.debug("< createNodeAdminClient");
			return;
		}

		Set       set        = allServers.keySet();
		Iterator  iterator   = set.iterator();
		String nodeAgentName = null;
		KWEWAS5ServerEntry sEntry = null;

		while (iterator.hasNext()) {

			nodeAgentName = (String)iterator.next();
			sEntry = getServerEntry(nodeAgentName);
			if (sEntry.getServerType().equals("NODE_AGENT")) break;
		}
				
		// The type and port kept here are reused later by getClient for the PMI client.
		Properties props = sEntry.getPerferredJmxProperties();
		nodeAgentConnectionType = props.getProperty("type");
		nodeAgentPort = props.getProperty("port");	
		
		if (logger.isDebugEnabled())
			logger.debug("d createNodeAdminClient - JMX properties [" + props.toString() + "]");				
		try
		{
			nodeAdminClient = AdminClientFactory.createAdminClient(props);
			// The result is ignored; a failed registration leaves jmxNotificationEnabled false
			// without failing the connection.
			registerJMXNotificationListener(nodeAdminClient);
		}
		catch(ConnectorException ex)
		{
			String[] errVars = {ex.toString()};			
			KWEPMIException exep = new KWEPMIException(0, 200, errVars);									
			logger.error("e createNodeAdminClient - Cannot create AdminClient for the NodeAgent",ex);
			logger.debug("< createNodeAdminClient - failed");
			throw exep;										
		}
		logger.debug("< createNodeAdminClient");
	}

	/** 
	 * We need to register a notification listener so we can capture the state of servers
	 * @param nodeAdminClient the AdminClient of the Node Agent
	 * @returns boolean the result of the operation
	 */
	protected boolean registerJMXNotificationListener(AdminClient nodeAdminClient) {
		logger.debug("> registerJMXNotificationListener");

		// Reset on every call, so a reconnect that finds no Node Agent MBean turns the
		// notification path off.
		jmxNotificationEnabled = false;
		try
		{
			String query = "WebSphere:type=NodeAgent,*";
			ObjectName queryName = new ObjectName(query);		
			ObjectName nodeAgentOName = null;
			Set s = nodeAdminClient.queryNames(queryName, null);
			// Only the first MBean matching the query gets the listener.
			if (!(s.isEmpty()))
			{
				nodeAgentOName = (ObjectName)s.iterator().next();			
				if (logger.isDebugEnabled())
				logger.debug("Node Agent MBean = " + nodeAgentOName);

				adminNodeListener = new AdminNodeListener();				
				
				nodeAdminClient.addNotificationListener(nodeAgentOName, adminNodeListener, null, null);
				jmxNotificationEnabled = true;
				logger.info("JMX notification from Node Agent will be used to determine application server status.");
			}
			else
			{
				logger.info("Node agent MBean was not found. JMX notification will not be used for determining application server status.");					
			}
		}
		catch (Exception ex) {
			// Failure here is only logged; the caller still has a working admin client.
			logger.error("Node agent MBean was not found.  JMX notification will not be used for determining server status: " + ex.getMessage(), ex);
		} 		
		
		logger.debug("< registerJMXNotificationListener");
		return(jmxNotificationEnabled);
  }

	/** 
	 * Reconnects to WAS and refreshes the status of all servers.
	 *
	 */
	public void getRemoteReferences() throws KWEPMIException
	{
		logger.debug("> d getRemoteReferences");
		// The status is refreshed here even when connectToWAS has already done so.
		connectToWAS();
		getAllWASStatus();	
		logger.debug("< d getRemoteReferences");
	}

	/** 
	 * Invoke WAS PMI API to establish the client's "pipeline" to the PMI server.
	 * Save reference in global variable - ibmPmiClient
	 */
	private void getClient() throws KWEPMIException
	{
		logger.debug("> getClient");
		try {
			String hostName = null;
			if (!isBase) {
 
				Set       set        = allServers.keySet();
				Iterator  iterator   = set.iterator();
				String nodeAgentName = null;
				KWEWAS5ServerEntry sEntry = null;
		
				while (iterator.hasNext()) {
		
					nodeAgentName = (String)iterator.next();
					sEntry = getServerEntry(nodeAgentName);
					if (sEntry.getServerType().equals("NODE_AGENT")) break;
				}
				Properties props = sEntry.getPerferredJmxProperties();			
				hostName = props.getProperty("host");	
			} else {
				hostName = dMgrNodeName;
			}
			// Port and connection type come from createNodeAdminClient, so this must run after it;
			// on a base install they are the Cell Manager's values and the host is the Cell
			// Manager node.
			ibmPmiClient = new PmiClient(hostName, nodeAgentPort, "WAS50", false, nodeAgentConnectionType);
			if (!isBase) {
				// Cluster-level PMI needs the Deployment Manager's own PMI client, which a base
				// install lacks.
				getDmgrPmiClient(); // get the Deployment Manager's PMI client for cluster level PMI						
			}
		} catch(RemoteException ex) {
			logger.error("e getClient",ex);
			logger.debug("< getClient - failed");
			String[] errVars = new String[1];
			errVars[0] = ex.toString();
			throw new KWEPMIException(0, 100, errVars);										
		}
		logger.debug("< getClient");
	}

	/** 
	 * getDelimiter().
	 *
	 * @return char - delimiter that separates fields in Set response.
	 */
	public char getDelimiter() 
	{
		logger.debug("> getDelimiter");
		logger.debug("< getDelimiter");		
		return delimiter;
	}


	/** 
	 * setDelimiter(char).
	 *
	 * @param char -value of character to use for delimiter that separates fields.
	 * 
	 */
	public void setDelimiter(char c) 
	{
		logger.debug("> setDelimiter: value = " + c);
		delimiter = c;
		logger.debug("< setDelimiter");
	}

	/**
	 * Return local host name 
	 * @returns <code>String is node name</code>
	 */
	public String getLocalHostName()
	{
		logger.debug("> getLocalHostName");
		logger.debug("< getLocalHostName");
		return nodeName;	
	}
	
	/** 
	 * Shut down the Log4J logging.
	 */
	public void cleanup() 
	{
		logger.debug("> cleanup");
		// After shutdown the logger has no appenders, so the closing trace line below is not
		// written to the log file.
		LogManager.shutdown(); // Shutdown our Log4J connection
		logger.debug("< cleanup");
	}
}
