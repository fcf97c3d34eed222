/*
 * Plain stand-in for WebSphere (the host application server): a PMI timing.
 */
package com.ibm.websphere.pmi.stat;

/**
 * Count, total, minimum and maximum of measured times.
 */
public class TimeStatisticImpl extends StatisticImpl implements WSTimeStatistic
{
	private long count;
	private long total;
	private long min;
	private long max;

	public TimeStatisticImpl(int id, String name, String unit, String description, long startTime, long lastSampleTime)
	{
		super(id, name, unit, description, startTime, lastSampleTime);
	}

	public void set(long count, long total, long min, long max)
	{
		this.count = count;
		this.total = total;
		this.min = min;
		this.max = max;
	}

	public long getCount()
	{
		return count;
	}

	public long getTotal()
	{
		return total;
	}

	public long getMin()
	{
		return min;
	}

	public long getMax()
	{
		return max;
	}

	public double getMean()
	{
		return count == 0 ? 0 : (double) total / count;
	}

	public Statistic delta(Statistic other)
	{
		TimeStatisticImpl o = (TimeStatisticImpl) other;
		TimeStatisticImpl d = new TimeStatisticImpl(id, name, unit, description, startTime, lastSampleTime);
		d.setDataInfo(dataInfo);
		d.set(count - o.count, total - o.total, min, max);
		return d;
	}

	public void update(Statistic other)
	{
		TimeStatisticImpl o = (TimeStatisticImpl) other;
		set(o.count, o.total, o.min, o.max);
		lastSampleTime = o.lastSampleTime;
	}
}
