package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ParsedControlFile;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Tracks memory allocation for a particular class.
 */

class TrackedClass extends TrackedClassBase implements SampleSource, AppTraceInterestedParty
{
	public static final int SIZE_OF_OBJECT_REFERENCE = 4; // Size of object reference depends on processor architecture and runtime
    
    private static final int DEFAULT_STRING_KEY_SIZE = 256;
    protected static final int MAX_NUM_GC_CYCLES_TO_KEEP = 10;
        
	private static boolean UseProfiler = false;
    private static float CapturePercent = 1;
    private static Random RandomNumberGenerator;
    
    // The following are used to determine when a GC has occurred
    private static WeakReference CurrentGCNotifier;
    private static ReferenceQueue GCNotifierReferenceQueue;
    
    /**
     * Field initializers run after the superclass constructor, so getClassName is already set
     * here.
     */
    private String ClassNameAbbreviation = Collector.getCollector().getAbbreviation(getClassName());
    private Field StringValueField; // The char array field backing String and StringBuffer, used to add the size of their values
    
    private static final String CollectionInterfaceName = "java.util.Collection";
    private static final String MapInterfaceName = "java.util.Map";
    private static final int HASH_MAP_DEFAULT_SIZE = 1699;
    
    // Tracking levels
    public static final byte UNKNOWN = 0;
    public static final byte NONE = 1;
    public static final byte LOW = 2;
    public static final byte MEDIUM = 3;
    public static final byte HIGH = 4;
	
	/**
	 * The summary sample reads the live counters when it is built, and it expects the totals to
	 * have been recalculated just before.
	 */
	private class TrackedClassSample extends Sample implements DataKeys
	{
		TrackedClassSample(int _IntervalTime)
		{
			super(_IntervalTime);
		}
		
		public final int getSampleType()
		{
			return 56;
		}

		protected final void buildSample() throws IOException
		{
			defineNumericField(4, BackgroundThread.getCurrentProcessId());
			defineNumericField(1001, TrackedClass.this.getObjectsAllocatedThisCycle());
			defineNumericField(1002, TrackedClass.this.getObjectsFreedThisCycle());
			defineNumericField(1003, TrackedClass.this.getCurrentNumberOfObjects());
            defineNumericField(1008, TrackedClass.this.getTotalSizeOfObjects());
			defineNumericField(674, TrackedClass.this.isClassBeingTracked());
            int CurrentIndex = TrackedClass.this.HistoryIndex;
            // HistoryIndex names the slot the next GC will fill, so the latest entry is the one
            // before it, wrapping around. For example, HistoryIndex 0 gives CurrentIndex 9.
            if (--CurrentIndex < 0) CurrentIndex = MAX_NUM_GC_CYCLES_TO_KEEP - 1;
            // A value of -1 means no GC has been recorded yet, and then none of the history fields
            // are sent.
            if (NumLiveObjectHistory[CurrentIndex] >= 0)
            {
                defineNumericField(1190, NumLiveObjectHistory[CurrentIndex]);
                // Once the ring has wrapped, the slot about to be overwritten holds the oldest
                // entry. Before that, the slot is still -1 and slot 0 is the oldest. After three
                // GCs, HistoryIndex is 3, the oldest is slot 0 and the time span is time[2] -
                // time[0].
                int OldestIndex = HistoryIndex;
                if (NumLiveObjectHistory[OldestIndex] < 0) OldestIndex = 0;
                defineNumericField(1191, NumLiveObjectHistory[OldestIndex]);
                long TimeSpan = WhenGCOccuredHistory[CurrentIndex] - WhenGCOccuredHistory[OldestIndex];
                defineNumericField(1194, TimeSpan);
                defineNumericField(1192, NumLiveHighWaterMarkHistory[CurrentIndex]);
                defineNumericField(1193, NumLiveHighWaterMarkHistory[OldestIndex]);
            }
			defineStringField(10, TrackedClass.this.getClassNameAbbreviation());
		}
	}
    private WeakReference TheClass;
    private HashMap AllTrackedObjects; // This is keyed with AllocationPatternKeys pointing to HeapObjectTrackers
    private long NextObjectKey; // A key used for each allocated object
	private boolean IsCollectionClass; // True if this class is a Collection or a Map
	private Method SizeMethod; // If IsCollectionClass is true, then this is the size() method to call in order to determine how many objects are in this collection
	private int SizeOfEachObject; // Filled in when the first object of this tracked class is sized
	private boolean IsArray; // True if this class is an array class, e.g. String[], in which case the size of each object is determined individually
	private StringBuffer HeapObjectTrackerKey; // Buffer for building HeapObjectTracker keys
    private int TotalObjects; // Total number of current objects--filled in at collect samples time from all the objects in AllTrackedObjects
    private long TotalSize; // Total size of current objects--filled in at collect samples time from all the objects in AllTrackedObjects
    private int TotalObjectsHighWaterMark; // Peak number of current objects as they were tracked--filled in at notifyGCHasOccurred() time
    private volatile int ObjectsFreedThisCycle;
    private volatile int PriorNumberOfObjects; // getCurrentNumberOfObjects() as of the last cycle
    
    // The following history arrays record the live object counts at each of the last GCs
    private int[] NumLiveObjectHistory;
    private long[] WhenGCOccuredHistory;
    private int[] NumLiveHighWaterMarkHistory;
    private int HistoryIndex; // Index into next entry in history array that will be filled.
    
    private HeapObjectTracker LastHeapObjectTrackerFound; // The last HeapObjectTracker found from looking up objects using a particular key--this is kept around for performance reasons.
    
	private byte ClassIsBeingTracked = UNKNOWN;
    private static Thread GCNotifierBackgroundThread;
    private HeapObjectTracker DummyObjectTracker; // A HeapObjectTracker used when nothing detailed is to be tracked--registered under the dummy AllocationPatternKey
    
    /**
     * Any exception during setup is swallowed. In that case the profiler setting keeps its default
     * and the notifier thread may not have started.
     */
    static
    {
        try
        {
            // See if we are in profiler mode
            ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true); // If no control file was found, this will return null--we silently ignore it
            if (ControlFile != null)
            {
                UseProfiler = ControlFile.useJVMPIForHeapAnalysis();
            }
            RandomNumberGenerator = new Random();
            
            GCNotifierReferenceQueue = new ReferenceQueue();
            // The notifier object is reachable only through this weak reference, so the next
            // collection clears it and puts the reference on the queue. Waking the background
            // thread that way is how a GC is detected.
            CurrentGCNotifier = new WeakReference(new Object(), GCNotifierReferenceQueue);
            GCNotifierBackgroundThread = new Thread(new GCNotifierThread(), "KWEGCNotifierThread");
            // A daemon thread, so the notifier never keeps the JVM alive.
            GCNotifierBackgroundThread.setDaemon(true);
            GCNotifierBackgroundThread.start(); // A background thread is used to notify us that a GC has occurred
            if (Collector.LoggingEnabledHeap)
            {
                Collector.writeToLog("KWEGCNotifierThread has been created");
            }
        }
        catch (Exception _Ex)
        {
        }
    }
	
	private class AllocationPatternKey
	{
		private int WorkloadType;
		private int LineNumber;
		private int HashCode;
		private boolean isDummy; // if true, all other values are invalidated or null
		private String WorkloadMajorName;
        private String WorkloadMinorName;
		private String AllocatingClassName;
		private String AllocatingMethodName;
		
		protected AllocationPatternKey(int _WorkloadType, String _WorkloadMajorName, String _WorkloadMinorName, String _AllocatingClassName, String _AllocatingMethodName, int _LineNumber)
		{
			// All four names must be non-null, because their hashCode values are combined below.
			// Equal keys always give equal hash codes, since each part is compared in equals.
			WorkloadType = _WorkloadType;
			WorkloadMajorName = _WorkloadMajorName;
            WorkloadMinorName = _WorkloadMinorName;
			AllocatingClassName = _AllocatingClassName;
			AllocatingMethodName = _AllocatingMethodName;
			LineNumber = _LineNumber;
			
			// Calculate the hash code by xor'ing all the hash values together
			HashCode = WorkloadType ^ LineNumber ^ WorkloadMajorName.hashCode() ^ WorkloadMinorName.hashCode() ^ AllocatingClassName.hashCode() ^ AllocatingMethodName.hashCode();
		}
        
        // This creates a dummy key to use for the dummy HeapObjectTracker
        protected AllocationPatternKey()
        {
            isDummy = true;
            // The dummy key always hashes to 1, so the only key it can ever match is another dummy
            // key.
            HashCode = 1; // Just use something not zero
        }
		
		public boolean equals(Object obj)
		{
			boolean bReturn = false;
			try
			{
				AllocationPatternKey Other = (AllocationPatternKey)obj;
                // A dummy key equals only another dummy key, and never a real one. An argument of
                // another type ends in the caught ClassCastException and gives false.
                if (isDummy && Other.isDummy)
                {
                    bReturn = true; // the only AllocationPatternKeys that should really be isDummy==true are the ones for my own Dummy HeapObjectTracker
                }
                else if (!isDummy && !Other.isDummy)
                {
    				bReturn = WorkloadType == Other.WorkloadType &&
    								  LineNumber == Other.LineNumber &&
    								  WorkloadMajorName.equals(Other.WorkloadMajorName) &&
                                      WorkloadMinorName.equals(Other.WorkloadMinorName) &&
    								  AllocatingClassName.equals(Other.AllocatingClassName) &&
    								  AllocatingMethodName.equals(Other.AllocatingMethodName);
                }
			}
			catch (ClassCastException _Ex)
			{
			}
			return bReturn;
		}
		
		public int hashCode()
		{
			return HashCode;
		}
	}
	
	// An Iterator for viewing all objects in all tracked HeapObjectTrackers.
	private class TrackedObjectIterator implements Iterator
	{
        private HeapObjectTracker[] AllHeapObjectTrackers; // One entry per allocation pattern
        private int CurrentIndex; // Index into AllHeapObjectTracker
        private Iterator ObjectIteratorForCurrentHeapObjectTracker;
        private TrackedObjectIterator()
        {
            // Construct an array of HeapObjectTrackers--this keeps us from
            // having to lock and unlock the synchronized block for every
            // method call to next().
            AllHeapObjectTrackers = new HeapObjectTracker[AllTrackedObjects.size()];
            CurrentIndex = 0;
            // Copies the trackers under the lock so that next() does not lock on every call.
            // Objects inside each tracker are iterated later without this lock.
            synchronized(TrackedClass.this)
            {
                Iterator HeapObjectTrackerIterator = AllTrackedObjects.values().iterator();
                while (HeapObjectTrackerIterator.hasNext())
                {
                    AllHeapObjectTrackers[CurrentIndex++] = (HeapObjectTracker)HeapObjectTrackerIterator.next();
                }
            }
            CurrentIndex = 0;
            ObjectIteratorForCurrentHeapObjectTracker = getNextObjectIterator();
        }
		public boolean hasNext()
		{
            return ObjectIteratorForCurrentHeapObjectTracker != null;
		}
		public Object next() throws NoSuchElementException
		{
            if (!hasNext()) throw new NoSuchElementException();
            Map.Entry NextEntry = (Map.Entry)ObjectIteratorForCurrentHeapObjectTracker.next();
            // The iterator moves on to the next non-empty tracker as soon as the current one is
            // exhausted. That way hasNext only has to test for null.
            if (!ObjectIteratorForCurrentHeapObjectTracker.hasNext())
            {
                ObjectIteratorForCurrentHeapObjectTracker = getNextObjectIterator();
            }                
            return NextEntry;
		}
        private Iterator getNextObjectIterator()
        {
            Iterator ReturnIterator = null;
            while (ReturnIterator == null && CurrentIndex < AllHeapObjectTrackers.length)
            {
                ReturnIterator = AllHeapObjectTrackers[CurrentIndex++].getIteratorForAllObjects();
                // Trackers with no objects are skipped, so a non-null iterator always has at least
                // one entry.
                if (!ReturnIterator.hasNext()) ReturnIterator = null;
            }
            return ReturnIterator;
        }
		public void remove() throws UnsupportedOperationException
		{
			throw new UnsupportedOperationException();
		}
	}
				

	private static class GCNotifierThread implements Runnable
	{
        public void run()
        {
            if (Collector.LoggingEnabledHeap)
            {
                Collector.writeToLog("KWEGCNotifierThread has started");
            }
            try
            {
                while (true)
                {
                    // Waits at most 30 seconds. A null result means nothing was enqueued in that
                    // time, and the notifier is then re-armed in case it was cleared without a
                    // usable notification.
                    Reference RefRemoved = GCNotifierReferenceQueue.remove(30000);
                    if (Collector.LoggingEnabledHeap)
                    {
                        Collector.writeToLog("KWEGCNotifierThread has been awakened");
                    }
                    if (RefRemoved != null)
                    {
                        gCTaskWasNotified();
                    }
                    else
                    {
                        ensureGCNotifierExists();
                    }
                }
            }
            catch (InterruptedException _Ex)
            {
                // The GCNotifier has been asked to die
            }
            return;
        }
	}
    
    public TrackedClass(Class _TheClass)
	{
		super(_TheClass.getName());
		// Held weakly so that tracking does not keep the class loaded. getTheClass may therefore
		// return null later.
		TheClass = new WeakReference(_TheClass);
		AllTrackedObjects = new HashMap();
		NextObjectKey = 0;
		IsArray = _TheClass.isArray();
		HeapObjectTrackerKey = new StringBuffer(DEFAULT_STRING_KEY_SIZE);
		
		// Determine if this class is a collection--it is assumed for now that either the class, a parent, or an immediate interface implements Collection or Map
		IsCollectionClass = Collector.implementsInterface(_TheClass, "java.util.Collection") || Collector.implementsInterface(_TheClass, "java.util.Map");
		
		if (IsCollectionClass)
		{
			// If this is a collection or a map, then prepare to call the size method to determine how many objects are in this collection
			try
			{
				// This looks up a public, no-argument size(). If there is none, the class is
				// treated as a non-collection.
				SizeMethod = _TheClass.getMethod("size", null);
			}
			catch (NoSuchMethodException _Ex)
			{
				if (Collector.LoggingEnabledExceptions)
				{
					Collector.writeToLog(new StringBuffer().append("Unable to resolve size() method for class ").append(_TheClass.getName()).toString());
					_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				IsCollectionClass = false; // It should not happen, but if no size method was returned, then this is really not a collection class
			}
		}
        
        // Initialize the GC history arrays
        NumLiveObjectHistory = new int[MAX_NUM_GC_CYCLES_TO_KEEP];
        WhenGCOccuredHistory = new long[MAX_NUM_GC_CYCLES_TO_KEEP];
        NumLiveHighWaterMarkHistory = new int[MAX_NUM_GC_CYCLES_TO_KEEP];
        for (int i = 0; i < MAX_NUM_GC_CYCLES_TO_KEEP; i++)
        {
            // The value -1 marks a history slot that no GC has filled yet. TrackedClassSample
            // relies on this.
            NumLiveObjectHistory[i] = NumLiveHighWaterMarkHistory[i] = -1;
            WhenGCOccuredHistory[i] = -1;
        }
        HistoryIndex = 0;
        
        // If the tracked class is String or StringBuffer, then we will add
		// the size of its value if the request is for detail
		if (_TheClass.getName().equals("java.lang.String") || _TheClass.getName().equals("java.lang.StringBuffer"))
        {
            try
            {
                // This only works if the class declares a field named value. If there is none,
                // StringValueField stays null and no value sizes are ever added.
                StringValueField = _TheClass.getDeclaredField("value");
                StringValueField.setAccessible(true);
            }
            catch (NoSuchFieldException _Ex)
            {
            }
        }
        
        // Register ourself as an AppTraceInterestedParty so we can get 
        // notifyAppTraceStopping calls and know to clear all tracker 
        // objects' allocation traced flags.
        Collector.getCollector().registerAppTraceInterestedParty(this);
		
		if (Collector.LoggingEnabledHeap)
		{
			Collector.writeToLog(new StringBuffer().append("Created TrackedClass for class ").append(_TheClass.getName()).toString());
		}
	}
    
    public final Class getTheClass()
	{
        return (Class)TheClass.get();
	}
    
    protected final synchronized int calculateCurrentNumberOfObjects()
    {
        TotalObjects = 0;
        TotalSize = 0;
        Iterator AllTrackerIterator = AllTrackedObjects.values().iterator();
        while (AllTrackerIterator.hasNext())
        {
            HeapObjectTracker NextTracker = (HeapObjectTracker)AllTrackerIterator.next();
            TotalObjects += NextTracker.getCurrentNumberOfObjects();
            TotalSize += NextTracker.getTotalSizeOfAllObjects();
        }
        
        return TotalObjects;
    }
    
    //  This should only be called after a call to calculateCurrentNumberOfObjects()
	public final int getCurrentNumberOfObjects()
	{
        return TotalObjects;
	}
    
    public final long getTotalSizeOfObjects()
    {
        return TotalSize;
    }
    
    public final int getPriorNumberOfObjects()
	{
        return PriorNumberOfObjects;
	}
	
    public final synchronized int getObjectsFreedThisCycle()
	{
		// Freed is derived from counts, not counted directly: prior + allocated - current. For
		// example, 100 prior, 20 allocated and 90 now gives 30 freed. TotalObjects must have been
		// recalculated first for this to be correct.
		return PriorNumberOfObjects + ObjectsAllocatedThisCycle - TotalObjects;
	}
	
	protected final long newObjectAllocated(Object _Object, String _AllocatingClassName, String _AllocatingMethodName, String _AllocatingMethodSignature, 
                                            int _LineNumber, int _ObjectSize, InstrumentedStack _TheStack)
                                            
	{
		super.newObjectAllocated(_Object);
		long lReturn = 0;
        HeapObjectTracker TheObjectTracker = null;
		try
		{
            // When no stack is found, no workload name is attached and the allocation is not
            // traced.
            if (_TheStack == null)
            {
                // This should really be passed in from upper levels, but if it is not, we will do our own.
                _TheStack = Collector.getCollector().findStackForThisThread(false);
            }
            int ObjectSize = _ObjectSize;
            
            if (Collector.LoggingEnabledHeap)
            {
            	Collector.writeToLog(new StringBuffer().append("Object ").append(Collector.getStringForObject(_Object)).append(" of class ").append(getClassName()).append(" was allocated by class ").append(_AllocatingClassName).append(" and method ").append(_AllocatingMethodName).append(" at line number ").append(_LineNumber).toString());
            }
            
            // This will be called even if we are not tracking details--it
            // must be called so it knows when to switch from tracking classes
            // to tracking details.
            
            // Determine if this should be tracked
            if (ClassIsBeingTracked == MEDIUM || ClassIsBeingTracked == HIGH)
            {
                // Only MEDIUM and HIGH record objects. HIGH keeps one tracker per allocation
                // pattern, while MEDIUM counts everything under a single dummy tracker.
                synchronized (this)
                {
                    // Update state information
                    if (ClassIsBeingTracked == HIGH)
                    {
			            // Empty names and type 0 are used when there is no current workload. These
			            // allocations still get their own pattern key.
			            String AllocatingWorkloadMajorName = "";
                        String AllocatingWorkloadMinorName = "";
                        int AllocatingWorkloadType = 0;
                        if (_TheStack != null)
                        {
                            Workload CurrentWorkload = _TheStack.getCurrentWorkload();
                            if (CurrentWorkload != null)
                            {
                                AllocatingWorkloadMajorName = CurrentWorkload.getDelayReasonName1();
                                AllocatingWorkloadMinorName = CurrentWorkload.getDelayReasonName2();
                                AllocatingWorkloadType = WorkloadSummarySample.getWorkloadType(CurrentWorkload.getDelayReason());
                            }
                        }
                        
                        // If this is an array, then we want the size returned by the JVM if possible
                        ObjectSize = getObjectSize(_Object, _ObjectSize);
                        // The cached tracker is tested against the pattern fields directly, so
                        // repeated allocations from the same site skip building a key and doing a
                        // map lookup. The cache is cleared when tracking drops below HIGH.
                        if (LastHeapObjectTrackerFound != null && LastHeapObjectTrackerFound.equals(AllocatingWorkloadType, AllocatingWorkloadMajorName, AllocatingWorkloadMinorName, _AllocatingClassName, _AllocatingMethodName, _LineNumber))
                        {
                            TheObjectTracker = LastHeapObjectTrackerFound; // Caches the last tracker found so we don't have to look it up by the key more than once.
                        }
                        if (TheObjectTracker == null)
                        {
                            // Get a HeapObjectTracker
                            AllocationPatternKey Key = getObjectTrackerKey(AllocatingWorkloadType, AllocatingWorkloadMajorName, AllocatingWorkloadMinorName, _AllocatingClassName, _AllocatingMethodName, _LineNumber);
       
                            // Get the current object tracker for this unique key
                            TheObjectTracker = (HeapObjectTracker)AllTrackedObjects.get(Key);
                       
                            // Determine if this key is in our list of objects already
                            if (TheObjectTracker == null)
                            {
                                // This is a type of object we have not yet seen
                                TheObjectTracker = new HeapObjectTracker(this, AllocatingWorkloadType, AllocatingWorkloadMajorName, AllocatingWorkloadMinorName, _AllocatingClassName, _AllocatingMethodName, _LineNumber, ObjectSize);
                                AllTrackedObjects.put(Key, TheObjectTracker);
                            }
                           
                            LastHeapObjectTrackerFound = TheObjectTracker;
                        }
                    }
                    else
                    {
                        // ClassIsBeingTracked == MEDIUM
                        if (DummyObjectTracker == null)
                        {
                            // Need to create the dummy tracker and register it
                            DummyObjectTracker = new HeapObjectTracker(this);
                            // Created the first time the class is seen at MEDIUM. It is cleared
                            // when tracking drops below HIGH.
                            AllTrackedObjects.put(new AllocationPatternKey(), DummyObjectTracker);
                        }
                        TheObjectTracker = DummyObjectTracker;
                    }

                    // Count objects allocated this cycle
                    lReturn = ++NextObjectKey;
			        // Object keys start at 1 and increase. An allocation that is not recorded
			        // returns 0, and the trace entry then carries that 0.
			        TheObjectTracker.newObjectAllocated(_Object, ObjectSize, lReturn);
                }
            }
            
			
			// If we are to be tracking all objects of this workload, then write the
			// allocation to the current application trace
			if (_TheStack != null && !_TheStack.methodEntryExitEntered && _TheStack.tracedWorkloadRunning())
            {
                // Trace this object
                AppTrace currentTrace = Collector.getCollector().getCurrentAppTrace();
                if (currentTrace != null)
                {
                    // ObjectSize is still 0 here only when sizing was skipped above, so a size is
                    // computed just for the trace entry.
                    if (ObjectSize == 0) ObjectSize = getObjectSize(_Object, _ObjectSize);
                    currentTrace.write(currentTrace.getEntry(6, _TheStack.getDepth(), System.currentTimeMillis(), lReturn,
                        _AllocatingClassName, _AllocatingMethodName, getClassName(), Integer.toString(ObjectSize), _TheStack.getCurrentUser(), _TheStack.getCurrentIpAddr(), _AllocatingMethodSignature, _LineNumber));
                    // Tag this object so that notifyAppTraceStopping() can untag it when tracing stops.
                    if (TheObjectTracker != null && ClassIsBeingTracked == HIGH) 
                    {
                        // Only HIGH has per-object entries that notifyAppTraceStopping later
                        // clears. The MEDIUM dummy tracker is never tagged.
                        TheObjectTracker.objectAllocTraced(_Object); 
                    }
                }
            }
		}
		catch (Throwable _Ex)
		{
            // Failures are only logged. The caller then gets whatever key was assigned before the
            // failure, which may be 0.
            if (Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog(new StringBuffer().append("Exception ").append(Collector.getStringForObject(_Ex)).append(" caught in TrackedClass.newObjectAllocated.  Class = ").append(getClassName()).toString());
                _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
                Collector.writeToLog(new StringBuffer().append("Object = ").append(Collector.getStringForObject(_Object)).toString());
            }
		}
		return lReturn;
	}
	
	protected final synchronized void startNewCycle()
	{
		super.startNewCycle(); // Reset objects allocated this cycle to zero
        ObjectsFreedThisCycle = 0;
        // This uses the total from the last calculateCurrentNumberOfObjects or
        // notifyGCHasOccurred. It becomes the baseline for the next freed calculation.
        PriorNumberOfObjects = getCurrentNumberOfObjects();
	}
    
    // Accessor Methods
    public final byte isClassBeingTracked()
	{
		return ClassIsBeingTracked;
	}
	public final void setClassBeingTracked(byte _NewClassBeingTracked)
	{
		if (ClassIsBeingTracked != _NewClassBeingTracked)
        {
			ClassIsBeingTracked = _NewClassBeingTracked;
            // Dropping below HIGH discards every tracker, including the MEDIUM dummy and the
            // cached tracker, and resets the high-water mark. Going from HIGH to MEDIUM therefore
            // loses all per-pattern counts.
            if (ClassIsBeingTracked < HIGH)
            {
                // No need to hold on to the object reference info
                synchronized (this)
                {
                    LastHeapObjectTrackerFound = null;
                    AllTrackedObjects.clear();
                    DummyObjectTracker = null;
                    TotalObjectsHighWaterMark = 0;
                }
            }
        }
	}
	
	// This is called to add tracked classes to the ones to be examined at the collector
	public final void returnSamples(CollectedDataHandler _Handler, int _IntervalTime, Request _CollectRequest) throws SampleCollectionInterrupted
	{
        try
        {
		    // The cast assumes the request is a PollRequest. Anything else is caught below and
		    // only logged.
		    PollRequest ThePollRequest = (PollRequest)_CollectRequest; // Will always be of this type
            
            String RequestedClassName = ThePollRequest.getStringValue(10);
            // A null requested name matches every tracked class.
            if (RequestedClassName == null || RequestedClassName.equals(getClassName())) // If the request was limited to one specific name, does it match us?
            {
                // This bit requests the summary sample. The 0x800000 bit below requests
                // per-pattern detail, and detail is only sent at HIGH.
                if ((ThePollRequest.getType() & 0x400000L) > 0)
                {
                    // We will only return this if something has happened--otherwise we'd be returning classes out the wazoo.
                    calculateCurrentNumberOfObjects(); // Prime the pump
                    if (getObjectsAllocatedThisCycle() > 0 || getObjectsFreedThisCycle() > 0 || getCurrentNumberOfObjects() > 0)
                    {
                        if (Collector.LoggingEnabledHeap)
                        {
                            Collector.writeToLog(new StringBuffer().append("Returning summary sample for TrackedClass ").append(getClassName()).toString());
                        }
                        _Handler.handleSamples(new TrackedClassSample(_IntervalTime));
                    }
                    // The new cycle starts only after the sample is built, so the sample reports
                    // this cycle's counts. It also only happens when the summary bit is set, so
                    // the cycle counts keep accumulating between summary requests.
                    startNewCycle();
                }
                if ((ThePollRequest.getType() & 0x800000L) > 0 && ClassIsBeingTracked == HIGH)
                {
                    // Iterate thru this per class tracked objects and add them to the sample collection
                    if (Collector.LoggingEnabledHeap)
                    {
                        Collector.writeToLog(new StringBuffer().append("Returning detail samples for TrackedClass ").append(getClassName()).toString());
                    }
                    synchronized(this)
                    {
                        Iterator TrackedObjectIterator = AllTrackedObjects.values().iterator();
                        while (TrackedObjectIterator.hasNext())
                        {
                            HeapObjectTracker NextObjectTracker = (HeapObjectTracker)TrackedObjectIterator.next();
                            // The dummy tracker has no allocation pattern, so it never produces
                            // detail samples.
                            if (NextObjectTracker != DummyObjectTracker)
                            {
                                if (Collector.LoggingEnabledHeap)
                                {
                                    try
                                    {
                                        Collector.writeToLog(new StringBuffer().append("Returning detail sample for object ").append(NextObjectTracker.toString()).append(" in TrackedClass ").append(getClassName()).toString());
                                    }
                                    catch (Throwable _Ex)
                                    {
                                    }
                                }
                                NextObjectTracker.returnSamples(_Handler, _IntervalTime);
                            }
                        }
                    }
                }
            }
		}
        catch (SampleCollectionInterrupted _SCIEx)
        {
            // Rethrown so that an interrupted collection reaches the caller. Every other throwable
            // is only logged.
            throw _SCIEx;
        }
		catch (Throwable _Ex)
		{
            if (Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog(new StringBuffer().append("Exception ").append(Collector.getStringForObject(_Ex)).append(" caught in TrackedClass.returnSamples()").toString());
                _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
            }
		}
    }    
        
	public boolean isCollectionClass()
	{
		return IsCollectionClass;
	}
	
	public Method getSizeMethod()
	{
		return SizeMethod;
	}
    
    // return an entry from the TrackedObjects Maps that matches the key
    // Performance is not a huge concern here--it is a background task
    public Map.Entry findObjectMatchingKey(long _ObjectKey)
    {
        // This is a linear scan over every tracked object in every tracker. It returns the first
        // entry whose object key matches.
        Iterator AllObjectsIterator = getIteratorForAllTrackedObjects();
        while (AllObjectsIterator.hasNext())
        {
            Map.Entry Next = (Map.Entry)AllObjectsIterator.next();
            HeapObjectTracker.ObjectEntry NextObject = (HeapObjectTracker.ObjectEntry)Next.getValue();
            if (NextObject.getObjectKey() == _ObjectKey)
            {
                return Next;
            }
        }
        return null; // Could not find it
    }
    
    // Returns the ObjectEntry of the object if one of the trackers is tracking it, null otherwise
    public synchronized HeapObjectTracker.ObjectEntry findTrackerForObject(Object _Object)
    {
        Iterator TrackedObjectIterator = AllTrackedObjects.values().iterator();
        while (TrackedObjectIterator.hasNext())
        {
            HeapObjectTracker NextTracker = (HeapObjectTracker)TrackedObjectIterator.next();
            // The dummy tracker is skipped, so objects counted only at MEDIUM are never found
            // here.
            if (NextTracker != DummyObjectTracker)
            {
                HeapObjectTracker.ObjectEntry ReturnEntry = NextTracker.isObjectBeingTracked(_Object);
                if (ReturnEntry != null)
                {
                    return ReturnEntry;
                }
            }
        }
        return null; // Could not find it
    }
	
	// Called to get an Iterator for objects we are currently tracking
	public synchronized Iterator getIteratorForAllTrackedObjects()
	{
        return new TrackedObjectIterator();
	}
    
    // Called to get an iterator for all TrackedObjects that match the allocation pattern information requested
    public synchronized Iterator getIteratorForAllTrackedObjects(int _WorkloadType, String _WorkloadMajorName, String _WorkloadMinorName, String _AllocatingClassName, String _AllocatingMethodName, int _LineNumber)
    {
		AllocationPatternKey Key = getObjectTrackerKey(_WorkloadType, _WorkloadMajorName, _WorkloadMinorName, _AllocatingClassName, _AllocatingMethodName, _LineNumber);

		// Get the tracked objects for this unique key
		HeapObjectTracker TheHeapObjectTracker = (HeapObjectTracker)AllTrackedObjects.get(Key);
       
        // Determine if this key is in our list of objects already
        if (TheHeapObjectTracker != null)
        {
            // A known pattern gives only that tracker's objects. An unknown pattern falls back to
            // every tracked object, not to an empty iterator.
            return TheHeapObjectTracker.getIteratorForAllObjects();
        }
        else
        {
            // If none could be found, just return an iterator for all tracked objects
            return getIteratorForAllTrackedObjects();
        }
    }
	
	//  Gets the object size from the profiler if desired, otherwise use size calculation
    private int getObjectSize(Object _Obj, int _EstimatedObjectSize)
    {
        int ReturnSize = 0;
        // Arrays use the caller's estimate unless the profiler is on. Non-array classes reuse the
        // size cached in SizeOfEachObject.
        if (IsArray && _EstimatedObjectSize > 0 && !UseProfiler)
        {
            // If this is an array and we have an estimate, use that
            ReturnSize = _EstimatedObjectSize;
        }
        else if (SizeOfEachObject != 0)
        {
            // If we determined this to be a class where all instances are of known and consistent size, then use that
            ReturnSize = SizeOfEachObject;
        }
        else
        {
            // go get object size.
		    if (UseProfiler)
            {
                Profiler theProfiler = Collector.getCollector().getProfiler();
                if (theProfiler != null)
                {
                    ReturnSize = theProfiler.getObjectSize(_Obj);
                }
            }
            else
            {
                if ((_EstimatedObjectSize == 0))
                {
                    ReturnSize = getClassObjectSize(getTheClass());
                }
                else
                {
                    ReturnSize = _EstimatedObjectSize;
                }
            }
            
            // If this is not an array class, record size for later use
            if (!IsArray)
            {
                // Every instance of a non-array class is assumed to be the same size. A result of
                // 0 means the size is still unknown, so it will be computed again next time.
                SizeOfEachObject = ReturnSize;
            }
        }
        
        // If the tracked class is String or StringBuffer, then we will be
		// adding the size of the object's value if the request is for detail
		if (StringValueField != null && ClassIsBeingTracked == HIGH)
        {
            // The value array is added after caching, so the cached per-object size never includes
            // it. It is added again for each String or StringBuffer object.
            ReturnSize += getStringValueSize(_Obj);
        }
        
        return ReturnSize;
    }
	
	//  Returns the size of an object from the fields of its class and the class's ancestors
	public static int getObjectSize(Object _Obj)
	{
		return getClassObjectSize(_Obj.getClass());
	}

	//  Returns the size of a class depending on the fields in the class and its ancestors
	private static int getClassObjectSize(Class _TheClass)
	{
		// This is an estimate from field declarations only. Primitives narrower than 8 bytes count
		// as 4, long and double count as 8, and references count as SIZE_OF_OBJECT_REFERENCE. The
		// superclass chain is included and the object header is not. A class with an int, a long
		// and one reference gives 4 + 8 + 4 = 16.
		int iSize = 0;
		Field[] DeclaredFields = _TheClass.getDeclaredFields();
		if (DeclaredFields != null && DeclaredFields.length > 0)
		{
			for (int i = 0; i < DeclaredFields.length; i++)
			{
				int modifiers = DeclaredFields[i].getModifiers();
				if (!Modifier.isStatic(modifiers))
				{
					Class FieldClass = DeclaredFields[i].getType();
					if (FieldClass == boolean.class || FieldClass == byte.class)
					{
						iSize += 4;
					}
					else if (FieldClass == char.class || FieldClass == short.class)
					{
						iSize += 4;
					}
					else if (FieldClass == int.class || FieldClass == float.class)
					{
						iSize += 4;
					}
					else if (FieldClass == double.class || FieldClass == long.class)
					{
						iSize += 8;
					}
					else
					{
						iSize += SIZE_OF_OBJECT_REFERENCE;
					}
				}
			}
		}
		Class SuperClass = _TheClass.getSuperclass();
		if (SuperClass != null)
		{
			iSize += getClassObjectSize(SuperClass);
		}		
		return iSize;
	}

    // Returns the size in bytes of the given primitive type code, zero for unknown codes
	static public int getSizeOfPrimitiveType(int _Type)
	{
		// The codes come in pairs, 4/8, 5/9, 6/10 and 7/11, giving 1, 2, 4 and 8 bytes. Any other
		// code gives 0.
		int iReturn = 0;
		switch (_Type)
		{
			case 4:
			case 8:
				iReturn = 1;
				break;
			case 5:
			case 9:
				iReturn = 2;
				break;
			case 6:
			case 10:
				iReturn = 4;
				break;
			case 7:
			case 11:
				iReturn = 8;
				break;
		}
		return iReturn;
	}

	// This is called by the agent to see if this class should be tracked
    // if the capture percent is anything but "1".
	protected static boolean shouldHeapAllocationBeTracked(Object _TheObject)
	{
        // At 1 the random draw is skipped. Otherwise nextFloat lies in [0, 1), so a fraction of
        // 0.25 keeps about a quarter of allocations.
        if (CapturePercent == (float)1) return true;
        return RandomNumberGenerator.nextFloat() <= CapturePercent;
	}
	//  Sets the capture percent, converting the given percentage to a
    // value between zero and one.
    protected static void setCapturePercent(int _NewPercent)
	{
		// Float division: 50 becomes 0.5. Values of 100 or more always pass, and 0 passes only
		// when nextFloat returns exactly 0.
		CapturePercent = _NewPercent / (float)100;
        if (Collector.LoggingEnabledHeap)
        {
            Collector.writeToLog(new StringBuffer().append("TrackedClass.setCapturePercent() setting capture percent ").append(CapturePercent).toString());
        }
	}
    
    // Builds a unique key from the information returned by the agent to determine
	// if a particular object fits into an already created object tracker
	private AllocationPatternKey getObjectTrackerKey(int _WorkloadType, String _WorkloadMajorName, String _WorkloadMinorName, String _AllocatingClassName, String _AllocatingMethodName, int _LineNumber)
	{
		return new AllocationPatternKey(_WorkloadType, _WorkloadMajorName, _WorkloadMinorName, _AllocatingClassName, _AllocatingMethodName, _LineNumber);
	}
    
    // Called to notify the tracked class that a GC has occurred so the
    // trackers can recount their remaining objects.  Returns the number
    // of objects remaining and records it in the GC history.
    protected synchronized int notifyGCHasOccurred()
    {
        if (Collector.LoggingEnabledHeap)
        {
            Collector.writeToLog(new StringBuffer().append("TrackedClass.notifyGCHasOccurred() called for class ").append(getClassName()).toString());
        }
        // The trackers are recounted here too, which refreshes TotalObjects but not TotalSize.
        TotalObjects = 0;
        Iterator HeapObjectTrackerIterator = AllTrackedObjects.values().iterator();
        while (HeapObjectTrackerIterator.hasNext())
        {
            HeapObjectTracker NextTracker = (HeapObjectTracker)HeapObjectTrackerIterator.next();
            TotalObjects += NextTracker.notifyGCHasOccurred();
        }
        
        // Record history for this cycle
        NumLiveObjectHistory[HistoryIndex] = TotalObjects;
        WhenGCOccuredHistory[HistoryIndex] = System.currentTimeMillis();
        // The high-water mark is only sampled at GC time, so peaks between GCs are missed.
        if (TotalObjects > TotalObjectsHighWaterMark) TotalObjectsHighWaterMark = TotalObjects;
        NumLiveHighWaterMarkHistory[HistoryIndex] = TotalObjectsHighWaterMark;
        // The ring holds the last MAX_NUM_GC_CYCLES_TO_KEEP GCs, and the oldest slot is
        // overwritten first.
        if (++HistoryIndex >= MAX_NUM_GC_CYCLES_TO_KEEP) HistoryIndex = 0;
        
        if (Collector.LoggingEnabledHeap)
        {
            Collector.writeToLog(new StringBuffer().append("TrackedClass.notifyGCHasOccurred() for class ").append(getClassName()).append(" returning TotalObjects = ").append(TotalObjects).toString());
        }
        return TotalObjects;
    }
    
    // Called on the background GC Notifier thread to notify the Collector that a GC has occurred, then arms a new notifier object.
    private static synchronized void gCTaskWasNotified()
    {
        // A reference taken off the queue may belong to a notifier that has already been replaced.
        // Only a cleared current notifier counts as a GC, so a stale reference is logged and
        // otherwise ignored.
        if (CurrentGCNotifier.get() == null)
        {
            if (Collector.LoggingEnabledHeap)
            {
                System.err.println("gCTaskWasNotified is being run");
                Collector.writeToLog("gCTaskWasNotified is being run");
            }
            Collector.getCollector().notifyGCHasOccurred();
            if (Collector.LoggingEnabledHeap)
            {
                System.err.println("gCTaskWasNotified was run");
                Collector.writeToLog("gCTaskWasNotified was run");
            }
            // Re-arm with a fresh notifier. Without it, no later collection would ever enqueue
            // anything.
            CurrentGCNotifier = new WeakReference(new Object(), GCNotifierReferenceQueue);
        }
        else
        {
            if (Collector.LoggingEnabledHeap)
            {
                System.err.println("gCTaskWasNotified was run, but CurrentGCNotifier still refers to non-null object");
                Collector.writeToLog("gCTaskWasNotified was run, but CurrentGCNotifier still refers to non-null object");
            }
        }
    }
    
    // This is used on the background thread to occasionally create another
    // GC notifier if the current one has been cleared--it ensures
    // that we will always get notified when garbage is being collected.
    private static synchronized void ensureGCNotifierExists()
    {
        // Both this and gCTaskWasNotified are static synchronized, so only one of them can replace
        // CurrentGCNotifier at a time.
        if (CurrentGCNotifier.get() == null)
        {
            if (Collector.LoggingEnabledHeap)
            {
                Collector.writeToLog("ensureGCNotifierExists has created a new GC Notifier object");
            }
            CurrentGCNotifier = new WeakReference(new Object(), GCNotifierReferenceQueue);
        }
        else
        {
            if (Collector.LoggingEnabledHeap)
            {
                Collector.writeToLog("ensureGCNotifierExists did not need to create a new GC Notifier object");
            }
        }
    }
    
    public final String getClassNameAbbreviation()
    {
        return ClassNameAbbreviation;
    }
    
    // Returns true if the size of each object must be determined individually--this
    // is always the case if the class is an array, and when tracking details
    // of a String or StringBuffer whose value size is added.
    public boolean collectingIndividualObjectSizes()
    {
        // The result agrees with getObjectSize: arrays, and String or StringBuffer values at HIGH,
        // are sized per object.
        boolean bReturn = IsArray || (StringValueField != null && ClassIsBeingTracked == HIGH);
        return bReturn;
    }
    
    // Should only be called when processing a String or StringBuffer object
    private int getStringValueSize(Object _Obj)
    {
        int iReturnSize = 0;
        try
        {
            // The value field is read reflectively and must be a char array. Any other type fails
            // the cast, and the exception is caught and logged, giving a size of 0.
            char[] StringValueArray = (char[])StringValueField.get(_Obj);
            if (StringValueArray != null)
            {
                // Example: a 16-character value array adds 32 bytes.
                iReturnSize = StringValueArray.length * 2; // two bytes per char
            }
        }
        catch (Throwable _Ex)
        {
            if (Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog(new StringBuffer().append("Exception ").append(Collector.getStringForObject(_Ex)).append(" caught in TrackedClass.getObjectSize()").toString());
                _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
            }
        }
        return iReturnSize;
    }
    
    // Implements AppTraceInterestedParty to clear allocation traced
    // state for all tracked objects.
    public void notifyAppTraceStopping(AppTrace _TheAppTrace)
    {
        // The iterator is built from a copy of the trackers, so trackers added while this runs are
        // not visited.
        Iterator Iter = getIteratorForAllTrackedObjects();
        while (Iter.hasNext())
        {
            Map.Entry NextEntry = (Map.Entry)Iter.next();
            HeapObjectTracker.ObjectEntry TheObjectEntry = (HeapObjectTracker.ObjectEntry)NextEntry.getValue();
            TheObjectEntry.setAllocationWasTraced(false);
        }
    }

    // Implements AppTraceInterestedParty; nothing to do when a new app trace starts.
    public void notifyAppTraceStarting(AppTrace _TheNewAppTrace)
    {
    }
    
    // Called to remove registered item during shut down
    protected void remove()
    {
        // deregister as AppTraceInterestedParty
        Collector.getCollector().deregisterAppTraceInterestedParty(this);
    }
}
