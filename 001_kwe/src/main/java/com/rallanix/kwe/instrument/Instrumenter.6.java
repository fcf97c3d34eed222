package com.rallanix.kwe.instrument;

import com.rallanix.kwe.controlfileparser.ClassTypeDef;
import com.rallanix.kwe.controlfileparser.ParseException;
import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import com.rallanix.kwe.workanalysis.JavaLogger;
import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;
import com.rallanix.kwe.workanalysis.Logger;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Unknown;
import org.apache.bcel.generic.BIPUSH;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.RETURN;
import org.apache.bcel.generic.SIPUSH;
import org.apache.bcel.generic.Type;

public class Instrumenter implements LogChangeInterestedParty
{
  private Logger logger;
  /**
   * This table is static, so every Instrumenter shares it.
   */
  private static SavedClassTable allClasses = new SavedClassTable();
  private ParsedControlFile ControlFile;
  private String ClassName;
  private InstrumentationChooser.InstrumentationSelectionObject InstrumentationSelectionObject = null;
 
  private void notifyInterface(String _InterfaceName, String _SuperclassName,
                               String[] _SuperInterfaces)
  {
    allClasses.defineNewClass(_InterfaceName, _SuperclassName, 
                              _SuperInterfaces,
                              (short) 2);
  }
  
  
  protected static int determineClassType(String _ClassName)
  {
    // Type 1 is the result when no class type definition matches or the control file fails to
    // parse.
    int iReturn = 1;
    try
    {
      ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
      Iterator ClassDefsIter = ControlFile.getClassTypeDefsIterator();
      while (ClassDefsIter.hasNext())
      {
        ClassTypeDef NextClassTypeDef = (ClassTypeDef)ClassDefsIter.next();
        String ClassName = NextClassTypeDef.getName();
        // Only the first definition with a matching name is used.
        if (ClassName != null && ClassName.equals(_ClassName))
        {
          iReturn = NextClassTypeDef.getClassType();
          break;
        }
      }
    }
    catch (ParseException pe)
    {
    }
    return iReturn;
  }
  
  // returns the new class instrumentation index (used to access the __KWE_ClassActiveIndex variable)
  protected int getClassInstrumentationIndex(String _ClassName, int _ClassType,
                                            InstrumentationChooser _Chooser)
                                            throws MaxClassesInstrumented
  {
    int ChooserInstrumentationType = InstrumentationSelectionObject.
                                      getClassInstrumentationType();
    // A zero instrumentation type turns off every class type.
    if (ChooserInstrumentationType == 0)
    {
      return -1;
    }
    // each group of class types is enabled by one bit of the chooser's instrumentation type
    boolean shouldBeInstrumented = false;
    // Any type not listed here, including the default 1, is never instrumented and gets -1.
    switch (_ClassType)
    {
      case 2:
      case 3:
      case 4:
      case 5:
        if ((ChooserInstrumentationType & 0x4) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 6:
      case 24:
      case 25:
        if ((ChooserInstrumentationType & 0x2) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 15:
      case 33:
      case 34:
        if ((ChooserInstrumentationType & 0x8) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 14:
        if ((ChooserInstrumentationType & 0x200) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
        if ((ChooserInstrumentationType & 0x10) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 26:
      case 27:
      case 28:
        if ((ChooserInstrumentationType & 0x40) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 29:
      case 30:
      case 31:
        if ((ChooserInstrumentationType & 0x20) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 35:
        if ((ChooserInstrumentationType & 0x400) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 38:
        if ((ChooserInstrumentationType & 0x800) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
        if ((ChooserInstrumentationType & 0x100) > 0)
        {
          shouldBeInstrumented = true;
        }
        break;
    }
    if (shouldBeInstrumented)
    {
      // The chooser takes the converted type, not the raw control-file class type.
      int IndexToReturn = InstrumentationSelectionObject.getInstrumentationIndex(
                                            CodeInstrumenterResult.convertClassType(_ClassType));
      return IndexToReturn;
    }
    return -1;
  }  // getClassInstrumentationIndex
  
  public Logger getLogger()
  {
    return logger;
  }
  
  public void setLogger(Logger newLogger)
  {
    logger = newLogger;
    // Each call registers this instance with the new logger.
    logger.registerInterestedParty(this);
  }
  
  /**
   * The constructor is private, so instances come only from within this class, such as the static
   * instrumentClass.
   */
  private Instrumenter()
  {
    logger = JavaLogger.getLogger(true);
  }

  private static void createClassConstructor(String _ClassName, int _ClassType,
                                             ClassGen _CG, 
                                             MyInstructionFactory _Factory, 
                                             ConstantPoolGen _CPG,
                                             HashMap _TagList) 
   {
      InstructionList il = getClassActiveIndexInitializationInstructions(_ClassName,
                                                                         _ClassType,
                                                                         _Factory,
                                                                         _CPG,
                                                                         _TagList);
      // The generated class initializer holds only the index setup, so it must end with its own
      // return.
      il.append(new RETURN());

      _Factory.fixUnresolvedReferences(il);

      il.setPositions(true); 

      MethodGen MG = 
         new MethodGen(8,  // access flags (static)
                       Type.VOID,         // return type 
                       new Type[0],
                       new String[0], 
                       "<clinit>",  // name of method 
                       _ClassName,          // class name of method 
                       il, _CPG); 
      // The sequence needs at most two stack slots, for the class name and the type, so 4 is
      // enough.
      MG.setMaxStack(4);
      Method mthd = MG.getMethod();
      _CG.addMethod(mthd);
   }  // createClassConstructor
   
  private static void defineClassActiveIndexVariable(ClassGen _CG, 
                                                     ConstantPoolGen _CPG)
  {  
    FieldGen newField = new FieldGen(
                        138, // access flags (private static transient)
                        Type.INT,       // type
                        "__KWE_ClassActiveIndex",           // name of field
                        _CPG);  // ConstantPoolGen
    _CG.addField(newField.getField());
  }  // defineClassActiveIndexVariable
  
  private static void defineInstrumentationOKAttribute(ClassGen _CG, 
                                                     ConstantPoolGen _CPG)
  {  
    // The attribute has zero-length data and serves only as a marker. Its name goes into the
    // constant pool first because the attribute refers to it by index.
    int StringIndex = _CPG.addUtf8("com.rallanix.kwe.instrument.InstrumentationOK");
    ConstantPool CP = _CPG.getConstantPool();
    Unknown InstrumentationOKAttr =
      new Unknown(StringIndex,0,new byte[0],CP);
    _CG.addAttribute(InstrumentationOKAttr);
  }
  
  private static void fixupClassConstructor(String _ClassName, int _ClassType,
                                            InstructionList mi,
                                            MyInstructionFactory _Factory,
                                            ConstantPoolGen _CPG,
                                            HashMap _TagList)
  {
    InstructionList il = getClassActiveIndexInitializationInstructions(_ClassName,
                                                                         _ClassType,
                                                                         _Factory,
                                                                         _CPG,
                                                                         _TagList);
    // The initialization goes at the start of the existing class initializer, so the index field
    // is set before any of the original static code runs.
    mi.insert(il);
  }
  
  private static InstructionList getClassActiveIndexInitializationInstructions(
                                                       String _ClassName, 
                                                       int _ClassType,
                                                       MyInstructionFactory _Factory,
                                                       ConstantPoolGen _CPG,
                                                       HashMap _TagList)
  {
    InstructionList codeEntry = new InstructionList();
    
    // The pushes must follow the order of the descriptor below: the class name first, then the
    // type. The returned int is left on the stack for the putstatic.
    codeEntry.append(_Factory.createLDC(_ClassName));
    // BIPUSH holds a signed byte, so it only covers types up to 127. Larger types need SIPUSH,
    // whose short holds up to 32767.
    if (_ClassType < 128)
    {
      codeEntry.append(new BIPUSH((byte)_ClassType));
    }
    else
    {
      codeEntry.append(new SIPUSH((short)_ClassType));
    }
    codeEntry.append(_Factory.createInvokeStatic("com.rallanix.kwe.workanalysis.HookMethods",
                                               "assignInstrumentationIndex",
                                               "(Ljava/lang/String;I)I"));
    codeEntry.append(_Factory.createPutStatic(_ClassName,
                                              "__KWE_ClassActiveIndex",
                                              Type.INT));
    return codeEntry;
  }  // getClassActiveIndexInitializationInstructions 
  
  
  private static InstructionList getInitActiveVarInstructions(MethodGen _mi, 
                                                              MyInstructionFactory _if)
  {
    InstructionList codeEntry = new InstructionList();
    // This is the highest local slot (for example slot 4 when maxLocals is 5). The method's locals
    // must already include a slot reserved for this flag, or an existing local gets overwritten.
    int locNum = _mi.getMaxLocals() - 1;
    
    codeEntry.append(_if.createIConst(0));
    codeEntry.append(_if.createIStore(locNum));
    
    return codeEntry;
  }  // getInitActiveVarInstructions
  
  public static CodeInstrumenterResult instrumentClass(InputStream _IS,
                                   String _ClassName,
                                   InstrumentationChooser _Chooser,
                                   OutputStream _ResultOutputStream,
                                   ClassLoader _ClassLoader)
      throws IOException, NoInstrumentationPerformed,
             ClassLoadRequiredException
  {
    CodeInstrumenterResult Result = null;
  
    ClassParser Parser = new ClassParser(_IS, _ClassName);
  
    // Each class gets a new Instrumenter, so per-class instance fields never carry over from one
    // class to the next.
    Result = new Instrumenter().instrumentClass(
                             Parser, 
                             _Chooser, 
                             _ResultOutputStream,
                             false,
                             _ClassLoader);
    return Result;
    
  }  // instrumentClass
  
  private static boolean isClassInitializer(Method mi)
  {
    return mi.getName().equals("<clinit>");
  }
  
}
