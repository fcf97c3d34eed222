package com.rallanix.kwe.instrument;

/**
 * Chooses which classes are instrumented and how. The instrumenter asks it for a selection
 * object per class and for the indexes the generated code uses.
 */
public interface InstrumentationChooser
{
	/**
	 * The answers for one class, as the instrumenter asks them while it rewrites that class.
	 */
	public interface InstrumentationSelectionObject
	{
		public int getInstrumentationIndex(int _ClassType);

		public int instrumentMethod(String _MethodName, boolean _SpecificRequest);

		public int getClassType();

		public int getSystemInstrumentationTechnique();

		public int getClassInstrumentationType();

		public boolean isClassActiveByDefault();

		public int shouldScanForIndirects();

		public String getWriteClassFileTo();

		public boolean instrumentAllCalls();

		public boolean showMethodArguments();

		public String getMatchingName();

		public boolean isHeapAnalysisEnabledForClass(String _ClassBeingAllocated);

		public boolean isHeapAnalysisEnabledForAnyClass();

		public boolean isProgressiveInstrumentationForClass();

		public boolean defineClassActivationVariable();

		public boolean measureHeapAllocationDelaysForClass(String _ClassBeingAllocated);

		public boolean forceSuperClassLoad();
	}

	public InstrumentationSelectionObject getInstrumentationSelectionObject(String _ClassName, ClassLoader _ClassLoader);

	public int getInstrumentEnvironment();

	public int getClassHeapAnalysisIndex(String _ClassName);
}
