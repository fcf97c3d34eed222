/*
 * Checks the rules the collector's jobs rest on: how delay time splits a workload, the session
 * limit, which heap mask wins, trace filters, a bad record length on a socket, and cloned
 * workloads. It uses CollectorJobsTest's setup and helpers through a static import. Because of
 * this, both classes share the collector C and the static abbreviation map. Tests read time fields
 * through value and count samples directly from Samples.all.
 */
package com.rallanix.kwe.workanalysis;

import static com.rallanix.kwe.workanalysis.CollectorJobsTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.*;
import javax.servlet.http.*;
import org.junit.*;

/** The rules the collector's jobs rest on. */
public class CollectorRulesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// CollectorJobsTest's @BeforeClass runs only for that class, so the same setup is called
		// here.
		CollectorJobsTest.start();
	}

	static long value(Samples _S, long _Type, Object... _KeyValues)
	{
		// The time field is 704 in a type 31 workload sample and 754 in any other sample, such as
		// a type 32 delay.
		return (Long) _S.find(_Type, _KeyValues).get(_Type == 31 ? 704 : 754);
	}

	@Test
	public void nestedDelaysAndUnaccountedTimeSplitTheWorkload() throws Throwable
	{
		poll(0x100000L);
		servlet(null);
		// The sleeps are 30 ms before any delay, 20 ms in Outer before Inner starts, and 20 ms in
		// Inner. So Outer keeps about 20, Inner about 20, and the unaccounted delay (750 = 43)
		// about 30, for a total near 70.
		Thread.sleep(30);
		HookMethods.methodEntry(1, "shop.Outer", "run", "()V", this, (Object[]) null);
		Thread.sleep(20);
		HookMethods.methodEntry(1, "shop.Inner", "run", "()V", this, (Object[]) null);
		Thread.sleep(20);
		HookMethods.userMethodExit(null);
		HookMethods.userMethodExit(null);
		HookMethods.servletDoGetExit(null);
		Samples s = poll(0x100000L);
		long total = value(s, 31, 701, CartServlet.class.getName());
		long outer = value(s, 32, 751, "shop.Outer"), inner = value(s, 32, 751, "shop.Inner");
		long unaccounted = value(s, 32, 750, 43L);
		assertTrue(inner >= 20 && outer >= 20 && outer < 40); // a delay holds its own time, not its callees'
		assertTrue(unaccounted >= 30);
		assertEquals(total, outer + inner + unaccounted); // together they make up the workload's time
	}

	@Test
	public void sessionsAreTrackedUpToTheLimitAndOnlyInsideWorkloads() throws Throwable
	{
		HttpServletRequest outside = proxy(HttpServletRequest.class, "getSession", proxy(HttpSession.class, "getId", "S0"));
		// There is no open workload here, so session S0 must not be counted.
		HookMethods.hookHttpServletRequestGetSession1(outside, true); // no workload: not tracked
		for (int i = 1; i <= 3; i++) // MaxHTTPSessions="2"
		{
			HttpServletRequest r = servlet(proxy(HttpSession.class, "getId", "S" + i));
			HookMethods.hookHttpServletRequestGetSession1(r, true);
			HookMethods.servletDoGetExit(null);
		}
		Samples s = poll(0x100000L);
		s.find(33, 777, "S1");
		s.find(33, 777, "S2");
		int sessions = 0;
		// Only S1 and S2 are counted, because S3 goes past the limit of two.
		for (java.util.Map<Integer, Object> m : s.all) if (m.get(0).equals(33L)) sessions++;
		assertEquals(2, sessions);
	}

	@Test
	public void theMostSpecificHeapMaskDecidesAndAnEmptyRequestClearsAll() throws Throwable
	{
		Collector c = Collector.getCollector();
		// The narrower mask shop.Cache* with NONE overrides shop.* with LOW for CacheEntry, while
		// other.Item matches neither mask.
		c.enableObjectCollectionForClasses("shop.*", TrackedClass.LOW);
		c.enableObjectCollectionForClasses("shop.Cache*", TrackedClass.NONE);
		assertTrue(c.shouldHeapAnalysisBeEnabledForClass("shop.Item"));
		assertFalse(c.shouldHeapAnalysisBeEnabledForClass("shop.CacheEntry"));
		assertFalse(c.shouldHeapAnalysisBeEnabledForClass("other.Item"));
		// An empty mask with NONE removes both earlier masks.
		c.enableObjectCollectionForClasses("", TrackedClass.NONE);
		assertFalse(c.shouldHeapAnalysisBeEnabledForClass("shop.Item"));
	}

	@Test
	public void traceFiltersOnWorkloadTypeClassAddressAndUserWorkloads() throws Throwable
	{
		File f = File.createTempFile("apptrace", ".txt");
		f.deleteOnExit();
		// Only type 13 workloads whose class matches shop.* and whose address matches 10.1.* pass.
		// Type 8 fails because this trace is limited to servlets.
		AppTrace servlets = new AppTrace(f.getPath(), 10, AppTrace.WORKLOAD_SERVLETS, 0, "shop.*", "s", "i", "10.1.*", null);
		assertTrue(servlets.shouldWorkloadBeTraced(13, "shop.Cart", "doGet", "10.1.2.3", null));
		assertFalse(servlets.shouldWorkloadBeTraced(13, "shop.Cart", "doGet", "192.168.0.1", null));
		assertFalse(servlets.shouldWorkloadBeTraced(13, "other.Cart", "doGet", "10.1.2.3", null));
		assertFalse(servlets.shouldWorkloadBeTraced(8, "shop.CartBean", "buy", "10.1.2.3", null));
		servlets.shutdown();
		// The class mask none matches none of these classes, so Orders passes only as a workload
		// from the control file.
		AppTrace users = new AppTrace(f.getPath(), 10, AppTrace.WORKLOAD_ALL, 0, "none", "s", "i", null, null);
		assertTrue(users.shouldWorkloadBeTraced(45, "Orders", "Submit", null, null)); // a control file workload
		assertFalse(users.shouldWorkloadBeTraced(45, "Payments", "Submit", null, null));
		assertFalse(users.shouldWorkloadBeTraced(13, "shop.Cart", "doGet", null, null));
		users.shutdown();
		AppTrace all = new AppTrace(f.getPath(), 10, AppTrace.WORKLOAD_ALL, 0, "shop.*", "s", "i", null, null);
		assertTrue(all.shouldWorkloadBeTraced(13, "shop.Cart", "doGet", null, null));
		assertTrue(all.shouldWorkloadBeTraced(8, "shop.CartBean", "buy", null, null));
		all.shutdown();
	}

	@Test
	public void aNegativeRecordLengthClosesTheConnection() throws Throwable
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket peer = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
		{
			SocketConnection c = new SocketConnection(server.accept(), Collector.getCollector().getLogger());
			// These bytes read as a big-endian int are -2, a negative record length.
			peer.getOutputStream().write(new byte[] { -1, -1, -1, -2 });
			assertNull(c.receive());
			assertFalse(c.isConnected());
		}
	}

	@Test
	public void aClonedWorkloadOwnsItsTrackedClasses() throws Throwable
	{
		WorkloadPoolManager pool = new WorkloadPoolManager()
		{
			// Each call makes a fresh Workload, and release keeps nothing, so no object is reused
			// by the pool itself.
			public Workload getWorkloadObject(int _Type, String _Name1, String _Name2, String _Arguments) { return new Workload(_Type, _Name1, _Name2, _Arguments); }
			public void release(Workload _Workload) {}
		};
		Workload original = pool.getWorkloadObject(13, "shop.A", "doGet", "");
		original.newObjectAllocated(new Object(), new TrackedClass(Object.class), "shop.Cart", "add", 42);
		Workload copy = original.clone(pool);
		// Reusing the original under the name shop.B must not change what the copy reports.
		original.set(13, "shop.B", "doGet", ""); // the pool hands the original out again
		Samples s = new Samples();
		copy.returnSamples(s, 0, null);
		// The copy's type 57 sample must carry the copy's own abbreviation in field 701.
		assertEquals(copy.getMajorNameAbbreviation(), s.find(57).get(701));
	}
}
