/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type ServerIndex, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.serverindex;

public interface ServerIndex
{
	public com.ibm.etools.emf.ref.EList<ServerEntry> getServerEntries();
}
