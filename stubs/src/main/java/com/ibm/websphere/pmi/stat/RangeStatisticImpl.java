/*
 * Plain stand-in for WebSphere (the host application server): a PMI range (a level over time).
 */
package com.ibm.websphere.pmi.stat;

/**
 * Current value, water marks and time integral of a level.
 */
public class RangeStatisticImpl extends StatisticImpl implements WSRangeStatistic
{
	private long low;
	private long high;
	private long current;
	private long integral;

	public RangeStatisticImpl(int id, String name, String unit, String description, long startTime, long lastSampleTime)
	{
		super(id, name, unit, description, startTime, lastSampleTime);
	}

	public void set(long low, long high, long current, long integral, long startTime, long lastSampleTime)
	{
		this.low = low;
		this.high = high;
		this.current = current;
		this.integral = integral;
		this.startTime = startTime;
		this.lastSampleTime = lastSampleTime;
	}

	public long getCurrent()
	{
		return current;
	}

	public long getLowWaterMark()
	{
		return low;
	}

	public long getHighWaterMark()
	{
		return high;
	}

	public long getIntegral()
	{
		return integral;
	}

	/**
	 * The time-weighted mean: integral over the elapsed time.
	 */
	public double getMean()
	{
		long elapsed = lastSampleTime - startTime;
		return elapsed <= 0 ? current : (double) integral / elapsed;
	}

	public Statistic delta(Statistic other)
	{
		RangeStatisticImpl o = (RangeStatisticImpl) other;
		RangeStatisticImpl d = new RangeStatisticImpl(id, name, unit, description, o.lastSampleTime, lastSampleTime);
		d.setDataInfo(dataInfo);
		d.set(low, high, current, integral - o.integral, o.lastSampleTime, lastSampleTime);
		return d;
	}

	public void update(Statistic other)
	{
		RangeStatisticImpl o = (RangeStatisticImpl) other;
		set(o.low, o.high, o.current, o.integral, o.startTime, o.lastSampleTime);
	}
}
