package com.rallanix.kwe.workanalysis;

/**
 * Interface that is implemented by classes that are interested in being
 * informed of logging state changes.
 */
public interface LogChangeInterestedParty
{
	/**
	 * Indicate that the log state has changed.
	 * @param _Logger
	 * @param _LogType
	 */
	public void loggingHasChanged(Logger _Logger, int _LogType);
	
}
