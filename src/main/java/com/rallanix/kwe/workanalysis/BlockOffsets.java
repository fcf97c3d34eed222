/*
 * Holds a begin/end offset pair that starts at -1 for both and can be set, tested and reset.
 */
package com.rallanix.kwe.workanalysis;

public class BlockOffsets
{
  private int begin = -1;
  private int end = -1;

  public BlockOffsets()
  {
  }

  public BlockOffsets(int _Begin, int _End)
  {
    begin = _Begin;
    end = _End;
  }

  public int begin()
  {
    return begin;
  }

  public int end()
  {
    return end;
  }

  public void setOffsets(int _Begin, int _End)
  {
    begin = _Begin;
    end = _End;
  }

  public boolean valid()
  {
    // True only for a non-empty forward range: (0, 5) passes, while (3, 3), (5, 2) and the unset
    // (-1, -1) fail.
    return (begin >= 0 && end > begin);
  }

  public void reset()
  {
    begin = -1;
    end = -1;
  }

  public String toString()
  {
    return "offsets: [start: " + begin + ", end: " + end + "]";
  }
}
