/*
 * Plain stand-in for WebSphere (the host application server): the MBeans of the stand-in node,
 * registered in a JDK MBeanServer. Each answers the operations the admin clients invoke by
 * reading or changing the node data.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.wlm.ClusterWeightTableEntry;
import com.ibm.websphere.pmi.client.PmiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * One MBean of the node: its type (Server, JVM, Perf, NodeAgent, AppManagement, Cluster, ...)
 * and the process it belongs to.
 */
public class NodeMBean extends NotificationBroadcasterSupport implements DynamicMBean
{
	/** The MBean types each process registers besides Server and AppManagement. */
	static final String[] PROCESS_TYPES = {"JVM", "Perf", "DynaCache", "ORB", "ThreadPool", "SessionManager", "WLMAppServer"};

	private static MBeanServer mbeanServer;
	private static final Map instances = new HashMap();
	private static long sequence;

	private final NodeData node;
	private final NodeData.Server process;
	private final String type;
	private final String cluster;

	private NodeMBean(NodeData node, NodeData.Server process, String type, String cluster)
	{
		this.node = node;
		this.process = process;
		this.type = type;
		this.cluster = cluster;
	}

	/**
	 * The MBeanServer holding the node's MBeans, filled at first use.
	 */
	static synchronized MBeanServer mbeanServer(NodeData node)
	{
		if (mbeanServer == null)
		{
			try
			{
				MBeanServer server = MBeanServerFactory.newMBeanServer("WebSphere");
				List clusters = new ArrayList();
				boolean cell = false;
				for (Iterator it = node.servers.values().iterator(); it.hasNext(); )
				{
					cell |= ((NodeData.Server) it.next()).type.equals("DEPLOYMENT_MANAGER");
				}
				for (Iterator it = node.servers.values().iterator(); it.hasNext(); )
				{
					NodeData.Server s = (NodeData.Server) it.next();
					register(server, new NodeMBean(node, s, "Server", null), serverName(s));
					// applications are managed by the deployment manager, on a base node by each server
					if (s.type.equals(cell ? "DEPLOYMENT_MANAGER" : "APPLICATION_SERVER"))
					{
						register(server, new NodeMBean(node, s, "AppManagement", null), name(node, s, "AppManagement", "AppManagement"));
					}
					if (s.type.equals("NODE_AGENT"))
					{
						register(server, new NodeMBean(node, s, "NodeAgent", null), name(node, s, "NodeAgent", "NodeAgent"));
					}
					for (int i = 0; i < PROCESS_TYPES.length; i++)
					{
						register(server, new NodeMBean(node, s, PROCESS_TYPES[i], null), name(node, s, PROCESS_TYPES[i], PROCESS_TYPES[i]));
					}
					if (s.cluster != null && !clusters.contains(s.cluster))
					{
						clusters.add(s.cluster);
						register(server, new NodeMBean(node, s, "Cluster", s.cluster), name(node, s, "Cluster", s.cluster));
					}
				}
				mbeanServer = server;
			}
			catch (Exception ex)
			{
				throw new IllegalStateException("cannot register the node's MBeans: " + ex, ex);
			}
		}
		return mbeanServer;
	}

	static synchronized void reset()
	{
		if (mbeanServer != null)
		{
			MBeanServerFactory.releaseMBeanServer(mbeanServer);
		}
		mbeanServer = null;
		instances.clear();
	}

	private static void register(MBeanServer server, NodeMBean bean, ObjectName name) throws Exception
	{
		server.registerMBean(bean, name);
		instances.put(name.toString(), bean);
	}

	static ObjectName serverName(NodeData.Server s)
	{
		return name(NodeData.get(), s, "Server", s.name);
	}

	private static ObjectName name(NodeData node, NodeData.Server s, String type, String name)
	{
		try
		{
			return new ObjectName("WebSphere:cell=" + node.cellName + ",node=" + s.nodeName + ",process=" + s.name
				+ ",type=" + type + ",name=" + name.replaceAll("[,=:\"*?]", "_"));
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(ex.toString());
		}
	}

	/**
	 * Tells the node agent's listeners that a process changed state, as the node agent does.
	 */
	public static void processStateChanged(NodeData.Server s, String notificationType) throws Exception
	{
		MBeanServer server = mbeanServer(NodeData.get());
		Iterator it = server.queryNames(new ObjectName("WebSphere:type=NodeAgent,*"), null).iterator();
		Properties userData = new Properties();
		userData.setProperty("processName", s.name);
		while (it.hasNext())
		{
			ObjectName agent = (ObjectName) it.next();
			NodeMBean bean = (NodeMBean) instances.get(agent.toString());
			Notification n = new Notification(notificationType, agent, ++sequence);
			n.setUserData(userData);
			bean.sendNotification(n);
		}
	}


	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		if (type.equals("Server"))
		{
			if (attribute.equals("name"))
			{
				return process.name;
			}
			if (attribute.equals("pid"))
			{
				return process.pid;
			}
			if (attribute.equals("state"))
			{
				return process.state;
			}
		}
		throw new AttributeNotFoundException(attribute);
	}

	public Object invoke(String operation, Object[] params, String[] signature) throws MBeanException, ReflectionException
	{
		try
		{
			if (type.equals("Server"))
			{
				if (operation.equals("getName"))
				{
					return process.name;
				}
				if (operation.equals("getPid"))
				{
					return process.pid;
				}
				if (operation.equals("getState"))
				{
					return process.state;
				}
				if (operation.equals("getNodeName"))
				{
					return process.nodeName;
				}
				if (operation.equals("getProcessType"))
				{
					return processType(process.type);
				}
			}
			else if (type.equals("AppManagement"))
			{
				return appManagement(operation, params);
			}
			else if (type.equals("Cluster") && operation.equals("getWeightTable"))
			{
				List rows = new ArrayList();
				for (Iterator it = node.servers.values().iterator(); it.hasNext(); )
				{
					NodeData.Server s = (NodeData.Server) it.next();
					if (cluster.equals(s.cluster))
					{
						rows.add(new ClusterWeightTableEntry(s.name, s.weight));
					}
				}
				return rows.toArray(new ClusterWeightTableEntry[rows.size()]);
			}
			else if (type.equals("Perf") || type.equals("JVM"))
			{
				return PmiClient.mbeanOperation(process, type, operation, params);
			}
		}
		catch (MBeanException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new MBeanException(ex, operation + ": " + ex);
		}
		throw new ReflectionException(new NoSuchMethodException(operation), type + " has no operation " + operation);
	}

	/**
	 * The process type names the server MBean reports.
	 */
	private static String processType(String serverType)
	{
		if (serverType.equals("DEPLOYMENT_MANAGER"))
		{
			return "DeploymentManager";
		}
		if (serverType.equals("NODE_AGENT"))
		{
			return "NodeAgent";
		}
		return "ManagedProcess";
	}

	private Object appManagement(String operation, Object[] params) throws Exception
	{
		if (operation.equals("listApplications"))
		{
			Vector names = new Vector();
			for (Iterator it = node.servers.values().iterator(); it.hasNext(); )
			{
				NodeData.Server s = (NodeData.Server) it.next();
				for (Iterator a = s.apps.keySet().iterator(); a.hasNext(); )
				{
					Object app = a.next();
					if ((s == process || process.type.equals("DEPLOYMENT_MANAGER")) && !names.contains(app))
					{
						names.add(app);
					}
				}
			}
			return names;
		}
		boolean start = operation.equals("startApplication");
		if (start || operation.equals("stopApplication"))
		{
			boolean found = false;
			for (Iterator it = node.servers.values().iterator(); it.hasNext(); )
			{
				NodeData.Server s = (NodeData.Server) it.next();
				if (s.apps.containsKey(params[0]))
				{
					s.apps.put(params[0], Boolean.valueOf(start));
					found = true;
				}
			}
			if (!found)
			{
				throw new Exception("ADMA0044E: application " + params[0] + " not found");
			}
			return null;
		}
		throw new ReflectionException(new NoSuchMethodException(operation), "AppManagement has no operation " + operation);
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException
	{
		throw new AttributeNotFoundException(attribute.getName());
	}

	public AttributeList getAttributes(String[] attributes)
	{
		AttributeList list = new AttributeList();
		for (int i = 0; i < attributes.length; i++)
		{
			try
			{
				list.add(new Attribute(attributes[i], getAttribute(attributes[i])));
			}
			catch (Exception ex)
			{
				// left out, as the JMX contract says
			}
		}
		return list;
	}

	public AttributeList setAttributes(AttributeList attributes)
	{
		// Ignores the given list and sets nothing. By the JMX contract, the empty list it returns
		// reports that no attribute was set.
		return new AttributeList();
	}

	public MBeanInfo getMBeanInfo()
	{
		// The MBeanInfo carries only the class name and the type, with null for attributes,
		// constructors, operations and notifications, which JMX reads as empty arrays. A client
		// that browses the metadata therefore sees no operations, although invoke answers several.
		// WebSphere's own MBeans describe their attributes and operations in their MBeanInfo.
		return new MBeanInfo(getClass().getName(), type, null, null, null, null);
	}
}
