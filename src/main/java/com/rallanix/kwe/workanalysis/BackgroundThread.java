package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ParseException;
import com.rallanix.kwe.controlfileparser.ParsedControlFile;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 * Singleton that connects to the agent, answers its requests and streams samples back. A Watchdog
 * starts it and restarts it whenever the thread is not alive, and it registers itself for shutdown
 * notification.
 */
public final class BackgroundThread implements Runnable, ShutdownInterestedParty {

	private Thread TheBackgroundThread = null;
	private static BackgroundThread TheOneAndOnly = null;
	private DataGatherer TheDataGatherer;
	private SampleCollection TheSampleCollection;
	private AgentConnection MyConnection;
	private static final int DEFAULT_NUM_SAMPLES_BETWEEN_PINGS = 20; // Number of samples we should send before issuing a ping
	
	private LinkedList SamplesToSend;
	
	private int NumSamplesBeforeNextPing;

	private int PortNumber;

	private String StartupParms; 
	private String CommandLine; 
	private String AddressSpaceName;
	private String AddressSpaceStartSTCK;
	private String ServerIdentity;
	private String WorkingDirectory;

	
	private AppTraceDaemonThread AppTraceDaemon = null;
	
	private int ServerMode = 0;
	
	Watchdog TheWatchdog;
	private static final int MAX_SERVER_IDENTITY_RETRIES = 25; // # of times we will retry to get server identity
	private static final long MAX_SERVER_IDENTITY_RETRY_PAUSE = 5000; // 5 seconds between retries
	
	boolean DumpInternalTraceOnError;      // Whether to dump the internal trace to the log when we get disconnected

	
	// Startup parms are obtained through a native method
	protected static native String getStartParms();
	
	// Command prompt parms are obtained through a native method
    private static native String getCommandPromptParms();
	
	static {
    	 
    	 try {
	    	 String OSArch = System.getProperty("os.arch");
	    	 
	    	 // Load the library matching the operating system we're running on
	    	 if (OSArch.equals("390"))   // Are we running on zOS?
	    	 	System.loadLibrary("kwwprof");
	    	 else
	    	 	System.loadLibrary("kweprof");

    	 }
    	 catch (UnsatisfiedLinkError _Ex) { } // We don't really care if we aren't running in an agent context

	}
	
	// Also, since we're a singleton, the constructor must be private
	private BackgroundThread () {
		
		currentASID = getCurrentASID();  // Let's do it just once instead of forcing the call over and over again
		ShutdownCompleteObject = new Object();
		NotifyServerInitComplete = new Object();
		
		// Written under the same monitor the watchdog waits on, so the watchdog thread sees this
		// value.
		synchronized (NotifyServerInitComplete) 
		{
			ServerInitComplete = false;
		}
		
        // Created last because the watchdog thread locks NotifyServerInitComplete at once, so that
        // object must already exist.
        TheWatchdog = new Watchdog();   // Watchdog will start the background thread
        
	}
	
	/**
	 * False before the first start, after run() clears the reference on shutdown, and once the
	 * thread has died.
	 */
	protected boolean isThreadAlive() {
		
		if (TheBackgroundThread == null)
			return false;
		else
			return TheBackgroundThread.isAlive();
	}

	/**
	 * Each call makes a new Thread on this same object, and run() rebuilds the connection,
	 * gatherer and sample collection.
	 */
	protected void startBackgroundThread() {
				
		TheBackgroundThread = new Thread(this);
		TheBackgroundThread.setDaemon(true);   // background thread needs to run as a daemon
		TheBackgroundThread.setName("KWE Workload Collection Background Thread");
		TheBackgroundThread.start();
	}
	
	// Returns the singleton, creating it on request
	public static BackgroundThread getBackgroundThread(boolean _Create) {
		
		if (TheOneAndOnly == null) 
			if (_Create) 
				TheOneAndOnly = new BackgroundThread();
		
		return TheOneAndOnly;
		
	}
	
	
	public final void run() {
	
		PortNumber = 65535;
		
		int AppTraceListenPort;  // Application trace listen port ID

		// Reload the control file when the background thread starts.
		ParsedControlFile TheControlFile = null;
		
		try {
			TheControlFile = ParsedControlFile.getMainParsedControlFile(true);
		}
		catch (ParseException _Ex) {
			return; // Give up
		}
		
		if (TheControlFile == null)
			return;
		
		StartupParms = getStartParms();
		
		if (Collector.LoggingEnabledBackgroundThread) {
			if (StartupParms != null) 
				Collector.writeToLog("Startup parms are " + StartupParms);
			else
				Collector.writeToLog("Startup parms are missing");
		}
		
		CommandLine = getCommandPromptParms();
		if (Collector.LoggingEnabledBackgroundThread) {
			if (CommandLine != null) 
				Collector.writeToLog("Command prompt parms are " + CommandLine);
			else
				Collector.writeToLog("Command prompt parms are missing");
		}
		
		
		AddressSpaceName = getCurrentAddressSpaceName();
		
		if (Collector.LoggingEnabledBackgroundThread) {
			if (AddressSpaceName != null) 
				Collector.writeToLog("Address space name is " + AddressSpaceName);
			else
				Collector.writeToLog("Address space name is missing");
		}
		
		
		AddressSpaceStartSTCK = getCurrentAddressSpaceStartSTCKValue();  
		if (Collector.LoggingEnabledBackgroundThread) {
			if (AddressSpaceStartSTCK != null) 
				Collector.writeToLog("Address space startup STCK value is  " + AddressSpaceStartSTCK);
			else
				Collector.writeToLog("Address space startup STCK value is missing");
		}

		// Determine what type of server we are running within
		ServerMode = Collector.getCollector().getServerMode();
		ServerIdentity = Collector.getCollector().getServerIdentity();
		
		DumpInternalTraceOnError = TheControlFile.getDumpInternalTraceOnError();

		// Up to 25 retries 5 seconds apart, 125 seconds in all. After that the identity is sent
		// even if it is still null or empty.
		if (ServerMode == 2) {  // Only retry the server identity for this server mode
				
			int ServerIdentityRetries = 0;

			// The counter only advances while the identity is missing, because && stops at the
			// first false test.
			while ((ServerIdentity == null || ServerIdentity.length() == 0) && ServerIdentityRetries++ < MAX_SERVER_IDENTITY_RETRIES) {
				
				try {
					Thread.sleep(MAX_SERVER_IDENTITY_RETRY_PAUSE);
				}
				
				catch (InterruptedException _Ex) {
					return; // We're done if interrupted
				}
					
				ServerIdentity = Collector.getCollector().getServerIdentity();
			}
		}
				
		WorkingDirectory = Globals.getCurrentWorkingDirectory();
		
		PortNumber = TheControlFile.getCollectorPort();
		// The agent parameter port wins only when positive; zero or less keeps the control file
		// port.
		int AgentPortNumber = Collector.getProfilingPortFromAgentParms();
		if (AgentPortNumber > 0)
			PortNumber = AgentPortNumber;			
		LogMessageWriter.getLogMessageWriter().writeMessage(54, new String[] { Integer.toString(PortNumber) });
		
		if (Collector.LoggingEnabledBackgroundThread) 
			Collector.writeToLog("Attempting to connect with agent on port " + PortNumber);
		MyConnection = new AgentConnection(PortNumber);

		if (TheDataGatherer != null)
			TheDataGatherer.shutdown();  // Stop the gatherer thread left by an earlier run
		TheDataGatherer = new DataGatherer();
		TheSampleCollection = new SampleCollection(this);

		// Start accept thread to handle application trace requests
		
		AppTraceListenPort = TheControlFile.getAppTraceListenPort();
		
		// Zero means no application trace listener. A listener from an earlier run is kept.
		if (AppTraceListenPort != 0 && AppTraceDaemon == null) {
			try {
				AppTraceDaemon = new AppTraceDaemonThread(AppTraceListenPort);
			}
			
			catch (AppTraceDaemonThread.InitializationFailure _Ex) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("Unable to start AppTraceDaemonThread on port " + AppTraceListenPort + ".   Exception; " + _Ex.toString());
					_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
					AppTraceDaemon = null;
				}
			}
		}

		
		// Register as an interested party - this needs to be done last
		Collector.getCollector().registerShutdownInterestedParty(this);

		while (true) {
			
			try {
				// Set on every pass so a change to the logging flag applies from the next connect.
				if (Collector.LoggingEnabledBackgroundThread)
					MyConnection.setDisplayExceptionMessages(true); // ensure all agent connect/disconnect exceptions are visible
				else
					MyConnection.setDisplayExceptionMessages(false); 
			
				while (MyConnection.isConnected() == false) {
					
					// Checked before and after every attempt so a shutdown during the wait does
					// not lead to another connect.
					if (ShutdownInProcess)
						throw new BackgroundThreadShutdownException(this);
					
					if (MyConnection.connect()) {
					
						// The type-1 ping carries this server's identification. The connection
						// counts only if the agent replies with isOK 2; otherwise it is dropped
						// and retried after 30 seconds.
						if (sendPing(1)) {
							
							if (LastResponseReceived != null) {
								
								try {
									// An agent that fails the build level check stays connected,
									// but IncompatibleAgentDetected makes every request it sends
									// get refused.
									testAgentBuildLevel(LastResponseReceived);
									IncompatibleAgentDetected = false;
								}
								
								catch (IncompatibleAgentException _BadAgent) {
									// Message 89 appears once until a request is handled
									// successfully, so repeated reconnects to the same agent do
									// not flood the log.
									if (IncompatibleAgentLevelMessageIssued == false) {
										LogMessageWriter.getLogMessageWriter().writeMessage(89, 
											new String [] { Integer.toString(_BadAgent.getAgentBuildLevel()), Integer.toString(_BadAgent.getRequiredMinBuildLevel())});
										IncompatibleAgentLevelMessageIssued = true;
									}
									
									// Remember the incompatible agent so that all requests from it get refused
									IncompatibleAgentDetected = true;
								}
							}
							
							
							break;  // Out of inner loop now that we're connected
						}
						else
							MyConnection.disconnect();
					}
					
					if (ShutdownInProcess)
						throw new BackgroundThreadShutdownException(this);
					
					try {
						Thread.sleep(1000 * 30);  // 30 secs between connection attempts
					}
					catch (InterruptedException _IE) {
						if (ShutdownInProcess) 
							throw new BackgroundThreadShutdownException(this);
					}
				}
				
				if (Collector.LoggingEnabledBackgroundThread) 
					Collector.writeToLog("We're connected to the agent");
				
				LogMessageWriter.getLogMessageWriter().writeMessage(58, new String[] { Integer.toString(PortNumber) } );
				Collector.getCollector().newSessionHasStarted();
	
				// Now loop around and receive requests
				
				boolean bOKSoFar = true;
				
				while (bOKSoFar) {
					
					// Null from receive means no data, which ends the session.
					TransportableData DataReceived = receive();
					
					// Checked right after receive, because shutdown disconnects the socket to
					// unblock a receive that would otherwise wait.
					if (ShutdownInProcess) {
						Collector.getCollector().sessionHasEnded();
						MyConnection.disconnect();
						throw new BackgroundThreadShutdownException(this);
					}
					
					if (DataReceived != null) {
						// Only type 1, requests, are handled. Any other type is ignored and the
						// loop continues.
						if (DataReceived.getDataType() == 1) {
							Request theRequest = (Request) DataReceived;
							// A false result from a handler ends this session, which leads to a
							// disconnect and a later reconnect.
							bOKSoFar = handleRequest(theRequest);
							if (bOKSoFar)
								IncompatibleAgentLevelMessageIssued = false; // Reset so we can issue the message again
																			 //  if we disconnect and reconnect to an incompatible agent
						}
					}
					else
						bOKSoFar = false; // There is no data present
					
				}
				
				if (Collector.LoggingEnabledBackgroundThread) {
					Collector.writeToLog("We've become disconnected from the agent");
					if (DumpInternalTraceOnError) 
						Collector.getCollector().dumpInternalTraceToLog();
				}
				
				LogMessageWriter.getLogMessageWriter().writeMessage(59, null);
				Collector.getCollector().sessionHasEnded();
				MyConnection.disconnect();	
				
				if (ShutdownInProcess)
					throw new BackgroundThreadShutdownException(this);
				
				
				// Wait longer before reconnecting to an incompatible agent
				if (IncompatibleAgentDetected) {
					try {
						Thread.sleep(1000 * 60);						
					}
					catch (InterruptedException _Ex) {
						if (ShutdownInProcess)
							throw new BackgroundThreadShutdownException(this);
					}
				}
			
			}
			
            catch (BackgroundThreadShutdownException _BTSEx) {
            	
            	// Set and notified under ShutdownCompleteObject so notifyShutdownInProgress
            	// returns only after this thread has left the loop.
            	synchronized (ShutdownCompleteObject) {
                	ShutdownComplete = true;
                	ShutdownCompleteObject.notify();             	
            	}

				LogMessageWriter.getLogMessageWriter().writeMessage(92, null);

            	// Cleared so isThreadAlive reports false.
            	TheBackgroundThread = null;
                break; // out of while - thread will die gracefully           		
            }
			
			catch (Throwable _Ex) {
				Collector.getCollector().sessionHasEnded();

				Collector.writeToLog("Throwable " + _Ex.toString() + " caught in BackgroundThread	");
				_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				LogMessageWriter.getLogMessageWriter().writeMessage(60, new String[] { _Ex.toString()} );

				if (MyConnection.isConnected()) {
					
					MyConnection.disconnect();
				
					// Now that we're disconnected, we'll go back to processing
					LogMessageWriter.getLogMessageWriter().writeMessage(59, null);  
					continue;
				}
				
				break;
			}

		} /* end of while */
		
		// Deregistered only after the loop has been left for good.
		Collector.getCollector().deregisterShutdownInterestedParty(this);

	} // end of run() method

	/**
	 * Type 1 builds the full identification ping; any other value sends a bare ping. Returns true
	 * only when the next packet is a Response (request type 5) with isOK 2. Any exception gives
	 * false. Null name and parameter fields go as empty strings.
	 */
	private final boolean sendPing(int _PingType) {
	
		PingRequest Ping = null;
		boolean bReturn = false;
		
		String StartupParmsToSend = "";
		String HttpConfToSend = "";
		String AddressSpaceNameToSend = "";
		
		
		if (StartupParms != null)
			StartupParmsToSend = StartupParms;
		if (CommandLine != null)   // need to send command line parms along with other derived info   
			HttpConfToSend = CommandLine;
		if (AddressSpaceName != null)
			AddressSpaceNameToSend = AddressSpaceName;

		try {
			if (_PingType == 1)  // initialize request needs the parms
				Ping = new PingRequest(PortNumber, 
									   currentProcessId, 
									   currentASID,
									   StartupParmsToSend,
									   HttpConfToSend,
									   AddressSpaceNameToSend,
									   ServerMode,
									   AddressSpaceStartSTCK,
									   ServerIdentity,
									   WorkingDirectory, 
									   Globals.getBuildLevel(), 
									   Globals.getNativeLibraryBuildLevel());
			else
				Ping = new PingRequest();
				
			// The reply is read on this thread, so during a poll the agent's answer must be the
			// very next packet.
			if (sendPacket(Ping)) {  // if successful send
				
				TransportableData ReceivedData = receive();
				
				if (ReceivedData != null) {
					if (ReceivedData.getDataType() == 1) {
						
						Request TheRequest = (Request) ReceivedData;
						
						if (TheRequest.getRequestType() == 5) {
							LastResponseReceived = (Response) TheRequest;
							bReturn = LastResponseReceived.getIsOK() == 2;
						}
					}
				}
			}
		}
		catch (Exception _Ex) { bReturn = false; }
	
		return bReturn;
		
	}
	
	/**
	 * Returns null when the connection yields no data; otherwise returns the decoded packet.
	 */
	private final TransportableData receive() {
		
		TransportableData ToReturn = null;
		
		byte [] Buffer = MyConnection.receive();
		
		if (Buffer != null) {
			
			if (Collector.LoggingEnabledBackgroundThread)
				Collector.writeToLog("BackgroundThread.receive() received data of length " + Buffer.length);

			ToReturn = TransportableData.buildFromByteArray(Buffer);
		}

		return ToReturn;
	}
	
	public static native int getCurrentASIDNative();
    private static int currentASID;
    /**
     * Reads the value held in Globals; getCurrentASIDNative is not called here.
     */
    public static int getCurrentASID() {
    	
    	return Globals.CurrentASID;
    	
    }

	/**
	 * Field initializers run before the constructor body.
	 */
	private int currentProcessId = getCurrentProcessId();  // Need to pass process ID every time
	public static int getCurrentProcessId() {
		
		return Globals.CurrentProcessId;

	}
    public static native int getCurrentProcessIdNative();

    private DelayPool delayPool;
    private WorkloadPool workloadPool;

	// Last response received to a ping
	private Response LastResponseReceived; 
	
	private boolean IncompatibleAgentLevelMessageIssued; // Must keep track of if we've already told the user about the incompatible agent level.  If we don't, we can fill up the log file
	private boolean IncompatibleAgentDetected;
	
	
	/**
	 * A null mask gets response 1 and nothing is forwarded. Any other mask is forwarded, and with
	 * no collector the reply is still success.
	 */
	public final boolean handleCollectWorkloadExceptionRequest(CollectWorkloadExceptionRequest _request) 
	{	
		boolean bReturn = false;
		if (Collector.LoggingEnabledBackgroundThread) 
			Collector.writeToLog("Received CollectWorkloadExceptionRequest request from agent");
		int iIsGood = 2;
		
		if (_request.getWorkloadMask() == null)
		{
			iIsGood = 1;
		}
		else
		{
			Collector theCollector = Collector.getCollector();
			if (theCollector!=null)
			{
				theCollector.newWorkloadExceptionRequest(_request);
			}
		}
		
		Response MyResponse = new Response(iIsGood, 0L);
		MyResponse.setCorrelatorId(_request.getCorrelatorId());
		bReturn = sendPacket(MyResponse);
		
		return bReturn;		
	}

	/**
	 * Both fields null stops all collection. Otherwise level 126 is used, or 127 when collecting
	 * on all calls. With no collector the reply is still success.
	 */
	private final boolean handleCollectWorkloadRequest(CollectWorkloadRequest _Request) {
		
		boolean bReturn = false;
		
		if (Collector.LoggingEnabledBackgroundThread) 
			Collector.writeToLog("Received CollectWorkloadRequest request from agent");
					
		String Types = _Request.getWorkloadTypes();
		String ClassMasks = _Request.getWorkloadClassMasks();				
		boolean CollectAllCalls = _Request.getShouldCollectOnAllCalls() == 1;
		
		Collector theCollector = Collector.getCollector();

		Response MyResponse = new Response(2, 0L);
		
		if (theCollector != null) {
			
			if (Types == null && ClassMasks == null) // stop collecting if both values are null
				theCollector.stopAllCollection();
			else {
				try {
					byte InstrumentationLevel = 126;

					if (CollectAllCalls) 
						InstrumentationLevel = 127;
										
					theCollector.newCollectionActivation(Types, ClassMasks, InstrumentationLevel, true); // must indicate we want to start profiler if needed
				}
				
				catch (InvalidRequest _Ex) {
					// The error reply carries the return code and text from InvalidRequest.
					MyResponse = new Response(1, _Ex.getReturnCode(), _Ex.getAssociatedString());
				}
			}
		}
		// Correlator ID must be set on every execution path
		MyResponse.setCorrelatorId(_Request.getCorrelatorId());

		bReturn = sendPacket(MyResponse);

		return bReturn;		
		
	}

	private final boolean handleGCCollection(CollectGCDataRequest _Request) {
		
		boolean bReturn = false;
		
		if (Collector.LoggingEnabledBackgroundThread) 
			Collector.writeToLog("Received CollectGCDataRequest request from agent");
					
		Collector theCollector = Collector.getCollector();

		Response MyResponse = new Response(2, 0L);
		
		if (theCollector != null) {
			
				try {
										
					theCollector.handleGCCollection(_Request); 
				}
				
				catch (InvalidRequest _Ex) {
					MyResponse = new Response (1, _Ex.getReturnCode(), _Ex.getAssociatedString());					
				}
		}
		
		MyResponse.setCorrelatorId(_Request.getCorrelatorId());

		bReturn = sendPacket(MyResponse);

		return bReturn;		
		
	}
	
	/**
	 * Code 110 when there is no profiler. Any positive code turns the reply into response 1.
	 */
	private final boolean handleInitiateCollection(InitiateCollection _ICRequest) {
		
		boolean bReturn = false;
		
		if (Collector.LoggingEnabledBackgroundThread)
			Collector.writeToLog("Received InitiateCollection request from agent");

		long RC = 0;  // Assume no errors
		
		Profiler TheProfiler = Collector.getCollector().getProfiler();
		if (TheProfiler != null) 
			RC = TheProfiler.handleInitiateCollection(_ICRequest);
		else {
			RC = 110L;
		}
		
		int ResponseCode = 2; // assume success unless proven otherwise
		if (RC > 0)
			ResponseCode = 1;
		
		Response MyResponse = new Response(ResponseCode, RC);
		
		MyResponse.setCorrelatorId(_ICRequest.getCorrelatorId());
		
		bReturn = sendPacket(MyResponse);
		
		return bReturn;
	}
	
	private final boolean handlePing(PingRequest _Ping) {
		
		boolean bReturn = false;
		
		if (Collector.LoggingEnabledBackgroundThread)
			Collector.writeToLog("Received Ping request from agent");

		Response MyResponse = new Response(2, 0L);
		MyResponse.setCorrelatorId(_Ping.getCorrelatorId());
		bReturn = sendPacket(MyResponse);

			
		return bReturn;	
	}

	/**
	 * Returns false when shutting down, when a keep-alive ping fails, or when a send fails; the
	 * caller then ends the session. One type-2 ping is sent for every 20 buffers, and the agent
	 * must answer each one. With 45 buffers, pings go out just before buffers 20 and 40.
	 */
	private final boolean handlePoll(PollRequest _Poll) {
		
		boolean bReturn = true;
		
		
		if (Collector.LoggingEnabledBackgroundThread)
			Collector.writeToLog("Received Poll request from agent");

		Collector.getCollector();

		NumSamplesBeforeNextPing = DEFAULT_NUM_SAMPLES_BETWEEN_PINGS;
		
		// Now get our samples in the background
		Runtime CurrentRuntime = Runtime.getRuntime();

		if (Collector.LoggingEnabledBackgroundThread)
			Collector.writeToLog("" +
				"Prior to getCollectedData() call, total amount of memory in use is " + CurrentRuntime.totalMemory() +
				"  Free memory is " + CurrentRuntime.freeMemory() );

		// Reset before signalling the gatherer so it starts on an empty queue with WeAreDone
		// false. A leftover done flag would make getNextSampleBuffer return null at once.
		TheSampleCollection.reset();  // prepare to perform new collection
		
		if (TheDataGatherer.collectSamplesInto(TheSampleCollection, _Poll) == false)
			return false; // Only happens while shutting down
			
		byte [] NextBuffer = null;
		
		while (true) {
			
			try {
				
				NextBuffer = TheSampleCollection.getNextSampleBuffer();
		 
				if (NextBuffer == null)		// are we done?
					break;
				
				if (--NumSamplesBeforeNextPing == 0) { // Time to ping and reset counter?
				
					if (sendPing(2) == false) {
	
						// Makes the gatherer's next handleSamples throw, which ends its
						// collection. The wait below still runs.
						TheDataGatherer.InterruptCollection();
						bReturn = false;  // Tell caller that we've become disconnected
						break;
					}
					else
						NumSamplesBeforeNextPing = DEFAULT_NUM_SAMPLES_BETWEEN_PINGS;   // Send back 20 samples before requesting a ping  
				}
				
				// Don't use TCP_NODELAY option
				if (MyConnection.send(NextBuffer, false) == false)    
				{
					TheDataGatherer.InterruptCollection();
					bReturn = false;  // Tell caller that we've become disconnected
					break;
				}
	
			}

			catch (Throwable _Ex) {
				
				try {
					TheDataGatherer.InterruptCollection();
					LogMessageWriter.getLogMessageWriter().writeMessage(48, new String[] { _Ex.toString()});
					_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
			
				catch (OutOfMemoryError _Ex2) {
					// Nothing more can be done when out of memory
				}

				break;
			}
			
		}
		
        // Always wait for the gatherer to finish, even after an early break, so it is not still
        // posting into a collection the next poll reuses. The reset then drops any unsent buffers.
        TheSampleCollection.waitForCollectionComplete();
        TheSampleCollection.reset();
		
		// The end element is sent only after every buffer went out.
		if (bReturn) {
			EndSample FinalSample = new EndSample(); // Ship back a single <end> element
			byte [] FinalSampleByteArray = FinalSample.getByteArray();
	
			bReturn = MyConnection.send(FinalSampleByteArray, true); // Send with TCP_NODELAY
			
		}
	
		if (Collector.LoggingEnabledBackgroundThread)
			Collector.writeToLog("Done processing poll request");
	
		return bReturn;
	
	}  /* end of handlePoll() */

	// Once an incompatible agent has been detected, every request is refused
	private final boolean handleRequest(Request _request) 
	{

		if (IncompatibleAgentDetected) 
		{
			//  Respond with incompatible agent level error code
			Response MyResponse = new Response(1, 132L);
			MyResponse.setCorrelatorId(_request.getCorrelatorId());
			// We intentionally ignore return value
			sendPacket(MyResponse);
			return false;
		}

		
		boolean bReturn = false;
		
		switch(_request.getRequestType()) {
			
			case 1: 
				PingRequest Ping = (PingRequest) _request;
				bReturn = handlePing(Ping);
				break;
				
			case 2: 
				PollRequest Poll = (PollRequest) _request;
				bReturn = handlePoll(Poll);
				break;
				
			case 3:
				InitiateCollection IC = (InitiateCollection) _request;
				bReturn = handleInitiateCollection(IC);
				break;
				
			case 4:
				StopCollection StopCollectionRequest = (StopCollection) _request;
				bReturn = handleStopCollection(StopCollectionRequest);
				break;
				
			case 8:
				CollectWorkloadRequest CWR = (CollectWorkloadRequest) _request;
				bReturn = handleCollectWorkloadRequest(CWR);
				break;
			
			case 9:
				StartAppTrace StartTraceRequest = (StartAppTrace) _request;
				bReturn = handleStartAppTrace(StartTraceRequest);
				break;
				
			case 10:
				StopAppTrace StopRequest = (StopAppTrace) _request;
				bReturn = handleStopAppTrace(StopRequest);
				break;
				
			case 11:
				CollectWorkloadExceptionRequest ExRequest = (CollectWorkloadExceptionRequest) _request;
				bReturn = handleCollectWorkloadExceptionRequest(ExRequest);
				break;
				
			case 12:
				bReturn = handleModifyDetailedLogging((ModifyDetailedTrace) _request);
				break;
				
			case 13:
				bReturn = handleStartHeapCollection((StartHeapCollection) _request);
				break;
				
			case 15:
				bReturn = handleGCCollection((CollectGCDataRequest) _request);
				break;
			
			case 18:
				bReturn = handleSetInflightThreshold((SetInflightThresholdRequest) _request);
				break;
			
			case 19:
				bReturn = handleSetWorkloadCapturePercentRequest((SetWorkloadCapturePercentRequest) _request);
				break;
				
			default:
				Response MyResponse = new Response(1, 0L);
				MyResponse.setCorrelatorId(_request.getCorrelatorId());
				bReturn = sendPacket(MyResponse);
		}
		
		return bReturn;
		
	} // End of handleRequest

	/**
	 * Handles StartAppTrace requests
	 *
	 */
	public final boolean handleStartAppTrace(StartAppTrace _Request) {

		boolean bReturn = false;
		
		if (Collector.LoggingEnabledBackgroundThread) 
			Collector.writeToLog("Received StartAppTrace request from agent");

		Collector TheCollector = Collector.getCollector();
		int ResponseToSend = 2; // assume success
		int RC = 0;
		String ResponseString = null;  // error message to be returned if unable to begin trace
		if (TheCollector != null)  {
			
			try {
				TheCollector.startNewTrace(_Request);
			}

			catch (InvalidRequest _Ex) { 
			
				ResponseToSend = 1;
				RC = _Ex.getReturnCode();
				ResponseString = _Ex.getAssociatedString();		
			}
			catch (IOException _Ex) {
				
				// If we cannot write application trace file, we need an RC that makes sense
				//   and not just an exception
				
				if (Collector.LoggingEnabledBackgroundThread) 
					Collector.writeToLog("IOException " + _Ex.toString() + " caught trying to write application trace file");
				ResponseToSend = 1;
				RC = 106;
				ResponseString = _Ex.toString();				
									
			}
		}
		
		Response MyResponse = new Response(ResponseToSend, RC, ResponseString);
		MyResponse.setCorrelatorId(_Request.getCorrelatorId());
		bReturn = sendPacket(MyResponse);

		return bReturn;
		
	}  /* end of handleStartAppTrace */
	
	/**
	 * Handles StartHeapCollection requests
	 *
	 */
	public final boolean handleStartHeapCollection(StartHeapCollection _Request) {

		boolean bReturn = true;
		
		if (Collector.LoggingEnabledBackgroundThread) 
			Collector.writeToLog("Received StartAppTrace request from agent");

		byte CollectionType = _Request.getHeapCollectionType();
		String ClassMasks = _Request.getClassMasks();
		
		Collector TheCollector = Collector.getCollector();
		int ResponseToSend = 2; // assume success
		int RC = 0;
		
		
		if (TheCollector != null)  {	
				TheCollector.enableObjectCollectionForClasses(ClassMasks, CollectionType); // must pass as byte and not int
		}
		
		Response MyResponse = new Response(ResponseToSend, RC);
		MyResponse.setCorrelatorId(_Request.getCorrelatorId());
		bReturn = sendPacket(MyResponse);

		return bReturn;
		
	}  /* end of handleStartHeapCollection */
	
	
	/**
	 * Handles ModifyDetailedLogging requests
	 *
	 */
	public final boolean handleModifyDetailedLogging(ModifyDetailedTrace _Request) {

		boolean bReturn = false;
		
		if (Collector.LoggingEnabledBackgroundThread) 
			Collector.writeToLog("Received ModifyDetailedLogging request from agent");
		
		// Request type 2 disables; any other value enables.
		int RequestType = _Request.getStartOrStopRequestType();
		boolean EnableTrace = true;
		if (RequestType == 2)
			EnableTrace = false;
		String TraceTypeString = _Request.getTraceType();
		
		Response MyResponse = null;

		// Dump and heap dump are alternatives to the trace types
		if (TraceTypeString.toUpperCase().equals("DUMP")) {
			
			Collector.getCollector().dumpInternalTraceToLog();	
			MyResponse = new Response(2, 0L);

		}
		
		else if (TraceTypeString.toUpperCase().equals("HEAPDUMP")) {
			
			try {

				if (Collector.LoggingEnabledBackgroundThread) 
					Collector.writeToLog("Heap Dump requested");
				

				// Reflection keeps this class loadable on a JVM without com.ibm.jvm.Dump. A
				// failure replies 1 with code 61 and the exception text.
				Class DumpClass = Class.forName("com.ibm.jvm.Dump");
				// A null parameter list selects the no-argument method, which is static, hence
				// invoke(null).
				Method HeapDumpMethod = DumpClass.getMethod("HeapDump", null);
				
				System.gc(); // Force garbage collection so that objects that should be gone are gone
			
				HeapDumpMethod.invoke(null);

				if (Collector.LoggingEnabledBackgroundThread) 
					Collector.writeToLog("Heap Dump completed");

				MyResponse = new Response(2, 0L);
				
				
			}
				
			catch (Exception _Ex) { 
				
				if (Collector.LoggingEnabledExceptions || Collector.LoggingEnabledBackgroundThread) {
					
					Collector.writeToLog("Exception " + _Ex.toString() + " caught in BackgroundThread.handleModifyDetailedLogging() attempting heap dump");
					_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				
				MyResponse = new Response (1, 61L);
				MyResponse.setResponseDataString(_Ex.toString());
					
			}
		}
		
		else {

			int iTraceType = 0;
			
			try {
				iTraceType = JavaLogger.interpretStringTraceType(TraceTypeString);
			}
			
			catch (JavaLogger.TraceTypeInvalid _Ex) {  //Without trace type, we can't proceed
				
				if (Collector.LoggingEnabledExceptions || Collector.LoggingEnabledBackgroundThread)
					Collector.writeToLog("Exception " + _Ex.toString() + " caught in BackgroundThread.handleModifyDetailedLogging()");
				// Code 112 on an unknown trace type. A non-null MyResponse skips enabling below.
				MyResponse = new Response (1, 112L);
			}
			
			if (MyResponse == null) {
				Collector TheCollector = Collector.getCollector();
				TheCollector.enableDetailedLogging(EnableTrace, iTraceType);
				MyResponse = new Response(2, 0L);
			}
		}
		
		MyResponse.setCorrelatorId(_Request.getCorrelatorId());
		bReturn = sendPacket(MyResponse);

		return bReturn;
		
	}  /* end of handleModifyDetailedLogging */
	
	/**
	 * Handles StopAppTrace requests
	 *
	 */
	private final boolean handleStopAppTrace(StopAppTrace _Req) {

		boolean bReturn = false;
		
		if (Collector.LoggingEnabledBackgroundThread) 
			Collector.writeToLog("Received StopAppTrace request from agent");

		Collector TheCollector = Collector.getCollector();
		int ResponseToSend = 2; // assume success
		if (TheCollector != null) 
			TheCollector.stopAppTrace();		
		
		Response MyResponse = new Response(ResponseToSend, 0L);
		MyResponse.setCorrelatorId(_Req.getCorrelatorId());
		bReturn = sendPacket(MyResponse);

		return bReturn;
		
	}  /* end of handleStopAppTrace */
	
	
	private final boolean handleStopCollection(StopCollection _Req) {
		
		boolean bReturn = true;  // assume success
		int ResponseCode = 2;
		long RC = 0;
		
		Profiler TheProfiler = Collector.getCollector().getProfiler();
		if (TheProfiler != null) 
			RC = TheProfiler.handleStopCollection(_Req);
		else 
			RC = 110L;
		
		Response MyResponse = new Response(ResponseCode, RC);
		MyResponse.setCorrelatorId(_Req.getCorrelatorId());
		bReturn = sendPacket(MyResponse);
		
		return bReturn;	
	}

	private final boolean handleSetInflightThreshold(SetInflightThresholdRequest _request)	{
		boolean bReturn = true;  // assume success
		int ResponseCode = 2;
		long RC = 0;
		
		Collector.getCollector().setInFlightThreshold(_request);
			
		Response MyResponse = new Response(ResponseCode, RC);
		MyResponse.setCorrelatorId(_request.getCorrelatorId());
		bReturn = sendPacket(MyResponse);
		
		return bReturn;	
	}
	
	private final boolean handleSetWorkloadCapturePercentRequest(SetWorkloadCapturePercentRequest _request)
	{
		boolean bReturn = true;  // assume success
		int ResponseCode = 2;
		long RC = 0;
		
		Collector.getCollector().setCapturePercent(_request);
			
		Response MyResponse = new Response(ResponseCode, RC);
		MyResponse.setCorrelatorId(_request.getCorrelatorId());
		bReturn = sendPacket(MyResponse);
		
		return bReturn;	
	}
	
	/**
	 * The second argument true asks for no delay. The send result is what handlers return as their
	 * keep-session flag.
	 */
	private final boolean sendPacket(TransportableData _Packet) {
		
		byte [] Buffer = _Packet.getByteArray();

		return MyConnection.send(Buffer, true);// force NoDelay option
	}
	
	private static native String getCurrentAddressSpaceName();
	private static native String getCurrentAddressSpaceStartSTCKValue();


	/**
	 * Build levels below 1203318 are refused. The level is narrowed to int for the message.
	 */
	private void testAgentBuildLevel(Response _PingResponse) throws IncompatibleAgentException 
	{
		// The ping response data carries the agent build level
		long ResponseData = _PingResponse.getResponseData();
				
		// Agents below the minimum build level are incompatible
		if (ResponseData < 1203318L)
			throw new IncompatibleAgentException(this, (int) ResponseData, 1203318);
	}

	/**
	 * Wakes the watchdog early so the background thread need not wait the full 3 minutes.
	 */
	protected void notifyServerInitComplete() {
		
		synchronized (NotifyServerInitComplete) {
			ServerInitComplete = true;
			NotifyServerInitComplete.notify();
		}
	}

	/**
	 * Shutdown order matters. The watchdog is stopped first so it cannot restart this thread
	 * midway. The gatherer comes next, and its shutdown blocks until its thread has left run().
	 * Setting the flag and then disconnecting unblocks a pending receive, and the interrupt cuts
	 * short any sleep. The caller then waits until run() reports ShutdownComplete.
	 */
	public void notifyShutdownInProgress() {
		
		if (Collector.LoggingEnabledBackgroundThread) 
			Collector.writeToLog("Background thread is shutting down");

		TheWatchdog.shutdown();
		
		if (TheDataGatherer != null)
			TheDataGatherer.shutdown();
		
		ShutdownInProcess = true;
		
		if (MyConnection != null)
			MyConnection.disconnect();
		
		if (TheBackgroundThread != null) {
			
			TheBackgroundThread.interrupt();
			
			synchronized (ShutdownCompleteObject) {
				while (!ShutdownComplete) {
					try {
						ShutdownCompleteObject.wait();
					}
					catch (InterruptedException _Ex) { }
				}
			}
			
			if (Collector.LoggingEnabledBackgroundThread) 
				Collector.writeToLog("Background thread shutdown complete");
		}
		
		// Cleared so the next getBackgroundThread(true) builds a fresh instance.
		TheOneAndOnly = null;
	}

	
	private static class IncompatibleAgentException extends Exception {
	
		private int AgentBuildLevel;
		private int RequiredMinBuildLevel;
		
		private final BackgroundThread owner;
				
		private IncompatibleAgentException(BackgroundThread _Owner, int _AgentBuildLevel, int _RequiredMinBuildLevel) {
		
			owner = _Owner;
			AgentBuildLevel = _AgentBuildLevel;
			RequiredMinBuildLevel = _RequiredMinBuildLevel;
		}
		
		public String toString() {
		
			return "Contact with incompatible agent build level " + AgentBuildLevel + ".  Required build level " + RequiredMinBuildLevel;  
		}
	
		final private int getAgentBuildLevel() {
			return AgentBuildLevel;
		}
		
		final private int getRequiredMinBuildLevel() {
			return RequiredMinBuildLevel;
		}
	}
	
	/**
	 * Queue of sample buffers handed from the data gatherer to the poll handler
	 *
	 */
	private static final class SampleCollection extends LinkedList {

		boolean WeAreDone;
		
		private final BackgroundThread owner;
		
		public SampleCollection(BackgroundThread owner) {
			this.owner = owner;
			WeAreDone = false;
		}
		
		/**
		 * A single notify is enough because the only waiter is the thread running handlePoll.
		 */
		public synchronized void noMoreSamples() {
			WeAreDone = true;
			notify();
		}
		
		/**
		 * Buffers still queued are returned after WeAreDone is set. Returns null when the queue is
		 * empty and done, or when the wait is interrupted.
		 */
		public final synchronized byte [] getNextSampleBuffer() {
			
			byte [] BufferToReturn = null;
			
			try {
				
				while (size() == 0 && WeAreDone == false)  // Wait until data arrives or collection is complete
					wait();
			}
			catch (InterruptedException _Ex) {  // Returns null when interrupted
				if (
					(Collector.LoggingEnabledExceptions || Collector.LoggingEnabledBackgroundThread)
				) 
					Collector.writeToLog("SampleCollection.getNextSampleBuffer() wait was interrupted");

				return BufferToReturn;
			}
			
			if (size() >  0)
				BufferToReturn = (byte[]) removeFirst();  
			
			return  BufferToReturn;	
		}
		
		public final synchronized void postSampleBuffer(byte[] _SampleBuffer) {
			add(_SampleBuffer);
			notify();
		}
		
		public final synchronized void reset() {  // Must do this each time we issue a new poll
			
			WeAreDone = false;
			clear();
		}
		
		/**
		 * Returns without WeAreDone if interrupted.
		 */
		public final synchronized void waitForCollectionComplete() {
			
            while (!WeAreDone) 
	            try {
	                wait();
	            } catch (InterruptedException _Ex) { 
					if (Collector.LoggingEnabledExceptions || Collector.LoggingEnabledBackgroundThread)
						Collector.writeToLog("SampleCollection.waitForCollectionComplete() wait was interrupted");
					return;
	            }
		}
	}
	
	/**
	 * Collects samples on its own thread and posts them into a SampleCollection
	 *
	 */
	private final class DataGatherer extends CollectedDataHandlerBase implements Runnable  {

		private Thread DataGathererThread;
		private boolean NotifyPending;
	    private SampleCollection WhereToPutSamples;
	    private boolean Interrupted;
	    private boolean ShutdownComplete;
		private volatile boolean ShutdownInProcess;
		private Object ShutdownCompleteNotificationObject;
		
		private PollRequest OriginalPollRequest = null;
		
		public DataGatherer() {
			NotifyPending = false;
			Interrupted = false;
			ShutdownCompleteNotificationObject = new Object();
			DataGathererThread = new Thread(this);
			DataGathererThread.setDaemon(true);
			DataGathererThread.setName("KWE Sample Gatherer Thread");
			DataGathererThread.start();			
		}

		public final void run() {
	
			if (Collector.LoggingEnabledBackgroundThread) 
				Collector.writeToLog("DataGatherer.run() has been entered");

			// ensure shutdown status from prior incarnation is reset
			synchronized (ShutdownCompleteNotificationObject) {
				ShutdownComplete = false; 
			}
			
			while (true) {
				try
				{
					synchronized (this) {

						while ((NotifyPending == false) && (ShutdownInProcess == false)) {
							
							try {
								wait();
							}
							catch (InterruptedException _Ex) {
								return;
							}
						}
						
						NotifyPending = false;  // reset after we receive notify
					}
							
					if (ShutdownInProcess) 
						break;
					
					if (Collector.LoggingEnabledBackgroundThread) 
						Collector.writeToLog("DataGatherer.run() has been notified");
	    
					if (WhereToPutSamples != null) {
				    
						try {
							Collector TheCollector = Collector.getCollector();
							
							
							try {
								// An interrupted collection ends normally here. The poller is
								// still released through noMoreSamples below.
								TheCollector.getCollectedData(this, OriginalPollRequest);
							}
						 	catch (SampleCollectionInterrupted _Ex1) {				
						 	}
													
							SampleCollection TempSampleCollection;
							
							// Cleared under the lock so a late handleSamples call finds no target
							// and drops its buffer.
							synchronized (this) {
								TempSampleCollection = WhereToPutSamples;
								WhereToPutSamples = null;
								OriginalPollRequest = null;  // Need to reset request for each poll
							}
						    TempSampleCollection.noMoreSamples();  // indicate to poll() collection is complete
						    
						    if (ShutdownInProcess)
						    	break;
						    
							if (Collector.LoggingEnabledBackgroundThread) 
								Collector.writeToLog("DataGatherer.run() has finished collecting data");
						}
						
						catch (Throwable _Ex) {
							
							if (Collector.LoggingEnabledExceptions) {
								Collector.writeToLog("Exception " + _Ex.toString() + " caught in BackgroundThread.run()");
								_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
							}
							
							// Make sure the waiting poller gets released
							if (WhereToPutSamples != null) {
								SampleCollection TempSampleCollection;
								
								synchronized (this) {
									TempSampleCollection = WhereToPutSamples;
									WhereToPutSamples = null;
								}
								TempSampleCollection.noMoreSamples();
							}
							
							throw _Ex;
						}
				    }
				    else if (Collector.LoggingEnabledBackgroundThread) {
				    	Collector.writeToLog("DataGatherer.run() has no place to store samples");
				    }
					if (Collector.LoggingEnabledBackgroundThread) 
						Collector.writeToLog("DataGatherer.run() has completed collecting data");
				}
				
				catch (Throwable _Ex) {
					
					try {
						_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
						LogMessageWriter.getLogMessageWriter().writeMessage(47, new String[] { _Ex.toString()});
						
						if (ShutdownInProcess) 
							break; // out of loop, and thus out of method
					}
					
					catch (OutOfMemoryError _Ex2) {
						continue;
					}
				}						
			}
			
			synchronized (ShutdownCompleteNotificationObject) {
            	ShutdownComplete = true;
            	ShutdownCompleteNotificationObject.notify();
			}
			
			return;
		}

		public final void handleSamples(Sample _NewSample) throws SampleCollectionInterrupted {

			//	convert to byte array and pass to other handler
			handleSamples(_NewSample.getByteArray());
		}
		
		/**
		 * Checks the interrupt flag before posting. With no current target, the buffer is dropped
		 * without error.
		 */
		public final void handleSamples(byte [] _NextBuffer) throws SampleCollectionInterrupted {

			synchronized (this) {
	        	if (Interrupted || ShutdownInProcess) {
					if (Collector.LoggingEnabledBackgroundThread) 
						Collector.writeToLog("DataGatherer.handleSamples() has been interrupted");
	        		throw new SampleCollectionInterrupted();
	        	}
			}
        	
	        if (WhereToPutSamples != null)
	        		try {
			        		WhereToPutSamples.postSampleBuffer(_NextBuffer);
							// Gives the poll thread a chance to send what was just posted.
							Thread.yield();  // Yield to the poll thread
	        		}	
	        		catch (Throwable _Ex) {
	     				Collector.writeToLog("Exception caught in DataGatherer.handleSamples()");
	        			_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
	 			
	     				throw new SampleCollectionInterrupted();
	        		}
					if (Collector.LoggingEnabledBackgroundThread) 
						Collector.writeToLog("DataGatherer.handleSamples() is returning");
	    }	
		
		/**
		 * Will be called from the context of the BackgroundThread
		 * 
		 */
		public final synchronized boolean collectSamplesInto(SampleCollection _Into,PollRequest _PollRequest) {
			
			// if we're shutting down we have to return false
			if (ShutdownInProcess == true)
				return false;
			
			if (Collector.LoggingEnabledBackgroundThread) 
				Collector.writeToLog("DataGatherer.collectSamplesInto() has been entered");
	        
			WhereToPutSamples = _Into;
			OriginalPollRequest = _PollRequest;
			Interrupted = false;
			notify();
			NotifyPending = true;
			
			return true;
		}
	
		public final synchronized void InterruptCollection() {
			Interrupted = true;
		}
		
		protected final void shutdown() {
			
			if (Collector.LoggingEnabledBackgroundThread) 
				Collector.writeToLog("DataGatherer thread is shutting down");

			synchronized (this) {
				ShutdownInProcess = true;			
				notify();				
			}
			
			
			synchronized (ShutdownCompleteNotificationObject) {
	            while (!ShutdownComplete) {

		            try {
		                ShutdownCompleteNotificationObject.wait();
		            } catch (InterruptedException _Ex) { }
	            }
			}
			
			if (Collector.LoggingEnabledBackgroundThread) 
				Collector.writeToLog("DataGatherer thread shutdown complete");
		}
		
	} // End of DataGatherer inner class
	 
	 /**
	  * Restarts the background thread whenever it is found not running
	  */
	 private final class Watchdog implements Runnable {
		 
		 private Thread TheWatchdogThread;
		 private volatile boolean ShutdownInProcess;
		 private boolean ShutdownComplete;
		 private Object ShutdownCompleteEvent;
		 
		 public Watchdog() { 
		 	ShutdownCompleteEvent = new Object();

		 	TheWatchdogThread = new Thread(this);
		 	TheWatchdogThread.setDaemon(true);
		 	TheWatchdogThread.setName("KWE Workload Collection Watchdog Thread");
		 	TheWatchdogThread.start();
		 	
		 }
		 
		 public void run() {
		 	
			// Wait up to 3 minutes for server initialization to complete before starting the background thread
		 	try {
		 		
		 		synchronized (NotifyServerInitComplete) {
			 		// If init already completed, skip the wait. Checking the flag under the lock
			 		// means a notify sent before this point is not missed.
			 		if (ServerInitComplete == false) 
				 		NotifyServerInitComplete.wait(1000 * 60 * 3);

		 		}
		 	}
		 	
		 	catch (InterruptedException _Ex) { 
		 		
		 	}
		 		
		 	while (ShutdownInProcess == false) {
				
				if (isThreadAlive() == false) 
					startBackgroundThread();
		 		
		 		// Don't make the retry time too long or else we will hurt ourselves at shutdown time
		 		try {
		 			Thread.sleep(1000 * 60 * 3);
		 		}
		 		
		 		catch (InterruptedException _Ex) { }
		 	}
		 			 	
		 	synchronized (ShutdownCompleteEvent) {
		 		ShutdownComplete = true;
		 		ShutdownCompleteEvent.notify();
		 	}
		 }
		 
		 /**
		  * Sets the flag and interrupts the sleep. It also notifies the init monitor in case the
		  * watchdog is still in its initial wait, then blocks until run() has finished.
		  */
		 private void shutdown() {
		 	
			if (Collector.LoggingEnabledBackgroundThread) 
				Collector.writeToLog("Watchdog thread is shutting down");

			ShutdownInProcess = true;
		 	TheWatchdogThread.interrupt();
		 	
		 	// Wake the watchdog if it is still waiting for server initialization
		 	synchronized (NotifyServerInitComplete) { 
		 		NotifyServerInitComplete.notify();
		 	}
		 	
            synchronized (ShutdownCompleteEvent) {
            	
            	while (ShutdownComplete == false) {
            		try {
            			ShutdownCompleteEvent.wait();
            		}
            		catch (InterruptedException _Ex) { }
            	}
            }
            
			if (Collector.LoggingEnabledBackgroundThread) 
				Collector.writeToLog("Watchdog thread shutdown complete");
		 }
	 }
	 
    /**
     * Thrown inside run() to leave the connection loop when shutting down
     *
     */
	private static class BackgroundThreadShutdownException extends Exception {

		private final BackgroundThread owner;

		private BackgroundThreadShutdownException(BackgroundThread owner) {
			this.owner = owner;
		}
	}
	
	private Object NotifyServerInitComplete;
	
	private boolean ServerInitComplete;
	
	private volatile boolean ShutdownInProcess;
	private volatile boolean ShutdownComplete;
	private Object ShutdownCompleteObject;
		
}
