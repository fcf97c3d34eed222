/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package PmiservicePackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.pmiservice;

public interface PmiservicePackage
{
	public static final PmiservicePackage eINSTANCE = new PmiservicePackage()
	{
	};
}
