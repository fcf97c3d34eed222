package com.rallanix.kwe.workanalysis;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.rallanix.kwe.instrument.ClassLoaderHook;

/**
 * The start the native library gates: with kweprof on java.library.path and a control file set,
 * the class-loader hook passes the build-level check, the collector starts, and the first hook
 * call on a thread gives it an InstrumentedStack that reads its thread's CPU time.
 */
public class NativeLibraryStartTest
{
	@Test
	public void hookStartsCollectorAndHookCallCreatesStack() throws Exception
	{
		if (System.getProperty("com.rallanix.kwe.instrument.control_file") == null)
			System.setProperty("com.rallanix.kwe.instrument.control_file",
				new File(getClass().getResource("/kweprof/kweinstr.xml").toURI()).getPath());
		new ClassLoaderHook();
		final Collector TheCollector = Collector.getCollector();
		assertNotNull(TheCollector);
		final InstrumentedStack[] Stacks = new InstrumentedStack[2];
		final long[] CPUTime = new long[1];
		Thread Worker = new Thread()
		{
			public void run()
			{
				Stacks[0] = TheCollector.findStackForThisThread(false);
				HookMethods.methodEntry(1, "com.example.Work", "run", "()V");
				Stacks[1] = TheCollector.findStackForThisThread(false);
				CPUTime[0] = Stacks[1].getCurrentThreadCPUTime();
				HookMethods.methodExit(null, 0, null, null);
			}
		};
		Worker.start();
		Worker.join();
		assertNull(Stacks[0]);
		assertNotNull(Stacks[1]);
		assertTrue(CPUTime[0] > 0);
	}
}
