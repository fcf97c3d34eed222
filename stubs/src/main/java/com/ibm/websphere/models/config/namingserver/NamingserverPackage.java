/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package NamingserverPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.namingserver;

public interface NamingserverPackage
{
	public static final NamingserverPackage eINSTANCE = new NamingserverPackage()
	{
	};
}
