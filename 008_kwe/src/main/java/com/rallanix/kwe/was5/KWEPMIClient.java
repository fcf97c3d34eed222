/*
 * Connects a monitoring agent to a WebSphere Application Server cell and holds the administrative
 * and PMI clients it uses, kept as one shared instance in a static field. setRAS1LogFile must run
 * first, because it creates the static logger that most methods write to; getPMIClient then sets
 * the trace level and builds the instance on its first call. The constructor reads installation
 * paths, asks a bootstrap object for cell, node and deployment-manager details, loads the
 * configuration, and ends in connectToWAS. connectToWAS opens the deployment-manager AdminClient,
 * then the node AdminClient, then the PmiClient, and in standalone installs also builds per-server
 * collections and a status snapshot. getRemoteReferences repeats that connection sequence after
 * detaching the old node-agent listener.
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

public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {

	/**
	 * Writes a marked line straight to standard output, bypassing log4j.
	 */
	private static void prt(String strOut) {
		System.out.println("==KWEPMIClient== " + strOut + "====");
	}

	//Logger for Java RAS1 trace
	private static Logger logger = null;

	private static final String NEWLINE = System.getProperty("line.separator");

	private KWEWAGCJVMSetup jvmConfig;
	private AdminNodeListener adminNodeListener;
	/**
	 * Object name the node listener is attached to; null whenever no listener is registered.
	 */
	private ObjectName nodeAgentListenerName;
	private InitialContext ic;

	//Connection information to web sphere
	private String nodeName = null;
	private String adminConfigNodeName; 

	private String nodeAgentPort = null;
	private String nodeAgentConnectionType = null;

	/**
	 * PmiClient aimed at the node agent host, or at the deployment-manager host in a standalone
	 * install; built by getClient.
	 */
	private PmiClient ibmPmiClient;
	private String qualifiedPrefix;
	private HashMap wasPMIConfigs;

	/**
	 * Set from the cell client in createCellAdminClient and left unset if that connection fails.
	 */
	private ConfigService dmgrConfigService;

	private String dMgrServerPort=null; 
    private String dMgrNodeName=null; 
	private String dMgrConnectionType=null;

	private AdminClient cellAdminClient = null;
	private String cellManagerJVMName = null;
	private String cellManagerJVMPid = null;
	/**
	 * Stays -1 until the deployment-manager connection succeeds and its start time is looked up.
	 */
	private long cellManagerStartTime = -1L;

    /**
     * Log file name with backslashes doubled, set by setRAS1LogFile and handed to the bootstrap
     * factory in the constructor; null if that method never ran.
     */
    private static String javaRAS1FileName = null;

    //Copy of the global config for this PMI client to look up config data.
    protected static IKWEWAS5Config was5Config = null;

	protected IKWEWAS5BootStrap was5BootStrap = null;

	private String cellName = null;
	private String shortCellName = null;

    /**
     * Static, so every instance sees the same value; true when the bootstrap reports a STANDALONE
     * deployment, and the connection methods branch on it.
     */
    private static boolean isBase = false;

	private String wasHomeDir = null;
	private String wasInstanceDir = null;
	private static KWESystemConsoleHandle consoleHandle = null;

	private HashMap wasAbsoluteStdoutLogNames;
	private HashMap wasAbsoluteStderrLogNames;

	private AdminClient nodeAdminClient = null;
	protected HashMap allServers = null;
	private boolean isCellManagerActive = false;
	/**
	 * Read from the com.rallanix.kwe.admintype property and upper-cased in the constructor;
	 * defaults to NODE_AGENT.
	 */
	private String nodeOrCell = "NODE_AGENT";

	private HashMap pmiclients; 
	private HashMap adminclients; 

	/**
	 * Filled from initSampleKeys at the start of the constructor, before any directory or
	 * connection work.
	 */
	protected String[][] ClientSampleKeys = (String[][]) null;
	private HashMap clusterMBeans;
	private PmiClient dmgrPmiClient;
	private static final String JMS_CONNECTIONS = "jmsConnections";

	/**
	 * Delimiter for stat, stat vector and smart stat lists.
	 */
	protected char delimiter = '\n';

    /**
     * True while a listener is registered on a node agent MBean; reset to false at the start of
     * each registration attempt.
     */
    private boolean jmxNotificationEnabled = false;

	public char getDelimiter()
	{
		logger.debug("> getDelimiter");
		logger.debug("< getDelimiter");
		return delimiter;
	}
	public void setDelimiter(char c)
	{
		logger.debug("> setDelimiter");
		delimiter = c;
		logger.debug("< setDelimiter");
	}

	/**
	 * Shared instance created by the first successful getPMIClient call; later calls return it
	 * unchanged.
	 */
	private static KWEPMIClient pmiClient;
	
	/**
	 * Creates the class logger, attaches a file appender that overwrites the file, and writes a
	 * header of system properties, memory, locale, time zone and date. Returns false if the file
	 * cannot be opened; the root level is then OFF and the header goes to standard output instead.
	 */
	public static boolean setRAS1LogFile(String ras1FileName)
	{
		boolean isLogging = false;
		logger = Logger.getLogger("com.rallanix.kwe.was5.KWEPMIClient");

		// Double every backslash in the file name
        StringBuffer sbuf = new StringBuffer();
        // Example: C:\logs\ras.log becomes C:\\logs\\ras.log; every other character passes through
        // unchanged.
        for (int i = 0; i < ras1FileName.length(); i++) {
            char tempChar = ras1FileName.charAt(i);
            sbuf.append(tempChar);

            if (tempChar == '\\')
                sbuf.append(tempChar);
        }
        String fileName = sbuf.toString();

		javaRAS1FileName = fileName;

		PatternLayout layout = new PatternLayout("%d{ABSOLUTE} [%t] %-5p %-20c{1} %m%n");
		try
		{
			// The append flag is false, so an existing file is truncated each time this runs.
			Logger.getRootLogger().addAppender(new FileAppender(layout, fileName, false));
			Logger.getRootLogger().setLevel(Level.INFO);
			isLogging = true;
		}
		catch (IOException e)
		{
			Logger.getRootLogger().setLevel(Level.OFF);
		}

		// Print internal system information
		Runtime rt = Runtime.getRuntime();
		Properties prop = System.getProperties();
		java.util.Locale curLocale = Locale.getDefault();
		java.util.TimeZone timeZone = TimeZone.getDefault();
		java.util.Date curDate = new java.util.Date();
		
		// Reuses the buffer that held the file name, which is already copied into fileName.
		sbuf.setLength(0);
		Enumeration enumeration = prop.propertyNames();
    
    	sbuf.append("Candle CT/RAS1 Service Log").append(NEWLINE);

		while(enumeration.hasMoreElements())
		{
			String propName = (String) enumeration.nextElement();
			sbuf.append("[" + propName + "] = [" + prop.getProperty(propName) + "]").append(NEWLINE);			
		} 
		
		sbuf.append("[JVM total memory] = [" + rt.totalMemory() + "]").append(NEWLINE);

		sbuf.append("[Country] = [" + curLocale.getDisplayCountry() + "]").append(NEWLINE);
		sbuf.append("[Language] = [" + curLocale.getDisplayLanguage() + "]").append(NEWLINE);
		sbuf.append("[Display] = [" + curLocale.getDisplayName() + "]").append(NEWLINE);
		sbuf.append("[TimeZone] = [" + timeZone.getDisplayName() + "]").append(NEWLINE);
		sbuf.append("[Date] = [" + curDate.toString() + "]").append(NEWLINE);
		sbuf.append("[KBB_RAS1 File] = [" + fileName + "]");
		
		if (isLogging)
			logger.info(sbuf.toString());
		else
		{
			System.out.println("KWEPMIClient - Cannot open Java RAS1 logfile " + fileName);
			System.out.println(sbuf.toString());
		}

		return isLogging;
	} //setRAS1LogFile

	protected static void setRAS1Trace(int tracingLevel)
	{
		String ras1Level = null;
		
		// Any of bits 2, 4 or 8 selects DEBUG. Example: level 5 has bit 4 set, so DEBUG; level 1
		// or 0 gives INFO.
		if (((tracingLevel & 2) != 0) ||
			((tracingLevel & 4) != 0) || 
			((tracingLevel & 8) != 0))
		{
			ras1Level = "FlowPublic FlowPrivate State";
			Logger.getRootLogger().setLevel(Level.DEBUG);
		}
		else
		{
			ras1Level = "Error, Warning, Info";
			Logger.getRootLogger().setLevel(Level.INFO);
		}

 		logger.info("[KBB_RAS1] = [" + ras1Level + "]");

		logger.info("Trace for KWEAGENT V130");
		return;
	}

	/**
	 * Applies the tracing level and console handle on every call, but builds the instance only
	 * when none exists, so on later calls the node name and directory arguments are ignored. A
	 * failed construction leaves pmiClient null, so the next call tries again.
	 */
	public static KWEPMIClient getPMIClient(String wasVersion, int tracingLevel, 
                                            String nodeName, String wasHome, String wsInstanceHome) throws KWEPMIException
	{
		setRAS1Trace(tracingLevel);
		logger.debug("> getPMIClient");
		if (logger.isDebugEnabled())
		  logger.debug("d getPMIClient parameters: " + wasVersion + " " + tracingLevel);
		
		setSystemConsoleHandle(tracingLevel);
		
		if (pmiClient == null)
		{
			try
			{
				pmiClient = new KWEPMIClient(wasHome, nodeName, wasVersion, wsInstanceHome);
			}
			catch (KWEPMIException e)
			{
				logger.debug("d getPMIClient - failed");
				throw e;
			}
		}
		logger.debug("< getPMIClient");
		return pmiClient;
	}

	/**
	 * Passes null directories, so the constructor falls back to the system properties.
	 */
	public static KWEPMIClient getPMIClient(String wasVersion, int tracingLevel, String nodeName) throws KWEPMIException
	{
		return getPMIClient(wasVersion, tracingLevel, nodeName, null, null);
	}

	/**
	 * Explicit arguments win over the com.rallanix.kwe.washome and com.rallanix.kwe.wasinstance system
	 * properties. The home directory is required; the instance directory may stay null.
	 */
	protected KWEPMIClient(String wasHomeDirParm, String _nodeName, String wasVersion, String _wsInstanceDir) throws KWEPMIException
	{
		logger.debug("> KWEPMIClient");
		ClientSampleKeys = initSampleKeys();

		if (wasHomeDirParm==null) {
			wasHomeDir = System.getProperty("com.rallanix.kwe.washome");
		}
		else {
			wasHomeDir = wasHomeDirParm;
		}

		if (_wsInstanceDir == null) {
			wasInstanceDir  = System.getProperty("com.rallanix.kwe.wasinstance");
		} else {
			wasInstanceDir = _wsInstanceDir;
		}

		// Example: /opt/was/profiles/p1 becomes /opt/was/profiles/p1/, while a null instance
		// directory stays null.
		if (wasInstanceDir != null && !wasInstanceDir.endsWith(File.separator)) {
			wasInstanceDir = wasInstanceDir + File.separator ;
		} 

		// Keeps the caller's node name; if it is null or empty it is replaced below by the node
		// name the bootstrap reports.
		adminConfigNodeName = _nodeName;

		// Fails before any bootstrap or configuration lookup, since both are located relative to
		// this directory.
		if (wasHomeDir == null)
		{
			String[] errVars = {"Can not obtain WebSphere Application Server Installation directory"};
			KWEPMIException e = new KWEPMIException(0, 120, errVars);
			logger.fatal("e KWEPMIClient: Can not obtain WebSphere Application Server Installation directory", e);
			logger.fatal("< KWEPMIClient - failed");
			throw e;
		}
 
        //Administrative control point, defaults to NODE_AGENT
        nodeOrCell = System.getProperty("com.rallanix.kwe.admintype","NODE_AGENT").toUpperCase();

		// Ensure a trailing separator on the wasHomeDir
		if (!wasHomeDir.endsWith(File.separator))
			wasHomeDir = wasHomeDir + File.separator;

         // Any exception from the bootstrap factory becomes a KWEPMIException with code 114 and a
         // fixed message.
         try {
           was5BootStrap = KWEWAS5BootStrapFactory.getKWE5BootStrap(wasHomeDir,wasInstanceDir,javaRAS1FileName,wasVersion);
         }
         catch (Exception e) {
            String[] errVars = {"WAS Resources do not exist or are not initialized at the WAS server"};
            KWEPMIException re = new KWEPMIException(0, 114, errVars);
            logger.fatal("e KWEPMIClient: Can not obtain WebSphere Application Server Installation directory", re);
            logger.fatal("< KWEPMIClient - probable failure in Repository access");
            throw re;
         }

		// Every connection detail below comes from the bootstrap: deployment-manager host, port
		// and type feed createCellAdminClient, and in standalone installs also the node client and
		// the PmiClient.
		cellName = was5BootStrap.getCellName();
		dMgrNodeName = was5BootStrap.getDMgrNodeName();
		dMgrServerPort = was5BootStrap.getDMgrPort();
		dMgrConnectionType = was5BootStrap.getDMgrConnType();
		nodeName = was5BootStrap.getNodeName();
      
        if (adminConfigNodeName == null || adminConfigNodeName.length() == 0)
	           adminConfigNodeName = nodeName;
      
		shortCellName = was5BootStrap.getShortCellName();
		// Must be set before the maps below and before connectToWAS, which both branch on it.
		isBase = was5BootStrap.getDeploymentType().equals("STANDALONE");

		logger.info("i KWEPMICLIENT Derived operational context follows:");
		logger.info("i KWEPMICLIENT Administrative Control Point " + nodeOrCell);
		logger.info("i KWEPMICLIENT WebSphere Installation directory " + wasHomeDir);
		logger.info("i KWEPmiClient cell " + cellName);
		logger.info("i KWEPmiClient node " + nodeName);
		if (!isBase)
			logger.info("i KWEPmiClient dmgr node " + dMgrNodeName);

		try {
		 // Loads configuration from the config folder under the home directory, for example
		 // /opt/was/config, for the resolved node name, and stores it in a static field.
		 was5Config = KWEWAS5ConfigFactory.getKWEWAS5Config(wasHomeDir + "config", cellName,adminConfigNodeName,wasVersion);
		 
		}
		catch (Exception e) {
             String[] errVars = {"WAS Resources do not exist or are not initialized at the WAS server"};
             KWEPMIException re = new KWEPMIException(0, 114, errVars);
             logger.fatal("e KWEPMIClient: Can not obtain WebSphere Application Server Installation directory", re);
             logger.fatal("< KWEPMIClient - probable failure in Repository access");
             throw re;
		}
         
		// Copy the server list from the bootstrap
		allServers = was5BootStrap.getServers();

		// Outside base installs we also keep the clusterMBeans table
		pmiclients = new HashMap();
		adminclients = new HashMap();
		if (!isBase)
			clusterMBeans = new HashMap();
        
		wasPMIConfigs = new HashMap();

		// Connects last, once every map and configuration field it reads is in place; a node agent
		// failure here propagates out of the constructor.
		connectToWAS();

		logger.debug("< KWEPMIClient");
	}

	/**
	 * In a standalone install the node client is the same object as the cell client and uses the
	 * deployment-manager port and type; otherwise it connects through the preferred JMX properties
	 * of the first NODE_AGENT entry found in allServers.
	 */
	private void createNodeAdminClient() throws KWEPMIException {
		logger.debug("> createNodeAdminClient");

		if (isBase)
		{
			nodeAdminClient = cellAdminClient;
			isCellManagerActive = true;
            // Default should use bootstrap properties
            nodeAgentPort = dMgrServerPort;
            nodeAgentConnectionType = dMgrConnectionType;

			logger.debug("< createNodeAdminClient");
			return;
			
		}
           // Find the node agent entry and record its port for future pmi calls to the node agent

           Set set = allServers.keySet();
           Iterator iterator = set.iterator();
           String serverName = null;
           KWEWAS5ServerEntry serverEntry = null;

           // Stops at the first NODE_AGENT entry; HashMap iteration order decides which one when
           // several exist.
           while (iterator.hasNext()) {
      
              serverName = (String)iterator.next();
              serverEntry = getServerEntry(serverName);
                   
              if (serverEntry.getServerType().equals("NODE_AGENT")) {
              
                 break;
              }
          }

		// Port and type are kept in fields because getClient later builds the PmiClient from them.
		Properties props = serverEntry.getPerferredJmxProperties();
        nodeAgentConnectionType = props.getProperty("type");
        nodeAgentPort = props.getProperty("port");
 
		if (logger.isDebugEnabled()) 
			logger.debug("d createNodeAdminClient - JMX properties [" + props.toString() + "]");

		try {
			// A ConnectorException is wrapped with code 200; listener registration catches its own
			// errors, so it never fails this method.
			nodeAdminClient = AdminClientFactory.createAdminClient(props);
            // Register for node agent notifications
            registerJMXNotificationListener(nodeAdminClient);


		} catch (ConnectorException ce) {
			String[] errVars = {ce.toString()};
			KWEPMIException e = new KWEPMIException(0, 200, errVars);
			logger.error("e createNodeAdminClient - Cannot create AdminClient for the NodeAgent", ce);
			logger.debug("< createNodeAdminClient - failed");
			throw e;
		}
		logger.debug("< createNodeAdminClient");
	}


	/**
	 * Connects to the deployment manager using its node name as the host, then records its JVM
	 * name, pid and start time from the server MBean. Every failure, checked or unchecked, is
	 * wrapped as KWEPMIException code 200, which connectToWAS only logs as a warning.
	 */
	private void createCellAdminClient() throws KWEPMIException {

		logger.debug("> createCellAdminClient");

		try {
			Properties props = new Properties();
			props.setProperty("host", dMgrNodeName);
            props.setProperty("port", dMgrServerPort);
			props.setProperty("type", dMgrConnectionType);
			if (logger.isDebugEnabled()) 
				logger.debug("d createCellAdminClient - JMX properties [" + props.toString() + "]");

			cellAdminClient = AdminClientFactory.createAdminClient(props);            

		    isCellManagerActive = true;
			// Create config service for need to invoke config save.
		    dmgrConfigService = new ConfigServiceProxy(cellAdminClient);

    	    // These lookups run after the client exists, so a failure here still leaves
    	    // cellAdminClient set and isCellManagerActive true.
    	    ObjectName serverMBean = cellAdminClient.getServerMBean();
        	cellManagerJVMName = getServerName(cellAdminClient, serverMBean);
        	cellManagerJVMPid = getServerPid(cellAdminClient, serverMBean);
        	cellManagerStartTime = getJVMStartTime(cellManagerJVMName);
			isCellManagerActive = true;
		} catch (ConnectorException ce) {
			String[] errVars = {ce.toString()};
            KWEPMIException e = new KWEPMIException(0, 200, errVars);
            logger.error("e createCellAdminClient - Cannot create AdminClient for the CellManager", ce);
            logger.debug("< createCellAdminClient - failed");
            throw e;
		} catch (InstanceNotFoundException infe) {
			String[] errVars = {infe.toString()};
            KWEPMIException e = new KWEPMIException(0, 200, errVars);
            logger.error("e createCellAdminClient - Cannot create AdminClient for the CellManager", infe);
            logger.debug("< createCellAdminClient - failed");
            throw e;
		} catch (MBeanException mbe) {
			String[] errVars = {mbe.toString()};
            KWEPMIException e = new KWEPMIException(0, 200, errVars);
            logger.error("e createCellAdminClient - Cannot create AdminClient for the CellManager", mbe);
            logger.debug("< createCellAdminClient failed");
            throw e;
		} catch (ReflectionException re) {
			String[] errVars = {re.toString()};
			KWEPMIException e = new KWEPMIException(0, 200, errVars);
			logger.error("e createCellAdminClient  - cannot create AdminClient for the CellManager", re);
			logger.debug("< createCellAdminClient - failed");
			throw e;
		} catch (Exception infe) {
			String[] errVars = {infe.toString()};
            KWEPMIException e = new KWEPMIException(0, 200, errVars);
            logger.error("e createCellAdminClient - Cannot create AdminClient for the CellManager", infe);
            logger.debug("< createCellAdminClient - failed");
            throw e;
		} 
		logger.debug("< createCellAdminClient");
	}

	/**
	 * Attaches an AdminNodeListener to the first NodeAgent MBean the client can see and remembers
	 * both, so removeJMXNotificationListener can detach them. Returns whether notification is now
	 * active; an empty query result or any exception leaves it false.
	 */
	protected boolean registerJMXNotificationListener(AdminClient nodeAdminClient) {
		logger.debug("> registerJMXNotificationListener");

        // Reset first so a failed re-registration cannot leave an earlier true value behind.
        jmxNotificationEnabled = false;

        try {
            String query = "WebSphere:type=NodeAgent,*";
            ObjectName queryName = new ObjectName(query);
            ObjectName nodeAgentOName = null;
            Set s = nodeAdminClient.queryNames(queryName, null);

            if (!s.isEmpty()) {
                 nodeAgentOName = (ObjectName)s.iterator().next();
	             
				 if (logger.isDebugEnabled())
	                   logger.debug("Node Agent MBean = " + nodeAgentOName);

                  adminNodeListener = new AdminNodeListener();
                  nodeAdminClient.addNotificationListener( nodeAgentOName, adminNodeListener, null, null); 
                  nodeAgentListenerName = nodeAgentOName;
                  jmxNotificationEnabled = true;
                  logger.info( "JMX notification will be used to determine server status.");
            }
            else {
                  logger.info( "Node agent MBean was not found. JMX notification will not be used for determining server status.");
            }
        } catch (Exception ex) {
              logger.error("Node agent MBean was not found.  JMX notification will not be used for determining server status: " + 
                           ex.getMessage(),ex);
        }

        logger.debug("< registerJMXNotificationListener");
        return jmxNotificationEnabled;
    }

	//---------------------------------------------------------
	// Public Interface (public)
	//---------------------------------------------------------

	public void getRemoteReferences() throws KWEPMIException {
		logger.debug("> d getRemoteReferences");
		// Detaches the listener from the old node client before connectToWAS replaces that client,
		// then takes a fresh status snapshot.
		removeJMXNotificationListener();
		connectToWAS();
		getAllWASStatus();
		logger.debug("< d getRemoteReferences");
	}

	/**
	 * Clears both listener fields even when removal fails, so a second call does nothing.
	 */
	private void removeJMXNotificationListener() {
		if (nodeAdminClient != null && adminNodeListener != null && nodeAgentListenerName != null) {
			try {
				nodeAdminClient.removeNotificationListener(nodeAgentListenerName, adminNodeListener);
			} catch (Exception ex) {
				logger.debug("d removeJMXNotificationListener - " + ex.getMessage());
			}
		}
		adminNodeListener = null;
		nodeAgentListenerName = null;
	}

	/**
	 * Order matters: the cell client comes first because the standalone node client reuses it, and
	 * the node client must precede getClient, which reads the port and type it sets. Of these
	 * three steps, a cell failure is only logged, a node failure is always rethrown, and a
	 * PmiClient failure is rethrown outside standalone installs.
	 */
	private void connectToWAS() throws KWEPMIException {
		logger.debug("> connectToWAS");

		try {

			createCellAdminClient();

		} catch (KWEPMIException kwee) {

			logger.warn("w KWEPMIClient - Warning: cannot connect to Cell Manager - is WAS running?", kwee);
		}

		try {
			createNodeAdminClient();
		} catch (KWEPMIException kwee) {
			logger.warn("w KWEPMIClient - Warning: cannot connect to Node Agent - is WAS running?", kwee);
			throw kwee;
		}

		try {

			getClient();

		} catch (KWEPMIException kwee) {

			if (!isBase) {
				logger.warn("w KWEPMIClient - Warning: cannot get PMIClient - is WAS running?");
				throw kwee;
			}
		}


		if (isBase)
		{
			// Standalone installs build per-server admin and PMI client collections, then a status
			// snapshot.
			createAdminClientCollection();
			// Not needed in ND since admin servers are not remote MBeans
			createPMIClientCollection();

				// Now, once we have all the remote reference. get a status snapshot.
			getAllWASStatus();
		}
		
		// Each APPLICATION_SERVER entry whose status is 3 after the refresh gets its PMI
		// namespaces loaded with the flag set to true.
		if ( jmxNotificationEnabled )
		{
			  // If notification is enabled then get the initial pmi namespace for
			  // any started app servers.  After that, notification
			  // keeps up with new servers and deletions.
			  getAllWASStatus();
		      Iterator it = allServers.keySet().iterator();

		      while (it.hasNext() ) {
			         String instanceName = (String)it.next();
                     KWEWAS5ServerEntry  serverEntry = getServerEntry( instanceName);

			   	     if (serverEntry.getServerType().equals("APPLICATION_SERVER") &&
		                serverEntry.getStatus() == 3 ) {
			        	    getPmiNameSpaces(instanceName, true);
            	     }
				}
		}
		logger.debug("< connectToWAS");
	}

	/**
	 * Builds the PmiClient against the node agent host from allServers, or the deployment-manager
	 * host in a standalone install, with the port and type createNodeAdminClient stored; outside
	 * standalone it then calls getDmgrPmiClient. A RemoteException becomes KWEPMIException code
	 * 100.
	 */
	private void getClient() throws KWEPMIException
	{
		logger.debug("> getClient");
		try
		{
            String hostName = null;

            if (!isBase) {

	           Set set = allServers.keySet();
               Iterator iterator = set.iterator();
               String serverName = null;
               KWEWAS5ServerEntry serverEntry = null;

               while (iterator.hasNext()) {
      
                   serverName = (String)iterator.next();
                   serverEntry = getServerEntry(serverName);
                   
                   if (serverEntry.getServerType().equals("NODE_AGENT")) {
                 
                       break;
                   }
                }

                // Only the host is read here; port and type come from the fields set by
                // createNodeAdminClient.
                Properties props = serverEntry.getPerferredJmxProperties();
                hostName = props.getProperty("host");
            }
            else
              hostName = dMgrNodeName;

			ibmPmiClient = new PmiClient(hostName, nodeAgentPort, "WAS50", false,nodeAgentConnectionType);


            if (!isBase)
	           getDmgrPmiClient();

		} catch (RemoteException e) {
			logger.error("e getClient", e);
			logger.debug("< getClient - failed");
			String[] errVars = new String [1];
			errVars[0] = e.toString();
			throw new KWEPMIException(0, 100, errVars);
		}
		logger.debug("< getClient");
	}

	/**
	 * Returns the node name from the bootstrap, not the node name passed to the constructor.
	 */
	public String getLocalHostName() {
		logger.debug("> getLocalHostName");
		logger.debug("< getLocalHostName");
		return nodeName;
	}

	/**
	 * Shuts down log4j, flushing and closing its appenders, so logging after this is lost,
	 * including the exit trace below.
	 */
	public void cleanup()
	{
		logger.debug("> cleanup");
		LogManager.shutdown();
		logger.debug("< cleanup");
	}

}
