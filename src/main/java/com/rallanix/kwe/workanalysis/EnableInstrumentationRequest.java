package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
* Define the EnableInstrumentationRequest class.  This class represents
* a Request to enable instrumentation classes.
*/
public class EnableInstrumentationRequest extends CollectWorkloadRequest implements DataKeys
{
	/**
	 * Create an empty EnableInstrumentationRequest object.
	 */
	public EnableInstrumentationRequest()
	{
	}
	/**
	 * Stores values under the keys the getters read: 650 for types, 651 for masks, 653 for level.
	 */
	public EnableInstrumentationRequest(String _ClassTypes,String _ClassMasks, int _InstrumentationLevel)
	{
		setValue(650,_ClassTypes);
		setValue(651,_ClassMasks);
		setValue(653,_InstrumentationLevel);
	}

	/**
	 * Get the instrumentation level.
	 */
	public byte getInstrumentationLevel()
	{
		// Narrowing to byte wraps values outside -128..127; for example, 200 becomes -56.
		return (byte) getNumericValue(653);
	}

	/**
	 * Get the requestType value.
	 */
	 public int getRequestType()
	 {
	 	// Overrides the type id 8 inherited from CollectWorkloadRequest.
	 	return 14;
	 }
	/**
	 * Build a EnableInstrumentationRequest from data in the EncodedDataInputStream.
	 *
	 * @param _InputStream The EncodedDataInputStream containing the data.
	 * @return The EnableInstrumentationRequest built from the data in the stream.
	 * @throws IOException if there is a problem accessing or decoding the data.
	 */
	public static TransportableData build(EncodedDataInputStream _InputStream) throws IOException
	{
		EnableInstrumentationRequest Data = new EnableInstrumentationRequest();
		Data.buildData(_InputStream);
		return Data;
	}
}
