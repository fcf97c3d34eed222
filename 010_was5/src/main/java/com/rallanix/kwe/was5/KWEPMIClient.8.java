package com.rallanix.kwe.was5;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PmiClient;
import java.util.HashMap;
import org.apache.log4j.Logger;

/**
 * Reads PMI data for one WebSphere server and packs it into KWEPMISample rows. Each getter first
 * checks that the server is known and STARTED. It then answers with an empty sample whenever the
 * cached configuration lacks the module, container, application or component asked for.
 */
public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, com.ibm.websphere.pmi.PmiConstants
{
    //currently the delimiter is a new line
    protected char delimiter = '\n';

    // Put the name of WAS server node in PMI format
    private String adminConfigNodeName;

    /**
     * The platform line separator is used only to lay out debug output. Sample rows use the
     * delimiter field instead.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    // Logger
    private static Logger logger = null;

    /**
    *  Get EJB sample from WAS
    */
    public KWEPMISample getEJBSample(String serverName, String containerName, String ejbName)
        throws KWEPMIException
    {
        boolean isRecursive;

        // The logger is static and starts out null. It must be assigned before any getter runs,
        // because this call has no guard.
        logger.debug("> getEJBSample");
        try  {
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

            if (serverEntry == null ) {
                logger.error("e getEJBSample for ["+ serverName
                      +"] "+ "Wrong WAS server name");
                String[] errVars = { serverName };
                logger.debug("< getEJBSample - failed");
                // Code 105 pairs with the wrong-server-name log entry. The server name is the only
                // substitution variable.
                throw new KWEPMIException(2, 105, errVars);
            }

            String status = serverEntry.getState();

            // Comparing from the constant side treats a null state as not started.
            if (!"STARTED".equals(status)) {
                logger.error("e getEJBSample - ["+ serverName
                      +"] "+ "The WAS server instance stopped");
                String[] errVars = { serverName };
                logger.debug("< getEJBSample - failed");
                // Code 107 pairs with the server-stopped log entry. It is thrown before any
                // configuration or PMI data is touched.
                throw new KWEPMIException(2, 107, errVars);
            }

            // A null container name counts as the default container. Any other name gives an empty
            // sample rather than an error.
            if (containerName == null || containerName.equals("Default EJB Container")) {
                KWEPMIConfig curConfig = null;

                try {
                    // Unlike getCachedPmiConfig2 in the container and transaction getters, the
                    // result is used below without a null check.
                    curConfig = getCachedPmiConfig(serverName);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getEJBSample - failed");
                    throw e;
                }

                KWEPMIEntry ejbEntry = null;
                // A server whose cached configuration has no beanModule gets an empty sample, not
                // an exception.
                ejbEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
                if (ejbEntry == null)  {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(128);
                        sBuff.append("< getEJBSample - empty sample: ").append("[pmiModule - ")
                             .append("beanModule")
                             .append(" ServerName - ")
                             .append(serverName).append("]");
                        logger.debug(sBuff.toString());
                    }
                    return (new KWEPMISample(5));
                }

                CpdCollection ejbCol = null;
                PerfDescriptor ejbPd = null;
                String[] fullPath = null;

                isRecursive = false;
                int iBeanType = -1;

                // A null bean name reads the whole bean module with all its beans (recursive). A
                // named bean reads one descriptor without recursion, and its type code is worked
                // out from the resource name.
                if (ejbName == null) {
                    // the whole bean module is read with all its beans
                    fullPath = new String[] { adminConfigNodeName, serverName, "beanModule" };
                    ejbPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = true;
                }

                else {
                    // From here on ejbEntry refers to the bean rather than the bean module, and
                    // its instruLevel is read when the row is built.
                    ejbEntry = null;
                    ejbEntry = (KWEPMIEntry)curConfig.ejbBeans.get(ejbName);

                    if (ejbEntry == null) {
                        if (logger.isDebugEnabled()) {
                            StringBuffer sBuff = new StringBuffer(128);
                            sBuff.append("< getEJBSample - empty sample: ").append("[EJB - ")
                                 .append(ejbName)
                                 .append(" ServerName - ")
                                 .append(serverName).append("]");
                            logger.debug(sBuff.toString());
                        }
                        return (new KWEPMISample(5));
                    }

                    // the EJB name is "<module>/<bean>", the resource name "<jar>#<bean type>"
                    int iPos1 = ejbName.indexOf("/");
                    int iPos2 = ejbEntry.resourceName.indexOf("#");
                    // Needs a "/" in ejbName and a "#" in the resource name; without either,
                    // substring gets -1 and throws StringIndexOutOfBoundsException, which the
                    // outer catch logs and rethrows. Example: ejbName "mod/Bean" with resource
                    // "app.jar#stateless" gives the path node, server, "beanModule", "mod",
                    // "app.jar", "Bean".
                    fullPath = new String[] { adminConfigNodeName, serverName, "beanModule",
                                              ejbName.substring(0, iPos1),
                                              ejbEntry.resourceName.substring(0, iPos2),
                                              ejbName.substring(iPos1 + 1, ejbName.length()) };
                    ejbPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = false;

                    // The match runs over the whole resource name, jar part included, and the
                    // first hit wins: 1 stateless, 2 stateful, 3 entity, -1 none. "stateful" is
                    // not a substring of "stateless", so those two tests can be swapped.
                    if (ejbEntry.resourceName.indexOf("stateless") != -1) {
                        iBeanType = 1;
                    }
                    else if (ejbEntry.resourceName.indexOf("stateful") != -1) {
                        iBeanType = 2;
                    }
                    else if (ejbEntry.resourceName.indexOf("entity") != -1) {
                        iBeanType = 3;
                    }
                    else {
                        iBeanType = -1;
                    }
                }

                try {
                    // A failed PMI read is traced and rethrown as is. No partial sample is
                    // returned.
                    ejbCol = getPmiData(ejbPd, isRecursive);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getEJBSample - failed");
                    throw e;
                }

                // All returns of this method, empty ones included, build the sample with 5, so
                // callers always get the same kind of sample back. When no bean is named,
                // packEJB's result replaces this one.
                KWEPMISample tempSam = new KWEPMISample(5);

                if (ejbName == null) {
                    tempSam = packEJB(ejbCol, curConfig);
                }

                else {
                    // The instrumentation level comes from the cached configuration, not from the
                    // data just read. A bean configured at level 0 gets a row with only the four
                    // header fields.
                    int instruLevel = ejbEntry.instruLevel;
                    StringBuffer sbuf = new StringBuffer(1000);

                    sbuf.append("cont_name").append('=').append("Default EJB Container")
                        .append(delimiter);
                    sbuf.append("bean_name").append('=').append(ejbName)
                        .append(delimiter);
                    sbuf.append("bean_il").append('=').append(instruLevel)
                        .append(delimiter);
                    sbuf.append("bean_type").append('=').append(iBeanType)
                        .append(delimiter);

                    // Counter values follow the header fields only when instrumentation is on.
                    // Each header field ends with the delimiter, so the packed counters start on a
                    // fresh line.
                    if (instruLevel > 0) {
                        sbuf.append(packACpdCollection(ejbCol));
                    }

                    // Each call adds one row of "name=value" fields separated by the delimiter.
                    // The buffer is cleared right after.
                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                }

                if (logger.isDebugEnabled())  {
                    logger.debug(
                            "d getEJBSample" +
                            " - " +
                            "Sample" +
                            NEWLINE +
                            tempSam.toString());
                    logger.debug("< getEJBSample");
                }

                return (tempSam);
            }

            else {
                if (logger.isDebugEnabled())  {
                    StringBuffer sBuff = new StringBuffer(128);
                    sBuff.append("< getEJBSample - empty sample: ").append("[EJB Container - ")
                         .append(containerName)
                         .append(" ServerName - ")
                         .append(serverName).append("]");
                    logger.debug(sBuff.toString());
                }

                return (new KWEPMISample(5));
            }
        }
        catch(RuntimeException rte) {
            logger.error("e getEJBSample: Exception - "+rte.getMessage(), rte);
            logger.debug("< getEJBSample - failed");
            throw rte;
        }
    }

    public KWEPMISample getServletSample(String serverName, String webAppName, String servletName)
        throws KWEPMIException
    {
        boolean isRecursive;

        logger.debug("> getServletSample");
        try  {
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

            if (serverEntry == null ) {
                logger.error("e getServletSample for ["+ serverName
                             + "] "+ "Wrong WAS server name");
                String[] errVars = { serverName };
                logger.debug("< getServletSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }

            String status = serverEntry.getState();

            if (!"STARTED".equals(status)) {
                logger.error("e getServletSample - ["+ serverName
                             +"] "+ "The WAS server instance stopped");
                String[] errVars = { serverName };
                logger.debug("< getServletSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }

            KWEPMIConfig curConfig = null;

            try {
                curConfig = getCachedPmiConfig(serverName);
            }
            catch (KWEPMIException e) {
                logger.debug("< getServletSample - failed");
                throw e;
            }

            KWEPMIEntry webAppEntry = null;
            KWEPMISubEntry webAppSubEntry = null;
            KWEPMIEntry servletEntry = null;
            HashMap servletsMap = null;

            webAppEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("webAppModule");

            if (webAppEntry == null)  {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(256);
                    sBuff.append("< getServletSample - empty sample: ")
                         .append("[pmiModule - ")
                         .append("webAppModule")
                         .append(" ServerName - ")
                         .append(serverName)
                         .append("]");
                    logger.debug(sBuff.toString());
                }

                return (new KWEPMISample(9));
            }

            CpdCollection webAppCol = null;
            CpdCollection[] servletCols = null;
            PerfDescriptor webAppPd = null;

            String[] fullPath = null;

            isRecursive = false;

            // "Server_Level_Summary" is handled exactly like a null name: the whole webAppModule
            // is read recursively and packed as a server-level summary.
            if (webAppName == null || webAppName.equals("Server_Level_Summary"))   {
                fullPath = new String[] { adminConfigNodeName, serverName,
                                          "webAppModule" };
                webAppPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = true;
            }

            else {
                webAppEntry = null;
                webAppEntry = (KWEPMIEntry)curConfig.webApplications.get(webAppName);

                if (webAppEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(256);
                        sBuff.append("< getServletSample - empty sample: ")
                             .append("[WebApplication - ")
                             .append(webAppName)
                             .append(" ServerName - ")
                             .append(serverName)
                             .append("]");
                        logger.debug(sBuff.toString());
                    }

                    return (new KWEPMISample(9));
                }

                webAppSubEntry = null;
                // webAppServlets is keyed by web application name. Its rsContained map gives the
                // known servlets of that application by servlet name.
                webAppSubEntry = (KWEPMISubEntry)curConfig.webAppServlets.get(webAppName);

                if (webAppSubEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(256);
                        sBuff.append("< getServletSample - empty sample: ")
                             .append("[pmiModule - ")
                             .append("webAppModule.servlets")
                             .append(" WebApplication - ")
                             .append(webAppName)
                             .append(" ServerName - ")
                             .append(serverName)
                             .append("]");
                        logger.debug(sBuff.toString());
                    }

                    return (new KWEPMISample(9));
                }

                servletsMap = webAppSubEntry.rsContained;

                // A null servlet name reads every servlet of the application recursively and
                // yields one row per known servlet. A named servlet yields at most one row.
                if (servletName == null) {
                    fullPath = new String[] { adminConfigNodeName, serverName,
                                              "webAppModule", webAppName,
                                              "webAppModule.servlets" };
                    webAppPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = true;
                }

                else {
                    servletEntry = (KWEPMIEntry)servletsMap.get(servletName);

                    if (servletEntry == null) {
                        if (logger.isDebugEnabled()) {
                            StringBuffer sBuff = new StringBuffer(256);
                            sBuff.append("< getServletSample - empty sample: ")
                                 .append("[Servlet - ")
                                 .append(servletName)
                                 .append(" WebApplication - ")
                                 .append(webAppName)
                                 .append(" ServerName - ")
                                 .append(serverName)
                                 .append("]");
                            logger.debug(sBuff.toString());
                        }

                        return (new KWEPMISample(9));
                    }

                    fullPath = new String[] { adminConfigNodeName, serverName,
                                              "webAppModule", webAppName,
                                              "webAppModule.servlets",
                                              servletName };
                    webAppPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = false;
                }
            }

            try {
                webAppCol = getPmiData(webAppPd, isRecursive);
            }
            catch (KWEPMIException e) {
                logger.debug("< getServletSample - failed");
                throw e;
            }

            // Every return in this method uses 9. The same StringBuffer is reused for every row
            // and cleared after each one.
            KWEPMISample tempSam = new KWEPMISample(9);
            StringBuffer sbuf = new StringBuffer(1000);

            // This test must stay the same as the one that built the descriptor. packServlet is
            // only handed the recursive, whole-module data.
            if (webAppName == null || webAppName.equals("Server_Level_Summary")) {
                tempSam = packServlet(webAppCol, curConfig);
            }

            else {
                if (servletName == null) {
                    int numServlets = webAppCol.numSubcollections();

                    if (numServlets > 0) {
                        servletCols = webAppCol.subcollections();

                        // Subcollections are matched to the configuration by descriptor name. A
                        // servlet PMI reports that is absent from servletsMap gets no row and no
                        // log entry.
                        for (int j = 0; j < numServlets; j++) {
                            String tempServletName =
                                servletCols[j].getDescriptor().getName();
                            servletEntry = (KWEPMIEntry)servletsMap.get(tempServletName);

                            if (servletEntry != null) {
                                        int instruLevel = servletEntry.instruLevel;

                                        sbuf.append("appl_name").append('=').append(webAppName)
                                            .append(delimiter);
                                        sbuf.append("svlt_name").append('=').append(tempServletName)
                                            .append(delimiter);
                                        sbuf.append("serve_il").append('=').append(instruLevel)
                                            .append(delimiter);
                                        // 2 marks a JSP, 1 a plain servlet
                                        sbuf.append("is_jsp").append('=').append(isJSP(tempServletName) ? 2 : 1)
                                            .append(delimiter);

                                        if (instruLevel > 0) {
                                            // Each row packs only its own servlet's subcollection,
                                            // not the whole web application collection.
                                            sbuf.append(packACpdCollection(servletCols[j]));
                                        }

                                    tempSam.addARow(sbuf.toString());
                                    sbuf.setLength(0);
                            }
                        }
                    }
                }

                else {
                    // servletEntry was set by the named-servlet lookup above and is non-null here,
                    // since a missing entry already returned an empty sample.
                    int instruLevel = servletEntry.instruLevel;

                    sbuf.append("appl_name").append('=').append(webAppName)
                        .append(delimiter);
                    sbuf.append("svlt_name").append('=').append(servletName)
                        .append(delimiter);
                    sbuf.append("web_il").append('=').append(instruLevel)
                        .append(delimiter);
                    sbuf.append("is_jsp").append('=').append(isJSP(servletName) ? 2 : 1)
                        .append(delimiter);

                    if (instruLevel > 0) {
                        sbuf.append(packACpdCollection(webAppCol));
                    }

                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);

                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer()
                     .append("d getServletSample - Sample")
                     .append(NEWLINE)
                     .append(tempSam.toString())
                     .toString());
                logger.debug("< getServletSample");
            }

            return (tempSam);
        }
        catch(RuntimeException rte) {
            logger.error("e getServletSample: Exception - "+rte.getMessage(), rte);
            logger.debug("< getServletSample");
            throw rte;
        }
    }

    public KWEPMISample getContainerSample(String serverName,
                                           String containerName)
        throws KWEPMIException
    {
        boolean isRecursive;

        logger.debug("> getContainerSample");
        try  {
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

            if (serverEntry == null ) {
                logger.error("e getContainerSample for ["+serverName+"] "+"Wrong WAS server name");
                String[] errVars = { serverName };
                logger.debug("< getContainerSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }

            String status = serverEntry.getState();

            if (!"STARTED".equals(status)) {
                logger.error("e getContainerSample - ["+ serverName +"] "+ "The WAS server instance stopped");
                String[] errVars = { serverName };
                logger.debug("< getContainerSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }

            // As in the EJB getter, only a null name or the default container is served. Every
            // other container name gives an empty sample.
            if (containerName == null || containerName.equals("Default EJB Container")) {
                KWEPMIConfig curConfig = null;

                try {
                    curConfig = getCachedPmiConfig2(serverName);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getContainerSample - failed");
                    throw e;
                }

                KWEPMIEntry ejbEntry = null;

                // getCachedPmiConfig2 may hand back null here. That case is reported as an empty
                // sample, the same as a missing beanModule.
                if (curConfig != null) {
                    ejbEntry =
                        (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
                }

                if (curConfig == null || ejbEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(256);
                        sBuff.append("< getContainerSample - empty sample: ")
                             .append("[pmiModule - ")
                             .append("beanModule")
                             .append(" ServerName - ")
                             .append(serverName)
                             .append("]");
                        logger.debug(sBuff.toString());
                    }

                    return (new KWEPMISample(2));
                }

                CpdCollection ejbCol = null;
                PerfDescriptor ejbPd = null;
                String[] fullPath = null;

                // Only the top-level beanModule data is read here, without recursion.
                // packContainer works from that data plus the configuration.
                isRecursive = false;
                fullPath = new String[] { adminConfigNodeName, serverName,
                                          "beanModule" };

				ejbPd = PmiClient.createPerfDescriptor(fullPath);
                try {
                	ejbCol = getPmiData(ejbPd, isRecursive);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getContainerSample - failed");
                    throw e;
                }

                KWEPMISample tempSam = null;

                tempSam = packContainer(ejbCol, curConfig);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "d getContainerSample" +
                            " - " +
                            "Sample" +
                            NEWLINE +
                            tempSam.toString());
                    logger.debug("< getContainerSample");
                }

                return (tempSam);
            }

            else {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(256);
                    sBuff.append("< getContainerSample - empty sample: ")
                         .append("[Container - ")
                         .append(containerName)
                         .append(" ServerName - ")
                         .append(serverName)
                         .append("]");
                    logger.debug(sBuff.toString());
                }

                return (new KWEPMISample(2));
            }
        }
        catch(RuntimeException rte) {
            logger.error("e getContainerSample: Exception - " +rte.getMessage(), rte);
            logger.debug("< getContainerSample");
            throw rte;
        }
    }

    public KWEPMISample getTransactionSample(String serverName,
                                             String containerName)
        throws KWEPMIException
    {
        boolean isRecursive;

        logger.debug("> getTransactionSample");
        try  {
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

            if (serverEntry == null ) {
                logger.error("e getTransactionSample for ["+ serverName
                             + "] "+"Wrong WAS server name");
                String[] errVars = { serverName };
                logger.debug("< getTransactionSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }

            String status = serverEntry.getState();

            if (!"STARTED".equals(status)) {
                logger.error("e getTransactionSample - ["+ serverName
                             +"] "+ "The WAS server instance stopped");
                String[] errVars = { serverName };
                logger.debug("< getTransactionSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }

            // Transaction data is tied to the default EJB container. Any other container name
            // returns an empty sample with the same number as a real one.
            if (containerName == null || containerName.equals("Default EJB Container")) {
                KWEPMIConfig curConfig = null;

                try {
                    curConfig = getCachedPmiConfig2(serverName);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getTransactionSample - failed");
                    throw e;
                }

                KWEPMIEntry tranEntry = null;

                if (curConfig != null) {
                    tranEntry =
                        (KWEPMIEntry)curConfig.pmiRootEntries.get("transactionModule");
                }

                if (curConfig == null || tranEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(256);
                        sBuff.append("< getTransactionSample - empty sample: ")
                             .append("[pmiModule - ")
                             .append("transactionModule")
                             .append(" ServerName - ")
                             .append(serverName)
                             .append("]");
                        logger.debug(sBuff.toString());
                    }

                    return (new KWEPMISample(3));
                }

                CpdCollection tranCol = null;
                PerfDescriptor tranPd = null;

                String[] fullPath = null;

                // Transaction data is read from the module level only, without recursion.
                isRecursive = false;
                fullPath = new String[] { adminConfigNodeName, serverName,
                                          "transactionModule" };
                tranPd = PmiClient.createPerfDescriptor(fullPath);

                try {
                    tranCol = getPmiData(tranPd, isRecursive);
                }
                catch (KWEPMIException e) {
                    logger.debug("< getTransactionSample - failed");
                    throw e;
                }

                KWEPMISample tempSam = null;

                tempSam = packTransaction(tranCol, curConfig);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "d getTransactionSample" +
                            " - " +
                            "Sample" +
                            NEWLINE +
                            tempSam.toString());
                    logger.debug("< getTransactionSample");
                }

                return (tempSam);
            }

            else {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(256);
                    sBuff.append("< getTransactionSample - empty sample: ")
                         .append("[EJB Container - ")
                         .append(containerName)
                         .append(" ServerName - ")
                         .append(serverName)
                         .append("]");
                    logger.debug(sBuff.toString());
                }

                return (new KWEPMISample(3));
            }

        }
        catch(RuntimeException rte) {
            logger.error("e getTransactionSample: Exception - " +rte.getMessage(), rte);
            logger.debug("< getTransactionSample - failed");
            throw rte;
        }
    }

    public KWEPMISample getObjectPoolSample(String serverName,
                                            String containerName)
        throws KWEPMIException
    {
        boolean isRecursive;

        logger.debug("> getObjectPoolSample");
        try  {
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

            if (serverEntry == null ) {
                logger.error("e getObjectPoolSample for ["+ serverName
                             + "] "+ "Wrong WAS server name" );
                String[] errVars = { serverName };
                logger.debug("< getObjectPoolSample - failed");
                throw new KWEPMIException(2, 105, errVars);
            }

            String status = serverEntry.getState();

            if (!"STARTED".equals(status)) {
                logger.error("e getObjectPoolSample - ["+ serverName
                             +"] " + "The WAS server instance stopped");
                String[] errVars = { serverName };
                logger.debug("< getObjectPoolSample - failed");
                throw new KWEPMIException(2, 107, errVars);
            }

            if (containerName == null || containerName.equals("Default EJB Container")) {
                KWEPMIConfig curConfig = null;

                try {
                    // This getter uses getCachedPmiConfig, while the container and transaction
                    // getters use getCachedPmiConfig2. Its result is used without a null check.
                    curConfig = getCachedPmiConfig(serverName);
                }
                catch (KWEPMIException e) {
                    logger.debug("<\tgetObjectPoolSample - failed");
                    throw e;
                }

                KWEPMIEntry ejbEntry = null;
                ejbEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");

                if (ejbEntry == null)  {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(128);
                        sBuff.append("< getObjectPoolSample - empty sample: ")
                             .append("[pmiModule - ")
                             .append("beanModule")
                             .append(" ServerName - ")
                             .append(serverName)
                             .append("]");
                        logger.debug(sBuff.toString());
                    }

                    return (new KWEPMISample(4));
                }

                CpdCollection ejbCol = null;
                PerfDescriptor ejbPd = null;
                // The object pool sample reads the same non-recursive beanModule data as the
                // container sample, but packs it with packObjectPool.
                isRecursive = false;
                String[] fullPath = { adminConfigNodeName, serverName, "beanModule" };

                ejbPd = PmiClient.createPerfDescriptor(fullPath);

                try {
                    ejbCol = getPmiData(ejbPd, isRecursive);
                }
                catch (KWEPMIException e) {
                    logger.debug("<\tgetObjectPoolSample - failed");
                    throw e;
                }

                KWEPMISample tempSam = null;
                tempSam = packObjectPool(ejbCol, curConfig);
                if (logger.isDebugEnabled()) {
                    logger.debug("d getObjectPoolSample - Sample"
                         + NEWLINE + tempSam.toString());
                    logger.debug("<\tgetObjectPoolSample");
                }
                return (tempSam);
            }

            else {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(128);
                    sBuff.append("< getObjectPoolSample - empty sample: ")
                         .append("[EJB Container - ")
                         .append(containerName)
                         .append(" ServerName - ")
                         .append(serverName)
                         .append("]");
                    logger.debug(sBuff.toString());
                }

                return (new KWEPMISample(4));
            }
        }
        catch(RuntimeException rte) {
            logger.error("e getObjectPoolSample: Exception - " +rte.getMessage(), rte);
            logger.debug("< getObjectPoolSample - failed");
            throw rte;
        }
    }

}
