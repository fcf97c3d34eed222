/*
 * Reads one WebSphere cell and node configuration repository and builds, for each non-web server,
 * a KWEWAS5ServerEntry holding JMX connector ports, the preferred connector, resolved log file
 * names, cluster membership, thread pool maxima and connection pool maxima. getServers is the
 * entry point. It first fills instance maps with cell and node variables, cluster topology and
 * cell and node pool sizes. It then walks serverindex.xml and calls getAServerConfig for each
 * server, which reads those maps. getConnectionPoolSize and getWebSphereVariableValue answer only
 * from maps filled by earlier getServers calls. Instances come from getKWE6Config, which keeps the
 * first one it creates.
 */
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
import com.ibm.websphere.models.config.hamanagerservice.HAManagerService;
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
 * KWE WAS Configuration class.
 */
public class KWEWAS6Config
  implements IKWEWAS5Config,
             KWEPMICanonicalNames
{
  private static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEWAS6Config");

  /**
   * Each row pairs a connector type with the serverindex special endpoint name that carries its
   * port. Row index j is also the slot in the Properties array built by getJMXConnectorProperties,
   * so slot 0 is SOAP and slot 1 is RMI.
   */
  private static String[][] supportedJMXConnectors = { {"SOAP", "SOAP_CONNECTOR_ADDRESS"},
                                                       {"RMI",  "BOOTSTRAP_ADDRESS"}
                                                     };
  private String configRoot = null;
  private String cellName = null;
  private String nodeName = null;
  
  /**
   * Carries the same root, cell and node as the fields below; most RepositoryImpl instances are
   * built from it, others from the fields directly.
   */
  private ServerIdentifiers sid = null;

  /**
   * Keyed by server name and kept across getServers calls, so existing entries are reused and
   * updated; this same map object is what getServers returns.
   */
  private HashMap hmAllServers = null;
  /**
   * Symbolic name to value maps, filled by getServers; entries are added or overwritten and never
   * removed.
   */
  private HashMap hmCellLevelVariableMap = null;
  private HashMap hmNodeLevelVariableMap = null;
  /**
   * Maps "node:member" keys to the cluster name whose cluster.xml lists that member.
   */
  private HashMap hmClusterTopologyInfo = null;
  /**
   * JNDI name to Integer maximum pool size, replaced on each successful cell or node lookup in
   * getServers.
   */
  private HashMap jndiKeyCellLevelPoolInfo = null;
  private HashMap jndiKeyNodeLevelPoolInfo = null;
  /**
   * Factory display name to Integer maximum pool size, used by the suffix matching in
   * getConnectionPoolSize.
   */
  private HashMap displayKeyCellLevelPoolInfo = null;
  private HashMap displayKeyNodeLevelPoolInfo = null;
  
  /**
   * Set only by getKWE6Config, on its first call.
   */
  private static KWEWAS6Config theOneAndOnly = null;
  

/**
 * KWE WAS Configuration class constructor.
 */
  private KWEWAS6Config(
                       String _configRoot,
                       String _cellName,
                       String _nodeName)
  {
    logger.debug("> KWEWAS6Config");

    configRoot = _configRoot;
    cellName = _cellName;
    nodeName = _nodeName;

    // Holds the same three values so that later RepositoryImpl calls can read them back through
    // its getters.
    sid = new ServerIdentifiers();
    
    sid.setConfigRoot(configRoot);
    sid.setCellName(cellName);
    sid.setNodeName(nodeName);
    
    hmAllServers = new HashMap();
    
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
 * Main public API.<br><br>
 * Get all WebSphere servers known to KWE.
 * The information is based on KWEWAS5ServerEntry objects.
 * @return a HashMap of KWEWAS5ServerEntry objects which provides
 *         all WAS accounting information required by PMI.
 */
  public HashMap getServers()
    throws KWEPMIException
  {
    ServerIndex      si = null;
    ServerEntry      se = null;
    List             entries = null;
    
    String           serverName = null;
    String           serverType = null;

    KWEWAS5ServerEntry     serverEntry = null;
    
    logger.debug("> getServers");


    // The variable maps must exist before any server is read, because getServerLevelVariableMap
    // copies them. Both loads share one try, so if the cell load fails the node map is not loaded.
    // The failure is only logged, and servers are still read.
    try
    {
      getCellLevelVariableMap();
      getNodeLevelVariableMap();
    }
    catch(Exception e)
    {
      logger.debug("i Could not get cell or node level variable map.", e);
    }
    
    
    // Must run before the server loop, since getAServerConfig looks up each server's cluster by
    // its "node:server" key.
    getClusterTopologyInfo();

    // Scratch output map that getMaxConnections fills with display-name keys alongside its
    // JNDI-keyed result.
    HashMap displayKeyPool = new HashMap();

    try
    {
      // If this throws, the JNDI field keeps its previous value, which is an empty map on the
      // first call.
      jndiKeyCellLevelPoolInfo = getConnectionPoolConfigInfo("cell", null, displayKeyPool);
      displayKeyCellLevelPoolInfo.clear();
      // A copy is needed because displayKeyPool is cleared and refilled for the node scope below.
      displayKeyCellLevelPoolInfo = new HashMap(displayKeyPool);

    }
    catch(Exception e)
    {
      logger.debug("i Could not get cell level pool configuration information.", e);
    }

    try
    {
      displayKeyPool.clear();
      jndiKeyNodeLevelPoolInfo = getConnectionPoolConfigInfo("node", null, displayKeyPool);
      displayKeyNodeLevelPoolInfo.clear();
      displayKeyNodeLevelPoolInfo = new HashMap(displayKeyPool);
    }
    catch(Exception e)
    {
      logger.debug("i Could not get node level pool configuration information", e);
    }
    
    
    try
    {
      // An empty server name with scope 3 reads the node's serverindex.xml, the same scope this
      // class uses for node-level variables.xml and resources.xml.
      Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");
      
      Resource resource = repository.getConfigRoot().getResource(3, "serverindex.xml");
      
      si = (ServerIndex)resource.getContents().get(0);
      entries = si.getServerEntries();
      
      for (int i=0; i<entries.size(); i++)
      {
        se = (ServerEntry)entries.get(i);
        
        serverName = se.getServerName();
               
        serverType = se.getServerType();
       
        // Web server entries get no KWEWAS5ServerEntry; every other type does.
        if (!serverType.equals("WEB_SERVER"))
        {
          // An entry from an earlier call is reused, so its fields are overwritten rather than
          // duplicated.
          serverEntry =  (KWEWAS5ServerEntry) hmAllServers.get(serverName);
          
          if (serverEntry == null)
          {
            serverEntry = new KWEWAS5ServerEntry(serverName, serverType);                            
          }
          
          serverEntry.setCellName(cellName);
          serverEntry.setNodeName(nodeName);
          serverEntry.setServerNameOnly(serverName);

          // The two short names are read by reflection. If the method is absent or the call fails,
          // the exception is swallowed and that name stays unset.
          Object[] NullArgumentList = new Object[0];
          try
          {
            Method getServerShortNameMethod =  ((Object)se).getClass().getMethod("getServerShortName", null);
            String ServerShortName = (String)getServerShortNameMethod.invoke(se, NullArgumentList);
            serverEntry.setServerShortName(ServerShortName);  
          }
          catch(Exception _e){/* do not care */}
          try
          {
            Method getGenericShortNameMethod =  ((Object)se).getClass().getMethod("getGenericShortName", null);
            String GenericShortName = (String)getGenericShortNameMethod.invoke(se, NullArgumentList);
            serverEntry.setGenericShortName(GenericShortName);
          }
          catch(Exception _e){/* do not care */}
          
          
          // get config information for this server
          getAServerConfig(serverName, serverEntry);
                    
          // Stored only after getAServerConfig returns. If it throws, this server is not added,
          // the loop stops, and entries stored earlier in this call stay in the map.
          hmAllServers.put(serverName, serverEntry);
          
        } // if (!serverType.equals("WEB_SERVER"))
      } // for (int i=0;
    } //try
    catch(Exception e)
    {
      // Any failure in the index read or in a server's configuration ends the whole call with
      // KWEPMIException (0, 200), carrying the exception text.
      logger.fatal("> Error accessing Repository information", e);
      String[] errVars = new String[] {e.toString()};
      KWEPMIException e2 = new KWEPMIException(0, 200, errVars);
      throw e2;
    }

    logger.debug("< getServers");

    return hmAllServers;
  }
  

  /**
   * Fills one entry from the server-scope server.xml, the node serverindex.xml and the variable
   * maps. It relies on getServers having loaded the cell and node variables and cluster topology
   * first. Exceptions other than the server-level pool lookup propagate to getServers.
   */
  private void getAServerConfig(String _serverName, KWEWAS5ServerEntry _serverEntry)
    throws Exception
  {

    logger.debug("> getAServerConfig");

    Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), _serverName);
    
    Resource resource;    
    Server server;    
    
    // Scope 4 with the server name selects this server's own server.xml; getServer returns the
    // last Server object in it.
    resource = repository.getConfigRoot().getResource(4, "server.xml");
    server = getServer(resource);
    server.getComponents();
    new ArrayList();
    
    // Get JMX connector info
    Properties[] properties = getJMXConnectorProperties(_serverName);
    // The array always has one Properties per supported connector. A slot stays empty when the
    // server has no matching endpoint.
    _serverEntry.setJmxConnectorProperties(properties);      
                            
    String perferredJMXConnector = getPreferredJMXConnector(server); 
    _serverEntry.setPreferredJmxConnector(perferredJMXConnector);
   
    
    // The merged cell, node and server variables are used to expand variable references in the
    // redirect file names through getAbsoluteVariable.
    KWEWASVariables serverVariables = new KWEWASVariables(getServerLevelVariableMap(_serverName));
    StreamRedirect StdOutRedirect = server.getOutputStreamRedirect();
    StreamRedirect StdErrRedirect = server.getErrorStreamRedirect();
    String      stdoutFileName = null;
    String      stderrFileName = null;
            
            
    // A missing redirect leaves the corresponding file name unset on the entry.
    if (StdOutRedirect != null)
    {
      stdoutFileName =  serverVariables.getAbsoluteVariable( StdOutRedirect.getFileName() );
      _serverEntry.setStdoutFileName(stdoutFileName);
    }
    if (StdErrRedirect != null)
    {              
      stderrFileName =  serverVariables.getAbsoluteVariable( StdErrRedirect.getFileName() );
      _serverEntry.setStderrFileName(stderrFileName);              
    }
               
              
    // When the definition list is null or empty, the single getProcessDefinition value is used.
    // Otherwise every definition in the list is passed, in order, to the same entry setters.
    EList procDefList = server.getProcessDefinitions();
    if (procDefList == null || procDefList.isEmpty())
    {
      ProcessDef procDef = server.getProcessDefinition();

      /* get native output files information */
      getNativeOutputFiles(procDef, _serverEntry, serverVariables);           
    }
    else
    {
      Iterator procIt = procDefList.iterator();
      ProcessDef procDef = null;

      while (procIt.hasNext())
      {
        procDef = (ProcessDef)procIt.next();

        /* get native output files information */
        getNativeOutputFiles(procDef, _serverEntry, serverVariables);           
      }
    }
            
    // The key matches those built in getAClusterTopology. For example, node "n1" and server "s1"
    // look up "n1:s1"; with no match, the cluster name is left unset.
    String clusterName = (String)hmClusterTopologyInfo.get(nodeName + ":" + _serverName);
    if (clusterName != null)
    {
      _serverEntry.setClusterName(clusterName);
    }
            
    _serverEntry.setThreadPoolsConfigInfo(getThreadPoolsConfigInfo(server));
       
    // A failure here, such as an unreadable server-scope resources.xml, is only logged. Both pool
    // maps are then left unset, because the display map is set only after the JNDI map.
    HashMap displayKeyPool = new HashMap();
    
    try
    {
      _serverEntry.setJndiKeyPoolConfigInfo(getConnectionPoolConfigInfo("server", _serverName, displayKeyPool));
      _serverEntry.setDisplayKeyPoolConfigInfo(displayKeyPool);
    }
    catch(Exception e)
    {
      logger.debug("i Could not get server level pool configuration information.", e);
    }

    logger.debug("< getAServerConfig");

  };
  
  
  /**
   * Does nothing when procDef or its I/O redirect is null. Stdout and stderr names are resolved
   * and set independently, each only when non-null.
   */
  private void getNativeOutputFiles(ProcessDef procDef, KWEWAS5ServerEntry _serverEntry,  KWEWASVariables _serverVariables)
  {
    logger.debug("> getNativeOutputFiles");

    String procOutFileName;
    String procErrFileName;
    OutputRedirect ioRedirect;

    if (procDef != null)
    {
      ioRedirect = procDef.getIoRedirect();
      if (ioRedirect != null)
      {
        procOutFileName = ioRedirect.getStdoutFilename();
        if (procOutFileName != null)
        {
          procOutFileName = _serverVariables.getAbsoluteVariable(procOutFileName);
          _serverEntry.setProcDefOutFileName(procOutFileName);
        }
        procErrFileName = ioRedirect.getStderrFilename();
        if (procErrFileName != null)
        {
          procErrFileName = _serverVariables.getAbsoluteVariable(procErrFileName);
          _serverEntry.setProcDefErrFileName(procErrFileName);
        }
      }
    }

    logger.debug("< getNativeOutputFiles");
  };
  
  
  private void getCellLevelVariableMap()
    throws Exception
  {
    logger.debug("> getCellLevelVariableMap");

    Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");
    
    // Scope 0 reads the cell-level variables.xml.
    Resource resource = repository.getConfigRoot().getResource(0, "variables.xml");
    
    // CELL is put before the file entries, so a variables.xml entry named CELL replaces it.
    hmCellLevelVariableMap.put("CELL", sid.getCellName());
    
    VariableMap vmap = (VariableMap) (resource.getContents().get(0));

    List varEntries = vmap.getEntries();
    
    // With no entries, the map holds only CELL.
    if (varEntries == null) return;

    VariableSubstitutionEntry vsTemp = null;
    /* for each variable entries on cell level put in hashmap */
    for (int i=0; i<varEntries.size(); i++)
    {
      vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
      hmCellLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
    }
    logger.debug("< getCellLevelVariableMap");
  };
  
  
  private void getNodeLevelVariableMap()
    throws Exception
  {
    logger.debug("> getNodeLevelVariableMap");

    Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");
    
    // Scope 3 reads the node-level variables.xml; unlike the cell map, no built-in variable is
    // added.
    Resource resource = repository.getConfigRoot().getResource(3, "variables.xml");
    
    VariableMap vmap = (VariableMap) (resource.getContents().get(0));

    List varEntries = vmap.getEntries();

    if (varEntries == null) return;

    VariableSubstitutionEntry vsTemp = null;
    /* for each variable entries on node level put in hashmap */
    for (int i=0; i<varEntries.size(); i++)
    {
      vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
      hmNodeLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
    }
    logger.debug("< getNodeLevelVariableMap");
  };

  
  /**
   * Builds a fresh map on each call, so the cell and node fields are never changed. Later puts
   * win: if X is "/a" at cell level and "/b" at node level, the result is "/b", and a server-level
   * X replaces both.
   */
  private HashMap getServerLevelVariableMap( String _serverName )
    throws Exception
  {
    if (logger.isDebugEnabled()) logger.debug("> getServerLevelVariableMap " + _serverName);

    Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), _serverName);
    
    Resource resource = null;

    try
    {
      // A server without its own variables.xml is allowed; the result then holds only inherited
      // values plus SERVER.
      resource = repository.getConfigRoot().getResource(4, "variables.xml");
    }
    catch(Exception e)
    {
      resource = null;
    }
    HashMap hmServerLevelVariableMap = new HashMap();
    
    hmServerLevelVariableMap.putAll(hmCellLevelVariableMap);
    hmServerLevelVariableMap.putAll(hmNodeLevelVariableMap);
    
    // put the "simple" variable ${SERVER}
    
    hmServerLevelVariableMap.put("SERVER", _serverName);

    // Server-level entries are put last, so they can replace even the SERVER value set just above.
    if (resource != null)
    {
      VariableMap vmap = (VariableMap) (resource.getContents().get(0));
  
      List varEntries = vmap.getEntries();

      VariableSubstitutionEntry vsTemp = null;
      /* server level entries override the cell and node level ones */
      if (varEntries != null)
      {
        for (int i=0; i<varEntries.size(); i++)
        {
          vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
          if (logger.isDebugEnabled()) logger.debug("i " + vsTemp.getSymbolicName() + "=" + vsTemp.getValue());
          hmServerLevelVariableMap.put(vsTemp.getSymbolicName(), vsTemp.getValue());
        }
      }
    }

    logger.debug("< getServerLevelVariableMap");
    return hmServerLevelVariableMap;
  }


  /**
   * Scans every content object and keeps the last Server found. Returns null when there is none.
   */
  private Server getServer(Resource res) throws Exception {
  	logger.debug("> getServer");

    Server svr = null;
    
    List resContents = res.getContents();
    
    for (int i = 0; i < resContents.size(); i++) {
      Object resource = resContents.get(i);
      if (resource instanceof Server) {
        svr = (Server) resource;
      }
    }
    
    logger.debug("< getServer");
    
    return svr;
  }

  private String getPreferredJMXConnector(Server server)
    throws Exception
  {
    logger.debug("> getPreferredJMXConnector");

    JMXConnector connector = null;
    AdminService admin = null;
    List services = server.getServices();

    for (int i=0;i<services.size();i++)
    {
      Service service = (Service)services.get(i);
      /* only the first admin service instance is used */
      if (service instanceof AdminService)
      {
        admin = (AdminService) service;
        break;
      }
    }
    
    // Only the first AdminService found in the service list is consulted.
    connector = admin.getPreferredConnector();
    
    // SOAP is the default; RMI is chosen when the preferred connector is an RMIConnector, or when
    // none is set and at least one RMIConnector is configured.
    String preferredJMXConnector = "SOAP";
    if (connector instanceof RMIConnector)
    {
      preferredJMXConnector = "RMI";
    }
    if (connector == null)
    {
      /* That means the preferred JMX cone. isn't set
      and the default one is RMI or SOAP*/
      List connectors = admin.getConnectors();
      
      // The loop stops at the first RMIConnector. A list holding only SOAP connectors leaves the
      // result at "SOAP".
      for (int j=0;j<connectors.size();j++)
      {
        connector = (JMXConnector)connectors.get(j);
        /* without an RMI connector the default is SOAP*/
        if (connector instanceof RMIConnector)
        {
          preferredJMXConnector = "RMI";
          break;
        }
      }               
    }

    logger.debug("< getPreferredJMXConnector");
    return preferredJMXConnector;
  };
  
  
  /**
   * Reads the node serverindex.xml again and takes the special endpoints of the first entry whose
   * name equals _serverName. Each endpoint whose name matches a supported connector row fills that
   * row's slot with type, port and host.
   */
  private Properties[] getJMXConnectorProperties(String _serverName)
    throws Exception
  {
    logger.debug("> getJMXConnectorProperties");
        
    Repository repository = new RepositoryImpl(sid.getConfigRoot(), sid.getCellName(), sid.getNodeName(), "");
    
    Resource resource = repository.getConfigRoot().getResource(3, "serverindex.xml");

    // Sizing from the table keeps the slots aligned with supportedJMXConnectors rows.
    int numSupportedConnectors = supportedJMXConnectors.length;
    Properties[] properties = new Properties[numSupportedConnectors];
    for(int i=0;i < numSupportedConnectors;i++)
    {
      properties[i] = new Properties();
    }

    
    ServerIndex      si;
    ServerEntry      se = null;
    NamedEndPoint    nep = null;
    List             entries;
    List             endpoints = null;
    
    si = (ServerIndex)resource.getContents().get(0);
    entries = si.getServerEntries();

    for (int i=0; i<entries.size(); i++)
    {
      se = (ServerEntry)entries.get(i);
      
      if (se.getServerName().equals(_serverName))
      {
        endpoints = se.getSpecialEndpoints();
        break;
      }
    }
   
    for (int i=0;i<endpoints.size();i++)
    {
      nep = (NamedEndPoint) endpoints.get(i);
      // retrieve the connector port for each supported connector
      for (int j=0; j < numSupportedConnectors; j++)
      {
        if ( nep.getEndPointName().equals( supportedJMXConnectors[j][1]) )
        {
          EndPoint endPoint = nep.getEndPoint();
          Class endPointClass = endPoint.getClass();
          // The port is fetched by reflection through a no-argument getPort and cast to Integer.
          // For example, a BOOTSTRAP_ADDRESS endpoint on port 9999 gives slot 1 the values
          // type=RMI and port=9999.
          Method getPortMethod = endPointClass.getMethod("getPort");
          Integer portNumber = (Integer) getPortMethod.invoke(endPoint);
          properties[j].setProperty("type", supportedJMXConnectors[j][0]);
          properties[j].setProperty("port", portNumber.toString());
          properties[j].setProperty("host", nep.getEndPoint().getHost());
          
          // optimzation
          break;
        } // if
      } // for (int j=0;
    } // for (int i=0; 
    
    
    logger.debug("< getJMXConnectorProperties");
      
    return properties;
  };

  
  /**
   * Only the first call's arguments take effect. A later call with a different cell or node still
   * gets the instance built for the first cell and node.
   */
  public static IKWEWAS5Config getKWE6Config(
                       String _configRoot,
                       String _cellName,
                       String _nodeName)
  {
    if (theOneAndOnly == null)
    {
      theOneAndOnly = new KWEWAS6Config(_configRoot, _cellName, _nodeName);
    }
    return theOneAndOnly;
  }

  private void getClusterTopologyInfo()
  {
   logger.debug("> getClusterTopologyInfo");

   // For example, root "/cfg" and cell "c1" give "/cfg/cells/c1/clusters" on a system whose
   // separator is "/".
   String dirNameForClusters = configRoot
                              + File.separator + "cells"
                              + File.separator + cellName
                              + File.separator + "clusters";

   File dirClusters = new File(dirNameForClusters);

   // With no clusters directory the topology map is left as it is. A null result from listFiles is
   // skipped as well.
   if (dirClusters.exists())
   {
     File[] containedClusters = dirClusters.listFiles( new FileFilter() {
                      public boolean accept( File aFile ) {
                        return aFile.isDirectory();
                      }
                    });
    if  (containedClusters!= null && containedClusters.length>0)
    {
      // Each subdirectory name is taken as a cluster name; plain files are filtered out above.
      for (int i=0; i<containedClusters.length; i++)
      {
        // for each directory = cluster name - find its servers
        getAClusterTopology(containedClusters[i].getName());
      }
    }
  }

  if (logger.isDebugEnabled()) logger.debug("d Cluster Topology Information\n"+hmClusterTopologyInfo.toString());
  logger.debug("< getClusterTopologyInfo");
}

  /**
   * Reads cluster.xml for one cluster from a cell-scoped repository and records every member, on
   * any node, under a "node:member" key. Any failure is logged as a warning and that cluster is
   * skipped, so the others are still read.
   */
  private void getAClusterTopology(String _clusterName)
  {
    logger.debug("> getAClusterTopology");

    try
    {
      // cell scoped repository
      Repository repository = new RepositoryImpl(configRoot, cellName, "", "");


      Resource resource = repository.getConfigRoot().getResource(0,
        "clusters"
        + File.separator
        + _clusterName
        + File.separator
        + "cluster.xml");

      EList elist = resource.getContents();
      
      // An empty resource records nothing; only the first content object is read as the
      // ServerCluster.
      if(elist.size() > 0)
      {
        // get the ServerCluster
        ServerCluster servercluster = (ServerCluster)elist.get(0);
        EList clusterMembersList = servercluster.getMembers();
               
        int listSize = clusterMembersList.size();        
        for (int i=0; i<listSize; i++)
        {
          ClusterMember aClusterMember = (ClusterMember)clusterMembersList.get(i);
          String memberNodeName =  aClusterMember.getNodeName();
          String memberName = aClusterMember.getMemberName();
         
          String keyName = memberNodeName + ":" + memberName;
          hmClusterTopologyInfo.put(keyName, _clusterName);
        }
      }
    }
    catch(Exception e) {
      logger.warn("Can not get information for cluster: " + _clusterName, e);;
    }
    logger.debug("< getAClusterTopology");
  }


  /**
   * Returns pool name to Integer maximum size. ORB and ThreadPoolManager pools are keyed by their
   * own names, so a later pool with the same name replaces an earlier one. The message listener
   * and HA manager pools use fixed keys.
   */
  private HashMap getThreadPoolsConfigInfo( Server _server )
  {
      logger.debug("> getThreadPoolsConfigInfo");

      HashMap threadPoolsInfo = new HashMap();
      ThreadPool thPool = null;
      String threadPoolName = null;
      ObjectRequestBroker objReqBroker = null;
      ThreadPoolManager thPoolMgr = null;
      EList thPoolsList;
      
    // Get thread pool information from the WAS core classes
    // known to own thread pools.

    EList serverServicesList = _server.getServices();
    int leni = serverServicesList.size();

    // Three classes are taken in account for obtaining
    // thread pool information:
    // 1. ObjectRequestBroker
    // 2. ThreadPoolManager
    // 3. MessageListenerService
    // The first two are part of the Service list found for
    // each server, the last one is nested in the EJB container.

    for (int i=0; i<leni; i++)
    {
      // For each service component check if it is any of the
      // classes known to have thread pools with information available
      Object aService = serverServicesList.get(i);
      if (aService instanceof ObjectRequestBroker)
      {
        objReqBroker = (ObjectRequestBroker)aService;
        thPool = objReqBroker.getThreadPool();
        threadPoolsInfo.put(thPool.getName(), new Integer(thPool.getMaximumSize()));

      }
      else
        if (aService instanceof ThreadPoolManager)
        {
          int lenj;
          thPoolMgr = (ThreadPoolManager)aService;
          thPoolsList = thPoolMgr.getThreadPools();
          lenj = thPoolsList.size();
          for (int j=0; j<lenj; j++)
          {
            thPool = (ThreadPool)thPoolsList.get(j);
            threadPoolName = thPool.getName();
            threadPoolsInfo.put(threadPoolName, new Integer(thPool.getMaximumSize()));

          }
        }
    }
    // in case of MessageListnerService there is a need to go 2 levels down:
    // Server.getComponents() -> ApplicationServer.getComponents() ->
    // EJBContainer.getServices().
    // Only the first MessageListenerService instance found is used.

    boolean msgThPoolFound = false;
    EList serverComponentList = _server.getComponents();
    int leni1 = serverComponentList.size();

    // The flag ends both outer loops once a MessageListenerService is found; the break below ends
    // only the innermost loop.
    for (int i=0; i<leni1 && !msgThPoolFound; i++)
    {
      Object aComponent =  serverComponentList.get(i);
      if (aComponent instanceof ApplicationServer)
      {
        EList appServerComponentsList = ((ApplicationServer)aComponent).getComponents();
        int lenj = appServerComponentsList.size();
        for (int j=0; j<lenj && !msgThPoolFound; j++)
        {
          Object aNestedComponent = appServerComponentsList.get(j);
          if (aNestedComponent instanceof EJBContainer)
          {
            EList ejbContainerServicesList = ((EJBContainer)aNestedComponent).getServices();
            int lenk = ejbContainerServicesList.size();
            for (int k=0; k<lenk; k++)
            {
              Object aService = ejbContainerServicesList.get(k);
              if (aService instanceof MessageListenerService)
              {
                MessageListenerService msgListService = (MessageListenerService)aService;
                thPool = msgListService.getThreadPool();
                threadPoolsInfo.put("MessageListenerThreadPool", new Integer(thPool.getMaximumSize()));
                msgThPoolFound = true;
                break;
              }
            }
          }
        }
      }
    }

    // adds the ha manager pool
    HAManagerService haMgrService = getHAManagerService(_server.getName());
    // getHAManagerService returns null on any failure, and then no HA manager entry is added.
    if(haMgrService != null)
    {
      thPool = haMgrService.getThreadPool();
      threadPoolName = thPool.getName();
      threadPoolsInfo.put("HAManager.thread.pool", new Integer(thPool.getMaximumSize()));
    }

    logger.debug("< getThreadPoolsConfigInfo");
    return threadPoolsInfo;
  };


  /**
   * Maps the scope string to a repository and resource scope: "cell" uses 0 with no node, "node"
   * uses 3, and "server" uses 4 with _serverName. An unknown scope returns an empty map and leaves
   * _hmDisplayKey untouched.
   */
  private HashMap getConnectionPoolConfigInfo(String _scope, String _serverName, HashMap _hmDisplayKey)
    throws Exception
  {
    logger.debug("> getConnectionPoolConfigInfo");

    Repository repository = null;
    Resource   resource   = null;
    HashMap    hmTemp = null;

    if (_scope.equals("cell"))
    {
      repository = new RepositoryImpl(configRoot, cellName, "", "");
      resource = repository.getConfigRoot().getResource(0, "resources.xml");
      hmTemp = getMaxConnections(resource, _hmDisplayKey);
    }
    else if (_scope.equals("node"))
    {
      repository = new RepositoryImpl(configRoot, cellName, nodeName, "");
      resource = repository.getConfigRoot().getResource(3, "resources.xml");
      hmTemp = getMaxConnections(resource, _hmDisplayKey);
    }
    else if (_scope.equals("server"))
    {
      repository = new RepositoryImpl(configRoot, cellName, nodeName, _serverName);
      resource = repository.getConfigRoot().getResource(4, "resources.xml");
      hmTemp = getMaxConnections(resource, _hmDisplayKey);
    }
    else
    {
      logger.error("Wrong scope was specified: " + _scope);
      hmTemp = new HashMap();
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("d Pool definition level: " + _scope);
      logger.debug("d Pool sizes: " + hmTemp.toString());
    }

    logger.debug("< getConnectionPoolConfigInfo");

    return hmTemp;

  };

  /**
   * Lookup order is node JNDI exact, node display suffix, cell JNDI exact, then cell display
   * suffix; null means no match. Server-level pool maps are stored on server entries and are not
   * consulted here.
   */
  public Integer getConnectionPoolSize(String _poolName)
  {
    logger.debug("> getConnectionPoolSize: poolName = " + _poolName);

    Integer iPoolSize = (Integer) jndiKeyNodeLevelPoolInfo.get(_poolName);
    if (iPoolSize == null)
    {
      // we do not have a matching pool info by this jndi key
      // lets see if we have a pool key which can match this resource
      Set poolSet = displayKeyNodeLevelPoolInfo.keySet();
      Iterator iterator = poolSet.iterator();
      int iPMILen = _poolName.length();
      // The first suffix match in HashMap iteration order wins. If both "Pool" and "MyPool" end
      // "abcMyPool", either may be returned.
      while (iterator.hasNext())
      {
        String displayName = (String)iterator.next();
        int iPos = _poolName.lastIndexOf(displayName);
        int iDisLen = displayName.length();
        // A match needs the display name to end the PMI name. Example: "abcMyPool" (length 9) and
        // "MyPool" (length 6) give lastIndexOf 3, and 3 + 6 = 9.
        if (iPos != -1 && (iPos + iDisLen == iPMILen)) // we have a match
        {
          // exit on the first match
          iPoolSize = (Integer) displayKeyNodeLevelPoolInfo.get(displayName);
          break;
        }
      }

      // Cell JNDI names are tried only after no node display name matched.
      if (iPoolSize == null)
      {
        iPoolSize = (Integer) jndiKeyCellLevelPoolInfo.get(_poolName);
      }

      if (iPoolSize == null)
      {
        // we do not have a matching pool info by this jndi key
        // lets see if we have a pool key which can match this resource
        Set poolSet1 = displayKeyCellLevelPoolInfo.keySet();
        Iterator iterator1 = poolSet1.iterator();
        int iPMILen1 = _poolName.length();
        while (iterator1.hasNext())
        {
          String displayName = (String)iterator1.next();
          int iPos = _poolName.lastIndexOf(displayName);
          int iDisLen = displayName.length();
          if (iPos != -1 && (iPos + iDisLen == iPMILen1)) // we have a match
          {
            // exit on the first match
            iPoolSize = (Integer) displayKeyCellLevelPoolInfo.get(displayName);
            break;
          }
        }
      }
      logger.debug("< getConnectionPoolSize: size=" + iPoolSize);
      return iPoolSize;
    }
    logger.debug("< getConnectionPoolSize: size=" + iPoolSize);
    return iPoolSize;
  };
  

  /**
   * Every top-level content object is treated as a J2EEResourceProvider. Only ConnectionFactory
   * and WAS40DataSource factories with a non-null pool are recorded. Each is recorded under its
   * JNDI name in the result and under its display name in _hmDisplayKey, with the same value. A
   * later factory with the same name replaces an earlier one.
   */
  private HashMap getMaxConnections(Resource _rs, HashMap _hmDisplayKey)
  {
    logger.debug("> getMaxConnections");
    HashMap hmPoolInfo = new HashMap();
    EList elist = _rs.getContents();
    int iNumProvider = elist.size();
    for (int i=0; i< iNumProvider; i++)
    {
	  J2EEResourceProvider provider = (J2EEResourceProvider) elist.get(i);
	  EList factories = provider.getFactories();
	  J2EEResourceFactory factory;
	  int iNumFactories = factories.size();
	  for(int j=0; j<iNumFactories; j++)
	  {
	    factory = (J2EEResourceFactory)factories.get(j);
	    String jndiName = factory.getJndiName();
        String displayName = factory.getName();
	    if (factory instanceof ConnectionFactory)
	    {
	      ConnectionPool pool = ((ConnectionFactory)factory).getConnectionPool();
	      if(pool != null)
	      {
	        hmPoolInfo.put(jndiName, new Integer(pool.getMaxConnections()));
	        _hmDisplayKey.put(displayName, new Integer(pool.getMaxConnections()));
	      }
	    }
	    else if(factory instanceof WAS40DataSource)
	    {
	      WAS40ConnectionPool pool = ((WAS40DataSource)factory).getConnectionPool();
	      if(pool != null)
	      {
	        // Only this branch trims the JNDI name before using it as a key.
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
   * The level match ignores case; any level other than "cell" or "node" returns null. Values come
   * from the maps as last filled by getServers, and the cell map also holds CELL.
   */
  public String getWebSphereVariableValue(String _level, String _variableName)
  {
    String variableValue = null;
    
    if ( _level.equalsIgnoreCase("cell")&& hmCellLevelVariableMap != null)
    {
      variableValue = (String)hmCellLevelVariableMap.get(_variableName);
    }
    else
    if ( _level.equalsIgnoreCase("node") && hmNodeLevelVariableMap != null)
    {
      variableValue = (String)hmNodeLevelVariableMap.get(_variableName);
    }
    
    return variableValue;
  }

  /**
   * Returns the first content object of the server-scope hamanagerservice.xml. Any exception, such
   * as a missing file, empty contents or a failed cast, is logged with its message only and yields
   * null.
   */
  private HAManagerService getHAManagerService(String _serverName)
  {
    logger.debug("> getHAManagerService");
    HAManagerService haMgrSvc = null;

    try
    {
      // To obtain the HAManager service attributes - it is needed to:
      // - Create Reposity, using the server name as last parameter
      //
      Repository repository =
            new RepositoryImpl(sid.getConfigRoot(),
                               sid.getCellName(),
                               sid.getNodeName(),
                               _serverName);
      //
      // - Get the hamanagerservice.xml resource and the contained
      //   ham object (scope = 4)
      //
      Resource resource = repository.getConfigRoot().getResource(4, "hamanagerservice.xml");
      haMgrSvc = (HAManagerService)resource.getContents().get(0);
    }

    catch (Exception ex)
    {
      String msg = ex.getMessage();
      logger.error("e KWEWAS6Config:getHAManagerService - Unable to get service : " + msg);
    }

    logger.debug("< getHAManagerService");

    return haMgrSvc;
  }
};
