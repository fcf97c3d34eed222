/*
 * Reports workloads that have been running for at least a threshold number of milliseconds. It
 * walks every instrumented thread stack from the top down. For each workload found, it emits one
 * summary sample, followed by one detail sample per frame from the workload's base frame up to the
 * highest frame above it. The walk then continues below that base frame, so nested workloads lower
 * on the stack are reported separately. Threshold starts at 0 until setThreshold is called.
 */
package com.rallanix.kwe.workanalysis;

import java.util.Iterator;
import java.util.List;

public class InflightWorkloadsSampleSource implements SampleSource
{
    private int Threshold;
    
    public void returnSamples(CollectedDataHandler _Handler,int _IntervalTime,Request _Request) throws SampleCollectionInterrupted
    {       
        try
        {
            long CurrentTime = System.currentTimeMillis();
             
            List AllInstrumentedStacks = Collector.getCollector().getAllInstrumentedStacks();
            
            if (AllInstrumentedStacks != null)
            {      
                
                
                
                for (Iterator StackIterator = AllInstrumentedStacks.iterator(); StackIterator.hasNext();)
                {
                    InstrumentedStack TheStack = (InstrumentedStack) StackIterator.next();
                    
                    int HighStackLevel = TheStack.getDepth();       
                    int CurrentStackLevel = 0;
                           
                    if (HighStackLevel > 0)
                    {
                        // The depth is turned into the index of the top entry, so a depth of 5
                        // starts at index 4.
                        HighStackLevel--;
                        
                        TheStack.getCurrentThreadCPUTime();
                        
                        InstrumentedMethodEntry HighStackEntry = null;
                        
                        while (true)
                        {
                            HighStackEntry = TheStack.getEntryAt(HighStackLevel);
                            
                            // Empty slots at the top are skipped downward. The stack is finished
                            // once the index drops below zero.
                            if (HighStackEntry == null)
                            {
                                --HighStackLevel;
                                
                                if (HighStackLevel < 0)
                                    break;
                                
                                continue;
                            }
                            
                                         
                            CurrentStackLevel = HighStackLevel;
                            
                            // Scans down from the highest non-null entry for the first frame whose
                            // workload is old enough. A continue here falls through to the loop
                            // condition, which lowers CurrentStackLevel.
                            do
                            {
                                InstrumentedMethodEntry TheEntry = TheStack.getEntryAt(CurrentStackLevel);
                                
                                if (TheEntry == null)
                                    continue;
                                
                                Workload TheWorkload = TheEntry.getMyWorkload();
                                
                                if (TheWorkload == null)
                                    continue;
                                
                                
                                // CurrentTime is taken once per call and refreshed only when a
                                // sample is emitted, so later age checks compare against that
                                // newer time.
                                if ((CurrentTime-TheWorkload.getTimeWorkloadStarted()) < Threshold)
                                    continue;
                                
                                
                                // Example: a top index of 4 and a workload found at index 1 give a
                                // depth of 4, covering indices 1 to 4.
                                int StackDepthForWorkload = HighStackLevel-CurrentStackLevel+1;
                                
                                CurrentTime = System.currentTimeMillis();
                                
                                _Handler.handleSamples(new InflightWorkloadSummarySample(_IntervalTime,TheStack,TheWorkload,HighStackEntry,CurrentTime,TheStack.getCurrentThreadCPUTime(),StackDepthForWorkload));
                                
                                InstrumentedMethodEntry NextHigherEntry = null;
                                
                                // The index i counts upward from the workload's base frame and is
                                // passed to the detail sample as its depth. Every frame except the
                                // last gets the frame above it, so time spent above can be
                                // subtracted.
                                for (int i = 0;i < StackDepthForWorkload;i++)
                                {
                                    TheEntry = TheStack.getEntryAt(CurrentStackLevel+i);
                                
                                    NextHigherEntry = null;
                                    
                                    if (i < (StackDepthForWorkload-1))
                                        NextHigherEntry = TheStack.getEntryAt(CurrentStackLevel+i+1);
                                    
                                    if (TheEntry != null)
                                        _Handler.handleSamples(new InflightWorkloadDetailSample(_IntervalTime,TheStack,TheWorkload,TheEntry,CurrentTime,TheStack.getCurrentThreadCPUTime(),i,NextHigherEntry));
                                }
                                
                                break;
                            }
                            while (--CurrentStackLevel >= 0);
                            
                            // The search resumes just below the workload's base frame. If no frame
                            // qualified, CurrentStackLevel is -1, this gives -2 and the loop
                            // stops.
                            HighStackLevel = CurrentStackLevel-1;
                            
                            if (HighStackLevel < 0)
                                break;
                        }
                    }
                }    
            }
        }
        catch (SampleCollectionInterrupted _SCIEx)
        {
            throw _SCIEx;
        }
        catch (Throwable _Ex)
        {
            // Any other error is logged, when exception logging is on, and then dropped. Stacks
            // not yet visited in this call are skipped.
            if (Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Exception "+_Ex+" caught in InflightWorkloadsSampleSource.returnSamples()");
                _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
            }
        }
    }
    
    protected void setThreshold(SetInflightThresholdRequest _request)
    {
        Threshold = _request.getThresholdValue();
    }
}
