/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type ServerEntry, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.serverindex;

public interface ServerEntry
{
	public String getServerName();
	public String getServerType();
	public com.ibm.etools.emf.ref.EList<NamedEndPoint> getSpecialEndpoints();
	public String getServerShortName();
	public String getGenericShortName();
}
