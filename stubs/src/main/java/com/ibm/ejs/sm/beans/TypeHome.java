/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import java.rmi.RemoteException;
import javax.ejb.FinderException;

/**
 * Finds the types of repository objects.
 */
public class TypeHome
{
	private final AdminRepository repository;

	TypeHome(AdminRepository repository)
	{
		this.repository = repository;
	}

	public Type findByImplClass(String implClass, boolean refresh) throws FinderException, RemoteException
	{
		if (!repository.isImplClass(implClass))
		{
			throw new FinderException("no type implemented by " + implClass);
		}
		return new Type(implClass);
	}
}
