package com.rallanix.kwe.was4;

import com.rallanix.kwe.KWESystemConsoleHandle;
import com.ibm.ejs.sm.beans.DataSourceHome;
import com.ibm.ejs.sm.beans.EJBServerHome;
import com.ibm.ejs.sm.beans.Node;
import com.ibm.ejs.sm.beans.NodeHome;
import com.ibm.ejs.sm.beans.Type;
import com.ibm.ejs.sm.beans.TypeHome;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.client.PmiClient;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import javax.naming.InitialContext;

/**
 * <p> The KWEPMIClient class is the gateway to retrieve performance related information
 * from IBM WAS (Websphere Application Server) 4.x through the PMI client.
 * </p>
 */
public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {
  /**
   * This prefixes every Entry, Exit, Exception and STATE line and the console messages from prt.
   */
  private static final String THIS_CLASS_NAME = "KWEPMIClient";
  /**
   * The singleton instance returned by getPMIClient.
   */
  private static KWEPMIClient pmiClient;
  /**
   * The PrintWriter instance used to write output to RAS1 log file.
   */
  private static PrintWriter ras1Writer = null;
  /**
   * The boolean flag to indicate if KWE RAS1 tracing is enabled.
   */
  private static boolean isRAS1Tracing = false;
  /**
   * The boolean flag to indicate if KWE RAS1 tracing for public
   * method invocation is enabled.
   */
  private static boolean isRAS1FlowPublic = false;
  /**
   * The boolean flag to indicate if KWE RAS1 tracing for private
   * method invocation is enabled.
   */
  private static boolean isRAS1FlowPrivate = false;
  /**
   * The boolean flag to indicate if KWE RAS1 tracing for error is enabled.
   */
  private static boolean isRAS1Error = false;
  /**
   * The boolean flag to indicate if KWE RAS1 tracing for state is enabled.
   */
  private static boolean isRAS1State = false;
  /**
   * Installation related system dependent NEWLINE variable.
   */
  private static final String NEWLINE = System.getProperty("line.separator");

  // PMI WSP Config objects.
  private InitialContext ic;
  private String nodeName;
  private String adminConfigNodeName;
  private NodeHome nodeHome;
  private Node node;
  private TypeHome typeHome;
  private Type type;
  private EJBServerHome serverHome;
  private PmiClient ibmPmiClient;
  private String qualifiedPrefix;
  // HashMap to store the WAS servers
  private HashMap wasServers;
  // HashMap to store the status of each server
  private HashMap wasStatus;
  private HashMap wasPMIConfigs;
  private int namingServerPort = 900;
  private char delimiter = '\n';

  // The RAS1 log file name, with backslashes doubled.
  private static String javaRAS1FileName = null;

  /**
   * The KWESystemConsoleHandle instance.
   */
  private static KWESystemConsoleHandle consoleHandle = null;

  // HashMaps to store the stdout and stderr file names of each server
  private HashMap wasAbsoluteStdoutLogNames;
  private HashMap wasAbsoluteStderrLogNames;

  private HashMap orbThreadPoolConfInfo;
  private HashMap webContainerThreadPoolConfInfo;
  private DataSourceHome dsHome;
  private HashMap dsConnectionPoolConfigInfo;

  // A resource name with its instrumentation level.
  class KWEPMIEntry implements Cloneable {
    String resourceName;
    int instruLevel;

    /**
     * The KWEPMIEntry Constructor
     *
     * @param name The resource instance name.
     * @param level The current instrumentation level for the specified instance.
     */
    KWEPMIEntry(String name, int level) {
      resourceName = name;
      instruLevel = level;
    }

    /**
     * Override the method to return the String value of java.lang.Object.
     *
     * @return String The string value of java.lang.Object.
     */
    public String toString() {
      // Produces "[name] [level]", for example "[jdbc/DS] [3]".
      return new StringBuffer().append("[").append(resourceName).append("] [").
          append(instruLevel).append("]").toString();
    }
  }

  // A parent resource with its sub-resource entries, keyed by sub-resource name.
  class KWEPMISubEntry implements Cloneable {
    String subName;
    String parentName;
    int instruLevel;
    HashMap rsContained; // The sub-resource entries by name.

    /**
     * The KWEPMISubEntry Constructor
     *
     * @param pName <code>String</code> Parent resource name instance.
     * @param sName <code>String</code> The sub-resource name.
     * @param level int Current instrumentation level of the resources.
     */
    KWEPMISubEntry(String pName, String sName, int level) {
      parentName = pName;
      subName = sName;
      instruLevel = level;
      rsContained = new HashMap();
    }

    /**
     * Override the method to return the String value of java.lang.Object.
     *
     * @return  <code>String</code> The string value of java.lang.Object.
     */
    public String toString() {
      // Produces "[parent] [sub] [level] " followed by the contained map, for example "[app]
      // [servlets] [-1] {}" for a placeholder.
      return new StringBuffer().append("[").append(parentName).append("] [").append(subName).append(
          "] [").append(instruLevel).append("] ").append(rsContained.
          toString()).toString();
    }
  }

  /**
   * The KWEPMIConfig class is the PMI Metadata config delivered by PMIClient.
   */
  class KWEPMIConfig {
    /**
     * <code>HashMap</code> - Top level PMI RD (Resource Decsriptor) parent instance.
     */
    HashMap pmiRootEntries;
    /**
     * <code>HashMap</code> - The ORB and servlet engine thread pool RDs.
     */
    HashMap threadPools;
    /**
     * <code>HashMap</code> - The datasources RDs.
     */
    HashMap dataSources;
    /**
     * <code>HashMap</code> - The EJB bean RDs.
     */
    HashMap ejbBeans;
    /**
     * <code>HashMap</code> - The EJB method RD.
     */
    HashMap methodBeans;
    /**
     * <code>HashMap</code> - The Webapplicatoin RD.
     */
    HashMap webApplications;
    /**
     * <code>HashMap</code> - The Servlet RD.
     */
    HashMap webAppServlets; // Same formatting as methodBeans

    /**
     * <code>PerfDescriptorList</code> - The descriptors of all top level modules.
     */
    PerfDescriptorList pdList;
    /**
     * <code>PerfDescriptorList</code> - The descriptors of the JVM runtime, servlet session and thread pool modules.
     */
    PerfDescriptorList pdAppServerList;

    /**
     * The constructor for KWEPMIConfig.
     *
     * @param pmiSpecs <code>PerfLevelSpec</code> The array of PerfLevelSpec.
     * @param serverName <code>String</code> The application server name for the input PerfLevelSpec's.
     */
    KWEPMIConfig(PerfLevelSpec[] pmiSpecs, String serverName) {
      if (isRAS1Tracing && isRAS1FlowPrivate) {
        ras1Entry("KWEPMIConfig constructor");
      }

      pmiRootEntries = new HashMap();
      threadPools = new HashMap();
      ejbBeans = new HashMap();
      methodBeans = new HashMap();
      dataSources = new HashMap();
      webApplications = new HashMap();
      webAppServlets = new HashMap();

      pdList = new PerfDescriptorList();
      pdAppServerList = new PerfDescriptorList();

      int length = pmiSpecs.length;
      KWEPMISubEntry subEntry = null;
      String[] fullPath = null;
      String[] pdfPath = null;

      // Index 0 is never read, so an array of length 0 or 1 yields empty maps and empty descriptor
      // lists. A null array throws NullPointerException on the length read above.
      for (int i = 1; i < length; i++) {
        // The first spec is skipped.
        fullPath = pmiSpecs[i].getPath();
        int level = pmiSpecs[i].getLevel();
        // Each spec is classified by module name plus path depth. Depth 2 is a module root, depth
        // 3 an instance in fullPath[2], depth 4 adds fullPath[3] and depth 5 adds fullPath[4]. A
        // spec matching no branch is ignored.
        int pathLength = fullPath.length;
        subEntry = null;

        // This handles the top level parent resource entries.
        if (pmiSpecs[i].getModuleName().equals("jvmRuntimeModule")) {
          pmiRootEntries.put("jvmRuntimeModule", new KWEPMIEntry(
              "jvmRuntimeModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName, "jvmRuntimeModule"};
          // Descriptor paths are built from adminConfigNodeName, not nodeName, followed by the
          // server and module name.
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
          // Only the JVM runtime, servlet session and thread pool roots go into pdAppServerList.
          // Every matched root goes into pdList.
          pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(
              pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("transactionModule")) {
          pmiRootEntries.put("transactionModule", new KWEPMIEntry(
              "transactionModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName, "transactionModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));

        }

        else if (pmiSpecs[i].getModuleName().equals("servletSessionsModule")) {
          pmiRootEntries.put("servletSessionsModule", new KWEPMIEntry(
              "servletSessionsModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName,
              "servletSessionsModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
          pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(
              pdfPath));

        }

        else if (pmiSpecs[i].getModuleName().equals("jvmpiModule")) {
          pmiRootEntries.put("jvmpiModule", new KWEPMIEntry("jvmpiModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName,
              "jvmpiModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("threadPoolModule") &&
            pathLength == 2) {
          pmiRootEntries.put("threadPoolModule", new KWEPMIEntry(
              "threadPoolModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName,
              "threadPoolModule"};
          pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(
              pdfPath));
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("connectionPoolModule") &&
            pathLength == 2) {
          pmiRootEntries.put("connectionPoolModule", new KWEPMIEntry(
              "connectionPoolModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName,
              "connectionPoolModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("webAppModule") &&
                 pathLength == 2) {
          pmiRootEntries.put("webAppModule", new KWEPMIEntry("webAppModule",
              level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName,
              "webAppModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("beanModule") &&
                 pathLength == 2) {
          pmiRootEntries.put("beanModule", new KWEPMIEntry("beanModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName, "beanModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("j2cModule") &&
                 pathLength == 2) {
          pmiRootEntries.put("j2cModule", new KWEPMIEntry("beanModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName, "j2cModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        // This handles specific ORB thread pool
        else if (pmiSpecs[i].getModuleName().equals("threadPoolModule") &&
                 pathLength == 3
                 && fullPath[2].equals("ORB.thread.pool")) {
          // Only these two thread pool names are kept. Any other depth-3 thread pool spec matches
          // no branch and is dropped.
          threadPools.put("ORB.thread.pool",
                          new KWEPMIEntry("ORB.thread.pool", level));
        }

        // This handles specific servlet engine thread pool
        else if (pmiSpecs[i].getModuleName().equals("threadPoolModule") &&
                 pathLength == 3
                 && fullPath[2].equals("Servlet.Engine.Transports")) {
          threadPools.put("Servlet.Engine.Transports",
                          new KWEPMIEntry("Servlet.Engine.Transports", level));
        }

        // This handles the specific jdbc/DS
        else if (pmiSpecs[i].getModuleName().equals("connectionPoolModule") &&
                 pathLength == 3) {
          // Keys are instance names, so a repeated instance replaces the earlier entry and its
          // level.
          dataSources.put(fullPath[2], new KWEPMIEntry(fullPath[2], level));
        }

        // This handles the specific web application
        else if (pmiSpecs[i].getModuleName().equals("webAppModule") &&
                 pathLength == 3) {
          webApplications.put(fullPath[2], new KWEPMIEntry(fullPath[2], level));
        }

        // This handles the web applications servlets.
        else if (pmiSpecs[i].getModuleName().equals("webAppModule") &&
                 pmiSpecs[i].getSubmoduleName().equals("webAppModule.servlets") &&
                 pathLength == 4) {
          // This put replaces any existing sub-entry for fullPath[2], including one already
          // holding depth-5 entries.
          webAppServlets.put(fullPath[2], new KWEPMISubEntry(fullPath[2],
              fullPath[3], level));
        } else if (pmiSpecs[i].getModuleName().equals("webAppModule")
                   && pathLength == 5) {
          // Get the parent root instance for these sub-resources.
          subEntry = (KWEPMISubEntry) webAppServlets.get(fullPath[2]);
          // A depth-5 spec can arrive before the depth-4 spec that names its parent. A placeholder
          // with level -1 is made here. A later depth-4 spec for the same name replaces it with a
          // fresh entry whose rsContained starts empty.
          if (subEntry == null) {
            // Create subEntry for this top level module later found with fullPaths
            webAppServlets.put(fullPath[2], new KWEPMISubEntry(fullPath[2],
                fullPath[3], -1));
            subEntry = (KWEPMISubEntry) webAppServlets.get(fullPath[2]);
          }

          // A repeated depth-5 name replaces the earlier entry, so the last spec's level wins.
          subEntry.rsContained.put(fullPath[4], new KWEPMIEntry(fullPath[4],
              level));
        }

        // This handles the specific EJB bean
        else if (pmiSpecs[i].getModuleName().equals("beanModule") &&
                 pathLength == 3) {
          ejbBeans.put(fullPath[2], new KWEPMIEntry(fullPath[2], level));
        }

        // This handles specific ejb method info
        else if (pmiSpecs[i].getModuleName().equals("beanModule") &&
                 pmiSpecs[i].getSubmoduleName().equals(
                     "beanModule.methods") &&
                 pathLength == 4) {
          methodBeans.put(fullPath[2], new KWEPMISubEntry(fullPath[2],
              fullPath[3], level));
        } else if (pmiSpecs[i].getModuleName().equals("beanModule")
                   && pathLength == 5) {
          // Get the parent root instance for these sub-resources.
          subEntry = (KWEPMISubEntry) methodBeans.get(fullPath[2]);
          // Same placeholder rule as for servlets: level -1 marks a parent that no depth-4 spec
          // has set yet. A later depth-4 spec replaces it with an empty one.
          if (subEntry == null) {
            // Create subEntry for this top level module later found with fullPaths
            methodBeans.put(fullPath[2], new KWEPMISubEntry(fullPath[2],
                fullPath[3], -1));
            subEntry = (KWEPMISubEntry) methodBeans.get(fullPath[2]);
          }

          subEntry.rsContained.put(fullPath[4], new KWEPMIEntry(fullPath[4],
              level));
        }
      }
      // end of for loop

      if (isRAS1Tracing && isRAS1State) {
        // This output relies on the toString overrides of the entry classes. Changing their format
        // changes this trace.
        ras1State("KWEPMIConfig constructor",
                  "WAS server: " + serverName);
        ras1State("KWEPMIConfig constructor",
                  "pmiRootEntries: " + pmiRootEntries);
        ras1State("KWEPMIConfig constructor",
                  "threadPools: " + threadPools);
        ras1State("KWEPMIConfig constructor",
                  "datasources: " + dataSources);
        ras1State("KWEPMIConfig constructor",
                  "ejbBeans: " + ejbBeans);
        ras1State("KWEPMIConfig constructor",
                  "methodBeans: " + methodBeans);
        ras1State("KWEPMIConfig constructor",
                  "webApplications: " + webApplications);
        ras1State("KWEPMIConfig constructor",
                  "webAppServlets: " + webAppServlets);
      }

      if (isRAS1Tracing && isRAS1FlowPrivate) {
        ras1Exit("KWEPMIConfig constructor");
      }
    }
  }
  // end of class KWEPMIConfig

  // Write string to the log file.
  private static void writeToLog(String strOut) {
    // Nothing is written until setRAS1LogFile has opened a writer. Every line is flushed so it
    // reaches the file before the next one.
    if (ras1Writer != null) {
      ras1Writer.println(strOut);
      ras1Writer.flush();
    }
  }

  private static void ras1Entry(String methodName) {
    writeToLog(getTimeStamp() +
               new StringBuffer().append("Entry: ").append(THIS_CLASS_NAME).append(
                   ".").
               append(methodName).toString());
  }

  private static void ras1Exit(String methodName) {
    writeToLog(getTimeStamp() +
               new StringBuffer().append("Exit: ").append(THIS_CLASS_NAME).append(
                   ".").
               append(methodName).toString());
  }

  private static void ras1Error(String methodName, String errorMsg) {
    writeToLog(getTimeStamp() +
               new StringBuffer().append("Exception: ").append(THIS_CLASS_NAME).append(
                   ".").
               append(methodName).append(NEWLINE).append(errorMsg).toString());
  }

  /**
   * obj must not be null; its toString is called unconditionally.
   */
  private static void ras1State(String methodName, Object obj) {
    writeToLog(getTimeStamp() +
               new StringBuffer().append("STATE: ").append(THIS_CLASS_NAME).append(
                   ".").
               append(methodName).append(NEWLINE).append(obj.toString()).toString());
  }

  /**
   * This writes whenever a writer exists, without checking the tracing flags.
   */
  private static void dumpExceptionStack(Exception ex) {
    StringWriter stackDump = new StringWriter();
    PrintWriter writer = new PrintWriter(stackDump);
    ex.printStackTrace(writer);
    writeToLog(stackDump.toString());
  }

  /**
   * Return the timestamp for RAS1 logging functionality.
   *
   * @return String The timestamp for RAS1 logging functionality.
   */
  private static String getTimeStamp() {
    StringBuffer sbuf = new StringBuffer();
    Calendar rightNow = Calendar.getInstance();
    // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so 9 hours and 7
    // minutes print as "9.7".
    sbuf.append("[").append(rightNow.get(Calendar.YEAR)).append(".").append(
        rightNow.get(Calendar.MONTH) + 1)
        .append(".").append(rightNow.get(Calendar.DATE)).append(" ");
    sbuf.append(rightNow.get(Calendar.HOUR_OF_DAY)).append(".").append(
        rightNow.get(Calendar.MINUTE))
        .append(".").append(rightNow.get(Calendar.SECOND)).append(".").append(
        rightNow.get(Calendar.MILLISECOND)).append(" ");
    // With false, the standard-time short name is shown even while daylight saving time is in
    // effect.
    sbuf.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)).
        append("]");
    return sbuf.toString();
  }

  /**
   * Prints a message to standard output.
   *
   * @param strOut <code>String</code> String to print out.
   */
  private static void prt(String strOut) {
    // Output looks like "==KWEPMIClient== text====".
    System.out.println(new StringBuffer().append("==" + THIS_CLASS_NAME +
                                                 "== ").
                       append(strOut).append("====").toString());
  }

  /**
   * The method to return the implementation of KWEPMIClient using singleton pattern.
   *
   * @param port The port where the PMI server is running on. i.e. The WebSphere naming service that has the PMI beans
   * @param tracingLevel The level of internal tracing in the KWEPMIClient instance.
   * @param nodeName <code>String</code> The name of the PMI WAS server node to connect to.
   * @return KWEPMIClient Returns the actual PMI client.
   * @exception KWEPMIException Persistent PMI connection exception.
   */
  public static KWEPMIClient getPMIClient(int port,
      int tracingLevel, String nodeName)
      throws KWEPMIException {
    // The tracing level is reapplied on every call, so a later call can change tracing for the
    // shared instance.
    setRAS1Trace(tracingLevel);
    if (isRAS1Tracing && isRAS1FlowPublic) {
      ras1Entry("getPMIClient");
    }
    setSystemConsoleHandle(tracingLevel);

    // port and nodeName only take effect on the call that creates the instance; later calls get
    // the existing one unchanged.
    if (pmiClient == null) {
      try {
        // If the constructor throws, pmiClient stays null and the next call tries again.
        pmiClient = new KWEPMIClient(port, nodeName);
      } catch (KWEPMIException e) {
        if (isRAS1Tracing && isRAS1Error) {
          ras1Error("getPMIClient", e.toString());
        }
        throw e;
      }

    }

    if (isRAS1Tracing && isRAS1State) {
      // Logs the arguments of this call, which may differ from those used to build the instance.
      ras1State("getPMIClient parameters: ", port + " " + tracingLevel);
    }

    if (isRAS1Tracing && isRAS1FlowPublic) {
      ras1Exit("getPMIClient");
    }

    return pmiClient;
  }

  /**
   * The method to specify log files for logging (RAS1) the activities of the KWEPMIClient.
   * <P>
   * A new log file is opened and a header with system details is written to it.
   *
   * @param ras1FileName String path and log file name for RAS1 logging.
   * @return boolean if not successful for some reasons for log file creation, returns false
   */
  public static boolean setRAS1LogFile(String ras1FileName) {
    // Double every backslash in the file name.
    StringBuffer sbuf = new StringBuffer();
    char tempChar;
    // Every backslash is doubled, so "C:\logs\a.log" becomes "C:\\logs\\a.log". A null name throws
    // NullPointerException here.
    for (int i = 0; i < ras1FileName.length(); i++) {
      tempChar = ras1FileName.charAt(i);
      sbuf.append(tempChar);
      if (tempChar == '\\') {
        sbuf.append(tempChar);
      }
    }
    String fileName = sbuf.toString();
    javaRAS1FileName = fileName;
    try {
      // FileWriter without an append flag truncates an existing file of that name.
      ras1Writer = new PrintWriter(
          new BufferedWriter(
          new FileWriter(fileName)));
    } catch (IOException e) {
      // Clearing isRAS1Tracing stops all guarded trace calls. ras1Writer keeps whatever value it
      // held before this call.
      isRAS1Tracing = false;
      return false;
    }
    // Write out some system details.

    Runtime rt = Runtime.getRuntime();
    Properties prop = System.getProperties();
    Locale curLocale = Locale.getDefault();
    TimeZone timeZone = TimeZone.getDefault();
    Date curDate = new Date();

    // The header is written only after the file opened, so a false return means no header was
    // written.
    ras1Writer.println(
        "# ======================>  Candle CT/RAS1 Service Log  <========================");
    ras1Writer.println("# JVM total memory              " + rt.totalMemory());
    ras1Writer.println("# java.version                  " +
                       prop.getProperty("java.version"));
    ras1Writer.println("# java.vendor                   " +
                       prop.getProperty("java.vendor"));
    ras1Writer.println("# java.vendor.url               " +
                       prop.getProperty("java.vendor.url"));
    ras1Writer.println("# java.home                     " +
                       prop.getProperty("java.home"));
    ras1Writer.println("# java.vm.specification.version " +
                       prop.getProperty("java.vm.specification.version"));
    ras1Writer.println("# java.vm.specification.vendor  " +
                       prop.getProperty("java.vm.specification.vendor"));
    ras1Writer.println("# java.vm.specification.name    " +
                       prop.getProperty("java.vm.specification.name"));
    ras1Writer.println("# java.vm.version               " +
                       prop.getProperty("java.vm.version"));
    ras1Writer.println("# java.vm.vendor                " +
                       prop.getProperty("java.vm.vendor"));
    ras1Writer.println("# java.vm.name                  " +
                       prop.getProperty("java.vm.name"));
    ras1Writer.println("# sun.boot.library.path         " +
                       prop.getProperty("sun.boot.library.path"));
    ras1Writer.println("# sun.boot.class.path           " +
                       prop.getProperty("sun.boot.class.path"));
    ras1Writer.println("# java.vm.info                  " +
                       prop.getProperty("java.vm.info"));
    ras1Writer.println("# java.specification.version    " +
                       prop.getProperty("java.specification.version"));
    ras1Writer.println("# java.specification.vendor     " +
                       prop.getProperty("java.specification.vendor"));
    ras1Writer.println("# java.specification.name       " +
                       prop.getProperty("java.specification.name"));
    ras1Writer.println("# java.class.version            " +
                       prop.getProperty("java.class.version"));
    ras1Writer.println("# java.class.path               " +
                       prop.getProperty("java.class.path"));
    ras1Writer.println("# java.ext.dirs                 " +
                       prop.getProperty("java.ext.dirs"));
    ras1Writer.println("# file.separator                " +
                       prop.getProperty("file.separator"));
    ras1Writer.println("# path.separator                " +
                       prop.getProperty("path.separator"));
    ras1Writer.println("# line.separator                " +
                       prop.getProperty("line.separator"));
    ras1Writer.println("# os.name                       " +
                       prop.getProperty("os.name"));
    ras1Writer.println("# os.arch                       " +
                       prop.getProperty("os.arch"));
    ras1Writer.println("# os.version                    " +
                       prop.getProperty("os.version"));
    ras1Writer.println("# user.name                     " +
                       prop.getProperty("user.name"));
    ras1Writer.println("# user.home                     " +
                       prop.getProperty("user.home"));
    ras1Writer.println("# user.dir                      " +
                       prop.getProperty("user.dir"));
    ras1Writer.println("# country                       " +
                       curLocale.getDisplayCountry());
    ras1Writer.println("# Language                      " +
                       curLocale.getDisplayLanguage());
    ras1Writer.println("# Display                       " +
                       curLocale.getDisplayName());
    ras1Writer.println("# TimeZone                      " +
                       timeZone.getDisplayName());
    ras1Writer.println("# Date                          " + curDate.toString());

    // The name as given is logged, not the doubled form used to open the file.
    ras1Writer.println("# KBB_RAS1 File:                " + ras1FileName);
    // The header goes through a BufferedWriter and is flushed here so it reaches the file before
    // any trace line.
    ras1Writer.flush();
    return true;
  }
}
