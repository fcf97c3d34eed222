/*
 * Process-wide logger whose single instance is built by getLogger from the main parsed control
 * file. A positive internal trace size puts it in internal mode, where each formatted line goes
 * into a wraparound table that is later dumped on request; otherwise it is in external mode, where
 * lines go to a file whose name carries the process id, or to System.out for the name "stdout".
 * The external writer is opened lazily, on first use. After the first write error, external writes
 * and dumps stop for good. Enabled log types are kept as a bitmask of the Logger constants, every
 * change is pushed to registered parties, and two static helpers convert between that mask and
 * '+'-joined type names.
 */
package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ParsedControlFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class JavaLogger implements Logger
{


	/**
	 * Adapter that turns text printed through the internal-mode PrintWriter into table entries;
	 * flush and close have nothing to release.
	 */
	private static class InternalTraceWriter extends Writer
	{
		private final JavaLogger logger;

		private InternalTraceWriter(JavaLogger logger)
		{
			this.logger = logger;
		}

		public void flush() throws IOException
		{

		}

		public void close() throws IOException
		{

		}

		@Override
		public void write(char[] cbuf, int off, int len) throws IOException
		{
			// Each chunk the PrintWriter hands over becomes its own formatted entry via
			// writeToLog, with the timestamp and thread name prefixed.
			String StringToWrite = new String(cbuf, off, len);
			logger.writeToLog(StringToWrite);
		}
	}



	/**
	 * Raised by interpretStringTraceType; it carries the offending token already upper-cased and
	 * trimmed.
	 */
	public static class TraceTypeInvalid extends Exception
	{
		String InvalidTraceType;

		public TraceTypeInvalid(String _InvalidOption)
		{
			super("Invalid Trace Type: "+_InvalidOption);
			InvalidTraceType = _InvalidOption;

		}

		public String getInvalidTraceType()
		{
			return InvalidTraceType;
		}
	}

	/**
	 * Set only inside getLogger, which is synchronized on the class.
	 */
	private static JavaLogger theOneAndOnly = null;
	/**
	 * Once true, getLogger never retries construction and keeps returning null.
	 */
	private static boolean LogFileOpenFailed = false;
	/**
	 * Thread names are padded or cut to exactly this many characters so the message text lines up.
	 */
	private static final int MAX_THREAD_NAME_IN_LOG_MESSAGES = 30;
	private String FileName;
	/**
	 * Bitmask of Logger LOG_* type values currently switched on; starts at 0, so nothing is
	 * enabled until setEnabled or enable runs.
	 */
	private int isEnabled;
	private int Mode;
	/**
	 * Created only in internal mode; stays null in external mode.
	 */
	WrapAroundTable InternalTable;
	InternalTraceWriter TheInternalTraceWriter;
	PrintWriter TheInternalTracePrintWriter;
	/**
	 * Chosen once in the constructor from whether the file name is exactly "stdout".
	 */
	private boolean logIsJavaStdout = false;
	private PrintWriter printWriter;
	/**
	 * Sticky flag set by testForIOError; once true, external writes are skipped and dumps do
	 * nothing.
	 */
	private boolean IOErrorDetected;

	private JavaLogger(String _FileName, int _SizeOfInternalTrace) throws IOException
	{
		isEnabled = 0;
		IOErrorDetected = false;
		if (_SizeOfInternalTrace > 0)
		{
			Mode = LOG_MODE_INTERNAL;
			InternalTable = new WrapAroundTable(_SizeOfInternalTrace);
			TheInternalTraceWriter = new InternalTraceWriter(this);
			TheInternalTracePrintWriter = new PrintWriter(TheInternalTraceWriter);
		}
		else
		{
			Mode = LOG_MODE_EXTERNAL;
		}
		ListOfInterestedParties = new Hashtable();
		// The comparison is exact and case-sensitive; any other name is treated as a file path.
		if (!_FileName.equals("stdout"))
		{
			/*
			 * We'll open the PrintWriter and the external file on first use.
			 */
			logIsJavaStdout=false;
			StringBuffer FN  = new StringBuffer(_FileName);
			String FNPrefix = _FileName;
			String FNSuffix = "";


			// Insert the process id before the file extension.
			for(int i = FN.length() - 1;i>=0;i--)
			{
				if (FN.charAt(i) == '.')
				{
					FNPrefix = FN.substring(0,i);
					FNSuffix = FN.substring(i);
					break;
				}
			}
			FileName = FNPrefix+"_"+BackgroundThread.getCurrentProcessId()+FNSuffix;
		}
		else
		{
			logIsJavaStdout=true;
			printWriter = null;
		}
	}

	/**
	 * @see com.rallanix.kwe.workanalysis.Logger#enabled(int)
	 */
	public boolean enabled(int _LogType)
	{
		// True if any requested bit is on: with isEnabled 0x05, asking for 0x04 gives true and
		// asking for 0x08 gives false.
		return (isEnabled & _LogType) > 0;
	}

	/**
	 * Get the one and only JavaLogger object.  If it does not
	 * exist and _Create is set, one is created from the main
	 * parsed control file.
	 *
	 * @return JavaLogger
	 */
	public static synchronized JavaLogger getLogger(boolean _Create)
	{
		// Builds the logger only on the first call that asks for creation, and never again after
		// an IOException.
		if ((theOneAndOnly == null) && _Create && !LogFileOpenFailed)
		{
			try
			{
                ParsedControlFile controlFile = ParsedControlFile.getMainParsedControlFile(true);
                if (controlFile != null) {
                    String LogFileName = controlFile.getLogFileName();
                    int InternalTraceSize = controlFile.internalTraceSize();
                    theOneAndOnly = new JavaLogger(LogFileName, InternalTraceSize);
                    if (theOneAndOnly != null) {
                        int iLoggingEnabled = 0;
                        ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
                        if (ControlFile != null) {
                            iLoggingEnabled = ControlFile.isLoggingEnabled();
                        }
                        // The instance is brand new, so no party can be registered yet and the
                        // notification inside setEnabled reaches nobody.
                        theOneAndOnly.setEnabled(true, iLoggingEnabled);
                        if (iLoggingEnabled > 0) {
                            LogMessageWriter.getLogMessageWriter().writeMessage(26, new String[]{Integer.toString(iLoggingEnabled)});
                            theOneAndOnly.writeToLog("Candle workload analysis detailed logging is enabled with type " + iLoggingEnabled);
                        } else {
                            LogMessageWriter.getLogMessageWriter().writeMessage(27, null);
                        }
                    }
                }
			}
			catch (IOException _Ex)
			{
				// Marks the failure as permanent, so this and every later call return null.
				theOneAndOnly = null;
				LogFileOpenFailed = true;

			}
		}
		return theOneAndOnly;
	}

	/**
	 * Enable or disable logging for the given log types.
	 */
	public void setEnabled(boolean newIsEnabled, int _LogType)
	{
		if (newIsEnabled)
		{
			isEnabled = isEnabled | _LogType;
		}
		else
		{
			// XOR with 0x7f clears just the given bits within the seven defined types: with
			// isEnabled 0x15 and type 0x04, 0x7f^0x04 is 0x7b and 0x15&0x7b gives 0x11.
			isEnabled = isEnabled & (0x7f ^ _LogType);
		}
		// Every change, even one that leaves the mask unchanged, is reported to all registered
		// parties.
		notifyInterestedParties();
	}

	/**
	 * @see com.rallanix.kwe.workanalysis.Logger#writeToLog(java.lang.String)
	 */
	public  void writeToLog(String _toWrite)
	{
		// In external mode make sure the log is opened before writing.
		if (Mode == LOG_MODE_EXTERNAL)
		{
			// Called only for its side effect of opening the file or stdout writer into
			// printWriter; in internal mode nothing is opened here.
			getPrintWriter();
		}

		String StringToWrite = formatMessage(_toWrite);
		if (Mode == LOG_MODE_INTERNAL)
		{
			InternalTable.addNewEntry(StringToWrite);
		}
		else
		{
			// printWriter stays null if opening failed, and in that case the line is dropped
			// without notice.
			if (!IOErrorDetected && printWriter != null)
			{
				printWriter.println(StringToWrite);
				testForIOError();
			}
		}
	}

	private static String formatMessage(String _OriginalMessage)
	{
		String DateAndTimePrefix = getMessageDateAndTimePrefix();
		StringBuffer ThreadName = new StringBuffer(Thread.currentThread().getName());
		// "main" is padded with 26 spaces, while a 40-character name keeps only its first 30
		// characters.
		if (ThreadName.length() <= JavaLogger.MAX_THREAD_NAME_IN_LOG_MESSAGES)
		{
			while (ThreadName.length() < JavaLogger.MAX_THREAD_NAME_IN_LOG_MESSAGES)
			{
				ThreadName.append(' ');
			}
		}
		else
		{
			ThreadName.replace(JavaLogger.MAX_THREAD_NAME_IN_LOG_MESSAGES, ThreadName.length(), "");
		}
		// Layout is timestamp prefix, one space, the 30-character thread field, two spaces, then
		// the caller's text.
		String StringToWrite = DateAndTimePrefix +" "+ThreadName.toString()+"  "+ _OriginalMessage;

		return StringToWrite;
	}

	/**
	 * Used to get the PrintWriter for this log.  In internal mode this
	 * is the writer into the internal trace table, otherwise the writer
	 * of the external log.
	 * @return PrintWriter
	 */
	public PrintWriter getPrintWriter()
	{
		if (Mode == LOG_MODE_INTERNAL)
		{
			// Anything printed here comes back through InternalTraceWriter into writeToLog and
			// lands in the table, not in a file.
			return TheInternalTracePrintWriter;
		}
		return getRealPrintWriter();

	}

	/**
	 * Get the real PrintWriter, opening the log on first use.
	 * @return PrintWriter
	 */
	private synchronized PrintWriter getRealPrintWriter()
	{
		// Synchronized so that only one thread opens the log; if opening fails, the field stays
		// null and the next call tries again.
		if (printWriter == null)
		{
			try
			{
				if (!logIsJavaStdout)
				{
					File LogFile = new File(FileName);
					// On z/OS the log file is written in EBCDIC.
                    if (System.getProperty("os.arch").equals("390")) {
                        // When os.arch is "390", the file is encoded as Cp1047; both file writers
                        // flush automatically on println.
                        printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(LogFile), "Cp1047"), true);
                    } else {  // Use the default platform encoding when not on z/os
                        printWriter = new PrintWriter(new FileOutputStream(LogFile), true);
                    }
					// Announces the absolute path of the opened file, also sent to the console.
					LogMessageWriter.getLogMessageWriter().writeMessage(
					    67, new String[]{LogFile.getAbsolutePath()}, true);
				}
				else
				{
					printWriter = new PrintWriter(System.out);
				}
			}
			catch (IOException _Ex)
			{
				/*
				 * Report that the log file could not be opened.
				 */
				LogMessageWriter.getLogMessageWriter().writeMessage(44, new String[] {FileName,_Ex.toString()});
			}
		}
		return printWriter;
	}

	/**
	 * Gets the date and time portion of a log message up to and including
	 * any spaces.
	 *
	 * @return String
	 */
	public static String getMessageDateAndTimePrefix()
	{
		long CurrentTimeInMillis = System.currentTimeMillis();
		// Whole seconds since the epoch, written as hex and left-padded with zeros to 8 digits.
		int CurrentTimeInSecs = (int)(CurrentTimeInMillis / 1000);
		// The leftover milliseconds are scaled to nanoseconds: 250 ms gives 250000000, whose hex
		// form "ee6b280" is padded to "0ee6b280".
		long NanoSecondTime = (CurrentTimeInMillis % 1000) * (1000 * 1000);
		StringBuffer sbTimeInSecs = new StringBuffer (Integer.toHexString(CurrentTimeInSecs));

		while(sbTimeInSecs.length()<8)sbTimeInSecs.insert(0,'0');
		StringBuffer sbTimeInNanoSecs = new StringBuffer (Long.toHexString(NanoSecondTime));
		while(sbTimeInNanoSecs.length()<8)sbTimeInNanoSecs.insert(0,'0');

		// Date and time use the default locale's short formats, right-padded to 10 and 8
		// characters so the columns stay stable.
		Date Today = new Date(CurrentTimeInMillis);
		DateFormat SimpleDateFormat =
			DateFormat.getDateInstance(DateFormat.SHORT);
		StringBuffer DateString = new StringBuffer(SimpleDateFormat.format(Today));
		while (DateString.length() < 10) DateString.append(' ');

		DateFormat SimpleTimeFormat =
			DateFormat.getTimeInstance(DateFormat.SHORT);
		StringBuffer TimeString = new StringBuffer(SimpleTimeFormat.format(Today));
		while (TimeString.length()<8) TimeString.append(' ');
		return sbTimeInSecs.toString() + "." + sbTimeInNanoSecs.toString() + " " + DateString.toString() + " " + TimeString.toString();

	}

	/**
	 * @see com.rallanix.kwe.workanalysis.Logger#enable(boolean, int)
	 */
	public void enable(boolean _toBeEnabled, int _LogType)
	{
		// Same bit logic as setEnabled, including notification, and is the entry point declared by
		// Logger.
		if (_toBeEnabled)
		{
			isEnabled = isEnabled | _LogType;
		}
		else
		{
			isEnabled = isEnabled & (0x7f ^ _LogType);
		}
		notifyInterestedParties();
	}

	public static int interpretStringTraceType(String _StringTraceType)
	throws JavaLogger.TraceTypeInvalid
	{
		int iReturn = 0;
		// Upper-cases the input and splits it on '+', so "collector + heap" gives 0x01|0x40 =
		// 0x41; an empty string gives 0, and the first unknown token throws.
		String UpperCaseTraceType = _StringTraceType.toUpperCase();
		StringTokenizer Tokenizer =
			new StringTokenizer(UpperCaseTraceType,"+");
		while(Tokenizer.hasMoreTokens())
		{
			String NextToken = Tokenizer.nextToken().trim();
			if (NextToken.equals("ALL"))
			{
				iReturn |= LOG_BYTE_ALL;
			}
			else if (NextToken.equals("BACKGROUNDTHREAD"))
			{
				iReturn |= LOG_BYTE_BACKGROUND_THREAD;
			}
			else if (NextToken.equals("SOCKETINTERFACE"))
			{
				iReturn |= LOG_BYTE_SOCKET_INTERFACE;
			}
			else if (NextToken.equals("COLLECTOR"))
			{
				iReturn |= LOG_TYPE_COLLECTOR;
			}
			else if (NextToken.equals("INSTRUMENTER"))
			{
				iReturn |= LOG_TYPE_INSTRUMENTER;
			}
			else if (NextToken.equals("EXCEPTIONS"))
			{
				iReturn |= LOG_BYTE_EXCEPTIONS;
			}
			else if (NextToken.equals("INTEGRITYCHECK"))
			{
				iReturn |= LOG_TYPE_INTEGRITY_CHECK;
			}
			else if (NextToken.equals("HEAP"))
			{
				iReturn |= LOG_TYPE_HEAP;
			}
			else
			{
				throw new JavaLogger.TraceTypeInvalid(NextToken);
			}

		}
		return iReturn;
	}

	/**
	 * Create the trace options to be written to the control file and the
	 * configuration repository.
	 * @param _TraceType
	 * @return String
	 */
	public static String createExternalTraceType(int _TraceType)
	{
		StringBuffer ReturnString = new StringBuffer();

		// Exact masks get special words: 0x7f gives "ALL", 0x5f (all but integrity check) gives
		// "true", and 0 gives "false".
		if (_TraceType == LOG_BYTE_ALL)
		{
			ReturnString.append("ALL");
		}
		else if (_TraceType == LOG_BYTE_ALL_EXCEPT_INTEGRITY_CHECK)
		{
			ReturnString.append("true");
		}
		else if (_TraceType == 0)
		{
			ReturnString.append("false");
		}
		else
		{
			// Any other mask lists the set bits in this fixed order, joined with '+': 0x41 gives
			// "COLLECTOR+HEAP". Bits above 0x7f are not written.
			if ((_TraceType & LOG_BYTE_BACKGROUND_THREAD) > 0)
			{
				ReturnString.append("BACKGROUNDTHREAD");
			}
			if ((_TraceType & LOG_BYTE_SOCKET_INTERFACE) > 0)
			{
				if (ReturnString.length() > 0) ReturnString.append('+');
				ReturnString.append("SOCKETINTERFACE");
			}
			if ((_TraceType & LOG_TYPE_COLLECTOR) > 0)
			{
				if (ReturnString.length() > 0) ReturnString.append('+');
				ReturnString.append("COLLECTOR");
			}
			if ((_TraceType & LOG_TYPE_INSTRUMENTER) > 0)
			{
				if (ReturnString.length() > 0) ReturnString.append('+');
				ReturnString.append("INSTRUMENTER");
			}
			if ((_TraceType & LOG_BYTE_EXCEPTIONS) > 0)
			{
				if (ReturnString.length() > 0) ReturnString.append('+');
				ReturnString.append("EXCEPTIONS");
			}
			if ((_TraceType & LOG_TYPE_INTEGRITY_CHECK) > 0)
			{
				if (ReturnString.length() > 0) ReturnString.append('+');
				ReturnString.append("INTEGRITYCHECK");
			}
			if ((_TraceType & LOG_TYPE_HEAP) > 0)
			{
				if (ReturnString.length() > 0) ReturnString.append('+');
				ReturnString.append("HEAP");
			}
		}


		return ReturnString.toString();
	}

	/**
	 * Keyed by the party itself, so registering the same object twice leaves a single entry.
	 */
	private Hashtable ListOfInterestedParties;

	/**
	 * @see com.rallanix.kwe.workanalysis.Logger#registerInterestedParty(com.rallanix.kwe.workanalysis.LogChangeInterestedParty)
	 */
	public void registerInterestedParty(LogChangeInterestedParty _InterestedParty)
	{
		ListOfInterestedParties.put(_InterestedParty, _InterestedParty);
	}

	/*
	 * Notify interested parties that the logging state has changed.
	 */
	private void notifyInterestedParties()
	{
		Enumeration Enum = ListOfInterestedParties.elements();
		while (Enum.hasMoreElements())
		{
			LogChangeInterestedParty NextInterestedParty =
				(LogChangeInterestedParty) Enum.nextElement();
			// Each party receives this logger and the whole new mask, not only the bits that
			// changed; the order follows Hashtable enumeration.
			NextInterestedParty.loggingHasChanged(this, isEnabled);
		}
	}

	/**
	 * @see com.rallanix.kwe.workanalysis.Logger#getMode()
	 */
	public int getMode()
	{
		return Mode;
	}

	/**
	 * @see com.rallanix.kwe.workanalysis.Logger#writeInternalLogToFile()
	 */
	public void writeInternalLogToFile()
	{
		// Only internal mode has a table to dump, and nothing is written once a write error has
		// been seen.
		if ((Mode == LOG_MODE_INTERNAL) && !IOErrorDetected)
		{
			// Opens the file or stdout writer here, because writeToLog never opens it in internal
			// mode.
			PrintWriter PW = getRealPrintWriter();
			// Write directly to the real PrintWriter so that the dump
			// markers don't end up in the internal trace table.
			if (PW != null)
			{
				PW.println(formatMessage("Received Request to dump internal trace table"));
				InternalTable.write(PW);
				PW.println(formatMessage("Finished dumping internal trace table"));
				testForIOError();
			}

		}
	}

	/**
	 * checkError flushes the writer and reports any earlier failure; the error message is written
	 * at most once, since the flag then stays set.
	 */
	private void testForIOError()
	{
		if (!IOErrorDetected)
		{
			PrintWriter PW = getRealPrintWriter();
			if (PW != null)
			{
				if (PW.checkError())
				{
					LogMessageWriter.getLogMessageWriter().writeMessage(
					    90, new String[] {FileName});
					IOErrorDetected = true;
				}
			}
		}
	}

}
