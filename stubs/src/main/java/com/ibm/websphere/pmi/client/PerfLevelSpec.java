/*
 * Plain stand-in for WebSphere (the host application server): the instrumentation level of a PMI path.
 */
package com.ibm.websphere.pmi.client;

import java.io.Serializable;

/**
 * A PMI path ("pmi", module, instances...) and its instrumentation level (0 none .. 7 max).
 */
public class PerfLevelSpec implements Serializable
{
	private final String[] path;
	private int level;
	private final String submoduleName;

	public PerfLevelSpec(String[] path, int level, String submoduleName)
	{
		this.path = path;
		this.level = level;
		this.submoduleName = submoduleName;
	}

	public String[] getPath()
	{
		return path;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public String getModuleName()
	{
		return path.length > 1 ? path[1] : path[0];
	}

	public String getSubmoduleName()
	{
		return submoduleName;
	}

	public String toString()
	{
		return String.join(">", path) + "=" + level;
	}
}
