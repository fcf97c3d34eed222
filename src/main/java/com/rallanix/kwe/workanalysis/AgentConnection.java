package com.rallanix.kwe.workanalysis;

public class AgentConnection extends SocketConnection
{
	private boolean displayExceptionMessages;

	static
	{
		/*
		 * Load the native profiling library; the z/OS 
		 * platform uses a library of its own.
		 */
		try
		{
			if ( System.getProperty("os.arch").equals(
					"390" ) )
				Globals
						.loadLibrary( "kwwprof" );
			else
				Globals
						.loadLibrary( "kweprof" );

		}
		catch ( UnsatisfiedLinkError _Ex )
		{
			/*
			 * The library could not be loaded; report 
			 * the error and go on.
			 */
			LogMessageWriter
					.getLogMessageWriter()
					.writeMessage(
							1,
							new String[] { _Ex.toString() } );
		}

	}

	/**
	 * This constructor creates a new agent connection.
	 */

	public AgentConnection( int _PortNumber )
	{
		super(_PortNumber, Collector.getCollector().getLogger() );
		if ( Collector.LoggingEnabledSocketInterface )
			setDebugMode( true );
	}

	/**
	 * This method receives data from the connection and dumps 
	 * it to the log when socket logging is enabled.
	 */
	public byte[] receive()
	{
		byte[] BufferReceived = null;

		try
		{
			BufferReceived = super.receive();
			if ( BufferReceived != null
					&& Collector.LoggingEnabledSocketInterface )
				dumpBufferToLog(Collector.getCollector(), BufferReceived,
						"Data received from socket" );
		}
		catch ( Exception _Ex )
		{
			if ( Collector.LoggingEnabledSocketInterface )
			{
				Collector.writeToLog(
						"AgentConnection.receive() caught " + _Ex.toString()
								+ " exception" );
				_Ex
						.printStackTrace( Collector.getCollector()
								.getLogger().getPrintWriter() );
			}
		}
		return BufferReceived;
	}

	private static native String[] createHexDumpString(byte[] _Buffer,
			String _Title);
	protected static void dumpBufferToLog(Collector _TheCollector, byte[] _Buffer,
			String _Title)
	{
		String[] DumpStrings = createHexDumpString(_Buffer, _Title);
		for ( int i = 0; i < DumpStrings.length; i++ )
			Collector.writeToLog( DumpStrings[i] );
	}

	public boolean send( byte[] _Buffer, boolean _ShouldFlush)
	{
		boolean bReturn = super.send( _Buffer, _ShouldFlush );

		if ( bReturn
				&& Collector.LoggingEnabledSocketInterface )
			dumpBufferToLog(Collector.getCollector(), _Buffer,
					"Data sent across socket" );
		return bReturn;
	}

	protected void setDisplayExceptionMessages(
			boolean newDisplayExceptionMessages)
	{
		this.displayExceptionMessages = newDisplayExceptionMessages;
	}

}
