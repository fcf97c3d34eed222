/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import com.ibm.ejs.sm.exception.OpException;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * An application server of the node.
 */
public class EJBServer extends RepositoryObject
{
	private final AdminRepository repository;
	private final String serverName;

	EJBServer(AdminRepository repository, long key, String serverName)
	{
		super(key, new String[] {repository.nodeName(), serverName});
		this.repository = repository;
		this.serverName = serverName;
	}

	String implClass()
	{
		return AdminRepository.IMPL_CLASSES[1];
	}

	Map currentValues() throws RemoteException
	{
		return repository.serverValues(serverName);
	}

	public int getCurrentState() throws RemoteException, OpException
	{
		return repository.serverState(serverName);
	}
}
