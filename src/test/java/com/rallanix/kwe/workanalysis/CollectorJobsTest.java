/*
 * Drives the collector through the HookMethods calls that instrumented code makes, then polls the
 * collector and checks the samples it returns. The class-wide setup points the collector at a test
 * control file and activates collection once, and every test shares that one collector C. Each
 * test enters and exits workloads on its own thread, covering servlet, user, JDBC, JMS, CTG, heap
 * and trace work. Samples turns each sample's bytes into a key-to-value map, with key 0 holding
 * the sample type. find picks a sample by its fields and resolves abbreviations through names
 * learned from type 59 samples.
 */
package com.rallanix.kwe.workanalysis;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.util.*;
import javax.jms.*;
import javax.jms.Queue;
import javax.servlet.http.*;
import org.junit.*;

/** The collector's jobs, driven through the HookMethods entry points the instrumenter calls. */
public class CollectorJobsTest
{
	/**
	 * The one collector every test here and in CollectorRulesTest works on; it is set only in
	 * start.
	 */
	static Collector C;

	@BeforeClass
	public static void start() throws Exception
	{
		// Set before getCollector is first called, so the property is in place when the collector
		// is created.
		System.setProperty("com.rallanix.kwe.instrument.control_file", "src/test/resources/collector/kweinstr.xml");
		C = Collector.getCollector();
		C.newCollectionActivation("A", "*", (byte) 126, true); // what a CollectWorkloadRequest does
	}

	/** Records the samples handed to it as key/value maps, abbreviations resolved. */
	static class Samples extends CollectedDataHandlerBase
	{
		/**
		 * One decoded map per sample, in the order the collector handed them over.
		 */
		List<Map<Integer, Object>> all = new ArrayList<Map<Integer, Object>>();
		/**
		 * Static, so an abbreviation learned in one poll still resolves in a later poll's Samples
		 * object. A type 59 sample maps the abbreviation in field 1021 to the full name in field
		 * 1020.
		 */
		static Map<Object, Object> names = new HashMap<Object, Object>(); // abbreviations go out once

		public void handleSamples(byte[] _Bytes) {}

		/**
		 * Synchronized on the instance, which is the same monitor appTraceSendsRecordsToTheHandler
		 * waits on while the trace handler feeds this method.
		 */
		public synchronized void handleSamples(Sample _Sample)
		{
			try
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(_Sample.getByteArray()));
				// The leading int is skipped. The next int is the sample type, and after that come
				// fields of (type, key, value): a type 1 field holds a long, and any other type
				// holds a length-prefixed byte string.
				in.readInt();
				Map<Integer, Object> m = new TreeMap<Integer, Object>();
				m.put(0, (long) in.readInt());
				// available() on a byte-array stream is the count of bytes left, so the loop stops
				// once the last field has been read.
				while (in.available() > 0)
				{
					int type = in.readInt(), key = in.readInt();
					if (type == 1) m.put(key, in.readLong());
					else { byte[] b = new byte[in.readInt()]; in.readFully(b); m.put(key, new String(b, "ISO-8859-1")); }
				}
				all.add(m);
				// Sample type 59 teaches a name, so find can compare the full name rather than its
				// abbreviation.
				if (m.get(0).equals(59L)) names.put(m.get(1021), m.get(1020));
			}
			catch (IOException e) { throw new RuntimeException(e); }
		}

		/** The first sample of the type whose fields hold these key/value pairs (names unabbreviated). */
		Map<Integer, Object> find(long _Type, Object... _KeyValues)
		{
			// On the first field that does not match, the labelled continue moves on to the next
			// sample. Expected values must have the decoded types: find(31, 703, 1L) matches a
			// field holding the long 1, but it would not match if given the int 1.
			next: for (Map<Integer, Object> m : all)
			{
				if (!m.get(0).equals(_Type)) continue;
				for (int i = 0; i < _KeyValues.length; i += 2)
				{
					Object v = m.get(_KeyValues[i]);
					if (!_KeyValues[i + 1].equals(names.containsKey(v) ? names.get(v) : v)) continue next;
				}
				return m;
			}
			// fail throws, so the return below is never reached.
			fail("no sample " + _Type + " " + Arrays.toString(_KeyValues) + " in " + all);
			return null;
		}
	}

	/**
	 * A poll for the value given as field 1. The first poll in several tests has its result
	 * dropped, so the poll the test checks comes after it.
	 */
	static Samples poll(long _Type) throws Exception
	{
		PollRequest p = new PollRequest();
		p.setValue(1, _Type);
		Samples s = new Samples();
		C.getCollectedData(s, p);
		return s;
	}

	/** An object of the interface whose methods answer from the map by name. */
	static <T> T proxy(Class<T> _Interface, Object... _Answers)
	{
		final Map<Object, Object> a = new HashMap<Object, Object>();
		for (int i = 0; i < _Answers.length; i += 2) a.put(_Answers[i], _Answers[i + 1]);
		// Each answer is picked by method name alone, so any method not listed returns null.
		// hashCode and equals are answered by identity, so proxies can serve as map keys.
		return _Interface.cast(Proxy.newProxyInstance(CollectorJobsTest.class.getClassLoader(), new Class[] {_Interface},
			(p, m, args) -> m.getName().equals("hashCode") ? System.identityHashCode(p) : m.getName().equals("equals") ? p == args[0] : a.get(m.getName())));
	}

	static class CartServlet {}

	/** Enters a servlet workload for the request; the caller exits it with servletDoGetExit. */
	static HttpServletRequest servlet(Object _Session)
	{
		// With a null session, getSession answers null.
		HttpServletRequest r = proxy(HttpServletRequest.class, "getRequestURI", "/shop/cart", "getRemoteAddr", "10.1.2.3", "getSession", _Session);
		// The entry must return true for a workload to be open, and the later servletDoGetExit
		// closes it.
		assertTrue(HookMethods.servletDoGetEntry(13, CartServlet.class.getName(), "doGet", "", new CartServlet(), r, null));
		return r;
	}

	@Test
	public void servletAndUserWorkloadsGiveWorkloadAndDelaySamples() throws Throwable
	{
		poll(0x100000L);
		servlet(null);
		// This method entry and the user exit that follows it make one delay inside the open
		// servlet workload.
		HookMethods.methodEntry(1, "shop.Cart", "total", "()I", this, (Object[]) null);
		HookMethods.userMethodExit(null);
		HookMethods.servletDoGetExit(null);
		// The checks below report this workload under Orders and Submit, not under the class and
		// method passed here.
		assertTrue(HookMethods.UserWorkloadEntry(0, "shop.OrderService", "submit", "()V", this, null));
		HookMethods.methodEntry(1, "shop.Cart", "total", "()I", this, (Object[]) null);
		HookMethods.userMethodExit(null);
		HookMethods.UserWorkloadExit(null);
		Samples s = poll(0x100000L);
		// Field 703 is 1 because each workload ran exactly once since the first poll.
		s.find(31, 700, 1L, 701, CartServlet.class.getName(), 702, "doGet", 703, 1L);
		s.find(32, 701, CartServlet.class.getName(), 750, 1L, 751, "shop.Cart", 752, "total", 753, 1L);
		s.find(31, 701, "Orders", 702, "Submit", 703, 1L);
		s.find(32, 701, "Orders", 750, 1L, 751, "shop.Cart", 753, 1L);
	}

	@Test
	public void sqlThroughH2GivesSqlDelays() throws Throwable
	{
		poll(0x100000L);
		org.h2.jdbcx.JdbcDataSource ds = new org.h2.jdbcx.JdbcDataSource();
		ds.setURL("jdbc:h2:mem:shop");
		servlet(null);
		// Each JDBC call goes through its hook so the collector can time it as a delay of the
		// servlet.
		java.sql.Connection c = HookMethods.hookDatasourceGetConnection1(ds);
		java.sql.ResultSet rs = HookMethods.hookPreparedStatementExecuteQuery(
			HookMethods.hookConnectionPrepareStatement(c, "SELECT X FROM SYSTEM_RANGE(1, 3)"));
		int rows = 0;
		while (HookMethods.hookResultSetNext(rs)) rows++;
		HookMethods.hookConnectionClose(c);
		HookMethods.servletDoGetExit(null);
		assertEquals(3, rows);
		Samples s = poll(0x100000L);
		s.find(32, 750, 17L, 751, "Unknown", 753, 1L); // getConnection
		s.find(32, 750, 16L, 753, 1L); // prepareStatement
		s.find(32, 750, 14L, 753, 5L); // executeQuery and the four next calls
	}

	@Test
	public void getSessionInServletGivesSessionSample() throws Throwable
	{
		HttpSession session = proxy(HttpSession.class, "getId", "S1", "getMaxInactiveInterval", 1800);
		HttpServletRequest r = servlet(session);
		// The hook must return the very session the request gave, not a copy.
		assertSame(session, HookMethods.hookHttpServletRequestGetSession1(r, true));
		HookMethods.servletDoGetExit(null);
		poll(0x100000L);
		// The expected 1800 and S1 are the answers the session proxy gives for
		// getMaxInactiveInterval and getId.
		poll(0x100000L).find(33, 701, CartServlet.class.getName(), 776, 1800L, 777, "S1"); // on every poll
	}

	@Test
	public void jmsSendReceiveAndSlowWorkloadGiveQueueAndExceptionSamples() throws Throwable
	{
		CollectWorkloadExceptionRequest ex = new CollectWorkloadExceptionRequest();
		ex.setValue(670, "*CartServlet");
		ex.setValue(671, 5L); // at most five kept
		ex.setValue(672, 20L); // ms
		C.newWorkloadExceptionRequest(ex);
		Queue queue = proxy(Queue.class, "getQueueName", "ORDERS");
		QueueSender sender = proxy(QueueSender.class);
		// receive answers a Message proxy, so the assertNotNull on the hooked receive can pass.
		QueueReceiver receiver = proxy(QueueReceiver.class, "receive", proxy(Message.class));
		QueueSession session = proxy(QueueSession.class, "createSender", sender, "createReceiver", receiver);
		QueueConnection connection = proxy(QueueConnection.class, "createQueueSession", session);
		servlet(null);
		// The factory, connection and session each go through their hooks, so that the sender and
		// receiver the collector hands back are the ones it counts puts and gets on.
		Object qs = HookMethods.hookQueueConnectionCreateQueueSession(
			(QueueConnection) HookMethods.hookFactoryCreateQueueConnection1(proxy(QueueConnectionFactory.class, "createQueueConnection", connection)), false, 1);
		HookMethods.hookQueueSenderSend1((QueueSender) HookMethods.hookQueueSessionCreateSender((QueueSession) qs, queue), null);
		assertNotNull(HookMethods.hookQueueReceiverReceive1((QueueReceiver) HookMethods.hookQueueSessionCreateReceiver1((QueueSession) qs, queue)));
		// The 25 ms sleep is longer than the 20 ms threshold, so the workload qualifies for the
		// type 36 sample.
		Thread.sleep(25);
		HookMethods.servletDoGetExit(null);
		Samples s = poll(0x100000L);
		s.find(35, 800, "Default_Queue_Manager", 801, "ORDERS", 802, 1L, 803, 1L); // one get, one put
		s.find(36, 701, CartServlet.class.getName(), 703, 1L);
		// A request with no fields is sent once the checks are done, replacing the one set above.
		C.newWorkloadExceptionRequest(new CollectWorkloadExceptionRequest());
	}

	static class Item { long a; Object b; }

	@Test
	public void heapTrackingGivesClassAndAllocationSiteSamples() throws Throwable
	{
		String name = Item.class.getName();
		// The index comes from the collector before the class definition completes, the same order
		// the instrumenter uses.
		int index = C.getClassHeapAnalysisIndex(name); // as the instrumenter asks for the allocated class
		C.classDefinitionComplete(name, Item.class);
		C.enableObjectCollectionForClasses("*$Item", TrackedClass.HIGH); // StartHeapCollection
		assertTrue(Collector.HeapCollectionEnabledForClass[index]);
		List<Object> kept = new ArrayList<Object>();
		for (int i = 0; i < 5; i++)
		{
			HookMethods.heapAllocEntry(name);
			Object o = new Item();
			HookMethods.heapAllocExit();
			HookMethods.newObjectCreated(o, index, "shop.Cart", "add", "()V", 42);
			kept.add(o);
		}
		Samples s = poll(0xc00000L);
		// Field 1003 counts the five objects allocated above.
		s.find(56, 10, name, 1003, 5L);
		s.find(58, 10, name, 1003, 5L, 1006, "shop.Cart", 1007, "add", 1009, 42L);
		C.enableObjectCollectionForClasses(null, TrackedClass.NONE);
	}

	static class Gone {}

	@Test
	public void heapTrackingReportsObjectsFreedSinceTheLastSummary() throws Throwable
	{
		String name = Gone.class.getName();
		int index = C.getClassHeapAnalysisIndex(name);
		C.classDefinitionComplete(name, Gone.class);
		C.enableObjectCollectionForClasses("*$Gone", TrackedClass.HIGH);
		// Weak references let the test see when the collector could have observed all three
		// objects being freed.
		List<java.lang.ref.WeakReference<Object>> refs = new ArrayList<java.lang.ref.WeakReference<Object>>();
		for (int i = 0; i < 3; i++)
		{
			Object o = new Gone();
			HookMethods.newObjectCreated(o, index, "shop.Cart", "add", "()V", 42);
			refs.add(new java.lang.ref.WeakReference<Object>(o));
		}
		// This first summary counts the three allocations, and it becomes the point the next
		// summary measures from.
		poll(0x400000L).find(56, 10, name, 1003, 3L);
		// The loop makes at most 50 tries of about 20 ms each and stops as soon as every reference
		// is cleared.
		for (int i = 0; i < 50 && refs.stream().anyMatch(r -> r.get() != null); i++) { System.gc(); Thread.sleep(20); }
		Thread.sleep(200); // the collector counts the freed objects on its own thread after the collection
		poll(0x400000L).find(56, 10, name, 1002, 3L, 1003, 0L); // all three freed, none allocated
		C.enableObjectCollectionForClasses(null, TrackedClass.NONE);
	}

	@Test
	public void appTraceSendsRecordsToTheHandler() throws Throwable
	{
		final Samples got = new Samples();
		C.startNewTrace(new AppTraceConnectionHandler()
		{
			public void traceStarting() {}
			public boolean sendTraceData(AppTraceEntry.AppTraceSample _S) { got.handleSamples(_S); return true; }
			public void traceIsDone() { synchronized (got) { got.notify(); } }
		}, 4, AppTrace.WORKLOAD_SERVLETS, 30, "*", "srv", "inst");
		servlet(null);
		HookMethods.methodEntry(1, "shop.Cart", "total", "()I", this, (Object[]) null);
		HookMethods.userMethodExit(null);
		HookMethods.servletDoGetExit(null);
		// Waits up to five seconds, and only if fewer than four records have arrived; traceIsDone
		// notifies on the same monitor.
		synchronized (got) { if (got.all.size() < 4) got.wait(5000); }
		long[] kinds = {4, 1, 2, 5}; // workload start, method entry, exit, workload end
		// Field 1030 holds each record's kind, and the records must come in this order.
		for (int i = 0; i < 4; i++) assertEquals(kinds[i], got.all.get(i).get(1030));
		got.find(60, 1030, 1L, 1033, "shop.Cart", 1034, "total");
	}

	@Test
	public void ctgFlowGivesSummaryAndDelayNamedByThePlugin() throws Throwable
	{
		poll(0x100000L);
		C.setUserClassPath(getClass().getClassLoader()); // as the instrumenter does for the first loader
		com.ibm.ctg.client.JavaGateway gw = new com.ibm.ctg.client.JavaGateway("tcp://gw1:2006", 2006);
		servlet(null);
		// Call type 2 is not CICS_EciListSystems, so the request runs program PROG1 with the
		// commarea ACCT.
		assertTrue(HookMethods.ctgFlowEntry(321, "com.ibm.ctg.client.JavaGateway", "flow", "", gw,
			new com.ibm.ctg.client.ECIRequest(2, "CICSA", "PROG1", "ACCT".getBytes("ASCII"))));
		HookMethods.ctgFlowExit(null);
		HookMethods.servletDoGetExit(null);
		Samples s = poll(0x100000L);
		assertEquals("CtgDelaySample", C.CtgDelayPluginClass.getName());
		// gw1 is the host that getAddress takes from the URL, and the port appears as the string
		// 2006.
		s.find(66, 1170, "gw1", 1171, "2006", 1172, "CICSA", 1176, 1L);
		s.find(32, 750, 47L, 751, "gw1,2006,CICSA,ECI", 752, "PROG1/ACCT");
	}
}
