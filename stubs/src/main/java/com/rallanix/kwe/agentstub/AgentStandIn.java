/*
 * Stand-in for the monitoring agent: the TCP server the collector's BackgroundThread connects to.
 * It speaks the collector's protocol with the project's own classes (SocketConnection framing,
 * Request, Response, TransportableData): it answers the first ping with the agent build level,
 * answers the keep-alive pings inside a poll, sends the requests it is told to send and prints
 * every frame it receives, field by field.
 *
 * java com.rallanix.kwe.agentstub.AgentStandIn PORT [-level N | -connect] [REQUEST ...]
 * Without requests on the command line they are read from standard input, one a line.
 * REQUEST is a name from REQUESTS (or a request type number) followed by values for the keys
 * listed there, in order, and/or KEY=VALUE pairs; a value that reads as a number (0x.. allowed)
 * is sent as a numeric field, anything else as a string. Besides: "sleep MS", "receive MS" (prints
 * the frames that come until none comes for MS) and "disconnect" (closes the session and waits
 * for the collector's next connect).
 * With -connect it is instead the client of the collector's AppTrace daemon listening on PORT.
 */
package com.rallanix.kwe.agentstub;

import com.rallanix.kwe.workanalysis.Globals;
import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;
import com.rallanix.kwe.workanalysis.Logger;
import com.rallanix.kwe.workanalysis.Request;
import com.rallanix.kwe.workanalysis.Response;
import com.rallanix.kwe.workanalysis.Sample;
import com.rallanix.kwe.workanalysis.SocketConnection;
import com.rallanix.kwe.workanalysis.TransportableData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;

public class AgentStandIn implements Logger
{
	/** name, request type, keys of the positional values, then fixed key/value pairs */
	static final Object[][] REQUESTS = {
		{ "ping", 1, new int[] {} },
		{ "poll", 2, new int[] { 1, 2 } },
		{ "initiate", 3, new int[] { 12, 16, 23, 18, 19 } },
		{ "stopcollection", 4, new int[] {} },
		{ "collect", 8, new int[] { 650, 651, 652 } },
		{ "apptrace", 9, new int[] { 660, 661, 662, 663, 664 } },
		{ "stopapptrace", 10, new int[] {} },
		{ "exceptions", 11, new int[] { 670, 671, 672 } },
		{ "trace", 12, new int[] { 673 }, 30, 1 },
		{ "tracestop", 12, new int[] { 673 }, 30, 2 },
		{ "heap", 13, new int[] { 674, 675 } },
		{ "gc", 15, new int[] { 1051, 1052, 1053, 1054 }, 1050, 1 },
		{ "gcstop", 15, new int[] { 1051 }, 1050, 2 },
		{ "inflight", 18, new int[] { 678 } },
		{ "capture", 19, new int[] { 679, 680 } },
	};

	private ServerSocket Listener;
	private SocketConnection Connection;
	/** the build level the first ping is answered with */
	public long BuildLevel;
	private StringBuffer Out = new StringBuffer();

	public AgentStandIn(int _Port, long _BuildLevel) throws IOException
	{
		Listener = new ServerSocket(_Port);
		BuildLevel = _BuildLevel;
	}

	/**
	 * A client of the AppTrace daemon listening on _Port.
	 */
	public AgentStandIn(int _Port) throws IOException
	{
		Connection = new SocketConnection(InetAddress.getLoopbackAddress(), _Port, this);
		if (!Connection.connect())
			throw new IOException("cannot connect to port " + _Port);
		Connection.setTimeout(60000);
	}

	public int getPort()
	{
		return Listener.getLocalPort();
	}

	/**
	 * Waits for the collector to connect and answers its first ping.
	 */
	public String accept() throws IOException
	{
		Connection = new SocketConnection(Listener.accept(), this);
		Connection.setTimeout(60000);
		receiveUntil(true);
		return flush();
	}

	/**
	 * Sends one request and receives until its Response or the end-of-samples frame.
	 * @return the lines printed for it
	 */
	public String exchange(String _Line) throws IOException
	{
		String[] Words = _Line.trim().split("\\s+");
		if (Words[0].equals("sleep"))
		{
			try { Thread.sleep(Long.parseLong(Words[1])); } catch (InterruptedException _Ex) { }
		}
		else if (Words[0].equals("receive"))
		{
			Connection.setTimeout(Integer.parseInt(Words[1]));
			receiveUntil(false);
			Connection.setTimeout(60000);
		}
		else if (Words[0].equals("disconnect"))
		{
			Connection.disconnect();
			return flush() + accept();
		}
		else
		{
			byte[] Frame = buildRequest(Words).getByteArray();
			print(">> " + describe(Frame));
			if (Connection.send(Frame, true))
				receiveUntil(false);
			else
				print("-- send failed, collector disconnected");
		}
		return flush();
	}

	/**
	 * Receives frames, answering pings, until the handshake ping is answered, a Response or the
	 * end-of-samples frame arrives, or the collector disconnects.
	 */
	private void receiveUntil(boolean _Handshake) throws IOException
	{
		while (true)
		{
			byte[] Frame;
			try
			{
				Frame = Connection.receive();
			}
			catch (InterruptedIOException _Ex)
			{
				print("-- no answer");
				return;
			}
			if (Frame == null)
			{
				print("-- collector disconnected");
				return;
			}
			print("<< " + describe(Frame));
			DataInputStream In = new DataInputStream(new ByteArrayInputStream(Frame, 2, 6));
			short DataType = In.readShort();
			int Type = In.readInt();
			if (DataType == TransportableData.DATATYPE_REQUEST && Type == Request.REQUESTTYPE_PING)
			{
				Request Ping = (Request) TransportableData.buildFromByteArray(Frame);
				Response Answer = new Response(Response.IS_GOOD, _Handshake ? BuildLevel : 0L);
				Answer.setCorrelatorId(Ping.getCorrelatorId());
				Connection.send(Answer.getByteArray(), true);
				print(">> " + describe(Answer.getByteArray()));
				if (_Handshake)
					return;
			}
			else if (DataType == TransportableData.DATATYPE_REQUEST && Type == Request.REQUESTTYPE_RESPONSE
					|| DataType == TransportableData.DATATYPE_SAMPLE && Type == Sample.SAMPLETYPE_ENDOFSAMPLES)
				return;
		}
	}

	static Request buildRequest(String[] _Words)
	{
		Object[] Def = null;
		for (int i = 0; i < REQUESTS.length; i++)
			if (REQUESTS[i][0].equals(_Words[0]))
				Def = REQUESTS[i];
		if (Def == null)
			Def = new Object[] { _Words[0], Integer.valueOf(_Words[0]), new int[] {} };
		AgentRequest ToSend = new AgentRequest(((Integer) Def[1]).intValue());
		for (int i = 3; i < Def.length; i += 2)
			ToSend.set(((Integer) Def[i]).intValue(), Def[i + 1].toString());
		int[] Keys = (int[]) Def[2];
		for (int i = 1; i < _Words.length; i++)
		{
			int Eq = _Words[i].indexOf('=');
			if (Eq > 0 && _Words[i].substring(0, Eq).matches("\\d+"))
				ToSend.set(Integer.parseInt(_Words[i].substring(0, Eq)), _Words[i].substring(Eq + 1));
			else if (i <= Keys.length)
				ToSend.set(Keys[i - 1], _Words[i]);
		}
		return ToSend;
	}

	/**
	 * Decodes a frame: data type, request or sample type, then each field as key=value.
	 */
	static String describe(byte[] _Frame) throws IOException
	{
		DataInputStream In = new DataInputStream(new ByteArrayInputStream(_Frame));
		In.readShort();
		short DataType = In.readShort();
		StringBuffer Text = new StringBuffer(DataType == TransportableData.DATATYPE_REQUEST ? "request "
			: DataType == TransportableData.DATATYPE_SAMPLE ? "sample " : "data ");
		Text.append(In.readInt()).append(':');
		while (In.available() >= 4)
		{
			int FieldType = In.readInt();
			if (FieldType < 0)
				break;
			Text.append(' ').append(In.readInt()).append('=');
			if (FieldType == TransportableData.FIELDTYPE_NUMERIC)
			{
				Text.append(In.readLong());
				continue;
			}
			byte[] Value = new byte[In.readInt()];
			In.readFully(Value);
			if (FieldType == TransportableData.FIELDTYPE_STRING)
				Text.append('"').append(new String(Value, "ISO-8859-1")).append('"');
			else
				Text.append("byte[").append(Value.length).append(']');
		}
		return Text.toString();
	}

	private void print(String _Line)
	{
		Out.append(_Line).append('\n');
	}

	private String flush()
	{
		String Text = Out.toString();
		Out.setLength(0);
		return Text;
	}

	public void close() throws IOException
	{
		if (Connection != null)
			Connection.disconnect();
		if (Listener != null)
			Listener.close();
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 1)
		{
			System.out.println("usage: AgentStandIn PORT [-level N | -connect] [REQUEST ...]");
			System.exit(255);
		}
		int First = 1;
		long Level = Globals.CurrentBuildLevel;
		AgentStandIn Agent;
		if (args.length > 1 && args[1].equals("-connect"))
		{
			Agent = new AgentStandIn(Integer.parseInt(args[0]));
			First = 2;
		}
		else
		{
			if (args.length > 2 && args[1].equals("-level"))
			{
				Level = Long.parseLong(args[2]);
				First = 3;
			}
			Agent = new AgentStandIn(Integer.parseInt(args[0]), Level);
			System.out.println("Agent stand-in listening on port " + Agent.getPort());
			System.out.print(Agent.accept());
		}
		if (args.length > First)
			for (int i = First; i < args.length; i++)
				System.out.print(Agent.exchange(args[i]));
		else
		{
			BufferedReader Lines = new BufferedReader(new InputStreamReader(System.in));
			for (String Line = Lines.readLine(); Line != null; Line = Lines.readLine())
				if (Line.trim().length() > 0)
					System.out.print(Agent.exchange(Line));
		}
		Agent.close();
	}

	/**
	 * A request of any type, its fields given by key.
	 */
	static class AgentRequest extends Request
	{
		private int RequestType;

		AgentRequest(int _RequestType)
		{
			RequestType = _RequestType;
		}

		public int getRequestType()
		{
			return RequestType;
		}

		void set(int _Key, String _Value)
		{
			try
			{
				setValue(_Key, Long.decode(_Value).longValue());
			}
			catch (NumberFormatException _Ex)
			{
				setValue(_Key, _Value);
			}
		}
	}

	// Logger for the SocketConnection: nothing is logged.
	public boolean enabled(int _LogType) { return false; }
	public void writeToLog(String _ToWrite) { }
	public PrintWriter getPrintWriter() { return new PrintWriter(System.err, true); }
	public void enable(boolean _toBeEnabled, int _LogType) { }
	public void registerInterestedParty(LogChangeInterestedParty _InterestedParty) { }
	public int getMode() { return 0; }
	public void writeInternalLogToFile() { }
}
