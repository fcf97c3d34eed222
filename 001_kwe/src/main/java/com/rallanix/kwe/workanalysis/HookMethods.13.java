package com.rallanix.kwe.workanalysis;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.servlet.http.HttpServletRequest;

/**
 * Collector hook methods.
 */

public abstract class HookMethods {
    /**
     * A static empty array of classes used when you want to specify no parameters for a method
     */
    private static final Class[] emptyClassArray = new Class[0];

    /**
     * A static empty array of objects used when you want to specify no parameters for a method
     */
    private static final Object[] emptyObjectArray = new Object[0];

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



}
