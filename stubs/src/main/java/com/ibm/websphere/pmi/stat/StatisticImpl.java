/*
 * Plain stand-in for WebSphere (the host application server): the common part of the PMI statistics.
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiDataInfo;

import java.io.Serializable;

/**
 * Id, name, unit, description, data info and sample times.
 */
public abstract class StatisticImpl implements Statistic, Serializable
{
	protected final int id;
	protected final String name;
	protected final String unit;
	protected final String description;
	protected long startTime;
	protected long lastSampleTime;
	protected PmiDataInfo dataInfo;

	protected StatisticImpl(int id, String name, String unit, String description, long startTime, long lastSampleTime)
	{
		this.id = id;
		this.name = name;
		this.unit = unit;
		this.description = description;
		this.startTime = startTime;
		this.lastSampleTime = lastSampleTime;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getUnit()
	{
		return unit;
	}

	public String getDescription()
	{
		return description;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getLastSampleTime()
	{
		return lastSampleTime;
	}

	public PmiDataInfo getDataInfo()
	{
		return dataInfo;
	}

	public void setDataInfo(PmiDataInfo info)
	{
		dataInfo = info;
	}

	public String toString()
	{
		return name + "(" + id + ")";
	}
}
