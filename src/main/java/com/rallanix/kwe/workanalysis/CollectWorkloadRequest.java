package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
* Define the CollectWorkloadRequest class.  This class represents
* a Request to begin gathering sample data.
*/
public class CollectWorkloadRequest extends Request implements DataKeys
{
	/**
	 * Values that getShouldCollectOnAllCalls is expected to return.
	 */
	public static final int SHOULD_COLLECT_ON_ALL_CALLS_NO = 0;
	public static final int SHOULD_COLLECT_ON_ALL_CALLS_YES = 1;
	
	/**
	 * Get the shouldCollectOnAllCalls value
	 */	
	 public int getShouldCollectOnAllCalls()
	 {
	 	// The numeric value under key 652 is cast to int; compare it with the
	 	// SHOULD_COLLECT_ON_ALL_CALLS constants above.
	 	return (int) getNumericValue(652);
	 }
	 
	 /**
	  * Get the workload class mask string
	  */
	 public String getWorkloadClassMasks()
	 {
	 	return getStringValue(651);
	 }
	 	
	 
	/**
	 * Get the request id from the data
	 */
	 public int getRequestType()
	 {
	 	// Fixed request type id; EnableInstrumentationRequest overrides it with its own id.
	 	return 8;
	 }
	/**
	 * Build a CollectWorkloadRequest from data in the EncodedDataInputStream.
	 *
	 * @param _InputStream The EncodedDataInputStream containing the data.
	 * @return The CollectWorkloadRequest built from the data in the stream.
	 * @throws IOException if there is a problem accessing or decoding the data.
	 */
	public static TransportableData build(EncodedDataInputStream _InputStream) throws IOException
	{
		CollectWorkloadRequest Data = new CollectWorkloadRequest();
		// Fills the new request from the stream; on IOException no request is returned.
		Data.buildData(_InputStream);
		return Data;
	}
	/**
	 * Class type letters under key 650, the same key EnableInstrumentationRequest writes.
	 */
	public String getWorkloadTypes()
	{
		return getStringValue(650);
	}
}
