/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package OrbPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.orb;

public interface OrbPackage
{
	public static final OrbPackage eINSTANCE = new OrbPackage()
	{
	};
}
