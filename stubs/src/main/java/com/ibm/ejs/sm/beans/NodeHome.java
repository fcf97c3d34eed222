/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import java.rmi.RemoteException;
import javax.ejb.FinderException;

/**
 * Finds the nodes of the repository.
 */
public class NodeHome
{
	private final AdminRepository repository;

	NodeHome(AdminRepository repository)
	{
		this.repository = repository;
	}

	public Node findByName(String name, boolean refresh) throws FinderException, RemoteException
	{
		if (!repository.nodeName().equals(name))
		{
			throw new FinderException("no node " + name);
		}
		return repository.node();
	}
}
