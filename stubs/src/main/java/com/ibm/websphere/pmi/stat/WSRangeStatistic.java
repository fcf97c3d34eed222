/*
 * Plain stand-in for WebSphere (the host application server): a range PMI statistic.
 */
package com.ibm.websphere.pmi.stat;

/**
 * Current value, water marks and time integral of a level.
 */
public interface WSRangeStatistic extends WSStatistic
{
	long getCurrent();

	long getLowWaterMark();

	long getHighWaterMark();

	long getIntegral();

	double getMean();
}
