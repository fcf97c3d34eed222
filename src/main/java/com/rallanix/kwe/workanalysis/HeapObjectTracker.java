/*
 * Tracks the live instances of one tracked class that came from a single allocation site,
 * identified by workload type and names, allocating class, method and line. Each allocated object
 * goes into a weak-reference map with an ObjectEntry holding its size, creation time and token.
 * The tracker registers itself as the map's delete listener, so removals reach notifyKeyDeleted.
 * Each notifyGCHasOccurred call records the live count, time and high-water mark in a ten-slot
 * ring buffer, and returnSamples packages counts, sizes, ages and that history into a sample. A
 * dummy tracker stores every object under one shared empty entry.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

class HeapObjectTracker implements WeakReferenceDeleteListener
	{
	protected String getClassName()
		{
		return(TheTrackedClass.getClassName());
		}

	protected int getAllocatingWorkloadType()
		{
		return(AllocatingWorkloadType);
		}

	protected String getAllocatingWorkloadMajorName()
		{
		return(AllocatingWorkloadMajorName);
		}

	protected String getAllocatingWorkloadMinorName()
		{
		return(AllocatingWorkloadMinorName);
		}

	protected String getAllocatingClassName()
		{
		return(AllocatingClassName);
		}

	protected String getAllocatingMethodName()
		{
		return(AllocatingMethodName);
		}

	protected int getAllocatingLineNumber()
		{
		return(LineNumber);
		}
	/**
	 * Builds a dummy tracker; the allocation-site constructor chains here and then clears isDummy.
	 * Arrays are split by whether their component type is one of the eight primitives, and only
	 * non-array classes ask TrackedClass whether they are a collection.
	 */
	protected HeapObjectTracker(TrackedClass _TheTrackedClass)
		{

		// Registering as listener lets the map report removed objects to notifyKeyDeleted.
		AllObjects.registerListener(this);
		TheTrackedClass = _TheTrackedClass;
		Class TheClass = _TheTrackedClass.getTheClass();
		if (TheClass.isArray())
			{
			Class ComponentType = TheClass.getComponentType();
			if (ComponentType == int.class || ComponentType == boolean.class || ComponentType == byte.class || ComponentType == short.class || ComponentType == long.class || ComponentType == char.class || ComponentType == double.class || ComponentType == float.class)
				{
				// Array of primitive data types
				IsPrimitiveArray = true;
				}
			else
				{
				// Array of objects
				IsObjectArray = true;
				}
			}
		else
			{
			IsCollectionClass = TheTrackedClass.isCollectionClass();
			}
		isDummy = true;
		DummyObjectEntry = new ObjectEntry();
		// Every history slot starts at -1, which buildSample reads as no garbage collection
		// recorded yet.
		NumLiveObjectHistory = new int[10];
		WhenGCOccuredHistory = new long[10];
		NumLiveHighWaterMarkHistory = new int[10];
		for (int i = 0; i < NumLiveObjectHistory.length; ++i)
			{
			NumLiveHighWaterMarkHistory[i] = NumLiveObjectHistory[i] = -1;
			WhenGCOccuredHistory[i] = -1;
			}
		HistoryIndex = 0;
		}

	protected HeapObjectTracker(TrackedClass _TheTrackedClass, int _WorkloadType, String _WorkloadMajorName, String _WorkloadMinorName, String _AllocatingClassName, String _AllocatingMethodName, int _LineNumber, int _SizeOfEachObject)
		{
		this(_TheTrackedClass);
		isDummy = false;
		AllocatingClassName = _AllocatingClassName;
		AllocatingMethodName = _AllocatingMethodName;
		LineNumber = _LineNumber;
		SizeOfEachObject = _SizeOfEachObject;
		AllocatingWorkloadMajorName = _WorkloadMajorName;
		AllocatingWorkloadMinorName = _WorkloadMinorName;
		AllocatingWorkloadType = _WorkloadType;
		}

	/**
	 * Only the class name and total size are fixed when constructed; the object count, GC history
	 * and object ages are read from the outer tracker when buildSample runs.
	 */
	private class HeapObjectTrackerSample extends Sample
		{
		private String ClassName;
		private long TotalSize;

		protected HeapObjectTrackerSample(int _IntervalTime, String _ClassName, long _TotalSize)
			{
			super(_IntervalTime);
			ClassName = _ClassName;
			TotalSize = _TotalSize;
			}

		public int getSampleType()
			{
			return(58);
			}

		protected void buildSample() throws IOException
			{
			defineNumericField(4, BackgroundThread.getCurrentProcessId());

			int WorkloadType = getAllocatingWorkloadType();
			// The workload type is emitted only when positive.
			if (WorkloadType > 0)
				defineNumericField(700, getAllocatingWorkloadType());
			defineNumericField(1008, TotalSize);
			defineNumericField(1003, HeapObjectTracker.this.AllObjects.size());
			defineNumericField(1009, HeapObjectTracker.this.LineNumber);

			// Compare the most recent GC history entry with the oldest one still recorded.
			int CurrentIndex = HistoryIndex;
			// HistoryIndex points at the next slot to write, so the newest entry is the one before
			// it, wrapping from 0 to 9.
			if (--CurrentIndex < 0)
				CurrentIndex = (NumLiveObjectHistory.length - 1);
			if (NumLiveObjectHistory[CurrentIndex] >= 0)
				{
				defineNumericField(1190, NumLiveObjectHistory[CurrentIndex]);
				// Before the ring has wrapped, the slot at HistoryIndex is still -1, so slot 0 is
				// the oldest: after three GCs the newest is 2 and the oldest 0. After twelve,
				// HistoryIndex is 2, the newest is 1 and the oldest is 2, the slot about to be
				// overwritten.
				int OldestIndex = HistoryIndex;
				if (NumLiveObjectHistory[OldestIndex] < 0)
					OldestIndex = 0;
				defineNumericField(1191, NumLiveObjectHistory[OldestIndex]);
				// Milliseconds between the oldest and newest recorded collections.
				long TimeSpan = WhenGCOccuredHistory[CurrentIndex] - WhenGCOccuredHistory[OldestIndex];
				defineNumericField(1194, TimeSpan);
				defineNumericField(1192, NumLiveHighWaterMarkHistory[CurrentIndex]);
				defineNumericField(1193, NumLiveHighWaterMarkHistory[OldestIndex]);
				}

			// Look at all objects to find the average and the oldest object age.
			long TotalObjectAge = 0;
			// Ages are measured in milliseconds from each entry's creation time; average and
			// oldest are emitted only when there is at least one entry, which also avoids dividing
			// by zero.
			long OldestObjectAge = -1;
			long CurrentTime = System.currentTimeMillis();
			int NumObjects = 0;
			for (java.util.Iterator ObjectIterator = getIteratorForAllObjects(); ObjectIterator.hasNext();)
				{
				java.util.Map.Entry NextObjectMapEntry = (java.util.Map.Entry) ObjectIterator.next();
				ObjectEntry NextObjectEntry = (ObjectEntry) NextObjectMapEntry.getValue();
				long AgeOfObject = CurrentTime - NextObjectEntry.getTimeCreated();
				if (AgeOfObject > OldestObjectAge)
					OldestObjectAge = AgeOfObject;
				TotalObjectAge += AgeOfObject;
				++NumObjects;
				}
			if (NumObjects > 0)
				{
				defineNumericField(1198, TotalObjectAge / NumObjects);
				defineNumericField(1199, OldestObjectAge);
				}

			defineStringField(10, ClassName);
			if (HeapObjectTracker.this.AllocatingWorkloadMajorName != null)
				defineStringField(701, HeapObjectTracker.this.AllocatingWorkloadMajorName);
			if (HeapObjectTracker.this.AllocatingWorkloadMinorName != null)
				defineStringField(702, HeapObjectTracker.this.AllocatingWorkloadMinorName);
			if (HeapObjectTracker.this.AllocatingClassName != null)
				defineStringField(1006, HeapObjectTracker.this.AllocatingClassName);
			if (HeapObjectTracker.this.AllocatingMethodName != null)
				defineStringField(1007, HeapObjectTracker.this.AllocatingMethodName);
			}
		}
	private int AllocatingWorkloadType;
	private String AllocatingWorkloadMajorName;
	private String AllocatingWorkloadMinorName;
	private String AllocatingClassName;
	private String AllocatingMethodName;
	private int LineNumber;
	private int SizeOfEachObject;
	private byte PrimitiveArrayType;
	private boolean IsCollectionClass;
	private boolean IsPrimitiveArray;
	private boolean IsObjectArray;
	/**
	 * Maps each live tracked object to its ObjectEntry under a long token.
	 */
	private WeakRefHashMap AllObjects = new WeakRefHashMap();
	private boolean isDummy;

	// Number of live objects, time and high-water mark recorded at each of the last garbage collections.
	private int NumLiveObjectHighWaterMark;
	private int NumLiveObjectHistory[];
	private long WhenGCOccuredHistory[];
	private int NumLiveHighWaterMarkHistory[];
	private int HistoryIndex;

	protected final int getCurrentNumberOfObjects()
		{
		return(AllObjects.size());
		}

	/**
	 * Every Throwable, whether from logging or from the map, is caught, so recording an allocation
	 * never throws into the caller. A failed put is only written to the log when exception logging
	 * is enabled.
	 */
	protected final void newObjectAllocated(Object _Object, int _ObjectSize, long _ObjectToken)
		{
		if (Collector.LoggingEnabledHeap)
			try
				{
				Collector.writeToLog("HeapObjectTracker.newObjectAllocated() for object " + Collector.getStringForObject(_Object) + " Object Size = " + _ObjectSize + " Object Token = " + _ObjectToken);
				}
			catch(Throwable _e)
				{
				}
		try
			{
			// Dummy trackers reuse one shared entry with no size or time instead of creating one
			// per object.
			if (isDummy)
				{
				AllObjects.putWithToken(_Object, DummyObjectEntry, _ObjectToken);
				}
			else
				{
				ObjectEntry NewObjectEntry = new ObjectEntry(_ObjectSize, _ObjectToken);
				AllObjects.putWithToken(_Object, NewObjectEntry, _ObjectToken);
				}
			}
		catch(Throwable _Ex)
			{
			if (Collector.LoggingEnabledExceptions)
				{
				Collector.writeToLog("Exception " + Collector.getStringForObject(_Ex) + " caught in TrackedClass.newObjectAllocated." + "  Class = " + getClassName());
				_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				Collector.writeToLog("Object = " + Collector.getStringForObject(_Object));
				}
			}
		}

	/**
	 * Per-object record; the no-argument constructor leaves size, time and key at zero and is used
	 * only for the shared dummy entry.
	 */
	class ObjectEntry
		{
		private long ObjectKey;
		private long TimeCreated;
		private int ObjectSize;
		private boolean AllocationWasTraced;

		private ObjectEntry()
			{
			}

		private ObjectEntry(int _ObjectSize, long _Key)
			{
			TimeCreated = System.currentTimeMillis();
			ObjectSize = _ObjectSize;
			ObjectKey = _Key;
			AllocationWasTraced = false;
			}
		protected long getObjectKey()
			{
			return(ObjectKey);
			}

		protected long getObjectSize()
			{
			return(ObjectSize);
			}

		protected HeapObjectTracker getHeapObjectTracker()
			{
			return(HeapObjectTracker.this);
			}

		protected long getTimeCreated()
			{
			return(TimeCreated);
			}
		protected void setAllocationWasTraced(boolean _WasTraced)
			{
			AllocationWasTraced = _WasTraced;
			}
		}

	private ObjectEntry DummyObjectEntry;

	/**
	 * Receives the token and entry of an object removed from the map. A trace record is written
	 * only for objects marked by objectAllocTraced, and only when an application trace is current.
	 */
	public void notifyKeyDeleted(long _DeletedObjectToken, Object _DataObject)
		{
		ObjectEntry ObjEntry = (ObjectEntry) _DataObject;

		if (Collector.LoggingEnabledHeap)
			{
			Collector.writeToLog("Object " + _DeletedObjectToken + " of TrackedClass " + getClassName() + " has been deleted");
			}
		if (ObjEntry.AllocationWasTraced)
			{
			AppTrace TheAppTrace = Collector.getCollector().getCurrentAppTrace();
			if (TheAppTrace != null)
				TheAppTrace.write(TheAppTrace.getEntry(7, 0, System.currentTimeMillis(), _DeletedObjectToken, " ", " ", getClassName(), " ", " ", " ", " ", 0));
			}
		}
	protected final void returnSamples(CollectedDataHandler _Handler, int _IntervalTime) throws SampleCollectionInterrupted
		{
		// No sample is returned for a tracker with no tracked objects.
		if (AllObjects.size() > 0)
			_Handler.handleSamples(new HeapObjectTrackerSample(_IntervalTime, TheTrackedClass.getClassNameAbbreviation(), getTotalSizeOfAllObjects()));
		}

	/**
	 * Looks up the object's entry in the map; objectAllocTraced uses the same lookup and treats
	 * null as untracked.
	 */
	protected ObjectEntry isObjectBeingTracked(Object _Object)
		{
		return((ObjectEntry) AllObjects.get(_Object));
		}

	/**
	 * Iterates map entries whose values are ObjectEntry instances; buildSample and
	 * getTotalSizeOfAllObjects both walk it.
	 */
	protected java.util.Iterator getIteratorForAllObjects()
		{
		return(AllObjects.entrySet().iterator());
		}

	/**
	 * Dummy trackers report zero. With individual sizes the entries are summed; otherwise the
	 * fixed per-object size is multiplied by the count, widened to long first, so 100,000 objects
	 * of 50,000 bytes give 5,000,000,000 instead of overflowing int.
	 */
	protected long getTotalSizeOfAllObjects()
		{
		long TotalSize = 0;
		if (!isDummy)
			{
			if (TheTrackedClass.collectingIndividualObjectSizes())
				{
				for (java.util.Iterator AllObjectIterator = getIteratorForAllObjects(); AllObjectIterator.hasNext();)
					{
					java.util.Map.Entry NextMapEntry = (java.util.Map.Entry) AllObjectIterator.next();
					ObjectEntry NextObjectEntry = (ObjectEntry) NextMapEntry.getValue();
					TotalSize += NextObjectEntry.getObjectSize();
					}
				}
			else
				TotalSize = (long) SizeOfEachObject * AllObjects.size();
			}
		return(TotalSize);
		}

	/**
	 * Called per garbage collection. Stores the current count, time and running maximum in the
	 * slot at HistoryIndex, then advances the index, wrapping from 9 to 0, so the ring keeps the
	 * last ten collections. The high-water mark starts at 0 and only rises; the stored count is
	 * returned.
	 */
	protected synchronized int notifyGCHasOccurred()
		{
		int TotalObjects = AllObjects.size();
		NumLiveObjectHistory[HistoryIndex] = TotalObjects;
		WhenGCOccuredHistory[HistoryIndex] = System.currentTimeMillis();
		if (TotalObjects > NumLiveObjectHighWaterMark)
			NumLiveObjectHighWaterMark = TotalObjects;
		NumLiveHighWaterMarkHistory[HistoryIndex] = NumLiveObjectHighWaterMark;
		if (++HistoryIndex >= NumLiveObjectHistory.length)
			HistoryIndex = 0;
		return(TotalObjects);
		}

	private TrackedClass TheTrackedClass;

	/**
	 * An overload, not an override of Object.equals. A dummy tracker never matches, and a real one
	 * matches only when all six allocation-site values equal the arguments, with strings compared
	 * by reference.
	 */
	public boolean equals(int _WorkloadType, String _WorkloadMajorName, String _WorkloadMinorName, String _AllocatingClassName, String _AllocatingMethodName, int _LineNumber)
		{
		if (!isDummy)
			return(_LineNumber == LineNumber && _WorkloadType == AllocatingWorkloadType && _WorkloadMajorName == AllocatingWorkloadMajorName && _WorkloadMinorName == AllocatingWorkloadMinorName && _AllocatingClassName == AllocatingClassName && _AllocatingMethodName == AllocatingMethodName);
		else
			return(false);
		}
	public String toString()
		{
		return("HeapObjectTracker.  TrackedClass = " + TheTrackedClass.getClassName() + "  AllocatingWorkloadType=" + AllocatingWorkloadType + "  AllocatingWorkloadMajorName=" + AllocatingWorkloadMajorName + "  AllocatingWorkloadMinorName=" + AllocatingWorkloadMinorName + "  AllocatingClassName=" + AllocatingClassName + "  AllocatingMethodName=" + AllocatingMethodName);
		}
	/**
	 * Marks an already tracked object so its later deletion is written to the application trace;
	 * objects without an entry are ignored.
	 */
	protected void objectAllocTraced(Object _Object)
		{
		ObjectEntry TheObjectEntry = (ObjectEntry) AllObjects.get(_Object);
		if (TheObjectEntry != null)
			TheObjectEntry.setAllocationWasTraced(true);
		}
	}
