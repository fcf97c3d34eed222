/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package VariablesPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.variables;

public interface VariablesPackage
{
	public static final VariablesPackage eINSTANCE = new VariablesPackage()
	{
	};
}
