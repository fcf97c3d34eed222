/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type NamedEndPoint, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.serverindex;

public interface NamedEndPoint
{
	public String getEndPointName();
	public com.ibm.websphere.models.config.ipc.EndPoint getEndPoint();
}
