package com.rallanix.kwe.workanalysis;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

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
}
