/*
 * Counts allocations of one tracked class within one workload and, when the tracked class reports
 * level 3 or higher, also counts them per allocating class, method and line in a map that is
 * created on first use. Each report cycle, returnSamples hands the handler one class-level sample,
 * then one sample per allocation site, zeroing each site count before calling startNewCycle. merge
 * folds another instance's cycle total and site counts into this one, either sharing the other's
 * site objects or copying them; clone takes the copying path. Samples read OwningWorkload whenever
 * their fields are built, so setOwningWorkload changes what later samples report.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class TrackedClassByWorkload extends TrackedClassBase implements Cloneable {

	/**
	 * Stays null until a site is first recorded or merged in, so every reader checks for null
	 * before use.
	 */
	private HashMap SetOfAllocationByClassAndMethods; // AllocationByClassAndMethodKey to AllocationByClassAndMethod
	/**
	 * Supplies the delay reason and the major and minor name abbreviations written into every
	 * sample this instance produces.
	 */
	private Workload OwningWorkload;

	/**
	 * Allocation count for one class/method/line site; returnSamples resets the count to zero
	 * after each report.
	 */
	private class AllocationByClassAndMethod implements Cloneable {

		private String AllocatingClassName;
		private String AllocatingMethodName;
		private int NumAllocations;
		private int LineNumber;

		private class AllocationByClassAndMethodSample extends Sample {

			private AllocationByClassAndMethodSample(int _IntervalTime) {
				super(_IntervalTime);
			}

			public final int getSampleType() {
				return 63;
			}

			protected final void buildSample() throws java.io.IOException {
				defineNumericField(4, BackgroundThread.getCurrentProcessId());
				// The workload type is derived from the owning workload's delay reason when the
				// sample is built, not when it is created.
				int WorkloadType = WorkloadSummarySample.getWorkloadType(OwningWorkload.getDelayReason());
				defineNumericField(700, WorkloadType);
				defineNumericField(1001, NumAllocations);
				defineNumericField(1009, LineNumber);
				defineStringField(10, TrackedClassByWorkload.this.getClassName());
				defineStringField(701, OwningWorkload.getMajorNameAbbreviation());
				defineStringField(702, OwningWorkload.getMinorNameAbbreviation());
				defineStringField(1006, AllocatingClassName);
				defineStringField(1007, AllocatingMethodName);
			}
		}

		private AllocationByClassAndMethod(String _ClassName, String _MethodName, int _LineNumber) {
			AllocatingClassName = _ClassName;
			AllocatingMethodName = _MethodName;
			LineNumber = _LineNumber;
		}

		/**
		 * The object argument is ignored; only the count grows.
		 */
		private void newAllocation(Object _TheObject) {
			NumAllocations++;
		}

		/**
		 * Adds the other site's count and leaves the other site unchanged.
		 */
		private void merge(AllocationByClassAndMethod _Other) {
			NumAllocations += _Other.NumAllocations;
		}

		/**
		 * The count is zeroed after the sample is handed over, so the next cycle counts from zero.
		 */
		private final void returnSamples(CollectedDataHandler _Handler, int _IntervalTime) throws SampleCollectionInterrupted {
			_Handler.handleSamples(new AllocationByClassAndMethodSample(_IntervalTime));
			NumAllocations = 0;
		}
	}

	/**
	 * Map key for a site: equal only when the line number and both names match. The hash is
	 * computed once in the constructor because no shown code changes the fields afterwards.
	 */
	private class AllocationByClassAndMethodKey {
		private String AllocatingClassName;
		private String AllocatingMethodName;
		private int LineNumber;
		private int HashCode;

		private AllocationByClassAndMethodKey(String _ClassName, String _MethodName, int _LineNumber) {
			AllocatingClassName = _ClassName;
			AllocatingMethodName = _MethodName;
			LineNumber = _LineNumber;
			// XOR lets equal name hashes cancel: if the class name equals the method name, the
			// hash is simply the line number, for example 42.
			HashCode = AllocatingClassName.hashCode() ^ AllocatingMethodName.hashCode() ^ LineNumber;
		}

		public int hashCode() {
			return HashCode;
		}

		/**
		 * An argument of any other class fails the cast and the method returns false.
		 */
		public boolean equals(Object _Other) {
			boolean bReturn = false;
			try {
				AllocationByClassAndMethodKey Other = (AllocationByClassAndMethodKey) _Other;
				bReturn = (LineNumber == Other.LineNumber) && (AllocatingClassName.equals(Other.AllocatingClassName)
						&& AllocatingMethodName.equals(Other.AllocatingMethodName));
			} catch (ClassCastException _Ex) {
				// Ignore this. The object isn't even an instance of the correct class.
			}
			return bReturn;
		}
	}

	/**
	 * Per-class total for this workload, emitted ahead of the per-site samples.
	 */
	private class TrackedClassSample extends Sample implements DataKeys {
		protected TrackedClassSample(int _IntervalTime) {
			super(_IntervalTime);
		}

		public final int getSampleType() {
			return 57;
		}

		protected final void buildSample() throws java.io.IOException {
			defineNumericField(4, BackgroundThread.getCurrentProcessId());
			defineNumericField(1001, TrackedClassByWorkload.this.getObjectsAllocatedThisCycle());
			int WorkloadType = WorkloadSummarySample.getWorkloadType(OwningWorkload.getDelayReason());
			defineNumericField(700, WorkloadType);
			defineStringField(10, TrackedClassByWorkload.this.getClassName());
			defineStringField(701, OwningWorkload.getMajorNameAbbreviation());
			defineStringField(702, OwningWorkload.getMinorNameAbbreviation());
		}
	}

	protected TrackedClassByWorkload(String _ClassName, Workload _OwningWorkload) {
		super(_ClassName);
		OwningWorkload = _OwningWorkload;
	}

	/**
	 * Adds _Other's cycle total and site counts to this instance. Key objects are always shared
	 * with _Other. With _ShouldClone false, a site missing here is shared too, so later counts on
	 * either instance change the same object; with true, an independent copy is stored.
	 */
	protected final void merge(TrackedClassByWorkload _Other, boolean _ShouldClone) {
		ObjectsAllocatedThisCycle += _Other.ObjectsAllocatedThisCycle;
		// A freshly created map is empty, so lookups are skipped and every entry of _Other is
		// added as new.
		boolean NewSetOfAllocationByClassAndMethodsCreated = false;
		if (_Other.SetOfAllocationByClassAndMethods != null) {
			if (SetOfAllocationByClassAndMethods == null) {
				SetOfAllocationByClassAndMethods = new HashMap();
				NewSetOfAllocationByClassAndMethodsCreated = true;
			}
			Iterator OtherEntries = _Other.SetOfAllocationByClassAndMethods.entrySet().iterator();
			while (OtherEntries.hasNext()) {
				Map.Entry OtherMapEntry = (Map.Entry) OtherEntries.next();
				AllocationByClassAndMethodKey OtherEntryKey = (AllocationByClassAndMethodKey) OtherMapEntry.getKey();
				AllocationByClassAndMethod OtherObject = (AllocationByClassAndMethod) OtherMapEntry.getValue();
				AllocationByClassAndMethod ThisObject = null;
				if (!NewSetOfAllocationByClassAndMethodsCreated)
					ThisObject = (AllocationByClassAndMethod) SetOfAllocationByClassAndMethods.get(OtherEntryKey);
				// Example: if this instance holds site K with 2 and _Other holds K with 3, the
				// branch below merges them to 5. A site found only in _Other is added with its own
				// count.
				if (ThisObject == null) {
					if (_ShouldClone) {
						ThisObject = new AllocationByClassAndMethod(OtherObject.AllocatingClassName, OtherObject.AllocatingMethodName,
								OtherObject.LineNumber);
						// The count is copied directly because the constructor starts it at zero.
						ThisObject.NumAllocations = OtherObject.NumAllocations;
						SetOfAllocationByClassAndMethods.put(OtherEntryKey, ThisObject);
					} else
						SetOfAllocationByClassAndMethods.put(OtherEntryKey, OtherObject);
				} else
					ThisObject.merge(OtherObject);
			}
		}
	}

	/**
	 * Builds a new instance with the same class name and workload, then merges with copying, so
	 * the clone's site counts are independent of this instance's.
	 */
	protected final Object clone() {
		TrackedClassByWorkload ReturnObject = new TrackedClassByWorkload(getClassName(), OwningWorkload);
		ReturnObject.merge(this, true);
		return ReturnObject;
	}

	protected void setOwningWorkload(Workload _NewOwningWorkload) {
		OwningWorkload = _NewOwningWorkload;
	}

	/**
	 * Map iteration order is unspecified, so per-site samples arrive in no fixed order. Sites stay
	 * in the map after their counts are zeroed, so each later report still emits a sample for
	 * every site seen before, even with a count of zero.
	 */
	protected final void returnSamples(CollectedDataHandler _Handler, int _IntervalTime) throws SampleCollectionInterrupted {
		_Handler.handleSamples(new TrackedClassSample(_IntervalTime));
		if (SetOfAllocationByClassAndMethods != null) {
			Iterator AllocationByClassAndMethodIterator = SetOfAllocationByClassAndMethods.values().iterator();
			while (AllocationByClassAndMethodIterator.hasNext()) {
				AllocationByClassAndMethod NextOne = (AllocationByClassAndMethod) AllocationByClassAndMethodIterator.next();
				NextOne.returnSamples(_Handler, _IntervalTime);
			}
		}
		startNewCycle();
	}

	protected void newObjectAllocated(Object _TheObject, TrackedClass _TheTrackedClass, String _AllocatingClassName, String _AllocatingMethodName, int _LineNumber) {
		super.newObjectAllocated(_TheObject);
		// Only record allocation sites when the class is tracked by workload or finer
		if (_TheTrackedClass.isClassBeingTracked() >= 3) {
			// A new key is built on each call just for the lookup; it is stored only when the site
			// is first seen.
			AllocationByClassAndMethodKey ClassAndMethodKey = new AllocationByClassAndMethodKey(_AllocatingClassName, _AllocatingMethodName, _LineNumber);
			AllocationByClassAndMethod allocationByClassAndMethod = null;
			// A newly created map can't hold the key, so the lookup is skipped and the site is
			// created below.
			if (SetOfAllocationByClassAndMethods == null) {
				SetOfAllocationByClassAndMethods = new HashMap();
			} else
				allocationByClassAndMethod = (AllocationByClassAndMethod) SetOfAllocationByClassAndMethods.get(ClassAndMethodKey);
			if (allocationByClassAndMethod == null) {
				allocationByClassAndMethod = new AllocationByClassAndMethod(_AllocatingClassName, _AllocatingMethodName, _LineNumber);
				SetOfAllocationByClassAndMethods.put(ClassAndMethodKey, allocationByClassAndMethod);
			}
			allocationByClassAndMethod.newAllocation(_TheObject);
		}
	}

}
