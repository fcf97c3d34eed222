package com.rallanix.kwe.instrument;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * An OutputStream for the exiting Java byte code.  To be used in conjunction with 
 * an associated CodeInputStream.
 */
public class CodeOutputStream extends OutputStream
{
	/**
	 * Written bytes are appended to the Vector the caller supplied.
	 */
	private Vector CodeVector;

	public CodeOutputStream(Vector _CodeVector)
	{
		CodeVector = _CodeVector;
	}
	/**
	 * Appends the low-order byte of <code>b</code> to the
	 * code <code>Vector</code>.
	 *
	 * @param       b   the int being written.
	 * 
	 * @exception       java.io.IOException
	 */
	public void write(int b) throws IOException
	{
		// Only the low 8 bits are kept; for example, 256 is stored as 0 and 255 as -1.
		Byte NewByte = new Byte(new Integer(b).byteValue());

		CodeVector.add(NewByte);
	}
}
