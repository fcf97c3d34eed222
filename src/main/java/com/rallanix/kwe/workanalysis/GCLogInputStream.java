package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
  <p>Title: GCLogInputStream</p>
  <p> A source of verbose GC log text: a log file (FileGCLog) or the
  captured console messages on OS/390 (CaptureLogOnMVSImpl). The GCWorker
  reads it from the point where connect and seek leave it.</p>
*/

public interface GCLogInputStream
{
  public int read() throws IOException;
  public int read(byte[] buffer) throws IOException;
  public int read(byte[] buffer, int off, int len) throws IOException;
  public long skip(long n) throws IOException;
  public long length() throws IOException;
  public long offset() throws IOException;
  public void seek(long pos) throws IOException;
  public void close() throws IOException;

  /**
   * Opens the source; true when it is ready to be read.
   */
  public boolean connect() throws IOException;
  public boolean isConnected();

  /**
   * False when seek, offset and length cannot be used (a captured message stream).
   */
  public boolean seekSupported();
}
