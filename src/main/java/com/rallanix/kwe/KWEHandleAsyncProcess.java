package com.rallanix.kwe;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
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
        	final BufferedInputStream BEIS = new BufferedInputStream(EIS);
        	try {
			// Both streams are read to their end while the process runs, the error stream on a
			// thread of its own, so that neither pipe fills up and blocks the process. With no
			// output, returnText and errorText stay as they were. The bytes are decoded with the
			// platform default charset.
        	final byte ErrorArray[][] = new byte[1][];
        	final IOException ErrorFault[] = new IOException[1];
        	Thread ErrorReader = new Thread() {
        		public void run() {
        			try {
        				ErrorArray[0] = readAll(BEIS);
        			} catch (IOException e) {
        				ErrorFault[0] = e;
        			}
        		}
        	};
        	ErrorReader.start();
        	byte ByteArray[] = readAll(BIS);
        	ErrorReader.join();
        	if (ErrorFault[0] != null) {
        		throw ErrorFault[0];
        	}
        	ReturnCode = MyProcess.waitFor();
        	if (ByteArray.length > 0) {
        		returnText = new String(ByteArray);
        	}
        	if (ErrorArray[0].length > 0) {
        		errorText = new String(ErrorArray[0]);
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

	private static byte[] readAll(InputStream In) throws IOException {
		ByteArrayOutputStream Out = new ByteArrayOutputStream();
		byte Buffer[] = new byte[4096];
		for (int NumRead; (NumRead = In.read(Buffer)) != -1; ) {
			Out.write(Buffer, 0, NumRead);
		}
		return Out.toByteArray();
	}

	public String getErrorText() {
		return errorText;
	}

}
