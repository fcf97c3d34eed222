/*
 * Builds the sample of type 65, which describes one method frame of a workload that is still
 * running on an instrumented stack. The sample records the frame's start time, its wall-clock and
 * CPU time so far, and its heap allocations. It also records how long was spent in the frame
 * itself rather than in the frame above it, the last call it returned from, and its arguments. All
 * values are computed from the times the caller passes in at the moment the sample is taken.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class InflightWorkloadDetailSample extends Sample implements DataKeys
{
    private int StackDepth;
    private InstrumentedStack StackRunningOn;
    private InstrumentedMethodEntry MethodEntry;
    private InstrumentedMethodEntry NextHigherMethodEntry;
    private Workload TheWorkloadObject;
    private long CurrentSampleTime;
    private long CurrentCPUTime;

    
    
    /**
     * _StackDepth is the frame's position counted from the workload's base frame, not from the
     * bottom of the thread's stack. _NextHigherMethodEntry is null for the topmost frame.
     */
    public InflightWorkloadDetailSample(int _IntervalTime, InstrumentedStack _StackRunningOn, Workload _TheWorkloadObject, 
            InstrumentedMethodEntry _MethodEntry, long _CurrentSampleTime, long _CurrentCPUTime,int _StackDepth,InstrumentedMethodEntry _NextHigherMethodEntry)
    {
        super(_IntervalTime);
        StackRunningOn = _StackRunningOn;
        TheWorkloadObject = _TheWorkloadObject;
        MethodEntry = _MethodEntry;
        CurrentSampleTime = _CurrentSampleTime;
        CurrentCPUTime = _CurrentCPUTime;
        StackDepth = _StackDepth;
        NextHigherMethodEntry = _NextHigherMethodEntry;
    }

    protected void buildSample() throws IOException
    {
        defineNumericField(4,BackgroundThread.getCurrentProcessId());
        int WorkloadType = WorkloadSummarySample.getWorkloadType(TheWorkloadObject.getDelayReason());
        defineNumericField(700,WorkloadType);
        
        defineNumericField(1153,TheWorkloadObject.getWorkloadId());
        
        defineNumericField(1162,MethodEntry.getId());        
        defineNumericField(1163,StackDepth);        
        defineNumericField(1154,MethodEntry.getTimeCreated());
        
        // This value is not clamped, so a creation time after the sample time would give a
        // negative run time.
        long RunTime = CurrentSampleTime-MethodEntry.getTimeCreated();
        defineNumericField(1155,RunTime); 
        
        long CPUTimeUsed = CurrentCPUTime-MethodEntry.getCPUTimeAtStart();
        // A negative difference is reported as zero, so a CPU clock reading below the start value
        // never gives negative usage.
        if (CPUTimeUsed < 0)
            CPUTimeUsed = 0;
        defineNumericField(1156,CPUTimeUsed);        
        defineNumericField(1157,CPUTimeUsed);
        
        defineNumericField(1165,MethodEntry.getNumHeapAllocations());
        
        // Example: the frame starts at 1000, the next frame above starts at 1200, and the sample
        // is taken at 1500. The run time is 500, of which 300 was spent above, leaving 200 spent
        // in this frame.
        long TimeInMethod = RunTime;
        if (NextHigherMethodEntry != null)
            TimeInMethod -= CurrentSampleTime-NextHigherMethodEntry.getTimeCreated();
        
        defineNumericField(1167,TimeInMethod);
        
        defineStringField(701,TheWorkloadObject.getMajorNameAbbreviation());
        defineStringField(702,TheWorkloadObject.getMinorNameAbbreviation());
        defineStringField(1150,StackRunningOn.getThreadNameAbbreviation());
        
        StringBuffer ClassAndMethodName = new StringBuffer();
        
        ClassAndMethodName.append(MethodEntry.getClassName());
        ClassAndMethodName.append('.');
        ClassAndMethodName.append(MethodEntry.getMethodName());
        
        defineStringField(1159,ClassAndMethodName.toString());
        
        String LastClassReturned = MethodEntry.getLastClassSuccessfullyReturnedFrom();
        String LastMethodReturned = MethodEntry.getLastMethodSuccessfullyReturnedFrom();
        
        // The buffer is cleared and reused for the last returned class and method. The field is
        // written only when both names are present.
        if ((LastClassReturned != null) && (LastMethodReturned != null))
        {
            ClassAndMethodName.delete(0,ClassAndMethodName.length());
            ClassAndMethodName.append(LastClassReturned);
            ClassAndMethodName.append('.');
            ClassAndMethodName.append(LastMethodReturned);
         
            defineStringField(1164,ClassAndMethodName.toString());
        }
        String MethodArguments = MethodEntry.getArguments();
        
        // Arguments are omitted when null or empty rather than sent as an empty string.
        if ((MethodArguments != null) && (MethodArguments.length() > 0))
            defineStringField(1166,MethodArguments);
    }

    public int getSampleType() {return 65;}

}
