/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package SecurityPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.security;

public interface SecurityPackage
{
	public static final SecurityPackage eINSTANCE = new SecurityPackage()
	{
	};
}
