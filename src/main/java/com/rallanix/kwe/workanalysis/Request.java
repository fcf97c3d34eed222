package com.rallanix.kwe.workanalysis;

import java.io.EOFException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the superclass that all requests from and responses to requests
 * extend.  The superclass includes a mechanism for picking apart requests
 * and responses using a RequestID.
 */
public abstract class Request extends TransportableData implements DataKeys {
	public static final int MISSING_NUMERIC_VALUE = -1;
	/**
	 * Each code is written first on the wire by buildData and read back by build, so it must match
	 * both a case in build and the subclass's getRequestType. Codes 0, 6 and 7 have no case in
	 * build, so such requests decode to null.
	 */
	public static final int REQUESTTYPE_UNKNOWN = 0;
	public static final int REQUESTTYPE_PING = 1;
	public static final int REQUESTTYPE_POLL = 2;
	public static final int REQUESTTYPE_INITIATECOLLECTION = 3;
	public static final int REQUESTTYPE_STOPCOLLECTION = 4;
	public static final int REQUESTTYPE_RESPONSE = 5;
	public static final int REQUESTTYPE_KILLTHREAD = 6;
	public static final int REQUESTTYPE_DUMPJVM = 7;
	public static final int REQUESTTYPE_COLLECTWORKLOAD = 8;
	public static final int REQUESTTYPE_STARTAPPTRACE = 9;
	public static final int REQUESTTYPE_STOPAPPTRACE = 10;
	public static final int REQUESTTYPE_COLLECTWORKLOADEXCEPTION = 11;
	public static final int REQUESTTYPE_DETAILEDTRACE = 12;
	public static final int REQUESTTYPE_STARTHEAPCOLLECTION = 13;
	public static final int REQUESTTYPE_ENABLEINSTRUMENTATION = 14;
	public static final int REQUESTTYPE_COLLECT_GCDATA = 15;
	public static final int REQUESTTYPE_SERIALIZED_PARSED_CONTROL_FILE = 16;
	public static final int REQUESTTYPE_CLASS_INFO = 17;
	public static final int REQUESTTYPE_SET_INFLIGHT_THRESHOLD = 18;
	public static final int REQUESTTYPE_SET_WORKLOAD_CAPTURE_PERCENT = 19;
	

	/**
	 * Fields are kept in three tables keyed by field number, one per value type. buildData writes
	 * them in the order numeric, string, byte array.
	 */
	private HashMap NumericKeyValuePairs = new HashMap();
	private HashMap StringKeyValuePairs = new HashMap();
	private HashMap ByteArrayKeyValuePairs = new HashMap();

	/**
	 * Each new request is given the next correlator id.
	 */
	public Request() {
		super();
		// The first request gets id 1. Requests rebuilt from a stream also take an id here, but it
		// is then overwritten when field 13 is read.
		setCorrelatorId(++NextCorrelatorId);
	}

	/**
	 * This instance method can be used to determine which type of request
	 * this is.
	 */
	public abstract int getRequestType();

	public final short getDataType() {
		return 1;
	}

	/**
	 * The request type is written first, then the fields. Order within each table follows HashMap
	 * iteration and is unspecified. The reader stores fields by key, so it does not depend on that
	 * order.
	 */
	protected final void buildData() throws IOException {
		// Save the Request type
		stringInt(getRequestType());

		// Iterate through all key-value pairs in the numeric key value pair table
		Iterator Iter = NumericKeyValuePairs.entrySet().iterator();
		while (Iter.hasNext()) {
			// Get the next entry
			Map.Entry NextEntry = (Map.Entry) Iter.next();
			// Extract the key and value
			Integer IntKey = (Integer) NextEntry.getKey();
			Long LongValue = (Long) NextEntry.getValue();
			// Define this field
			defineNumericField(IntKey, LongValue);
		}

		// Iterate through all key-value pairs in the string-key value pair table
		Iter = StringKeyValuePairs.entrySet().iterator();
		while (Iter.hasNext()) {
			// Get the next entry
			Map.Entry NextEntry = (Map.Entry) Iter.next();
			// Extract the key and value
			Integer IntKey = (Integer) NextEntry.getKey();
			String StringValue = (String) NextEntry.getValue();
			// Define this field
			if (StringValue != null) {
				defineStringField(IntKey, StringValue);
			}
		}

		// Iterate through all key-value pairs in the byte array key-value pair table
		Iter = ByteArrayKeyValuePairs.entrySet().iterator();
		while (Iter.hasNext()) {
			// Get the next entry
			Map.Entry NextEntry = (Map.Entry) Iter.next();
			// Extract the key and value
			Integer IntKey = (Integer) NextEntry.getKey();
			byte[] ByteArrayValue = (byte[]) NextEntry.getValue();
			// Define this field
			if (ByteArrayValue != null) {
				defineByteArrayField(IntKey, ByteArrayValue);
			}
		}
		// Subclass fields are written after all table fields.
		buildRequest();
	}
	
    protected void buildRequest() throws IOException {
		// optionally to be overridden by sub classes  

	}

	/**
	 * This function is called to convert an input stream into an incoming
	 * request.  It is normally called by the client or server code to
	 * build a request based on data received from a socket.
	 *
	 * @param _InputStream The stream to read the request from.
	 * @return TransportableData The newly constructed request, or null for an unknown type.
	 */
	protected static TransportableData build(EncodedDataInputStream _InputStream)
		throws IOException {
		// Initializing to null is used for readability and improving
		// error handling.
		TransportableData toReturn = null;

		// First, read the request type
		int RequestType = _InputStream.readInt();
		// The type has already been consumed from the stream. An unknown type returns null rather
		// than throwing, so callers must check for null.
		switch (RequestType) {
			case REQUESTTYPE_PING :
				toReturn = PingRequest.build(_InputStream);
				break;
			case REQUESTTYPE_POLL :
				toReturn = PollRequest.build(_InputStream);
				break;
			case REQUESTTYPE_INITIATECOLLECTION :
				toReturn = InitiateCollection.build(_InputStream);
				break;
			case REQUESTTYPE_STOPCOLLECTION :
				toReturn = StopCollection.build(_InputStream);
				break;
			case REQUESTTYPE_RESPONSE :
				toReturn = Response.build(_InputStream);
				break;
			case Request.REQUESTTYPE_COLLECTWORKLOAD :
				toReturn = CollectWorkloadRequest.build(_InputStream);
				break;
			case Request.REQUESTTYPE_STARTAPPTRACE :
				toReturn = StartAppTrace.build(_InputStream);
				break;
			case Request.REQUESTTYPE_STOPAPPTRACE :
				toReturn = StopAppTrace.build(_InputStream);
				break;
			case Request.REQUESTTYPE_COLLECTWORKLOADEXCEPTION :
				toReturn = CollectWorkloadExceptionRequest.build(_InputStream);
				break;
			case REQUESTTYPE_DETAILEDTRACE :
				toReturn = ModifyDetailedTrace.build(_InputStream);
				break;
			case REQUESTTYPE_STARTHEAPCOLLECTION :
				toReturn = StartHeapCollection.build(_InputStream);
				break;
			case REQUESTTYPE_ENABLEINSTRUMENTATION :
				toReturn = EnableInstrumentationRequest.build(_InputStream);
				break;
			case REQUESTTYPE_COLLECT_GCDATA :
				toReturn = CollectGCDataRequest.build(_InputStream);
				break;
			case REQUESTTYPE_SERIALIZED_PARSED_CONTROL_FILE :
				toReturn = RequestSerializedParsedControlFile.build(_InputStream);
				break;
			case REQUESTTYPE_CLASS_INFO :
				toReturn = RequestClassInfo.build(_InputStream);
				break;
			case REQUESTTYPE_SET_INFLIGHT_THRESHOLD :
				toReturn = SetInflightThresholdRequest.build(_InputStream);
				break;
			case REQUESTTYPE_SET_WORKLOAD_CAPTURE_PERCENT :
				toReturn = SetWorkloadCapturePercentRequest.build(_InputStream);
				break;
								
			default :
				toReturn = null;
		}
		return toReturn;
	}

	/**
	 * Shared by every Request subclass, including Response, so ids are unique across all request
	 * kinds within one class loader.
	 */
	private static long NextCorrelatorId = 0;

	/*
	* These fields are common to all requests.
	*/
	public final long getCorrelatorId() {
		// Field 13 holds the correlator id; returns -1 if it was never set.
		return getNumericValue(13);
	}

	protected void handleNumericField(int _Key, long _Value) {
	}

	public final void setCorrelatorId(long newCorrelatorId) {
		setValue(13, newCorrelatorId);
	}

	protected void setValue(int _Key, long _Value) {
		// Setting the same key again overwrites the earlier value.
		NumericKeyValuePairs.put(new Integer(_Key), new Long(_Value));
	}

	protected void setValue(int _Key, String _Value) {
		StringKeyValuePairs.put(new Integer(_Key), _Value);
	}

	protected void setValue(int _Key, byte[] _Value) {
		ByteArrayKeyValuePairs.put(new Integer(_Key), _Value);
	}

	public long getNumericValue(int _Key) {
		// A stored value of -1 cannot be told apart from a missing field.
		long ReturnValue = MISSING_NUMERIC_VALUE;
		try {
			Object FoundObject = NumericKeyValuePairs.get(new Integer(_Key));
			if (FoundObject != null) {
				Long FoundLong = (Long) FoundObject;
				ReturnValue = FoundLong.longValue();
			}
		} catch (java.lang.ClassCastException _Ex) {
			ReturnValue = MISSING_NUMERIC_VALUE;
		}
		return ReturnValue;
	}

	public String getStringValue(int _Key) {
		String ReturnValue = null;
		try {
			Object FoundObject = StringKeyValuePairs.get(new Integer(_Key));
			if (FoundObject != null) {
				ReturnValue = (String) FoundObject;
			}
		} catch (java.lang.ClassCastException _Ex) {
			ReturnValue = null;
		}
		return ReturnValue;
	}

	public byte[] getByteArrayValue(int _Key) {
		byte[] ReturnValue = null;
		try {
			Object FoundObject = ByteArrayKeyValuePairs.get(new Integer(_Key));
			if (FoundObject != null) {
				ReturnValue = (byte[]) FoundObject;
			}
		} catch (java.lang.ClassCastException _Ex) {
			ReturnValue = null;
		}
		return ReturnValue;
	}

	/**
	 * Reads type, key and value triples until the stream is exhausted. Type 1 is a long, 2 a
	 * string and 3 a byte array, matching the three tables.
	 */
	public void buildData(EncodedDataInputStream _InputStream)
		throws IOException {
		try {
			while (true) {
				// Read the next type -- if none, we're done!
				int NextType = _InputStream.readIntWithEOF();
				// A negative type means no more data. An EOFException in the middle of a field is
				// also swallowed, so only the fields read before it stay set.
				if (NextType < 0)
					break;
				// There is a type -- fetch the keyword itself.
				int NextKey = _InputStream.readInt();

				// Long?
				if (NextType == 1) {
					long NextValue = _InputStream.readLong();
					setValue(NextKey, NextValue);
					// String?
				} else if (NextType == 2) {
					String NewString =
						TransportableData.getStringFromDataInput(_InputStream);
					setValue(NextKey, NewString);
					// Byte Array?
				} else if (NextType == 3) {
					byte[] NewByteArray =
						TransportableData.getByteArrayFromDataInput(_InputStream);
					setValue(NextKey, NewByteArray);
					// No recognizable type.
				} else {
					// An unrecognised type stops decoding with an unchecked exception rather than
					// an IOException.
					throw new java.lang.IllegalArgumentException();
				}
			}
		} catch (java.io.EOFException _Ex) {
			// What we want!
		}
	}
}
