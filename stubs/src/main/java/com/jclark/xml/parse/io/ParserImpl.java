package com.jclark.xml.parse.io;

import com.jclark.xml.parse.CharacterDataEvent;
import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.OpenEntity;
import com.jclark.xml.parse.ParseLocation;
import com.jclark.xml.parse.StartElementEvent;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the ParserImpl class of James Clark's XP parser API, handing on to the JDK's SAX
 * parser: non-validating, and no external DTD or entity is fetched (each reads as empty).
 */
public class ParserImpl implements Parser
{
	/**
	 * The JDK's own parser is named, so that no parser class on the class path has to be defined
	 * (and perhaps instrumented) while a control file is read.
	 */
	private static final String JDK_SAX_PARSER_FACTORY =
		"com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl";

	private ApplicationImpl Application = new ApplicationImpl();

	public void setApplication(ApplicationImpl _Application)
	{
		Application = _Application;
	}

	public void parseDocument(OpenEntity _Entity) throws IOException
	{
		InputSource Source = new InputSource(_Entity.getInputStream());
		String Location = _Entity.getLocation();
		Source.setSystemId(_Entity.getBase() != null ? _Entity.getBase().toString() : Location);
		Source.setEncoding(_Entity.getEncoding());
		try
		{
			SAXParserFactory Factory = SAXParserFactory.newInstance(JDK_SAX_PARSER_FACTORY, null);
			Factory.setValidating(false);
			Factory.setNamespaceAware(false);
			Factory.newSAXParser().parse(Source, new Handler());
		}
		catch (SAXParseException _Ex)
		{
			if (_Ex.getException() instanceof IOException)
				throw (IOException) _Ex.getException();
			throw new IOException(Location + ":" + _Ex.getLineNumber() + ":" + _Ex.getColumnNumber()
				+ ": " + _Ex.getMessage());
		}
		catch (SAXException _Ex)
		{
			if (_Ex.getException() instanceof IOException)
				throw (IOException) _Ex.getException();
			throw new IOException(Location + ": " + _Ex.getMessage());
		}
		catch (ParserConfigurationException _Ex)
		{
			throw new IOException(_Ex.toString());
		}
	}

	/**
	 * Turns the SAX callbacks into the application's events; an IOException the application
	 * throws travels inside a SAXException and is unwrapped by parseDocument.
	 */
	private class Handler extends DefaultHandler
	{
		private Locator DocumentLocator;

		public void setDocumentLocator(Locator _Locator)
		{
			DocumentLocator = _Locator;
		}

		public InputSource resolveEntity(String _PublicId, String _SystemId)
		{
			return new InputSource(new StringReader(""));
		}

		public void startElement(String _Uri, String _LocalName, String _QName, Attributes _Attributes)
			throws SAXException
		{
			String[] Names = new String[_Attributes.getLength()];
			String[] Values = new String[Names.length];
			for (int i = 0; i < Names.length; i++)
			{
				Names[i] = _Attributes.getQName(i);
				Values[i] = _Attributes.getValue(i);
			}
			int Line = DocumentLocator != null ? DocumentLocator.getLineNumber() : -1;
			try
			{
				Application.startElement(new StartElementEvent(_QName, Names, Values, new ParseLocation(Line)));
			}
			catch (IOException _Ex)
			{
				throw new SAXException(_Ex);
			}
		}

		public void endElement(String _Uri, String _LocalName, String _QName) throws SAXException
		{
			try
			{
				Application.endElement(new EndElementEvent(_QName));
			}
			catch (IOException _Ex)
			{
				throw new SAXException(_Ex);
			}
		}

		public void characters(char[] _Chars, int _Start, int _Length) throws SAXException
		{
			try
			{
				Application.characterData(new CharacterDataEvent(_Chars, _Start, _Length));
			}
			catch (IOException _Ex)
			{
				throw new SAXException(_Ex);
			}
		}
	}
}
