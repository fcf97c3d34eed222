package com.rallanix.kwe.workanalysis;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import javax.jms.QueueConnectionFactory;
import javax.servlet.http.HttpSession;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 * Static wrappers that stand in for calls on servlet sessions, sockets, socket streams, JTA
 * transactions and JMS connection factories. Each one records entry with a hook id and then
 * performs the original call. On failure it records the exception and rethrows the target's own
 * exception. On success it records exit, either through a process*Exit method whose failures are
 * absorbed or through methodExit. The class is abstract and holds only static members, so it is
 * not instantiated itself.
 */
public abstract class HookMethods
{
    /**
     * A zero-length array has no elements to change, so one instance serves every no-argument
     * getMethod and invoke call.
     */
    private static final Class[  ] emptyClassArray  = new Class[0];
    private static final Object[ ] emptyObjectArray = new Object[0];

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
}
