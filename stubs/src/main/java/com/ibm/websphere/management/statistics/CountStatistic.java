/*
 * Plain stand-in for WebSphere (the host application server): a counting statistic.
 */
package com.ibm.websphere.management.statistics;

/**
 * A statistic holding a count.
 */
public interface CountStatistic extends Statistic
{
	long getCount();
}
