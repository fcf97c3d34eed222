/*
 * Plain stand-in for WebSphere (the host application server): a statistic of the PMI client model.
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiDataInfo;

/**
 * A PMI statistic the client can subtract and update.
 */
public interface Statistic extends com.ibm.websphere.management.statistics.Statistic, WSStatistic
{
	void setDataInfo(PmiDataInfo info);

	/**
	 * A new statistic holding this one minus the other.
	 */
	Statistic delta(Statistic other);

	/**
	 * Takes the values of the other statistic.
	 */
	void update(Statistic other);
}
