package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * Exception to signal the number of messages that have been
 * missed during log writing.
 */
public class LogMessagesMissed extends IOException
{
	/**
	 * The count appears both here and in the exception text, e.g. 5 gives "5 log records missed".
	 */
	private int NumMessagesMissed;
	
	/**
	 * @param _NumMessagesMissed
	 */
	public LogMessagesMissed(int _NumMessagesMissed)
	{
		super(Integer.toString(_NumMessagesMissed) + " log records missed");
		NumMessagesMissed = _NumMessagesMissed;
	}
	
	/**
	 * Get the number of messages missed.
	 * @return
	 */
	public int getNumMessagesMissed()
	{
		return NumMessagesMissed;
	}

}
