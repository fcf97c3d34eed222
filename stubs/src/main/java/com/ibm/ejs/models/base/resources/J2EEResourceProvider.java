/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type J2EEResourceProvider, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.ejs.models.base.resources;

public interface J2EEResourceProvider
{
	public com.ibm.etools.emf.ref.EList<J2EEResourceFactory> getFactories();
}
