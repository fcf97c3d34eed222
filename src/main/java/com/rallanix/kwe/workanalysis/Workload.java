package com.rallanix.kwe.workanalysis;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Workload collects samples.
 *
 */
public final class Workload extends WorkloadDelayKey implements SampleSource, DelayPool {

  /**
   * State codes held in WorkloadState. Only RUNNING is set inside this class, by
   * setTimeWorkloadStarted(); the others arrive through setWorkloadState().
   */
  public  static final int WORKLOAD_STATE_RUNNING                         = 1;
  public  static final int WORKLOAD_STATE_WAITING_FOR_IMBEDDED_WORKLOAD   = 2;
  public  static final int WORKLOAD_STATE_WAITING_FOR_LOCK                = 3;
  public  static final int WORKLOAD_STATE_WAITING_FOR_NOTIFICATION        = 4;
  
  
  private static final int      DELAY_HASH_MAP_SIZE       = 67;
  private static final int      NUM_DELAYS_IN_POOL        = 25;
  
  /**
   * Next unused slot in DelayPool. It runs from 0 to NUM_DELAYS_IN_POOL, and set() puts it back to
   * 0, so every pooled delay is handed out again after the workload is reused.
   */
  private int                   NextFreeDelayIndex = 0;
  /**
   * Each delay is stored as its own key and value. A delay's reason and names must not change
   * while it is in the map, or get(_delay) stops finding it.
   */
  private HashMap               delaySet;
  private int                   Count;
  private long                  elapsedTime;
  private int                   NumObjectsAllocated; 
  /**
   * Keyed by tracked class name. It stays null until the first allocation or merge needs it, so
   * every reader checks for null.
   */
  private HashMap               TrackedClassesAllocatedFrom;
  private volatile String       MajorNameAbbreviation; //null until looked up by getMajorNameAbbreviation()
  private volatile String       MinorNameAbbreviation; //null until looked up by getMinorNameAbbreviation()
  private long                  cpuTimeUsed;
  private long                  MaxElapsedTime;
  private String                IpAddr;
  private String                Userid;
  private volatile String       Arguments;
  
  private volatile int WorkloadId;
  private volatile int WorkloadState;
  private volatile long TimeAtLastStateChange;
  private volatile long TimeWorkloadStarted;
  private volatile long CPUTimeAtStart;
  
  /**
   * Pool slots are created on first use and kept across set() calls. A delay taken from here is
   * only valid until this workload is set again.
   */
  private WorkloadDelay[] DelayPool = new WorkloadDelay[NUM_DELAYS_IN_POOL];
  
  private boolean MeasureThis;

  /**
   * Monitor contention of this workload, keyed and valued by ContendingWorkloads, and the lock
   * accesses of its methods, keyed and valued by ClassMethodLockAccess. Null means none.
   */
  public HashMap contendingWorkloads;
  public HashMap lockAccessingClassMethod;
  
  public static final int WORKLOAD_TYPE_SERVLET         = 1;
  public static final int WORKLOAD_TYPE_EJBMETHOD       = 2;
  public static final int WORKLOAD_TYPE_USERWORKLOAD    = 3;
  public static final int WORKLOAD_TYPE_ALL             = 4;
    
  /**
   * Returns the number of occurrences of this workload.
   */
  public final int getCount() {
    return Count; 
  }
  
  /**
   * Returns the number of heap objects allocated by this workload.
   */
  public final int getNumObjectsAllocated() {
    return NumObjectsAllocated;
  }
  
  /**
   * Returns a collection iterator which yields zero or more WorkloadDelay objects that describe the types of delays that 
   * this workload experienced.
   *   
   * @return      iterator of zero or more WorkloadDelay objects.
   */
  public final Iterator getDelaySetIterator() {
    Iterator iReturn=delaySet.values().iterator();
    return iReturn;

  }
  
  /**
   * Returns the elapsed time in milliseconds that this workload ran.
   */
  public final long getElapsedTime() {
    return elapsedTime; 
  }
  
  /**
   * Writes a representation of this object and its delays, in human-readable form, to the log file.
   */
  public final void print() {
    Collector.writeToLog("Workload " + super.toString() +
                         " Count = " + String.valueOf(Count) +
                         " Elapsed Time = " + String.valueOf(elapsedTime) +
                         " CPU = " + String.valueOf(cpuTimeUsed) +
                         " Number of heap allocations = " + NumObjectsAllocated);
    Collection DelayElements = delaySet.values();
    Iterator Iter = DelayElements.iterator();
    WorkloadDelay NextDelay;
    
    while (Iter.hasNext()) {
      NextDelay = (WorkloadDelay)Iter.next();
      NextDelay.print();
    } 
  
  }
  
  
  /**
   * Returns a human readable representation of the workload
   */
  public final String toString() {
    String returnString = "Workload " + super.toString() +
                          " Count = " + String.valueOf(Count) +
                          " Elapsed Time = " + String.valueOf(elapsedTime) +
                          " CPU = " + String.valueOf(cpuTimeUsed) +
                          " CPU Samples = " +
                          " Number of heap allocations = " + NumObjectsAllocated;
    return returnString;
  }
  
  
  /**
   * Creates a workload with the given type, names and arguments.
   */
  protected Workload(int                _WorkloadType, 
                     String             _WorkloadName1,
                     String             _WorkloadName2,
                     String             _Arguments ){
    super();
    set(_WorkloadType, 
        _WorkloadName1,
        _WorkloadName2,
        _Arguments);
     
  }
  
  /**
   * Returns the number of milliseconds of CPU time used.
   * Be careful of using this when there have been multiple instances of the workload.  
   */
  public final long getCpuTimeUsed() {
    return cpuTimeUsed;
  }
  
  /**
   * Sets the number of milliseconds of CPU time used by this workload.
   * Be careful of using this when there are multiple instances of the workload otherwise the CPU time will
   * be greater than the elapsed time.
   */
  public final void setCpuTimeUsed(long newCpuTimeUsed) {
    cpuTimeUsed = newCpuTimeUsed;  
  }
  
  
  /**
   * Sets the elapsed time for this workload.
   */
  public final void setElapsedTime(long _elapsedTime) {
    elapsedTime = _elapsedTime;
    if (_elapsedTime > MaxElapsedTime) {
      MaxElapsedTime = _elapsedTime; 
    }
  }
  
  /**
   * Returns the maximum elapsed time in milliseconds for this workload.
   */
  public final long getMaxElapsedTime() {
    return MaxElapsedTime;
  }
  
  
  /**
   * Copies counters, times, user data, abbreviations, delays and tracked classes. WorkloadId,
   * state, start times and MeasureThis are not copied. The delays are cloned into the new
   * workload's own pool.
   */
  protected final Workload clone(WorkloadPoolManager  _poolManager) {
    
    Workload wReturn = _poolManager.getWorkloadObject(getDelayReason(), 
                                                      getDelayReasonName1(), 
                                                      getDelayReasonName2(),
                                                      getArguments());
    
    wReturn.Count                  = Count;
    wReturn.cpuTimeUsed            = cpuTimeUsed;    
    wReturn.elapsedTime            = elapsedTime;
    wReturn.IpAddr                 = IpAddr;
    wReturn.MaxElapsedTime         = MaxElapsedTime;
    wReturn.Userid                 = Userid;
    
    
    
    wReturn.MajorNameAbbreviation     = MajorNameAbbreviation;
    wReturn.MinorNameAbbreviation     = MinorNameAbbreviation;
    
    wReturn.NumObjectsAllocated    = NumObjectsAllocated;
    
    
    Iterator DelayIterator = delaySet.values().iterator();
    WorkloadDelay NextDelay;
    WorkloadDelay CopiedDelay;
    while (DelayIterator.hasNext()){
      NextDelay = (WorkloadDelay)DelayIterator.next();
      CopiedDelay = NextDelay.clone(wReturn);
      
      wReturn.delaySet.put(CopiedDelay, CopiedDelay);
    }
    
    if (TrackedClassesAllocatedFrom != null){
      wReturn.TrackedClassesAllocatedFrom = new HashMap();
      Iterator TrackedClassesIterator = TrackedClassesAllocatedFrom.values().iterator();
      TrackedClassByWorkload Next = null;
      while (TrackedClassesIterator.hasNext()){
        Next = (TrackedClassByWorkload)TrackedClassesIterator.next();
        TrackedClassByWorkload ClonedTrackedClass = (TrackedClassByWorkload)Next.clone();
        ClonedTrackedClass.setOwningWorkload(wReturn);
        wReturn.TrackedClassesAllocatedFrom.put(Next.getClassName(), ClonedTrackedClass);
      }      
      return wReturn;
    } else {
      return wReturn;
    }
  }
  
  
  /**
   * Collection of WorkloadDelay objects.
   */
  public final Collection getDelays() {
    return delaySet.values();
  }
  
  
  /** Get IP address associated with workload transaction */
  public final String getIpAddr() {
    return IpAddr;
  }
  
  
  /** Get user id associated with workload transaction */
  public final String getUserid() {
    return Userid;
  }
  
  
  /**
   * Merges the information from one workload object into another.  The
   * delays are merged as well.
   */
  public final void merge(Workload _Other, WorkloadPoolManager _poolManager, boolean _shouldCloneDelays) {
    Count       +=_Other.Count;
    elapsedTime +=_Other.elapsedTime;  
    if (_Other.MaxElapsedTime > MaxElapsedTime) {
      MaxElapsedTime = _Other.MaxElapsedTime; 
    }
    if (_Other.MajorNameAbbreviation !=null) {
      MajorNameAbbreviation=_Other.MajorNameAbbreviation;
    }
    if (_Other.MinorNameAbbreviation !=null) {  
      MinorNameAbbreviation=_Other.MinorNameAbbreviation;
    }
    cpuTimeUsed += _Other.cpuTimeUsed;
    NumObjectsAllocated += _Other.NumObjectsAllocated;
    Collection OtherDelays = _Other.delaySet.values();
    Iterator Iter = OtherDelays.iterator();
    WorkloadDelay NextDelay;
    WorkloadDelay ThisDelay;
    WorkloadDelay DelayCopy;
    
    while (Iter.hasNext()){
      NextDelay=(WorkloadDelay)Iter.next();
      ThisDelay=(WorkloadDelay)delaySet.get(NextDelay);
      if (ThisDelay==null) {
        DelayCopy = NextDelay.clone(this);
        delaySet.put(DelayCopy, DelayCopy);      
      } else {
        ThisDelay.merge(NextDelay);
      }
    }
    
    if (_Other.TrackedClassesAllocatedFrom != null) {
      boolean NewTrackedClassCollection=false;
      if (this.TrackedClassesAllocatedFrom == null) {
        this.TrackedClassesAllocatedFrom = new HashMap();
        NewTrackedClassCollection = true;
      } 
      
      Iter = _Other.TrackedClassesAllocatedFrom.values().iterator();
      TrackedClassByWorkload ThisTrackedClass  = null;
      while (Iter.hasNext()){
        TrackedClassByWorkload OtherTrackedClass = (TrackedClassByWorkload)Iter.next();
        ThisTrackedClass = null;
        if (NewTrackedClassCollection == false) {
          ThisTrackedClass = (TrackedClassByWorkload)TrackedClassesAllocatedFrom.get(OtherTrackedClass.getClassName());
        }
        if (ThisTrackedClass != null) {
          ThisTrackedClass.merge(OtherTrackedClass, _shouldCloneDelays);
        } else { //class for this workload is not found and we need to add this one to the list
          if (_shouldCloneDelays == true) { //we cannot use the object being passed to us, we have to make a copy
            TrackedClassByWorkload ClonedTrackedClassByWorkload = (TrackedClassByWorkload)OtherTrackedClass.clone();
            ClonedTrackedClassByWorkload.setOwningWorkload(this);
            this.TrackedClassesAllocatedFrom.put(OtherTrackedClass.getClassName(), ClonedTrackedClassByWorkload);
            continue;
          } else { //move the other workload's tracked class over to this workload
            Iter.remove();
            OtherTrackedClass.setOwningWorkload(this);
            this.TrackedClassesAllocatedFrom.put(OtherTrackedClass.getClassName(), OtherTrackedClass);
          }
        }
      }
    } //end if (_Other.TrackedClassesAllocatedFrom != null)
  }
  
  /**
   * Delays are combined by key. When the key is already present, the new delay is merged in and
   * then given back to the pool, so the caller must not use _delay afterwards.
   */
  public final void newDelay(WorkloadDelay _delay) {
    WorkloadDelay PriorDelay;
    
    if ((PriorDelay = (WorkloadDelay)delaySet.get(_delay)) !=null) { //A delay for this workload and delay reason were already in the HashMap, just modify the existing one
      PriorDelay.merge(_delay);
      returnDelay(_delay);
    } else { //A prior delay was not present, put the newly created one in the HashMap
      delaySet.put(_delay, _delay);
    }
  } 
  
  /**
   * Both maps are emptied before the object goes back to the pool manager, so a reused workload
   * starts with no delays or tracked classes.
   */
  protected final void release(WorkloadPoolManager _poolManager) {
    delaySet.clear();
    if (this.TrackedClassesAllocatedFrom != null) {
      this.TrackedClassesAllocatedFrom.clear();
    }
    _poolManager.release(this);
  }
  
  /**
   * Returns a WorkloadDetailSample for each WorkloadDelay of this Workload that has delay time or events, followed by
   * a WorkloadSummarySample and the samples of the tracked classes.  The samples are handled by the CollectedDataHandler.
   * 
   * @param  _Handler             CollectedDataHandler that handles the sample objects.
   * @param  _IntervalTime        The interval time passed to the samples.
   */
  public final void returnSamples(CollectedDataHandler _Handler, int _IntervalTime, Request _Request)throws SampleCollectionInterrupted {
    int NumDelays =delaySet.size(); 
    Iterator DelayIterator= delaySet.values().iterator();
    
    WorkloadDelay NextDelay;
    WorkloadDetailSample DetailSample;
    WorkloadSummarySample SummarySample = new WorkloadSummarySample(this, _IntervalTime); 
    for (int i = 0; i<NumDelays; i++) {
      NextDelay=(WorkloadDelay)DelayIterator.next();
      
      if ((NextDelay.getDelayMilliseconds()>0) || (NextDelay.getNumEvents()>0)) {
        
        SummarySample.apply(NextDelay);
        
        DetailSample = new WorkloadDetailSample(this, NextDelay, _IntervalTime);
        _Handler.handleSamples(DetailSample);
      }
    }
    _Handler.handleSamples(SummarySample);
    if (this.TrackedClassesAllocatedFrom != null) {
      Iterator Iter = this.TrackedClassesAllocatedFrom.values().iterator();
      TrackedClassByWorkload NextObject;
      while (Iter.hasNext()){
        NextObject = (TrackedClassByWorkload)Iter.next();
        NextObject.returnSamples(_Handler, _IntervalTime);
      }
    }
  }
  
  /**
   * Resets the object for reuse. Count starts at 1 because the object stands for one occurrence.
   * Elapsed time, maximum, CPU time and allocations go to 0, and MeasureThis goes to true.
   */
  public final void set(int _WorkloadType, 
                        String _WorkloadName1, 
                        String _WorkloadName2,
                        String             _Arguments){
    super.set(_WorkloadType, _WorkloadName1, _WorkloadName2);
    
    NextFreeDelayIndex = 0;
    
    MajorNameAbbreviation  = null;  //These are reset when a workload object is set, as the table of codes could have changed
    MinorNameAbbreviation  = null;            
    
    
    
    if (delaySet == null) {
      delaySet = new HashMap(DELAY_HASH_MAP_SIZE);
    } else {
      delaySet.clear();
    }
    Count                  = 1;
    MaxElapsedTime         = 0;
    cpuTimeUsed            = 0;
    elapsedTime            = 0;
    Userid                 = null;
    IpAddr                 = null;
    // Arguments are stored in their non-abbreviated form.
    Arguments = StringAbbreviationTable.convertToNonAbbreviatedString(_Arguments);
    NumObjectsAllocated = 0;
    MeasureThis = true;
    if (this.TrackedClassesAllocatedFrom != null) {
      this.TrackedClassesAllocatedFrom.clear();
    }
    
  }
  
  public final void setIpAddr(String newIpAddr) {
    IpAddr = newIpAddr;  
  }
  
  
  public final void setUserid(String newUserid) {
    Userid = newUserid;
  }
  
  /**
   * sets the name of this workload.  This is in effect the description data of the workload.
   */
  public final void setWorkloadName(int _WorkloadDelayKey, String _MajorName, String _MinorName){
    super.set(_WorkloadDelayKey, _MajorName, _MinorName);
    
    MajorNameAbbreviation  = null;  //These are reset when a workload object is set, as the table of codes could have changed
    MinorNameAbbreviation  = null;  
    
  }
  
  
  protected final String getArguments() {
    return Arguments;
  }
  
  
  /**
   * Allocations are grouped by the tracked class name. The per-class tracker is created the first
   * time that class is seen in this workload.
   */
  protected final void newObjectAllocated(Object _NewObject, TrackedClass _TrackedClassObject , 
                                          String _AllocatingClassName, String _AllocatingMethodName, int _LineNumber) {
    String ClassName = _TrackedClassObject.getClassName();
    if (this.TrackedClassesAllocatedFrom==null) {
      this.TrackedClassesAllocatedFrom = new HashMap();
    }
    TrackedClassByWorkload WorkloadsClassTrackerObject = (TrackedClassByWorkload)TrackedClassesAllocatedFrom.get(ClassName);
    if (WorkloadsClassTrackerObject == null) {
      WorkloadsClassTrackerObject = new TrackedClassByWorkload(_TrackedClassObject.getClassName(), this);
      this.TrackedClassesAllocatedFrom.put(ClassName, WorkloadsClassTrackerObject);
    }
    
    WorkloadsClassTrackerObject.newObjectAllocated( _NewObject, _TrackedClassObject, _AllocatingClassName, _AllocatingMethodName, _LineNumber);
    NumObjectsAllocated++;

    
  }
  
  
  /**
   * Looked up lazily and cached. set() and setWorkloadName() clear the cached value so it is
   * looked up again.
   */
  public String getMajorNameAbbreviation() {
    if (MajorNameAbbreviation==null) {
      MajorNameAbbreviation = Collector.getCollector().getAbbreviation(getDelayReasonName1()); 
    }
    
    return MajorNameAbbreviation;
  }
  
  public String getMinorNameAbbreviation() {
    if (MinorNameAbbreviation==null) {
      MinorNameAbbreviation = Collector.getCollector().getAbbreviation(getDelayReasonName2()); 
    }
    return MinorNameAbbreviation;
  }
  
  protected void setWorkloadId(int _NewWorkloadId) {
    WorkloadId = _NewWorkloadId;
  }
  
  public int getWorkloadId() {
    return WorkloadId;
  }
  
  /**
   * Starting a workload also counts as a state change, to RUNNING, at the same time.
   */
  protected void setTimeWorkloadStarted(long _NewTimeWorkloadStarted) {
    TimeAtLastStateChange = _NewTimeWorkloadStarted;
    TimeWorkloadStarted = _NewTimeWorkloadStarted;
    WorkloadState = WORKLOAD_STATE_RUNNING;
  }
  
  public long getTimeWorkloadStarted() {
    return TimeWorkloadStarted;
  }
  
  protected void setCPUTimeAtStart(long _CPUTimeAtStart) {
    CPUTimeAtStart = _CPUTimeAtStart;
  }
  
  public long getCPUTimeAtStart() {
    return CPUTimeAtStart;
  }
  
  
  /**
   * Stamps the change with the current wall clock time in milliseconds.
   */
  protected void setWorkloadState(int _WorkloadState) {
    WorkloadState = _WorkloadState; 
    TimeAtLastStateChange=System.currentTimeMillis();
  }
  
  public int getWorkloadState() {
    return WorkloadState;
  }
  
  public long getTimeAtLastStateChange() {
    return TimeAtLastStateChange;
  }
  
  
  public boolean measureThis() {
    return MeasureThis; 
  }
  
  protected void setMeasureThis(boolean _Measure) {
    MeasureThis = _Measure;
  }
  
  
  /**
   * Hands out slots in order until all 25 are used. For example, the 26th call without any
   * returnDelay() gets a new WorkloadDelay that is never pooled or reused.
   */
  public WorkloadDelay getDelayFromPool(int _DelayReason, String _DelayReasonName1, String _DelayReasonName2, long _DelayMilliseconds, long _CPUTimeUsed, boolean _NewDelayEvent, int _NumHeapAllocations) {
    
    WorkloadDelay ReturnWorkloadDelay=null;
    
    if (NextFreeDelayIndex <=(NUM_DELAYS_IN_POOL -1)) {
      if (DelayPool[NextFreeDelayIndex] == null) {
        ReturnWorkloadDelay = new WorkloadDelay(_DelayReason, _DelayReasonName1, _DelayReasonName2, _DelayMilliseconds, _CPUTimeUsed, _NewDelayEvent, _NumHeapAllocations);
        DelayPool[NextFreeDelayIndex++] = ReturnWorkloadDelay;
      } else {
        ReturnWorkloadDelay=DelayPool[NextFreeDelayIndex++];
        ReturnWorkloadDelay.set(_DelayReason, _DelayReasonName1, _DelayReasonName2, _DelayMilliseconds, _CPUTimeUsed, _NewDelayEvent, _NumHeapAllocations);
      }     
    } 
    if (ReturnWorkloadDelay == null) {
      ReturnWorkloadDelay = new WorkloadDelay(_DelayReason, _DelayReasonName1, _DelayReasonName2, _DelayMilliseconds, _CPUTimeUsed, _NewDelayEvent, _NumHeapAllocations);
    }
    return ReturnWorkloadDelay;
  }
  
  
  /**
   * Works like a stack. Only the delay handed out most recently frees its slot. Any other delay
   * keeps its slot until the next set().
   */
  public void returnDelay(WorkloadDelay _DelayToReturn) {
    if (NextFreeDelayIndex > 0 && _DelayToReturn == DelayPool[NextFreeDelayIndex-1]) { //the returned delay is the last one handed out, so it becomes free again
      NextFreeDelayIndex--; 
    }  
  }
  
} //end class Workload
