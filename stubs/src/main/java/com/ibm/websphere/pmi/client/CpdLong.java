/*
 * Plain stand-in for WebSphere (the host application server): a long PMI value.
 */
package com.ibm.websphere.pmi.client;

import java.io.Serializable;

/**
 * A long value (a count).
 */
public class CpdLong implements CpdValue, Serializable
{
	private final long value;

	public CpdLong(long value)
	{
		this.value = value;
	}

	public int getType()
	{
		return 2;
	}

	public long longValue()
	{
		return value;
	}

	public String toString()
	{
		return Long.toString(value);
	}
}
