package com.rallanix.kwe.workanalysis;

public final class InstrumentedMethodEntryPool extends ObjectPool 
{   
  /**
	 * InstrumentedMethodEntryPool constructor comment.
	 */
	public InstrumentedMethodEntryPool() 
	{
		super(0);
	}
	/**
	 * InstrumentedMethodEntryPool constructor comment.
	 */
	public InstrumentedMethodEntryPool(int _MaxSize) 
	{
		super(_MaxSize);
	}
	/**
	 * This method returns an instance of InstrumentedMethodEntry
	 * from the pool, or null if none is available
	 */
	public InstrumentedMethodEntry get()
	{
		// Null means the pool is empty, and the caller must build a new entry.
		InstrumentedMethodEntry toReturn = (InstrumentedMethodEntry)getFromPool();
		return toReturn;
	}
	/**
	 * This method is to be called whenever an
	 * instance of InstrumentedMethodEntry is no longer needed.
	 */
	public final void release(InstrumentedMethodEntry _EntryBeingReturned) 
	{
		// The entry is cleared before it is pooled, so idle pooled entries hold no references to
		// names, workloads or tracked objects.
		_EntryBeingReturned.clear();
		returnToPool(_EntryBeingReturned);
	}
}
