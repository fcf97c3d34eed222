/*
 * Fetches WebSphere PMI performance data for a named server and flattens it into KWEPMISample rows
 * of key=value pairs. Each public method first looks up the server's cached KWEPMIConfig. It then
 * fetches CpdCollections through one of the getPmiData overloads and packs them into row text with
 * the pack helpers. Depending on the static isBase flag, getPmiData goes either to the IBM
 * PmiClient or to getBASEPmiData. Failures surface as KWEPMIException carrying a numeric code and
 * message variables. The shown methods use logger, wasPMIConfigs and allServers directly, so these
 * must be assigned before any public method runs; the IBM client must also be set when isBase is
 * false.
 */
package com.rallanix.kwe.was5;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.CpdDouble;
import com.ibm.websphere.pmi.client.CpdInt;
import com.ibm.websphere.pmi.client.CpdLoad;
import com.ibm.websphere.pmi.client.CpdLong;
import com.ibm.websphere.pmi.client.CpdStat;
import com.ibm.websphere.pmi.client.CpdValue;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PmiClient;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Implements the three constant interfaces so their names can be used without qualification.
 */
public final class KWEPMIClient
	implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants
{
	/**
	 * Only used to put the sample text on its own line in debug output.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * Becomes the first element of every descriptor path built in getDBConnectPoolSample.
	 */
	private String adminConfigNodeName;
	private PmiClient ibmPmiClient;
	/**
	 * Maps a server name to its cached KWEPMIConfig; a name with no entry makes getCachedPmiConfig
	 * throw code 115.
	 */
	private HashMap wasPMIConfigs;
	/**
	 * Terminates each key=value pair inside a row, so a row with two pairs reads "k1=v1\nk2=v2\n".
	 */
	private char delimiter = '\n';
	
	private static Logger logger = null;
	/**
	 * Shared by both getPmiData overloads to pick the fetch route and the error text placed in
	 * errVars[1].
	 */
	private static boolean isBase = false;
	
	/**
	 * Maps a server name to a KWEWAS5ServerEntry; getDBConnectPoolSample consults it for existence
	 * and run state.
	 */
	private HashMap allServers = null;
	
	
    /**
	 * Parse statistics for DB connection group
	 */
	private KWEPMISample packDBConnection(CpdCollection tempCollection, KWEPMIConfig curConfig)
	{
		// Uses sample type 7, the same type as the empty samples getDBConnectPoolSample returns
		// for the connection pool.
		KWEPMISample tempSam = new KWEPMISample(7);
	   	StringBuffer sbuf = new StringBuffer(1000);
		CpdCollection[] dbPoolCols = null;
		String tempName = null;
		KWEPMIEntry dbPoolEntry = null;
		CpdCollection[] dbDriverCols = null;
		KWEPMISubEntry dsSubEntry = null;
		
    	// The summary row is written only when the cached config holds a connectionPoolModule
    	// entry, and its level comes from that entry rather than from the collection.
    	dbPoolEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("connectionPoolModule");
		int instruLevel;

		if(dbPoolEntry != null)
		{
			instruLevel = dbPoolEntry.instruLevel;
			
			sbuf.append("dbname").append('=').append("Server_Level_Summary").append(delimiter);
			// Mark the row holding the combined data
			sbuf.append("summary").append('=').append(1).append(delimiter);
			sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);	
			// At level 0 the row carries only its name and level, with no counters appended.
			if(instruLevel > 0)
				sbuf.append(packACpdCollection(tempCollection));
			
			tempSam.addARow(sbuf.toString());
			// Clears the buffer so the next row starts empty; each row is added separately.
			sbuf.setLength(0);
		}
	    
	    // The tree has two levels: the module's subcollections each hold data source
	    // subcollections, and only the second level yields rows. For example, two providers
	    // holding 3 and 0 data sources give the summary row plus 3 rows.
	    int numCols = tempCollection.numSubcollections();
	    if(numCols > 0)
	    {
	    	dbDriverCols = tempCollection.subcollections();

	    	for(int j = 0; j < numCols; j++)
	    	{
	    		int numDSCols = dbDriverCols[j].numSubcollections();
	    		if(numDSCols > 0)
	    		{
	    			dbPoolCols = dbDriverCols[j].subcollections();
    				for(int i = 0; i < numDSCols; i++)
    	    		{
    	   		   			tempName = dbPoolCols[i].getDescriptor().getName();
    	   		   			// Per data source rows use the level the fetched collection reports,
    	   		   			// not a level from the config.
    	   		   			instruLevel = dbPoolCols[i].getLevel();
    	   		   			
    	   		   			sbuf.append("dbname").append('=').append(tempName).append(delimiter);
    	   		   			sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
    	   		   			if(instruLevel > 0)
    	   		   				sbuf.append(packACpdCollection(dbPoolCols[i]));	
    	   		   			tempSam.addARow(sbuf.toString());
    	    	   		   	sbuf.setLength(0);
    	    		}	    			
	    		}	    	
	    	}
	    }
		return tempSam;
	}

    /*
     * Get and format value from a IBM CpdValue object
     * return null for an unknown value type
     */
    private String getPerfValue(CpdValue pmiValue)
    {
    	String value;
    	int type = pmiValue.getType();
    	
    	// Type codes 1 to 5 select int, long, double, stat and load values, and the cast follows
    	// the code. Any other code gives null.
    	switch(type)
    	{
    	case 1:
    		CpdInt pint = (CpdInt) pmiValue;
    		value = Integer.toString(pint.intValue());
    		break;
    		
		case 2:
			CpdLong plong = (CpdLong) pmiValue;
			value = Long.toString(plong.longValue());    			
			break;
			
		case 3:
			CpdDouble pdouble = (CpdDouble) pmiValue;
			value = Double.toString(round(pdouble.doubleValue()));
			break;
			
		case 4:
			CpdStat pstat = (CpdStat) pmiValue;
			// Written as rounded total, a slash, then count; for example, a total of 12.34567 with
			// a count of 4 gives "12.346/4".
			value = new StringBuffer().append(round(pstat.total())).append("/")
				.append(pstat.count()).toString();
			break;
			
		case 5:
			CpdLoad pload = (CpdLoad) pmiValue;
			// Formatted like the stat case: the rounded integral, then the weight.
			value = new StringBuffer().append(round(pload.getIntegral()))
				.append("/").append(pload.getWeight()).toString();
			break;
			
		default:
			value = null;
    	}
    	return value;
    }
    
    // round to XXX.XXX
    private double round(double dVal)
    {
    	// Scales by 1000, rounds to the nearest whole number with ties going to even, and scales
    	// back. For example, 3.14159 becomes 3141.59, then 3142, then 3.142.
    	return Math.rint(dVal*1000)/1000.0;
    }
    
	/*
	 * Get the cached PMI configuration of a server
	 */
	private KWEPMIConfig getCachedPmiConfig(String serverName)
		throws KWEPMIException
	{
    	logger.debug("> getCachedPmiConfig");
    	
		// The lookup uses the exact server name given by the caller.
		KWEPMIConfig curConfig = (KWEPMIConfig) wasPMIConfigs.get(serverName);

		if(curConfig == null)
		{
			logger.error(
					new StringBuffer().append("e getCachedPmiConfig for server [")
					.append(serverName).append("] - ")
						.append("Can not get WAS PMI namespace").toString());
			
        	// Carries the server name into the text for error 115.
        	String[] errVars = new String[1];
        	errVars[0] = serverName;

        	logger.debug(new StringBuffer().append("d wasPMIConfigs: ").append(wasPMIConfigs).toString());
        	logger.debug("< getCachedPmiConfig - failed");
        	    	
        	throw new KWEPMIException(2, 115, errVars);
		}
		logger.debug("< getCachedPmiConfig");
		return curConfig;
	}
	    
	/*
	 * Get PMI data by one perfDescriptor
	 * @param perfDes
	 * @param isRecursive
	 * @throws KWEPMIException
	 */
	private CpdCollection getPmiData(PerfDescriptor perfDes, boolean isRecursive)
		throws KWEPMIException
	{
		logger.debug("> p_getPmiData_1");
		
		// Builds the path text only when debug logging is on, so the loop costs nothing otherwise.
		if(logger.isDebugEnabled())
		{
			String[] path = perfDes.getPath();
			StringBuffer sbuf = new StringBuffer(256);
			for(int i=0; i<path.length; i++)
				sbuf.append(path[i]).append(" ");
			logger.debug(new StringBuffer().append("d p_getPmiData_1 for [")
					.append(sbuf.toString()).append("]").toString());
		}
        CpdCollection tempCollection = null;
        try
		{
        	if(isBase)
        		tempCollection = getBASEPmiData(perfDes, isRecursive);
        	else
        		tempCollection = ibmPmiClient.get(perfDes, isRecursive);
		} catch (PmiException e)
		{ 
			logger.error(new StringBuffer().append("e p_getPmiData_1 for [")
					.append(perfDes.toString()).append("]").toString(), e);
			
    		String[] errVars = new String[2];

    		errVars[0] = perfDes.getFullName();
			// On the BASE route the exception text is the detail; otherwise the client's own last
			// error message is used.
			if(isBase)
				errVars[1] = e.toString();
			else
				errVars[1] = ibmPmiClient.getErrorMessage();
			
			logger.debug("< p_getPmiData_1 - failed");
			throw new KWEPMIException(2, 116, errVars);
		}
		
		// A fetch that returns null without throwing is reported as code 117, separate from the
		// fetch failure code 116.
		if(tempCollection == null)
		{
			logger.error(new StringBuffer().append("e p_getPmiData_1 for [")
					.append(perfDes.toString()).append("] - ")
					.append("PMI data is null").toString());
			String[] errVars = new String[1];

    		errVars[0] = perfDes.getFullName();
	    		
			logger.debug("< p_getPmiData_1 - failed");
			throw new KWEPMIException(2, 117, errVars);
		}
		logger.debug("< p_getPmiData_1");
        return tempCollection;
	}

	/*
	 * Get PMI data by a list of perfDescriptors
	 * @param perfDesList
	 * @param isRecursive
	 * @throws KWEPMIException
	 */
	private CpdCollection[] getPmiData(PerfDescriptorList perfDesList, boolean isRecursive)
		throws KWEPMIException
	{
		logger.debug("> p_getPmiData_2");
		
		if(logger.isDebugEnabled())
		{
			PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
			StringBuffer sbuf = new StringBuffer(1000);
			for(int i=0; i < allPerfDes.length; i++)
				sbuf.append(allPerfDes[i].getFullName()).append(" ");
			logger.debug(new StringBuffer().append("d p_getPmiData_2 for [")
					.append(sbuf.toString()).append("] ").toString());
		}
        CpdCollection[] tempCollection = null;
        try
		{
        	if(isBase)
        		tempCollection = getBASEPmiData(perfDesList, isRecursive);
        	else
        		tempCollection = ibmPmiClient.gets(perfDesList, isRecursive);
		} catch (PmiException e)
		{ 
			// Rebuilds the space-separated list of full names so that errVars[0] names every
			// descriptor in the failed request.
			PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
			StringBuffer sbuf = new StringBuffer(1000);
			for(int i=0; i < allPerfDes.length; i++)
				sbuf.append(allPerfDes[i].getFullName()).append(" ");
			logger.error(new StringBuffer().append("e p_getPmiData_2 for [")
					.append(sbuf.toString()).append("] - ")
					.append("Can not get PMI data").toString(), e);
			
    		String[] errVars = new String[2];

    		errVars[0] = sbuf.toString();
    		if(isBase)
    			errVars[1] = e.toString();
    		else
    			errVars[1] = ibmPmiClient.getErrorMessage();
			
	    	logger.debug("> p_getPmiData_2 - failed");
			throw new KWEPMIException(2, 116, errVars);
		}
		
		// Like the single-descriptor overload, a null array is reported as code 117, here with the
		// list's string form as the variable.
		if(tempCollection == null)
		{
			PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
			StringBuffer sbuf = new StringBuffer(1000);
			for(int i=0; i < allPerfDes.length; i++)
				sbuf.append(allPerfDes[i].getFullName()).append(" ");
			logger.error(new StringBuffer().append("e p_getPmiData_2 for [")
					.append(perfDesList.toString()).append("] -").append("PMI data is null").toString());
			String[] errVars = new String[1];

    		errVars[0] = perfDesList.toString();
	    		
			logger.debug("< p_getPmiData_2 - failed");
			throw new KWEPMIException(2, 117, errVars);
		}
		logger.debug("< p_getPmiData_2");
        return tempCollection;
	}
     	
	/**
	 * Get the Application Server statistics, include JVM, Thread Pool and
	 * Web Container servlet sessions
	 * @param serverName
	 * @throws KWEPMIException
	 */
	public KWEPMISample getAppServerSample(String serverName)
		throws KWEPMIException
	{
		logger.debug("> getAppServerSample");
		// All matching modules are concatenated into a single row of a type 1 sample.
		KWEPMISample tempSam = new KWEPMISample(1);
		StringBuffer sbuf = new StringBuffer(1000);

		CpdCollection[] serverCols = null;
		
		KWEPMIConfig curConfig = null;
		
		try
		{
			curConfig = getCachedPmiConfig(serverName);
		} catch(KWEPMIException e)
		{
			logger.debug("< getAppServerSample - failed");
			throw e;
		}
		
		// With no configured descriptors, the sample is returned with no rows and nothing is
		// fetched.
		if(curConfig.pdAppServerList.numDescriptors() > 0)
		{
			try
			{
				// Fetched recursively, so each module's nested statistics are included for the
				// pack helpers.
				serverCols = getPmiData(curConfig.pdAppServerList, true); 
			} catch(KWEPMIException e)
			{
				logger.debug("< getAppServerSample - failed");
				throw e;
			}
			
			int numCols = serverCols.length;
			if(numCols > 0)
				for(int i=0; i < numCols; i++)
				{
					// Null entries are skipped. Collections whose module is not one of the three
					// names contribute nothing.
					if(serverCols[i] != null)
					{
						if(serverCols[i].getDescriptor().getModuleName().equals("jvmRuntimeModule"))
				    		sbuf.append(packJVMRuntime(serverCols[i], curConfig));
			    		else
			        	if(serverCols[i].getDescriptor().getModuleName().equals("threadPoolModule"))
			    			sbuf.append(packThreadPools(serverCols[i], curConfig, serverName));
						else
				    	if(serverCols[i].getDescriptor().getModuleName().equals("servletSessionsModule"))
				    		sbuf.append(packHTTPSession(serverCols[i], curConfig));
					}
				}
			// The row is added even when no module matched, in which case it is an empty string.
			tempSam.addARow(sbuf.toString());
		}
		if(logger.isDebugEnabled())
			logger.debug(new StringBuffer().append("d getAppServerSample - Sample")
					.append(NEWLINE).append(tempSam.toString()).toString());
		logger.debug("< getAppServerSample");
		return tempSam;
	}

	/** Get a Connection Pool or DataSource sample
	 * the <code>dsName</code> , can be:<p>
	 *		<b>NULL</b> - get all DataSources for <b>ALL APPLICATIONS</b><p>
	 *		<b>Server_Level_Summary</b> - get Server Level Summary data of this connection pool <p>
	 *		<b>DataSource Name</b> - a real dataSource name, get data of this dataSource<p>
	 * 
	 * If the dataSource is not configured, an empty sample is returned.
	 * 
	 * @param serverName String
	 * @param dsName String
	 * @return KWEPMISample
	 * @throws KWEPMIException
	 */
	public KWEPMISample getDBConnectPoolSample(String serverName, String dsName)
		throws KWEPMIException
	{
    	if(logger.isDebugEnabled())
			logger.debug(new StringBuffer().append("> getDBConnectPoolSample ")
					.append(serverName).append(" ")
					.append(dsName).toString());
		
    	// The checks run in order: an unknown server throws 105, then a server that is not running
    	// throws 107, and only then is the PMI config read.
    	KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry)allServers.get(serverName);
		String status = serverEntry == null ? null : serverEntry.getState();
		
    	if(serverEntry == null)
    	{
    		logger.error(new StringBuffer().append("e getDBConnectPoolSample for [")
					.append(serverName).append("] ")
					.append("Wrong WAS server name").toString());
    		
    		String[] errVars = {serverName};
	    	logger.debug("< getDBConnectPoolSample - failed");
	    	    	
	    	throw new KWEPMIException(2, 105, errVars);
    	}

    	// Any state other than exactly "STARTED", including null, counts as not running.
    	if(!"STARTED".equals(status))
    	{
			logger.error(new StringBuffer().append("e getDBConnectPoolSample - [")
					.append(serverName).append("] ")
					.append("The WAS server instance stopped").toString());
			
    		String[] errVars = {serverName};
	    	logger.debug("< getDBConnectPoolSample - failed");
	    	    	
	    	throw new KWEPMIException(2, 107, errVars);
    	}
    	
    	KWEPMIConfig curConfig = null;
    	
    	try
		{
    		curConfig = getCachedPmiConfig(serverName);
		} catch(KWEPMIException e)
		{
			logger.debug("< getDBConnectPoolSample - failed");
			throw e;
		}
		
		KWEPMIEntry dsEntry = null;

		dsEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("connectionPoolModule");

		// A server whose config lacks the connection pool module yields an empty sample instead of
		// an error.
		if(dsEntry == null)
		{
			logger.debug(new StringBuffer().append("< getDBConnectPoolSample - empty sample: ")
					.append("[pmiModule - connectionPoolModule ServerName - ")
					.append(serverName).append("]").toString());
			
			return new KWEPMISample(7);
		}
		
    	CpdCollection dbCol = null;
    	PerfDescriptor dbPd = null;
    	boolean isRecursive = false;
    	String[] fullPath = null;

    	// There are three cases. Null fetches the whole module tree recursively and packs it into
    	// a summary row plus per data source rows. The summary name fetches only the module node.
    	// Any other name fetches the one node for that data source.
    	if(dsName == null)
    	{
            fullPath = new String[] {adminConfigNodeName,serverName,"connectionPoolModule"};
            dbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = true;
    	}
    	else if(dsName.equals("Server_Level_Summary"))
    	{
            fullPath = new String[] {adminConfigNodeName, serverName, "connectionPoolModule"};
            dbPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = false;
    	}
    	else
    	{
        	KWEPMISubEntry dsSubEntry = null;

        	// The parent name cached for the data source supplies the fourth path element; an
        	// unknown name gives an empty sample.
        	dsSubEntry = (KWEPMISubEntry) curConfig.dataSources.get(dsName);
    		
    		if(dsSubEntry == null)
    		{	// No such data source in the cached configuration
    			logger.debug(new StringBuffer().append("< getDBConnectPoolSample - empty sample: ")
					.append("[DataSource - ").append(dsName).append(" ServerName - ")
						.append(serverName).append("]").toString());
    			
    			return new KWEPMISample(7);
    		}
    		
    		fullPath = new String[] {
    								 adminConfigNodeName, 
    								 serverName,
    								 "connectionPoolModule",
    								 dsSubEntry.parentName,
    								 dsName
    								 };
    		dbPd = PmiClient.createPerfDescriptor(fullPath);
    		isRecursive = false;
    	}
    	
    	try
		{
    		dbCol = getPmiData(dbPd, isRecursive);
		}catch(KWEPMIException e)
		{
			// Rethrows unchanged, so the caller sees the code set by getPmiData.
			logger.error("e getDBConnectPoolSample - failed");
			throw e;
		}
    	
    	KWEPMISample tempSam = null;
    	if(dsName == null)
    		tempSam = packDBConnection(dbCol, curConfig);
    	else
    	{
    		tempSam = new KWEPMISample(7);
    		int instruLevel;
    		
    		StringBuffer sbuf = new StringBuffer(1000);
     		// The single row takes its level from the module entry in the config, unlike the per
     		// data source rows built by packDBConnection.
     		instruLevel = dsEntry.instruLevel;
    		sbuf.append("dbname").append('=').append(dsName).append(delimiter);
    		// Only the summary row gets the summary flag. For example, the summary name at level 0
    		// gives "dbname=Server_Level_Summary\nsummary=1\ndcp_il=0\n", and with no counters
    		// appended.
    		if(dsName.equals("Server_Level_Summary"))
    			sbuf.append("summary").append('=').append(1) /* Mark the row holding the combined data */
    				.append(delimiter);
    		sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
    		if(instruLevel > 0)
    			sbuf.append(packACpdCollection(dbCol));	
	    	tempSam.addARow(sbuf.toString());
		   	sbuf.setLength(0);
    	}
    	if(logger.isDebugEnabled())
    		logger.debug(new StringBuffer().append("d getDBConnectPoolSample - Sample")
    				.append(NEWLINE).append(tempSam.toString()).toString());
    	logger.debug("< getDBConnectPoolSample");
    	return tempSam;
	}
}
