/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package ServerindexPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.serverindex;

public interface ServerindexPackage
{
	public static final ServerindexPackage eINSTANCE = new ServerindexPackage()
	{
	};
}
