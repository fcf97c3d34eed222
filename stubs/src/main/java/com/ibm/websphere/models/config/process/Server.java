/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type Server, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.process;

public interface Server
{
	public String getName();
	public com.ibm.etools.emf.ref.EList<Service> getServices();
	public com.ibm.etools.emf.ref.EList<Object> getComponents();
	public StreamRedirect getOutputStreamRedirect();
	public StreamRedirect getErrorStreamRedirect();
	public com.ibm.websphere.models.config.processexec.ProcessDef getProcessDefinition();
	public com.ibm.etools.emf.ref.EList<com.ibm.websphere.models.config.processexec.ProcessDef> getProcessDefinitions();
}
