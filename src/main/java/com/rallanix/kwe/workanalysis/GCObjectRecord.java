package com.rallanix.kwe.workanalysis;

/**
 * One record parsed from a verbose GC log, as buffered by a GCLogMessageHandlerImpl and sent to
 * the agent as a sample on a GC poll.
 */
public interface GCObjectRecord
{
	/**
	 * @return the time of the collection in milliseconds since the epoch, or 0 if unknown
	 */
	public long getTimestamp();

	public Sample toSample(int interval);
}
