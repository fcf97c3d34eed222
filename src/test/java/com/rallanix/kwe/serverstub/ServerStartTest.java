package com.rallanix.kwe.serverstub;

import static org.junit.Assert.assertTrue;

import com.rallanix.kwe.agentstub.AgentStandIn;
import com.rallanix.kwe.workanalysis.Globals;

import java.io.File;
import java.io.FileWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The example's start end to end: the enabler loader defines the sample application as the
 * example's control file selects it, the start-complete exit lets the collector connect to a
 * loopback agent (port from an agent control file), and the agent's poll gets the workload samples.
 */
public class ServerStartTest
{
	@Test(timeout = 60000)
	public void startedServerGivesWorkloadSamplesToTheAgent() throws Exception
	{
		AgentStandIn Agent = new AgentStandIn(0, Globals.CurrentBuildLevel);
		File Parms = File.createTempFile("kweagent", ".xml");
		FileWriter Out = new FileWriter(Parms);
		Out.write("<KWEAgent CollectorSessionPort=\"" + Agent.getPort() + "\"/>\n");
		Out.close();
		System.setProperty("com.rallanix.kwe.instrument.control_file", "stubs/example/kweinstr.xml");
		System.setProperty("com.rallanix.kwe.instrument.agent_parms", Parms.getPath());

		Object Server = new ServerStart().startServer();
		assertTrue(Agent.accept().contains(">> request 5: 13=1 14=2 15=1204078"));
		Agent.exchange("collect A sampleapp.*");
		for (int i = 0; i < 3; i++)
			ServerStart.request(Server, "pen", 2);
		String Poll = Agent.exchange("poll 0x100000");

		// names come abbreviated, spelled out in the sample 59 lines
		Matcher Abbreviation = Pattern.compile("1020=(\"[^\"]*\") 1021=\"(#\\d+)\"").matcher(Poll);
		while (Abbreviation.find())
			Poll = Poll.replace("\"" + Abbreviation.group(2) + "\"", Abbreviation.group(1));
		assertTrue(Poll, Pattern.compile("sample 31: .* 703=3 .* 701=\"Orders\" 702=\"Submit\"").matcher(Poll).find());
		assertTrue(Poll, Pattern.compile("sample 32: .* 703=3 .* 701=\"Orders\" 702=\"Submit\" 751=\"Inventory\" 752=\"Reserve\"")
			.matcher(Poll).find());
		Agent.close();
	}
}
