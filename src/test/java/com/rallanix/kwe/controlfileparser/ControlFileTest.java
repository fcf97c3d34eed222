/*
 * Writes control files into a temporary folder and reads them through Parser and
 * getMainParsedControlFile, checking the answers and the error paths. Before each main read, the
 * static cache is reset by reflection, the file is named through a system property, and stdout is
 * captured into Printed so the KWEWA message codes can be checked. stdout is restored after each
 * test.
 */
package com.rallanix.kwe.controlfileparser;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The instrumentation control file: parsed, validated and merged with its user file as
 * getMainParsedControlFile does it, and its error paths.
 */
public class ControlFileTest
{
	@Rule
	public TemporaryFolder Dir = new TemporaryFolder();
	private final PrintStream Out = System.out;
	private final ByteArrayOutputStream Printed = new ByteArrayOutputStream();

	@After
	public void restore()
	{
		System.setOut(Out);
	}

	/** Forgets the JVM's cached main control file and reads the named one, recording stdout. */
	private ParsedControlFile readMain(String _FileName) throws Exception
	{
		// mainParsedControlFile is set to null and errorParsingMainControlFile to FALSE.
		for (String Name : new String[] { "mainParsedControlFile", "errorParsingMainControlFile" })
		{
			Field F = ParsedControlFile.class.getDeclaredField(Name);
			F.setAccessible(true);
			F.set(null, Name.startsWith("main") ? null : Boolean.FALSE);
		}
		System.setProperty("com.rallanix.kwe.instrument.control_file", _FileName);
		// Autoflush makes each println reach Printed before assertPrinted reads it.
		System.setOut(new PrintStream(Printed, true));
		return ParsedControlFile.getMainParsedControlFile(true);
	}

	/**
	 * Writes UTF-8 XML and returns the path; reusing a name overwrites the earlier file, as the
	 * last test does with main.xml.
	 */
	private String file(String _Name, String _Xml) throws IOException
	{
		File F = new File(Dir.getRoot(), _Name);
		Files.write(F.toPath(), _Xml.getBytes("UTF-8"));
		return F.getPath();
	}

	private void assertPrinted(String _Text)
	{
		// On failure, the assertion message is the whole captured output.
		assertTrue(Printed.toString(), Printed.toString().contains(_Text));
	}

	@Test
	public void mainFileMergedWithUserFileAnswersQueries() throws Exception
	{
		ParsedControlFile CF = readMain(new File("src/test/resources/controlfile/kweinstr.xml").getAbsolutePath());
		assertEquals(47123, CF.getCollectorPort());
		assertEquals(47124, CF.getAppTraceListenPort());
		assertEquals("stdout", CF.getLogFileName());
		assertEquals(50, CF.getMaxClasses());
		ClassToInstrument Servlet = CF.shouldClassBeInstrumented("com.example.Foo", 1);
		assertEquals(3, Servlet.getMethodType());
		assertTrue(Servlet.shouldMethodBeInstrumented("doGet", false));
		assertFalse(Servlet.shouldMethodBeInstrumented("doTrace", false));
		assertFalse(Servlet.shouldMethodBeInstrumented("init", false));
		assertEquals(8, CF.shouldClassBeInstrumented("org.shop.Cart", 1).getMethodType());
		assertNull(CF.shouldClassBeInstrumented("org.other.Foo", 1));
		assertTrue(CF.isUserWorkload("com.example.OrderService", "cancel"));
		assertFalse(CF.isUserWorkload("com.example.OrderService", "list"));
		assertTrue(CF.isUserDelay("com.example.Dao", "query"));
		assertFalse(CF.isUserDelay("com.example.OrderService", "submit"));
	}

	@Test
	public void mainFileErrorsStopTheParse() throws Exception
	{
		String[][] Cases = {
			{ "<KWEINSTR>\n<Foo/></KWEINSTR>", "Undefined tag: FOO at line 2" },
			{ "<KWEINSTR MaxClasses=\"ten\"/>", "Non-numeric MaxClasses value: ten at line 1" },
			{ "<KWEINSTR>\n<Class Name=\"a.B\">\n</KWEINSTR>", ":3:" } };
		for (String[] Case : Cases)
		{
			try
			{
				new Parser().parseIt(file("c.xml", Case[0]));
				fail(Case[0]);
			}
			catch (IOException _Ex)
			{
				assertTrue(_Ex.toString(), _Ex.toString().contains(Case[1]));
			}
		}
		try
		{
			// A bad main file makes getMainParsedControlFile throw a KWEWA042 ParseException after
			// printing KWEWA032 and KWEWA033.
			readMain(file("main.xml", "<KWEINSTR LogFileName=\"stdout\">\n<Class>\n</KWEINSTR>"));
			fail();
		}
		catch (ParseException _Ex)
		{
			assertTrue(_Ex.getMessage(), _Ex.getMessage().startsWith("KWEWA042"));
		}
		assertPrinted("KWEWA032");
		assertPrinted("KWEWA033");
	}

	@Test
	public void badClassAndUserFileErrorsAreOnlyReported() throws Exception
	{
		// A Class without a Name and a missing user file are only printed (KWEWA036, KWEWA031);
		// parsing goes on, so a.B is still selected.
		ParsedControlFile CF = readMain(file("main.xml", "<KWEINSTR UserConfigFile=\"none.xml\">"
			+ "<Class MethodType=\"SQL\"/><Class Name=\"a.B\" ClassType=\"User\" MethodType=\"SQL\"/></KWEINSTR>"));
		assertNotNull(CF.shouldClassBeInstrumented("a.B", 1));
		assertPrinted("KWEWA036");
		assertPrinted("KWEWA031");
		file("user.xml", "<KWEINSTR><Bar/></KWEINSTR>");
		// An undefined tag in the user file is printed with KWEWA029, but the main file's
		// MaxClasses still takes effect.
		CF = readMain(file("main.xml", "<KWEINSTR UserConfigFile=\"user.xml\" MaxClasses=\"7\"/>"));
		assertEquals(7, CF.getMaxClasses());
		assertPrinted("KWEWA029");
		assertPrinted("Undefined tag: BAR");
	}
}
