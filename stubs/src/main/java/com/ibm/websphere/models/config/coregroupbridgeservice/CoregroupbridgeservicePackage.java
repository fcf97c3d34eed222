/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package CoregroupbridgeservicePackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.coregroupbridgeservice;

public interface CoregroupbridgeservicePackage
{
	public static final CoregroupbridgeservicePackage eINSTANCE = new CoregroupbridgeservicePackage()
	{
	};
}
