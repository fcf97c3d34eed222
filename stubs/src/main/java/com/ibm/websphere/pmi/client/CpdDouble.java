/*
 * Plain stand-in for WebSphere (the host application server): a double PMI value.
 */
package com.ibm.websphere.pmi.client;

import java.io.Serializable;

/**
 * A double value.
 */
public class CpdDouble implements CpdValue, Serializable
{
	private final double value;

	public CpdDouble(double value)
	{
		this.value = value;
	}

	public int getType()
	{
		return 3;
	}

	public double doubleValue()
	{
		return value;
	}

	public String toString()
	{
		return Double.toString(value);
	}
}
