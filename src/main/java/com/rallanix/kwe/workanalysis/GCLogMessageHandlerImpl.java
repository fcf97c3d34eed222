package com.rallanix.kwe.workanalysis;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Derived by an Agent that processes a particular type of garbage collector samples.
 */
public abstract class GCLogMessageHandlerImpl implements GCLogMessageHandler {

	protected Buffer mBuffer;
	protected boolean mRunning;
	protected long mStartTime = 0;

	public final void handleMessage(String block) {
		if (mRunning) {
			GCObjectRecord objRecord = null;
			try {
				// A block that fails to parse is dropped and logged only when exception logging is
				// enabled.
				objRecord = getParseEngine().parse(block);
			}
			catch(ParseException pe) {
				objRecord = null;
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("ParseException encountered: " + pe.getMessage() + " for message block: " + block);
				}
			}
			if (objRecord != null) {
				try {
					// mBuffer must have been set by one of the set*BufferLogic methods first. An
					// interrupt during put drops the record and skips postParseProcessing.
					mBuffer.put(objRecord);
					postParseProcessing(objRecord);
				}
				catch(InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public void shutdown() throws Exception {
		mRunning = false;
	}

	public void start() throws Exception {
   	if (!mRunning) {
   		// The start time is taken only when moving from stopped to running; a repeated start keeps
   		// it.
   		mStartTime = System.currentTimeMillis();
   	}
   	mRunning = true;
	}

	public boolean isRunning() {
   	return mRunning;
	}

	public void stopHandleMessage() {
		mRunning = false;
	}

	public GCParseEngine parseEngine() {
		return getParseEngine();
	}

	public static long getKB(long bytes) {
		// Divides by 1000, not 1024, and rounds to nearest: 1499 bytes give 1 KB, 1500 give 2 KB.
		return(Math.round(bytes/1000.));
	}

	/**
	 * Return handle to parse engine instance
	 */
	protected abstract GCParseEngine getParseEngine();

	/**
	 * Perform any post processing.
	 * @param objRecord
	 */
	protected void postParseProcessing(GCObjectRecord objRecord) {
	}

  /**
   * use bounded buffer; put blocks while the buffer is full
   * @param qSize capacity of the buffer, must be > 0
   */
	protected void setBoundedBufferLogic(int qSize) {
		mBuffer = new BoundedBuffer(qSize);
	}

  /**
   * use circular buffer; put displaces the oldest element while the buffer is full
   * @param qSize capacity of the buffer, must be > 0
   */
	protected void setCircularBufferLogic(int qSize) {
		mBuffer = new CircularBuffer(qSize);
	}

	/**
   * use unbounded buffer
   */
	protected void setUnboundedBufferLogic() {
		mBuffer = new UnboundedBuffer();
	}

	protected abstract void notifyGCOccurred();
	public abstract SampleSource getSampleHandler();

  /**
   * Two monitors split the state: mPutMonitor guards mEmptySlots and mPutPtr, and this guards
   * mUsedSlots and mTakePtr, so a put and a take can run at the same time.
   */
  protected static class BoundedBuffer implements Buffer {

    /** The queued items  */
    private final Object[] mArray;

    /** index for next take, poll or remove */
    private int mTakePtr    = 0;

    /** index for next put, offer, or add. */
    private int mPutPtr     = 0;

    /** Number of items in the queue */
    private int mUsedSlots  = 0;

    /** Number of free slots available to put/offer */
    private  int mEmptySlots;

    /** Object locked for putting */
    private final Object mPutMonitor = new Object();

    public BoundedBuffer(int capacity) throws IllegalArgumentException {
      if (capacity <= 0) throw new IllegalArgumentException();
      mArray = new Object[capacity];
      mEmptySlots = capacity;
    }

    public synchronized int size() { return mUsedSlots; }

    public int capacity() { return mArray.length; }

    /**
     * Return but not remove object at head of buffer.
     * @return head Object; null if buffer is empty.
     */
    public Object peek() {
      synchronized(this){
        return (mUsedSlots > 0) ? mArray[mTakePtr] : null;
      }
    }

    public Object put(Object obj) throws InterruptedException {
      if (obj == null) throw new IllegalArgumentException();
      // The interrupt status is checked and cleared before any blocking.
      if (Thread.interrupted()) throw new InterruptedException();

      synchronized(mPutMonitor) {
        while (mEmptySlots <= 0) {
          try { mPutMonitor.wait(); }
          catch(InterruptedException ex) {
            // An interrupted waiter may have used up a notify meant for another putter, so it
            // passes the signal on before rethrowing.
            mPutMonitor.notify();
            throw ex;
          }
        }
        insert(obj);
      }
      // Increment the used count only after leaving mPutMonitor, so a taker never sees a slot
      // before insert() has written it, and put never holds the two monitors together.
      incUsedSlots();
      return (obj);
    }

    public boolean offer(Object obj, long msecs) throws InterruptedException {
      if (obj == null) throw new IllegalArgumentException();
      if (Thread.interrupted()) throw new InterruptedException();

      synchronized(mPutMonitor) {
        // With msecs <= 0 a full buffer returns false at once without reading the clock.
        long start = (msecs <= 0)? 0 : System.currentTimeMillis();
        long waitTime = msecs;
        while (mEmptySlots <= 0) {
          if (waitTime <= 0) return false;
          try { mPutMonitor.wait(waitTime); }
          catch(InterruptedException ex) {
            mPutMonitor.notify();
            throw ex;
          }
          // Remaining time after an early wake-up, e.g. msecs 100 and 40 ms elapsed leave 60.
          waitTime = msecs - (System.currentTimeMillis() - start);
        }
        insert(obj);
      }
      incUsedSlots();
      return true;
    }

    public Object take() throws InterruptedException {
      if (Thread.interrupted()) throw new InterruptedException();
      Object old = null;

      synchronized(this) {
        while (mUsedSlots <= 0) {
          try { wait(); }
          catch(InterruptedException ex) {
            notify();
            throw ex;
          }
        }
        old = extract();
      }
      incEmptySlots();
      return old;
    }

    public Object poll(long msecs) throws InterruptedException {
      if (Thread.interrupted()) throw new InterruptedException();
      Object old = null;

      synchronized(this) {
        // With msecs <= 0 an empty buffer returns null at once.
        long start = (msecs <= 0)? 0 : System.currentTimeMillis();
        long waitTime = msecs;
        while (mUsedSlots <= 0) {
          if (waitTime <= 0)  return null;
          try { wait(waitTime); }
          catch(InterruptedException ex) {
            notify();
            throw ex;
          }
          waitTime = msecs - (System.currentTimeMillis() - start);
        }
        old = extract();
      }
      incEmptySlots();
      return old;
    }

    /**
     * Obtain contents and clear out the buffer.
     * @return all the items; empty if none
     */
    public List drain() throws InterruptedException {
      if (Thread.interrupted()) throw new InterruptedException();
      ArrayList al = new ArrayList<>();
      // Holding mPutMonitor makes put and offer block while the buffer is drained; lock order is
      // mPutMonitor then this.
      synchronized(mPutMonitor) {
        int size;
        synchronized(this) {
          size = mUsedSlots;
          for (int i = 0; i < size; i++) al.add(extract());
        }
        // Every drained slot is free again; setEmptySlots wakes all blocked puts at once
        // because more than one slot may have opened.
        setEmptySlots(mEmptySlots + size);
      }
      return al;
    }

    private void incEmptySlots() {
      synchronized (mPutMonitor) {
        ++mEmptySlots;
        mPutMonitor.notify();
      }
    }

    private synchronized void incUsedSlots() {
      ++mUsedSlots;
      notify();
    }

    /**
     * Caller holds mPutMonitor; the index wraps, so with capacity 3 the index after 2 is 0.
     */
    private void insert(Object x) {
      --mEmptySlots;
      mArray[mPutPtr] = x;
      if (++mPutPtr >= mArray.length) mPutPtr = 0;
    }

    private Object extract() {
      --mUsedSlots;
      Object old = mArray[mTakePtr];
      // Null the slot so the buffer does not keep the taken record reachable.
      mArray[mTakePtr] = null;
      if (++mTakePtr >= mArray.length) mTakePtr = 0;
      return old;
    }

    private void setEmptySlots(int slotValue) {
      synchronized (mPutMonitor) {
        if (mEmptySlots != slotValue) {
          mEmptySlots = slotValue;
          // Only a positive count frees space, so setting 0 wakes nobody.
          if (slotValue > 0) mPutMonitor.notifyAll();
        }
      }
    }
  }

  protected static class CircularBuffer implements Buffer {

    /*
        Linked queue guarded by separate put and take locks. Put permits
        are split between the put side and the take side and are
        reconciled only when the put side runs out. When no permit is
        left, put removes the oldest element to make room; offer waits.
          */

    /** total permits: mPutSidePutPermits + mTakeSidePutPermits + size() */
    protected int       mCapacity;
    protected int       mPutSidePutPermits;
    protected int       mTakeSidePutPermits = 0;
    protected LinkedNode mHead;
    protected LinkedNode mLast;

    /**  Locks to protect changes to permits and head and last pointers */

    protected final Object   mPutGuard = new Object();
    protected final Object   mTakeGuard = new Object();

    public CircularBuffer(int capacity) {
      if (capacity <= 0) throw new IllegalArgumentException();
      mCapacity = capacity;
      mPutSidePutPermits = capacity;
      // The head is a sentinel whose value is always null or already consumed; the first element
      // is mHead.next, and the buffer is empty when that is null.
      mHead = new LinkedNode(null);
      mLast = mHead;
    }

    /**
     * Return number of permits for put. Call only under synch on this
     * @return the number of permits
     */
    protected final int reconcilePutPermits() {
      mPutSidePutPermits += mTakeSidePutPermits;
      mTakeSidePutPermits = 0;
      return mPutSidePutPermits;
    }

    public synchronized int capacity() { return mCapacity; }

    public synchronized int size() {
      return mCapacity - (mTakeSidePutPermits + mPutSidePutPermits);
    }

    /**
     * Return but not remove object at head of buffer.
     * @return head Object; null if buffer is empty.
     */
    public Object peek() {
      synchronized (mHead) {
        LinkedNode first = mHead.next;
          return (first != null) ?  first.value : null;
      }
    }

    /**
     * Obtain contents and clear out the buffer.
     * @return all the items; empty if none
     */
    public List drain() throws InterruptedException {
      if (Thread.interrupted()) throw new InterruptedException();
      List objList = new ArrayList<>();
      // Lock order is mPutGuard then this, as in put and offer; holding both keeps puts and
      // extracts out until every element has been removed.
      synchronized(mPutGuard) {
        synchronized(this) {
          Object obj = null;
          do {
            obj = internalExtract();
            if (obj != null) {
              objList.add(obj);
            }
          } while (obj != null);

          if (objList.size() > 0) {
            // Removed elements hand their permits to the take side, and notifyAll wakes every
            // offer waiting for a permit.
            mTakeSidePutPermits += objList.size();
            notifyAll();
          }
        }
      }
      return objList;
    }

    public Object take() throws InterruptedException {
      if (Thread.interrupted()) throw new InterruptedException();

      // try to extract. If fail, then enter wait-based retry loop
      Object x = extract();
      if (x != null) {
        return x;
      }
      else {
        synchronized(mTakeGuard) {
          try {
            for (;;) {
              x = extract();
              if (x != null) {
                return x;
              }
              else {
                mTakeGuard.wait();
              }
            }
          }
          catch(InterruptedException ex) {
            mTakeGuard.notify();
            throw ex;
          }
        }
      }
    }

    public Object poll(long msecs) throws InterruptedException {
      if (Thread.interrupted()) throw new InterruptedException();
      Object x = extract();
      if (x != null) {
        return x;
      }
      else {
        synchronized(mTakeGuard) {
          try {
            long waitTime = msecs;
            long start = (msecs <= 0)? 0 : System.currentTimeMillis();
            for (;;) {
              x = extract();
              // With msecs <= 0 one more attempt is made under the guard, then null is returned.
              if (x != null || waitTime <= 0) {
                return x;
              }
              else {
                mTakeGuard.wait(waitTime);
                waitTime = msecs - (System.currentTimeMillis() - start);
              }
            }
          }
          catch(InterruptedException ex) {
            mTakeGuard.notify();
            throw ex;
          }
        }
      }
    }


    public Object put(Object x) throws InterruptedException {
      if (x == null) throw new IllegalArgumentException();
      if (Thread.interrupted()) throw new InterruptedException();

      Object retObj = null;
      synchronized(mPutGuard) {
        if (mPutSidePutPermits <= 0) { // try clearing send-side counter
          synchronized(this) {
            if (reconcilePutPermits() <= 0) {
              // buffer is full: drop the oldest element and reuse its permit
              retObj = internalExtract();
              ++mPutSidePutPermits;
            }
          }
        }
        add(x);
      }
      allowTake();
      // Null unless the buffer was full, in which case this is the displaced oldest element.
      return retObj;
    }

    public boolean offer(Object x, long msecs) throws InterruptedException {
      if (x == null) throw new IllegalArgumentException();
      if (Thread.interrupted()) throw new InterruptedException();

      synchronized(mPutGuard) {

        if (mPutSidePutPermits <= 0) { // must wait for permit
          // This wait holds mPutGuard throughout, so other put and offer calls block behind it.
          synchronized(this) {
            if (reconcilePutPermits() <= 0) { // recheck under sync
              // A zero timeout fails without waiting.
              if (msecs == 0) return false;// no time to wait even once
              try {
                long waitTime = msecs;
                long start = System.currentTimeMillis();
                for (;;) {
                  // A negative msecs waits with no limit until a permit appears; zero returned
                  // false above without waiting.
                  if (waitTime < 0) wait();
                  else wait(waitTime);

                  if (reconcilePutPermits() > 0) break;
                  else if (waitTime > 0) {
                    waitTime = msecs - (System.currentTimeMillis() - start);
                    if (waitTime <= 0) return false;
                  }
                }
              }
              catch(InterruptedException ex) {
                notify(); // pass the signal on to another waiting offer
                throw ex;
              }
            }
          }
        }
        add(x);
      }
      allowTake();
      return true;
    }

    /**
     * Signal a waiting take. Called only from put/offer (which do not
     * otherwise ordinarily lock mTakeGuard.)
     */
    protected final void allowTake() {
      synchronized(mTakeGuard) {
        mTakeGuard.notify();
      }
    }

    /** main mechanics for put/offer */
    protected void add(Object x) {
      --mPutSidePutPermits;
      LinkedNode p = new LinkedNode(x);
      synchronized (mLast) {
        // Links the new node after the tail and then moves mLast to it, holding the lock of the
        // old tail.
        mLast = mLast.next = p;
      }
    }

    protected synchronized Object extract() {
      Object obj = internalExtract();
      if (obj != null) {
        // notify any waiting offers
        ++mTakeSidePutPermits;
        // Wakes one offer waiting on this for a freed permit.
        notify();
      }
      return obj;
    }

    private Object internalExtract() {
      synchronized(mHead) {
        Object x = null;
        LinkedNode first = mHead.next;
        if (first != null) {
          x = first.value;
          // Clear the value, because this node becomes the new sentinel and would otherwise keep
          // the taken record reachable.
          first.value = null;
          mHead = first;
        }
        return x;
      }

    }

  }

  protected static class UnboundedBuffer implements Buffer {

    /*
        Linked queue without a capacity limit. Puts never block; takes
        and polls wait on mPutLock, which add() signals while takers
        are waiting.
          */


    protected final Object   mPutLock = new Object();

    /** Head of queue */
    protected LinkedNode mHead;

    /** Last of the queue */
    protected LinkedNode mLast;

    /** Number of queued items and number of waiting takers */
    protected int mBufferSize = 0;
    protected int mWaitingForTake = 0;

    /** Guards mBufferSize */
    private final Object mSizeLock = new Object();

    public UnboundedBuffer() {
      mHead = new LinkedNode(null);
      mLast = mHead;
    }

    /**
     * -1 marks an unbounded buffer, as Buffer.capacity() specifies.
     */
    public int capacity() { return -1; }

    public int size() {
      synchronized (mSizeLock) {
        return mBufferSize;
      }
    }

    /**
     * Obtain contents and clear out the buffer.
     * @return all the items; empty if none
     */
    public List drain() throws InterruptedException {
      if (Thread.interrupted()) throw new InterruptedException();
      List objList = new ArrayList<>();
      // Holding mPutLock blocks add() until the drain has finished.
      synchronized(mPutLock) {
        synchronized(this) {
          Object obj = null;
          do {
            obj = extract();
            if (obj != null) {
              objList.add(obj);
            }
          } while (obj != null);
        }
      }
      return objList;
    }

    public Object put(Object x) throws InterruptedException {
      if (x == null) throw new IllegalArgumentException();
      if (Thread.interrupted()) throw new InterruptedException();

      add(x);
      return x;
    }

    public boolean offer(Object x, long msecs) throws InterruptedException {
      if (x == null) throw new IllegalArgumentException();
      if (Thread.interrupted()) throw new InterruptedException();

      // Never blocks, so the timeout is ignored and the item is always added.
      add(x);
      return true;
    }

    public Object take() throws InterruptedException {
      if (Thread.interrupted()) throw new InterruptedException();

      // try to extract. If fail, then enter wait-based retry loop
      Object x = null;
      synchronized (this) {
        x = extract();
      }
      if (x != null) {
        return x;
      }
      else {
        synchronized(mPutLock) {
          try {
            // Counted under mPutLock so add() signals only while a taker is waiting; every exit
            // path, including interrupt, decrements it.
            ++mWaitingForTake;
            for (;;) {
              synchronized (this) {
                x = extract();
              }
              if (x != null) {
                --mWaitingForTake;
                return x;
              }
              else {
                mPutLock.wait();
              }
            }
          }
          catch(InterruptedException ex) {
            --mWaitingForTake;
            mPutLock.notify();
            throw ex;
          }
        }
      }
    }

    /**
     * Return but not remove object at head of buffer.
     * @return head Object; null if buffer is empty.
     */
    public Object peek() {
      synchronized (mHead) {
        LinkedNode first = mHead.next;
         return (first != null) ? first.value : null;
      }
    }

    public Object poll(long msecs) throws InterruptedException {
      if (Thread.interrupted()) throw new InterruptedException();
      Object x = null;
      synchronized (this) {
        x = extract();
      }
      if (x != null) {
        return x;
      }
      else {
        synchronized(mPutLock) {
          try {
            long waitTime = msecs;
            long start = (msecs <= 0)? 0 : System.currentTimeMillis();
            ++mWaitingForTake;
            for (;;) {
              synchronized (this) {
                x = extract();
              }
              // With msecs <= 0 one more attempt is made, then null is returned.
              if (x != null || waitTime <= 0) {
                --mWaitingForTake;
                return x;
              }
              else {
                mPutLock.wait(waitTime);
                waitTime = msecs - (System.currentTimeMillis() - start);
              }
            }
          }
          catch(InterruptedException ex) {
            --mWaitingForTake;
            mPutLock.notify();
            throw ex;
          }
        }
      }
    }

    /**  finish adding a node */
    protected void add(Object x) {
      synchronized(mPutLock) {
        LinkedNode p = new LinkedNode(x);
        synchronized (mLast) {
          mLast = mLast.next = p;
          synchronized (mSizeLock) {
            ++mBufferSize;
          }
        }
        if (mWaitingForTake > 0) {
          mPutLock.notify();
        }
      }
    }

    /** main mechanics for take/poll */
    protected Object extract() {
      // mBufferSize is changed only under mSizeLock, as in add() and size().
      synchronized (mHead) {
        Object x = null;
        LinkedNode first = mHead.next;
        if (first != null) {
          x = first.value;
          first.value = null;
          mHead = first;
          synchronized (mSizeLock) {
            --mBufferSize;
          }
        }
        return x;
      }
    }
  }

  protected static class LinkedNode {
    Object value;
    LinkedNode next;
    LinkedNode() {  }
    LinkedNode(Object x) { value = x; }
    LinkedNode(Object x, LinkedNode n) {
      value = x;
      next = n;
    }
  }

	public interface Buffer {
	  /**
	   * Return the current number of elements in the buffer.
	   */
	  int size();

	  /**
	   * Return the capacity of this buffer, or -1 if unbounded
	   */
	  int capacity();

	  /**
	   * Return but not remove object at head of buffer.
	   * @return head Object; null if buffer is empty.
	   */
	  Object peek();

	  /**
	   * Put item into buffer.
	   * For most implementations, this operation may block
	   * (either indefinitely or for a while) if no space is available.
	   * @param item non-null object to add
	   * @return the item passed in, or for a circular buffer the element it displaced (null if none)
	   * @exception InterruptedException if current thread has been interrupted at a point where interruption is detected.
	   */
	  Object put(Object item) throws InterruptedException;


	  /**
	   * Put item into buffer, or time out if cannot be added
	   * in the indicated time.
	   * @param item non-null object to add
	   * @param msec the number of milliseconds to wait.
	   * @return true if the item was added; false if timed out
	   * @exception InterruptedException if current thread has been interrupted at a point where interruption is detected.
	   */
	  boolean offer(Object item, long msec) throws InterruptedException;

	  /**
	   * Return and remove an object from buffer.
	   * For most implementations, this operation may block
	   * (either indefinitely or for a while).
	   * @return some non-null object
	   * @exception InterruptedException if current thread has been interrupted at a point where interruption is detected.
	   */
	  Object take() throws InterruptedException;

	  /**
	   * Return and remove an object from buffer, or time out
	   * if none available.
	   * @param msec the number of milliseconds to wait. A zero or negative
	   * value indicates that method never waits.
	   * @return some non-null object, or null if timed out
	   * @exception InterruptedException if current thread has been interrupted at a point where interruption is detected.
	   */
	  Object poll(long msec) throws InterruptedException;

	  /**
	   * Obtain contents and clear out the buffer.
	   * @return all the items; empty if none
	   */
		public List drain() throws InterruptedException;
	}
}
