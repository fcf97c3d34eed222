package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * This is the class that is used to represent replies to requests.
 *
 */
public class Response extends Request {
	/**
	 * Both values go in field 14. Any other value, including -1 when the field is missing, must be
	 * treated as bad.
	 */
	public static final int IS_BAD = 1;
	public static final int IS_GOOD = 2;

	/**
	 * A no-arg constructor used to reconstruct responses when they
	 * are received from either the client or server.
	 */
	public Response() {
		super();
	}

	/**
	 * Responses can say if something is good or bad.  If this returns
	 * IS_BAD (or something other than IS_GOOD), then there was an error
	 * of some type.  The error code is supplied in the response data.
	 *
	 * @return int The response code.
	 */
	public int getIsOK() {
		// The cast keeps only the low 32 bits; values set through the constructors are ints, so
		// nothing is lost.
		return (int) getNumericValue(14);
	}

	/**
	 * The numeric data that was supplied with the response.  This may be
	 * a status code.
	 *
	 * @return long The data passed in the Response Data field.
	 */
	public long getResponseData() {
		return getNumericValue(15);
	}

	/**
	 * The string data that was supplied with the response.
	 *
	 * @return String The data passed in the Response Data field.
	 */
	public String getResponseDataString() {
		// Field 28 holds the optional string; null when it is absent or was never set.
		return getStringValue(28);
	}

	
	/**
	 * What kind of request am I?
	 */
	public int getRequestType() {
		return REQUESTTYPE_RESPONSE;
	}

	/**
	 * This constructor is used to build a new response with two pieces of data:
	 * The first is if OK is good or bad.  The second is an indication of what
	 * is bad.
	 *
	 * @param _IsOK The IS_BAD or IS_GOOD indication.
	 * @param _ResponseData An indication of what is bad or good.
	 */
	public Response(int _IsOK, long _ResponseData) {
		super();
		// Field 14 holds the status and field 15 the data. These keys must match getIsOK and
		// getResponseData.
		setValue(14, _IsOK);
		setValue(15, _ResponseData);
	}

	/**
	 * This constructor is used to build a new response with three pieces of data:
	 * The first is if OK is good or bad.  The second is an indication of what
	 * is bad.  The third is some string data tacked on, most likely to describe
	 * the bad condition.
	 *
	 * @param _IsOK The IS_BAD or IS_GOOD indication.
	 * @param _ResponseData An indication of what is bad or good.
	 * @param _ResponseString Additional responsse data (e.g., a string describing the error)
	 */
	public Response(int _IsOK, long _ResponseData, String _ResponseString) {
		this(_IsOK, _ResponseData);
		// A null string is stored but skipped when the response is sent.
		setValue(28, _ResponseString);
	}

	public void setResponseDataString(String _ResponseString) {
		setValue(28, _ResponseString);
	}

	public static TransportableData build(EncodedDataInputStream _InputStream)
		throws IOException {
		// The no-arg constructor is used, so every field comes from the stream.
		Response Data = new Response();
		Data.buildData(_InputStream);
		return Data;
	}
}
