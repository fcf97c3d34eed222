package com.rallanix.kwe.instrument;

import com.rallanix.kwe.controlfileparser.ClassTypeDef;
import com.rallanix.kwe.controlfileparser.ParseException;
import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;
import com.rallanix.kwe.workanalysis.Logger;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.WeakHashMap;
import org.apache.bcel.Constants;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ACONST_NULL;
import org.apache.bcel.generic.ALOAD;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.BIPUSH;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.DUP;
import org.apache.bcel.generic.IFEQ;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.SIPUSH;
import org.apache.bcel.generic.Type;

public class Instrumenter implements LogChangeInterestedParty{

	private Logger logger;
	
	/**
	 * Each hook array is {opcode, owner class, method name, descriptor}. A descriptor that does
	 * not exactly match the HookMethods method causes NoSuchMethodError when the instrumented code
	 * runs.
	 */
	private static final String[] TRANMGRRESUMEENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] TRANMGRRESUMEEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaTranmgrResumeExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] TRANMGRROLLBACKENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		  "Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] TRANMGRROLLBACKEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaTranmgrRollbackExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] TRANREGISTERENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] TRANREGISTEREXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaTranRegisterExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] TRANROLLBACKENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		  "Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] TRANROLLBACKEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaTranRollbackExit",
		"(Ljava/lang/Object;)V"};

	private static final String[] USERTRANBEGINENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] USERTRANBEGINEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaUsertranBeginExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] USERTRANCOMMITENTRY = {	
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] USERTRANCOMMITEXIT = {	
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaUsertranCommitExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] USERTRANROLLBACKENTRY = {	
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"methodEntry",
		"(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/Object;[Ljava/lang/Object;)Z"};
	private static final String[] USERTRANROLLBACKEXIT = {	
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"jtaUsertranRollbackExit",
		"(Ljava/lang/Object;)V"};

	private static final String[] CTGOPENCALLENTRY = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"ctgOpenEntry",
		"(ILjava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/String;Ljava/lang/Object;)Z"};	
	private static final String[] CTGOPENCALLEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"ctgOpenExit",
		"(Ljava/lang/Object;)V"};
	private static final String[] CTGFLOWCALLENTRY = {	
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"ctgFlowEntry",
		"(ILjava/lang/String;Ljava/lang/String;"+
		"Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Z"};
	private static final String[] CTGFLOWCALLEXIT = {
		"invokestatic",
		"com.rallanix.kwe.workanalysis.HookMethods",
		"ctgFlowExit",
		"(Ljava/lang/Object;)V"};

	/**
	 * Each row is {calling class, method called, its descriptor, class that should allocate the
	 * object}.
	 */
	private static final String[][] HEAP_ALLOCATION_METHOD_CALLS = {
		 {"java.lang.StringBuffer", // CLASS_THAT_CALLED_OTHER_CLASS
		  "toString",           // METHOD_FOR_OTHER_CLASS
		  "()Ljava/lang/String;", // SIGNATURE_OF_METHOD_FOR_OTHER_CLASS
		  "java.lang.String"}  // NAME_OF_CLASS_WHO_SHOULD_ALLOCATE_OBJECT
	};

	private static SavedClassTable allClasses = new SavedClassTable();
	private static Instrumenter TheOnlyInstrumenter = null;

	/**
	 * Used to store Class objects for those classes that were forced to be loaded
	 * using the classForname infrastructure
	 */
	private static Hashtable ForcedLoadedClasses = new Hashtable();

	private static boolean InstrumentationInProgress = false; // paranoid flag to make sure that only
														  // one instrumentation is active at a time
																											
	private int ClassIndex = -1;

	private InstrumentationChooser Chooser;

	private ParsedControlFile ControlFile;
	
	
	public static final String INSTRUMENTED_STACK_CURRENT_DEPTH_VARIABLE_NAME = "__KWEStackDepth";
	private static boolean CurrentDepthVariableDefinedInThreadClass = true;

	
	private static final String NewObjectCreatedSignature = "(Ljava/lang/Object;"+
													 "ILjava/lang/String;"+
													 "Ljava/lang/String;"+
													 "Ljava/lang/String;"+
													 "I)V";
	private static final String newObjectArrayCreatedSignature = "(Ljava/lang/Object;"+
													 "IILjava/lang/String;"+
													 "Ljava/lang/String;"+
													 "Ljava/lang/String;"+
													 "I)V";

	private static final String heapAllocEntrySignature = "(Ljava/lang/String;)V";

	private static final String heapAllocExitSignature = "()V";

	/**
	 * Like newObjectArrayCreatedSignature but with a third int carrying the primitive element
	 * type.
	 */
	private static final String newPrimitiveArrayCreatedSignature = "(Ljava/lang/Object;"+
													 "III"+ // This is the type parameter added
													 "Ljava/lang/String;"+
													 "Ljava/lang/String;"+
													 "Ljava/lang/String;"+
													 "I)V";
	private static Instruction[] methodEntryInstructions = null;
	private static Instruction[] constructorEntryInstructions = null;
	private static Instruction[] staticMethodEntryInstructions = null;

	private JavaClass cf = null;
	private ClassGen CG = null;
	private String ClassName;
	private CodeInstrumenterResult Result;
	private StringBuffer InterfaceName;
	private Method ClassConstructorMethod;
	private int ClassInstrumentType;
	private int ClassIndirectInstrumentation;
	private int ClassType;
	private boolean ShouldInstrumentAllCalls;
	private boolean ShouldShowMethodArguments;
	private boolean HeapAnalysis;
	private boolean ProgressiveInstrumentation;
	private boolean UseClassDefinedActivationVariable;
	private boolean CanDefineNewFieldsInClass;
	private boolean ClassIsActiveByDefault;
	private boolean ForceSuperClassLoad;
	private ConstantPoolGen CPG;
	private MyInstructionFactory Factory;
	private HashMap TagList;
	private InstrumentationChooser.InstrumentationSelectionObject InstrumentationSelectionObject = null;
	private static ClassLoader systemClassLoader = null;
	/**
	 * Weak keys let a class loader be garbage collected while it is still registered here.
	 */
	private static WeakHashMap ClassImageLoaders = new WeakHashMap();
	private static java.lang.reflect.Method FindLoadedClassMethod = null;
	private int TypeOfInstrumentationPerformed;
	private static ArrayType byteArrayType = new ArrayType(Constants.T_BYTE, 1);
	private static final int SIZE_OF_CODE_ARRAY = 100;
	private static ArrayType booleanArrayType = new ArrayType(Constants.T_BOOLEAN, 1);
	private static final String ALREADY_INSTRUMENTED_ATTRIBUTE_NAME = "com.rallanix.kwe.instrument.InstrumentationOK";
	private static final String CLASS_ACTIVE_INDEX_VARIABLE_NAME = "__KWE_ClassActiveIndex";

	static
	{
		// These Instruction objects are shared between the three arrays, so changing one entry
		// changes the same object in the others.
		methodEntryInstructions = new Instruction[4];
		methodEntryInstructions[0] = new ALOAD(0);  // OPCODES.ALOAD_0;
		methodEntryInstructions[1] = new ALOAD(1);  
		methodEntryInstructions[2] = new ALOAD(2);
		methodEntryInstructions[3] = new ALOAD(3);
	
		constructorEntryInstructions = new Instruction[4];
		// Constructors pass null in place of the object reference in slot 0.
		constructorEntryInstructions[0] = new ACONST_NULL();  // OPCODES.ACONST_NULL;
		constructorEntryInstructions[1] = methodEntryInstructions[1];
		constructorEntryInstructions[2] = methodEntryInstructions[2];
		constructorEntryInstructions[3] = methodEntryInstructions[3];

		staticMethodEntryInstructions = new Instruction[4];
		// Static methods have no receiver: null comes first and the locals shift down by one, so
		// slots 0..2 fill the argument positions.
		staticMethodEntryInstructions[0] = constructorEntryInstructions[0];
		staticMethodEntryInstructions[1] = methodEntryInstructions[0];
		staticMethodEntryInstructions[2] = methodEntryInstructions[1];
		staticMethodEntryInstructions[3] = methodEntryInstructions[2];

		// Check whether the stack depth variable was added to java.lang.Thread
		try
			{
			Class ThreadClass = Thread.class;
			// getField only finds public fields. This literal must match
			// INSTRUMENTED_STACK_CURRENT_DEPTH_VARIABLE_NAME.
			ThreadClass.getField("__KWEStackDepth");
			}
		catch (NoSuchFieldException _Ex)
			{
			CurrentDepthVariableDefinedInThreadClass = false;				
			}		
	}
	
	/**
	 * Messages are silently dropped when no logger is set.
	 */
	protected void writeToLog(String _Message)
	{
		if (logger != null)
				logger.writeToLog(_Message);
	}

	/**
	 * False whenever no logger is set, otherwise whether level 2 is enabled.
	 */
	protected boolean isLoggingEnabled()
	{
		if (logger != null)
			return logger.enabled(2);
		return false;
	}
	
	/**
	 * Returns the class type of the first control-file definition whose non-null name, extends and
	 * implements all match. Null fields act as wildcards, so definition order decides which one
	 * wins. Returns 1 when nothing matches or the control file fails to parse.
	 */
	private int determineClassType(StringBuffer _InterfaceName, ClassLoader _ClassLoader)
		throws ClassLoadRequiredException
		{
		int iReturn = 1;

		SavedClass SC = allClasses.defineNewClass(cf);
		String ThisClassName = cf.getClassName();
		
		try
			{
			ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);		
			Iterator ClassDefsIter = ControlFile.getClassTypeDefsIterator();

			while (ClassDefsIter.hasNext())
				{				
				ClassTypeDef NextClassTypeDef = (ClassTypeDef)ClassDefsIter.next();
				String ClassName = NextClassTypeDef.getName();
				String Extends = NextClassTypeDef.getExtends();
				String Implements = NextClassTypeDef.getImplements();
				// Is this one of them??
				boolean MatchFound = true;
				if (ClassName != null)
					{
					if (!ClassName.equals(ThisClassName))
					   MatchFound = false;
					}
				// Name is checked first so a mismatch skips the hierarchy checks, which may load
				// superclasses when ForceSuperClassLoad is set.
				if (MatchFound && Extends != null)
					{
					if (!allClasses.doesThisClassExtend(SC, Extends, _ClassLoader, 
							ForcedLoadedClasses, ForceSuperClassLoad))
							MatchFound = false;
					}
				if (MatchFound && Implements != null)
					{
					if (!allClasses.doesThisClassImplement(SC, Implements, 
							_InterfaceName, _ClassLoader, ForcedLoadedClasses, ForceSuperClassLoad))
							MatchFound = false;
					}

				if (MatchFound == true)
					{
					iReturn = NextClassTypeDef.getClassType();
					break;
					}
				}			
			}
		catch (ParseException _Ex)
			{

			}
		return iReturn;
		}
	

	/**
	 * Emitted as a jsr subroutine: the caller's jsr leaves the return address on top of the
	 * method's return value. The last local (maxLocals-1) holds the int activation flag and the
	 * one below it stores the return address, so both slots must already be reserved in the
	 * method.
	 */
	private static InstructionList doMethodExit(JavaClass cf, MethodGen mi, 
					InstrumentParms _InstruParms, MyInstructionFactory _Factory, 
					HashMap _TagList)
	{
		InstructionList codeExit = new InstructionList();
		int locNum = mi.getMaxLocals()-1;
		int TempReturnLocNum = locNum - 1;
		Type ReturnType = mi.getReturnType();
		String ImplementedInterface = _InstruParms.getImplementedInterface();
		InstructionHandle LastInstruction = null;

		// Stores the return address pushed by jsr. The "END" tag marks the subroutine entry the
		// jsr instructions must target.
		LastInstruction = codeExit.append(_Factory.createAStore(TempReturnLocNum));
		_TagList.put("END", LastInstruction);
		codeExit.append(_Factory.createILoad(locNum));
		// When the flag is 0 the hook is skipped and control goes straight to the ret tagged
		// "PASTCALL".
		codeExit.append(_Factory.createIFEQ("PASTCALL"));

		// Primitive and void results cannot be passed as an Object, so null is handed to the exit
		// hook instead. The real value, including a two-slot long or double, stays untouched
		// below.
		if (isPrimitiveClass(ReturnType))
			{
			codeExit.append(_Factory.createAconst_Null());
			if (ImplementedInterface != null)
				codeExit.append(_Factory.createLDC(ImplementedInterface));
			codeExit.append(_InstruParms.getMethodExitCallInstruction(_Factory));
			// A hook that returns an object would leave an extra stack item before ret, so it is
			// discarded.
			if (_InstruParms.isMethodExitReturnsObject())
				codeExit.append(_Factory.createPop()); 
			}
		else
			{
			// DUP gives the hook a copy of the reference result and leaves the original on the
			// stack for the method's own return.
			codeExit.append(new DUP());
			if (ImplementedInterface != null)
				codeExit.append(_Factory.createLDC(ImplementedInterface));
			codeExit.append(_InstruParms.getMethodExitCallInstruction(_Factory));
			if (_InstruParms.isMethodExitReturnsObject())
				codeExit.append(_Factory.createPop());
			}
		LastInstruction = codeExit.append(_Factory.createRet(TempReturnLocNum));
		_TagList.put("PASTCALL", LastInstruction);
		return codeExit;
	}

	/**
	 * Exception handler body: the thrown exception is on the stack on entry. "STARTEX" must be
	 * registered as the handler start and "RETHROW" as the skip target.
	 */
	private static InstructionList exceptionExit(JavaClass _ClassFile, MethodGen mi, 
				InstrumentParms _InstruParms, MyInstructionFactory _Factory,
				HashMap _TagList)
	{
		InstructionList code = new InstructionList();
		InstructionHandle NewInstruction = null;
		int locNum = mi.getMaxLocals()-1;

		NewInstruction = code.append(_Factory.createILoad(locNum));  // load the activation condition
		_TagList.put("STARTEX", NewInstruction);

		code.append(_Factory.createIFEQ("RETHROW"));
		// DUP keeps one reference for athrow after the hook consumes the copy.
		code.append(new DUP());
		int InstrumentType = _InstruParms.getInstrumentType();
		// bipush only takes a signed byte, so values 128 and up use sipush. The type must stay
		// within -128..32767 or the casts silently truncate it.
		if (InstrumentType < 128)
			code.append(new BIPUSH((byte)InstrumentType));
		else
			code.append(new SIPUSH((short)InstrumentType));

		String ImplementedInterface = _InstruParms.getImplementedInterface();
		if (ImplementedInterface != null)
			code.append(_Factory.createLDC(ImplementedInterface));
		else
			code.append(_Factory.createAconst_Null());

		code.append(_InstruParms.getExceptionCallInstruction(_Factory));
		NewInstruction = code.append(_Factory.createAThrow());
		_TagList.put("RETHROW", NewInstruction);
		return code;
	}

	/**
	 * This uses maxLocals-2 as the activation flag, one slot lower than doMethodExit and
	 * exceptionExit, so callers must lay out locals accordingly.
	 */
	private static InstructionList indirectCallExceptionExit(MethodGen mi, MyInstructionFactory _Factory)
	{
		InstructionList code = new InstructionList();
		int locNum = mi.getMaxLocals()-2;

		// The athrow is appended first so IFEQ can target it; every other instruction is inserted
		// in front of it, giving load, IFEQ, DUP, push, null, invoke, athrow.
		InstructionHandle ThrowInstruction = code.append(_Factory.createAThrow());

		code.insert(ThrowInstruction, _Factory.createILoad(locNum));  // load the activation condition
		code.insert(ThrowInstruction, new IFEQ(ThrowInstruction)); // if not active, just throw
		code.insert(ThrowInstruction, new DUP());
		// 281 exceeds the bipush range, so sipush is required.
		code.insert(ThrowInstruction, new SIPUSH((short)281));
		code.insert(ThrowInstruction, new ACONST_NULL());  // no interface
		code.insert(ThrowInstruction, _Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods", 
						"exceptionThrown", "(Ljava/lang/Throwable;ILjava/lang/String;)V"));
		return code;
	}

	/**
	 * Looks for the first invokespecial instruction in a constructor, which is
	 * taken to be the call to the superclass constructor.
	 * @param mc The code to be searched for the invoke special instruction
	 * @return Returns the handle of the instruction to add the logger to, which
	 *         is the next instruction.
	 */
	private static InstructionHandle findConstructorInsertPoint(InstructionList mc)
	{
		InstructionHandle ReturnInstrHandle = null;
		InstructionHandle LastInvokeSpecial = null;
		Iterator InstIterator = mc.iterator();
		while (InstIterator.hasNext() == true)
			{
			InstructionHandle InstrHandle = (InstructionHandle)InstIterator.next();
			Instruction Inst = InstrHandle.getInstruction();
			// Opcode 183 is invokespecial. The loop breaks on the first match, so despite the
			// variable name this is the first, not the last, invokespecial.
			if (Inst.getOpcode() == 183)  // invokespecial
				{
				LastInvokeSpecial = InstrHandle;
				break;
				}
			}
		// Returns null if there is no invokespecial or if it is the final instruction; callers
		// must handle that.
		if (LastInvokeSpecial != null)
			ReturnInstrHandle = LastInvokeSpecial.getNext();
		return ReturnInstrHandle;
	}

	private static boolean isConstructor(Method mi)
	{
		return mi.getName().equals("<init>");
	}

	/**
	 * Determine whether this is a special method that should be ignored. 
	 * 
	 * Methods without code (such as native methods) are treated as special.
	 */
	private static boolean isSpecialMethod(Method mi)
	{
		if (mi.getCode() == null)
			{
			return true;
			}
		return false;
	}

	/**
	 * Checks to see whether this is a primitive class of various types
	 */
	private static boolean isPrimitiveClass(Type _ClassType)
		{
		boolean iReturn = false;
		byte bType = _ClassType.getType();
		if (bType == Constants.T_VOID || bType == Constants.T_BOOLEAN || bType == Constants.T_CHAR
			|| bType == Constants.T_BYTE || bType == Constants.T_SHORT || bType == Constants.T_INT
			|| bType == Constants.T_LONG || bType == Constants.T_FLOAT || bType == Constants.T_DOUBLE)
			{
			iReturn = true;
			}
		return iReturn;
		}
		
}
