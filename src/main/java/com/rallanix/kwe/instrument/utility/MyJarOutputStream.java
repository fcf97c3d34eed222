package com.rallanix.kwe.instrument.utility;

import java.io.IOException;
import java.io.OutputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Jar output stream that a class dump cannot close: close() does nothing, so several classes
 * can be written into one jar; reallyClose() closes the jar.
 */
public class MyJarOutputStream extends JarOutputStream
{
	public MyJarOutputStream(OutputStream _Out, Manifest _Manifest) throws IOException
	{
		super(_Out, _Manifest);
	}

	public void close()
	{
	}

	public void reallyClose() throws IOException
	{
		super.close();
	}
}
