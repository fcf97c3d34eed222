/*
 * Turns one verbose garbage-collection log record, written as XML-like text, into the program's
 * record objects without an XML library, by scanning for angle brackets, closing tags and quoted
 * attribute values. parse first calls determineRecordType, which uses getNextElementBlock to find
 * the first top-level element and its span, and only a complete af or sys element is accepted.
 * That element's text is read into an intermediate IBMJDK5AFRecord, with a nested gc element read
 * into an IBMJDK5GCRecord. Their fields are then copied and combined into an IBMGCAFRecord holding
 * one action code and at most one IBMGCCycleRecord. Missing or non-numeric numeric attributes come
 * out as 0 rather than as errors.
 */
package com.rallanix.kwe.workanalysis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The parser keeps no per-instance fields; every parse works on local offsets and records, so one
 * instance can serve every caller.
 */
public class IBMJDK5GCParseEngine implements GCParseEngine
{
	/**
	 * Bit flags combined in the value returned by determineRecordType: one element-kind bit
	 * (AF_RECORD or GC_RECORD) ORed with a completion value. UNDETERMINABLE_RECORD (0) also serves
	 * as the error offset of the ParseException thrown by parse.
	 */
	private static final int UNDETERMINABLE_RECORD 	= 0x00;
	
	private static final int AF_RECORD 				= 0x04;
	/**
	 * Set for a top-level sys element; getElementType maps the name sys, not gc, to this bit.
	 */
	private static final int GC_RECORD 				= 0x08;
	/**
	 * Returned by getElementType for a gc element; determineRecordType builds a result only for af
	 * and sys, so a block whose first element is gc comes out as UNDETERMINABLE_RECORD.
	 */
	private static final int INTERNAL_GC_RECORD 	= 0x10;
	
	private static final int CONCURRENT_RECORD 		= 0x20;
	
	
	private static final int INCOMPLETE_RECORD 		= 0x01;
	/**
	 * COMPLETE_RECORD includes the INCOMPLETE_RECORD bit, so isCompleteRecord needs both low bits
	 * set: a complete af gives 0x07, while an af marked incomplete gives 0x05 and is rejected by
	 * parse.
	 */
	private static final int COMPLETE_RECORD 		= 0x03;
	
	/**
	 * Created lazily by getParserInstance and then handed to every caller.
	 */
	protected static IBMJDK5GCParseEngine mParser = null;
	
	/**
	 * Searched for anywhere in a record's text, nested elements included, to flag an out-of-memory
	 * condition.
	 */
	public static final String OUT_OF_MEMORY = "totally out of heap space";		


	protected IBMJDK5GCParseEngine() {}
	
	/**
	 * Creates the shared parser on the first call and returns that same instance afterwards.
	 */
	public static IBMJDK5GCParseEngine getParserInstance() {
		if (mParser == null)
			mParser = new IBMJDK5GCParseEngine();
		return mParser;
	}
	
	/**
	 * Only the first top-level element of dataBlock is parsed; leading XML declarations and a
	 * verbosegc opening tag are skipped, and any text after the element is ignored. An af element
	 * goes through parseAFRecord with the id found while classifying it, and a sys element goes
	 * through setSYSRecord.
	 */
	public GCObjectRecord parse(String dataBlock) throws ParseException {
		// determine block begin and end offsets
		BlockOffsets offset = new BlockOffsets();
		BlockIds ids = new BlockIds();
		int rType = determineRecordType(dataBlock, offset, ids);
		if (!isCompleteRecord(rType))
			throw new ParseException("Invalid or Incomplete block to parse", UNDETERMINABLE_RECORD);
		
		// The offsets are indexes into dataBlock, so goodBlock runs from the element's '<' to just
		// past its closing tag.
		String goodBlock = dataBlock.substring(offset.begin(), offset.end());
		if (isAFRecord(rType))
			return parseAFRecord(goodBlock, ids.mAFId);
		if (isGCRecord(rType))
			return setSYSRecord(goodBlock);

		throw new ParseException("Unknown record type to parse", UNDETERMINABLE_RECORD);
	}
		
	/**
	 * Lets a caller learn where the first element of a buffer begins and ends, for example to cut
	 * one record out of a stream; the record type is computed and discarded.
	 */
	public BlockOffsets offsets(String dataBlock) {
		BlockOffsets offset = new BlockOffsets();
		determineRecordType(dataBlock, offset);
		return offset;
	}

	public String[] startParseTokens() {
		// returns null unless there is a fixed unique startParse Token
		return null;
	}
	
	/**
	 * The timestamp attribute is read with English day and month names in the default time zone.
	 * A value that does not match the pattern yields 0.
	 */
	private long getActionTime(String dataBlock) {
		long timestamp = 0;
		String strValue = getAttributeValue(dataBlock, "timestamp");
		try {
			// Expects English day and month abbreviations followed by the time and a four-digit
			// year.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
			Date d = sdf.parse(strValue);
			timestamp = d.getTime();
		} catch (ParseException pe) {
		}
		return timestamp;
	}
		
	/**
	 * Integer.parseInt throws NumberFormatException for a null string too, so a missing attribute
	 * yields 0 just like a malformed one.
	 */
	private int getIntAttributeValue(String block, String attributeName) {
		int value = 0;
		String strValue = getAttributeValue(block, attributeName);
		try {
			value = Integer.parseInt(strValue);
		} catch(NumberFormatException nfe) {
		}
		return value;
	}
	
	/**
	 * Long.parseLong also throws NumberFormatException on null, so a missing element or attribute
	 * gives 0; callers rely on this when a soa or loa child is absent.
	 */
	private long getLongAttributeValue(String block, String attributeName) {
		long value = 0;
		String strValue = getAttributeValue(block, attributeName);
		try {
			value = Long.parseLong(strValue);
		} catch(NumberFormatException nfe) {
		}
		return value;
	}

	/**
	 * A missing or non-numeric attribute yields 0.
	 */
	private double getDoubleAttributeValue(String block, String attributeName) {
		double value = 0;
		String strValue = getAttributeValue(block, attributeName);
		try {
			// Double.parseDouble throws NullPointerException rather than NumberFormatException on
			// null, hence the explicit check.
			if (strValue != null)
				value = Double.parseDouble(strValue);
		} catch(NumberFormatException nfe) {
		}
		return value;
	}

	/**
	 * getChildElement counts only direct children and steps over each child whole, so tenured 1
	 * and 2 are the af element's own tenured snapshots before and after the collection, and
	 * tenured elements nested inside gc are not counted. Likewise time 1 supplies the
	 * exclusive-access time and time 2 the total.
	 */
	private IBMJDK5AFRecord parseAFRecord(String dataBlock) 
	{
		IBMJDK5AFRecord afRecord = new IBMJDK5AFRecord();
		
		afRecord.afType		= getAttributeValue(dataBlock, "type");
		afRecord.timeStamp	= getActionTime(dataBlock);
		afRecord.afID		= getIntAttributeValue(dataBlock, "id");
		afRecord.intervalms = getDoubleAttributeValue(dataBlock, "intervalms");			
		
		String minRecord = getChildElement(dataBlock, "minimum");
		if (minRecord != null)	// should be!
			afRecord.requestedBytes = getLongAttributeValue(minRecord, "requested_bytes");
		
		String tenureRecord = getChildElement(dataBlock, "tenured", 1);	// first time
		if (tenureRecord != null) {
			afRecord.beforeTenuredFreeBytes = getLongAttributeValue (tenureRecord, "freebytes");    		
			afRecord.beforeTenuredTotalBytes = getLongAttributeValue (tenureRecord, "totalbytes");
			
			// When soa or loa is absent, the null block makes both byte counts 0 through
			// getLongAttributeValue.
			String soaRecord = getChildElement(tenureRecord, "soa");
			afRecord.beforeSOAFreeBytes = getLongAttributeValue (soaRecord, "freebytes");    		
			afRecord.beforeSOATotalBytes = getLongAttributeValue (soaRecord, "totalbytes");
			
			String loaRecord = getChildElement(tenureRecord, "loa");
			afRecord.beforeLOAFreeBytes = getLongAttributeValue (loaRecord, "freebytes");    		
			afRecord.beforeLOATotalBytes = getLongAttributeValue (loaRecord, "totalbytes");
		}
		
		tenureRecord = getChildElement(dataBlock, "tenured", 2);
		if (tenureRecord != null) {
			afRecord.afterTenuredFreeBytes = getLongAttributeValue (tenureRecord, "freebytes");    		
			afRecord.afterTenuredTotalBytes = getLongAttributeValue (tenureRecord, "totalbytes");	
			
			String soaRecord = getChildElement(tenureRecord, "soa");
			afRecord.afterSOAFreeBytes = getLongAttributeValue (soaRecord, "freebytes");    		
			afRecord.afterSOATotalBytes = getLongAttributeValue (soaRecord, "totalbytes");
			
			String loaRecord = getChildElement(tenureRecord, "loa");
			afRecord.afterLOAFreeBytes = getLongAttributeValue (loaRecord, "freebytes");    		
			afRecord.afterLOATotalBytes = getLongAttributeValue (loaRecord, "totalbytes");				
		}
		
		String timeRecord = getChildElement(dataBlock, "time", 1);
		if (timeRecord != null)	// should be!
			afRecord.exclusiveAccessTime = getDoubleAttributeValue (timeRecord, "exclusiveaccessms");	

		timeRecord = getChildElement(dataBlock, "time", 2);
		if (timeRecord != null)	// should be!
			afRecord.totalMS = getDoubleAttributeValue (timeRecord, "totalms");	
	

		// ignore concurrent gc and totaltimems for now
		String gcElement = getChildElement(dataBlock, "gc");
		// The nested gc element becomes its own record, which parseGCCycles, parseExpandHeap and
		// parseTimeComplete read later.
		if (gcElement != null) {
			IBMJDK5GCRecord gcRecord = parseGCRecord(gcElement);
			afRecord.setGCRecord(gcRecord);
		}

		return afRecord;
 	}

	/**
	 * Each optional child block fills its group of fields only when present; the other fields keep
	 * the values the new record starts with.
	 */
	private IBMJDK5GCRecord parseGCRecord(String dataBlock) 
	{
		IBMJDK5GCRecord gcRecord = new IBMJDK5GCRecord();
						
		gcRecord.type = getAttributeValue(dataBlock, "type");
		gcRecord.id = getIntAttributeValue(dataBlock, "id");
		gcRecord.totalID = getIntAttributeValue(dataBlock, "totalid");
		gcRecord.intervalms = getDoubleAttributeValue(dataBlock, "intervalms");
	

		// expansion record
		String childBlock = getChildElement(dataBlock, "expansion");
		if (childBlock != null) {
			gcRecord.expansionType = getAttributeValue(childBlock, "type");
			gcRecord.expansionAmount = getLongAttributeValue(childBlock, "amount");
			gcRecord.expansionNewSize = getLongAttributeValue(childBlock, "newsize");
			gcRecord.expansionTimeTaken = getDoubleAttributeValue(childBlock, "timetaken");
			gcRecord.expansionReason = getAttributeValue(childBlock, "reason");
		}
			
		// contraction record
		childBlock = getChildElement(dataBlock, "contraction");
		// A contraction is stored in the same fields as an expansion with its amount negated, e.g.
		// amount 1048576 becomes -1048576. It is read second, so when both children exist the
		// contraction's values are kept. parseGCCycleFreed and parseExpandHeap then treat a shrink
		// as negative growth.
		if (childBlock != null) {
			gcRecord.expansionType = getAttributeValue(childBlock, "type");
			gcRecord.expansionAmount = getLongAttributeValue(childBlock, "amount") * -1; // negatize
			gcRecord.expansionNewSize = getLongAttributeValue(childBlock, "newsize");
			gcRecord.expansionTimeTaken = getDoubleAttributeValue(childBlock, "timetaken");
			gcRecord.expansionReason = getAttributeValue(childBlock, "reason");
		}

		
		// references cleared
		childBlock = getChildElement(dataBlock, "refs_cleared");
		if (childBlock != null) {
			gcRecord.softRefsCleared = getIntAttributeValue(childBlock, "soft");
			gcRecord.weakRefsCleared = getIntAttributeValue(childBlock, "weak");
			gcRecord.phantomRefsCleared = getIntAttributeValue(childBlock, "phantom");
		}

		
		// finalization
		childBlock = getChildElement(dataBlock, "finalization");
		if (childBlock != null) {
			gcRecord.finalObjectsQueued = getIntAttributeValue(childBlock, "objectsqueued");
		}

		
		// compaction
		childBlock = getChildElement(dataBlock, "compaction");
		if (childBlock != null) {
			gcRecord.compactMoveCount = getLongAttributeValue(childBlock, "movecount");
			gcRecord.compactMoveBytes = getLongAttributeValue(childBlock, "movebytes");
			gcRecord.compactReason = getAttributeValue(childBlock, "reason");
		}

		
		// times
		childBlock = getChildElement(dataBlock, "timesms");
		if (childBlock != null) {
			gcRecord.markTime	= getDoubleAttributeValue(childBlock, "mark");
			gcRecord.sweepTime	= getDoubleAttributeValue(childBlock, "sweep");
			gcRecord.compactTime = getDoubleAttributeValue(childBlock, "compact");
			gcRecord.totalMSCTime = getDoubleAttributeValue(childBlock, "total");
		}

		
		// could be tenured after or minor before
		int numRecord = 1;
		// For a scavenger collection the second direct tenured child is read; for any other type
		// the first one is read.
		if (gcRecord.type.equals("scavenger"))
			numRecord = 2;
		childBlock = getChildElement(dataBlock, "tenured", numRecord);
		if (childBlock != null) {
			gcRecord.tenuredFreeBytes = getLongAttributeValue(childBlock, "freebytes");
			gcRecord.tenuredTotalBytes = getLongAttributeValue(childBlock, "totalbytes");
			gcRecord.tenuredPercent = getIntAttributeValue(childBlock, "percent");
		
			String childBlock2 = getChildElement(childBlock, "soa");
			if (childBlock2 != null) {
				gcRecord.soaFreeBytes = getLongAttributeValue(childBlock2, "freebytes");
				gcRecord.soaTotalBytes = getLongAttributeValue(childBlock2, "totalbytes");
				gcRecord.soaPercent = getIntAttributeValue(childBlock2, "percent");
			}
			
			childBlock2 = getChildElement(childBlock, "loa");
			if (childBlock2 != null) {
				gcRecord.loaFreeBytes = getLongAttributeValue(childBlock2, "freebytes");
				gcRecord.loaTotalBytes = getLongAttributeValue(childBlock2, "totalbytes");
				gcRecord.loaPercent = getIntAttributeValue(childBlock2, "percent");
			}
		}
		
		childBlock = getChildElement(dataBlock, "nursery");
		if (childBlock != null) {
			gcRecord.nurseryFreeBytes = getLongAttributeValue(childBlock, "freebytes");
			gcRecord.nurseryTotalBytes = getLongAttributeValue(childBlock, "totalbytes");
			gcRecord.nurseryPercent = getIntAttributeValue(childBlock, "percent");
			gcRecord.nurseryTenureAge = getIntAttributeValue(childBlock, "tenureage");
		}
		
		// The first direct time child gives totalms; parseTimeComplete prefers this value over the
		// af-level total.
		childBlock = getChildElement(dataBlock, "time");
		if (childBlock != null) {
			gcRecord.totalMS = getDoubleAttributeValue(childBlock, "totalms");
		}
		
		return gcRecord;
	}		

	/**
	 * Reads a sys element like parseAFRecord but without type or minimum children, so
	 * requestedBytes keeps the value the new record starts with. afID comes from the sys element's
	 * own id attribute, 0 when missing.
	 */
	private IBMJDK5AFRecord parseSYSRecord(String dataBlock) 
	{
		IBMJDK5AFRecord afRecord = new IBMJDK5AFRecord();
		
		afRecord.timeStamp	= getActionTime(dataBlock);
		afRecord.afID		= getIntAttributeValue(dataBlock, "id");
		afRecord.intervalms = getDoubleAttributeValue(dataBlock, "intervalms");			
		
		String timeRecord = getChildElement(dataBlock, "time", 1);
		if (timeRecord != null)	// should be!
			afRecord.exclusiveAccessTime = getDoubleAttributeValue (timeRecord, "exclusiveaccessms");			
			
		String tenureRecord = getChildElement(dataBlock, "tenured", 1);	// first time
		if (tenureRecord != null) {
			afRecord.beforeTenuredFreeBytes = getLongAttributeValue (tenureRecord, "freebytes");    		
			afRecord.beforeTenuredTotalBytes = getLongAttributeValue (tenureRecord, "totalbytes");	
  			
			String soaRecord = getChildElement(tenureRecord, "soa");
			afRecord.beforeSOAFreeBytes = getLongAttributeValue (soaRecord, "freebytes");    		
			afRecord.beforeSOATotalBytes = getLongAttributeValue (soaRecord, "totalbytes");	

			String loaRecord = getChildElement(tenureRecord, "loa");
			afRecord.beforeLOAFreeBytes = getLongAttributeValue (loaRecord, "freebytes");    		
			afRecord.beforeLOATotalBytes = getLongAttributeValue (loaRecord, "totalbytes");	
		}
		
		String gcElement = getChildElement(dataBlock, "gc");
		if (gcElement != null) {
			IBMJDK5GCRecord gcRecord = parseGCRecord(gcElement);
			afRecord.setGCRecord(gcRecord);
		}


		
		tenureRecord = getChildElement(dataBlock, "tenured", 2);
		if (tenureRecord != null) {
			afRecord.afterTenuredFreeBytes = getLongAttributeValue (tenureRecord, "freebytes");    		
			afRecord.afterTenuredTotalBytes = getLongAttributeValue (tenureRecord, "totalbytes");	
			
			String soaRecord = getChildElement(tenureRecord, "soa");
			afRecord.afterSOAFreeBytes = getLongAttributeValue (soaRecord, "freebytes");    		
			afRecord.afterSOATotalBytes = getLongAttributeValue (soaRecord, "totalbytes");
			
			String loaRecord = getChildElement(tenureRecord, "loa");
			afRecord.afterLOAFreeBytes = getLongAttributeValue (loaRecord, "freebytes");    		
			afRecord.afterLOATotalBytes = getLongAttributeValue (loaRecord, "totalbytes");			
		}
		
		timeRecord = getChildElement(dataBlock, "time", 2);
		if (timeRecord != null)	// should be!
			afRecord.totalMS = getDoubleAttributeValue(timeRecord, "totalms");	
	
		
		return afRecord;
 	}

	/**
	 * afId comes from determineRecordType and is -1 when the id attribute is missing or not an
	 * integer. parseNurseryBytes must run before parseActionCodes and parseGCCycles, because both
	 * sum the nursery fields it fills.
	 */
	private IBMGCAFRecord parseAFRecord(String dataBlock, int afId) {
		IBMJDK5AFRecord afRecord = parseAFRecord(dataBlock);
		parseNurseryBytes(dataBlock, afRecord);
		IBMGCAFRecord objRecord = new IBMGCAFRecord(afId);
		
		setNeededBytes(afRecord, objRecord);
		setTimeElapsed(afRecord, objRecord);

		parseActionCodes(dataBlock, afRecord, objRecord);
		parseGCCycles(afRecord.getGCRecord(), afRecord, objRecord);
		parseExpandHeap(afRecord.getGCRecord(), objRecord);
		parseOutOfMemory(dataBlock, objRecord);
		parseTimeComplete(afRecord.getGCRecord(), afRecord, objRecord);

		return objRecord;		
	}

	/**
	 * Tags the cycle with the gc element's totalid and the enclosing record's id, fills every
	 * group of fields, then lets the record validate itself once all are set.
	 */
	private IBMGCCycleRecord parseGCRecord(IBMJDK5GCRecord parsedGCRecord, IBMJDK5AFRecord parsedAFRecord)
	{
		 IBMGCCycleRecord objRecord = new IBMGCCycleRecord(parsedGCRecord.totalID, parsedAFRecord.afID);
		 
		  parseGCCycleTimestamp(parsedAFRecord, objRecord);
		  parseGCCycleFreed(parsedGCRecord, parsedAFRecord, objRecord);
		  parseGCCycleTimePhases(parsedGCRecord, objRecord);
		  parseGCCycleRefsCollected(parsedGCRecord, objRecord);
		  parseGCCycleCompaction(parsedGCRecord, objRecord);

		  objRecord.validate();		  
		  return objRecord;
	}

	/**
	 * Follows the same step order as parseAFRecord(String, int), with the id taken from the parsed
	 * sys element.
	 */
	private IBMGCAFRecord setSYSRecord(String dataBlock) {
		IBMJDK5AFRecord afRecord = parseSYSRecord(dataBlock);
		parseNurseryBytes(dataBlock, afRecord);
		IBMGCAFRecord objRecord = new IBMGCAFRecord(afRecord.afID);
		
		setNeededBytes(afRecord, objRecord);
		setTimeElapsed(afRecord, objRecord);

		parseActionCodes(dataBlock, afRecord, objRecord);
		parseGCCycles(afRecord.getGCRecord(), afRecord, objRecord);
		parseExpandHeap(afRecord.getGCRecord(), objRecord);
		parseOutOfMemory(dataBlock, objRecord);
		parseTimeComplete(afRecord.getGCRecord(), afRecord, objRecord);
		
		return objRecord;		
	}
	
	private int determineRecordType(String dataBlock) 
	{
		return determineRecordType(dataBlock, null);
	}

	private int determineRecordType(String dataBlock, BlockOffsets offset) 
	{
		return determineRecordType(dataBlock, offset, null);
	}
	
	/**
	 * Classifies the first element of dataBlock, stores its span in offset and, when ids is given,
	 * an af element's id. Example: a complete sys element gives COMPLETE_RECORD | GC_RECORD =
	 * 0x0B, while an unknown element name gives 0.
	 */
	private int determineRecordType(String dataBlock, BlockOffsets offset, BlockIds ids)
	{
		int result = UNDETERMINABLE_RECORD;		
		int completeRecord = INCOMPLETE_RECORD;
		
		String elementName = getNextElementBlock(dataBlock, offset);
		if (elementName != null) {
			int recordType = getElementType(elementName);
			if (recordType != UNDETERMINABLE_RECORD) {
				// Completion depends on valid() accepting the span; getNextElementBlock leaves the
				// end at -1 when no closing tag is found.
				if (offset.valid()) {
					String elementBlock = dataBlock.substring(offset.begin(), offset.end());

					// get the af element id
					if (ids != null && recordType == AF_RECORD) 
					{
						String id = getAttributeValue(elementBlock, "id");
						if (id != null) {
							try {
								// On a non-integer id, mAFId keeps its initial -1.
								ids.mAFId = Integer.parseInt(id);
							} catch (NumberFormatException nfe) {}
						}
					}

					completeRecord = COMPLETE_RECORD;
				}

				// get the record type we expect to parse and return, with its completion
				if (recordType == AF_RECORD)
					result = completeRecord | AF_RECORD;	
				else if (recordType == GC_RECORD)
					result = completeRecord | GC_RECORD;	
			}
		}
		
		return result;
	}
		

	/**
	 * Finds the element that starts at or after offsets.begin(), with a negative begin treated as
	 * 0. It returns the element's name and sets offsets to its span, from its '<' to just past its
	 * end. It handles a tag with attributes and a closing tag, a self-closing tag with attributes,
	 * and a bare tag such as <gc> with its closing tag. It returns null for a closing tag and for
	 * an attribute-less <x/>, though for the latter the span is still set so callers can step past
	 * it.
	 */
	private String getNextElementBlock(String block, BlockOffsets offsets) 
	{
		int elementType = UNDETERMINABLE_RECORD;
		String elementName = null;
		
		int startIndex = (offsets.begin() < 0) ? 0 : offsets.begin();
		if (block != null && block.length() > 0) {

			// examine the first element in the block - have a valid offsets (i.e., single or complete)
			boolean elementEnded = false;
			int startDelimIndex = block.indexOf("<", startIndex);

			// exclude any class declaration blocks (i.e., "<?xml version="1.0"?>"), end first element
			// also exclude the starting verbosegc element
			int endDelimIndex = block.indexOf(">", startDelimIndex);
			if (endDelimIndex > startDelimIndex) {
				// A space before the first '>' means the tag has attributes, so the name ends at
				// that space.
				int spaceIndex = block.indexOf(" ", startDelimIndex + 1);
				if (spaceIndex > 0 && spaceIndex < endDelimIndex) {

					// first space well placed before first ending delimiter, else <ize> not <ize />
					try {
						elementName = block.substring(startDelimIndex + 1, spaceIndex);
					} catch (StringIndexOutOfBoundsException sie) {}

					// might be class dec leader block, skip
					if (elementName.charAt(0) == '?') {
						// An XML declaration is skipped by restarting the search just after its
						// "?>".
						int endElementIndex = block.indexOf("?>", spaceIndex); 
						offsets.setOffsets(endElementIndex + 2, -1);
						return getNextElementBlock(block, offsets);
					}

					// might be verbose starting element, skip
					if (elementName.equals("verbosegc")) {
						// Only the opening tag of verbosegc is skipped, so the next call lands on
						// its first child instead of treating the whole log as one element.
						int endElementIndex = block.indexOf(">", spaceIndex); 
						offsets.setOffsets(endElementIndex + 1, -1);
						return getNextElementBlock(block, offsets);
					}

				} else {
					// assume isolated element form (i.e., <ize />)
					int endElementIndex = block.indexOf("/>", startDelimIndex + 1);
					// Attribute-less self-closing form such as <x/>: the span is recorded, but
					// elementName stays null.
					if (endElementIndex > 0 && endElementIndex < endDelimIndex) { 
						

						offsets.setOffsets(startDelimIndex, endElementIndex + 2);

						elementEnded = true;
					} else {
						// regardless, it might be an end
						endElementIndex = block.indexOf(">", startDelimIndex + 1);
						// A bare tag such as <gc> yields the name gc, while a closing tag like
						// </gc> is rejected by the '/' test and leaves the name null.
						if (endElementIndex > 0 && startDelimIndex + 1 < endElementIndex && block.charAt(startDelimIndex + 1) != '/') { //ain't no end!
							elementName = block.substring(startDelimIndex + 1, endElementIndex);
						}
					}
				}
			}

			if (!elementEnded && elementName != null) {
				// complete, so find end
				int endElementIndex = -1;

				int index = block.indexOf(">", startDelimIndex+1);

				// A self-closing tag with attributes, such as <minimum requested_bytes="16" />,
				// ends right after its own '>'.
				if (block.charAt(index - 1) == '/') {
					endElementIndex = index+1;
				} else {

					// locate appropriate terminator
					index = block.indexOf("</" + elementName, startDelimIndex + 1);
					// The first "</name" after the start closes the element, and the end is set
					// just past that tag's '>'. When no closing tag is found, the end stays -1.
					if (index > 0)
						endElementIndex = block.indexOf(">", index + 2) + 1; // go past element

				}

				offsets.setOffsets(startDelimIndex, endElementIndex);
			}
		}
		return elementName;
	}
	
	private int getElementType(String elementName)
	{
		int elementType = UNDETERMINABLE_RECORD;
		
		if (elementName.equals("af"))
			elementType = AF_RECORD;
		else if (elementName.equals("gc"))
			elementType = INTERNAL_GC_RECORD;
		else if (elementName.equals("sys"))
			elementType = GC_RECORD; 
		
		return elementType;
	}
	
	private String getChildElement(String elementBlock, String childElementName)
	{
		return getChildElement(elementBlock, childElementName, 1);
	}
	
	/**
	 * Returns the pos-th (1-based) direct child named childElementName, or null. The search runs
	 * from just past the parent's opening tag to the end of its last child, stepping over each
	 * child whole, so grandchildren are never counted. Example: for <t a="1"/>, lastIndexOf("<")
	 * is 0 and endIndex becomes -1, so the loop never runs and a self-closing element has no
	 * children.
	 */
	private String getChildElement(String elementBlock, String childElementName, int pos)
	{
		String childElement = null;
		
		int blockLen = elementBlock.length();
		if (	elementBlock != null && blockLen > 0
			 && childElementName != null && childElementName.trim().length() > 0) 
		{
			// ok, easiest to do is a redundant parse with child name
			
			// ignore first ending '>' of element ("<ele a="x" >")
			int startIndex = elementBlock.indexOf(">");
			if (startIndex > 0 && startIndex + 2 < blockLen) {
				
				// ignore last ending '</final>' of element
					int endIndex = elementBlock.lastIndexOf("<");
					// The last '<' begins the parent's closing tag, and the '>' before it ends the
					// last child; the loop stops once the scan passes that point.
					endIndex = elementBlock.lastIndexOf(">", endIndex);

				// now go find child
				BlockOffsets offsets = new BlockOffsets();
				offsets.setOffsets(startIndex + 1, blockLen);
				int count = 0;
				while ( offsets.begin() < endIndex && count < pos) {
					String elementName = getNextElementBlock(elementBlock, offsets);
					if (elementName != null && elementName.equals(childElementName)) {
						count++;
						// albeit first, is it the right pos?
						if (count == pos) {
							childElement = elementBlock.substring(offsets.begin(), offsets.end());
							break;
						}
					}
					// Steps to just after the element just examined, resetting the end to -1 for
					// the next search.
					offsets.setOffsets(offsets.end(), -1);
				}
			}
		}
		
		return childElement;
	}
	
	/**
	 * Reads a quoted value from the opening tag only: the name must occur between the first '<'
	 * and the first '>', and only spaces, then '=', then a '"' may follow it. The value runs to
	 * the next quote. Example: percent = "50" gives "50", while any other character after the name
	 * gives null.
	 */
	private String getAttributeValue(String elementString, String attributeName)
	{
		String value = null;
		
		if (elementString != null && elementString.length() > 0) {
			int beginDelimIndex = elementString.indexOf("<");
			int endDelimIndex = elementString.indexOf(">");
			
			int index = elementString.indexOf(attributeName);
			if (index > beginDelimIndex && index < endDelimIndex) {
				index += attributeName.length();
				boolean correctSequence = false;
				for (int i = index; i < elementString.length(); ++i) {
					char c = elementString.charAt(i);
					switch(c) {
						case ' ':	// blissfully ignore
							break;
						case '=':	// okay, on our way... 
							correctSequence = true;
							break;
						case '"':	// current token end or potential begin 
							if (correctSequence) {
								// ok, this is what u r looking for... verify
								int endIndex = elementString.indexOf("\"", i + 1);
								if (endIndex > index) {
									value = elementString.substring(i + 1, endIndex);
									return value;
								}
							}
							return value;
						default:	// oh-oh
							return value;
					}
				}
			}
		}	
		return value;	
	}

	/**
	 * Passes only when both low completion bits are set, i.e. COMPLETE_RECORD rather than
	 * INCOMPLETE_RECORD.
	 */
	private boolean isCompleteRecord(int type) {
		return (type & COMPLETE_RECORD) == COMPLETE_RECORD;
	}

	private boolean isAFRecord(int type) {
		return (type & AF_RECORD) == AF_RECORD;
	}
	
	private boolean isGCRecord(int type) {
		return (type & GC_RECORD) == GC_RECORD;
	}

	/**
	 * requested_bytes comes from the minimum child, which only af elements are read for.
	 */
	private long setNeededBytes(IBMJDK5AFRecord parsedRecord, IBMGCAFRecord record) {

		long rValue = parsedRecord.requestedBytes;
		record.setNeededBytes(rValue);
		return rValue;
	}
	
	/**
	 * Nursery child 1 is the state before the collection and child 2 the state after, read the
	 * same way for af and sys records.
	 */
	private void parseNurseryBytes(String dataBlock, IBMJDK5AFRecord afRecord) {
		String nurseryRecord = getChildElement(dataBlock, "nursery", 1);
		if (nurseryRecord != null) {
			afRecord.beforeNurseryFreeBytes = getLongAttributeValue(nurseryRecord, "freebytes");
			afRecord.beforeNurseryTotalBytes = getLongAttributeValue(nurseryRecord, "totalbytes");
		}
		nurseryRecord = getChildElement(dataBlock, "nursery", 2);
		if (nurseryRecord != null) {
			afRecord.afterNurseryFreeBytes = getLongAttributeValue(nurseryRecord, "freebytes");
			afRecord.afterNurseryTotalBytes = getLongAttributeValue(nurseryRecord, "totalbytes");
		}
	}

	/**
	 * The interval is truncated toward zero, e.g. 12.9 ms becomes 12.
	 */
	private long setTimeElapsed(IBMJDK5AFRecord parsedRecord, IBMGCAFRecord record) {

		long rValue = (long)parsedRecord.intervalms;
		record.setTimeElapsed(rValue);
		return rValue;
	}
	
	/**
	 * Builds the record's single action code: -1 without a gc child, 2 with one, and 3 or 4 when
	 * the gc's expansion type is tenured or nursery; a contraction child leaves the code at 2. The
	 * main heap figures are nursery plus tenured after the collection, e.g. 100 + 400 free gives
	 * 500; the wilderness figures are the after-LOA values.
	 */
	private void parseActionCodes(String block, IBMJDK5AFRecord afRecord, IBMGCAFRecord record) {
		int ac = -1;	
		String gcElement = getChildElement(block, "gc");
		if ( gcElement != null) {
			ac=2;	// af_cycle
			String expansion = getChildElement(gcElement, "expansion");
			if (expansion != null) 
			{
				String expansionType = getAttributeValue (expansion, "type");
				if (expansionType.equals("tenured"))
					ac=3;	// expand_tenure
				else if (expansionType.equals("nursery"))
					ac=4;	// expand_nursery					
			}
		}
		
		IBMGCAFRecord.ActionCode acCode = record.new ActionCode( ac );
		
		// tot freebytes 
		long freeBytes = 0;
		long totalBytes = 0;
		
		freeBytes = afRecord.afterNurseryFreeBytes + afRecord.afterTenuredFreeBytes;
		totalBytes = afRecord.afterNurseryTotalBytes + afRecord.afterTenuredTotalBytes;
		
		acCode.setWildernessHeapBytesAvailable(afRecord.afterLOAFreeBytes);
		acCode.setWildernessHeapBytesTotal(afRecord.afterLOATotalBytes);
		
		acCode.setMainHeapBytesAvailable(freeBytes);
		acCode.setMainHeapBytesTotal(totalBytes);
		
		record.addActionCode( acCode );
	}
	
	private void parseGCCycles(IBMJDK5GCRecord parsedGCRecord, IBMJDK5AFRecord parsedAFRecord, IBMGCAFRecord record) {

		// A record without a nested gc element gets no cycle.
		if (parsedGCRecord != null) {
			IBMGCCycleRecord gcRecord = parseGCRecord(parsedGCRecord, parsedAFRecord);
			record.addGCCycle( gcRecord );
		}
	}
	
	private long parseGCCycleTimestamp(IBMJDK5AFRecord afRecord, IBMGCCycleRecord gc) {
		gc.setTimestamp(afRecord.timeStamp);
		return afRecord.timeStamp;
	}
	
	/**
	 * Freed bytes are the after-collection free space minus the before-collection free space and
	 * any expansion. Example: before 1000 tenured + 200 nursery = 1200, after 1500 + 500 = 2000,
	 * expansion 300, so freed = 2000 - 1500 = 500. Free after compaction is then 1200 + 500 =
	 * 1700; a contraction's negative amount raises the freed figure instead.
	 */
	private void parseGCCycleFreed(IBMJDK5GCRecord gcRecord, IBMJDK5AFRecord afRecord, IBMGCCycleRecord gc) {
		
		long totalFreeBytes = afRecord.afterTenuredFreeBytes + afRecord.afterNurseryFreeBytes;
		long totalBeforeFreeBytes = afRecord.beforeTenuredFreeBytes + afRecord.beforeNurseryFreeBytes;
		
		// minus extra freespace if actually heapsize increased
		long totalBytesFreed = totalFreeBytes - (totalBeforeFreeBytes + gcRecord.expansionAmount);
		
		gc.setBytesFreed(totalBytesFreed);

		long beforeTotalBytes = afRecord.beforeTenuredTotalBytes + afRecord.beforeNurseryTotalBytes;
		long freebytesAfterCompaction = totalBeforeFreeBytes + totalBytesFreed;
		

		// Integer percentage of the pre-collection total, e.g. 1700 * 100 / 4000 = 42; a zero
		// total gives 0 instead of dividing by zero.
		int percentFree = (beforeTotalBytes > 0) ? (int) (freebytesAfterCompaction * 100 / beforeTotalBytes) : 0;

		gc.setPctBytesFree(percentFree);

		
		gc.setHeapFree(freebytesAfterCompaction);
		gc.setHeapSize(beforeTotalBytes);
		
		// The timesms total is truncated to whole milliseconds.
		gc.setTimeElapsed((long)gcRecord.totalMSCTime);
	}

	private void parseGCCycleTimePhases(IBMJDK5GCRecord gcRecord, IBMGCCycleRecord gc) {

		gc.setTimeMark((long)gcRecord.markTime);
		gc.setTimeSweep((long)gcRecord.sweepTime);
		gc.setTimeCompact((long)gcRecord.compactTime) ;
	}

	private void parseGCCycleRefsCollected(IBMJDK5GCRecord gcRecord, IBMGCCycleRecord gc) {
		gc.setSoftRefs(gcRecord.softRefsCleared);
		gc.setWeakRefs(gcRecord.weakRefsCleared);
		gc.setFinalRefs(gcRecord.finalObjectsQueued);
		gc.setPhantomRefs(gcRecord.phantomRefsCleared);
	}

	/**
	 * Compaction data is recorded only when bytes moved exceed 0. The reason code is 7 for exactly
	 * "forced compaction" and 2 for text starting "compact on aggressive collection"; any other
	 * reason, or none, gives 1.
	 */
	private void parseGCCycleCompaction(IBMJDK5GCRecord gcRecord, IBMGCCycleRecord gc) {
		if (gcRecord.compactMoveBytes > 0L ) {
			gc.setMovedObjects(gcRecord.compactMoveCount);
			gc.setMovedBytes(gcRecord.compactMoveBytes);
			int compactReason = 1;
			String strCompactReason = gcRecord.compactReason;
			if (strCompactReason != null) {
				if (strCompactReason.equals("forced compaction")) {
					compactReason = 7;
				} else if (strCompactReason.startsWith("compact on aggressive collection")) {
					compactReason = 2;
				}
			}
			gc.setReasonCode(compactReason);
		}
	}

	private long parseTimeComplete(IBMJDK5GCRecord gcRecord, IBMJDK5AFRecord afRecord, IBMGCAFRecord record) {
		// fall back to the af record's total time when the gc record is absent or its time is negative
		double totalTime = (gcRecord == null || gcRecord.totalMS < 0) ? afRecord.totalMS : gcRecord.totalMS;
		
		// The cast truncates toward zero, e.g. 12.9 becomes 12.
		long rValue = (long)totalTime;
		record.setTimeComplete(rValue);
		return rValue;
	}
	
	private boolean parseOutOfMemory(String block, IBMGCAFRecord record) {

		boolean rValue = (block.indexOf(OUT_OF_MEMORY) >= 0);
		record.setOutOfMemory(rValue);
		return rValue;
	}
	
	/**
	 * Negative when the gc element carried a contraction, and 0 when there was no gc element.
	 */
	private long parseExpandHeap(IBMJDK5GCRecord gcRecord, IBMGCAFRecord record) {

		long rValue = (gcRecord == null) ? 0 : gcRecord.expansionAmount;
		record.setExpandBytes(rValue);
		return rValue;
	}
	
	/**
	 * Carries ids found during classification out of determineRecordType.
	 */
	private static class BlockIds 
	{
		/**
		 * Stays -1 unless an af element's id attribute parses as an integer.
		 */
		public int mAFId = -1;
		public int mGCId = -1;
		
		public BlockIds() {};
	}
	
}
