/*
 * Plain stand-in for WebSphere (the host application server): one row of a cluster's weight table.
 */
package com.ibm.websphere.management.wlm;

import java.io.Serializable;

/**
 * A cluster member and its workload-management weight.
 */
public class ClusterWeightTableEntry implements Serializable
{
	public String memberName;
	public int weight;

	public ClusterWeightTableEntry(String memberName, int weight)
	{
		this.memberName = memberName;
		this.weight = weight;
	}
}
