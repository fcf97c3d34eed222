/*
 * Plain stand-in for WebSphere (the host application server): the descriptor of a PMI path (node, server, module, instances) and data ids.
 */
package com.ibm.websphere.pmi.client;

import java.io.Serializable;

/**
 * A PMI path: node, server, module, instances; with the data ids asked for (null: all).
 */
public class PerfDescriptor implements Serializable
{
	private final String[] path;
	private final int[] dataIds;
	/** Separates the names of the full name: "," for a WebSphere 5 client, "/" for a WebSphere 4 one. */
	private final String separator;

	public PerfDescriptor(String[] path, int[] dataIds)
	{
		this(path, dataIds, ",");
	}

	PerfDescriptor(String[] path, int[] dataIds, String separator)
	{
		this.path = path;
		this.dataIds = dataIds;
		this.separator = separator;
	}

	public String[] getPath()
	{
		return path;
	}

	public int[] getDataIds()
	{
		return dataIds;
	}

	public String getNodeName()
	{
		return path.length > 0 ? path[0] : null;
	}

	public String getServerName()
	{
		return path.length > 1 ? path[1] : null;
	}

	public String getModuleName()
	{
		return path.length > 2 ? path[2] : null;
	}

	public String getName()
	{
		return path[path.length - 1];
	}

	public String getFullName()
	{
		return "root" + separator + String.join(separator, path);
	}

	public int getMaxPathLength()
	{
		return path.length;
	}

	public String toString()
	{
		return getFullName();
	}
}
