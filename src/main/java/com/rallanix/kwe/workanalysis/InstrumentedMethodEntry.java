package com.rallanix.kwe.workanalysis;

/**
 * Saved copy of an entry in the instrumented stack<br>
 * Collected for each active method<br> 
 *
 */
public final class InstrumentedMethodEntry   
{   
  /**
   * Capacity of TrackedObjects; objects offered after ten have been kept are dropped without
   * notice.
   */
  private static final int NUM_TRACKED_OBJECTS_TO_RETAIN = 10;   
  private volatile String  ClassName;   
  private volatile String MethodName;   
  private volatile String MethodSignature;   
  private volatile String MajorName;   
  private volatile String MinorName;   
  private volatile Object  MethodObject;   
  private volatile String LastClassSuccessfullyReturnedFrom;   
  private volatile String LastMethodSuccessfullyReturnedFrom;     
  private  volatile long   TimeCreated;   
  private volatile long   TimeEnded;   
  private  long   TimeActive;   
  private   long   TimeActiveInCalledMethods;   
  private Object Token;   
  private volatile String Arguments;   
  protected volatile Workload   myWorkload;   
  private boolean ExceptionCaught;   
  private int MethodType;   
  private volatile int NumHeapAllocations;   
  private long MVSTCBAddress;   
  private volatile Object[]  TrackedObjects;   
  private volatile int NumTrackedObjects;   
  private boolean IsIndirect;   
  /**
   * Set once per class load from os.name. When true, setTimeActive reports a CPU time above
   * elapsed time as 0 instead of capping it.
   */
  private static boolean IsCPUTimeUnreliable = false;   
  private volatile long Id;   
  private volatile long cpuTimeAtStart;   
  private long cpuTimeInCalledMethods;   
  private long cpuTimeUsed;   
  private boolean newDelayEvent = true;   
  /**
   * One pool of up to 50 entries, shared by every thread, that getNew draws from and release
   * refills.
   */
  private static InstrumentedMethodEntryPool pool = new InstrumentedMethodEntryPool(50);   
  private Object Token2;   
  // this attribute indicates whether timing data should be captured
   // while this entry is on the stack.
   private boolean ForceTimingCollection;   
  
   static   
  {   
	   // os.name is upper-cased so the "SUN"/"SOL" match ignores case, e.g. "SunOS" matches.
	   String osName = System.getProperty("os.name").toUpperCase();   
	   if(osName.indexOf("SUN") >= 0 || osName.indexOf("SOL") >= 0)   
	   {   
		   IsCPUTimeUnreliable = true;   
	   }   
  }   
  
  /**
	 * Workload accessor method
	 */
	public final Workload getMyWorkload() 
	{
		return myWorkload;
	}
	/**
	 * NumHeapAllocations accessor method
	 */
	public final int getNumHeapAllocations() 
	{
		return NumHeapAllocations;
	}
	/**
	 * Counts an object allocation made while this method is active.
	 */
	protected final void newObjectAllocated(Object _NewObject, TrackedClass _TrackedClassObject)
	{
		
		// Only the count is kept; neither argument is stored or examined.
		NumHeapAllocations++;
	}
	/**
	 * Adds the given time to the total active time for 
	 * all methods called from this method.
	 */
	public final void calledMethodActiveTime(long _Time) 
	{
		TimeActiveInCalledMethods += _Time;
	}
	/**
	 * ClassName accessor method
	 */
	public final String getClassName() 
	{
		return ClassName;
	}
	/**
	 * MethodName accessor method
	 */
	public final String getMethodName() 
	{
		return MethodName;
	}
	/**
	 * MajorName accessor method
	 */
	public final String getMajorName() 
	{
		// With no major name given, the class name stands in for it.
		if(MajorName != null)
		{
			return MajorName;
		}
		else
		{
			return ClassName;
		}
	}
	/**
	 * MinorName accessor method
	 */
	public final String getMinorName() 
	{
		// With no minor name given, the method name stands in for it.
		if(MinorName != null)
		{
			return MinorName;
		}
		else
		{
			return MethodName;
		}
		
	}
	/**
	 * MethodSignature accessor method
	 */
	public final String getMethodSignature() 
	{
		return MethodSignature;
	}
	/**
	 * MethodObject accessor method
	 */
	public final Object getMethodObject() 
	{
		return MethodObject;
	}
	/**
	 * TimeActive accessor method
	 */
	public final long getTimeActive() 
	{
		return TimeActive;
	}
	/**
	 * TimeActiveInCalledMethods accessor method
	 */
	public final long getTimeActiveInCalledMethods() 
	{
		return TimeActiveInCalledMethods;
	}
	/**
	 * TimeCreated accessor method
	 */
	public final long getTimeCreated() 
	{
		return TimeCreated;
	}
	/**
	 * Token accessor method
	 */
	public final Object getToken() 
	{
		return Token;
	}
	/**
	 * This method updates the active time and the CPU time used
	 * for this entry.
	 */
	public final void setTimeActive(InstrumentedStack _CurrentStack) 
	{
		// Call only after set(), because the elapsed time is measured from TimeCreated. Each call
		// recomputes TimeEnded, TimeActive and cpuTimeUsed.
		TimeEnded = System.currentTimeMillis();
		TimeActive = TimeEnded - TimeCreated;
		if(Collector.getCollector().collectingCPUTime == true)
		{
			try
			{
				long CurrentCPUTime = _CurrentStack.getCurrentThreadCPUTime();
				if(Collector.LoggingEnabled == true)
				{
					Collector.writeToLog("InstrumentedMethodEntry.setTimeActive " +
							"End Time = " + TimeEnded + "   CPU Time =" + CurrentCPUTime  );
				}
				// MVSTCBAddress is non-zero only if set() captured it, which needs logging on and
				// server mode 3. A mismatch is only logged and changes no value.
				if(MVSTCBAddress != 0)
				{
					// check the tcb address
					long NewMVSTCBAddress = getMVSTCBAddress();
					if(MVSTCBAddress != NewMVSTCBAddress)
					{
						Collector.writeToLog("InstrumentedMethodEntry.setTimeActive found mismatched TCB address");
						Collector.writeToLog("Original TCB address is " + MVSTCBAddress);
						Collector.writeToLog("Current TCB address is " + NewMVSTCBAddress);
					}
				}
				// A CPU reading that is not above the start value gives 0, so cpuTimeUsed is never
				// negative.
				if(CurrentCPUTime > cpuTimeAtStart)
				{
					cpuTimeUsed = CurrentCPUTime - cpuTimeAtStart;
					// TimeActive is in milliseconds, so CPU time is compared in thousandths of a
					// millisecond. For example, 5 ms elapsed allows at most 5000.
					if(cpuTimeUsed > (TimeActive * 1000))
					{
						// the CPU time should never be greater than the absolute time
						if(Collector.LoggingEnabled == true)
						{
							Collector.writeToLog("InstrumentedMethodEntry.setTimeActive found CPUTime > RealTime" );
							Collector.writeToLog("CPUTime = " + cpuTimeUsed);
							Collector.writeToLog("RealTime = " + TimeActive);
						}
						
						// With 5 ms elapsed and 7000 reported, the result is 0 on a "SUN"/"SOL"
						// system and 5000 otherwise.
						if(IsCPUTimeUnreliable == true)
						{
							cpuTimeUsed = 0;
						}
						else
						{
							// cap the CPU time at the absolute time
							cpuTimeUsed = (TimeActive * 1000);
						}
					}
					
					
				}
				else
				{
					cpuTimeUsed = 0;
				}
			}
			catch (Exception e)
			{
				// CPU time could not be obtained
				cpuTimeUsed = 0;
			}
		}
		else
		{
			cpuTimeUsed = 0;
		}
		
	}
	/**
	 * Token accessor method
	 */
	public final void setToken(Object newToken) 
	{
		Token = newToken;
	}
	
	/**
	 * Token accessor method
	 */
	public final Object getToken2() 
	{
		return Token2;
	}
	/**
	 * Token accessor method
	 */
	public final void setToken2(Object newToken2) 
	{
		Token2 = newToken2;
	}
	
	/**
	 * Adds the given cpu time to the total cpu time used by all
	 * methods called by this method
	 */
	public final void calledMethodCPUTime(long _Time) 
	{
		cpuTimeInCalledMethods += _Time;
	}
	/**
	 * This method clears all the instance variables so that
	 * an instance of this class can be used again
	 */
	public final void clear() 
	{
		// release the objects referenced by this class so that
		// large objects are not kept alive by a pooled entry
		MajorName = null;
		MinorName = null;
		ClassName = null;
		MethodName = null;
		MethodObject = null;
		myWorkload = null;
		Token = null;
		Token2 = null;
		// Timing fields, counters, signature and arguments are left as they are; set() resets them
		// before the entry is used again.
		ExceptionCaught = false;
		MethodType = 0;
		// clear references from the tracked objects
		if(TrackedObjects != null)
		{
			// Only the slots in use are nulled. The array is kept for the next use.
			for(int i=0;i<NumTrackedObjects;i++)
			{
				TrackedObjects[i] = null;
			}
		}
		NumTrackedObjects = 0;
	}
	/**
	 * CpuTimeInCalledMethods accessor method
	 */
	public final long getCpuTimeInCalledMethods() 
	{
		return cpuTimeInCalledMethods;
	}
	/**
	 * CpuTimeUsed accessor method
	 */
	public final long getCpuTimeUsed() 
	{
		return cpuTimeUsed;
	}
	/**
	 * NewDelayEvent accessor method
	 */
	public final boolean isNewDelayEvent() 
	{
		return newDelayEvent;
	}
	/**
	 * Releases the given instance of this class back to
	 * the object pool
	 */
	public final static void release(
	InstrumentedMethodEntry _toReturn) 
	{
		// After release, the caller must not use the entry, because getNew may hand it out again.
		pool.release(_toReturn);
	}
	
	/**
	 * CpuTimeInCalledMethods accessor method
	 */
	public final void setCpuTimeInCalledMethods(long newCpuTimeInCalledMethods) 
	{
		cpuTimeInCalledMethods = newCpuTimeInCalledMethods;
	}
	/**
	 * CpuTimeUsed accessor method
	 */
	public final void setCpuTimeUsed(long newCpuTimeUsed) 
	{
		cpuTimeUsed = newCpuTimeUsed;
	}
	/**
	 * NewDelayEvent accessor method
	 */
	public final void setNewDelayEvent(boolean newNewDelayEvent) 
	{
		newDelayEvent = newNewDelayEvent;
	}
	/**
	 * InstrumentedMethodEntry constructor comment.
	 */
	private InstrumentedMethodEntry(
			String _MajorName,
	        String _MinorName,
			Object _MethodObject,  
			int _MethodType, 
			String _Arguments, 
			InstrumentedStack _TheStack,
			String _MethodSignature, 
			String _ClassName,
			String _MethodName)
	{
		super();
		set(_MajorName,
	        _MinorName,
			_MethodObject,
			_MethodType,
			_Arguments,
			_TheStack,
			_MethodSignature, 
			_ClassName, 
			_MethodName);
		
	}
	/**
	 * InstrumentedMethodEntry constructor comment.
	 */
	protected InstrumentedMethodEntry() 
	{
		super();
	}
	/**
	 * This method obtains an instance of the workload delay
	 * class from the given pool and fills in the properties
	 * of the delay.
	 */
	public final WorkloadDelay createDelay(
	   int _DelayReason,
	   String _DelayReasonName1,
	   String _DelayReasonName2,
	   DelayPool _delayPool) 
	{  
	   WorkloadDelay wdReturn = null;
	   
	   // if the method is not part of a Workload, the time spent
	   // in called methods is excluded from the delay
	   if(myWorkload == null)
	   {
		   // Time in called methods is subtracted, e.g. 100 ms active with 60 ms in callees gives
		   // a 40 ms delay. The same applies to CPU time.
		   wdReturn = _delayPool.getDelayFromPool( 
		      _DelayReason, 
		      _DelayReasonName1, 
		      _DelayReasonName2, 
		      TimeActive - TimeActiveInCalledMethods, 
		      cpuTimeUsed - cpuTimeInCalledMethods,
			  newDelayEvent,
			  NumHeapAllocations);
	   }
	   else
	   {
		   // An entry that owns a workload reports its full time and CPU time.
		   wdReturn = _delayPool.getDelayFromPool( 
				      _DelayReason, 
				      _DelayReasonName1, 
				      _DelayReasonName2, 
				      TimeActive, 
				      cpuTimeUsed,
					  newDelayEvent,
					  NumHeapAllocations);
	   }
	      
	   
		return wdReturn;
	
	}
	/**
	 * This method returns an instance of this class
	 */
	public static InstrumentedMethodEntry getNew(String _MajorName,
			String _MinorName,
			Object _MethodObject,
			int _MethodType,
			String _Arguments,
			InstrumentedStack _TheStack,
			String _MethodSignature, 
			String _ClassName,
			String _MethodName) 
	{
		// The pool returns null when it is empty, and a new entry is then built. Either way the
		// result has been through set().
		InstrumentedMethodEntry toReturn = pool.get();
		if(toReturn != null)
		{
			// an entry was obtained from the pool.  Set its values
			toReturn.set(_MajorName,
			     _MinorName,
				_MethodObject,
				_MethodType,
				_Arguments,
				_TheStack,
				_MethodSignature, 
				_ClassName, 
				_MethodName);
		}
		else
		{
			toReturn =
				new InstrumentedMethodEntry(_MajorName,
						_MinorName,
					_MethodObject, 
					_MethodType,
					_Arguments,
					_TheStack,
					_MethodSignature, 
					_ClassName, 
					_MethodName);
		}
		return toReturn;
	}
	/**
	 * This method returns true if the current method for this entry
	 * is part of a workload or not
	 */
	public final boolean isWorkloadX() 
	{
		return myWorkload != null;
	}
	/**
	 * This method creates a new Workload object (if necessary)  and 
	 * returns the current workload
	 */
	public final Workload makeWorkload(
	int _Type,
	   String _Name1,
	   String _Name2,
	   String _Arguments,
	   WorkloadPoolManager _poolManager) 
	{
		// The workload is created only once per use of the entry. Later calls return it unchanged
		// and ignore their arguments.
		if(myWorkload == null)
		{
			myWorkload = _poolManager.getWorkloadObject(
			_Type,
		      _Name1,
		      _Name2,
		      _Arguments);
		}
		return myWorkload;
	}
	/**
	 * This method accepts a workload delay and adds it to
	 * the current workload, if there is one
	 */
	public final void newDelay(
	WorkloadDelay _newDelay) 
	{
		// Without a workload, the delay is dropped.
		if(myWorkload != null)
		{
			myWorkload.newDelay(_newDelay);
		}
	}
	/**
	 * This method sets the values for this entry.  The
	 * entry must already be new or cleared.
	 */
	public final void set(
			String _MajorName,
	        String _MinorName,
			Object _MethodObject,
			int _MethodType,
			String _Arguments,
			InstrumentedStack _TheStack,
			String _MethodSignature, 
			String _ClassName,
			String _MethodName) 
	{
		
		// Every field that clear() leaves alone is reset here, so a pooled entry carries nothing
		// over from its last use.
		MajorName = _MajorName;
		MinorName = _MinorName;
		ClassName = _ClassName;
		MethodName = _MethodName;
		MethodSignature = _MethodSignature;
		MethodObject = _MethodObject;
		Token = null;
		Token2 = null;
		newDelayEvent = true;
		ExceptionCaught = false;
		MethodType = _MethodType;
		Arguments = _Arguments;
		IsIndirect = false;
		// The start time is taken before the CPU time is read. setTimeActive measures elapsed time
		// from this value.
		TimeCreated = System.currentTimeMillis();
		TimeEnded = 0;
		if(Collector.getCollector().collectingCPUTime == true)
		{
			if(_TheStack == null)
			{
				// A null stack is allowed only because the current thread's stack is looked up
				// here, and only when CPU time is collected.
				_TheStack = Collector.getCollector().findStackForThisThread();
			}
			cpuTimeAtStart = _TheStack.getCurrentThreadCPUTime();
		}
		else
		{
			cpuTimeAtStart = 0;
		}
		if(Collector.LoggingEnabled == true)
		{
			Collector.writeToLog("InstrumentedMethodEntry.set " +
					"Class = " + _ClassName +
					"  Method Name = " + _MethodName +
					"  Start Time = " + TimeCreated +
					"  CPU Time = " + cpuTimeAtStart);
		}
		cpuTimeUsed = 0;
		cpuTimeInCalledMethods = 0;
		TimeActive = 0;
		TimeActiveInCalledMethods = 0;
		// clear out information about tracked object
		NumTrackedObjects = 0;
		// clear the heap allocation count
		NumHeapAllocations = 0;
		// make sure the workload reference is null
		myWorkload = null;
		// clear out TCB address
		MVSTCBAddress = 0;
		ForceTimingCollection = false;
		LastMethodSuccessfullyReturnedFrom = null;
		LastClassSuccessfullyReturnedFrom = null;
		// if logging is enabled and the server mode is 3, obtain the
		// current TCB address so that it can be checked in setTimeActive
		if(Collector.LoggingEnabled == true)
		{
			// The TCB address is captured only while logging is on, so setTimeActive checks it
			// only then.
			if(Collector.getCollector().getServerMode() == 3)
			{
				MVSTCBAddress = getMVSTCBAddress();
			}
		}
	}
	/**
	 * Accessor method for the ExceptionCaugh instance variable
	 */
	public boolean getExceptionCaught() 
	{
	   return ExceptionCaught;
	}
	/**
	 * Accessor method for the ExceptionCaugh instance variable
	 */
	public void setExceptionCaught() 
	{
	   ExceptionCaught = true;
	}
	/**
	 * Accessor method for the MethodType instance variable
	 */
	protected int getMethodType() 
	{
	   return MethodType;
	}
	public String toString() 
	{
	   StringBuffer ReturnSB = new StringBuffer();
	   ReturnSB.append(ClassName);
	   ReturnSB.append(".");
	   ReturnSB.append(MethodName);
	   ReturnSB.append("()");
	   
	   return ReturnSB.toString();
	}
	private static native long getMVSTCBAddress();
	
	/**
	 * Accessor method for the TimeEnded instance variable
	 */
	public long getTimeEnded() 
	{
	   return TimeEnded;
	}
	public boolean isIndirect() 
	{
	   return IsIndirect;
	}
	protected void setIndirect(boolean _IsIndirect) 
	{
	   IsIndirect = _IsIndirect;
	}
	/**
	 * This should be called whenever an object is going
	 * to be stored in the collection of tracked objects.
	 * If the object is not stored, this method has
	 * no affect.
	 */
	public void trackObject(Object _Obj)
	{
	   // only set the object if the object is non-null
	   // and if there is room in the array
	   if(_Obj != null &&
	      NumTrackedObjects < NUM_TRACKED_OBJECTS_TO_RETAIN)
	   {
		  // make sure the array is not null
		  if(TrackedObjects == null)
		  {
			  // The array is allocated on first use, so entries that never track objects never get
			  // one.
			  TrackedObjects = new Object[NUM_TRACKED_OBJECTS_TO_RETAIN];
		  }
		  TrackedObjects[NumTrackedObjects++] = _Obj;
	   }
	}
	/**
	 * This method will attempt to add one or more of the
	 * objects from the array to the tracked objects array.
	 * The number of objects added from the array will be limited
	 * by the size of the array of tracked objects.  The objects
	 * will be added in the order of the array.
	 */
	public void trackObjects(Object[] _ObjArray)
	{
		// ensure that the TrackedObjects array exists
		if(TrackedObjects == null)
		{
			// The array is allocated even when _ObjArray is empty. A null _ObjArray throws
			// NullPointerException at its length.
			TrackedObjects = new Object[NUM_TRACKED_OBJECTS_TO_RETAIN];
		}
	   int LengthOfObjectArray = _ObjArray.length;
	   for(int i=0;
	       i<LengthOfObjectArray && NumTrackedObjects < NUM_TRACKED_OBJECTS_TO_RETAIN;
	       i++)
	   {
		  // A null element is skipped without using up a slot.
		  if(_ObjArray[i]!=null)
		  {
			 TrackedObjects[NumTrackedObjects++] = _ObjArray[i];
		  }
	   }
	}
	public int getNumTrackedObjects()
	{
	   return NumTrackedObjects;
	}
	public Object getTrackedObject(int _Index)
	{
	   Object ReturnObject = null;
	   // An index outside 0 to NumTrackedObjects-1 gives null rather than an exception.
	   if(TrackedObjects != null &&
	      _Index < NumTrackedObjects &&
	      _Index >= 0)
	   {
		  ReturnObject = TrackedObjects[_Index];    
	   }   
	   return ReturnObject;
	}
	/**
	 * Accessor method for the CPUTimeAtStart instance variable
	 */
	public long getCPUTimeAtStart() 
	{
	   return cpuTimeAtStart;
	}
	/**
	 * Accessor method for the Id instance variable
	 */
	public long getId() 
	{
	   return Id;
	}
	/**
	 * Accessor method for the Id instance variable
	 */
	protected void setId(long _NewId) 
	{
	   Id = _NewId;
	}
	
	protected void setLastClassAndMethodReturnedFrom(String _Class, String _Method)
	{
		LastClassSuccessfullyReturnedFrom = _Class;
		LastMethodSuccessfullyReturnedFrom = _Method;
	}
	
	public String getLastClassSuccessfullyReturnedFrom()
	{
		return LastClassSuccessfullyReturnedFrom;
	}
	
	public String getLastMethodSuccessfullyReturnedFrom()
	{
		return LastMethodSuccessfullyReturnedFrom;
	}
	
	public String getArguments()
	{
		return Arguments;
	}
	public boolean shouldForceTimingCollection()
	{
		return ForceTimingCollection;
	}
	/**
	 * Sets the value of the force timing collection flag for the entry
	 */
	protected void setForceTimingCollection(boolean _Force)
	{
		ForceTimingCollection = _Force;
	}
}
