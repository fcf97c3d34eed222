package com.rallanix.kwe.was5;

import com.rallanix.kwe.KWESystemConsoleHandle;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.statistics.Stats;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.PmiClient;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import javax.management.ObjectName;
import org.apache.log4j.Logger;

/**
 * Collects WebSphere PMI data per server and keeps per-server caches of AdminClient and PmiClient.
 */
public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {
    private KWEWAGCJVMSetup jvmConfig;
    private static final String NEWLINE = System.getProperty("line.separator");
    private String adminConfigNodeName;
    private String dMgrServerPort = null;
    private String dMgrNodeName = null;
    private String dMgrConnectionType = null;
    private String cellName = null;
    protected char delimiter = '\n';
    private String wasHomeDir = null;
    private static String javaRAS1FileName = null;
    private static KWESystemConsoleHandle consoleHandle = null;
    private static Logger logger = null;
    /**
     * This flag is static, so it is shared by all instances. When true, the WLM getters return
     * empty samples.
     */
    private static boolean isBase = false;

    protected HashMap allServers = null;       // keyed by server name
    /**
     * Keyed by server name. A value may be null after a failed connection.
     */
    private   HashMap pmiclients;
    /**
     * Keyed by server name. A null value means the last creation attempt or use failed.
     */
    private   HashMap adminclients;
    private   PmiClient dmgrPmiClient;

    public KWEPMISample getWLMClientSample (String serverName)
    throws KWEPMIException {

        if(logger.isDebugEnabled()){
            logger.debug ("> getWLMClientSample " + serverName);
        }
        int sampleType = 74;
        String pmiModule = "wlmModule.client";
        KWEPMISample tempSam = null;
        // In a base setup no WLM data is fetched. An empty sample of the same type is returned so
        // callers still get a non-null result. getThreadPoolSample has no such check.
        if(isBase){
            tempSam =new KWEPMISample(sampleType);
        }else{
            tempSam =getSample(sampleType, serverName, pmiModule, null);
        }
        if(logger.isDebugEnabled()){
            logger.debug("d getWLMClientSample - Sample"+NEWLINE +tempSam.toString());
            logger.debug ("< getWLMClientSample "+serverName);
        }
       return tempSam;
    }

    public KWEPMISample getWLMServerSample (String serverName)
    throws KWEPMIException {

        String methodName  = "getWLMServerSample";

        if(logger.isDebugEnabled()){
            logger.debug ("> getWLMServerSample " + serverName);
        }
        int sampleType = 75;
        String pmiModule = "wlmModule.server";
        KWEPMISample tempSam = null;
        if(isBase){
            tempSam= new KWEPMISample(sampleType);
        }else{
            tempSam = getSample(sampleType, serverName, pmiModule, null);
        }
        if(logger.isDebugEnabled()){
            logger.debug("d getWLMServerSample - Sample"+NEWLINE+tempSam.toString());
            logger.debug ("< getWLMServerSample "+serverName);
        }
        return tempSam;
    }

    public KWEPMISample getThreadPoolSample (String serverName, String poolName)
    throws KWEPMIException {
        String methodName  = "getThreadPoolSample";
        if(logger.isDebugEnabled()){
            logger.debug ("> getThreadPoolSample " + serverName + " " + poolName);
        }
        int sampleType = 73;
        String pmiModule = "threadPoolModule";

        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, poolName);
        if(logger.isDebugEnabled()){
            logger.debug("d getThreadPoolSample - Sample"+NEWLINE+tempSam.toString());
            logger.debug ("< getThreadPoolSample " + serverName + " " + poolName);
        }
        return tempSam;
    }

    public ArrayList takeSamples(String serverName)
        throws KWEPMIException {

        if(logger.isDebugEnabled()){
            logger.debug("> takeSamples - " + serverName);
        }
        try {
            validateServer(serverName);
        }
        catch (KWEPMIException e) {
            logger.error(" e takeSamples: Server " + serverName + " validation failed.");
            if(logger.isDebugEnabled()){
                logger.debug("< takeSamples - " + serverName);
            }
            throw e;
        }
        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
        if (serverEntry == null)
        {
            logger.error ("e takeSamples for [" + serverName + "] Wrong WAS server name");
            String[] errVars = new String[1];
            errVars[0] = serverName;
            logger.debug ("< takeSamples - failed for " + serverName);
            // Error 2/105 carries the server name as its only variable, matching
            // getABASEServerStatus.
            throw new KWEPMIException (2, 105, errVars);
        }

        KWEPMIConfig curConfig = null;
        try {
            curConfig = getCachedPmiConfig2 (serverName);
        }
        catch (KWEPMIException ex)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug ("< takeSamples: Server " + serverName + " failed: " + ex.getMessage());
            }
            throw ex;
        }

        ArrayList allSamples = null;
        StringBuffer sbuf = new StringBuffer();
        // A null cached config skips module sampling entirely.
        if (curConfig == null) {
            allSamples = new ArrayList(1);
        }
        else {
            allSamples = new ArrayList(20);

            com.ibm.websphere.pmi.stat.Stats topStats = null;
            try
            {
                topStats = getStats(adminConfigNodeName, serverName, serverEntry.serverOName, true);
            }
            catch (KWEPMIException e)
            {
                logger.error (" e takeSamples - getStats for server " + serverName + " failed: " + e);
                logger.debug("< takeSamples - " + serverName);
                throw e;
            }
            if (topStats == null) {
                logger.error("e takeSamples - The server level Stats object is null.  Unable to get PMI data from the server.");
                if(logger.isDebugEnabled()){
                    logger.debug("< takeSamples - " + serverName);
                }
                return allSamples;
            }
            com.ibm.websphere.pmi.stat.Stats[] modStats = (com.ibm.websphere.pmi.stat.Stats[])topStats.getSubStats();
            if (modStats == null || modStats.length == 0) {
                logger.error("e takeSamples - SubStats array not found under the server level Stats object.  Unable to get PMI data from the server.");
                if(logger.isDebugEnabled()){
                    logger.debug("< takeSamples - " + serverName);
                }
                return allSamples;
            }
            // Each module is handled inside its own try block. A module that throws, for example
            // one with no sub-Stats for subStats[0], is logged and the remaining modules are still
            // packed.
            for (int i = 0; i < modStats.length; i++) {
                com.ibm.websphere.pmi.stat.Stats subStats[] = null;
                if (modStats[i] == null)
                    continue;
                String moduleName = modStats[i].getName();
                if (logger.isDebugEnabled())
                {
                    logger.debug ("d takeSamples: Processing module "+moduleName);
                }
                try
                {
                    // Module names must match exactly. A module that matches none of these
                    // branches adds nothing.
                    if (moduleName.equals("beanModule"))
                    {
                        // beanModule gives four samples in this fixed order: container, object
                        // pool, EJB, EJB method.
                        allSamples.add(packContainer(modStats[i]));
                        allSamples.add(packObjectPool(modStats[i]));
                        allSamples.add(packEJB(modStats[i]));
                        allSamples.add(packEJBMethod(modStats[i]));
                    }
                    else
                    if (moduleName.equals("cacheModule"))
                    {
                        allSamples.add(packSample(modStats[i], 67, false, serverName));

                        subStats = (com.ibm.websphere.pmi.stat.Stats[])modStats[i].getSubStats();
                        // Only the first cacheModule sub-Stats entry is preprocessed and packed,
                        // as type 68. Any further entries are ignored.
                        preprocessWASPmiStats (subStats[0], 68);
                        allSamples.add(packSample(subStats[0], 68, false, serverName));
                    }
                    else
                    if (moduleName.equals("connectionPoolModule"))
                    {
                        allSamples.add(packSample(modStats[i], 7, false, serverName));
                    }
                    else
                    if (moduleName.equals("j2cModule"))
                    {
                        preprocessWASPmiStats(modStats[i], 69);
                        allSamples.add(packSample(modStats[i], 69, false, serverName));
                    }
                    else
                    if (moduleName.equals("webAppModule"))
                    {
                        allSamples.add(packSample(modStats[i], 8, false, serverName));
                        subStats = (com.ibm.websphere.pmi.stat.Stats[])modStats[i].getSubStats();
                        for (int j = 0; j < subStats.length; j++)
                            allSamples.add(packSample(subStats[j], 9, false, serverName));
                    }
                    else
                    if (moduleName.equals("orbPerfModule"))
                    {
                        allSamples.add(packSample(modStats[i], 70, false, serverName));
                        subStats = (com.ibm.websphere.pmi.stat.Stats[])modStats[i].getSubStats();
                        allSamples.add(packSample(subStats[0], 71, false, serverName));
                    }
                    else
                    if (moduleName.equals("jvmRuntimeModule"))
                    {
                        // JVM runtime, thread pool and session details go into sbuf, not into
                        // separate samples. sbuf is emitted once, as the type 1 sample, after the
                        // loop.
                        sbuf.append(packJvmRuntime(modStats[i]));
                    }
                    else
                    if (moduleName.equals("transactionModule"))
                    {
                        allSamples.add(packSample(modStats[i], 3, false, serverName));
                    }
                    else
                    if (moduleName.equals("threadPoolModule"))
                    {
                        preprocessWASPmiStats(modStats[i], 73);
                        allSamples.add(packSample(modStats[i], 73, false, serverName));
                        sbuf.append(packThreadPools(modStats[i], serverName));
                    }
                    else
                    if (moduleName.equals("servletSessionsModule"))
                    {
                        allSamples.add(packSample(modStats[i], 72, false, serverName));
                        // session_il is always written. The session Stats follow only when the
                        // level is above zero.
                        int instruLevel = modStats[i].getLevel();
                        sbuf.append("session_il").append('=').append(instruLevel).append(delimiter);
                        if (instruLevel > 0)
                        {
                            // only save session Stats when level > 0
                            sbuf.append(packStats(modStats[i], 1));
                        }
                    }
                    else
                    if (moduleName.equals("wlmModule"))
                    {
                        //hard coded sequence: first wlmClient then wlmServer
                        subStats = (com.ibm.websphere.pmi.stat.Stats[])modStats[i].getSubStats();
                        // Index 0 is packed as the client side (type 74) and index 1 as the server
                        // side (type 75), the same types that getWLMClientSample and
                        // getWLMServerSample use. With fewer than two sub-Stats this throws, the
                        // catch below logs it, and the loop moves on.
                        allSamples.add(packSample(subStats[0], 74, false, serverName));
                        allSamples.add(packSample(subStats[1], 75, false, serverName));
                    }
                }
                catch (Throwable th)
                {
                    logger.error ("e takeSamples: Exception thrown while processing sub Stats data in module " + moduleName + " : " + th.getMessage(), th);
                }

            }
        }
        // The combined sbuf sample always comes last. When curConfig is null the list holds only
        // this sample. The early returns for a null top-level Stats or an empty SubStats array
        // skip it and return an empty list.
        KWEPMISample pmiSample = new KWEPMISample(1);
        pmiSample.addARow(sbuf.toString());
        allSamples.add(pmiSample);
        if (logger.isDebugEnabled())
        {
            logger.debug("d takeSamples: Samples Obtained for " + serverName + " : ");
            Iterator it = allSamples.iterator();
            while (it.hasNext())
            {
                logger.debug (it.next().toString());
            }
            logger.debug("< takeSamples - " + serverName);
        }
        return allSamples;
    }

    protected static void setSystemConsoleHandle (int tracingLevel)
    {
        logger.debug ("> setSystemConsoleHandle");
        consoleHandle = new KWESystemConsoleHandle();

        // Only tracing level 15 keeps console output, redirecting it to files. Any other level
        // suppresses System.out and System.err.
        if (tracingLevel == 15)
        {
            // redirect stdout and stderr to <RAS1 log name>_STDOUT and .._STDERR logs
            String tempName = null;
            int dotPos = -1;
            if (javaRAS1FileName != null)
            {
                // lastIndexOf finds the final ".log", so "agent.log" gives "agent_STDOUT.log" and
                // "agent_STDERR.log". Without ".log" in the name, fixed relative file names are
                // used instead.
                dotPos = javaRAS1FileName.lastIndexOf (".log");
                if (dotPos != -1)
                {
                    tempName = javaRAS1FileName.substring (0, dotPos);
                }
            }
            if (tempName != null)
            {
                consoleHandle.redirectStdOut (tempName + "_STDOUT.log");
                consoleHandle.redirectStdErr (tempName + "_STDERR.log");
                logger.info ("i setSystemConsoleHandle - System.out is redirected to: " + tempName + "_STDOUT.log");
                logger.info ("i setSystemConsoleHandle - System.err is redirected to: " + tempName + "_STDERR.log");
            }
            else
            {
                consoleHandle.redirectStdOut ("KWERAS1_Java_STDOUT.log");
                consoleHandle.redirectStdErr ("KWERAS1_Java_STDERR.log");
                logger.info ("i setSystemConsoleHandle - KWERAS1_Java_STDOUT.log");
                logger.info ("i setSystemConsoleHandle - KWERAS1_Java_STDERR.log");
            }
        }
        else
        {
            // suppress system console messages, including system.out and system.err
            consoleHandle.suppressConsole();
            logger.info ("i setSystemConsoleHandle - Console message is suppressed");
        }

        logger.debug ("> setSystemConsoleHandle");
    }

    private String getVerboseGCLog (String stdOutLog, String stdErrLog)
    {
        logger.debug ("> getVerboseGCLog");
        String verboseGCLogFileName = stdErrLog;

        // The default is the stderr log. Vendors matched by prefix in the first two branches use
        // the stdout log. The third branch repeats the default.
        String jvmVendor = System.getProperty ("java.vm.vendor");
        // default - verbose GC log is STDERR
        if (jvmVendor.startsWith ("Sun Microsystems"))
            verboseGCLogFileName = stdOutLog;
        else if (jvmVendor.startsWith ("Hewlett-Packard"))
            verboseGCLogFileName = stdOutLog;
        else if (jvmVendor.startsWith ("IBM"))
            verboseGCLogFileName = stdErrLog;

        if (logger.isDebugEnabled())
        {
            logger.debug ("d Verbose GC Log File = " + verboseGCLogFileName);
            logger.debug ("< getVerboseGCLog");
        }
        return verboseGCLogFileName;
    }

    private void getDmgrPmiClient() {
        logger.debug("> getDmgrClient");
        try{
            // On RemoteException the field is set to null and nothing propagates, so callers must
            // check dmgrPmiClient for null.
            dmgrPmiClient = new PmiClient(dMgrNodeName,dMgrServerPort,"WAS50",false, dMgrConnectionType);
            logger.debug("< getDmgrClient");
        }catch(RemoteException re){
            dmgrPmiClient=null;
            logger.error("e getDmgrClient - Cannot create PmiClient for the CellManager",re);
            logger.debug("< getDmgrClient");
        }
    }

    private void createJVMConfigFromSysProps()
    {
        logger.debug("> createJVMConfigFromSysProps");

        String wasHome = wasHomeDir;
        String candleHome = System.getProperty("candle.home");
        String agentParmFile = System.getProperty("candle.kweagent.config.file");
        String osName = System.getProperty("os.name").toUpperCase();
        String jvmVersion = System.getProperty("java.vm.version");
        String instrumentFile = "kweinstr.xml";
        String kweProfLibPath = "";

        // A trailing separator is added so the concatenations below form valid paths. For example,
        // "/opt/candle" becomes "/opt/candle/".
        if (candleHome.charAt(candleHome.length() - 1) != File.separatorChar)
            candleHome = candleHome + File.separator;

        // osName is upper-cased, so these matches ignore case. Any other OS uses candleHome itself
        // with its trailing separator removed.
        if(osName.indexOf("AIX")!=-1)
            kweProfLibPath=candleHome+"aix433/we/lib";
        else if(osName.indexOf("HP-UX")!=-1)
            kweProfLibPath=candleHome+"hp11/we/lib";
        else if(osName.indexOf("SUNOS")!=-1)
            kweProfLibPath=candleHome+"sol273/we/lib";
        else if(osName.indexOf("LINUX")!=-1)
            kweProfLibPath=candleHome+"li6243/we/lib";
        else
            kweProfLibPath=candleHome.substring(0,candleHome.length()-1);
        StringBuffer sbuf = new StringBuffer();

        String candleClassesDir = "";
        if (osName.indexOf ("WINDOWS") == -1)
            candleClassesDir = candleHome + "classes" + File.separator;
        else
            candleClassesDir = candleHome;
        // Fix java version
        if (osName.indexOf("HP-UX") != -1)
        {
            int k1 = jvmVersion.indexOf (" ");
            if (k1 != -1)
            {
                int k2 = jvmVersion.indexOf (" ", k1 + 1);
                if (k2 != -1)
                {
                    jvmVersion = jvmVersion.substring (k1 + 1, k2);
                }
            }
        }
        // ';' and ':' are turned into '_' because either one would act as a path separator inside
        // xBootClassPath. For example, a version "1.4:2" gives the jar name kwescl.1.4_2.jar.
        jvmVersion = jvmVersion.replace (';', '_');
        jvmVersion = jvmVersion.replace (':', '_');
        sbuf.append(candleClassesDir + "kwescl").append(".").append(
                jvmVersion).append(".jar");
        // The JVM-specific jar comes first, then kwewa.jar, joined by the platform path separator.
        sbuf.append(File.pathSeparator).append(candleClassesDir + "kwewa.jar");

        String xBootClassPath = sbuf.toString();

        if (logger.isDebugEnabled())
        {
            logger.debug ("d wasHome =             " + wasHome);
            logger.debug ("d candleHome =          " + candleHome);
            logger.debug ("d cellName =            " + cellName);
            logger.debug ("d adminConfigNodeName = " + adminConfigNodeName);
            logger.debug ("d agentParmFile =       " + agentParmFile);
            logger.debug ("d instrumentFile =      " + instrumentFile);
            logger.debug ("d kweProfLibPath =      " + kweProfLibPath);
            logger.debug ("d xBootClassPath =      " + xBootClassPath);
        }
        jvmConfig = new KWEWAGCJVMSetup (wasHome, candleHome, cellName,
                adminConfigNodeName, agentParmFile, instrumentFile,
                kweProfLibPath, xBootClassPath);
        logger.debug("< createJVMConfigFromSysProps");
    }

    private void createAdminClientCollection()
    {
        logger.debug ("> createAdminClientCollection");
        Set set = allServers.keySet();
        Iterator iterator = set.iterator();
        String serverName = null;

        // Every server in allServers gets a fresh AdminClient, or null if creation fails.
        while(iterator.hasNext()){
            serverName = (String)iterator.next();
            updateBASEAdminClient(serverName);
        }
        logger.debug ("< createAdminClientCollection");
    }

    private void createPMIClientCollection()
    {
        logger.debug ("> createPMIClientCollection");
        Set set = allServers.keySet();
        Iterator iterator = set.iterator();
        String serverName = null;

        // Every server in allServers is passed to updateBASEPmiClient.
        while(iterator.hasNext()){
            serverName = (String)iterator.next();
            updateBASEPmiClient(serverName);
        }
        logger.debug ("< createPMIClientCollection");
    }

    private KWEPMISample getBASEServerStatus(String _serverName)
    throws KWEPMIException{
        logger.debug("> getBASEServerStatus");
        KWEPMISample wasSample = new KWEPMISample(101);
        Set set = allServers.keySet();
        Iterator iterator = set.iterator();
        String serverName = null;
        KWEPMISample tempSample = null;
        // A null name gives one type 101 sample with one row per known server, in HashMap
        // iteration order, which is unspecified. A given name returns that server's sample
        // directly.
        if(_serverName ==null){
            while(iterator.hasNext()){
                serverName = (String)iterator.next();
                tempSample = getABASEServerStatus(serverName);
                wasSample.addARow(tempSample.getARow(0));
            }
        }else{
            wasSample = getABASEServerStatus(_serverName);
        }
        logger.debug("< getBASEServerStatus");
        return wasSample;
    }


    private KWEPMISample getABASEServerStatus(String _serverName)
        throws KWEPMIException{
        logger.debug ("> getABASEServerStatus");
        KWEPMISample wasSample = new KWEPMISample(101);
        KWEWAS5ServerEntry serverEntry = null;
        Properties props = null;
        AdminClient anAdminClient = null;
        PmiClient aPmiClient = null;
        Stats stats = null;
        long lJVMStartTime = -1;
        String serverPID="-1";
        String serverStatus = null;
        Set jvmObjSet = null;

        serverEntry = getServerEntry(_serverName);

        // servername invalid
        if (serverEntry == null)
        {
            logger.error ("e getABASEServerStatus - Wrong WAS server name");
            String[] errVars = new String[1];
            errVars[0] = _serverName;
            logger.debug ("< getABASEServerStatus");
            throw new KWEPMIException (2, 105, errVars);
        }

        // get PmiClient if possible
        aPmiClient = (PmiClient)pmiclients.get(_serverName);

        anAdminClient = (AdminClient)adminclients.get(_serverName);
        // check if adminClient ok or not
        if (anAdminClient == null) {
            updateBASEAdminClient (_serverName);
            anAdminClient = (AdminClient) adminclients.get(_serverName);
        }


        if(anAdminClient != null){
            try{
                ObjectName serverMBean = anAdminClient.getServerMBean();
                serverPID = getServerPid(anAdminClient, serverMBean);
                serverStatus = getServerState(anAdminClient, serverMBean);
                lJVMStartTime = getJVMStartTime(_serverName, anAdminClient);
                // A start time of -1 or higher counts as reachable. -2 or lower stores the state
                // "INACCESSIBLE" in upper case, while an exception stores lower-case
                // "inaccessible".
                if (lJVMStartTime > -2)
                {
                    serverEntry.setStartTime (lJVMStartTime);
                    serverEntry.setPid (serverPID);
                    serverEntry.setState (serverStatus);
                }
                else
                {
                    logger.debug ("d PMI not available for server=" + _serverName);
                    serverEntry.setStartTime (lJVMStartTime);
                    serverEntry.setPid (serverPID);
                    serverEntry.setState ("INACCESSIBLE");
                }

                // A PmiClient is created only after the AdminClient queries have succeeded.
                if (aPmiClient == null) {
                    updateBASEPmiClient (_serverName);
                }

            }catch(Exception e){
                serverEntry.setState ("inaccessible");
                serverEntry.setPid ("-1");
                serverEntry.setStartTime (-1);
                adminclients.put (_serverName, null);
                pmiclients.put (_serverName, null);
            }
        }else{
            // An entry whose status is 5 keeps its current state. All other entries are marked
            // inaccessible. Only the PmiClient cache is cleared here.
            if (serverEntry.getStatus() != 5)
            {
                serverEntry.setState ("inaccessible");
            }
            serverEntry.setPid (serverPID);
            serverEntry.setStartTime (-1);
            pmiclients.put (_serverName,null);
        }

        wasSample.addARow (buildSampleRow(serverEntry));

        logger.debug("< getABASEServerStatus");
        return wasSample;
    }

    private boolean updateBASEAdminClient (String _serverName)
    {
        logger.debug ("> updateBASEAdminClient");
        boolean isUpdateSuccessful = false;
        AdminClient anAdminClient = null;
        KWEWAS5ServerEntry serverEntry = getServerEntry(_serverName);

        // Only ConnectorException is caught. Storing null records the failure, so the key stays
        // present with a null value.
        Properties props = serverEntry.getPerferredJmxProperties();
        try
        {
            anAdminClient = AdminClientFactory.createAdminClient (props);
            adminclients.put (_serverName, anAdminClient);
            isUpdateSuccessful = true;
        }
        catch (ConnectorException ce)
        {
            logger.debug ("d Cannot create AdminClient for [" + _serverName + "] Reason: " + ce.toString());
            adminclients.put (_serverName, null);
        }
        logger.debug ("< updateBASEAdminClient");

        return isUpdateSuccessful;
    }

}
