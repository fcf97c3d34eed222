package com.rallanix.kwe.instrument;
import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import com.rallanix.kwe.workanalysis.Collector;
import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;
import com.rallanix.kwe.workanalysis.LogMessageWriter;
import com.rallanix.kwe.workanalysis.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ACONST_NULL;
import org.apache.bcel.generic.ASTORE;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.BALOAD;
import org.apache.bcel.generic.BIPUSH;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.DUP;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.SIPUSH;
import org.apache.bcel.generic.Type;

public class Instrumenter
   extends Object
   implements LogChangeInterestedParty
   {
   /* Used to write messages to KWE log file */
   private Logger logger;
   /**
    * Shared across all calls, so classes recorded here stay visible to the superclass and
    * interface checks for later classes.
    */
   private static SavedClassTable allClasses = new SavedClassTable();
   private static Hashtable ForcedLoadedClasses = new Hashtable<>();
   private static boolean InstrumentationInProgress = false;
   /**
    * -1 makes method entry code read the index from the class's __KWE_ClassActiveIndex field at
    * run time.
    */
   private int ClassIndex = -1;
   private InstrumentationChooser Chooser;
   private ParsedControlFile ControlFile;
   // True when java.lang.Thread holds the __KWEStackDepth field.
   private static boolean CurrentDepthVariableDefinedInThreadClass;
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
   private boolean ForceSuperClassLoad;
   private ConstantPoolGen CPG;
   private MyInstructionFactory Factory;
   private HashMap TagList;
   private InstrumentationChooser.InstrumentationSelectionObject InstrumentationSelectionObject = null;
   private static ClassLoader systemClassLoader;
   private static ArrayType byteArrayType;

   static private void defineClassActivationVariable(ClassGen _CG, ConstantPoolGen _CPG ) {
      // One static byte per class. Method entry code reads it with GETSTATIC when the
      // class-defined activation variable is used.
      FieldGen newField = new FieldGen( Constants.ACC_PUBLIC | Constants.ACC_STATIC | Constants.ACC_TRANSIENT, Type.BYTE, "__KWEClassIsActive", _CPG );
      _CG.addField(newField.getField());
      }

   static private void defineRememberedObjectVariable(ClassGen _CG, ConstantPoolGen _CPG  ) {
      FieldGen newField = new FieldGen(Constants.ACC_PUBLIC | Constants.ACC_TRANSIENT, new ObjectType("java.lang.Object"), "__KWERememberedObjectRef", _CPG );
      _CG.addField(newField.getField());
      }

   static private void performSpecialInstrumentation(int _ClassType, ClassGen _CG, ConstantPoolGen _CPG  ) {
        switch(_ClassType){
           case 25:
              FieldGen newField = new FieldGen(Constants.ACC_PUBLIC | Constants.ACC_TRANSIENT, Type.BOOLEAN, "__KWESeenObjectBefore", _CPG );
              _CG.addField(newField.getField());
        }
   }

   static private boolean isSpecialInstrumentationRequired( int _ClassType, String _ClassName) {
      switch(_ClassType){
         case 25:
            return true;
       default:
          return false;
      }
   }
   /**
    * Class types that need the per-object __KWERememberedObjectRef field.
    */
   static private boolean rememberedObjectVariableRequired( int _ClassType, String _ClassName) {
      switch(_ClassType){
         case 3:
         case 17:
         case 18:
         case 19:
         case 25:
         case 27:
         case 28:
         case 33:
            return true;
       default:
          return false;
      }
   }

   /** Builds the instructions inserted at method entry that call the entry hook
   * described by the passed parameters. */
   private final InstructionList doMethodEntry(MethodGen mi, InstrumentParms _InstruParms, boolean _IsConstructor) {

      InstructionList codeEntry = new InstructionList();
      // The flag written below always goes into the highest local slot, so the method must already
      // have reserved that slot as an int local.
      int locNum = mi.getMaxLocals()-1;
      String Signature = mi.getSignature();
      String ImplementedInterface = _InstruParms.getImplementedInterface();
      InstructionHandle LastInstruction =null;
      if (!( InstrumentationSelectionObject.isClassActiveByDefault() )) {
        // Load the class activation variable and call when it is set.

        if ( !(UseClassDefinedActivationVariable ) ) {

         codeEntry.append( Factory.createGetStatic( "com.rallanix.kwe.workanalysis.Collector", "instrumentedClassIsActive" , byteArrayType  ) );
         if ( ClassIndex >= 0  ) {
            // BIPUSH sign-extends a byte, so it only covers values up to 127. Larger indexes, for
            // example 200, need SIPUSH, which reaches 32767.
            if ( ClassIndex < 128 ) {
               codeEntry.append( new BIPUSH( (byte ) ClassIndex  ));
            }
            else {
               codeEntry.append( new SIPUSH((short) ClassIndex ));
               }
         } else {
            // A negative ClassIndex means the index is not known now, so it is read at run time
            // from the class's own static field.
            codeEntry.append( Factory.createGetStatic( cf.getClassName(), "__KWE_ClassActiveIndex", Type.INT ) );
            }
         codeEntry.append( new BALOAD() );
        }
        else {
           codeEntry.append( Factory.createGetStatic( cf.getClassName(), "__KWEClassIsActive", Type.BYTE ) );
        }

        if ( !(ProgressiveInstrumentation) ) {
           // An activation byte of 0 jumps to BEGIN, past the whole hook call, straight into the
           // original body.
           codeEntry.append( Factory.createIFEQ("BEGIN" ) );
        }
        else  {
             if ( CurrentDepthVariableDefinedInThreadClass ) {
                 codeEntry.append( Factory.createInvokeStatic("java.lang.Thread", "currentThread", "()Ljava/lang/Thread;") );
                 codeEntry.append( Factory.createGetField("java.lang.Thread", "__KWEStackDepth", Type.INT ));
             }
             else {
                 codeEntry.append( Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.Collector", "getCurrentStackLevel", "()I") );
             }
             // The activation value is compared with the current stack depth (IF_ICMPLE pops
             // activation first, depth second), so the hook runs only when activation exceeds
             // depth. For example, activation 5 at depth 3 calls the hook, but at depth 5 it jumps
             // to BEGIN.
             codeEntry.append( Factory.createIFICMP( "BEGIN" , Constants.IF_ICMPLE )  );
        }
      }
      else {
         if ( isLoggingEnabled() ) {
             writeToLog("This class is active by default - unconditional call being made");
         }
      }

      // Need to determine which index to use...

      int iInteger ;
       // Types 300 and 301 pass the user index as the first hook argument instead of the
       // instrument type.
       if (( _InstruParms.getInstrumentType() == 300 )
          || ( _InstruParms.getInstrumentType()  ==  301 )
       )
       {
          iInteger  = _InstruParms.getUserIndex() ;
       }
       else {
          iInteger = _InstruParms.getInstrumentType() ;
       }

      if ( iInteger  < 128 ) {
         LastInstruction = codeEntry.append( new BIPUSH( (byte ) iInteger  ));
      }
      else {
         LastInstruction = codeEntry.append( new SIPUSH((short) iInteger ));
      }
      // "PRE" marks the first hook argument, the instruction right after the activation test.
      TagList.put("PRE", LastInstruction );

      // Write the class name
      codeEntry.append( Factory.createLDC( cf.getClassName() ) );

      // Write the method name
      codeEntry.append( Factory.createLDC( mi.getName() ) );

      codeEntry.append( Factory.createLDC( Signature ) );

      // Extra entry-call arguments; defaults depend on the kind of method.
      Instruction[] InstructionsToInsert = _InstruParms.getMethodEntryInstructions();
      if (InstructionsToInsert == null) {
         if (_IsConstructor) {
            InstructionsToInsert = constructorEntryInstructions;
         }
         else {
            if (mi.isStatic()) {
               InstructionsToInsert = staticMethodEntryInstructions;
            }
            else {
               InstructionsToInsert = methodEntryInstructions;
            }
         }
      }

      // Only the first getNumExtraParmsOnEntryCall() entries are used, so every default or
      // supplied array must hold at least that many.
      for (int i=0; i < _InstruParms.getNumExtraParmsOnEntryCall(); i++) {
         codeEntry.append(InstructionsToInsert[i]);
      }

      // The interface name is pushed only when present, so the called hook's signature has to
      // expect it exactly in that case.
      if ( ImplementedInterface != null  ) {
         codeEntry.append( Factory.createLDC( ImplementedInterface ) );
       }

      // Write the array of arguments.
      if ( _InstruParms.doesEntryHookRequireArgumentArray() ) {
         if ( ShouldShowMethodArguments ) {
            codeEntry.append( buildInstructionsToCreateParmArray( mi, Factory, TagList, CPG ) );
         } else {
            // A null stands in for the array so the hook receives the same number of arguments
            // whether or not arguments are shown.
            codeEntry.append( new ACONST_NULL() );
         }
      }

      // Call the method programmed into the parms...
      codeEntry.append(  _InstruParms.getMethodEntryCallInstruction(Factory) ) ;

      // If the entry hook returns an object, keep it when it is not null.
      if (_InstruParms.isMethodEntryReturnsObject() ) {
         // One copy is consumed by the null test. If the value is null, the jump lands on the POP
         // at PAST_STORE_LOCAL, which discards the other copy. Otherwise ASTORE or POP consumes it
         // before the flag is set.
         codeEntry.append( new DUP() );
         codeEntry.append(Factory.createIFICMP("PAST_STORE_LOCAL", Constants.IFNULL ) );

         // Store the return value in the local variable requested.
         int LocalVariableIndex = _InstruParms.saveMethodEntryReturnObjectInLocalVariable() ;
         if (LocalVariableIndex >= 0 ) {
            codeEntry.append( new ASTORE( LocalVariableIndex ) );
         }
         else {
            codeEntry.append( Factory.createPop()  );
         }
         // Set the local flag variable
         codeEntry.append( Factory.createIConst( 1 ) );
         codeEntry.append( Factory.createIStore( locNum ) );
         // Skips the POP at PAST_STORE_LOCAL, which only the null path needs. Running it here
         // would pop an empty stack.
         codeEntry.append( Factory.createGoTo("BEGIN") ) ;

         InstructionHandle PastLocalStoreInstruction = codeEntry.append( Factory.createPop() ) ;
         TagList.put("PAST_STORE_LOCAL", PastLocalStoreInstruction );
      }
      else {
        // Without an object result, whatever the hook left on the stack is stored straight into
        // the flag slot.
        codeEntry.append( Factory.createIStore( locNum ) );
      }

      // The NOP is the landing point for every "BEGIN" jump, so it must stay last in the list.
      LastInstruction = codeEntry.append( Factory.createNop() );
      TagList.put("BEGIN", LastInstruction );

      return codeEntry;
   }

   // Default instructions for the extra entry-call arguments.
   private static Instruction[] methodEntryInstructions;
   private static Instruction[] constructorEntryInstructions;
   private static Instruction[] staticMethodEntryInstructions;

   public static CodeInstrumenterResult instrumentClass(byte[] CodeBytes, String _ClassName, InstrumentationChooser _Chooser, boolean _UseClassDefinedActivationVariable, ClassLoader _ClassLoader ) throws IOException, NoInstrumentationPerformed
     {
     CodeInstrumenterResult Result = null;
     // Each ClassLoadRequiredException loads the named class and then retries the whole
     // instrumentation. The loop ends only on a non-null result or on any other exception.
     do {
        try {
          Result=instrumentClassSynchronized(CodeBytes, _ClassName, _Chooser, _UseClassDefinedActivationVariable, _ClassLoader );
          }
           catch (ClassLoadRequiredException _Ex) {
            if (_Ex.getClassLoader() != null ) {
             if ( Collector.LoggingEnabledInstrumenter ) {
                   Collector.writeToLog( new StringBuffer().append("Class ").append(_ClassName).append(" requires class name ").append(_Ex.getClassNameRequired()).toString() );
                  }
             // Recorded before the load is attempted, so later Serializable checks know this class
             // was loaded on request.
             ForcedLoadedClasses.put( _Ex.getClassNameRequired(), _Ex.getClassNameRequired() );
             if (forceLoadClassFile(_Ex.getClassNameRequired(), _Ex.getClassLoader())) {
                if ( Collector.LoggingEnabledInstrumenter ) {
                   Collector.writeToLog( new StringBuffer().append("Class File Image ").append(_Ex.getClassNameRequired()).append(" was loaded by instrumenter for class ").append(_ClassName).toString() );
                  }
                 }
               }
           }
       } while ( Result == null);
     return Result;
     }

   /**
    * Parses the class bytes and instruments the class.
    * The instrumented byte code is stored in the returned result.
    */
   private static synchronized CodeInstrumenterResult instrumentClassSynchronized(byte[] CodeBytes, String _ClassName, InstrumentationChooser _Chooser, boolean _UseClassDefinedActivationVariable, ClassLoader _ClassLoader ) throws IOException, NoInstrumentationPerformed, ClassLoadRequiredException
      {
       CodeInstrumenterResult Result = null;

      // The static lock serialises every caller, so this flag only trips when instrumentation
      // re-enters itself on the same thread.
      if ( InstrumentationInProgress )  {
         throw new RecursiveInstrumentationAttempted( _ClassName );
         }
      InstrumentationInProgress = true;
      ByteArrayInputStream MyInputStream = new ByteArrayInputStream(CodeBytes);
      ClassParser Parser = new ClassParser(MyInputStream, _ClassName);
      // The instrumented class is dumped into this stream.
      ByteArrayOutputStream OutStream = new ByteArrayOutputStream();
      DataOutputStream ResultDataStream = new DataOutputStream (OutStream);

      // Must be cleared before the instance call, because instrumentClass throws if it finds the
      // flag still set.
      InstrumentationInProgress = false;
      Result=new Instrumenter().instrumentClass( Parser, _Chooser, ResultDataStream, _UseClassDefinedActivationVariable , _ClassLoader );
      if (Result != null ) {
        // OutStream holds bytes only after instrumentClass has dumped the class into
        // ResultDataStream.
        Result.ByteCode = OutStream.toByteArray();
        }
    return Result;
   }

   /**
    * InstrumentClass will instrument a class as requested.
    */
   private synchronized CodeInstrumenterResult instrumentClass( ClassParser _Parser, InstrumentationChooser _Chooser, OutputStream _OutputStream, boolean _UseClassDefinedActivationVariable, ClassLoader _ClassLoader ) throws IOException, NoInstrumentationPerformed, ClassLoadRequiredException
     {


     UseClassDefinedActivationVariable = _UseClassDefinedActivationVariable;

     Result = null;
     InterfaceName = new StringBuffer() ;

     if ( InstrumentationInProgress )  {
         throw new RecursiveInstrumentationAttempted( "**unknown**" );
        }
     Chooser = _Chooser;

     // Set while the control file is fetched and the class is parsed, so any class loading they
     // trigger hits the recursion check.
     InstrumentationInProgress = true;
     ControlFile = com.rallanix.kwe.controlfileparser.ParsedControlFile.getMainParsedControlFile(true);
     try {


        cf = _Parser.parse();
        ClassName = cf.getClassName();
        InstrumentationInProgress = false;

              String MatchingEntryName;

              // Find the topmost parent class loader and hand it to the Collector.
              if (isLoggingEnabled()) {
                 writeToLog(  new StringBuffer().append("Class ").append(ClassName).append(" being instrumented.  ClassLoader Class is ")
                                                     .append(_ClassLoader.getClass().getName())
                                                     .toString() );
              }
              // _ClassLoader must be non-null here. The walk runs only until systemClassLoader is
              // cached, and it stops at the first ancestor whose parent is null. For example, app
              // -> ext -> null yields ext. If the loader has no parent, nothing is cached and the
              // walk is tried again next time.
              ClassLoader parent = _ClassLoader.getParent();
              String sParent = "NONE";
              if (systemClassLoader == null) {
                 do {
                   if (parent == null) {
                      break;
                   }
                   sParent = parent.getClass().getName();
                   if (isLoggingEnabled()) {
                      writeToLog(" Parent is " + sParent );
                   }
                   systemClassLoader = parent.getParent();
                   if (  systemClassLoader == null ) {
                      //  parent is the right guy
                      systemClassLoader = parent;
                      if (isLoggingEnabled()) {
                          writeToLog(  new StringBuffer().append(" SystemClassLoader is ").append(systemClassLoader).toString() );
                      }
                      com.rallanix.kwe.workanalysis.Collector.getCollector().setUserClassPath( systemClassLoader );
                      break;
                   }
                   // move up to the next parent
                   parent = systemClassLoader;
                 } while (true);
              }
              if (cf.isInterface()) {
                   notifyInterface(ClassName, cf.getSuperclassName(), cf.getInterfaceNames() );
                   throw new ClassIsInterface( ClassName );
              }
              if (ClassName.equals("java.lang.Object") ) {
                 throw new ClassNotSelected( ClassName );
              }
              // KWE does not instrument its own classes.
              if ( ClassName.startsWith("candle.com.kwe.") )  {
                 throw new ClassNotSelected( ClassName );
               }


               {
                 // determine if class already instrumented
                 Attribute[] ClassAttributes = cf.getAttributes();
                 ConstantPool CP = cf.getConstantPool();
                 // The class is rejected if any attribute's name is the InstrumentationOK marker,
                 // the same kind of marker that defineInstrumentationOKAttribute adds at the end.
                 for ( int i=0; i< ClassAttributes.length ; i++) {
                    Constant NextConstant = CP.getConstant( ClassAttributes[i].getNameIndex() );
                    if (NextConstant instanceof ConstantUtf8) {
                       ConstantUtf8 UTFConst = (ConstantUtf8 ) NextConstant;
                       if ((UTFConst.getBytes()).equals( "com.rallanix.kwe.instrument.InstrumentationOK" ) ) {
                          throw new com.rallanix.kwe.instrument.ClassAlreadyInstrumented(ClassName);
                          }
                       }
                    }

                 }


              // Holds the enabled state of an instrumentation choice for the class.
              InstrumentationSelectionObject =   _Chooser.getInstrumentationSelectionObject( ClassName , _ClassLoader );

              ClassInstrumentType = InstrumentationSelectionObject.getClassInstrumentationType();
              ClassIndirectInstrumentation = InstrumentationSelectionObject.shouldScanForIndirects();
              ShouldInstrumentAllCalls = InstrumentationSelectionObject.instrumentAllCalls() ;
              ShouldShowMethodArguments = InstrumentationSelectionObject.showMethodArguments();
              HeapAnalysis = InstrumentationSelectionObject.isHeapAnalysisEnabledForAnyClass();

              // The class is skipped only when all three conditions hold. It is still registered
              // in allClasses so that later superclass and interface queries can find it.
              if ( ( ClassInstrumentType == 0 )
                   && ( ClassIndirectInstrumentation == 2 )
                   && !(HeapAnalysis)
                  ) {
                 if (isLoggingEnabled()) {
                     writeToLog(  new StringBuffer().append("Class ").append(ClassName).append(" is not selected for instrumentation").toString() );
                     }
                 allClasses.defineNewClass(cf);
                 throw new ClassNotSelected(ClassName );
              }

              ProgressiveInstrumentation = InstrumentationSelectionObject.isProgressiveInstrumentationForClass();
              ForceSuperClassLoad = InstrumentationSelectionObject.forceSuperClassLoad();

              if (!(InstrumentationSelectionObject.defineClassActivationVariable()))  {
                 UseClassDefinedActivationVariable = false;
                 }
              MatchingEntryName = InstrumentationSelectionObject.getMatchingName() ;

              ClassType = determineClassType( InterfaceName, _ClassLoader );

              CanDefineNewFieldsInClass = true;
              // If a class/interface or "superclass" of the class/interface implements java.io.Serializable,
              // then we can't define new fields in the class.
              if ( ClassType == 2 )  {
                 CanDefineNewFieldsInClass = false;
              }
              else {
                 if (allClasses.doesThisClassImplement( cf, "java.io.Serializable", _ClassLoader, ForcedLoadedClasses, ForceSuperClassLoad ) ) {
                    CanDefineNewFieldsInClass = false;
                 }
              }

              // The per-class flag needs a new field, and classes active by default never read it.
              if ( !(CanDefineNewFieldsInClass) || InstrumentationSelectionObject.isClassActiveByDefault() ) {
                    UseClassDefinedActivationVariable = false;
              }

              if (isLoggingEnabled()) {
                 writeToLog(  new StringBuffer().append("Examining class ").append(ClassName).append(" class type ")
                                                .append(String.valueOf(ClassType)).append(" Matching entry = ")
                                                .append(MatchingEntryName).append(" UseClassDefinedActivationVariable = ")
                                                .append(UseClassDefinedActivationVariable)
                                                .append(" ClassInstrumentType = ").append(ClassInstrumentType )
                                                .append(" ClassIndirectInstrumentation = ").append(ClassIndirectInstrumentation)
                                                .append(" ShouldInstrumentAllCalls = ").append(ShouldInstrumentAllCalls)
                                                .append(" System Class = ").append(InstrumentationSelectionObject.getClassType()==2)
                                                .append(" CanDefineNewFieldsInClass = ").append(CanDefineNewFieldsInClass)
                                                .toString() );
                 }


        // A NoInstrumentationPerformed thrown here is ignored so the class-level fields below can
        // still be added.
        try {
        instrumentMethods();
        }
        catch ( NoInstrumentationPerformed _Ex)
          { }

      // A result with no instrumented methods counts as no result.
      if ( Result != null ) {
         if (Result.getNumberOfInstrumentedMethods() == 0) {
            Result = null;
         }
        }

      // We need to do some more instrumentation that might be required on all
      // classes regardless of whether there were user-selected methods in this class.
      if (( Result == null ) || (CG == null) ) {
        if (isSpecialInstrumentationRequired( ClassType, ClassName  )
            || rememberedObjectVariableRequired( ClassType, ClassName )
          ) {
          createBCELObjects();

          if (Result == null) {
                    // Define the class result here so we can return it.
            Result = new CodeInstrumenterResult( ClassName, ClassType, UseClassDefinedActivationVariable, InstrumentationSelectionObject.getClassType(), InstrumentationSelectionObject );
             }
        }
      }

      if ((Result!=null) && ( CG != null )) {
         if (UseClassDefinedActivationVariable ) {
               defineClassActivationVariable( CG, CPG );
               if ( isLoggingEnabled() ) {
                writeToLog( new StringBuffer().append("class activation variable defined for class ").append(ClassName).toString() );
            }
         }



         if (CanDefineNewFieldsInClass) {
             if  ( rememberedObjectVariableRequired(ClassType, ClassName)) {
                   defineRememberedObjectVariable( CG, CPG );
             }
         }

         if ( isSpecialInstrumentationRequired(ClassType, ClassName)) {
              performSpecialInstrumentation( ClassType, CG, CPG );
         }


      }


      if ((_Chooser.getInstrumentEnvironment() == 2 ) && (CG!=null)) {
        defineClassActiveIndexVariable( CG, CPG );
          if ( ClassConstructorMethod != null ) {
                 MethodGen MG = new MethodGen( ClassConstructorMethod, ClassName, CPG );
                  // This reserves room for the instructions that fixupClassConstructor inserts: 5
                  // more stack slots and 3 more locals.
                  MG.setMaxStack( MG.getMaxStack() + 5 );
                  MG.setMaxLocals( MG.getMaxLocals() + 3 );
                  InstructionList mc = MG.getInstructionList();

                 fixupClassConstructor( ClassName, ClassType, mc, Factory, CPG, new HashMap() );
               // Symbolic jump targets must be resolved and positions recomputed before the method
               // is rebuilt.
               Factory.fixUnresolvedReferences(mc);
               mc.setPositions(true);
               CG.replaceMethod( ClassConstructorMethod , MG.getMethod());
               }
          else {
              createClassConstructor( ClassName,ClassType,  CG, Factory, CPG, new HashMap()  );
          }
      }

     // Set an attribute on the class file indicating it was KWE instrumented..
      if (CG != null) {
        defineInstrumentationOKAttribute( CG, CPG );
      }

     } catch(NoInstrumentationPerformed _Ex) {
        throw _Ex;
     }
      catch (Exception e) {
        // Write the trace to the KWE log file if possible and wrap the exception.

        LogMessageWriter.getLogMessageWriter().writeMessage(25, (Object[]) null);
        if (logger != null ) {
          e.printStackTrace(logger.getPrintWriter() );
        }
        else {
          e.printStackTrace();
        }
        throw new ExceptionOccurredDuringInstrumentation( ClassName, e );
      }


     if ((Result!=null) && ( CG != null )) {
       // dump the class to the output stream
       if ( CG != null ) {
          // The class is dumped from CG so the output holds the added fields and methods, not the
          // bytes that were parsed.
          cf = CG.getJavaClass();
        }
       if ( (Result != null) && (cf != null) ) {
          if ( _OutputStream != null ) {
             cf.dump(_OutputStream);
             }
          }
       String WriteClassFileTo = InstrumentationSelectionObject.getWriteClassFileTo() ;
       if ((WriteClassFileTo != null ) && (WriteClassFileTo.length() > 0 ) ) {
           writeClassToExternalFile(cf, WriteClassFileTo) ;
       }

       return Result;
     }
     else {
        // This is reached whenever no BCEL class or no result was produced, including every class
        // that was not selected.
        throw new NoInstrumentableMethods(ClassName);
     }
  }

}
