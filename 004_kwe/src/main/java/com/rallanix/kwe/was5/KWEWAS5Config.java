/*
 * Reads the application server configuration repository for one cell and node and builds, for each
 * server listed in serverindex.xml, an entry holding JMX connector endpoints, the preferred
 * connector type, resolved stdout and stderr file paths, cluster membership and thread pool
 * maximum sizes. getServers drives the work in a fixed order: it loads the cell variables, then
 * the node variables, then the cluster topology, and only then configures each server. That order
 * matters because the per-server steps and the substitution helpers read those shared maps.
 * Variable references in file names are resolved by looking first in the server map, then the node
 * map, then the cell map.
 */
package com.rallanix.kwe.was5;

import com.ibm.etools.emf.ref.EList;
import com.ibm.etools.emf.ref.Extent;
import com.ibm.etools.emf.resource.Resource;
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

/**
 * The instance keeps state between steps: the variable maps and cluster map filled at the start of
 * getServers are read later by the per-server helpers, so those helpers only give full results
 * after the loading steps have run.
 */
public class KWEWAS5Config implements IKWEWAS5Config {
	// category to use for logging
	private static Logger logger = Logger.getLogger(
		"com.rallanix.kwe.was5.KWEWAS5Config");
	// JMX connectors supported for each server: { type, endpoint name }
	private static String[][] supportedJMXConnectors = { 
		{ "SOAP", 
		  "SOAP_CONNECTOR_ADDRESS" },            
		{ "RMI",
		  "BOOTSTRAP_ADDRESS" }
	};
	private String configRoot = null;
	private String cellName = null;
	private String nodeName = null;
	/**
	 * Every repository built in this class takes its config root, cell and node back from this
	 * object, so these three values decide which configuration is read.
	 */
	private ServerIdentifiers sid = null;	
	/**
	 * Maps each server name to its KWEWAS5ServerEntry; it is never cleared, so a second getServers
	 * call overwrites entries with the same name and returns the same map object.
	 */
	private HashMap hmAllServers = null;
	/**
	 * Symbolic variable name to value, after references inside the map have been substituted; the
	 * node and server lookups fall back to it.
	 */
	private HashMap hmCellLevelVariableMap = null;
	private HashMap hmNodeLevelVariableMap = null;	
	/**
	 * Keys have the form "node:member" and values are cluster names, filled from each cluster.xml
	 * found under the cell's clusters directory.
	 */
	private HashMap hmClusterTopologyInfo = null;
	// keys whose referenced variables are currently being resolved by substituteAVariable
	private Set hsKeysInResolution = new HashSet();
	
	/**
	 * Only stores the identifiers and creates empty maps; no repository or file is read until
	 * getServers runs.
	 */
	KWEWAS5Config(String _configRoot, String _cellName, String _nodeName) {
		logger.debug("> KWEWAS5Config");
		configRoot = _configRoot;
		cellName = _cellName;
		nodeName = _nodeName;		
		sid = new ServerIdentifiers();
		sid.setConfigRoot(configRoot);
		sid.setCellName(cellName);
		sid.setNodeName(nodeName);
		hmAllServers = new HashMap();  
		hmCellLevelVariableMap = new HashMap();
		hmNodeLevelVariableMap = new HashMap();
		hmClusterTopologyInfo = new HashMap();
		logger.debug("< KWEWAS5Config");
	}
	/**
	 * Get servers configruation information.
	 */
	public HashMap getServers() throws KWEPMIException {
		logger.debug("> getServers");
		try {
			// The cell map must load before the node map, because node substitution falls back to
			// the cell map. The cluster map must be ready before the loop, because
			// getAServerConfig looks cluster names up in it.
			getCellLevelVariableMap();
			getNodeLevelVariableMap();
			getClusterTopologyInfo();
			// get an instance for repository by using repository service
			Repository repository = new RepositoryImpl(sid.getConfigRoot(),
			   sid.getCellName(),sid.getNodeName(), "");
			// get the repository object - serverindex.xml
			Resource resource = repository.getConfigRoot().getResource(
				3, "serverindex.xml");			
			// get serverIndex.xml content from the resource
			ServerIndex si = (ServerIndex)((List)resource.getExtent()).get(0);
			// get server names from serverIndex
			List entries = si.getServerEntries();
			ServerEntry se = null;
			String serverName = null;
			String serverType = null;
			KWEWAS5ServerEntry serverEntry = null;
			// Each serverindex entry gets a fresh KWEWAS5ServerEntry; if two entries share a
			// server name, the later one replaces the earlier in hmAllServers.
			for(int i=0;i<entries.size(); i++) {
				se = (ServerEntry)entries.get(i);
				serverName = se.getServerName();
				serverType = se.getServerType();
				serverEntry = new KWEWAS5ServerEntry(serverName, serverType);
				getAServerConfig(serverName, serverEntry);
				hmAllServers.put(serverName, serverEntry);
			}
		} catch (Exception e) {
			// Any exception, including one from a single server's configuration, ends the whole
			// call and is rethrown as a KWEPMIException built with 0, 200 and the exception text
			// as its single variable; entries already stored stay in hmAllServers.
			logger.fatal("> Error accessing Repository information", e);
			String[] errVars = new String[1];
			errVars[0] = e.toString();
			KWEPMIException e2 = new KWEPMIException(0,
				200, errVars);
			throw e2;
		} 	
		logger.debug("> getServers");
		return hmAllServers;
	}
	/**
	 * Fills one server's entry from its server.xml, from serverindex.xml and from the shared maps;
	 * the repository here is opened with the server name, unlike the cell and node reads.
	 */
	private void getAServerConfig(String _serverName, 
			KWEWAS5ServerEntry _serverEntry) throws Exception{
		logger.debug("> getAServerConfig");
        // get an instance for repository by using repository service
		Repository repository = new RepositoryImpl(sid.getConfigRoot(),
		   sid.getCellName(),sid.getNodeName(), _serverName);
		// get the repository object - server.xml
		Resource resource = repository.getConfigRoot().getResource(
			4, "server.xml");  
		// getServer yields the last Server object in the resource, or null when there is none, in
		// which case the next call throws and getServers reports the failure.
		Server server = getServer(resource);
		EList elist = server.getComponents();
		System.out.println(elist.toString());
		List serverClusterConfigurations = new ArrayList();
		Properties[] properties = getJMXConnectorProperties(_serverName);
        _serverEntry.setJmxConnectorProperties(properties);
		//get the preferred JMX connector type
		String perferredJMXConnector = getPreferredJMXConnector(server);
		_serverEntry.setPreferredJmxConnector(perferredJMXConnector);
		//get the stdout file name and stderr file name for the server
		HashMap hmServerVariableMap = getServerLevelVariableMap(
			_serverName);
		// File names are resolved in two passes, first "${...}" and then "$(...)", and each pass
		// replaces only the first placeholder of its kind. For example, with LOG_ROOT="/logs" only
		// in the node map, "${LOG_ROOT}/s1/out.log" becomes "/logs/s1/out.log".
		String stdoutFileName = getAbsoluteVariable(
			server.getOutputStreamRedirect().getFileName(),
			4, hmServerVariableMap);
        String stderrFileName = getAbsoluteVariable(
			server.getErrorStreamRedirect().getFileName(),
			4, hmServerVariableMap);
        stdoutFileName = getAbsoluteVariable2(stdoutFileName, 
			4, hmServerVariableMap);
        stderrFileName = getAbsoluteVariable2(stderrFileName, 
			4, hmServerVariableMap);
        _serverEntry.setStdoutFileName(stdoutFileName);
        _serverEntry.setStderrFileName(stderrFileName);
		// file names from the process definition's I/O redirection
		ProcessDef procDef = server.getProcessDefinition();
		if (procDef != null) {
			OutputRedirect ioRedirect = procDef.getIoRedirect();
			if (ioRedirect != null) {
				String procOutFileName = ioRedirect.getStdoutFilename();
				if (procOutFileName != null) {
					procOutFileName = getAbsoluteVariable(procOutFileName, 
						4, hmServerVariableMap);
					procOutFileName = getAbsoluteVariable2(procOutFileName, 
						4, hmServerVariableMap);
					_serverEntry.setProcDefOutFileName(procOutFileName);
				}
                String procErrFileName = ioRedirect.getStderrFilename();
				if (procErrFileName != null) {
					procErrFileName = getAbsoluteVariable(procErrFileName, 
						4, hmServerVariableMap);
					procErrFileName = getAbsoluteVariable2(procErrFileName, 
						4, hmServerVariableMap);
					_serverEntry.setProcDefErrFileName(procErrFileName);
				}
			}
		}
				
		// The key is built with this instance's node name in the same "node:member" form that
		// getAClusterTopology stores, so only members of this node match; a server in no cluster
		// leaves the cluster name unset.
		String clusterName = (String) hmClusterTopologyInfo.get(
			nodeName+":"+_serverName);
		if (clusterName != null) {
			_serverEntry.setClusterName(clusterName);
		}

		_serverEntry.setThreadPoolsConfigInfo(getThreadPoolsConfigInfo(server));
		logger.debug("< getAServerConfig");
	}
	/**
	 * read in cell level variable map
	 */
	private void getCellLevelVariableMap() throws Exception {
		// Copies every variables.xml entry into the cell map, where a repeated symbolic name keeps
		// the last value. It then substitutes references within the map, passing level 2, which
		// makes unresolved names fall back to "unknown" with no other map to search.
		logger.debug("> getCellLevelVariableMap");
		Repository repository = new RepositoryImpl(sid.getConfigRoot(),
		   sid.getCellName(),sid.getNodeName(), "");
		Resource resource = repository.getConfigRoot().getResource(
			0, "variables.xml");
		VariableMap vmap = (VariableMap)((List)resource.getExtent()).get(0);
		List varEntries = vmap.getEntries();
		if (varEntries == null) return;
		VariableSubstitutionEntry vsTemp = null;
		for(int i=0;i<varEntries.size(); i++) {
			vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
			hmCellLevelVariableMap.put(vsTemp.getSymbolicName(),
				vsTemp.getValue()); 
		}
		// Substitution runs only after all entries are loaded, so a variable may refer to one
		// defined later in the file.
		substituteRelativeVariables(2, 
			hmCellLevelVariableMap);
		System.out.println("cell level: " + hmCellLevelVariableMap.toString());
		logger.debug("< getCellLevelVariableMap");
	}
	/**
	 * read in node level variable map
	 */
	private void getNodeLevelVariableMap() throws Exception {
		// Same steps as the cell map but with level 3, so a name missing here is looked up in the
		// cell map; this is why the cell map must already be loaded.
		logger.debug("> getNodeLevelVariableMap");
		Repository repository = new RepositoryImpl(sid.getConfigRoot(),
		   sid.getCellName(),sid.getNodeName(), "");
		Resource resource = repository.getConfigRoot().getResource(
			3, "variables.xml");
		VariableMap vmap = (VariableMap)((List)resource.getExtent()).get(0);
		List varEntries = vmap.getEntries();
		if (varEntries == null) return;
		VariableSubstitutionEntry vsTemp = null;
		for(int i=0;i<varEntries.size(); i++) {
			vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
			hmNodeLevelVariableMap.put(vsTemp.getSymbolicName(),
				vsTemp.getValue()); 
		}
		substituteRelativeVariables(3, 
			hmNodeLevelVariableMap);
		System.out.println("node level: " + hmNodeLevelVariableMap.toString());
		logger.debug("< getNodeLevelVariableMap");
	}
	/**
	 * read in server level variable map
	 */
	private HashMap getServerLevelVariableMap(String _serverName)
		throws Exception {
		// Builds a new map on each call and does not store it. If getResource throws for any
		// reason, the result is an empty map, so every server lookup falls through to the node and
		// cell maps.
		logger.debug("> getServerLevelVariableMap");
		Repository repository = new RepositoryImpl(sid.getConfigRoot(),
			sid.getCellName(),sid.getNodeName(), _serverName);
		Resource resource = null;
		try {
			resource = repository.getConfigRoot().getResource(
				4, "variables.xml");
		} catch (Exception e) {
			resource = null;    // no server level variable map
		}
		HashMap hmServerLevelVariableMap = new HashMap();
		if (resource == null) {
			return hmServerLevelVariableMap;    // empty variable map
		}
		VariableMap vmap = (VariableMap)((List)resource.getExtent()).get(0);
		List varEntries = vmap.getEntries();
		if (varEntries == null) return hmNodeLevelVariableMap;
		VariableSubstitutionEntry vsTemp = null;
		for(int i=0;i<varEntries.size(); i++) {
			vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
			hmServerLevelVariableMap.put(vsTemp.getSymbolicName(),
				vsTemp.getValue()); 
		}
		// Level 4 makes unresolved names fall back to the node map and then the cell map.
		substituteRelativeVariables(4, 
			hmServerLevelVariableMap);
		System.out.println("server level: " + hmServerLevelVariableMap.toString());
		logger.debug("< getServerLevelVariableMap");
		return hmServerLevelVariableMap;
	}
	/** 
	 * substitute relative variables
	 */
	private void substituteRelativeVariables(int _level, HashMap _hmVariableMap)
		throws Exception {
		// The keys are copied into a list first because substituteAVariable can add a key to this
		// map while the loop runs; a level 3 or 4 lookup may find a value in a parent map and
		// store it here, which would otherwise break the HashMap iterator.
		Set keyset = _hmVariableMap.keySet();
		Iterator iterator = new ArrayList(keyset).iterator();
        String key = null;
		String value = null;
		String EmptyString = "";
		while (iterator.hasNext()) {
			key = (String)iterator.next();
			value = (String)_hmVariableMap.get(key);
			// A null value becomes the empty string, which holds no "${" and so is left unchanged.
			if (value == null) {
				value = EmptyString;
			}
			// Levels 2, 3 and 4 make the same call, and the level only changes the fallback chain
			// inside substituteAVariable; any other level substitutes nothing.
			switch(_level) {
				case 2:
					substituteAVariable(key, value, _level, _hmVariableMap);
					break;
				case 3:
					substituteAVariable(key, value, _level, _hmVariableMap);
					break;
				case 4:
					substituteAVariable(key, value, _level, _hmVariableMap);
					break;
			}
		}
	}
	/**
	 * substitute a variable
	 */
	private void substituteAVariable(String _key, String _value, int _level,
		HashMap _hmVariableMap) {
		// Works on the first "${" and the first "}" in the value and rewrites the key in the given
		// map. For example, with A="/opt", "${A}/x" becomes "/opt/x". A name found in no map
		// becomes the literal "unknown", so "${Z}/y" becomes "unknown/y".
		String startPattern = "${";
        String endPattern = "}";
        if (_value.indexOf(startPattern) == -1) return;
        int iPatternStartPos = _value.indexOf(startPattern); 
        int iPatternEndPos = _value.indexOf(endPattern);
        // A value such as "a}${B}" has its first "}" before the "${", so it is left untouched.
        if (iPatternEndPos <= iPatternStartPos) return;        
        String keyValue = _value.substring(iPatternStartPos+2, iPatternEndPos);
		String resolvedValue = (String)_hmVariableMap.get(keyValue);
		// Fallback chain: level 2 searches only its own map, level 3 then the cell map, and level
		// 4 the node map and then the cell map.
		if (resolvedValue == null && _level==2) {
			resolvedValue = "unknown";  //cell level variable
		}
		else if (resolvedValue == null && _level==3) {
			resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
			if (resolvedValue == null) {
				resolvedValue = "unknown";
			}
		}
		else if (resolvedValue == null && _level==4) {
			resolvedValue = (String)hmNodeLevelVariableMap.get(keyValue);
			if (resolvedValue == null) {
				resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
				if (resolvedValue == null) {
					resolvedValue = "unknown";
				}
			}
		}

		// If the resolved text still holds "${", the referenced variable is resolved in this map
		// first and then this key is resolved again, so chains settle inner-first. For example
		// with A="/opt" and B="${A}/logs", C="${B}/x" becomes "/opt/logs/x". A reference back to a
		// variable already being resolved, or one that cannot be resolved further, leaves this key
		// as it is.
		if (resolvedValue.indexOf(startPattern) == -1) {
			String fullValue = _value.substring(0, iPatternStartPos) +
				resolvedValue +
				_value.substring(iPatternEndPos+1, _value.length());
			// Only this one placeholder is replaced; in "${A}${B}" the "${B}" stays as text,
			// because each key is visited once by substituteRelativeVariables.
			_hmVariableMap.put(_key, fullValue);
		} else if (!hsKeysInResolution.contains(keyValue)) {
			hsKeysInResolution.add(_key);
			substituteAVariable(keyValue, resolvedValue, _level, _hmVariableMap);
			hsKeysInResolution.remove(_key);
			Object newValue = _hmVariableMap.get(keyValue);
			// The key is retried only when the inner call actually changed the referenced value,
			// which stops the recursion once no progress is made.
			if (newValue != null && !newValue.equals(resolvedValue)) {
				substituteAVariable(_key, _value, _level, _hmVariableMap);
			}
		}
	}
	/**
	 * get absolute variable based on variable ${}
	 */
	private String getAbsoluteVariable(String _value, int _level, 
		HashMap _hmVariableMap) {
		// Unlike substituteAVariable, this returns a new string and writes to no map, and a name
		// found nowhere leaves the value unchanged instead of producing "unknown". Only the first
		// "${...}" is replaced.
		String startPattern = "${";
        String endPattern = "}";
        if (_value.indexOf(startPattern) == -1) return _value;
        int iPatternStartPos = _value.indexOf(startPattern); 
        int iPatternEndPos = _value.indexOf(endPattern);
        if (iPatternEndPos <= iPatternStartPos) return _value;        
        String keyValue = _value.substring(iPatternStartPos+2, iPatternEndPos);
        String resolvedValue = null;
        String absoluteValue = null;
        // Level 4 searches the given map, then the node map, then the cell map; level 3 searches
        // the given map, then the cell map; level 2 searches only the given map; any other level
        // returns the input.
        switch(_level) {
        	case 4:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null) {
					absoluteValue = _value.substring(0, iPatternStartPos) +
						resolvedValue +
						_value.substring(iPatternEndPos+1, _value.length());	
				} else {
					resolvedValue = (String)hmNodeLevelVariableMap.get(keyValue);
					if (resolvedValue != null) {
						absoluteValue = _value.substring(0, iPatternStartPos) +
							resolvedValue +
							_value.substring(iPatternEndPos+1, _value.length());	
					} else {
						resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
						if (resolvedValue != null) {
							absoluteValue = _value.substring(0, iPatternStartPos) +
								resolvedValue +
								_value.substring(iPatternEndPos+1, _value.length());	
						} else {
							absoluteValue = _value;
						}
					}
				}
				break;
        	case 3:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null) {
					absoluteValue = _value.substring(0, iPatternStartPos) +
						resolvedValue +
						_value.substring(iPatternEndPos+1, _value.length());	
				} else {
					resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
					if (resolvedValue != null) {
						absoluteValue = _value.substring(0, iPatternStartPos) +
							resolvedValue +
							_value.substring(iPatternEndPos+1, _value.length());	
					} else{
						absoluteValue = _value;
					}
				}
				break;
        	case 2:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null) {
					absoluteValue = _value.substring(0, iPatternStartPos) +
						resolvedValue +
						_value.substring(iPatternEndPos+1, _value.length());	
				} else {
					absoluteValue = _value;
				}
				break;
        	default:
        		absoluteValue = _value;
        }	 
		return absoluteValue;
	}
	/**
	 * get absolute variable based on variable $()
	 */
	private String getAbsoluteVariable2(String _value, int _level, 
		HashMap _hmVariableMap) {
		// Same lookup rules as getAbsoluteVariable but for "$(" and ")". For example, with
		// ROOT="/srv" in the server map, "$(ROOT)/logs" becomes "/srv/logs". It runs after the
		// "${" pass, so a value produced there can still be resolved here.
		String startPattern = "$(";
        String endPattern = ")";
        if (_value.indexOf(startPattern) == -1) return _value;
        int iPatternStartPos = _value.indexOf(startPattern); 
        int iPatternEndPos = _value.indexOf(endPattern);
        if (iPatternEndPos <= iPatternStartPos) return _value;        
        String keyValue = _value.substring(iPatternStartPos+2, iPatternEndPos);
        String resolvedValue = null;
        String absoluteValue = null;
        switch(_level) {
        	case 4:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null) {
					absoluteValue = _value.substring(0, iPatternStartPos) +
						resolvedValue +
						_value.substring(iPatternEndPos+1, _value.length());	
				} else {
					resolvedValue = (String)hmNodeLevelVariableMap.get(keyValue);
					if (resolvedValue != null) {
						absoluteValue = _value.substring(0, iPatternStartPos) +
							resolvedValue +
							_value.substring(iPatternEndPos+1, _value.length());	
					} else {
						resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
						if (resolvedValue != null) {
							absoluteValue = _value.substring(0, iPatternStartPos) +
								resolvedValue +
								_value.substring(iPatternEndPos+1, _value.length());	
						} else {
							absoluteValue = _value;
						}
					}
				}
				break;
        	case 3:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null) {
					absoluteValue = _value.substring(0, iPatternStartPos) +
						resolvedValue +
						_value.substring(iPatternEndPos+1, _value.length());	
				} else {
                    resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
					if (resolvedValue != null) {
						absoluteValue = _value.substring(0, iPatternStartPos) +
							resolvedValue +
							_value.substring(iPatternEndPos+1, _value.length());	
					} else{
						absoluteValue = _value;
					}
				}
				break;
        	case 2:
				resolvedValue = (String)_hmVariableMap.get(keyValue);
				if (resolvedValue != null) {
					absoluteValue = _value.substring(0, iPatternStartPos) +
						resolvedValue +
						_value.substring(iPatternEndPos+1, _value.length());	
				} else {
					absoluteValue = _value;
				}
				break;
        	default:
        		absoluteValue = _value;
        }	 
		return absoluteValue;
	}
	//helper method - get server configuration for WebSphere 5
	private Server getServer(Resource res) throws Exception {
		// Scans the whole extent without stopping, so if several Server objects are present, the
		// last one wins.
		logger.debug("> getServer");
		Server svr = null;
		List resContents = res.getExtent();
   		for (int i=0; i<resContents.size(); i++) {
   			Object resource = resContents.get(i);
   			if (resource instanceof Server) {
				svr = (Server) resource;
            }
   		}
   		logger.debug("< getServer");
   		return svr;
    }
	//helper method - get the preferred JMX connector type
	private String getPreferredJMXConnector(Server server)
		throws Exception {
		// Takes the first AdminService among the server's services and decides from its
		// connectors; the result is always "SOAP" or "RMI".
		logger.debug("> getPreferredJMXConnector");
      	JMXConnector connector = null;
      	String preferredJMXConnector = null;
		AdminService admin = null;
        List services = 
        ((ServiceContext)server).getServices();
        for(int i=0;i<services.size();i++)
        {
        	Service service = (Service) services.get(i);
            if (service instanceof AdminService) {
		        admin = (AdminService) service;
                break;
            }
        }
		//get the preferred JMX connector
		connector = admin.getPreferredConnector();
		// The default is SOAP. A configured preferred RMIConnector gives RMI. Without a configured
		// preferred connector, RMI is chosen as soon as any listed connector is an RMIConnector.
		preferredJMXConnector = "SOAP";
		if (connector == null) {
	        List connectors = admin.getConnectors();
			// The first RMIConnector in the list decides the result, and the loop stops there.
			for(int j=0;j<connectors.size(); j++) {
    	        connector = (JMXConnector)connectors.get(j);
    		    if (connector instanceof RMIConnector) {
        			preferredJMXConnector 
        				= "RMI";
        			break;
        		}
	        }
		} else if (connector instanceof RMIConnector) {
			preferredJMXConnector = "RMI";
		}
		logger.debug("< getPreferredJMXConnector");
		return preferredJMXConnector;
	}		
	//helper method - get JMX connector properties, one Properties per
	// supported connector with the keys
	// type = [SOAP|RMI]
	// port = [num] port number
	// host = [host name]
	private Properties[] getJMXConnectorProperties(String _serverName) 
		throws Exception {
		// Returns one Properties object per row of supportedJMXConnectors, at the same index. A
		// connector whose endpoint name is absent for this server keeps an empty Properties, so
		// callers must check for the "type" key. For example, a SOAP_CONNECTOR_ADDRESS endpoint on
		// host h, port 9000, gives properties[0] = {type=SOAP, port=9000, host=h}.
		logger.debug("> getJMXConnectorProperties");
		// get an instance for repository by using repository service
		Repository repository = new RepositoryImpl(sid.getConfigRoot(),
			sid.getCellName(),sid.getNodeName(), "");
		// get the repository object - serverindex.xml
		Resource resource = repository.getConfigRoot().getResource(
			3, "serverindex.xml");
		int numSupportedConnectors = supportedJMXConnectors.length; 
		Properties[] properties = new Properties[numSupportedConnectors];
		for (int i=0; i<numSupportedConnectors; i++) 
			properties[i] = new Properties();
		// get serverIndex.xml content from the resource
		ServerIndex si = (ServerIndex)((List)resource.getExtent()).get(0);
		// get server entries from serverIndex
		List entries = si.getServerEntries();
		ServerEntry se = null;
		NamedEndPoint nep = null;
		List endpoints = null;
		// Uses the first entry whose name matches exactly; later entries with the same name are
		// ignored.
		for(int i=0;i<entries.size(); i++) {
			se = (ServerEntry)entries.get(i);
			if (se.getServerName().equals(_serverName)) {
				endpoints = se.getSpecialEndpoints();
				break;
			}
		}
		for (int i=0; i<endpoints.size(); i++) {
			nep = (NamedEndPoint) endpoints.get(i);
			// Each endpoint fills at most one row; if two endpoints carry the same name, the later
			// one overwrites the earlier row.
			for (int j=0; j<numSupportedConnectors; j++) {
				if (nep.getEndPointName().equals(supportedJMXConnectors[j][1])) {
					EndPoint endPoint = nep.getEndPoint();
					Class endPointClass = endPoint.getClass();
					// The port is read by looking up a public no-argument getPort on the
					// endpoint's runtime class; if it is missing, getMethod throws and the error
					// reaches getServers.
					Method getPortMethod = endPointClass.getMethod("getPort");
					Integer portNumber = (Integer) getPortMethod.invoke(endPoint);
					properties[j].setProperty("type", 
						supportedJMXConnectors[j][0]);
					properties[j].setProperty("port", 
						portNumber.toString());
					properties[j].setProperty("host", 
						nep.getEndPoint().getHost());
					break;
				}
			}			
		}
		logger.debug("< getJMXConnectorProperties");
		return properties;
	}
	//helper method - static factory method
	public static IKWEWAS5Config getKWE5Config(String _configRoot,
		String _cellName, String _nodeName) {
		// Builds a new, independent instance on each call, so no maps or server entries are shared
		// between callers.
		return new KWEWAS5Config(_configRoot, _cellName, _nodeName);
	}
	/**
	 * Treats every subdirectory of configRoot/cells/<cell>/clusters on disk as a cluster name and
	 * reads each one. A missing directory, or a null listing, leaves the cluster map empty, so no
	 * server gets a cluster name.
	 */
	private void getClusterTopologyInfo() throws KWEPMIException {
		logger.debug("> getClusterTopologyInfo");
		String dirNameForClusters = configRoot + File.separator +
			"cells" + File.separator + cellName + File.separator + 
			"clusters";
		File dirClusters = new File(dirNameForClusters);
		if (dirClusters.exists()) {
			File[] containedClusters = dirClusters.listFiles(
				new FileFilter(){
					public boolean accept(File aFile) {
						if (aFile.isDirectory())
							return true;
						else
							return false;
						}
					}
				);
			if (containedClusters != null && containedClusters.length > 0) {
				for (int i=0; i<containedClusters.length; i++) {
					getAClusterTopology(containedClusters[i].getName());
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("i Cluster Topology Information\n" + 
				hmClusterTopologyInfo.toString());
			}
		logger.debug("< getClusterTopologyInfo");
    }

    /**
     * Reads clusters/<name>/cluster.xml through a cell repository opened with empty node and
     * server names, and records each member under "node:member". For example, member s1 on nodeA
     * in cluster C1 gives "nodeA:s1" -> "C1". A member listed in two clusters keeps whichever
     * cluster is read last.
     */
    private void getAClusterTopology(String _clusterName) {
		logger.debug("> getAClusterTopology");
		try {
    	    // get an instance of the repostory for this cell
        	Repository repository = new RepositoryImpl(configRoot, cellName, "", "");
            // get the specified ServerCluster from the cell
            Resource resource = repository.getConfigRoot().getResource(
				0,
                "clusters" + File.separator + _clusterName + File.separator + "cluster.xml");
            Extent extent = resource.getExtent();
            if (extent.size() > 0) {
                ServerCluster servercluster = (ServerCluster) extent.get(0);
				EList clusterMembersList = servercluster.getMembers();
				int listSize = clusterMembersList.size();
				for  (int i=0; i<listSize; i++) {
					ClusterMember aClusterMember 
						= (ClusterMember)clusterMembersList.get(i);
					String memberNodeName = aClusterMember.getNodeName();
					String memberName = aClusterMember.getMemberName();
					String keyName = (memberNodeName+":"+memberName).toString();
					hmClusterTopologyInfo.put(keyName, _clusterName);
				}
            }
        } catch (Exception e) {
			logger.warn("Can not get information for cluster: " + _clusterName, e);
		}
		logger.debug("< getAClusterTopology");
    }
	/**
	 * Returns a map with up to two keys, each holding the pool's maximum size as an Integer. A key
	 * is left out when its pool is not found, so an empty map means neither pool is configured.
	 */
	private HashMap getThreadPoolsConfigInfo(Server _server) {
		logger.debug("> getThreadPoolsConfigInfo");
		HashMap threadPoolsInfo = new HashMap();
		EList serverComponentList = _server.getComponents();	
		EList serverServicesList 
			= ((ServiceContext)_server).getServices();
		int iNumServices = serverServicesList.size();
		int iNumComponents = serverComponentList.size();
		ThreadPool orbThreadPool = null;
		ThreadPool webContainerThreadPool = null;
		for (int i=0; i<iNumServices; i++) {
			Object aService = serverServicesList.get(i);
			// Only the first ObjectRequestBroker service is used.
			if (aService instanceof ObjectRequestBroker) {
				orbThreadPool = ((ObjectRequestBroker)aService).getThreadPool();
				break;
			}
		}
		if (orbThreadPool != null)
			threadPoolsInfo.put("ObjectRequestBroker.ThreadPool", 
				new Integer(orbThreadPool.getValueMaximumSize()));
		for (int i=0; i<iNumComponents; i++) {
			Object aComponent = serverComponentList.get(i);
			if (aComponent instanceof ApplicationServer) {
				EList appServerComponentsList 
					= ((ApplicationServer)aComponent).getComponents();
				int iNumAppServerComponents = appServerComponentsList.size();	
				for (int j=0; j<iNumAppServerComponents; j++) {
					Object aNestedComponent = appServerComponentsList.get(j);
					// Only the first WebContainer inside an ApplicationServer component is used.
					if (aNestedComponent instanceof WebContainer) {
						webContainerThreadPool =
							((WebContainer) aNestedComponent).getThreadPool();
						break;
					}
				}
			}							
			// An ApplicationServer without a WebContainer lets the search go on to later
			// components; the outer loop stops as soon as a web container pool is found.
			if (webContainerThreadPool != null) {
				break;
			}
		}
		if (webContainerThreadPool != null)
			threadPoolsInfo.put("WebContainer.ThreadPool", 
				new Integer(webContainerThreadPool.getValueMaximumSize()));
		logger.debug("< getThreadPoolsConfigInfo");
		return threadPoolsInfo;
	}
	
}
