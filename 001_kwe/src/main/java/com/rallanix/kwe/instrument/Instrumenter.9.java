package com.rallanix.kwe.instrument;

import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;
import com.rallanix.kwe.workanalysis.LogMessageWriter;
import com.rallanix.kwe.workanalysis.Logger;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.CodeExceptionGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;

public class Instrumenter implements LogChangeInterestedParty
{
	//the logger to be used
	private Logger logger;
	//the class index
	private int ClassIndex = -1;
	//the instrumentation chooser
	private InstrumentationChooser Chooser;
	//the current class file
	private JavaClass cf = null;
	//the current class gen
	private ClassGen CG = null;
	//the class name
	private String ClassName;
	private CodeInstrumenterResult Result;
	//Interface name
	private StringBuffer InterfaceName;
	//class constructor method
	private Method ClassConstructorMethod;
	private int ClassInstrumentType;
	private int ClassIndirectInstrumentation;
	private int ClassType;
	private boolean ShouldInstrumentAllCalls;
	private boolean HeapAnalysis;
	private boolean UseClassDefinedActivationVariable;
	private ConstantPoolGen CPG;
	private MyInstructionFactory Factory;
	private HashMap TagList;
	private InstrumentationChooser.InstrumentationSelectionObject InstrumentationSelectionObject = null;
	private int TypeOfInstrumentationPerformed;
	
	/**
	 * Each method with code may be replaced in CG. Methods that are skipped, have no code or would
	 * grow past the JVM size limit stay unchanged.
	 */
	private void instrumentMethods() throws IOException, NoInstrumentationPerformed, ClassLoadRequiredException, Exception
	{
		Method[] ml = cf.getMethods();
		if (isLoggingEnabled())
			writeToLog("Class " + ClassName + " has " + ml.length + " methods to examine");
		for (int i = 0; i < ml.length; i++)
		{
			ArrayList ListOfIndirectCallsToProtect = null;
			Method mi = ml[i];
			if (isSpecialMethod(mi))
			{
				if (isLoggingEnabled())
					writeToLog("Class " + ClassName + " and method " + mi.getName() + " not instrumented - special method");
				continue;

			}

			boolean IsConstructor = isConstructor(mi);
			boolean IsClassConstructor = isClassInitializer(mi);
			InstrumentParms instruParms = null;
			int isChosen = 0; //is the method chosen for instrumentation - if not, then if indirect references
			//should be instrumented, do that, otherwise skip

			if (IsClassConstructor)
			{
				ClassConstructorMethod = mi;
			}
			// For this class type and technique, methods are never chosen for direct
			// instrumentation. They only go through indirect scanning, with instrument type 2.
			if (InstrumentationSelectionObject.getClassType() == 2 && InstrumentationSelectionObject.getSystemInstrumentationTechnique() == 2)
			{
				if (ClassIndirectInstrumentation == 2 && !HeapAnalysis)
				{
					if (isLoggingEnabled())
						writeToLog("Class " + ClassName + " and method " + mi.getName() + " not instrumented - indirect instrumentation of system classes only ");
					continue;
				}
				isChosen = 0;
				if (isLoggingEnabled())
					writeToLog("Class " + ClassName + " and method " + mi.getName() + " not instrumented - selected for indirect instrumentation");
				instruParms = new InstrumentParms(2,0,null,null,null);
			}
			else
			{
				instruParms = determineMethodType(cf,ClassType,mi,InterfaceName.toString());
				if (instruParms == null)
				{
					if (isLoggingEnabled())
						writeToLog("Class " + ClassName + " and method " + mi.getName() + " not instrumented - unable to identify method");
					continue;
				}
				isChosen = 0;
				// Types 300 and 301 are always chosen, whatever bits are set in
				// ClassInstrumentType.
				if (instruParms.getInstrumentType()==300 || instruParms.getInstrumentType()==301)
				{
					isChosen = 1;
				}
				else if ((ClassInstrumentType & 1) > 0)
				{
					if (instruParms.getInstrumentType() != 2)
					{
						isChosen = InstrumentationSelectionObject.instrumentMethod(mi.getName(), IsConstructor || IsClassConstructor);
					}
				}
				if (isChosen == 0)
				{
					// Each group of type codes is chosen only when its bit in ClassInstrumentType
					// is set. Type codes not listed stay unchosen.
					switch (instruParms.getInstrumentType())
					{
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 30:
						case 31:
						case 32:
						case 40:
							if ((ClassInstrumentType & 4) > 0)
							{
								isChosen = 1;
							}
							break;
						case 50:
						case 51:
						case 210:
						case 220:
						case 221:
						case 222:
						case 223:
						case 224:
							if ((ClassInstrumentType & 2) > 0)
							{
								isChosen = 1;
							}
							break;
						case 60:
						case 61:
						case 70:
						case 71:
						case 75:
						case 76:
						case 77:
						case 78:
						case 79:
						case 80:
						case 81:
						case 82:
						case 83:
						case 84:
						case 90:
						case 100:
						case 110:
						case 111:
						case 120:
						case 121:
						case 122:
						case 123:
							if ((ClassInstrumentType & 8) > 0)
							{
								isChosen = 1;
							}
							break;
						case 130:
						case 131:
							if ((ClassInstrumentType & 0x200) > 0)
							{
								isChosen = 1;
							}
							break;
						case 140:
						case 150:
						case 151:
						case 160:
						case 161:
						case 162:
						case 163:
						case 170:
						case 171:
						case 180:
						case 181:
						case 190:
						case 191:
						case 200:
						case 201:
							if ((ClassInstrumentType & 0x10) > 0)
							{
								isChosen = 1;
							}
							break;
						case 240:
						case 241:
						case 242:
						case 243:
							if ((ClassInstrumentType & 0x40) > 0)
							{
								isChosen = 1;
							}
							break;
						case 250:
						case 251:
						case 252:
						case 260:
						case 261:
						case 263:
						case 264:
						case 270:
						case 271:
						case 272:
							if ((ClassInstrumentType & 0x20) > 0)
							{
								isChosen = 1;
							}
							break;
						case 280:
						case 290:
							if ((ClassInstrumentType & 0x400) > 0)
							{
								isChosen = 1;
							}
							break;
						case 300:
							isChosen = 1;
							break;
						case 301:
							isChosen = 1;
							break;
						case 320:
						case 321:
							isChosen = 1;
							break;
						case 330:
						case 331:
						case 332:
						case 333:
						case 334:
						case 335:
						case 336:
						case 340:
						case 341:
						case 342:
						case 343:
						case 344:
						case 345:
						case 346:
						case 347:
							if ((ClassInstrumentType & 0x100) > 0)
							{
								isChosen = 1;
							}
							break;
						default:
							break;
					}
					// With indirect mode 2 and no heap analysis, an unchosen method has nothing to
					// scan, so it is skipped entirely.
					if (isChosen == 0 && ClassIndirectInstrumentation==2 && !HeapAnalysis) //none of these are being instrumented, so don't analyse method
					{
						if (isLoggingEnabled())
							writeToLog("Class " + ClassName + " and method " + mi.getName() + " not selected for direct or indirect instrumentation");
						continue;
					}
				}

			}
			if (isLoggingEnabled() && instruParms != null)
				writeToLog("Instrumenting class " + ClassName + " and method " + mi.getName() + "  Type = " + instruParms.getInstrumentType() + " isChosen = " + isChosen);
			// Abstract and native methods have no Code attribute.
			if (mi.getCode() == null) //nothing to instrument
			{
				continue;
			}
			// Result is created only once a method with code is reached. A class with no such
			// method leaves Result null.
			if (Result == null)
				Result = new CodeInstrumenterResult(ClassName, ClassType,UseClassDefinedActivationVariable,InstrumentationSelectionObject.getClassType(),InstrumentationSelectionObject);
			createBCELObjects();
			MethodGen MG = null;
			try
			{
				MG = new MethodGen(mi, ClassName, CPG);
			}
			catch (Exception _Ex)
			{
				// A method BCEL cannot rebuild is reported and left as it is. The remaining
				// methods are still processed.
				LogMessageWriter.getLogMessageWriter().writeMessage(63, new String[]{ClassName, mi.getName(), _Ex.toString()});
				if (isLoggingEnabled())
				{
					writeToLog("Exception " + _Ex.toString() + " caught in MethodGen constructor for class " + ClassName + " and method " + mi.getName());
					_Ex.printStackTrace(logger.getPrintWriter());
				}
				continue;
			}
			TypeOfInstrumentationPerformed = 0;
			TagList.clear();

			// Three extra local slots are reserved for the instrumentation, above every local the
			// original code uses.
			MG.setMaxLocals(MG.getMaxLocals() + 3); //reserve extra local variable slots for the instrumentation
			InstructionList mc = MG.getInstructionList();
			// Indirect mode 3 turns off direct instrumentation, and mode 2 turns off scanning for
			// indirect references.
			boolean DirectlyInstrument = isChosen != 0 && ClassIndirectInstrumentation!=3;
			boolean ScanForIndirectReferences = ClassIndirectInstrumentation!=2;
			if (ShouldInstrumentAllCalls && DirectlyInstrument)
			{
				//indirect calls are only protected when the method is instrumented directly
				ListOfIndirectCallsToProtect = new ArrayList();
			}
			boolean MadeChanges = scanItAll(MG, mc, ScanForIndirectReferences, DirectlyInstrument, (ShouldInstrumentAllCalls && DirectlyInstrument),ListOfIndirectCallsToProtect);
			if (DirectlyInstrument)
			{
				ClassIndex = Result.getClassIndex();
				// In environment 1 the class index is fetched once and stored on Result, so later
				// methods of the same class reuse it.
				if (Chooser.getInstrumentEnvironment() == 1 && ClassIndex == -1)
				{
					ClassIndex = InstrumentationSelectionObject.getInstrumentationIndex(ClassType);
					Result.setClassIndex(ClassIndex);
				}
				InstructionList insert = doMethodEntry(MG, instruParms, IsConstructor);
				InstructionHandle StartPos = null;
				StartPos = mc.getStart();
				mc.insert(StartPos, insert);
				// mc.insert with no target handle puts these instructions at the very start, ahead
				// of the entry code just inserted, so the active-variable setup runs before the
				// entry code.
				insert = getInitActiveVarInstructions(MG, Factory);
				mc.insert(insert);
				// Normal exit and exception exit code are appended after the original body, so
				// neither changes the offsets inside the original instructions.
				insert = doMethodExit(cf, MG, instruParms, Factory, TagList);
				mc.append(insert);
				insert = exceptionExit(cf, MG, instruParms, Factory, TagList);
				mc.append(insert);
				if (isLoggingEnabled())
				{
					writeToLog("Class  " + ClassName + " and method " + mi.getName() + " was directly instrumented");
				}
				TypeOfInstrumentationPerformed |= 1;

			}
			else
			{
				if (isLoggingEnabled())
					writeToLog("This method is not being directly instrumented");
			}
			if (!MadeChanges && !DirectlyInstrument)
			{
				if (isLoggingEnabled())
					writeToLog("Class  " + ClassName + " and method " + mi.getName() + " did not require any instrumentation");
			}
			else
			{
				if (isLoggingEnabled() && !DirectlyInstrument && MadeChanges)
				{
					writeToLog("Class  " + ClassName + " and method " + mi.getName() + " contains indirect references which were instrumented");
				}
				//assign returncodes to branch instructions and invoke instruction handles
				Factory.fixUnresolvedReferences(mc);
				// Positions must be computed before measuring the byte code and before
				// setupIndirectCallExceptionExits compares handle positions.
				mc.setPositions(true);
				// 65535 bytes is the JVM limit on a method's code length. Skipping here leaves the
				// original method in the class, because replaceMethod is never reached.
				if (mc.getByteCode().length > 65535)
				{
					//method too large, drop it
					LogMessageWriter.getLogMessageWriter().writeMessage(62, new String[]{this.ClassName, mi.getName()});
					continue;
				}
				if (DirectlyInstrument)
				{
					// The BEGIN, END and STARTEX handles come from TagList for this method only.
					// TagList was cleared before this method was processed, so handles from an
					// earlier method cannot leak in.
					InstructionHandle start_pc = (InstructionHandle) TagList.get("BEGIN");
					InstructionHandle end_pc = (InstructionHandle) TagList.get("END");
					InstructionHandle handler_pc = (InstructionHandle) TagList.get("STARTEX");
					MG.addExceptionHandler(start_pc, end_pc, handler_pc, new ObjectType("java.lang.Throwable"));

				}
				// This runs after the Throwable handler above is added, so that handler is one of
				// the existing entries it reorders.
				if (ShouldInstrumentAllCalls && DirectlyInstrument)
				{
					//if this flag is on and the method is instrumented directly, then will need to adjust the exception table to get around
					//instrumented indirect calls 
					setupIndirectCallExceptionExits(MG, ListOfIndirectCallsToProtect);
				}
				MG.setMaxStack();
				Method NewMethod = MG.getMethod();
				CG.replaceMethod(mi, NewMethod);
				// instruParms is non-null here, because every path that reaches this point has
				// assigned it.
				Result.defineInstrumentedMethod(mi.getName(), mi.getSignature(), TypeOfInstrumentationPerformed, instruParms.getInstrumentType());
			}
		} //end for each (new) methodgen
	}



	//returns true if file is written, false if it is not
	private boolean writeClassToExternalFile(JavaClass _jc, String _DirectoryName)
	{
		StringBuffer FullPathName = new StringBuffer(_DirectoryName);
		// _DirectoryName must be non-empty, or charAt throws.
		if (FullPathName.charAt(FullPathName.length() - 1) != File.separatorChar)
			FullPathName.append(File.separator);
		StringBuffer ClassNameBuf = new StringBuffer(_jc.getClassName());
		for (int i = 0; i < ClassNameBuf.length(); i++)
		{
			if (ClassNameBuf.charAt(i) == '.')
			{
				// For example, "com.a.B" under "/out" becomes "/out/com/a/B.class" on a system
				// that uses "/" as the separator.
				ClassNameBuf.replace(i, i + 1, File.separator);
			}
		}
		FullPathName.append(ClassNameBuf.toString()); //package parts become subdirectories of the target directory
		FullPathName.append(".class");
		if (isLoggingEnabled())
			writeToLog("Class file " + FullPathName.toString() + " is being created");
		File ClassFile = new File(FullPathName.toString());
		try
		{
			_jc.dump(ClassFile);
			if (isLoggingEnabled())
				writeToLog("Class file " + FullPathName.toString() + " has been created");
			return true;
		}
		catch (IOException _Ex)
		{
			// This is logged even when logging is disabled, and the caller gets false.
			writeToLog("Unable to dump class to class file " + FullPathName.toString() + " because of IO Exception " + _Ex.toString());
		}
		return false;
	}
	
	//this method will go through and process the list and end points of all exceptions where indirect calls were instrumented.
	//Each instrumented indirect call gets its own Throwable handler, merged in order with the existing exception table entries
	private static void setupIndirectCallExceptionExits(MethodGen _MG, List _ListOfIndirectCallsToProtect)
	{
		CodeExceptionGen[] CurrentExceptionHandlers = _MG.getExceptionHandlers(); //get the current exception handlers	
		int PositionOfOldEndPC=0;
		int PositionOfNewEndPC=0;
		// The handlers were saved above and are added back in merged order. Entries edited with
		// setEndPC are those saved objects.
		_MG.removeExceptionHandlers();
		ObjectType ThrowableObjectType = new ObjectType("java.lang.Throwable");
		int CurrentExceptionIndex = 0;
		for (int iCallIndex=0;iCallIndex< _ListOfIndirectCallsToProtect.size();iCallIndex++)
		{
			InstructionHandle[] IndirectCallTryCatch = (InstructionHandle[]) _ListOfIndirectCallsToProtect.get(iCallIndex);

			if (CurrentExceptionIndex < CurrentExceptionHandlers.length) //have not yet processed all exception table entries 
			{
				PositionOfNewEndPC = IndirectCallTryCatch[0].getPosition(); //get position of beginning try to new order of handlers
				PositionOfOldEndPC = CurrentExceptionHandlers[CurrentExceptionIndex].getEndPC().getPosition(); //get position of end of previous exceptions
				// Old entries ending before the call are copied across. The break stops the loop
				// once the saved array is used up.
				while (PositionOfOldEndPC < PositionOfNewEndPC) //move exception handler to new method array - this will already contain things like synchronized handlers and user exception handlers
				{
					_MG.addExceptionHandler(CurrentExceptionHandlers[CurrentExceptionIndex].getStartPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getEndPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getHandlerPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getCatchType());
					CurrentExceptionIndex++;
					if (CurrentExceptionIndex >= CurrentExceptionHandlers.length)
						break;					
					PositionOfOldEndPC = CurrentExceptionHandlers[CurrentExceptionIndex].getEndPC().getPosition();
				}
				//add new handler for indirect call
				_MG.addExceptionHandler(IndirectCallTryCatch[0], IndirectCallTryCatch[0], IndirectCallTryCatch[1], ThrowableObjectType);
				if (CurrentExceptionIndex < CurrentExceptionHandlers.length )
				{
					// If the pending old handler ends exactly at the call, its end moves to the
					// third handle. It is then copied later with that new end.
					if (PositionOfOldEndPC == PositionOfNewEndPC) //adding exception ahead of current one
					{
						//adjust end of the current exception handler
						CurrentExceptionHandlers[CurrentExceptionIndex].setEndPC(IndirectCallTryCatch[2]);
						continue;
					}				
				}
			}
			else
			{
				//all existing entries already passed - only the new handler is added
				_MG.addExceptionHandler(IndirectCallTryCatch[0], IndirectCallTryCatch[0], IndirectCallTryCatch[1], ThrowableObjectType);
			}
			
		}
		// Old entries that end after the last protected call keep their relative order at the end
		// of the table.
		while (CurrentExceptionIndex < CurrentExceptionHandlers.length)
		{
			_MG.addExceptionHandler(CurrentExceptionHandlers[CurrentExceptionIndex].getStartPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getEndPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getHandlerPC(), CurrentExceptionHandlers[CurrentExceptionIndex].getCatchType());
			CurrentExceptionIndex++;			
		}
	}

}
