/*
 * Reads a WebSphere node's XML configuration repository and turns it into one KWEWAS5ServerEntry
 * per server, plus lookup tables for variables, cluster membership and thread pool and connection
 * pool limits. getKWE6Config hands out a single shared instance. getServers drives the work: it
 * loads cell and node variables, scans cluster directories, and loads cell and node pool sizes. It
 * then walks serverindex.xml and calls getAServerConfig for each non-web server, which reads that
 * server's server.xml, connector endpoints, output redirects and pools. getConnectionPoolSize and
 * getWebSphereVariableValue only read the field maps, so they return useful values only after
 * getServers has run.
 */
package com.rallanix.kwe.was5;

import com.ibm.ejs.models.base.resources.J2EEResourceFactory;
import com.ibm.ejs.models.base.resources.J2EEResourceProvider;
import com.ibm.websphere.models.config.adminservice.AdminService;
import com.ibm.websphere.models.config.adminservice.JMXConnector;
import com.ibm.websphere.models.config.adminservice.RMIConnector;
import com.ibm.websphere.models.config.applicationserver.ApplicationServer;
import com.ibm.websphere.models.config.applicationserver.ejbcontainer.EJBContainer;
import com.ibm.websphere.models.config.applicationserver.ejbcontainer.messagelistener.MessageListenerService;
import com.ibm.websphere.models.config.hamanagerservice.HAManagerService;
import com.ibm.websphere.models.config.ipc.EndPoint;
import com.ibm.websphere.models.config.orb.ObjectRequestBroker;
import com.ibm.websphere.models.config.process.Service;
import com.ibm.websphere.models.config.process.StreamRedirect;
import com.ibm.websphere.models.config.process.ThreadPool;
import com.ibm.websphere.models.config.processexec.OutputRedirect;
import com.ibm.websphere.models.config.processexec.ProcessDef;
import com.ibm.websphere.models.config.serverindex.NamedEndPoint;
import com.ibm.websphere.models.config.serverindex.ServerEntry;
import com.ibm.websphere.models.config.serverindex.ServerIndex;
import com.ibm.websphere.models.config.threadpoolmanager.ThreadPoolManager;
import com.ibm.websphere.models.config.topology.cluster.ClusterMember;
import com.ibm.websphere.models.config.topology.cluster.ServerCluster;
import com.ibm.websphere.models.config.variables.VariableMap;
import com.ibm.websphere.models.config.variables.VariableSubstitutionEntry;
import com.ibm.ws.management.launcher.ServerIdentifiers;
import com.ibm.ws.runtime.service.Repository;
import com.ibm.ws.runtime.service.RepositoryImpl;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * This class implements the <code>IKWEWAS5Config</code> interface for
 * Websphere Application Server v6
 * <br>
 * <br>
 * @see <code>IKWEWAS5Config</code>
 */
public class KWEWAS6Config implements IKWEWAS5Config, KWEPMICanonicalNames {
    private static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEWAS6Config");
    /**
     * Each row pairs a connector type with the serverindex.xml endpoint name that carries its
     * port. The row index is also the slot in the Properties array built by
     * getJMXConnectorProperties, so SOAP fills slot 0 and RMI fills slot 1, and adding a row adds
     * a slot.
     */
    private static String[][] supportedJMXConnectors = { { "SOAP", "SOAP_CONNECTOR_ADDRESS" },
            { "RMI", "BOOTSTRAP_ADDRESS" } };
    /**
     * The constructor sets configRoot, cellName and nodeName once, and they never change
     * afterwards. The cluster scan and the pool lookups build repositories and paths straight from
     * these fields.
     */
    private String configRoot = null;
    private String cellName = null;
    private String nodeName = null;
    /**
     * Holds the same three identity values as the fields above, and most repository lookups read
     * them from here. Both copies must describe the same cell and node.
     */
    private ServerIdentifiers sid = null;
    /**
     * Keyed by server name, holding KWEWAS5ServerEntry values. The map is kept across getServers
     * calls, so an entry already present is updated in place rather than rebuilt, and entries are
     * never removed.
     */
    private HashMap hmAllServers = null;
    /**
     * Filled by getCellLevelVariableMap, with CELL set to the cell name. New names are added and
     * existing ones overwritten, but nothing is removed between calls.
     */
    private HashMap hmCellLevelVariableMap = null;
    private HashMap hmNodeLevelVariableMap = null;
    /**
     * Filled by getAClusterTopology and read by getAServerConfig using this node's name, so both
     * sides must build the key the same way.
     */
    private HashMap hmClusterTopologyInfo = null; // key = node_name:server_name, value = cluster name
    /**
     * The jndiKey maps go from JNDI name to maximum pool size, and the displayKey maps go from
     * display name to the same size. getServers replaces all four on every call, and
     * getConnectionPoolSize reads them.
     */
    private HashMap jndiKeyCellLevelPoolInfo = null;
    private HashMap jndiKeyNodeLevelPoolInfo = null;
    private HashMap displayKeyCellLevelPoolInfo = null;
    private HashMap displayKeyNodeLevelPoolInfo = null;
    /**
     * Set by the first getKWE6Config call and returned by every later one.
     */
    private static KWEWAS6Config theOneAndOnly = null;

    /**
     * Creates a new KWEWAS6Config object.
     * <br>
     * <br>
     * @param _configRoot config root directory
     * @param _cellName cell name
     * @param _nodeName node name
     */
    private KWEWAS6Config(String _configRoot, String _cellName, String _nodeName) {
        // Only stores identity and creates empty maps; no configuration file is read until
        // getServers runs.
        logger.debug("> KWEWAS6Config");

        configRoot = _configRoot;
        cellName = _cellName;
        nodeName = _nodeName;

        // Carries the config root, cell and node into the RepositoryImpl constructors used by the
        // server-scoped readers.
        sid = new ServerIdentifiers();
        sid.setConfigRoot(configRoot);
        sid.setCellName(cellName);
        sid.setNodeName(nodeName);

        // hm's keys are strings, each corresponding
        // to a server name and values are KWEWAS5ServerEntry's
        hmAllServers = new HashMap();

        // Starting with empty maps lets the lookup methods run before getServers and get null
        // results instead of failing.
        hmCellLevelVariableMap = new HashMap();
        hmNodeLevelVariableMap = new HashMap();
        hmClusterTopologyInfo = new HashMap();
        
        jndiKeyCellLevelPoolInfo = new HashMap();
        jndiKeyNodeLevelPoolInfo = new HashMap();
        displayKeyCellLevelPoolInfo = new HashMap();
        displayKeyNodeLevelPoolInfo = new HashMap();

        logger.debug("< KWEWAS6Config");
    }

    /**
     * This method allows callers to get the servers
     * defined on this node
     * <br>
     * @return HashMap the servers defined on this node
     */
    public HashMap getServers() throws KWEPMIException {
        // Steps run in a fixed order: variables, then clusters, then cell and node pools, then
        // servers. getAServerConfig reads the variable and cluster maps, so they must be filled
        // first.
        logger.debug("> getServers");

		// If reading variables fails, the error is only logged and the servers are still read.
		// Variable substitution in output file names then runs without the missing cell or node
		// values.
		try {
            getCellLevelVariableMap();
            getNodeLevelVariableMap();
		}
		catch (Exception e) {
			logger.debug("i Could not get cell or node level variable map.", e);
		}

        // Must come before the server loop, because getAServerConfig looks up each server's
        // cluster in hmClusterTopologyInfo.
        getClusterTopologyInfo();
        
        // getConnectionPoolConfigInfo fills this map with display-name entries as a side effect.
        // The map is copied into a new HashMap because the same map is cleared and reused for the
        // node level.
        HashMap displayKeyPool = new HashMap();
        try {
            jndiKeyCellLevelPoolInfo = getConnectionPoolConfigInfo("cell", null, displayKeyPool);
            // getConnectionPoolConfigInfo returns null when resources.xml is missing. An empty map
            // is put in its place so getConnectionPoolSize can call get on it without a null
            // check.
            if (jndiKeyCellLevelPoolInfo == null) {
                jndiKeyCellLevelPoolInfo = new HashMap();
            }
            displayKeyCellLevelPoolInfo.clear();
            displayKeyCellLevelPoolInfo = new HashMap(displayKeyPool);           
        }
        catch (Exception e) {
            logger.debug("i Could not get cell level pool configuration information.", e);
        }

        try {
        	// Clearing first keeps cell-level display names out of the node-level copy made after
        	// this call.
        	displayKeyPool.clear();
            jndiKeyNodeLevelPoolInfo = getConnectionPoolConfigInfo("node", null, displayKeyPool);
            if (jndiKeyNodeLevelPoolInfo == null) {
                jndiKeyNodeLevelPoolInfo = new HashMap();
            }
            displayKeyNodeLevelPoolInfo.clear();
            displayKeyNodeLevelPoolInfo = new HashMap(displayKeyPool);
        }
        catch (Exception e) {
            logger.debug("i Could not get node level pool configuration information", e);
        }
        
        // Any exception in this block, including one thrown by getAServerConfig for a single
        // server, ends the whole call with KWEPMIException code 200. Servers handled before the
        // failure stay in hmAllServers.
        try {
            // read serverindex.xml
            
            Repository repository =
                new RepositoryImpl(sid.getConfigRoot(),
                                   sid.getCellName(),
                                   sid.getNodeName(),
                                   "");

            Resource resource =
                repository.getConfigRoot().getResource(3,
                                                       "serverindex.xml");

            if (resource != null) {
                EList elist = resource.getContents();

                // Only the first content object is read, and it is cast to ServerIndex. An empty
                // or missing file leaves hmAllServers as it was.
                if (elist != null && elist.isEmpty() == false) {
                    ServerIndex si = (ServerIndex) elist.get(0);

                    List entries = si.getServerEntries();

                    com.ibm.websphere.models.config.serverindex.ServerEntry se = null;
                    String serverName = null;
                    String serverType = null;
                    
                    // KWEWAS5ServerEntry objects corresponding to each server instance
                    KWEWAS5ServerEntry serverEntry = null;

                    for (int i = 0; i < entries.size(); i++) {
                        se = (com.ibm.websphere.models.config.serverindex.ServerEntry) entries.get(i);
                        serverName = se.getServerName();
                        serverType = se.getServerType();

                        // Web server entries are skipped, and every other server type is
                        // configured and stored.
                        if (!serverType.equals("WEB_SERVER")) {
                            // Reuses the entry from an earlier getServers call when one exists, so
                            // values that this pass does not set again are kept.
                            serverEntry = (KWEWAS5ServerEntry) hmAllServers.get(serverName);

                            if (serverEntry == null) {
                                serverEntry = new KWEWAS5ServerEntry(serverName, serverType);
                            }

                            serverEntry.setCellName(cellName);
                            serverEntry.setNodeName(nodeName);
                            serverEntry.setServerNameOnly(serverName);

                            // Get short name attribute
                            Object[] NullArgumentList = new Object[0];

                            // Looked up by reflection rather than called directly. If the lookup
                            // or the invoke fails, the exception is swallowed and the entry keeps
                            // whatever short name it already had.
                            try {
                                Method getServerShortNameMethod = se.getClass().getMethod("getServerShortName", null);
                                String ServerShortName = (String) getServerShortNameMethod.invoke(se, NullArgumentList);
                                serverEntry.setServerShortName(ServerShortName);
                            }
                            catch (Exception _e) {
                            	// the method may not exist in this WebSphere version
                            }

                            // Get generic short name attribute
                            try {
                                Method getGenericShortNameMethod = se.getClass().getMethod("getGenericShortName", null);
                                String GenericShortName = (String) getGenericShortNameMethod.invoke(se, NullArgumentList);
                                serverEntry.setGenericShortName(GenericShortName);
                            }
                            catch (Exception _e) {
                            	// the method may not exist in this WebSphere version
                            }

                            // Fills the entry from this server's own configuration files. It can
                            // throw, which stops the loop through the outer catch.
                            getAServerConfig(serverName, serverEntry);
                            // The entry is put back even when it already existed, so a newly
                            // created entry becomes visible only after its configuration has
                            // loaded.
                            hmAllServers.put(serverName, serverEntry);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            logger.fatal("> Error accessing Repository information", e);

            String[] errVars = { e.toString() };
            KWEPMIException e2 = new KWEPMIException(0, 200, errVars);
            throw e2;
        }

        logger.debug("< getServers");

        // Returns the field itself, so the caller's map changes on later getServers calls.
        return hmAllServers;
    }

    /**
     * This method allows us to get the configuration information
     * for a WebSphere App. Server instance
     * <br>
     * <br>
     * @param _serverName String the server to check for
     * @param _serverEntry KWEWAS5ServerEntry where the configuration information is stored
     * @exception Exception
     */
    private void getAServerConfig(String _serverName, KWEWAS5ServerEntry _serverEntry)
        throws Exception {
        // Reads several files for one server. Only the server-level pool lookup is wrapped in its
        // own catch; every other failure propagates to getServers.
        logger.debug("> getAServerConfig");

        // This repository is scoped to the named server, so the later getResource call reads that
        // server's own server.xml.
        Repository repository =
            new RepositoryImpl(sid.getConfigRoot(),
                               sid.getCellName(),
                               sid.getNodeName(),
                               _serverName);
        // read server.xml

        Resource resource =
            repository.getConfigRoot().getResource(4, "server.xml");

        // getServer returns the last Server object in the resource, or null if there is none.
        com.ibm.websphere.models.config.process.Server server = getServer(resource);
        List list = server.getComponents();

        ArrayList ListOfEJBContainers = new ArrayList<Object>();

        String stdoutFileName;
        String stderrFileName;

        // get JMX connector properties
        Properties[] properties = getJMXConnectorProperties(_serverName);
        // Always stores an array with one Properties per supported connector. Slots for connectors
        // without an endpoint stay empty.
        _serverEntry.setJmxConnectorProperties(properties);

        // Stores "SOAP" or "RMI". getPreferredJMXConnector expects server.xml to contain an
        // AdminService among its services.
        String perferredJMXConnector = getPreferredJMXConnector(server);
        _serverEntry.setPreferredJmxConnector(perferredJMXConnector);

        // get server variables, which include all cell and node level variables and server level variables
        // defined at this server
        KWEWASVariables serverVariables = new KWEWASVariables(getServerLevelVariableMap(_serverName));

        // Each redirect file name is run through serverVariables.getAbsoluteVariable, which is
        // built from cell, node and server variables, before it is stored. A missing redirect
        // leaves that name unset.
        StreamRedirect StdOutRedirect = server.getOutputStreamRedirect();
        StreamRedirect StdErrRedirect = server.getErrorStreamRedirect();

        if (StdOutRedirect != null) {
            stdoutFileName = serverVariables.getAbsoluteVariable(StdOutRedirect.getFileName());
            _serverEntry.setStdoutFileName(stdoutFileName);
        }

        if (StdErrRedirect != null) {
            stderrFileName = serverVariables.getAbsoluteVariable(StdErrRedirect.getFileName());
            _serverEntry.setStderrFileName(stderrFileName);
        }

        // get all process definitions
        EList procDefList = server.getProcessDefinitions();

        // When the server has a list of process definitions, each one is visited in turn. A later
        // definition's stdout or stderr name overwrites an earlier one on the entry. Otherwise the
        // single definition is used, which may be null.
        if (procDefList != null && !procDefList.isEmpty()) {
            ProcessDef procDef;
            Iterator procIt = procDefList.iterator();

            while (procIt.hasNext()) {
                procDef = (ProcessDef) procIt.next();
                getNativeOutputFiles(procDef, _serverEntry, serverVariables);
            }
        }
        else {
            ProcessDef procDef = server.getProcessDefinition();
            getNativeOutputFiles(procDef, _serverEntry, serverVariables);
        }

        // Save the cluster name, if the server belongs to a cluster
        String clusterName = (String) hmClusterTopologyInfo.get(nodeName + ":" + _serverName);

        // Uses the key form node:server, such as "node1:server1" for server1 on node1. A server
        // not found in any cluster gets no setClusterName call, so a reused entry keeps its
        // earlier cluster name.
        if (clusterName != null) {
            _serverEntry.setClusterName(clusterName);
        }

        /*
         * Save thread pool info such as pool name, and maximum threads
         */
        _serverEntry.setThreadPoolsConfigInfo(getThreadPoolsConfigInfo(server));

        // Get connection pool configuration information
        HashMap displayKeyPool = new HashMap();
        // A failure at the server level is only logged, and the entry then keeps the pool maps it
        // had before.
        try {
            HashMap serverPoolInfo = getConnectionPoolConfigInfo("server", _serverName, displayKeyPool);
            // A missing server-level resources.xml makes getConnectionPoolConfigInfo return null,
            // which is stored as an empty map instead.
            _serverEntry.setJndiKeyPoolConfigInfo(serverPoolInfo != null ? serverPoolInfo : new HashMap());
            // Each server gets its own displayKeyPool, created fresh in this call, so servers
            // never share display-name maps.
            _serverEntry.setDisplayKeyPoolConfigInfo(displayKeyPool);
        }
        catch (Exception e) {
            logger.debug("i Could not get server level pool configuration information.", e);
        }
        logger.debug("< getAServerConfig");
    }

    /**
     * This method allows us to get the native output files (stdout and stderr),
     * save them in KWEWAS5ServerEntry.
     * <br>
     * <br>
     * @param procDef ProcessDef process definition
     * @param _serverEntry KWEWAS5ServerEntry where the ProcessDef information is stored
     * @param _serverVariables KWEWASVariables variables defined at this server
     */
    private void getNativeOutputFiles(ProcessDef procDef, KWEWAS5ServerEntry _serverEntry,
        KWEWASVariables _serverVariables) {
        logger.debug("> getNativeOutputFiles");

        // A null process definition or one without an IO redirect leaves the entry unchanged. Each
        // stream name is set only when the configuration gives one.
        if (procDef != null) {
            OutputRedirect ioRedirect = procDef.getIoRedirect();

            if (ioRedirect != null) {
                String procOutFileName = ioRedirect.getStdoutFilename();

                if (procOutFileName != null) {
                    procOutFileName = _serverVariables.getAbsoluteVariable(procOutFileName);
                    _serverEntry.setProcDefOutFileName(procOutFileName);
                }

                String procErrFileName = ioRedirect.getStderrFilename();

                if (procErrFileName != null) {
                    procErrFileName = _serverVariables.getAbsoluteVariable(procErrFileName);
                    _serverEntry.setProcDefErrFileName(procErrFileName);
                }
            }
        }

        logger.debug("< getNativeOutputFiles");
    }

    /**
     * This method allows us to get the variables scoped
     * at the cell level
     * <br>
     * <br>
     * @exception Exception
     */
    private void getCellLevelVariableMap() throws Exception {
        logger.debug("> getCellLevelVariableMap");

        VariableSubstitutionEntry vsTemp = null;

        // The empty server name scopes this repository to the cell and node rather than to a
        // server.
        Repository repository =
            new RepositoryImpl(sid.getConfigRoot(),
                               sid.getCellName(),
                               sid.getNodeName(),
                               "");

        // read cell level variables.xml
        Resource resource =
            repository.getConfigRoot().getResource(0, "variables.xml");

        // also set CELL as a default variable
        hmCellLevelVariableMap.put("CELL", sid.getCellName());

        // CELL is stored before the file is read, so a CELL entry in variables.xml replaces the
        // default.
        if (resource != null) {
            EList elist = resource.getContents();

            if (elist != null && elist.isEmpty() == false) {
                VariableMap vmap = (VariableMap) elist.get(0);
                List varEntries = vmap.getEntries();

                // Returning early skips only the closing debug log; the CELL default has already
                // been stored.
                if (varEntries == null) {
                    return;
                }

                // Saving all variable symbolic names and values
                for (int i = 0; i < varEntries.size(); i++) {
                    vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
                    // When the same symbolic name appears twice, the later entry's value wins. The
                    // map is never cleared, so names removed from the file stay from earlier
                    // calls.
                    hmCellLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
                }
            }
        }

        logger.debug("< getCellLevelVariableMap");
    }

    /**
     * This method allows us to get the variables scoped
     * at the node level
     * <br>
     * <br>
     * @exception Exception
     */
    private void getNodeLevelVariableMap() throws Exception {
        logger.debug("> getNodeLevelVariableMap");

        VariableSubstitutionEntry vsTemp = null;

        Repository repository =
            new RepositoryImpl(sid.getConfigRoot(),
                               sid.getCellName(),
                               sid.getNodeName(),
                               "");

        // read node level variables.xml
        Resource resource =
            repository.getConfigRoot().getResource(3, "variables.xml");

        // Works like the cell-level reader but adds no default variable; a missing or empty file
        // leaves the node map unchanged.
        if (resource != null) {
            EList elist = resource.getContents();

            if (elist != null && elist.isEmpty() == false) {
                VariableMap vmap = (VariableMap) elist.get(0);
                List varEntries = vmap.getEntries();

                if (varEntries == null) {
                    return;
                }

                // Saving all variable symbolic names and values
                for (int i = 0; i < varEntries.size(); i++) {
                    vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
                    // Overwrites values from earlier calls with the same name; names removed from
                    // the file are kept.
                    hmNodeLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
                }
            }
        }

        logger.debug("< getNodeLevelVariableMap");
    }

    /**
     * This method allows us to get the variables scoped
     * at the server level plus all cell and node level variables
     * <br>
     * <br>
     * @param _serverName server name
     * @return hmServerLevelVariableMap HashMap
     * @exception Exception
     */
    private HashMap getServerLevelVariableMap(String _serverName) throws Exception {
        // Builds a new map on every call, and later layers overwrite earlier ones: cell, then
        // node, then SERVER, then the server's own variables.xml. For example, if the cell sets
        // LOG_ROOT=a and the node sets LOG_ROOT=b, the result is b, and a server-level LOG_ROOT=c
        // makes it c.
        if (logger.isDebugEnabled()) {
            logger.debug("> getServerLevelVariableMap " + _serverName);
        }

        VariableSubstitutionEntry vsTemp = null;

        Repository repository =
            new RepositoryImpl(sid.getConfigRoot(),
                               sid.getCellName(),
                               sid.getNodeName(),
                               _serverName);

        Resource resource = null;

        // read server level variables.xml
        try {
            // Any exception while reading is caught and treated as no file, because server-level
            // variables.xml is optional.
            resource =
                repository.getConfigRoot().getResource(4, "variables.xml");
        }
        catch (Exception e) {
            resource = null;
        }

        // A fresh map, so the shared cell and node maps are never changed by server-level values.
        HashMap hmServerLevelVariableMap = new HashMap();

        hmServerLevelVariableMap.putAll(hmCellLevelVariableMap);
        hmServerLevelVariableMap.putAll(hmNodeLevelVariableMap);
        // Set after the cell and node layers, so a SERVER variable defined at those levels is
        // replaced by the server name. A SERVER entry in the server's own file would still
        // override it.
        hmServerLevelVariableMap.put("SERVER", _serverName);

        // Note: at the server level, variables.xml is optional
        if (resource != null) {
            // Only the first content object is read, and it is cast to VariableMap.
            EList elist = resource.getContents();

            if (elist != null && elist.isEmpty() == false) {
                VariableMap vmap = (VariableMap) elist.get(0);
                List varEntries = vmap.getEntries();

                if (varEntries != null) {
                    for (int i = 0; i < varEntries.size(); i++) {
                        vsTemp = (VariableSubstitutionEntry) varEntries.get(i);

                        if (logger.isDebugEnabled()) {
                            logger.debug("i " + vsTemp.getSymbolicName() + "=" + vsTemp.getValue());
                        }

                        hmServerLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
                    }
                }
            }
        }

        logger.debug("< getServerLevelVariableMap");

        return hmServerLevelVariableMap;
    }

    /**
     * This method allows us to the server object of the given Resource
     * <br>
     * <br>
     * @param res Resouce resource object from where to get server
     * @return svr Server
     * @exception Exception
     */
    private com.ibm.websphere.models.config.process.Server getServer(Resource res)
        throws Exception {
        logger.debug("> getServer");

        // The loop does not stop at the first match, so if several Server objects exist the last
        // one is returned. If none exists the result is null.
        com.ibm.websphere.models.config.process.Server svr = null;
        List resContents = res.getContents();

        // search through list to find server object
        for (int i = 0; i < resContents.size(); i++) {
            Object resource = resContents.get(i);

            if (resource instanceof com.ibm.websphere.models.config.process.Server) {
                svr = (com.ibm.websphere.models.config.process.Server) resource;
            }
        }

        logger.debug("< getServer");

        return svr;
    }

    /**
     * Return the preferred JMX connector for the specified server
     * <br>
     * <br>
     * @param server Server the server configuration
     * @return String JMX connector type(SOAP or RMI)
     * @exception Exception
     */
    private String getPreferredJMXConnector(com.ibm.websphere.models.config.process.Server server)
        throws Exception {
        logger.debug("> getPreferredJMXConnector");

        JMXConnector connector = null;
        AdminService admin = null;
        Service service = null;

        List services = server.getServices();

        // Takes the first AdminService among the server's services.
        for (int i = 0; i < services.size(); i++) {
            service = (Service) services.get(i);

            if (service instanceof AdminService) {
                admin = (AdminService) service;

                break;
            }
        }

        // An explicit preferred connector decides the result. Only when none is set are the listed
        // connectors scanned.
        connector = admin.getPreferredConnector();

        // SOAP is the default whenever no RMI connector is chosen.
        String preferredJMXConnector = "SOAP";

        // With no preferred connector, any RMIConnector in the list selects RMI even if a SOAP
        // connector comes before it. For example, connectors [SOAP, RMI] give "RMI".
        if (connector == null) {
            List connectors = admin.getConnectors();

            for (int j = 0; j < connectors.size(); j++) {
                connector = (JMXConnector) connectors.get(j);

                if (connector instanceof RMIConnector) {
                    preferredJMXConnector = "RMI";

                    break;
                }
            }
        }
        else {
            // A preferred connector of any type other than RMIConnector gives "SOAP".
            if (connector instanceof RMIConnector) {
                preferredJMXConnector = "RMI";
            }
        }

        StringBuffer sBuff = new StringBuffer();
        sBuff.append("i Preferred JMX Connector for server ");
        sBuff.append(server.getName());
        sBuff.append(" is ");
        sBuff.append(preferredJMXConnector);

        // Logged at info level, so each server's choice appears in normal logs.
        logger.info(sBuff.toString());

        logger.debug("< getPreferredJMXConnector");

        return preferredJMXConnector;
    }

    /**
     * This method allows us to get the JMX connector Properties
     * <br>
     * <br>
     * @param _serverName String server name
     * @return properties Properties[] the JMX connector properties
     * @exception Exception
     */
    private Properties[] getJMXConnectorProperties(String _serverName)
        throws Exception {
        logger.debug("> getJMXConnectorProperties");

        int numSupportedConnectors = supportedJMXConnectors.length;
        // serverindex.xml is read at node scope with an empty server name, and the server is then
        // found by matching its name inside the file.
        Repository repository =
            new RepositoryImpl(sid.getConfigRoot(),
                               sid.getCellName(),
                               sid.getNodeName(),
                               "");

        // read node level serverindex.xml
        Resource resource =
            repository.getConfigRoot().getResource(3,
                                                   "serverindex.xml");

        // Every slot is filled with an empty Properties before any endpoint is read, so callers
        // always get non-null elements, even when the file, the server or its endpoints are
        // missing.
        Properties[] properties = new Properties[numSupportedConnectors];

        for (int i = 0; i < numSupportedConnectors; i++) {
            properties[i] = new Properties();
        }

        if (resource != null) {
            EList elist = resource.getContents();

            if (elist != null && elist.isEmpty() == false) {
                ServerIndex si = (ServerIndex) elist.get(0);

                List entries = si.getServerEntries();
                ServerEntry se = null;
                NamedEndPoint nep = null;
                List endpoints = null;

                if (entries != null) {
                    for (int i = 0; i < entries.size(); i++) {
                        se = (ServerEntry) entries.get(i);

                        // Takes the first entry whose name matches. With no match, endpoints stays
                        // null and all slots stay empty.
                        if (se.getServerName().equals(_serverName)) {
                            endpoints = se.getSpecialEndpoints();

                            break;
                        }
                    }
                }

                Integer portNumber;

                if (endpoints != null) {
                    int j = 0;

                    for (int i = 0; i < endpoints.size(); i++) {
                        nep = (NamedEndPoint) endpoints.get(i);
                        j = 0;

                        // Compares the endpoint name with column 1 of each row. On a match it
                        // fills that row's slot and sets j to the row count to leave the loop. For
                        // example, BOOTSTRAP_ADDRESS matches row 1, so properties[1] gets type RMI
                        // plus that endpoint's port and host. A repeated endpoint name overwrites
                        // the slot.
                        while (j < numSupportedConnectors) {
                            if (nep.getEndPointName().equals(supportedJMXConnectors[j][1])) {
                                EndPoint endPoint = nep.getEndPoint();

                                // The port is read through a reflective call to getPort, and the
                                // result is cast to Integer.
                                Class endPointClass = endPoint.getClass();
                                Method getPortMethod = endPointClass.getMethod("getPort");
                                portNumber = (Integer) getPortMethod.invoke(endPoint);

                                properties[j].setProperty("type", supportedJMXConnectors[j][0]);
                                properties[j].setProperty("port", portNumber.toString());
                                properties[j].setProperty("host", nep.getEndPoint().getHost());

                                j = numSupportedConnectors; // Break out of the while loop
                            }
                            else {
                                j++;
                            }
                        }
                    }
                }
            }
        }

        logger.debug("< getJMXConnectorProperties");

        return properties;
    }

    /**
     * This method allows other calls to get information about a
     * WebSphere Application Server instance
     * @return IKWEWAS5Config
     */
    public static IKWEWAS5Config getKWE6Config(String _configRoot, String _cellName, String _nodeName) {
        // Only the first call's arguments are used. Later calls return the same instance whatever
        // arguments they pass.
        if (theOneAndOnly == null) {
            theOneAndOnly =
                new KWEWAS6Config(_configRoot, _cellName, _nodeName);
        }

        return theOneAndOnly;
    }

    /**
     * Maps node:member keys to cluster names for every cluster directory under the cell. Nothing
     * is removed, so clusters deleted from disk keep their entries.
     */
    private void getClusterTopologyInfo() {
        logger.debug("> getClusterTopologyInfo");
        // get list of cluster directory names
        String dirNameForClusters =
            configRoot + File.separator + "cells" + File.separator + cellName +
            File.separator + "clusters";

        // Looks under configRoot/cells/<cell>/clusters, and each subdirectory name is taken as a
        // cluster name. If the directory is missing, the map is left unchanged.
        File dirClusters = new File(dirNameForClusters);

        if (dirClusters.exists()) {
            File[] containedClusters = dirClusters.listFiles(new FileFilter() {
                        public boolean accept(File aFile) {
                            return aFile.isDirectory();
                        }
                    });

            // listFiles returns null on an I/O error; both null and an empty array skip the loop.
            if (containedClusters != null && containedClusters.length > 0) {
                for (int i = 0; i < containedClusters.length; i++) {
                    getAClusterTopology(containedClusters[i].getName());
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("d Cluster Topology Information\n" +
                hmClusterTopologyInfo.toString());
        }
        logger.debug("< getClusterTopologyInfo");
    }

    /**
     * Reads one cluster's cluster.xml. Any failure, including a missing file, is logged as a
     * warning and that cluster is skipped while the others are still read.
     */
    private void getAClusterTopology(String _clusterName) {
        logger.debug("> getAClusterTopology");
        try {
            // Empty node and server names scope this repository to the cell, where the clusters
            // directory lives.
            Repository repository =
                new RepositoryImpl(configRoot, cellName, "", "");
            Resource resource =
                repository.getConfigRoot()
                          .getResource(0,
                    "clusters" + File.separator + _clusterName +
                    File.separator + "cluster.xml");
            EList elist = resource.getContents();

            // Only the first content object is read, and it is cast to ServerCluster.
            if (elist.size() > 0) {
                ServerCluster servercluster = (ServerCluster) elist.get(0);
                EList clusterMembersList = servercluster.getMembers();
                int listSize = clusterMembersList.size();

                for (int i = 0; i < listSize; i++) {
                    ClusterMember aClusterMember =
                        (ClusterMember) clusterMembersList.get(i);
                    String memberNodeName = aClusterMember.getNodeName();
                    String memberName = aClusterMember.getMemberName();
                    // Builds the same node:member key that getAServerConfig looks up. If a member
                    // appears in two clusters, the one read later, in listFiles order, wins.
                    String keyName = memberNodeName + ":" + memberName;
                    hmClusterTopologyInfo.put(keyName, _clusterName);
                }
            }
        }
        catch (Exception e) {
            logger.warn("Can not get information for cluster: " + _clusterName,
                e);
        }
        logger.debug("< getAClusterTopology");
    }

    /**
     *  Get thread pool config info from server.xml, including thread pools
     *  of the ORB, the thread pool manager, the message listener service
     *  and the HA manager service
     */
    private HashMap getThreadPoolsConfigInfo(com.ibm.websphere.models.config.process.Server _server) {
        // Returns a fresh map from pool name to maximum size as an Integer. Pools with the same
        // name overwrite each other, and the last one stored wins.
        logger.debug("> getThreadPoolsConfigInfo");
        HashMap threadPoolsInfo = new HashMap();

        /*
         *  Handling thread pools nested from ObjectRequestBroker, ThreadPoolManager
         *  objects in Server.services
         */
        EList serverServicesList = _server.getServices();
        ThreadPool thPool;
        int leni = serverServicesList.size();

        // An ObjectRequestBroker contributes its single pool when it has one, and a
        // ThreadPoolManager contributes every pool it lists.
        for (int i = 0; i < leni; i++) {
            Object aService = serverServicesList.get(i);

            if (aService instanceof ObjectRequestBroker) {
                thPool = ((ObjectRequestBroker) aService).getThreadPool();

                if (thPool != null) {
                    threadPoolsInfo.put(thPool.getName(),
                        new Integer(thPool.getMaximumSize()));
                }
            }
            else if (aService instanceof ThreadPoolManager) {
                ThreadPoolManager thPoolMgr = (ThreadPoolManager) aService;
                EList thPoolsList = thPoolMgr.getThreadPools();
                int lenj = thPoolsList.size();

                for (int j = 0; j < lenj; j++) {
                    thPool = (ThreadPool) thPoolsList.get(j);

                    String thPoolName = thPool.getName();
                    threadPoolsInfo.put(thPoolName,
                        new Integer(thPool.getMaximumSize()));
                }
            }
        }

        /*
         *  Thread pool inside ApplicationServer - EJBContainer - MessageListenerService
         */
        boolean msgThPoolFound = false;
        EList serverComponentList = _server.getComponents();
        int leni1 = serverComponentList.size();

        // Both loops stop once a MessageListenerService has been handled, so only the first one
        // found across all application servers and EJB containers is recorded.
        for (int i = 0; (i < leni1) && !msgThPoolFound; i++) {
            Object aComponent = serverComponentList.get(i);

            if (aComponent instanceof ApplicationServer) {
                EList appServerComponentsList =
                    ((ApplicationServer) aComponent).getComponents();
                int lenj = appServerComponentsList.size();

                for (int j = 0; (j < lenj) && !msgThPoolFound; j++) {
                    Object aNestedComponent = appServerComponentsList.get(j);

                    if (aNestedComponent instanceof EJBContainer) {
                        EList ejbContainerServicesList =
                            ((EJBContainer) aNestedComponent).getServices();
                        int lenk = ejbContainerServicesList.size();

                        for (int k = 0; k < lenk; k++) {
                            Object aService =
                                ejbContainerServicesList.get(k);

                            if (aService instanceof MessageListenerService) {
                                thPool =
                                    ((MessageListenerService) aService).getThreadPool();
                                // Stored under a fixed key rather than the pool's own name.
                                threadPoolsInfo.put("MessageListenerThreadPool",
                                    new Integer(thPool.getMaximumSize()));
                                msgThPoolFound = true;

                                break;
                            }
                        }
                    }
                }
            }
        }

        /*
         * HAManagerService thread pool
         */
        HAManagerService haMgrService = getHAManagerService(_server.getName());
        // getHAManagerService returns null when hamanagerservice.xml is missing or unreadable, and
        // then no HA manager entry is added. Otherwise the pool is stored under a fixed key.
        if (haMgrService != null) {
            thPool = haMgrService.getThreadPool();
            String thPoolName = thPool.getName();
            threadPoolsInfo.put("HAManager.thread.pool",
                new Integer(thPool.getMaximumSize()));
        }

        logger.debug("< getThreadPoolsConfigInfo");
        return threadPoolsInfo;
    }

    /**
     * Get maximum connection pool info defined at the given scope
     * (cell, node or server)
     */
    private HashMap getConnectionPoolConfigInfo(String _scope, String _serverName, HashMap _hmDisplayKey)
        throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("> getConnectionPoolConfigInfo: scope = " + _scope);
        }

        // The scope string picks the repository level and getResource scope for resources.xml.
        // Display-name entries go into _hmDisplayKey as a side effect.
        Repository repository = null;
        Resource resource = null;
        HashMap hmTemp = null;

        try {
            // Cell scope uses empty node and server names, node scope uses an empty server name,
            // and server scope uses all three.
            if (_scope.equals("cell")) {
                repository =
                    new RepositoryImpl(configRoot, cellName, "", "");
                resource =
                    repository.getConfigRoot()
                    .getResource(0,
                        "resources.xml");
                hmTemp = getMaxConnections(resource, _hmDisplayKey);
            }
            else if (_scope.equals("node")) {
                repository =
                    new RepositoryImpl(configRoot, cellName, nodeName, "");
                resource =
                    repository.getConfigRoot()
                    .getResource(3,
                        "resources.xml");
                hmTemp = getMaxConnections(resource, _hmDisplayKey);
            }
            else if (_scope.equals("server")) {
                repository =
                    new RepositoryImpl(configRoot, cellName, nodeName,
                        _serverName);
                resource =
                    repository.getConfigRoot()
                    .getResource(4,
                        "resources.xml");
                hmTemp = getMaxConnections(resource, _hmDisplayKey);
            }
            else {
                // An unknown scope is logged and yields an empty map rather than null.
                logger.error("Wrong scope was specified: " + _scope);
                hmTemp = new HashMap();
            }
        }
        catch (FileNotFoundException fnex) {
            // Only FileNotFoundException is absorbed here, and hmTemp then stays null. Other
            // exceptions reach the caller, and each caller catches them and treats null as empty.
            logger
            .info("i The file resource.xml was not found: " +
                fnex.getMessage());
        }

        if (logger.isDebugEnabled()) {
            if (hmTemp != null) {
                logger.debug("d Pool sizes: " + hmTemp.toString());
            }

            logger.debug("< getConnectionPoolConfigInfo");
        }

        return hmTemp;
    }

    /**
     * Get maximum connection pool size of given JNDI name or display name
     */
    public java.lang.Integer getConnectionPoolSize(String _poolName) {
        logger.debug("> getConnectionPoolSize: poolName = " + _poolName);
        // Lookup order is node JNDI name, then node display name, then cell JNDI name, then cell
        // display name, and the first hit wins. Server-level pool info is never consulted here. A
        // display name matches when it ends the pool name: for "cellA/MyPool" (length 12) and
        // display name "MyPool" (length 6), lastIndexOf gives 6 and 6 + 6 = 12, so it matches. If
        // several display names match, the first one met in HashMap iteration order is used.
        java.lang.Integer iPoolSize = (Integer)jndiKeyNodeLevelPoolInfo.get(_poolName);
        
        // Node-level JNDI names are checked first with an exact match before any suffix scanning.
        if (iPoolSize == null) {
            // The pool name matches a display name if the display name is a suffix of it
            Set poolSet = displayKeyNodeLevelPoolInfo.keySet();
            Iterator iterator = poolSet.iterator();
            int iPMILen = _poolName.length();
            while (iterator.hasNext()) {
                String displayName = (String)iterator.next();
                int iPos = _poolName.lastIndexOf(displayName);
                int iDisLen = displayName.length();

                if (iPos != -1 && (iPos + iDisLen) == iPMILen) {
                    iPoolSize = (Integer)displayKeyNodeLevelPoolInfo.get(displayName);
                    break;
                }
            }
            
            // Not found at node level, fall back to cell level
            if (iPoolSize == null) {
                iPoolSize = (Integer)jndiKeyCellLevelPoolInfo.get(_poolName);
                if (iPoolSize == null) {
                    poolSet = displayKeyCellLevelPoolInfo.keySet();
                    iterator = poolSet.iterator();
                    iPMILen = _poolName.length();
                    while (iterator.hasNext()) {
                        String displayName = (String)iterator.next();
                        int iPos = _poolName.lastIndexOf(displayName);
                        int iDisLen = displayName.length();

                        if (iPos != -1 && (iPos + iDisLen) == iPMILen) {
                            iPoolSize = (Integer)displayKeyCellLevelPoolInfo.get(displayName);
                            break;
                        }
                    }
                }  
            }
        }
        logger.debug("< getConnectionPoolSize: size="+ iPoolSize);
        // Null when nothing matches at node or cell level, which includes every call made before
        // getServers.
        return iPoolSize;
    }

    /**
     * Assumes every top-level object in the resource is a J2EEResourceProvider. Each pooled
     * factory is recorded twice with the same size: by JNDI name in the returned map and by
     * display name in _hmDisplayKey.
     */
    private HashMap getMaxConnections(Resource _rs, HashMap _hmDisplayKey) {
        logger.debug("> getMaxConnections");

        HashMap hmPoolInfo = new HashMap();

        EList elist = _rs.getContents();
        J2EEResourceProvider provider;
        J2EEResourceFactory factory;
        int iNumProvider = elist.size();

        // Factories with the same name in different providers overwrite each other, and the last
        // one read wins. _hmDisplayKey keeps whatever entries it already held.
        for (int i = 0; i < iNumProvider; i++) {
            provider = (J2EEResourceProvider) elist.get(i);

            EList factories = provider.getFactories();

            String jndiName;
            String displayName;
            int iNumFactories = factories.size();

            for (int j = 0; j < iNumFactories; j++) {
                factory = (J2EEResourceFactory) factories.get(j);
                jndiName = factory.getJndiName();
                displayName = factory.getName();

                // Two factory kinds are read: a ConnectionFactory gives getMaxConnections, and a
                // WAS40DataSource gives getMaximumPoolSize. Other factory types and factories
                // without a pool are skipped.
                if (factory instanceof com.ibm.ejs.models.base.resources.ConnectionFactory) {
                    com.ibm.ejs.models.base.resources.ConnectionPool pool =
                        ((com.ibm.ejs.models.base.resources.ConnectionFactory) factory).getConnectionPool();

                    if (pool != null) {
                        hmPoolInfo.put(jndiName,
                            new Integer(pool.getMaxConnections()));
                        _hmDisplayKey.put(displayName,
                            new Integer(pool.getMaxConnections()));
                    }
                }
                else if (factory instanceof
                            com.ibm.ejs.models.base.resources.jdbc.WAS40DataSource) {
                    com.ibm.ejs.models.base.resources.jdbc.WAS40ConnectionPool pool =
                        ((com.ibm.ejs.models.base.resources.jdbc.WAS40DataSource) factory).getConnectionPool();
                    if (pool != null) {
                        // Only this branch trims the JNDI name, so "jdbc/x " is stored as
                        // "jdbc/x". Display names are stored untrimmed in both branches.
                        hmPoolInfo.put(jndiName.trim(),
                            new Integer(pool.getMaximumPoolSize()));
                        _hmDisplayKey.put(displayName,
                            new Integer(pool
                            .getMaximumPoolSize()));
                    }
                }
            }
        }

        logger.debug("< getMaxConnections");

        return hmPoolInfo;
    }

    /**
     * Return value of WebSphere variables defined at 'cell' or 'node' scope,
     * null returned if variable is not found at the given scope
     */
    public String getWebSphereVariableValue(String _level,
        String _variableName) {
        String variableValue = null;

        // The level is matched ignoring case. Any level other than cell or node returns null, and
        // so does any name not loaded by getServers. The cell map also answers CELL.
        if (_level.equalsIgnoreCase("cell") &&
                (hmCellLevelVariableMap != null)) {
            variableValue = (String) hmCellLevelVariableMap.get(_variableName);
        }
        else if (_level.equalsIgnoreCase("node") &&
                (hmNodeLevelVariableMap != null)) {
            variableValue = (String) hmNodeLevelVariableMap.get(_variableName);
        }

        return variableValue;
    }

    /**
     * Gets HAManager Service object for given server
     * @param _serverName
     * @return HAManagerService
     */
    private HAManagerService getHAManagerService(String _serverName) {
        // Reads only the first object in the server's hamanagerservice.xml and casts it to
        // HAManagerService. The result is null if the file is absent or empty.
        logger.debug("> getHAManagerService");

        HAManagerService haMgrSvc = null;
        try {
            // Scoped to the named server, like the other server-level readers.
            Repository repository =
                new RepositoryImpl(sid.getConfigRoot(),
                                   sid.getCellName(),
                                   sid.getNodeName(),
                                   _serverName);

            Resource resource =
                repository.getConfigRoot().getResource(4,
                                                       "hamanagerservice.xml");
            if (resource != null) {
                EList elist = resource.getContents();
                if (elist != null && !elist.isEmpty()) {
                    haMgrSvc = (HAManagerService) elist.get(0);
                }
            }
        }
        catch (Exception ex) {
            // The exception is logged at error level with its message only, and null is returned,
            // so getThreadPoolsConfigInfo just skips the HA manager pool.
            String msg = ex.getMessage();
            logger.error("e KWEWAS6Config:" +
                "getHAManagerService - Unable to get service : " + msg);
        }
        logger.debug("< getHAManagerService");

        return haMgrSvc;
    }
}
