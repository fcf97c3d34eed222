/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code. The
 * admin repository of one node, read from the stand-in's node data (NodeData).
 */
package com.ibm.ejs.sm.beans;

import com.ibm.websphere.management.NodeData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.ejb.FinderException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

/**
 * The homes and objects of one node. The node's admin server is the node data's NODE_AGENT
 * process, its application servers the APPLICATION_SERVER processes. Per server the node data's
 * keys stdout, stderr, workingDir, orbThreadPool and webThreadPool give the configured values,
 * and each datasource line a data source with its maximum pool size. States: 3 running (STARTED),
 * 2 starting, 4 stopping, 5 stopped, 0 anything else.
 */
public class AdminRepository
{
	/**
	 * The JNDI name prefix of every home.
	 */
	static final String PREFIX = "/nodes/";
	static final String[] IMPL_CLASSES = {"com.ibm.ejs.sm.beans.NodeBean", "com.ibm.ejs.sm.beans.EJBServerBean",
		"com.ibm.ejs.sm.beans.DataSourceBean"};
	private static final String[] STATES = {"", "", "STARTING", "STARTED", "STOPPING", "STOPPED"};

	private final NodeData data;
	private final Node node;
	private final List servers = new ArrayList();
	private final List dataSources = new ArrayList();
	private final Map homes = new HashMap();

	private AdminRepository(NodeData data)
	{
		this.data = data;
		long key = 1;
		node = new Node(this, key++);
		for (Iterator it = data.servers.values().iterator(); it.hasNext(); )
		{
			NodeData.Server server = (NodeData.Server) it.next();
			if ("APPLICATION_SERVER".equals(server.type))
			{
				servers.add(new EJBServer(this, key++, server.name));
			}
		}
		for (Iterator it = data.dataSources.keySet().iterator(); it.hasNext(); )
		{
			dataSources.add(new DataSource(this, key++, (String) it.next()));
		}
		homes.put(Attributes.qualifyRepositoryHomeName(data.nodeName, "NodeHome"), new NodeHome(this));
		homes.put(Attributes.qualifyRepositoryHomeName(data.nodeName, "TypeHome"), new TypeHome(this));
		homes.put(Attributes.qualifyRepositoryHomeName(data.nodeName, "EJBServerHome"), new EJBServerHome(this));
		homes.put(Attributes.qualifyRepositoryHomeName(data.nodeName, "DataSourceHome"), new DataSourceHome(this));
	}

	/**
	 * The repository of the node served at the host (the node's name or its host name).
	 */
	public static AdminRepository forHost(String host) throws NamingException
	{
		NodeData data = NodeData.get();
		if (!data.nodeName.equals(host) && !data.hostName.equals(host))
		{
			throw new ServiceUnavailableException("no admin server on " + host);
		}
		return new AdminRepository(data);
	}

	public Object lookup(String name) throws NamingException
	{
		Object home = homes.get(name);
		if (home == null)
		{
			throw new NameNotFoundException(name);
		}
		return home;
	}

	String nodeName()
	{
		return data.nodeName;
	}

	Node node()
	{
		return node;
	}

	List servers()
	{
		return servers;
	}

	List dataSources()
	{
		return dataSources;
	}

	boolean isImplClass(String implClass)
	{
		return Arrays.asList(IMPL_CLASSES).contains(implClass);
	}

	RepositoryObject find(List objects, Long key) throws FinderException
	{
		for (int i = 0; i < objects.size(); i++)
		{
			RepositoryObject object = (RepositoryObject) objects.get(i);
			if (key.equals(object.getPrimaryKeyValue()))
			{
				return object;
			}
		}
		throw new FinderException("no object with key " + key);
	}

	private NodeData.Server adminServer() throws RemoteException
	{
		for (Iterator it = data.servers.values().iterator(); it.hasNext(); )
		{
			NodeData.Server server = (NodeData.Server) it.next();
			if ("NODE_AGENT".equals(server.type))
			{
				return server;
			}
		}
		throw new RemoteException("no admin server on node " + data.nodeName);
	}

	private NodeData.Server server(String name) throws RemoteException
	{
		NodeData.Server server = data.getServer(name);
		if (server == null)
		{
			throw new RemoteException("no server " + name);
		}
		return server;
	}

	private static int state(NodeData.Server server)
	{
		for (int i = 0; i < STATES.length; i++)
		{
			if (STATES[i].length() > 0 && STATES[i].equals(server.state))
			{
				return i;
			}
		}
		return 0;
	}

	private static Map runtimeValues(NodeData.Server server)
	{
		Map values = new HashMap();
		if (server.pid.length() > 0)
		{
			values.put("ProcessId", Integer.valueOf(server.pid));
		}
		values.put("StartTime", new Long(server.started));
		return values;
	}

	int adminServerState() throws RemoteException
	{
		return state(adminServer());
	}

	Map adminServerValues() throws RemoteException
	{
		return runtimeValues(adminServer());
	}

	int serverState(String name) throws RemoteException
	{
		return state(server(name));
	}

	Map serverValues(String name) throws RemoteException
	{
		NodeData.Server server = server(name);
		Map values = runtimeValues(server);
		values.put("Stdout", server.props.getProperty("stdout"));
		values.put("Stderr", server.props.getProperty("stderr"));
		values.put("WorkingDirectory", server.props.getProperty("workingDir"));
		values.put("ServerGroupName", server.cluster);
		String orb = server.props.getProperty("orbThreadPool");
		values.put("ORBConfig", orb == null ? null : new ORBConfig(Integer.parseInt(orb)));
		String web = server.props.getProperty("webThreadPool");
		values.put("WebContainerConfig", web == null ? null : new WebContainerConfig(new ThreadPoolConfig(Integer.parseInt(web))));
		return values;
	}

	Map dataSourceValues(String name) throws RemoteException
	{
		Map values = new HashMap();
		values.put("MaxPoolSize", data.dataSources.get(name));
		return values;
	}
}
