/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package JmsPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.ejs.models.base.resources.jms;

public interface JmsPackage
{
	public static final JmsPackage eINSTANCE = new JmsPackage()
	{
	};
}
