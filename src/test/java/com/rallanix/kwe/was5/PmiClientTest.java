/*
 * Drives the 5.x and 6.x PMI clients against a temporary copy of stubs/was and stubs/was-config,
 * then checks the stats arithmetic that preprocessWASPmiStats applies. startClients copies both
 * trees once, points the install root in each variables.xml at the copy, sets the NodeData and
 * candle.home properties, opens the RAS1 log and creates one client of each kind. Every test
 * shares those two clients, the copied tree and NodeData, so changes made by one test, such as
 * instrumentation levels, restarted apps, the delimiter or server.xml edits, are still there for
 * the next. The later tests build Stats trees by hand and pass them to preprocessWASPmiStats
 * directly.
 */
package com.rallanix.kwe.was5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.websphere.management.NodeData;
import com.ibm.websphere.pmi.PmiDataInfo;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Stats;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PMI client's jobs against the WebSphere stand-in (a copy of the sample node), then the
 * computations they rest on.
 */
public class PmiClientTest {
	private static Path work;
	/**
	 * Kept so that restoreConsole can put the console streams back after the class, whatever the
	 * clients did to System.out and System.err.
	 */
	private static PrintStream out = System.out, err = System.err;
	/**
	 * Result of opening the RAS1 log, checked in loggingAndClients.
	 */
	private static boolean logging;
	private static KWEPMIClient c5;
	private static KWEWAS6PMIClient c6;

	@BeforeClass
	public static void startClients() throws Exception {
		work = Files.createTempDirectory("was5");
		for (String dir : new String[] {"was", "was-config"}) {
			Path from = new File("stubs", dir).toPath();
			// Files.walk yields each directory before its contents, so createDirectories always
			// runs before the files inside it are copied.
			for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
				Path to = work.resolve(dir).resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
				// Only variables.xml gets the rewrite, which moves the install root it names into
				// this copy.
				if (to.endsWith("variables.xml")) // the install root, as an installer writes it
					Files.write(to, new String(Files.readAllBytes(to)).replace("/opt/WebSphere/AppServer", work.resolve(dir).toString()).getBytes());
			}
		}
		// These properties are set before NodeData.reset() and before the client factories run.
		System.setProperty(NodeData.PROPERTY, work.resolve("was/node-data.txt").toString());
		System.setProperty("candle.home", work.toString());
		NodeData.reset();
		String home = work.resolve("was-config/profiles/AppSrv01").toString();
		logging = KWEPMIClient.setRAS1LogFile(work.resolve("kwe.log").toString());
		// The same profile path is passed twice, and c6 is built the same way for version 6.0.
		c5 = KWEPMIClient.getPMIClient("5.1", 1, "sampleNode", home, home);
		c6 = KWEWAS6PMIClient.getWAS6PMIClient("6.0", 1, "sampleNode", home, home);
	}

	@AfterClass
	public static void restoreConsole() {
		System.setOut(out);
		System.setErr(err);
	}

	/**
	 * Flattens the sample rows to one string so that assertions can search their key=value text.
	 */
	private static String all(ArrayList samples) {
		return samples.toString();
	}

	@Test
	public void loggingAndClients() throws Exception {
		assertTrue(logging);
		assertTrue(new String(Files.readAllBytes(work.resolve("kwe.log"))).contains("[KBB_RAS1 File]"));
		assertTrue(c5 != null && c6 != null && c5 != c6);
	}

	@Test
	public void serversAndStates() throws Exception {
		String rows = c5.getWASInstances().toString();
		// Fields are key=value pairs joined by the default newline delimiter, which
		// rowPackingUsesTheDelimiter changes.
		assertTrue(rows, rows.contains("instanceName=server1\ntype=1\ncurrentStatus=3\nprocessId=4103\n"));
		assertTrue(rows.contains("instanceName=server2\ntype=1\ncurrentStatus=5"));
		assertTrue(rows.contains("clusterName=sampleCluster"));
		String admin = c5.getAdminServer().toString();
		assertTrue(admin, admin.contains("processId=4102") && admin.contains("currentStatus=3"));
		long started = NodeData.get().getServer("nodeagent").started;
		// The (?s) flag lets .* run across the newlines of the row, so the group holds just the
		// startTime digits; the value must be within 2000 ms of the start time NodeData records
		// for the node agent.
		long shown = Long.parseLong(admin.replaceAll("(?s).*startTime=(\\d+).*", "$1"));
		assertTrue(Math.abs(shown - started) < 2000);
	}

	@Test
	public void pingOneServer() throws Exception {
		KWEPMISample ping = c5.pingWASInstances("server1");
		assertEquals(1, ping.getSampleSize());
		assertTrue(ping.getARow(0), ping.getARow(0).startsWith("instanceName=server1\n"));
	}

	@Test
	public void allPmiData() throws Exception {
		// Each test that samples a server calls getPmiNameSpaces on it first.
		c5.getPmiNameSpaces("server1");
		String s5 = all(c5.takeSamples("server1"));
		assertTrue(s5, s5.contains("entries=175") && s5.contains("totalMemory=262144000"));
		assertTrue(s5, s5.contains("responseTime=840/42") && s5.contains("methodCalls=64"));
		c6.getPmiNameSpaces("server1");
		String s6 = all(c6.takeSamples("server1"));
		assertTrue(s6, s6.contains("wc_threadCreates=12") && s6.contains("hitsInMemory=90"));
		assertTrue(s6, s6.contains("dbname=jdbc/SampleDS\ndcp_il=15\nconnectionPoolConfiguredMaxSize=10\nnumCreates=10") && s6.contains("numConnections=2"));
	}

	@Test
	public void transactionRowKeepsItsLevelKey() throws Exception {
		c5.getPmiNameSpaces("server1");
		String s5 = all(c5.takeSamples("server1"));
		// The transaction row keeps its container name, summary flag and trans_il level key ahead
		// of the counters.
		assertTrue(s5, s5.contains("cont_name=Default EJB Container\nsummary=1\ntrans_il=3\nglobalTransBegun=120\n"));
	}

	@Test
	public void perResourceSamples() throws Exception {
		c5.getPmiNameSpaces("server1");
		assertTrue(c5.getServletSample("server1", "DefaultApplication#DefaultWebApplication.war", "Snoop").toString().contains("totalRequests=42"));
		assertTrue(c5.getTransactionSample("server1", null).toString().contains("globalTransCommitted=117"));
		assertTrue(c5.getCacheTemplateSample("server1", "/snoop").toString().contains("misses=10"));
		assertTrue(c5.getWLMClientSample("server1").toString().contains("clientRequests=12"));
		c6.getPmiNameSpaces("server1");
		String db = c6.getDBConnectPoolSample("server1", "jdbc/SampleDS").toString();
		assertTrue(db, db.contains("numReturns=248"));
	}

	@Test
	public void instrumentationLevel() throws Exception {
		c5.getPmiNameSpaces("server1");
		// The module is addressed by a path that starts with "pmi"; level 0 takes the ORB counters
		// out of the sample once the name spaces are read again.
		c5.setInstruLevel("server1", new String[] {"pmi", "orbPerfModule"}, 0);
		c5.getPmiNameSpaces("server1");
		assertTrue(c5.getInstrumentationLevels("server1").contains("orbPerfModule=0;"));
		assertFalse(c5.getORBSample("server1").toString().contains("totalRequests=55"));
		// Set back to 3 because the client and NodeData are shared with the other tests.
		c5.setInstruLevel("server1", new String[] {"pmi", "orbPerfModule"}, 3);
	}

	@Test
	public void webAppLevelSetsAppAndServletLists() throws Exception {
		c6.getPmiNameSpaces("server1");
		String app = "DefaultApplication#DefaultWebApplication.war";
		c6.setInstruLevel("server1", new String[] {"pmi", "webAppModule", app}, 7);
		// Reads the levels straight from NodeData: level 7 on the web app enables ids 1 and 2 on
		// the app and ids 11 to 14 on its Snoop servlet.
		NodeData.Module m = NodeData.get().getServer("server1").pmi.child(new String[] {"webAppModule", app}, false);
		assertEquals("[1, 2]", Arrays.toString(m.enabled));
		assertEquals("[11, 12, 13, 14]", Arrays.toString(m.child(new String[] {"webAppModule.servlets", "Snoop"}, false).enabled));
	}

	@Test
	public void restartApps() throws Exception {
		// The pattern "ivt*" picks ivtApp out of the apps on server1, and NodeData then records
		// that app as true.
		assertEquals(Arrays.asList("ivtApp"), c5.restartApps("server1", "sampleNode", "ivt*"));
		assertEquals(Boolean.TRUE, NodeData.get().getServer("server1").apps.get("ivtApp"));
	}

	@Test
	public void jvmSetup() throws Exception {
		// server.xml in the copied tree; the client's JVM setup writes to it on disk.
		Path xml = work.resolve("was-config/profiles/AppSrv01/config/cells/sampleCell/nodes/sampleNode/servers/server1/server.xml");
		String before = new String(Files.readAllBytes(xml));
		assertEquals(0, c5.processConfigRequest("server1", true, true));
		String after = new String(Files.readAllBytes(xml));
		assertFalse(before.equals(after));
		assertTrue(after.contains("verboseModeGarbageCollection=\"true\""));
	}

	// the computations the jobs rest on

	private static CountStatisticImpl count(int id, String name, long v) {
		// A count statistic whose PmiDataInfo repeats the same id and name, with the count set
		// last.
		CountStatisticImpl s = new CountStatisticImpl(id, name, "N/A", "", 0, 1000);
		s.setDataInfo(new PmiDataInfo(id, name, 2, 1, ""));
		s.setCount(v);
		return s;
	}

	private static RangeStatisticImpl range(int id, String name, long current, long integral) {
		RangeStatisticImpl s = new RangeStatisticImpl(id, name, "N/A", "", 0, 1000);
		s.setDataInfo(new PmiDataInfo(id, name, 5, 1, ""));
		s.set(0, 20, current, integral, 0, 1000);
		return s;
	}

	private static Stats stats(String name, Stats... subs) {
		Stats s = new Stats(name, 3);
		// A mutable list, because preprocessWASPmiStats can remove sub-stats, as
		// statsDeltaDropsManagedJmsConnections shows.
		s.setSubStats(new ArrayList(Arrays.asList(subs)));
		return s;
	}

	@Test
	public void extensionsPercentAndFreePool() {
		Stats a = stats("/a"), b = stats("/b"), cache = stats("cacheModule", a, b);
		cache.add(count(26, "cacheModule.template.entries", 200));
		a.add(count(26, "cacheModule.template.entries", 25));
		b.add(count(26, "cacheModule.template.entries", 175));
		// percentEntry is entries per mille of the module total: the module gets 200*1000/200 =
		// 1000 and /a gets 25*1000/200 = 125.
		c5.preprocessWASPmiStats(cache, 68);
		assertEquals(1000, ((CountStatisticImpl) cache.getStatistic("cacheModule.template.percentEntry")).getCount());
		assertEquals(125, ((CountStatisticImpl) a.getStatistic("cacheModule.template.percentEntry")).getCount());
		Stats wc = stats("WebContainer"), pools = stats("threadPoolModule", wc);
		pools.add(range(4, "threadPoolModule.poolSize", 10, 18000));
		pools.add(range(3, "threadPoolModule.activeThreads", 3, 5400));
		wc.add(range(4, "threadPoolModule.poolSize", 8, 8000));
		wc.add(range(3, "threadPoolModule.activeThreads", 2, 2000));
		// freePoolSize is poolSize minus activeThreads on each level: current 10-3 = 7, integral
		// 18000-5400 = 12600, and for WebContainer 8000-2000 = 6000.
		c5.preprocessWASPmiStats(pools, 73);
		RangeStatisticImpl free = (RangeStatisticImpl) pools.getStatistic("threadPoolModule.freePoolSize");
		assertEquals(7, free.getCurrent());
		assertEquals(12600, free.getIntegral());
		assertEquals(6000, ((RangeStatisticImpl) wc.getStatistic("threadPoolModule.freePoolSize")).getIntegral());
	}

	@Test
	public void statsDeltaDropsManagedJmsConnections() {
		Stats managed = stats("qcf$JMSManagedConnection@1"), factory = stats("jms/qcf");
		Stats jms = stats("jmsConnections", factory, managed), j2c = stats("j2cModule", jms);
		managed.add(count(2, "j2cModule.numConnections", 2));
		jms.add(count(2, "j2cModule.numConnections", 5));
		j2c.add(count(2, "j2cModule.numConnections", 9));
		// The managed connection's 2 comes off the jmsConnections count, 5-2 = 3, and the managed
		// sub-stats entry is removed, which leaves only the factory.
		c5.preprocessWASPmiStats(j2c, 69);
		assertEquals(3, ((CountStatisticImpl) jms.getStatistic(2)).getCount());
		assertEquals(Arrays.asList(factory), Arrays.asList(jms.getSubStats()));
	}

	@Test
	public void rowPackingUsesTheDelimiter() throws Exception {
		c5.getPmiNameSpaces("server1");
		// The fields of a row are packed with this character; the finally block puts the newline
		// back because the client is shared.
		c5.setDelimiter(';');
		try {
			String s = c5.getTransactionSample("server1", null).toString();
			assertTrue(s, s.contains("globalTransBegun=120;localTransBegun=45;"));
		} finally {
			c5.setDelimiter('\n');
		}
	}

	@Test
	public void errorsCarryReturnCodes() throws Exception {
		try {
			c5.getPmiNameSpaces("nosuch");
			fail();
		} catch (KWEPMIException e) {
			// toString gives the numbers and then each variable followed by a blank; 105 is the
			// code for a server the node does not have.
			assertEquals("2 105 nosuch ", e.toString());
		}
		try {
			c5.getPmiNameSpaces("server2");
			fail();
		} catch (KWEPMIException e) {
			// server2 has a status row (currentStatus=5 rather than 3), yet it still fails, with
			// 107.
			assertEquals(107, e.getErrMessageId());
		}
		// A null variable comes back as an empty string.
		assertEquals(0, new KWEPMIException(0, 200, new String[] {null}).getErrVars()[0].length());
	}
}
