/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package AdminservicePackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.adminservice;

public interface AdminservicePackage
{
	public static final AdminservicePackage eINSTANCE = new AdminservicePackage()
	{
	};
}
