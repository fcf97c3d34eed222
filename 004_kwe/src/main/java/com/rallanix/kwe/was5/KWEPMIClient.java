/*
 * Connects a monitoring agent to a WebSphere Application Server installation through JMX admin
 * clients and PMI clients, and keeps one shared instance of itself. Callers first route logging to
 * a file with setRAS1LogFile, then obtain the instance with getPMIClient. On the first call the
 * constructor reads bootstrap data from the install directory, loads the configuration and the
 * server list, and then connects. A standalone ("base") install goes through the cell-level
 * connection. A managed node goes through its node agent, with an optional link to the deployment
 * manager.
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

import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Implements three constant interfaces so their constants can be used without qualification.
 */
public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {

    private KWEWAGCJVMSetup jvmConfig = null;

    private ConfigService dmgrConfigService;

    /**
     * The single shared instance, created lazily by getPMIClient and never reset in this class.
     */
    private static KWEPMIClient pmiClient = null;

    private static final String NEWLINE = System.getProperty("line.separator");

    private InitialContext ic;

    private String nodeName = null; // The actual node name where KWEAGENT is running

    /**
     * Node whose configuration is read; falls back to nodeName when the caller passes null or an
     * empty string.
     */
    private String adminConfigNodeName; // nodeName used to determine configuration

    private String nodeAgentPort = null;

    private String nodeAgentConnectionType = null;

    private PmiClient ibmPmiClient;

    private String qualifiedPrefix;
    
    /**
     * Cache of PMI configurations, created empty as the last constructor step.
     */
    private HashMap wasPMIConfigs;

    private String dMgrServerPort = null;

    private String dMgrNodeName = null;

    private String dMgrConnectionType = null;

    private AdminClient cellAdminClient = null;

    private String cellName = null;

    private String cellManagerJVMName = null;

    private String cellManagerJVMPid = null;

    private long cellManagerStartTime = -1;

    /**
     * Supplies the cell, node, deployment manager connection data, the deployment type and the
     * server map; set once in the constructor.
     */
    private IKWEWAS5BootStrap was5BootStrap = null;

    /**
     * Defaults to a newline until setDelimiter changes it.
     */
    private char delimiter = '\n';

    private String wasHomeDir = null;

    /**
     * Backslash-escaped log path saved by setRAS1LogFile and later passed to the bootstrap
     * factory, so that call must come before the first getPMIClient.
     */
    private static String javaRAS1FileName = null; // fully qualifed java ras1 log file name

    private static KWESystemConsoleHandle consoleHandle = null; // System console/error handle

    private HashMap wasAbsoluteStdoutLogNames;

    private HashMap wasAbsoluteStderrLogNames;

    private AdminClient nodeAdminClient = null;

    /**
     * Assigned only in setRAS1LogFile; every other method logs through it and so depends on that
     * call happening first.
     */
    private static Logger logger = null;

    /**
     * True when the bootstrap deployment type is "STANDALONE"; static, so it is shared across the
     * class rather than held per instance.
     */
    private static boolean isBase = false;

    private static IKWEWAS5Config was5Config = null;
    
    /**
     * Map from server name to KWEWAS5ServerEntry, read once from the bootstrap; the node agent
     * lookups scan it.
     */
    private HashMap allServers = null;

    /**
     * Becomes true only after the deployment manager's name, pid and start time have all been
     * read.
     */
    private boolean isCellManagerActive = false;

    /**
     * Uppercased value of com.rallanix.kwe.admintype; "CELL_MANAGER" makes connectToWAS try the
     * cell connection even on a managed node.
     */
    private String nodeOrCell = "NODE_AGENT";
    
    /**
     * Created empty before connectToWAS so the connection steps have maps to work with.
     */
    private HashMap pmiclients;

    private HashMap adminclients;
       
	private PmiClient dmgrPmiClient;
   
    /** Helper routine */
    private static void prt(String strOut) {
        System.out.println("==KWEPMIClient== " + strOut + "====");
    }    

    /**
     * Redirects all log records to the given RAS1 log file.  
     **/
    public static boolean setRAS1LogFile(String ras1FileName) {
        // Stays false unless the file appender opens, which decides whether the summary below goes
        // to the log or to stdout.
        boolean isLogging = false;
        logger = Logger.getLogger("com.rallanix.kwe.was5.KWEPMIClient");
        // Escape backslashes in Windows paths
        StringBuffer sbuf = new StringBuffer();
        // Doubles every backslash, so C:\logs\a.log becomes C:\\logs\\a.log; the escaped form is
        // used as the file name and is also stored.
        for (int i = 0; i < ras1FileName.length(); i++) {
            char tempChar = ras1FileName.charAt(i);
            sbuf.append(tempChar);
            if(tempChar == '\\') {
                sbuf.append(tempChar);            
            }
        }       
        String fileName = sbuf.toString();
        KWEPMIClient.javaRAS1FileName = fileName;
        PatternLayout layout = new PatternLayout("%d{ABSOLUTE} [%t] %-5p %-20c{1} %m%n");
        try {
            // Attaches to the root logger with append set to false, so each call truncates the
            // file; repeated calls add further appenders.
            Logger.getRootLogger().addAppender(
                    new FileAppender(layout, fileName, false));
            Logger.getRootLogger().setLevel(Level.INFO);
            isLogging = true;
        } catch (IOException e) {
            // can not open file. turn off log4j
            Logger.getRootLogger().setLevel(Level.OFF);
        }

        // use logger to dump system summary
        Runtime rt = Runtime.getRuntime();
        Properties prop = System.getProperties();
        Locale curLocale = Locale.getDefault();
        TimeZone timeZone = TimeZone.getDefault();
        Date curDate = new Date();
        // Reuses the buffer that held the escaped path to build a system summary of properties,
        // memory, locale, time zone and date.
        sbuf.setLength(0);
        Enumeration enumeration = prop.propertyNames();
        sbuf.append("Candle CT/RAS1 Service Log").append(NEWLINE);
        while (enumeration.hasMoreElements()) {
            String propName = (String) enumeration.nextElement();
            sbuf.append("["+propName+"] = ["+prop.getProperty(propName)+"]").append(NEWLINE);
        }
        sbuf.append("[JVM total memory] = ["+rt.totalMemory()+"]").append(NEWLINE);
        sbuf.append("[Country] = ["+curLocale.getDisplayCountry()+"]").append(NEWLINE);
        sbuf.append("[Language] = ["+curLocale.getDisplayLanguage()+"]").append(NEWLINE);
        sbuf.append("[Display] = ["+curLocale.getDisplayName()+"]").append(NEWLINE);
        sbuf.append("[TimeZone] = ["+timeZone.getDisplayName()+"]").append(NEWLINE);
        sbuf.append("[Date] = ["+curDate.toString()+"]").append(NEWLINE);
        sbuf.append("[KBB_RAS1 File] = ["+fileName+"]");
        // When the file could not be opened the root level is OFF, so the summary and the failure
        // message are printed to stdout instead.
        if (isLogging) {
            logger.info(sbuf.toString());
        } else {
            System.out.println("KWEPMIClient - Cannot open Java RAS1 logfile "+fileName);
            System.out.println(sbuf.toString());
        }
        return isLogging;
    }

    /**
     * Sets java ras1 trace level.
     */
    private static void setRAS1Trace(int tracingLevel) {
        String ras1Level = null;
        // Only bits 2, 4 and 8 are checked: a level of 1 has none of them set and gives INFO,
        // while 4 or 12 gives DEBUG.
        if( ((tracingLevel & 2) == 0) &&
        	((tracingLevel & 4) == 0) &&
        	((tracingLevel & 8) == 0)
          ) {
            ras1Level = "Error, Warning, Info";
            Logger.getRootLogger().setLevel(Level.INFO);
        } else {
        	ras1Level = "FlowPublic FlowPrivate State";
            Logger.getRootLogger().setLevel(Level.DEBUG);
        }

        logger.info("[KBB_RAS1] = ["+ras1Level+"]");
        logger.info("Trace for KWEAGENT V120");
    }

   /**
    * Obtains connected and initialized KWEPMIClient instance
    * If the PMIClient has not already been instantiated, a new instance is obtained.
    * Otherwise, the instance is returned.
    * 
    * This call always returns a connected PMIClient - or throws an exception.
    */
    public static KWEPMIClient getPMIClient(String wasVersion, int tracingLevel, String nodeName) throws KWEPMIException {
        // Trace level and console handle are applied on every call, even when the instance already
        // exists.
        setRAS1Trace(tracingLevel);
        
        logger.debug("> getPMIClient");
        if (logger.isDebugEnabled()) {
            logger.debug("d getPMIClient parameters: " + wasVersion + " " + tracingLevel);
        }
        setSystemConsoleHandle(tracingLevel);
                
        // Only the first call builds the client, so wasVersion and nodeName from later calls are
        // ignored; the check is not synchronized.
        if (pmiClient == null) {
            try {
            	// Passes null as the directory, so the constructor always reads it from the system
            	// property.
            	pmiClient = new KWEPMIClient(null, nodeName, wasVersion);
            } catch (KWEPMIException e) {
                logger.debug("d getPMIClient - failed");
                throw e;
            }
        }
        logger.debug("< getPMIClient");
        return pmiClient;
    }


    /**
    * Constructor - private
    */
    private KWEPMIClient(String wasHomeDirParm, String _nodeName,  String wasVersion) throws KWEPMIException {
        logger.debug("> KWEPMIClient");
                
        // The install directory is read from the com.rallanix.kwe.washome system property only when
        // no directory is passed in.
        if (wasHomeDirParm == null) {
            wasHomeDir = System.getProperty("com.rallanix.kwe.washome");
        }

        adminConfigNodeName = _nodeName;
        
        // Error code 120 is raised when the install directory cannot be found; nothing else runs
        // in that case.
        if (wasHomeDir == null) {
            String[] errVars = { "Can not obtain WebSphere Application Server Installation directory" };
            KWEPMIException e = new KWEPMIException(0, 120, errVars);
            logger.fatal("e KWEPMIClient: Can not obtain WebSphere Application Server Installation directory", e);
            logger.fatal("< KWEPMIClient - failed");
            throw e;
        }
        
        nodeOrCell = System.getProperty("com.rallanix.kwe.admintype", "NODE_AGENT").toUpperCase();
        
        // Adds a trailing separator so that appending "config" gives a valid path, for example
        // /opt/was becomes /opt/was/ and then /opt/was/config.
        if (!wasHomeDir.endsWith(File.separator)) {
            wasHomeDir = wasHomeDir + File.separator;
        }

        // 1st - aquire the bootstrap information        
        try {
            // Any failure here, whatever its type, is turned into code 114; the bootstrap object
            // is needed for every later step.
            was5BootStrap = KWEWAS5BootStrapFactory.getKWE5BootStrap(wasHomeDir, javaRAS1FileName, wasVersion);
        } catch (Exception e) {
            String[] errVars = { "WAS Resources do not exist or are not initialized at the WAS server" };
            KWEPMIException re = new KWEPMIException(0, 114, errVars);
            logger.fatal("e KWEPMIClient: Can not obtain WebSphere Application Server Installation directory", re);
            logger.fatal("< KWEPMIClient - probable failure in Repository access");
            throw re;
        }
        
        // Now process the BootStrap object
        cellName = was5BootStrap.getCellName();
        dMgrNodeName = was5BootStrap.getDMgrNodeName();
        dMgrServerPort = was5BootStrap.getDMgrPort();
        dMgrConnectionType = was5BootStrap.getDMgrConnType();
        nodeName = was5BootStrap.getNodeName();
        // If adminNodeName has been set, that is its name, otherwise 
        // set it to the name where we are executing
        if(adminConfigNodeName == null || adminConfigNodeName.length() == 0) {
        	adminConfigNodeName = nodeName;
        }

        // Throws a NullPointerException if the bootstrap returns no deployment type.
        isBase = was5BootStrap.getDeploymentType().equals("STANDALONE");
        logger.info("i KWEPMICLIENT Derived operational context follows:");
        logger.info("i KWEPMICLIENT Administrative Control Point "+nodeOrCell);
        logger.info("i KWEPMICLIENT WebSphere Installation directory "+wasHomeDir);
        logger.info("i KWEPmiClient cell " + cellName);
        logger.info("i KWEPmiClient node " + nodeName);
        if (!isBase) {
            logger.info("i KWEPmiClient dmgr node " + dMgrNodeName);
        } 
        
        try {
            // Reads from the config directory under the install directory for the chosen
            // configuration node; stored in a static field.
            was5Config = KWEWAS5ConfigFactory.getKWEWAS5Config(wasHomeDir + "config", cellName, adminConfigNodeName, wasVersion);
        } catch (Exception e) {
            String[] errVars = { "WAS Resources do not exist or are not initialized at the WAS server" };
            KWEPMIException re = new KWEPMIException(0, 114, errVars);
            logger.fatal("e KWEPMIClient: Can not obtain WebSphere Application Server Installation directory", re);
            logger.fatal("< KWEPMIClient - probable failure in Repository access");
            throw re;
        }
               
        // 2nd - obtain the list of all known servers - singular effort
        allServers = was5BootStrap.getServers();
        
        // 3rd - establish outcalls to WAS
        pmiclients = new HashMap();
        adminclients = new HashMap();
        // The server map and the client maps must exist before this call, because the node agent
        // lookup and the client setup read them.
        connectToWAS();
        
        // 4th - initialize the PMI config cache
        wasPMIConfigs = new HashMap();
        
        logger.debug("< KWEPMIClient");
    }

    
    /** 
     * Obtain the admin and PMI client connections necessary to represent the whole WebSphere Instance.
     * Throws an exception if the node agent cannot be reached.
     */
    private void connectToWAS() throws KWEPMIException {
        logger.debug("> connectToWAS");
        	
        // The cell connection is attempted for a standalone install or when the admin type is
        // CELL_MANAGER, and its failure is only logged.
        if (isBase || nodeOrCell.equals("CELL_MANAGER")) {
        	try {
        		createCellAdminClient();
        	} catch (KWEPMIException kwee) {
        		logger.warn("w KWEPMIClient - Warning: cannot connect to Cell Manager - is WAS running?", kwee);
        		// The cell manager isnt running - doesnt mean the call has failed
        		// It does mean that the users acces needs to be only the nodeagent, not distributed
        	}
        }
        		
        try {
        	// Node agent failure is fatal and propagates out of the constructor, so no instance is
        	// stored.
        	createNodeAdminClient();
        } catch (KWEPMIException kwee) {
        	logger.warn("w KWEPMIClient - Warning: cannot connect to Node Agent - is WAS running?", kwee);
        	// The node agent isnt running - this means a large problem and the ConnectToWAS call
        	// should be failed
        	throw kwee;
        }
        	
		// PMI client failure is tolerated for a standalone install and rethrown for a managed
		// node.
		try {
			getClient();
		} catch (KWEPMIException e) {
			if(!isBase) {
				logger.warn("w KWEPMIClient - Warning: cannot get PMIClient - is WAS running?");
				throw e;
			}
		}
        	
        // In a standalone install these three calls run here and nowhere else in connectToWAS.
        if (isBase) {
        	createAdminClientCollection();
        	createPMIClientCollection();
        	getAllWASStatus(); 
        }

        logger.debug("< connectToWAS");
    }
    
    /**
     * Create admin client that is connected to the Cell Manager node.     
     */
    private void createCellAdminClient() throws KWEPMIException {
        logger.debug("> createCellAdminClient");       
        try {
            Properties props = new Properties();
            // The deployment manager node name is used as the JMX host, together with the port and
            // connector type from the bootstrap.
            props.setProperty("host", dMgrNodeName);
            props.setProperty("port", dMgrServerPort);
            props.setProperty("type", dMgrConnectionType);

            if (logger.isDebugEnabled()) {
                logger.debug("d createCellAdminClient - JMX properties [" + props.toString() + "]");
            }

            // create admin for cluster
            cellAdminClient = AdminClientFactory.createAdminClient(props);
            // The flag stays false until the MBean calls below succeed.
            isCellManagerActive = false;

            // create configService for the cluster
            dmgrConfigService = new ConfigServiceProxy(cellAdminClient);
            // get and save the deployment manager jvm name/pid/starttime
            ObjectName serverMBean = cellAdminClient.getServerMBean();
            // The name and pid come from the server MBean's getName and getPid operations, which
            // take no arguments.
            cellManagerJVMName = (String) cellAdminClient.invoke(serverMBean, "getName", null, null);
            cellManagerJVMPid = (String) cellAdminClient.invoke(serverMBean, "getPid", null, null);
            cellManagerStartTime = getJVMStartTime(cellManagerJVMName);
            isCellManagerActive = true;
            
        } catch (ConnectorException ce) {
            // All four JMX failures are mapped to code 200 with the cause's text, so callers see
            // one error kind.
            String[] errVars = { ce.toString() };
            KWEPMIException e = new KWEPMIException(0, 200, errVars);
            logger.error("e createCellAdminClient - Cannot create AdminClient for the CellManager", ce);
            logger.debug("< createCellAdminClient - failed");
            throw e;
        } catch (InstanceNotFoundException infe) {
            String[] errVars = { infe.toString() };
            KWEPMIException e = new KWEPMIException(0, 200, errVars);
            logger.error("e createCellAdminClient - Cannot create AdminClient for the CellManager", infe);
            logger.debug("< createCellAdminClient - failed");
            throw e;
        } catch (MBeanException mbe) {
            String[] errVars = { mbe.toString() };
            KWEPMIException e = new KWEPMIException(0, 200, errVars);
            logger.error("e createCellAdminClient - Cannot create AdminClient for the CellManager", mbe);
            logger.debug("< createCellAdminClient failed");
            throw e;
        } catch (ReflectionException re) {
            String[] errVars = { re.toString() };
            KWEPMIException e = new KWEPMIException(0, 200, errVars);
            logger.error("e createCellAdminClient  - cannot create AdminClient for the CellManager", re);
            logger.debug("< createCellAdminClient - failed");
            throw e;
        }
        logger.debug("< createCellAdminClient");
    }
    
    /**
     * Create admin client that is connected to the NodeAgent.
     */
    private void createNodeAdminClient() throws KWEPMIException {
        logger.debug("> createNodeAdminClient");
        // A standalone install has no separate node agent, so the cell client and its port and
        // type are reused; they are null if the cell connection never succeeded.
        if( isBase ) {
        	nodeAdminClient = cellAdminClient;
        	nodeAgentPort = dMgrServerPort;
        	nodeAgentConnectionType = dMgrConnectionType;
        	
            logger.debug("< createNodeAdminClient");
            return;
        }

        // get the correctly configured nodeagent jmx connectionProperties
        Set set = allServers.keySet();
        Iterator iterator = set.iterator();
        String serverName = null;
        KWEWAS5ServerEntry serverEntry = null;
        // Stops at the first NODE_AGENT entry; if none matches, the last entry visited is used,
        // and an empty map leaves serverEntry null.
        while( iterator.hasNext() ) {
        	serverName = (String)iterator.next();
        	serverEntry = (KWEWAS5ServerEntry)allServers.get(serverName);
        	if( serverEntry.getServerType().equals("NODE_AGENT")) {
        		break;
        	}
        }
        
        Properties props = serverEntry.getPerferredJmxProperties();
        // Port and type are kept for getClient, which builds the PMI client from them, so this
        // method must run before getClient.
        nodeAgentConnectionType = props.getProperty("type");
        nodeAgentPort = props.getProperty("port");

        if (logger.isDebugEnabled()) {
            logger.debug("d createNodeAdminClient - JMX properties [" + props.toString() + "]");
        }

        try {
            // Only connector failures are caught here; the resulting code 200 is what connectToWAS
            // rethrows.
            nodeAdminClient = AdminClientFactory.createAdminClient(props);
        } catch (ConnectorException ce) {
            String[] errVars = { ce.toString() };
            KWEPMIException e = new KWEPMIException(0, 200, errVars);
            logger.error("e createNodeAdminClient - Cannot create AdminClient for the NodeAgent", ce);
            logger.debug("< createNodeAdminClient - failed");
            throw e;
        }
        logger.debug("< createNodeAdminClient");
    }
    
    /**
     * Requests that the Connector re-obtain any remote references to be
     * accessing the WAS server
     */
    public void getRemoteReferences() throws KWEPMIException {
        logger.debug("> d getRemoteReferences");
        // Rebuilds every connection through connectToWAS. In a standalone install getAllWASStatus
        // therefore runs twice, once inside connectToWAS and once here.
        connectToWAS();
        getAllWASStatus();
        logger.debug("< d getRemoteReferences");
    }

    /**
     * Obtain new PMI Client for nodeagent interaction.
     */
    private void getClient() throws KWEPMIException {

        logger.debug("> getClient");
        try {
        	String hostName = null;
        	// get the correctly configured nodeagent jmx connectionProperties
        	if( !isBase ) {
        		// Repeats the node agent search from createNodeAdminClient to take the host,
        		// because only the port and type were kept as fields.
        		Set set = allServers.keySet();
        		Iterator iterator = set.iterator();
        		String serverName = null;
        		KWEWAS5ServerEntry serverEntry = null;
        		while( iterator.hasNext() ) {
        			serverName = (String)iterator.next();
        			serverEntry = (KWEWAS5ServerEntry)allServers.get(serverName);
        			if( serverEntry.getServerType().equals("NODE_AGENT")) {
        				break;
        			}
        		}
        		Properties props = serverEntry.getPerferredJmxProperties();
        		hostName = props.getProperty("host");
        	} else {
        		hostName = dMgrNodeName;
        	}
        	
        	// Pairs the chosen host with the port and type saved by createNodeAdminClient and uses
        	// the fixed version tag "WAS50".
        	ibmPmiClient = new PmiClient(hostName, this.nodeAgentPort, "WAS50", false, nodeAgentConnectionType);
        	if( !isBase ) {
        		// The deployment manager PMI client is requested only for a managed node.
        		getDmgrPmiClient();
        	}
            
        } catch (RemoteException e) {
            // A remote failure becomes code 100, which connectToWAS rethrows only for a managed
            // node.
            logger.error("e getClient", e);
            logger.debug("< getClient - failed");
            String[] errVars = new String[1];
            errVars[0] = e.toString();
            throw new KWEPMIException(0, 100, errVars);
        }

        logger.debug("< getClient");
    }
   
    /**
     * Returns the separator character, a newline unless setDelimiter has replaced it.
     */
    public char getDelimiter() {
        logger.debug("> getDelimiter");
        logger.debug("< getDelimiter");
        return delimiter;
    }

    public void setDelimiter(char c) {
        logger.debug("> setDelimiter");

        delimiter = c;

        logger.debug("< setDelimiter");
    }

    public String getLocalHostName() {
        logger.debug("> getLocalHostName");
        logger.debug("< getLocalHostName");
        // Returns the node name reported by the bootstrap, not a network host name.
        return nodeName;
    }

    public void cleanup() {
        logger.debug("> cleanup");
        // Shuts down log4j and closes its appenders, so the trace that follows and any later
        // logging are not written to the file.
        LogManager.shutdown();
        logger.debug("< cleanup");
    }

}
