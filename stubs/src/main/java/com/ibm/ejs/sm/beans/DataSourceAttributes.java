/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import com.ibm.ejs.sm.exception.AttributeNotSetException;

/**
 * The attributes of a data source.
 */
public class DataSourceAttributes extends Attributes
{
	public DataSourceAttributes()
	{
		super(new String[] {"MaxPoolSize"}, new String[] {});
	}

	public int getMaxPoolSize() throws AttributeNotSetException
	{
		return ((Integer) get("MaxPoolSize")).intValue();
	}
}
