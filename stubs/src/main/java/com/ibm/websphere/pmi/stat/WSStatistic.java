/*
 * Plain stand-in for WebSphere (the host application server): a statistic of the PMI statistics model.
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiDataInfo;

/**
 * A PMI statistic.
 */
public interface WSStatistic
{
	int getId();

	String getName();

	String getUnit();

	String getDescription();

	PmiDataInfo getDataInfo();

	long getStartTime();

	long getLastSampleTime();
}
