/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package TperfviewerPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.tperfviewer;

public interface TperfviewerPackage
{
	public static final TperfviewerPackage eINSTANCE = new TperfviewerPackage()
	{
	};
}
