package com.rallanix.kwe.was4;

import com.rallanix.kwe.KWESystemConsoleHandle;
import com.ibm.ejs.sm.beans.DataSourceHome;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PmiClient;
import java.util.HashMap;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Reads WebSphere PMI data through PmiClient and packs it into KWEPMISample rows. Descriptor paths
 * always start with adminConfigNodeName and the server name.
 */
public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants
{
    private static boolean isRAS1Tracing = false;

    private static boolean isRAS1FlowPublic = false;
    private static boolean isRAS1FlowPrivate = false;
    private static boolean isRAS1Error = false;
    private static boolean isRAS1State = false;

    private InitialContext ic;
    private String adminConfigNodeName;
    private String qualifiedPrefix;

    /**
     * Keyed by server name, holding an Integer status. The sample methods accept only status 3 as
     * running.
     */
    private HashMap wasStatus;

     /** Delimiter for attributes in a row. */
    private char delimiter = '\n';

    private static String javaRAS1FileName = null;

     /** Console handle to redirect System.out and System.err. */
    private static KWESystemConsoleHandle consoleHandle = null;

    /** Data source home object. */
    private DataSourceHome dsHome;

    /**
     * A resource name with its instrumentation level. A level above 0 means counters are packed
     * for that resource.
     */
    class KWEPMIEntry implements Cloneable
    {
        String resourceName;
        int instruLevel;

        KWEPMIEntry (String name,
                     int level){
            resourceName = name;
            instruLevel = level;
        }

        public String toString(){
            return "[" + resourceName + "] [" + instruLevel + "]";
        }
    }

    /**
     * rsContained maps child names, such as method names, to KWEPMIEntry objects. The sub-entry's
     * own instruLevel is used for the summary row.
     */
    class KWEPMISubEntry implements Cloneable
    {
        String subName;
        String parentName;
        int instruLevel;
        HashMap rsContained;

        KWEPMISubEntry(String pName, String sName, int level){
            parentName = pName;
            subName = sName;
            instruLevel = level;
            rsContained = new HashMap();
        }

        public String toString(){
            return "[" + parentName + "] [" + subName + "] [" + instruLevel + "] " + rsContained.toString();
        }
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
        // Each trace call needs both the global flag and its category flag.
        if (isRAS1Tracing && isRAS1FlowPublic){
            ras1Entry("getEJBSample");
        }

        // Status is checked before any config or PMI access. A server missing from wasStatus
        // raises error 105, and any status other than 3 raises error 107.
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

        // Only the default container is served. Any other non-null name gives an empty sample, not
        // an error, and a null name counts as the default.
        if (containerName != null && !containerName.equals("Default EJB Container")){
            if (isRAS1Tracing && isRAS1FlowPublic){
                ras1Exit("getEJBSample - empty sample: [EJB Container - " + containerName + " ServerName - " + serverName + "]");
            }

            // Every return of this method, empty or filled, uses the constructor argument 5.
            return new KWEPMISample(5);
        }

        // Config errors are traced and rethrown unchanged, so callers see the original error code.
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
        // A server whose config has no beanModule root entry has no EJB data, so an empty sample
        // is returned rather than an error.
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

        // A null ejbName collects the whole beanModule subtree recursively, and packEJB builds the
        // rows. A named EJB must be in ejbBeans; otherwise an empty sample is returned without
        // asking PMI.
        if (ejbName == null){
            fullPath = new String[]{adminConfigNodeName, serverName,
                                                    "beanModule"};
            ejbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = true;
        }else{

            ejbEntry = null;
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
            ejbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = false;
        }

        // PMI failures are traced and rethrown unchanged; no partial sample is returned.
        try{
            ejbCol = p_getPmiData(ejbPd,
                                    isRecursive);
        }catch (KWEPMIException e){
            if (isRAS1Tracing && isRAS1Error){
                ras1Error("getEJBSample", e.toString());
            }
            throw e;
        }

        // In the all-EJB case this instance is replaced by the one from packEJB.
        KWEPMISample tempSam = new KWEPMISample(5);
        StringBuffer sbuf = new StringBuffer(1000);

        String tempServletName = null;

        if (ejbName == null){
            tempSam = packEJB(ejbCol, curConfig);
        }else{
            int instruLevel = ejbEntry.instruLevel;

            // A row is name=value pairs, each ended by the delimiter, e.g. "cont_name=Default EJB
            // Container\nbean_name=Foo\nbean_il=0\n". Counters are appended only when the level is
            // above 0, so a level-0 EJB still yields a row with just its identity fields.
            sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
            sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
            sbuf.append("bean_il").append('=').append(instruLevel).append(delimiter);

            if (instruLevel > 0){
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

    /**
     * ejbName null collects all EJBs; methodName null collects one EJB with a row per cached
     * method; "ALL_Methods_Summary" gives one summary row; any other name gives one method row.
     */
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

        if (containerName != null && !containerName.equals("Default EJB Container")){
            if (isRAS1Tracing && isRAS1FlowPublic){
                ras1Exit("getEJBMethodSample - empty sample: [EJB Container - " + containerName
                            + " ServerName - " + serverName + "]");
            }

            // Every return of this method, empty or filled, uses the constructor argument 6.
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
            ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = true;
        }else{
            // EJB bean metrics going to be gathered
            // check whether the EJB exisits in cache
            ejbEntry = (KWEPMIEntry)curConfig.ejbBeans.get(ejbName);
            if (ejbEntry == null){
                if (isRAS1Tracing && isRAS1FlowPublic){
                    ras1Exit("getEJBMethodSample - empty sample [EJB - " + ejbName
                        + " ServerName - " + serverName + "]");
                }

                return new KWEPMISample(6);
            }

            // EJB exists in the cache
            ejbMethodSubEntry = (KWEPMISubEntry)curConfig.methodBeans.get(ejbName);
            if (ejbMethodSubEntry == null){
                if (isRAS1Tracing && isRAS1FlowPublic){
                    ras1Exit("getEJBMethodSample - empty sample [Methods for EJB - "
                                + ejbName + " ServerName - " + serverName + "]");
                }

                // EJB does NOT contain methods in cache
                return new KWEPMISample(6);
            }else{
                methodsMap = ejbMethodSubEntry.rsContained;

                // The null test must come before the "ALL_Methods_Summary" test. Both build the
                // same path; null asks for a recursive collection and gives one summary row plus a
                // row per cached method, while the literal asks for a single non-recursive summary
                // row.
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
                    ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = false;
                }else{
                    // check whether the method exisit in cache for ONE single EJB
                    methodEntry = (KWEPMIEntry)methodsMap.get(methodName);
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

        if (ejbName == null){
            tempSam = packEJBMethod(ejbMethodCol, curConfig);
        }else if (methodName == null){
            // pack a Sample Row for a special EJB
            // It's a summary for the EJB
            int instruLevel = ejbMethodSubEntry.instruLevel;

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
            if (numMethods > 0){
                methodCols = ejbMethodCol.subcollections();

                // iterate the collections to pack the Sample into string
                for (int j = 0; j < numMethods; j++){
                    // Rows are matched by the descriptor's name, so it must equal the key used in
                    // methodsMap.
                    tempMethodName = methodCols[j].getDescriptor().getName();
                    methodEntry = (KWEPMIEntry)methodsMap.get(tempMethodName);

                    if (methodEntry == null){
                        // continue, if the method is NOT cached
                        continue;
                    }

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
        if (isRAS1Tracing && isRAS1FlowPublic) {
            ras1Entry("setSystemConsoleHandle");
        }

        // Each call replaces the static handle held by the class.
        consoleHandle = new KWESystemConsoleHandle();
        // Only level 15 redirects output to files; every other level suppresses the console. For
        // "trace.log" the files are "trace_STDOUT.log" and "trace_STDERR.log". lastIndexOf cuts at
        // the last ".log", so "a.log.log" gives "a.log_STDOUT.log".
        if (tracingLevel == 15) {
            // Redirect the System Console output to a file
            // Name the std out and std err files based on the name of the KWERAS1 file
            // We expect javaRAS1FileName to be XXXXXXXX.log, we'll construct the std out and err
            // files as XXXXXXXX_STDOUT.log and XXXXXXXX_STDERR.log
            String tempName = null;
            int dotPos = -1;
            if (javaRAS1FileName != null) {
                dotPos = javaRAS1FileName.lastIndexOf(".log");
                if (dotPos != -1) {
                    tempName = javaRAS1FileName.substring(0, dotPos);
                }
            }
            if (tempName != null) {
                consoleHandle.redirectStdOut(tempName + "_STDOUT.log");
                consoleHandle.redirectStdErr(tempName + "_STDERR.log");
                if (isRAS1Tracing && isRAS1State) {
                    ras1State("setSystemConsoleHandle", "System.out is redirected to: " + tempName + "_STDOUT.log");
                    ras1State("setSystemConsoleHandle", "System.err is redirected to: " + tempName + "_STDERR.log");
                }
            } else {
                // This is used when no RAS1 file name is set or it has no ".log". These names are
                // relative, so the files land in the working directory.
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
	
    /**
     * Returns the stdout log for JVM vendors starting with "Sun Microsystems" or
     * "Hewlett-Packard", and the stderr log for all others. The IBM branch gives the same result
     * as the default.
     */
    private String getVerboseGCLog(String stdOutLog, String stdErrLog)
	{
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

        // The JNDI name is qualifiedPrefix followed by "DataSourceHome".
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
