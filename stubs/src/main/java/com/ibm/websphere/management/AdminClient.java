/*
 * Plain stand-in for WebSphere (the host application server): the JMX admin client of one process
 * of the stand-in node. It hands every call on to the JDK MBeanServer that holds the node's MBeans.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * Admin client bound to one process (server, node agent or deployment manager) of the node.
 */
public class AdminClient
{
	private final MBeanServer mbeanServer;
	private final NodeData.Server process;
	private final Properties props;

	AdminClient(MBeanServer mbeanServer, NodeData.Server process, Properties props)
	{
		this.mbeanServer = mbeanServer;
		this.process = process;
		this.props = props;
	}

	/**
	 * The connector properties this client was created with.
	 */
	public Properties getConnectorProperties()
	{
		return props;
	}

	/**
	 * The node this client talks to (for the other stand-in services built on a client).
	 */
	public NodeData getNodeData()
	{
		return NodeData.get();
	}

	public ObjectName getServerMBean() throws ConnectorException
	{
		check();
		return NodeMBean.serverName(process);
	}

	public Session isAlive() throws ConnectorException
	{
		check();
		return new Session();
	}

	public Set queryNames(ObjectName name, QueryExp query) throws ConnectorException
	{
		check();
		// a stopped process has no MBeans registered
		Set names = mbeanServer.queryNames(name, query);
		for (Iterator it = names.iterator(); it.hasNext(); )
		{
			NodeData.Server s = getNodeData().getServer(((ObjectName) it.next()).getKeyProperty("process"));
			if (s != null && !s.isRunning())
			{
				it.remove();
			}
		}
		return names;
	}

	public Object getAttribute(ObjectName name, String attribute)
		throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, ConnectorException
	{
		check();
		return mbeanServer.getAttribute(name, attribute);
	}

	public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
		throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectorException
	{
		check();
		return mbeanServer.invoke(name, operation, params, signature);
	}

	public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback)
		throws InstanceNotFoundException, ConnectorException
	{
		check();
		mbeanServer.addNotificationListener(name, listener, filter, handback);
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener)
		throws InstanceNotFoundException, ListenerNotFoundException, ConnectorException
	{
		check();
		mbeanServer.removeNotificationListener(name, listener);
	}

	/**
	 * A stopped process no longer answers its connector.
	 */
	private void check() throws ConnectorException
	{
		if (!process.isRunning())
		{
			throw new ConnectorException("ADMC0016E: process " + process.name + " is not reachable");
		}
	}
}
