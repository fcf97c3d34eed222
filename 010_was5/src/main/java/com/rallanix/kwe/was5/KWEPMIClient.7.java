package com.rallanix.kwe.was5;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.statistics.Stats;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import javax.management.ObjectName;
import org.apache.log4j.Logger;

/**
 * Reads WebSphere PMI data and packs it into KWEPMISample rows of delimiter-separated key=value
 * fields. In base mode (isBase) clients are kept per server in pmiclients and adminclients;
 * otherwise the node-level clients are shared.
 */
public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {
    // Global Variables and Constants
    private static KWEPMIClient pmiClient = null;
    /**
     * Used in debug output to put a dumped sample on its own lines.
     */
    private static final String NEWLINE = System.getProperty("line.separator");
    private String adminConfigNodeName;
    private PmiClient ibmPmiClient;
    /**
     * Separates the key=value fields inside one sample row.
     */
    protected char delimiter = '\n';
    private AdminClient nodeAdminClient = null;
    private static Logger logger = null;
    private static boolean isBase = false;
    protected static IKWEWAS5Config was5Config = null;
    private HashMap pmiclients;
    private HashMap adminclients;

    // Get Stats for dynamic MBeans
    private com.ibm.websphere.pmi.stat.Stats getStats(String nodeName,
            String serverName, ObjectName on, StatDescriptor sd, boolean recursive) throws KWEPMIException {

        final String methodName = "getStats - 2";
        logger.debug("> " + methodName);
        // Without a stat descriptor, fall back to the plain MBean lookup.
        if (sd == null) {
            // With no stat descriptor, the overload that takes only the ObjectName does the whole
            // lookup.
            return getStats(nodeName, serverName, on, recursive);
        } else {
            if (logger.isDebugEnabled()) {
                String[] path = sd.getPath();
                StringBuffer sbuf = new StringBuffer(256);
                for (int i = 0; i < path.length; i++) {
                    sbuf.append(path[i] + " ");
                }
                logger.debug("d " + methodName + " for [" + sbuf.toString() + "]");
            }
        }
        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
        if (serverEntry == null) {
            logger.error("e " + methodName + " for [" + serverName + "] "
                    + "Wrong WAS server name");
            String[] errVars = { serverName };

            logger.debug("d " + methodName + " - failed");
            throw new KWEPMIException(2, 105, errVars);
        }

        KWEPMIConfig curConfig = null;
        try {
            // A failure to get the cached config aborts before the server is contacted.
            curConfig = getCachedPmiConfig(serverName);
        } catch (KWEPMIException kpe) {
            logger.debug("< " + methodName + " - failed");
            throw kpe;
        }

        com.ibm.websphere.pmi.stat.Stats stats = null;
        try {
            Object[] params = new Object[2];
            params[0] = new MBeanStatDescriptor(on, sd);
            params[1] = new Boolean(recursive);

            // The signature must name the exact parameter types of the getStatsObject operation
            // for the JMX invoke to resolve it. That is why params[1] is a java.lang.Boolean
            // wrapper rather than a primitive.
            String[] signature = { "com.ibm.websphere.pmi.stat.MBeanStatDescriptor",
                                   "java.lang.Boolean" };

            // In base mode each server has its own AdminClient, looked up by server name in
            // adminclients; otherwise the single node client serves every server. A server with no
            // entry gives a null client, and the NullPointerException from invoke is caught below
            // and reported as error 116.
            AdminClient adminClient = isBase ? (AdminClient)adminclients.get(serverName) : nodeAdminClient;
            stats = (com.ibm.websphere.pmi.stat.Stats)adminClient
                    .invoke(serverEntry.perfOName, "getStatsObject", params, signature);

            if (stats == null) {
                logger.error("e " + methodName + " for [" + sd.toString() + "] - "
                        + "PMI data is null");

                String[] errVars = new String[1];
                errVars[0] = sd.getName();

                logger.debug("< " + methodName + " - failed");

                throw new KWEPMIException(2, 117, errVars);
            }
            PmiClient pmiClient = isBase ? (PmiClient)pmiclients.get(serverName) : ibmPmiClient;
            String type = on.getKeyProperty("type");
            // getKeyProperty returns null when the ObjectName has no "type" key, so equals throws
            // here and the failure surfaces as error 116. Server MBeans take their config from the
            // first element of the descriptor path; all others are resolved by node, server and
            // ObjectName.
            if (type.equals("Server")) {
                stats.setConfig(pmiClient.getConfig(sd.getPath()[0]));
            }
            else {
                stats.setConfig(pmiClient.getConfig(nodeName, serverName, on));
            }
        } catch (Exception se) {
            // sd is non-null here; a null sd returned through the overload at the top.
            logger.error("e " + methodName + " for [" + sd.toString() + "]", se);
            String[] errVars = new String[2];
            errVars[0] = sd.getName();
            errVars[1] = se.getMessage();

            logger.debug("< " + methodName + " - failed");
            throw new KWEPMIException(2, 116, errVars);
        }

        logger.debug("< " + methodName);
        return stats;

    }

    /**
     * Fetches one descriptor through the PmiClient for this server. Client failures become error
     * 116 carrying the client's own error message, and a null result becomes error 117.
     */
    private com.ibm.websphere.pmi.stat.Stats getPmiData(String nodeName, String serverName,
                                  MBeanStatDescriptor msd, boolean isRecursive) throws KWEPMIException {

        logger.debug("> p_getPmiData_3");

        if (logger.isDebugEnabled()) {
            logger.debug("d p_getPmiData_3 for [" + msd.toString() + "]");
        }

        com.ibm.websphere.pmi.stat.Stats tempStats = null;
        PmiClient pmiClient = isBase ? (PmiClient)pmiclients.get(serverName) : ibmPmiClient;
        try {
            tempStats = pmiClient.getStats(nodeName, serverName, msd, isRecursive);
        } catch (PmiException pmiE) {
            logger.error("e p_getPmiData_3 for [" + msd.toString() + "]", pmiE);
            String[] errVars = new String[2];
            errVars[0] = msd.getName();
            errVars[1] = pmiClient.getErrorMessage();

            logger.debug("< p_getPmiData_3 - failed");
            throw new KWEPMIException(2, 116, errVars);
        }

        if (tempStats == null) {
            logger.error("e p_getPmiData_3 for [" + msd.toString() + "] - "
                         + "PMI data is null");

            String[] errVars = new String[1];
            errVars[0] = msd.getName();

            logger.debug("< p_getPmiData_3 - failed");

            throw new KWEPMIException(2, 117, errVars);
        }
        logger.debug("< p_getPmiData_3");
        return tempStats;

    }

    /**
     * Builds a single row that concatenates the JVM runtime, thread pool and HTTP session sections
     * for the server. Other modules and null collections are skipped. With no descriptors
     * configured, the sample has no rows.
     */
    public KWEPMISample getAppServerSample(String serverName) throws KWEPMIException {
         logger.debug("> getAppServerSample");

         KWEPMISample tempSam = null;
         StringBuffer sbuf = null;
         CpdCollection[] serverCols = null;

        try {
            tempSam = new KWEPMISample(1);
            sbuf = new StringBuffer(1000);
            serverCols = null;
            KWEPMIConfig curConfig = null;
            try {
                curConfig = getCachedPmiConfig2(serverName);
            } catch (KWEPMIException kpe) {
                logger.debug("< getAppServerSample - failed");
                throw kpe;
            }

            //If can't refresh a new one and return a empty sample.
            if (curConfig == null) {
                logger.debug("< getAppServerSample - Empty sample.");
                // A missing config yields one empty row, whereas a config without app server
                // descriptors yields no row.
                tempSam.addARow("");
                return tempSam;
            }
            // Skips the PMI call entirely when nothing is configured to collect.
            if (curConfig.pdAppServerList.numDescriptors() > 0 ) {
                try {
                    serverCols = getPmiData(curConfig.pdAppServerList, true);
                } catch (KWEPMIException kpe) {
                    logger.debug("< getAppServerSample - failed");
                    throw kpe;
                }
                int numCols = serverCols.length;
                if (numCols > 0) {
                    for (int i = 0; i < numCols; i++) {
                        if (serverCols[i] == null) {
                            continue;
                        }
                        // JVM Runtime
                        if (serverCols[i].getDescriptor().getModuleName()
                            .equals("jvmRuntimeModule")) {

                            sbuf.append(packJVMRuntime(serverCols[i], curConfig));
                        }
                    //Threadpool
                        else if (serverCols[i].getDescriptor().getModuleName().
                                equals("threadPoolModule")) {

                            sbuf.append(packThreadPools(serverCols[i], curConfig, serverName));
                        } else if (serverCols[i].getDescriptor().getModuleName().
                                equals("servletSessionsModule")) {

                            sbuf.append(packHTTPSession(serverCols[i], curConfig));
                        }
                    }
                }
                // All module sections go into this one row.
                tempSam.addARow(sbuf.toString());
            }

            if (logger.isDebugEnabled()) {
                logger.debug("d getAppServerSample - Sample" + NEWLINE + tempSam.toString());
            }
        } catch (RuntimeException rnex) {
            logger.error("e getAppServerSample: Exception while getting data: ", rnex);
            throw (rnex);
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug("< getAppServerSample");
            }
        }
        return tempSam;
    }

    /**
     * Get the sample from PMI Server
     * @param serverName
     * @param dsName
     * @return KWEPMISample
     * @throws KWEPMIException
     */
    public KWEPMISample getDBConnectPoolSample(String serverName, String dsName) throws KWEPMIException {
        KWEPMISample tempSam = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("> getDBConnectPoolSample " + serverName + " " + dsName);
            }

            //Validate the server.
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
            if (serverEntry == null) {
                logger.error("e getDBConnectPoolSample for [" + serverName + "] "
                        + "Wrong WAS server name");
                String[] errVars = { serverName };

                logger.debug("< getDBConnectPoolSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }
            String status = serverEntry.getState();
            // The literal comes first so that a null state also counts as not started, giving
            // error 107.
            if (!"STARTED".equals(status)) {
                logger.error("e getDBConnectPoolSample - [" + serverName + "] "
                        + "The WAS server instance stopped");
                String[] errVars = { serverName };

                logger.debug("< getDBConnectPoolSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }

            KWEPMIConfig curConfig = null;
            try {
                curConfig = getCachedPmiConfig2(serverName);
            } catch (KWEPMIException ex) {
                logger.debug("< getDBConnectPoolSample - failed");
                throw ex;
            }
            KWEPMIEntry dsEntry = null;
            if (curConfig != null) {
                dsEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("connectionPoolModule");
            }

            //If can't refresh a new one and return a empty sample.
            if (curConfig == null || dsEntry == null) {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(256);
                    sBuff.append("< getDBConnectPoolSample - empty sample: ");
                    sBuff.append("[pmiModule - ");
                    sBuff.append("connectionPoolModule");
                    sBuff.append(" ServerName - ");
                    sBuff.append(serverName);
                    sBuff.append("]");

                    logger.debug(sBuff.toString());
                }

                // Missing config or module data gives an empty type-7 sample rather than an error.
                return new KWEPMISample(7);
            }

            CpdCollection dbCol = null;
            PerfDescriptor dbPd = null;
            boolean isRecursive = false;
            String[] fullPath = null;
            KWEPMISubEntry dsSubEntry = null;

            // For Server level database connection pool summary
            if (dsName == null) {
                // The path is node, server, module; recursion pulls in every pool beneath it.
                fullPath = new String[] {adminConfigNodeName, serverName, "connectionPoolModule"};
                dbPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = true;
            } else if (dsName.equals("Server_Level_Summary")) {
                fullPath = new String[] {adminConfigNodeName, serverName, "connectionPoolModule"};
                dbPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = false;
            } else {
                dsSubEntry = null;
                dsSubEntry = (KWEPMISubEntry) curConfig.dataSources.get(dsName);

                if (dsSubEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(256);
                        sBuff.append("< getDBConnectPoolSample - empty sample: ");
                        sBuff.append("[DataSource - ");
                        sBuff.append(dsName);
                        sBuff.append(" ServerName - ");
                        sBuff.append(serverName);
                        sBuff.append("]");

                        logger.debug(sBuff.toString());
                    }

                    // An unknown data source name also yields an empty sample, not an error.
                    return new KWEPMISample(7);
                }
                // A single data source sits under its parent entry, so the parent name must come
                // between the module and the data source name.
                fullPath = new String[] {adminConfigNodeName, serverName, "connectionPoolModule",
                                         dsSubEntry.parentName, dsName};
                dbPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = false;
            }

            try {
                dbCol = getPmiData(dbPd, isRecursive);
            } catch (KWEPMIException ex) {
                logger.error("e getDBConnectPoolSample - failed");
                throw ex;
            }
            if (dsName == null) {
                tempSam = packDBConnection(dbCol, curConfig, serverName);
            } else {
                tempSam = new KWEPMISample(7);
                StringBuffer sbuf = new StringBuffer(1000);
                // dsEntry is non-null here because a missing connectionPoolModule entry returned
                // an empty sample earlier.
                int instruLevel = dsEntry.instruLevel;
                // Each field is "key=value" followed by the delimiter. For "Server_Level_Summary"
                // at level 0 the row is "dbname=Server_Level_Summary\nsummary=1\ndcp_il=0\n", plus
                // the configured max size if one is known.
                sbuf.append("dbname").append('=').append(dsName).append(delimiter);
                if (dsName.equals("Server_Level_Summary")){
                    sbuf.append("summary").append('=').append(1).append(delimiter);
                }
                sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
                // Counters are appended only when instrumentation is on. The name and level fields
                // are always written, so a caller can tell "off" from "no data".
                if (instruLevel > 0 ) {
                    sbuf.append(packACpdCollection(dbCol));
                }
                // A size configured for this server wins over the global WAS5 config. If neither
                // knows the data source, the field is omitted.
                Integer poolSize = getServerEntry(serverName).getConnectionPoolSize(dsName);
                if(poolSize==null) {
                    poolSize= was5Config.getConnectionPoolSize(dsName);
                }
                if(poolSize!=null) {
                    sbuf.append("connectionPoolConfiguredMaxSize").append('=').append(poolSize).append(delimiter);
                }
                tempSam.addARow(sbuf.toString());
                sbuf.setLength(0);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("d getDBConnectPoolSample - Sample" + NEWLINE + tempSam.toString());
            }
        } catch (RuntimeException rne) {
            logger.error("e getDBConnectPoolSample - Exception : " + rne.getMessage(), rne);
            throw (rne);
        } finally {
            logger.debug("< getDBConnectPoolSample");
        }
        return tempSam;
    }

    /**
     * A null webAppName gives a summary row followed by one row per known application, each with
     * its servlet section. "Server_Level_Summary" gives only the module totals via packWebApp. Any
     * other name gives one row for that application. Server checks and empty-sample rules match
     * getDBConnectPoolSample, using sample type 8.
     */
    public KWEPMISample getApplicationSample(String serverName, String webAppName)
        throws KWEPMIException {

        logger.debug("> getApplicationSample");
        try{
            //Validate server
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
            if (serverEntry == null) {
                logger.error("e getApplicationSample for [" + serverName + "] "
                        + "Wrong WAS server name");
                String[] errVars = {serverName};

                logger.debug("< getApplicationSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }
            String status = serverEntry.getState();
            if (!"STARTED".equals(status)) {
                logger.error("e getApplicationSample - [" + serverName + "] "
                        + "The WAS server instance stopped");
                String[] errVars = {serverName};

                logger.debug("< getApplicationSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }
            KWEPMIConfig curConfig = null;
            try {
                curConfig = getCachedPmiConfig2(serverName);
            } catch (KWEPMIException ex) {
                logger.debug("< getApplicationSample - failed");
                throw ex;
            }
            KWEPMIEntry webAppEntry = null;
            if(curConfig != null) {
                webAppEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("webAppModule");
            }
            if(curConfig == null || webAppEntry == null) {
                if(logger.isDebugEnabled()) {
                    StringBuffer msgBuff = new StringBuffer(256);
                    msgBuff.append("< getApplicationSample - empty sample: ");
                    msgBuff.append("[pmiModule - ");
                    msgBuff.append("webAppModule");
                    msgBuff.append(" ServerName - ");
                    msgBuff.append(serverName);
                    msgBuff.append("]");

                    logger.debug(msgBuff.toString());
                }

                return new KWEPMISample(8);
            }
            CpdCollection[] webAppCols = null;
            CpdCollection webAppCol = null;
            CpdCollection webAppServletCol = null;
            PerfDescriptor webAppPd = null;
            PerfDescriptorList pdList = new PerfDescriptorList();
            boolean isRecursive = false;
            KWEPMISubEntry webAppSubEntry = null;

            StringBuffer sbuf = new StringBuffer(1000);
            KWEPMISample tempSam = null;
            //This is for CUMULATIVE web application information
            if(webAppName == null) {
                // Retrieve data of "root,xx,xx,webAppModule"
                String[] fullPath = {adminConfigNodeName, serverName, "webAppModule"};
                // The list holds the module descriptor, then an application and a servlet
                // descriptor for each application, all fetched in one non-recursive call.
                pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
                // Retrieve data of all web applications (just high symmary level).
                Set setWebAppNames = curConfig.webApplications.keySet();
                Iterator iterWebAppNames = setWebAppNames.iterator();

                String tempName = null;
                while(iterWebAppNames.hasNext()) {
                    tempName = (String)iterWebAppNames.next();
                    //for web application
                    fullPath = new String[] {adminConfigNodeName, serverName, "webAppModule",
                                             tempName};
                    pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

                    // Servlet within a web application
                    fullPath = new String[] {adminConfigNodeName, serverName, "webAppModule",
                                             tempName, "webAppModule.servlets"};
                    pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
                }
                try{
                    // Retrieve all the collections of web application.
                    webAppCols = getPmiData(pdList, isRecursive);
                } catch(KWEPMIException ex) {
                    logger.debug("< getApplicationSample - failed");
                    throw ex;
                }
                // Collections are keyed by full name so each row can find its data regardless of
                // the order of the returned array. Null collections are left out.
                HashMap mapWebAppCols= new HashMap(webAppCols.length);
                StringBuffer sbufFullName = new StringBuffer(1000);
                int instruLevel = 0;
                int i = 0;
                for(i=0;i<webAppCols.length;i++) {
                    if (webAppCols[i] == null) {
                        continue;
                    }
                    mapWebAppCols.put(webAppCols[i].getDescriptor().getFullName(), webAppCols[i]);
                }
                if(logger.isDebugEnabled()) {
                    Set webAppKeys = mapWebAppCols.keySet();
                    Iterator it = webAppKeys.iterator();
                    while(it.hasNext()) {
                        logger.debug("web app collections key: " + (String)it.next());
                    }
                }

                tempSam = new KWEPMISample(8);
                sbufFullName.append("root").append(",").append(adminConfigNodeName);
                sbufFullName.append(",").append(serverName).append(",").append("webAppModule");
                // Append the web application summary information
                webAppCol = (CpdCollection)mapWebAppCols.get(sbufFullName.toString());
                //for web application
                instruLevel= webAppEntry.instruLevel;
                sbuf.append("appl_name").append('=').append("Server_Level_Summary").append(delimiter);
                // summary=1 marks this row as the server-wide total; per-application rows omit it.
                sbuf.append("summary").append('=').append(1).append(delimiter);
                sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
                if (instruLevel > 0 && webAppCol != null ) {
                    sbuf.append(packACpdCollection(webAppCol));
                }
                tempSam.addARow(sbuf.toString());
                // The buffer is reset after each row so fields do not carry over into the next
                // application's row.
                sbuf.setLength(0);

                // The key set is walked a second time, in the same order as when the descriptors
                // were added, to emit one row per web application after the summary row.
                iterWebAppNames = setWebAppNames.iterator();
                while(iterWebAppNames.hasNext()) {
                    tempName = (String)iterWebAppNames.next();
                    //for web application
                    sbufFullName.setLength(0);
                    sbufFullName.append("root").append(",").append(adminConfigNodeName).append(",");
                    sbufFullName.append(serverName).append(",").append("webAppModule").append(",");
                    sbufFullName.append(tempName);
                    //Get collection
                    webAppCol = (CpdCollection)mapWebAppCols.get(sbufFullName.toString());
                    // This reuses webAppEntry, so from here on it holds the per-application entry,
                    // not the module entry. Applications without an entry get no row at all.
                    webAppEntry = (KWEPMIEntry)curConfig.webApplications.get(tempName);
                    if(webAppEntry == null) {
                        continue;
                    }
                    //for web application
                    instruLevel= webAppEntry.instruLevel;
                    sbuf.append("appl_name").append('=').append(tempName).append(delimiter);
                    sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
                    if (instruLevel>0 && webAppCol != null) {
                        sbuf.append(packACpdCollection(webAppCol));
                    }
                    sbufFullName.setLength(0);
                    sbufFullName.append("root").append(",").append(adminConfigNodeName).append(",");
                    sbufFullName.append(serverName).append(",").append("webAppModule");
                    sbufFullName.append(",").append(tempName).append(",").append("webAppModule.servlets");
                    // Get collection
                    webAppCol = (CpdCollection)mapWebAppCols.get(sbufFullName.toString());
                    //get the web app servlet entry
                    webAppSubEntry = (KWEPMISubEntry)curConfig.webAppServlets.get(tempName);
                    // The servlet level and counters are written only when a servlet entry exists
                    // for the application; counters also need a level above zero.
                    if(webAppSubEntry != null) {
                        instruLevel = webAppSubEntry.instruLevel;
                        sbuf.append("websub_il").append('=').append(instruLevel).append(delimiter);
                        if(instruLevel>0  && webAppCol != null) {
                            sbuf.append(packACpdCollection(webAppCol));
                        }
                    }
                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                }   //end of while.
            } else if(webAppName.equals("Server_Level_Summary")) {
                String[] fullPath = {adminConfigNodeName, serverName, "webAppModule"};
                webAppPd = PmiClient.createPerfDescriptor(fullPath);
                try {
                    // Non-recursive, so only the module totals are read.
                    webAppCol = getPmiData(webAppPd, isRecursive);
                } catch(KWEPMIException ex) {
                    logger.debug("< getApplicationSample - failed");
                    throw ex;
                }

                tempSam = packWebApp(webAppCol, curConfig);
            } else {
            //For individual web application
                webAppEntry = null;
                webAppEntry = (KWEPMIEntry)curConfig.webApplications.get(webAppName);
                if(webAppEntry == null) {
                    if(logger.isDebugEnabled()) {
                        StringBuffer msgBuff = new StringBuffer(256);
                        msgBuff.append("< getApplicationSample - empty sample: ");
                        msgBuff.append("[Web Application - ");
                        msgBuff.append(webAppName);
                        msgBuff.append(" ServerName - ");
                        msgBuff.append(serverName);
                        msgBuff.append("]");

                        logger.debug(msgBuff.toString());
                    }
                    // An unknown application name returns an empty sample rather than an error.
                    return new KWEPMISample(8);
                }

                String[] fullPath = {adminConfigNodeName, serverName, "webAppModule", webAppName};
                pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

                // Servlet within a web application
                fullPath = new String[] {adminConfigNodeName, serverName, "webAppModule",
                                         webAppName, "webAppModule.servlets"};
                pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

                try{
                    webAppCols = getPmiData(pdList, isRecursive);
                } catch(KWEPMIException kpe) {
                    logger.debug("< getApplicationSample - failed");
                    throw kpe;
                }
                tempSam = new KWEPMISample(8);
                sbuf.setLength(0);
                sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
                sbuf.append("web_il").append('=').append(webAppEntry.instruLevel).append(delimiter);
                webAppSubEntry = (KWEPMISubEntry)curConfig.webAppServlets.get(webAppName);
                if (webAppSubEntry != null) {
                    sbuf.append("websub_il").append('=').append(webAppSubEntry.instruLevel).append(delimiter);
                }
                // Unlike the cumulative branch, every non-null collection is packed here whatever
                // the instrumentation level.
                int i=0;
                for(i=0;i<webAppCols.length;i++)
                {
                    if (webAppCols[i] != null )
                    {
                        sbuf.append(packACpdCollection(webAppCols[i]));
                    }
                }
                tempSam.addARow(sbuf.toString());
            }

            if(logger.isDebugEnabled()) {
                logger.debug("d getApplicationSample - Sample" + NEWLINE + tempSam.toString());
                logger.debug("< getApplicationSample");
            }
            return tempSam;
        } catch(RuntimeException rne)
        {
            logger.error("e getApplicationSample: Exception - " + rne.getMessage(), rne);
            throw rne;
        }
    }
}
