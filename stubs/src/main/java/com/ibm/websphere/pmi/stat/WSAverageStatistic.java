/*
 * Plain stand-in for WebSphere (the host application server): an averaging PMI statistic.
 */
package com.ibm.websphere.pmi.stat;

/**
 * Count, total, minimum and maximum of measured values.
 */
public interface WSAverageStatistic extends WSStatistic
{
	long getCount();

	long getTotal();

	long getMin();

	long getMax();

	double getMean();
}
