/*
 * Read-only view of the instrumentation settings for one class entry: which method kinds and names
 * to instrument, the class's user or system type, heap analysis choices and several flags.
 * CLASSTYPE_USER and CLASSTYPE_SYSTEM are the two class type codes compared against getClassType.
 */
package com.rallanix.kwe.controlfileparser;

public interface ClassToInstrument {
	public static final int CLASSTYPE_USER = 1;
	public static final int CLASSTYPE_SYSTEM = 2;
	public int getMethodType();

	public boolean shouldMethodBeInstrumented(String _MethodName, boolean _SpecificRequest);

	public int getClassType();

	public boolean activeByDefault();

	public int getClassInstrumentationType();

	public int scanForIndirect();

	public String getWriteClassFileTo();

	public boolean instrumentAllCalls();

	public boolean showMethodArguments();

	public boolean defineClassActivationVariable();

	public boolean progressiveInstrumentationEnabled();
	
	public boolean isHeapAnalysisEnabledForClass(String _ClassBeingAllocated);
	
	public boolean isHeapAnalysisEnabledForAnyClass();
	
	public boolean measureHeapAllocationDelaysForClass(String _ClassBeingAllocated);
	
	public boolean forceSuperClassLoad();

}
