/*
 * Static hooks that instrumented code calls when a method is entered or left and when tracked
 * objects or arrays are allocated. Each hook gets the shared Collector through
 * Collector.getCollector(). Entry hooks first look up an InstrumentedStack through
 * findStackForThisThread and pass it to Collector.methodEntry. The allocation hooks work out a
 * byte size and pass it to Collector.saveObjectOfClass. The entry overloads differ only in what
 * they forward: receiver, preformatted argument text, argument array, indirect flag, and a boolean
 * that the ForceTimings variants set to true. Most hooks catch every Throwable and send it to
 * handleHookException, so a failure in the collector does not reach the instrumented method.
 */
package com.rallanix.kwe.workanalysis;

import java.lang.reflect.Array;

/**
 * Only static members, and the class is abstract, so callers reach it as a plain set of hook
 * functions and never through an instance.
 */
public abstract class HookMethods
{
    /**
     * Zero-length arrays have no slots to write, so one shared instance can stand in for an empty
     * array anywhere in the class.
     */
    private final static Class[] emptyClassArray = new Class[0];
    /**
     * The single slot is filled with Boolean.TYPE by the static initializer below. The array
     * reference is final but its contents are not, so any later write would change it for every
     * user of the field.
     */
    private final static Class[] boolClassArray = new Class[1];
    /**
     * Filled by the static initializer with a Boolean holding false. Like boolClassArray, this
     * shared array can still have its slot overwritten.
     */
    private final static Object[] falseObjectArray = new Object[1];
    private static Object[] DummyMethodParms = new Object[0];
    private static final String Blanks = "                                                                                                            ";

    private final static Object[] emptyObjectArray = new Object[0];
    private final static int[] GETSESSION_METHODTYPE_INT_ARRAY = new int[] {219};

    /**
     * Logs only when Collector.LoggingEnabledExceptions is set, so with that flag off a caught
     * hook exception leaves no trace. The method catches any Throwable raised while logging and
     * prints a fixed line to standard output instead, so it never throws itself. Because of this,
     * every hook's catch block can call it without wrapping it in another try.
     */
    private static void handleHookException(Throwable _e){
        try{
            if (Collector.LoggingEnabledExceptions) {
                Collector.writeToLog ("Exception caught in handleHookException: " + Collector.getStringForObject(_e));
                Collector.printStackTraceToLog (_e);
            }
        } catch(Throwable _Ex){
            System.out.println("Exception caught by HookMethods.handleHookException - original exception cannot be logged");
        }
    }

    /**
     * Runs once when the class is initialised, before any hook can run, so the two one-slot arrays
     * above are always filled by the time they could be read.
     */
    static
    {
        boolClassArray[0] = Boolean.TYPE;
        falseObjectArray[0] = new Boolean(false);
    }

    // Creates and Returns a String of Containing the String Values of each of the
    // Argument Values Passed
    protected static String createStringFromObjectArray(Object[] _Arguments,
                                                        InstrumentedStack _CurrentStack) {
        // Output is the arguments joined by commas. Numbers and Booleans appear bare, and other
        // objects appear in double quotes. For example, arguments {5, "ab", null, a com.x.Foo}
        // with ToStringIsSafeToUse false produce 5,"ab",<LC_NULL text>,"com.x.Foo". A null array
        // yields only the LC_NULL text.
        StringBuffer SB = new StringBuffer();
        try {
            if (_Arguments != null) {
                //Watch for re-entrancy while the argument values are being read
                if (!_CurrentStack.gettingMethodArgumentsOnThisThread()) {
                    // Setting the flag before any argument is converted means that a conversion
                    // which calls back into this method sees it set. That nested call then returns
                    // the LC_UNKNOWN text instead of recursing into the arguments again.
                    _CurrentStack.setGettingMethodArgumentsOnThisThread(true);
                    int iNumArgs = _Arguments.length;
                    //Process the Arguments
                    for (int i = 0; i < iNumArgs; i++) {
                        // A separator is added before every argument after the first, provided the
                        // text built so far is non-empty, so the result never starts with a comma.
                        if (SB.length() > 0) {
                            SB.append(",");
                        }
                        Object NextArgument = _Arguments[i];
                        if (NextArgument != null) {
                            // Numbers and Booleans always go through getStringForObject, whatever
                            // ToStringIsSafeToUse says, and are left unquoted.
                            if ((NextArgument instanceof Number) ||
                                (NextArgument instanceof Boolean)) {
                                SB.append(Collector.getStringForObject(
                                        NextArgument));
                            } else {
                                String ArgumentClassName = NextArgument.getClass().
                                        getName();
                                //The ToString Method for Certain Classes May be Unsafe to Use
                                //Check Here (In Collector) to Not Use ToString for Certain
                                //Classes if Necessary
                                StringBuffer TempSB = new StringBuffer();
                                TempSB.append("\"");
                                // The test is a prefix match on the runtime class name, so
                                // java.lang.StringBuffer and java.lang.StringBuilder also get
                                // their text written. Every other class is written as its class
                                // name only, unless the collector allows toString.
                                if (Collector.getCollector().ToStringIsSafeToUse
                                    ||
                                    ArgumentClassName.startsWith("java.lang.String")) {

                                    TempSB.append(Collector.getStringForObject(
                                            NextArgument));
                                } else {
                                    TempSB.append(ArgumentClassName);
                                }
                                TempSB.append("\"");
                                SB.append(TempSB.toString());
                            }
                        } else {
                            SB.append(Texts.getString("LC_NULL"));
                        }
                    }
                    // Reached only after the loop has finished, so the next call on this stack
                    // formats its arguments again instead of reporting LC_UNKNOWN.
                    _CurrentStack.setGettingMethodArgumentsOnThisThread(false);
                } else {
                    SB.append(Texts.getString("LC_UNKNOWN"));
                }
            } else {
                SB.append(Texts.getString("LC_NULL"));
            }
        } catch (Throwable _Ex) {
            // With exception logging on, any partial text is discarded and the result becomes the
            // LC_UNKNOWN text. With it off, whatever was appended before the failure is returned
            // as is.
            if (Collector.LoggingEnabledExceptions) {
                Collector.writeToLog("Caught exception " + _Ex.toString() +
                                     " in HookMethods.createStringFromObjectArray()");
                Collector.printStackTraceToLog(_Ex);
                SB.setLength(0);
                SB.append(Texts.getString("LC_UNKNOWN"));
            }
        }
        return SB.toString();
    }

    // Method Used for the Recording of New Object Creation
    // Called at Object Creations of Interest (if the Object's Class Is Interesting)
    public static void newObjectCreated(Object _NewObject,
                                        int _TrackedClassIndex,
                                        String _AllocatingClassName,
                                        String _AllocatingMethodName,
                                        String _AllocatingMethodSignature,
                                        int _LineNumber) {

        // Records the object with a size of 0, unlike the array hooks, which compute a byte count.
        // If getCollector() returns null, nothing is recorded.
        Class TheClass = _NewObject.getClass();
        Collector theCollector = Collector.getCollector();
        if (theCollector != null) {
            theCollector.saveObjectOfClass(
                    TheClass,
                    _NewObject,
                    _TrackedClassIndex,
                    _AllocatingClassName,
                    _AllocatingMethodName,
                    _AllocatingMethodSignature,
                    _LineNumber,
                    0);
        }
    }

    // Method Used for the Recording of New Object Creation
    // Called at Object Creations of Interest (if the Object's Class Is Interesting)
    public static void newMultiDimensionalObjectArrayCreated(Object _NewObject,
                                                             String _ClassName,
                                                             int _TrackedClassIndex,
                                                             String _AllocatingClassName,
                                                             String _AllocatingMethodName,
                                                             String _AllocatingMethodSignature,
                                                             int _LineNumber)
    {
            // Called before the try block, as in the other array hooks, so it runs even when the
            // recording below fails.
            heapAllocExit();
            try
            {
                Class ObjectClass = _NewObject.getClass();

                // Determine Object Array Size
                int TotalSize = 0;
                // A non-array object takes none of the branches below and is not recorded by this
                // hook.
                if (ObjectClass.isArray()) {

                    Class ComponentType = ObjectClass.getComponentType();
                    boolean IsPrimitiveType = false;
                    // Determine Total Size of the Array of Primitives
                    if (ComponentType.isPrimitive()) {
                        IsPrimitiveType = true;
                        // The primitive size comes from TrackedClass per element. For example, a
                        // 10-element array records 10 times getSizeRequiredForField of its
                        // component type.
                        TotalSize = Array.getLength(_NewObject) *
                            TrackedClass.getSizeRequiredForField(ComponentType);
                    } else {
                        // Array of Objects: 4 bytes per reference
                        TotalSize = Array.getLength(_NewObject) * 4;
                    }
                    // Save the Array of Objects
                    Collector theCollector = Collector.getCollector();

                    // The outer array is saved before its elements, so even if a nested call
                    // fails, the outer record stays and only the remaining rows are lost.
                    theCollector.saveObjectOfClass(ObjectClass,
                                                   _NewObject,
                                                   _TrackedClassIndex,
                                                   _AllocatingClassName,
                                                   _AllocatingMethodName,
                                                   _AllocatingMethodSignature,
                                                   _LineNumber,
                                                   TotalSize);

                    // If the Arrays Component Type is an Array, Then All Arrays Within
                    // This Array Must Be Flagged As Having The Same Type
                    // Get the ClassName without the [] for the Type
                    if ((!IsPrimitiveType) && ComponentType.isArray() &&
                        _ClassName.endsWith("[]")) {

                        // Dropping the trailing two characters removes one "[]", so "Foo[][]"
                        // becomes "Foo[]". The endsWith check above guarantees those two
                        // characters are there.
                        String NewClassName = _ClassName.substring(0,
                                _ClassName.length() - 2);
                        int HeapAnalysisIndex = theCollector.
                            getClassHeapAnalysisIndex(NewClassName);

                        // Skip any occurrence where there is no heap analysis index
                        // for the new name
                        if (HeapAnalysisIndex >= 0) {
                            for (int i = 0, ArrayLength = Array.getLength(
                                    _NewObject); i < ArrayLength; i++) {
                                Object NextArrayObject = Array.get(_NewObject,
                                        i);
                                // Rows left null, such as those of new int[3][], are skipped
                                // because there is nothing to record.
                                if (NextArrayObject != null) {
                                    newMultiDimensionalObjectArrayCreated(
                                            NextArrayObject,
                                            NewClassName,
                                            HeapAnalysisIndex,
                                            _AllocatingClassName,
                                            _AllocatingMethodName,
                                            _AllocatingMethodSignature,
                                            _LineNumber);
                                }

                            }
                        }
                    }

                }
            } catch (Throwable _Ex) {
                // Any failure in the size calculation, the save or the recursion ends this call
                // quietly. It is logged only when exception logging is on and never reaches the
                // allocating code.
                if (Collector.LoggingEnabledExceptions) {
                    Collector.writeToLog("Exception " + Collector.getStringForObject(_Ex) +
                                         " caught in HookMethods.newMultiDimensionalObjectArrayCreated");
                    Collector.printStackTraceToLog(_Ex);
                }
            }
        }

        // Method Used for the Recording of New Object Array Creation
        // Called at Object Array Creations of Interest (if the Object's Class Is Interesting)
        public static void newObjectArrayCreated(Object _NewObject,
                                                 int _TrackedClassIndex,
                                                 int _ArraySize,
                                                 String _AllocatingClassName,
                                                 String _AllocatingMethodName,
                                                 String _AllocatingMethodSignature,
                                                 int _LineNumber) {
            // Unlike newMultiDimensionalObjectArrayCreated, the length comes from the caller, not
            // from the array. The size is 4 bytes per reference, so _ArraySize 10 records 40
            // bytes.
            heapAllocExit();
            Class TheClass = _NewObject.getClass();
            Collector theCollector = Collector.getCollector();
            if (theCollector != null) {
                theCollector.saveObjectOfClass(
                        TheClass,
                        _NewObject,
                        _TrackedClassIndex,
                        _AllocatingClassName,
                        _AllocatingMethodName,
                        _AllocatingMethodSignature,
                        _LineNumber,
                        4 * _ArraySize);
            }
        }

        // Method used for the recording of new primitive array creation
        // Called at object array creations of interest (if the object's class is interesting)
        public static void newPrimitiveArrayCreated(Object _NewObject,
                                                    int _TrackedClassIndex,
                                                    int _ArraySize,
                                                    int _Type,
                                                    String _AllocatingClassName,
                                                    String _AllocatingMethodName,
                                                    String _AllocatingMethodSignature,
                                                    int _LineNumber) {
            // The byte size is getSizeOfPrimitiveType for the caller's _Type code times
            // _ArraySize. The element type is taken from _Type, not from the array's runtime
            // class.
            heapAllocExit();
            Class TheClass = _NewObject.getClass();
            Collector theCollector = Collector.getCollector();
            if (theCollector != null) {
                theCollector.saveObjectOfClass(
                        TheClass,
                        _NewObject,
                        _TrackedClassIndex,
                        _AllocatingClassName,
                        _AllocatingMethodName,
                        _AllocatingMethodSignature,
                        _LineNumber,
                        TrackedClass.getSizeOfPrimitiveType(_Type) *
                        _ArraySize);
            }
        }


        /**
         * Forwards to the five-argument methodEntry with a null thread and method type 0, and
         * drops the returned entry. Each call should be matched by a later indirectCallExit, which
         * closes whatever is then on top of the stack.
         */
        public static void indirectCallEntry(String _ClassName,
                                             String _MethodName,
                                             String _MethodSignature) {
            methodEntry(null /*_TheThread*/,
                        0 /*_MethodType*/,
                        _ClassName,
                        _MethodName,
                        _MethodSignature);
        }

        // Exits the method on top of this thread's stack, as entered by indirectCallEntry
        public static void indirectCallExit() {

            try {
                // Uses the no-argument findStackForThisThread(), unlike the entry hooks, which
                // pass a thread. The stack found here is the one whose top entry gets closed.
                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack =
                        theCollector.findStackForThisThread();
                // The exit is built from the top entry's own class and method names, so it closes
                // whatever was pushed last. Any entry pushed after indirectCallEntry must already
                // be exited, or the wrong entry is closed.
                InstrumentedMethodEntry TopEntry = ThreadStack.getTopEntry();
                // Passed with no return object, a delay type of 1 and false for the exception
                // flag, so the exit is recorded as a normal return.
                methodExit(null /*_ReturnObj*/,
                           1 /*_DelayType*/,
                           TopEntry.ClassName,
                           TopEntry.MethodName,
                           ThreadStack,
                           false /*_IsException*/
                );
            } catch (Throwable e) {
                // A missing collector, stack or top entry ends up here, and the call returns
                // without recording an exit.
                handleHookException(e);
            }
        }

        // Called when an instrumented method begins; pushes an entry onto the thread's call stack
        public static InstrumentedMethodEntry methodEntry(Thread _TheThread,
                int _MethodType,
                String _ClassName,
                String _MethodName,
                String _MethodParms) {
            // Stays null when the collector gives no entry or when any step throws, so callers
            // must allow for a null return.
            InstrumentedMethodEntry IEntry = null;

            try {
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(
                            "Entering HookMethods.methodEntry(ISSS). ClassName: " +
                            _ClassName + " MethodName: " + _MethodName);
                }

                Collector theCollector = Collector.getCollector();
                // The stack is looked up before the entry is created because Collector.methodEntry
                // takes it as a parameter and needs it to place the new entry.
                InstrumentedStack ThreadStack =
                        theCollector.findStackForThisThread(_TheThread);
                boolean _IsIndirect = false;
                // This overload passes no receiver, an empty argument string, false for the
                // indirect flag, false where the ForceTimings variants pass true, and no argument
                // array. The other overloads change only these positions.
                IEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName,
                                                  _MethodParms, null,
                                                  ThreadStack, "", _IsIndirect, null, false, null);

                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(
                            "Exiting  HookMethods.methodEntry(ISSS). ClassName: " +
                            _ClassName + " MethodName: " + _MethodName);
                }

            } catch (Throwable _e) {
                handleHookException(_e);
            }
            return IEntry;
        }

        /**
         * Adds the receiver object to the five-argument form. The collector receives it, and it is
         * also attached to the returned entry.
         */
        public static InstrumentedMethodEntry methodEntry(Thread _TheThread,
                int _MethodType,
                String _ClassName,
                String _MethodName,
                String _MethodParms,
                Object _Obj) {
            InstrumentedMethodEntry IEntry = null;
            try
            {
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(
                            "Entering HookMethods.methodEntry(ISSSO). ClassName: " +
                            _ClassName + " Method: " + _MethodName);
                }

                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack =
                    theCollector.findStackForThisThread(_TheThread);
                boolean _IsIndirect = false;
                IEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName,
                                                  _MethodParms, _Obj,
                                                  ThreadStack, "", _IsIndirect, null, false, null);
                // Tracking and the token are applied only when the collector actually created an
                // entry. A null receiver is never tracked or stored.
                if (IEntry != null) {
                    if (theCollector.ObjectTrackingIsEnabled) {
                        if (_Obj != null) {
                            // Tracking happens only while the collector's ObjectTrackingIsEnabled
                            // flag is set, and is checked again on each call.
                            IEntry.trackObject(_Obj);
                        }
                    }
                    // The token is set whether or not tracking is enabled, so a later step can
                    // read the receiver from the entry even with tracking off.
                    if (_Obj != null)
                        IEntry.Token = _Obj;
                }

                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(
                            "Exiting  HookMethods.methodEntry(ISSSO). ClassName: " +
                            _ClassName + " Method: " + _MethodName);
                }

            }
            catch(Throwable e)
            {
                handleHookException(e);
            }
            return IEntry;
        }

        /**
         * Same as the six-argument methodEntry, except that it passes true in the eleventh
         * position of Collector.methodEntry, where methodEntry passes false.
         */
        public static InstrumentedMethodEntry methodEntryForceTimings(Thread _TheThread,
                                                                      int _MethodType,
                                                                      String _ClassName,
                                                                      String _MethodName,
                                                                                   String _MethodParms,
                                                                                           Object _Obj)

        {
            InstrumentedMethodEntry IEntry = null;
            try
            {
                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Entering HookMethods.methodEntryForceTimings(TISSSO). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);

                boolean _IsIndirect = false;
                // Positional order: thread, method type, class, method, parameter descriptor,
                // receiver, stack, argument text, indirect flag, a null slot, the true flag, and
                // the argument array, which is null here.
                IEntry = theCollector.methodEntry (_TheThread,
                                                   _MethodType,
                                                   _ClassName,
                                                   _MethodName,
                                                   _MethodParms,
                                                   _Obj,
                                                   ThreadStack,
                                                   "",
                                                   _IsIndirect,
                                                   null,
                                                   true,
                                                   null);//null _MethodArgumentsObjectArray
                if (IEntry != null) {
                    if (theCollector.ObjectTrackingIsEnabled)
                    {
                        if (_Obj != null) {
                            IEntry.trackObject (_Obj);
                        }
                    }

                    if (_Obj != null)
                        IEntry.Token = _Obj;
                }

                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Exiting  HookMethods.methodEntryForceTimings(TISSSO). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

            }
            catch(Throwable e)
            {
                handleHookException(e);
            }
            return IEntry;
        }
        /**
         * Same as the six-argument methodEntry, except that the caller chooses the indirect flag
         * instead of it always being false.
         */
        public static InstrumentedMethodEntry methodEntry(Thread _TheThread,
                                                                   int _MethodType,
                                                                   String _ClassName,
                                                                   String _MethodName,
                                                                   String _MethodParms,
                                                                   Object _Obj,
                                                                   boolean _IsIndirect)
        {
            InstrumentedMethodEntry IEntry = null;
            try
            {
                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Entering HookMethods.methodEntry(ISSSOB). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);

                // The caller's _IsIndirect value goes to the collector unchanged. The argument
                // text is still empty and there is no argument array.
                IEntry = theCollector.methodEntry(_TheThread,
                        _MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack,
                        "", _IsIndirect, null, false, null);
                //Null Used For Arguments
                if(IEntry != null)
                {
                    // The nested ifs without braces mean a null receiver skips tracking only. The
                    // token assignment below is a separate statement that is not controlled by
                    // this test.
                    if(theCollector.ObjectTrackingIsEnabled)
                        if(_Obj != null)
                            IEntry.trackObject(_Obj);
                    if(_Obj != null)
                        IEntry.Token = _Obj;
                }

                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Exiting  HookMethods.methodEntry(ISSSOB). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

            }
            catch(Throwable e)
            {
                handleHookException(e);
            }
            return IEntry;
        }

        /**
         * Returns only whether an entry was created, so the caller cannot reach the entry itself.
         * It passes the argument array through and sets true in the eleventh position.
         */
        public static boolean methodEntryForceTimings(Thread _TheThread,
                                                      int _MethodType,
                                                      String _ClassName,
                                                      String _MethodName,
                                                      String _MethodParms,
                                                      Object _Obj,
                                                          Object[] _Arguments)
        {
            InstrumentedMethodEntry IEntry = null;
            try
            {
                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Entering HookMethods.methodEntryForceTimings(ISSSOO[]). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }
                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
                boolean _IsIndirect = false;
                // The same _Arguments array goes to the collector as the last parameter and,
                // below, is also tracked element by element.
                IEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, "", _IsIndirect, null, true, _Arguments);
                if(IEntry != null)
                {
                    if(theCollector.ObjectTrackingIsEnabled)
                    {
                        if(_Obj != null)
                            IEntry.trackObject(_Obj);
                        // Tracks the argument objects as well as the receiver, but only while
                        // object tracking is on. A null array is not passed to trackObjects.
                        if(_Arguments != null)
                            IEntry.trackObjects(_Arguments);
                    }
                    if(_Obj != null)
                        IEntry.Token = _Obj;
                }
                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Exiting  HookMethods.methodEntryForceTimings(ISSSOO[]). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

            }
            catch(Throwable e)
            {
                handleHookException(e);
            }
            // Returns false both when the collector gave no entry and when an exception was caught
            // before one was created.
            return IEntry != null;
        }

        /**
         * Same as the seven-argument methodEntryForceTimings that takes an array, but with false
         * in the eleventh position. It also returns true only when an entry was created.
         */
        public static boolean methodEntry(Thread _TheThread,
                                                   int _MethodType,
                                                   String _ClassName,
                                                   String _MethodName,
                                                   String _MethodParms,
                                                   Object _Obj,
                                                   Object[] _Arguments)
        {
            InstrumentedMethodEntry IEntry = null;
            try
            {
                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Entering HookMethods.methodEntry(ISSSOO[]). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }
                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
                boolean _IsIndirect = false;
                IEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, "", _IsIndirect, null, false, _Arguments);
                if(IEntry != null)
                {
                    if(theCollector.ObjectTrackingIsEnabled)
                    {
                        if(_Obj != null)
                            IEntry.trackObject(_Obj);
                        // As in the ForceTimings variant, argument objects are tracked only while
                        // tracking is on. The receiver and the arguments are tracked
                        // independently.
                        if(_Arguments != null)
                            IEntry.trackObjects(_Arguments);
                    }
                    if(_Obj != null)
                        IEntry.Token = _Obj;
                }

                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Exiting  HookMethods.methodEntry(ISSSOO[]). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }
            }
            catch(Throwable e)
            {
                handleHookException(e);
            }
            return IEntry != null;
        }

        /**
         * Takes both a preformatted argument string and the argument array and forwards both. Only
         * the receiver is tracked here; the array's elements are not.
         */
        public static InstrumentedMethodEntry methodEntry(Thread _TheThread,
                int _MethodType,
                String _ClassName,
                String _MethodName,
                                                    String _MethodParms,
                                                            Object _Obj,
                                                            String _Arguments,
                                                                   Object[] _MethodArgumentObjectArray)
        {
            InstrumentedMethodEntry IEntry = null;
            try
            {
                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Entering HookMethods.methodEntry(ISSSOS). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
                final boolean _IsIndirect = false;
                // The argument text takes the eighth position instead of the empty string the
                // shorter overloads use, and the array fills the last position.
                IEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName,
                        _MethodName, _MethodParms,
                        _Obj,
                        ThreadStack, _Arguments,
                        _IsIndirect, null,
                        false,
                        _MethodArgumentObjectArray);
                if(IEntry != null)
                {
                    if(theCollector.ObjectTrackingIsEnabled)
                        if(_Obj != null)
                            IEntry.trackObject(_Obj);
                    if(_Obj != null)
                        IEntry.Token = _Obj;
                }

                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Exiting  HookMethods.methodEntry(ISSSOS). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

            }
            catch(Throwable e)
            {
                handleHookException(e);
            }
            return IEntry;
        }

        /**
         * String-argument form with true in the eleventh position and no argument array.
         */
        public static InstrumentedMethodEntry methodEntryForceTimings(Thread _TheThread,
                                                                           int _MethodType,
                                                                           String _ClassName,
                                                                           String _MethodName,
                                                                           String _MethodParms,
                                                                                   Object _Obj,
                                                                                   String _Arguments)

        {
            InstrumentedMethodEntry IEntry = null;
            try
            {
                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Entering HookMethods.methodEntry(ISSSOS). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
                // The indirect flag is passed as a literal false and the argument array as null.
                // Only the argument text and the receiver vary with the caller.
                IEntry = theCollector.methodEntry (_TheThread,
                                                   _MethodType,
                                                   _ClassName,
                                                   _MethodName,
                                                   _MethodParms,
                                                   _Obj,
                                                   ThreadStack,
                                                   _Arguments,
                                                   false,
                                                   null,
                                                   true,
                                                   null);
                //null _MethodArgumentObjectArray
                if(IEntry != null)
                {
                    if(theCollector.ObjectTrackingIsEnabled)
                        if(_Obj != null)
                            IEntry.trackObject(_Obj);
                    if(_Obj != null)
                        IEntry.Token = _Obj;
                }

                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Exiting  HookMethods.methodEntry(ISSSOS). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

            }
            catch(Throwable e)
            {
                handleHookException(e);
            }
            return IEntry;
        }
        /**
         * String-argument form in which the caller chooses the indirect flag. The eleventh
         * position is false and no argument array is passed.
         */
        public static InstrumentedMethodEntry methodEntry(Thread _TheThread,
                int _MethodType,
                String _ClassName,
                String _MethodName,
                String _MethodParms,
                Object _Obj,
                String _Arguments,
                boolean _IsIndirect)
        {
            InstrumentedMethodEntry IEntry = null;
            try
            {
                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Entering HookMethods.methodEntry(ISSSOSB). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
                // The argument text and indirect flag go straight through. The tenth and last
                // positions are null, as in every overload here except the array-taking ones.
                IEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, _Arguments, _IsIndirect, null, false, null);
                //Null Used For _MethodArgumentObjectArray
                if(IEntry != null)
                {
                    if(theCollector.ObjectTrackingIsEnabled)
                        if(_Obj != null)
                            IEntry.trackObject(_Obj);
                    if(_Obj != null)
                        IEntry.Token = _Obj;
                }

                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Exiting  HookMethods.methodEntry(ISSSOSB). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

            }
            catch(Throwable e)
            {
                handleHookException(e);
            }
            return IEntry;
        }

        /**
         * Identical to the preceding overload except for true in the eleventh position of
         * Collector.methodEntry.
         */
        public static InstrumentedMethodEntry methodEntryForceTimings(Thread _TheThread,
                                                                           int _MethodType,
                                                                           String _ClassName,
                                                                           String _MethodName,
                                                                           String _MethodParms,
                                                                                   Object _Obj,
                                                                                   String _Arguments,
                                                                                   boolean _IsIndirect)
        {
            InstrumentedMethodEntry IEntry = null;
            try
            {
                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Entering HookMethods.methodEntry(ISSSOSB). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }

                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
                // Same argument order as the previous overload, with only the eleventh position
                // changed to true.
                IEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, _Arguments, _IsIndirect, null, true, null);
                //Null Used For _MethodArgumentObjectArray
                if(IEntry != null)
                {
                    if(theCollector.ObjectTrackingIsEnabled)
                        if(_Obj != null)
                            IEntry.trackObject(_Obj);
                    // The token is set for any non-null receiver, even when the tracking flag is
                    // off, matching every other entry overload.
                    if(_Obj != null)
                        IEntry.Token = _Obj;
                }

                if (Collector.LoggingEnabled)
                {
                    Collector.writeToLog ("Exiting  HookMethods.methodEntry(ISSSOSB). ClassName: " + _ClassName +
                                          " Method: " + _MethodName);
                }
            }
            catch(Throwable e)
            {
                handleHookException(e);
            }
            return IEntry;
        }

    }
