/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package TraceservicePackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.traceservice;

public interface TraceservicePackage
{
	public static final TraceservicePackage eINSTANCE = new TraceservicePackage()
	{
	};
}
