package com.rallanix.kwe.workanalysis;

import java.text.ParseException;

public class SunGCParseEngine implements GCParseEngine, SunGCParsePatterns 
{
  private static final int UNDETERMINABLE_RECORD = 0;
  private static final int INCOMPLETE_RECORD = 1;
  private static final int COMPLETE_RECORD = 3;
   
  /**
   * Tokens are tried in array order. The first token found anywhere wins, even if a later token
   * appears earlier in the block.
   */
  private static final String[] START_TOKENS =
        new String[] {BLOCK_START, BLOCK_START_FULL, BLOCK_START_INC };

  protected static SunGCParseEngine mParser = null;

  protected SunGCParseEngine()
  {
  }

  /**
   * Returns the shared Sun GC parse engine instance.
   * @return the parse engine
   */
  public static SunGCParseEngine getParserInstance()
  {
    // Created on first use and shared by every caller afterwards.
    if( mParser == null) {
      mParser = new SunGCParseEngine();
    }

    return mParser;
  }

  public GCObjectRecord parse(String dataBlock) throws ParseException
  {
     BlockOffsets offset = new BlockOffsets();

     // Its assumed that caller has valid data block but 
     // this call will double check to avoid exceptions.
     int rType = determineGCRecord(dataBlock, offset);

     // Throws with offset 0 unless both a start token and an end token were found.
     if (rType != COMPLETE_RECORD) {
       throw new ParseException("Invalid or Incomplete block to parse", 0);
     }
  
     // Go no further without a complete record
     // and at least one element we can use
     String goodBlock = dataBlock.substring(offset.begin(), (offset.end() + 1));

     // Return a parsed gc object based on the above
     // offsets represent a complete record starts
     // and ends.
     return parseGCRecord(goodBlock);

  }

  public BlockOffsets offsets(String dataBlock)
  {
    BlockOffsets offset = new BlockOffsets();

    determineGCRecord(dataBlock, offset);

    return offset;
  }

  public String[] startParseTokens()
  { 
    return START_TOKENS;
  }

  private SunGCCycleRecord parseGCRecord(String dataBlock)
  {

    //////
    // Example Sun Gc String 
    //
    // [Full GC 63433K->56741K(64384K), 10.2694000 secs]
    //
    // pre-used K -> post-used K (heap size K), elapsed secs
    /////
    SunGCCycleRecord objRecord = new SunGCCycleRecord();
    // The timestamp is left at 0, so notifyGCHasOccurred always receives 0 from here.
    objRecord.setTimestamp(0L);

    this.parseGCCycleFreed(dataBlock, objRecord);
    this.parseGCCycleHeap(dataBlock, objRecord);
    this.parseGCCycleTimeElapsed(dataBlock, objRecord);

    // Notify controller that GC event ended
    Collector.getCollector().notifyGCHasOccurred(objRecord.getTimestamp());

    return objRecord;
  }

  /**
   * Determines if the provided log fragment is a complete
   * GC log record. Below specifies a complete record is one
   * with a begin and a end granularity.
   * @param dataBlock - assumed to be a valid java string even
   *  if log file has non-standard data in it
   */
  private int  determineGCRecord(String dataBlock, BlockOffsets   offset)
  {
    int firstpos = -1;
    int lastpos = -1;

    // Try and find any one of our starting tokens
    // loop through list until one is found.
    for(int i=0;i<START_TOKENS.length;i++) {

      firstpos = dataBlock.indexOf(START_TOKENS[i]);

      // if we find at least one match, break
      if ( firstpos >= 0 ) {
	 break;
      }
    } 

    if ( firstpos >= 0 ) {

      // If we found at least first, search for end token 
      lastpos = dataBlock.indexOf(BLOCK_END, firstpos);

    }

    // If requested, set the offset value
    if (offset != null){
      offset.setOffsets(firstpos, lastpos);
    }

    // The determination
    if (firstpos < 0) {

      // Not starting token means just not a record
      return UNDETERMINABLE_RECORD;

    } else if (lastpos < 0) {

      // Starting but not ending token means incomplete
      return INCOMPLETE_RECORD;

    } else {

      // Starting and ending tokens means complete record which
      // is all this engine has an understanding of.
      return COMPLETE_RECORD;
    } 
  }

  private void parseGCCycleFreed(String block, SunGCCycleRecord gc)
  {
    // [Full GC 63433K->56741K(64384K), 10.2694000 secs]
    int spos = -1;
    int epos =-1;

    if ((spos=block.indexOf(USED_BYTES_END)) >= 0)
      {
      StringBuffer buff=new StringBuffer();
      // Reads digits backwards from just before the first "K->". Index 0 is never read, because
      // the block starts with "[". Example: "63433K->56741K" gives pre 63433 and post 56741.
      for(epos=spos-1;(epos>0) && (Character.isDigit(block.charAt(epos))); epos--)
	{
	//	Collect digits in reverse order
	buff.insert(0, block.charAt(epos));
	}
      // If no digits are found, the field keeps its default of 0.
      if(buff.length()>0)
	{
	gc.setPreUsedBytes(Long.parseLong(buff.toString()));
	}
      //	pre-used bytes has been found. Now get the post-used bytes
      buff.setLength(0);
      for(epos=spos+USED_BYTES_END.length();
	 (epos<block.length()) && (Character.isDigit(block.charAt(epos)));
	 epos++)
	{
	//	Collect digits in order
	buff.append(block.charAt(epos));
	}
      if(buff.length()>0)
	{
	gc.setPostUsedBytes(Long.parseLong(buff.toString()));
	}
      }
  }

  private void parseGCCycleHeap(String block, SunGCCycleRecord gc)
  {
    //	Heap size follows HEAP_SIZE_START
    int spos=-1;
    int epos=-1;

    // Uses the first "K(". Example: "(64384K)" gives a heap size of 64384.
    if((spos=block.indexOf(HEAP_SIZE_START))>=0)
      {
      StringBuffer buff=new StringBuffer();
      for(epos=spos+HEAP_SIZE_START.length();
	 (epos<block.length()) && (Character.isDigit(block.charAt(epos)));
	 epos++)
	{
	//	Collect digits in order
	buff.append(block.charAt(epos));
	}

      if(buff.length()>0)
	{
	gc.setHeapSize(Long.parseLong(buff.toString()));
	}
      }
  }

  private void parseGCCycleTimeElapsed(String block, SunGCCycleRecord gc)
    {
    //	Time interval occurs with 1 space before ELAPSED_TIME_END
    int spos=-1;
    int epos=-1;

    if ((epos=block.indexOf(ELAPSED_TIME_END))>=0)
      {
      String strValue=null;
      // The number runs from the space before " secs" to " secs". Example: "10.2694000" (or
      // "10,2694000") gives 10269 ms.
      spos=block.lastIndexOf(' ', epos-1);
      if(spos>=0)
	{
	strValue=block.substring(spos, epos).trim();
	}

      if((strValue!=null) && (strValue.length()>0))
	{
	try
	  {
	  //	Accept a comma as decimal separator
	  double secs=Double.parseDouble(strValue.replace(COMMA.charAt(0), '.'));
	  gc.setTimeElapsed(Math.round(secs*1000));
	  }
	catch(NumberFormatException nfe)
	  {
	  //	Unparseable value
	  gc.setTimeElapsed(0);
	  }
	}
      }
    }
}
