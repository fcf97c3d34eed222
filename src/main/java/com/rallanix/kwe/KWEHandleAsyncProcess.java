package com.rallanix.kwe;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs commandText as an operating system process through Runtime.exec. In wait mode it also keeps
 * the exit code and whatever output the process left on its standard output and error streams.
 */
public class KWEHandleAsyncProcess {
	/**
	 * COMMANDMODE determines how the Commandtext has to be processed.
	 * If COMMANDMODE_WAITFORCOMPLETION than caller thread will wait until 
	 * the command completes
	 * If COMMANDMODE_FIREANDFORGET call will return as soon as command loaded 
	 * for execution.
	 */
	public static final int COMMANDTYPE_CREATEPROCESS = 1;
	public static final int COMMANDMODE_WAITFORCOMPLETION = 1;
	public static final int COMMANDMODE_FIREANDFORGET = 2;
	/**
	 * CommandType gives the operation to be performed currently unused.
	 */
	private int CommandType;
	/**
	 * CommandMode determines the completion status.
	 */
	private int CommandMode;
	/**
	 * CommandText gives the text to be executed
	 */
	private String commandText;
	/**
	 *retun code from native program
	 */
	private int ReturnCode;
	/**
	 *text returned vy native program
	 */
	private String returnText;
	/**
	 *error Text returned vy native program
	 */
	private String errorText;
	
	/**
	* This is the constructor
	* @param   _CommandType  
	*               For parameter details See COMMANDTYPE_xxx
	* @param   _CommandMode 
	*               For parameter details See COMMANDMODE_xxx
	* @param   _CommandText  
	*               String containing text to be executed
	*/
	public  KWEHandleAsyncProcess(
			int _CommandType, 
			int _CommandMode, 
			String _CommandText) {
		CommandType = _CommandType;
		CommandMode = _CommandMode;
		commandText = _CommandText;
	}
	/**
	 * use this for getting return code of the process executed.
	 */
	public int getReturnCode() {
		return ReturnCode;
	}
	/**
	 * Return text retured by process.
	 */
	public String getReturnText() {
		return returnText;
	}
	
	/**
	 * ReturnCode is reset to 0 first, so a fire-and-forget run returns 0 rather than the exit code
	 * of an earlier call. returnText and errorText are not reset and keep any earlier values.
	 */
	public int process() throws IOException, InterruptedException {
		ReturnCode = 0;
        Runtime CurrentRuntime = Runtime.getRuntime();
        Process MyProcess = CurrentRuntime.exec(commandText);
        // Any mode other than COMMANDMODE_WAITFORCOMPLETION returns right after the process
        // starts, unknown values included.
        if (CommandMode == COMMANDMODE_WAITFORCOMPLETION) {
            InputStream IS = MyProcess.getInputStream();
        	BufferedInputStream BIS = new BufferedInputStream(IS);
        	InputStream EIS = MyProcess.getErrorStream();
        	BufferedInputStream BEIS = new BufferedInputStream(EIS);
        	try {
        	ReturnCode = MyProcess.waitFor();
			// Only the bytes available at this moment are taken, in a single read. With none
			// available, returnText stays as it was. The bytes are decoded with the platform
			// default charset.
			int NumAvailable = BIS.available();
        	if (NumAvailable > 0) {
        		byte ByteArray[] = new byte[NumAvailable];
        		BIS.read(ByteArray, 0, NumAvailable );
        		returnText = new String(ByteArray, 0, NumAvailable);
        	}
			NumAvailable = BEIS.available();
        	if (NumAvailable > 0) {
        		byte ByteArray[] = new byte[NumAvailable];
        		BEIS.read(ByteArray, 0, NumAvailable );
        		errorText = new String(ByteArray, 0, NumAvailable);
        	}
        	} finally {
        		try {
        			BIS.close();
        		} finally {
        			try {
        				BEIS.close();
        			} finally {
        				MyProcess.getOutputStream().close();
        			}
        		}
        	}
        }
        return ReturnCode;
	}

	public String getErrorText() {
		return errorText;
	}

}
