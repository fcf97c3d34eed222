package com.rallanix.kwe.was5;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.CpdData;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.client.PmiClient;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import org.apache.log4j.Logger;

public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {
  
  private boolean jmxNotificationEnabled = false;
  private PmiClient ibmPmiClient;                              

  private AdminClient nodeAdminClient = null;                  
  /**
   * Static, so the base/non-base mode is shared by every instance in the JVM.
   */
  private static boolean isBase = false;                       

  protected HashMap        allServers = null;             
  
  protected HashMap wasPMIConfigs;
                                                                                                                                                                 
  /**
   * Returns null when there is no node AdminClient, and never an empty array in that case. A null
   * serverName queries every Server MBean. The trailing ",*" lets the other key properties take
   * any value.
   */
  private ObjectName[] retrieveServerMBeans(String serverName) throws KWEPMIException {
    if (logger.isDebugEnabled()) logger.debug("> retrieveServerMBeans: " + serverName);
  
    ObjectName managedProcesses = null;
    ObjectName[] serverObjects = null;

    Set servers = null;
    if (nodeAdminClient != null) {
      String queryString = null;
      if (serverName == null) {
        queryString = "WebSphere:type=Server,*";
      } else {
        StringBuffer sBuff = new StringBuffer(128);
        sBuff.append("WebSphere:type=Server,name=").append(serverName).append(",*");
        queryString = sBuff.toString();
      }
      
      if (logger.isDebugEnabled()) logger.debug("d retrieveServerMBeans: query string = " + queryString);
      
      try {
        managedProcesses = new ObjectName(queryString);
      } catch (MalformedObjectNameException mone) {
        String[] errVars = {mone.toString()};
        KWEPMIException e = new KWEPMIException(0, 200, errVars);
        logger.error("e retrieveServerMBeans: ", mone);
        logger.debug("< retrieveServerMBeans - failed");
        throw e;
      }
      
      try {
        servers = nodeAdminClient.queryNames(managedProcesses, null);
      } catch (ConnectorException ce) {
        String[] errVars = {ce.toString()};
        KWEPMIException e = new KWEPMIException(0, 200, errVars);
        logger.error("e retrieveServerMBeans", ce);
        logger.debug("< retrieveServerMBeans - failed");
        throw e;
      }
      
      Iterator iterator = servers.iterator();
      // Array order follows the set's iteration order.
      serverObjects = new ObjectName[servers.size()];
      int position = 0;
      while (iterator.hasNext()) {
        serverObjects[position++] = (ObjectName) iterator.next();
      }
    }

    if (logger.isDebugEnabled()) logger.debug("< retrieveServerMBeans: " + serverName);
                                                  
    return serverObjects;
  }

  /**
   * Errors propagate unchanged to the caller.
   */
  private KWEPMISample getAllWASStatus() throws KWEPMIException {
    KWEPMISample sample = null;
                  
    try {
      if (isBase) {
        sample = getBASEServerStatus(null);
      } else {
        sample = getAWASStatus(null);
      }
    } catch (KWEPMIException e) {
      throw e;
    }

    return sample;
  }
         
  /**
   * Rows are built from allServers after the entries have been reset and refreshed. A server known
   * there still gets a row even when the query no longer returned it.
   */
  private KWEPMISample getAWASStatus(String serverName) throws KWEPMIException {
    if (logger.isDebugEnabled()) logger.debug("> getAWASStatus : " + serverName);
                                    
    // In base mode this sample is discarded and replaced by the base status.
    KWEPMISample wasSample = new KWEPMISample(101);
  
    if (isBase) {
      wasSample = getABASEServerStatus(serverName);
      if (logger.isDebugEnabled()) logger.debug("< getAWASStatus : " + serverName);
      return wasSample;
    }

    String sampleRow = null;
    KWEWAS5ServerEntry serverEntry = null;

    try {
      ObjectName[] serverObjects = retrieveServerMBeans(serverName);

      resetServerEntries();

      if (serverObjects != null) {
        for (int i = 0; i < serverObjects.length; i++) {
          ObjectName objectName = serverObjects[i];
          updateServerEntry(objectName);     
        }
      } else {
        logger.debug("d getAWASStatus: couldn't get serverMBeans. Is WAS running?");
      }
    } catch (KWEPMIException e) {
      if (logger.isDebugEnabled()) logger.debug("d getAWASStatus: couldn't get serverMBeans. Is WAS running?");
      if (logger.isDebugEnabled()) logger.debug("< getAWASStatus : " + serverName);
      throw e;
    }
    
    Iterator serversIterator = allServers.keySet().iterator();

    while ( serversIterator.hasNext() ) {
      serverEntry = getServerEntry( (String)serversIterator.next() );
      sampleRow = buildSampleRow(serverEntry);
      wasSample.addARow(sampleRow);
    }

    // Only the last row built is logged. It is null when allServers is empty.
    if (logger.isDebugEnabled()) {
      logger.debug("d getAWASStatus - Sample" +
                   NEWLINE +
                   sampleRow);
      logger.debug("< getAWASStatus : " + serverName);
    }

    return wasSample;
  }
  
  public void getPmiNameSpaces(String serverName)
  throws KWEPMIException {
    logger.debug("> getPmiNameSpaces");
    // When JMX notifications are disabled (the default), MBean objects are fetched again on every
    // call. Otherwise they are fetched only when the entry has none.
    getPmiNameSpaces(serverName, !jmxNotificationEnabled);
    logger.debug("< getPMINameSpaces");
  }

  protected void getPmiNameSpaces(String serverName, boolean getMBeans)
  throws KWEPMIException {
    logger.debug("> getPmiNameSpaces(SB)");

    String instanceName = null;
    PerfLevelSpec[] tempSpec = null;
    KWEPMIConfig tempConf = null;
    KWEWAS5ServerEntry serverEntry = null;
    String state = null;
    
    // A null serverName refreshes every known server. There, a PMI failure on one server only
    // drops that server, unless the admin server ping also fails, which aborts with 101.
    if ( serverName==null ) {
      Set wasNames = allServers.keySet();
      Iterator iterWASNames = wasNames.iterator(); 
      
      while( iterWASNames.hasNext() ) {
        instanceName = (String)iterWASNames.next();
        serverEntry = getServerEntry(instanceName);
        
        state = serverEntry.getState();
        // A server that is not STARTED loses its cached config and MBean objects and is skipped.
        if (!"STARTED".equals(state)) {
          wasPMIConfigs.remove( instanceName );
          serverEntry.clearMBeanObjects();
          continue;
        }
        
        try {
          if ( isBase ) 
            tempSpec = getBASEInstrumentationLevel(instanceName);
          else
            tempSpec = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName, instanceName);
        } catch (PmiException e) {
          logger.error("e getPmiNameSpaces for [" + instanceName + "]", e);
          if (!pingAdminServer()) {
            String[] errVars = new String[1];
            errVars[0] = e.toString();
            logger.debug("< getPmiNameSpaces - failed");
            throw new KWEPMIException(0, 101, errVars);
          } else {
            // not a fatal error, just log it and continue 
            wasPMIConfigs.remove( instanceName );
            serverEntry.clearMBeanObjects();
            tempSpec = null;
          }
        }
         
        if (tempSpec != null) {
          tempConf = getPmiConfig(instanceName);
          // An existing config object is reinitialized and reused rather than replaced.
          if (tempConf == null) {
            tempConf = new KWEPMIConfig();
          } else {
            tempConf.initialize();
          }
          if ( isBase ) {
              // In base mode each server has its own AdminClient, looked up by server name.
              AdminClient anAdminClient = (AdminClient)adminclients.get(instanceName);
              tempConf.setPMIConfigData(anAdminClient, tempSpec, adminConfigNodeName, instanceName);
              serverEntry.getMBeanObjects(anAdminClient,instanceName);
          } else {
              tempConf.setPMIConfigData(nodeAdminClient, tempSpec, adminConfigNodeName, instanceName);
              // In base mode MBeans are always fetched. Otherwise they are fetched only when asked
              // for or when none are available yet.
              if  ( getMBeans || !serverEntry.isMBeansAvailable() )    
                  serverEntry.getMBeanObjects(nodeAdminClient, instanceName); 
          }
          wasPMIConfigs.put(instanceName, tempConf);
        } else {
          // A null level spec removes the server's cached config.
          wasPMIConfigs.remove( instanceName );
        }
      }
    }
    else {
      instanceName = serverName;
      serverEntry = getServerEntry(serverName);
      // The single-server path fails instead of skipping. It raises 105 for an unknown name, 107
      // when the server is not STARTED, and 115 when PMI fails but the admin server still answers.
      if ( serverEntry==null ) {
        logger.error("e getPmiNameSpaces for [" + serverName + "] " +
                     "Wrong WAS server name");
        String[] errVars = new String[1];
        errVars[0] = serverName;
        logger.debug("< getPmiNameSpaces - failed");
        throw new KWEPMIException(2, 105, errVars);
      }
        
      state = serverEntry.getState();
      if (!"STARTED".equals(state)) {
        wasPMIConfigs.remove( serverName );
        logger.error("e getPmiNameSpaces for [" + serverName + "] - " +
                     "The WAS server instance stopped");
        String[] errVars = new String[1];
        errVars[0] = serverName;
        logger.debug("< getPmiNameSpaces");
        throw new KWEPMIException(2, 107, errVars);
      }
      
      try {
        if (isBase) 
          tempSpec = getBASEInstrumentationLevel(serverName);
        else
          tempSpec = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName, serverName);
      } catch (PmiException e) {
        logger.error("e getPmiNameSpaces for [" + serverName + "]", e);
        if (!pingAdminServer()) {
          String[] errVars = new String[1];
          errVars[0] = e.toString();
          logger.debug("< getPmiNameSpaces - failed");
          throw new KWEPMIException(0, 101, errVars);
        } else {
          wasPMIConfigs.remove(serverName);                 
          serverEntry.clearMBeanObjects();
          String[] errVars = new String[1];
          if (isBase)
            errVars[0] = e.toString();
          else
            errVars[0] = ibmPmiClient.getErrorMessage();

          logger.debug("< getPmiNameSpaces - failed");
          throw new KWEPMIException(1, 115, errVars);
        }
      }
       
      if (tempSpec != null) {
        AdminClient adminClient = isBase?(AdminClient)adminclients.get(serverName):nodeAdminClient;
        
        tempConf = getPmiConfig(instanceName);
        if (tempConf == null) {
          tempConf = new KWEPMIConfig();
        } else {
          tempConf.initialize();
        }
        tempConf.setPMIConfigData(adminClient, tempSpec, adminConfigNodeName, instanceName);

        if ( getMBeans || !serverEntry.isMBeansAvailable() ) {
          serverEntry.getMBeanObjects(adminClient, instanceName);
        }

        if (logger.isDebugEnabled()) {
          StringBuffer sBuff = new StringBuffer(256);
          sBuff.append("d getPMINameSpaces adding PMIConfigs entry for node,server: [")
               .append(adminConfigNodeName)
               .append(",")
               .append(serverName)
               .append("]");
          
          logger.debug(sBuff.toString());
        }

        wasPMIConfigs.put(serverName, tempConf);
      } else {
        if (logger.isDebugEnabled()) {
          StringBuffer sBuff = new StringBuffer(256);
          sBuff.append("d getPMINameSpaces removing empty PMIConfigs entry for node,server: [")
               .append(adminConfigNodeName)
               .append(",")
               .append(serverName)
               .append("]");
          
          logger.debug(sBuff.toString());
        }
        wasPMIConfigs.remove(serverName);
      }
    }
    
    logger.debug("< getPMINameSpaces(SB)");
  }
  
  public void setInstruLevel(String serverName, String[] fullPath, int newLevel) throws KWEPMIException {
    
    StringBuffer sbuf = new StringBuffer();
    int iPos1, iPos2;
    String earJarName, beanName, typeName;
    String inputName;

    checkSetInstrumentationSetup(serverName, fullPath, newLevel);

    KWEPMIConfig cachedConfig = null;

    try {
      cachedConfig = getCachedPmiConfig(serverName);
    } catch (KWEPMIException e) {
      logger.debug("< setInstruLevel - failed");
      throw e;
    }

    String resName = null;
    boolean isJ2cModule = false;

    // A path of fewer than two elements can never be a j2c module.
    if ( fullPath.length >= 2 ) {
      isJ2cModule = fullPath[1].equals("j2cModule");
    }

    // The first two path elements are appended unchanged. Element 2 is rewritten by module type,
    // and all later elements are appended unchanged. The joined string is then used as a prefix
    // against the PMI spec paths.
    for (int i = 0; i < fullPath.length; i++) {
      if (fullPath.length > 2 && i > 1) {
        if (fullPath[1].equals("beanModule") && i == 2) {
          KWEPMIEntry ejbEntry = (KWEPMIEntry)cachedConfig.ejbBeans.get(fullPath[2]);
          if ( ejbEntry==null ) {
            logger.error("e setInstruLevel - [" + fullPath[i] + "] " +
                                                "Wrong resource names");
            String[] errVars = new String[2];
            errVars[0] = "EJB name: " + fullPath[i];
            errVars[1] = serverName;
            logger.debug("< setInstruLevel - failed");
            throw new KWEPMIException(2, 114, errVars);
          }
          // For "x.jar/B" with a resourceName of "T#..." the prefix part becomes "x.jarTB". With
          // no '/' after position 0, both the jar and bean parts stay empty. With no '#' after
          // position 0, the type part stays empty.
          iPos1 = fullPath[2].indexOf("/");
          iPos2 = ejbEntry.resourceName.indexOf("#"); 
          earJarName = "";
          beanName = "";
          typeName = "";
          if (iPos1 > 0) {
            earJarName = fullPath[2].substring(0, iPos1);
            beanName = fullPath[2].substring(iPos1+1, fullPath[2].length());
          }
          if (iPos2 > 0) {
            typeName = ejbEntry.resourceName.substring(0, iPos2);
          }
          sbuf.append(earJarName)
              .append(typeName)
              .append(beanName);          
        } else if (fullPath[1].equals("connectionPoolModule") && i == 2) {
          KWEPMISubEntry dsSubEntry = null;
          dsSubEntry = (KWEPMISubEntry)cachedConfig.dataSources.get(fullPath[2]);
          if ( dsSubEntry==null  ) {   
            logger.error("e setInstruLevel - [" + fullPath[i] + "] " +
                                                "Wrong resource names");
            String[] errVars = new String[2];
            errVars[0] = "DB Pool for DataSource: " + fullPath[2];
            errVars[1] = serverName;
            logger.debug("< setInstruLevel - failed");
            throw new KWEPMIException(2, 114, errVars);
          }
          // A pool is addressed by its parent name followed by the data source name, both joined
          // with no separator.
          sbuf.append(dsSubEntry.parentName)
              .append(fullPath[2]);
        } else if (isJ2cModule && i == 2) {
          // The j2c resource name is kept out of the prefix. It must instead match the end of the
          // spec path, see the check below.
          resName = fullPath[i];
        } else {
          sbuf.append(fullPath[i]);
        }
      } else {
        sbuf.append(fullPath[i]);
      }
    }

    inputName = sbuf.toString();
    sbuf.setLength(0);

    // In base mode, a path that joins to exactly "pmiwlmModule" is rejected with 127 before any
    // PMI call.
    if (isBase && inputName.equals("pmiwlmModule")) {
      logger.warn("w setInstruLevel - Can not setup IL level, PmiMsg:");
      logger.debug("< setInstruLevel");
      
      throw new KWEPMIException(2, 127, fullPath);
    }

    PerfLevelSpec[] curSpecs = null;
 
    try {
      if (isBase)
        curSpecs = getBASEInstrumentationLevel(serverName);
      else
        curSpecs = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName,
                                                 serverName);
      if (curSpecs == null) {
        logger.error("e setInstruLevel - Can not get WAS PMI namespace");
        String[] errVars = new String[1];
        errVars[0] = serverName;
        logger.debug("< setInstruLevel");
        throw new KWEPMIException(1, 115, errVars);
      }
    } catch (PmiException e) {
      logger.error("e setInstruLevel", e);
      String[] errVars = new String[2];
      errVars[0] = serverName;
      if (isBase) 
        errVars[1] = e.toString();
      else
        errVars[1] = ibmPmiClient.getErrorMessage();

      logger.debug("< setInstruLevel");
      throw new KWEPMIException(1,119, errVars);
    }
  
    // Update the getInstrumentationLevel return object with what
    // user chose to change IL on
    boolean isModified = false;
    // Every spec whose joined path starts with inputName gets the new level, so a parent path such
    // as just "beanModule" changes all specs beneath it. Because the parts are joined with no
    // separator, a spec whose joined path only begins with the same characters also matches.
    for (int i = 0; i < curSpecs.length; i++) {
      String[] tempPath = curSpecs[i].getPath();
      for (int j = 0; j < tempPath.length; j++) {
        sbuf.append(tempPath[j]);
      }

      String tempName = sbuf.toString();
      sbuf.setLength(0);

      if (resName == null) {
        if (tempName.startsWith(inputName)) {
          curSpecs[i].setLevel(newLevel);
          isModified = true;   
        }
      } else {
        // For j2c, both the prefix and the resource-name suffix must match.
        if (isJ2cModule && tempName.startsWith(inputName) && (tempName.endsWith(resName))) {
          curSpecs[i].setLevel(newLevel);
          isModified = true;   
        }
      }
    }
    
    // When no spec matched, nothing is sent to the server.
    if ( !isModified ) {
      logger.warn("w setInstruLevel - Can not setup IL level, PmiMsg:");
      logger.debug("< setInstruLevel");
      
      throw new KWEPMIException(2, 110, fullPath);     
    }

    // Use PMI interface to set the instrumentation level for the input resource 
    try {
      if (isBase) {        
        setBASEInstrumentationLevel(serverName, curSpecs,true);
      } else {
        // The deployment manager client is preferred. When only the node agent is reachable, the
        // level is set there and a warning is logged. When neither is reachable, error 118 is
        // raised.
        getDmgrPmiClient();
        if (dmgrPmiClient != null) {
          dmgrPmiClient.setInstrumentationLevel(adminConfigNodeName, serverName, curSpecs, true);
        } else if (ibmPmiClient != null) {
          ibmPmiClient.setInstrumentationLevel(adminConfigNodeName, serverName, curSpecs, true);
          logger.warn("w The new PMI instrumentation levels have not been synchronized " +
                      "with the Cell Manager.");
        } else {
          logger.error("e setInstruLevel - Both Deployment Manager and Node Agent are not online");
          for (int i = 0; i < fullPath.length; i++) {
            sbuf.append(fullPath[i]).append("/");
          }         
          String[] errVars = new String[3];
          errVars[0] = sbuf.toString();
          errVars[1] = serverName;
          errVars[2] = "Deployment Manager and Node Agent are not online";
          logger.debug("< setInstruLevel - failed");
          throw new KWEPMIException(2, 118, errVars);
        }
      }

      // Update PMIConfigs with the new IL info when set succeeded.
      KWEPMIConfig curConfig = getPmiConfig(serverName);
      if (curConfig == null) {
        curConfig = new KWEPMIConfig();
      } else {
        curConfig.initialize();
      }
      curConfig.setPMIConfigData(nodeAdminClient, curSpecs, adminConfigNodeName, serverName);

      if (logger.isDebugEnabled()) {
        logger.debug("d setInstruLevel adding PMIConfigs entry for node,server: [" + 
                     adminConfigNodeName +
                     "," +
                     serverName +
                     "]");
      }
      wasPMIConfigs.put(serverName, curConfig);       
    } catch (PmiException e) {
      // The buffer is cleared so the error text holds only the joined fullPath.
      sbuf.setLength(0);
      for (int i = 0; i < fullPath.length; i++) {
        sbuf.append(fullPath[i]).append("/");
      }         
      String[] errVars = new String[3];
      logger.error("e setInstruLevel for [" + sbuf.toString() + "]", e);
      errVars[0] = sbuf.toString();
      errVars[1] = serverName;
      if (isBase) 
        errVars[2] = e.toString();
      else
        errVars[2] = ibmPmiClient.getErrorMessage();
      logger.debug("< setInstruLevel - failed");
      throw new KWEPMIException(2, 118, errVars);
    }
      
    logger.debug("< setInstruLevel");  
    
  }
  
  /**
   * The checks run in this order: level, then null path, then server name, then STARTED state. An
   * invalid level is therefore reported even when fullPath is null.
   */
  protected void checkSetInstrumentationSetup(String serverName, String[] fullPath, int newLevel) throws KWEPMIException {
    if (logger.isDebugEnabled()) {
      logger.debug("> setInstruLevel");
      StringBuffer sbuf = new StringBuffer(256);
      sbuf.append("Server = ").append(serverName).append(" FullPath = ");
      if (fullPath != null) 
        for (int i = 0; i < fullPath.length; i++)
          sbuf.append(fullPath[i]).append(" ");
      sbuf.append("NewLevel =").append(newLevel);
      logger.debug("d parms\n" + sbuf.toString());
    }    

    // Only the PMI levels 15, 7, 3, 1 and 0 are accepted
    if ( (newLevel != 15) && (newLevel != 7) &&
         (newLevel != 3 ) && (newLevel != 1) &&
         (newLevel != 0 ) ) {
      logger.error("e setInstruLevel - Wrong resource names passed " +
                   "when setting up instrumentation level");
      String[] errVars = new String[1];
      errVars[0] = new Integer(newLevel).toString();
      logger.debug("< setInstruLevel - failed");
      throw new KWEPMIException(2, 108, errVars);
    }
    if (fullPath == null) {
      logger.error("e setInstruLevel - Wrong resource names passed " +
                   "when setting up instrumentation level");
      String[] errVars = new String[1];
      errVars[0] = "Wrong resource names passed when setting up instrumentation level";
      logger.debug("< setInstruLevel - failed");
      throw new KWEPMIException(2, 109, errVars);
    }

    KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
     
    if ( serverEntry == null ) {
      logger.error("e setInstruLevel - Wrong WAS server name");
      String[] errVars = new String[1];
      errVars[0] = serverName;
      logger.debug("< setInstruLevel");        
      throw new KWEPMIException(2, 105, errVars); 
    }

    String status = serverEntry.getState();
    if (!"STARTED".equals(status)) {
      logger.error("e setInstruLevel - The WAS server instance stopped");
      String[] errVars = new String[1];
      errVars[0] = serverName;
      logger.debug("< setInstruLevel - failed");
      throw new KWEPMIException(2, 107, errVars);
    }
  }
  
  /**
   * True when name ends with any JSP_SUFFIX entry. A null name throws NullPointerException.
   */
  protected boolean isJSP(String name) {
    int size = KWEPMICanonicalNames.JSP_SUFFIX.length;
    
    for (int i = 0; i < size; i++) {
      if (name.endsWith(KWEPMICanonicalNames.JSP_SUFFIX[i])) return true;
    }
    
    return false;
  }
  
  protected boolean isBase(){
      return isBase;
  }
  
  /**
   * Each member is written as "name=value" followed by the delimiter. Its name comes from the
   * member's first data id. An empty collection yields "".
   */
  private String packACpdCollection(CpdCollection collection) {
    logger.debug("> packACpdCollection");
    
    StringBuffer sbuf = new StringBuffer(1000);
    int numCpds = collection.numDataMembers();
    if (numCpds > 0) {
      CpdData[] dataMembers = collection.dataMembers();
    
      String[]  pmiDataIdsMapping  = assignPmiDataIdsMapping(collection);
      int pmiDataIdsLength = pmiDataIdsMapping.length;
        
      try {
        for (int i = 0; i < numCpds; i++) {
          int[] dataIds = dataMembers[i].getDescriptor().getDataIds();
          // Ids beyond the mapping, or mapped to "", are skipped.
          if ((dataIds[0] < pmiDataIdsLength) && !(pmiDataIdsMapping[dataIds[0]].equals(""))) {
            sbuf.append(pmiDataIdsMapping[dataIds[0]])
                .append('=')
                .append(getPerfValue(dataMembers[i].getValue()))
                .append(delimiter);
          }
        }
      } catch (ArrayIndexOutOfBoundsException e) {
        if (logger.isDebugEnabled()) {
          logger.debug("d Encountered dataIds element not in CanonicalNames");
        }
      }
    }
    
    logger.debug("< packACpdCollection");
    
    return sbuf.toString();
  }

  private static final String NEWLINE        = System.getProperty("line.separator");
  private static Logger logger = null;

  private HashMap   adminclients;
  
  /**
   * Appended after every packed name=value pair.
   */
  protected char delimiter = '\n';
  
  private String adminConfigNodeName;

  private PmiClient dmgrPmiClient;

}
