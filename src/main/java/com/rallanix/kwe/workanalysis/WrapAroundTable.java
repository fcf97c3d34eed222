package com.rallanix.kwe.workanalysis;

import java.io.PrintWriter;

/**
 * A very simple wrap around table to store objects.
 * The last "n" objects are saved in this wrap around list.
 */
public class WrapAroundTable
{
  /**
   * CurrentEntry is the next slot to write. WrappedOnce is set once every slot has been filled at
   * least once.
   */
  Object Entries[];
  int CurrentEntry;
  boolean WrappedOnce;

  /**
   * Simple constructor.
   * @param _NumberOfEntries The maximum number of entries to store.
   */
  public WrapAroundTable(int _NumberOfEntries)
  {
    // A size of zero makes the first addNewEntry throw ArrayIndexOutOfBoundsException.
    Entries = new Object[_NumberOfEntries];
    CurrentEntry = 0;
    WrappedOnce = false;
  }


  /**
   * Add a new Object.
   * Once the table is full, this call replaces the oldest object in the list.
   */
  synchronized public void addNewEntry(Object _NewObject)
  {
    Entries[CurrentEntry++] = _NewObject;
    // Keeps CurrentEntry in range; after a wrap it points at the oldest entry.
    if (CurrentEntry == Entries.length)
    {
      CurrentEntry = 0;
      WrappedOnce = true;
    }
  }


  /**
   * Write out the contents of the wrap-around area onto the supplied writer.
   */
  synchronized public void write(PrintWriter _Writer)
  {
    int StartEntry;
    int LastEntry;

    // Once wrapped, the oldest entry is at CurrentEntry. For example, with 4 slots and 6 adds,
    // CurrentEntry is 2 and the output order is 2, 3, 0, 1.
    if (WrappedOnce)
    {
      StartEntry = CurrentEntry;
      if (CurrentEntry == 0)
        LastEntry = Entries.length - 1;
      else
        LastEntry = CurrentEntry - 1;
    }
    else
    {
      if (CurrentEntry == 0)
      {
        return;
      }
      else
      {
        StartEntry = 0;
        LastEntry = CurrentEntry - 1;
      }
    }

    while (true)
    {
      _Writer.println(Collector.getStringForObject(Entries[StartEntry]));
      // Compares the index just printed, then steps to the next one, wrapping to 0 past the end.
      if (StartEntry++ == LastEntry)
        break;
      else if (StartEntry == Entries.length)
        StartEntry = 0;
    }

    _Writer.flush();
  }
}
