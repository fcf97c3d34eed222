/*
 * Runs shell commands through KWEHandleAsyncProcess in wait and fire-and-forget modes, checking
 * their exit codes and captured output. It also drives KWESystemConsoleHandle's redirect, suppress
 * and restore of System.out and System.err. Each console test saves the real streams first and
 * sets them back in finally, so a failed assertion cannot leave later tests writing into a temp
 * file.
 */
package com.rallanix.kwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Test;

/**
 * Operating-system commands and the console handle.
 */
public class ConsoleAndProcessTest {

	@Test
	public void commandsAndConsole() throws Exception {
		KWEHandleAsyncProcess wait = new KWEHandleAsyncProcess(1, KWEHandleAsyncProcess.COMMANDMODE_WAITFORCOMPLETION, "ls -d /nonexistent-dir .");
		// ls lists "." but fails on the missing directory, so the exit code is 2 while stdout
		// still holds ".\n" and stderr names the directory.
		assertEquals(2, wait.process());
		assertEquals(".\n", wait.getReturnText());
		assertTrue(wait.getErrorText().contains("nonexistent-dir"));
		// In fire-and-forget mode, process gives 0 even though false exits with 1.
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
		// Only the line written before suppressConsole reaches the file.
		assertEquals("captured\n", new String(Files.readAllBytes(f.toPath())));
		assertTrue(System.out == out);
	}

	@Test(timeout = 20000)
	public void waitForOutputLargerThanPipe() throws Exception {
		KWEHandleAsyncProcess wait = new KWEHandleAsyncProcess(1, KWEHandleAsyncProcess.COMMANDMODE_WAITFORCOMPLETION, "seq 1 100000");
		assertEquals(0, wait.process());
		// Digits: 9·1 + 90·2 + 900·3 + 9000·4 + 90000·5 + 6 = 488895, plus 100000 newlines =
		// 588895. This is far more than a pipe holds, so the output must be drained while waiting;
		// the timeout catches a hang.
		assertEquals(588895, wait.getReturnText().length());
	}

	@Test
	public void restoreAfterTwoRedirects() throws Exception {
		PrintStream out = System.out, err = System.err;
		File o1 = File.createTempFile("stdout", ".log"), o2 = File.createTempFile("stdout", ".log");
		File e1 = File.createTempFile("stderr", ".log"), e2 = File.createTempFile("stderr", ".log");
		KWESystemConsoleHandle h = new KWESystemConsoleHandle();
		try {
			h.redirectStdOut(o1.getPath());
			h.redirectStdErr(e1.getPath());
			h.redirectStdOut(o2.getPath());
			h.redirectStdErr(e2.getPath());
			// One restore after two redirects of each stream must bring back the streams from
			// before the first redirect, not the first temp files.
			h.restoreSystemConsole();
			assertTrue(System.out == out);
			assertTrue(System.err == err);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}
}
