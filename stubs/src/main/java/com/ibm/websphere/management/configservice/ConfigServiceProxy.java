/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration service reached through an
 * admin client. Here it serves the configuration tree of the admin client's node.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.ConnectorException;

public class ConfigServiceProxy extends ConfigServiceImpl
{
	public ConfigServiceProxy(AdminClient adminClient) throws ConnectorException
	{
		super(adminClient.getNodeData().configRoot, adminClient.getNodeData().cellName);
		adminClient.isAlive();
	}
}
