/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration root of a repository. It reads
 * a document of the configuration tree (cells/<cell>/[nodes/<node>/[servers/<server>/]]<file>)
 * into model objects: each element becomes an object of the model type named by its xmi:type (or
 * by its tag for a root, or by the getter that reaches it), see ConfigObject.
 */
package com.ibm.ws.runtime.service;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConfigRoot
{
	/** Scope of cell documents. */
	public static final int CELL = 0;
	/** Scope of node documents. */
	public static final int NODE = 3;
	/** Scope of server documents. */
	public static final int SERVER = 4;

	private final String root;
	private final String cellName;
	private final String nodeName;
	private final String serverName;

	ConfigRoot(String root, String cellName, String nodeName, String serverName)
	{
		this.root = root;
		this.cellName = cellName;
		this.nodeName = nodeName;
		this.serverName = serverName;
	}

	/**
	 * Returns the folder of a scope, e.g. cells/c1/nodes/n1 for NODE.
	 */
	public File getScopeDirectory(int scope)
	{
		File dir = new File(new File(root, "cells"), cellName);
		if (scope == NODE || scope == SERVER)
		{
			dir = new File(new File(dir, "nodes"), nodeName);
		}
		if (scope == SERVER)
		{
			dir = new File(new File(dir, "servers"), serverName);
		}
		else if (scope != CELL && scope != NODE)
		{
			throw new IllegalArgumentException("unknown scope " + scope);
		}
		return dir;
	}

	/**
	 * Reads one document; a missing file throws FileNotFoundException.
	 */
	public com.ibm.etools.emf.resource.Resource getResource(int scope, String fileName) throws Exception
	{
		File file = new File(getScopeDirectory(scope), fileName);
		if (!file.isFile())
		{
			throw new FileNotFoundException(file.getPath());
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element top = dbf.newDocumentBuilder().parse(file).getDocumentElement();
		final ConfigList contents = new ConfigList();
		if ("XMI".equals(top.getLocalName()))
		{
			for (Node n = top.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element)
				{
					contents.add(ConfigObject.create((Element) n, null));
				}
			}
		}
		else
		{
			contents.add(ConfigObject.create(top, null));
		}
		return (com.ibm.etools.emf.resource.Resource) java.lang.reflect.Proxy.newProxyInstance(
			ConfigRoot.class.getClassLoader(), new Class[] {com.ibm.etools.emf.resource.Resource.class},
			new java.lang.reflect.InvocationHandler()
			{
				public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Exception
				{
					if (m.getDeclaringClass() == Object.class)
					{
						return m.invoke(this, args);
					}
					if (m.getName().equals("getContents") || m.getName().equals("getExtent"))
					{
						return contents;
					}
					throw new UnsupportedOperationException(m.getName());
				}
			});
	}
}
