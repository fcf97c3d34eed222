/*
 * Reads WebSphere PMI instrumentation level specs, caches them per server, changes levels and
 * turns collected performance data into sample text. getPmiNameSpaces fills the wasPMIConfigs
 * cache, keyed by server name, only for servers in allServers whose state is "STARTED".
 * setInstruLevel and takeSamples validate the server the same way and read that cache through
 * getCachedPmiConfig. The static isBase flag picks the path for every call: the base helpers, or
 * ibmPmiClient for reads and dmgrPmiClient for writes. takeSamples refreshes the specs, then sends
 * each collection by module name to a pack method that writes name=value text separated by
 * delimiter.
 */
package com.rallanix.kwe.was5;

import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.CpdData;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.ws.pmi.client.CpdLoadImpl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/*
 * PMI client for WAS servers: reads PMI name spaces, sets instrumentation
 * levels and takes samples, packing PMI collections into sample text.
 */
public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {

    /**
     * A line delimiter in string
     */
    private static final String NEWLINE =
            System.getProperty("line.separator");

    /**
     * The adminConfigNodeName - used for PMI
     */
    private String adminConfigNodeName;

    /**
     * A IBM PMI client connection
     */
    private PmiClient ibmPmiClient;

    /**
     * To save each WAS PMI Configs per server instance
     * The key of the hash maps, is the WAS instance name
     */
    private HashMap wasPMIConfigs;

    /**
     * The delimiter between the name=value entries in a string
     */
    private char delimiter = '\n';

    /**
     * The logger for the class.
     */
    private static Logger logger = null;

    /**
     * A flag to indicate if WAS is BASE
     * The default value is false
     */
    private static boolean isBase = false;

    /** A map of WAS server entries, keyed by the WAS server name */
    private HashMap allServers = null;

    /**
     * The Deployment Manager PmiClient
     */
    private PmiClient dmgrPmiClient;

    /**
     * Get the server PMI name spaces via the WAS adminConfigNodeName
     * and the WAS server instance name as input. Store the instrumentation
     * level specs in a hash map, and it will be used in the further call
     *
     * @param _serverName A WAS server name, or null for all known servers
     */
    public void getPmiNameSpaces(String _serverName) throws KWEPMIException {
        if (logger.isDebugEnabled()) {
            logger.debug("> getPmiNameSpaces");
        }

        String instanceName = null;
        PerfLevelSpec[] tempSpec = null;
        KWEPMIConfig tempConf = null;
        KWEWAS5ServerEntry serverEntry = null;
        String state = null;

        // A null name refreshes every server in allServers, and a single server's failure does not
        // stop the loop unless the admin server cannot be pinged. A non-null name refreshes only
        // that server and throws on any problem.
        if (_serverName == null) {
            Set wasNames = allServers.keySet();
            Iterator iterWASNames = wasNames.iterator();

            while (iterWASNames.hasNext()) {
                instanceName = (String) iterWASNames.next();
                serverEntry = (KWEWAS5ServerEntry) allServers.get(instanceName);
                state = serverEntry.getState();

                // Any state other than "STARTED", including a null state, drops the cached config
                // so later calls cannot use stale specs for a stopped server.
                if (!"STARTED".equals(state)) {
                    wasPMIConfigs.remove(instanceName);
                    continue;
                }

                // tempSpec is reused across iterations, so it is reset here. Without the reset, a
                // failed read would leave the previous server's specs in it, and they would be
                // stored under this server's name.
                tempSpec = null;
                try {
                    // In base mode the specs come from getBASEInstrumentationLevel. Otherwise
                    // ibmPmiClient is asked with the node name and the server name.
                    if (isBase) {
                        tempSpec = getBASEInstrumentationLevel(instanceName);
                    } else {
                        tempSpec = ibmPmiClient.getInstrumentationLevel(
                                adminConfigNodeName, instanceName);
                    }
                } catch (PmiException e) {
                    logger.error("e getPmiNameSpaces for [" + instanceName + "]", e);

                    // A failed ping means the admin server itself is unreachable, so the whole
                    // refresh fails with code 0/101, carrying the exception text. If the ping
                    // succeeds, only this server's entry is dropped. tempSpec stays null, so the
                    // check below removes it again and the loop moves on.
                    if (!pingAdminServer()) {
                        String[] errVars = new String[1];
                        errVars[0] = e.toString();

                        if (logger.isDebugEnabled()) {
                            logger.debug("< getPmiNameSpaces - failed");
                        }
                        throw new KWEPMIException(0, 101, errVars);
                    } else {
                        wasPMIConfigs.remove(instanceName);
                    }
                }

                // A null spec array also removes the entry, so the map holds only servers that
                // returned specs.
                if (tempSpec != null) {
                    tempConf = new KWEPMIConfig(tempSpec,
                            adminConfigNodeName, instanceName);
                    wasPMIConfigs.put(instanceName, tempConf);
                } else {
                    wasPMIConfigs.remove(instanceName);
                }
            }
        } else {
            // An unknown name throws 105 and leaves the cache untouched.
            serverEntry = (KWEWAS5ServerEntry) allServers.get(_serverName);

            if (serverEntry == null) {
                logger.error("e getPmiNameSpaces for [" + _serverName + "] " +
                        "Wrong WAS server name");

                String[] errVars = new String[1];
                errVars[0] = _serverName;
                if (logger.isDebugEnabled()) {
                    logger.debug("< getPmiNameSpaces - failed");
                }
                throw new KWEPMIException(2, 105, errVars);
            }

            state = serverEntry.getState();

            // The entry is removed before 107 is thrown, so even a failing call clears the stale
            // config of a stopped server.
            if (!"STARTED".equals(state)) {
                wasPMIConfigs.remove(_serverName);

                logger.error("e getPmiNameSpaces for [" + _serverName + "] - " +
                        "The WAS server instance stopped");

                String[] errVars = new String[1];
                errVars[0] = _serverName;
                if (logger.isDebugEnabled()) {
                    logger.debug("< getPmiNameSpaces");
                }
                throw new KWEPMIException(2, 107, errVars);
            }

            try {
                if (isBase) {
                    tempSpec = getBASEInstrumentationLevel(_serverName);
                } else {
                    tempSpec = ibmPmiClient.getInstrumentationLevel(
                            adminConfigNodeName, _serverName);
                }
            } catch (PmiException e) {
                logger.error("e getPmiNameSpaces for [" + _serverName + "]", e);

                // Unlike the all-servers loop, a per-server failure with a reachable admin server
                // is still an error here (1/115). Its text comes from the exception in base mode,
                // or otherwise from ibmPmiClient.getErrorMessage.
                if (!pingAdminServer()) {
                    String[] errVars = new String[1];
                    errVars[0] = e.toString();

                    if (logger.isDebugEnabled()) {
                        logger.debug("< getPmiNameSpaces - failed");
                    }
                    throw new KWEPMIException(0, 101, errVars);
                }

                wasPMIConfigs.remove(_serverName);

                String[] errVars = new String[1];
                if (isBase) {
                    errVars[0] = e.toString();
                } else {
                    errVars[0] = ibmPmiClient.getErrorMessage();
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("< getPmiNameSpaces - failed");
                }
                throw new KWEPMIException(1, 115, errVars);
            }

            // The new KWEPMIConfig replaces any earlier entry for this server.
            if (tempSpec != null) {
                tempConf = new KWEPMIConfig(tempSpec,
                        adminConfigNodeName, _serverName);
                if (logger.isDebugEnabled()) {
                    logger.debug("d getPMINameSpaces adding PMIConfigs entry for node,server: [" +
                            adminConfigNodeName + "," + _serverName + "]");
                }
                wasPMIConfigs.put(_serverName, tempConf);

            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("d getPMINameSpaces removing empty PMIConfigs entry for node,server: [" +
                            adminConfigNodeName + "," + _serverName + "]");
                }
                wasPMIConfigs.remove(_serverName);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("< getPMINameSpaces");
        }
    }

    /**
     * Set instrumentation level
     *
     * @param _serverName A WAS server name
     * @param _fullPath The selection nodes
     * @param _level The instrumentation level should be set
     */
    public void setInstruLevel(String _serverName, String[] _fullPath, int _level)
            throws KWEPMIException {
        // The parameter trace tolerates a null _fullPath because that case is only rejected
        // further down.
        if (logger.isDebugEnabled()) {
            logger.debug("> setInstruLevel");

            StringBuffer sbuf = new StringBuffer(256);
            sbuf.append("Server = ").append(_serverName)
                    .append(" FullPath = ");
            if (_fullPath != null) {
                for (int i = 0; i < _fullPath.length; i++) {
                    sbuf.append(_fullPath[i]).append(" ");
                }
            }
            sbuf.append("NewLevel =").append(_level);

            logger.debug("d parms\n" + sbuf.toString());
        }

        // Only the five levels 0, 1, 3, 7 and 15 pass. Any other value, for example 5, throws 108
        // with the level as text. This check runs before the null-path and server checks.
        if (_level != 15 &&
                _level != 7 &&
                _level != 3 &&
                _level != 1 &&
                _level != 0) {

            logger.error("e setInstruLevel - Wrong resource names " +
                    "passed when setting up instrumentation level");

            String[] errVars = new String[1];
            errVars[0] = new Integer(_level).toString();
            if (logger.isDebugEnabled()) {
                logger.debug("< setInstruLevel - failed");
            }
            throw new KWEPMIException(2, 108, errVars);
        }

        if (_fullPath == null) {
            logger.error("e setInstruLevel - Wrong resource names " +
                    "passed when setting up instrumentation level");

            String[] errVars = new String[1];
            errVars[0] = "Wrong resource names passed when setting up instrumentation level";
            if (logger.isDebugEnabled()) {
                logger.debug("< setInstruLevel - failed");
            }
            throw new KWEPMIException(2, 109, errVars);
        }

        // The server lookup and state check follow the same rules as getPmiNameSpaces (105 for an
        // unknown name, 107 when not started), but nothing is removed from the cache here.
        KWEWAS5ServerEntry serverEntry =
                (KWEWAS5ServerEntry) allServers.get(_serverName);

        if (serverEntry == null) {
            logger.error("e setInstruLevel - Wrong WAS server name");

            String[] errVars = new String[1];
            errVars[0] = _serverName;
            if (logger.isDebugEnabled()) {
                logger.debug("< setInstruLevel");
            }
            throw new KWEPMIException(2, 105, errVars);
        } else {
            String status = serverEntry.getState();

            if (!"STARTED".equals(status)) {
                logger.error("e setInstruLevel - The WAS server instance stopped");

                String[] errVars = new String[1];
                errVars[0] = _serverName;
                if (logger.isDebugEnabled()) {
                    logger.debug("< setInstruLevel - failed");
                }
                throw new KWEPMIException(2, 107, errVars);
            }
        }

        PerfLevelSpec[] curSpecs = null;
        String[] tempPath = null;
        boolean isModified = false;
        StringBuffer sbuf = new StringBuffer();
        KWEPMIConfig cachedConfig = null;
        int i;

        // The cached config is needed before the name is built, because its ejbBeans and
        // dataSources maps expand the third path element. Any KWEPMIException is rethrown
        // unchanged after the exit trace.
        try {
            cachedConfig = getCachedPmiConfig(_serverName);
        } catch (KWEPMIException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("< setInstruLevel - failed");
            }
            throw e;
        }

        // Build the resource name to match against the PMI spec paths
        for (i = 0; i < _fullPath.length; i++) {
            // The elements are concatenated with no separator into the prefix that is matched
            // below. The first two elements are always copied as they are. Only the third element
            // is expanded, and only for beanModule or connectionPoolModule. Later elements are
            // copied as they are.
            if (_fullPath.length > 2 && i > 1) {
                if (_fullPath[1].equals("beanModule") && i == 2) {
                    // Find out the full path of the EJB
                    KWEPMIEntry ejbEntry = (KWEPMIEntry) cachedConfig.ejbBeans.get(_fullPath[2]);
                    if (ejbEntry == null) {
                        logger.error("e setInstruLevel - [" + _fullPath[i] + "] " +
                                "Wrong resource names");
                        String[] errVars = {"EJB name: " + _fullPath[i],
                                            _serverName};
                        if (logger.isDebugEnabled()) {
                            logger.debug("< setInstruLevel - failed");
                        }
                        throw new KWEPMIException(2, 114, errVars);
                    }

                    // The EJB name is split at its first "/" into jar and bean parts, and the type
                    // is resourceName up to its first "#". A separator that is missing or at
                    // position 0 leaves that part empty. Example: "app.jar/Acct" with resourceName
                    // "entity#x" appends "app.jar" + "entity" + "Acct" = "app.jarentityAcct".
                    int iPos1 = _fullPath[2].indexOf("/");
                    int iPos2 = ejbEntry.resourceName.indexOf("#");

                    String earJarName = "";
                    String beanName = "";
                    String typeName = "";

                    if (iPos1 > 0) {
                        earJarName = _fullPath[2].substring(0, iPos1);
                        beanName = _fullPath[2].substring(iPos1 + 1, _fullPath[2].length());
                    }
                    if (iPos2 > 0) {
                        typeName = ejbEntry.resourceName.substring(0, iPos2);
                    }

                    sbuf.append(earJarName).append(typeName).append(beanName);

                } else if (_fullPath[1].equals("connectionPoolModule") && i == 2) {
                    // Find out the full path of the Data Source
                    KWEPMISubEntry dsSubEntry = null;
                    dsSubEntry =
                            (KWEPMISubEntry) cachedConfig.dataSources.get(_fullPath[2]);
                    if (dsSubEntry == null) {
                        logger.error("e setInstruLevel - [" + _fullPath[i] + "] " +
                                "Wrong resource names");
                        String[] errVars = {"DB Pool for DataSource: " + _fullPath[2],
                                            _serverName};
                        if (logger.isDebugEnabled()) {
                            logger.debug("< setInstruLevel - failed");
                        }
                        throw new KWEPMIException(2, 114, errVars);
                    }
                    // The data source's parentName goes before its name. Example: path
                    // {"n","connectionPoolModule","ds1"} with parentName "prov" builds
                    // "nconnectionPoolModuleprovds1".
                    sbuf.append(dsSubEntry.parentName).append(_fullPath[2]);

                } else {
                    sbuf.append(_fullPath[i]);
                }
            } else {
                sbuf.append(_fullPath[i]);
            }
        }

        String inputName = sbuf.toString();

        // The buffer is emptied so it can be reused to join each spec's path in the loop below.
        sbuf.setLength(0);

        // The specs are read live rather than taken from the cache, so the write-back starts from
        // the server's current levels.
        try {
            if (isBase) {
                curSpecs = getBASEInstrumentationLevel(_serverName);
            } else {
                curSpecs = ibmPmiClient.getInstrumentationLevel(
                        adminConfigNodeName, _serverName);
            }

            // This KWEPMIException is not a PmiException, so it passes through the catch below
            // unchanged as 1/115.
            if (curSpecs == null) {
                logger.error("e setInstruLevel - Can not get WAS PMI namespace");

                String[] errVars = new String[1];
                errVars[0] = _serverName;
                if (logger.isDebugEnabled()) {
                    logger.debug("< setInstruLevel");
                }
                throw new KWEPMIException(1, 115, errVars);
            }
        } catch (PmiException e) {
            logger.error("e setInstruLevel", e);

            // A failed read is reported as 1/119 with the server name and the PMI message, taken
            // from the exception in base mode or otherwise from ibmPmiClient.
            String[] errVars = new String[2];
            errVars[0] = _serverName;
            if (isBase) {
                errVars[1] = e.toString();
            } else {
                errVars[1] = ibmPmiClient.getErrorMessage();
            }

            if (logger.isDebugEnabled()) {
                logger.debug("< setInstruLevel");
            }
            throw new KWEPMIException(1, 119, errVars);
        }

        int length = curSpecs.length;
        // Each spec's path is joined without separators and compared by prefix. Every spec at or
        // below inputName gets the new level, so one call can change a whole subtree of specs.
        for (i = 0; i < length; i++) {
            tempPath = curSpecs[i].getPath();

            for (int j = 0; j < tempPath.length; j++) {
                sbuf.append(tempPath[j]);
            }

            String tempName = sbuf.toString();
            sbuf.setLength(0);

            if (tempName.startsWith(inputName)) {
                curSpecs[i].setLevel(_level);
                isModified = true;
            }
        }

        // When nothing matched, 110 is thrown with the caller's path array itself as the error
        // values.
        if (!isModified) {
            logger.warn("w setInstruLevel - Can not setup IL level, " +
                    "PmiMsg:");
            if (logger.isDebugEnabled()) {
                logger.debug("< setInstruLevel");
            }
            throw new KWEPMIException(2, 110, _fullPath);
        }

        // In the non-base case, writes go through dmgrPmiClient, never ibmPmiClient. The client is
        // obtained lazily through getDmgrPmiClient, and the code expects that call to set the
        // field.
        try {
            if (isBase) {
                setBASEInstrumentationLevel(_serverName, curSpecs, true);
            } else {
                if (dmgrPmiClient != null) {
                    dmgrPmiClient.setInstrumentationLevel(adminConfigNodeName,
                            _serverName, curSpecs, true);
                } else {
                    getDmgrPmiClient();
                    if (dmgrPmiClient == null) {
                        logger.error("e setInstruLevel - Cell Manager is not online");
                        // sbuf was emptied after the matching loop, so it holds only the
                        // slash-joined path here, for example "a/b/" for {"a","b"}.
                        for (i = 0; i < _fullPath.length; i++) {
                            sbuf.append(_fullPath[i]).append("/");
                        }

                        String[] errVars = new String[3];
                        errVars[0] = sbuf.toString();
                        errVars[1] = _serverName;
                        errVars[2] = "Cell Manager is not online";
                        if (logger.isDebugEnabled()) {
                            logger.debug("< setInstruLevel - failed");
                        }
                        throw new KWEPMIException(2, 118, errVars);
                    } else {
                        dmgrPmiClient.setInstrumentationLevel(adminConfigNodeName,
                                _serverName, curSpecs, true);
                    }
                }
            }

            // Refresh the cached PMI config
            KWEPMIConfig curConfig = new KWEPMIConfig(curSpecs,
                    adminConfigNodeName, _serverName);
            if (logger.isDebugEnabled()) {
                logger.debug("d setInstruLevel adding PMIConfigs entry for node,server: [" +
                        adminConfigNodeName + "," + _serverName + "]");
            }
            // The cache is rebuilt from the modified array only after the write succeeded. A
            // failed write leaves the previous cached config in place.
            wasPMIConfigs.put(_serverName, curConfig);
        } catch (PmiException e) {
            // The buffer is reset before the path is joined with slashes for the 118 error values
            // and the log line.
            sbuf.setLength(0);
            for (i = 0; i < _fullPath.length; i++) {
                sbuf.append(_fullPath[i]).append("/");
            }
            String[] errVars = new String[3];

            logger.error("e setInstruLevel for [" + sbuf.toString() + "]", e);

            errVars[0] = sbuf.toString();
            errVars[1] = _serverName;
            if (isBase) {
                errVars[2] = e.toString();
            } else {
                // The message comes from the deployment manager client when one exists, otherwise
                // from ibmPmiClient.
                errVars[2] = (dmgrPmiClient != null) ? dmgrPmiClient.getErrorMessage()
                        : ibmPmiClient.getErrorMessage();
            }

            if (logger.isDebugEnabled()) {
                logger.debug("< setInstruLevel - failed");
            }
            throw new KWEPMIException(2, 118, errVars);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("< setInstruLevel");
        }
    }

    /**
     * Take the samples for the WAS server instance name
     *
     * @param _serverName The WAS server name
     * @throws com.rallanix.kwe.was5.KWEPMIException KWEPMIException
     */
    public ArrayList takeSamples(String _serverName) throws KWEPMIException {

        if (logger.isDebugEnabled()) {
            logger.debug("> takeSamples");
            logger.debug("d takeSamples - WAS server is: " + _serverName);
        }

        KWEPMIConfig curConfig = null;
        KWEWAS5ServerEntry serverEntry =
                (KWEWAS5ServerEntry) allServers.get(_serverName);

        // Unknown or not-started servers are rejected with 105 or 107 before any PMI call is made.
        if (serverEntry == null) {
            logger.error("e takeSamples - Wrong WAS server name");

            String[] errVars = new String[1];
            errVars[0] = _serverName;
            if (logger.isDebugEnabled()) {
                logger.debug("< takeSamples - failed");
            }
            throw new KWEPMIException(2, 105, errVars);
        } else {
            String state = serverEntry.getState();
            if (!"STARTED".equals(state)) {
                logger.error("e takeSamples for [" + _serverName + "] - " +
                        "The WAS server instance stopped");

                String[] errVars = new String[1];
                errVars[0] = _serverName;
                if (logger.isDebugEnabled()) {
                    logger.debug("< takeSamples - failed");
                }
                throw new KWEPMIException(2, 107, errVars);
            }
        }

        // The refresh makes sampling use the server's current specs, so levels set elsewhere are
        // picked up. Any failure of the refresh aborts the sample.
        try {
            // Get the latest PMI name spaces before sampling.
            getPmiNameSpaces(_serverName);
        } catch (KWEPMIException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("< takeSamples - failed");
            }
            throw e;
        }

        try {
            curConfig = getCachedPmiConfig(_serverName);
        } catch (KWEPMIException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("< takeSamples - failed");
            }
            throw e;
        }

        ArrayList allSamples = new ArrayList(8);
        CpdCollection[] cpdCols = null;

        try {
            // The data is read for the cached config's pdList. Entries of the returned array may
            // be null and are skipped below.
            cpdCols = getPmiData(curConfig.pdList, true);
        } catch (KWEPMIException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("< takeSamples - failed");
            }
            throw e;
        }
        String moduleName = null;

        StringBuffer sbuf = new StringBuffer();
        KWEPMISample tempSam = null;

        // Modules are handled in the order PMI returns them. beanModule adds four samples in a
        // fixed order (container, object pool, EJB, EJB method). webAppModule adds two samples,
        // and the transaction and connection pool modules add one each. The JVM, thread pool and
        // session text is gathered into sbuf, and any other module is ignored.
        for (int i = 0; i < cpdCols.length; i++) {
            if (cpdCols[i] == null) {
                continue;
            }

            moduleName = cpdCols[i].getDescriptor().getModuleName();

            if (moduleName.equals("beanModule")) {
                allSamples.add(packContainer(cpdCols[i], curConfig));
                allSamples.add(packObjectPool(cpdCols[i], curConfig));
                allSamples.add(packEJB(cpdCols[i], curConfig));
                allSamples.add(packEJBMethod(cpdCols[i], curConfig));
            } else if (moduleName.equals("webAppModule")) {
                allSamples.add(packWebApp(cpdCols[i], curConfig));
                allSamples.add(packServlet(cpdCols[i], curConfig));
            } else if (moduleName.equals("transactionModule")) {
                allSamples.add(packTransaction(cpdCols[i], curConfig));
            } else if (moduleName.equals("connectionPoolModule")) {
                allSamples.add(packDBConnection(cpdCols[i], curConfig));
            } else if (moduleName.equals("jvmRuntimeModule")) {
                sbuf.append(packJVMRuntime(cpdCols[i], curConfig));
            } else if (moduleName.equals("threadPoolModule")) {
                sbuf.append(packThreadPools(cpdCols[i], curConfig, _serverName));
            } else if (moduleName.equals("servletSessionsModule")) {
                sbuf.append(packHTTPSession(cpdCols[i], curConfig));
            }
        }

        // The system-level sample collects the JVM, thread pool and session text
        tempSam = new KWEPMISample(1);
        // This sample is added even when the text is empty, so the returned list always ends with
        // it and is never empty.
        tempSam.addARow(sbuf.toString());
        allSamples.add(tempSam);

        if (logger.isDebugEnabled()) {
            logger.debug("d takeSamples for " + _serverName + NEWLINE +
                    allSamples.toString());
            logger.debug("< takeSamples");
        }

        return allSamples;
    }

    /**
     * Identify if an object name is a JSP name
     *
     * @param _path the object name
     */
    private boolean isJSP(String _path) {
        // Get length of JSP file extension suffixes
        int size = KWEPMICanonicalNames.JSP_SUFFIX.length;

        // check whether the object name ends with one of the JSP suffixes
        for (int i = 0; i < size; i++) {
            // The method returns on the first suffix that matches. With an empty suffix list, no
            // name counts as a JSP.
            if (_path.endsWith(KWEPMICanonicalNames.JSP_SUFFIX[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pack statistics from CpdCollection into a String
     *
     * @param _cpdCols A CpdCollection
     */
    private String packACpdCollection(CpdCollection _cpdCols) {
        // A StringBuffer to cache the matching data temporarily
        StringBuffer sbuf = new StringBuffer(1000);
        CpdData[] dataMembers = null;
        int[] dataIds = null;

        if (logger.isDebugEnabled()) {
            logger.debug("> packACpdCollection");
        }
        // A collection without members yields an empty string.
        int numCpds = _cpdCols.numDataMembers();

        if (numCpds > 0) {
            dataMembers = _cpdCols.dataMembers();
            // The mapping is indexed by PMI data id. Ids whose mapped name is empty are left out
            // of the output.
            String[] pmiDataIdsMapping = assignPmiDataIdsMapping(_cpdCols);
            for (int i = 0; i < numCpds; i++) {
                try {
                    dataIds = dataMembers[i].getDescriptor().getDataIds();

                    // Only the first data id of each member is looked up. Each entry ends with the
                    // delimiter, including the last one. Example: id 3 mapped to "x" with value 12
                    // appends "x=12" followed by a newline.
                    if (!pmiDataIdsMapping[dataIds[0]].equals("")) {
                        sbuf.append(pmiDataIdsMapping[dataIds[0]]).append('=').
                                append(getPerfValue(dataMembers[i].getValue())).
                                append(delimiter);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // An id beyond the mapping array skips that member, and the remaining
                    // members are still packed.
                    if (logger.isDebugEnabled()) {
                        logger.debug("d Encountered dataIds element not in " +
                                "CanonicalNames");
                    }
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("< packACpdCollection");
        }

        return sbuf.toString();
    }

    /**
     * Pack JVM statistics from CpdCollection into a String, values scaled by 1000
     *
     * @param _cpdCols A CpdCollection
     */
    private String packAJVMCpdCollection(CpdCollection _cpdCols) {
        // A StringBuffer to cache the matching data temporarily
        StringBuffer sbuf = new StringBuffer(1000);
        CpdData[] dataMembers = null;
        int[] dataIds = null;

        if (logger.isDebugEnabled()) {
            logger.debug("> packACpdCollection");
        }
        int numCpds = _cpdCols.numDataMembers();

        if (numCpds > 0) {
            dataMembers = _cpdCols.dataMembers();
            // The same id-to-name mapping is used as in packACpdCollection, but every emitted
            // value is multiplied by 1000.
            String[] pmiDataIdsMapping = assignPmiDataIdsMapping(_cpdCols);

            for (int i = 0; i < numCpds; i++) {
                try {
                    dataIds = dataMembers[i].getDescriptor().getDataIds();

                    // totalMemory holds a load value, so its current level is read through
                    // CpdLoadImpl and cast to long before scaling. For example, 512 becomes
                    // 512000.
                    if (pmiDataIdsMapping[dataIds[0]].equals("totalMemory")) {
                        sbuf.append(pmiDataIdsMapping[dataIds[0]]).append('=').
                                append((long) ((CpdLoadImpl) dataMembers[i].getValue()).getCurrentLevel() * 1000L).
                                append(delimiter);
                    } else if (!pmiDataIdsMapping[dataIds[0]].equals("")) {
                        // The value must be integer text, and a NumberFormatException is not
                        // caught here. The product is a long, so large values do not wrap
                        // around.
                        sbuf.append(pmiDataIdsMapping[dataIds[0]]).append('=').
                                append((long) Integer.parseInt(getPerfValue(dataMembers[i].getValue())) * 1000L).
                                append(delimiter);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // An id beyond the mapping array skips that member, and the remaining
                    // members are still packed.
                    if (logger.isDebugEnabled()) {
                        logger.debug("d Encountered dataIds element not in " +
                                "CanonicalNames");
                    }
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("< packACpdCollection");
        }

        return sbuf.toString();
    }
}
