/*
 * Installs or removes, in one application server's JVM configuration, the jars held in
 * xBootClassPath, the instrument control_file and agent_parms system properties and verbose GC,
 * working through the WebSphere ConfigService. processConfigRequest reads bootClasspath,
 * verboseModeGarbageCollection, disableJIT and genericJvmArguments from the server's
 * JavaVirtualMachine object. It picks a removal path or one of two setup paths from its two flags,
 * collects new values from the prepare methods into an AttributeList, and then saves or discards
 * its session. Those methods lean on string helpers that cut exact strings built from the
 * constructor settings and filter path tokens by platform patterns. osName, upper-cased once,
 * steers every platform choice, and setInstrumentFile can change instrumentFile between requests.
 */
package com.rallanix.kwe.was5;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/*
 * Helper class to process WAS GC & JVM configuration through the configService.
 */
public class KWEWAGCJVMSetup implements KWEPMIConstants, KWEPMICanonicalNames
{
    private static Logger logger = Logger.getLogger(KWEWAGCJVMSetup.class.getName());

    /**
     * Upper-cased in the constructor, so every platform test can compare it against upper-case
     * literals such as "WINDOWS", "AIX", "HP-UX", "SUNOS", "LINUX" or "Z/OS". Most tests only
     * check containment, but getAbsoluteJreLibPath requires the name to start with "SUNOS".
     */
    private String osName = null ; // OS name
    private String wasHome = null; // WebSphere application server ${WAS_HOME}
    private String candleHome = null; // Tivoli Monitoring ${CANDLE_HOME}
    private String cellName = null; // WebSphere cell name
    private String nodeName = null; // WebSphere node name
    private String jvmVersion = null; // JVM Version
    /**
     * Set to an empty string rather than null when the constructor gets null. An empty value is
     * found at index 0 by indexOf, so prepareSetupGenericJVM then never appends an agent_parms
     * option to existing arguments.
     */
    private String agentParmFile = null; // agent parms file for GC monitor
    /**
     * A bare file name that constructWAControlFileConfig joins to getCandleConfigPath. It is empty
     * when the constructor gets null and can be replaced through setInstrumentFile.
     */
    private String instrumentFile = null; // instrumentation control file for JVM monitor
    /**
     * First entry of the string built by constructBootLibPath, and removeWABootLibPath cuts that
     * whole built string.
     */
    private String kweProfLibPath = null;
    /**
     * Expected to hold two parts joined by File.pathSeparatorChar. removeKWESCL cuts the text up
     * to and including the first separator, removeKWEWA the text after it, and removeKWESCL2 the
     * file name just before it. prepareSetupBootClassPath inserts the whole value as a single
     * bootClasspath entry.
     */
    private String xBootClassPath = null;

    /*
     * Constructor of KWEWAGCJVMSetup class
     */
    public KWEWAGCJVMSetup(String _wasHome, String _candleHome, String _cellName, String _nodeName,
        String _agentParmFile, String _instrumentFile, String _kweProfLibPath, String _xBootClassPath)
    {
        logger.debug("> KWEWAGCJVMSetup");
        // os.name must be set, and every argument except the agent parm and instrument file names
        // must be non-null, because each is trimmed directly. A null here throws
        // NullPointerException out of the constructor.
        osName = System.getProperty("os.name").toUpperCase();
        wasHome = _wasHome.trim();
        candleHome = _candleHome.trim();
        cellName = _cellName.trim();
        nodeName = _nodeName.trim();

        if (_agentParmFile != null)
        {
            agentParmFile = _agentParmFile.trim();
        }
        else
        {
            agentParmFile = "";
        }

        if (_instrumentFile != null)
        {
            instrumentFile = _instrumentFile.trim();
        }
        else
        {
            instrumentFile = "";
        }

        kweProfLibPath = _kweProfLibPath.trim();

        xBootClassPath = _xBootClassPath.trim();

        logger.debug("< KWEWAGCJVMSetup");
    }

    /*
     * Process all configuration commands from KWE server
     * required changes into bootClasspath attribute and genericJvmArguments attribute
     * return int, if successful, return 0; else return error code.
     */
    public int processConfigRequest(ConfigService _configService, String _serverName,
        boolean _wla, boolean _vgc)
    {
        // Returns 0 after a save or when nothing needed changing, 126 when the session held
        // conflicting documents and was discarded, and 125 when any exception was caught. Both
        // flags false removes everything. _wla alone installs without verbose GC. Any call with
        // _vgc true installs and enables verbose GC, whatever _wla is.
        logger.debug("> processConfigRequest");
        int rc = 0;

        // Defaults used when an attribute is absent. Verbose GC and disableJIT count as off, and
        // the list and string stay null, which the prepare methods treat as nothing configured.
        boolean curVerboseGC = false; // verboseModeGarbageCollection
        boolean curDisableJIT = false; // disableJIT
        ArrayList curBootClassPath = null; // bootClasspath
        String curGenericJVMArgs = null; // genericJvmArguments

        // Every read, write, conflict check, save and discard below goes through this one session,
        // so a discard drops all of this call's pending edits together.
        Session session = new Session();
        try
        {
            // construct the server object name
            String objServerName = new StringBuffer("Node=").append(nodeName).append(":").
                append("Server=").append(_serverName).toString();
            // Resolves the containment path "Node=<nodeName>:Server=<server>" and takes the first
            // match. If the returned array is empty, index 0 throws and the catch returns 125.
            ObjectName onServer = _configService.resolve(session, objServerName)[0];

            // Query JVM Configuration object which contains attributes of interest.
            ObjectName pattern = ConfigServiceHelper.createObjectName(null, "JavaVirtualMachine");
            // Searches under the server object for JavaVirtualMachine configuration objects. All
            // four attribute reads and the final write use the same element of this array.
            ObjectName[] onsJVM = _configService.queryConfigObjects(session, onServer, pattern, null);

            // On z/OS the 2nd JVM configuration object is used
            int jvm = 0;
            // os.name was upper-cased, so "z/OS" shows up here as "Z/OS". There the second JVM
            // object is edited and elsewhere the first; an array too short for that index throws
            // into the catch.
            if (osName.indexOf("Z/OS") != -1)
            {
                jvm = 1;
            }
            Object objAttribute = null;

            // Retrieve attribute bootClasspath of JVM Configuration
            objAttribute = _configService.getAttribute(session, onsJVM[jvm], "bootClasspath");
            if (objAttribute != null)
            {
                // This same list object is later edited in place by removeWAHook or
                // prepareUnSetBootClassPath and handed back inside the new bootClasspath
                // attribute.
                curBootClassPath = (ArrayList) objAttribute;
            }

            // Retrieve attribute verboseModeGarbageCollection of JVM Configuration
            objAttribute = _configService.getAttribute(session, onsJVM[jvm], "verboseModeGarbageCollection");
            if (objAttribute != null)
            {
                curVerboseGC = ((Boolean) objAttribute).booleanValue();
            }

            // Retrieve attribute disableJIT of JVM Configuration
            objAttribute = _configService.getAttribute(session, onsJVM[jvm], "disableJIT");
            if (objAttribute != null)
            {
                curDisableJIT = ((Boolean) objAttribute).booleanValue();
            }

            // Retrieve attribute genericJvmArguments of JVM Configuration
            objAttribute = _configService.getAttribute(session, onsJVM[jvm], "genericJvmArguments");
            if (objAttribute != null)
            {
                curGenericJVMArgs = (String) objAttribute;
            }

            // Prepare the configuration changes
            AttributeList alistJVMConfig = new AttributeList();
            Attribute attrBootClassPath = null, attrGenericJVM = null, attrGCConfig = null;

            // In the removal branch an attribute goes into the list only if it exists or is
            // switched on. An unconfigured server can therefore produce an empty list and no
            // write.
            if (!_wla && !_vgc)
            {
                // without GC & JVM APM, remove the Candle config and hook jar files
                attrBootClassPath = prepareUnSetBootClassPath(curBootClassPath);
                if (attrBootClassPath != null)
                {
                    alistJVMConfig.add(attrBootClassPath);
                }

                attrGenericJVM = prepareUnSetGenericJVM(curGenericJVMArgs);
                if (attrGenericJVM != null)
                {
                    alistJVMConfig.add(attrGenericJVM);
                }

                // Verbose GC and disableJIT are written back as false only when currently true. A
                // false or absent value adds nothing to the list.
                if (curVerboseGC)
                {
                    alistJVMConfig.add(new Attribute("verboseModeGarbageCollection", new Boolean("False")));
                }

                if (curDisableJIT)
                {
                    alistJVMConfig.add(new Attribute("disableJIT", new Boolean("False")));
                }
            }
            else if (_wla && !_vgc)
            {// with only JVM APM, set kwewa.jar and kwescl.jar in bootclasspath
             // and JVM hook configurations in genericJVMArguments, not setup verboseGC
                // remove all old candle hook jars from bootclasspath and genericJVM
                removeWAHook(curBootClassPath);

                // removeWAHook has already stripped old hook entries from this same list in place.
                // Inserting xBootClassPath at index 0 then leaves a single copy even after
                // repeated setup requests.
                attrBootClassPath = prepareSetupBootClassPath(curBootClassPath);
                if (attrBootClassPath != null)
                {
                    alistJVMConfig.add(attrBootClassPath);
                }

                // remove verbosegc from generic jvm args if already exists
                if (isVerbogeGCInGenericArgs(curGenericJVMArgs))
                {
                    // The guard keeps null away from removeVerboseGC, whose StringBuffer
                    // constructor would throw on it. Each call cuts only the first occurrence of
                    // its option, so a value listed twice keeps one copy.
                    curGenericJVMArgs = removeVerboseGC(curGenericJVMArgs, "-verbose:gc");
                    curGenericJVMArgs = removeVerboseGC(curGenericJVMArgs, "-verbosegc");
                }

                //remove the control_file from the generic jvm
                if (curGenericJVMArgs != null)
                {
                    // Every control_file option (both prefixes) and every agent_parms option is
                    // stripped before prepareSetupGenericJVM, which then prepends freshly built
                    // values instead of keeping stale ones. The null guard is needed because
                    // removeOldConfig wraps its input in a StringBuffer.
                    curGenericJVMArgs = removeOldConfig("-Dcom.rallanix.kwe.instrument.control_file=",
                        curGenericJVMArgs);

                    curGenericJVMArgs = removeOldConfig("-Dcom.candle.kwe.instrument.control_file=",
                        curGenericJVMArgs);

                    // remove the agent params
                    curGenericJVMArgs = removeOldConfig("-Dcom.rallanix.kwe.instrument.agent_parms=", curGenericJVMArgs);

                }

                // prepareSetupGenericJVM returns an attribute even for null arguments, so
                // genericJvmArguments is written on every setup request.
                attrGenericJVM = prepareSetupGenericJVM(curGenericJVMArgs);
                if (attrGenericJVM != null)
                {
                    alistJVMConfig.add(attrGenericJVM);
                }

                // This path leaves verbose GC off. The attribute is cleared only if set, and the
                // generic verbose options were stripped above.
                if (curVerboseGC)
                {
                    alistJVMConfig.add(new Attribute("verboseModeGarbageCollection", new Boolean("False")));
                }
            }
            else
            {// both GC and JVM APMs, set kwewa.jar and kwescl.jar in bootclasspath
             // and GC/JVM hook configurations in genericJVMArguments, and setup verboseGC
                // remove all old candle hook jars from bootclasspath and genericJVM
                removeWAHook(curBootClassPath);

                // Same in-place strip and prepend as the JVM-only path, so bootClasspath is always
                // in the list here too.
                attrBootClassPath = prepareSetupBootClassPath(curBootClassPath);
                if (attrBootClassPath != null)
                {
                    alistJVMConfig.add(attrBootClassPath);
                }

                // remove old control configurations
                if (curGenericJVMArgs != null)
                {
                    // Unlike the JVM-only path, -verbose:gc and -verbosegc stay in the arguments,
                    // because their presence counts below as verbose GC already being on.
                    curGenericJVMArgs = removeOldConfig("-Dcom.rallanix.kwe.instrument.control_file=",
                        curGenericJVMArgs);

                    curGenericJVMArgs = removeOldConfig("-Dcom.candle.kwe.instrument.control_file=",
                        curGenericJVMArgs);

                    // remove the agent params
                    curGenericJVMArgs = removeOldConfig("-Dcom.rallanix.kwe.instrument.agent_parms=", curGenericJVMArgs);

                }

                attrGenericJVM = prepareSetupGenericJVM(curGenericJVMArgs);
                if (attrGenericJVM != null)
                {
                    alistJVMConfig.add(attrGenericJVM);
                }

                // set verboseGC to true if not set yet
                if (!curVerboseGC && !isVerbogeGCInGenericArgs(curGenericJVMArgs))
                {
                    // Enabled only when neither the attribute nor the generic arguments, checked
                    // after the removals above, already turn verbose GC on.
                    alistJVMConfig.add(new Attribute("verboseModeGarbageCollection", new Boolean("True")));
                }
            }

            // debug output configuration changes
            if (logger.isDebugEnabled())
            {
                Attribute at;
                for (Iterator it = alistJVMConfig.iterator(); it.hasNext();)
                {
                    at = (Attribute) it.next();
                    logger.debug("d " + at.getName() + "=" + at.getValue());
                }
            }

            // Set the new attributes
            if (alistJVMConfig.size() > 0)
            {
                // The new values go into this session, and the conflict check decides whether the
                // session is then saved or discarded.
                _configService.setAttributes(session, onsJVM[jvm], alistJVMConfig);

                // need to determine if there is any conflict updates made by other session
                Map hmConflictDocs = _configService.getConflictDocuments(session);

                // A non-empty conflict map discards every edit of this call and returns 126, so
                // none of them is saved.
                if ((hmConflictDocs != null) && (hmConflictDocs.size() > 0))
                {
                    // inconsistent update issue
                    logger.info("Current session contains conflict updates made by other sessions.\n" + hmConflictDocs.toString() +
                        "\nPlease commit updates made by other sessions and reissue [WAS Configuration Setup]" +
                        " Take_Action command");

                    // discard the current WAS session
                    logger.info("Current session is being discarded");

                    _configService.discard(session);

                    logger.info("Current session is discarded");

                    rc = 126;
                }
                else
                { // commit the changes
                    _configService.save(session, false);
                }
            }
            else
            {
                // In the setup paths both prepare methods always return an attribute. An empty
                // list therefore arises only in the removal path, when bootClasspath is empty or
                // absent, genericJvmArguments is absent, and neither verbose GC nor disableJIT is
                // on.
                logger.warn("Candle WA was configured fine, and WAS master repository is not modified.");
                _configService.discard(session);
            }
        }
        catch (Exception e)
        {
            // Any failure lands here, from an empty resolve result to a cast of an unexpected
            // attribute type. The session is discarded so no partial edit stays pending, and a
            // failing discard is ignored so 125 is still returned.
            logger.error("Exception thrown when modifying WAS server's configuration", e);
            // discard all pending changes in current session
            try
            {
                _configService.discard(session);
            }
            catch (Exception ee)
            {
            }
            rc = 125;
        }

        logger.debug("< processConfigRequest");
        return rc;
    }

    /*
     * Method to determine if the CANDLE hook jars are already in genericJVMArguments
     */
    private boolean isCandleHookInGenericJVMArgs(String _genericArgs)
    {
        // Both names must appear somewhere in the string, not necessarily in the same option. Null
        // gives false.
        logger.debug("> isWAConfigPresentInGenericJVMArgs");
        boolean bPresent = false;

        if ((_genericArgs != null) &&
            (_genericArgs.indexOf("kwewa.jar") != -1) &&
            (_genericArgs.indexOf("kwescl") != -1))
        {
            bPresent = true;
        }

        logger.debug("< isWAConfigPresentInGenericJVMArgs");
        return bPresent;
    }

    /*
     * Method to determine if the CANDLE hook jars are already in bootClasspath
     */
    private boolean isCandleHookInBootClassPath(ArrayList _bootClsPath)
    {
        logger.debug("> isWAConfigPresentInBootClassPath");
        boolean bPresent = false;
        // Entries are concatenated without a separator, so kwewa.jar in one entry and kwescl in
        // another together count as present. A null list yields an empty string and false.
        StringBuffer sbuf = new StringBuffer();

        if (_bootClsPath != null)
        {
            for (int i = 0; i < _bootClsPath.size(); i++)
            {
                sbuf.append((String) _bootClsPath.get(i));
            }
        }

        String bootClsEntries = sbuf.toString();
        if ((bootClsEntries != null) &&
            (bootClsEntries.indexOf("kwewa.jar") != -1) &&
            (bootClsEntries.indexOf("kwescl") != -1))
        {
            bPresent = true;
        }

        logger.debug("< isWAConfigPresentInBootClassPath");
        return bPresent;
    }

    /*
     * Method to determine if the JVM -verbosegc in generic arguments is already set
     */
    private boolean isVerbogeGCInGenericArgs(String _genericArgs)
    {
        logger.debug("> isVerbogeGCInGenericArgs");
        boolean bPresent = false;

        // Either spelling counts wherever it appears in the text, inside a longer option as well.
        // Null gives false.
        if ((_genericArgs != null) &&
            ((_genericArgs.indexOf("-verbose:gc") != -1) ||
            (_genericArgs.indexOf("-verbosegc") != -1)))
        {
            bPresent = true;
        }

        logger.debug("< isVerbogeGCInGenericArgs");
        return bPresent;
    }

    /*
     * Method to determine if the CANDLE config is set to genericJVMArguments -Dsun.boot.library.path
     */
    private boolean isBootLibPathPresent(String _genericArgs)
    {
        logger.debug("> isBootLibPathPresent");
        boolean bPresent = false;

        // The property name and the string from constructBootLibPath are searched independently,
        // so both must appear but not necessarily in the same option.
        if ((_genericArgs != null) &&
            (_genericArgs.indexOf("-Dsun.boot.library.path=") != -1) &&
            (_genericArgs.indexOf(constructBootLibPath()) != -1))
        {
            bPresent = true;
        }

        logger.debug("< isBootLibPathPresent");
        return bPresent;
    }

    /*
     * Method to construct Attribute bootClasspath to be set
     * to WA configuration
     */
    private Attribute prepareSetupBootClassPath(ArrayList _curBootClassPath)
    {
        logger.debug("> prepareSetupBootClassPath");
        Attribute tempAttr = null;

        // A missing attribute becomes a one-entry list. Otherwise xBootClassPath goes in front of
        // the entries already there.
        if (_curBootClassPath == null)
        {// empty list
            _curBootClassPath = new ArrayList();
            _curBootClassPath.add(this.xBootClassPath);
        }
        else
        {
            _curBootClassPath.add(0, this.xBootClassPath);
        }

        tempAttr = new Attribute("bootClasspath", _curBootClassPath);

        logger.debug("< prepareSetupBootClassPath");
        return tempAttr;
    }

    /*
     * Method to construct Attribute bootClasspath to be set
     * to remove WA configuration
     */
    private Attribute prepareUnSetBootClassPath(ArrayList _curBootClassPath)
    {
        logger.debug("> prepareUnSetBootClassPath");
        Attribute tempAttr = null;

        // if bootClsPath is null or empty, no task to perform
        if ((_curBootClassPath == null) ||
            (_curBootClassPath.size() == 0))
        {
            logger.debug("< prepareUnSetBootClassPath");
            return tempAttr;
        }

        //process each boot classpath entry
        for (int i = 0; i < _curBootClassPath.size(); i++)
        {
            // An entry may hold several paths joined by the path separator. The four removers run
            // in turn, the exact xBootClassPath parts first and the name-based token filters
            // after, and each later step is skipped once the entry is empty.
            String strEntry = ((String) _curBootClassPath.get(i)).trim();
            if ((strEntry != null) && (strEntry.length() > 0))
            {
                strEntry = removeKWEWA(strEntry);
            }

            // Example with xBootClassPath "/a/kwescl.jar:/a/kwewa.jar" and entry
            // "/a/kwescl.jar:/a/kwewa.jar:/c/x.jar": removeKWEWA leaves "/a/kwescl.jar::/c/x.jar"
            // and removeKWESCL leaves ":/c/x.jar". removeKWESCL2 then splits on ":" and drops the
            // empty token, giving "/c/x.jar".
            if (strEntry.length() > 0)
            {
                strEntry = removeKWESCL(strEntry);
            }

            if (strEntry.length() > 0)
            {
                strEntry = removeKWESCL2(strEntry);
            }

            if (strEntry.length() > 0)
            {
                strEntry = removeKWEWA2(strEntry);
            }

            if (strEntry.length() > 0)
            {
                // A non-empty remainder replaces the entry at its own position, so the order of
                // the remaining entries is kept.
                _curBootClassPath.set(i, strEntry);
            }
            else
            {
                _curBootClassPath.remove(i);
                // the next entry has moved to index i
                i--;
            }
        }

        // Returned whenever the list had entries, even if nothing was cut, so processConfigRequest
        // then writes bootClasspath back unchanged.
        tempAttr = new Attribute("bootClasspath", _curBootClassPath);

        logger.debug("< prepareUnSetBootClassPath");
        return tempAttr;
    }

    /*
     * Method to construct Attribute genericJvmArguments to be set
     * to WA configuration
     */
    private Attribute prepareSetupGenericJVM(String _curGenericJVMArgs)
    {
        logger.debug("> prepareSetupGenericJVM");
        Attribute tempAttr = null;
        StringBuffer sbuf = new StringBuffer(1024);

        if (_curGenericJVMArgs == null)
        {
            sbuf.append(constructWAControlFileConfig()).append(" ");
            if (agentParmFile.length() > 0)
            {
                sbuf.append("-Dcom.rallanix.kwe.instrument.agent_parms=").append(agentParmFile).append(" ");
            }
        }
        else
        {
            // An existing agent_parms option is stripped when the property name occurs more than
            // once (first and last index differ) or when agentParmFile occurs nowhere in the
            // arguments. A single occurrence, with agentParmFile present somewhere, is kept.
            if (_curGenericJVMArgs.indexOf("-Dcom.rallanix.kwe.instrument.agent_parms=") != -1)
            {
                if ((_curGenericJVMArgs.indexOf("-Dcom.rallanix.kwe.instrument.agent_parms=") != _curGenericJVMArgs.lastIndexOf("-Dcom.rallanix.kwe.instrument.agent_parms=")) ||
                    (_curGenericJVMArgs.indexOf(agentParmFile) == -1))
                {
                    logger.warn("com.rallanix.kwe.instrument.agent_parms" +
                        " system property exists in current WAS server configuration" +
                        ", it will be cleaned first.");
                    _curGenericJVMArgs = removeOldConfig("-Dcom.rallanix.kwe.instrument.agent_parms=", _curGenericJVMArgs);
                }
            }

            // Same rule for control_file, compared with the full option built by
            // constructWAControlFileConfig. Called from processConfigRequest, these names have
            // already been stripped, so the checks act only on input that still holds them.
            if (_curGenericJVMArgs.indexOf("-Dcom.rallanix.kwe.instrument.control_file=") != -1)
            {
                if ((_curGenericJVMArgs.indexOf("-Dcom.rallanix.kwe.instrument.control_file=") != _curGenericJVMArgs.lastIndexOf("-Dcom.rallanix.kwe.instrument.control_file=")) ||
                    (_curGenericJVMArgs.indexOf(constructWAControlFileConfig()) == -1))
                {
                    logger.warn("com.rallanix.kwe.instrument.control_file" +
                        " system property exists in current WAS server configuration" +
                        ", it will be cleaned first.");

                    _curGenericJVMArgs = removeOldConfig("-Dcom.rallanix.kwe.instrument.control_file=", _curGenericJVMArgs);
                }
            }

            // New options collect in sbuf ahead of the existing text, so they end up before the
            // current arguments. A control_file option already equal to the built one is not added
            // again.
            if (_curGenericJVMArgs.indexOf(constructWAControlFileConfig()) == -1)
            {
                sbuf.append(constructWAControlFileConfig()).append(" ");
            }

            // agentParmFile is looked for anywhere in the text, not only after the property name.
            // When it is empty, indexOf returns 0 and no agent_parms option is added here.
            if (_curGenericJVMArgs.indexOf(agentParmFile) == -1)
            {
                sbuf.append("-Dcom.rallanix.kwe.instrument.agent_parms=").append(agentParmFile).append(" ");
            }

            //remove the old control_file property
            int IndexOfOldProperty = _curGenericJVMArgs.indexOf("-Dcom.candle.kwe.instrument.control_file=");
            // Only the first option with the old prefix is cut, from its start through the blank
            // that ends it. With no blank after it, the option runs to the end and the text is
            // truncated there.
            if (IndexOfOldProperty >= 0)
            {
                StringBuffer SB = new StringBuffer(_curGenericJVMArgs);
                int NextBlankIndex = _curGenericJVMArgs.indexOf(' ', IndexOfOldProperty +
                    "-Dcom.candle.kwe.instrument.control_file=".length());

                if (NextBlankIndex >= 0)
                {
                    SB.replace(IndexOfOldProperty, NextBlankIndex + 1, "");
                }
                else
                {
                    SB.setLength(IndexOfOldProperty);
                }

                _curGenericJVMArgs = SB.toString();
            }

            sbuf.append(_curGenericJVMArgs);
        }

        // The trim drops the blank that follows the last new option when the remaining current
        // arguments are empty.
        tempAttr = new Attribute("genericJvmArguments", sbuf.toString().trim());

        logger.debug("< prepareSetupGenericJVM");
        return tempAttr;
    }

    /*
     * Method to construct the boot library path: <kweProfLibPath><pathSep><JRE lib path>
     */
    private String constructBootLibPath()
    {
        logger.debug("> constructBootLibPath");
        StringBuffer sbuf = new StringBuffer();
        // Example on Linux with kweProfLibPath "/opt/tm/lib":
        // "/opt/tm/lib:${USER_INSTALL_ROOT}/java/jre/bin", with the variable kept literally.
        // removeWABootLibPath and isBootLibPathPresent search for exactly this string.
        sbuf.append(this.kweProfLibPath).append(File.pathSeparatorChar).append(getAbsoluteJreLibPath());

        // HP-UX gets one more entry, and its subpath is written with '/' whatever
        // File.separatorChar is.
        if (osName.indexOf("HP-UX") != -1)
        {
            // HP
            sbuf.append(File.pathSeparatorChar).append("${USER_INSTALL_ROOT}").append(File.separatorChar)
                .append("java/jre/lib/PA_RISC2.0");
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< constructBootLibPath");
        return sbuf.toString().trim();
    }

    /*
     * Method to construct -Dcom.rallanix.kwe.instrument.control_file=<candle config path>/<instru_ctr_file>
     */
    private String constructWAControlFileConfig()
    {
        // removeInstrControlFile and prepareSetupGenericJVM compare arguments against exactly this
        // string, so changing its shape changes what they find.
        logger.debug("> constructWAControlFileConfig");
        StringBuffer sbuf = new StringBuffer();
        // Example on Unix with CANDLE_HOME "/opt/tm" and instrument file "ctl.xml":
        // "-Dcom.rallanix.kwe.instrument.control_file=/opt/tm/config/ctl.xml". The value is
        // rebuilt on each call, so setInstrumentFile takes effect at once.
        sbuf.append("-Dcom.rallanix.kwe.instrument.control_file=").append(getCandleConfigPath()).append(File.separator).
            append(instrumentFile);

        logger.debug("d " + sbuf.toString());
        logger.debug("< constructWAControlFileConfig");
        return sbuf.toString().trim();
    }

    /*
     * Method to construct Attribute genericJvmArguments with all
     * CANDLE configuration removed
     */
    private Attribute prepareUnSetGenericJVM(String _curGenericJVMArgs)
    {
        logger.debug("> prepareUnSetGenericJVM");
        logger.debug("d " + _curGenericJVMArgs);
        Attribute tempAttr = null;
        String returnedStr = _curGenericJVMArgs;

        if (_curGenericJVMArgs != null)
        {
            // treat tabs and line breaks as argument separators
            returnedStr = returnedStr.replace('\t', ' ');
            returnedStr = returnedStr.replace('\n', ' ');

            // The exact strings this instance builds are removed first: the boot library path, the
            // control_file option and the agent_parms option for the current settings. Options
            // with other values are caught by the later prefix-based passes.
            returnedStr = removeWABootLibPath(returnedStr);
            returnedStr = removeInstrControlFile(returnedStr);
            returnedStr = removeAgentParmFile(returnedStr);
            // Only the first -verbose:gc and the first -verbosegc are cut, and only their text,
            // not the blanks around them.
            returnedStr = removeVerboseGC(returnedStr, "-verbose:gc");
            returnedStr = removeVerboseGC(returnedStr, "-verbosegc");

            // Both casings of the compiler option are removed, each at its first occurrence only.
            int iPos = returnedStr.indexOf("-Djava.compiler=NONE");
            if (iPos != -1)
            {
                returnedStr = returnedStr.substring(0, iPos) +
                    returnedStr.substring(iPos + "-Djava.compiler=NONE".length());
            }

            iPos = returnedStr.indexOf("-Djava.compiler=none");
            if (iPos != -1)
            {
                returnedStr = returnedStr.substring(0, iPos) +
                    returnedStr.substring(iPos + "-Djava.compiler=none".length());
            }

            // The hook jars are dropped from -Xbootclasspath/p:, then the platform pattern filter
            // runs over -Dsun.boot.library.path for entries that differ from the exact string
            // removed above.
            returnedStr = removeOldWAHook(returnedStr);
            returnedStr = removeWABootLibPath2(returnedStr);
            // Finally every remaining option with these prefixes goes, whatever its value,
            // including any -Xrunkweprof:port= option.
            returnedStr = removeOldConfig("-Dcom.rallanix.kwe.instrument.agent_parms=", returnedStr);
            returnedStr = removeOldConfig("-Dcom.rallanix.kwe.instrument.control_file=", returnedStr);
            returnedStr = removeOldConfig("-Dcom.candle.kwe.instrument.control_file=", returnedStr);
            returnedStr = removeOldConfig("-Xrunkweprof:port=", returnedStr);

            // A null input yields a null attribute, and processConfigRequest then leaves
            // genericJvmArguments untouched.
            tempAttr = new Attribute("genericJvmArguments", returnedStr.trim());
        }

        logger.debug("< prepareUnSetGenericJVM");
        return tempAttr;
    }

    /*
     * Method to construct the JRE library path under ${USER_INSTALL_ROOT}
     */
    private String getAbsoluteJreLibPath()
    {
        logger.debug("> getAbsoluteJreLibPath");
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("${USER_INSTALL_ROOT}").append(File.separator);

        // os.name must start with "SUNOS" to pick the sparc library directory. Elsewhere the
        // result is "${USER_INSTALL_ROOT}" followed by java/jre/bin in local separators, e.g.
        // "${USER_INSTALL_ROOT}\java\jre\bin" on Windows.
        if (osName.indexOf("SUNOS") == 0)
        {
            sbuf.append("java/jre/lib/sparc");
        }
        else
        {
            sbuf.append("java jre bin".replace(' ', File.separatorChar));
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< getAbsoluteJreLibPath");
        return sbuf.toString();
    }

    /*
     * Method to construct the CANDLE config directory;
     * on z/OS and Windows it is CANDLE_HOME itself
     */
    private String getCandleConfigPath()
    {
        logger.debug("> getCandleConfigPath");
        StringBuffer sbuf = new StringBuffer();

        // Outside z/OS and Windows the directory is the config subdirectory of candleHome, so
        // "/opt/tm" and "/opt/tm/" both give "/opt/tm/config". On those two systems candleHome
        // itself is used, minus one trailing separator. candleHome must be non-empty, since
        // charAt(length - 1) throws on an empty string.
        if (osName.indexOf("Z/OS") == -1 && osName.indexOf("WINDOWS") == -1)
        {
            if (candleHome.charAt(candleHome.length() - 1) == File.separatorChar)
            {
                sbuf.append(candleHome).append("config");
            }
            else
            {
                sbuf.append(candleHome).append(File.separator).append("config");
            }
        }
        else if (candleHome.charAt(candleHome.length() - 1) == File.separatorChar)
        {
            sbuf.append(candleHome.substring(0, candleHome.length() - 1));
        }
        else
        {
            sbuf.append(candleHome);
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< getCandleconfigPath");
        return sbuf.toString();
    }

    /*
     * Method to remove CANDLE config items of xBootClassPath from bootclasspath
     */
    private String removeKWEWA(String _bootClsPathEntry)
    {
        logger.debug("> removeKWEWA");
        int sepPos = xBootClassPath.indexOf(File.pathSeparatorChar);

        // string constants may varies under different OS
        String strKWEWAOnly = xBootClassPath.substring(sepPos + 1);
        // If xBootClassPath has no path separator, sepPos is -1 and the whole value is searched
        // for. Only its first occurrence in the entry is cut, and leftover separators are left for
        // the token-based removers to drop as empty tokens.
        int iKWEWA = strKWEWAOnly.length();

        StringBuffer sbuf = new StringBuffer(_bootClsPathEntry);
        int iStart = _bootClsPathEntry.indexOf(strKWEWAOnly);
        if (iStart != -1)
        {
            sbuf.replace(iStart, iStart + iKWEWA, "");
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< removeKWEWA");
        return sbuf.toString().trim();
    }

    /*
     * Method to remove CANDLE config items of xBootClassPath from bootclasspath
     */
    private String removeKWESCL(String _bootClsPathEntry)
    {
        logger.debug("> removeKWESCL");
        int sepPos = xBootClassPath.indexOf(File.pathSeparatorChar);

        // string constants may varies under different OS
        String strKWESCLOnly = xBootClassPath.substring(0, sepPos + 1);
        // The searched text includes the separator itself, so "/a/kwescl.jar:" is cut as a unit.
        // With no separator in xBootClassPath the text is empty, found at 0, and the replace
        // removes nothing.
        int iKWESCL = strKWESCLOnly.length();

        StringBuffer sbuf = new StringBuffer(_bootClsPathEntry);
        int iStart = _bootClsPathEntry.indexOf(strKWESCLOnly);
        if (iStart != -1)
        {
            sbuf.replace(iStart, iStart + iKWESCL, "");
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< removeKWESCL");
        return sbuf.toString().trim();
    }

    /*
     * Method to remove the CANDLE boot library path from -Dsun.boot.library.path
     */
    private String removeWABootLibPath(String _genericArgs)
    {
        logger.debug("> removeWABootLibPath");
        StringBuffer sbuf = new StringBuffer(_genericArgs);
        // The exact string from constructBootLibPath is searched anywhere in the arguments, not
        // only inside the property, and only its first occurrence is cut.
        int iPos = _genericArgs.indexOf(constructBootLibPath());
        if (iPos != -1)
        { // found
            sbuf.replace(iPos, iPos + constructBootLibPath().length(), "");

            // sbuf is reset to the trimmed text, so indexes taken from strTemp below point at the
            // same characters in sbuf.
            String strTemp = sbuf.toString().trim();
            sbuf.setLength(0);
            sbuf.append(strTemp);

            int iStart = strTemp.indexOf("-Dsun.boot.library.path=");
            if (iStart != -1)
            { // found
                int iAfter = iStart + "-Dsun.boot.library.path=".length();
                // Examples with P for the built path: "-Dsun.boot.library.path=P:/opt/lib" becomes
                // "-Dsun.boot.library.path=:/opt/lib", and the leading separator is then deleted.
                // "-Dsun.boot.library.path=P -Xmx1g" becomes "-Dsun.boot.library.path= -Xmx1g";
                // the empty property name is then deleted, leaving "-Xmx1g" after the trim.
                if ((iAfter != strTemp.length()) && (strTemp.charAt(iAfter) != ' '))
                {
                    if (strTemp.charAt(iAfter) == File.pathSeparatorChar)
                    {// -Dsun.boot.library.path=:${CANDLE_HOME}
                        sbuf.deleteCharAt(iAfter);
                    }
                }
                else
                {// empty -Dsun.boot.library.path= parameter
                    sbuf.replace(iStart, iAfter, "");
                }
            }
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< removeWABootLibPath");
        return sbuf.toString().trim();
    }

    /*
     * Method to remove -Dcom.rallanix.kwe.instrument.control_file=<candle config path>/<instru_ctr_file>
     */
    private String removeInstrControlFile(String _strWithInstruFile)
    {
        logger.debug("> removeInstrControlFile");
        StringBuffer sbuf = new StringBuffer(_strWithInstruFile);
        // Only the first exact match of the built option is cut. Other values of the same property
        // are left for removeOldConfig.
        int iPos = _strWithInstruFile.indexOf(constructWAControlFileConfig());
        if (iPos != -1)
        { // found
            sbuf.replace(iPos, iPos + constructWAControlFileConfig().length(), "");
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< removeInstrControlFile");
        return sbuf.toString().trim();
    }

    /*
     * Method to remove -Dcom.rallanix.kwe.instrument.agent_parms=<agent_parm_file>
     */
    private String removeAgentParmFile(String _strWithAgentParm)
    {
        logger.debug("> removeAgentParmFile");
        StringBuffer sbuf = new StringBuffer(_strWithAgentParm);
        // With an empty agentParmFile the bare property name is the search text, and cutting it
        // leaves whatever value followed it.
        String strFullAgentParm = "-Dcom.rallanix.kwe.instrument.agent_parms=" + agentParmFile;
        int iPos = _strWithAgentParm.indexOf(strFullAgentParm);
        if (iPos != -1)
        { // found
            sbuf.replace(iPos, iPos + strFullAgentParm.length(), "");
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< removeAgentParmFile");
        return sbuf.toString().trim();
    }

    /*
     * Method to remove a verbose GC option from generic arguments
     */
    private String removeVerboseGC(String _genericArgs, String _vgcStr)
    {
        logger.debug("> removeVerboseGC");
        StringBuffer sbuf = new StringBuffer(_genericArgs);
        // Only the first occurrence is cut. The caller calls once per spelling.
        int iPos = _genericArgs.indexOf(_vgcStr);
        if (iPos != -1)
        { // found
            sbuf.replace(iPos, iPos + _vgcStr.length(), "");
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< removeVerboseGC");
        return sbuf.toString().trim();
    }

    /*
     * Method to remove any old config strings pointing
     * to same config items to be set
     */
    private String removeOldConfig(String _strMatched, String _strJVMArgs)
    {
        logger.debug("> removeOldConfig");

        StringBuffer sbuf = new StringBuffer(_strJVMArgs);
        int iPos = -1;
        String tempStr;

        // remove every occurrence up to and including the following blank
        while ((iPos = (tempStr = sbuf.toString()).indexOf(_strMatched)) != -1)
        {
            // Example: matching "-Dp=" in "-Xms64m -Dp=a -Dp=b -Xmx1g" cuts "-Dp=a " and then
            // "-Dp=b ", giving "-Xms64m -Xmx1g". An option at the very end is cut to the end of
            // the text, because StringBuffer.replace clamps its end index to the length.
            int iNextWhiteSpace = tempStr.indexOf(' ', iPos);
            if (iNextWhiteSpace == -1)
            {
                iNextWhiteSpace = tempStr.length();
            }

            if (iNextWhiteSpace > 0)
                sbuf.replace(iPos, iNextWhiteSpace + 1, "");
            else
                sbuf.setLength(iPos);
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< removeOldConfig");
        return sbuf.toString().trim();
    }

    /*
     * Private method to search -Dsun.boot.library.path; if found, check and remove CANDLE HOME related entries
     */
    private String removeWABootLibPath2(String _genericArgs)
    {
        logger.debug("> removeWABootLibPath2");

        StringBuffer sbuf = new StringBuffer(_genericArgs);
        // Only the first occurrence of the property is processed, and only if its value is
        // non-empty. The value runs to the next blank or the end of the text.
        int iPos = _genericArgs.indexOf("-Dsun.boot.library.path=");
        int iBootLibPropLen = "-Dsun.boot.library.path=".length();

        // only handle a non-empty -Dsun.boot.library.path= parameter
        if (iPos != -1 &&
            iPos + iBootLibPropLen < _genericArgs.length() &&
            _genericArgs.charAt(iPos + iBootLibPropLen) != ' ')
        {// found
            int iNextWhiteSpace = _genericArgs.indexOf(' ', iPos);
            if (iNextWhiteSpace == -1)
            {
                iNextWhiteSpace = _genericArgs.length();
            }

            String bootLibPath = _genericArgs.substring(iPos + iBootLibPropLen, iNextWhiteSpace);
            // StringTokenizer skips empty tokens, so doubled or trailing path separators in the
            // value vanish.
            StringTokenizer stk = new StringTokenizer(bootLibPath, File.pathSeparator);
            // wasHome and candleHome are normalized the same way as each token below, so the
            // substring tests compare like with like.
            String wasHomeCanonicalPath = constructCanonicalFilePath(wasHome);
            String candleHomeCanonicalPath = constructCanonicalFilePath(candleHome);

            StringBuffer sbufRemoved = new StringBuffer();
            StringBuffer sbufKept = new StringBuffer();

            // With wasHome "/opt/was", wasBin is "opt/was/bin". wasBin2 is the variable form
            // "${USER_INSTALL_ROOT}/bin".
            String wasBin = new StringBuffer().append(wasHomeCanonicalPath).append("bin").toString();
            String wasBin2 = new StringBuffer().append("${USER_INSTALL_ROOT}").append(File.separator).append("bin").toString();
            String javaLibPath = "java jre bin".replace(' ', File.separatorChar);
            // The HP-UX subpaths combine '/' with File.separator, which is also '/' on that
            // platform.
            String hpJavaLibPathPA11 = new StringBuffer().append("java/jre/lib").
                append(File.separator).append("PA_RISC").toString();
            String hpJavaLibPathPA2 = new StringBuffer().append("java/jre/lib").
                append(File.separator).append("PA_RISC2.0").toString();

            if (logger.isDebugEnabled())
            {
                logger.debug("d entries in bootlibpath before removal: \n[" + bootLibPath + "]");
                logger.debug("d wasBin = [" + wasBin + "]");
                logger.debug("d wasBin2 = [" + wasBin2 + "]");
                logger.debug("d javaLibPath = [" + javaLibPath + "]");
                logger.debug("d hpJavaLibPathPA11 = [" + hpJavaLibPathPA11 + "]");
                logger.debug("d hpJavaLibPathPA2 = [" + hpJavaLibPathPA2 + "]");
            }

            while (stk.hasMoreTokens())
            {
                String strPath = stk.nextToken();
                String strPath2 = constructCanonicalFilePath(strPath);
                // Each token is tested against the current platform's patterns and sent to the
                // removed or kept list. On a platform none of these branches names, a token goes
                // to neither list, so the whole property is deleted below.
                if (osName.indexOf("WINDOWS") != -1)
                {
                    String kweagentLibPath = candleHomeCanonicalPath.toUpperCase();
                    // Windows paths are compared in upper case on both sides, so matching ignores
                    // case. Upper-casing the shared strings again on later tokens changes nothing.
                    wasBin = wasBin.toUpperCase();
                    wasBin2 = wasBin2.toUpperCase();
                    String wasBin3 = wasBin;

                    // WAS install root contains white space, check for short path
                    if (wasBin.indexOf(' ') != -1)
                    {
                        // When the install root's bin path contains a blank, the washome.shortpath
                        // system property, if set, is normalized and matched as well. Otherwise
                        // wasBin3 is just wasBin.
                        String strTemp = System.getProperty("washome.shortpath");
                        if (strTemp != null)
                        {
                            wasBin3 = constructCanonicalFilePath(strTemp);
                        }
                    }

                    wasBin3 = wasBin3.toUpperCase();
                    javaLibPath = javaLibPath.toUpperCase();
                    strPath2 = strPath2.toUpperCase();

                    // On Windows the normalized candleHome itself is the agent pattern, so any
                    // entry under candleHome is removed.
                    if (strPath2.indexOf(kweagentLibPath) != -1 ||
                        strPath2.indexOf(javaLibPath) != -1 ||
                        strPath2.indexOf(wasBin) != -1 ||
                        strPath2.indexOf(wasBin2) != -1 ||
                        strPath2.indexOf(wasBin3) != -1)
                    {
                        sbufRemoved.append(strPath).append("\n");
                    }
                    else
                    {
                        sbufKept.append(strPath).append(File.pathSeparator);
                    }
                }
                else if (osName.indexOf("AIX") != -1)
                {
                    /*
                     * <CANDLE_HOME>/<platdir>/we/lib
                     * <USER_INSTALL_ROOT>/java jre bin
                     * <was_install>/bin    
                     */
                    String kweagentLibPath = "aix433/we/lib";
                    // On each Unix platform a fixed platform directory string marks the agent
                    // library entry. The JRE and WAS bin patterns are shared with the other
                    // branches.
                    if (strPath2.indexOf(kweagentLibPath) != -1 ||
                        strPath2.indexOf(javaLibPath) != -1 ||
                        strPath2.indexOf(wasBin) != -1 ||
                        strPath2.indexOf(wasBin2) != -1)
                    {
                        // found
                        sbufRemoved.append(strPath).append("\n");
                    }
                    else
                    {
                        sbufKept.append(strPath).append(File.pathSeparator);
                    }
                }
                else if (osName.indexOf("HP-UX") != -1)
                {
                    /*
                     * 1.<CANDLE_HOME>/<platdir>/we/lib
                     * 2.<USER_INSTALL_ROOT>/java jre bin
                     * 3.<was_install>/bin
                     * 4. [HP-UX known platform specific path]
                     * 4.1 java/jre/lib/PA_RISC
                     * 4.2 java/jre/lib/PA_RISC2.0
                     */
                    String kweagentLibPath = "hp11/we/lib";
                    if (strPath2.indexOf(kweagentLibPath) != -1 ||
                        strPath2.indexOf(javaLibPath) != -1 ||
                        strPath2.indexOf(wasBin) != -1 ||
                        strPath2.indexOf(wasBin2) != -1 ||
                        strPath2.indexOf(hpJavaLibPathPA11) != -1 ||
                        strPath2.indexOf(hpJavaLibPathPA2) != -1)
                    {
                        // found
                        sbufRemoved.append(strPath).append("\n");
                    }
                    else
                    {
                        sbufKept.append(strPath).append(File.pathSeparator);
                    }
                }
                else if (osName.indexOf("SUNOS") != -1)
                {
                    /*
                     * 1.<CANDLE_HOME>/<platdir>/we/lib
                     * 2.<USER_INSTALL_ROOT>/java/jre/lib/sparc
                     * 3.<was_install>/bin 
                     */
                    String kweagentLibPath = "sol273/we/lib";
                    // SunOS matches the sparc library subpath instead of java/jre/bin, as
                    // getAbsoluteJreLibPath builds it.
                    if (strPath2.indexOf(kweagentLibPath) != -1 ||
                        strPath2.indexOf("java/jre/lib/sparc") != -1 ||
                        strPath2.indexOf(wasBin) != -1 ||
                        strPath2.indexOf(wasBin2) != -1)
                    {
                        // found
                        sbufRemoved.append(strPath).append("\n");
                    }
                    else
                    {
                        sbufKept.append(strPath).append(File.pathSeparator);
                    }
                }
                else if (osName.indexOf("LINUX") != -1)
                {
                    /*
                     * <CANDLE_HOME>/<platdir>/we/lib
                     * <USER_INSTALL_ROOT>/java jre bin
                     * <was_install>/bin 
                     */
                    String kweagentLibPath = "li6243/we/lib";
                    if (strPath2.indexOf(kweagentLibPath) != -1 ||
                        strPath2.indexOf(javaLibPath) != -1 ||
                        strPath2.indexOf(wasBin) != -1 ||
                        strPath2.indexOf(wasBin2) != -1)
                    {
                        // found
                        sbufRemoved.append(strPath).append("\n");
                    }
                    else
                    {
                        sbufKept.append(strPath).append(File.pathSeparator);
                    }
                }
            }

            // Removed entries are logged as a warning, one per line.
            if (sbufRemoved.length() > 0)
            {
                logger.warn("W Following path(s) in -Dsun.boot.library.path are removed: \n" + 
                    sbufRemoved.toString());
            }

            // When any entry survives, a platform JRE library path is put in front of the
            // survivors. It is built from wasHome, or from ${USER_INSTALL_ROOT} on Windows.
            if (sbufKept.length() > 0)
            {// some items remaining
                String jreLibPath = "";
                if (osName.indexOf("HP-UX") != -1)
                {
                    // On HP-UX the JRE path is set only if a PA_RISC subpath appears in the
                    // arguments, with PA_RISC2.0 winning when both do. With neither, jreLibPath
                    // stays empty and the value starts with a bare separator.
                    if (_genericArgs.indexOf(hpJavaLibPathPA11) != -1) jreLibPath = new StringBuffer().
                        append(wasHome).append(File.separator).append(hpJavaLibPathPA11).toString();
                    if (_genericArgs.indexOf(hpJavaLibPathPA2) != -1) jreLibPath = new StringBuffer().
                        append(wasHome).append(File.separator).append(hpJavaLibPathPA2).toString();
                }
                else if (osName.indexOf("SUNOS") != -1)
                {
                    jreLibPath = new StringBuffer().append(wasHome).append(File.separator).
                        append("java/jre/lib/sparc").toString();
                }
                else if (osName.indexOf("WINDOWS") != -1)
                {
                    jreLibPath = new StringBuffer().append("${USER_INSTALL_ROOT}").append(File.separator).
                        append("java jre bin".replace(' ', File.separatorChar)).toString();
                }
                else
                {
                    jreLibPath = new StringBuffer().append(wasHome).append(File.separator).
                        append("java jre bin".replace(' ', File.separatorChar)).toString();
                }

                sbufKept.insert(0, new StringBuffer().append(jreLibPath).append(File.pathSeparator).toString());

                if (logger.isDebugEnabled())
                {
                    logger.debug("d entries left in bootlibpath after removal: \n[" + sbufKept.toString() + "]");
                }

                logger.warn("W JRE Libpath is added to -Dsun.boot.library.path: \n" + jreLibPath);
                // Example on Linux with wasHome "/opt/was":
                // "-Dsun.boot.library.path=/opt/tm/li6243/we/lib:/usr/local/lib" drops the first
                // entry and keeps "/usr/local/lib:". It becomes
                // "-Dsun.boot.library.path=/opt/was/java/jre/bin:/usr/local/lib", with the
                // substring dropping the trailing separator left by the loop.
                sbuf.replace(iPos, iNextWhiteSpace, new StringBuffer().append("-Dsun.boot.library.path=").
                    append(sbufKept.substring(0, sbufKept.length() - 1)).toString());
            }
            else
            {// no customer items to keep, remove it
                // With nothing kept the whole option is deleted. Its surrounding blanks remain,
                // and only the ends are trimmed on return.
                sbuf.replace(iPos, iNextWhiteSpace, "");
            }
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< removeWABootLibPath2");
        return sbuf.toString().trim();
    }

    /*
     * Remove CANDLE hook jars from the -Xbootclasspath/p: parameter
     * in the generic JVM arguments
     */
    private String removeOldWAHook(String _genericArgs)
    {
        logger.debug("> removeOldWAHook");
        StringBuffer sbuf = new StringBuffer(_genericArgs);
        // Only the first -Xbootclasspath/p: occurrence is edited, only if its value is non-empty,
        // and only up to the next blank.
        int iPos = _genericArgs.indexOf("-Xbootclasspath/p:");
        int iBootClsPropLen = "-Xbootclasspath/p:".length();

        // only handle a non-empty -Xbootclasspath/p: parameter
        if (iPos != -1 &&
            iPos + iBootClsPropLen < _genericArgs.length() &&
            _genericArgs.charAt(iPos + iBootClsPropLen) != ' ')
        {// found, remove kwewa.jar and kwescl.jar
            int iNextWhiteSpace = _genericArgs.indexOf(' ', iPos);
            if (iNextWhiteSpace == -1)
            {
                iNextWhiteSpace = _genericArgs.length();
            }

            String bootClsPath = _genericArgs.substring(iPos + iBootClsPropLen, iNextWhiteSpace).trim();

            if (logger.isDebugEnabled())
            {
                logger.debug("d entries in bootclasspath before removal: \n[" + bootClsPath + "]");
            }

            if (bootClsPath.length() > 0)
            {
                // The kwescl jar name taken from xBootClassPath and the literal kwewa.jar are
                // filtered out token by token, and empty tokens are dropped.
                bootClsPath = removeKWESCL2(bootClsPath);
            }

            if (bootClsPath.length() > 0)
            {
                bootClsPath = removeKWEWA2(bootClsPath);
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("d entries left in bootclasspath: \n[" + bootClsPath + "]");
            }

            // Survivors are written back under the same option name. If none remain, the option is
            // deleted.
            if (bootClsPath.length() > 0)
            {// some customer bootclasspath entries exist
                sbuf.replace(iPos, iNextWhiteSpace, new StringBuffer().append("-Xbootclasspath/p:").append(bootClsPath).toString());
            }
            else
            {// remove -Xbootclasspath/p
                sbuf.replace(iPos, iNextWhiteSpace, "");
            }
        }

        logger.debug("d " + sbuf.toString());
        logger.debug("< removeOldWAHook");
        return sbuf.toString().trim();
    }

    /**
     * Splits a path on File.separator and rejoins the parts with a separator after each. This
     * drops a leading separator, collapses repeated ones and always ends with one: "/opt//was"
     * becomes "opt/was/", and an empty string stays empty.
     */
    private String constructCanonicalFilePath(String _pathStr)
    {
        StringTokenizer stk = new StringTokenizer(_pathStr, File.separator);
        StringBuffer sbuf = new StringBuffer();
        while (stk.hasMoreTokens())
        {
            sbuf.append(stk.nextToken()).append(File.separator);
        }
        return sbuf.toString();
    }

    /*
     * Method to remove existing CANDLE config items of CANDLE kwewa.jar from bootclasspath
     */
    private String removeKWEWA2(String _bootClsPathEntry)
    {
        logger.debug("> removeKWEWA2");
        // Drops each token of the path list that contains kwewa.jar anywhere, ignoring case on
        // Windows. For example, "/c/x.jar:/a/kwewa.jar" gives "/c/x.jar".
        StringTokenizer stk = new StringTokenizer(_bootClsPathEntry, File.pathSeparator);
        StringBuffer sbufRemoved = new StringBuffer();
        StringBuffer sbufKept = new StringBuffer();

        while (stk.hasMoreTokens())
        {
            String strClsPath = stk.nextToken();

            if (osName.indexOf("WINDOWS") != -1)
            {
                String strClsPath2 = strClsPath.toUpperCase();
                if (strClsPath2.indexOf("kwewa.jar".toUpperCase()) != -1)
                {
                    sbufRemoved.append(strClsPath).append("\n");
                }
                else
                {
                    sbufKept.append(strClsPath).append(File.pathSeparatorChar);
                }
            }
            else
            {
                if (strClsPath.indexOf("kwewa.jar") != -1)
                {
                    sbufRemoved.append(strClsPath).append("\n");
                }
                else
                {
                    sbufKept.append(strClsPath).append(File.pathSeparatorChar);
                }
            }
        }

        if (sbufRemoved.length() > 0)
        {
            logger.warn("W Following path(s) in boot classpath are removed: \n" + 
                sbufRemoved.toString());
        }

        // Each kept token carries a trailing separator, and only the last one is deleted. An input
        // whose tokens are all removed therefore returns an empty string.
        if (sbufKept.length() > 0)
        {
            sbufKept.deleteCharAt(sbufKept.length() - 1);
        }

        logger.debug("d " + sbufKept.toString());
        logger.debug("< removeKWEWA2");
        return sbufKept.toString().trim();
    }

    /*
     * Method to remove existing CANDLE config items of CANDLE kwescl.jar
     */
    private String removeKWESCL2(String _bootClsPathEntry)
    {
        logger.debug("> removeKWESCL2");
        StringTokenizer stk = new StringTokenizer(_bootClsPathEntry, File.pathSeparator);
        StringBuffer sbufRemoved = new StringBuffer();
        StringBuffer sbufKept = new StringBuffer();

        int sepPos = xBootClassPath.indexOf(File.pathSeparatorChar);
        int dirSepPos = xBootClassPath.lastIndexOf(File.separatorChar, sepPos);
        // The jar name is the text between the last directory separator before the first path
        // separator and that separator, e.g. "kwescl.jar" from "/a/kwescl.jar:/a/kwewa.jar".
        // xBootClassPath must contain a path separator, or substring throws.
        String kwesclJarName = xBootClassPath.substring(dirSepPos + 1, sepPos).trim();

        while (stk.hasMoreTokens())
        {
            String strClsPath = stk.nextToken();

            if (osName.indexOf("WINDOWS") != -1)
            {
                String strClsPath2 = strClsPath.toUpperCase();
                // Same filtering as removeKWEWA2, but with the derived jar name, so any token
                // containing that name is removed.
                if (strClsPath2.indexOf(kwesclJarName.toUpperCase()) != -1)
                {
                    sbufRemoved.append(strClsPath).append("\n");
                }
                else
                {
                    sbufKept.append(strClsPath).append(File.pathSeparatorChar);
                }
            }
            else
            {
                if (strClsPath.indexOf(kwesclJarName) != -1)
                {
                    sbufRemoved.append(strClsPath).append("\n");
                }
                else
                {
                    sbufKept.append(strClsPath).append(File.pathSeparatorChar);
                }
            }
        }

        if (sbufRemoved.length() > 0)
        {
            logger.warn("W Following path(s) in boot classpath are removed: \n" +
                sbufRemoved.toString());
        }

        if (sbufKept.length() > 0)
        {
            sbufKept.deleteCharAt(sbufKept.length() - 1);
        }

        logger.debug("d " + sbufKept.toString());
        logger.debug("< removeKWESCL2");
        return sbufKept.toString().trim();
    }

    /**
     * Replaces the file name used by constructWAControlFileConfig for later requests. Unlike the
     * constructor it stores the value untrimmed, and null leaves the current name.
     */
    public void setInstrumentFile(String _instruControlFile)
    {
        if (_instruControlFile != null)
        {
            this.instrumentFile = _instruControlFile;
        }
    }

    /**
     * Strips hook entries from the bootClasspath list in place and returns nothing. The setup
     * paths rely on this change before prepareSetupBootClassPath reuses the same list, and the
     * per-entry steps match prepareUnSetBootClassPath.
     */
    private void removeWAHook(ArrayList _curBootClassPath)
    {
        logger.debug("> removeWAHook");

        // if bootClsPath is null or empty, no task to perform
        if ((_curBootClassPath == null) ||
            (_curBootClassPath.size() == 0))
        {
            // A null or empty list is left alone, and prepareSetupBootClassPath then builds or
            // prepends as usual.
            return;
        }

        //process each boot classpath entry
        for (int i = 0; i < _curBootClassPath.size(); i++)
        {
            String strEntry = ((String) _curBootClassPath.get(i)).trim();
            logger.debug("d " + strEntry);
            if ((strEntry != null) && (strEntry.length() > 0))
            {
                strEntry = removeKWEWA(strEntry);
            }

            if (strEntry.length() > 0)
            {
                strEntry = removeKWESCL(strEntry);
            }

            if (strEntry.length() > 0)
            {
                strEntry = removeKWESCL2(strEntry);
            }

            if (strEntry.length() > 0)
            {
                strEntry = removeKWEWA2(strEntry);
            }

            if (strEntry.length() > 0)
            {
                _curBootClassPath.set(i, strEntry);
            }
            else
            {
                _curBootClassPath.remove(i);
                // the next entry has moved to index i
                i--;
            }
        }

        logger.debug("< removeWAHook");
    }
}
