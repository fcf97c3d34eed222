package com.rallanix.kwe.workanalysis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public abstract class TransportableData {
	public static final short DATATYPE_UNKNOWN = 0;
	public static final short DATATYPE_REQUEST = 1;
	public static final short DATATYPE_SAMPLE = 2;
	public static final short ENCODING_ASCII = 0; 
	public static final short ENCODING_EBCDIC = 1; 
	
	public static final int FIELDTYPE_NUMERIC = 1;
	public static final int FIELDTYPE_STRING = 2;
	public static final int FIELDTYPE_BYTEARRAY = 3;
	private ByteArrayOutputStream MyByteArray = null;
	private DataOutputStream MyDataOutputStream = null;

	
	static {
		try {
			com.rallanix.kwe.workanalysis.Globals.loadLibrary();
		} catch (UnsatisfiedLinkError _Ex) {
			// The native library may be unavailable; continue without it.
		}
	}

	protected final void stringInt(int _IntToStream) throws IOException {
		MyDataOutputStream.writeInt(_IntToStream);
	}
	
	/**
	 * Add a numeric field of type::
	 * <UL>
	 * <LI>fieldType
	 * <LI>key
	 * <LI>Number
	 * </UL>
	 *  
	 * @param _Key is the Standard Key identifying the meaning of this field
	 * @param _Value is the numeric value of the field.
	 */
	protected final void defineNumericField(int _Key, long _Value) throws IOException {
		stringInt(FIELDTYPE_NUMERIC);
		stringInt(_Key);
		MyDataOutputStream.writeLong(_Value);
	}
	
	protected abstract void buildData() throws IOException;
	public abstract short getDataType();
	
	/**
	 * Add a string field of type::
	 * 
	 * <UL>
	 * <LI>fieldtype
	 * <LI>key
	 * <LI>length
	 * <LI>value
	 * </UL>
	 * 
	 * @param _Key is the standard Key identifying the meaning of this field
	 * @param _Value is the String value of this field
	 */
	
	protected final void defineStringField(int _Key, String _Value) throws IOException {
		MyDataOutputStream.writeInt(FIELDTYPE_STRING);
		MyDataOutputStream.writeInt(_Key);
		MyDataOutputStream.writeInt(_Value.length());
		byte[] AsciiChars = new byte[_Value.length()];
		char[] CharArray = _Value.toCharArray();
		for (int i = 0; i < AsciiChars.length; i++) {
			AsciiChars[i] = (byte) CharArray[i];
		}
		MyDataOutputStream.write(AsciiChars, 0, AsciiChars.length);
	}

	/**
	 * Add a byte[] field of type::
	 * <UL>
	 * <LI>fieldtype
	 * <LI>key
	 * <LI>length
	 * <LI>value
	 * </UL>
	 *
	 * @param _Key   is the standard Key identifying the meaning of this field
	 * @param _Value is the byte array value of this field
	 */
	protected final void defineByteArrayField(int _Key, byte[] _Value) throws IOException {
		MyDataOutputStream.writeInt(FIELDTYPE_BYTEARRAY);
		MyDataOutputStream.writeInt(_Key);
		MyDataOutputStream.writeInt(_Value.length);
		MyDataOutputStream.write(_Value,0,_Value.length);
	}

	/**
	 * Call this method to actually get the bytes corresponding to the sample
	 * @return the encoded bytes, or null if building them failed
	 */
	public final byte[] getByteArray() {
		byte[] ReturnByteArray = null;
		try {
			if (MyByteArray != null) {
				MyByteArray.reset(); // Reset the stream 
			} else {
				MyByteArray = new ByteArrayOutputStream();
				MyDataOutputStream = new DataOutputStream(MyByteArray);
			}
			try {
				MyDataOutputStream.writeShort(ENCODING_ASCII);
				MyDataOutputStream.writeShort(getDataType());
				
				buildData();
			} catch (IOException _Ex) {
				Collector.writeToLog("IOException caught building sample");
				return null; 
			}
			
			ReturnByteArray = MyByteArray.toByteArray();
		} 
		catch (Throwable _Ex) {
			Collector.writeToLog("TransportableData.getByteArray caught exception " + 
					_Ex.toString());
			_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
		}
		return ReturnByteArray;
	}
	
	public static TransportableData buildFromByteArray(byte[] _Array) {
		TransportableData pToReturn = null;
		ByteArrayInputStream MyInputStream = new ByteArrayInputStream(_Array);
		EncodedDataInputStream MyDataStream = new EncodedDataInputStream(MyInputStream);
		try {
			short Encoding = MyDataStream.readShort();
			MyDataStream.setEncoding(Encoding);
			short DataType = MyDataStream.readShort();

			switch (DataType) {
			case DATATYPE_REQUEST:
				pToReturn = Request.build(MyDataStream);
				break;
			case DATATYPE_SAMPLE:
				pToReturn = Sample.build(MyDataStream);
				break;
			default:
				break;
			}
		} catch (IOException _Ex) {
			Collector.writeToLog("Unable to build TransportableData due to IOException " +
					_Ex.toString());
		}
		return pToReturn;
	}
	
	
	//
	// JNI function used to convert character arrays between encodings
	// 
	private static native byte[] convertText(byte[] _ByteArray, int _Encoding, int _Option);

	protected static String getStringFromDataInput(DataInput _DataInput) 
	throws java.io.IOException, java.io.EOFException {
		int StringLength = _DataInput.readInt();
		byte[] StringByteArray = new byte[StringLength];
		_DataInput.readFully(StringByteArray);
		if (_DataInput instanceof EncodedDataInputStream) {
			EncodedDataInputStream EncodedStream = (EncodedDataInputStream)_DataInput;
			if (EncodedStream.getEncoding() != ENCODING_ASCII) {
				StringByteArray = TransportableData.convertText(StringByteArray, EncodedStream.getEncoding(), 0);
			}
		}
		char[] CharArray = new char[StringLength];
		for (int i = 0; i < StringLength; i++) {
			CharArray[i] = (char) StringByteArray[i];
		}
		return new String(CharArray); 
	}

	protected static byte[] getByteArrayFromDataInput(DataInput _DataInput)
			throws java.io.IOException, java.io.EOFException {
		int ArrayLength = _DataInput.readInt();
		byte[] ByteArray = new byte[ArrayLength];
		_DataInput.readFully(ByteArray);
		return ByteArray;
	}


	protected void handleNumericField(int _Key, long _Value) {
		
	}

	protected void handleStringField(int _Key, String _Value) {
		
	}

}
