/*
 * Turns the statistics held by a RememberedJDBCProvider into a sample reported with type 34.
 * returnSamples records the interval time and passes this sample to the handler. buildSample
 * writes the current process id and the provider's connection, query, update and execute counts
 * and wait times as numeric fields, plus the abbreviated name and product name and version as
 * string fields. clear resets the provider's remembered data. When Collector.LoggingEnabled is
 * set, both build and return write the values to the log.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class JDBCProviderSample extends Sample implements SampleSource {
	
	RememberedJDBCProvider remJDBCProvider;
		
	public JDBCProviderSample(RememberedJDBCProvider _remJDBCProvider) {
		super(0);
		remJDBCProvider = _remJDBCProvider;
	}

	/**
	 * @see SampleSource#clear()
	 */
	public synchronized void clear() {

		// clear accepts a null provider, but buildSample and returnSamples use remJDBCProvider
		// without a check, so both need a non-null provider.
		if (remJDBCProvider != null){
			remJDBCProvider.clearRememberedJDBCProvider();		
		}


	}

	/**
	 * @see com.rallanix.kwe.workanalysis.SampleSource#getSampleType()
	 */
	public int getSampleType() {
		return 34;
	}
	
	/**
	 * @see com.rallanix.kwe.workanalysis.Sample#buildSample()
	 */
	
	protected synchronized void buildSample () throws IOException {
		
		// buildSample and clear both lock this object, so a clear cannot run in the middle of a
		// build on the same sample.
		if (Collector.LoggingEnabled){
			Collector.writeToLog("Building sample for JDBCProvider .. " +
					remJDBCProvider.getFullName());
			Collector.writeToLog("Product name and version .......... " +
					remJDBCProvider.productName + " " +
					remJDBCProvider.productVersion);
			Collector.writeToLog("Connections allocated ............. " +
					remJDBCProvider.numAllocatedConnections);
			Collector.writeToLog("Number of queries ................. " +
					remJDBCProvider.numQueries);
			Collector.writeToLog("Number of updates ................. " +
					remJDBCProvider.numUpdates);
			Collector.writeToLog("Number of executes ................ " +
					remJDBCProvider.numExecutes);
			Collector.writeToLog("Total connection wait time ........ " +
					remJDBCProvider.totalConnectionWait);
			Collector.writeToLog("Worst connection wait time ........ " +
					remJDBCProvider.worstConnectionWait);
			Collector.writeToLog("Total query wait time ............. " +
					remJDBCProvider.totalQueryWait);
			Collector.writeToLog("Total update wait time ............ " +
					remJDBCProvider.totalUpdateWait);
			Collector.writeToLog("Total execute wait time ........... " +
					remJDBCProvider.totalExecuteWait);
		}
		
		// Field 4 comes from the current process, not from the provider.
		defineNumericField(4,
				BackgroundThread.getCurrentProcessId());
	
		defineNumericField(783,
				remJDBCProvider.numAllocatedConnections);
		
		defineNumericField(784,
				remJDBCProvider.totalConnectionWait);
		
		defineNumericField(785,
				remJDBCProvider.worstConnectionWait);
		
		defineNumericField(786,
				remJDBCProvider.numQueries);
		
		defineNumericField(787,
				remJDBCProvider.totalQueryWait);

		
		defineNumericField(788,
				remJDBCProvider.numUpdates);
		
		defineNumericField(789,
				remJDBCProvider.totalUpdateWait);
		
		defineNumericField(790,
				remJDBCProvider.numExecutes);
		
		defineNumericField(791,
				remJDBCProvider.totalExecuteWait);


		// A string field is defined only when its value is non-null; otherwise that field is left
		// out of the sample.
		if (remJDBCProvider.getAbbreviatedName() != null){
			defineStringField(8,
					remJDBCProvider.getAbbreviatedName());
		}

		if (remJDBCProvider.productName != null){
			defineStringField(781,
					remJDBCProvider.productName);
		}
			
		if (remJDBCProvider.productVersion != null){
			defineStringField(782,
					remJDBCProvider.productVersion);
		}
		
	}
	
	/**
	 * @see com.rallanix.kwe.workanalysis.SampleSource#returnSamples(CollectedDataHandler, int, Request)
	 */
	public void returnSamples(CollectedDataHandler _Handler,
								int _IntervalTime,
								Request _Request)
								throws SampleCollectionInterrupted { 

		
		if (Collector.LoggingEnabled){
			Collector.writeToLog("Returning sample for JDBCProvider " +
				remJDBCProvider.getFullName() +
				" Interval Time: " + _IntervalTime);
		}

		// The interval is stored before the handler receives this sample.
		setIntervalTime(_IntervalTime);
		_Handler.handleSamples(this);
	}

}
