/*
 * Produces lock contention samples keyed by one method, the pair of workloads that contended, and
 * the contended class. returnSamples walks each workload's contendingWorkloads, then each entry's
 * contendingMethods, then each contendedClasses map, and for every ClassLocked builds one sample
 * for the first method and, when the two methods differ, a second for the other method with the
 * same workload pair and counts. Both go through a local HashMap where equal samples merge by
 * summing locks and time and keeping the larger maximum. equals accepts the workload pair in
 * either order and hashCode hashes it order-free, so a pair stored as (A, B) and one stored as (B,
 * A) collapse into one record.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MonitorContentionDetailedByMethodSample extends Sample  
{
	public String className; 
	public String methodName;
	
	/**
	 * Workloads 1 and 2 keep the order given by ContendingWorkloads, but equality does not depend
	 * on that order.
	 */
	public int workloadType1;
	public String workloadMajorName1;
	public String workloadMinorName1;
	
	public int workloadType2;
	public String workloadMajorName2;
	public String workloadMinorName2;
	
	public String lockClass;
	public int numLocks;
	public long lockTime;
	public long maxLockTime;
		
	/**
	 * Zero means not yet computed; every key string must be set, and non-null, before the first
	 * lookup.
	 */
	private int hashCode = 0;
			
	/**
	 * Both workload sides get their own field ids, while class, method, locked class and the
	 * counts reuse the ids written by MonitorAccessMethodNWorkloadSample.
	 */
	protected void buildSample() throws IOException 
	{
		this.defineNumericField(4 , BackgroundThread.getCurrentProcessId());
		this.defineNumericField(1304 , WorkloadSummarySample.getWorkloadType(workloadType1));
		this.defineStringField(1300 , workloadMajorName1);
		this.defineStringField(1302 , workloadMinorName1);
		this.defineNumericField(1305 , WorkloadSummarySample.getWorkloadType(workloadType2));
		this.defineStringField(1301 , workloadMajorName2);
		this.defineStringField(1303 , workloadMinorName2);
		this.defineStringField(1313 , className);
		this.defineStringField(1314 , methodName);
		this.defineStringField(1315 , lockClass);
		this.defineNumericField(1316 , maxLockTime);
		this.defineNumericField(1317 , lockTime);
		this.defineNumericField(1318 , numLocks);
	}
	public int getSampleType()
	{
		return 77 ;
	}
	public MonitorContentionDetailedByMethodSample(int _IntervalTime) 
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
	
			if( nextWorkload.contendingWorkloads != null)
			{
				Iterator contendingWorkloadsIterator = nextWorkload.contendingWorkloads.values().iterator();
				
				while( contendingWorkloadsIterator.hasNext())
				{
					ContendingWorkloads nextContendingWorkloads = (ContendingWorkloads) contendingWorkloadsIterator.next();
						
					
					Iterator contendingMethodsIterator = nextContendingWorkloads.contendingMethods.values().iterator();
					
					while( contendingMethodsIterator.hasNext())
					{
						ContendingMethods nextContendingMethods = (ContendingMethods) contendingMethodsIterator.next();						
						
						Iterator classLockedIterator = nextContendingMethods.contendedClasses.values().iterator();
						while( classLockedIterator.hasNext())
						{
							ClassLocked nextClassLocked = (ClassLocked) classLockedIterator.next();
							
							MonitorContentionDetailedByMethodSample aSample = new MonitorContentionDetailedByMethodSample(_IntervalTime);
										
							aSample.className = nextContendingMethods.className1;
							aSample.methodName = nextContendingMethods.methodName1;
							
							aSample.workloadMajorName1 = nextContendingWorkloads.workloadNameMajor1;
							aSample.workloadMinorName1 = nextContendingWorkloads.workloadNameMinor1;
							aSample.workloadType1 = nextContendingWorkloads.workloadType1;
							
							aSample.workloadMajorName2 = nextContendingWorkloads.workloadNameMajor2;
							aSample.workloadMinorName2 = nextContendingWorkloads.workloadNameMinor2;
							aSample.workloadType2 = nextContendingWorkloads.workloadType2;
							
							aSample.lockClass = nextClassLocked.className;
							aSample.numLocks = nextClassLocked.lockOwnedCount;
							aSample.lockTime = nextClassLocked.totalCost;
							aSample.maxLockTime = nextClassLocked.maxCost;		
							
							// A hit means the same method and locked class with the same workload
							// pair, in either order, was already recorded, possibly while reading
							// a different workload.
							MonitorContentionDetailedByMethodSample existingRecord = (MonitorContentionDetailedByMethodSample) samples.get( aSample);
							
							if( existingRecord != null)
							{
								// Merge rule: 2 locks over 30 with max 20 merged with 4 over 50
								// with max 35 gives 6, 80 and 35.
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
							
							// Record the second method too, unless it is the same as the first
							if( !nextContendingMethods.className1.equals(nextContendingMethods.className2) || !nextContendingMethods.methodName1.equals(nextContendingMethods.methodName2))
							{
								// Filled from the same ContendingWorkloads and ClassLocked, so
								// each contention is counted once against each of its two methods;
								// when both methods are the same only the first sample exists, so
								// one method is not counted twice.
								aSample = new MonitorContentionDetailedByMethodSample(_IntervalTime);
															
								aSample.className = nextContendingMethods.className2;
								aSample.methodName = nextContendingMethods.methodName2;
								
								aSample.workloadMajorName1 = nextContendingWorkloads.workloadNameMajor1;
								aSample.workloadMinorName1 = nextContendingWorkloads.workloadNameMinor1;
								aSample.workloadType1 = nextContendingWorkloads.workloadType1;
								
								aSample.workloadMajorName2 = nextContendingWorkloads.workloadNameMajor2;
								aSample.workloadMinorName2 = nextContendingWorkloads.workloadNameMinor2;
								aSample.workloadType2 = nextContendingWorkloads.workloadType2;
								
								aSample.lockClass = nextClassLocked.className;
								aSample.numLocks = nextClassLocked.lockOwnedCount;
								aSample.lockTime = nextClassLocked.totalCost;
								aSample.maxLockTime = nextClassLocked.maxCost;		
								
								existingRecord = (MonitorContentionDetailedByMethodSample) samples.get( aSample);
								
								if( existingRecord != null)
								{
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
			}
		}	
		
		if( Collector.LoggingEnabled) 
			Collector.writeToLog("Sending " + samples.size() + " MonitorContention By Class Method records.");
    	
		Iterator sampleIterator = samples.values().iterator();
		while( sampleIterator.hasNext())
	   	{
			MonitorContentionDetailedByMethodSample samm = (MonitorContentionDetailedByMethodSample) sampleIterator.next();
	   		_Handler.handleSamples(samm); 
	   	}
    	samples.clear();
	}
		public int hashCode()
		{
			if( hashCode == 0)
			{
				// XOR is order-free, so swapping workload 1 and 2 gives the same value, as the
				// two-way equals needs; workload types are left out.
				hashCode = className.hashCode() ^ methodName.hashCode() ^ workloadMajorName1.hashCode() ^ workloadMinorName1.hashCode() ^ workloadMajorName2.hashCode() ^ workloadMinorName2.hashCode() ^ lockClass.hashCode();
				// Equal samples share the full XOR, so both take this fallback or neither; it
				// drops the workload strings, so order still does not matter.
				if( hashCode == 0)
				{
					hashCode = className.hashCode() ^ methodName.hashCode() ^  lockClass.hashCode();
				}
			}
			return hashCode;
		}
	public boolean equals(Object _another)
	{
		if( _another instanceof MonitorContentionDetailedByMethodSample)
		{
			MonitorContentionDetailedByMethodSample another = (MonitorContentionDetailedByMethodSample)_another;
			
			// Method and locked class must match exactly; only the workload pair may be swapped.
			if( className.equals(another.className) && methodName.equals(another.methodName))
			{
				if( lockClass.equals(another.lockClass))
				{
					// same workload pair in the same order
					if( workloadMajorName1.equals( another.workloadMajorName1))
					{
						if( workloadMinorName1.equals( another.workloadMinorName1))
						{
							// Types are compared as well, so the same names with a different type
							// do not match.
							if( workloadType1 == another.workloadType1)
							{
								if( workloadMajorName2.equals( another.workloadMajorName2))
								{
									if( workloadMinorName2.equals( another.workloadMinorName2))
									{
										if( workloadType2 == another.workloadType2)
										{
											return true;
										}											
									}
								}
							}
						}
					}
					// same workload pair with the two workloads swapped
					if( workloadMajorName2.equals( another.workloadMajorName1))
					{
						if( workloadMinorName2.equals( another.workloadMinorName1))
						{
							if( workloadType2 == another.workloadType1)
							{
								if( workloadMajorName1.equals( another.workloadMajorName2))
								{
									if( workloadMinorName1.equals( another.workloadMinorName2))
									{
										if( workloadType1 == another.workloadType2)
										{
											return true;
										}											
									}
								}
							}
						}
					}
				}
			}				
		}			
		return false;
	}
}
