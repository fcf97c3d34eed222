/*
 * Plain stand-in for WebSphere (the host application server): the path of a PMI module or instance.
 */
package com.ibm.websphere.pmi.stat;

import java.io.Serializable;

/**
 * A path in the PMI tree of a server.
 */
public class StatDescriptor implements Serializable
{
	private final String[] path;

	public StatDescriptor(String[] path)
	{
		this.path = path;
	}

	public String[] getPath()
	{
		return path;
	}

	public String getName()
	{
		return path.length == 0 ? null : path[path.length - 1];
	}

	public String toString()
	{
		return String.join(">", path);
	}
}
