package com.rallanix.kwe.workanalysis;

import java.text.ParseException;

/**
 * Parses one verbose GC log format. The GCWorker asks for the offsets of the next record in the
 * text it has read, then hands that block to parse.
 */
public interface GCParseEngine
{
	/**
	 * @param dataBlock the text of one record, as located by offsets
	 * @return the record, or null when the block holds no complete record
	 */
	public GCObjectRecord parse(String dataBlock) throws ParseException;

	/**
	 * @param dataBlock the text read so far
	 * @return the inclusive begin and end of the first complete record; not valid when there is none
	 */
	public BlockOffsets offsets(String dataBlock);

	/**
	 * @return the tokens a record can start with, or null
	 */
	public String[] startParseTokens();
}
