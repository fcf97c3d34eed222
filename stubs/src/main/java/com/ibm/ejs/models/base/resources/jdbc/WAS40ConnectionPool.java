/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type WAS40ConnectionPool, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.ejs.models.base.resources.jdbc;

public interface WAS40ConnectionPool
{
	public int getMaximumPoolSize();
	public int getValueMaximumPoolSize();
}
