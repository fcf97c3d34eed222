/*
 * Holds one class entry from a parsed control file: a class-name mask inherited from
 * SortableStringMask, plus its instrumentation settings. The constructor stores each setting, with
 * -1 meaning unset, and turns the MethodType text into a bit mask. Getters return the stored value
 * when it is set. Otherwise they return a fixed default or the answer from the ParsedControlFile
 * in TheParsedControlFile, so that file must be present before those getters run. merge overlays
 * another entry's set values onto this one. matches and matchesExactly compare a SearchArgument's
 * name and user or system type, and writeXMLTag writes the entry back out as a Class tag.
 */
package com.rallanix.kwe.controlfileparser;

import com.rallanix.kwe.workanalysis.SortableStringMask;
import com.jclark.xml.parse.StartElementEvent;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class ClassToInstrumentImpl extends SortableStringMask implements ClassToInstrument {

	/**
	 * Bit mask of method kinds built by the constructor; it stays -1 when no MethodType string was
	 * given.
	 */
	private int MethodType;

	private int ClassType;
	/**
	 * Method-name masks, built only when the METHODS bit is set and names are given, and replaced
	 * together with MethodType in merge.
	 */
	private ExcludableSortableMaskCollection MethodNameSet;

	/**
	 * Like the other true/false settings here, 1 means true, 0 false and -1 unset; merge and
	 * writeXMLTag skip unset values.
	 */
	private int ActiveByDefault;

	private int IndirectScanType;

	private int InstrumentAllCalls;

	private int ShowMethodArguments;

	private int DefineClassActivationVariable;

	private int ProgressiveInstrumentationEnabled;
	
	private int ForceSuperClassLoad;

	/**
	 * Null or empty counts as not set, since merge copies only a non-empty value.
	 */
	String WriteClassFileTo;

	int SysClassInstrumentationType;

	/**
	 * Source of defaults for unset settings; it can be swapped through setParsedControlFile.
	 */
	ParsedControlFile TheParsedControlFile;
	
	/**
	 * Null means heap analysis is decided by the control file rather than by this entry.
	 */
	private ExcludableSortableMaskCollection HeapAnalysisClassMasks;

	/**
	 * Lookup key pairing a class name with the user or system type it must have; only matches and
	 * matchesExactly read its fields.
	 */
	public static class SearchArgument {
		private String ClassName;
		private int SystemOrUserClassType;

		protected SearchArgument(String _ClassName, int _SystemOrUserClassType) {
			ClassName = _ClassName;
			SystemOrUserClassType = _SystemOrUserClassType;
		}
	}

	/**
	 * Unset returns 0, the same value that a MethodType string of only NONE produces.
	 */
	public int getMethodType() {
		if (MethodType != -1)
			return MethodType;
		return 0;
	}

	public boolean shouldMethodBeInstrumented(String _MethodName, boolean _SpecificRequest) {
		return MethodNameSet.findMatchingMask(_MethodName, _SpecificRequest);
	}

	/**
	 * An unset type counts as a user class.
	 */
	public int getClassType() {
		if (ClassType != -1)
			return ClassType;
		return ClassToInstrument.CLASSTYPE_USER;
	}

	protected ClassToInstrumentImpl(ParsedControlFile _TheParsedControlFile, String _ClassName, String _MethodTypes,
			String _MethodNames, int _ClassType, int _ActiveByDefault, int _SysClassInstrumentType, int _IndirectScan,
			int _InstrumentAllCalls, int _ShowMethodArguments, String _WriteClassFileTo,
			int _DefineClassActivationVariable, int _ProgressiveInstrumentationEnabled, String _HeapAnalysisMasks, 
			int _ForceSuperClassLoad, StartElementEvent _event) throws ParseException {
		super(_ClassName, true);
		TheParsedControlFile = _TheParsedControlFile;
		ClassType = _ClassType;
		ActiveByDefault = _ActiveByDefault;
		SysClassInstrumentationType = _SysClassInstrumentType;
		IndirectScanType = _IndirectScan;
		WriteClassFileTo = _WriteClassFileTo;
		InstrumentAllCalls = _InstrumentAllCalls;
		ShowMethodArguments = _ShowMethodArguments;
		DefineClassActivationVariable = _DefineClassActivationVariable;
	    ProgressiveInstrumentationEnabled = _ProgressiveInstrumentationEnabled;
		MethodType = -1;
		ForceSuperClassLoad = _ForceSuperClassLoad;
		// Convert MethodType string to an integer bit mask

		if (_MethodTypes != null && _MethodTypes.length() > 0) {
			// Tokens may be separated by semicolons, commas or spaces and are upper-cased, so
			// "sql; ejb" gives 8 | 4 = 12.
			StringTokenizer Tokenizer = new StringTokenizer(_MethodTypes, ";, ");
			MethodType = 0;
			while (Tokenizer.hasMoreTokens()) {
				String NextToken = Tokenizer.nextToken().toUpperCase();
				if (NextToken.equals("SERVLET")) {
					MethodType |= 2;
				} else if (NextToken.equals("EJB")) {
					MethodType |= 4;
				} else if (NextToken.equals("SQL")) {
					MethodType |= 8;
				} else if (NextToken.equals("JMS")) {
					MethodType |= 0x10;
				} else if (NextToken.equals("JTS")) {
					MethodType |= 0x20;
				} else if (NextToken.equals("SOCKET")) {
					MethodType |= 0x40;
				} else if (NextToken.equals("RMI")) {
					MethodType |= 0x80;
				} else if (NextToken.equals("JCA")) {
					MethodType |= 0x100;
				} else if (NextToken.equals("JNDI")) {
					MethodType |= 0x200;
				} else if (NextToken.equals("METHODS")) {
					MethodType |= 1;
				} else if (NextToken.equals("LOADER")) {
					MethodType |= 0x400;
				} else if (NextToken.equals("USERWORKLOAD")) {
					MethodType |= 0x40000000;
				} else if (NextToken.equals("CTG")) {
					MethodType |= 0x800;
				} else if (!NextToken.equals("NONE")) {
					throw new ParseException("MethodType token value " + NextToken + " is undefined",
							_event.getLocation());
				}
			}

			// These name checks run only when a MethodType string was given. METHODS with a name
			// list that yields no masks is rejected, and names without METHODS are rejected.
			if ((MethodType & 1) > 0) {
				if (_MethodNames != null) {
					MethodNameSet = new ExcludableSortableMaskCollection(_MethodNames);
					if (MethodNameSet.size() == 0)
						throw new ParseException("MethodType=\"METHODS\" specified with no MethodNames",
								_event.getLocation());
				}
			} else if (_MethodNames != null && _MethodNames.length() > 0)
				throw new ParseException("MethodNames specified without MethodType=\"METHODS\"", _event.getLocation());
		}
		
		if ( _HeapAnalysisMasks != null )
		   HeapAnalysisClassMasks = new ExcludableSortableMaskCollection(_HeapAnalysisMasks); 
	}

	/**
	 * Anything but 1, including unset, is false.
	 */
	public boolean activeByDefault() {
		if (ActiveByDefault == 1)
			return true;
		return false;
	}

	/**
	 * Unset falls back to 3.
	 */
	public int getClassInstrumentationType() {
		if (SysClassInstrumentationType != -1)
			return SysClassInstrumentationType;
		return 3;
	}

	/**
	 * Unset falls back to 1.
	 */
	public int scanForIndirect() {
		if (IndirectScanType != -1)
			return IndirectScanType;
		return 1;
	}

	/**
	 * 1 and 0 answer directly; unset defers to the control file, where only 1 counts as true.
	 */
	public boolean instrumentAllCalls() {
		if (InstrumentAllCalls == 1)
			return true;
		else if (InstrumentAllCalls == 0)
			return false;
		else {
			return (TheParsedControlFile.instrumentAllCalls() == 1);
		}
	}

	/**
	 * Same three-way rule as instrumentAllCalls.
	 */
	public boolean showMethodArguments() {
		if (ShowMethodArguments == 1)
			return true;
		else if (ShowMethodArguments == 0)
			return false;
		else {
			return (TheParsedControlFile.showMethodArguments() == 1);
		}
	}

	public String getWriteClassFileTo() {
		return WriteClassFileTo;
	}

	/**
	 * Each setting that _Other has set replaces the local one, and unset ones leave it alone.
	 * MethodNameSet moves together with MethodType, so the names stay paired with the mask they
	 * were parsed with. The class mask and TheParsedControlFile are not touched.
	 */
	protected void merge(ClassToInstrumentImpl _Other) {
		if (_Other.MethodType != -1) {
			MethodType = _Other.MethodType;
			MethodNameSet = _Other.MethodNameSet;
		}

		if (_Other.ClassType != -1)
			ClassType = _Other.ClassType;

		if (_Other.ActiveByDefault != -1)
			ActiveByDefault = _Other.ActiveByDefault;

		if (_Other.IndirectScanType != -1)
			IndirectScanType = _Other.IndirectScanType;

		if (_Other.SysClassInstrumentationType != -1)
			SysClassInstrumentationType = _Other.SysClassInstrumentationType;

		if (_Other.InstrumentAllCalls != -1)
			InstrumentAllCalls = _Other.InstrumentAllCalls;

		if (_Other.ShowMethodArguments != -1)
			ShowMethodArguments = _Other.ShowMethodArguments;

		if (_Other.DefineClassActivationVariable != -1)
			DefineClassActivationVariable = _Other.DefineClassActivationVariable;

		if (_Other.ProgressiveInstrumentationEnabled != -1)
			ProgressiveInstrumentationEnabled = _Other.ProgressiveInstrumentationEnabled;

		if (_Other.WriteClassFileTo != null && _Other.WriteClassFileTo.length() > 0)
			WriteClassFileTo = _Other.WriteClassFileTo;
			
		if (_Other.HeapAnalysisClassMasks != null)
			HeapAnalysisClassMasks = _Other.HeapAnalysisClassMasks;

		if (_Other.ForceSuperClassLoad != -1)
			ForceSuperClassLoad = _Other.ForceSuperClassLoad;
	}

	public String toString() {
		return getMask();
	}

	/**
	 * Tests _ObjectToTest to see if matches this ClassToInstrument object or not. _ObjectToTest must be an instance of
	 * SearchArgument that is an inner class inside here. Its ClassName field is checked against this mask. If it
	 * matches that, its SystemOrUserClassType field is checked against the ClassType of this object.
	 */
	public boolean matches(Object _ObjectToTest) {
		boolean bReturn = false;
		if (_ObjectToTest instanceof SearchArgument) {
			SearchArgument SA = (SearchArgument) _ObjectToTest;
			bReturn = super.matches(SA.ClassName);
			// getClassType maps an unset type to user, so a SearchArgument of CLASSTYPE_USER
			// matches an entry that never set ClassType.
			if (bReturn)
				bReturn = (SA.SystemOrUserClassType == getClassType());
		}
		return bReturn;
	}

	/**
	 * Test _ObjectToTest to see if it exactly matches this ClassToInstrument object. _ObjectToTest must be instance of
	 * SearchArgument that is an inner class inside here. Its ClassName field is checked exactly against this mask,
	 * then its SystemOrUserClassType field against the ClassType of this object.
	 */
	public boolean matchesExactly(Object _ObjectToTest) {
		boolean bReturn = false;
		if (_ObjectToTest instanceof SearchArgument) {
			SearchArgument SA = (SearchArgument) _ObjectToTest;
			bReturn = super.matchesExactly(SA.ClassName);
			// Same type rule as in matches, applied after the exact name test.
			if (bReturn)
				bReturn = (SA.SystemOrUserClassType == getClassType());
		}
		return bReturn;
	}

	/**
	 * Same three-way rule as instrumentAllCalls.
	 */
	public boolean defineClassActivationVariable() {
		if (DefineClassActivationVariable == 1)
			return true;
		else if (DefineClassActivationVariable == 0)
			return false;
		else {
			return (TheParsedControlFile.defineClassActivationVariable() == 1);
		}
	}

	/**
	 * Changes where every unset three-way setting and both heap checks take their answer from.
	 */
	protected void setParsedControlFile(ParsedControlFile _NewParsedControlFile) {
		TheParsedControlFile = _NewParsedControlFile;
	}
	
	/**
	 * Unset counts as false, unlike forceSuperClassLoad.
	 */
	public boolean progressiveInstrumentationEnabled() {
			return ProgressiveInstrumentationEnabled == 1;
	}
	
		/**
		 * This entry's own masks, when present, decide alone; otherwise the control file decides,
		 * given the raw ClassType, which may be -1.
		 */
		public boolean isHeapAnalysisEnabledForClass(String _ClassBeingAllocated) {
		   if (HeapAnalysisClassMasks == null)
			return TheParsedControlFile.isHeapAnalysisEnabledForClass(_ClassBeingAllocated, ClassType);
		return HeapAnalysisClassMasks.findMatchingMask(_ClassBeingAllocated, false);
		}
	
	
	/**
	 * With its own masks, this entry counts as enabled when the set is non-empty; otherwise the
	 * control file answers for this ClassType.
	 */
	public boolean isHeapAnalysisEnabledForAnyClass() {
		boolean bReturn = false;
		
		if (HeapAnalysisClassMasks == null)
			bReturn = TheParsedControlFile.isHeapAnalysisEnabledForAnyClass(ClassType);
		else {
		if (HeapAnalysisClassMasks.size()>0) bReturn = true;
		   }
		return bReturn;
	}
	
	/**
	 * The answer depends only on the control file's setting; the class name is not consulted.
	 */
	public boolean measureHeapAllocationDelaysForClass(String _ClassBeingAllocated) {
		return TheParsedControlFile.getMeasureHeapAllocationDelays() == 1;
		
	}
	
	/**
	 * Unset counts as true.
	 */
	public boolean forceSuperClassLoad() {
		if (ForceSuperClassLoad != -1)
			return ForceSuperClassLoad == 1;
		return true;
	}

	/**
	 * Uses the raw ClassType, so an unset type sorts with user entries; a system entry gets
	 * ".system" appended to the superclass's sorting name.
	 */
	public String getNameForSorting() {
		String Suffix = ".user";
		if (ClassType == ClassToInstrument.CLASSTYPE_SYSTEM)
			Suffix = ".system";
		return super.getNameForSorting() + Suffix;
	}

	/**
	 * Writes only the attributes that were set, except MethodType, which is always written and is
	 * empty when unset. The PrintWriter is flushed but not closed, so _out stays open for the
	 * caller.
	 */
	public void writeXMLTag(OutputStream _out) {
		PrintWriter MyPrintWriter = new PrintWriter(_out);

		MyPrintWriter.println("  <Class Name=\"" + toString() + "\"");
		if (ClassType != -1) {
			String sClassType = "User";
			if (ClassType == ClassToInstrument.CLASSTYPE_SYSTEM)
				sClassType = "System";
			MyPrintWriter.println("         ClassType=\"" + sClassType + "\"");
		}
		if (ActiveByDefault != -1)
			MyPrintWriter.println("         ActiveByDefault=\""
					+ ParsedControlFile.convertTrueFalseValue(ActiveByDefault) + "\"");
		if (DefineClassActivationVariable != -1)
			MyPrintWriter.println("         DefineClassActivationVariable=\""
					+ ParsedControlFile.convertTrueFalseValue(DefineClassActivationVariable) + "\"");
		// 2 prints as "false", 3 as "only", and any other set value as "true".
		if (IndirectScanType != -1) {
			String sIndirectScanType = "true";
			if (IndirectScanType == 2)
				sIndirectScanType = "false";
			else if (IndirectScanType == 3)
				sIndirectScanType = "only";
			MyPrintWriter.println("         ScanForIndirect=\"" + sIndirectScanType + "\"");
		}
		if (InstrumentAllCalls != -1)
			MyPrintWriter.println("         InstrAllCalls=\""
					+ ParsedControlFile.convertTrueFalseValue(InstrumentAllCalls) + "\"");

		if (ShowMethodArguments != -1)
			MyPrintWriter.println("         ShowMethodArguments=\""
					+ ParsedControlFile.convertTrueFalseValue(ShowMethodArguments) + "\"");

		if (ProgressiveInstrumentationEnabled != -1)
			MyPrintWriter.println("         ProgressiveInstrumentation=\""
					+ ParsedControlFile.convertTrueFalseValue(ProgressiveInstrumentationEnabled) + "\"");
	
		if (ForceSuperClassLoad != -1)
			MyPrintWriter.println("         ForceSuperClassLoad=\""
					+ ParsedControlFile.convertTrueFalseValue(ForceSuperClassLoad) + "\"");
			
		if (HeapAnalysisClassMasks != null) {
			MyPrintWriter.println("         HeapAnalysis=\""
					+ HeapAnalysisClassMasks.getStringForList() + "\"");
		}
		// 2 prints as "indirect" and every other set value as "direct".
		if (SysClassInstrumentationType != -1) {
			String sSysClassInstrumentationType = "direct";
			if (SysClassInstrumentationType == 2)
				sSysClassInstrumentationType = "indirect";
			MyPrintWriter.println("         SysInstr=\"" + sSysClassInstrumentationType + "\"");
		}
		if (WriteClassFileTo != null)
			MyPrintWriter.println("         WriteClassFile=\"" + WriteClassFileTo + "\"");
		MyPrintWriter.println("         MethodType=\"" + getStringMethodType() + "\"");
		// Names are written only when the METHODS bit is set and a name set exists.
		if ((MethodType & 1) > 0 && MethodNameSet != null)
			MyPrintWriter.println("         MethodNames=\"" + MethodNameSet.getStringForList() + "\"");

		MyPrintWriter.println("  >");

		MyPrintWriter.println("  </Class>");

		MyPrintWriter.flush();
	}

	/**
	 * Builds comma-separated MethodType text from the bit mask in a fixed order, in which CTG
	 * comes after RMI rather than in bit order; for example, 12 gives "EJB,SQL". One exact value
	 * gives "ALL" and 0 gives "NONE".
	 */
	private String getStringMethodType() {
		StringBuffer ReturnString = new StringBuffer();
		// An unset value prints as empty, which reads back as unset.
		if (MethodType == -1)
			return "";
		if (MethodType == 1610616831)
			ReturnString.append("ALL");
		else if (MethodType == 0)
			ReturnString.append("NONE");
		else {
			if ((MethodType & 1) > 0) {
				ReturnString.append("METHODS");
			}
			if ((MethodType & 2) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("SERVLET");
			}
			if ((MethodType & 4) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("EJB");
			}
			if ((MethodType & 8) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("SQL");
			}
			if ((MethodType & 0x10) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("JMS");
			}
			if ((MethodType & 0x20) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("JTS");
			}
			if ((MethodType & 0x40) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("SOCKET");
			}
			if ((MethodType & 0x80) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("RMI");
			}
			if ((MethodType & 0x800) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("CTG");
			}
			if ((MethodType & 0x100) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("JCA");
			}
			if ((MethodType & 0x200) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("JNDI");
			}
			if ((MethodType & 0x400) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("LOADER");
			}
			if ((MethodType & 0x40000000) > 0) {
				if (ReturnString.length() > 0)
					ReturnString.append(',');
				ReturnString.append("USERWORKLOAD");
			}
		}
		return ReturnString.toString();
	}

}
