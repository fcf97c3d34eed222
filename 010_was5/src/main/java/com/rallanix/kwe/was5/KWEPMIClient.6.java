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
 * The KWEPMIClient class implements the KWEPMIConstants, KWEPMICanonicalNames
 * and PmiConstants interfaces.
 */
public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {
	/**
	 * PMI client for Websphere Application Server.
	 */
	private PmiClient ibmPmiClient;
	/**
	 * HashMap holding the PMI configuration of the servers. The keys of the
	 * HashMap are the server names and the values are their KWEPMIConfig objects.
	 */
	protected HashMap wasPMIConfigs;
	
	/**
	 * Admin client connected to the cell manager.
	 */
	private AdminClient cellAdminClient   = null; 
	
	/**
	 * Delimiter used by the KWE, where not prevented by technical
	 * limitations.
	 */
	protected char delimiter = '\n';
	/**
	 * Default log4j logger
	 */
	private static Logger logger = null;
	
	/**
	 * True for a base installation; then one PmiClient per server is used.
	 */
	private static boolean isBase = false;
	
	/**
     * Instance of the IKWEWAS5Config object, which can be used to
     * access the configuration for WAS. It also contains some
     * configuration settings for the configuration of the KWE.
     */
	protected static IKWEWAS5Config was5Config = null;
	 /**
	   * Stores the information about all the servers
	   */
	protected HashMap        allServers          = null;
	
	/*
	 * There is 1 PmiClient Object for each server target
	 */
	private HashMap pmiclients;
	
	

	/**
     * Array describing the samples. For each sample type 1 Array element:
     * (all Elements of type String)
     * 1. Element: name of the instrumentation level attribute
     * 2. Element: name of the sample's name attribute
     * 3. Element: name used for the summary row.
     */
	protected String[][] ClientSampleKeys = null;
	/*
	 * Hash MAP to map the Cluster with the ObjectName object. It is required to obtain
	 * the performance data related to the servers in the cluster
	 */
	private HashMap clusterMBeans;
	
	
	/**
	 * This method processes the statistics objects returned by the WAS
	 * PMI Client and puts their values together into delimited
	 * key-value pairs in a String.
	 * 
	 * @param stat the StatisticObject
	 * @param sampleType index of the ClientSample 
	 * @return KWEPMISample containing the converted data
	 */
	private KWEPMISample packSample(com.ibm.websphere.pmi.stat.Stats stat, int sampleType, boolean isWASLevelSummary,
			String serverName) {
		KWEPMISample tempSam = new KWEPMISample(sampleType);
		
		if (stat == null) 
		{
			return tempSam;
		}

		int instruLevel = stat.getLevel();
		StringBuffer sbuf = new StringBuffer(1000);

		com.ibm.websphere.pmi.stat.Stats[] substats;
		substats =(com.ibm.websphere.pmi.stat.Stats[]) stat.getSubStats();

		String ilName = ClientSampleKeys[sampleType][0];
		String sampleName = ClientSampleKeys[sampleType][1];
		
		// Sample type 9 emits no top-level row; it only emits rows from the loop below, two levels
		// down.
		if (sampleType != 9) {
			// The row is named after the stat only when it has no substats, is not a WAS-level
			// summary and is not type 3. Otherwise it becomes the summary row, named by
			// ClientSampleKeys[sampleType][2] and marked summary=1.
			if (substats == null && !isWASLevelSummary && sampleType != 3) {
				
				//under normal case
				sbuf.append(sampleName).append('=').append(stat.getName()).append(delimiter);
			}
			else {
				sbuf.append(sampleName).append('=').append(ClientSampleKeys[sampleType][2]).append(
						delimiter);
				sbuf.append("summary").append('=').append(1).append(delimiter);
			}

			// Each row is a run of key=value pairs, each ending in the delimiter. For example,
			// name "pool1" at level 2 gives "name=pool1\nil=2\n" with the default delimiter.
			sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);
			
			// At level 0 the row holds only the name and level, with no statistics.
			if (instruLevel > 0) {
				String statData = packStats(stat, sampleType);
				if (statData != null) {
					sbuf.append(statData);
				}
			}
			
			// Only type 75 rows carry a server weight. getServerWeight returns null for base
			// installations, without a cell admin client, for unclustered servers, and when no
			// weight is found.
			if (sampleType == 75) {
				
				
				Integer weight  = getServerWeight(serverName);

				//Only add the weight if non-null
				if (weight != null) {
					sbuf.append("serverWeight").append('=').append(weight).append(delimiter);
				}
			}

			tempSam.addARow(sbuf.toString());
			// The buffer is reused for the next row, so it must be emptied after each addARow.
			// Otherwise that row would repeat this row's pairs.
			sbuf.setLength(0);
			// Do not process substats of some sample types or of a WAS level summary
			if ((sampleType == 67 || sampleType == 70 || isWASLevelSummary))
				return tempSam;
		}
		if ((substats != null) && (substats.length != 0))
		{
			String wasResourceName;
			String subData = null;
			Integer poolSize;

			switch (sampleType) {
				// These sample types list their resources two levels down
				case 7:
				case 9:
				case 69:
					for (int j = 0; j < substats.length; j++) {
						com.ibm.websphere.pmi.stat.Stats[] sub2stats;
						sub2stats =(com.ibm.websphere.pmi.stat.Stats[]) substats[j].getSubStats();

						if ((sub2stats != null) && (sub2stats.length != 0)) {
							for (int i = 0; i < sub2stats.length; i++) {
								if (sampleType == 9) {
									// For type 9 the parent stat's name is the application name on
									// every row, and is_jsp is 2 for a JSP and 1 otherwise.
									sbuf.append("appl_name").append('=').append(stat.getName()).append(delimiter);
	
									sbuf.append("is_jsp").append('=').append(isJSP(sub2stats[i].getName()) ? 2 : 1).append(delimiter);
								}
		
								instruLevel    = sub2stats[i].getLevel();
								wasResourceName = sub2stats[i].getName();
		
								sbuf.append(sampleName).append('=').append(wasResourceName).append(delimiter);
		
								sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);
		
								if (sampleType == 7 || sampleType == 69) {
									// getServerEntry must return an entry for serverName here. A
									// pool size configured for the server takes precedence over
									// the default from was5Config. The lookup uses the trimmed
									// resource name, while the row keeps the untrimmed name.
									poolSize = getServerEntry(serverName).getConnectionPoolSize(wasResourceName.trim());
		
									//Search for default value
									if(poolSize == null) {
										poolSize = was5Config.getConnectionPoolSize(wasResourceName.trim());
									}
		
									if (poolSize != null) {
										sbuf.append("connectionPoolConfiguredMaxSize").append('=').append(poolSize).append(delimiter);
									}
								}
		
								if (instruLevel > 0) {
									subData = packStats(sub2stats[i], sampleType);
		
									if (subData != null) {
										sbuf.append(subData);
									}
								}
								tempSam.addARow(sbuf.toString());
								sbuf.setLength(0);
							}
						}
					}
				break;
				
				case 73:
				{
					KWEWAS5ServerEntry se   = getServerEntry(serverName);
					HashMap hmThreadPools  = se.getThreadPoolsConfigInfo();

					for (int i = 0; i < substats.length; i++) {
						instruLevel    = substats[i].getLevel();
						wasResourceName = substats[i].getName();

						sbuf.append(sampleName).append('=').append(substats[i].getName()).append(delimiter);
						sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);

						// The thread pool map is keyed by the untrimmed resource name. A pool with
						// no entry gets no configuredMaxSize pair.
						poolSize = (Integer)hmThreadPools.get(wasResourceName);

						if (poolSize != null) {
							sbuf.append("configuredMaxSize").append('=').append(poolSize).append(delimiter);
						}

						if (instruLevel > 0) {
							subData = packStats(substats[i], sampleType);

							if (subData != null) {
								sbuf.append(subData);
							}
						}
						tempSam.addARow(sbuf.toString());
						sbuf.setLength(0);
					}
				}
				break;

				default :
					for (int i = 0; i < substats.length; i++) {
						instruLevel = substats[i].getLevel();
						sbuf.append(sampleName).append('=').append(substats[i].getName()).append(delimiter);
						sbuf.append(ilName).append('=').append(instruLevel).append(delimiter);
	
						if (instruLevel > 0) {
							subData = packStats(substats[i], sampleType);
	
							if (subData != null) {
								sbuf.append(subData);
	
								//For sample type 8, also add the first sub-substat
								if (sampleType == 8) {
									com.ibm.websphere.pmi.stat.Stats[] sub2stats;
									sub2stats = (com.ibm.websphere.pmi.stat.Stats[]) substats[i].getSubStats();
	
									if (sub2stats != null && sub2stats.length >0) {
										instruLevel = sub2stats[0].getLevel();
										sbuf.append("websub_il").append('=').append(instruLevel).append(delimiter);
	
										if (instruLevel > 0) {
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
		}
		return tempSam;
	}
	
    /*
     * Looks up the server's weight in the weight table of its cluster
     */
    protected Integer getServerWeight(String serverName)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getServerWeight : " + serverName);
        }
        Integer weight         = null;
        
        boolean noServerWeight = true;
        
        String errorMsg        = "Value not available";
        
        // Base installations and a missing cell admin client skip the lookup entirely, and nothing
        // is logged.
        if (isBase == true || cellAdminClient==null)
        {
            return null;
        }
        
        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);

        String clusterName = serverEntry.getClusterName();

        if (clusterName != null)
        {
            try
            {
                ObjectName on = getClusterMBean(clusterName);

                if (on != null)
                {
                    Object obj = cellAdminClient.invoke(on, "getWeightTable", null, null);
                    ClusterWeightTableEntry[] wtTable = (ClusterWeightTableEntry[]) obj;

                    // The first table entry whose member name matches serverName supplies the
                    // weight.
                    for (int i = 0, len = wtTable.length; i < len; i++)
                    {
                        if (serverName.equals(wtTable[i].memberName))
                        {
                            weight = wtTable[i].weight;
                            noServerWeight = false; // found a server weight
                            // Clearing the flag on success lets the next failure be logged again.
                            serverEntry.setServerWtErrorLogged(false);										
                            break;
                        }
                    }
                }
                else
                {
                    errorMsg = "No Cluster MBean found";
                }
            }
            catch(ConnectorException cex)
            {
                errorMsg = cex.getCause().getMessage();
                errorMsg = "Could not Connect to Cell Manager.";
            }
            catch(Exception ex)
            {
                errorMsg = ex.getMessage();
            }
            finally
            {
                // Logs once per run of failures: the flag is set after logging and cleared only
                // when a weight is found. Without it, every poll of a server with no weight would
                // log the same error again. When the table has no entry for the server, errorMsg
                // stays "Value not available".
                if (noServerWeight && !serverEntry.isServerWtErrorLogged())
                {
                    StringBuffer sBuff = new StringBuffer(512);
                    sBuff.append("WLM PMI: Error getting server weight for server ");
                    sBuff.append(serverName);
                    sBuff.append(" in cluster ");
                    sBuff.append(clusterName);
                    sBuff.append(" : ");
                    sBuff.append(errorMsg);

                    logger.error(sBuff.toString());
                    serverEntry.setServerWtErrorLogged(true); 										
                }
            }
        } // clusterName != null

        if (logger.isDebugEnabled()) {
        logger.debug("< getServerWeight : " + serverName);
        }

        return weight;
    }

    /**
     * Cluster ObjectNames are cached per cluster name. When the query matches several MBeans, the
     * first one returned is used. When nothing matches, null is returned and nothing is cached, so
     * the query is repeated on the next call. The trailing ",*" lets the pattern match names with
     * additional key properties.
     */
    private ObjectName getClusterMBean(String clusterName) throws Exception
    {
        logger.debug("> getClusterMBean");

        ObjectName on = (ObjectName)clusterMBeans.get(clusterName);

        if (on == null)
        {
            Set clSet = cellAdminClient.queryNames(new ObjectName("WebSphere:name=" 
                                                                  + clusterName 
                                                                  + ",type=Cluster,*"), null); 
            
            if (clSet != null)
            {
                Iterator it = clSet.iterator();

                if (it.hasNext())
                {
                    on = (ObjectName)it.next();
                    clusterMBeans.put(clusterName, on);
                }
            }
        }
        logger.debug("< getClusterMBean");
        return on;
    }
    
    /**
     * This method converts the value of any performance data value
     * into a string representation, rounding double values to three
     * digits after the point.
     * 
     * @param pmiValue the CPD object holding the PMI-Value
     * @return string representation of the PMI-Data
     */
	private String getPerfValue(CpdValue pmiValue) {
		// PMI types 1 to 5 map to int, long, double, stat and load values. Any other type yields
		// null. A RuntimeException, such as a cast that does not fit the type code, is logged and
		// null is returned. Stat and load values are written as "total/count", for example total
		// 12.34567 and count 3 give "12.346/3".
		String value = null;
		try {
			int type = pmiValue.getType();

			switch (type) {
				case 1 :
					CpdInt pint = (CpdInt) pmiValue;
					value = Integer.toString(pint.intValue());

					break;

				case 2 :
					CpdLong plong = (CpdLong) pmiValue;
					value = Long.toString(plong.longValue());

					break;

				case 3 :
					CpdDouble pdouble = (CpdDouble) pmiValue;
					value = Double.toString(round(pdouble.doubleValue()));

					break;

				case 4 :
					CpdStat pstat = (CpdStat) pmiValue;
					value = new StringBuffer().append(round(pstat.total())).append("/").append(pstat.count()).toString();

					break;

				case 5 :
					CpdLoad pload = (CpdLoad) pmiValue;
					value = new StringBuffer().append(round(pload.getIntegral())).append("/").append(pload.getWeight()).toString();

					break;

				default :
					value = null;

					break;
			}
		} catch (RuntimeException rte) {
			logger.error("e getPerfValue: Exception caught for " + pmiValue.toString() + " : " + rte.getMessage(), rte);
		}
		return value;
	}

	/**
	 * Returns null when the statistic has no data info. Unlike the CpdValue variant, values are
	 * not rounded. A range value is written as the integral over the elapsed time between start
	 * and last sample; for example, integral 5000 with start 1000 and last sample 3000 gives
	 * "5000/2000".
	 */
	private String getPerfValue(Statistic pmiValue) {
		String value = null;
		PmiDataInfo data = pmiValue.getDataInfo(); 

		if (data == null)
			return null;
		
		try {
			int type = data.getType();

			switch (type) {
				case 2 :
					CountStatisticImpl plong = (CountStatisticImpl) pmiValue;
					value = Long.toString(plong.getCount());

					break;

				case 4 :
					TimeStatisticImpl pstat = (TimeStatisticImpl) pmiValue;
					value = new StringBuffer().append(pstat.getTotal()).append("/").append(pstat.getCount()).toString();

					break;

				case 5 :
					RangeStatisticImpl pload = (RangeStatisticImpl) pmiValue;
					value = new StringBuffer().append(pload.getIntegral()).append("/").append(pmiValue.getLastSampleTime() - pmiValue.getStartTime()).toString();

					break;

				default :
					value = null;

					break;
			}
		} catch (Exception ex) {
			logger.error("e getPerfValue1 - Exception caught: Attribute Name = " + data.getName() + " : " + ex.getMessage(), ex);
		}
		return value;
	}

	/**
	 * Rounds to three decimals, for example 2.34567 -> 2345.67 -> 2346 -> 2.346. Math.rint sends
	 * exact halves to the even integer.
	 */
	private double round(double dVal) {
		return Math.rint(dVal * 1000.0) / 1000.0;
	}
	
	
	/**
	 * This method gets the PMI configuration related to a server
	 *
	 * @param serverName Name of the server.
	 */
	protected KWEPMIConfig getPmiConfig(String serverName) {
		// Returns null when no configs are loaded or the server has none, and never throws.
		KWEPMIConfig pmiConfig = null;
		if (wasPMIConfigs != null) {
			pmiConfig = (KWEPMIConfig)wasPMIConfigs.get(serverName);
		}
		return pmiConfig;
	}
	
	/**
	 * This method returns the cached PMI configuration for the passed server
	 * 
	 * @param serverName Name of the server.
	 * @return The cached config.
	 * @throws KWEPMIException
	 */
	protected KWEPMIConfig getCachedPmiConfig(String serverName) throws KWEPMIException
	{
	    logger.debug("> getCachedPmiConfig");

	    KWEPMIConfig curConfig = null;

	    // A missing config always raises error 115 with the server name.
	    if ( wasPMIConfigs != null ) 
		{
	        curConfig = (KWEPMIConfig)wasPMIConfigs.get(serverName);
	    }
	    
	    if(curConfig == null) 
		{
	    	logger.error("e getCachedPmiConfig for server [" + serverName + "] - " + "Can not get WAS PMI namespace");
	        
	    	String[] errVars = new String[1];
	    	
	    	errVars[0] = serverName;
	    	
	    	if (logger.isDebugEnabled()) {
	    	logger.debug("d wasPMIConfigs: " + wasPMIConfigs);
	    	logger.debug("< getCachedPmiConfig - failed");
	    	}
	    	throw new KWEPMIException(2, 115, errVars);
	    }
	    logger.debug("< getCachedPmiConfig");

	    return curConfig;

	 }
	
	/**
	 * This method returns the cached PMI configuration for the passed server
	 * 
	 * @param serverName Name of the server.
	 * @return The cached config.
	 * @throws KWEPMIException
	 */
	protected KWEPMIConfig getCachedPmiConfig2(String serverName) throws KWEPMIException
	{
	    logger.debug("> getCachedPmiConfig2");
	    
	    KWEPMIConfig curConfig = null;
	    
	    if ( wasPMIConfigs != null ) {
	        curConfig = (KWEPMIConfig)wasPMIConfigs.get(serverName);
	    }
		
	    // Error 115 is raised only the first time per server entry. Later calls, and calls for
	    // servers not in allServers, return null instead.
	    if(curConfig == null) {
			KWEWAS5ServerEntry   serverEntry = (KWEWAS5ServerEntry)allServers.get(serverName);
			
			if(serverEntry!= null && !serverEntry.isExceptionThrownWhenPMINotEnabled()) {
				
				serverEntry.setExceptionThrownWhenPMINotEnabled(true);

				logger.info("i [getCachedPmiConfig2] Server " + serverName + " - " + "Can not get WAS PMI namespace");
		        
				String[] errVars = new String[1];
				
		        errVars[0] = serverName;
		        
		        logger.debug("< getCachedPmiConfig2 - failed.  Cannot find entry in wasPMIConfigs.");
		        
		        throw new KWEPMIException(2, 115, errVars);
			}
		}
		
	    logger.debug("< getCachedPmiConfig2");
	    
	    return curConfig;
	 }
	
	/**
     * This method collects the PMI data using objects of the PerfDescriptor class
     *
     * @param perfDes PerfDescriptor object for PMI data collection
     * @param isRecursive boolean indicating if the data collection is recursive
     * @return CpdCollection object of the collected data
     */
    private CpdCollection getPmiData(PerfDescriptor perfDes, boolean isRecursive) throws KWEPMIException 
	{
        // Base installations go through getBASEPmiData; all others go through the shared
        // PmiClient. A PmiException becomes error 116, and a null collection becomes error 117.
        logger.debug("> p_getPmiData_1");
        
        if (logger.isDebugEnabled()) 
		{
            String[]     path = perfDes.getPath();
            StringBuffer sbuf = new StringBuffer(256);

            for (int i = 0; i < path.length; i++)
			{
                sbuf.append(path[i]).append(" ");
            }
            logger.debug("d p_getPmiData_1 for ["+sbuf.toString()+"]");
        }        
        CpdCollection tempCollection = null;

        try
		{
			if (isBase == true) 
			{
				tempCollection = getBASEPmiData(perfDes, isRecursive);
			} 
			else 
			{
				tempCollection = ibmPmiClient.get(perfDes, isRecursive);
			}
        }
		catch (PmiException e) 
		{
            logger.error("e p_getPmiData_1 for ["+(perfDes.toString())+"]", e);
            String[] errVars = new String[2];
            errVars[0] = perfDes.getFullName();
			// The error text comes from the exception in the base path, and from the shared
			// client's last error otherwise.
			if (isBase == true) 
			{
				errVars[1] = e.toString();
			} 
			else 
			{
				errVars[1] = ibmPmiClient.getErrorMessage();
			}
            
			logger.debug("< p_getPmiData_1 - failed");
            throw new KWEPMIException(2, 116, errVars);
        }
        
		if (tempCollection == null) 
		{
			logger.error("e p_getPmiData_1 for ["+(perfDes.toString())+"] - " + "PMI data is null");

			String[] errVars = new String[1];

			errVars[0] = perfDes.getFullName();
			logger.debug("< p_getPmiData_1 - failed");
			throw new KWEPMIException(2, 117, errVars);
		}
		
		logger.debug("< p_getPmiData_1");
		
		return (tempCollection);
	}
    
    /**
     * This method collects the PMI data using objects of the PerfDescriptorList class.
     *
     * @param perfDesList PerfDescriptorList object for PMI data collection
     * @param isRecursive boolean indicating if the data collection is recursive
     * @return CpdCollection object of the collected data
     */
    private CpdCollection[] getPmiData(PerfDescriptorList perfDesList, boolean isRecursive) throws KWEPMIException 
	{
        // Same routing and error codes as the single-descriptor variant. The error text lists the
        // full name of every descriptor.
        logger.debug("> p_getPmiData_2");
        
        if (logger.isDebugEnabled()) 
		{
            PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
            StringBuffer     sbuf          = new StringBuffer(1000);
            
            for (int i = 0; i < allPerfDes.length; i++) 
			{
        		sbuf.append(allPerfDes[i].getFullName()).append(" ");
            }
            logger.debug("d p_getPmiData_2 for ["+sbuf.toString()+"] ");
        }
        
        CpdCollection[] tempCollection = null;
        try
		{
			if (isBase == true) 
			{
				tempCollection = getBASEPmiData(perfDesList, isRecursive);
			} 
			else 
			{
				tempCollection = ibmPmiClient.gets(perfDesList, isRecursive);
			}
        }
		catch (PmiException e) 
		{
            PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
            StringBuffer     sbuf          = new StringBuffer(1000);
            
            for (int i = 0; i < allPerfDes.length; i++) {
                sbuf.append(allPerfDes[i].getFullName()).append(" ");
            }

            logger.error("e p_getPmiData_2 for ["+(sbuf.toString())+"] - " + "Can not get PMI data", e);
            String[] errVars = new String[2];
            errVars[0] = sbuf.toString();
			if (isBase == true) 
			{
				errVars[1] = e.toString();
			} 
			else 
			{
				errVars[1] = ibmPmiClient.getErrorMessage();
			}
            logger.debug("> p_getPmiData_2 - failed");
            throw new KWEPMIException(2, 116, errVars);
        }
        
		if (tempCollection == null) 
		{
            PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
            StringBuffer     sbuf       = new StringBuffer(1000);
            
            for (int i = 0; i < allPerfDes.length; i++) 
			{
                sbuf.append(allPerfDes[i].getFullName()).append(" ");
            }
            logger.error("e p_getPmiData_2 for ["+(perfDesList.toString())+"] -"+ "PMI data is null");
            String[] errVars = new String[1];
            errVars[0] = perfDesList.toString();
            logger.debug("< p_getPmiData_2 - failed");
        	throw new KWEPMIException(2, 117, errVars);
		}
		
		logger.debug("< p_getPmiData_2");
		
		return tempCollection;
	}
	
	/**
	 * Any exception becomes error 116 and a null result becomes error 117. In both cases the
	 * ObjectName's "name" key property is reported, which is null when the name has no such key.
	 */
	private com.ibm.websphere.pmi.stat.Stats getStats(String nodeName, String serverName, ObjectName on, boolean isRecursive) throws KWEPMIException
	{
	    String methodName = "getStats - 1";
	    logger.debug("> " + methodName);

	    if (logger.isDebugEnabled()) 
	    {
		    logger.debug("d " + methodName + " for ["+(on.toString())+"]");
	    }

        // Base installations use one PmiClient per server
        PmiClient tempPmiClient = (isBase == true) ? (PmiClient)pmiclients.get(serverName) : ibmPmiClient;

		com.ibm.websphere.pmi.stat.Stats tempStats = null;

	    try	
		{
		    tempStats = tempPmiClient.getStats(nodeName, serverName, on, isRecursive);
	    }
	    catch (PmiException e) 
		{
        	logger.error("e " + methodName + " for ["+(on.toString())+"]", e);
        	String[] errVars = new String[2];
        	errVars[0] = on.getKeyProperty("name");
        	errVars[1] = tempPmiClient.getErrorMessage();
        	logger.debug("< " + methodName + " - failed");
        	throw new KWEPMIException(2, 116, errVars);
	    }
		catch (Exception ex) 
		{
			logger.error("e " + methodName + " for ["+(on.toString())+"]", ex);
			String[] errVars = new String[2];
			errVars[0] = on.getKeyProperty("name");
			errVars[1] = tempPmiClient.getErrorMessage();
			logger.debug("< " + methodName + " - failed");
			throw new KWEPMIException(2, 116, errVars);
		}
        
	    if (tempStats == null) 
		{
	        logger.error("e " + methodName + " for ["+(on.toString())+"] - " + "PMI data is null");
	        String[] errVars = new String[1];
	        errVars[0] = on.getKeyProperty("name");
	        logger.debug("< " + methodName + " - failed");
			throw new KWEPMIException(2, 117, errVars);
		}
		logger.debug("< " + methodName);
		return tempStats;
	}
}
