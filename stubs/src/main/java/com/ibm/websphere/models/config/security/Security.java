/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type Security, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.security;

public interface Security
{
	public boolean isEnabled();
	public UserRegistry getActiveUserRegistry();
}
