package com.rallanix.kwe.was4;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PmiClient;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Samples are returned as rows of name=value fields, each field ended by the delimiter character
 * 0x0A.
 */
public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {

    // RAS1 tracing flags
    private static boolean isRAS1Tracing      = false;
    /**
     * All trace calls also require isRAS1Tracing. These static flags only select the category and
     * are shared by every instance.
     */
    private static boolean isRAS1FlowPublic   = false;
    private static boolean isRAS1FlowPrivate  = false;
    private static boolean isRAS1Error        = false;
    private static boolean isRAS1State        = false;

    //WAS4 server's root node name
    private String nodeName;
    
    //Root node name in the WAS Admin configuration tree
    private String adminConfigNodeName;
    
    //PMI Client instance
    private PmiClient ibmPmiClient;
    
    //Monitored WAS server instances: => //WAS server name <-> Integer(WAS server status)
    private HashMap wasStatus;
    
    //Delimiter
    private char delimiter =(char)0x0A;
    
    //connection pool configuration info
    private HashMap dsConnectionPoolConfigInfo;
    

    /**
     * A PMI resource name with its instrumentation level. A level of zero or less means its
     * counters are not packed by the callers below.
     */
    class KWEPMIEntry implements Cloneable {
      String   resourceName;
      int   instruLevel;

      //==============================
      //Constructor
      //==============================
      KWEPMIEntry(String name, int level) {
        resourceName = name;
        instruLevel = level;
      } //End constructor

      //==============================
      //toString method
      //==============================
      public String toString() {
    	  return new StringBuffer().append("[").append(resourceName).append("] [").append(instruLevel).append("]").toString();
      } //End toString method
    } //End KWEPMIEntry  
    
    /**
     * A PMI submodule recorded under its parent's name. rsContained always starts empty.
     */
    class KWEPMISubEntry implements Cloneable {
      String   subName;
      String   parentName;
      int   instruLevel;
      HashMap rsContained;

      //=============================
      //Constructor
      //=============================
      KWEPMISubEntry(String pName, String sName, int level) {
        parentName = pName;
        subName = sName;
        instruLevel = level;

        rsContained = new HashMap();
      } //End constructor

      //==============================
      //toString method
      //==============================
      public String toString() {
    	  return new StringBuffer().append("[").append(parentName).append("] [").append(subName).append("] [")
          .append(instruLevel).append("] ").append(rsContained.toString()).toString();
      } //End toString method
    } //End KWEPMISubEntry
    /**
     * Wraps PmiClient.get() for one descriptor and never returns null. A PmiException becomes
     * error 116, carrying the full name and the client's error message; a null result becomes
     * error 117.
     */
    private CpdCollection p_getPmiData(PerfDescriptor perfDes, boolean isRecursive)
    throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPrivate) {
            ras1Entry(new StringBuffer("p_getPmiData_1 for [").append(perfDes.getFullName()).append("]").toString());
        }

        CpdCollection tempCollection = null;

        //Get CpdCollection
        try {
            tempCollection = ibmPmiClient.get(perfDes, isRecursive);
        } //End try
        catch (PmiException e) {
            //Error happened
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("p_getPmiData_1"
                  , new StringBuffer("Can not get PMI data for [").append(perfDes.toString()).append("] ").toString());
            } //End if
            String[] errVars = new String[2];
            errVars[0] = perfDes.getFullName();
            errVars[1] = ibmPmiClient.getErrorMessage();
            throw new KWEPMIException(2, 116, errVars);
        } //End catch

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
    
    /**
     * List form of the call above, with the same error codes. Callers still check each array
     * element for null.
     */
    private CpdCollection[] p_getPmiData(PerfDescriptorList perfDesList, boolean isRecursive)
    throws KWEPMIException {
        // The descriptor names are joined only when private flow tracing is on.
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
            String[] errVars = new String[2];
            // The error names every descriptor in the list, each followed by a space, for example
            // "a/b c/d ".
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

            String[] errVars = new String[1];
            // For a null result the error text is the list's toString(), not the space-joined
            // names.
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

        KWEPMISample tempSam = new KWEPMISample(1);

        //StringBuffer
        StringBuffer sbuf = new StringBuffer(1000);

        //CpdCollection[]
        CpdCollection[] serverCols=null;

        KWEPMIConfig curConfig = null;
        try{
            //Get/put PMIConfig stuff from/in the cache
            curConfig = getCachedPmiConfig(serverName);
        } //End try
        catch(KWEPMIException e){
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getAppServerSample", e.toString());

            throw e;
        } //End catch

        // With no descriptors configured, PMI is not called and the sample has no rows. No
        // wasStatus check is made here, so server errors come only from getCachedPmiConfig.
        if(curConfig.pdAppServerList.numDescriptors()>0){
            //Get PMI data for all children at a time
            try{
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

            // A row is added even when no collection matched, in which case it is an empty string.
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
        // A server name with no wasStatus entry is refused with error 105.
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

        // With no connectionPoolModule among the root entries, an empty sample is returned before
        // any PMI call.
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
            fullPath = new String[] { adminConfigNodeName, //root Node name
                serverName, //server name
                "connectionPoolModule" }; //pmi module name

            dbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = true;
        } else if (dsName.equals("Server_Level_Summary")) //Get a server-level summary for all datasources
        {
            fullPath = new String[] { adminConfigNodeName, //root Node name
                serverName, //server name
                "connectionPoolModule" }; //pmi module name

            dbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = false;
        } else //Get details on a single datasource
        {
            // The root entry is replaced by the datasource's own entry, so dcp_il below reports
            // the datasource's level.
            dsEntry = null;
            dsEntry = (KWEPMIEntry) curConfig.dataSources.get(dsName);

            // A datasource unknown to the cached config gives an empty sample rather than an
            // error, and PMI is never queried.
            if (dsEntry == null) {
                if (isRAS1Tracing && isRAS1FlowPublic)
                    ras1Exit(new StringBuffer().append("getDBConnectPoolSample").append(" - empty sample: [DB Pool").append(" for DataSource - ").append(dsName).append(" ServerName - ").append(serverName).append("]").toString());

                return new KWEPMISample(7);
            } //End if

            fullPath = new String[] { adminConfigNodeName, //root Node name
                serverName, //server name
                "connectionPoolModule", //pmi module name
                dsName }; //datasource name

            dbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = false;
        } //End if/else if/else

        try {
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
            tempSam = new KWEPMISample(7);
            //Pack data source details
            StringBuffer sbuf = new StringBuffer(1000);
            // The row is "dbname=<ds>", then an optional configured max size, an optional summary
            // flag, then "dcp_il=<level>", each ended by the delimiter. For example:
            // "dbname=DS1\nconnectionPoolConfiguredMaxSize=10\ndcp_il=3\n".
            int instruLevel = dsEntry.instruLevel;
            
            sbuf.append("dbname").append('=').append(dsName).append(delimiter);            		
            // The size key is written only when the map holds an Integer for this exact name.
            // Otherwise the field is left out of the row.
            Integer poolSize = (Integer)dsConnectionPoolConfigInfo.get(dsName);
            if (poolSize != null){
            	sbuf.append("connectionPoolConfiguredMaxSize").append('=').append(poolSize).append(delimiter);            		
            }
            
            // For the Server_Level_Summary request dsEntry is still the connectionPoolModule root
            // entry, so dcp_il here is the module's level and the row is marked with summary=1.
            if (dsName.equals("Server_Level_Summary"))
            {
            	sbuf.append("summary").append('=').append(1).append(delimiter);            		
            }

            sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);            		
            // The level field is always written. Counter values follow only when the level is
            // above zero.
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

        if (webAppEntry == null) {
            if (isRAS1Tracing && isRAS1FlowPublic)
                ras1Exit(new StringBuffer().append("getApplicationSample").append(" - empty sample: [pmiModule - ").append("webAppModule").append(" ServerName - ").append(serverName).append("]").toString());

            return new KWEPMISample(8);
        } //End if

        CpdCollection[] webAppCols = null;
        CpdCollection webAppCol = null;
        CpdCollection webAppServletCol = null;
        PerfDescriptor webAppPd = null;
        PerfDescriptorList pdList = new PerfDescriptorList();

        //Begin processing
        String[] fullPath = null;
        boolean isRecursive = false;
        KWEPMISubEntry webAppSubEntry = null;
        StringBuffer sbuf = new StringBuffer(1000);
        KWEPMISample tempSam;

        // One gets() call covers 1 + 2N descriptors for N web apps: the module itself, then each
        // app and its servlets submodule. For example, 2 apps give 5 descriptors. isRecursive
        // stays false, so each descriptor returns only its own level.
        if (webAppName == null) //Get details on all webApps
        {
            //Add this path to the list: <root-node>/server/server_name/webAppModule
            fullPath = new String[] { adminConfigNodeName, //root Node name
                serverName, //server name
                "webAppModule" }; //pmi module

            pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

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
                webAppCols = p_getPmiData(pdList, isRecursive);
            } //End try
            catch (KWEPMIException e) {
                if (isRAS1Tracing && isRAS1Error)
                    ras1Error("getApplicationSample", e.toString());

                throw e;
            } //End catch

            // Collections are looked up by full name rather than by position in the array. Null
            // entries are skipped, so any descriptor without data is simply absent from the map.
            HashMap mapWebAppCols = new HashMap(webAppCols.length);

            sbufFullName = new StringBuffer(1000);
            for (int i = 0; i < webAppCols.length; i++) {
                if (webAppCols[i] != null) {
                    mapWebAppCols.put(webAppCols[i].getDescriptor().getFullName(), webAppCols[i]);
                } //End if
            } //End for

            // The first row is always the server-level summary, even when the config lists no web
            // apps.
            tempSam = new KWEPMISample(8);

            //Get and process a server-level summary first

            sbufFullName.append("root").append('/').append(nodeName).append('/').append(serverName).append('/').append("webAppModule");

            webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString());
            int instruLevel = webAppEntry.instruLevel;
            sbuf.append("appl_name").append('=').append("Server_Level_Summary").append(delimiter);
            sbuf.append("summary").append('=').append(1).append(delimiter);
            sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);

            // Counters are added only when the module is instrumented and PMI returned data for
            // it.
            if (instruLevel > 0 && webAppCol != null) {
                sbuf.append(packACpdCollection(webAppCol));
            }

            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);

            //Process details for individual web apps
            iterWebAppNames = setWebAppNames.iterator();

            // A second pass over the same unmodified key set, so rows follow the same order as the
            // descriptors.
            while (iterWebAppNames.hasNext()) {
                tempName = (String) iterWebAppNames.next();

                sbufFullName.setLength(0);
                sbufFullName.append("root").append('/').append(nodeName).append('/').append(serverName).append('/').append("webAppModule").append('/').append(tempName);

                webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString());
                webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(tempName);

                // A name whose entry is null gets no row at all.
                if (webAppEntry != null) {
                    instruLevel = webAppEntry.instruLevel;
                    sbuf.append("appl_name").append('=').append(tempName).append(delimiter);
                    sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);

                    if (instruLevel > 0 && webAppCol != null) {
                        sbuf.append(packACpdCollection(webAppCol));
                    } //End if

                    sbufFullName.setLength(0);
                    sbufFullName.append("root").append('/').append(nodeName).append('/').append(serverName).append('/').append("webAppModule").append('/').append(tempName)
                    .append('/').append("webAppModule.servlets");

                    webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString());

                    //webAppSubEntry
                    webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(tempName);

                    // websub_il is written only when a servlets submodule entry exists. The
                    // servlet counters go into the same row as the app's counters.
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

            webAppPd = PmiClient.createPerfDescriptor(fullPath);

            //Get PMI data
            try {
                // isRecursive is still false here, so only the module-level totals are fetched.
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
            webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(webAppName);

            // An app unknown to the cached config gives an empty sample, and no PMI call is made.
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
            sbuf.append("web_il").append('=').append(webAppEntry.instruLevel).append(delimiter);

            //webAppSubEntry
            webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(webAppName);
            if (webAppSubEntry != null) {
                sbuf.append("websub_il").append('=').append(webAppSubEntry.instruLevel).append(delimiter);
            } //End if

            // Both the app and its servlets collection are packed into one row. A null entry is
            // skipped, leaving only the name and level fields.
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

} //End KWEPMIClient class
