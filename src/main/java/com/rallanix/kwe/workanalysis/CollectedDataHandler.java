package com.rallanix.kwe.workanalysis;

/**
 * Define the CollectedDataHandler interface.  This interface defines the methods that a
 * class must implement to accept Sample objects and byte[] buffers from the Collector
 */
public interface CollectedDataHandler extends WorkloadPoolManager
{
	/**
	 * Process a single Sample object.
	 *
	 * @param _Sample The Sample object to be processed.
	 * @throws SampleCollectionInterrupted if this request has been canceled by the calling application.
	 */
	public void handleSamples(Sample _Sample) throws SampleCollectionInterrupted;

	/**
	 * Process a buffer of bytes representing one or more Sample objects.
	 *
	 * @param _Bytes The byte buffer containing the data.
	 * @throws SampleCollectionInterrupted if this request has been canceled by the calling application.
	 */
	public void handleSamples(byte[] _Bytes) throws SampleCollectionInterrupted;
}
