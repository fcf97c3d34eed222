/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * A data source known to the node.
 */
public class DataSource extends RepositoryObject
{
	private final AdminRepository repository;
	private final String dataSourceName;

	DataSource(AdminRepository repository, long key, String dataSourceName)
	{
		super(key, new String[] {dataSourceName});
		this.repository = repository;
		this.dataSourceName = dataSourceName;
	}

	String implClass()
	{
		return AdminRepository.IMPL_CLASSES[2];
	}

	Map currentValues() throws RemoteException
	{
		return repository.dataSourceValues(dataSourceName);
	}
}
