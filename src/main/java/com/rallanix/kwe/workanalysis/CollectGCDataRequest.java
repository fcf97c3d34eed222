/*
 * Carries the settings that turn GC data collection on or off: collect type, log file name,
 * discard type, poll frequency and record limit. Instances come from build, which decodes these
 * settings from an encoded stream; buildRequest writes nothing. Poll frequency and record limit
 * start at 60 and 200 and change only when the stream supplies a non-negative value.
 */
package com.rallanix.kwe.workanalysis;

import java.io.EOFException;
import java.io.IOException;

/**
 * This request is used to collect data from the
 * garbage collector on the aux side.  It can be used to
 * simply turn the data collection on and off.
 */
public class CollectGCDataRequest extends Request implements DataKeys
{
  public static final int COLLECT_YES = 1;
  public static final int COLLECT_NO = 2;
  /**
   * Compared with getDiscardType when capture starts; any other value, including 0 when key 1054
   * is absent, is passed on as not discarding.
   */
  public static final int DISCARD_RECORDS = 1;
  public static final int KEEP_RECORDS = 2;
  private final static int DEFAULT_POLL_FREQUENCY = 60;
  private final static int DEFAULT_MAX_RECORDS = 200;

  private int CollectType; 
  private int PollFrequency;
  private int MaxRecords;
  private int DiscardType;
  private String LogFileName;

  protected CollectGCDataRequest(int _CollectType, String _LogFileName, int _DiscardType)
  {
    CollectType = _CollectType;
    LogFileName = _LogFileName;
    DiscardType = _DiscardType;
    PollFrequency = DEFAULT_POLL_FREQUENCY;
    MaxRecords = DEFAULT_MAX_RECORDS;
  }

  public int getRequestType ()
  {
    return 15;
  }

  protected void buildRequest() throws IOException
  {
  }

  public static TransportableData build(EncodedDataInputStream _InputStream) throws IOException
  {
     long CorrelatorId = 0L;
     String LogFileName = "";
     // -1 marks poll frequency and record limit as not sent, so the defaults stay unless the
     // stream gives 0 or more.
     int CollectType = 0, PollFrequency = -1, MaxRecords = -1, DiscardType = 0;	 
     int NextType, NextKey;
  
    try
    {
       // Reads type, key, value entries until a negative type or a caught EOFException, and keeps
       // whatever was read before that.
       while ((NextType = _InputStream.readIntWithEOF()) >= 0)
       {
            NextKey = _InputStream.readInt();
            // Type 1 is a numeric value, type 2 a string
            if (NextType == 1)
            {
               long NextValue = _InputStream.readLong();
               switch (NextKey)
               {
                  case 13: CorrelatorId = NextValue; break;
                  // Numeric values arrive as longs and are narrowed by cast; unlisted keys are
                  // read and dropped.
                  case 1050: CollectType = (int)NextValue; break;
                  case 1052: PollFrequency = (int)NextValue; break;
                  case 1053: MaxRecords = (int)NextValue; break;
                  case 1054: DiscardType = (int)NextValue; break;
               }
            }
            else if (NextType == 2)
            {
               String NewString = TransportableData.getStringFromDataInput(_InputStream);
               switch (NextKey)
               {
                  case 1051: LogFileName = NewString; break;
               }
            }
         }
      }
      // Catch the case we the stream has run out of data to read
      catch (EOFException _Ex) { }

      // If we have illegal values, then don't use them - use the defaults
      CollectGCDataRequest Data = new CollectGCDataRequest(CollectType, LogFileName, DiscardType);
      // Example: key 1052 = 30 with no key 1053 gives poll frequency 30 and record limit 200.
      if (PollFrequency >= 0)
         Data.setPollFrequency(PollFrequency);
      if (MaxRecords >= 0)
         Data.setMaxRecords(MaxRecords);
      // Set only when positive; 0 or an absent key leaves it unset.
      if (CorrelatorId > 0)
         Data.setCorrelatorId(CorrelatorId);
         
      return Data;
  }

  public int getCollectType()
  {
    return CollectType;
  }

  public int getPollFrequency()
  {
    return PollFrequency;
  }

  public int getMaxRecords()
  {
    return MaxRecords;
  }

  public String getLogFileName()
  {
    return LogFileName;
  }

  public int getDiscardType()
  {
    return DiscardType;
  }

  protected void setPollFrequency(int _NewPollFrequency)
  {
    PollFrequency = _NewPollFrequency;
  }

  protected void setMaxRecords(int _NewMaxRecords)
  {
    MaxRecords = _NewMaxRecords;
  }
}
