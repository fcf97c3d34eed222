/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type ApplicationServer, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.applicationserver;

public interface ApplicationServer
{
	public com.ibm.etools.emf.ref.EList<Object> getComponents();
}
