package com.jclark.xml.parse.io;

import com.jclark.xml.parse.CharacterDataEvent;
import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.StartElementEvent;

import java.io.IOException;

/**
 * Stand-in for the ApplicationImpl class of James Clark's XP parser API: receives the parser's
 * events and ignores them; subclasses override the ones they need.
 */
public class ApplicationImpl
{
	public void startElement(StartElementEvent _Event) throws IOException
	{
	}

	public void endElement(EndElementEvent _Event) throws IOException
	{
	}

	public void characterData(CharacterDataEvent _Event) throws IOException
	{
	}
}
