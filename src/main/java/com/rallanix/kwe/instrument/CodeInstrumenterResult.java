/*
 * Records the outcome of instrumenting one class: its name, its raw and converted class types,
 * whether a class activation variable was defined, the index assigned once the class is
 * registered, and the methods that received instrumentation. The five-argument constructor
 * describes an instrumented class. The two-argument one wraps unchanged bytes to hand back when no
 * instrumentation happened. classIndex starts at -1, and only setClassIndex can make
 * isClassInstrumented true. The instrumenter adds methods through defineInstrumentedMethod, and
 * toString prints the class summary followed by each method.
 */
package com.rallanix.kwe.instrument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CodeInstrumenterResult
{
	private String ClassName;
	private String AbbreviatedClassName; // pretty print abbreviated class name
	/**
	 * The two-argument constructor stores the unchanged image here; the five-argument one leaves
	 * it null.
	 */
	public byte[] ByteCode = null;
	private boolean ClassActivationVariableDefined;
	private int classIndex;
	private int classType; //type of class from bottleneck data collection perspective
	private int instrumenterClassType;
	private int systemOrUserClassType;
	private InstrumentationChooser.InstrumentationSelectionObject InstSelectionObject;
	/**
	 * Bottleneck class types produced by convertClassType; classType holds one of these values.
	 */
	public final static int TYPE_MYCOLLECTOR = 0;
	public final static int TYPE_SERVLET = 1;
	public final static int TYPE_EJB = 2;
	public final static int TYPE_SQL = 3;
	public final static int TYPE_JMS = 4;
	public final static int TYPE_JTS = 5;
	public final static int TYPE_SOCKET = 6;
	public final static int TYPE_RMI = 7;
	public final static int TYPE_JCA = 8;
	public final static int TYPE_JNDI = 9;
	public final static int TYPE_USER = 10;
	public final static int TYPE_CLASS_LOADER = 11;
	public final static int TYPE_CTG = 12;
	private List ListOfInstrumentedMethods;

	public class InstrumentedMethod
	{

		/**
		 * Each constant is a distinct bit, so they can be combined in
		 * TypeOfInstrumentationPerformed.
		 */
		static final int ENTRY_EXIT_INSTRUMENTATION_PERFORMED = 1;
		static final int INDIRECT_CALLS_INSTRUMENTATION_PERFORMED = 2;
		static final int HEAP_ALLOCATIONS_INSTRUMENTATION_PERFORMED = 4;
		static final int MONITOR_CONTENTION_INSTRUMENTATION_PERFORMED = 8; // bottleneck processing specific

		private String MethodName;
		private String MethodSignature;
		private int TypeOfInstrumentationPerformed;
		private int MethodType; // bottleneck processing specific

		/**
		 * Private, so in the code here instances are created through defineInstrumentedMethod of
		 * the enclosing result.
		 */
		private InstrumentedMethod(
			String _MethodName,
			String _MethodSignature,
			int _InstrumentationType,
			int _MethodType)
		{
			MethodName = _MethodName;
			MethodSignature = _MethodSignature;
			TypeOfInstrumentationPerformed = _InstrumentationType;
			MethodType = _MethodType;
		}

		public String getMethodName()
		{
			return MethodName;
		}

		public String getMethodSignature()
		{
			return MethodSignature;
		}

		public int getTypeOfInstrumentationPerformed()
		{
			return TypeOfInstrumentationPerformed;
		}

		public int getMethodType()
		{
			return MethodType;
		}

		public String toString()
		{
			StringBuffer SB = new StringBuffer();

			SB.append(new StringBuffer().append("      MethodName = ").append(MethodName).append('\n').toString());
			SB.append(
				new StringBuffer()
					.append("      \t\tMethodSignature = ")
					.append(MethodSignature)
					.append('\n')
					.toString());
			SB.append(
				new StringBuffer()
					.append("      \t\tTypeOfInstrumentationPerformed = ")
					.append(TypeOfInstrumentationPerformed)
					.append('\n')
					.toString());
			SB.append(
				new StringBuffer().append("      \t\tMethodType = ").append(MethodType).append('\n').toString());

			return SB.toString();
		}
	}

	/**
	 * Maps an instrumenter class type to the class type used
	 * for bottleneck data collection.
	 */
	public static int convertClassType(int _InstrumenterClassType)
	{
		// Numbers outside the listed cases, such as 13 or 15, fall to TYPE_MYCOLLECTOR; for
		// example instrumenter type 24 maps to TYPE_SERVLET (1) and 9 maps to TYPE_SQL (3).
		int classType = TYPE_MYCOLLECTOR; //the default choice

		switch (_InstrumenterClassType)
		{
			case 1 :
				classType = TYPE_USER;
				break;

			case 2 :
			case 3 :
			case 4 :
			case 5 :
				classType = TYPE_EJB;
				break;

			case 6 :
			case 24 :
			case 25 :
				classType = TYPE_SERVLET;
				break;

			case 7 :
			case 8 :
			case 9 :
			case 10 :
			case 11 :
			case 12 :
				classType = TYPE_SQL;
				break;

			case 14 :
				classType = TYPE_JNDI;
				break;

			case 16 :
			case 17 :
			case 18 :
			case 19 :
			case 20 :
			case 21 :
			case 22 :
			case 23 :
				classType = TYPE_JMS;
				break;

			case 26 :
			case 27 :
			case 28 :
				classType = TYPE_SOCKET;
				break;

			case 29 :
			case 30 :
			case 31 :
				classType = TYPE_JTS;
				break;

			case 32 :
				classType = TYPE_CLASS_LOADER;
				break;

			case 38 :
				classType = TYPE_CTG;
				break;

			case 39 :
			case 40 :
			case 41 :
			case 42 :
			case 43 :
			case 44 :
			case 45 :
				classType = TYPE_JCA;
				break;

			default :
				classType = TYPE_MYCOLLECTOR;
				break;
		}

		return classType;
	}
	public int getClassIndex()
	{
		return classIndex;
	}

	public String getClassName()
	{
		return ClassName;
	}

	public int getClassType()
	{
		return classType;
	}

	public CodeInstrumenterResult(
		String _ClassName,
		int _ClassType,
		boolean _ClassActivationVariableDefined,
		int _SystemOrUserClassType,
		InstrumentationChooser.InstrumentationSelectionObject _InstSelectionObject)
	{
		ClassName = _ClassName;
		classType = _ClassType;
		// The index stays -1 until setClassIndex records the registered index, which is what
		// isClassInstrumented tests.
		classIndex = -1;
		// classType ends up holding the converted bottleneck type while instrumenterClassType
		// keeps the raw value; for example 40 gives classType TYPE_JCA (8) and
		// instrumenterClassType 40.
		classType = convertClassType(_ClassType); //for the bottleneck data collectors
		instrumenterClassType = _ClassType;
		systemOrUserClassType = _SystemOrUserClassType;
		ClassActivationVariableDefined = _ClassActivationVariableDefined;
		InstSelectionObject = _InstSelectionObject;
	}

	public CodeInstrumenterResult(String _ClassName, byte[] _ClassFileImage)
	{
		ClassName = _ClassName;
		// This form leaves classType, instrumenterClassType and systemOrUserClassType at 0 and the
		// selection object null, so getMatchingName returns null.
		classIndex = -1;
		ByteCode = _ClassFileImage;
		ClassActivationVariableDefined = false;
	}

	public void setClassIndex(int _ClassIndex)
	{
		classIndex = _ClassIndex;
	}

	public boolean isClassActivationVariableDefined()
	{
		return ClassActivationVariableDefined;
	}

	public boolean isClassInstrumented()
	{
		// True for index 0 and above; the initial -1 means no index was set.
		return classIndex >= 0;
	}

	public int getInstrumenterClassType()
	{
		return instrumenterClassType;
	}

	public int getSystemOrUserClassType()
	{
		return systemOrUserClassType;
	}

	public String getMatchingName()
	{
		if (InstSelectionObject != null)
		{
			return InstSelectionObject.getMatchingName();
		}
		else
		{
			return (null);
		}
	}

	/**
	 * may be called multiple times, once for each method that has
	 * been instrumented
	 */
	protected void defineInstrumentedMethod(
		String _MethodName,
		String _MethodSignature,
		int _TypeOfInstrumentationPerformed,
		int _MethodType)
	{
		// The list is created lazily, so it stays null until the first method is recorded.
		if (ListOfInstrumentedMethods == null)
		{
			ListOfInstrumentedMethods = new ArrayList();
		}

		ListOfInstrumentedMethods.add(
			new InstrumentedMethod(
				_MethodName,
				_MethodSignature,
				_TypeOfInstrumentationPerformed,
				_MethodType));
	}

	public int getNumberOfInstrumentedMethods()
	{
		if (ListOfInstrumentedMethods != null)
		{
			return ListOfInstrumentedMethods.size();
		}
		else
		{
			return 0;
		}
	}

	public List getInstrumentedMethods()
	{
		// Returns null, not an empty list, when no method was recorded, while
		// getNumberOfInstrumentedMethods gives 0 then; the live list is returned, not a copy.
		return ListOfInstrumentedMethods;
	}

	public void setAbbreviatedClassName(String _Classname)
	{
		AbbreviatedClassName = _Classname;
	}

	public String getAbbreviatedClassName()
	{
		return AbbreviatedClassName;
	}

	public String toString()
	{
		StringBuffer SB = new StringBuffer();

		SB.append(
			new StringBuffer().append("CodeInstrumenterResult for class ").append(ClassName).append('\n').toString());
		SB.append(
			new StringBuffer()
				.append("   ClassActivationVariableDefined = ")
				.append(ClassActivationVariableDefined)
				.append('\n')
				.toString());
		SB.append(new StringBuffer().append("   classIndex = ").append(classIndex).append('\n').toString());
		SB.append(new StringBuffer().append("   classType = ").append(classType).append('\n').toString());
		SB.append(
			new StringBuffer()
				.append("   systemOrUserClassType = ")
				.append(systemOrUserClassType)
				.append('\n')
				.toString());
		// Prints null when there is no selection object.
		SB.append(new StringBuffer().append("   MatchingMask = ").append(getMatchingName()).append('\n').toString());

		if (ListOfInstrumentedMethods != null)
		{
			Iterator InstrumentedMethodsIterator = ListOfInstrumentedMethods.iterator();

			while (InstrumentedMethodsIterator.hasNext())
			{
				InstrumentedMethod NextMethod = (InstrumentedMethod) InstrumentedMethodsIterator.next();

				// The previous line already ends in a newline, so this adds a blank line before
				// each method block, whose own lines are indented by the inner toString.
				SB.append('\n');
				SB.append(NextMethod.toString());
			}
		}

		return SB.toString();
	}
}
