/*
 * Connects to a WebSphere cell or standalone server through JMX admin clients and PMI clients,
 * keeps each server's state in allServers, and turns PMI data into KWEPMISample rows of key=value
 * pairs, each pair ended by the delimiter. getPMIClient creates one shared instance; its
 * constructor reads bootstrap and repository data, and connectToWAS then opens the clients. Server
 * state comes either from Node Agent notifications or from polling server MBeans. getPmiNameSpaces
 * caches a KWEPMIConfig per started server in wasPMIConfigs; the get*Sample methods and
 * takeSamples read that cache, then fetch, preprocess and pack data. setRAS1LogFile must run first
 * because it assigns the static logger.
 */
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
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.statistics.CountStatistic;
import com.ibm.websphere.management.statistics.Stats;
import com.ibm.websphere.management.wlm.ClusterWeightTableEntry;
import com.ibm.websphere.pmi.PmiDataInfo;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.CpdData;
import com.ibm.websphere.pmi.client.CpdDouble;
import com.ibm.websphere.pmi.client.CpdInt;
import com.ibm.websphere.pmi.client.CpdLoad;
import com.ibm.websphere.pmi.client.CpdLong;
import com.ibm.websphere.pmi.client.CpdStat;
import com.ibm.websphere.pmi.client.CpdValue;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;
import com.ibm.ws.pmi.client.CpdLoadImpl;
import com.rallanix.kwe.workanalysis.StringMask;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Implements the three constant interfaces so the CN_* name tables, sample key arrays and PMI
 * constants can be used without qualification. The class holds mutable connection state and is
 * shared as one instance, so every public method works on the same maps, clients and caches.
 * Callers should treat it as a long-lived session that can be refreshed with getRemoteReferences
 * rather than recreated.
 */
public class KWEPMIClient
	implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants
{

	// Config service
	private KWEWAGCJVMSetup jvmConfig;
	/**
	 * Config service built on the cell admin client in createCellAdminClient. processConfigRequest
	 * passes it to jvmConfig for network deployment installs. A new proxy replaces it each time
	 * the cell client is recreated, so it always belongs to the latest cell connection.
	 */
	private ConfigService dmgrConfigService;

	/**
	 * Single shared instance created lazily by getPMIClient. getInstrumentationLevels reads its
	 * wasPMIConfigs map directly, so that method reports the shared instance's cache.
	 */
	private static KWEPMIClient pmiClient; // Singleton

	/**
	 * Listener registered on the Node Agent MBean. It is kept so getRemoteReferences can remove it
	 * before reconnecting; without that removal each reconnect would leave an extra listener on
	 * the old connection.
	 */
	private AdminNodeListener adminNodeListener;
	/**
	 * ObjectName the listener was added to; removeNotificationListener needs the same name to
	 * detach it.
	 */
	private ObjectName nodeAgentListenerName;
	/**
	 * True only after a listener was registered. When set, pingWASInstances trusts the state
	 * pushed by notifications instead of querying server MBeans, connectToWAS loads PMI namespaces
	 * for running servers, and getPmiNameSpaces(String) stops forcing MBean reloads.
	 */
	private boolean jmxNotificationEnabled = false;

	// System properties
	private static final String NEWLINE = System.getProperty("line.separator"); 		// line separator
	
	// PMI and Tivoli agent related
	private InitialContext ic;
	/**
	 * Node name reported by the bootstrap. getLocalHostName returns it and
	 * restartAppsOnAdminClient uses it in AppManagement queries.
	 */
	private String nodeName = null;
	/**
	 * Node name used in every PMI path and instrumentation call. It comes from the constructor
	 * argument, or from nodeName when that argument is null or empty.
	 */
	private String adminConfigNodeName;
	/**
	 * Port and connection type of the Node Agent, taken from its preferred JMX properties by
	 * createNodeAdminClient or copied from the deployment manager settings on base installs.
	 * getClient reads both, so createNodeAdminClient must run before getClient.
	 */
	private String nodeAgentPort = null;
	private String nodeAgentConnectionType = null;
	/**
	 * PMI client for the Node Agent. Every network deployment data read, level lookup and config
	 * lookup goes through it; base installs use the per-server clients in pmiclients instead.
	 */
	private PmiClient ibmPmiClient;
	private String qualifiedPrefix;

	/**
	 * Map of server name to KWEPMIConfig, filled by getPmiNameSpaces and setInstruLevel and
	 * cleared per server when it stops or PMI fails. Sample methods either raise code 115 or
	 * return empty samples for servers missing from it, depending on which cache lookup they use.
	 */
	protected HashMap wasPMIConfigs;
	/**
	 * Deployment manager host, port and connection type from the bootstrap. They build the cell
	 * admin client and the deployment manager PmiClient; on base installs they also point at the
	 * single server's admin port.
	 */
	private String dMgrServerPort = null;
	private String dMgrNodeName = null;
	private String dMgrConnectionType = null;
	/**
	 * AdminClient to the cell manager, or to the lone server on base installs. It stays null until
	 * createCellAdminClient succeeds, and several methods test it before use.
	 */
	private AdminClient cellAdminClient = null; // Cell
	private String cellName = null;
	private String shortCellName = null;
	/**
	 * Name, pid and start time of the process behind cellAdminClient, read once when that client
	 * is created. getJVMStartTime and getAdminClient compare server names against
	 * cellManagerJVMName to decide whether the cell client must be used.
	 */
	private String cellManagerJVMName = null;
	private String cellManagerJVMPid = null;
	private long cellManagerStartTime = -1;

	/**
	 * Source of cell, node, deployment manager and server list data. The constructor creates it,
	 * and getWASInstances asks it again for a fresh server list.
	 */
	protected IKWEWAS5BootStrap was5BootStrap = null;
	/**
	 * Separator written after every key=value pair of every sample row. setDelimiter changes it
	 * for rows built afterwards; rows already built keep the old one.
	 */
	protected char delimiter = 0xa; // LF
	private String wasHomeDir = null;
	private String wasInstanceDir = null;
	/**
	 * Log file name after backslash doubling in setRAS1LogFile. The constructor passes it to the
	 * bootstrap factory, and setSystemConsoleHandle derives the redirect file names from it.
	 */
	private static String javaRAS1FileName = null; // java log file

	/**
	 * Console handle replaced on every getPMIClient call by setSystemConsoleHandle.
	 */
	private static KWESystemConsoleHandle consoleHandle = null;

	private HashMap wasAbsoluteStdoutLogNames;
	private HashMap wasAbsoluteStderrLogNames;	

	/**
	 * AdminClient to the Node Agent. On base installs it is the same object as cellAdminClient, so
	 * both names reach the same server.
	 */
	private AdminClient nodeAdminClient = null;

	/**
	 * Assigned in setRAS1LogFile. Every other method, including the static setRAS1Trace called by
	 * getPMIClient, logs through it, so setRAS1LogFile must be called before anything else.
	 */
	private static Logger logger = null; // Log4J logger
	/**
	 * True when the bootstrap reports deployment type STANDALONE. Then there is no Node Agent and
	 * each server has its own admin and PMI client in adminclients and pmiclients; almost every
	 * method branches on this flag.
	 */
	private static boolean isBase = false; // Is this a Base or ND installation 	

	/**
	 * Repository reader used for WebSphere variables such as LOG_ROOT and for cell-level
	 * connection pool sizes when a server entry has none.
	 */
	protected static IKWEWAS5Config was5Config = null; // Configuration information from WAS

	/**
	 * Map of server name to KWEWAS5ServerEntry from the bootstrap. Entries are updated in place
	 * with state, pid, start time and MBean names and are not removed here; getWASInstances
	 * replaces the whole map.
	 */
	protected HashMap allServers = null;
	/**
	 * Set true only when the cell admin client and its three lookups succeed. pingAdminServer
	 * clears it on failure, which makes processConfigRequest reconnect to the cell before changing
	 * configuration.
	 */
	private boolean isCellManagerActive = false;
	/**
	 * Upper-cased value of the admintype system property, NODE_AGENT by default. CELL_MANAGER
	 * makes getAdminServer report the cell manager instead of the Node Agent.
	 */
	private String nodeOrCell = "NODE_AGENT";

	/**
	 * Base-install per-server PmiClients keyed by server name. A null value marks a server whose
	 * client failed and must be recreated before PMI data can be read.
	 */
	private HashMap pmiclients;
	/**
	 * Base-install per-server AdminClients keyed by server name. A null value means creation or a
	 * later call failed; getABASEServerStatus recreates missing ones.
	 */
	private HashMap adminclients;
	// define keys for pmi data sample for java client
	protected String [][]ClientSampleKeys = null;
	/**
	 * Cache of cluster name to Cluster MBean ObjectName for getServerWeight. It is created only
	 * for network deployment installs, where getServerWeight is the only reader.
	 */
	private HashMap clusterMBeans ;
	/**
	 * Deployment manager PmiClient, rebuilt by getDmgrPmiClient before each network deployment
	 * level change. It is null when it cannot be created, and setInstruLevel then falls back to
	 * the Node Agent client.
	 */
	private PmiClient dmgrPmiClient;
	private static final String JMS_CONNECTIONS = "jmsConnections"; 

	/**
	 * Writes a tagged line to standard output, which setSystemConsoleHandle may redirect to a file
	 * or suppress.
	 */
	private static void prt(String strOut){
		System.out.println("==KWEPMIClient== " + strOut + "====");
	}

	/**
	 * Sets up Java Log4J facility. Returns boolean value to indicate status.
	 */
	public static boolean setRAS1LogFile(String RAS1FileName) {		
		boolean isLogging = false;
		StringBuffer sbuf;
		
		// Assigns the static logger used by every other method; the file appender is attached to
		// the root logger, so output from other loggers in the process goes to the same file.
		logger = Logger.getLogger("com.rallanix.kwe.was5.KWEPMIClient");
				
		//
		// Double each backslash in the file name
		//
		sbuf = new StringBuffer();
		// Each backslash is written twice, so C:\logs\kwe.log becomes C:\\logs\\kwe.log. That
		// doubled name is used for the appender, stored in javaRAS1FileName and printed in the
		// header.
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
			// The appender opens the file with append false, so each call truncates the previous
			// log. On IOException the root logger is turned off and the method returns false.
			Logger.getRootLogger().addAppender(new FileAppender(layout, fileName, false));
			Logger.getRootLogger().setLevel(Level.INFO);
			isLogging = true;
		} 
		catch(IOException ex1) 
		{
			Logger.getRootLogger().setLevel(Level.OFF);
		}

		// Dump correlator information about run time environment
		Runtime rt = Runtime.getRuntime();
		Properties prop = System.getProperties();
		Locale curLocale = Locale.getDefault();
		TimeZone timeZone = TimeZone.getDefault();
		Date curDate = new Date();
		// The same buffer is reused for an environment dump: every system property, JVM total
		// memory, locale country, language and display name, time zone, date and the log file
		// name, one per line.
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
		// When the file could not be opened the dump goes to standard output instead, so it is not
		// lost.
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
		// Any of bits 2, 4 or 8 selects DEBUG, otherwise INFO. Example: level 1 gives INFO, level
		// 6 or 15 gives DEBUG. Because the static logger is used, setRAS1LogFile must have run
		// first.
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
		// Trace level and console handling are applied on every call, even when the instance
		// already exists, so a later call with another level changes logging and console
		// redirection for the shared client.
		setRAS1Trace(tracingLevel);
		logger.debug("> getPMIClient");
		if (logger.isDebugEnabled())
			logger.debug("d getPMIClient parameters: " + wasVersion + " " + tracingLevel);				
		setSystemConsoleHandle(tracingLevel);
			
		// The instance is created only once; later calls ignore the version, node and directory
		// arguments. If construction throws, pmiClient stays null and the next call tries again
		// from scratch.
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
	
		// The sample key table must exist before any pack method runs, because packSample indexes
		// it by sample type.
		ClientSampleKeys = initSampleKeys();
		
		// Explicit arguments win; otherwise the system properties com.rallanix.kwe.washome and
		// com.rallanix.kwe.wasinstance supply the installation and instance directories.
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
		// The instance directory gets a trailing separator, so /opt/was/profiles/p1 becomes
		// /opt/was/profiles/p1/ and file names can be appended directly. A null instance directory
		// is left null.
		if ((wasInstanceDir != null) && (!wasInstanceDir.endsWith(File.separator))) {
			wasInstanceDir = wasInstanceDir + File.separator;			
		}
		
		adminConfigNodeName = _nodeName;
		// Without an installation directory nothing can be located, so construction stops here
		// with code 120 before any connection is attempted.
		if (wasHomeDir == null) { // Will catch lax WAS Installation configurations 
			String[] errVars = {"Can not obtain WebSphere Application Server Installation directory"};			
			KWEPMIException exep = new KWEPMIException(0, 120, errVars);									
			logger.fatal("e KWEPMIClient: Can not obtain WebSphere Application Server Installation directory",exep);
			logger.fatal("< KWEPMIClient - failed");
			throw exep;										
		}
		nodeOrCell = System.getProperty("com.rallanix.kwe.admintype", "NODE_AGENT").toUpperCase();
		// A trailing separator is added so wasHomeDir + config and wasHomeDir + logs form valid
		// paths later on.
		if (!wasHomeDir.endsWith(File.separator)) 
			wasHomeDir = wasHomeDir + File.separator;			
		try
		{
			// Any bootstrap failure is reported as code 114. The cell, node, deployment manager
			// and server data read right after this all come from the bootstrap object.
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
		// An empty or missing node argument falls back to the bootstrap's node name, so both node
		// fields are set from here on.
		if ((adminConfigNodeName == null) || (adminConfigNodeName.length() == 0))
			adminConfigNodeName = nodeName;

		shortCellName = was5BootStrap.getShortCellName();
		// Only the exact string STANDALONE marks a base install; every base versus network
		// deployment branch in this class depends on this flag.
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
			// Repository access uses <wasHomeDir>config together with the cell and the chosen
			// node; any failure is also reported as code 114.
			was5Config = KWEWAS5ConfigFactory.getKWEWAS5Config(wasHomeDir + "config", cellName, adminConfigNodeName, wasVersion);
		}
		catch (Exception ex) {
				String[] errVars = {"WAS Resources do not exist or are not initialized at the WAS server"};			
				KWEPMIException exep = new KWEPMIException(0, 114, errVars);									
				logger.fatal("e KWEPMIClient: Can not obtain WebSphere Application Server Installation directory",exep);
				logger.fatal("< KWEPMIClient - probable failure in Repository access");
				throw exep;										
		}

		// The server map, the per-server client maps and, for network deployment, the cluster
		// MBean cache must exist before connectToWAS, which reads and fills them.
		allServers = was5BootStrap.getServers();
		pmiclients = new HashMap();
		adminclients = new HashMap();
		if ( !isBase)
		{
			clusterMBeans = new HashMap();
		}
		
		wasPMIConfigs = new HashMap();
		// Connecting last means any failure here, for example an unreachable Node Agent, aborts
		// construction with the exception raised by connectToWAS, and getPMIClient leaves the
		// shared instance unset.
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
			// A cell manager that cannot be reached is only logged; work continues because the
			// node connection below is what data collection needs.
			createCellAdminClient();
		}
		catch(KWEPMIException ex)
		{
			// a missing Cell Manager is only reported
			logger.warn("w KWEPMIClient - Warning: cannot connect to Cell Manager - is WAS running?", ex);
		}
		try
		{
			// Must come before getClient, because it sets the Node Agent port and connection type
			// that getClient passes to the PmiClient. A failure here is fatal and rethrown.
			createNodeAdminClient();
		}
		catch(KWEPMIException ex)
		{
			logger.warn("w KWEPMIClient - Warning: cannot connect to Node Agent - is WAS running?", ex);
			throw ex;
		}
		try
		{				
			// A PmiClient failure is fatal only for network deployment; base installs create their
			// per-server PmiClients further down and can work without this one.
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
		// Base installs build one admin client and one PmiClient per server, then poll every
		// server's state once so the caches start filled.
		if (isBase) // retreive and cache current WAS state
		{
			createAdminClientCollection();
			createPMIClientCollection();
			getAllWASStatus();
		}
		// With notifications on, the current state is loaded once here and afterwards the listener
		// keeps it current. Application servers with status 3 get their PMI namespaces and MBeans
		// loaded immediately, as the listener would do on a start event.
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
			// The deployment manager host, port and connection type become the JMX properties; on
			// base installs these point at the lone server.
			props.setProperty("host", dMgrNodeName);
			props.setProperty("port", dMgrServerPort);
			props.setProperty("type", dMgrConnectionType);	
			if (logger.isDebugEnabled())
				logger.debug("d createCellAdminClient - JMX properties [" + props.toString() + "]");						
			cellAdminClient = AdminClientFactory.createAdminClient(props);
			// Reset before the lookups so that a failure part way through leaves the flag false.
			isCellManagerActive = false;
			dmgrConfigService = new ConfigServiceProxy(cellAdminClient);
			// Get and store off the necessary data from the Cell Manager for future use.
			ObjectName serverMBean = cellAdminClient.getServerMBean();						
			// Name, pid and start time of the cell process are read once here. getJVMStartTime
			// picks cellAdminClient because cellManagerJVMName was set on the line before.
			cellManagerJVMName  = getServerName(cellAdminClient, serverMBean);
			cellManagerJVMPid =  getServerPid(cellAdminClient, serverMBean);
			cellManagerStartTime = getJVMStartTime(cellManagerJVMName);
			// presume the Cell Manager is up since we now have an adminClient to it
			isCellManagerActive = true;			
		}
		catch(ConnectorException ex)
		{
			// Every failure, whatever its type, becomes KWEPMIException code 200 carrying the
			// cause text; the catch blocks differ only in their log text.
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

		// A base install has no Node Agent, so the cell client and its port and connection type
		// are reused for all node-level work.
		if (isBase) {
			nodeAdminClient = cellAdminClient;
			nodeAgentPort = dMgrServerPort;
			nodeAgentConnectionType = dMgrConnectionType;
			logger.debug("< createNodeAdminClient");
			return;
		}

		Set       set        = allServers.keySet();
		Iterator  iterator   = set.iterator();
		String nodeAgentName = null;
		KWEWAS5ServerEntry sEntry = null;

		// Iterates the server map and stops at the first entry of type NODE_AGENT; that entry's
		// preferred JMX properties give the host, port and connection type.
		while (iterator.hasNext()) {

			nodeAgentName = (String)iterator.next();
			sEntry = getServerEntry(nodeAgentName);
			if (sEntry.getServerType().equals("NODE_AGENT")) break;
		}
				
		Properties props = sEntry.getPerferredJmxProperties();
		nodeAgentConnectionType = props.getProperty("type");
		nodeAgentPort = props.getProperty("port");	
		
		if (logger.isDebugEnabled())
			logger.debug("d createNodeAdminClient - JMX properties [" + props.toString() + "]");				
		try
		{
			nodeAdminClient = AdminClientFactory.createAdminClient(props);
			// The listener is registered on each new node client; getRemoteReferences removes the
			// previous one first, so only one is active.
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

		// Cleared first so a failed or empty query leaves notification mode off and callers fall
		// back to polling server MBeans.
		jmxNotificationEnabled = false;
		try
		{
			String query = "WebSphere:type=NodeAgent,*";
			ObjectName queryName = new ObjectName(query);		
			ObjectName nodeAgentOName = null;
			Set s = nodeAdminClient.queryNames(queryName, null);
			// Only the first Node Agent MBean found by the query WebSphere:type=NodeAgent,* is
			// used.
			if (!(s.isEmpty()))
			{
				nodeAgentOName = (ObjectName)s.iterator().next();			
				if (logger.isDebugEnabled())
				logger.debug("Node Agent MBean = " + nodeAgentOName);

				adminNodeListener = new AdminNodeListener();				
				
				nodeAdminClient.addNotificationListener(nodeAgentOName, adminNodeListener, null, null);
				nodeAgentListenerName = nodeAgentOName;
				jmxNotificationEnabled = true;
				logger.info("JMX notification from Node Agent will be used to determine application server status.");
			}
			else
			{
				logger.info("Node agent MBean was not found. JMX notification will not be used for determining application server status.");					
			}
		}
		catch (Exception ex) {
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
		// The old listener is removed from the old node client before reconnecting. Errors are
		// only logged, because that connection may already be gone.
		if (adminNodeListener != null)
		{
			try
			{
				nodeAdminClient.removeNotificationListener(nodeAgentListenerName, adminNodeListener);
			}
			catch (Exception ex)
			{
				logger.debug("d getRemoteReferences - " + ex.getMessage());
			}
			adminNodeListener = null;
		}
		connectToWAS();
		// connectToWAS refreshes status only for base installs or notification mode, so status is
		// reloaded here for every mode.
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
			// The host comes from the Node Agent entry's preferred JMX properties, combined with
			// the port and connection type set earlier by createNodeAdminClient; base installs use
			// the deployment manager host.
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
			ibmPmiClient = new PmiClient(hostName, nodeAgentPort, "WAS50", false, nodeAgentConnectionType);
			if (!isBase) {
				// The deployment manager PmiClient is created as well; its failure only leaves
				// dmgrPmiClient null and does not abort getClient.
				getDmgrPmiClient(); // get the Deployment Manager's PMI client for cluster level PMI						
			}
		} catch(RemoteException ex) {
			// A RemoteException while creating the Node Agent PmiClient is reported as code 100.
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
		// Only rows built after this call use the new separator; consumers must split each row
		// with the separator that was in force when it was built.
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
		// Returns the bootstrap node name, not a host name resolved from the network.
		return nodeName;	
	}
	
	/** 
	 * Shut down the Log4J logging.
	 */
	public void cleanup() 
	{
		logger.debug("> cleanup");
		// Closes all Log4J appenders; call this only when the client will not be used again.
		LogManager.shutdown(); // Shutdown our Log4J connection
		logger.debug("< cleanup");
	}



	/**
	 * Builds the one-row sample type 100 that describes the administrative process. Base installs
	 * delegate to getBASEAdminServer. Otherwise the cell or node client, chosen by nodeOrCell,
	 * supplies state, node, process type, pid and start time, and any failure raises code 101.
	 * With no admin client the row keeps its defaults: own node name, type unknown, status 0, pid
	 * -1 and start time -1.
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

		// CELL_MANAGER makes the cell manager the reported process; any other value reports the
		// Node Agent.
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
				// The state text maps to status numbers: STARTING 1, STARTED 3, STOPPING 4,
				// STOPPED 5, and anything else 0.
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
				// The raw process type is translated by KWEWAS5ServerEntry.mapCTType before it
				// goes into the row.
				adminType = KWEWAS5ServerEntry.mapCTType(adminType);
				adminPid = getServerPid(adminClient, serverMBean);
				adminJVMStartTime = getJVMStartTime(getServerName(adminClient, serverMBean));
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
		// The row holds instanceName, type, currentStatus, processId and startTime in that order,
		// each pair followed by the delimiter.
		adminSample.addARow(sbuf.toString());
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer()
					.append("d getAdminServer").append(NEWLINE)
					.append(adminSample.toString()).toString());
		}
		logger.debug("< getAdminServer");
		return adminSample;
	}

	/**
	 * Reports whether the administrative process answers. Base installs count as alive when
	 * getBASEAdminServer finds a started server. Otherwise the cell client must return its server
	 * MBean; a missing client or a connector failure clears isCellManagerActive, which later makes
	 * processConfigRequest reconnect.
	 */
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
		if (cellAdminClient == null) {
			logger.debug("< pingAdminServer - failed");
			isCellManagerActive = false;
			return false;
		}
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
		// A dead admin server yields code 101 with first argument 0. A live one means the failure
		// was specific to the request, giving code 103 with first argument 1.
		if (!pingAdminServer()) // ping Admin Server to determine reason for
								// fail.
		{
			logger.debug("< wrapException");
			return new KWEPMIException(0, 101, vars);
		}
		logger.debug("< wrapException");
		return new KWEPMIException(1, 103, vars);
	}

	/**
	 * Forces a fresh server list from the bootstrap, refreshes every status, then loads MBean
	 * names for each application server with status 3. Base installs use that server's own admin
	 * client, network deployment the node client. The returned sample is the status sample from
	 * the refresh.
	 */
	public KWEPMISample getWASInstances() throws KWEPMIException {
		logger.debug("> getWASInstances");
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
				AdminClient ac = isBase ? (AdminClient) adminclients
						.get(instanceName) : nodeAdminClient;
				serverEntry.getMBeanObjects(ac, instanceName);
			}
		}

		logger.debug("< getWASInstances");
		return wasSample;
	}

	/**
	 * Builds one status row for a server: name, CT type, status, pid, start time, stdout and
	 * stderr file names, optional process-definition log names, verbose GC file, and optional
	 * cluster, short cell and short server names. Pid and start time are -1 unless the entry's
	 * state is STARTED.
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
			// Example of the first lookup: stdout /w/logs/s1/SystemOut.log gives
			// /w/logs/s1/s1.pid. Only the first line of the file is read, and an empty first line
			// counts as no pid.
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
				if (!bGotPid) {
					// PID file not found in the same directory as std out file name.
					// Try <WAS_NODE_LOGROOT>/<server_name>/<server_name>.pid
					try {
						// LOG_ROOT from the node scope wins; without it <wasHomeDir>logs is used,
						// so server s1 gives <root>/s1/s1.pid.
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
				// With a pid from the file the entry's cached start time is still reported;
				// without one both fields are -1 and the last IOException, if any, is logged.
				if (bGotPid) {
					sbuf.append("processId").append('=')
					.append(pid).append(delimiter);
					sbuf.append("startTime").append('=')
					.append(serverEntry.getStartTime()).append(
									delimiter);
				} else {
					sbuf.append("processId").append('=').append(-1).append(delimiter);
					sbuf.append("startTime").append('=').append(-1).append(delimiter);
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
		// Process-definition log names are written only when non-null and not the text
		// uninitialized.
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
		// The verbose GC file is picked from the process-definition stdout or stderr name by
		// getVerboseGCLog, so it may be null when those names are.
		sbuf
				.append(getVerboseGCLog(serverEntry.getProcDefOutFileName(),
						serverEntry.getProcDefErrFileName()));
		sbuf.append(delimiter);

		// The cluster name is added only when non-empty; the short cell, generic and server short
		// names only when non-null.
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

		// Any failure while reading name, state or pid leaves serverName null and the state
		// inaccessible; no entry is touched in that case.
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
		// Only servers already in allServers are updated; an MBean for an unknown name is ignored.
		// Because getAWASStatus resets entries to STOPPED before calling this, a server whose
		// MBean cannot be read stays STOPPED.
		if (serverName != null) {
			serverEntry = getServerEntry(serverName);
			if (serverEntry != null) { // check if already have server entry
				// The start time comes from the JVM PMI statistics and can be -1 or -2 when those
				// are unavailable; it is stored as is.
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
	 * Returns null for names not in allServers; many callers rely on that to raise code 105.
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
	 * this method resets the status of the named WAS server, or of all when the
	 * name is null, to STOPPED before a ping.
	 */
	private void resetServerEntries(String serverName) {
		logger.debug("> resetServerEntries");
		Iterator it = allServers.values().iterator();
		while (it.hasNext()) {
			KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) it.next();
			// With a name only that entry is reset; with null every entry goes to STOPPED with pid
			// 0, so servers missing from the following MBean query remain stopped.
			if (serverName != null && !serverName.equals(serverEntry.getServerName()))
				continue;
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

		// The cell manager process is reached through the cell client, every other server through
		// the node client.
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
	 * Derives a JVM start time in milliseconds from JVM PMI statistics. It returns -2 when the
	 * server is unknown or the connection fails, and -1 when the Perf or JVM MBean or the needed
	 * statistic is missing; callers such as getABASEServerStatus use -2 to mark a server
	 * inaccessible.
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
		// MBean names are loaded on demand, so the first call for a server may run extra JMX
		// queries.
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
						// The statistic with id 4 is read as a CountStatistic and the one with id
						// 1 as a RangeStatisticImpl; other ids are ignored.
						for (int i = 0; i < statList.length; i++) {
							int id = statList[i].getId();
							if (id == 4) {
								uptimeStat = (CountStatistic) statList[i];
							} else if (id == 1) {
								brStat = (RangeStatisticImpl) statList[i];
							}
						}
						// Example: a sample time of 1,000,000 ms and a count of 600 give 1,000,000
						// - 600 * 1000 = 400,000, so the count is treated as seconds.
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
				// Other failures are logged and the value falls through to -1 below.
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

	/**
	 * Returns a type 101 sample with one row per server, or only the named one. In notification
	 * mode the node connection is checked with isAlive and a lost connection raises code 200;
	 * states come from the cached entries. Without notifications the status is queried afresh.
	 */
	public KWEPMISample pingWASInstances(String serverName)
			throws KWEPMIException {
		logger.debug("> pingWASInstances");
		KWEPMISample wasSample = null;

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

				// The MBean refresh runs for every running server even when only one name was
				// requested; the name filter below only limits the rows.
				KWEWAS5ServerEntry serverEntry = getServerEntry((String) serversIterator.next());
				if (serverEntry.getStatus() == 3) {
					if (!serverEntry.isMBeansAvailable()) {
						serverEntry.getMBeanObjects(nodeAdminClient);
						if (serverEntry.isMBeansAvailable()) {
							long startTime = getJVMStartTime(serverEntry
									.getServerName());
							// Only a positive start time replaces the cached one, so -1 and -2
							// keep the previous value.
							if (startTime > 0) {
								serverEntry.setStartTime(startTime);
							}
						}
					}
				}
				if (serverName != null && !serverName.equals(serverEntry.getServerName()))
					continue;
				// Each row is built from the cached entry, so it reflects the last notification or
				// poll.
				String sampleRow = buildSampleRow(serverEntry);
				wasSample.addARow(sampleRow);
			}
		} else {
			try {
				// Without notifications the servers are polled: null refreshes all entries, a name
				// refreshes only that entry.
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

	/**
	 * Applies the wla and vgc options to one server's configuration through KWEWAGCJVMSetup and
	 * returns its code. Base installs use processBASEConfigRequest. Otherwise the cell manager's
	 * config service is needed: when isCellManagerActive is false the cell client is recreated
	 * first, and failure returns 124. jvmConfig is built from system properties on first use.
	 */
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

		// An inactive cell manager is retried here so a cell that came back since the last ping
		// can be used.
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

	/**
	 * Creates jvmConfig from explicit paths the first time; later calls only replace the
	 * instrument file and ignore the other arguments. Returns 0 once jvmConfig exists.
	 */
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

		if (jvmConfig != null) { // already established
			jvmConfig.setInstrumentFile(instrumentFile);
		} else {
			jvmConfig = new KWEWAGCJVMSetup(wasHome, candleHome, cellName,
					adminConfigNodeName, agentParmFile, instrumentFile,
					kweProfLibPath, xBootClassPath);
		}

		if (jvmConfig != null) {
			rc = 0;
		}
		logger.debug("< setupJVMConfig");
		return rc;
	}
                                                                                                                                                                 
  /**
   * Queries the node client for Server MBeans, all of them or only the named one, and returns them
   * as an array; returns null when there is no node client. A bad name or a connector failure
   * raises code 200. Example: name s1 gives the query WebSphere:type=Server,name=s1,*.
   */
  private ObjectName[] retrieveServerMBeans(String serverName) throws KWEPMIException {
    if (logger.isDebugEnabled()) logger.debug("> retrieveServerMBeans: " + serverName);
  
    ObjectName managedProcesses = null;
    ObjectName[] serverObjects = null;

    Set servers = null;
    if (nodeAdminClient != null) {
      String queryString = null;
      if (serverName == null) {
        queryString = "WebSphere:type=Server,*";
      } else {
        StringBuffer sBuff = new StringBuffer(128);
        sBuff.append("WebSphere:type=Server,name=").append(serverName).append(",*");
        queryString = sBuff.toString();
      }
      
      if (logger.isDebugEnabled()) logger.debug("d retrieveServerMBeans: query string = " + queryString);
      
      try {
        managedProcesses = new ObjectName(queryString);
      } catch (MalformedObjectNameException mone) {
        String[] errVars = {mone.toString()};
        KWEPMIException e = new KWEPMIException(0, 200, errVars);
        logger.error("e retrieveServerMBeans: ", mone);
        logger.debug("< retrieveServerMBeans - failed");
        throw e;
      }
      
      try {
        servers = nodeAdminClient.queryNames(managedProcesses, null);
      } catch (ConnectorException ce) {
        String[] errVars = {ce.toString()};
        KWEPMIException e = new KWEPMIException(0, 200, errVars);
        logger.error("e retrieveServerMBeans", ce);
        logger.debug("< retrieveServerMBeans - failed");
        throw e;
      }
      
      Iterator iterator = servers.iterator();
      serverObjects = new ObjectName[servers.size()];
      int position = 0;
      while (iterator.hasNext()) {
        serverObjects[position++] = (ObjectName) iterator.next();
      }
    }

    if (logger.isDebugEnabled()) logger.debug("< retrieveServerMBeans: " + serverName);
                                                  
    return serverObjects;
  }

  /**
   * Refreshes and returns the status of every server, through per-server clients on base installs
   * or through the node client otherwise.
   */
  private KWEPMISample getAllWASStatus() throws KWEPMIException {
    KWEPMISample sample = null;
                  
    try {
      if (isBase) {
        sample = getBASEServerStatus(null);
      } else {
        sample = getAWASStatus(null);
      }
    } catch (KWEPMIException e) {
      throw e;
    }

    return sample;
  }
         
  /**
   * Network deployment path: query Server MBeans, reset the matching entries to STOPPED, update
   * each entry whose MBean answers, then build one row per server or only for the named one. A
   * query failure propagates before any entry is reset.
   */
  private KWEPMISample getAWASStatus(String serverName) throws KWEPMIException {
    if (logger.isDebugEnabled()) logger.debug("> getAWASStatus : " + serverName);
                                    
    KWEPMISample wasSample = new KWEPMISample(101);
  
    if (isBase) {
      wasSample = getABASEServerStatus(serverName);
      if (logger.isDebugEnabled()) logger.debug("< getAWASStatus : " + serverName);
      return wasSample;
    }

    String sampleRow = null;
    KWEWAS5ServerEntry serverEntry = null;

    try {
      ObjectName[] serverObjects = retrieveServerMBeans(serverName);

      // Resetting after a successful query and before the updates is what turns servers without an
      // answering MBean into STOPPED.
      resetServerEntries(serverName);

      if (serverObjects != null) {
        for (int i = 0; i < serverObjects.length; i++) {
          ObjectName objectName = serverObjects[i];
          updateServerEntry(objectName);     
        }
      } else {
        logger.debug("d getAWASStatus: couldn't get serverMBeans. Is WAS running?");
      }
    } catch (KWEPMIException e) {
      if (logger.isDebugEnabled()) logger.debug("d getAWASStatus: couldn't get serverMBeans. Is WAS running?");
      if (logger.isDebugEnabled()) logger.debug("< getAWASStatus : " + serverName);
      throw e;
    }
    
    Iterator serversIterator = allServers.keySet().iterator();

    while ( serversIterator.hasNext() ) {
      serverEntry = getServerEntry( (String)serversIterator.next() );
      if (serverName != null && !serverName.equals(serverEntry.getServerName()))
        continue;
      sampleRow = buildSampleRow(serverEntry);
      wasSample.addARow(sampleRow);
    }

    // Only the last row built is logged here.
    if (logger.isDebugEnabled()) {
      logger.debug("d getAWASStatus - Sample" +
                   NEWLINE +
                   sampleRow);
      logger.debug("< getAWASStatus : " + serverName);
    }

    return wasSample;
  }
  
  /**
   * Public entry point. With notifications on, MBeans are reloaded only where missing, since the
   * listener reloads them on start events; without notifications they are always reloaded.
   */
  public void getPmiNameSpaces(String serverName)
  throws KWEPMIException {
    logger.debug("> getPmiNameSpaces");
    getPmiNameSpaces(serverName, !jmxNotificationEnabled);
    logger.debug("< getPMINameSpaces");
  }

  /**
   * Refreshes the cached PMI configuration for one server or, with null, for all. For each STARTED
   * server the instrumentation levels are read, wrapped in a KWEPMIConfig (reused and
   * re-initialized when cached) and stored in wasPMIConfigs. Servers not started lose their config
   * and MBean names.
   */
  protected void getPmiNameSpaces(String serverName, boolean getMBeans)
  throws KWEPMIException {
    logger.debug("> getPmiNameSpaces(SB)");

    String instanceName = null;
    PerfLevelSpec[] tempSpec = null;
    KWEPMIConfig tempConf = null;
    KWEWAS5ServerEntry serverEntry = null;
    String state = null;
    
    if ( serverName==null ) {
      Set wasNames = allServers.keySet();
      Iterator iterWASNames = wasNames.iterator(); 
      
      while( iterWASNames.hasNext() ) {
        instanceName = (String)iterWASNames.next();
        serverEntry = getServerEntry(instanceName);
        
        state = serverEntry.getState();
        // In the all-servers case stopped servers are skipped quietly; the single-server branch
        // raises 107 instead.
        if (!"STARTED".equals(state)) {
          wasPMIConfigs.remove( instanceName );
          serverEntry.clearMBeanObjects();
          continue;
        }
        
        try {
          if ( isBase ) 
            tempSpec = getBASEInstrumentationLevel(instanceName);
          else
            tempSpec = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName, instanceName);
        } catch (PmiException e) {
          logger.error("e getPmiNameSpaces for [" + instanceName + "]", e);
          // A PMI error with the admin server down aborts with code 101; with it up, this server
          // is only dropped from the cache and the loop continues.
          if (!pingAdminServer()) {
            String[] errVars = new String[1];
            errVars[0] = e.toString();
            logger.debug("< getPmiNameSpaces - failed");
            throw new KWEPMIException(0, 101, errVars);
          } else {
            // not a fatal error, just log it and continue 
            wasPMIConfigs.remove( instanceName );
            serverEntry.clearMBeanObjects();
            tempSpec = null;
          }
        }
         
        if (tempSpec != null) {
          tempConf = getPmiConfig(instanceName);
          if (tempConf == null) {
            tempConf = new KWEPMIConfig();
          } else {
            tempConf.initialize();
          }
          if ( isBase ) {
              AdminClient anAdminClient = (AdminClient)adminclients.get(instanceName);
              tempConf.setPMIConfigData(anAdminClient, tempSpec, adminConfigNodeName, instanceName);
              serverEntry.getMBeanObjects(anAdminClient,instanceName);
          } else {
              tempConf.setPMIConfigData(nodeAdminClient, tempSpec, adminConfigNodeName, instanceName);
              // getMBeans forces a reload; otherwise MBean names are fetched only when none are
              // cached.
              if  ( getMBeans || !serverEntry.isMBeansAvailable() )    
                  serverEntry.getMBeanObjects(nodeAdminClient, instanceName); 
          }
          wasPMIConfigs.put(instanceName, tempConf);
        } else {
          // A null level array also removes the server from the cache.
          wasPMIConfigs.remove( instanceName );
        }
      }
    }
    else {
      instanceName = serverName;
      serverEntry = getServerEntry(serverName);
      // An unknown name is code 105; a server not STARTED is code 107 after its cached config is
      // removed.
      if ( serverEntry==null ) {
        logger.error("e getPmiNameSpaces for [" + serverName + "] " +
                     "Wrong WAS server name");
        String[] errVars = new String[1];
        errVars[0] = serverName;
        logger.debug("< getPmiNameSpaces - failed");
        throw new KWEPMIException(2, 105, errVars);
      }
        
      state = serverEntry.getState();
      if (!"STARTED".equals(state)) {
        wasPMIConfigs.remove( serverName );
        logger.error("e getPmiNameSpaces for [" + serverName + "] - " +
                     "The WAS server instance stopped");
        String[] errVars = new String[1];
        errVars[0] = serverName;
        logger.debug("< getPmiNameSpaces");
        throw new KWEPMIException(2, 107, errVars);
      }
      
      try {
        if (isBase) 
          tempSpec = getBASEInstrumentationLevel(serverName);
        else
          tempSpec = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName, serverName);
      } catch (PmiException e) {
        logger.error("e getPmiNameSpaces for [" + serverName + "]", e);
        // With the admin server down the result is 101. Otherwise the config and MBean names are
        // dropped and code 115 is raised with the PMI client's message, or the exception text on
        // base installs.
        if (!pingAdminServer()) {
          String[] errVars = new String[1];
          errVars[0] = e.toString();
          logger.debug("< getPmiNameSpaces - failed");
          throw new KWEPMIException(0, 101, errVars);
        } else {
          wasPMIConfigs.remove(serverName);                 
          serverEntry.clearMBeanObjects();
          String[] errVars = new String[1];
          if (isBase)
            errVars[0] = e.toString();
          else
            errVars[0] = ibmPmiClient.getErrorMessage();

          logger.debug("< getPmiNameSpaces - failed");
          throw new KWEPMIException(1, 115, errVars);
        }
      }
       
      if (tempSpec != null) {
        AdminClient adminClient = isBase?(AdminClient)adminclients.get(serverName):nodeAdminClient;
        
        tempConf = getPmiConfig(instanceName);
        if (tempConf == null) {
          tempConf = new KWEPMIConfig();
        } else {
          tempConf.initialize();
        }
        tempConf.setPMIConfigData(adminClient, tempSpec, adminConfigNodeName, instanceName);

        if ( getMBeans || !serverEntry.isMBeansAvailable() ) {
          serverEntry.getMBeanObjects(adminClient, instanceName);
        }

        if (logger.isDebugEnabled()) {
          StringBuffer sBuff = new StringBuffer(256);
          sBuff.append("d getPMINameSpaces adding PMIConfigs entry for node,server: [")
               .append(adminConfigNodeName)
               .append(",")
               .append(serverName)
               .append("]");
          
          logger.debug(sBuff.toString());
        }

        wasPMIConfigs.put(serverName, tempConf);
      } else {
        if (logger.isDebugEnabled()) {
          StringBuffer sBuff = new StringBuffer(256);
          sBuff.append("d getPMINameSpaces removing empty PMIConfigs entry for node,server: [")
               .append(adminConfigNodeName)
               .append(",")
               .append(serverName)
               .append("]");
          
          logger.debug(sBuff.toString());
        }
        wasPMIConfigs.remove(serverName);
      }
    }
    
    logger.debug("< getPMINameSpaces(SB)");
  }
  
  /**
   * Sets the PMI instrumentation level of the resource named by fullPath on one server. The path
   * is flattened into a prefix, every PerfLevelSpec whose flattened path starts with it gets the
   * new level, and the whole array is written back. On success the server's cached KWEPMIConfig is
   * rebuilt from those specs.
   */
  public void setInstruLevel(String serverName, String[] fullPath, int newLevel) throws KWEPMIException {
    
    StringBuffer sbuf = new StringBuffer();
    int iPos1, iPos2;
    String earJarName, beanName, typeName;
    String inputName;

    // The level, the path and that the server is known and started are checked before any PMI
    // call.
    checkSetInstrumentationSetup(serverName, fullPath, newLevel);

    KWEPMIConfig cachedConfig = null;

    try {
      // A server with no cached config fails here with code 115.
      cachedConfig = getCachedPmiConfig(serverName);
    } catch (KWEPMIException e) {
      logger.debug("< setInstruLevel - failed");
      throw e;
    }

    String resName = null;
    boolean isJ2cModule = false;

    if ( fullPath.length >= 2 ) {
      isJ2cModule = fullPath[1].equals("j2cModule");
    }

    // Elements 0 and 1 are always copied; from index 2 on, the module in fullPath[1] decides how
    // the resource name is expanded.
    for (int i = 0; i < fullPath.length; i++) {
      if (fullPath.length > 2 && i > 1) {
        if (fullPath[1].equals("beanModule") && i == 2) {
          // For EJBs the name <earjar>/<bean> is rebuilt as earjar + bean type + bean, the type
          // being the part of the cached resource name before '#'. Example: orders.jar/Cart with
          // resource ejb.stateful#x gives orders.jarejb.statefulCart. Without '/' or '#' the
          // missing parts are empty strings.
          KWEPMIEntry ejbEntry = (KWEPMIEntry)cachedConfig.ejbBeans.get(fullPath[2]);
          if ( ejbEntry==null ) {
            logger.error("e setInstruLevel - [" + fullPath[i] + "] " +
                                                "Wrong resource names");
            String[] errVars = new String[2];
            errVars[0] = "EJB name: " + fullPath[i];
            errVars[1] = serverName;
            logger.debug("< setInstruLevel - failed");
            throw new KWEPMIException(2, 114, errVars);
          }
          iPos1 = fullPath[2].indexOf("/");
          iPos2 = ejbEntry.resourceName.indexOf("#"); 
          earJarName = "";
          beanName = "";
          typeName = "";
          if (iPos1 > 0) {
            earJarName = fullPath[2].substring(0, iPos1);
            beanName = fullPath[2].substring(iPos1+1, fullPath[2].length());
          }
          if (iPos2 > 0) {
            typeName = ejbEntry.resourceName.substring(0, iPos2);
          }
          sbuf.append(earJarName)
              .append(typeName)
              .append(beanName);          
        } else if (fullPath[1].equals("connectionPoolModule") && i == 2) {
          KWEPMISubEntry dsSubEntry = null;
          // For connection pools the data source name is prefixed with its cached parent name, the
          // level above it in the PMI path.
          dsSubEntry = (KWEPMISubEntry)cachedConfig.dataSources.get(fullPath[2]);
          if ( dsSubEntry==null  ) {   
            logger.error("e setInstruLevel - [" + fullPath[i] + "] " +
                                                "Wrong resource names");
            String[] errVars = new String[2];
            errVars[0] = "DB Pool for DataSource: " + fullPath[2];
            errVars[1] = serverName;
            logger.debug("< setInstruLevel - failed");
            throw new KWEPMIException(2, 114, errVars);
          }
          sbuf.append(dsSubEntry.parentName)
              .append(fullPath[2]);
        } else if (isJ2cModule && i == 2) {
          resName = fullPath[i];
        } else {
          sbuf.append(fullPath[i]);
        }
      } else {
        sbuf.append(fullPath[i]);
      }
    }

    inputName = sbuf.toString();
    sbuf.setLength(0);

    // Base installs reject a path that flattens to pmiwlmModule with code 127.
    if (isBase && inputName.equals("pmiwlmModule")) {
      logger.warn("w setInstruLevel - Can not setup IL level, PmiMsg:");
      logger.debug("< setInstruLevel");
      
      throw new KWEPMIException(2, 127, fullPath);
    }

    PerfLevelSpec[] curSpecs = null;
 
    // The array written back is the server's current level list read here, not the cached one.
    try {
      if (isBase)
        curSpecs = getBASEInstrumentationLevel(serverName);
      else
        curSpecs = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName,
                                                 serverName);
      if (curSpecs == null) {
        logger.error("e setInstruLevel - Can not get WAS PMI namespace");
        String[] errVars = new String[1];
        errVars[0] = serverName;
        logger.debug("< setInstruLevel");
        throw new KWEPMIException(1, 115, errVars);
      }
    } catch (PmiException e) {
      logger.error("e setInstruLevel", e);
      String[] errVars = new String[2];
      errVars[0] = serverName;
      if (isBase) 
        errVars[1] = e.toString();
      else
        errVars[1] = ibmPmiClient.getErrorMessage();

      logger.debug("< setInstruLevel");
      throw new KWEPMIException(1,119, errVars);
    }
  
    // Update the getInstrumentationLevel return object with what
    // user chose to change IL on
    boolean isModified = false;
    // Example: inputName Xmodule matches specs Xmodule and XmoduleSub, so a module prefix also
    // changes every resource below it. A J2C request additionally needs the spec path to end with
    // the resource name.
    for (int i = 0; i < curSpecs.length; i++) {
      String[] tempPath = curSpecs[i].getPath();
      for (int j = 0; j < tempPath.length; j++) {
        sbuf.append(tempPath[j]);
      }

      String tempName = sbuf.toString();
      sbuf.setLength(0);

      if (resName == null) {
        if (tempName.startsWith(inputName)) {
          curSpecs[i].setLevel(newLevel);
          isModified = true;   
        }
      } else {
        if (isJ2cModule && tempName.startsWith(inputName) && (tempName.endsWith(resName))) {
          curSpecs[i].setLevel(newLevel);
          isModified = true;   
        }
      }
    }
    
    // If no spec matched, code 110 is raised with the original path and nothing is written.
    if ( !isModified ) {
      logger.warn("w setInstruLevel - Can not setup IL level, PmiMsg:");
      logger.debug("< setInstruLevel");
      
      throw new KWEPMIException(2, 110, fullPath);     
    }

    // Use PMI interface to set the instrumentation level for the input resource 
    try {
      if (isBase) {        
        setBASEInstrumentationLevel(serverName, curSpecs,true);
      } else {
        // The deployment manager client is rebuilt so the change reaches the cell. If it cannot be
        // created the Node Agent client is used and a warning says the cell was not updated; with
        // neither, code 118 is raised.
        getDmgrPmiClient();
        if (dmgrPmiClient != null) {
          dmgrPmiClient.setInstrumentationLevel(adminConfigNodeName, serverName, curSpecs, true);
        } else if (ibmPmiClient != null) {
          ibmPmiClient.setInstrumentationLevel(adminConfigNodeName, serverName, curSpecs, true);
          logger.warn("w The new PMI instrumentation levels have not been synchronized " +
                      "with the Cell Manager.");
        } else {
          logger.error("e setInstruLevel - Both Deployment Manager and Node Agent are not online");
          for (int i = 0; i < fullPath.length; i++) {
            sbuf.append(fullPath[i]).append("/");
          }         
          String[] errVars = new String[3];
          errVars[0] = sbuf.toString();
          errVars[1] = serverName;
          errVars[2] = "Deployment Manager and Node Agent are not online";
          logger.debug("< setInstruLevel - failed");
          throw new KWEPMIException(2, 118, errVars);
        }
      }

      // Update PMIConfigs with the new IL info when set succeeded.
      KWEPMIConfig curConfig = getPmiConfig(serverName);
      if (curConfig == null) {
        curConfig = new KWEPMIConfig();
      } else {
        curConfig.initialize();
      }
      curConfig.setPMIConfigData(isBase ? (AdminClient)adminclients.get(serverName) : nodeAdminClient, curSpecs, adminConfigNodeName, serverName);

      if (logger.isDebugEnabled()) {
        logger.debug("d setInstruLevel adding PMIConfigs entry for node,server: [" + 
                     adminConfigNodeName +
                     "," +
                     serverName +
                     "]");
      }
      wasPMIConfigs.put(serverName, curConfig);       
    } catch (PmiException e) {
      // A PMI failure while writing is reported as code 118 with the path joined by '/', the
      // server name and the message of the client that was used.
      sbuf.setLength(0);
      for (int i = 0; i < fullPath.length; i++) {
        sbuf.append(fullPath[i]).append("/");
      }         
      String[] errVars = new String[3];
      logger.error("e setInstruLevel for [" + sbuf.toString() + "]", e);
      errVars[0] = sbuf.toString();
      errVars[1] = serverName;
      if (isBase) 
        errVars[2] = e.toString();
      else
        errVars[2] = (dmgrPmiClient != null) ? dmgrPmiClient.getErrorMessage()
                                             : ibmPmiClient.getErrorMessage();
      logger.debug("< setInstruLevel - failed");
      throw new KWEPMIException(2, 118, errVars);
    }
      
    logger.debug("< setInstruLevel");  
    
  }
  
  /**
   * Checks in order: level (code 108), non-null path (109), known server (105) and started server
   * (107); the first failure wins.
   */
  protected void checkSetInstrumentationSetup(String serverName, String[] fullPath, int newLevel) throws KWEPMIException {
    if (logger.isDebugEnabled()) {
      logger.debug("> setInstruLevel");
      StringBuffer sbuf = new StringBuffer(256);
      sbuf.append("Server = ").append(serverName).append(" FullPath = ");
      if (fullPath != null) 
        for (int i = 0; i < fullPath.length; i++)
          sbuf.append(fullPath[i]).append(" ");
      sbuf.append("NewLevel =").append(newLevel);
      logger.debug("d parms\n" + sbuf.toString());
    }    

    // Only the PMI levels 15, 7, 3, 1 and 0 are accepted
    if ( (newLevel != 15) && (newLevel != 7) &&
         (newLevel != 3 ) && (newLevel != 1) &&
         (newLevel != 0 ) ) {
      logger.error("e setInstruLevel - Wrong resource names passed " +
                   "when setting up instrumentation level");
      String[] errVars = new String[1];
      errVars[0] = new Integer(newLevel).toString();
      logger.debug("< setInstruLevel - failed");
      throw new KWEPMIException(2, 108, errVars);
    }
    if (fullPath == null) {
      logger.error("e setInstruLevel - Wrong resource names passed " +
                   "when setting up instrumentation level");
      String[] errVars = new String[1];
      errVars[0] = "Wrong resource names passed when setting up instrumentation level";
      logger.debug("< setInstruLevel - failed");
      throw new KWEPMIException(2, 109, errVars);
    }

    KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
     
    if ( serverEntry == null ) {
      logger.error("e setInstruLevel - Wrong WAS server name");
      String[] errVars = new String[1];
      errVars[0] = serverName;
      logger.debug("< setInstruLevel");        
      throw new KWEPMIException(2, 105, errVars); 
    }

    String status = serverEntry.getState();
    if (!"STARTED".equals(status)) {
      logger.error("e setInstruLevel - The WAS server instance stopped");
      String[] errVars = new String[1];
      errVars[0] = serverName;
      logger.debug("< setInstruLevel - failed");
      throw new KWEPMIException(2, 107, errVars);
    }
  }
  
  /**
   * True when the name ends with any suffix in JSP_SUFFIX; servlet rows write is_jsp 2 for these
   * and 1 for other servlets.
   */
  protected boolean isJSP(String name) {
    int size = KWEPMICanonicalNames.JSP_SUFFIX.length;
    
    for (int i = 0; i < size; i++) {
      if (name.endsWith(KWEPMICanonicalNames.JSP_SUFFIX[i])) return true;
    }
    
    return false;
  }
  
  protected boolean isBase(){
      return isBase;
  }
  
  /**
   * Packs the direct data members of one CpdCollection as name=value pairs, names taken from the
   * table chosen by the collection's module. Members whose first data id is beyond the table, or
   * maps to an empty name, are skipped.
   */
  private String packACpdCollection(CpdCollection collection) {
    logger.debug("> packACpdCollection");
    
    StringBuffer sbuf = new StringBuffer(1000);
    int numCpds = collection.numDataMembers();
    if (numCpds > 0) {
      CpdData[] dataMembers = collection.dataMembers();
    
      String[]  pmiDataIdsMapping  = assignPmiDataIdsMapping(collection);
      int pmiDataIdsLength = pmiDataIdsMapping.length;
        
      try {
        for (int i = 0; i < numCpds; i++) {
          int[] dataIds = dataMembers[i].getDescriptor().getDataIds();
          // The length test guards the name lookup. The catch sits outside the loop, so an
          // ArrayIndexOutOfBoundsException from elsewhere ends packing and members after that
          // point are dropped.
          if ((dataIds[0] < pmiDataIdsLength) && !(pmiDataIdsMapping[dataIds[0]].equals(""))) {
            sbuf.append(pmiDataIdsMapping[dataIds[0]])
                .append('=')
                .append(getPerfValue(dataMembers[i].getValue()))
                .append(delimiter);
          }
        }
      } catch (ArrayIndexOutOfBoundsException e) {
        if (logger.isDebugEnabled()) {
          logger.debug("d Encountered dataIds element not in CanonicalNames");
        }
      }
    }
    
    logger.debug("< packACpdCollection");
    
    return sbuf.toString();
  }


	/**
	 * This method packs all JVM data members inside a CpdCollection object
	 * into a string
	 * 
	 * @param collection
	 *            CpdCollection object to be packed
	 * @return the packed values in a string
	 */
	private String packAJVMCpdCollection(CpdCollection collection) {
		String temp = null;

		logger.debug("> packAJVMCpdCollection");

		StringBuffer sbuf = new StringBuffer(1000);

		CpdData[] dataMembers = null;

		int numCpds = collection.numDataMembers();

		// The JVM collection's name table is chosen by module name like any other, CN_RUNTIME for
		// jvmRuntimeModule.
		if (numCpds > 0) {
			dataMembers = collection.dataMembers();
			String[] pmiDataIdsMapping = assignPmiDataIdsMapping(collection);
			// The catch sits inside the loop, so a dataId beyond the name table skips only that
			// member and the rest are still packed.
			for (int i = 0; i < numCpds; i++) {
				try {
					int[] dataIds = dataMembers[i].getDescriptor().getDataIds();

					/*
					 * Heap memory level is represented in a "Load" object, so
					 * its current level is taken and scaled by 1000. Other
					 * values are scaled by 1000 as well.
					 */
					if (pmiDataIdsMapping[dataIds[0]].equals("totalMemory")) {
						sbuf.append(pmiDataIdsMapping[dataIds[0]]).append('=')
								.append((long) ((CpdLoadImpl) dataMembers[i].getValue()).getCurrentLevel() * (long) 1000)
								.append(delimiter);
					} else if (!pmiDataIdsMapping[dataIds[0]].equals("")) {
						temp = getPerfValue(dataMembers[i].getValue());
						// Like the heap level, this product is computed in long. A value that is
						// not a whole number makes parseLong throw NumberFormatException, which
						// is not caught here.
						sbuf.append(pmiDataIdsMapping[dataIds[0]]).append('=')
								.append(Long.parseLong(temp) * 1000L)
								.append(delimiter);
					}
				} catch (ArrayIndexOutOfBoundsException ex) {
					if (logger.isDebugEnabled())
						logger.debug("d Encountered dataIds element not in CanonicalNames");
				}
			}
		}
		logger.debug("< packAJVMCpdCollection");

		return sbuf.toString();
	}

	/**
	 * Selects the name table for a sample type. Types 2, 4 and 5 share CN_EJB_SUMMARY while 6 uses
	 * CN_EJB; type 1 maps only for a Stats named servletSessionsModule. Any other type returns
	 * null.
	 */
	private String[] assignPmiDataIdsMapping(com.ibm.websphere.pmi.stat.Stats stat, int sampleType) {
		String[] pmiDataIdsMapping = null;

		if (sampleType == 72) {
			pmiDataIdsMapping = CN_SERVLETSESSIONS;
		} else if (sampleType == 73) {
			pmiDataIdsMapping = CN_THREADPOOL;
		} else if (sampleType == 10) {
			pmiDataIdsMapping = CN_RUNTIME;
		} else if (sampleType == 3) {
			pmiDataIdsMapping = CN_TRANSACTION;
		} else if (sampleType == 7) {
			pmiDataIdsMapping = CN_DBPOOL;
		} else if (sampleType == 2) {
			pmiDataIdsMapping = CN_EJB_SUMMARY;
		} else if (sampleType == 4) {
			pmiDataIdsMapping = CN_EJB_SUMMARY;
		} else if (sampleType == 5) {
			pmiDataIdsMapping = CN_EJB_SUMMARY;
		} else if (sampleType == 6) {
			pmiDataIdsMapping = CN_EJB;
		} else if (sampleType == 8) {
			pmiDataIdsMapping = CN_WEBAPP;
		} else if (sampleType == 9) {
			pmiDataIdsMapping = CN_WEBAPP;
		} else if (sampleType == 20) {
			pmiDataIdsMapping = CN_ORB_THREADPOOL;
		} else if (sampleType == 21) {
			pmiDataIdsMapping = CN_WC_THREADPOOL;
		} else if (sampleType == 69) {
			pmiDataIdsMapping = CN_J2C;
		} else if (sampleType == 67) {
			pmiDataIdsMapping = CN_CACHE;
		} else if (sampleType == 68) {
			pmiDataIdsMapping = CN_CACHE;
		} else if (sampleType == 70) {
			pmiDataIdsMapping = CN_ORBPERF;
		} else if (sampleType == 71) {
			pmiDataIdsMapping = CN_ORBPERF;
		} else if (sampleType == 74) {
			pmiDataIdsMapping = CN_WLM;
		} else if (sampleType == 75) {
			pmiDataIdsMapping = CN_WLM;
		} else if ((sampleType == 1)
				&& (stat.getName().equals("servletSessionsModule"))) {
			pmiDataIdsMapping = CN_HTTPSESSION;
		}

		return pmiDataIdsMapping;
	}

	/**
	 * Selects the name table from the collection's module name. beanModule collections use the
	 * summary table when their maximum path length is below 8 and the per-EJB table otherwise.
	 * Unknown modules return null.
	 */
	private String[] assignPmiDataIdsMapping(CpdCollection collection) {
		String[] pmiDataIdsMapping = null;

		int pathLength = collection.getDescriptor().getMaxPathLength();
		collection.getDescriptor().getPath();
		String moduleName = collection.getDescriptor().getModuleName();

		if (moduleName.equals("beanModule")) {
			if (pathLength < 8) {
				pmiDataIdsMapping = CN_EJB_SUMMARY;
			} else {
				pmiDataIdsMapping = CN_EJB;
			}
		} else if (moduleName.equals("webAppModule")) {
			pmiDataIdsMapping = CN_WEBAPP;
		} else if (moduleName.equals("transactionModule")) {
			pmiDataIdsMapping = CN_TRANSACTION;
		} else if (moduleName.equals("connectionPoolModule")) {
			pmiDataIdsMapping = CN_DBPOOL;
		} else if (moduleName.equals("jvmRuntimeModule")) {
			pmiDataIdsMapping = CN_RUNTIME;
		} else if (moduleName.equals("threadPoolModule")) {
			pmiDataIdsMapping = CN_THREADPOOL;
		} else if (moduleName.equals("servletSessionsModule")) {
			pmiDataIdsMapping = CN_HTTPSESSION;
		} else if (moduleName.equals("webAppModule.servlets")) {
			pmiDataIdsMapping = CN_WEBAPP;
		} else if (moduleName.equals("beanModule.methods")) {
			pmiDataIdsMapping = CN_EJB;
		}

		return pmiDataIdsMapping;
	}

	/**
	 * Writes jvm_il from the cached jvmRuntimeModule entry and, when that level is above 0, the
	 * scaled JVM values; without a cached entry it writes nothing.
	 */
	private String packJVMRuntime(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {

		StringBuffer sbuf = new StringBuffer(1000);
		KWEPMIEntry jvmEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("jvmRuntimeModule");
		if (jvmEntry != null) {
			int instruLevel = jvmEntry.instruLevel;

			sbuf.append("jvm_il").append('=')
					.append(instruLevel).append(delimiter);

			if (instruLevel > 0) {
				sbuf.append(packAJVMCpdCollection(tempCollection));
			}
		}

		return sbuf.toString();
	}

	/**
	 * This method packs a CpdCollection object including all its subcollection
	 * into a string
	 * 
	 * @param tempCollection
	 *            CpdCollection to be packed
	 * @return the packed values in a string
	 */
	private String packThreadPools(CpdCollection tempCollection,
			KWEPMIConfig curConfig, String serverName) {
		StringBuffer sbuf = new StringBuffer(1000);

		KWEPMISubEntry threadSubEntry;
		CpdCollection[] threadPoolCols = null;
		CpdData[] dataMembers = null;
		int numMembers = 0;
		String[] was35StyleNames = null;
		int instruLevel;

		KWEPMIEntry threadEntry = null;
		threadEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("threadPoolModule");

		// The module-level thread_il and the module's own data come first in the string.
		if (threadEntry != null) {
			instruLevel = threadEntry.instruLevel;

			sbuf.append("thread_il").append('=')
					.append(instruLevel).append(delimiter);
			// Module data is packed only at a level above 0.
			if (instruLevel > 0) {
				sbuf.append(packACpdCollection(tempCollection));
			}
		}

		KWEWAS5ServerEntry serverEntry = this.getServerEntry(serverName);

		// Configured maximum sizes come from the server entry's thread pool map under the same two
		// pool names used below.
		HashMap hmThreadPools = serverEntry.getThreadPoolsConfigInfo();

		Integer orbThreadPoolSize = (Integer) hmThreadPools
				.get("ORB.thread.pool");
		Integer webContainerThreadPoolSize = (Integer) hmThreadPools
				.get("Servlet.Engine.Transports");

		int numCols = tempCollection.numSubcollections();

		if (numCols > 0) {

			threadPoolCols = tempCollection.subcollections();

			for (int i = 0; i < numCols; i++) {
				numMembers = threadPoolCols[i].numDataMembers();

				// Each pool is written only when the cache holds a sub-entry for it; its level
				// comes from the cache, not from the collection.
				if (threadPoolCols[i].getDescriptor().getName().equals(
						"ORB.thread.pool")) {
					was35StyleNames = CN_ORB_THREADPOOL;
					threadSubEntry = (KWEPMISubEntry) curConfig.threadPools
							.get("ORB.thread.pool");
					// A pool without a cached sub-entry is skipped entirely, including its
					// configured size.
					if (threadSubEntry == null) {
						continue;
					}
					instruLevel = threadSubEntry.instruLevel;
					sbuf.append("otp_il").append('=')
							.append(instruLevel).append(delimiter);

					if (orbThreadPoolSize != null) {
						sbuf.append("configuredMaxSize")
								.append('=').append(orbThreadPoolSize).append(
										delimiter);
					}
				} else if (threadPoolCols[i].getDescriptor().getName().equals(
						"Servlet.Engine.Transports")) {
					was35StyleNames = KWEPMICanonicalNames.CN_WC_THREADPOOL;
					threadSubEntry = (KWEPMISubEntry) curConfig.threadPools
							.get("Servlet.Engine.Transports");
					if (threadSubEntry == null) {
						continue;
					}
					instruLevel = threadSubEntry.instruLevel;
					sbuf.append("wc_il").append('=')
							.append(instruLevel).append(delimiter);
					if (webContainerThreadPoolSize != null) {
						sbuf.append(
								"webContainerConfiguredMaxSize")
								.append('=').append(webContainerThreadPoolSize)
								.append(delimiter);
					}
				} else {
					// Only the ORB and web container thread pools are packed
					continue;
				}
				// Members are named through the pool's own table, indexed by their first data id.
				if ((numMembers > 0) && (instruLevel > 0)) {
					int[] dataIds;
					dataMembers = threadPoolCols[i].dataMembers();
					for (int j = 0; j < numMembers; j++) {
						dataIds = dataMembers[j].getDescriptor().getDataIds();
						sbuf.append(was35StyleNames[dataIds[0]]).append('=')
								.append(
										getPerfValue(dataMembers[j].getValue()))
								.append(delimiter);
					}
				}

			}
		}

		return sbuf.toString();
	}

	/**
	 * Writes session_il from the cached servletSessionsModule entry and, at a level above 0, the
	 * module's members.
	 */
	private String packHTTPSession(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {

		StringBuffer sbuf = new StringBuffer(1000);

		KWEPMIEntry sessionEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("servletSessionsModule");
		if (sessionEntry != null) {
			int instruLevel = sessionEntry.instruLevel;

			sbuf.append("session_il").append('=')
					.append(instruLevel).append(delimiter);
			if (instruLevel > 0) {
				sbuf.append(packACpdCollection(tempCollection));
			}
		}

		return sbuf.toString();
	}

	/**
	 * This method packs a CpdCollection object corresponding to EJB container
	 * node into a KWEPMISample object
	 * 
	 * @param tempCollection
	 *            CpdCollection to be packed
	 * @return the packed values
	 */
	private KWEPMISample packContainer(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		int[] dataIds = null;
		CpdData[] dataMembers = null;

		KWEPMISample tempSam = new KWEPMISample(2);

		StringBuffer sbuf = new StringBuffer();

		KWEPMIEntry containerEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("beanModule");

		// Without a cached beanModule entry the returned sample has no rows.
		if (containerEntry != null) {
			int instruLevel = containerEntry.instruLevel;

			// Container name is hard coded
			sbuf.append("cont_name").append('=').append(
					"Default EJB Container").append(delimiter);
			sbuf.append("cont_il").append('=').append(
					instruLevel).append(delimiter);

			int numMembers = tempCollection.numDataMembers();

			if (numMembers > 0 && instruLevel > 0) {
				dataMembers = tempCollection.dataMembers();
				for (int i = 0; i < numMembers; i++) {
					dataIds = dataMembers[i].getDescriptor().getDataIds();
					// handled only dataIds values up to 18
					if (dataIds[0] <= 18) {
						sbuf
								.append(
										KWEPMICanonicalNames.CN_EJB[dataIds[0]])
								.append('=').append(
										getPerfValue(dataMembers[i].getValue()))
								.append(delimiter);
					}
				}
			}
			tempSam.addARow(sbuf.toString());
		}

		return tempSam;
	}

	/**
	 * Counterpart of packContainer over the same bean module collection. It writes the same
	 * container header but only members whose first data id is above 18, so the two samples split
	 * CN_EJB at id 18.
	 */
	private KWEPMISample packObjectPool(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		// create a KWEPMISample object for the object pool PMI Data
		KWEPMISample tempSam = new KWEPMISample(4);

		StringBuffer sbuf = new StringBuffer();

		KWEPMIEntry containerEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("beanModule");

		if (containerEntry != null) {
			int instruLevel = containerEntry.instruLevel;

			// Container name is hard coded
			sbuf.append("cont_name").append('=').append(
					"Default EJB Container").append(delimiter);
			sbuf.append("cont_il").append('=').append(
					instruLevel).append(delimiter);

			int numMembers = tempCollection.numDataMembers();

			if (numMembers > 0 && instruLevel > 0) {
				int[] dataIds;
				CpdData[] dataMembers = tempCollection.dataMembers();

				for (int i = 0; i < numMembers; i++) {
					dataIds = dataMembers[i].getDescriptor().getDataIds();
					if (dataIds[0] > 18) {
						sbuf
								.append(
										KWEPMICanonicalNames.CN_EJB[dataIds[0]])
								.append('=').append(
										getPerfValue(dataMembers[i].getValue()))
								.append(delimiter);
					}
				}
			}
			tempSam.addARow(sbuf.toString());
		}

		return tempSam;
	}

	/**
	 * This method packs a CpdCollection object corresponding to EJB bean node
	 * into a KWEPMISample object
	 * 
	 * @param tempCollection
	 *            CpdCollection to be packed
	 * @return the packed values
	 */
	private KWEPMISample packEJB(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		// create a KWEPMISample object for an EJB PMI Data
		KWEPMISample tempSam = new KWEPMISample(5);

		StringBuffer sbuf = new StringBuffer(1000);

		int numEjbModules = tempCollection.numSubcollections();
		if (numEjbModules > 0) {
			CpdCollection[] ejbModuleCols = tempCollection.subcollections();
			// Walks module, bean type and bean levels and writes one row per bean: container,
			// <module>/<bean>, the bean's level, bean type and, at a level above 0, its members.
			for (int ejbModIndex = 0; ejbModIndex < numEjbModules; ejbModIndex++) {
				CpdCollection ejbModule = ejbModuleCols[ejbModIndex];
				int numEJBTypes = ejbModule.numSubcollections();
				String ejbModuleName = ejbModule.getDescriptor().getName();
				for (int ejbTypeIndex = 0; ejbTypeIndex < numEJBTypes; ejbTypeIndex++) {
					CpdCollection ejbs = ejbModule
							.getSubcollection(ejbTypeIndex);
					CpdCollection[] cpdCols = ejbs.subcollections();
					int iBeanType = -1;
					String ejbTypeName = ejbs.getDescriptor().getName();
					if (ejbTypeName.indexOf("stateless") != -1)
						iBeanType = 1;
					else if (ejbTypeName.indexOf("stateful") != -1)
						iBeanType = 2;
					else if (ejbTypeName.indexOf("entity") != -1)
						iBeanType = 3;
					else if (ejbTypeName.indexOf("messageDriven") != -1)
						iBeanType = 4;
					else
						iBeanType = -1;
					for (int ejbIndex = 0; ejbIndex < cpdCols.length; ejbIndex++) {

						String tempName = cpdCols[ejbIndex].getDescriptor()
								.getName();

						// The row level comes from the collection itself, not from the cache.
						int instruLevel = cpdCols[ejbIndex].getLevel();

						// Container name is hard coded
						sbuf
								.append("cont_name")
								.append('=')
								.append("Default EJB Container").append(
										delimiter);

						sbuf.append("bean_name").append('=')
								.append(ejbModuleName).append("/").append(
										tempName).append(delimiter);
						sbuf.append("bean_il").append('=')
								.append(instruLevel).append(delimiter);

						sbuf.append("bean_type").append('=')
								.append(iBeanType).append(delimiter);

						if (instruLevel > 0) {
							sbuf.append(packACpdCollection(cpdCols[ejbIndex]));
						}

						tempSam.addARow(sbuf.toString());

						sbuf.setLength(0);
					}
				}
			}
		}

		return tempSam;
	}

	/**
	 * This method packs a CpdCollection object corresponding to EJB method node
	 * into a KWEPMISample object
	 * 
	 * @param tempCollection
	 *            CpdCollection to be packed
	 * @return the packed values
	 */
	private KWEPMISample packEJBMethod(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {

		logger.debug("> packEJBMethod");

		// create a KWEPMISample object for an EJB methods PMI Data
		KWEPMISample tempSam = new KWEPMISample(6);

		StringBuffer sbuf = new StringBuffer(1000);

		String tempEarJarName;
		String tempEJBName;

		int numEarJars = tempCollection.numSubcollections();

		if (numEarJars > 0) {

			CpdCollection[] earJarCols = tempCollection.subcollections();

			for (int i = 0; i < numEarJars; i++) {

				tempEarJarName = earJarCols[i].getDescriptor().getName();

				int numBeanTypes = earJarCols[i].numSubcollections();

				if (numBeanTypes > 0) {

					CpdCollection[] beanTypeCols = earJarCols[i]
							.subcollections();

					for (int j = 0; j < numBeanTypes; j++) {
						// bean type name is not used
						beanTypeCols[j].getDescriptor().getName();
						int numEJBs = beanTypeCols[j].numSubcollections();

						if (numEJBs > 0) {
							CpdCollection[] ejbCols = beanTypeCols[j]
									.subcollections();
							for (int k = 0; k < numEJBs; k++) {
								tempEJBName = ejbCols[k].getDescriptor()
										.getName();
								int numMethods = ejbCols[k]
										.numSubcollections();

								// The first subcollection holds the summary
								// over all methods
								if (numMethods > 0) {
									CpdCollection ejbMethodSubCol = ejbCols[k]
											.subcollections()[0];
									// Write an ejb summary collection

									// Container name is hard coded
									sbuf
											.append(
													"cont_name")
											.append('=')
											.append("Default EJB Container")
											.append(delimiter);

									sbuf
											.append("bean_name")
											.append('=')
											.append(tempEarJarName)
											.append("/")
											.append(tempEJBName).append(
													delimiter);

									sbuf
											.append(
													"mthd_name")
											.append('=')
											.append("ALL_Methods_Summary")
											.append(delimiter);

									sbuf.append("beanm_il")
											.append('=').append(
													ejbMethodSubCol.getLevel())
											.append(delimiter);

									// The summary row's members are packed whatever its level; the
									// individual method rows below are packed only at a level
									// above 0.
									sbuf.append(packACpdCollection(ejbMethodSubCol));

									tempSam.addARow(sbuf.toString());

									sbuf.setLength(0);

									// Write individual method results.
									int numSubMethods = ejbMethodSubCol
											.numSubcollections();

									// Individual methods are children of the summary collection,
									// not its siblings.
									if (numSubMethods > 0) {
										CpdCollection[] methodCols = ejbMethodSubCol
												.subcollections();
										for (int m = 0; m < numSubMethods; m++) {

											// Container name is hard coded
											sbuf
													.append(
															"cont_name")
													.append('=')
													.append(
															"Default EJB Container")
													.append(delimiter);

											sbuf
													.append(
															"bean_name")
													.append('=')
													.append(tempEarJarName)
													.append("/")
													.append(tempEJBName)
													.append(delimiter);

											sbuf
													.append(
															"mthd_name")
													.append('=')
													.append(
															methodCols[m]
																	.getDescriptor()
																	.getName())
													.append(delimiter);

											sbuf
													.append(
															"beanm_il")
													.append('=').append(
															methodCols[m]
																	.getLevel())
													.append(delimiter);

											if (methodCols[m].getLevel() > 0)
												sbuf
														.append(packACpdCollection(methodCols[m]));

											tempSam
													.addARow(sbuf.toString());
											sbuf.setLength(0);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		logger.debug("< packEJBMethod");

		return tempSam;
	}

	/**
	 * This method packs a CpdCollection object corresponding to Web application
	 * node into a KWEPMISample object
	 * 
	 * @param tempCollection
	 *            CpdCollection to be packed
	 * @return the packed values
	 */
	private KWEPMISample packWebApp(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		// create a KWEPMISample object for WEB PMI Data
		KWEPMISample tempSam = new KWEPMISample(8);

		StringBuffer sbuf = new StringBuffer(1000);

		CpdCollection[] webAppCols = null;
		CpdCollection webAppServletCol = null;
		String tempName = null;

		int instruLevel;
		int numCols;

		KWEPMIEntry webAppEntry = null;
		KWEPMISubEntry webAppServletsEntry = null;

		webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("webAppModule");
		// The first row is the server-level summary, with summary=1 and the cached webAppModule
		// level.
		if (webAppEntry != null) {
			instruLevel = webAppEntry.instruLevel;
			sbuf.append("appl_name").append('=').append(
					"Server_Level_Summary").append(delimiter);

			sbuf.append("summary").append('=').append(1)
					.append(delimiter);

			sbuf.append("web_il").append('=').append(
					instruLevel).append(delimiter);

			tempCollection.numDataMembers();

			if (instruLevel > 0) {
				sbuf.append(packACpdCollection(tempCollection));
			}
			tempSam.addARow(sbuf.toString());
			sbuf.setLength(0);
		}

		numCols = tempCollection.numSubcollections();
		if (numCols > 0) {

			webAppCols = tempCollection.subcollections();

			for (int i = 0; i < numCols; i++) {

				tempName = webAppCols[i].getDescriptor().getName();

				// Per-application rows are written only for applications in the cache; the servlet
				// group's level and data, when cached, go into the same row as websub_il.
				webAppEntry = (KWEPMIEntry) curConfig.webApplications
						.get(tempName);

				if (webAppEntry != null) {
					instruLevel = webAppEntry.instruLevel;
					sbuf.append("appl_name").append('=').append(
							tempName).append(delimiter);

					sbuf.append("web_il").append('=').append(
							instruLevel).append(delimiter);

					int numMembers = webAppCols[i].numDataMembers();

					if (numMembers > 0 && instruLevel > 0) {
						sbuf.append(packACpdCollection(webAppCols[i]));
					}

					webAppServletsEntry = (KWEPMISubEntry) curConfig.webAppServlets
							.get(tempName);
					if (webAppServletsEntry != null) {
						instruLevel = webAppServletsEntry.instruLevel;
						sbuf.append("websub_il").append('=')
								.append(instruLevel).append(delimiter);

						if (instruLevel > 0) {
							// Only the first subcollection is needed!
							webAppServletCol = webAppCols[i]
									.getSubcollection(0);

							if (webAppServletCol != null) {
								sbuf.append(packACpdCollection(webAppServletCol));
							}
						}
					}
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
			}
		}
		return tempSam;
	}


    /**
     * Builds one row per servlet across all web applications in the collection, taking the
     * servlets from each application's first child and their levels from the cached servlet map.
     * Applications without children or without a cached servlet sub-entry, and servlets not in
     * that map, are skipped.
     */
    private KWEPMISample packServlet(CpdCollection tempCollection,
                                     KWEPMIConfig curConfig) {
        String tempWebAppName = null;
        String tempServletName = null;
        HashMap servletsMap = null;
        CpdCollection[] webAppCols = null;
        CpdCollection webAppSubCol = null;
        CpdCollection[] servletCols = null;

        KWEPMISample tempSam = new KWEPMISample(9);
        StringBuffer sbuf = new StringBuffer(1000);
        KWEPMISubEntry webAppSubEntry = null;
        KWEPMIEntry servletEntry = null;
        int numWebApps = tempCollection.numSubcollections();
        if (numWebApps > 0) {
            webAppCols = tempCollection.subcollections();
            // 每个工程
            for (int i = 0; i < numWebApps; i++) {
                // 跳过没有子集合的webapp
                if (webAppCols[i].numSubcollections() == 0)
                    continue;
                tempWebAppName = webAppCols[i].getDescriptor().getName();
                webAppSubCol = webAppCols[i].getSubcollection(0);
                // 得到当前webapp下所有servlet的instrulevel
                webAppSubEntry =
                        (KWEPMISubEntry) curConfig.webAppServlets.get(tempWebAppName);
                if (webAppSubEntry == null)
                    continue;
                servletsMap = webAppSubEntry.rsContained;
                // 开始监控数据
                int numServlets = webAppSubCol.numSubcollections();
                if (numServlets > 0) {
                    servletCols = webAppSubCol.subcollections();
                    // 每一个servlet
                    for (int j = 0; j < numServlets; j++) {
                        tempServletName =
                                servletCols[j].getDescriptor().getName();
                        servletEntry = (KWEPMIEntry) servletsMap.get(tempServletName);
                        if (servletEntry == null)
                            continue;
                        int instruLevel = servletEntry.instruLevel;
                        // 采集到一个对象
                        sbuf.append("appl_name").append('=').append(
                                tempWebAppName).append(delimiter);
                        sbuf.append("svlt_name").append('=').append(
                                tempServletName).append(delimiter);
                        sbuf.append("serve_il").append('=').append(instruLevel)
                                .append(delimiter);
                        sbuf.append("is_jsp").append('=').append(
                                isJSP(tempServletName) ? 2 : 1).append(
                                delimiter);
                        if (instruLevel > 0)
                            sbuf.append(packACpdCollection(servletCols[j]));
                        tempSam.addARow(sbuf.toString());
                        sbuf.setLength(0);
                    }
                }
            }
        }
        return tempSam;
    }

    /**
     * Writes a single summary row for the transaction module; without a cached entry the row is an
     * empty string, whereas most other pack methods add no row at all.
     */
    private KWEPMISample packTransaction(CpdCollection tempCollection,
                                         KWEPMIConfig curConfig) {
        KWEPMISample tempSam = new KWEPMISample(3);
        StringBuffer sbuf = new StringBuffer(1000);
        KWEPMIEntry tranEntry =
                (KWEPMIEntry) curConfig.pmiRootEntries.get("transactionModule");
        if (tranEntry != null) {
            int instruLevel = tranEntry.instruLevel;
            sbuf.append("cont_name").append('=').append("Default EJB Container")
                    .append(delimiter);
            sbuf.append("summary").append('=').append(1).append(
                    delimiter);
            sbuf.append("trans_il").append('=').append(instruLevel).append(delimiter);
            if (instruLevel > 0)
                sbuf.append(packACpdCollection(tempCollection));
        }
        tempSam.addARow(sbuf.toString());
        return tempSam;
    }

    /**
     * The first row is the server-level summary from the cached connectionPoolModule level. Then
     * one row is written per data source found two levels down, with the collection's own level
     * and, when known, the configured maximum pool size.
     */
    private KWEPMISample packDBConnection(CpdCollection tempCollection,
                                          KWEPMIConfig curConfig, String serverName) {
        KWEPMISample tempSam = new KWEPMISample(7);
        StringBuffer sbuf = new StringBuffer(1000);

        // dbName = "Server_Level_Summary"
        CpdCollection[] dbDriverCols = null;
        KWEPMISubEntry dsSubEntry = null;
        KWEPMIEntry dbPoolEntry =
                (KWEPMIEntry) curConfig.pmiRootEntries.get("connectionPoolModule");
        if (dbPoolEntry != null) {
            // Without a cached module entry the summary row is left out, but data source rows are
            // still written.
            int instruLevel = dbPoolEntry.instruLevel;
            sbuf.append("dbname").append('=').append("Server_Level_Summary").append(delimiter);
            sbuf.append("summary").append('=').append(1).append(delimiter);
            sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
            if (instruLevel > 0)
                sbuf.append(packACpdCollection(tempCollection));
            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);
        }
        // dbName = dataResource jndi
        int numCols = tempCollection.numSubcollections();
        if (numCols > 0) {
            dbDriverCols = tempCollection.subcollections();
            for (int j = 0; j < numCols; j++) {
                int numDSCols = dbDriverCols[j].numSubcollections();
                if (numDSCols <= 0)
                    continue;
                CpdCollection[] dbPoolCols = dbDriverCols[j].subcollections();
                for (int i = 0; i < numDSCols; i++) {
                    String tempName =
                            dbPoolCols[i].getDescriptor().getName();

                    // Data source rows use the collection's own level, not a cached one.
                    int instruLevel = dbPoolCols[i].getLevel();
                    sbuf.append("dbname").append('=').append(tempName).append(
                            delimiter);
                    sbuf.append("dcp_il").append('=').append(instruLevel)
                            .append(delimiter);
                    if (instruLevel > 0)
                        sbuf.append(packACpdCollection(dbPoolCols[i]));
                    // 放置连接池管理的PMI中没有的指标
                    Integer poolSize =
                            getServerEntry(serverName).getConnectionPoolSize(tempName);
                    // 不存在server中，可能是全局的，在cell中找一下
                    if (poolSize == null)
                        poolSize = was5Config.getConnectionPoolSize(tempName);
                    if (poolSize != null) {
                        sbuf
                                .append("connectionPoolConfiguredMaxSize")
                                .append('=').append(poolSize).append(
                                delimiter);
                    }

                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                } // for i
            } // for j
        }
        return tempSam;
    }

    /**
     * Packs every statistic of a Stats object as name=value pairs for a sample type. Names come
     * from the type's table, or for ids beyond it from the text after the last dot of the
     * statistic name; that is how statistics added by the preprocess methods get names. Empty
     * names are skipped; a null stat or no statistics gives an empty string.
     */
    private String packStats(com.ibm.websphere.pmi.stat.Stats stat,
                             int sampleType) {
        final String METHOD_NAME = "packStats";
        logger.debug("> " + METHOD_NAME);
        StringBuffer sbuf = new StringBuffer(1000);
        if (stat == null)
            return sbuf.toString();
        com.ibm.websphere.management.statistics.Statistic allData[] = stat.getStatistics();
        Statistic dataMembers[] = (Statistic[]) allData;
        // no member: leave the string buffer empty
        if (dataMembers != null && dataMembers.length != 0) {
            sbuf = new StringBuffer(1000);
            String pmiDataIdsMapping[] = assignPmiDataIdsMapping(stat, sampleType);
            int pmiDataAttrValues[][] = assignPmiDataValueMapping(sampleType);
            for (int i = 0; i < dataMembers.length; i++) {
                int dataId = dataMembers[i].getId();
                try {
                    String pmiDataName =
                            getPmiDataName(dataId, dataMembers[i], pmiDataIdsMapping);
                    if (pmiDataName.equals(""))
                        continue;
                    // Without a value mapping for the id the default value text is written. With
                    // one, each non-zero entry of the id's row emits its own key,
                    // CN_DATA_TYPE[index] prefixed to the name, valued by getPerfValue with that
                    // index, until the first 0.
                    if (pmiDataAttrValues == null || pmiDataAttrValues[dataId][0] == 0) {
                        sbuf.append(pmiDataName).append('=').append(
                                getPerfValue(dataMembers[i])).append(delimiter);
                    } else {
                        for (int j = 0; pmiDataAttrValues[dataId][j] != 0; j++) {
                            int valueIndex = pmiDataAttrValues[dataId][j];
                            sbuf.append(CN_DATA_TYPE[valueIndex]).append(
                                    pmiDataName).append('=').append(
                                    getPerfValue(dataMembers[i], valueIndex)).append(
                                    delimiter);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Only the statistic that overran a table is skipped, because the catch sits
                    // inside the loop.
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuffer().append(
                                "d Encountered dataIds<").append(dataId).append(
                                "> element not in CanonicalNames: sampleType<")
                                .append(sampleType).append(">").toString());
                    }
                }
            }
        }
        logger.debug("< " + METHOD_NAME);
        return sbuf.toString();
    }

    private String getPmiDataName(int dataId, Statistic dataStat,
                                  String pmiDataIdsMapping[]) {
        String retVal = "";
        // count all pmi data dynamicly
        int dataIdLength = pmiDataIdsMapping.length;
        // Example: with a table of 20 names, id 22 named cacheModule.template.percentEntry gives
        // percentEntry.
        if (dataId >= dataIdLength) {
            String dataName = dataStat.getName();
            retVal = dataName.substring(dataName.lastIndexOf(".") + 1);
        } else {
            retVal = pmiDataIdsMapping[dataId];
        }
        return retVal;
    }

    /**
     * Stats-based JVM packing used by takeSamples. It writes jvm_il from the Stats level and, at a
     * level above 0, each mapped value times 1000: totalMemory from the range's current value, the
     * rest from counts. Example: a count of 512 becomes 512000.
     */
    private String packJvmRuntime(com.ibm.websphere.pmi.stat.Stats stat) {
        final String METHOD_NAME = "packJvmRuntime";
        logger.debug("> " + METHOD_NAME);
        StringBuffer sbuf = new StringBuffer(1000);
        if (stat == null)
            return sbuf.toString();
        int instruLevel = stat.getLevel();
        sbuf.append("jvm_il").append('=').append(instruLevel).append(delimiter);
        // not collect data when instru leve is none
        if (instruLevel <= 0)
            return sbuf.toString();
        com.ibm.websphere.management.statistics.Statistic allData[] = stat.getStatistics();
        Statistic dataMembers[] = (Statistic[]) allData;
        // no member: no data values appended
        if (dataMembers != null && dataMembers.length != 0) {
            String pmiDataIdsMapping[] =
                    assignPmiDataIdsMapping(stat, 10);
            int numDataMembers = dataMembers.length;
            for (int i = 0; i < numDataMembers; i++) {
                int dataId = dataMembers[i].getId();
                try {
                    if (pmiDataIdsMapping[dataId].equals("totalMemory")) // range
                        sbuf.append(pmiDataIdsMapping[dataId]).append('=').append(
                                ((RangeStatisticImpl) dataMembers[i]).getCurrent()
                                        * 1000L).append(delimiter);
                    else {
                        if (pmiDataIdsMapping[dataId].equals(""))
                            continue;
                        sbuf.append(pmiDataIdsMapping[dataId]).append('=').append(
                                ((CountStatisticImpl) dataMembers[i]).getCount()
                                        * 1000L).append(delimiter);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuffer().append(
                                "d Encountered dataIds<").append(dataId).append(
                                "> element not in CanonicalNames: sampleType<")
                                .append(10).append(">").toString());
                    }
                }
            }
        }
        logger.debug("< " + METHOD_NAME);
        return sbuf.toString();

    }

    /**
     * Stats version of packContainer: a container header with the module's own level, then CN_EJB
     * names for ids up to 18 at a level above 0. A null stat gives a sample with no rows;
     * otherwise it holds exactly one row.
     */
    private KWEPMISample packContainer(com.ibm.websphere.pmi.stat.Stats stat) {
        final String METHOD_NAME = "packContainer";
        logger.debug("> " + METHOD_NAME);
        KWEPMISample tempSam = new KWEPMISample(2);
        StringBuffer sbuf = new StringBuffer();

        if (stat == null)
            return tempSam;
        sbuf = new StringBuffer(1000);

        int instruLevel = stat.getLevel();
        sbuf.append("cont_name").append('=').append("Default EJB Container")
                .append(delimiter);
        sbuf.append("cont_il").append('=').append(instruLevel).append(delimiter);
        com.ibm.websphere.management.statistics.Statistic allData[] = stat.getStatistics();
        Statistic dataMembers[] = (Statistic[]) allData;

        if (dataMembers != null && dataMembers.length != 0
                && instruLevel > 0) {
            // Here the catch is outside the loop, so one id beyond CN_EJB stops the remaining
            // statistics.
            try {
                for (int i = 0; i < dataMembers.length; i++) {
                    int dataId = dataMembers[i].getId();
                    // 只处理编号不大于18的指标
                    if (dataId > 18)
                        continue;

                    if (CN_EJB[dataId].equals(""))
                        continue;

                    // ///////////////////////以下为关键数据////////////////////
                    sbuf.append(CN_EJB[dataId]).append('=').append(
                            getPerfValue(dataMembers[i])).append(delimiter);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("d Encountered dataIds element not in CanonicalNames");
                }
            }
        }

        tempSam.addARow(sbuf.toString());
        logger.debug("< " + METHOD_NAME);
        return tempSam;
    }

    /**
     * Same as the Stats packContainer but keeps only ids above 18, the object pool part of CN_EJB.
     */
    private KWEPMISample packObjectPool(com.ibm.websphere.pmi.stat.Stats stat) {
        final String METHOD_NAME = "packObjectPool";
        logger.debug("> " + METHOD_NAME);
        KWEPMISample tempSam = new KWEPMISample(4);
        StringBuffer sbuf = new StringBuffer();

        if (stat == null)
            return tempSam;
        sbuf = new StringBuffer(1000);

        int instruLevel = stat.getLevel();
        sbuf.append("cont_name").append('=').append("Default EJB Container")
                .append(delimiter);
        sbuf.append("cont_il").append('=').append(instruLevel).append(delimiter);
        com.ibm.websphere.management.statistics.Statistic allData[] = stat.getStatistics();
        Statistic dataMembers[] = (Statistic[]) allData;

        if (dataMembers != null && dataMembers.length != 0
                && instruLevel > 0) {
            try {
                for (int i = 0; i < dataMembers.length; i++) {
                    int dataId = dataMembers[i].getId();
                    // 只处理编号大于18的指标
                    if (dataId <= 18)
                        continue;

                    if (CN_EJB[dataId].equals(""))
                        continue;

                    // ///////////////////////以下为关键数据////////////////////
                    sbuf.append(CN_EJB[dataId]).append('=').append(
                            getPerfValue(dataMembers[i])).append(delimiter);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("d Encountered dataIds element not in CanonicalNames");
                }
            }
        }

        tempSam.addARow(sbuf.toString());
        logger.debug("< " + METHOD_NAME);
        return tempSam;
    }

    /**
     * Walks ear or jar, bean type and bean Stats and writes one row per bean with its level and
     * type, packing the bean's statistics as sample type 5 when its level is above 0. Bean types
     * need the exact names ejb.stateless, ejb.stateful, ejb.entity or ejb.messageDriven, otherwise
     * -1.
     */
    private KWEPMISample packEJB(com.ibm.websphere.pmi.stat.Stats stat) {
        final String METHOD_NAME = "packEJB";
        logger.debug("> " + METHOD_NAME);
        String earJarName = null;
        String ejbTypeName = null;
        String ejbName = null;
        com.ibm.websphere.pmi.stat.Stats[] earJarStats = null;
        com.ibm.websphere.pmi.stat.Stats[] ejbTypeStats = null;
        com.ibm.websphere.pmi.stat.Stats[] ejbStats = null;
        KWEPMISample tempSam = new KWEPMISample(5);
        StringBuffer sbuf = new StringBuffer(1000);
        KWEPMIEntry ejbEntry = null;
        int instruLevel = 0;
        int iBeanType = -1;
        if (stat == null)
            return tempSam;
        // ///////////////////////以下为关键数据////////////////////

        earJarStats = (com.ibm.websphere.pmi.stat.Stats[]) stat.getSubStats();
        for (int i = 0; i < earJarStats.length; i++) {
            earJarName = earJarStats[i].getName();

            // ejb stateful, ejb stateless, ejb entity, ejb messageDriven
            ejbTypeStats = (com.ibm.websphere.pmi.stat.Stats[]) earJarStats[i].getSubStats();

            for (int j = 0; j < ejbTypeStats.length; j++) {
                ejbTypeName = ejbTypeStats[j].getName();
                if (ejbTypeName.equals("ejb.stateless"))
                    iBeanType = 1;
                else if (ejbTypeName.equals("ejb.stateful"))
                    iBeanType = 2;
                else if (ejbTypeName.equals("ejb.entity"))
                    iBeanType = 3;
                else if (ejbTypeName.equals("ejb.messageDriven"))
                    iBeanType = 4;
                else
                    iBeanType = -1;

                // all or each beans
                ejbStats = (com.ibm.websphere.pmi.stat.Stats[]) ejbTypeStats[j].getSubStats();
                for (int k = 0; k < ejbStats.length; k++) {
                    ejbName = ejbStats[k].getName();
                    instruLevel = ejbStats[k].getLevel();
                    sbuf.append("cont_name").append('=')
                            .append("Default EJB Container").append(delimiter);
                    sbuf.append("bean_name").append('=').append(earJarName)
                            .append("/").append(ejbName).append(delimiter);
                    sbuf.append("bean_il").append('=').append(instruLevel)
                            .append(delimiter);
                    sbuf.append("bean_type").append('=').append(iBeanType)
                            .append(delimiter);

                    if (instruLevel > 0)
                        sbuf.append(packStats(ejbStats[k],
                                5));

                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                }
            }
        }
        logger.debug("< " + METHOD_NAME);
        return tempSam;
    }

    /**
     * For each bean with method data, writes a summary row from the first method Stats and then
     * one row per method found under that summary. The summary is packed regardless of level;
     * methods only at a level above 0.
     */
    private KWEPMISample packEJBMethod(com.ibm.websphere.pmi.stat.Stats stat) {
        final String METHOD_NAME = "packEJBMethod - 2";
        logger.debug("> " + METHOD_NAME);
        String earJarName = null;
        String ejbTypeName = null;
        String ejbName = null;
        String methodName = null;

        com.ibm.websphere.pmi.stat.Stats[] earJarStats = null;
        com.ibm.websphere.pmi.stat.Stats[] ejbTypeStats = null;
        com.ibm.websphere.pmi.stat.Stats[] ejbStats = null;
        com.ibm.websphere.pmi.stat.Stats[] methodStats = null;
        com.ibm.websphere.pmi.stat.Stats[] subMethodStats = null;

        KWEPMISample tempSam = new KWEPMISample(6);
        StringBuffer sbuf = new StringBuffer(1000);
        KWEPMIEntry ejbEntry = null;
        int instruLevel = 0;
        int iBeanType = -1;
        if (stat == null)
            return tempSam;
        // ///////////////////////以下为关键数据////////////////////
        earJarStats = (com.ibm.websphere.pmi.stat.Stats[]) stat.getSubStats();
        for (int i = 0; i < earJarStats.length; i++) {
            earJarName = earJarStats[i].getName();

            // ejb stateful, ejb stateless, ejb entity, ejb messageDriven
            ejbTypeStats = (com.ibm.websphere.pmi.stat.Stats[]) earJarStats[i].getSubStats();

            for (int j = 0; j < ejbTypeStats.length; j++) {
                // each beans
                ejbStats = (com.ibm.websphere.pmi.stat.Stats[]) ejbTypeStats[j].getSubStats();
                for (int k = 0; k < ejbStats.length; k++) {
                    ejbName = ejbStats[k].getName();
                    // 获取EJB的方法集
                    methodStats =
                            (com.ibm.websphere.pmi.stat.Stats[]) ejbStats[k].getSubStats();
                    // 可能有些EJB无方法数据
                    if (methodStats == null || methodStats.length <= 0)
                        continue;

                    sbuf.append("cont_name").append('=').append(
                            "Default EJB Container").append(delimiter);
                    sbuf.append("bean_name").append('=').append(earJarName)
                            .append("/").append(ejbName).append(delimiter);
                    sbuf.append("mthd_name")
                            .append('=')
                            .append("ALL_Methods_Summary").append(delimiter);
                    sbuf.append("beanm_il").append('=').append(
                            methodStats[0].getLevel()).append(delimiter);
                    // summary指标采集
                    sbuf.append(packStats(methodStats[0],
                            6));
                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);

                    // 二级方法明细
                    subMethodStats =
                            (com.ibm.websphere.pmi.stat.Stats[]) methodStats[0].getSubStats();

                    if (subMethodStats == null)
                        continue;
                    for (int m = 0; m < subMethodStats.length; m++) {
                        sbuf.append("cont_name").append('=').append(
                                "Default EJB Container").append(delimiter);
                        sbuf.append("bean_name").append('=').append(earJarName)
                                .append("/").append(ejbName).append(delimiter);
                        sbuf
                                .append("mthd_name")
                                .append('=')
                                .append(subMethodStats[m].getName())
                                .append(delimiter);
                        sbuf.append("beanm_il").append('=').append(
                                subMethodStats[m].getLevel()).append(
                                delimiter);

                        if (subMethodStats[m].getLevel() > 0) {
                            sbuf.append(packStats(subMethodStats[m],
                                    6));
                        }
                        tempSam.addARow(sbuf.toString());
                        sbuf.setLength(0);
                    }
                }
            }
        }

        logger.debug("< " + METHOD_NAME);
        return tempSam;
    }

    /**
     * Builds the thread pool part of the server-level row: thread_il and module data, then for the
     * ORB and web container pools their level, configured maximum size when known, and data packed
     * as sample types 20 and 21 without a level check.
     */
    private String packThreadPools(com.ibm.websphere.pmi.stat.Stats stat, String serverName) {
        String METHOD_NAME = "packThreadPools";
        logger.debug("> " + METHOD_NAME);
        StringBuffer sbuf = new StringBuffer(1000);
        if (stat == null)
            return sbuf.toString();
        int instruLevel = stat.getLevel();
        sbuf.append("thread_il").append('=').append(instruLevel)
                .append(delimiter);
        if (instruLevel > 0)
            sbuf.append(packStats(stat, 73));
        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
        HashMap hmThreadPools = serverEntry.getThreadPoolsConfigInfo();
        Integer orbThreadPoolSize = (Integer) hmThreadPools.get("ORB.thread.pool");
        Integer webContainerThreadPoolSize = (Integer) hmThreadPools.get("Servlet.Engine.Transports");
        com.ibm.websphere.pmi.stat.Stats[] subStats = (com.ibm.websphere.pmi.stat.Stats[]) stat
                .getSubStats();
        for (int i = 0; subStats != null && i < subStats.length; i++) {
            if (subStats[i].getName().equals("ORB.thread.pool")) {
                sbuf.append("otp_il").append('=').append(
                        subStats[i].getLevel()).append(delimiter);
                /* OrbThreadPoolConfiguredMaxSize */
                if (orbThreadPoolSize != null) {
                    sbuf.append("configuredMaxSize").append('=').append(orbThreadPoolSize).append(delimiter);
                }
                sbuf.append(packStats(subStats[i], 20));
            } else if (subStats[i].getName()
                    .equals("Servlet.Engine.Transports")) {
                sbuf.append("wc_il").append('=').append(subStats[i].getLevel())
                        .append(delimiter);
                /* WebContainerConfiguredMaxSize */
                if (webContainerThreadPoolSize != null) {
                    sbuf.append("webContainerConfiguredMaxSize").append('=').append(webContainerThreadPoolSize).append(delimiter);
                }
                sbuf.append(packStats(subStats[i], 21));
            }

        }

        logger.debug("< " + METHOD_NAME);
        return sbuf.toString();
    }

	/*
	 * The KWEPMIClient class implements the KWEPMIConstants, KWEPMICanonicalNames
	 * and PmiConstants interfaces.
	 */
	
	
	/**
	 * This method processes the statistics objects returned by the WAS
	 * PMI Client and puts their values together into delimited
	 * key-value pairs in a String.
	 * 
	 * @param stat the StatisticObject
	 * @param sampleType index of the ClientSample 
	 * @return KWEPMISample containing the converted data
	 */
	private KWEPMISample packSample(com.ibm.websphere.pmi.stat.Stats stat, int sampleType, boolean isWASLevelSummary,
			String serverName) {
		// Row keys come from ClientSampleKeys[sampleType]: index 0 is the level key, 1 the
		// resource name key and 2 the label used for summary rows.
		KWEPMISample tempSam = new KWEPMISample(sampleType);
		
		if (stat == null) 
		{
			return tempSam;
		}

		int instruLevel = stat.getLevel();
		StringBuffer sbuf = new StringBuffer(1000);

		com.ibm.websphere.pmi.stat.Stats[] substats;
		substats =(com.ibm.websphere.pmi.stat.Stats[]) stat.getSubStats();

		String ilName = ClientSampleKeys[sampleType][0];
		String sampleName = ClientSampleKeys[sampleType][1];
		
		// Type 9 has no header row; every other type first writes a row for the Stats itself.
		if (sampleType != 9) {
			// A leaf Stats outside a summary request is named by itself; modules with children,
			// summary requests and all transaction (type 3) samples get the summary label and
			// summary=1. Example: a single thread pool Stats gives name=<pool>, while the thread
			// pool module gives the label row.
			if (substats == null && !isWASLevelSummary && sampleType != 3) {
				
				//under normal case
				sbuf.append(sampleName).append('=').append(stat.getName()).append(delimiter);
			}
			else {
				sbuf.append(sampleName).append('=').append(ClientSampleKeys[sampleType][2]).append(
						delimiter);
				sbuf.append("summary").append('=').append(1).append(delimiter);
			}

			sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);
			
			if (instruLevel > 0) {
				String statData = packStats(stat, sampleType);
				if (statData != null) {
					sbuf.append(statData);
				}
			}
			
			// Type 75 rows also carry the server's cluster weight when getServerWeight finds one.
			if (sampleType == 75) {
				
				
				Integer weight  = getServerWeight(serverName);

				//Only add the weight if non-null
				if (weight != null) {
					sbuf.append("serverWeight").append('=').append(weight).append(delimiter);
				}
			}

			tempSam.addARow(sbuf.toString());
			sbuf.setLength(0);
			// Do not process substats of some sample types or of a WAS level summary
			if ((sampleType == 67 || sampleType == 70 || isWASLevelSummary))
				return tempSam;
		}
		if ((substats != null) && (substats.length != 0))
		{
			String wasResourceName;
			String subData = null;
			Integer poolSize;

			// Types 7, 9 and 69 list resources two levels down: one row per grandchild, named by
			// it. For 9 each row also carries the application name (the Stats name) and is_jsp;
			// for 7 and 69 the configured pool size is looked up by trimmed name in the server
			// entry and then in the cell config.
			switch (sampleType) {
				// These sample types list their resources two levels down
				case 7:
				case 9:
				case 69:
					for (int j = 0; j < substats.length; j++) {
						com.ibm.websphere.pmi.stat.Stats[] sub2stats;
						sub2stats =(com.ibm.websphere.pmi.stat.Stats[]) substats[j].getSubStats();

						if ((sub2stats != null) && (sub2stats.length != 0)) {
							for (int i = 0; i < sub2stats.length; i++) {
								if (sampleType == 9) {
									sbuf.append("appl_name").append('=').append(stat.getName()).append(delimiter);
	
									sbuf.append("is_jsp").append('=').append(isJSP(sub2stats[i].getName()) ? 2 : 1).append(delimiter);
								}
		
								instruLevel    = sub2stats[i].getLevel();
								wasResourceName = sub2stats[i].getName();
		
								sbuf.append(sampleName).append('=').append(wasResourceName).append(delimiter);
		
								sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);
		
								if (sampleType == 7 || sampleType == 69) {
									// The server entry must exist here; sample paths reach this
									// only after the server was validated.
									poolSize = getServerEntry(serverName).getConnectionPoolSize(wasResourceName.trim());
		
									//Search for default value
									if(poolSize == null) {
										poolSize = was5Config.getConnectionPoolSize(wasResourceName.trim());
									}
		
									if (poolSize != null) {
										sbuf.append("connectionPoolConfiguredMaxSize").append('=').append(poolSize).append(delimiter);
									}
								}
		
								if (instruLevel > 0) {
									subData = packStats(sub2stats[i], sampleType);
		
									if (subData != null) {
										sbuf.append(subData);
									}
								}
								tempSam.addARow(sbuf.toString());
								sbuf.setLength(0);
							}
						}
					}
				break;
				
				// Thread pools (73) sit one level down; each row adds the configured maximum from
				// the server entry's thread pool map when present.
				case 73:
				{
					KWEWAS5ServerEntry se   = getServerEntry(serverName);
					HashMap hmThreadPools  = se.getThreadPoolsConfigInfo();

					for (int i = 0; i < substats.length; i++) {
						instruLevel    = substats[i].getLevel();
						wasResourceName = substats[i].getName();

						sbuf.append(sampleName).append('=').append(substats[i].getName()).append(delimiter);
						sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);

						// The map is keyed by pool name, so only pools with configuration entries
						// get a configured size.
						poolSize = (Integer)hmThreadPools.get(wasResourceName);

						if (poolSize != null) {
							sbuf.append("configuredMaxSize").append('=').append(poolSize).append(delimiter);
						}

						if (instruLevel > 0) {
							subData = packStats(substats[i], sampleType);

							if (subData != null) {
								sbuf.append(subData);
							}
						}
						tempSam.addARow(sbuf.toString());
						sbuf.setLength(0);
					}
				}
				break;

				// Other types write one row per child. For web applications (8) the child's first
				// own child, the servlet group, adds websub_il and its data, but only when the
				// child's level is above 0 and its data was packed.
				default :
					for (int i = 0; i < substats.length; i++) {
						instruLevel = substats[i].getLevel();
						sbuf.append(sampleName).append('=').append(substats[i].getName()).append(delimiter);
						sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);
	
						if (instruLevel > 0) {
							subData = packStats(substats[i], sampleType);
	
							if (subData != null) {
								sbuf.append(subData);
	
								//For sample type 8, also add the first sub-substat
								if (sampleType == 8) {
									com.ibm.websphere.pmi.stat.Stats[] sub2stats;
									sub2stats = (com.ibm.websphere.pmi.stat.Stats[]) substats[i].getSubStats();
	
									if (sub2stats != null && sub2stats.length >0) {
										instruLevel = sub2stats[0].getLevel();
										sbuf.append("websub_il").append('=').append(instruLevel).append(delimiter);
	
										if (instruLevel > 0) {
											sbuf.append(packStats(sub2stats[0], sampleType));
										}
									}
								}
							}
						}
						tempSam.addARow(sbuf.toString());
	
						sbuf.setLength(0);
					}
				break;
			}
		}
		return tempSam;
	}
	
    /*
     * Looks up the server's weight in the weight table of its cluster
     */
    protected Integer getServerWeight(String serverName)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getServerWeight : " + serverName);
        }
        Integer weight         = null;
        
        boolean noServerWeight = true;
        
        String errorMsg        = "Value not available";
        
        // Base installs and a missing cell client have no cluster weights, so null is returned
        // without logging.
        if (isBase == true || cellAdminClient==null)
        {
            return null;
        }
        
        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

        String clusterName = serverEntry.getClusterName();

        if (clusterName != null)
        {
            try
            {
                // The cluster MBean is looked up once per cluster and cached; its weight table is
                // searched for the entry whose memberName equals the server name.
                ObjectName on = getClusterMBean(clusterName);

                if (on != null)
                {
                    Object obj = cellAdminClient.invoke(on, "getWeightTable", null, null);
                    ClusterWeightTableEntry[] wtTable = (ClusterWeightTableEntry[]) obj;

                    for (int i = 0, len = wtTable.length; i < len; i++)
                    {
                        if (serverName.equals(wtTable[i].memberName))
                        {
                            weight = wtTable[i].weight;
                            noServerWeight = false; // found a server weight
                            // Finding a weight re-arms the one-time error log for this server.
                            serverEntry.setServerWtErrorLogged(false);										
                            break;
                        }
                    }
                }
                else
                {
                    errorMsg = "No Cluster MBean found";
                }
            }
            catch(ConnectorException cex)
            {
                errorMsg = cex.getMessage();
                // A connector failure is reported with a fixed text; other exceptions keep their
                // own message.
                errorMsg = "Could not Connect to Cell Manager.";
            }
            catch(Exception ex)
            {
                errorMsg = ex.getMessage();
            }
            finally
            {
                // The error is logged once per server until a weight is found again, so each
                // sample does not repeat it. A server absent from the table, or a cluster without
                // an MBean, also counts as an error.
                if (noServerWeight && !serverEntry.isServerWtErrorLogged())
                {
                    StringBuffer sBuff = new StringBuffer(512);
                    sBuff.append("WLM PMI: Error getting server weight for server ");
                    sBuff.append(serverName);
                    sBuff.append(" in cluster ");
                    sBuff.append(clusterName);
                    sBuff.append(" : ");
                    sBuff.append(errorMsg);

                    logger.error(sBuff.toString());
                    serverEntry.setServerWtErrorLogged(true); 										
                }
            }
        } // clusterName != null

        if (logger.isDebugEnabled()) {
        logger.debug("< getServerWeight : " + serverName);
        }

        return weight;
    }

    private ObjectName getClusterMBean(String clusterName) throws Exception
    {
        logger.debug("> getClusterMBean");

        // Example: cluster c1 queries WebSphere:name=c1,type=Cluster,*. The first match is cached;
        // no match returns null and is queried again on the next call.
        ObjectName on = (ObjectName)clusterMBeans.get(clusterName);

        if (on == null)
        {
            Set clSet = cellAdminClient.queryNames(new ObjectName("WebSphere:name=" 
                                                                  + clusterName 
                                                                  + ",type=Cluster,*"), null); 
            
            if (clSet != null)
            {
                Iterator it = clSet.iterator();

                if (it.hasNext())
                {
                    on = (ObjectName)it.next();
                    clusterMBeans.put(clusterName, on);
                }
            }
        }
        logger.debug("< getClusterMBean");
        return on;
    }
    
    /**
     * This method converts the value of any performance data value
     * into a string representation, rounding double values to three
     * digits after the point.
     * 
     * @param pmiValue the CPD object holding the PMI-Value
     * @return string representation of the PMI-Data
     */
	private String getPerfValue(CpdValue pmiValue) {
		// Type codes pick the cast: 1 int, 2 long, 3 double rounded, 4 stat as total/count, 5 load
		// as integral/weight. Example: a stat with total 12.34567 and count 3 gives 12.346/3.
		// Unknown types and runtime failures give null.
		String value = null;
		try {
			int type = pmiValue.getType();

			switch (type) {
				case 1 :
					CpdInt pint = (CpdInt) pmiValue;
					value = Integer.toString(pint.intValue());

					break;

				case 2 :
					CpdLong plong = (CpdLong) pmiValue;
					value = Long.toString(plong.longValue());

					break;

				case 3 :
					CpdDouble pdouble = (CpdDouble) pmiValue;
					value = Double.toString(round(pdouble.doubleValue()));

					break;

				case 4 :
					CpdStat pstat = (CpdStat) pmiValue;
					value = new StringBuffer().append(round(pstat.total())).append("/").append(pstat.count()).toString();

					break;

				case 5 :
					CpdLoad pload = (CpdLoad) pmiValue;
					value = new StringBuffer().append(round(pload.getIntegral())).append("/").append(pload.getWeight()).toString();

					break;

				default :
					value = null;

					break;
			}
		} catch (RuntimeException rte) {
			logger.error("e getPerfValue: Exception caught for " + pmiValue.toString() + " : " + rte.getMessage(), rte);
		}
		return value;
	}

	/**
	 * Uses the data info type: 2 count, 4 time statistic as total/count, 5 range statistic as
	 * integral over the elapsed interval. Example: integral 50000 with start 1000 and last sample
	 * 11000 gives 50000/10000. Without data info it returns null.
	 */
	private String getPerfValue(Statistic pmiValue) {
		String value = null;
		PmiDataInfo data = pmiValue.getDataInfo(); 

		if (data == null)
			return null;
		
		try {
			int type = data.getType();

			switch (type) {
				case 2 :
					CountStatisticImpl plong = (CountStatisticImpl) pmiValue;
					value = Long.toString(plong.getCount());

					break;

				case 4 :
					TimeStatisticImpl pstat = (TimeStatisticImpl) pmiValue;
					value = new StringBuffer().append(pstat.getTotal()).append("/").append(pstat.getCount()).toString();

					break;

				case 5 :
					RangeStatisticImpl pload = (RangeStatisticImpl) pmiValue;
					value = new StringBuffer().append(pload.getIntegral()).append("/").append(pmiValue.getLastSampleTime() - pmiValue.getStartTime()).toString();

					break;

				default :
					value = null;

					break;
			}
		} catch (Exception ex) {
			logger.error("e getPerfValue1 - Exception caught: Attribute Name = " + data.getName() + " : " + ex.getMessage(), ex);
		}
		return value;
	}

	/**
	 * Example: 2.34567 * 1000 = 2345.67, rint gives 2346, and dividing by 1000 gives 2.346.
	 */
	private double round(double dVal) {
		return Math.rint(dVal * 1000.0) / 1000.0;
	}
	
	
	/**
	 * This method gets the PMI configuration related to a server
	 *
	 * @param serverName Name of the server.
	 */
	protected KWEPMIConfig getPmiConfig(String serverName) {
		// Returns null, never throws, for servers without a cached config.
		KWEPMIConfig pmiConfig = null;
		if (wasPMIConfigs != null) {
			pmiConfig = (KWEPMIConfig)wasPMIConfigs.get(serverName);
		}
		return pmiConfig;
	}
	
	/**
	 * This method returns the cached PMI configuration for the passed server
	 * 
	 * @param serverName Name of the server.
	 * @return The cached config.
	 * @throws KWEPMIException
	 */
	protected KWEPMIConfig getCachedPmiConfig(String serverName) throws KWEPMIException
	{
	    // Strict lookup: a missing config always raises code 115.
	    logger.debug("> getCachedPmiConfig");

	    KWEPMIConfig curConfig = null;

	    if ( wasPMIConfigs != null ) 
		{
	        curConfig = (KWEPMIConfig)wasPMIConfigs.get(serverName);
	    }
	    
	    if(curConfig == null) 
		{
	    	logger.error("e getCachedPmiConfig for server [" + serverName + "] - " + "Can not get WAS PMI namespace");
	        
	    	String[] errVars = new String[1];
	    	
	    	errVars[0] = serverName;
	    	
	    	if (logger.isDebugEnabled()) {
	    	logger.debug("d wasPMIConfigs: " + wasPMIConfigs);
	    	logger.debug("< getCachedPmiConfig - failed");
	    	}
	    	throw new KWEPMIException(2, 115, errVars);
	    }
	    logger.debug("< getCachedPmiConfig");

	    return curConfig;

	 }
	
	/**
	 * This method returns the cached PMI configuration for the passed server
	 * 
	 * @param serverName Name of the server.
	 * @return The cached config.
	 * @throws KWEPMIException
	 */
	protected KWEPMIConfig getCachedPmiConfig2(String serverName) throws KWEPMIException
	{
	    // Lenient lookup. The first miss for a known server raises 115 and sets the entry's flag;
	    // later misses, and misses for unknown servers, return null so callers produce empty
	    // samples. The flag is not cleared here.
	    logger.debug("> getCachedPmiConfig2");
	    
	    KWEPMIConfig curConfig = null;
	    
	    if ( wasPMIConfigs != null ) {
	        curConfig = (KWEPMIConfig)wasPMIConfigs.get(serverName);
	    }
		
	    if(curConfig == null) {
			KWEWAS5ServerEntry   serverEntry = (KWEWAS5ServerEntry)allServers.get(serverName);
			
			if(serverEntry!= null && !serverEntry.isExceptionThrownWhenPMINotEnabled()) {
				
				serverEntry.setExceptionThrownWhenPMINotEnabled(true);

				logger.info("i [getCachedPmiConfig2] Server " + serverName + " - " + "Can not get WAS PMI namespace");
		        
				String[] errVars = new String[1];
				
		        errVars[0] = serverName;
		        
		        logger.debug("< getCachedPmiConfig2 - failed.  Cannot find entry in wasPMIConfigs.");
		        
		        throw new KWEPMIException(2, 115, errVars);
			}
		}
		
	    logger.debug("< getCachedPmiConfig2");
	    
	    return curConfig;
	 }
	
	/**
     * This method collects the PMI data using objects of the PerfDescriptor class
     *
     * @param perfDes PerfDescriptor object for PMI data collection
     * @param isRecursive boolean indicating if the data collection is recursive
     * @return CpdCollection object of the collected data
     */
    private CpdCollection getPmiData(PerfDescriptor perfDes, boolean isRecursive) throws KWEPMIException 
	{
        // Fetches one descriptor through the Node Agent PmiClient or, on base installs, the
        // server's own client. A PMI error becomes 116 and a null result 117.
        logger.debug("> p_getPmiData_1");
        
        if (logger.isDebugEnabled()) 
		{
            String[]     path = perfDes.getPath();
            StringBuffer sbuf = new StringBuffer(256);

            for (int i = 0; i < path.length; i++)
			{
                sbuf.append(path[i]).append(" ");
            }
            logger.debug("d p_getPmiData_1 for ["+sbuf.toString()+"]");
        }        
        CpdCollection tempCollection = null;

        try
		{
			if (isBase == true) 
			{
				tempCollection = getBASEPmiData(perfDes, isRecursive);
			} 
			else 
			{
				// The descriptor's full path decides what is read; isRecursive includes all
				// children in the returned collection.
				tempCollection = ibmPmiClient.get(perfDes, isRecursive);
			}
        }
		catch (PmiException e) 
		{
            logger.error("e p_getPmiData_1 for ["+(perfDes.toString())+"]", e);
            String[] errVars = new String[2];
            errVars[0] = perfDes.getFullName();
			if (isBase == true) 
			{
				errVars[1] = e.toString();
			} 
			else 
			{
				errVars[1] = ibmPmiClient.getErrorMessage();
			}
            
			logger.debug("< p_getPmiData_1 - failed");
            throw new KWEPMIException(2, 116, errVars);
        }
        
		if (tempCollection == null) 
		{
			logger.error("e p_getPmiData_1 for ["+(perfDes.toString())+"] - " + "PMI data is null");

			String[] errVars = new String[1];

			errVars[0] = perfDes.getFullName();
			logger.debug("< p_getPmiData_1 - failed");
			throw new KWEPMIException(2, 117, errVars);
		}
		
		logger.debug("< p_getPmiData_1");
		
		return (tempCollection);
	}
    
    /**
     * This method collects the PMI data using objects of the PerfDescriptorList class.
     *
     * @param perfDesList PerfDescriptorList object for PMI data collection
     * @param isRecursive boolean indicating if the data collection is recursive
     * @return CpdCollection object of the collected data
     */
    private CpdCollection[] getPmiData(PerfDescriptorList perfDesList, boolean isRecursive) throws KWEPMIException 
	{
        // List variant of the fetch, with the same 116 and 117 codes; callers skip null elements
        // of the returned array.
        logger.debug("> p_getPmiData_2");
        
        if (logger.isDebugEnabled()) 
		{
            PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
            StringBuffer     sbuf          = new StringBuffer(1000);
            
            for (int i = 0; i < allPerfDes.length; i++) 
			{
        		sbuf.append(allPerfDes[i].getFullName()).append(" ");
            }
            logger.debug("d p_getPmiData_2 for ["+sbuf.toString()+"] ");
        }
        
        CpdCollection[] tempCollection = null;
        try
		{
			if (isBase == true) 
			{
				tempCollection = getBASEPmiData(perfDesList, isRecursive);
			} 
			else 
			{
				tempCollection = ibmPmiClient.gets(perfDesList, isRecursive);
			}
        }
		catch (PmiException e) 
		{
            PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
            StringBuffer     sbuf          = new StringBuffer(1000);
            
            for (int i = 0; i < allPerfDes.length; i++) {
                sbuf.append(allPerfDes[i].getFullName()).append(" ");
            }

            logger.error("e p_getPmiData_2 for ["+(sbuf.toString())+"] - " + "Can not get PMI data", e);
            String[] errVars = new String[2];
            errVars[0] = sbuf.toString();
			if (isBase == true) 
			{
				errVars[1] = e.toString();
			} 
			else 
			{
				errVars[1] = ibmPmiClient.getErrorMessage();
			}
            logger.debug("> p_getPmiData_2 - failed");
            throw new KWEPMIException(2, 116, errVars);
        }
        
		if (tempCollection == null) 
		{
            PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
            StringBuffer     sbuf       = new StringBuffer(1000);
            
            for (int i = 0; i < allPerfDes.length; i++) 
			{
                sbuf.append(allPerfDes[i].getFullName()).append(" ");
            }
            logger.error("e p_getPmiData_2 for ["+(perfDesList.toString())+"] -"+ "PMI data is null");
            String[] errVars = new String[1];
            errVars[0] = sbuf.toString();
            logger.debug("< p_getPmiData_2 - failed");
        	throw new KWEPMIException(2, 117, errVars);
		}
		
		logger.debug("< p_getPmiData_2");
		
		return tempCollection;
	}
	
	private com.ibm.websphere.pmi.stat.Stats getStats(String nodeName, String serverName, ObjectName on, boolean isRecursive) throws KWEPMIException
	{
	    // Reads a Stats tree for an MBean with the server's PmiClient (per server on base
	    // installs). PMI errors and any other exception both become 116 using the MBean's name
	    // key; a null result is 117.
	    String methodName = "getStats - 1";
	    logger.debug("> " + methodName);

	    if (logger.isDebugEnabled()) 
	    {
		    logger.debug("d " + methodName + " for ["+(on.toString())+"]");
	    }

        // Base installations use one PmiClient per server
        PmiClient tempPmiClient = (isBase == true) ? (PmiClient)pmiclients.get(serverName) : ibmPmiClient;

		com.ibm.websphere.pmi.stat.Stats tempStats = null;

	    try	
		{
		    // A missing per-server client makes this throw NullPointerException, which the general
		    // catch turns into 116 with the exception text.
		    tempStats = tempPmiClient.getStats(nodeName, serverName, on, isRecursive);
	    }
	    catch (PmiException e) 
		{
        	logger.error("e " + methodName + " for ["+(on.toString())+"]", e);
        	String[] errVars = new String[2];
        	errVars[0] = on.getKeyProperty("name");
        	errVars[1] = tempPmiClient.getErrorMessage();
        	logger.debug("< " + methodName + " - failed");
        	throw new KWEPMIException(2, 116, errVars);
	    }
		catch (Exception ex) 
		{
			logger.error("e " + methodName + " for ["+(on.toString())+"]", ex);
			String[] errVars = new String[2];
			errVars[0] = on.getKeyProperty("name");
			errVars[1] = (tempPmiClient != null) ? tempPmiClient.getErrorMessage() : ex.toString();
			logger.debug("< " + methodName + " - failed");
			throw new KWEPMIException(2, 116, errVars);
		}
        
	    if (tempStats == null) 
		{
	        logger.error("e " + methodName + " for ["+(on.toString())+"] - " + "PMI data is null");
	        String[] errVars = new String[1];
	        errVars[0] = on.getKeyProperty("name");
	        logger.debug("< " + methodName + " - failed");
			throw new KWEPMIException(2, 117, errVars);
		}
		logger.debug("< " + methodName);
		return tempStats;
	}


    // Get Stats for dynamic MBeans
    private com.ibm.websphere.pmi.stat.Stats getStats(String nodeName,
            String serverName, ObjectName on, StatDescriptor sd, boolean recursive) throws KWEPMIException {

        // Reads Stats for one stat descriptor by invoking getStatsObject on the server's Perf
        // MBean with an MBeanStatDescriptor and a Boolean, then attaches the matching module
        // config from the PmiClient. A null descriptor falls back to the plain MBean read. The
        // server must be known (105) and have a cached config (115).
        final String methodName = "getStats - 2";
        logger.debug("> " + methodName);
        // Without a stat descriptor, fall back to the plain MBean lookup.
        if (sd == null) {
            return getStats(nodeName, serverName, on, recursive);
        } else {
            if (logger.isDebugEnabled()) {
                String[] path = sd.getPath();
                StringBuffer sbuf = new StringBuffer(256);
                for (int i = 0; i < path.length; i++) {
                    sbuf.append(path[i] + " ");
                }
                logger.debug("d " + methodName + " for [" + sbuf.toString() + "]");
            }
        }
        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
        if (serverEntry == null) {
            logger.error("e " + methodName + " for [" + serverName + "] "
                    + "Wrong WAS server name");
            String[] errVars = { serverName };

            logger.debug("d " + methodName + " - failed");
            throw new KWEPMIException(2, 105, errVars);
        }

        KWEPMIConfig curConfig = null;
        try {
            curConfig = getCachedPmiConfig(serverName);
        } catch (KWEPMIException kpe) {
            logger.debug("< " + methodName + " - failed");
            throw kpe;
        }

        com.ibm.websphere.pmi.stat.Stats stats = null;
        try {
            Object[] params = new Object[2];
            params[0] = new MBeanStatDescriptor(on, sd);
            params[1] = new Boolean(recursive);

            String[] signature = { "com.ibm.websphere.pmi.stat.MBeanStatDescriptor",
                                   "java.lang.Boolean" };

            AdminClient adminClient = isBase ? (AdminClient)adminclients.get(serverName) : nodeAdminClient;
            stats = (com.ibm.websphere.pmi.stat.Stats)adminClient
                    .invoke(serverEntry.perfOName, "getStatsObject", params, signature);

            if (stats == null) {
                logger.error("e " + methodName + " for [" + sd.toString() + "] - "
                        + "PMI data is null");

                String[] errVars = new String[1];
                errVars[0] = sd.getName();

                logger.debug("< " + methodName + " - failed");

                throw new KWEPMIException(2, 117, errVars);
            }
            PmiClient pmiClient = isBase ? (PmiClient)pmiclients.get(serverName) : ibmPmiClient;
            String type = on.getKeyProperty("type");
            // Server MBean requests take the config of the descriptor's first path element; other
            // MBeans take the config registered for that MBean.
            if (type.equals("Server")) {
                stats.setConfig(pmiClient.getConfig(sd.getPath()[0]));
            }
            else {
                stats.setConfig(pmiClient.getConfig(nodeName, serverName, on));
            }
        } catch (KWEPMIException kpe) {
            throw kpe;
        } catch (Exception se) {
            logger.error("e " + methodName + " for [" + sd.toString() + "]", se);
            String[] errVars = new String[2];
            errVars[0] = sd.getName();
            errVars[1] = se.getMessage();

            logger.debug("< " + methodName + " - failed");
            throw new KWEPMIException(2, 116, errVars);
        }

        logger.debug("< " + methodName);
        return stats;

    }

    private com.ibm.websphere.pmi.stat.Stats getPmiData(String nodeName, String serverName,
                                  MBeanStatDescriptor msd, boolean isRecursive) throws KWEPMIException {

        // MBeanStatDescriptor variant of the read, with the same 116 and 117 codes.
        logger.debug("> p_getPmiData_3");

        if (logger.isDebugEnabled()) {
            logger.debug("d p_getPmiData_3 for [" + msd.toString() + "]");
        }

        com.ibm.websphere.pmi.stat.Stats tempStats = null;
        PmiClient pmiClient = isBase ? (PmiClient)pmiclients.get(serverName) : ibmPmiClient;
        try {
            tempStats = pmiClient.getStats(nodeName, serverName, msd, isRecursive);
        } catch (PmiException pmiE) {
            logger.error("e p_getPmiData_3 for [" + msd.toString() + "]", pmiE);
            String[] errVars = new String[2];
            errVars[0] = msd.getName();
            errVars[1] = pmiClient.getErrorMessage();

            logger.debug("< p_getPmiData_3 - failed");
            throw new KWEPMIException(2, 116, errVars);
        }

        if (tempStats == null) {
            logger.error("e p_getPmiData_3 for [" + msd.toString() + "] - "
                         + "PMI data is null");

            String[] errVars = new String[1];
            errVars[0] = msd.getName();

            logger.debug("< p_getPmiData_3 - failed");

            throw new KWEPMIException(2, 117, errVars);
        }
        logger.debug("< p_getPmiData_3");
        return tempStats;

    }

    /**
     * Builds the server-level row from the cached app server descriptor list: JVM runtime, thread
     * pool and HTTP session data are concatenated into one row. With no cached config the sample
     * holds one empty row; with an empty list it holds no rows.
     */
    public KWEPMISample getAppServerSample(String serverName) throws KWEPMIException {
         logger.debug("> getAppServerSample");

         KWEPMISample tempSam = null;
         StringBuffer sbuf = null;
         CpdCollection[] serverCols = null;

        try {
            tempSam = new KWEPMISample(1);
            sbuf = new StringBuffer(1000);
            serverCols = null;
            KWEPMIConfig curConfig = null;
            try {
                curConfig = getCachedPmiConfig2(serverName);
            } catch (KWEPMIException kpe) {
                logger.debug("< getAppServerSample - failed");
                throw kpe;
            }

            //If can't refresh a new one and return a empty sample.
            if (curConfig == null) {
                logger.debug("< getAppServerSample - Empty sample.");
                tempSam.addARow("");
                return tempSam;
            }
            // The descriptor list is read recursively so each module's children are available to
            // the pack methods.
            if (curConfig.pdAppServerList.numDescriptors() > 0 ) {
                try {
                    serverCols = getPmiData(curConfig.pdAppServerList, true);
                } catch (KWEPMIException kpe) {
                    logger.debug("< getAppServerSample - failed");
                    throw kpe;
                }
                int numCols = serverCols.length;
                // Null elements are skipped and modules other than the three listed are ignored.
                if (numCols > 0) {
                    for (int i = 0; i < numCols; i++) {
                        if (serverCols[i] == null) {
                            continue;
                        }
                        // JVM Runtime
                        if (serverCols[i].getDescriptor().getModuleName()
                            .equals("jvmRuntimeModule")) {

                            sbuf.append(packJVMRuntime(serverCols[i], curConfig));
                        }
                    //Threadpool
                        else if (serverCols[i].getDescriptor().getModuleName().
                                equals("threadPoolModule")) {

                            sbuf.append(packThreadPools(serverCols[i], curConfig, serverName));
                        } else if (serverCols[i].getDescriptor().getModuleName().
                                equals("servletSessionsModule")) {

                            sbuf.append(packHTTPSession(serverCols[i], curConfig));
                        }
                    }
                }
                tempSam.addARow(sbuf.toString());
            }

            if (logger.isDebugEnabled()) {
                logger.debug("d getAppServerSample - Sample" + NEWLINE + tempSam.toString());
            }
        } catch (RuntimeException rnex) {
            logger.error("e getAppServerSample: Exception while getting data: ", rnex);
            throw (rnex);
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug("< getAppServerSample");
            }
        }
        return tempSam;
    }

    /**
     * Get the sample from PMI Server
     * @param serverName
     * @param dsName
     * @return KWEPMISample
     * @throws KWEPMIException
     */
    public KWEPMISample getDBConnectPoolSample(String serverName, String dsName) throws KWEPMIException {
        KWEPMISample tempSam = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("> getDBConnectPoolSample " + serverName + " " + dsName);
            }

            //Validate the server.
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
            if (serverEntry == null) {
                logger.error("e getDBConnectPoolSample for [" + serverName + "] "
                        + "Wrong WAS server name");
                String[] errVars = { serverName };

                logger.debug("< getDBConnectPoolSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }
            String status = serverEntry.getState();
            if (!"STARTED".equals(status)) {
                logger.error("e getDBConnectPoolSample - [" + serverName + "] "
                        + "The WAS server instance stopped");
                String[] errVars = { serverName };

                logger.debug("< getDBConnectPoolSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }

            KWEPMIConfig curConfig = null;
            try {
                curConfig = getCachedPmiConfig2(serverName);
            } catch (KWEPMIException ex) {
                logger.debug("< getDBConnectPoolSample - failed");
                throw ex;
            }
            KWEPMIEntry dsEntry = null;
            // Without a cached config the module entry stays null, which leads to the empty sample
            // below.
            if (curConfig != null) {
                dsEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("connectionPoolModule");
            }

            //If can't refresh a new one and return a empty sample.
            if (curConfig == null || dsEntry == null) {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(256);
                    sBuff.append("< getDBConnectPoolSample - empty sample: ");
                    sBuff.append("[pmiModule - ");
                    sBuff.append("connectionPoolModule");
                    sBuff.append(" ServerName - ");
                    sBuff.append(serverName);
                    sBuff.append("]");

                    logger.debug(sBuff.toString());
                }

                return new KWEPMISample(7);
            }

            CpdCollection dbCol = null;
            PerfDescriptor dbPd = null;
            boolean isRecursive = false;
            String[] fullPath = null;
            KWEPMISubEntry dsSubEntry = null;

            // For Server level database connection pool summary
            if (dsName == null) {
                // null asks for everything recursively, packed by packDBConnection.
                // Server_Level_Summary reads only the module into one summary row. A named data
                // source needs a cached sub-entry, whose parent name forms the fourth path
                // element.
                fullPath = new String[] {adminConfigNodeName, serverName, "connectionPoolModule"};
                dbPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = true;
            } else if (dsName.equals("Server_Level_Summary")) {
                fullPath = new String[] {adminConfigNodeName, serverName, "connectionPoolModule"};
                dbPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = false;
            } else {
                dsSubEntry = null;
                dsSubEntry = (KWEPMISubEntry) curConfig.dataSources.get(dsName);

                if (dsSubEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(256);
                        sBuff.append("< getDBConnectPoolSample - empty sample: ");
                        sBuff.append("[DataSource - ");
                        sBuff.append(dsName);
                        sBuff.append(" ServerName - ");
                        sBuff.append(serverName);
                        sBuff.append("]");

                        logger.debug(sBuff.toString());
                    }

                    return new KWEPMISample(7);
                }
                fullPath = new String[] {adminConfigNodeName, serverName, "connectionPoolModule",
                                         dsSubEntry.parentName, dsName};
                dbPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = false;
            }

            try {
                dbCol = getPmiData(dbPd, isRecursive);
            } catch (KWEPMIException ex) {
                logger.error("e getDBConnectPoolSample - failed");
                throw ex;
            }
            if (dsName == null) {
                tempSam = packDBConnection(dbCol, curConfig, serverName);
            } else {
                tempSam = new KWEPMISample(7);
                StringBuffer sbuf = new StringBuffer(1000);
                // The level written for a single data source is the module's cached level, not the
                // data source's own.
                int instruLevel = dsEntry.instruLevel;
                sbuf.append("dbname").append('=').append(dsName).append(delimiter);
                if (dsName.equals("Server_Level_Summary")){
                    sbuf.append("summary").append('=').append(1).append(delimiter);
                }
                sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
                if (instruLevel > 0 ) {
                    sbuf.append(packACpdCollection(dbCol));
                }
                // The configured size is looked up in the server entry first and then at cell
                // level in the repository config.
                Integer poolSize = getServerEntry(serverName).getConnectionPoolSize(dsName);
                if(poolSize==null) {
                    poolSize= was5Config.getConnectionPoolSize(dsName);
                }
                if(poolSize!=null) {
                    sbuf.append("connectionPoolConfiguredMaxSize").append('=').append(poolSize).append(delimiter);
                }
                tempSam.addARow(sbuf.toString());
                sbuf.setLength(0);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("d getDBConnectPoolSample - Sample" + NEWLINE + tempSam.toString());
            }
        } catch (RuntimeException rne) {
            logger.error("e getDBConnectPoolSample - Exception : " + rne.getMessage(), rne);
            throw (rne);
        } finally {
            logger.debug("< getDBConnectPoolSample");
        }
        return tempSam;
    }

    /**
     * Returns web application rows. With null: a summary row plus one row per cached application
     * including its servlet group level. With Server_Level_Summary: packWebApp output. With a
     * name: one row holding both the application's and its servlets' data. Missing cache entries
     * return an empty type 8 sample.
     */
    public KWEPMISample getApplicationSample(String serverName, String webAppName)
        throws KWEPMIException {

        logger.debug("> getApplicationSample");
        try{
            //Validate server
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
            if (serverEntry == null) {
                logger.error("e getApplicationSample for [" + serverName + "] "
                        + "Wrong WAS server name");
                String[] errVars = {serverName};

                logger.debug("< getApplicationSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }
            String status = serverEntry.getState();
            if (!"STARTED".equals(status)) {
                logger.error("e getApplicationSample - [" + serverName + "] "
                        + "The WAS server instance stopped");
                String[] errVars = {serverName};

                logger.debug("< getApplicationSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }
            KWEPMIConfig curConfig = null;
            try {
                curConfig = getCachedPmiConfig2(serverName);
            } catch (KWEPMIException ex) {
                logger.debug("< getApplicationSample - failed");
                throw ex;
            }
            KWEPMIEntry webAppEntry = null;
            if(curConfig != null) {
                webAppEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("webAppModule");
            }
            if(curConfig == null || webAppEntry == null) {
                if(logger.isDebugEnabled()) {
                    StringBuffer msgBuff = new StringBuffer(256);
                    msgBuff.append("< getApplicationSample - empty sample: ");
                    msgBuff.append("[pmiModule - ");
                    msgBuff.append("webAppModule");
                    msgBuff.append(" ServerName - ");
                    msgBuff.append(serverName);
                    msgBuff.append("]");

                    logger.debug(msgBuff.toString());
                }

                return new KWEPMISample(8);
            }
            CpdCollection[] webAppCols = null;
            CpdCollection webAppCol = null;
            CpdCollection webAppServletCol = null;
            PerfDescriptor webAppPd = null;
            PerfDescriptorList pdList = new PerfDescriptorList();
            boolean isRecursive = false;
            KWEPMISubEntry webAppSubEntry = null;

            StringBuffer sbuf = new StringBuffer(1000);
            KWEPMISample tempSam = null;
            //This is for CUMULATIVE web application information
            if(webAppName == null) {
                // Retrieve data of "root,xx,xx,webAppModule"
                String[] fullPath = {adminConfigNodeName, serverName, "webAppModule"};
                pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
                // Retrieve data of all web applications (just high symmary level).
                Set setWebAppNames = curConfig.webApplications.keySet();
                Iterator iterWebAppNames = setWebAppNames.iterator();

                String tempName = null;
                while(iterWebAppNames.hasNext()) {
                    tempName = (String)iterWebAppNames.next();
                    //for web application
                    fullPath = new String[] {adminConfigNodeName, serverName, "webAppModule",
                                             tempName};
                    pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

                    // Servlet within a web application
                    fullPath = new String[] {adminConfigNodeName, serverName, "webAppModule",
                                             tempName, "webAppModule.servlets"};
                    pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
                }
                try{
                    // Retrieve all the collections of web application.
                    webAppCols = getPmiData(pdList, isRecursive);
                } catch(KWEPMIException ex) {
                    logger.debug("< getApplicationSample - failed");
                    throw ex;
                }
                HashMap mapWebAppCols= new HashMap(webAppCols.length);
                StringBuffer sbufFullName = new StringBuffer(1000);
                int instruLevel = 0;
                int i = 0;
                // Collections are keyed by full name so each can be found by the path it was
                // requested with.
                for(i=0;i<webAppCols.length;i++) {
                    if (webAppCols[i] == null) {
                        continue;
                    }
                    mapWebAppCols.put(webAppCols[i].getDescriptor().getFullName(), webAppCols[i]);
                }
                if(logger.isDebugEnabled()) {
                    Set webAppKeys = mapWebAppCols.keySet();
                    Iterator it = webAppKeys.iterator();
                    while(it.hasNext()) {
                        logger.debug("web app collections key: " + (String)it.next());
                    }
                }

                tempSam = new KWEPMISample(8);
                // Keys are rebuilt in the same form. Example: node n1, server s1 and app shop give
                // root,n1,s1,webAppModule,shop and, for its servlets,
                // root,n1,s1,webAppModule,shop,webAppModule.servlets.
                sbufFullName.append("root").append(",").append(adminConfigNodeName);
                sbufFullName.append(",").append(serverName).append(",").append("webAppModule");
                // Append the web application summary information
                webAppCol = (CpdCollection)mapWebAppCols.get(sbufFullName.toString());
                //for web application
                instruLevel= webAppEntry.instruLevel;
                sbuf.append("appl_name").append('=').append("Server_Level_Summary").append(delimiter);
                sbuf.append("summary").append('=').append(1).append(delimiter);
                sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
                // The collection may be null when its key is absent; then only the level is
                // written.
                if (instruLevel > 0 && webAppCol != null ) {
                    sbuf.append(packACpdCollection(webAppCol));
                }
                tempSam.addARow(sbuf.toString());
                sbuf.setLength(0);

                iterWebAppNames = setWebAppNames.iterator();
                while(iterWebAppNames.hasNext()) {
                    tempName = (String)iterWebAppNames.next();
                    //for web application
                    sbufFullName.setLength(0);
                    sbufFullName.append("root").append(",").append(adminConfigNodeName).append(",");
                    sbufFullName.append(serverName).append(",").append("webAppModule").append(",");
                    sbufFullName.append(tempName);
                    //Get collection
                    webAppCol = (CpdCollection)mapWebAppCols.get(sbufFullName.toString());
                    webAppEntry = (KWEPMIEntry)curConfig.webApplications.get(tempName);
                    if(webAppEntry == null) {
                        continue;
                    }
                    //for web application
                    instruLevel= webAppEntry.instruLevel;
                    sbuf.append("appl_name").append('=').append(tempName).append(delimiter);
                    sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
                    if (instruLevel>0 && webAppCol != null) {
                        sbuf.append(packACpdCollection(webAppCol));
                    }
                    sbufFullName.setLength(0);
                    sbufFullName.append("root").append(",").append(adminConfigNodeName).append(",");
                    sbufFullName.append(serverName).append(",").append("webAppModule");
                    sbufFullName.append(",").append(tempName).append(",").append("webAppModule.servlets");
                    // Get collection
                    webAppCol = (CpdCollection)mapWebAppCols.get(sbufFullName.toString());
                    //get the web app servlet entry
                    webAppSubEntry = (KWEPMISubEntry)curConfig.webAppServlets.get(tempName);
                    if(webAppSubEntry != null) {
                        instruLevel = webAppSubEntry.instruLevel;
                        sbuf.append("websub_il").append('=').append(instruLevel).append(delimiter);
                        if(instruLevel>0  && webAppCol != null) {
                            sbuf.append(packACpdCollection(webAppCol));
                        }
                    }
                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                }   //end of while.
            } else if(webAppName.equals("Server_Level_Summary")) {
                String[] fullPath = {adminConfigNodeName, serverName, "webAppModule"};
                webAppPd = PmiClient.createPerfDescriptor(fullPath);
                try {
                    webAppCol = getPmiData(webAppPd, isRecursive);
                } catch(KWEPMIException ex) {
                    logger.debug("< getApplicationSample - failed");
                    throw ex;
                }

                tempSam = packWebApp(webAppCol, curConfig);
            } else {
            //For individual web application
                webAppEntry = null;
                webAppEntry = (KWEPMIEntry)curConfig.webApplications.get(webAppName);
                if(webAppEntry == null) {
                    if(logger.isDebugEnabled()) {
                        StringBuffer msgBuff = new StringBuffer(256);
                        msgBuff.append("< getApplicationSample - empty sample: ");
                        msgBuff.append("[Web Application - ");
                        msgBuff.append(webAppName);
                        msgBuff.append(" ServerName - ");
                        msgBuff.append(serverName);
                        msgBuff.append("]");

                        logger.debug(msgBuff.toString());
                    }
                    return new KWEPMISample(8);
                }

                String[] fullPath = {adminConfigNodeName, serverName, "webAppModule", webAppName};
                pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

                // Servlet within a web application
                fullPath = new String[] {adminConfigNodeName, serverName, "webAppModule",
                                         webAppName, "webAppModule.servlets"};
                pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

                try{
                    webAppCols = getPmiData(pdList, isRecursive);
                } catch(KWEPMIException kpe) {
                    logger.debug("< getApplicationSample - failed");
                    throw kpe;
                }
                tempSam = new KWEPMISample(8);
                sbuf.setLength(0);
                sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
                sbuf.append("web_il").append('=').append(webAppEntry.instruLevel).append(delimiter);
                webAppSubEntry = (KWEPMISubEntry)curConfig.webAppServlets.get(webAppName);
                if (webAppSubEntry != null) {
                    sbuf.append("websub_il").append('=').append(webAppSubEntry.instruLevel).append(delimiter);
                }
                int i=0;
                // Both returned collections are packed into the same row regardless of level, so
                // values from the application and from its servlets follow each other.
                for(i=0;i<webAppCols.length;i++)
                {
                    if (webAppCols[i] != null )
                    {
                        sbuf.append(packACpdCollection(webAppCols[i]));
                    }
                }
                tempSam.addARow(sbuf.toString());
            }

            if(logger.isDebugEnabled()) {
                logger.debug("d getApplicationSample - Sample" + NEWLINE + tempSam.toString());
                logger.debug("< getApplicationSample");
            }
            return tempSam;
        } catch(RuntimeException rne)
        {
            logger.error("e getApplicationSample: Exception - " + rne.getMessage(), rne);
            throw rne;
        }
    }


    /**
    *  Get EJB sample from WAS
    */
    public KWEPMISample getEJBSample(String serverName, String containerName, String ejbName)
        throws KWEPMIException
    {
        boolean isRecursive;

        logger.debug("> getEJBSample");
        try  {
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

            if (serverEntry == null ) {
                logger.error("e getEJBSample for ["+ serverName
                      +"] "+ "Wrong WAS server name");
                String[] errVars = { serverName };
                logger.debug("< getEJBSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }

            String status = serverEntry.getState();

            if (!"STARTED".equals(status)) {
                logger.error("e getEJBSample - ["+ serverName
                      +"] "+ "The WAS server instance stopped");
                String[] errVars = { serverName };
                logger.debug("< getEJBSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }

            // Only the default container name, or null, is served; any other container returns an
            // empty type 5 sample.
            if (containerName == null || containerName.equals("Default EJB Container")) {
                KWEPMIConfig curConfig = null;

                try {
                    curConfig = getCachedPmiConfig(serverName);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getEJBSample - failed");
                    throw e;
                }

                KWEPMIEntry ejbEntry = null;
                ejbEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
                if (ejbEntry == null)  {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(128);
                        sBuff.append("< getEJBSample - empty sample: ").append("[pmiModule - ")
                             .append("beanModule")
                             .append(" ServerName - ")
                             .append(serverName).append("]");
                        logger.debug(sBuff.toString());
                    }
                    return (new KWEPMISample(5));
                }

                CpdCollection ejbCol = null;
                PerfDescriptor ejbPd = null;
                String[] fullPath = null;

                isRecursive = false;
                int iBeanType = -1;

                if (ejbName == null) {
                    // the whole bean module is read with all its beans
                    fullPath = new String[] { adminConfigNodeName, serverName, "beanModule" };
                    ejbPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = true;
                }

                else {
                    ejbEntry = null;
                    ejbEntry = (KWEPMIEntry)curConfig.ejbBeans.get(ejbName);

                    if (ejbEntry == null) {
                        if (logger.isDebugEnabled()) {
                            StringBuffer sBuff = new StringBuffer(128);
                            sBuff.append("< getEJBSample - empty sample: ").append("[EJB - ")
                                 .append(ejbName)
                                 .append(" ServerName - ")
                                 .append(serverName).append("]");
                            logger.debug(sBuff.toString());
                        }
                        return (new KWEPMISample(5));
                    }

                    // the EJB name is "<module>/<bean>", the resource name "<jar>#<bean type>"
                    int iPos1 = ejbName.indexOf("/");
                    int iPos2 = ejbEntry.resourceName.indexOf("#");
                    // Example: ejbName orders.jar/Cart with resource ejb.stateful#x gives the path
                    // node, server, beanModule, orders.jar, ejb.stateful, Cart. A name without '/'
                    // or a resource without '#' makes substring throw; the RuntimeException
                    // handler logs and rethrows it.
                    fullPath = new String[] { adminConfigNodeName, serverName, "beanModule",
                                              ejbName.substring(0, iPos1),
                                              ejbEntry.resourceName.substring(0, iPos2),
                                              ejbName.substring(iPos1 + 1, ejbName.length()) };
                    ejbPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = false;

                    // This bean type test covers only stateless, stateful and entity;
                    // message-driven beans get -1 here.
                    if (ejbEntry.resourceName.indexOf("stateless") != -1) {
                        iBeanType = 1;
                    }
                    else if (ejbEntry.resourceName.indexOf("stateful") != -1) {
                        iBeanType = 2;
                    }
                    else if (ejbEntry.resourceName.indexOf("entity") != -1) {
                        iBeanType = 3;
                    }
                    else {
                        iBeanType = -1;
                    }
                }

                try {
                    ejbCol = getPmiData(ejbPd, isRecursive);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getEJBSample - failed");
                    throw e;
                }

                KWEPMISample tempSam = new KWEPMISample(5);

                if (ejbName == null) {
                    tempSam = packEJB(ejbCol, curConfig);
                }

                else {
                    // The single-bean row uses the bean's cached level and packs only its direct
                    // members.
                    int instruLevel = ejbEntry.instruLevel;
                    StringBuffer sbuf = new StringBuffer(1000);

                    sbuf.append("cont_name").append('=').append("Default EJB Container")
                        .append(delimiter);
                    sbuf.append("bean_name").append('=').append(ejbName)
                        .append(delimiter);
                    sbuf.append("bean_il").append('=').append(instruLevel)
                        .append(delimiter);
                    sbuf.append("bean_type").append('=').append(iBeanType)
                        .append(delimiter);

                    if (instruLevel > 0) {
                        sbuf.append(packACpdCollection(ejbCol));
                    }

                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                }

                if (logger.isDebugEnabled())  {
                    logger.debug(
                            "d getEJBSample" +
                            " - " +
                            "Sample" +
                            NEWLINE +
                            tempSam.toString());
                    logger.debug("< getEJBSample");
                }

                return (tempSam);
            }

            else {
                if (logger.isDebugEnabled())  {
                    StringBuffer sBuff = new StringBuffer(128);
                    sBuff.append("< getEJBSample - empty sample: ").append("[EJB Container - ")
                         .append(containerName)
                         .append(" ServerName - ")
                         .append(serverName).append("]");
                    logger.debug(sBuff.toString());
                }

                return (new KWEPMISample(5));
            }
        }
        catch(RuntimeException rte) {
            logger.error("e getEJBSample: Exception - "+rte.getMessage(), rte);
            logger.debug("< getEJBSample - failed");
            throw rte;
        }
    }

    /**
     * Returns servlet rows for the whole server (null or Server_Level_Summary, via packServlet),
     * for one application (every cached servlet of its servlet group) or for one servlet. Missing
     * cache entries at any level return an empty type 9 sample.
     */
    public KWEPMISample getServletSample(String serverName, String webAppName, String servletName)
        throws KWEPMIException
    {
        boolean isRecursive;

        logger.debug("> getServletSample");
        try  {
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

            if (serverEntry == null ) {
                logger.error("e getServletSample for ["+ serverName
                             + "] "+ "Wrong WAS server name");
                String[] errVars = { serverName };
                logger.debug("< getServletSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }

            String status = serverEntry.getState();

            if (!"STARTED".equals(status)) {
                logger.error("e getServletSample - ["+ serverName
                             +"] "+ "The WAS server instance stopped");
                String[] errVars = { serverName };
                logger.debug("< getServletSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }

            KWEPMIConfig curConfig = null;

            try {
                curConfig = getCachedPmiConfig(serverName);
            }
            catch (KWEPMIException e) {
                logger.debug("< getServletSample - failed");
                throw e;
            }

            KWEPMIEntry webAppEntry = null;
            KWEPMISubEntry webAppSubEntry = null;
            KWEPMIEntry servletEntry = null;
            HashMap servletsMap = null;

            webAppEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("webAppModule");

            if (webAppEntry == null)  {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(256);
                    sBuff.append("< getServletSample - empty sample: ")
                         .append("[pmiModule - ")
                         .append("webAppModule")
                         .append(" ServerName - ")
                         .append(serverName)
                         .append("]");
                    logger.debug(sBuff.toString());
                }

                return (new KWEPMISample(9));
            }

            CpdCollection webAppCol = null;
            CpdCollection[] servletCols = null;
            PerfDescriptor webAppPd = null;

            String[] fullPath = null;

            isRecursive = false;

            if (webAppName == null || webAppName.equals("Server_Level_Summary"))   {
                fullPath = new String[] { adminConfigNodeName, serverName,
                                          "webAppModule" };
                webAppPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = true;
            }

            else {
                webAppEntry = null;
                webAppEntry = (KWEPMIEntry)curConfig.webApplications.get(webAppName);

                if (webAppEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(256);
                        sBuff.append("< getServletSample - empty sample: ")
                             .append("[WebApplication - ")
                             .append(webAppName)
                             .append(" ServerName - ")
                             .append(serverName)
                             .append("]");
                        logger.debug(sBuff.toString());
                    }

                    return (new KWEPMISample(9));
                }

                webAppSubEntry = null;
                webAppSubEntry = (KWEPMISubEntry)curConfig.webAppServlets.get(webAppName);

                if (webAppSubEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(256);
                        sBuff.append("< getServletSample - empty sample: ")
                             .append("[pmiModule - ")
                             .append("webAppModule.servlets")
                             .append(" WebApplication - ")
                             .append(webAppName)
                             .append(" ServerName - ")
                             .append(serverName)
                             .append("]");
                        logger.debug(sBuff.toString());
                    }

                    return (new KWEPMISample(9));
                }

                servletsMap = webAppSubEntry.rsContained;

                if (servletName == null) {
                    fullPath = new String[] { adminConfigNodeName, serverName,
                                              "webAppModule", webAppName,
                                              "webAppModule.servlets" };
                    webAppPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = true;
                }

                else {
                    servletEntry = (KWEPMIEntry)servletsMap.get(servletName);

                    if (servletEntry == null) {
                        if (logger.isDebugEnabled()) {
                            StringBuffer sBuff = new StringBuffer(256);
                            sBuff.append("< getServletSample - empty sample: ")
                                 .append("[Servlet - ")
                                 .append(servletName)
                                 .append(" WebApplication - ")
                                 .append(webAppName)
                                 .append(" ServerName - ")
                                 .append(serverName)
                                 .append("]");
                            logger.debug(sBuff.toString());
                        }

                        return (new KWEPMISample(9));
                    }

                    fullPath = new String[] { adminConfigNodeName, serverName,
                                              "webAppModule", webAppName,
                                              "webAppModule.servlets",
                                              servletName };
                    webAppPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = false;
                }
            }

            try {
                webAppCol = getPmiData(webAppPd, isRecursive);
            }
            catch (KWEPMIException e) {
                logger.debug("< getServletSample - failed");
                throw e;
            }

            KWEPMISample tempSam = new KWEPMISample(9);
            StringBuffer sbuf = new StringBuffer(1000);

            // Server-wide requests are packed across applications; otherwise rows are built for
            // the named application below.
            if (webAppName == null || webAppName.equals("Server_Level_Summary")) {
                tempSam = packServlet(webAppCol, curConfig);
            }

            else {
                if (servletName == null) {
                    // The servlet group collection was read recursively, so its children are the
                    // individual servlets.
                    int numServlets = webAppCol.numSubcollections();

                    if (numServlets > 0) {
                        servletCols = webAppCol.subcollections();

                        for (int j = 0; j < numServlets; j++) {
                            String tempServletName =
                                servletCols[j].getDescriptor().getName();
                            servletEntry = (KWEPMIEntry)servletsMap.get(tempServletName);

                            if (servletEntry != null) {
                                        int instruLevel = servletEntry.instruLevel;

                                        sbuf.append("appl_name").append('=').append(webAppName)
                                            .append(delimiter);
                                        sbuf.append("svlt_name").append('=').append(tempServletName)
                                            .append(delimiter);
                                        sbuf.append("serve_il").append('=').append(instruLevel)
                                            .append(delimiter);
                                        // 2 marks a JSP, 1 a plain servlet
                                        sbuf.append("is_jsp").append('=').append(isJSP(tempServletName) ? 2 : 1)
                                            .append(delimiter);

                                        if (instruLevel > 0) {
                                            sbuf.append(packACpdCollection(servletCols[j]));
                                        }

                                    tempSam.addARow(sbuf.toString());
                                    sbuf.setLength(0);
                            }
                        }
                    }
                }

                else {
                    // servletEntry was looked up above for the named servlet, and webAppCol holds
                    // that servlet's own collection.
                    int instruLevel = servletEntry.instruLevel;

                    sbuf.append("appl_name").append('=').append(webAppName)
                        .append(delimiter);
                    sbuf.append("svlt_name").append('=').append(servletName)
                        .append(delimiter);
                    sbuf.append("serve_il").append('=').append(instruLevel)
                        .append(delimiter);
                    sbuf.append("is_jsp").append('=').append(isJSP(servletName) ? 2 : 1)
                        .append(delimiter);

                    if (instruLevel > 0) {
                        sbuf.append(packACpdCollection(webAppCol));
                    }

                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);

                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer()
                     .append("d getServletSample - Sample")
                     .append(NEWLINE)
                     .append(tempSam.toString())
                     .toString());
                logger.debug("< getServletSample");
            }

            return (tempSam);
        }
        catch(RuntimeException rte) {
            logger.error("e getServletSample: Exception - "+rte.getMessage(), rte);
            logger.debug("< getServletSample");
            throw rte;
        }
    }

    /**
     * Reads the bean module non-recursively and packs the container row (ids up to 18). It uses
     * the lenient cache lookup, so after the first miss a missing config yields an empty sample.
     */
    public KWEPMISample getContainerSample(String serverName,
                                           String containerName)
        throws KWEPMIException
    {
        boolean isRecursive;

        logger.debug("> getContainerSample");
        try  {
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

            if (serverEntry == null ) {
                logger.error("e getContainerSample for ["+serverName+"] "+"Wrong WAS server name");
                String[] errVars = { serverName };
                logger.debug("< getContainerSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }

            String status = serverEntry.getState();

            if (!"STARTED".equals(status)) {
                logger.error("e getContainerSample - ["+ serverName +"] "+ "The WAS server instance stopped");
                String[] errVars = { serverName };
                logger.debug("< getContainerSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }

            if (containerName == null || containerName.equals("Default EJB Container")) {
                KWEPMIConfig curConfig = null;

                try {
                    curConfig = getCachedPmiConfig2(serverName);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getContainerSample - failed");
                    throw e;
                }

                KWEPMIEntry ejbEntry = null;

                if (curConfig != null) {
                    ejbEntry =
                        (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
                }

                if (curConfig == null || ejbEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(256);
                        sBuff.append("< getContainerSample - empty sample: ")
                             .append("[pmiModule - ")
                             .append("beanModule")
                             .append(" ServerName - ")
                             .append(serverName)
                             .append("]");
                        logger.debug(sBuff.toString());
                    }

                    return (new KWEPMISample(2));
                }

                CpdCollection ejbCol = null;
                PerfDescriptor ejbPd = null;
                String[] fullPath = null;

                isRecursive = false;
                fullPath = new String[] { adminConfigNodeName, serverName,
                                          "beanModule" };

				ejbPd = PmiClient.createPerfDescriptor(fullPath);
                try {
                	ejbCol = getPmiData(ejbPd, isRecursive);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getContainerSample - failed");
                    throw e;
                }

                KWEPMISample tempSam = null;

                tempSam = packContainer(ejbCol, curConfig);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "d getContainerSample" +
                            " - " +
                            "Sample" +
                            NEWLINE +
                            tempSam.toString());
                    logger.debug("< getContainerSample");
                }

                return (tempSam);
            }

            else {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(256);
                    sBuff.append("< getContainerSample - empty sample: ")
                         .append("[Container - ")
                         .append(containerName)
                         .append(" ServerName - ")
                         .append(serverName)
                         .append("]");
                    logger.debug(sBuff.toString());
                }

                return (new KWEPMISample(2));
            }
        }
        catch(RuntimeException rte) {
            logger.error("e getContainerSample: Exception - " +rte.getMessage(), rte);
            logger.debug("< getContainerSample");
            throw rte;
        }
    }

    /**
     * Reads the transaction module non-recursively into one summary row; like getContainerSample
     * it uses the lenient cache lookup.
     */
    public KWEPMISample getTransactionSample(String serverName,
                                             String containerName)
        throws KWEPMIException
    {
        boolean isRecursive;

        logger.debug("> getTransactionSample");
        try  {
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

            if (serverEntry == null ) {
                logger.error("e getTransactionSample for ["+ serverName
                             + "] "+"Wrong WAS server name");
                String[] errVars = { serverName };
                logger.debug("< getTransactionSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }

            String status = serverEntry.getState();

            if (!"STARTED".equals(status)) {
                logger.error("e getTransactionSample - ["+ serverName
                             +"] "+ "The WAS server instance stopped");
                String[] errVars = { serverName };
                logger.debug("< getTransactionSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }

            if (containerName == null || containerName.equals("Default EJB Container")) {
                KWEPMIConfig curConfig = null;

                try {
                    curConfig = getCachedPmiConfig2(serverName);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getTransactionSample - failed");
                    throw e;
                }

                KWEPMIEntry tranEntry = null;

                if (curConfig != null) {
                    tranEntry =
                        (KWEPMIEntry)curConfig.pmiRootEntries.get("transactionModule");
                }

                if (curConfig == null || tranEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(256);
                        sBuff.append("< getTransactionSample - empty sample: ")
                             .append("[pmiModule - ")
                             .append("transactionModule")
                             .append(" ServerName - ")
                             .append(serverName)
                             .append("]");
                        logger.debug(sBuff.toString());
                    }

                    return (new KWEPMISample(3));
                }

                CpdCollection tranCol = null;
                PerfDescriptor tranPd = null;

                String[] fullPath = null;

                isRecursive = false;
                fullPath = new String[] { adminConfigNodeName, serverName,
                                          "transactionModule" };
                tranPd = PmiClient.createPerfDescriptor(fullPath);

                try {
                    tranCol = getPmiData(tranPd, isRecursive);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getTransactionSample - failed");
                    throw e;
                }

                KWEPMISample tempSam = null;

                tempSam = packTransaction(tranCol, curConfig);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "d getTransactionSample" +
                            " - " +
                            "Sample" +
                            NEWLINE +
                            tempSam.toString());
                    logger.debug("< getTransactionSample");
                }

                return (tempSam);
            }

            else {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(256);
                    sBuff.append("< getTransactionSample - empty sample: ")
                         .append("[EJB Container - ")
                         .append(containerName)
                         .append(" ServerName - ")
                         .append(serverName)
                         .append("]");
                    logger.debug(sBuff.toString());
                }

                return (new KWEPMISample(3));
            }

        }
        catch(RuntimeException rte) {
            logger.error("e getTransactionSample: Exception - " +rte.getMessage(), rte);
            logger.debug("< getTransactionSample - failed");
            throw rte;
        }
    }

    /**
     * Same bean module read as getContainerSample, packed by packObjectPool. Unlike it, this uses
     * the strict cache lookup, so a missing config always raises 115.
     */
    public KWEPMISample getObjectPoolSample(String serverName,
                                            String containerName)
        throws KWEPMIException
    {
        boolean isRecursive;

        logger.debug("> getObjectPoolSample");
        try  {
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

            if (serverEntry == null ) {
                logger.error("e getObjectPoolSample for ["+ serverName
                             + "] "+ "Wrong WAS server name" );
                String[] errVars = { serverName };
                logger.debug("< getObjectPoolSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }

            String status = serverEntry.getState();

            if (!"STARTED".equals(status)) {
                logger.error("e getObjectPoolSample - ["+ serverName
                             +"] " + "The WAS server instance stopped");
                String[] errVars = { serverName };
                logger.debug("< getObjectPoolSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }

            if (containerName == null || containerName.equals("Default EJB Container")) {
                KWEPMIConfig curConfig = null;

                try {
                    curConfig = getCachedPmiConfig(serverName);
                }
                catch (KWEPMIException e) {
                    logger.debug("<\tgetObjectPoolSample - failed");
                    throw e;
                }

                KWEPMIEntry ejbEntry = null;
                ejbEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");

                if (ejbEntry == null)  {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(128);
                        sBuff.append("< getObjectPoolSample - empty sample: ")
                             .append("[pmiModule - ")
                             .append("beanModule")
                             .append(" ServerName - ")
                             .append(serverName)
                             .append("]");
                        logger.debug(sBuff.toString());
                    }

                    return (new KWEPMISample(4));
                }

                CpdCollection ejbCol = null;
                PerfDescriptor ejbPd = null;
                isRecursive = false;
                String[] fullPath = { adminConfigNodeName, serverName, "beanModule" };

                ejbPd = PmiClient.createPerfDescriptor(fullPath);

                try {
                    ejbCol = getPmiData(ejbPd, isRecursive);
                }
                catch (KWEPMIException e) {
                    logger.debug("<\tgetObjectPoolSample - failed");
                    throw e;
                }

                KWEPMISample tempSam = null;
                tempSam = packObjectPool(ejbCol, curConfig);
                if (logger.isDebugEnabled()) {
                    logger.debug("d getObjectPoolSample - Sample"
                         + NEWLINE + tempSam.toString());
                    logger.debug("<\tgetObjectPoolSample");
                }
                return (tempSam);
            }

            else {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(128);
                    sBuff.append("< getObjectPoolSample - empty sample: ")
                         .append("[EJB Container - ")
                         .append(containerName)
                         .append(" ServerName - ")
                         .append(serverName)
                         .append("]");
                    logger.debug(sBuff.toString());
                }

                return (new KWEPMISample(4));
            }
        }
        catch(RuntimeException rte) {
            logger.error("e getObjectPoolSample: Exception - " +rte.getMessage(), rte);
            logger.debug("< getObjectPoolSample - failed");
            throw rte;
        }
    }

    /**
     * Returns the EJB method sample for the given server, container, EJB and method.
     */
    public KWEPMISample getEJBMethodSample(String serverName,
                                           String containerName,
                                           String ejbName,
                                           String methodName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug ("> getEJBMethodSample");
            StringBuffer sb = new StringBuffer();
            sb.append("\nserverName: ").append(serverName);
            sb.append("\ncontainerName: ").append(containerName);
            sb.append("\nejbName: ").append(ejbName);
            sb.append("\nmethodName: ").append(methodName);
            logger.debug ("d getEJBMethodSample parms: " + sb.toString());
        }
        try {
            int ejbNameSepIndex = 0;
            String ejbEarJarName = "";
            String ejbBeanName = "";

            if (ejbName != null) {
                // The ejbName is split at the first '/' into earjar and bean
                ejbNameSepIndex = ejbName.indexOf("/");
                if (ejbNameSepIndex > 0) {
                    ejbBeanName = ejbName.substring(ejbNameSepIndex + 1);
                    ejbEarJarName = ejbName.substring(0, ejbNameSepIndex);
                }
            }
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
            if (serverEntry == null) {
                logger.error("e getEJBMethodSample for [" + serverName + "] " +
                             "Wrong WAS server name");
                String[] errVars = {serverName};
                logger.debug("< getEJBMethodSample - failed");
                throw new KWEPMIException(2,
                                          105,
                                          errVars);
            }
            String status = serverEntry.getState();
            // A null state counts as not started.
            if (!("STARTED".equals(status))) {
                logger.error("e getEJBMethodSample - [" + serverName + "] " +
                             "The WAS server instance stopped");
                String[] errVars = {serverName};
                logger.debug("< getEJBMethodSample - failed");
                throw new KWEPMIException(2,
                                          107,
                                          errVars);
            }
            if (containerName == null ||
                containerName.equals("Default EJB Container"))
            {

                KWEPMIConfig curConfig = null;
                try {
                    curConfig = getCachedPmiConfig(serverName);
                } catch (KWEPMIException e) {
                    logger.debug("< getEJBMethodSample - failed");
                    throw e;
                }

                KWEPMIEntry ejbEntry = null;
                ejbEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
                if (ejbEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(128);
                        sBuff.append("< getEJBMethodSample - empty sample: ");
                        sBuff.append("[pmiModule - ").append("beanModule");
                        sBuff.append(" ServerName - ").append(serverName).append("]");
                        logger.debug(sBuff.toString());
                    }
                    return new KWEPMISample(6);
                }
                CpdCollection ejbMethodCol = null;
                CpdCollection[] methodCols = null;
                PerfDescriptor ejbMethodPd = null;
                KWEPMISubEntry ejbMethodSubEntry = null;
                KWEPMIEntry methodEntry = null;
                HashMap methodsMap = null;
                String[] fullPath = null;
                boolean isRecursive = false;
                int iBeanTypeSepIndex = 0;
                // Requests go to the whole bean module (ejbName null), to a bean's method group
                // with its children (methodName null), to the group alone (ALL_Methods_Summary) or
                // to one method. The bean's method sub-entry must exist, else 114; an unknown
                // method returns an empty sample.
                if (ejbName == null) {
                    fullPath = new String[]{adminConfigNodeName, serverName, "beanModule"};
                    ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = true;
                } else {
                    ejbEntry = (KWEPMIEntry)curConfig.ejbBeans.get(ejbName);
                    if (ejbEntry == null) {
                        if (logger.isDebugEnabled()) {
                            StringBuffer sBuff = new StringBuffer(128);
                            sBuff.append("< getEJBMethodSample - empty sample: ");
                            sBuff.append("[EJB - ").append(ejbName);
                            sBuff.append(" ServerName - ").append(serverName).append("]");
                            logger.debug(sBuff.toString());
                        }
                        return new KWEPMISample(6);
                    }
                    ejbMethodSubEntry = (KWEPMISubEntry)curConfig.methodBeans.get(ejbName);
                    if (ejbMethodSubEntry == null) {
                        logger.error("e getEJBMethodSample [" + ejbName + "] " +
                                     "Wrong resource names");
                        String[] errVars = {"Methods for EJB: " + ejbName,
                                            serverName};
                        logger.debug("< getEJBMethodSample - failed");
                        throw new KWEPMIException(2,
                                                  114,
                                                  errVars);
                    }
                    methodsMap = ejbMethodSubEntry.rsContained;
                    if (methodName == null) {
                        iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
                        // Example: orders.jar/Cart with resource ejb.stateful#x gives node,
                        // server, beanModule, orders.jar, ejb.stateful, Cart, beanModule.methods.
                        fullPath = new String[]{adminConfigNodeName, serverName, "beanModule",
                                                ejbEarJarName,
                                                ejbEntry.resourceName.substring(0, iBeanTypeSepIndex),
                                                ejbBeanName, "beanModule.methods"};
                        ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                        isRecursive = true;
                    } else if (methodName.equals("ALL_Methods_Summary")) {
                        iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
                        fullPath = new String[]{adminConfigNodeName, serverName, "beanModule",
                                                ejbEarJarName,
                                                ejbEntry.resourceName.substring(0, iBeanTypeSepIndex),
                                                ejbBeanName, "beanModule.methods"};
                        ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                        isRecursive = false;
                    } else {
                        methodEntry = (KWEPMIEntry)methodsMap.get(methodName);
                        if (methodEntry == null) {
                            if (logger.isDebugEnabled()) {
                                StringBuffer sBuff = new StringBuffer(128);
                                sBuff.append("< getEJBMethodSample - empty sample: ");
                                sBuff.append("[EJB Method - ").append(methodName);
                                sBuff.append(" EJB - ").append(ejbName);
                                sBuff.append(" ServerName - ").append(serverName).append("]");
                                logger.debug(sBuff.toString());
                            }
                            return new KWEPMISample(6);
                        }
                        iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
                        fullPath = new String[]{adminConfigNodeName, serverName, "beanModule",
                                                ejbEarJarName,
                                                ejbEntry.resourceName.substring(0, iBeanTypeSepIndex),
                                                ejbBeanName, "beanModule.methods", methodName};
                        ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                        isRecursive = false;
                    }
                }
                try {
                    ejbMethodCol = getPmiData(ejbMethodPd, isRecursive);
                } catch (KWEPMIException e) {
                    logger.debug("< getEJBMethodSample - failed");
                    throw e;
                }
                KWEPMISample tempSam = new KWEPMISample(6);
                StringBuffer sbuf = new StringBuffer(1000);
                if (ejbName == null) {
                    tempSam = packEJBMethod(ejbMethodCol, curConfig);
                } else {
                    int instruLevel;
                    if (methodName == null) {
                        // For a whole method group the summary row uses the group's level and each
                        // child method its own; members are packed regardless of level.
                        instruLevel = ejbMethodCol.getLevel();
                        sbuf.append("cont_name").append('=');
                        sbuf.append("Default EJB Container");
                        sbuf.append(delimiter);
                        sbuf.append("bean_name").append('=').append(ejbName);
                        sbuf.append(delimiter);
                        sbuf.append("mthd_name").append('=').append(
                            "ALL_Methods_Summary");
                        sbuf.append(delimiter);
                        sbuf.append("beanm_il").append('=').append(instruLevel);
                        sbuf.append(delimiter);

                        sbuf.append(packACpdCollection(ejbMethodCol));
                        tempSam.addARow(sbuf.toString());
                        sbuf.setLength(0);

                        int numMethods = ejbMethodCol.numSubcollections();
                        String tempMethodName;
                        if (numMethods > 0) {
                            methodCols = ejbMethodCol.subcollections();

                            for (int j = 0; j < numMethods; j++) {
                                tempMethodName = methodCols[j].getDescriptor().getName();
                                instruLevel = methodCols[j].getLevel();

                                sbuf.append("cont_name").append('=');
                                sbuf.append("Default EJB Container");
                                sbuf.append(delimiter);
                                sbuf.append("bean_name").append('=').append(ejbName);
                                sbuf.append(delimiter);
                                sbuf.append("mthd_name").append('=').append(
                                    tempMethodName);
                                sbuf.append(delimiter);
                                sbuf.append("beanm_il").append('=').append(
                                    instruLevel);
                                sbuf.append(delimiter);
                                sbuf.append(packACpdCollection(methodCols[j]));
                                tempSam.addARow(sbuf.toString());
                                sbuf.setLength(0);
                            }
                        }
                    } else if (methodName.equals("ALL_Methods_Summary")) {
                        instruLevel = ejbMethodCol.getLevel();
                        sbuf.append("cont_name").append('=');
                        sbuf.append("Default EJB Container");
                        sbuf.append(delimiter);
                        sbuf.append("bean_name").append('=').append(ejbName);
                        sbuf.append(delimiter);
                        sbuf.append("mthd_name").append('=').append(
                            "ALL_Methods_Summary");
                        sbuf.append(delimiter);
                        sbuf.append("beanm_il").append('=').append(instruLevel);
                        sbuf.append(delimiter);
                        sbuf.append(packACpdCollection(ejbMethodCol));
                        tempSam.addARow(sbuf.toString());
                        sbuf.setLength(0);
                    } else {
                        instruLevel = ejbMethodCol.getLevel();
                        sbuf.append("cont_name").append('=');
                        sbuf.append("Default EJB Container");
                        sbuf.append(delimiter);
                        sbuf.append("bean_name").append('=').append(ejbName);
                        sbuf.append(delimiter);
                        sbuf.append("mthd_name").append('=').append(methodName);
                        sbuf.append(delimiter);
                        sbuf.append("beanm_il").append('=').append(instruLevel);
                        sbuf.append(delimiter);
                        sbuf.append(packACpdCollection(ejbMethodCol));
                        tempSam.addARow(sbuf.toString());
                        sbuf.setLength(0);
                    }
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("d getEJBMethodSample - Sample" + NEWLINE +
                                 tempSam.toString());
                    logger.debug("< getEJBMethodSample");
                }
                return tempSam;
            } else {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(128);
                    sBuff.append("< getEJBMethodSample - empty sample: ");
                    sBuff.append("[EJB Container - ").append(containerName).append(
                        " ServerName - ").append(serverName).append("]");
                    logger.debug(sBuff.toString());
                }
                return new KWEPMISample(6);
            }
        } catch (RuntimeException rte) {
            logger.error("e getEJBSample: Exception - " + rte.getMessage(), rte);
            logger.debug("< getEJBSample - failed");
            throw rte;
        }
    }

    /**
     * Validates if the server is active
     */
    protected void validateServer(String serverName) throws KWEPMIException
    {
        // Shared check: an unknown server raises 105, and any state other than STARTED, null
        // included, raises 107.
        final String methodName = "validateServer";
        if (logger.isDebugEnabled()) {
            logger.debug("> " + methodName + " " + serverName);
        }
        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
        if (serverEntry == null) {
            logger.error("e " + methodName + " for [" + serverName + "] " +
                         "Wrong WAS server name");
            String[] errVars = {serverName};
            logger.debug("d " + methodName + " - failed");
            throw new KWEPMIException(2,
                                      105,
                                      errVars);
        }
        String status = serverEntry.getState();
        if (!("STARTED".equals(status))) {
            if (logger.isDebugEnabled()) {
                logger.debug("d " + methodName + " - Current status of server " +
                             serverName + " = " + status);
            }
            logger.error("e " + methodName + " - [" + serverName + "] " +
                         "The WAS server instance stopped");
            String[] errVars = {serverName};
            logger.debug("< " + methodName);
            throw new KWEPMIException(2,
                                      107,
                                      errVars);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("< " + methodName + " " + serverName);
        }
    }

    /**
     * Maps a sample type to the cached sub-entry map used for named requests: 67 and 68 cache
     * templates, 69 J2C factories, 70 and 71 interceptors, 72 servlet sessions, 73 thread pools.
     * Other types return null.
     */
    private HashMap getSubEntryList(int sampleType, KWEPMIConfig curConfig)
    {
        HashMap subEntryList = null;
        switch (sampleType) {
            case 67:
            case 68:
                subEntryList = curConfig.cacheTemplates;
                break;
            case 69:
                subEntryList = curConfig.j2cFactory;
                break;
            case 70:
            case 71:
                subEntryList = curConfig.interceptors;
                break;
            case 72:
                subEntryList = curConfig.servletSessions;
                break;
            case 73:
                subEntryList = curConfig.threadPools;
                break;
        }
        return subEntryList;
    }

    /**
     * This method returns the sample collection based on a sample type, server
     * name, pmi module name and entry name.
     */
    protected KWEPMISample getSample(int sampleType,
                                     String serverName,
                                     String pmiModule,
                                     String entryName) throws KWEPMIException
    {
        // Resolves a request into an MBean and stat descriptor and delegates to the
        // descriptor-based getSample. The MBean depends on the sample type: cache MBean for 67 and
        // 68, ORB Perf MBean for 70 and 71, WLM MBean for 74 and 75, otherwise the Server MBean.
        final String methodName = "getSample";

        KWEPMISample tempSam = null;
        if (logger.isDebugEnabled()) {
            logger.debug("> " + methodName + " " + serverName);
        }

        try {
            try {
                /* Validate the server */
                validateServer(serverName);
            } catch (KWEPMIException e) {
                logger.debug("< " + methodName + " - failed");
                throw e;
            }
            // validateServer has already rejected unknown names, so this check repeats it.
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
            if (serverEntry == null) {
                logger.error("e " + methodName + " for [" + serverName + "] " +
                             "Wrong WAS server name");
                String[] errVars = {serverName};
                logger.debug("d " + methodName + " - failed");
                throw new KWEPMIException(2,
                                          105,
                                          errVars);
            }
            KWEPMIConfig curConfig = null;
            try {
                curConfig = getCachedPmiConfig(serverName);
            } catch (KWEPMIException e) {
                logger.debug("< " + methodName + " - failed");
                throw e;
            }
            boolean isServerMBean = false;
            // The default is the Server MBean; the switch below replaces it for dedicated module
            // MBeans.
            ObjectName objName = serverEntry.serverOName;
            switch (sampleType) {
                case 67:
                case 68:
                    objName = serverEntry.cacheOName;
                    break;
                case 70:
                case 71:
                    objName = serverEntry.orbPerfOName;
                    break;
                case 74:
                case 75:
                    objName = serverEntry.wlmOName;
                    break;
                default:
                    isServerMBean = true;
                    objName = serverEntry.serverOName;
                    break;
            }
            KWEPMIEntry pmiEntry = null;
            pmiEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get(pmiModule);
            if (pmiEntry == null) {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(128);
                    sBuff.append("< ").append(methodName).append(" - empty sample: ");
                    sBuff.append("[pmiModule - ").append(pmiModule);
                    sBuff.append(" ServerName - ").append(serverName).append("]");
                    logger.debug(sBuff.toString());
                }
                return new KWEPMISample(sampleType);
            }
            boolean isRecursive = false;
            StatDescriptor sd = null;
            boolean isWASLevelSummary = false;
            // entryName null means the whole module, read recursively; Server_Level_Summary means
            // the module alone, read non-recursively.
            if (entryName != null) {
                isWASLevelSummary = entryName.equals("Server_Level_Summary");
            }
            if (entryName == null || isWASLevelSummary) {
                /*
                 * Cache (67) and ORB (70) samples are taken without a stat
                 * descriptor; all others use the module descriptor.
                 */
                if ((sampleType == 67) || (sampleType == 70)) {
                    sd = null;
                } else {
                    sd = new StatDescriptor(new String[] {pmiModule});
                }
                if (entryName == null) {
                    isRecursive = true;
                }
            } else {
                // A named entry must be in the cached sub-entry map for its type, otherwise an
                // empty sample is returned.
                HashMap subEntryList = getSubEntryList(sampleType, curConfig);
                KWEPMISubEntry subEntry = (KWEPMISubEntry)subEntryList.get(entryName);
                if (subEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer msgBuff = new StringBuffer(256);
                        msgBuff.append("< ").append(methodName).append(" - empty sample: ");
                        msgBuff.append("[pmiModule - ").append(pmiModule);
                        msgBuff.append(": ");
                        msgBuff.append(entryName);
                        msgBuff.append(" ServerName - ").append(serverName).append("]");
                        logger.debug(msgBuff.toString());
                    }
                    return new KWEPMISample(sampleType);
                }
                if (isServerMBean) {
                    /*
                     * Thread pool (73) and servlet session (72) descriptors
                     * have no parent level in the path.
                     */
                    if ((sampleType == 73) ||
                        (sampleType == 72))
                    {
                        sd = new StatDescriptor(new String[]{pmiModule, entryName});
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("pmiModule = " + pmiModule);
                            logger.debug("subEntry.parentName = " + subEntry.parentName);
                            logger.debug("entryName = " + entryName);
                        }
                        // Other Server MBean types nest the entry under its cached parent.
                        // Example: j2cModule with parent P and entry F gives [j2cModule, P, F]; on
                        // a dedicated MBean the module is implied, giving [P, F].
                        sd = new StatDescriptor(new String[]{pmiModule, subEntry.parentName, entryName});
                    }
                } else {
                    sd = new StatDescriptor(new String[]{subEntry.parentName, entryName});
                }

            }
            tempSam = getSample(adminConfigNodeName, serverName, objName, sd,
                                isRecursive, pmiModule, entryName, sampleType,
                                isWASLevelSummary);
        } catch (RuntimeException rte) {
            logger.error("e " + methodName + " - Exception: " + rte.getMessage(), rte);
            throw rte;
        } finally {
            logger.debug("< " + methodName);
        }
        return tempSam;
    }

    /**
     * Whole cache module as sample type 67. packSample stops after the module row for this type,
     * so template rows come from getCacheTemplateSample.
     */
    public KWEPMISample getCacheSample(String serverName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getCacheSample " + serverName);
        }
        int sampleType = 67;
        String pmiModule = "cacheModule";
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, null);
        if (logger.isDebugEnabled()) {
            logger.debug("d getCacheSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getCacheSample " + serverName);
        }
        return tempSam;

    }

    /**
     * One cache template, or all with null, as type 68 using the cacheModule.template descriptor;
     * preprocessing adds the percent entry and timeout total statistics.
     */
    public KWEPMISample getCacheTemplateSample(String serverName, String templateName) throws
        KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getCacheTemplateSample " + serverName + ", " + templateName);
        }
        int sampleType = 68;
        String pmiModule = "cacheModule.template";
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, templateName);
        if (logger.isDebugEnabled()) {
            logger.debug("d getCacheTemplateSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getCacheTemplateSample " + serverName + ", " + templateName);

        }
        return tempSam;
    }

    /**
     * One J2C pool, or all, as type 69. J2C preprocessing removes JMS managed connections and
     * recomputes server totals before packing.
     */
    public KWEPMISample getJ2CPoolSample(String serverName,
                                         String poolName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getJ2CPoolSample " + serverName + ", " + poolName);
        }
        int sampleType = 69;
        String pmiModule = "j2cModule";
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, poolName);
        if (logger.isDebugEnabled()) {
            logger.debug("d getJ2CPoolSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getJ2CPoolSample " + serverName + ", " + poolName);
        }
        return tempSam;
    }

    /**
     * ORB Perf module as type 70, read without a stat descriptor; only the module row is packed.
     */
    public KWEPMISample getORBSample(String serverName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getORBSample " + serverName);
        }
        int sampleType = 70;
        String pmiModule = "orbPerfModule";
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, null);
        if (logger.isDebugEnabled()) {
            logger.debug("d getORBSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getORBSample " + serverName);
        }
        return tempSam;

    }

    /**
     * One ORB interceptor, or all, as type 71.
     */
    public KWEPMISample getORBInterceptorSample(String serverName,
                                                String interceptorName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getORBInterceptorSample " + serverName + ", " + interceptorName);
        }
        int sampleType = 71;
        String pmiModule = "orbPerfModule.interceptors";
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, interceptorName);
        if (logger.isDebugEnabled()) {
            logger.debug("d getORBInterceptorSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getORBInterceptorSample " + serverName + ", " + interceptorName);
        }
        return tempSam;

    }

    /**
     * Servlet session data as type 72, the only type with per-value key expansion in packStats.
     */
    public KWEPMISample getServletSessionsSample(String serverName,
                                                 String webAppName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getServletSessionsSample " + serverName + ", " + webAppName);
        }
        int sampleType = 72;
        String pmiModule = "servletSessionsModule";
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, webAppName);
        if (logger.isDebugEnabled()) {
            logger.debug("d getServletSessionsSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getServletSessionsSample " + serverName + ", " + webAppName);
        }
        return tempSam;

    }


    /**
     * Client-side WLM data as type 74; base installs get an empty sample without any PMI call.
     */
    public KWEPMISample getWLMClientSample (String serverName)
    throws KWEPMIException {

        if(logger.isDebugEnabled()){
            logger.debug ("> getWLMClientSample " + serverName);
        }
        int sampleType = 74;
        String pmiModule = "wlmModule.client";
        KWEPMISample tempSam = null;
        if(isBase){
            tempSam =new KWEPMISample(sampleType);
        }else{
            tempSam =getSample(sampleType, serverName, pmiModule, null);
        }
        if(logger.isDebugEnabled()){
            logger.debug("d getWLMClientSample - Sample"+NEWLINE +tempSam.toString());
            logger.debug ("< getWLMClientSample "+serverName);
        }
       return tempSam;
    }

    /**
     * Server-side WLM data as type 75, including the cluster weight; base installs get an empty
     * sample.
     */
    public KWEPMISample getWLMServerSample (String serverName)
    throws KWEPMIException {

        String methodName  = "getWLMServerSample";

        if(logger.isDebugEnabled()){
            logger.debug ("> getWLMServerSample " + serverName);
        }
        int sampleType = 75;
        String pmiModule = "wlmModule.server";
        KWEPMISample tempSam = null;
        if(isBase){
            tempSam= new KWEPMISample(sampleType);
        }else{
            tempSam = getSample(sampleType, serverName, pmiModule, null);
        }
        if(logger.isDebugEnabled()){
            logger.debug("d getWLMServerSample - Sample"+NEWLINE+tempSam.toString());
            logger.debug ("< getWLMServerSample "+serverName);
        }
        return tempSam;
    }

    /**
     * One thread pool, or all, as type 73; preprocessing adds the free pool size statistic.
     */
    public KWEPMISample getThreadPoolSample (String serverName, String poolName)
    throws KWEPMIException {
        String methodName  = "getThreadPoolSample";
        if(logger.isDebugEnabled()){
            logger.debug ("> getThreadPoolSample " + serverName + " " + poolName);
        }
        int sampleType = 73;
        String pmiModule = "threadPoolModule";

        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, poolName);
        if(logger.isDebugEnabled()){
            logger.debug("d getThreadPoolSample - Sample"+NEWLINE+tempSam.toString());
            logger.debug ("< getThreadPoolSample " + serverName + " " + poolName);
        }
        return tempSam;
    }

    /**
     * Collects every module of one server from a single recursive Stats read and returns a list:
     * one or more samples per module, plus a final type 1 sample whose row joins JVM, thread pool
     * and session values. Validation and the Stats read throw; errors inside a module are logged
     * and that module is skipped.
     */
    public ArrayList takeSamples(String serverName)
        throws KWEPMIException {

        if(logger.isDebugEnabled()){
            logger.debug("> takeSamples - " + serverName);
        }
        try {
            validateServer(serverName);
        }
        catch (KWEPMIException e) {
            logger.error(" e takeSamples: Server " + serverName + " validation failed.");
            if(logger.isDebugEnabled()){
                logger.debug("< takeSamples - " + serverName);
            }
            throw e;
        }
        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
        if (serverEntry == null)
        {
            logger.error ("e takeSamples for [" + serverName + "] Wrong WAS server name");
            String[] errVars = new String[1];
            errVars[0] = serverName;
            logger.debug ("< takeSamples - failed for " + serverName);
            throw new KWEPMIException (2, 105, errVars);
        }

        KWEPMIConfig curConfig = null;
        try {
            curConfig = getCachedPmiConfig2 (serverName);
        }
        catch (KWEPMIException ex)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug ("< takeSamples: Server " + serverName + " failed: " + ex.getMessage());
            }
            throw ex;
        }

        ArrayList allSamples = null;
        StringBuffer sbuf = new StringBuffer();
        // With no config from the lenient lookup, the list holds only the final empty type 1
        // sample.
        if (curConfig == null) {
            allSamples = new ArrayList(1);
        }
        else {
            allSamples = new ArrayList(20);

            com.ibm.websphere.pmi.stat.Stats topStats = null;
            try
            {
                // The read is recursive from the Server MBean, so every module arrives in one
                // call.
                topStats = getStats(adminConfigNodeName, serverName, serverEntry.serverOName, true);
            }
            catch (KWEPMIException e)
            {
                logger.error (" e takeSamples - getStats for server " + serverName + " failed: " + e);
                logger.debug("< takeSamples - " + serverName);
                throw e;
            }
            // A null or childless top Stats returns the list without the final type 1 sample.
            if (topStats == null) {
                logger.error("e takeSamples - The server level Stats object is null.  Unable to get PMI data from the server.");
                if(logger.isDebugEnabled()){
                    logger.debug("< takeSamples - " + serverName);
                }
                return allSamples;
            }
            com.ibm.websphere.pmi.stat.Stats[] modStats = (com.ibm.websphere.pmi.stat.Stats[])topStats.getSubStats();
            if (modStats == null || modStats.length == 0) {
                logger.error("e takeSamples - SubStats array not found under the server level Stats object.  Unable to get PMI data from the server.");
                if(logger.isDebugEnabled()){
                    logger.debug("< takeSamples - " + serverName);
                }
                return allSamples;
            }
            for (int i = 0; i < modStats.length; i++) {
                com.ibm.websphere.pmi.stat.Stats subStats[] = null;
                if (modStats[i] == null)
                    continue;
                String moduleName = modStats[i].getName();
                if (logger.isDebugEnabled())
                {
                    logger.debug ("d takeSamples: Processing module "+moduleName);
                }
                try
                {
                    // The bean module feeds four samples in a fixed order: container, object pool,
                    // beans, methods.
                    if (moduleName.equals("beanModule"))
                    {
                        allSamples.add(packContainer(modStats[i]));
                        allSamples.add(packObjectPool(modStats[i]));
                        allSamples.add(packEJB(modStats[i]));
                        allSamples.add(packEJBMethod(modStats[i]));
                    }
                    else
                    if (moduleName.equals("cacheModule"))
                    {
                        allSamples.add(packSample(modStats[i], 67, false, serverName));

                        // Only the first child of the cache module is used as the template group;
                        // it is preprocessed and packed as type 68.
                        subStats = (com.ibm.websphere.pmi.stat.Stats[])modStats[i].getSubStats();
                        preprocessWASPmiStats (subStats[0], 68);
                        allSamples.add(packSample(subStats[0], 68, false, serverName));
                    }
                    else
                    if (moduleName.equals("connectionPoolModule"))
                    {
                        allSamples.add(packSample(modStats[i], 7, false, serverName));
                    }
                    else
                    if (moduleName.equals("j2cModule"))
                    {
                        preprocessWASPmiStats(modStats[i], 69);
                        allSamples.add(packSample(modStats[i], 69, false, serverName));
                    }
                    else
                    if (moduleName.equals("webAppModule"))
                    {
                        allSamples.add(packSample(modStats[i], 8, false, serverName));
                        subStats = (com.ibm.websphere.pmi.stat.Stats[])modStats[i].getSubStats();
                        // Each web application child also becomes its own type 9 sample of servlet
                        // rows.
                        for (int j = 0; j < subStats.length; j++)
                            allSamples.add(packSample(subStats[j], 9, false, serverName));
                    }
                    else
                    if (moduleName.equals("orbPerfModule"))
                    {
                        allSamples.add(packSample(modStats[i], 70, false, serverName));
                        subStats = (com.ibm.websphere.pmi.stat.Stats[])modStats[i].getSubStats();
                        // The ORB module's first child is packed as the interceptor sample.
                        allSamples.add(packSample(subStats[0], 71, false, serverName));
                    }
                    else
                    if (moduleName.equals("jvmRuntimeModule"))
                    {
                        // JVM runtime has no sample of its own; its values go into the final row.
                        sbuf.append(packJvmRuntime(modStats[i]));
                    }
                    else
                    if (moduleName.equals("transactionModule"))
                    {
                        allSamples.add(packSample(modStats[i], 3, false, serverName));
                    }
                    else
                    if (moduleName.equals("threadPoolModule"))
                    {
                        // Preprocessing runs before both the type 73 sample and the thread pool
                        // part of the final row, so both see the free pool statistic.
                        preprocessWASPmiStats(modStats[i], 73);
                        allSamples.add(packSample(modStats[i], 73, false, serverName));
                        sbuf.append(packThreadPools(modStats[i], serverName));
                    }
                    else
                    if (moduleName.equals("servletSessionsModule"))
                    {
                        allSamples.add(packSample(modStats[i], 72, false, serverName));
                        int instruLevel = modStats[i].getLevel();
                        sbuf.append("session_il").append('=').append(instruLevel).append(delimiter);
                        if (instruLevel > 0)
                        {
                            // only save session Stats when level > 0
                            sbuf.append(packStats(modStats[i], 1));
                        }
                    }
                    else
                    if (moduleName.equals("wlmModule"))
                    {
                        //hard coded sequence: first wlmClient then wlmServer
                        subStats = (com.ibm.websphere.pmi.stat.Stats[])modStats[i].getSubStats();
                        allSamples.add(packSample(subStats[0], 74, false, serverName));
                        allSamples.add(packSample(subStats[1], 75, false, serverName));
                    }
                }
                catch (Throwable th)
                {
                    // Throwable is caught per module, so a module missing an expected child loses
                    // only its own samples.
                    logger.error ("e takeSamples: Exception thrown while processing sub Stats data in module " + moduleName + " : " + th.getMessage(), th);
                }

            }
        }
        // Added last, so consumers find the server-level row at the end of the list.
        KWEPMISample pmiSample = new KWEPMISample(1);
        pmiSample.addARow(sbuf.toString());
        allSamples.add(pmiSample);
        if (logger.isDebugEnabled())
        {
            logger.debug("d takeSamples: Samples Obtained for " + serverName + " : ");
            Iterator it = allSamples.iterator();
            while (it.hasNext())
            {
                logger.debug (it.next().toString());
            }
            logger.debug("< takeSamples - " + serverName);
        }
        return allSamples;
    }

    /**
     * Creates a new console handle on each call. Level 15 redirects standard output and error to
     * files named after the RAS1 log: /tmp/kwe.log gives /tmp/kwe_STDOUT.log and
     * /tmp/kwe_STDERR.log; without a .log name fixed relative file names are used. Any other level
     * suppresses console output.
     */
    protected static void setSystemConsoleHandle (int tracingLevel)
    {
        logger.debug ("> setSystemConsoleHandle");
        consoleHandle = new KWESystemConsoleHandle();

        if (tracingLevel == 15)
        {
            // redirect stdout and stderr to <RAS1 log name>_STDOUT and .._STDERR logs
            String tempName = null;
            int dotPos = -1;
            if (javaRAS1FileName != null)
            {
                dotPos = javaRAS1FileName.lastIndexOf (".log");
                if (dotPos != -1)
                {
                    tempName = javaRAS1FileName.substring (0, dotPos);
                }
            }
            if (tempName != null)
            {
                consoleHandle.redirectStdOut (tempName + "_STDOUT.log");
                consoleHandle.redirectStdErr (tempName + "_STDERR.log");
                logger.info ("i setSystemConsoleHandle - System.out is redirected to: " + tempName + "_STDOUT.log");
                logger.info ("i setSystemConsoleHandle - System.err is redirected to: " + tempName + "_STDERR.log");
            }
            else
            {
                consoleHandle.redirectStdOut ("KWERAS1_Java_STDOUT.log");
                consoleHandle.redirectStdErr ("KWERAS1_Java_STDERR.log");
                logger.info ("i setSystemConsoleHandle - KWERAS1_Java_STDOUT.log");
                logger.info ("i setSystemConsoleHandle - KWERAS1_Java_STDERR.log");
            }
        }
        else
        {
            // suppress system console messages, including system.out and system.err
            consoleHandle.suppressConsole();
            logger.info ("i setSystemConsoleHandle - Console message is suppressed");
        }

        logger.debug ("> setSystemConsoleHandle");
    }

    /**
     * Chooses the log that receives verbose GC output from this process's JVM vendor string:
     * stderr by default, stdout for two listed vendor prefixes. The vendor checked is the agent's
     * own JVM.
     */
    private String getVerboseGCLog (String stdOutLog, String stdErrLog)
    {
        logger.debug ("> getVerboseGCLog");
        String verboseGCLogFileName = stdErrLog;

        String jvmVendor = System.getProperty ("java.vm.vendor");
        // default - verbose GC log is STDERR
        if (jvmVendor.startsWith ("Sun Microsystems"))
            verboseGCLogFileName = stdOutLog;
        else if (jvmVendor.startsWith ("Hewlett-Packard"))
            verboseGCLogFileName = stdOutLog;
        else if (jvmVendor.startsWith ("IBM"))
            verboseGCLogFileName = stdErrLog;

        if (logger.isDebugEnabled())
        {
            logger.debug ("d Verbose GC Log File = " + verboseGCLogFileName);
            logger.debug ("< getVerboseGCLog");
        }
        return verboseGCLogFileName;
    }

    /**
     * Creates a fresh deployment manager PmiClient on each call and leaves dmgrPmiClient null when
     * that fails.
     */
    private void getDmgrPmiClient() {
        logger.debug("> getDmgrClient");
        try{
            dmgrPmiClient = new PmiClient(dMgrNodeName,dMgrServerPort,"WAS50",false, dMgrConnectionType);
            logger.debug("< getDmgrClient");
        }catch(RemoteException re){
            dmgrPmiClient=null;
            logger.error("e getDmgrClient - Cannot create PmiClient for the CellManager",re);
            logger.debug("< getDmgrClient");
        }
    }

    /**
     * Builds jvmConfig from system properties: the candle.home directory, the agent config file,
     * the OS name and the JVM version. The library path picks a platform subdirectory under
     * candleHome, and the boot class path lists kwescl.<jvmVersion>.jar and kwewa.jar in the
     * classes directory.
     */
    private void createJVMConfigFromSysProps()
    {
        logger.debug("> createJVMConfigFromSysProps");

        String wasHome = wasHomeDir;
        String candleHome = System.getProperty("candle.home");
        String agentParmFile = System.getProperty("candle.kweagent.config.file");
        String osName = System.getProperty("os.name").toUpperCase();
        String jvmVersion = System.getProperty("java.vm.version");
        String instrumentFile = "kweinstr.xml";
        String kweProfLibPath = "";

        // The home property must be set; a trailing separator is added.
        if (candleHome.charAt(candleHome.length() - 1) != File.separatorChar)
            candleHome = candleHome + File.separator;

        // Systems other than the four listed use candleHome itself with its trailing separator
        // removed.
        if(osName.indexOf("AIX")!=-1)
            kweProfLibPath=candleHome+"aix433/we/lib";
        else if(osName.indexOf("HP-UX")!=-1)
            kweProfLibPath=candleHome+"hp11/we/lib";
        else if(osName.indexOf("SUNOS")!=-1)
            kweProfLibPath=candleHome+"sol273/we/lib";
        else if(osName.indexOf("LINUX")!=-1)
            kweProfLibPath=candleHome+"li6243/we/lib";
        else
            kweProfLibPath=candleHome.substring(0,candleHome.length()-1);
        StringBuffer sbuf = new StringBuffer();

        String candleClassesDir = "";
        if (osName.indexOf ("WINDOWS") == -1)
            candleClassesDir = candleHome + "classes" + File.separator;
        else
            candleClassesDir = candleHome;
        // Fix java version
        if (osName.indexOf("HP-UX") != -1)
        {
            // The version keeps only the second space-separated token. Example: a 1.4.2 b becomes
            // 1.4.2; a string with fewer than two spaces stays as it is.
            int k1 = jvmVersion.indexOf (" ");
            if (k1 != -1)
            {
                int k2 = jvmVersion.indexOf (" ", k1 + 1);
                if (k2 != -1)
                {
                    jvmVersion = jvmVersion.substring (k1 + 1, k2);
                }
            }
        }
        // Semicolons and colons become underscores, so a version 1.4:2 gives kwescl.1.4_2.jar.
        jvmVersion = jvmVersion.replace (';', '_');
        jvmVersion = jvmVersion.replace (':', '_');
        sbuf.append(candleClassesDir + "kwescl").append(".").append(
                jvmVersion).append(".jar");
        sbuf.append(File.pathSeparator).append(candleClassesDir + "kwewa.jar");

        String xBootClassPath = sbuf.toString();

        if (logger.isDebugEnabled())
        {
            logger.debug ("d wasHome =             " + wasHome);
            logger.debug ("d candleHome =          " + candleHome);
            logger.debug ("d cellName =            " + cellName);
            logger.debug ("d adminConfigNodeName = " + adminConfigNodeName);
            logger.debug ("d agentParmFile =       " + agentParmFile);
            logger.debug ("d instrumentFile =      " + instrumentFile);
            logger.debug ("d kweProfLibPath =      " + kweProfLibPath);
            logger.debug ("d xBootClassPath =      " + xBootClassPath);
        }
        jvmConfig = new KWEWAGCJVMSetup (wasHome, candleHome, cellName,
                adminConfigNodeName, agentParmFile, instrumentFile,
                kweProfLibPath, xBootClassPath);
        logger.debug("< createJVMConfigFromSysProps");
    }

    /**
     * Base installs: one admin client per known server; failures store null so later calls retry.
     */
    private void createAdminClientCollection()
    {
        logger.debug ("> createAdminClientCollection");
        Set set = allServers.keySet();
        Iterator iterator = set.iterator();
        String serverName = null;

        while(iterator.hasNext()){
            serverName = (String)iterator.next();
            updateBASEAdminClient(serverName);
        }
        logger.debug ("< createAdminClientCollection");
    }

    /**
     * Base installs: one PmiClient per known server; failures store null so later calls retry.
     */
    private void createPMIClientCollection()
    {
        logger.debug ("> createPMIClientCollection");
        Set set = allServers.keySet();
        Iterator iterator = set.iterator();
        String serverName = null;

        while(iterator.hasNext()){
            serverName = (String)iterator.next();
            updateBASEPmiClient(serverName);
        }
        logger.debug ("< createPMIClientCollection");
    }

    /**
     * With null, collects the single row of each server's status sample in map order; with a name,
     * returns that server's sample.
     */
    private KWEPMISample getBASEServerStatus(String _serverName)
    throws KWEPMIException{
        logger.debug("> getBASEServerStatus");
        KWEPMISample wasSample = new KWEPMISample(101);
        Set set = allServers.keySet();
        Iterator iterator = set.iterator();
        String serverName = null;
        KWEPMISample tempSample = null;
        if(_serverName ==null){
            while(iterator.hasNext()){
                serverName = (String)iterator.next();
                tempSample = getABASEServerStatus(serverName);
                wasSample.addARow(tempSample.getARow(0));
            }
        }else{
            wasSample = getABASEServerStatus(_serverName);
        }
        logger.debug("< getBASEServerStatus");
        return wasSample;
    }


    /**
     * Base-install status for one server through its own admin client, recreated when missing.
     * Pid, state and start time come from the server MBean, and a start time of -2 marks the
     * server INACCESSIBLE. Any failure marks it inaccessible and nulls both cached clients so the
     * next call recreates them.
     */
    private KWEPMISample getABASEServerStatus(String _serverName)
        throws KWEPMIException{
        logger.debug ("> getABASEServerStatus");
        KWEPMISample wasSample = new KWEPMISample(101);
        KWEWAS5ServerEntry serverEntry = null;
        Properties props = null;
        AdminClient anAdminClient = null;
        PmiClient aPmiClient = null;
        Stats stats = null;
        long lJVMStartTime = -1;
        String serverPID="-1";
        String serverStatus = null;
        Set jvmObjSet = null;

        serverEntry = getServerEntry(_serverName);

        // servername invalid
        if (serverEntry == null)
        {
            logger.error ("e getABASEServerStatus - Wrong WAS server name");
            String[] errVars = new String[1];
            errVars[0] = _serverName;
            logger.debug ("< getABASEServerStatus");
            throw new KWEPMIException (2, 105, errVars);
        }

        // get PmiClient if possible
        aPmiClient = (PmiClient)pmiclients.get(_serverName);

        anAdminClient = (AdminClient)adminclients.get(_serverName);
        // check if adminClient ok or not
        if (anAdminClient == null) {
            updateBASEAdminClient (_serverName);
            anAdminClient = (AdminClient) adminclients.get(_serverName);
        }


        // A PmiClient is created after a successful MBean read if the server has none yet.
        if(anAdminClient != null){
            try{
                ObjectName serverMBean = anAdminClient.getServerMBean();
                serverPID = getServerPid(anAdminClient, serverMBean);
                serverStatus = getServerState(anAdminClient, serverMBean);
                lJVMStartTime = getJVMStartTime(_serverName, anAdminClient);
                // -1 still counts as reachable; only -2 means the server could not be read.
                if (lJVMStartTime > -2)
                {
                    serverEntry.setStartTime (lJVMStartTime);
                    serverEntry.setPid (serverPID);
                    serverEntry.setState (serverStatus);
                }
                else
                {
                    logger.debug ("d PMI not available for server=" + _serverName);
                    serverEntry.setStartTime (lJVMStartTime);
                    serverEntry.setPid (serverPID);
                    serverEntry.setState ("INACCESSIBLE");
                }

                if (aPmiClient == null) {
                    updateBASEPmiClient (_serverName);
                }

            }catch(Exception e){
                serverEntry.setState ("inaccessible");
                serverEntry.setPid ("-1");
                serverEntry.setStartTime (-1);
                adminclients.put (_serverName, null);
                pmiclients.put (_serverName, null);
            }
        }else{
            // Without an admin client a server not at status 5 becomes inaccessible; the pid stays
            // -1.
            if (serverEntry.getStatus() != 5)
            {
                serverEntry.setState ("inaccessible");
            }
            serverEntry.setPid (serverPID);
            serverEntry.setStartTime (-1);
            pmiclients.put (_serverName,null);
        }

        wasSample.addARow (buildSampleRow(serverEntry));

        logger.debug("< getABASEServerStatus");
        return wasSample;
    }

    /**
     * Creates an admin client from the server's preferred JMX properties and returns whether that
     * succeeded.
     */
    private boolean updateBASEAdminClient (String _serverName)
    {
        logger.debug ("> updateBASEAdminClient");
        boolean isUpdateSuccessful = false;
        AdminClient anAdminClient = null;
        KWEWAS5ServerEntry serverEntry = getServerEntry(_serverName);

        Properties props = serverEntry.getPerferredJmxProperties();
        try
        {
            anAdminClient = AdminClientFactory.createAdminClient (props);
            adminclients.put (_serverName, anAdminClient);
            isUpdateSuccessful = true;
        }
        catch (ConnectorException ce)
        {
            logger.debug ("d Cannot create AdminClient for [" + _serverName + "] Reason: " + ce.toString());
            adminclients.put (_serverName, null);
        }
        logger.debug ("< updateBASEAdminClient");

        return isUpdateSuccessful;
    }
	
	
	/**
	 *  Update the PMI Client object for a BASE server
	 */
	private boolean updateBASEPmiClient(String _serverName) {
		// Uses the same preferred JMX host, port and type; any exception stores null and returns
		// false.
		logger.debug( "> updateBASEPmiClient" );
		
		boolean isUpdateSuccessful = false;
		PmiClient aPmiClient = null;
		KWEWAS5ServerEntry serverEntry = getServerEntry(_serverName);
		Properties props = serverEntry.getPerferredJmxProperties();
		String hostName = props.getProperty("host");
		String portNumber = props.getProperty("port");
		String connectionType = props.getProperty("type");
		
		try {
			aPmiClient = new PmiClient( hostName, portNumber, "WAS50", false, connectionType);
			pmiclients.put(_serverName, aPmiClient);
			isUpdateSuccessful = true;
		}
		catch( Exception e ) {
			logger.debug( "d Cannot create PmiClient for [" + _serverName + "] Reason: " + e.toString() );
			pmiclients.put(_serverName, null);
		}
		logger.debug( "< updateBASEPmiClient" );
		return isUpdateSuccessful;
	}
	
	
	/**
	 * This method returns a sample that contains the _AdminServer_ row,
	 * built from the first started server.
	 *
	 * @return KWEPMISample (one row)
	 */
	private KWEPMISample getBASEAdminServer() throws KWEPMIException {
		logger.debug( "> getBASEAdminServer" );
		
		Set set = allServers.keySet();
		Iterator iterator = set.iterator();
		String serverName = null;
		KWEPMISample adminSample = new KWEPMISample (100);
		boolean isAtLeastOneServerRunning = false;
		KWEWAS5ServerEntry serverEntry = null;
		
		/* The first running server will be assigned as AdminServer */
		while (iterator.hasNext()) {
			serverName = (String)iterator.next();
			serverEntry = getServerEntry(serverName);
			// State comparison ignores case; the first STARTED server in map order is used, and
			// none raises 101.
			if (serverEntry.getState().equalsIgnoreCase("STARTED")) {
				isAtLeastOneServerRunning = true;
				break;
			}
		}
		
		if (isAtLeastOneServerRunning) {
			adminSample.addARow(buildSampleRow (serverEntry));
			logger.debug( "< getBASEAdminServer" );
			return adminSample;
		}
		else {
			String[] errVars = new String[1];
			errVars[0] = "All servers are offline";
			logger.debug( "< getBASEAdminServer - All servers are offline" );
			throw new KWEPMIException (0, 101, errVars);
		}
	}
	
	
	/**
	 * Returns an array of PerfLevelSpec objects that enumerate the PMI
	 * metric subsets and instrumetation levels that the specified
	 * server supports.
	 *
	 * @see PerfLevelSpec()
	 */
	private PerfLevelSpec[] getBASEInstrumentationLevel (String _serverName) throws PmiException {
		// A missing per-server client is reported as a PmiException, so callers handle it like any
		// PMI failure.
		logger.debug( "> getBASEInstrumentationLevel" );
		
		PmiClient aClient = (PmiClient)pmiclients.get(_serverName);
		PerfLevelSpec[] tempSpecs = null;
		
		if (aClient != null) {
			tempSpecs = aClient.getInstrumentationLevel(adminConfigNodeName, _serverName);
			logger.debug( "< getBASEInstrumentationLevel" );
			return tempSpecs;
		}
		else {
			throw (new PmiException("No PmiClient object is available for " + _serverName));
		}
	}
	
	
	/**
	 * Sets the instrumentation levels of the server through its PmiClient object.
	 *
	 * @see PerfLevelSpec()
	 */
	private void setBASEInstrumentationLevel (String _serverName,
									PerfLevelSpec[] _curSpecs, boolean _isRecursive) throws PmiException {
		logger.debug( "> setBASEInstrumentationLevel" );
		
		PmiClient aClient = (PmiClient)pmiclients.get(_serverName);
		
		if (aClient != null) {
			aClient.setInstrumentationLevel(adminConfigNodeName, _serverName, _curSpecs, _isRecursive);
			logger.debug( "< setBASEInstrumentationLevel" );
			return;
		}
		else {
			throw (new PmiException("No PmiClient object is available for " + _serverName));
		}
	}
	
	
	/**
	 * Retrieve multiple PMI data value sets.
	 * @param perfDesList (List containing PMI data identifiers)
	 * @param isRecursive
	 *
	 * @return CpdCollection[] (PMIs data values)
	 */
	private CpdCollection[] getBASEPmiData(PerfDescriptorList perfDesList, boolean isRecursive) throws KWEPMIException {
		logger.debug("> getBASEPmiData_2");
		
		if (logger.isDebugEnabled()) {
			PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
			StringBuffer sbuf = new StringBuffer(1000);
			
			for (int i = 0; i < allPerfDes.length; i++) {
				sbuf.append(allPerfDes[i].getFullName()).append(" ");
			}
			logger.debug("d getBASEPmiData_2 for [" + sbuf.toString() + "] ");	
		}
		String serverName = null;
		CpdCollection[] tempCollection = null;
		
		/* The server name is taken from the first descriptor of the list. */
		PerfDescriptor[] tempPDs = perfDesList.getDescriptors();
		if (tempPDs != null && tempPDs.length > 0) {
			serverName = tempPDs[0].getServerName();
		}
		// All descriptors must belong to the first descriptor's server, since only its client is
		// used; an empty list finds no client and raises 116.
		PmiClient aPmiClient = (PmiClient)pmiclients.get(serverName);
		if (aPmiClient != null) {
			try {
				tempCollection = aPmiClient.gets (perfDesList, isRecursive);
			}
			catch( PmiException e ) {
				PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
				StringBuffer sbuf = new StringBuffer(1000);
				for (int i = 0; i < allPerfDes.length; i++) {
					sbuf.append(allPerfDes[i].getFullName()).append(" ");
				}
				logger.error("e getBASEPmiData_2 for [" + sbuf.toString() + "] - " +
												"Can not get PMI data", e);
				String[] errVars = new String[2];
				errVars[0] = sbuf.toString();
				errVars[1] = aPmiClient.getErrorMessage();
				logger.debug("< getBASEPmiData_2 - failed");
				throw new KWEPMIException( 2, 116, errVars);
			}
			if (tempCollection == null) {
				PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
				StringBuffer sbuf = new StringBuffer(1000);
				
				for (int i = 0; i < allPerfDes.length; i++) {
					sbuf.append(allPerfDes[i].getFullName()).append(" ");
				}
				logger.error("e getBASEPmiData_2 for [" + perfDesList.toString() + "] -" +
																"PMI data is null");	
				String[] errVars = new String[1];
				errVars[0] = sbuf.toString();
				logger.debug("< getBASEPmiData_2 - failed");
				throw new KWEPMIException( 2, 117, errVars);
			}
			logger.debug("< getBASEPmiData_2");
			return tempCollection;
		}
		else {
			PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
			StringBuffer sbuf = new StringBuffer(1000);
			
			for (int i = 0; i < allPerfDes.length; i++) {
				sbuf.append(allPerfDes[i].getFullName()).append(" ");
			}
			String[] errVars = new String[2];
			errVars[0] = sbuf.toString();
			errVars[1] = "No PmiClient object is available for " + serverName;
			logger.debug("e getBASEPmiData_2 - failed");
			throw new KWEPMIException( 2, 116, errVars);
		}
	}
	
	
	/**
	 * Retrieve the data value for the specified PerfDescriptor.
	 *
	 * @param perfDes
	 * @return CpdCollection
	 */
	private CpdCollection getBASEPmiData(PerfDescriptor perfDes, boolean isRecursive) throws KWEPMIException {
		// Uses the client of the descriptor's own server; a missing client raises 116.
		logger.debug( "> getBASEPmiData_1" );
		
		if (logger.isDebugEnabled()) {
			String[] path = perfDes.getPath();
			StringBuffer sbuf = new StringBuffer(256);
			
			for (int i = 0; i < path.length; i++) {
				sbuf.append(path[i]).append(" ");
			}
			logger.debug("d getBASEPmiData_1 for [" + sbuf.toString() + 
															"]" );
		}
		CpdCollection tempCollection = null;
		String serverName = perfDes.getServerName();
		PmiClient aPmiClient = (PmiClient)pmiclients.get(serverName);
		
		if (aPmiClient != null) {
			try {
				tempCollection = aPmiClient.get( perfDes, isRecursive );
			}
			catch( PmiException e ) {
				logger.error("e getBASEPmiData_1 for [" + perfDes.toString() + 
																"]", e);
				String[] errVars = new String[2];
				errVars[0] = perfDes.getFullName();
				errVars[1] = aPmiClient.getErrorMessage();
				logger.debug("< getBASEPmiData_1 - failed");
				throw new KWEPMIException( 2, 116, errVars);
			}
			if (tempCollection == null) {
				logger.error("e getBASEPmiData_1 for [" + perfDes.toString() + "] - " +
																"PMI data is null");	
				String[] errVars = new String[1];
				errVars[0] = perfDes.getFullName();
				logger.debug("< getBASEPmiData_1 - failed");
				throw new KWEPMIException( 2, 117, errVars);
			}
			logger.debug( "< getBASEPmiData_1" );
			return tempCollection;
		}
		else {
			String[] errVars = new String[2];
			errVars[0] = perfDes.getFullName();
			errVars[1] = "No PmiClient object is available for " + serverName;
			logger.debug("e getBASEPmiData_1 - failed");
			throw new KWEPMIException( 2, 116, errVars);
		}
	}
	
	
	/**
	 * For a given BASE server, process various PMI configuration options.
	 *
	 * @return PMIStatsConfigRC
	 */
	private int processBASEConfigRequest( String _serverName,
											boolean _wla, boolean _vgc ) {
		// Needs the server's admin client and status 3 to build a config service; otherwise
		// returns 125 without changes.
		logger.debug( "> processBASEConfigRequest" );
		int rc = 0;
		KWEWAS5ServerEntry serverEntry = getServerEntry(_serverName);
		AdminClient anAdminClient = (AdminClient)adminclients.get(_serverName);
		ConfigServiceProxy configService = null;
		
		// The server entry must exist; callers pass names of known servers.
		if (anAdminClient != null && serverEntry.getStatus() == 3) {
			try {
				configService = new ConfigServiceProxy(anAdminClient);
			}
			catch (Exception e) {
				// The request is reported as not processed below.
				logger.error("e processBASEConfigRequest - ConfigServiceProxy creation failed for Server [" +
							 _serverName + "]", e);
			}
		}
		if (configService != null) {
			/* The JVM configuration object is created only once. */
			if (jvmConfig == null) {
				createJVMConfigFromSysProps();
			}
			rc = jvmConfig.processConfigRequest(configService, _serverName,
												_wla, _vgc );
		}
		else {
			logger.info("Could not create ConfigServiceProxy object for Server [" + _serverName + "]." +
				"Please start the server and reissue the TakeAction Command");
			rc = 125;
		}
		logger.debug( "< processBASEConfigRequest" );
		return rc;
	}

	/** Get data from PMIValue in a String type. Currently handles CountStatistic,
	 * RangeStatistic and TimeStatistic data.
	 * @param valueType Selects which value of the statistic is returned.
	 * @return String Performance statistics of a certain type.
	 */
	private String getPerfValue(Statistic pmiValue, int valueType)
	{
		// Value index for time statistics: 5 mean, 2 min, 3 max, 1 total, 4 count. For range
		// statistics: 5 mean, 6 high water mark, 7 low water mark, 4 current. Other indexes give
		// the composite text; count statistics always give the count.
		String value = null;

		PmiDataInfo data=pmiValue.getDataInfo();
		if (data == null) {
		    return null;
		}

		try
		{
			switch (data.getType())
			{
				case 2:
					  CountStatisticImpl plong=(CountStatisticImpl)pmiValue;
					  value=Long.toString(plong.getCount());
					  break;

				case 4:
					  TimeStatisticImpl pstat=(TimeStatisticImpl)pmiValue;
					  switch (valueType)
					  {
					  case 5:
						   value=Double.toString(pstat.getMean());
						   break;
					  case 2:
						   value=Long.toString(pstat.getMin());
						   break;
					  case 3:
						   value=Long.toString(pstat.getMax());
						   break;
					  case 1:
					  	   value=Long.toString(pstat.getTotal());
						   break;
				      case 4:
						   value= Long.toString(pstat.getCount());
						   break;
					  default:
						   value = pstat.getTotal()+"/"+pstat.getCount();
						   break;
					  }
					  break;


				case 5:
					  RangeStatisticImpl pload=(RangeStatisticImpl)pmiValue;
					  switch (valueType)
					  {
					  case 5:
						   value=Double.toString(pload.getMean());
						   break;
					  case 6:
						   value=Long.toString(pload.getHighWaterMark());
						   break;
					  case 7:
						   value=Long.toString(pload.getLowWaterMark());
						   break;
					  case 4:
						   value=Long.toString(pload.getCurrent());
						   break;
					  default:
						   value = pload.getIntegral()+"/"+(pmiValue.getLastSampleTime()-pmiValue.getStartTime());
						   break;
					  }
					  break;

				default:
					  value = null;
			}

		}
		catch (RuntimeException rne)
		{
			logger.error("e getPerfValue - Exception caught: Attribute Name = " + data.getName() + " : " + rne.getMessage(), rne);
		}

		return value;

	}
	
	/**
	 * Returns the valueType id mappings for the given sampleType,
	 * or null if the sampleType has none.
	 *
	 * @param sampleType
	 */
	protected int[][] assignPmiDataValueMapping(int sampleType) {
		
		// Only servlet sessions (72) have per-value expansion; other types return null and
		// packStats writes single values.
		int[][] valueMappings = (int[][])null;
		
		 if (sampleType == 72) valueMappings = SERVLET_SESSIONS_ATTRIBUTE_VALUES;
		
		return valueMappings;
	}

	
	/** The sample keys initialization uses the sampleKeysSampleTypes array to copy the array of values in sampleKeys into the final datastructure returnInitSampleKeys, indexed by sample type.
	 */
	private String[][] initSampleKeys() {
		// 76 slots cover sample types 0 to 75; types not listed in sampleKeysSampleTypes stay
		// null. Example: if sampleKeysSampleTypes[i] is 73, sampleKeys[i] is copied into slot 73.
		String[][] returnInitSampleKeys = new String[76][];
		int NextSampleType = 0;
		for ( int i = 0 ; i < KWEPMIConstants.sampleKeysSampleTypes.length ; i++ ) {
			NextSampleType = KWEPMIConstants.sampleKeysSampleTypes[i];
			returnInitSampleKeys[NextSampleType] = new String[3];
			returnInitSampleKeys[NextSampleType][0] = KWEPMIConstants.sampleKeys[i][0];
			returnInitSampleKeys[NextSampleType][1] = KWEPMIConstants.sampleKeys[i][1];
			returnInitSampleKeys[NextSampleType][2] = KWEPMIConstants.sampleKeys[i][2];
		}
		
		return returnInitSampleKeys;
	}
	
	
	/** 
	 * This method returns the PMI extensions for a given sampleType.
	 *
	 * @param sampleType
	 * @return String[]
	 */
	
	public String[] assignKWEPmiExtensions (int sampleType) {
		// Extensions exist only for types 68 and 73; other types return null.
		String[] extensionAttrs = null;
		
		switch (sampleType) {

		case 68:
		    extensionAttrs = CN_CACHE_EXTENSION;
		    break;	
			
		case 73:
			extensionAttrs = CN_THREADPOOL_EXTENSION;
			break;
			
		default:
		}
		
		return extensionAttrs;
	}
		
	/** 
	 * Preprocess WAS PMI stats in the passed Stats object. 
	 * In turn distributes processing to the appropriate method depending on the
	 * sampleType.
	 *
	 * @param stat
	 * @param sampleType
	 */
	public void preprocessWASPmiStats (com.ibm.websphere.pmi.stat.Stats stat, int sampleType) {

		// Dispatches to the cache (68), J2C (69) and thread pool (73) preprocessors, which add or
		// adjust statistics in place. Exceptions are logged, leaving the Stats as far as
		// processed.
		logger.debug( "> preprocessWASPmiStats" );

		if (stat == null) {
			logger.debug( "< preprocessWASPmiStats - Null Stats object" );
			return;
		}
		
		try {
			switch (sampleType) {
			
			case 68:
				preprocessDynaCachePmiStats (stat, sampleType);
				break;
				
			case 69:
				preprocessJ2CConnPoolStats (stat, sampleType);
				break;

			case 73:
				preprocessThreadPoolPmiStats (stat, sampleType);
				break;
				
			default:
			}
			
		} catch (Exception ex) {
			logger.error("e preprocessWASPmiStats - Exception caught: " + ex.getMessage(), ex);
		}
		
		logger.debug( "< preprocessWASPmiStats" );
	}
	
	/** Preprocess dynacache PMI stats in the passed Stats object.
	 * In particular this code will add the extended attribute
	 * cacheModule.template.percentEntry and the total of
	 * cacheModule.template.timeoutInvalidations.
	 * @param stat
	 * @param sampleType
	 */
	public void preprocessDynaCachePmiStats (com.ibm.websphere.pmi.stat.Stats stat, int sampleType) {

		// Extension ids start right after the name table: with a table of 20 names the first
		// extension gets id 20, so packStats names it from its statistic name.
		logger.debug( "> preprocessDynaCachePmiStats" );

		// cacheAttrs is the type 68 name table; only its length is needed.
		String[] cacheAttrs = assignPmiDataIdsMapping (stat, sampleType);
		int attrSize = cacheAttrs.length;
		
		String[] cacheExtAttrs = assignKWEPmiExtensions (sampleType);
		int extLen = cacheExtAttrs.length;
		
		for (int idx = 0; idx < extLen; ++idx) {
			String extAttr = cacheExtAttrs [idx];
			int extAttrId = attrSize + idx;
			if( extAttr.equals("cacheModule.template.percentEntry")==true ) {
				/* cacheModule.template.percentEntry extension */
				addCachePercentEntryStatistic (stat, extAttr, extAttrId);
			}
		}

		/* Calculate template.timeoutInvalidations
		 * by adding all the template.timeoutInvalidations values.
		 */
		calculateTotalTimeoutInvalidations (stat);
		
		logger.debug( "< preprocessDynaCachePmiStats" );
	}
	
	
	/** Calculate template.timeoutInvalidations by adding all the Template template.timeoutInvalidations values.
	 * @param stat
	 */
	private void calculateTotalTimeoutInvalidations (com.ibm.websphere.pmi.stat.Stats stat) {
		// Sums the timeout invalidation counts of all template children into a new count statistic
		// on the parent. Example: templates with 4 and 6 give 10. Nothing is added when there are
		// no children or no template has the statistic.
		logger.debug( "> calculateTotalTimeoutInvalidations" );
		
		String CACHE_ENTRIES = "cacheModule.template.timeoutInvalidations";
		CountStatisticImpl newStat = null;
		boolean dataPresent = false;
		int attrId = 25;
		String desc = "";
		String unit = "";
		String attrName = "";
		PmiDataInfo dataInfo = null;
		long totalCount = 0;
		CountStatisticImpl templStat = null;
		com.ibm.websphere.pmi.stat.Stats[] substats = (com.ibm.websphere.pmi.stat.Stats[])stat.getSubStats();
		if (substats == null) {
			return;
		}
		int len = substats.length;
		
		/* Calculate  total timeout entries.
		 * The total is added when any template has the "timeoutInvalidations" attribute.
		 */
		for (int i = 0; i < len; ++i) {
			com.ibm.websphere.pmi.stat.Stats templateStat = substats[i];
			// Templates without the statistic are skipped.
			templStat = (CountStatisticImpl)(Object)templateStat.getStatistic(CACHE_ENTRIES);
			if (templStat != null) {
				totalCount += templStat.getCount();
				// The name, description, id, data info and unit come from the first template that
				// has the attribute.
				if (!dataPresent) {
					dataPresent = true;
					attrName = templStat.getName();
					desc = templStat.getDescription();
					attrId = templStat.getDataInfo().getId();
					dataInfo = templStat.getDataInfo();
					unit = templStat.getUnit();
				}
			}
		}
		
		if (dataPresent) {
			// Start and last sample times are taken from the parent's entries statistic.
			Statistic sampleStat = (Statistic)stat.getStatistic ("cacheModule.template.entries");
			long startTime = sampleStat.getStartTime();
			long lastSampleTime = sampleStat.getLastSampleTime();
			
			newStat = new CountStatisticImpl (attrId, attrName, unit, desc, startTime, lastSampleTime);
			newStat.setDataInfo (dataInfo);
			newStat.setCount (totalCount);
			
			stat.add(newStat);
		}

		logger.debug( "< calculateTotalTimeoutInvalidations" );
		return;
	}

	
	/**
	 * Add a new extended attribute cacheModule.template.percentEntry :
	 * Cache usage ratio (in tenths of a percent) of the total cache occupied by that template.
	 *
	 * @param stat
	 * @param extAttrName
	 * @param extAttrId
	 */
	private void addCachePercentEntryStatistic (com.ibm.websphere.pmi.stat.Stats stat, String extAttrName, int extAttrId) {
		logger.debug( "> addCachePercentEntryStatistic" );
		
	    String CACHE_ENTRIES = "cacheModule.template.entries";
		/*
		 * This is a special case.
		 * cacheModule.template.percentEntry: entries/sum(template.entries)*100(%)
		 */
		double CENT = 100.00;
		Statistic countStat = null;
		CountStatisticImpl newStat = null;

		try { 

			/* first, get the entries value of the stat */
			countStat = (Statistic)stat.getStatistic ("cacheModule.template.entries");
			if (countStat == null ) {
				// Nothing is added when the parent has no entries statistic or it is not a count
				// statistic.
				return; 
			}
			
			int type = countStat.getDataInfo().getType();
			if (type != 2) {
				return; 
			}
			
			// The parent's entries count is the total. The parent's own value is 1000, all of it
			// in tenths of a percent, when the total is positive, else 0.
			long totalEntries = ((CountStatistic)countStat).getCount();
			long startTime = countStat.getStartTime();
			countStat.getDataInfo().getId();
			int level = countStat.getDataInfo().getLevel();
			String desc = "Percent of total cache entries occupied.";
			String unit = "percent";
			long lastSampleTime = 0L;
			
			PmiDataInfo newDataInfo = new PmiDataInfo (extAttrId, extAttrName, 2, level, desc);
			newStat = new CountStatisticImpl (extAttrId, extAttrName, unit, desc, startTime, lastSampleTime);
			newStat.setDataInfo (newDataInfo);
			newStat.setCount (totalEntries > 0 ? 1000L : 0L); // Shouldn't normally be zero
			
			stat.add (newStat);
			
			com.ibm.websphere.pmi.stat.Stats templateStat = null;
			CountStatistic templStat = null;
			
			com.ibm.websphere.pmi.stat.Stats[] substats = (com.ibm.websphere.pmi.stat.Stats[])stat.getSubStats();
			// Templates without children still get the parent value above.
			int len = substats == null ? 0 : substats.length;

			// Calculates the share of each template.
			for (int i = 0; i < len; ++i) {
				templateStat = substats[i];
				templStat = (CountStatistic)templateStat.getStatistic(CACHE_ENTRIES);
				if (templStat != null) {
					// Example: 25 template entries of 200 give 25 * 100 * 10 / 200 = 125, i.e.
					// 12.5 percent; a zero total gives 0.
					long templEntries = templStat.getCount();
					
					newStat = new CountStatisticImpl (extAttrId, extAttrName, unit, desc, startTime, lastSampleTime);
					newStat.setDataInfo (newDataInfo);
					
					
					long percent = totalEntries > 0 ? ((templEntries * 100L * 10L)/totalEntries) : 0L; // Shouldn't be zero
					newStat.setCount (percent);
					
					templateStat.add(newStat);
				}
			}
		}
		catch (RuntimeException ex) {
			logger.debug("Exception in addCachePercentEntryStatistic: ");
			logger.debug(ex.getMessage());
			throw (ex);
		}
		finally {
			logger.debug( "< addCachePercentEntryStatistic" );
		}
	}

	
	/** Preprocess threadpool PMI stats in the passed Stats object.
	 * In particular this code will add the extended attribute
	 * threadPoolModule.freePoolSize.
	 *
	 * @param stat
	 * @param sampleType
	 */
	public void preprocessThreadPoolPmiStats (com.ibm.websphere.pmi.stat.Stats stat, int sampleType) {

		// The free pool size statistic gets an id equal to the thread pool table length plus its
		// position in the extension list.
		logger.debug( "> preprocessThreadPoolPmiStats" );

		String[] tpoolAttrs = assignPmiDataIdsMapping (stat, sampleType);
		int attrSize = tpoolAttrs.length;
		
		String[] tpoolExtAttrs = assignKWEPmiExtensions (sampleType);
		int extLen = tpoolExtAttrs.length;
		
		for (int idx = 0; idx < extLen; ++idx) {
			String extAttr = tpoolExtAttrs [idx];
			int extAttrId = attrSize + idx;
			if( extAttr.equals("threadPoolModule.freePoolSize")==true ) {
				/* freePoolSize extension */
				addFreePoolStatistic (stat, extAttr, extAttrId);
			}
		}

		logger.debug( "< preprocessThreadPoolPmiStats" );
	}

  /**
   * Adds a range statistic for free threads to the module and to each pool having both pool size
   * and active thread statistics: current and integral are pool size minus active, times come from
   * the pool size statistic. Example: pool current 10 and active 4 give 6. The module needs both,
   * as range statistics, or nothing is added anywhere.
   */
  private void addFreePoolStatistic(com.ibm.websphere.pmi.stat.Stats stat, String extAttrName, int extAttrId) {
    if( logger.isDebugEnabled() ) {
      logger.debug("> addFreePoolStatistic");
    }

    String POOL_SIZE = "threadPoolModule.poolSize";
    String ACTIVE_POOL_SIZE = "threadPoolModule.activeThreads";

    RangeStatisticImpl newStat = null;
    Statistic avgPoolStat = (Statistic)stat.getStatistic(POOL_SIZE);
    Statistic avgActivePoolStat = (Statistic)stat.getStatistic(ACTIVE_POOL_SIZE);

    if (avgPoolStat != null && avgActivePoolStat != null && (avgPoolStat.getDataInfo().getType() == 5) ) {  // only do ranges stats

      RangeStatisticImpl rs1 = (RangeStatisticImpl)avgPoolStat;

      RangeStatisticImpl rs2 = (RangeStatisticImpl)avgActivePoolStat;

      long current = rs1.getCurrent() - rs2.getCurrent();    // a - b = c
      long integral = rs1.getIntegral() - rs2.getIntegral(); // a - b = c
      long startTime = rs1.getStartTime();
      long lastSampleTime = rs1.getLastSampleTime();
      String desc = "Average free pool size";
      String unit = rs2.getUnit();

      // assign the same level to new statistic as activeThreads
      int level = rs2.getDataInfo().getLevel();

      // create a new PmiDataInfo object and assign it to the new stats
      PmiDataInfo newDataInfo = new PmiDataInfo(extAttrId, extAttrName, 5, level, desc);

      newStat = new RangeStatisticImpl(extAttrId, extAttrName, unit, desc, startTime, lastSampleTime);
      newStat.setDataInfo(newDataInfo);

      // Water marks are copied unchanged from the pool size statistic.
      newStat.set(rs1.getLowWaterMark(),
                  rs1.getHighWaterMark(),
                  current,
                  integral,
                  startTime, lastSampleTime);

      // add the new statistic  to the parent stats.
      stat.add(newStat);

      // add the ThreadPool Average stats to module stats      
      com.ibm.websphere.pmi.stat.Stats[] subStatsList = stat.getSubStats();      
      int len = subStatsList == null ? 0 : subStatsList.length;
     
      for (int idx = 0; idx < len; idx++) {
        com.ibm.websphere.pmi.stat.Stats subStats = subStatsList[idx];
         
        avgPoolStat = (Statistic)subStats.getStatistic(POOL_SIZE);
        avgActivePoolStat = (Statistic)subStats.getStatistic(ACTIVE_POOL_SIZE);

              // must have both POOL_SIZE and ACTIVE_POOL_SIZE
        if (avgPoolStat != null && avgActivePoolStat != null) {
          rs1 = (RangeStatisticImpl)avgPoolStat;
          rs2 = (RangeStatisticImpl)avgActivePoolStat;

          current = rs1.getCurrent() - rs2.getCurrent();    // a - b = c
          integral = rs1.getIntegral() - rs2.getIntegral(); // a - b = c
          startTime = rs1.getStartTime();
          lastSampleTime = rs1.getLastSampleTime();

          newStat = new RangeStatisticImpl(extAttrId, extAttrName, unit, desc, startTime, lastSampleTime);
          newStat.setDataInfo(new PmiDataInfo(extAttrId, extAttrName, 5, rs2.getDataInfo().getLevel(), desc));

          newStat.set(rs1.getLowWaterMark(),
                      rs1.getHighWaterMark(),
                      current,
                      integral,
                      startTime, lastSampleTime);

          // add the new statistic  to the parent stats.
          subStats.add(newStat);
        }
      } // end of for loop
    }
    else {
      if( logger.isDebugEnabled() ) {
        logger.debug("< addFreePoolStatistic - Empty Average Pool Stat");
      }
      // nothing to add without both pool range statistics
      return;
    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< addFreePoolStatistic");
    }
  }

  //Summarizes the J2C connection pool information
  public void preprocessJ2CConnPoolStats(com.ibm.websphere.pmi.stat.Stats stat, int sampleType) {

    if( logger.isDebugEnabled() ) {
      logger.debug("> preprocessJ2CConnPoolStats");
    }

    //remove the stats for JMS connections
    removeJMSConnectionsStats(stat);

    // For every named counter the server-level value j2cModule.<name> is recomputed from the pools
    // below, after the JMS managed connections were subtracted.
    String[] j2cCounterNames = assignPmiDataIdsMapping(stat, sampleType);
    int len = j2cCounterNames.length;

    for (int i = 0; i < len; i++) {
      // skip unmapped counters
      if (!j2cCounterNames[i].equals("")) {
        this.calculateJ2CServerSummary(stat, "j2cModule." + j2cCounterNames[i]);
      }
    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< preprocessJ2CConnPoolStats");
    }

  }

  /**
   * Finds the jmsConnections child. Each of its children whose name contains
   * $JMSManagedConnection@ is subtracted from both that child and the server Stats and dropped;
   * the rest become the new child list.
   */
  private void removeJMSConnectionsStats(com.ibm.websphere.pmi.stat.Stats serverStat) {
    if( logger.isDebugEnabled() ) {
      logger.debug("> removeJMSConnectionsStats");
    }
    
    //get the jmsConnections stats
    com.ibm.websphere.pmi.stat.Stats jmsSubStat = serverStat.getStats("jmsConnections");

    if (jmsSubStat != null) {

      boolean jmsConnPresent = false;

      ArrayList jmsFactoryStatsList = new ArrayList();

      com.ibm.websphere.pmi.stat.Stats[] statsList = jmsSubStat.getSubStats();
      // The child list is assumed to exist once jmsConnections is found.
      int len = statsList.length;

      for (int i = 0; i < len; i++) {
        com.ibm.websphere.pmi.stat.Stats substat = statsList[i];
        String name = substat.getName();

        if (name.indexOf("$JMSManagedConnection@") == -1) {
          // copy the stats that is not 'JMSManagedConnection'
          jmsFactoryStatsList.add(substat);
        }
        else {
          // if the stats name has 'JMSManagedConnection'. subtract it from the parent's total.
          subtractStatistic(jmsSubStat, substat);
          subtractStatistic(serverStat, substat);
          jmsConnPresent = true;
        }
      }

      if (jmsConnPresent) {
        // The list is replaced only when something was removed.
        jmsSubStat.setSubStats(jmsFactoryStatsList);
      }
    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< removeJMSConnectionsStats");
    }
  }

  /**
   * Subtracts matching statistics of stat2 from stat1, matched by id; range statistics are left
   * for calculateJ2CServerSummary.
   */
  private void subtractStatistic(com.ibm.websphere.pmi.stat.Stats stat1, com.ibm.websphere.pmi.stat.Stats stat2) {
    if( logger.isDebugEnabled() ) {
      logger.debug("> subtractStatistic");
    }

    Statistic[] statisticList = ((Statistic[])stat1.getStatistics());

    if (statisticList == null) {
      // don't do anything
      return;
    }

    int len = statisticList.length;

    for (int i = 0; i < len; i++) {

      Statistic stat1Statistic = statisticList[i];

      //only subtracting counter statistics
      if (stat1Statistic.getDataInfo().getType() != 5) {

        // The id is the match key between the two Stats objects.
        int propId = stat1Statistic.getId();

        String propName = stat1Statistic.getName();

        Statistic stat2Statistic = stat2.getStatistic(propId);

        if (stat2Statistic != null) {
          //stat1 = stat1 - stat2
          stat1Statistic.update(stat1Statistic.delta(stat2Statistic));
        }
      }
    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< subtractStatistic");
    }
  }

  /**
   * For a range statistic, rebuilds the server-level integral from the pools two levels down: each
   * pool's average is its integral divided by its elapsed time, the averages are summed, and the
   * sum times the server's elapsed time becomes the new integral. Example: averages 5 and 3 over a
   * 2000 ms interval give 16000.
   */
  private void calculateJ2CServerSummary(com.ibm.websphere.pmi.stat.Stats stat,
                                                String propName) {
    if( logger.isDebugEnabled() ) {
      logger.debug("> calculateJ2CServerSummary");
    }

    com.ibm.websphere.pmi.stat.Stats[] level1SubStats = null;
    com.ibm.websphere.pmi.stat.Stats[] level2SubStats = null;

    Statistic perfStat = null;

    // set up the RangeStatistic variables
    long startTime;
    long sampleTime;
    double dIntegral = 0.0d;

    perfStat = (Statistic)stat.getStatistic(propName);

    // dont do anything if an empty perfStat object is returned
    if (perfStat == null) {
      if( logger.isDebugEnabled() ) {
        logger.debug("< calculateJ2CServerSummary - Null PerfStat Object");
      }
      return;
    }

    int statType = perfStat.getDataInfo().getType();

    switch (statType) {

      case 5:
        RangeStatisticImpl serverStatistic = (RangeStatisticImpl)perfStat;

        double totalValue = 0.0d;
        RangeStatisticImpl factPerfStat = null;

        double integral = 0.0d;
        double dStartTime = 0.0d;
        double dSampleTime = 0.0d;
        double average = 0.0d;

        level1SubStats = (com.ibm.websphere.pmi.stat.Stats[])stat.getSubStats();
        // Level one holds factories; their children hold the pool statistics.
        int len = level1SubStats == null ? 0 : level1SubStats.length;

        for (int i = 0;i < len; i++) {
          com.ibm.websphere.pmi.stat.Stats factStats = level1SubStats[i];
          level2SubStats = (com.ibm.websphere.pmi.stat.Stats[])factStats.getSubStats();

          if (level2SubStats != null) {
            int len2 = level2SubStats.length;
            for (int j = 0; j < len2; j++) {
              com.ibm.websphere.pmi.stat.Stats factStats2 = level2SubStats[j];
              factPerfStat = (RangeStatisticImpl)factStats2.getStatistic(propName);

              if (factPerfStat != null) {
                integral = factPerfStat.getIntegral();
                dStartTime = factPerfStat.getStartTime();
                dSampleTime = factPerfStat.getLastSampleTime();
                average = 0.0d;
                // A pool with no elapsed time contributes 0 instead of dividing by zero.
                if (dSampleTime > dStartTime) {
                  average = integral / (dSampleTime - dStartTime);
                }
                totalValue += average;
              }
            }
          }
        }

        // The server's own start and sample times define the interval the summed average is spread
        // over.
        startTime = serverStatistic.getStartTime();
        sampleTime = serverStatistic.getLastSampleTime();

        dIntegral = totalValue * (sampleTime - startTime);

        // Only the integral changes; low, high and current keep the server's values.
        serverStatistic.set(serverStatistic.getLowWaterMark(),
                            serverStatistic.getHighWaterMark(),
                            serverStatistic.getCurrent(),
                            Math.round(dIntegral),
                            startTime, sampleTime);

  

        break;

    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< calculateJ2CServerSummary");
    }
  }

  /**
   * Restarts applications matching any comma-separated mask and returns their names; a null or
   * empty mask list returns null. Base installs use the named server's admin client and return
   * null when none is cached; otherwise the cell client is used, created if needed, without a
   * server filter.
   */
  public List restartApps(String _AppServerName, String _NodeName, String _AppMasks)
         throws KWEPMIException
  {
    List ReturnList = null;

    //A null or empty list of app masks basically means to not do anything
    if( _AppMasks != null && _AppMasks.length() > 0)
    {
      // Each token becomes a StringMask built with true as its second argument.
      StringTokenizer AppMaskTokenizer = new StringTokenizer( _AppMasks, "," );
      //Convert the app masks into a list of StringMask objects
      ArrayList AppMaskList = new ArrayList();
      while( AppMaskTokenizer.hasMoreTokens() )
      {
        String NextAppMask = AppMaskTokenizer.nextToken();
        AppMaskList.add( new StringMask(NextAppMask, true) );
      }

      if( isBase )
      {
        //In base mode, search through the app servers specified in the configuration file
        //until an AdminClient gets found for the specified app server name.   That AdminClient
        //is then used to restart applications.
        Iterator AdminClientIterator = adminclients.entrySet().iterator();
        while( AdminClientIterator.hasNext())
        {
          Map.Entry NextEntry = (Map.Entry)AdminClientIterator.next();
          if( _AppServerName.equals((String)NextEntry.getKey()) )
          {
            AdminClient NextAdminClient = (AdminClient) NextEntry.getValue();
            //call restartAppsOnAdminClient only passing the specified AdminClient
            ReturnList = restartAppsOnAdminClient( NextAdminClient, AppMaskList, _AppServerName );
            break;
          }
        }
      }
      else  //not in base mode
      {
        //Create the cellAdminClient if it does not exist yet
        if( cellAdminClient == null )
        {
          createCellAdminClient();
        }

        //In a non-base situation, only use the cellAdminClient,
        //with no server name so that the query is not limited to one app server.
        ReturnList = restartAppsOnAdminClient( cellAdminClient, AppMaskList, null );
      }
    }

    return ReturnList;
  }


  //_AC is the AdminClient to use
  //_ListOfAppMasks is a list of StringMask objects (parsed App masks)
  //_ServerName (optional-can be null) is appended to the MBean query used to return MBeans
  private List restartAppsOnAdminClient(AdminClient _AC, List _ListOfAppMasks, String _ServerName)
          throws KWEPMIException
  {
    // Queries the AppManagement MBean, lists all applications and stops then starts each one
    // matching a mask, returning their names; any failure raises code 116.
    if( logger.isDebugEnabled() ) {
      logger.debug("> restartAppsOnAdminClient");
    }

    StringBuffer PropList = null;
    List ReturnList = new ArrayList();

    try {

      //Create the query string now, not based on app name, since will need if an exception gets thrown
      //before we even get to the point of trying to stop apps
      if( _AC != null )
      {
        //PropList is the MBean search criteria string.
        //KWE only uses the AppManagement MBean, so that MBean gets added to criteria
        PropList = new StringBuffer( "WebSphere:cell=" + cellName + ",name=AppManagement" );

        //If _ServerName is not null, then add node and server info to criteria
        if( _ServerName != null )
        {
          PropList.append( ",node=" + nodeName + ",process=" + _ServerName );
        }

        //Always have wildcard char to end of criteria
        PropList.append( ",*" );

        //Query for the specified AppManagement MBeans
        Set AllMBeans = _AC.queryNames(new ObjectName( PropList.toString() ), null);

        if( !AllMBeans.isEmpty() )
        {
          //Only the first AppManagement MBean found is used
          ObjectName AppManagement = (ObjectName) AllMBeans.iterator().next();

          //Get a list of ALL applications for this AppServer (even ones not matching app mask)
          Vector VectorOfAllApps =
            (Vector) _AC.invoke(AppManagement, "listApplications",
                                new Object[]{new Hashtable(), null},
                                new String[]{"java.util.Hashtable", "java.lang.String"});

          if( VectorOfAllApps != null )
          {
            int NumApps = VectorOfAllApps.size();
            //OuterLoop
            for( int i = 0 ; i < NumApps ; i++ )
            {
              // adminconsole is never restarted; any other application is stopped and started at
              // most once, on its first matching mask.
              String NextApp = (String) VectorOfAllApps.get(i);

              //Do not try to reset the admin console app
              if( !NextApp.equals("adminconsole") )
              {
                //InnerLoop
                Iterator AppMaskIterator = _ListOfAppMasks.iterator();
                while( AppMaskIterator.hasNext() )
                {
                  StringMask NextAppMask = (StringMask) AppMaskIterator.next();

                  //If the current application name matches the current mask, restart the application
                  if( NextAppMask.matches( NextApp ) )
                  {
                    //Stop the application
                    _AC.invoke(AppManagement, "stopApplication",
                               new Object[]{NextApp, new Hashtable(), null},
                               new String[]{"java.lang.String", "java.util.Hashtable", "java.lang.String"});

                    //Start the application
                    _AC.invoke(AppManagement, "startApplication",
                               new Object[]{NextApp, new Hashtable(), null},
                               new String[]{"java.lang.String", "java.util.Hashtable", "java.lang.String"});

                    //Add the application name to the log of what gets restarted
                    ReturnList.add( NextApp );

                    //Break out of the InnerLoop search loop (for current app)
                    break;
                  }
                } //InnerLoop

              }

            } //OuterLoop

          } //End if(VectorOfAllApps != null) stmt
        } //End if(AllMBeans.isEmpty)
      } //End if(_AC != null) statement

    } catch (Exception _Ex) {
      // Any failure, including one after some applications were restarted, raises 116 with the
      // query text; the names restarted so far are not returned.
      logger.error("e restartAppsOnAdminClient for [" + PropList.toString() + "]", _Ex);
      String[] errVars = new String[1];
      errVars[0] = PropList.toString();
      logger.debug("< restartAllAppsOnAdminClient - failed");
      throw new KWEPMIException(2, 116, errVars);
    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< restartAppsOnAdminClient");
    }

    return ReturnList;
  }

  /**
   * Reads Stats for the descriptor, runs the type's preprocessing and packs the result; a null
   * Stats gives an empty sample.
   */
  protected KWEPMISample getSample(
      String adminConfigNodeName, String serverName, ObjectName objName, StatDescriptor sd,
      boolean isRecursive, String pmiModule, String entryName, int sampleType,
      boolean isWASLevelSummary) throws KWEPMIException {
    String methodName = "getSample-3";
    if( logger.isDebugEnabled() ) {
      logger.debug("> " + methodName + " " + serverName);
    }

    com.ibm.websphere.pmi.stat.Stats pmiStat = null;

    try {
      pmiStat = getStats(adminConfigNodeName, serverName, objName, sd, isRecursive);
    }
    catch (KWEPMIException e) {
      logger.error("e " + methodName + " - failed");
      throw e;
    }

    if (pmiStat == null) {
      if( logger.isDebugEnabled() ) {
        StringBuffer sBuff = new StringBuffer(256);
        sBuff.append("< ").append(methodName).append(" - empty sample: ")
              .append("[pmiModule - ").append(entryName == null ? pmiModule : entryName)
              .append(" ServerName - ").append(serverName).append("]");
        logger.debug(sBuff.toString());
      }

      return new KWEPMISample(sampleType);
    }

    // Preprocessing runs before packing so the added statistics are written.
    preprocessWASPmiStats(pmiStat, sampleType);

    KWEPMISample tempSam = null;

    tempSam = packSample(pmiStat, sampleType, isWASLevelSummary, serverName);

    if( logger.isDebugEnabled() ) {
      logger.debug("d " + methodName + " - Sample" + NEWLINE + tempSam.toString());
      logger.debug("< " + methodName);
    }

    return tempSam;
  }

  /**
   * Base installs fall back to the cell client when a server has no client; network deployment
   * picks the cell client only for the cell manager process.
   */
  protected com.ibm.websphere.management.AdminClient getAdminClient(
      String serverName) {
    com.ibm.websphere.management.AdminClient adminClient = null;

    // The cell client is the fallback for servers whose own client is missing.
    if (isBase) {
      adminClient = (com.ibm.websphere.management.AdminClient)adminclients.get(serverName);
      if( adminClient == null )
        adminClient = cellAdminClient;
    }
    else {
      if (serverName.equals(cellManagerJVMName)) {
        adminClient = cellAdminClient;
      }
      else {
        adminClient = nodeAdminClient;
      }
    }

    return adminClient;
  }

  /**
   * Per-server client on base installs, which may be null; otherwise the Node Agent client.
   */
  protected PmiClient getPmiClient(String serverName) {
    return isBase ? (PmiClient)pmiclients.get(serverName) : ibmPmiClient;
  }

  protected static Logger getLogger() {
    return logger;
  }

  /**
   * Invokes getName on the server MBean; a missing MBean becomes a plain Exception, which callers
   * catch generically.
   */
  protected String getServerName( AdminClient adminClient, ObjectName serverMBean )
      throws ReflectionException, MBeanException, ConnectorException, Exception
  {
    String name = null;
    try
    {
      name = (String)adminClient.invoke( serverMBean, "getName", null, null );
    }
    catch (InstanceNotFoundException ex)
    {
      throw new Exception("Attribute name not found in server MBean: " + ex.getMessage());
    }
    return name;
  }

  /**
   * Invokes getPid on the server MBean, with the same handling of a missing MBean.
   */
  protected String getServerPid( AdminClient adminClient, ObjectName serverMBean )
      throws ReflectionException, MBeanException, ConnectorException, Exception
  {
    String pid = null;
    try
    {
      pid = (String)adminClient.invoke( serverMBean, "getPid", null, null );
    }
    catch (InstanceNotFoundException ex)
    {
      throw new Exception("Attribute pid not found in server MBean: " + ex.getMessage());
    }
    return pid;
  }

  /**
   * Invokes getState on the server MBean, with the same handling of a missing MBean.
   */
  protected String getServerState( AdminClient adminClient, ObjectName serverMBean )
      throws ReflectionException, MBeanException, ConnectorException, Exception
  {
    String state = null;
    if (logger.isDebugEnabled())
    {
      logger.debug("> getServerState");
      logger.debug("d getServerState - MBean = " + serverMBean);
    }
    try
    {
      state = (String)adminClient.invoke( serverMBean, "getState", null, null );
    }
    catch (InstanceNotFoundException ex)
    {
      logger.error("e getServerState - " + ex);
      logger.debug("< getServerState");
      throw new Exception("Attribute state not found in server MBean: " + ex.getMessage());
    }
    logger.debug("< getServerState");
    return state;
  }

  /**
   * Builds appserver=<name>;<levels> text for one server or, with null, for each cached server in
   * turn. A named server without a cached config gives appserver=<name>; with nothing after it.
   */
  public String getInstrumentationLevels(String serverName) {
    logger.info("> getInstrumentationLevels");

    StringBuffer returnBuff = new StringBuffer();

    String levels = "";

    if (serverName != null) {

      // The named lookup goes through the shared instance's map.
      KWEPMIConfig config = (KWEPMIConfig)pmiClient.wasPMIConfigs.get(
          serverName);
      if (config != null) {
        levels = config.getPMIInstrumentationLevels();
      }

      returnBuff.append("appserver=").append(serverName).append(";");
      returnBuff.append(levels);
    }
    else {
      // Entries appear in the map's iteration order.
      Iterator it = wasPMIConfigs.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry configEntry = (Map.Entry)it.next();
        String name = (String)configEntry.getKey();
        KWEPMIConfig config = (KWEPMIConfig)configEntry.getValue();

        if (config != null) {
          levels = config.getPMIInstrumentationLevels();
        }

        returnBuff.append("appserver=").append(name).append(";");
        returnBuff.append(levels);

      }
    }

    if( logger.isDebugEnabled() ) {
      logger.debug("Return String: " + levels);
      logger.info("< getInstrumentationLevels");
    }

    return returnBuff.toString();
  }

  /**
   * This class internally implements the listener for Notification Events regarding
   * the JVM Process from the Admin server
   */
  private class AdminNodeListener implements NotificationListener {
    /**
     * This method will handle the notification from the listened MBean.
     */
    public void handleNotification(Notification ntfyObj,
        Object handback) {
      // Updates a server entry from a Node Agent process notification.
      logger.debug("> handleNotification");

      String messageType = ntfyObj.getType();
      String state = "uninitialized";

      // Only the five process notifications are handled: running gives STARTED, stopping STOPPING,
      // stopped and failed STOPPED, starting STARTING; all others are ignored.
      if (messageType.equals("websphere.process.running") == true) {
        state = "STARTED";
      }
      else if (messageType.equals("websphere.process.stopping") == true) {
        state = "STOPPING";
      }
      else if (messageType.equals("websphere.process.stopped") == true) {
        state = "STOPPED";
      }
      else if (messageType.equals("websphere.process.starting") == true) {
        state = "STARTING";
      }
      else if (messageType.equals("websphere.process.failed") == true) {
        state = "STOPPED";
      }
      else {
        logger.debug("< handleNotification");
        //skip other message types
        return;
      }

      Properties userData = (Properties)ntfyObj.getUserData();
      // The server name comes from the processName user data property; without it nothing is
      // updated.
      String serverName = userData.getProperty("processName");

      if( logger.isDebugEnabled() ) {
        StringBuffer sBuff = new StringBuffer(128);
        sBuff.append(" d handleNotification: Application Server ").append(serverName).append(
            " status changed to ").append(state);
        logger.debug(sBuff.toString());
      }

      if (serverName != null) {

        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

        if (serverEntry != null) {

          // The new state is stored before the status is read.
          serverEntry.setState(state);

          int serverStatus = serverEntry.getStatus();

          String pid = null;
          long startTime = -1;

          // For status 3, old MBean names are cleared, the PMI namespace is reloaded with a forced
          // MBean refresh, and pid and start time are read when the Server MBean was found.
          // Failures are logged and leave pid null and start time -1.
          if (serverStatus == 3) {

            //Cache new MBeans and ObjectName

            serverEntry.clearMBeanObjects();

            //Get the server entries with the right ObjectNames set for usage
            try
            {
              getPmiNameSpaces(serverName, true);
              getPmiConfig(serverName);
              if( serverEntry.serverOName != null )
              {
                //Set the kwe pid and start time here
                pid = getServerPid( nodeAdminClient, serverEntry.serverOName );
                startTime = getJVMStartTime( serverName, nodeAdminClient );
              }
              else
              {
                if( logger.isDebugEnabled() )
                  logger.debug(" d handleNotification: MBeans not yet available for server " + serverName);
              }
            }
            catch (Exception kwex) {
              logger.error("e " + "AdminNodeListener.handleNotification: " +
                        "Server MBean for server " + serverName + " cannot be retrieved.");
            }
          }

          // At status 4 MBean names are cleared and the previous pid and start time kept; any
          // other status stores the values computed above, which are null and -1 unless the server
          // is running.
          if( serverStatus == 4 )
          {
            //MBeans are cleared when the app server is stopped
            serverEntry.clearMBeanObjects();
          }
          else
          {
            serverEntry.setPid( pid );
            serverEntry.setStartTime( startTime );
          }
          
          // The entry is put back under its own name; it is the same object already updated in
          // place.
          putServerEntry(serverName, serverEntry);
        }
      }
      else {
        logger.debug("d AdminNodeListener.handleNotification: " +
            "Server name was not populated in the userData field of JMX Notifiation message.");
      }
      logger.debug("< handleNotification");
    }
  }
}
