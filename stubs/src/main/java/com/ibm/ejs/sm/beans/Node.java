/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import com.ibm.ejs.sm.exception.OpException;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * A node; its attributes are those of the node's admin server.
 */
public class Node extends RepositoryObject
{
	private final AdminRepository repository;

	Node(AdminRepository repository, long key)
	{
		super(key, new String[] {repository.nodeName()});
		this.repository = repository;
	}

	String implClass()
	{
		return AdminRepository.IMPL_CLASSES[0];
	}

	Map currentValues() throws RemoteException
	{
		return repository.adminServerValues();
	}

	public int getCurrentState() throws RemoteException, OpException
	{
		return repository.adminServerState();
	}

	/**
	 * The objects of the given type that the node holds.
	 */
	public Enumeration listContainedObjects(Type type) throws RemoteException, OpException
	{
		Vector found = new Vector();
		for (int i = 0; i < repository.servers().size(); i++)
		{
			RepositoryObject object = (RepositoryObject) repository.servers().get(i);
			if (type.isTypeOf(object))
			{
				found.add(object);
			}
		}
		return found.elements();
	}
}
