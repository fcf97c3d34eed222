package com.rallanix.kwe.workanalysis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IBMGCParseEngine implements GCParseEngine, IBMGCParsePatterns
{
	private static final int UNDETERMINABLE_RECORD =	   0;
	/**
	 * The type flags sit above the two completion bits, so they can be OR-ed with a completion
	 * state without overlapping it.
	 */
	private static final int AF_RECORD =	  1 << 2; //  4
	private static final int GC_RECORD =	  1 << 3; //  8
	
	private static final int INCOMPLETE_RECORD = 1;
	/**
	 * COMPLETE_RECORD is 3, so it carries the INCOMPLETE bit as well. A test for completeness must
	 * check both low bits, as isCompleteRecord does; a nonzero test is not enough. OR-ed with a
	 * type flag, a complete AF becomes 4|3 = 7 and an incomplete GC becomes 8|1 = 9.
	 */
	private static final int COMPLETE_RECORD =   2 | INCOMPLETE_RECORD;


	// Tokens that define the potential start an enclosed block
	// that represents a record in the GC.  We determine if a block
	// is a complete GC record later in the parse process
	private static final String[] START_TOKENS = new String[]{
		"<AF", "<GC"
	};
	
	// Hold the Singleton instance of this class
	protected static IBMGCParseEngine mParser = null;
	
	
	
	/**
	 * Protected Constructor creates only a single Instance of the engine.
	 */
	protected IBMGCParseEngine()
	{
	}
	
	
	/** 
	 * Returns a valid Instance for this class
	 * 
	 * @return An instance of this class.
	 */
	public static IBMGCParseEngine getParserInstance()
	{
		// Created on the first call; later calls return that same instance.
		if (mParser == null)
			mParser = new IBMGCParseEngine();
			
		return mParser;
	}
	
	
	/* (non-Javadoc)
	 * @see GCParseEngine#parse(java.lang.String)
	 */
	public GCObjectRecord parse(String dataBlock) throws ParseException 
	{
		BlockOffsets offset = new BlockOffsets();
		BlockIds ids = new BlockIds();
		int rType = determineRecordType(dataBlock, offset, ids);
		
		// A missing or incomplete record raises ParseException with error offset 0.
		if (!isCompleteRecord(rType) )
		{
			throw new ParseException("Invalid or Incomplete block to parse", 0);
		}
		
		// Extract the record using the offsets that were found
		String goodBlock = dataBlock.substring(offset.begin(), offset.end() + 1);
		
		// The end offset is inclusive, hence the +1 above. A standalone GC record is given AF id
		// 0.
		if (isAFRecord(rType))
			return parseAFRecord(goodBlock, ids.mAFId);
		else if (isGCRecord(rType))
			return parseGCRecord(goodBlock, ids.mGCId, 0);
		else
			throw new ParseException("Unknown record type to parse", 0);
	}
	

	/* (non-Javadoc)
	 * @see GCParseEngine#offsets(java.lang.String)
	 */
	public BlockOffsets offsets(String dataBlock) 
	{
		BlockOffsets offset = new BlockOffsets();

		// No BlockIds is passed, so ids are not kept; only the span of the chosen record is
		// returned.
		determineRecordType(dataBlock, offset);
		
		return offset;
	}


	/* (non-Javadoc)
	 * @see GCParseEngine#startParseTokens()
	 */
	public String[] startParseTokens() 
	{
		return START_TOKENS;
	}
	

	/**
	 * Parse out the allocation failure information
	 * 
	 * @param dataBlock a non-null block containing a GC Allocation Failure record
	 * @param afId the id of the allocation failure record
	 * 
	 * @return a new IBMGCAFRecord
	 */
	private IBMGCAFRecord parseAFRecord(String dataBlock, int afId)
	{
		IBMGCAFRecord objRecord = new IBMGCAFRecord(afId);
		
		// Extract information from the Header section
		parseNeededBytes(dataBlock, objRecord);
		parseTimeElapsed(dataBlock, objRecord);
		parseActionCodes(dataBlock, objRecord);
		// Each helper searches the whole block on its own, so none depends on where another
		// stopped.
		parseGCCycles(dataBlock, objRecord);

		// Extract information from the Footer section
		parseExpandHeap(dataBlock, objRecord);
		parseOutOfMemory(dataBlock, objRecord);
		parseTimeComplete(dataBlock, objRecord);
		
		return objRecord;
	}
	

	/**
	 * Parse out the GC Information
	 * 
	 * @param dataBlock a non-null block containing a GC Cycle record
	 * @param gcId the id of the GC cycle record
	 * @param afId the id of the enclosing allocation failure record, or 0 if none
	 * 
	 * @return a new IBMGCCycleRecord
	 */
	private IBMGCCycleRecord parseGCRecord(String dataBlock, int gcId, int afId)
	{
		IBMGCCycleRecord objRecord = new IBMGCCycleRecord(gcId, afId);
		
		// Every cycle, standalone or nested in an AF, is validated and reported to the collector
		// as it is parsed, using the timestamp found here. The fallback timestamp applied by
		// parseGCCycles is set only after that report.
		parseGCCycleTimestamp(dataBlock, objRecord);
		parseGCCycleFreed(dataBlock, objRecord);
		parseGCCycleTimePhases(dataBlock, objRecord);
		parseGCCycleRefsCollected(dataBlock, objRecord);
		parseGCCycleCompaction(dataBlock, objRecord);
		
		// Post process the object record properties to set defaults or otherwise
		// needed parameters based on other pieces of information
		objRecord.validate();
		
		// Notify the collector that this record has occurred
		Collector.getCollector().notifyGCHasOccurred(objRecord.getTimestamp());
		
		return objRecord;
	}


	
	//######################################################################
	// Private Helper Classes
	//######################################################################
	private static class BlockIds
	{
		/**
		 * -1 marks an id not found; the determine methods overwrite it only when a positive id is
		 * parsed.
		 */
		public int mAFId = -1;
		public int mGCId = -1;
		
		public BlockIds()
		{}
	}
	
	
	
	//######################################################################
	// Private Utility Methods
	//######################################################################
	/**
	 * Helper loads the data block as either a GC or AF record
	 * 
	 * @param dataBlock The data to parse
	 * 
	 * @return the record type flags found in the dataBlock
	 */
	private int determineRecordType(String dataBlock)
	{
		return determineRecordType(dataBlock, null);
	}

	
	/**
	 * Helper loads the data block as either a GC or AF record
	 * 
	 * @param dataBlock The data to parse
	 * @param offset A reference to track the start and end offsets of the record
	 * 
	 * @return the record type flags found in the dataBlock
	 */
	private int determineRecordType(String dataBlock, BlockOffsets offset)
	{
		return determineRecordType(dataBlock, offset, null);
	}
	
	
	/**
	 * Helper loads the data block as either a GC or AF record
	 * 
	 * @param dataBlock The data to parse
	 * @param offset A reference to track the start and end offsets of the record
	 * @param ids a reference to track the IDs of either the GC or AF block
	 * 
	 * @return Returns a positive value plus AF_RECORD or GC_RECORD if it found an
	 * AF or GC record.  Returns zero (0) if it found neither.  It may also be telling
	 * the calling process that it could have found something BUT didnt, suggesting
	 * the need for a new buffer with more data
	 */
	private int determineRecordType(String dataBlock, 
								BlockOffsets offset,
								BlockIds ids)
	{
		int result = UNDETERMINABLE_RECORD;
		BlockOffsets afOffset = new BlockOffsets();
		BlockOffsets gcOffset = new BlockOffsets();
		int hasAF = determineAFRecordType(dataBlock, afOffset, ids);
		int hasGC = determineGCRecordType(dataBlock, gcOffset, ids);
		
		
		// Determine first the type of record we found if any
		if (hasAF > hasGC)
			result = AF_RECORD | hasAF;
		else if (hasAF > 0)
		{
			// We have found an AF record; check whether a complete GC
			// record lies entirely before it
			result = AF_RECORD | hasAF;
			
			if ( hasGC == COMPLETE_RECORD &&
				 gcOffset.end() < afOffset.begin() )
			{
				// The GC record finished before the AF Record started,
				// so we will process this GC record first
				result = GC_RECORD | hasGC;
			}
		}
		else if (hasGC > hasAF)
			result = GC_RECORD | hasGC;
		else if ((hasAF & hasGC) == 0)
		{
			// We have neither type of record
			result = UNDETERMINABLE_RECORD;
		}
		else if (afOffset.begin() < gcOffset.begin())
			result = AF_RECORD | hasAF;
		else
			result = GC_RECORD | hasGC;

						
		// Update the offsets based on the record found
		if (offset != null)
		{
			// The span of whichever record won is copied out. For UNDETERMINABLE_RECORD the
			// caller's offsets are not set here.
			if ((result & AF_RECORD) > 0)
				offset.setOffsets(afOffset.begin(), afOffset.end());
			else if ((result & GC_RECORD) > 0)
				offset.setOffsets(gcOffset.begin(), gcOffset.end());
		}
		
		return result;
	}
	
	
	
	/**
	 * This helper method extracts a AF record from the parameter.
	 * 
	 * @param dataBlock The data to parse
	 * @param offset A reference to track the start and end offsets of the record
	 * @param ids a reference to track the IDs of either the GC or AF block
	 * 
	 * @return Returns a positive value plus AF_RECORD if it found an
	 * AF record.  Returns zero (0) if it found neither.  It may also be telling
	 * the calling process that it could have found something BUT didnt, suggesting
	 * the need for a new buffer with more data
	 */
	private int determineAFRecordType(String dataBlock,
								BlockOffsets offset,
								BlockIds ids)
	{
		int firstpos = -1;
		int lastpos = -1;
		int aAFId = parseAFId(dataBlock);
		
		if (aAFId > 0)
		{
			String idBlock = new StringBuffer().append("<AF[")
									.append(Integer.toString(aAFId))
									.append("]").toString();

			//
			// This handles a complete AF Block with a known AF ID
			//
			firstpos = dataBlock.indexOf(idBlock);
			// The record spans from the first "<AF[n]" tag to the ">" that closes the ": completed
			// in" line after the last such tag, e.g. through "<AF[2]: completed in 8 ms>". Without
			// that line lastpos stays negative and the record is incomplete.
			lastpos = dataBlock.lastIndexOf(idBlock);

			if (lastpos >= 0)
			{
				lastpos += idBlock.length();
				lastpos = dataBlock.indexOf(": completed in", lastpos);
				
				if (lastpos >= 0)
				{
					lastpos += ": completed in".length();
					lastpos = dataBlock.indexOf(">", lastpos);
				}
			}
			
			// The id is recorded even when the record is still incomplete.
			if (ids != null)
				ids.mAFId = aAFId;
		}
		else
		{
			// No AF id was found, so only locate the start of an AF sequence
			firstpos = dataBlock.indexOf("<AF");
		}
		
		// update the offsets of the AF if caller requests it
		if (offset != null)
			offset.setOffsets(firstpos, lastpos);
		
		if (firstpos < 0)
			return UNDETERMINABLE_RECORD;
		else if (lastpos < 0)
			return INCOMPLETE_RECORD;
		else
			return COMPLETE_RECORD;
	}


	/**
	 * This helper method extracts a GC record from the parameter.
	 * 
	 * @param dataBlock The data to parse
	 * @param offset A reference to track the start and end offsets of the record
	 * @param ids a reference to track the IDs of either the GC or AF block
	 * 
	 * @return Returns a positive value plus GC_RECORD if it found an
	 * GC record.  Returns zero (0) if it found neither.  It may also be telling
	 * the calling process that it could have found something BUT didnt, suggesting
	 * the need for a new buffer with more data
	 */
	private int determineGCRecordType(String dataBlock,
						   		 BlockOffsets offset,
						   		 BlockIds ids)
	{
		int firstpos = -1;
		int lastpos = -1;
		int aGCId = parseGCId(dataBlock);
		
		if (aGCId > 0)
		{
			String idBlock = new StringBuffer().append("<GC(")
					.append(Integer.toString(aGCId))
					.append(")").toString(); 

			//
			// This handles a complete GC Block with a known GC ID
			//
			boolean noTimeStamp = false;
			
			// check if we have a timestampped record
			firstpos = dataBlock.indexOf(idBlock + ": GC cycle started");
			// A cycle without its own "GC cycle started" line begins at its "freed" line instead.
			// noTimeStamp then lets the start move back to an earlier "<GC:" line.
			if (firstpos < 0)
			{
				firstpos = dataBlock.indexOf(idBlock + ": freed");
				noTimeStamp = true;
			}

			// Verify the end of the GC record
			if (firstpos >= 0)
			{
				int atEnd = 0;
				// The end is taken from the last "moved" line for this id. When no compaction was
				// reported it falls back to the last "refs:" line.
				lastpos = dataBlock.lastIndexOf(idBlock + ": moved");							

				if (lastpos < 0)
				{
					lastpos = dataBlock.lastIndexOf(idBlock + ": refs:");
					
					if (lastpos >= 0)
						lastpos += (idBlock + ": refs:").length();
					atEnd = 1;
				}
				else
				{
					lastpos += (idBlock + ": moved").length();
					atEnd = 2;
				}

				if (lastpos >= 0)
				{
					// After a refs token the end is the second ">" found, not the first. If the
					// block holds only one, lastpos becomes -1 and the record counts as
					// incomplete. After a moved token the first ">" ends the record.
					lastpos = dataBlock.indexOf(">", lastpos);
					// When the record ends at the refs line, skip to the second '>'
					if (lastpos >= 0 && atEnd == 1)
						lastpos = dataBlock.indexOf(">",
								lastpos + ">".length());
				}
				
				if (lastpos >= 0 && noTimeStamp)
				{
					// The problem is that we may have hit a blocked that touches on
					// another block.  Go back to the last record in this block and 
					// start at the beginning fo that block
					int newpos = dataBlock.indexOf("<GC:");
					// Only the first "<GC:" in the block is considered, and only if it lies before
					// the cycle's own start. All text between it and firstpos joins the record.
					if (newpos > -1 && newpos < firstpos)
					{
						firstpos = newpos;
					}
				}
			}
			else
			{
				// The GC record has started but not its body, so only
				// locate the start of the GC sequence
				firstpos = dataBlock.indexOf(idBlock);
			}

			// As with AF, the id is kept even for an incomplete record.
			if (ids != null)
				ids.mGCId = aGCId;
		}
		else
		{
			// No GC id was found, so only locate the start of a GC sequence
			firstpos = dataBlock.indexOf("<GC");
		}

		// Update the offsets of the GC if caller requests it
		if (offset != null)
			offset.setOffsets(firstpos, lastpos);
		
		if (firstpos < 0)
			return UNDETERMINABLE_RECORD;
		else if (lastpos < 0)
			return INCOMPLETE_RECORD;
		else
			return COMPLETE_RECORD;
	}

	
	
	
	/**
	 * This method parse the parameter block looking for an allocation id for this
	 * block.  The presence of the ID indicates that the AF record itself is
	 * complete as with an ending.  It does not guarantee that the internal AF
	 * time or GC times are complete.
	 * @param block has no offsets set when first coming in.
	 * 
	 * @return the block ID if it finds one in the block
	 */
	private int parseAFId(String block)
	{
		// -1 means no earlier id, so the first well-formed id in the block is returned.
		return parseAFId(block, -1);
	}
	
	
	/**
	 * This method parse the parameter block looking for an allocation id for this
	 * block.  The presence of the ID indicates that the AF record itself is
	 * complete as with an ending.  It does not guarantee that the internal AF
	 * time or GC times are complete.
	 * @param block has no offsets set when first coming in.
	 * @param pastId a previous AF id to search past, or -1 for none
	 * 
	 * @return the block ID if it finds one in the block
	 */
	private int parseAFId(String block, 
			int pastId)
	{
		StringBuffer strValue = new StringBuffer();
		int len = block.length();
		int rValue = -1;
		int spos = -1;
		
		boolean foundId = false;
		int idCount = 0;
		
		if (pastId >= 0)
		{
			String idBlock = new StringBuffer().append("<AF[")
									.append(Integer.toString(pastId))
									.append("]").toString(); 
			
			// Previous AF_id provided from the calling, so check to make
			// sure no previous ids that match this were found
			spos = block.lastIndexOf(idBlock);
				
			// If the earlier id is absent, spos stays -1 and the search starts from the beginning.
			if (spos >= 0)
				spos += idBlock.length(); 
		}
		
		do
		{
			// set the offset to the parameter
			spos = block.indexOf("<AF", spos);
			
			if (spos >= 0)
			{
				// Advance the position past the '<AF' opening to get
				// past it
				spos += "<AF".length();
			
				// Make sure the position is inbound first
				if (spos < len)
				{
					if (block.charAt(spos) == "[".charAt(0))
					{
						// Now move forward through all of the digits to find an ID
						spos++;
						while (spos < len)
						{
							if (Character.isDigit(block.charAt(spos)))
							{
								// save the Id digit for later conversion
								strValue.append(block.charAt(spos));
								idCount++;
								spos++;
							}
							else if (block.charAt(spos) == ("]".charAt(0)) && idCount > 0)
							{
								foundId = true;
								break;
							}
							else
							{
								// we found a non-digit that is not the closing bracket, so we
								// have a poorly formatted AF Id
								break;
							}
						}
					}
				}
			}
		} while (spos >= 0 && !foundId);
		
		if (foundId == true)
		{
			try
			{
				// Digits are gathered without a length limit. An id too large for int makes
				// parseInt throw, and -1 is returned as if no id were present.
				rValue = Integer.parseInt(strValue.toString());
			}
			catch (NumberFormatException nfe)
			{
				rValue = -1;
			}
		}
		
		return rValue;
	}

	
	/**
	 * This method parses the parameter block looking for a GC Id for this
	 * block.  The presence of the ID indicates that the GC record itself is
	 * complete as with an ending.  It does not guarantee that the internal GC
	 * time phases are complete.
	 * @param block has no offsets set when first coming in.
	 * 
	 * @return the GC block Id if found or -1 if none found.
	 */
	private int parseGCId(String block)
	{
		return parseGCId(block, -1);
	}

	
	/**
	 * This method parses the parameter block looking for a GC Id for this
	 * block.  The presence of the ID indicates that the GC record itself is
	 * complete as with an ending.  It does not guarantee that the internal GC
	 * time phases are complete.
	 * @param block has no offsets set when first coming in.
	 * @param from a previous GC id to search past, or -1 for none
	 * 
	 * @return the GC block Id if found or -1 if none found.
	 */
	private int parseGCId(String block, 
			int from)
	{
		StringBuffer strValue = new StringBuffer();
		int len = block.length();
		int rValue = -1;
		int spos = -1;
		boolean foundId = false;
		int idCount = 0;
		
		if (from >= 0)
		{
			String idBlock = new StringBuffer().append("<GC(")
									.append(Integer.toString(from))
									.append(")").toString(); 
			
			// Previous GC id provided from the calling, so check to make
			// sure no previous ids that match this were found
			spos = block.lastIndexOf(idBlock);
			
			if (spos >= 0)
				spos += idBlock.length();
		}
			
		do
		{
			// As for AF ids: -1 starts at the beginning, and "<GC" without "(", digits and ")" is
			// passed over.
			spos = block.indexOf("<GC", spos);
			
			if (spos >= 0)
			{
				// Advance the position past the '<GC' opening to get
				// past it
				spos += "<GC".length();
				
				// Make sure the position is inbound first
				if (spos < len)
				{
					if (block.charAt(spos) == "(".charAt(0))
					{
						// Now move forward through all of the digits to find an ID
						spos++;
						while (spos < len)
						{
							if (Character.isDigit(block.charAt(spos)))
							{
								// save the Id digit for later conversion
								strValue.append(block.charAt(spos));
								idCount++;
								spos++;
							}
							else if (block.charAt(spos) == (")".charAt(0)) && idCount > 0)
							{
								foundId = true;
								break;
							}
							else
							{
								// we found a non-digit that is not the closing parenthesis,
								// so we have a poorly formatted GC Id
								break;
							}
						}
					}
				}
			}
		} while (spos >= 0 && !foundId);
		
		if (foundId == true)
		{
			try
			{
				rValue = Integer.parseInt(strValue.toString());
			}
			catch (NumberFormatException nfe)
			{
				rValue = -1;
			}
		}
		
		return rValue;
	}

	//###########################################################################
	// Private Utility Methods
	//###########################################################################
	private boolean isCompleteRecord(int type)
	{
		return (type & COMPLETE_RECORD) == COMPLETE_RECORD;
	}

	
	private boolean isAFRecord(int type)
	{
		return (type & AF_RECORD) == AF_RECORD;
	}

	
	private boolean isGCRecord(int type)
	{
		return (type & GC_RECORD) == GC_RECORD;
	}

	
	//###########################################################################
	// Parse Utility Methods
	//###########################################################################
	
	/**
	 *  Extracts the bytes needed to fulfill the original allocation call.
	 * <p>
	 * <b>Example:</b><br>
	 * &nbsp;&nbsp;Consider this sample allocation failure header line:<br><br>
	 * 
	 * <pre>
	 * &nbsp;&nbsp;&nbsp;&lt;AF[2]: Allocation Failure. need 192 bytes, 20 ms since last
	 * AF&gt;
	 * &nbsp;&nbsp;&nbsp;&lt;AF[2]: managing allocation failure, action=1 (262144/2097152)
	 * &nbsp;&nbsp;&nbsp;(190412/1048576)&gt;
	 * &nbsp;&nbsp;&nbsp;&lt;AF[2]: managing allocation failure, action=2 (262144/2097152)
	 * &nbsp;&nbsp;&nbsp;(592506/1048576)&gt;
	 * </pre>
	 * 
	 * In this sample, the example would cause this algorithm to parse and
	 * return the value of <tt>192</tt> from the header line.
	 * @param block is the block of data to parse
	 * @param record is a reference used to update record information
	 * 
	 * @return the number of bytes needed for the allocation failure or 
	 * zero(0) if none found.
	 */
	private long parseNeededBytes(String block,
						IBMGCAFRecord record)
	{
		String strValue = null;
		long rValue = 0;
		int spos = -1, epos = -1;
		String subBlock = block;
		
		// Move past the AF header
		if ((spos = subBlock.indexOf("Allocation Failure. need")) >= 0)
		{
			// The needed size lies between this phrase and "bytes,", e.g. 192. A missing or
			// non-numeric value leaves the record unchanged and returns 0.
			spos += "Allocation Failure. need".length();
			if ((epos = subBlock.indexOf("bytes,", spos)) >= 0)
				strValue = subBlock.substring(spos, epos).trim();
		}
		
		if (strValue != null)
		{
			try
			{
				rValue = Long.parseLong(strValue);
				record.setNeededBytes(rValue);
			}
			catch (NumberFormatException nfe) { /* Do Nothing */ }
		}
		
		return rValue;
	}

	
	/**
	 *  Extracts the time elapsed between this allocation failure and the most
	 * recent previous allocation failure.
	 * <p>
	 * <b>Example:</b><br>
	 * &nbsp;&nbsp;Consider this sample allocation failure header line:<br><br>
	 * 
	 * <pre>
	 * &nbsp;&nbsp;&nbsp;&lt;AF[2]: Allocation Failure. need 192 bytes, 20 ms since last
	 * AF&gt;
	 * &nbsp;&nbsp;&nbsp;&lt;AF[2]: managing allocation failure, action=1 (262144/2097152)
	 * &nbsp;&nbsp;&nbsp;(190412/1048576)&gt;
	 * &nbsp;&nbsp;&nbsp;&lt;AF[2]: managing allocation failure, action=2 (262144/2097152)
	 * &nbsp;&nbsp;&nbsp;(592506/1048576)&gt;
	 * </pre>
	 * 
	 * In this sample, the example would cause this algorithm to parse and
	 * return the value of <tt>20</tt> from the header line.
	 * @param block is the block of data to parse
	 * @param record is a reference used to update record information
	 * 
	 * @return the time elapsed or zero(0) if none found
	 */
	private long parseTimeElapsed(String block,
					    IBMGCAFRecord record)
	{
		String strValue = null;
		long rValue = 0;
		int spos = -1, epos = -1;
		String subBlock = block;
		
		// Move past the AF header
		if ((spos = subBlock.indexOf("bytes,")) >= 0)
		{
			// The elapsed time is the text between the first "bytes," and "ms since last AF". In
			// "need 192 bytes, 20 ms since last AF" that is 20.
			spos += "bytes,".length();
			if ((epos = subBlock.indexOf("ms since last AF", spos)) >= 0)
				strValue = subBlock.substring(spos, epos).trim();
		}
		
		if (strValue != null)
		{
			try
			{
				rValue = Long.parseLong(strValue);
				record.setTimeElapsed(rValue);
			}
			catch (NumberFormatException nfe) { /* Do Nothing */ }
		}
		
		return rValue;
	}
	

	/**
	 * This object contains all of the logic responsible for finding and building
	 * the action code details.  A action code defines <i>the</i> action needed
	 * to fulfill a failed allocation request.  It gives important details about
	 * how much heap was attempted and then available in the main heap as well as
	 * the wildernes reserve heap. 
	 * @param block is the block of AF data to parse.
	 * @param record the record receiving the parsed action codes
	 */
	private void parseActionCodes(String block,
			IBMGCAFRecord record)
	{
		int cpos = 0;
		int spos = -1, epos = -1;
		String subBlock = block;
		IBMGCAFRecord.ActionCode ac = null;
		
		while ((spos = subBlock.indexOf("managing allocation failure, action=", cpos)) >= 0)
		{
			// cpos moves past the token before the search for ">", so a line without ">" is
			// skipped rather than matched again forever. The substring passed on ends with that
			// ">".
			cpos = spos + "managing allocation failure, action=".length();
			if ((epos = subBlock.indexOf(">", cpos)) >= 0)
			{
				ac = parseActionCode(subBlock.substring(spos, epos + 1), 
						record);
				
				if (ac != null)
					record.addActionCode(ac);
				
				cpos = epos + 1;
			}
		}
	}

	
	/**
	 * This object contains all of the logic responsible for finding and building
	 * the action code details.  A action code defines <i>the</i> action needed
	 * to fulfill a failed allocation request.  It gives important details about
	 * how much heap was attempted and then available in the main heap as well as
	 * the wildernes reserve heap. 
	 * @param block is the block of AF data to parse.
	 * @param record the record that owns the new action code
	 * 
	 * @return a new Action Code object or null if none were found
	 */
	private IBMGCAFRecord.ActionCode parseActionCode(String block, 
						IBMGCAFRecord record)
	{
		IBMGCAFRecord.ActionCode acCode = null;
		int cpos = 0;
		int spos = -1, epos = -1;
		int ac = -1;
		int limit;
		String strValue = null;
		boolean hasWilderness = false;
		
		if (block.startsWith("managing allocation failure, action="))
			spos = 0;
		else
			spos = block.indexOf("managing allocation failure, action=");
		
		if (spos >= 0)
		{
			spos += "managing allocation failure, action=".length();
			if ((epos = block.indexOf("(", spos)) >= 0)
			{
				strValue = block.substring(spos, epos).trim();
				cpos = epos + 1;
			}
		}
		
		if (strValue != null)
		{
			try
			{
				ac = Integer.parseInt(strValue);
			}
			catch (NumberFormatException nfe) { /* Do Nothing */ }
		}
		
		// ActionCode is an inner class of IBMGCAFRecord, so it is created through the owning
		// record. A missing or non-numeric action number returns null, which parseActionCodes
		// skips.
		if (ac >= 0)
		{
			acCode = record.new ActionCode(ac);
			// limit is the first ">" after the action number, and the closing ")" of each pair
			// must lie before it. "action=1 (262144/2097152) (190412/1048576)>" gives action 1,
			// main heap 262144 of 2097152 and wilderness 190412 of 1048576. A line with one pair
			// leaves the wilderness values unset.
			limit = block.indexOf(">", cpos);
			
			if (limit < 0)
				limit = block.length();
			
			// Extract the main heap available values
			strValue = null;
			spos = cpos;
			if ((epos = block.indexOf("/", cpos)) >= 0 && epos < limit)
			{
				strValue = block.substring(spos, epos).trim();
				cpos = epos + 1;
			}
			
			if (strValue != null)
			{
				try
				{
					acCode.setMainHeapBytesAvailable(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}
			
			
			strValue = null;
			spos = cpos;
			if ((epos = block.indexOf(")", cpos)) >= 0 && epos < limit)
			{
				strValue = block.substring(spos, epos).trim();
				cpos = epos + 1;
			}
			
			if (strValue != null)
			{
				try
				{
					acCode.setMainHeapBytesTotal(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}
			
			
			strValue = null;
			if ((spos = block.indexOf("(", cpos)) >= 0 && spos < limit)
			{
				cpos = spos + 1;
				spos = cpos;
			
				if ((epos = block.indexOf("/", cpos)) >= 0)
				{
					hasWilderness = true;
					strValue = block.substring(spos, epos).trim();
					cpos = epos + 1;
				}
			}

			if (strValue != null)
			{
				try
				{
					acCode.setWildernessHeapBytesAvailable(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}
			
			
			strValue = null;
			spos = cpos;
			if ((epos = block.indexOf(")", cpos)) >= 0 && epos < limit)
			{
				strValue = block.substring(spos, epos).trim();
				cpos = epos + 1;
			}
			
			if (strValue != null)
			{
				try
				{
					acCode.setWildernessHeapBytesTotal(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}
		}
		
		return acCode;
	}

	
	/**
	 * This handles the processing of all other records like the time phases,
	 * compaction and the freed segments.
	 * 
	 * @param block is the block of AF data to parse
	 * @param record the AF record receiving the parsed GC cycles
	 */
	private void parseGCCycles(String block,
			 			IBMGCAFRecord record)
	{
		BlockIds ids = new BlockIds();
		String readBlock = block;
		long timestamp = 0L;
		
		while (true)
		{
			BlockOffsets offset = new BlockOffsets();
			
			// Offsets are relative to the start of subblock string and not the original block
			int hasRecord = determineGCRecordType(readBlock, offset, ids);
			
			// Offsets are relative to readBlock, which is cut down after each cycle. An incomplete
			// trailing cycle ends the loop and is not added to this AF.
			if (!isCompleteRecord(hasRecord))
				break;
			
			// Parse the GC Cycle Record 
			String subBlock = readBlock.substring(offset.begin(), offset.end() + 1);
			IBMGCCycleRecord gcRecord = parseGCRecord(subBlock, 
					 								  ids.mGCId, 
					 								  record.getId());
			
			// Cycles with no parsed timestamp inherit the last one seen earlier in this AF, or 0
			// if none came before. Cycles stamped T, none, none all end up with T.
			if (gcRecord != null)
			{
				// Save the timestamp or use the previous timestamp
				if (gcRecord.getTimestamp() > 0)
					timestamp = gcRecord.getTimestamp();
				else
					gcRecord.setTimestamp(timestamp);
				
				record.addGCCycle(gcRecord);
			}
			
			// Stop once the end of the block has been reached
			if (offset.end() + 1 >= readBlock.length())
				break;

			// Continue with the remainder of the block after this record
			readBlock = readBlock.substring(offset.end()+1);
		}
	}

	
	/**
	 * This method obtains a timestamp from the record if the record starts
	 * containing one.
	 * @param block is the block of data to parse
	 * @param gc is the Java object receiving the parsed data
	 * 
	 * @return the time in <i>milliseconds</i> since the UNIX Epoch time or
	 * zero if not found.
	 */
	private long parseGCCycleTimestamp(String block, 
			IBMGCCycleRecord gc)
	{
		int cpos = 0;
		int spos = -1, epos = -1;
		long timestamp = 0L;
		String strValue = null;
		String startToken = ": GC cycle started";
		
		// Locate the token that precedes the timestamp
		spos = block.indexOf(startToken);
		if (spos < 0)
		{
			startToken = "<GC:";
			spos = block.indexOf(startToken);
		}
		
		if (spos >= 0)
		{
			// Skips the token and one separator character. The next 24 characters must hold a date
			// such as "Tue Mar 04 10:15:30 2003" (3+1+3+1+2+1+8+1+4 = 24), or substring throws on
			// a shorter block. Names are parsed in the default locale, and text that does not
			// parse leaves the timestamp at 0.
			cpos = spos + startToken.length() + 1;
			spos = cpos;
			epos = spos + 24;
			
			strValue = block.substring(spos, epos);
			
			try
			{
				Date d = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy").parse(strValue);
				timestamp = d.getTime();
				gc.setTimestamp(timestamp);
			}
			catch (ParseException pe)
			{
				/* Do nothing */
			}
		}
		
		return timestamp;
	}
	
	
	/**
	 * This method parses the freed line of a GC cycle.
	 * @param block is the block of data to parse
	 * @param gc is the Java object receiving the parsed data
	 */
	private void parseGCCycleFreed(String block, 
				IBMGCCycleRecord gc) 
	{
		int cpos = 0;
		int spos = -1, epos = -1;
		String subBlock = block;
		String strValue = null;

		// Locate the freed line
		if ((spos = subBlock.indexOf(": freed", cpos)) >= 0)
		{
			cpos = spos + ": freed".length();
			spos = cpos;
			
			//
			// Pick up the freed bytes
			strValue = null;
			if ((epos = subBlock.indexOf("bytes", cpos)) >= 0)
			{
				strValue = subBlock.substring(spos, epos).trim();
				cpos = epos + "bytes".length();
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setBytesFreed(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}

			//
			// Extract the percentage free
			strValue = null;
			spos = cpos;
			
			// "%% free" is tried first because "% free" also matches inside "%% free", one
			// position later. There the character before it is "%", not a digit, and the scan
			// would yield an empty string. For "freed 1024 bytes, 45%% free" the scan steps back
			// from the first "%" and collects "45".
			if ((epos = subBlock.indexOf("%% free", cpos)) >= 0 ||
				(epos = subBlock.indexOf("% free", cpos)) >= 0)
			{
				StringBuffer buff = new StringBuffer();
				epos--;
				
				// Look backwards from the percent free in order to 
				// pick up the digits leading up to this marker
				while (epos > spos && Character.isDigit(block.charAt(epos)))
				{
					buff.insert(0, block.charAt(epos));
					epos--;
				}
				
				strValue = buff.toString();
			}
			
			// An empty digit string leaves the percentage unset.
			if (strValue != null && strValue.length() > 0)
			{
				try
				{
					gc.setPctBytesFree(Integer.parseInt(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}

			//
			// Extract the heapFree size
			strValue = null;
			// Heap free and heap size come from the first "(free/size)" pair after the percentage,
			// e.g. "(190412/1048576)" gives 190412 and 1048576.
			if ((spos = subBlock.indexOf("(", cpos)) >= 0)
			{
				cpos = spos + 1;
				spos = cpos;
				
				if ((epos = subBlock.indexOf("/", cpos)) >= 0)
				{
					strValue = subBlock.substring(spos, epos).trim();
					cpos = epos + 1;
				}
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setHeapFree(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}

			//
			// Extract the heapSize
			strValue = null;
			spos = cpos;
			
			if ((epos = subBlock.indexOf(")", cpos)) >= 0)
			{
				strValue = subBlock.substring(spos, epos).trim();
				cpos = epos + 1;
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setHeapSize(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}
			
			//
			// Extract the elapsed time in milliseconds
			strValue = null;
			if ((spos = subBlock.indexOf("in", cpos)) >= 0)
			{
				cpos = spos + "in".length();
				spos = cpos;
				
				if ((epos = subBlock.indexOf("ms", cpos)) >= 0)
				{
					strValue = subBlock.substring(spos, epos).trim();
					cpos = epos + "ms".length();
				}
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setTimeElapsed(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}
		}
	}


	/**
	 * This method parses the mark, sweep and compact times of a GC cycle.
	 * @param block is the block of data to parse
	 * @param gc is the Java object receiving the parsed data
	 */
	private void parseGCCycleTimePhases(String block, 
				IBMGCCycleRecord gc) 
	{
		int cpos = 0;
		int spos = -1, epos = -1;
		String subBlock = block;
		String strValue = null;

		// Locate the mark line
		if ((spos = subBlock.indexOf(": mark:", cpos)) >= 0)
		{
			cpos = spos + ": mark:".length();
			spos = cpos;
			
			//
			// Pick up the mark time 
			strValue = null;
			// Each phase is optional. A missing mark, sweep or compact entry leaves its setter
			// uncalled, and sweep and compact are searched only after the mark time.
			if ((epos = subBlock.indexOf("ms", cpos)) >= 0)
			{
				strValue = subBlock.substring(spos, epos).trim();
				cpos = epos + "ms".length();
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setTimeMark(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}
			
			
			//
			// Pick up the sweep time 
			strValue = null;
			if ((spos = subBlock.indexOf("sweep:", cpos)) >= 0)
			{
				cpos = spos + "sweep:".length();
				spos = cpos;
				if ((epos = subBlock.indexOf("ms", cpos)) >= 0)
				{
					strValue = subBlock.substring(spos, epos).trim();
					cpos = epos + 1;
				}
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setTimeSweep(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}

			
			//
			// Pick up the compaction time 
			strValue = null;
			if ((spos = subBlock.indexOf("compact:", cpos)) >= 0)
			{
				cpos = spos + "compact:".length();
				spos = cpos;
				if ((epos = subBlock.indexOf("ms", cpos)) >= 0)
				{
					strValue = subBlock.substring(spos, epos).trim();
					cpos = epos + 1;
				}
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setTimeCompact(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}
		}
	}


	/**
	 * This method parses the information that shows the number of collected
	 * references for the cycle.
	 * @param block is the block of data to parse
	 * @param gc is the Java object receiving the parsed data
	 */
	private void parseGCCycleRefsCollected(String block, 
				IBMGCCycleRecord gc) 
	{
		int cpos = 0;
		int spos = -1, epos = -1;
		String subBlock = block;
		String strValue = null;

		// Locate the refs line
		if ((spos = subBlock.indexOf(": refs:", cpos)) >= 0)
		{
			cpos = spos + ": refs:".length();
			
			//
			// Pick up the soft references 
			strValue = null;
			if ((spos = subBlock.indexOf("soft", cpos)) >= 0)
			{
				cpos = spos + "soft".length();
				spos = cpos;
				if ((epos = subBlock.indexOf("(", cpos)) >= 0)
				{
					strValue = subBlock.substring(spos, epos).trim();
					cpos = epos + 1;
				}
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setSoftRefs(Integer.parseInt(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}

			
			//
			// Pick up the weak references 
			strValue = null;
			if ((spos = subBlock.indexOf("weak", cpos)) >= 0)
			{
				cpos = spos + "weak".length();
				spos = cpos;
				if ((epos = subBlock.indexOf(",", cpos)) >= 0)
				{
					strValue = subBlock.substring(spos, epos).trim();
					cpos = epos + 1;
				}
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setWeakRefs(Integer.parseInt(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}


			//
			// Pick up the final references 
			strValue = null;
			if ((spos = subBlock.indexOf("final", cpos)) >= 0)
			{
				cpos = spos + "final".length();
				spos = cpos;
				if ((epos = subBlock.indexOf(",", cpos)) >= 0)
				{
					strValue = subBlock.substring(spos, epos).trim();
					cpos = epos + 1;
				}
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setFinalRefs(Integer.parseInt(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}

			
			//
			// Pick up the phantom references 
			strValue = null;
			if ((spos = subBlock.indexOf("phantom", cpos)) >= 0)
			{
				cpos = spos + "phantom".length();
				spos = cpos;
				if ((epos = subBlock.indexOf(">", cpos)) >= 0)
				{
					strValue = subBlock.substring(spos, epos).trim();
					cpos = epos + 1;
				}
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setPhantomRefs(Integer.parseInt(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}
		}
	}
	
	
	/**
	 * This method parses the compaction information for the cycle.
	 * @param block is the block of data to parse
	 * @param gc is the Java object receiving the parsed data
	 */
	private void parseGCCycleCompaction(String block, 
				IBMGCCycleRecord gc) 
	{
		int cpos = 0;
		int spos = -1, epos = -1;
		String subBlock = block;
		String strValue = null;

		// Locate the compaction line
		if ((spos = subBlock.indexOf(": moved", cpos)) >= 0)
		{
			// ": refs:" has the same seven-character length as ": moved", so cpos lands just past
			// the moved token.
			cpos = spos + ": refs:".length();
			
			//
			// Pick up the moved object count
			strValue = null;
			spos = cpos;
			if ((epos = subBlock.indexOf("objects,", cpos)) >= 0)
			{
				strValue = subBlock.substring(spos, epos).trim();
				cpos = epos + "objects,".length();
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setMovedObjects(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}

			
			//
			// Pick up the moved object bytes
			spos = cpos;
			strValue = null;
			if ((epos = subBlock.indexOf("bytes", cpos)) >= 0)
			{
				strValue = subBlock.substring(spos, epos).trim();
				cpos = epos + "bytes".length();
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setMovedBytes(Long.parseLong(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}


			//
			// Pick up the Compaction Reason code if it exists
			strValue = null;
			if ((spos = subBlock.indexOf("reason=", cpos)) >= 0)
			{
				cpos = spos + "reason=".length();
				epos = cpos;
				// Exactly one character after "reason=" is read. "reason=2" gives 2, a two-digit
				// code keeps only its first digit, and a non-digit leaves the reason unset.
				strValue = subBlock.substring(epos, epos+1).trim();
				cpos = epos + 1;
			}
		
			if (strValue != null)
			{
				try
				{
					gc.setReasonCode(Integer.parseInt(strValue));
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}
		}
	}

	
	/**
	 * So long as the record is not incomplete, this should show the
	 * time completion information about the AF record.
	 * <p>
	 * <b>AF Sample Extracted:</b><br>
	 * &nbsp;&nbsp;Consider this sample allocation failure time completion line:<br><br>
	 * 
	 * <pre>
	 * &nbsp;&nbsp;&nbsp;&lt;AF[2]: completed in 8 ms&gt;
	 * </pre>
	 * 
	 * In this sample, the example would cause this algorithm to parse and
	 * return the value of <tt>8</tt> from this line.
	 * @param block is the block of data to parse
	 * @param record is a reference used to update record information
	 * 
	 * @return the number of milliseconds to complete the AF or 0 if the AF
	 * record is <i>incomplete</i>
	 */
	private long parseTimeComplete(String block,
						IBMGCAFRecord record)
	{
		String strValue = null;
		long rValue = 0;
		int spos = -1, epos = -1;
		String subBlock = block;
		
		if ((spos = subBlock.indexOf(": completed in")) >= 0)
		{
			// Uses the first ": completed in" in the block; "<AF[2]: completed in 8 ms>" gives 8.
			spos += ": completed in".length();
			if ((epos = subBlock.indexOf("ms", spos)) >= 0)
				strValue = subBlock.substring(spos, epos).trim();
		}
		
		if (strValue != null)
		{
			try
			{
				rValue = Long.parseLong(strValue);
				record.setTimeComplete(rValue);
			}
			catch (NumberFormatException nfe) { /* Do Nothing */ }
		}
		
		return rValue;
	}
	

	/**
	 * This method finds out if the AF record indicates an irrecoverable
	 * memory state.
	 * 
	 * @param block is the block of data to parse
	 * @param record is a reference used to update record information
	 * 
	 * @return true of out of memory found, false otherwise
	 */
	private boolean parseOutOfMemory(String block,
			IBMGCAFRecord record)
	{
		// The flag is always written, false when the phrase is absent.
		boolean rValue = (block.indexOf("totally out of heap space") >= 0);
		record.setOutOfMemory(rValue);
		return rValue;
	}
	
	
	/**
	 * So long as the record is not incomplete, this should show the
	 * heap resize of this allocation.  This may require one or more
	 * lines, and the values are added for expansions and subtracted
	 * for shrinkages to determine the resize.
	 * 
	 * <p>
	 * <b>AF Sample Extracted:</b><br>
	 * &nbsp;&nbsp;Consider this sample allocation failure heap expansion or shrinkage line:<br><br>
	 * 
	 * <pre>
	 * &nbsp;&nbsp;&nbsp;&lt;AF[2]: expanded heap by 348160 to 2445312&gt;
	 * </pre>
	 * 
	 * In this sample, the example would cause this algorithm to parse and
	 * return the value of <tt>348160</tt> from this line.
	 * @param block is the block of data to parse
	 * @param record is a reference used to update record information
	 * 
	 * @return the net number of bytes the heap was resized by, or 0 if
	 * none found
	 */
	private long parseExpandHeap(String block,
						IBMGCAFRecord record)
	{
		String strValue = null;
		long rValue = 0;
		int cpos = 0;
		int sepos = -1, sspos = -1, spos = -1, epos = -1;
		int mx = 1;
		String subBlock = block;
		
		//  Get the expansion value.  Examples can be found in the javadoc above
		while ((sepos = subBlock.indexOf("expanded heap by", cpos)) >= 0 ||
				(sspos = subBlock.indexOf("shrank heap by", cpos)) >= 0)
		{
			strValue = null;
			// Expansions add and shrinkages subtract, and the running total is stored after each
			// line. "expanded heap by 348160 to 2445312" followed by "shrank heap by 100000 to
			// 2345312" gives 248160. The shrank search runs only when no further expansion
			// remains, so expansions are taken first.
			if (sepos >= 0)
			{
				spos = sepos + "expanded heap by".length();
				mx = 1;
			}
			else
			{
				spos = sspos + "shrank heap by".length();
				mx = -1;
			}
			cpos = spos;
			
			// When no "to" follows, cpos still advances past the token so the loop moves on.
			if ((epos = subBlock.indexOf("to", spos)) >= 0)
			{
				cpos = epos + "to".length();
				strValue = subBlock.substring(spos, epos).trim();
			}
			
			if (strValue != null)
			{
				try
				{
					rValue = rValue + (Long.parseLong(strValue) * mx);
					record.setExpandBytes(rValue);
				}
				catch (NumberFormatException nfe) { /* Do Nothing */ }
			}
		}
		
		return rValue;
	}


}
