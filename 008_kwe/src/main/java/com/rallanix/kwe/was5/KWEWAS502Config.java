package com.rallanix.kwe.was5;

import com.ibm.ejs.models.base.resources.ConnectionFactory;
import com.ibm.ejs.models.base.resources.ConnectionPool;
import com.ibm.ejs.models.base.resources.J2EEResourceFactory;
import com.ibm.ejs.models.base.resources.J2EEResourceProvider;
import com.ibm.ejs.models.base.resources.jdbc.WAS40ConnectionPool;
import com.ibm.ejs.models.base.resources.jdbc.WAS40DataSource;
import com.ibm.websphere.models.config.adminservice.AdminService;
import com.ibm.websphere.models.config.adminservice.JMXConnector;
import com.ibm.websphere.models.config.adminservice.RMIConnector;
import com.ibm.websphere.models.config.applicationserver.ApplicationServer;
import com.ibm.websphere.models.config.applicationserver.ejbcontainer.EJBContainer;
import com.ibm.websphere.models.config.applicationserver.ejbcontainer.messagelistener.MessageListenerService;
import com.ibm.websphere.models.config.applicationserver.webcontainer.WebContainer;
import com.ibm.websphere.models.config.ipc.EndPoint;
import com.ibm.websphere.models.config.orb.ObjectRequestBroker;
import com.ibm.websphere.models.config.process.Server;
import com.ibm.websphere.models.config.process.Service;
import com.ibm.websphere.models.config.process.StreamRedirect;
import com.ibm.websphere.models.config.process.ThreadPool;
import com.ibm.websphere.models.config.processexec.OutputRedirect;
import com.ibm.websphere.models.config.processexec.ProcessDef;
import com.ibm.websphere.models.config.serverindex.NamedEndPoint;
import com.ibm.websphere.models.config.serverindex.ServerEntry;
import com.ibm.websphere.models.config.serverindex.ServerIndex;
import com.ibm.websphere.models.config.topology.cluster.ClusterMember;
import com.ibm.websphere.models.config.topology.cluster.ServerCluster;
import com.ibm.websphere.models.config.variables.VariableMap;
import com.ibm.websphere.models.config.variables.VariableSubstitutionEntry;
import com.ibm.ws.management.launcher.ServerIdentifiers;
import com.ibm.ws.runtime.service.Repository;
import com.ibm.ws.runtime.service.RepositoryImpl;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

/**
  * KWEWAS502Config
  * 
  * This class provides APIs for discovery collector to get
  * configuration data from WebSphere Application Server (5.0.2) 
  * repository files. 
  * 
  * This is a singleton class. Only one instance of this class is 
  * created through getKWE5Config(). Subsequent calls of getKWE5Config()
  * will just return the reference to the previously created instance.
  *   
  * The way you use this class:
  * 1. Call getKWE5Config() with proper WebSphere repository
  *    name (ConfigRoot), cell name and node name.
  * 2. Call getServers() to get all the server information for the node   
  *    as a collection of KWEWAS5ServerEntry objects.
  */
public class KWEWAS502Config implements IKWEWAS5Config, KWEPMICanonicalNames {

    private static Logger logger = Logger.getLogger(KWEWAS502Config.class.getName());

    /**  
     * supported JMX connectors.  
     * {type name, end point name} pair.
     */
    private static String[][] supportedJMXConnectors = { {"SOAP", "SOAP_CONNECTOR_ADDRESS"},
                                                         {"RMI",  "BOOTSTRAP_ADDRESS"      } };

    
    /**  root directory for WebSphere repository.  */
    private String configRoot = null;
    
    /**  cell name for WebSphere application server.  */
    private String cellName = null;
    
    /**  node name for WebSphere application server.  */
    private String nodeName = null;
    
    /**  identifier for WebSphere application server. */
    private ServerIdentifiers sid = null;
    
    /**  server configuration data of all servers on one node. */
    private HashMap hmAllServers = null;
    
    /**  variable substitution map at the cell level. */
    private HashMap hmCellLevelVariableMap = null;
    
    /**  variable substitution map at the node level. */
    private HashMap hmNodeLevelVariableMap = null;
    
    /**  cluster topology information of a cell. */
    private HashMap hmClusterTopologyInfo = null;
    
    /**  cell level: JNDI name of a connection pool --> number of maximum connections.  */
    private HashMap jndiKeyCellLevelPoolInfo = null;
    
    /**  node level: JNDI name of a connection pool --> number of maximum connections.  */
    private HashMap jndiKeyNodeLevelPoolInfo = null;
    
    /**  cell level: connection pool displayables --> number of maximum connections. */
    private HashMap displayKeyCellLevelPoolInfo = null;
    
    /**  node level: connection pool displayables --> number of maximum connections.  */
    private HashMap displayKeyNodeLevelPoolInfo = null;
    
    /**  singleton.  */
    private static KWEWAS502Config theOneAndOnly = null;

    
    /** 
     * Private constructor.
     * 
     * @param   _configRoot   configuration root directory
     * @param   _cellName     target WebSphere cell name 
     * @param   _nodeName     target WebSphere node name
     */
    private KWEWAS502Config(String _configRoot, String _cellName, String _nodeName) {
        
        logger.debug("> KWEWAS502Config");
        configRoot = _configRoot;
        cellName = _cellName;
        nodeName = _nodeName;

        // sid carries the root, cell and node, and is used to open every repository view except
        // the cell-only ones.
        sid = new ServerIdentifiers();
        sid.setConfigRoot(configRoot);
        sid.setCellName(cellName);
        sid.setNodeName(nodeName);

        // Every map is created here, so the loaders can fill them without null checks, and lookups
        // made before getServers return null instead of failing.
        hmAllServers                = new HashMap();
        hmCellLevelVariableMap      = new HashMap();   
        hmNodeLevelVariableMap      = new HashMap();
        hmClusterTopologyInfo       = new HashMap();
        jndiKeyCellLevelPoolInfo    = new HashMap();
    	jndiKeyNodeLevelPoolInfo    = new HashMap();
        displayKeyCellLevelPoolInfo = new HashMap();
        displayKeyNodeLevelPoolInfo = new HashMap();
        
        logger.debug("< KWEWAS502Config");
    }
    

    /** 
     * method to return a map of server configuration data.
     * Each object referred by a map value is a KWEWAS5ServerEntry object
     * containing configuration data of a WebSphere server including 
     * its connector properties, log file names, cluster name and pool sizes. 
     * 
     * @return  a map of KWEWAS5ServerEntry object[s]
     * @throws  KWEPMIException when something goes wrong
     */
    public HashMap getServers() throws KWEPMIException {
        
        // Order matters here. The cell variables must be loaded before the node variables, because
        // node substitution falls back to the cell map. Both must be loaded, and the cluster map
        // built, before any server is processed, since getAServerConfig reads all of them.
        // Failures in steps 1 to 3 are only logged, and the servers are still read with whatever
        // was loaded.
        logger.debug("> getServers");
        
        //
        // After the KWEWAS502Config object is created, getServers()
        // is the only method that needs to be called to get all kinds
        // of configuration data: server, connector, web container, EJB container, etc.
        // These data could be used to generate JMX names for PMI query.
        
        // step 1. get WebSphere variable table from cell and node level.
        try {
            getCellLevelVariableMap();
            getNodeLevelVariableMap();
        }
        catch (Exception e) {
            logger.debug("i Could not get cell or node level variable map.", e);
        }
        
        // step 2. get topology of all the clusters in the cell.
        getClusterTopologyInfo();

        // step 3. get cell and node level connection pool information
        HashMap displayKeyPool = new HashMap();
        // The same displayKeyPool map collects display names for both the cell and the node pass.
        // It is cleared between the passes and copied after each one, so the cell map never holds
        // node pools. If a pass throws, the previous maps for that level are kept, which are empty
        // on the first call.
        try  {
            jndiKeyCellLevelPoolInfo = getConnectionPoolConfigInfo("cell", null, displayKeyPool);
            displayKeyCellLevelPoolInfo.clear();
            displayKeyCellLevelPoolInfo = new HashMap(displayKeyPool);
        }
        catch (Exception e) {
            logger.debug("i Could not get cell level pool configuration information.", e);
        }
        
        try {
            displayKeyPool.clear();
            jndiKeyNodeLevelPoolInfo = getConnectionPoolConfigInfo("node", null, displayKeyPool);
            displayKeyNodeLevelPoolInfo.clear();
            displayKeyNodeLevelPoolInfo = new HashMap(displayKeyPool);
        }
        catch (Exception e) {
            logger.debug("i Could not get node level pool configuration information", e);
        }
        
        //
        // Now start getting configuration data of all the servers.
        //   
        try {
            Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");
            Resource resource = repository.getConfigRoot().getResource(3, "serverindex.xml");
            ServerIndex si = (ServerIndex) resource.getContents().get(0);
            List entries = si.getServerEntries();
            ServerEntry se = null;
            String serverName = null;
            String serverType = null;
            KWEWAS5ServerEntry serverEntry = null;
            for (int i = 0; i < entries.size(); i++) {
                se = (ServerEntry) entries.get(i);
                serverName = se.getServerName();
                serverType = se.getServerType();
                serverEntry = new KWEWAS5ServerEntry(serverName, serverType);

                //
                //	The short name accessors are optional, so they are looked up
				//  through Java reflection.
				//
				Object [] NullArgumentList = new Object[0];

				// Find the server's short name, if the method is available
				try {
					// A null parameter-type array means the no-argument method. When the model
					// class has no such method, NoSuchMethodException is caught and the short name
					// stays unset on the entry.
					Method getServerShortNameMethod = se.getClass().getMethod("getServerShortName",null);
					String ServerShortName = (String) getServerShortNameMethod.invoke(se,NullArgumentList);
					serverEntry.setServerShortName(ServerShortName);                    
				} catch (Exception _e) {
					//Ignored, the method is not available
				}

				// Find the server's generic short name, if the method is available
				try {
					Method getGenericShortNameMethod = se.getClass().getMethod("getGenericShortName",null);                          
					String GenericShortName = (String) getGenericShortNameMethod.invoke(se,NullArgumentList);
					serverEntry.setGenericShortName(GenericShortName);                    
				} catch (Exception _e) {
					//Ignored, the method is not available
				}

                getAServerConfig(serverName, serverEntry);
                // hmAllServers lives as long as the singleton. A later call replaces entries under
                // the same server name but never removes servers that are no longer listed.
                hmAllServers.put(serverName, serverEntry);
            } // end for
        }
        
        catch (Exception e) {
            // Any failure while reading serverindex.xml or a server's configuration aborts the
            // whole call. The servers read up to that point stay in hmAllServers.
            logger.fatal("> Error accessing Repository information", e);
            String[] errVars = {e.toString()};
            KWEPMIException e2 = new KWEPMIException(0, 200, errVars);
            throw e2;
        }
        
        logger.debug("< getServers");
        return hmAllServers;
    }


    /** 
     * method to get one server's configuration data.
     * 
     * @param       _serverName      name of the server
     * @param       _serverEntry     reference to the KWEWAS5ServerEntry object for _serverName. 
     * @exception   Exception when something goes wrong
     */
    private void getAServerConfig(String _serverName, KWEWAS5ServerEntry _serverEntry)
    throws Exception {
        // Fills _serverEntry from server.xml, serverindex.xml, the server's variables and
        // resources, and the maps built by getServers. A failure before step 7 propagates to
        // getServers.
        logger.debug("> getAServerConfig");
        
        Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), _serverName);
        Resource resource = repository.getConfigRoot().getResource(4, "server.xml");
        // getServer returns the last Server object in the resource, or null when there is none.
        Server server = getServer(resource);
        List conList = server.getComponents();
        List sList = new ArrayList();
            
        // step 1. get and set JMX connector related properties of the server.
        Properties[] properties = getJMXConnectorProperties(_serverName);
        _serverEntry.setJmxConnectorProperties(properties);

        // step 1.1 get and set the preferred JMX connector type of the server.
        String perferredJMXConnector = getPreferredJMXConnector(server);
        _serverEntry.setPreferredJmxConnector(perferredJMXConnector);        
    
        // step 2. get all the server level variables if possible
        HashMap hmServerVariableMap = getServerLevelVariableMap(_serverName);
    
        // step 3. set WebSphere std out/err related properties.
        StreamRedirect StdOutRedirect = server.getOutputStreamRedirect();
        StreamRedirect StdErrRedirect = server.getErrorStreamRedirect();
        
        if (StdOutRedirect != null) {
            // Log file names are expanded at server level: "${...}" references first, then
            // "$(...)" references.
            String stdoutFileName = getAbsoluteVariable(StdOutRedirect.getFileName(),
                4,
                hmServerVariableMap);
            stdoutFileName = getAbsoluteVariable2(stdoutFileName,
                4,
                hmServerVariableMap);
            _serverEntry.setStdoutFileName(stdoutFileName);
        }
        if (StdErrRedirect != null) {
            String stderrFileName = getAbsoluteVariable(StdErrRedirect.getFileName(),
                                                        4,
                                                        hmServerVariableMap);
            stderrFileName = getAbsoluteVariable2(stderrFileName,
                                                  4,
                                                  hmServerVariableMap);
            _serverEntry.setStderrFileName(stderrFileName);
        }
        
        // step 4.  set ProcessExecution definition related properties.
        ProcessDef procDef = server.getProcessDefinition();
        if (procDef != null) {
            OutputRedirect ioRedirect = procDef.getIoRedirect();
            if (ioRedirect != null) {
                String procOutFileName = ioRedirect.getStdoutFilename();
                if (procOutFileName != null) {
                    procOutFileName = getAbsoluteVariable(procOutFileName,
                                                          4,
                                                          hmServerVariableMap);
                    procOutFileName = getAbsoluteVariable2(procOutFileName,
                                                           4,
                                                           hmServerVariableMap);
                    _serverEntry.setProcDefOutFileName(procOutFileName);
                }
                String procErrFileName = ioRedirect.getStderrFilename();
                if (procErrFileName != null) {
                    procErrFileName = getAbsoluteVariable(procErrFileName,
                                                          4,
                                                          hmServerVariableMap);
                    procErrFileName = getAbsoluteVariable2(procErrFileName,
                                                           4,
                                                           hmServerVariableMap);
                    _serverEntry.setProcDefErrFileName(procErrFileName);
                }
            } // end if ioRedirect != null
        } // end if procDef != null
        
        // step 5.  set cluster information if a server is a member of any cluster
        String clusterName = (String) hmClusterTopologyInfo.get(nodeName + ":" + _serverName);
        // A server is not a cluster member unless the "node:server" key was found. In that case
        // the cluster name stays unset.
        if (clusterName != null) {
            _serverEntry.setClusterName(clusterName);
        }

        // step 6. set thread pool sizes specified in server definition
        _serverEntry.setThreadPoolsConfigInfo(getThreadPoolsConfigInfo(server));
        
        // step 7. get server level connection pool information
        HashMap displayKeyPool = new HashMap();
        // Server-level pool data is optional. A missing or unreadable resources.xml is only
        // logged, and the server entry is kept.
        try  {
            _serverEntry.setJndiKeyPoolConfigInfo(getConnectionPoolConfigInfo("server", _serverName, displayKeyPool));
            _serverEntry.setDisplayKeyPoolConfigInfo(displayKeyPool);
        }
        catch (Exception e) {
            logger.debug("i Could not get server level pool configuration information.", e);
        }
        
        logger.debug("< getAServerConfig");
    }
    
    
    /** 
     * method to get cell level WebSphere variables.
     * 
     * @exception   Exception when something goes wrong
     */
    private void getCellLevelVariableMap() throws Exception {
        logger.debug("> getCellLevelVariableMap");
                    
        Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");
        // The CELL entry is added after this read, so a failed read leaves the map without CELL. A
        // CELL entry in the file overrides the default.
        Resource resource = repository.getConfigRoot().getResource(0, "variables.xml");
        
        // set the default well known variable, relying on the cell name.
        hmCellLevelVariableMap.put("CELL", sid.getCellName());
        
        VariableMap vmap = (VariableMap) resource.getContents().get(0);
        List varEntries = vmap.getEntries();
        // When the file has no entries, substitution is skipped and the map holds only CELL.
        if (varEntries == null) {
            return;
        }
        
        VariableSubstitutionEntry vsTemp = null;
        for (int i = 0; i < varEntries.size(); i++) {
            vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
            hmCellLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
        }

        // now let's substitute each relative variable.
        substituteRelativeVariables (2, hmCellLevelVariableMap);

        logger.debug("< getCellLevelVariableMap");
    }
    

    /** 
     * method to get node level WebSphere variables.
     * 
     * @exception   Exception when something goes wrong
     */
    private void getNodeLevelVariableMap() throws Exception {
        logger.debug("> getNodeLevelVariableMap");
            
        Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");
        // Node variables get no default entry. Their references resolve from the node map and then
        // the cell map.
        Resource resource = repository.getConfigRoot().getResource(3, "variables.xml");
        
        VariableMap vmap = (VariableMap) resource.getContents().get(0);
        List varEntries = vmap.getEntries();
        if (varEntries == null) {
            return;
        }
        
        VariableSubstitutionEntry vsTemp = null;
        for (int i = 0; i < varEntries.size(); i++) {
            vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
            hmNodeLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
        }

        // now let's substitute each relative variable.
        substituteRelativeVariables (3, hmNodeLevelVariableMap);

        logger.debug("< getNodeLevelVariableMap");
    }

    /** 
     * method to get server level WebSphere variables.
     * 
     * @param       _serverName     name of target server
     * @return      server variable table
     * @exception   Exception when something goes wrong
     */
    private HashMap getServerLevelVariableMap(String _serverName) throws Exception {
        logger.debug("> getServerLevelVariableMap");
            
        Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), 
            sid.getNodeName(), _serverName);
        Resource resource = null;
        try {
            // A server without its own variables.xml is not an error. The map then holds only
            // SERVER.
            resource = repository.getConfigRoot().getResource(4, "variables.xml");
        }
        catch (Exception e) {
            resource = null;
        }

        HashMap hmServerLevelVariableMap = new HashMap();
        // SERVER is always present, so "${SERVER}" in log file names resolves even without a
        // server variables file. A SERVER entry in the file overrides it.
        hmServerLevelVariableMap.put("SERVER", _serverName);
        if (resource == null) {
            return hmServerLevelVariableMap;
        }
        
        VariableMap vmap = (VariableMap) resource.getContents().get(0);
        List varEntries = vmap.getEntries();
        if (varEntries == null) {
            return hmServerLevelVariableMap;
        }
        
        VariableSubstitutionEntry vsTemp = null;

        for (int i = 0; i < varEntries.size(); i++) {
            vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
            hmServerLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
        }

        // now let's substitute each relative variable.
        substituteRelativeVariables(4, hmServerLevelVariableMap);

        logger.debug("< getServerLevelVariableMap");
        return hmServerLevelVariableMap;
    }
    

    /**
     * private method to substitute each relative variable.
     * Levels: 2 = cell, 3 = node, 4 = server.
     */
    private void substituteRelativeVariables (int _level, HashMap _hmVariableMap) throws Exception {
         
        // Substitution rewrites values only through Map.Entry.setValue, which is not a structural
        // change, so iterating the live entry set is allowed. A put or remove on this map inside
        // the loop would make the iterator throw ConcurrentModificationException.
        Set entryset = _hmVariableMap.entrySet();
        Iterator iterator = entryset.iterator();
        while (iterator.hasNext()) {
            Map.Entry MapEntry = (Map.Entry)iterator.next();
            // All three levels take the same call, because the level only changes the fallback
            // maps that substituteAVariable consults. Any other level leaves the map untouched.
            switch (_level) {
                case 2:
                    substituteAVariable(MapEntry, _level, _hmVariableMap);
                    break;
                case 3:
                    substituteAVariable(MapEntry, _level, _hmVariableMap);
                    break;
                case 4:
                    substituteAVariable(MapEntry, _level, _hmVariableMap);
                    break;
            } // end switch      
        } // end while loop
    }

    /**
     * Resolves one "${NAME}" reference in the value of one map entry and writes the result back
     * into that entry. Only the first "${" and the first "}" in the value are looked at. For
     * example, with ROOT="/opt/was", the value "${ROOT}/logs" becomes "/opt/was/logs".
     */
    private void substituteAVariable (Map.Entry _MapEntry, int _level, Map _hmVariableMap) {
        String Key = (String) _MapEntry.getKey();
        String Value = (String) _MapEntry.getValue();
        String startPattern = "${";
        String endPattern = "}";
        int iPatternStartPos;
        int iPatternEndPos;
        String keyValue;
        String resolvedValue = null;

        if (Value == null) {
            return;
        }
        else if (Value.indexOf(startPattern) == -1) {
            return;
        }

        iPatternStartPos = Value.indexOf(startPattern);
        iPatternEndPos = Value.indexOf(endPattern);

        // This also covers a "}" that comes before the "${", as in "a}${B}". Such a value is left
        // unchanged.
        if (iPatternEndPos  <= iPatternStartPos) {
            return;
        }

        keyValue = Value.substring(iPatternStartPos + 2, iPatternEndPos);

        // now, let's find in _hmVariableMap to get the real value for this referred
        // variable.
        
        Map.Entry NewMapEntry = null;
        // The referred name is looked up in this level's map. NewMapEntry keeps the matching
        // entry, so the recursive call below can resolve that entry in place.
        Iterator Iter = _hmVariableMap.entrySet().iterator();
        while (Iter.hasNext()) {
            NewMapEntry = (Map.Entry)Iter.next();
            String NextKey = (String) NewMapEntry.getKey();
            if (NextKey.equals(keyValue) == true) {
                // find it. get out from while loop and set the new value for
                // the variable to be substituted.
				resolvedValue = (String) NewMapEntry.getValue();
                   break;
            }// end if
        }// end while loop to find actual substituted variable

        // On a miss, a cell reference becomes "unknown". A node reference then tries the cell map,
        // and a server reference tries the node map and then the cell map. A name missing
        // everywhere is replaced by the literal text "unknown", so the reference is gone from the
        // value afterwards.
        if (resolvedValue == null && _level == 2) {
            // something wrong (or lagging) in repository namespace. Serious!!
			resolvedValue = "unknown";
        }
        else if (resolvedValue == null && _level == 3) {
            // let's try to get it from cell level variable map.
            resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
            if (resolvedValue == null) {
                // something wrong in repository namespace. Serious!!
				resolvedValue = "unknown";
            }
        }
        else if (resolvedValue == null && _level == 4) {
            // let's try to get it from node level variable map first.
            resolvedValue = (String) hmNodeLevelVariableMap.get(keyValue);
            if (resolvedValue == null) {
                // let's try to get it from cell level variable map.
                resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
                if (resolvedValue == null) {
                    // something wrong in repository namespace. Serious!!
					resolvedValue = "unknown";
                }
            }
        }

        // When the resolved text has no "${", it is spliced in directly. For example, "x${A}y"
        // with A="1" gives "x1y".
        if (resolvedValue.indexOf(startPattern) == -1) {
	        String fullValue = Value.substring(0, iPatternStartPos) + resolvedValue +
	            Value.substring(iPatternEndPos+1, Value.length());
		    _MapEntry.setValue(fullValue);
        }
        else if (NewMapEntry != null && keyValue.equals(NewMapEntry.getKey())) {
            // When the resolved text still holds a "${" reference, the referred entry is resolved
            // in place and the current entry is then retried. This way chains such as A="${B}/x"
            // with B="/opt" end as "/opt/x".
            substituteAVariable(NewMapEntry, _level, _hmVariableMap);
            substituteAVariable(_MapEntry, _level, _hmVariableMap);
        }
        else {
            // The value came from a fallback map, so it is spliced in and the current entry is
            // then retried to resolve the reference it brought along.
            String fullValue = Value.substring(0, iPatternStartPos) + resolvedValue +
                Value.substring(iPatternEndPos+1, Value.length());
            _MapEntry.setValue(fullValue);
            substituteAVariable(_MapEntry, _level, _hmVariableMap);
        }
    }

    /**
     * private method to get fully substituted file name.
     */
    private String getAbsoluteVariable(String _value, int _level, HashMap _hmVariableMap) {
        // Expands "${NAME}" references in a file name, one per pass, until none is left or one
        // cannot be resolved. For example, "${LOG_ROOT}/${SERVER}/SystemOut.log" with
        // LOG_ROOT="/logs" and SERVER="server1" gives "/logs/server1/SystemOut.log". The input map
        // itself is never modified.
        boolean recurse = true;
        String startPattern = "${";
        String endPattern = "}";
        int iPatternStartPos;
        int iPatternEndPos;
        String keyValue;
        String resolvedValue;
        String absoluteValue;
        
        if (_value.indexOf(startPattern) == -1) {
            return _value;
        }

        iPatternStartPos = _value.indexOf(startPattern);
        iPatternEndPos = _value.indexOf(endPattern);

        if (iPatternEndPos  <= iPatternStartPos) {
            return _value;
        }

        // Only the first "${" and the first "}" are used. If that name is unknown at every level,
        // the string is returned as is, and any references after it stay unexpanded too.
        keyValue = _value.substring(iPatternStartPos + 2, iPatternEndPos);

        // The level picks the fallback chain: 2 uses only the given map, 3 falls back to the cell
        // map, and 4 falls back to the node map and then the cell map. Any other level returns the
        // value unchanged.
        switch (_level) {
            case 2:
                resolvedValue = (String) _hmVariableMap.get(keyValue);
                if (resolvedValue != null) {
                    absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue +
                        _value.substring(iPatternEndPos + 1, _value.length());
                }
                else {
                    absoluteValue = _value;
                    recurse = false;
                }
                break;
                
            case 3:
                resolvedValue = (String) _hmVariableMap.get(keyValue);
                if (resolvedValue != null) {
                    absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue +
                        _value.substring(iPatternEndPos + 1, _value.length());
                }
                else {
                    resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
                    if (resolvedValue != null) {
                        absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue +
                            _value.substring(iPatternEndPos + 1, _value.length());
                    }
                    else {
                        absoluteValue = _value;
                        recurse = false;
                    }
                }
                break;
                
            case 4:
                resolvedValue = (String) _hmVariableMap.get(keyValue);
                if (resolvedValue != null) {
                    absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue +
                        _value.substring(iPatternEndPos + 1, _value.length());
                }
                else {
                    resolvedValue = (String) hmNodeLevelVariableMap.get(keyValue);
                    if (resolvedValue != null) {
                        absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue +
                            _value.substring(iPatternEndPos + 1, _value.length());
                    }
                    else {
                        resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
                        if (resolvedValue != null) {
                            absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue +
                                _value.substring(iPatternEndPos + 1, _value.length());
                        }
                        else {
                            absoluteValue = _value;
                            recurse = false;
                        }
                    }
                }
                break;
           
                default:
                    absoluteValue = _value;
                    recurse = false;
        } // end switch
        
        if (recurse) {
            // recursive call to get full variable substitution.
            return (getAbsoluteVariable(absoluteValue, _level, _hmVariableMap));
        }
        else {
            // not valid variable reference. Return _value "as is".
            return absoluteValue;
        }
     }

    /**
     * private method to get fully substituted file name.
     */
    private String getAbsoluteVariable2(String _value, int _level, HashMap _hmVariableMap) {
        // Same expansion as getAbsoluteVariable, but for the "$(NAME)" form. Callers run the
        // "${...}" pass before this one, so a "${...}" value that expands to text containing
        // "$(...)" is still resolved.
        boolean recurse = true;
        String startPattern = "$(";
        String endPattern = ")";
        int iPatternStartPos;
        int iPatternEndPos;
        String keyValue;
        String resolvedValue;
        String absoluteValue;
        
        if (_value.indexOf(startPattern) == -1) {
            return _value;
        }

        iPatternStartPos = _value.indexOf(startPattern);
        iPatternEndPos = _value.indexOf(endPattern);

        if (iPatternEndPos  <= iPatternStartPos) {
            return _value;
        }

        keyValue = _value.substring(iPatternStartPos + 2, iPatternEndPos);

        switch (_level) {
            case 2:
                resolvedValue = (String) _hmVariableMap.get(keyValue);
                if (resolvedValue != null) {
                        absoluteValue = _value.substring(0,iPatternStartPos)+
                        resolvedValue+_value.substring(iPatternEndPos+1,_value.length());
                }
                else {
                    absoluteValue = _value;
                    recurse = false;
                }
                break;
                
            case 3:
                resolvedValue = (String) _hmVariableMap.get(keyValue);
                if (resolvedValue != null) {
                    absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue +
                        _value.substring(iPatternEndPos + 1, _value.length());
                }
                else {
                    resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
                    if (resolvedValue != null) {
                        absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue +
                            _value.substring(iPatternEndPos + 1, _value.length());
                    }
                    else {
                        absoluteValue = _value;
                        recurse = false;
                    }
                }
                break;
                
            case 4:
                resolvedValue = (String) _hmVariableMap.get(keyValue);
                if (resolvedValue != null) {
                    absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue +
                        _value.substring(iPatternEndPos + 1, _value.length());
                }
                else {
                    resolvedValue = (String) hmNodeLevelVariableMap.get(keyValue);
                    if (resolvedValue != null) {
                        absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue +
                            _value.substring(iPatternEndPos + 1, _value.length());
                    }
                    else {
                        resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
                        if (resolvedValue != null) {
                            absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue +
                                _value.substring(iPatternEndPos + 1, _value.length());
                        }
                        else {
                            absoluteValue = _value;
                            recurse = false;
                        }
                    }
                }
                break;
           
                default:
                    absoluteValue = _value;
                    recurse = false;
        } // end switch
        
        if (recurse) {
            // recursive call to get full variable substitution.
            return (getAbsoluteVariable2(absoluteValue, _level, _hmVariableMap));
        }
        else {
            // not valid variable reference. Return _value "as is".
            return absoluteValue;
        }
     }


    /**
     * private method to get the server object for the server specified.
     */
    private Server getServer(Resource res)
    throws Exception {
        logger.debug("> getServer");
        Server svr = null;
        List resContents = res.getContents();
        for (int i = 0; i < resContents.size(); i++) {
            Object resource = resContents.get(i);
            if (resource instanceof Server) {
                svr = (Server)resource;
            }
        }
        logger.debug("< getServer");
        return svr;
    }
    

    /**
     * private method to get the preferred JMX connector type for the server specified.
     */
    private String getPreferredJMXConnector(Server server)
    throws Exception {
        logger.debug("> getPreferredJMXConnector");
 
        AdminService admin = null;
        JMXConnector connector = null;

        List services = server.getServices();
        for (int i = 0; i < services.size(); i++) {
            Service service = (Service) services.get(i);
            if (service instanceof AdminService) {
               admin = (AdminService) service;
               break;
            }
        }

		connector = admin.getPreferredConnector();

		// The result is always either "SOAP" or "RMI". SOAP is the default, and a scan for RMI is
		// done only when no preferred connector is configured.
		String preferredJMXConnector = "SOAP";

        if (connector instanceof RMIConnector) {
           preferredJMXConnector = "RMI";
        }
        else if (connector == null) {
           List connectors = admin.getConnectors();
           // no preferred connector: use RMI if the server defines an
           // RMI connector, otherwise SOAP
           for (int j=0; j<connectors.size(); j++) {
             connector = (JMXConnector) connectors.get(j);
             if (connector instanceof RMIConnector) {
                preferredJMXConnector = "RMI";
                break;
             }
          }
        } // end if
	    
        logger.debug("< getPreferredJMXConnector");
        return preferredJMXConnector;
    }

    /**
     * private method to get JMX connector related information for the server specified.
     */
    private Properties[] getJMXConnectorProperties(String _serverName)
    throws Exception {
        logger.debug("> getJMXConnectorProperties");
        
        Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");
        Resource resource = repository.getConfigRoot().getResource(3, "serverindex.xml");
        
        // SOAP port number and bootstrap port number.
        int numSupportedConnectors = supportedJMXConnectors.length;
        // Element j of the result corresponds to supportedJMXConnectors[j]: index 0 is SOAP and
        // index 1 is RMI. An element stays an empty Properties object when the server has no end
        // point with that name.
        Properties [] properties = new Properties[numSupportedConnectors];
        for (int i = 0; i < numSupportedConnectors; i++) {
            properties[i] = new Properties();
        }
        ServerIndex si = (ServerIndex) resource.getContents().get(0);
        List entries = si.getServerEntries();
        ServerEntry se = null;
        NamedEndPoint nep = null;
        List endpoints = null;
        // Only the first entry with a matching server name is used.
        for (int i = 0; i < entries.size(); i++) {
            se = (ServerEntry) entries.get(i);
            if (se.getServerName().equals(_serverName) == true) {
                endpoints = se.getSpecialEndpoints();
                break;
            }
        }// end for entries.size
        
        for (int i = 0; i < endpoints.size(); i++) {
            nep = (NamedEndPoint) endpoints.get(i);
            for (int j = 0; j < numSupportedConnectors; j++) {
                if (nep.getEndPointName().equals(supportedJMXConnectors[j][1])) {
                    // endPoint name is already known, so JMX connector type is also known.
                    // The port is read through reflection on the end point's actual class.
                    EndPoint endPoint = nep.getEndPoint();
                    Class endPointClass = endPoint.getClass();
                    // getPort is looked up on the runtime class and its result is cast to Integer.
                    // It is called with no arguments.
                    Method getPortMethod = endPointClass.getMethod("getPort");
                    Integer portNumber = (Integer) getPortMethod.invoke(endPoint);
                    // Each element gets the keys "type", "port" and "host". For example:
                    // type=SOAP, port=8880, host=myhost.
                    properties[j].setProperty("type",  supportedJMXConnectors[j][0]);
                    properties[j].setProperty("port",  portNumber.toString());
                    properties[j].setProperty("host",  nep.getEndPoint().getHost());
                    break;
                } // end if
            } // end for supportedJMXConnectors.length  
        } // end for for loop for endpoints
        
        logger.debug("< getJMXConnectorProperties");
        return properties;
    }
    
    
    public static void main(String [] args) throws Exception {

        // Exactly three arguments are required: config root, cell name and node name. Anything
        // else exits with status -1.
        if (args.length != 3) {
            System.err.println("Usage: java KWEWAS502Config WASConfigRoot cellName nodeName");
            System.exit(-1);
        }

        // main builds its own instance directly, so it never shares or sets the singleton.
        KWEWAS502Config temp = new KWEWAS502Config(args[0], args[1], args[2]);
        HashMap hmTemp = temp.getServers();
        System.out.println(hmTemp.toString());
    }


    /**
     * factory method returning the singleton instance
     * 
     * @param   _configRoot    WebSphere repository's root directory 
     * @param   _cellName      WebSphere cell name 
     * @param   _nodeName      WebSphere node name
     * @return  instance of IKWEWAS5Config object
     */
    public static IKWEWAS5Config getKWE5Config(String _configRoot,
                                                String _cellName,
                                                String _nodeName) {
        
        // The first call fixes the config root, cell and node. Arguments passed in later calls are
        // ignored.
        if (theOneAndOnly == null) {
            theOneAndOnly = new KWEWAS502Config(_configRoot, _cellName, _nodeName);
        }
        
        return theOneAndOnly;
    }
    
    
    /**
     * method to get cluster topology of all clusters on the cell 
     */
    private void getClusterTopologyInfo() {
        
        logger.debug("> getClusterTopologyInfo");
        
        // Each subdirectory of the cell's clusters directory
        // is one cluster in the cell.

        String dirNameForClusters = configRoot + File.separator + "cells"
                                    + File.separator + cellName
                                    + File.separator + "clusters";
                                    
        // A missing clusters directory, or one with no subdirectories, leaves
        // hmClusterTopologyInfo unchanged.
        File dirClusters =  new File(dirNameForClusters);
        if ( dirClusters.exists() ) {
            File [] containedClusters = dirClusters.listFiles(
                new FileFilter() {
                    public boolean accept(File aFile) {
                        return aFile.isDirectory();
                    }
                }
            );
            
            if (containedClusters != null && containedClusters.length > 0) {
                for (int i =0; i < containedClusters.length; i++) {
                    getAClusterTopology(containedClusters[i].getName());
                }
            }
        }
        
        if (logger.isDebugEnabled() == true) {
            logger.debug("i Cluster Topology Information\n" + hmClusterTopologyInfo.toString());
        }
        logger.debug("< getClusterTopologyInfo");
    }
    
    
    /**
     * method to get one cluster's topology 
     * 
     * @param _clusterName name of the cluster
     */
    private void getAClusterTopology(String _clusterName) {
        
        logger.debug("> getAClusterTopology");
            
        try {            
            // The node and server names are empty because cluster.xml files belong to the cell.
            // The resource path is relative, for example "clusters/MyCluster/cluster.xml".
            Repository repository = new RepositoryImpl(configRoot, cellName, "", "");
            Resource resource = repository.getConfigRoot().getResource(
                0, "clusters" + File.separator + _clusterName 
                + File.separator + "cluster.xml");
            EList elist = resource.getContents();
            // Only the first content object is read, and it is treated as a ServerCluster. An
            // empty file adds nothing.
            if (elist.size() > 0) {
                ServerCluster servercluster =(ServerCluster)elist.get(0);
                EList clusterMembersList = servercluster.getMembers();
                int listSize = clusterMembersList.size();
                for (int i =0; i < listSize; i++) {
                    ClusterMember aClusterMember = (ClusterMember)clusterMembersList.get(i);
                    String memberNodeName = aClusterMember.getNodeName();
                    String memberName = aClusterMember.getMemberName();
                    // The key has the form "node:member", for example "node01:server1", and maps
                    // to the cluster's directory name. getAServerConfig builds the same key from
                    // this node's name. A member listed in several clusters keeps the cluster that
                    // was processed last, and listFiles gives no ordering guarantee.
                    String keyName = memberNodeName + ":" + memberName;
                    hmClusterTopologyInfo.put(keyName, _clusterName);
                }
            }
        } // try
        catch (Exception e) {
            // A failing cluster is logged and skipped, so the other clusters are still read.
            logger.warn("Can not get information for cluster: " + _clusterName, e);
        } // catch
        logger.debug("< getAClusterTopology");
    } // getAClusterTopology
    
    
    /**
     * method to get information of thread pools configured within a server  
     * 
     * @param _server object associated with a server
     * @return HashMap of pool names --> pool sizes
     */
    private HashMap getThreadPoolsConfigInfo(Server _server) {
        
        // Builds a map from pool name to maximum size, using the fixed keys "ORB.thread.pool",
        // "Servlet.Engine.Transports" and "MessageListenerThreadPool". A pool that is not
        // configured has no key at all, not a zero value.
        logger.debug("> getThreadPoolsConfigInfo");
        HashMap threadPoolsInfo = new HashMap();
        EList serverComponentList = _server.getComponents();
        EList serverServicesList = _server.getServices();
        
        int iNumServices = serverServicesList.size();
        int iNumComponents = serverComponentList.size();
        Object aService;
        ThreadPool orbThreadPool = null;
        ThreadPool webContainerThreadPool = null;
        ThreadPool msgListenerThreadPool = null;
        
        // Find ORB ThreadPool object
        for (int i=0; i< iNumServices; i++) {
            // Only the first ObjectRequestBroker service is used.
            aService = serverServicesList.get(i);
            if ( aService instanceof ObjectRequestBroker) {
                orbThreadPool = ((ObjectRequestBroker)aService).getThreadPool();
                break;
            }
        }
        if (orbThreadPool != null) {
            threadPoolsInfo.put("ORB.thread.pool", new Integer(orbThreadPool.getMaximumSize()));
        }
        
        // Find WebContainer Thread Pool
        // First, find an application server object in the list of
        // a server's components list and then access containers to see
        // if there are WebContainer and EJBContainer objects.
        Object aComponent;
        EList appServerComponentsList;
        Object aNestedComponent;
        EList ejbContainerServicesList;
        
        for (int i = 0; i < iNumComponents; i++ ) {
            aComponent = serverComponentList.get(i);
            if ( aComponent instanceof ApplicationServer ) {
                // Appserver container is present.
                appServerComponentsList = ((ApplicationServer)aComponent).getComponents();
                int iNumAppServerComponents = appServerComponentsList.size();
                for (int j = 0; j < iNumAppServerComponents; j++ ) {
                    aNestedComponent = appServerComponentsList.get(j);
                    // Within one ApplicationServer, a later WebContainer or MessageListenerService
                    // replaces an earlier one.
                    if ( aNestedComponent instanceof WebContainer ) {
                        // Found web container.
                        webContainerThreadPool = ((WebContainer)aNestedComponent).getThreadPool();
                    }
                    else if ( aNestedComponent instanceof EJBContainer ) {
                        // Found EJB Container.
                        ejbContainerServicesList = ((EJBContainer)aNestedComponent).getServices();
                        int iNumContainerServices = ejbContainerServicesList.size();
                        for (int k = 0; k < iNumContainerServices; k++ ) {
                            aService = ejbContainerServicesList.get(k);
                            if ( aService instanceof MessageListenerService ) {
                                msgListenerThreadPool = ((MessageListenerService)aService).getThreadPool();
                            }
                        }
                    }
                } // for for loop for all application server's components
            } // if (aComponent instanceof ApplicationServer)
            // Scanning stops after the first component that yields a web container thread pool. A
            // message listener pool found before that point is still kept.
            if (webContainerThreadPool != null ) break;
        }
        if (webContainerThreadPool != null ) {
            threadPoolsInfo.put("Servlet.Engine.Transports", new Integer(webContainerThreadPool.getMaximumSize()));
        }
        if ( msgListenerThreadPool != null ) {
            threadPoolsInfo.put(
                "MessageListenerThreadPool", new Integer(msgListenerThreadPool.getMaximumSize()));
        }

        logger.debug("< getThreadPoolsConfigInfo");
        return threadPoolsInfo;
    }
    
    
    /**
     * method to get connection pool information from server, node or cell 
     * level data definition. 
     *
     * @param _scope           scope of connection pool definition: cell, node, server 
     * @param _serverName      if _scope is "server", this is a required parameter. 
     * @param _hmDisplayKey    refer to a hashmap passed in. Contains display name keyed pool info.  
     * @return                 pool name --> max connections pairs. Pool name is most likely a JNDI name.
     */
    private HashMap getConnectionPoolConfigInfo(String _scope, String _serverName, HashMap _hmDisplayKey)
    throws Exception  {
        
    	logger.debug("> getConnectionPoolConfigInfo");
        HashMap hmTemp = null;
        Repository repository = null;
        Resource resource = null;
        
        // Each scope reads its own resources.xml. For "server", _serverName selects the server
        // directory.
        if (_scope.equals("cell") == true) {
            repository = new RepositoryImpl(configRoot, cellName, "", "");
            resource = repository.getConfigRoot().getResource(0, "resources.xml");
            hmTemp = getMaxConnections(resource, _hmDisplayKey);
        }
        else if (_scope.equals("node") == true) {
            repository = new RepositoryImpl(configRoot, cellName, nodeName, "");
            resource = repository.getConfigRoot().getResource(3, "resources.xml");
            hmTemp = getMaxConnections(resource, _hmDisplayKey);
        }
        else if (_scope.equals("server") == true) {
            repository = new RepositoryImpl(configRoot, cellName, nodeName, _serverName);
            resource = repository.getConfigRoot().getResource(4, "resources.xml");
            hmTemp = getMaxConnections(resource, _hmDisplayKey);
        }
        else {
            // An unknown scope returns an empty map and leaves _hmDisplayKey untouched.
            logger.error("Wrong scope was specified: " + _scope);
            hmTemp = new HashMap();
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("d Pool definition level: " + _scope);
            logger.debug("d Pool sizes: " + hmTemp.toString());
        }
        logger.debug("< getConnectionPoolConfigInfo");
        return hmTemp;
    }
    

    /**
     * method to get a pool's maximum size, whether it is defined at a cell 
     * or node level. pool's displayName or name (the JNDI name)
     * can be passed in. Even the pool's name to PMI is passed in here.	
     *
     * @param   _poolName    pool name -- either the full PMI name of a pool, a JNDI name,
     *                       or a pool display name.
     * @return               the maximum size of the pool.
     */
    public Integer getConnectionPoolSize(String _poolName) {
        
        // Looks up a pool's maximum size. The node level is tried before the cell level, and at
        // each level the JNDI name is tried before the display name. The result is null when
        // nothing matches.
        logger.debug("> getConnectionPoolSize: poolName = " + _poolName);
        Integer iPoolSize = null;
        
        // Step 1. First try to get the size of _poolName from node level
        // configuration map. Otherwise, get it from cell level configuration.
        // _poolName is most likely a JNDI name of a pool.
        iPoolSize = (Integer)jndiKeyNodeLevelPoolInfo.get(_poolName);
		if (iPoolSize == null) {
            // The pool indicated by a PMI module name may end with the
            // displayable name of a node level pool.
            Set poolSet = displayKeyNodeLevelPoolInfo.keySet();
            Iterator iterator = poolSet.iterator();
            // Display names are matched as suffixes of the given name, because a PMI module name
            // may carry a prefix before the pool's display name.
            int iPMILen = _poolName.length();
            while (iterator.hasNext()) {
                String displayName = (String)iterator.next();
                int iPos = _poolName.indexOf(displayName);
                int iDisLen = displayName.length();
                // The display name must be a suffix of _poolName. For example, "someNode/SampleDS"
                // matches the display name "SampleDS": indexOf gives 9, and 9 + 8 equals the
                // length 17. When several display names are suffixes, HashMap iteration order
                // decides which one wins.
                if (iPos != -1 && (iPos + iDisLen) == iPMILen) {
                    iPoolSize = (Integer)displayKeyNodeLevelPoolInfo.get(displayName);
                    break;
                }
            } // end while
        } // end iPoolSize is null for node level pool map
            
        // Cell-level pools are consulted only when no node-level pool matched, so a node
        // definition takes precedence over a cell definition with the same name.
        if (iPoolSize == null) {
            // step 2. _poolName is not in the node level connection pool 
            // map. Let's see if it is in cell level pool map.
            iPoolSize = (Integer)jndiKeyCellLevelPoolInfo.get(_poolName);
            
            if (iPoolSize == null) {
                // step 3. Find the pool, from cell level, whose displayable name 
                // ends _poolName. E.g. if PMI module name is "someNode/SampleDS",
                // the displayable name of a data source could be "SampleDS".
                Set poolSet = displayKeyCellLevelPoolInfo.keySet();
                Iterator iterator = poolSet.iterator();
                int iPMILen = _poolName.length();
                while (iterator.hasNext()) {
                    String displayName = (String)iterator.next();                
                    int iPos = _poolName.indexOf(displayName);
                    int iDisLen = displayName.length();
                    // This uses the same suffix rule as the node level. For example,
                    // "someNode/SampleDS" matches "SampleDS".
                    if (iPos != -1 && (iPos + iDisLen) == iPMILen) {
                        iPoolSize = (Integer)displayKeyCellLevelPoolInfo.get(displayName);
                        break;
                    }
                } // end while
            } // end get pool size from cell level pool map.
        } // end iPoolSize is null for cell level pool map
        logger.debug("< getConnectionPoolSize: size=" + iPoolSize);
        return iPoolSize;
    }


    /**
     * private method to get the actual pool sizes.
     */
    private HashMap getMaxConnections(Resource _rs, HashMap _hmDisplayKey) {

        // Maps each factory's JNDI name to its maximum connections, and fills _hmDisplayKey with
        // the factory's name mapped to the same value. Every top-level object in the resource is
        // cast to J2EEResourceProvider, so any other content type throws to the caller. For a
        // duplicate name, the later factory overwrites the earlier one.
        logger.debug("> getMaxConnections");
        HashMap hmPoolInfo = new HashMap();
        ConnectionPool pool = null;
        WAS40ConnectionPool was40pool = null;	
        String  jndiName;
        String displayName;
            
        EList elist = _rs.getContents();
        int iNumProvider = elist.size();
        for (int i=0; i < iNumProvider; i++) {
            J2EEResourceProvider provider = (J2EEResourceProvider) elist.get(i);
            EList factories = provider.getFactories();
            int iNumFactories = factories.size();
            for (int j = 0; j < iNumFactories; j++) {
                J2EEResourceFactory factory = (J2EEResourceFactory)factories.get(j);
                jndiName = factory.getJndiName();
                displayName = factory.getName();
                // Factories that are neither a ConnectionFactory nor a WAS40DataSource, and
                // factories without a pool, are left out of both maps.
                if (factory instanceof ConnectionFactory) {
                    pool = ((ConnectionFactory)factory).getConnectionPool();
                    if (pool != null) {
                        hmPoolInfo.put(jndiName, new Integer(pool.getMaxConnections()));
                        _hmDisplayKey.put(displayName, new Integer(pool.getMaxConnections()));
                    }
                } // end if connectionFactory
                else if (factory instanceof WAS40DataSource) {
                    was40pool = ((WAS40DataSource)factory).getConnectionPool();
                    if (was40pool != null) {
                        // JNDI names of WAS40 data sources are trimmed before use as keys. Other
                        // JNDI names and all display names are used as they are.
                        hmPoolInfo.put(jndiName.trim(), new Integer(was40pool.getMaximumPoolSize()));
                        _hmDisplayKey.put(displayName, new Integer(was40pool.getMaximumPoolSize()));
                    }
                }
            } // end for j
        } // end for i

        logger.debug("< getMaxConnections");
        return hmPoolInfo;
    }
    

    /**
     * method to get a WebSphere variable value at a WebSphere hierarchy level, namely,
     * cell or node.
     * @param   _level    whether "cell" or "node".
     * @param   _variableName    the symbolic name of a variable without the "$".
     * @return  a String containing the value of the variable.
	 */
	public String getWebSphereVariableValue(String _level, String _variableName) {

		String variableValue = null;
		// The level is matched ignoring case. Any other level, or an unknown variable, gives null.
		// The values have substitution applied only after getServers has loaded the maps.
		if (_level.equalsIgnoreCase("cell") == true && hmCellLevelVariableMap != null) {
			variableValue = (String)hmCellLevelVariableMap.get(_variableName);
		}
		else if (_level.equalsIgnoreCase("node") == true && hmNodeLevelVariableMap != null) {
			variableValue = (String)hmNodeLevelVariableMap.get(_variableName);
		}
		return variableValue;

	}

}
