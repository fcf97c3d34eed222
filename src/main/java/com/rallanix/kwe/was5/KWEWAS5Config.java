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
 * This class analyses the config repository under a Websphere Config root
 * and gets the following information from which the WebSphere application
 * servers and node managers are derived from :
 *
 *
 * [] whether a given Application Server is part of a cluster or not
 * [] Max Connections value for Connection Pools defined at cell, node
 *    or server level
 * [] thread pool sizes for ORB and Web container
 * [] preferred JMX connector for a server
 *
 * In order to use this class you should specify the following on the
 * command line at a minimum.
 * 		(1) config root location
 * 		(2) cell name
 * 		(3) node name
 *
 * The reason for (2), (3) above is that the same configuration details
 * are spread across different files depending on whether
 * you are looking at properties at the cell, node or server level.
 * So, for example, one has to know which cell and node the WAS product
 * is running on to be able to reach those details that are specific to
 * a node.
 *
 */
public class KWEWAS5Config implements IKWEWAS5Config,KWEPMICanonicalNames  {
    private static Logger logger =
        Logger.getLogger("com.rallanix.kwe.was5.KWEWAS5Config");

    /**
     * Column 0 is the connector type stored under "type". Column 1 is the special endpoint name
     * looked up in serverindex.xml. Row j fills properties[j] in getJMXConnectorProperties, so the
     * order SOAP then RMI fixes the order of the array callers receive.
     */
    private static String supportedJMXConnectors[][] =  {
        {"SOAP","SOAP_CONNECTOR_ADDRESS"},
        {"RMI","BOOTSTRAP_ADDRESS"}
    };


    private String configRoot = null;
    private String cellName = null;
    private String nodeName = null;
    private ServerIdentifiers sid = null;

    // Main data structures that contain the config info
    private HashMap hmAllServers = null;
    private HashMap hmCellLevelVariableMap = null;
    private HashMap hmNodeLevelVariableMap = null;
    private HashMap hmClusterTopologyInfo = null;
    // hashmap for keeping connection pool information
    private HashMap jndiKeyCellLevelPoolInfo = null;
    private HashMap jndiKeyNodeLevelPoolInfo = null;
    private HashMap displayKeyCellLevelPoolInfo = null;
    private HashMap displayKeyNodeLevelPoolInfo = null;

    // Singleton implementation
    private static KWEWAS5Config theOneAndOnly = null;

    /**
     * Do not use this constructor. Use getKWE5Config method.
     */
    KWEWAS5Config(String _configRoot ,String _cellName,String _nodeName)  {
        logger.debug("> KWEWAS5Config");

        configRoot =  _configRoot;
        cellName =  _cellName;
        nodeName =  _nodeName;

        // Set up the variables required for getting the configuration
        // information.
        sid =  new  ServerIdentifiers();
        sid.setConfigRoot(configRoot );
        sid.setCellName(cellName);
        sid.setNodeName(nodeName);

        hmAllServers =  new  HashMap();
        hmCellLevelVariableMap =  new  HashMap();
        hmNodeLevelVariableMap =  new  HashMap();
        hmClusterTopologyInfo =  new  HashMap();

        jndiKeyCellLevelPoolInfo =  new  HashMap();
        jndiKeyNodeLevelPoolInfo =  new  HashMap();
        displayKeyCellLevelPoolInfo =  new  HashMap();
        displayKeyNodeLevelPoolInfo =  new  HashMap();

        logger.debug("< KWEWAS5Config");
    }

    /**
     * Returns a hashmap which contains whole configuration information
     * on the WAS servers.
     *
     * @return HashMap hash map of KWEWAS5ServerEntry objects
     *
     * @throws KWEPMIException
     */
    public HashMap getServers() throws KWEPMIException  {
        logger.debug("> getServers");

        // Get the cell level variable definitions
        try {
             // Variable maps must be loaded before the server loop, because
             // getServerLevelVariableMap merges them into each server's map. These maps are never
             // cleared, so entries from earlier calls stay.
             getCellLevelVariableMap();
             getNodeLevelVariableMap();
        } catch (Exception e) {
            logger.debug("i Could not get cell or node level variable map.",e);
        }

        // Get topology information for clusters in the cell
         getClusterTopologyInfo();

        // Get connection pool information at cell level
        HashMap displayKeyPool=  new  HashMap();
        try {
            jndiKeyCellLevelPoolInfo =  getConnectionPoolConfigInfo("cell",
                                                                    null,
                                                                    displayKeyPool);
            
            displayKeyCellLevelPoolInfo.clear();
            // A copy is stored because displayKeyPool is cleared and refilled for the node level
            // below. Storing the map itself would let node-level names replace the cell-level
            // ones.
            displayKeyCellLevelPoolInfo = new  HashMap(displayKeyPool);
            
        } catch (Exception e) {
            logger.debug("i Could not get cell level pool configuration information." ,
                         e);
        }

        // Get connection pool information at node level
        try {
            // The same map is reused for the node level, so it is emptied first to keep cell-level
            // names out.
            displayKeyPool.clear();
             jndiKeyNodeLevelPoolInfo =  getConnectionPoolConfigInfo("node",
                                                                  null,
                                                                  displayKeyPool
                                                                 );
            displayKeyNodeLevelPoolInfo.clear();
            displayKeyNodeLevelPoolInfo = new  HashMap(displayKeyPool);         
        } catch (Exception e) {
            logger.debug("i Could not get node level pool configuration information",
                          e);
        }

        // Use the nodeName's serverindex.xml file
        // The serverindex.xml file has info about all servers in a node
        try {
            Repository repository =
                new  RepositoryImpl(sid.getConfigRoot(), sid.getCellName(),
                                    sid.getNodeName(), "");

            // scope 3: node level
            Resource resource = repository.getConfigRoot().
                                           getResource(3,
                                                       "serverindex.xml");

            // The first root object of serverindex.xml is taken as the node's ServerIndex.
            ServerIndex si = (ServerIndex)resource.getExtent().get(0);



            List entries = si.getServerEntries();

            ServerEntry se = null;
            String serverName = null;
            String serverType = null;
            KWEWAS5ServerEntry serverEntry = null;

            // Iterating through the servers list obtained from serverindex.xml
            for (int i = 0;i <entries.size();i++) {
                se = (ServerEntry)entries.get(i);

                serverName = se.getServerName();
                serverType = se.getServerType();

                // Reuse an existing entry for this server if there is one,
                // otherwise create a new one.
                serverEntry = (KWEWAS5ServerEntry)hmAllServers.get(serverName);
                if (serverEntry== null ) {
                    serverEntry =   new  KWEWAS5ServerEntry(serverName,serverType);
                }

                 //get config info for this server and update the hashmap
                getAServerConfig(serverName, serverEntry);

                //put it back in the hashmap
                hmAllServers.put(serverName, serverEntry);

            }
        } catch (Exception e) {
            logger.fatal("> Error accessing Repository information" , e);
            String []errVars = {e.toString()};
            KWEPMIException e2 =  new  KWEPMIException(0,
                                                    200,
                                                    errVars);
            throw e2 ;
        }

        logger.debug("< getServers");
        return hmAllServers;
    }

    /**
     * Get one application server's configuration parameters.
     *
     * @param _serverName string containing the name of the server
     * @param _serverEntry object created for the server
     *
     * @throws Exception
     *
     */
    private void getAServerConfig(String _serverName,
                                  KWEWAS5ServerEntry _serverEntry) throws   Exception  {
        logger.debug("> getAServerConfig");

        //set up repository id and get repository and resources
        Repository repository =  new  RepositoryImpl(sid.getConfigRoot(),
                                                  sid.getCellName(),sid.getNodeName(),
                                                  _serverName);

        // scope 4: server level
        Resource resource = repository.getConfigRoot().getResource(4,
                                                                   "server.xml");

        Server server =  getServer(resource);
        EList serverComponentList =  server.getComponents();
        List serverServicesList = new  ArrayList();

        // Get the JMX connector properties for this server.
        // THe returned array consists of two Properties objects.
        // The first property object contains the connector properties
        // for SOAP connector and the second for the RMI connector.
         Properties []properties =  getJMXConnectorProperties(_serverName);

        // Update the entry with the connector properties
        _serverEntry.setJmxConnectorProperties(properties);

        // Obtain the preferred JMX connector for the server
        String perferredJMXConnector =  getPreferredJMXConnector(server);

        // Save the the preferred connector object for the server
        _serverEntry.setPreferredJmxConnector(perferredJMXConnector);

        // Now get the std-out files for the server
        KWEWASVariables serverVariables =  new  KWEWASVariables(
            getServerLevelVariableMap(_serverName));

        // The following two options tell us where the std-out and
        // std-err file streams from the server are directed.

        String stdoutFileName =
            serverVariables.
            getAbsoluteVariable(server.getOutputStreamRedirect().getFileName());

        String stderrFileName =
            serverVariables.
            getAbsoluteVariable(server.getErrorStreamRedirect().getFileName());

        _serverEntry.setStdoutFileName(stdoutFileName);
        _serverEntry.setStderrFileName(stderrFileName);

        // Get the stdout, stderr file info from the Server's
        // process definition
        ProcessDef procDef =  server.getProcessDefinition();

        String procErrFileName;
        String procOutFileName;

        // The process definition file names are set only when the definition, its I/O redirect and
        // the individual name are all present. Otherwise the entry keeps its previous values.
        if (procDef != null) {
            OutputRedirect ioRedirect =  procDef.getIoRedirect();

            if (ioRedirect != null) {
                procOutFileName =  ioRedirect.getStdoutFilename();

                if (procOutFileName != null) {
                    procOutFileName =
                        serverVariables.getAbsoluteVariable(procOutFileName);
                    _serverEntry.setProcDefOutFileName(procOutFileName);
                }

                procErrFileName =  ioRedirect.getStderrFilename();

                if (procErrFileName != null) {
                    procErrFileName =
                        serverVariables.getAbsoluteVariable(procErrFileName);
                    _serverEntry.setProcDefErrFileName(procErrFileName);
                }
            }
        }

        // Is this server a part of a cluster?
        // If it is, then update the clustername in the server
        // configuration structure from the hashmap of cluster topology
        String clusterName =
            (String) hmClusterTopologyInfo.get(nodeName+":"+_serverName );

        if (clusterName != null ) {
            _serverEntry.setClusterName(clusterName);
        }

        // Get the thread pool sizes for this application server.
        _serverEntry.setThreadPoolsConfigInfo(
                getThreadPoolsConfigInfo(server));

        // get connection pool size at server level
        HashMap displayKeyPool=  new  HashMap();
        try {
            _serverEntry.setJndiKeyPoolConfigInfo(getConnectionPoolConfigInfo("server",
                                                                   _serverName,
                                                                   displayKeyPool));
            _serverEntry.setDisplayKeyPoolConfigInfo(displayKeyPool);
        } catch (Exception e) {
            logger.debug("i Could not get server level pool configuration information.",e);
        }

        logger.debug("< getAServerConfig");
        return;
    }

    /**
     * Get cell level variables and store them
     */
    private void getCellLevelVariableMap() throws Exception {
        logger.debug("> getCellLevelVariableMap" );

        Repository repository = new  RepositoryImpl(sid.getConfigRoot(),
                                                                         sid.getCellName(),sid.getNodeName(),
                                                                         "");

        // scope 0: cell level
        Resource resource =  repository.getConfigRoot().
                                       getResource(0,
                                                   "variables.xml");

        VariableMap vmap = (VariableMap) resource.getExtent().get(0);

        List varEntries = vmap.getEntries();

        // No entries means nothing is added, and the map keeps earlier contents.
        if (varEntries  == null ) return;

        VariableSubstitutionEntry vsTemp =  null;

        // go through the variables
        for (int i =0; i < varEntries.size(); i++) {
            vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
            hmCellLevelVariableMap.put(vsTemp.getSymbolicName(),
                                              vsTemp.getValue());
        }
        logger.debug("< getCellLevelVariableMap");
    }

    /**
     * Get node level variables and store them
     */
    private void getNodeLevelVariableMap() throws Exception {
        logger.debug("> getNodeLevelVariableMap" );

        Repository repository = new  RepositoryImpl(sid.getConfigRoot(),
                                                                         sid.getCellName(),sid.getNodeName(),
                                                                         "");

        // Scope 3 reads the node-level variables.xml.
        Resource resource =  repository.getConfigRoot().
                             getResource(3,"variables.xml");

        VariableMap vmap = (VariableMap) resource.getExtent().get(0);

        List varEntries = vmap.getEntries();

        // No entries means nothing is added, and the map keeps earlier contents.
        if (varEntries  == null ) return;

        VariableSubstitutionEntry vsTemp =  null;

        // go through the variables
        for (int i =0; i < varEntries.size(); i++) {
            vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
            hmNodeLevelVariableMap.put(vsTemp.getSymbolicName(),
                                              vsTemp.getValue());
        }
        logger.debug("< getNodeLevelVariableMap");
    }

    /**
     * Get server level variables and store them
     *
     * @param <code>_serverName</code> name of the server to be queried
     * @return <code>HashMap</code> A HashMap of all
     *         variables ASSOCIATED with the server including
     *         cell and node level variables.
     * @exception Exception if an error occurs
     */
    private HashMap getServerLevelVariableMap(String  _serverName) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("> getServerLevelVariableMap " +_serverName);
        }

        Repository repository = new  RepositoryImpl(sid.getConfigRoot(),
                                                                         sid.getCellName(),sid.getNodeName(),
                                                                         _serverName);

        // the server level variable.xml may not be there
        // So put the try block
        Resource resource =  null;
        try {
             resource =  repository.getConfigRoot().
                                    getResource(4,"variables.xml");
        } catch(Exception e2) {resource =  null;}


        // get variables ASSOCIATED with this server
        // note that always put cell and node level first so any
        // server level overrides them.
        HashMap hmServerLevelVariableMap =
            new  HashMap();
        hmServerLevelVariableMap.putAll(hmCellLevelVariableMap);
        hmServerLevelVariableMap.putAll(hmNodeLevelVariableMap);

        VariableSubstitutionEntry vsTemp =  null;

        // go through the variables
        // if any exist at server level
        if (resource != null) {
            VariableMap vmap = (VariableMap) resource.getExtent().get(0);
            List varEntries = vmap.getEntries();

            if (varEntries   != null) {
                for (int i =0; i < varEntries.size(); i++) {
                    vsTemp = (VariableSubstitutionEntry) varEntries.get(i);
                    if (logger.isDebugEnabled()) {
                        logger.debug("d "+vsTemp.getSymbolicName  () +"=" +
                                     vsTemp.getValue());
                     }
                    hmServerLevelVariableMap.put(vsTemp.getSymbolicName(),
                                                      vsTemp.getValue());
                }
            }
        }

        logger.debug("< getServerLevelVariableMap");
        return hmServerLevelVariableMap;
     }



    /**
     * Given a resource, extract the server out and return it.
     *
     * @param res Resource
     *
     * @return Server Server
     *
     * @throws Exception Exception
     *
     */
    private Server getServer(Resource res) throws Exception {
        logger.debug("> getServer" );

        // Returns the last Server among the resource's root objects, or null if there is none.
        Server svr =  null;
        List resContents =  res.getExtent();
        Object resource;

        for (int i =0; i < resContents.size(); i++) {
            resource =  resContents.get(i);

            if (resource instanceof Server) {
                svr = (Server)resource;

            }
        }

        logger.debug("< getServer");
        return svr;

    }

    private String getPreferredJMXConnector(Server server) throws Exception {

        logger.debug("> getPreferredJMXConnector");
        JMXConnector connector =  null;
        AdminService admin =  null;
        // The first AdminService in the server's services is used.
        List services = server.getServices();
        for (int i = 0;i < services.size();i++) {
            Service service = (Service)services.get(i);
            if (service instanceof AdminService) {
                admin = (AdminService)service;
                break;
            }
        }

        connector =    admin.getPreferredConnector();

        // The result is "RMI" when the preferred connector is an RMIConnector, or when no preferred
        // connector is set and an RMIConnector appears among the connectors. Every other path
        // returns "SOAP".
        String preferredJMXConnector =    "SOAP";
        if (connector instanceof RMIConnector) {
                preferredJMXConnector = "RMI";
        } else if (connector== null) {
                List connectors =   admin.getConnectors();
                for (int j = 0;j < connectors.size();j++) {
                    connector = (JMXConnector)connectors.get(j);
                    if (connector instanceof RMIConnector) {
                        preferredJMXConnector = "RMI";
                        break;
                    }
                }
        }

        logger.debug("< getPreferredJMXConnector");
        return preferredJMXConnector ;
    }

    /**
     * Given the server name, find out the properties of its
     * connectors and return them
     *
     *
     * @return Properties[]  Properties corresponding to each of the
     *                       supported types of connectors.
     *                       Currently a hard coded number.
     */
    private Properties[] getJMXConnectorProperties(String _serverName) throws  Exception  {
        logger.debug("> getJMXConnectorProperties");

        //set up repository id and get repository and resources
        Repository repository =  new  RepositoryImpl(sid.getConfigRoot(),
                                                  sid.getCellName(),sid.getNodeName(),
                                                  "");

        Resource resource = repository.getConfigRoot().
                                       getResource(3,
                                                   "serverindex.xml");

        int numSupportedConnectors =  supportedJMXConnectors.length;
        // One Properties object per supported connector, created up front, so the array never
        // holds null.
        Properties []properties =  new  Properties[numSupportedConnectors];
        for (int i = 0;i < numSupportedConnectors ;i++) {
                   properties[i] =  new  Properties();
        }

        ServerIndex si = (ServerIndex)resource.getExtent().get(0);
        List entries = si.getServerEntries();

        ServerEntry se =  null;
        NamedEndPoint nep =  null;
        List endpoints =  null;
        // Iterating through the list of servers obtained
        // from serverindex.xml for this node.
        for (int i = 0;i < entries.size();i++) {
               se =   (ServerEntry)entries.get(i);
               if (se.getServerName().equals(_serverName))  {
                    endpoints =   se.getSpecialEndpoints();
                    break;
               }
        }

        // Go through the endpoints list and get the
        // endpoints for all the supported connectors
        for (int i = 0;i < endpoints.size();i++) {
                nep =   (NamedEndPoint)endpoints.get(i);

                for (int j = 0;j < numSupportedConnectors ;j++)  {
                    // Only endpoints named in supportedJMXConnectors are recorded. The Properties
                    // for a connector whose endpoint is absent stays empty.
                    if (nep.getEndPointName().equals(supportedJMXConnectors[j][1])) {

                        // Get the port number
                        EndPoint endPoint = nep.getEndPoint();

                        // The port is read through a reflective getPort call, and its result is
                        // cast to Integer.
                        Class endPointClass =   endPoint.getClass();
                        Method getPortMethod =   endPointClass.getMethod("getPort" ,
                                                                        new  Class[]{});

                        Integer portNumber =
                            (Integer)getPortMethod.invoke(endPoint,
                                                          new  Object [0]);

                        // Store the properties of the endpoint
                        properties[j].setProperty("type",supportedJMXConnectors[j][0]);
                        properties[j].setProperty("port",portNumber.toString());
                        properties[j].setProperty("host",nep.getEndPoint().getHost());
                        break;
                    }
                }
            }

            logger.debug("< getJMXConnectorProperties" );
            return properties;
    }

    /**
     * The one and only means to obtain a KWEWAS5Config object!
     *
     * @param _configRoot location of WebSphere repository to be analyzed
     * @param _cellName name of cell
     * @param _nodeName name of node
     *
     * @return KWEWAS5Config the singleton config object
     */
    public static IKWEWAS5Config getKWE5Config(String _configRoot,
                                              String _cellName,
                                              String _nodeName) {
        // The first call fixes the config root, cell and node. Later calls return the same
        // instance and ignore their arguments.
        if( theOneAndOnly == null )
            theOneAndOnly = new KWEWAS5Config(_configRoot,
                                              _cellName,
                                              _nodeName);
        return theOneAndOnly;
    }

    /**
     * This method goes through the clusters subdirectory of cells to find
     * out the clusters that are defined in the cell
     *
     */
    private void getClusterTopologyInfo() {
        logger.debug("> getClusterTopologyInfo");

        // Got to go to the clusters directory in the cells folder.
        String dirNameForClusters = configRoot+File.separator+"cells"+
                   File.separator+cellName+File.separator+"clusters";
        File dirClusters = new  File(dirNameForClusters);

        // Now go through the directory to find the cluster structure
        if (dirClusters.exists() ) {

        // -- use a FileFilter to get only the directories in the
        //    directory listing
        File [] containedClusters =
            dirClusters.listFiles(new  FileFilter() {
            public boolean accept(File aFile) {
                return aFile.isDirectory();
            }
        });

        // An empty or unreadable directory adds no clusters.
        if (containedClusters  != null ) {
             if (containedClusters.length > 0 ) {
                for (int i = 0;i <containedClusters.length;i++) {
                     getAClusterTopology(containedClusters[i].getName());
                }
             }
         }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("d Cluster Topology Information\n"+
                        hmClusterTopologyInfo.toString ()) ;
        }
        logger.debug("< getClusterTopologyInfo");
        return;
    }

    /**
     * This method gets the topology information for a given cluster
     * and stores it in the hash map of clustertopologyinfo
     * used subsequently for matching a server to a cluster.
     */
    private void getAClusterTopology(String _clusterName) {
        logger.debug("> getAClusterTopology");
        try {
            // Get the repository first
            Repository repository =
                    new  RepositoryImpl(configRoot,cellName,"",  "");

            // Now get the topology information for the cluster from the repository
            Resource resource = repository.getConfigRoot().
                    getResource(0,"clusters"+
                    File.separator+_clusterName+File.separator+"cluster.xml");


            // Get the server cluster extent i.e ServerCluster
            Extent extent = resource.getExtent();
            // An empty cluster.xml adds no members.
            if  (extent.size() > 0 )  {

                ServerCluster servercluster = (ServerCluster)extent.get(0);

                // Grab the cluster members and cycle through them
                EList clusterMembersList  = servercluster.getMembers();

                int listSize = clusterMembersList.size();

                for (int i = 0; i< listSize;i++ ) {
                    ClusterMember aClusterMember = (ClusterMember) clusterMembersList.get(i);

                    String memberNodeName = aClusterMember.getNodeName();
                    String memberName = aClusterMember.getMemberName();

                    // Key format "node:member" must stay in step with the lookup in
                    // getAServerConfig. A member listed in several clusters keeps the name of
                    // whichever cluster was processed last, and listFiles gives no fixed order.
                    String keyName = memberNodeName+":"+memberName;

                    hmClusterTopologyInfo.put(keyName,_clusterName);
                }
            }
        } catch( Exception e) {
            logger.warn("Can not get information for cluster: "+_clusterName,e);
        }

        logger.debug("< getAClusterTopology");
        return;
    }

    /**
     * Get the thread pool information for ORB, Web Container and
     * Message Listener Service
     *
     */
    private HashMap getThreadPoolsConfigInfo(Server _server) {
        logger.debug("> getThreadPoolsConfigInfo");

        HashMap threadPoolsInfo =  new  HashMap();
        EList serverComponentList =  _server.getComponents();
        EList serverServicesList =  _server.getServices();

        int iNumServices =  serverServicesList.size();
        int iNumComponents =  serverComponentList.size();

        ThreadPool orbThreadPool =  null;
        ThreadPool webContainerThreadPool =  null;
        ThreadPool msgListenerThreadPool =  null;

        // Is the service instance just below the WAS Server
        // instance of type ObjectRequestBroker i.e. ORB's instance
        // If it is, collect info on that service
        for (int i = 0;i < iNumServices; i++) {
            Object aService = serverServicesList.get(i);
            if (aService instanceof ObjectRequestBroker) {
                orbThreadPool  = ((ObjectRequestBroker)aService).getThreadPool();
                break;
            }
        }

        if (orbThreadPool != null ) {
            // Each value is the pool's configured maximum size. A key is present only when its
            // pool was found.
            threadPoolsInfo.put("ORB.thread.pool" ,
                                new  Integer(orbThreadPool.getValueMaximumSize() ));
        }

        for (int i = 0;i < iNumComponents;i++) {
            Object aComponent = serverComponentList.get(i);
            if (aComponent instanceof ApplicationServer) {
                EList appServerComponentsList =
                    ((ApplicationServer)aComponent).getComponents();

                // WebContainer and EJBContainer (and their info) live below
                // the ApplicationServer in Components
                // Is there any object of type WebContainer in the Components list?
                // If so, get the thread pool maximum size for the Web Container
                // Is there any object of type EJBContainer in the Components list?
                // If so get its Services list
                // In that list, is there any object of type
                // MessageListenerService?
                // If so, it contains the thread pool info for the
                // Message Listener Service.
                // Note: it is possible for both types of objects to be
                //       present in the Components list

                int iNumAppServerComponents = appServerComponentsList.size();
                for (int j=0; j<iNumAppServerComponents; j++) {
                    Object aNestedComponent = appServerComponentsList.get(j);
                    if (aNestedComponent instanceof WebContainer) {
                        webContainerThreadPool =
                                ((WebContainer)aNestedComponent).getThreadPool();

                    } else if (aNestedComponent instanceof EJBContainer) {
                        EList ejbContainerServicesList =
                                ((EJBContainer)aNestedComponent).getServices();
                        int iNumContainerServices = ejbContainerServicesList.size();
                        for (int k=0; k<iNumContainerServices;k++) {
                            Object aService = ejbContainerServicesList.get(k);
                            if (aService instanceof MessageListenerService) {
                                // If several MessageListenerService entries exist, the last one
                                // scanned wins.
                                msgListenerThreadPool  = ((MessageListenerService)aService).
                                               getThreadPool();

                            }
                        }
                    }
                }
            }
            // Scanning stops after the first ApplicationServer that supplies a web container
            // thread pool. A message listener pool found in a later component is therefore not
            // seen.
            if (webContainerThreadPool != null ) break;
        }

        if (webContainerThreadPool != null ) {
            threadPoolsInfo.put("Servlet.Engine.Transports" ,
                                new  Integer(webContainerThreadPool.
                                        getValueMaximumSize()));
        }

        if (msgListenerThreadPool != null) {
            threadPoolsInfo.put("MessageListenerThreadPool",
                                new  Integer (msgListenerThreadPool.
                                        getValueMaximumSize()));
        }

        logger.debug("< getThreadPoolsConfigInfo");
        return threadPoolsInfo;
    }

    /**
     * This method gets the configuration information for all the connection pools
     * that are defined at the given level.
     * <p>
     *
     * @param _scope Level at which the pool definitions are to be gathered.
     *               Can take values "cell","node","server")
     *
     * @param _serverName string containing the name of the server
     *                    Not used if _scope = "cell" or _scope ="node"
     */
    private HashMap
        getConnectionPoolConfigInfo(String _scope,
                                    String _serverName, HashMap _hmDisplayKey) throws Exception {

        logger.debug("> getConnectionPoolConfigInfo");
        Repository repository = null;
        Resource resource = null;
        HashMap hmTemp = null;

        // Scope numbers follow the ones used elsewhere here: 0 for cell, 3 for node, 4 for server.
        if (_scope.equals("cell")) {
            repository = new  RepositoryImpl(configRoot, cellName, "", "");

            resource = repository.getConfigRoot().
                       getResource(0,"resources.xml");
            hmTemp = getMaxConnections(resource,_hmDisplayKey);

        } else if (_scope.equals("node")) {
            repository = new  RepositoryImpl(configRoot,cellName, nodeName, "");

            resource = repository.getConfigRoot().
                       getResource(3,"resources.xml");
            hmTemp = getMaxConnections(resource,_hmDisplayKey );

        } else if (_scope.equals("server")) {
            repository = new  RepositoryImpl(configRoot,cellName, nodeName, _serverName);

            resource = repository.getConfigRoot().
                       getResource(4,"resources.xml");
            hmTemp = getMaxConnections(resource,_hmDisplayKey);

        } else {
            logger.error("Wrong scope was specified: "+_scope);
            hmTemp = new  HashMap();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("d Pool definition level: "+_scope) ;
            logger.debug("d Pool sizes: "+hmTemp.toString()) ;
        }
        logger.debug("< getConnectionPoolConfigInfo");
        return hmTemp;

    }

    /**
     * Get pool information for a pool defined in a Application
     * WAS definition
     *
     * @param _poolName JNDI name for the pool
     */
    public Integer getConnectionPoolSize(String _poolName) {
        logger.debug("> getConnectionPoolSize: poolName = " + _poolName);

        // Lookup order is node JNDI name, node display name, cell JNDI name, then cell display
        // name, and the first hit wins. Server-level pools are not consulted here; they are kept
        // on each KWEWAS5ServerEntry. The maps are filled by getServers, so before that call every
        // lookup returns null.
        Integer iPoolSize = (Integer) jndiKeyNodeLevelPoolInfo.get(_poolName);

        if ( iPoolSize  == null ) {

            Set poolSet = displayKeyNodeLevelPoolInfo.keySet();
            Iterator iterator = poolSet.iterator();

            //find the matching key for the input _poolName
            int iPos = -1;
            int iPMILen = _poolName.length();
            while (iterator.hasNext() == true) {
               String displayName = (String) iterator.next();
               // A display name matches when its last occurrence in _poolName ends exactly at the
               // end of _poolName. For example, "MyDS" in "jdbc/MyDS" gives 5 + 4 == 9, so it
               // matches. If several display names match, HashMap iteration order decides which
               // size is returned.
               iPos = _poolName.lastIndexOf(displayName);
               int iDisLen = displayName.length();
               if ( iPos != -1  && (iPos+(iDisLen)) == iPMILen  ) {
                  iPoolSize = (Integer) displayKeyNodeLevelPoolInfo.get(displayName);
                  break;
                }
            }

            if ( iPoolSize  == null ) {
                iPoolSize = (Integer) jndiKeyCellLevelPoolInfo.get(_poolName);
            }

            if ( iPoolSize  == null ) {

                poolSet = displayKeyCellLevelPoolInfo.keySet();
                iterator = poolSet.iterator();

                //find the matching key for the input _poolName
                iPos = -1;
                iPMILen = _poolName.length();
                while (iterator.hasNext() == true) {
                   String displayName = (String) iterator.next();
                   iPos = _poolName.lastIndexOf(displayName);
                   int iDisLen = displayName.length();
                   if ( iPos != -1  && (iPos+(iDisLen)) == iPMILen  ) {
                      iPoolSize = (Integer) displayKeyCellLevelPoolInfo.get(displayName);
                      break;
                    }
                 }
            }

            logger.debug("< getConnectionPoolSize: size=" + iPoolSize );
            return iPoolSize;
        } else {
            logger.debug("< getConnectionPoolSize: size=" + iPoolSize );
        }

        return iPoolSize;
    }

    /**
     * Get pool information for a pool defined at a given
     * cell, node or server level
     */
    private HashMap getMaxConnections(Resource _rs,
                                      HashMap _hmDisplayKey) {
        logger.debug("> getMaxConnections");

        HashMap hmPoolInfo =  new  HashMap();
        J2EEResourceProvider provider =  null;
        J2EEResourceFactory factory =  null;
        ConnectionPool pool =  null;
        WAS40ConnectionPool pool40 =  null;
        String jndiName =  null;
        String displayName = null;
        // Go through all the providers and the corresponding Factory
        // objects to find all the connection pools and their max values

        Extent extent = _rs.getExtent();
        int numProviders = extent.size();
        for (int i = 0;i<numProviders;i++) {
            // Every root object in resources.xml is cast to J2EEResourceProvider.
            provider = (J2EEResourceProvider)extent.get(i);
            EList factories = provider.getFactories();
            int iNumFactories = factories.size();
            for (int j = 0;j<iNumFactories;j++) {
                factory = (J2EEResourceFactory)factories.get(j);
                jndiName  = factory.getJndiName();
                displayName = factory.getName();
                // Each pool is recorded twice with the same maximum, keyed by JNDI name in the
                // returned map and by display name in _hmDisplayKey. A later factory with the same
                // name replaces an earlier one.
                if (factory instanceof ConnectionFactory) {
                    pool = ((ConnectionFactory)factory).getConnectionPool();
                    if (pool!= null ) {
                        hmPoolInfo.put(jndiName,
                                              new  Integer(pool.getValueMaxConnections())) ;
                        _hmDisplayKey.put(displayName,
                                          new  Integer (pool.getValueMaxConnections()));
                    }
                }
                else if (factory instanceof WAS40DataSource ) {
                    pool40 =    ((WAS40DataSource)factory).
                                    getConnectionPool();
                    if (pool40  != null ) {
                        // The JNDI name of a WAS40 data source is trimmed before use as a key.
                        // Names from ConnectionFactory are used as they stand.
                        hmPoolInfo.put(jndiName.trim (),
                                             new  Integer (pool40.getValueMaximumPoolSize()));
                        _hmDisplayKey.put(displayName,
                                          new  Integer (pool40.getValueMaximumPoolSize()));
                    }
                }
            }
        }

        logger.debug("< getMaxConnections");
        return hmPoolInfo;
    }

    public static void main(String []args) throws  Exception  {
        KWEWAS5Config temp;
        HashMap hmTemp;
        // Exactly three arguments are required, and any other count exits with status -1.
        if (args.length != 3) {
            System.err.println(
            "Usage: java KWEWAS5Config WASConfigRoot cellName nodeName");
            System.exit(-1);
        }

        // This builds its own instance and does not go through getKWE5Config, so the singleton is
        // left unset.
        temp =  new  KWEWAS5Config(args[0], args[1], args[2]);
        hmTemp = temp.getServers();
        System.out.println(hmTemp.toString());
    }

    public String getWebSphereVariableValue(String _level, String _variableName) {
        String variableValue = null;
        // Only the "cell" and "node" levels are answered, case-insensitively; any other level
        // gives null. The maps are empty until getServers has loaded them.
        if (_level.equalsIgnoreCase("cell") && hmCellLevelVariableMap != null) {
                variableValue = (String) hmCellLevelVariableMap.get(_variableName);
        } else if (_level.equalsIgnoreCase("node") && hmNodeLevelVariableMap != null) {
                variableValue = (String) hmNodeLevelVariableMap.get(_variableName);
        }
        return variableValue;
    }
}
