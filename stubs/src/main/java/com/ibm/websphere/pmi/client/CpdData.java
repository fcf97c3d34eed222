/*
 * Plain stand-in for WebSphere (the host application server): one PMI data item and its value.
 */
package com.ibm.websphere.pmi.client;

import java.io.Serializable;

/**
 * A data item (its descriptor holds the data id) and its value.
 */
public class CpdData implements Serializable
{
	private final PerfDescriptor descriptor;
	private final CpdValue value;

	public CpdData(PerfDescriptor descriptor, CpdValue value)
	{
		this.descriptor = descriptor;
		this.value = value;
	}

	public PerfDescriptor getDescriptor()
	{
		return descriptor;
	}

	public CpdValue getValue()
	{
		return value;
	}
}
