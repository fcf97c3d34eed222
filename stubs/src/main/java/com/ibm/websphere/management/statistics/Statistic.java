/*
 * Plain stand-in for WebSphere (the host application server): a statistic of the JMX statistics model.
 */
package com.ibm.websphere.management.statistics;

/**
 * A named, timed statistic.
 */
public interface Statistic
{
	String getName();

	String getUnit();

	String getDescription();

	long getStartTime();

	long getLastSampleTime();
}
