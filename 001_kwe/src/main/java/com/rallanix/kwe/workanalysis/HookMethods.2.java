package com.rallanix.kwe.workanalysis;
import com.rallanix.kwe.instrument.ClassLoaderHook;
import com.rallanix.kwe.instrument.CodeInstrumenterResult;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Enumeration;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class HookMethods {
    /**
     * This is shared by every reflective lookup of a no-argument method, to avoid allocating an
     * array per call.
     */
    private static final Class[] emptyClassArray = new Class[0];
    private static final Class[] boolClassArray = new Class[1];
    private static final Object[] falseObjectArray = new Object[1];
    /**
     * This is shared by every reflective call of a no-argument method.
     */
    private static final Object[] emptyObjectArray = new Object[0];
    /**
     * This caches the String class used for the getParameterValues lookup. It is filled on first
     * use in servletDoGetEntry.
     */
    static Class class$java$lang$String;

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
                                    class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String"))
                                            : class$java$lang$String);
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

} // end class HookMethods
