/*
 * Checks a server's stored configuration to decide whether workload analysis can run for it, and
 * reports each finding through a message producer. analyzeWorkloadAnalysis loads the server
 * document from the configuration repository. For each JVM entry of the process definition that a
 * subclass supplies, it checks the verbose GC flag, finds two jars on the boot classpath and reads
 * two control-file locations from the generic JVM arguments. Only after that does it decide
 * whether analysis is enabled. These steps share state through the file-location fields, so their
 * order matters: analyzeWorkloadArgs reads what the two earlier steps stored. When the
 * instrumentation file is known, it is parsed and analyzed under a sub-collector, and the PMI
 * helpers frame tables with asterisk lines as wide as their title.
 */
package com.ibm.kwe.was.analyzer;

import com.rallanix.kwe.was5.KWEWAS5ServerEntry;
import com.ibm.tivoli.kwe.MessageCollector;
import com.ibm.tivoli.kwe.MessageProducer;
import com.ibm.tivoli.kwe.WASAnalyzer;
import com.ibm.tivoli.kwe.analyzer.ConfigDataAnalyzer;
import com.ibm.tivoli.kwe.configfile.AgentConfiguration;
import com.ibm.tivoli.kwe.configfile.InstrumentFileParser;
import com.ibm.tivoli.kwe.configfile.InstrumentationData;
import com.ibm.tivoli.kwe.msgcollector.BasicMessageCollector;
import com.ibm.websphere.models.config.process.Server;
import com.ibm.websphere.models.config.processexec.JavaProcessDef;
import com.ibm.websphere.models.config.processexec.JavaVirtualMachine;
import com.ibm.ws.runtime.service.Repository;
import com.ibm.ws.runtime.service.RepositoryImpl;
import com.jclark.xml.parse.NotWellFormedException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Subclasses supply only how the process definition is found in a server document; every other
 * step is shared here.
 */
abstract public class WASServerAnalyzerBase {

    protected KWEWAS5ServerEntry serverEntry;
    protected MessageProducer msgProducer;
    protected AgentConfiguration agentConfigData;
    protected String configRoot;
    /**
     * File locations found so far; each stays null when its value is absent or the file fails the
     * readable check, and that null is what later steps test.
     */
    protected String agentFileLoc;
    protected String instruFileLoc;
    protected String kwesclFileLoc;
    protected String kwewaFileLoc;
    protected String serverName;
    protected String cellName;
    protected String nodeName;
    protected boolean verboseGC;
    protected WASAnalyzer wasAnalyzer;
    protected boolean workloadAnalysisEnabled = false;  // workload analysis is disabled by default

    /**
     * Platform line separator, used to end each line of the printed headers and footer.
     */
    protected static String newLine = System.getProperty("line.separator");

    /**
     * Index constants for the fourteen PMI workspaces; each indexes the same position in
     * wasPMINames and wkspaceNames, and NUM_PMI_WORKSPACES equals the length of both arrays.
     */
    protected static final int NUM_PMI_WORKSPACES = 14;
    protected static final int EJB_CONTAINER = 0;
    protected static final int EJB = 1;
    protected static final int EJB_METHODS = 2;
    protected static final int WEB_APPLICATION = 3;
    protected static final int SERVLET = 4;
    protected static final int THREAD_POOL = 5;
    protected static final int DB_CONNECTION = 6;
    protected static final int J2C_POOL = 7;
    protected static final int SERVLET_SESSIONS = 8;
    protected static final int TRANSACTIONS = 9;
    protected static final int CACHE = 10;
    protected static final int CACHE_TEMPLATE = 11;
    protected static final int WLM_CLIENT = 12;
    protected static final int WLM_SERVER = 13;

    /**
     * Several workspaces share one module name: EJB_CONTAINER, EJB and EJB_METHODS (0 to 2) all
     * map to beanModule, so a module name alone does not identify a workspace.
     */
    protected static final String[] wasPMINames = { "beanModule", "beanModule", "beanModule", "webAppModule", "webAppModule", "threadPoolModule",
            "connectionPoolModule", "j2cModule", "servletSessionsModule", "transactionModule", "cacheModule", "cacheModule", "wlmModule", "wlmModule" };
    protected static final String[] wkspaceNames = { "EJB Containers", "Enterprise Java Beans", "Enterprise Java Bean Methods", "Web Application",
            "Servlets/JSPs", "Thread Pool", "Database Connection", "J2EE Connector Connection Pools", "Servlet Sessions", "Container Transactions",
            "Dynamic Cache", "Dynamic Cache Templates", "Workload Management Client", "Workload Management Server" };

    /**
     * Takes the configuration root and agent configuration from the analyzer, then keeps the
     * analyzer itself; the other constructor leaves wasAnalyzer null.
     */
    public WASServerAnalyzerBase(KWEWAS5ServerEntry kweServerEntry, WASAnalyzer kweWASAnalyzer,
            MessageProducer messageProducer) {
        this(kweServerEntry, kweWASAnalyzer.getConfigRoot(), kweWASAnalyzer.getAgentConfiguration(),
                messageProducer);
        wasAnalyzer = kweWASAnalyzer;
    }

    /**
     * Copies the server, cell and node names out of the entry once, so the entry must be non-null;
     * these three names select the server's document in the repository.
     */
    public WASServerAnalyzerBase(KWEWAS5ServerEntry kweServerEntry,
            String configRootDir, AgentConfiguration agentData,
            MessageProducer messageProducer) {

        serverEntry = kweServerEntry;
        configRoot = configRootDir;
        agentConfigData = agentData;
        msgProducer = messageProducer;
        serverName = serverEntry.getServerName();
        cellName = serverEntry.getCellName();
        nodeName = serverEntry.getNodeName();
    }


    // returns the JavaProcessDef element from the server.xml
    protected abstract JavaProcessDef getProcessDefinitionElement(Server server);

    /**
     * Any exception in the steps below, including a failed repository load, is reported as one
     * message and skips the remaining JVM entries, but the disabled check at the end still runs.
     */
    protected void analyzeWorkloadAnalysis() {
        try {
            // "config" is appended directly to the configuration root, so the root must end with a
            // separator: "/opt/srv/" gives "/opt/srv/config".
            Repository repository = new RepositoryImpl(new StringBuffer().append(
                    configRoot).append("config").toString(), cellName, nodeName,
                    serverName);

            Resource resource = repository.getConfigRoot().getResource(
                    4, "server.xml");
            Server server = getServer(resource);

            printWorkloadAnalysisHeader();

            // The subclass decides where the process definition lives; a null result only prints a
            // notice and skips every JVM check.
            JavaProcessDef procDef = getProcessDefinitionElement(server);
            if ( procDef != null ) {
                EList jvmList = procDef.getJvmEntries();
                if (jvmList.size() > 0) {
                    Iterator jvmIt;
                    jvmIt = jvmList.iterator();

				   while (jvmIt.hasNext()) {
				      // Fields set while checking one entry are not cleared before the next entry,
				      // so a later entry without a value keeps the earlier one.
				      JavaVirtualMachine jvmEntries = (JavaVirtualMachine)jvmIt.next();
				      analyzeVerboseGC(jvmEntries);
				      analyzeBootClassPath(jvmEntries);
				      analyzeJVMArguments(jvmEntries.getGenericJvmArguments());
				      analyzeWorkloadArgs();
                  // The instrumentation file is parsed even when analysis stays disabled, for
                  // example when a boot jar is missing, so problems in that file are still
                  // reported.
                  if (instruFileLoc != null) {
                      analyzeWorkloadConfiguration();
                  }
			   }
                }
            } else {
                System.out
                .println("Unable to retrieve Java Virtual Machine arguments.");
            }
        } catch (Exception ex) {
            msgProducer.produce(2, "MSG_DIRECT_MESSAGE1", ex.toString());
        }

        // workload analysis is disabled by default
        if( !workloadAnalysisEnabled ) {
            // This also runs after a caught failure, so a server whose configuration could not be
            // read is reported as having workload analysis disabled too.
            msgProducer.produce(4, "MSG_WORKLOAD_ANALYSIS_NOT_SPECIFIED");
            ConfigDataAnalyzer.handleWorkloadAnalysisDisabled(msgProducer);
        }

    }

    /**
     * Builds three lines: asterisks matching the title length, the title after one space, then the
     * asterisks again; a 20-character title gives two 20-asterisk lines around a 21-character
     * title line.
     */
    private void printWorkloadAnalysisHeader() {
        String pmiTitle = msgProducer.getMessageFromResource("MSG_WORKLOAD_ANALYSIS_HEADER");
        String decorator = getDecorator('*', pmiTitle.length());
        StringBuffer printBuffer = new StringBuffer();
        printBuffer.append(decorator).append(newLine).
        append(" ").append(pmiTitle).append(newLine).
        append(decorator).append(newLine);

        msgProducer.produce(4, "MSG_DIRECT_MESSAGE1", printBuffer.toString());

    }

    /**
     * Returns length copies of decChar; zero gives an empty string, and a negative length makes
     * the StringBuffer constructor throw.
     */
    protected String getDecorator(char decChar, int length) {
        StringBuffer sBuff = new StringBuffer(length);
        for ( int i = 0;i < length; i++) {
            sBuff.append(decChar);
        }
        return sBuff.toString();
    }

    /**
     * Emits one of two messages, chosen only by this entry's verbose garbage collection flag.
     */
    protected void analyzeVerboseGC(JavaVirtualMachine jvmEntries) {
        boolean verboseGC = jvmEntries.isVerboseModeGarbageCollection();
        if (verboseGC) {
            msgProducer.produce(4, "MSG_GC_ACTIVITY_ENABLED");
        } else {
            msgProducer.produce(4, "MSG_GC_ACTIVITY_DISABLED");
        }
    }

    /**
     * An empty boot classpath leaves filePath null, so both jar locations keep whatever an earlier
     * entry set.
     */
    protected void analyzeBootClassPath(JavaVirtualMachine jvmEntries) {
        EList bootCPList = jvmEntries.getBootClasspath();
        String filePath = null;
        Iterator bootIt;
        bootIt = bootCPList.iterator();
        // All boot classpath entries are joined with the path separator, and both jar names are
        // searched for inside that one string.
        String ps = System.getProperty("path.separator");
        while (bootIt.hasNext()) {
            String entry = (String) bootIt.next();
            // Entries "/a/x.jar" and "/k/kwescl.jar" join to "/a/x.jar:/k/kwescl.jar" where the
            // separator is ':'.
            filePath = (filePath == null) ? entry : filePath + ps + entry;
        }
        if (filePath != null) {
            // Each jar is found by a name fragment, and a location that fails the readable check
            // is reset to null so that analyzeWorkloadArgs treats the jar as missing.
            kwesclFileLoc = extractFilePath(filePath, "kwescl");
            kwewaFileLoc = extractFilePath(filePath, "kwewa");
            if (kwesclFileLoc != null) {
                if (!isFileAccessible(kwesclFileLoc,
                        "Classloader file (kwescl.jar)", true, false)) {
                    kwesclFileLoc = null;
                }
            }
            if (kwewaFileLoc != null) {
                if (!isFileAccessible(kwewaFileLoc,
                        "Workload Analysis (kwewa.jar)", true, false)) {
                    kwewaFileLoc = null;
                }
            }
        }
    }

    /**
     * Returns the whole separator-delimited entry around the first match of fileName. For
     * "/a/x.jar:/k/kwescl.jar:/b/y.jar" and "kwescl" it returns "/k/kwescl.jar", and it returns
     * null when the name does not occur.
     */
    private String extractFilePath(String filePathList, String fileName) {
        int index = filePathList.indexOf(fileName);
        if (index > -1) {
            String ps = System.getProperty("path.separator");
            char pathSeparator = ps.charAt(0);
            int beginIndex = -1;
            int endIndex = -1;
            int i;
            // Scans back from the match to the nearest separator; when none is found the loop ends
            // with i at -1, so the entry starts at index 0.
            for (i = index; i >= 0; i--) {
                if (filePathList.charAt(i) == pathSeparator) {
                    beginIndex = i + 1;
                    break;
                }
            }
            if (i == -1) {
                beginIndex = 0;
            }
            // Scans forward from just past the match start; running off the end makes the entry
            // extend to the end of the string.
            for (i = index + 1; i < filePathList.length(); i++) {
                if (filePathList.charAt(i) == pathSeparator) {
                    endIndex = i;
                    break;
                }
            }
            if (i >= filePathList.length()) {
                endIndex = filePathList.length();
            }
            // Once a match is found, both bounds have been set by the scans above, so this test
            // only guards the substring call.
            if (beginIndex > -1 && endIndex > -1) {
                return filePathList.substring(beginIndex, endIndex);
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Takes each property's value from just after the next '=' up to the next space or the end of
     * the string. "-Dcom.candle.kwe.instrument.agent_parms=/opt/kwe.xml -Xmx512m" gives
     * "/opt/kwe.xml".
     */
    private void analyzeJVMArguments(String jvmArgs) {
        int index1 = jvmArgs
        .indexOf("-Dcom.candle.kwe.instrument.user_control_file");
        int index2 = jvmArgs
        .indexOf("-Dcom.candle.kwe.instrument.agent_parms");
        int startIndex;
        int endIndex;
        if (index1 > -1) {
            startIndex = jvmArgs.indexOf("=", index1);
            endIndex = jvmArgs.indexOf(" ", startIndex);
            if (endIndex == -1) {
                endIndex = jvmArgs.length();
            }
            // The '=' must come after the property name; a property with no '=' after it gives
            // startIndex -1 and a malformed-string message instead of a location.
            if (startIndex > index1 && endIndex > startIndex) {
                instruFileLoc = jvmArgs.substring(startIndex + 1, endIndex);
                msgProducer.produce(4, "MSG_FILE_SPECIFIED", "Instrumentation File (kweiuser.xml)", instruFileLoc);
                // Each property found on its own warns that its partner is missing, so exactly one
                // warning appears when only one of the two is given.
                if (index2 == -1) {
                    msgProducer.produce(2, "MSG_MISSING_SPECIFICATION",
                    "Agent control file (-Dcom.candle.kwe.instrument.agent_parms)");
                }
            } else {
                msgProducer.produce(2, "MSG_MALFORMED_STRING",
                "genericJvmArguments", jvmArgs);
            }
        }
        if (index2 > -1) {
            startIndex = jvmArgs.indexOf("=", index2);
            endIndex = jvmArgs.indexOf(" ", startIndex);
            if (endIndex == -1) {
                endIndex = jvmArgs.length();
            }
            if (startIndex > index2 && endIndex > startIndex) {
                agentFileLoc = jvmArgs.substring(startIndex + 1, endIndex);
                msgProducer.produce(4, "MSG_FILE_SPECIFIED", "Agent Control File (kwe.xml)", agentFileLoc);
                if (index1 == -1) {
                    msgProducer.produce(2, "MSG_MISSING_SPECIFICATION",
                    "Instrumentation control file (-Dcom.candle.kwe.instrument.user_control_file)");
                }
            } else {
                msgProducer.produce(2, "MSG_MALFORMED_STRING",
                "genericJvmArguments", jvmArgs);
            }
        }
        // Locations that fail the readable check are cleared, so analyzeWorkloadArgs sees them as
        // not given.
        if (instruFileLoc != null) {
            if (!isFileAccessible(instruFileLoc,
                    "Instrumentation File (kweiuser.xml)", true, false)) {
                instruFileLoc = null;
            }
        }
        if (agentFileLoc != null) {
            if (!isFileAccessible(agentFileLoc, "Agent configuration file "
                    + "(kwe.xml)", true, false)) {
                agentFileLoc = null;
            }
        }
    }

    /**
     * Checks the jars first and the control files second, so a missing jar is reported instead of
     * any missing control file.
     */
    private void analyzeWorkloadArgs() {
        if (kwesclFileLoc == null || kwewaFileLoc == null) {
            String missingFiles = null;
            if (kwesclFileLoc == null && kwewaFileLoc == null) {
                missingFiles = "kwewa.jar, kwescl.jar";
            } else if (kwesclFileLoc == null) {
                missingFiles = "kwescl.jar";
            } else if (kwewaFileLoc == null) {
                missingFiles = "kwewa.jar";
            }
            // Missing jars are reported only when a control file was given, so a server with none
            // of the four locations produces no message here.
            if (instruFileLoc != null || agentFileLoc != null) {
                msgProducer.produce(3, "MSG_WORKLOAD_ANALYSIS_IGNORED",
                        new StringBuffer().append("Bootstrap classpath files (").
                        append(missingFiles).append(")").toString());
            }
        } else {
            if (agentFileLoc == null || instruFileLoc == null) {
                String missingFiles = null;
                if (agentFileLoc == null && instruFileLoc == null) {
                    missingFiles = "Agent control file (kwe.xml), "
                        + "Instrumentation file (kweiuser.xml)";
                } else if (agentFileLoc == null) {
                    missingFiles = "Agent control file (kwe.xml)";
                } else if (instruFileLoc == null) {
                    missingFiles = "Instrumentation control file (kweiuser.xml)";
                }
                msgProducer.produce(2, "MSG_WORKLOAD_ANALYSIS_IGNORED",
                        new StringBuffer().append("Control files (").
                        append(missingFiles).append(")").toString());
            } else {
                // Reached only when both jars and both control files are set and readable; nothing
                // in this class sets the flag back to false.
                workloadAnalysisEnabled = true;
            }
        }
    }

    /**
     * Points the producer at a new sub-collector named after the server and file, so that every
     * message from parsing and analysis lands under that heading.
     */
    private void analyzeWorkloadConfiguration() {
        // collect the instrumentation file messages in a sub-collector of the current one
        MessageCollector masterCollector = msgProducer.getMessageCollector();
        MessageCollector wkconfigColl = new BasicMessageCollector(
                new StringBuffer().append(serverName).append(
                "'s Instrumentation File (").append(
                instruFileLoc).append(")").toString());
        masterCollector.addSubMessageCollector(wkconfigColl);
        msgProducer.setMessageCollector(wkconfigColl);

        try {
            InstrumentationData instruData = new InstrumentationData(
                    msgProducer);
            InstrumentFileParser instruFileParser = new InstrumentFileParser(
                    msgProducer);
            // A malformed file or read error ends parsing and skips the configuration analysis,
            // with the error reported to the sub-collector.
            instruFileParser.parseIt(instruFileLoc, instruData);
            ConfigDataAnalyzer configAnal = new ConfigDataAnalyzer(
                    agentConfigData, instruData, serverName,
                    msgProducer);
            configAnal.analyze();

        } catch (NotWellFormedException nwfe) {
            msgProducer.handleNotWellFormedException(nwfe);
        } catch (IOException ioe) {
            msgProducer.produce(2, "MSG_DIRECT_MESSAGE1", ioe.getMessage());
        }

        // Restoring the master collector keeps later messages out of this server's instrumentation
        // sub-collector.
        msgProducer.setMessageCollector(masterCollector);
    }

    /**
     * With checkReadable true and checkWritable false, as every call here passes, an existing
     * readable file gives true. An unreadable one gives false with a message, and a missing file
     * gives false with a message naming desc.
     */
    protected boolean isFileAccessible(String fileLocation, String desc,
            boolean checkReadable, boolean checkWritable) {
        boolean accessible = false;
        boolean readable = false;
        boolean writeable = false;

        File file = new File(fileLocation);
        if (file.exists()) {
            readable = file.canRead();
            writeable = file.canWrite();

            if (checkReadable) {
                accessible = readable;
                if (!readable) {
                    msgProducer.produce(2, "MSG_FILE_UNREADABLE", fileLocation);
                }
            }

            if (checkWritable) {
                if(checkReadable) {
                    // When both checks are asked for, both must pass; only the failing one is
                    // reported.
                    accessible = readable && writeable;
                } else {
                    accessible = writeable;
                }
                if (!writeable) {
                    msgProducer.produce(2, "MSG_FILE_UNWRITABLE", fileLocation);
                }
            }

            // Neither read nor write is required so file exists is good enough
            if (!checkReadable && !checkWritable) {
                accessible = true;
            }
        } else {
            msgProducer.produce(2, "MSG_FILE_DOESNT_EXIST", fileLocation, desc);
        }

        return accessible;
    }

    /**
     * Scans the whole content list and returns the last Server found, or null when the resource
     * holds none.
     */
    protected Server getServer(Resource res) throws Exception {
        Server svr = null;
        List resContents = res.getContents();
        for (int i = 0; i < resContents.size(); i++) {
            Object resource = resContents.get(i);
            if (resource instanceof Server) {
                svr = (Server) resource;
            }
        }
        return svr;
    }

    /**
     * Same three-line layout as the workload analysis header, built from the PMI table title
     * instead.
     */
    protected void printPMIHeader() {
        String pmiTitle = msgProducer.getMessageFromResource("MSG_PMI_TABLE_HEADER");
        String decorator = getDecorator('*', pmiTitle.length());
        StringBuffer printBuffer = new StringBuffer();
        printBuffer.append(decorator).append(newLine).
        append(" ").append(pmiTitle).append(newLine).
        append(decorator).append(newLine);

        msgProducer.produce(4, "MSG_DIRECT_MESSAGE1", printBuffer.toString());
    }

    /**
     * Reads the header title only for its length, so the footer line is exactly as wide as the
     * header's asterisk lines.
     */
    protected void printPMIFooter() {
        String pmiTitle = msgProducer.getMessageFromResource("MSG_PMI_TABLE_HEADER");
        String decorator = getDecorator('*', pmiTitle.length());
        msgProducer.produce(4, "MSG_DIRECT_MESSAGE1", new StringBuffer().
                append(decorator).append(newLine).toString());
    }
}
