/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

/**
 * The ORB settings of an application server.
 */
public class ORBConfig
{
	private final int threadPoolSize;

	ORBConfig(int threadPoolSize)
	{
		this.threadPoolSize = threadPoolSize;
	}

	public int getThreadPoolSize()
	{
		return threadPoolSize;
	}
}
