package com.rallanix.kwe.workanalysis;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class serves as an implementation of the <code>GCLogInputStream</code>
 * interface for MVS. It interfaces to data captured using GC messages
 *
 */
public class CaptureLogOnMVSImpl extends InputStream implements GCLogInputStream
{
    /**
     * Message for exception that is thrown if we couldn't successfully initialize
     */
    private static final String UninitializedExceptionMessage = "Capture of GC messages not successfully initialized";

    /**
     * Private native token
     */
    private long NativeToken;
    
    /**
     * Keep the original request for some of the data associated with it
     */
    private CollectGCDataRequest OriginalRequest;

    /**
     * The entire buffer from the last time we read it
     */
    private byte[] CurrentBuffer;

    /**
     * Input stream used to read in from the byte buffer
     */
    private ByteArrayInputStream ByteInputStream;

    /**
     * Message type - Either GC or all
     */
    private int MessageTypeToCapture;
    
    /**
     * Values for MessageTypeToCapture, which is passed unchanged to nativeInit.
     */
    public final static int MESSAGE_TYPE_GC = 1;
    public final static int MESSAGE_TYPE_ALL = 2;

    /**
     * Set once when the class loads. If the library did not load, connect throws CaptureException
     * with return code 119.
     */
    static boolean NativeLibraryAvailable;
    
    static {
        // Don't die on a throwable.  We may or may not have the native library successfully loaded.
        try
        {
        	Globals.loadLibrary();
            NativeLibraryAvailable = true;
        }
        catch (Throwable _Ex)
        {
            NativeLibraryAvailable = false;
        }
    }

    /**
     * Constructor for a new capture on MVS
     *
     * @param _OriginalRequest  The original CollectGCDataRequest object
     * @param _MessageTypeToCapture  The message type we want to capture.  Possible values are:
     *
     * MESSAGE_TYPE_GC - GC messages only
     * MESSAGE_TYPE_ALL - All messages
     */
    public CaptureLogOnMVSImpl(CollectGCDataRequest _OriginalRequest, int _MessageTypeToCapture)
    {
        OriginalRequest = _OriginalRequest;
        MessageTypeToCapture = _MessageTypeToCapture;
    }

    /**
     * Connects the GC source of data to the GC Collector.  This is the method to use to start
     * the flow of data from this source to the Collector.
     *
     * @return Whether the connection was established successfully
     */
    public synchronized boolean connect() throws IOException
    {
        // Does nothing once a token exists, so it can be called more than once. It either returns
        // true or throws.
        if (NativeToken == 0)
        {
            if (!NativeLibraryAvailable)
                throw new CaptureException(119, 0);
            initNativeToken();
        }
        return true;
    }

    /**
     * Read the next character from the data source.  Since this is the way we have
     * of getting data from the captured buffer, it is what is used to read in all
     * of the data.
     *
     * @return The next available character or -1 if there isn't another
     */
    public synchronized int read() throws IOException
    {
        if (!isConnected())
        {
            // The only way we could be here would be if we were holding on to
            // a reference to this object and then somehow got disconnected.
            throw new IOException(UninitializedExceptionMessage);
        }

        int iReturn = -1;

        // Serves bytes from the current buffer. When that buffer is used up, it is released and
        // the next one is taken from native code. A -1 return means no data right now, not a
        // permanent end.
        if (ByteInputStream != null) {
            iReturn = ByteInputStream.read();
        }

        // If we are at an end, then read in another buffer
        if (iReturn == -1)
        {
            // If we are here because there is no more data for this buffer, then free this one up.
            if (ByteInputStream != null) {
                resetLogMessagesBuffer();
            }

            // Grab another buffer to read from
            CurrentBuffer = getData();

            // Check to see if we have any messages that we should know about
            int MessagesMissed = nativeGetMessagesMissed(NativeToken);
            // The missed count is checked after a new buffer is fetched. That buffer is dropped
            // together with the throw, and the next read fetches again.
            if (MessagesMissed > 0)
            {
                // We realized that we missed some data - reset the buffer so that when we get called again, we'll try again to read in data.
                resetLogMessagesBuffer();
                throw new LogMessagesMissed(MessagesMissed);
            }

            // A null buffer from native code leaves no stream open, and -1 is returned.
            if (CurrentBuffer != null)
            {
                ByteInputStream = new ByteArrayInputStream(CurrentBuffer);
                iReturn = ByteInputStream.read();

                // Can't have an input stream with no data.  Go ahead and reset the input stream.
                // The caller will call again if it needs to read another record.
                if (iReturn == -1) {
                    // An empty buffer is released at once, so the next call fetches a new one
                    // instead of reading an empty stream.
                    resetLogMessagesBuffer();
                }
            }
        }

        return iReturn;
    }

    /**
     * Does nothing when no stream is open, so it can be called at any point.
     */
    private synchronized void resetLogMessagesBuffer() throws IOException {
        if (ByteInputStream != null)
        {
            ByteInputStream.close();
            ByteInputStream = null;
        }
        CurrentBuffer = null;
    }

    /**
     * Close this input stream.  This shuts down access to the buffer capture facility
     */
    public synchronized void close() throws IOException
    {
        if (!isConnected())
            throw new IOException(UninitializedExceptionMessage);

        resetLogMessagesBuffer();

        // The token is zeroed only after a successful shutdown. If nativeShutdown throws, the
        // object still reports itself as connected. Calling close a second time throws
        // IOException.
        nativeShutdown(NativeToken);
        NativeToken = 0;
    }

    /**
     * Skip a specific number of bytes in the data stream
     *
     * @param n The number of bytes to skip
     * @return The actual number of bytes skipped
     */
    public synchronized long skip(long n) throws IOException
    {
        if (!isConnected())
            throw new IOException(UninitializedExceptionMessage);

        // No buffer read in yet, so there is nothing to skip
        if (ByteInputStream == null)
            return 0L;

        // Skips only within the current buffer and never fetches another, so it can return less
        // than n.
        return ByteInputStream.skip(n);
    }

    /**
     * Returns the length of this source of data
     *
     * @return A long value specifying the length (this is going to be the number of bytes in a buffer)
     */
    public synchronized long length() throws IOException
    {
        if (!isConnected())
            throw new IOException(UninitializedExceptionMessage);

        // This is the size of the current buffer only, not of the whole stream.
        if (CurrentBuffer != null)
            return CurrentBuffer.length;
        return 0L;
    }

    /**
     * Returns the current offset to the data stream.  Not supported by this source.
     *
     * @return A long representing our current offset
     */
    public synchronized long offset() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Seeks to a specified position in the data stream.  Not supported by this source;
     * always throws an exception.
     *
     * @param pos The location to seek to
     */
    public synchronized void seek(long pos) throws IOException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns whether or not random access seek is allowed in this source
     *
     * @return false
     */
    public boolean seekSupported()
    {
        return false;
    }

    /**
     * Returns whether this source is connected or not
     *
     * @return Whether we have a non-0 native token
     */
    public synchronized boolean isConnected()
    {
        // A zero token means not connected. initNativeToken sets it and close clears it.
        return NativeToken != 0;
    }

    /**
     * Initialize the native token
     *
     * @exception CaptureException Thrown if we were unable to successfully initialize this source
     */
    private synchronized void initNativeToken() throws CaptureException
    {
        try
        {
            // The CaptureException class is passed so that native code can throw it. It is looked
            // up once and cached. Records are discarded on overflow only when the request says
            // DISCARD_RECORDS.
            NativeToken = nativeInit(OriginalRequest.getLogFileName(), OriginalRequest.getMaxRecords(),
                MessageTypeToCapture, captureExceptionClass==null? (captureExceptionClass=findClassForLiteral("com.rallanix.kwe.workanalysis.CaptureLogOnMVSImpl$CaptureException")): captureExceptionClass, 
                OriginalRequest.getDiscardType() == CollectGCDataRequest.DISCARD_RECORDS);
        }
        catch (CaptureException _Ex)
        {
            // Message 88 records the log file name and the reason text before the exception is
            // passed on.
            LogMessageWriter.getLogMessageWriter().writeMessage(88, new String[] {OriginalRequest.getLogFileName(), _Ex.getCaptureFailureReason()} );
            throw _Ex;
        }
        // A zero token without an exception is also a failure, and it is reported with return code
        // 118.
        if (NativeToken == 0)
        {
            // Throw an exception to indicate that our init call was unsuccessful
            throw new CaptureException(118, 0);
        }
    }

    /**
     * Get the next available buffer from the native buffer captor
     *
     * @return The next buffer available
     * @exception CaptureException Thrown if we fail to get data
     */
    private synchronized byte[] getData() throws CaptureException
    {
        // Get access to the GC/AllMessages message queue manager
        byte[] NextBuffer = nativeGetData(NativeToken);

        if (Collector.LoggingEnabled)
        {
            // Buffers are dumped only when logging is on and a buffer actually arrived.
            if (NextBuffer != null)
            {
                AgentConnection.dumpBufferToLog(Collector.getCollector(), NextBuffer, "Next record received from DCB Capture Facility");
            }
        }

        return NextBuffer;
    }

    /**
     * Returns the messages missed from our native call
     *
     * @return The number of messages we have missed so far
     */
    private synchronized int getMessagesMissed()
    {
        return nativeGetMessagesMissed(NativeToken);
    }

    // ------------------------------------------------------------------------------------------------------------
    // Native methods
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Retrieve the next data record from the GC Queue
     *
     * @param token The token we are using for our native method
     *
     * @return A byte array containing all of the data that we captured as a buffer
     */
    private static native byte[] nativeGetData(long token) throws CaptureException;

    /**
     * Initialize the GC Source
     *
     * @param _LogFile The GC log to capture, taken from the Request
     * @param _MaxQueueSize The maximum number of records to buffer up
     * @param _MessageTypeViaGC The message type we are capturing
     * @param _CaptureExceptionClass The Java exception class that we throw for native exceptions
     * @param _DiscardRecords Whether we should discard records if we fall behind
     * @exception CaptureException Thrown if we fail to attach
     */
    private static native long nativeInit(String _LogFile, int _MaxQueueSize, int _MessageTypeViaGC,
    Class _CaptureExceptionClass, boolean _DiscardRecords) throws CaptureException;

    /**
     * Find out the number of messages that we have missed so far and then reset
     * the value to 0 in the native code
     *
     * @param token Our Native token
     * @return The number of messages that we have missed
     */
    private static native int nativeGetMessagesMissed(long token);

    /**
     * Shut down the GC source
     *
     * @param token The token we are using for our native method
     * @exception CaptureException Thrown if we fail to detach
     */
    private static native void nativeShutdown(long token) throws CaptureException;

    static Class captureExceptionClass;
    /**
     * A missing class becomes NoClassDefFoundError, so the failure is unchecked.
     */
    static Class findClassForLiteral(String className)
    {
        try { return Class.forName(className); } 
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
    /**
     * Exception that is thrown if we were unable to successfully capture a log
     */
    public static class CaptureException extends IOException implements ReturnCodeException
    {
        private int CaptureReturnCode;
        private int ReturnCode;

        /**
         * The return code defaults to 118, the same code used for a failed init.
         */
        public CaptureException(int _CaptureReturnCode)
        {
            CaptureReturnCode = _CaptureReturnCode;
            ReturnCode = 118;
        }

        public CaptureException(int _ReturnCode, int _CaptureReturnCode)
        {
            CaptureReturnCode = _CaptureReturnCode;
            ReturnCode = _ReturnCode;
        }

        public int getReturnCode()
        {
            return ReturnCode;
        }

        private String getCaptureFailureReason()
        {
            // Capture codes go up in steps of 4, starting at 4. For example, 12 / 4 - 1 = 2 gives
            // "No DEB". Only codes 4 through 63 map to one of the 15 entries.
            int ReasonIndex = (CaptureReturnCode / 4) - 1;
            return ErrorReason[ReasonIndex];
        }
    }

    /**
     * Text values for all of the errors we can get back from MVS.  These all start with the value of 4
     * and are incremented by 4 for each level of return code
     */
    private static final String[] ErrorReason = { "No Data",
                                                  "No TIOT",
                                                  "No DEB",
                                                  "No DCB",
                                                  "No DCB2",
                                                  "No Rtn",
                                                  "No Mod",
                                                  "Bad AM",
                                                  "No DD",
                                                  "Get Storage",
                                                  "Bad Parm",
                                                  "Bad Mode",
                                                  "No Com",
                                                  "Free Storage",
                                                  "Hook User" };
}
