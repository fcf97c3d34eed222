package com.rallanix.kwe.workanalysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Processes <code>Workload</code> objects, either immediately or in a
 * background thread, and merges them with previously collected Workloads.
 *
 * <p>When a new Workload has to be processed, it is passed to the
 * <code>process()</code> method of this class, together with a
 * <code>WorkloadPoolManager</code>. The Workload is then either stored as a
 * newly collected Workload or merged into an equal one that was collected
 * before.</p>
 */
public class WorkloadHandler extends Thread implements ShutdownInterestedParty
{
    /**
     * This class implements the requests that are processed by this class.
     * It contains a <code>Workload</code> and a <code>WorkloadPoolManager</code>.
     */
    private class Request
    {
        /**
         * Held only between set() and process(); a pooled Request carries no Workload.
         */
        private Workload    TheWorkload;
        private WorkloadPoolManager ReturnTo;

        /**
         * Creates a new instance of this class, containing the data that
         * is needed to process a new request.
         *
         */
        protected Request (Workload _TheWorkload, WorkloadPoolManager _ReturnTo)
        {
            set (_TheWorkload, _ReturnTo);
        }

        /**
         * Sets a new set of data to process.
         */
        protected void set (Workload _TheWorkload, WorkloadPoolManager _ReturnTo)
        {
            TheWorkload = _TheWorkload;
            ReturnTo = _ReturnTo;
        }

        /**
         * Processes the Workload held by this request and then clears the
         * members so the request can be recycled.
         */
        protected void process ()
        {
            processWorkload (TheWorkload, ReturnTo);

            //
            // The actual Workload and the WorkloadPoolManager object are not
            // needed any longer by this instance of Request, which is going
            // to be recycled and used later on for another request. Thus, we
            // set them to null so they can get garbage collected.
            //
            TheWorkload = null;
            // Cleared so a Request sitting in Pool keeps no Workload or pool manager reachable.
            ReturnTo = null;
        }
    }

    // ---------------------------------------------------------------------------
    //  Instance Members
    // ---------------------------------------------------------------------------

    private static final int MAX_BACKGROUND_WAIT_TIME = 1000;
    private static final int MIN_REQUEST_QUEUE_SIZE = 10;
    private static final int MAX_REQUEST_QUEUE_SIZE = 1000;

    /**
     * <code>byte</code> constant that tells the <code>WorkloadHandler</code>
     * object to asynchronously handle the <code>Workload</code>.
     * @see #process(Workload, WorkloadPoolManager,byte)
     */
    public static final byte ASYNCHRONOUS_PROCESSING = 1;

    /**
     * <code>byte</code> constant that tells the <code>WorkloadHandler</code>
     * object to synchronously handle the <code>Workload</code>.
     * @see #process(Workload, WorkloadPoolManager,byte)
     */
    public static final byte SYNCHRONOUS_PROCESSING = 2;

    private static WorkloadHandler TheOneAndOnly = null;
    private static final int MAX_POOL_SIZE = 50;

    private ArrayList   Pool;

    private LinkedList  RequestQueue;

    /**
     * Workloads that have been collected and are waiting to be fetched.
     */
    private volatile HashMap   workloadsCollected;

    /**
     * Set to true when the notifyShutdownInProgress method has been called.
     */
    private volatile boolean  ShutdownRequested;

    /**
     * Set to true when the thread himself has been finished.
     */
    private volatile boolean  ShutdownComplete;

    /**
     * Holds the number of Workloads that were missed since the last time
     * they were fetched. A Workload is missed eg when the Request Queue is full.
     */
    private volatile int      NumWorkloadsMissed;

    // ---------------------------------------------------------------------------
    //  Constructor, Getter
    // ---------------------------------------------------------------------------

    /**
     * Creates a new thread with the name "KWEWorkloadHandler" and minimum
     * priority.
     * It sets the poolsize to MAX_POOL_SIZE and registers itself as an
     * interested party that should be notified when the Collector shuts down.
     * @see com.rallanix.kwe.workanalysis.ShutdownInterestedParty
     */
    private WorkloadHandler ()
    {
        // Runs as a daemon at minimum priority, so a pending merge never keeps the JVM alive or
        // competes with the threads that collect Workloads.
        super ("KWEWorkloadHandler");

        // The queue, pool and map are created before start(), so run() never sees them as null.
        RequestQueue = new LinkedList ();

        Pool = new ArrayList (MAX_POOL_SIZE);
        workloadsCollected = new HashMap ();

        setDaemon (true);
        setPriority (Thread.MIN_PRIORITY);

        start ();

        // Registered after start(), so a shutdown notification always finds a running thread to
        // stop and wait for.
        Collector.getCollector().registerShutdownInterestedParty (this);
    }

    // ---------------------------------------------------------------------------
    //  Methods
    // ---------------------------------------------------------------------------

    /**
     * <p>The main method for this thread.</p>
     *
     * <p>
     * Runs in a loop that waits for a request to be available in the
     * <code>RequestQueue</code>.
     * If a new Request is available then the Workload addressed with that
     * request is processed and the Request is put back into the pool.
     * The loop is left as soon as a shutdown has been requested or this
     * thread is interrupted while waiting.
     * </p>
     *
     * <p>
     * Finally, when a shutdown has been requested the <code>notify()</code>
     * method is called on it so threads that are waiting on this thread to complete
     * are woken up.
     * </p>
     */

    public void run ()
    {
        while (!ShutdownRequested)
        {
            Request    NextRequestToProcess = null;

            synchronized (this)
            {
                try
                {
                    // process() only notifies once 10 requests are queued, so the timed wait is
                    // what picks up smaller batches, at most about one second late.
                    while ((RequestQueue.size() == 0) && (!ShutdownRequested))
                    {
                        wait (MAX_BACKGROUND_WAIT_TIME);
                    }
                }
                catch (InterruptedException _Ex)
                {
                    //
                    // We have been interrupted, return, which will
                    // stop the thread...
                    //
                    return;
                }

                // On shutdown, requests still queued are left unprocessed and their Workloads are
                // not released.
                if (ShutdownRequested)
                {
                    //
                    // We have been requested to shutdown, thus we leave
                    // before even looking at our request queue...
                    //
                    break;
                }

                // Cannot fail: the queue was non-empty under the same lock.
                NextRequestToProcess = (Request)RequestQueue.removeFirst();
            }

            //
            // We only end up here when a request is available. Process
            // it and any further requests that are waiting, unless a
            // shutdown is requested meanwhile.
            //
            while ((NextRequestToProcess != null) && (!ShutdownRequested))
            {
                // Runs outside the lock on this, so callers of process() can keep queuing while a
                // merge runs; the merge locks workloadsCollected instead.
                NextRequestToProcess.process ();

                synchronized (this)
                {
                    // At most 50 Requests are kept for reuse; any beyond that are left for garbage
                    // collection.
                    if (Pool.size () < MAX_POOL_SIZE)
                    {
                        Pool.add (NextRequestToProcess);
                    }

                    //
                    // We should check here one more time if we still
                    // have requests waiting for us...
                    //
                    if (RequestQueue.size() > 0)
                    {
                        // Drains the queue without waiting again, so a burst is handled in one
                        // pass.
                        NextRequestToProcess = (Request)RequestQueue.removeFirst();
                    }
                    else
                    {
                        NextRequestToProcess = null;
                    }
                }
            }
        }

        //
        // We have been requested to shut down, thus notify whoever is now
        // waiting to shut us down...
        //
        synchronized (this)
        {
            // Set under the lock before notify(), so notifyShutdownInProgress either sees the flag
            // or is woken by this call.
            ShutdownComplete = true;
            notify();
        }
    }

    /**
     * If no <code>WorkloadHandler</code> is instantiated yet then it is created.
     * @return an instance of the <code>WorkloadHandler</code> class.
     */
    protected static WorkloadHandler getWorkloadHandler ()
    {
        // Created lazily on first use; every later call returns the same instance.
        if (TheOneAndOnly == null)
        {
            TheOneAndOnly = new WorkloadHandler ();
        }

        return TheOneAndOnly;
    }

    // -------------------------------------------------------------------------
    //  Working Methods...
    // -------------------------------------------------------------------------

    /**
     * <p>Processes a workload and adds its data to the stored data.</p>
     *
     * <p>This method merges the new workload into <code>workloadsCollected</code>.
     * Depending on the input parameter <code>_ProcessingType</code> this method will
     * also decide wether or not to merge the data immediately or asynchronously
     * in a non blocking fashion, the non blocking version works by storing the
     * essential parts (<code>Workload</code> and <code>WorkloadPoolManager</code>)
     * in a queue which will be processed by a background thread. If the queue
     * is full, the workload is counted as missed and released.
     *</p>
     *
     * @param _TheWorkload The <code>Workload</code> to be processed.
     *
     * @param _ReturnTo The <code>Workload</code> objects are returned
     *  to this object pool manager.
     *
     * @param _ProcessingType Tells if the Workload should be merged immediately so all
     *  calling classes wait for its completion or asynchronously. This parameter
     *  must be one of the following constants:
     *  <ul>
     *  <li> {@link com.rallanix.kwe.workanalysis.WorkloadHandler#SYNCHRONOUS_PROCESSING WorkloadHandler.SYNCHRONOUS_PROCESSING}</li>
     *  <li> {@link com.rallanix.kwe.workanalysis.WorkloadHandler#ASYNCHRONOUS_PROCESSING WorkloadHandler.ASYNCHRONOUS_PROCESSING}</li>
     *  </ul>
     */
    protected void process (Workload _TheWorkload,
                                       WorkloadPoolManager _ReturnTo,
                                       byte _ProcessingType)
    {
        //
        // Default behaviour is that we return the Workload to its
        // pool manager object.
        //
        boolean    ReturnToPool = true;

        // Any value other than SYNCHRONOUS_PROCESSING takes the asynchronous path.
        if (_ProcessingType == SYNCHRONOUS_PROCESSING)
        {
            //
            // We have to process synchronously, thus let's do the work...
            //
            processWorkload (_TheWorkload, _ReturnTo);
            // processWorkload either stores the Workload or releases it itself, so it must not be
            // released again below.
            ReturnToPool = false;
        }
        else
        {
            //
            // Workload is to be processed asynchronously, let's do this and
            // return immediately....
            //
            synchronized (this)
            {
                // With 1000 requests already queued, the Workload is dropped and counted as missed
                // rather than blocking the caller.
                if (RequestQueue.size () < MAX_REQUEST_QUEUE_SIZE)
                {
                    Request TheRequest = null;
                    int iPoolSize = Pool.size ();
                    if (iPoolSize == 0)
                    {
                        TheRequest = new Request (_TheWorkload, _ReturnTo);
                    }
                    else
                    {
                        // Taking the last element avoids shifting the ArrayList.
                        TheRequest = (Request)Pool.remove (iPoolSize-1);
                        TheRequest.set (_TheWorkload, _ReturnTo);
                    }

                    if (Collector.LoggingEnabled)
                    {
                        Collector.writeToLog ("WorkloadHandler got new workload: " +
                                              _TheWorkload.toString());
                    }

                    //
                    // Add the request to our queue and if we have
                    // at least the minimum number of requests waiting,
                    // then notify us so we can process them...
                    //
                    RequestQueue.addLast (TheRequest);
                    // From here on the background thread owns the Workload and releases or stores
                    // it.
                    ReturnToPool = false;

                    // Wakes the thread only for batches of 10 or more; smaller queues wait for the
                    // one-second timeout.
                    if (RequestQueue.size() >= MIN_REQUEST_QUEUE_SIZE)
                    {
                        notify();
                    }
                }
            }
        }

        //
        // If required, return the used Workload to our Workload Pool...
        //
        if (ReturnToPool)
        {
            // Reported and reset by the next getCollectedWorkloads call.
            synchronized (this)
            {
                NumWorkloadsMissed++;
            }
            _TheWorkload.release (_ReturnTo);
        }
    }

    /**
     * This method moves the <code>Workload</code>s collected so far into the
     * given collection and removes them from this handler.
     * Note that the caller is responsible for returning the <code>Workload</code>
     * objects to the pool, this must NOT be done by the Workload Handler.
     *
     * @param _CollectedWorkloads Receives the <code>Workload</code>s collected so far.
     */
    protected final void getCollectedWorkloads (Collection _CollectedWorkloads)
    {
        // Same lock as processWorkload, so no merge can touch a Workload while it is being handed
        // to the caller.
        synchronized (workloadsCollected)
            {
            Iterator WorkloadIterator = workloadsCollected.values().iterator ();
            while (WorkloadIterator.hasNext ())
            {
                Workload NextWorkload = (Workload)WorkloadIterator.next ();
                _CollectedWorkloads.add (NextWorkload);
                // Removing through the iterator leaves the map empty afterwards; the caller now
                // owns every Workload.
                WorkloadIterator.remove ();
            }
        }

        // Logged only when something was missed, then reset, so each count covers one fetch
        // interval.
        int iMissed;
        synchronized (this)
        {
            iMissed = NumWorkloadsMissed;
            NumWorkloadsMissed = 0;
        }
        if (iMissed > 0)
        {
            LogMessageWriter.getLogMessageWriter().writeMessage (
                       93,
                       new String[] {Integer.toString(iMissed)});
        }

        if (Collector.LoggingEnabled)
        {
            Collector.writeToLog ("WorkloadHandler.getCollectedWorkloads is returning " +
                                  _CollectedWorkloads.size () + " Workload objects");
        }
    }

    /**
     * This method deletes all the <code>Workload</code>s collected so far.
     * The <code>Workload</code> objects are not returned to the pool by the
     * Workload Handler.
     */
    protected final void clearCollectedWorkloads ()
    {
        synchronized (workloadsCollected)
            {
            // Drops the references only; nothing is released to a pool manager here.
            workloadsCollected.clear ();
        }
    }

    /**
     * Called when the Collector shuts down. Requests this thread to stop
     * and waits until it has finished.
     *
     * @see com.rallanix.kwe.workanalysis.ShutdownInterestedParty
     */
    public synchronized void notifyShutdownInProgress()
    {
        // wait() below gives up the monitor, which lets run() take the lock and set
        // ShutdownComplete.
        ShutdownRequested = true;
        notify ();

        try
        {
            // The loop returns at once if the thread already finished, and covers spurious
            // wakeups.
            while (!ShutdownComplete)
            {
                wait ();
            }
        }
        catch (InterruptedException _Ex)
        {
            //
            // We have been interrupted while waiting for a thread
            // to shut itself down, simply return
            //
        }
    }

    // -------------------------------------------------------------------------
    //  Private Helper Methods
    // -------------------------------------------------------------------------

    private void processWorkload (Workload _TheWorkload,
                                  WorkloadPoolManager _ReturnTo)
    {
        if (Collector.LoggingEnabled)
        {
            Collector.writeToLog ("processWorkload is processing workload: " +
                                  _TheWorkload.toString());
        }

        //
        // Get Workload from collected Pool and compare and merge it
        // with new workload if it exists
        // If nothing is found there then store workload in the Pool
        //
        boolean    ReturnWorkload = false;
        synchronized (workloadsCollected)
        {
            // The Workload is its own key, so Workload equality decides whether a new one is
            // merged or stored.
            Workload OldWorkload = (Workload)workloadsCollected.get (_TheWorkload);

            if (OldWorkload == null)
            {
                // The first Workload of an equal group becomes the stored instance that later ones
                // merge into.
                workloadsCollected.put (_TheWorkload, _TheWorkload);
            }
            else
            {
                OldWorkload.merge (_TheWorkload, _ReturnTo, false);
                ReturnWorkload = true;
            }
        }

        if (ReturnWorkload)
        {
            // After a merge the new Workload is no longer needed; it is released outside the lock
            // to keep the locked section short.
            _TheWorkload.release(_ReturnTo);
        }
    }
}
