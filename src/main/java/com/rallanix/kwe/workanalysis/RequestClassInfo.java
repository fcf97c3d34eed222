package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * This request is used by operator to get class info for a given class..
 * 
  */
public class RequestClassInfo extends Request implements DataKeys {

	/**
	 * No argument constructor
	 */
	public RequestClassInfo() {
		// Used by build; the class name then arrives as string field 1140 from the stream.
		super();
	}


	/**
	 * constructor
	 */
	public RequestClassInfo(String _ClassName) {
		super();
		// Field 1140 carries the class name. A null name is stored but not transmitted, so
		// getClassName returns null on the receiving side.
		setValue(1140, _ClassName);
	}
 	
	/**
	 * This request  class is used by the collector to request information 
	 * about a given AppServer's  class, etc.
	 */
	public int getRequestType() {
		return REQUESTTYPE_CLASS_INFO;
	}


	/**
	 * Return the class name requested.
	 * 
	 */
	protected String getClassName() {
		return getStringValue(1140);
	}

	/**
	 * This method is used to reconstitute a RequestClassInfo object from
	 * the fields read off the given input stream.
	 *
	 * @param _InputStream The stream representing the original request
	 * @return TransportableData The new RequestClassInfo object.
	 */
	public static TransportableData build(EncodedDataInputStream _InputStream)
		throws IOException {
		// Fields read from the stream, including correlator id 13, replace the id assigned by the
		// constructor.
		RequestClassInfo Data = new RequestClassInfo();
		Data.buildData(_InputStream);
		return Data;
	}
}
