/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type AdminService, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.adminservice;

public interface AdminService extends com.ibm.websphere.models.config.process.Service
{
	public JMXConnector getPreferredConnector();
	public com.ibm.etools.emf.ref.EList<JMXConnector> getConnectors();
}
