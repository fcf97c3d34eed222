/*
 * Plain stand-in for WebSphere (the host application server): the configuration (data descriptions) of one PMI module.
 */
package com.ibm.websphere.pmi;

import java.io.Serializable;

/**
 * The data items one PMI module offers.
 */
public class PmiModuleConfig implements Serializable
{
	private final String shortName;
	private final PmiDataInfo[] data;

	public PmiModuleConfig(String shortName, PmiDataInfo[] data)
	{
		this.shortName = shortName;
		this.data = data;
	}

	public String getShortName()
	{
		return shortName;
	}

	public PmiDataInfo[] listAllData()
	{
		return data;
	}
}
