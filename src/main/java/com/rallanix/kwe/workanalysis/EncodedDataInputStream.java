package com.rallanix.kwe.workanalysis;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Defines a DataInputStream that keeps an encoding value and can read
 * an int without failing at the end of the data.
 */
public class EncodedDataInputStream extends DataInputStream
{
	private int Encoding;
	private InputStream _InStream;

	/**
	 * Creates an EncodedDataInputStream.
	 *
	 * @param in The stream to use as input.
	 */
	protected EncodedDataInputStream(InputStream in)
	{
		super(in);
		// The raw stream is kept so that readIntWithEOF can ask it how many bytes are available.
		_InStream = in;
	}

	/**
	 * Get the encoding for this stream.
	 *
	 * @return The encoding value to use for this stream.
	 */
	protected int getEncoding()
	{
		return Encoding;
	}
	
	/**
	 * Set the encoding for this stream.
	 *
	 * @param newEncoding The encoding value to use for this stream.
	 */
	protected void setEncoding(int newEncoding)
	{
		Encoding = newEncoding;
	}
	
	/**
	 * Read a 4-byte integer from the input stream if four bytes
	 * are available.
	 * 
	 * @return	The next four bytes of the input stream as an int, 
	 *       	or -1 if fewer than four bytes are available.
	 * @throws IOException  if an I/O error occurs.
	 */
	protected final int readIntWithEOF() throws IOException
	{
		// When fewer than four bytes are available, nothing is consumed. A returned -1 cannot be
		// told apart from a stored int of -1.
		if(_InStream.available() >= 4)
		{
			return readInt();
		}
		else
		{
			return -1;
		}
	}
}
