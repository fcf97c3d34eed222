package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ParseException;
import com.rallanix.kwe.controlfileparser.ParsedControlFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * This class provides the application trace ability.
 */
public class AppTrace implements Runnable
{
	private String fileName;
	private OutputStreamWriter outputStream;
	private AppTraceConnectionHandler ConnectionHandler;
	private static final String MASK_LIST_DELIMETERS = ";, ";
	private ObjectPool appTraceEntryPool;
	private String classesToTrace;
	private String IPAddressesToTrace;
	private String UseridsToTrace;
	private static final int MAX_PENDING_TRACE_ENTRIES = 200;
	private int maxEntriesToWrite;
	private int numEntriesWritten;
	private LinkedList pendingTraceEntries;
	private volatile boolean shutdownComplete;
	private boolean shutdownPending;
	private Thread TraceWriterThread;

	public static final int WORKLOAD_ALL = 3;
	public static final int WORKLOAD_EJBS = 2;
	public static final int WORKLOAD_SERVLETS = 1;
	private int workloadsToTrace;

	private MaskList ListOfClassesToTrace;
	private MaskList ListOfIPAddressMasks;
	private MaskList ListOfUseridMasks;
	private static final String Blank = " ";
	private String InstanceName;
	private String ServerName;
	private long ShutdownAt;

	private String LastThreadName;
	private int CurrentStackLevelShouldBe;

	/**
	 * @return String The filename for the application 
	 * trace file.
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * The run method.
	 */
	public void run()
	{
		if ( outputStream != null )
		{
			if ( ServerName == null || ServerName.length() == 0 )
				if ( InstanceName != null
						&& InstanceName.length() > 0 )
					ServerName = InstanceName;
				else
					ServerName = Blank;
			if ( InstanceName == null || InstanceName.length() == 0 )
				if ( ServerName != null
						&& ServerName.length() > 0 )
					InstanceName = ServerName;
				else
					InstanceName = Blank;
			try
			{
				outputStream.write( ServerName
						+ "#"
						+ InstanceName
						+ "#"
						+ System.currentTimeMillis() / 1000 + "#"
						+ workloadsToTrace + "#" + classesToTrace
						+ "#"
						+ BackgroundThread
								.getCurrentProcessId() + "#"
						+ Globals.getProductVersion() + "#"
						+ Globals.getBuildLevel() + "\n" );
			}
			catch ( Throwable _Ex )
			{
				if ( Collector.LoggingEnabledExceptions )
					Collector
							.writeToLog( "AppTrace.run() caught exception "
									+ _Ex.toString() );
			}
		}
		try
		{
			do
			{
				AppTraceEntry NextEntry = null;
				// note: the wait happens only if there
				// is
				// no data in the list and the start
				// of loop.
				synchronized ( pendingTraceEntries )
				{
					while ( pendingTraceEntries.size() == 0
							&& !shutdownPending )
					{
						try
						{
							if ( ShutdownAt > 0 )
							{
								long TimeToWait = ShutdownAt
										- System
												.currentTimeMillis();
								if ( TimeToWait > 0 )
								{
									pendingTraceEntries
											.wait( TimeToWait );
									if ( ShutdownAt > 0
											&& ShutdownAt <= System
													.currentTimeMillis() )
										shutdownPending = true;
								}
								else
								{
									shutdownPending = true;
								}
							}
							else
							{
								pendingTraceEntries.wait();
							}
						}
						catch ( InterruptedException _IE )
						{
							shutdownPending = true;
						}
					}
					if ( shutdownPending )
					{
						if ( Collector.LoggingEnabled )
							Collector
									.writeToLog( "Application Trace is ending" );
						pendingTraceEntries.notify();
					}
					else if ( pendingTraceEntries.size() > 0 )
						NextEntry = (AppTraceEntry) pendingTraceEntries
								.removeFirst();
				}
				if ( NextEntry != null )
				{
					if ( !testTraceIntegrity( NextEntry ) )
						throw new Exception(
								"Application trace entry integrity compromised." );
					if ( outputStream != null )
					{
						outputStream.write( NextEntry.toString()
								+ "\n" );
						outputStream.flush();
					}
					else if ( ConnectionHandler != null
							&& !ConnectionHandler
									.sendTraceData( (AppTraceEntry.AppTraceSample) NextEntry
											.getSample() ) )
					{
						shutdownPending = true;
					}
					releaseEntry( NextEntry );
					numEntriesWritten++;
					synchronized ( pendingTraceEntries )
					{
						if ( numEntriesWritten >= maxEntriesToWrite
								&& maxEntriesToWrite > 0 )
						{
							shutdownPending = true;
							if ( Collector.LoggingEnabled )
								Collector
										.writeToLog( "Application Trace is ending" );
						}
						if ( pendingTraceEntries.size() < MAX_PENDING_TRACE_ENTRIES
								|| shutdownPending )
						{
							pendingTraceEntries.notify();
						}
					}
				}
			}
			while ( !shutdownPending );
			if ( outputStream != null )
			{
				outputStream.write( AppTraceEntry.finalEntry()
						+ "\n" );
				outputStream.close();
			}
			if (ConnectionHandler != null )
				ConnectionHandler.traceIsDone();
		}
		catch ( Throwable _Ex )
		{
			synchronized ( pendingTraceEntries )
			{
				shutdownPending = true;
				pendingTraceEntries.notify();
			}
			if ( outputStream != null )
			{
				try
				{
					outputStream.close();
				}
				catch ( IOException _IOE )
				{
				}
			}
			if ( Collector.LoggingEnabledExceptions )
			{
				Collector
						.writeToLog( "AppTrace.run() caught exception "
								+ _Ex.toString() );
				_Ex
						.printStackTrace( Collector.getCollector()
								.getLogger().getPrintWriter() );
			}

		}
		shutdownComplete = true;
		if ( Collector.LoggingEnabled )
			Collector
					.writeToLog( "Application Trace has ended" );
		Collector.getCollector().traceIsFinished(this);
	}

	/**
	 * This method sets the fileName for the 
	 * report file generated by the
	 * application trace process.
	 */
	public void setFileName(String newFileName)
	{
		fileName = newFileName;
	}

	/**
	 * This method is used to retrieve pooled entries.
	 * @param _Type int value for entry type
	 * @param _Level int value for event level
	 * @param _EventTime long value for event time
	 * @param _CPUTime long value for event CPU time
	 * @param _ClassName String value for a class name
	 * @param _MethodName String value for a method name
	 * @param _ObjectName String value for an object name
	 * @param _Parms String value for method parameters
	 * @param _User String value for a user
	 * @param _IPAddr String value for an ip address
	 * @param _MethodSignature String value for a method signature
	 * @param _LineNumber int value for a line number 
	 * @return AppTraceEntry value for the trace entry
	 */
	public AppTraceEntry getEntry( int _Type, int _Level,
			long _EventTime,
			long _CPUTime, String _ClassName,
			String _MethodName, String _ObjectName,
			String _Parms, String _User, String _IPAddr,
			String _MethodSignature,
			int _LineNumber)
	{
		AppTraceEntry EntryToReturn = (AppTraceEntry) appTraceEntryPool
				.getFromPool();
		if ( EntryToReturn != null )
			EntryToReturn.set( _Type, _Level, _EventTime,
					_CPUTime, _ClassName, _MethodName,
					_ObjectName, _Parms, _User, _IPAddr,
					_MethodSignature, _LineNumber );
		else
			EntryToReturn = new AppTraceEntry( _Type, _Level,
					_EventTime, _CPUTime, _ClassName,
					_MethodName, _ObjectName, _Parms, _User,
					_IPAddr, _MethodSignature, _LineNumber );
		return EntryToReturn;
	}

	/**
	 * @return boolean value of true if the shutdown is complete
	 */
	public boolean isShutdownComplete()
	{
		return shutdownComplete;
	}

	private void releaseEntry(AppTraceEntry _EntryToRelease)
	{
		appTraceEntryPool.returnToPool( _EntryToRelease );
	}

	/**
	 * This method determines if the workload type can be traced
	 * @param _WorkloadType Workload Type
	 * @param _WorkloadName1 Workload Name 1
	 * @param _WorkloadName2 Workload Name 2
	 * @param _IPAddress IP Address
	 * @param _UserId User id
	 * @return boolean value true if workload and IP (if specified) 
	 * can be traced.
	 */
	public boolean shouldWorkloadBeTraced(int _WorkloadType,
			String _WorkloadName1, String _WorkloadName2, String _IPAddress, String _UserId)
	{
		boolean bReturn = workloadsToTrace == WORKLOAD_ALL
				|| (_WorkloadType == 8 && workloadsToTrace == WORKLOAD_EJBS)
				|| (_WorkloadType == 13 && workloadsToTrace == WORKLOAD_SERVLETS)
				|| (_WorkloadType == 45 && workloadsToTrace == WORKLOAD_ALL)
				;
		if (bReturn)
		{
			if (ListOfClassesToTrace
					.isIn(_WorkloadName1))
			{
				/*
				 * When an IP address is given and IP address masks
				 * were set, the workload must match them, and then
				 * the user id masks likewise
				 */
				if (_IPAddress != null && _IPAddress.length() > 0
						&& ListOfIPAddressMasks != null)
				{
					bReturn = ListOfIPAddressMasks.isIn(
							_IPAddress);
					if (bReturn && _UserId != null && _UserId.length() > 0
							&& ListOfUseridMasks != null)
					{
						bReturn = ListOfUseridMasks.isIn(
								_UserId);
					}
				}
			}
			else
			if (_WorkloadType == 45
					&& workloadsToTrace == WORKLOAD_ALL)
			{
				try
				{
					ParsedControlFile ControlFile = ParsedControlFile
							.getMainParsedControlFile( true );
					bReturn = ControlFile.isthisaUserWorkload( _WorkloadName1 );
				}
				catch (ParseException _Ex)
				{
					bReturn = false;
				}
			}
			else
				bReturn = false;

		}
		return bReturn;
	}

	/**
	 * Tells the App Trace that is should shutdown immediately
	 */
	public void shutdown()
	{
		synchronized ( pendingTraceEntries )
		{
			if ( shutdownPending == false )
			{
				shutdownPending = true;
				pendingTraceEntries.notify();
			}
		}
	}

	/**
	 * This method writes an App Trace entry out to whatever output 
	 * mechanism is being use. If the outstanding count is too 
	 * high, it waits for the outgoing thread to empty it out some.
	 * @param _TraceEntry The App Trace entry to be written
	 */
	public synchronized void write(AppTraceEntry _TraceEntry)
	{
		boolean WaitForWriteAbandoned = false;
		synchronized ( pendingTraceEntries )
		{
			while ( shutdownPending  == false && shutdownComplete == false)
			{
				if ( pendingTraceEntries.size() < MAX_PENDING_TRACE_ENTRIES )
				{
					pendingTraceEntries
							.addLast( _TraceEntry );
					pendingTraceEntries.notify();
					break;
				}
				else
				{
					/**
					 * Wait for a notify or for 2 seconds
					 */
					WaitForWriteAbandoned = false;
					try
					{
						pendingTraceEntries.wait(2000);
						if ( pendingTraceEntries.size() >= MAX_PENDING_TRACE_ENTRIES )
							WaitForWriteAbandoned = true;
					}
					catch ( InterruptedException _ex )
					{
						WaitForWriteAbandoned = true;
					}
					if ( WaitForWriteAbandoned == true )
					{
						LogMessageWriter
								.getLogMessageWriter()
								.writeMessage(
										71,
										new String[] {
												_TraceEntry
														.toString() } );

						Collector
								.writeToLog( "Application trace entry could not be written: "
										+ _TraceEntry
												.toString() );
						break;
					}
				}
			}
		}
	}
	/**
	 * Constructor for an application trace
	 * started by a trace request.
	 */
	public AppTrace(StartAppTrace _StartAppTraceRequest) throws IOException
	{

		this(_StartAppTraceRequest.getFileName(),
				_StartAppTraceRequest.getMaxEntries(),
				_StartAppTraceRequest.getWorkloadType(), _StartAppTraceRequest.getMaxTime(),
				_StartAppTraceRequest.getClassNameMasks(), _StartAppTraceRequest.getServerName(),
				_StartAppTraceRequest.getInstanceName(),
				_StartAppTraceRequest.getIPAddressMasks(),
				_StartAppTraceRequest.getUserIdMasks()
				);
	}
	/**
	 * Constructor for an application trace. This constructor 
	 * will write it's data to a file as it executes.
	 * @param _FileName Name of the file to be written 
	 * @param _MaxEntriesToWrite Maximum number of entries to write
	 * @param _WorkloadsToTrace Which workloads are we tracing
	 * @param _ShutdownAfter How long do we have left?
	 * @param _ClassesToTrace Comma-separated list of masks of 
	 * java classes to trace
	 */
	public AppTrace(String _FileName, int _MaxEntriesToWrite,
			int _WorkloadsToTrace, int _ShutdownAfter, String _ClassesToTrace, String _ServerName
			,String _InstanceName,String _IPAddressToTrace,	String _UseridsToTrace) throws IOException
	{
		this(_FileName, (AppTraceConnectionHandler) null, _MaxEntriesToWrite,
				_WorkloadsToTrace, _ShutdownAfter, _ClassesToTrace,_ServerName,_InstanceName,
				_IPAddressToTrace,_UseridsToTrace);

	}

	/**
	 * Constructor for an application trace. This constructor 
	 * will send its data to the given handler as it executes.
	 * @param _TraceHandler Handler that receives the trace data
	 * @param _MaxEntriesToWrite Maximum number of entries 
	 * to write
	 * @param _WorkloadsToTrace Which workloads are we tracing
	 * @param _ShutdownAfter How long do we have left?
	 * @param _ClassesToTrace Comma-separated list of masks of 
	 * java classes to trace
	 */
	public AppTrace(AppTraceConnectionHandler _TraceHandler, int _MaxEntriesToWrite,
			int _WorkloadsToTrace, int _ShutdownAfter, String _ClassesToTrace, String _ServerName
			,String _InstanceName) throws IOException
	{
		this((String)null, _TraceHandler, _MaxEntriesToWrite,
				_WorkloadsToTrace, _ShutdownAfter, _ClassesToTrace,_ServerName,_InstanceName,
				null,null);

	}

	private AppTrace(String _FileName, AppTraceConnectionHandler _TraceHandler, int _MaxEntriesToWrite,
			int _WorkloadsToTrace, int _ShutdownAfter, String _ClassesToTrace, String _ServerName
			,String _InstanceName,String _IPAddressToTrace,	String _UseridsToTrace) throws IOException
	{
		if ( _ShutdownAfter > 0 )
			ShutdownAt = System.currentTimeMillis() + _ShutdownAfter
					* 1000L;
		else
			ShutdownAt = 0;
		fileName = _FileName;
		ConnectionHandler = _TraceHandler;
		workloadsToTrace = _WorkloadsToTrace;
		ServerName = _ServerName;
		InstanceName = _InstanceName;
		classesToTrace = _ClassesToTrace;
		ListOfClassesToTrace = new MaskList();
		if ( _ClassesToTrace != null )
		{
			StringTokenizer Tokenizer = new StringTokenizer( _ClassesToTrace, MASK_LIST_DELIMETERS );
			while ( Tokenizer.hasMoreTokens() )
			{
				String NextClass = Tokenizer.nextToken();
				ListOfClassesToTrace.add(new StringMask(NextClass));
			}
		}

		if ( _FileName != null )
		{
			if ( System.getProperty("os.arch").equals(
					"390" ) )
				outputStream = new OutputStreamWriter( new FileOutputStream(
						_FileName ), "Cp1047" );
			else
				outputStream = new OutputStreamWriter( new FileOutputStream(
						_FileName ) );
		}
		maxEntriesToWrite = _MaxEntriesToWrite;
		IPAddressesToTrace = _IPAddressToTrace;
		UseridsToTrace = _UseridsToTrace;
		if ( IPAddressesToTrace != null && IPAddressesToTrace.length() > 0 )
			ListOfIPAddressMasks = new MaskList(IPAddressesToTrace, MASK_LIST_DELIMETERS);
		if ( UseridsToTrace != null && UseridsToTrace.length() > 0 )
			ListOfUseridMasks = new MaskList(UseridsToTrace, MASK_LIST_DELIMETERS);
		numEntriesWritten = 0;
		pendingTraceEntries = new LinkedList();
		appTraceEntryPool = new ObjectPool(100);
		TraceWriterThread = new Thread(this);
		TraceWriterThread.setName("KWE ApplicationTrace");
		TraceWriterThread.start();



	}

	private boolean testTraceIntegrity(AppTraceEntry _CurrentEntry)
	{
		boolean OK = true;
		int CurrentStackLevel = _CurrentEntry.getLevel();
		int EventType = _CurrentEntry.getEventType();
		//** Entries of event types 6 and 7 are skipped.  For the
		//** others the stack level is tracked per thread to find
		//** missing entries.
		if ( !( EventType == 7 || EventType == 6 ) )
		{
			if ( LastThreadName != null && LastThreadName.equals( _CurrentEntry.getThreadName() ) )
			{
				if ( EventType == 4 )
					CurrentStackLevelShouldBe = CurrentStackLevel;
				else
				{
					if ( EventType == 1 )
						CurrentStackLevelShouldBe++;
					if ( ( EventType == 1
							|| EventType == 2 || EventType == 5 )
							&& CurrentStackLevelShouldBe != CurrentStackLevel )
					{
						OK = false;
						LogMessageWriter TheWriter = LogMessageWriter.getLogMessageWriter();
						TheWriter
								.writeMessage( 69, new String[] {
										Integer.toString( CurrentStackLevelShouldBe ) } );
						TheWriter
								.writeMessage( 70, new String[] {
										_CurrentEntry.toString() } );
						Collector
								.writeToLog( "Missing app trace entries" );
						Collector
								.writeToLog( _CurrentEntry
										.toString() );
					}
				}
			}
			else
			{
				CurrentStackLevelShouldBe = CurrentStackLevel;
				LastThreadName = _CurrentEntry.getThreadName();
			}
			if ( EventType == 2
					|| EventType == 5
					|| EventType == 3 )
				CurrentStackLevelShouldBe--;
		}
		return OK;
	}
}
