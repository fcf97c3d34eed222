package com.jclark.xml.parse;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the EntityManagerImpl class of James Clark's XP parser API: only the file-to-URL
 * conversion its callers use.
 */
public class EntityManagerImpl
{
	/**
	 * Returns the file URL of the absolute form of _File.
	 */
	public static URL fileToURL(File _File) throws MalformedURLException
	{
		return _File.getAbsoluteFile().toURI().toURL();
	}
}
