/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

/**
 * The settings of a thread pool.
 */
public class ThreadPoolConfig
{
	private final int maximumSize;

	ThreadPoolConfig(int maximumSize)
	{
		this.maximumSize = maximumSize;
	}

	public int getMaximumSize()
	{
		return maximumSize;
	}
}
