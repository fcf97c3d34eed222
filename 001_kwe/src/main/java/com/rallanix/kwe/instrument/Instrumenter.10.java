package com.rallanix.kwe.instrument;

import com.rallanix.kwe.workanalysis.JavaLogger;
import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;
import com.rallanix.kwe.workanalysis.Logger;
import java.io.InputStream;
import java.util.HashMap;
import java.util.WeakHashMap;
import org.apache.bcel.Constants;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.generic.AASTORE;
import org.apache.bcel.generic.ACONST_NULL;
import org.apache.bcel.generic.ALOAD;
import org.apache.bcel.generic.ANEWARRAY;
import org.apache.bcel.generic.BIPUSH;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.CodeExceptionGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.DLOAD;
import org.apache.bcel.generic.DUP;
import org.apache.bcel.generic.FLOAD;
import org.apache.bcel.generic.ICONST;
import org.apache.bcel.generic.ILOAD;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.LLOAD;
import org.apache.bcel.generic.LineNumberGen;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.NEW;
import org.apache.bcel.generic.Type;

public class Instrumenter implements LogChangeInterestedParty {

    /**
     * This table is static, so it is shared by all instances. Both methods that add to it are
     * static synchronized.
     */
    private static  SavedClassTable allClasses = new SavedClassTable();

    private JavaClass cf = null;
    private ClassGen CG = null;
    private ConstantPoolGen CPG;
    private MyInstructionFactory Factory;
    private HashMap TagList;
    private static WeakHashMap     ClassImageLoaders;
    private static java.lang.reflect.Method FindLoadedClassMethod = null;




    /*
    * buildInstructionsToCreateParmArray - creates a list of instructions that allocates a new Object array
    * and stores all parameters into that array.  Primitive types are boxed into appropriate object wrappers.
    * The new array is left on the stack.
    *
    */
    private final InstructionList buildInstructionsToCreateParmArray(
                                        MethodGen _MG,
                                        MyInstructionFactory _Factory,
                                        HashMap _TagList,
                                        ConstantPoolGen _CPG) {
        InstructionList IL = new InstructionList();
        Type[] ArgTypes = _MG.getArgumentTypes();
        int iNumArgs = ArgTypes.length;

        // Keep the count within the range of a signed byte (BIPUSH).
        if( iNumArgs > 127 ) {
            iNumArgs = 127;
        } else if ( iNumArgs == 0 ) {
            // There is no point in building an object array that has no arguments, so
            // just return null.
            IL.append(new ACONST_NULL());
            return IL;
        }

        // JAVA specification says byte signed values can go from -128 to 127
        // so this short-circuits additional checks.  If larger values needed - see ICONST docs.
        if( iNumArgs <= 5 ) {
            IL.append(new ICONST(iNumArgs));
        } else {
            IL.append(new BIPUSH((byte)iNumArgs));
        }

        IL.append(new ANEWARRAY(_CPG.addClass("java.lang.Object")));
        // Parameters are read by slot, not by index. The slot advances by the size of each type,
        // while the array index i advances by one.
        int LocalVariableOffset = 1;
        // Non-static methods hold the this reference in local 0, so parameters start at 1.
        // There is no parameter '0' in a static method so we will use 0 as the un-shifted offset.
        if( _MG.isStatic() ) {
            LocalVariableOffset = 0;
        }
        for(int i = 0; i < iNumArgs; i++) {
            // This DUP keeps the array reference under the index and value. AASTORE consumes
            // array, index and value, which leaves the array on the stack for the next element and
            // for the caller.
            IL.append(new DUP());
            // ICONST covers indexes 0 to 5 and BIPUSH the rest. Indexes never pass 126 because of
            // the cap above.
            if( i<= 5 ) {
                IL.append(new ICONST(i));
            } else {
                IL.append(new BIPUSH((byte)i));
            }

            // The isPrimitiveClass check guards the switch, so the switch only handles primitive
            // cases and reference types go straight to ALOAD.
            if( isPrimitiveClass(ArgTypes[i]) ) {
                String WrapperClassName = null;
                Instruction LoadParmInstruction = null;
                switch(ArgTypes[i].getType()) {
                    case Constants.T_INT:
                    WrapperClassName = "java.lang.Integer";
                    LoadParmInstruction = new ILOAD(LocalVariableOffset);
                    break;
                    case Constants.T_BOOLEAN:
                    WrapperClassName = "java.lang.Boolean";
                    LoadParmInstruction = new ILOAD(LocalVariableOffset);
                    break;
                    case Constants.T_BYTE:
                    WrapperClassName = "java.lang.Byte";
                    LoadParmInstruction = new ILOAD(LocalVariableOffset);
                    break;
                    case Constants.T_CHAR:
                    WrapperClassName = "java.lang.Character";
                    LoadParmInstruction = new ILOAD(LocalVariableOffset);
                    break;
                    case Constants.T_DOUBLE:
                    WrapperClassName = "java.lang.Double";
                    // A double occupies two local slots, so the post-increment here plus the one
                    // at the end of the loop skips both. For an instance method (int, double,
                    // Object) the slots are 1, 2-3 and 4.
                    LoadParmInstruction = new DLOAD(LocalVariableOffset++);
                    break;
                    case Constants.T_FLOAT:
                    WrapperClassName = "java.lang.Float";
                    LoadParmInstruction = new FLOAD(LocalVariableOffset);
                    break;
                    case Constants.T_LONG:
                    WrapperClassName = "java.lang.Long";
                    // A long occupies two local slots, handled the same way as double.
                    LoadParmInstruction = new LLOAD(LocalVariableOffset++);
                    break;
                    case Constants.T_SHORT:
                    WrapperClassName = "java.lang.Short";
                    LoadParmInstruction = new ILOAD(LocalVariableOffset);
                    break;
                }

                // Box the primitive: new <Wrapper>, dup, load the parameter,
                // invokespecial <Wrapper>.<init>(primitive).
                IL.append(new NEW(_CPG.addClass(WrapperClassName)));
                IL.append(new DUP());
                IL.append(LoadParmInstruction);
                IL.append(_Factory.createInvoke(WrapperClassName, "<init>", Type.VOID,
                                     new Type[] {ArgTypes[i]}, Constants.INVOKESPECIAL));
            } else {
                IL.append(new ALOAD(LocalVariableOffset));
            }
            IL.append(new AASTORE());
            LocalVariableOffset++;

        }
        return IL;
    }

    /*
    * findMethodEntryHookPointForConstructor - returns the instruction following the last INVOKESPECIAL
    * in the list, or the start of the list if there is none.
    */
    private static InstructionHandle findMethodEntryHookPointForConstructor(InstructionList _IL) {
        InstructionHandle ReturnHandle = _IL.getStart();

        // Scan backwards for the last occurrence of INVOKESPECIAL.
        InstructionHandle CurrentInstructionHandle = _IL.getEnd();
        while(CurrentInstructionHandle != null) {
            Instruction NextInstruction = CurrentInstructionHandle.getInstruction();
            if( NextInstruction.getOpcode() == Constants.INVOKESPECIAL ) {
                // In a constructor the hook point follows the last INVOKESPECIAL. If that
                // INVOKESPECIAL is the final instruction, getNext gives null and null is returned.
                ReturnHandle = CurrentInstructionHandle.getNext();
                break;
            }
            CurrentInstructionHandle = CurrentInstructionHandle.getPrev();
        }

        return ReturnHandle;
    }

    /**
     * Log mask changes are ignored here. Each log call asks JavaLogger directly whether a level is
     * enabled.
     */
    public void loggingHasChanged(Logger _theLogger, int _CurrentLogMask) {}

    private void createBCELObjects() {
        // The BCEL objects are created once per instance. The factory shares the ClassGen constant
        // pool, so every constant it adds lands in the class being generated.
        if( CG == null ) {
            CG = new ClassGen(cf);
            CPG = CG.getConstantPool();
            TagList = new HashMap();
            Factory = new MyInstructionFactory(CPG, TagList);
        }
    }

    /*
    * redirectExceptionHandlers - for this method, find all the exception handlers, and if start/end/handler
    * equals _OldHandle, repoint to _NewHandle.
    */
    private static void redirectExceptionHandlers(
                                MethodGen _MG,
                                InstructionHandle _OldHandle,
                                InstructionHandle _NewHandle) {

        CodeExceptionGen[] AllExceptions = _MG.getExceptionHandlers();
        if( AllExceptions != null ) {
            for( int i = 0; i < AllExceptions.length; i++ ) {
                // Handles are compared by identity. Start, end and handler are checked separately,
                // so one entry can have several of them moved.
                if( AllExceptions[i].getStartPC() == _OldHandle ) {
                    AllExceptions[i].setStartPC(_NewHandle);
                }
                if( AllExceptions[i].getEndPC() == _OldHandle ) {
                    AllExceptions[i].setEndPC(_NewHandle);
                }
                if( AllExceptions[i].getHandlerPC() == _OldHandle ) {
                    AllExceptions[i].setHandlerPC(_NewHandle);
                }
            }
        }
    }


    private static int getLineNumber(InstructionHandle _InstrHandle, MethodGen _MG) {
        int iReturnLineNumber = 0;
        LineNumberGen[] ArrayOfLineNumbers = _MG.getLineNumbers();
        if( ArrayOfLineNumbers != null ) {
            for( int i=0; i < ArrayOfLineNumbers.length; i++) {
                InstructionHandle NextInstructionWithinLineNumber = ArrayOfLineNumbers[i].getInstruction();
                InstructionHandle NextInstructionWithinNextLineNumber = null;
                if( i < ArrayOfLineNumbers.length - 1) {
                    NextInstructionWithinNextLineNumber = ArrayOfLineNumbers[i + 1].getInstruction();
                }
                // This walks from the start instruction of this entry up to, but not including,
                // the start of the next one. For the last entry it runs to the end of the list
                // (null). The walk relies on entries being ordered by instruction position.
                while(NextInstructionWithinLineNumber != NextInstructionWithinNextLineNumber) {
                    if( NextInstructionWithinLineNumber == _InstrHandle ) {
                        iReturnLineNumber = ArrayOfLineNumbers[i].getSourceLine();
                        break;
                    }
                    NextInstructionWithinLineNumber = NextInstructionWithinLineNumber.getNext();
                }
                // A source line of 0 counts as not found, so the search goes on. If nothing
                // matches, 0 is returned.
                if( iReturnLineNumber > 0 )
                    break;
            }
        }
        return iReturnLineNumber;
    }




    private static synchronized boolean forceLoadClassFile(String _ClassName, ClassLoader _ClassLoader) {

        ClassLoader CurrentClassLoader = _ClassLoader;


        Class LoadedClass = null;
        if( FindLoadedClassMethod == null ) {
            try {
                // findLoadedClass is protected on ClassLoader, so it is reached by reflection. The
                // Method is cached in a static field, and this method is synchronized so the
                // lookup happens once.
                FindLoadedClassMethod = ClassLoader.class.getDeclaredMethod("findLoadedClass", new Class[]{String.class});
                FindLoadedClassMethod.setAccessible(true);
            } catch(NoSuchMethodException _Ex) {
                if( JavaLogger.getLogger(true).enabled(16) ) {
                    JavaLogger.getLogger(true).writeToLog("Exception " + _Ex.toString() +
                                " caught in Instrumenter.determineClassTypeByClassName");
                }
                return false;
            }
        }


        try {
            // This asks each loader up the parent chain whether it has already loaded the class.
            // The chain ends at a null parent.
            while( LoadedClass == null && CurrentClassLoader != null ) {
                LoadedClass = (Class)FindLoadedClassMethod.invoke(CurrentClassLoader, new Object[]{_ClassName});
                if( LoadedClass == null ) {
                    CurrentClassLoader = CurrentClassLoader.getParent();
                }
            }
        }catch(Exception _Ex) {
            if( JavaLogger.getLogger(true).enabled(16) ) {
                JavaLogger.getLogger(true).writeToLog("Exception " + _Ex.toString() +
                            " caught in Instrumenter.determineClassTypeByClassName");
                _Ex.printStackTrace(JavaLogger.getLogger(true).getPrintWriter());
            }
            // Don't bring the class loading to a halt, just bail on this one.
            return false;
        }


        if( LoadedClass == null ) {
            // For java.* classes that are not yet loaded, no class file is read and false is
            // returned.
            if( _ClassName.startsWith("java.") ) {
                if( JavaLogger.getLogger(true).enabled(2) ) {
                    JavaLogger.getLogger(true).writeToLog("Instrumenter.determineClassTypeByClassName was unable to load class " +
                                            _ClassName );
                }
                return false;
            }
            else {
                // Walk the class loader chain and see if one of the loaders can supply the class file's input stream.
                CurrentClassLoader = _ClassLoader;
                InputStream ClassFileInputStream = null;
                while( ClassFileInputStream == null && CurrentClassLoader != null ) {
                    // One image loader is kept per class loader. Keys are weak, so an entry can go
                    // once its class loader is unreachable.
                    ClassFileImageLoader ImageLoader = (ClassFileImageLoader)ClassImageLoaders.get(CurrentClassLoader);
                    if( ImageLoader == null ) {
                        ImageLoader = new ClassFileImageLoader(CurrentClassLoader);
                        ClassImageLoaders.put(CurrentClassLoader, ImageLoader);
                    }
                    ClassFileInputStream = ImageLoader.getInputStreamForClass(_ClassName);
                    if( ClassFileInputStream == null ) {
                        CurrentClassLoader = CurrentClassLoader.getParent();
                    }
                }
                if( ClassFileInputStream != null ) {
                    if( JavaLogger.getLogger(true).enabled(2) ) {
                        JavaLogger.getLogger(true).writeToLog("Instrumenter.determineClassTypeByClassName has found InputStream for class " + _ClassName);
                    }
                    return defineClassFileFromInputStream(_ClassName, ClassFileInputStream);
                } else {
                    if( JavaLogger.getLogger(true).enabled(2) ) {
                        JavaLogger.getLogger(true).writeToLog("Instrumenter.determineClassTypeByClassName was unable to load class " + _ClassName );
                    }
                    return false;
                }
            }
        } else {
            //it's already loaded...
            if( JavaLogger.getLogger(true).enabled(2) ) {
                JavaLogger.getLogger(true).writeToLog("Instrumenter.determineClassTypeByClassName has determined that class " + _ClassName + " was already loaded");
            }
            // An already loaded class is recorded from its Class object rather than parsed from a
            // class file.
            allClasses.defineNewClass(LoadedClass);
            return true;
        }
    }

    private static synchronized boolean defineClassFileFromInputStream(String _ClassName, InputStream _ClassFileInputStream) {
        // The class name is passed as the file name argument of ClassParser. Any parse failure
        // returns false rather than stopping class loading.
        ClassParser Parser = new ClassParser(_ClassFileInputStream, _ClassName);
        Logger theLogger = JavaLogger.getLogger(true);
        try {
            JavaClass cf = Parser.parse();
            allClasses.defineNewClass(cf);
        }catch(Exception _Ex) {
            if( theLogger.enabled(16) ) {
                theLogger.writeToLog("Exception " + _Ex.toString() + " caught in Instrumenter.determineClassType");
                _Ex.printStackTrace(theLogger.getPrintWriter());
            }
            // Don't bring the class loading to a halt, just bail on this one.
            return false;
        }

        return true;
    }

}
