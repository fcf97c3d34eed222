/*
 * Plain stand-in for WebSphere (the host application server): the PMI statistics of a module or instance, with those of its children.
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiModuleConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of one module or instance and those of its children.
 */
public class Stats implements com.ibm.websphere.management.statistics.Stats, WSStats, Serializable
{
	private final String name;
	private final int level;
	private final List statistics = new ArrayList();
	private List subStats = new ArrayList();
	private PmiModuleConfig config;

	public Stats(String name, int level)
	{
		this.name = name;
		this.level = level;
	}

	public String getName()
	{
		return name;
	}

	public int getLevel()
	{
		return level;
	}

	public Statistic[] getStatistics()
	{
		return (Statistic[]) statistics.toArray(new Statistic[statistics.size()]);
	}

	public int numStatistics()
	{
		return statistics.size();
	}

	public Statistic getStatistic(int id)
	{
		for (int i = 0; i < statistics.size(); i++)
		{
			if (((Statistic) statistics.get(i)).getId() == id)
			{
				return (Statistic) statistics.get(i);
			}
		}
		return null;
	}

	/**
	 * The statistic of that name; the 6.x short name (after the module prefix, any case) matches too.
	 */
	public Statistic getStatistic(String statName)
	{
		for (int i = 0; i < statistics.size(); i++)
		{
			String n = ((Statistic) statistics.get(i)).getName();
			if (n.equals(statName) || n.substring(n.lastIndexOf('.') + 1).equalsIgnoreCase(statName))
			{
				return (Statistic) statistics.get(i);
			}
		}
		return null;
	}

	public void add(Statistic statistic)
	{
		statistics.add(statistic);
	}

	public Stats[] getSubStats()
	{
		return (Stats[]) subStats.toArray(new Stats[subStats.size()]);
	}

	public void setSubStats(ArrayList list)
	{
		subStats = list;
	}

	public Stats getStats(String subName)
	{
		for (int i = 0; i < subStats.size(); i++)
		{
			if (((Stats) subStats.get(i)).getName().equals(subName))
			{
				return (Stats) subStats.get(i);
			}
		}
		return null;
	}

	public PmiModuleConfig getConfig()
	{
		return config;
	}

	public void setConfig(PmiModuleConfig config)
	{
		this.config = config;
	}

	public String toString()
	{
		return name + statistics + subStats;
	}
}
