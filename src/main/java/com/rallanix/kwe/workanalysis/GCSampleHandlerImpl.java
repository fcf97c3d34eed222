package com.rallanix.kwe.workanalysis;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects base GC samples.
 */
public abstract class GCSampleHandlerImpl extends GCLogMessageHandlerImpl implements SampleSource {

	protected GCLogInputStream mInput;
	protected int mPollFrequency = 0;
	protected GCWorker mWorker;
	protected GCBaseSample mSummary;

	protected long mLastIntervalTime;
	protected long mCurrIntervalTime;
	protected long mLastUsedHeapBytes= 0;
	protected long mCurrUsedHeapBytes= 0;
	protected long mTotalGCRun = 0;

	/**
	 * Create a new instance of this GC sample handler
	 * @param input
	 */
	public GCSampleHandlerImpl(GCLogInputStream  input) {
		mInput = input;
	}

	/**
	 * Create a new instance of this GC sample handler
	 * @param input
	 * @param aPollFrequency poll frequency passed to the worker; used only if > 0
	 */
	public GCSampleHandlerImpl(GCLogInputStream  input, int aPollFrequency) {
		this(input);
		mPollFrequency  = aPollFrequency;
	}

	public void shutdown() throws Exception {
		super.shutdown();
		if (mWorker != null) {
			mWorker.shutdown(true);
		}
		// super.shutdown() stops handleMessage first, then the worker stops, and only then is the
		// buffer drained and released.
		cleanUp();
	}

	public void start() throws Exception {
  	// A worker is created only when stopped or not yet built; a positive poll frequency selects
  	// the timed constructor.
  	if (!mRunning || (mWorker == null)) {
			if (mPollFrequency > 0) {
				mWorker = new GCWorker(mInput, this, mPollFrequency);
			}
			else {
				mWorker = new GCWorker(mInput, this);
			}
    }
  	if (!mRunning || (mSummary == null)) {
  		mSummary = new GCBaseSample(14, 0);
  		resetSummarySample(true); // reset and create the summary values
  	}
  	// mRunning is set before the worker starts; handleMessage discards every block while it is
  	// false.
  	super.start();
  	mWorker.start();
	}

	public SampleSource getSampleHandler() {
		return this;
	}

	public final synchronized void returnSamples(CollectedDataHandler handler, int intervalTime, Request _Request) throws SampleCollectionInterrupted {
		if (mBuffer != null) {
			// drain buffer
			try {
				ArrayList gcRecords = new ArrayList();
				// The first pass drains, then wakes the worker; the second pass collects what the
				// worker has added in the meantime. The peek check skips drain on an empty buffer.
				for (int i = 0; i < 2; i++) {
					if (mBuffer.peek() != null) {
						gcRecords.addAll(mBuffer.drain());
					}
					// After shutdown only the first pass runs.
					if (!mRunning) break;
					if ((mWorker != null) && (i == 0)) {
						mWorker.wakeUp(); // this could free up some space in the buffer, and will wake up
					}               // worker to process any current message.. optimize processing
				}
				// Pre-update, per-record handling, summary and reset run under one lock so the
				// summary holds the values of a single interval.
				synchronized(mSummary) {
					preHandleSummarySampleUpdate(intervalTime, gcRecords);
					for (int i = 0; i < gcRecords.size(); i++) {
						GCObjectRecord objRecord = (GCObjectRecord)gcRecords.get(i);
						handleObjRecord(handler, intervalTime, objRecord);
					}
					handleSummarySample(handler, intervalTime, gcRecords);
					postHandleSummarySampleUpdate(intervalTime, gcRecords);
				}
			}
			catch (InterruptedException ie) {
        throw new SampleCollectionInterrupted();
      }
			catch (Exception e) {
        // Any failure, not only an interrupt, is reported to the caller as
        // SampleCollectionInterrupted.
        throw new SampleCollectionInterrupted();
			}
		}
	}

	protected void preHandleSummarySampleUpdate(int intervalTime, List aGCRecords) {
	  // The first interval is measured from the handler's start time.
	  if (mLastIntervalTime == 0) {
      mLastIntervalTime = mStartTime;
	  }
	  long cpuTime = 0; // CPU time is not measured
    // get current times for interval
	  mCurrIntervalTime = System.currentTimeMillis();
	  // update summary base sample
    mSummary.setIntervalTime(intervalTime);
    // Elapsed milliseconds since the last interval, e.g. last 1000 and current 61000 give 60000.
    mSummary.put(314, mCurrIntervalTime - mLastIntervalTime);
    mSummary.put(350, cpuTime);

    // Heap values come from the running JVM only while no GC run has been counted.
    if (mTotalGCRun == 0) {
      long totalmem = Runtime.getRuntime().totalMemory();
      long freemem  = Runtime.getRuntime().freeMemory();
      // E.g. total 64,000,000 and free 24,000,000 give 40,000,000 used bytes, stored as 40000 KB.
      mCurrUsedHeapBytes = totalmem - freemem;

      // no GC recorded yet: use the current JVM heap usage
      mSummary.put(354, GCLogMessageHandlerImpl.getKB(mCurrUsedHeapBytes));
      mSummary.put(355, GCLogMessageHandlerImpl.getKB(freemem));
      mSummary.put(357, GCLogMessageHandlerImpl.getKB(mCurrUsedHeapBytes - mLastUsedHeapBytes));
    }
	}

	protected void postHandleSummarySampleUpdate(int intervalTime, List aGCRecords) {
		// reset summary sample
	  resetSummarySample(false); // reset counts; heap size and free heap keep their last values
	  mLastIntervalTime = mCurrIntervalTime;  // sets last interval time to the current interval times
	}

	/**
	 * Hand back summary sample represented by the records passed in up to a data handler.
	 * @param qh
	 * @param intervalTime
	 * @param aRecords
	 * @throws SampleCollectionInterrupted
	 */
	protected abstract void handleSummarySample(CollectedDataHandler qh, int intervalTime, List aRecords) throws SampleCollectionInterrupted;

	/**
	 * Hand back sample back represented by the records passed in up to a data handler.
	 * @param qh
	 * @param intervalTime
	 * @param rec
	 * @throws SampleCollectionInterrupted
	 */
	protected abstract void handleObjRecord(CollectedDataHandler qh, int intervalTime, GCObjectRecord rec) throws SampleCollectionInterrupted;

	/**
	 * Reset summary sample
	 */
	protected void resetSummarySample(boolean restart) {
		// reset counts and times
		mSummary.put(352, 0);
		mSummary.put(341, 0);
		mSummary.put(342, 0);
		mSummary.put(353, 0);
		mSummary.put(357, 0);
		mSummary.put(356, 0);
		mSummary.put(358, 0);
		mSummary.put(350, 0);
    mSummary.setIntervalTime(0);
		// Only a restart also zeroes the two heap values.
		if (restart) {
			mSummary.put(354, 0);
			mSummary.put(355, 0);
		}
	}

	/**
	 * Perform cleanup
	 */
	private void cleanUp() {
		try {
			// If the thread is already interrupted, drain throws and buffer, summary and times are
			// left as they were.
			mBuffer.drain();
			mBuffer = null;
			mSummary = null;
			mLastIntervalTime = 0;
			mCurrIntervalTime = 0;
		}
		catch(InterruptedException ioe) {
		}
	}

	protected void notifyGCOccurred() {
		// Needs the worker created by start().
		mWorker.wakeUp();
	}
}
