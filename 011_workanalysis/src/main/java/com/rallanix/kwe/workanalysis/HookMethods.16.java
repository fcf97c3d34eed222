/*
 * Wraps calls on JDBC statements and result sets, JMS queue browsers and senders, HTTP sessions
 * and sockets so that each call is recorded around the real operation. Every hook follows the same
 * order: it calls methodEntry with a numeric id and the target object, performs the real call
 * (directly, or by reflection on the object's runtime class), and on failure reports the throwable
 * through exceptionThrown with that same id and rethrows it. On success it passes the target, and
 * sometimes the result, to a matching process…Exit method along with the stack that Collector
 * finds for the current thread. Any error from that exit step goes to handleHookException and
 * never reaches the caller.
 */
package com.rallanix.kwe.workanalysis;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueSender;
import javax.servlet.http.HttpSession;

/**
 * Abstract and made only of static members, so callers use the hooks without an instance. No hook
 * keeps state between calls. The only shared fields are the two constant empty arrays.
 */
public abstract class HookMethods
{
    /**
     * Zero-length parameter-type array reused by reflective lookups of no-argument methods, so no
     * array is allocated on each call.
     */
    private static final Class emptyClassArray[]=new Class[0];
    /**
     * Zero-length argument array reused when invoking no-argument methods reflectively. Having no
     * elements, it holds nothing a call could change.
     */
    private static final Object emptyObjectArray[]=new Object[0];

    /**
     * Runs the real executeBatch on the caller's statement and returns its update counts
     * unchanged. The ToReturn starting value of null is never returned, because the catch block
     * always rethrows.
     */
    public static int[] hookStatementExecuteBatch(Statement _Obj) throws Throwable
    {
        // The id given to methodEntry here must match the one given to exceptionThrown below, or
        // the failure is reported under a different id than the entry.
        InstrumentedMethodEntry IEntry=methodEntry(null,76,"java.sql.Statement", "executeBatch", "",_Obj,true);
        // Forces timing on this entry. The session, browser-close and socket hooks discard the
        // entry and leave this unset.
        IEntry.ForceTimingCollection=true;
        int ToReturn[]=null;
        try
        {
            ToReturn=_Obj.executeBatch();
        }
        catch (Throwable _Ex)
        {
            // The failure is reported before it is unwrapped and rethrown, so the report sees the
            // throwable exactly as it was raised.
            exceptionThrown(_Ex,76,null);
            // Shared with the reflective hooks, where Method.invoke wraps the target's own
            // exception. Replacing it with getTargetException lets callers catch what a direct
            // call would have thrown, for example an SQLException. If the target is null, the
            // wrapper itself is rethrown.
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            // Rethrowing keeps the caller's behaviour identical to an unhooked call, and it skips
            // the exit step, so exit processing only happens after success.
            throw _Ex;
        }
        try
        {
            // Batch execution has no single SQL text, so null is passed where the execute hook
            // passes the statement text. It also goes through the update exit path rather than the
            // execute exit path.
            processSqlStatementExecuteUpdateExit(_Obj,null,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            // Errors raised while recording are handed off here instead of propagating, so a
            // caller whose batch succeeded still gets its update counts.
            handleHookException(e);
        }
        return ToReturn;
    }

    /**
     * Executes _SQLText on the statement and returns execute's flag as is, where true means the
     * first result is a result set and false means an update count or no result.
     */
    public static boolean hookStatementExecute(Statement _Obj,String _SQLText) throws Throwable
    {
        InstrumentedMethodEntry IEntry=methodEntry(null,77,"java.sql.Statement", "execute", "",_Obj,true);
        IEntry.ForceTimingCollection=true;
        boolean ToReturn=false;
        try
        {
            ToReturn=_Obj.execute(_SQLText);
        }
        catch (Throwable _Ex)
        {
            exceptionThrown(_Ex,77,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            // The SQL text goes to the exit step together with the statement, so recording can tie
            // the outcome to the text that was run.
            processSqlStatementExecuteExit(_Obj,_SQLText,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
        return ToReturn;
    }

    /**
     * Advances the cursor and returns next's result. For example, at the end of the rows the false
     * from next is returned only after the exit step has run.
     */
    public static boolean hookResultSetNext(ResultSet _Obj) throws Throwable
    {
        InstrumentedMethodEntry IEntry=methodEntry(null,110,"java.sql.ResultSet", "next", "",_Obj,true);
        IEntry.ForceTimingCollection=true;
        boolean ToReturn=false;
        try
        {
            ToReturn=_Obj.next();
        }
        catch (Throwable _Ex)
        {
            exceptionThrown(_Ex,110,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            // The second argument is null because next has no argument to report.
            processSqlResultSetMethodExit(_Obj,null,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
        return ToReturn;
    }

    /**
     * deleteRow, insertRow and updateRow share id 111 and the same exit method,
     * processSqlResultSetUpdateRowExit. The three row changes are therefore recorded alike and
     * told apart only by the method name given to methodEntry.
     */
    public static void hookResultSetDeleteRow(ResultSet _Obj) throws Throwable
    {
        InstrumentedMethodEntry IEntry=methodEntry(null,111,"java.sql.ResultSet", "deleteRow", "",_Obj,true);
        IEntry.ForceTimingCollection=true;
        try
        {
            _Obj.deleteRow();
        }
        catch (Throwable _Ex)
        {
            exceptionThrown(_Ex,111,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            // Only the result set and the thread's stack are passed. Which row operation ran is
            // not passed to the exit step.
            processSqlResultSetUpdateRowExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Same flow as hookResultSetDeleteRow, calling insertRow instead.
     */
    public static void hookResultSetInsertRow(ResultSet _Obj) throws Throwable
    {
        InstrumentedMethodEntry IEntry=methodEntry(null,111,"java.sql.ResultSet", "insertRow", "",_Obj,true);
        IEntry.ForceTimingCollection=true;
        try
        {
            _Obj.insertRow();
        }
        catch (Throwable _Ex)
        {
            exceptionThrown(_Ex,111,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processSqlResultSetUpdateRowExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Same flow as hookResultSetDeleteRow, calling updateRow instead.
     */
    public static void hookResultSetUpdateRow(ResultSet _Obj) throws Throwable
    {
        InstrumentedMethodEntry IEntry=methodEntry(null,111,"java.sql.ResultSet", "updateRow", "",_Obj,true);
        IEntry.ForceTimingCollection=true;
        try
        {
            _Obj.updateRow();
        }
        catch (Throwable _Ex)
        {
            exceptionThrown(_Ex,111,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processSqlResultSetUpdateRowExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Fetches the browser's enumeration reflectively through the public getEnumeration method of
     * its runtime class. The same Enumeration object is both handed to the exit step and returned,
     * so both see the same cursor.
     */
    public static Enumeration hookQueueBrowserGetEnumeration(QueueBrowser _Obj) throws Throwable
    {
        InstrumentedMethodEntry IEntry=methodEntry(null,170,"javax.jms.QueueBrowser", "getEnumeration", "",_Obj,true);
        IEntry.ForceTimingCollection=true;
        Enumeration ToReturn=null;
        try
        {
            final Class BrowserClass=_Obj.getClass();
            // getMethod searches public methods, including inherited ones, of the implementation
            // class, not of the QueueBrowser interface.
            final Method getEnumerationMethod=BrowserClass.getMethod("getEnumeration",null);
            // Any exception from getEnumeration arrives wrapped in InvocationTargetException and
            // is unwrapped in the catch block. The cast assumes the method returns an Enumeration,
            // as the JMS interface declares.
            ToReturn=(Enumeration) getEnumerationMethod.invoke(_Obj,emptyObjectArray);
        }
        catch (Throwable _Ex)
        {
            // A missing method is logged only when Collector.LoggingEnabledExceptions is set.
            // Either way it is still reported and rethrown as NoSuchMethodException, since it is
            // not an InvocationTargetException.
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke getEnumeration method for class javax.jms.QueueBrowser");
            }
            exceptionThrown(_Ex,170,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            // Unlike the send and close hooks, this exit step also receives the returned
            // enumeration.
            processJmsBrowserGetEnumerationExit(_Obj,ToReturn,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
        return ToReturn;
    }

    /**
     * Closes the browser reflectively. The methodEntry result is discarded, so timing is not
     * forced for this call.
     */
    public static void hookQueueBrowserClose(QueueBrowser _Obj) throws Throwable
    {
        methodEntry(null,171,"javax.jms.QueueBrowser", "close", "",_Obj,true);
        try
        {
            final Class BrowserClass=_Obj.getClass();
            // emptyClassArray selects the no-argument close overload.
            final Method closeMethod=BrowserClass.getMethod("close",emptyClassArray);
            closeMethod.invoke(_Obj,emptyObjectArray);
        }
        catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke closeMethod method for class javax.jms.QueueBrowser");
            }
            exceptionThrown(_Ex,171,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processJmsBrowserCloseExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Handles send(Message): it resolves that overload on the runtime class and invokes it with
     * the caller's message. All four send hooks use id 200 and processJmsSenderSendExit, so their
     * overloads are recorded the same way.
     */
    public static void hookQueueSenderSend1(QueueSender _Obj,Message _Message) throws Throwable
    {
        InstrumentedMethodEntry IEntry=methodEntry(null,200,"javax.jms.QueueSender", "send", "",_Obj,true);
        IEntry.ForceTimingCollection=true;
        try
        {
            final Class SenderClass=_Obj.getClass();
            final Class ParmClasses[]=new Class[1];
            ParmClasses[0]=Message.class;
            // The single-element type array picks exactly send(Message). Another overload in the
            // same class is not matched.
            final Method sendMethod=SenderClass.getMethod("send",ParmClasses);
            final Object ParmObjects[]=new Object[1];
            ParmObjects[0]=_Message;
            // The message is passed through unchanged. A failure from the provider comes back
            // wrapped, and the catch block unwraps it.
            sendMethod.invoke(_Obj,ParmObjects);
        }
        catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke send method for class javax.jms.QueueSender");
            }
            exceptionThrown(_Ex,200,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processJmsSenderSendExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Handles send(Queue, Message) with the same recording flow as hookQueueSenderSend1.
     */
    public static void hookQueueSenderSend2(QueueSender _Obj,Queue _Queue,Message _Message) throws Throwable
    {
        InstrumentedMethodEntry IEntry=methodEntry(null,200,"javax.jms.QueueSender", "send", "",_Obj,true);
        IEntry.ForceTimingCollection=true;
        try
        {
            final Class SenderClass=_Obj.getClass();
            // Varargs forms of getMethod and invoke build the type and argument arrays implicitly.
            // The types must stay in the order Queue then Message to find this overload.
            final Method sendMethod=SenderClass.getMethod("send",Queue.class,Message.class);
            sendMethod.invoke(_Obj,_Queue,_Message);
        }
        catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke send method for class javax.jms.QueueSender");
            }
            exceptionThrown(_Ex,200,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processJmsSenderSendExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Handles send(Message, deliveryMode, priority, timeToLive), the overload without a queue
     * argument.
     */
    public static void hookQueueSenderSend3(QueueSender _Obj,Message _Message,int _DeliveryMode,int _Priority,long _TimeToLive) throws Throwable
    {
        InstrumentedMethodEntry IEntry=methodEntry(null,200,"javax.jms.QueueSender", "send", "",_Obj,true);
        IEntry.ForceTimingCollection=true;
        try
        {
            final Class ConnectionClass=_Obj.getClass();
            final Class ParmClasses[]=new Class[5];
            // Integer.TYPE and Long.TYPE stand for the primitive int and long parameters. Using
            // Integer.class would fail to match and raise NoSuchMethodException.
            final Method sendMethod=ConnectionClass.getMethod("send",Message.class,Integer.TYPE,Integer.TYPE,Long.TYPE);
            // invoke only takes objects, so the primitives are boxed here and unboxed back by
            // reflection. For example, a delivery mode of 2 travels as Integer 2 and arrives as
            // int 2.
            sendMethod.invoke(_Obj,_Message,new Integer(_DeliveryMode),new Integer(_Priority),new Long(_TimeToLive));
        }
        catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke send method for class javax.jms.QueueSender");
            }
            exceptionThrown(_Ex,200,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processJmsSenderSendExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Handles send(Queue, Message, deliveryMode, priority, timeToLive), building the type and
     * argument arrays explicitly.
     */
    public static void hookQueueSenderSend4(QueueSender _Obj,Queue _Queue,Message _Message,int _DeliveryMode,int _Priority,long _TimeToLive) throws Throwable
    {
        InstrumentedMethodEntry IEntry=methodEntry(null,200,"javax.jms.QueueSender", "send", "",_Obj,true);
        IEntry.ForceTimingCollection=true;
        try
        {
            final Class SenderClass=_Obj.getClass();
            final Class ParmClasses[]=new Class[5];
            ParmClasses[0]=Queue.class;
            ParmClasses[1]=Message.class;
            ParmClasses[2]=Integer.TYPE;
            ParmClasses[3]=Integer.TYPE;
            ParmClasses[4]=Long.TYPE;
            // The five types must match the declared parameter order exactly, with the primitive
            // types in the last three slots.
            final Method sendMethod=SenderClass.getMethod("send",ParmClasses);
            final Object ParmObjects[]=new Object[5];
            ParmObjects[0]=_Queue;
            ParmObjects[1]=_Message;
            // Each argument is placed at the same index as its type in ParmClasses, with
            // primitives boxed so invoke can unbox them.
            ParmObjects[2]=new Integer(_DeliveryMode);
            ParmObjects[3]=new Integer(_Priority);
            ParmObjects[4]=new Long(_TimeToLive);
            sendMethod.invoke(_Obj,ParmObjects);
        }
        catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke send method for class javax.jms.QueueSender");
            }
            exceptionThrown(_Ex,200,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processJmsSenderSendExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Stores a session value through putValue on the runtime class. putValue, removeValue,
     * setAttribute and removeAttribute each have their own id but share
     * processSessionSetAttributeExit.
     */
    public static void hookHttpSessionPutValue(HttpSession _Obj,String _Name,Object _Value) throws Throwable
    {
        methodEntry(null,220,"javax.servlet.http.HttpSession", "putValue", "",_Obj,true);
        try
        {
            final Class SessionClass=_Obj.getClass();
            // Because String is final, _Name.getClass() is always String.class. Class.forName
            // resolves Object.class for the value parameter. A null _Name throws
            // NullPointerException here before the session is touched, and it follows the same
            // catch path.
            final Method putValueMethod=SessionClass.getMethod("putValue",_Name.getClass(),Class.forName("java.lang.Object"));
            putValueMethod.invoke(_Obj,_Name,_Value);
        }
        catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke putValue method for class javax.servlet.http.HttpSession");
            }
            exceptionThrown(_Ex,220,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processSessionSetAttributeExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Removes a session value through removeValue, resolved on the runtime class with a single
     * String parameter.
     */
    public static void hookHttpSessionRemoveValue(HttpSession _Obj,String _Name) throws Throwable
    {
        methodEntry(null,221,"javax.servlet.http.HttpSession", "removeValue", "",_Obj,true);
        try
        {
            final Class SessionClass=_Obj.getClass();
            // As in the putValue hook, the parameter type comes from _Name's class, so the name
            // must not be null.
            final Method removeValueMethod=SessionClass.getMethod("removeValue",_Name.getClass());
            removeValueMethod.invoke(_Obj,_Name);
        }
        catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke removeValue method for class javax.servlet.http.HttpSession");
            }
            exceptionThrown(_Ex,221,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processSessionSetAttributeExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Sets a session attribute reflectively, building the type and argument arrays explicitly.
     */
    public static void hookHttpSessionSetAttribute(HttpSession _Obj,String _Name,Object _Value) throws Throwable
    {
        methodEntry(null,222,"javax.servlet.http.HttpSession", "setAttribute", "",_Obj,true);
        try
        {
            final Class SessionClass=_Obj.getClass();
            final Class ParmClasses[]=new Class[2];
            ParmClasses[0]=_Name.getClass();
            // The value's parameter type is fixed to Object rather than taken from _Value. That
            // keeps the lookup on setAttribute(String, Object) whatever type the value has, and it
            // also allows a null value.
            ParmClasses[1]=Class.forName("java.lang.Object");
            final Method setAttributeMethod=SessionClass.getMethod("setAttribute",ParmClasses);
            final Object ParmValues[]=new Object[2];
            ParmValues[0]=_Name;
            ParmValues[1]=_Value;
            setAttributeMethod.invoke(_Obj,ParmValues);
        }
        catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke setAttribute method for class javax.servlet.http.HttpSession");
            }
            exceptionThrown(_Ex,222,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processSessionSetAttributeExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Removes a session attribute through removeAttribute(String), recorded with the same exit
     * method as the other session changes.
     */
    public static void hookHttpSessionRemoveAttribute(HttpSession _Obj,String _Name) throws Throwable
    {
        methodEntry(null,223,"javax.servlet.http.HttpSession", "removeAttribute", "",_Obj,true);
        try
        {
            final Class SessionClass=_Obj.getClass();
            final Class ParmClasses[]=new Class[1];
            ParmClasses[0]=_Name.getClass();
            final Method removeAttributeMethod=SessionClass.getMethod("removeAttribute",ParmClasses);
            final Object ParmValues[]=new Object[1];
            ParmValues[0]=_Name;
            removeAttributeMethod.invoke(_Obj,ParmValues);
        }
        catch (Throwable _Ex)
        {
            if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke removeAttribute method for class javax.servlet.http.HttpSession");
            }
            exceptionThrown(_Ex,223,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processSessionSetAttributeExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Unlike the other session hooks, this calls invalidate directly and uses its own exit method,
     * processSessionInvalidateExit.
     */
    public static void hookHttpSessionInvalidate(HttpSession _Obj) throws Throwable
    {
        methodEntry(null,224,"javax.servlet.http.HttpSession", "invalidate", "",_Obj,true);
        try
        {
            // As a direct call, any exception reaches the catch block unwrapped, so the unwrap
            // step normally does not apply.
            _Obj.invalidate();
        }
        catch (Throwable _Ex)
        {
            exceptionThrown(_Ex,224,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processSessionInvalidateExit(_Obj,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Returns the socket's input stream unchanged after passing it to the exit step. Timing is not
     * forced because the entry result is discarded.
     */
    public static InputStream hookSocketGetInputStream(Socket _Obj) throws Throwable
    {
        methodEntry(null,240,"java.net.Socket", "getInputStream", "",_Obj,true);
        InputStream ToReturn=null;
        try
        {
            ToReturn=_Obj.getInputStream();
        }
        catch (Throwable _Ex)
        {
            exceptionThrown(_Ex,240,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            // The stream is passed together with the socket, so recording can relate the two. The
            // caller still receives the same stream object.
            processSocketGetInputStreamExit(_Obj,ToReturn,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
        return ToReturn;
    }

    /**
     * Mirrors hookSocketGetInputStream for the output stream, with its own id and
     * processSocketGetOutputStreamExit.
     */
    public static OutputStream hookSocketGetOutputStream(Socket _Obj) throws Throwable
    {
        methodEntry(null,241,"java.net.Socket", "getOutputStream", "",_Obj,true);
        OutputStream ToReturn=null;
        try
        {
            ToReturn=_Obj.getOutputStream();
        }
        catch (Throwable _Ex)
        {
            exceptionThrown(_Ex,241,null);
            if (_Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE=(InvocationTargetException) _Ex;
                if (ITE.getTargetException()!=null)
                {
                    _Ex=ITE.getTargetException();
                }
            }
            throw _Ex;
        }
        try
        {
            processSocketGetOutputStreamExit(_Obj,ToReturn,Collector.getCollector().findStackForThisThread());
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
        return ToReturn;
    }

}
