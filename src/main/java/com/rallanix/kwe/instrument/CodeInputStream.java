package com.rallanix.kwe.instrument;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream for the exiting Java byte code array.  To be used in conjunction with 
 * an associated CodeOutputStream.
 */
public class CodeInputStream extends InputStream
{
	private byte[] CodeArray;
	private int CurrentIndex;

	/**
	 * Returns each byte as a value from 0 to 255, and -1 at the end, as InputStream requires.
	 */
	public int read() throws IOException
	{
		//return -1 to indicate the end of the stream was reached:
		if (CurrentIndex >= CodeArray.length) 
		{
			return -1;
		}
		else
		{
			//We have been called by core Java functions. If we get a negative number,
			//convert it to what Java expects it should be, which is an unsigned byte 
			//value represented by an int.

			int Return = (int)CodeArray[CurrentIndex];

			if (Return < 0)
			{
				// For example, the byte -54 becomes 202.
				Return = 256 + Return; //convert to expected return value ranging from 0 to 255
			}

			CurrentIndex++;

			return Return;
		}
	}

	public CodeInputStream(byte[] _CodeArray)
	{
		CodeArray = _CodeArray;
		CurrentIndex = 0;
	}
}
