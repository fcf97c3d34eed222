package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.management.statistics.CountStatistic;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiDataInfo;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;
import java.util.ArrayList;
import java.util.HashMap;
import org.apache.log4j.Logger;

public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants
{	
	/// <summary>
	/// Object used to interface with the WAS5 JMX Admin Client 
	/// for Configuration Changes
	/// </summary>
	private KWEWAGCJVMSetup jvmConfig;

	/// <summary>
	/// Object used for logging purposes
	/// </summary>
	private static Logger logger	=	Logger.getLogger(KWEPMIClient.class);

//////////	Class Data
	
	private HashMap pmiclients;
	private HashMap adminclients;


	/// <summary>
	/// This method is used to retrieve the PMI data from the 
	/// appropriate server based on the perfdescriptor list passed
	/// in and the recursion level set.
	/// </summary>
	/// <param name="perfDesList">Contains the list of descriptors to
	/// fetch as well as the destination server to fetch from</param>
	/// <param name="isRecursive">Whether descendants should be fetched</param>
	/// <returns>CpdCollection object containing the PMI data</returns>
	/// <exception cref="KWEPMIException">Thrown when either an invalid PmiClient
	/// object is used with the server OR the PmiClientObject used returns a null
	/// Collection object for the descriptors requested</exception>
	private CpdCollection[] getBASEPmiData (PerfDescriptorList perfDesList, boolean isRecursive) throws KWEPMIException
	{
		logger.debug("> getBASEPmiData_2");
	   	
		// The descriptor names are only joined when debug logging is on, to avoid building the
		// string otherwise.
		if ( logger.isDebugEnabled() )
		{
			PerfDescriptor [] allPerfDes = perfDesList.getDescriptors();
			StringBuffer sbuf = new StringBuffer(1000);
			for (int i=0; i< allPerfDes.length; i++)
			{
				sbuf.append(allPerfDes[i].getFullName()).append(" ");
			}

			logger.debug("d getBASEPmiData_2 for ["+ sbuf.toString() +"] ");
		}
		
		String serverName = null;
		CpdCollection[] tempCollection = null;
		PerfDescriptor[] tempPDs = perfDesList.getDescriptors();

		//The server name is taken from the first descriptor in the list
		if ( tempPDs != null ) 
		{
			serverName = tempPDs[0].getServerName();
		}

		// All descriptors in the list are looked up through the PmiClient of the first
		// descriptor's server, so a list must not mix servers.
		PmiClient aPmiClient = (PmiClient)pmiclients.get(serverName);
		if (aPmiClient != null)
		{
			try
			{
				tempCollection = aPmiClient.gets(perfDesList, isRecursive);
			}
			catch (PmiException e)
			{			
				PerfDescriptor [] allPerfDes = perfDesList.getDescriptors();
				StringBuffer sbuf = new StringBuffer(1000);
				for (int i=0; i< allPerfDes.length; i++)
				{
					sbuf.append(allPerfDes[i].getFullName()).append(" ");
				}
				logger.error("e getBASEPmiData_2 for ["+ sbuf.toString() +"] - " +
								"Can not get PMI data", e);
			
				String [] errVars = new String[2];
				errVars[0] = sbuf.toString();
				errVars[1] = aPmiClient.getErrorMessage();

				logger.debug("< getBASEPmiData_2 - failed");
				throw new KWEPMIException(
								2,
								116,
								errVars
							);		
			}

			// A successful call can still return no data. This is reported with a different error
			// code than a failed call.
			if ( tempCollection == null )
			{		
				PerfDescriptor [] allPerfDes = perfDesList.getDescriptors();
				StringBuffer sbuf = new StringBuffer(1000);
				for (int i=0; i< allPerfDes.length; i++)
				{
					sbuf.append(allPerfDes[i].getFullName()).append(" ");
				}			
				logger.error("e getBASEPmiData_2 for ["+ perfDesList.toString() +
									"] -"+"PMI data is null");
			
				String [] errVars = {perfDesList.toString()};
				logger.debug("< getBASEPmiData_2 - failed");
				throw new KWEPMIException(
									2,
									117,
									errVars
								);
			}
		}
		else
		{
			PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
			StringBuffer sbuf = new StringBuffer(1000);
			for (int i=0; i< allPerfDes.length; i++)
			{
				sbuf.append(allPerfDes[i].getFullName()).append(" ");
			}			
		   
			String[] errVars = new String [2];
			errVars[0] = sbuf.toString();
			errVars[1] = "No PmiClient object is available for " + serverName;
		   	
			logger.debug("e getBASEPmiData_2 - failed");
			throw new KWEPMIException(
						2,
						116,
						errVars
					 );
		}
		
		logger.debug("< getBASEPmiData_2");

		return tempCollection;
	}

	/// <summary>
	/// This method is used to retrieve the PMI data from the appropriate server
	/// based on the perfdescriptor passed in and the recursion level set
	/// </summary>
	/// <param name="perfDes">Contains a single descriptor to
	/// fetch as well as the destination server to fetch from</param>
	/// <param name="isRecursive">Whether descendants should be fetched</param>
	/// <returns>CpdCollection object containing the PMI data</returns>
	/// <exception cref="KWEPMIException">Thrown when either an invalid PmiClient
	/// object is used with the server OR the PmiClientObject used returns a null
	/// Collection object for the descriptor requested</exception>
	private CpdCollection getBASEPmiData (PerfDescriptor perfDes, boolean isRecursive) throws KWEPMIException
	{
		logger.debug("> getBASEPmiData_1");

		if (logger.isDebugEnabled())
		{
			String[] path = perfDes.getPath();
			StringBuffer sbuf = new StringBuffer(256) ;
			for (int i=0; i< path.length; i++)
			{
				sbuf.append(path[i]).append(" ");
			}
			logger.debug("d getBASEPmiData_1 for [" + sbuf.toString() +"]");
		}

		CpdCollection tempCollection = null;

		// The PmiClient is chosen by the descriptor's own server name.
		String serverName = perfDes.getServerName();
			
		PmiClient aPmiClient = (PmiClient)pmiclients.get(serverName);
		if (aPmiClient!=null)
		{
			try {
				tempCollection = aPmiClient.get(perfDes, isRecursive);
			}
			catch (PmiException e)
			{			
				logger.error("e getBASEPmiData_1 for [" +
								perfDes.toString()+ "]", e);

				String [] errVars = new String[2];
				errVars[0] = perfDes.getFullName();
				errVars[1] = aPmiClient.getErrorMessage();

				logger.debug("< getBASEPmiData_1 - failed");
				throw new KWEPMIException(
								2,
								116,
								errVars
							 );		
			}
			
			// A null collection from the client is turned into an exception, so callers never
			// receive null.
			if ( tempCollection == null )
			{
				logger.error("e getBASEPmiData_1 for ["+ perfDes.toString() +
									"] - "+"PMI data is null");
			
				String [] errVars = new String[1];
				errVars[0] = perfDes.getFullName();
				logger.debug("< getBASEPmiData_1 - failed");
				throw new KWEPMIException(
									2,
									117,
									errVars
								);
			}
		}
		else
		{
			String[] errVars = new String [2];
			errVars[0] = perfDes.getFullName();
			errVars[1] = "No PmiClient object is available for " + serverName;
			logger.debug("e getBASEPmiData_1 - failed");
			throw new KWEPMIException(
						2,
						116,
						errVars
					 );
		}

		logger.debug("< getBASEPmiData_1");

		return tempCollection;
	}

	/// <summary>
	/// This method processes the configuration requests
	/// </summary>
	/// <param name="_serverName">Server Name against which the
	/// requests are to be processed</param>
	/// <param name="_wla">wla flag passed on to the JVM configuration
	/// request</param>
	/// <param name="_vgc">vgc flag passed on to the JVM configuration
	/// request</param>
	private int processBASEConfigRequest (String _serverName, boolean _wla, boolean _vgc)
	{		
		logger.debug("> processBASEConfigRequest");
		
		int rc = 0;
		KWEWAS5ServerEntry serverEntry = getServerEntry( _serverName );
		AdminClient anAdminClient      = (AdminClient)adminclients.get(_serverName);

		ConfigServiceProxy configService = null;
		// A config proxy is only attempted when an admin client is registered and the server entry
		// has status 3. In every other case the request ends with rc 125 below.
		if ( anAdminClient != null && serverEntry.getStatus() == 3 )
		{
			try
			{
				configService = new ConfigServiceProxy( anAdminClient );	
			}
			catch( Exception e )
			{
				//exception not expected
				logger.error("e processBASEConfigRequest - ConfigServiceProxy creation failed for Server [" +
								_serverName + "]", e);
			}
		}

		if ( configService != null )
		{
			//If JVMConfig Object has not been set
			if (jvmConfig == null)
			{
				// The JVM configuration object is created lazily on the first config request and
				// reused afterwards.
				createJVMConfigFromSysProps();
			}

			rc = jvmConfig.processConfigRequest(configService, _serverName, _wla, _vgc);
		}
		else
		{
			logger.info("Could not create ConfigServiceProxy object for Server [" +
							_serverName + "]." +
							"Please start the server and reissue the TakeAction Command");
			rc = 125; 
		}
		
		logger.debug("< processBASEConfigRequest");

		return rc;
	}

	/// <summary>
	/// Gets the string form of the value of a PMI statistic
	/// </summary>
	/// <param name="pmiValue">Statistic whose value is to be got</param>
	/// <param name="valueType">Which part of a time or range statistic
	/// is to be returned</param>
	/// <returns>String value of the statistic, or null if the statistic
	/// has no data info or an unsupported type</returns>
	private String getPerfValue (Statistic pmiValue, int valueType)
	{
		PmiDataInfo data = pmiValue.getDataInfo();
		if ( data == null )
		{
			return null;
		}

		int type = data.getType();
		String value;

		// The data type decides the cast: type 2 is read as a count, type 4 as a time statistic
		// and type 5 as a range statistic. Any other type returns null.
		switch (type)
		{
			case 2:
			{
				CountStatisticImpl plong = (CountStatisticImpl) pmiValue;
				value = Long.toString(plong.getCount());
				break;
			}

			case 4:
			{
				TimeStatisticImpl pstat = (TimeStatisticImpl) pmiValue;
				switch (valueType)
				{
					case 1:
						value = Long.toString(pstat.getTotal());
						break;
					case 2:
						value = Long.toString(pstat.getMin());
						break;
					case 3:
						value = Long.toString(pstat.getMax());
						break;
					case 4:
						value = Long.toString(pstat.getCount());
						break;
					case 5:
						value = Double.toString(pstat.getMean());
						break;
					default:
						// Any valueType other than 1 to 5 returns total and count as a pair. For
						// example, a total of 500 over 4 calls gives "500/4".
						value = pstat.getTotal() + "/" + pstat.getCount();
						break;
				}
				break;
			}

			case 5:
			{
				RangeStatisticImpl pload = (RangeStatisticImpl) pmiValue;
				switch (valueType)
				{
					case 4:
						value = Long.toString(pload.getCurrent());
						break;
					case 5:
						value = Double.toString(pload.getMean());
						break;
					case 6:
						value = Long.toString(pload.getHighWaterMark());
						break;
					case 7:
						value = Long.toString(pload.getLowWaterMark());
						break;
					default:
						// Any valueType other than 4 to 7, including 1 to 3, returns the integral
						// over the elapsed sample time. For example, "1200/60000".
						value = pload.getIntegral() + "/" +
								(pmiValue.getLastSampleTime() - pmiValue.getStartTime());
						break;
				}
				break;
			}

			default:
				value = null;
				break;
		}//end switch

		return value;
	}

	/// <summary>
	/// Gets the attribute value mappings for the passed in sample type
	/// </summary>
	/// <param name="sampleType">Sample type for which the mappings are
	/// to be got</param>
	/// <returns>Value mappings, or null if the sample type has none</returns>
	protected int[][] assignPmiDataValueMapping (int sampleType)
	{
		int[][] valueMappings = null;

		// Only sample type 72 has value mappings. Every other type gets null.
		if ( sampleType == 72 )
		{
			valueMappings = KWEPMICanonicalNames.SERVLET_SESSIONS_ATTRIBUTE_VALUES;
		}

		return valueMappings;
	}

	/// <summary>
	/// Builds the sample keys table indexed by sample type
	/// </summary>
	/// <returns>Array holding the three sample keys of each known
	/// sample type at the index of that sample type</returns>
	private String[][] initSampleKeys ()
	{
		// The table is indexed directly by sample type, so every entry in sampleKeysSampleTypes
		// must be below 76. Types that are not listed keep a null row.
		String[][] returnInitSampleKeys = new String[76][];

		// sampleKeysSampleTypes and sampleKeys are parallel arrays. Row i of sampleKeys must
		// belong to type i and hold at least three keys.
		for (int i = 0; i < KWEPMIConstants.sampleKeysSampleTypes.length; i++)
		{
			int nextSampleType = KWEPMIConstants.sampleKeysSampleTypes[i];
			returnInitSampleKeys[nextSampleType] = new String[3];
			returnInitSampleKeys[nextSampleType][0] = KWEPMIConstants.sampleKeys[i][0];
			returnInitSampleKeys[nextSampleType][1] = KWEPMIConstants.sampleKeys[i][1];
			returnInitSampleKeys[nextSampleType][2] = KWEPMIConstants.sampleKeys[i][2];
		}

		return returnInitSampleKeys;
	}

	/// <summary>
	/// Gets the names of the extension attributes computed for the
	/// passed in sample type
	/// </summary>
	/// <param name="sampleType">Sample type for which the extension
	/// attributes are to be got</param>
	/// <returns>Extension attribute names, or null if the sample type
	/// has none</returns>
	public String[] assignKWEPmiExtensions (int sampleType)
	{
		String[] extensionAttrs = null;

		// Only types 68 and 73 have extensions. The preprocess methods for those types read the
		// array length without a null check, so they must only be called for types 68 and 73.
		switch (sampleType)
		{
			case 68:
				extensionAttrs = KWEPMICanonicalNames.CN_CACHE_EXTENSION;
			break;

			case 73:
				extensionAttrs = KWEPMICanonicalNames.CN_THREADPOOL_EXTENSION;
			break;

			default:
			break;
		}//end switch

		return extensionAttrs;
	}

	public void preprocessWASPmiStats( com.ibm.websphere.pmi.stat.Stats stat, int sampleType ) 
	{
		if ( stat == null )
		{
			return;
		}
		
		// Each sample type is routed to its own preprocessing. Any type that is not listed leaves
		// the stats untouched.
		switch (sampleType)
		{
			case 68:
				preprocessDynaCachePmiStats(stat, sampleType);				 
			break;
	
			case 69:
				preprocessJ2CConnPoolStats(stat, sampleType);				
			break;

			case 73:
				preprocessThreadPoolPmiStats(stat, sampleType);
			break;
			
			default:
		}//end switch
	}
		
	public void preprocessDynaCachePmiStats(com.ibm.websphere.pmi.stat.Stats stat, int sampleType) 
	{
		String[] cacheAttrs = assignPmiDataIdsMapping( stat, sampleType);
		int attrSize = cacheAttrs.length;
	
		String[] cacheExtAttrs = assignKWEPmiExtensions( sampleType );
		int extLen = cacheExtAttrs.length;
		for ( int idx = 0; idx < extLen; idx++ )
		{
			String extAttr = cacheExtAttrs[idx];
			// Extension ids continue after the ids of the mapped attributes. For example, with 12
			// mapped attributes the first extension gets id 12 and the second gets 13.
			int extAttrId = attrSize+ idx;
			
			if ( extAttr.equals( "cacheModule.template.percentEntry" ) )
			{
				addCachePercentEntryStatistic( stat, extAttr, extAttrId );
			}
		}//end for	

		calculateTotalTimeoutInvalidations( stat );
	}
	
	private void calculateTotalTimeoutInvalidations(com.ibm.websphere.pmi.stat.Stats stat) 
	{
		final String CACHE_ENTRIES = "cacheModule.template.timeoutInvalidations";
		
		boolean dataPresent = false;
		int attrId = 25;
		String desc = "";
		String unit = "";
		String attrName = "";

		PmiDataInfo dataInfo = null;

		long totalCount = 0;

		// Without sub stats there is nothing to total, so no statistic is added.
		com.ibm.websphere.pmi.stat.Stats[] substats = (com.ibm.websphere.pmi.stat.Stats[]) stat.getSubStats();
		if ( substats == null ) 
		{
			return;
		}
		

		int len = substats.length;

		for (int i = 0; i < len; i++) 
		{
			com.ibm.websphere.pmi.stat.Stats templateStat = substats[i];
          CountStatisticImpl templStat =(CountStatisticImpl) templateStat.getStatistic( CACHE_ENTRIES );
		    
			 if (templStat != null) 
			 {				
               // Timeout invalidations are summed over every template that reports them.
               totalCount += templStat.getCount();

			   // The name, description, id, unit and data info come from the first template that
			   // reports the counter.
			   if (!dataPresent) 
			   {
				   dataPresent = true;
                  attrName = templStat.getName();
                  desc = templStat.getDescription();
                  attrId = templStat.getDataInfo().getId();
                  dataInfo = templStat.getDataInfo();

                  unit = templStat.getUnit();
				}
			}
	      }
			
          if (dataPresent) 
		  {
            // The start and last sample times of the new total are borrowed from the cache entries
            // statistic.
            Statistic sampleStat = (Statistic)stat.getStatistic( "cacheModule.template.entries" );
            long startTime = sampleStat.getStartTime();
            long lastSampleTime = sampleStat.getLastSampleTime();
			
            CountStatisticImpl newStat =
				new CountStatisticImpl(attrId, attrName, unit, desc, startTime, lastSampleTime);
				newStat.setDataInfo(dataInfo);				
				newStat.setCount(totalCount);        				
				stat.add(newStat);				
           }
	}
	
	private void addCachePercentEntryStatistic( com.ibm.websphere.pmi.stat.Stats stat, String extAttrName, int extAttrId )
	{		
		final String CACHE_ENTRIES = "cacheModule.template.entries";
		final double CENT = 100;
		
		CountStatisticImpl newStat = null; 
		
		try 
		{
			Statistic countStat = (Statistic)stat.getStatistic( CACHE_ENTRIES );							
			// The percent statistics are only added when the entries statistic exists and is of
			// type 2.
			if ( countStat != null && countStat.getDataInfo().getType() == 2 )			
			{
				long totalEntries = ((CountStatistic)countStat).getCount();
				long startTime = countStat.getStartTime();
				
				int id = countStat.getDataInfo().getId();
				int level = countStat.getDataInfo().getLevel();
				
				String desc = "Percent of total cache entries occupied.";
				String unit = "percent";
				long lastSampleTime = 0;
				
				// A single data info object is shared by the overall statistic and every template
				// statistic.
				PmiDataInfo newDataInfo = new PmiDataInfo(extAttrId, extAttrName, 2, level, desc );
								
				newStat = new CountStatisticImpl(extAttrId, extAttrName, unit, desc, startTime, lastSampleTime);
				newStat.setDataInfo(newDataInfo);
				// The overall statistic holds the whole cache in the same tenths-of-a-percent
				// units: 10 * 100 = 1000 when any entry exists, otherwise 0.
				newStat.setCount(totalEntries > 0 ? (long)((10 * CENT)) : 0);				
				stat.add( newStat ) ; //overall PMI Stats
				
				com.ibm.websphere.pmi.stat.Stats[] substats = (com.ibm.websphere.pmi.stat.Stats[]) stat.getSubStats(); //Cache SubStats
				int len = substats == null ? 0 : substats.length;
								
				for (int i = 0; i < len; i++) 
				{
					com.ibm.websphere.pmi.stat.Stats templateStat = substats[i];
					CountStatistic templStat =(CountStatistic) templateStat.getStatistic( CACHE_ENTRIES );		    
			
					if (templStat != null) 
					{				
						long templEntries = templStat.getCount();
					
						newStat =
							new CountStatisticImpl(extAttrId, extAttrName, unit, desc, startTime, lastSampleTime);
							newStat.setDataInfo( newDataInfo );

							// share of the total entries in tenths of a percent
							long percent = totalEntries > 0 ? ((templEntries * 100 * 10)/totalEntries) : 0;
							newStat.setCount(percent);
						templateStat.add(newStat);
					}
				}//end for
			 }//end if
		}
		catch (RuntimeException ex) 
		{
			logger.debug("Exception in addCachePercentEntryStatistic: ");
			logger.debug(ex.getMessage());

			// The exception is logged and then rethrown, so the caller still sees the failure.
			throw ex;
		}
	}
	
	public void preprocessThreadPoolPmiStats(com.ibm.websphere.pmi.stat.Stats stat, int sampleType) 
	{
		String[] tpoolAttrs = assignPmiDataIdsMapping( stat, sampleType);
		int attrSize = tpoolAttrs.length;
	
		String[] tpoolExtAttrs = assignKWEPmiExtensions( sampleType );
		int extLen = tpoolExtAttrs.length;
		for ( int idx = 0; idx < extLen; idx++ )
		{
			String extAttr = tpoolExtAttrs[idx];
			// Ids are numbered as in preprocessDynaCachePmiStats: the mapped attribute count plus
			// the extension's position.
			int extAttrId = attrSize+ idx;
			
			if ( extAttr.equals( "threadPoolModule.freePoolSize" ))
			{
				addFreePoolStatistic( stat, extAttr, extAttrId );
			}
		}//end for	
	}
	
	private void addFreePoolStatistic( com.ibm.websphere.pmi.stat.Stats stat, String extAttrName, int extAttrId )
	{
		final String POOL_SIZE = "threadPoolModule.poolSize";
		final String ACTIVE_POOL_SIZE = "threadPoolModule.activeThreads";
		
		RangeStatisticImpl newStat = null; 	
		
		Statistic avgPoolStat = (Statistic) stat.getStatistic( POOL_SIZE ); 
		Statistic avgActivePoolStat = (Statistic) stat.getStatistic( ACTIVE_POOL_SIZE ); 
		
		// Nothing is added unless both source statistics exist and the pool size is a range
		// statistic.
		if ( avgPoolStat != null && avgActivePoolStat != null &&
			  avgPoolStat.getDataInfo().getType() == 5 ) 
		{
			RangeStatisticImpl rs1 = (RangeStatisticImpl) avgPoolStat;
			RangeStatisticImpl rs2 = (RangeStatisticImpl) avgActivePoolStat;
			// The free pool is the pool size minus the active threads, for both the current value
			// and the integral. For example, a current of 20 and 7 active gives 13.
			long current = rs1.getCurrent() - rs2.getCurrent();
			long integral = rs1.getIntegral() - rs2.getIntegral();
			long startTime = rs1.getStartTime();
			long lastSampleTime = rs1.getLastSampleTime();			
			
			String desc = "Average free pool size";
			String unit = rs2.getUnit();
			
			int level = rs2.getDataInfo().getLevel();			
			PmiDataInfo newDataInfo =
					new PmiDataInfo(extAttrId, extAttrName, 5, level, desc);
			
			newStat =
				new RangeStatisticImpl(extAttrId, extAttrName, unit, desc, startTime, lastSampleTime);				
			newStat.setDataInfo(newDataInfo);
			
			// The low and high water marks are copied from the pool size statistic unchanged; only
			// current and integral are derived.
			newStat.set(rs1.getLowWaterMark(), rs1.getHighWaterMark(),
							 current, integral,
							 startTime, lastSampleTime);
			
			stat.add( newStat ) ; //overall PMI Stats
			
			com.ibm.websphere.pmi.stat.Stats[] subStatsList = stat.getSubStats(); 
			int len = subStatsList == null ? 0 : subStatsList.length;
			
			for (int idx =0; idx < len; idx++)
			{
				com.ibm.websphere.pmi.stat.Stats subStats = subStatsList[idx];
				
				avgPoolStat = (Statistic) subStats.getStatistic( POOL_SIZE ); 
				avgActivePoolStat = (Statistic) subStats.getStatistic( ACTIVE_POOL_SIZE );
				
				
				// Sub stats that lack either source statistic get no free pool statistic.
				if (avgPoolStat != null && avgActivePoolStat != null)
				{
					rs1 = (RangeStatisticImpl) avgPoolStat;
					rs2 = (RangeStatisticImpl) avgActivePoolStat;
					
					current = rs1.getCurrent() - rs2.getCurrent();
					integral = rs1.getIntegral() - rs2.getIntegral();
					startTime = rs1.getStartTime();
					lastSampleTime = rs1.getLastSampleTime();
					
					newStat = new RangeStatisticImpl( extAttrId, extAttrName, unit, desc, startTime, lastSampleTime );
					newStat.setDataInfo(new PmiDataInfo(extAttrId, extAttrName, 5, rs2.getDataInfo().getLevel(), desc));
					newStat.set(rs1.getLowWaterMark(), rs1.getHighWaterMark(),
									current, integral,
									startTime, lastSampleTime);
					
					subStats.add( newStat ) ; //sub PMI Stats
				}
			}//end for
		}	
	}
	
	/*
		Removes the JMS connection stats and sums up the J2C counters
		for the server.
	*/
	public void preprocessJ2CConnPoolStats(com.ibm.websphere.pmi.stat.Stats stat, int sampleType) 
	{
		// JMS managed connections must be removed before the summing below, so they are not
		// counted in the server summary.
		removeJMSConnectionsStats(stat);
		
		String[] j2cCounterNames = assignPmiDataIdsMapping( stat, sampleType );
		int len = j2cCounterNames.length;		
					
		for (int i = 0; i < len; i++) 
		{
			// Empty names in the mapping are skipped and get no server summary.
			if ( !j2cCounterNames[i].equals("") )
			{
				calculateJ2CServerSummary(stat,
					"j2cModule." + j2cCounterNames[i] );
			}
		}
	}
	
	private void removeJMSConnectionsStats(com.ibm.websphere.pmi.stat.Stats serverStat) 
	{
		com.ibm.websphere.pmi.stat.Stats jmsSubStat = serverStat.getStats( "jmsConnections" );
	
		// Note we are not calling subtractStatistic if it is a JMSManagedConnectionFactory descriptor.
		
		if (jmsSubStat != null) 
		{
			boolean jmsConnPresent = false;
			ArrayList jmsFactoryStatsList = new ArrayList();
			
			com.ibm.websphere.pmi.stat.Stats[] statsList = jmsSubStat.getSubStats();
			
			int len = statsList.length;
			for (int i = 0; i < len; i++) 
			{
				com.ibm.websphere.pmi.stat.Stats substat2 = statsList[i];
				String name = substat2.getName();
				// Sub stats without the managed-connection marker in their name are kept as
				// factory stats. The rest are subtracted from both the JMS stats and the server
				// stats, and are then left out of the list.
				if ( name.indexOf("$JMSManagedConnection@") == -1 ) 
				{
					jmsFactoryStatsList.add(substat2);
				} 
				else 
				{
					subtractStatistic( jmsSubStat, substat2);
					subtractStatistic( serverStat, substat2);
					
					jmsConnPresent = true;
				}
			}
			
			// The sub stats list is replaced only when at least one managed connection was
			// removed.
			if ( jmsConnPresent )
				jmsSubStat.setSubStats( jmsFactoryStatsList );
		}
	}
	
	private void subtractStatistic(com.ibm.websphere.pmi.stat.Stats stat1, com.ibm.websphere.pmi.stat.Stats stat2) 
	{		
		Statistic[] statisticList = (Statistic[]) stat1.getStatistics(); 
		
		if ( statisticList == null )
			return;
		
		int len = statisticList.length;
		
		for (int i = 0; i < len; i++)
		{
			Statistic stat1Statistic = statisticList[i];
			
			// Range-typed statistics (type 5) are left as they are. Every other statistic is
			// reduced by its delta against the statistic with the same id in stat2.
			if ( stat1Statistic.getDataInfo().getType() != 5)
			{
				int propId = stat1Statistic.getId();
				String propName = stat1Statistic.getName();
				
				Statistic stat2Statistic = stat2.getStatistic( propId );			
				
				if ( stat2Statistic != null )
				{
					stat1Statistic.update( stat1Statistic.delta( stat2Statistic ) ); 
				}
			}
		}
	}//end subtractStatistic
}
