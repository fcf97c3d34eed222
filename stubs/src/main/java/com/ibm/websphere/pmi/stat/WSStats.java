/*
 * Plain stand-in for WebSphere (the host application server): the PMI statistics of a module or instance.
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiModuleConfig;

/**
 * Statistics of one module or instance and those of its children.
 */
public interface WSStats
{
	String getName();

	WSStatistic[] getStatistics();

	WSStatistic getStatistic(int id);

	WSStatistic getStatistic(String name);

	WSStats[] getSubStats();

	WSStats getStats(String name);

	int numStatistics();

	void setConfig(PmiModuleConfig config);
}
