package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * Defines a request that is used to tell the Workload Analysis collector that
 * a new control file has been specified.
 *
 */
public class ControlFileRequest extends Request {

	
	/**
	 * Adds no fields of its own; the request carries only its type and what the base class writes.
	 */
	protected void buildRequest()
	{}


	public int getRequestType()
	{
		return 16;
	}

	/**
	 * Creates a ControlFileRequest and fills it from the given input stream.
	 */
	public static TransportableData build(EncodedDataInputStream _InputStream)
		throws IOException
	{
		// The new instance's fields are read from the stream by buildData.
		ControlFileRequest data = new ControlFileRequest();
		data.buildData(_InputStream);
		return data;
	}
}
