/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type ServerCluster, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.topology.cluster;

public interface ServerCluster
{
	public com.ibm.etools.emf.ref.EList<ClusterMember> getMembers();
}
