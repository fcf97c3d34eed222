/*
 * Request of type 21 carrying a file name read under key 1330; build creates one from an encoded
 * stream.
 */
package com.rallanix.kwe.workanalysis;

public class RefreshInstrumentationFileRequest
	extends Request
{
	protected RefreshInstrumentationFileRequest()
	{
	}
	
	public int getRequestType()
	{
		return 21;
	}
	
	protected String getFileName()
	{
		return getStringValue(1330);
	}
	public static TransportableData build(EncodedDataInputStream _InputStream)
		throws java.io.IOException
	{
		RefreshInstrumentationFileRequest Data = new RefreshInstrumentationFileRequest();
		// Populates the values from the stream before returning; I/O failures propagate to the
		// caller.
		Data.buildData(_InputStream);
		return Data;
	}
}
