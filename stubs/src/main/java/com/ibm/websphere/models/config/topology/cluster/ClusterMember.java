/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type ClusterMember, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.topology.cluster;

public interface ClusterMember
{
	public String getMemberName();
	public String getNodeName();
}
