/*
 * Exercises the WAS 5 and 6 configuration readers and bootstraps on copies of stubs/was-config.
 * shareTree makes the copy the class shares, the profile path with a trailing separator, a RAS1
 * path and a minimal agent file naming agent A1 with empty SOAP client props, and sets
 * candle.kweagent.config.file to point at that file. The main methods print one server map line
 * each; the factories return the same config object for the same tree, cell, node and version,
 * which bootstrapsDiscoverTheNode checks by identity. Only missingServerIndexOrServerXmlFails
 * makes a copy of its own, because it deletes files.
 */
package com.rallanix.kwe.was5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configuration jobs on copies of the sample tree (stubs/was-config). The bootstraps and
 * configs are singletons, so all calls through the factories share one copy.
 */
public class WASConfigTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File install;
	private static String profile;
	private static String ras1;

	/**
	 * Files.walk yields the root first, and to.resolve("") is the folder newFolder already
	 * created, so REPLACE_EXISTING is what lets that first copy swap the empty folder for an empty
	 * directory instead of failing; the other directories are copied as empty directories before
	 * their files. Package-private so that JVMSetupTest can use it too.
	 */
	static File copyTree(TemporaryFolder into) throws Exception
	{
		Path from = new File("stubs/was-config").toPath();
		Path to = into.newFolder().toPath();
		try (Stream<Path> paths = Files.walk(from))
		{
			for (Path p : (Iterable<Path>) paths::iterator)
			{
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to.toFile();
	}

	static String config(File tree)
	{
		return new File(tree, "profiles/AppSrv01/config").getPath();
	}

	@BeforeClass
	public static void shareTree() throws Exception
	{
		install = copyTree(tmp);
		// The trailing separator is part of the profile path handed to the bootstraps.
		profile = new File(install, "profiles/AppSrv01").getPath() + File.separator;
		ras1 = new File(tmp.getRoot(), "agent.ras1").getPath();
		File agent = tmp.newFile("kweagent.xml");
		try (FileWriter w = new FileWriter(agent))
		{
			w.write("<KWEAgent AgentID=\"A1\" SOAPClientProps=\"\"/>");
		}
		System.setProperty("candle.kweagent.config.file", agent.getPath());
	}

	@Test
	public void configMainsPrintTheServerMap() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Captures standard output so the printed maps can be checked; the finally block restores
		// the console even if a main throws.
		System.setOut(new PrintStream(buf, true));
		try
		{
			String[] args = {config(install), "sampleCell", "sampleNode"};
			KWEWAS502Config.main(args);
			KWEWAS5Config.main(args);
		}
		finally
		{
			System.setOut(out);
		}
		// One line for each of the two mains.
		String[] lines = buf.toString().trim().split("\n");
		assertEquals(2, lines.length);
		for (String line : lines)
		{
			assertTrue(line, line.contains("server1=ServerName = server1 ServerType = APPLICATION_SERVER Preferred JMX Connector = SOAP"
				+ " Preferred JMX Connector Properties = {port=8880, host=localhost, type=SOAP}"));
			assertTrue(line, line.contains("server2=ServerName = server2 ServerType = APPLICATION_SERVER Preferred JMX Connector = RMI"));
			assertTrue(line, line.contains("nodeagent=ServerName = nodeagent ServerType = NODE_AGENT"));
		}
	}

	@Test
	public void preferredRmiConnectorIsUsed() throws Exception
	{
		// the node agent's AdminService names its RMI connector as the preferred one
		for (String version : new String[] {"5.0.1", "5.1", "6.1"})
		{
			// Each version must resolve the node agent's connector as RMI on port 2809.
			IKWEWAS5Config c = KWEWAS5ConfigFactory.getKWEWAS5Config(config(install), "sampleCell", "sampleNode", version);
			Properties p = ((KWEWAS5ServerEntry) c.getServers().get("nodeagent")).getPerferredJmxProperties();
			assertEquals(version, "RMI", p.getProperty("type"));
			assertEquals(version, "2809", p.getProperty("port"));
		}
	}

	@Test
	public void missingServerIndexOrServerXmlFails() throws Exception
	{
		// A private copy, because the deletions would break the shared tree; the missing
		// server.xml is checked first, then the missing serverindex.xml.
		File tree = copyTree(tmp);
		File node = new File(config(tree), "cells/sampleCell/nodes/sampleNode");
		assertTrue(new File(node, "servers/server2/server.xml").delete());
		assertMainFails(tree);
		assertTrue(new File(node, "serverindex.xml").delete());
		assertMainFails(tree);
	}

	private static void assertMainFails(File tree) throws Exception
	{
		try
		{
			KWEWAS502Config.main(new String[] {config(tree), "sampleCell", "sampleNode"});
			fail("no exception");
		}
		catch (KWEPMIException e)
		{
			// Both missing files surface as KWEPMIException with message id 200.
			assertEquals(200, e.getErrMessageId());
		}
	}

	@Test
	public void bootstrapsDiscoverTheNode() throws Exception
	{
		// A 5.1 bootstrap built from the profile path with no second path.
		IKWEWAS5BootStrap b = KWEWAS5BootStrapFactory.getKWE5BootStrap(profile, null, ras1, "5.1");
		assertEquals("sampleCell", b.getCellName());
		assertEquals("sampleNode", b.getNodeName());
		assertEquals("DISTRIBUTED", b.getDeploymentType());
		assertEquals("SOAP", b.getDMgrConnType());
		assertEquals("8879", b.getDMgrPort());
		// security is on in security.xml and the agent file names no SOAP client props
		File props = new File(tmp.getRoot(), "A1.kweclient.soap.props");
		assertEquals("file:///" + props.getPath(), System.getProperty("com.ibm.SOAP.ConfigURL"));
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(props))
		{
			p.load(in);
		}
		assertEquals("wasadmin", p.getProperty("com.ibm.SOAP.loginUserid"));
		// The stored password is compared as written in the file.
		assertEquals("{xor}LD4yLzM6bg==", p.getProperty("com.ibm.SOAP.loginPassword"));
		// Drops any cached server list, so getServers reads the servers again.
		b.invalidateServerList();
		KWEWAS5ServerEntry s1 = (KWEWAS5ServerEntry) b.getServers().get("server1");
		// This copy keeps the sample's install root, so the resolved log path starts with that
		// root.
		assertEquals("/opt/WebSphere/AppServer/profiles/AppSrv01/logs/server1/SystemOut.log", s1.getStdoutFileName());
		assertEquals("sampleCluster", s1.getClusterName());
		// Copied into a TreeMap so the pools print in a fixed key order.
		assertEquals("{MessageListenerThreadPool=15, ORB.thread.pool=50, Servlet.Engine.Transports=25}",
			new java.util.TreeMap(s1.getThreadPoolsConfigInfo()).toString());
		// The bootstrap holds the very instance the factory returns for version 5.1.
		assertTrue(b.getWASConfig() == KWEWAS5ConfigFactory.getKWEWAS5Config(config(install), "sampleCell", "sampleNode", "5.1"));

		// The 6.0 bootstrap takes the install path and the profile and resolves to the factory's
		// 6.1 config.
		IKWEWAS5BootStrap b6 = KWEWAS5BootStrapFactory.getKWE5BootStrap(install.getPath() + File.separator, profile, ras1, "6.0");
		assertTrue(b6 instanceof KWEWAS6BootStrap);
		assertTrue(b6.getWASConfig() == KWEWAS5ConfigFactory.getKWEWAS5Config(config(install), "sampleCell", "sampleNode", "6.1"));
		b6.invalidateServerList();
		assertEquals(Integer.valueOf(40), ((KWEWAS5ServerEntry) b6.getServers().get("server1")).getThreadPoolsConfigInfo().get("WebContainer"));

		// Version 5.0.1 gives the older bootstrap class, which still finds all three servers.
		IKWEWAS5BootStrap b5 = KWEWAS5BootStrapFactory.getKWE5BootStrap(profile, null, ras1, "5.0.1");
		assertTrue(b5 instanceof KWEWAS5BootStrap);
		assertEquals("DISTRIBUTED", b5.getDeploymentType());
		b5.invalidateServerList();
		assertEquals(3, b5.getServers().size());
	}

	@Test
	public void lookupsByJndiNameDisplayNameAndVariable() throws Exception
	{
		KWEWAS5BootStrapFactory.getKWE5BootStrap(profile, null, ras1, "5.1");
		IKWEWAS5Config c = KWEWAS5ConfigFactory.getKWEWAS5Config(config(install), "sampleCell", "sampleNode", "5.1");
		c.getServers();
		// The pool size is found by JNDI name or by display name, and an unknown name gives null.
		assertEquals(Integer.valueOf(10), c.getConnectionPoolSize("jdbc/SampleDS"));
		assertEquals(Integer.valueOf(10), c.getConnectionPoolSize("sampleNode_SampleDS"));
		assertEquals(null, c.getConnectionPoolSize("jdbc/OtherDS"));
		// Variable values come back unexpanded, with ${USER_INSTALL_ROOT} left in place.
		assertEquals("${USER_INSTALL_ROOT}/logs", c.getWebSphereVariableValue("node", "LOG_ROOT"));
		assertEquals("${USER_INSTALL_ROOT}/data", c.getWebSphereVariableValue("cell", "APP_DATA"));
	}
}
