/*
 * Wraps calls on JDBC objects and on connection-manager objects with monitoring. Each static hook
 * receives the target object in place of "this", records entry through methodEntry, and then makes
 * the real call, either directly or through reflection. On success the result goes to methodExit
 * or to a process...Exit routine, together with the calling thread's stack from the Collector. On
 * failure the throwable is reported through exceptionThrown and rethrown, with an
 * InvocationTargetException replaced by its target exception, so callers see what the wrapped
 * method itself raised. Several hooks set ForceTimingCollection on the entry record returned by
 * methodEntry, between the entry call and the real call.
 */
package com.rallanix.kwe.workanalysis;

import java.lang.reflect.Method;

/**
 * Declared abstract and holding only static hooks, so every hook is reached through the class and
 * never through an instance.
 */
public abstract class HookMethods {

    /**
     *  This method is substituted for <code>java.sql.CallableStatement.executeQuery</code>
     *
     *  @param     _Obj  Replaces "this" for the executeQuery method
     *  @return    The results of the jdbc executeQuery method for the supplied object
     */
    public static java.sql.ResultSet hookCallableStatementExecuteQuery (java.sql.CallableStatement _Obj)
        throws Throwable {
        // Entry is recorded before the real call with null as the first argument, code 60, the
        // interface and method names, an empty string, the statement and true. The returned record
        // is kept only so that timing can be forced on it below.
        InstrumentedMethodEntry IEntry = methodEntry (
            null,
            60,
            "java.sql.CallableStatement",
            "executeQuery",
            "",
            _Obj,
            true);

        //   Force timing of JDBC executeQuery on CallableStatement objects.

        IEntry.ForceTimingCollection = true;

        // On failure the catch always rethrows, so this start value is never returned; a null
        // returned after the try can only come from executeQuery itself.
        java.sql.ResultSet ToReturn = null;
        try {
            // A null _Obj raises NullPointerException here, inside the try, so it is reported and
            // rethrown like any driver SQLException even though methodEntry has already recorded
            // the call.
            ToReturn = _Obj.executeQuery ();
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Reporting happens before unwrapping, so exceptionThrown is handed the throwable
            // exactly as it was caught, wrapper included.
            exceptionThrown (_Ex, 60, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
                if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                // If the wrapper carries no target, the wrapper itself is rethrown, so the throw
                // below never sees null.
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            // The method declares throws Throwable, so checked and unchecked failures both leave
            // unchanged, and methodExit is skipped on this path.
            throw _Ex;       // Rethrow the underlying exception
        }   // catch JDBC

        // Reached only after executeQuery returned normally; the result set is handed to
        // methodExit before it goes back to the caller.
        methodExit (ToReturn, 14, "","");

        return ToReturn;
    }

    /**
     *  This method is substituted for <code>java.sql.CallableStatement.executeUpdate</code>
     *
     *  @param     _Obj  Replaces "this" for the invocation of the executeUpdate method
     *  @return    The results of the executeUpdate for the supplied object
     */
    public static int hookCallableStatementExecuteUpdate (java.sql.CallableStatement _Obj)
        throws Throwable {
        // Follows the same entry sequence as the query hook, with code 61. Because it comes first,
        // the entry is recorded even when executeUpdate then fails.
        InstrumentedMethodEntry IEntry = methodEntry (
            null,
            61,
            "java.sql.CallableStatement",
            "executeUpdate",
            "",
            _Obj,
            true);

        //   Force timing of JDBC executeUpdate on CallableStatement objects.

        IEntry.ForceTimingCollection = true;

        // Holds the driver's update count; the zero start value is never returned, because every
        // failure leaves through the rethrow.
        int ToReturn = 0;
        try {
            // A direct interface call, so an InvocationTargetException can reach the catch only if
            // the driver itself throws one.
            ToReturn = _Obj.executeUpdate ();
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // The same code 61 used at entry identifies the failed call to exceptionThrown.
            exceptionThrown (_Ex, 61, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
                if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    // Example: an InvocationTargetException wrapping an SQLException leaves this
                    // hook as that SQLException.
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        // Null is passed in the result position, so methodExit never sees the update count; the
        // int goes straight back to the caller.
        methodExit (null, 15, "","");
        return ToReturn;
    }

    /**
     *  This method is substituted for <code>java.sql.Connection.prepareStatement</code>
     *
     *  @param     _Obj      Replaces "this" for the invocation of the prepareStatement method
     *  @param     _SQLText  SQL string that is to be prepared
     *  @return    The results of the prepareStatement for the supplied object
     */
    public static java.sql.PreparedStatement hookConnectionPrepareStatement (java.sql.Connection _Obj, String _SQLText)
        throws Throwable {
        // The returned entry record is discarded, so no timing is forced for prepareStatement. The
        // SQL text is passed as an extra argument between the connection and the final true.
        methodEntry (
            null,
            81,
            "java.sql.Connection",
            "prepareStatement",
            "",
            _Obj,
            _SQLText,
            true);

        // Assigned only by a successful prepareStatement; the catch never falls through to the
        // return.
        java.sql.PreparedStatement ToReturn = null;
        try {
            // The SQL text is forwarded unchanged, so a null or malformed string reaches the
            // driver, and any error it raises is reported and rethrown below.
            ToReturn = _Obj.prepareStatement (_SQLText);
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Code 81 matches the entry code, pairing this failure with the prepareStatement
            // entry.
            exceptionThrown (_Ex, 81, null);

            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
            if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        // The new PreparedStatement is passed to methodExit with code 16, the same exit code used
        // by the prepareCall and createStatement hooks.
        methodExit (ToReturn, 16, "","");

        return ToReturn;
    }

    /**
     *  This method is substituted for <code>java.sql.Connection.prepareCall</code>, with 1 parameter
     *
     *  @param     _Obj      Replaces "this" for the invocation of the prepareCall method
     *  @param     _SQLText  SQL string that is to be prepared
     *  @return    The results of the prepareCall for the supplied object
     */
    public static java.sql.CallableStatement hookConnectionPrepareCall1 (java.sql.Connection _Obj, String _SQLText)
        throws Throwable {
        // Entry code 82 is shared with the three-argument prepareCall hook, so both overloads are
        // recorded under one code and one method name.
        methodEntry (
            null,
            82,
            "java.sql.Connection",
            "prepareCall",
            "",
            _Obj,
            _SQLText,
            true);

        java.sql.CallableStatement ToReturn = null;
        try {
            // The single-argument overload lets the driver apply its default result set type and
            // concurrency.
            ToReturn = _Obj.prepareCall (_SQLText);
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Code 82 matches the entry code above.
            exceptionThrown (_Ex, 82, null);

            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
            if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        // Only a successful prepareCall reaches this exit call.
        methodExit (ToReturn, 16, "","");

        return ToReturn;
    }

    /**
     *  This method is substituted for <code>java.sql.Connection.prepareCall</code>, with 3 parameters
     *
     *  @param     _Obj                   Replaces "this" for the invocation of the prepareCall method
     *  @param     _SQLText               SQL string that is to be prepared
     *  @param     _ResultSetType         Result set type
     *  @param     _ResultSetConcurrency  Result set concurrency
     *  @return    The results of the prepareCall for the supplied object
     */
    public static java.sql.CallableStatement hookConnectionPrepareCall2 (
        java.sql.Connection _Obj,
        String _SQLText,
        int _ResultSetType,
        int _ResultSetConcurrency)
        throws Throwable {
        // Only the SQL text is recorded on entry; the result set type and concurrency go to the
        // driver but never to methodEntry.
        methodEntry (
            null,
            82,
            "java.sql.Connection",
            "prepareCall",
            "",
            _Obj,
            _SQLText,
            true);

        java.sql.CallableStatement ToReturn = null;
        try {
            // Both ints are passed straight through; an unsupported combination fails inside the
            // driver and then takes the report-and-rethrow path.
            ToReturn = _Obj.prepareCall (_SQLText, _ResultSetType, _ResultSetConcurrency);
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // The failure is reported under the same code 82 as the one-argument prepareCall hook.
            exceptionThrown (_Ex, 82, null);

            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
            if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        // The exit call is the same as in the one-argument overload, so the two are
        // indistinguishable at exit.
        methodExit (ToReturn, 16, "","");

        return ToReturn;
    }

    /**
     *  This method is substituted for <code>java.sql.Connection.createStatement</code>, with 0 parameters
     *
     *  @param     _Obj  Replaces "this" for the invocation of the createStatement method
     *  @return    The results of the createStatement for the supplied object
     */
    public static java.sql.Statement hookConnectionCreateStatement1 (java.sql.Connection _Obj)
    throws Throwable {
        // Code 83 with no SQL text, since createStatement takes none. The two-argument
        // createStatement hook passes the same values, so both overloads share one entry record
        // shape.
        methodEntry (
            null,
            83,
            "java.sql.Connection",
            "createStatement",
            "",
            _Obj,
            true);

        // Still null if the catch runs, but that path always throws before the return.
        java.sql.Statement ToReturn = null;
        try {
            // The no-argument form, which uses the driver's default result set settings.
            ToReturn = _Obj.createStatement ();
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Code 83 matches the createStatement entry.
            exceptionThrown (_Ex, 83, null);

            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
            if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        // The new Statement goes to methodExit with exit code 16, as in the prepare hooks.
        methodExit (ToReturn, 16, "","");

        return ToReturn;
    }

    /**
     *  This method is substituted for <code>java.sql.Connection.createStatement</code>, with 2 parameters
     *
     *  @param     _Obj                   Replaces "this" for the invocation of the createStatement method
     *  @param     _ResultSetType         Result set type
     *  @param     _ResultSetConcurrency  Result set concurrency
     *  @return    The results of the createStatement for the supplied object
     */
    public static java.sql.Statement hookConnectionCreateStatement2 (java.sql.Connection _Obj, int _ResultSetType, int _ResultSetConcurrency) 
    throws Throwable {
        // Entry arguments are the same as in the no-argument createStatement hook; the type and
        // concurrency are not recorded.
        methodEntry (
            null,
            83,
            "java.sql.Connection",
            "createStatement",
            "",
            _Obj,
            true);
        
        java.sql.Statement ToReturn = null;
        try {
            // Type and concurrency are forwarded unchecked; a value the driver rejects raises an
            // SQLException here.
            ToReturn = _Obj.createStatement (_ResultSetType, _ResultSetConcurrency);
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Reported under code 83 before any unwrapping.
            exceptionThrown (_Ex, 83, null);
        
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
            if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }
        
            throw _Ex;       // Rethrow the underlying exception
        }
        
        // Runs only when createStatement succeeded.
        methodExit (ToReturn, 16, "","");
        
        return ToReturn;
    }
        
    /**
     *  This method is substituted for <code>java.sql.Connection.close</code>
     *
     *  @param     _Obj  Replaces "this" for the invocation of the Connection.close method
     */
    public static void hookConnectionClose (java.sql.Connection _Obj)
        throws Throwable {
        // Entry is recorded with code 84 before the connection is closed, while it is still open.
        methodEntry (
            null,
            84,
            "java.sql.Connection",
            "close",
            "",
            _Obj,
            true);

        try {
            // Close runs first; the exit processing below only ever sees a connection whose close
            // returned normally.
            _Obj.close ();
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Failure is reported under code 84, and the exit processing below is never reached.
            exceptionThrown (_Ex, 84, null);

            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
            if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }
        // No methodExit is called in this hook. A separate try runs the exit processing for the
        // closed connection with the calling thread's stack.
        try
        {
            // The stack lookup is evaluated inside the try, so a failure in findStackForThisThread
            // goes to handleHookException the same way as a failure in the exit routine.
            processSqlConnectionCloseExit (_Obj, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            // Any throwable from the exit processing is given to handleHookException instead of
            // joining the rethrow path above; by this point the connection is already closed.
            handleHookException (_e);
        } 
    }

    /**
     *  This method is substituted for <code>javax.sql.DataSource.getConnection</code>;
     *  specifically, with the first signature (0 arguments), i.e. returns java.sql.Connection
     *
     *  @param     _Obj  Replaces "this" for the invocation of the getConnection method
     *  @return    The results of the DataSource.getConnection invocation
     */
    public static java.sql.Connection hookDatasourceGetConnection1 (javax.sql.DataSource _Obj)
        throws Throwable {

        // Each log write is guarded by LoggingEnabled, so no log call runs when logging is off.
        if (Collector.LoggingEnabled) Collector.writeToLog ("hookDatasourceGetConnection1 entered");

        if (Collector.LoggingEnabled)    //  Make it CPU cheap
        {
            // The null check only chooses the log text. A null _Obj still goes on to methodEntry
            // and then fails at getConnection with NullPointerException.
            if (_Obj == null)
                Collector.writeToLog ("Input DataSource is null");
            else
                Collector.writeToLog ("Input DataSource: " + _Obj.toString());
        }

        // Code 90 is shared with the credentials overload, so both getConnection hooks are
        // recorded alike on entry.
        InstrumentedMethodEntry IEntry = methodEntry (
            null,
            90,
            "java.sql.DataSource",
            "getConnection",
            "",
            _Obj,
            true);

        //   Force timing of JDBC connection requests.

        IEntry.ForceTimingCollection = true;

        // Only a successful getConnection replaces this null.
        java.sql.Connection ToReturn = null;
        try {
            // Any SQLException from the data source is caught below, reported and rethrown, so the
            // exit log line is never written for a failed request.
            ToReturn = _Obj.getConnection ();
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Code 90 ties the failure to the getConnection entry above.
            exceptionThrown (_Ex, 90, null);

            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
                if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try
        {
            // Runs only after success, handing over the data source and the new connection, in
            // that order, together with the thread's stack.
            processSqlDataSourceGetConnectionExit (_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            // A failure in the exit routine or the stack lookup is passed here, separate from the
            // getConnection result.
            handleHookException (_e);
        }

        // Written only on the success path, so a log holding an "entered" line with no matching
        // "exited" line marks a failed or interrupted request.
        if (Collector.LoggingEnabled) Collector.writeToLog ("hookDatasourceGetConnection1 exited");
        return ToReturn;
    }

    /**
     *  This method is substituted for <code>javax.sql.DataSource.getConnection</code>;
     *  specifically, the signature with username and password, which returns java.sql.Connection.
     *
     *  @param     _Obj       Replaces "this" for the invocation of the getConnection method
     *  @param     _username  Username to be used for this connection
     *  @param     _password  Password to be used for this connection
     *  @return    The results of the DataSource.getConnection invocation
     */
    public static java.sql.Connection hookDatasourceGetConnection2 (javax.sql.DataSource _Obj, String _username, String _password)
        throws Throwable {

        // Only the DataSource is written to the log; the username and password never are.
        if (Collector.LoggingEnabled)
        {
            Collector.writeToLog ("hookDatasourceGetConnection2 entered");
            if (_Obj == null)
                Collector.writeToLog ("Input DataSource is null");
            else
                Collector.writeToLog ("Input DataSource: " + _Obj.toString());
        }

        // The credentials are not passed to methodEntry; only the data source, code 90 and the
        // labels are recorded.
        InstrumentedMethodEntry IEntry = methodEntry (
            null,
            90,
            "java.sql.DataSource",
            "getConnection",
            "",
            _Obj,
            true);

        //   Force timing of JDBC connection requests.

        IEntry.ForceTimingCollection = true;

        // Returned only after a successful call; the catch always ends in a throw.
        java.sql.Connection ToReturn = null;
        try {
            // Username and password are forwarded as given, nulls included, and the driver decides
            // whether they are valid.
            ToReturn = _Obj.getConnection (_username, _password);
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // A rejected login surfaces here as the driver's exception and is reported under code
            // 90 before being rethrown.
            exceptionThrown (_Ex, 90, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
                if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try
        {
            // Uses the same exit routine as the no-argument overload; the credentials do not reach
            // it.
            processSqlDataSourceGetConnectionExit (_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            // Errors from the exit processing go to handleHookException, separate from the rethrow
            // path above.
            handleHookException (_e);
        }

        // Written only when getConnection and the exit processing both finished.
        if (Collector.LoggingEnabled) Collector.writeToLog ("hookDatasourceGetConnection2 exited");
        return ToReturn;
    }

    /**
     *  This method is substituted for <code>com.ibm.servlet.connmgr.IBMConnMgr.getIBMConnection</code>,
     *  with the signature-that-has-2-arguments. The target method is invoked through reflection.
     *
     *  @param     _IBMConnMgr  Replaces "this" for the invocation of the getIBMConnection method
     *  @param     _IBMConnSpec Replaces the second argument on invocation of the getIBMConnection method
     *  @return    The results of the getIBMConnection invocation
     */
    public static java.lang.Object hookIBMConnMgrGetIBMConnection1 (
        java.lang.Object _IBMConnMgr,       // The "this" variable
        java.lang.Object _IBMConnSpec )
        throws Throwable {

        // The target is typed Object, so this hook compiles without the connection-manager class.
        // Code 122 is shared with the three-argument getIBMConnection hook.
        methodEntry (
            null,
            122,                                  // methodType
            "com.ibm.servlet.connmgr.IBMConnMgr",
            "getIBMConnection",
            "",
            _IBMConnMgr,
            true);

        // Set only by a successful reflective invoke.
        java.lang.Object ToReturn = null;
        try {
            Class IBMConnMgrClass = _IBMConnMgr.getClass();     // getClass on a <null> _IBMConnMgr produces NullPointerException
            // getMethod searches public methods, inherited ones included, and matches the listed
            // parameter classes exactly. When nothing matches, NoSuchMethodException goes through
            // the same report-and-rethrow path as a failure of the target.
            Method getIBMConnectionMethod = IBMConnMgrClass.getMethod (
                "getIBMConnection",
                new Class[]{_IBMConnMgr.getClass()});       // Parameter types are passed as an array

            // Exceptions thrown by the target come back wrapped in InvocationTargetException,
            // which the catch unwraps; IllegalAccessException and IllegalArgumentException from
            // invoke itself arrive unwrapped.
            ToReturn = (java.lang.Object) getIBMConnectionMethod.invoke (_IBMConnMgr, new Object[]{_IBMConnSpec});
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // The wrapper is reported before unwrapping, so exceptionThrown sees the
            // InvocationTargetException while the caller gets its target.
            exceptionThrown (_Ex, 122, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
                if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    // Example: if getIBMConnection throws a RuntimeException, the caller receives
                    // that RuntimeException and not the reflective wrapper.
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try {                       // Calls in later try-catch are never called if earlier throws
            // Arguments are the manager, the returned connection object and the spec, in that
            // order, followed by the calling thread's stack.
            processIBMConnMgrGetIBMConnectionExit (_IBMConnMgr, ToReturn, _IBMConnSpec, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e) {
            // A failure here is handed to handleHookException; the connection object is still
            // returned below if that call returns normally.
            handleHookException (_e);
        }

        return ToReturn;
    }


    /**
     *  This method is substituted for <code>com.ibm.servlet.connmgr.IBMJdbcConn.getJdbcConnection()</code>,
     *  with the signature that has no-args. The target method is invoked through reflection.
     *
     *  @param     _IBMJdbcConn Replaces "this" for the invocation of the getJdbcConnection method
     *  @return    The results of the getJdbcConnection invocation
     */
    public static java.lang.Object hookIBMJdbcConnGetJdbcConnection (
        java.lang.Object _IBMJdbcConn)
        throws Throwable {

        // Code 121, with the target typed Object so the hook compiles without the IBMJdbcConn
        // class.
        InstrumentedMethodEntry IEntry = methodEntry (
            null,
            121,                                  // methodType
            "com.ibm.servlet.connmgr.IBMJdbcConn",
            "getJdbcConnection",
            "",
            _IBMJdbcConn,
            true);

        //   Force timing of JDBC connection requests.

        IEntry.ForceTimingCollection = true;

        // Untyped, so callers must cast the returned connection themselves.
        java.lang.Object ToReturn = null;
        try {
            Class IBMJdbcConnClass = _IBMJdbcConn.getClass();     // getClass on a <null> _IBMJdbcConn produces NullPointerException
            // An empty parameter array selects the no-argument getJdbcConnection; only a public
            // method is found.
            Method getJdbcConnectionMethod = IBMJdbcConnClass.getMethod (
                "getJdbcConnection",
                new Class[] {});       // Parameter types are passed as an array

            // An empty argument array matches the no-argument signature; the cast to Object only
            // restates invoke's return type.
            ToReturn = (java.lang.Object) getJdbcConnectionMethod.invoke (_IBMJdbcConn, new Object[]{});
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Reported under code 121, matching the entry, before the wrapper is unwrapped.
            exceptionThrown (_Ex, 121, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
            if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    // The target exception replaces the wrapper, so callers see the same exception
                    // a direct getJdbcConnection call would have thrown.
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try {                       // Calls in later try-catch are never called if earlier throws
            // Receives the wrapper object and the connection it returned, plus the thread's stack,
            // and runs only after a successful invoke.
            processIBMJdbcConnGetJdbcConnectionExit (_IBMJdbcConn, ToReturn, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e) {
            handleHookException (_e);
        }

        return ToReturn;
    }

    /**
     *  This method is substituted for <code>com.ibm.servlet.connmgr.IBMConnMgr.releaseIBMConnection</code>,
     *  with the signature that has 1 argument.
     *
     *  @param     _IBMConnMgr    Replaces "this" for the invocation of the releaseIBMConnection method
     *  @param     _IBMConnection Replaces the second argument on invocation of the releaseIBMConnection method
     */
    public static void hookIBMConnMgrReleaseIBMConnection (
        java.lang.Object _IBMConnMgr,       // The "this" variable
        java.lang.Object _IBMConnection )
        throws Throwable {

        // Code 123. Only the manager is recorded on entry; the connection being released is passed
        // to the exit routine instead.
        methodEntry (
            null,
            123,                                  // methodType
            "com.ibm.servlet.connmgr.IBMConnMgr",
            "releaseIBMConnection",
            "",
            _IBMConnMgr,
            true);

        try {
            Class IBMConnMgrClass = _IBMConnMgr.getClass();     // getClass on a null this produces NullPointerException
            // The parameter class is the runtime class of _IBMConnection, and getMethod requires
            // an exact match, so the lookup succeeds only when releaseIBMConnection declares
            // exactly that class. A null _IBMConnection fails here with NullPointerException,
            // before invoke.
            Method releaseIBMConnectionMethod = IBMConnMgrClass.getMethod (
                "releaseIBMConnection",
                new Class[]{_IBMConnection.getClass()});        // Parameter types are passed as an array

            // invoke returns null for a method with no return value, and the result is ignored.
            releaseIBMConnectionMethod.invoke (_IBMConnMgr, new Object[]{_IBMConnection});
            // No data is returned by this method
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // The failure is reported under code 123, whether it came from the lookup, from invoke
            // or from the target.
            exceptionThrown (_Ex, 123, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
                if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    // Example: a failure inside releaseIBMConnection reaches the caller as that
                    // failure and not as InvocationTargetException.
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try {                       // Calls in later try-catch are never called if earlier throws
            // Runs only after the release succeeded, with the manager, the released connection and
            // the stack.
            processIBMConnMgrReleaseIBMConnectionExit (_IBMConnMgr, _IBMConnection, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e) {
            // Errors from the release exit processing stop here and are not rethrown by this hook
            // itself.
            handleHookException (_e);
        }

    }
    /**
     *  This method is substituted for <code>com.ibm.servlet.connmgr.IBMConnMgr.getIBMConnection</code>,
     *  with the signature that has 3 arguments.
     *
     *  @param     _IBMConnMgr Replaces "this" for the invocation of the getIBMConnection method
     *  @param     _IBMConnSpec Replaces the second argument (1st arg) on invocation of the getIBMConnection method
     *  @param     _ViewName Replaces the third argument (2nd arg) on invocation of the getIBMConnection method
     *  @return    The results of the getIBMConnection invocation
     */
    public static java.lang.Object hookIBMConnMgrGetIBMConnection2 (
        java.lang.Object _IBMConnMgr,       // The "this" variable
        java.lang.Object _IBMConnSpec,
        String _ViewName )
        throws Throwable {

        // The entry is recorded exactly as in the two-argument getIBMConnection hook; the view
        // name is not recorded.
        methodEntry (
            null,
            122,                                  // methodType
            "com.ibm.servlet.connmgr.IBMConnMgr",
            "getIBMConnection",
            "",
            _IBMConnMgr,
            true);

        // Left null only when the catch runs, and that path always throws.
        java.lang.Object ToReturn = null;
        try {
            Class IBMConnMgrClass = _IBMConnMgr.getClass();     // getClass on a null this produces NullPointerException
            // The second listed class, String.class, must equal the declared type of the view-name
            // parameter for getMethod to select this three-argument overload.
            Method getIBMConnectionMethod = IBMConnMgrClass.getMethod (
                "getIBMConnection",
                new Class[]{_IBMConnMgr.getClass(), String.class});

            // The spec and view name are placed in the Object array in declaration order; a null
            // _ViewName is passed through to the target.
            ToReturn = (java.lang.Object) getIBMConnectionMethod.invoke (
                _IBMConnMgr,
                new Object[]{_IBMConnSpec, _ViewName});
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Reported under the same code 122 as the two-argument overload.
            exceptionThrown (_Ex, 122, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
                if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try {                       // Calls in later try-catch are never called if earlier throws
            // Shares the exit routine of the two-argument overload; _ViewName is not passed on, so
            // the two overloads look the same at exit.
            processIBMConnMgrGetIBMConnectionExit (_IBMConnMgr, ToReturn, _IBMConnSpec, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e) {
            handleHookException (_e);
        }

        return ToReturn;
    }

    /**
     *  This method is substituted for <code>java.sql.PreparedStatement.executeQuery ()</code>
     *
     *  @param     _Obj  Replaces "this" for the invocation of the PreparedStatement.executeQuery method
     *  @return    The results of the PreparedStatement.executeQuery invocation
     */
    public static java.sql.ResultSet hookPreparedStatementExecuteQuery (java.sql.PreparedStatement _Obj)
        throws Throwable {

        // Code 70 with the prepared statement as target; no SQL text is passed, as executeQuery on
        // a prepared statement takes none.
        InstrumentedMethodEntry IEntry = methodEntry (
            null,
            70,
            "java.sql.PreparedStatement",
            "executeQuery",
            "",
            _Obj,
            true);

        //   Force timing of JDBC executeQuery on PreparedStatement objects.

        IEntry.ForceTimingCollection = true;

        // Returned only after a successful executeQuery.
        java.sql.ResultSet ToReturn = null;
        try {
            // Runs the statement with the parameters already bound on it; the hook neither reads
            // nor changes them.
            ToReturn = _Obj.executeQuery ();
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Reported under code 70, the same as the entry.
            exceptionThrown (_Ex, 70, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
                if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try
        {
            // Exit processing receives the statement and its result set in place of methodExit,
            // and runs only on success.
            processSqlPreparedExecuteQueryExit (_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            // A failure in the exit processing is handled here.
            handleHookException (_e);
        }
        return ToReturn;
    }

    /**
     *  This method is substituted for <code>java.sql.PreparedStatement.executeUpdate ()</code>
     *
     *  @param     _Obj  Replaces "this" for the invocation of the PreparedStatement.executeUpdate method
     *  @return    The results of the PreparedStatement.executeUpdate invocation
     */
    public static int hookPreparedStatementExecuteUpdate (java.sql.PreparedStatement _Obj)
        throws Throwable {

        // Entry uses code 70, the same code as the prepared executeQuery hook.
        InstrumentedMethodEntry IEntry = methodEntry (
            null,
            70,
            "java.sql.PreparedStatement",
            "executeUpdate",
            "",
            _Obj,
            true);

        //   Force timing of JDBC executeUpdate on PreparedStatement objects.

        IEntry.ForceTimingCollection = true;

        // The zero start value is never returned; only a successful executeUpdate reaches the
        // return.
        int ToReturn = 0;
        try {
            // Executes with whatever parameters are currently bound on the statement.
            ToReturn = _Obj.executeUpdate ();
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            exceptionThrown (_Ex, 71, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
                if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try
        {
            // Only the statement and the stack are passed; the update count goes to the caller but
            // not to the exit routine.
            processSqlPreparedExecuteUpdateExit (_Obj, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            // Errors raised during exit processing are handled here; ToReturn is still returned
            // afterwards if this call returns normally.
            handleHookException (_e);
        } 
        return ToReturn;
    }

    /**
     *  This method is substituted for <code>java.sql.Statement.executeQuery</code>
     *
     *  @param     _Obj    Replaces "this" for the invocation of the Statement.executeQuery method
     *  @param     _SQLText Query text
     *  @return    The results of Statement.executeQuery for the supplied object
     */
    public static java.sql.ResultSet hookStatementExecuteQuery (java.sql.Statement _Obj, String _SQLText)
        throws Throwable {

        // The SQL text is not passed to methodEntry; it reaches the exit routine instead, and only
        // after the query succeeds.
        InstrumentedMethodEntry IEntry = methodEntry (
            null,
            75,
            "java.sql.Statement",
            "executeQuery",
            "",
            _Obj,
            true);

        //   Force timing of JDBC executeQuery on Statement objects.

        IEntry.ForceTimingCollection = true;

        // Replaced only when executeQuery returns normally.
        java.sql.ResultSet ToReturn = null;
        try {
            // Any error the driver raises for the SQL text is reported and rethrown below.
            ToReturn = _Obj.executeQuery (_SQLText);
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Code 75 pairs this failure with the Statement.executeQuery entry.
            exceptionThrown (_Ex, 75, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
                if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try
        {
            // Arguments are the statement, the SQL text, the result set and then the stack, so the
            // query text and its results reach exit processing together.
            processSqlStatementExecuteQueryExit (_Obj, _SQLText, ToReturn, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            // Exit-processing errors stop here and do not change the result set returned below.
            handleHookException (_e);
        } 

        return ToReturn;
    }

    /**
     *  This method is substituted for <code>java.sql.Statement.executeUpdate</code>
     *
     *  @param     _Obj    Replaces "this" for the invocation of the Statement.executeUpdate method
     *  @param     _SQLText Update text
     *  @return    The results of Statement.executeUpdate for the supplied object
     */
    public static int hookStatementExecuteUpdate (java.sql.Statement _Obj, String _SQLText)
        throws Throwable {

        // Code 76; as with executeQuery on Statement, the SQL text is held back for the exit
        // routine.
        InstrumentedMethodEntry IEntry = methodEntry (
            null,
            76,
            "java.sql.Statement",
            "executeUpdate",
            "",
            _Obj,
            true);

        //   Force timing of JDBC executeUpdate on Statement objects.

        IEntry.ForceTimingCollection = true;

        // The count is only returned after success; the catch always rethrows.
        int ToReturn = 0;
        try {
            // Runs the SQL text directly; a text that produces a result set instead of a count
            // makes the driver throw, and that exception is reported and rethrown.
            ToReturn = _Obj.executeUpdate (_SQLText);
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Reported under code 76, matching the entry.
            exceptionThrown (_Ex, 76, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
            if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try
        {
            // Receives the statement and the SQL text but not the update count.
            processSqlStatementExecuteUpdateExit (_Obj, _SQLText, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            handleHookException (_e);
        } 

        // The update count from the driver, returned unchanged.
        return ToReturn; 


    }

    /**
     *  This method is substituted for <code>java.sql.Statement.getResultSet</code>
     *
     *  @param     _Obj    Statement set up previously
     *  @return    The results of Statement.getResultSet for the supplied object
     */
    public static java.sql.ResultSet hookStatementGetResultSet (java.sql.Statement _Obj)
        throws Throwable {

        // Code 78 with the statement as target; getResultSet takes no SQL, so none is recorded.
        InstrumentedMethodEntry IEntry = methodEntry (
            null,
            78,
            "java.sql.Statement",
            "getResultSet",
            "",
            _Obj,
            true);

        //   Force timing of JDBC getResultSet on Statement objects.

        IEntry.ForceTimingCollection = true;

        java.sql.ResultSet ToReturn = null;
        try {
            // Under JDBC this returns null when the current result is an update count or there are
            // no more results. That null goes on to exit processing and back to the caller
            // unchanged.
            ToReturn = _Obj.getResultSet ();
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Reported under code 78, before the wrapper check.
            exceptionThrown (
                _Ex, 78, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
            if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try
        {
            // The statement and the result set, possibly null, are handed to the exit routine with
            // the thread's stack.
            processSqlStatementGetResultSetExit (_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            // A failure here does not stop the result set from being returned.
            handleHookException (_e);
        }

        return ToReturn;
    }

    /**
     *  This method is substituted for <code>java.sql.Statement.addBatch</code>
     *
     *  @param     _Obj    Statement 
     *  @param     _SQLText SQL add batch text
     */
    public static void hookStatementAddBatch (java.sql.Statement _Obj, String _SQLText)
        throws Throwable {

        // Code 79 with the statement as target; the SQL text is held for the exit routine and not
        // passed on entry.
        InstrumentedMethodEntry IEntry = methodEntry (
            null,
            79,
            "java.sql.Statement",
            "addBatch",
            "",
            _Obj,
            true);

        //   Force timing of JDBC addBatch on Statement objects.

        IEntry.ForceTimingCollection = true;

        try {
            // addBatch only adds the text to the statement's batch; the database does not run it
            // until the batch is executed.
            _Obj.addBatch (_SQLText);
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            // Reported under code 79, the same as the entry.
            exceptionThrown (_Ex,
                79, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
            if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try
        {
            // The queued SQL text is passed with the statement, so the exit routine receives what
            // was added to the batch.
            processSqlStatementAddBatchExit (_Obj, _SQLText, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            // Exit-processing errors are handled here; the batch entry has already been added by
            // this point.
            handleHookException (_e);
        }

        // A bare return that ends the void method as it would end anyway.
        return ;
    }

    /**
     *  This method is substituted for <code>java.sql.Statement.clearBatch</code>
     *
     *  @param     _Obj    Statement
     */
    public static void hookStatementClearBatch (java.sql.Statement _Obj)
        throws Throwable {

        // The entry record is not kept, so no timing is forced for clearBatch, unlike addBatch.
        methodEntry (
            null,
            80,
            "java.sql.Statement",
            "clearBatch",
            "",
            _Obj,
            true);

        try {
            // Removes every SQL text queued by addBatch on this statement.
            _Obj.clearBatch ();
        }
        catch (Throwable e) {
            Throwable _Ex = e;
            exceptionThrown (_Ex,
                79, null);
            // If we caught an InvocationTargetException from reflection,
            // we want to throw the underlying Target exception
            if (_Ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException)_Ex;
                if (ITE.getTargetException() != null)
                {
                    _Ex = ITE.getTargetException();
                }
            }

            throw _Ex;       // Rethrow the underlying exception
        }

        try
        {
            // There is no result to pass, so only the statement and the thread's stack go to the
            // exit routine.
            processSqlStatementClearBatchExit (_Obj, Collector.getCollector().findStackForThisThread());
        } catch (Throwable _e)
        {
            // Any exit-processing error is handed to handleHookException after the batch has been
            // cleared.
            handleHookException (_e);
        }
    }

}
