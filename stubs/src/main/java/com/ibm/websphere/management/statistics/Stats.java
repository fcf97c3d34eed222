/*
 * Plain stand-in for WebSphere (the host application server): the statistics of a managed object.
 */
package com.ibm.websphere.management.statistics;

/**
 * The statistics of one managed object.
 */
public interface Stats
{
	Statistic[] getStatistics();
}
