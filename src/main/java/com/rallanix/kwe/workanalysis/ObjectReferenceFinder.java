package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ParsedControlFile;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
Class for collecting samples showing references to target objects.
*/

public class ObjectReferenceFinder implements SampleSource, Runnable {
	/**
	Collector class.
	*/
	private Collector TheCollector;
	
	/**
	Map of all tracked classes.  Keys = class names, values = TrackedClass objects.
	*/
	private HashMap AllTrackedClasses;
	
	/**
	Set of objects that have already been checked.
	*/
	private SetOfObjects ObjectsAlreadySearched;
	
	/**
	CollectedDataHandler to handle samples.
	*/
	private CollectedDataHandler TheDataHandler;
	
	/**
	Collection interval - passed to samples.
	*/
	private int IntervalTime;
	
	/**
	Map of target objects.  Keys = objects, values = ObjectEntry objects.
	*/
	private MapOfObjects ListOfTargetObjects;
	
	/**
	Class for object search argument.
	*/
	private class TargetObjectSearchArgument {
		private long ObjectKey;
		private String ClassName;
		private String AllocatingClassName;
		private String AllocatingMethodName;
		private String AllocatingWorkloadMajorName;
		private String AllocatingWorkloadMinorName;
		private int AllocatingWorkloadType;
		private int AllocatingLineNumber;
		
		/**
		 * The matches methods treat -1 and null as "any".
		 */
		private TargetObjectSearchArgument(PollRequest _PollRequest) {
			ObjectKey = _PollRequest.getObjectKey();
			ClassName = _PollRequest.getStringValue(10);
			AllocatingClassName = _PollRequest.getStringValue(1006);
			AllocatingMethodName = _PollRequest.getStringValue(1007);
			AllocatingWorkloadMajorName = _PollRequest.getStringValue(701);
			AllocatingWorkloadMinorName = _PollRequest.getStringValue(702);
			AllocatingWorkloadType = (int) _PollRequest.getNumericValue(700);
			AllocatingLineNumber = (int) _PollRequest.getNumericValue(1009);
		}
		
		/**
		 * A null ClassName matches every tracked class.
		 */
		private boolean matches(TrackedClass _CompareTrackedClass) {
			boolean bReturn = false;
			
			if (ClassName != null) {
				bReturn = ClassName.equals(_CompareTrackedClass.getClassName());
			} else {
				bReturn = true;
			}
			
			return bReturn;
		}
		
		/**
		 * Each unset criterion (-1 or null) matches anything, and every criterion that is set must
		 * equal the allocating tracker's value. For example, if only AllocatingLineNumber 42 is
		 * set, every entry allocated at line 42 matches. ClassName is not checked here; the other
		 * matches methods handle it.
		 */
		private boolean matches(HeapObjectTracker.ObjectEntry _ObjectTrackerEntry) {
			boolean bReturn = true;
			HeapObjectTracker ObjectTracker = _ObjectTrackerEntry.getHeapObjectTracker();
			
			if (ObjectKey != -1) {
				bReturn = (ObjectKey == _ObjectTrackerEntry.getObjectKey());
			}
			
			if (bReturn && (AllocatingClassName != null)) {
				bReturn = AllocatingClassName.equals(ObjectTracker.getAllocatingClassName());
			}
				
			if (bReturn && (AllocatingMethodName != null)) {
				bReturn = AllocatingMethodName.equals(ObjectTracker.getAllocatingMethodName());
			}
			
			if (bReturn && (AllocatingWorkloadMajorName != null)) {
				 bReturn = AllocatingWorkloadMajorName.equals(ObjectTracker.getAllocatingWorkloadMajorName());
			}
			
			if (bReturn && (AllocatingWorkloadMinorName != null)) {
				bReturn = AllocatingWorkloadMinorName.equals(ObjectTracker.getAllocatingWorkloadMinorName());
			}
			
			if (bReturn && (AllocatingWorkloadType != -1)) {
				bReturn = AllocatingWorkloadType == ObjectTracker.getAllocatingWorkloadType();
			}
			
			if (bReturn && (AllocatingLineNumber != -1)) {
				bReturn = (AllocatingLineNumber == ObjectTracker.getAllocatingLineNumber());
			}
			
			return bReturn;
		}
		
		/**
		 * Compares the exact runtime class name, so instances of subclasses do not match. A null
		 * ClassName matches any class.
		 */
		private boolean matches(Class _ClassToTest) {
			boolean bReturn = true;
			if (ClassName != null) {
				bReturn = ClassName.equals(_ClassToTest.getName());
			}
			return bReturn;
		}
		
		private boolean forSpecificClass() {
			return (ClassName != null);
		}
			
		private boolean forSpecificObject() {
			return (ObjectKey != -1);
		}
		
		/**
		 * The tracked class is asked for a pre-filtered iterator only when all seven allocation
		 * criteria are given. ObjectKey plays no part in this test.
		 */
		private boolean forSpecificPattern() {
			boolean bReturn = ((ClassName != null) &&
						(AllocatingWorkloadType != -1) &&
						(AllocatingWorkloadMajorName != null) &&
						(AllocatingWorkloadMinorName != null) &&
						(AllocatingClassName != null) &&
						(AllocatingMethodName != null) &&
						(AllocatingLineNumber != -1));
			return bReturn;
		}
		
		public String toString() {
			StringBuffer SB = new StringBuffer();
			SB.append("TargetObjectSearchArgument ");
			if (ObjectKey != -1) {
				SB.append("ObjectKey=" + ObjectKey + " ");
			}
			if (ClassName != null) {
				SB.append("ClassName=" + ClassName + " ");
			}
			if (AllocatingClassName != null) {
				SB.append("AllocatingClassName=" + AllocatingClassName + " ");
			}
			if (AllocatingMethodName != null) {
				SB.append("AllocatingMethodName=" + AllocatingMethodName + " ");
			}
			if (AllocatingWorkloadMajorName != null) {
				SB.append("AllocatingWorkloadMajorName=" + AllocatingWorkloadMajorName + " ");
			}
			if (AllocatingWorkloadMinorName != null) {
				SB.append("AllocatingWorkloadMinorName=" + AllocatingWorkloadMinorName + " ");
			}
			if (AllocatingWorkloadType != -1) {
				SB.append("AllocatingWorkloadType=" + AllocatingWorkloadType + " ");
			}
			if (AllocatingLineNumber != -1) {
				SB.append("AllocatingLineNumber=" + AllocatingLineNumber + " ");
			}
			return SB.toString();
		}
	}
	
	/**
	Search argument with object key, class name, and allocating workload, class, method and line number.
	*/
	private TargetObjectSearchArgument SearchArgument;
	
	/**
	Flag used to indicate use of JVMPI to find references to objects.
	*/
	private static boolean UseJVMPIToFindReferences = false;
	
	/**
	Internal class to use as the HashMap key for objects.
	*/
	static class ObjectProxy {
		private int HashCodeValue;
		private Object RealObject;
		
		ObjectProxy(Object _RealObject) {
			RealObject = _RealObject;
			// The identity hash is taken once, so lookups ignore any equals or hashCode the
			// wrapped object overrides. Two distinct but equal objects stay separate keys.
			HashCodeValue = System.identityHashCode(_RealObject);
		}
		
		/**
		Compares by identity, either with another ObjectProxy's real object
		or with the object itself.
		*/
		public boolean equals(Object _OtherObject) {
			// Matches by reference only, either against another proxy's wrapped object or against
			// a bare object.
			if (_OtherObject instanceof ObjectProxy) {
				ObjectProxy OtherProxy = (ObjectProxy) _OtherObject;
				return (RealObject == OtherProxy.RealObject);
			} else {
				return (RealObject == _OtherObject);
			}
		}
		
		public int hashCode() {
			return HashCodeValue;
		}
		
		public Object getRealObject() {
			return RealObject;
		}
	}
	
	/**
	Internal class to use instead of a HashMap, objects being the keys.  An instance of this class 
	has HashMap methods, but takes objects and return objects using ObjectProxy as the 
	HashMap keys.
	*/
	private class MapOfObjects extends HashMap {
		
		// add() only, no put().
		public void add(Object _ObjectToAdd, Object _Value) {
			// Keys go in wrapped in ObjectProxy, matching the wrapping that get() applies to
			// lookups.
			super.put(new ObjectProxy(_ObjectToAdd), _Value);
		}
		
		public String toString() {
			StringBuffer SB = new StringBuffer();
			Iterator Iter = entrySet().iterator();
			while (Iter.hasNext()) {
				Map.Entry Next = (Map.Entry) Iter.next();
				ObjectProxy OP = (ObjectProxy) Next.getKey();
				Object Value = Next.getValue();
				try {
					// The per-entry catch keeps one failing toString from ending the whole log
					// dump.
					SB.append("Real Object = <" + Collector.getStringForObject(OP.getRealObject()) + "<" 
							+ " Value = <" + Collector.getStringForObject(Value) + ">" + "\n");
				} catch (Throwable _Ex) {
					SB.append("Real Object, Value unknown because of exception " + Collector.getStringForObject(_Ex));
				}
			}
			return SB.toString();
		}
			
		public Object get(Object _Key) {
			return super.get(new ObjectProxy(_Key));
		}
		
		public Object[] returnKeysAsArray() {
			// Unwraps the proxies so callers get the real target objects.
			Object[] ReturnObjects = new Object[this.size()];
			Iterator KeyIter = keySet().iterator();
			int Index = 0;
			while (KeyIter.hasNext()) {
				ObjectProxy NextProxy = (ObjectProxy) KeyIter.next();
				ReturnObjects[Index++] = NextProxy.getRealObject();
			}
			return ReturnObjects;
		}
	}
	
	/**
	Internal class to use a object search set.  An instance of this class has HashSet methods, 
	but uses ObjectProxy with the primary object for the actual hash lookup in the set.
	*/
	private class SetOfObjects extends HashSet {
		
		public boolean add(Object _ObjectToAdd) {
			return super.add(new ObjectProxy(_ObjectToAdd));
		}
		
		public boolean contains(Object _O) {
			return super.contains(new ObjectProxy(_O));
		}
	}
	
	private class OutOfTimeException extends Exception {
	}
	
	/**
	Background thread being used.
	*/
	private Thread backgroundThread;
	
	/**
	Flag indicating that the method has run out of time
	*/
	private volatile boolean OutOfTime;
	
	/**
	Exception thrown by background thread - after it is terminated.
	*/
	private volatile Throwable ExceptionThrownByBackgroundThread;
	
	/**
	Iterator for all tracked objects, encapsulating the TrackedClass and object iterators.
	*/
	private class TrackedObjectIterator implements Iterator {
		private Iterator TrackedClassIterator;
		private Iterator TrackedObjectsInClassIterator;
		
		private TrackedObjectIterator() {
			TrackedClassIterator = AllTrackedClasses.values().iterator();
			// Positioned on the first tracked class that has objects. Null means nothing is left,
			// which is what hasNext reports.
			TrackedObjectsInClassIterator = findNextTrackedObjectIterator();
		}
		
		public boolean hasNext() {
			return (TrackedObjectsInClassIterator != null);
		}
		
		public Object next() {
			Object ReturnObject = null;
			// After taking an element, this moves on to the next non-empty class once the current
			// one is exhausted, so hasNext stays accurate. Null elements are skipped.
			while ((ReturnObject == null) && (TrackedObjectsInClassIterator != null)) {
				ReturnObject = TrackedObjectsInClassIterator.next();
				if (!TrackedObjectsInClassIterator.hasNext()) {
					TrackedObjectsInClassIterator = findNextTrackedObjectIterator();
				}
			}
			return ReturnObject;
		}
		
		public void remove() 
			throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}
		
		private Iterator findNextTrackedObjectIterator() {
			Iterator ReturnedIterator = null;
			while (TrackedClassIterator.hasNext()) {
				TrackedClass NextTrackedClass = (TrackedClass) TrackedClassIterator.next();
				ReturnedIterator = NextTrackedClass.getIteratorForAllTrackedObjects();
				// Classes with no tracked objects are passed over.
				if (ReturnedIterator.hasNext()) {
					break;
				} else {
					ReturnedIterator = null;
				}
			}
			return ReturnedIterator;
		}
	}
	
	/**
	HashMap of all declared fields in classes.  Keys are Class objects, values are array of fields.
	*/
	private static HashMap DeclaredFields = new HashMap();
	
	static {
		try {
			// Read once, at class load. If no control file is returned or reading fails,
			// reflection is used to find references.
			ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
			if (ControlFile != null) {
				UseJVMPIToFindReferences = ControlFile.useJVMPIForHeapAnalysis();
			}
		} catch (Exception _Ex) {
			// Problem reading control file
		}
	}
	
	/**
	Sample describing a reference to a target object.
	*/
	private class ObjectReferenceSample extends Sample {
		public static final int REF_TYPE_UNKNOWN = 0;
		public static final int REF_TYPE_OBJECT_TO_OBJECT = 1;
		public static final int REF_TYPE_STATIC_TO_OBJECT = 2;
		public static final int REF_TYPE_COLLECTION_TO_OBJECT = 3;
		public static final int REF_TYPE_ARRAY_TO_OBJECT = 4;
		
		private String ReferencingClassName;
		private String ReferencingFieldName;
		private HeapObjectTracker.ObjectEntry ReferencingTrackerEntry;
		private int RefType;
		private HeapObjectTracker.ObjectEntry OriginalTarget;
		
		private ObjectReferenceSample(int _IntervalTime, String _ReferencingClassName, String _ReferencingFieldName,
					HeapObjectTracker.ObjectEntry _Tracker, int _RefType, HeapObjectTracker.ObjectEntry _TargetObject) {
			super(_IntervalTime);
			ReferencingClassName = _ReferencingClassName;
			ReferencingFieldName = _ReferencingFieldName;
			ReferencingTrackerEntry = _Tracker;
			RefType = _RefType;
			OriginalTarget = _TargetObject;
		}
		
		protected void buildSample()
			throws IOException {
			// The target's values are written under the same ids that TargetObjectSearchArgument
			// reads from the request: 10, 700, 701, 702, 1006, 1007 and 1009.
			defineNumericField(4, BackgroundThread.getCurrentProcessId());
			
			if (OriginalTarget != null) {
				defineNumericField(1005, OriginalTarget.getObjectKey());
			    int WorkloadType = OriginalTarget.getHeapObjectTracker().getAllocatingWorkloadType();
			    	// A workload type of 0 is left out of the sample. The referencing entry's type
			    	// below follows the same rule.
			    	if (WorkloadType != 0) {
					    defineNumericField(700, OriginalTarget.getHeapObjectTracker().getAllocatingWorkloadType());
			    	}
				defineNumericField(1009, OriginalTarget.getHeapObjectTracker().getAllocatingLineNumber());
			}
			
			defineNumericField(1011, RefType);
			
			defineNumericField(1003, 1L);
			
			if (ReferencingTrackerEntry != null) {
				int AllocatingWorkloadType = ReferencingTrackerEntry.getHeapObjectTracker().getAllocatingWorkloadType();
				if (AllocatingWorkloadType != 0) {
					defineNumericField(1012, AllocatingWorkloadType);
				}
				defineNumericField(1017, 
						ReferencingTrackerEntry.getHeapObjectTracker().getAllocatingLineNumber());
				defineNumericField(1018, ReferencingTrackerEntry.getObjectKey());
			}
			
			if (OriginalTarget != null) {
				HeapObjectTracker TheHeapObjectTracker = OriginalTarget.getHeapObjectTracker();
				defineStringField(10, 
					TheHeapObjectTracker.getClassName());
				defineStringField(701, 
					TheHeapObjectTracker.getAllocatingWorkloadMajorName());
				defineStringField(702, 
					TheHeapObjectTracker.getAllocatingWorkloadMinorName());
				defineStringField(1006, 
					TheHeapObjectTracker.getAllocatingClassName());
				defineStringField(1007, 
					TheHeapObjectTracker.getAllocatingMethodName());
			}
			
			if ((ReferencingClassName != null) &&
			      (ReferencingClassName.length() > 0)) {
				// Written only for a non-empty referencing class name.
				defineStringField(1010, 
					TrackedClassBase.getDisplayableClassName(ReferencingClassName));
			}
			
			if (ReferencingTrackerEntry != null) {
				HeapObjectTracker TheHeapObjectTracker = ReferencingTrackerEntry.getHeapObjectTracker();
			    	String WorkloadMajorName = TheHeapObjectTracker.getAllocatingWorkloadMajorName();
				String WorkloadMinorName = TheHeapObjectTracker.getAllocatingWorkloadMinorName();
				String AllocatingClassName = TheHeapObjectTracker.getAllocatingClassName();
				String AllocatingMethodName = TheHeapObjectTracker.getAllocatingMethodName();
					// The referencing entry's strings are written only when non-null, unlike the
					// target's strings above.
					if (WorkloadMajorName != null) {
					defineStringField(1013, WorkloadMajorName);
				}
				if (WorkloadMinorName != null) {
					defineStringField(1014, WorkloadMinorName);
				}
				if (AllocatingClassName != null) {
					defineStringField(1015, AllocatingClassName);
				}
				if (AllocatingMethodName != null) {
					defineStringField(1016, AllocatingMethodName);
				}
			}
		}
		
		public int getSampleType() {
			return 61;
		}
	}
	
	/**
	Constructor.
	*/
	public ObjectReferenceFinder(Collector _TheCollector) {
		// Tracked classes are captured by name here. AllTrackedClasses is filled nowhere else, so
		// classes tracked later are not seen by this instance.
		TheCollector = _TheCollector;
		ObjectsAlreadySearched = new SetOfObjects();
		AllTrackedClasses = new HashMap();
		Iterator TrackedClassIterator = TheCollector.getTrackedClassIterator();
		while (TrackedClassIterator.hasNext()) {
			TrackedClass NextTrackedClass = (TrackedClass) TrackedClassIterator.next();
			AllTrackedClasses.put(NextTrackedClass.getClassName(), NextTrackedClass);
		}
	}
	
	/**
	Method called to generate samples
	@param _Handler     Data Handler
	@param _IntervalTime    Collection interval (passed to sample)
	@param _CollectRequest  Request
	*/
	public void returnSamples(CollectedDataHandler _Handler, int _IntervalTime, Request _CollectRequest) 
			throws SampleCollectionInterrupted {
		TheDataHandler = _Handler;
		IntervalTime = _IntervalTime;
		
		try {
			PollRequest ThePollRequest = (PollRequest) _CollectRequest;
			SearchArgument = new TargetObjectSearchArgument(ThePollRequest);
			
			if (Collector.LoggingEnabledHeap) {
				Collector.writeToLog("ObjectReferenceFinder is searching for references.  " + SearchArgument.toString());
			}
			
			long MaxProcessingTime = ThePollRequest.getNumericValue(40);
			
			// Reset before the worker starts, so a previous timeout or failure does not carry
			// over.
			OutOfTime = false;
			ExceptionThrownByBackgroundThread = null;
			
			// The worker runs run(), using the search argument, handler and interval set above.
			backgroundThread = new Thread(this, "KWEObjectReferenceFinder");
			backgroundThread.start();
			
			if (MaxProcessingTime > 0) {
				// The limit from the request is in seconds. For example, 30 gives a 30000 ms join,
				// and zero or less means no limit at all.
				backgroundThread.join(MaxProcessingTime * 1000L);
				if (backgroundThread.isAlive()) {
					// Raising the flag does not stop the thread. The search loops check it and
					// unwind with OutOfTimeException, and the unbounded join below waits for that.
					OutOfTime = true;
				}
			}
			
			if (backgroundThread.isAlive()) {
				backgroundThread.join();
			}
		} catch (Throwable _Ex) {
			if (Collector.LoggingEnabledExceptions) {
				Collector.writeToLog("Exception " + Collector.getStringForObject(_Ex) + 
					" caught in ObjectReferenceFinder.returnSamples()");
				_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
			}
		}
		
		// Only SampleCollectionInterrupted from the worker reaches the caller. Other worker
		// failures are logged in run() and go no further.
		if ((ExceptionThrownByBackgroundThread != null) &&
			 (ExceptionThrownByBackgroundThread instanceof SampleCollectionInterrupted)) {
			throw (SampleCollectionInterrupted) ExceptionThrownByBackgroundThread;
		}
	}
	
	/**
	Method called to do the actual work of finding references.  
	<p>We start by finding the objects the user wants to find references to, 
	using the search argument.
	<p>Then if we're using JVMPI to find references, we call our Profiler
	class to get a list of objects referencing the target objects.
	<p>Otherwise, we use reflection to find references.  This starts by
	finding static fields in all classes.  These fields are tested for 
	referencing our target objects.  Then fields in instances of all 
	tracked objects are tested.  Then the objects returned by the
	collector's tracked object iterator are tested.
	*/
	public void run() {
		try {
			// The target list is rebuilt on each run.
			ListOfTargetObjects = new MapOfObjects();
			ObjectsAlreadySearched.clear();
			
			if (!SearchArgument.forSpecificClass()) {
				// Any class - must search set of all tracked classes
				Iterator TrackedClassIterator = AllTrackedClasses.values().iterator();
				while (TrackedClassIterator.hasNext()) {
					TrackedClass NextTrackedClass = (TrackedClass) TrackedClassIterator.next();
					if (SearchArgument.matches(NextTrackedClass)) {
						getTargetObjectsFromTrackedClass(NextTrackedClass, SearchArgument);
					}
				}
			} else {
				// A specific class has been specified
				TrackedClass TheTrackedClass = (TrackedClass) AllTrackedClasses.get(SearchArgument.ClassName);
				// An unknown class name leaves ListOfTargetObjects empty, so nothing is searched.
				if (TheTrackedClass != null) {
					getTargetObjectsFromTrackedClass(TheTrackedClass, SearchArgument);
				}
			}
			
			if (ListOfTargetObjects.size() > 0) {
				if (Collector.LoggingEnabledHeap) {
					Collector.writeToLog("ListOfTargetObjects follow:");
					Collector.writeToLog("\n" + ListOfTargetObjects.toString());
				}
				
				// The reflection pass runs in this order: static fields of all defined classes,
				// then the fields of all tracked objects, then the objects the collector tracks.
				if (!UseJVMPIToFindReferences) {
					// Use reflection to find references.
					Iterator AllClassIterator = TheCollector.getAllDefinedClassesIterator();
					while (AllClassIterator.hasNext()) {
						Class NextClass = (Class) AllClassIterator.next();
						Field[] AllFields = getDeclaredFields(NextClass);
						if (AllFields != null) {
							for (int i = 0; i < AllFields.length; i++) {
								// Static fields are read with a null instance. Every defined class
								// is scanned, not only tracked ones.
								if ((AllFields[i].getModifiers() & Modifier.STATIC) > 0) {
									testFieldForReferences(AllFields[i], null, null, true);
								}
							}
						}
					}
					
					// Check for objects referred to by tracked object instance fields.
					Iterator AllTrackedObjectsIterator = new TrackedObjectIterator();
					while (AllTrackedObjectsIterator.hasNext()) {
						Map.Entry NextObjectToTest = (Map.Entry) AllTrackedObjectsIterator.next();
						testObjectForReferences(NextObjectToTest.getKey(), (HeapObjectTracker.ObjectEntry)NextObjectToTest.getValue(), true);
					}
					
					// Check for objects known to the collector.
					Iterator AllStackObjectsIterator = TheCollector.getIteratorForTrackedObjects();
					while (AllStackObjectsIterator.hasNext()) {
						Object NextObjectToTest = AllStackObjectsIterator.next();
						testObjectForReferences(NextObjectToTest, null, true);
					}
				} else {
					// Use JVMPI to find references.
					Profiler TheProfiler = Collector.getCollector().getProfiler();
					// Without a profiler nothing is searched. The objects it returns are tested
					// for direct references only.
					if (TheProfiler != null) {
						Object[] ReferencingObjects = TheProfiler.getReferencesToObjects(ListOfTargetObjects.returnKeysAsArray());
						
						for (int i = 0; i < ReferencingObjects.length; i++) {
							testObjectForReferences(ReferencingObjects[i], null, false);
						}
					}
				}
			} else {
				if (Collector.LoggingEnabledHeap) {
					Collector.writeToLog("ObjectReferenceFinder found no target objects");
				}
			}
		} catch (OutOfTimeException _OutOfTime) {
			// This is OK
		} catch (Throwable _Ex) {
			if (Collector.LoggingEnabledExceptions) {
				Collector.writeToLog("Exception " + Collector.getStringForObject(_Ex) + 
					" caught in ObjectReferenceFinder.run()");
				_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
			}
			// Passed to returnSamples, which rethrows it only if it is
			// SampleCollectionInterrupted.
			ExceptionThrownByBackgroundThread = _Ex;
		}
	}
	
	/**
	Method to search a single tracked class to find objects for which we check references.
	@param _TheTrackedClass    Tracked class to check for target objects.
	@param _SearchArgument     Search constraints.
	*/
	private void getTargetObjectsFromTrackedClass(TrackedClass _TheTrackedClass, TargetObjectSearchArgument _SearchArgument) 
		throws OutOfTimeException {
		if (_SearchArgument.forSpecificObject()) {
			// Searching for a specific object
			Map.Entry TheMapEntry = _TheTrackedClass.findObjectMatchingKey(_SearchArgument.ObjectKey);
			if (TheMapEntry != null) {
				ListOfTargetObjects.add(TheMapEntry.getKey(), TheMapEntry.getValue());
			}
		} else {
			// Looking for objects that match search pattern.
			Iterator TrackedObjectIterator = null;
			
			// Entries from the pre-filtered iterator are still checked with matches() below.
			if (_SearchArgument.forSpecificPattern()) {
				TrackedObjectIterator = _TheTrackedClass.getIteratorForAllTrackedObjects(
						_SearchArgument.AllocatingWorkloadType, 
						_SearchArgument.AllocatingWorkloadMajorName,
						_SearchArgument.AllocatingWorkloadMinorName, 
						_SearchArgument.AllocatingClassName, 
						_SearchArgument.AllocatingMethodName,
						_SearchArgument.AllocatingLineNumber);
			} else {
				TrackedObjectIterator = _TheTrackedClass.getIteratorForAllTrackedObjects();
			}
				
			if (TrackedObjectIterator != null) {
				while (TrackedObjectIterator.hasNext()) {
					// Checked on every element, so a timeout also stops target collection.
					if (OutOfTime) {
						throw new OutOfTimeException();
					}
					Map.Entry TheMapEntry = (Map.Entry) TrackedObjectIterator.next();
					if (_SearchArgument.matches((HeapObjectTracker.ObjectEntry)TheMapEntry.getValue())) {
						ListOfTargetObjects.add(TheMapEntry.getKey(), TheMapEntry.getValue());
					}
				}
			}
		}
	}
	
	/**
	Method to find the heap object tracker for an object - may be null.
	@param _Key    Key (object instance) for which we're searching.
	@return        Heap object tracker entry, or null if the object's class is not tracked.
	*/
	private HeapObjectTracker.ObjectEntry findHeapObjectTrackerForObject(Object _Key) {
		String ClassName = _Key.getClass().getName();
		TrackedClass TheTrackedClass = (TrackedClass) AllTrackedClasses.get(ClassName);
		if (TheTrackedClass != null) {
			return TheTrackedClass.findTrackerForObject(_Key);
		} else {
			return null;
		}
	}
	
	/**
	Method to test a single field to see if it's a reference to a target object.  Here
	we use the Java "reflection" mechanism.
	@param _FieldToTest    Field to test.
	@param _ObjectToTest   Object containing field, null for static fields.
	@param _ObjectTracker  Tracker for referencing objects
	@param _SearchForIndirectReferences	If true we search for indirect references, like object->object->object->target.
				Otherwise we only search for direct references, object->target.
	*/
	private void testFieldForReferences(Field _FieldToTest, Object _ObjectToTest, 
				HeapObjectTracker.ObjectEntry _ObjectTracker, boolean _SearchForIndirectReferences) 
		throws SampleCollectionInterrupted, OutOfTimeException {
		if (OutOfTime) {
			throw new OutOfTimeException();
		}
		
		// Check field type
		Class FieldType = _FieldToTest.getType();
		
		if (Collector.LoggingEnabledHeap) {
			try {
				String ObjectToTestName = "static";
				if (_ObjectToTest != null) {
					ObjectToTestName = Collector.getStringForObject(_ObjectToTest);
				}
				Collector.writeToLog("ObjectReferenceFinder.testFieldForReferences testing field " + _FieldToTest.getName() + 
					" in object <" + ObjectToTestName + ">  Field Class " + FieldType.getName());
			} catch (Throwable _Ex) {
				// Ignore
			}
		}
		
		// If a primitive type, it cannot reference an object
		if (FieldType.isPrimitive()) {
			return;
		}
		
		String ClassName = FieldType.getName();
		
		// If String, StringBuffer, Object, by pass.
		if (ClassName.equals("java.lang.String") || 
				ClassName.equals("java.lang.Object") ||
				ClassName.equals("java.lang.StringBuffer")) {
			// A field declared as String, Object or StringBuffer is not read at all, so whatever
			// it holds is neither reported nor searched.
			return;
		}
		
		try {
			// Try to access
			_FieldToTest.setAccessible(true);
			// Get the field value
			Object ObjectBeingReferenced = _FieldToTest.get(_ObjectToTest);
				if (ObjectBeingReferenced != null) {
				if (Collector.LoggingEnabledHeap) {
					try {
						Collector.writeToLog("Testing if referenced object <" + Collector.getStringForObject(ObjectBeingReferenced)
									+ "> is a target object");
					} catch (Throwable _Ex) {
						// Ignore
					}
				}
				HeapObjectTracker.ObjectEntry TargetObjectTracker = null;
				// The class-name test runs first, so the identity lookup is made only for objects
				// of the requested class.
				if (SearchArgument.matches(ObjectBeingReferenced.getClass())) {
					TargetObjectTracker = (HeapObjectTracker.ObjectEntry) ListOfTargetObjects.get(ObjectBeingReferenced);
				}
				if (TargetObjectTracker != null) {
					int RefType = ObjectReferenceSample.REF_TYPE_OBJECT_TO_OBJECT;
					// A null containing object means the field is static.
					if (_ObjectToTest == null) {
						RefType = ObjectReferenceSample.REF_TYPE_STATIC_TO_OBJECT;
					}
					
					if (Collector.LoggingEnabledHeap) {
						String ObjectToTestName = "static";
						if (_ObjectToTest != null) {
							ObjectToTestName = Collector.getStringForObject(_ObjectToTest);
						}
						Collector.writeToLog("Found Object " + ObjectToTestName + " which refers to <"
									+ Collector.getStringForObject(ObjectBeingReferenced) + ">");
					}
					produceSample(_ObjectToTest, _FieldToTest.getDeclaringClass().getName(), _FieldToTest.getName(),
									null, RefType, TargetObjectTracker);
				} else {
					// When the value is not a target, the referenced object itself is searched.
					// ObjectsAlreadySearched stops repeat visits.
					if (_SearchForIndirectReferences) {
						testObjectForReferences(ObjectBeingReferenced, null, _SearchForIndirectReferences);
					}
				}
			}
		} catch (IllegalAccessException _Ex) {
			// Cannot access the field - ignore
		}
	}
	
	/**
	Method to test an object to see if fields or elements of the object reference a target object.
	@param _ObjectToTest   Object to test (we get all non-static fields).
	@param _ObjectTracker  Tracker for referencing object
	@param _SearchForIndirectReferences	If true we search for indirect references, like object->object->object->target.
				Otherwise we only search for direct references, object->target.
	*/
	private void testObjectForReferences(Object _ObjectToTest, HeapObjectTracker.ObjectEntry _ObjectTracker,
				boolean _SearchForIndirectReferences) 
		throws SampleCollectionInterrupted, OutOfTimeException {
		if (Collector.LoggingEnabledHeap) {
			try {
				Collector.writeToLog("ObjectReferenceFinder.testObjectForReferences testing object <" + 
					Collector.getStringForObject(_ObjectToTest) + "> of class " + _ObjectToTest.getClass().getName());
			} catch (Throwable _Ex) {
				// Ignore
			}
		}
			
		// Skip objects that have already been searched
		if (ObjectsAlreadySearched.contains(_ObjectToTest)) {
			if (Collector.LoggingEnabledHeap) {
				Collector.writeToLog("Object has already been checked");
			}
			return;
		}
		
		// The object is recorded before the package check and before descending into it. This
		// makes reference cycles terminate, and a run never tests the same object twice.
		ObjectsAlreadySearched.add(_ObjectToTest);			
		// Objects of classes under com.rallanix.kwe are recorded as searched, but their fields and
		// contents are skipped.
		Class ObjectToTestClass = _ObjectToTest.getClass();
		
		// If this is a Candle class, bypass
		if (ObjectToTestClass.getName().startsWith("com.rallanix.kwe")) {
			if (Collector.LoggingEnabledHeap) {
				Collector.writeToLog("Class " + ObjectToTestClass.getName() + " is a Candle class - not searched");
			}
			return;
		}
		
		// Arrays of primitives are skipped. For other arrays, each element is checked, and a hit
		// is reported with the index as its field name, e.g. "[3]".
		if (ObjectToTestClass.isArray()) {
			// This is an array
			Class ArrayElementClass = ObjectToTestClass.getComponentType();
			if (Collector.LoggingEnabledHeap) {
				Collector.writeToLog("This object is an array of class " + ArrayElementClass.getName());
			}
			if (ArrayElementClass.isPrimitive()) {
				return;
			}
			
			// Get the array length
			int ArrayLength = Array.getLength(_ObjectToTest);
			
			for (int i = 0; i < ArrayLength; i++) {
				if (OutOfTime) {
					throw new OutOfTimeException();
				}
				
				Object NextObject = Array.get(_ObjectToTest, i);
				if (NextObject != null) {
					if (Collector.LoggingEnabledHeap) {
						try {
							Collector.writeToLog("Testing if referenced object <" + Collector.getStringForObject(NextObject)
									+ "> is a target object");
						} catch (Throwable _Ex) {
							// Ignore
						}
					}
					HeapObjectTracker.ObjectEntry TargetObjectTracker = null;
					if (SearchArgument.matches(NextObject.getClass())) {
						TargetObjectTracker = (HeapObjectTracker.ObjectEntry) ListOfTargetObjects.get(NextObject);
					}
					if (TargetObjectTracker != null) {
						produceSample(_ObjectToTest, _ObjectToTest.getClass().getName(), "[" + i + "]", 
									_ObjectTracker, ObjectReferenceSample.REF_TYPE_ARRAY_TO_OBJECT, TargetObjectTracker);
					} else {
						testObjectForReferences(NextObject, null, _SearchForIndirectReferences);
					}
				}
			}
		} else {
			// Fields of java.util collections and maps are bypassed; their contents are searched below
			if (!(ObjectToTestClass.getName().startsWith("java.util.")) || 
						(!(_ObjectToTest instanceof Collection) && !(_ObjectToTest instanceof Map))) {
				// Get all declared fields in this class (regardless of access level)
				Field[] AllFields = getDeclaredFields(ObjectToTestClass);
				if (AllFields != null) {
					for (int i = 0; i < AllFields.length; i++) {
						// Static fields were already covered by the first pass in run().
						if ((AllFields[i].getModifiers() & Modifier.STATIC) == 0) {
							testFieldForReferences(AllFields[i], _ObjectToTest, _ObjectTracker, _SearchForIndirectReferences);
						}
					}
				}
			}
		}
			
		// If Collection or Map - special cases
		if (_ObjectToTest instanceof Collection) {
			if (Collector.LoggingEnabledHeap) {
				Collector.writeToLog("This object is a Collection");
			}
			try {
				// setAccessible lets a public iterator() declared in a non-public implementation
				// class be invoked through reflection.
				Method IteratorMethod = ObjectToTestClass.getMethod("iterator", null);
				IteratorMethod.setAccessible(true);
				Iterator CollectionIterator = (Iterator) IteratorMethod.invoke(_ObjectToTest);
				testIteratorForReferences(CollectionIterator, _ObjectToTest, _ObjectTracker, 
							"Collection Object", _SearchForIndirectReferences);
			} catch (SampleCollectionInterrupted _SCIEx) {
				throw _SCIEx;
			} catch (OutOfTimeException _OutOfTime) {
				throw _OutOfTime;
			} catch (Exception _Ex) {
				Collector.writeToLog("Exception " + Collector.getStringForObject(_Ex) + " caught in ObjectReferenceFinder.testObjectForReferences");
				_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
			}
		} else if (_ObjectToTest instanceof Map) {
			if (Collector.LoggingEnabledHeap) {
				Collector.writeToLog("This object is a Map");
			}
			
			try {
				Method KeySetMethod = ObjectToTestClass.getMethod("keySet", null);
				Method ValuesMethod = ObjectToTestClass.getMethod("values", null);
				
				KeySetMethod.setAccessible(true);
				ValuesMethod.setAccessible(true);
				
				// Keys are tested before values. Both produce REF_TYPE_COLLECTION_TO_OBJECT
				// samples, told apart by the field name.
				Set KeySet = (Set) KeySetMethod.invoke(_ObjectToTest);
				Collection Values = (Collection) ValuesMethod.invoke(_ObjectToTest);
				
				testIteratorForReferences(KeySet.iterator(), _ObjectToTest, _ObjectTracker, 
							"Map Key Object", _SearchForIndirectReferences);
				testIteratorForReferences(Values.iterator(), _ObjectToTest, _ObjectTracker, 
							"Map Value Object", _SearchForIndirectReferences);
			} catch (SampleCollectionInterrupted _SCIEx) {
				throw _SCIEx;
			} catch (OutOfTimeException _OutOfTime) {
				throw _OutOfTime;
			} catch (Exception _Ex) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("Exception " + Collector.getStringForObject(_Ex) + " caught in ObjectReferenceFinder.testObjectForReferences");
					_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
			}
		}
	}
	
	/**
	Method to create a object reference sample.
	@param _ReferencingObject        Object referencing the target object.
	@param _ReferencingClassName     Class name of _ReferencingObject
	@param _ReferencingFieldName     Field name of _ReferencingObject
	@param _ObjectTracker            HeapObjectTracker for _ReferencingObject
	@param _ReferenceType            Reference type (field->object, array element->object, etc.)
	@param _ObjectReferredTo         Object that _ReferencingObject refers to.
	*/
	private void produceSample(Object _ReferencingObject, String _ReferencingClassName, String _ReferencingFieldName, 
						HeapObjectTracker.ObjectEntry _ObjectTracker, int _ReferenceType, 
						HeapObjectTracker.ObjectEntry _ObjectReferredTo) 
		throws SampleCollectionInterrupted {
		// When no tracker is passed, one is looked up by the referencing object's exact class
		// name. It stays null for an untracked class or a static reference.
		if ((_ObjectTracker == null) && (_ReferencingObject != null)) {
			_ObjectTracker = findHeapObjectTrackerForObject(_ReferencingObject);
		}
		
		if (Collector.LoggingEnabledHeap) {
			try {
				if (_ObjectTracker == null) {
					Collector.writeToLog("Creating reference sample for object <" + Collector.getStringForObject(_ReferencingObject) 
											+ "> referencing object " + Collector.getStringForObject(_ObjectReferredTo));
				} else {
					Collector.writeToLog("Creating reference sample for object <" + Collector.getStringForObject(_ReferencingObject) 
						+ "> Tracker <" + Collector.getStringForObject(_ObjectTracker) + "> referencing object " 
						+ Collector.getStringForObject(_ObjectReferredTo));
				}
			} catch (Throwable _Ex) {
				// Ignore
			}
		}
		
		// Samples are handed to the handler as they are found, on the worker thread.
		TheDataHandler.handleSamples(new ObjectReferenceSample(IntervalTime, _ReferencingClassName, 
			_ReferencingFieldName, _ObjectTracker, _ReferenceType, _ObjectReferredTo));
	}
	
	/**
	Method to test an iterator to see if objects returned by the iterator are target objects.
	This is intended for iterators for collections and Map keys, and Map values.
	@param _IteratorToTest     Iterator to test for references.
	@param _RootObject         Root object (Collection or Map).
	@param _ObjectTracker      Tracker for referencing objects
	@param _FieldName          Field name for the offending reference (to be included in sample)
	@param _SearchForIndirectReference    If true we search for indirect references, like object->object->object->target.
				Otherwise we only search for direct references, object->target.
	*/
	private void testIteratorForReferences(Iterator _IteratorToTest, Object _RootObject, 
											HeapObjectTracker.ObjectEntry _ObjectTracker, 
											String _FieldName, boolean _SearchForIndirectReference) 
		throws SampleCollectionInterrupted, OutOfTimeException {
		// If this is not an iterator for a standard class (starting with java.),
		// do not use it.
		if (!_IteratorToTest.getClass().getName().startsWith("java.")) {
			return;
		}
		
		try {
			while (_IteratorToTest.hasNext()) {
				if (OutOfTime) {
					throw new OutOfTimeException();
				}
				
				Object NextObject = _IteratorToTest.next();
				if (NextObject != null) {
					if (Collector.LoggingEnabledHeap) {
						try {
							Collector.writeToLog("Testing if referenced object <" + Collector.getStringForObject(NextObject)
										+ "> is a target object");
						} catch (Throwable _Ex) {
							// Ignore
						}
					}
					HeapObjectTracker.ObjectEntry TargetObjectTracker = null;
					if (SearchArgument.matches(NextObject.getClass())) {
						TargetObjectTracker = (HeapObjectTracker.ObjectEntry) ListOfTargetObjects.get(NextObject);
					}
					if (TargetObjectTracker != null) {
						produceSample(_RootObject, _RootObject.getClass().getName(), _FieldName, 
										_ObjectTracker, ObjectReferenceSample.REF_TYPE_COLLECTION_TO_OBJECT, TargetObjectTracker);
					} else {
						// When indirect search is off, the search stops at this level.
						if (_SearchForIndirectReference) {
							testObjectForReferences(NextObject, null, _SearchForIndirectReference);
						}
					}
				}
			}
		} catch (SampleCollectionInterrupted _SCIEx) {
			throw _SCIEx;
		} catch (Throwable _Ex) {
			if (Collector.LoggingEnabledExceptions) {
				Collector.writeToLog("Exception " + Collector.getStringForObject(_Ex) 
							+ " caught in ObjectReferenceFinder.testIteratorForReferences()");
				_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
			}
		}
	}
	
	/**
	Method to retrieve all declared fields in a class, using a cache.
	@param _TheClass    Class object to retrieve declared fields from.
	@return             Array of Field objects for all declared fields in a class, or null if they could not be retrieved.
	*/
	private static Field[] getDeclaredFields(Class _TheClass) {
		Field[] ReturnFieldArray = null;
		// The cache is static and shared by all instances, so access is synchronized.
		synchronized (DeclaredFields) {
			// The cache is keyed by the Class object, so same-named classes from different loaders stay apart.
			ReturnFieldArray = (Field[]) DeclaredFields.get(_TheClass);
			if (ReturnFieldArray == null) {
				try {
					// Only fields the class itself declares are returned, so inherited fields are
					// never tested. A failed lookup is not cached: it returns null and is retried
					// on the next call.
					ReturnFieldArray = _TheClass.getDeclaredFields();
					DeclaredFields.put(_TheClass, ReturnFieldArray);
				} catch (Throwable _Ex) {
					if (Collector.LoggingEnabledExceptions) {
						Collector.writeToLog("Exception " + Collector.getStringForObject(_Ex) + " caught in ObjectReferenceFinder.getDeclaredFields");
						_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
					}
				}
			}
		}
		return ReturnFieldArray;
	}
}
