/*
 * Produces lock contention samples keyed by one workload, the pair of contending methods, and the
 * contended class. returnSamples walks workloads, then ContendingWorkloads, then
 * ContendingMethods, then ClassLocked, and records each contention under workload 1 and, when the
 * two workloads differ in major name, minor name or type, again under workload 2 with the same
 * method pair and counts. A local HashMap merges equal samples by adding locks and time and
 * keeping the larger maximum. equals treats the method pair as unordered and hashCode hashes it
 * order-free, so (m1, m2) and (m2, m1) under one workload end in one record.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MonitorContentionDetailedByWorkloadSample extends Sample  
{
	/**
	 * These fields are package-private, unlike the public fields of the other samples, so only
	 * code in this package can set them.
	 */
	String className1; 
	String methodName1;
		
	String className2; 
	String methodName2;
		
	int workloadType;
	String workloadMajorName;
	String workloadMinorName;
	
	String lockClass;
	int numLocks;
	long lockTime;
	long maxLockTime;
		
		/**
		 * Zero means not yet computed; the workload, method and locked class strings must all be
		 * set before the first map lookup.
		 */
		int hashCode = 0;
				
		/**
		 * The one workload uses the same field ids as MonitorAccessMethodNWorkloadSample, and each
		 * of the two methods gets its own class and method ids.
		 */
		protected void buildSample() throws IOException 
		{
			this.defineNumericField(4 , BackgroundThread.getCurrentProcessId());
			this.defineNumericField(1312 , WorkloadSummarySample.getWorkloadType(workloadType));
			this.defineStringField(1310 , workloadMajorName);
			this.defineStringField(1311 , workloadMinorName);
			this.defineStringField(1306 , className1);
			this.defineStringField(1308 , methodName1);
			this.defineStringField(1307 , className2);
			this.defineStringField(1309 , methodName2);
			this.defineStringField(1315 , lockClass);
			this.defineNumericField(1316 , maxLockTime);
			this.defineNumericField(1317 , lockTime);
			this.defineNumericField(1318 , numLocks);
		}
	public int getSampleType()
	{
		return 76 ;
	}
	public MonitorContentionDetailedByWorkloadSample(int _IntervalTime) 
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
						
							// One record
							MonitorContentionDetailedByWorkloadSample aSample = new MonitorContentionDetailedByWorkloadSample(_IntervalTime);
										
							// The first record always belongs to workload 1 of the pair.
							aSample.workloadMajorName = nextContendingWorkloads.workloadNameMajor1;
							aSample.workloadMinorName = nextContendingWorkloads.workloadNameMinor1;
							aSample.workloadType = nextContendingWorkloads.workloadType1;
							
							aSample.className1 = nextContendingMethods.className1;
							aSample.methodName1 = nextContendingMethods.methodName1;
							
							aSample.className2 = nextContendingMethods.className2;
							aSample.methodName2 = nextContendingMethods.methodName2;
							
							aSample.lockClass = nextClassLocked.className;
							aSample.numLocks = nextClassLocked.lockOwnedCount;
							aSample.lockTime = nextClassLocked.totalCost;
							aSample.maxLockTime = nextClassLocked.maxCost;		
							
							MonitorContentionDetailedByWorkloadSample existingRecord = (MonitorContentionDetailedByWorkloadSample) samples.get( aSample);
							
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
							
							// Process opposite workloads
							if( !nextContendingWorkloads.workloadNameMajor1.equals(nextContendingWorkloads.workloadNameMajor2) || 
								!nextContendingWorkloads.workloadNameMinor1.equals(nextContendingWorkloads.workloadNameMinor2)  || 
								nextContendingWorkloads.workloadType1 != nextContendingWorkloads.workloadType2 )
							{
								// Only built for differing workloads, so a workload contending
								// with itself is not counted twice under that one workload;
								// otherwise each contention counts once under each side.
								aSample = new MonitorContentionDetailedByWorkloadSample(_IntervalTime);
															
								aSample.workloadMajorName = nextContendingWorkloads.workloadNameMajor2;
								aSample.workloadMinorName = nextContendingWorkloads.workloadNameMinor2;
								aSample.workloadType = nextContendingWorkloads.workloadType2;
								
								aSample.className1 = nextContendingMethods.className1;
								aSample.methodName1 = nextContendingMethods.methodName1;
								
								aSample.className2 = nextContendingMethods.className2;
								aSample.methodName2 = nextContendingMethods.methodName2;
								
								aSample.lockClass = nextClassLocked.className;
								aSample.numLocks = nextClassLocked.lockOwnedCount;
								aSample.lockTime = nextClassLocked.totalCost;
								aSample.maxLockTime = nextClassLocked.maxCost;		
								
								// The method pair is copied in its stored order, yet a stored
								// sample holding the methods swapped still matches.
								existingRecord = (MonitorContentionDetailedByWorkloadSample) samples.get( aSample);
								
								if( existingRecord != null)
								{
									// Example: 1 lock over 12 with max 12 merged into 3 over 40
									// with max 20 leaves 4, 52 and 20.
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
			Collector.writeToLog("Sending " + samples.size() + " MonitorContention By Workload records.");
    	
		Iterator sampleIterator = samples.values().iterator();
		while( sampleIterator.hasNext())
	   	{
			MonitorContentionDetailedByWorkloadSample samm = (MonitorContentionDetailedByWorkloadSample) sampleIterator.next();
	   		_Handler.handleSamples(samm); 
	   	}
    	samples.clear();
	}
		public int hashCode()
		{
			if( hashCode == 0)
			{
				// XOR of the two class and two method names gives the same value when the methods
				// are swapped, as equals requires; workloadType is left out.
				hashCode = className1.hashCode() ^ methodName1.hashCode() ^ workloadMajorName.hashCode() ^  className2.hashCode() ^ methodName2.hashCode() ^ workloadMinorName.hashCode() ^ lockClass.hashCode();
				// Equal samples share the full XOR, so both take this fallback or neither; it
				// drops the method strings, so their order still does not matter.
				if( hashCode == 0)
				{
					hashCode = workloadMajorName.hashCode()  ^ workloadMinorName.hashCode() ^ lockClass.hashCode();
				}
			}
			return hashCode;
		}
	public boolean equals(Object _another)
	{
		if( _another instanceof MonitorContentionDetailedByWorkloadSample)
		{
			MonitorContentionDetailedByWorkloadSample another = (MonitorContentionDetailedByWorkloadSample)_another;
			
			// Workload and locked class must match exactly; only the method pair may come in
			// either order.
			if( workloadMajorName.equals(another.workloadMajorName))
			{
				if( workloadMinorName.equals(another.workloadMinorName))
				{
					if( workloadType == another.workloadType)
					{						
						if( lockClass.equals( another.lockClass))
						{
							if( className1.equals( another.className1))
							{
								if( methodName1.equals( another.methodName1))
								{
									if( className2.equals( another.className2))
									{
										if( methodName2.equals( another.methodName2))
										{
											return true;
										}
									}
								}
							}
							
							// Compares this sample's method 2 with the other's method 1 and the
							// reverse, so the pair (a, b) matches (b, a).
							if( className2.equals( another.className1))
							{
								if( methodName2.equals( another.methodName1))
								{
									if( className1.equals( another.className2))
									{
										if( methodName1.equals( another.methodName2))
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
