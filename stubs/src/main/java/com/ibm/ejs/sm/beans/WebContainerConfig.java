/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

/**
 * The web container settings of an application server.
 */
public class WebContainerConfig
{
	private final ThreadPoolConfig threadPoolConfig;

	WebContainerConfig(ThreadPoolConfig threadPoolConfig)
	{
		this.threadPoolConfig = threadPoolConfig;
	}

	public ThreadPoolConfig getThreadPoolConfig()
	{
		return threadPoolConfig;
	}
}
