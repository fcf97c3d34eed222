/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package RasPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.loggingservice.ras;

public interface RasPackage
{
	public static final RasPackage eINSTANCE = new RasPackage()
	{
	};
}
