package com.rallanix.kwe.workanalysis;

import java.io.PrintWriter;

/**
 * Interface for logging output.
 */
public interface Logger
{

	/**
	 * Logging value to indicate that logging is enabled
	 * for collector subsystem data
	 */
	public static final int LOG_TYPE_COLLECTOR = 0x01;
	
	/**
	 * Logging value to indicate that logging is enabled
	 * for instrumentation subsystem data
	 */
	public static final int LOG_TYPE_INSTRUMENTER = 0x02;
	
	/**
	 * Logging value to indicate that logging is enabled
	 * for socket interface data
	 */
	public static final int LOG_BYTE_SOCKET_INTERFACE =   0x04;
		
	/**
	 * Logging value to indicate that logging is enabled
	 * for the background thread
	 */
	public static final int LOG_BYTE_BACKGROUND_THREAD = 0x08;
	
	/**
	 * Events that should have been handled within the 
	 * system but which were not, because of exceptional handling.
	 */
	public static final int LOG_BYTE_EXCEPTIONS = 0x10;
	
	/**
	 * Logging value to indicate that integrity check
	 * messages are enabled.
	 */
	public static final int LOG_TYPE_INTEGRITY_CHECK = 0x20;
	
	/**
	 * Logging value to indicate that heap logging is enabled.
	 */
	public static final int LOG_TYPE_HEAP = 0x40;
	
	/**
	 * Logging value to indicate all types of logging are enabled.
	 */
	public static final int LOG_BYTE_ALL = 0x7F;
	
	/**
	 * Logging value to indicate that all but the integrity
	 * check log messages are enabled.
	 */
	public static final int LOG_BYTE_ALL_EXCEPT_INTEGRITY_CHECK = LOG_BYTE_ALL & ~LOG_TYPE_INTEGRITY_CHECK;
	
	/**
	 * Indicator that the Java logger is in 'external trace mode'.
	 * This means that messages are written to the external log.
	 */
	public static final int LOG_MODE_EXTERNAL = 1;
	
	/**
	 * Indicator that the Java logger is in 'internal trace mode'.
	 * This means that messages written to the Java logger are stored
	 * in an internal wraparound table.
	 */
	public static final int LOG_MODE_INTERNAL = 2;
	
	/**
	 * Returns true when any bit of _LogType is enabled, so passing LOG_BYTE_ALL asks whether any
	 * logging is on at all. Each type is one bit within the low seven bits: LOG_BYTE_ALL is 0x7F,
	 * and LOG_BYTE_ALL_EXCEPT_INTEGRITY_CHECK works out to 0x5F.
	 */
	public boolean enabled(int _LogType);

	/**
	 * Write a message to the log.
	 * 
	 * @param _ToWrite
	 */
	public void writeToLog(String _ToWrite);	
	
	/**
	 * Used to get the PrintWriter for this log.
	 * @return PrintWriter
	 */
	public PrintWriter getPrintWriter();
	
	/**
	 * Enable or disable logging based on log type
	 * @param _toBeEnabled
	 * @param _LogType
	 */
	public void enable(boolean _toBeEnabled, int _LogType);
		
	/**
	 * @param _InterestedParty
	 */
	public void registerInterestedParty(LogChangeInterestedParty _InterestedParty);
	
	/**
	 * Get the logging mode.  One of either internal or external mode.
	 * @return int
	 */
	public int getMode();
	
	/**
	 * Ask the logger to output the contents of the internal log to
	 * a file.
	 */
	public void writeInternalLogToFile();
	
}
