package com.rallanix.kwe.workanalysis;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.Socket;

public abstract class HookMethods
{
  private static void processJcaManagedConnectionGetXAResourceExit(Object _ManConn, InstrumentedStack _Stack)
  {
    Collector theCollector = Collector.getCollector();
    // A null stack is replaced by the one for the current thread, so this must run on the thread
    // that entered the hooked method.
    if (_Stack == null)
      _Stack = theCollector.findStackForThisThread();

    //Only account for the delay once if the same method type is already on the stack
    if (_Stack.duplicateMethodTypeOnStack(1))
    {
      methodExit(_ManConn, 0, "", "", _Stack, false);
    }
    else
    {
      String delayMajorName = "";
      String delayMinorName = "";
      RememberedJCAManagedConnection remManConn = null;

      try
      {
        if (Collector.LoggingEnabled)
          Collector.writeToLog("JCA Delay. ManagedConnection.GetXAResource");

        // No lock is taken for the lookup. A null result keeps both names empty, but the exit is
        // still recorded as type 56.
        remManConn = (RememberedJCAManagedConnection) theCollector.findRememberedObject(_ManConn, false);

        if (remManConn != null)
        {
          delayMajorName = remManConn.getJcaDelayMajorName();
          // The minor name is asked for with the same type code that methodExit gets below, so
          // change both together.
          delayMinorName = remManConn.getJcaDelayMinorName(56);
        }

        methodExit(_ManConn, 56, delayMajorName, delayMinorName, _Stack, false);
      }
      catch (Exception Ex)
      {
        // Only Exception is caught here, so an Error from the lookup or from methodExit reaches
        // the caller. The log lines are written only when exception logging is on.
        if (Collector.LoggingEnabledExceptions)
        {
          Collector.writeToLog("processJcaManagedConnectionGetXAResourceExit failed RememberedJCAConnection retrieval");
          Collector.writeToLog(Collector.getStringForObject(Ex));
        }
      }
    }
  }

  private static void processJcaManagedConnectionCleanupExit(Object _ManConn, InstrumentedStack _Stack)
  {
    Collector theCollector = Collector.getCollector();
    if (_Stack == null)
      _Stack = theCollector.findStackForThisThread();

    // As in the GetXAResource exit, a nested call of the same type exits as type 0 with empty
    // names, so the delay is counted once.
    if (_Stack.duplicateMethodTypeOnStack(1))
    {
      methodExit(_ManConn, 0, "", "", _Stack, false);
    }
    else
    {
      String delayMajorName = "";
      String delayMinorName = "";
      RememberedJCAManagedConnection remManConn = null;

      try
      {
        if (Collector.LoggingEnabled)
          Collector.writeToLog("JCA Delay. ManagedConnection.Cleanup");

        remManConn = (RememberedJCAManagedConnection) theCollector.findRememberedObject(_ManConn, false);

        if (remManConn != null)
        {
          delayMajorName = remManConn.getJcaDelayMajorName();
          delayMinorName = remManConn.getJcaDelayMinorName(58);
        }

        methodExit(_ManConn, 58, delayMajorName, delayMinorName, _Stack, false);
      }
      catch (Exception Ex)
      {
        if (Collector.LoggingEnabledExceptions)
        {
          Collector.writeToLog("processJcaManagedConnectionCleanupExit failed RememberedJCAConnection retrieval");
          Collector.writeToLog(Collector.getStringForObject(Ex));
        }
      }
    }
  }

  private static void processJcaManagedConnectionDestroyExit(Object _ManConn, InstrumentedStack _Stack)
  {
    Collector theCollector = Collector.getCollector();
    if (_Stack == null)
      _Stack = theCollector.findStackForThisThread();

    if (_Stack.duplicateMethodTypeOnStack(1))
    {
      methodExit(_ManConn, 0, "", "", _Stack, false);
    }
    else
    {
      String delayMajorName = "";
      String delayMinorName = "";
      RememberedJCAManagedConnection remManConn = null;

      try
      {
        if (Collector.LoggingEnabled)
          Collector.writeToLog("JCA Delay. ManagedConnection.Destroy");

        remManConn = (RememberedJCAManagedConnection) theCollector.findRememberedObject(_ManConn, false);

        if (remManConn != null)
        {
          delayMajorName = remManConn.getJcaDelayMajorName();
          delayMinorName = remManConn.getJcaDelayMinorName(59);

          if (_ManConn != null)
          {
            // The connection is forgotten only when a remembered entry was found, and only after
            // both delay names have been copied out of it. The lock flag is false here.
            theCollector.forgetThis(_ManConn, false /* No lock */);
          }
        }

        methodExit(_ManConn, 59, delayMajorName, delayMinorName, _Stack, false);
      }
      catch (Exception Ex)
      {
        if (Collector.LoggingEnabledExceptions)
        {
          Collector.writeToLog("processJcaManagedConnectionDestroyExit failed RememberedJCAConnection retrieval");
          Collector.writeToLog(Collector.getStringForObject(Ex));
        }
      }
    }
  }

  private static void processJcaSpiLocalTransactionBeginExit(Object _LocalTransaction, InstrumentedStack _Stack)
  {
    Collector theCollector = Collector.getCollector();
    if (_Stack == null)
      _Stack = theCollector.findStackForThisThread();

    // A nested LocalTransaction call of the same type exits as type 0, leaving the delay to the
    // outermost call.
    if (_Stack.duplicateMethodTypeOnStack(1))
    {
      methodExit(_LocalTransaction, 0, "", "", _Stack, false);
    }
    else
    {
      String delayMajorName = "";
      String delayMinorName = "";
      RememberedJCAManagedConnection remManConn = null;

      try
      {
        if (Collector.LoggingEnabled)
          Collector.writeToLog("JCA Delay. SPI LocalTransaction.Begin");

        // The local transaction object is the lookup key, yet the value found is cast to
        // RememberedJCAManagedConnection. Any other remembered type throws ClassCastException,
        // which lands in the catch below.
        remManConn = (RememberedJCAManagedConnection) theCollector.findRememberedObject(_LocalTransaction, false);

        if (remManConn != null)
        {
          delayMajorName = remManConn.getJcaDelayMajorName();
          delayMinorName = remManConn.getJcaDelayMinorName(60);
        }

        methodExit(_LocalTransaction, 60, delayMajorName, delayMinorName, _Stack, false);
      }
      catch (Exception Ex)
      {
        if (Collector.LoggingEnabledExceptions)
        {
          Collector.writeToLog("jcaLocalTransactionBeginExit failed RememberedJCAConnection retrieval");
          Collector.writeToLog(Collector.getStringForObject(Ex));
        }
      }
    }
  }

  private static void processJcaSpiLocalTransactionCommitExit(Object _LocalTransaction, InstrumentedStack _Stack)
  {
    Collector theCollector = Collector.getCollector();
    if (_Stack == null)
      _Stack = theCollector.findStackForThisThread();

    if (_Stack.duplicateMethodTypeOnStack(1))
    {
      methodExit(_LocalTransaction, 0, "", "", _Stack, false);
    }
    else
    {
      String delayMajorName = "";
      String delayMinorName = "";
      RememberedJCAManagedConnection remManConn = null;

      try
      {
        if (Collector.LoggingEnabled)
          Collector.writeToLog("JCA Delay. SPI LocalTransaction.Commit");

        remManConn = (RememberedJCAManagedConnection) theCollector.findRememberedObject(_LocalTransaction, false);

        if (remManConn != null)
        {
          delayMajorName = remManConn.getJcaDelayMajorName();
          delayMinorName = remManConn.getJcaDelayMinorName(61);
        }

        methodExit(_LocalTransaction, 61, delayMajorName, delayMinorName, _Stack, false);
      }
      catch (Exception Ex)
      {
        if (Collector.LoggingEnabledExceptions)
        {
          Collector.writeToLog("processJcaSpiLocalTransactionCommitExit failed RememberedJCAConnection retrieval");
          Collector.writeToLog(Collector.getStringForObject(Ex));
        }
      }
    }
  }

  private static void processJcaSpiLocalTransactionRollbackExit(Object _LocalTransaction, InstrumentedStack _Stack)
  {
    Collector theCollector = Collector.getCollector();
    if (_Stack == null)
      _Stack = theCollector.findStackForThisThread();

    if (_Stack.duplicateMethodTypeOnStack(1))
    {
      methodExit(_LocalTransaction, 0, "", "", _Stack, false);
    }
    else
    {
      String delayMajorName = "";
      String delayMinorName = "";
      RememberedJCAManagedConnection remManConn = null;

      try
      {
        if (Collector.LoggingEnabled)
          Collector.writeToLog("JCA Delay. SPI LocalTransaction.Rollback");

        remManConn = (RememberedJCAManagedConnection) theCollector.findRememberedObject(_LocalTransaction, false);

        if (remManConn != null)
        {
          delayMajorName = remManConn.getJcaDelayMajorName();
          delayMinorName = remManConn.getJcaDelayMinorName(62);
        }

        methodExit(_LocalTransaction, 62, delayMajorName, delayMinorName, _Stack, false);
      }
      catch (Exception Ex)
      {
        if (Collector.LoggingEnabledExceptions)
        {
          Collector.writeToLog("processJcaSpiLocalTransactionRollbackExit failed RememberedJCAConnection retrieval");
          Collector.writeToLog(Collector.getStringForObject(Ex));
        }
      }
    }
  }

  public static void jtaTranCommitExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      // The hook's own argument is not used. The token kept on the current stack entry is passed
      // instead, and the process method ignores it too, always exiting with a null object and
      // empty names.
      processJtaTranCommitExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    }
    catch (Throwable t)
    {
      // Throwable is caught here, so what reaches the hooked method is left to
      // handleHookException.
      handleHookException(t);
    }
  }

  private static void processJtaTranCommitExit(Object transaction, InstrumentedStack _Stack)
  {
    String delayMajorName = "";
    String delayMinorName = "";

    methodExit(null, 33, delayMajorName, delayMinorName, _Stack, false /* IsException */);
  }

  public static void jtaTranmgrBeginExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJtaTranmgrBeginExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processJtaTranmgrBeginExit(Object transactionManager, InstrumentedStack _Stack)
  {
    String delayMajorName = "";
    String delayMinorName = "";

    methodExit(null, 36, delayMajorName, delayMinorName, _Stack, false /* IsException */);
  }

  public static void jtaTranmgrCommitExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJtaTranmgrCommitExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processJtaTranmgrCommitExit(Object transactionManager, InstrumentedStack _Stack)
  {
    String delayMajorName = "";
    String delayMinorName = "";

    methodExit(null, 37, delayMajorName, delayMinorName, _Stack, false /* IsException */);
  }

  public static void jtaTranmgrResumeExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      // Resume passes both stored tokens, yet only its type code reaches methodExit.
      processJtaTranmgrResumeExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processJtaTranmgrResumeExit(Object transactionManager, Object transaction, InstrumentedStack _Stack)
  {
    String delayMajorName = "";
    String delayMinorName = "";

    methodExit(null, 38, delayMajorName, delayMinorName, _Stack, false /* IsException */);
  }

  public static void jtaTranmgrRollbackExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJtaTranmgrRollbackExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processJtaTranmgrRollbackExit(Object transactionManager, InstrumentedStack _Stack)
  {
    String delayMajorName = "";
    String delayMinorName = "";

    methodExit(null, 39, delayMajorName, delayMinorName, _Stack, false /* IsException */);
  }

  public static void jtaTranRegisterExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJtaTranRegisterExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processJtaTranRegisterExit(Object transaction, InstrumentedStack _Stack)
  {
    String delayMajorName = "";
    String delayMinorName = "";

    methodExit(null, 34, delayMajorName, delayMinorName, _Stack, false /* IsException */);
  }

  public static void jtaTranRollbackExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJtaTranRollbackExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processJtaTranRollbackExit(Object transaction, InstrumentedStack _Stack)
  {
    String delayMajorName = "";
    String delayMinorName = "";

    methodExit(null, 35, delayMajorName, delayMinorName, _Stack, false /* IsException */);
  }

  public static void jtaUsertranBeginExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJtaUsertranBeginExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processJtaUsertranBeginExit(Object userTransaction, InstrumentedStack _Stack)
  {
    String delayMajorName = "";
    String delayMinorName = "";

    methodExit(null, 40, delayMajorName, delayMinorName, _Stack, false /* IsException */);
  }

  public static void jtaUsertranCommitExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJtaUsertranCommitExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processJtaUsertranCommitExit(Object userTransaction, InstrumentedStack _Stack)
  {
    String delayMajorName = "";
    String delayMinorName = "";

    methodExit(null, 41, delayMajorName, delayMinorName, _Stack, false /* IsException */);
  }

  public static void jtaUsertranRollbackExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJtaUsertranRollbackExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processJtaUsertranRollbackExit(Object userTransaction, InstrumentedStack _Stack)
  {
    String delayMajorName = "";
    String delayMinorName = "";

    methodExit(null, 42, delayMajorName, delayMinorName, _Stack, false /* IsException */);
  }

  public static void remoteEJBMethodExit(Object _Obj, String _InterfaceName)
  {
    // The interface name becomes the major name and the minor name is null. The other EJB and
    // servlet exits pass null and an empty string.
    methodExit(_Obj, 12, _InterfaceName, null);
  }

  public static void servletDoGetExit(Object _Obj)
  {
    methodExit(_Obj, 13, null, "");
  }

  public static void servletRequestGetSessionExit(Object _Session)
  {
    try
    {
      Collector theCollector = Collector.getCollector();

      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      Object _Request = theCollector.getCurrentToken(CurrentStack);
      processServletRequestGetSessionExit(_Request, _Session, CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  public static void sessionEJBActivateExit(Object _Obj)
  {
    methodExit(_Obj, 2, null, "");
  }

  public static void sessionEJBCreateExit(Object _Obj)
  {
    methodExit(_Obj, 7, null, "");
  }

  public static void sessionEJBMethodExit(Object _Obj)
  {
    methodExit(_Obj, 8, null, null);
  }

  public static void sessionEJBPassivateExit(Object _Obj)
  {
    methodExit(_Obj, 3, null, "");
  }

  public static void sessionEJBRemoveExit(Object _Obj)
  {
    try
    {
      Collector TheCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();

      // The bean is the token stored on entry, not _Obj. It is read and forgotten before
      // methodExit is called.
      Object Bean = TheCollector.getCurrentToken(CurrentStack);
      TheCollector.forgetThis(Bean);

      methodExit(_Obj, 6, null, "", CurrentStack, false);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  public static void sessionInvalidateExit(Object _Obj)
  {
    try
    {
      Collector TheCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();

      Object theSession = TheCollector.getCurrentToken(CurrentStack);
      processSessionInvalidateExit(theSession, CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processSessionInvalidateExit(Object theSession, InstrumentedStack _Stack)
  {
    try
    {
      Collector TheCollector = Collector.getCollector();

      // The session is forgotten from rememberedHTTPSessions under the lock. The exit is recorded
      // as type 0 with no object.
      TheCollector.forgetThis(theSession /* HttpSession */, true /* Lock */, TheCollector.rememberedHTTPSessions);

      methodExit(null, 0, "", "", _Stack, false /* IsException */);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  public static void sessionSetAttributeExit(Object _Obj)
  {
    try
    {
      Collector TheCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();

      Object theSession = TheCollector.getCurrentToken(CurrentStack);

      processSessionSetAttributeExit(theSession, CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processSessionSetAttributeExit(Object theSession, InstrumentedStack _Stack)
  {
    try
    {
      Collector TheCollector = Collector.getCollector();

      RememberedHttpSession rememberedSession = (RememberedHttpSession) TheCollector.findRememberedObject(theSession, true /* Lock */, TheCollector.rememberedHTTPSessions);

      // DummyRememberedHttpSession is compared by identity and never counted. Only a real entry
      // recounts its associated objects after setAttribute.
      if (rememberedSession != null && rememberedSession != Collector.DummyRememberedHttpSession)
        rememberedSession.countAssociatedObjects(theSession);

      methodExit(null, 0, "", "", _Stack, false /* IsException */);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  public static boolean setEJBContextEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object _Context)
  {
    InstrumentedMethodEntry IMEntry = null;
    try
    {
      // With no context, the argument text is the literal "null".
      String ArgumentString = "null";
      if (_Context != null)
        ArgumentString = Collector.getStringForObject(_Context);

      IMEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);

      //Keep the EJB and its context for setEJBContextExit
      if (IMEntry != null)
      {
        IMEntry.setToken(_Obj);
        IMEntry.setToken2(_Context);
      }
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }

    // True only when methodEntry returned an entry. A failure anywhere above returns false after
    // handleHookException.
    return (IMEntry != null);
  }

  public static void setEJBContextExit(Object _Obj)
  {
    try
    {
      Collector TheCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();

      Object theEJB = TheCollector.getCurrentToken(CurrentStack);
      Object theContext = TheCollector.getCurrentToken2(CurrentStack);

      //Replace any earlier association of this EJB with a weak reference to its context
      TheCollector.forgetThis(theEJB /* EJB */, false);

      // Holding the context through a WeakReference lets it be garbage-collected while the EJB
      // stays remembered, so a later lookup may find a cleared reference.
      TheCollector.rememberThis(theEJB /* EJB */, new WeakReference(theContext), false, false);

      methodExit(_Obj, 0, "", "", CurrentStack, false);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  public static void socketGetInputStreamExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      // The socket is the token saved on entry, and _Obj is the stream just returned. A token that
      // is not a Socket throws ClassCastException, which is caught below.
      Socket ObjAsSocket = (Socket) theCollector.getCurrentToken(CurrentStack);
      processSocketGetInputStreamExit(ObjAsSocket, _Obj, CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processSocketGetInputStreamExit(Socket socket, Object _Obj, InstrumentedStack _Stack)
  {
    Collector theCollector = Collector.getCollector();

    //Remember returned object for socketRead/socketWrite
    //If it doesn't already exist
    if (_Obj != null && theCollector.findRememberedObject(_Obj) == null)
    {
      // The socket must be non-null here. A null token throws NullPointerException, which the
      // calling hook catches.
      InetAddress IAddress = socket.getInetAddress();
      // The text is the address plus the local and remote ports. For example, local port 51234 and
      // remote port 8080 give "<address text>(51234/8080)". A stream already remembered keeps its
      // first text.
      String InetAddressAsString = new String(Collector.getStringForObject(IAddress) + "(" + socket.getLocalPort() + "/" + socket.getPort() + ")");
      theCollector.rememberThis(_Obj, InetAddressAsString);
    }
    methodExit(_Obj, 0, "", "", _Stack, false);
  }

  public static void socketGetOutputStreamExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      Socket ObjAsSocket = (Socket) theCollector.getCurrentToken(CurrentStack);
      processSocketGetOutputStreamExit(ObjAsSocket, _Obj, CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  /**
   * Unlike the input-side method, this one is public and has no catch of its own, so a direct
   * caller gets any exception.
   */
  public static void processSocketGetOutputStreamExit(Socket socket, Object _Obj, InstrumentedStack _Stack)
  {
    Collector theCollector = Collector.getCollector();

    //Remember returned object for socketRead/socketWrite
    //If it doesn't already exist
    if (_Obj != null && theCollector.findRememberedObject(_Obj) == null)
    {
      InetAddress IAddress = socket.getInetAddress();
      String InetAddressAsString = new String(Collector.getStringForObject(IAddress) + "(" + socket.getLocalPort() + "/" + socket.getPort() + ")");
      theCollector.rememberThis(_Obj, InetAddressAsString);
    }
    methodExit(_Obj, 0, "", "", _Stack, false);
  }

  public static void socketReadExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      Object inputStream = theCollector.getCurrentToken(CurrentStack);

      processSocketReadExit(inputStream, CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processSocketReadExit(Object inputStream, InstrumentedStack _Stack)
  {
    try
    {
      Collector theCollector = Collector.getCollector();

      //May not have been able to save remote address for this inputStream in getInputStream

      String INetAddressAsString = (String) theCollector.findRememberedObject(inputStream);

      // A stream that was never remembered gives an empty major name rather than null. A
      // remembered value that is not a String throws ClassCastException, which is caught below.
      if (INetAddressAsString == null)
        INetAddressAsString = "";

      // Reads exit as type 31 and writes as type 32, both with no object.
      methodExit(null, 31, INetAddressAsString, "", _Stack, false /* IsException */);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  public static void socketWriteExit(Object _Obj)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      Object outputStream = theCollector.getCurrentToken(CurrentStack);

      processSocketWriteExit(outputStream, CurrentStack);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

  private static void processSocketWriteExit(Object outputStream, InstrumentedStack _Stack)
  {
    try
    {
      Collector theCollector = Collector.getCollector();

      //May not have been able to save remote address for this outputStream in getOutputStream

      String INetAddressAsString = (String) theCollector.findRememberedObject(outputStream);

      if (INetAddressAsString == null)
        INetAddressAsString = "";

      methodExit(null, 32, INetAddressAsString, "", _Stack, false /* IsException */);
    }
    catch (Throwable t)
    {
      handleHookException(t);
    }
  }

}
