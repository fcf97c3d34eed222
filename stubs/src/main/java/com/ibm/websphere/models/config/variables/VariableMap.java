/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type VariableMap, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.variables;

public interface VariableMap
{
	public com.ibm.etools.emf.ref.EList<VariableSubstitutionEntry> getEntries();
}
