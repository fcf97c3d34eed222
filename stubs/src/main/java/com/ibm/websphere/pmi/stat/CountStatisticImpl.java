/*
 * Plain stand-in for WebSphere (the host application server): a PMI count.
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.management.statistics.CountStatistic;

/**
 * A count.
 */
public class CountStatisticImpl extends StatisticImpl implements CountStatistic, WSCountStatistic
{
	private long count;

	public CountStatisticImpl(int id, String name, String unit, String description, long startTime, long lastSampleTime)
	{
		super(id, name, unit, description, startTime, lastSampleTime);
	}

	public long getCount()
	{
		return count;
	}

	public void setCount(long count)
	{
		this.count = count;
	}

	public Statistic delta(Statistic other)
	{
		CountStatisticImpl d = new CountStatisticImpl(id, name, unit, description, startTime, lastSampleTime);
		d.setDataInfo(dataInfo);
		d.count = count - ((CountStatisticImpl) other).count;
		return d;
	}

	public void update(Statistic other)
	{
		count = ((CountStatisticImpl) other).count;
		lastSampleTime = other.getLastSampleTime();
	}
}
