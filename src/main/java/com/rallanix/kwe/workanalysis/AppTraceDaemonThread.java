package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import com.rallanix.kwe.instrument.CodeInstrumenterResult;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;

/**
* This is a background thread that runs as an independent daemon thread in the JVM in which we are 
* running the Collector.  This thread listens to a socket on the port number we were asked for, 
* and Requests can arrive on that port.  Requests are processed synchronously by the listen thread
* rather than through a work queue.
* <p> All incoming data is received as a byte buffer that is rebuilt into a TransportableData object.
* Incoming buffers can be requests or they can be of type Response, which indicates that the message
* is a reply to an earlier request.
**/
public class AppTraceDaemonThread implements Runnable, AppTraceConnectionHandler, ShutdownInterestedParty
  {
  private static final String INIT_FAILURE_INTERRUPTED = "InterruptedException caught";
  public static class InitializationFailure extends Exception
    {
    private final AppTraceDaemonThread Outer;
    private InitializationFailure(AppTraceDaemonThread _Outer,String _Msg)
      {
      super(_Msg);
      Outer = _Outer;
      }
    }
  // every so often we send a Ping request to confirm the agent is still alive.
  // This value is how many samples we send before a Ping is sent
  private static final int NUM_SAMPLES_BETWEEN_PINGS = 20;
  // how long, in milliseconds, we wait for the agent to answer a ping; same as the client socket timeout.
  private static final int PING_RESPONSE_TIMEOUT = 5000;
  // and this variable holds the number of samples we send before we send the next ping.  When a
  // trace begins, this is set to NUM_SAMPLES_BETWEEN_PINGS.
  private int SamplesUntilNextPing;
  
  // the port number on which we listen for incoming requests
  private int ListenPortNumber;
  private Thread BackgroundThread;
  private boolean initializationFailure=false;
  private boolean initializationComplete=false;
  private boolean shutdownRequested=false;
  private boolean shutdownComplete=false;
  private ServerSocket MyServerSocket;
  private SocketConnection MyClientConnection;
  private boolean AppTraceIsActive;
  private long CorrelatorIdForPing=-1;
  private Object WaitForPingResponse=new Object();
  private String InitializationFailureMessage;

  public AppTraceDaemonThread(int _ListenPortNumber) throws InitializationFailure
    {
    AppTraceIsActive=false;
    ListenPortNumber=_ListenPortNumber;
    BackgroundThread = new Thread(this,"KWEAppTraceDaemon");
    BackgroundThread.setDaemon(true);
    BackgroundThread.start();

    synchronized(this)
      {
      if(!initializationFailure && !initializationComplete)
        {
        try
          {wait();}
        catch(InterruptedException Ex)
          {
          // we don't expect to be interrupted; an interruption is treated as an error.
          InitializationFailureMessage = INIT_FAILURE_INTERRUPTED;
          initializationFailure=true;
          }
        }
      if (initializationFailure==true)
        {throw new InitializationFailure(this,InitializationFailureMessage);}
      }
    }
  
  /**
  * Shutdown this object.  This is normally called either from the Collector class during shutdown
  * processing or from the notifyShutdownInProgress() method that results from registering for 
  * ShutdownInterestedParty notifications.
  * <p> This method closes the Socket server we created on the port in the constructor.  We then
  * wait for the background thread to terminate; typically, by the time the background thread
  * terminates, any current client connection has also terminated.
  **/
  public synchronized void shutdown()
    {
    shutdownRequested=true;
    if (MyServerSocket!=null)
      {
      try
        {
        // closing the server socket object will cause an exception
        // in the background thread at the time of the next ServerSocket.accept()
        MyServerSocket.close();
        }
      catch(IOException _Ex)
        {
        // ignore any exceptions; we don't expect an exception, but, 
        // if there is, we're already shutting down...
        }
      }
    if (MyClientConnection!=null)
      {MyClientConnection.disconnect();}
    
    try
      {
      while(!shutdownComplete){wait();}
      }
    catch(InterruptedException _Ex)
      {
      // We shouldn't be interrupted.  For now, we catch this but just 
      // continue
      }
    
    // and just return...
    }
  
  public void run()
    {
    // before we can listen for a connection, we need to create the ServerSocket.  Typically, this
    // should always work
    try
      {MyServerSocket = new ServerSocket(ListenPortNumber);}
    catch(IOException _Ex)
      {
      // oops!
      synchronized(this)
        {
        if (Collector.LoggingEnabledExceptions==true)
          {
          Collector.writeToLog("AppTraceDaemonThread.run caught exception " + _Ex.toString()  + " creating ServerSocket");
          _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
          }
          
        InitializationFailureMessage=_Ex.toString();
        initializationFailure=true;
        notify();
        return;
        }
      }
    // now that we've successfully created the server socket, we can notify the constructor that 
    // it can continue processing
    synchronized(this)
      {
      initializationComplete = true;
      notify();
      }
      
    // the constructor has been notified.  Done with initialize.  We now loop accepting
    // connections on this port until we're told to shutdown.
    try
      {
      Collector.getCollector().registerShutdownInterestedParty(this);
    
      // set up the ServerSocket so it'll only wait for a limited amount of time for a connect 
      // request from a client, so we'll periodically test to see if we've been told to shutdown.
      // The timeout is in milliseconds; 30 seconds.
      MyServerSocket.setSoTimeout(1000*30);
      while (true)
        {
        // every time through the loop, check if we've been told to shutdown
        boolean bExit=false;
        synchronized(this)
          {bExit=shutdownRequested;}
      
        // if we're exiting, break out of the loop...
        if (bExit==true)
          {break;}
        
        // and now, block on the accept() call until we get a connection...
        try
          {
          // wait for a connection on the ServerSocket...
          Socket NewSocket = MyServerSocket.accept();
      
          // and, if we're here, we got a connection... Create the SocketConnection object...
          MyClientConnection = new SocketConnection(NewSocket,Collector.getCollector().getLogger());
          
          // and go into a loop, handling requests from and responses to the client...
          handleClientSession();
          
          // and, if we're here, the client session is terminated, so go back to accept another connection
          MyClientConnection.disconnect();
          MyClientConnection=null;
          }
        catch(InterruptedIOException _Interrupted)
          {
          // here, I presume we've timed out the connection.  Go back around the loop and loop again.
          // note that I'm not 
          // catching any other exceptions, even IOExceptions.  If we get an exception here,
          // treat it as an application error and terminate execution of this Thread...
          }
        }
      }
    catch(Exception _Ex)
      {
      if (Collector.LoggingEnabledExceptions==true)
        {
        Collector.writeToLog("AppTraceDaemonThread.run() caught exception " + _Ex.toString());
        _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
        }
      if (MyClientConnection!=null)
        {
        MyClientConnection.disconnect();
        MyClientConnection=null;
        }
      }
    // and close the ServerSocket
    try
      {MyServerSocket.close();}
    catch(IOException _X)
      {
      // we don't really expect any exception while closing the ServerSocket, but,
      // in any case, we're about to exit...
      }
    synchronized(this)
      {
      shutdownComplete=true;
      notify();
      }
    Collector.getCollector().deregisterShutdownInterestedParty(this);
    }
  
  /**
  * This method is called when we have successfully connected to an agent in order
  * to handle the activity of that client session.  When this method is entered, we
  * have a SocketConnection established, in MyClientConnection.  We go into a loop
  * that continually receives data from the client.  When data is received, we start
  * functions that process the contents of those data buffers.
  **/
  private void handleClientSession() throws Exception
    {
    // setup the client side timeout, so we can handle things such as shutdown
    MyClientConnection.setTimeout(5000);
    // goes until the agent disconnects, or we're told to shutdown.
    do
      {
      // has a shutdown been requested?
      synchronized(this)
        {
        if (shutdownRequested==true)
          {break;}
        }
      try
        {
        // wait for some Requests to be sent to us from the agent...
        byte[] NextBuffer = MyClientConnection.receive();
        // if there is no buffer returned, we've been disconnected, or an error has occurred.
        // Either way, exit the loop...
        if (NextBuffer==null)
          {break;}
        else
          {
          // rebuild the data object from the received buffer
          TransportableData TranData = TransportableData.buildFromByteArray(NextBuffer);
          // data type 1 is a request
          if (TranData.getDataType()==1)
            {
            // convert to a TransportableDataRequest and process the request...
            Request NextRequest = (Request)TranData;
            processRequest(NextRequest);
            // NOTE: the processRequest method always returns a status about whether the
            // request was successful.  We ignore that here - we will probably always 
            // want to continue processing regardless of whether a specific 
            // request was successful or not.
          }}
        }
      catch(InterruptedIOException _Interrupted)
        {
        // this is just a timeout on the socket connection.  This is expected, as we don't really
        // expect to immediately receive traffic.  Just ignore this error.
        }
      }while(MyClientConnection.isConnected());
    synchronized(WaitForPingResponse)
      {WaitForPingResponse.notify();}
    if (AppTraceIsActive==true)
      {
      Collector.getCollector().stopAppTrace();
      AppTraceIsActive=false;
      }
    }    
    
  private boolean processRequest(Request _TheRequest)
    {
    boolean bReturn=false;
    
    // what is the request we've been told about???
    if (_TheRequest.getRequestType()==9)
      {bReturn=handleStartAppTrace( (StartAppTrace)_TheRequest);}
    else if (_TheRequest.getRequestType()==14)
      {bReturn=handleEnableInstrumentationRequest( (EnableInstrumentationRequest)_TheRequest);}
    else if (_TheRequest.getRequestType()==10)
      {bReturn=handleStopAppTraceRequest((StopAppTrace)_TheRequest);}
    else if (_TheRequest.getRequestType()==5)
      {
      // this is a Response, which indicates we sent some packet and they're just returning the response code,
      // along with the correlator number.
      Response TheResponse = (Response)_TheRequest;
      // here, I presume it's just a response when we pinged them to determine if they're still alive...
      synchronized(WaitForPingResponse)
        {
        if (TheResponse.getCorrelatorId()==CorrelatorIdForPing)
          {
          CorrelatorIdForPing = -1;
          WaitForPingResponse.notify();
          }
        bReturn=true;
        }
      }
    else if (_TheRequest.getRequestType()==16)
      {bReturn=handleGetSerializedParsedControlFileRequest((RequestSerializedParsedControlFile)_TheRequest);}
    else if (_TheRequest.getRequestType()==17)
      {bReturn=handleGetClassInfoRequest((RequestClassInfo)_TheRequest);}
    else
      {
      // don't know what they're asking about.  Return an error...
      Response TheResponse = new Response(1,0L);
      bReturn = sendPacket(TheResponse,true);
      }
    // and return...
    return bReturn;
    }
    
  private boolean handleStartAppTrace(StartAppTrace _Request)
    {
    boolean bReturn=false;
    // they are asking for a StartAppTrace; this starts the collection and transmission of an application trace.
    int WorkloadType = _Request.getWorkloadType();
    int MaxEntries = _Request.getMaxEntries();
    int MaxTime = _Request.getMaxTime();
    String ClassMasks = _Request.getClassNameMasks();
    String ServerName = _Request.getServerName();
    String InstanceName = _Request.getInstanceName();
    
    // get access to the collector, so we can start a trace
    Collector theCollector = Collector.getCollector();
    
    // 2 is an OK response
    int ResponseToSend = 2;
    int RC=0;
    String ResponseString=null;
    SamplesUntilNextPing = NUM_SAMPLES_BETWEEN_PINGS;
    
    // make sure that only one sender is attempting to generate the packet.  
    // Synchronize on the MyClientConnection object.
    synchronized(MyClientConnection)
      {
      try
        {theCollector.startNewTrace(this,MaxEntries,WorkloadType,MaxTime,
               ClassMasks,ServerName,InstanceName);
         AppTraceIsActive=true;
         }
      catch(InvalidRequest _Ex)
        {
        // the request was rejected; return its error code
        ResponseToSend = 1;
        RC = _Ex.getReturnCode();
        ResponseString = _Ex.getAssociatedString();
        }
      catch(java.io.IOException _Ex)
        {
        if (Collector.LoggingEnabledBackgroundThread==true)
          {Collector.writeToLog("IOException " + _Ex.toString() + " caught trying to start application trace");}
        ResponseToSend = 1;
        RC = 106;
        ResponseString = _Ex.toString();
        }
        
      // and, send out the response for the start request.
      Response MyResponse = new Response(ResponseToSend,RC,ResponseString);
      MyResponse.setCorrelatorId(_Request.getCorrelatorId());
      bReturn= sendPacket(MyResponse,true);
      }
    return bReturn;
    }
    
    public boolean sendTraceData(AppTraceEntry.AppTraceSample _Sample)
      {
      // this is called when there is another sample ready to send to the client.  This runs on
      // a different thread than the client-generating thread, so we have to be a little careful
      // of activity being started on our socket...
      boolean bReturn=true;
      try
        {
        synchronized(MyClientConnection)
          {
          // this synchronization prevents the client-side thread from attempting to disconnect 
          // while we're sending, so we're assured here that we'll be in one state or another
          // when we're called.  We may fail, but, if we do, it'll just return false for our
          // return code, so no major issue.
          if (MyClientConnection.isConnected()==false)
            {
            // client is disconnected
            bReturn=false;
            }
          else
            {
            if (--SamplesUntilNextPing==0)
              {
              // and, now, send a PING request to make sure the agent is still ready to listen.  
              PingRequest ThePingRequest = new PingRequest();
              synchronized(WaitForPingResponse)
                {
                // send out the ping request packet, always flushed.
                bReturn = sendPacket(ThePingRequest,true);
                if (bReturn==true)
                  {
                  // save off the correlator number whose response we will wait for...
                  CorrelatorIdForPing = ThePingRequest.getCorrelatorId();
                  try
                    {
                    // and wait for the agent to respond to us, for a limited time.
                    WaitForPingResponse.wait(PING_RESPONSE_TIMEOUT);
                    if (CorrelatorIdForPing != -1)
                      {bReturn=false;}
                    CorrelatorIdForPing = -1;
                    }
                  catch(InterruptedException _Ex)
                    {bReturn=false;}
                  }
                }
              SamplesUntilNextPing = NUM_SAMPLES_BETWEEN_PINGS;
              }
            if (bReturn==true)
              {bReturn = sendPacket(_Sample,false);}
            }
          }
        }
      catch(Throwable _Ex)
        {
        // whatever we've caught, make sure we return false...
        bReturn=false;
        if (Collector.LoggingEnabledExceptions==true)
          {
          Collector.writeToLog("AppTraceDaemonThread.sendTraceData() catches exception " + _Ex.toString());
          _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
          }
        }
      return bReturn;
      }
      
    public void traceStarting()
      {
      // do nothing; we need the implementation inherited from AppTraceConnectionHandler
      // interface, but we have no use for this at the moment.
      }
      
    public void traceIsDone()
      {
      // we are notified that application tracing is complete.
      // Mark that we're done with our trace, so we can handle disconnects properly, and tell
      // the client with the end sample, flushing the trace samples still buffered.
      AppTraceIsActive = false;
      SocketConnection Connection = MyClientConnection;
      if (Connection != null)
        {Connection.send(new EndAppTraceSample().getByteArray(),true);}
      }
      
    private boolean sendPacket(TransportableData _Packet,boolean _ShouldFlush)
      {
     
      // and send the packet out.
      byte[] Buffer = _Packet.getByteArray();
      return MyClientConnection.send(Buffer,_ShouldFlush);
      }
  
  /**
  * This method handles the processing of an EnableInstrumentationRequest
  **/
  private final boolean handleEnableInstrumentationRequest(EnableInstrumentationRequest _Request)
    {
    boolean bReturn = false;
    // this request is supposed to limit the scope of instrumentation.  If null is returned
    // for both the workload types and class masks, then clear all active activations.  Otherwise, add a regular
    // new activation...
    String Types = _Request.getWorkloadTypes();
    String ClassMasks = _Request.getWorkloadClassMasks();
    byte InstrumentationLevel = _Request.getInstrumentationLevel();
    Collector theCollector = Collector.getCollector();
    Response MyResponse = new Response(2,0L);
    if (theCollector!=null)
      {
      if (Types==null && ClassMasks==null)
        {theCollector.stopAllCollection();}
      else
        {
        try
          {theCollector.newCollectionActivation(Types,ClassMasks,InstrumentationLevel,false);}
         catch(InvalidRequest _Ex)
           {MyResponse = new Response(1,_Ex.getReturnCode(),_Ex.getAssociatedString());}
        }
      }
    MyResponse.setCorrelatorId(_Request.getCorrelatorId());
    bReturn = sendPacket(MyResponse,true);
    return bReturn;
    }
  
  /**
  * This method handles the processing of a StopAppTrace request
  **/
  private final boolean handleStopAppTraceRequest(StopAppTrace _Request)
    {
    boolean bReturn = false;

    Collector theCollector = Collector.getCollector();
    int ResponseToSend = 2;
    if (theCollector!=null)
      {
      theCollector.stopAppTrace();
      AppTraceIsActive = false;
      }
    Response MyResponse = new Response(ResponseToSend,0L);
    MyResponse.setCorrelatorId(_Request.getCorrelatorId());
    bReturn = sendPacket(MyResponse,true);
    return bReturn;
    }
  
  /**
  * This method handles the processing of an RequestSerializedParsedControlFile.  This returns the
  * ParsedControlFile that is used by the agent, serialized.
  **/
  private final boolean handleGetSerializedParsedControlFileRequest(RequestSerializedParsedControlFile _Request)
    {
    // this request is supposed to take the parsed control file that is built from the user's control file, get the serialized 
    // byte array from it, and return it to them.
    Response MyResponse=null;
    try
      {
      ParsedControlFile UserControlFile = ParsedControlFile.getMainParsedControlFile(true).getMergedParsedControlFile();
      byte[] SerializedUserParsedControlFile = UserControlFile.getSerializedByteArray();
      MyResponse =new Response(2,0L);
      MyResponse.setValue(1130,SerializedUserParsedControlFile);
      }
    catch(Throwable _Ex)
      {
      if (Collector.LoggingEnabledExceptions==true)
        {
        Collector.writeToLog("AppTraceDaemonThread.handleGetSerializedParsedControlFileRequest catches exception " + _Ex.toString());
        _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
        }
      MyResponse=new Response(1,61L);
      }
    MyResponse.setCorrelatorId(_Request.getCorrelatorId());
    return sendPacket(MyResponse,true);
    }
    
  /**
  * This method handles the processing of an RequestClassInfo.  This returns a summary of the methods used in the
  * class that they asked for information on.
  **/
  private final boolean handleGetClassInfoRequest(RequestClassInfo _Request)
    {
    // this request takes the classname that is passed to us (full dotted pathname of the class), and returns
    // a compact list of the methods and any superclasses for the class.
    Response MyResponse=null;
    try
      {
      String ClassName = _Request.getClassName();
      Collector TheCollector = Collector.getCollector();
      Class TheClass = TheCollector.getClassForName(ClassName);
      if (TheClass!=null)
        {
        int InstrumentType=0;
        int SystemOrUserClassType=1;
        CodeInstrumenterResult ResultObject=TheCollector.getCodeInstrumenterResultForClass(ClassName);
        if (ResultObject!=null)
          {
          InstrumentType = ResultObject.getInstrumenterClassType();
          SystemOrUserClassType =ResultObject.getSystemOrUserClassType();
          }
        StringBuffer SuperClassNames = new StringBuffer();
        StringBuffer MethodNames = new StringBuffer();
        Class NextClass=TheClass;
        // NOTE: we only return superclasses for the implementation class, and not for any 
        // interfaces it may implement !!!!!!
        while( (NextClass=NextClass.getSuperclass())!=null)
          {
          if (SuperClassNames.length()>0)
            {SuperClassNames.append(',');}
          SuperClassNames.append(NextClass.getName());
          }
        // now, get the methods for the class
        Method[] ClassMethods = TheClass.getDeclaredMethods();
        for(int i=0;i<ClassMethods.length;i++)
          {
          // and, build up a comma delimited list of method names used by the class
          if (MethodNames.length()>0)
            {MethodNames.append(',');}
          MethodNames.append(ClassMethods[i].getName());
          MethodNames.append("{" + createSignature(ClassMethods[i]) +"}");
          }
        MyResponse=new Response(2,0L);
        MyResponse.setValue(1140,ClassName);
        MyResponse.setValue(1145,InstrumentType);
        MyResponse.setValue(1146,SuperClassNames.toString());
        MyResponse.setValue(1147,MethodNames.toString());
        MyResponse.setValue(1148,SystemOrUserClassType);
        }
      else
        {MyResponse=new Response(1,121L);}
      }
    catch(Throwable _Ex)
      {
      if (Collector.LoggingEnabledExceptions==true)
        {
        Collector.writeToLog("AppTraceDaemonThread.handleGetClassInfoRequest catches exception " + _Ex.toString());
        _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
        }
      MyResponse=new Response(1,61L);
      }
    MyResponse.setCorrelatorId(_Request.getCorrelatorId());
    return sendPacket(MyResponse,true);
    }
    
  /**
  * This method creates the signature of a Method, as passed to it.
  **/
  public static String createSignature(Method _Method)
    {
    StringBuffer ReturnSB = new StringBuffer();
    ReturnSB.append('(');
    Class[] ParmTypes = _Method.getParameterTypes();
    for(int i=0;i<ParmTypes.length;i++)
      {
      String TypeString =getStringForClass(ParmTypes[i]);
      ReturnSB.append(TypeString);
      }
    ReturnSB.append(')');
    ReturnSB.append( getStringForClass(_Method.getReturnType()) );
    return ReturnSB.toString();
    }
    
  /**
  * This method returns the String representing the Class passed to it.
  **/
  private static String getStringForClass(Class _TypeClass)
    {
    String ClassString=null;
    if (_TypeClass==Void.TYPE)
      {ClassString="V";}
    else if (_TypeClass==Boolean.TYPE)
      {ClassString="Z";}
    else if (_TypeClass==Byte.TYPE)
      {ClassString="B";}
    else if (_TypeClass==Character.TYPE)
      {ClassString="C";}
    else if (_TypeClass==Double.TYPE)
      {ClassString="D";}
    else if (_TypeClass==Float.TYPE)
      {ClassString="F";}
    else if (_TypeClass==Integer.TYPE)
      {ClassString="I";}
    else if (_TypeClass==Long.TYPE)
      {ClassString="J";}
    else if (_TypeClass==Short.TYPE)
      {ClassString="S";}
    else if (_TypeClass.isArray()==false)
      {ClassString = "L" + _TypeClass.getName() +";";}
    else
      {
      ClassString = "[" + getStringForClass(_TypeClass.getComponentType());
      }
    return ClassString;
    }

  public void notifyShutdownInProgress()
    {
    // this is called when the agent JVM decides it's going to shut itself down.  In this case,
    // we just shutdown the daemon thread.
    shutdown();
    }
  
  }
