/*
 * Reads a WebSphere 5 configuration tree for one cell and node and builds a KWEWAS5ServerEntry for
 * each server listed in the node's serverindex.xml. Each entry holds JMX connector endpoints, the
 * preferred connector, resolved log file names, cluster membership, thread pool maxima and
 * connection pool maxima. getServers drives the work: it first fills the cell and node variable
 * maps, the cluster topology map and the cell and node pool maps kept in fields, then calls
 * getAServerConfig per server, which reads those fields. getConnectionPoolSize and
 * getWebSphereVariableValue answer later queries from the same fields, and a static factory hands
 * out one shared instance.
 */
package com.rallanix.kwe.was5;

import com.ibm.ejs.models.base.resources.ConnectionFactory;
import com.ibm.ejs.models.base.resources.ConnectionPool;
import com.ibm.ejs.models.base.resources.J2EEResourceFactory;
import com.ibm.ejs.models.base.resources.J2EEResourceProvider;
import com.ibm.ejs.models.base.resources.jdbc.WAS40ConnectionPool;
import com.ibm.ejs.models.base.resources.jdbc.WAS40DataSource;
import com.ibm.etools.emf.ref.EList;
import com.ibm.etools.emf.ref.Extent;
import com.ibm.etools.emf.resource.Resource;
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
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class gets WebSphere5 configuration local to WebSphere Application
 * server and returns information required for PMI monitoring.
 * 
 * This class makes use of WebSphere 5.0 classes.
 * 
 */

public class KWEWAS5Config implements IKWEWAS5Config,KWEPMICanonicalNames
{

	private static Logger logger =
	Logger.getLogger("com.rallanix.kwe.was5.KWEWAS5Config");

	//supported JMX connectors and the corresponding server index extended endpoint name
	private static String[][]  supportedJMXConnectors={{"SOAP", "SOAP_CONNECTOR_ADDRESS"}, {"RMI", "BOOTSTRAP_ADDRESS"}};
	private String configRoot = null;
    private String cellName = null;
    private String nodeName = null;
    /**
     * Carries configRoot, cellName and nodeName into the RepositoryImpl built for variable, server
     * index and server.xml reads; cluster and pool reads build their repositories from the plain
     * fields instead.
     */
    private ServerIdentifiers sid = null;
	
    //[key=server name; value=KWEWAS5ServerEntry]
    private HashMap hmAllServers = null;

	//[key=variable name; value=variable value]
    private HashMap hmCellLevelVariableMap = null;
	/**
	 * Filled by getNodeLevelVariableMap, and the cell map above by getCellLevelVariableMap; both
	 * serve as fallbacks when server or node values hold references, so they must be filled before
	 * any server is processed.
	 */
	private HashMap hmNodeLevelVariableMap = null;

	//[key=nodeName:serverName; value=clusterName]
	private HashMap hmClusterTopologyInfo = null;

	//[key=jndi key; value=pool size]
	private HashMap jndiKeyCellLevelPoolInfo = null;
	/**
	 * Replaced by the result of getConnectionPoolConfigInfo on each getServers call;
	 * getConnectionPoolSize checks node scope before cell scope.
	 */
	private HashMap jndiKeyNodeLevelPoolInfo = null;
	
	//[key=display key; value=pool size]
	private HashMap displayKeyCellLevelPoolInfo = null;
	/**
	 * Keyed by factory name rather than JNDI name; getConnectionPoolSize matches these keys as
	 * suffixes of the requested pool name.
	 */
	private HashMap displayKeyNodeLevelPoolInfo = null;

	//singleton KWEWAS5Config variable
	private static KWEWAS5Config theOneAndOnly = null;

	/**
	 * Creates a configuration reader for the given configuration root, cell and node.
	 */
	KWEWAS5Config(String _configRoot, String _cellName, String _nodeName) {
	    // Package-private, so callers outside the package go through getKWE5Config; main builds
	    // its own instance directly.
	    logger.debug("> KWEWAS5Config");
	    configRoot = _configRoot;
	    cellName = _cellName;
	    nodeName = _nodeName;
        // ServerIdentifiers keeps the same three values, and the repository reads below take them
        // back from it.
        sid = new ServerIdentifiers();
        sid.setConfigRoot(configRoot);
        sid.setCellName(cellName);
        sid.setNodeName(nodeName);
		// Every map starts empty rather than null, so lookups made before getServers return null
		// instead of throwing.
		hmAllServers = new HashMap();
		hmCellLevelVariableMap = new HashMap();
		hmNodeLevelVariableMap = new HashMap();
		hmClusterTopologyInfo = new HashMap();
		jndiKeyCellLevelPoolInfo = new HashMap();
		jndiKeyNodeLevelPoolInfo = new HashMap();
		displayKeyCellLevelPoolInfo = new HashMap();
		displayKeyNodeLevelPoolInfo = new HashMap();
	    logger.debug("< KWEWAS5Config");
	}

	/**
	 * This method returns a list of servers (key = server name; value = KWEWAS5ServerEntry)
	 *
	 * @return HashMap
	 * @exception KWEPMIException
	 */	
	public HashMap getServers() throws KWEPMIException {

	    logger.debug("> getServers");
	    
		//get all the variable map information when the server information is retrieved
		try {
			// The variable maps must be filled before any server entry is built, because log names
			// fall back to them. If the cell read throws, the node read is skipped as well; the
			// failure is only logged, and references to those variables then stay unresolved.
			getCellLevelVariableMap();
			getNodeLevelVariableMap();
		} catch (Exception e) {
			logger.debug("i Could not get cell or node level variable map.", e);
		}
		
		//get cluster topology so that we can later update the information in the kwews5entry set
		getClusterTopologyInfo();

		//get connection pool config information, both jndi key and display key
		HashMap displayKeyPool = new HashMap();
		
		try {
		    // getConnectionPoolConfigInfo fills displayKeyPool as a side effect; copying it into a
		    // new map lets the same scratch map be reused for node scope.
		    jndiKeyCellLevelPoolInfo = getConnectionPoolConfigInfo("cell",null,displayKeyPool);
		    displayKeyCellLevelPoolInfo.clear();
		    displayKeyCellLevelPoolInfo = new HashMap(displayKeyPool);
		} catch (Exception e) {
    		logger.debug("i Could not get cell level pool configuration information.", e);
		} 
				
		try {
    		// Cleared so that display names from cell scope, including any partial entries left by
    		// a failed cell read, do not end up in the node copy.
    		displayKeyPool.clear();
    		jndiKeyNodeLevelPoolInfo = getConnectionPoolConfigInfo("node",null,displayKeyPool);
    		displayKeyNodeLevelPoolInfo.clear();
    		displayKeyNodeLevelPoolInfo = new HashMap(displayKeyPool);
		} catch (Exception e) {
    		logger.debug("i Could not get node level pool configuration information", e);
		} 

		try {
		    // Servers come from the node-level serverindex.xml, read with the same first argument
		    // 3 as the node variables; each entry's name and type seed one KWEWAS5ServerEntry.
		    Repository repository = new RepositoryImpl(sid.getConfigRoot(),sid.getCellName(),
			    										sid.getNodeName(),"");
			Resource resource = repository.getConfigRoot().getResource(3, "serverindex.xml");
			Extent extent = resource.getExtent();
			// Only the first root object of the extent is read, as the ServerIndex.
			ServerIndex si = (ServerIndex)extent.get(0);
			List entries = si.getServerEntries();
			ServerEntry se = null;
			String serverName = null;
			String serverType = null;
			KWEWAS5ServerEntry serverEntry = null;
			for (int i = 0; i < entries.size(); i++)
			{
				se = (ServerEntry)entries.get(i);
				serverName = se.getServerName();
				serverType = se.getServerType();
				serverEntry = new KWEWAS5ServerEntry(serverName, serverType);
				getAServerConfig(serverName, serverEntry);
				// Keyed by server name; the map is never cleared, so a repeated call overwrites
				// existing servers but keeps ones that no longer appear in the index.
				hmAllServers.put(serverName, serverEntry);		
			}
		}catch (Exception e) {
		    // A failure while reading the index or any single server aborts the whole call; the
		    // exception text becomes the only substitution value of a KWEPMIException built with
		    // the fixed arguments 0 and 200.
		    logger.fatal("> Error accessing Repository information", e);
			String[] errVars = {e.toString()};
			KWEPMIException e2 = new KWEPMIException(0, 200, errVars);
		   throw e2;
		} 

	    logger.debug("< getServers");
		
		// The field itself is returned, not a copy.
		return hmAllServers;
	}
	
	/**
	 * Fills one server entry from the server's server.xml, the node serverindex.xml, the server
	 * variables and the server resources.xml, combined with the cell and node data getServers
	 * gathered first. Exceptions from server.xml, JMX endpoint or variable reads propagate to
	 * getServers; only a failed pool read is caught here.
	 */
	private void getAServerConfig(String _serverName, KWEWAS5ServerEntry _serverEntry) throws Exception {
	    logger.debug("> getAServerConfig");
	    
	    //get server.xml
	    Repository repository = new RepositoryImpl(sid.getConfigRoot(),sid.getCellName(),
		    sid.getNodeName(),_serverName);
	    Resource resource = repository.getConfigRoot().getResource(4, "server.xml");	
	    Server server = getServer(resource);
	    server.getComponents();
	    
	    List genericServerData = new ArrayList();

	    // get the JMX connector configurations
		Properties[] properties = getJMXConnectorProperties(_serverName);
		// Slot 0 of the array holds SOAP and slot 1 RMI, in the order of supportedJMXConnectors.
		_serverEntry.setJmxConnectorProperties(properties);
		
		String perferredJMXConnector= getPreferredJMXConnector(server);
		_serverEntry.setPreferredJmxConnector(perferredJMXConnector);
        
		//resolve the server's log file names
		HashMap hmServerVariableMap = getServerLevelVariableMap(_serverName);
		// Log names are resolved in two passes: one ${...} reference through the server, node and
		// cell maps, then one $(...) reference. Example: with SERVER_LOG_ROOT=/logs/server1 in the
		// server map, ${SERVER_LOG_ROOT}/SystemOut.log becomes /logs/server1/SystemOut.log; a
		// $(...) part stays as it is unless some map has that exact key.
		String stdoutFileName = getAbsoluteVariable(
				server.getOutputStreamRedirect().getFileName(), 4, hmServerVariableMap);
		String stderrFileName = getAbsoluteVariable(
				server.getErrorStreamRedirect().getFileName(), 4, hmServerVariableMap);

		stdoutFileName = getAbsoluteVariable2(stdoutFileName, 4, hmServerVariableMap);
		stderrFileName = getAbsoluteVariable2(stderrFileName, 4, hmServerVariableMap);
		_serverEntry.setStdoutFileName(stdoutFileName);
		_serverEntry.setStderrFileName(stderrFileName);

		// check if there is anything set in the process def that we should store away.
		ProcessDef procDef=server.getProcessDefinition();
		// The process definition and its redirect are optional. Each file name present is resolved
		// with the same two passes and stored; an absent one leaves its setter uncalled.
		if (procDef != null) {
			OutputRedirect ioRedirect=procDef.getIoRedirect();
			if (ioRedirect != null) {
				String procOutFileName = ioRedirect.getStdoutFilename();
				if (procOutFileName != null) {
					procOutFileName = getAbsoluteVariable(procOutFileName, 4, hmServerVariableMap);
					procOutFileName = getAbsoluteVariable2(procOutFileName, 4, hmServerVariableMap);
					_serverEntry.setProcDefOutFileName(procOutFileName);
				}
				String procErrFileName = ioRedirect.getStderrFilename();
				if (procErrFileName != null) {
					procErrFileName = getAbsoluteVariable(procErrFileName, 4, hmServerVariableMap);
					procErrFileName = getAbsoluteVariable2(procErrFileName, 4, hmServerVariableMap);
					_serverEntry.setProcDefErrFileName(procErrFileName);
				}
			}
		}

		//attempt to identify the cluster which contain the server
		String clusterName = (String)hmClusterTopologyInfo.get(nodeName + ":" + _serverName);
		// The key joins this instance's nodeName with the server name, matching the
		// nodeName:memberName keys built by getAClusterTopology; with no match the cluster name is
		// left unset.
		if (clusterName != null) {
				_serverEntry.setClusterName(clusterName);
		}  
		
		//GET THE THREAD POOL INFO
        _serverEntry.setThreadPoolsConfigInfo(getThreadPoolsConfigInfo(server));
		
		//get connection pool config info
		HashMap displayKeyPool = new HashMap();
		// A fresh displayKeyPool per server is passed straight to the entry, so servers never
		// share a display map. If the read throws, neither setter runs.
		try {
			_serverEntry.setJndiKeyPoolConfigInfo( 
			getConnectionPoolConfigInfo("server",_serverName,displayKeyPool));
			_serverEntry.setDisplayKeyPoolConfigInfo(displayKeyPool);
		} catch (Exception e) {
			logger.debug("i Could not get server level pool configuration information.", e);
		} 
		
		logger.debug("< getAServerConfig");
	}
	
	
	//	 -- Variable infomation related methods --
	
	/**
	 * Cell level variableMap [key=variable name; value=variable value]
	 */
	private void getCellLevelVariableMap() throws Exception
	{
	    // Reads the cell variables.xml, with first argument 0 as for cell resources, into
	    // hmCellLevelVariableMap. It then expands references among those values with level 2,
	    // where a name that cannot be found becomes the literal unknown.
	    logger.debug("> getCellLevelVariableMap");
	    
	    Repository repository = new RepositoryImpl(sid.getConfigRoot(),sid.getCellName(),
	    								sid.getNodeName(),"");
	    Resource resource = repository.getConfigRoot().getResource(0, "variables.xml");
	    Extent extent = resource.getExtent();
	    VariableMap vmap = (VariableMap)extent.get(0);
	    List varEntries = vmap.getEntries();
	    // A null entry list returns before substitution. Entries from earlier calls are never
	    // removed, so later calls overwrite names they share and keep the others.
	    if (varEntries == null) return;
	    VariableSubstitutionEntry vsTemp = null;
	    
	    for (int i = 0; i < varEntries.size(); i++) {
	        vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
	        // A later entry with the same symbolic name overwrites an earlier one.
	        hmCellLevelVariableMap.put(vsTemp.getSymbolicName(),vsTemp.getValue());
	    }

	    //replacement
	    substituteRelativeVariables(2,hmCellLevelVariableMap);

	    logger.debug("< getCellLevelVariableMap");
	    
	}	
	
	/**
	 * Node level variableMap [key=variable name; value=variable value]
	 */
	private void getNodeLevelVariableMap() throws Exception
	{
	    // Works like the cell read but on node scope with level 3, so names missing from the node
	    // map fall back to the cell map, which must already be filled.
	    logger.debug("> getNodeLevelVariableMap");
	    
	    Repository repository = new RepositoryImpl(sid.getConfigRoot(),sid.getCellName(),
	    									sid.getNodeName(),"");
	    Resource resource = repository.getConfigRoot().getResource(3, "variables.xml");
	    Extent extent = resource.getExtent();
	    VariableMap vmap = (VariableMap)extent.get(0);
	    List varEntries = vmap.getEntries();
	    if (varEntries == null) return;
	    VariableSubstitutionEntry vsTemp = null;
	    

	    for (int i = 0; i < varEntries.size(); i++) {
	        vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
	        hmNodeLevelVariableMap.put(vsTemp.getSymbolicName(),vsTemp.getValue());
	    }

	    //replacement
	    substituteRelativeVariables(3,hmNodeLevelVariableMap);
	    
	    logger.debug("< getNodeLevelVariableMap");
	}

	
	/**
	 * Server level variableMap [key=variable name; value=variable value]
	 */
	private HashMap getServerLevelVariableMap(String _serverName) throws Exception 
	{
	    // Builds a new map on every call rather than caching one. A missing or unreadable server
	    // variables.xml gives an empty map, and references in log names then resolve only through
	    // the node and cell maps.
	    logger.debug("> getServerLevelVariableMap");

	    Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(),
	    										sid.getNodeName(),_serverName);
	    Resource resource = null;
	    try {
	        resource = repository.getConfigRoot().getResource(4, "variables.xml");
	    } catch (Exception e) {
	        resource = null;
	    }

	    HashMap hmServerLevelVariableMap = new HashMap();
	    if (resource == null) return hmServerLevelVariableMap;

	    Extent extent = resource.getExtent();
	    VariableMap vmap = (VariableMap)extent.get(0);
	    List varEntries = vmap.getEntries();
	    if (varEntries == null) return hmNodeLevelVariableMap; 
	    VariableSubstitutionEntry vsTemp = null;

	    for (int i = 0; i < varEntries.size(); i++) {
            vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
	        hmServerLevelVariableMap.put(vsTemp.getSymbolicName(),vsTemp.getValue());
	    }

	    //replacement
	    substituteRelativeVariables(4,hmServerLevelVariableMap);

		logger.debug("< getServerLevelVariableMap");	    
	    
	    return hmServerLevelVariableMap;
	    
	}

	/**
	 * This method resolves the variables that are relative to other variables. One example
		is looking ${SERVER_LOG_ROOT}/native_stdout.log" and the resolved result should
		be something like "X:/WebSphere/server1/logs/native_stdout.log".  "SERVER_LOG_ROOT"
		could be resolved to something like ${LOG_ROOT}/server1.
	 */
	private void substituteRelativeVariables(int _level, HashMap _hmVariableMap) throws Exception
	{
	    Set keyset = _hmVariableMap.keySet();
	    // Iterates over a copy of the keys because substituteAVariable puts into the same map
	    // during the loop; iterating the live key set could throw ConcurrentModificationException.
	    Iterator iterator = new ArrayList(keyset).iterator(); 
	    while (iterator.hasNext()) {
	        String key = (String)iterator.next();
	        String value = (String)_hmVariableMap.get(key);
			//substitute a variable
	        switch (_level) {
				// Levels 2, 3 and 4 make the same call, and the level only selects fallback maps
				// inside substituteAVariable; any other level leaves the map untouched.
				case 2:
		            substituteAVariable(key,value,_level,_hmVariableMap);
					break;
				case 3:
		            substituteAVariable(key,value,_level,_hmVariableMap);
					break;
				case 4:
		            substituteAVariable(key,value,_level,_hmVariableMap);
					break;
				default:
					break;
	        }
	    } 
	}
	
	/**
	 * Replaces the first ${name} in _value and stores the result under _key. The name is looked up
	 * in the given map, then in the cell map for level 3, or in the node and then cell map for
	 * level 4; a name not found becomes unknown. Only one reference is replaced per call.
	 */
	private void substituteAVariable(String _key, String _value, int _level, HashMap _hmVariableMap)
	{
	    String startPattern = "${";
	    String endPattern = "}";
		//check if this variable contains one to be substituted
		if (_value.indexOf(startPattern) == -1) {
		    return;
		} else {
		    int iPatternStartPos = _value.indexOf(startPattern);
		    int iPatternEndPos = _value.indexOf(endPattern);
		    // The end is the first } anywhere in the value, so a missing } (index -1) or one
		    // placed before the ${ leaves the entry unchanged.
		    if (iPatternEndPos <= iPatternStartPos) return;
		    // Skipping the two characters of ${ gives the variable name.
		    String keyValue = _value.substring(iPatternStartPos + 2,iPatternEndPos);
			String resolvedValue = (String)_hmVariableMap.get(keyValue);

			if (resolvedValue == null && _level == 2)
			{ 
				resolvedValue = "unknown"; 
			}
			else if (resolvedValue == null && _level == 3) 
			{
			    resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
				if (resolvedValue == null)	resolvedValue = "unknown";
			}
			else if (resolvedValue == null && _level == 4) 
			{
			    resolvedValue = (String)hmNodeLevelVariableMap.get(keyValue);
				if (resolvedValue == null) {
				    resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
					if (resolvedValue == null) resolvedValue = "unknown";
				}
			} 
			
			
			// If the found value still holds ${, the referenced variable is resolved into the map
			// first, then the step reruns on the original _value. Example: LOG_ROOT=/logs,
			// SERVER_LOG_ROOT=${LOG_ROOT}/s1, X=${SERVER_LOG_ROOT}/a.log: SERVER_LOG_ROOT becomes
			// /logs/s1, then X becomes /logs/s1/a.log.
			if (resolvedValue.indexOf(startPattern) == -1)
			{
				//update the value for the key
			    String fullValue = _value.substring(0,iPatternStartPos) + resolvedValue 
					+ _value.substring(iPatternEndPos+1,_value.length());
			    _hmVariableMap.put(_key, fullValue);
			}
			else
			{
				//resolve
				substituteAVariable(keyValue,resolvedValue,_level,_hmVariableMap);
				//substitute back the key value 
				substituteAVariable(_key, _value, _level, _hmVariableMap);
			}
		}
	}

	/**
	 * This method returns the absolute variable, which resolve the relative variable by using 
		the one defined at the upper level
	 */
	private String getAbsoluteVariable(String _value, int _level, HashMap _hmVariableMap)
	{
	    // Replaces only the first ${name} in _value and writes to no map. The name is looked up in
	    // _hmVariableMap, then in the node map for level 4 only, then in the cell map for levels 3
	    // and 4. Unlike substituteAVariable, an unknown name keeps the original text, and a found
	    // value is inserted as is, even if it holds further references.
	    String startPattern = "${";
	    String endPattern = "}";
		//check if this variable contains one to be substituted
		if (_value.indexOf(startPattern) == -1)
			return _value;

		int iPatternStartPos = _value.indexOf(startPattern);
		int iPatternEndPos = _value.indexOf(endPattern);
		// A missing } gives index -1, and a } before the ${ gives a smaller index; both return the
		// input unchanged.
		if (iPatternEndPos <= iPatternStartPos)
			return _value;
		String keyValue = _value.substring(iPatternStartPos + 2,iPatternEndPos);
		String resolvedValue = null;
		String absoluteValue = null;

	    // Level 2 uses only the given map, and a level outside 2 to 4 returns the input.
	    switch (_level) {
			case 2:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null)
				{
					// Example: for ${LOG_ROOT}/x.log with LOG_ROOT=/logs, start is 0 and end is
					// 10, so the empty prefix, /logs and the text from index 11 give /logs/x.log.
					absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue 
						+ _value.substring(iPatternEndPos+1,_value.length());
				}
				else
				{
					absoluteValue = _value;
				}
				break;
			case 3:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null)
				{
					absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue 
						+ _value.substring(iPatternEndPos+1,_value.length());
				}
				else
				{
				    resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
					if (resolvedValue != null)
					{
						absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue 
							+ _value.substring(iPatternEndPos+1,_value.length());	 				}
					else
					{
						absoluteValue = _value;
					}
				}
				break;
			case 4:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null)
				{
					absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue 
						+ _value.substring(iPatternEndPos+1,_value.length());	 				}
				else
				{
				    resolvedValue = (String)hmNodeLevelVariableMap.get(keyValue);
					if (resolvedValue != null)
					{
						absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue 
							+ _value.substring(iPatternEndPos+1,_value.length());	 				}
					else
					{
					    resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
						if (resolvedValue != null)
						{
							absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue 
							+ _value.substring(iPatternEndPos+1,_value.length());	 					}
						else
						{
							absoluteValue = _value;
						}
					}
				}
				break;
			default:
				absoluteValue = _value;
				break;
		}
		return absoluteValue;
	}

	/**
	 * This method resolves $(...) style variables, e.g. $(PROCESS_NAME).log,
	 * by using the given variable map and the ones defined at the upper levels.
	 */
	private String getAbsoluteVariable2(String _value, int _level, HashMap _hmVariableMap)
	{
	    // Uses the same lookup order and single replacement as getAbsoluteVariable, but for
	    // $(name), with the end taken as the first ) in the value. Example: $(PROCESS_NAME).log
	    // with PROCESS_NAME=server1 in the server map gives server1.log. Because getAServerConfig
	    // runs this after the ${...} pass, a $(...) brought in by a resolved ${...} value is also
	    // handled.
	    String startPattern = "$(";
	    String endPattern = ")";

		if (_value.indexOf(startPattern) == -1)
			return _value;

		int iPatternStartPos = _value.indexOf(startPattern);
		int iPatternEndPos = _value.indexOf(endPattern);
		if (iPatternEndPos <= iPatternStartPos)
			return _value;
		String keyValue = _value.substring(iPatternStartPos + 2,iPatternEndPos);
		String resolvedValue = null;
		String absoluteValue = null;

		switch (_level)
		{
			case 2:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null)
				{
					absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue
						+ _value.substring(iPatternEndPos+1,_value.length());	 				}
				else
				{
					absoluteValue = _value;
				}
				break;
			case 3:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null)
				{
					absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue
						+ _value.substring(iPatternEndPos+1,_value.length());	 				}
				else
				{
				    resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
					if (resolvedValue != null)
					{
						absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue
							+ _value.substring(iPatternEndPos+1,_value.length());	 				}
					else
					{
						absoluteValue = _value;
					}
				}
				break;
			case 4:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null)
				{
					absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue
						+ _value.substring(iPatternEndPos+1,_value.length());	 				}
				else
				{
				    resolvedValue = (String)hmNodeLevelVariableMap.get(keyValue);
					if (resolvedValue != null)
					{
						absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue
							+ _value.substring(iPatternEndPos+1,_value.length());	 				}
					else
					{
					    resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
						if (resolvedValue != null)
						{
							absoluteValue = _value.substring(0,iPatternStartPos) + resolvedValue
							+ _value.substring(iPatternEndPos+1,_value.length());	 					}
						else
						{
							absoluteValue = _value;
						}
					}
				}
				break;
			default:
				absoluteValue = _value;
				break;
		}
		return absoluteValue;
	}


	/**
	 * Scans every root object of the resource and returns the last Server found, or null when
	 * there is none.
	 */
	private Server getServer(Resource res) throws Exception
	{
	    logger.debug("> getServer");
	    
		Server svr = null;
		List resContents = res.getExtent();
		
		for (int i = 0; i < resContents.size(); i++)
		{
			Object resource = resContents.get(i);

			if (resource instanceof Server)
			{
				svr = (Server)resource;
			}
		}

	    logger.debug("< getServer");
	    
		return svr;
	}
	
	
	private String getPreferredJMXConnector(Server server) throws Exception
	{
	    // The first AdminService among the server's services is the one used.
	    logger.debug("> getPreferredJMXConnector");
	    
		JMXConnector connector = null;
		AdminService admin = null;
		List services = server.getServices();
		
		for (int i = 0; i < services.size(); i++)
		{
			Service service = (Service)services.get(i);

			if (service instanceof AdminService)
			{
				admin = (AdminService)service;
				break;
			}
		}
		
		// An AdminService must be among the server's services. A preferred RMIConnector gives RMI.
		// If no preferred connector is set, RMI is returned only when the connector list holds an
		// RMIConnector; otherwise the result is SOAP.
		connector = admin.getPreferredConnector();
		// Any preferred connector that is not an RMIConnector keeps this default.
		String preferredJMXConnector = "SOAP"; //default
		if (connector instanceof RMIConnector)
		{
			preferredJMXConnector = "RMI";
		}
		else if (connector == null)
		{
			List connectors = admin.getConnectors();
	
			for (int j = 0; j < connectors.size(); j++)
			{
				connector = (JMXConnector)connectors.get(j);
				if (connector instanceof RMIConnector)
				{
					preferredJMXConnector = "RMI";
					break;
				}
			}
		}

	    logger.debug("< getPreferredJMXConnector");
	    
		return	preferredJMXConnector;

	}
	 
	/**
	 * Get JMX Connector related information
	 * 
	 * Returns array of JMX connector entries for SOAP and/or RMI
	 * If a particular entry contains the properties "port" and "host", there 
	 * is a specific JMX connector associated with the node/server
	 * If a particular entry is blank, there is no specific JMX connector associated
	 * with the entry.
	 * 
	 * @param _serverName name of the server
	 * @return array of Properties objects containing SOAP and RMI properties
	 */
	private Properties[] getJMXConnectorProperties( String _serverName) throws Exception
	{
	    // Rereads the node serverindex.xml for each server and fills one Properties per row of
	    // supportedJMXConnectors, in the same order. An endpoint named SOAP_CONNECTOR_ADDRESS
	    // fills slot 0 with type SOAP, and BOOTSTRAP_ADDRESS fills slot 1 with type RMI. A slot
	    // with no matching endpoint stays an empty Properties, not null.
	    logger.debug("> getJMXConnectorProperties");
	    
	    Repository repository = new RepositoryImpl(sid.getConfigRoot(),sid.getCellName(),sid.getNodeName(),"");
	    Resource resource = repository.getConfigRoot().getResource(3, "serverindex.xml");	
	    int numSupportedConnectors = supportedJMXConnectors.length;
	    Properties[] properties = new Properties[numSupportedConnectors];
	    for (int i=0; i<numSupportedConnectors; i++) {
	        //create a properties object for each supported connector
	        properties[i] = new Properties();
	    }
	    ServerIndex si = null;
	    Extent extent = resource.getExtent();
	    List entries = null;
	    
	    si = (ServerIndex)extent.get(0);
	    entries = si.getServerEntries();
	    ServerEntry se = null;
	    NamedEndPoint nep = null;
	    List endpoints = null;
	        
	    for (int i = 0; i < entries.size(); i++)
	    {
	        se = (ServerEntry)entries.get(i);
	        
	        // The first server entry with exactly this name supplies the endpoints.
	        if (se.getServerName().equals(_serverName)) {
	            endpoints = se.getSpecialEndpoints(); //get all of the endpoints for the entry
	            break;
	        }
	    }
	    
	    for(int i=0; i<endpoints.size(); i++) {
	        nep = (NamedEndPoint)endpoints.get(i);
	        
	        //match the endpoint name against the supported connectors
	        for(int j=0; j<numSupportedConnectors; j++) {
	            if (nep.getEndPointName().equals(supportedJMXConnectors[j][1])) {
	                EndPoint endPoint = nep.getEndPoint();
	                // getPort is looked up on the endpoint's runtime class and invoked
	                // reflectively; Method.invoke boxes a primitive int return, which allows the
	                // Integer cast.
	                Class endPointClass = endPoint.getClass();
	                Method getPortMethod = endPointClass.getMethod("getPort");
	                Integer portNumber = (Integer)getPortMethod.invoke(endPoint); //dynamically invoke the 'getPort()' method in EndPoint
	                properties[j].setProperty("type", supportedJMXConnectors[j][0]);
	                properties[j].setProperty("port", portNumber.toString());
	                properties[j].setProperty("host",nep.getEndPoint().getHost());
	                // This break leaves only the inner loop, so a later endpoint with the same
	                // name overwrites the slot.
	                break;
	            }
	        }
	        
	    }
	    
	    logger.debug("< getJMXConnectorProperties");
	    
	    return properties;
	}	

	/**
	 * Creates the shared instance on first use. Arguments passed on later calls are ignored, so
	 * the first caller fixes the config root, cell and node. No synchronization surrounds the null
	 * check.
	 */
	public static IKWEWAS5Config getKWE5Config(String _configRoot, String _cellName, String _nodeName)
	{
		if (theOneAndOnly == null)
		{
			theOneAndOnly = new KWEWAS5Config(_configRoot, _cellName, _nodeName);
		}
		return theOneAndOnly;
	}

	/**
	 * [key=nodeName:serverName; value=clusterName]
	 */
	private void getClusterTopologyInfo()
	{
	    // Treats each subdirectory of configRoot/cells/cellName/clusters as a cluster name and
	    // loads its cluster.xml. A missing directory, or one with no subdirectories, leaves
	    // hmClusterTopologyInfo as it was; the map is never cleared, so members from earlier calls
	    // stay.
	    logger.debug("> getClusterTopologyInfo");
	    
		String clusterRepositoryName = null;
		//construct /configRoot/cells/cellName/clusters directory portion
		String dirNameForClusters = configRoot + File.separator + "cells" + 
			File.separator + cellName + File.separator + "clusters";
		File dirClusters = new File(dirNameForClusters);

		if (dirClusters.exists())
		{
		    // The filter keeps only directories, so plain files in clusters are skipped; listFiles
		    // returns null on an I/O error, which the check below covers.
		    File[] containedClusters = dirClusters.listFiles( new FileFilter() {
		        public boolean accept(File aFile) {
		            return aFile.isDirectory();
		        }
		    });		
		    
			if (containedClusters != null && containedClusters.length > 0)
			{
				for (int i = 0; i < containedClusters.length; i++)
				{
					clusterRepositoryName = containedClusters[i].getName();
					getAClusterTopology(clusterRepositoryName);
				}
			}
		}
		if (logger.isDebugEnabled()) {
		    logger.debug("i Cluster Topology Information\n" + hmClusterTopologyInfo.toString());
		}
	    logger.debug("< getClusterTopologyInfo");
		
	}

	/**
	 * [key=nodeName:serverName; value=clusterName]
	 */
	private void getAClusterTopology(String _clusterName)
	{
	    // Loads clusters/name/cluster.xml from a cell-only repository with empty node and server
	    // names, and maps nodeName:memberName to the directory name as the cluster name. A failure
	    // for one cluster is logged as a warning and the other clusters still load; a member
	    // listed in two clusters keeps the one read last.
	    logger.debug("> getAClusterTopology");
		try
		{
		    Repository repository = new RepositoryImpl(configRoot, cellName, "", "");
		    Resource resource = repository.getConfigRoot().getResource(0, "clusters" + 
				File.separator + _clusterName + File.separator +  "cluster.xml");
		    Extent extent = resource.getExtent();
			if (extent.size() > 0)
			{
			    ServerCluster servercluster = (ServerCluster)extent.get(0);
			    EList clusterMembersList = servercluster.getMembers();
			    int listSize =  clusterMembersList.size();
			    //get each member
				for (int i=0; i < listSize; i++)
				{
				    ClusterMember aClusterMember = (ClusterMember)clusterMembersList.get(i);
				    String memberNodeName = aClusterMember.getNodeName();
				    String memberName = aClusterMember.getMemberName();
					String keyName = memberNodeName + ":" + memberName;
					hmClusterTopologyInfo.put(keyName, _clusterName);
				}
			}
		}
		catch (Exception e)
		{
			logger.warn("Can not get information for cluster: "+ _clusterName,e);
		} 

	    logger.debug("< getAClusterTopology");
	    
	}

    /**
     * Collects up to three maximum thread pool sizes under fixed keys: ORB.thread.pool from the
     * first ObjectRequestBroker service, Servlet.Engine.Transports from a WebContainer inside an
     * ApplicationServer component, and MessageListenerThreadPool from a MessageListenerService of
     * an EJBContainer. A pool that is absent leaves its key out of the map.
     */
    private HashMap getThreadPoolsConfigInfo(Server _server)
	{
	    logger.debug("> getThreadPoolsConfigInfo");
	    HashMap threadPoolsInfo = new HashMap();

	    EList serverComponentList = _server.getComponents();
	    EList serverServicesList = _server.getServices();

	    int iNumServices = serverServicesList.size();
	    int iNumComponents = serverComponentList.size();

	    ThreadPool orbThreadPool = null;
	    ThreadPool webContainerThreadPool = null;
	    ThreadPool msgListenerThreadPool = null;
	    
	    // 1st: the orb thread pool
	    for (int i = 0; i < iNumServices; i++) {
	        Object aService = serverServicesList.get(i);
	        
	        if (aService instanceof ObjectRequestBroker) {
	            ObjectRequestBroker orb = (ObjectRequestBroker)aService;
	            orbThreadPool = orb.getThreadPool();
	            break;
	        }
	    }
	    if (orbThreadPool != null) {
	        // new Integer boxes the size so it can be stored in the raw HashMap.
	        threadPoolsInfo.put("ORB.thread.pool", new Integer(orbThreadPool.getValueMaximumSize()));
	    }
	    
	    // 2nd: the web container thread pool - get the web container
	    for (int i = 0; i < iNumComponents; i++) {
	        Object aComponent = serverComponentList.get(i);
	        
	        if (aComponent instanceof ApplicationServer) {
	            ApplicationServer appserver = (ApplicationServer)aComponent;
	            EList appServerComponentsList = appserver.getComponents();
	            int iNumAppServerComponents = appServerComponentsList.size();
	            
	            // Within one ApplicationServer, the last WebContainer and the last
	            // MessageListenerService found win.
	            for (int j = 0; j < iNumAppServerComponents; j++) {
	                Object aNestedComponent = appServerComponentsList.get(j);
	                
	                if (aNestedComponent instanceof WebContainer) {
	                    WebContainer webContainer = (WebContainer)aNestedComponent;
	                    webContainerThreadPool = webContainer.getThreadPool();
	                    
	                } else if (aNestedComponent instanceof EJBContainer) {
	                    EJBContainer ejbContainer = (EJBContainer)aNestedComponent;
	                    
	                    EList ejbContainerServicesList = ejbContainer.getServices();
	                    int iNumContainerServices = ejbContainerServicesList.size();
	                    
	                    
	                    for (int k = 0; k < iNumContainerServices; k++ ) {
	                        Object aService = ejbContainerServicesList.get(k);
	                        
	                        if (aService instanceof MessageListenerService) {
	                            MessageListenerService mlService = (MessageListenerService)aService;
	                            msgListenerThreadPool = mlService.getThreadPool();
	                        }
	                    }
	                    
	                    
	                }

	                }

	        }
	        
            // The outer scan stops at the first ApplicationServer that yields a web container
            // pool, so message listener pools in later components are not read.
            if(webContainerThreadPool != null) break;
	    }
	    if (webContainerThreadPool != null) {
	        threadPoolsInfo.put("Servlet.Engine.Transports",
                new Integer(webContainerThreadPool.getValueMaximumSize()));
	    }
	    
	    //3rd: The MessageListenerService thread pool maximum size
	    if (msgListenerThreadPool != null) {
	        threadPoolsInfo.put("MessageListenerThreadPool", new Integer(msgListenerThreadPool.getValueMaximumSize()) );
	    }
	    
	    logger.debug("< getThreadPoolsConfigInfo");
	    return threadPoolsInfo;
	}
    
	/** 
	 * [key = jndi name; value = pool size]
	 * Reads resources.xml of the given scope ("cell", "node" or "server") and
	 * collects the maximum pool sizes of its ConnectionFactory and
	 * WAS40DataSource factories.
	 */  
    private HashMap getConnectionPoolConfigInfo(String _scope,String _serverName, HashMap _hmDisplayKey) throws Exception {
	    // The scope selects the repository and resources.xml to read; only server scope uses
	    // _serverName. Any other scope is logged and gives an empty map without touching
	    // _hmDisplayKey. Read errors propagate, and every caller catches and logs them.
	    logger.debug("> getConnectionPoolConfigInfo");
	    Repository repository = null;
	    Resource resource = null;
	    
	    HashMap hmTemp = null;
	    if (_scope.equals("cell") ) {
	        repository = new RepositoryImpl(configRoot, cellName,"","");
		    resource = repository.getConfigRoot().getResource(0, "resources.xml");
		    hmTemp = getMaxConnections(resource, _hmDisplayKey);
	    } else if (_scope.equals("node") ) {
	        repository = new RepositoryImpl(configRoot, cellName,nodeName,"");
		    resource = repository.getConfigRoot().getResource(3, "resources.xml");
		    hmTemp = getMaxConnections(resource, _hmDisplayKey);
	    } else if (_scope.equals("server") ) {
	        repository = new RepositoryImpl(configRoot, cellName,nodeName,_serverName);
		    resource = repository.getConfigRoot().getResource(4, "resources.xml");
		    hmTemp = getMaxConnections(resource, _hmDisplayKey);
	    } else {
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
	 * Finds a maximum pool size for a pool name in this order: node JNDI key, node display name
	 * that is a suffix of the name, cell JNDI key, cell display name suffix. Server-scope pools
	 * stored in entries are not checked here. Returns null when nothing matches, including before
	 * getServers has run.
	 */
	public Integer getConnectionPoolSize(String _poolName) {
	    logger.debug("> getConnectionPoolSize: poolName = " + _poolName);
		Integer iPoolSize = null;
		int iPMILen;
		int iDisLen;
		
		//lookup node scope first
		iPoolSize = (Integer)jndiKeyNodeLevelPoolInfo.get(_poolName);
		
		//if we don't find it lookup by the displayKey
		if (iPoolSize == null) {
				Set poolSet = displayKeyNodeLevelPoolInfo.keySet();
				Iterator iterator = poolSet.iterator();
				iPMILen = _poolName.length();
		
				while (iterator.hasNext()) {
				    String displayName = (String)iterator.next();
					// Only the first occurrence counts. Example: for jdbc/A and display name A,
					// indexOf gives 5 and 5+1 equals the length 6, so it matches; for AxA, indexOf
					// gives 0 and 0+1 is not 3, so A does not match. When several display names
					// match, the HashMap iteration order decides.
					int iPos = _poolName.indexOf(displayName);
					iDisLen = displayName.length();
					//we just need to look at the end of the pminame;
					//is name contained in pmiName and ends in same loc as pmiName.
					if (iPos != -1 && (iPos + iDisLen) == iPMILen) { 
						iPoolSize = (Integer)displayKeyNodeLevelPoolInfo.get(displayName);
						break;
					}
				}		
		
				if (iPoolSize == null) {
				    //lookup cell scope jndikey
					iPoolSize = (Integer)jndiKeyCellLevelPoolInfo.get(_poolName);
					//not here either, lookup cell scope shorthand name
					cellLookup: {
					    if (iPoolSize == null) {
					        Set cellPoolSet = displayKeyCellLevelPoolInfo.keySet();
					        Iterator cellIterator = cellPoolSet.iterator();
					        int cellPMILen = _poolName.length();
					        
					        while (cellIterator.hasNext()) {
					            String displayName = (String)cellIterator.next();
					            int iPos = _poolName.indexOf(displayName);
					            iDisLen = displayName.length();
					            //we just need to look at the end of the pminame;
					            //is name contained in pmiName and ends in same loc as pmiName.
					            if (iPos != -1 && (iPos + iDisLen) == cellPMILen) { 
					                iPoolSize = (Integer)displayKeyCellLevelPoolInfo.get(displayName);
					                // The labelled break leaves the whole block at once; with no
					                // suffix match iPoolSize stays null.
					                break cellLookup;
					            }
					            
					        }
					    }
					}//end of cellLookup
				}
		}		
	    logger.debug("< getConnectionPoolSize: size=" + iPoolSize);
		return iPoolSize;
	}
	  
	/**
	 * Treats every root object of the resource as a J2EEResourceProvider and records the maximum
	 * for each factory that has a pool: max connections for a ConnectionFactory, maximum pool size
	 * for a WAS40DataSource. The JNDI-keyed map is returned, and the same sizes go into
	 * _hmDisplayKey under the factory name. Other factory types and factories without a pool are
	 * skipped; repeated names keep the last value.
	 */
	private HashMap getMaxConnections(Resource _rs, HashMap _hmDisplayKey)
	{
	    logger.debug("> getMaxConnections");
	    
	    HashMap hmPoolInfo = new HashMap();
	    
	    Extent extent = _rs.getExtent();
	    int numProviders = extent.size();
	    J2EEResourceProvider provider = null;
	    EList factories = null;
	    J2EEResourceFactory factory = null;
	    String jndiName = null;
	    String displayName = null;
	    ConnectionPool pool = null;
	    WAS40ConnectionPool pool40 = null;
	    
	    //iterate through all of the J2EEResourceProviders 
	    for ( int i=0; i<numProviders; i++) {
	        provider = (J2EEResourceProvider)extent.get(i);
	        
	        //for each provider, iterate through all of the J2EEResourceFactories
	        factories = provider.getFactories();
	        int iNumFactories = factories.size();
	        for (int j=0; j<iNumFactories; j++) {
	            factory = (J2EEResourceFactory)factories.get(j);
	            
	            //get the jndi name and display name from the factory
	            jndiName = factory.getJndiName();
		        displayName = factory.getName();
	            
	            
	            if (factory instanceof ConnectionFactory) {
				    pool = ((ConnectionFactory)factory).getConnectionPool();
					if (pool != null) {
					    hmPoolInfo.put(jndiName,
						new Integer(pool.getValueMaxConnections()));
						_hmDisplayKey.put(displayName, new Integer(pool.getValueMaxConnections()));
					}
				}
			   	else if (factory instanceof WAS40DataSource) {
					pool40 = ((WAS40DataSource)factory).getConnectionPool();
					if (pool40 != null) {
					    // Only this branch trims the JNDI name; the ConnectionFactory branch
					    // stores it as read.
					    hmPoolInfo.put(jndiName.trim(),
						new Integer(pool40.getValueMaximumPoolSize()));
						_hmDisplayKey.put(displayName, new Integer(pool40.getValueMaximumPoolSize()));
					}
				}
	        }
	        
	    }
	    
	    logger.debug("< getMaxConnections");
	    return hmPoolInfo;
	}
	
	
	/**
	 * Builds an instance from the root, cell and node arguments without going through the shared
	 * instance, then prints the full server map.
	 */
	public static void main(String[] args) throws Exception {
	    if (args.length != 3) {
	        System.err.println("Usage: java KWEWAS5Config WASConfigRoot cellName nodeName");
	        System.exit(-1);
	    }
	    
	    KWEWAS5Config temp = new KWEWAS5Config(args[0], args[1], args[2]);
	    HashMap hmTemp = temp.getServers();
	    System.out.println(hmTemp.toString());
	    
	}

	
	/**
	 * Returns the value of a cell or node level WebSphere variable, or null.
	 */
	public String getWebSphereVariableValue(String _level, String _variableName) {
		// The level is matched case-insensitively against cell or node; any other level, or a call
		// made before getServers has filled the maps, gives null. Values are stored after relative
		// substitution, so a reference that could not be resolved reads as unknown.
		String variableValue = null;
		
		if (_level.equalsIgnoreCase("cell") && hmCellLevelVariableMap != null)
		{
			variableValue = (String)hmCellLevelVariableMap.get(_variableName);
		} 
		else if (_level.equalsIgnoreCase("node") && hmNodeLevelVariableMap != null)
		{
			variableValue = (String)hmNodeLevelVariableMap.get(_variableName);
		}

		return variableValue;
	}
}
