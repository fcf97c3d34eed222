/*
 * Plain stand-in for WebSphere (the host application server): the PMI data of a module or instance, with its children.
 */
package com.ibm.websphere.pmi.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data items of one module or instance and the collections of its children.
 */
public class CpdCollection implements Serializable
{
	private final PerfDescriptor descriptor;
	private final int level;
	private final List data = new ArrayList();
	private final List subcollections = new ArrayList();

	public CpdCollection(PerfDescriptor descriptor, int level)
	{
		this.descriptor = descriptor;
		this.level = level;
	}

	public PerfDescriptor getDescriptor()
	{
		return descriptor;
	}

	public int getLevel()
	{
		return level;
	}

	public void add(CpdData d)
	{
		data.add(d);
	}

	public void add(CpdCollection c)
	{
		subcollections.add(c);
	}

	public CpdData[] dataMembers()
	{
		return (CpdData[]) data.toArray(new CpdData[data.size()]);
	}

	public int numDataMembers()
	{
		return data.size();
	}

	public CpdCollection[] subcollections()
	{
		return (CpdCollection[]) subcollections.toArray(new CpdCollection[subcollections.size()]);
	}

	public int numSubcollections()
	{
		return subcollections.size();
	}

	public CpdCollection getSubcollection(int index)
	{
		return (CpdCollection) subcollections.get(index);
	}
}
