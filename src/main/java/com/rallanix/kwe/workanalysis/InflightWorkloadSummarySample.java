/*
 * Builds the sample of type 64, the summary line for a workload that is still running. It is built
 * on the fields of the exception-transaction sample and adds the workload's identity, timing,
 * stack depth, state and thread details, and the top method on the stack. Elapsed and CPU time are
 * fixed in the constructor from the caller's current readings, so buildSample only writes out
 * values that were already computed.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class InflightWorkloadSummarySample extends ExceptionTransaction implements DataKeys
{
    private int StackDepth;
    private InstrumentedStack StackRunningOn;
    private InstrumentedMethodEntry TopEntryInWorkload;
    private Workload TheWorkloadObject;
    private long CurrentSampleTime;
    private long CurrentCPUTime;

    
    
    public InflightWorkloadSummarySample(int _IntervalTime, InstrumentedStack _StackRunningOn, Workload _TheWorkloadObject, 
            InstrumentedMethodEntry _TopEntryInWorkload, long _CurrentSampleTime, long _CurrentCPUTime,int _StackDepth)
    {
        super(_TheWorkloadObject,_CurrentSampleTime);
        // IntervalTime, elapsedTime and CPUTime are not declared here. They are inherited, and the
        // superclass's buildSample is the one that sends the last two.
        IntervalTime = _IntervalTime;
        StackRunningOn = _StackRunningOn;
        TheWorkloadObject = _TheWorkloadObject;
        TopEntryInWorkload = _TopEntryInWorkload;
        CurrentSampleTime = _CurrentSampleTime;
        CurrentCPUTime = _CurrentCPUTime;
        StackDepth = _StackDepth;
        
        elapsedTime = CurrentSampleTime - TheWorkloadObject.getTimeWorkloadStarted();
        // Both derived times are clamped at zero, so clock readings earlier than the workload's
        // start values never produce negatives.
        if (elapsedTime < 0)
            elapsedTime = 0;

        CPUTime = CurrentCPUTime-TheWorkloadObject.getCPUTimeAtStart();
        if (CPUTime < 0)
            CPUTime = 0;
    }

    protected void buildSample() throws IOException
    {
        super.buildSample();
        
        defineNumericField(1153,TheWorkloadObject.getWorkloadId());
        defineNumericField(1154,TheWorkloadObject.getTimeWorkloadStarted());        
        defineNumericField(1155,elapsedTime);
        defineNumericField(1156,CPUTime);        
        defineNumericField(1157,CPUTime);
        // The depth counts the frames from the workload's base frame up to the top entry.
        defineNumericField(1158,StackDepth);        
        defineNumericField(1160,TheWorkloadObject.getWorkloadState());
        // Time spent in the current state. Unlike elapsedTime, this value is not clamped.
        defineNumericField(1161,CurrentSampleTime-TheWorkloadObject.getTimeAtLastStateChange());
        
        defineStringField(1150,StackRunningOn.getThreadNameAbbreviation());
        defineStringField(1151,StackRunningOn.getCurrentIpAddr());
        defineStringField(1152,StackRunningOn.getCurrentUser());
        
        StringBuffer ClassAndMethodName = new StringBuffer();
        
        ClassAndMethodName.append(TopEntryInWorkload.getClassName());
        ClassAndMethodName.append('.');
        ClassAndMethodName.append(TopEntryInWorkload.getMethodName());
        
        defineStringField(1159,ClassAndMethodName.toString());
    }

    public int getSampleType() {return 64;}

}
