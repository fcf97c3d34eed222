/*
 * Plain stand-in for WebSphere (the host application server): a list of PMI descriptors.
 */
package com.ibm.websphere.pmi.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * PMI descriptors asked for together.
 */
public class PerfDescriptorList implements Serializable
{
	private final List list = new ArrayList();

	public boolean addDescriptor(PerfDescriptor pd)
	{
		return list.add(pd);
	}

	public PerfDescriptor[] getDescriptors()
	{
		return (PerfDescriptor[]) list.toArray(new PerfDescriptor[list.size()]);
	}

	public int numDescriptors()
	{
		return list.size();
	}
}
