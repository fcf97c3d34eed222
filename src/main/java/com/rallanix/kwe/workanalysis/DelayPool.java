package com.rallanix.kwe.workanalysis;

/**
 * Define a holder for WorkloadDelay objects to
 * prevent object creation churn
 */
interface DelayPool
{
	/**
	 * Get a WorkloadDelay object from the pool.
	 * The object may already exist or might be created new.
	 *
	 * @param _DelayType The delay type
	 * @param _Name1 A name associated with this delay
	 * @param _Name2 A name associated with this delay
	 * @param _MinDelay The minimum value for this delay
	 * @param _MaxDelay The maximum value for this delay
	 * @param _Enabled True if enabled, false if disabled
	 * @return a WorkloadDelay object
	 */
	 public WorkloadDelay getDelayFromPool(int _DelayType,String _Name1,String _Name2,
	 	long _MinDelay,long _MaxDelay,boolean _Enabled,int _Level);

	/**
	 * Return the WorkloadDelay object to the pool for
	 * use again at a later time
	 */
	public void returnDelay(WorkloadDelay _Delay);

}
