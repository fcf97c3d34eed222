package com.rallanix.kwe.workanalysis;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Enumeration;

import javax.jms.Message;
import javax.jms.Queue;

/**
 * Static hooks that stand in for JDBC, JMS and HTTP session calls. Each one records entry, makes
 * the real call, and records and rethrows any failure. Exit processing runs only after the call
 * succeeds, and its failures go to handleHookException rather than out through the hooked call's
 * own exception path.
 */
public abstract class HookMethods
{
    /**
     * Shared zero-length arrays for no-argument reflective lookup and invoke, so no new array is
     * allocated on each call.
     */
    private static final Class[] emptyClassArray = new Class[0];
    private static final Object[] emptyObjectArray = new Object[0];
    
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
}
