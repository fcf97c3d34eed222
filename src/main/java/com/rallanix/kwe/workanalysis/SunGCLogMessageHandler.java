package com.rallanix.kwe.workanalysis;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns parsed Sun GC records into samples and keeps an interval summary in mSummary.
 */
public class SunGCLogMessageHandler extends GCSampleHandlerImpl 
{
  public SunGCLogMessageHandler(GCLogInputStream input)
  {
    super(input);
  }

  public SunGCLogMessageHandler(GCLogInputStream input, int aPollFrequency)
  {
     super(input, aPollFrequency);
  }

  @Override
  public synchronized void shutdown() throws Exception 
  {
     super.shutdown();
     mLastUsedHeapBytes = 0;
     mCurrUsedHeapBytes = 0;
     mTotalGCRun = 0;
  }

  @Override
  public synchronized void start() throws Exception 
  {

     // Counters are reset only when not already running. A repeated start while running keeps the
     // current interval's figures.
     if (!mRunning || mBuffer == null) {
       setCircularBufferLogic(1024);
     }

     // If we are not already running then reset for new upcoming run
     if (!mRunning) {
	mLastUsedHeapBytes = 0;
	mCurrUsedHeapBytes = 0;
	mTotalGCRun = 0;
     }

     super.start();
  }

  @Override
  protected GCParseEngine getParseEngine() 
  {
     return SunGCParseEngine.getParserInstance();
  }

  @Override
  protected void postParseProcessing(GCObjectRecord objRecord) 
  {
    // Calculate some values for the summary sample based
    // on the newly read record
    updateSummarySample((SunGCCycleRecord) objRecord);
  }

  @Override
  protected void handleObjRecord(CollectedDataHandler handler, int intervalTime, GCObjectRecord record) throws SampleCollectionInterrupted
  {
    handler.handleSamples(record.toSample(intervalTime));
  }

  @Override
  protected void handleSummarySample(CollectedDataHandler handler, int intervalTime, List aGCRecords) throws SampleCollectionInterrupted
  {
    handler.handleSamples(mSummary);
  }

  @Override
  protected void preHandleSummarySampleUpdate(int intervalTime, List aGCRecords) 
  {
     super.preHandleSummarySampleUpdate(intervalTime, aGCRecords);
   
     // This must run before postHandleSummarySampleUpdate zeroes mTotalGCRun. Example: 3 runs in
     // the interval gives 180000.
     long rate = 60000 * mTotalGCRun;
     mSummary.put(358, rate);
  }

  @Override
  protected void postHandleSummarySampleUpdate(int intervalTime, List aGCRecords) 
  {
     super.postHandleSummarySampleUpdate(intervalTime, aGCRecords);
   
     // Current used heap becomes the baseline for the next interval's allocation delta. Keys 353
     // and 356 keep accumulating here and are not reset.
     mLastUsedHeapBytes = mCurrUsedHeapBytes;
     mCurrUsedHeapBytes = 0;
     mTotalGCRun = 0;
  }

  private void updateSummarySample(SunGCCycleRecord record) 
  {
     // Locks mSummary because records are added here while summary handling and display read it.
     synchronized (mSummary) {
	// sum total number of runs up.
	mTotalGCRun++;
	mSummary.put(352, mTotalGCRun);

	// Keep track of total reclaimed
	mSummary.put(353, (mSummary.getNumeric(353) + record
				.getBytesFreed()));

	// get used heap after this collection from the new record
	mCurrUsedHeapBytes = record.getHeapSize() - record.getHeapFree();
	mSummary.put(354, mCurrUsedHeapBytes);

	// Set the allocation delta as current used heap minus
	//  the used heap of the last run
	long allocDelta = mCurrUsedHeapBytes- mLastUsedHeapBytes; 
	mSummary.put(357, allocDelta);

	// Set heap size free
	mSummary.put(355, record.getHeapFree());
		      
	// Calculate total duration
	mSummary.put(356, mSummary.getNumeric(356)+
	   record.getTimeElapsed());

     }
  }
   
  void showMessages(PrintStream out) throws InterruptedException
  {
    System.out.println("Draining messages off buffer");
    ArrayList gcRecords = new ArrayList();
    // Two passes: the first drains what is already buffered, then the worker is woken and the
    // buffer is drained again.
    for(int i=0;i<2;i++)
    {
      if (mBuffer.peek() != null)
	gcRecords.addAll(mBuffer.drain());
     
      if (i==0) 
	mWorker.wakeUp();
    }
      
    if (gcRecords.size() > 0) 
    {
      for(int i=0;i<gcRecords.size();i++)
      {
	out.println("Now displaying bufffered record:");
	out.println(gcRecords.get(i).toString());
      }
    }
      
    // Display the summary sample also
    synchronized(mSummary)
    {					   
      // The pre and post calls reset the interval counters, so displaying the summary also closes
      // the interval.
      preHandleSummarySampleUpdate(0, gcRecords);
      out.println("Summary Sample:");
      out.println(mSummary.toString());
      postHandleSummarySampleUpdate(0, gcRecords);
    }
  }

  void showMessage(PrintStream out) throws InterruptedException
  {
    System.out.println("Waiting to grab messages from buffer");
    Object gcRecord = mBuffer.take();
    out.println("Now displaying buffered record:");
    out.println(gcRecord.toString());
  }

  /**
   * Simplified driver to test component.
   * @param args - one parm - <logfilename>
   */
  public static void main(String[] args)
  {
    if (args.length < 1) 
    {
      System.out.println("Usage SunGCLogMessageHandler <logfilename>");
      System.exit(-1);
    }
      
    System.out.println(args[0]);
    FileGCLog gcInput = new FileGCLog(args[0]);
    final SunGCLogMessageHandler h = new SunGCLogMessageHandler(gcInput);
      
    System.out.println("Starting producer thread");
    try 
    {
      h.start();
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(-1);
    }
      
    System.out.println("Starting consumer thread");
    // The consumer prints buffered records and the summary once a second until it is interrupted.
    Thread readerThread = new Thread(new ConsumerThread(h));
    readerThread.start();  
  }

  /**
   * Simple consumer of the parsed messages
   */
  private static class ConsumerThread implements Runnable 
  {
    private SunGCLogMessageHandler mHandler;
      
    ConsumerThread(SunGCLogMessageHandler handler)
    {
      mHandler = handler;
    }
      
    public void run() 
    {
      try 
      {
	while(true) 
	{
	  // Wake up every second
	  Thread.sleep(1000);
	  // Show messages that are buffered
	  mHandler.showMessages(System.out);
	}
      } 
      catch (InterruptedException ie) 
      {
	return;
      }
    }
  }
}
