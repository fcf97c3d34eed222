/*
 * Points NodeData at a text description of a WebSphere 4 node and connects one KWEPMIClient for
 * the whole class, logging RAS1 trace to a temp file. All tests share that client and the node's
 * state, so the one test that lowers an instrumentation level sets it back in finally. System.out,
 * System.err, the property and NodeData are restored after the class, so later test classes see
 * none of these changes.
 */
package com.rallanix.kwe.was4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.websphere.management.NodeData;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WebSphere 4 PMI client against the stand-in's WebSphere 4 node (stubs/was/node-data-was4.txt).
 */
public class KWEPMIClientTest
{
	private static final String S = "server1";
	private static PrintStream out;
	private static PrintStream err;
	private static File log;
	/**
	 * getPMIClient returns this same instance on later calls, even for another node name.
	 */
	private static KWEPMIClient client;

	@BeforeClass
	public static void connect() throws Exception
	{
		out = System.out;
		err = System.err;
		// NodeData reads the node description from the file named by this property; reset drops
		// any node loaded earlier.
		System.setProperty(NodeData.PROPERTY, "stubs/was/node-data-was4.txt");
		NodeData.reset();
		log = File.createTempFile("kwe-was4", ".log");
		// The log file is set before the client is created, so the getPMIClient entry trace lands
		// in it.
		assertTrue(KWEPMIClient.setRAS1LogFile(log.getPath()));
		client = KWEPMIClient.getPMIClient(900, 2, "was4node");
		client.getWASInstances();
	}

	@AfterClass
	public static void restore()
	{
		System.setOut(out);
		System.setErr(err);
		System.clearProperty(NodeData.PROPERTY);
		NodeData.reset();
		log.delete();
	}

	@Test
	public void clientConnectsToTheNodeAndTraces() throws Exception
	{
		assertEquals("was4node", client.getLocalHostName());
		// The second call still yields the first client, whose host name stays was4node.
		assertSame(client, KWEPMIClient.getPMIClient(900, 2, "otherNode"));
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text.contains("Candle CT/RAS1 Service Log") && text.contains("Entry: KWEPMIClient.getPMIClient"));
	}

	@Test
	public void statusRowsOfAdminServerAndInstances() throws Exception
	{
		String admin = client.getAdminServer().getARow(0);
		// Rows are newline-separated name=value pairs.
		assertTrue(admin, admin.startsWith("instanceName=was4node\ncurrentStatus=3\nprocessId=3101\n"));
		KWEPMISample was = client.getWASInstances();
		assertEquals(101, was.getSampleType());
		String one = was.getARow(0);
		// The expected start time is read from the node data rather than written as a constant.
		assertTrue(one, one.startsWith("instanceName=server1\ncurrentStatus=3\nprocessId=3102\nstartTime="
			+ NodeData.get().getServer(S).started + "\nstdoutFileName=/opt/was/server1/logs/server1_stdout.log\n"));
		assertTrue(one, one.endsWith("clusterName=OrderGroup\n"));
		// a relative name without working directory is taken from WAS home's bin, its first '!' dropped
		System.setProperty("com.rallanix.kwe.washome", "/opt/was");
		was = client.getWASInstances();
		System.clearProperty("com.rallanix.kwe.washome");
		assertTrue(was.getARow(1), was.getARow(1).startsWith("instanceName=server2\ncurrentStatus=5\nprocessId=-1\nstartTime=-1\n"
			+ "stdoutFileName=/var/log/was/server2_stdout.log\nstderrFileName=/opt/was/bin/server2_stderr.log\n"));
		// Pinging one server gives the same row as the listing; pinging null covers both
		// instances.
		assertEquals(one, client.pingWASInstances(S).getARow(0));
		assertEquals(2, client.pingWASInstances(null).getSampleSize());
	}

	@Test
	public void takeSamplesPacksEveryModule() throws Exception
	{
		// Namespaces are loaded before sampling. The list ends with the application server sample
		// (type 1), in which each module's _il value comes just before its counters.
		client.getPmiNameSpaces(S);
		ArrayList samples = client.takeSamples(S);
		KWEPMISample last = (KWEPMISample) samples.get(samples.size() - 1);
		assertEquals(1, last.getSampleType());
		assertTrue(last.getARow(0), last.getARow(0).contains("jvm_il=7\ntotalMemory=262144\n"));
		assertTrue(last.getARow(0), last.getARow(0).contains("otp_il=3\nconfiguredMaxSize=20\n"));
		assertTrue(last.getARow(0), last.getARow(0).contains("wc_il=3\nwebContainerConfiguredMaxSize=25\n"));
		// Searching the whole list's text keeps these checks independent of sample order.
		String all = samples.toString();
		assertTrue(all, all.contains("dbname=jdbc/SampleDB\ndcp_il=3\nconnectionPoolConfiguredMaxSize=10\nnumAllocates=120\n"));
		assertTrue(all, all.contains("svlt_name=order.jsp\nserve_il=3\nis_jsp=2\ntotalRequests=100\n"));
		assertTrue(all, all.contains("mthd_name=placeOrder\nbeanm_il=3\nmethodCalls=60\n"));
	}

	@Test
	public void samplesPerResource() throws Exception
	{
		client.getPmiNameSpaces(null);
		// Each sample kind has its own type, from 1 for the application server to 9 for a servlet.
		assertSample(client.getAppServerSample(S), 1, "usedMemory=196608\n");
		assertSample(client.getContainerSample(S, null), 2, "creates=12\n");
		assertSample(client.getTransactionSample(S, null), 3, "globalTransBegun=40\n");
		assertSample(client.getObjectPoolSample(S, null), 4, "getsFromPool=30\n");
		assertSample(client.getEJBSample(S, null, "OrderBean"), 5, "totalMethodCalls=100\n");
		assertSample(client.getEJBMethodSample(S, null, "OrderBean", "findOrder"), 6, "methodCalls=40\n");
		assertSample(client.getDBConnectPoolSample(S, "jdbc/OrdersDB"), 7, "connectionPoolConfiguredMaxSize=30\ndcp_il=3\nnumAllocates=130\n");
		assertSample(client.getApplicationSample(S, "OrderWeb"), 8, "numLoadedServlets=2\n");
		assertSample(client.getServletSample(S, "OrderWeb", "OrderServlet"), 9, "totalRequests=400\n");
	}

	@Test
	public void oneServletsRowCarriesTheServletLevel() throws Exception
	{
		client.getPmiNameSpaces(S);
		// With S's namespaces loaded, the servlet row begins with its name and serve_il before the
		// counters.
		assertSample(client.getServletSample(S, "OrderWeb", "OrderServlet"), 9, "svlt_name=OrderServlet\nserve_il=3\ntotalRequests=400\n");
	}

	@Test
	public void setInstruLevelChangesTheNodesLevel() throws Exception
	{
		client.getPmiNameSpaces(S);
		NodeData.Server server = NodeData.get().getServer(S);
		// Level 0 set on beanModule reaches its OrderBean child, and the container sample then
		// shows cont_il=0 without counters. The finally block restores 3, which the last assertion
		// confirms along with the counters.
		client.setInstruLevel(S, new String[] {"pmi", "beanModule"}, 0);
		try
		{
			assertEquals(0, server.pmi.child(new String[] {"beanModule", "OrderBean"}, false).getLevel(server.pmi));
			assertSample(client.getContainerSample(S, null), 2, "cont_il=0\n");
		}
		finally
		{
			client.setInstruLevel(S, new String[] {"pmi", "beanModule"}, 3);
		}
		assertSample(client.getContainerSample(S, null), 2, "cont_il=3\ncreates=12\n");
	}

	@Test
	public void wrongServersLevelsAndPathsAreRefused() throws Exception
	{
		// Error ids: 105 for an unknown server, 107 for server2 (the instance listed with
		// processId -1), 108 for level 5, 109 for a null path and 110 for an unknown module.
		assertError(105, () -> client.takeSamples("noServer"));
		assertError(105, () -> client.pingWASInstances("noServer"));
		assertError(107, () -> client.takeSamples("server2"));
		// setInstruLevel returns nothing, so the lambda returns null to fit Callable.
		assertError(108, () -> { client.setInstruLevel(S, new String[] {"pmi"}, 5); return null; });
		assertError(109, () -> { client.setInstruLevel(S, null, 3); return null; });
		assertError(110, () -> { client.setInstruLevel(S, new String[] {"pmi", "noModule"}, 3); return null; });
	}

	private static void assertSample(KWEPMISample sample, int type, String part)
	{
		assertEquals(type, sample.getSampleType());
		assertTrue(sample.toString(), sample.toString().contains(part));
	}

	/**
	 * Fails when the call returns normally; an exception of any other type propagates out of the
	 * test.
	 */
	private static void assertError(int messageId, Callable call) throws Exception
	{
		try
		{
			call.call();
			fail("no KWEPMIException " + messageId);
		}
		catch (KWEPMIException e)
		{
			assertEquals(e.toString(), messageId, e.getErrMessageId());
		}
	}
}
