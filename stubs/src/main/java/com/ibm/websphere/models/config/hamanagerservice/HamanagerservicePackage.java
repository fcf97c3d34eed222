/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package HamanagerservicePackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.hamanagerservice;

public interface HamanagerservicePackage
{
	public static final HamanagerservicePackage eINSTANCE = new HamanagerservicePackage()
	{
	};
}
