package com.jclark.xml.parse;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the OpenEntity class of James Clark's XP parser API (not served by any registry):
 * an open document entity, i.e. its byte stream, the name used in messages, the base URL that
 * relative references resolve against and an optional encoding name (null lets the parser find it).
 */
public class OpenEntity
{
	private final InputStream InStream;
	private final String Location;
	private final URL Base;
	private final String Encoding;

	public OpenEntity(InputStream _InStream, String _Location, URL _Base, String _Encoding)
	{
		InStream = _InStream;
		Location = _Location;
		Base = _Base;
		Encoding = _Encoding;
	}

	public InputStream getInputStream()
	{
		return InStream;
	}

	public String getLocation()
	{
		return Location;
	}

	public URL getBase()
	{
		return Base;
	}

	public String getEncoding()
	{
		return Encoding;
	}
}
