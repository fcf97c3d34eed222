package com.rallanix.kwe.was5;

import com.ibm.websphere.models.config.adminservice.AdminService;
import com.ibm.websphere.models.config.adminservice.JMXConnector;
import com.ibm.websphere.models.config.adminservice.RMIConnector;
import com.ibm.websphere.models.config.applicationserver.ApplicationServer;
import com.ibm.websphere.models.config.applicationserver.webcontainer.WebContainer;
import com.ibm.websphere.models.config.ipc.EndPoint;
import com.ibm.websphere.models.config.orb.ObjectRequestBroker;
import com.ibm.websphere.models.config.process.Server;
import com.ibm.websphere.models.config.process.Service;
import com.ibm.websphere.models.config.process.ServiceContext;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Reads one node's WebSphere configuration tree and collects, for each server in the node's server
 * index, its JMX connectors, resolved log file paths, cluster membership and thread pool sizes.
 */
public class KWEWAS502Config implements IKWEWAS5Config {
	private static Logger logger                 = Logger.getLogger("com.rallanix.kwe.was5.KWEWAS502Config");
	/**
	 * Each row is {connector type, serverindex endpoint name}; the row index is also the index of
	 * that connector's slot in the array built by getJMXConnectorProperties.
	 */
	private static String[][] supportedJMXConnectors = {{"SOAP", "SOAP_CONNECTOR_ADDRESS"}, {"RMI", "BOOTSTRAP_ADDRESS"}};
	private String configRoot                 = null;
	private String cellName                   = null;
	private String nodeName                   = null;
	private ServerIdentifiers sid             = null;
	private HashMap hmAllServers              = null;
	private HashMap hmCellLevelVariableMap    = null;  // Hashmap to store variables at the cell level
	private HashMap hmNodeLevelVariableMap    = null;  // Hashmap to store variables at the node level
	private HashMap hmClusterTopologyInfo     = null;
	private Set hsKeysInResolution            = new HashSet();  // keys whose referenced variables are being resolved

	/**
	 * All state starts empty and is filled only by getServers; sid carries the config root, cell
	 * and node that every server- and node-level repository lookup here is built from.
	 */
	KWEWAS502Config(String _configRoot, String _cellName, String _nodeName) {
		logger.debug("> KWEWAS5Config");
		configRoot = _configRoot;
		cellName   = _cellName;
		nodeName   = _nodeName;
		sid        = new ServerIdentifiers();
		sid.setConfigRoot(configRoot);
        sid.setCellName(cellName);
        sid.setNodeName(nodeName);
		hmAllServers              = new HashMap();
		hmCellLevelVariableMap    = new HashMap();
		hmNodeLevelVariableMap    = new HashMap();
		hmClusterTopologyInfo     = new HashMap();
		logger.debug("< KWEWAS5Config");
	}
	/**
	 * The method iterates through all servers and gets Server configuration
	 * information for each Server.
	 * 
	 * It also iterates through all the clusters and finds the mapping between
	 * the cluster and its members.
	 * 
	 */
	public HashMap getServers() throws KWEPMIException {
		logger.debug("> getServers");
		try {
			// These three must run before the server loop, because getAServerConfig falls back to
			// the cell and node maps when resolving paths and looks up cluster membership in
			// hmClusterTopologyInfo.
			getCellLevelVariableMap();
			getNodeLevelVariableMap();
			getClusterTopologyInfo();

			Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");
			Resource resource     = repository.getConfigRoot().getResource(3, "serverindex.xml");
			// The first content object of serverindex.xml is taken to be the ServerIndex.
			ServerIndex si        = (ServerIndex) ((List) resource.getContents()).get(0);
			List entries          = si.getServerEntries();
			ServerEntry se        = null;
			String serverName     = null;
			String serverType     = null;
			KWEWAS5ServerEntry serverEntry = null;
			for (int i=0; i<entries.size(); i++) {
				se = (ServerEntry) entries.get(i);
				serverName = se.getServerName();
				serverType = se.getServerType();
				serverEntry = new KWEWAS5ServerEntry(serverName, serverType);
				getAServerConfig(serverName, serverEntry);
				// Keyed by server name, so calling getServers again overwrites entries instead of
				// adding duplicates.
				hmAllServers.put(serverName, serverEntry);
			}
		}
		catch (Exception e) {
			logger.fatal("e Error accessing Repository information",e);
			// Any failure is reported as KWEPMIException(0, 200) carrying the cause text; servers
			// processed before the failure stay in hmAllServers.
			String[] errVars = {e.toString()};
			KWEPMIException e2 = new KWEPMIException(0, 200, errVars);
			logger.fatal("< getServers - failed");
			throw e2;
		}
		logger.debug("< getServers");
		return hmAllServers;
	}
	/**
	 * 
	 * This method fills in the configuration information for one server
	 * under the local node.
	 * @param _serverName
	 * @param _serverEntry
	 * @throws Exception
	 */
	private void getAServerConfig(String _serverName, KWEWAS5ServerEntry _serverEntry) throws Exception {
		logger.debug("> getAServerConfig");
		Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), _serverName);
		Resource resource     = repository.getConfigRoot().getResource (4, "server.xml");
		Server server = getServer(resource);
		EList elist = server.getComponents();
		System.out.println(elist.toString());
		List servicesList     = new ArrayList();
		/*
		 * (1) Determine JMX connector
		 * (2) Determine its effective port 
		 */
		Properties[] properties = getJMXConnectorProperties(_serverName);
		_serverEntry.setJmxConnectorProperties(properties);
		String perferredJMXConnector = getPreferredJMXConnector(server);
		_serverEntry.setPreferredJmxConnector(perferredJMXConnector);
		/*
		 * Get Local path name for err, out in the form of fully qualified name
		 * resolving values for relative paths as well
		 */
		HashMap hmServerVariableMap = getServerLevelVariableMap(_serverName);
		// Each path gets one ${...} pass and then one $(...) pass; only the first reference of
		// each form is replaced, and a name that is not found is left in the path as written.
		String stdoutFileName = getAbsoluteVariable(server.getOutputStreamRedirect().getFileName(), 4, hmServerVariableMap);
		String stderrFileName = getAbsoluteVariable(server.getErrorStreamRedirect().getFileName(), 4, hmServerVariableMap);
		// Also resolve variables written as $(...)
		stdoutFileName = getAbsoluteVariable2(stdoutFileName, 4, hmServerVariableMap);
		stderrFileName = getAbsoluteVariable2(stderrFileName, 4, hmServerVariableMap);
		_serverEntry.setStdoutFileName(stdoutFileName);
		_serverEntry.setStderrFileName(stderrFileName);
		/*
		 * Get ProcDef Output File names
		 * These are file names for the server's JVM process
		 */
		ProcessDef procDef = server.getProcessDefinition();
		// The process definition and its redirect names are optional; the ProcDef file names are
		// set only when present.
		if ((procDef != null)) {
			OutputRedirect ioRedirect = procDef.getIoRedirect();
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
		
		
		/*
		 * (3) Check to see if the server is a member of a cluster
		 */
		String clusterName = (String)hmClusterTopologyInfo.get(nodeName + ":" + _serverName);
		if (clusterName != null) {
			_serverEntry.setClusterName(clusterName);
		}
		
		_serverEntry.setThreadPoolsConfigInfo(getThreadPoolsConfigInfo(server));
        
		logger.debug("< getAServerConfig");
	}
	
	/**
	 * This method reads the variables defined at the cell level.
	 * @throws Exception
	 */
	private void getCellLevelVariableMap() throws Exception {
		logger.debug("> getCellLevelVariableMap");

		Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");   // Cell level
		Resource resource     = repository.getConfigRoot().getResource(0, "variables.xml");  // Cell level XML file
		VariableMap vmap = (VariableMap) ((List) resource.getContents()).get(0);
		List varEntries  = vmap.getEntries();
		// With no entries the map stays empty and no substitution is run.
		if (varEntries == null) {
			return;
		}
		VariableSubstitutionEntry vsTemp = null;
		for (int i=0; i<varEntries.size(); i++) {
			vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
			hmCellLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
		}
		
		// 2 is the cell case in substituteRelativeVariables; cell values can only resolve against
		// other cell values.
		substituteRelativeVariables(2, hmCellLevelVariableMap);
		System.out.println("cell level: " + hmCellLevelVariableMap.toString());
		logger.debug("< getCellLevelVariableMap");
	}
	
	/**
	 * 
	 * This method reads the variables defined for the node specified.
	 * @throws Exception
	 */
	private void getNodeLevelVariableMap() throws Exception {
		logger.debug("> getNodeLevelVariableMap");

		Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");   // Cell level
		Resource resource     = repository.getConfigRoot().getResource(3, "variables.xml");  // Node level XML file
		VariableMap vmap = (VariableMap) ((List) resource.getContents()).get(0);
		List varEntries  = vmap.getEntries();
		if (varEntries == null) {
			return;
		}
		VariableSubstitutionEntry vsTemp = null;
		for (int i=0; i < varEntries.size(); i++) {
			vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
			hmNodeLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
		}
		
		// Node values fall back to the cell map, which getServers fills first.
		substituteRelativeVariables(3, hmNodeLevelVariableMap);
		System.out.println("node level: " + hmNodeLevelVariableMap.toString());
		logger.debug("< getNodeLevelVariableMap");
	}
	
	/**
	 * 
	 * This method returns the variables defined for the server
	 * specified.
	 * @param _serverName
	 * @return HashMap - hmServerLevelVariableMap
	 * @throws Exception
	 */
	private HashMap getServerLevelVariableMap(String _serverName) throws Exception {
		logger.debug("> getServerLevelVariableMap");

		Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), 
													_serverName);                                  // Server level
		Resource resource = null;

		try{
			resource     = repository.getConfigRoot().getResource(4, "variables.xml");  // Server level XML file
		}
		catch(Exception e) {
			resource = null;
		}

		HashMap hmServerLevelVariableMap = new HashMap();

		// A server without its own variables.xml gets an empty map; lookups for it then fall back
		// to the node and cell maps.
		if (resource == null) { // variables.xml file missing, return empty set
			return hmServerLevelVariableMap;
		}

		VariableMap vmap = (VariableMap) ((List) resource.getContents()).get(0);
		List varEntries  = vmap.getEntries();
		if (varEntries == null) {
			return hmNodeLevelVariableMap;
		}
		VariableSubstitutionEntry vsTemp = null;
		for (int i=0; i<varEntries.size(); i++) {
			vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
			hmServerLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
		}
		
		// Server values fall back to the node map, then the cell map.
		substituteRelativeVariables(4, hmServerLevelVariableMap);

		System.out.println("server level: " + hmServerLevelVariableMap.toString());
		logger.debug("< getServerLevelVariableMap");
		return hmServerLevelVariableMap;
	}
	
	/** 
	 * This method resolves the ${...} references contained in the values
	 * of the given variable map.
	 * @param _level
	 * @param _hmVariableMap
	 * @throws Exception
	 */
	private void substituteRelativeVariables(int _level, HashMap _hmVariableMap) throws Exception {
		Set keyset = _hmVariableMap.keySet();
		Iterator iterator = new ArrayList(keyset).iterator();
		String key        = null;
		String value      = null;
		String EmptyString = "";
		while (iterator.hasNext()) {
			 key = (String) iterator.next();
			value = (String) _hmVariableMap.get(key);
			// A null value is treated as "", which holds no reference and so is left as is.
			if (value == null) {
				value = EmptyString;
			}
			// Only levels 2, 3 and 4 are resolved; any other level leaves the map unchanged.
			switch (_level) {
			case 2: // cell level
				substituteAVariable(key, value, _level, _hmVariableMap );
				break;
			case 3: // node level
				substituteAVariable(key, value, _level, _hmVariableMap);
				break;
			case 4: // server level
				substituteAVariable(key, value, _level, _hmVariableMap);
				break;
			}
		}
	}
	/**
	 *  
	 * This method resolves each of the variables to their 
	 * corresponding absolute path names.
	 *  
	 * @param _key
	 * @param _value
	 * @param _level
	 * @param _hmVariableMap
	 */
	private void substituteAVariable(String _key, String _value, int _level, HashMap _hmVariableMap) {
		// Replaces the first ${name} in _value and stores the result under _key. Lookup order is
		// this map, then node, then cell as the level allows; a name found nowhere becomes
		// "unknown". Example: A="${B}/logs", B="/opt/was" gives A="/opt/was/logs".
		String startPattern = "${";
		String endPattern = "}";
		if (_value.indexOf(startPattern)  == -1) {
			return;
		}
		int iPatternStartPos = _value.indexOf(startPattern);
		int iPatternEndPos   = _value.indexOf(endPattern);
		// The end position is the first "}" anywhere in the value, so a "}" before "${" stops
		// resolution and the value stays unchanged.
		if (iPatternEndPos <= iPatternStartPos) {
			return;
		}
		String keyValue = _value.substring(iPatternStartPos + 2, iPatternEndPos);
		String resolvedValue = (String) _hmVariableMap.get(keyValue);
		if ((resolvedValue == null) && (_level == 2)) {
			resolvedValue = "unknown";
		}
		else if ((resolvedValue == null) && (_level == 3)) {
			resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
			if (resolvedValue == null) {
				resolvedValue = "unknown";
			}
		}
		else if ((resolvedValue == null) && (_level == 4)) {
			resolvedValue = (String) hmNodeLevelVariableMap.get(keyValue);
			if (resolvedValue == null) {
				resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
				if (resolvedValue == null) {
					resolvedValue = "unknown";
				}
			}
		}
		// If the looked-up value still holds a reference, that variable is resolved first and
		// stored, then this key is retried from its original value. Example: A="${B}/logs",
		// B="${C}/x", C="/r" stores B="/r/x", then A="/r/x/logs". A reference back to a variable
		// already being resolved, or one that cannot be resolved further, leaves this key as it is.
		if (resolvedValue.indexOf(startPattern) == -1) {
			String fullValue = _value.substring(0, iPatternStartPos) + resolvedValue 
								+ _value.substring(iPatternEndPos + 1, _value.length());
			_hmVariableMap.put(_key, fullValue);
		}
		else if (!hsKeysInResolution.contains(keyValue)) {
			hsKeysInResolution.add(_key);
			substituteAVariable(keyValue, resolvedValue, _level ,_hmVariableMap);
			hsKeysInResolution.remove(_key);
			Object newValue = _hmVariableMap.get(keyValue);
			if (newValue != null && !newValue.equals(resolvedValue)) {
				substituteAVariable(_key, _value, _level, _hmVariableMap);
			}
		}
	}
	
	/**
	 * 
	 * This method substitutes the first ${...} variable in the given value,
	 * looking it up at the given level and then at the levels above.
	 * 
	 * @param _value
	 * @param _level
	 * @param _hmVariableMap
	 * @return
	 */
	private String getAbsoluteVariable(String _value, int _level, HashMap _hmVariableMap) {
		// Unlike substituteAVariable, this returns a new string and leaves a name found at no
		// level untouched instead of writing "unknown".
		String startPattern = "${";
		String endPattern = "}";
		if (_value.indexOf(startPattern)  == -1) {
			return _value;
		}
		int iPatternStartPos = _value.indexOf(startPattern);
		int iPatternEndPos = _value.indexOf(endPattern);
		if (iPatternEndPos <= iPatternStartPos) {
			return _value;
		}
		String keyValue = _value.substring(iPatternStartPos + 2, iPatternEndPos);
		String resolvedValue = null;
		String absoluteValue = null;
		// The level limits which maps are searched: 2 searches only the given map, 3 adds the cell
		// map, 4 adds the node and then the cell map.
		switch (_level) {
		case 2: // cell level
			resolvedValue = (String) _hmVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
								+_value.substring(iPatternEndPos + 1, _value.length());
			}
			else {
				absoluteValue = _value;
			}
			break;
		case 3: // node level
			// Process node level variables first
			resolvedValue = (String) _hmVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
								+_value.substring(iPatternEndPos + 1, _value.length());
				break;
			}
			// Since variable substitution is not found in node level
			// Try to resolve it using cell level
			resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
								+_value.substring(iPatternEndPos + 1, _value.length());
			}
			else {
				absoluteValue = _value;
			}
			break;
		case 4: // server level
			// Do server level stuff first
			resolvedValue = (String) _hmVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
									+_value.substring(iPatternEndPos + 1, _value.length());
				break;
			}
			// Since variable substitution is not found in server level
			// Try to resolve it using node level
			resolvedValue = (String) hmNodeLevelVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
									+_value.substring(iPatternEndPos + 1, _value.length());
				break;
			}
			// Since variable substitution is not found in server level
			// Try to resolve it using cell level
			resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
									+_value.substring(iPatternEndPos + 1, _value.length());
			}
			else {
				absoluteValue = _value;
			}
			break;
		// Any other level returns the value unchanged.
		default:
			absoluteValue = _value;
		}
		return absoluteValue;
	}
	
	
	/**
	 * 
	 * This method substitutes variables to resolve the path of a file similar 
	 * to the method getAbsoluteVariable. In this case the variable symbolic 
	 * name is enclosed in $( ... )
	 */
	private String getAbsoluteVariable2(String _value, int _level, HashMap _hmVariableMap) {
		// Same lookup order and rules as getAbsoluteVariable, for references written as $(name).
		String startPattern = "$(";
		String endPattern = ")";
		if (_value.indexOf(startPattern)  == -1) {
			return _value;
		}
		int iPatternStartPos = _value.indexOf(startPattern);
		int iPatternEndPos = _value.indexOf(endPattern);
		if (iPatternEndPos <= iPatternStartPos) {
			return _value;
		}
		String keyValue = _value.substring(iPatternStartPos + 2, iPatternEndPos);
		String resolvedValue = null;
		String absoluteValue = null;
		switch (_level) {
		case 2: // cell level
			resolvedValue = (String) _hmVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
									+ _value.substring(iPatternEndPos + 1, _value.length());
			}
			else {
				absoluteValue = _value;
			}
			break;
		case 3: // node level
			// Process node level variables first
			resolvedValue = (String) _hmVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
									+_value.substring(iPatternEndPos + 1, _value.length());
				break;
			}
			// Since variable substitution is not found in node level
			// Try to resolve it using cell level
			resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
									+_value.substring(iPatternEndPos + 1, _value.length());
			}
			else {
				absoluteValue = _value;
			}
			break;
		case 4: // server level
			// Do server level stuff first
			resolvedValue = (String) _hmVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
									+ _value.substring(iPatternEndPos + 1, _value.length());
				break;
			}
			// Since variable substitution is not found in server level
			// Try to resolve it using node level
			resolvedValue = (String) hmNodeLevelVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
									+_value.substring(iPatternEndPos + 1, _value.length());
				break;
			}
			// Since variable substitution is not found in server level
			// Try to resolve it using cell level
			resolvedValue = (String) hmCellLevelVariableMap.get(keyValue);
			if (resolvedValue != null) {
				absoluteValue = _value.substring(0, iPatternStartPos) + resolvedValue
				+_value.substring(iPatternEndPos + 1, _value.length());
			}
			else {
				absoluteValue = _value;
			}
			break;
		default:
			absoluteValue = _value;
		}
		return absoluteValue;
	}
	
	/**
	 * 
	 * This method extracts and returns the server contained in a
	 * configuration resource
	 * @param res
	 * @return
	 * @throws Exception
	 */
	private Server getServer(Resource res) throws Exception {
		logger.debug("> getServer");
		Server svr = null;
		List resContents = res.getContents();
		// If the resource holds several Server objects, the last one is returned; with none, the
		// result is null.
		for (int i = 0; i < resContents.size(); i++) {
			Object resource = resContents.get(i);
			if ( resource instanceof Server) {
				svr = (Server) resource;
			}
		}
		logger.debug("< getServer");
		return svr;
	}
	/**
	 *
	 * This method retrieves the preferred JMX connector type for a
	 * server
	 * @param server
	 * @return  String - Preferred JMXConnector value
	 * @throws Exception
	 */
	private String getPreferredJMXConnector(Server server) throws Exception {
		logger.debug("> getPreferredJMXConnector");
		JMXConnector connector = null;

		AdminService admin = null;
		// Server Class is a sub-class of ServiceContext Object
		List services      = ((ServiceContext) server).getServices();
		// Only the first AdminService among the server's services is used.
		for (int i = 0; i < services.size(); i++) {
			Service service = (Service) services.get(i);
			if (service instanceof AdminService) {
				admin = (AdminService) service;
				break;
			}
		}

		connector =	admin.getPreferredConnector();
		// SOAP is the default. A preferred RMIConnector gives RMI. With no preferred connector set,
		// the result is RMI only when some configured connector is an RMIConnector.
		String preferredJMXConnector = "SOAP";
		if (connector instanceof RMIConnector) {
			preferredJMXConnector = "RMI";
		}
		else if (connector == null) {
			List connectors = admin.getConnectors();

			for (int j = 0; j < connectors.size(); j++) {
				connector = (JMXConnector)connectors.get(j);
				if (connector instanceof RMIConnector) {
					preferredJMXConnector = "RMI";
					break;
				}
			}
		}
		logger.debug("< getPreferredJMXConnector");
		return preferredJMXConnector;
	}
	
	/**
	 * 
	 * This method builds and returns an array of properties each of which stores
	 * information about a JMX connector.  The properties object array is indexed 
	 * by the JMX Connector type number(SOAP=0, RMI=1) as defined by the 
	 * array - supportedJMXConnectors.
	 * @param _serverName
	 * @return - Properties[] properties
	 * @throws Exception
	 */
	private Properties[] getJMXConnectorProperties(String _serverName) throws Exception {
		logger.debug("> getJMXConnectorProperties");
		// Endpoints come from the node-level serverindex.xml, the same file getServers reads.
		Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");
		Resource resource     = repository.getConfigRoot().getResource(3, "serverindex.xml");

		
		
		int numSupportedConnectors = supportedJMXConnectors.length;
		Properties[] properties    = new Properties[numSupportedConnectors];
		for (int i=0; i < numSupportedConnectors; i++) {
			properties[i] = new Properties();
		}
		
		ServerIndex si        = (ServerIndex) ((List) resource.getContents()).get(0);
		List entries          = si.getServerEntries();
		ServerEntry se        = null;
		NamedEndPoint nep     = null;
		EndPoint endPoint     = null;
		List endpoints        = null;
		for (int i=0; i < entries.size(); i++) {
			se = (ServerEntry) entries.get(i);
			// Only the first server entry with this exact name is used.
			if (se.getServerName().equals(_serverName)) {
				endpoints = se.getSpecialEndpoints();
				break;
			}
		}
		Class endPointClass  = null;
		Method getPortMethod = null;
		Integer portNumber   = null;
		/**
		 * getSpecialEndPoints returns the list of endpoints which for our purpose 
		 * contains the SOAP_CONNECTOR_ADDRESS and BOOTSTRAP_ADDRESS endpoints.
		 * Following statements extracts this information.
		 */
		for (int i=0; i < endpoints.size(); i++) {
			nep = (NamedEndPoint) endpoints.get(i);
			// Endpoint names must match exactly, case included; each endpoint fills at most one
			// connector slot.
			for (int j=0; j< numSupportedConnectors; j++) {
				// Check for the following strings in nep.getEndPointName()
				// SOAP_CONNECTOR_ADDRESS or
				// BOOTSTRAP_ADDRESS
				if (nep.getEndPointName().equals(supportedJMXConnectors[j][1])) {
					endPoint = nep.getEndPoint();                        
					endPointClass  = endPoint.getClass();
					// The port is read reflectively through a public no-argument getPort method
					// and cast to Integer.
					getPortMethod = endPointClass.getMethod("getPort");
					portNumber    = (Integer) getPortMethod.invoke(endPoint);
					properties[j].setProperty("type", supportedJMXConnectors[j][0]);
					properties[j].setProperty("port", portNumber.toString());
					properties[j].setProperty("host", nep.getEndPoint().getHost());
					break;
				}
			}
		}
		logger.debug("< getJMXConnectorProperties");
		return properties;
	}
	
	/**
	 * Runs a full scan against a local configuration tree and prints every server entry.
	 */
	public static void main(String[] args) throws Exception {
		String configRoot = "c:\\program files\\websphere\\appserver\\config";
		String cellName   = "samplenode01Network";
		String nodeName   = "samplenode01";
		
		KWEWAS502Config temp = new KWEWAS502Config(configRoot, cellName, nodeName);
		HashMap hmTemp = temp.getServers();
		System.out.println(hmTemp.toString());

	}
	/**
	 * This is a factory method to get the instance of this class
	 */
	public static IKWEWAS5Config getKWE5Config(String _configRoot, String _cellName, String _nodeName) {
		return new KWEWAS502Config(_configRoot, _cellName, _nodeName);
	}
	/**
	 * This method extracts the cluster topology information like which server
	 * members it contains.
	 * The method does the following:
	 * (1) Look for directory "clusters" under the current cell
	 * (2) Obtain a list of clusters directories under clusters
	 * (3) Process each cluster structure to obtain its members
	 * (4) Set up the cluster topology information data structure
	 */
	private void getClusterTopologyInfo() throws KWEPMIException {
		logger.debug("> getClusterTopologyInfo");
		/**
		 * Obtain a list of cluster directories under the following directory
		 * ex:  <configRoot>/cells/<cellName>/clusters
		 */
		String dirNameForClusters = configRoot + File.separator + "cells" + File.separator 
					                 + cellName + File.separator + "clusters";
		File dirClusters = new File(dirNameForClusters);
		// With no clusters directory, the topology map stays empty and no server gets a cluster
		// name.
		if (dirClusters.exists()) {
			File[] containedClusters = 
				dirClusters.listFiles(new FileFilter() {
					// Only subdirectories count as clusters; plain files under clusters are
					// ignored.
					public boolean accept(File aFile) {
						return aFile.isDirectory();
					}			
				}                	
			);
			if ((containedClusters != null) && (containedClusters.length > 0)) {
				for (int i=0; i<containedClusters.length; i++) {
					getAClusterTopology(containedClusters[i].getName());
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("i Cluster Topology Information\n" + hmClusterTopologyInfo.toString()); 
		}
		logger.debug("< getClusterTopologyInfo");
	}
	
	
	/**
	 * Maps every member of one cluster to the cluster name under the key "node:member". A cluster
	 * that cannot be read is logged and skipped, so the rest are still processed.
	 */
	private void getAClusterTopology(String _clusterName) {
		logger.debug("> getAClusterTopology");
		try {
			// Node and server names are empty because cluster.xml lives under the cell.
			Repository repository = new RepositoryImpl(configRoot, cellName, "", "");
			Resource resource     = repository.getConfigRoot().getResource(0, 
										"clusters" + File.separator + _clusterName + File.separator + "cluster.xml");
			EList elist = resource.getContents();
			// An empty cluster.xml adds no members.
			if (elist.size() > 0 ) {  // Is there anything inside?
				ServerCluster servercluster = (ServerCluster) elist.get(0);
				EList clusterMembersList    = servercluster.getMembers();
				int listSize = clusterMembersList.size();
				for (int i=0; i < listSize; i++) {
					ClusterMember aClusterMember = (ClusterMember) clusterMembersList.get(i);
					String memberNodeName        = aClusterMember.getNodeName();
					String memberName            = aClusterMember.getMemberName();
					String keyName               = memberNodeName + ":" + memberName;
					hmClusterTopologyInfo.put(keyName, _clusterName);
				}
			}
		}
		catch (Exception e) {
			logger.warn("Can not get information for cluster: " + _clusterName, e);
		}
		logger.debug("< getAClusterTopology");
	}
	/**
	 * This method extracts the current values for thread pools for ORB service and
	 * WebContainer service and returns them.
	 * @param _server
	 * @return  -  HashMap - threadPoolsInfo
	 */
	private HashMap getThreadPoolsConfigInfo(Server _server) {
		logger.debug("> getThreadPoolsConfigInfo");
		// Holds only the pools that were found, as Integer maximum sizes; a server without an ORB
		// or WebContainer pool simply lacks that key.
		HashMap threadPoolsInfo = new HashMap();
		EList serverComponentList = _server.getComponents();
		EList serverServicesList  = ((ServiceContext) _server).getServices();
		
		int iNumServices          = serverServicesList.size();
		int iNumComponents        = serverComponentList.size();
		ThreadPool orbThreadPool = null;
		ThreadPool webContainerThreadPool = null;
		
		for (int i=0; i < iNumServices; i++) {
			Object aService  = serverServicesList.get(i);
			// Only the first ObjectRequestBroker service is used.
			if (aService instanceof ObjectRequestBroker) {
				orbThreadPool = ((ObjectRequestBroker) aService).getThreadPool();
				break;
			}
		}
		if (orbThreadPool != null) {
			threadPoolsInfo.put("ObjectRequestBroker.ThreadPool", 
									new Integer(orbThreadPool.getMaximumSize()));
		}
		for (int i=0; i < iNumComponents; i++) {
			Object aComponent = serverComponentList.get(i);
			if (aComponent instanceof ApplicationServer) {
				EList appServerComponentsList     = ((ApplicationServer) aComponent).getComponents();
				int iNumAppServerComponents       = appServerComponentsList.size();
				for (int j=0; j < iNumAppServerComponents; j++) {
					Object aNestedComponent   = appServerComponentsList.get(j);
					// The search stops at the first WebContainer inside an ApplicationServer; if
					// that container has no thread pool, the next ApplicationServer is searched.
					if (aNestedComponent instanceof WebContainer) {
						webContainerThreadPool = ((WebContainer) aNestedComponent).getThreadPool();
						break;
					}
				}
			}
			// Stop at the first ApplicationServer that yields a WebContainer pool.
			if (webContainerThreadPool != null) {
				break;
			}
		}
		if (webContainerThreadPool != null) {
			threadPoolsInfo.put("WebContainer.ThreadPool", 
									new Integer(webContainerThreadPool.getMaximumSize()));
		}
		logger.debug("< getThreadPoolsConfigInfo");
		return threadPoolsInfo;
	}
}
