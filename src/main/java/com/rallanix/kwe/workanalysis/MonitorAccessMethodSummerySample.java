/*
 * Builds per-method lock summaries across every workload, one sample per calling class and method.
 * returnSamples reads each workload's lockAccessingClassMethod entries, copies the method-level
 * lock count, total cost and max cost into a new sample, and merges it into a local HashMap keyed
 * by class and method name only. workloadCount starts at 1 for each entry and rises with every
 * merge, so it ends as the number of workload entries that named the method. The merged samples
 * are then handed to the handler one at a time.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MonitorAccessMethodSummerySample extends Sample  
{
	public String className; 
	public String methodName;
	
	public int numLocks;
	public long lockTime;
	public long maxLockTime;
	
	public int workloadCount;
			
			/**
			 * Zero means not yet computed, so className and methodName must be set before the
			 * sample is first used as a key.
			 */
			private int hashCode = 0;
				
		protected void buildSample() throws IOException 
		{
			this.defineNumericField(4 , BackgroundThread.getCurrentProcessId());
			
			this.defineStringField(1313 , className);
			this.defineStringField(1314 , methodName);
						
			this.defineNumericField(1316 , maxLockTime);
			this.defineNumericField(1317 , lockTime);
			this.defineNumericField(1318 , numLocks);
			this.defineNumericField(1319 , workloadCount);
		}
	public int getSampleType()
	{
		return 78 ;
	}
	public MonitorAccessMethodSummerySample(int _IntervalTime) 
	{
		super(_IntervalTime); 
	}
	public static void returnSamples(CollectedDataHandler _Handler  , int _IntervalTime , Request _Request , Collection _AllWorkloads) throws SampleCollectionInterrupted
	{
		HashMap samples = new HashMap();
		
		Iterator WorkloadIterator = _AllWorkloads.iterator();
		
		while( WorkloadIterator.hasNext())
		{
			Workload nextWorkload = (Workload) WorkloadIterator.next();
	
			if( nextWorkload.lockAccessingClassMethod != null)
			{
				Iterator ClassMethodIterator = nextWorkload.lockAccessingClassMethod.values().iterator();
			
				while( ClassMethodIterator.hasNext())
				{
					ClassMethodLockAccess nextClassMethod = (ClassMethodLockAccess)ClassMethodIterator.next();
							
					
						
						// Reads the totals held on ClassMethodLockAccess itself and does not walk
						// the per-locked-class breakdown.
						MonitorAccessMethodSummerySample aSample = new MonitorAccessMethodSummerySample(_IntervalTime);
									
						aSample.className = nextClassMethod.className;
						aSample.methodName = nextClassMethod.method;
					
						aSample.numLocks = nextClassMethod.lockOwnedCount;
						aSample.lockTime = nextClassMethod.totalCost;
						aSample.maxLockTime = nextClassMethod.maxCost;
						aSample.workloadCount = 1;
						
						MonitorAccessMethodSummerySample existingRecord = (MonitorAccessMethodSummerySample) samples.get( aSample);
						
						// A method seen in three workloads with 2, 4 and 1 locks ends as one
						// sample with numLocks 7 and workloadCount 3, keeping the largest single
						// maxCost.
						if( existingRecord != null)
						{
							existingRecord.numLocks += aSample.numLocks;
							existingRecord.lockTime += aSample.lockTime;
							existingRecord.workloadCount++;
							if( aSample.maxLockTime > existingRecord.maxLockTime)
								existingRecord.maxLockTime  = aSample.maxLockTime;
							
							aSample = null;
						}
						else
						{
							samples.put(aSample , aSample );
						}							
										
				}
			}
		}
				
		
		if( Collector.LoggingEnabled) 
			Collector.writeToLog("Sending " + samples.size() + " MonitorAccess By Class Method Summery records.");
    	
		Iterator sampleIterator = samples.values().iterator();
		while( sampleIterator.hasNext())
	   	{
			MonitorAccessMethodSummerySample samm = (MonitorAccessMethodSummerySample) sampleIterator.next();
	   		_Handler.handleSamples(samm); 
	   	}
    	// The map is local to this call, so no sample carries over into the next one.
    	samples.clear();
	}
		public int hashCode()
		{
			if( hashCode == 0)
			{
				// Only class and method feed the hash, matching what equals compares.
				hashCode = className.hashCode() ^ methodName.hashCode();
			}
			return hashCode;
		}
	public boolean equals(Object _another)
	{
		if( _another instanceof MonitorAccessMethodSummerySample)
		{
			MonitorAccessMethodSummerySample another = (MonitorAccessMethodSummerySample)_another;
			
			if( className.equals(another.className))
			{
				if( methodName.equals(another.methodName))
				{
					return true;									
				}
			}
		}
		return false;
	}

}
