/*
 * Turns WebSphere PMI statistics into text rows of key=value pairs, each pair ended by the
 * delimiter, and groups the rows into KWEPMISample objects whose keys come from the
 * ClientSampleKeys table. packSample writes one named or summary row for a stats node. Then,
 * depending on the sample type, it walks the first-level or second-level sub stats and adds one
 * row for each. It also adds configured pool sizes from the server entry and, for type 75, the
 * cluster WLM weight, which it reads through the cell AdminClient using cached cluster MBean
 * names. Data is fetched through getPmiData and getStats: when isBase is set they use the base
 * path or a per-server client from pmiclients, otherwise the single ibmPmiClient. They turn
 * PmiException into KWEPMIException code 116 and a null result into code 117. The static logger
 * and was5Config start as null, so they must be assigned before any method that uses them runs.
 */
package com.rallanix.kwe.was5;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.statistics.Stats;
import com.ibm.websphere.management.wlm.ClusterWeightTableEntry;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiDataInfo;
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
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import javax.management.ObjectName;
import org.apache.log4j.Logger;

/**
 * This class provides WebSphere PMI data which has conformed to the data
 * structure required by KWE viewpoint.
 */
public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants{
    /**
     * Client used for all fetches when isBase is false; when a fetch fails, getPmiData also asks
     * this client for the error text it reports.
     */
    private PmiClient ibmPmiClient;
    /**
     * Maps a server name to its KWEPMIConfig; the lookup methods return null instead of failing
     * while this map is null.
     */
    private HashMap wasPMIConfigs;
    /**
     * Cell-level AdminClient used only by getServerWeight; while it is null no weight lookup is
     * tried and the weight stays null.
     */
    private AdminClient cellAdminClient = null;
    
    /** The delimiter used for all performance data values */
    protected char delimiter = '\n';
    
    /**
     * Static and null at declaration; every method here that logs dereferences it, so it must be
     * set before the first pack or fetch call.
     */
    private static Logger logger = null;
    /**
     * When true, fetches go to getBASEPmiData or to the per-server clients in pmiclients, and
     * getServerWeight skips its cluster lookup.
     */
    private static boolean isBase = false;
    
    /**
     * Shared fallback for connection pool sizes when a server entry has no size for a resource.
     */
    protected static IKWEWAS5Config was5Config = null;

  /**
   * Server name to PmiClient map, read only by getStats when isBase is true.
   */
  private HashMap pmiclients;
    /** This array defines the naming space used to collect
    * server subcomponent statistics.
    */
    protected String[][] ClientSampleKeys = null;

    /** This HashMap caches the cluster MBean ObjectNames, keyed by cluster name.
    */
    private HashMap clusterMBeans;
    
    
/**
 * Builds one string rather than a sample: the thread_il level, then the whole node's stats packed
 * as type 73 when its level is above 0, then, for the ORB and web container pools only, their
 * level, configured maximum and stats packed as types 20 and 21. A null stat gives an empty
 * string, and any other sub stats are skipped.
 */
private String packThreadPools(com.ibm.websphere.pmi.stat.Stats stat, String serverName)
	{
		final String METHOD_NAME="packThreadPools";
		logger.debug("> " + METHOD_NAME);
		StringBuffer sbuf = new StringBuffer(1000);
		if(stat == null)
			return sbuf.toString();
		
		int instruLevel = stat.getLevel();
		sbuf.append("thread_il").append('=').append(instruLevel).append(delimiter);
		if(instruLevel > 0)
			sbuf.append(packStats(stat, 73));
		// The server entry must exist, because its thread-pool map is dereferenced at once; the
		// map holds each pool's configured maximum as an Integer, keyed by the pool name.
		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
		HashMap hmThreadPools = serverEntry.getThreadPoolsConfigInfo();
		Integer orbThreadPoolSize = (Integer)hmThreadPools.get("ORB.thread.pool");
		Integer webContainerThreadPoolSize = (Integer)hmThreadPools.get("Servlet.Engine.Transports");
		com.ibm.websphere.pmi.stat.Stats[] subStats = (com.ibm.websphere.pmi.stat.Stats[])stat.getSubStats();
		for(int i=0;subStats!=null && i<subStats.length;i++) { 
			if(subStats[i].getName().equals("ORB.thread.pool")) {
				sbuf.append("otp_il").append('=').append(subStats[i].getLevel()).append(delimiter);
				if(orbThreadPoolSize!=null){
					sbuf.append("configuredMaxSize").append('=').append(orbThreadPoolSize).append(delimiter);
				}
				sbuf.append(packStats(subStats[i], 20));
			} else if(subStats[i].getName().equals("Servlet.Engine.Transports")) {
				sbuf.append("wc_il").append('=').append(subStats[i].getLevel()).append(delimiter);
				if(webContainerThreadPoolSize!=null){
					sbuf.append("webContainerConfiguredMaxSize").append('=').append(webContainerThreadPoolSize).append(delimiter);
				}
				sbuf.append(packStats(subStats[i], 21));
			}
		}
		logger.debug("< " + METHOD_NAME);
		return sbuf.toString();
	}
	
	/**
	 * Returns a sample that always has the given type; a null stat gives a sample with no rows.
	 * Rows are built in sbuf and flushed with addARow, so each row holds only its own pairs.
	 */
	private KWEPMISample packSample(com.ibm.websphere.pmi.stat.Stats stat, int sampleType, 
		boolean isWASLevelSummary, String serverName)
	{
		KWEPMISample tempSam = new KWEPMISample(sampleType);
		if(stat == null)
			return tempSam;
	
		int instruLevel = stat.getLevel();
		StringBuffer sbuf = new StringBuffer(1000);
		com.ibm.websphere.pmi.stat.Stats substats[] = (com.ibm.websphere.pmi.stat.Stats[])stat.getSubStats();
		
		// ClientSampleKeys must have a row for sampleType, or these lookups fail before any row is
		// built.
		String ilName = ClientSampleKeys[sampleType][0];
		String sampleName = ClientSampleKeys[sampleType][1];
		
		// sample type 9 gets no top-level row, only rows for its second-level sub stats
		if(sampleType!=9)
		{
			// A leaf node (no sub stats) that is not a WAS-level summary and not type 3 is named
			// after itself, so a node "X" gives name=X. Every other case is labelled with the
			// summary name from column 2 and flagged with summary=1.
			if(substats == null && !isWASLevelSummary && sampleType != 3) {
				sbuf.append(sampleName).append('=').append(stat.getName()).append(delimiter);
			} else {
				sbuf.append(sampleName).append('=').append(ClientSampleKeys[sampleType][2]).append(delimiter);
				sbuf.append("summary").append('=').append(1).append(delimiter);
			}
	
			sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);
			// When the level is 0 the row carries only the name and the level, with no counters.
			if(instruLevel > 0) 
			{
				String statData = packStats(stat, sampleType);
				if(statData != null)
					sbuf.append(statData);
			}
			
			// Only the type 75 row gets serverWeight, and only when getServerWeight finds a weight
			// for this server.
			if(sampleType == 75) {
				Integer weight = getServerWeight(serverName);
				if(weight != null) {
					sbuf.append("serverWeight").append('=').append(weight).append(delimiter);
				}
			}

			tempSam.addARow(sbuf.toString());
			// Clearing the buffer after each addARow stops the next row from repeating the
			// previous pairs.
			sbuf.setLength(0);
			// these sample types and WAS level summaries have no sub level rows
			if(sampleType == 67 || sampleType == 70 || isWASLevelSummary) 
				return tempSam;
		}
		// there are sub stats in some cases
		if(substats == null || substats.length == 0)return tempSam;
			// Shared by all branches; when packStats returns null, only the stats part of a row is
			// dropped, not the row itself.
			String subData = null;
			switch(sampleType) 
			{
				// These three types skip the first level and write one row per second-level sub
				// stat; a first-level entry with no children adds no rows.
				case 7:
				case 9:
				case 69:
					for(int j=0;j<substats.length;j++) 
					{
						com.ibm.websphere.pmi.stat.Stats[] sub2stats = (com.ibm.websphere.pmi.stat.Stats[])substats[j].getSubStats();
						if(sub2stats == null || sub2stats.length == 0)continue;
						for(int i=0;i<sub2stats.length;i++) 
						{
							// Type 9 rows carry the parent node's name as appl_name and is_jsp set
							// to 2 when isJSP accepts the resource name, and 1 otherwise.
							if(sampleType == 9){
								sbuf.append("appl_name").append('=').append(stat.getName()).append(delimiter);
								sbuf.append("is_jsp").append('=').append(isJSP(sub2stats[i].getName())?2:1).append(delimiter);
							}
							instruLevel = sub2stats[i].getLevel();
							String wasResourceName = sub2stats[i].getName();
							sbuf.append(sampleName).append('=').append(wasResourceName).append(delimiter);
							sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);
							// Looks up the pool maximum first in the server entry, then in
							// was5Config, both times by the trimmed resource name; the key is left
							// out when neither has a value.
							if(sampleType==7||sampleType==69){
								Integer poolSize = getServerEntry(serverName).getConnectionPoolSize(wasResourceName.trim());
								if(poolSize==null){
									poolSize = was5Config.getConnectionPoolSize(wasResourceName.trim());
								}
								if(poolSize!=null){
									sbuf.append("connectionPoolConfiguredMaxSize").append('=').append(poolSize).append(delimiter);
								}
							}			
							if(instruLevel > 0) 
							{
								subData = packStats(sub2stats[i], sampleType);
								if(subData != null)
									sbuf.append(subData);
							}
							tempSam.addARow(sbuf.toString());
							sbuf.setLength(0);
						}
					}
					break;
				// Type 73 writes one row per first-level thread pool, with configuredMaxSize added
				// only when the server's thread-pool map has that pool's name.
				case 73:
					KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
					HashMap hmThreadPools = serverEntry.getThreadPoolsConfigInfo();
					Integer poolSize=null;
					for(int i=0;i<substats.length;i++) 
					{
						instruLevel = substats[i].getLevel();
						String wasResourceName = substats[i].getName();
						sbuf.append(sampleName).append('=').append(substats[i].getName()).append(delimiter);
						sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);
						poolSize = (Integer)hmThreadPools.get(wasResourceName);
						if(poolSize!=null){
							sbuf.append("configuredMaxSize").append('=').append(poolSize).append(delimiter);
						}						
						if(instruLevel > 0) 
						{
							subData = packStats(substats[i], sampleType);
							if(subData != null)
								sbuf.append(subData);
						}
						tempSam.addARow(sbuf.toString());
						sbuf.setLength(0);
					}
					break;
				// Any other type writes one row per first-level sub stat, named by that sub stat.
				default:
					for(int i=0;i<substats.length;i++) 
					{
						instruLevel = substats[i].getLevel();
						sbuf.append(sampleName).append('=').append(substats[i].getName()).append(delimiter);
						sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);
						if(instruLevel > 0) 
						{
							subData = packStats(substats[i], sampleType);
							if(subData != null) 
							{
								sbuf.append(subData);
								// Only for type 8, and only when the sub stat's own data was
								// packed, the first second-level sub stat adds websub_il and, when
								// its level is above 0, its stats to the same row.
								if(sampleType == 8) 
								{
									com.ibm.websphere.pmi.stat.Stats[] sub2stats = (com.ibm.websphere.pmi.stat.Stats[])substats[i].getSubStats();
									if(sub2stats != null && sub2stats.length > 0) {
										instruLevel = sub2stats[0].getLevel();
										sbuf.append("websub_il").append('=').append(instruLevel).append(delimiter);
										if(instruLevel > 0) {
											sbuf.append(packStats(sub2stats[0], sampleType));
										}
									}
								}
							}
						}
						tempSam.addARow(sbuf.toString());
						sbuf.setLength(0);
					} 
					break;
			}
		return tempSam;
	}
	
	/**
	 * Returns the WLM weight of the given server in its cluster, or null if not available
	 */ 
	protected Integer getServerWeight(String serverName) {
		java.lang.Integer weight = null;
		boolean noServerWeight = true;
		String errorMsg = "Value not available";
		if(!isBase && cellAdminClient!=null) {
			KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
			String clusterName = serverEntry.getClusterName();
			if(clusterName!=null){
				try {
	            		ObjectName on = getClusterMBean(clusterName);
	            		if(on!=null){
						Object obj = cellAdminClient.invoke(on, "getWeightTable", null, null);
						ClusterWeightTableEntry[] wtTable = (ClusterWeightTableEntry[])obj;
						int len = wtTable.length;
						for(int i=0; i<len; i++)	{
							if(serverName.equals(wtTable[i].memberName))	{
								weight = wtTable[i].weight;
								// A successful read clears the logged flag, so a later failure for
								// this server is logged again.
								noServerWeight = false;
								serverEntry.setServerWtErrorLogged(false);
								break;
							}
						}
	            		}else{
	            			errorMsg="No Cluster MBean found";
	            		}
				} catch(ConnectorException cex) {
					errorMsg = cex.getCause() != null ? cex.getCause().getMessage() : cex.getMessage();
					errorMsg = "Could not Connect to Cell Manager.";
				} catch(Exception ex) {
					errorMsg = ex.getMessage();
				} finally {
					// Server Weight Stats not available.
					if(noServerWeight && !serverEntry.isServerWtErrorLogged()){			
						StringBuffer sBuff = new StringBuffer(512);
						sBuff.append("WLM PMI: Error getting server weight for server ").
						append(serverName).append(" in cluster ").append(clusterName).
						append(" : ").append(errorMsg);				
						logger.error(sBuff.toString());
						serverEntry.setServerWtErrorLogged(true);
					}
				}
			}		
		}	
        	return weight;
	}
	
	/**
	 * Returns the ObjectName of the Cluster MBean for the given Cluster
	 */ 
	private ObjectName getClusterMBean(String clusterName) throws Exception {
		ObjectName on = (ObjectName)clusterMBeans.get(clusterName);
		if(on==null){	
			Set clSet = cellAdminClient.queryNames(new ObjectName("WebSphere:name="+clusterName+",type=Cluster,*"), null);
			if(clSet!=null){
				Iterator it = clSet.iterator();
				while(it.hasNext()){
					on = (ObjectName)it.next();
					clusterMBeans.put(clusterName, on);
					break;
				}
			}			
		}		
		return on;
	}
		/**
	* Method getPerfValue 
	* Extracts values from CpdXXX objects and forms a String representation of it
	* 
	*/    
	private String getPerfValue(CpdValue pmiValue) {
       		int type = pmiValue.getType();
        	String value = null;
        	switch(type) {
            	case 1:
                		CpdInt pint = (CpdInt)pmiValue;
                		value = Integer.toString(pint.intValue());
                		break;
            	case 2:
                		CpdLong plong = (CpdLong)pmiValue;
                		value = Long.toString(plong.longValue());
                		break;
            	case 3:
                		CpdDouble pdouble = (CpdDouble)pmiValue;
                		value = Double.toString(round(pdouble.doubleValue()));
                		break;
            	case 4:
                		CpdStat pstat = (CpdStat)pmiValue;
               			value = new StringBuffer().append(round(pstat.total())).append("/").append(pstat.count()).toString();
                		break;
            	case 5:
                		CpdLoad pload = (CpdLoad)pmiValue;
                		value = new StringBuffer().append(round(pload.getIntegral())).append("/").
                		append(pload.getWeight()).toString();
                		break;
            	default:
                		break;
        	}
        	return value;
   	}
   	
		/**
	* Method getPerfValue 
	* Extracts the value of a Statistic and forms a String representation of it
	* 
	*/    
	private String getPerfValue(Statistic pmiValue) {
		PmiDataInfo data = pmiValue.getDataInfo();
		if(data == null) return null;
       		int type = data.getType();
        	String value = null;
        	switch(type) {
            	case 2:
                		CountStatisticImpl plong = (CountStatisticImpl)pmiValue;
                		value = Long.toString(plong.getCount());
                		break;
            	case 4:
                		TimeStatisticImpl pstat = (TimeStatisticImpl)pmiValue;
               			value = new StringBuffer().append(pstat.getTotal()).append("/").append(pstat.getCount()).toString();
                		break;
            	case 5:
                		RangeStatisticImpl pload = (RangeStatisticImpl)pmiValue;
                		value = new StringBuffer().append(pload.getIntegral()).append("/").
                		append(pmiValue.getLastSampleTime() - pmiValue.getStartTime()).toString();
                		break;
            	default:
                		break;
        	}
        	return value;
   	}   	
	
	/**
	* Method round 
	* Rounds off upto three decimal places
	* 
	*/
	private double round(double dVal) {
        	// Scales by 1000, rounds to the nearest whole number with ties going to the even one,
        	// then scales back; 2.34567 becomes 2345.67, then 2346, then 2.346.
        	return Math.rint(dVal * 1000) / 1000d;
    	}
    	
    	/**
     	* returns the PMI config for the given server
     	*/
  	protected KWEPMIConfig getPmiConfig(String serverName) {
  		// Same lookup as getCachedPmiConfig2 but without logging; returns null when the map or the
  		// entry is missing.
  		KWEPMIConfig pmiConfig = null;
  		if(wasPMIConfigs!=null){
  			pmiConfig = (KWEPMIConfig)wasPMIConfigs.get(serverName);
  		}
  		return pmiConfig;
  	}
  	
  	/**
     	* returns the cached PMI config for the given server, throws if there is none
     	*/
  	protected KWEPMIConfig getCachedPmiConfig(String serverName) throws KWEPMIException {
  		final String METHOD_NAME = "getCachedPmiConfig";
  		logger.debug("> " + METHOD_NAME);
  		// A missing config is an error here and raises code 115 with the server name; callers that
  		// can handle a missing config use getCachedPmiConfig2 instead.
  		KWEPMIConfig curConfig = getCachedPmiConfig2(serverName);
  		if(curConfig == null) {
  			logger.error("e " + METHOD_NAME + " for server [" + serverName + "] - " +
        		"Can not get WAS PMI namespace");
    			String errVars[] = new String[1];
    			errVars[0] = serverName;
    			logger.debug("d wasPMIConfigs: " + wasPMIConfigs);
    			logger.debug("< " + METHOD_NAME + " - failed");
    			throw new KWEPMIException(2, 115, errVars);
  		}
  		logger.debug("< " + METHOD_NAME);
  		return curConfig;
        }
        
  	/**
     	* returns the cached PMI config for the given server, or null
     	*/
  	protected KWEPMIConfig getCachedPmiConfig2(String serverName) {
  		final String METHOD_NAME = "getCachedPmiConfig2";
  		logger.debug("> " + METHOD_NAME);
  		KWEPMIConfig curConfig = null;
  		if(wasPMIConfigs!=null){
  			curConfig = (KWEPMIConfig)wasPMIConfigs.get(serverName);
  		}
  		logger.debug("< " + METHOD_NAME);
  		return curConfig;
  	}

/**
	* Method getPmiData 
	* Internal method to get the PMI data for a performance descriptor from the PMI Client
	* 
	* @param perfDes an object of PerfDescriptor
	* @param isRecursive whether to get the data recusrively
	* 
	* @return CpdCollection whose elements are populated with PMI data
	* 
	* @exception KWEPMIException When PMI data can not be retrieved or collection is null
	*/
	private CpdCollection getPmiData(PerfDescriptor perfDes, boolean isRecursive) throws KWEPMIException {
        	logger.debug("> p_getPmiData_1");
        	// The path string is built only when debug logging is on, so normal runs skip the
        	// loop.
        	if(logger.isDebugEnabled()) {
        		String path[] = perfDes.getPath();
        		StringBuffer sbuf = new StringBuffer(256);
        		for(int i=0;i<path.length;i++){
        			sbuf.append(path[i]).append(" ");
        		}
			logger.debug("d p_getPmiData_1 for [" + sbuf.toString() + "]");
		}
		CpdCollection tempCollection = null;
        	try {
			// In base mode the error detail is the exception's own text; otherwise it is the
			// message ibmPmiClient reports, so both the fetch and the error text come from the
			// same source.
			if(isBase){
				tempCollection = getBASEPmiData(perfDes, isRecursive);
        		} else {
				tempCollection = ibmPmiClient.get(perfDes, isRecursive);
			}
        	} catch(PmiException e) {
           		logger.error("e p_getPmiData_1 for [" + perfDes.toString() + "]", e);
            		String errVars[] = new String[2];
			errVars[0] = perfDes.getFullName();
			if(isBase){
            			errVars[1] = e.toString();
			} else {
				errVars[1] = ibmPmiClient.getErrorMessage();
			}
            		logger.debug("< p_getPmiData_1 - failed");
            		throw new KWEPMIException(2, 116, errVars);
        	}
        	// A null collection is treated as a failure with its own code, 117, so callers never
        	// receive null.
        	if(tempCollection == null) {
            		logger.error("e p_getPmiData_1 for [" + perfDes.toString() + "] - " +
            		"PMI data is null");
            		String errVars[] = new String[1];
            		errVars[0] = perfDes.getFullName();
            		logger.debug("< p_getPmiData_1 - failed");
            		throw new KWEPMIException(2, 117, errVars);
        	}
        	logger.debug("< p_getPmiData_1");
        	return tempCollection;
    	}
    	
    	/**
	* Method getPmiData 
	* Internal method to get the PMI data for a collection of performance descriptor from the PMI Client
	* 
	* @param perfDesList an object of PerfDescriptorList
	* @param isRecursive whether to get the data recusrively
	* 
	* @return array of CpdCollection whose elements are populated with PMI data
	* 
	* @exception KWEPMIException When PMI data can not be retrieved or collection is null
	*/
	private CpdCollection[] getPmiData(PerfDescriptorList perfDesList, boolean isRecursive) throws KWEPMIException {
		final String METHOD_NAME = "p_getPmiData_2";
        logger.debug("> " + METHOD_NAME);
        // The descriptor names are joined with spaces here for the debug line; the failure
        // branches below build the same string again for the error values.
        if(logger.isDebugEnabled()) {
            PerfDescriptor allPerfDes[] = perfDesList.getDescriptors();
            StringBuffer sbuf = new StringBuffer(1000);
            for(int i=0;i<allPerfDes.length;i++){
                sbuf.append(allPerfDes[i].getFullName()).append(" ");
            }
            logger.debug("d " + METHOD_NAME + " for [" + sbuf.toString() + "] ");
        }
		CpdCollection[] tempCollection = null;
        try {
			if(isBase){
				tempCollection = getBASEPmiData(perfDesList, isRecursive);
			} else {
				// Batch form of the single-descriptor fetch; the error handling matches it, except
				// that the first error value lists every descriptor name.
				tempCollection = ibmPmiClient.gets(perfDesList, isRecursive);
			}
        } catch(PmiException e) {
            PerfDescriptor allPerfDes[] = perfDesList.getDescriptors();
            StringBuffer sbuf = new StringBuffer(1000);
            for(int i=0;i<allPerfDes.length;i++){
                sbuf.append(allPerfDes[i].getFullName()).append(" ");
            }
            logger.error("e " + METHOD_NAME + " for [" + sbuf.toString() + "] - " +
                    "Can not get PMI data", e);
            String errVars[] = new String[2];
            errVars[0] = sbuf.toString();
			if(isBase){
            	errVars[1] = e.toString();
			} else {
				errVars[1] = ibmPmiClient.getErrorMessage();
			}
            logger.debug("> " + METHOD_NAME + " - failed");
            throw new KWEPMIException(2, 116, errVars);
        }
        if(tempCollection == null) {
            PerfDescriptor allPerfDes[] = perfDesList.getDescriptors();
            StringBuffer sbuf = new StringBuffer(1000);
            for(int i=0;i<allPerfDes.length;i++){
                sbuf.append(allPerfDes[i].getFullName()).append(" ");
            }
            logger.error("e " + METHOD_NAME + " for [" + perfDesList.toString() + "] -" +
            "PMI data is null");
            String errVars[] = new String[1];
            errVars[0] = sbuf.toString();
            logger.debug("< " + METHOD_NAME + " - failed");
            throw new KWEPMIException(2, 117, errVars);
        }
        logger.debug("< " + METHOD_NAME);
        return tempCollection;
    }

	/**
	* Method getStats 
	* Returns the PMI stats for the given objectname
	* 
	* @param nodeName Name of the Node which is currently being collected
	* @param serverName Name of the Server which is currently being collected
	* @param on object of WAS ObjectName
	* @param isRecursive whether to get the data recusrively
	* 
	* @return Stats object
	* 
	*/

	private com.ibm.websphere.pmi.stat.Stats getStats(String nodeName, String serverName, 
		ObjectName on, boolean isRecursive) throws KWEPMIException {
		final String methodName = "getStats - 1";
		logger.debug("> " + methodName);
		if(logger.isDebugEnabled()) {
        	logger.debug("d " + methodName + " for [" + on.toString() + "]");
        }
        // In base mode each server has its own client, looked up by serverName; otherwise the
        // shared ibmPmiClient serves every node and server.
        PmiClient pmiClient = isBase ? (PmiClient)pmiclients.get(serverName) : ibmPmiClient;
		com.ibm.websphere.pmi.stat.Stats tempStats = null;
        try {
			tempStats = pmiClient.getStats(nodeName, serverName, on, isRecursive);
        } catch(PmiException e) {
            logger.error("e "+methodName+" for ["+on.toString()+"]", e);
            String errVars[] = new String[2];
            errVars[0] = on.getKeyProperty("name");
			errVars[1] = pmiClient.getErrorMessage();
            logger.debug("< "+methodName+" - failed");
            throw new KWEPMIException(2, 116, errVars);
        } catch(Exception ex) {
            logger.error("e "+methodName+" for ["+on.toString()+"]", ex);
            String errVars[] = new String[2];
            errVars[0] = on.getKeyProperty("name");
			errVars[1] = pmiClient.getErrorMessage();
            logger.debug("< "+methodName+" - failed");
            throw new KWEPMIException(2, 116, errVars);
        }
        // A null Stats result raises code 117, matching getPmiData, so the pack methods never
        // receive null from this fetch.
        if(tempStats == null) {
            logger.error("e "+methodName+" for ["+on.toString()+"] - PMI data is null");
            String errVars[] = new String[1];
            errVars[0] = on.getKeyProperty("name");
            logger.debug("< "+methodName+" - failed");
            throw new KWEPMIException(2, 117, errVars);
        }
        logger.debug("< "+methodName);
        return tempStats;
	}    	
	
  }
