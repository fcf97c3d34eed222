package com.rallanix.kwe.workanalysis;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import com.rallanix.kwe.instrument.ClassLoaderHook;
import com.rallanix.kwe.instrument.CodeInstrumenterResult;
import java.util.Enumeration;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import com.rallanix.kwe.controlfileparser.UserDelay;
import com.rallanix.kwe.controlfileparser.UserWorkload;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.StringTokenizer;
import javax.jms.Queue;
import javax.resource.spi.ManagedConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.sql.PooledConnection;
import javax.resource.cci.Connection;
import javax.sql.DataSource;
import javax.jms.Message;
import java.io.InputStream;
import java.io.OutputStream;
import javax.jms.QueueConnectionFactory;
import javax.servlet.http.HttpSession;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import java.security.ProtectionDomain;
import javax.naming.Context;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/** This class contains static worker methods that are called from instrumented code.
 **
 *  The argument types of the methods in this class must match the calls inserted into the
 *  instrumented class files.
 */

public abstract class HookMethods
{
	/**
	 * Shared zero-length arrays for reflective lookup and invocation of no-argument methods.
	 */
	private final static Class[] emptyClassArray = {};
	private final static Class[] boolClassArray = {Boolean.TYPE};
	private final static Object[] falseObjectArray = {new Boolean(false)};

	/**
	 * Every hook funnels its failures here so that nothing thrown by the collector reaches the
	 * instrumented code; if logging itself fails, a fixed line goes to standard output instead.
	 */
	private static void handleHookException(Throwable _e)
	{
		try
		{
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception caught in handleHookException: " + Collector.getStringForObject(_e));
				_e.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
			};
		}
		catch(Throwable _Ex)
		{
			// Something has gone badly wrong.
			System.out.println("Exception caught by HookMethods.handleHookException - original exception cannot be logged");
		};
	}

	/**
	 * Trace indentation is one blank per stack level; a height beyond the length of this string
	 * makes substring throw, which the inner catch in methodExit absorbs.
	 */
	private final static String Blanks = "                                                                                                            ";
	private final static Object[] emptyObjectArray = {};
	private final static int[] GETSESSION_METHODTYPE_INT_ARRAY = {210};

	private static Object[] DummyMethodParms = new Object[0];

	/** Builds a comma-separated description of the arguments; numbers and booleans are written bare, other objects quoted. */
	private static String createStringFromObjectArray(Object[] _Arguments, InstrumentedStack _CurrentStack)
	{
		StringBuffer SB = new StringBuffer();
		try
		{
			if (_Arguments!=null)
			{
				// Guards against re-entry while the arguments' toString() runs instrumented code.
				if (!_CurrentStack.gettingMethodArgumentsOnThisThread())
				{
					_CurrentStack.setGettingMethodArgumentsOnThisThread(true);
					int iNumArgs = _Arguments.length;
					for (int i = 0; i < iNumArgs; i++)
					{
						if (SB.length()>0)
							SB.append(",");
						Object NextArgument = _Arguments[i];
						if (NextArgument!=null)
						{
							if (!(NextArgument instanceof Number) && !(NextArgument instanceof Boolean))
							{
								String ArgumentClassName = NextArgument.getClass().getName();
								StringBuffer TempSB = new StringBuffer();
								TempSB.append("\"");
								// Prefix test, so every java.lang class whose name starts with
								// "java.lang.String" is also rendered by value; when toString is
								// not marked usable, all other objects are written as their class
								// name only.
								if (!Collector.getCollector().ToStringIsSafeToUse && !ArgumentClassName.startsWith("java.lang.String"))
									TempSB.append(ArgumentClassName);
								else
									TempSB.append(Collector.getStringForObject(NextArgument));
								TempSB.append("\"");
								SB.append(TempSB.toString());
							}
							else
								SB.append(Collector.getStringForObject(NextArgument));
						}
						else
							SB.append("null");
					};
					_CurrentStack.setGettingMethodArgumentsOnThisThread(false);
				}
				else
					SB.append("unknown");
			}
			else
				SB.append("null");
		}
		catch(Throwable _Ex)
		{
			// The partial text is replaced by "unknown" only when exception logging is on;
			// otherwise whatever was built before the failure is returned.
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Caught exception " + _Ex.toString() + " in HookMethods.createStringFromObjectArray()");
				_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				SB.setLength(0);
				SB.append("unknown");
			};
		}
		return SB.toString();
	}


	/**
	 * There is no try block here: a null object makes getClass throw into the allocating code.
	 * Size is recorded as 0 for plain objects.
	 */
	public static void newObjectCreated(Object _NewObject, int _TrackedClassIndex, String _AllocatingClassName, String _AllocatingMethodName,
			String _AllocatingMethodSignature, int _LineNumber)
	{
		/* Inserted after object allocations when object tracking is configured; records the new
		   object with the collector.
		 */
			Class TheClass = _NewObject.getClass();
			Collector theCollector = Collector.getCollector();
			if (theCollector!=null)
				theCollector.saveObjectOfClass(TheClass, _NewObject, _TrackedClassIndex, _AllocatingClassName, _AllocatingMethodName, _AllocatingMethodSignature, _LineNumber, 0);
	}

	public static void newObjectArrayCreated(Object _NewObject, int _TrackedClassIndex, int _ArraySize, String _AllocatingClassName, String _AllocatingMethodName,
			String _AllocatingMethodSignature, int _LineNumber)
	{
		// Only the array hooks call heapAllocExit before recording the new object.
		heapAllocExit();
			Class TheClass = _NewObject.getClass();
			Collector theCollector = Collector.getCollector();
			// Size is estimated at 4 bytes per element, e.g. 10 elements give 40.
			if (theCollector!=null)
				theCollector.saveObjectOfClass(TheClass, _NewObject, _TrackedClassIndex, _AllocatingClassName, _AllocatingMethodName, _AllocatingMethodSignature, _LineNumber,
					4*_ArraySize);
	}
	public static void newPrimitiveArrayCreated(Object _NewObject, int _TrackedClassIndex, int _ArraySize, int _Type, String _AllocatingClassName, String _AllocatingMethodName,
			String _AllocatingMethodSignature, int _LineNumber)
	{
		heapAllocExit();
			Class TheClass = _NewObject.getClass();
			Collector theCollector = Collector.getCollector();
			// Size is the per-element size that TrackedClass gives for _Type times the element
			// count.
			if (theCollector!=null)
				theCollector.saveObjectOfClass(TheClass, _NewObject, _TrackedClassIndex, _AllocatingClassName, _AllocatingMethodName, _AllocatingMethodSignature, _LineNumber,
					TrackedClass.getSizeOfPrimitiveType(_Type)*_ArraySize);
	};




	/**
	 * Indirect calls are recorded with method type 0 and the signature passed as the method
	 * parameters.
	 */
	public static void indirectCallEntry(String _ClassName, String _MethodName, String _MethodSignature)
	{
		methodEntry(0, _ClassName, _MethodName, _MethodSignature);
	};


	/**
	 * Closes the entry opened by indirectCallEntry, using delay type 1 and the top entry's class
	 * and method names; an empty or missing stack throws and is absorbed by handleHookException.
	 */
	public static void indirectCallExit()
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
			InstrumentedMethodEntry TopEntry = ThreadStack.getTopEntry();
			methodExit(null, 1, TopEntry.getClassName(), TopEntry.getMethodName(), ThreadStack, false);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
	};

	public static InstrumentedMethodEntry methodEntry(int _MethodType, String _ClassName, String _MethodName, String _MethodParms)
	{
		// Stays null when the collector fails, so callers must accept a null entry.
		InstrumentedMethodEntry IEntry = null;
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Entering HookMethods.methodEntry(ISSS). ClassName: " + _ClassName + " MethodName: " + _MethodName);
			Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
			IEntry = theCollector.methodEntry(_MethodType, _ClassName, _MethodName, _MethodParms, null, ThreadStack, "", false, null);
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Exiting  HookMethods.methodEntry(ISSS). ClassName: " + _ClassName + " MethodName: " + _MethodName);
		}
		catch(Throwable _e)
		{
			handleHookException(_e);
		}
		return IEntry;
	};

	public static InstrumentedMethodEntry methodEntry(int _MethodType, String _ClassName, String _MethodName, String _MethodParms, Object _Obj)
	{
		InstrumentedMethodEntry IEntry = null;
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Entering HookMethods.methodEntry(ISSSO). ClassName: " + _ClassName + " Method: " + _MethodName);
			Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
			IEntry = theCollector.methodEntry(_MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, "", false, null);
			if (IEntry!=null)
			{
				if (theCollector.ObjectTrackingIsEnabled && _Obj!=null)
					IEntry.trackObject(_Obj);
				// The token is set whether or not object tracking is on; entityEJBMethodEntry
				// relies on it to recognise re-entry on the same object.
				if (_Obj!=null)
					IEntry.setToken(_Obj);
			};
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Exiting  HookMethods.methodEntry(ISSSO). ClassName: " + _ClassName + " Method: " + _MethodName);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
		return IEntry;
	};

	public static InstrumentedMethodEntry methodEntry(int _MethodType, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, boolean _IsIndirect)
	{
		InstrumentedMethodEntry IEntry = null;
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Entering HookMethods.methodEntry(ISSSOB). ClassName: " + _ClassName + " Method: " + _MethodName);
			Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
			IEntry = theCollector.methodEntry(_MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, "", _IsIndirect, null);
			if (IEntry!=null)
			{
				if (theCollector.ObjectTrackingIsEnabled && _Obj!=null)
					IEntry.trackObject(_Obj);
				if (_Obj!=null)
					IEntry.setToken(_Obj);
			};
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Exiting  HookMethods.methodEntry(ISSSOB). ClassName: " + _ClassName + " Method: " + _MethodName);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
		return IEntry;
	};

	public static boolean methodEntryForceTimings(int _MethodType, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, Object[] _Arguments)
	{
		InstrumentedMethodEntry IEntry = null;
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Entering HookMethods.methodEntryForceTimings(ISSSOO[]). ClassName: " + _ClassName + " Method: " + _MethodName);
			Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
			String ArgumentString = "";
			// Built after the stack lookup because createStringFromObjectArray reads and sets the
			// per-thread argument flag on that stack.
			ArgumentString = createStringFromObjectArray(_Arguments, ThreadStack);

			IEntry = theCollector.methodEntry(_MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, createStringFromObjectArray(_Arguments, ThreadStack), false, null);
			if (IEntry!=null)
			{
				// Marks the entry so timings are collected for it; the return value only tells the
				// caller whether an entry was created.
				IEntry.setForceTimingCollection(true);
				if (theCollector.ObjectTrackingIsEnabled)
				{
					if (_Obj!=null)
						IEntry.trackObject(_Obj);
					if (_Arguments!=null)
						IEntry.trackObjects(_Arguments);
				};
				if (_Obj!=null)
					IEntry.setToken(_Obj);
			};
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Exiting  HookMethods.methodEntryForceTimings(ISSSOO[]). ClassName: " + _ClassName + " Method: " + _MethodName);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
		// True only when the collector created an entry; any caught exception gives false.
		return IEntry!=null;
	};

	/**
	 * Overloads are chosen by the descriptor inserted into the class files; the letters in each
	 * log message (here ISSSOO[]) name the parameter types, so signatures must not change.
	 */
	public static boolean methodEntry(int _MethodType, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, Object[] _Arguments)
	{
		InstrumentedMethodEntry IEntry = null;
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Entering HookMethods.methodEntry(ISSSOO[]). ClassName: " + _ClassName + " Method: " + _MethodName);
			Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
			String ArgumentString = "";
			ArgumentString = createStringFromObjectArray(_Arguments, ThreadStack);

			IEntry = theCollector.methodEntry(_MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, createStringFromObjectArray(_Arguments, ThreadStack), false, null);
			if (IEntry!=null)
			{
				if (theCollector.ObjectTrackingIsEnabled)
				{
					if (_Obj!=null)
						IEntry.trackObject(_Obj);
					if (_Arguments!=null)
						IEntry.trackObjects(_Arguments);
				};
				if (_Obj!=null)
					IEntry.setToken(_Obj);
			};
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Exiting  HookMethods.methodEntry(ISSSOO[]). ClassName: " + _ClassName + " Method: " + _MethodName);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
		return IEntry!=null;
	};

	public static InstrumentedMethodEntry methodEntry(int _MethodType, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, String _Arguments)
	{
		InstrumentedMethodEntry IEntry = null;
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Entering HookMethods.methodEntry(ISSSOS). ClassName: " + _ClassName + " Method: " + _MethodName);
			Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread();

			IEntry = theCollector.methodEntry(_MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, _Arguments, false, null);
			if (IEntry!=null)
			{
				if (theCollector.ObjectTrackingIsEnabled && _Obj!=null)
					IEntry.trackObject(_Obj);
				if (_Obj!=null)
					IEntry.setToken(_Obj);
			};
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Exiting  HookMethods.methodEntry(ISSSOS). ClassName: " + _ClassName + " Method: " + _MethodName);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
		return IEntry;
	};

	public static InstrumentedMethodEntry methodEntry(int _MethodType, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, String _Arguments, boolean _IsIndirect)
	{
		InstrumentedMethodEntry IEntry = null;
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Entering HookMethods.methodEntry(ISSSOSB). ClassName: " + _ClassName + " Method: " + _MethodName);
			Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread();

			IEntry = theCollector.methodEntry(_MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, _Arguments, _IsIndirect, null);
			if (IEntry!=null)
			{
				if (theCollector.ObjectTrackingIsEnabled && _Obj!=null)
					IEntry.trackObject(_Obj);
				if (_Obj!=null)
					IEntry.setToken(_Obj);
			};
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Exiting  HookMethods.methodEntry(ISSSOSB). ClassName: " + _ClassName + " Method: " + _MethodName);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
		return IEntry;
	};

	public static InstrumentedMethodEntry methodExit(Object _ReturnObj, int _DelayType, String _DelayName1, String _DelayName2)
	{
		InstrumentedMethodEntry IEntry = null;
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("HookMethods.methodExit(OISS) entered. DelayType: " + _DelayType + " " + _DelayName1);
			Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
			IEntry = methodExit(_ReturnObj, _DelayType, _DelayName1, _DelayName2, ThreadStack, false);
			if (Collector.LoggingEnabled)
				Collector.writeToLog("HookMethods.methodExit(OISS)  exited. DelayType: " + _DelayType + " " + _DelayName1);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
		return IEntry;
	};

	private static InstrumentedMethodEntry methodExit(Object _ReturnObj, int _DelayType, String _DelayName1, String _DelayName2, InstrumentedStack _ThreadStack, boolean _IsException)
	{
		InstrumentedMethodEntry Entry = null;
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("HookMethods.methodExit(OISSOB) entered. IsException: " + _IsException + " DelayType: " + _DelayType + " " + _DelayName1);
			// A null stack means the caller has not looked it up yet; the current thread's stack
			// is found here.
			InstrumentedStack Stack = (_ThreadStack != null) ? _ThreadStack : Collector.getCollector().findStackForThisThread();
			// Pops the top entry; the exception flag is passed through so the stack can tell
			// normal returns from exceptional ones.
			Entry = Stack.methodExit(_DelayType, _DelayName1, _DelayName2,  _ReturnObj, _IsException);
			if (Collector.LoggingEnabled)
			{
				if (Entry!=null)
				{
					try
					{
						String Indent = Blanks.substring(0, Stack.CurrentStackHeight);
						String ReturnedObjectClassName = "**unknown**";
						if (_ReturnObj!=null)
							ReturnedObjectClassName = _ReturnObj.getClass().getName();
						String TraceString = Entry.getClassName() + " " + Entry.getMethodName() + " exited  at level " + Stack.CurrentStackHeight + " time " + Entry.getTimeActive() + "  CPU time " + Entry.getCpuTimeUsed() +
							" called method time " + Entry.getTimeActiveInCalledMethods() +
							" returning object of class " + ReturnedObjectClassName;
						if (Collector.LoggingEnabled)
							Collector.writeToLog(Indent + TraceString);
					}
					catch(Throwable _Ex)
					{
						if (Collector.LoggingEnabledExceptions)
						{
							Collector.writeToLog("Collector.methodExit caught exception " + Collector.getStringForObject(_Ex));
							_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
							Collector.writeToLog(Stack.toString());
						};
					};
				};
			};
			if (Collector.LoggingEnabled)
				Collector.writeToLog("HookMethods.methodExit(OISSOB)  exited. IsException: " + _IsException + " DelayType: " + _DelayType + " " + _DelayName1);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
		return Entry;
	};

	/**
	 * Returns true even when an exception was caught, unlike the boolean methodEntry overloads;
	 * false only when the collector declined to create an entry.
	 */
	public static boolean entityEJBMethodEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object[] _Arguments)
	{
		try
		{
			boolean isWorkload = true;
			Collector TheCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();
			InstrumentedMethodEntry IMEntry;

			// A call on the object already on top of the stack is not a new workload.
			if (_Obj!=null && CurrentStack!=null)
			{
				IMEntry = CurrentStack.getTopEntry();
				if (IMEntry!=null && _Obj==IMEntry.getToken())
					isWorkload = false;
			};

			String ArgumentString = createStringFromObjectArray(_Arguments, CurrentStack);
			IMEntry = TheCollector.methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, CurrentStack, ArgumentString, false, null);
			if (IMEntry==null)
				return false;

			if (TheCollector.ObjectTrackingIsEnabled && _Arguments!=null)
				IMEntry.trackObjects( _Arguments );

			if (isWorkload)
			{
				String UserName = "**unknown**";

				if (_Obj!=null)
				{
					Class EntityContextClass;
					Method getCallerPrincipalMethod;
					Object EntityContext = null;
					// The remembered context is held weakly; once it has been collected the
					// principal lookup is skipped and the user name stays "**unknown**".
					WeakReference EntityContextWeakRef = (WeakReference)TheCollector.findRememberedObject(_Obj);
					if (EntityContextWeakRef!=null)
						EntityContext = EntityContextWeakRef.get();

					if (EntityContext!=null)
					{
						// The caller principal is looked up by reflection on the remembered entity context.
						try
						{
							EntityContextClass = EntityContext.getClass();
							getCallerPrincipalMethod = EntityContextClass.getMethod("getCallerPrincipal", emptyClassArray);
							Object SecurityPrincipal = getCallerPrincipalMethod.invoke(EntityContext, emptyObjectArray);
							if (SecurityPrincipal!=null)
							{
								Class SecurityPrincipalClass = SecurityPrincipal.getClass();
								Method getNameMethod = SecurityPrincipalClass.getMethod("getName", emptyClassArray);
								UserName = (String)getNameMethod.invoke(SecurityPrincipal, emptyObjectArray);
							}
						}
						catch(Throwable _ex)
						{
								if (Collector.LoggingEnabledExceptions)
								{
									Collector.writeToLog("Unable to obtain EJB request info due to exception "  + Collector.getStringForObject(_ex));
									_ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
								};
						};
					};
				};

				CurrentStack.makeWorkload( 8, _ClassName, _MethodName, UserName, null, _Obj, ArgumentString, _Parms);
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Principal name associated with Entity EJB " + _ClassName + " is " + UserName);
			};
		}
		catch(Throwable _e)
		{
			handleHookException(_e);
		}
		return true;
	}


    // Called on entry to a session EJB method.
    // Tracks the caller principal of this session EJB, if such
    // information is available.

    public static boolean sessionEJBMethodEntry(int _MethodEntry, String _ClassName,
            String _MethodName, String _Parms, Object _Obj, Object[] _Arguments) {
        try {
            boolean isWorkload = true;

            // The collector is used directly, rather than through methodEntry, because the
            // thread's stack is needed later for makeWorkload.
            Collector TheCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();

            // If the last entry for this thread was for the same object as
            // this invokation then this method is an internal call and not
            // the beginning of a new workload.

            InstrumentedMethodEntry IMEntry;

            if (_Obj != null) {
                IMEntry = CurrentStack.getTopEntry();
                if (IMEntry != null) {
                    // This is an identity comparison, not equals(). Only the very same bean
                    // instance on top of the stack marks the call as internal.
                    if (_Obj == IMEntry.getToken()) {
                        isWorkload = false; // Called within same object as
                        // previous method so not a new workload
                    }
                }
            }

            // Build a string from the EJB method's arguments.
            String ArgumentString = createStringFromObjectArray(_Arguments,
                    CurrentStack);

            // Make the method entry record through the collector directly,
            // because the stack is needed for the call to makeWorkload.

            IMEntry = TheCollector.methodEntry(_MethodEntry, _ClassName,
                    _MethodName, _Parms, _Obj, CurrentStack, ArgumentString,
                    false, null);
            // This is the only path that returns false. Every other path, including an exception
            // caught below, returns true.
            if (IMEntry == null) {
                return false;
            }

            if (TheCollector.ObjectTrackingIsEnabled) {
                if (_Arguments != null) {
                    // Arguments are tracked only when object tracking is on and an argument array
                    // was passed.
                    IMEntry.trackObjects(_Arguments);
                }
            }

            // If this EJB is a workload then attempt to obtain user name from
            // the session context remembered for this EJB object.

            if (isWorkload) {
                // The default is used when there is no object, no remembered context, no
                // principal, or reflection fails.
                String UserName = "**unknown**";
                Object SessionContext = null;
                if (_Obj != null) {
                    // The session context is held only through a WeakReference. Once it has been
                    // collected, get() yields null and the user name stays unknown.
                    WeakReference SessionContextWeakRef = (WeakReference) TheCollector
                            .findRememberedObject(_Obj);

                    if (SessionContextWeakRef != null) {
                        SessionContext = SessionContextWeakRef.get();
                    }
                    if (SessionContext != null) {
                        try {
                            Class SessionContextClass = SessionContext
                                    .getClass();
                            if (Collector.LoggingEnabled) {
                                Collector
                                        .writeToLog(new StringBuffer()
                                                .append(
                                                        "Found class for SessionContext = ")
                                                .append(
                                                        SessionContextClass
                                                                .getName())
                                                .append(
                                                        "  SessionContext.toString() = ")
                                                .append(
                                                        Collector
                                                                .getStringForObject(SessionContext))
                                                .toString());
                            }
                            // The methods are looked up on the runtime class by name, so any
                            // context exposing a public no-argument getCallerPrincipal works. A
                            // missing method lands in the catch below.
                            Method getCallerPrincipalMethod = SessionContextClass
                                    .getMethod("getCallerPrincipal",
                                            emptyClassArray);
                            Object SecurityPrincipal = getCallerPrincipalMethod
                                    .invoke(SessionContext, emptyObjectArray);
                            if (SecurityPrincipal != null) {
                                Class SecurityPrincipalClass = SecurityPrincipal
                                        .getClass();
                                Method getNameMethod = SecurityPrincipalClass
                                        .getMethod("getName", emptyClassArray);
                                // A failed cast or a failing getName() is caught below and leaves
                                // the default name. A principal whose getName() returns null gives
                                // a null name.
                                UserName = (String) getNameMethod.invoke(
                                        SecurityPrincipal, emptyObjectArray);
                            }
                        } // end try
                        catch (Throwable _ex) {
                            if (Collector.LoggingEnabledExceptions) {
                                Collector
                                        .writeToLog(new StringBuffer()
                                                .append(
                                                        "Unable to obtain EJB request info due to exception ")
                                                .append(
                                                        Collector
                                                                .getStringForObject(_ex))
                                                .toString());
                                _ex.printStackTrace(Collector.getCollector()
                                        .getLogger().getPrintWriter());
                            }
                        }
                    }
                }
                // The workload is made even when no user name could be found.
                CurrentStack.makeWorkload(8, _ClassName, _MethodName, UserName,
                        null, _Obj, ArgumentString, _Parms);
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(new StringBuffer()
                            .append("Principal name associated with Session EJB ")
                            .append(_ClassName).append(" is ").append(UserName)
                            .toString());
                }
            }
        } catch (Throwable e) {
            // Exceptions never propagate into the monitored bean method. They are handed to
            // handleHookException and true is still returned.
            handleHookException(e);
        }
        return true;
    }

    // Called to enter a method of a servlet that implement doGet or
    // doPost.

    public static boolean servletDoGetEntry(int _MethodType, String _ClassName,
            String _MethodName, String _Parms, Object _Obj,
            HttpServletRequest _Request, HttpServletResponse _Response) {
        // _Response is not used here.

        try {
            Collector theCollector = Collector.getCollector();
            InstrumentedStack ThisStack = theCollector.findStackForThisThread();

            // If this is is the same servlet as the last entry then for
            // this thread we are doing an internal call and not a new
            // workload.

            boolean isWorkload = true;
            InstrumentedMethodEntry IMEntry;

            // ThisStack is checked for null here before looking for an internal call.
            if ((_Obj != null) && (ThisStack != null)) {
                IMEntry = ThisStack.getTopEntry();
                if (IMEntry != null) {
                    // This is an identity check against the top entry's method object. A second
                    // instance of the same servlet class still starts a new workload.
                    if (_Obj == IMEntry.getMethodObject()) {
                        isWorkload = false;
                        if (Collector.LoggingEnabled) {
                            Collector
                                    .writeToLog(new StringBuffer()
                                            .append("Servlet ")
                                            .append(_ClassName)
                                            .append(" ")
                                            .append(_MethodName)
                                            .append(" is not a workload.  Invoked with same object ")
                                            .append(
                                                    Collector
                                                            .getStringForObject(_Obj))
                                            .append(" as prior workload")
                                            .toString());
                        }
                    }
                }
            }

            StringBuffer ArgumentString = new StringBuffer();
            // Request parameters are only gathered when argument display is on. Otherwise the
            // method entry gets an empty argument string.
            if (theCollector.ShowMethodArguments) {
                try {
                    Class ServletRequestClass = _Request.getClass();
                    Method getParameterNamesMethod = ServletRequestClass
                            .getMethod("getParameterNames", null);
                    Method getParameterValuesMethod = ServletRequestClass
                            .getMethod(
                                    "getParameterValues",
                                    String.class);
                    Enumeration ParmNames = (Enumeration) getParameterNamesMethod
                            .invoke(_Request);
                    while (ParmNames.hasMoreElements()) {
                        if (ArgumentString.length() > 0) {
                            ArgumentString.append(",");
                        }
                        String NextParmName = (String) ParmNames.nextElement();
                        ArgumentString.append(NextParmName);
                        ArgumentString.append("=");

                        String[] ParmValues = (String[]) getParameterValuesMethod
                                .invoke(_Request, NextParmName);
                        int NumValues = ParmValues.length;

                        // Each parameter is written as name=value, with several values in
                        // parentheses. For example, a=1 and b with x and y give "a=1,b=(x,y)". A
                        // parameter with zero values yields just "name=".
                        if (NumValues == 1) {
                            // Single value associated with this name
                            // Append it to argument string.
                            ArgumentString.append(ParmValues[0]);
                        } else if (NumValues > 1) {
                            // Multiple values are associated with
                            // this name. Write them out within parentheses.
                            ArgumentString.append("(");
                            for (int i = 0; i < NumValues; i++) {
                                ArgumentString.append(ParmValues[i]);
                                if (i < NumValues - 1) {
                                    ArgumentString.append(",");
                                }
                            } // end for
                            ArgumentString.append(")");
                        }
                    }

                } catch (Exception _Ex) {
                    if (Collector.LoggingEnabledExceptions) {
                        Collector
                                .writeToLog(new StringBuffer()
                                        .append(
                                                "Collector.servletDoGetEntry catches exception ")
                                        .append(
                                                Collector
                                                        .getStringForObject(_Ex))
                                        .toString());
                    }
                    // Any partially built text is discarded, so a failure shows "unknown" rather
                    // than a truncated list.
                    ArgumentString.replace(0, ArgumentString.length(), "unknown");
                }
            }

            IMEntry = theCollector.methodEntry(_MethodType, _ClassName,
                    _MethodName, _Parms, _Obj, ThisStack, ArgumentString
                            .toString(), false, null);
            if (IMEntry == null) {
                return false;
            }

            if (isWorkload) {
                // This is a new workload since it's a different servlet than
                // the previous one called by this thread. Determine user name
                // and request info associated with it, if such information is
                // available.

                Class ServletRequestClass = _Request.getClass();
                String RemoteUser = "** unknown **";
                String RemoteAddr = "** unknown **";
                String WorkloadMajorName = _ClassName;

                if (_Obj != null) {
                    // The runtime class of the servlet object is preferred, so subclasses are
                    // reported under their own name rather than the instrumented class.
                    WorkloadMajorName = _Obj.getClass().getName();
                }

                // Values read before a failure are kept. If getRemoteUser succeeds and a later
                // call throws, the real user is still used. getRemoteUser itself may return null
                // for an unauthenticated request.
                try {
                    Method getRemoteUserMethod = ServletRequestClass.getMethod(
                            "getRemoteUser", emptyClassArray);
                    Method getRequestURIMethod = ServletRequestClass.getMethod(
                            "getRequestURI", emptyClassArray);
                    Method getQueryStringMethod = ServletRequestClass
                            .getMethod("getQueryString", emptyClassArray);
                    Method getRemoteAddrMethod = ServletRequestClass.getMethod(
                            "getRemoteAddr", emptyClassArray);
                    Method getSessionMethod = ServletRequestClass.getMethod(
                            "getSession", boolClassArray);

                    RemoteUser = (String) getRemoteUserMethod.invoke(_Request,
                            emptyObjectArray);
                    String RequestURI = (String) getRequestURIMethod.invoke(
                            _Request, emptyObjectArray);
                    String QueryString = (String) getQueryStringMethod.invoke(
                            _Request, emptyObjectArray);
                    RemoteAddr = (String) getRemoteAddrMethod.invoke(_Request,
                            emptyObjectArray);

                    // The request URI, query string and session id are used only in this log line.
                    // The session is looked up only when logging is on.
                    if (Collector.LoggingEnabled) {
                        // Get the session object associated with this request,
                        // if one already exists (invokes method with parm of
                        // "false" indicating not to create)
                        Object Session = getSessionMethod.invoke(_Request,
                                falseObjectArray);
                        String SessionId = "Unknown";

                        if (Session != null) {
                            Class Sessionclass = Session.getClass();
                            Method getIdMethod = Sessionclass.getMethod("getId",
                                    emptyClassArray);
                            SessionId = (String) getIdMethod.invoke(Session,
                                    emptyObjectArray);
                        }
                        Collector
                                .writeToLog(new StringBuffer()
                                        .append("Servlet ")
                                        .append(WorkloadMajorName)
                                        .append(" invoked with remote user = ")
                                        .append(RemoteUser)
                                        .append("  RequestURI = ")
                                        .append(RequestURI)
                                        .append("  QueryString = ")
                                        .append(QueryString)
                                        .append("  RemoteAddr = ")
                                        .append(RemoteAddr)
                                        .append("  SessionId = ")
                                        .append(SessionId)
                                        .toString());
                    }
                } catch (Exception _ex) {
                    if (Collector.LoggingEnabledExceptions) {
                        Collector
                                .writeToLog(new StringBuffer()
                                        .append(
                                                "Unable to obtain servlet request info due to exception ")
                                        .append(
                                                Collector
                                                        .getStringForObject(_ex))
                                        .toString());
                        _ex
                                .printStackTrace(Collector.getCollector()
                                        .getLogger().getPrintWriter());
                    }
                }
                // A workload is created even if request information could not be read, using
                // whatever user and address were obtained.
                ThisStack.makeWorkload(13, WorkloadMajorName, _MethodName,
                        RemoteUser, RemoteAddr, _Obj, ArgumentString.toString(),
                        _Parms);
            }
        } catch (Throwable e) {
            handleHookException(e);
        }
        return true;
    }

    // Called by hook method for methods immediately before they execute a call
    // to the JDBC driver. Any exceptions are "eaten" to avoid disrupting the
    // environment that's being monitored.

    public static boolean sqlConnectionCallEntry(int _MethodType,
            String _ClassName, String _MethodName, String _Parms, Object _Obj,
            String _sql) {
        InstrumentedMethodEntry IEntry = null;
        try {
            IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms,
                    _Obj, _sql);
            // The SQL text is kept as token2 so the statement is available to later processing of
            // this entry.
            if (IEntry != null) {
                // Keep the SQL string as token2 of the method entry.
                IEntry.setToken2(_sql);
            }
        } catch (Throwable e) {
            handleHookException(e);
        }
        // true means a method entry was recorded. Both a null entry and a caught exception give
        // false.
        return IEntry != null;
    }

    // Called by hook method for called "prepareXXX" methods that pass an SQL
    // string as final parameter.

    public static boolean sqlConnectionPrepareEntry(int _MethodType,
            String _ClassName, String _MethodName, String _Parms, Object _Obj,
            String _sql) {
        InstrumentedMethodEntry IEntry = null;
        try {
            IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms,
                    _Obj, _sql);
            // The SQL text of the prepare call is kept as token2.
            if (IEntry != null) {
                // Keep the SQL string as token2 of the method entry.
                IEntry.setToken2(_sql);
            }
        } catch (Throwable e) {
            handleHookException(e);
        }
        return IEntry != null;
    }

    // Called by hook method for the get IBM connection call; the
    // connection spec is kept as token2.

    public static boolean ibmConnMgrGetIBMConnectionEntry(int _MethodType,
            String _ClassName, String _MethodName, String _Parms, Object _Obj,
            Object _IBMConnSpec) {
        InstrumentedMethodEntry IEntry = null;
        try {
            String ArgumentString = "null";

            // A null spec is recorded as the literal text "null".
            if (_IBMConnSpec != null) {
                ArgumentString = Collector.getStringForObject(_IBMConnSpec);
            }

            IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms,
                    _Obj, ArgumentString);
            if (IEntry != null) {
                // The spec object itself, not its string form, is kept as token2.
                IEntry.setToken2(_IBMConnSpec);
            }
        } catch (Throwable e) {
            handleHookException(e);
        }
        return IEntry != null;
    }

    // Called by hook method for the release IBM connection call; the
    // connection is kept as token2.

    public static boolean ibmConnMgrReleaseIBMConnectionEntry(int _MethodType,
            String _ClassName, String _MethodName, String _Parms, Object _Obj,
            Object _IBMConnection) {
        InstrumentedMethodEntry IEntry = null;
        try {
            String ArgumentString = "null";

            // A null connection is recorded as the literal text "null".
            if (_IBMConnection != null) {
                ArgumentString = Collector.getStringForObject(_IBMConnection);
            }

            IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms,
                    _Obj, ArgumentString);
            if (IEntry != null) {
                // The connection object itself is kept as token2.
                IEntry.setToken2(_IBMConnection);
            }
        } catch (Throwable e) {
            handleHookException(e);
        }
        return IEntry != null;
    }

    // Called to provide entry into a static method that has been
    // instrumented for profiling. Method type 301 is handled as a
    // user delay entry.

    public static boolean staticMethodEntry(int _MethodType, String _ClassName,
            String _MethodName, String _Parms) {
        InstrumentedMethodEntry IEntry = null;
        boolean bIEntry = false;

        // Type 301 bypasses the normal method entry and is recorded as a user delay, with no
        // object or arguments.
        if (_MethodType == 301) {
            bIEntry = UserDelayEntry(_MethodType, _ClassName, _MethodName,
                    _Parms, null, null);
        } else {
            try {
                IEntry = methodEntry(_MethodType, _ClassName, _MethodName,
                        _Parms, null);
                if (IEntry != null) {
                    bIEntry = true;
                }
            } catch (Throwable e) {
                handleHookException(e);
            }
        }
        return bIEntry;
    }

    // Called by hook method for instrumented JDK result set methods
    // on entry.

    public static boolean sqlResultSetMethodEntry(int _MethodType,
            String _ClassName, String _MethodName, String _Parms, Object _Obj) {
        InstrumentedMethodEntry IEntry = null;
        try {
            IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms,
                    _Obj);
            if (IEntry != null) {
                // Result set calls do not start a new delay event, but their timing is always
                // collected.
                IEntry.setNewDelayEvent(false);
                IEntry.setForceTimingCollection(true);
            }
        } catch (Throwable e) {
            handleHookException(e);
        }
        return IEntry != null;
    }

    // Called by hook method before a JSP class loader defines a class,
    // to allow for byte code instrumentation. Returns the instrumented
    // class image.

    public static byte[] jspLoaderDefClassMethodEntry(int _MethodType,
            String _ClassName, String _MethodName, String _Parms, Object _Obj,
            String _ClassNameBeingLoaded, byte[] _OriginalClassImage) {
        try {
            InstrumentedMethodEntry IEntry = methodEntry(_MethodType,
                    _ClassName, _MethodName, _Parms, _Obj);

            if (IEntry == null) {
                return null;
            }

            // _Obj must be the defining class loader. Any other type throws ClassCastException,
            // which the catch absorbs, and the original image is returned.
            ClassLoader classLoader = (ClassLoader) _Obj;

            CodeInstrumenterResult result = ClassLoaderHook
                    .getClassLoaderHook(true).instrumentClass(
                            _ClassNameBeingLoaded, _OriginalClassImage, true,
                            classLoader);

            // The instrumented image replaces the one returned to the loader. If instrumentation
            // throws, the catch leaves the original bytes in place, so the class is still defined,
            // just uninstrumented.
            _OriginalClassImage = result.ByteCode;
            // The result is kept on the entry so that jspLoaderDefClassMethodExit can register the
            // defined class with its class index.
            IEntry.setToken2(result);
        } catch (Throwable e) {
            handleHookException(e);
        }
        return _OriginalClassImage;
    }

    // Called by hook method after a JSP class loader has defined a class.
    // Registers the defined class with the collector if it was instrumented.

    public static void jspLoaderDefClassMethodExit(Object _ReturnClass) {
        try {
            // The entry returned here is expected to be the one made by
            // jspLoaderDefClassMethodEntry, whose token2 holds the instrumentation result.
            InstrumentedMethodEntry IEntry = methodExit(null, 0, "", "");

            if (_ReturnClass != null) {
                // The instrumentation result was kept as token2 on entry.

                CodeInstrumenterResult result = (CodeInstrumenterResult) IEntry
                        .getToken2();
                Class DefinedClass = (Class) _ReturnClass;
                if (result != null) {
                    // Only classes that were actually instrumented are registered with the
                    // collector. A null result or an untouched class is ignored.
                    if (result.isClassInstrumented()) {
                        Collector.getCollector().defineInstrumentedClass(
                                DefinedClass.getName(), DefinedClass,
                                result.getClassIndex(), result);
                    }
                }
            }
        } catch (Throwable e) {
            handleHookException(e);
        }
    }

    // Called when an initial context lookup commences
    public static boolean jndiInitialContextLookupEntry(int _MethodType,
            String _ClassName, String _MethodName, String _Parms, Object _Obj,
            Object _NameToLookup) {

        InstrumentedMethodEntry IEntry = null;

        try {

            String ArgumentString = "null";

            if (_NameToLookup != null) {
                ArgumentString = Collector.getStringForObject(_NameToLookup);
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(new StringBuffer().append(
                            "_NameToLookup: ").append(ArgumentString)
                            .toString());
                }
            }

            IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms,
                    _Obj, ArgumentString);
            if (IEntry != null) {
                // Store the name of this lookup in the IM entry's
                // token field.
                if (_NameToLookup instanceof String) {
                    IEntry.setToken(_NameToLookup);
                } else {
                    IEntry.setToken(null);
                }
            }
        } catch (Throwable e) {
            handleHookException(e);
        }

        return IEntry != null;
    }

    public static boolean ctgOpenEntry(int _MethodType, String _ClassName,
            String _MethodName, String _Parms, Object _Obj) {
        InstrumentedMethodEntry IMEntry = null;

        try {
            Collector theCollector = Collector.getCollector();
            InstrumentedStack ThisStack = theCollector.findStackForThisThread();

            IMEntry = theCollector.methodEntry(_MethodType, _ClassName,
                    _MethodName, _Parms, _Obj, ThisStack, null, false, null);

            if (IMEntry != null) {
                // The gateway object must expose public no-argument getURL and getAddress methods.
                // Otherwise the exception is passed to exceptionThrown and the entry is still
                // counted.
                Class javagateway = _Obj.getClass();
                Method getUrlMethod = javagateway.getMethod("getURL", null);
                Method getAddrMethod = javagateway.getMethod("getAddress", null);

                String address = (String) getAddrMethod.invoke(_Obj, null);
                String url = (String) getUrlMethod.invoke(_Obj, null);

                // The address takes precedence over the URL. Null or empty values are skipped, and
                // if both are empty the token is left as methodEntry set it.
                if (address != null && address.length() > 0) {
                    IMEntry.setToken(address);
                } else if (url != null && url.length() > 0) {
                    IMEntry.setToken(url);
                }
            }

        } catch (Throwable _Ex) {
            // Failures are reported through exceptionThrown rather than handleHookException. The
            // result still reflects whether the entry was made.
            exceptionThrown(_Ex, 320, null);
        }
        return IMEntry != null;
    }

    public static void ctgOpenExit(Object _Obj) {
        String token = null;

        try {
            Collector TheCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = TheCollector
                    .findStackForThisThread();
            // The token is read before methodExit is called, while the entry made by ctgOpenEntry
            // is still the top of this thread's stack. It holds the gateway address or URL, or
            // nothing if both were empty.
            InstrumentedMethodEntry IMEntry = CurrentStack.getTopEntry();
            // The top stack entry has the gateway address or URL saved as the token
            token = (String) IMEntry.getToken();

            methodExit(_Obj, 46, token, "");

        } catch (Throwable _Ex) {
            exceptionThrown(_Ex, 320, null);
        }

    } // end of ctgOpenExit()


/**
 * Static hooks run on entry to and exit from monitored methods. Each entry hook returns true only
 * when an instrumented entry was pushed for the current thread. All of them except
 * processSqlMethodEntry catch every Throwable and report it, so nothing is thrown back to the
 * monitored method.
 */

	public static boolean ctgFlowEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object _req){

		Class javagateway = null;
		Method getUrlMethod = null;
		Method getAddrMethod = null;
		Method getPortMethod = null;
		// This 128-byte buffer stays the plugin's commarea argument when the request's
		// Commarea_Length is zero or negative.
		byte [] commarea = new byte[128];
		Object [] v = new Object [0];
		String address = " ";
		String url = " ";
		Integer port = new Integer(0);
		boolean successfulEntry = false;
		InstrumentedMethodEntry IMEntry = null;
		String parent = "";
		Field commareaField;
		Field commLenField;
		Field programField;
		Field serverField;
		
		try {
			if (Collector.LoggingEnabled) Collector.writeToLog("CtgFlowEntry(" + _Obj.toString() + " " + _req.toString());
			Collector oCollector = Collector.getCollector();

			CtgData ctgData = new CtgData();  //Collects the data of this CTG request
			// _Obj is the Java Gateway. It contains URL and address info.
			javagateway = _Obj.getClass();
			getUrlMethod = javagateway.getMethod("getURL", (Class[]) null);
			getAddrMethod = javagateway.getMethod("getAddress", (Class[]) null);
			getPortMethod = javagateway.getMethod("getPort", (Class[]) null);
			address = (String) getAddrMethod.invoke(_Obj, v);
			url = (String) getUrlMethod.invoke(_Obj, v);
			port = (Integer) getPortMethod.invoke(_Obj, v);
			ctgData.gateway = _Obj;
			ctgData.gatewayHost = address;
			ctgData.gatewayPort = port.toString();
			ctgData.url = url;
			
			InstrumentedStack ThisStack = oCollector.findStackForThisThread();
			
			InstrumentedMethodEntry TopEntry = ThisStack.getTopEntry();
			if (TopEntry == null){
				if (Collector.LoggingEnabled){
					Collector.writeToLog("CtgFlowEntry: TopEntry is null");
					System.out.println(ThisStack.toString() );	
				}
			}
			else{
				// The enclosing entry's class name goes to the delay plugin as the caller. It
				// stays empty when this CTG call has no enclosing entry.
				parent = TopEntry.getClassName();
			}
			
			// The request's toString() becomes the argument text of the entry.
			IMEntry = oCollector.methodEntry(_MethodType, _ClassName,  _MethodName, _Parms, _Obj, ThisStack, _req.toString(), false, null);
			if (IMEntry != null) {
				IMEntry.setForceTimingCollection(true);	
				//We save request type so that we can easily access it in ctgFlowExit
				Class reqClass = _req.getClass();
				String reqClassName = reqClass.getName();
				
				if (Collector.LoggingEnabled) {
					String DebugMessage = "ctgFlowEntry has been called. IMEntry=" + IMEntry.toString() + " _req=" + _req.toString() + " _Obj = " + _Obj;				
					Collector.writeToLog(DebugMessage);
				}
				
				// Token holds the gateway's Class. The gateway object itself is kept in
				// ctgData.gateway.
				IMEntry.setToken(javagateway);
				if (reqClassName.equals("com.ibm.ctg.client.ECIRequest")){
					ctgData.requestType = "ECI";
					Field listField = reqClass.getField("CICS_EciListSystems");
					//Get the call type
					Field call_Type = reqClass.getField("Call_Type");
					serverField = reqClass.getField("Server");
					programField = reqClass.getField("Program");
					commareaField = reqClass.getField("Commarea");
					commLenField = reqClass.getField("Commarea_Length");
					
					//Capture the cicsServer
					String server = (String) serverField.get(_req);
					if (server != null)
						ctgData.cicsServer = server;
					else
						ctgData.cicsServer = "";
					int listSystems = listField.getInt(_req);
					int Call_Type = call_Type.getInt(_req);
					// A ListSystems call gets a fixed minor delay and no callType, and the plugin
					// is not consulted.
					if (Call_Type == listSystems){
						ctgData.minorDelay = "ECI ListSystems";
					}
					else{
						ctgData.callType = "flow";
						int commLen = commLenField.getInt(_req);
						String program = (String) programField.get(_req);
						// The request's commarea replaces the default buffer and is recorded only
						// when the declared length is positive.
						if (commLen > 0){
							commarea = (byte[])commareaField.get(_req);
							ctgData.commarea = commarea;
						}
						// The delay plugin is created on the first flow call that needs it.
						if (oCollector.ctgDelayPlugin == null){ 
							oCollector.setCtgDelayPlugin();								
						}
						String minorName = oCollector.ctgDelayPlugin.getMinorDelay(parent, server, program, commarea, commLen);
						ctgData.minorDelay = minorName ;
					}
					// A null minor delay becomes a single blank. Longer than 128 characters is cut
					// to the first 127, so 200 becomes 127 while exactly 128 is kept.
					if (ctgData.minorDelay != null ){
						int len = ctgData.minorDelay.length();
						if (len > 128){
							ctgData.minorDelay = ctgData.minorDelay.substring(0, 127);
						}
					}
					else{
						ctgData.minorDelay = " ";
					}
					// ctgFlowExit reads this CtgData back from token2 of the top stack entry.
					IMEntry.setToken2(ctgData);
					if (Collector.LoggingEnabled) Collector.writeToLog("ctgFlowEntry() ECI request. Gateway = " + address + " URL = " + url);
				}
				else if (reqClassName.equals("com.ibm.ctg.client.EPIRequest")) {
					if (Collector.LoggingEnabled) Collector.writeToLog("ctgFlowEntry() EPI request. Gateway = " + address + " URL = " + url);
					ctgData.requestType = "EPI";
					serverField = reqClass.getField("Server");
					Field transidField = reqClass.getField("Transid");
					ctgData.cicsServer = (String) serverField.get(_req);
					ctgData.transid = (String) transidField.get(_req);
					// For example, transid "ABCD" gives "EPI ABCD".
					ctgData.minorDelay = ctgData.requestType + " " + ctgData.transid;
					IMEntry.setToken2(ctgData);
				}
				else if (reqClassName.equals("com.ibm.ctg.client.ESIRequest")){
					ctgData.requestType = "ESI";
					Class [] args = new Class[0];
					Method getServerMethod = reqClass.getMethod("getServer", args);
					ctgData.cicsServer = (String) getServerMethod.invoke(_req, v);
					ctgData.minorDelay = ctgData.requestType + " " + ctgData.cicsServer;
					IMEntry.setToken2(ctgData);
				}
			} //end if IMEntry != null
		  }  //end top try block		
	      catch (Throwable e){
		           Throwable _Ex = e;
		           _Ex.printStackTrace();
	          	   if (_Ex instanceof InvocationTargetException){
		       			// Get at the real exception
		            	InvocationTargetException ITE = (InvocationTargetException)_Ex;
		            	if (ITE.getTargetException() != null) {
		        			 _Ex = ITE.getTargetException();
		        		}
		            } 
		            exceptionThrown(_Ex, 321, null);
		  	   }
	      // True whenever methodEntry returned an entry, even if a later step failed.
	      successfulEntry = IMEntry != null;
	      return successfulEntry;
	}
	
	public static void ctgFlowExit(Object _Obj){
		//collect this data
		String major = "";
		String minor = "";
		String address = "";
		String port = "";
		
		try {
			//Get the CTG call exit		
			Collector TheCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();
			
			// This relies on the top entry being the one pushed by ctgFlowEntry on this thread.
			// Its token2 must hold the CtgData, or the exit falls into handleHookException.
			InstrumentedMethodEntry IMEntry = CurrentStack.getTopEntry();  
			//Retrieve token and token2 of the existing instrumented method entry
			Object token = IMEntry.getToken();
			CtgData ctgData = (CtgData) IMEntry.getToken2();
			if (Collector.LoggingEnabled){
				String DebugMessage = "ctgFlowCallExit has been called. IMEntry=" + IMEntry + " Token = " + token + " Token2 = " + ctgData ;
				Collector.writeToLog(DebugMessage);		
			}
			if (ctgData.url!= null){
				StringTokenizer st1 = new StringTokenizer(ctgData.url,":");
				String protocol = st1.nextToken();
				if (st1.hasMoreTokens()) {
						ctgData.gatewayHost = st1.nextToken();
						if (ctgData.gatewayHost.startsWith("//"))
							 ctgData.gatewayHost = ctgData.gatewayHost.substring(2);	
				}
				if (st1.hasMoreTokens()){
					ctgData.gatewayPort =   st1.nextToken();
					if (ctgData.gatewayPort.endsWith("/"))
						ctgData.gatewayPort =  ctgData.gatewayPort.substring(0,  ctgData.gatewayPort.length()-1);
				}
				if (ctgData.gatewayHost.endsWith("/"))
					ctgData.gatewayHost =  ctgData.gatewayHost.substring(0,  ctgData.gatewayHost.length()-1);
				// For a "local:" URL the host is reported as "local".
				if (protocol.equalsIgnoreCase("local")){
					ctgData.gatewayHost = protocol;					
				}
			} 
			
			// Port 0 is reported as a single blank.
			if (ctgData.gatewayPort.equals("0")) 
				ctgData.gatewayPort = " ";
			// Major name is "host,port,server,type", for example "gw1,2006,CICSA,ECI", or "gw1,
			// ,CICSA,ECI" for port 0.
			major = ctgData.gatewayHost + "," + ctgData.gatewayPort + "," + ctgData.cicsServer + "," + ctgData.requestType;
			minor = ctgData.minorDelay;
			HookMethods.methodExit(null, 47, major, minor, CurrentStack, false); 
			
			//Notify the Collector that the CTG request has completed.
			TheCollector.ctgRequestCompleted(ctgData, IMEntry.getTimeActive());
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}
	
	public static boolean UserWorkloadEntry(int _iUserWorkloadIndex, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, Object[] _Arguments)
    {
		InstrumentedMethodEntry IEntry = null;
		try
        {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread(); 
			// Code 300 marks a user workload entry. The argument array is turned into text for the
			// entry.
			IEntry = theCollector.methodEntry(300, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, createStringFromObjectArray(_Arguments, ThreadStack), false, null);
			if (_Obj != null){
			   IEntry.setToken(_Obj);
			}
			ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
			UserWorkload oWorkload = ControlFile.getUserWorkloadAt(_iUserWorkloadIndex);
			// With no workload at this index, the entry is still pushed but no workload is named
			// or made.
			if (oWorkload != null)
			{
				// The current workload is renamed if possible. A new workload is made only when
				// the rename returns false.
				boolean rc = ThreadStack.RenameCurrentWorkload(45, oWorkload.getMajorName(), oWorkload.getMinorName(), _Obj, IEntry.getArguments());
				if (!rc)
				{
					ThreadStack.makeWorkload(45, oWorkload.getMajorName(), oWorkload.getMinorName(), null, null, _Obj, IEntry.getArguments(), _MethodParms);
				}
			}
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
		return IEntry != null;

	}

	
	public static void UserWorkloadExit(Object _Obj)
    {
		// Code 45 is the same code used to rename or make the workload on entry.
		methodExit(_Obj, 45, null, null);
	}	
	  public static boolean UserDelayEntry(int _iUserDelayIndex, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, Object[] _Arguments)
      {
		  InstrumentedMethodEntry IEntry = null;
		  try
          {
			 Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
			  ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
			  UserDelay oDelay = ControlFile.getUserDelayAt(_iUserDelayIndex);
			  // The entry is pushed whether or not a UserDelay exists at this index. Only the
			  // delay object attached to it differs.
			  if (oDelay != null)
              { 
				IEntry = theCollector.methodEntry(301, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, createStringFromObjectArray(_Arguments, ThreadStack), false, oDelay);
				
              }
			  else 
              {
					if (Collector.LoggingEnabledExceptions){
						Collector.writeToLog(new StringBuffer().append("HookMethods.UserDelayEntry could not determine User Delay from Class: ").append(_ClassName).append(" and Method: ").append(_MethodName).toString());
						}     
				  IEntry = theCollector.methodEntry(301, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, createStringFromObjectArray(_Arguments, ThreadStack), false, null);
               }
			  if (_Obj != null){
				  IEntry.setToken(_Obj);
			  }
          }
           catch (Throwable e)
          {
              handleHookException(e);
          }
		  return IEntry != null;
      }
	  public static void UserDelayExit(Object _Obj)
      {
		  methodExit(_Obj, 49, null, null);
      }
	  

	  
	  public static boolean sqlDatasourceGetConnectionEntry(int _MethodType, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, Object [] _Arguments)
	        {
		  boolean bIEntry = false;
		  try {
			  
			  if (Collector.LoggingEnabled) Collector.writeToLog("sqlDatasourceGetConnectionEntry entered. ClassName: " + _ClassName + " Method: " + _MethodName);
		
			  // Type 0 is the SQL method depth counter bumped for a get-connection call.
			  bIEntry = processSqlMethodEntry((short) 0, _MethodType, _ClassName, _MethodName, _MethodParms, _Obj, _Arguments);
			  if (Collector.LoggingEnabled) Collector.writeToLog("sqlDatasourceGetConnectionEntry exited. ClassName: " + _ClassName + " Method: " + _MethodName);
		  }
		  catch (Throwable e)
		  {
			  handleHookException(e);
		  }
	        	 
	        	 return bIEntry;
	        }
	
	  
	  public static boolean sqlStatementExecuteQueryEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, String _SQLText)
      {
		InstrumentedMethodEntry IEntry = null;
		try
        {
          // The remembered request for this statement gets the new SQL text. A null text leaves
          // the earlier text in place.
          RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj, false);
          if (RememberedSQL != null)
          {
            if (_SQLText != null)
            {
              RememberedSQL.setSQLText(_SQLText);
            }
          }
		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText);
		  if (IEntry != null)
		  {
			  IEntry.setToken2(_SQLText);
			  // Timing is forced for executeQuery, execute and executeUpdate entries but not for
			  // addBatch.
			  IEntry.setForceTimingCollection(true);
		  }
        }
        catch (Throwable e) 
        {
            handleHookException(e);
        }
        return (IEntry != null);
      }
        
       
   
        public static boolean sqlStatementExecuteEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, String _SQLText) {
            InstrumentedMethodEntry IEntry = null;
            try
            {
              RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj, false);
              if (RememberedSQL != null)
              {
                if (_SQLText != null)
                {
                  RememberedSQL.setSQLText(_SQLText);
                }
              }
              IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText);
              if (IEntry != null)
              {
            	  IEntry.setToken2(_SQLText);
            	  IEntry.setForceTimingCollection(true);
              }
            }
            catch (Throwable e)
            {
                handleHookException(e);
            }
            return (IEntry != null);
          }

        
        public static boolean sqlStatementExecuteUpdateEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, String _SQLText)
        {
      		InstrumentedMethodEntry IEntry = null;
      		try
              {
                RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj, false);
                if (RememberedSQL != null)
                {
                  if (_SQLText != null)
                  {
                    RememberedSQL.setSQLText(_SQLText);
                  }
                }
      		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText);
      		  if (IEntry != null)
      		  {
      			  IEntry.setToken2(_SQLText);
      			  IEntry.setForceTimingCollection(true);
      		  }
              }
              catch (Throwable e) 
              {
                  handleHookException(e);
              }
              return (IEntry != null);
            }

        public static boolean sqlStatementAddBatchEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, String _SQLText)
        {
      		InstrumentedMethodEntry IEntry = null;
      		try
              {
                RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj, false);
                if (RememberedSQL != null)
                {
                  // Batched statements accumulate in the remembered request, joined by "; ". For
                  // example, "INSERT A" then "INSERT B" gives "INSERT A; INSERT B".
                  String PriorSQLText = RememberedSQL.getSQLText();
                  if (PriorSQLText != null && PriorSQLText.length() > 0)
                  {
                    StringBuffer StatementText = new StringBuffer(PriorSQLText);
                    StatementText.append(new StringBuffer("; ").append(_SQLText).toString());
                    RememberedSQL.setSQLText(StatementText.toString());
                  }
                  else
                  {
                    RememberedSQL.setSQLText(_SQLText);
                  }
                }
      		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText);
      		  if (IEntry != null)
      		  {
      			  IEntry.setToken2(_SQLText);
      		  }
              }
              catch (Throwable e) 
              {
                  handleHookException(e);
              }
              return (IEntry != null);
            }
        
        /**
         * This method has no catch of its own, so its callers must handle anything it throws.
         */
        public static boolean processSqlMethodEntry(short _SqlMethodType, int _MethodType, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, Object [] _Arguments)
      {
		InstrumentedMethodEntry IEntry = null;
        Collector theCollector = Collector.getCollector();
        InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
        String ArgumentString = "";
        ArgumentString = createStringFromObjectArray(_Arguments, ThreadStack);
        IEntry = theCollector.methodEntry(_MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack,
                createStringFromObjectArray(_Arguments, ThreadStack), false, null);
        if (IEntry != null)
        {
        	// SQL depth is raised only when an entry was actually pushed.
        	ThreadStack.incrementSqlMethodDepth(_SqlMethodType);
            // Objects are tracked only while object tracking is enabled on the collector.
            if (theCollector.ObjectTrackingIsEnabled)
            {
              if (_Obj != null)
              {
            	  IEntry.trackObject(_Obj);
              }
              if (_Arguments != null)
              {
            	  IEntry.trackObjects(_Arguments);
              }
            }
            if (_Obj != null){
            	IEntry.setToken(_Obj);
            }
        }
      return (IEntry != null);
      }
    
	public static boolean jcaConnectionFactoryGetConnectionEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object _ConnSpec, Object[] _Args)
	{
		InstrumentedMethodEntry IEntry = null;
		boolean bIEntryCreated = false;
		try
        {
           Collector theCollector = Collector.getCollector();
           InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
           // The JDBC provider name is stored on the thread stack before the entry is pushed.
           Object CM = HookMethodHelpers.getConnectionManagerRoleObject(_Obj);
           if (CM != null)
           {
        	  String jdbcProviderName = HookMethodHelpers.getConnectionManagerPmiName(CM);
        	  ThreadStack.setJdbcProviderName(jdbcProviderName);
           }
           
          String ArgumentString = "";
          if (_Args != null)
          {
        	  // The argument text is built only while a traced workload runs on this thread.
        	  // Otherwise the entry gets an empty string.
        	  if (ThreadStack.tracedWorkloadRunning())
        	  {
        		   ArgumentString = createStringFromObjectArray(_Args, ThreadStack);
        	  }
          }
		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
		  if (IEntry != null)
		  {
			  bIEntryCreated = true;
			  if (_ConnSpec != null)
			  {
				  IEntry.setToken2(_ConnSpec);
			  }
		  }
           }
                catch (Throwable e) 
                {
                        handleHookException(e);
                    }
                return bIEntryCreated;
           
	}
	
    public static boolean jcaInteractionExecuteEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object _InteractionSpec, Object[] _Args)
   	{
    		boolean bIEntryCreated = false;
    		InstrumentedMethodEntry IEntry = null;
    		try
            {
                String ArgumentString = "";
                if (_Args != null)
                {
                	Collector theCollector = Collector.getCollector();
                	InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
                	if (ThreadStack.tracedWorkloadRunning())
                	{
                		 ArgumentString = createStringFromObjectArray(_Args, ThreadStack);
                	}
                }
      		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
      		  if (IEntry != null)
      		  {
      			  bIEntryCreated = true;
      			  if (_InteractionSpec != null)
      			  {
      				  IEntry.setToken2(_InteractionSpec);
      			  }
      		  }
                      }
                      catch (Throwable e) 
                      {
                          handleHookException(e);
                      }
                      return bIEntryCreated;	
   	}
 
    public static boolean jcaManagedConnectionFactoryCreateConnectionEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object _Subject, Object _ConnReqInfo, Object[] _Args)
	{
    	if (Collector.LoggingEnabled) 	Collector.writeToLog("jcaManagedConnectionFactoryCreateConnection entered");
    	
	   InstrumentedMethodEntry IEntry = null;
	   boolean bIEntryCreated = false;
       try
        {
           String ArgumentString = "";
           if (_Args != null)
           {
           	 Collector theCollector = Collector.getCollector();
           	 InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
           	 if (ThreadStack.tracedWorkloadRunning())
           	{
           		 ArgumentString = createStringFromObjectArray(_Args, ThreadStack);
           	}
           }
		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
		  if (IEntry != null)
		  {
			  bIEntryCreated = true;
			  if (_ConnReqInfo != null)
			  {
				  IEntry.setToken2(_ConnReqInfo);
			  }
		  }
                }
         catch (Throwable e) 
          {
                   handleHookException(e);
          }
          return bIEntryCreated;
    
    
	}
	

	
	public static boolean jmsSessionCreateBrowserEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Queue _Queue)
	{
		InstrumentedMethodEntry IEntry = null;
		try
        {
			// The literal "null" is the argument text when no queue is given or its name cannot be
			// read.
			String ArgumentString = "null";
			if (_Queue != null)
			{
	    	   // find the queue name
	    	   try
	    	   {
	    		   Class QueueClass = _Queue.getClass();
	    		   Method GetQueueNameMethod = QueueClass.getMethod("getQueueName", (Class[])null);
	    		   ArgumentString = (String) GetQueueNameMethod.invoke(_Queue);
	    	   }
	    		catch (java.lang.Exception _Ex){
	   		    	if (Collector.LoggingEnabledExceptions){
	   		    		Collector.writeToLog(new StringBuffer().append("Collector.jmsSessionCreateBrowserEntry catches exception ").append(Collector.getStringForObject(_Ex)).toString());
	   		    	}
	   		    }
			}
			IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
			if (IEntry != null)
			{
				IEntry.setToken2(_Queue);
			}
        }
        catch (Throwable e) 
        {
            handleHookException(e);
        }
        return (IEntry != null);
      
	}
	
	

/**
 * Static hooks that instrumented code calls on entry to and exit from intercepted methods. The
 * public hooks catch every Throwable and pass it to handleHookException instead of letting it
 * leave the hook body. The JMS exits keep names along remembered objects: connection to queue
 * manager name, session to that name, and browser or enumeration to a RememberedJMSQueue.
 */


  /*
   * Entry/Exit methods for javax.jms.Receiver
   */

  public static boolean jmsSessionCreateReceiverEntry(int _MethodType, String _ClassName, String _MethodName,
      String _Parms,
      Object _Obj,
      Queue _Queue) {
    InstrumentedMethodEntry IEntry = null;
    try {
      String ArgumentString = "null";
      if (_Queue != null) {
        try {
          Class QueueClass = _Queue.getClass();
          // Passing null as the parameter-type array requests the no-argument method. Any failure
          // leaves ArgumentString as the four-character text "null", not a null reference, so
          // methodEntry always gets a string.
          Method GetQueueNameMethod = QueueClass.getMethod("getQueueName", null);
          ArgumentString = (String)GetQueueNameMethod.invoke(_Queue);
        } catch (Exception _Ex) {
          if (Collector.LoggingEnabledExceptions)
            Collector
                .writeToLog(
                    new StringBuffer().append("Collector.jmsSessionCreateReceiverEntry catches exception ")
                        .append(Collector.getStringForObject(_Ex)).toString());
        }
      }
      // An entry is created even when the queue name could not be read. Only a Throwable outside
      // the inner catch skips it.
      IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
      // Keeps the Queue object itself on the entry, beside its name, only when methodEntry
      // produced an entry. The result tells the caller whether an entry was recorded.
      if (IEntry != null) {
        IEntry.setToken2(_Queue);
      }
    } catch (Throwable e) {
      handleHookException(e);
    }
    return IEntry != null;
  }

  /*
   * Entry/Exit methods for javax.jms.Sender
   */
  public static boolean jmsSessionCreateSenderEntry(int _MethodType, String _ClassName, String _MethodName,
      String _Parms,
      Object _Obj,
      Queue _Queue) {
    InstrumentedMethodEntry IEntry = null;
    try {
      String ArgumentString = "null";
      if (_Queue != null) {
        try {
          Class QueueClass = _Queue.getClass();
          Method GetQueueNameMethod = QueueClass.getMethod("getQueueName", null);
          ArgumentString = (String) GetQueueNameMethod.invoke(_Queue);
        } catch (Exception _Ex) {
          if (Collector.LoggingEnabledExceptions)
            Collector.writeToLog(
                new StringBuffer().append("Collector.jmsSessionCreateSenderEntry catches exception ")
                    .append(Collector.getStringForObject(_Ex)).toString());
        }
      }
      IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
      if (IEntry != null) {
        IEntry.setToken2(_Queue);
      }
    } catch (Throwable e) {
      handleHookException(e);
    }
    return IEntry != null;
  }

  /*
   * Entry/Exit methods for javax.ejb.EntityBean
   */

  public static void entityEJBActivateExit(Object _Obj) {
    methodExit(_Obj, 2, null, "");
  }

  public static void entityEJBCreateExit(Object _Obj) {
    methodExit(_Obj, 7, null, "");
  }

  public static void entityEJBLoadExit(Object _Obj) {
    methodExit(_Obj, 4, null, "");
  }

  public static void entityEJBMethodExit(Object _Obj) {
    methodExit(_Obj, 8, null, null);
  }

  public static void entityEJBPassivateExit(Object _Obj) {
    methodExit(_Obj, 3, null, "");
  }

  public static void entityEJBRemoveExit(Object _Obj) {
    try {
      Collector TheCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();
      // The current token is read from the stack before methodExit is given that same stack. The
      // two-argument forgetThis here uses false, while the other exits use the one-argument form.
      Object Bean = TheCollector.getCurrentToken(CurrentStack);
      TheCollector.forgetThis(Bean, false);
      methodExit(_Obj, 6, null, "", CurrentStack, false);
    } catch (Throwable e) {
      handleHookException(e);
    }

  }

  public static void entityEJBStoreExit(Object _Obj) {
    methodExit(_Obj, 5, null, "");
  }

  public static void exceptionThrown(Throwable _Ex, int _InstrumentType, String ImplementedInterface) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack ThisStack = theCollector.findStackForThisThread();
      // If the thread's stack has no top entry, the next line throws, and the outer catch handles
      // it. In that case no exit hook runs.
      InstrumentedMethodEntry IEntry = ThisStack.getTopEntry();
      // The top entry is marked as ending by exception before the exit hook below closes it.
      IEntry.setExceptionCaught();
      if (Collector.LoggingEnabledExceptions) {
        if (_Ex != null) {
          Collector.writeToLog(new StringBuffer().append("Exception ")
              .append(Collector.getStringForObject(_Ex))
              .append(" caught and rethrown in ").append(IEntry.getClassName()).append(" ")
              .append(IEntry.getMethodName()).toString());
          // The stack trace and the whole stack are written to the collector's log only when
          // exception logging is on.
          _Ex.printStackTrace(theCollector.getLogger().getPrintWriter());
          Collector.writeToLog(ThisStack.toString());
        } else {
          Collector.writeToLog(new StringBuffer().append("exceptionThrown called with null exception in ")
              .append(IEntry.getClassName())
              .append(" ").append(IEntry.getMethodName()).toString());
        }
      }

      // This closes the entry through the exit hook of the same instrument type, with a null
      // result object, so a method that ends by throwing is recorded like a normal return. Types
      // 50 and 51 share one hook, as do 220 to 223. Any type not listed falls to the generic exit,
      // which is the only path that passes true as the last methodExit argument.
      switch (_InstrumentType) {
        case 1: {
          userMethodExit(null);
          break;
        }
        case 10: {
          entityEJBActivateExit(null);
          break;
        }
        case 11: {
          entityEJBCreateExit(null);
          break;
        }
        case 12: {
          entityEJBPassivateExit(null);
          break;
        }
        case 13: {
          entityEJBLoadExit(null);
          break;
        }
        case 14: {
          entityEJBStoreExit(null);
          break;
        }
        case 15: {
          entityEJBRemoveExit(null);
          break;
        }
        case 16: {
          entityEJBMethodExit(null);
          break;
        }
        case 19: {
          setEJBContextExit(null);
          break;
        }
        case 20: {
          sessionEJBCreateExit(null);
          break;
        }
        case 21: {
          sessionEJBRemoveExit(null);
          break;
        }
        case 22: {
          sessionEJBActivateExit(null);
          break;
        }
        case 23: {
          sessionEJBPassivateExit(null);
          break;
        }
        case 24: {
          sessionEJBMethodExit(null);
          break;
        }
        case 30: {
          homeEJBCreateExit(null, ImplementedInterface);
          break;
        }
        case 31: {
          homeEJBFindExit(null, ImplementedInterface);
          break;
        }
        case 32: {
          homeEJBRemoveExit(null, ImplementedInterface);
          break;
        }
        case 33: {
          homeEJBMethodExit(null, ImplementedInterface);
          break;
        }
        case 40: {
          remoteEJBMethodExit(null, ImplementedInterface);
          break;
        }
        case 50: {
          servletDoGetExit(null);
          break;
        }
        case 51: {
          servletDoGetExit(null);
          break;
        }
        case 60: {
          sqlCallableExecuteQueryExit(null);
          break;
        }
        case 61: {
          sqlCallableExecuteUpdateExit(null);
          break;
        }
        case 70: {
          sqlPreparedExecuteQueryExit(null);
          break;
        }
        case 71: {
          sqlPreparedExecuteUpdateExit(null);
          break;
        }
        case 75: {
          sqlStatementExecuteQueryExit(null);
          break;
        }
        case 76: {
          sqlStatementExecuteUpdateExit(null);
          break;
        }
        case 77: {
          sqlStatementExecuteExit(null);
          break;
        }
        case 78: {
          sqlStatementGetResultSetExit(null);
          break;
        }

        case 79: {
          sqlStatementAddBatchExit(null);
          break;
        }

        case 80: {
          sqlStatementClearBatchExit(null);
          break;
        }

        case 81: {
          sqlConnectionPrepareExit(null);
          break;
        }

        case 82: {
          sqlConnectionCallExit(null);
          break;
        }
        case 83: {
          sqlConnectionCreateExit(null);
          break;
        }
        case 84: {
          sqlConnectionCloseExit(null);
          break;
        }
        case 90: {
          sqlDatasourceGetConnectionExit(null);
          break;
        }
        case 100: {
          sqlPooledConnectionGetConnectionExit(null);
          break;
        }
        case 110: {
          sqlResultSetMethodExit(null);
          break;
        }
        case 111: {
          sqlResultSetUpdateRowExit(null);
          break;
        }
        case 120: {
          sqlConnectionPoolDataSourceGetPoolExit(null);
          break;
        }
        case 121: {
          ibmJdbcConnGetJdbcConnectionExit(null);
          break;
        }
        case 122: {
          ibmConnMgrGetIBMConnectionExit(null);
          break;
        }
        case 130: {
          jndiInitialContextLookupExit(null);
          break;
        }
        case 131: {
          jndiInitialContextConstructorExit(null);
          break;
        }
        case 140: {
          jmsConnectionFactoryCreateExit(null);
          break;
        }
        case 150: {
          jmsConnectionStartExit(null);
          break;
        }
        case 151: {
          jmsConnectionCreateSessionExit(null);
          break;
        }
        case 160: {
          jmsSessionCreateQueueExit(null);
          break;
        }
        case 161: {
          jmsSessionCreateBrowserExit(null);
          break;
        }
        case 162: {
          jmsSessionCreateReceiverExit(null);
          break;
        }
        case 163: {
          jmsSessionCreateSenderExit(null);
          break;
        }
        case 170: {
          jmsBrowserGetEnumerationExit(null);
          break;
        }
        case 171: {
          jmsBrowserCloseExit(null);
          break;
        }
        case 180: {
          jmsEnumerationHasMoreExit(null);
          break;
        }
        case 181: {
          jmsEnumerationNextExit(null);
          break;
        }
        case 190: {
          jmsReceiverReceiveExit(null);
          break;
        }
        case 191: {
          jmsReceiverCloseExit(null);
          break;
        }
        case 200: {
          jmsSenderSendExit(null);
          break;
        }
        case 201: {
          jmsSenderCloseExit(null);
          break;
        }
        case 210: {
          servletRequestGetSessionExit(null);
          break;
        }
        case 220: {
          sessionSetAttributeExit(null);
          break;
        }
        case 221: {
          sessionSetAttributeExit(null);
          break;
        }
        case 222: {
          sessionSetAttributeExit(null);
          break;
        }
        case 223: {
          sessionSetAttributeExit(null);
          break;
        }
        case 224: {
          sessionInvalidateExit(null);
          break;
        }
        case 240: {
          socketGetInputStreamExit(null);
          break;
        }
        case 241: {
          socketGetOutputStreamExit(null);
          break;
        }
        case 242: {
          socketReadExit(null);
          break;
        }
        case 243: {
          socketWriteExit(null);
          break;
        }
        case 250: {
          jtaTranCommitExit(null);
          break;
        }
        case 251: {
          jtaTranRollbackExit(null);
          break;
        }
        case 252: {
          jtaTranRegisterExit(null);
          break;
        }
        case 260: {
          jtaTranmgrBeginExit(null);
          break;
        }
        case 261: {
          jtaTranmgrCommitExit(null);
          break;
        }
        case 263: {
          jtaTranmgrResumeExit(null);
          break;
        }
        case 264: {
          jtaTranmgrRollbackExit(null);
          break;
        }
        case 270: {
          jtaUsertranBeginExit(null);
          break;
        }
        case 271: {
          jtaUsertranCommitExit(null);
          break;
        }
        case 272: {
          jtaUsertranRollbackExit(null);
          break;
        }

        case 281: {
          indirectCallExit();
          break;
        }

        case 320: {
          ctgOpenExit(null);
          break;
        }
        case 321: {
          ctgFlowExit(null);
          break;
        }

        case 330: {
          jcaConnectionFactoryGetConnectionExit(null);
          break;
        }

        case 331: {
          jcaConnectionGetLocalTransactionExit(null);
          break;
        }

        case 332: {
          jcaConnectionCloseExit(null);
          break;
        }

        case 333: {
          jcaInteractionExecuteExit(null);
          break;
        }

        case 334: {
          jcaLocalTransactionBeginExit(null);
          break;
        }

        case 335: {
          jcaLocalTransactionCommitExit(null);
          break;
        }

        case 336: {
          jcaLocalTransactionRollbackExit(null);
          break;
        }

        case 340: {
          jcaManagedConnectionFactoryCreateConnectionExit(null);
          break;
        }

        case 341: {
          jcaManagedConnectionGetXAResourceExit(null);
          break;
        }

        case 342: {
          jcaManagedConnectionGetLocalTransactionExit(null);
          break;
        }

        case 343: {
          jcaManagedConnectionCleanupExit(null);
          break;
        }

        case 344: {
          jcaManagedConnectionDestroyExit(null);
          break;
        }

        case 345: {
          jcaSpiLocalTransactionBeginExit(null);
          break;
        }

        case 346: {
          jcaSpiLocalTransactionCommitExit(null);
          break;
        }

        case 347: {
          jcaSpiLocalTransactionRollbackExit(null);
          break;
        }

        default: {
          methodExit(null, 0, "", "", ThisStack, true);
        }
      }
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /*
   * Exit methods for javax.ejb.EJBHome
   */

  public static void homeEJBCreateExit(Object _Obj, String _ImplementedInterface) {
    methodExit(_Obj, 9, _ImplementedInterface, "");
  }

  public static void homeEJBFindExit(Object _Obj, String _ImplementedInterface) {
    methodExit(_Obj, 10, _ImplementedInterface, "");
  }

  public static void homeEJBMethodExit(Object _Obj, String _ImplementedInterface) {
    methodExit(_Obj, 1, _ImplementedInterface, null);
  }

  public static void homeEJBRemoveExit(Object _Obj, String _ImplementedInterface) {
    methodExit(_Obj, 11, _ImplementedInterface, "");
  }

  private static void processJmsBrowserCloseExit(Object browser, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();

    String QueueName = "unknown";
    String QueueManagerName = "Default_Queue_Manager";

    if (browser != null) {
      RememberedJMSQueue RememberedQueue = (RememberedJMSQueue) theCollector.findRememberedObject(browser);
      if (RememberedQueue != null) {
        QueueName = RememberedQueue.getQueueName();
        QueueManagerName = RememberedQueue.getQueueManagerName();
        // The browser is forgotten only when a record for it was found. With no record, the exit
        // still reports the default names.
        theCollector.forgetThis(browser);
      }
    }

    methodExit(null, 30, QueueManagerName, QueueName, _Stack, false);
  }

  /*
   * Exit methods for javax.jms.QueueBrowser
   */

  public static void jmsBrowserCloseExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsBrowserCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsBrowserGetEnumerationExit(Object browser, Object _Obj, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();
    String QueueName = "unknown";
    String QueueManagerName = "Default_Queue_Manager";

    if (browser != null) {
      RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(browser);
      if (Queue != null) {
        // Without a remembered record, the defaults "unknown" and "Default_Queue_Manager" are
        // reported and also passed on to the enumeration.
        QueueName = Queue.getQueueName();
        QueueManagerName = Queue.getQueueManagerName();
      }
      if (_Obj != null) {
        // This copies the browser's queue identity onto the returned enumeration, so the
        // hasMoreElements and nextElement exits can look it up by the enumeration. It is stored
        // even when the browser had no record, in which case it holds the defaults "unknown" and
        // "Default_Queue_Manager".
        theCollector.rememberThis(_Obj,
          new RememberedJMSQueue(QueueManagerName, QueueName));
      }
    }

    InstrumentedMethodEntry IMEntry =
      methodExit(_Obj, 27, QueueManagerName, QueueName, _Stack, false);
    // methodExit may return null, and then this dereference throws inside the public wrapper's
    // try. A caller that is not wrapped would see that exception.
    theCollector
      .jmsRequestCompleted(3, QueueManagerName, QueueName, IMEntry.getTimeActive(), 0);
  }

  /*
   * Exit methods for javax.jms.QueueBrowser
   */

  public static void jmsBrowserGetEnumerationExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsBrowserGetEnumerationExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsConnectionCreateSessionExit(Object Connection, Object _Obj, InstrumentedStack _Stack) {

    // When the stack already holds a duplicate of method type 1, the exit is still closed, but
    // generically (type 0, empty names), and the session is not remembered. Without that else
    // branch the entry would stay open on the stack.
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      String QueueManagerName = "Default_Queue_Manager";

      if (Connection != null) {
        // The cast assumes the connection was remembered with a String, as the factory create exit
        // does. A different remembered type throws ClassCastException, which the public wrapper's
        // catch handles.
        QueueManagerName = (String)theCollector.findRememberedObject(Connection);
        if (Collector.LoggingEnabled && (QueueManagerName != null)) {
          Collector.writeToLog(
            new StringBuffer().append("processJmsConnectionCreateSessionExit found queue manager name ")
              .append(QueueManagerName).toString());
        }
        if (QueueManagerName == null)
          QueueManagerName = "Default_Queue_Manager";
      }

      methodExit(_Obj, 23, QueueManagerName, "", _Stack, false);

      // The length check keeps an empty remembered name from being stored for the session. A name
      // found as null was already replaced by the default.
      if ((_Obj != null) && (QueueManagerName.length() > 0)) {
        theCollector.rememberThis(_Obj, QueueManagerName);
        if (Collector.LoggingEnabled) {
            Collector.writeToLog(new StringBuffer().
                append("processJmsConnectionCreateSessionExit remembered session ").
                append(Collector.getStringForObject(_Obj)).
                append("  queue manager name ").append(QueueManagerName).toString());
        }
      }
    } else {
      methodExit(null, 0, "", "", _Stack, false);
    }
  }

  /**
   * Exit method for javax.jms.QueueConnection. ..QueueSession create([boolean transacted, int
   * acknowledgeMode]) - no queue arguments
   */

  public static void jmsConnectionCreateSessionExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsConnectionCreateSessionExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsConnectionFactoryCreateExit(Object factory, Object _Obj, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();
    String QueueManagerName = "Default_Queue_Manager";
    if (factory != null && _Obj != null) {
        Class factoryClass = factory.getClass();
        try {
            // Passing null as the parameter-type array asks for the no-argument getQueueManager.
            // The factory's own class is searched, so any factory type exposing that public method
            // works.
            Method getQueueManagerMethod = factoryClass.getMethod("getQueueManager", null);
            QueueManagerName = (String) getQueueManagerMethod.invoke(factory, emptyObjectArray);
            // A null or empty name from the factory is normalised, so later lookups never see an
            // empty queue manager name from this path.
            if (QueueManagerName == null || QueueManagerName.length() == 0) {
                QueueManagerName = "Default_Queue_Manager";
            }
        } catch (Throwable _NSMEx1) {
            if (Collector.LoggingEnabledExceptions) {
                Collector.writeToLog("Unable to obtain queue manager name due to exception " +
                        Collector.getStringForObject(_NSMEx1));
          }
        }
        // The connection is remembered even when the reflective lookup failed, so the
        // createSession and start exits find "Default_Queue_Manager" instead of nothing. Both
        // factory and connection must be non-null, or nothing is remembered.
        theCollector.rememberThis(_Obj, QueueManagerName);
        if (Collector.LoggingEnabled) {
            Collector.writeToLog("processJmsConnectionFactoryCreateExit " +
                        "remembered queueconnection " +
                        Collector.getStringForObject(_Obj) + " class " + _Obj.getClass().getName() +
                        " queue manager name " +  QueueManagerName);
        }
    }

    methodExit(_Obj, 21, QueueManagerName, "", _Stack, false);
  }

  /*
   * Exit method for javax.jms.QueueConnectionFactory method QueueConnection
   * createQueueConnection();
   */

  public static void jmsConnectionFactoryCreateExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsConnectionFactoryCreateExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsConnectionStartExit(Object Connection, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();
    String QueueManagerName = "Default_Queue_Manager";

    if (Connection != null) {
      // A connection with no remembered name, or a null token, reports "Default_Queue_Manager".
      QueueManagerName = (String)theCollector.findRememberedObject(Connection);
      if (QueueManagerName == null)
        QueueManagerName = "Default_Queue_Manager";
    }

    methodExit(null, 22, QueueManagerName, "", _Stack, false);

  }

  /*
   * Exit method for javax.jms.QueueConnection method void start()
   */

  public static void jmsConnectionStartExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsConnectionStartExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsEnumerationHasMoreExit(Enumeration enumeration, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();

    String QueueName = "unknown";
    String QueueManagerName = "Default_Queue_Manager";

    if (enumeration != null) {
      // The enumeration is looked up as a RememberedJMSQueue, as stored by the getEnumeration
      // exit. The record is not forgotten here, so it stays for later calls on the same
      // enumeration.
      RememberedJMSQueue RememberedBrowser = (RememberedJMSQueue) theCollector.findRememberedObject(enumeration);
      if (RememberedBrowser != null) {
        QueueName = RememberedBrowser.getQueueName();
        QueueManagerName = RememberedBrowser.getQueueManagerName();
      }
    }

    InstrumentedMethodEntry IMEntry =
      methodExit(null, 27, QueueManagerName, QueueName, _Stack, false);
    theCollector
      .jmsRequestCompleted(3, QueueManagerName, QueueName, IMEntry.getTimeActive(), 0);

  }

  /*
   * Exit method for java.util.Enumeration method boolean hasMoreElements ()
   */

  public static void jmsEnumerationHasMoreExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsEnumerationHasMoreExit((Enumeration)
        theCollector.getCurrentToken(CurrentStack),
        CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsEnumerationNextExit(Enumeration enumeration, Object _Obj, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();
    String QueueName = "unknown";
    String QueueManagerName = "Default_Queue_Manager";

    if (enumeration != null) {
      RememberedJMSQueue RememberedBrowser = (RememberedJMSQueue) theCollector.findRememberedObject(enumeration);
      if (RememberedBrowser != null) {
        QueueName = RememberedBrowser.getQueueName();
        QueueManagerName = RememberedBrowser.getQueueManagerName();
      }
    }

    InstrumentedMethodEntry IMEntry =
      methodExit(_Obj, 27, QueueManagerName, QueueName, _Stack, false);
    // This passes 1 as the last argument where the getEnumeration and hasMoreElements exits pass
    // 0, and is otherwise the same report.
    theCollector
      .jmsRequestCompleted(3, QueueManagerName, QueueName, IMEntry.getTimeActive(), 1);

  }

  /*
   * Exit method for java.util.Enumeration method next ()
   */

  public static void jmsEnumerationNextExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsEnumerationNextExit((Enumeration) theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsReceiverCloseExit(Object receiver, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();

    String QueueName = "unknown";
    String QueueManagerName = "Default_Queue_Manager";

    if (receiver != null) {
      RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(receiver);
      if (Queue != null) {
        QueueName = Queue.getQueueName();
        QueueManagerName = Queue.getQueueManagerName();
      }
      // The receiver is forgotten whenever it is non-null, whether or not a record was found.
      theCollector.forgetThis(receiver);
    }

    methodExit(null, 30, QueueManagerName, QueueName, _Stack, false);
  }


/**
 * Static exit hooks run at the end of instrumented JMS and JNDI methods. Each public hook catches
 * Throwable and hands it to handleHookException, so a failure while measuring never reaches the
 * instrumented caller.
 */


	public static void jmsReceiverCloseExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsReceiverCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * A nested call of the same method type only takes a plain exit with empty names and reports
	 * no completed request. Otherwise the request is reported with the popped entry's active time.
	 */
	private static void processJmsReceiverReceiveExit(Object receiver, Object _Obj, InstrumentedStack _Stack) {
		if (!(_Stack.duplicateMethodTypeOnStack(1))) {
			Collector theCollector = Collector.getCollector();
			// These defaults remain when the receiver is null or was never remembered.
			String QueueName = "unknown";
			String QueueManagerName = "Default_Queue_Manager";
			if (receiver != null) {
				// The cast holds because the create-receiver hook remembers receivers as
				// RememberedJMSQueue.
				RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(receiver);
				if (Queue != null) {
					QueueName = Queue.getQueueName();
					QueueManagerName = Queue.getQueueManagerName();
				}
			}
			InstrumentedMethodEntry IMEntry = methodExit(_Obj, 28, QueueManagerName, QueueName, _Stack, false);
			theCollector.jmsRequestCompleted(1, QueueManagerName, QueueName, IMEntry.getTimeActive(), 1);
		} else {
			// duplicate method type on the stack: plain method exit only
			methodExit(null, 0, "", "", _Stack, false);
		}
	}

	public static void jmsReceiverReceiveExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The receiver comes from this thread's current token; _Obj is the method's return
			// value.
			processJmsReceiverReceiveExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * There is no duplicate-type check, so every close is recorded. The names are read before
	 * forgetThis, which drops the entry remembered when the sender was created.
	 */
	private static void processJmsSenderCloseExit(Object sender, InstrumentedStack _Stack) {
		Collector theCollector = Collector.getCollector();
		String QueueName = "unknown";
		String QueueManagerName = "Default_Queue_Manager";
		if (sender != null) {
			RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(sender);
			if (Queue != null) {
				QueueName = Queue.getQueueName();
				QueueManagerName = Queue.getQueueManagerName();
			}
			// Must follow the lookup above, or the close would always report the defaults.
			theCollector.forgetThis(sender);
		}
		methodExit(null, 30, QueueManagerName, QueueName, _Stack, false);
	}

	public static void jmsSenderCloseExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSenderCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * A send nested in another call to the same method must report completion only once. After the
	 * pop, the new top entry is the caller; if its class and method names are the same objects
	 * (==) as the popped entry's, completion is left to the outer exit.
	 */
	private static void processJmsSenderSendExit(Object sender, InstrumentedStack _Stack) {
		if (!(_Stack.duplicateMethodTypeOnStack(1))) {
			Collector theCollector = Collector.getCollector();
			String QueueName = "unknown";
			String QueueManagerName = "Default_Queue_Manager";

			if (sender != null) {
				RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(sender);
				if (Queue != null) {
					QueueName = Queue.getQueueName();
					QueueManagerName = Queue.getQueueManagerName();
				}
			}
			InstrumentedMethodEntry IMEntry = methodExit(null, 29, QueueManagerName, QueueName, _Stack, false);
			// Must follow methodExit: before the pop, the top entry is the send itself.
			InstrumentedMethodEntry PriorEntry = _Stack.getTopEntry();
			boolean IndicateSendComplete = true;
			if (PriorEntry != null) {
				if (PriorEntry.getClassName() == IMEntry.getClassName()) {
					if (PriorEntry.getMethodName() == IMEntry.getMethodName()) {
						IndicateSendComplete = false;
					}
				}
			}
			if (IndicateSendComplete) {
				theCollector.jmsRequestCompleted(2, QueueManagerName, QueueName, IMEntry.getTimeActive(), 1);
			}
		} else {
			// duplicate method type on the stack: plain method exit only
			methodExit(null, 0, "", "", _Stack, false);
		}
	}

	public static void jmsSenderSendExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSenderSendExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * The session is the current token and the queue is the second token. The queue manager name
	 * is the String remembered for the session. If the session was never remembered it becomes
	 * null, and the browser is still remembered and recorded with a null manager and queue name
	 * "unknown".
	 */
	private static void processJmsSessionCreateBrowserExit(Object session, Object queue, Object _Obj, InstrumentedStack _Stack) {
		if (!(_Stack.duplicateMethodTypeOnStack(1))) {
			Collector theCollector = Collector.getCollector();
			String QueueName = "unknown";
			String QueueManagerName = "Default_Queue_Manager";
			if ((session != null) && (queue != null)) {
				QueueManagerName = (String) theCollector.findRememberedObject(session);
				if (Collector.LoggingEnabled) {
					if (QueueManagerName != null) {
						Collector.writeToLog("processJmsSessionCreateBrowserExit found queue manager name " + QueueManagerName);
					} else {
						Collector.writeToLog("processJmsSessionCreateBrowserExit unable to find session " + Collector.getStringForObject(session));
					}
				}
				if (QueueManagerName != null) {
					// obtain the queue name reflectively through getQueueName
					try {
						Class queueClass = queue.getClass();
						// getMethod finds only public methods. A missing method, a failed call or
						// a non-String result all fall to the catch, for example "QM1" becomes
						// "QM1(**unknown**)".
						Method getQueueNameMethod = queueClass.getMethod("getQueueName", emptyClassArray);
						QueueName = (String) getQueueNameMethod.invoke(queue, emptyObjectArray);
					} catch (Exception _ex) {
						QueueName = QueueManagerName + "(**unknown**)";
						if (Collector.LoggingEnabledExceptions) {
							Collector.writeToLog("Unable to obtain queue name due to exception " + Collector.getStringForObject(_ex));
							_ex.printStackTrace(theCollector.getLogger().getPrintWriter());
						}
					}
				}
				if (_Obj != null) {
					// Remembering the created browser under itself lets later hooks on it find its
					// queue and manager names; a null result is not remembered.
					theCollector.rememberThis(_Obj, new RememberedJMSQueue(QueueManagerName, QueueName));
					if (Collector.LoggingEnabled) {
						Collector.writeToLog("processJmsSessionCreateBrowserExit remembered browser " + Collector.getStringForObject(_Obj) + "  class "
								+ _Obj.getClass().getName());
					}
				}
			}
			methodExit(_Obj, 24, QueueManagerName, QueueName, _Stack, false);
		} else {
			// duplicate method type on the stack: plain method exit only
			methodExit(null, 0, "", "", _Stack, false);
		}
	}

	public static void jmsSessionCreateBrowserExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSessionCreateBrowserExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), _Obj, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * No queue names are tracked for created queues.
	 */
	public static void jmsSessionCreateQueueExit(Object _Obj) {
		methodExit(_Obj, 0, "", "");
	}

	private static void processJmsSessionCreateReceiverExit(Object session, Object queue, Object _Obj, InstrumentedStack _Stack) {
		if (!(_Stack.duplicateMethodTypeOnStack(1))) {
			Collector theCollector = Collector.getCollector();
			String QueueName = "unknown";
			String QueueManagerName = "Default_Queue_Manager";
			if ((session != null) && (queue != null)) {
				QueueManagerName = (String) theCollector.findRememberedObject(session);
				if (QueueManagerName != null) {
					// obtain the queue name reflectively through getQueueName
					try {
						Class queueClass = queue.getClass();
						Method getQueueNameMethod = queueClass.getMethod("getQueueName", emptyClassArray);
						QueueName = (String) getQueueNameMethod.invoke(queue, emptyObjectArray);
					} catch (Exception _ex) {
						QueueName = QueueManagerName + "(**unknown**)";
						if (Collector.LoggingEnabledExceptions) {
							Collector.writeToLog("Unable to obtain queue name due to exception " + Collector.getStringForObject(_ex));
							_ex.printStackTrace(theCollector.getLogger().getPrintWriter());
						}
					}
				}
				// Only a non-null receiver is remembered, so the receive and close hooks fall back
				// to defaults for any other.
				if (_Obj != null) {
					theCollector.rememberThis(_Obj, new RememberedJMSQueue(QueueManagerName, QueueName));
				}
			}
			methodExit(_Obj, 25, QueueManagerName, QueueName, _Stack, false);
		} else {
			// duplicate method type on the stack: plain method exit only
			methodExit(null, 0, "", "", _Stack, false);
		}
	}

	public static void jmsSessionCreateReceiverExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSessionCreateReceiverExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), _Obj, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * Unlike the receiver and browser hooks, there is no duplicate-type check: every create is
	 * recorded and, when both tokens are present, remembered.
	 */
	private static void processJmsSessionCreateSenderExit(Object session, Object queue, Object _Obj, InstrumentedStack _Stack) {
		Collector theCollector = Collector.getCollector();
		String QueueName = "unknown";
		String QueueManagerName = "Default_Queue_Manager";
		if ((session != null) && (queue != null)) {
			QueueManagerName = (String) theCollector.findRememberedObject(session);
			if (QueueManagerName != null) {
				// obtain the queue name reflectively through getQueueName
				try {
					Class queueClass = queue.getClass();
					Method getQueueNameMethod = queueClass.getMethod("getQueueName", emptyClassArray);
					QueueName = (String) getQueueNameMethod.invoke(queue, emptyObjectArray);
				} catch (Exception _ex) {
					QueueName = QueueManagerName + "(**unknown**)";
					if (Collector.LoggingEnabledExceptions) {
						Collector.writeToLog("Unable to obtain queue name due to exception " + Collector.getStringForObject(_ex));
						_ex.printStackTrace(theCollector.getLogger().getPrintWriter());
					}
				}
			}
			if (_Obj != null) {
				theCollector.rememberThis(_Obj, new RememberedJMSQueue(QueueManagerName, QueueName));
			}
		}
		methodExit(_Obj, 26, QueueManagerName, QueueName, _Stack, false);
	}

	public static void jmsSessionCreateSenderExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSessionCreateSenderExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), _Obj, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	public static void jndiInitialContextConstructorExit(Object _Obj) {
		methodExit(_Obj, 20, "", "");
	}

	/**
	 * Records the JNDI lookup exit, then links what was returned into remembered objects:
	 * connection factory, managed connection factory, JDBC provider and data source. An entry
	 * already found by findRememberedObject is reused rather than replaced.
	 */
	private static void processJndiInitialContextLookupExit(Object Token, Object _Obj, InstrumentedStack _Stack) {
		String ReturnObjectString, TokenString, LookupText, ClassBeingReturnedName, currentUser;
		Class ClassBeingReturned;
		Collector theCollector = Collector.getCollector();

		RememberedJCAConnectionFactory remJCAConnectionFactory = null;
		RememberedJCAManagedConnectionFactory remJCAManagedConnectionFactory = null;
		RememberedDataSource remDataSource = null;
		RememberedJDBCProvider remJdbcProvider = null;

		if (_Obj == null) {
			ReturnObjectString = "ReturnObjectString";
		} else {
			ReturnObjectString = Collector.getStringForObject(_Obj);
		}

		if (Token == null) {
			TokenString = "UnknownTokenString";
		} else {
			TokenString = Collector.getStringForObject(Token);
		}

		if (Collector.LoggingEnabled) { // full logging mode
			Collector.writeToLog("processJndiInitialContextLookupExit entered. Token: " + TokenString + " Returned Object: " + ReturnObjectString);
		}

		// Any non-String token yields empty lookup text.
		if (Token instanceof String) {
			LookupText = (String) Token;
		} else {
			LookupText = "";
		}

		// A null user is stored as "", so remembered objects never carry a null user.
		currentUser = _Stack.getCurrentUser();
		if (currentUser == null) {
			currentUser = "";
		}
		if (Collector.LoggingEnabled) { // full logging mode
			Collector.writeToLog("Current workload user: " + currentUser);
		}

		// The exit is recorded before any early return below, so the stack entry is popped even
		// when the lookup returned null.
		methodExit(_Obj, 20, LookupText, currentUser, _Stack, false);

		if (_Obj == null) {
			if (Collector.LoggingEnabled) { // full logging mode
				Collector.writeToLog("Class being returned by JNDI Context Lookup is null. Exiting");
			}
			return;
		} else {
			ClassBeingReturned = _Obj.getClass();
			if (ClassBeingReturned == null) {
				if (Collector.LoggingEnabled) { // full logging mode
					Collector.writeToLog("Class being returned by JNDI Context Lookup is null. Exiting");
				}
				return;
			}
			ClassBeingReturnedName = ClassBeingReturned.getName();
			if (Collector.LoggingEnabled) { // full logging mode
				Collector.writeToLog("Class being returned by JNDI Context Lookup:" + ClassBeingReturnedName + " for lookup text: " + LookupText);
			}
		}

		try {
			String strPmiName;
			Object CM, MCF, DS, jdbcProviderDS, objCM;
			if (Collector.implementsInterface(ClassBeingReturned, "javax.resource.cci.ConnectionFactory")) {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("ConnectionFactory returned by JNDI lookup for string: " + LookupText);
				}

				// Look up the JCA Connection Factory in the Remembered Objects list.
				remJCAConnectionFactory = (RememberedJCAConnectionFactory) theCollector.findRememberedObject(_Obj, false);

				// Created only when absent, so repeated lookups of one factory share a single
				// entry.
				if (remJCAConnectionFactory == null)
				{
					// remJCAConnectionFactory not found. Create new remJCAConnectionFactory and add to list
					if (Collector.LoggingEnabled) {
						Collector.writeToLog("RememberedJCAConnectionFactory not found: " + ClassBeingReturnedName
								+ " Creating new RememberedJCAConnectionFactory");
					}
					remJCAConnectionFactory = new RememberedJCAConnectionFactory(_Obj, LookupText, currentUser);
					theCollector.rememberThis(_Obj, remJCAConnectionFactory, true, false);
				}

				// Look up the JCA Managed Connection Factory in the RememberedObjects list.
				MCF = HookMethodHelpers.getManagedConnectionFactoryRoleObject(_Obj);

				if (MCF == null) {
					if (Collector.LoggingEnabled) {
						Collector.writeToLog("ManagedConnectionFactory is null");
					}
				}
				else {
					remJCAManagedConnectionFactory = (RememberedJCAManagedConnectionFactory) theCollector.findRememberedObject(MCF, false);
					if (remJCAManagedConnectionFactory == null)
					{
						// remJCAManagedConnectionFactory not found. Create new remJCAManagedConnectionFactory and add to list
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedJCAManagedConnectionFactory: " + MCF.toString()
									+ " Creating new RememberedJCAManagedConnectionFactory");
						}
						remJCAManagedConnectionFactory = new RememberedJCAManagedConnectionFactory(MCF);
						theCollector.rememberThis(MCF, remJCAManagedConnectionFactory, true, false);
					}
				}

				// Now look up the JDBC Provider DataSource associated with the Managed Connection Factory
				DS = HookMethodHelpers.getJdbcProviderDataSource(MCF);
				if (DS != null) {
					// JDBC Provider DataSource found
					CM = HookMethodHelpers.getConnectionManagerRoleObject(_Obj);
					if (CM == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("JDBC Provider ConnectionManager not found");
						}
					} else {
						strPmiName = HookMethodHelpers.getConnectionManagerPmiName(CM);
						if (strPmiName == null) {
							if (Collector.LoggingEnabled) {
								Collector.writeToLog("JDBC Provider ConnectionManager PMI name not found");
							}
						} else {
							if (Collector.LoggingEnabled) {
								Collector.writeToLog("JDBC provider implementation " + strPmiName + " indirectly created by JNDI ConnectionFactory lookup for string: "
										+ LookupText);
							}

							remJdbcProvider = (RememberedJDBCProvider) theCollector.findRememberedObject(DS, false);
							if (remJdbcProvider == null) {
								if (Collector.LoggingEnabled) {
									Collector.writeToLog("RememberedJDBCProvider not found for JDBC provider implementation: " + DS.toString());
								}
								remJdbcProvider = new RememberedJDBCProvider(strPmiName, DS);
								theCollector.rememberThis(DS, remJdbcProvider, true, false);
							} else {
								if (Collector.LoggingEnabled) {
									Collector.writeToLog("RememberedObject found for JDBCProvider implementation: " + DS.toString());
								}
							}
							// The managed connection factory is linked only when one was found
							// above.
							if (remJCAManagedConnectionFactory != null) { 
								remJCAManagedConnectionFactory.setRememberedJDBCProvider(remJdbcProvider);
							}
							// This branch makes a new RememberedDataSource on every lookup and
							// remembers it under itself, unlike the DataSource branch, which
							// reuses one keyed by the returned object.
							remDataSource = new RememberedDataSource(strPmiName, _Obj, remJdbcProvider, currentUser);
							if (remDataSource != null) {
								theCollector.rememberThis(remDataSource, remDataSource, true, false);
								// remJCAConnectionFactory is non-null here: it was either found or
								// created above.
								remJCAConnectionFactory.setRememberedDataSource(remDataSource);
							}
						}
					}
				}
			} else if (Collector.implementsInterface(ClassBeingReturned, "javax.sql.DataSource")) {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("DataSource returned by JNDI lookup for string: " + LookupText);
				}

				if (Collector.LoggingEnabled) {
					Collector.writeToLog("DataSource defined: " + ClassBeingReturnedName);
				}

				jdbcProviderDS = null;
				MCF = HookMethodHelpers.getManagedConnectionFactoryRoleObject(_Obj);
				if (MCF == null) {
					if (Collector.LoggingEnabled) {
						Collector.writeToLog("ManagedConnectionFactory role object not found for DataSource: " + LookupText);
					}
				} else {
					jdbcProviderDS = HookMethodHelpers.getJdbcProviderDataSource(MCF);
				}

				// Without a provider data source, the lookup text serves as the name and no
				// provider is linked.
				if (jdbcProviderDS == null) {
					if (Collector.LoggingEnabled) {
						Collector.writeToLog("DataSource " + ClassBeingReturnedName + " does not have JDBC Provider");
					}
					remDataSource = (RememberedDataSource) theCollector.findRememberedObject(_Obj, false);
					if (remDataSource == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("DataSource " + ClassBeingReturnedName + " creating new RememberedDataSource");
						}
						remDataSource = new RememberedDataSource(LookupText, _Obj, null, currentUser);
						theCollector.rememberThis(_Obj, remDataSource, true, false);
					} else {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedObject found for DataSource: " + ClassBeingReturnedName);
						}
					}
				}
				else {
					// Save the current DataSource as the RememberedDataSource and
					// update the RememberedDataSource's JDBCProvider

					strPmiName = null;
					objCM = HookMethodHelpers.getConnectionManagerRoleObject(_Obj);
					if (objCM == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("JDBC Provider ConnectionManager not found");
						}
					} else {
						strPmiName = HookMethodHelpers.getConnectionManagerPmiName(objCM);
					}

					// The PMI name may stay null here; the provider and data source below are
					// still created, with a null name.
					if (strPmiName == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("JDBC Provider DataSource PMI name not found");
						}
					} else {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("DataSource " + strPmiName + " directly created by JNDI DataSource lookup for string: "
									+ LookupText);
						}
					}

					// Save JDBCProvider DataSource information
					remJdbcProvider = (RememberedJDBCProvider) theCollector.findRememberedObject(jdbcProviderDS, false);
					if (remJdbcProvider == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedJDBCProvider not found for JDBC provider implementation: " + jdbcProviderDS.toString());
						}
						remJdbcProvider = new RememberedJDBCProvider(strPmiName, jdbcProviderDS);
						theCollector.rememberThis(jdbcProviderDS, remJdbcProvider, true, false);
					} else {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedObject found for JDBCProvider implementation: " + jdbcProviderDS.toString());
						}
					}

					// Save the DataSource information with a pointer to the saved JDBCProvider
					remDataSource = (RememberedDataSource) theCollector.findRememberedObject(_Obj, false);
					if (remDataSource == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedDataSource: " + _Obj.toString() + " Creating new RememberedDataSource");
						}
						remDataSource = new RememberedDataSource(strPmiName, _Obj, remJdbcProvider, currentUser);
						theCollector.rememberThis(_Obj, remDataSource, true, false);
					} else {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedObject found for Datasource: " + _Obj.toString());
						}
					}
				}
			}
		} catch (Exception Ex) {
			if (Collector.LoggingEnabledExceptions) {
				Collector.writeToLog("Exception processing JNDI lookup exit");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}

		if (Collector.LoggingEnabled) {
			Collector.writeToLog("processJndiInitialContextLookupExit exited");
		}
	}

/**
 * Static hook entry points and exit processors for JCA calls. Each hook records an entry, runs the
 * real call, and reports a thrown exception before rethrowing it. Each exit processor maps the
 * call's objects to their remembered records, so later calls on derived objects can reuse the same
 * delay names.
 */
    /**
     * Wraps ManagedConnection.destroy. The entry id 344 is passed to both methodEntry and
     * exceptionThrown, so the entry and any failure carry the same id.
     */
    public static void hookJcaManagedConnectionDestroy(ManagedConnection _ManConn) throws Throwable
    {
        Collector theCollector = Collector.getCollector();
        methodEntry(344, "javax.resource.spi.ManagedConnection", "destroy", "", _ManConn, true);
        try
        {
            _ManConn.destroy();
        }
        catch (Throwable e)
        {
            Throwable Ex = e;
            // exceptionThrown receives the exception exactly as caught, before any unwrapping
            // below.
            exceptionThrown(Ex, 344, null);
            // The caller gets the wrapped target rather than the InvocationTargetException. When
            // getTargetException returns null, the wrapper itself is rethrown.
            if (Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)Ex;
                Throwable wrappedEx = ITE.getTargetException();
                if (wrappedEx != null)
                    Ex = wrappedEx;
            }
            // Rethrowing here means exit processing only runs after a normal return.
            throw Ex;
        }
        // This is a separate try so that a failure in exit bookkeeping goes to handleHookException
        // instead of the caller. A destroy that succeeded therefore still appears successful.
        try
        {
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            processJcaManagedConnectionDestroyExit(_ManConn, CurrentStack);
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Same pattern as the destroy hook for LocalTransaction.commit, with entry id 346. Its exit
     * processing finds names through the record that getLocalTransaction stored under the
     * transaction.
     */
    public static void hookJcaSpiLocalTransactionCommit(javax.resource.spi.LocalTransaction _LocalTransaction) throws Throwable
    {
        Collector theCollector = Collector.getCollector();
        methodEntry(346, "javax.resource.spi.LocalTransaction", "commit", "", _LocalTransaction, true);
        try
        {
            _LocalTransaction.commit();
        }
        catch (Throwable e)
        {
            Throwable Ex = e;
            exceptionThrown(Ex, 346, null);
            if (Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)Ex;
                Throwable wrappedEx = ITE.getTargetException();
                if (wrappedEx != null)
                    Ex = wrappedEx;
            }
            throw Ex;
        }
        try
        {
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            processJcaLocalTransactionCommitExit(_LocalTransaction, CurrentStack);
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Same pattern as the commit hook for LocalTransaction.rollback, with entry id 347.
     */
    public static void hookJcaSpiLocalTransactionRollback(javax.resource.spi.LocalTransaction _LocalTransaction) throws Throwable
    {
        Collector theCollector = Collector.getCollector();
        methodEntry(347, "javax.resource.spi.LocalTransaction", "rollback", "", _LocalTransaction, true);
        try
        {
            _LocalTransaction.rollback();
        }
        catch (Throwable e)
        {
            Throwable Ex = e;
            exceptionThrown(Ex, 347, null);
            if (Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)Ex;
                Throwable wrappedEx = ITE.getTargetException();
                if (wrappedEx != null)
                    Ex = wrappedEx;
            }
            throw Ex;
        }
        try
        {
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            processJcaLocalTransactionRollbackExit(_LocalTransaction, CurrentStack);
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
	 * New hook method for javax.resource.cci.ConnectionFactory.getConnection()
	 * 
	 * @param _ConnFact Connection factory to use for the connection
	 * @return The new connection being established
	 */
	public static javax.resource.cci.Connection hookJcaConnectionFactoryGetConnection1(javax.resource.cci.ConnectionFactory _ConnFact)
		throws Throwable 
	{
		// The collector is fetched before methodEntry so it is ready for post-call processing;
		// methodEntry records code 330, which the ConnectionSpec overload below shares.
		Collector theCollector = Collector.getCollector();
		methodEntry(330, "javax.resource.cci.ConnectionFactory","getConnection", "", _ConnFact, true);
		javax.resource.cci.Connection ToReturn = null;
		try 
		{
			// The real call runs between methodEntry and processing; any Throwable from it goes to
			// the catch and is rethrown to the caller.
			ToReturn = _ConnFact.getConnection();
		} 
		catch (Throwable e) 
		{
			Throwable Ex = e;
			// exceptionThrown sees the exception as caught, before unwrapping, while the caller
			// receives the target exception whenever it was an InvocationTargetException with a
			// non-null target.
			exceptionThrown(Ex, 330,null);
			// Unwrap the exception wrapped by reflective invocation
			if ( Ex instanceof java.lang.reflect.InvocationTargetException )
			{
				java.lang.reflect.InvocationTargetException ITE =
					(java.lang.reflect.InvocationTargetException)Ex;
				Throwable wrappedEx = ITE.getTargetException();

				if ( wrappedEx != null )
				{
					Ex = wrappedEx;
				}
			}
			throw Ex;
		}
		// Processing has its own try, so a failure there is handed to handleHookException and the
		// connection is still returned.
		try 
		{
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    // The no-argument overload has no spec, so null fills the ConnectionSpec slot
                    // of the processing call.
                    javax.resource.cci.ConnectionSpec ConnSpec = null;
                    processJcaConnectionFactoryGetConnectionExit(_ConnFact, ToReturn, ConnSpec, CurrentStack);
        	} 
       		catch (Throwable e) 
        	{
    			handleHookException(e);
    	    }
		return ToReturn;
	}
	
	/**
	 * New hook method for
	 * javax.resource.cci.ConnectionFactory.getConnection(javax.resource.cci.ConnectionSpec)
	 * 
	 * @param _ConnFact Connection factory to use for the connection
	 * @param _ConnSpec Connection specification definition
	 * @return The new connection that was created
	 */
	public static javax.resource.cci.Connection hookJcaConnectionFactoryGetConnection2(javax.resource.cci.ConnectionFactory _ConnFact, 
											   javax.resource.cci.ConnectionSpec _ConnSpec)
		throws Throwable 
	{
		Collector theCollector = Collector.getCollector();
		// Uses the same code 330 and names as the no-argument overload, so both are recorded
		// alike; only the spec given to getConnection and to processing differs.
		methodEntry(330, "javax.resource.cci.ConnectionFactory","getConnection", "", _ConnFact, true);
		javax.resource.cci.Connection ToReturn = null;
		try 
		{
			ToReturn = _ConnFact.getConnection(_ConnSpec);
		} 
		catch (Throwable e) 
		{
			Throwable Ex = e;
			exceptionThrown(Ex, 330,null);
			// Unwrap the exception wrapped by reflective invocation
			if ( Ex instanceof java.lang.reflect.InvocationTargetException )
			{
				java.lang.reflect.InvocationTargetException ITE =
					(java.lang.reflect.InvocationTargetException)Ex;
				Throwable wrappedEx = ITE.getTargetException();

				if ( wrappedEx != null )
				{
					Ex = wrappedEx;
				}
			}
			throw Ex;
		}
		try 
		{
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    // Reached only when getConnection returned normally; the caller's spec is
                    // forwarded in place of the null used by the other overload.
                    processJcaConnectionFactoryGetConnectionExit(_ConnFact, ToReturn, _ConnSpec, CurrentStack);
        	} 
       		catch (Throwable e) 
        	{
    			handleHookException(e);
    	    }
		return ToReturn;
	}
	
    /**
	 * New hook method for javax.resource.cci.Connection.getLocalTransaction()
	 * 
	 * @return The Local Transaction
	 */
	public static javax.resource.cci.LocalTransaction hookJcaConnectionGetLocalTransaction(javax.resource.cci.Connection _Conn)
		throws Throwable {
		Collector theCollector = Collector.getCollector();
		// Code 331 marks getLocalTransaction, with the connection as the object recorded on entry.
		methodEntry(331, "javax.resource.cci.Connection","getLocalTransaction", "", _Conn, true);
		javax.resource.cci.LocalTransaction localTrans = null;
		try {
			localTrans = _Conn.getLocalTransaction();
		} catch (Throwable e) {
			Throwable Ex = e;
			exceptionThrown(Ex, 331, null);
			// Unwrap the exception wrapped by reflective invocation
			if ( Ex instanceof java.lang.reflect.InvocationTargetException )
			{
				java.lang.reflect.InvocationTargetException ITE =
					(java.lang.reflect.InvocationTargetException)Ex;
				Throwable wrappedEx = ITE.getTargetException();

				if ( wrappedEx != null )
				{
					Ex = wrappedEx;
				}
			}
			throw Ex;
		}
		try {
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    // Receives the connection and the transaction it produced; reached only when
                    // getLocalTransaction returned without throwing.
                    processJcaConnectionGetLocalTransactionExit(_Conn, localTrans, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
		return localTrans;
	}

    /**
	 * New hook method for
	 * javax.resource.cci.Connection.close()
	 * 
	 */
	public static void hookJcaConnectionClose(javax.resource.cci.Connection _Conn) throws Throwable 
	{
		Collector theCollector = Collector.getCollector();
		// Code 332 marks close, with the connection as the object recorded on entry.
		methodEntry(332, "javax.resource.cci.Connection","close", "", _Conn, true);
		try 
		{
			_Conn.close();
		} 
		catch (Throwable e) 
		{
			Throwable Ex = e;
			exceptionThrown(Ex, 332, null);
			// Unwrap the exception wrapped by reflective invocation
			if ( Ex instanceof java.lang.reflect.InvocationTargetException )
			{
				java.lang.reflect.InvocationTargetException ITE =
					(java.lang.reflect.InvocationTargetException)Ex;
				Throwable wrappedEx = ITE.getTargetException();

				if ( wrappedEx != null )
				{
					Ex = wrappedEx;
				}
			}		
			throw Ex;
		}
		try 
		{
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// Processing runs only after close completed without throwing; a failed close is
			// rethrown before this point.
			processJcaConnectionCloseExit(_Conn, CurrentStack);
		} 
		catch (Throwable e) 
		{
			handleHookException(e);
		}
	}
	
    /**
	 * New hook method for javax.resource.cci.Interaction.execute()
	 * 
	 * @return The output record
	 */
	public static javax.resource.cci.Record hookJcaInteractionExecute1
     (javax.resource.cci.Interaction _Interaction, 
      javax.resource.cci.InteractionSpec _InteractionSpec, 
      javax.resource.cci.Record _InputRecord)
		throws Throwable {
		Collector theCollector = Collector.getCollector();
		// Code 333 marks execute; the interaction, not the spec or record, is the object given to
		// methodEntry.
		methodEntry(333, "javax.resource.cci.Interaction","execute", "", _Interaction, true);
		javax.resource.cci.Record outputRecord = null;
		try {
			// Uses the two-argument execute form that returns an output Record.
			outputRecord = _Interaction.execute(_InteractionSpec, _InputRecord);
		} catch (Throwable e) {
			Throwable Ex = e;
			exceptionThrown(Ex, 333, null);
			// Unwrap the exception wrapped by reflective invocation
			if ( Ex instanceof java.lang.reflect.InvocationTargetException )
			{
				java.lang.reflect.InvocationTargetException ITE =
					(java.lang.reflect.InvocationTargetException)Ex;
				Throwable wrappedEx = ITE.getTargetException();

				if ( wrappedEx != null )
				{
					Ex = wrappedEx;
				}
			}
			throw Ex;
		}
		try {
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    // Spec and output record are forwarded; the input record is not passed to
                    // processing.
                    processJcaInteractionExecuteExit(_Interaction, _InteractionSpec, outputRecord, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
		// The record is returned even when processing failed, since that failure was handled
		// above.
		return outputRecord;
	}

    /**
     * Runs Interaction.execute between entry and exit recording and returns the target's own
     * boolean unchanged. The input record is not passed to the exit step; only the spec and output
     * record are.
     */
    public static boolean hookJcaInteractionExecute2(Interaction _Interaction, InteractionSpec _InteractionSpec, Record _InputRecord, Record _OutputRecord) throws Throwable
    {

        // The collector is fetched before the call so the exit step can find this thread's stack
        // afterwards, without another lookup.
        Collector theCollector = Collector.getCollector();
        // Records the entry under code 333 with the interaction as the target object. The same
        // code is passed to exceptionThrown below, which ties a failure to this entry.
        methodEntry(333, "javax.resource.cci.Interaction", "execute", "", _Interaction, true);

        boolean bExecute = false;
        try {
            bExecute = _Interaction.execute(_InteractionSpec, _InputRecord, _OutputRecord);
        } catch (Throwable e) {

            // A copy is used so the thrown value can be swapped for a wrapped cause without
            // touching the caught variable.
            Throwable Ex = e;
            // The failure is recorded before unwrapping, so the recorded exception is the one the
            // target actually threw.
            exceptionThrown(Ex, 333, null);
            // If the target throws an InvocationTargetException, the caller gets the cause it
            // wraps instead. When getTargetException returns null, the wrapper itself is rethrown.
            if (Ex instanceof java.lang.reflect.InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException) Ex;
                Throwable wrappedEx = ITE.getTargetException();
                if (wrappedEx != null) {
                    Ex = wrappedEx;
                }
            }
            // Rethrowing ends the hook here, so the exit routine never runs for a failed call.
            throw Ex;
        }
        // Exit processing sits in its own try so that any fault in the instrumentation goes to
        // handleHookException. The target's result still reaches the caller.
        try {
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            processJcaInteractionExecuteExit(_Interaction, _InteractionSpec, _OutputRecord, CurrentStack);
        } catch (Throwable e) {
            handleHookException(e);
        }
        return bExecute;
    }

/**
 * Same wrap pattern for a CCI local transaction begin. There is no return value, so the exit step
 * gets only the transaction and the stack.
 */
public static void hookJcaLocalTransactionBegin(LocalTransaction _LocalTransaction) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(334, "javax.resource.cci.LocalTransaction", "begin", "", _LocalTransaction, true);

try {
_LocalTransaction.begin();
} catch (Throwable e) {

Throwable Ex = e;
exceptionThrown(Ex, 334, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
{
InvocationTargetException ITE = (InvocationTargetException)Ex;
Throwable wrappedEx = ITE.getTargetException();
if (wrappedEx != null)
Ex = wrappedEx;
}
throw Ex;
}
try
{
InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
processJcaLocalTransactionBeginExit(_LocalTransaction, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
}

/**
 * Commit hook for a CCI local transaction, recorded under code 335. The SPI commit hook reuses the
 * same exit routine.
 */
public static void hookJcaLocalTransactionCommit(LocalTransaction _LocalTransaction) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(335, "javax.resource.cci.LocalTransaction", "commit", "", _LocalTransaction, true);

try
{
_LocalTransaction.commit();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 335, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
{
InvocationTargetException ITE = (InvocationTargetException)Ex;
Throwable wrappedEx = ITE.getTargetException();
if (wrappedEx != null)
Ex = wrappedEx;
}
throw Ex;
}
try
{
InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
processJcaLocalTransactionCommitExit(_LocalTransaction, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
}

/**
 * Rollback hook for a CCI local transaction. Its exit routine is shared with the SPI rollback hook
 * further down.
 */
public static void hookJcaLocalTransactionRollback(LocalTransaction _LocalTransaction) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(336, "javax.resource.cci.LocalTransaction", "rollback", "", _LocalTransaction, true);

try
{
_LocalTransaction.rollback();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 336, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
{
InvocationTargetException ITE = (InvocationTargetException)Ex;
Throwable wrappedEx = ITE.getTargetException();
if (wrappedEx != null)
Ex = wrappedEx;
}
throw Ex;
}
try
{
InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
processJcaLocalTransactionRollbackExit(_LocalTransaction, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
}

/**
 * SPI counterpart of the begin hook. It is recorded under a different code and class name so the
 * two interfaces stay distinct in the recorded data.
 */
public static void hookJcaSpiLocalTransactionBegin(javax.resource.spi.LocalTransaction _LocalTransaction) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(345, "javax.resource.spi.LocalTransaction", "begin", "", _LocalTransaction, true);

try
{
_LocalTransaction.begin();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 345, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
{
InvocationTargetException ITE = (InvocationTargetException)Ex;
Throwable wrappedEx = ITE.getTargetException();
if (wrappedEx != null)
Ex = wrappedEx;
}
throw Ex;
}
try
{
InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
processJcaSpiLocalTransactionBeginExit(_LocalTransaction, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
}

/**
 * Wraps createManagedConnection. The new connection and the request info both go to the exit
 * routine, and the connection is returned as created, even when it is null.
 */
public static ManagedConnection hookJcaManagedConnectionFactoryCreateConnection(ManagedConnectionFactory _ManConnFact, Subject _Subject, ConnectionRequestInfo _ConnReqInfo) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(340, "javax.resource.spi.ManagedConnectionFactory", "createManagedConnection", "", _ManConnFact, true);

// Starts as null and stays null only if the target returns null, because a throw leaves the method
// before the exit step.
ManagedConnection ToReturn = null;
try
{
ToReturn = _ManConnFact.createManagedConnection(_Subject, _ConnReqInfo);
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 340, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
{
InvocationTargetException ITE = (InvocationTargetException)Ex;
Throwable wrappedEx = ITE.getTargetException();
if (wrappedEx != null)
Ex = wrappedEx;
}
throw Ex;
}
try
{
InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
// The subject is not forwarded; only the factory, the result and the request info reach the exit
// step.
processJcaManagedConnectionFactoryCreateConnectionExit(_ManConnFact, ToReturn, _ConnReqInfo, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
return(ToReturn);
}

/**
 * Wraps getXAResource. The exit step receives only the managed connection, not the returned
 * resource.
 */
public static XAResource hookJcaManagedConnectionGetXAResource(ManagedConnection _ManConn) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(341, "javax.resource.spi.ManagedConnection", "getXAResource", "", _ManConn, true);

XAResource ToReturn = null;
try
{
ToReturn = _ManConn.getXAResource();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 341, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
{
InvocationTargetException ITE = (InvocationTargetException)Ex;
Throwable wrappedEx = ITE.getTargetException();
if (wrappedEx != null)
Ex = wrappedEx;
}
throw Ex;
}
try
{
InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
processJcaManagedConnectionGetXAResourceExit(_ManConn, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
return(ToReturn);
}

/**
 * Wraps getLocalTransaction. Unlike getXAResource, the returned transaction is passed to the exit
 * step, along with the connection.
 */
public static javax.resource.spi.LocalTransaction hookJcaManagedConnectionGetLocalTransaction(ManagedConnection _ManConn) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(342, "javax.resource.spi.ManagedConnection", "getLocalTransaction", "", _ManConn, true);

javax.resource.spi.LocalTransaction ToReturn = null;
try
{
ToReturn = _ManConn.getLocalTransaction();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 342, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
{
InvocationTargetException ITE = (InvocationTargetException)Ex;
Throwable wrappedEx = ITE.getTargetException();
if (wrappedEx != null)
Ex = wrappedEx;
}
throw Ex;
}
try
{
InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
processJcaManagedConnectionGetLocalTransactionExit(_ManConn, ToReturn, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
return(ToReturn);
}

/**
 * Wraps ManagedConnection.cleanup. Exit processing runs only when cleanup completes without
 * throwing.
 */
public static void hookJcaManagedConnectionCleanup(ManagedConnection _ManConn) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(343, "javax.resource.spi.ManagedConnection", "cleanup", "", _ManConn, true);

try
{
_ManConn.cleanup();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 343, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
{
InvocationTargetException ITE = (InvocationTargetException)Ex;
Throwable wrappedEx = ITE.getTargetException();
if (wrappedEx != null)
Ex = wrappedEx;
}
throw Ex;
}
try
{
InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
processJcaManagedConnectionCleanupExit(_ManConn, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
}

    /**
     * Exit of ConnectionFactory.getConnection. It updates the factory's success or failure counts
     * and records the delay with type 50. A null connection is recorded under the factory display
     * name with an empty minor name. For a non-null connection whose factory belongs to a
     * remembered data source, it hands off to the SQL data source exit instead.
     */
    private static void processJcaConnectionFactoryGetConnectionExit(Object _ConnFactory, Object _Connection, Object _ConnSpec, InstrumentedStack _Stack)

    {
        Collector theCollector = Collector.getCollector();
        // Callers may pass null, and the stack for the current thread is then looked up here. The
        // same rule applies in every exit processor below.
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        // When duplicateMethodTypeOnStack(1) is true, the exit is recorded with type 0 and empty
        // names, and none of the remembered-object bookkeeping runs. The same rule applies in
        // every exit processor below.
        if (_Stack.duplicateMethodTypeOnStack(1))
                    methodExit(_Connection, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            String connFactoryDisplayName = "";
            // The factory update and the connection update use separate try blocks. An exception
            // while counting therefore does not stop the delay from being measured below; it only
            // leaves the display name empty.
            RememberedJCAConnectionFactory remConnFact = null;

            // Get connection factory's work area
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. ConnectionFactory.GetConnection");
                // Lookup only, with false as the flag. Nothing is created for an unknown factory,
                // so its counts are not kept.
                remConnFact = (RememberedJCAConnectionFactory)theCollector.findRememberedObject(_ConnFactory, false);
                if (remConnFact != null)
                {
                    connFactoryDisplayName = remConnFact.getConnFactoryDisplayName();
                    // Increment count of successful or failed attempts to create a connection
                    if (_Connection != null)
                        remConnFact.incrementSucceededConnectionCount();
                    else remConnFact.incrementFailedConnectionCount();
                }
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("jcaConnectionFactoryGetConnectionExit failed RememberedJCAConnectionFactory update");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
 
            // Measure delay for CCI connection
            if (_Connection == null)
                methodExit(_Connection, 50, connFactoryDisplayName, "", _Stack, false);
            else
            {
                // Get connection's work area
                try
                {
                    // A connection already remembered is reused as is, and only a log line marks
                    // the reuse. Otherwise a new record links the connection to its factory and
                    // its ConnectionSpec.
                    RememberedJCAConnection remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_Connection, false);
                    if (remConn == null)
                    {
                        remConn = new RememberedJCAConnection(_ConnFactory, _Connection, _ConnSpec ,remConnFact);
                        // Storing the record under the connection lets the later close and
                        // getLocalTransaction exits find the same delay names.
                        theCollector.rememberThis(_Connection, remConn, true, false);
                    }
                    else
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog(new StringBuffer().append("RememberedJCAConnection being reused by ConnectionFactory ").append(connFactoryDisplayName).toString());
                    }
                    // If the connection factory is for a javax.sql.datasource, treat as a getConnection from that data source.
                    if (remConnFact != null)
                    {
                        // With no data source behind the factory, the call is measured as a
                        // generic CCI request using the connection record's names and type 50.
                        RememberedDataSource remDS = remConnFact.getRememberedDataSource();
                        if (remDS == null)
                        {
                            // The RememberedDataSource could not be found for this createConnection, so we treat this as a generic CCI request
                            if (Collector.LoggingEnabled)
                                Collector.writeToLog("RememberedDataSource not found via RememberedJCAConnectionFactory");
                            delayMajorName = remConn.getJcaDelayMajorName();
                            delayMinorName = remConn.getJcaDelayMinorName(50);
                            methodExit(_Connection, 50, delayMajorName, delayMinorName, _Stack, false);
                        }
                        else
                        {
                            // Get the SQL connection from the native connection
                            java.sql.Connection sqlConn = HookMethodHelpers.getJdbcConnection(_Connection);
                            // Now perform call-out for a SQL connection
                            if (sqlConn != null)
                            {
                                // The SQL method depth is raised only while the data source exit
                                // runs, and is lowered right after it returns.
                                _Stack.incrementSqlMethodDepth((short) 0);
                                processSqlDatasourceGetConnectionExit(remDS, sqlConn, _Stack);
                                _Stack.decrementSqlMethodDepth((short) 0);
                            }
                        }
                    }
                }
                catch (Exception Ex)
                {
                    if (Collector.LoggingEnabledExceptions)
                    {
                        Collector.writeToLog("jcaConnectionFactoryGetConnectionExit failed RememberedJCAConnection update");
                        Collector.writeToLog(Collector.getStringForObject(Ex));
                    }
                }
            }
        }
    }

    /**
     * Exit of Connection.getLocalTransaction, recorded with type 63.
     */
    private static void processJcaConnectionGetLocalTransactionExit(Object _Conn, Object _LocalTransaction, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_LocalTransaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. Connection.GetLocalTransaction");
                // Find remembered connection related to the local transaction to be returned
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_Conn, false);
                // The returned transaction is stored against the same connection record. Later
                // begin, commit and rollback exits look up the transaction directly and get the
                // connection's delay names. A null transaction is not stored.
                if (remConn != null)
                {
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(63);
                    // If a remembered CCI connection was found, remember its new local transaction in a work area
                    if (_LocalTransaction != null)
                        theCollector.rememberThis(_LocalTransaction, remConn, true, false);
                }
                // Runs whether or not a record was found. Without a record, both names stay empty.
                methodExit(_LocalTransaction, 63, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("jcaConnectiongetLocalTransactionExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    /**
     * Exit of Connection.close, recorded with type 51.
     */
    private static void processJcaConnectionCloseExit(Object _Conn, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_Conn, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. Connection.Close");
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_Conn, false);
                if (remConn != null)
                {
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(51);
                    // The names are read before forgetThis so they are still available to the
                    // methodExit below. After this, the connection no longer resolves to its
                    // record.
                    if (_Conn != null)
                        theCollector.forgetThis(_Conn, false);
                }
                methodExit(_Conn, 51, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("jcaConnectionCloseExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    /**
     * Exit of Interaction.execute, recorded with type 52. The result object, not the interaction,
     * is passed to methodExit.
     */
    private static void processJcaInteractionExecuteExit (Object _Interaction, Object _InteractionSpec, Object _Result, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_Interaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            Object Conn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. Interaction.Execute");
                // Fetch all available interaction and interaction spec info for display in trace file
                Class InteractionClass = _Interaction.getClass();
                String strInputClassName = InteractionClass.getName();
                if (Collector.LoggingEnabled)
                    Collector.writeToLog(new StringBuffer().append("Interaction classname: ").append(strInputClassName).toString());
                // The native-connection helper calls are made only for this one interaction class.
                // Their return values are not kept.
                if (strInputClassName.equals("com.ibm.ws.rsadapter.cci.InteractionImpl"))
                {
                    // nativeConnectionAccessor
                    HookMethodHelpers.getNativeConnectionAccessor(_Interaction);
                    // nativeConnection
                    HookMethodHelpers.getNativeConnection(_Interaction);
                    // dataAccessFunctionSet
                    HookMethodHelpers.getDataAccessFunctionSet(_Interaction);
                }
                // If no work area associated with the interaction, see if work area associated with interaction's connection
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_Interaction, false);
                // If no record exists for the interaction, the record is looked for through the
                // interaction's own getConnection, called by reflection. Any reflection exception
                // lands in the catch below, and then no exit is recorded.
                if (remConn == null)
                {
                    Method getConnectionMethod = InteractionClass.getMethod("getConnection", null);
                        Conn = getConnectionMethod.invoke(_Interaction);
                    if (Conn == null)
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("processJcaInteractionExecuteExit Connection retrieval failed");
                    }
                    else
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog(new StringBuffer().append("Connection: ").append(Conn.toString()).toString());
                        // The connection's record is also stored under the interaction. A later
                        // execute on the same interaction then finds it directly and skips the
                        // reflective call.
                        remConn = (RememberedJCAConnection)theCollector.findRememberedObject(Conn, false);
                        // If a remembered CCI connection was found, remember it in a new work area associated with the interaction
                        if (remConn != null)
                            theCollector.rememberThis(_Interaction, remConn, true, false);
                    }
                }
                if (remConn != null)
                {
                    // If interaction spec info available, then get it.
                    if (_InteractionSpec != null)
                    {
                        Class InteractionSpecClass = _InteractionSpec.getClass();
                        String InteractionSpecName = InteractionSpecClass.getName();
                        // Interaction spec details are read only for this spec class and are used
                        // only for logging. They do not affect the delay names.
                        if (InteractionSpecName.equals("com.ibm.ws.rsadapter.cci.WSInteractionSpecImpl"))
                        {
                            Method getFunctionSetNameMethod = InteractionSpecClass.getMethod("getFunctionSetName", null);
                            Method getFunctionNameMethod = InteractionSpecClass.getMethod("getFunctionName", null);
                            Method getInteractionVerbMethod = InteractionSpecClass.getMethod("getInteractionVerb", null);

                            Object FunctionSetName = getFunctionSetNameMethod.invoke(_InteractionSpec);
                            Object FunctionName = getFunctionNameMethod.invoke(_InteractionSpec);
                            Object InteractionVerb = getInteractionVerbMethod.invoke(_InteractionSpec);

                            if (Collector.LoggingEnabled)
                            {
                                Collector.writeToLog(new StringBuffer().append("InteractionSpec ........ ").append(InteractionSpecName).toString());
                                Collector.writeToLog(new StringBuffer().append("Function set name ...... ").append(FunctionSetName.toString()).toString());
                                Collector.writeToLog(new StringBuffer().append("Function name .......... ").append(FunctionName.toString()).toString());
                                Collector.writeToLog(new StringBuffer().append("Interaction verb ....... ").append(InteractionVerb.toString()).toString());
                            }
                        }
                    }
                    // Fetch delay names
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(52);
                }
                // Without a remembered record, the exit is still recorded, with empty names.
                methodExit(_Result, 52, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("processJcaInteractionExecuteExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    /**
     * Exit of LocalTransaction.begin, recorded with type 53. It finds names only if a
     * getLocalTransaction exit stored a record under this transaction.
     */
    private static void processJcaLocalTransactionBeginExit(Object _LocalTransaction, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_LocalTransaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            // If the transaction has an associated remembered CCI connection, measure activity
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. CCI LocalTransaction.begin");
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_LocalTransaction, false);
                if (remConn != null)
                {
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(53);
                }
                methodExit(_LocalTransaction, 53, delayMajorName, delayMinorName, _Stack, false);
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

    /**
     * Exit of LocalTransaction.commit, recorded with type 54. Names come from the record stored
     * under the transaction, or stay empty if there is none.
     */
    private static void processJcaLocalTransactionCommitExit(Object _LocalTransaction, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_LocalTransaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. CCI LocalTransaction.commit");
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_LocalTransaction, false);
                if (remConn != null)
                {
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(54);
                }
                methodExit(_LocalTransaction, 54, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("jcaLocalTransactionCommitExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    /**
     * Exit of LocalTransaction.rollback, recorded with type 55. Names come from the record stored
     * under the transaction, or stay empty if there is none.
     */
    private static void processJcaLocalTransactionRollbackExit(Object _LocalTransaction, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_LocalTransaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. CCI LocalTransaction.rollback");
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_LocalTransaction, false);
                if (remConn != null)
                {
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(55);
                }
                methodExit(_LocalTransaction, 55, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("jcaLocalTransactionRollbackExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    /**
     * Exit of ManagedConnectionFactory.createManagedConnection, recorded with type 57. It follows
     * the same two-stage pattern as the getConnection exit, using managed-connection records.
     */
    private static void processJcaManagedConnectionFactoryCreateConnectionExit(Object _ManConnFactory, Object _ManConnection, Object _ConnRequestInfo, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_ManConnection, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            String manConnFactoryDisplayName = "";
            RememberedJCAManagedConnectionFactory remManConnFact = null;

            // Get ManagedConnectionFactory's work area
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. ManagedConnectionFactory.CreateManagedConnection");
                Object objRemManConnFact = theCollector.findRememberedObject(_ManConnFactory, false);
                // Counts and the display name are updated only when the factory was remembered
                // earlier. Otherwise the display name stays empty.
                if (objRemManConnFact != null)
                {
                    if (Collector.LoggingEnabled)
                    {
                        Collector.writeToLog(new StringBuffer().append("Remembered object classname: ").append(objRemManConnFact.getClass().getName()).toString());
                    }
                    remManConnFact = (RememberedJCAManagedConnectionFactory)objRemManConnFact;
                    if (remManConnFact == null)
                    {
                        remManConnFact = new RememberedJCAManagedConnectionFactory(_ManConnFactory);
                        theCollector.rememberThis(_ManConnFactory, remManConnFact, true, false);
                    }
                    manConnFactoryDisplayName = remManConnFact.getManConnFactoryDisplayName();
                    // Increment count of successful or failed attempts to create a connection
                    if (_ManConnection != null)
                        remManConnFact.incrementSucceededConnectionCount();
                    else remManConnFact.incrementFailedConnectionCount();
                }
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("processJcaManagedConnectionFactoryCreateConnectionExit failed connection count update");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
 
            // Measure delay for CCI connection
            if (_ManConnection == null)
                methodExit(_ManConnection, 57, manConnFactoryDisplayName, "", _Stack, false);
            else
            {
                // Get connection's work area
                try
                {
                    RememberedJCAManagedConnection remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_ManConnection, false);
                    // An existing managed connection record is reused. Otherwise a new one is
                    // linked to the factory record, which may be null if the factory was not
                    // remembered.
                    if (remManConn == null)
                    {
                        remManConn = new RememberedJCAManagedConnection(_ManConnFactory, _ManConnection, _ConnRequestInfo ,remManConnFact);
                        theCollector.rememberThis(_ManConnection, remManConn, true, false);
                    }
                    else
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog(new StringBuffer().append("RememberedJCAManagedConnection being reused by ConnectionFactory ").append(manConnFactoryDisplayName).toString());
                    }
                    // Unlike the getConnection exit, the delay here is always recorded from the
                    // managed connection record. No data source is consulted.
                    delayMajorName = remManConn.getJcaDelayMajorName();
                    delayMinorName = remManConn.getJcaDelayMinorName(57);
                    // Now perform the call-out for a Jca connection
                    methodExit(_ManConnection, 57, delayMajorName, delayMinorName, _Stack, false);
                }
                catch (Exception Ex)
                {
                    if (Collector.LoggingEnabledExceptions)
                    {
                        Collector.writeToLog("jcaConnectionFactoryGetConnectionExit failed RememberedJCAConnection update");
                        Collector.writeToLog(Collector.getStringForObject(Ex));
                    }
                }
            }
        }
    }

    /**
     * Exit of ManagedConnection.getLocalTransaction. The returned transaction is stored against
     * the managed connection record, so later lookups on the transaction find that record.
     */
    private static void processJcaManagedConnectionGetLocalTransactionExit(Object _ManConn, Object _LocalTransaction, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_LocalTransaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAManagedConnection remManConn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. ManagedConnection.GetLocalTransaction");
                // Find remembered connection related to the local transaction to be returned
                remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_ManConn, false);
                if (remManConn != null)
                {
                    delayMajorName = remManConn.getJcaDelayMajorName();
                    delayMinorName = remManConn.getJcaDelayMinorName(63);
                    // If a remembered managed connection was found, remember its new local transaction in a work area
                    if (_LocalTransaction != null)
                        theCollector.rememberThis(_LocalTransaction, remManConn, true, false);
                }
                methodExit(_LocalTransaction, 64, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("processJcaManagedConnectionGetLocalTransactionExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }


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


/**
 * Static hook entry points with no instances. Each public sqlXxxExit method finds the current
 * thread's InstrumentedStack, reads the tokens saved for the call being exited, and passes them to
 * a private process method. Any Throwable goes to handleHookException instead of leaving the hook.
 */

    /**
     * CallableStatement is a subinterface of PreparedStatement, so the prepared-statement query
     * processing is reused. A token of any other type fails the cast and goes to
     * handleHookException.
     */
    public static void sqlCallableExecuteQueryExit(ResultSet _Result)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlCallableExecuteQueryExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // call the process method 
            // current 'token' in this case will be a reference to the prepared statement object
            HookMethods.processSqlPreparedExecuteQueryExit((PreparedStatement)theCollector.getCurrentToken(CurrentStack),  _Result,  CurrentStack);
        }
        catch (Throwable e)
        {
            // Catching Throwable keeps errors in the hook from reaching the caller of the
            // instrumented method.
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("sqlCallableExecuteQueryExit exited");
    }

    /**
     * Shares the prepared-statement update processing, for the same reason as the query exit
     * above.
     */
    public static void sqlCallableExecuteUpdateExit(Object _Obj)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlCallableExecuteUpdateExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // call the process method 
            // current 'token' in this case will be a reference to the prepared statement object
            HookMethods.processSqlPreparedExecuteUpdateExit((PreparedStatement)theCollector.getCurrentToken(CurrentStack), CurrentStack);

        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("sqlCallableExecuteUpdateExit exited");
    }

    /**
     * <p>
     * Method called to process the exit of a connection call that
     * creates a callable statement.
     * </p>
     *
     * @param Connection A reference to the connection
     * @param Token A reference to the SQL text
     * @param _Result A reference to the callable statement
     * @param _Stack A reference to the current thread's stack
     */
    private static void processSqlConnectionCallExit(Object Connection, Object Token, CallableStatement _Result, InstrumentedStack _Stack)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("processSqlConnectionCallExit entered. Connection: " + Connection.toString());


            // look for a SQL request type on the stack somewhere already
            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                Collector theCollector = Collector.getCollector();
                String SQLText              = "";
                String DataSourceName       = "";
                String username             = "";
                String minorname            = "";
                RememberedDataSource dataSource = null;
                RememberedSQLConnection RememberedConnection = null;

                if (_Result != null)
                {
                    // The statement is remembered only when the SQL text token is a String.
                    // Otherwise the exit is still recorded with type 16 and empty names.
                    if ((Token != null) && (Token instanceof String))
                    {
                        RememberedConnection = 
                            (RememberedSQLConnection)  theCollector.findRememberedObject(Connection, false);
                    
                        // Without a remembered connection, the request keeps a null data source
                        // and an empty user name.
                        if (RememberedConnection != null)
                        {
                            dataSource = RememberedConnection.getDataSource();
                            username = RememberedConnection.getUserName();                        
                        }
                        SQLText = (String)Token;
                    
                        minorname = HookMethodHelpers.makeSQLDisplayName(SQLText, username);
                        // Remembers the callable statement together with its SQL text, data source
                        // and user name.
                        theCollector.rememberThis(_Result, new RememberedSQLRequest(SQLText, dataSource, username), true, false);
                    }
                }

                HookMethods.methodExit(_Result, 16, DataSourceName, minorname, _Stack,false);
            }
            else
            {
                // Duplicate case: type 0 and no names.
                HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
            }
        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlConnectionCallExit exited");
    }
    public static void sqlConnectionCallExit(CallableStatement _Result)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlConnectionCallExit entered");

            // process the callable statement
            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            HookMethods.processSqlConnectionCallExit(
                theCollector.getCurrentToken(CurrentStack), 
                theCollector.getCurrentToken2(CurrentStack),
                _Result,  
                CurrentStack);
         }
         catch (Throwable e)
         {
            HookMethods.handleHookException(e);
         }

         if (Collector.LoggingEnabled)
            Collector.writeToLog("sqlConnectionCallExit exited");
    }

    /**
     * <p>
     * Method called to process the connection close method. This 
     * method removes the closed connection from the list of
     * remembered objects.
     * </p>
     *
     * @param SQLConnectionThatGotClosed A reference to the connection
     * @param _Stack A reference to the current thread's stack
     */
    private static void processSqlConnectionCloseExit(Object SQLConnectionThatGotClosed, InstrumentedStack _Stack)
    {
        try
        {
        	// exit the method first so it is removed from the active stack
        	HookMethods.methodExit(null, 0, "", "", _Stack, false);

            // look for a duplicate method scenario
            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
            	Collector TheCollector = Collector.getCollector();

                if (SQLConnectionThatGotClosed != null)
                {
                    TheCollector.forgetThis(SQLConnectionThatGotClosed, false);
                }
            }
             
        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }
    }
    public static void sqlConnectionCloseExit(Object _Obj)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlConnectionCloseExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // call the process method to forget the closed connection
            // current 'token' in this case will be a reference to the connection object
            HookMethods.processSqlConnectionCloseExit(theCollector.getCurrentToken(CurrentStack),  CurrentStack);

             // Unlike the other hooks, this log line sits inside the try, so it is skipped when
             // processing throws.
             if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlConnectionCloseExit exited");
         }
         catch (Throwable e)
         {
            HookMethods.handleHookException(e);
         }
    }

    /**
     * <p>
     * Method called to process the exit of a SQL statement create
     * on a connection.
     * </p>
     *
     * @param Connection A reference to the connection passed in
     * @param _Result A reference to the Statement created
     * @param _Stack A reference to the current thread's stack
     */
    private static void processSqlConnectionCreateExit(Object Connection, Statement _Result, InstrumentedStack _Stack)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("processSqlConnectionCreateExit entered");

            Collector theCollector = Collector.getCollector();

            // look for a SQL request type on the stack somewhere already
            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                String DataSourceName       = "";
                String username             = "";
                RememberedDataSource dataSource = null;
                RememberedSQLConnection RememberedConnection = null;

                // A null Statement is not remembered, but the exit is still recorded with type 16
                // and the names gathered so far.
                if (_Result != null)
                {
                    RememberedConnection = 
                        (RememberedSQLConnection)  theCollector.findRememberedObject(Connection, false);
                
                    // Fallback names: the user comes from the live connection, and the data source
                    // name from the stack's abbreviated JDBC provider name. The request then has a
                    // null data source.
                    if (RememberedConnection == null)
                    {
                        // no remembered connection was found, take the names from the connection and the stack
                        username = HookMethodHelpers.getConnectionUserName(Connection);
                        DataSourceName = _Stack.getAbbreviatedJdbcProviderName();
                    }
                    else
                    {
                        username = RememberedConnection.getUserName();
                        dataSource = RememberedConnection.getDataSource();
                        if (dataSource != null)
                        {
                            DataSourceName = dataSource.getName();
                        }
                    }
                    // A plain Statement carries no SQL text when created, so the request is
                    // remembered with empty text.
                    theCollector.rememberThis(_Result, new RememberedSQLRequest("", dataSource, username), true, false);
                }

                // Display name built from empty SQL text and the user name.
                String minorname = HookMethodHelpers.makeSQLDisplayName("", username);

                HookMethods.methodExit(_Result, 16, DataSourceName, minorname, _Stack,false);

            }
            else
            {
                HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
            }

        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlConnectionCreateExit exited");
    }
    public static void sqlConnectionCreateExit(Statement _Result)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlConnectionCreateExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // call the process method to remember the created statement
            // current 'token' in this case will be a reference to the connection
            HookMethods.processSqlConnectionCreateExit(theCollector.getCurrentToken(CurrentStack),  _Result,  CurrentStack);
        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("sqlConnectionCreateExit exited");
    }

    /**
     * <p>
     * Method called to process the exit of getting a pooled connection
     * from a connection pool data source.
     * </p>
     *
     * @param CPDataSource A reference to the connection pool data source
     * @param _Obj A reference to the pooled connection
     * @param _Stack A reference to the current thread's stack
     */
    private static void processSqlConnectionPoolDataSourceGetPoolExit(Object CPDataSource, PooledConnection _Obj, InstrumentedStack _Stack)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("processSqlConnectionPoolDataSourceGetPoolExit entered");

            // look for a duplicate method scenario
            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                Collector theCollector = Collector.getCollector();
                RememberedJDBCProvider remJDBCProvider = null;
                String CPDataSourceClassName = "";
                String JDBCProviderName = "";

                // With no data source token, the exit is still recorded with type 19 and an empty
                // provider name.
                if (CPDataSource == null)
                {
                    // no op
                }
                else
                {
                    CPDataSourceClassName = CPDataSource.getClass().getName();
                    if (Collector.LoggingEnabled)
                        Collector.writeToLog("Input ConnectionPoolDataSource: " + CPDataSource.toString());

                    // The pooled connection is only logged here. A null result is passed unchanged
                    // to methodExit.
                    if (_Obj == null)
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("Result PooledConnection is null");
                    }
                    else
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("Input PooledConnection : " + _Obj.toString());
                    }
                    
                    remJDBCProvider = (RememberedJDBCProvider)theCollector.findRememberedObject(CPDataSource, false);

                    // The data source's class name is the default provider name. It is replaced by
                    // the remembered provider's full name when one is found.
                    JDBCProviderName = CPDataSourceClassName;

                    if (remJDBCProvider == null)
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("RememberedJDBCProvider not found for: " + CPDataSource.toString());
                    } 
                    else
                    {
                        JDBCProviderName = remJDBCProvider.getFullName();
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("RememberedJDBCProvider " + JDBCProviderName + " found for: " + CPDataSource.toString());
                    }
                }

                HookMethods.methodExit(_Obj, 19, JDBCProviderName, "", _Stack,false);
             }
             else
             {
                 HookMethods.methodExit(_Obj, 0, "", "", _Stack,false);
             }

        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlConnectionPoolDataSourceGetPoolExit exited");
    }

    public static void sqlConnectionPoolDataSourceGetPoolExit(PooledConnection _Obj)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlConnectionPoolDataSourceGetPoolExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // call the process method 
            // current 'token' in this case will be a reference to the pool data source
            HookMethods.processSqlConnectionPoolDataSourceGetPoolExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);

        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("sqlConnectionPoolDataSourceGetPoolExit exited");
    }

    /**
     * This method has no catch of its own. Exceptions propagate to sqlConnectionPrepareExit, which
     * hands them to handleHookException.
     */
    private static void processSqlConnectionPrepareExit(Object Connection, Object Token, PreparedStatement _Result, InstrumentedStack _Stack)
    {
        RememberedSQLRequest NewSQLRequest = null;
        RememberedSQLConnection RememberedConnection = null;
        String SQLText              = "";
        String DataSourceName       = "";
        String minorname            = "";
        String username             = "";
        RememberedDataSource dataSource = null;

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlConnectionPrepareExit entered");

        // look for a duplicate method scenario
        if (!_Stack.duplicateMethodTypeOnStack(1))
        {
            Collector theCollector = Collector.getCollector();

            // get the remember connection object for use with the InstrumentedMethodEntry
            if ((_Result != null) && (Token != null) && (Token instanceof String))
            {
                RememberedConnection = 
                    (RememberedSQLConnection)theCollector.findRememberedObject(Connection, false);
                
                if (Collector.LoggingEnabled)
                {
                    if (RememberedConnection != null)
                        Collector.writeToLog("processSqlConnectionPrepareExit " + "found rememberedConnection " + Collector.getStringForObject(RememberedConnection) + "  class " +   RememberedConnection.getClass().getName() + " connection class " + Connection.getClass().getName());
                    else
                        Collector.writeToLog("processSqlConnectionPrepareExit " + "unable to find rememberedConnection");
                }

                // The user name stored here is the one set on the connection in
                // processSqlDatasourceGetConnectionExit.
                if (RememberedConnection != null)
                {
                    dataSource = RememberedConnection.getDataSource();
                    
                    if (dataSource != null)
                        DataSourceName = dataSource.getName();
                    
                    username = RememberedConnection.getUserName();
                }


                if (Collector.LoggingEnabled)
                {
                    if (dataSource != null)
                        Collector.writeToLog("processSqlConnectionPrepareExit " + "found rememberedDataSource " + Collector.getStringForObject(dataSource) + "  class " +  dataSource.getClass().getName() + " datasource class " +  dataSource.getClass().getName());
                    else
                        Collector.writeToLog("processSqlConnectionPrepareExit " + "unable to find datasource");
                }

     
                SQLText = (String)Token;
                minorname = HookMethodHelpers.makeSQLDisplayName(SQLText, username);
                NewSQLRequest = new RememberedSQLRequest(SQLText, dataSource, username);

                // The prepared statement is the key; the new request holds its SQL text, data
                // source and user name.
                theCollector.rememberThis(_Result, NewSQLRequest, true, false);

                if (Collector.LoggingEnabled)
                    Collector.writeToLog("processSqlConnectionPrepareExit " + "remembering SQLRequest  " + Collector.getStringForObject(NewSQLRequest) + "  class " + NewSQLRequest.getClass().getName() + " SQLText " + SQLText);
            }

            HookMethods.methodExit(_Result, 16, DataSourceName, minorname, _Stack,false);
        }
        else
        {
            HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlConnectionPrepareExit exited");


    }
    public static void sqlConnectionPrepareExit(PreparedStatement _Result)
    {
        try
        {
            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            
            // call the process method to remember the prepared statement and its SQL text
            // current 'token' in this case will be a reference to the connection
            // and current token2 will be a reference to the SQL text
            HookMethods.processSqlConnectionPrepareExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack),  _Result,  CurrentStack);

        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }
    }

    /**
     * <p>
     * Method called to process the exit of the dataSource's getConnection method
     * </p>
     *
     * @param DataSource A reference to the data source
     * @param _Result  A reference to the connection
     * @param _Stack A reference to the current thread's stack
     */
    private static void processSqlDatasourceGetConnectionExit(Object DataSource, java.sql.Connection _Result, InstrumentedStack _Stack)
    {   
        Class classInputDS = null;
        Class classInputConn = null;
        String classnameDS = null;
        String classnameConn = null;
        String strInputDS = null;
        String strInputConn = null;
        
        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlDatasourceGetConnectionExit entered");

        // look for a SQL request type on the stack somewhere already
        if (_Stack.duplicateMethodTypeOnStack(1))
        {
            HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
        }
        else
        {
            if (DataSource == null)
            {
                // no op
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input DataSource is null");
            }
            else
            {
                classInputDS = DataSource.getClass();
                classnameDS = classInputDS.getName() ;
                // Only the class name is used for the data source, while the connection's own
                // toString() is logged.
                strInputDS = classnameDS;
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input DataSource: " + strInputDS);
            }

            if (_Result == null)
            {
                // no op
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input Connection is null");
            }
            else
            {
                classInputConn = _Result.getClass();
                classnameConn = classInputConn.getName();
                strInputConn = _Result.toString();
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input Connection: " + strInputConn + "  " + classnameConn);
            }

            Collector theCollector = Collector.getCollector();
            RememberedSQLConnection RememberedConnection = null;
            RememberedDataSource rememberedDataSource = null;
            RememberedJDBCProvider rememberedJdbcProvider = null;
            Object JdbcProviderImpl = null;

            String fullnameDS= "";
            String abbrevnameDS = "";
            String fullnameJdbcProvider = null;

            // A null data source must return here. classnameDS stays null in that case, and the
            // equals call below would throw.
            boolean bSkip = false;
            if (DataSource == null)
                bSkip = true;

            // if the SQL call depth has exceeded 1 we must be already in a getConnection call
            // so we should just quit now
            if ( _Stack != null && _Stack.getSqlMethodDepth((short) 0) > 1)
            {
                bSkip = true;
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("SQL getConnection call already in progress");
            }

            // Early exit with type 0; no connection or data source is remembered.
            if (bSkip)
            {
                HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("processSqlDatasourceGetConnectionExit exited");
                return;
            }

            // Exact class-name match, so subclasses of RememberedDataSource fall through to the
            // lookup below.
            if (classnameDS.equals("com.rallanix.kwe.workanalysis.RememberedDataSource"))
            {
                rememberedDataSource = (RememberedDataSource)DataSource;
            }
            else 
            {
                Object objRem = theCollector.findRememberedObject(DataSource, false);
                if (objRem != null)
                {
                    // The object is already registered as a JDBC provider. The exit is recorded
                    // with type 0 and nothing more is remembered.
                    if (objRem instanceof com.rallanix.kwe.workanalysis.RememberedJDBCProvider)
                    {
                        // the input data source is a JDBC provider implementation, so skip it
                        if (Collector.LoggingEnabled)
                        {
                            Collector.writeToLog("Input DataSource is JDBC provider implementation. Skipping");
                            Collector.writeToLog("SQL method depth: " + _Stack.getSqlMethodDepth((short) 0));
                        }
                        HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("processSqlDatasourceGetConnectionExit exited");
                        return;
                    }
                    else // not a jdbc provider so just cast it
                    {
                        // Any other remembered object for this key is assumed to be a
                        // RememberedDataSource. A different type throws ClassCastException and
                        // goes to handleHookException.
                        rememberedDataSource = (RememberedDataSource)objRem;
                    }
                }
            }
        
            if (_Result != null)
                RememberedConnection =  (RememberedSQLConnection) theCollector.findRememberedObject(_Result, false);

            if (RememberedConnection == null)
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("RememberedSQLConnection not found for " + strInputConn);
            }
            else // found a previously remembered connection
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("RememberedSQLConnection found for " + strInputConn);

                // The remembered data source from the lookup takes precedence. The connection's
                // own data source is only a fallback.
                if (rememberedDataSource == null)
                    rememberedDataSource = RememberedConnection.getDataSource();
            }

            // Last fallback: a data source named "Unknown" is created. It is remembered under the
            // input object, so later getConnection calls on it find it in the lookup above.
            if (rememberedDataSource == null)
            {
                rememberedDataSource = new RememberedDataSource("Unknown", DataSource, null, _Stack.getCurrentUser());
                
                theCollector.rememberThis(DataSource, rememberedDataSource, true, false);
            }

            rememberedJdbcProvider = rememberedDataSource.getRememberedJDBCProvider();
            // Only when the data source has no provider attached is the helper asked to create one
            // from the input object.
            if (rememberedJdbcProvider == null)
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("RememberedJDBCProvider not found");

                rememberedJdbcProvider = HookMethodHelpers.createRememberedJDBCProvider(DataSource, rememberedDataSource);
            }

            if (rememberedDataSource == null)
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("RememberedDataSource " + strInputDS + " not available for defining getConnection delay");
            }
            else
            {
                fullnameDS = rememberedDataSource.getFullName();
                abbrevnameDS = rememberedDataSource.getAbbreviatedName();

                if (Collector.LoggingEnabled)
                    Collector.writeToLog( "RememberedDataSource " + fullnameDS + " (" + abbrevnameDS + ") available for defining getConnection delay");
                
                if (_Result == null)
                {
                    //no-op
                    if (Collector.LoggingEnabled)
                        Collector.writeToLog( "Input Connection is null. RememberedSQLConnection for " + fullnameDS + " (" + abbrevnameDS + ") not created" );
                }
                else
                {
                    // A new RememberedSQLConnection is built for every returned connection, even
                    // when one was found above. It is bound to the data source resolved in this
                    // call.
                    RememberedConnection = new RememberedSQLConnection(rememberedDataSource);
                    
                    theCollector.rememberThis(_Result, RememberedConnection, true, false);
                    if (Collector.LoggingEnabled)
                        Collector.writeToLog( "RememberedSQLConnection " + fullnameDS + " created" );
                }
            }

            // methodExit receives an empty string rather than null when the data source has no
            // abbreviated name.
            if (abbrevnameDS == null)
                abbrevnameDS = "";
            
            String UserName = "";
            // The user name is read from the live connection and stored on the remembered
            // connection. The prepare and create exits later read it from there.
            if ((RememberedConnection != null) && (_Result != null))
            {
                UserName = HookMethodHelpers.getConnectionUserName(_Result);
                RememberedConnection.setUserName(UserName);
                    
            }
            String userDisplayName = HookMethodHelpers.makeSQLDisplayName("", UserName);

            // Type 17 carries the data source's abbreviated name and the user display name. The
            // returned entry supplies the active time used just below.
            InstrumentedMethodEntry IMEntry = 
                HookMethods.methodExit(_Result, 17, abbrevnameDS, userDisplayName, _Stack,false);
 
            if (rememberedDataSource != null)
            {
                // The call's active time is recorded as this data source's connection allocation
                // delay. It is recorded even when the returned connection is null.
                rememberedDataSource.newConnectionAllocateDelay(_Result, IMEntry.getTimeActive());
            }
    
        }
        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlDatasourceGetConnectionExit exited");
    }


/**
 *
 * HookMethods contains the hook methods
 *
 * Hook methods are called before and after the instrumented methods
 */

    /**
     * processIBMConnMgrGetIBMConnectionExit processes tivoli_ibmConnMgr_getIBMConnection exit.
     *
     *  sets the Measured Method Name to the pool name and subroutine name to "".
     */
    static private void processIBMConnMgrGetIBMConnectionExit(Object _IBMConnMgr,
                                            Object _IBMConnection,Object _IBMConnSpec,InstrumentedStack _Stack )
    {
        // The log flag is checked first so the message is only built when logging is on.
        if (Collector.LoggingEnabled)
            Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit entered");

        String DataSourceName = "";
        Collector TheCollector = Collector.getCollector();

        if (_Stack == null)
        {
            _Stack =  TheCollector.findStackForThisThread();
        }
        // A nested call still reaches methodExit, but with 0 and empty names, so every path
        // through this method calls methodExit exactly once.
        if (!_Stack.duplicateMethodTypeOnStack(1))
        {

            /* if we're not a nested getIBMConnection() (as data source lookup can cause
               multiple calls to this method)
            */

            if (_IBMConnection != null)
            {
                // we have a connection, we can rely on the return value and
                // we can get it from the IBMJdbcConnSpec object

                try
                {
                    // A null _IBMConnSpec throws here; the catch below absorbs it and the pool
                    // name stays empty.
                    Class IBMConnSpecClass = _IBMConnSpec.getClass();
                    // The class is matched by name, so this code needs no compile-time reference
                    // to it. Only that exact class matches; subclasses and other spec types are
                    // skipped, which leaves the name empty.
                    if (IBMConnSpecClass.getName().equals("com.ibm.servlet.connmgr.IBMJdbcConnSpec"))
                    {
                        // A null parameter-type array means a method with no parameters.
                        Method getPoolNameMethod = IBMConnSpecClass.getMethod("getPoolName", null);
                        // A result that is not a String throws ClassCastException and ends in the
                        // catch below.
                        DataSourceName = (String) getPoolNameMethod.invoke(_IBMConnSpec);
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit found pool name "+DataSourceName+" returned IBMConnection "+Collector.getStringForObject(_IBMConnection));
                        if (DataSourceName == null || DataSourceName.length() == 0)
                        {
                            if (Collector.LoggingEnabled)
                                 Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit pool name not found. RememberedDataSource not created");
                        }
                        else
                        {
                            // The first data source remembered for a connection wins; a later call
                            // for the same connection does not replace it.
                            if (TheCollector.findRememberedObject(_IBMConnection, false) == null)
                            {
                                // remember the connection under a data source named after the pool
                                TheCollector.rememberThis(_IBMConnection, new RememberedDataSource(DataSourceName,null,null,null), true, false);
                            }
                        }
                    }
                }
                catch (Exception _Ex)
                {
                     if (Collector.LoggingEnabledExceptions)
                     {
                         Collector.writeToLog("Collector.processIBMConnMgrGetIBMConnectionExit unable to get pool name from IBMConnSpec"     );
                         Collector.writeToLog(Collector.getStringForObject(_Ex));
                     }
                }
            }
            // DataSourceName is still "" when the connection is null, the spec is another type,
            // the pool name is empty, or reflection failed.
            methodExit(_IBMConnection,44, DataSourceName,"", _Stack,false);
        }
        else
        {
            /* We have a nested getIBMConnection call. we'll never be able to identify the
               datasource in this case, so it is ignored for measurement purposes.
            */
            methodExit(_IBMConnection,0, "","", _Stack,false);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit exited");
    }
    /**
     * processIBMConnMgrReleaseIBMConnectionExit processes tivoli_ibmConnMgr_releaseIBMConnection exit.
     *
     *  incomplete processing for release only method call - sets the subroutine to "" but the measured method info matched the getIBMConnection called.
     */
    static private void processIBMConnMgrReleaseIBMConnectionExit(Object _IBMConnMgr,
                                            Object _IBMConnection, InstrumentedStack _Stack )
    {
        String DataSourceName = "";
        Collector TheCollector = Collector.getCollector();

        // This finds the entry remembered by processIBMConnMgrGetIBMConnectionExit. It is then
        // forgotten, so a second release of the same connection is measured with an empty name.
        RememberedDataSource MyDataSource = (RememberedDataSource) TheCollector.findRememberedObject(_IBMConnection, false);
        if (MyDataSource != null)
        {

            // we found an object.  cool.
            DataSourceName = MyDataSource.getName();


            // let's get rid of this
            TheCollector.forgetThis(_IBMConnection);
        }

        // The exit is recorded whether or not a data source was found.
        methodExit(_IBMConnection,44, DataSourceName,"", _Stack,false);
    }
    /**
     * processIBMJdbcConnGetJdbcConnectionExit processes getJdbcConnection exit.
     *
     *
     *  sets the Measured Method Name to the datasource name and the subroutine name to the username used
     *  to gain the jdbc connection
     */
    static private void processIBMJdbcConnGetJdbcConnectionExit(Object _IBMJdbcConn,
                                            Object _Connection, InstrumentedStack _Stack )
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
        {
            _Stack =  theCollector.findStackForThisThread();
        }
        // A null result means no entry with a listed method type was found on the stack, so this
        // call is measured.
        if (_Stack.foundMethodtypeMatching(1,
            new int[] { 122,
                        123 }) == null)
        {
            /* calls made inside getIBMConnection() or releaseIBMConnection()
               are not measured here; only the higher level calls are.
            */
            RememberedSQLConnection RememberedConnection = null;


            // the data source remembered for this IBMJdbcConn supplies the name to display.

            RememberedDataSource rememberedDataSource = (RememberedDataSource) theCollector.findRememberedObject(_IBMJdbcConn, false);
            String RememberedDataSourceName = "";
            String username = "";

            if (Collector.LoggingEnabled)
            {
                if (rememberedDataSource != null)
                    Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit found rememberedDataSource "+Collector.getStringForObject(rememberedDataSource)+"  class "+rememberedDataSource.getClass().getName()+" IBMJdbcConn class "+_IBMJdbcConn.getClass().getName() );
                else
                    Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit unable to find rememberedDataSource "+ Collector.getStringForObject(_IBMJdbcConn) +" IBMJdbcConn class "+_IBMJdbcConn.getClass().getName());
            }

            if (rememberedDataSource != null)
            {
                // otherwise leave it as ""
                RememberedDataSourceName = rememberedDataSource.getName();
                // now let's remember the connection.

                if (_Connection != null)
                {
                    RememberedConnection = new RememberedSQLConnection(rememberedDataSource);
                    // The user name is read from the IBMJdbcConn, not from the returned
                    // connection.
                    username = HookMethodHelpers.getConnectionUserName(_IBMJdbcConn);
                    RememberedConnection.setUserName(username);
                    // The connection is remembered under the data source, so later lookups by this
                    // JDBC connection can reach the data source name and user.
                    theCollector.rememberThis(_Connection, RememberedConnection,true,false);
                    if (Collector.LoggingEnabled)
                        Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit remembering connection  "+ Collector.getStringForObject(RememberedConnection)+"  class "+RememberedConnection.getClass().getName() + " connection class "+_Connection.getClass().getName());
                }
                else
                {
                    if (Collector.LoggingEnabled)
                        Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit detects null connection returned from IBMJdbcConn "+RememberedDataSourceName);
                }
            }
            else
            {
                RememberedDataSourceName = "";
            }

            // now get the connection time.
            InstrumentedMethodEntry IMEntry = methodExit(_Connection,17, RememberedDataSourceName,username, _Stack,false);

            // When no data source was remembered, the call is still measured under an empty name
            // but no allocation delay is recorded.
            if (rememberedDataSource != null)
            {
                // The simple name Connection refers to the imported javax.resource.cci.Connection
                // in this file, so the JDBC type has to be spelled out in full. The delay is taken
                // from the entry that methodExit returns, so this call must come after it; a
                // non-JDBC _Connection fails the cast and ends in handleHookException.
                rememberedDataSource.newConnectionAllocateDelay((java.sql.Connection) _Connection,IMEntry.getTimeActive());
            }

        }
        else
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("Call to getJdbcConnection is not measured - found in getIBMConnection() or releaseIBMConnection()");
            methodExit(_Connection,0, "","", _Stack,false);
        }
    }
    /**
     * ibmConnMgrGetIBMConnectionExit processes exit from tivoli_ibmConnMgr_getIBMConnection.
     *
     * tivoli_ibmConnMgr_getIBMConnection is a factory method.
     * It's purpose is the creation of an IBMConnection that is representative of a pooled
     * JDBC or other connection.
     *
     */
    public static void ibmConnMgrGetIBMConnectionExit(Object _Result)
    {

        // forwards to processIBMConnMgrGetIBMConnectionExit.

        try
        {
             Collector theCollector = Collector.getCollector();
             InstrumentedStack CurrentStack = theCollector.findStackForThisThread();


             // The first token is passed as the connection manager and the second as the
             // connection spec; _Result is the IBMConnection that was returned.
             processIBMConnMgrGetIBMConnectionExit(theCollector.getCurrentToken(CurrentStack),_Result,theCollector.getCurrentToken2(CurrentStack),CurrentStack);
        } catch (Throwable e)
        {
            // Catching Throwable keeps any failure in the hook, including bad token casts, from
            // leaving this method.
            handleHookException(e);
        }
    }
    /**
     * ibmConnMgrReleaseIBMConnectionExit processes exit from tivoli_ibmConnMgr_releaseIBMConnection.
     *
     * Forwards to processIBMConnMgrReleaseIBMConnectionExit.
     *
     */
    public static void ibmConnMgrReleaseIBMConnectionExit(Object _Result)
    {

        try
        {
             Collector theCollector = Collector.getCollector();
             InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

             // The released connection comes from the second token; _Result is not used.
             processIBMConnMgrReleaseIBMConnectionExit(theCollector.getCurrentToken(CurrentStack),theCollector.getCurrentToken2(CurrentStack),CurrentStack);

        } catch (Throwable e)
        {
           handleHookException(e);
        }
    }
    /**
     * ibmJdbcConnGetJdbcConnectionExit processes exit from tivoli_ibmJdbcConn_getJdbcConnection.
     *
     * tivoli_ibmJdbcConn_getJdbcConnection is a factory method.
     * It's purpose is the creation of a JDBC connection.
     *
     * Calls processIBMJdbcConnGetJdbcConnectionExit.
     */
    public static void ibmJdbcConnGetJdbcConnectionExit(Object _Result)
    {

        try
        {

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // The current token is the IBMJdbcConn the connection was obtained from.
            processIBMJdbcConnGetJdbcConnectionExit(theCollector.getCurrentToken(CurrentStack),_Result,CurrentStack);


        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * sqlDatasourceGetConnectionExit processes exit from sql_datasource_getconnection.
     *
     * sqlDatasourceGetConnectionExit is a factory method for an SQL Connection object
     * indicates that a Data Source has been accessed and that a connection has been accessed.
     *
     */
    public static void sqlDatasourceGetConnectionExit(java.sql.Connection _Result)
    {
       InstrumentedStack CurrentStack = null;
        try
        {
            if (Collector.LoggingEnabled)
               Collector.writeToLog("sqlDatasourceGetConnectionExit entered");

            Collector theCollector = Collector.getCollector();
            CurrentStack = theCollector.findStackForThisThread();
            Object Token = theCollector.getCurrentToken(CurrentStack);


            if (Collector.LoggingEnabled)
            {
                if (Token == null)
                    Collector.writeToLog("Current token is null");
                else
                    Collector.writeToLog("Current token: " + Token.getClass().getName());
            }

            processSqlDatasourceGetConnectionExit(Token, _Result, CurrentStack);

        } catch (Throwable e)
        {
            handleHookException(e);
        }

        finally
        {
            // Runs on every path, including when processing throws, so the SQL method depth is
            // always lowered once per exit. CurrentStack is declared outside the try so it is
            // visible here; it stays null only if the lookup itself failed.
            if (CurrentStack != null)
               CurrentStack.decrementSqlMethodDepth((short)0);
        }

        if (Collector.LoggingEnabled)
           Collector.writeToLog("sqlDatasourceGetConnectionExit exited");
    }

    /**
     * sqlPooledConnectionGetConnectionExit processes exit from sql_PooledConnection_getconnection.
     *
     * sqlPooledConnectionGetConnectionExit is a factory method for an SQL Connection object
     * indicates that a Data Source has been accessed and that a connection has been accessed.
     *
     */
    public static void sqlPooledConnectionGetConnectionExit(java.sql.Connection _Result)
    {

        try
        {
            if (Collector.LoggingEnabled)
               Collector.writeToLog("sqlPooledConnectionGetConnectionExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            Object Token = theCollector.getCurrentToken(CurrentStack);

            processSqlPooledConnectionGetConnectionExit(Token, _Result, CurrentStack);

        } catch (Throwable e)
            {
                handleHookException(e);
            }
            if (Collector.LoggingEnabled)
               Collector.writeToLog("sqlConnectionPoolDataSourceGetPoolExit exited");
    }

    /**
     * processSqlPooledConnectionGetConnectionExit processes exit from sql_PooledConnection_getconnection.
     *
     * Measures the connection under the JDBC provider name and the connection user name.
     *
     */
    private static void processSqlPooledConnectionGetConnectionExit(Object _pooledConnection,
                                            java.sql.Connection _Result, InstrumentedStack _Stack )
    {
        try
        {
            if (Collector.LoggingEnabled)
               Collector.writeToLog("processSqlPooledConnectionGetConnectionExit entered");

            if (_Result == null)
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input Connection is null");

            }
            else
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input Connection: " +_Result.toString());
            }

            String JdbcProviderName = "";
            String userName = "";

                // Nested calls of the same method type are measured with 0 and empty names, as in
                // the other exits.
                if ( !_Stack.duplicateMethodTypeOnStack(1))
                {
                    Collector theCollector = Collector.getCollector();
                    if (_pooledConnection == null)
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("Input PooledConnection is null");

                    }
                        else
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("Input PooledConnection: " +_pooledConnection.toString());

                        // The user name and provider data source are both taken from the pooled
                        // connection; with a null pooled connection both names stay "".
                        userName = HookMethodHelpers.getConnectionUserName(_pooledConnection);

                        Object JdbcProviderDS = HookMethodHelpers.getJdbcProviderDataSource(_pooledConnection);
                        String JdbcProviderDSName = "";

                        if (JdbcProviderDS != null)
                        {
                            // The provider data source's string form is used only for logging.
                            JdbcProviderDSName = JdbcProviderDS.toString();
                            if (Collector.LoggingEnabled)
                                Collector.writeToLog("JDBC Provider DataSource: " + JdbcProviderDSName);

                            RememberedJDBCProvider remJDBCProvider = (RememberedJDBCProvider) theCollector.findRememberedObject(JdbcProviderDS, false);

                            if (remJDBCProvider == null)
                            {
                                // When no remembered provider exists, the provider data source's
                                // class name is shown instead.
                                JdbcProviderName = JdbcProviderDS.getClass().getName();
                                if (Collector.LoggingEnabled)
                                    Collector.writeToLog("RememberedJDBCProvider not found for: " + JdbcProviderDSName.toString());
                            }
                            else
                            {
                                JdbcProviderName = remJDBCProvider.getName();
                                if (Collector.LoggingEnabled)
                                    Collector.writeToLog("RememberedJDBCProvider " + JdbcProviderName + " found for: " + JdbcProviderDSName);
                            }
                        }
                    }
                    // There is no SQL text for a connection request, so only the user name goes
                    // into the display name.
                    String userDisplayName = HookMethodHelpers.makeSQLDisplayName("", userName);
                    // JdbcProviderName stays "" when the pooled connection or its provider data
                    // source is null.
                    methodExit(_Result,18, JdbcProviderName,userDisplayName, _Stack,false);
                }
                else
                {
                    methodExit(_Result,0, "","", _Stack,false);
                }
        }
           catch (Throwable e)
        {
            handleHookException(e);
        }
        if (Collector.LoggingEnabled)
           Collector.writeToLog("processSqlPooledConnectionGetConnectionExit exited");
    }

    /**
     * processSqlPreparedExecuteQueryExit Execute Query exit
     *
     */
    private static void processSqlPreparedExecuteQueryExit(PreparedStatement SQLStatement,
            ResultSet _Result, InstrumentedStack _Stack)
    {

        if (!_Stack.duplicateMethodTypeOnStack(1))
        {
            Collector theCollector = Collector.getCollector();

            // The statement was remembered when it was prepared; when it is missing, the query is
            // still measured with empty names and its result set is not remembered.
            RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement, false);
            String SQLText = "";
            String DataSourceName = "";
            String username = "";
            String minorname = "";

            RememberedDataSource dataSource = null;

            if(Collector.LoggingEnabled)
            {

                if (RememberedSQL != null)
                    Collector.writeToLog("processSqlPreparedExecuteQueryExit found RememberedDataSource "+Collector.getStringForObject(RememberedSQL)+"  class "+RememberedSQL.getClass().getName());
                else
                    Collector.writeToLog("processSqlPreparedExecuteQueryExit unable to find RememberedSQL");
            }
            if (RememberedSQL != null)
            {

                SQLText = RememberedSQL.getSQLText();
                username = RememberedSQL.getUserName();
                minorname = HookMethodHelpers.makeSQLDisplayName(SQLText,username);
                // The result set is attached to the request before methodExit, so it is in place
                // even if a later step fails.
                RememberedSQL.setResultSet(_Result);
                dataSource = RememberedSQL.getDataSource();

                if (Collector.LoggingEnabled)
                {

                    if (dataSource != null)
                        Collector.writeToLog("processSqlPreparedExecuteQueryExit found dataSource "+Collector.getStringForObject(dataSource)+"  class "+dataSource.getClass().getName()+" datasource class "+dataSource.getClass().getName());
                    else
                        Collector.writeToLog("processSqlPreparedExecuteQueryExit unable to find datasource");
                }

                if (dataSource != null)
                {
                    DataSourceName = dataSource.getName();
                }

                // processSqlResultSetMethodExit and processSqlResultSetUpdateRowExit look the
                // result set up by this entry to recover the SQL text, user and data source.
                theCollector.rememberThis(_Result,new RememberedResultSet(SQLStatement,SQLText,dataSource,true, username), true, false);
            }


            InstrumentedMethodEntry IMEntry = methodExit(_Result,14, DataSourceName,minorname, _Stack,false);

            if (dataSource != null)
            {
                // The query delay comes from the entry methodExit returns, so it has to follow
                // that call.
                dataSource.newQueryDelay(IMEntry.getTimeActive(),true);
            }
        }
        else
        {
            methodExit(_Result,0, "","", _Stack,false);
        }
    }
    /**
     * sqlPreparedExecuteQueryExit Execute Query exit
     *
     */
    public static void sqlPreparedExecuteQueryExit(ResultSet _Result)
    {
        try
        {
            // forwards to processSqlPreparedExecuteQueryExit

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // A token that is not a PreparedStatement throws ClassCastException, which
            // handleHookException receives.
            processSqlPreparedExecuteQueryExit((PreparedStatement) theCollector.getCurrentToken(CurrentStack),_Result,CurrentStack);

        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }
        /**
         * processSqlPreparedExecuteUpdateExit Execute Update regular exit.
         *
         */
        private static void processSqlPreparedExecuteUpdateExit(PreparedStatement SQLStatement, InstrumentedStack _Stack)
        {

            if (Collector.LoggingEnabled)
               Collector.writeToLog("processSqlPreparedExecuteUpdateExit entered");
            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                Collector theCollector = Collector.getCollector();


                RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement, false);
                String SQLText = "";
                String username = "";
                String DataSourceName="";
                RememberedDataSource dataSource = null;

                if (RememberedSQL != null)
                {

                    SQLText = RememberedSQL.getSQLText();
                    username = RememberedSQL.getUserName();
                    dataSource = RememberedSQL.getDataSource();
                    if (dataSource != null)
                        DataSourceName = dataSource.getName();
                }
                String minorname = HookMethodHelpers.makeSQLDisplayName(SQLText,username);
                // No result object is passed for an update.
                InstrumentedMethodEntry IMEntry = methodExit(null,15, DataSourceName,minorname, _Stack,false);

                if (dataSource != null)
                {
                    dataSource.newUpdateDelay(IMEntry.getTimeActive());
                }
            }
            else
            {
                methodExit(null,0, "","", _Stack,false);
            }
            if (Collector.LoggingEnabled)
               Collector.writeToLog("processSqlPreparedExecuteUpdateExit exited");

        }
    /**
     * sqlPreparedExecuteUpdateExit Execute Update regular exit.
     *
     * forwards to processSqlPreparedExecuteUpdateExit
     *
     */
    public static void sqlPreparedExecuteUpdateExit(Object _Obj)
    {
        try
        {

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // The argument _Obj is not used; the statement comes from the current token.
            processSqlPreparedExecuteUpdateExit((PreparedStatement) theCollector.getCurrentToken(CurrentStack),CurrentStack);
        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * processSqlResultSetMethodExit SQL ResultSet method exit
     *
     */
    private static void processSqlResultSetMethodExit(ResultSet MyResultSet, Object _Result ,InstrumentedStack _Stack )
    {

            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                Collector theCollector = Collector.getCollector();


                // Only result sets remembered by an executeQuery exit are found here; others are
                // measured with empty names and record no delay.
                RememberedResultSet RememberedSet = (RememberedResultSet) theCollector.findRememberedObject(MyResultSet, false);
                String SQLText ="";
                String username= "";
                String DataSourceName="";
                RememberedDataSource dataSource = null;
                if (RememberedSet != null)
                {
                    SQLText = RememberedSet.getSQLText();
                    username = RememberedSet.getUserName();
                    dataSource = RememberedSet.getDataSource();
                    if (dataSource != null)
                        DataSourceName = dataSource.getName();
                }
                String minorname = HookMethodHelpers.makeSQLDisplayName(SQLText,username);
                // _Result is whatever the ResultSet method returned, passed through unchanged.
                InstrumentedMethodEntry IMEntry = methodExit(_Result,14, DataSourceName,minorname, _Stack,false);

                // dataSource is only set when RememberedSet was found.
                if ((dataSource != null) && (RememberedSet != null))
                {
                    if (RememberedSet.isAssociatedWithExecuteQuery())
                    {
                      dataSource.newQueryDelay(IMEntry.getTimeActive(),false);
                    }
                }
            }
            else
            {
                methodExit(_Result,0, "","", _Stack,false);
            }
    }

    /**
     * processSqlResultSetUpdateRowExit SQL ResultSet updateRow exit
     *
     */
        private static void processSqlResultSetUpdateRowExit(ResultSet MyResultSet,InstrumentedStack _Stack )
        {

            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                Collector theCollector = Collector.getCollector();


                RememberedResultSet RememberedSet = (RememberedResultSet) theCollector.findRememberedObject(MyResultSet, false);
                String DataSourceName="";
                String username= "";
                String SQLText ="";

                RememberedDataSource dataSource = null;
                if (RememberedSet != null)
                {
                    SQLText = RememberedSet.getSQLText();
                    username = RememberedSet.getUserName();
                    dataSource = RememberedSet.getDataSource();
                    if (dataSource != null)
                        DataSourceName = dataSource.getName();
                }
                String minorname = HookMethodHelpers.makeSQLDisplayName(SQLText,username);
                // updateRow is measured with no result object, and its time goes to the update
                // delay rather than the query delay.
                InstrumentedMethodEntry IMEntry = methodExit(null,15, DataSourceName,minorname, _Stack,false);

                if (dataSource != null)
                {
                    dataSource.newUpdateDelay(IMEntry.getTimeActive());
                }
            }
            else
            {
                methodExit(null,0, "","", _Stack,false);
            }
        }
    /**
     * sqlResultSetMethodExit SQL ResultSet method exit
     *
     */
    public static void sqlResultSetMethodExit(Object _Result)
    {
        try
        {

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            processSqlResultSetMethodExit((ResultSet) theCollector.getCurrentToken(CurrentStack), _Result, CurrentStack);
        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }
    /**
     * sqlResultSetUpdateRowExit ResultSet updateRow exit
     *
     */
    public static void sqlResultSetUpdateRowExit(Object _Result)
    {
        try
        {

              Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            processSqlResultSetUpdateRowExit((ResultSet) theCollector.getCurrentToken(CurrentStack), CurrentStack);
        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }
    /**
     * processSqlStatementExecuteQueryExit Execute Query exit
     *
     */
    private static void processSqlStatementExecuteQueryExit(Statement SQLStatement,String SQLStatementText,
            ResultSet _Result,InstrumentedStack _Stack)
    {

        if (!_Stack.duplicateMethodTypeOnStack(1))
        {
            Collector theCollector = Collector.getCollector();
            String DataSourceName= "";

            RememberedDataSource dataSource=null;
            String username="";

            RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement, false);


            if (RememberedSQL != null)
            {

                // Unlike the prepared case, the SQL text comes from the second token rather than
                // from the remembered request.
                RememberedSQL.setResultSet(_Result);
                dataSource = RememberedSQL.getDataSource();
                username = RememberedSQL.getUserName();
                if (dataSource != null)
                    DataSourceName = dataSource.getName();
                // If the statement was not remembered, the result set is not remembered either, so
                // later ResultSet exits on it show empty names.
                theCollector.rememberThis(_Result,new RememberedResultSet(SQLStatement,SQLStatementText,dataSource,true, username), true, false);
            }
            String minorname = HookMethodHelpers.makeSQLDisplayName(SQLStatementText,username);

            InstrumentedMethodEntry IMEntry = methodExit(_Result,14, DataSourceName,minorname, _Stack,false);

            if (dataSource != null)
            {
                dataSource.newQueryDelay(IMEntry.getTimeActive(),true);
            }
        }
        else
        {
            methodExit(_Result,0, "","", _Stack,false);
        }
    }
    /**
     * sqlStatementExecuteQueryExit Execute Query exit
     *
     */
    public static void sqlStatementExecuteQueryExit(ResultSet _Result)
    {
        try
        {

             Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // The first token is the Statement and the second is the SQL text it was given; either
            // cast failing ends in handleHookException.
            processSqlStatementExecuteQueryExit(
                    (Statement)      theCollector.getCurrentToken(CurrentStack),
                    (String) theCollector.getCurrentToken2(CurrentStack),
                    _Result, CurrentStack);
        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }

/**
 * Static hooks placed around JDBC and IBM connection-manager calls. The wrapping hooks call
 * methodEntry, make the real call, then methodExit or exceptionThrown, and rethrow the call's
 * exception. The exit-only hooks take the statement and SQL text from tokens on the current
 * thread's stack and absorb any Throwable through handleHookException, so monitoring errors never
 * reach the application.
 */


  /**
   * The argument is ignored. The statement and batch text come from the current and second tokens
   * of this thread's stack.
   */
  public static void sqlStatementAddBatchExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processSqlStatementAddBatchExit((Statement) theCollector.getCurrentToken(CurrentStack),
        (String) theCollector.getCurrentToken2(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  public static void sqlStatementClearBatchExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processSqlStatementClearBatchExit((Statement) theCollector.getCurrentToken(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  public static void sqlStatementGetResultSetExit(ResultSet _Result) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processSqlStatementGetResultSetExit((Statement) theCollector.getCurrentToken(CurrentStack), _Result,
        CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processSqlStatementAddBatchExit(Statement SQLStatement, String SQLStatementText,
      InstrumentedStack _Stack) {
    // addBatch records no workload type or names. It only closes the stack entry; the batch text
    // is not remembered.
    methodExit(null, 0, "", "", _Stack, false);
  }

  private static void processSqlStatementClearBatchExit(Statement SQLStatement, InstrumentedStack _Stack) {
    // When duplicateMethodTypeOnStack(1) reports a duplicate, the remembered request is left
    // untouched and only the exit is recorded. That exit runs on both paths so every entry on the
    // stack is closed.
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement,
        false);
      if (RememberedSQL != null) {
        // Dropping the remembered text here means a later executeUpdate without text gets null
        // from getSQLText at the fallback below.
        RememberedSQL.setSQLText(null);
      }
    }
    methodExit(null, 0, "", "", _Stack, false);
  }

  public static void sqlStatementExecuteExit(Object _Result) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processSqlStatementExecuteExit((Statement) theCollector.getCurrentToken(CurrentStack),
        (String) theCollector.getCurrentToken2(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /**
   * Unlike executeUpdate, this neither stores the given text on the remembered request nor falls
   * back to the remembered text when none was given.
   */
  private static void processSqlStatementExecuteExit(Object SQLStatement, String SQLStatementText,
      InstrumentedStack _Stack) {
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement,
        false);
      RememberedDataSource dataSource = null;
      String DataSourceName = "";
      String username = "";
      if (RememberedSQL != null) {
        username = RememberedSQL.getUserName();
        dataSource = RememberedSQL.getDataSource();
        if (dataSource != null) {
          DataSourceName = dataSource.getName();
        }
      }
      // Statements containing SELECT count as queries, everything else as updates
      int WorkloadDelayType = 15;
      // The match is a substring test on the upper-cased text, so SELECT anywhere counts as a
      // query. For example, "insert into t select * from u" is typed 14, while null text stays
      // typed 15.
      if (SQLStatementText != null && SQLStatementText.toUpperCase().indexOf("SELECT") != -1) {
        WorkloadDelayType = 14;
      }
      String minorname = HookMethodHelpers.makeSQLDisplayName(SQLStatementText, username);
      InstrumentedMethodEntry IMEntry = methodExit(null, WorkloadDelayType, DataSourceName, minorname, _Stack,
        false);
      if (dataSource != null) {
        if (WorkloadDelayType == 15) {
          // The active time of the closed entry is charged to the data source as an update or a
          // query delay, matching the workload type chosen above.
          dataSource.newUpdateDelay(IMEntry.getTimeActive());
        } else {
          dataSource.newQueryDelay(IMEntry.getTimeActive(), true);
        }
      }
    } else {
      methodExit(null, 0, "", "", _Stack, false);
    }
  }

  private static void processSqlStatementExecuteUpdateExit(Object SQLStatement, String _SQLStatementText,
      InstrumentedStack _Stack) {
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement,
        false);
      RememberedDataSource dataSource = null;
      String SQLStatementText = _SQLStatementText;
      String username = "";
      String DataSourceName = "";
      if (RememberedSQL != null) {
        username = RememberedSQL.getUserName();
        // Text passed with this call replaces the remembered text. When no text came with the
        // call, the text last remembered for the statement is used for the display name.
        if (SQLStatementText != null) {
          RememberedSQL.setSQLText(SQLStatementText);
        } else {
          SQLStatementText = RememberedSQL.getSQLText();
        }
        dataSource = RememberedSQL.getDataSource();
        if (dataSource != null) {
          DataSourceName = dataSource.getName();
        }
      }
      String minorname = HookMethodHelpers.makeSQLDisplayName(SQLStatementText, username);
      // executeUpdate is always recorded as workload type 15, an update.
      InstrumentedMethodEntry IMEntry = methodExit(null, 15, DataSourceName, minorname, _Stack, false);
      if (dataSource != null) {
        dataSource.newUpdateDelay(IMEntry.getTimeActive());
      }
    } else {
      methodExit(null, 0, "", "", _Stack, false);
    }
  }

  private static void processSqlStatementGetResultSetExit(Statement _SQLStatement, ResultSet _Result,
      InstrumentedStack _Stack) {
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(_SQLStatement,
        false);
      RememberedDataSource dataSource = null;
      String username = "";
      String SQLText = "";
      if (RememberedSQL != null) {
        // The result set is attached to the remembered request and registered with its own
        // RememberedResultSet, keyed by the result set. The record carries the statement, text,
        // data source and user, so later result-set hooks can find them. SQLText may be null if
        // clearBatch ran.
        RememberedSQL.setResultSet(_Result);
        dataSource = RememberedSQL.getDataSource();
        username = RememberedSQL.getUserName();
        SQLText = RememberedSQL.getSQLText();
        theCollector.rememberThis(_Result,
          new RememberedResultSet(_SQLStatement, SQLText, dataSource, false, username), true, false);
      }
    }
    methodExit(null, 0, "", "", _Stack, false);
  }

  public static void sqlStatementExecuteUpdateExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processSqlStatementExecuteUpdateExit(theCollector.getCurrentToken(CurrentStack),
        (String) theCollector.getCurrentToken2(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  public static void userMethodExit(Object _Obj) {
    // Exit for plain user methods, recorded with workload type 1 and no data-source or display
    // names.
    methodExit(_Obj, 1, null, null);
  }

  public static ResultSet hookCallableStatementExecuteQuery(CallableStatement _Obj) throws Throwable {
    InstrumentedMethodEntry IEntry = methodEntry(60, "java.sql.CallableStatement", "executeQuery", "", _Obj, true);
    // Timing is forced so every query's duration is measured, independent of the collector's
    // sampling of ordinary entries.
    IEntry.setForceTimingCollection(true);
    ResultSet ToReturn = null;
    try {
      ToReturn = _Obj.executeQuery();
    } catch (Throwable e) {
      Throwable _Ex = e;
      // The failure is reported before the reflection wrapper is unwrapped, so exceptionThrown
      // sees the InvocationTargetException itself while the caller gets its target.
      exceptionThrown(_Ex, 60, null);
      // Rethrow the underlying exception rather than the reflection wrapper
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          // If the wrapper has no target, the wrapper itself is rethrown.
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    // Entry and exit codes differ. A query entered as 60 exits as 14, an update entered as 61
    // exits as 15, and statement creation exits as 16. methodExit is reached only on success; on
    // failure the entry is closed through exceptionThrown with the entry code.
    methodExit(ToReturn, 14, "", "");
    return ToReturn;
  }

  public static int hookCallableStatementExecuteUpdate(CallableStatement _Obj) throws Throwable {
    InstrumentedMethodEntry IEntry = methodEntry(61, "java.sql.CallableStatement", "executeUpdate", "", _Obj, true);
    IEntry.setForceTimingCollection(true);
    int ToReturn = 0;
    try {
      ToReturn = _Obj.executeUpdate();
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 61, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    // The int result is not passed to methodExit; only object results are.
    methodExit(null, 15, "", "");
    return ToReturn;
  }

  public static PreparedStatement hookConnectionPrepareStatement(java.sql.Connection _Obj, String _SQLText)
      throws Throwable {
    // Prepare calls hand their SQL text to methodEntry, while createStatement has no text to pass.
    methodEntry(81, "java.sql.Connection", "prepareStatement", "", _Obj, _SQLText, true);
    PreparedStatement ToReturn = null;
    try {
      ToReturn = _Obj.prepareStatement(_SQLText);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 81, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    methodExit(ToReturn, 16, "", "");
    return ToReturn;
  }

  public static CallableStatement hookConnectionPrepareCall1(java.sql.Connection _Obj, String _SQLText)
      throws Throwable {
    methodEntry(82, "java.sql.Connection", "prepareCall", "", _Obj, _SQLText, true);
    CallableStatement ToReturn = null;
    try {
      ToReturn = _Obj.prepareCall(_SQLText);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 82, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    methodExit(ToReturn, 16, "", "");
    return ToReturn;
  }

  public static CallableStatement hookConnectionPrepareCall2(java.sql.Connection _Obj, String _SQLText,
      int _ResultSetType, int _ResultSetConcurrency) throws Throwable {
    methodEntry(82, "java.sql.Connection", "prepareCall", "", _Obj, _SQLText, true);
    CallableStatement ToReturn = null;
    try {
      ToReturn = _Obj.prepareCall(_SQLText, _ResultSetType, _ResultSetConcurrency);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 82, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    methodExit(ToReturn, 16, "", "");
    return ToReturn;
  }

  public static Statement hookConnectionCreateStatement1(java.sql.Connection _Obj) throws Throwable {
    methodEntry(83, "java.sql.Connection", "createStatement", "", _Obj, true);
    Statement ToReturn = null;
    try {
      ToReturn = _Obj.createStatement();
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 83, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    methodExit(ToReturn, 16, "", "");
    return ToReturn;
  }

  public static Statement hookConnectionCreateStatement2(java.sql.Connection _Obj, int _ResultSetType,
      int _ResultSetConcurrency) throws Throwable {
    methodEntry(83, "java.sql.Connection", "createStatement", "", _Obj, true);
    Statement ToReturn = null;
    try {
      ToReturn = _Obj.createStatement(_ResultSetType, _ResultSetConcurrency);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 83, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    methodExit(ToReturn, 16, "", "");
    return ToReturn;
  }

  public static void hookConnectionClose(java.sql.Connection _Obj) throws Throwable {
    methodEntry(84, "java.sql.Connection", "close", "", _Obj, true);
    try {
      _Obj.close();
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 84, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    // Close bookkeeping runs only after the real close succeeded. Its own failures are passed to
    // handleHookException so they never replace the close outcome.
    try {
      processSqlConnectionCloseExit(_Obj, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  public static java.sql.Connection hookDatasourceGetConnection1(DataSource _Obj) throws Throwable {
    // The DataSource is logged before methodEntry, so a null input is visible in the log before
    // the call fails.
    if (Collector.LoggingEnabled) {
      Collector.writeToLog("hookDatasourceGetConnection1 entered");
    }
    if (Collector.LoggingEnabled) {
      if (_Obj == null) {
        Collector.writeToLog("Input DataSource is null");
      } else {
        Collector.writeToLog(new StringBuffer().append("Input DataSource: ").append(_Obj.toString()).toString());
      }
    }
    InstrumentedMethodEntry IEntry = methodEntry(90, "java.sql.DataSource", "getConnection", "", _Obj, true);
    IEntry.setForceTimingCollection(true);
    java.sql.Connection ToReturn = null;
    try {
      // A null DataSource reaches this call and its NullPointerException is reported with code 90
      // and rethrown like any driver failure.
      ToReturn = _Obj.getConnection();
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 90, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    // Connection bookkeeping runs only once a connection was obtained. A failure in it is absorbed
    // so the caller still receives the connection.
    try {
      processSqlDatasourceGetConnectionExit(_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    if (Collector.LoggingEnabled) {
      Collector.writeToLog("hookDatasourceGetConnection1 exited");
    }
    return ToReturn;
  }

  public static java.sql.Connection hookDatasourceGetConnection2(DataSource _Obj, String _username, String _password)
      throws Throwable {
    if (Collector.LoggingEnabled) {
      Collector.writeToLog("hookDatasourceGetConnection2 entered");
      if (_Obj == null) {
        Collector.writeToLog("Input DataSource is null");
      } else {
        Collector.writeToLog(new StringBuffer().append("Input DataSource: ").append(_Obj.toString()).toString());
      }
    }
    InstrumentedMethodEntry IEntry = methodEntry(90, "java.sql.DataSource", "getConnection", "", _Obj, true);
    IEntry.setForceTimingCollection(true);
    java.sql.Connection ToReturn = null;
    try {
      // The username and password go only to the driver call. They are not logged and not handed
      // to methodEntry.
      ToReturn = _Obj.getConnection(_username, _password);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 90, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      processSqlDatasourceGetConnectionExit(_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    if (Collector.LoggingEnabled) {
      Collector.writeToLog("hookDatasourceGetConnection2 exited");
    }
    return ToReturn;
  }

  public static Object hookIBMConnMgrGetIBMConnection1(Object _IBMConnMgr, Object _IBMConnSpec) throws Throwable {
    methodEntry(122, "com.ibm.servlet.connmgr.IBMConnMgr", "getIBMConnection", "", _IBMConnMgr, true);
    Object ToReturn = null;
    try {
      // The IBM connection manager classes are reached by reflection only
      Class IBMConnMgrClass = _IBMConnMgr.getClass();
      // getMethod needs exact parameter types, and the runtime class of the spec is used. If the
      // manager declares a supertype of that class, the lookup fails and is reported with code 122
      // and rethrown. A null spec fails the same way with a NullPointerException.
      Method getIBMConnectionMethod = IBMConnMgrClass.getMethod("getIBMConnection", _IBMConnSpec.getClass());
      ToReturn = getIBMConnectionMethod.invoke(_IBMConnMgr, _IBMConnSpec);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 122, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      // The exit processing also receives the connection spec, and it is reached only after the
      // reflective call returned.
      processIBMConnMgrGetIBMConnectionExit(_IBMConnMgr, ToReturn, _IBMConnSpec,
        Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    return ToReturn;
  }

  public static Object hookIBMJdbcConnGetJdbcConnection(Object _IBMJdbcConn) throws Throwable {
    InstrumentedMethodEntry IEntry = methodEntry(121, "com.ibm.servlet.connmgr.IBMJdbcConn", "getJdbcConnection",
      "", _IBMJdbcConn, true);
    IEntry.setForceTimingCollection(true);
    Object ToReturn = null;
    try {
      Class IBMJdbcConnClass = _IBMJdbcConn.getClass();
      // A null parameter-type array selects the no-argument getJdbcConnection.
      Method getJdbcConnectionMethod = IBMJdbcConnClass.getMethod("getJdbcConnection", null);
      ToReturn = getJdbcConnectionMethod.invoke(_IBMJdbcConn);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 121, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      processIBMJdbcConnGetJdbcConnectionExit(_IBMJdbcConn, ToReturn,
        Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    return ToReturn;
  }

  public static void hookIBMConnMgrReleaseIBMConnection(Object _IBMConnMgr, Object _IBMConnection) throws Throwable {
    methodEntry(123, "com.ibm.servlet.connmgr.IBMConnMgr", "releaseIBMConnection", "", _IBMConnMgr, true);
    try {
      Class IBMConnMgrClass = _IBMConnMgr.getClass();
      Method releaseIBMConnectionMethod = IBMConnMgrClass.getMethod("releaseIBMConnection",
        _IBMConnection.getClass());
      releaseIBMConnectionMethod.invoke(_IBMConnMgr, _IBMConnection);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 123, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      processIBMConnMgrReleaseIBMConnectionExit(_IBMConnMgr, _IBMConnection,
        Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  public static Object hookIBMConnMgrGetIBMConnection2(Object _IBMConnMgr, Object _IBMConnSpec, String _String)
      throws Throwable {
    methodEntry(122, "com.ibm.servlet.connmgr.IBMConnMgr", "getIBMConnection", "", _IBMConnMgr, true);
    Object ToReturn = null;
    try {
      Class IBMConnMgrClass = _IBMConnMgr.getClass();
      Method getIBMConnectionMethod = IBMConnMgrClass.getMethod("getIBMConnection", _IBMConnSpec.getClass(),
        String.class);
      ToReturn = getIBMConnectionMethod.invoke(_IBMConnMgr, _IBMConnSpec, _String);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 122, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      processIBMConnMgrGetIBMConnectionExit(_IBMConnMgr, ToReturn, _IBMConnSpec,
        Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    return ToReturn;
  }

  public static ResultSet hookPreparedStatementExecuteQuery(PreparedStatement _Obj) throws Throwable {
    InstrumentedMethodEntry IEntry = methodEntry(70, "java.sql.PreparedStatement", "executeQuery", "", _Obj, true);
    IEntry.setForceTimingCollection(true);
    ResultSet ToReturn = null;
    try {
      ToReturn = _Obj.executeQuery();
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 70, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      processSqlPreparedExecuteQueryExit(_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    return ToReturn;
  }


/**
 * Static hooks that stand in for JDBC, JMS and HTTP session calls. Each one records entry, makes
 * the real call, and records and rethrows any failure. Exit processing runs only after the call
 * succeeds, and its failures go to handleHookException rather than out through the hooked call's
 * own exception path.
 */
    
    /**
     * Hook for PreparedStatement.executeUpdate. No SQL text is passed on because the prepared
     * statement already holds it. Returns the driver's update count unchanged.
     */
    public static int hookPreparedStatementExecuteUpdate(
        java.sql.PreparedStatement _Obj)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                70,
                "java.sql.PreparedStatement",
                "executeUpdate",
                "", //MethodParms
                _Obj,
                true);

        // Timing is forced for this call. Compare the hooks for clearBatch, QueueBrowser.close and
        // the session methods, which never set it.
        IEntry.setForceTimingCollection(true);
    
        int ToReturn = 0;
        try
        {
            ToReturn = 
                _Obj.executeUpdate();
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            // Receives the original throwable e, not the unwrapped one, so what gets recorded can
            // differ from what is rethrown.
            HookMethods.exceptionThrown(
                e,
                71,
                null);

            // A direct JDBC call is not expected to throw this wrapper. The check keeps every hook
            // identical, so any InvocationTargetException is replaced by its target before
            // rethrowing.
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            // Rethrown only after exceptionThrown has run, so the failure is recorded and exit
            // processing is skipped.
            throw _Ex;
        }
        
        // Reached only on success. findStackForThisThread is evaluated inside this try, so a
        // failure there is handled the same way as a failure in exit processing, and ToReturn is
        // still returned.
        try
        {
            HookMethods.processSqlPreparedExecuteUpdateExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }

        return ToReturn;
    }

    /**
     * Hook for Statement.executeQuery. The SQL text and the returned ResultSet both go to exit
     * processing, so the result set can be associated with its query.
     */
    public static ResultSet hookStatementExecuteQuery(
        java.sql.Statement _Obj,
        String _SQLText)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                75,
                "java.sql.Statement",
                "executeQuery",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);
    
        ResultSet ToReturn = null;
        try
        {
            ToReturn = 
                _Obj.executeQuery(
                    _SQLText);
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            HookMethods.exceptionThrown(
                e,
                75,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            // ToReturn here is whatever the driver returned. The exit code receives it before the
            // caller does.
            HookMethods.processSqlStatementExecuteQueryExit(
                _Obj,
                _SQLText,
                ToReturn,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }

        return ToReturn;
    }

    /**
     * Hook for Statement.executeUpdate with SQL text. It uses id 76, which
     * hookStatementExecuteBatch also uses.
     */
    public static int hookStatementExecuteUpdate(
        java.sql.Statement _Obj,
        String _SQLText)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                76,
                "java.sql.Statement",
                "executeUpdate",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);
    
        int ToReturn = 0;
        try
        {
            ToReturn = 
                _Obj.executeUpdate(
                    _SQLText);
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            HookMethods.exceptionThrown(
                e,
                76,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSqlStatementExecuteUpdateExit(
                _Obj,
                _SQLText,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }

        return ToReturn;
    }

    /**
     * Hook for Statement.getResultSet. Under JDBC this returns null when the current result is an
     * update count or there are no more results, so exit processing can receive a null ResultSet.
     */
    public static ResultSet hookStatementGetResultSet(
        java.sql.Statement _Obj)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                78,
                "java.sql.Statement",
                "getResultSet",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);
    
        ResultSet ToReturn = null;
        try
        {
            ToReturn = 
                _Obj.getResultSet();
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            HookMethods.exceptionThrown(
                e,
                78,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSqlStatementGetResultSetExit(
                _Obj,
                ToReturn,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }

        return ToReturn;
    }

    /**
     * Hook for Statement.addBatch. Exit processing receives each SQL string as it is added,
     * because executeBatch later reports no SQL text.
     */
    public static void hookStatementAddBatch(
        java.sql.Statement _Obj,
        String _SQLText)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                79,
                "java.sql.Statement",
                "addBatch",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);
    
        try
        {
            _Obj.addBatch(
                    _SQLText);
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            HookMethods.exceptionThrown(
                e,
                79,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSqlStatementAddBatchExit(
                _Obj,
                _SQLText,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Hook for Statement.clearBatch. The entry result is discarded and timing is not forced.
     */
    public static void hookStatementClearBatch(
        java.sql.Statement _Obj)
        throws Throwable
    {
        HookMethods.methodEntry(
                80,
                "java.sql.Statement",
                "clearBatch",
                "", //MethodParms
                _Obj,
                true);
    
        try
        {
            _Obj.clearBatch();
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            HookMethods.exceptionThrown(
                e,
                79,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSqlStatementClearBatchExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Hook for Statement.executeBatch. It is reported under id 76 and through the executeUpdate
     * exit, with null SQL text, because the statements arrived earlier through addBatch.
     */
    public static int[] hookStatementExecuteBatch(
        java.sql.Statement _Obj)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                76,
                "java.sql.Statement",
                "executeBatch",
                "", //MethodParms
                _Obj,
                true);

        // The int[] of per-statement counts is returned untouched. It does not reach exit
        // processing.
        IEntry.setForceTimingCollection(true);
    
        int ToReturn[] = null;
        try
        {
            ToReturn = 
                _Obj.executeBatch();
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            HookMethods.exceptionThrown(
                e,
                76,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSqlStatementExecuteUpdateExit(
                _Obj,
                null,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }

        return ToReturn;
    }

    /**
     * Hook for Statement.execute. The boolean result tells the caller whether a ResultSet is
     * available. It is not passed to exit processing, so a following getResultSet goes through its
     * own hook.
     */
    public static boolean hookStatementExecute(
        java.sql.Statement _Obj,
        String _SQLText)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                77,
                "java.sql.Statement",
                "execute",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);

        boolean ToReturn = false;
        try
        {
            ToReturn = 
                _Obj.execute(
                    _SQLText);
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            HookMethods.exceptionThrown(
                e,
                77,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSqlStatementExecuteExit(
                _Obj,
                _SQLText,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }

        return ToReturn;
    }

    /**
     * Hook for ResultSet.next. Exit processing runs whether it returns true or false, with null as
     * the second argument in both cases.
     */
    public static boolean hookResultSetNext(
        java.sql.ResultSet _Obj)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                110,
                "java.sql.ResultSet",
                "next",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);

        boolean ToReturn = false;
        try
        {
            ToReturn = 
                _Obj.next();
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            HookMethods.exceptionThrown(
                e,
                110,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSqlResultSetMethodExit(
                _Obj,
                null,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }

        return ToReturn;
    }

    /**
     * deleteRow, insertRow and updateRow all use id 111 and processSqlResultSetUpdateRowExit, so
     * after entry they are recorded identically.
     */
    public static void hookResultSetDeleteRow(
        java.sql.ResultSet _Obj)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                111,
                "java.sql.ResultSet",
                "deleteRow",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);

        try
        {
            _Obj.deleteRow();
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            HookMethods.exceptionThrown(
                e,
                111,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSqlResultSetUpdateRowExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

    public static void hookResultSetInsertRow(
        java.sql.ResultSet _Obj)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                111,
                "java.sql.ResultSet",
                "insertRow",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);

        try
        {
            _Obj.insertRow();
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            HookMethods.exceptionThrown(
                e,
                111,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSqlResultSetUpdateRowExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

    public static void hookResultSetUpdateRow(
        java.sql.ResultSet _Obj)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                111,
                "java.sql.ResultSet",
                "updateRow",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);

        try
        {
            _Obj.updateRow();
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            HookMethods.exceptionThrown(
                e,
                111,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSqlResultSetUpdateRowExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Hook for QueueBrowser.getEnumeration. The call is made by reflection on the runtime class. A
     * lookup or access failure therefore goes through the same record-and-rethrow path as a
     * failure inside the browser.
     */
    public static Enumeration hookQueueBrowserGetEnumeration(
        javax.jms.QueueBrowser _Obj)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                170,
                "javax.jms.QueueBrowser",
                "getEnumeration",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);

        Enumeration ToReturn = null;
        try
        {
            Class BrowserClass = _Obj.getClass();
            // With a null parameter-type array, getMethod looks up the no-argument method, the
            // same as it would with emptyClassArray.
            Method getEnumerationMethod = BrowserClass.getMethod(
                "getEnumeration",
                null);
    
            // The result is cast to Enumeration. A non-Enumeration return would raise
            // ClassCastException, which is handled in the catch below like any other failure.
            ToReturn = (Enumeration) getEnumerationMethod.invoke(_Obj, emptyObjectArray);
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            // Only a missing method is logged, and only when exception logging is enabled. Other
            // failures are recorded and rethrown without a log line.
            if ((_Ex instanceof NoSuchMethodException) && 
                Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog(
                    "Unable to invoke getEnumeration method for class javax.jms.QueueBrowser");
            }
            
            HookMethods.exceptionThrown(
                e,
                170,
                null);

            // Method.invoke wraps whatever the browser throws. Unwrapping gives the caller the
            // same exception a direct call would have raised. If the target is null, the wrapper
            // itself is rethrown.
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processJmsBrowserGetEnumerationExit(
                _Obj,
                ToReturn,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }

        return ToReturn;
    }

    /**
     * Hook for QueueBrowser.close. The entry result is discarded and timing is not forced. Exit
     * processing runs only if close completes.
     */
    public static void hookQueueBrowserClose(
        javax.jms.QueueBrowser _Obj)
        throws Throwable
    {
        HookMethods.methodEntry(
                171,
                "javax.jms.QueueBrowser",
                "close",
                "", //MethodParms
                _Obj,
                true);
    
        try
        {
            Class BrowserClass = _Obj.getClass();
            Method closeMethod = BrowserClass.getMethod(
                "close",
                emptyClassArray);
    
            closeMethod.invoke(_Obj, emptyObjectArray);
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            if ((_Ex instanceof NoSuchMethodException) && 
                Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog(
                    "Unable to invoke closeMethod method for class javax.jms.QueueBrowser");
            }
            
            HookMethods.exceptionThrown(
                e,
                171,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processJmsBrowserCloseExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Hook for QueueSender.send(Message). All four send overloads share id 200 and
     * processJmsSenderSendExit, so exit processing cannot tell them apart.
     */
    public static void hookQueueSenderSend1(
        javax.jms.QueueSender _Obj,
        javax.jms.Message _Message)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                200,
                "javax.jms.QueueSender",
                "send",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);

        try
        {
            Class SenderClass = _Obj.getClass();
            Class[] ParmClasses = new Class[1];
            // look the method up by its declared parameter type, not the message's implementation class
            ParmClasses[0] = Message.class;
            Method sendMethod = SenderClass.getMethod(
                "send",
                ParmClasses);

            Object[] ParmObjects = new Object[1];
            ParmObjects[0] = _Message;
            // A null _Message is passed through as null. Rejecting it is left to the sender.
            sendMethod.invoke(_Obj, ParmObjects);
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            if ((_Ex instanceof NoSuchMethodException) && 
                Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog(
                    "Unable to invoke send method for class javax.jms.QueueSender");
            }
            
            HookMethods.exceptionThrown(
                e,
                200,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processJmsSenderSendExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Hook for QueueSender.send(Queue, Message). The queue argument is forwarded but not given to
     * exit processing.
     */
    public static void hookQueueSenderSend2(
        javax.jms.QueueSender _Obj,
        javax.jms.Queue _Queue,
        javax.jms.Message _Message)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                200,
                "javax.jms.QueueSender",
                "send",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);

        try
        {
            Class SenderClass = _Obj.getClass();
            // The types must be in declared order, Queue then Message. A different order finds no
            // method.
            Method sendMethod = SenderClass.getMethod(
                "send",
                Queue.class, Message.class);

            sendMethod.invoke(_Obj, _Queue, _Message);
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            if ((_Ex instanceof NoSuchMethodException) && 
                Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog(
                    "Unable to invoke send method for class javax.jms.QueueSender");
            }
            
            HookMethods.exceptionThrown(
                e,
                200,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processJmsSenderSendExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Hook for QueueSender.send(Message, int, int, long).
     */
    public static void hookQueueSenderSend3(
        javax.jms.QueueSender _Obj,
        javax.jms.Message _Message,                    
        int _DeliveryMode,
        int _Priority,
        long _TimeToLive)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                200,
                "javax.jms.QueueSender",
                "send",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);

        try
        {
            Class ConnectionClass = _Obj.getClass();
            Class[] ParmClasses = new Class[5];
            // The primitive classes int.class and long.class are required. With Integer.class or
            // Long.class, getMethod would not find the primitive-parameter overload.
            Method sendMethod = ConnectionClass.getMethod(
                "send",
                Message.class, int.class, int.class, long.class);

            // The boxed values are unboxed by invoke to fit the int, int, long parameters.
            sendMethod.invoke(
                _Obj, 
                _Message,
                new Integer(_DeliveryMode),
                new Integer(_Priority),
                new Long(_TimeToLive));
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            if ((_Ex instanceof NoSuchMethodException) && 
                Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog(
                    "Unable to invoke send method for class javax.jms.QueueSender");
            }
            
            HookMethods.exceptionThrown(
                e,
                200,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processJmsSenderSendExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Hook for QueueSender.send(Queue, Message, int, int, long).
     */
    public static void hookQueueSenderSend4(
        javax.jms.QueueSender _Obj,
        javax.jms.Queue _Queue,
        javax.jms.Message _Message,
        int _DeliveryMode,
        int _Priority,
        long _TimeToLive)
        throws Throwable
    {
        InstrumentedMethodEntry IEntry = HookMethods.methodEntry(
                200,
                "javax.jms.QueueSender",
                "send",
                "", //MethodParms
                _Obj,
                true);

        IEntry.setForceTimingCollection(true);
    
        try
        {
            Class SenderClass = _Obj.getClass();
            Class[] ParmClasses = new Class[5];
            // Entries 0 to 4 must match the declared parameter list exactly. Entries 2 to 4 use
            // primitive types for the same reason as in hookQueueSenderSend3.
            ParmClasses[0] = Queue.class;
            ParmClasses[1] = Message.class;
            ParmClasses[2] = int.class;
            ParmClasses[3] = int.class;
            ParmClasses[4] = long.class;

            Method sendMethod = SenderClass.getMethod(
                "send",
                ParmClasses);

            Object[] ParmObjects = new Object[5];
            ParmObjects[0] = _Queue;
            ParmObjects[1] = _Message;    
            // Boxed here and unboxed again by invoke. Index order must match ParmClasses.
            ParmObjects[2] = new Integer(_DeliveryMode);
            ParmObjects[3] = new Integer(_Priority);
            ParmObjects[4] = new Long(_TimeToLive);
            sendMethod.invoke(_Obj, ParmObjects);
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            if ((_Ex instanceof NoSuchMethodException) && 
                Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog(
                    "Unable to invoke send method for class javax.jms.QueueSender");
            }
            
            HookMethods.exceptionThrown(
                e,
                200,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processJmsSenderSendExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Hook for HttpSession.putValue. Timing is not forced. It shares
     * processSessionSetAttributeExit with hookHttpSessionRemoveValue, so both are reported to the
     * same exit code.
     */
    public static void hookHttpSessionPutValue(
        javax.servlet.http.HttpSession _Obj,
        String _Name,
        Object _Value)
        throws Throwable
    {
        HookMethods.methodEntry(
                220,
                "javax.servlet.http.HttpSession",
                "putValue",
                "", //MethodParms
                _Obj,
                true);
    
        try
        {
            Class SessionClass = _Obj.getClass();
            // String is final, so _Name.getClass() is always String.class and matches
            // putValue(String, Object). A null _Name throws NullPointerException at this point,
            // before putValue is reached. That exception is recorded under 220 and rethrown.
            Method putValueMethod = SessionClass.getMethod(
                "putValue",
                _Name.getClass(), Class.forName("java.lang.Object"));

            // A null _Value is forwarded as null, since the second parameter is a reference type.
            putValueMethod.invoke(_Obj, _Name, _Value);
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            if ((_Ex instanceof NoSuchMethodException) && 
                Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog(
                    "Unable to invoke putValue method for class javax.servlet.http.HttpSession");
            }
            
            HookMethods.exceptionThrown(
                e,
                220,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSessionSetAttributeExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Hook for HttpSession.removeValue. Its exit is reported through
     * processSessionSetAttributeExit, the same as putValue.
     */
    public static void hookHttpSessionRemoveValue(
        javax.servlet.http.HttpSession _Obj,
        String _Name)
        throws Throwable
    {
        HookMethods.methodEntry(
                221,
                "javax.servlet.http.HttpSession",
                "removeValue",
                "", //MethodParms
                _Obj,
                true);
    
        try
        {
            Class SessionClass = _Obj.getClass();
            // As in putValue, this lookup resolves to removeValue(String). A null _Name fails here
            // with NullPointerException, which is recorded under 221 and rethrown without
            // removeValue being invoked.
            Method removeValueMethod = SessionClass.getMethod(
                "removeValue",
                _Name.getClass());

            removeValueMethod.invoke(_Obj, _Name);
        }
        catch(Throwable e)
        {
            Throwable _Ex = e;

            if ((_Ex instanceof NoSuchMethodException) && 
                Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog(
                    "Unable to invoke putValue method for class javax.servlet.http.HttpSession");
            }
            
            HookMethods.exceptionThrown(
                e,
                221,
                null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException) _Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }
        
        try
        {
            HookMethods.processSessionSetAttributeExit(
                _Obj,
                Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable e)
        {
            handleHookException(e);
        }
    }

/**
 * Static wrappers that stand in for calls on servlet sessions, sockets, socket streams, JTA
 * transactions and JMS connection factories. Each one records entry with a hook id and then
 * performs the original call. On failure it records the exception and rethrows the target's own
 * exception. On success it records exit, either through a process*Exit method whose failures are
 * absorbed or through methodExit. The class is abstract and holds only static members, so it is
 * not instantiated itself.
 */

    /**
     * This method hooks calls to setAttribute by an HttpSession object.
     * @param   _Obj        The HttpSession object being operated on.
     * @param   _Name       The string representing the name of the attribute being set
     * @param   _Value      The object representing the value of the attribute being set
     * @throws  Throwable   Simply rethrows any exceptions caught while calling setAttribute on the target.
     */
    public static void hookHttpSessionSetAttribute(HttpSession _Obj, String _Name, Object _Value) throws Throwable
    {
        // Entry is recorded before the target is called and outside the try, so if it throws,
        // setAttribute is never invoked. A later failure of the target is reported to
        // exceptionThrown under the same id 222.
        methodEntry(222, "javax.servlet.http.HttpSession", "setAttribute", "", _Obj, true);

        try
        {
            // The lookup runs on the runtime class, so the container's own implementation of
            // setAttribute is the one invoked.
            Class SessionClass = _Obj.getClass();

            // Get the setAttribute method
            Class[ ] ParmClasses = new Class[2];
            // String is final, so this is always String.class. A null _Name throws
            // NullPointerException here, before the session is touched, and the catch below
            // records and rethrows it as is.
            ParmClasses[0] = _Name.getClass();
            // setAttribute is looked up by its declared signature (String, Object), so the second
            // parameter type is Object itself. Taking it from _Value.getClass() would miss the
            // method for any value whose class is not exactly Object.
            ParmClasses[1] = Class.forName("java.lang.Object");

            Method setAttributeMethod = SessionClass.getMethod("setAttribute", ParmClasses);

            Object[ ] ParmValues = new Object[2];
            ParmValues[0] = _Name;
            ParmValues[1] = _Value;

            // Call setAttribute on the session object
            setAttributeMethod.invoke(_Obj, ParmValues);
        } catch (Throwable _Ex)
        {
            // A missing method is written to the log only when exception logging is on, but it is
            // always passed to exceptionThrown and rethrown.
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
                Collector.writeToLog("Unable to invoke setAttribute method for class javax.servlet.http.HttpSession");

            // Receives the exception as caught, before unwrapping, so a failure inside
            // setAttribute reaches it still wrapped in InvocationTargetException.
            exceptionThrown(_Ex, 222, null);

            // Reflection wraps whatever the target throws in InvocationTargetException. Unwrapping
            // lets the caller see the same exception a direct setAttribute call would have thrown.
            // When there is no target exception, the wrapper itself is rethrown.
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        // Exit processing runs only after the target returned normally. It sits in its own try, so
        // a failure here goes to handleHookException and never reaches the caller of setAttribute.
        try
        {
            processSessionSetAttributeExit(_Obj, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            handleHookException(_e);
        }
    }

    /**
     * This method hooks calls to removeAttribute by an HttpSession object.
     * @param   _Obj        The HttpSession object being operated on.
     * @param   _Name       The string representing the name of the attribute being removed.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling removeAttribute on the target.
     */
    public static void hookHttpSessionRemoveAttribute(HttpSession _Obj, String _Name) throws Throwable
    {
        methodEntry(223, "javax.servlet.http.HttpSession", "removeAttribute", "", _Obj, true);

        try
        {
            Class SessionClass = _Obj.getClass();

            // Get the removeAttribute method
            Class[ ] ParmClasses = new Class[1];
            // String is final, so this is always String.class. A null _Name fails here with
            // NullPointerException before the session is touched.
            ParmClasses[0] = _Name.getClass();

            Method removeAttributeMethod = SessionClass.getMethod("removeAttribute", ParmClasses);

            Object[ ] ParmValues = new Object[1];
            ParmValues[0] = _Name;

            // Call removeAttribute on the session object
            removeAttributeMethod.invoke(_Obj, ParmValues);
        } catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
                Collector.writeToLog("Unable to invoke removeAttribute method for class javax.servlet.http.HttpSession");

            exceptionThrown(_Ex, 223, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        try
        {
            processSessionSetAttributeExit(_Obj, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            handleHookException(_e);
        }
    }

    /**
     * This method hooks calls to invalidate by an HttpSession object.
     * @param   _Obj        The HttpSession object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling invalidate on the target.
     */
    public static void hookHttpSessionInvalidate(HttpSession _Obj) throws Throwable
    {
        methodEntry(224, "javax.servlet.http.HttpSession", "invalidate", "", _Obj, true);

        try
        {
            _Obj.invalidate();
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 224, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        try
        {
            // Runs only when invalidate returned normally. Any failure in this step is absorbed
            // and does not undo or affect the invalidation.
            processSessionInvalidateExit(_Obj, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            handleHookException(_e);
        }
    }

    /**
     * This method hooks calls to getInputStream by a Socket object.
     * @param   _Obj        The Socket object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling getInputStream on the target.
     */
    public static InputStream hookSocketGetInputStream(Socket _Obj) throws Throwable
    {
        methodEntry(240, "java.net.Socket", "getInputStream", "", _Obj, true);
        // Returned only after getInputStream returned normally, since every failure path rethrows
        // first.
        InputStream ToReturn = null;

        try
        {
            ToReturn = _Obj.getInputStream();
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 240, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        try
        {
            // The exit processing receives the stream just obtained together with this thread's
            // stack, before the stream is handed back.
            processSocketGetInputStreamExit(_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            handleHookException(_e);
        }

        return ToReturn;
    }


    /**
     * This method hooks calls to getOutputStream by a Socket object.
     * @param   _Obj        The Socket object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling getOutputStream on the target.
     */
    public static OutputStream hookSocketGetOutputStream(Socket _Obj) throws Throwable
    {
        methodEntry(241, "java.net.Socket", "getOutputStream", "", _Obj, true);
        OutputStream ToReturn = null;

        try
        {
            ToReturn = _Obj.getOutputStream();
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 241, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        try
        {
            processSocketGetOutputStreamExit(_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            handleHookException(_e);
        }

        return ToReturn;
    }

    /**
     * This method hooks calls to commit by a Transaction object.
     * @param   _Obj        The Transaction object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling commit on the target.
     */
    public static void hookTransactionCommit(Transaction _Obj) throws Throwable
    {
        methodEntry(250, "javax.transaction.Transaction", "commit", "", _Obj, true);

        try
        {
            _Obj.commit();
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 250, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        // Unlike the process*Exit calls, this is not inside a try. Anything methodExit throws
        // reaches the caller even though commit has already returned normally.
        methodExit(null, 33, "", "");
    }

    /**
     * This method hooks calls to registerSynchronization by a Transaction object.
     * @param   _Obj        The Transaction object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling registerSynchronization on the target.
     */
    public static void hookTransactionRegisterSynchronization(Transaction _Obj,
                                                              Synchronization _Parm1
                                                              ) throws Throwable
    {
        methodEntry(252, "javax.transaction.Transaction", "registerSynchronization", "", _Obj, true);

        try
        {
            _Obj.registerSynchronization(_Parm1);
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 252, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 34, "", "");
    }

    /**
     * This method hooks calls to rollback by a Transaction object.
     * @param   _Obj        The Transaction object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling rollback on the target.
     */
    public static void hookTransactionRollback(Transaction _Obj) throws Throwable
    {
        methodEntry(251, "javax.transaction.Transaction", "rollback", "", _Obj, true);

        try
        {
            _Obj.rollback();
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 251, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 35, "", "");
    }

    /**
     * This method hooks calls to begin by a TransactionManager object.
     * @param   _Obj        The TransactionManager object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling begin on the target.
     */
    public static void hookTransactionManagerBegin(TransactionManager _Obj) throws Throwable
    {
        methodEntry(260, "javax.transaction.TransactionManager", "begin", "", _Obj, true);

        try
        {
            _Obj.begin();
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 260, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 36, "", "");
    }

    /**
     * This method hooks calls to commit by a TransactionManager object.
     * @param   _Obj        The TransactionManager object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling commit on the target.
     */
    public static void hookTransactionManagerCommit(TransactionManager _Obj) throws Throwable
    {
        methodEntry(261, "javax.transaction.TransactionManager", "commit", "", _Obj, true);

        try
        {
            _Obj.commit();
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 261, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 37, "", "");
    }
    
    /**
     * This method hooks calls to resume by a TransactionManager object.
     * @param   _Obj        The TransactionManager object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling resume on the target.
     */
    public static void hookTransactionManagerResume(TransactionManager _Obj,
                                                    Transaction _Param1
                                                    ) throws Throwable
    {
        methodEntry(263, "javax.transaction.TransactionManager", "resume", "", _Obj, true);

        try
        {
            _Obj.resume(_Param1);
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 263, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 38, "", "");
    }
    
    /**
     * This method hooks calls to begin by a UserTransaction object.
     * @param   _Obj        The UserTransaction object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling begin on the target.
     */
    public static void hookUserTransactionBegin(UserTransaction _Obj) throws Throwable
    {
        methodEntry(270, "javax.transaction.UserTransaction", "begin", "", _Obj, true);

        try
        {
            _Obj.begin();
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 270, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 40, "", "");
    }

    /**
     * This method hooks calls to commit by a UserTransaction object.
     * @param   _Obj        The UserTransaction object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling commit on the target.
     */
    public static void hookUserTransactionCommit(UserTransaction _Obj) throws Throwable
    {
        methodEntry(271, "javax.transaction.UserTransaction", "commit", "", _Obj, true);

        try
        {
            _Obj.commit();
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 271, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 41, "", "");
    }


    /**
     * This method hooks calls to rollback by a UserTransaction object.
     * @param   _Obj        The UserTransaction object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling rollback on the target.
     */
    public static void hookUserTransactionRollback(UserTransaction _Obj) throws Throwable
    {
        methodEntry(272, "javax.transaction.UserTransaction", "rollback", "", _Obj, true);

        try
        {
            _Obj.rollback();
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 272, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 42, "", "");
    }

    /**
     * This method hooks calls to read(byte[]) by a SocketInputStream object.
     * @param   _Obj        The SocketInputStream being operated on.
     * @param   _ByteArray  The byte array to read data into
     * @return  int         The number of available bytes read
     * @throws  Throwable   Simply rethrows any exceptions caught while calling read on the target.
     */
    public static int hookSocketInputStreamRead1(Object _Obj, byte[ ] _ByteArray) throws Throwable
    {
        // _Obj is typed Object and the call goes through reflection on its runtime class, so the
        // hook needs no compile-time reference to the stream class. All three read hooks share
        // entry id 242 and exit id 31, so they are recorded alike whichever overload was called.
        methodEntry(242, "java.net.SocketInputStream", "read", "", _Obj, true);

        int ToReturn = 0;

        try
        {
            Class StreamClass = _Obj.getClass();

            // Get the read method
            Class[ ] ParmClasses = new Class[1];
            // This is byte[].class. A null _ByteArray throws NullPointerException here, before the
            // stream is read, and the catch records and rethrows it.
            ParmClasses[0] = _ByteArray.getClass();

            Method readMethod = StreamClass.getMethod("read", ParmClasses);

            // The Integer returned by invoke is unwrapped as is, so 0, a byte count, or -1 at end
            // of stream all pass to the caller unchanged.
            Object[ ] ParmValues = new Object[1];
            ParmValues[0] = _ByteArray;

            // Call read on the stream object
            ToReturn = ((Integer)readMethod.invoke(_Obj, ParmValues)).intValue();
        } catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
                Collector.writeToLog("Unable to invoke read method for class java.net.SocketInputStream");

            exceptionThrown(_Ex, 242, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 31, "", "");

        return ToReturn;
    }

    /**
     * This method hooks calls to read(byte[], int, int) by a SocketInputStream object.
     * @param   _Obj        The SocketInputStream being operated on.
     * @param   _ByteArray  The byte array to read data into
     * @param   _Off        The offset into ByteArray to start reading at
     * @param   _Len        The number of bytes to attempt to read
     * @return  int         Number of bytes read.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling read on the target.
     */
    public static int hookSocketInputStreamRead2(Object _Obj, byte[ ] _ByteArray, int _Off, int _Len) throws Throwable
    {
        methodEntry(242, "java.net.SocketInputStream", "read", "", _Obj, true);

        int ToReturn = 0;

        try
        {
            Class StreamClass = _Obj.getClass();

            // Get the read method
            Class[ ] ParmClasses = new Class[3];
            ParmClasses[0] = _ByteArray.getClass();
            // Integer.TYPE is the primitive int class. Integer.class would not match read(byte[],
            // int, int), and getMethod would throw NoSuchMethodException.
            ParmClasses[1] = Integer.TYPE;
            ParmClasses[2] = Integer.TYPE;

            Method readMethod = StreamClass.getMethod("read", ParmClasses);

            Object[ ] ParmValues = new Object[3];
            ParmValues[0] = _ByteArray;
            // Boxed for invoke, which unboxes them into the int parameters. For example, _Off 0
            // and _Len 1024 reach read as 0 and 1024, with no range check made here.
            ParmValues[1] = new Integer(_Off);
            ParmValues[2] = new Integer(_Len);

            // Call read on the stream object
            ToReturn = ((Integer)readMethod.invoke(_Obj, ParmValues)).intValue();
        } catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
                Collector.writeToLog("Unable to invoke read method for class java.net.SocketInputStream");

            exceptionThrown(_Ex, 242, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 31, "", "");

        return ToReturn;
    }

    /**
     * This method hooks calls to read() by a SocketInputStream object.
     * @param   _Obj        The SocketInputStream being operated on.
     * @return  int         The byte read, as returned by the target.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling read on the target.
     */
    public static int hookSocketInputStreamRead3(Object _Obj) throws Throwable
    {
        methodEntry(242, "java.net.SocketInputStream", "read", "", _Obj, true);

        int ToReturn = 0;

        try
        {
            // With emptyClassArray, getMethod selects the no-argument read(). By the InputStream
            // contract its result is a byte as 0 to 255, or -1 at end of stream.
            Class StreamClass = _Obj.getClass();

            // Get the read method
            Method readMethod = StreamClass.getMethod("read", emptyClassArray);

            // Call read on the stream object
            ToReturn = ((Integer)readMethod.invoke(_Obj, emptyObjectArray)).intValue();
        } catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
                Collector.writeToLog("Unable to invoke read method for class java.net.SocketInputStream");

            exceptionThrown(_Ex, 242, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 31, "", "");

        return ToReturn;
    }

    /**
     * This method hooks calls to write(int) by a SocketOutputStream object.
     * @param   _Obj        The SocketOutputStream being operated on.
     * @param   _Parm1      The single byte to write
     * @throws  Throwable   Simply rethrows any exceptions caught while calling write on the target.
     */
    public static void hookSocketOutputStreamWrite1(Object _Obj, int _Parm1) throws Throwable
    {
        // The three write hooks share entry id 243 and exit id 32, so they are recorded alike
        // whichever overload was called.
        methodEntry(243, "java.net.SocketOutputStream", "write", "", _Obj, true);

        try
        {
            Class StreamClass = _Obj.getClass();

            // Get the write method
            Class[ ] ParmClasses = new Class[1];
            ParmClasses[0] = Integer.TYPE;

            Method writeMethod = StreamClass.getMethod("write", ParmClasses);

            Object[ ] ParmValues = new Object[1];
            // Passed unchanged. By the OutputStream.write(int) contract only the low eight bits
            // are written, so 0x1FF writes the byte 0xFF.
            ParmValues[0] = new Integer(_Parm1);

            // Call write on the stream object
            writeMethod.invoke(_Obj, ParmValues);
        } catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
                Collector.writeToLog("Unable to invoke write method for class java.net.SocketOutputStream");

            exceptionThrown(_Ex, 243, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 32, "", "");
    }

    /**
     * This method hooks calls to write(byte[]) by a SocketOutputStream object.
     * @param   _Obj        The SocketOutputStream being operated on.
     * @param   _Parm1      The byte array being written to the stream
     * @throws  Throwable   Simply rethrows any exceptions caught while calling write on the target.
     */
    public static void hookSocketOutputStreamWrite2(Object _Obj, byte[ ] _Parm1) throws Throwable
    {
        methodEntry(243, "java.net.SocketOutputStream", "write", "", _Obj, true);

        try
        {
            Class StreamClass = _Obj.getClass();

            // Get the write method
            Class[ ] ParmClasses = new Class[1];
            // This is byte[].class, matching write(byte[]). A null _Parm1 throws
            // NullPointerException before the stream is reached, and it is recorded and rethrown
            // like any other failure.
            ParmClasses[0] = _Parm1.getClass();

            Method writeMethod = StreamClass.getMethod("write", ParmClasses);

            Object[ ] ParmValues = new Object[1];
            ParmValues[0] = _Parm1;

            // Call write on the stream object
            writeMethod.invoke(_Obj, ParmValues);
        } catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
                Collector.writeToLog("Unable to invoke write method for class java.net.SocketOutputStream");

            exceptionThrown(_Ex, 243, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 32, "", "");
    }

    /**
     * This method hooks calls to write(byte[], int, int) by a SocketOutputStream object.
     * @param   _Obj        The SocketOutputStream being operated on.
     * @param   _Parm1      The Byte array being written to stream
     * @param   _Parm2      The Offset into the array to start writing
     * @param   _Parm3      The number of bytes to write
     * @throws  Throwable   Simply rethrows any exceptions caught while calling write on the target.
     */
    public static void hookSocketOutputStreamWrite3(Object _Obj, byte[ ] _Parm1, int _Parm2, int _Parm3) throws Throwable
    {
        methodEntry(243, "java.net.SocketOutputStream", "write", "", _Obj, true);

        try
        {
            Class StreamClass = _Obj.getClass();

            // Get the write method
            Class[ ] ParmClasses = new Class[3];
            ParmClasses[0] = _Parm1.getClass();
            // Primitive int types, as in the read hooks, so the lookup matches write(byte[], int,
            // int).
            ParmClasses[1] = Integer.TYPE;
            ParmClasses[2] = Integer.TYPE;

            Method writeMethod = StreamClass.getMethod("write", ParmClasses);

            Object[ ] ParmValues = new Object[3];
            ParmValues[0] = _Parm1;
            ParmValues[1] = new Integer(_Parm2);
            ParmValues[2] = new Integer(_Parm3);

            // Call write on the stream object
            writeMethod.invoke(_Obj, ParmValues);
        } catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
                Collector.writeToLog("Unable to invoke write method for class java.net.SocketOutputStream");

            exceptionThrown(_Ex, 243, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 32, "", "");
    }

    /**
     * This method hooks calls to rollback by a TransactionManager object.
     * @param   _Obj        The TransactionManager object being operated on.
     * @throws  Throwable   Simply rethrows any exceptions caught while calling rollback on the target.
     */
    public static void hookTransactionManagerRollback(TransactionManager _Obj) throws Throwable
    {
        methodEntry(264, "javax.transaction.TransactionManager", "rollback", "", _Obj, true);

        try
        {
            _Obj.rollback();
        } catch (Throwable _Ex)
        {
            exceptionThrown(_Ex, 264, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        methodExit(null, 39, "", "");
    }

    /**
     * Calls createQueueConnection on a proxied QueueConnectionFactory object, recording the call as
     * javax.jms.QueueConnectionFactory.createQueueConnection whatever the implementing class is.
     * @param _Obj           The proxied QueueConnectionFactory instance to call
     * @return The connection returned by the target
     * @throws Throwable     Rethrows any exceptions caught while calling createQueueConnection on the target.
     */
    public static Object hookFactoryCreateQueueConnection1(QueueConnectionFactory _Obj) throws Throwable
    {
        methodEntry(140, "javax.jms.QueueConnectionFactory", "createQueueConnection", "", _Obj, true);
        Object ToReturn = null;

        try
        {
            Class FactoryClass = _Obj.getClass();

            // getMethod searches public members only, including those inherited from superclasses
            // and interfaces. A no-argument lookup selects createQueueConnection().
            Method getSessionMethod = FactoryClass.getMethod("createQueueConnection", emptyClassArray);

            ToReturn = getSessionMethod.invoke(_Obj, emptyObjectArray);
        }
        catch (Throwable _Ex)
        {

            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
                Collector.writeToLog("Unable to invoke createQueueConnection method for class javax.jms.QueueConnectionFactory");

            exceptionThrown(_Ex, 140, null);

            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)_Ex;

                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
            throw _Ex;
        }

        try
        {
            // The connection is handed to exit processing before it is returned. A failure there
            // goes to handleHookException, so the caller still receives the connection.
            processJmsConnectionFactoryCreateExit(_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            handleHookException(_e);
        }

        return ToReturn;
    }

/**
 * Collector hook methods.
 */

    /**
     * Each hook in this class follows the same pattern. It records an entry, runs the real method
     * by reflection on the object's runtime class, and on success passes the result to an exit
     * step. This one stands in for QueueConnectionFactory.createQueueConnection(String, String).
     */
    public static Object hookFactoryCreateQueueConnection2(
            QueueConnectionFactory _Obj, String _Username, String _Password)
                throws Throwable {
        // The number given to methodEntry is passed again to exceptionThrown in the catch below,
        // so the two must be changed together.
        methodEntry(140, "javax.jms.QueueConnectionFactory", "createQueueConnection", "", _Obj, true);

        Object ToReturn = null;
        try {
            // A null _Obj fails here, inside the try, so it is reported through exceptionThrown
            // and rethrown as a NullPointerException.
            Class FactoryClass = _Obj.getClass();
            Class[] ParmClasses = {String.class, String.class};
            // Despite the variable name, this resolves createQueueConnection(String, String).
            // getMethod sees only public methods, inherited ones included, and throws
            // NoSuchMethodException when the runtime class has none.
            Method getSessionMethod = FactoryClass.getMethod(
                "createQueueConnection", ParmClasses);
            Object ParmObjects[] = {_Username, _Password};
            // Null user name or password values are passed through as nulls.
            ToReturn = getSessionMethod.invoke(_Obj, ParmObjects);
        }
        catch (Throwable _Ex) {
            // Only a missing method is logged, and only while LoggingEnabledExceptions is set.
            // Every other failure goes only to exceptionThrown.
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke createQueueConnection method for class javax.jms.QueueConnectionFactory");
            }

            // exceptionThrown gets the exception before unwrapping. A failure inside the real
            // method therefore reaches it as an InvocationTargetException.
            exceptionThrown(_Ex, 140, null);

            // Unwrapping makes the caller see the same exception a direct call would throw. If
            // there is no target, the wrapper itself is rethrown.
            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        // This is reached only after a successful call, because the catch above always rethrows.
        // The separate try keeps a failing exit step from replacing the result or reaching the
        // caller.
        try {
            processJmsConnectionFactoryCreateExit(_Obj, ToReturn,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }

        // The result is typed Object, so the caller must cast it to QueueConnection.
        return ToReturn;
    }
    /**
     * Stands in for getSession(boolean). It shares id 210 and its log text with the no-argument
     * overload, so entries from the two cannot be told apart.
     */
    public static Object hookHttpServletRequestGetSession1(
            HttpServletRequest _Obj, boolean _Create)
                throws Throwable {
        methodEntry(210, "javax.servlet.http.HttpServletRequest", "getSession", "", _Obj, true);

        Object ToReturn = null;
        try {
            Class RequestClass = _Obj.getClass();
            // The primitive boolean.class must be used here, since Boolean.class would not match
            // getSession(boolean).
            Class ParmClasses[] = {boolean.class};
            Method getSessionMethod = RequestClass.getMethod("getSession", ParmClasses);

            Object ParmValues[] = new Object[1];
            // invoke unwraps the Boolean to the primitive parameter.
            ParmValues[0] = new Boolean(_Create);
            ToReturn = getSessionMethod.invoke(_Obj, ParmValues);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke getSession method for class javax.servlet.http.HttpServletRequest");
            }

            exceptionThrown(_Ex, 210, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            processServletRequestGetSessionExit(_Obj, ToReturn,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }

        // With _Create false and no existing session, the servlet API returns null, and the exit
        // step above received that null.
        return ToReturn;
    }

    /**
     * Stands in for getSession() with no arguments, which creates a session when none exists.
     */
    public static Object hookHttpServletRequestGetSession2(
            HttpServletRequest _Obj)
                throws Throwable {
        methodEntry(210, "javax.servlet.http.HttpServletRequest", "getSession", "", _Obj, true);

        Object ToReturn = null;
        try {
            Class RequestClass = _Obj.getClass();
            // The shared zero-length arrays hold nothing, so reusing them across calls and threads
            // leaves nothing to change.
            Method getSessionMethod = RequestClass.getMethod("getSession", emptyClassArray);
            ToReturn = getSessionMethod.invoke(_Obj, emptyObjectArray);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke getSession method for class javax.servlet.http.HttpServletRequest");
            }

            exceptionThrown(_Ex, 210, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            processServletRequestGetSessionExit(_Obj, ToReturn,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }

        return ToReturn;
    }

    /**
     * Stands in for QueueConnection.createQueueSession(boolean, int).
     */
    public static Object hookQueueConnectionCreateQueueSession(
            QueueConnection _Obj, boolean _Transacted, int _AcknowledgeMode)
                throws Throwable {
        methodEntry(151, "javax.jms.QueueConnection", "createQueueSession", "", _Obj, true);

        Object ToReturn = null;
        try {
            Class ConnectionClass = _Obj.getClass();
            Class[] ParmClasses = {boolean.class, int.class};
            Method createQueueSessionMethod = ConnectionClass.getMethod(
                "createQueueSession", ParmClasses);
            // Both primitives are boxed for invoke. The acknowledge mode is passed on unchecked.
            Object ParmObjects[] = {new Boolean(_Transacted), new Integer(_AcknowledgeMode)};
            ToReturn = createQueueSessionMethod.invoke(_Obj, ParmObjects);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke createQueueSession method for class javax.jms.QueueConnection");
            }

            exceptionThrown(_Ex, 151, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            processJmsConnectionCreateSessionExit(_Obj, ToReturn,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }

        return ToReturn;
    }

    /**
     * Stands in for QueueConnection.start(). Unlike most hooks here, it ends with methodExit
     * instead of a processing exit step.
     */
    public static void hookQueueConnectionStart(QueueConnection _Obj) throws Throwable {
        methodEntry(150, "javax.jms.QueueConnection", "start", "", _Obj, true);

        try {
            Class ConnectionClass = _Obj.getClass();
            // A null parameter-type array is treated by getMethod as no parameters.
            Method startMethod = ConnectionClass.getMethod("start", null);
            startMethod.invoke(_Obj, emptyObjectArray);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke start method for class javax.jms.QueueConnection");
            }

            exceptionThrown(_Ex, 150, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        // This call is not inside a try, so anything it throws reaches the caller after start has
        // already run.
        methodExit(null, 22, "", "");

    }

    /**
     * Stands in for MessageConsumer.close().
     */
    public static void hookQueueReceiverClose(MessageConsumer _Obj)
        throws Throwable {
        methodEntry(191, "javax.jms.MessageConsumer", "close", "", _Obj, true);

        try {
            Class ReceiverClass = _Obj.getClass();
            Method closeMethod = ReceiverClass.getMethod("close", null);
            closeMethod.invoke(_Obj, emptyObjectArray);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke close method for class javax.jms.MessageConsumer");
            }

            exceptionThrown(_Ex, 191, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            // close returns nothing, so the exit step gets only the consumer and the thread's
            // stack.
            processJmsReceiverCloseExit(_Obj,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }
    }

    /**
     * Stands in for receive(), which blocks until a message arrives and returns null if the
     * consumer is closed meanwhile.
     */
    public static Object hookQueueReceiverReceive1(MessageConsumer _Obj)
        throws Throwable {
        InstrumentedMethodEntry IEntry = methodEntry(190, "javax.jms.MessageConsumer", "receive", "", _Obj, true);
        // Timing is forced for all three receive variants, for send, and for createBrowser(Queue).
        IEntry.setForceTimingCollection(true);

        Object ToReturn = null;
        try {
            Class ReceiverClass = _Obj.getClass();
            Method receiveMethod = ReceiverClass.getMethod("receive", null);
            ToReturn = receiveMethod.invoke(_Obj, emptyObjectArray);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke receive method for class javax.jms.MessageConsumer");
            }

            exceptionThrown(_Ex, 190, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            processJmsReceiverReceiveExit(_Obj, ToReturn,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }

        return ToReturn;
    }

    /**
     * Stands in for receive(long). Per JMS, a timeout of 0 waits indefinitely, and null is
     * returned when the timeout expires.
     */
    public static Object hookQueueReceiverReceive2(MessageConsumer _Obj, long _Timeout)
        throws Throwable {
        InstrumentedMethodEntry IEntry =
            methodEntry(190, "javax.jms.MessageConsumer", "receive", "", _Obj, true);
        IEntry.setForceTimingCollection(true);
        Object ToReturn = null;
        try {
            Class ReceiverClass = _Obj.getClass();
            Class[] ParmClasses = {long.class};
            Method receiveMethod = ReceiverClass.getMethod("receive", ParmClasses);
            // The long is boxed so invoke can unwrap it to the primitive parameter.
            Object ParmObjects[] = {new Long(_Timeout)};
            ToReturn = receiveMethod.invoke(_Obj, ParmObjects);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke receive method for class javax.jms.MessageConsumer");
            }

            exceptionThrown(_Ex, 190, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            processJmsReceiverReceiveExit(_Obj, ToReturn,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }

        return ToReturn;
    }

    /**
     * Stands in for receiveNoWait(). It returns null at once when no message is waiting, and the
     * exit step gets that null. It shares id 190 with both receive variants.
     */
    public static Object hookQueueReceiverReceiveNoWait(MessageConsumer _Obj)
        throws Throwable {
        InstrumentedMethodEntry IEntry = methodEntry(190, "javax.jms.MessageConsumer", "receiveNoWait", "", _Obj, true);
        IEntry.setForceTimingCollection(true);

        Object ToReturn = null;
        try {
            Class ReceiverClass = _Obj.getClass();
            Method receiveMethod = ReceiverClass.getMethod("receiveNoWait", null);
            ToReturn = receiveMethod.invoke(_Obj, emptyObjectArray);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke receiveNoWait method for class javax.jms.MessageConsumer");
            }

            exceptionThrown(_Ex, 190, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            processJmsReceiverReceiveExit(_Obj, ToReturn,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }

        return ToReturn;
    }


    public static void hookQueueSenderClose(MessageProducer _Obj)
        throws Throwable {
        methodEntry(201, "javax.jms.MessageProducer", "close", "", _Obj, true);

        try {
            Class SenderClass = _Obj.getClass();
            Method closeMethod = SenderClass.getMethod("close", null);
            closeMethod.invoke(_Obj, emptyObjectArray);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke close method for class javax.jms.MessageProducer");
            }

            exceptionThrown(_Ex, 201, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            processJmsSenderCloseExit(_Obj,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }
    }

    /**
     * Stands in for QueueSender.send(Queue, Message).
     */
    public static void hookQueueSenderSend3(QueueSender _Obj, Queue _Queue, Message _Message)
        throws Throwable {
        InstrumentedMethodEntry IEntry = methodEntry(200, "javax.jms.QueueSender", "send", "", _Obj, true);
        IEntry.setForceTimingCollection(true);

        try {
            Class ConnectionClass = _Obj.getClass();
            Class[] ParmClasses = {Queue.class, Message.class};
            Method sendMethod = ConnectionClass.getMethod("send", ParmClasses);
            Object ParmObjects[] = {_Queue, _Message};
            sendMethod.invoke(_Obj, ParmObjects);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke send method for class javax.jms.QueueSender");
            }

            exceptionThrown(_Ex, 200, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            // The exit step is given only the sender, not the queue or the message.
            processJmsSenderSendExit(_Obj,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }
    }

    /**
     * Stands in for createBrowser(Queue). Timing is forced here but not in the overload that takes
     * a selector.
     */
    public static Object hookQueueSessionCreateBrowser1(QueueSession _Obj, Queue _Queue)
        throws Throwable {
        InstrumentedMethodEntry IEntry = methodEntry(161, "javax.jms.QueueSession", "createBrowser", "", _Obj, true);
        IEntry.setForceTimingCollection(true);

        Object ToReturn = null;
        try  {
            Class SessionClass = _Obj.getClass();
            Class[] ParmClasses = {Queue.class};
            Method createBrowserMethod = SessionClass.getMethod("createBrowser", ParmClasses);
            Object ParmObjects[] = {_Queue};
            ToReturn = createBrowserMethod.invoke(_Obj, ParmObjects);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke createBrowser method for class javax.jms.QueueSession");
            }

            exceptionThrown(_Ex, 161, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            processJmsSessionCreateBrowserExit(_Obj, _Queue, ToReturn,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }

        return ToReturn;
    }

    /**
     * Stands in for createBrowser(Queue, String). Per JMS, a null or empty selector means no
     * selector.
     */
    public static Object hookQueueSessionCreateBrowser2(QueueSession _Obj, Queue _Queue,
                                                     String _MessageSelector)
        throws Throwable {
        methodEntry(161, "javax.jms.QueueSession", "createBrowser", "", _Obj, true);

        Object ToReturn = null;
        try  {
            Class SessionClass = _Obj.getClass();
            Class[] ParmClasses = {Queue.class, String.class};
            Method createBrowserMethod = SessionClass.getMethod("createBrowser", ParmClasses);
            Object ParmObjects[] = {_Queue, _MessageSelector};
            ToReturn = createBrowserMethod.invoke(_Obj, ParmObjects);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke createBrowser method for class javax.jms.QueueSession");
            }

            exceptionThrown(_Ex, 161, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            // The exit step gets the queue and the browser but not the selector.
            processJmsSessionCreateBrowserExit(_Obj, _Queue, ToReturn,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }

        return ToReturn;
    }

    /**
     * Stands in for QueueSession.createQueue(String). It ends with methodExit, passing the created
     * queue instead of calling a processing exit step.
     */
    public static Object hookQueueSessionCreateQueue(QueueSession _Obj, String _QueueName)
        throws Throwable {
        methodEntry(160, "javax.jms.QueueSession", "createQueue", "", _Obj, true);

        Object ToReturn = null;
        try {
            Class SessionClass = _Obj.getClass();
            Class[] ParmClasses = {String.class};
            Method createQueueMethod = SessionClass.getMethod("createQueue", ParmClasses);
            Object ParmObjects[] = {_QueueName};
            ToReturn =  createQueueMethod.invoke(_Obj, ParmObjects);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke createQueue method for class javax.jms.QueueSession");
            }

            exceptionThrown(_Ex, 160, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        // Not inside a try, so a failure here reaches the caller even though the queue was
        // created.
        methodExit(ToReturn, 0, "", "");
        return ToReturn;
    }

    /**
     * Stands in for createReceiver(Queue). The exit step is given the session, the queue and the
     * new receiver.
     */
    public static Object hookQueueSessionCreateReceiver1(QueueSession _Obj, Queue _Queue)
        throws Throwable {
        methodEntry(162, "javax.jms.QueueSession", "createReceiver", "", _Obj, true);

        Object ToReturn = null;
        try {
            Class SessionClass = _Obj.getClass();
            Class[] ParmClasses = {Queue.class};
            Method createReceiverMethod = SessionClass.getMethod("createReceiver", ParmClasses);
            Object[] ParmObjects = {_Queue};
            ToReturn = createReceiverMethod.invoke(_Obj, ParmObjects);
        }
        catch (Throwable _Ex) {
            if ((_Ex instanceof NoSuchMethodException) && (com.rallanix.kwe.workanalysis.Collector.LoggingEnabledExceptions == true)) {
                com.rallanix.kwe.workanalysis.Collector.writeToLog(
                    "Unable to invoke createReceiver method for class javax.jms.QueueSession");
            }

            exceptionThrown(_Ex, 162, null);

            if (_Ex instanceof InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException)(_Ex);
                if (ITE.getTargetException() != null) {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;
        }

        try {
            processJmsSessionCreateReceiverExit(_Obj, _Queue, ToReturn,
                com.rallanix.kwe.workanalysis.Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable _Ex) {
            handleHookException(_Ex);
        }

        return ToReturn;
    }




/**
 * Static hooks that instrumented code calls in place of, or around, selected JMS, JNDI, class
 * loader and application server methods. A replaced call is made reflectively on the real target.
 * If it fails, the failure is reported under the same method type number used at entry and then
 * rethrown. Exit processing runs only after success, and failures inside that bookkeeping go to
 * handleHookException instead of reaching the application.
 */
  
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
      // getMethod matches on the declared parameter types, Queue and the selector's String. A null
      // selector throws NullPointerException here, which goes through the same report-and-rethrow
      // path as any other failure.
      Class SessionClass = _Obj.getClass();
      Class[] ParmClasses = new Class[2];
      ParmClasses[0] = Queue.class;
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
      ParmClasses[0] = Queue.class;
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

        /**
        * public Object javax.naming.InitialContext.lookup(java.lang.String)
        * @param _Obj		A reference to the Object that was returned by the method that was hooked
        */
        public static void jndiInitialContextLookupExit(Object _Obj)
        {
		// Locating the collector and stack inside the try means a failure there is passed to
		// handleHookException. The same holds for anything processJndiInitialContextLookupExit
		// lets escape outside its own try, such as its opening duplicate check.
		try 
		{
		    if(Collector.LoggingEnabled) Collector.writeToLog("jndiInitialContextLookupExit entered");
		    Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    // The current token is passed as the lookup input;
                    // processJndiInitialContextLookupExit then handles the returned object, the
                    // delayed methodExit and the stack cleanup, so this wrapper adds none of its
                    // own.
                    processJndiInitialContextLookupExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
                    if(Collector.LoggingEnabled) Collector.writeToLog("jndiInitialContextLookupExit exited");
            	} 
           	catch (Throwable e) 
            	{
        		handleHookException(e);
        	} 
        }

        /**
        /**
        * public Connection javax.resource.cci.ConnectionFactory.getConnection() / getConnection(javax.resource.cci.ConnectionSpec)
        * @param _Result    A reference to the object that was returned by the method that has the hook on exit
        */
	public static void jcaConnectionFactoryGetConnectionExit(Object _Result)
	{
		if(Collector.LoggingEnabled) Collector.writeToLog("jcaConnectionFactoryGetConnectionExit entered");
		// The collector and stack are obtained outside the try, so a failure here is not routed to
		// handleHookException; CurrentStack must be visible after the catch as well.
		Collector theCollector = Collector.getCollector();
		InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
		try 
		{    
                    Object token = theCollector.getCurrentToken(CurrentStack);
                    Object token2 = theCollector.getCurrentToken2(CurrentStack);
                    // Argument order is token, result, token2. The second token sits where
                    // hookJcaConnectionFactoryGetConnection2 passes the ConnectionSpec, so it
                    // fills the spec slot.
                    processJcaConnectionFactoryGetConnectionExit(token, _Result, token2, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
                // Runs after the catch, so the depth is reduced even when processing failed.
                CurrentStack.decrementSqlMethodDepth((short) 0);
                if(Collector.LoggingEnabled) Collector.writeToLog("jcaConnectionFactoryGetConnectionExit exited");
        }
        
	/**
	 * javax.resource.cci.Connection.getLocalTransaction() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaConnectionGetLocalTransactionExit(Object _Result)
	{
		try 
		{
		    Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    Object token = theCollector.getCurrentToken(CurrentStack);
                    // The token goes where hookJcaConnectionGetLocalTransaction passes the
                    // Connection it was called on, with the returned LocalTransaction beside it.
                    processJcaConnectionGetLocalTransactionExit(token, _Result, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
        /**
         * Handle a javax.resource.cci.Connection.close()
         * @param _Result
         */
	public static void jcaConnectionCloseExit(Object _Result)
	{
		try 
		{
            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            Object token = theCollector.getCurrentToken(CurrentStack);
            // Only the token is forwarded, in the slot where hookJcaConnectionClose passes the
            // connection being closed; _Result is not used.
            processJcaConnectionCloseExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
	} 
        
	/**
	 * javax.resource.cci.Interaction.execute() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaInteractionExecuteExit(Object _Result)
	{
		try 
		{
                    Collector theCollector = Collector.getCollector();
                    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    Object token = theCollector.getCurrentToken(CurrentStack);
                    Object token2 = theCollector.getCurrentToken2(CurrentStack);
                    // token and token2 take the places of the Interaction and InteractionSpec that
                    // hookJcaInteractionExecute1 passes, with the returned Record last.
                    processJcaInteractionExecuteExit(token, token2, _Result, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        } 
        
	/**
	 * javax.resource.cci.LocalTransaction.begin() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaLocalTransactionBeginExit(Object _Result)
	{
		try 
		{
            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            Object token = theCollector.getCurrentToken(CurrentStack);
            // Only the stored token is forwarded; LocalTransaction.begin returns void, so _Result
            // carries nothing to pass on.
            processJcaLocalTransactionBeginExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
	} 
        
	/**
	 * javax.resource.cci.LocalTransaction.commit() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaLocalTransactionCommitExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Same shape as the begin exit, token only; begin, commit and rollback
                        // differ only in which processing method receives the token.
                        processJcaLocalTransactionCommitExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.cci.LocalTransaction.rollback() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaLocalTransactionRollbackExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Rollback counterpart of the commit exit; the result argument is unused.
                        processJcaLocalTransactionRollbackExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.spi.ManagedConnectionFactory.createManagedConnection() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaManagedConnectionFactoryCreateConnectionExit(Object _Result)
	{
		try 
		{
		    if(Collector.LoggingEnabled) Collector.writeToLog("jcaManagedConnectionFactoryCreateConnectionExit entered");
		    Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    Object token = theCollector.getCurrentToken(CurrentStack);
                    Object token2 = theCollector.getCurrentToken2(CurrentStack);
                    // Same order as the connection-factory exit: token first, the new managed
                    // connection second, token2 third.
                    processJcaManagedConnectionFactoryCreateConnectionExit(token, _Result, token2, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	}
                // Outside the try, so it is logged even after a handled exception.
                if(Collector.LoggingEnabled) Collector.writeToLog("jcaManagedConnectionFactoryCreateConnectionExit exited");
       } 
        
	/**
	 * javax.resource.spi.ManagedConnection.getXAResource() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaManagedConnectionGetXAResourceExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // The returned XAResource is not forwarded; only the token reaches the
                        // processing method.
                        processJcaManagedConnectionGetXAResourceExit(token, CurrentStack);
            	}
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.spi.ManagedConnection.getLocalTransaction() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaManagedConnectionGetLocalTransactionExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Unlike the SPI begin, commit and rollback exits, this one forwards the
                        // returned LocalTransaction along with the token.
                        processJcaManagedConnectionGetLocalTransactionExit(token, _Result, CurrentStack);
            	}
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.spi.ManagedConnection.cleanup() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaManagedConnectionCleanupExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // The cleanup and destroy exits forward only the token; no result is
                        // passed.
                        processJcaManagedConnectionCleanupExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	}
        
        }
        
	/**
	 * javax.resource.spi.ManagedConnection.destroy() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaManagedConnectionDestroyExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Identical in shape to the cleanup exit, differing only in the processing
                        // method called.
                        processJcaManagedConnectionDestroyExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.spi.LocalTransaction.begin() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaSpiLocalTransactionBeginExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // These SPI LocalTransaction exits mirror the CCI ones above but call the
                        // Spi processing methods, token only.
                        processJcaSpiLocalTransactionBeginExit(token, CurrentStack);
            	}
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.spi.LocalTransaction.commit() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaSpiLocalTransactionCommitExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Commit counterpart of the SPI begin exit; _Result is ignored.
                        processJcaSpiLocalTransactionCommitExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	}
        
        }
        
	/**
	 * javax.resource.spi.LocalTransaction.rollback() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaSpiLocalTransactionRollbackExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Rollback counterpart of the SPI commit exit; _Result is ignored.
                        processJcaSpiLocalTransactionRollbackExit(token, CurrentStack);
            	}
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        
        }

	/**
	 * Called from the static initializer of an instrumented class to get the instrumentation index
	 * its __KWE_ClassActiveIndex field holds; 0 when the collector has none to give.
	 */
	public static int assignInstrumentationIndex(String _ClassName, int _ClassType)
	{
		try
		{
			return Collector.getCollector().getInstrumentationIndex(_ClassName, _ClassType, null, null);
		}
		catch (Throwable _e)
		{
			handleHookException(_e);
		}
		return 0;
	}
}
