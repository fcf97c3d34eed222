package com.rallanix.kwe.was4;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PmiClient;
import java.util.HashMap;

/**
 * Client that reads PMI data for one node's WebSphere servers and packs it into KWEPMISample rows.
 * A server is queried only if wasStatus lists it with status 3.
 */
public final class KWEPMIClient
        implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {

    /**
     * Trace switches. Each trace call is guarded by isRAS1Tracing plus one category flag, so no
     * message strings are built while tracing is off.
     */
    private static boolean isRAS1Tracing = false;
    private static boolean isRAS1FlowPublic = false;
    private static boolean isRAS1Error = false;
    private static boolean isRAS1State = false;
    private String adminConfigNodeName;
    private HashMap wasStatus;
    /**
     * Each key=value pair in a row ends with this character, so with '\n' a row holds one pair per
     * line.
     */
    private char delimiter = '\n';

    /**
     * Builds servlet rows for one server. A null webAppName or "Server_Level_Summary" means every
     * web application. A null servletName means every cached servlet of webAppName. Only
     * applications and servlets already in the cached config are reported; anything else gives an
     * empty sample rather than an error.
     */
    public KWEPMISample getServletSample(String serverName, String webAppName, String servletName)
            throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("getServletSample");

        // KWE get status and throw exception if server is not running
        Integer status = (Integer) wasStatus.get(serverName);

        // A server name missing from wasStatus is reported as error 105, with the name as the only
        // message variable.
        if (status == null) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getServletSample", "[" + serverName + "] " + "Wrong WAS server name");

            String[] errVars = new String[1];
            errVars[0] = serverName;

            throw new KWEPMIException(2, 105, errVars);
        }

        // Any status other than 3 counts as not running (error 107). This check comes before the
        // config lookup, so a stopped server never touches the cache.
        if (status.intValue() != 3) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getServletSample", "[" + serverName + "] " + "The WAS server instance stopped");

            String[] errVars = new String[1];
            errVars[0] = serverName;

            throw new KWEPMIException(2, 107, errVars);
        }

        KWEPMIConfig curConfig = null;

        // Config errors are traced and rethrown unchanged, so callers see the original code.
        try {
            curConfig = getCachedPmiConfig(serverName);
        } catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getServletSample", e.toString());

            throw e;
        }

        KWEPMIEntry webAppEntry = null;
        KWEPMISubEntry webAppSubEntry = null;
        KWEPMIEntry servletEntry = null;
        HashMap servletsMap = null;

        // get the entry of webAppModule
        webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("webAppModule");
        // If the server's cached config has no webAppModule, the result is an empty sample, not an
        // exception.
        if (webAppEntry == null) {
            if (isRAS1Tracing && isRAS1FlowPublic) {
                ras1Exit(
                        "getServletSample - empty sample: [pmiModule - "
                                + "webAppModule"
                                + " ServerName - "
                                + serverName
                                + "]");
            }
            return new KWEPMISample(9); // empty sample
        }

        // here we just process cached web applications and servlets
        CpdCollection webAppCol = null;
        CpdCollection[] servletCols = null;
        PerfDescriptor webAppPd = null;
        String[] fullPath = null;
        boolean isRecursive = false;

        // This same condition is tested again below when packing; the two must stay identical, or
        // the packing branch will not match the descriptor that was queried.
        if (webAppName != null
                && !webAppName.equals("Server_Level_Summary")) { // one web application
            webAppEntry = null;

            webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(webAppName);
            if (webAppEntry == null) {
                if (isRAS1Tracing && isRAS1FlowPublic) {
                    ras1Exit(
                            "getServletSample - empty sample: [WebApplication - "
                                    + webAppName
                                    + " ServerName - "
                                    + serverName
                                    + "]");
                }
                return new KWEPMISample(9); // empty sample
            }

            // get entries of servlets modules
            webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(webAppName);
            if (webAppSubEntry == null) {
                if (isRAS1Tracing && isRAS1FlowPublic) {
                    ras1Exit(
                            "getServletSample - empty sample: [pmiModule - "
                                    + "webAppModule"
                                    + ".servlets WebApplication - "
                                    + webAppName
                                    + " ServerName - "
                                    + serverName
                                    + "]");
                }
                return new KWEPMISample(9); // empty sample
            }

            servletsMap = webAppSubEntry.rsContained;
            // Recursive query of the servlets group, for example {node, server, "webAppModule",
            // "shop", "webAppModule.servlets"}. Each servlet then arrives as a subcollection.
            if (servletName == null) { // KWE retrieve all servlets for webAppName
                fullPath =
                        new String[]{
                                adminConfigNodeName,
                                serverName,
                                "webAppModule",
                                webAppName,
                                "webAppModule.servlets"};
                webAppPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = true;
            } else { // KWE retrieve servletName only
                servletEntry = (KWEPMIEntry) servletsMap.get(servletName);
                if (servletEntry == null) {
                    if (isRAS1Tracing && isRAS1FlowPublic) {
                        ras1Exit(
                                "getServletSample - empty sample: [Servlet - "
                                        + servletName
                                        + " WebApplication - "
                                        + webAppName
                                        + " ServerName - "
                                        + serverName
                                        + "]");
                    }
                    return new KWEPMISample(9); // empty sample
                }

                // The path ends at the servlet itself and the query is not recursive, so the
                // returned collection is that servlet's own data.
                fullPath =
                        new String[]{
                                adminConfigNodeName,
                                serverName,
                                "webAppModule",
                                webAppName,
                                "webAppModule.servlets",
                                servletName};
                webAppPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = false;
            }
        } else { // if no web applications, then retrieve all
            // Whole-server case: a recursive query from the module root. packServlet splits the
            // result into one row per servlet.
            fullPath = new String[]{adminConfigNodeName, serverName, "webAppModule"};
            webAppPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = true;
        }

        try {
            webAppCol = p_getPmiData(webAppPd, isRecursive);
        } catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getServletSample", e.toString());

            throw e;
        }

        // Starts as an empty sample of the same kind that the early returns use, so no matches
        // still yields a valid empty result.
        KWEPMISample tempSam = new KWEPMISample(9);
        // One buffer is reused for every row. It is cleared after each addARow so that rows do not
        // carry over earlier pairs.
        StringBuffer sbuf = new StringBuffer(1000);
        String tempServletName = null;

        if (webAppName != null
                && !webAppName.equals("Server_Level_Summary")) { // one web application
            if (servletName == null) { // retrieve all servlets for webAppName
                int numServlets = webAppCol.numSubcollections();
                int instruLevel;

                // A collection with zero subcollections leaves the sample empty.
                if (numServlets > 0) {
                    servletCols = webAppCol.subcollections();
                    for (int j = 0; j < numServlets; j++) {
                        tempServletName = servletCols[j].getDescriptor().getName();
                        // Servlets that PMI returns but the cached map does not hold are skipped
                        // silently. Only cached servlets become rows.
                        if ((servletEntry = (KWEPMIEntry) servletsMap.get(tempServletName)) != null) {
                            instruLevel = servletEntry.instruLevel;

                            sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
                            sbuf
                                    .append("svlt_name")
                                    .append('=')
                                    .append(tempServletName)
                                    .append(delimiter);
                            sbuf
                                    .append("serve_il")
                                    .append('=')
                                    .append(instruLevel)
                                    .append(delimiter);
                            // is_jsp is written only for JSPs (value 2). For other servlets the
                            // key is absent, not set to a false value.
                            if (isJSP(tempServletName)) { // is_jsp param
                                sbuf.append("is_jsp").append('=').append(2).append(delimiter);
                            }

                            // Counter data is appended only when the cached level is above 0. At
                            // level 0 the row holds only names and the level.
                            if (instruLevel > 0)
                                sbuf.append(packACpdCollection(servletCols[j]));

                            tempSam.addARow(sbuf.toString());
                            sbuf.setLength(0);
                        }
                    }
                }
            } else { // retrieve servletName only
                // servletEntry was set and null-checked during the lookup above, so it is non-null
                // here.
                int instruLevel = servletEntry.instruLevel;

                sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
                sbuf.append("svlt_name").append('=').append(servletName).append(delimiter);
                sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
                if (isJSP(servletName)) { // is_jsp param
                    sbuf.append("is_jsp").append('=').append(2).append(delimiter);
                }

                // The non-recursive query returned the servlet's own collection, so it is packed
                // directly, not through subcollections.
                if (instruLevel > 0)
                    sbuf.append(packACpdCollection(webAppCol));

                tempSam.addARow(sbuf.toString());
                sbuf.setLength(0);
            }
        } else //	if no web applications, then retrieve all, one per row of data
            tempSam = packServlet(webAppCol, curConfig);

        if (isRAS1Tracing && isRAS1State)
            ras1State("getServletSample", tempSam);

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Exit("getServletSample");

        return tempSam;
    }

    /**
     * Builds the EJB container sample. Only a null name or "Default EJB Container" is served; any
     * other name gives an empty sample before the config is read.
     */
    public KWEPMISample getContainerSample(String serverName, String containerName)
            throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("getContainerSample");

        // KWE get status and throw exception if server is not running
        Integer status = (Integer) wasStatus.get(serverName);

        if (status == null) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getContainerSample", "[" + serverName + "] " + "Wrong WAS server name");

            String[] errVars = new String[1];
            errVars[0] = serverName;

            throw new KWEPMIException(2, 105, errVars);
        }

        if (status.intValue() != 3) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getContainerSample", "[" + serverName + "] " + "The WAS server instance stopped");

            String[] errVars = new String[1];
            errVars[0] = serverName;

            throw new KWEPMIException(2, 107, errVars);
        }

        if (containerName != null && !containerName.equals("Default EJB Container")) {
            if (isRAS1Tracing && isRAS1FlowPublic) {
                ras1Exit(
                        "getContainerSample - empty sample: [Container - "
                                + containerName
                                + " ServerName - "
                                + serverName
                                + "]");
            }
            return new KWEPMISample(2); // empty sample
        }

        KWEPMIConfig curConfig = null;

        try {
            curConfig = getCachedPmiConfig(serverName);
        } catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getContainerSample", e.toString());

            throw e;
        }

        KWEPMIEntry ejbEntry = null;

        // get the entry of ejb container
        ejbEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("beanModule");
        if (ejbEntry == null) {
            if (isRAS1Tracing && isRAS1FlowPublic) {
                ras1Exit(
                        "getContainerSample - empty sample: [pmiModule - "
                                + "beanModule"
                                + " ServerName - "
                                + serverName
                                + "]");
            }
            return new KWEPMISample(2); // empty sample
        }

        // here we just process cached ejb container
        CpdCollection ejbCol = null;
        PerfDescriptor ejbPd = null;
        String[] fullPath = null;
        boolean isRecursive = false;

        // get all containers
        fullPath = new String[]{adminConfigNodeName, serverName, "beanModule"};
        ejbPd = PmiClient.createPerfDescriptor(fullPath);

        try {
            ejbCol = p_getPmiData(ejbPd, isRecursive);
        } catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getContainerSample", e.toString());

            throw e;
        }

        KWEPMISample tempSam = packContainer(ejbCol, curConfig);
        if (isRAS1Tracing && isRAS1State)
            ras1State("getContainerSample", tempSam);

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Exit("getContainerSample");

        return tempSam;
    }

    /**
     * Builds the transaction sample. It applies the same container-name filter as the EJB methods,
     * although the query targets transactionModule.
     */
    public KWEPMISample getTransactionSample(String serverName, String containerName)
            throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("getTransactionSample");

        // KWE get status and throw exception if server is not running
        Integer status = (Integer) wasStatus.get(serverName);

        if (status == null) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getTransactionSample", "[" + serverName + "] " + "Wrong WAS server name");

            String[] errVars = new String[1];
            errVars[0] = serverName;

            throw new KWEPMIException(2, 105, errVars);
        }

        if (status.intValue() != 3) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getTransactionSample", "[" + serverName + "] " + "The WAS server instance stopped");

            String[] errVars = new String[1];
            errVars[0] = serverName;

            throw new KWEPMIException(2, 107, errVars);
        }

        if (containerName != null && !containerName.equals("Default EJB Container")) {
            if (isRAS1Tracing && isRAS1FlowPublic) {
                ras1Exit(
                        "getTransactionSample - empty sample: [EJB Container - "
                                + containerName
                                + " ServerName - "
                                + serverName
                                + "]");
            }
            return new KWEPMISample(3); // empty sample
        }

        KWEPMIConfig curConfig = null;

        try {
            curConfig = getCachedPmiConfig(serverName);
        } catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getTransactionSample", e.toString());

            throw e;
        }

        KWEPMIEntry tranEntry = null;

        // get the entry of transactionModule
        tranEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("transactionModule");
        if (tranEntry == null) {
            if (isRAS1Tracing && isRAS1FlowPublic) {
                ras1Exit(
                        "getTransactionSample - empty sample: [pmiModule - "
                                + "transactionModule"
                                + " ServerName - "
                                + serverName
                                + "]");
            }
            return new KWEPMISample(3); // empty sample
        }

        CpdCollection tranCol = null;
        PerfDescriptor tranPd = null;
        String[] fullPath = null;
        boolean isRecursive = false;

        // get the transaction module
        fullPath = new String[]{adminConfigNodeName, serverName, "transactionModule"};
        tranPd = PmiClient.createPerfDescriptor(fullPath);

        try {
            tranCol = p_getPmiData(tranPd, isRecursive);
        } catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getTransactionSample", e.toString());

            throw e;
        }

        KWEPMISample tempSam = packTransaction(tranCol, curConfig);

        if (isRAS1Tracing && isRAS1State)
            ras1State("getTransactionSample", tempSam);

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Exit("getTransactionSample");

        return tempSam;
    }

    /**
     * Builds the object pool sample from the same beanModule query as getContainerSample, packed
     * by packObjectPool instead.
     */
    public KWEPMISample getObjectPoolSample(String serverName, String containerName)
            throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("getObjectPoolSample");

        // KWE get status and throw exception if server is not running
        Integer status = (Integer) wasStatus.get(serverName);

        if (status == null) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getObjectPoolSample", "[" + serverName + "] " + "Wrong WAS server name");

            String[] errVars = new String[1];
            errVars[0] = serverName;

            throw new KWEPMIException(2, 105, errVars);
        }

        if (status.intValue() != 3) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getObjectPoolSample", "[" + serverName + "] " + "The WAS server instance stopped");

            String[] errVars = new String[1];
            errVars[0] = serverName;

            throw new KWEPMIException(2, 107, errVars);
        }

        if (containerName != null && !containerName.equals("Default EJB Container")) {
            if (isRAS1Tracing && isRAS1FlowPublic) {
                ras1Exit(
                        "getObjectPoolSample - empty sample: [EJB Container - "
                                + containerName
                                + " ServerName - "
                                + serverName
                                + "]");
            }
            return new KWEPMISample(4); // empty sample
        }

        KWEPMIConfig curConfig = null;

        try {
            curConfig = getCachedPmiConfig(serverName);
        } catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getObjectPoolSample", e.toString());

            throw e;
        }

        KWEPMIEntry ejbEntry = null;

        // get the entry of ejb container
        ejbEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("beanModule");
        if (ejbEntry == null) {
            if (isRAS1Tracing && isRAS1FlowPublic) {
                ras1Exit(
                        "getObjectPoolSample - empty sample: [pmiModule - "
                                + "beanModule"
                                + " ServerName - "
                                + serverName
                                + "]");
            }
            return new KWEPMISample(4); // empty sample
        }

        // here we just process cached ejb container
        CpdCollection ejbCol = null;
        PerfDescriptor ejbPd = null;
        String[] fullPath = null;
        boolean isRecursive = false;

        // get all containers
        fullPath = new String[]{adminConfigNodeName, serverName, "beanModule"};
        ejbPd = PmiClient.createPerfDescriptor(fullPath);

        try {
            ejbCol = p_getPmiData(ejbPd, isRecursive);
        } catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getObjectPoolSample", e.toString());

            throw e;
        }

        KWEPMISample tempSam = packObjectPool(ejbCol, curConfig);
        if (isRAS1Tracing && isRAS1State)
            ras1State("getObjectPoolSample", tempSam);

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Exit("getObjectPoolSample");

        return tempSam;
    }

    /**
     * Cached resource: a name plus its instrumentation level. Callers add counter data only when
     * instruLevel is above 0.
     */
    class KWEPMIEntry implements Cloneable {
        String resourceName;
        int instruLevel;

        KWEPMIEntry(String name, int level) {
            resourceName = name;
            instruLevel = level;
        }

        public String toString() {
            return ("[" + resourceName + "] [" + instruLevel + "]");
        }
    }

    /**
     * Cached group under a parent resource. rsContained maps member names to KWEPMIEntry objects
     * and starts empty for each new instance.
     */
    class KWEPMISubEntry implements Cloneable {
        String subName, parentName;
        int instruLevel;
        HashMap rsContained;

        KWEPMISubEntry(String pName, String sName, int level) {
            parentName = pName;
            subName = sName;
            instruLevel = level;
            rsContained = new HashMap();
        }

        public String toString() {
            return ("[" + parentName + "] [" + subName + "] [" + instruLevel + "] " + rsContained.toString());
        }
    }


}
