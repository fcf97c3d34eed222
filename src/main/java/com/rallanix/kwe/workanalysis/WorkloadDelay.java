package com.rallanix.kwe.workanalysis;

public final class WorkloadDelay extends WorkloadDelayKey {
  
  private int                   NumEvents;
  private int                   NumHeapAllocations;
  private long                  DelayMilliseconds;
  private long                  cpuTimeUsed;
  private long                  MaxDelayMilliseconds;
  
  
   /**
    * Merges the information from one workload delay object into another.  
    */
   public final void merge(WorkloadDelay _Other) {
     DelayMilliseconds  +=_Other.DelayMilliseconds;
     cpuTimeUsed        +=_Other.cpuTimeUsed;
     NumEvents          +=_Other.NumEvents;
     NumHeapAllocations +=_Other.NumHeapAllocations;
     if (_Other.MaxDelayMilliseconds > MaxDelayMilliseconds) {
       MaxDelayMilliseconds = _Other.MaxDelayMilliseconds; 
     }
   }
   
  
   /**
    * Writes a representation of this object, in human-readable form, to the log file.
    */
   public final void print() {
     Collector.writeToLog("      Delay " + super.toString() +
                          " Count = " + String.valueOf(NumEvents) +
                          " Delay = " + String.valueOf(DelayMilliseconds) +
                          " CPU = " + String.valueOf(cpuTimeUsed));
   }
   
   
   /**
    * Returns a human readable version of this object
    */ 
   public final String toString() {
     String returnString = "      Delay " + super.toString() +
     " Count = " + String.valueOf(NumEvents) +
     " Delay = " + String.valueOf(DelayMilliseconds) +
     " CPU = " + String.valueOf(cpuTimeUsed) +   
     " Number of Heap Allocations = " + NumHeapAllocations;     
     return returnString;
   }
  
   
   protected WorkloadDelay(int                 _DelayReason, 
                           String             _DelayReasonName1, 
                           String             _DelayReasonName2,
                           long                _DelayMilliseconds, 
                           long                _CPUTimeUsed, 
                           boolean             _NewDelayEvent, 
                           int                 _NumHeapAllocations) {
     super(_DelayReason, _DelayReasonName1, _DelayReasonName2);
     set(_DelayMilliseconds, _CPUTimeUsed,  _NewDelayEvent, _NumHeapAllocations);
   }
   
   /**
    * The number of heap allocations that occurred during this delay
    */
   public final int getNumHeapAllocations() {
     return NumHeapAllocations; 
   }
   
   
   /**
    * Used when a pooled delay is reused. It replaces the key and all counters.
    */
   protected final void set(int _DelayReason, 
                            String _DelayReasonName1, 
                            String _DelayReasonName2,
                            long                _DelayMilliseconds, 
                            long                _CPUTimeUsed, 
                            boolean             _NewDelayEvent,
                            int                 _NumHeapAllocations  ) {
     super.set(_DelayReason, _DelayReasonName1, _DelayReasonName2);
     set(_DelayMilliseconds, _CPUTimeUsed, _NewDelayEvent, _NumHeapAllocations);
   }
   
   /**
    * Sets the maximum equal to the delay. A new event counts as 1 and anything else as 0, so
    * merging counts only real events.
    */
   private final void set(long                _DelayMilliseconds, 
                          long                _CPUTimeUsed, 
                          boolean             _NewDelayEvent, 
                          int                 _NumHeapAllocations) {
     DelayMilliseconds  = _DelayMilliseconds;
     MaxDelayMilliseconds  = _DelayMilliseconds;
     cpuTimeUsed        = _CPUTimeUsed;
     if (_NewDelayEvent) {
       NumEvents          = 1;
     } else {
       NumEvents          = 0;
     }
     NumHeapAllocations = _NumHeapAllocations;
   }
   
   /**
    * Returns a copy of this delay obtained from the given delay pool.
    * 
    * @return      A cloned object.
    */
   protected final WorkloadDelay clone(DelayPool  _delayPool) {
     WorkloadDelay wdReturn =  _delayPool.getDelayFromPool(getDelayReason(), 
                                                           getDelayReasonName1(), 
                                                           getDelayReasonName2(), 
                                                           DelayMilliseconds, 
                                                           cpuTimeUsed, 
                                                           true, 
                                                           NumHeapAllocations);

     

     wdReturn.NumEvents                  = this.NumEvents;
     wdReturn.MaxDelayMilliseconds       = this.MaxDelayMilliseconds;
     
     
     return wdReturn;
   }
   
   
   /**
    * Returns the number of CPU milliseconds used by this delay type.
    * 
    * @return      Number of CPU Milliseconds used by this delay type.
    */
   public final long getCpuTimeUsed() {
     return cpuTimeUsed;  
   }
   
   /**
    * Returns the number of delay milliseconds in this delay type.
    * 
    * @return       Number of delay milliseconds.
    */
   public final long getDelayMilliseconds() {
     return DelayMilliseconds;
   }
   
   /**
    * Returns the maximum number of delay milliseconds in this delay type.
    * 
    * @return        Number of milliseconds.
    */
   public final long getMaxDelayMilliseconds() {
     return MaxDelayMilliseconds;
   }
   
   /**
    * Returns the number of times this delay occurred.
    * 
    * @return    Number of times this delay occurred.
    */
   public final int getNumEvents() {
     return NumEvents;  
   } 
   
}
