/*
 * Builds performance samples for a named server from PMI data, covering web applications,
 * servlets, the EJB container and transactions. Each public method follows the same order: find
 * the server in allServers, require its state to be STARTED, load the cached PMI configuration,
 * and check that the needed root module is configured. It then builds descriptor paths that start
 * with adminConfigNodeName and the server name, fetches them through getPmiData, and formats rows
 * of name=value pairs. Rows are built inline or by the pack helpers. The four methods share
 * allServers, adminConfigNodeName, delimiter and logger.
 */
package com.rallanix.kwe.was5;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PmiClient;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public final class KWEPMIClient implements KWEPMIConstants,
        KWEPMICanonicalNames, PmiConstants {
    /**
     * Used only to start the debug dump of a finished sample on its own line.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Second element of every descriptor path, after nothing but the path root. It also appears in
     * the comma-joined full names that getApplicationSample uses as lookup keys.
     */
    private String adminConfigNodeName;

    /**
     * Appended after every name=value pair, including the last one, so each row is a run of pairs
     * that each end with this character.
     */
    private char delimiter = '\n';

    private static Logger logger = null;

    /**
     * Maps a server name to its KWEWAS5ServerEntry. Every sample method looks the server up here
     * first, so this map must be filled before any of them is called.
     */
    private HashMap allServers = null;

    /**
     * Builds the web application sample of a server. A null application name
     * gives the server level summary row followed by one row per web
     * application.
     * 
     * @param serverName
     *            WAS server name
     * @param webAppName
     *            web application name, or null for all applications
     * @exception KWEPMIException
     *                Exception
     */
    public KWEPMISample getApplicationSample(String serverName, String webAppName) throws KWEPMIException {
        logger.debug("> getApplicationSample");
        // An unknown server name fails at once with error 105, before any configuration or PMI
        // work is done.
        KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) allServers.get(serverName);
        if (serverEntry == null) {
            logger.error("e getApplicationSample for [" + serverName + "] " + "Wrong WAS server name");
            String[] errVars = {serverName};
            logger.debug("< getApplicationSample - failed");
            throw new KWEPMIException(2, 105, errVars);
        }
        String status = serverEntry.getState();
        // The constant is on the left, so a null state counts as not started and raises error 107
        // instead of a NullPointerException.
        if (!"STARTED".equals(status)) {
            logger.error("e getApplicationSample - [" + serverName + "] " + "The WAS server instance stopped");
            String[] errVars = {serverName};
            logger.debug("< getApplicationSample - failed");
            throw new KWEPMIException(2, 107, errVars);
        }
        KWEPMIConfig curConfig = null;
        try {
            // The configuration is loaded only after both server checks pass, so a stopped or
            // unknown server never causes a configuration load. The catch logs the failed exit and
            // rethrows the same exception.
            curConfig = getCachedPmiConfig(serverName);
        } catch (KWEPMIException e) {
            logger.debug("< getApplicationSample - failed");
            throw e;
        }
        KWEPMIEntry webAppEntry = null;
        webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("webAppModule");
        // With no webAppModule root entry the method returns an empty sample rather than an error,
        // whatever webAppName was given.
        if (webAppEntry == null) {
            logger.debug("< getApplicationSample - empty sample: [pmiModule - webAppModule ServerName - "
                    + serverName + "]");
            return new KWEPMISample(8);
        }
        CpdCollection[] webAppCols = null;
        CpdCollection webAppCol = null;
        CpdCollection webAppServletCol = null;
        PerfDescriptor webAppPd = null;
        PerfDescriptorList pdList = new PerfDescriptorList();
        String[] fullPath = null;
        // Stays false in every branch of this method, so only the descriptors added explicitly are
        // fetched.
        boolean isRecursive = false;
        KWEPMISubEntry webAppSubEntry = null;
        StringBuffer sbuf = new StringBuffer(1000);
        int i;
        KWEPMISample tempSam;
        // There are three cases. Null reports the server summary plus every application. A name
        // other than "Server_Level_Summary" reports that one application. The literal
        // "Server_Level_Summary" delegates to packWebApp.
        if (webAppName == null) {
            // request the module itself plus each application and its servlets
            fullPath = new String[]{adminConfigNodeName, serverName, "webAppModule"};
            pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
            // Each application adds two descriptors, one for itself and one for its servlets,
            // after the module descriptor. With three applications the list holds 1 + 2*3 = 7
            // descriptors.
            Set setWebAppNames = curConfig.webApplications.keySet();
            Iterator iterWebAppNames = setWebAppNames.iterator();
            String tempName;
            while (iterWebAppNames.hasNext()) {
                tempName = (String) iterWebAppNames.next();
                fullPath = new String[]{adminConfigNodeName, serverName, "webAppModule", tempName};
                pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
                fullPath = new String[]{adminConfigNodeName, serverName, "webAppModule", tempName,
                        "webAppModule.servlets"};
                pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
            }
            try {
                webAppCols = getPmiData(pdList, isRecursive);
            } catch (KWEPMIException e) {
                logger.debug("< getApplicationSample - failed");
                throw e;
            }
            // index the returned collections by their full descriptor name
            HashMap mapWebAppCols = new HashMap<>(webAppCols.length);
            StringBuffer sbufFullName = new StringBuffer(1000);
            for (i = 0; i < webAppCols.length; i++) {
                if (webAppCols[i] != null) {
                    mapWebAppCols.put(webAppCols[i].getDescriptor().getFullName(), webAppCols[i]);
                }
            }
            if (logger.isDebugEnabled()) {
                Set webAppKeys = mapWebAppCols.keySet();
                Iterator it = webAppKeys.iterator();
                while (it.hasNext()) {
                    logger.debug("web app collections key: " + (String) it.next());
                }
            }
            tempSam = new KWEPMISample(8);
            // This key must match what getFullName returns for the module descriptor. For node N1
            // and server S1 the key is "root,N1,S1,webAppModule".
            sbufFullName.append("root").append(",").append(adminConfigNodeName).append(",").append(serverName)
                    .append(",").append("webAppModule");
            webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString());
            int instruLevel = webAppEntry.instruLevel;
            // The summary row always comes first. With '\n' as the delimiter it starts
            // "appl_name=Server_Level_Summary", "summary=1", "web_il=<level>", each on its own
            // line.
            sbuf.append("appl_name").append('=').append("Server_Level_Summary").append(delimiter);
            sbuf.append("summary").append('=').append(1).append(delimiter);
            sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
            // The module counters are appended only when the level is above zero and a collection
            // came back. Otherwise the row holds just the three pairs above.
            if (instruLevel > 0 && webAppCol != null) {
                sbuf.append(packACpdCollection(webAppCol));
            }
            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);
            // A fresh iterator over the same key set gives the rows in the same order in which the
            // descriptors were added.
            iterWebAppNames = setWebAppNames.iterator();
            while (iterWebAppNames.hasNext()) {
                tempName = (String) iterWebAppNames.next();
                sbufFullName.setLength(0);
                sbufFullName.append("root").append(",").append(adminConfigNodeName).append(",").append(serverName)
                        .append(",").append("webAppModule").append(",").append(tempName);
                webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString());
                webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(tempName);
                // An application with no entry in webApplications produces no row at all. An
                // application that has an entry but no servlet sub-entry still gets a row, just
                // without websub_il.
                if (webAppEntry != null) {
                    instruLevel = webAppEntry.instruLevel;
                    sbuf.append("appl_name").append('=').append(tempName).append(delimiter);
                    sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
                    if (instruLevel > 0 && webAppCol != null) {
                        sbuf.append(packACpdCollection(webAppCol));
                    }
                    sbufFullName.setLength(0);
                    sbufFullName.append("root").append(",").append(adminConfigNodeName).append(",").append(serverName)
                            .append(",").append("webAppModule");
                    // Builds the servlets key for this application, for example
                    // "root,N1,S1,webAppModule,app1,webAppModule.servlets".
                    sbufFullName.append(",").append(tempName).append(",").append("webAppModule.servlets");
                    webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString());
                    webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(tempName);
                    if (webAppSubEntry != null) {
                        instruLevel = webAppSubEntry.instruLevel;
                        sbuf.append("websub_il").append('=').append(instruLevel).append(delimiter);
                        // The servlet-level counters follow the same rule as the application
                        // counters: they are added only for a positive level and a returned
                        // collection.
                        if (instruLevel > 0 && webAppCol != null) {
                            sbuf.append(packACpdCollection(webAppCol));
                        }
                    }
                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                }
            }
        } else if (!webAppName.equals("Server_Level_Summary")) {
            webAppEntry = null;
            webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(webAppName);
            if (webAppEntry == null) {
                logger.debug("< getApplicationSample - empty sample: [Web Application - " + webAppName
                        + " ServerName - " + serverName + "]");
                return new KWEPMISample(8);
            }
            fullPath = new String[]{adminConfigNodeName, serverName, "webAppModule", webAppName};
            pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
            fullPath = new String[]{adminConfigNodeName, serverName, "webAppModule", webAppName,
                    "webAppModule.servlets"};
            // Two descriptors are requested, one for the application and one for its servlets
            // collection.
            pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
            try {
                webAppCols = getPmiData(pdList, isRecursive);
            } catch (KWEPMIException e) {
                logger.debug("< getApplicationSample - failed");
                throw e;
            }
            tempSam = new KWEPMISample(8);
            // Only one row is built, holding the application pairs followed by the packed data.
            sbuf.setLength(0);
            sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
            sbuf.append("web_il").append('=').append(webAppEntry.instruLevel).append(delimiter);
            webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(webAppName);
            if (webAppSubEntry != null) {
                sbuf.append("websub_il").append('=').append(webAppSubEntry.instruLevel).append(delimiter);
            }
            // Every non-null returned collection is appended in array order. Unlike the null-name
            // branch, there is no instrumentation-level check and no lookup by name.
            for (i = 0; i < webAppCols.length; i++) {
                if (webAppCols[i] != null) {
                    sbuf.append(packACpdCollection(webAppCols[i]));
                }
            }
            tempSam.addARow(sbuf.toString());
        } else {
            fullPath = new String[]{adminConfigNodeName, serverName, "webAppModule"};
            webAppPd = PmiClient.createPerfDescriptor(fullPath);
            try {
                webAppCol = getPmiData(webAppPd, isRecursive);
            } catch (KWEPMIException e) {
                logger.debug("< getApplicationSample - failed");
                throw e;
            }
            tempSam = packWebApp(webAppCol, curConfig);
        }
        // The guard keeps the sample's toString from being built when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("d getApplicationSample - Sample" + NEWLINE + tempSam.toString());
        }
        logger.debug("< getApplicationSample");
        return tempSam;
    }

    /**
     * Builds the servlet sample of a server, of one web application or of a
     * single servlet.
     * 
     * @param serverName
     *            WAS server name
     * @param webAppName
     *            web application name, or null for the server level
     * @param servletName
     *            servlet name, or null for all servlets of the application
     * @exception KWEPMIException
     *                Exception
     */
    public KWEPMISample getServletSample(String serverName, String webAppName, String servletName)
            throws KWEPMIException {
        logger.debug("> getServletSample");
        // Applies the same server-name and STARTED checks as getApplicationSample, with the same
        // error codes.
        KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) allServers.get(serverName);
        if (serverEntry == null) {
            logger.error("e getServletSample for [" + serverName + "] " + "Wrong WAS server name");
            String[] errVars = {serverName};
            logger.debug("< getServletSample - failed");
            throw new KWEPMIException(2, 105, errVars);
        }
        String status = serverEntry.getState();
        if (!"STARTED".equals(status)) {
            logger.error("e getServletSample - [" + serverName + "] " + "The WAS server instance stopped");
            String[] errVars = {serverName};
            logger.debug("< getServletSample - failed");
            throw new KWEPMIException(2, 107, errVars);
        }
        KWEPMIConfig curConfig = null;
        try {
            curConfig = getCachedPmiConfig(serverName);
        } catch (KWEPMIException e) {
            logger.debug("< getServletSample - failed");
            throw e;
        }
        KWEPMIEntry webAppEntry = null;
        KWEPMISubEntry webAppSubEntry = null;
        KWEPMIEntry servletEntry = null;
        HashMap servletsMap = null;
        webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("webAppModule");
        // A missing webAppModule root entry returns an empty sample for every combination of
        // arguments.
        if (webAppEntry == null) {
            logger.debug("< getServletSample - empty sample: [pmiModule - webAppModule ServerName - "
                    + serverName + "]");
            return new KWEPMISample(9);
        }
        CpdCollection webAppCol = null;
        CpdCollection[] servletCols = null;
        PerfDescriptor webAppPd = null;
        String[] fullPath = null;
        boolean isRecursive = false;
        // A named application other than "Server_Level_Summary" selects an application-specific
        // path. A null name or the summary name fetches the whole module recursively, and
        // packServlet formats the result.
        if (webAppName != null && !webAppName.equals("Server_Level_Summary")) {
            webAppEntry = null;
            webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(webAppName);
            if (webAppEntry == null) {
                logger.debug("< getServletSample - empty sample: [WebApplication - " + webAppName
                        + " ServerName - " + serverName + "]");
                return new KWEPMISample(9);
            }
            // The servlets sub-entry is required. Its rsContained map lists the servlets known to
            // the configuration, and rows are filtered against it later.
            webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(webAppName);
            if (webAppSubEntry == null) {
                logger.debug("< getServletSample - empty sample: [pmiModule - webAppModule.servlets WebApplication - "
                        + webAppName + " ServerName - " + serverName + "]");
                return new KWEPMISample(9);
            }
            servletsMap = webAppSubEntry.rsContained;
            // For all servlets, the servlets collection is fetched recursively so that its
            // subcollections hold one entry per servlet.
            if (servletName == null) {
                fullPath = new String[]{adminConfigNodeName, serverName, "webAppModule", webAppName,
                        "webAppModule.servlets"};
                webAppPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = true;
            } else {
                servletEntry = (KWEPMIEntry) servletsMap.get(servletName);
                // An unknown servlet returns an empty sample before any PMI request is made.
                if (servletEntry == null) {
                    logger.debug("< getServletSample - empty sample: [Servlet - " + servletName
                            + " WebApplication - " + webAppName + " ServerName - " + serverName + "]");
                    return new KWEPMISample(9);
                }
                fullPath = new String[]{adminConfigNodeName, serverName, "webAppModule", webAppName,
                        "webAppModule.servlets", servletName};
                webAppPd = PmiClient.createPerfDescriptor(fullPath);
                // For a single servlet only its own descriptor is needed, so the fetch is not
                // recursive.
                isRecursive = false;
            }
        } else {
            fullPath = new String[]{adminConfigNodeName, serverName, "webAppModule"};
            webAppPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = true;
        }
        try {
            webAppCol = getPmiData(webAppPd, isRecursive);
        } catch (KWEPMIException e) {
            logger.debug("< getServletSample - failed");
            throw e;
        }
        KWEPMISample tempSam = new KWEPMISample(9);
        StringBuffer sbuf = new StringBuffer(1000);
        String tempServletName = null;
        // This repeats the condition from the earlier branch, so servletsMap is set here, and
        // servletEntry is set and non-null whenever servletName is non-null.
        if (webAppName != null && !webAppName.equals("Server_Level_Summary")) {
            int instruLevel;
            if (servletName == null) {
                // one row per servlet known to the configuration
                int numServlets = webAppCol.numSubcollections();
                if (numServlets > 0) {
                    servletCols = webAppCol.subcollections();
                    for (int j = 0; j < numServlets; j++) {
                        tempServletName = servletCols[j].getDescriptor().getName();
                        servletEntry = (KWEPMIEntry) servletsMap.get(tempServletName);
                        if (servletEntry != null) {
                            instruLevel = servletEntry.instruLevel;
                            sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
                            sbuf.append("svlt_name").append('=').append(tempServletName).append(delimiter);
                            sbuf.append("serve_il").append('=').append(instruLevel).append(delimiter);
                            // is_jsp=2 is added only when isJSP returns true. For other servlets
                            // the pair is left out entirely.
                            if (isJSP(tempServletName)) {
                                sbuf.append("is_jsp").append('=').append(2).append(delimiter);
                            }
                            // The counters are packed only for a positive servlet level. Otherwise
                            // the row carries just the name and level pairs.
                            if (instruLevel > 0) {
                                sbuf.append(packACpdCollection(servletCols[j]));
                            }
                            tempSam.addARow(sbuf.toString());
                            sbuf.setLength(0);
                        }
                    }
                }
            } else {
                // webAppCol is the single servlet's own collection here, so it is packed directly
                // when the level is positive.
                instruLevel = servletEntry.instruLevel;
                sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
                sbuf.append("svlt_name").append('=').append(servletName).append(delimiter);
                sbuf.append("serve_il").append('=').append(instruLevel).append(delimiter);
                if (isJSP(servletName)) {
                    sbuf.append("is_jsp").append('=').append(2).append(delimiter);
                }
                if (instruLevel > 0) {
                    sbuf.append(packACpdCollection(webAppCol));
                }
                tempSam.addARow(sbuf.toString());
                sbuf.setLength(0);
            }
        } else {
            // Covers a null application name and the summary name, both of which fetched the whole
            // webAppModule recursively.
            tempSam = packServlet(webAppCol, curConfig);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("d getServletSample - Sample" + NEWLINE + tempSam.toString());
        }
        logger.debug("< getServletSample");
        return tempSam;
    }

    /**
     * Builds the EJB container sample of a server. Only the default EJB
     * container is reported.
     * 
     * @param serverName
     *            WAS server name
     * @param containerName
     *            container name, or null
     * @exception KWEPMIException
     *                Exception
     */
    public KWEPMISample getContainerSample(String serverName, String containerName) throws KWEPMIException {
        logger.debug("> getContainerSample");
        // Applies the same server-name and STARTED checks, with the same error codes, as the other
        // sample methods.
        KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) allServers.get(serverName);
        if (serverEntry == null) {
            logger.error("e getContainerSample for [" + serverName + "] " + "Wrong WAS server name");
            String[] errVars = {serverName};
            logger.debug("< getContainerSample - failed");
            throw new KWEPMIException(2, 105, errVars);
        }
        String status = serverEntry.getState();
        if (!"STARTED".equals(status)) {
            logger.error("e getContainerSample - [" + serverName + "] " + "The WAS server instance stopped");
            String[] errVars = {serverName};
            logger.debug("< getContainerSample - failed");
            throw new KWEPMIException(2, 107, errVars);
        }
        // A null name is treated as the default container. Any other name returns an empty sample
        // before the configuration is even loaded.
        if (containerName != null && !containerName.equals("Default EJB Container")) {
            logger.debug("< getContainerSample - empty sample: [Container - " + containerName
                    + " ServerName - " + serverName + "]");
            return new KWEPMISample(2);
        }
        KWEPMIConfig curConfig = null;
        try {
            curConfig = getCachedPmiConfig(serverName);
        } catch (KWEPMIException e) {
            logger.debug("< getContainerSample - failed");
            throw e;
        }
        KWEPMIEntry ejbEntry = null;
        // Without a beanModule root entry no PMI request is made, and an empty sample is returned.
        ejbEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("beanModule");
        if (ejbEntry == null) {
            logger.debug("< getContainerSample - empty sample: [pmiModule - beanModule ServerName - "
                    + serverName + "]");
            return new KWEPMISample(2);
        }
        CpdCollection ejbCol = null;
        PerfDescriptor ejbPd = null;
        String[] fullPath = null;
        boolean isRecursive = false;
        // Only the module-level collection is requested, non-recursively, and packContainer turns
        // it into the sample.
        fullPath = new String[]{adminConfigNodeName, serverName, "beanModule"};
        ejbPd = PmiClient.createPerfDescriptor(fullPath);
        try {
            ejbCol = getPmiData(ejbPd, isRecursive);
        } catch (KWEPMIException e) {
            logger.debug("< getContainerSample - failed");
            throw e;
        }
        KWEPMISample tempSam = packContainer(ejbCol, curConfig);
        if (logger.isDebugEnabled()) {
            logger.debug("d getContainerSample - Sample" + NEWLINE + tempSam.toString());
        }
        logger.debug("< getContainerSample");
        return tempSam;
    }

    /**
     * Builds the transaction sample of a server. Only the default EJB
     * container is reported.
     * 
     * @param serverName
     *            WAS server name
     * @param containerName
     *            EJB container name, or null
     * @exception KWEPMIException
     *                Exception
     */
    public KWEPMISample getTransactionSample(String serverName, String containerName) throws KWEPMIException {
        logger.debug("> getTransactionSample");
        // Performs the same server lookup and state check as the other methods.
        KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) allServers.get(serverName);
        if (serverEntry == null) {
            logger.error("e getTransactionSample for [" + serverName + "] " + "Wrong WAS server name");
            String[] errVars = {serverName};
            logger.debug("< getTransactionSample - failed");
            throw new KWEPMIException(2, 105, errVars);
        }
        String status = serverEntry.getState();
        if (!"STARTED".equals(status)) {
            logger.error("e getTransactionSample - [" + serverName + "] " + "The WAS server instance stopped");
            String[] errVars = {serverName};
            logger.debug("< getTransactionSample - failed");
            throw new KWEPMIException(2, 107, errVars);
        }
        // Only the default container, or a null name, is reported. Any other name returns an empty
        // sample without loading the configuration.
        if (containerName != null && !containerName.equals("Default EJB Container")) {
            logger.debug("< getTransactionSample - empty sample: [EJB Container - " + containerName
                    + " ServerName - " + serverName + "]");
            return new KWEPMISample(3);
        }
        KWEPMIConfig curConfig = null;
        try {
            curConfig = getCachedPmiConfig(serverName);
        } catch (KWEPMIException e) {
            logger.debug("< getTransactionSample - failed");
            throw e;
        }
        KWEPMIEntry tranEntry = null;
        // The transactionModule root entry must exist, or an empty sample is returned.
        tranEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("transactionModule");
        if (tranEntry == null) {
            logger.debug("< getTransactionSample - empty sample: [pmiModule - transactionModule ServerName - "
                    + serverName + "]");
            return new KWEPMISample(3);
        }
        CpdCollection tranCol = null;
        PerfDescriptor tranPd = null;
        String[] fullPath = null;
        boolean isRecursive = false;
        // A single non-recursive module descriptor is fetched and handed to packTransaction along
        // with the configuration.
        fullPath = new String[]{adminConfigNodeName, serverName, "transactionModule"};
        tranPd = PmiClient.createPerfDescriptor(fullPath);
        try {
            tranCol = getPmiData(tranPd, isRecursive);
        } catch (KWEPMIException e) {
            logger.debug("< getTransactionSample - failed");
            throw e;
        }
        KWEPMISample tempSam = packTransaction(tranCol, curConfig);
        if (logger.isDebugEnabled()) {
            logger.debug("d getTransactionSample - Sample" + NEWLINE + tempSam.toString());
        }
        logger.debug("< getTransactionSample");
        return tempSam;
    }
}
