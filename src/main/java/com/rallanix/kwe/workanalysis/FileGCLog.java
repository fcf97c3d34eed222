/*
 * Exposes a file as a read-only, seekable GC log stream backed by RandomAccessFile. connect must
 * succeed before read, seek, offset, skip or length, which otherwise throw IOException. close
 * returns the object to the unconnected state, and a later connect reopens the file. The open and
 * close steps and each file operation run under one private monitor.
 */
package com.rallanix.kwe.workanalysis;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
  <p>Title: FileGCLog</p>
  <p> This class is implements the GCLogInputStream interface so that
  it can be used as a GCLog file.</p>
  
*/

public class FileGCLog implements GCLogInputStream
{

  private File mFile;
  private RandomAccessFile mRaf;
  private boolean mIsOnline = false;
  /**
   * Guards mRaf and mIsOnline so that open, close and each file operation do not interleave across
   * threads.
   */
  private Object fileMonitor = new Object();

  public FileGCLog(String fileName)
  {
	// The file is not touched until connect, so a missing file only shows up there.
	mFile = new File(fileName);
  }

  public FileGCLog(File file)
  {
	mFile = file;
  }

  public int read(byte[] buffer) throws IOException
  {
    if ((mRaf == null) || (!mIsOnline))
    {
      throw new IOException("File has not been opened yet");
    }

    synchronized (fileMonitor)
    {
      return mRaf.read(buffer);
    }
  }

  public void seek(long pos) throws IOException
  {
    if ((mRaf == null) || (!mIsOnline))
    {
      throw new IOException("File has not been opened yet");
    }

    synchronized (fileMonitor)
    {
      mRaf.seek(pos);
    }
  }

  public long offset() throws IOException
  {
    if ((mRaf == null) || (!mIsOnline))
    {
      throw new IOException("File has not been opened yet");
    }

    synchronized (fileMonitor)
    {
      return mRaf.getFilePointer();
    }
  }

  public boolean seekSupported()
  {
    return true;
  }

  /**
   * Clamps at end of file: with the pointer at 90, length 100 and n of 25, it seeks to 100 and
   * returns 10.
   */
  public long skip(long n) throws IOException
  {
    if ((mRaf == null) || (!mIsOnline))
    {
      throw new IOException("File has not been opened yet");
    }

    long skipped = 0;
    synchronized (fileMonitor)
    {
      long off = mRaf.getFilePointer();
      long len = mRaf.length();

      if (off + n <= len)
      {
        mRaf.seek(off + n) ;
        skipped = n;
      }
      else
      {
        mRaf.seek(len) ;
        skipped = len - off ;
      }
    }

    return skipped;
  }

  public int read(byte[] buffer, int off, int len) throws IOException
  {
    if ((mRaf == null) || (!mIsOnline))
    {
      throw new IOException("File has not been opened yet");
    }

    synchronized (fileMonitor)
    {
      return mRaf.read(buffer, off, len);
    }
  }

  public long length() throws IOException
  {
    if ((mRaf == null) || (!mIsOnline))
    {
      throw new IOException("File has not been opened yet");
    }

    synchronized (fileMonitor)
    {
      return mRaf.length();
    }
  }

  /**
   * Does nothing when the file is not open, so it may be called repeatedly.
   */
  public void close() throws IOException
  {
    synchronized (fileMonitor)
    {
      if (mRaf != null)
      {
        mRaf.close();
        mRaf = null;
        mIsOnline = false;
      }
    }
  }

  public int read() throws IOException
  {
    if ((mRaf == null) || (!mIsOnline))
    {
      throw new IOException("File has not been opened yet");
    }

    synchronized (fileMonitor)
    {
      return mRaf.read();
    }
  }

  public boolean isConnected()
  {
    return mIsOnline;
  }

  public boolean connect() throws IOException
  {
    synchronized (fileMonitor)
    {
      // When already connected it returns true without reopening, which keeps the current file
      // position.
      if (mIsOnline)
      {
        return true;
      }

      // Calling close while holding fileMonitor works because Java monitors are reentrant.
      try
      {
        close();
      } catch (IOException ioe) {}

      try
      {
        mRaf = new RandomAccessFile(mFile, "r");
      }
      catch (IOException ioe)
      {
        // The cause is dropped; callers get only return code 117 through ReturnCodeException, and
        // mIsOnline stays false.
        throw new LogFileNotFoundException(117);
      }

      mIsOnline = true;
    }

    return true;
  }

  private static class LogFileNotFoundException extends IOException implements ReturnCodeException
  {
    private int mRC;

    LogFileNotFoundException(int aRC)
    {
      mRC = aRC;
    }

    public int getReturnCode()
    {
      return mRC;
    }
  }

}
