/*
 * Checks the agent control file and product version parsing through system properties. The tests
 * run in name order, so the two failing agent-file lookups happen before b_ supplies a good file.
 */
package com.rallanix.kwe.workanalysis;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The agent control file (the collector's port) and the server's product version file.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgentAndProductFileTest
{
	private static final String AGENT_PARMS = "com.rallanix.kwe.instrument.agent_parms";

	/** Runs first: ParsedAgentControlFile keeps the first file it parses. */
	@Test
	public void a_agentControlFileMissingPropertyOrFile()
	{
		// The null entry clears the property, which gives severity 1 and KWEWA051; a file that
		// does not exist gives severity 2 and KWEWA052.
		String[] Names = { null, "no-such-agent.xml" };
		for (int i = 0; i < Names.length; i++)
		{
			if (Names[i] == null)
				System.clearProperty(AGENT_PARMS);
			else
				System.setProperty(AGENT_PARMS, Names[i]);
			try
			{
				ParsedAgentControlFile.getTheOnlyOne();
				fail();
			}
			catch (UnableToParseAgentControlFile _Ex)
			{
				assertEquals(i + 1, _Ex.getSeverity());
				assertTrue(_Ex.getMessage(), _Ex.getMessage().startsWith(i == 0 ? "KWEWA051" : "KWEWA052"));
			}
		}
	}

	@Test
	public void b_agentControlFileGivesCollectorPort() throws Exception
	{
		System.setProperty(AGENT_PARMS, "src/test/resources/controlfile/agent.xml");
		// 47125 is the collector port given in the sample agent.xml.
		assertEquals(47125, ParsedAgentControlFile.getTheOnlyOne().getProfilerPortNumber());
	}

	/** The parser logs through the collector, which starts from a control file. */
	@Test
	public void productFileGivesVersionLevelAndDate() throws Exception
	{
		System.setProperty("com.rallanix.kwe.instrument.control_file", "src/test/resources/controlfile/kweinstr.xml");
		// An absolute path, so the version file is found whatever the working directory.
		System.setProperty("was.install.root", new File("src/test/resources/was").getAbsolutePath());
		ProductFileParser Product = StaticConfigDataSampleSource.parseVersionFile();
		assertEquals("6.0.2.5", Product.getVersion());
		assertEquals("cf50603.02", Product.getLevel());
		assertEquals("1/23/06", Product.getDate());
	}
}
