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
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import org.apache.log4j.Logger;

public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {
	private KWEWAGCJVMSetup jvmConfig;
	private String adminConfigNodeName;
	private static Logger logger = null;
	protected HashMap allServers = null;
	private HashMap pmiclients;
	private HashMap adminclients;
	
	
	/**
	 *  Update the PMI Client object for a BASE server
	 */
	private boolean updateBASEPmiClient(String _serverName) {
		logger.debug( "> updateBASEPmiClient" );
		
		boolean isUpdateSuccessful = false;
		PmiClient aPmiClient = null;
		KWEWAS5ServerEntry serverEntry = getServerEntry(_serverName);
		Properties props = serverEntry.getPerferredJmxProperties();
		String hostName = props.getProperty("host");
		String portNumber = props.getProperty("port");
		String connectionType = props.getProperty("type");
		
		try {
			aPmiClient = new PmiClient( hostName, portNumber, "WAS50", false, connectionType);
			pmiclients.put(_serverName, aPmiClient);
			isUpdateSuccessful = true;
		}
		catch( Exception e ) {
			logger.debug( "d Cannot create PmiClient for [" + _serverName + "] Reason: " + e.toString() );
			// A failed creation stores an explicit null. Later lookups for this server then take
			// the "No PmiClient object is available" path.
			pmiclients.put(_serverName, null);
		}
		logger.debug( "< updateBASEPmiClient" );
		return isUpdateSuccessful;
	}
	
	
	/**
	 * This method returns a sample that contains the _AdminServer_ row,
	 * built from the first started server.
	 *
	 * @return KWEPMISample (one row)
	 */
	private KWEPMISample getBASEAdminServer() throws KWEPMIException {
		logger.debug( "> getBASEAdminServer" );
		
		// HashMap iteration order is unspecified. The "first" started server is therefore any one
		// of the started servers, not a fixed one.
		Set set = allServers.keySet();
		Iterator iterator = set.iterator();
		String serverName = null;
		KWEPMISample adminSample = new KWEPMISample (100);
		boolean isAtLeastOneServerRunning = false;
		KWEWAS5ServerEntry serverEntry = null;
		
		/* The first running server will be assigned as AdminServer */
		while (iterator.hasNext()) {
			serverName = (String)iterator.next();
			serverEntry = getServerEntry(serverName);
			if (serverEntry.getState().equalsIgnoreCase("STARTED")) {
				isAtLeastOneServerRunning = true;
				break;
			}
		}
		
		// If no server is in STARTED state, no row is built and error 101 is raised instead.
		if (isAtLeastOneServerRunning) {
			adminSample.addARow(buildSampleRow (serverEntry));
			logger.debug( "< getBASEAdminServer" );
			return adminSample;
		}
		else {
			String[] errVars = new String[1];
			errVars[0] = "All servers are offline";
			logger.debug( "< getBASEAdminServer - All servers are offline" );
			throw new KWEPMIException (0, 101, errVars);
		}
	}
	
	
	/**
	 * Returns an array of PerfLevelSpec objects that enumerate the PMI
	 * metric subsets and instrumetation levels that the specified
	 * server supports.
	 *
	 * @see PerfLevelSpec()
	 */
	private PerfLevelSpec[] getBASEInstrumentationLevel (String _serverName) throws PmiException {
		logger.debug( "> getBASEInstrumentationLevel" );
		
		PmiClient aClient = (PmiClient)pmiclients.get(_serverName);
		PerfLevelSpec[] tempSpecs = null;
		
		if (aClient != null) {
			tempSpecs = aClient.getInstrumentationLevel(adminConfigNodeName, _serverName);
			logger.debug( "< getBASEInstrumentationLevel" );
			return tempSpecs;
		}
		else {
			throw (new PmiException("No PmiClient object is available for " + _serverName));
		}
	}
	
	
	/**
	 * Sets the instrumentation levels of the server through its PmiClient object.
	 *
	 * @see PerfLevelSpec()
	 */
	private void setBASEInstrumentationLevel (String _serverName,
									PerfLevelSpec[] _curSpecs, boolean _isRecursive) throws PmiException {
		logger.debug( "> setBASEInstrumentationLevel" );
		
		PmiClient aClient = (PmiClient)pmiclients.get(_serverName);
		
		if (aClient != null) {
			aClient.setInstrumentationLevel(adminConfigNodeName, _serverName, _curSpecs, _isRecursive);
			logger.debug( "< setBASEInstrumentationLevel" );
			return;
		}
		else {
			throw (new PmiException("No PmiClient object is available for " + _serverName));
		}
	}
	
	
	/**
	 * Retrieve multiple PMI data value sets.
	 * @param perfDesList (List containing PMI data identifiers)
	 * @param isRecursive
	 *
	 * @return CpdCollection[] (PMIs data values)
	 */
	private CpdCollection[] getBASEPmiData(PerfDescriptorList perfDesList, boolean isRecursive) throws KWEPMIException {
		logger.debug("> getBASEPmiData_2");
		
		if (logger.isDebugEnabled()) {
			// The descriptor names are only joined when debug logging is on, so the loop costs
			// nothing otherwise.
			PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
			StringBuffer sbuf = new StringBuffer(1000);
			
			for (int i = 0; i < allPerfDes.length; i++) {
				sbuf.append(allPerfDes[i].getFullName()).append(" ");
			}
			logger.debug("d getBASEPmiData_2 for [" + sbuf.toString() + "] ");	
		}
		String serverName = null;
		CpdCollection[] tempCollection = null;
		
		/* The server name is taken from the first descriptor of the list. */
		PerfDescriptor[] tempPDs = perfDesList.getDescriptors();
		// All descriptors are assumed to belong to the server of the first one. An empty list
		// leaves the name null, which ends in the "No PmiClient" error.
		if (tempPDs != null && tempPDs.length > 0) {
			serverName = tempPDs[0].getServerName();
		}
		PmiClient aPmiClient = (PmiClient)pmiclients.get(serverName);
		if (aPmiClient != null) {
			try {
				tempCollection = aPmiClient.gets (perfDesList, isRecursive);
			}
			catch( PmiException e ) {
				PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
				StringBuffer sbuf = new StringBuffer(1000);
				for (int i = 0; i < allPerfDes.length; i++) {
					sbuf.append(allPerfDes[i].getFullName()).append(" ");
				}
				logger.error("e getBASEPmiData_2 for [" + sbuf.toString() + "] - " +
												"Can not get PMI data", e);
				String[] errVars = new String[2];
				errVars[0] = sbuf.toString();
				// The client's own error message is passed to the exception next to the joined
				// descriptor names.
				errVars[1] = aPmiClient.getErrorMessage();
				logger.debug("< getBASEPmiData_2 - failed");
				throw new KWEPMIException( 2, 116, errVars);
			}
			if (tempCollection == null) {
				PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
				StringBuffer sbuf = new StringBuffer(1000);
				
				for (int i = 0; i < allPerfDes.length; i++) {
					sbuf.append(allPerfDes[i].getFullName()).append(" ");
				}
				logger.error("e getBASEPmiData_2 for [" + perfDesList.toString() + "] -" +
																"PMI data is null");	
				String[] errVars = new String[1];
				errVars[0] = perfDesList.toString();
				logger.debug("< getBASEPmiData_2 - failed");
				throw new KWEPMIException( 2, 117, errVars);
			}
			logger.debug("< getBASEPmiData_2");
			return tempCollection;
		}
		else {
			PerfDescriptor[] allPerfDes = perfDesList.getDescriptors();
			StringBuffer sbuf = new StringBuffer(1000);
			
			for (int i = 0; i < allPerfDes.length; i++) {
				sbuf.append(allPerfDes[i].getFullName()).append(" ");
			}
			String[] errVars = new String[2];
			errVars[0] = sbuf.toString();
			errVars[1] = "No PmiClient object is available for " + serverName;
			logger.debug("e getBASEPmiData_2 - failed");
			throw new KWEPMIException( 2, 116, errVars);
		}
	}
	
	
	/**
	 * Retrieve the data value for the specified PerfDescriptor.
	 *
	 * @param perfDes
	 * @return CpdCollection
	 */
	private CpdCollection getBASEPmiData(PerfDescriptor perfDes, boolean isRecursive) throws KWEPMIException {
		logger.debug( "> getBASEPmiData_1" );
		
		if (logger.isDebugEnabled()) {
			String[] path = perfDes.getPath();
			StringBuffer sbuf = new StringBuffer(256);
			
			for (int i = 0; i < path.length; i++) {
				sbuf.append(path[i]).append(" ");
			}
			logger.debug("d getBASEPmiData_1 for [" + sbuf.toString() + 
															"]" );
		}
		CpdCollection tempCollection = null;
		String serverName = perfDes.getServerName();
		PmiClient aPmiClient = (PmiClient)pmiclients.get(serverName);
		
		if (aPmiClient != null) {
			try {
				tempCollection = aPmiClient.get( perfDes, isRecursive );
			}
			catch( PmiException e ) {
				logger.error("e getBASEPmiData_1 for [" + perfDes.toString() + 
																"]", e);
				String[] errVars = new String[2];
				errVars[0] = perfDes.getFullName();
				errVars[1] = aPmiClient.getErrorMessage();
				logger.debug("< getBASEPmiData_1 - failed");
				throw new KWEPMIException( 2, 116, errVars);
			}
			if (tempCollection == null) {
				logger.error("e getBASEPmiData_1 for [" + perfDes.toString() + "] - " +
																"PMI data is null");	
				String[] errVars = new String[1];
				errVars[0] = perfDes.getFullName();
				logger.debug("< getBASEPmiData_1 - failed");
				throw new KWEPMIException( 2, 117, errVars);
			}
			logger.debug( "< getBASEPmiData_1" );
			return tempCollection;
		}
		else {
			String[] errVars = new String[2];
			errVars[0] = perfDes.getFullName();
			errVars[1] = "No PmiClient object is available for " + serverName;
			logger.debug("e getBASEPmiData_1 - failed");
			throw new KWEPMIException( 2, 116, errVars);
		}
	}
	
	
	/**
	 * For a given BASE server, process various PMI configuration options.
	 *
	 * @return PMIStatsConfigRC
	 */
	private int processBASEConfigRequest( String _serverName,
											boolean _wla, boolean _vgc ) {
		logger.debug( "> processBASEConfigRequest" );
		int rc = 0;
		KWEWAS5ServerEntry serverEntry = getServerEntry(_serverName);
		AdminClient anAdminClient = (AdminClient)adminclients.get(_serverName);
		ConfigServiceProxy configService = null;
		
		// The proxy is only attempted when an admin client exists and the server status is 3.
		// Otherwise the request returns 125.
		if (anAdminClient != null && serverEntry.getStatus() == 3) {
			try {
				configService = new ConfigServiceProxy(anAdminClient);
			}
			catch (Exception e) {
				// Ignore exception. The request is reported as not processed below.
			}
		}
		if (configService != null) {
			/* The JVM configuration object is created only once. */
			if (jvmConfig == null) {
				createJVMConfigFromSysProps();
			}
			rc = jvmConfig.processConfigRequest(configService, _serverName,
												_wla, _vgc );
		}
		else {
			logger.info("Could not create ConfigServiceProxy object for Server [" + _serverName + "]." +
				"Please start the server and reissue the TakeAction Command");
			rc = 125;
		}
		logger.debug( "< processBASEConfigRequest" );
		return rc;
	}

	/** Get data from PMIValue in a String type. Currently handles CountStatistic,
	 * RangeStatistic and TimeStatistic data.
	 * @param valueType Selects which value of the statistic is returned.
	 * @return String Performance statistics of a certain type.
	 */
	private String getPerfValue(Statistic pmiValue, int valueType)
	{
		String value = null;

		PmiDataInfo data=pmiValue.getDataInfo();
		// A statistic without data info gives null, just like an unsupported type.
		if (data == null) {
		    return null;
		}

		try
		{
			// Type 2 is read as a count, 4 as a time statistic and 5 as a range statistic. Any
			// other type gives null.
			switch (data.getType())
			{
				case 2:
					  // For counts the valueType is ignored; the count is always returned.
					  CountStatisticImpl plong=(CountStatisticImpl)pmiValue;
					  value=Long.toString(plong.getCount());
					  break;

				case 4:
					  TimeStatisticImpl pstat=(TimeStatisticImpl)pmiValue;
					  switch (valueType)
					  {
					  case 5:
						   value=Double.toString(pstat.getMean());
						   break;
					  case 2:
						   value=Long.toString(pstat.getMin());
						   break;
					  case 3:
						   value=Long.toString(pstat.getMax());
						   break;
					  case 1:
					  	   value=Long.toString(pstat.getTotal());
						   break;
				      case 4:
						   value= Long.toString(pstat.getCount());
						   break;
					  // Unknown value types give "total/count", for example "4500/9" for nine
					  // samples totalling 4500.
					  default:
						   value = pstat.getTotal()+"/"+pstat.getCount();
						   break;
					  }
					  break;


				case 5:
					  RangeStatisticImpl pload=(RangeStatisticImpl)pmiValue;
					  switch (valueType)
					  {
					  case 5:
						   value=Double.toString(pload.getMean());
						   break;
					  case 6:
						   value=Long.toString(pload.getHighWaterMark());
						   break;
					  case 7:
						   value=Long.toString(pload.getLowWaterMark());
						   break;
					  case 4:
						   value=Long.toString(pload.getCurrent());
						   break;
					  default:
						   // Unknown value types give the integral over the elapsed time. For
						   // example, integral 60000 with samples from 1000 to 4000 gives
						   // "60000/3000".
						   value = pload.getIntegral()+"/"+(pmiValue.getLastSampleTime()-pmiValue.getStartTime());
						   break;
					  }
					  break;

				default:
					  value = null;
			}

		}
		catch (RuntimeException rne)
		{
			// A failed cast or read is logged and null is returned, because value is only set
			// after the read succeeds.
			logger.error("e getPerfValue - Exception caught: Attribute Name = " + data.getName() + " : " + rne.getMessage(), rne);
		}

		return value;

	}
	
	/**
	 * Returns the valueType id mappings for the given sampleType,
	 * or null if the sampleType has none.
	 *
	 * @param sampleType
	 */
	protected int[][] assignPmiDataValueMapping(int sampleType) {
		
		int[][] valueMappings = (int[][])null;
		
		 // Only sample type 72 has a value mapping; every other type gets null.
		 if (sampleType == 72) valueMappings = SERVLET_SESSIONS_ATTRIBUTE_VALUES;
		
		return valueMappings;
	}

	
	/** The sample keys initialization uses the sampleKeysSampleTypes array to copy the array of values in sampleKeys into the final datastructure returnInitSampleKeys, indexed by sample type.
	 */
	private String[][] initSampleKeys() {
		// Every value in sampleKeysSampleTypes must be below 76 because it is used as an array
		// index. Duplicate types overwrite earlier ones, and unlisted types stay null.
		String[][] returnInitSampleKeys = new String[76][];
		int NextSampleType = 0;
		for ( int i = 0 ; i < KWEPMIConstants.sampleKeysSampleTypes.length ; i++ ) {
			NextSampleType = KWEPMIConstants.sampleKeysSampleTypes[i];
			returnInitSampleKeys[NextSampleType] = new String[3];
			returnInitSampleKeys[NextSampleType][0] = KWEPMIConstants.sampleKeys[i][0];
			returnInitSampleKeys[NextSampleType][1] = KWEPMIConstants.sampleKeys[i][1];
			returnInitSampleKeys[NextSampleType][2] = KWEPMIConstants.sampleKeys[i][2];
		}
		
		return returnInitSampleKeys;
	}
	
	
	/** 
	 * This method returns the PMI extensions for a given sampleType.
	 *
	 * @param sampleType
	 * @return String[]
	 */
	
	public String[] assignKWEPmiExtensions (int sampleType) {
		String[] extensionAttrs = null;
		
		// Types other than 68 and 73 get null, so callers must only ask for extensions of those
		// types.
		switch (sampleType) {

		case 68:
		    extensionAttrs = CN_CACHE_EXTENSION;
		    break;	
			
		case 73:
			extensionAttrs = CN_THREADPOOL_EXTENSION;
			break;
			
		default:
		}
		
		return extensionAttrs;
	}
		
	/** 
	 * Preprocess WAS PMI stats in the passed Stats object. 
	 * In turn distributes processing to the appropriate method depending on the
	 * sampleType.
	 *
	 * @param stat
	 * @param sampleType
	 */
	public void preprocessWASPmiStats (com.ibm.websphere.pmi.stat.Stats stat, int sampleType) {

		logger.debug( "> preprocessWASPmiStats" );

		// A null Stats object is skipped without touching anything.
		if (stat == null) {
			logger.debug( "< preprocessWASPmiStats - Null Stats object" );
			return;
		}
		
		// Any exception from preprocessing is logged and swallowed. The caller keeps whatever
		// statistics were added before the failure.
		try {
			switch (sampleType) {
			
			case 68:
				preprocessDynaCachePmiStats (stat, sampleType);
				break;
				
			case 69:
				preprocessJ2CConnPoolStats (stat, sampleType);
				break;

			case 73:
				preprocessThreadPoolPmiStats (stat, sampleType);
				break;
				
			default:
			}
			
		} catch (Exception ex) {
			logger.error("e preprocessWASPmiStats - Exception caught: " + ex.getMessage(), ex);
		}
		
		logger.debug( "< preprocessWASPmiStats" );
	}
	
	/** Preprocess dynacache PMI stats in the passed Stats object.
	 * In particular this code will add the extended attribute
	 * cacheModule.template.percentEntry and the total of
	 * cacheModule.template.timeoutInvalidations.
	 * @param stat
	 * @param sampleType
	 */
	public void preprocessDynaCachePmiStats (com.ibm.websphere.pmi.stat.Stats stat, int sampleType) {

		logger.debug( "> preprocessDynaCachePmiStats" );

		String[] cacheAttrs = assignPmiDataIdsMapping (stat, sampleType);
		int attrSize = cacheAttrs.length;
		
		String[] cacheExtAttrs = assignKWEPmiExtensions (sampleType);
		int extLen = cacheExtAttrs.length;
		
		for (int idx = 0; idx < extLen; ++idx) {
			String extAttr = cacheExtAttrs [idx];
			// Extension ids are numbered after the regular mapped ids. With 10 mapped attributes,
			// the first extension gets id 10 and the second gets id 11.
			int extAttrId = attrSize + idx;
			// Only the percentEntry extension is computed; other extension names for this type are
			// passed over.
			if( extAttr.equals("cacheModule.template.percentEntry")==true ) {
				/* cacheModule.template.percentEntry extension */
				addCachePercentEntryStatistic (stat, extAttr, extAttrId);
			}
		}

		/* Calculate template.timeoutInvalidations
		 * by adding all the template.timeoutInvalidations values.
		 */
		calculateTotalTimeoutInvalidations (stat);
		
		logger.debug( "< preprocessDynaCachePmiStats" );
	}
	
	
	/** Calculate template.timeoutInvalidations by adding all the Template template.timeoutInvalidations values.
	 * @param stat
	 */
	private void calculateTotalTimeoutInvalidations (com.ibm.websphere.pmi.stat.Stats stat) {
		logger.debug( "> calculateTotalTimeoutInvalidations" );
		
		String CACHE_ENTRIES = "cacheModule.template.timeoutInvalidations";
		CountStatisticImpl newStat = null;
		boolean dataPresent = false;
		int attrId = 25;
		String desc = "";
		String unit = "";
		String attrName = "";
		PmiDataInfo dataInfo = null;
		long totalCount = 0;
		CountStatisticImpl templStat = null;
		com.ibm.websphere.pmi.stat.Stats[] substats = (com.ibm.websphere.pmi.stat.Stats[])stat.getSubStats();
		if (substats == null) {
			return;
		}
		int len = substats.length;
		
		/* Calculate  total timeout entries.
		 * The total is only added when the first template has the "timeoutInvalidations" attribute.
		 */
		for (int i = 0; i < len; ++i) {
			com.ibm.websphere.pmi.stat.Stats templateStat = substats[i];
			// The statistic is cast through Object to CountStatisticImpl. Any other statistic type
			// under this name fails with a ClassCastException.
			templStat = (CountStatisticImpl)(Object)templateStat.getStatistic(CACHE_ENTRIES);
			if (templStat != null) {
				attrName = templStat.getName();
				totalCount += templStat.getCount();
				// Only the first template decides whether the total is added, and it supplies the
				// description, id, data info and unit. If that template lacks the attribute, no
				// total is added even when later templates have it. The name comes from the last
				// template that has it.
				if (i == 0) {
					dataPresent = true;
					desc = templStat.getDescription();
					attrId = templStat.getDataInfo().getId();
					dataInfo = templStat.getDataInfo();
					unit = templStat.getUnit();
				}
			}
		}
		
		if (dataPresent) {
			// The total has no timing of its own, so it borrows the start and last sample times of
			// the parent's entries statistic.
			Statistic sampleStat = (Statistic)stat.getStatistic ("cacheModule.template.entries");
			long startTime = sampleStat.getStartTime();
			long lastSampleTime = sampleStat.getLastSampleTime();
			
			newStat = new CountStatisticImpl (attrId, attrName, unit, desc, startTime, lastSampleTime);
			newStat.setDataInfo (dataInfo);
			newStat.setCount (totalCount);
			
			// The summed count is added to the parent Stats, next to the per-template values it
			// was built from.
			stat.add(newStat);
		}

		logger.debug( "< calculateTotalTimeoutInvalidations" );
		return;
	}

	
	/**
	 * Add a new extended attribute cacheModule.template.percentEntry :
	 * Cache usage ratio (in tenths of a percent) of the total cache occupied by that template.
	 *
	 * @param stat
	 * @param extAttrName
	 * @param extAttrId
	 */
	private void addCachePercentEntryStatistic (com.ibm.websphere.pmi.stat.Stats stat, String extAttrName, int extAttrId) {
		logger.debug( "> addCachePercentEntryStatistic" );
		
	    String CACHE_ENTRIES = "cacheModule.template.entries";
		/*
		 * This is a special case.
		 * cacheModule.template.percentEntry: entries/sum(template.entries)*100(%)
		 */
		double CENT = 100.00;
		Statistic countStat = null;
		CountStatisticImpl newStat = null;

		try { 

			/* first, get the entries value of the stat */
			countStat = (Statistic)stat.getStatistic ("cacheModule.template.entries");
			if (countStat == null ) {
				return; 
			}
			
			int type = countStat.getDataInfo().getType();
			// Only count-type entries (type 2) can be turned into percentages. Other types leave
			// the stats unchanged.
			if (type != 2) {
				return; 
			}
			
			long totalEntries = ((CountStatistic)countStat).getCount();
			long startTime = countStat.getStartTime();
			countStat.getDataInfo().getId();
			int level = countStat.getDataInfo().getLevel();
			String desc = "Percent of total cache entries occupied.";
			String unit = "percent";
			// The new percentage statistics carry a last sample time of 0 and the parent's start
			// time.
			long lastSampleTime = 0L;
			
			PmiDataInfo newDataInfo = new PmiDataInfo (extAttrId, extAttrName, 2, level, desc);
			newStat = new CountStatisticImpl (extAttrId, extAttrName, unit, desc, startTime, lastSampleTime);
			newStat.setDataInfo (newDataInfo);
			// The parent carries the whole cache in the same tenths scale: 1000 means 100.0%. It
			// is 0 when no entries are counted.
			newStat.setCount (totalEntries > 0 ? 1000L : 0L); // Shouldn't normally be zero
			
			// The parent statistic is added before the per-template loop. If the loop throws, the
			// parent keeps this value while the templates have only partial shares.
			stat.add (newStat);
			
			com.ibm.websphere.pmi.stat.Stats templateStat = null;
			CountStatistic templStat = null;
			
			com.ibm.websphere.pmi.stat.Stats[] substats = (com.ibm.websphere.pmi.stat.Stats[])stat.getSubStats();
			int len = substats.length;

			// Calculates the share of each template.
			for (int i = 0; i < len; ++i) {
				templateStat = substats[i];
				templStat = (CountStatistic)templateStat.getStatistic(CACHE_ENTRIES);
				if (templStat != null) {
					long templEntries = templStat.getCount();
					
					newStat = new CountStatisticImpl (extAttrId, extAttrName, unit, desc, startTime, lastSampleTime);
					newStat.setDataInfo (newDataInfo);
					
					
					// Each template's share is in tenths of a percent, with integer division that
					// truncates. For example, 25 template entries out of 200 total gives
					// 25*100*10/200 = 125, read as 12.5%. A zero total yields 0 and avoids
					// dividing by zero.
					long percent = totalEntries > 0 ? ((templEntries * 100L * 10L)/totalEntries) : 0L; // Shouldn't be zero
					newStat.setCount (percent);
					
					templateStat.add(newStat);
				}
			}
		}
		catch (RuntimeException ex) {
			logger.debug("Exception in addCachePercentEntryStatistic: ");
			logger.debug(ex.getMessage());
			// The exception is rethrown after logging, so the caller decides whether preprocessing
			// continues.
			throw (ex);
		}
		finally {
			logger.debug( "< addCachePercentEntryStatistic" );
		}
	}

	
	/** Preprocess threadpool PMI stats in the passed Stats object.
	 * In particular this code will add the extended attribute
	 * threadPoolModule.freePoolSize.
	 *
	 * @param stat
	 * @param sampleType
	 */
	public void preprocessThreadPoolPmiStats (com.ibm.websphere.pmi.stat.Stats stat, int sampleType) {

		logger.debug( "> preprocessThreadPoolPmiStats" );

		String[] tpoolAttrs = assignPmiDataIdsMapping (stat, sampleType);
		int attrSize = tpoolAttrs.length;
		
		String[] tpoolExtAttrs = assignKWEPmiExtensions (sampleType);
		int extLen = tpoolExtAttrs.length;
		
		for (int idx = 0; idx < extLen; ++idx) {
			String extAttr = tpoolExtAttrs [idx];
			// Same numbering as the cache extensions: the first extension id equals the number of
			// mapped attributes.
			int extAttrId = attrSize + idx;
			if( extAttr.equals("threadPoolModule.freePoolSize")==true ) {
				/* freePoolSize extension */
				addFreePoolStatistic (stat, extAttr, extAttrId);
			}
		}

		logger.debug( "< preprocessThreadPoolPmiStats" );
	}
	
}
