/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;
import javax.ejb.FinderException;

/**
 * Finds the data sources.
 */
public class DataSourceHome
{
	private final AdminRepository repository;

	DataSourceHome(AdminRepository repository)
	{
		this.repository = repository;
	}

	public Enumeration findAll(boolean refresh) throws FinderException, RemoteException
	{
		return new Vector(repository.dataSources()).elements();
	}

	public DataSource findByPrimaryKey(Long key) throws FinderException, RemoteException
	{
		return (DataSource) repository.find(repository.dataSources(), key);
	}
}
