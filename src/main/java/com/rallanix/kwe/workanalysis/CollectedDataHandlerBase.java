package com.rallanix.kwe.workanalysis;

/**
 * Define the CollectedDataHandlerBase class.
 * This class provides basic services for all implementation classes of
 * CollectedDataHandler
 */
abstract class CollectedDataHandlerBase implements CollectedDataHandler
{
	private WorkloadPool workloadPool;

	public CollectedDataHandlerBase()
	{
		// One pool per handler, shared by every getWorkloadObject and release call on it.
		workloadPool = new WorkloadPool(50);
	}
	/*
	 * Get a Workload object from the pool.  If one is not
	 * available, then create a new one
	 */
	public Workload getWorkloadObject(int _WorkloadType,String _WorkloadName1,String _WorkloadName2,
		String _Arguments)
	{
		// A pooled object is reset through set() so none of its previous values survive; a new one
		// is built only when the pool returns null.
		Workload wReturn = workloadPool.get();
		if(wReturn != null)
		{
			wReturn.set(_WorkloadType,_WorkloadName1,_WorkloadName2,_Arguments);
		}
		else
		{
			wReturn = new Workload(_WorkloadType,_WorkloadName1,_WorkloadName2,_Arguments);
		}
		return wReturn;
	}
	/*
	 * Release a Workload object for re-use.
	 */
	public void release(Workload _Workload)
	{
		// Callers must stop using the object after this, since a later getWorkloadObject may hand
		// it out again.
		workloadPool.release(_Workload);
	}
	public abstract void handleSamples(byte[] _Bytes) throws SampleCollectionInterrupted;
	public abstract void handleSamples(Sample _Sample) throws SampleCollectionInterrupted;
}
