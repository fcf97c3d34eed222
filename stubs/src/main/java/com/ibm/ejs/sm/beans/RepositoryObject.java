/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import com.ibm.ejs.sm.exception.OpException;

import java.rmi.RemoteException;
import java.util.Map;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

/**
 * An object of the admin repository, keyed by a number, whose attribute values are read from
 * the node each time they are asked for.
 */
public abstract class RepositoryObject implements EJBObject
{
	private final Long key;
	private final RepositoryObjectName name;

	RepositoryObject(long key, String[] path)
	{
		this.key = new Long(key);
		this.name = new RepositoryObjectName(path);
	}

	/**
	 * The name of the bean class that implements objects of this type.
	 */
	abstract String implClass();

	/**
	 * The current attribute values by attribute name.
	 */
	abstract Map currentValues() throws RemoteException;

	public RepositoryObjectName getFullName() throws RemoteException
	{
		return name;
	}

	public Attributes getAttributes(Attributes attributes) throws RemoteException, OpException
	{
		attributes.fill(currentValues());
		return attributes;
	}

	public Object getPrimaryKey() throws RemoteException
	{
		return key;
	}

	Long getPrimaryKeyValue()
	{
		return key;
	}

	public boolean isIdentical(EJBObject other) throws RemoteException
	{
		return other instanceof RepositoryObject && key.equals(((RepositoryObject) other).key);
	}

	public EJBHome getEJBHome() throws RemoteException
	{
		throw new RemoteException("no home handles in this stand-in");
	}

	public Handle getHandle() throws RemoteException
	{
		throw new RemoteException("no handles in this stand-in");
	}

	public void remove() throws RemoteException
	{
		throw new RemoteException("repository objects are not removed here");
	}
}
