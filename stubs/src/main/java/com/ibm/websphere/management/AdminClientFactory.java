/*
 * Plain stand-in for WebSphere (the host application server): creates the admin client of the
 * stand-in node's process that listens on the given host and port.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Properties;

/**
 * Factory of admin clients.
 */
public class AdminClientFactory
{
	/**
	 * Properties host, port and type (SOAP or RMI) name the connector of one process of the node.
	 */
	public static AdminClient createAdminClient(Properties props) throws ConnectorException
	{
		NodeData node;
		try
		{
			node = NodeData.get();
		}
		catch (RuntimeException ex)
		{
			throw new ConnectorException("ADMC0053E: cannot read the node data", ex);
		}
		NodeData.Server process = node.findByConnector(props.getProperty("host"), props.getProperty("port"), props.getProperty("type"));
		if (process == null)
		{
			throw new ConnectorException("ADMC0016E: no process listens on " + props.getProperty("host") + ":" + props.getProperty("port"));
		}
		AdminClient client = new AdminClient(NodeMBean.mbeanServer(node), process, props);
		client.isAlive();
		return client;
	}
}
