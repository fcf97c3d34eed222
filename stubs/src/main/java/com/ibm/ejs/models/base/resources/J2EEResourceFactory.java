/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type J2EEResourceFactory, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.ejs.models.base.resources;

public interface J2EEResourceFactory
{
	public String getName();
	public String getJndiName();
}
