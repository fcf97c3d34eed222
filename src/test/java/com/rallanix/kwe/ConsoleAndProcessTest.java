package com.rallanix.kwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Test;

/**
 * Job 8: operating-system commands and the console handle.
 */
public class ConsoleAndProcessTest {

	@Test
	public void commandsAndConsole() throws Exception {
		KWEHandleAsyncProcess wait = new KWEHandleAsyncProcess(1, KWEHandleAsyncProcess.COMMANDMODE_WAITFORCOMPLETION, "ls -d /nonexistent-dir .");
		assertEquals(2, wait.process());
		assertEquals(".\n", wait.getReturnText());
		assertTrue(wait.getErrorText().contains("nonexistent-dir"));
		assertEquals(0, new KWEHandleAsyncProcess(1, KWEHandleAsyncProcess.COMMANDMODE_FIREANDFORGET, "false").process());
		PrintStream out = System.out;
		File f = File.createTempFile("stdout", ".log");
		KWESystemConsoleHandle h = new KWESystemConsoleHandle();
		try {
			h.redirectStdOut(f.getPath());
			System.out.println("captured");
			h.suppressConsole();
			System.out.println("lost");
			h.restoreSystemConsole();
		} finally {
			System.setOut(out);
		}
		assertEquals("captured\n", new String(Files.readAllBytes(f.toPath())));
		assertTrue(System.out == out);
	}
}
