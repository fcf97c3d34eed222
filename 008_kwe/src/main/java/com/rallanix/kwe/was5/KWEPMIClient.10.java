/*
 * Collects WebSphere PMI performance data and server status for a set of application servers, and
 * packs the results into KWEPMISample objects. takeSamples validates a server and fetches its full
 * Stats tree. It then walks the top-level modules and turns each recognised one into one or more
 * samples. Some modules also write name=value text into a buffer, which becomes a single extra
 * sample at the end of the list. Per-server AdminClient and PmiClient connections are kept in two
 * maps keyed by the server names in allServers. The status methods refresh these maps, store null
 * for a server whose connection fails, and recreate the client on a later call. The
 * instrumentation-level getter and setter use only the cached PmiClient and throw when none is
 * stored. A static console handle, set from the tracing level, decides whether System.out and
 * System.err go to files or are suppressed.
 */
package com.rallanix.kwe.was5;

import com.rallanix.kwe.KWESystemConsoleHandle;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.statistics.Stats;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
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
 * Implements three constant interfaces so their constants can be used unqualified. Per-server
 * connection state lives in instance fields, while the logger, console handle and RAS1 file name
 * are static and so shared by every instance.
 */
public class KWEPMIClient
implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants 
{
    // common global variables

    private KWEWAGCJVMSetup     jvmConfig;              // save for monitoring GC

    /**
     * Used to put a sample dump on its own line in debug output.
     */
    private static final String NEWLINE = 
        System.getProperty("line.separator");
    /**
     * Node name passed to getStats and to every PmiClient instrumentation call, and stored in the
     * JVM setup; it must be set before those calls.
     */
    private String adminConfigNodeName;


    // Extra dmgr properties.

    // TCP port number the dmgr is listening on for incoming connections
    private String dMgrServerPort = null;

    // node name where the dmgr is running
    private String dMgrNodeName = null;
    /**
     * Passed with dMgrNodeName and dMgrServerPort to the PmiClient constructor for the cell
     * manager.
     */
    private String dMgrConnectionType = null;

    /**
     * Only read here, when it is logged and copied into the JVM setup in
     * createJVMConfigFromSysProps.
     */
    private String cellName = null;
    /**
     * Ends each name=value pair that takeSamples appends to its text buffer, e.g. "session_il=2"
     * followed by a newline; protected, so a subclass can change the separator.
     */
    protected char   delimiter      = '\n';
    
    // WAS_HOME environment variable 
    private String wasHomeDir = null;
    
    /**
     * Base name for the redirected console files; when null or without ".log",
     * setSystemConsoleHandle falls back to fixed file names.
     */
    private static String           javaRAS1FileName = null;
    
    // KWE system console handler to redirect System.out/.err to a 
    // RAS1 file if the tracing level is 15
    private static KWESystemConsoleHandle consoleHandle = null;

    // Logger for KWE
    private static Logger           logger = null;

    /**
     * Its key set drives client creation, status collection and the admin-server lookup, so every
     * server name handled here comes from these keys.
     */
    protected HashMap                 allServers = null;
    
    // Collection of available PMIClient connection
    private HashMap                 pmiclients;
    
    // Collection of available AdminClient connection
    private HashMap                 adminclients;

    
    
    /**
     * Delegates to getSample with module "threadPoolModule" and sample type 73, the same type
     * takeSamples uses for that module, so both paths label thread-pool data alike.
     */
    public KWEPMISample getThreadPoolSample(String serverName, 
                                                    String poolName)
                                                    throws KWEPMIException
    {
        // Only used to tag the debug message below.
        String methodName = "getThreadPoolSample";
        
        if (logger.isDebugEnabled())
        {
            logger.debug("> getThreadPoolSample " + 
                         serverName + " " +
                         poolName);
        }
        
        KWEPMISample tempSam = null;
        int sampleType = 73;
        String pmiModule = "threadPoolModule";
        
        // The pool name is passed as the instance to select within the module.
        tempSam = getSample( sampleType,
                             serverName, 
                             pmiModule, 
                             poolName );
        
        if (logger.isDebugEnabled())
        {
            logger.debug("d " + methodName + " - Sample" + NEWLINE + 
                         tempSam.toString());
            logger.debug("< getThreadPoolSample");        
        }

        return tempSam;
    }


    //==========================================================
    // Construct a KWEPMISample object for each PMI module, and 
    // put all of them in an ArrayList for being returned.
    //
    public ArrayList takeSamples(String serverName)
    throws KWEPMIException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("> takeSamples - "+ serverName);
        }
        // Validation runs first so no Stats are fetched for an unknown server; the failure is
        // logged and rethrown unchanged to the caller.
        try
        {
            validateServer(serverName);
        }
        catch (KWEPMIException e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(" d takeSamples: Server " + serverName +
                             " validation failed.");
                logger.debug("< takeSamples - " + serverName);
            }
            throw e;
        }

        ArrayList allSamples      = null;
        // Gathers the text produced for the JVM runtime, thread pool and session modules; it
        // becomes the single row of the type-1 sample added at the end.
        StringBuffer sbuf = new StringBuffer();

    
        // For each PMI module we are interested in, save 
        // a KWEPMISample object in an ArrayList.
        KWEPMIConfig curConfig = getCachedPmiConfig2(serverName);
        // Without a cached config no Stats are fetched, so the list of capacity 1 ends up holding
        // only the type-1 sample, whose row is the empty string.
        if (curConfig == null)
        {
            allSamples = new ArrayList(1);
        }
        else
        {
            // Try to get a complete Stats object of the server
            allSamples = new ArrayList(20);
            com.ibm.websphere.pmi.stat.Stats     topStats = null;
            try
            {
                // If getStats fails, the error is logged and rethrown, so the caller gets no
                // partial list.
                topStats = getStats(this.adminConfigNodeName, 
                                    serverName, 
                                    curConfig.serverOName,
                                    true);
            }
            catch (KWEPMIException e)
            {
                logger.error(" e takeSamples - getStats for server " + 
                             serverName + " failed: " + e);
                logger.debug("< takeSamples - " + serverName);
                throw e;
            }
            
            // Each element of the top-level sub-stats array is one PMI module of the server.
            com.ibm.websphere.pmi.stat.Stats [] modStats =
                (com.ibm.websphere.pmi.stat.Stats []) topStats.getSubStats();
    
            for (int i=0; i < modStats.length; i++)
            {
                // A null entry adds nothing, neither a sample nor text.
                if (modStats[i] == null)
                {
                    // not enabled or not available
                }
                else // a PMI module for Websphere
                {
                    String moduleName = modStats[i].getName(); 
                    // Module names are matched exactly; a module whose name matches none of these
                    // branches adds nothing.
                    if (moduleName.equals("beanModule"))
                    {
                        // The bean module yields four separate samples, each packed from the same
                        // module Stats by a different pack method.
                        allSamples.add(packContainer(modStats[i]));
                        allSamples.add(packObjectPool(modStats[i]));
                        allSamples.add(packEJB(modStats[i]));
                        allSamples.add(packEJBMethod(modStats[i]));
                    }
                    else if (moduleName.equals("cacheModule"))
                    {
                        // The cache module itself becomes a type-67 sample. Only the first of its
                        // sub-stats is then preprocessed and packed as type 68, so one summary
                        // sample is returned however many cache instances exist.
                        allSamples.
                              add(packSample(modStats[i], 
                                             67, 
                                             false, 
                                             serverName));
                        // the 2nd level module for Cache is Cache Instances,
                        // where we get Cache Summary
                        com.ibm.websphere.pmi.stat.Stats [] subStats = 
                            (com.ibm.websphere.pmi.stat.Stats []) modStats[i].getSubStats();
                        // Instead of returning all cache instances and their
                        // summary, we will return just cache summary
                        preprocessWASPmiStats(subStats[0],
                                              68);
                        allSamples.
                            add(packSample(subStats[0], 
                                           68,
                                           false,
                                           serverName));
                    }
                    else if (moduleName.equals("connectionPoolModule"))
                    {
                        // The connection pool module gives one type-7 sample and has no sub-level
                        // handling.
                        allSamples.
                             add(packSample(modStats[i], 
                                            7,
                                            false,
                                            serverName));
                    }
                    else if (moduleName.equals("j2cModule"))
                    {
                        // Preprocessing runs on the module Stats before packing, so the type-69
                        // sample is built from the preprocessed values; thread pools and the cache
                        // summary follow the same order.
                        preprocessWASPmiStats(modStats[i], 
                                              69);
                        allSamples.
                             add(packSample(modStats[i], 
                                            69,
                                            false,
                                            serverName));
                    }
                    else if (moduleName.equals("webAppModule"))
                    {
                        // The module gives one type-8 sample plus one type-9 sample per web
                        // application below it. For example, three applications yield four
                        // samples.
                        allSamples.
                             add(packSample(modStats[i], 
                                            8,
                                            false,
                                            serverName));
                        // the 2nd level module for Web Apps is Web Applications
                        com.ibm.websphere.pmi.stat.Stats [] subStats = 
                            (com.ibm.websphere.pmi.stat.Stats []) modStats[i].getSubStats();
                        for (int j=0; j < subStats.length; j++)
                        {
                            allSamples.
                                  add(packSample(subStats[j], 
                                                 9,
                                                 false,
                                                 serverName));
                        }
                    }
                    else if (moduleName.equals("orbPerfModule"))
                    {
                        // The ORB module gives a type-70 sample, and its first sub-stats entry
                        // gives a type-71 sample.
                        allSamples.
                             add(packSample(modStats[i], 
                                            70,
                                            false,
                                            serverName));
                        // the 2nd level module for ORB Perf is EJBTiming
                        com.ibm.websphere.pmi.stat.Stats [] subStats = 
                            (com.ibm.websphere.pmi.stat.Stats []) modStats[i].getSubStats();

                        allSamples.
                              add(packSample(subStats[0], 
                                             71, 
                                             false,
                                             serverName));
                    }
                    else if (moduleName.equals("jvmRuntimeModule"))
                    {
                        // The JVM runtime module adds no sample of its own; its values go only
                        // into the text buffer.
                        sbuf.append(packJvmRuntime(modStats[i]));
                    }
                    
                    else if (moduleName.equals("transactionModule"))
                    {
                        // The transaction module gives a single type-3 sample.
                        allSamples.
                             add(packSample(modStats[i], 
                                            3,
                                            false,
                                            serverName));
                    }
                    else if (moduleName.equals("threadPoolModule"))
                    {
                        // Thread pools appear twice in the result: as a type-73 sample built after
                        // preprocessing, and as text from packThreadPools in the final row.
                        preprocessWASPmiStats(modStats[i],
                                              73);
                        allSamples.
                             add(packSample(modStats[i], 
                                            73,
                                            false,
                                            serverName));
                        sbuf.append(packThreadPools(modStats[i], serverName));
                    }
                    else if (moduleName.equals("servletSessionsModule"))
                    {
                        // Besides the type-72 sample, this branch writes the module's
                        // instrumentation level and possibly its stats into the text buffer.
                        allSamples.
                             add(packSample(modStats[i], 
                                            72,
                                            false,
                                            serverName));
    
                        // Also record instrumentation level
                        // (0-none, 1-basic, 2-extended, 3-all)
                        int instruLevel = modStats[i].getLevel();
                        // always record the session instrumentation level
                        sbuf.append("session_il").append('=').append(instruLevel).append(delimiter);
                        // The stats text is only added when some instrumentation is on. At level 0
                        // the buffer gets just "session_il=0" and the delimiter.
                        if (instruLevel > 0) 
                        {
                            sbuf.append(packStats(modStats[i],1));
                        }
                    }
                    else if (moduleName.equals("wlmModule"))
                    {
                        // ClusterMembers has only ByteArray stat
                        // ClusterMember has several CountStat
                        com.ibm.websphere.pmi.stat.Stats [] subStats = 
                            (com.ibm.websphere.pmi.stat.Stats []) modStats[i].getSubStats();
    
                        // No sample is made for the WLM module itself; its first two sub-stats
                        // entries become samples of types 74 and 75.
                        allSamples.
                              add(packSample(subStats[0], 
                                             74,
                                             false,
                                             serverName));
                        allSamples.
                              add(packSample(subStats[1], 
                                             75,
                                             false,
                                             serverName));
                    }
                }
            }
        }

        // The text sample is added after the loop, so on every path that returns, it is the last
        // element of the list.
        KWEPMISample pmiSample = new KWEPMISample(1);
        pmiSample.addARow(sbuf.toString());
        allSamples.add(pmiSample);            
        
        if (logger.isDebugEnabled())
        {
            logger.debug("d takeSamples for " + serverName + NEWLINE + 
                         allSamples.toString());
            logger.debug("< takeSamples - "+ serverName);
        }

        return allSamples;
    }
    


    //==========================================================
    // Redirect System.out/.err to files at tracing level 15,
    // otherwise suppress console output.
    //
    protected static void setSystemConsoleHandle(int tracingLevel)
    {
        // The static logger must already be assigned before this is called, since it is used
        // without a check.
        logger.debug("> setSystemConsoleHandle");
        // Each call replaces the shared handle, so the last call decides console behaviour for the
        // whole process.
        consoleHandle = new KWESystemConsoleHandle();
        // Only tracing level 15 redirects output; any other value suppresses it.
        if (tracingLevel == 15)
        {
            String tempName = null;
            int dotPos = -1;
            if (javaRAS1FileName != null)
            {
                // The base name is cut at the last ".log" wherever it occurs. For example,
                // "/tmp/kwe.log" gives "/tmp/kwe" and then "/tmp/kwe_STDOUT.log", while "a.log.1"
                // gives "a".
                dotPos = javaRAS1FileName.lastIndexOf(".log");
                if (dotPos != -1)
                {
                    tempName = javaRAS1FileName.substring(0, dotPos);
                }
            }

            if (tempName != null)
            {
                consoleHandle.redirectStdOut(tempName + "_STDOUT.log");
                consoleHandle.redirectStdErr(tempName + "_STDERR.log");
                logger.info("i setSystemConsoleHandle - System.out is " +
                            "redirected to: " + tempName + "_STDOUT.log");
                logger.info("i setSystemConsoleHandle - System.err is " +
                            "redirected to: " + tempName + "_STDERR.log");
            }
            else
            {
                // Without a usable base name, fixed relative names are used, so the files land in
                // the process working directory.
                consoleHandle.redirectStdOut("KWERAS1_Java_STDOUT.log");
                consoleHandle.redirectStdErr("KWERAS1_Java_STDERR.log");
                logger.info("i setSystemConsoleHandle - KWERAS1_Java_STDOUT.log");
                logger.info("i setSystemConsoleHandle - KWERAS1_Java_STDERR.log");
            }
        }        
        else
        { 
            // tracing level is not 15
            consoleHandle.suppressConsole();
            // Reached for every tracing level other than 15.
            logger.info("i setSystemConsoleHandle - Console message is suppressed");
        }
        
        logger.debug("> setSystemConsoleHandle");
    }

    //===============================================================
    // Pick the verbose GC output file according to the JVM vendor
    //
    private String getVerboseGCLog(String stdOutLog, String stdErrLog)
    {
        logger.debug("> getVerboseGCLog");
        // The stderr log is kept for any vendor not matched below.
        String verboseGCLogFileName = stdErrLog; // assume IBM JVM by default
        
        String jvmVendor = System.getProperty("java.vm.vendor");
        // Vendors are matched by prefix. For example, "Sun Microsystems Inc." or an HP vendor
        // string selects the stdout log, and an IBM string keeps the stderr log.
        if (jvmVendor.startsWith("Sun Microsystems"))
        {
            verboseGCLogFileName = stdOutLog;
        }
        else if (jvmVendor.startsWith("Hewlett-Packard"))
        {
            verboseGCLogFileName = stdOutLog;
        }
        else if (jvmVendor.startsWith("IBM"))
        {
            verboseGCLogFileName = stdErrLog;
        }
        if (logger.isDebugEnabled()) 
        {
            logger.debug("d Verbose GC Log File = " + verboseGCLogFileName);
            logger.debug("< getVerboseGCLog");
        }
        return verboseGCLogFileName;
    }
    

    
    /** WAS cell manager pmi client*/   
    private PmiClient dmgrPmiClient;    
    
    /**
     * Create a PmiClient connecting to the WAS cell manager.
     */
    private void getDmgrPmiClient()
    {
        logger.debug("> getDmgrClient");
        
        try
        {
            // Uses the same "WAS50" and false arguments as updateBASEPmiClient, but with the cell
            // manager's node, port and connection type instead of a server's JMX properties.
            dmgrPmiClient = new PmiClient(dMgrNodeName, dMgrServerPort, "WAS50", false, dMgrConnectionType);
            logger.debug("< getDmgrClient");
        }
        catch (RemoteException re)
        {
            // Only RemoteException is caught here; the field is left null, so later users of
            // dmgrPmiClient must check it.
            dmgrPmiClient = null;  // to be sure
            logger.error("e getDmgrClient - Cannot create PmiClient for the CellManager" , re );
            logger.debug("< getDmgrClient");
        }
    }
    
    
    /*///////////////////////////////////////////////////////////////////// */
    // JVM setup methods
    

    //===============================================================
    // Create the JVM setup from info read from the system properties
    // and the WAS home directory.
    //
    private void createJVMConfigFromSysProps()
    {
        logger.debug("> createJVMConfigFromSysProps");
    
        // The WAS home comes from the field, not from a system property.
        String wasHome   = wasHomeDir;
        // candle.home must be set to a non-empty path, because its last character is read below.
        String candleHome = 
            System.getProperty("candle.home");
        String agentParmFile = 
            System.getProperty("candle.kweagent.config.file");
        // Upper-casing makes the platform checks below case-insensitive.
        String osName           = 
            System.getProperty("os.name").toUpperCase();
        String jvmVersion        = 
            System.getProperty("java.vm.version");
            
        String instrumentFile = "kweinstr.xml";
    
        String kweProfLibPath = "";
        
        
        // Adds a trailing separator so the relative parts appended below form proper paths. For
        // example, "/opt/candle" becomes "/opt/candle/".
        if (candleHome.charAt(candleHome.length() - 1) !=
            File.separatorChar)
        {
            candleHome = candleHome + File.separator;
        }

        // The profiling library directory is chosen by looking for a platform word anywhere in the
        // OS name; the first match in this order wins.
        if (osName.indexOf("AIX") != -1)
        {
            kweProfLibPath = candleHome + "aix433/we/lib";
        }
        else if (osName.indexOf("HP-UX") != -1)
        {
            kweProfLibPath = candleHome + "hp11/we/lib";
        }
        else if (osName.indexOf("SUNOS") != -1)
        {
            kweProfLibPath = candleHome + "sol273/we/lib";
        }
        else if (osName.indexOf("LINUX") != -1)
        {
            kweProfLibPath = candleHome + "li6243/we/lib";
        }
        else // assume whatever on windows
        {
            // remove the trailing file separator
            kweProfLibPath = candleHome.substring(0, candleHome.length()-1);
        }

    
        //
        //------------------------------------------------------------
        // xBootClasspath has to include the kwescl and kwewa jars
        StringBuffer sbuf = new StringBuffer();
        String candleClassesDir="";
        // Non-Windows platforms look for the jars in a "classes" subdirectory of the home
        // directory; on Windows the jars are taken from the home directory itself.
        if (osName.indexOf("WINDOWS") == -1)
        { 
           // non-Windows platforms keep the jars in a "classes" subdirectory
           candleClassesDir = 
               candleHome + "classes" + File.separator;
        }
        else 
        {
           candleClassesDir = candleHome;
        }
        
        // the kwescl jar name carries the JVM version
        if (osName.indexOf("HP-UX") != -1)
        {
           // use the second word of the version string
           String temp = jvmVersion;
           // Keeps only the second space-separated word of the HP-UX version string. For example,
           // "x 1.4.2 y" becomes "1.4.2", and a string with fewer than two spaces is left
           // unchanged.
           int k1 = temp.indexOf(" ");
           if (k1 != -1)
           {
              int k2 = temp.indexOf(" ", k1+1);
              if (k2 != -1)
                 jvmVersion = temp.substring(k1+1, k2);
           }
        }
         
        // -- Replace ';' and ':' by '_' in the version
        jvmVersion = jvmVersion.replace(';', '_');
        jvmVersion = jvmVersion.replace(':', '_');
        // For example, with home "/opt/c/" on Unix and version "1.4.2", this builds
        // "/opt/c/classes/kwescl.1.4.2.jar:/opt/c/classes/kwewa.jar".
        sbuf.append(candleClassesDir) 
            .append("kwescl").append(".").append(jvmVersion).append(".jar");
        sbuf.append(File.pathSeparator);
        sbuf.append(candleClassesDir).append("kwewa.jar");        
        String xBootClassPath = sbuf.toString(); 
        //------------------------------------------------------------

        if (logger.isDebugEnabled())
        {
            logger.debug("d wasHome =             " + wasHome);
            logger.debug("d candleHome =          " + candleHome);
            logger.debug("d cellName =            " + cellName);
            logger.debug("d adminConfigNodeName = " + adminConfigNodeName);
            logger.debug("d agentParmFile =       " + agentParmFile);
            logger.debug("d instrumentFile =      " + instrumentFile);
            logger.debug("d kweProfLibPath =      " + kweProfLibPath);
            logger.debug("d xBootClassPath =      " + xBootClassPath);
        }
        // cellName and adminConfigNodeName are passed as they stand, so they must be set before
        // this method runs.
        jvmConfig = new KWEWAGCJVMSetup(wasHome, 
                                        candleHome, 
                                        cellName,
                                        adminConfigNodeName,
                                        agentParmFile,
                                        instrumentFile, 
                                        kweProfLibPath,
                                        xBootClassPath);
        logger.debug("< createJVMConfigFromSysProps");
    }



    //===============================================================
    // Fill adminclients with an AdminClient for each known server,
    // keyed by the server name
    //
    private void createAdminClientCollection()
    {
        logger.debug("> createAdminClientCollection");

        // Each server key gets one creation attempt. A failed attempt stores null under the key,
        // so every server ends up with an entry in adminclients.
        Set set = allServers.keySet();
        Iterator iterator = set.iterator();
        String serverName = null;
        while (iterator.hasNext())
        {
            serverName = (String) iterator.next();
             
            // The return value is ignored; a null entry is retried later by getABASEServerStatus.
            updateBASEAdminClient(serverName);	
        }
        
        logger.debug("< createAdminClientCollection");
    }

    
    
    //===============================================================
    // Get a PMiClient valid object for each server and put them in 
    // a HashMap keyed by the unique server Name
    //
    private void createPMIClientCollection()
    {
        logger.debug("> createPMIClientCollection");
                
        // Same pattern as the admin clients: one attempt per server, with null stored on failure.
        Set set = allServers.keySet();
        Iterator iterator = set.iterator();
        String serverName = null;
        while (iterator.hasNext())
        {
            serverName = (String) iterator.next();
            // Create a PMiClient for each server in turn
            updateBASEPmiClient(serverName);
        }
        
        logger.debug("< createPMIClientCollection");
    }    

         
        
    /////////////////////////////////////////////////////////////////////////
    //                  Server status of one server, or of all
    //                  servers when _serverName is null
    /////////////////////////////////////////////////////////////////////////
    private KWEPMISample getBASEServerStatus(String _serverName) 
                                            throws KWEPMIException
    {
        logger.debug("> getBASEServerStatus");
        
        // Type-101 sample that collects one row per server when all servers are requested.
        KWEPMISample wasSample = new KWEPMISample(101);
        
        Set set = allServers.keySet();
        Iterator iterator = set.iterator();        
        String serverName = null;
        KWEPMISample tempSample= null;
        
        // A null name means all servers. The first row of each single-server sample is copied into
        // one sample, so three servers give three rows. Any exception from one server stops the
        // loop, and nothing is returned.
        if (_serverName == null)
        {
            while (iterator.hasNext())
            {
                serverName = (String) iterator.next();
                tempSample =  getABASEServerStatus(serverName);
                wasSample.addARow(tempSample.getARow(0));
            }
        }
        else // _serverName is valid
        {
            // For a named server, that server's own one-row sample is returned as is.
            wasSample = getABASEServerStatus(_serverName);
        }
        logger.debug("< getBASEServerStatus");
        return wasSample;
    }
    
    
    /////////////////////////////////////////////////////////////////////////
    //                  Server status of a single server (1 sample)
    /////////////////////////////////////////////////////////////////////////
    private KWEPMISample getABASEServerStatus(String _serverName) 
                                            throws KWEPMIException
    {
        logger.debug("> getABASEServerStatus");
        
        KWEPMISample wasSample = new KWEPMISample(101);
        
        KWEWAS5ServerEntry serverEntry = null;
        Properties    props = null;
        
        AdminClient anAdminClient = null;
        PmiClient   aPmiClient    = null;
        
        Stats         stats            = null;        
        
        // These defaults are what remain if the admin client calls below fail before assigning
        // them.
        long lJVMStartTime = -1;
        String serverPID = "-1";
        String serverStatus = null;
        Set jvmObjSet = null;        

        // An unknown name raises a KWEPMIException with the name as its only message variable,
        // before any client is touched.
        serverEntry = getServerEntry(_serverName);
        if (serverEntry == null)
        {
            logger.error("e getABASEServerStatus - Wrong WAS server name");
            String[] errVars = new String[1];
            errVars[0] = _serverName;
            logger.debug("< getABASEServerStatus");
            throw new KWEPMIException(2, 105, errVars);
        }

        // Read before the admin client is refreshed; it is used only to decide whether a PmiClient
        // must be created later.
        aPmiClient = (PmiClient) pmiclients.get(_serverName);
        
        anAdminClient = (AdminClient) adminclients.get(_serverName);
        // A null result covers both a missing key and a null stored after an earlier failure;
        // either way, one new connection attempt is made.
        if (anAdminClient == null)
        {
            // update the admin client
            updateBASEAdminClient(_serverName);
            anAdminClient = (AdminClient) adminclients.get(_serverName);
        }
        
        // anAdminClient is still null if it could not be created
        if (anAdminClient != null)
        {
            // get current properties from the current adminClient        
            // and update them in serverEntry
            try
            {
                // PID, state and JVM start time are all read through the same admin client, so a
                // failure in any of them goes to the catch below.
                ObjectName serverMBean = anAdminClient.getServerMBean();
                serverPID =
                    getServerPid(anAdminClient, serverMBean);   
                
                serverStatus = getServerState(anAdminClient, serverMBean);
                
                lJVMStartTime = 
                    getJVMStartTime(_serverName, 
                                    anAdminClient);

                
                // a start time of -2 or less means PMI is not available
                if (lJVMStartTime > -2)
                {
                  serverEntry.setStartTime(lJVMStartTime);
                  serverEntry.setPid(serverPID);
                  serverEntry.setState(serverStatus);
                }
                else
                {
                  logger.debug("d PMI not available for server=" + _serverName);
                  serverEntry.setStartTime(lJVMStartTime);
                  serverEntry.setPid(serverPID);
                  serverEntry.setState("INACCESSIBLE");
                }
                
                // the server is reachable; create a PmiClient if none is
                // in the collection yet
                if (aPmiClient==null)
                {
                    updateBASEPmiClient(_serverName);
                }
            }            
            catch (Exception e)
            {
                    // Any exception resets the entry and stores null for both clients, so the next
                    // call makes a new admin client through the null check above.
                    serverEntry.setState("inaccessible");
                    serverEntry.setPid("-1");
                    serverEntry.setStartTime(-1);
                    adminclients.put(_serverName, null);
                    pmiclients.put(_serverName, null);

            }
            
        } // if (anAdminClient not null)
        else // cannot create an AdminClient for _serverName
        {            
            // With no admin client, the PmiClient is dropped as well, so the instrumentation
            // methods will throw for this server until it is recreated.
            serverEntry.setState("inaccessible");
            serverEntry.setPid("-1");
            serverEntry.setStartTime(-1);
            // drop the PmiClient as well
            pmiclients.put(_serverName, null);
        }
        // The row is built from the entry after its update, so it shows either the refreshed
        // values or the reset ones.
        wasSample.addARow(buildSampleRow(serverEntry));
        
        logger.debug("< getABASEServerStatus");

        return wasSample;
    }    

    
    /////////////////////////////////////////////////////////////////////////
    //                  Create an AdminClient for a server
    /////////////////////////////////////////////////////////////////////////
    private boolean updateBASEAdminClient(String _serverName)
    {
        logger.debug("> updateBASEAdminClient");
        boolean isUpdateSuccessful = false;
        
        AdminClient anAdminClient = null;
        
        //Create the admin client properties for current "_serverName"      
        KWEWAS5ServerEntry serverEntry = getServerEntry(_serverName);
        // props with the preferred JMX connector protocol
        Properties props = serverEntry.getPerferredJmxProperties();
        
        try
        {
            anAdminClient = AdminClientFactory.
                createAdminClient(props);
            
            // On success the new client replaces any earlier one under this key, and true is
            // returned.
            adminclients.put(_serverName, anAdminClient);
            isUpdateSuccessful = true;
        }
        catch (ConnectorException ce)
        {
            logger.debug("d Cannot create AdminClient for [" + _serverName +
                         "] Reason: " + ce.toString());
            // On a ConnectorException, null is stored and false returned, so the key is present in
            // adminclients after every call.
            adminclients.put(_serverName, null);
        }
        logger.debug("< updateBASEAdminClient");
        return isUpdateSuccessful;
    }
    
    
    
    /////////////////////////////////////////////////////////////////////////
    //                  Create a PmiClient for a server
    /////////////////////////////////////////////////////////////////////////
    private boolean updateBASEPmiClient(String _serverName)
    {
        logger.debug("> updateBASEPmiClient");
        boolean isUpdateSuccessful = false;
        
        // Create PmiClient for this server and put in clients
        
        PmiClient aPmiClient = null;
        
        //Create the admin client properties for current "_serverName"        
        KWEWAS5ServerEntry serverEntry = getServerEntry(_serverName);
        // props with the preferred JMX connector protocol
        Properties props = serverEntry.getPerferredJmxProperties();
        // Host, port and connection type come from the same preferred JMX properties used for the
        // AdminClient, so both clients reach the same endpoint.
        String hostName = props.getProperty("host");
        String portNumber = props.getProperty("port");
        String connectionType = props.getProperty("type");
        
        // Unlike the admin client, any Exception is caught here, and null is stored under the
        // server name.
        try
        {
            //Create a new PMI client for the specific server - hostname and port
            aPmiClient = 
                 new PmiClient(hostName, 
                               portNumber,
                               "WAS50",
                               false,
                               connectionType);
            
            pmiclients.put(_serverName, aPmiClient);
            isUpdateSuccessful = true;
        }
        catch (Exception e)
        {
            logger.debug("d Cannot create PmiClient for [" + _serverName +
                         "] Reason: " + e.toString());
            pmiclients.put(_serverName, null);
        }
        logger.debug("< updateBASEPmiClient");
        return isUpdateSuccessful;
        
    }    



    /////////////////////////////////////////////////////////////////////////
    //                  Get Admin Server status
    /////////////////////////////////////////////////////////////////////////
    private KWEPMISample getBASEAdminServer() throws KWEPMIException
    {
      logger.debug("> getBASEAdminServer");
        
      Set set = allServers.keySet();
      Iterator iterator = set.iterator();
      String serverName = null;      
      
      // Type-100 sample holding at most one row.
      KWEPMISample adminSample = new KWEPMISample(100);
      boolean isAtLeastOneServerRunning = false;
      // the first started server is reported

      KWEWAS5ServerEntry serverEntry = null;

      // The first server in HashMap iteration order whose state is "STARTED" (case ignored) is
      // reported. That order is not defined, so with several started servers the one chosen is not
      // fixed.
      while (iterator.hasNext())
      {
          serverName = (String) iterator.next();

          serverEntry = getServerEntry(serverName);
            
          // getState must return non-null for every entry reached here.
          if (serverEntry.getState().equalsIgnoreCase("STARTED"))
          {
              isAtLeastOneServerRunning = true;
              break;
            }

        }
        // The row comes from the entry that ended the loop, which is the started server.
        if (isAtLeastOneServerRunning)
        {
            //add a row with admin server status
            adminSample.addARow(buildSampleRow(serverEntry));
            logger.debug("< getBASEAdminServer");
            return adminSample;
        }
        else // throw exception
        {
            // When no server is started, the caller gets an exception instead of an empty sample.
            String[] errVars = new String[1];
            errVars[0] = "All servers are offline";
            logger.debug("< getBASEAdminServer - All servers are offline");
            throw new KWEPMIException(0, 
                                      101, 
                                      errVars);
        }
    } 
    
    
    
    /////////////////////////////////////////////////////////////////////////
    //                  Get instrumentation level of a server
    /////////////////////////////////////////////////////////////////////////
    private PerfLevelSpec[] getBASEInstrumentationLevel(String _serverName)
            throws PmiException
    {
        logger.debug("> getBASEInstrumentationLevel");
        
        // Uses only the cached client and never creates one, so a server whose client was dropped
        // as null gets the exception below.
        PmiClient aClient = (PmiClient) pmiclients.get(_serverName);
            
        PerfLevelSpec[] tempSpecs = null;
        if (aClient != null)
        {
            // The query is addressed by the configured node name and the server name.
            tempSpecs = aClient.getInstrumentationLevel(
                    this.adminConfigNodeName, _serverName);
            logger.debug("< getBASEInstrumentationLevel");
            return tempSpecs;
            
        }
        else
        {
            throw new PmiException(
                    "No PmiClient object is available for " + _serverName);
        }
    }
   
   
    /////////////////////////////////////////////////////////////////////////
    //                     Set instrumentation level for a given 
    //                     server and with boolean indicating
    //                     whether the action is recursive
    /////////////////////////////////////////////////////////////////////////
    private void setBASEInstrumentationLevel(String          _serverName, 
                                    PerfLevelSpec[] _curSpecs,
                                    boolean         _isRecursive)
        throws PmiException 
    {
        logger.debug("> setBASEInstrumentationLevel");        
        // Like the getter, this needs a cached non-null PmiClient for the server.
        PmiClient aClient = (PmiClient) pmiclients.get(_serverName);
        
        if (aClient != null)
        {
        	// The recursive flag is passed straight through with the specs; any PmiException from
        	// the call goes to the caller.
        	aClient.setInstrumentationLevel(this.adminConfigNodeName, 
        			_serverName, 
                    _curSpecs, 
                    _isRecursive);
            logger.debug("< setBASEInstrumentationLevel"); 
        }
        else
        {
            throw new PmiException("No PmiClient object is available for " + 
                                    _serverName);
        }   
    }


}
