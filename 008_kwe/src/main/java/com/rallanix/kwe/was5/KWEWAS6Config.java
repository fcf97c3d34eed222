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
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * This class implements access to the WebSphere V5 process configuration information.
 * 
 */
public class KWEWAS6Config implements IKWEWAS5Config, KWEPMICanonicalNames  {
    
        /**
         * The Logger instance used by the V5 classes.
         */
        private static Logger logger = 
            Logger.getLogger("com.rallanix.kwe.was5.KWEWAS6Config");
        
        /**
         * This variable keeps up with the supported JMX connectors and  
         * the names of their end point properties.
         */
        private static String[][] supportedJMXConnectors =
        {               {"SOAP","SOAP_CONNECTOR_ADDRESS"},
                        {"RMI","BOOTSTRAP_ADDRESS"}
        };

        /**
         * The root directory of the WebSphere configration  node structure.
         * This directory structure is where the configuration repository resides.
         */
        private String configRoot = null;
        
        /**
         * The WebSphere cell name.
         */
        private String cellName = null;
        
        /**
         * The node name of the node on which this node agent resides.
         */
        private String nodeName = null;
        
        /**
         * The WebSphere server identifier needed to acess certain server
         * resources.
         */
        private ServerIdentifiers sid = null;
        
        /**
         * A hash map object of all servers defined within this node.
         */
        private HashMap hmAllServers = null;
        
        /**
         * A hash map containing all of the cell level variables.
         */
        private HashMap hmCellLevelVariableMap = null;
        
        /**
         * A hash map containig all of the node level variables.
         */
        private HashMap hmNodeLevelVariableMap = null;
        
        /**
         * A hash map containing names clustered servers as keys to name 
         * of the cluster the clustered servers belong to.
         */
        private HashMap hmClusterTopologyInfo = null;
        
        /**
         * A hash map containing all of the pooled connections defined at the
         * cell level.  JNDI names are used as the keys to the hash map entries.
         */
        private HashMap jndiKeyCellLevelPoolInfo = null;
        
        /**
         * A hash map containing all of the pooled connections defined at the
         * node level.  JNDI names are used as the keys to the hash map entries.
         */
        private HashMap jndiKeyNodeLevelPoolInfo = null;
        
        /**
         * A hash map containing all of the pooled connections defined at the
         * cell level.  The display names are used as keys to the hash map 
         * entries.
         */
        private HashMap displayKeyCellLevelPoolInfo = null;
        
        /**
         * A hash map containing all of the pooled connections defined at the
         * node level.  The display names are used as keys to the hash map entries.
         */
        private HashMap displayKeyNodeLevelPoolInfo = null;
        
        /**
         * The single instance of this class.
         */
        private static KWEWAS6Config theOneAndOnly = null;
        
        
        /**
         * Constructor for the KWEWAS6Config object, which handles keeping up
         * with WebSphere V5 process configuration information.
         *
         * @param _configRoot The root directory of the WebSphere configuration
         *                    repository.
         * @param _cellName The WebSphere cell name.
         * @param _nodeName  The name of the node on which this agent is running.
         */
        private KWEWAS6Config( String _configRoot, String _cellName, 
                               String _nodeName ) {
                // Only one instance is meant to exist; it is created through getKWE6Config.
                // getConnectionPoolSize and getWebSphereVariableValue read maps that getServers
                // fills.
                logger.debug("> KWEWAS6Config" );
                
                this.configRoot = _configRoot;
                this.cellName   = _cellName;
                this.nodeName   = _nodeName;

                // The repository lookups throughout this class take their root, cell and node from
                // sid.
                this.sid = new ServerIdentifiers();
                this.sid.setConfigRoot( this.configRoot );
                this.sid.setCellName(   this.cellName );
                this.sid.setNodeName(   this.nodeName );


                // All maps start empty, so lookups made before getServers return null instead of
                // throwing.
                this.hmAllServers              = new HashMap();
                this.hmCellLevelVariableMap    = new HashMap();
                this.hmNodeLevelVariableMap    = new HashMap();
                this.hmClusterTopologyInfo     = new HashMap();
                this.jndiKeyCellLevelPoolInfo  = new HashMap();
                this.jndiKeyNodeLevelPoolInfo  = new HashMap();
                this.displayKeyCellLevelPoolInfo  = new HashMap();
                this.displayKeyNodeLevelPoolInfo  = new HashMap();

                logger.debug("< KWEWAS6Config" );
        }
        
        
        /**
         * This method gets the configuration information for all servers
         * defined on this node, except web servers.
         *
         * @return The HashMap object which contains all of the server name
         *         to server metamodel associations for the WebSphere V5 
         *         servers defined on a single node.
         * @throws KWEPMIException Thrown if any of the IBM APIs used in this 
         *                         method experiences an error.
         */
        public HashMap getServers()
                throws KWEPMIException {
            logger.debug("> getServers" );


            try{
                // The cell and node variable maps must be loaded before any server is processed,
                // because the server file names fall back to them. Both loads share one try block,
                // so if the cell load throws, the node map is not loaded either.
                getCellLevelVariableMap();
                getNodeLevelVariableMap();
            } catch(Exception e) {
                logger.debug("i Could not get cell or node level variable map.",e);
            }

            // Must run before getAServerConfig, which reads hmClusterTopologyInfo to set each
            // server's cluster name.
            getClusterTopologyInfo();

            HashMap displayKeyPool = new HashMap();
            try{
                // On failure, the JNDI-keyed map from the previous call remains in place, because
                // only the debug log runs.
                jndiKeyCellLevelPoolInfo = getConnectionPoolConfigInfo("cell",null,displayKeyPool);
                displayKeyCellLevelPoolInfo.clear();
                // The copy is needed because displayKeyPool is cleared at 217 and reused for the
                // node scope. Without the copy, the cell-level display map would end up empty.
                displayKeyCellLevelPoolInfo = new HashMap(displayKeyPool);
            } catch(Exception e) {
                logger.debug("i Could not get cell level pool configuration information.",e);
            }

            try{
                // If the cell lookup threw partway through, displayKeyPool may already hold cell
                // entries. The clear keeps them out of the node-level map.
                displayKeyPool.clear();
                jndiKeyNodeLevelPoolInfo = getConnectionPoolConfigInfo("node",null,displayKeyPool);
                displayKeyNodeLevelPoolInfo.clear();
                displayKeyNodeLevelPoolInfo = new HashMap(displayKeyPool);
            } catch(Exception e) {
                logger.debug("i Could not get node level pool configuration information",e);
            }

    
	              try {
                      Repository         repository = new RepositoryImpl(sid.getConfigRoot(),
                                                                         sid.getCellName(),
                                                                         sid.getNodeName(), "");
                      //get serverindex.xml Resource for node
                      Resource resource = repository.getConfigRoot().getResource(3,
                                                                            "serverindex.xml");
                      // Only the first content object of serverindex.xml is read. It must be a
                      // ServerIndex, or a ClassCastException results.
                      ServerIndex si = (ServerIndex)resource.getContents().get(0);

                     //get all servers on node
                      List entries = si.getServerEntries();

                      ServerEntry se = null;
                      String serverName  = null;
                      String serverType  = null;
                      KWEWAS5ServerEntry serverEntry = null;

                      for( int i=0; i<entries.size(); i++) {
                              se = (ServerEntry)entries.get(i);
                              serverName = se.getServerName();
                              serverType = se.getServerType();

                              //skip web servers
                              if (!serverType.equals("WEB_SERVER")) {
                                   // The server name is stored both as the entry's name and as its
                                   // name-only value.
                                   serverEntry = new KWEWAS5ServerEntry(serverName,serverType);
                                   serverEntry.setCellName(this.cellName);
                                   serverEntry.setNodeName(this.nodeName);
                                   serverEntry.setServerNameOnly(serverName);

                                   Object[] noArguments = new Object[0];

                               // looked up reflectively, the property may not exist in this WebSphere version
                               try {
                                   // Passing null as the parameter types selects the no-argument
                                   // method. Any failure, including a missing method, is
                                   // swallowed, so the short name simply stays unset.
                                   Method getServerShortNameMethod = se.getClass().getMethod("getServerShortName", null);
                                   String ServerShortName = (String)getServerShortNameMethod.invoke(se,noArguments);
                                   serverEntry.setServerShortName(ServerShortName);
                               } catch(Exception _e) {}

                               // looked up reflectively, the property may not exist in this WebSphere version
                               try {
                                   // Same approach as the short name. When the method is absent,
                                   // the generic short name stays unset.
                                   Method getGenericShortNameMethod = se.getClass().getMethod("getGenericShortName", null);
                                   String GenericShortName = (String)getGenericShortNameMethod.invoke(se,noArguments);
                                   serverEntry.setGenericShortName(GenericShortName);
                               } catch(Exception _e) {}

                                   getAServerConfig(serverName,serverEntry);
                                   // hmAllServers is never cleared. Repeated calls overwrite
                                   // entries by server name, and servers removed from
                                   // serverindex.xml stay in the map.
                                   hmAllServers.put(serverName,serverEntry);
                              }
                      }

              } catch( Exception e) {
                      // Any failure in the server loop aborts the whole call. Servers handled
                      // before the failure are still in hmAllServers when the exception is thrown.
                      logger.fatal("> Error accessing Repository information", e );
                      String errVars[] = {e.toString()};
                      KWEPMIException e2 = new KWEPMIException( 
                                  0,
                                  200, errVars);
                      throw e2;
              }

              logger.debug("< getServers");

	          return hmAllServers;
        }
        
        /**
         * This method gets the configuration information for a single server.
         * Server configuration information includes the JMX connectors, the
         * output file names, the cluster name, the thread pools and the
         * connection pools.
         *
         * @param _serverName The name of the server for which the configuration information will be gathered.
         * @param _serverEntry The KWEWAS5ServerEntry class instance used to store the retrieved server configuration information.
         * @throws Exception Thrown if any of the IBM APIs used in this
         *                   method experiences an error.
         */
        private void getAServerConfig ( String _serverName, 
                                        KWEWAS5ServerEntry _serverEntry ) 
                throws Exception {
            logger.debug("> getAServerConfig" );

            Repository         repository = new RepositoryImpl(sid.getConfigRoot(),
                                                                sid.getCellName(),
                                                                sid.getNodeName(), 
                                                                _serverName);
            //Get Resource URI from root
            Resource resource = repository.getConfigRoot().getResource(4,
                                                                  "server.xml");
            Server server = getServer( resource );
            Properties[] properties;
            List components = server.getComponents();
            ArrayList aspectsList = new ArrayList();

            properties = getJMXConnectorProperties(_serverName);
            _serverEntry.setJmxConnectorProperties(properties);


            // determine the preferred jmx connector. SOAP is used unless no
            // preferred connector is set and an RMI connector is configured.

            String perferredJMXConnector = getPreferredJMXConnector( server );
            _serverEntry.setPreferredJmxConnector(perferredJMXConnector);


            // The server map holds only this server's variables. References it cannot resolve fall
            // back to the node and cell maps, which must already be loaded.
            HashMap hmServerVariableMap = this.getServerLevelVariableMap(_serverName);
            StreamRedirect StdOutRedirect = server.getOutputStreamRedirect();
            StreamRedirect StdErrRedirect = server.getErrorStreamRedirect();
    
            String stdoutFileName = null;
            String stderrFileName = null;

            if ( StdOutRedirect != null ) {
                stdoutFileName = getAbsoluteVariable(StdOutRedirect.getFileName(),4,hmServerVariableMap);
                // The "$(...)" pass runs after the "${...}" pass, so a "${...}" value that expands
                // to a "$(...)" reference is also resolved.
                stdoutFileName = getAbsoluteVariable2(stdoutFileName,4,hmServerVariableMap);
                _serverEntry.setStdoutFileName(stdoutFileName);
            }

            if ( StdErrRedirect != null ) {
                stderrFileName = getAbsoluteVariable(StdErrRedirect.getFileName(),4,hmServerVariableMap);
                stderrFileName = getAbsoluteVariable2(stderrFileName,4,hmServerVariableMap);
                _serverEntry.setStderrFileName(stderrFileName);
            }    

            EList procDefList = server.getProcessDefinitions();
            // When there is no list of process definitions, the single definition is used. When
            // there are several, each one overwrites the file names set by the one before, so the
            // last definition wins.
            if (procDefList == null || procDefList.isEmpty() ) {
                    ProcessDef procDef = server.getProcessDefinition();
                    getNativeOutputFiles(procDef,  _serverEntry, hmServerVariableMap);
            } else {

                  Iterator procIt = procDefList.iterator();

                  while (procIt.hasNext() ) {
                             ProcessDef procDef = (ProcessDef)procIt.next();
                             getNativeOutputFiles(procDef, _serverEntry, hmServerVariableMap);
                  }
            }

            // if this server belongs to a cluster, determine the cluster name and save it
            String clusterName = (String)hmClusterTopologyInfo.get(nodeName + ":" + _serverName );
            // The key format "node:server" must match the one built in getAClusterTopology.
            if ( clusterName != null ) {
                _serverEntry.setClusterName(clusterName);
            }

            //Get thread pool information for this server
            _serverEntry.setThreadPoolsConfigInfo(getThreadPoolsConfigInfo(server));

            HashMap displayKeyPool = new HashMap();
            try{
                // A failure here is only logged. The entry then keeps whatever pool information it
                // already had.
                HashMap jndiKeyPool = getConnectionPoolConfigInfo("server",_serverName,displayKeyPool);
                _serverEntry.setJndiKeyPoolConfigInfo(jndiKeyPool);
                _serverEntry.setDisplayKeyPoolConfigInfo(displayKeyPool);
            } catch(Exception e) {
                logger.debug("i Could not get server level pool configuration information.",e);
            }



            logger.debug("< getAServerConfig" );
        }
        
        /**
         * This method gets the external, native output file names for a server.
         * WebSphere writes the generated output from JVM as well as native code
         * to two supporting log files.
         *
         * @param procDef The WebSphere Configuration Java object containing the output file names as well as additional process definitions.
         * @param _serverEntry The corresponding KWE metamodel server entry object which will be used to hold this information.
         * @param hmServerVariableMap The server level variable map used to resolve the file names.
         */
        private void getNativeOutputFiles(ProcessDef procDef, KWEWAS5ServerEntry _serverEntry, HashMap hmServerVariableMap){
            logger.debug("> getNativeOutputFiles" );
            String procOutFileName;
            String procErrFileName;


            if ( procDef != null) {
                // A missing definition or redirect leaves the entry's native file names unset.
                // Each name is set only when it is not null.
                OutputRedirect ioRedirect = procDef.getIoRedirect();
                if ( ioRedirect != null) {

                    procOutFileName = ioRedirect.getStdoutFilename();
                    if (procOutFileName != null)  {
                        procOutFileName = getAbsoluteVariable(procOutFileName,4, hmServerVariableMap);
                        procOutFileName = getAbsoluteVariable2(procOutFileName,4, hmServerVariableMap);
                        _serverEntry.setProcDefOutFileName(procOutFileName);
                    }

                    procErrFileName = ioRedirect.getStderrFilename();
                    if (procErrFileName != null) {
                        procErrFileName = getAbsoluteVariable(procErrFileName,4, hmServerVariableMap);
                        procErrFileName = getAbsoluteVariable2(procErrFileName,4, hmServerVariableMap);    
                        _serverEntry.setProcDefErrFileName(procErrFileName);
                    }

                 } // end if ! null 


            } //end if !null

            logger.debug("< getNativeOutputFiles" );
        }
        
        /**
         * This method gets the cell level variable map information for the mapping of 
         * variable names to their respectively defined variable values.
         * 
         * @throws Exception Thrown if any of the IBM APIs used in this
         *                   method experiences an error.
         */
        private void getCellLevelVariableMap( ) throws Exception {
            logger.debug("> getCellLevelVariableMap" );           

            Repository repository = new RepositoryImpl(sid.getConfigRoot(),
                                                      sid.getCellName(),
                                                      sid.getNodeName(), ""  );
            //Get Resource URI from root
            Resource resource = repository.getConfigRoot().getResource(0,
                                                                     "variables.xml" );

            // define the the ${CELL} variable 
            hmCellLevelVariableMap.put("CELL",sid.getCellName());


            // "CELL" is stored before the file's entries, so a variables.xml entry named CELL
            // replaces it.
            VariableMap vmap = (VariableMap)resource.getContents().get(0);
            List varEntries = vmap.getEntries();
            if ( varEntries == null ) {
                return;
            }

            VariableSubstitutionEntry vsTemp = null;
            for(int i=0;i<varEntries.size();i++){
                vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
                hmCellLevelVariableMap.put(vsTemp.getSymbolicName(),vsTemp.getValue());
            }
            // Level 2 resolves only within the cell map. References it cannot resolve become
            // "unknown".
            substituteRelativeVariables(2,hmCellLevelVariableMap);
            logger.debug("< getCellLevelVariableMap" );           
        }

        /**
         * This method that will get the node level variable map information for
         * the mapping of variable names to their respectively defined variable
         * values.
         *
         * @throws Exception Thrown if any of the IBM APIs used in this method experiences an error.
         */
        private void getNodeLevelVariableMap( ) throws Exception {
            logger.debug("> getNodeLevelVariableMap" );           

            Repository repository = new RepositoryImpl(sid.getConfigRoot(),
                                                      sid.getCellName(),
                                                      sid.getNodeName(), ""  );
            //Get Resource URI from root
            Resource resource = repository.getConfigRoot().getResource(3,
                                                                     "variables.xml" );


            // The cell map should already be filled, because level 3 substitution falls back to
            // it.
            VariableMap vmap = (VariableMap)resource.getContents().get(0);
            List varEntries = vmap.getEntries();
            if ( varEntries == null ) {
                return;
            }

            VariableSubstitutionEntry vsTemp = null;
            for(int i=0;i<varEntries.size();i++){
                vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
                this.hmNodeLevelVariableMap.put(vsTemp.getSymbolicName(),vsTemp.getValue());
            }
            // Level 3 falls back to the cell map for names not defined at node level.
            substituteRelativeVariables(3,hmNodeLevelVariableMap);
            logger.debug("< getNodeLevelVariableMap" );           
        }

        /**
         * This method that will get the server level variable map information for
         * the mapping of variable names to their respectively defined variable
         * values.
         *
         * @return The hashmap created during this method call.
         * @throws Exception Thrown if any of the IBM APIs used in this method experiences an error.
         */
        private HashMap getServerLevelVariableMap(String _serverName) throws Exception {
            logger.debug("> getServerLevelVariableMap" );           

            Repository repository = new RepositoryImpl(sid.getConfigRoot(),
                                                      sid.getCellName(),
                                                      sid.getNodeName(),
                                                      _serverName);
            Resource resource = null;

            // This is a optional file.  Probably has not been defined yet
            try{
                // A failure to load this file is treated as the server having no variables.xml.
                resource = repository.getConfigRoot().getResource(4,
                                                                 "variables.xml" );
            }catch(Exception e){
                resource = null;
            }

            // A new map is built on each call. Unlike the cell and node maps, nothing is cached.
            HashMap hmServerLevelVariableMap = new HashMap();

            // define the the ${SERVER} variable 
            hmServerLevelVariableMap.put("SERVER",_serverName);

            // With no file, the result holds only the SERVER entry.
            if ( resource == null ) {
                // no 'variables.xml' file for this server is present.
                return hmServerLevelVariableMap;
            }

            VariableMap vmap = (VariableMap)resource.getContents().get(0);
            List varEntries = vmap.getEntries();
            if ( varEntries == null ) {
                return hmServerLevelVariableMap;
            }


            VariableSubstitutionEntry vsTemp = null;
            for(int i=0;i<varEntries.size();i++){
                vsTemp = (VariableSubstitutionEntry)varEntries.get(i);
                // An entry named SERVER replaces the value set above.
                hmServerLevelVariableMap.put(vsTemp.getSymbolicName(),vsTemp.getValue());
            }
            // Level 4 falls back to the node map and then the cell map.
            substituteRelativeVariables(4,hmServerLevelVariableMap);

            logger.debug("< getServerLevelVariableMap" );

            return hmServerLevelVariableMap;

        }

        /**
         * This method dereferences the relative variables contained in the provided hash map.
         *
         * @param _level  The files and directories level on which this method operates.
         * @param _hmVariableMap  The variable map which will be dereferenced
         * @throws  Exception  Thrown if any of the IBM APIs used in this method experiences an error.
         */
        private void substituteRelativeVariables(int _level, HashMap _hmVariableMap) throws Exception {

              // Resolves at most one reference per entry per pass. Levels 2, 3 and 4 are all
              // handled the same way here, and any other level changes nothing.
              Set   entryset = _hmVariableMap.entrySet();
              Iterator iterator = entryset.iterator();
              Map.Entry MapEntry;

              while (iterator.hasNext()) {
                   MapEntry    = (Map.Entry) iterator.next();
                   switch (_level ) {
                       case 2:
                           substituteAVariable(MapEntry,_level, _hmVariableMap);
                           break;

                       case 3:
                           substituteAVariable(MapEntry,_level, _hmVariableMap);
                           break;

                       case 4:
                           substituteAVariable(MapEntry,_level, _hmVariableMap);
                           break;
                   }

              }
        }

        /**
         * This method dereferences relative variables contained in the provided
         * hash map entry.
         *
         * @param _MapEntry The map entry on which this method operates.
         * @param _level The files and directories level on which this method operates.
         * @param _hmVariableMap The hash map containing the variable to be resolved is contained.
         */
        private void substituteAVariable(Map.Entry _MapEntry, int _level, Map _hmVariableMap)  {

              // Resolves at most one "${...}" reference in a single map entry, writing the result
              // back into the entry. Only the first "${" and the first "}" in the value are looked
              // at, so a second reference in the same value is left as written.
              String Key    = (String)_MapEntry.getKey();
              String Value  = (String) _MapEntry.getValue();

              String startPattern = "${";
              String endPattern = "}";

              int iPatternStartPos;
              int iPatternEndPos;

              // no possible substitution.
              if (Value == null ) 
                  return;   

              if ( Value.indexOf(startPattern) == -1 ) 
                  return;   // no possible substitution.




              // If the first "}" comes before the first "${", as in "a}${B}", the value is left
              // unchanged.
              iPatternStartPos   = Value.indexOf(startPattern);
              iPatternEndPos     = Value.indexOf(endPattern);
              if ( iPatternEndPos <= iPatternStartPos ) {  // no possible substitution
                  return;
              } 

              // Takes the text between the markers. For "${ROOT}/logs" the start is 0, the end is
              // 6, and the key is "ROOT".
              String keyValue = Value.substring(iPatternStartPos+2,iPatternEndPos);
              String resolvedValue = null;
              Map.Entry NewMapEntry = null;

              // Looks for the key in the same map first, by a linear scan of its entries.
              Iterator Iter = _hmVariableMap.entrySet().iterator();

              while ( Iter.hasNext() ) {
                  NewMapEntry = (Map.Entry) Iter.next();
                  String NextKey = (String)NewMapEntry.getKey();

                  if ( NextKey.equals(keyValue)){
                      resolvedValue  = (String) NewMapEntry.getValue();
                      break;
                  }
              }

              // When the key is not in the same map, the lookup falls back by level. Level 2 has
              // no fallback. Level 3 tries the cell map. Level 4 tries the node map, then the cell
              // map. A name that still has no value becomes the literal "unknown" and is stored in
              // the entry.
              if ( resolvedValue == null && _level == 2 ) {
                  resolvedValue = "unknown";

              } else if ( resolvedValue == null && _level == 3 ) {

                  resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);

                  if ( resolvedValue == null ) {
                      resolvedValue = "unknown";
                  }

              } else if ( resolvedValue == null && _level == 4 ) {

                  resolvedValue = (String)hmNodeLevelVariableMap.get(keyValue);

                  if ( resolvedValue == null ) {

                      resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);
                      if ( resolvedValue == null ) {
                          resolvedValue = "unknown";
                      }

                  }

              }

              // If the value found in another entry of the same map still holds a "${" reference,
              // that entry is resolved first and then this entry is processed again. For
              // {A="${B}/x", B="${C}", C="/opt"}, B becomes "/opt" and then A becomes "/opt/x".
              if ( resolvedValue.indexOf(startPattern) != -1 && NewMapEntry != null && NewMapEntry != _MapEntry && keyValue.equals(NewMapEntry.getKey()) ) {
                   substituteAVariable(NewMapEntry,_level, _hmVariableMap);
                   substituteAVariable(_MapEntry,_level, _hmVariableMap);
                   return;
              }

              // Joins the text before the reference, the value found, and the text after the "}".
              // With "${ROOT}/logs" and ROOT="/opt", the result is "" + "/opt" + "/logs" =
              // "/opt/logs".
              String fullValue = Value.substring(0,iPatternStartPos) +
                                 resolvedValue +
                                 Value.substring(iPatternEndPos+1,Value.length());

              // setValue replaces only the value and leaves the map's structure unchanged, so the
              // iterator in substituteRelativeVariables stays valid. Adding or removing keys here
              // would cause ConcurrentModificationException.
              _MapEntry.setValue(fullValue);
              return;                        
        }

        /**
         * This method is used to resolve the ${xxxxxx} type variables to their values.
         *
         *
         * @param _value The value to be resolved.
         * @param _level The files and directories level on which this method operates.
         * @return The value with all resolvable variables replaced.
         */
        private String getAbsoluteVariable(String _value, int _level, HashMap _hmVariableMap)  { boolean recurse = true;
              String startPattern = "${";
              String endPattern = "}";
              String absoluteValue = null;
              String resolvedValue = null;

              // Resolves "${name}" references using this map and then, depending on the level, the
              // node and cell maps. Unlike substituteAVariable, an unknown name keeps its literal
              // text rather than becoming "unknown". _value must not be null.
              if ( _value.indexOf(startPattern) == -1 ) {
                  return _value;
              }

              int iPatternStartPos   = _value.indexOf(startPattern);
              int iPatternEndPos     = _value.indexOf(endPattern);

              if ( iPatternEndPos <= iPatternStartPos ) {  
                  return _value;
              } 

              String keyValue = _value.substring(iPatternStartPos+2,iPatternEndPos);

              // Level 2 looks only in the given map. Level 3 falls back to the cell map. Level 4
              // falls back to the node map, then the cell map. Any other level returns the value
              // unchanged.
              switch (_level ) {

                  case 2:
                      resolvedValue = (String)_hmVariableMap.get(keyValue);
                      if ( resolvedValue != null) {
                          absoluteValue = _value.substring(0,iPatternStartPos) +
                                          resolvedValue +
                                          _value.substring(iPatternEndPos+1,_value.length());
                      } else {
                          absoluteValue = _value;
                          recurse = false;

                      }
                      break;

                  case 3:
                      resolvedValue = (String)_hmVariableMap.get(keyValue);
                      if ( resolvedValue != null) {
                          absoluteValue = _value.substring(0,iPatternStartPos) +
                                          resolvedValue +
                                          _value.substring(iPatternEndPos+1,_value.length());

                      } else {
                          resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);

                          if ( resolvedValue != null) {
                              absoluteValue = _value.substring(0,iPatternStartPos) +
                                              resolvedValue +
                                              _value.substring(iPatternEndPos+1,_value.length());

                          } else {
                              absoluteValue = _value;
                              recurse = false;
                          }
                      }
                      break;

                  case 4:
                      resolvedValue = (String)_hmVariableMap.get(keyValue);

                      if ( resolvedValue != null ) {
                          absoluteValue = _value.substring(0,iPatternStartPos) +
                                          resolvedValue +
                                          _value.substring(iPatternEndPos+1,_value.length());

                      } else {
                          resolvedValue = (String)hmNodeLevelVariableMap.get(keyValue);

                          if ( resolvedValue != null ) {
                              absoluteValue = _value.substring(0,iPatternStartPos) +
                                              resolvedValue +
                                              _value.substring(iPatternEndPos+1,_value.length());

                          } else  {
                              resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);

                              if ( resolvedValue != null ) {
                                  absoluteValue = _value.substring(0,iPatternStartPos) +
                                                  resolvedValue +
                                                  _value.substring(iPatternEndPos+1,_value.length());
                              } else {
                                  absoluteValue = _value;
                                  recurse = false;
                              }
                          }
                      }
                      break;

                  default:
                      absoluteValue = _value;
                      recurse = false;
                      break;
              } // end switch

              // Recurses until no "${" reference is left or one cannot be resolved. Once a name
              // cannot be resolved, the whole chain stops, so any references after it stay
              // unresolved. For "${LOG}/out.log" with LOG="${ROOT}/logs" and ROOT="/opt", the
              // first pass gives "${ROOT}/logs/out.log" and the second gives "/opt/logs/out.log".
              return (recurse ? getAbsoluteVariable(absoluteValue,_level, _hmVariableMap) : absoluteValue);
        }


        /**
         * This method is used to resolve the $(xxxxxx) type variables to their values.
         *
         * @param _value The value to be resolved.
         * @param _level The files and directories level on which this method operates.
         * @return The value with all resolvable variables replaced.
         */
        private String getAbsoluteVariable2(String _value, int _level, HashMap _hmVariableMap)  { boolean recurse = true;
              String startPattern = "$(";
              String endPattern = ")";
              String absoluteValue = null;
              String resolvedValue = null;

              // Same resolution and fallback rules as getAbsoluteVariable, but for the "$(name)"
              // form. Only the first "$(" and the first ")" are examined on each pass. _value must
              // not be null.
              if ( _value.indexOf(startPattern) == -1 ) {
                  return _value;
              }

              int iPatternStartPos   = _value.indexOf(startPattern);
              int iPatternEndPos     = _value.indexOf(endPattern);

              if ( iPatternEndPos <= iPatternStartPos ) {  
                  return _value;
              } 

              String keyValue = _value.substring(iPatternStartPos+2,iPatternEndPos);

              switch (_level ) {

                  case 2:
                      resolvedValue = (String)_hmVariableMap.get(keyValue);
                      if ( resolvedValue != null) {
                          absoluteValue = _value.substring(0,iPatternStartPos) +
                                          resolvedValue +
                                          _value.substring(iPatternEndPos+1,_value.length());
                      } else {
                          absoluteValue = _value;
                          recurse = false;

                      }
                      break;

                  case 3:
                      resolvedValue = (String)_hmVariableMap.get(keyValue);
                      if ( resolvedValue != null) {
                          absoluteValue = _value.substring(0,iPatternStartPos) +
                                          resolvedValue +
                                          _value.substring(iPatternEndPos+1,_value.length());

                      } else {
                          resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);

                          if ( resolvedValue != null) {
                              absoluteValue = _value.substring(0,iPatternStartPos) +
                                              resolvedValue +
                                              _value.substring(iPatternEndPos+1,_value.length());

                          } else {
                              absoluteValue = _value;
                              recurse = false;
                          }
                      }
                      break;

                  case 4:
                      resolvedValue = (String)_hmVariableMap.get(keyValue);

                      if ( resolvedValue != null ) {
                          absoluteValue = _value.substring(0,iPatternStartPos) +
                                          resolvedValue +
                                          _value.substring(iPatternEndPos+1,_value.length());

                      } else {
                          resolvedValue = (String)hmNodeLevelVariableMap.get(keyValue);

                          if ( resolvedValue != null ) {
                              absoluteValue = _value.substring(0,iPatternStartPos) +
                                              resolvedValue +
                                              _value.substring(iPatternEndPos+1,_value.length());

                          } else  {
                              resolvedValue = (String)hmCellLevelVariableMap.get(keyValue);

                              if ( resolvedValue != null ) {
                                  absoluteValue = _value.substring(0,iPatternStartPos) +
                                                  resolvedValue +
                                                  _value.substring(iPatternEndPos+1,_value.length());
                              } else {
                                  absoluteValue = _value;
                                  recurse = false;
                              }
                          }
                      }
                      break;

                  default:
                      absoluteValue = _value;
                      recurse = false;
                      break;
              } // end switch

              // Recursion stops at the first name that cannot be resolved, leaving that reference
              // and everything after it as written.
              return (recurse ? getAbsoluteVariable2(absoluteValue,_level, _hmVariableMap) : absoluteValue);
        }

        
        /**
         * This method that will get the WebSphere server information associated with a given
         * server.
         *  
         * 
         * @param res The Resource used to identify the server.
         * @return The server encapsulated by the resource provided.
         * @throws Exception
         */
        private Server getServer( Resource res ) throws Exception {
            logger.debug("> getServer" );
            Server svr = null;

            // Returns the last Server found in the resource contents, or null when there is none.
            List resContents = res.getContents();
            for (int i=0;i<resContents.size();i++) {
                Object resource = (Object)resContents.get(i);
                if( resource instanceof Server) {
                    svr =(Server)resource;
                }
            }

            logger.debug("< getServer" );
            return svr;
        }        

        
        /**
         * This method that will get the preferred JMX (Java Management Extensions) connector
         * used by the supplied V5 server.
         * 
         * @param server The server object that will be harvested.
         * @return A string containing the name of the preferred JMX connector,
         * "SOAP" unless no connector is preferred and an RMI connector exists.
         * @throws Exception Thrown if the server has no admin service.
         */
        private String getPreferredJMXConnector( Server server ) throws Exception  {
            logger.debug("> getPreferredJMXConnector" );
            JMXConnector connector = null;
            AdminService admin = null;
                
                List    services = server.getServices();

                // The first AdminService found is used.
                for (int i=0;i<services.size();i++) {
                    Service service = (Service)services.get(i);
                    if( service instanceof AdminService) {
                            admin =(AdminService)service;
                            break;
                    }
                }

                connector = admin.getPreferredConnector();
                // "SOAP" is the default. It is changed to "RMI" when the preferred connector is an
                // RMIConnector, or when no preferred connector is set and one of the connectors is
                // an RMIConnector.
                String  preferredJMXConnector = "SOAP";

                if ( connector instanceof RMIConnector ) {
                    preferredJMXConnector = "RMI";
                } else if ( connector  == null ) {
                    List connectors = admin.getConnectors();
                    for( int j=0; j<connectors.size(); j++ ) {
                        connector = (JMXConnector)connectors.get(j);
                        if ( connector instanceof RMIConnector) {
                            preferredJMXConnector = "RMI";
                            break;
                        } 
                    } // end for j
                } // end if (connector == null ... block

            logger.debug("< getPreferredJMXConnector" );
            return preferredJMXConnector;   

        }        

        /**
         * This method looks in the server index file for the V5 server provided and
         * records the properties need to connect to that server.
         * 
         * @param _serverName The server name for which the file is search.
         * @return One Properties object per supported connector, holding its type, port and host.
         * @throws Exception
         */
        private Properties[] getJMXConnectorProperties( String _serverName ) 
                throws Exception {
            logger.debug("> getJMXConnectorProperties" );
                Repository         repository = new RepositoryImpl(sid.getConfigRoot(),
                                                                   sid.getCellName(),
                                                                   sid.getNodeName(), 
                                                                   "");

                Resource resource = repository.getConfigRoot().getResource(3,
                                                                           "serverindex.xml");

                // Row j of supportedJMXConnectors fills properties[j]: index 0 is SOAP and index 1
                // is RMI. Reordering the rows changes what callers find at each index.
                int numSupportedConnectors = supportedJMXConnectors.length;
                Properties[] properties = new Properties[numSupportedConnectors];
                // Every slot gets an empty Properties object, so a connector with no matching
                // endpoint yields an empty object rather than null.
                for (int i=0; i<numSupportedConnectors; i++) {
                     properties[i] = new Properties();
                }

                ServerIndex si = (ServerIndex)resource.getContents().get(0);

               //get named end point for the server
                List endpoints  = null;
                List entries    = si.getServerEntries();

                NamedEndPoint     nep = null;
                ServerEntry       se  = null;


                for (int i=0; i<entries.size(); i++) {
                        se = (ServerEntry)entries.get(i);
            
                        // Only the first server entry with this name is used.
                        if (se.getServerName().equals(_serverName) ) {
                                endpoints = se.getSpecialEndpoints();
                                break;
                        }

                }

                for (int i=0; i<endpoints.size(); i++) {
                        nep = (NamedEndPoint)endpoints.get(i);
                        for (int j=0; j<numSupportedConnectors; j++) {
                             // Endpoints are matched by their end point name, such as
                             // SOAP_CONNECTOR_ADDRESS, and not by connector type. A later endpoint
                             // with the same name overwrites the earlier one.
                             if ((nep.getEndPointName()).equals(supportedJMXConnectors[j][1]))   {
                                    EndPoint endPoint = nep.getEndPoint();
                                    Class endPointClass = endPoint.getClass();
                                    Method getPortMethod = endPointClass.getMethod("getPort");
                                    //the int port is returned boxed as an Integer by reflection
                                    Integer portNumber = (Integer)getPortMethod.invoke(endPoint);
                                    // For a SOAP_CONNECTOR_ADDRESS endpoint on port 8880 and host
                                    // h, properties[0] becomes {type=SOAP, port=8880, host=h}.
                                    properties[j].setProperty("type", supportedJMXConnectors[j][0]);
                                    properties[j].setProperty("port", portNumber.toString());
                                    properties[j].setProperty("host", nep.getEndPoint().getHost());
                                    break;
                             }
                        }
                }
          logger.debug("< getJMXConnectorProperties" );
          return properties;
        }

        
        /**
         * This method that will get the single instance of this class.  The
         * design of this class requires that only a single instance should
         * be used.
         *
         * @param _configRoot The root directory of the WebSphere configuration
         *                    repository.
         * @param _cellName   The WebSphere cell name.
         * @param _nodeName   The name of the node on which this agent is running.
         * @return            The single instance of this class.
         */
        public static IKWEWAS5Config getKWE6Config( String _configRoot,
                                                    String _cellName,
                                                    String _nodeName) {
            // The arguments are used only on the first call. Later calls return the existing
            // instance, whatever they pass.
            if (KWEWAS6Config.theOneAndOnly == null ) {
                KWEWAS6Config.theOneAndOnly =
                        new KWEWAS6Config(_configRoot,_cellName, _nodeName);
            }

            return KWEWAS6Config.theOneAndOnly;
        }

    private void getClusterTopologyInfo() { 
        // hmClusterTopologyInfo is never cleared, so clusters removed since an earlier call keep
        // their entries.
        logger.debug("> getClusterTopologyInfo" );

        // Each subdirectory of <configRoot>/cells/<cell>/clusters is taken as a cluster name. If
        // the directory does not exist, the map stays unchanged.
        String dirNameForClusters = this.configRoot + File.separator + "cells" + File.separator + this.cellName + File.separator  + "clusters";

        File dirClusters = new File(dirNameForClusters);
        if (dirClusters.exists() ) {
            // load contained directories into an array object
            File [] containedClusters = dirClusters.listFiles(new FileFilter(){
                                                                    public boolean accept(File aFile){
                                                                        return aFile.isDirectory();
                                                                    } // end public method
                                                              });

            // listFiles returns null when the directory cannot be read. That case is handled the
            // same as having no clusters.
            if ( containedClusters != null && containedClusters.length > 0 ) {
                for(int i=0; i<containedClusters.length; i++ ) {
                    getAClusterTopology ( containedClusters[i].getName() );
                }

            } // end if listFiles ... block

        } // end if dirClusters.exists block


        if (logger.isDebugEnabled() ) {
            logger.debug("i Cluster Topology Information\n"+this.hmClusterTopologyInfo.toString());
        }

        logger.debug("< getClusterTopologyInfo" );


    }

    /**
     * Loads information for a single cluster into the cluster topology map based on the
     * cluster topology file (cluster.xml) for the supplied cluster.
     * @param _clusterName  The name of the cluster to collect information for.
     */
    private void getAClusterTopology( String _clusterName ) {
        logger.debug("> getAClusterTopology" );

        try {
                Repository repository = new RepositoryImpl(this.configRoot,
                                                           this.cellName,"","");
                // The path is relative to the cell, so the node and server names passed to the
                // repository are empty.
                Resource resource = repository.getConfigRoot().getResource(0,
                                                                             "clusters"+File.separator+ _clusterName+File.separator+"cluster.xml");


                EList elist = resource.getContents();

                // A cluster.xml with no contents adds nothing.
                if(elist.size() > 0){
                   //Get cluster object from the resource
                   ServerCluster servercluster = (ServerCluster)elist.get(0);

                   EList clusterMembersList = servercluster.getMembers();
                   int listSize = clusterMembersList.size();
                   ClusterMember aClusterMember = null;
                   String memberNodeName = null;
                   String memberName = null;
                   String keyName = null;

                   for (int i=0; i<listSize; i++ ) {
                      aClusterMember = (ClusterMember)clusterMembersList.get(i);

                      memberNodeName = aClusterMember.getNodeName();
                      memberName     = aClusterMember.getMemberName();

                      // Builds keys such as "node1:member1". getAServerConfig looks servers up
                      // with the same "node:server" form.
                      keyName = memberNodeName + ":" + memberName;

                      this.hmClusterTopologyInfo.put(keyName,_clusterName);
                   }

                } // end if elist > 0

            } catch (Exception e) {
                // A failing cluster is logged and skipped, and the remaining clusters are still
                // read.
                logger.warn("Can not get information for cluster: "+_clusterName ,e);
            } // end catch

                logger.debug("< getAClusterTopology" );

        }

    private HashMap getThreadPoolsConfigInfo(Server _server )  {
            logger.debug("> getThreadPoolsConfigInfo" );

            HashMap threadPoolsInfo = new HashMap();

            // Get the thread pools associated with the Object Request Broker and
            // with the ThreadPoolManager

            EList serverServicesList = _server.getServices();
            // Pools are keyed by name. A later pool with the same name overwrites an earlier one,
            // and the ORB pool is stored under its own name.
            int leni = serverServicesList.size();
            Object aService = null;

            for(int i=0;i<leni;i++) {
                aService = serverServicesList.get(i);
                if (aService instanceof ObjectRequestBroker) {
                    ThreadPool thPool = ((ObjectRequestBroker)aService).getThreadPool();
                    threadPoolsInfo.put(thPool.getName(), new Integer(thPool.getMaximumSize()));

                } else  if (aService instanceof ThreadPoolManager) {
                    ThreadPoolManager thPoolMgr = (ThreadPoolManager)aService;
                    EList thPoolsList = thPoolMgr.getThreadPools();
                    ThreadPool thPool = null;
                    int lenj = thPoolsList.size();
                    String thPoolName = null;

                    for(int j=0;j<lenj;j++) {
                        thPool = (ThreadPool)thPoolsList.get(j);
                        thPoolName = thPool.getName();
                        threadPoolsInfo.put(thPoolName, new Integer(thPool.getMaximumSize()));
                    }

                }

            }

            // Get the thread pool assoicated with the EJB message-driven
            // container. When present, this thread pool can be found under
            // the EJB container associated with the server object's  ApplicationServer
            // component. 
            boolean msgThPoolFound = false;

            EList serverComponentList = _server.getComponents();
            Object aComponent = null;
            Object aNestedComponent = null;
            int leni1 = serverComponentList.size();
            int k = 0;

            // Only the first MessageListenerService found is recorded. Both outer loops stop once
            // it is found.
            for(int i=0;i<leni1 && !msgThPoolFound;i++) {
                aComponent = serverComponentList.get(i);

                if (aComponent instanceof ApplicationServer) {

                    // locate the EJBContainer component nested within the 
                    // application server. 
                    EList appServerComponentsList = ((ApplicationServer)aComponent).getComponents();
                    int lenj = appServerComponentsList.size();

                    for(int j=0;j<lenj && !msgThPoolFound;j++) {
                        aNestedComponent = appServerComponentsList.get(j);

                        // locate the thread pool used by the message 
                        // driven bean container under the EJBContainer
                        if (aNestedComponent instanceof EJBContainer) {
                            EList ejbContainerServicesList = ((EJBContainer)aNestedComponent).getServices();
                            int lenk = ejbContainerServicesList.size();

                            for(k=0;k<lenk;k++) {
                                aService = ejbContainerServicesList.get(k);
                                if (aService instanceof MessageListenerService) {
                                    ThreadPool thPool  = ((MessageListenerService)aService).getThreadPool();
                                    // The message listener pool is stored under the fixed key
                                    // "MessageListenerThreadPool", not under its configured name.
                                    threadPoolsInfo.put("MessageListenerThreadPool", new Integer(thPool.getMaximumSize()));
                                    msgThPoolFound = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // get the thread pool used by the HA manager

        HAManagerService haMgrService = getHAManagerService(_server.getName());

            // The server name comes from the Server object, not from the name used to load
            // server.xml. A null service means no HA manager pool entry is added.
            if (haMgrService != null ) {

                ThreadPool thPool = haMgrService.getThreadPool();
                String thPoolName = thPool.getName();
                // The HA manager pool is stored under the fixed key "HAManager.thread.pool".
                threadPoolsInfo.put("HAManager.thread.pool", new Integer(thPool.getMaximumSize()));

            } // end if haMgrService != null block

            logger.debug("< getThreadPoolsConfigInfo" );

        return threadPoolsInfo;

        }
    
        /**
         * This method that will get the information for all of the connection pools
         * identified by the service level name provided.
         *
         * @param _scope The level hierarchy for which pool information is being collected.
         * @return The hash map containing data for the collected pool information.
         * @throws Exception Thrown if any of the IBM APIs used in this method experiences an error.
         */
        private HashMap getConnectionPoolConfigInfo( String _scope,String _serverName, HashMap _hmDisplayKey ) 
                throws Exception {

            logger.debug("> getConnectionPoolConfigInfo" );

            Repository repository = null;
            Resource   resource  = null;
            HashMap    hmTemp       = null;


            // Scope names are compared case-sensitively. _serverName is used only for the "server"
            // scope.
            if ( _scope.equals("cell") ) {
                repository = new RepositoryImpl( this.configRoot, this.cellName,
                                                 "","");

                //Get Resource URI from root
                resource = repository.getConfigRoot().getResource(0,
                                                                  "resources.xml");
                hmTemp = getMaxConnections(resource,_hmDisplayKey);
            } else if ( _scope.equals("node") ) {
                repository = new RepositoryImpl( this.configRoot, this.cellName, 
                                                 this.nodeName,"");
                //Get Resource URI from root
                resource = repository.getConfigRoot().getResource(3,
                                                                  "resources.xml");
                hmTemp = getMaxConnections(resource,_hmDisplayKey);

            } else if ( _scope.equals("server") ) {
                repository = new RepositoryImpl( this.configRoot, this.cellName,
                                                 this.nodeName, _serverName );

                //Get Resource URI from root
                resource = repository.getConfigRoot().getResource(4, 
                                                                  "resources.xml");
                hmTemp = getMaxConnections(resource,_hmDisplayKey);
            } else {
                // An unknown scope returns an empty map and leaves _hmDisplayKey untouched.
                logger.error("Wrong scope was specified: "+_scope);
                hmTemp = new HashMap();
            }

            if (logger.isDebugEnabled() ) {
                logger.debug("d Pool definition level: " + _scope );
                logger.debug("d Pool sizes: " + hmTemp.toString());

            }

            logger.debug("< getConnectionPoolConfigInfo" );
            return hmTemp;

        }    

        /**
         * This method that gets the pool size for a specified pool, looking it up
         * first in the node level pool info hash maps and then in the cell level ones.
         *
         * @param _poolName The name of the pool as obtained via the JNDI pool lookup.
         * @return The Integer object containing the pool size associated with the pool name.
         */
        public Integer getConnectionPoolSize(String _poolName) {
            logger.debug("> getConnectionPoolSize: poolName = "+_poolName );

            Integer iPoolSize = null;

            // Lookup order is node JNDI names, then node display-name suffixes, then cell JNDI
            // names, then cell display-name suffixes. Server-level pools are never consulted here.
            // Returns null when nothing matches.
            iPoolSize = (Integer) jndiKeyNodeLevelPoolInfo.get(_poolName);

            if ( iPoolSize == null ) {
                // This is a special case of the name obtained via PMI and
                // therefore will be looked up differently.  Specifically,
                // the PMI lookup function appends the pool name to the 
                // JNDI name.  So, for datasources, you obtain a string
                // that looks like this: jdbc:<JNDI name>/<pool name>

                Set poolSet = displayKeyNodeLevelPoolInfo.keySet();
                Iterator iterator = poolSet.iterator();

                int iPMILen = _poolName.length();
                String displayName;

                while(iterator.hasNext()) {
                    displayName = (String)iterator.next();
                    // indexOf finds only the first occurrence of the display name. It counts as a
                    // match only when that first occurrence ends exactly at the end of the pool
                    // name.
                    int iPos = _poolName.indexOf(displayName);
                    int iDisLen = displayName.length();

                    // With "jdbc/Orders/OrdersPool" (length 22) and display name "OrdersPool"
                    // (length 10), iPos is 12 and 12 + 10 = 22, so it matches. With "Pool/Pool"
                    // and "Pool", iPos is 0 and 0 + 4 is not 9, so it does not match. HashMap
                    // iteration order is not fixed, so when several display names are suffixes,
                    // which one wins is not fixed either.
                    if ( iPos != -1 && ((iPos+iDisLen) == iPMILen) ) {
                        iPoolSize = (Integer)displayKeyNodeLevelPoolInfo.get(displayName);
                        break;                         
                    }
                }

                if (iPoolSize == null ) {
                    // try cell level
                    iPoolSize = (Integer) jndiKeyCellLevelPoolInfo.get(_poolName);
                }

                if ( iPoolSize == null ) {
                    // Same suffix match on the display names, at cell level

                    Set cellPoolSet = displayKeyCellLevelPoolInfo.keySet();
                    Iterator cellIterator = cellPoolSet.iterator();
									
                    int cellPMILen = _poolName.length();
                    String cellDisplayName;

                    while(cellIterator.hasNext()) {
                        cellDisplayName = (String)cellIterator.next();
                        int iPos = _poolName.indexOf(cellDisplayName);
                        int iDisLen = cellDisplayName.length();

                        // Same rule as at node level: the first occurrence of the display name
                        // must end exactly at the end of the pool name.
                        if ( iPos != -1 && ((iPos+iDisLen) == cellPMILen) ) {
                            iPoolSize = (Integer)displayKeyCellLevelPoolInfo.get(cellDisplayName);
                            break;                         
                        }
                    }

                } // end if pool null 

            }

            logger.debug("< getConnectionPoolSize: size="+iPoolSize);
            return iPoolSize;

        }


        /**
         * This method that will get the pool information from the resources
         * file provided.
         *
         * @param _rs The resource holding the resource providers.
         * @param _hmDisplayKey The hash map that receives the pool sizes keyed by display name.
         * @return The hash map containing the pool sizes keyed by JNDI name.
         */
        private HashMap getMaxConnections( Resource _rs, HashMap _hmDisplayKey ) {
            logger.debug("> getMaxConnections" );

            HashMap hmPoolInfo = new HashMap();

            // Every top-level object in the resource is cast to J2EEResourceProvider. Any other
            // type throws ClassCastException, which the callers catch and log.
            EList elist = _rs.getContents();
            int iNumProvider = elist.size();

            // get all resource provider objects
            for(int i=0; i < iNumProvider; i++){

               //Get provider object from the resource
               J2EEResourceProvider provider = (J2EEResourceProvider)elist.get(i);

               //Get all factories present with that provider
               EList factories = provider.getFactories();
               int iNumFactories = factories.size();

               for(int j=0; j<iNumFactories; j++){
                  J2EEResourceFactory factory =(J2EEResourceFactory)factories.get(j);
                  String jndiName = factory.getJndiName();
                  String displayName = factory.getName();
                  
                  // Factories that are neither ConnectionFactory nor WAS40DataSource, and
                  // factories without a pool, are skipped. Duplicate names overwrite earlier
                  // entries.
                  if(factory instanceof ConnectionFactory){
                      ConnectionPool pool = ((ConnectionFactory)factory).getConnectionPool();
                      if(pool != null)
                      {
                          hmPoolInfo.put( jndiName,new Integer(pool.getMaxConnections()));
                          _hmDisplayKey.put( displayName,new Integer(pool.getMaxConnections()));
                      }
                  } else if(factory instanceof WAS40DataSource){
                      //If its a dataSource object

                      WAS40ConnectionPool pool = ((WAS40DataSource)factory).getConnectionPool();
                      if(pool != null)
                      {                    
                          // The JNDI name is trimmed only for WAS40DataSource pools.
                          // ConnectionFactory names are stored as written.
                          hmPoolInfo.put(jndiName.trim(),new Integer(pool.getMaximumPoolSize()));
                          _hmDisplayKey.put(displayName,new Integer(pool.getMaximumPoolSize()));
                      }
                  }

               } // end inner forloop
            } // end outer forloop

            logger.debug("< getMaxConnections" );

            return hmPoolInfo;

        }

        /**
         * Returns the value for a locally defined WebSphere variable at the
         * cell or node level scope.
         *
         * @param _level        The level hierarchy for which the variable value is being returned ("cell" or "node").
         * @param _variableName The variable name the value of which will be returned.
         * @return              A string containing the requested variable's value.
         */
        public String getWebSphereVariableValue(String _level, String _variableName) {

            String variableValue = null;

            // The level is compared case-insensitively, and any other level returns null. The maps
            // stay empty until getServers has run, so earlier calls return null.
            if (_level.equalsIgnoreCase("cell") && this.hmCellLevelVariableMap != null) {

                variableValue = (String)this.hmCellLevelVariableMap.get(_variableName);

            } else if (_level.equalsIgnoreCase("node") && this.hmNodeLevelVariableMap != null) {

                variableValue = (String)this.hmNodeLevelVariableMap.get(_variableName);
            }

            return variableValue;
        }


        /**
         * Returns the WebSphere HA Manager service associated
         * with the server provided or null if none is found.
         * @param _serverName    The name of the server for which the manager is sought.
         * @return               The HA Manager object associated with the server provided or null if none is found.
         */
        private HAManagerService getHAManagerService( String _serverName ) {
            logger.debug("> getHAManagerService" );

            HAManagerService haMgrSvc = null;

            try {
                Repository         repository = new RepositoryImpl(sid.getConfigRoot(),
                                                                   sid.getCellName(),
                                                                   sid.getNodeName(), 
                                                                   _serverName);

                Resource resource = repository.getConfigRoot().getResource(4,
                                                                           "hamanagerservice.xml");
                // The first content object is cast to HAManagerService. Any failure, including a
                // missing file or the wrong type, is logged and makes this method return null.
                haMgrSvc = (HAManagerService)resource.getContents().get(0);

            } catch(Exception ex) {
                String msg = ex.getMessage();
                logger.error( "e KWEWAS6Config:getHAManagerService - Unable to get service : " + msg );
            }

            logger.debug("< getHAManagerService" );

            return haMgrSvc;
        }

}
