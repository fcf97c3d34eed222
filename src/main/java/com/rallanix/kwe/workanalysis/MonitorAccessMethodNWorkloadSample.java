/*
 * Turns the lock-access statistics held by each Workload into report samples, one per distinct mix
 * of calling class and method, workload names and type, and locked class. returnSamples walks
 * every workload's lockAccessingClassMethod map and each entry's lockType map, fills a new sample
 * from each ClassLocked, and looks it up in a local HashMap keyed by the sample itself. equals and
 * hashCode use only the identifying fields, so a match merges counts into the stored sample
 * instead of adding a second one. When all workloads are read, each stored sample goes to the
 * handler.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MonitorAccessMethodNWorkloadSample extends Sample  
{
	public String className; 
	public String methodName;
	
	public int workloadType;
	public String workloadMajorName;
	public String workloadMinorName;
	
	public String lockedClass;
	public int numLocks;
	public long lockTime;
	public long maxLockTime;
		
		/**
		 * Cached hash where zero means not yet computed, so every key field must be set before the
		 * first map lookup and left unchanged afterwards.
		 */
		public int hashCode;
				
		/**
		 * The workload type is passed through WorkloadSummarySample.getWorkloadType rather than
		 * written as the raw int.
		 */
		protected void buildSample() throws IOException 
		{
			this.defineNumericField(4 , BackgroundThread.getCurrentProcessId());
			this.defineNumericField(1312 , WorkloadSummarySample.getWorkloadType(workloadType));
			this.defineStringField(1310 , workloadMajorName);
			this.defineStringField(1311 , workloadMinorName);
			
			this.defineStringField(1315 , lockedClass);
			this.defineStringField(1313 , className);
			this.defineStringField(1314 , methodName);
						
			this.defineNumericField(1316 , maxLockTime);
			this.defineNumericField(1317 , lockTime);
			this.defineNumericField(1318 , numLocks);
		}
	public int getSampleType()
	{
		return 79 ;
	}
	public MonitorAccessMethodNWorkloadSample(int _IntervalTime) 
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
							
					Iterator classLockedIterator = nextClassMethod.lockType.values().iterator();
					while( classLockedIterator.hasNext())
					{
						ClassLocked nextClassLocked = (ClassLocked) classLockedIterator.next();
						
						
						MonitorAccessMethodNWorkloadSample aSample = new MonitorAccessMethodNWorkloadSample(_IntervalTime);
									
						aSample.className = nextClassMethod.className;
						aSample.methodName = nextClassMethod.method;
					
						aSample.workloadMajorName = nextWorkload.getMajorNameAbbreviation();
						aSample.workloadMinorName = nextWorkload.getMinorNameAbbreviation();
						aSample.workloadType = nextWorkload.getDelayReason();
						
						aSample.lockedClass = nextClassLocked.className;
						aSample.numLocks = nextClassLocked.lockOwnedCount;
						aSample.lockTime = nextClassLocked.totalCost;
						aSample.maxLockTime = nextClassLocked.maxCost;		
						
						// Two equal samples differ only in numLocks, lockTime and maxLockTime,
						// none of which feed equals or hashCode, so the stored key can be updated
						// in place.
						MonitorAccessMethodNWorkloadSample existingRecord = (MonitorAccessMethodNWorkloadSample) samples.get( aSample);
						
						if( existingRecord != null)
						{
							// Counts and time add up while the maximum keeps the larger value: 3
							// locks over 40 with max 25 merged into 5 over 60 with max 30 gives 8,
							// 100 and 30.
							existingRecord.numLocks += aSample.numLocks;
							existingRecord.lockTime += aSample.lockTime;
							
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
		}
				
		
		if( Collector.LoggingEnabled) 
			Collector.writeToLog("Sending " + samples.size() + " MonitorAccess By Class Method and Workload records.");
    	
		Iterator sampleIterator = samples.values().iterator();
		while( sampleIterator.hasNext())
	   	{
			MonitorAccessMethodNWorkloadSample samm = (MonitorAccessMethodNWorkloadSample) sampleIterator.next();
	   		_Handler.handleSamples(samm); 
	   	}
    	samples.clear();
	}
		/**
		 * workloadType is left out, which still gives equal samples equal hashes because equals
		 * also requires these five strings to match; a null key string throws NullPointerException
		 * here.
		 */
		public int hashCode()
		{
			if( hashCode == 0)
			{
				hashCode = className.hashCode() ^ methodName.hashCode() ^ workloadMajorName.hashCode() ^ workloadMinorName.hashCode() ^ lockedClass.hashCode();
			}
			return hashCode;
		}
	public boolean equals(Object _another)
	{
		if( _another instanceof MonitorAccessMethodNWorkloadSample)
		{
			MonitorAccessMethodNWorkloadSample another = (MonitorAccessMethodNWorkloadSample)_another;
			
			if( className.equals(another.className))
			{
				if( methodName.equals(another.methodName))
				{
					if( workloadMajorName.equals( another.workloadMajorName))
					{
						if( workloadMinorName.equals( another.workloadMinorName))
						{
							if( lockedClass.equals( another.lockedClass))
							{
								if( workloadType == another.workloadType)
									return true;									
							}
						}
					}
				}
			}
		}
		return false;
	}

}
