package com.rallanix.kwe.workanalysis;
import com.rallanix.kwe.instrument.ClassLoaderHook;
import com.rallanix.kwe.instrument.CodeInstrumenterResult;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.naming.Context;

/**
 * Static hooks that instrumented code calls in place of, or around, selected JMS, JNDI, class
 * loader and application server methods. A replaced call is made reflectively on the real target.
 * If it fails, the failure is reported under the same method type number used at entry and then
 * rethrown. Exit processing runs only after success, and failures inside that bookkeeping go to
 * handleHookException instead of reaching the application.
 */
public abstract class HookMethods 
{
  /**
   * Method types that count as an enclosing getSession entry. processServletRequestGetSessionExit
   * skips session bookkeeping when the stack already holds one of them.
   */
  private static final int[]   GETSESSION_METHODTYPE_INT_ARRAY        =
  {
		210
  };
  
 /**
  * Instead of invoking QueueSession.createReceiver(Queue, String) method, the instrumented code calls
  * this method.
  */
  public static Object hookQueueSessionCreateReceiver2(QueueSession _Obj,
                                                       Queue _Queue,
                                                       String _MessageSelector)
          throws Throwable
  {
    // Entry is recorded under type 162 before the real call, so it exists even if createReceiver
    // throws. exceptionThrown below uses the same number.
    methodEntry(162,
                "javax.jms.QueueSession","createReceiver","",_Obj,true);

    Object ToReturn = null;
    try
    {
      // getMethod matches on the runtime classes of the session and the arguments. A null queue or
      // selector throws NullPointerException here, which goes through the same report-and-rethrow
      // path as any other failure.
      Class SessionClass = _Obj.getClass();
      Class[] ParmClasses = new Class[2];
      ParmClasses[0] = _Queue.getClass();
      ParmClasses[1] = _MessageSelector.getClass();
      Method createReceiverMethod = SessionClass.getMethod("createReceiver",ParmClasses);
      Object[] ParmObjects = new Object[2];
      ParmObjects[0] = _Queue;
      ParmObjects[1] = _MessageSelector;
      ToReturn = createReceiverMethod.invoke(_Obj, ParmObjects);
    }
    catch (Throwable e)
    {
      // No failure is swallowed. A lookup failure is logged, every failure is reported through
      // exceptionThrown, and the caller then receives the exception.
      Throwable _Ex = e;
      if (_Ex instanceof NoSuchMethodException)
      {
        if (Collector.LoggingEnabledExceptions) Collector.writeToLog("Unable to invoke createReceiver method for class javax.jms.QueueSession");
      }
      // Here we catch InvocationTargetException and unwrap it. This facilitates
      // re-throwing the user's exeception instead of re-throwing InvocationTargetException.
      exceptionThrown(_Ex,162,null);

      // re-throw the user's exception, not InvocationTargetException.
      if (_Ex instanceof InvocationTargetException)
      {
        InvocationTargetException ITE = ((InvocationTargetException)_Ex);
        // Unwraps only when a target exception is present. Otherwise the InvocationTargetException
        // itself is rethrown.
        if (ITE.getTargetException() != null)
        {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    // Reached only after a successful call, because the catch above always throws. The exit
    // bookkeeping has its own try, so a failure there cannot replace the returned receiver.
    try
    {
      processJmsSessionCreateReceiverExit((java.lang.Object)_Obj, (java.lang.Object)_Queue,
                                          (java.lang.Object)ToReturn,
      Collector.getCollector().findStackForThisThread());
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
    return ToReturn;
  }

 /**
  * Instead of invoking QueueSession.createSender(Queue) method, the instrumented code calls
  * this method.
  */
  public static Object hookQueueSessionCreateSender(QueueSession _Obj,
                                                    Queue _Queue)
          throws Throwable
  {
    // Entry is recorded under type 163 before the call, matching the number passed to
    // exceptionThrown below.
    methodEntry(163,
                "javax.jms.QueueSession","createSender","",_Obj,true);

    Object ToReturn = null;
    try
    {
      Class SessionClass = _Obj.getClass();
      Class[] ParmClasses = new Class[1];
      ParmClasses[0] = _Queue.getClass();
      Method createSenderMethod = SessionClass.getMethod("createSender",ParmClasses);
      Object[] ParmObjects = new Object[1];
      ParmObjects[0] = _Queue;
      ToReturn = createSenderMethod.invoke(_Obj, ParmObjects);
    }
    catch (Throwable e)
    {
      Throwable _Ex = e;
      if (_Ex instanceof NoSuchMethodException)
      {
        if (Collector.LoggingEnabledExceptions) Collector.writeToLog("Unable to invoke createSender method for class javax.jms.QueueSession");
      }
      // Here we catch InvocationTargetException and unwrap it. This facilitates
      // re-throwing the user's exeception instead of re-throwing InvocationTargetException.
      exceptionThrown(_Ex,163,null);

      // re-throw the user's exception, not InvocationTargetException.
      if (_Ex instanceof InvocationTargetException)
      {
        InvocationTargetException ITE = ((InvocationTargetException)_Ex);
        if (ITE.getTargetException() != null)
        {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try
    {
      processJmsSessionCreateSenderExit((java.lang.Object)_Obj, (java.lang.Object)_Queue,
              (java.lang.Object)ToReturn,
      Collector.getCollector().findStackForThisThread());
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
    return ToReturn;
  }

 /**
  * Exit from method which gets a session in an HTTP request.
  *
  * @param _Request  the servlet request object
  * @param _Session  the session which is returned by ServletRequest.getSession().
  * @param _Stack    the InstrumentedStack for this thread.
  */
  public static void processServletRequestGetSessionExit(Object _Request,
                                                         Object _Session,
                                                         InstrumentedStack _Stack)
  {
    // Session bookkeeping is skipped when a getSession-type entry is already on this thread's
    // stack. methodExit below runs in either case.
    if (_Stack.foundMethodtypeMatching(0,
                                       GETSESSION_METHODTYPE_INT_ARRAY) == null)
    {
      if (_Session != null)
      {
        Collector TheCollector = Collector.getCollector();
        RememberedHttpSession TheRememberedSession =
                (RememberedHttpSession)TheCollector.findRememberedObject(_Session,true,TheCollector.rememberedHTTPSessions);
        // A null result means the session is not yet remembered, so it is defined. The
        // DummyRememberedHttpSession marker is neither redefined nor marked accessed.
        if (TheRememberedSession == null)
        {
          TheCollector.defineNewSession(_Stack,_Session);
        }
        else if (TheRememberedSession != Collector.DummyRememberedHttpSession)
        {
          TheRememberedSession.accessed();
        }
      }
    }
    methodExit(_Session,0,"","",_Stack,false);
  }

  public static boolean ejbHomeMethodEntry(int _MethodType,
                                           String _ClassName,
                                           String _MethodName,
                                           String _Parms,
                                           Object _Obj,
                                           String _InterfaceName)
  {
    InstrumentedMethodEntry IEntry = methodEntry(_MethodType,_ClassName,
                                                   _MethodName,_Parms,_Obj);
    // Returns true only when methodEntry created an entry.
    return (IEntry != null);
  }

  public static boolean remoteEJBMethodEntry(int _MethodType,
                                             String _ClassName,
                                             String _MethodName,
                                             String _Parms,
                                             Object _Obj,
                                             String _InterfaceName,
                                             Object[] _Arguments)
  {
    InstrumentedMethodEntry IMEntry = null;
    try
    {
      Collector TheCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();
	  // The argument text is built with the current stack, so the stack is fetched first.
	  IMEntry = 
          TheCollector.methodEntry(_MethodType,_ClassName,_MethodName,_Parms,_Obj,CurrentStack,
                                   createStringFromObjectArray(_Arguments,CurrentStack),
                                   false,
                                   null);
      // Arguments are tracked only when an entry was created, object tracking is enabled and there
      // are arguments.
      if ((IMEntry != null) &&
          (TheCollector.ObjectTrackingIsEnabled) &&
          (_Arguments != null) )
      {
        IMEntry.trackObjects(_Arguments);
      }
    }
    catch (Throwable e)
    {
      // If trackObjects throws after the entry was created, the method still returns true because
      // IMEntry is already set.
      handleHookException(e);
    }
    return (IMEntry != null);
  }

  /**
   * This method is called from the code installed in the java.lang.ClassLoader class ,
   * on entry to the loadClass() method.
   *
   * @param _MethodType     the method type of the instrumented method.
   * @param _ClassName      the name of the class whose method is called.
   * @param _MethodName     the name of the method that is performing this action.
   * @param _Parms          the parameters of the method that is performing this action.
   * @param _Obj            the class loader on which the method was called.
   * @param _ClassNameToLoad the fully-qualified name of the class that is being loaded.
   *
   * @return true if a method entry was recorded, false otherwise.
   *
   */
  public static boolean classLoaderLoadClassEntry(int _MethodType,
                                                  String _ClassName,
                                                  String _MethodName,
                                                  String _Parms,
                                                  Object _Obj,
                                                  Object _ClassNameToLoad)
  {
    InstrumentedMethodEntry IEntry = null;
    try
    {
      IEntry = methodEntry(_MethodType,_ClassName,_MethodName,_Parms,_Obj);
      if (IEntry != null)
      {
        // Only a String is kept as the token. Anything else stores null, and
        // processClassLoaderLoadClassExit then logs an empty class name.
        if (_ClassNameToLoad instanceof String)
        {
          IEntry.setToken(_ClassNameToLoad);
        }
        else
        {
          IEntry.setToken(null);
        }
      }
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
    return (IEntry != null);
  }

  /**
   * This method is called from the code installed in the java.lang.ClassLoader class ,
   * on exit from the loadClass() method.
   *
   * @param _Object         an object returned from the method, or null.
   *
   */
  public static void classLoaderLoadClassExit(Object _Object)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      // The token is fetched as an argument, before methodExit runs inside
      // processClassLoaderLoadClassExit.
      processClassLoaderLoadClassExit(theCollector.getCurrentToken(CurrentStack),_Object,CurrentStack);
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
  }
  
 /**
  * Called instead of ClassLoader.defineClass(byte[], int, int); the class bytes are
  * instrumented before the class is defined.
  *
  * @param _Cl          the classLoader that is defining the class
  * @param _ClassBytes  byte array
  * @param _Offset      int of offset
  * @param _Length      int of length
  * @return the Class that was defined
  * @throws Throwable       an exception thrown by the Java Virtual Machine.
  */
  public static Class hookClassLoaderDefineClass(
   ClassLoader _Cl,
   byte[] _ClassBytes,
   int _Offset,
   int _Length)
           throws Throwable
  {
    // Entry is recorded under type 280, the same number every defineClass overload passes to
    // exceptionThrown.
    methodEntry(280,
            "java.lang.ClassLoader","defineClass","",null,true);

    Class ToReturn = null;
	byte[] NewClassBytes = null;
    CodeInstrumenterResult result = null;
	
	try
	{
		// Copies the _Length bytes starting at _Offset into a new array starting at index 0, so
		// the instrumenter sees exactly one class file. For example, offset 16 and length 1000
		// copy _ClassBytes[16..1015] into NewClassBytes[0..999].
		NewClassBytes = new byte[_Length];
		for(int i = 0; i < _Length; i++)
		{
			NewClassBytes[i] = _ClassBytes[i+_Offset];
		}
	    // This overload receives no class name, so the instrumenter is given an empty name.
	    result = ClassLoaderHook.getClassLoaderHook(true).instrumentClass("", NewClassBytes, true, _Cl);
		NewClassBytes = result.ByteCode;
	}
	catch (Throwable e)
	{
		// Instrumentation failed, so result stays null and NewClassBytes still holds the plain
		// copy of the caller's bytes. The class is then defined uninstrumented and is not
		// registered with the collector.
		handleHookException(e);
		for(int i = 0; i < _Length; i++)
		{
			NewClassBytes[i] = _ClassBytes[i+_Offset];
		}
	}


    try
    {
      Class ClassLoaderClass = Class.forName("java.lang.ClassLoader");
      Class[] ParmTypes = new Class[3];
      ParmTypes[0] = NewClassBytes.getClass();
      ParmTypes[1] = int.class;
      ParmTypes[2] = int.class;
      // defineClass is protected, so it is looked up on ClassLoader itself with getDeclaredMethod
      // and then made accessible. If access is refused, the failure takes the same
      // report-and-rethrow path below.
      Method defineClassMethod = ClassLoaderClass.getDeclaredMethod("defineClass",ParmTypes);
      defineClassMethod.setAccessible(true);
      Object[] Parms = new Object[3];
      Parms[0] = NewClassBytes;
      // Offset is 0 and length is the array length because NewClassBytes holds exactly the class
      // file. After instrumentation its length can differ from _Length.
      Parms[1] = new Integer(0);
      Parms[2] = new Integer(NewClassBytes.length);
      ToReturn = (Class)defineClassMethod.invoke(_Cl, Parms);
	  
	  // Only classes whose bytes were actually changed by the instrumenter are registered. This
	  // overload has no name argument, so the name is taken from the defined Class.
	  if(result != null && result.isClassInstrumented())
	  {
		Collector.getCollector().defineInstrumentedClass(ToReturn.getName(), ToReturn, result.getClassIndex(), result);
	  }
    }
    catch (Throwable e)
    {
      Throwable _Ex = e;
      if (_Ex instanceof NoSuchMethodException)
      {
        if (Collector.LoggingEnabledExceptions) Collector.writeToLog("Unable to invoke defineClass method for class java.lang.ClassLoader");
      }
      // Here we catch InvocationTargetException and unwrap it. This facilitates
      // re-throwing the user's exeception instead of re-throwing InvocationTargetException.
      exceptionThrown(_Ex,280,null);

      // re-throw the user's exception, not InvocationTargetException.
      if (_Ex instanceof InvocationTargetException)
      {
        InvocationTargetException ITE = ((InvocationTargetException)_Ex);
        if (ITE.getTargetException() != null)
        {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try
    {
      // Runs only after the class was defined. A failure here is handled and does not affect the
      // returned Class.
      processClassLoaderDefineClassExit((java.lang.Object)ToReturn,
      Collector.getCollector().findStackForThisThread());
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
    return ToReturn;
  }

 /**
  * Called instead of ClassLoader.defineClass(String, byte[], int, int); the class bytes are
  * instrumented before the class is defined.
  *
  * @param _Cl          the classLoader that is defining the class
  * @param _ClassName   the name of the class
  * @param _ClassBytes  byte array
  * @param _Offset      int of offset
  * @param _Length      int of length
  * @return the Class that was defined
  * @throws Throwable       an exception thrown by the Java Virtual Machine.
  */
  public static Class hookClassLoaderDefineClass(
   ClassLoader _Cl,
   String _ClassName,
   byte[] _ClassBytes,
   int _Offset,
   int _Length)
           throws Throwable
  {
    methodEntry(280,
            "java.lang.ClassLoader","defineClass","",_Cl,true);

    Class ToReturn = null;
	byte[] NewClassBytes = null;
    CodeInstrumenterResult result = null;
	
	try
	{
		NewClassBytes = new byte[_Length];
		for(int i = 0; i < _Length; i++)
		{
			NewClassBytes[i] = _ClassBytes[i+_Offset];
		}
	    // Instrumented under the caller-supplied name. On success NewClassBytes is replaced by the
	    // instrumenter's output.
	    result = ClassLoaderHook.getClassLoaderHook(true).instrumentClass(_ClassName, NewClassBytes, true, _Cl);
		NewClassBytes = result.ByteCode;
	}
	catch (Throwable e)
	{
		handleHookException(e);
		for(int i = 0; i < _Length; i++)
		{
			NewClassBytes[i] = _ClassBytes[i+_Offset];
		}
	}

    try
    {
      Class ClassLoaderClass = Class.forName("java.lang.ClassLoader");
      Class[] ParmTypes = new Class[4];
      // A null class name throws NullPointerException here, and it is rethrown to the caller after
      // being reported.
      ParmTypes[0] = _ClassName.getClass();
      ParmTypes[1] = NewClassBytes.getClass();
      ParmTypes[2] = int.class;
      ParmTypes[3] = int.class;
      Method defineClassMethod = ClassLoaderClass.getDeclaredMethod("defineClass",ParmTypes);
      defineClassMethod.setAccessible(true);
      Object[] Parms = new Object[4];
      Parms[0] = _ClassName;
      Parms[1] = NewClassBytes;
      Parms[2] = new Integer(0);
      Parms[3] = new Integer(NewClassBytes.length);
      ToReturn = (Class)defineClassMethod.invoke(_Cl,Parms);
	  if(result != null && result.isClassInstrumented())
	  {
		// Registered under the caller-supplied name, not the name read from the defined Class.
		Collector.getCollector().defineInstrumentedClass(_ClassName, ToReturn, result.getClassIndex(), result);
	  }
    }
    catch (Throwable e)
    {
      Throwable _Ex = e;
      if (_Ex instanceof NoSuchMethodException)
      {
        if (Collector.LoggingEnabledExceptions) Collector.writeToLog("Unable to invoke defineClass method for class java.lang.ClassLoader");
      }
      // Here we catch InvocationTargetException and unwrap it. This facilitates
      // re-throwing the user's exeception instead of re-throwing InvocationTargetException.
      exceptionThrown(_Ex,280,null);

      // re-throw the user's exception, not InvocationTargetException.
      if (_Ex instanceof InvocationTargetException)
      {
        InvocationTargetException ITE = ((InvocationTargetException)_Ex);
        if (ITE.getTargetException() != null)
        {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try
    {
      processClassLoaderDefineClassExit((java.lang.Object)ToReturn,Collector.getCollector().findStackForThisThread());
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
    return ToReturn;
  }

  /**
   * Called instead of ClassLoader.defineClass(String, byte[], int, int, ProtectionDomain);
   * the class bytes are instrumented before the class is defined.
   *
   * @param _Cl          the classLoader that is defining the class
   * @param _ClassName   the name of the class
   * @param _ClassBytes  byte array
   * @param _Offset      int of offset
   * @param _Length      int of length
   * @param _ProtectionDomain the ProtectionDomain passed into defineClass()
   * @return the Class that was defined
   * @throws Throwable       an exception thrown by the Java Virtual Machine.
   */
   public static Class hookClassLoaderDefineClass(
    ClassLoader _Cl,
    String _ClassName,
    byte[] _ClassBytes,
    int _Offset,
    int _Length, 
    ProtectionDomain _ProtectionDomain)
            throws Throwable
   {
     methodEntry(280,
             "java.lang.ClassLoader","defineClass","",_Cl,true);

     Class ToReturn = null;
 	byte[] NewClassBytes = null;
    CodeInstrumenterResult result = null;
 	
 	try
 	{
 		NewClassBytes = new byte[_Length];
 		for(int i = 0; i < _Length; i++)
 		{
 			NewClassBytes[i] = _ClassBytes[i+_Offset];
 		}
 	    result = ClassLoaderHook.getClassLoaderHook(true).instrumentClass(_ClassName, NewClassBytes, true, _Cl);
 		NewClassBytes = result.ByteCode;
 	}
 	catch (Throwable e)
 	{
 		handleHookException(e);
 		for(int i = 0; i < _Length; i++)
 		{
 			NewClassBytes[i] = _ClassBytes[i+_Offset];
 		}
 	}

     try
     {
       Class ClassLoaderClass = Class.forName("java.lang.ClassLoader");
       Class[] ParmTypes = new Class[5];
       ParmTypes[0] = _ClassName.getClass();
       ParmTypes[1] = NewClassBytes.getClass();
       ParmTypes[2] = int.class;
       ParmTypes[3] = int.class;
       // The ProtectionDomain is passed through unchanged. A null domain is accepted by
       // defineClass, which then uses its default domain.
       ParmTypes[4] = Class.forName("java.security.ProtectionDomain");
       Method defineClassMethod = ClassLoaderClass.getDeclaredMethod("defineClass",ParmTypes);
       defineClassMethod.setAccessible(true);
       Object[] Parms = new Object[5];
       Parms[0] = _ClassName;
       Parms[1] = NewClassBytes;
       Parms[2] = new Integer(0);
       Parms[3] = new Integer(NewClassBytes.length);
       Parms[4] = _ProtectionDomain;
       ToReturn = (Class)defineClassMethod.invoke(_Cl,Parms);
	   if(result != null && result.isClassInstrumented())
	   {
          // As in the other overloads, only instrumented classes are registered.
          Collector.getCollector().defineInstrumentedClass(_ClassName, ToReturn, result.getClassIndex(), result);
        }
     }
     catch (Throwable e)
     {
       Throwable _Ex = e;
       if (_Ex instanceof NoSuchMethodException)
       {
         if (Collector.LoggingEnabledExceptions) Collector.writeToLog("Unable to invoke defineClass method for class java.lang.ClassLoader");
       }
       // Here we catch InvocationTargetException and unwrap it. This facilitates
       // re-throwing the user's exeception instead of re-throwing InvocationTargetException.
       exceptionThrown(_Ex,280,null);

       // re-throw the user's exception, not InvocationTargetException.
       if (_Ex instanceof InvocationTargetException)
       {
         InvocationTargetException ITE = ((InvocationTargetException)_Ex);
         if (ITE.getTargetException() != null)
         {
           _Ex = ITE.getTargetException();
         }
       }
       throw _Ex;
     }
     try
     {
       processClassLoaderDefineClassExit((java.lang.Object)ToReturn,Collector.getCollector().findStackForThisThread());
     }
     catch (Throwable e)
     {
       handleHookException(e);
     }
     return ToReturn;
   }

  /**
   * This method hooks the invocation of the javax.naming.InitialContext.lookup() method.
   *
   * @param _Obj   the Context on which the lookup is performed.
   * @param _name  the name that is looked up
   * @return the object that was looked up.
   * @throws Throwable	an exception thrown by the lookup() method.
   */
  public static Object hookInitialContextLookup(Context _Obj, String _name) throws Throwable
  {
    if (Collector.LoggingEnabled) Collector.writeToLog("Entered hookInitialContextLookup.");

    // Unlike the other hooks, the entry for type 130 also records the name being looked up.
    methodEntry(130,
            "javax.naming.InitialContext","lookup","",_Obj,_name,true);

    Object ToReturn = null;
    try
    {
      Class InitialContextClass = _Obj.getClass();
      Class[] ParmTypes = new Class[1];
      // A null name throws NullPointerException here and is reported and rethrown like a failed
      // lookup.
      ParmTypes[0] = _name.getClass();
      Method lookupMethod = InitialContextClass.getMethod("lookup",ParmTypes);
      Object[] Parms = new Object[1];
      Parms[0] = _name;
      ToReturn = lookupMethod.invoke(_Obj, Parms);
    }
    catch (Throwable e)
    {
      Throwable _Ex = e;
      if (_Ex instanceof NoSuchMethodException)
      {
        if (Collector.LoggingEnabledExceptions) Collector.writeToLog("Unable to invoke lookup method for class javax.naming.InitialContext");
      }
      // Here we catch InvocationTargetException and unwrap it. This facilitates
      // re-throwing the user's exeception instead of re-throwing InvocationTargetException.
      exceptionThrown(_Ex,130,null);

      // re-throw the user's exception, not InvocationTargetException.
      if (_Ex instanceof InvocationTargetException)
      {
        InvocationTargetException ITE = ((InvocationTargetException)_Ex);
        if (ITE.getTargetException() != null)
        {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try
    {
      // Lookup exit processing receives both the name and the result, and runs only after a
      // successful lookup.
      processJndiInitialContextLookupExit((java.lang.Object)_name,
                                          (java.lang.Object)ToReturn,
              Collector.getCollector().findStackForThisThread());
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
    if (Collector.LoggingEnabled) Collector.writeToLog("Exited  hookInitialContextLookup.");
    return ToReturn;
  }

  /**
   * This method is called at the exit from the code installed in classLoader methods.
   *
   * @param _Token   an Object, currently containing the name of the class that was loaded.
   * @param _Obj     the object returned by loadClass().
   * @param _Stack   the call stack
   */
  private static void processClassLoaderLoadClassExit(Object _Token, Object _Obj, InstrumentedStack _Stack)
  {
    Collector theCollector = Collector.getCollector();
    // Defaults to empty text when the token is not a String, for example when the entry stored
    // null.
    String LookupText = "";
    if (_Token instanceof String)
      {
        LookupText = (String)_Token;
      }
    // methodExit runs whether or not logging is enabled. The log line only reads the entry it
    // returns.
    InstrumentedMethodEntry IEntry = methodExit(_Obj,0,"","",_Stack,false);
    if (Collector.LoggingEnabled) Collector.writeToLog("Class "+IEntry.getClassName()+"  Method "+IEntry.getMethodName() +" has loaded class "+LookupText);
  }

  /**
   * This method is called at the exit from the code installed in classLoader methods.
   *
   * @param _Obj     the class that was defined.
   * @param _Stack   the call stack
   */
  private static void processClassLoaderDefineClassExit(Object _Obj, InstrumentedStack _Stack)
  {
    Collector theCollector = Collector.getCollector();
    // "unknown" is logged when the defined object is not a Class, for example when the exit hook
    // receives null.
    String ClassName = "unknown";
    if (_Obj instanceof Class)
    {
      Class DefinedClass = (Class)_Obj;
      ClassName = DefinedClass.getName();
    }
    InstrumentedMethodEntry IEntry = methodExit(_Obj,0,"","",_Stack,false);
    if (Collector.LoggingEnabled) Collector.writeToLog("Class "+IEntry.getClassName()+"  Method "+IEntry.getMethodName() +" has defined class "+ClassName);
  }
    
 /**
  * This method is called on entry to a classLoader defineClass method.
  *
  * @param _MethodType
  * @param _ClassName
  * @param _MethodName
  * @param _Parms
  * @param _Obj                the class loader on which the method was called.
  * @param _ClassBeingDefined  the object kept as the token of the method entry.
  * @return                    true if the method should be tracked, false otherwise.
  */
  public static boolean classLoaderDefineClassEntry(int _MethodType,
                                                    String _ClassName,
                                                    String _MethodName,
                                                    String _Parms,
                                                    Object _Obj,
                                                    Object _ClassBeingDefined)
  {
    InstrumentedMethodEntry IEntry = null;
    try
    {
      IEntry = methodEntry(_MethodType,_ClassName,_MethodName,_Parms,_Obj);
      if (IEntry != null)
      {
        // The token is whatever object the instrumented code passed as the class being defined.
        IEntry.setToken(_ClassBeingDefined);
      }
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
    return (IEntry != null);
  }

 /**
  * This method is called on entry to a classLoader defineClass method.
  *
  * @param _MethodType
  * @param _ClassName
  * @param _MethodName
  * @param _Parms
  * @param _Obj                the class loader on which the method was called.
  * @param _ClassNameBeingDefined the name of the class attempting to be defined
  * @param _ClassBytes         the byte[] of the .class file which is being used to do the defining
  * @return                    true if the method should be tracked, false otherwise.
  */
  public static boolean classLoaderDefineClassEntry(int _MethodType,
                                                    String _ClassName,
                                                    String _MethodName,
                                                    String _Parms,
                                                    Object _Obj,
                                                    String _ClassNameBeingDefined,
                                                    Object _ClassBytes)
  {
    InstrumentedMethodEntry IEntry = null;
    try
    {
      IEntry = methodEntry(_MethodType,_ClassName,_MethodName,_Parms,_Obj);
      if (IEntry != null)
      {
        // In this overload the token is the class bytes, not the name being defined.
        IEntry.setToken(_ClassBytes);
      }
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
    return (IEntry != null);
  }

  /**
   * This method is called at the exit from the instrumented classLoader.
   *
   * @param _Object  the class that was defined, or null.
   */
  public static void classLoaderDefineClassExit(Object _Object)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processClassLoaderDefineClassExit(_Object,CurrentStack);
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
  }

  /**
   * Marks the start of a heap allocation of the given class on this thread's stack.
   */
  public static void heapAllocEntry(String _ClassName)
  {
    try
    {
      // Allocation start and end are recorded on the calling thread's own stack, so heapAllocEntry
      // and heapAllocExit must run on the same thread.
      InstrumentedStack TheStack = Collector.getCollector().findStackForThisThread();
      TheStack.heapAllocationStarted(_ClassName);
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
  }

  /**
   * Marks the end of a heap allocation on this thread's stack.
   */
  public static void heapAllocExit()
  {
    try
    {
      InstrumentedStack TheStack = Collector.getCollector().findStackForThisThread();
      TheStack.heapAllocationEnded();
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
  }

  /**
   * Called on exit from the application server start; tells the collector that
   * initialization is complete.
   */
  public static void wasStartCompleteExit(Object _Object)
  {
    try
    {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      // The exit is recorded before the collector is told initialization is complete.
      methodExit(_Object,0,"","",CurrentStack,false);
      theCollector.notifyAppServerInitComplete();
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
  }

  /**
   * Called on entry to the application server stop; tells the collector that the
   * server is shutting down.
   */
  public static boolean wasStoppingEntry(int _MethodType,
                                         String _ClassName,
                                         String _MethodName,
                                         String _Parms,
                                         Object _Obj,
                                         Object[] _Arguments)
  {
    try
    {
      // Always returns true, even when notifying the collector fails.
      Collector.getCollector().serverIsShuttingDown();
    }
    catch (Throwable e)
    {
      handleHookException(e);
    }
    return true;
  }

  public static void wasStoppingExit(Object _ReturnObj)
  {
  }
}
