/*
 * Static hook methods stand in for calls to transaction, socket stream, JMS and servlet methods,
 * so each call can be recorded as it passes through. Every hook first calls methodEntry with a
 * fixed number and the receiver. It then makes the real call, either directly on a typed receiver
 * or by looking up a public method on the receiver's runtime class and invoking it through
 * reflection. On success a hook either calls methodExit or hands the result, together with the
 * current thread's stack from Collector, to a post-processing method. On failure the throwable
 * goes to exceptionThrown under the entry number, is unwrapped from InvocationTargetException and
 * rethrown, so the caller sees what the target method threw.
 */
package com.rallanix.kwe.workanalysis;

/**
 * Abstract with only static members, so the hooks are reached through the class name. They share
 * no mutable state: the two fields below are zero-length arrays, which no call can change.
 */
abstract public class HookMethods
{
    // Provides a minor savings in processing whenever a value
    // of length 0 must be returned.
    final private static Class[] emptyClassArray = new Class[]{};
    /**
     * Passed to Method.invoke as the argument list for no-argument methods, paired with
     * emptyClassArray in the getMethod lookup that finds them.
     */
    final private static Object[] emptyObjectArray = new Object[]{};

    /**
     * Wraps Transaction.commit. The receiver is typed, so commit is called directly with no
     * reflection. methodExit is reached only when commit returns normally, because every failure
     * leaves through the rethrow in the catch block.
     */
    public static void hookTransactionCommit(javax.transaction.Transaction _Obj)
    throws Throwable
    {
        // Runs before the try, so the entry is recorded even when _Obj is null. In that case the
        // NullPointerException from _Obj.commit() below is caught, reported and rethrown like any
        // other failure.
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 250, "javax.transaction.Transaction"
                                                                   ,"commit","",_Obj,true);
        try
        {
            _Obj.commit();
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            // Reported before unwrapping, so exceptionThrown sees the throwable exactly as caught,
            // under the same number, 250, that methodEntry received.
            exceptionThrown(ex, 250, null);
            // A direct call does not wrap what it throws, so this branch changes ex only if commit
            // itself throws an InvocationTargetException. The block matches the one in the
            // reflective hooks below.
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                // When getTargetException() returns null, the wrapper itself is rethrown, so the
                // value thrown below is never null.
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            // The method declares throws Throwable, so the unwrapped cause can be rethrown as it
            // is, checked or not, with no new wrapper around it.
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 33, "", "");

    }//hookTransactionCommit

    /**
     * Same order as hookTransactionCommit. Only _Obj goes to methodEntry; _Parm1 is passed
     * unchanged to registerSynchronization, even when it is null.
     */
    public static void hookTransactionRegisterSynchronization(
                    javax.transaction.Transaction _Obj
                   ,javax.transaction.Synchronization _Parm1)
    throws Throwable
    {

        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 252, "javax.transaction.Transaction"
                                                                   ,"registerSynchronization","",_Obj,true);
        try
        {
            _Obj.registerSynchronization(_Parm1);
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            exceptionThrown(ex, 252, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 34, "", "");

    }//hookTransactionRegisterSynchronization

    /**
     * Wraps Transaction.rollback with the same entry, failure and exit order as commit. The number
     * 251 is used for both methodEntry and exceptionThrown.
     */
    public static void hookTransactionRollback(javax.transaction.Transaction _Obj) throws Throwable
    {

        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 251, "javax.transaction.Transaction"
                                                                   ,"rollback","",_Obj,true);
        try
        {
            _Obj.rollback();
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            exceptionThrown(ex, 251, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 35, "", "");

    }//hookTransactionRollback


        // TransactionManager stuff
        //
    public static void hookTransactionManagerBegin(javax.transaction.TransactionManager _Obj) throws Throwable
    {

        // The receiver here is a TransactionManager, and begin is called on it directly. A failure
        // is reported under 260 before it is rethrown.
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 260, "javax.transaction.TransactionManager"
                                                                   ,"begin","",_Obj,true);
        try
        {
            _Obj.begin();
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            exceptionThrown(ex, 260, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 36, "", "");

    }//hookTransactionManagerBegin

    /**
     * Same pattern for TransactionManager.commit. Any failure, including a null _Obj, is reported
     * under 261 and rethrown, and methodExit is then skipped.
     */
    public static void hookTransactionManagerCommit(javax.transaction.TransactionManager _Obj)
    throws Throwable
    {

        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 261, "javax.transaction.TransactionManager"
                                                                   ,"commit","",_Obj,true);
        try
        {
            _Obj.commit();
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            exceptionThrown(ex, 261, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 37, "", "");

    }//hookTransactionManagerCommit

    /**
     * _Parm1, the transaction handed to resume, is passed through unchanged and is not recorded by
     * methodEntry; only the manager is.
     */
    public static void hookTransactionManagerResume(javax.transaction.TransactionManager _Obj
                                                   ,javax.transaction.Transaction _Parm1)
    throws Throwable
    {
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 263, "javax.transaction.TransactionManager"
                                                                   ,"resume","",_Obj,true);
        try
        {
            _Obj.resume(_Parm1);
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            exceptionThrown(ex, 263, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 38, "", "");

    }//hookTransactionManagerResume

    /**
     * Wraps UserTransaction.begin. The entry number 270 is also the one given to exceptionThrown
     * when begin fails.
     */
    public static void hookUserTransactionBegin(javax.transaction.UserTransaction _Obj) throws Throwable
    {

        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 270, "javax.transaction.UserTransaction"
                                                                   ,"begin","",_Obj,true);
        try
        {
            _Obj.begin();
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            exceptionThrown(ex, 270, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 40, "", "");

    }//hookUserTransactionBegin

    /**
     * Wraps UserTransaction.commit with the same entry, rethrow and exit order, using 271 for
     * entry and failure.
     */
    public static void hookUserTransactionCommit(javax.transaction.UserTransaction _Obj) throws Throwable
    {

        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 271, "javax.transaction.UserTransaction"
                                                                   ,"commit","",_Obj,true);
        try
        {
            _Obj.commit();
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            exceptionThrown(ex, 271, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 41, "", "");

    }//hookUserTransactionCommit

    /**
     * Wraps UserTransaction.rollback. Failures are reported under 272, unwrapped if needed, and
     * rethrown before methodExit can run.
     */
    public static void hookUserTransactionRollback(javax.transaction.UserTransaction _Obj) throws Throwable
    {

        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 272, "javax.transaction.UserTransaction"
                                                                   ,"rollback","",_Obj,true);
        try
        {
            _Obj.rollback();
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            exceptionThrown(ex, 272, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 42, "", "");

    }//hookUserTransactionRollback

    /**
     * Calls read(byte[]) on a stream typed only as Object. The public method is looked up on
     * _Obj's runtime class, so this code compiles without naming the stream class as a type; the
     * string given to methodEntry is the only place that class is named.
     */
    public static int hookSocketInputStreamRead1(Object _Obj, byte[] _ByteArray)
    throws Throwable
    {
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 242, "java.net.SocketInputStream"
                                                                   ,"read","",_Obj,true);
        int toReturn = 0;
        try
        {
            // getMethod searches the runtime class and its superclasses for public methods, so an
            // inherited read(byte[]) is found as well.
            Class StreamClass = _Obj.getClass();
            Class[] ParmClasses = new Class[1];
            // Takes byte[].class from the argument itself. A null _ByteArray throws
            // NullPointerException here, before read is looked up, and that is reported under 242
            // and rethrown.
            ParmClasses[0] = _ByteArray.getClass();
            java.lang.reflect.Method readMethod = StreamClass.getMethod("read",ParmClasses);
            Object[] ParmValues = new Object[1];
            ParmValues[0] = _ByteArray;
            // invoke returns the int result boxed as an Integer, so it is unboxed here. An
            // end-of-stream -1 passes through unchanged. The initial 0 is never returned, because
            // every failure rethrows before the return.
            toReturn = ((Integer)readMethod.invoke(_Obj,ParmValues)).intValue();
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            // NoSuchMethodException means the runtime class has no public read with this
            // signature. It is written to the log only when Collector.LoggingEnabledExceptions is
            // set, but it is reported and rethrown either way.
            if((ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke read method for class java.net.SocketInputStream");
            }
            exceptionThrown(ex, 242, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                // Reflection wraps anything read throws, such as an IOException, in
                // InvocationTargetException. Unwrapping here means the caller receives the
                // IOException itself, as it would from a direct call.
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 31, "", "");
        return toReturn;

    }//hookSocketInputStreamRead1

    /**
     * Reflective form of read(byte[], int, int), with the same entry number 242 and exit number 31
     * as the other two read hooks.
     */
    public static int hookSocketInputStreamRead2(Object _Obj, byte[] _ByteArray, int _Off, int _Len)
    throws Throwable
    {
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 242, "java.net.SocketInputStream"
                                                                   ,"read","",_Obj,true);
        int toReturn = 0;
        try
        {
            Class StreamClass = _Obj.getClass();
            Class[] ParmClasses = new Class[3];
            ParmClasses[0] = _ByteArray.getClass();
            // Integer.TYPE is int.class, so the lookup matches read(byte[], int, int) and not a
            // method that takes Integer objects.
            ParmClasses[1] = Integer.TYPE;
            ParmClasses[2] = Integer.TYPE;
            java.lang.reflect.Method readMethod = StreamClass.getMethod("read",ParmClasses);
            Object[] ParmValues = new Object[3];
            ParmValues[0] = _ByteArray;
            // invoke takes objects, so the offset and length are boxed. For example, read(buf, 4,
            // 10) looks up {byte[].class, int.class, int.class}, passes {buf, 4, 10}, and returns
            // 7 if 7 bytes arrive.
            ParmValues[1] = new Integer(_Off);
            ParmValues[2] = new Integer(_Len);
            toReturn = ((Integer)readMethod.invoke(_Obj,ParmValues)).intValue();
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            if((ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke read method for class java.net.SocketInputStream");
            }
            exceptionThrown(ex, 242, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 31, "", "");
        return toReturn;

    }//hookSocketInputStreamRead2

    /**
     * The no-argument read uses the shared empty arrays for both the lookup and the invocation.
     * The single byte, 0 to 255, or -1 at end of stream, comes back through the same Integer
     * unboxing.
     */
    public static int hookSocketInputStreamRead3(Object _Obj)
    throws Throwable
    {
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 242, "java.net.SocketInputStream"
                                                                   ,"read","",_Obj,true);
        int toReturn = 0;
        try
        {
            Class StreamClass = _Obj.getClass();
            java.lang.reflect.Method readMethod = StreamClass.getMethod("read",emptyClassArray);
            toReturn = ((Integer)readMethod.invoke(_Obj,emptyObjectArray)).intValue();
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            if((ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke read method for class java.net.SocketInputStream");
            }
            exceptionThrown(ex, 242, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 31, "", "");
        return toReturn;

    }//hookSocketInputStreamRead3

    /**
     * Reflective write(int). There is no result to capture; only whether invoke returns or throws
     * matters. All three write hooks use 243 on entry and 32 on exit.
     */
    public static void hookSocketOutputStreamWrite1(Object _Obj, int _Parm1)
    throws Throwable
    {
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 243, "java.net.SocketOutputStream"
                                                                   ,"write","",_Obj,true);
        try
        {
            Class StreamClass = _Obj.getClass();
            Class[] ParmClasses = new Class[1];
            ParmClasses[0] = Integer.TYPE;
            java.lang.reflect.Method writeMethod = StreamClass.getMethod("write",ParmClasses);
            Object[] ParmValues = new Object[1];
            // The int is boxed for invoke, which unboxes it again to match the int parameter
            // selected through Integer.TYPE.
            ParmValues[0] = new Integer(_Parm1);
            writeMethod.invoke(_Obj,ParmValues);
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            if((ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke write method for class java.net.SocketOutputStream");
            }
            exceptionThrown(ex, 243, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 32, "", "");
        return;

    }//hookSocketOutputStreamWrite1

    /**
     * Reflective write(byte[]). The lookup type comes from the array argument, as in
     * hookSocketInputStreamRead1.
     */
    public static void hookSocketOutputStreamWrite2(Object _Obj, byte[] _Parm1)
    throws Throwable
    {
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 243, "java.net.SocketOutputStream"
                                                                   ,"write","",_Obj,true);
        try
        {
            Class StreamClass = _Obj.getClass();
            Class[] ParmClasses = new Class[1];
            // A null _Parm1 fails here at getClass with NullPointerException, so write is never
            // invoked and the failure is reported under 243.
            ParmClasses[0] = _Parm1.getClass();
            java.lang.reflect.Method writeMethod = StreamClass.getMethod("write",ParmClasses);
            Object[] ParmValues = new Object[1];
            ParmValues[0] = _Parm1;
            writeMethod.invoke(_Obj,ParmValues);
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            if((ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke write method for class java.net.SocketOutputStream");
            }
            exceptionThrown(ex, 243, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 32, "", "");
        return;

    }//hookSocketOutputStreamWrite2

    /**
     * Reflective write(byte[], int, int). For example, write(buf, 0, 5) looks up {byte[].class,
     * int.class, int.class} and passes {buf, 0, 5}.
     */
    public static void hookSocketOutputStreamWrite3(Object _Obj, byte[] _Parm1, int _Parm2, int _Parm3)
    throws Throwable
    {
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 243, "java.net.SocketOutputStream"
                                                                   ,"write","",_Obj,true);
        try
        {
            Class StreamClass = _Obj.getClass();
            Class[] ParmClasses = new Class[3];
            ParmClasses[0] = _Parm1.getClass();
            ParmClasses[1] = Integer.TYPE;
            ParmClasses[2] = Integer.TYPE;
            java.lang.reflect.Method writeMethod = StreamClass.getMethod("write",ParmClasses);
            Object[] ParmValues = new Object[3];
            ParmValues[0] = _Parm1;
            // Boxed only so that invoke can pass them on; the looked-up method still receives
            // plain ints.
            ParmValues[1] = new Integer(_Parm2);
            ParmValues[2] = new Integer(_Parm3);
            writeMethod.invoke(_Obj,ParmValues);
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            if((ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke write method for class java.net.SocketOutputStream");
            }
            exceptionThrown(ex, 243, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 32, "", "");
        return;

    }//hookSocketOutputStreamWrite3

    /**
     * Wraps TransactionManager.rollback directly, using 264 for both methodEntry and
     * exceptionThrown, and reaches methodExit only after a normal return.
     */
    public static void hookTransactionManagerRollback(javax.transaction.TransactionManager _Obj)
    throws Throwable
    {

        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 264, "javax.transaction.TransactionManager"
                                                                   ,"rollback","",_Obj,true);
        try
        {
            _Obj.rollback();
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            exceptionThrown(ex, 264, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        InstrumentedMethodEntry ProbeReturn = methodExit(null, 39, "", "");

    }//hookTransactionManagerRollback

    /**
     * Creates a queue connection with no arguments. On success, the connection and the current
     * thread's stack from Collector go to processJmsConnectionFactoryCreateExit, in place of a
     * methodExit call.
     */
    public static Object hookFactoryCreateQueueConnection1(javax.jms.QueueConnectionFactory _Obj)
    throws Throwable
    {
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 140
                                                        ,"javax.jms.QueueConnectionFactory"
                                                        ,"createQueueConnection","",_Obj,true);
        Object toReturn = null;
        try
        {
            Class FactoryClass = _Obj.getClass();
           // Although _Obj is typed, the no-argument method is looked up on the runtime class and
           // invoked through reflection. The result is therefore an Object, and failures arrive
           // wrapped in InvocationTargetException.
           java.lang.reflect.Method getSessionMethod =
                                            FactoryClass.getMethod("createQueueConnection",emptyClassArray);
            toReturn = getSessionMethod.invoke(_Obj,emptyObjectArray);
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            if((ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                // Logged only for a failed lookup and only when exception logging is on. Every
                // failure, logged or not, still goes to exceptionThrown under 140.
                Collector.writeToLog("Unable to invoke createQueueConnection method for class javax.jms.QueueConnectionFactory");
            }
            exceptionThrown(ex, 140, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        // Runs in its own try. A failure here, including one from findStackForThisThread, which is
        // evaluated first as an argument, is passed to handleHookException and is not rethrown by
        // this method; the connection is then returned.
        try
        {
            processJmsConnectionFactoryCreateExit(_Obj, toReturn,
                   Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable t5)
        {
            handleHookException(t5);
        }
        // Returned as Object, so the caller must cast it back to the connection type.
        return toReturn;

    }//hookFactoryCreateQueueConnection1

    /**
     * Looks up createQueueConnection through the runtime classes of the two credentials. String is
     * final, so the lookup always asks for (String, String).
     */
    public static Object hookFactoryCreateQueueConnection2(javax.jms.QueueConnectionFactory _Obj
                                                          ,String _Username
                                                          ,String _Password)
    throws Throwable
    {
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 140
                                                        ,"javax.jms.QueueConnectionFactory"
                                                        ,"createQueueConnection","",_Obj,true);
        Object toReturn = null;
        try
        {
            Class FactoryClass = _Obj.getClass();
            Class[] ParmClasses = new Class[2];
            // A null username or password throws NullPointerException at getClass, so the factory
            // is never called; the failure is reported under 140 and rethrown.
            ParmClasses[0] = _Username.getClass();
            ParmClasses[1] = _Password.getClass();
            java.lang.reflect.Method getSessionMethod = FactoryClass.getMethod("createQueueConnection",ParmClasses);
            Object[] ParmObjects = new Object[2];
            ParmObjects[0] = _Username;
            ParmObjects[1] = _Password;
            toReturn = getSessionMethod.invoke(_Obj, ParmObjects);
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            if((ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke createQueueConnection method for class javax.jms.QueueConnectionFactory");
            }
            exceptionThrown(ex, 140, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        // Same post-processing as the no-argument variant. The credentials are not passed on; only
        // the factory, the connection and the stack are.
        try
        {
            processJmsConnectionFactoryCreateExit(_Obj, toReturn,
                   Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable t6)
        {
            handleHookException(t6);
        }
        return toReturn;

    }//hookFactoryCreateQueueConnection2


    /**
     * Boolean.TYPE selects getSession(boolean). The flag is boxed for invoke, so getSession(true)
     * and getSession(false) reach the same looked-up method with different values.
     */
    public static Object hookHttpServletRequestGetSession1(javax.servlet.http.HttpServletRequest _Obj
                                                          ,boolean _Create)
    throws Throwable
    {
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 219
                                                        ,"javax.servlet.http.HttpServletRequest"
                                                        ,"getSession","",_Obj,true);
        Object toReturn = null;
        try
        {
            Class RequestClass = _Obj.getClass();
            Class[] ParmClasses = new Class[1];
            ParmClasses[0] = Boolean.TYPE;
            java.lang.reflect.Method getSessionMethod = RequestClass.getMethod("getSession",ParmClasses);

            Object[] ParmValues = new Object[1];
            ParmValues[0] = new Boolean(_Create);
            // With _Create false, a request with no session returns null. That null is passed as
            // it is to processServletRequestGetSessionExit and then returned to the caller.
            toReturn = getSessionMethod.invoke(_Obj,ParmValues);
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            if((ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke getSession method for class javax.servlet.http.HttpServletRequest");
            }
            exceptionThrown(ex, 219, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        // The session and the current thread's stack go to post-processing. Its failures are
        // handed to handleHookException rather than rethrown here, so the caller still receives
        // the session.
        try
        {
            processServletRequestGetSessionExit(_Obj, toReturn,
                   Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable t6)
        {
            handleHookException(t6);
        }
        return toReturn;

    }//hookHttpServletRequestGetSession1

    /**
     * The no-argument getSession uses the shared empty arrays and reports under the same 219 as
     * the boolean form, so both variants are recorded alike.
     */
    public static Object hookHttpServletRequestGetSession2(javax.servlet.http.HttpServletRequest _Obj)
    throws Throwable
    {
        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 219
                                                        ,"javax.servlet.http.HttpServletRequest"
                                                        ,"getSession","",_Obj,true);
        Object toReturn = null;
        try
        {
            Class RequestClass = _Obj.getClass();
            java.lang.reflect.Method getSessionMethod = RequestClass.getMethod("getSession",emptyClassArray);

            toReturn = getSessionMethod.invoke(_Obj,emptyObjectArray);
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            if((ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke getSession method for class javax.servlet.http.HttpServletRequest");
            }
            exceptionThrown(ex, 219, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        try
        {
            processServletRequestGetSessionExit(_Obj, toReturn,
                   Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable t6)
        {
            handleHookException(t6);
        }
        return toReturn;

    }//hookHttpServletRequestGetSession2

    public static Object hookQueueConnectionCreateQueueSession(javax.jms.QueueConnection _Obj
                                                              ,boolean _Transacted
                                                              ,int _AcknowledgeMode)
    throws Throwable
    {
        // The only hook that logs its own entry. The message is built only when
        // Collector.LoggingEnabled is set, so the string concatenation is skipped otherwise.
        if (Collector.LoggingEnabled)
        {
            // Runs before methodEntry and outside the try. When logging is on, a null _Obj throws
            // NullPointerException here, and that failure is not passed to exceptionThrown.
            Collector.writeToLog("Entering HookMethods.hookQueueConnectionCreateQueueSession(OBI). ObjectClassName: " + _Obj.getClass().getName());
        }

        InstrumentedMethodEntry ProbeEntry = methodEntry(null, 151
                                                        ,"javax.jms.QueueConnection"
                                                        ,"createQueueSession","",_Obj,true);
        Object toReturn = null;
        try
        {
            Class ConnectionClass = _Obj.getClass();
            Class[] ParmClasses = new Class[2];
            ParmClasses[0] = Boolean.TYPE;
            // Boolean.TYPE and Integer.TYPE select createQueueSession(boolean, int). For example,
            // the call (true, 0) is passed as a new Boolean true and a new Integer 0.
            ParmClasses[1] = Integer.TYPE;
            java.lang.reflect.Method createQueueSessionMethod = ConnectionClass.getMethod("createQueueSession",ParmClasses);
            Object[] ParmObjects = new Object[2];
            ParmObjects[0] = new Boolean(_Transacted);
            ParmObjects[1] = new Integer(_AcknowledgeMode);
            toReturn = createQueueSessionMethod.invoke(_Obj, ParmObjects);
        }
        catch(Throwable t)
        {
            Throwable ex = t;
            if((ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to invoke createQueueSession method for class javax.jms.QueueConnection");
            }
            // Failures are reported under 151, the same number methodEntry received, before any
            // unwrapping.
            exceptionThrown(ex, 151, null);
            if(ex instanceof java.lang.reflect.InvocationTargetException)
            {
                java.lang.reflect.InvocationTargetException iTEx =
                    (java.lang.reflect.InvocationTargetException)ex;
                if (iTEx.getTargetException() != null) ex = iTEx.getTargetException();
            }
            throw(ex);
        }
        // Post-processing takes the connection, the new session and the thread's stack. A failure
        // there goes to handleHookException, and the session is still returned below.
        try
        {
            processJmsConnectionCreateSessionExit(_Obj, toReturn,
                   Collector.getCollector().findStackForThisThread());
        }
        catch(Throwable t2)
        {
            handleHookException(t2);
        }
        return toReturn;

    }//hookQueueConnectionCreateQueueSession

}
