/*
 * Plain stand-in for WebSphere (the host application server): a PMI statistic value (count and total of measurements).
 */
package com.ibm.websphere.pmi.client;

import java.io.Serializable;

/**
 * Count and total of measured values.
 */
public class CpdStat implements CpdValue, Serializable
{
	private final int count;
	private final double total;

	public CpdStat(int count, double total)
	{
		this.count = count;
		this.total = total;
	}

	public int getType()
	{
		return 4;
	}

	public int count()
	{
		return count;
	}

	public double total()
	{
		return total;
	}

	public String toString()
	{
		return total + "/" + count;
	}
}
