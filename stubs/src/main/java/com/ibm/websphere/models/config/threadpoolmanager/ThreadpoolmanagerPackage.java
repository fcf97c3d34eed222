/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package ThreadpoolmanagerPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.threadpoolmanager;

public interface ThreadpoolmanagerPackage
{
	public static final ThreadpoolmanagerPackage eINSTANCE = new ThreadpoolmanagerPackage()
	{
	};
}
