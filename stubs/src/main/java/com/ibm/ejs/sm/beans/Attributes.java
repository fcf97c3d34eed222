/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import com.ibm.ejs.sm.exception.AttributeDoesNotExistException;
import com.ibm.ejs.sm.exception.AttributeNotSetException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The attributes of a repository object, filled by its getAttributes. Configured attributes are
 * always filled; runtime attributes only when requested first.
 */
public class Attributes
{
	private final List names;
	private final List runtimeNames;
	private final Set requested = new HashSet();
	private final Map values = new HashMap();

	Attributes(String[] names, String[] runtimeNames)
	{
		this.names = Arrays.asList(names);
		this.runtimeNames = Arrays.asList(runtimeNames);
	}

	public void request(String name) throws AttributeDoesNotExistException
	{
		if (!names.contains(name))
		{
			throw new AttributeDoesNotExistException(name);
		}
		requested.add(name);
	}

	public void requestAll()
	{
		requested.addAll(names);
	}

	/**
	 * Takes the object's current values; a runtime value stays unset unless requested. A value the
	 * object does not have is set to null.
	 */
	void fill(Map current)
	{
		values.clear();
		for (int i = 0; i < names.size(); i++)
		{
			Object name = names.get(i);
			if (requested.contains(name) || !runtimeNames.contains(name))
			{
				values.put(name, current.get(name));
			}
		}
	}

	Object get(String name) throws AttributeNotSetException
	{
		if (!values.containsKey(name))
		{
			throw new AttributeNotSetException(name);
		}
		return values.get(name);
	}

	/**
	 * The node name of a host: its name without the domain when shortName is set; null means
	 * this host.
	 */
	public static String defaultNodeName(String host, boolean shortName) throws UnknownHostException, RemoteException
	{
		String name = host == null ? InetAddress.getLocalHost().getHostName() : host;
		return shortName && name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name;
	}

	/**
	 * The JNDI name under which the named home of a node is bound.
	 */
	public static String qualifyRepositoryHomeName(String nodeName, String homeName)
	{
		return AdminRepository.PREFIX + nodeName + "/" + homeName;
	}
}
