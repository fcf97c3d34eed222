package com.rallanix.kwe.workanalysis;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 *  Represent a connection to another process via a network socket connection.
 *  Provides an application-level interface that hides the necessary knowledge of the protocol that must be
 *  implemented when working with socket connections.
 *  In addition, provides explicit methods for connecting, disconnecting, and testing the connection status.
 *
 *   <b>Protocol:</b> To send a data record, the sender must first send the record length as a binary 
 *  number to the socket.  This binary number must be in standard IP (network byte-ordering) format.
 *  This length is then sent as 4 bytes in Big Endian format.  The record is then sent.
 *
 *  <b>Note:</b>  All data must be sent in ENCODED form.  This makes sure that the length received always
 *  corresponds to the number of bytes we need to receive, no matter whether characters/bytes are
 *  expanded or compressed in the encoding process.
 */
public class SocketConnection
{
    /** Socket to communicate via */
    private Socket MySocket;
    /** Port number to use */
    private int Port;
    /** Server machine address */
    private InetAddress IPAddress;
    /** Stream used to read bytes from the socket */
    private BufferedInputStream InStream;
    /** Stream used to write bytes to the Socket */
    private BufferedOutputStream OutStream;
    /** Work output stream used to make send() calls more efficient */
    private ByteArrayOutputStream MyArrayOutputStream;
    private DataOutputStream MyDataStream;
    private Logger TheLogger;
    /**
     * Buffer used to receive the 4-byte number indicating how many bytes follow.
     * The protocol is defined to be Big Endian format.
     */
    private byte[] ReceiveLengthBuffer;

    private boolean DebugMode;

    private int TimeoutValue;


    /** Constructor.  Calls {@link #SocketConnection(InetAddress,int,Logger) SocketConnection(InetAddress,int,Logger)}
     *  with null for the InetAddress.
     */
    public SocketConnection( int _PortNumber, Logger _TheLogger )
    {
        this(null, _PortNumber, _TheLogger);
    }


    /** Constructor.  Stores the IPAddress + PortNumber and the logger; no connection is made here.
     *  If a null IPAddress is passed in, then {@link #connect} will build a Socket
     *  to that port on the local host.  _TheLogger is used to log traffic, if logging is enabled.
     */
    public SocketConnection( InetAddress _IPAddress, int _PortNumber, Logger _TheLogger )
    {
        Port = _PortNumber;
        IPAddress = _IPAddress;
        TheLogger=_TheLogger;

        MyArrayOutputStream = new ByteArrayOutputStream( 4 );
        MyDataStream = new DataOutputStream(MyArrayOutputStream);

        ReceiveLengthBuffer = new byte[4];
    }




    /** Constructor taking a pre-built socket connection.
     *  This method does NOT make the connection.
     *  _TheLogger is used to log traffic, if logging is enabled.
     */
    public SocketConnection( Socket _SocketToUse, Logger _TheLogger )
    {
        this(null, 0, _TheLogger);

        MySocket = _SocketToUse;

        try {
            InStream = new BufferedInputStream(MySocket.getInputStream());
            OutStream = new BufferedOutputStream(MySocket.getOutputStream());
        } catch(IOException _Ex) {
            if (TheLogger.enabled(16)) {
                TheLogger.writeToLog("SocketConnection caught " + _Ex.toString() + " attempting to use pre-defined connection");
                _Ex.printStackTrace(TheLogger.getPrintWriter());
            }
            MySocket = null;
        }
    }

    /** Disconnect the socket.  If a connection has been established.
     *  Close the connection, set any Stream Reader/Writer to null as well.
     */
    public void disconnect()
    {
        if (MySocket == null)
            return;

        try {
             MySocket.close();
        } catch (IOException _Ex) {
            // Anything to do if disconnect fails?
        }

        MySocket = null;
        InStream = null;
        OutStream = null;
    }

    /** Returns true if there is a valid connection to which we can transmit */
    public boolean isConnected() { return (MySocket != null); }

    /** Tries to receive a length-prefixed record from the socket and return it in a byte-array.
     * Returns the received bytes on success, null otherwise.
     * The timeout is disabled while the record body is read and restored afterwards.
     * @exception InterruptedIOException if the Socket times out.
     */
    public byte[] receive() throws InterruptedIOException, SocketException
    {
        if (MySocket == null)
            return null;

        byte[] BufferReceived = null;

        int SaveTimeout=0;
        try {
            receiveBytes(ReceiveLengthBuffer);
            SaveTimeout=TimeoutValue;
            MySocket.setSoTimeout(0);           //reset timeout
            ByteArrayInputStream MyByteArrayStream = new ByteArrayInputStream(ReceiveLengthBuffer);
            DataInputStream MyInputStream = new DataInputStream(MyByteArrayStream);

            int BufLength = MyInputStream.readInt();
            if (BufLength < 0)
                throw new IOException("SocketConnection.receive() received a negative record length " + BufLength);
            if (TheLogger.enabled(4))
                TheLogger.writeToLog("SocketConnection.receive() attempting to receive record of length " + BufLength);
            BufferReceived = new byte[BufLength];
            if (TheLogger.enabled(4))
                TheLogger.writeToLog("SocketConnection.receive() has allocated buffer of length " + BufLength);
            receiveBytes(BufferReceived);
        } catch ( InterruptedIOException _InterruptedException )
        {
            // pass up the chain back to the "caller" iterator.
            throw( _InterruptedException );
        } catch (IOException _Ex) {
            // Close the socket, log a message here??
            disconnect();
            BufferReceived = null;
        }

        if (MySocket!=null)
            MySocket.setSoTimeout(SaveTimeout);

        return BufferReceived;
    }


    /** Connect to the target host/port number.
     *  If there is already a valid connection then that connection is used
     *  (explicit calls to '{@link #disconnect}' must be used to force a new connection).
     *  Return true if connection successfully made, false otherwise.
     */
    public boolean connect()
    {
        boolean ConnectOK = false;

        if (MySocket == null)
        {
            try {
                if (IPAddress == null)
                    MySocket = new Socket( InetAddress.getLocalHost(), Port );
                else
                    MySocket = new Socket( IPAddress, Port );

                InStream = new BufferedInputStream( MySocket.getInputStream() );
                OutStream = new BufferedOutputStream( MySocket.getOutputStream() );
                ConnectOK = true;
            } catch (IOException _Ex)
            {
                MySocket = null;
                InStream = null;
                OutStream = null;
                if (DebugMode) TheLogger.writeToLog( "Socket connect failed.  Exception: " + _Ex.toString() );
            }
        }

        return ConnectOK;
    }


    /**
     *  Send the data to the output stream.  Return true on success, false otherwise.
     *  If a failure occurs, then calls {@link #disconnect} to ensure the connection is terminated.
     *  If we don't have a valid connection, then simply return false.
     *  @param _Buffer - Buffer to send (if it is overly long, modify the routine.
     *                   If not long enough, pass exactly as many bytes as needed).
     *  @param _ShouldFlush - Indicates whether to flush the connection.
     */
    public boolean send(
        byte[] _Buffer,
        boolean _ShouldFlush)
    {
        // Check for no connection ...
        if (MySocket == null)
            return false;

        boolean SendOK = false;

        try
        {
            // Trick to efficiently reuse the DataOutputStream + ByteArrayOutputStream objects
            // (which avoids having to create those objects for each write operation)
            // Need to write an integer value, but need it in proper endian format.
            // Calling ByteArrayOutputStream.toByteArray() gives us the bytes in the right order
            // that we can then write directly to the socket output stream.
            // One frame at a time: the AppTrace daemon's responses and its trace samples are
            // sent from two threads.
            synchronized (MyDataStream)
            {
                MyArrayOutputStream.reset();
                MyDataStream.writeInt(_Buffer.length);
                byte[] LengthByteArray = MyArrayOutputStream.toByteArray();
                OutStream.write( LengthByteArray );
                OutStream.write( _Buffer );

                if (_ShouldFlush)
                {
                    OutStream.flush();
                }
            }

            SendOK = true;
        } catch (IOException _Ex)
        {
            if (DebugMode) TheLogger.writeToLog( "Socket send failed.  Exception: " + _Ex.toString() );
            // Close the socket, then return false.
            disconnect();
        }

        return SendOK;
    }

    /**
     *  Read the specified number of bytes and place into the buffer.
     *  Will continue to attempt to read until all bytes are received,
     *  or an error occurs.
     *  @exception IOException if an I/O error occurs
     */
    private void receiveBytes(byte[] _Buffer) throws IOException
    {
        int BytesLeft = _Buffer.length;
        int Offset = 0;             // Location in buffer at which we're putting next byte.

        while (BytesLeft > 0)
        {
            int NumRead = InStream.read(_Buffer, Offset, BytesLeft );
            if (NumRead < 0)
            {
                throw( new IOException("Received end-of-file indicator from Socket Input Stream") );
            }
            Offset += NumRead;
            BytesLeft -= NumRead;
        }
    }

    /** Set debug flag on or off */
    public void setDebugMode(boolean _mode)
    {
        DebugMode = _mode;
    }


    /** Sets the read timeout value.  Applied to the socket now if connected,
     *  and restored by {@link #receive} after each record is read.
     */
    public void setTimeout(int _Timeout) throws SocketException
    {
        TimeoutValue = _Timeout;

        if (MySocket != null) MySocket.setSoTimeout(TimeoutValue);
    }

}
