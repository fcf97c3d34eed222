/*
 * Process-wide builder of numbered messages. Text comes from a MessageSource and has its
 * substitution markers replaced by the caller's variables. writeMessage prints each message to
 * stdout, optionally to the console, and also queues it as a MessageSample. returnSamples drains
 * the queue to a handler, and the queue is capped so the oldest samples are dropped when it fills.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Singleton class that builds numbered messages, prints them and
 * queues them so they can be returned as samples.
 */
public class LogMessageWriter implements SampleSource
{
	private static final int MAX_QUEUED_MESSAGE_SAMPLES = 64;
	private MessageSource msgSource;
	/**
	 * Guarded by synchronizing on the list itself in both writeMessage and returnSamples.
	 */
	private LinkedList QueuedMessageSamples;
	
	/**
	 * Captures its time when constructed, so the sample records when the message was written, not
	 * when it is collected.
	 */
	private class MessageSample extends Sample implements DataKeys
	{ 
		private int Number;
		private String Text;
		private String Severity;
		private long Time;

		private MessageSample(int _Number, char _Severity, String _Text)
		{
			super(0);
			Number = _Number;
			// The single severity character is stored as a one-character string so it can be
			// defined as a string field.
			Severity = new String(new char[] {_Severity});
			Text = _Text;
			Time = System.currentTimeMillis();
		}
		protected void buildSample() throws IOException
		{
			defineNumericField(4, BackgroundThread.getCurrentProcessId());
			defineNumericField(1120, Number);
			defineNumericField(1123, Time);
			defineStringField(1121, Severity);
			defineStringField(1122, Text);
		}
		
		public int getSampleType()
		{
			return 62;
		}
	}
	
	public interface MessageSource
	{
		public String getMessageText(int _MessageNum);
		public char getMessageType(int _MessageNum);
		public char getSubCharacter();
		public String getMessagePrefix(int _MessageNum);
		
		
	}
	
	private static volatile LogMessageWriter theOneAndOnly = null;
	
	/**
	 * Get the one and only object for this class, creating it on first use.
	 * @return LogMessageWriter
	 */
	public static LogMessageWriter getLogMessageWriter()
	{
		// Double-checked creation; the volatile field keeps other threads from seeing a half-built
		// instance.
		if (theOneAndOnly == null)
		{
			synchronized (LogMessageWriter.class)
			{
				if (theOneAndOnly == null)
				{
					theOneAndOnly = new LogMessageWriter();
				}
			}
		}
		return theOneAndOnly;
	}
	
	/**
	 * Private constructor.  Set up the messages object that supplies
	 * the message text.
	 */
	private LogMessageWriter()
	{
		msgSource = new Messages();
		QueuedMessageSamples = new LinkedList();
	}
	
	public void writeMessage(int _MessageNum, String[] _SubstitutionVariables)
	{
		writeMessage(_MessageNum, _SubstitutionVariables, false);
	}
	
	public String buildMessage(int _MessageNum, String[] _SubstitutionVariables)
	{
		// Joins prefix and text with a space, whereas writeMessage uses ": ".
		return msgSource.getMessagePrefix(_MessageNum) + " " + buildInternalMessage(
		    _MessageNum, _SubstitutionVariables);
	}

	/**
	 * The substitution character plus digits names a 1-based variable: with '%' as the marker,
	 * "File %1 failed" and {"a.log"} gives "File a.log failed". %0, an index past the array, or a
	 * null entry produce nothing, and a marker with no digits is simply dropped.
	 */
	private String buildInternalMessage(int _MessageNum, String[] _SubstitutionVariables)
	{
		StringBuffer ResultString = new StringBuffer();
		String InitialMessage = msgSource.getMessageText(_MessageNum);
		char SubChar = msgSource.getSubCharacter();
		int InitialMessageLength = InitialMessage.length();
		StringBuffer SubString = new StringBuffer();
		for(int i=0;i<InitialMessageLength;i++)
		{
			char NextChar = InitialMessage.charAt(i);
			if (NextChar == SubChar)
			{
				SubString.setLength(0);
				NextChar = '.';
				while(++i < InitialMessageLength)
				{
					// Get all numeric digits.
					NextChar = InitialMessage.charAt(i);
					if (Character.isDigit(NextChar))
					{
						SubString.append(NextChar);
						NextChar = '.';
					}
					else
					{
						// Leave this character for the outer loop to handle.
						i--;
						NextChar = '.';
						break;
					}
				}
				if (SubString.length() > 0)
				{
					try
					{
						// variables in messages start at 1.
						int VarNumber = Integer.parseInt(SubString.toString())-1;
						if (_SubstitutionVariables != null)
						{
							if (VarNumber < _SubstitutionVariables.length)
							{
								if (VarNumber >= 0)
								{
									if (_SubstitutionVariables[VarNumber] != null)
									{
										ResultString.append(_SubstitutionVariables[VarNumber]);
									}
								}
							}
						}
					}
					catch(NumberFormatException _Ex)
					{
						// Wasn't a usable variable number; put out the digits we read.
						ResultString.append(SubString);
					}
				}
				if (NextChar != '.')
				{
					ResultString.append(NextChar);
				}
			}
			else
			{
				ResultString.append(NextChar);
			}
		}
		return ResultString.toString();
	}
	
	public void writeMessage(int _MessageNum, String[] _SubstitutionVariables, boolean _ToConsole)
	{
		String MessageToWrite = msgSource.getMessagePrefix(_MessageNum) + ": " + buildInternalMessage(_MessageNum, _SubstitutionVariables);
		MessageSample TheMessageSample = new MessageSample(_MessageNum, msgSource.getMessageType(
		    _MessageNum), MessageToWrite);
		
		synchronized(QueuedMessageSamples)
		{
			// When the queue is full at 64, it removes the oldest until 62 remain, queues a notice
			// (2 purged), and then adds this one, ending at 64. The nested writeMessage re-enters
			// the same monitor and sees 62, so it does not purge again.
			if (QueuedMessageSamples.size() >= MAX_QUEUED_MESSAGE_SAMPLES)
			{
				int NumMessagesPurged = 0;
				while(QueuedMessageSamples.size()>=MAX_QUEUED_MESSAGE_SAMPLES-1)
				{
					QueuedMessageSamples.removeFirst();
					NumMessagesPurged ++;
				}
				writeMessage(21, new String[] {Integer.toString(NumMessagesPurged)});
			}
			QueuedMessageSamples.addLast(TheMessageSample);
		}
		// Every message goes to stdout whether or not it is also sent to the console.
		System.out.println(MessageToWrite);
		if (_ToConsole)
		{
			Globals.writeToMVSConsole(MessageToWrite);
		}
	}
	
	public void returnSamples(CollectedDataHandler _Handler, int _IntervalTime,
	    Request _Request) throws SampleCollectionInterrupted
	{
		synchronized(QueuedMessageSamples)
		{
			// Samples go out oldest first, and each is removed only after the handler returns, so
			// if the handler throws, the current sample stays queued. Writers block until the
			// drain finishes.
			while(QueuedMessageSamples.size()>0)
			{
				Sample NextSample = (Sample)QueuedMessageSamples.getFirst();
				_Handler.handleSamples(NextSample);
				QueuedMessageSamples.removeFirst();
			}
		}
	}

}
