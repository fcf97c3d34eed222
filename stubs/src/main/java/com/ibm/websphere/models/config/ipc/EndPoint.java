/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type EndPoint, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.ipc;

public interface EndPoint
{
	public String getHost();
	public Integer getPort();
}
