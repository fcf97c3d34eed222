/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type ThreadPool, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.process;

public interface ThreadPool
{
	public String getName();
	public int getMaximumSize();
	public int getValueMaximumSize();
}
