/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package DebugservicePackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.debugservice;

public interface DebugservicePackage
{
	public static final DebugservicePackage eINSTANCE = new DebugservicePackage()
	{
	};
}
