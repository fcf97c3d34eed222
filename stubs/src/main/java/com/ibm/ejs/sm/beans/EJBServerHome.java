/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import java.rmi.RemoteException;
import javax.ejb.FinderException;

/**
 * Finds the application servers of the node.
 */
public class EJBServerHome
{
	private final AdminRepository repository;

	EJBServerHome(AdminRepository repository)
	{
		this.repository = repository;
	}

	public EJBServer findByPrimaryKey(Long key) throws FinderException, RemoteException
	{
		return (EJBServer) repository.find(repository.servers(), key);
	}
}
