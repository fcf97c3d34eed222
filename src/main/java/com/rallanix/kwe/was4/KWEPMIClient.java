/*
 * Connects to one node of a WebSphere 4 admin repository over JNDI, finds that node's application
 * servers, and reads their PMI counters. Each module's CpdCollection tree becomes KWEPMISample
 * rows of name=value fields. The private constructor, reached through getPMIClient, resolves in
 * order the node name, naming context, home objects, node and type beans, and a PmiClient.
 * getWASInstances then fills the per-server caches of server beans, status, log paths and pool
 * sizes that the ping and sample methods read. Sample methods also need a KWEPMIConfig for the
 * server, built by getPmiNameSpaces or setInstruLevel, and most of them first check the cached
 * status. Each one builds a PerfDescriptor path starting with adminConfigNodeName and the server,
 * fetches through p_getPmiData, and hands the result to a pack method that weighs the config's
 * instrumentation levels. Static flags and one shared writer control RAS1 tracing for every
 * instance.
 */
package com.rallanix.kwe.was4;

import com.rallanix.kwe.KWESystemConsoleHandle;
import com.ibm.ejs.sm.beans.Attributes;
import com.ibm.ejs.sm.beans.DataSource;
import com.ibm.ejs.sm.beans.DataSourceAttributes;
import com.ibm.ejs.sm.beans.DataSourceHome;
import com.ibm.ejs.sm.beans.EJBServer;
import com.ibm.ejs.sm.beans.EJBServerAttributes;
import com.ibm.ejs.sm.beans.EJBServerHome;
import com.ibm.ejs.sm.beans.Node;
import com.ibm.ejs.sm.beans.NodeAttributes;
import com.ibm.ejs.sm.beans.NodeHome;
import com.ibm.ejs.sm.beans.ORBConfig;
import com.ibm.ejs.sm.beans.RepositoryObjectName;
import com.ibm.ejs.sm.beans.ThreadPoolConfig;
import com.ibm.ejs.sm.beans.Type;
import com.ibm.ejs.sm.beans.TypeHome;
import com.ibm.ejs.sm.beans.WebContainerConfig;
import com.ibm.ejs.sm.exception.AttributeDoesNotExistException;
import com.ibm.ejs.sm.exception.AttributeNotSetException;
import com.ibm.ejs.sm.exception.OpException;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.CpdData;
import com.ibm.websphere.pmi.client.CpdDouble;
import com.ibm.websphere.pmi.client.CpdInt;
import com.ibm.websphere.pmi.client.CpdLoad;
import com.ibm.websphere.pmi.client.CpdLong;
import com.ibm.websphere.pmi.client.CpdStat;
import com.ibm.websphere.pmi.client.CpdValue;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.client.PmiClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <p> The KWEPMIClient class is the gateway to retrieve performance related information
 * from IBM WAS (Websphere Application Server) 4.x through the PMI client.
 * </p>
 * <p>
 * Lists the application server instances under a node and reports their state, process id, start
 * time, log file names and cluster. The servers, their last seen state and their resolved log
 * names are cached by instance name, so the ping methods can report them again without
 * rediscovering them.
 * </p>
 * <p>
 * Client that reads PMI data for one node's WebSphere servers and packs it into KWEPMISample rows.
 * A server is queried only if wasStatus lists it with status 3.
 * Reads WebSphere PMI data through PmiClient and packs it into KWEPMISample rows. Descriptor paths
 * always start with adminConfigNodeName and the server name.
 * </p>
 * <p>
 * Packs PMI CpdCollection trees into KWEPMISample rows. Each row is a run of key=value pairs, each
 * ended by the delimiter. Only resources found in the cached KWEPMIConfig maps produce rows. A
 * level of zero yields a row with names and level but no statistics.
 * Samples are returned as rows of name=value fields, each field ended by the delimiter character
 * 0x0A.
 * </p>
 */
public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {
  /**
   * Stamped into every RAS1 trace line after the Entry, Exit, Exception or STATE tag, and into prt
   * output, so the log reads KWEPMIClient.methodName.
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
   * Every trace call below checks isRAS1Tracing together with one category flag, so output
   * appears only when both are set.
   * All trace calls also require isRAS1Tracing. These static flags only select the category and
   * are shared by every instance.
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
  /**
   * Host used for the iiop naming URL and for the PmiClient connection. After construction it
   * equals adminConfigNodeName when the caller passed a node name; otherwise both hold the default
   * node name from Attributes.
   */
  private String nodeName;
  /**
   * First element of every PerfDescriptor path built here and the name passed to findByName for
   * the node bean. The constructor copies nodeName into it when the caller passes null or an empty
   * string.
   */
  private String adminConfigNodeName;
  /**
   * Looked up by JNDI under qualifiedPrefix plus NodeHome. getNodeBean calls findByName on it, so
   * it must be set before that step runs.
   */
  private NodeHome nodeHome;
  /**
   * Node bean whose contained objects getWASInstances enumerates and whose attributes
   * getAdminServer reads for its row and pingAdminServer reads as a liveness probe.
   */
  private Node node;
  /**
   * Home used only once per connection, to find the Type for the EJBServerBean implementation
   * class.
   */
  private TypeHome typeHome;
  /**
   * Repository Type for EJBServerBean. getWASInstances passes it to listContainedObjects so the
   * node lists only objects of this type.
   */
  private Type type;
  /**
   * Turns each listed server's Long primary key back into an EJBServer bean inside
   * getWASInstances.
   */
  private EJBServerHome serverHome;
  /**
   * Every PMI read and every instrumentation level change goes through this client. getClient
   * replaces it each time it runs, so a reconnect leaves no old client in use.
   */
  private PmiClient ibmPmiClient;
  /**
   * Result of Attributes.qualifyRepositoryHomeName for adminConfigNodeName with an empty home
   * name. The JNDI names for NodeHome, TypeHome, EJBServerHome and DataSourceHome are this prefix
   * plus the home name. getRemoteReferences does not recompute it, so it keeps the constructor's
   * value.
   */
  private String qualifiedPrefix;
  // HashMap to store the WAS servers
  private HashMap wasServers;
  // HashMap to store the status of each server
  //Monitored WAS server instances: => //WAS server name <-> Integer(WAS server status)
  private HashMap wasStatus;
  /**
   * Server name to KWEPMIConfig. Filled by getPmiNameSpaces and setInstruLevel and read through
   * getCachedPmiConfig by every sample method. getRemoteReferences clears it, so namespaces must
   * be refreshed after a reconnect.
   */
  private HashMap wasPMIConfigs;
  /**
   * Replaced by the constructor's port argument. The same number goes into the iiop provider URL
   * and, as a string, into the PmiClient constructor.
   */
  private int namingServerPort = 900;
  /**
   * Separates name=value pairs within one sample row.
   * Newline; ends every "name=value" pair in the packed text samples.
   * Each key=value pair in a row ends with this character, so with '\n' a row holds one pair per
   * line.
   */
  private char delimiter = '\n';

  // The RAS1 log file name, with backslashes doubled.
  private static String javaRAS1FileName = null;

  /**
   * The KWESystemConsoleHandle instance.
   * Console handle to redirect System.out and System.err.
   */
  private static KWESystemConsoleHandle consoleHandle = null;

  // HashMaps to store the stdout and stderr file names of each server
  private HashMap wasAbsoluteStdoutLogNames;
  /**
   * Together with wasAbsoluteStdoutLogNames, holds the paths that getWASInstances resolved for
   * each server. The ping helpers print these cached values instead of resolving again, so a
   * server with no entry prints the text null.
   */
  private HashMap wasAbsoluteStderrLogNames;

  /**
   * Server name to the configured ORB thread pool size, written by getWASInstances and emitted by
   * packThreadPools as configuredMaxSize. Entries are added or overwritten but never removed, not
   * even by getRemoteReferences.
   */
  private HashMap orbThreadPoolConfInfo;
  /**
   * Server name to the maximum size of the web container thread pool. packThreadPools emits it as
   * webContainerConfiguredMaxSize when the servlet engine pool is reported.
   */
  private HashMap webContainerThreadPoolConfInfo;
  /** Data source home object. */
  private DataSourceHome dsHome;
  /**
   * DataSource Connection Pools configuration information
   */
  private HashMap dsConnectionPoolConfigInfo;

  // A resource name with its instrumentation level.
  /**
   * A resource name with its instrumentation level. A level above 0 means counters are packed
   * for that resource; a level of zero or less means its counters are not packed by the callers.
   */
  class KWEPMIEntry implements Cloneable {
    /**
     * Last element of the spec path for named resources, or the fixed module name for root
     * entries. The pack methods print it only through the map key, never from this field.
     */
    String resourceName;
    /**
     * Raw level from PerfLevelSpec.getLevel. The pack methods print it as an _il field and test
     * only whether it is above zero.
     */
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
      // Formats as [name] [level]. The KWEPMIConfig state trace shows these strings inside each
      // HashMap's toString.
      return new StringBuffer().append("[").append(resourceName).append("] [").
          append(instruLevel).append("]").toString();
    }
  }

  // A parent resource with its sub-resource entries, keyed by sub-resource name.
  /**
   * A PMI submodule recorded under its parent's name. rsContained maps child names, such as
   * method names, to KWEPMIEntry objects, as read by packEJBMethod and packServlet, and starts
   * empty for each new instance. The sub-entry's own instruLevel is used for the summary row.
   */
  class KWEPMISubEntry implements Cloneable {
    /**
     * Fourth path element of the submodule spec, the submodule name, for example
     * beanModule.methods or webAppModule.servlets.
     */
    String subName;
    /**
     * Bean or web application name. It is also the key under which the entry sits in methodBeans
     * or webAppServlets.
     */
    String parentName;
    /**
     * Set to -1 when a five-element child path creates this entry before any submodule spec for
     * the parent is stored. A -1 level is not above zero, so the summary row then carries no
     * counters, but the children in rsContained are still listed.
     */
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
      // Each instance gets its own map, so methods or servlets of different parents never share
      // entries.
      rsContained = new HashMap();
    }

    /**
     * Override the method to return the String value of java.lang.Object.
     *
     * @return  <code>String</code> The string value of java.lang.Object.
     */
    public String toString() {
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
      // The tracing flags are static, so this constructor traces under whatever level the last
      // getPMIClient call set.
      if (isRAS1Tracing && isRAS1FlowPrivate) {
        ras1Entry("KWEPMIConfig constructor");
      }

      // All maps start empty for each server. Only specs matched by one of the branches below add
      // entries; anything unmatched is dropped without trace.
      pmiRootEntries = new HashMap();
      threadPools = new HashMap();
      ejbBeans = new HashMap();
      methodBeans = new HashMap();
      dataSources = new HashMap();
      webApplications = new HashMap();
      webAppServlets = new HashMap();

      // pdList gathers every top-level module descriptor for takeSamples. pdAppServerList is the
      // narrower list that getAppServerSample fetches.
      pdList = new PerfDescriptorList();
      pdAppServerList = new PerfDescriptorList();

      // A null pmiSpecs array would fail here. Callers pass only arrays that PmiClient returned
      // non-null.
      int length = pmiSpecs.length;
      KWEPMISubEntry subEntry = null;
      String[] fullPath = null;
      String[] pdfPath = null;

      // The loop starts at 1, so pmiSpecs[0] is never classified. An array of length 0 or 1 yields
      // empty maps and empty descriptor lists.
      for (int i = 1; i < length; i++) {
        // The first spec is skipped.
        fullPath = pmiSpecs[i].getPath();
        // Level of this spec as reported by PMI. Every entry created below copies it, except the
        // -1 placeholders.
        int level = pmiSpecs[i].getLevel();
        // Path length sets the depth that the branch conditions test. Length 2 is a top-level
        // module, 3 a named resource in it, 4 a submodule of that resource, and 5 a member of that
        // submodule.
        int pathLength = fullPath.length;
        // Cleared on each pass so a sub-entry from the previous spec can never receive this spec's
        // child.
        subEntry = null;

        // This handles the top level parent resource entries.
        if (pmiSpecs[i].getModuleName().equals("jvmRuntimeModule")) {
          // Root entries are keyed by the fixed module name, so a repeated spec for the same
          // module overwrites the earlier level.
          pmiRootEntries.put("jvmRuntimeModule", new KWEPMIEntry(
              "jvmRuntimeModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName, "jvmRuntimeModule"};
          // jvmRuntimeModule goes into both descriptor lists, so takeSamples and
          // getAppServerSample both fetch it.
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
          pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(
              pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("transactionModule")) {
          // Only pdList receives transactionModule, so getAppServerSample never fetches
          // transaction data.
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
          // Servlet session data is fetched by takeSamples through pdList and by
          // getAppServerSample through the second list below.
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
          pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(
              pdfPath));

        }

        else if (pmiSpecs[i].getModuleName().equals("jvmpiModule")) {
          // jvmpiModule gets a root entry and a descriptor, but takeSamples has no branch for that
          // module name, so its fetched collection adds no row.
          pmiRootEntries.put("jvmpiModule", new KWEPMIEntry("jvmpiModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName,
              "jvmpiModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("threadPoolModule") &&
            pathLength == 2) {
          // Only the two-element path counts as the module itself. Three-element threadPoolModule
          // paths fall through to the named-pool branches further down.
          pmiRootEntries.put("threadPoolModule", new KWEPMIEntry(
              "threadPoolModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName,
              "threadPoolModule"};
          // Thread pools are fetched for getAppServerSample as well as for takeSamples.
          pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(
              pdfPath));
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("connectionPoolModule") &&
            pathLength == 2) {
          // The module root entry gates the Server_Level_Summary row in packDBConnection and the
          // whole of getDBConnectPoolSample.
          pmiRootEntries.put("connectionPoolModule", new KWEPMIEntry(
              "connectionPoolModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName,
              "connectionPoolModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("webAppModule") &&
                 pathLength == 2) {
          // The module-level web app entry gates packWebApp's summary row and every request in
          // getApplicationSample and getServletSample.
          pmiRootEntries.put("webAppModule", new KWEPMIEntry("webAppModule",
              level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName,
              "webAppModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("beanModule") &&
                 pathLength == 2) {
          // One root entry covers the container, object pool, bean and method samples, since they
          // all check beanModule first.
          pmiRootEntries.put("beanModule", new KWEPMIEntry("beanModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName, "beanModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        else if (pmiSpecs[i].getModuleName().equals("j2cModule") &&
                 pathLength == 2) {
          // j2cModule is fetched by takeSamples, but no pack method reads it.
          pmiRootEntries.put("j2cModule", new KWEPMIEntry("j2cModule", level));

          // Create the perfdescriptor
          pdfPath = new String[] {adminConfigNodeName, serverName, "j2cModule"};
          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
        }

        // This handles specific ORB thread pool
        else if (pmiSpecs[i].getModuleName().equals("threadPoolModule") &&
                 pathLength == 3
                 && fullPath[2].equals("ORB.thread.pool")) {
          // Only the two pool names tested here are kept. Any other three-element thread pool path
          // matches no branch and is dropped, so packThreadPools skips it as well.
          threadPools.put("ORB.thread.pool",
                          new KWEPMIEntry("ORB.thread.pool", level));
        }

        // This handles specific servlet engine thread pool
        else if (pmiSpecs[i].getModuleName().equals("threadPoolModule") &&
                 pathLength == 3
                 && fullPath[2].equals("Servlet.Engine.Transports")) {
          // Stored under the literal pool name, which packThreadPools compares against each
          // subcollection's descriptor name.
          threadPools.put("Servlet.Engine.Transports",
                          new KWEPMIEntry("Servlet.Engine.Transports", level));
        }

        // This handles the specific jdbc/DS
        else if (pmiSpecs[i].getModuleName().equals("connectionPoolModule") &&
                 pathLength == 3) {
          // Data sources are keyed by the third path element, the same name that packDBConnection
          // and getDBConnectPoolSample look up.
          dataSources.put(fullPath[2], new KWEPMIEntry(fullPath[2], level));
        }

        // This handles the specific web application
        else if (pmiSpecs[i].getModuleName().equals("webAppModule") &&
                 pathLength == 3) {
          // Web applications are keyed by name; packWebApp, getApplicationSample and
          // getServletSample use that key to decide which applications are reported.
          webApplications.put(fullPath[2], new KWEPMIEntry(fullPath[2], level));
        }

        // This handles the web applications servlets.
        else if (pmiSpecs[i].getModuleName().equals("webAppModule") &&
                 pmiSpecs[i].getSubmoduleName().equals("webAppModule.servlets") &&
                 pathLength == 4) {
          // Keyed by web application name, so a later servlets submodule spec for the same
          // application replaces this entry.
          webAppServlets.put(fullPath[2], new KWEPMISubEntry(fullPath[2],
              fullPath[3], level));
        } else if (pmiSpecs[i].getModuleName().equals("webAppModule")
                   && pathLength == 5) {
          // Get the parent root instance for these sub-resources.
          subEntry = (KWEPMISubEntry) webAppServlets.get(fullPath[2]);
          // A servlet spec can arrive with no stored submodule entry. A placeholder with level -1
          // is created so the servlet still has a map to join.
          if (subEntry == null) {
            // Create subEntry for this top level module later found with fullPaths
            webAppServlets.put(fullPath[2], new KWEPMISubEntry(fullPath[2],
                fullPath[3], -1));
            // Read back from the map so subEntry is the stored instance, whose rsContained map is
            // updated below.
            subEntry = (KWEPMISubEntry) webAppServlets.get(fullPath[2]);
          }

          // Each servlet is keyed by the fifth path element. packServlet and getServletSample find
          // it by the servlet descriptor's name.
          subEntry.rsContained.put(fullPath[4], new KWEPMIEntry(fullPath[4],
              level));
        }

        // This handles the specific EJB bean
        else if (pmiSpecs[i].getModuleName().equals("beanModule") &&
                 pathLength == 3) {
          // Beans are keyed by name; packEJB emits rows only for beans found here, and
          // getEJBSample and getEJBMethodSample return empty samples for names missing here.
          ejbBeans.put(fullPath[2], new KWEPMIEntry(fullPath[2], level));
        }

        // This handles specific ejb method info
        else if (pmiSpecs[i].getModuleName().equals("beanModule") &&
                 pmiSpecs[i].getSubmoduleName().equals(
                     "beanModule.methods") &&
                 pathLength == 4) {
          // Keyed by bean name, so a later methods submodule spec for the same bean replaces the
          // entry.
          methodBeans.put(fullPath[2], new KWEPMISubEntry(fullPath[2],
              fullPath[3], level));
        } else if (pmiSpecs[i].getModuleName().equals("beanModule")
                   && pathLength == 5) {
          // Get the parent root instance for these sub-resources.
          subEntry = (KWEPMISubEntry) methodBeans.get(fullPath[2]);
          // Same placeholder rule as for servlets: a method spec with no stored bean entry creates
          // one at level -1 to hold it.
          if (subEntry == null) {
            // Create subEntry for this top level module later found with fullPaths
            methodBeans.put(fullPath[2], new KWEPMISubEntry(fullPath[2],
                fullPath[3], -1));
            subEntry = (KWEPMISubEntry) methodBeans.get(fullPath[2]);
          }

          // Methods are keyed by the fifth path element and matched against method descriptor
          // names in packEJBMethod and getEJBMethodSample.
          subEntry.rsContained.put(fullPath[4], new KWEPMIEntry(fullPath[4],
              level));
        }
      }
      // end of for loop

      if (isRAS1Tracing && isRAS1State) {
        // Dumps every map with its entries' toString output, one STATE block per map.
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
    // All trace output funnels through here. With no writer set the text is dropped, so trace
    // calls never fail before setRAS1LogFile has run.
    if (ras1Writer != null) {
      ras1Writer.println(strOut);
      // Flushed after every line so the log stays current even if the process ends without calling
      // cleanup.
      ras1Writer.flush();
    }
  }

  /**
   * The line reads [timestamp]Entry: KWEPMIClient.methodName. getTimeStamp ends with ']' and no
   * space, so the tag follows it directly.
   */
  private static void ras1Entry(String methodName) {
    writeToLog(getTimeStamp() +
               new StringBuffer().append("Entry: ").append(THIS_CLASS_NAME).append(
                   ".").
               append(methodName).toString());
  }

  /**
   * Same layout as ras1Entry with the Exit: tag.
   */
  private static void ras1Exit(String methodName) {
    writeToLog(getTimeStamp() +
               new StringBuffer().append("Exit: ").append(THIS_CLASS_NAME).append(
                   ".").
               append(methodName).toString());
  }

  /**
   * The tag line is followed by the platform line separator, then the error text on its own line.
   */
  private static void ras1Error(String methodName, String errorMsg) {
    writeToLog(getTimeStamp() +
               new StringBuffer().append("Exception: ").append(THIS_CLASS_NAME).append(
                   ".").
               append(methodName).append(NEWLINE).append(errorMsg).toString());
  }

  /**
   * obj.toString() is called unconditionally, so callers must pass a non-null object.
   */
  private static void ras1State(String methodName, Object obj) {
    writeToLog(getTimeStamp() +
               new StringBuffer().append("STATE: ").append(THIS_CLASS_NAME).append(
                   ".").
               append(methodName).append(NEWLINE).append(obj.toString()).toString());
  }

  /**
   * Writes the stack trace into a string first, so it lands in the RAS1 log instead of standard
   * error.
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
    // Builds the bracketed prefix that starts every trace line.
    StringBuffer sbuf = new StringBuffer();
    Calendar rightNow = Calendar.getInstance();
    // Calendar.MONTH counts from 0, hence the +1: March is 2, printed as 3.
    sbuf.append("[").append(rightNow.get(Calendar.YEAR)).append(".").append(
        rightNow.get(Calendar.MONTH) + 1)
        .append(".").append(rightNow.get(Calendar.DATE)).append(" ");
    // Fields are appended as plain ints with no zero padding, so 09:04:07 and 8 milliseconds print
    // as 9.4.7.8.
    sbuf.append(rightNow.get(Calendar.HOUR_OF_DAY)).append(".").append(
        rightNow.get(Calendar.MINUTE))
        .append(".").append(rightNow.get(Calendar.SECOND)).append(".").append(
        rightNow.get(Calendar.MILLISECOND)).append(" ");
    // Short name of the default zone with daylight false, so the standard-time name is printed
    // even in summer.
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
    // Output looks like ==KWEPMIClient== text====, on standard output.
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
    // setRAS1Trace runs first so the entry trace below obeys the new flags. It enables tracing
    // only when setRAS1LogFile has already opened a writer, so the log file must be set before
    // this call.
    setRAS1Trace(tracingLevel);
    if (isRAS1Tracing && isRAS1FlowPublic) {
      ras1Entry("getPMIClient");
    }
    // The console handle is rebuilt on every call, even when the singleton already exists.
    setSystemConsoleHandle(tracingLevel);

    // The client is built only once. On later calls the port and nodeName arguments are ignored
    // and the existing instance is returned.
    if (pmiClient == null) {
      try {
        // If construction throws, pmiClient stays null, so the next call tries again with its own
        // arguments.
        pmiClient = new KWEPMIClient(port, nodeName);
      } catch (KWEPMIException e) {
        if (isRAS1Tracing && isRAS1Error) {
          ras1Error("getPMIClient", e.toString());
        }
        throw e;
      }

    }

    if (isRAS1Tracing && isRAS1State) {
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
    // Every backslash is doubled, for example C:\logs\k.log becomes C:\\logs\\k.log. The doubled
    // name is both opened and stored in javaRAS1FileName.
    for (int i = 0; i < ras1FileName.length(); i++) {
      tempChar = ras1FileName.charAt(i);
      sbuf.append(tempChar);
      if (tempChar == '\\') {
        sbuf.append(tempChar);
      }
    }
    String fileName = sbuf.toString();
    // setSystemConsoleHandle derives its _STDOUT and _STDERR file names from this stored value.
    javaRAS1FileName = fileName;
    try {
      // The new writer is opened before the old one is closed, so if opening fails the previous
      // writer stays in place.
      PrintWriter newWriter = new PrintWriter(
          new BufferedWriter(
          new FileWriter(fileName)));
      if (ras1Writer != null) {
        ras1Writer.close();
      }
      ras1Writer = newWriter;
    } catch (IOException e) {
      // Only the master flag is cleared; the category flags keep their values, but every trace
      // check also requires isRAS1Tracing.
      isRAS1Tracing = false;
      return false;
    }
    // Write out some system details.

    Runtime rt = Runtime.getRuntime();
    // System details are read once and written as a fixed header before any trace line.
    Properties prop = System.getProperties();
    Locale curLocale = Locale.getDefault();
    TimeZone timeZone = TimeZone.getDefault();
    Date curDate = new Date();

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

    // The name is written as the caller gave it, before the backslashes were doubled.
    ras1Writer.println("# KBB_RAS1 File:                " + ras1FileName);
    ras1Writer.flush();
    // Returns true only after the file opened and the header was flushed.
    return true;
  }

	/**
	 * The level is a bit mask: 1 Error, 2 FlowPublic, 4 FlowPrivate, 8 State. For example, 5 turns
	 * on Error and FlowPrivate. A call with 0 only writes OFF and clears every flag.
	 */
	private static void setRAS1Trace(int tracingLevel) {	
		
		// Every flag is cleared first, so a category whose bit is absent from the new level turns
		// off.
		isRAS1Tracing = false;
		isRAS1Error = false;
		isRAS1FlowPublic = false;
		isRAS1FlowPrivate = false;
		isRAS1State = false;

		// tracing is only possible when a trace writer is available
		if (ras1Writer == null) {
			// With no writer, every flag stays false whatever the level, and nothing is written.
			isRAS1Tracing = false;
			return;
		}
		
		StringBuffer sbuf = new StringBuffer(); 
		 
        // Any non-zero level turns the master flag on, even one that sets none of the four bits;
        // for example 16 gives tracing on with every category off.
        if (tracingLevel != 0) {   
        	isRAS1Tracing = true;  	
        	sbuf.append("RAS1 TRACING ON ");    	
        	if ((tracingLevel & 1) != 0) {
        		isRAS1Error = true;
        		sbuf.append("Error ");      		
        	}
        	if ((tracingLevel & 2) != 0) {
        		isRAS1FlowPublic = true;
        		sbuf.append("FlowPublic ");      		
        	}
        	if ((tracingLevel & 4) != 0) {
        		isRAS1FlowPrivate = true;
        		sbuf.append("FlowPrivate ");        		
        	}
        	if ((tracingLevel & 8) != 0) {
        		isRAS1State = true;
        		sbuf.append("State");      		
        	}	
        	// Lists the active categories; for example level 9 writes RAS1 TRACING ON Error State.
        	ras1Writer.println("# KBB_RAS1:                     " + sbuf.toString());
        } else {
        	ras1Writer.println("# KBB_RAS1:                     OFF");
        }
        // A banner line follows the level line on every call, so repeated getPMIClient calls add
        // repeated headers.
        ras1Writer.println("# ====================> Trace for KWEAGENT V130 <======================");
        ras1Writer.flush();
	}
	
	/*
	 * @exception KWEPMIException is thrown in case of JNDI lookups failures
	 */
	private KWEPMIClient(int port, String _nodeName) throws KWEPMIException {	

		// The flags are static and were set by getPMIClient just before this constructor runs.
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"Constructor"
				);
		}
		    
		namingServerPort = port;  
		adminConfigNodeName = _nodeName;
		
		try {
			// getNodeName always runs, even when the caller supplied a node, because its result is
			// the fallback when no node was given.
			getNodeName();
			// use the AdminConfig bootstrap Node in all the subsequent lookups
			if ((adminConfigNodeName == null) || (adminConfigNodeName.length() == 0)) {
				// A null or empty argument makes the default node name serve both as the naming
				// host and as the first element of every PMI path.
				adminConfigNodeName = nodeName;
			} else {
				// With a caller-supplied node, nodeName is overwritten too, so the naming URL and
				// PmiClient target that host.
				nodeName = adminConfigNodeName;
			}
			// The order matters. The prefix feeds the three home lookups, the context serves every
			// lookup, nodeHome is needed by getNodeBean, and typeHome by getEJBServerType.
			getQualifiedPrefix();
			getInitialContext();
			getNodeHome();
			getTypeHome();
			getEJBServerHome();
			getNodeBean();     // This call should be made after the initial context lookup
			getEJBServerType();
			getDataSourceHome();
			// The PmiClient is created last, after all repository lookups have succeeded.
			getClient();
		} catch (KWEPMIException e) {
			// Any failed step aborts construction, and the cache maps below are never allocated.
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"Constructor",
					e.toString()
					);
			}			
			throw e;
		}
			
		// The caches start empty; getWASInstances fills them.
		wasServers = new HashMap();
		wasStatus = new HashMap();
		wasPMIConfigs = new HashMap();
		wasAbsoluteStdoutLogNames = new HashMap();
		wasAbsoluteStderrLogNames = new HashMap();
		
		orbThreadPoolConfInfo = new HashMap();
		webContainerThreadPoolConfInfo = new HashMap();
		
		// Data source pool sizes start empty and are filled by getWASInstances.
		dsConnectionPoolConfigInfo = new HashMap();
		
		if(isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit("constructor");
		}
	}

	/*
	 * @exception KWEPMIException is thrown to indicate failures in getting node name
	 */
	private void getNodeName() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getNodeName"
				);
		}
		
		try {
			// Supplies the default node name. Both failure types below map to the same (0, 100)
			// exception carrying the original message.
			nodeName = Attributes.defaultNodeName(null, true);
		} catch (UnknownHostException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getNodeName",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		} catch (RemoteException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getNodeName",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}

		if (isRAS1Tracing && isRAS1State) {
			ras1State(
				"getNodeName", 
				nodeName
				);
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getNodeName"
				);
		}		
	}

	private void getQualifiedPrefix() {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getQualifiedPrefix"
				);
		}
		
		// Uses adminConfigNodeName, so it must run after the constructor has settled that name.
		qualifiedPrefix = Attributes.qualifyRepositoryHomeName(adminConfigNodeName, "");
		
		if (isRAS1Tracing && isRAS1State) {
			ras1State(
				"getQualifiedPrefix", 
				qualifiedPrefix
				);
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getQualifiedPrefix"
				);
		}		
	}

	private void getInitialContext() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getInitialContext"
				);
		}

		boolean bGotInitContext = false;
		String strException = null;
		Properties p = new Properties();
		p.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
		String provider = "iiop://" + nodeName + ":" + namingServerPort;
		p.put(javax.naming.Context.PROVIDER_URL, provider);
		// Sets the WebSphere JNDI cache property to none for this first attempt.
		p.put("com.ibm.websphere.naming.jndicache.cacheobject", "none");
		try {
			ic = new InitialContext(p);
	        bGotInitContext = true;
		} catch (NamingException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getInitialContext",
					e.toString() + "\n" + p.toString()
					);
				dumpExceptionStack(e);
			}
			// The first failure is kept. It is reported only when no second attempt is made.
			strException = e.toString();
		}
		// The retry targets adminConfigNodeName as host and omits the cache property. It runs only
		// when that name is non-empty.
		if (!bGotInitContext && adminConfigNodeName != null && adminConfigNodeName.length() > 0) {
			p.clear();
			p.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
			p.put(javax.naming.Context.PROVIDER_URL, "iiop://" + adminConfigNodeName + ":" + namingServerPort);
			try {
				ic = new InitialContext(p);
		        bGotInitContext = true;
			} catch (NamingException e) {
				if (isRAS1Tracing && isRAS1Error) {
					ras1Error(
						"getInitialContext",
						e.toString() + "\n" + p.toString()
						);
					dumpExceptionStack(e);
				}			
				// A failed retry reports its own exception, not the first one.
				String errVars[] = {e.toString()};
				throw new KWEPMIException(0, 100, errVars);
			}
			
		}
		// Reached only when the retry was skipped, so the saved first message is reported.
		if (!bGotInitContext) {
			String errVars[] = {strException};
			throw new KWEPMIException(0, 100, errVars);
		}
		
		if (isRAS1Tracing && isRAS1State) {
			ras1State(
				"getInitialContext", 
				ic
				);
		}
		
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getInitialContext"
				);
		}
	}
	
	private void getNodeHome() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getNodeHome"
				);
		}		
		
		// For example, prefix P gives the lookup name PNodeHome. The bound object must be castable
		// to NodeHome.
		String qualifiedHome = qualifiedPrefix + "NodeHome";
		
		try {
			nodeHome = (NodeHome) ic.lookup(qualifiedHome);
		} catch (NamingException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getNodeHome",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getNodeHome"
				);
		}
	}

	private void getNodeBean() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getNodeBean"
				);
		}		

        try {
			// Needs nodeHome from getNodeHome. The true argument is passed through unchanged to
			// findByName.
			node = nodeHome.findByName(adminConfigNodeName, true );			
		} catch (FinderException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getNodeBean",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		} catch (RemoteException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getNodeBean",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}
        
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getNodeBean"
				);
		}
	}

	private void getTypeHome() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getTypeHome"
				);
		}
		
		// Same naming pattern as getNodeHome, with TypeHome appended.
		String qualifiedHome = qualifiedPrefix + "TypeHome";
		
		try {
			typeHome = (TypeHome) ic.lookup(qualifiedHome);
		} catch (NamingException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getTypeHome",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}
		
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getTypeHome"
				);
		}
	}

	private void getEJBServerType() throws KWEPMIException {
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getEJBServerType"
				);
		}		
		
		try {
			// Selects the Type whose implementation class is EJBServerBean. getWASInstances passes
			// it to listContainedObjects so only server objects are listed.
			type = typeHome.findByImplClass( "com.ibm.ejs.sm.beans.EJBServerBean" , true);
		} catch (FinderException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getEJBServerType",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		} catch (RemoteException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getEJBServerType",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}
        
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getEJBServerType"
				);
		}
	}

	private void getEJBServerHome() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getEJBServerHome"
				);
		}
		
		// Same naming pattern, with EJBServerHome appended.
		String qualifiedHome = qualifiedPrefix + "EJBServerHome";

		try {
			serverHome = (EJBServerHome) ic.lookup(qualifiedHome);
		} catch (NamingException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getEJBServerHome",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getEJBServerHome"
				);
		}
	}

	private void getClient() throws KWEPMIException {
		try {			
			// The port is passed as a string. Unlike the other connection steps, this one writes
			// no trace lines.
			ibmPmiClient = new PmiClient(nodeName, Integer.toString(namingServerPort));
		} catch(RemoteException e) {			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}
	}

	public void getRemoteReferences() throws KWEPMIException {
	
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"getRemoteReferences"
				);
		}
			
		// The server, PMI config, status and pool-size caches are cleared first. Until
		// getWASInstances runs again every status check fails with (2, 105), and every sample
		// method also needs getPmiNameSpaces. Log names and thread pool sizes are not cleared.
		wasServers.clear();
		wasPMIConfigs.clear();
		wasStatus.clear();
		dsConnectionPoolConfigInfo.clear();
		
		try {
			// Rebuilds the context, homes, beans and PmiClient in dependency order.
			// qualifiedPrefix and both node names keep their constructor values.
			getInitialContext();
			getNodeHome();
			getNodeBean();
			getTypeHome();
			getEJBServerType();
			getEJBServerHome();
			getDataSourceHome();
			getClient();			
		} catch(KWEPMIException e) {
			// Failures are traced and rethrown unchanged; the caches cleared above stay empty.
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getRemoteReferences",
					e.toString()
					);
			}
			throw e;
		}
		
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Exit(
				"getRemoteReferences"
				);
		}
	}

	/**
	 * This method returns the delimiter value used for a data row in the KWEPMISample object in the non-graph case
	 */
	public char getDelimiter() {

		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"getDelimiter"
				);
		}
		
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Exit(
				"getDelimiter"
				);
		}
		
		return delimiter;
	}

	/**
	 * This method sets the delimiter used in the non-graph case
	 */
	public void setDelimiter(char c){

		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"setDelimiter"
				);
		}
		
		// Affects only rows built after this call; rows already in returned samples keep the old
		// delimiter. The separator between name and value stays '='.
		delimiter = c;

		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Exit(
				"setDelimiter"
				);
		}
	}	

	public String getLocalHostName(){
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"getLocalHostName"
				);
		}
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Exit(
				"getLocalHostName"
				);
		}
		// Returns nodeName, which equals adminConfigNodeName when one was given to the
		// constructor, not necessarily the local host's name.
		return nodeName;
	}

	/**
	 * This method closes any open file handles related to the logging of information  
	 */
	public void cleanup() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"cleanup"
				);
		}
		
		// The writer and the trace flags are static, so closing it ends logging for every
		// instance.
		if (ras1Writer != null) {
			ras1Writer.close();
		}
	
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Exit(
				"cleanup"
				);
		}
	}
	
	/*
	 * @exception KWEPMIException for handling errors while getting required information about admin server from Websphere server
	 */	
	public KWEPMISample getAdminServer() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"getAdminServer"
				);
		}
		
		com.ibm.ejs.sm.beans.NodeAttributes adminAttributes = null;
		Date tempDate = null;
		StringBuffer sbuf = new StringBuffer();
		// Constructed with 100, the value this class uses for the node sample. It holds a single
		// row.
		KWEPMISample adminSample = new KWEPMISample(100);			
		
		try {
			// requestAll asks for every node attribute. getAttributes returns a filled object that
			// replaces the request object.
			adminAttributes = new NodeAttributes();
			adminAttributes.requestAll();
		 	adminAttributes = (NodeAttributes) node.getAttributes(adminAttributes);			

			// With delimiter '\n' the row holds instanceName, currentStatus, processId and
			// startTime, one pair per line.
			sbuf.append("instanceName").append('=').append(nodeName).append(delimiter);
			// The state comes from the node bean itself, not from the attributes object.
			sbuf.append("currentStatus").append('=').append(node.getCurrentState()).append(delimiter);
			sbuf.append("processId").append('=').append(adminAttributes.getProcessId()).append(delimiter);
			sbuf.append("startTime").append('=').append(adminAttributes.getStartTime()).append(delimiter);
		
			adminSample.addARow(sbuf.toString());
			
			if (isRAS1Tracing && isRAS1State) { 
    			ras1State(	"getAdminServer", 
    						adminSample
						    );
			}

			if (isRAS1Tracing && isRAS1FlowPublic) {
				ras1Exit(
					"getAdminServer"
					);
			}
			
			return adminSample;
		} catch(RemoteException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getAdminServer",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			// Remote and operation failures map to first argument 0, a missing attribute below
			// maps to 2, and all three use code 101.
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 101, errVars);
		} catch(OpException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getAdminServer",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 101, errVars);
		} catch(AttributeNotSetException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getAdminServer",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(2, 101, errVars);
		}	
	}
	
	/**
	 * This method is used to ping the admin server to see whether it is still alive or not	 
	 */
	private boolean pingAdminServer() {
		
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"pingAdminServer"
				);
		}
		
		com.ibm.ejs.sm.beans.NodeAttributes adminAttributes = null;
		
		// A full attribute read serves as the liveness probe: any RemoteException or OpException
		// from it returns false.
		try {
			adminAttributes = new NodeAttributes();
			adminAttributes.requestAll();
			adminAttributes = (NodeAttributes) node.getAttributes(adminAttributes);
			
			if (isRAS1Tracing && isRAS1State) { 
    			ras1State(	"pingAdminServer", 
    						"The administration server is alive"
						    );
			}
		
			if (isRAS1Tracing && isRAS1FlowPrivate) {
				ras1Exit(
					"pingAdminServer"
					);
			}
			
			return true;
		} catch(RemoteException e) {
	    				
			if (isRAS1Tracing && isRAS1State) { 
    			ras1State(	"pingAdminServer", 
    						"The administration server is down"
						    );
			}

			if (isRAS1Tracing && isRAS1FlowPrivate) {
				ras1Exit(
					"pingAdminServer"
					);
			}
			
			return false;	
			
		} catch(OpException e) {
	    				
			if (isRAS1Tracing && isRAS1State) { 
    			ras1State(	"pingAdminServer", 
    						"The administration server is down"
						    );
			}

			if (isRAS1Tracing && isRAS1FlowPrivate) {
				ras1Exit(
					"pingAdminServer"
					);
			}
			
			return false;	
		}
	}

	/**
	 * This method is used to find the cause of an exception in get() operation
	 */
	private KWEPMIException wrapException(Exception e, String[] vars) {
		
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"wrapException"
				);
		}
		
		// The ping picks the exception: an unreachable admin server gives (0, 101), a reachable
		// one gives (1, 103). Both carry the caller's vars.
		if (!pingAdminServer()) {
			
			if (isRAS1Tracing && isRAS1FlowPrivate) {
				ras1Exit(
					"wrapException"
					);
			}
			
			return new KWEPMIException(0, 101, vars);
		} else {
			
			if (isRAS1Tracing && isRAS1FlowPrivate) {
				ras1Exit(
					"wrapException"
					);
			}
			
			return new KWEPMIException(1, 103, vars);
		}
	}

    public KWEPMISample getWASInstances() throws KWEPMIException {

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("getWASInstances");

        // local variables
        Enumeration enumeration = null;
        EJBObject tempObj = null;
        Long aKey = null;
        // Results build in temporary maps and reach the server, status and log-name caches only
        // after the loop. An exception midway leaves those caches as they were.
        HashMap tempServers = new HashMap();
        HashMap tempStatus = new HashMap();
        // Constructed with 101, the same value the ping helpers use for their server samples.
        KWEPMISample wasSample = new KWEPMISample(101);
        StringBuffer sbuf = new StringBuffer();
        int numWASes = 0;
        RepositoryObjectName tempName = null;
        String wasInstanceName = null;
        EJBServerAttributes ejsServerAttr = new EJBServerAttributes();
        EJBServer server = null;
        Set setWASNames = null;
        Iterator iterWASNames = null;
        Integer iStatus = null;
        String currentUserDir = System.getProperty("user.dir");
        // The washome system property. When it is missing it becomes empty, so the fallback
        // directory on non-Windows hosts is /bin/.
        String wasHomeDir = System.getProperty("com.rallanix.kwe.washome");
        if (wasHomeDir == null)
            wasHomeDir = "";

        String defaultLogDir;
        // Relative log names are resolved against this directory when the server has no working
        // directory. On Windows it is user.dir. Elsewhere it is the bin folder under
        // com.rallanix.kwe.washome, so "/opt/was" and "/opt/was/" both give "/opt/was/bin/".
        if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) {
            // On Windows, relative log names resolve against this process's working directory.
            defaultLogDir = new StringBuffer().append(currentUserDir).append(File.separator).toString(); 
        } else {
            if (wasHomeDir.endsWith(File.separator))
                defaultLogDir = new StringBuffer().append(wasHomeDir).append("bin").append(File.separator).toString();
            else
                defaultLogDir = new StringBuffer().append(wasHomeDir).append(File.separator).append("bin").append(File.separator).toString();
        }

        String stdoutName = null;
        String absoluteStdoutName = null;
        String stderrName = null;
        String absoluteStderrName = null;
        String workingDir = null;
        File stdoutFile = null;
        File stderrFile = null;
        HashMap tempStdoutLogNames = new HashMap();
        HashMap tempStderrLogNames = new HashMap();

        String serverGroupName = null;

        // orb and web container ThreadPool info
        ORBConfig orbConf = null;
        WebContainerConfig webConf = null;
        ThreadPoolConfig webThreadPoolConf = null;

        try {
            // Lists the node's children of the server Type. ProcessId and StartTime are requested
            // once on an attributes object reused for every server.
            enumeration = node.listContainedObjects(type);
            ejsServerAttr.request("ProcessId");
            ejsServerAttr.request("StartTime");

            while (enumeration.hasMoreElements()) {
                tempObj = (EJBObject) enumeration.nextElement();
                if (tempObj instanceof EJBServer) {
                    // The primary key is a Long. A failed lookup is traced under the State flag,
                    // and that object is skipped.
                    aKey = (Long) tempObj.getPrimaryKey();
                    try {
                        server = serverHome.findByPrimaryKey(aKey);
                    } catch (Exception e) {
                        if (isRAS1Tracing && isRAS1State) 
                            ras1State("getWASInstances -- [primary key = " + aKey + "]", e.toString());
                        continue;
                    }
                }
                // Read before the attributes, so the status and the attribute values come from two
                // separate remote calls.
                int serverStatus = server.getCurrentState();

                // The leaf of the full repository name becomes the instance name and the key in
                // every per-server map. Two servers with the same leaf name share one key, and the
                // later one wins.
                wasInstanceName = server.getFullName().getLeafElement().getName();
                // The returned attributes replace ejsServerAttr and serve as the request object
                // for the next server.
                ejsServerAttr = ((EJBServerAttributes) server.getAttributes(ejsServerAttr));
                tempServers.put(wasInstanceName, server);
                tempStatus.put(wasInstanceName, new Integer(serverStatus));

                // The row starts with name and status; for example server1 with status 3 gives
                // instanceName=server1 then currentStatus=3.
                sbuf.append("instanceName").append('=').append(wasInstanceName).append(delimiter);
                sbuf.append("currentStatus").append('=').append(serverStatus).append(delimiter);
                // Only status 3 reports a real process id and start time. Any other status writes
                // -1 for both; for example status 2 gives processId=-1 and startTime=-1.
                if (serverStatus == 3) {
                    sbuf.append("processId").append('=').append(ejsServerAttr.getProcessId()).append(delimiter);
                    sbuf.append("startTime").append('=').append(ejsServerAttr.getStartTime()).append(delimiter);
                } else {
                    sbuf.append("processId").append('=').append(-1).append(delimiter);
                    sbuf.append("startTime").append('=').append(-1).append(delimiter);
                }
                
                stdoutName = ejsServerAttr.getStdout();
                stderrName = ejsServerAttr.getStderr();
                workingDir = ejsServerAttr.getWorkingDirectory();

                stdoutName = ejsServerAttr.getStdout();
                // For example !logs/out.txt becomes logs/out.txt. Only the first '!' is removed;
                // later ones stay.
                int k = stdoutName.indexOf(33); // drop the first '!' from the name
                if (k != -1) {
                    String tmpName = stdoutName;
                    stdoutName = tmpName.substring(0, k).concat(tmpName.substring(k + 1));
                }

                stderrName = ejsServerAttr.getStderr();
                k = stderrName.indexOf(33); // drop the first '!' from the name
                if (k != -1) {
                    String tmpName = stderrName;
                    stderrName = tmpName.substring(0, k).concat(tmpName.substring(k + 1));
                }

                // The File objects are built only to test isAbsolute, which follows the path rules
                // of the JVM running this code.
                stdoutFile = new File(stdoutName);
                stderrFile = new File(stderrName);

                // look for stdout and stderr log name for each server instance
                if (stdoutFile.isAbsolute()) {
                    // if name is an absolute name, use it
                    absoluteStdoutName = stdoutName;
                } else if (workingDir != null && workingDir.length() > 0) {
                    // if its a relative name and working directory is non empty, append working
                    // directory to stdout log name
                    if (workingDir.endsWith(File.separator))
                        absoluteStdoutName = new StringBuffer().append(workingDir).append(stdoutName).toString();
                    else
                        absoluteStdoutName = new StringBuffer().append(workingDir).append(File.separator).append(stdoutName).toString();

                } else {
                    // A relative name with no working directory: on a non-Windows host with
                    // washome /opt/was, out.txt becomes /opt/was/bin/out.txt.
                    absoluteStdoutName = new StringBuffer().append(defaultLogDir).append(stdoutName).toString();
                }
                // The resolved path goes into the row and into the temporary map that later fills
                // the stdout cache.
                sbuf.append("stdoutFileName").append('=').append(absoluteStdoutName).append(delimiter);
                tempStdoutLogNames.put(wasInstanceName, absoluteStdoutName);

                // if name is an absolute name, use it
                if (stderrFile.isAbsolute()) {
                    // Same three-way rule as stdout: absolute as is, then working directory, then
                    // the default directory.
                    absoluteStderrName = stderrName;
                } else if (workingDir != null && workingDir.length() > 0) {
                    // if its a relative name and working directory is non empty, append working
                    // directory to stderr log name
                    if (workingDir.endsWith(File.separator))
                        absoluteStderrName = new StringBuffer().append(workingDir).append(stderrName).toString();
                    else
                        absoluteStderrName = new StringBuffer().append(workingDir).append(File.separator).append(stderrName).toString();
                } else {
                    // For example, with no working directory on a Windows host with user.dir
                    // C:\kwe, err.txt becomes C:\kwe\err.txt.
                    absoluteStderrName = new StringBuffer().append(defaultLogDir).append(stderrName).toString();
                }
                sbuf.append("stderrFileName").append('=').append(absoluteStderrName).append(delimiter);
                // Cached by instance name so the ping helpers can print the same path without
                // resolving again.
                tempStderrLogNames.put(wasInstanceName, absoluteStderrName);
                
                // verboseGCFileName is one of the two resolved paths, chosen by getVerboseGCLog
                // from this JVM's vendor, not the monitored server's.
                sbuf.append("verboseGCFileName").append('=').append(getVerboseGCLog(absoluteStdoutName, absoluteStderrName)).append(delimiter);

                // server group name
                serverGroupName = null;
                // clusterName is written only for a non-empty server group name, so rows can
                // differ in field count.
                serverGroupName = ejsServerAttr.getServerGroupName();
                if (serverGroupName != null && serverGroupName.length() > 0)
                    sbuf.append("clusterName").append('=').append(serverGroupName).append(delimiter);

                // hold thread pool conf info
                orbConf = null;
                webConf = null;
                webThreadPoolConf = null;

                // Pool sizes go straight into the instance maps, not temporary ones, so they
                // update even if a later server fails.
                orbConf = ejsServerAttr.getORBConfig();
                webConf = ejsServerAttr.getWebContainerConfig();
                if (webConf != null)
                    webThreadPoolConf = webConf.getThreadPoolConfig();

                // An absent ORB or web container config leaves any earlier entry for this server
                // in place.
                if (orbConf != null)
                    this.orbThreadPoolConfInfo.put(wasInstanceName, new Integer(orbConf.getThreadPoolSize()));
                if (webThreadPoolConf != null)
                    this.webContainerThreadPoolConfInfo.put(wasInstanceName, new Integer(webThreadPoolConf.getMaximumSize()));

                // sbuf is reset after each row so that rows never share fields.
                wasSample.addARow(sbuf.toString());
                sbuf.setLength(0);
            }

            // Old caches are cleared, then refilled from the temporary maps, so servers no longer
            // on the node drop out.
            if (!wasServers.isEmpty()) {
                wasServers.clear();
                wasStatus.clear();
                wasAbsoluteStdoutLogNames.clear();
                wasAbsoluteStderrLogNames.clear();
            }

            setWASNames = tempServers.keySet();
            iterWASNames = setWASNames.iterator();
            while (iterWASNames.hasNext()) {
                wasInstanceName = (String) iterWASNames.next();
                server = (EJBServer) tempServers.get(wasInstanceName);
                wasServers.put(wasInstanceName, server);

                iStatus = (Integer) tempStatus.get(wasInstanceName);
                wasStatus.put(wasInstanceName, iStatus);
                wasAbsoluteStdoutLogNames.put(wasInstanceName, (String) tempStdoutLogNames.get(wasInstanceName));
                wasAbsoluteStderrLogNames.put(wasInstanceName, (String) tempStderrLogNames.get(wasInstanceName));

            }
            // The temporary maps are emptied once their contents have been copied.
            tempServers.clear();
            tempStatus.clear();
            tempStdoutLogNames.clear();
            tempStderrLogNames.clear();

            // collect the connection pool max pool size for each datasource
            Enumeration enumDS = dsHome.findAll(true);

            // Collects each data source's maximum pool size, keyed by leaf name. packDBConnection
            // and getDBConnectPoolSample match these keys against PMI data source names.
            HashMap hmPoolSize = new HashMap();
            DataSourceAttributes dsAttr = new DataSourceAttributes();
            DataSource tempDSBean = null;

            while (enumDS.hasMoreElements()) {
                tempObj = (EJBObject) enumDS.nextElement();
                aKey = (Long) tempObj.getPrimaryKey();
                // Each listed object is found again by primary key to get a DataSource bean. The
                // attributes object is reused as the request for the next bean.
                tempDSBean = dsHome.findByPrimaryKey(aKey);
                dsAttr = (DataSourceAttributes) (tempDSBean.getAttributes(dsAttr));
                hmPoolSize.put(tempDSBean.getFullName().getLeafElement().getName(), new Integer(dsAttr.getMaxPoolSize()));
            }

            // The cache is replaced only when at least one data source was found; with none, the
            // previous sizes remain.
            if (hmPoolSize.size() > 0) {
                this.dsConnectionPoolConfigInfo.clear();
                this.dsConnectionPoolConfigInfo = new HashMap(hmPoolSize);
            }

            if (isRAS1Tracing && isRAS1State) 
                ras1State("getWASInstances", wasSample);

            if (isRAS1Tracing && isRAS1FlowPublic)
                ras1Exit("getWASInstances");

            return wasSample;

        } catch (java.rmi.RemoteException e) {
            // Remote, finder and operation errors go through wrapException, which pings the admin
            // server to pick the category. Attribute errors always map to (2, 104).
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getWASInstances", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (FinderException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getWASInstances", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (OpException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getWASInstances", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (AttributeNotSetException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getWASInstances", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};

            throw new KWEPMIException(2, 104,
                    errVars);
        } catch (AttributeDoesNotExistException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getWASInstances", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw new KWEPMIException(2, 104,
                    errVars);
        }

    }

    public KWEPMISample pingWASInstances(String serverName) throws KWEPMIException {

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("pingWASInstances");

        KWEPMISample tempSam;
        try {
            // A null serverName reports every cached server in one sample. A name reports only
            // that server and throws (2, 105) if it was not cached. Neither path discovers servers
            // again.
            if (serverName == null)
                tempSam = getAllWASStatus();
            else
                tempSam = getAWASStatus(serverName);
        } catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("pingWASInstances", e.toString());
            throw e;
        }
        
        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Exit("pingWASInstances");

        return tempSam;
    }

 
   
    /*
     * (private) helper (for public pingWASInstances(String)) to get the status (current state, process id, start time) of all WAS Instances 
     */
    private KWEPMISample getAllWASStatus() throws KWEPMIException {

        if (isRAS1Tracing && isRAS1FlowPrivate) 
            ras1Entry("getAllWASStatus");
        
        int numWASes = this.wasServers.size();
        String wasInstanceName = null;
        EJBServerAttributes ejsServerAttr = new EJBServerAttributes();
        EJBServer server = null;
        // Iterates the servers cached by getWASInstances. With an empty cache the sample has no
        // rows.
        Set setWASNames = wasServers.keySet();
        Iterator iterWASNames = setWASNames.iterator();
        KWEPMISample wasSample = new KWEPMISample(101);
        StringBuffer sbuf = new StringBuffer();

        // Variables used to get name of server group that instance belongs to
        String serverGroupName = null;
        try {

            // The same two attributes are requested as in getWASInstances, so the row fields
            // match.
            ejsServerAttr.request("ProcessId");
            ejsServerAttr.request("StartTime");
            while (iterWASNames.hasNext()) {
                wasInstanceName = (String) iterWASNames.next();
                server = (EJBServer) wasServers.get(wasInstanceName);
                // The fresh state also overwrites wasStatus, which every later status gate in this
                // class reads.
                int serverStatus = server.getCurrentState();
                ejsServerAttr = (EJBServerAttributes) server.getAttributes(ejsServerAttr);
                // Reset the found status of the i-th WAS server.
                wasStatus.put(wasInstanceName, new Integer(serverStatus));
                // Same field order as getWASInstances up to startTime.
                sbuf.append("instanceName").append('=').append(wasInstanceName).append(delimiter);
                sbuf.append("currentStatus").append('=').append(serverStatus).append(delimiter);
                if (serverStatus == 3) {
                    sbuf.append("processId").append('=').append(ejsServerAttr.getProcessId()).append(delimiter);
                    sbuf.append("startTime").append('=').append(ejsServerAttr.getStartTime()).append(delimiter);
                } else {
                    sbuf.append("processId").append('=').append(-1).append(delimiter);
                    sbuf.append("startTime").append('=').append(-1).append(delimiter);
                }

                // Log names come from the caches, so they reflect the last getWASInstances run. A
                // missing entry prints as null.
                sbuf.append("stdoutFileName").append('=').append((String)wasAbsoluteStdoutLogNames.get(wasInstanceName)).append(delimiter);
                sbuf.append("stderrFileName").append('=').append((String)wasAbsoluteStderrLogNames.get(wasInstanceName)).append(delimiter);
                sbuf.append("verboseGCFileName").append('=').append(getVerboseGCLog((String)wasAbsoluteStdoutLogNames.get(wasInstanceName), (String)wasAbsoluteStderrLogNames.get(wasInstanceName))).append(delimiter);

                // server group name
                serverGroupName = null;
                serverGroupName = ejsServerAttr.getServerGroupName();
                if (serverGroupName != null && serverGroupName.length() > 0)
                    sbuf.append("clusterName").append('=').append(serverGroupName).append(delimiter);
                wasSample.addARow(sbuf.toString());
                sbuf.setLength(0);
            }
            
            if (isRAS1Tracing && isRAS1State) 
                ras1State("getAllWASStatus", wasSample);
            
            if (isRAS1Tracing && isRAS1FlowPrivate)
                ras1Exit("getAllWASStatus");
            
            return wasSample;
        } catch (java.rmi.RemoteException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAllWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            // Remote and operation failures are classified by an admin server ping.
            throw wrapException(e, errVars);
        } catch (OpException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAllWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (AttributeNotSetException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAllWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            // Missing or unset attributes map to (2, 104) without a ping.
            throw new KWEPMIException(2, 104, errVars);

        } catch (AttributeDoesNotExistException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAllWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw new KWEPMIException(2, 104, errVars);
        }

    }

    /*
     * (private) helper (for public pingWASInstances(String)) to get the status (current state, process id, start time) of a specific WAS instance
     */
    private KWEPMISample getAWASStatus(String serverName) throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPrivate)
            ras1Entry("getAWASStatus");

        EJBServerAttributes ejsServerAttr = new EJBServerAttributes();
        KWEPMISample wasSample = new KWEPMISample(101);
        StringBuffer sbuf = new StringBuffer();
        EJBServer server = null;

        String serverGroupName = null;
        // An unknown name fails with (2, 105) before any remote call.
        server = (EJBServer) wasServers.get(serverName);
        if (server == null) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getAWASStatus", "Wrong WAS server name");
            String errVars[] = {serverName};
            throw new KWEPMIException(2, 105, errVars);
        }

        try {
            ejsServerAttr.request("ProcessId");
            ejsServerAttr.request("StartTime");

            // The current state is read live and written back to wasStatus below, so a later
            // sample call sees it.
            int serverStatus = server.getCurrentState();
            ejsServerAttr = (EJBServerAttributes) server.getAttributes(ejsServerAttr);
            // Reset the found status of the given WAS server.
            wasStatus.put(serverName, new Integer(serverStatus));

            // The row layout matches getAllWASStatus for one server.
            sbuf.append("instanceName").append('=').append(serverName).append(delimiter);
            sbuf.append("currentStatus").append('=').append(serverStatus).append(delimiter);
            if (serverStatus == 3) {
                sbuf.append("processId").append('=').append(ejsServerAttr.getProcessId()).append(delimiter);
                sbuf.append("startTime").append('=').append(ejsServerAttr.getStartTime()).append(delimiter);
            } else {
                sbuf.append("processId").append('=').append(-1).append(delimiter);
                sbuf.append("startTime").append('=').append(-1).append(delimiter);
            }
            
            // The cached paths are reused; a server whose logs were never resolved prints null.
            sbuf.append("stdoutFileName").append('=').append((String)wasAbsoluteStdoutLogNames.get(serverName)).append(delimiter);
            sbuf.append("stderrFileName").append('=').append((String)wasAbsoluteStderrLogNames.get(serverName)).append(delimiter);
            sbuf.append("verboseGCFileName").append('=').append(getVerboseGCLog((String)wasAbsoluteStdoutLogNames.get(serverName), (String)wasAbsoluteStderrLogNames.get(serverName))).append(delimiter); 

            // server group name
            serverGroupName = ejsServerAttr.getServerGroupName();
            if (serverGroupName != null && serverGroupName.length() > 0)
                sbuf.append("clusterName").append('=').append(serverGroupName).append(delimiter);

            // The sample holds exactly one row.
            wasSample.addARow(sbuf.toString());

            if (isRAS1Tracing && isRAS1State) {
                ras1State("getAWASStatus's parameters: ", serverName);
                ras1State("getAWASStatus", wasSample);
            }

            if (isRAS1Tracing && isRAS1FlowPrivate)
                ras1Exit("getAWASStatus");
            
            return wasSample;
        } catch (java.rmi.RemoteException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (OpException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (AttributeNotSetException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw new KWEPMIException(2, 104, errVars);

        } catch (AttributeDoesNotExistException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw new KWEPMIException(2, 104, errVars);
        }
    }

   /**
    * This method refreshes the cached PMI namespaces of a wasInstance 
    * 
    * @param serverName The WAS instance name. If it is null, the 
    * namespaces of ALL running wasInstances are refreshed
    * @throws KWEPMIException
    */
   public void getPmiNameSpaces (String serverName) 
       throws KWEPMIException {
      if (isRAS1Tracing&&isRAS1FlowPublic)
         ras1Entry("getPmiNameSpaces"); 
	      	
      String instanceName = null; 
      PerfLevelSpec[] tempSpec = null;       
      KWEPMIConfig	tempConf = null; 
      Integer status = null; 
   
   // A null name walks every cached status: running servers (status 3) get a fresh config, and all
   // others lose theirs.
   if (serverName == null) { // try to find out ALL running servers 
	   Set wasNames = wasStatus.keySet(); 
	   Iterator iterWASNames = wasNames.iterator();
	      
	   while (iterWASNames.hasNext()) {	
	      instanceName = (String)iterWASNames.next(); 
	      status = (Integer) wasStatus.get(instanceName); 
	      // status 3 means the server is running
	      if (status.intValue() == 3) {			
	         tempSpec = null; 
	         try {
	            // Fetches the full PerfLevelSpec list for the server; KWEPMIConfig then sorts it
	            // into maps and descriptor lists.
	            tempSpec = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName, instanceName); 
	         } catch (PmiException e) {
	            // A PMI failure aborts the whole refresh only when the admin server is also
	            // unreachable. Otherwise only this server's config is dropped and the loop moves
	            // on.
	            if (!this.pingAdminServer()) {
	               String [] errVars = new String[1]; 
	               errVars[0] = e.toString(); 
	               throw new KWEPMIException(0, 101, errVars);
	            }
	            wasPMIConfigs.remove(instanceName);
	         }
				
	         // A null spec array also drops the config.
	         if (tempSpec != null) {
	            tempConf = new KWEPMIConfig(tempSpec, instanceName); 
	            wasPMIConfigs.put(instanceName, tempConf);
	         } else
	            wasPMIConfigs.remove(instanceName);
	      } else
	         wasPMIConfigs.remove(instanceName);
	   }
	} else { 
	   // A named server must be in the status cache, otherwise (2, 105) is thrown.
	   status = (Integer) wasStatus.get(serverName); 
	   if (status == null) {
	      if (isRAS1Tracing&&isRAS1Error)
	         ras1Error("getPmiNameSpaces", "[" + serverName + "] " + "Wrong WAS server name"); 
	      String [] errVars = new String[1]; 
	      errVars[0] = serverName; 
	      throw new KWEPMIException(2, 105, errVars);	         				
	   }
	   
	   // For a named server that is not running, its config is dropped before (2, 107) is thrown,
	   // so its sample calls then fail with 115 as well.
	   if (status.intValue() != 3) {
	      wasPMIConfigs.remove(serverName); 
	      if (isRAS1Tracing&&isRAS1Error) {
	         ras1State("getEpmNameSpaces parameters:", serverName);  	      	
	         ras1Error("getEpmNameSpaces", "[" + serverName + "]" + "The WAS server instance stopped"); 
	      }	
	      String [] errVars = new String[1]; 
	      errVars[0] = serverName; 
	      throw new KWEPMIException(2, 107, errVars);
	   }
		
	   try {
	      // The same fetch as in the loop, for one server.
	      tempSpec = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName, serverName);
	   } catch (PmiException e) {
	      if (!this.pingAdminServer()) {
	         String [] errVars = new String[1]; 
	         errVars[0] = e.toString(); 
	         throw new KWEPMIException(0, 101, errVars);
	      }	         
	      // Unlike the loop, a single-server PMI failure with the admin server up still throws (1,
	      // 115), carrying PmiClient's error message.
	      wasPMIConfigs.remove(serverName); 
	      ibmPmiClient.getErrorCode();
	      String [] errVars = new String[1]; 
	      errVars[0] = ibmPmiClient.getErrorMessage(); 
	      throw new KWEPMIException(1, 115, errVars);
				
	   }
				
	   // A successful fetch replaces any earlier config for this server.
	   if (tempSpec != null) {
	      tempConf =  new KWEPMIConfig(tempSpec, serverName); 
	      wasPMIConfigs.put(serverName, tempConf); 	
	   } else
		  wasPMIConfigs.remove(serverName); 			   				   			
	}
		
	// Traces the set of servers that now have a config.
	if (isRAS1Tracing&&isRAS1State) 
	   { Set wasNames = wasPMIConfigs.keySet(); 
	   ras1State("getPMINameSpaces: active servers", wasNames); 
	   }
	if (isRAS1Tracing&&isRAS1FlowPublic)
	   ras1Exit("getPMINameSpaces"); 
   } 
   

   /**
    * This method sets the WAS PMI instrumentation level for a wasInstance. Be sure that 
    * the wasInstance is listed in its admin server
    * 
    * @param serverName is the WAS instance name to set the instrumentation level for
    * @param fullPath the path prefix of the instrumentation objects; every object whose 
    * joined path starts with the joined fullPath gets the new level
    * @param newLevel is the new instrumentation level 
    * @throws KWEPMIException
    */
   public void setInstruLevel(String serverName, String[] fullPath, int newLevel) 
       throws KWEPMIException {
		
      // Validation runs before any remote call. The level must be 15, 7, 3, 1 or 0, fullPath must
      // be non-null, and the server must be cached with status 3.
      if (isRAS1Tracing&&isRAS1FlowPublic)
         ras1Entry("setInstruLevel"); 
		
      // first check input string 
      if (newLevel != 15 &&
          newLevel != 7 && 
          newLevel != 3 && 
          newLevel != 1 && 
          newLevel != 0) {     
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("setInstruLevel", "Wrong resource names passed when setting up instrumentation level"); 
			
         // The error variable is the rejected level as text; for example 5 gives "5".
         String[] errVars = new String[1]; 
         errVars[0] = (new Integer(newLevel)).toString(); 
         throw new KWEPMIException(2, 108, errVars);                
      }
			
      // A null path fails with (2, 109); an empty array passes and joins to the empty string,
      // which every spec path starts with.
      if (fullPath == null) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("setInstruLevel", "Wrong resource names passed when setting up instrumentation level"); 
         String[] errVars = new String[1]; 
         errVars[0] = "Wrong resource names passed when setting up instrumentation level"; 
         throw new KWEPMIException(2, 109, errVars);
      }
		
      //first check whether this is a correct WAS server name or not 
      Integer status = (Integer) wasStatus.get(serverName); 
      // Unknown servers fail with (2, 105), as in the sample methods.
      if (status == null) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("setInstruLevel", "Wrong WAS server name"); 
         String [] errVars = new String[1]; 
         errVars[0] = serverName; 
         throw new KWEPMIException(2, 105, errVars);	         				
      }
   
      // Only status 3 may change levels; any other status gives (2, 107).
      if (status.intValue() != 3) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("setInstruLevel", "The WAS server instance stopped"); 
         String [] errVars = new String[1]; 
         errVars[0] = serverName; 
         throw new KWEPMIException(2, 107, errVars);
      }
   
      PerfLevelSpec[] curSpecs = null; 
      String[] tempPath = null; 	
      String tempName;
      String inputName; 
      boolean isModified = false;
      StringBuffer sbuf = new StringBuffer(); 
   
   // Path parts are joined with no separator; for example {a, b} gives ab.
   for (int i = 0; i < fullPath.length; i++) {
		sbuf.append(fullPath[i]); 
	}		
	inputName = sbuf.toString(); 
	sbuf.setLength(0); 
   
   
    try {
      // Reads the current specs from PMI rather than from the cached config, so levels set
      // elsewhere are kept.
      curSpecs = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName, serverName); 
      // A null result throws from inside the try. That is a KWEPMIException, so the PmiException
      // handler below does not catch it.
      if (curSpecs == null) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("setInstruLevel", "Can not get WAS PMI namespace"); 
         String [] errVars = new String[1]; 
         errVars[0] = serverName; 
         throw new KWEPMIException(1, 115, errVars);
      }
   } catch (PmiException e) {
      if (isRAS1Tracing&&isRAS1Error)
         ras1Error("setInstruLevel", "Can not get WAS PMI namespace"); 
      String [] errVars = new String[2]; 
      errVars[0] = serverName; 
      errVars[1] = ibmPmiClient.getErrorMessage(); 
      throw new KWEPMIException(1, 115, errVars);
   }
   
   int length = curSpecs.length; 
   // Each spec path is joined the same way and tested as a prefix. For example input {a, b}
   // matches spec paths {a, b}, {a, b, c} and {a, bc}, and every match gets newLevel.
   for (int i = 0; i < length; i++) {
      tempPath = curSpecs[i].getPath(); 
      for (int j = 0; j < tempPath.length; j++) {		
         sbuf.append(tempPath[j]);
      }
      tempName = sbuf.toString(); 
      sbuf.setLength(0); 
      if (tempName.startsWith(inputName)) {
         curSpecs[i].setLevel(newLevel); 
         isModified = true; 
      } // end of if
   }

   // When no spec matched, (2, 110) is thrown with the caller's path as error variables, and
   // nothing is changed on the server.
   if (!isModified) {
      throw new KWEPMIException(2, 110, fullPath); 
   }
	
   try {
      // All specs, changed or not, are sent back in one call with the last argument set to true.
      // On success the same array rebuilds the cached config, so the pack methods see the new
      // levels at once.
      ibmPmiClient.setInstrumentationLevel(adminConfigNodeName, serverName, curSpecs, true); 
      KWEPMIConfig curConfig = new KWEPMIConfig(curSpecs, serverName); 
      wasPMIConfigs.put(serverName, curConfig); 
   } catch (PmiException e) {
      // The path is joined again with '/' after each part for the message; for example {a, b}
      // gives a/b/.
      sbuf.setLength(0); 
      for (int i = 0; i < fullPath.length; i++) {
         sbuf.append(fullPath[i]).append("/"); 
      }
      if (isRAS1Tracing&&isRAS1Error)
         ras1Error("setInstruLevel", "Can not setup IL level, " + 
                   "PmiMsg: for " + sbuf.toString() + " at " + serverName + 
                   " PmiClient's errmsg: " + ibmPmiClient.getErrorMessage()); 
      String[] errVars = new String[3]; 
      errVars[0] = sbuf.toString(); 
      errVars[1] = serverName; 
      errVars[2] = ibmPmiClient.getErrorMessage(); 
      throw new KWEPMIException(2, 118, errVars);                
   }
	
   if (isRAS1Tracing&&isRAS1FlowPublic)
      ras1Exit("setInstruLevel"); 
      
   }

   /**
    * This method take PMI samples for a particular server
    * @param serverName is the WAS instance name
    * @return an arrayList that contains samples
    * @throws KWEPMIException
    */
   public ArrayList takeSamples(String serverName) throws KWEPMIException {
		
      if (isRAS1Tracing&&isRAS1FlowPublic)
         ras1Entry("takeSamples"); 
   
      if (isRAS1Tracing&&isRAS1State)
         ras1State("takeSamples","WAS server is: " + serverName);   
      KWEPMIConfig	curConfig = null; 
   
      //first check whether this is a correct WAS server name or not 
      Integer status = (Integer) wasStatus.get(serverName); 
      if (status == null) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("takeSamples", "[" + serverName + "] " + "Wrong WAS server name"); 
         String [] errVars = new String[1]; 
         errVars[0] = serverName; 
         throw new KWEPMIException(2, 105, errVars);	         				
      }
   
      if (status.intValue() != 3) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("takeSamples", "[" + serverName + "] " + "The WAS server instance stopped"); 
         String [] errVars = new String[1]; 
         errVars[0] = serverName; 
         throw new KWEPMIException(2, 107, errVars);
      } //end of if		
				
      try {
         // Needs a config from getPmiNameSpaces or setInstruLevel; without one, (1, 115) is
         // thrown.
         curConfig = getCachedPmiConfig(serverName);
      } catch (KWEPMIException e) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("takeSamples", e.toString()); 
         throw e;
      }

   	// Samples follow the order of the returned collections. A bean module adds four, a web app
   	// module two, transaction and connection pool one each, plus the shared row added last.
   	ArrayList allSamples = new ArrayList(8); 
   	KWEPMISample tempSam = null; 
   	CpdCollection[] cpdCols = null; 
   
   	try {
   	   // One recursive fetch covers every top-level descriptor in the config.
   	   cpdCols = p_getPmiData(curConfig.pdList, true);
   	} catch (KWEPMIException e) {
   	   if (isRAS1Tracing&&isRAS1Error)
            ras1Error("takeSamples", e.toString()); 
   	   throw e;
   	}
   	
   	// JVM, thread pool and session fields are joined into one string that becomes the final
   	// sample's single row.
   	StringBuffer sbuf = new StringBuffer(); 
   	for (int i = 0; i < cpdCols.length; i++) {
   		// Null entries in the result are skipped, so a module with no data adds nothing.
   		if (cpdCols[i] == null)
   			continue;
   		
   		if (cpdCols[i].getDescriptor().getModuleName().equals("beanModule")) {
   			// Container and object pool rows split the bean module's direct counters between them;
   			// see packContainer.
   			tempSam = packContainer(cpdCols[i], curConfig); 
   			allSamples.add(tempSam);
   			tempSam = packObjectPool(cpdCols[i], curConfig); 
   			allSamples.add(tempSam);  			
   			tempSam = packEJB(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 
   			tempSam = packEJBMethod(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 

   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("webAppModule")) {
   			tempSam = packWebApp(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 
   			tempSam = packServlet(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 
   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("transactionModule")) {
   			tempSam = packTransaction(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 
   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("connectionPoolModule")) {
   			tempSam = packDBConnection(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 
   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("jvmRuntimeModule")) {
   			sbuf.append(this.packJVMRuntime(cpdCols[i], curConfig)); 
   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("threadPoolModule")) {
   			sbuf.append(this.packThreadPools(cpdCols[i], curConfig, serverName)); 
   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("servletSessionsModule")) {
   			sbuf.append(this.packHTTPSession(cpdCols[i], curConfig)); 
   		} 
   			
   	}
   		
	// Added even when the row is empty. Constructed with 1, as in getAppServerSample.
	tempSam = new KWEPMISample(1); 
	tempSam.addARow(sbuf.toString()); 
	allSamples.add(tempSam); 			
	
   if (isRAS1Tracing&&isRAS1State) {
      ras1State("takeSamples", "WAS server instance is: " + serverName); 
      ras1State("takeSamples", allSamples);  	
   }
   						
   if (isRAS1Tracing&&isRAS1FlowPublic)
      ras1Exit("takeSamples");   	
	
   return allSamples; 	
}

   // check whether a resource name end with a JSP reference. 
   private boolean isJSP(String name) {   	
   	// A name matches if it ends with any entry of JSP_SUFFIX; an empty array matches nothing.
   	int size = JSP_SUFFIX.length; 
   	
    for (int i = 0; i < size; i++) {
		if (name.endsWith(JSP_SUFFIX[i])) {
   		return true; 
   	}
   }  
 	
   return false; 
   
   }

	private	String packACpdCollection(CpdCollection tempCollection)	{
   if (isRAS1Tracing&&isRAS1FlowPrivate)
      ras1Entry("packACpdCollection"); 
   	
	StringBuffer sbuf = new StringBuffer(1000); 
				
   CpdData [] dataMembers = null; 
   int [] dataIds = null; 
   String [] was35StyleNames = null; 
   	
	// With no data members the result is an empty string, so callers can append it without a
	// check.
	int numCpds = tempCollection.numDataMembers();
	if (numCpds > 0) {
		dataMembers = tempCollection.dataMembers();
		
		// The canonical name table is picked by the descriptor's module name. The two submodule
		// names use their parent module's table.
		if (tempCollection.getDescriptor().getModuleName().equals("beanModule"))
      	was35StyleNames = CN_EJB; 
      else if (tempCollection.getDescriptor().getModuleName().equals("webAppModule")) 
      	was35StyleNames = CN_WEBAPP; 
      else if (tempCollection.getDescriptor().getModuleName().equals("transactionModule"))
      	was35StyleNames = CN_TRANSACTION; 
      else if (tempCollection.getDescriptor().getModuleName().equals("connectionPoolModule"))
      	was35StyleNames = CN_DBPOOL; 
      else if (tempCollection.getDescriptor().getModuleName().equals("jvmRuntimeModule"))
      	was35StyleNames = CN_RUNTIME; 
      else if (tempCollection.getDescriptor().getModuleName().equals("threadPoolModule"))
      	was35StyleNames = CN_THREADPOOL; 
      else if (tempCollection.getDescriptor().getModuleName().equals("servletSessionsModule"))
    	  was35StyleNames = CN_HTTPSESSION; 
      // sub module
      else if (tempCollection.getDescriptor().getModuleName().equals("webAppModule.servlets"))
    	  was35StyleNames = CN_WEBAPP; 
      // sub module
      else if (tempCollection.getDescriptor().getModuleName().equals("beanModule.methods"))
    	  was35StyleNames = CN_EJB; 
	
		for (int i = 0; i < numCpds; i++) {
		   // Only the first data id names the counter. It indexes the table directly, so every id
		   // must lie inside that table.
		   dataIds =  dataMembers[i].getDescriptor().getDataIds(); 
		   // For example, id 2 in a bean collection appends CN_EJB[2]=value followed by the
		   // delimiter.
		   sbuf.append(was35StyleNames[dataIds[0]]).append('=').append(getPerfValue(dataMembers[i].getValue()))
		   .append(delimiter);
	   }  	   
	}
	if (isRAS1Tracing&&isRAS1FlowPrivate)
	   ras1Exit("packACpdCollection");   
	
		return sbuf.toString(); 
}    


   // packJVMRuntime： pack entries for JVM statistics
	private	String packJVMRuntime(CpdCollection tempCollection, KWEPMIConfig curConfig) {
	if (isRAS1Tracing&&isRAS1FlowPrivate)
	   ras1Entry("packJVMRuntime");
	   	
	StringBuffer sbuf = new StringBuffer(1000);
	
	// With no root entry the result is an empty string, without even a jvm_il field.
	KWEPMIEntry jvmEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("jvmRuntimeModule");
	if (jvmEntry != null) {
	   int		instruLevel = jvmEntry.instruLevel; 
	   sbuf.append("jvm_il").append('=').append(instruLevel)
	   .append(delimiter);  
	
	   // A level of 0 or less writes only jvm_il.
	   if (instruLevel > 0)	{		
			sbuf.append(packACpdCollection(tempCollection));
      }
   }
   
   if (isRAS1Tracing&&isRAS1FlowPrivate)
      ras1Exit("packJVMRuntime");   
	
		return sbuf.toString();
 }  	
 	
   // packThreadPools： pack entries for the ORB and web container thread pools
	private	String packThreadPools(CpdCollection tempCollection, KWEPMIConfig curConfig, String serverName) {
   if (isRAS1Tracing&&isRAS1FlowPrivate)
      ras1Entry("packThreadPools");

	StringBuffer sbuf = new StringBuffer(1000);
	String tempStr = null; 
	CpdCollection [] threadPoolCols = null; 
	CpdData [] dataMembers = null; 
	int [] dataIds = null; 
	String [] was35StyleNames = null; 	
	KWEPMIEntry	threadEntry = null; 
	
	// The module part writes thread_il, plus module counters when the level is above zero. It is
	// skipped when the module has no root entry, but the named pools below are still processed.
	threadEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("threadPoolModule");
	if (threadEntry != null) {
	   int        instruLevel = threadEntry.instruLevel; 
       sbuf.append("thread_il").append('=').append(instruLevel)
	   .append(delimiter);  

	   if (instruLevel > 0)
	       sbuf.append(packACpdCollection(tempCollection));
    }
	
	// Configured sizes from getWASInstances. They are null when that run found no ORB or web
	// container config for this server.
	Integer orbThreadPoolSize = (Integer)orbThreadPoolConfInfo.get(serverName); 						
	Integer webContainerThreadPoolSize = (Integer)webContainerThreadPoolConfInfo.get(serverName); 	

	// Only the ORB and servlet engine pools are reported. Other pools, and pools missing from the
	// config, are skipped.
	int numCols = tempCollection.numSubcollections(); 	
	if (numCols > 0) {
		threadPoolCols = tempCollection.subcollections(); 

		for (int i = 0; i < numCols; i++)	{
		   int numMembers = threadPoolCols[i].numDataMembers(); 
		   int instruLevel; 
		   // Each pool's fields go into the same string as the module fields.
		   if (threadPoolCols[i].getDescriptor().getName().equals("ORB.thread.pool")){
		      was35StyleNames = CN_ORB_THREADPOOL; 
		      threadEntry = (KWEPMIEntry)curConfig.threadPools.get("ORB.thread.pool"); 
		      if (threadEntry == null)
		          continue; 
		          		      
		      instruLevel = threadEntry.instruLevel; 
           sbuf.append("otp_il").append('=').append(instruLevel)
			  .append(delimiter);
			  // configuredMaxSize follows otp_il only when a size was cached.
			  if (orbThreadPoolSize != null) {
			     sbuf.append("configuredMaxSize").append('=').append(orbThreadPoolSize)
			     .append(delimiter);
			  }				  				  
		   } else if (threadPoolCols[i].getDescriptor().getName().equals("Servlet.Engine.Transports")){
		      was35StyleNames = CN_WC_THREADPOOL; 
            threadEntry = (KWEPMIEntry)curConfig.threadPools.get("Servlet.Engine.Transports"); 
            if (threadEntry == null)
                continue; 
                
	        instruLevel = threadEntry.instruLevel; 		
 	       sbuf.append("wc_il").append('=').append(instruLevel)
		   .append(delimiter);
			  if (webContainerThreadPoolSize != null) {
			     sbuf.append("webContainerConfiguredMaxSize").append('=').append(webContainerThreadPoolSize)
			     .append(delimiter);
			  }				  				  	
		   } else {		   
		      continue; 
		   }
		   
		   // Pool counters use the pool's own name table, indexed by the first data id, and only
		   // when that pool's level is above zero.
		   if (numMembers > 0 && instruLevel > 0) {
			dataMembers = threadPoolCols[i].dataMembers();			
			for (int j = 0; j < numMembers; j++) {
				dataIds =  dataMembers[j].getDescriptor().getDataIds(); 
				sbuf.append(was35StyleNames[dataIds[0]])
				.append('=').append(getPerfValue(dataMembers[j].getValue())).append(delimiter);
			}
		}
	}
	}
	
	if (isRAS1Tracing&&isRAS1FlowPrivate)
	    ras1Exit("packThreadPools");   

		return sbuf.toString();
	}
       	
   // packHTTPSession： pack entries for Web HTTP session 
   private String packHTTPSession(CpdCollection tempCollection, KWEPMIConfig curConfig) {
   if (isRAS1Tracing&&isRAS1FlowPrivate)
      ras1Entry("packHTTPSession"); 
	   
	StringBuffer sbuf = new StringBuffer(1000); 
	
	// Same pattern as packJVMRuntime: session_il, then counters only when the level is above zero.
	KWEPMIEntry sessionEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("servletSessionsModule"); 
	if (sessionEntry != null) {		
	   int instruLevel = sessionEntry.instruLevel; 
	   sbuf.append("session_il").append('=').append(instruLevel)
	   .append(delimiter);
	
		if (instruLevel > 0)
			sbuf.append(packACpdCollection(tempCollection));
		}

	if (isRAS1Tracing&&isRAS1FlowPrivate)
	   ras1Exit("packHTTPSession");   
		return sbuf.toString();
   }

    private KWEPMISample packContainer(CpdCollection tempCollection, KWEPMIConfig curConfig) {
    	if(isRAS1Tracing && isRAS1FlowPrivate)
    		ras1Entry("packContainer");

		int[] dataIds =null;
		CpdData[] dataMembers = null;
		// Holds at most one row, and none when beanModule has no root entry.
		KWEPMISample tempSam = new KWEPMISample(2);
		StringBuffer sbuf = new StringBuffer();
		
		KWEPMIEntry containerEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
		
		if (containerEntry != null) {
			int instruLevel = containerEntry.instruLevel;
			
			// we only support the default container.
			sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
			sbuf.append("cont_il").append('=').append(instruLevel).append(delimiter);
			
			// Only the module's direct data members are read; bean subcollections are left to
			// packEJB.
			int numMembers = tempCollection.numDataMembers();
		
			// A level of zero keeps the row but with only cont_name and cont_il.
			if (numMembers>0 && instruLevel>0) {
				dataMembers = tempCollection.dataMembers();
		
				for (int i=0; i<numMembers; i++) {
		
					dataIds = dataMembers[i].getDescriptor().getDataIds();
					// Counters with a first data id up to 18 go into this row; those above 18 go
					// to packObjectPool. For example id 5 lands here and id 19 in the pool row.
					if (dataIds[0] <= 18) {
						sbuf.append(KWEPMICanonicalNames.CN_EJB[dataIds[0]]).append('=').append(getPerfValue(dataMembers[i].getValue())).append(delimiter);
					}
				} // end-for: numMembers
			} // end-if: numMembers
		
			// add one row for this level.
			tempSam.addARow(sbuf.toString());
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packContainer");
			
		return tempSam;
	}

	private KWEPMISample packObjectPool(CpdCollection tempCollection, KWEPMIConfig curConfig) {

		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packObjectPool");

		int[] dataIds =null;
		CpdData[] dataMembers = null;
		// Same shape as packContainer, but keeps only the counters above the split.
		KWEPMISample tempSam = new KWEPMISample(4);
		StringBuffer sbuf = new StringBuffer();
		
		KWEPMIEntry containerEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
		
		if (containerEntry != null) 
		{
			int instruLevel = containerEntry.instruLevel;
			
			// we only support the default container.
			sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
			sbuf.append("cont_il").append('=').append(instruLevel).append(delimiter);
			
			int numMembers = tempCollection.numDataMembers();
		
			if (numMembers>0 && instruLevel>0) {
				dataMembers = tempCollection.dataMembers();
		
				for (int i=0; i<numMembers; i++) {
					dataIds = dataMembers[i].getDescriptor().getDataIds();
					
					// The exact complement of packContainer's test, so each direct counter appears
					// in exactly one of the two rows.
					if (dataIds[0] > 18) {
						sbuf.append(KWEPMICanonicalNames.CN_EJB[dataIds[0]]).append('=').append(getPerfValue(dataMembers[i].getValue())).append(delimiter);
					}
					
				} // end-for: numMembers
			} // end-if: numMembers
		
			// add one row for this level.
			tempSam.addARow(sbuf.toString());
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packObjectPool");
			
		return tempSam;
	}

	private KWEPMISample packEJB(CpdCollection tempCollection, KWEPMIConfig curConfig) {

    	if(isRAS1Tracing && isRAS1FlowPrivate)
    		ras1Entry("packEJB");

		// One row per bean subcollection whose name is in ejbBeans; beans not listed there are
		// skipped.
		KWEPMISample tempSam = new KWEPMISample(5);
		StringBuffer sbuf = new StringBuffer(1000);

		CpdCollection[] cpdCols = null;	
		KWEPMIEntry ejbEntry = null;
		String tempName = null;
		
		// one row per configured EJB.
		int numCols = tempCollection.numSubcollections();
		if (numCols > 0) {

			cpdCols = tempCollection.subcollections();
			
			for (int i=0; i<numCols; i++) {
				tempName = cpdCols[i].getDescriptor().getName();
				ejbEntry = (KWEPMIEntry)curConfig.ejbBeans.get(tempName);
				
				if (ejbEntry != null) {
					int instruLevel = ejbEntry.instruLevel;
					sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
					sbuf.append("bean_name").append('=').append(tempName).append(delimiter);
					sbuf.append("bean_il").append('=').append(instruLevel).append(delimiter);
										
					// A bean with level 0 or less still gets a row, holding only names and
					// bean_il.
					if (instruLevel > 0) {
						sbuf.append(packACpdCollection(cpdCols[i]));
					}
					
					// sbuf is reset after each bean so that rows stay separate.
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
			}
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packEJB");
			
		return tempSam;
	}
	
	private KWEPMISample packEJBMethod(CpdCollection tempCollection, KWEPMIConfig curConfig) {
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packEJBMethod");

		String tempEJBName = null;
		String tempMethodName = null;
		
		HashMap methodsMap = null;
		
		CpdCollection[] ejbCols = null;	
		CpdCollection ejbMethodSubCol = null;
		CpdCollection[] methodCols = null;
		
		KWEPMISample tempSam = new KWEPMISample(6);
		StringBuffer sbuf = new StringBuffer(1000);

		KWEPMISubEntry ejbMethodSubEntry = null;
		KWEPMIEntry methodEntry = null;
		
		// Each bean subcollection is expected to hold the methods submodule as its first
		// subcollection, whose own subcollections are the methods.
		int numEJBs = tempCollection.numSubcollections();
		int numMethods = 0;
		
		if (numEJBs > 0) {

			ejbCols = tempCollection.subcollections();

			for (int i=0; i<numEJBs; i++) {

				// prune the null reference collection cases.
				if (ejbCols[i].numSubcollections() == 0) {
				    // Beans with no subcollections have no methods submodule, and skipping them
				    // avoids calling getSubcollection(0).
				    continue;
				}
				
				tempEJBName = ejbCols[i].getDescriptor().getName();
				// methods combine into one collection.
				ejbMethodSubCol = ejbCols[i].getSubcollection(0);
				// The bean must have a methods entry in the config, or no row is written for it.
				ejbMethodSubEntry = (KWEPMISubEntry)curConfig.methodBeans.get(tempEJBName);
				
				if (ejbMethodSubEntry != null) {
					// The summary row uses the submodule's own level and the literal method name
					// ALL_Methods_Summary.
					int instruLevel = ejbMethodSubEntry.instruLevel;
					sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
					sbuf.append("bean_name").append('=').append(tempEJBName).append(delimiter);
// add the sumary info also.
					sbuf.append("mthd_name").append('=').append("ALL_Methods_Summary").append(delimiter);
					sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
					
					if (instruLevel>0) {
						sbuf.append(packACpdCollection(ejbMethodSubCol));
					}
					
					// The summary row always precedes that bean's method rows.
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
					
					// EJB methods sub-tree
					methodsMap = ejbMethodSubEntry.rsContained;
					// Then one row per method present both in PMI data and in rsContained. A -1
					// placeholder summary still lists its methods.
					numMethods = ejbMethodSubCol.numSubcollections();
					if (numMethods>0) {
						methodCols = ejbMethodSubCol.subcollections();
						for (int j=0; j<numMethods; j++) {
							tempMethodName = methodCols[j].getDescriptor().getName();
							methodEntry = (KWEPMIEntry)methodsMap.get(tempMethodName);
							
							if (methodEntry != null) {
								// instruLevel is reused, now holding the method's level.
								instruLevel = methodEntry.instruLevel;
								sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
								sbuf.append("bean_name").append('=').append(tempEJBName).append(delimiter);
								sbuf.append("mthd_name").append('=').append(tempMethodName).append(delimiter);
								sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
								
								if (instruLevel>0) {
									sbuf.append(packACpdCollection(methodCols[j]));
								} 
								
								tempSam.addARow(sbuf.toString());
								sbuf.setLength(0);
							}	// end-if: method
						}// end-for: methods
					} // end-if: methods
				} // end-if:  bean method
			} // end-for: bean method
		} // end-if: bean

		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packEJBMethod");
			
		return tempSam;
	}
	
	/**
	 * pack the web application statistics: a server-level summary row
	 * followed by one row per configured web application.
	 */
	private KWEPMISample packWebApp(CpdCollection tempCollection, KWEPMIConfig curConfig) {
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packWebApp");
			
		// The first row is the server-level summary; one row per configured application follows.
		KWEPMISample tempSam = new KWEPMISample(8);
		StringBuffer sbuf = new StringBuffer(1000);
	
		CpdCollection[] webAppCols = null;	
		CpdCollection webAppServletCol = null;
		String tempName = null;
		
		KWEPMIEntry webAppEntry = null;
		KWEPMISubEntry webAppServletsEntry = null;
		
		// set up the web application summary information from the CpdCollection.
		webAppEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("webAppModule");
		// Without a webAppModule root entry no summary row is written, but the per-application
		// rows below are still built.
		if (webAppEntry != null) {
			int instruLevel = webAppEntry.instruLevel;
			sbuf.append("appl_name").append('=').append("Server_Level_Summary").append(delimiter);
			// summary=1 marks the server-level row; per-application rows carry no summary field.
			sbuf.append("summary").append('=').append(1).append(delimiter);
			sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
			
			tempCollection.numDataMembers();
			if (instruLevel > 0) {
				sbuf.append(packACpdCollection(tempCollection));
			}
			
			// add one row for this level.
			tempSam.addARow(sbuf.toString());
			sbuf.setLength(0);
		}
		
		// one row per configured web application.
		int numCols = tempCollection.numSubcollections();
		// Each subcollection is one web application, matched by name against webApplications.
		if (numCols > 0) {

			webAppCols = tempCollection.subcollections();
			
			for (int i=0; i<numCols; i++) {
				tempName = webAppCols[i].getDescriptor().getName();
				webAppEntry = (KWEPMIEntry)curConfig.webApplications.get(tempName);
				
				if (webAppEntry != null) {
					int instruLevel = webAppEntry.instruLevel;
					sbuf.append("appl_name").append('=').append(tempName).append(delimiter);
					sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
					
					int numMembers = webAppCols[i].numDataMembers();
					// Application counters are added only when data is present and the level is
					// above zero.
					if (numMembers > 0 && instruLevel>0) {
						sbuf.append(packACpdCollection(webAppCols[i]));
					}
										
					// Servlet submodule fields are appended to the same application row, after
					// websub_il, using the first subcollection.
					webAppServletsEntry = (KWEPMISubEntry)curConfig.webAppServlets.get(tempName);
					if (webAppServletsEntry != null) {
						instruLevel = webAppServletsEntry.instruLevel;
						sbuf.append("websub_il").append('=').append(instruLevel).append(delimiter);
						
						if (instruLevel > 0) {
							// combine all servlets to one collection.
							webAppServletCol = webAppCols[i].getSubcollection(0);
							// A missing servlets subcollection leaves the row with only websub_il
							// for that part.
							if (webAppServletCol != null) {
								sbuf.append(packACpdCollection(webAppServletCol));
							}
						}
					}
					
					// add one row for this level.
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
			}
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packWebApp");
			
		return tempSam;
	}

	private KWEPMISample packServlet(CpdCollection tempCollection, KWEPMIConfig curConfig) {
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packServlet");

		String tempWebAppName = null;
		String tempServletName = null;
		
		HashMap servletsMap = null;
		
		CpdCollection[]  webAppCols = null;	
		CpdCollection  webAppSubCol = null;
		CpdCollection[]  servletCols = null;
		
		// One row per servlet that is both in PMI data and cached in its application's rsContained
		// map.
		KWEPMISample tempSam = new KWEPMISample(9);
		StringBuffer sbuf = new StringBuffer(1000);
		KWEPMISubEntry webAppSubEntry = null;
		KWEPMIEntry servletEntry = null;
		
		int numWebApps = tempCollection.numSubcollections();
		
		if (numWebApps > 0) {
			webAppCols = tempCollection.subcollections();
			for (int i=0; i<numWebApps; i++) {
				
				// prune the null reference collection cases.
				if (webAppCols[i].numSubcollections() == 0) {
					// Applications with no subcollections have no servlets submodule and are
					// skipped before getSubcollection(0).
					continue;
				}
				
				tempWebAppName = webAppCols[i].getDescriptor().getName();

				// combine servlets to one collection.
				webAppSubCol = webAppCols[i].getSubcollection(0);	
				// Applications without a servlets entry in the config add no rows.
				webAppSubEntry = (KWEPMISubEntry)curConfig.webAppServlets.get(tempWebAppName);
				if (webAppSubEntry != null) {
					servletsMap = webAppSubEntry.rsContained;
					
					// The servlets are the subcollections of the submodule collection.
					int numServlets = webAppSubCol.numSubcollections();
					if (numServlets>0) {
						servletCols = webAppSubCol.subcollections();
						for (int j=0; j<numServlets; j++) {
							tempServletName = servletCols[j].getDescriptor().getName();
							servletEntry = (KWEPMIEntry)servletsMap.get(tempServletName);
								
							if (servletEntry != null) {
								int instruLevel = servletEntry.instruLevel;
								sbuf.append("appl_name").append('=').append(tempWebAppName).append(delimiter);
								sbuf.append("svlt_name").append('=').append(tempServletName).append(delimiter);
								sbuf.append("serve_il").append('=').append(instruLevel).append(delimiter);
								// is_jsp=2 is added only for names with a JSP suffix; other
								// servlets carry no is_jsp field.
								if (isJSP(tempServletName)) {
									sbuf.append("is_jsp").append('=').append(2).append(delimiter);	
								}
								
								if (instruLevel>0) {
									sbuf.append(packACpdCollection(servletCols[j]));
								}
	
								tempSam.addARow(sbuf.toString());
								sbuf.setLength(0);
							}	// end-if: servlet
						}	// end-for: servlet
					}	// end-if: servlet
				}	// end-if: web app servlet
			}	// end-for: web app
		}	// end-if: web app

		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packServlet");
			
		return tempSam;
	}

	private KWEPMISample packTransaction(CpdCollection tempCollection, KWEPMIConfig curConfig) {

		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packTransaction");

		// Unlike the other packers, this one adds a row even when transactionModule has no root
		// entry; that row is then an empty string.
		KWEPMISample tempSam = new KWEPMISample(3);
		StringBuffer sbuf = new StringBuffer(1000);
		
		KWEPMIEntry tranEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("transactionModule");
		
		if (tranEntry != null) 
		{
			int instruLevel = tranEntry.instruLevel;
			
	// we only support the default container.
			sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
			// summary=1 is always written here, since transactions are reported only at server
			// level.
			sbuf.append("summary").append('=').append(1).append(delimiter);
			sbuf.append("trans_il").append('=').append(instruLevel).append(delimiter);
	
			if (instruLevel > 0) {
				sbuf.append(packACpdCollection(tempCollection));
			}
		} 
		
		tempSam.addARow(sbuf.toString());
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packTransaction");
			
		return tempSam;
	}
	
	/**
	 * pack The database connection pool statistics info.
	 * 
	 * datasource stats includes:
	 *    the server-level summary information.
	 *    the information of each configured datasource.
	 */
	private KWEPMISample packDBConnection(CpdCollection tempCollection, KWEPMIConfig curConfig) {

		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packDBConnection");
			
		
		// The summary row comes first when the module root entry exists, then one row per
		// configured data source.
		KWEPMISample tempSam = new KWEPMISample(7);
		StringBuffer sbuf = new StringBuffer(1000);
	
		CpdCollection[] dbPoolCols = null;	
		String tempName = null;
		int instruLevel;
		
		KWEPMIEntry dbPoolEntry = null;
		
		// set up the connection pool summary information from the CpdCollection.
		dbPoolEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("connectionPoolModule");

		// The summary row uses the module's direct counters only.
		if (dbPoolEntry != null) {
			instruLevel = dbPoolEntry.instruLevel;
			sbuf.append("dbname").append('=').append("Server_Level_Summary").append(delimiter);
			sbuf.append("summary").append('=').append(1).append(delimiter);
			sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
			
			if (instruLevel > 0){
				sbuf.append(packACpdCollection(tempCollection));
			}
			
			// add one row for this level.
			tempSam.addARow(sbuf.toString());
			sbuf.setLength(0);
		}
		
		// one row per configured datasource.
		int numCols = tempCollection.numSubcollections();
		if (numCols > 0) {

			dbPoolCols = tempCollection.subcollections();
			
			for (int i=0; i<numCols; i++) {
				tempName = dbPoolCols[i].getDescriptor().getName();
				// Only data sources listed in the config produce rows.
				dbPoolEntry = (KWEPMIEntry)curConfig.dataSources.get(tempName);
				
				if (dbPoolEntry != null) {
					instruLevel = dbPoolEntry.instruLevel;
					sbuf.append("dbname").append('=').append(tempName).append(delimiter);
					sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
					
					// set the connection pool configured size.
					Integer poolSize = (Integer)dsConnectionPoolConfigInfo.get(tempName);
					// The configured size comes from getWASInstances and is matched by data source
					// name.
					if (poolSize != null) {
						sbuf.append("connectionPoolConfiguredMaxSize").append('=').append(poolSize).append(delimiter);
					}
					
					// Per-source counters are added only when that source's level is above zero.
					if (instruLevel > 0) {
						sbuf.append(packACpdCollection(dbPoolCols[i]));
					}
					
					// add one row for this level.
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
			}
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packDBConnection");
			
		return tempSam;
	}

	/**
	 * Get the PMI statistics value from the CpdValue instance, and covert it to 
	 * a String type according to the type of the value.
	 * @param pmiValue	a CpdValue
	 * @return A String type value.
	 */
    private String getPerfValue(CpdValue pmiValue) {
		String value;

		// Type codes map to the CpdValue subclasses cast below. An unknown type returns null,
		// which StringBuffer.append prints as the text null.
		int type = pmiValue.getType();
		switch (type) {
		// INT case.
		case 1:
			CpdInt pint = (CpdInt)pmiValue;
			value = Integer.toString(pint.intValue());
			break;

		// Long case.
		case 2:
			CpdLong plong = (CpdLong)pmiValue;
			value = Long.toString(plong.longValue());
			break;

		// Double case.
		case 3:
			CpdDouble pdouble = (CpdDouble)pmiValue;
			// Doubles are rounded to three decimals before formatting.
			value = Double.toString(round(pdouble.doubleValue()));
			break;

		// Stat case.
		case 4:
			CpdStat pstat = (CpdStat)pmiValue;
			// A Stat value prints as the rounded total, a slash and the count; for example total
			// 12.34567 with count 4 gives 12.346/4.
			value = new StringBuffer().append(round(pstat.total())).append(
					"/").append(pstat.count()).toString();
			break;

		// Load case.
		case 5:
			CpdLoad pload = (CpdLoad)pmiValue;
			// A Load value prints as the rounded integral, a slash and the weight; for example
			// integral 7.12345 gives 7.123 before the slash.
			value = new StringBuffer().append(round(pload.getIntegral())).append(
					"/").append(pload.getWeight()).toString();
			break;

		default:
			// unsupported value type
			value=null;
			break;
		}

		return value;
	}

	private double round(double dVal) {

		// Rounds to three decimals with Math.rint, so an exact half after scaling goes to the even
		// neighbour: 0.0625 gives 62.5, then 62, then 0.062. Likewise 2.71828 gives 2718.28, then
		// 2718, then 2.718.
		return Math.rint(dVal * 1000) / 1000;
	}

	/**
	 * get the cached WAS configuration info.
	 * @param serverName
	 * @return the cached configuration of the server
	 * @throws KWEPMIException if no configuration is cached for the server
	 */
	private KWEPMIConfig getCachedPmiConfig(String serverName) throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry("getCachedPmiConfig");
		}
		
		// Nothing is refreshed here; a missing entry throws (1, 115) naming the server.
		KWEPMIConfig curConfig = (KWEPMIConfig)wasPMIConfigs.get(serverName);
		if (curConfig == null) {
			if(isRAS1Tracing && isRAS1Error)
				ras1Error("getCachedPmiConfig",  
						new StringBuffer().append("Can not get WAS PMI namespace for server [").append(serverName).append("] ").toString());

			throw new KWEPMIException(1,
					115,
					new String[] {serverName});
		}
		
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit("getCachedPmiConfig");
		}
		
		return curConfig;
	}

    private CpdCollection p_getPmiData(PerfDescriptor perfDes, boolean isRecursive)
    throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPrivate) {
            ras1Entry(new StringBuffer("p_getPmiData_1 for [").append(perfDes.getFullName()).append("]").toString());
        }

        CpdCollection tempCollection = null;

        //Get CpdCollection
        try {
            // A true isRecursive asks PmiClient to include subcollections. The non-recursive calls
            // in this class rely only on the addressed collection's own level.
            tempCollection = ibmPmiClient.get(perfDes, isRecursive);
        } //End try
        catch (PmiException e) {
            //Error happened
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("p_getPmiData_1"
                  , new StringBuffer("Can not get PMI data for [").append(perfDes.toString()).append("] ").toString());
            } //End if
            // PMI errors become (2, 116), carrying the descriptor name and PmiClient's message.
            String[] errVars = new String[2];
            errVars[0] = perfDes.getFullName();
            errVars[1] = ibmPmiClient.getErrorMessage();
            throw new KWEPMIException(2, 116, errVars);
        } //End catch

        // A null result becomes (2, 117), so callers never receive a null collection.
        if (tempCollection == null) {
            //Error N/A
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("p_getPmiData_1", new StringBuffer("PMI data is null for [").append(perfDes.toString()).append("]").toString());
            } //End if

            String[] errVars = new String[1];
            errVars[0] = perfDes.getFullName();
            throw new KWEPMIException(2, 117, errVars);
        } //End if

        if (isRAS1Tracing && isRAS1FlowPrivate){
            ras1Exit("p_getPmiData_1");
        } //End if

        return tempCollection;
    }
    
    private CpdCollection[] p_getPmiData(PerfDescriptorList perfDesList, boolean isRecursive)
    throws KWEPMIException {
        // Descriptor names are gathered only when the entry trace will be written.
        if (isRAS1Tracing && isRAS1FlowPrivate){
            //Trace desc
            PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
            StringBuffer sbuf = new StringBuffer(1000);
            for (int i=0;i<allPerfDes.length;i++){            	
                sbuf.append(allPerfDes[i].getFullName()).append(" ");
            } //End for
            ras1Entry(new StringBuffer("p_getPmiData_2 for [").append(sbuf.toString()).append("] ").toString());
        } //End if

        CpdCollection[] tempCollection = null;

        //Get CpdCollection
        try {
            // One gets call covers the whole list. Callers check each returned element for null
            // before using it.
            tempCollection = ibmPmiClient.gets(perfDesList, isRecursive);
        } //try
        catch (PmiException e) {
            //Trace desc
            PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
            StringBuffer sbuf = new StringBuffer(1000);
            for (int i=0;i<allPerfDes.length;i++){            	
                sbuf.append(allPerfDes[i].getFullName()).append(" ");
            } //End for

            //Error happened
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("p_getPmiData_2", new StringBuffer("Can not get PMI data for [").append(sbuf.toString()).append("] ").toString());
            } //End if
            // The error variables are the joined descriptor names and PmiClient's last message.
            String[] errVars = new String[2];
            errVars[0] = sbuf.toString();
            errVars[1] = ibmPmiClient.getErrorMessage();
            throw new KWEPMIException(2, 116, errVars);
        } //catch

        if (tempCollection == null) {
            //Error N/A
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("p_getPmiData_2", new StringBuffer("PMI data is null for [").append(perfDesList.toString()).append("]").toString());
            } //if

            //Trace desc
            PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
            StringBuffer sbuf = new StringBuffer(1000);
            for (int i=0;i<allPerfDes.length;i++){            	
                sbuf.append(allPerfDes[i].getFullName()).append(" ");
            } //End for

            // For a null result the error variable is the list's toString, not the joined names.
            String[] errVars = new String[1];
            errVars[0] = perfDesList.toString();
            throw new KWEPMIException(2, 117, errVars);
        } //End if

        if (isRAS1Tracing && isRAS1FlowPrivate){
            ras1Exit("p_getPmiData_2");
        } //if

        return tempCollection;
    }
    

    //===============================================================================
    //Get a sample for the following Application Server resources:
    //   jvmRuntimeModule
    //   threadPoolModule
    //   servletSessionsModule
    //===============================================================================
    public KWEPMISample getAppServerSample(String serverName) throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("getAppServerSample");

        // Constructed with 1, the same value takeSamples uses for its shared row.
        KWEPMISample tempSam = new KWEPMISample(1);

        //StringBuffer
        StringBuffer sbuf = new StringBuffer(1000);

        //CpdCollection[]
        CpdCollection[] serverCols=null;

        KWEPMIConfig curConfig = null;
        // Unlike most sample methods, this one does not check wasStatus, only that a config is
        // cached.
        try{
            //Get/put PMIConfig stuff from/in the cache
            curConfig = getCachedPmiConfig(serverName);
        } //End try
        catch(KWEPMIException e){
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getAppServerSample", e.toString());

            throw e;
        } //End catch

        // With no JVM, session or thread pool descriptors the sample is returned with no rows.
        if(curConfig.pdAppServerList.numDescriptors()>0){
            //Get PMI data for all children at a time
            try{
                // One recursive fetch brings the thread pool subcollections that packThreadPools
                // needs.
                serverCols=p_getPmiData(curConfig.pdAppServerList, true);
            } //End try
            catch(KWEPMIException e){
                if (isRAS1Tracing && isRAS1Error)
                    ras1Error("getAppServerSample", e.toString());

                throw e;
            } //End catch

            int numCols=serverCols.length;

            if(numCols>0){
                //Pack a collection into sbuf's internal representation
                for (int i=0;i<numCols;i++){
                    // Null results are skipped; each module's fields are appended in the order of
                    // the returned collections.
                    if(serverCols[i]!=null){
                        if (serverCols[i].getDescriptor().getModuleName().equals("jvmRuntimeModule"))
                            sbuf.append(packJVMRuntime(serverCols[i], curConfig));
                        else if (serverCols[i].getDescriptor().getModuleName().equals("threadPoolModule"))
                            sbuf.append(packThreadPools(serverCols[i], curConfig, serverName));
                        else if (serverCols[i].getDescriptor().getModuleName().equals("servletSessionsModule"))
                            sbuf.append(packHTTPSession(serverCols[i], curConfig));
                    } //End if
                } //End for
            } //End if

            // One row holding the three packers' fields back to back.
            tempSam.addARow(sbuf.toString());
        } //End if

        if (isRAS1Tracing && isRAS1State)
            ras1State("getAppServerSample", tempSam);

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Exit("getAppServerSample");

        return tempSam;
    } //end method



    //===============================================================================
    //Get a sample for connection pools:
    //   (for a given serverName and dsName)
    //   PMIClient request is :
    //   p_getPmiData(PerfDescriptor perfDes, boolean isRecursive)
    //===============================================================================
    public KWEPMISample getDBConnectPoolSample(String serverName, String dsName) throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("getDBConnectPoolSample");

        //Validate the server name
        Integer status = (Integer) wasStatus.get(serverName);
        // The server must be in the status cache, otherwise (2, 105).
        if (status == null) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getDBConnectPoolSample", new StringBuffer().append("[").append(serverName).append("] ").append("Wrong WAS server name").toString());

            String[] errVars = new String[1];
            errVars[0] = serverName;
            throw new KWEPMIException(2, 105, errVars);
        } //End if

        //Check to see if the WAS server is alive
        if (status.intValue() != 3) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getDBConnectPoolSample", new StringBuffer().append("[").append(serverName).append("] ").append("The WAS server instance stopped").toString());

            String[] errVars = new String[1];
            errVars[0] = serverName;
            throw new KWEPMIException(2, 107, errVars);
        } //End if

        KWEPMIConfig curConfig = null;
        try {
            //Get/put PMIConfig stuff from/in the cache
            curConfig = getCachedPmiConfig(serverName);
        } //End try
        catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getDBConnectPoolSample", e.toString());

            throw e;
        } //End catch

        //Check the connectionPoolModule
        KWEPMIEntry dsEntry = null;

        //Look up the connectionPoolModule entry in the root entries
        dsEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("connectionPoolModule");

        // With no connectionPoolModule spec the method returns an empty sample constructed with 7,
        // not an exception.
        if (dsEntry == null) {
            if (isRAS1Tracing && isRAS1FlowPublic)
                ras1Exit(new StringBuffer().append("getDBConnectPoolSample").append(" - empty sample: [pmiModule - ").append("connectionPoolModule").append(" ServerName - ").append(serverName).append("]").toString());

            return new KWEPMISample(7);
        } //End if

        CpdCollection dbCol = null;
        PerfDescriptor dbPd = null;
        boolean isRecursive = false;
        String[] fullPath = null;

        //Begin processing
        if (dsName == null) //Get details on all datasources
        {
            // A null dsName fetches the whole module recursively. packDBConnection turns it into a
            // summary row plus one row per cached data source.
            fullPath = new String[] { adminConfigNodeName, //root Node name
                serverName, //server name
                "connectionPoolModule" }; //pmi module name

            dbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = true;
        } else if (dsName.equals("Server_Level_Summary")) //Get a server-level summary for all datasources
        {
            // Server_Level_Summary uses the same path without recursion, so only module-level
            // counters. dsEntry still holds the root entry, whose level is used below.
            fullPath = new String[] { adminConfigNodeName, //root Node name
                serverName, //server name
                "connectionPoolModule" }; //pmi module name

            dbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = false;
        } else //Get details on a single datasource
        {
            dsEntry = null;
            // A single data source must be in the config, or an empty sample is returned.
            dsEntry = (KWEPMIEntry) curConfig.dataSources.get(dsName);

            if (dsEntry == null) {
                if (isRAS1Tracing && isRAS1FlowPublic)
                    ras1Exit(new StringBuffer().append("getDBConnectPoolSample").append(" - empty sample: [DB Pool").append(" for DataSource - ").append(dsName).append(" ServerName - ").append(serverName).append("]").toString());

                return new KWEPMISample(7);
            } //End if

            // The path goes down to the data source, for example node, server,
            // connectionPoolModule, jdbc/DS.
            fullPath = new String[] { adminConfigNodeName, //root Node name
                serverName, //server name
                "connectionPoolModule", //pmi module name
                dsName }; //datasource name

            dbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = false;
        } //End if/else if/else

        try {
            // Any fetch error is traced and rethrown unchanged.
            dbCol = p_getPmiData(dbPd, isRecursive);
        } //End try
        catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getDBConnectPoolSample", e.toString());

            throw e;
        } //End catch

        KWEPMISample tempSam = null;
        if (dsName == null) //pack all data sources
        {
            tempSam = packDBConnection(dbCol, curConfig);
        } else {
            // A single row is built here for both the summary request and a single data source.
            tempSam = new KWEPMISample(7);
            //Pack data source details
            StringBuffer sbuf = new StringBuffer(1000);
            int instruLevel = dsEntry.instruLevel;
            
            sbuf.append("dbname").append('=').append(dsName).append(delimiter);            		
            Integer poolSize = (Integer)dsConnectionPoolConfigInfo.get(dsName);
            if (poolSize != null){
            	sbuf.append("connectionPoolConfiguredMaxSize").append('=').append(poolSize).append(delimiter);            		
            }
            
            // For the summary request, summary=1 follows the name and any pool size.
            if (dsName.equals("Server_Level_Summary"))
            {
            	sbuf.append("summary").append('=').append(1).append(delimiter);            		
            }

            sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);            		
            // Counters come from the fetched collection's own data members only.
            if (instruLevel > 0)
            {
                sbuf.append(packACpdCollection(dbCol));
            } //End if

            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);
        } //End if/else

        if (isRAS1Tracing && isRAS1State)
            ras1State("getDBConnectPoolSample", tempSam);

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Exit("getDBConnectPoolSample");

        return tempSam;

    } //End getDBConnectPoolSample method


    public KWEPMISample getApplicationSample(String serverName, String webAppName)
    throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("getApplicationSample");

        //Validate the server name
        Integer status = (Integer) wasStatus.get(serverName);
        if (status == null) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getApplicationSample", new StringBuffer().append("[").append(serverName).append("] ").append("Wrong WAS server name").toString());

            String[] errVars = new String[1];
            errVars[0] = serverName;
            throw new KWEPMIException(2, 105, errVars);
        } //End if

        //Check to see if the WAS server is alive
        if (status.intValue() != 3) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getApplicationSample", new StringBuffer().append("[").append(serverName).append("] ").append("The WAS server instance stopped").toString());

            String[] errVars = new String[1];
            errVars[0] = serverName;
            throw new KWEPMIException(2, 107, errVars);
        } //End if

        KWEPMIConfig curConfig = null;
        try {
            curConfig = getCachedPmiConfig(serverName);
        } //End try
        catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getApplicationSample", e.toString());

            throw e;
        } //End catch

        KWEPMIEntry webAppEntry = null;
        webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("webAppModule");

        // With no webAppModule spec the result is an empty sample constructed with 8.
        if (webAppEntry == null) {
            if (isRAS1Tracing && isRAS1FlowPublic)
                ras1Exit(new StringBuffer().append("getApplicationSample").append(" - empty sample: [pmiModule - ").append("webAppModule").append(" ServerName - ").append(serverName).append("]").toString());

            return new KWEPMISample(8);
        } //End if

        CpdCollection[] webAppCols = null;
        CpdCollection webAppCol = null;
        CpdCollection webAppServletCol = null;
        PerfDescriptor webAppPd = null;
        // A local list, separate from the config's descriptor lists.
        PerfDescriptorList pdList = new PerfDescriptorList();

        //Begin processing
        String[] fullPath = null;
        boolean isRecursive = false;
        KWEPMISubEntry webAppSubEntry = null;
        StringBuffer sbuf = new StringBuffer(1000);
        KWEPMISample tempSam;

        if (webAppName == null) //Get details on all webApps
        {
            //Add this path to the list: <root-node>/server/server_name/webAppModule
            fullPath = new String[] { adminConfigNodeName, //root Node name
                serverName, //server name
                "webAppModule" }; //pmi module

            // A null webAppName puts into one list the module path plus, for each cached web app,
            // its own path and its servlets submodule path.
            pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

            // The names come from the config, not from PMI, so applications missing from the
            // config are never requested.
            Set setWebAppNames = curConfig.webApplications.keySet();
            Iterator iterWebAppNames = setWebAppNames.iterator();

            String tempName;
            StringBuffer sbufFullName;

            while (iterWebAppNames.hasNext()) {
                tempName = (String) iterWebAppNames.next();
                //Add this path to the list: <root-node>/server/server_name/webAppModule/<webAppName>
                fullPath = new String[] { adminConfigNodeName, //root Node name
                        serverName, //server name
                        "webAppModule", //pmi module
                		tempName }; //webAppName

                pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

                //Add this path to the list: <root-node>/server/server_name/webAppModule/<webAppName>/webAppModule.servlets
                fullPath = new String[] { adminConfigNodeName, //root Node name
                        serverName, //server name
                        "webAppModule", //pmi module
                        tempName, //webAppName
                        "webAppModule.servlets" }; //subModule

                pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
            } //End while


            //Get all data in a single call to PMI API
            try {
                // isRecursive is still false, so each collection holds only its own level's
                // counters.
                webAppCols = p_getPmiData(pdList, isRecursive);
            } //End try
            catch (KWEPMIException e) {
                if (isRAS1Tracing && isRAS1Error)
                    ras1Error("getApplicationSample", e.toString());

                throw e;
            } //End catch

            // Collections are indexed by descriptor full name so each can be matched to its cached
            // web app.
            HashMap mapWebAppCols = new HashMap(webAppCols.length);

            sbufFullName = new StringBuffer(1000);
            for (int i = 0; i < webAppCols.length; i++) {
                if (webAppCols[i] != null) {
                    mapWebAppCols.put(webAppCols[i].getDescriptor().getFullName(), webAppCols[i]);
                } //End if
            } //End for

            tempSam = new KWEPMISample(8);

            //Get and process a server-level summary first

            sbufFullName.append("root").append('/').append(nodeName).append('/').append(serverName).append('/').append("webAppModule");

            // The key is root/nodeName/server/webAppModule, for example root/n1/s1/webAppModule.
            // With no matching collection the row keeps only name, summary and level.
            webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString());
            int instruLevel = webAppEntry.instruLevel;
            sbuf.append("appl_name").append('=').append("Server_Level_Summary").append(delimiter);
            sbuf.append("summary").append('=').append(1).append(delimiter);
            sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);

            // Counters are added only when both the level is above zero and the collection was
            // found.
            if (instruLevel > 0 && webAppCol != null) {
                sbuf.append(packACpdCollection(webAppCol));
            }

            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);

            //Process details for individual web apps
            iterWebAppNames = setWebAppNames.iterator();

            // A second pass over the same name set builds one row per application.
            while (iterWebAppNames.hasNext()) {
                tempName = (String) iterWebAppNames.next();

                sbufFullName.setLength(0);
                // For example, application shop on server s1 of node n1 gives
                // root/n1/s1/webAppModule/shop.
                sbufFullName.append("root").append('/').append(nodeName).append('/').append(serverName).append('/').append("webAppModule").append('/').append(tempName);

                webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString());
                webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(tempName);

                if (webAppEntry != null) {
                    instruLevel = webAppEntry.instruLevel;
                    sbuf.append("appl_name").append('=').append(tempName).append(delimiter);
                    sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);

                    if (instruLevel > 0 && webAppCol != null) {
                        sbuf.append(packACpdCollection(webAppCol));
                    } //End if

                    sbufFullName.setLength(0);
                    // The servlets submodule key is the application key plus
                    // /webAppModule.servlets.
                    sbufFullName.append("root").append('/').append(nodeName).append('/').append(serverName).append('/').append("webAppModule").append('/').append(tempName)
                    .append('/').append("webAppModule.servlets");

                    webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString());

                    //webAppSubEntry
                    webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(tempName);

                    // Without a servlets entry the row ends after the application's own fields.
                    if (webAppSubEntry != null) {
                        instruLevel = webAppSubEntry.instruLevel;
                        sbuf.append("websub_il").append('=').append(instruLevel).append(delimiter);

                        if (instruLevel > 0 && webAppCol != null) {
                            sbuf.append(packACpdCollection(webAppCol));
                        } //End if
                    } //End if

                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                } //End if
            } //End while
        } 
        else if (webAppName.equals("Server_Level_Summary")) //Get a server-level summary for all webApps
        {

            fullPath = new String[] { adminConfigNodeName, //root Node name
                serverName, //server name
                "webAppModule", //pmi module name
            };

            // Server_Level_Summary fetches the module without recursion and hands it to
            // packWebApp, which writes the summary row and then scans for application
            // subcollections.
            webAppPd = PmiClient.createPerfDescriptor(fullPath);

            //Get PMI data
            try {
                webAppCol = p_getPmiData(webAppPd, isRecursive);
            } //End try
            catch (KWEPMIException e) {
                if (isRAS1Tracing && isRAS1Error)
                    ras1Error("getApplicationSample", e.toString());

                throw e;
            } //End catch

            tempSam = packWebApp(webAppCol, curConfig);
        } 
        else //Process details for individual web apps
        {
            webAppEntry = null;
            // A named application must be in the config, or an empty sample is returned.
            webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(webAppName);

            if (webAppEntry == null) {
                if (isRAS1Tracing && isRAS1FlowPublic)
                    ras1Exit(new StringBuffer().append("getApplicationSample").append(" - empty sample: [Web Application - ").append(webAppName).append(" ServerName - ").append(serverName).append("]").toString());

                return new KWEPMISample(8);
            } //End if

            //Add this path to the list: <root-node>/server/server_name/webAppModule/<webAppName>
            fullPath = new String[] { adminConfigNodeName, //root Node name
                serverName, //server name
                "webAppModule", //pmi module
                webAppName }; //webAppName

            // The application path and its servlets submodule path are fetched together in one
            // call.
            pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

            //Add this path to the list: <root-node>/server/server_name/webAppModule/<webAppName>/webAppModule.servlets
            fullPath = new String[] { adminConfigNodeName, //root Node name
                serverName, //server name
                "webAppModule", //pmi module
                webAppName, //webAppName
                "webAppModule.servlets" }; //subModule

            pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

            //Get all data in a single call to PMI API
            try {
                webAppCols = p_getPmiData(pdList, isRecursive);
            } //End try
            catch (KWEPMIException e) {
                if (isRAS1Tracing && isRAS1Error)
                    ras1Error("getApplicationSample", e.toString());

                throw e;
            } //End catch

            tempSam = new KWEPMISample(8);

            //pack web app details
            sbuf.setLength(0);
            sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
            // The application's level is written whether or not its counters follow.
            sbuf.append("web_il").append('=').append(webAppEntry.instruLevel).append(delimiter);

            //webAppSubEntry
            webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(webAppName);
            if (webAppSubEntry != null) {
                sbuf.append("websub_il").append('=').append(webAppSubEntry.instruLevel).append(delimiter);
            } //End if

            // Every returned collection's counters go into one row, application first and then
            // servlets, skipping nulls. Levels are not checked again here.
            for (int i = 0; i < webAppCols.length; i++) {
                if (webAppCols[i] != null) {
                    sbuf.append(packACpdCollection(webAppCols[i]));
                } //End if
            } //End for

            tempSam.addARow(sbuf.toString());
        } //End if/else if/else

        if (isRAS1Tracing && isRAS1State)
            ras1State("getApplicationSample", tempSam);

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Exit("getApplicationSample");

        return tempSam;
    } //End getApplicationSample method

    public KWEPMISample getServletSample(String serverName, String webAppName, String servletName)
            throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("getServletSample");

        // KWE get status and throw exception if server is not running
        Integer status = (Integer) wasStatus.get(serverName);

        // Same status gate as the other sample methods: unknown names give 105 and non-running
        // servers give 107.
        if (status == null) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getServletSample", "[" + serverName + "] " + "Wrong WAS server name");

            String[] errVars = new String[1];
            errVars[0] = serverName;

            throw new KWEPMIException(2, 105, errVars);
        }

        if (status.intValue() != 3) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getServletSample", "[" + serverName + "] " + "The WAS server instance stopped");

            String[] errVars = new String[1];
            errVars[0] = serverName;

            throw new KWEPMIException(2, 107, errVars);
        }

        KWEPMIConfig curConfig = null;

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
        // With no webAppModule spec an empty sample constructed with 9 is returned.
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

        // A specific application other than the summary name narrows the request; null or
        // Server_Level_Summary falls through to the whole module.
        if (webAppName != null
                && !webAppName.equals("Server_Level_Summary")) { // one web application
            webAppEntry = null;

            // The application must be in the config, or an empty sample is returned.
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
            // An application without a cached servlets submodule yields an empty sample.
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
            // A null servletName fetches the application's servlets submodule recursively and
            // reports every cached servlet in it.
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
                // A single servlet must be cached under its application, or an empty sample is
                // returned.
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

                fullPath =
                        new String[]{
                                adminConfigNodeName,
                                serverName,
                                "webAppModule",
                                webAppName,
                                "webAppModule.servlets",
                                servletName};
                // A single servlet is fetched without recursion, at the servlet's own level.
                webAppPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = false;
            }
        } else { // if no web applications, then retrieve all
            // The whole webAppModule is fetched recursively; packServlet gives one row per cached
            // servlet across all applications.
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

        KWEPMISample tempSam = new KWEPMISample(9);
        StringBuffer sbuf = new StringBuffer(1000);
        String tempServletName = null;

        if (webAppName != null
                && !webAppName.equals("Server_Level_Summary")) { // one web application
            if (servletName == null) { // retrieve all servlets for webAppName
                // The servlets are the subcollections of the fetched submodule.
                int numServlets = webAppCol.numSubcollections();
                int instruLevel;

                if (numServlets > 0) {
                    servletCols = webAppCol.subcollections();
                    for (int j = 0; j < numServlets; j++) {
                        tempServletName = servletCols[j].getDescriptor().getName();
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
                            if (isJSP(tempServletName)) { // is_jsp param
                                sbuf.append("is_jsp").append('=').append(2).append(delimiter);
                            }

                            if (instruLevel > 0)
                                sbuf.append(packACpdCollection(servletCols[j]));

                            tempSam.addARow(sbuf.toString());
                            sbuf.setLength(0);
                        }
                    }
                }
            } else { // retrieve servletName only
                // servletEntry was set while the path was chosen, so it is non-null here.
                int instruLevel = servletEntry.instruLevel;

                sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
                sbuf.append("svlt_name").append('=').append(servletName).append(delimiter);
                sbuf.append("serve_il").append('=').append(instruLevel).append(delimiter);
                if (isJSP(servletName)) { // is_jsp param
                    sbuf.append("is_jsp").append('=').append(2).append(delimiter);
                }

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

        // Only the literal Default EJB Container or null is accepted; any other name yields an
        // empty sample constructed with 2.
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
        // With no beanModule spec an empty sample is returned rather than an exception.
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
        // The module path is always used, whichever container name was accepted.
        ejbPd = PmiClient.createPerfDescriptor(fullPath);

        try {
            // A non-recursive fetch of the module; packContainer reads only the module's own data
            // members.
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

        // Same container-name rule as getContainerSample, with an empty sample constructed with 3.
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
        // With no transactionModule spec an empty sample is returned.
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

        // packTransaction always returns one row, here with the module's counters when its level
        // is above zero.
        KWEPMISample tempSam = packTransaction(tranCol, curConfig);

        if (isRAS1Tracing && isRAS1State)
            ras1State("getTransactionSample", tempSam);

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Exit("getTransactionSample");

        return tempSam;
    }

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

        // Same container-name rule, with an empty sample constructed with 4.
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

        // Same fetch as getContainerSample; packObjectPool keeps exactly the counters that
        // packContainer leaves out.
        KWEPMISample tempSam = packObjectPool(ejbCol, curConfig);
        if (isRAS1Tracing && isRAS1State)
            ras1State("getObjectPoolSample", tempSam);

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Exit("getObjectPoolSample");

        return tempSam;
    }

    /**
     * Gathers the EJB metrics of a WAS server, for all EJBs or for one EJB.
     *
     * @param serverName
     * @param containerName
     * @param ejbName
     * @throws com.rallanix.kwe.was4.KWEPMIException
     * @return
     */
    public KWEPMISample getEJBSample (String serverName, String containerName, String ejbName)
    throws KWEPMIException{
        if (isRAS1Tracing && isRAS1FlowPublic){
            ras1Entry("getEJBSample");
        }

        Integer status = (Integer) wasStatus.get(serverName);
        if (status == null){
            if (isRAS1Tracing && isRAS1Error){
                ras1Error("getEJBSample",
                    "[" + serverName + "] " + "Wrong WAS server name");
            }

            String[] errVars = {serverName};
            throw new KWEPMIException(2,
                                    105,
                                    errVars);
        }

        if (status.intValue() != 3){
            if (isRAS1Tracing && isRAS1Error){
                ras1Error("getEJBSample",
                    "[" + serverName + "] " + "The WAS server instance stopped");
            }

            String[] errVars = {serverName};
            throw new KWEPMIException(2,
                                    107,
                                    errVars);
        }

        // Same container-name rule, with an empty sample constructed with 5.
        if (containerName != null && !containerName.equals("Default EJB Container")){
            if (isRAS1Tracing && isRAS1FlowPublic){
                ras1Exit("getEJBSample - empty sample: [EJB Container - " + containerName + " ServerName - " + serverName + "]");
            }

            return new KWEPMISample(5);
        }

        KWEPMIConfig curConfig = null;
        try{
            curConfig = getCachedPmiConfig(serverName);
        }catch (KWEPMIException e){
            if (isRAS1Tracing && isRAS1Error){
                ras1Error("getEJBSample", e.toString());
            }
            throw e;
        }

        KWEPMIEntry ejbEntry = null;
        ejbEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
        if (ejbEntry == null){
            if (isRAS1Tracing && isRAS1FlowPublic){
                ras1Exit("getEJBSample - empty sample: [pmiModule - beanModule ServerName - " + serverName + "]");
            }
            return new KWEPMISample(5);
        }

        CpdCollection ejbCol = null;
        PerfDescriptor ejbPd = null;
        String[] fullPath = null;
        boolean isRecursive = false;

        // A null ejbName fetches the whole module recursively, so packEJB can reach each bean
        // subcollection.
        if (ejbName == null){
            fullPath = new String[]{adminConfigNodeName, serverName,
                                                    "beanModule"};
            ejbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = true;
        }else{

            ejbEntry = null;
            // A named bean must be in the config, or an empty sample is returned.
            ejbEntry = (KWEPMIEntry)curConfig.ejbBeans.get(ejbName);
            if (ejbEntry == null){
                if (isRAS1Tracing && isRAS1FlowPublic){
                    ras1Exit("getEJBSample - empty sample: [EJB - " + ejbName + " ServerName - " + serverName + "]");
                }

                // EJB does NOT exist in current config - report empty metrics
                return new KWEPMISample(5);
            }

            fullPath = new String[]{adminConfigNodeName, serverName,
                                                     "beanModule", ejbName};
            // A single bean is fetched without recursion, at the bean's own level.
            ejbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = false;
        }

        try{
            ejbCol = p_getPmiData(ejbPd,
                                    isRecursive);
        }catch (KWEPMIException e){
            if (isRAS1Tracing && isRAS1Error){
                ras1Error("getEJBSample", e.toString());
            }
            throw e;
        }

        // When ejbName is null, this is replaced by packEJB's sample.
        KWEPMISample tempSam = new KWEPMISample(5);
        StringBuffer sbuf = new StringBuffer(1000);

        String tempServletName = null;

        if (ejbName == null){
            tempSam = packEJB(ejbCol, curConfig);
        }else{
            // ejbEntry now holds the bean's entry, not the module root, so the bean's own level
            // decides.
            int instruLevel = ejbEntry.instruLevel;

            sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
            sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
            sbuf.append("bean_il").append('=').append(instruLevel).append(delimiter);

            if (instruLevel > 0){
                // Counters come from the bean collection's direct data members.
                sbuf.append(packACpdCollection(ejbCol));
            }

            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);
        }

        if (isRAS1Tracing && isRAS1State){
            ras1State("getEJBSample", tempSam);
        }

        if (isRAS1Tracing && isRAS1FlowPublic){
            ras1Exit("getEJBSample");
        }

        return tempSam;
    }

    public KWEPMISample getEJBMethodSample (String serverName,
                                        String containerName,
                                        String ejbName,
                                        String methodName)
    throws KWEPMIException{
        if (isRAS1Tracing && isRAS1FlowPublic){
            ras1Entry("getEJBMethodSample");
        }

        Integer status = (Integer) wasStatus.get(serverName);
        if (status == null){
            if (isRAS1Tracing && isRAS1Error){
                ras1Error("getEJBMethodSample",
                    "[" + serverName + "] " + "Wrong WAS server name");
            }

            String[] errVars = {serverName};
            throw new KWEPMIException(2,
                                    105,
                                    errVars);
        }

        if (status.intValue() != 3){
            if (isRAS1Tracing && isRAS1Error){
                ras1Error("getEJBMethodSample",
                    "[" + serverName + "] " + "The WAS server instance stopped");
            }

            String[] errVars = {serverName};
            throw new KWEPMIException(2,
                                    107,
                                    errVars);
        }

        // Same container-name rule, with an empty sample constructed with 6.
        if (containerName != null && !containerName.equals("Default EJB Container")){
            if (isRAS1Tracing && isRAS1FlowPublic){
                ras1Exit("getEJBMethodSample - empty sample: [EJB Container - " + containerName
                            + " ServerName - " + serverName + "]");
            }

            return new KWEPMISample(6);
        }

        KWEPMIConfig curConfig = null;
        try{
          curConfig = getCachedPmiConfig(serverName);
        }catch (KWEPMIException e){
            if (isRAS1Tracing && isRAS1Error){
                ras1Error("getEJBMethodSample", e.toString());
            }
            throw e;
        }

        KWEPMIEntry ejbEntry = null;
        ejbEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
        // With no beanModule spec an empty sample is returned.
        if (ejbEntry == null){
            if (isRAS1Tracing && isRAS1FlowPublic){
                ras1Exit("getEJBMethodSample - empty sample: [pmiModule - beanModule ServerName - "
                            + serverName + "]");
            }
            return new KWEPMISample(6);
        }

        CpdCollection ejbMethodCol = null;
        CpdCollection[] methodCols = null;
        PerfDescriptor ejbMethodPd = null;
        KWEPMISubEntry ejbMethodSubEntry = null;
        KWEPMIEntry methodEntry = null;
        HashMap methodsMap = null;

        String[] fullPath = null;
        boolean isRecursive = false;

        if (ejbName == null){
            // empty ejbName - aggregate all ejbs
            fullPath = new String[]{adminConfigNodeName, serverName,
                                                      "beanModule"};
            // A null ejbName fetches the whole module recursively for packEJBMethod.
            ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = true;
        }else{
            // EJB bean metrics going to be gathered
            // check whether the EJB exisits in cache
            ejbEntry = (KWEPMIEntry)curConfig.ejbBeans.get(ejbName);
            // The bean must be in ejbBeans before its methods are considered.
            if (ejbEntry == null){
                if (isRAS1Tracing && isRAS1FlowPublic){
                    ras1Exit("getEJBMethodSample - empty sample [EJB - " + ejbName
                        + " ServerName - " + serverName + "]");
                }

                return new KWEPMISample(6);
            }

            // EJB exists in the cache
            ejbMethodSubEntry = (KWEPMISubEntry)curConfig.methodBeans.get(ejbName);
            // A bean with no methods entry in the config yields an empty sample.
            if (ejbMethodSubEntry == null){
                if (isRAS1Tracing && isRAS1FlowPublic){
                    ras1Exit("getEJBMethodSample - empty sample [Methods for EJB - "
                                + ejbName + " ServerName - " + serverName + "]");
                }

                // EJB does NOT contain methods in cache
                return new KWEPMISample(6);
            }else{
                methodsMap = ejbMethodSubEntry.rsContained;

                // A null methodName fetches the bean's methods submodule recursively, giving a
                // summary row plus method rows.
                if (methodName == null){
                    // empty methodName - aggregate all methods for ONE EJB
                    fullPath = new String[]{adminConfigNodeName, serverName,
                                                          "beanModule", ejbName,
                                                          "beanModule.methods"};
                    ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = true;
                }else if (methodName.equals("ALL_Methods_Summary")){
                     // summary for ONE single EJB
                    fullPath = new String[]{adminConfigNodeName, serverName,
                                                          "beanModule", ejbName,
                                                          "beanModule.methods"};
                    // ALL_Methods_Summary uses the same submodule path without recursion, giving
                    // only the submodule's own counters.
                    ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = false;
                }else{
                    // check whether the method exisit in cache for ONE single EJB
                    methodEntry = (KWEPMIEntry)methodsMap.get(methodName);
                    // A named method must be cached in the bean's rsContained map, or an empty
                    // sample is returned.
                    if (methodEntry == null){
                        if (isRAS1Tracing && isRAS1FlowPublic){
                            ras1Exit("getEJBMethodSample - empty sample: [EJB - " + ejbName
                                + "Method - " + methodName
                                + " ServerName - " + serverName + "]");
                        }

                        // EJB desn NOT contain the Method in cache.
                        return new KWEPMISample(6);
                    }

                    // Method exists in cache for ONE single EJB
                    fullPath = new String[]{adminConfigNodeName, serverName,
                                                          "beanModule", ejbName,
                                                          "beanModule.methods", methodName};
                    // A single method is fetched without recursion, at the method's own level.
                    ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = false;
                }
            }
        }

        try{
            ejbMethodCol = p_getPmiData(ejbMethodPd,
                                          isRecursive);
        }catch (KWEPMIException e){
            if (isRAS1Tracing && isRAS1Error){
                ras1Error("getEJBMethodSample", e.toString());
            }
            throw e;
        }

        // start building a flat string table
        KWEPMISample tempSam = new KWEPMISample(6);
        StringBuffer sbuf = new StringBuffer(1000);
        String tempMethodName = null;

        // Branches mirror the path chosen above: all beans, one bean with all methods, one bean's
        // summary, or one method.
        if (ejbName == null){
            tempSam = packEJBMethod(ejbMethodCol, curConfig);
        }else if (methodName == null){
            // pack a Sample Row for a special EJB
            // It's a summary for the EJB
            int instruLevel = ejbMethodSubEntry.instruLevel;

            // The summary row uses the submodule's level and the literal method name.
            sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
            sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
            sbuf.append("mthd_name").append('=').append("ALL_Methods_Summary").append(delimiter);
            sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);

            if (instruLevel > 0){
                sbuf.append(packACpdCollection(ejbMethodCol));
            }

            // add a row into the sample table
            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);

            // re-start a row for every Method collection returned
            // summary for EJB is followed by one row per cached method
            int numMethods = ejbMethodCol.numSubcollections();
            // The recursive fetch supplies the method subcollections; only methods present in
            // rsContained produce rows, after the summary row.
            if (numMethods > 0){
                methodCols = ejbMethodCol.subcollections();

                // iterate the collections to pack the Sample into string
                for (int j = 0; j < numMethods; j++){
                    tempMethodName = methodCols[j].getDescriptor().getName();
                    methodEntry = (KWEPMIEntry)methodsMap.get(tempMethodName);

                    if (methodEntry == null){
                        // continue, if the method is NOT cached
                        continue;
                    }

                    // instruLevel is reused for each method's own level.
                    instruLevel = methodEntry.instruLevel;

                    sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
                    sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
                    sbuf.append("mthd_name").append('=').append(tempMethodName).append(delimiter);
                    sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);

                    if (instruLevel > 0){
                        sbuf.append(packACpdCollection(methodCols[j]));
                    }

                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                }
            }
        }else if (methodName.equals("ALL_Methods_Summary")){
             // not recurssive
            int instruLevel = ejbMethodSubEntry.instruLevel;

            // Same summary row as in the null-method branch, without method rows.
            sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
            sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
            sbuf.append("mthd_name").append('=').append("ALL_Methods_Summary").append(delimiter);
            sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);

            if (instruLevel > 0){
                sbuf.append(packACpdCollection(ejbMethodCol));
            }

            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);
        }else{
            // not recurssive
            int instruLevel = methodEntry.instruLevel;

            // The single method row uses that method's cached level.
            sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
            sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
            sbuf.append("mthd_name").append('=').append(methodName).append(delimiter);
            sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);

            if (instruLevel > 0){
                sbuf.append(packACpdCollection(ejbMethodCol));
            }

            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);
        }

        if (isRAS1Tracing && isRAS1State){
            ras1State("getEJBMethodSample", tempSam);
        }

        if (isRAS1Tracing && isRAS1FlowPublic){
            ras1Exit("getEJBMethodSample");
        }

        return tempSam;
    }

    private static void setSystemConsoleHandle(int tracingLevel)
    {
        // The tracing flags are static and were set just before by getPMIClient.
        if (isRAS1Tracing && isRAS1FlowPublic) {
            ras1Entry("setSystemConsoleHandle");
        }

        // A new console handle is created on every getPMIClient call.
        consoleHandle = new KWESystemConsoleHandle();
        // Only level 15 redirects console output to files; any other level, including 0, calls
        // suppressConsole.
        if (tracingLevel == 15) {
            // Redirect the System Console output to a file
            // Name the std out and std err files based on the name of the KWERAS1 file
            // We expect javaRAS1FileName to be XXXXXXXX.log, we'll construct the std out and err
            // files as XXXXXXXX_STDOUT.log and XXXXXXXX_STDERR.log
            String tempName = null;
            int dotPos = -1;
            if (javaRAS1FileName != null) {
                // The name is cut at the last .log, for example /var/log/ras.log gives
                // /var/log/ras. The name stored by setRAS1LogFile, with any doubled backslashes,
                // is what gets cut.
                dotPos = javaRAS1FileName.lastIndexOf(".log");
                if (dotPos != -1) {
                    tempName = javaRAS1FileName.substring(0, dotPos);
                }
            }
            if (tempName != null) {
                // The suffixes go after the cut stem, so /var/log/ras becomes
                // /var/log/ras_STDOUT.log and /var/log/ras_STDERR.log.
                consoleHandle.redirectStdOut(tempName + "_STDOUT.log");
                consoleHandle.redirectStdErr(tempName + "_STDERR.log");
                if (isRAS1Tracing && isRAS1State) {
                    ras1State("setSystemConsoleHandle", "System.out is redirected to: " + tempName + "_STDOUT.log");
                    ras1State("setSystemConsoleHandle", "System.err is redirected to: " + tempName + "_STDERR.log");
                }
            } else {
                // With no log file name, or one without .log, fixed names are used, relative to
                // the working directory.
                consoleHandle.redirectStdOut("KWERAS1_Java_STDOUT.log");
                consoleHandle.redirectStdErr("KWERAS1_Java_STDERR.log");
            }
        } else { // No redirection for any other trace level
            consoleHandle.suppressConsole();
        }
        if (isRAS1Tracing && isRAS1FlowPublic) {
            ras1Exit("setSystemConsoleHandle");
        }
    }
	
    private String getVerboseGCLog(String stdOutLog, String stdErrLog)
	{
		// Chooses by this JVM's vendor property: two vendor prefixes select the stdout path, and
		// every other vendor the stderr path. Only the JVM running this code is checked, not the
		// monitored server's.
		String jvmVendor = System.getProperty("java.vm.vendor") ;
		if (jvmVendor.startsWith("Sun Microsystems")) {
			return stdOutLog;
		} else if (jvmVendor.startsWith("Hewlett-Packard")) {
			return stdOutLog;
		} else if (jvmVendor.startsWith("IBM")) {
			return stdErrLog;
		} else {
			return stdErrLog;
		}
	}

    private void getDataSourceHome()
    throws KWEPMIException
    {
        if (isRAS1Tracing && isRAS1FlowPrivate) {
            ras1Entry("getDataSourceHome");
        }

        // Same lookup pattern as the other homes. getWASInstances uses dsHome to list data sources
        // and read their maximum pool sizes.
        String qualifiedHome = qualifiedPrefix + "DataSourceHome";
        try {
            dsHome = (DataSourceHome)ic.lookup(qualifiedHome);
        } catch (NamingException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getDataSourceHome", e.toString());
                dumpExceptionStack(e);
            }

            String errVars[] = {e.toString()};
            throw new KWEPMIException(0, 100, errVars) ;
        }

        if (isRAS1Tracing && isRAS1FlowPrivate) {
            ras1Exit("getDataSourceHome");
        }

    }
}
