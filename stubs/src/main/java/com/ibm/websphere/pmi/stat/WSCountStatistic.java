/*
 * Plain stand-in for WebSphere (the host application server): a counting PMI statistic.
 */
package com.ibm.websphere.pmi.stat;

/**
 * A PMI count.
 */
public interface WSCountStatistic extends WSStatistic
{
	long getCount();
}
