package com.rallanix.kwe.was5;
import com.rallanix.kwe.workanalysis.StringMask;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiDataInfo;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.Statistic;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import org.apache.log4j.Logger;

public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {

  private static final String NEWLINE = System.getProperty("line.separator");

  private String nodeName = null;

  //PmiClient used when not in base mode
  private PmiClient ibmPmiClient;

  private static KWEPMIClient pmiClient;

  protected HashMap wasPMIConfigs;

  private AdminClient cellAdminClient = null;

  private String cellName = null;

  private String cellManagerJVMName = null;

  private AdminClient nodeAdminClient = null;

  private static Logger logger = null;

  private static boolean isBase = false;

  private HashMap pmiclients;
  private HashMap adminclients;

  /**
   * This adds a derived "free pool" range statistic to stat and to each direct sub-stat that has
   * both the pool size and active thread statistics. If the parent lacks either one, nothing is
   * added anywhere.
   */
  private void addFreePoolStatistic(com.ibm.websphere.pmi.stat.Stats stat, String extAttrName, int extAttrId) {
    if( logger.isDebugEnabled() ) {
      logger.debug("> addFreePoolStatistic");
    }

    String POOL_SIZE = "threadPoolModule.poolSize";
    String ACTIVE_POOL_SIZE = "threadPoolModule.activeThreads";

    RangeStatisticImpl newStat = null;
    Statistic avgPoolStat = (Statistic)stat.getStatistic(POOL_SIZE);
    Statistic avgActivePoolStat = (Statistic)stat.getStatistic(ACTIVE_POOL_SIZE);

    if (avgPoolStat != null && avgActivePoolStat != null && (avgPoolStat.getDataInfo().getType() == 5) ) {  // only do ranges stats

      RangeStatisticImpl rs1 = (RangeStatisticImpl)avgPoolStat;

      RangeStatisticImpl rs2 = (RangeStatisticImpl)avgActivePoolStat;

      // Free equals pool size minus active threads. For example, 10 minus 3 gives 7 free, and
      // integrals of 5000 minus 2000 give 3000; both values use the pool size statistic's time
      // window.
      long current = rs1.getCurrent() - rs2.getCurrent();    // a - b = c
      long integral = rs1.getIntegral() - rs2.getIntegral(); // a - b = c
      long startTime = rs1.getStartTime();
      long lastSampleTime = rs1.getLastSampleTime();
      String desc = "Average free pool size";
      String unit = rs2.getUnit();

      // assign the same level to new statistic as activeThreads
      int level = rs2.getDataInfo().getLevel();

      // create a new PmiDataInfo object and assign it to the new stats
      PmiDataInfo newDataInfo = new PmiDataInfo(extAttrId, extAttrName, 5, level, desc);

      newStat = new RangeStatisticImpl(extAttrId, extAttrName, unit, desc, startTime, lastSampleTime);
      newStat.setDataInfo(newDataInfo);

      // The water marks are copied from the pool size statistic and are not adjusted for active
      // threads.
      newStat.set(rs1.getLowWaterMark(),
                  rs1.getHighWaterMark(),
                  current,
                  integral,
                  startTime, lastSampleTime);

      // add the new statistic  to the parent stats.
      stat.add(newStat);

      // add the ThreadPool Average stats to module stats      
      com.ibm.websphere.pmi.stat.Stats[] subStatsList = stat.getSubStats();      
      int len = subStatsList.length;
     
      // The unit and description of sub-stat statistics come from the parent's active thread
      // statistic.
      for (int idx = 0; idx < len; idx++) {
        com.ibm.websphere.pmi.stat.Stats subStats = subStatsList[idx];
         
        avgPoolStat = (Statistic)subStats.getStatistic(POOL_SIZE);
        avgActivePoolStat = (Statistic)subStats.getStatistic(ACTIVE_POOL_SIZE);

              // must have both POOL_SIZE and ACTIVE_POOL_SIZE
        if (avgPoolStat != null && avgActivePoolStat != null) {
          rs1 = (RangeStatisticImpl)avgPoolStat;
          rs2 = (RangeStatisticImpl)avgActivePoolStat;

          current = rs1.getCurrent() - rs2.getCurrent();    // a - b = c
          integral = rs1.getIntegral() - rs2.getIntegral(); // a - b = c
          startTime = rs1.getStartTime();
          lastSampleTime = rs1.getLastSampleTime();

          newStat = new RangeStatisticImpl(extAttrId, extAttrName, unit, desc, startTime, lastSampleTime);

          // newDataInfo is one object shared by the parent statistic and every sub-stat statistic
          // created here, so this setLevel call changes the level seen by all of them, not only by
          // the new one.
          newDataInfo.setLevel(rs2.getDataInfo().getLevel());
          newStat.setDataInfo(newDataInfo);

          newStat.set(rs1.getLowWaterMark(),
                      rs1.getHighWaterMark(),
                      current,
                      integral,
                      startTime, lastSampleTime);

          // add the new statistic  to the parent stats.
          subStats.add(newStat);
        }
      } // end of for loop
    }
    else {
      if( logger.isDebugEnabled() ) {
        logger.debug("< addFreePoolStatistic - Empty Average Pool Stat");
      }
      // nothing to add without both pool range statistics
      return;
    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< addFreePoolStatistic");
    }
  }

  //Summarizes the J2C connection pool information
  public void preprocessJ2CConnPoolStats(com.ibm.websphere.pmi.stat.Stats stat, int sampleType) {

    if( logger.isDebugEnabled() ) {
      logger.debug("> preprocessJ2CConnPoolStats");
    }

    //remove the stats for JMS connections
    removeJMSConnectionsStats(stat);

    // JMS managed connection stats must be removed first, so the summaries below neither sum them
    // nor keep them in the server totals.
    String[] j2cCounterNames = assignPmiDataIdsMapping(stat, sampleType);
    int len = j2cCounterNames.length;

    for (int i = 0; i < len; i++) {
      // skip unmapped counters
      if (!j2cCounterNames[i].equals("")) {
        // Counter names are relative, so the module prefix is added to form the full statistic
        // name.
        this.calculateJ2CServerSummary(stat, "j2cModule." + j2cCounterNames[i]);
      }
    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< preprocessJ2CConnPoolStats");
    }

  }

  private void removeJMSConnectionsStats(com.ibm.websphere.pmi.stat.Stats serverStat) {
    if( logger.isDebugEnabled() ) {
      logger.debug("> removeJMSConnectionsStats");
    }
    
    //get the jmsConnections stats
    com.ibm.websphere.pmi.stat.Stats jmsSubStat = serverStat.getStats("jmsConnections");

    if (jmsSubStat != null) {

      boolean jmsConnPresent = false;

      ArrayList jmsFactoryStatsList = new ArrayList();

      com.ibm.websphere.pmi.stat.Stats[] statsList = jmsSubStat.getSubStats();
      int len = statsList.length;

      for (int i = 0; i < len; i++) {
        com.ibm.websphere.pmi.stat.Stats substat = statsList[i];
        String name = substat.getName();

        // Any sub-stat whose name lacks this marker is kept as a factory entry.
        if (name.indexOf("$JMSManagedConnection@") == -1) {
          // copy the stats that is not 'JMSManagedConnection'
          jmsFactoryStatsList.add(substat);
        }
        else {
          // if the stats name has 'JMSManagedConnection'. subtract it from the parent's total.
          subtractStatistic(jmsSubStat, substat);
          // A managed connection is counted in both the jmsConnections total and the server total,
          // so it is taken out of both.
          subtractStatistic(serverStat, substat);
          jmsConnPresent = true;
        }
      }

      // The sub-stat list is replaced only when something was removed; otherwise the original list
      // stays in place.
      if (jmsConnPresent) {
        jmsSubStat.setSubStats(jmsFactoryStatsList);
      }
    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< removeJMSConnectionsStats");
    }
  }

  private void subtractStatistic(com.ibm.websphere.pmi.stat.Stats stat1, com.ibm.websphere.pmi.stat.Stats stat2) {
    if( logger.isDebugEnabled() ) {
      logger.debug("> subtractStatistic");
    }

    Statistic[] statisticList = ((Statistic[])stat1.getStatistics());

    if (statisticList == null) {
      // don't do anything
      return;
    }

    int len = statisticList.length;

    for (int i = 0; i < len; i++) {

      Statistic stat1Statistic = statisticList[i];

      //only subtracting counter statistics
      if (stat1Statistic.getDataInfo().getType() != 5) {

        int propId = stat1Statistic.getId();

        String propName = stat1Statistic.getName();

        // Statistics are paired by id, and one missing from stat2 is left unchanged.
        Statistic stat2Statistic = stat2.getStatistic(propId);

        if (stat2Statistic != null) {
          //stat1 = stat1 - stat2
          stat1Statistic.update(stat1Statistic.delta(stat2Statistic));
        }
      }
    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< subtractStatistic");
    }
  }

  private void calculateJ2CServerSummary(com.ibm.websphere.pmi.stat.Stats stat,
                                                String propName) {
    if( logger.isDebugEnabled() ) {
      logger.debug("> calculateJ2CServerSummary");
    }

    com.ibm.websphere.pmi.stat.Stats[] level1SubStats = null;
    com.ibm.websphere.pmi.stat.Stats[] level2SubStats = null;

    Statistic perfStat = null;

    // set up the RangeStatistic variables
    long startTime;
    long sampleTime;
    double dIntegral = 0.0d;

    perfStat = (Statistic)stat.getStatistic(propName);

    // dont do anything if an empty perfStat object is returned
    if (perfStat == null) {
      if( logger.isDebugEnabled() ) {
        logger.debug("< calculateJ2CServerSummary - Null PerfStat Object");
      }
      return;
    }

    int statType = perfStat.getDataInfo().getType();

    // Only type 5 statistics are rebuilt; any other type leaves the server statistic as it was.
    switch (statType) {

      case 5:
        RangeStatisticImpl serverStatistic = (RangeStatisticImpl)perfStat;

        double totalValue = 0.0d;
        RangeStatisticImpl factPerfStat = null;

        double integral = 0.0d;
        double dStartTime = 0.0d;
        double dSampleTime = 0.0d;
        double average = 0.0d;

        // Only statistics two levels down are summed; a statistic kept directly on a first-level
        // sub-stat is not counted.
        level1SubStats = (com.ibm.websphere.pmi.stat.Stats[])stat.getSubStats();
        int len = level1SubStats.length;

        for (int i = 0;i < len; i++) {
          com.ibm.websphere.pmi.stat.Stats factStats = level1SubStats[i];
          level2SubStats = (com.ibm.websphere.pmi.stat.Stats[])factStats.getSubStats();

          if (level2SubStats != null) {
            int len2 = level2SubStats.length;
            for (int j = 0; j < len2; j++) {
              com.ibm.websphere.pmi.stat.Stats factStats2 = level2SubStats[j];
              factPerfStat = (RangeStatisticImpl)factStats2.getStatistic(propName);

              if (factPerfStat != null) {
                integral = factPerfStat.getIntegral();
                dStartTime = factPerfStat.getStartTime();
                dSampleTime = factPerfStat.getLastSampleTime();
                average = 0.0d;
                // This guards against division by zero when no time has passed since the start;
                // such a child adds 0 to the total.
                if (dSampleTime > dStartTime) {
                  average = integral / (dSampleTime - dStartTime);
                }
                totalValue += average;
              }
            }
          }
        }

        startTime = serverStatistic.getStartTime();
        sampleTime = serverStatistic.getLastSampleTime();

        // The summed per-child averages are stretched over the server's own time window, so the
        // server average comes out as their sum. For example, averages 4 and 6 over a 60000 window
        // give an integral of 600000.
        dIntegral = totalValue * (sampleTime - startTime);

        // Only the integral is replaced, rounded to a long. The low and high water marks and the
        // current value keep the server's own figures.
        serverStatistic.set(serverStatistic.getLowWaterMark(),
                            serverStatistic.getHighWaterMark(),
                            serverStatistic.getCurrent(),
                            Math.round(dIntegral),
                            startTime, sampleTime);

  

        break;

    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< calculateJ2CServerSummary");
    }
  }

  public List restartApps(String _AppServerName, String _NodeName, String _AppMasks)
         throws KWEPMIException
  {
    // The result stays null when no masks are given, or when base mode finds no AdminClient for
    // the server name.
    List ReturnList = null;

    //A null or empty list of app masks basically means to not do anything
    if( _AppMasks != null && _AppMasks.length() > 0)
    {
      // Empty tokens between commas are skipped, so an input of only commas restarts nothing.
      StringTokenizer AppMaskTokenizer = new StringTokenizer( _AppMasks, "," );
      //Convert the app masks into a list of StringMask objects
      ArrayList AppMaskList = new ArrayList();
      while( AppMaskTokenizer.hasMoreTokens() )
      {
        String NextAppMask = AppMaskTokenizer.nextToken();
        AppMaskList.add( new StringMask(NextAppMask, true) );
      }

      if( isBase )
      {
        //In base mode, search through the app servers specified in the configuration file
        //until an AdminClient gets found for the specified app server name.   That AdminClient
        //is then used to restart applications.
        Iterator AdminClientIterator = adminclients.entrySet().iterator();
        while( AdminClientIterator.hasNext())
        {
          Map.Entry NextEntry = (Map.Entry)AdminClientIterator.next();
          if( _AppServerName.equals((String)NextEntry.getKey()) )
          {
            AdminClient NextAdminClient = (AdminClient) NextEntry.getValue();
            //call restartAppsOnAdminClient only passing the specified AdminClient
            ReturnList = restartAppsOnAdminClient( NextAdminClient, AppMaskList, _AppServerName );
            break;
          }
        }
      }
      else  //not in base mode
      {
        //Create the cellAdminClient if it does not exist yet
        if( cellAdminClient == null )
        {
          // If the cell client still cannot be created, restartAppsOnAdminClient gets null and
          // returns an empty list.
          createCellAdminClient();
        }

        //In a non-base situation, only use the cellAdminClient,
        //with no server name so that the query is not limited to one app server.
        ReturnList = restartAppsOnAdminClient( cellAdminClient, AppMaskList, null );
      }
    }

    return ReturnList;
  }


  //_AC is the AdminClient to use
  //_ListOfAppMasks is a list of StringMask objects (parsed App masks)
  //_ServerName (optional-can be null) is appended to the MBean query used to return MBeans
  private List restartAppsOnAdminClient(AdminClient _AC, List _ListOfAppMasks, String _ServerName)
          throws KWEPMIException
  {
    if( logger.isDebugEnabled() ) {
      logger.debug("> restartAppsOnAdminClient");
    }

    StringBuffer PropList = null;
    List ReturnList = new ArrayList();

    try {

      //Create the query string now, not based on app name, since will need if an exception gets thrown
      //before we even get to the point of trying to stop apps
      if( _AC != null )
      {
        //PropList is the MBean search criteria string.
        //KWE only uses the AppManagement MBean, so that MBean gets added to criteria
        PropList = new StringBuffer( "WebSphere:cell=" + cellName + ",name=AppManagement" );

        //If _ServerName is not null, then add node and server info to criteria
        if( _ServerName != null )
        {
          // The node in the query comes from the nodeName field, not from the node name passed to
          // restartApps.
          PropList.append( ",node=" + nodeName + ",process=" + _ServerName );
        }

        //Always have wildcard char to end of criteria
        PropList.append( ",*" );

        //Query for the specified AppManagement MBeans
        Set AllMBeans = _AC.queryNames(new ObjectName( PropList.toString() ), null);

        // If no AppManagement MBean matches, an empty list is returned and nothing is restarted.
        if( !AllMBeans.isEmpty() )
        {
          //Only the first AppManagement MBean found is used
          ObjectName AppManagement = (ObjectName) AllMBeans.iterator().next();

          //Get a list of ALL applications for this AppServer (even ones not matching app mask)
          Vector VectorOfAllApps =
            (Vector) _AC.invoke(AppManagement, "listApplications",
                                new Object[]{new Hashtable(), null},
                                new String[]{"java.util.Hashtable", "java.lang.String"});

          if( VectorOfAllApps != null )
          {
            int NumApps = VectorOfAllApps.size();
            //OuterLoop
            for( int i = 0 ; i < NumApps ; i++ )
            {
              String NextApp = (String) VectorOfAllApps.get(i);

              //Do not try to reset the admin console app
              if( !NextApp.equals("adminconsole") )
              {
                //InnerLoop
                Iterator AppMaskIterator = _ListOfAppMasks.iterator();
                while( AppMaskIterator.hasNext() )
                {
                  StringMask NextAppMask = (StringMask) AppMaskIterator.next();

                  //If the current application name matches the current mask, restart the application
                  if( NextAppMask.matches( NextApp ) )
                  {
                    //Stop the application
                    _AC.invoke(AppManagement, "stopApplication",
                               new Object[]{NextApp, new Hashtable(), null},
                               new String[]{"java.lang.String", "java.util.Hashtable", "java.lang.String"});

                    //Start the application
                    _AC.invoke(AppManagement, "startApplication",
                               new Object[]{NextApp, new Hashtable(), null},
                               new String[]{"java.lang.String", "java.util.Hashtable", "java.lang.String"});

                    //Add the application name to the log of what gets restarted
                    ReturnList.add( NextApp );

                    //Break out of the InnerLoop search loop (for current app)
                    break;
                  }
                } //InnerLoop

              }

            } //OuterLoop

          } //End if(VectorOfAllApps != null) stmt
        } //End if(AllMBeans.isEmpty)
      } //End if(_AC != null) statement

    } catch (Exception _Ex) {
      // PropList is always set here, because every call that can throw runs after it is built.
      logger.error("e restartAppsOnAdminClient for [" + PropList.toString() + "]", _Ex);
      String[] errVars = new String[1];
      errVars[0] = PropList.toString();
      logger.debug("< restartAllAppsOnAdminClient - failed");
      // Any failure discards the list built so far, so applications already restarted before the
      // failure are not reported to the caller.
      throw new KWEPMIException(2, 116, errVars);
    }

    if( logger.isDebugEnabled() ) {
      logger.debug("< restartAppsOnAdminClient");
    }

    return ReturnList;
  }

  protected KWEPMISample getSample(
      String adminConfigNodeName, String serverName, ObjectName objName, StatDescriptor sd,
      boolean isRecursive, String pmiModule, String entryName, int sampleType,
      boolean isWASLevelSummary) throws KWEPMIException {
    String methodName = "getSample-3";
    if( logger.isDebugEnabled() ) {
      logger.debug("> " + methodName + " " + serverName);
    }

    com.ibm.websphere.pmi.stat.Stats pmiStat = null;

    try {
      pmiStat = getStats(adminConfigNodeName, serverName, objName, sd, isRecursive);
    }
    catch (KWEPMIException e) {
      logger.error("e " + methodName + " - failed");
      throw e;
    }

    if (pmiStat == null) {
      if( logger.isDebugEnabled() ) {
        StringBuffer sBuff = new StringBuffer(256);
        sBuff.append("< ").append(methodName).append(" - empty sample: ")
              .append("[pmiModule - ").append(entryName == null ? pmiModule : entryName)
              .append(" ServerName - ").append(serverName).append("]");
        logger.debug(sBuff.toString());
      }

      // A missing stats object yields an empty sample of the requested type instead of an error.
      return new KWEPMISample(sampleType);
    }

    // Stats are adjusted in place before packing, so the sample reflects the preprocessed values.
    preprocessWASPmiStats(pmiStat, sampleType);

    KWEPMISample tempSam = null;

    tempSam = packSample(pmiStat, sampleType, isWASLevelSummary, serverName);

    if( logger.isDebugEnabled() ) {
      logger.debug("d " + methodName + " - Sample" + NEWLINE + tempSam.toString());
      logger.debug("< " + methodName);
    }

    return tempSam;
  }

  protected com.ibm.websphere.management.AdminClient getAdminClient(
      String serverName) {
    com.ibm.websphere.management.AdminClient adminClient = null;

    // In base mode, a server without its own AdminClient falls back to the cell client, which may
    // itself be null.
    if (isBase) {
      adminClient = (com.ibm.websphere.management.AdminClient)adminclients.get(serverName);
      if( adminClient == null )
        adminClient = cellAdminClient;
    }
    else {
      // Outside base mode, only the cell manager JVM uses the cell client; every other server goes
      // through the node client.
      if (serverName.equals(cellManagerJVMName)) {
        adminClient = cellAdminClient;
      }
      else {
        adminClient = nodeAdminClient;
      }
    }

    return adminClient;
  }

  protected PmiClient getPmiClient(String serverName) {
    // In base mode, the per-server map returns null for a server without a PmiClient.
    return isBase ? (PmiClient)pmiclients.get(serverName) : ibmPmiClient;
  }

  protected static Logger getLogger() {
    return logger;
  }

  protected String getServerName( AdminClient adminClient, ObjectName serverMBean )
      throws ReflectionException, MBeanException, ConnectorException, Exception
  {
    String name = null;
    try
    {
      name = (String)adminClient.invoke( serverMBean, "getName", null, null );
    }
    catch (InstanceNotFoundException ex)
    {
      // Only InstanceNotFoundException is wrapped here; the other declared exceptions pass through
      // unchanged.
      throw new Exception("Attribute name not found in server MBean: " + ex.getMessage());
    }
    return name;
  }

  protected String getServerPid( AdminClient adminClient, ObjectName serverMBean )
      throws ReflectionException, MBeanException, ConnectorException, Exception
  {
    String pid = null;
    try
    {
      pid = (String)adminClient.invoke( serverMBean, "getPid", null, null );
    }
    catch (InstanceNotFoundException ex)
    {
      throw new Exception("Attribute pid not found in server MBean: " + ex.getMessage());
    }
    return pid;
  }

  protected String getServerState( AdminClient adminClient, ObjectName serverMBean )
      throws ReflectionException, MBeanException, ConnectorException, Exception
  {
    String state = null;
    if (logger.isDebugEnabled())
    {
      logger.debug("> getServerState");
      logger.debug("d getServerState - MBean = " + serverMBean);
    }
    try
    {
      state = (String)adminClient.invoke( serverMBean, "getState", null, null );
    }
    catch (InstanceNotFoundException ex)
    {
      logger.error("e getServerState - " + ex);
      logger.debug("< getServerState");
      throw new Exception("Attribute state not found in server MBean: " + ex.getMessage());
    }
    logger.debug("< getServerState");
    return state;
  }

  public String getInstrumentationLevels(String serverName) {
    logger.info("> getInstrumentationLevels");

    StringBuffer returnBuff = new StringBuffer();

    String levels = "";

    if (serverName != null) {

      // This branch reads the configs held by the static instance, while the branch for all
      // servers reads this instance's map.
      KWEPMIConfig config = (KWEPMIConfig)pmiClient.wasPMIConfigs.get(
          serverName);
      if (config != null) {
        levels = config.getPMIInstrumentationLevels();
      }

      // The output is "appserver=<name>;" followed by that server's levels, repeated per server
      // with no separator added between servers.
      returnBuff.append("appserver=").append(serverName).append(";");
      returnBuff.append(levels);
    }
    else {
      Iterator it = wasPMIConfigs.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry configEntry = (Map.Entry)it.next();
        String name = (String)configEntry.getKey();
        KWEPMIConfig config = (KWEPMIConfig)configEntry.getValue();

        if (config != null) {
          levels = config.getPMIInstrumentationLevels();
        }

        returnBuff.append("appserver=").append(name).append(";");
        returnBuff.append(levels);

      }
    }

    if( logger.isDebugEnabled() ) {
      // When all servers are listed, only the last server's levels are logged.
      logger.debug("Return String: " + levels);
      logger.info("< getInstrumentationLevels");
    }

    return returnBuff.toString();
  }

  /**
   * This class internally implements the listener for Notification Events regarding
   * the JVM Process from the Admin server
   */
  private class AdminNodeListener implements NotificationListener {
    /**
     * This method will handle the notification from the listened MBean.
     */
    public void handleNotification(Notification ntfyObj,
        Object handback) {
      logger.debug("> handleNotification");

      String messageType = ntfyObj.getType();
      String state = "uninitialized";

      if (messageType.equals("websphere.process.running") == true) {
        state = "STARTED";
      }
      else if (messageType.equals("websphere.process.stopping") == true) {
        state = "STOPPING";
      }
      else if (messageType.equals("websphere.process.stopped") == true) {
        state = "STOPPED";
      }
      else if (messageType.equals("websphere.process.starting") == true) {
        state = "STARTING";
      }
      else if (messageType.equals("websphere.process.failed") == true) {
        // A failed process is recorded the same as a stopped one.
        state = "STOPPED";
      }
      else {
        logger.debug("< handleNotification");
        //skip other message types
        return;
      }

      Properties userData = (Properties)ntfyObj.getUserData();
      String serverName = userData.getProperty("processName");

      if( logger.isDebugEnabled() ) {
        StringBuffer sBuff = new StringBuffer(128);
        sBuff.append(" d handleNotification: Application Server ").append(serverName).append(
            " status changed to ").append(state);
        logger.debug(sBuff.toString());
      }

      if (serverName != null) {

        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

        if (serverEntry != null) {

          serverEntry.setState(state);

          int serverStatus = serverEntry.getStatus();

          String pid = null;
          long startTime = -1;

          // Only in status 3 is the MBean cache rebuilt and a new pid read; a failure here is
          // logged, and the entry is still stored.
          if (serverStatus == 3) {

            //Cache new MBeans and ObjectName

            serverEntry.clearMBeanObjects();

            //Get the server entries with the right ObjectNames set for usage
            try
            {
              getPmiNameSpaces(serverName, true);
              getPmiConfig(serverName);
              if( serverEntry.serverOName != null )
              {
                //Set the kwe pid and start time here
                pid = getServerPid( nodeAdminClient, serverEntry.serverOName );
                // The start time stays -1 when the server MBean is not yet known or when the
                // lookup throws.
                startTime = getJVMStartTime( serverName, nodeAdminClient );
              }
              else
              {
                if( logger.isDebugEnabled() )
                  logger.debug(" d handleNotification: MBeans not yet available for server " + serverName);
              }
            }
            catch (Exception kwex) {
              logger.error("e " + "AdminNodeListener.handleNotification: " +
                        "Server MBean for server " + serverName + " cannot be retrieved.");
            }
          }

          if( serverStatus == 4 )
          {
            //MBeans are cleared when the app server is stopped
            serverEntry.clearMBeanObjects();
          }
          else
          {
            // For any status other than 3 or 4, pid and start time are reset to null and -1,
            // because they were never fetched.
            serverEntry.setPid( pid );
            serverEntry.setStartTime( startTime );
          }
          
          // The updated entry is written back even when the MBean lookup failed.
          putServerEntry(serverName, serverEntry);
        }
      }
      else {
        logger.debug("d AdminNodeListener.handleNotification: " +
            "Server name was not populated in the userData field of JMX Notifiation message.");
      }
      logger.debug("< handleNotification");
    }
  }

}
