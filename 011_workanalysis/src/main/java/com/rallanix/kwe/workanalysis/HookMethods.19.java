/*
 * Static hooks that instrumented code calls when classes are loaded or defined, around JNDI
 * lookups, EJB local object calls and heap allocations, and when the application server starts or
 * stops, recording each call on an InstrumentedStack through the Collector singleton. Entry hooks
 * call methodEntry and return whether it produced an entry, sometimes storing a Token on that
 * entry for the matching exit hook to read back through the stack. The hookClassLoaderDefineClass
 * overloads and the two JNDI hooks wrap the real call: they record entry, run the original method
 * by reflection (after instrumenting the class bytes for defineClass), then record exit. Failures
 * in the monitoring steps go to handleHookException, while exceptions from the real call are
 * passed to exceptionThrown, unwrapped from InvocationTargetException and rethrown to the caller.
 */
package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.instrument.ClassLoaderHook;
import com.rallanix.kwe.instrument.CodeInstrumenterResult;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.Name;

public abstract class HookMethods
{
     public static boolean ejbLocalObjectMethodEntry( Thread _TheThread, int _MethodType, String _ClassName,
                                                      String _MethodName, String _Parms, Object _Obj, String _InterfaceName,
												            Object[] _Arguments )                          
    {
        InstrumentedMethodEntry IMEntry = null;

        try
        {
            
            Collector TheCollector = Collector.getCollector();
            // The stack is looked up for _TheThread, the thread passed in, not found implicitly as
            // the exit hooks below do.
            InstrumentedStack CurrentStack = TheCollector.findStackForThisThread( _TheThread );

            // _Arguments is passed to the Collector here as well, so it sees the same array that
            // object tracking reads below.
            IMEntry = TheCollector.methodEntry( _TheThread, _MethodType, _ClassName,
                                                  _MethodName, _Parms, _Obj, CurrentStack, "", false, null, false,_Arguments  );
            
            // if the object tracking flag is set, read the arguments
            if (IMEntry != null && TheCollector.ObjectTrackingIsEnabled ) 
            {
            	// Tracking needs both a created entry and a non-null argument array; with a null
            	// array the entry stays untracked.
            	if (_Arguments != null)
            		IMEntry.trackObjects(_Arguments);
            }
                           
            
            
        }
        catch ( Throwable ex )
        {
            // Any failure, including one while tracking arguments, goes to handleHookException
            // instead of leaving this hook, and the result is still true if the entry was made
            // before the failure.
            handleHookException( ex );
        }

        return (IMEntry != null);      
    }
	
	/**
	 * Called at the start of ClassLoader.loadClass
	 */   
	public static boolean classLoaderLoadClassEntry( Thread _TheThread, int _MethodType, String _ClassName,
													 String _MethodName, String _Parms, Object _Obj,
													 Object _ClassNameToLoad                             )
	{
		// Returns whether methodEntry produced an entry; only then is the name of the class being
		// loaded kept on it as Token, for classLoaderLoadClassExit to read back for its log line.
		InstrumentedMethodEntry IEntry = null;

		try
		{
			IEntry = methodEntry( _TheThread, _MethodType, _ClassName,
								  _MethodName, _Parms, _Obj );
			if (IEntry != null)
			{
				// Only a String name is kept; any other object leaves Token null, which
				// processClassLoaderLoadClassExit turns into an empty lookup text.
				if (_ClassNameToLoad instanceof String)
				{
					IEntry.Token = _ClassNameToLoad;
				}
				else
				{
					IEntry.Token = null;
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
	 * Called at the end of ClassLoader.loadClass
	 */
	public static void classLoaderLoadClassExit( Object _Object )
	{
		try
		{
			// The token is fetched from the current stack and passed in before
			// processClassLoaderLoadClassExit calls methodExit for this call.
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processClassLoaderLoadClassExit(theCollector.getCurrentToken(CurrentStack), _Object, CurrentStack);
		}
        catch ( Throwable e )
        {
			handleHookException( e );
		}
	}

	/**
	 * Wraps ClassLoader.defineClass(byte[], int, int): records entry, instruments a copy of the
	 * bytes, defines the result on _Cl by reflection and records exit. Example: _Offset 4 and
	 * _Length 3 copy _ClassBytes[4..6] into a new 3-byte array, and the real defineClass is then
	 * called with offset 0 and the length of whatever array instrumentation returned. No name is
	 * given, so the name registered with the Collector comes from the defined Class.
	 */
	public static Class hookClassLoaderDefineClass( ClassLoader _Cl, byte[] _ClassBytes,
													int _Offset, int _Length
												    ) throws Throwable
	{
		// methodEntry runs outside the try blocks, so an exception from it reaches the caller
		// before any bytes are copied or defined.
		InstrumentedMethodEntry IEntry = methodEntry( null, 280, "java.lang.ClassLoader",
													  "defineClass", "", null, true);

		Class ToReturn = null;
		byte[] NewClassBytes = null;
		CodeInstrumenterResult result = null;
		try
		{
			// The copy gives instrumentation, and the later define, an array of exactly _Length
			// bytes starting at index 0, leaving the caller's buffer untouched.
			NewClassBytes = new byte[_Length];
			for (int i = 0; i < _Length; i++)
			{
				NewClassBytes[i] = _ClassBytes[i+_Offset];
			}

			// An empty name is passed because this overload has none; the result carries the
			// bytecode to define and whether the class was instrumented.
			result = ClassLoaderHook.getClassLoaderHook(true).instrumentClass("", NewClassBytes, true, _Cl);
			NewClassBytes = result.ByteCode;
		}
		catch (Throwable e)
		{
			// When instrumentation fails the original bytes are copied again, so the class is
			// still defined as supplied.
			handleHookException(e);

			for (int i = 0; i < _Length; i++)
			{
				NewClassBytes[i] = _ClassBytes[i+_Offset];
			}
		}

		try
		{
			// defineClass is protected on ClassLoader, so it is found with getDeclaredMethod and
			// opened with setAccessible before being invoked on _Cl.
			Class ClassLoaderClass = Class.forName("java.lang.ClassLoader");

			Class[] ParmTypes = new Class[3];
			ParmTypes[0] = NewClassBytes.getClass();
			ParmTypes[1] = int.class;
			ParmTypes[2] = int.class;
			Method defineClassMethod = ClassLoaderClass.getDeclaredMethod("defineClass", ParmTypes);
			defineClassMethod.setAccessible(true);

			Object [] Parms = new Object[3];
			Parms[0] = NewClassBytes;
			Parms[1] = new Integer(0);
			Parms[2] = new Integer(NewClassBytes.length);
			// Offset 0 and the array's own length match the copied or instrumented array, not the
			// caller's _Offset and _Length.
			ToReturn = (Class)defineClassMethod.invoke(_Cl, Parms);
			if ((result != null) && (result.isClassInstrumented()))
			{
				// Registration comes only after the define succeeds, because it needs the new
				// Class object along with the class index from the instrumentation result.
				Collector.getCollector().defineInstrumentedClass(ToReturn.getName(), ToReturn, result.getClassIndex(), result);
			}
		}
		catch( Throwable e )
		{
			Throwable _Ex = e;

			if( _Ex instanceof NoSuchMethodException && Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Unable to invoke defineClass method for class java.lang.ClassLoader");
			}

			// The failure is reported under the same method type used at entry before it is
			// rethrown.
			exceptionThrown( _Ex, 280, null);

			// Reflection wraps whatever defineClass itself threw; unwrapping it lets the caller
			// see the original error, such as a ClassFormatError, as if defineClass had been
			// called directly.
			if( _Ex instanceof InvocationTargetException )
			{
				InvocationTargetException ITE = (InvocationTargetException)_Ex;

				if( ITE.getTargetException() != null )
				{
					_Ex = ITE.getTargetException();
				}
			}

			throw _Ex;
		}

		try
		{
			// Exit processing has its own try, so a failure there only reaches handleHookException
			// and the defined class is still returned.
			processClassLoaderDefineClassExit(ToReturn, Collector.getCollector().findStackForThisThread(), IEntry);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}

		return ToReturn;
	}

	/**
	 * Same flow as the unnamed overload, for defineClass(String, byte[], int, int); here the name
	 * is given to the instrumenter and used when registering the instrumented class.
	 */
	public static Class hookClassLoaderDefineClass( ClassLoader _Cl, String _ClassName, byte[] _ClassBytes,
													int _Offset, int _Length
												    ) throws Throwable
	{
		InstrumentedMethodEntry IEntry = methodEntry( null, 280, "java.lang.ClassLoader",
													  "defineClass", "", _Cl, true);

		Class ToReturn = null;
		byte[] NewClassBytes = null;
		CodeInstrumenterResult result = null;
		try
		{
			NewClassBytes = new byte[_Length];
			for (int i = 0; i < _Length; i++)
			{
				NewClassBytes[i] = _ClassBytes[i+_Offset];
			}

			result = ClassLoaderHook.getClassLoaderHook(true).instrumentClass(_ClassName, NewClassBytes, true, _Cl);
			NewClassBytes = result.ByteCode;
		}
		catch (Throwable e)
		{
			handleHookException(e);

			for (int i = 0; i < _Length; i++)
			{
				NewClassBytes[i] = _ClassBytes[i+_Offset];
			}
		}

		try
		{
			Class ClassLoaderClass = Class.forName("java.lang.ClassLoader");

			Class[] ParmTypes = new Class[4];
			// Parameter types come from the arguments' runtime classes, so a null _ClassName
			// throws here, inside the try, and is reported and rethrown like a failed define.
			ParmTypes[0] = _ClassName.getClass();
			ParmTypes[1] = NewClassBytes.getClass();
			ParmTypes[2] = int.class;
			ParmTypes[3] = int.class;
			Method defineClassMethod = ClassLoaderClass.getDeclaredMethod("defineClass", ParmTypes);
			defineClassMethod.setAccessible(true);

			Object [] Parms = new Object[4];
			Parms[0] = _ClassName;
			Parms[1] = NewClassBytes;
			Parms[2] = new Integer(0);
			Parms[3] = new Integer(NewClassBytes.length);
			ToReturn = (Class)defineClassMethod.invoke(_Cl, Parms);
			if ((result != null) && (result.isClassInstrumented()))
			{
				Collector.getCollector().defineInstrumentedClass(_ClassName, ToReturn, result.getClassIndex(), result);
			}
		}
		catch( Throwable e )
		{
			Throwable _Ex = e;

			if( _Ex instanceof NoSuchMethodException && Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Unable to invoke defineClass method for class java.lang.ClassLoader");
			}

			exceptionThrown( _Ex, 280, null);

			if( _Ex instanceof InvocationTargetException )
			{
				InvocationTargetException ITE = (InvocationTargetException)_Ex;

				if( ITE.getTargetException() != null )
				{
					_Ex = ITE.getTargetException();
				}
			}

			throw _Ex;
		}

		try
		{
			processClassLoaderDefineClassExit(ToReturn, Collector.getCollector().findStackForThisThread(), IEntry);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}

		return ToReturn;
	}

	/**
	 * Same flow again for defineClass(String, byte[], int, int, ProtectionDomain); the protection
	 * domain is only forwarded to the real defineClass and plays no part in instrumentation.
	 */
	public static Class hookClassLoaderDefineClass( ClassLoader _Cl, String _ClassName, byte[] _ClassBytes,
													int _Offset, int _Length, ProtectionDomain _ProtectionDomain
												    ) throws Throwable
	{
		InstrumentedMethodEntry IEntry = methodEntry( null, 280, "java.lang.ClassLoader",
													  "defineClass", "", _Cl, true);

		Class ToReturn = null;
		byte[] NewClassBytes = null;
		CodeInstrumenterResult result = null;
		try
		{
			NewClassBytes = new byte[_Length];
			for (int i = 0; i < _Length; i++)
			{
				NewClassBytes[i] = _ClassBytes[i+_Offset];
			}

			result = ClassLoaderHook.getClassLoaderHook(true).instrumentClass(_ClassName, NewClassBytes, true, _Cl);
			NewClassBytes = result.ByteCode;
		}
		catch (Throwable e)
		{
			handleHookException(e);

			for (int i = 0; i < _Length; i++)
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
			// This type is resolved by name rather than from the argument, so a null
			// _ProtectionDomain is still accepted and passed through.
			ParmTypes[4] = Class.forName("java.security.ProtectionDomain");
			Method defineClassMethod = ClassLoaderClass.getDeclaredMethod("defineClass", ParmTypes);
			defineClassMethod.setAccessible(true);

			Object [] Parms = new Object[5];
			Parms[0] = _ClassName;
			Parms[1] = NewClassBytes;
			Parms[2] = new Integer(0);
			Parms[3] = new Integer(NewClassBytes.length);
			Parms[4] = _ProtectionDomain;
			ToReturn = (Class)defineClassMethod.invoke(_Cl, Parms);
			if ((result != null) && (result.isClassInstrumented()))
			{
				Collector.getCollector().defineInstrumentedClass(_ClassName, ToReturn, result.getClassIndex(), result);
			}
		}
		catch( Throwable e )
		{
			Throwable _Ex = e;

			if( _Ex instanceof NoSuchMethodException && Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Unable to invoke defineClass method for class java.lang.ClassLoader");
			}

			exceptionThrown( _Ex, 280, null);

			if( _Ex instanceof InvocationTargetException )
			{
				InvocationTargetException ITE = (InvocationTargetException)_Ex;

				if( ITE.getTargetException() != null )
				{
					_Ex = ITE.getTargetException();
				}
			}

			throw _Ex;
		}

		try
		{
			processClassLoaderDefineClassExit(ToReturn, Collector.getCollector().findStackForThisThread(), IEntry);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}

		return ToReturn;
	}

	public static Object hookInitialContextLookup(Context _Obj, String _name) throws Throwable
	{
		// Wraps a JNDI lookup by name: logs the name, records a forced-timing entry, calls the
		// public lookup(String) of _Obj's runtime class by reflection and hands the result to
		// processJndiInitialContextLookupExit. The real lookup always runs, even when no entry was
		// made; only the exit processing depends on the entry.
		if (Collector.LoggingEnabled)
		{
			Collector.writeToLog("hookInitialContextLookup entered.");
			if (_name == null)
			{	
					Collector.writeToLog("Name to lookup is null");
			}
			else if (_name.length() == 0)
			{
					Collector.writeToLog("Name to lookup is empty string");
			}
			else
			{
					Collector.writeToLog("Name to lookup: " + _name);
			}
		}

		InstrumentedMethodEntry IEntry = methodEntryForceTimings( null, 130, "javax.naming.InitialContext",
													  "lookup", "", _Obj, _name, true);
		if (IEntry != null)
		{
			// _name is declared as String, so this test fails only when it is null, leaving Token2
			// null.
			if (_name instanceof String)
			{
				IEntry.Token2 = _name;
			}
			else
			{
				IEntry.Token2 = null;
			}

			Collector theCollector = Collector.getCollector();
			InstrumentedStack IStack = theCollector.findStackForThisThread();
			if (IStack != null)
			{
				// This stack adjustment happens before the real lookup runs, so whatever the
				// lookup does on this thread sees the raised depth and a cleared JDBC context.
				IStack.incrementSqlMethodDepth((short) 3);
				IStack.clearJDBCContext();
			}
		}

		Object ToReturn = null;
		try
		{
			// A null _Obj or _name throws inside this try and is reported and rethrown like a
			// failed lookup.
			Class InitialContextClass = _Obj.getClass();
			Class[] ParmTypes = new Class[1];
			ParmTypes[0] = _name.getClass();
			Method lookupMethod = InitialContextClass.getMethod("lookup", ParmTypes);

			Object [] Parms = new Object[1];
			Parms[0] = _name;
			ToReturn = lookupMethod.invoke( _Obj, Parms );
		}
		catch( Throwable e )
		{
			Throwable _Ex = e;

			if( _Ex instanceof NoSuchMethodException && Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Unable to invoke lookup method for class javax.naming.InitialContext");
			}

			exceptionThrown( _Ex, 130, null);

			if( _Ex instanceof InvocationTargetException )
			{
				InvocationTargetException ITE = (InvocationTargetException)_Ex;

				if( ITE.getTargetException() != null )
				{
					_Ex = ITE.getTargetException();
				}
			}

			// The exit message is logged on this path too, so every logged entry line has a
			// matching exit line.
			if (Collector.LoggingEnabled)
			{
		        Collector.writeToLog("hookInitialContextLookup exited.");
			}
			
			throw _Ex;
		}

		if (IEntry != null)
		{

			try
			{
				processJndiInitialContextLookupExit(_name, ToReturn, Collector.getCollector().findStackForThisThread());
			}
			catch (Throwable e)
			{
				handleHookException(e);
			}
		}

		if (Collector.LoggingEnabled)
		{
	        Collector.writeToLog("hookInitialContextLookup exited.");
		}
	
		return ToReturn;
	}

	/**
	 *  hook javax.naming.spi.NamingManager.getObjectInstance method.
	 */
	public static Object hookNamingManagerGetObjectInstance(Object _refInfo, Name _name, Context _context,
																	  Hashtable _env) throws Throwable
	{
		// Wraps the static NamingManager.getObjectInstance, logging the reference's class and text
		// when logging is on.
		if (Collector.LoggingEnabled)
		{
	        Collector.writeToLog("hookNamingManagerGetObjectInstance entered");
			if (_refInfo == null)
			{
					Collector.writeToLog("Reference describing object is null");
			}
			else
			{
					Collector.writeToLog("Reference describing object is " + _refInfo.getClass().getName());
					Collector.writeToLog("Reference details: " + _refInfo.toString());
			}
		}

		Object getObjectInstanceReturnObject = null;
		// The descriptor string spells out the wrapped method's four parameter types and its
		// Object return type.
		boolean bIEntryCreated = sqlNamingManagerGetObjectInstanceEntry( null, 125, "javax.naming.spi.NamingManager", "getObjectInstance", "(Ljava/lang/Object;Ljavax/naming/Name;Ljavax/naming/Context;Ljava/util/Hashtable;)Ljava/lang/Object;", _refInfo, _name, _context, _env, true );

		// When the entry hook reports false, the real getObjectInstance is not invoked at all and
		// null is returned to the caller.
		if (!bIEntryCreated)
		{
			if (Collector.LoggingEnabled)
			{
		        Collector.writeToLog("sqlNamingManagerGetObjectInstanceEntry failed");
			}	
		}
		else
		{	
			try
			{
				// Every parameter type is resolved by name, so null arguments pass through to the
				// real method unchanged.
				Class NamingManagerClass = Class.forName("javax.naming.spi.NamingManager");

				Class[] ParmTypes = new Class[4];
				ParmTypes[0] = Class.forName("java.lang.Object");
				ParmTypes[1] = Class.forName("javax.naming.Name");
				ParmTypes[2] = Class.forName("javax.naming.Context");
				ParmTypes[3] = Class.forName("java.util.Hashtable");
	
				Method getObjectInstanceMethod = NamingManagerClass.getMethod( "getObjectInstance", ParmTypes );

				if( getObjectInstanceMethod == null )
				{
					if (Collector.LoggingEnabled)
					{
				        Collector.writeToLog("Error: NamingManager getObjectInstance method not found");
						Collector.writeToLog("hookNamingManagerGetObjectInstance exited");
					}	
		
					return null;
				}
	
				Object [] Parms = new Object[4];
				Parms[0] = _refInfo;
				Parms[1] = _name;
				Parms[2] = _context;
				Parms[3] = _env;
	
				// The null target is what Method.invoke takes for a static method.
				getObjectInstanceReturnObject = getObjectInstanceMethod.invoke( null, Parms );
			}
			catch( Throwable e )
			{
				Throwable _Ex = e;

				if( _Ex instanceof NoSuchMethodException && Collector.LoggingEnabledExceptions)
				{
					Collector.writeToLog("Unable to invoke getObjectInstance for class javax.naming.spi.NamingManager");
				}

				exceptionThrown( _Ex, 125, null);

				if( _Ex instanceof InvocationTargetException )
				{
					InvocationTargetException ITE = (InvocationTargetException)_Ex;

					if( ITE.getTargetException() != null )
					{
						_Ex = ITE.getTargetException();
					}
				}

				// As in the lookup hook, the exit line is logged on the exception path as well.
				if (Collector.LoggingEnabled)
				{
			        Collector.writeToLog("hookNamingManagerGetObjectInstance exited with exception");
				}	
				throw _Ex;
			}

			// Exit processing runs only after a successful call, and a failure in it does not
			// replace the object returned to the caller.
			try
			{
				// process the lookup results
				sqlNamingManagerGetObjectInstanceExit( getObjectInstanceReturnObject );
			}
			catch (Throwable e)
			{
				handleHookException(e);
			}
		}	

		if (Collector.LoggingEnabled)
		{
	        Collector.writeToLog("hookNamingManagerGetObjectInstance exited");
		}	

		return getObjectInstanceReturnObject;
	}

	/**
	 * Completes a loadClass call: a String token becomes the logged class name and anything else
	 * logs an empty one.
	 */
	private static void processClassLoaderLoadClassExit(Object _Token, Object _Obj, InstrumentedStack _Stack)
	{
        Collector.getCollector();
		String LookupText = "";
		if ((_Token != null) && (_Token instanceof String))
		{
			LookupText = (String)_Token;
	    }

	    // The zeros, empty strings and false are the fixed arguments every exit path in this class
	    // gives methodExit; the entry it returns supplies the names for the log line.
	    InstrumentedMethodEntry IEntry = methodExit(_Obj, 0, "", "", _Stack, false);

        if (Collector.LoggingEnabled)
        {
	        Collector.writeToLog("Class " + IEntry.ClassName + "  Method " + IEntry.MethodName + " has loaded class " +
								  (LookupText)
			    				 );
		}
	}

	/**
	 * Completes a defineClass call only when an entry was made for it; the class name, or the
	 * LC_UNKNOWN text when _Obj is not a Class (null included), is used only in the log line.
	 */
	private static void processClassLoaderDefineClassExit( Object _Obj, InstrumentedStack _Stack, InstrumentedMethodEntry _OriginalIEntry)
	{
        Collector.getCollector();
		String ClassName = Texts.getString("LC_UNKNOWN");
		if (_Obj instanceof Class)
		{
			Class DefinedClass = (Class)_Obj;
			ClassName = DefinedClass.getName();
		}

		if (_OriginalIEntry != null)
		{
		    InstrumentedMethodEntry IEntry = methodExit(_Obj, 0, "", "", _Stack, false);

			if (Collector.LoggingEnabled)
			{
				Collector.writeToLog("Class " + IEntry.ClassName + "  Method " + IEntry.MethodName + " has defined class " +
									  (ClassName)
									 );
		    }
		}

	}

	/**
	 * Called at the start of ClassLoader.defineClass
	 */
	public static boolean classLoaderDefineClassEntry( Thread _TheThread, int _MethodType, String _ClassName,
													 String _MethodName, String _Parms, Object _Obj,
													 Object _ClassBeingDefined )
	{
		// Like the loadClass entry hook, but keeps _ClassBeingDefined as Token whatever its type.
		InstrumentedMethodEntry IEntry = null;

		try
		{
			IEntry = methodEntry( _TheThread, _MethodType, _ClassName,
								  _MethodName, _Parms, _Obj );
	        if (IEntry != null)
	        {
				IEntry.Token = _ClassBeingDefined;
			}
		}
		catch (Throwable e)
		{
            handleHookException(e);
		}

		return (IEntry != null);
	}

	/**
	 * Called at the start of ClassLoader.defineClass with the class name and bytes
	 */
	public static boolean classLoaderDefineClassEntry( Thread _TheThread, int _MethodType, String _ClassName,
													 String _MethodName, String _Parms, Object _Obj,
													 String _ClassNameBeingDefined, Object _ClassBytes )
	{
		// This overload keeps the class bytes, not the name, as Token; _ClassNameBeingDefined is
		// not stored.
		InstrumentedMethodEntry IEntry = null;

		try
		{
			IEntry = methodEntry( _TheThread, _MethodType, _ClassName,
								  _MethodName, _Parms, _Obj );
	        if (IEntry != null)
	        {
				IEntry.Token = _ClassBytes;
			}
		}
		catch (Throwable e)
		{
            handleHookException(e);
		}

		return (IEntry != null);
	}

	/**
	 * Called at the end of ClassLoader.defineClass
	 */
	public static void classLoaderDefineClassExit( Object _Object )
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The stack's top entry stands in for the original entry, so methodExit runs only when
			// the stack has one; a null stack throws here and goes to handleHookException.
			processClassLoaderDefineClassExit(_Object, CurrentStack, CurrentStack.getTopEntry());
		}
        catch ( Throwable e )
        {
			handleHookException( e );
		}
	}

	public static void heapAllocEntry(String _ClassName)
	{
        try
        {

		    // Starts a heap allocation record for _ClassName on the calling thread's stack;
		    // heapAllocExit ends it on the stack it finds, so both calls must come from the same
		    // thread.
		    InstrumentedStack TheStack = Collector.getCollector().findStackForThisThread();
		    TheStack.heapAllocationStarted(_ClassName);
		}
        catch ( Throwable e )
        {
			handleHookException( e );
		}
	}

	public static void heapAllocExit()
	{
        try
        {

		    // A thread with no stack fails here and only reaches handleHookException.
		    InstrumentedStack TheStack = Collector.getCollector().findStackForThisThread();
		    TheStack.heapAllocationEnded();
		}
        catch ( Throwable e )
        {
			handleHookException( e );
		}
	}

	/**
	 * Called when the WebSphere server has finished starting
	 */
	public static void wasStartCompleteExit( Object _Object )
	{
		try
		{
			Collector theCollector = Collector.getCollector();

			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The start-up method's exit is recorded first and the Collector notified after; if
			// methodExit throws, the notification is skipped.
			methodExit(_Object, 0, "", "", CurrentStack, false );

			theCollector.notifyAppServerInitComplete();
		}
        catch ( Throwable e )
        {
			handleHookException( e );
		}
	}

	/**
	 * Called when the WebSphere server starts stopping
	 */
        public static boolean wasStoppingEntry( Thread _TheThread, int _MethodType, String _ClassName,
                                                      String _MethodName, String _Parms, Object _Obj, Object[] _Arguments )
        {
                try
                {
                        // No entry is recorded for the stop call; the hook only tells the
                        // Collector that shutdown has begun, and it returns true even when that
                        // fails.
                        Collector.getCollector().serverIsShuttingDown();
                }
                catch ( Throwable e )
                {
                        handleHookException( e );
                }

                return true;
        }


	/**
	 * Called when the WebSphere server stop call exits; nothing to do
	 */
	public static void wasStoppingExit( Object _ReturnObj )
	{
	}



}
