package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * This sample type has the potential to hold N amounts of key, value pairs 
 * 
 */
public abstract class AttributesSample extends Sample implements DataKeys
{
  /**
   * Slots fill from index 0 in order, and a 0 key marks the first free slot. A key of 0 therefore
   * cannot be stored, and it ends the scan in buildSample.
   */
  private int[] Keys;
  private String[] Values;


  public AttributesSample(int _MaxKeys)
  {
    super(0);
    Keys = new int[_MaxKeys];
    Values = new String[_MaxKeys];
  }

  @Override
  protected void buildSample() throws IOException
  {
    defineNumericField(833, BackgroundThread.getCurrentProcessId());

    // Go through each of the keys and add them in if they aren't 0
    for (int i = 0; i < Keys.length && Keys[i] != 0; i++)
    {
      // A key that was stored with a null value is left out of the sample.
      if (Values[i] != null)
        defineStringField(Keys[i], Values[i]);
    }
  }

  /**
   * The first value stored for a key wins; setting the same key again is ignored. Once every slot
   * is used, new keys are dropped without notice.
   */
  public void set(int _Key, String _Data)
  {
    // Find the right position for this key
    int i = 0;
    for (i = 0; i < Keys.length; i++)
    {
      if (Keys[i] == 0)
      {
        Keys[i] = _Key;
        break;
      }
      else if (Keys[i] == _Key)
      {
        // We already have one
        return;
      }
    }
    if (i < Keys.length)
      Values[i] = _Data;
  }

}
