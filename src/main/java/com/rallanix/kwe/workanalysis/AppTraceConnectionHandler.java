/*
 * Callback interface that receives application trace samples when the trace writes no file.
 */
package com.rallanix.kwe.workanalysis;

public interface AppTraceConnectionHandler
{
	public void traceStarting();
	
	/**
	 * Returning false makes the trace writer stop tracing.
	 */
	public boolean sendTraceData(AppTraceEntry.AppTraceSample _TraceSample);
	
	public void traceIsDone();
}
