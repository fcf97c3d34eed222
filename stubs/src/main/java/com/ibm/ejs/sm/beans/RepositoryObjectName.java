/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

/**
 * The full name of a repository object: the names from the node down to the object.
 */
public class RepositoryObjectName
{
	private final String[] path;

	RepositoryObjectName(String[] path)
	{
		this.path = path;
	}

	public Element getLeafElement()
	{
		return new Element(path[path.length - 1]);
	}

	public String toString()
	{
		return String.join("/", path);
	}

	/**
	 * One name of the path.
	 */
	public static class Element
	{
		private final String name;

		Element(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}
	}
}
