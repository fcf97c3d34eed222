/*
 * Extends the generic GC sample handler with handling for verbose GC logs in the IBM format, using
 * the IBM parse engine. After parsing, each GC cycle record is folded into a shared summary
 * sample. An allocation-failure record contributes each of its nested cycles. Each summary
 * interval runs in three steps. The pre-update step stores a rate derived from the cycle count,
 * the summary is sent, and the post-update step resets the counters and keeps the used heap as the
 * baseline for the next delta. All summary updates and reads lock mSummary so that parsing and
 * reporting do not interleave.
 */
package com.rallanix.kwe.workanalysis;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class IBMGCLogMessageHandler extends GCSampleHandlerImpl
{

    public IBMGCLogMessageHandler(GCLogInputStream input)
    {
        super(input);
    }
    
    public IBMGCLogMessageHandler(GCLogInputStream input,int aPollFrequency)
    {
        super(input,aPollFrequency);
    }
    
    public synchronized void shutdown() throws Exception
    {
        super.shutdown();
        mLastUsedHeapBytes = 0;
        mCurrUsedHeapBytes = 0;
        mTotalGCRun = 0;
    }
     
    public synchronized void start() throws Exception
    {
        // The buffer is set up when the handler is not yet running or has no buffer. It is called
        // with 1024 before super.start() so that the producer has somewhere to put records.
        if (!mRunning || mBuffer == null)
            setCircularBufferLogic(1024);
        // Counters are zeroed only on a fresh start, so calling start() again while running keeps
        // the figures gathered so far.
        if (!mRunning)
        {
            mLastUsedHeapBytes = 0;
            mCurrUsedHeapBytes = 0;
            mTotalGCRun = 0;
        }
        super.start();
    }
    
    protected GCParseEngine getParseEngine()
    {
        return IBMGCParseEngine.getParserInstance();
    }
    
    /**
     * Allocation-failure records hold a list of cycles, and each cycle is counted separately. A
     * bare cycle record is counted once, and other record types leave the summary unchanged.
     */
    protected void postParseProcessing(GCObjectRecord objRecord)
    {
        if (objRecord instanceof IBMGCAFRecord)
        {
            IBMGCCycleRecord[] gcRecords = ((IBMGCAFRecord)objRecord).getGCCycles();
            for (int i = 0; i < gcRecords.length; i++)
            {
                updateSummarySample(gcRecords[i]);
            }
        }
        else if (objRecord instanceof IBMGCCycleRecord)
        {
            updateSummarySample((IBMGCCycleRecord)objRecord);
        }
    }
    
    protected void handleObjRecord(CollectedDataHandler handler,int intervalTime,GCObjectRecord record) throws SampleCollectionInterrupted
    {
        // The outer record is always sent first. For an allocation-failure record, one extra
        // sample per nested cycle follows it.
        handler.handleSamples(record.toSample(intervalTime));
        if (record instanceof IBMGCAFRecord)
        {
            IBMGCCycleRecord[] gcRecords = ((IBMGCAFRecord)record).getGCCycles();
            for (int i = 0; i < gcRecords.length; i++)
            {
                handler.handleSamples(gcRecords[i].toSample(intervalTime));
            }
        }
    }
    
    
    
    
    protected void handleSummarySample(CollectedDataHandler handler,int intervalTime, List aGCRecords) throws SampleCollectionInterrupted
    {
        // Only the running summary is sent; aGCRecords is not read here.
        handler.handleSamples(mSummary);
    }
    
    protected void preHandleSummarySampleUpdate(int intervalTime, List aGCRecords) 
    {
        super.preHandleSummarySampleUpdate(intervalTime,aGCRecords);
        // Example: three cycles in the interval give 3 * 60000 = 180000 under key 358.
        // intervalTime does not enter the result.
        long rate = mTotalGCRun * 60000;
        mSummary.put(358,rate);
    }
    
    /**
     * The used heap just reported becomes the baseline for the next delta. If no cycle arrives in
     * the next interval, the JVM's used heap is reported then instead.
     */
    protected void postHandleSummarySampleUpdate(int intervalTime, List aGCRecords) 
    {
        super.postHandleSummarySampleUpdate(intervalTime,aGCRecords);
        // Setting the current value to zero stops a stale figure from carrying into the next
        // interval's delta.
        mLastUsedHeapBytes = mCurrUsedHeapBytes;
        mCurrUsedHeapBytes = 0;
        mTotalGCRun = 0;
    }
    

   
    /**
     * Each call adds one cycle to the interval totals. Keys 341, 342, 353 and 356 accumulate,
     * while 354, 355 and 357 are overwritten by the latest cycle.
     */
    private void updateSummarySample(IBMGCCycleRecord record)
    {
        
        synchronized (mSummary)
        {
            mTotalGCRun++;
            mSummary.put(352,mTotalGCRun);
            
            // Key 341 is the sum of the soft, weak, final and phantom reference counts.
            mSummary.put(341,mSummary.getNumeric(341)+
                    record.getSoftRefs()+record.getWeakRefs()+
                    record.getFinalRefs()+record.getPhantomRefs());
            
            mSummary.put(342,mSummary.getNumeric(342)+
                    record.getMovedObjects());
            
            mSummary.put(353,mSummary.getNumeric(353)+
                    GCLogMessageHandlerImpl.getKB(record.getBytesFreed()));
            

            // Example: heap size 1000000 and free 400000 give 600000 used bytes.
            mCurrUsedHeapBytes = record.getHeapSize() - record.getHeapfree();
            
            mSummary.put(354,GCLogMessageHandlerImpl.getKB(mCurrUsedHeapBytes));
            
            // The baseline changes only in postHandleSummarySampleUpdate, so with several cycles
            // in one interval the delta covers the whole interval. Example: a baseline of 500000
            // and 600000 used pass 100000 bytes to getKB.
            mSummary.put(357,GCLogMessageHandlerImpl.getKB(
                                    mCurrUsedHeapBytes - mLastUsedHeapBytes));
            
            mSummary.put(355,GCLogMessageHandlerImpl.getKB(record.getHeapfree()));
             
            mSummary.put(356,mSummary.getNumeric(356)+
                                    record.getTimeElapsed());
        }
    }
    
    void showMessages(PrintStream out) throws InterruptedException
    {
        System.out.println("Draining messages off buffer");
        
        ArrayList gcRecords = new ArrayList();
        
        // Two passes are made, and the worker is woken after the first so it can add records that
        // the second pass then collects. drain() is called only when peek() finds something.
        for (int i = 0; i < 2; i++)
        {
            if (mBuffer.peek() != null)
                gcRecords.addAll(mBuffer.drain());
            if (i == 0) mWorker.wakeUp();
        }
        if (gcRecords.size() > 0)
        {
            for (int i = 0; i < gcRecords.size(); i++)
            {
                out.println("Now displaying bufffered record:");
                out.println(gcRecords.get(i).toString()); 
            }
        }
        // Holding the summary lock across the pre-update step, the print and the post-update step
        // keeps a parsing thread from changing the figures in between. The post-update step resets
        // them, so each call shows one interval.
        synchronized (mSummary)
        {
            preHandleSummarySampleUpdate(0,gcRecords);
            out.println("Summary Sample:");
            out.println(mSummary.toString());
            postHandleSummarySampleUpdate(0,gcRecords);
        }
    }
    
    void showMessage(PrintStream out) throws InterruptedException
    {
        System.out.println("Waiting to grab messages from buffer");
        
        Object gcRecord = null;
        gcRecord = mBuffer.take();
        out.println("Now displaying buffered record:");
        out.println(gcRecord.toString()); 
        
    }
       
    public static void main(String[] args) 
    {
        // At least the log file name is needed, otherwise the process exits with -1.
        if (args.length < 1)
        {
            System.out.println("Usage IBMGCLogMessageHandler <logfilename>");
            System.exit(-1);
        }
        System.out.println(args[0]);
        FileGCLog gcInput = new FileGCLog(args[0]);
        IBMGCLogMessageHandler handler = new IBMGCLogMessageHandler(gcInput);
        
        System.out.println("Starting producer thread");
        try {
            handler.start();
        } catch (Exception e) {
            e.printStackTrace();
            
            System.exit(-1);
        }
        System.out.println("Starting consumer thread");
        // start() has already launched the producer. This thread only drains and prints, once a
        // second.
        new Thread(new ConsumerThread(handler)).start();
        
    }
    
    /**
     * Polls the handler every second until the thread is interrupted.
     */
    private static class ConsumerThread implements Runnable
    {
        private IBMGCLogMessageHandler mHandler;
        
        ConsumerThread(IBMGCLogMessageHandler handler)
        {
            mHandler = handler;
            
        }
        public void run()
        {
            try {
                while (true)
                {
                    Thread.sleep(1000);
                    mHandler.showMessages(System.out);
                }
            } catch (InterruptedException ie) {
                // interrupted: stop consuming
            }
        }
    }
}
