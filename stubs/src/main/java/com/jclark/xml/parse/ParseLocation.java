package com.jclark.xml.parse;

/**
 * Stand-in for the ParseLocation of James Clark's XP parser API: where in the document an event
 * was reported.
 */
public class ParseLocation
{
	private final int LineNumber;

	public ParseLocation(int _LineNumber)
	{
		LineNumber = _LineNumber;
	}

	/**
	 * Returns the line number (starting at 1), or -1 when the parser gave none.
	 */
	public int getLineNumber()
	{
		return LineNumber;
	}
}
