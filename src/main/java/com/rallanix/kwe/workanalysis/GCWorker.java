/*
 * Runs a background daemon thread that tails a GC log stream, cuts the text into complete blocks
 * with the handler's parse engine, and passes each block to the handler. start() connects the
 * stream, seeks to its end and launches the thread through ThreadSync. run() then loops: it reads
 * into a text buffer, extracts blocks, and sleeps on wakeMonitor when no data is available.
 * shutdown() sets the shared mShuttingDown flag under shutDownMonitor and may interrupt the
 * thread. wakeUp() lets another thread cut a sleep short and wait briefly for the worker to sleep
 * again or exit. When run() ends it closes the stream, tells the handler to stop and clears the
 * thread so start() can launch a new one.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class GCWorker
    implements Runnable
{
    private static final int BUFSIZE = 5120;
    /**
     * Upper bound, in milliseconds, on a run of back-to-back reads; once the time from the first
     * read of the run to the latest exceeds it, the loop sleeps even while data keeps arriving.
     */
    private static final int MAX_CONTINUOUS_READ_TIME = 15000;

    private GCLogInputStream mInput = null;
    /**
     * Milliseconds to sleep when no data is available; the three-argument constructor raises any
     * value at or below 500 to 500.
     */
    private int mPollInterval = 15000;
    private GCLogMessageHandler mHandler = null;

    private ThreadSync mThread = null;

    /**
     * Starts true so that the first start() opens the log; start() clears it and shutdown() sets
     * it, always under shutDownMonitor.
     */
    protected boolean mShuttingDown = true;
    protected Object shutDownMonitor = new Object ();
    /**
     * The worker waits on this monitor while sleeping, so notifying it cuts a poll interval short.
     */
    protected Object wakeMonitor = new Object ();
    /**
     * Notified by the worker when it is about to sleep or has exited, releasing callers blocked in
     * wakeUp().
     */
    protected Object waitMonitor = new Object ();

    public GCWorker (GCLogInputStream input, GCLogMessageHandler aHandler)
    {
        mInput = input;
        mHandler = aHandler;
        mThread = new ThreadSync (this);
    }

    public GCWorker (GCLogInputStream input, GCLogMessageHandler aHandler, int pollInterval)
    {
        this (input, aHandler);
        mPollInterval = ((pollInterval <= 500) ? 500 : pollInterval);
        mThread = new ThreadSync (this);
    }

    public void shutdown ()
    {
        shutdown (true);
    }

    public void shutdown (boolean immediate)
    {
        synchronized (shutDownMonitor)
        {
            // Without an interrupt the loop sees the flag only at its next check, which can be a
            // full poll interval away; the interrupt wakes sleep() at once.
            mShuttingDown = true;
            if (immediate)
            {
                Thread t = mThread.get ();
                if (t != null)
                    t.interrupt ();
            }
        }
    }

    /**
     * Returns true only when a new thread was started; false means a worker thread already exists.
     * The log is reopened, positioned at its end, whenever the worker had been shut down or the
     * stream is not connected.
     */
    public boolean start ()
        throws Exception
    {
        boolean shutdownState = false;
        synchronized (shutDownMonitor)
        {
            shutdownState = mShuttingDown;
            mShuttingDown = false;
        }
        if (shutdownState
        || !mInput.isConnected ())
            openLogForRead ();
        return mThread.start (true);
    }

    public boolean isShuttingDown ()
    {
        synchronized (shutDownMonitor)
        {
            return mShuttingDown;
        }
    }

    public void run ()
    {
        try
        {
            if (mHandler != null)
            {
                GCParseEngine pEngine = mHandler.parseEngine ();
                BlockOffsets offsets = new BlockOffsets (-1,-1);
                String block = "";
                String search = null;
                byte [] buffer = new byte [BUFSIZE];
                boolean partialBlock = false;
                StringBuffer bufferStr = new StringBuffer ();
                int partialCount = 0;
                long readTime = 0l;
                long readStartTime = 0;
                boolean arch390 = false;

                // Bytes are decoded with Cp1047 only when os.arch is exactly "390"; otherwise the
                // platform default charset is used.
                if (System.getProperty ("os.arch").equals ("390"))
                    arch390 = true;

                while (!isShuttingDown ()
                    && mInput.isConnected ())
                {
                    int count = -1;

                    boolean isBufferEmpty = (bufferStr.length () == 0);
                    // Uses times from earlier passes: readStartTime is set on the first read after
                    // a sleep and readTime after every read. For example, a first read at 0 ms and
                    // a later one at 15200 ms make this pass skip reading and sleep.
                    boolean readExhausted = ((readTime - readStartTime) > MAX_CONTINUOUS_READ_TIME);

                    // Reads only when nothing is buffered or the buffered text is an incomplete
                    // block; text left after an extracted block is parsed without reading, so
                    // buffered blocks are drained first.
                    if ((isBufferEmpty
                        || partialBlock)
                    && !readExhausted)
                    {
                        if (readStartTime == 0)
                            readStartTime = System.currentTimeMillis ();

                        count = readFromLog (buffer);

                        readTime = System.currentTimeMillis ();

                        // A failing read calls shutdown(), so this check stops the loop before the
                        // failed read is processed.
                        if (isShuttingDown ())
                            break;
                    }

                    // Sleeps when reads have run too long or a needed read returned nothing; when
                    // no read was attempted count stays -1, but the buffer then holds parseable
                    // text and this branch is skipped.
                    if (readExhausted
                    || (count <= 0
                        && (isBufferEmpty
                            || partialBlock)))
                    {
                        sleep ();
                        // After waking, an offset beyond the stream length means the log shrank;
                        // reading restarts at offset 0 and the buffered text from the old content
                        // is dropped. If the seek throws, buffer and state are kept.
                        if (!checkLogPositionValid ())
                        {
                            try
                            {
                                setLogPosition (0);
                                partialBlock = false;
                                bufferStr = null;
                                bufferStr = new StringBuffer ();
                            }
                            catch (IOException ioe) {}
                        }

                        // Resetting both times ends the current read run, so readExhausted is
                        // false on the next pass.
                        readStartTime = 0;
                        readTime = 0;

                        continue;
                    }

                    partialBlock = false;

                    if (count > 0)
                    {
                        if (arch390)
                            bufferStr.append (new String (buffer, 0, count, Globals.OS390_ENCODING));
                        else
                            bufferStr.append (new String (buffer, 0, count));
                    }

                    search = bufferStr.toString ();
                    // begin and end locate the first block in the text, with end inclusive, hence
                    // the +1 below.
                    offsets = pEngine.offsets (search);

                    if (offsets.valid ())
                    {
                        // Example: begin 4 and end 20 take characters 4 to 20 as the block and
                        // delete 21 characters, which also drops any text before the block.
                        block = search.substring (offsets.begin (), offsets.end () + 1);
                        bufferStr.delete (0, offsets.end () + 1);
                        offsets.reset ();
                        search = null;

                        mHandler.handleMessage (block);
                        partialCount = 0;
                    }
                    else
                    {
                        search = null;

                        // With no block start anywhere, the buffer is discarded unless its end
                        // could be the start of a token split across reads; in that case only that
                        // tail is kept.
                        if (offsets.begin () < 0)
                        {
                            if (bufferStr.length () > 0
                            && sniffForTailBlock (bufferStr, pEngine.startParseTokens ()))
                            {
                                partialBlock = true;
                                partialCount = 0;
                                continue;
                            }

                            bufferStr = null;
                            bufferStr = new StringBuffer ();
                            partialCount = 0;
                            continue;
                        }

                        // A start was found but no end, so more data must be read before this text
                        // can be parsed.
                        partialBlock = true;

                        // Text before the start cannot belong to a block; trimming it puts the
                        // start at index 0 and counts one incomplete attempt.
                        if (offsets.begin () > 0)
                        {
                            bufferStr.delete (0, offsets.begin ());
                            partialCount = 1;
                            continue;
                        }

                        // With the start already at index 0, each further pass that still yields
                        // no complete block counts once; when the count passes 10 the text is
                        // dropped and scanning begins afresh.
                        if (++partialCount > 10) // partial block is too large
                        {
                            bufferStr = null;
                            bufferStr = new StringBuffer ();
                            partialBlock = false;
                            partialCount = 0;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
        finally
        {
            // Close errors are ignored so the remaining cleanup always runs.
            if (mInput != null)
            {
                try
                {
                    mInput.close ();
                }
                catch (Exception e) {}
            }

            // Releases any wakeUp() caller now instead of leaving it to its timeout.
            notifyWaiting ();

            if (mHandler != null)
                mHandler.stopHandleMessage ();

            // Clearing the thread lets a later start() launch a new one.
            mThread.clear ();
        }
    }

    /**
     * Blocks the caller for at most 5000 ms, returning early when the worker calls notifyWaiting()
     * as it begins its next sleep or when run() ends; an interrupt of the caller is swallowed.
     */
    public void wakeUp ()
    {
        notifyWorker ();
        synchronized (waitMonitor)
        {
            try
            {
                waitMonitor.wait (5000);
            }
            catch (InterruptedException ie) {}
        }
    }

    private void openLogForRead ()
        throws IOException
    {
        // A negative position seeks to the end, so reading begins with data appended after start()
        // rather than existing content.
        mInput.connect ();
        if (mInput.isConnected ())
            setLogPosition (-1);
    }

    /**
     * Returns the byte count, or -1 when the read threw; missed-message errors are only logged and
     * the loop continues, while any other error shuts the worker down with an interrupt.
     */
    private int readFromLog (byte [] buffer)
    {
        int count = -1;

        try
        {
            count = mInput.read (buffer);
        }
        catch (LogMessagesMissed lmm)
        {
            if (Collector.LoggingEnabledExceptions)
                Collector.writeToLog (new StringBuffer ().append ("There were missed log messages: ").append (lmm.getMessage ()).toString ());
        }
        catch (Exception e)
        {
           if (Collector.LoggingEnabledExceptions)
           {
                Collector.writeToLog ("There was a fatal error reading from the GC log, shutting down the log");
                e.printStackTrace (Collector.getCollector().getLogger().getPrintWriter ());
           }
           shutdown ();
        }

        return count;
    }

    private void setLogPosition (long pos)
        throws IOException
    {
        if (mInput.seekSupported ())
        {
            // Does nothing when the stream cannot seek.
            if (pos < 0)
                mInput.seek (mInput.length ());
            else
                mInput.seek (pos);
        }
    }

    /**
     * Streams that cannot seek always count as valid; an IOException while querying counts as
     * invalid, which makes the caller rewind to 0.
     */
    private boolean checkLogPositionValid ()
    {
        boolean valid = true;
        if (mInput.seekSupported ())
        {
            try
            {
                if (mInput.offset () > mInput.length ())
                    valid = false;
            }
            catch (IOException ioe)
            {
                valid = false;
            }
        }

        return valid;
    }

    private void sleep ()
    {
        sleep (mPollInterval);
    }

    /**
     * A non-positive interval waits until notified with no timeout. Notifying waitMonitor first
     * tells wakeUp() callers the worker has finished the data available so far.
     */
    private void sleep (int aInterval)
    {
        notifyWaiting ();
        synchronized (wakeMonitor)
        {
            try
            {
                if (aInterval > 0)
                    wakeMonitor.wait (aInterval);
                else
                    wakeMonitor.wait ();
            }
            catch (InterruptedException ie)
            {
                // An interrupt is treated as an immediate shutdown request; if the flag is already
                // set, shutdown() is not called again.
                if (!isShuttingDown ())
                    shutdown ();
            }
        }
    }

    private void notifyWaiting ()
    {
        synchronized (waitMonitor)
        {
            waitMonitor.notifyAll ();
        }
    }

    private void notifyWorker ()
    {
        synchronized (wakeMonitor)
        {
            wakeMonitor.notify ();
        }
    }

    /**
     * Tries each token in order and, within a token, its prefixes from shortest to longest; the
     * first prefix that ends the buffer wins and everything before it is deleted. Example: token
     * "ABC" and buffer "xyzAB": "A" does not end it, "AB" does, so the buffer becomes "AB" and
     * true is returned. A null or empty token array returns false.
     */
    private boolean sniffForTailBlock (StringBuffer buffer, String [] criteria)
    {
        boolean ok = false;
        for (int i = 0, j; i < ((criteria == null) ? 0 : criteria.length); i++)
        {
            String crit = criteria [i];
            int len = crit.length ();
            boolean found = false;
            for (j = 0; j < len; j++)
            {
                if (buffer.toString ().endsWith
                    (crit.substring (0, j + 1)))
                {
                    buffer.delete (0, buffer.length () - (j + 1));
                    found = true;
                    ok = true;
                    break;
                }
            }
            if (found)
                break;
        }
        return ok;
    }

    /**
     * Guards the worker thread reference under its own lock, so start() creates a thread only
     * while none is recorded and run() clears the record when it finishes.
     */
    private static class ThreadSync
    {
        private Thread thread = null;
        private Runnable run = null;
        ThreadSync (Runnable r)
        {
            run = r;
        }
        synchronized boolean start (boolean daemon) // returns true if a new thread was started
        {
            if (thread == null)
            {
                thread = new Thread (run);
                thread.setDaemon (daemon);
                thread.start ();
                return true;
            }
            return false;
        }
        synchronized Thread get () { return thread; }
        synchronized void clear () { thread = null; }
    }
}
