/*
 * Keeps a generic sample as a table from integer field keys to values. Each entry is written out
 * as a numeric field when its value is a Number and as a string field otherwise. The sample type
 * is fixed by the constructor rather than by subclasses.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
  <p>Title: GCBaseSample</p>
  <p> This class is the base sample for garbage collection samples.</p>
  
*/

public class GCBaseSample extends Sample implements Cloneable
{

  protected Hashtable mData = new Hashtable();

  private int mSampleType;
  /**
   * Evaluated once when the class loads, from the os.arch property.
   */
  private static boolean IS_OS390 = (System.getProperty("os.arch").equals("390"));

  public GCBaseSample(int sampleType, int intervalTime)
  {
    super(intervalTime);
    mSampleType = sampleType;
  }

  public Object get(int key)
  {
    return get(new Integer(key));
  }

  /**
   * Returns 0 both for a missing key and for a non-numeric value, so a stored 0 cannot be told
   * apart from either case.
   */
  public long getNumeric(int key)
  {
    Object val = get(new Integer(key));
    if (val != null)
    {
      if (val instanceof Number)
      {
        return ((Number)val).longValue();
      }
      else
      {
        return 0;
      }
    }
    return 0;
  }
  
  public Object get(Integer key)
  {
    return mData.get(key);
  }

  public void put(int key, int value)
  {
    put(key, new Integer(value));
  }

  public void put(int key, long value)
  {
    put(key, new Long(value));
  }

  public void put(int key, Object value)
  {
    put(new Integer(key), value);
  }

  /**
   * A null value removes the key, so the table never holds null values.
   */
  public void put(Integer key, Object value)
  {
    setOrRemoveObject(key, value);
  }

  public int getSampleType()
  {
    return mSampleType;
  }

  protected void buildSample() throws IOException
  {
    defineNumericField(4, BackgroundThread.getCurrentProcessId());
    if (IS_OS390)
    {
      //we're on an OS390 platform - setup the ASID
      defineNumericField(22, BackgroundThread.getCurrentASID());
    }

    // Fields follow Hashtable enumeration order, not the order in which they were put.
    Enumeration keys = mData.keys();
    while (keys.hasMoreElements())
    {
      Integer key = (Integer)keys.nextElement();
      defineSampleField(key);
    }
  }

  private void setOrRemoveObject(Object key, Object value)
  {
    if (value == null)
      mData.remove(key);
    else
      mData.put(key, value);
  }

  private void defineSampleField(Integer key) throws IOException
  {
    // Keys of zero or below can be stored and read back but are never written into the sample.
    if (key.intValue() > 0)
    {
      Object val = get(key);
      if (val != null)
      {
        if (val instanceof Number)
        {
          defineNumericField(key, ((Number)val).longValue());
        }
        else
        {
          defineStringField(key, val.toString());
        }
      }
    }
  }

  public String toString()
  {
    StringBuffer buff  = new StringBuffer("Sample Type: " + getSampleType() + "\n");
    Enumeration keys = mData.keys();
    while (keys.hasMoreElements())
    {
      Integer key = (Integer)keys.nextElement();
      // Applies the same positive-key filter as buildSample.
      if (key.intValue() > 0)
      {
        Object val = get(key);
        if (val != null)
        {
          buff.append("key: " + key.intValue() + " value: " + val.toString() + "\n");
        }
      }
    }

    return buff.toString();
  }
}
