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
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

public class KWEWAS502Config implements IKWEWAS5Config, KWEPMICanonicalNames
{

	private static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEWAS502Config");
	// from top to the lower level: JMXConnectorType, corresponding endPointName
	private static String[][] supportedJMXConnectors = {{"SOAP", "SOAP_CONNECTOR_ADDRESS"}, {"RMI", "BOOTSTRAP_ADDRESS"}};

	private String configRoot = null;
	private String cellName = null;
	private String nodeName = null;
	private ServerIdentifiers sid = null;

	private HashMap hmAllServers = null;
	private HashMap hmCellLevelVariableMap = null;
	private HashMap hmNodeLevelVariableMap = null;


	private HashMap hmClusterTopologyInfo = null; 		// node name + server name -> cluster name

	private HashMap jndiKeyCellLevelPoolInfo = null; 			// jndi name -> max pool size related info (for all servers)
	private HashMap jndiKeyNodeLevelPoolInfo = null; 			// jndi name -> max pool size related info (for this node)
	private HashMap displayKeyCellLevelPoolInfo = null; 			// display name -> max pool size related info (for all servers)
	private HashMap displayKeyNodeLevelPoolInfo = null; 			// display name -> max pool size related info (for this node)

	private static KWEWAS502Config theOneAndOnly = null;

	private KWEWAS502Config(String _configRoot, String _cellName, String _nodeName)
	{
		logger.debug("> KWEWAS502Config");
		configRoot = _configRoot;
		cellName = _cellName;
		nodeName = _nodeName;

		sid = new ServerIdentifiers();
		sid.setConfigRoot(configRoot);
		sid.setCellName(cellName);
		sid.setNodeName(nodeName);

		// All maps start empty, so lookups made before getServers return null rather than failing.
		hmAllServers = new HashMap();
		hmCellLevelVariableMap = new HashMap();
		hmNodeLevelVariableMap = new HashMap();
		hmClusterTopologyInfo = new HashMap();

		jndiKeyCellLevelPoolInfo = new HashMap();
		jndiKeyNodeLevelPoolInfo = new HashMap();
		displayKeyCellLevelPoolInfo = new HashMap();
		displayKeyNodeLevelPoolInfo = new HashMap();
		logger.debug("< KWEWAS502Config");
	}

	/**
	 * Gets configuration information for all servers on this node and returns it in the HashMap.
	 * @return HashMap holding the information
	 * @exception com.rallanix.kwe.was5.KWEPMIException
	 */
	public HashMap getServers() throws KWEPMIException
	{
		logger.debug("> getServers");

		// get variable maps information
		try
		{
			// Variable maps must be loaded before any getAServerConfig call, because
			// getServerLevelVariableMap copies them when it resolves the stdout and stderr file
			// names. A failure here only leaves those names unresolved.
			getCellLevelVariableMap();
			getNodeLevelVariableMap();
		} catch (Exception e)
		{
			logger.debug("i Could not get cell or node level variable map.", e);
		}

		// This must run before the server loop, because getAServerConfig looks each server up in
		// hmClusterTopologyInfo. Entries are never cleared, so repeated calls only add or
		// overwrite keys.
		getClusterTopologyInfo();

		HashMap displayKeyPool = new HashMap();

		try
		{
			jndiKeyCellLevelPoolInfo = getConnectionPoolConfigInfo("cell", null, displayKeyPool);
			displayKeyCellLevelPoolInfo.clear();
			// A fresh copy is taken so that the later clear of displayKeyPool does not empty the
			// cell-level map. If the read above throws, the previous maps stay in place.
			displayKeyCellLevelPoolInfo = new HashMap(displayKeyPool);
		} catch (Exception e)
		{
			logger.debug("i Could not get cell level pool configuration information.", e);
		}


		try
		{
			// The same display-key map is reused for both scopes. Clearing it keeps cell display
			// names out of the node-level copy.
			displayKeyPool.clear();
			jndiKeyNodeLevelPoolInfo = getConnectionPoolConfigInfo("node", null, displayKeyPool);
			displayKeyNodeLevelPoolInfo.clear();
			displayKeyNodeLevelPoolInfo = new HashMap(displayKeyPool);
		} catch (Exception e)
		{
			logger.debug("i Could not get node level pool configuration information", e);
		}

		// Access Repository and supply necessary information to get config info for
		// all servers for this node.
		try
		{
			// The server name is left empty because serverindex.xml lives at node scope.
			Repository rpt = new RepositoryImpl(sid.getConfigRoot(),
				sid.getCellName(),
				sid.getNodeName(),
				// leave server name empty
				"");
			// node scope
			Resource rs = rpt.getConfigRoot().getResource(3, "serverindex.xml");
			ServerIndex si = (ServerIndex)rs.getContents().get(0);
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

				// Entries survive between calls in hmAllServers, so an existing entry is updated
				// in place rather than rebuilt.
				serverEntry = (KWEWAS5ServerEntry)hmAllServers.get(serverName);

				if (serverEntry == null)
				{
					serverEntry = new KWEWAS5ServerEntry(serverName, serverType);
				}

				// use reflection in order to dynamically invoke
				// getServerShortName()
				// getGenericShortName()
				// methods (if they exist) on the server entry


				// gets the server short name
				final Object[] NullArgumentList = new Object[0];
				try
				{
					// The methods are looked up on the runtime class. When either one is absent or
					// fails, the exception is ignored and the short name is simply left unset.
					Method getServerShortNameMethod = se.getClass().getMethod("getServerShortName", null);
					String ServerShortName = (String)getServerShortNameMethod.invoke(se, NullArgumentList);
					serverEntry.setServerShortName(ServerShortName);
				} catch (Exception e)
				{
				}

				try
				{
					Method getGenericShortNameMethod = se.getClass().getMethod("getGenericShortName", null);
					String GenericShortName = (String)getGenericShortNameMethod.invoke(se, NullArgumentList);
					serverEntry.setGenericShortName(GenericShortName);
				} catch (Exception e)
				{
				}

				getAServerConfig(serverName, serverEntry);

				hmAllServers.put(serverName, serverEntry);
			}
		} catch (Exception e)
		{
			// Any failure in the index or per-server read aborts the whole call with message 200.
			// Servers already processed stay in hmAllServers.
			logger.fatal("> Error accessing Repository information", e);
			String[] errVars = {e.toString()};
			KWEPMIException excp = new KWEPMIException(0, 200, errVars);
			throw excp;
		}



		logger.debug("< getServers");
		return hmAllServers;
	}

	/**
	 * Gets the configuration information for one WAS server and populates
	 * serverEntry provided with this information
	 * @param _serverName name of the server
	 * @param _serverEntry entry to be populated with the information
	 * @throws Exception
	 */
	private void getAServerConfig(String _serverName, KWEWAS5ServerEntry _serverEntry) throws Exception
	{
		logger.debug("> getAServerConfig");

		Repository rpt = new RepositoryImpl(sid.getConfigRoot(),
			sid.getCellName(),
			sid.getNodeName(),
			_serverName);

		// access server.xml file for this server (server scope)
		Resource rs = rpt.getConfigRoot().getResource(4, "server.xml");
		Server server = getServer(rs);
		EList serverComponentList = server.getComponents();
		List filter = new ArrayList();


		// add variable information (JMXConnectorProperties) and Java property com.ibm.pmi.level
		// to the server entry. This may be overridden by the server entry for this server from
		// server specific file.

		// JMXConnectorProperties
		Properties[] properties = getJMXConnectorProperties(_serverName);
		// The connector properties are read from node-level serverindex.xml for this server name,
		// and the indexes follow supportedJMXConnectors.
		_serverEntry.setJmxConnectorProperties(properties);

		// Preferred JMX Connector
		String perferredJMXConnector = getPreferredJMXConnector(server);

		_serverEntry.setPreferredJmxConnector(perferredJMXConnector);

		// following are server specific
		KWEWASVariables serverVariables = new KWEWASVariables(getServerLevelVariableMap(_serverName));
		// The stream redirect file names go through variable substitution with the server-level
		// map, so variables from cell, node or server scope can appear in them.
		StreamRedirect StdOutRedirect = server.getOutputStreamRedirect();
		StreamRedirect StdErrRedirect = server.getErrorStreamRedirect();

		if (StdOutRedirect != null)
		{
			// variable substitution here
			String stdoutFileName = serverVariables.getAbsoluteVariable(StdOutRedirect.getFileName());
			_serverEntry.setStdoutFileName(stdoutFileName);
		}
		if (StdErrRedirect != null)
		{
			String stderrFileName = serverVariables.getAbsoluteVariable(StdErrRedirect.getFileName());
			_serverEntry.setStderrFileName(stderrFileName);
		}

		ProcessDef procDef = server.getProcessDefinition();
		if (procDef != null)
		{
			OutputRedirect ioRedirect = procDef.getIoRedirect();
			if (ioRedirect != null)
			{
				String procOutFileName = ioRedirect.getStdoutFilename();
				// Each process definition file name is set only when it is present, so an absent
				// name leaves the entry's earlier value as it was.
				if (procOutFileName != null)
				{
					procOutFileName = serverVariables.getAbsoluteVariable(procOutFileName);
					_serverEntry.setProcDefOutFileName(procOutFileName);
				}
				String procErrFileName = ioRedirect.getStderrFilename();
				if (procErrFileName != null)
				{
					procErrFileName = serverVariables.getAbsoluteVariable(procErrFileName);
					_serverEntry.setProcDefErrFileName(procErrFileName);
				}
			}
		}


		// cluster name
		String clusterName = (String)hmClusterTopologyInfo.get(nodeName + ":" + _serverName);
		if (clusterName != null)
		{
			// member of the cluster
			_serverEntry.setClusterName(clusterName);
		}


		// access server config info: thread pools
		_serverEntry.setThreadPoolsConfigInfo(getThreadPoolsConfigInfo(server));

		// access server config info: connection pools
		HashMap displayKeyPool = new HashMap();
		try
		{

			// A failure here is only logged. A reused entry then keeps the pool info set on an
			// earlier call.
			_serverEntry.setJndiKeyPoolConfigInfo(getConnectionPoolConfigInfo("server", _serverName, displayKeyPool));
			_serverEntry.setDisplayKeyPoolConfigInfo(displayKeyPool);
		} catch (Exception e)
		{
			logger.debug("i Could not get server level pool configuration information.", e);
		}

		logger.debug("< getAServerConfig");
	}

	/**
	 * Gets variable substitution map information on the cell level and stores it in class HashMap
	 * A hash based collection stores pairs of names and string representation of the value extracted
	 * from variables.xml file.
	 * <br><br> The variables.xml is located in the WAS config directory
	 * for example: <br>
	 * c:\<WAS_HOME>\config\cells\<Your_Cell_Name>\variables.xml
	 * @throws Exception
	 */
	private void getCellLevelVariableMap() throws Exception
	{
		logger.debug("> getCellLevelVariableMap");

		Repository rpt = new RepositoryImpl(sid.getConfigRoot(),
			sid.getCellName(),
			sid.getNodeName(),
			// leave server name empty
			"");

		// access cell level variables.xml file (cell scope)
		Resource rs = rpt.getConfigRoot().getResource(0, "variables.xml");

		// CELL is put before the variables.xml entries, so an entry with that symbolic name in the
		// file replaces it.
		hmCellLevelVariableMap.put("CELL", sid.getCellName());
		// variables.xml has only one VariableMap object
		VariableMap vmap = (VariableMap)rs.getContents().get(0);
		List varEntries = vmap.getEntries();
		if (varEntries == null)
		{
			// An empty variables file leaves only CELL in the cell map.
			return;
		}
		VariableSubstitutionEntry vsTemp = null;
		for (int i = 0; i < varEntries.size(); i++)
		{
			vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
			hmCellLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());

		}
		logger.debug("< getCellLevelVariableMap");
	}

	/**
	 * Gets variable substitution map information on the node level and stores it in class HashMap
	 * A hash based collection stores pairs of names and string representation of the value extracted
	 * from variables.xml file.
	 * <br><br> The variables.xml is located in the WAS config directory under node specific structure
	 * for example: <br>
	 * c:\WebSphere\AppServer\config\cells\<Your_Cell_Name>\nodes\<Your_Node_Name>\variables.xml
	 * @throws Exception
	 */
	private void getNodeLevelVariableMap() throws Exception
	{
		logger.debug("> getNodeLevelVariableMap");

		Repository rpt = new RepositoryImpl(sid.getConfigRoot(),
			sid.getCellName(),
			sid.getNodeName(),
			// leave server name empty
			"");

		// access node level variables.xml file (node scope)
		Resource rs = rpt.getConfigRoot().getResource(3, "variables.xml");

		VariableMap vmap = (VariableMap)rs.getContents().get(0);
		List varEntries = vmap.getEntries();
		if (varEntries == null)
		{
			return;
		}
		VariableSubstitutionEntry vsTemp = null;
		for (int i = 0; i < varEntries.size(); i++)
		{
			vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
			hmNodeLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());

		}
		logger.debug("< getNodeLevelVariableMap");
	}

	/**
	 * Gets variable substitution map information on the server level and return it in class HashMap
	 * A hash based collection stores pairs of names and string representation of the value extracted
	 * from variables.xml file.
	 * <br><br> The variables.xml is located in the WAS config directory under server specific structure
	 * for example: <br>
	 * c:\WebSphere\AppServer\config\cells\<Your_Cell_Name>\nodes\<Your_Node_Name>\servers\<Your_Server_Name>\variables.xml
	 * @throws Exception
	 */
	private HashMap getServerLevelVariableMap(String _serverName) throws Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug(new StringBuffer().append("> getServerLevelVariableMap ").append(_serverName).toString());
		}

		Repository rpt = new RepositoryImpl(sid.getConfigRoot(),
			sid.getCellName(),
			sid.getNodeName(),
			_serverName);

		// access server level variables.xml file (server scope)
		Resource rs = null;
		try
		{
			rs = rpt.getConfigRoot().getResource(4, "variables.xml");
		} catch (Exception e)
		{
			// A missing or unreadable server variables.xml is not an error. The map then holds
			// only the inherited cell and node values plus SERVER.
			rs = null;
		}

		HashMap hmServerLevelVariableMap = new HashMap();
		// Precedence runs from low to high: cell variables, then node variables, then the SERVER
		// name, then the server's own variables.xml entries. Each putAll or put overwrites the
		// keys set before it.
		hmServerLevelVariableMap.putAll(hmCellLevelVariableMap);
		hmServerLevelVariableMap.putAll(hmNodeLevelVariableMap);

		// This is set after the node map so that node variables cannot replace it, while a SERVER
		// entry in the server's variables.xml still can.
		hmServerLevelVariableMap.put("SERVER", _serverName);

		if (rs != null)
		{
			// variables.xml has only one VariableMap object
			VariableMap vmap = (VariableMap)rs.getContents().get(0);
			List varEntries = vmap.getEntries();
			VariableSubstitutionEntry vsTemp = null;
			if (varEntries != null)
			{
				for (int i = 0; i < varEntries.size(); i++)
				{
					vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
					if (logger.isDebugEnabled())
					{
						logger.debug(new StringBuffer().append("d ").append(vsTemp.getSymbolicName()).append("=").append(vsTemp.getValue()).toString());
					}
					hmServerLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
				}
			}
		}
		logger.debug("< getServerLevelVariableMap");
		return hmServerLevelVariableMap;
	}

	/**
	 * Gets Server type object from given resource.
	 * Each server specific config directory has server.xml file with only one Server object in it.
	 * @param res <CODE>Resource</CODE> object, which is used to extract the desired resource from it
	 * @return Server representation of desired WAS object
	 * @throws Exception
	 */
	private Server getServer(Resource res) throws Exception
	{
		logger.debug("> getServer");
		Server svr = null;
		List resContents = res.getContents();
		// The last Server object in the resource wins. null comes back when the resource holds
		// none.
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

	/**
	 * Gets JMX (MBeans) connector that is preferred for the server
	 * @param server server instance (representation of server with EMF framework)
	 * @return "RMI" if the preferred connector is an RMI connector, or if no preferred connector
	 * is specified in the server.xml and an RMI connector is among the available connectors,
	 * otherwise "SOAP"
	 * @throws Exception
	 */
	private String getPreferredJMXConnector(Server server) throws Exception
	{
		logger.debug("> getPreferredJMXConnector");

		// the same naming convention is used with JMX connector configure task in the server manager
		// RMI is used for RMI/IIOP connector
		// SOAP is used for SOAP/HTTP connector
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

		// Only the first AdminService among the services is consulted.
		connector = admin.getPreferredConnector();

		// SOAP is used by default
		String preferredJMXConnector = "SOAP";

		if (connector instanceof RMIConnector)
		{
			preferredJMXConnector = "RMI";
		}
		else if (connector == null)
		{
			List connectors = admin.getConnectors();
			for (int j = 0; j < connectors.size(); j++)
			{
				// The first RMI connector found ends the search. When no preferred connector is
				// set and there is no RMI connector, the result stays "SOAP".
				connector = (JMXConnector)connectors.get(j);
				if (connector instanceof RMIConnector)
				{
					preferredJMXConnector = "RMI";
					break;
				}
			}
		}
		logger.debug("< getPreferredJMXConnector");
		return preferredJMXConnector;
	}

	/**
	 * Gets properties for different JMX(MBeans) connectors that are defined in the WAS config files
	 * from serverIndex.xml and maps them to corresponding connector defined in supportedJMXConnectors constant
	 * <br>The following JMX(MBeans) connector information is supported:
	 * <br><font color="blue">type</font>  - for example "SOAP", "RMI", etc.
	 * <br><font color="blue">port</font>  - port number
	 * <br><font color="blue">host</font>  - host name (OPTIONAL)
	 * <br> The server entry used to extract connector information has the same name as _serverName
	 * @param _serverName name of the server, which Entry we need to access <strong>serverIndex.xml</StRONG>
	 * to extract information for the JMX(MBeans) connectors
	 * @return Properties[] array according to a number of connectors specified in supportedJMXConnectors
	 * constant. Every entry in the array corresponds to connector with the same order in the supportedJMXConnectors
	 * constant
	 * @throws Exception
	 */
	private Properties[] getJMXConnectorProperties(String _serverName) throws Exception
	{
		logger.debug("> getJMXConnectorProperties");
		Repository rpt = new RepositoryImpl(sid.getConfigRoot(),
			sid.getCellName(),
			sid.getNodeName(),
			// we need to read serverindex.xml which is node specific
			// so leave the server name empty
			// just like in getServers above when we read that file
			"");

		// access serverindex.xml for this node (node scope)
		Resource rs = rpt.getConfigRoot().getResource(3, "serverindex.xml");
		int numSupportedConnectors = supportedJMXConnectors.length;
		Properties[] properties = new Properties[numSupportedConnectors];
		// Every slot gets an empty Properties object, so a connector with no matching endpoint
		// shows up as empty rather than null.
		for (int i = 0; i < numSupportedConnectors; i++)
		{
			properties[i] = new Properties();
		}

		ServerIndex si = (ServerIndex)rs.getContents().get(0);
		List entries = si.getServerEntries();
		ServerEntry se = null;
		NamedEndPoint nep = null;
		List endpoints = null;
		for (int i = 0; i < entries.size(); i++)
		{
			se = (ServerEntry)entries.get(i);
			if (se.getServerName().equals(_serverName))
			{
				endpoints = se.getSpecialEndpoints();
				break;
			}
		}
		// iterate through the list of endpoints and for every endPoint check if
		// it is one of the connectors that we are interested in
		// then set the properties for appropriate connector
		for (int i = 0; i < endpoints.size(); i++)
		{
			nep = (NamedEndPoint)endpoints.get(i);
			for (int j = 0; j < numSupportedConnectors; j++)
			{
				if (nep.getEndPointName().equals(supportedJMXConnectors[j][1]))
				{
					EndPoint endPoint = nep.getEndPoint();
					final Class endPointClass = endPoint.getClass();
					// getPort is resolved on the concrete endpoint class and its result is taken
					// as an Integer. If two endpoints carry the same name, the later one
					// overwrites the earlier.
					final Method getPortMethod = endPointClass.getMethod("getPort");
					Integer portNumber = (Integer)getPortMethod.invoke(endPoint);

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
	 * Test program for this class
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	{
		// Exactly three arguments are expected: config root, cell name and node name.
		if (args.length != 3)
		{
			System.err.println("Usage: java KWEWAS502Config WASConfigRoot cellName nodeName");
			System.exit(-1);
		}
		KWEWAS502Config temp = new KWEWAS502Config(args[0], args[1], args[2]);
		HashMap hmTemp = temp.getServers();
		System.out.println(hmTemp.toString());
	}

	/**
	 * Later calls return the first instance and ignore their arguments.
	 */
	public static IKWEWAS5Config getKWE5Config(String _configRoot, String _cellName, String _nodeName)
	{
		// only one instance for one cell/node since one cell with only
		// one agent per node is assumed
		if (theOneAndOnly == null)
		{
			theOneAndOnly = new KWEWAS502Config(_configRoot, _cellName, _nodeName);
		}
		return theOneAndOnly;
	}

	/**
	 * Gets information about clusters defined in the cell and populates hash table with cluster names and knowledge
	 * of which server belong to which cluster
	 */
	private void getClusterTopologyInfo()
	{
		logger.debug("> getClusterTopologyInfo");
		// Clusters are taken from <configRoot>/cells/<cell>/clusters, and each subdirectory name
		// is used as a cluster name. If the directory is missing, the topology map is left
		// unchanged.
		String dirNameForClusters = configRoot + File.separator
			+ "cells" + File.separator
			+ cellName + File.separator
			+ "clusters";
		File dirClusters = new File(dirNameForClusters);
		if (dirClusters.exists())
		{
			// searching for all subdirectories
			File[] containedClusters = dirClusters.listFiles(new FileFilter()
				{
					public boolean accept(File aFile)
					{
						return aFile.isDirectory();
					}
				});
			if (containedClusters != null && containedClusters.length > 0)
			{
				// let's iterate through the cluster directories...
				for (int i = 0; i < containedClusters.length; i++)
				{
					getAClusterTopology(containedClusters[i].getName());
				}
			}
		}
		if (logger.isDebugEnabled())
		{
			logger.debug(new StringBuffer().append("d Cluster Topology Information\n").append(hmClusterTopologyInfo.toString()).toString());
		}
		logger.debug("< getClusterTopologyInfo");
	}



	/**
	 * Gets information for given cluster name and fills hash table with pairs of [node name : server name] -> cluster name
	 * for every ClusterMember, which belongs to given cluster.
	 * This information is used to find out name of the cluster that has this server instance member of the cluster
	 * @param _clusterName the name of the cluster we're interested in its members
	 */
	private void getAClusterTopology(String _clusterName)
	{
		logger.debug("> getAClusterTopology");
		try
		{
			// The node name is left empty because cluster.xml is read at cell scope.
			Repository rpt = new RepositoryImpl(configRoot,
				cellName,
				"", // leave node name empty
				// since we are not interested in any node specific resource
				// but cluster resource
				"");
			// cell scope
			Resource rs = rpt.getConfigRoot().getResource(0, "clusters"
				+ File.separator
				+ _clusterName
				+ File.separator
				+ "cluster.xml");
			EList elist = rs.getContents();
			// cluster.xml has only one ServerCluster object
			if (elist.size() > 0)
			{

				ServerCluster servercluster = (ServerCluster)elist.get(0);
				EList clusterMembersList = servercluster.getMembers();
				int listSize = clusterMembersList.size();
				for (int i = 0; i < listSize; i++)
				{
					ClusterMember aClusterMember = (ClusterMember)clusterMembersList.get(i);
					String memberNodeName = aClusterMember.getNodeName();
					String memberName = aClusterMember.getMemberName();

					// The key format "node:server" (e.g. "node1:server1" -> "clusterA") must match
					// the key built in getAServerConfig from nodeName and the server name.
					String keyName = memberNodeName + ":" + memberName;
					// if the same server is in two clusters
					// the last cluster read wins
					hmClusterTopologyInfo.put(keyName, _clusterName);
				}
			}
		} catch (Exception e)
		{
			// A failing cluster is only logged, so the remaining clusters are still read.
			logger.warn(new StringBuffer().append("Can not get information for cluster: ").append(_clusterName).toString(), e);
		}
		logger.debug("< getAClusterTopology");
	}

	/**
	 * Gets information about thread pool configurations from the WebSphere config files
	 * and stores it in HashMap with pool name as a key.<br> Since this information is
	 * available only in the server.xml file it will be located there and used as a input
	 * argument for this method.
	 * <br><br> Since many different parts/elements in the server.xml file are trying to
	 * use HashMap.put(pool_name, pool_size_max) it is very important to use thread pool
	 * names as set by PMI counters
	 * @param _server representation of WebSphere Server in the form of EMF Server object
	 * @return HashMap with some some thread pool names (sub set of a complete set of thread pools)
	 * as a key and max pool size as a value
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

		// thread pool configuration for the ORB is defined in the ORB component
		// which is part of the Server.services eList
		for (int i = 0; i < iNumServices; i++)
		{
			Object aService = serverServicesList.get(i);
			if (aService instanceof ObjectRequestBroker)
			{
				// Only the first ORB service is used.
				orbThreadPool = ((ObjectRequestBroker)aService).getThreadPool();
				break;
			}
		}
		if (orbThreadPool != null)
		{
			// These keys must equal the PMI thread pool names, because callers match PMI counters
			// against them. A key is present only when its pool was found.
			threadPoolsInfo.put("ORB.thread.pool", new Integer(orbThreadPool.getMaximumSize()));
		}

		// thread pools configuration for the WebContainer and for the EJB container
		// are part of the ApplicationServer component, which in turn can be part of the
		// server.components EList
		for (int i = 0; i < iNumComponents; i++)
		{
			Object aComponent = serverComponentList.get(i);
			if (aComponent instanceof ApplicationServer)
			{
				EList appServerComponentsList = ((ApplicationServer)aComponent).getComponents();
				int iNumAppServerComponents = appServerComponentsList.size();
				for (int j = 0; j < iNumAppServerComponents; j++)
				{
					Object aNestedComponent = appServerComponentsList.get(j);
					if (aNestedComponent instanceof WebContainer)
					{
						webContainerThreadPool = ((WebContainer)aNestedComponent).getThreadPool();
					}
					// container services for the ejb container can one of the following types:
					// ContainerService                 // subclass ApplicationServerService
					// DiagnosticEventLogService        // subclass Service
					// MessageListenerService           // subclass ContainerService
					// OrbThreadPoolService             // subclass ContainerService
					else if (aNestedComponent instanceof EJBContainer)
					{
						EList ejbContainerServicesList = ((EJBContainer)aNestedComponent).getServices();
						int iNumContainerServices = ejbContainerServicesList.size();
						for (int k = 0; k < iNumContainerServices; k++)
						{
							Object aService = ejbContainerServicesList.get(k);
							if (aService instanceof MessageListenerService)
							{
								// When there are several EJB containers or listener services, the
								// last one seen within the application server wins.
								msgListenerThreadPool = ((MessageListenerService)aService).getThreadPool();
							}
						}
					}
				}
			}
			// Scanning stops at the first application server that yields a web container pool. Its
			// message listener pool, if one was found, is kept too.
			if (webContainerThreadPool != null)
			{
				break;
			}
		}

		if (webContainerThreadPool != null)
		{
			threadPoolsInfo.put("Servlet.Engine.Transports", new Integer(webContainerThreadPool.getMaximumSize()));
		}

		if (msgListenerThreadPool != null)
		{
			threadPoolsInfo.put("MessageListenerThreadPool", new Integer(msgListenerThreadPool.getMaximumSize()));
		}


		logger.debug("< getThreadPoolsConfigInfo");
		return threadPoolsInfo;
	}

	private HashMap getConnectionPoolConfigInfo(String _scope, String _serverName, HashMap _hmDisplayKey) throws Exception
	{
		logger.debug("> getConnectionPoolConfigInfo");

		Repository rpt = null;
		Resource rs = null;
		HashMap hmTemp = null;

		// The scope must be exactly "cell", "node" or "server", and _serverName is used only for
		// "server". Any other scope returns an empty map and leaves _hmDisplayKey untouched.
		if (_scope.equals("cell"))
		{
			rpt = new RepositoryImpl(configRoot, cellName, "", "");

			// cell scope
			rs = rpt.getConfigRoot().getResource(0, "resources.xml");
			hmTemp = getMaxConnections(rs, _hmDisplayKey);
		} else if (_scope.equals("node"))
		{
			rpt = new RepositoryImpl(configRoot, cellName, nodeName, "");
			// node scope
			rs = rpt.getConfigRoot().getResource(3, "resources.xml");

			hmTemp = getMaxConnections(rs, _hmDisplayKey);
		} else if (_scope.equals("server"))
		{
			rpt = new RepositoryImpl(configRoot, cellName, nodeName, _serverName);
			// server scope
			rs = rpt.getConfigRoot().getResource(4, "resources.xml");
			hmTemp = getMaxConnections(rs, _hmDisplayKey);
		} else
		{
			logger.error(new StringBuffer().append("Wrong scope was specified: ").append(_scope).toString());
			// return empty hashtable
			// no pool information
			hmTemp = new HashMap();
		}
		if (logger.isDebugEnabled())
		{
			logger.debug(new StringBuffer().append("d Pool definition level: ").append(_scope).toString());
			logger.debug(new StringBuffer().append("d Pool sizes: ").append(hmTemp.toString()).toString());
		}

		logger.debug("< getConnectionPoolConfigInfo");
		return hmTemp;
	}

	public Integer getConnectionPoolSize(String _poolName)
	{
		logger.debug(new StringBuffer().append("> getConnectionPoolSize: poolName = ").append(_poolName).toString());
		Integer iPoolSize = (Integer)jndiKeyNodeLevelPoolInfo.get(_poolName);

		if (iPoolSize != null)
		{
			logger.debug(new StringBuffer().append("< getConnectionPoolSize: size=").append(iPoolSize).toString());
			return iPoolSize;
		}

		Set poolSet = displayKeyNodeLevelPoolInfo.keySet();
		Iterator iterator = poolSet.iterator();
		// finding the last part (after version) of PMI name of the pool
		int iPMILen = _poolName.length();
		while (iterator.hasNext())
		{
			String displayName = (String)iterator.next();
			// The last occurrence is tested, so for "ab_ab" and display name "ab" lastIndexOf
			// gives 3 and 3 + 2 == 5, and there is a match. When several display names fit,
			// HashMap iteration order decides which one wins.
			int iPos = _poolName.lastIndexOf(displayName);
			int iDisLen = displayName.length();
			if (iPos != -1 && iPos + iDisLen == iPMILen)
			{
				iPoolSize = (Integer)displayKeyNodeLevelPoolInfo.get(displayName);
				break; // checking for the first occurance and then break
			}
		}
		if (iPoolSize != null)
		{
			logger.debug(new StringBuffer().append("< getConnectionPoolSize: size=").append(iPoolSize).toString());
			return iPoolSize;
		}

		iPoolSize = (Integer)jndiKeyCellLevelPoolInfo.get(_poolName);

		if (iPoolSize != null)
		{
			logger.debug(new StringBuffer().append("< getConnectionPoolSize: size=").append(iPoolSize).toString());
			return iPoolSize;
		}

		poolSet = displayKeyCellLevelPoolInfo.keySet();
		iterator = poolSet.iterator();
		// finding the last part (after version) of PMI name of the pool
		iPMILen = _poolName.length();
		while (iterator.hasNext())
		{
			String displayName = (String)iterator.next();
			int iPos = _poolName.lastIndexOf(displayName);
			int iDisLen = displayName.length();
			if (iPos != -1 && iPos + iDisLen == iPMILen)
			{
				iPoolSize = (Integer)displayKeyCellLevelPoolInfo.get(displayName);
				break; // checking the first occurance and then break
			}
		}
		logger.debug(new StringBuffer().append("< getConnectionPoolSize: size=").append(iPoolSize).toString());
		return iPoolSize;
	}
	/**
	 * Gets Maximum Connections values for all connection pools listed in the resources.xml file
	 * and stores it in a HashMap with values stored as Integer values
	 * <UL>
	 * <LH>Using of the jndiName as a key guarantees uniqueness of keys</LH>
	 * <LI> Connection factories(JDBC and JMS) jndiName is used as a key</LI>
	 * <LI> WAS40DataSource uses jndiName as a key</LI>
	 * </UL>
	 * @param _rs <CODE>Resource</CODE> object, which represents reading from resources.xml file
	 * @param _hmDisplayKey <CODE>HashMap</CODE> which stores WebSphere panel Display Names as a key,
	 * at the end of this method it will hold same information as a return HashMap
	 * @return HashMap with connection pool maximum size values as an Integer object
	 */
	private HashMap getMaxConnections(Resource _rs, HashMap _hmDisplayKey)
	{
		logger.debug("> getMaxConnections");

		HashMap hmPoolInfo = new HashMap();
		EList elist = _rs.getContents();
		int iNumProvider = elist.size();
		for (int i = 0; i < iNumProvider; i++)
		{
			// Each top-level object in resources.xml is treated as a resource provider. Factories
			// without a pool are skipped, and a duplicate JNDI or display name keeps the last
			// value.
			J2EEResourceProvider provider = (J2EEResourceProvider)elist.get(i);
			EList factories = provider.getFactories();
			int iNumFactories = factories.size();
			for (int j = 0; j < iNumFactories; j++)
			{
				J2EEResourceFactory factory = (J2EEResourceFactory)factories.get(j);
				String jndiName = factory.getJndiName();
				String displayName = factory.getName(); // name in the EMF terminology stands for the panel display name
				if (factory instanceof ConnectionFactory)
				{
					ConnectionPool pool = ((ConnectionFactory)factory).getConnectionPool();
					if (pool != null)
					{
						hmPoolInfo.put(jndiName, new Integer(pool.getMaxConnections()));
						_hmDisplayKey.put(displayName, new Integer(pool.getMaxConnections()));
					}
				}
				// WAS40 DataSources
				else if (factory instanceof WAS40DataSource)
				{
					WAS40ConnectionPool pool = ((WAS40DataSource)factory).getConnectionPool();
					if (pool != null)
					{
						// workaround for bogus space in the jndiName
						hmPoolInfo.put(jndiName.trim(), new Integer(pool.getMaximumPoolSize()));
						_hmDisplayKey.put(displayName, new Integer(pool.getMaximumPoolSize()));
					}

				}
			}
		}
		logger.debug("< getMaxConnections");
		return hmPoolInfo;
	}

	/**
	 * Gets the variable value name level, and variable name to search for.
	 * @param _level WebSphere configuration level of the entry and one of "cell" or "node" tokens is expected
	 * @param _variableName variable name for which we like to get a variable value
	 * @return variable value or null if no match was found
	 */
	public String getWebSphereVariableValue(String _level, String _variableName)
	{

		String variableValue = null;
		// The level is matched without regard to case. Any level other than cell or node returns
		// null, and server-level variables are never searched here. The cell map also holds the
		// CELL name.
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
