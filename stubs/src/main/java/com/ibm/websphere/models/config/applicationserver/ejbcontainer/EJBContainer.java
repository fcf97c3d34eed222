/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type EJBContainer, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.applicationserver.ejbcontainer;

public interface EJBContainer
{
	public com.ibm.etools.emf.ref.EList<com.ibm.websphere.models.config.process.Service> getServices();
}
