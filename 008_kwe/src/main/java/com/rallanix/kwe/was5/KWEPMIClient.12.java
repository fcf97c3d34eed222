/*
 * Collects WebSphere PMI statistics and runs application and server administration through JMX
 * admin clients. getAdminClient and getPmiClient pick per-server clients from maps when isBase is
 * set; otherwise they pick the shared cell or node clients. getSample fetches Stats through
 * getStats, preprocesses them and packs them into a KWEPMISample, and an empty sample stands in
 * when no Stats come back. restartApps turns a comma-separated mask string into StringMask
 * objects, then stops and starts each matching application through the first AppManagement MBean
 * found. The inner listener turns process notifications into state strings and stores them in
 * server entries, refreshing pid and start time for one status value.
 */
package com.rallanix.kwe.was5;
import com.rallanix.kwe.workanalysis.StringMask;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.pmi.PmiConstants;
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

public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants
{
    /**
     * Separates the debug header from the sample text that getSample logs.
     */
    private final static String NEWLINE         = System.getProperty("line.separator");
    /**
     * Used as the node key in the AppManagement MBean pattern when a server name is given.
     */
    private String nodeName = null;
    private PmiClient ibmPmiClient;
    private AdminClient cellAdminClient = null;
    /**
     * Cell key in every AppManagement MBean pattern built by restartAppsOnAdminClient.
     */
    private String cellName = null;
    /**
     * In non-base mode, only the server with this name is routed to cellAdminClient; every other
     * name gets nodeAdminClient.
     */
    private String cellManagerJVMName = null;
    private AdminClient nodeAdminClient = null;
    private static Logger logger = null;
    /**
     * Static, so one flag sets, for every instance, whether clients come from the per-server maps
     * or from the shared cell and node clients.
     */
    private static boolean isBase = false;
    /**
     * Keyed by server name, with PmiClient values; read only when isBase is true.
     */
    private HashMap pmiclients;
    /**
     * Keyed by server name, with AdminClient values; used by getAdminClient and by the server-name
     * scan in restartApps.
     */
    private HashMap adminclients;

    /**
     * A helper method for merging J2C statistics from multiple resources
     * into a single summary set.  For range statistics, the time-weighted
     * averages of all factories below the given stat are summed and stored
     * as the integral of the server-level statistic.
     * 
     * @param stat Statistic to be summarized
     * @param propName Name of the property to be merged
     */
    private void calculateJ2CServerSummary(com.ibm.websphere.pmi.stat.Stats stat, String propName)
    {

        com.ibm.websphere.pmi.stat.Stats []level1SubStats = null; 
        com.ibm.websphere.pmi.stat.Stats []level2SubStats = null;

        // No statistic under propName means nothing to merge, so the Stats are left untouched.
        Statistic perfStat = (Statistic) stat.getStatistic(propName);
        if (perfStat == null)
        {
            return;
        }

        int statType = perfStat.getDataInfo().getType();

        // Only type 5 is merged; every other type leaves the statistic as it was.
        switch (statType)
        {
            case 5:
            {
                // The cast assumes a type 5 statistic is a RangeStatisticImpl, which both the
                // server stat and the factory stats below rely on.
                RangeStatisticImpl serverStatistic = (RangeStatisticImpl) perfStat;
                double totalValue=0.0;
                RangeStatisticImpl factPerfStat = null;
                double integralValue=0.0;

                // go to subcomponents of stat 
                level1SubStats = (com.ibm.websphere.pmi.stat.Stats[]) stat.getSubStats();
                // Without resources there is nothing to sum, and the server statistic keeps its
                // own integral.
                if (level1SubStats == null)
                {
                    break;
                }

                int len = level1SubStats.length;
                for (int i = 0; i < len; i++)
                {
                    // each level1SubStats is one resource
                    com.ibm.websphere.pmi.stat.Stats substat1 = level1SubStats[i];
                    

                    // go to subcomponents of factory
                    level2SubStats = (com.ibm.websphere.pmi.stat.Stats[]) substat1.getSubStats();

                    // Resources without factories add nothing to the total.
                    if (level2SubStats != null)
                    {

                        int len2 = level2SubStats.length;

                        for (int j = 0; j < len2; j++)
                        {
                            com.ibm.websphere.pmi.stat.Stats substat2 = level2SubStats[j];

                            // get the factory's RangeStatistic
                            factPerfStat = (RangeStatisticImpl) substat2.getStatistic(propName);
                                    
                            if (factPerfStat != null)
                            {
                                // Each factory's time-weighted average is its integral divided by
                                // its own sampling window.
                                integralValue = factPerfStat.getIntegral();
                                double dStartTime = factPerfStat.getStartTime();
                                double dSampleTime = factPerfStat.getLastSampleTime();              

                                double average=0;
                                // A window of zero or less leaves the average at 0, which avoids
                                // dividing by zero. For example, integral 600 with start 1000 and
                                // sample 1300 gives an average of 2.0.
                                if (dSampleTime > dStartTime)
                                {
                                    average=integralValue / (dSampleTime - dStartTime);
                                }

                                // Averages are summed across every factory of every resource, not
                                // averaged again.
                                totalValue += average;                       
                            }
                        }
                    }
                }
                                       
                long startTime = serverStatistic.getStartTime();
                long sampleTime = serverStatistic.getLastSampleTime();
                // Turns the summed average back into an integral over the server's own window. For
                // example, a total of 3.5 over start 100 and sample 300 gives 700.
                double dIntegral = totalValue * (sampleTime - startTime);
                // Watermarks, current value and times are kept, and only the integral is replaced
                // by its rounded value, so dividing it by the same window yields the summed
                // average.
                serverStatistic.set(serverStatistic.getLowWaterMark(),
                                serverStatistic.getHighWaterMark(),
                                serverStatistic.getCurrent(), Math.round(dIntegral),
                                startTime, sampleTime);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns null when the mask string is null or empty, or, in base mode, when no admin client
     * is keyed by _AppServerName; otherwise it returns the names restarted.
     */
    public List restartApps(String _AppServerName, String _NodeName, String _AppMasks)
        throws KWEPMIException
    {
        List ReturnList = null;
        if ((_AppMasks != null) &&
            (_AppMasks.length() > 0))
        {
            // StringTokenizer drops empty tokens, so "a,,b" yields two masks.
            StringTokenizer AppMaskTokenizer = new StringTokenizer(_AppMasks, ",");
            ArrayList AppMaskList = new ArrayList();
            while (AppMaskTokenizer.hasMoreTokens())
            {
                String NextAppMask = AppMaskTokenizer.nextToken();
                AppMaskList.add(new StringMask(NextAppMask,true)); 
            }
            // Base mode restarts only on the admin client whose map key equals the server name;
            // the scan stops at the first match.
            if (isBase)
            {
                Iterator AdminClientIterator = adminclients.entrySet().iterator();
                while (AdminClientIterator.hasNext()) 
                {
                    Map.Entry NextEntry = (Map.Entry) AdminClientIterator.next();
                    if (_AppServerName.equals((String) NextEntry.getKey()))
                    {
                        AdminClient NextAdminClient = (AdminClient )NextEntry.getValue();
                        ReturnList = restartAppsOnAdminClient(NextAdminClient, 
                                                              AppMaskList, 
                                                              _AppServerName);
                        break;
                    }
                }
            }
            else
            {
                // Cell mode creates the cell client on first use. It passes no server name, so the
                // MBean pattern has no node or process keys.
                if (cellAdminClient == null)
                {
                    createCellAdminClient();
                }
                ReturnList = restartAppsOnAdminClient(cellAdminClient, 
                                                      AppMaskList, 
                                                      null);
            }
        }
        return ReturnList;
    }

    /**
     * Builds the pattern
     * "WebSphere:cell=<cellName>,name=AppManagement[,node=<nodeName>,process=<server>],*". The
     * list comes back empty when _AC is null or no MBean matches.
     */
    private List restartAppsOnAdminClient(AdminClient _AC,
                                          List _ListOfAppMasks,
                                          String _ServerName)
        throws KWEPMIException
    {
        logger.debug("> restartAppsOnAdminClient");
        StringBuffer PropList = null; 
        List ReturnList = new ArrayList();
        try
        {
            if (_AC != null)
            {
                PropList = new StringBuffer("WebSphere:cell=" + 
                                                        cellName +
                                                        ",name=AppManagement");
                if (_ServerName != null)
                {
                    PropList.append(",node=" + nodeName +
                                    ",process=" + _ServerName);
                }
                // The trailing "*" makes this a pattern, so MBeans with extra key properties still
                // match.
                PropList.append(",*");
                Set AllMBeans = _AC.queryNames(new ObjectName(PropList.toString()),null);
                if (!AllMBeans.isEmpty())
                {
                    // If several MBeans match, only the first one the set's iterator returns is
                    // used.
                    ObjectName AppManagement = (ObjectName)AllMBeans.iterator().next();
                    // JMX invoke picks the operation by this signature array, so its type names
                    // must match the argument array entry for entry.
                    Vector VectorOfAllApps = (Vector)_AC.invoke(AppManagement,
                                                                "listApplications",
                                                                new Object[] {new Hashtable(),null},
                                                                new String[] {"java.util.Hashtable","java.lang.String"});
                    if (VectorOfAllApps != null)
                    {
                        int NumApps = VectorOfAllApps.size();
                        for(int i=0;i<NumApps;i++)
                        {
                            String NextApp = (String)VectorOfAllApps.get(i);
                            // The application named "adminconsole" is never restarted, even when a
                            // mask matches it.
                            if (!NextApp.equals("adminconsole"))
                            {
                                Iterator AppMaskIterator = _ListOfAppMasks.iterator();
                                while (AppMaskIterator.hasNext())
                                {
                                    StringMask NextAppMask = (StringMask)AppMaskIterator.next();
                                    // The first matching mask triggers the restart, and the break
                                    // stops the mask loop, so an application that matches several
                                    // masks is restarted and listed only once.
                                    if (NextAppMask.matches(NextApp))
                                    {
                                        // Stop runs before start. If stop throws, start is never
                                        // attempted for that application.
                                        _AC.invoke(AppManagement,
                                                   "stopApplication",
                                                   new Object[] {NextApp,new Hashtable(),null},
                                                   new String[] {"java.lang.String","java.util.Hashtable","java.lang.String"});
                                        _AC.invoke(AppManagement,
                                                   "startApplication",
                                                   new Object[] {NextApp,new Hashtable(),null},
                                                   new String[] {"java.lang.String","java.util.Hashtable","java.lang.String"});
                                        ReturnList.add(NextApp);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception _Ex)
        {
            // Any failure, including one part way through the loop, becomes a KWEPMIException that
            // carries the pattern. Applications already restarted stay restarted, and the names
            // gathered so far are lost.
            logger.error("e restartAppsOnAdminClient for [" + PropList.toString() + "]",_Ex);
            String[] errVars = new String[1];
            errVars[0] = PropList.toString();
            logger.debug("< restartAllAppsOnAdminClient - failed");
            throw new KWEPMIException(2, 116, errVars);
        }
        logger.debug("< restartAppsOnAdminClient");
        return ReturnList;
    }

    
    /**
     * Throws only what getStats throws. When getStats returns null, the caller gets an empty
     * sample of sampleType instead of an error.
     */
    protected KWEPMISample getSample(String adminConfigNodeName,
                           String serverName,
                           ObjectName objName,
                           StatDescriptor sd,
                           boolean isRecursive,
                           String pmiModule,
                           String entryName,
                           int sampleType,
                           boolean isWASLevelSummary)
                           throws KWEPMIException {
        String methodName = "getSample-3";
        if (logger.isDebugEnabled())
            logger.debug("> " + methodName + " " + serverName);
         
        com.ibm.websphere.pmi.stat.Stats pmiStat = null; 
        try
        {
            pmiStat = getStats(adminConfigNodeName,
                               serverName,
                               objName,
                               sd,
                               isRecursive);
        }
        catch(KWEPMIException e)
        {
            logger.error("e " + methodName + " - failed");
            // The exception is logged here and rethrown unchanged, so callers still see its codes.
            throw e;
        }
        
        if (pmiStat == null) {
            if (logger.isDebugEnabled()) {
                StringBuffer sBuff = new StringBuffer(256);
                sBuff.append("< ").append(methodName)
                .append(" - empty sample: ")
                .append("[pmiModule - ")
                .append((entryName == null)?pmiModule:entryName)
                .append(" ServerName - ").append(serverName)
                .append("]");
                logger.debug(sBuff.toString());
            }
            return new KWEPMISample(sampleType);
        }
        
        // Preprocessing runs before packSample, so the sample is built from the Stats it has
        // changed.
        preprocessWASPmiStats(pmiStat, sampleType);
        KWEPMISample tempSam = null;
        tempSam = packSample(pmiStat, sampleType, isWASLevelSummary, serverName);
        if (logger.isDebugEnabled())
            logger.debug("d " + methodName + " - Sample" + NEWLINE + tempSam.toString());
        logger.debug("< " + methodName);
        return tempSam;
    }
    /**
     * Base mode looks up the server's own client and falls back to cellAdminClient when there is
     * none. Non-base mode chooses by comparing with cellManagerJVMName.
     */
    protected AdminClient getAdminClient(String serverName)
    {
        AdminClient adminClient = null;
        if (isBase)
        {
            adminClient = (AdminClient)adminclients.get(serverName);
            if (adminClient == null)
            {
                adminClient = cellAdminClient;
            }
        }
        else
        {
            if (serverName.equals(cellManagerJVMName))
            {
                adminClient = cellAdminClient;
            }
            else
            {
                adminClient = nodeAdminClient;
            }
        }
        return adminClient;
    }
    
    /**
     * In base mode this is null for a server with no map entry; in other modes every server shares
     * ibmPmiClient.
     */
    protected PmiClient getPmiClient(String serverName) {
        return isBase? (PmiClient) pmiclients.get(serverName): ibmPmiClient;
    }

    protected static Logger getLogger()
    {
        return logger;
    }

    /**
     * Invokes the MBean's no-argument getName operation. A missing MBean is rethrown as a plain
     * Exception with its message, and every other exception passes through unchanged.
     */
    protected String getServerName(AdminClient adminClient, ObjectName serverMBean) throws
        ReflectionException,
        MBeanException,
        ConnectorException,
        Exception {
        String name = null;
        try {
            name = (String) adminClient.invoke(serverMBean, "getName", null, null);
        } catch (InstanceNotFoundException ex) {
            throw new Exception("Attribute name not found in server MBean: " +
                                ex.getMessage());
        }
        return name;
    }
    /**
     * Same pattern as getServerName, using the getPid operation.
     */
    protected String getServerPid(AdminClient adminClient, ObjectName serverMBean) throws
        ReflectionException,
        MBeanException,
        ConnectorException,
        Exception {
        String pid = null;
        try {
            pid = (String) adminClient.invoke(serverMBean, "getPid", null, null);
        } catch (InstanceNotFoundException ex) {
            throw new Exception("Attribute pid not found in server MBean: " +
                                ex.getMessage());
        }
        return pid;
    }

    /**
     * Same pattern as getServerName, using getState, with debug entry and exit logging added.
     */
    protected String getServerState(AdminClient adminClient, ObjectName serverMBean) throws
        ReflectionException,
        MBeanException,
        ConnectorException,
        Exception {
        String state = null;
        if (logger.isDebugEnabled())
        {
            logger.debug("> getServerState");
            logger.debug("d getServerState - MBean = " + serverMBean);
        }
        try {
            state = (String)adminClient.invoke(serverMBean, "getState", null, null);
        } catch (InstanceNotFoundException ex) {
            logger.error("e getServerState - " + ex);
            logger.debug("< getServerState");
            throw new Exception("Attribute state not found in server MBean: " +
                                ex.getMessage());
        }
        logger.debug("< getServerState");
        return state;
    }

    /**
       Listens for WebSphere process state notifications and updates the
       matching server entry.
     */
    private class AdminNodeListener implements NotificationListener {
        /**
         * Notification types outside the five process types return early and change no entry.
         */
        public void handleNotification(Notification ntfyObj,
                                       Object handback) {

            logger.debug("> handleNotification");
            String messageType = ntfyObj.getType();
            String state = "uninitialized";

            if (messageType.equals("websphere.process.running")) {
                state = "STARTED";
            }
            else if (messageType.equals("websphere.process.stopping")) {
                state = "STOPPING";
            }
            else if (messageType.equals("websphere.process.stopped")) {
                state = "STOPPED";
            }
            else if (messageType.equals("websphere.process.starting")) {
                state = "STARTING";
            }
            else if (messageType.equals("websphere.process.failed")) {
                /* a failed process is treated as stopped */
                state = "STOPPED";
            }
            else {
                logger.debug("< handleNotification");
                return;
            }
            // The server name comes from the processName property of the notification's Properties
            // user data; the cast assumes that is the user data type.
            Properties userData = (Properties) ntfyObj.getUserData();
            String serverName = userData.getProperty("processName");

            if (logger.isDebugEnabled()) {
                StringBuffer sBuff = new StringBuffer(128);
                sBuff.append(" d handleNotification: ")
                
                .append("Application Server ")
                .append(serverName)
                .append(" status changed to ")
                .append(state);
                logger.debug(sBuff.toString());
            }
            if (serverName != null) {
                // Servers without a stored entry are ignored.
                KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
                if (null != serverEntry) {
                    serverEntry.setState(state);
                    // Status is read only after setState, so the checks below use the entry as
                    // just updated.
                    int serverStatus = serverEntry.getStatus();
                    String pid = null;
                    // These defaults are what gets stored when status is not 3 or when retrieval
                    // fails.
                    long startTime = -1L;
                    // Only status 3 tries to fetch a fresh pid and JVM start time, and it always
                    // does so through nodeAdminClient.
                    if (serverStatus == 3) {

                        // retrieve the pid and start time

                        // the node admin client is always used here
                    
                        try {
                            KWEPMIConfig pmiConfig;
                            
                            // Name spaces are refreshed before the config is read, and the config
                            // is used only when it names a server MBean.
                            getPmiNameSpaces(serverName,true);
                            pmiConfig = getPmiConfig(serverName);
                            if (pmiConfig != null &&
                                pmiConfig.serverOName != null) {
                                
                                // get the server's pid
                                pid = getServerPid(nodeAdminClient, pmiConfig.serverOName);
                                // get the server's JVM start time
                                startTime = getJVMStartTime(serverName, nodeAdminClient);
                            }
                            else {
                                if (logger.isDebugEnabled())
                                    logger.debug(" d handleNotification: " +
                                                 "MBeans and PMI data not available for server " +
                                                 serverName);
                            }
                        }
                        catch (Exception kwex) {
                            logger.error("e AdminNodeListener.handleNotification: " +
                                         "Server MBean for server " +
                                         serverName +
                                         " cannot be retrieved.");
                        }
                    }
                    // Status 4 keeps the old pid and start time. Any other status overwrites them,
                    // with null and -1 unless status 3 fetched real values.
                    if (serverStatus != 4) {
                        serverEntry.setPid(pid);
                        serverEntry.setStartTime(startTime);
                    }
                    // The entry is stored again under its name after being changed in place.
                    putServerEntry(serverName, serverEntry);
                }
            }
            else {
                logger.debug("d AdminNodeListener.handleNotification: Server name was not populated in the userData field of JMX Notifiation message.");
            }
            logger.debug("< handleNotification");
        }
    }                                      

}
