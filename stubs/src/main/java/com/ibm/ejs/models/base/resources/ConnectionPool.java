/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type ConnectionPool, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.ejs.models.base.resources;

public interface ConnectionPool
{
	public int getMaxConnections();
	public int getValueMaxConnections();
}
