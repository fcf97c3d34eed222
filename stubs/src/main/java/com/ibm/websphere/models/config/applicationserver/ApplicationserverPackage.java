/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package ApplicationserverPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.applicationserver;

public interface ApplicationserverPackage
{
	public static final ApplicationserverPackage eINSTANCE = new ApplicationserverPackage()
	{
	};
}
