/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type UserRegistry, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.security;

public interface UserRegistry
{
	public String getRealm();
	public String getServerId();
	public String getServerPassword();
}
