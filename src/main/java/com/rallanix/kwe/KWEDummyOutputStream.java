package com.rallanix.kwe;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it; KWESystemConsoleHandle puts it behind
 * System.out and System.err to silence the console.
 */
public class KWEDummyOutputStream extends OutputStream {

	public void write(int b) {
	}

	public void write(byte[] b, int off, int len) {
	}
}
