/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package NodeagentPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.nodeagent;

public interface NodeagentPackage
{
	public static final NodeagentPackage eINSTANCE = new NodeagentPackage()
	{
	};
}
