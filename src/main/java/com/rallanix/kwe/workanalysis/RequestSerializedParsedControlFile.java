package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * This request is used by the collector to request serialized ParsedControlFile data
 * from AppServers it is collecting from.
 * 
 */
public class RequestSerializedParsedControlFile extends Request implements DataKeys {

	/**
	 * This request is used by the collector to request serialized ParsedControlFile
	 * data from an AppServer.
	 */
	public int getRequestType() {
		// This request carries no fields of its own; only the type and the common correlator id
		// are sent.
		return REQUESTTYPE_SERIALIZED_PARSED_CONTROL_FILE;
	}

	/**
	 * This method is used to reconstitute a RequestSerializedParsedControlFile
	 * object from the fields read off the given input stream.
	 *
	 * @param _InputStream The stream representing the original request
	 * @return TransportableData The new RequestSerializedParsedControlFile object.
	 */
	public static TransportableData build(EncodedDataInputStream _InputStream)
		throws IOException {
		// The correlator id read from the stream replaces the one the constructor assigned, so
		// replies can be matched to the sender's id.
		RequestSerializedParsedControlFile Data = new RequestSerializedParsedControlFile();
		Data.buildData(_InputStream);
		return Data;
	}
}
