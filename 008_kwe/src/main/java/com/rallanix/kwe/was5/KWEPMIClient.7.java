package com.rallanix.kwe.was5;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import javax.management.ObjectName;
import org.apache.log4j.Logger;

/**
 * Collects PMI statistics for WebSphere servers and packs them into KWEPMISample rows of
 * name=value fields separated by the delimiter.
 */
public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames
            ,PmiConstants {
	
	// singleton
	private static KWEPMIClient pmiClient;
	
	/** The line separator used in debug output. */
    private static final String NEWLINE = System.getProperty("line.separator");

	private  String adminConfigNodeName;
	//default PmiClient, used to get PMI data
	private PmiClient ibmPmiClient; 

	/** The character to delimit the fields in the data set. */
    protected char delimiter = '\n';
      
    private  AdminClient nodeAdminClient = null;
    
    //PMI logger
	private static Logger logger = null;   
	
	/**
	 * Shared by all instances. When true, clients are looked up per server in pmiclients and
	 * adminclients, otherwise nodeAdminClient and ibmPmiClient serve every server.
	 */
	private static boolean isBase = false;
	
	//was5 configuration
	protected static IKWEWAS5Config was5Config = null;
	
	//Maps of clients per server name. Used for base configuration
	private HashMap pmiclients; 
	private HashMap adminclients;

	
	/**
	 * Private method to retrieve a com.ibm.websphere.pmi.stat.Stats object, which 
	 * encapsulates PMI data for an MBean.
	 *
	 * @param nodeName is the node name.
	 * @param serverName is the server name.
	 * @param on is the ObjectName of the MBean.
	 * @param sd Statistic Descriptor to specify subset of statistic tree
	 * @param isRecursive, when set to true, returns children stats.
	 * @return the Stats data for the given ObjectName.
	 * @throws KWEPMIException if there are problems getting Stats data.
	 */
	private com.ibm.websphere.pmi.stat.Stats getStats(String nodeName, String serverName, ObjectName on, 
			StatDescriptor sd, boolean isRecursive) throws KWEPMIException{
        
		String methodName = "getStats - 2";
		
    	logger.debug("> " + methodName);	
    	
	    if ( sd == null ){	    	
	    	// when no StatDescriptor is given, get all statistics
	    	return getStats(nodeName, serverName, on, isRecursive);
	    }
	    else {
	    	if (logger.isDebugEnabled()){
		    	String[] path = sd.getPath();
		    	StringBuffer sbuf = new StringBuffer(256);
		    	for ( int i=0; i<path.length; i++ ){
		    		sbuf.append(path[i]).append(" ");
		    	}
		    	logger.debug("d " + methodName + " for " + "[" + sbuf.toString() + "]");	    	
	    	}
	    }
	    
		Object[] params;
		String[] paramTypes;
	    com.ibm.websphere.pmi.stat.Stats stats = null;

	    KWEPMIConfig curConfig = null;

	    //if incorrect serverName is provided will throw an exception if serverName is correct then
	    // will return KWEPMIConfig for server instance
	    try {
	    	// An unknown server name is reported here, before any remote call is made.
	    	curConfig = getCachedPmiConfig(serverName);
	    } catch (KWEPMIException e) {
    		logger.debug("< " + methodName + " - failed");
    		throw e;			    		
	    }     

	    try {

	    	// The parameter types must name the getStatsObject signature in the same order as
	    	// params. The boolean is wrapped because invoke takes only objects.
	    	params = new Object[2];
	    	params[0] = new MBeanStatDescriptor(on, sd);
	    	params[1] = new Boolean(isRecursive);
	    	paramTypes = new String[2];
	    	paramTypes[0] = "com.ibm.websphere.pmi.stat.MBeanStatDescriptor";
	    	paramTypes[1] = "java.lang.Boolean";

		    //for base
		    AdminClient adminClient;
		    // In a base configuration the clients come from the per-server maps keyed by server
		    // name, otherwise the single node client is used. A server with no map entry gives a
		    // null client, and the exception from using it is reported as error 116 below.
		    if (isBase) {
		    	adminClient = (AdminClient) adminclients.get(serverName); 
		    } else {
		    	adminClient = nodeAdminClient;
		    }

	    	stats = (com.ibm.websphere.pmi.stat.Stats) adminClient.invoke(
	    			curConfig.perfOName, "getStatsObject", params, paramTypes);
	    	if (stats == null){
		    	logger.error("e " + methodName + " for " + "[" + sd.toString() + "]" +
		    			" - " + "PMI data is null");	    		
	    		String[] errVars = new String[1];
	    		errVars[0] = sd.getName();
	    		logger.debug("< " + methodName + " - failed");
	    	    throw new KWEPMIException(2,
	    	    		117, errVars);
	    	}
    	
	    	//for base
	    	PmiClient pmiClient;
	    	// The PmiClient is chosen by the same base rule as the AdminClient above, so both
	    	// calls go to the same server.
	    	if (isBase) {
	    		pmiClient = (PmiClient) pmiclients.get(serverName);
	    	} else {
	    		pmiClient = ibmPmiClient;
	    	}

	    	String type = on.getKeyProperty("type");
	    	
	    	//for the Server MBean the configuration is retrieved via the path
	    	
	    	if ( type.equals("Server") ){	    		
	    		stats.setConfig(pmiClient.getConfig(sd.getPath()[0]));		    		
	    	}
	    	else{
	    		stats.setConfig(pmiClient.getConfig(nodeName, serverName, 	on));
	    	}
	    	
	    } catch (KWEPMIException e) {
	    	throw e;
	    } catch (Exception e) {
	    	// Every other failure in the block above, including exceptions from invoke and setConfig, is
	    	// reported as error 116. The error carries the descriptor name and the exception
	    	// message.
	    	logger.error("e " + methodName + " for " + "[" + sd.toString() + "]",e);	    		
    		String[] errVars = new String[2];
    		errVars[0] = sd.getName();
    		errVars[1] = e.getMessage();
    		logger.debug("< " + methodName + " - failed");
    	    throw new KWEPMIException(2,
    	    		116, errVars);
    	}
    	    	
		logger.debug("< " + methodName);	
		
	    return stats;
     }	
	


	/**
	 * Private method to retrieve a com.ibm.websphere.pmi.stat.Stats object, which 
	 * encapsulates PMI data.
	 *
	 * @param nodeName is the node name.
	 * @param serverName is the server name.
	 * @param msd is a Mbean Statistic Descriptor
	 * @param isRecursive, when set to true, returns children stats.
	 * @return Stats is the PMI data object.
	 * @throws KWEPMIException 
	 * 
	 * Remarks PmiClient.getStats may return null instead of throwing a PmiException,
	 * so a null result is reported as an error as well.
	 */
	
	private com.ibm.websphere.pmi.stat.Stats getPmiData(String nodeName, String serverName, 
			MBeanStatDescriptor msd, boolean isRecursive) throws KWEPMIException {
		
		String p_methodName = "p_getPmiData_3";
    	logger.debug("> " + p_methodName);	    	
    	if (logger.isDebugEnabled()){
	    	logger.debug("d " + p_methodName + " for "  + "[" + 
	    			msd.toString() + "]");
    	}    	


		//for base
    	PmiClient pmiClient; 
    	if (isBase) {
    		pmiClient = (PmiClient) pmiclients.get(serverName);
        } else {
        	pmiClient = ibmPmiClient;
        }

		com.ibm.websphere.pmi.stat.Stats tempStats = null;	
		try {
			// A PmiException becomes error 116, with the client's own error message rather than
			// the exception text. A null result becomes error 117.
			tempStats = pmiClient.getStats(nodeName, serverName, msd, isRecursive);

		} catch (PmiException e) {
	    	logger.error("e " + p_methodName + " for " + "[" + msd.toString() + "]",e);
    		String[] errVars = new String[2];
    		errVars[0] = msd.getName();
    		errVars[1] = pmiClient.getErrorMessage();
    		logger.debug("< " + p_methodName + " - failed");
    	    throw new KWEPMIException(2,
    	    		116, errVars);
		}
		if (tempStats == null){
	    	logger.error("e " + p_methodName + " for " + "[" + msd.toString() + "]" +
	    			" - " + "PMI data is null");	    		
    		String[] errVars = new String[1];
    		errVars[0] = msd.getName();
    		logger.debug("< " + p_methodName + " - failed");
    	    throw new KWEPMIException(2,
    	    		117, errVars);
    	}
        
		logger.debug("< " + p_methodName);	
		return tempStats;
	}

	
    /**
	 * This method will get a sample of AppServer statistics.
	 *
	 * @param serverName The WebSphere server instance name
	 * @return a KWEPMISample.
	 * @throws KWEPMIException
	 * 
	 */
	public KWEPMISample getAppServerSample(String serverName) throws KWEPMIException {
		
		logger.debug("> getAppServerSample");	    	

		KWEPMISample tempSam = new KWEPMISample(1);
				
		StringBuffer sbuf = new StringBuffer(1000);
		CpdCollection[] serverCols = null;
		KWEPMIConfig curConfig = null;
		
	    //if incorrect serverName is provided will throw an exception if serverName is correct then
	    // will return KWEPMIConfig for server instance
	    try {
	    	curConfig = getCachedPmiConfig(serverName);	    	
	    } catch (KWEPMIException e) {
    		logger.debug("< getAppServerSample - failed");
    		throw e;			    		
	    }     

		// With no descriptors configured nothing is fetched, and an empty sample is returned.
		if (curConfig.pdAppServerList.numDescriptors() > 0) {
			
		    try {
		    	serverCols = getPmiData(curConfig.pdAppServerList, true);
		    } catch (KWEPMIException e) {
	    		logger.debug("< getAppServerSample - failed");
	    		throw e;			    		
		    }     

    		
    		int numCols = serverCols.length;
    		if (numCols > 0)
    		{
    			// All modules are packed into one row in the order the collections came back. Null
    			// entries and modules other than these three are ignored.
    			for (int i=0; i < numCols; i++) {
    				if (serverCols[i] != null) {
						if (serverCols[i].getDescriptor().getModuleName().equals("jvmRuntimeModule")) {
							sbuf.append(packJVMRuntime(serverCols[i], curConfig));
						} else if (serverCols[i].getDescriptor().getModuleName().equals("threadPoolModule")) {
							sbuf.append(packThreadPools(serverCols[i], curConfig, serverName));
						} else if (serverCols[i].getDescriptor().getModuleName().equals("servletSessionsModule")) {
							sbuf.append(packHTTPSession(serverCols[i], curConfig));
						}				            	
    				}
    			} // for
    		}

			tempSam.addARow(sbuf.toString());
		}
		
    	// The leaving trace is written only when debug logging is on.
    	if (logger.isDebugEnabled()){
	    	logger.debug("d getAppServerSample - Sample" + NEWLINE + tempSam.toString());
	    	logger.debug("< getAppServerSample");
    	}
	    return tempSam;
	}
	
	
	
	
   
    /**
	 * This method will get a sample of DB Connection Pool statistics.
	 * @param serverName The WebSphere server instance name
	 * @param dsName DataSource name.  Can be a null, meaning to get data sampling 
     *	       information over all DB connections.
	 * @return a KWEPMISample.
	 * @throws KWEPMIException 
	 */
	public KWEPMISample getDBConnectPoolSample(String serverName, String dsName)
			throws KWEPMIException {
	
		if (logger.isDebugEnabled()) {
			logger.debug("> getDBConnectPoolSample " + serverName + " " + dsName);
		}

    	// Check the server is STARTED or not. Otherwise, return an error
    	KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
    	if (serverEntry == null) {
    		logger.error("e getDBConnectPoolSample for " + "[" + serverName + "] " +
    				"Wrong WAS server name");
    		
    		String[] errVars = {serverName};
    		logger.debug("< getDBConnectPoolSample - failed");
    		
    	    throw new KWEPMIException(2,
    	    		105, errVars  ); 	    	

    	}
    	String status = serverEntry.getState();
    	// Only a server in the exact state "STARTED" is sampled. A null state also counts as not
    	// started (error 107). An unknown server name is error 105.
    	if (!"STARTED".equals(status)) {
    		logger.error("e getDBConnectPoolSample - " + "[" + serverName + "] " +
    				"The WAS server instance stopped");
    	    
    		String[] errVars = {serverName};
    		logger.debug("< getDBConnectPoolSample - failed");
    		
    	    throw new KWEPMIException(2,
    	    		107, errVars  ); 	    	
    	}
    	
		KWEPMIConfig curConfig = null;
	    // if incorrect serverName is provided will throw an exception if serverName is correct then
	    // will return KWEPMIConfig for server instance
	    try {
	    	curConfig = getCachedPmiConfig(serverName);	    	
	    } catch (KWEPMIException e) {
    		logger.debug("< getDBConnectPoolSample - failed");
    		throw e;			    		
	    }     
	    KWEPMIEntry dsEntry = null;
	    	    
	    dsEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("connectionPoolModule");	
	    // When connection pools are not configured for PMI, an empty sample is returned instead of
	    // an error.
	    if (dsEntry == null) {
	    	if (logger.isDebugEnabled()) {
		        StringBuffer sBuff = new StringBuffer(256);
		    	sBuff.append("< getDBConnectPoolSample - empty sample: ");
                        sBuff.append("[").append("pmiModule - ").append("connectionPoolModule");
			sBuff.append(" ServerName - ").append(serverName).append("]");	    		
			logger.debug(sBuff.toString());
	    	}
	    	return new KWEPMISample(7);
	    }
	    
		
	    CpdCollection dbCol = null;
	    PerfDescriptor dbPd = null;
	    boolean isRecursive = false; 
	    
	    String[] fullPath = null;
	    
	    // build the descriptor for all data sources, for the summary row
	    // or for a single data source
	    if (dsName == null){
	    	fullPath = new String[] {adminConfigNodeName, serverName, "connectionPoolModule"};
	    	dbPd = PmiClient.createPerfDescriptor(fullPath);
	    	isRecursive = true;
	    }
	    else if ( dsName.equals("Server_Level_Summary") ){
	    	fullPath = new String[] {adminConfigNodeName, serverName, "connectionPoolModule"};
	    	dbPd = PmiClient.createPerfDescriptor(fullPath);
	    	isRecursive = false;
	    }
	    else{
			KWEPMISubEntry dsSubEntry = null;	    	
	    	dsSubEntry = (KWEPMISubEntry) curConfig.dataSources.get(dsName);	    	
		    // An unknown data source gives an empty sample of the same type, not an error.
		    if (dsSubEntry == null) {
		    	if (logger.isDebugEnabled()) {
		    		StringBuffer sBuff = new StringBuffer(256);
		    		sBuff.append("< getDBConnectPoolSample - empty sample: "); 
				    sBuff.append("[").append("DataSource - ").append(dsName);    		
					sBuff.append(" ServerName - ").append(serverName).append("]");
					
					logger.debug(sBuff.toString());
		    	}
		    	return new KWEPMISample(7);
		    }

		    // Example path: {node, "server1", "connectionPoolModule", parentName, "MyDS"}. The
		    // parent name comes from the configured data source entry.
		    fullPath = new String[] { 
		    		adminConfigNodeName, serverName, "connectionPoolModule",
		    		dsSubEntry.parentName,dsName };
		    dbPd = PmiClient.createPerfDescriptor(fullPath);
		    isRecursive = false;
	    }


	    try {
			dbCol = getPmiData(dbPd, isRecursive);
		} catch (KWEPMIException e) {
			logger.error("e getDBConnectPoolSample - failed");
    		throw e;			    		
		}
		KWEPMISample tempSam = null;
		
	    if (dsName == null){
		    // loopAllDataSources
	    	tempSam = packDBConnection(dbCol, curConfig, serverName);
	    }
	    else {

	    	tempSam = new KWEPMISample(7);

	    	StringBuffer sbuf = new StringBuffer(1000);
	    	int instruLevel = dsEntry.instruLevel;
			// Fields are name=value pairs, each ended by the delimiter, e.g. "dbname=MyDS", then
			// "dcp_il=3". Counters follow only when the instrumentation level is above zero.
			sbuf.append("dbname").append('=').append(dsName).append(delimiter);
			if (dsName.equals("Server_Level_Summary")) {
				sbuf.append("summary").append('=').append(1).append(delimiter);
			}
			sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
			
			if (instruLevel > 0) {
				sbuf.append(packACpdCollection(dbCol));
			}
		    			
			//retrieving custom parameters
			Integer poolSize = getServerEntry(serverName).getConnectionPoolSize(dsName);
			if (poolSize==null){
				//then try matching DS with configured ones
				poolSize = was5Config.getConnectionPoolSize(dsName);
			}
			
			if (poolSize != null){
				sbuf.append("connectionPoolConfiguredMaxSize").append('=').append(
						poolSize).append(delimiter);
			}
			
			tempSam.addARow(sbuf.toString());
			sbuf.setLength(0);		
		}
			
    	if (logger.isDebugEnabled()){
	    	logger.debug("d getDBConnectPoolSample - Sample" + NEWLINE + tempSam.toString());
	    	logger.debug("< getDBConnectPoolSample");
    	}
		return tempSam;
	}

	/**
	 * This method will get a sample of all Applications sampling information or a specific applications
	 * 
	 * @param serverName The WebSphere server instance name
	 * @param webAppName Application name. Can be a null. 
	 * @return a KWEPMISample. 
	 */
	public KWEPMISample getApplicationSample(String serverName, 
    		String webAppName) throws KWEPMIException{
    	
    	logger.debug("> getApplicationSample");
    	
    	// Check the server is STARTED or not. Otherwise, return an error
    	KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
    	if (serverEntry == null) {
    		logger.error("e getApplicationSample for " + "[" + serverName + "] " +
    				"Wrong WAS server name");
    		
    		String[] errVars = {serverName};
    		logger.debug("< getApplicationSample - failed");
    		
    	    throw new KWEPMIException(2,
    	    		105, errVars  ); 	    	

    	}
    	String status = serverEntry.getState();
    	if (!"STARTED".equals(status)) {
    		logger.error("e getApplicationSample - " + "[" + serverName + "] " +
    				"The WAS server instance stopped");
    	    
    		String[] errVars = {serverName};
    		logger.debug("< getApplicationSample - failed");
    		
    	    throw new KWEPMIException(2,
    	    		107, errVars  ); 	    	
    	}
    	    	
		KWEPMIConfig curConfig = null;
	    // if incorrect serverName is provided will throw an exception if serverName is correct then
	    // will return KWEPMIConfig for server instance
	    try {
	    	curConfig = getCachedPmiConfig(serverName);	    	
	    } catch (KWEPMIException e) {
    		logger.debug("< getApplicationSample - failed");
    		throw e;			    		
	    }     
	    KWEPMIEntry webAppEntry = null;
	    
	    webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("webAppModule");	
	    if (webAppEntry == null) {
	    	if (logger.isDebugEnabled()) {
		        StringBuffer msgBuff = new StringBuffer(256);
		    	msgBuff.append("< getApplicationSample - empty sample: ");
                msgBuff.append("[").append("pmiModule - ").append("webAppModule");
				msgBuff.append(" ServerName - ").append(serverName).append("]");	    		
		    	logger.debug(msgBuff.toString());
	    	}
	    	return new KWEPMISample(8);
	    }
	    
	    //CpdCollection is used in order to capture the WAS collections that has been retrieved
	    //for the entire config for the application (i.e. summary for WAS)
	    // this is used to accelerate lookup
	    
	    CpdCollection[] webAppCols = null;
	    CpdCollection webAppCol = null;
	    CpdCollection webAppServletCol = null; 
	    PerfDescriptor webAppPd = null;
	    PerfDescriptorList pdList = new PerfDescriptorList(); 
	    String[] fullPath = null;
	    boolean isRecursive = false;
	    KWEPMISubEntry webAppSubEntry = null;
	    
	    //used for string purposes
	    StringBuffer sbuf = new StringBuffer(1000);
	    KWEPMISample tempSam; 
	    
	    //no application name is given: a server summary row and one row per application
	    if (webAppName == null) {  //getting a complete summary
	    	
			fullPath = new String[] { 
					adminConfigNodeName, serverName, "webAppModule" };
		    pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
		    
		    Set setWebAppNames = curConfig.webApplications.keySet();
		    String tempName = null;
		    Iterator iterWebAppNames = setWebAppNames.iterator();
		    while (iterWebAppNames.hasNext()) {
		    	tempName = (String )iterWebAppNames.next();
			    fullPath = new String[] { 
			    		adminConfigNodeName, serverName, "webAppModule", tempName  };
			    pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

				// this is a low level filter. 
			    fullPath = new String[] { 
			    		adminConfigNodeName, serverName, "webAppModule", tempName, "webAppModule.servlets" };
			    pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
		    	
		    }

		    try {
		    	webAppCols = getPmiData(pdList, isRecursive);
		    } catch (KWEPMIException e) {
	    		logger.debug("< getApplicationSample - failed");
	    		throw e;			    		
		    }     

		    HashMap mapWebAppCols = new HashMap(webAppCols.length);
		    StringBuffer sbufFullName = new StringBuffer(1000);
		    
		    // the retrieved collections are kept in a map by full name for fast access
		    for (int i=0; i < webAppCols.length; i++) {
		    	if (webAppCols[i] != null) {
		    		mapWebAppCols.put(webAppCols[i].getDescriptor().getFullName(), webAppCols[i]);
		    	}
		    }

        	if (logger.isDebugEnabled()){
		    	Set webAppKeys = mapWebAppCols.keySet();
		    	Iterator it = webAppKeys.iterator();
		    	while ( it.hasNext() ){
		    		logger.debug("web app collections key: " + (String)it.next());
		    	}
        	}
                                        
		    tempSam = new KWEPMISample( 8);
		    
		    //the SERVER level stats are kept in a separate rows
		    sbufFullName.append("root").append(",").
			    append(adminConfigNodeName).append(",").append(serverName).append(",").
			    append("webAppModule");
		    webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString());
		    int instruLevel = webAppEntry.instruLevel;
			sbuf.append("appl_name").append('=').append("Server_Level_Summary").append(delimiter);		    
			sbuf.append("summary").append('=').append(1).append(delimiter);
		    sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
			if (instruLevel > 0 && webAppCol != null) {
				sbuf.append(packACpdCollection(webAppCol));
			}
			tempSam.addARow(sbuf.toString());
			sbuf.setLength(0);

			// The first iterator was used up while building the descriptors, so a fresh one walks
			// the same key set.
			iterWebAppNames = setWebAppNames.iterator();

		    while (iterWebAppNames.hasNext()) {
		    	//A row is built first from the application level and then from the servlet level
		  
		    	tempName = (String )iterWebAppNames.next();
		    	// The key buffer is reused, so it must be cleared before each application.
		    	sbufFullName.setLength(0);

		    	sbufFullName.append("root").append(",").
		    			append(adminConfigNodeName).append(",").append(serverName).append(",").
		    			append("webAppModule").append(",").append(tempName);
		    	webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString()); 
                                                
			    webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(tempName);
			    // An application whose entry is gone by this point produces no row at all. The
			    // websub_il field is written only when the application has a servlet entry.
			    if (webAppEntry != null) {
				    instruLevel = webAppEntry.instruLevel;
				    
					sbuf.append("appl_name").append('=').append(tempName).append(delimiter);
					
				    sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
					if (instruLevel > 0 && webAppCol != null) {
						sbuf.append(packACpdCollection(webAppCol));
					}
					
				    // The key is rebuilt from scratch before appending the servlet suffix.
				    sbufFullName.setLength(0);
				    
				    sbufFullName.append("root").append(",").append(adminConfigNodeName).append(",").
		    			append(serverName).append(",").append("webAppModule");
				    // The servlet key extends the application key. With the same names it is
				    // "root,n1,s1,webAppModule,A,webAppModule.servlets".
				    sbufFullName.append(",").append(tempName).append(",").append("webAppModule.servlets"); 
				    webAppCol = (CpdCollection) mapWebAppCols.get(sbufFullName.toString());
				    
			    	// here we read servlets
					webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(tempName);
					if (webAppSubEntry != null) {
						instruLevel = webAppSubEntry.instruLevel;
						sbuf.append("websub_il").append('=').append(instruLevel).append(delimiter);
						if (instruLevel > 0 && webAppCol != null) {
							sbuf.append(packACpdCollection(webAppCol));
						}
					}
					
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
			    }
		    	
		    } //end while		    
	    }
	    else if (webAppName.equals("Server_Level_Summary")){
	    	//returns a row 
		    fullPath = new String[] { 
		    		adminConfigNodeName, serverName, "webAppModule" };
		    webAppPd = PmiClient.createPerfDescriptor(fullPath);
		    
		    try {
		    	webAppCol = getPmiData(webAppPd, isRecursive);
		    } catch (KWEPMIException e) {
	    		logger.debug("< getApplicationSample - failed");
	    		throw e;			    		
		    }     
		    
			tempSam = packWebApp(webAppCol, curConfig);
	    }
	    else {
	    	//a particular application info is retrieved
		    webAppEntry = null;
		    
		    webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(webAppName);
		    // An unknown application gives an empty sample of the same type, not an error.
		    if (webAppEntry == null) {
		    	if (logger.isDebugEnabled()) {
			        StringBuffer msgBuff = new StringBuffer(256);
			    	msgBuff.append("< getApplicationSample - empty sample: "); 
	                msgBuff.append("[").append("Web Application - ").append(webAppName);	    		
					msgBuff.append(" ServerName - ").append(serverName).append("]");	    		
					logger.debug(msgBuff.toString());
		    	}
		    	return new KWEPMISample(8);
		    }


		    fullPath = new String[] { 
		    		adminConfigNodeName, serverName, "webAppModule", webAppName };
		    // The application and its servlets are fetched together, and all their counters go
		    // into a single row.
		    pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));
		    
			// this is a low level filter. 
		    fullPath = new String[] { 
		    		adminConfigNodeName, serverName, "webAppModule", webAppName,
		    		"webAppModule.servlets" };
		    pdList.addDescriptor(PmiClient.createPerfDescriptor(fullPath));

		    try {
		    	webAppCols = getPmiData(pdList, isRecursive);
		    } catch (KWEPMIException e) {
	    		logger.debug("< getApplicationSample - failed");
	    		throw e;			    		
		    }     

		    tempSam = new KWEPMISample( 8);
		    
		    sbuf.setLength(0);
			sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
		    sbuf.append("web_il").append('=').append(webAppEntry.instruLevel).append(delimiter);
		    
		    // check whether servlets configured themselves
			webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(webAppName);
			if (webAppSubEntry != null) {
		    	sbuf.append("websub_il").append('=').append(webAppSubEntry.instruLevel).append(delimiter);
			}

			// Counters are appended for every returned collection, without the instruLevel > 0
			// check used in the summary branch.
			for (int i=0; i < webAppCols.length; i++) {
		    	if (webAppCols[i] != null) {
					sbuf.append(packACpdCollection(webAppCols[i]));
		    	}
		    }
			tempSam.addARow(sbuf.toString());
	    } // end else in case of a webAppName
	    
		
    	if (logger.isDebugEnabled()){
	    	logger.debug(
	    			"d getApplicationSample - Sample" + NEWLINE + tempSam.toString());
	    	logger.debug("< getApplicationSample");
    	}

     	return tempSam;
    }
	
	
}
