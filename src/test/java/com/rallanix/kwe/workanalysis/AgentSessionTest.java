/*
 * Runs the collector against an agent on loopback sockets and checks each exchange as text.
 * startSession starts the agent on a free port, reserves a second port for the AppTrace daemon,
 * writes a control file and a user file into a temporary directory, points the control file
 * property at them, then calls notifyAppServerInitComplete and waits for the collector to connect.
 * The tests run in name order over that one session, so g_ runs after f_ and before h_ even though
 * its source comes later, and z_ runs last because it ends the session. Requests the agent sends
 * appear as ">> request n:" and the collector's replies as "<< request 5:", with field 13 the
 * correlator, 14 isOK and 15 the data value.
 */
package com.rallanix.kwe.workanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallanix.kwe.agentstub.AgentStandIn;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The collector's agent session, its requests and samples, the AppTrace daemon and GC log
 * collection, through real loopback sockets with the agent stand-in as the peer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgentSessionTest
{
	static AgentStandIn agent;
	static int tracePort;
	static File dir;
	static String handshake;

	@BeforeClass
	public static void startSession() throws Exception
	{
		// Port 0 lets the system choose a free port, which agent.getPort() reports for the control
		// file.
		agent = new AgentStandIn(0, Globals.CurrentBuildLevel);
		// Binding and then closing a socket yields a port that is free for now, which the control
		// file names as AppTraceListenPort.
		ServerSocket free = new ServerSocket(0);
		tracePort = free.getLocalPort();
		free.close();
		dir = Files.createTempDirectory("kwe").toFile();
		File control = new File(dir, "kwe.xml");
		// The workload on shop.OrderService.submit is the one f_ drives through the hooks, and
		// user.xml is named relative to the control file's directory.
		write(control, "<KWEINSTR LogFileName=\"" + new File(dir, "kwe.log") + "\" CollectorSessionPort=\""
				+ agent.getPort() + "\" AppTraceListenPort=\"" + tracePort + "\" TraceActive=\"false\" UserConfigFile=\"user.xml\"><Workload MajorName=\"Orders\" MinorName=\"Submit\">"
				+ "<Workload_Class Name=\"shop.OrderService\" Methods=\"submit\"/></Workload></KWEINSTR>\n");
		write(new File(dir, "user.xml"), "<KWEINSTR><Class Name=\"org.shop.Cart\" MethodType=\"SQL\"/></KWEINSTR>\n");
		System.setProperty("com.rallanix.kwe.instrument.control_file", control.getPath());
		Collector.getCollector().notifyAppServerInitComplete();
		handshake = agent.accept();
	}

	static void write(File _File, String _Text) throws Exception
	{
		// Opened in append mode, because tests append to log files to make new lines appear.
		FileWriter out = new FileWriter(_File, true);
		out.write(_Text);
		out.close();
	}

	/** The response line of an exchange, checked for its isOK, data and echoed correlator. */
	static void answered(String _Out, int _IsOK, long _Data)
	{
		// Takes the correlator from the request sent, then requires the reply line to echo it; the
		// blank added after the line lets " 15=110 " match the last field exactly, without also
		// matching 1100.
		Matcher sent = Pattern.compile(">> request \\d+:.* 13=(\\d+)").matcher(_Out);
		assertTrue(_Out, sent.find());
		Matcher reply = Pattern.compile("<< request 5:.*").matcher(_Out);
		assertTrue(_Out, reply.find());
		String line = reply.group() + " ";
		assertTrue(_Out, line.contains(" 13=" + sent.group(1) + " "));
		assertTrue(_Out, line.contains(" 14=" + _IsOK + " ") && line.contains(" 15=" + _Data + " "));
	}

	/** The first line holding _Start, with a blank after each field. */
	static String line(String _Out, String _Start)
	{
		int at = _Out.indexOf(_Start);
		assertTrue(_Out, at >= 0);
		// Assumes a newline follows the match.
		return _Out.substring(at, _Out.indexOf('\n', at)) + " ";
	}

	static int count(String _Out, String _Text)
	{
		// A limit of -1 keeps trailing empty pieces, so a match at the very end still counts:
		// "a<<b<<" splits on "<<" into three pieces, giving 2.
		return _Out.split(Pattern.quote(_Text), -1).length - 1;
	}

	@Test
	public void a_sessionHandshakeAndReconnect() throws Exception
	{
		assertTrue(handshake, handshake.contains(" 4=" + Globals.CurrentProcessId + " "));
		// The handshake carries the process id, the value 1204078 in field 25, field 657 and the
		// working directory in field 31.
		assertTrue(handshake, handshake.contains(" 25=1204078 ") && handshake.contains(" 657=\""));
		assertTrue(handshake, handshake.contains(" 31=\"" + System.getProperty("user.dir") + "\""));
		// After a disconnect the collector connects again, and its first request repeats isOK 2
		// and 1204078.
		String again = agent.exchange("disconnect");
		assertTrue(again, again.contains("<< request 1:") && again.contains("14=2 15=1204078"));
	}

	@Test
	public void b_requestsAnsweredWithCorrelator() throws Exception
	{
		answered(agent.exchange("ping"), 2, 0);
		// initiate answers isOK 1 with 110, and stopcollection then answers 2 with 110.
		answered(agent.exchange("initiate 1"), 1, 110);
		answered(agent.exchange("stopcollection"), 2, 110);
		answered(agent.exchange("collect"), 2, 0);
		answered(agent.exchange("exceptions com.* 10 0"), 2, 0);
		answered(agent.exchange("heap 1 com.*"), 2, 0);
		answered(agent.exchange("inflight 5000"), 2, 0);
		answered(agent.exchange("capture 50 50"), 2, 0);
		answered(agent.exchange("14"), 1, 0);
		answered(agent.exchange("17 1140=java.lang.String"), 1, 0);
		String trace = new File(dir, "trace.txt").getPath();
		answered(agent.exchange("apptrace " + trace + " 100 3 com.*"), 2, 0);
		// A second apptrace while one is running is refused with 103.
		answered(agent.exchange("apptrace " + trace + " 100 3 com.*"), 1, 103);
		answered(agent.exchange("stopapptrace"), 2, 0);
	}

	@Test
	public void c_pollStreamsMessagesThenEndOfSamples() throws Exception
	{
		// A poll streams message samples (type 62) and ends with sample 998, without a request 5
		// reply.
		String out = agent.exchange("poll 0x2000000");
		assertTrue(out, out.contains("<< sample 62:") && out.contains("KWEWA054I") && out.contains("KWEWA058I"));
		assertTrue(out, out.trim().endsWith("<< sample 998:"));
		assertEquals(out, 0, count(out, "<< request 5:"));
	}

	@Test
	public void d_logging() throws Exception
	{
		answered(agent.exchange("trace COLLECTOR+EXCEPTIONS"), 2, 0);
		// The trace and tracestop commands switch Collector.LoggingEnabledExceptions; the log is
		// named kwe_<pid>.log in the control file's directory.
		assertTrue(Collector.LoggingEnabledExceptions);
		answered(agent.exchange("tracestop COLLECTOR+EXCEPTIONS"), 2, 0);
		assertTrue(!Collector.LoggingEnabledExceptions);
		String log = new String(Files.readAllBytes(new File(dir, "kwe_" + Globals.CurrentProcessId + ".log").toPath()));
		assertTrue(log, log.contains("Detailed logging is being disabled"));
		answered(agent.exchange("trace DUMP"), 2, 0);
		// An unknown trace type answers isOK 1 with 112.
		answered(agent.exchange("trace NOSUCHTYPE"), 1, 112);
	}

	static final String IBM_AF = "<AF[2]: Allocation Failure. need 192 bytes, 20 ms since last AF>\n"
		+ "<AF[2]: managing allocation failure, action=1 (262144/2097152) (190412/1048576)>\n"
		+ "  <GC(2): GC cycle started Tue Mar 04 10:15:30 2003\n"
		+ "  <GC(2): freed 1024 bytes, 45% free (190412/1048576), in 12 ms>\n"
		+ "  <GC(2): mark: 10 ms, sweep: 2 ms, compact: 0 ms>\n"
		+ "  <GC(2): refs: soft 0 (age >= 32), weak 1, final 5, phantom 0>\n"
		+ "  <GC(2): moved 100 objects, 4096 bytes, reason=2>\n"
		+ "<AF[2]: expanded heap by 348160 to 2445312>\n<AF[2]: completed in 8 ms>\n";

	/** GC logs in both formats, by vendor; 25 records in one poll also bring a keep-alive ping. */
	@Test
	public void e_gcLogCollection() throws Exception
	{
		String vendor = System.getProperty("java.vm.vendor");
		try
		{
			// The vendor property picks which GC log format is parsed; the finally block restores
			// it.
			System.setProperty("java.vm.vendor", "IBM Corporation");
			// A log file that does not exist is refused with 117, while gcstop on a name that was
			// never started still answers 2.
			answered(agent.exchange("gc " + new File(dir, "none.log") + " 1"), 1, 117);
			answered(agent.exchange("gcstop x"), 2, 0);
			File ibm = new File(dir, "ibm.log");
			// Created empty before collection starts, then appended to, so only the new record is
			// read; the 2500 ms sleep gives collection time to pick it up.
			write(ibm, "");
			answered(agent.exchange("gc " + ibm + " 1"), 2, 0);
			write(ibm, IBM_AF);
			Thread.sleep(2500);
			String out = agent.exchange("poll 0x2000");
			assertTrue(out, line(out, "<< sample 53:").contains(" 1061=2 ") && out.contains(" 1075=8 "));
			assertTrue(out, line(out, "<< sample 54:").contains(" 1079=10 ") && out.contains(" 1088=1046772930000 "));
			assertTrue(out, line(out, "<< sample 14:").contains(" 352=1 "));
			answered(agent.exchange("gcstop " + ibm), 2, 0);

			System.setProperty("java.vm.vendor", "Sun Microsystems Inc.");
			File sun = new File(dir, "sun.log");
			write(sun, "");
			answered(agent.exchange("gc " + sun + " 1"), 2, 0);
			StringBuffer lines = new StringBuffer();
			for (int i = 0; i < 25; i++)
				lines.append("[GC 325407K->83000K(776768K), 0.2300771 secs]\n");
			write(sun, lines.toString());
			Thread.sleep(2500);
			out = agent.exchange("poll 0x2000");
			assertEquals(out, 25, count(out, "<< sample 54:"));
			assertTrue(out, out.contains(" 1071=242407 ") && line(out, "<< sample 14:").contains(" 352=25 "));
			// The ping arrives in the middle of the poll as "<< request 1:", and the agent's ">>
			// request 5:" answer is part of the same output.
			assertTrue(out, out.contains("<< request 1: 13=") && out.contains(">> request 5:"));
			assertTrue(out, out.trim().endsWith("<< sample 998:"));
			answered(agent.exchange("gcstop " + sun), 2, 0);
		}
		finally
		{
			System.setProperty("java.vm.vendor", vendor);
		}
	}

	/** The daemon's client gets the samples of a trace pushed; one ended by its maximum ends with 997. */
	@Test
	public void f_appTraceDaemon() throws Exception
	{
		// A second client connects to the AppTrace daemon's port.
		AgentStandIn client = new AgentStandIn(tracePort);
		String out = client.exchange("16");
		assertTrue(out, out.contains(" 14=2 ") && out.contains(" 1130=byte["));
		// The daemon refuses request 17 with 121, where the collector session accepted it.
		answered(client.exchange("17 1140=java.lang.String"), 1, 121);
		answered(client.exchange("14"), 2, 0);
		answered(client.exchange("apptrace x 4 3 com.*"), 2, 0);
		// One workload entry and exit wrap one user method, giving four trace samples that reach
		// the limit of 4 set above.
		HookMethods.UserWorkloadEntry(0, "shop.OrderService", "submit", "()V", this, null);
		HookMethods.methodEntry(1, "shop.Cart", "total", "()I", this, (Object[]) null);
		HookMethods.userMethodExit(null);
		HookMethods.UserWorkloadExit(null);
		out = client.exchange("receive 1500");
		assertEquals(out, 4, count(out, "<< sample 60:"));
		assertTrue(out, line(out, "<< sample 60:").contains(" 1030=4 ") && out.contains(" 1033=\"Orders\" ") && out.contains("<< sample 997:"));
		answered(client.exchange("stopapptrace"), 2, 0);
		client.close();
	}

	/** The GC log handler commands print the records parsed from lines appended to the file. */
	@Test
	public void h_gcLogHandlerMains() throws Exception
	{
		String[][] runs = { { "IBMGCLogMessageHandler", IBM_AF, "GC(2) of AF[2];freed 1024 bytes, 45% free" },
			{ "SunGCLogMessageHandler", "[GC 325407K->83000K(776768K), 0.2300771 secs]\n", "freed 242407K, 89% free" } };
		File control = new File(dir, "main.xml");
		write(control, "<KWEINSTR LogFileName=\"stdout\"/>\n");
		for (int i = 0; i < runs.length; i++)
		{
			File log = new File(dir, runs[i][0] + ".log");
			write(log, "");
			// A child JVM with the same class path and library path runs the handler's main, with
			// a control file that sends the log to stdout.
			Process main = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Dcom.rallanix.kwe.instrument.control_file=" + control, "com.rallanix.kwe.workanalysis." + runs[i][0],
				log.getPath()).redirectErrorStream(true).start();
			java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(main.getInputStream()));
			StringBuffer text = new StringBuffer();
			try
			{
				// Reads until the record count line appears or 20000 characters have been read;
				// the records are appended only after "Starting consumer thread", so the handler
				// is already watching the file when they arrive, and the finally block kills the
				// child either way.
				for (String l = out.readLine(); l != null && text.indexOf("key: 352 value: 1") < 0 && text.length() < 20000; l = out.readLine())
				{
					if (l.equals("Starting consumer thread"))
						write(log, runs[i][1]);
					text.append(l).append('\n');
				}
			}
			finally
			{
				main.destroy();
			}
			assertTrue(text.toString(), text.indexOf("Now displaying bufffered record:\n") > 0 && text.indexOf(runs[i][2]) > 0);
		}
	}

	/** The IBM handler's circular buffer keeps the newest records: a put into a full one drops the oldest. */
	@Test
	public void i_gcCircularBufferDropsOldest() throws Exception
	{
		// Capacity 2: the third put returns the oldest record, which it dropped.
		GCLogMessageHandlerImpl.CircularBuffer buffer = new GCLogMessageHandlerImpl.CircularBuffer(2);
		buffer.put("AF[1]");
		buffer.put("AF[2]");
		assertEquals("AF[1]", buffer.put("AF[3]"));
		assertEquals(2, buffer.size());
		assertEquals(java.util.Arrays.asList("AF[2]", "AF[3]"), buffer.drain());
	}

	/** The XML log engine keeps a gc cycle's compaction: moved objects, moved bytes and the reason code. */
	@Test
	public void j_jdk5GcCycleCompaction() throws Exception
	{
		IBMGCAFRecord record = (IBMGCAFRecord) IBMJDK5GCParseEngine.getParserInstance().parse("<af type=\"tenured\" id=\"3\" timestamp=\"Tue Mar 04 10:15:30 2003\">\n"
			+ "  <gc type=\"global\" id=\"3\" totalid=\"3\">\n    <compaction movecount=\"12\" movebytes=\"3072\" reason=\"forced compaction\" />\n"
			+ "    <timesms mark=\"4\" sweep=\"1\" compact=\"2\" total=\"7\" />\n  </gc>\n</af>\n");
		String cycle = record.getGCCycles()[0].toString();
		// The reason text "forced compaction" comes out as code 7 in the cycle's text.
		assertTrue(cycle, cycle.endsWith("moved 12 objects, 3072 bytes, reason=7"));
	}

	/** An undecodable request type ends the session without a reply; the collector reconnects. */
	@Test
	public void g_undecodableRequestDropsSession() throws Exception
	{
		// Request type 20 ends the session, and the collector then connects again with a new
		// request 1.
		String out = agent.exchange("20");
		assertTrue(out, out.contains("-- collector disconnected") && !out.contains("<< request 5"));
		assertTrue(agent.accept().contains("<< request 1:"));
	}

	/** An agent below the required build level gets 132 for every request, and the session ends. */
	@Test
	public void z_oldAgentRejected() throws Exception
	{
		// Below the required level, the next request is answered with 132 and the one after it
		// finds the collector disconnected.
		agent.BuildLevel = 1203317;
		agent.exchange("disconnect");
		String out = agent.exchange("ping");
		answered(out, 1, 132);
		out = agent.exchange("ping");
		assertTrue(out, out.contains("collector disconnected"));
	}
}
