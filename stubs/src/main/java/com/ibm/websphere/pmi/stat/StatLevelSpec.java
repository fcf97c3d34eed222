/*
 * Plain stand-in for WebSphere (the host application server): the enabled statistics of a PMI path.
 */
package com.ibm.websphere.pmi.stat;

import java.io.Serializable;

/**
 * A PMI path and the ids of its enabled statistics.
 */
public class StatLevelSpec implements Serializable
{
	private final String[] path;
	private int[] enabled;

	public StatLevelSpec(String[] path, int[] enabled)
	{
		this.path = path;
		this.enabled = enabled;
	}

	public String[] getPath()
	{
		return path;
	}

	public int[] getEnabled()
	{
		return enabled;
	}

	public void setEnabled(int[] enabled)
	{
		this.enabled = enabled;
	}
}
