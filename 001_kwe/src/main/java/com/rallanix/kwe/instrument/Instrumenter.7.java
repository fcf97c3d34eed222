package com.rallanix.kwe.instrument;
import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;
import java.util.HashMap;
import java.util.List;
import org.apache.bcel.Constants;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.generic.ANEWARRAY;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.BALOAD;
import org.apache.bcel.generic.BIPUSH;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.DUP;
import org.apache.bcel.generic.GOTO;
import org.apache.bcel.generic.ICONST;
import org.apache.bcel.generic.IFEQ;
import org.apache.bcel.generic.IF_ICMPNE;
import org.apache.bcel.generic.ILOAD;
import org.apache.bcel.generic.INVOKESPECIAL;
import org.apache.bcel.generic.ISTORE;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.NEW;
import org.apache.bcel.generic.NEWARRAY;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.SIPUSH;
import org.apache.bcel.generic.Type;

public class Instrumenter implements LogChangeInterestedParty {
    
    /**
     * Each row is the owner class, method name, JVM descriptor and the class of the object the
     * call returns. Matching is exact string equality on all three.
     */
    private static final String[][] HEAP_ALLOCATION_METHOD_CALLS = {
        {"java.lang.StringBuffer","toString","()Ljava/lang/String;","java.lang.String"}
    };
    
    private int ClassIndex = -1;
    private InstrumentationChooser Chooser;
    private String ClassName;
    private boolean HeapAnalysis;
    private boolean UseClassDefinedActivationVariable;
    private ConstantPoolGen CPG;
    private MyInstructionFactory Factory;
    private HashMap TagList;
    private InstrumentationChooser.InstrumentationSelectionObject InstrumentationSelectionObject = null;
    
    private int TypeOfInstrumentationPerformed;

    /**
     * Both must be set before scanItAll runs, because they give the field types for the Collector
     * getstatic instructions.
     */
    private static ArrayType byteArrayType;
    private static ArrayType booleanArrayType;



    /**
     * Walks one method's instruction list and inserts the heap, indirect-call and return hooks in
     * place. It returns true if anything was inserted, and false for an empty list. Each
     * instrumented spot resumes the scan at a handle captured before insertion, so inserted code
     * is never rescanned. The caller must already have reserved the locals at getMaxLocals()-3 and
     * getMaxLocals()-2. InstrumentationSelectionObject must be set whenever HeapAnalysis is on.
     */
    private boolean scanItAll(MethodGen _MG, InstructionList mc, boolean _FindIndirectReferences, boolean _FindReturns,
                                    boolean _ShouldInstrumentAllCalls, List _ListOfIndirectCallsToProtect) throws MaxClassesInstrumented {
        
        boolean bReturn = false;
        int HookNum = 0;
        InstructionHandle InstrHandle = mc.getStart();
        
        while(InstrHandle != null) {

            Instruction Instr = InstrHandle.getInstruction();
            int opCode = Instr.getOpcode();
        
            if((opCode == Constants.NEW) || (opCode == Constants.ANEWARRAY) || (opCode == Constants.NEWARRAY)) {
                // Heap Allocation Opcodes
                if(HeapAnalysis) {
                    
                    int LineNumber = 0;
                    String ClassNameBeingAllocated = null;
                    byte PrimitiveArrayType = 0;
                    
                    LineNumber = getLineNumber(InstrHandle,_MG);
                    
                    if(opCode == Constants.NEW) {
                        NEW NewInstr = (NEW)Instr;
                        ObjectType ObjType = NewInstr.getLoadClassType(CPG);
                        ClassNameBeingAllocated = ObjType.getClassName();
                    }
                    else if(opCode == Constants.ANEWARRAY) {
                        ANEWARRAY NewInstr = (ANEWARRAY)Instr;
                        ObjectType ObjType = NewInstr.getLoadClassType(CPG);
                        
                        if(ObjType != null) {
                            ClassNameBeingAllocated = new StringBuffer().append(ObjType.getClassName()).append("[]").toString();
                        }
                        else {
                            // Fall back to the raw name from the constant pool when there is no object type
                            ClassNameBeingAllocated = "**unknown**";
                            
                            int CPIndex = NewInstr.getIndex();
                            Constant ANewArrayConstant = CPG.getConstant(CPIndex);
                            if(ANewArrayConstant instanceof ConstantClass) {
                                ConstantClass ANewArrayConstantClass = (ConstantClass)ANewArrayConstant;
                                int NameIndex = ANewArrayConstantClass.getNameIndex();
                                Constant NameIndexConstant = CPG.getConstant(NameIndex);
                                if(NameIndexConstant instanceof ConstantUtf8) {
                                    ConstantUtf8 NameIndexUtf8Constant = (ConstantUtf8)NameIndexConstant;
                                    // The raw constant-pool name is in class-file internal form,
                                    // not a dotted Java name with "[]". If the entry is not a
                                    // class constant with a UTF8 name, "**unknown**" is kept.
                                    ClassNameBeingAllocated = NameIndexUtf8Constant.getBytes();
                                }
                            }
                        }
                    }
                    else {
                        NEWARRAY NewInstr = (NEWARRAY)Instr;
                        PrimitiveArrayType = NewInstr.getTypecode();
                        // These are the JVM's newarray type codes. Any other code yields the name
                        // "[]".
                        switch(PrimitiveArrayType) {
                            case 4: ClassNameBeingAllocated = "boolean[]";
                                    break;
                            case 5: ClassNameBeingAllocated = "char[]";
                                    break;
                            case 6: ClassNameBeingAllocated = "float[]";
                                    break;
                            case 7: ClassNameBeingAllocated = "double[]";
                                    break;
                            case 8: ClassNameBeingAllocated = "byte[]";
                                    break;
                            case 9: ClassNameBeingAllocated = "short[]";
                                    break;
                            case 10: ClassNameBeingAllocated = "int[]";
                                    break;
                            case 11: ClassNameBeingAllocated = "long[]";
                                    break;
                            default: ClassNameBeingAllocated = "[]";
                                    break;
                        }
                    }
                    
                    if(InstrumentationSelectionObject.isHeapAnalysisEnabledForClass(ClassNameBeingAllocated)) {
                        boolean MeasureHeapDelays = InstrumentationSelectionObject.measureHeapAllocationDelaysForClass(ClassNameBeingAllocated);
                        int HeapCollectionClassIndex = Chooser.getClassHeapAnalysisIndex(ClassNameBeingAllocated);
                        // A negative index means the class has no heap slot, and then nothing is
                        // inserted.
                        if(HeapCollectionClassIndex >= 0) {
                            InstructionHandle NextInstruction = InstrHandle.getNext();
                            Instruction PushInstruction = new PUSH(CPG,HeapCollectionClassIndex).getInstruction();
                            // These slots depend on the caller having reserved the top locals.
                            // With getMaxLocals() of 10, the array length goes in slot 7 and the
                            // enabled flag in slot 8.
                            int SaveArrayLengthLocNum = _MG.getMaxLocals() - 3;
                            int HeapAllocEnabledLocNum = _MG.getMaxLocals() - 2;

                            if((opCode != Constants.NEWARRAY) && (opCode != Constants.ANEWARRAY)) {
                                // Only handle an object allocation whose reference is duplicated for the constructor
                                short OpCodePastNew = NextInstruction.getInstruction().getOpcode();
                                // Without a duplicate there is no spare reference left on the
                                // stack after <init> to hand to the hook, so that allocation is
                                // left uninstrumented.
                                if((OpCodePastNew == Constants.DUP) || (OpCodePastNew == Constants.DUP_X1) || (OpCodePastNew == Constants.DUP_X2)) {
                                    InstructionHandle CurrentInstruction;
                                    if(MeasureHeapDelays) {
                                        CurrentInstruction = mc.insert(InstrHandle,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                        // The redirect runs right after the first guard
                                        // instruction goes in and before the IFEQ below exists.
                                        // Jumps that used to reach the NEW now run the guard
                                        // first, while that IFEQ keeps targeting the NEW itself.
                                        // Redirecting later would send the IFEQ back into its own
                                        // guard.
                                        mc.redirectBranches(InstrHandle, CurrentInstruction);
                                        redirectExceptionHandlers(_MG,InstrHandle,CurrentInstruction);
                                        mc.insert(InstrHandle,PushInstruction);
                                        mc.insert(InstrHandle,new BALOAD());
                                        mc.insert(InstrHandle,new DUP());
                                        mc.insert(InstrHandle,new ISTORE(HeapAllocEnabledLocNum));
                                        mc.insert(InstrHandle,new IFEQ(InstrHandle));
                                        mc.insert(InstrHandle,Factory.createLDC(ClassNameBeingAllocated));
                                        mc.insert(InstrHandle,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","heapAllocEntry","(Ljava/lang/String;)V"));
                                        // The flag saved before the allocation decides whether
                                        // heapAllocExit runs. Entry and exit therefore pair up
                                        // even if the runtime array changes in between. These
                                        // appends land between the NEW and its DUP, so
                                        // NextInstruction is still the DUP.
                                        CurrentInstruction = mc.append(InstrHandle,new ILOAD(HeapAllocEnabledLocNum));
                                        CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(NextInstruction));
                                        CurrentInstruction = mc.append(CurrentInstruction,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","heapAllocExit","()V"));
                                    }

                                    // Find the constructor call that belongs to this allocation,
                                    // skipping nested allocations of the same class
                                    CurrentInstruction = NextInstruction;
                                    int NewCount = 0;
                                    while((CurrentInstruction = CurrentInstruction.getNext()) != null) {
                                        short NextOpCode = CurrentInstruction.getInstruction().getOpcode();
                                        if(NextOpCode == Constants.NEW) {
                                            NEW NewInstr = (NEW)CurrentInstruction.getInstruction();
                                            ObjectType ObjType = NewInstr.getLoadClassType(CPG);
                                            // Only nested allocations of the same class are
                                            // counted, because only constructors of that class are
                                            // matched below. For new A(new A()), the inner NEW
                                            // raises the count and the inner <init> lowers it
                                            // again, so the outer <init> gets the hook.
                                            if(ClassNameBeingAllocated.equals(ObjType.getClassName())) {
                                                NewCount ++;
                                            }
                                            continue;
                                        }
                                        if(NextOpCode == Constants.INVOKESPECIAL) {
                                            INVOKESPECIAL InvocationInstruction = (INVOKESPECIAL)CurrentInstruction.getInstruction();
                                            if(InvocationInstruction.getClassName(CPG).equals(ClassNameBeingAllocated) &&
                                               InvocationInstruction.getMethodName(CPG).equals("<init>")) {
                                                if(NewCount > 0) {
                                                    NewCount --;
                                                    continue;
                                                }
                                                // Captured before appending, so a disabled class
                                                // jumps straight past all of the inserted reporting
                                                // code.
                                                InstructionHandle InstructionAfterInvokeSpecial = CurrentInstruction.getNext();
                                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                                CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                                CurrentInstruction = mc.append(CurrentInstruction,new BALOAD());
                                                CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(InstructionAfterInvokeSpecial));
                                                // After <init> the remaining copy of the new
                                                // reference is on the stack. It is duplicated so the
                                                // hook consumes the copy and the original code still
                                                // sees its object.
                                                CurrentInstruction = mc.append(CurrentInstruction,new DUP());
                                                CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(ClassName));
                                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getName()));
                                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getSignature()));
                                                CurrentInstruction = mc.append(CurrentInstruction,new PUSH(CPG,LineNumber).getInstruction());
                                                mc.append(CurrentInstruction,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","newObjectCreated","(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V"));
                                                if(isLoggingEnabled()) {
                                                    getLogger().writeToLog(new StringBuffer().append("Instrumented heap allocation for class ").append(ClassNameBeingAllocated).append(" within method ").append(ClassName).append(".").append(_MG.getName()).toString());
                                                }
                                                bReturn = true;
                                                // heap analysis instrumentation
                                                TypeOfInstrumentationPerformed |= 4;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                // Save the array length so it can be passed to the hook method
                                InstructionHandle DupArrayLengthInstruction = mc.insert(InstrHandle,new DUP());
                                // Jumps that reached the array instruction must also pass through
                                // the DUP and ISTORE. Otherwise the saved length would be stale
                                // when the hook reads it.
                                mc.redirectBranches(InstrHandle, DupArrayLengthInstruction);
                                redirectExceptionHandlers(_MG,InstrHandle,DupArrayLengthInstruction);
                                // NEWARRAY and ANEWARRAY consume the count, so it is copied here
                                // for the hook's length argument.
                                mc.insert(InstrHandle,new ISTORE(SaveArrayLengthLocNum));
                                if(MeasureHeapDelays) {
                                    mc.insert(InstrHandle,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                    mc.insert(InstrHandle,PushInstruction);
                                    mc.insert(InstrHandle,new BALOAD());
                                    mc.insert(InstrHandle,new DUP());
                                    mc.insert(InstrHandle,new ISTORE(HeapAllocEnabledLocNum));
                                    mc.insert(InstrHandle,new IFEQ(InstrHandle));
                                    mc.insert(InstrHandle,Factory.createLDC(ClassNameBeingAllocated));
                                    mc.insert(InstrHandle,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","heapAllocEntry","(Ljava/lang/String;)V"));
                                }
                                InstructionHandle CurrentInstruction = InstrHandle;
                                if(MeasureHeapDelays) {
                                    CurrentInstruction = mc.append(CurrentInstruction,new ILOAD(HeapAllocEnabledLocNum));
                                    CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(NextInstruction));
                                }
                                else {
                                    CurrentInstruction = mc.append(CurrentInstruction,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                    CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                    CurrentInstruction = mc.append(CurrentInstruction,new BALOAD());
                                    CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(NextInstruction));
                                }
                                CurrentInstruction = mc.append(CurrentInstruction,new DUP());
                                CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                CurrentInstruction = mc.append(CurrentInstruction,new ILOAD(SaveArrayLengthLocNum));
                                // PrimitiveArrayType stays 0 for ANEWARRAY. JVM newarray type
                                // codes start at 4, so a non-zero value means NEWARRAY and selects
                                // the primitive hook with the extra type-code argument.
                                if(PrimitiveArrayType != 0) {
                                    CurrentInstruction = mc.append(CurrentInstruction,new PUSH(CPG,PrimitiveArrayType).getInstruction());
                                }
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(ClassName));
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getName()));
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getSignature()));
                                CurrentInstruction = mc.append(CurrentInstruction,new PUSH(CPG,LineNumber).getInstruction());
                                if(PrimitiveArrayType != 0) {
                                    CurrentInstruction = mc.append(CurrentInstruction,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","newPrimitiveArrayCreated","(Ljava/lang/Object;IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V"));
                                }
                                else {
                                    CurrentInstruction = mc.append(CurrentInstruction,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","newObjectArrayCreated","(Ljava/lang/Object;IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V"));
                                }
                                if(isLoggingEnabled()) {
                                    getLogger().writeToLog(new StringBuffer().append("Instrumented heap allocation for class ").append(ClassNameBeingAllocated).append(" within method ").append(ClassName).append(".").append(_MG.getName()).toString());
                                }
                                // heap analysis instrumentation
                                TypeOfInstrumentationPerformed |= 4;
                                bReturn = true;
                            }
                        }
                    }
                }
            }
            else {
                if(_FindIndirectReferences) {
                    if((opCode == Constants.INVOKEVIRTUAL) || (opCode == Constants.INVOKEINTERFACE) || (opCode == Constants.INVOKESTATIC)) {
                        InvokeInstruction II = (InvokeInstruction)Instr;
                        
                        HookMethodToCall HookCall = HookMethodToCall.getHookMethodToCall(II,CPG,Chooser,this);
                        if(HookCall != null) {
                            HookNum ++;
                            // Labels are numbered per call of this method, e.g. ORIG_I1, ORIG_I2.
                            // The label maps to the original call handle in TagList, so the IFEQ
                            // below can reach it when the class is inactive.
                            String OriginalInvokeInstructionLabel = new StringBuffer().append("ORIG_I").append(HookNum).toString();
                            InstructionHandle PastOriginalInvokeInstructionHandle = InstrHandle.getNext();
                            TagList.put(OriginalInvokeInstructionLabel,InstrHandle);
                            int HookClassIndex = HookCall.getClassIndex();
                            InstructionList codeEntry = new InstructionList();

                            if(HookClassIndex >= 0) {
                                codeEntry.append(Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","instrumentedClassIsActive",byteArrayType));
                                // BIPUSH takes a signed byte, so only 0..127 fit. An index of 200
                                // needs SIPUSH.
                                if(HookClassIndex < 128) {
                                    codeEntry.append(new BIPUSH((byte)HookClassIndex));
                                }
                                else {
                                    codeEntry.append(new SIPUSH((short)HookClassIndex));
                                }
                                codeEntry.append(new BALOAD());
                                // jump to the original call and do not invoke the hook method
                                // if the class is inactive
                                codeEntry.append(Factory.createIFEQ(OriginalInvokeInstructionLabel));
                            }

                            // Add code to call the hook method after the above insertion
                            codeEntry.append(Factory.createInvokeStatic(HookCall.getClassToCall(),HookCall.getMethodNameToCall(),HookCall.getMethodSignatureToCall()));
                            
                            // Do a goto past the original routine call
                            codeEntry.append(new GOTO(PastOriginalInvokeInstructionHandle));
                            
                            
                            // Insert all the code above
                            mc.insert(InstrHandle, codeEntry);
                            
                            
                            bReturn = true;
                            // indirect call instrumentation
                            TypeOfInstrumentationPerformed |= 2;
                            
                            // Continue the search right after the original invocation instruction
                            
                            InstrHandle = PastOriginalInvokeInstructionHandle;
                            // PastOriginalInvokeInstructionHandle was taken before insertion, so
                            // neither the inserted block nor the original call is scanned again.
                            continue;               // continues directly with the while loop, skipping the getNext
                        } //** if we have a hook method to call class
                        else  {
                            if(_ShouldInstrumentAllCalls) {
                                String ClassBeingInvoked = II.getClassName(CPG);
                                
                                // We want to make sure that we don't instrument any calls from our own package
                                // because we do not want ANY instrumentation going on in this package.
                                
                                if(!ClassBeingInvoked.startsWith("com.rallanix.kwe")) {
                                    
                                    InstructionList PreCall = new InstructionList();
                                    int locNum = _MG.getMaxLocals() - 2;
                                    
                                    // Clear the local variable that records whether indirectCallEntry
                                    // was called, so that entry and exit calls match up.
                                    PreCall.append(Factory.createIConst(0));
                                    // Cleared before the activation test, so a call that skipped
                                    // indirectCallEntry also skips indirectCallExit.
                                    PreCall.append(Factory.createIStore(locNum));
                                    
                                    // The activation byte comes either from the class's own static
                                    // byte or from the Collector array. The array is indexed by
                                    // ClassIndex when that is known, otherwise by the class's
                                    // static __KWE_ClassActiveIndex.
                                    if(!UseClassDefinedActivationVariable) {
                                        PreCall.append(Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","instrumentedClassIsActive",byteArrayType));
                                        if(ClassIndex >= 0) {
                                            if(ClassIndex < 128) {
                                                PreCall.append(new BIPUSH((byte)ClassIndex));
                                            }
                                            else {
                                                PreCall.append(new SIPUSH((short)ClassIndex));
                                            }
                                        }
                                        else {
                                            PreCall.append(Factory.createGetStatic(ClassName,"__KWE_ClassActiveIndex",Type.INT));
                                        }
                                        PreCall.append(new BALOAD());
                                    }
                                    else {
                                        PreCall.append(Factory.createGetStatic(ClassName,"__KWEClassIsActive",Type.BYTE));
                                    }
                                    // The entry hook runs only when the activation value equals 2.
                                    // Any other value jumps straight to the original call.
                                    PreCall.append(new ICONST(2));
                                    PreCall.append(new IF_ICMPNE(InstrHandle));
                                    
                                    
                                    PreCall.append(Factory.createLDC(ClassBeingInvoked));
                                    PreCall.append(Factory.createLDC(II.getMethodName(CPG)));
                                    PreCall.append(Factory.createLDC(II.getSignature(CPG)));
                                    PreCall.append(Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","indirectCallEntry","(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"));
                            
                                    // Set the variable to 1 to record that indirectCallEntry was called
                                    PreCall.append(Factory.createIConst(1));
                                    // Set only after indirectCallEntry returns, so the flag means
                                    // entry really happened.
                                    PreCall.append(Factory.createIStore(locNum));
                                    

                                    // Redirect all the branch instructions (IFEQs, IFNEs etc.) and exception
                                    // handlers to point to the new instruction list
                                    mc.redirectBranches(InstrHandle, PreCall.getStart());
                                    redirectExceptionHandlers(_MG,InstrHandle, PreCall.getStart());                                                                         
                                    
                                    // PreCall joins the list only after the redirect above has
                                    // run. That is why its IF_ICMPNE still targets the original
                                    // call instead of being turned back onto PreCall's own start.
                                    mc.insert(InstrHandle,PreCall);
                        
                                    
                                    // Now we'll add our calls AFTER the original invocation instruction (call)
                                    // to indicate exit.
                                    
                                    InstructionHandle PastOriginalInvokeInstruction = InstrHandle.getNext();
                                    
                                    InstructionList PostCall = new InstructionList();
                                    
                                    // Skips indirectCallExit when the entry hook was not called.
                                    PostCall.append(Factory.createILoad(locNum));
                                    PostCall.append(new IFEQ(PastOriginalInvokeInstruction));
                                    PostCall.append(Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","indirectCallExit","()V"));
                                    
                                    mc.append(InstrHandle,PostCall);
                                    
                                    // Now add the exception exit code for the call.
                                    
                                    // First append a goto instruction that goes past the code we're about
                                    // to add.
                                    mc.append(InstrHandle, new GOTO(InstrHandle.getNext()));
                                    // Layout from here on: the call, a GOTO to the flag check, the
                                    // exception exit block, then the flag check and
                                    // indirectCallExit. The GOTO was built with the handle that
                                    // followed the call at that moment, which is PostCall's ILOAD,
                                    // so normal flow jumps over the exception block.
                                    InstructionHandle GoToInstruc = InstrHandle.getNext();
                                    
                                    InstructionList ExceptionExit = indirectCallExceptionExit(_MG,Factory);
                                    // Each element holds the call handle plus the first and last
                                    // handles of its exception exit block, so the caller can cover
                                    // the call with a handler that runs that block.
                                    _ListOfIndirectCallsToProtect.add(new InstructionHandle[] {InstrHandle,ExceptionExit.getStart(),ExceptionExit.getEnd() });
                                    mc.append(GoToInstruc,ExceptionExit);
                                    
                                    
                                    bReturn = true;
                                    
                                    
                                    // Now set the instruction handle to point to the PastOriginalInvokeInstruction
                                    // which compensates for the insertion of all the code above
                                                                      
                                    InstrHandle = PastOriginalInvokeInstruction;
                                    // PastOriginalInvokeInstruction was captured before PostCall,
                                    // the GOTO and the exit block were appended, so the scan
                                    // resumes after all of them.
                                    continue;
                                } // if not from com.rallanix.kwe
                            } //if(_ShouldInstrumentAllCalls)
                        } // else no hook available
                    } // if Invoke**
                } //** if we should find indirect references
                
                if((opCode == Constants.INVOKEVIRTUAL) || (opCode == Constants.INVOKEINTERFACE) || (opCode == Constants.INVOKESTATIC)) {
                    if(HeapAnalysis) {
                        InvokeInstruction II = (InvokeInstruction)Instr;

                        String InvocationClassName = II.getClassName(CPG);
                        String InvocationMethodName = II.getName(CPG);
                        String InvocationSignature = II.getSignature(CPG);

                        boolean IsHeapAllocationMethodCall = false;
                        String ClassBeingAllocated = null;
                        for(int i = 0; i<HEAP_ALLOCATION_METHOD_CALLS.length; ++i) {
                            if(HEAP_ALLOCATION_METHOD_CALLS[i][0].equals(InvocationClassName) &&
                               HEAP_ALLOCATION_METHOD_CALLS[i][1].equals(InvocationMethodName) &&
                               HEAP_ALLOCATION_METHOD_CALLS[i][2].equals(InvocationSignature)) {
                                IsHeapAllocationMethodCall = true;
                                ClassBeingAllocated = HEAP_ALLOCATION_METHOD_CALLS[i][3];
                                break;
                            }
                        }
                        
                        if(IsHeapAllocationMethodCall) {
                            if(InstrumentationSelectionObject.isHeapAnalysisEnabledForClass(ClassBeingAllocated)) {
                                // The call leaves the new object on the stack, so the hook code
                                // goes right after the call and NextInstruction marks where it
                                // ends.
                                InstructionHandle NextInstruction = InstrHandle.getNext();
                                int LineNumber = getLineNumber(InstrHandle,_MG);
                                boolean MeasureHeapDelays = InstrumentationSelectionObject.measureHeapAllocationDelaysForClass(ClassBeingAllocated);
                                int HeapCollectionClassIndex = Chooser.getClassHeapAnalysisIndex(ClassBeingAllocated);
                                // Same reserved slot that the object and array paths use for the
                                // enabled flag.
                                int HeapAllocEnabledLocNum = _MG.getMaxLocals() - 2;
                                Instruction PushInstruction = new PUSH(CPG,HeapCollectionClassIndex).getInstruction();
                                if(MeasureHeapDelays) {
                                    InstructionHandle GetStaticIH = mc.insert(InstrHandle,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                    mc.redirectBranches(InstrHandle, GetStaticIH);
                                    redirectExceptionHandlers(_MG,InstrHandle,GetStaticIH);
                                    mc.insert(InstrHandle,PushInstruction);
                                    mc.insert(InstrHandle,new BALOAD());
                                    mc.insert(InstrHandle,new DUP());
                                    mc.insert(InstrHandle,new ISTORE(HeapAllocEnabledLocNum));
                                    mc.insert(InstrHandle,new IFEQ(InstrHandle));
                                    mc.insert(InstrHandle,Factory.createLDC(ClassBeingAllocated));
                                    mc.insert(InstrHandle,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","heapAllocEntry","(Ljava/lang/String;)V"));
                                }
                                InstructionHandle CurrentInstruction = InstrHandle;
                                if(MeasureHeapDelays) {
                                    CurrentInstruction = mc.append(CurrentInstruction,new ILOAD(HeapAllocEnabledLocNum));
                                    CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(NextInstruction));
                                }
                                else {
                                    CurrentInstruction = mc.append(CurrentInstruction,Factory.createGetStatic("com.rallanix.kwe.workanalysis.Collector","HeapCollectionEnabledForClass",booleanArrayType));
                                    CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                    CurrentInstruction = mc.append(CurrentInstruction,new BALOAD());
                                    CurrentInstruction = mc.append(CurrentInstruction,new IFEQ(NextInstruction));
                                }
                                // Duplicates the returned object so the hook consumes the copy and
                                // the caller still receives the result.
                                CurrentInstruction = mc.append(CurrentInstruction,new DUP());
                                CurrentInstruction = mc.append(CurrentInstruction,PushInstruction);
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(ClassName));
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getName()));
                                CurrentInstruction = mc.append(CurrentInstruction,Factory.createLDC(_MG.getSignature()));
                                CurrentInstruction = mc.append(CurrentInstruction,new PUSH(CPG,LineNumber).getInstruction());
                                mc.append(CurrentInstruction,Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods","newObjectCreated","(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V"));
                                if(isLoggingEnabled()) {
                                    getLogger().writeToLog(new StringBuffer().append("Instrumented heap allocation for class ").append(ClassBeingAllocated).append(" within method ").append(ClassName).append(".").append(_MG.getName()).toString());
                                }
                                // heap analysis instrumentation
                                TypeOfInstrumentationPerformed |= 4;
                                bReturn = true;
                            }   
                        }
                    }   
                } 

                if(_FindReturns && ((opCode == Constants.IRETURN) || (opCode == Constants.LRETURN) || (opCode == Constants.FRETURN) ||
                                    (opCode == Constants.DRETURN) || (opCode == Constants.ARETURN) || (opCode == Constants.RETURN))) {
                    // Call the END subroutine before each return
                    InstructionHandle InsertedInstruction = mc.insert(InstrHandle,Factory.createJsr("END"));
                    // Jumps that targeted the return must also pass through the subroutine call,
                    // not bypass it.
                    mc.redirectBranches(InstrHandle, InsertedInstruction);
                    bReturn = true;
                }
            }
                    
            InstrHandle = InstrHandle.getNext();
        }
        return(bReturn);
    }

}
