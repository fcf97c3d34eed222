package com.rallanix.kwe.workanalysis;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * This class is used to interface to a native profiler. It initializes the profiler through
 * native methods, forwards collection requests to it and hands the samples it produces to the
 * Collector.
 */

class Profiler implements SampleSource
{
    public static class UnableToInitialize extends Exception
    {
        private UnableToInitialize()
        {
        }
    }
    /**
     * Only one Profiler may exist per JVM. It is recorded here only after native initialization
     * succeeds.
     */
    private static Profiler TheProfiler=null;

    private static boolean NativeLibraryAvailable=false;
    private long ProfilerToken;
    
    static
    {
        // Any Throwable while loading the native library, such as UnsatisfiedLinkError, leaves the
        // flag false, so every later construction throws UnableToInitialize.
        try 
        {		
            Globals.loadLibrary();
	    
    	    NativeLibraryAvailable=true;
        } 
        catch (Throwable _Ex) 
        {
            NativeLibraryAvailable=false;
        }
    }
    
    public Profiler(String _InitProfilerString, Collector _TheCollector) throws UnableToInitialize
    {
        if (!NativeLibraryAvailable ||
        	(TheProfiler != null))
        {
            throw new UnableToInitialize();
        }
        // A zero token means native initialization failed. TheProfiler is set only after a nonzero
        // token, so a failed attempt does not block a later one.
        ProfilerToken=InitProfiler(_InitProfilerString, _TheCollector);
        if (ProfilerToken == 0)
        {
            throw new UnableToInitialize();
        }
        TheProfiler=this;
    }

    /** This is the implementation of the returnSamples method in the SampleSource interface. The
     * samples are obtained from the native profiler and handed to the handler.
     * 
     * @param _Handler
     * @param _IntervalTime
     * @param _PollRequest
     * @throws SampleCollectionInterrupted
     */
    public void returnSamples(CollectedDataHandler _Handler, int _IntervalTime,
	    Request _PollRequest) throws SampleCollectionInterrupted
    {
	// The request is cast to PollRequest, so any other Request type throws ClassCastException.
	byte ProfilerSamples[] = getProfilerData(ProfilerToken,
		_IntervalTime, (PollRequest) _PollRequest);
	extractProfilerSamples(ProfilerSamples, _Handler);
    }

    /**
     * This method handles the external initiate collection request. This method simply takes
     * the parts from the InitiateCollection object and invokes the native method handleInitiateCollection
     * 
     * @param _ICRequest InitiateCollection request received from the Collector
     */
    protected long handleInitiateCollection(InitiateCollection _ICRequest)
    {
	return (handleInitiateCollection(ProfilerToken, _ICRequest.getType(),
		_ICRequest.getCollectionInterval(),
		_ICRequest.getCPUSamplingInterval(),
		_ICRequest.getClassMasks(), _ICRequest.getMethodMasks()));
    }

    /**
     * This native method passes the InitiateCollection request details to the native profiler.
     * 
     * @param profilerToken Profiler token that is first handed to the Profiler through the
     *                       Profiler constructor
     * @param type Type of data the Collector requests the profiler to generate
     * @param collectionInterval Work collection time interval
     * @param cpuSamplingInterval profiler polling interval requested by the collector
     * @param classMasks masks specifying classes to include
     * @param methodMasks masks specifying method to include
     * @return Profiler status after processing of the InitiateCollection request
     */
    private native long handleInitiateCollection(long profilerToken, int type,
	    int collectionInterval, int cpuSamplingInterval, String classMasks,
	    String methodMasks);

    /**
     * This method is passes external collector StopCollection request details to the
     * native profiler.
     * 
     * @param _Req collector request passed to the profiler
     */
    protected long handleStopCollection(StopCollection _Req)
    {
	return handleStopCollection(ProfilerToken);
    }

    /**
     * This native method passes the StopCollection request to the native profiler.
     * 
     * @param profilerToken Profiler token received at the initialization of the profiler
     */
    private native long handleStopCollection(long profilerToken);

    /**
     * This native method initializes the native profiler.
     * 
     * @param initProfilerString
     * @param theCollector
     * @return profiler token; 0 if the profiler initialization failed
     */
    private native long InitProfiler(String initProfilerString,
	    Collector theCollector);

    /**
     * This native method requests the profiler to send information about the collected
     * intervalTime
     * 
     * @param profilerToken Profiler token received at the initialization of the profiler
     * @param intervalTime collection interval time
     * @param pollRequest Collection poll request
     * @return an array of information about the collection interval - this is the format
     *                     that is understood by the collector to process polling sampling data.
     * @throws SampleCollectionInterrupted collection has been interrupted
     */
    private native byte[] getProfilerData(long profilerToken,
	    int intervalTime, PollRequest pollRequest)
	    throws SampleCollectionInterrupted;

    /**
     * Extract profiler samples from the data received by the collector
     * from the profiler using Java primitives.
     *
     * @param _ProfilerSampleArray
     * @param _Handler
     * @throws SampleCollectionInterrupted
     */
    static void extractProfilerSamples(byte[] _ProfilerSampleArray,
	    CollectedDataHandler _Handler) throws SampleCollectionInterrupted
    {
	ByteArrayInputStream ByteArrayStream = new ByteArrayInputStream(
		_ProfilerSampleArray);
	DataInputStream InStream = new DataInputStream(ByteArrayStream);
	try
	{
	    // The loop ends only by exception. EOFException from readInt at the end of the buffer is
	    // the normal exit.
	    while (true)
	    {
		// The buffer is a sequence of records, each a big-endian int length followed by that many
		// bytes. For example, 00 00 00 02 followed by two bytes yields one 2-byte array for the
		// handler.
		int SizeOfNextArray = InStream.readInt();
		byte[] NextArray = new byte[SizeOfNextArray];
		InStream.read(NextArray);
		_Handler.handleSamples(NextArray);
	    }
	}
	catch (EOFException _EOF)
	{
	    // We just drop through - this is EOF.
	}
	catch (IOException _Ex)
	{
	    // Other I/O errors stop extraction. Arrays already handed over stay with the handler, and
	    // the error is logged only when exception logging is on.
	    if (Collector.LoggingEnabledExceptions)
	    {
		Collector.writeToLog("Exception " + _Ex.toString()
			+ " caught by Collector.extractProfilerSamples()");
		_Ex.printStackTrace(Collector.getCollector().getLogger()
			.getPrintWriter());
	    }
	}
    }

    /**
     * returns a boolean value indicating whether the profiler is active.
     * 
     * @return boolean indicating whether profiler is active
     */
    protected static boolean isProfilerActive()
    {
	// TheProfiler is never reset in this class, so this stays true once a Profiler has been built.
	return (TheProfiler != null);
    }

    static Class objectClass;

    /**
     * @param targetObjects target objects for which we need to obtain reference objects
     * @return objects referring to the target objects
     * @see com.rallanix.kwe.workanalysis.SampleSource#getReferencesToObjects(Object[])
     */
    public Object[] getReferencesToObjects(Object[] targetObjects)
    {
	// The Object class is looked up on first use and cached in a static field for later calls.
	return getReferencesToObjectsNative(ProfilerToken, targetObjects,
		objectClass == null ? (objectClass = lookupClass("java.lang.Object"))
			: objectClass);
    }

    private static native Object[] getReferencesToObjectsNative(
	    long profilerToken, Object[] targetObjects, Class objectClass);

    /**
     * This native method requests the profiler to send information about a given object size
     * 
     * @param objectToSize Object who's size is requested
     * @return an estimate of the memory allocated by virtue of objectToSize existence
     * 
     */
    public native int getObjectSize(Object objectToSize);

    /**
     * Looks up a class by name, wrapping a missing class in a NoClassDefFoundError.
     * @param name : class name to find.
     * @return the class
     */
    static Class lookupClass(String name)
    {
	try
	{
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e)
	{
	    // Converts the checked exception to an Error so callers need not declare it. The exception
	    // message is kept.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
