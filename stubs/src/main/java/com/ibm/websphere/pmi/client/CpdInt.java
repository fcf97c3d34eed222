/*
 * Plain stand-in for WebSphere (the host application server): an int PMI value.
 */
package com.ibm.websphere.pmi.client;

import java.io.Serializable;

/**
 * An int value.
 */
public class CpdInt implements CpdValue, Serializable
{
	private final int value;

	public CpdInt(int value)
	{
		this.value = value;
	}

	public int getType()
	{
		return 1;
	}

	public int intValue()
	{
		return value;
	}

	public String toString()
	{
		return Integer.toString(value);
	}
}
