/*
 * Swaps System.out and System.err for autoflushing, buffered file streams and later puts the
 * console streams back. Only the first redirect of each stream records the console stream, so
 * restoring after several redirects still reinstates the original. Each later redirect closes the
 * file stream it replaces, after the new one is installed. If a file cannot be opened, that stream
 * is switched to a KWEDummyOutputStream-backed stream that is created once and shared by both.
 */
package com.rallanix.kwe;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class KWESystemConsoleHandle {
    private PrintStream stdout = null;
	private PrintStream stderr = null;
	private PrintStream dummyConsole = null;
	private PrintStream
		outputStream = null,
		errorStream = null;
	
	public void suppressConsole() {
	    dummyConsole = new PrintStream (new KWEDummyOutputStream());
		System.setOut(dummyConsole); System.setErr(dummyConsole);
	}
	
	public void redirectStdOut(String outFile) {
		try {
			PrintStream previous = outputStream;
			outputStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(outFile)),true);
			// Saving only while stdout is null keeps an earlier file stream from being recorded as
			// the console.
			if (stdout == null) {
				stdout = System.out;
			}
			System.setOut(outputStream);
			if (previous != null) {
				previous.close();
			}
		} catch (IOException e) {
		    if (dummyConsole == null) {
		        dummyConsole = new PrintStream (new KWEDummyOutputStream());
		    }
			System.setOut(dummyConsole);
		}
	}
	
	public void redirectStdErr(String errFile) {
		try {
			PrintStream previous = errorStream;
			errorStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(errFile)),true); 
			if (stderr == null) {
				stderr = System.err;
			}
			System.setErr(errorStream);
			if (previous != null) {
				previous.close();
			}
		} catch (IOException e) {
		    if (dummyConsole == null) {
		        dummyConsole = new PrintStream (new KWEDummyOutputStream());
		    }
			System.setErr(dummyConsole);
		}
	}
	
	public void restoreSystemConsole() {
	    if (stdout != null) {
    		System.setOut(stdout);
    		stdout = null;
	    }
	    if (outputStream != null) {
	        outputStream.close();
	        outputStream = null;
	    }
	    if (stderr != null) {
            System.setErr(stderr);
            stderr = null;
        } 
	    if (errorStream != null) {
	        errorStream.close();
	        errorStream = null;
	    }
	}
}
