/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import com.ibm.ejs.sm.exception.AttributeNotSetException;

/**
 * The attributes of a node's admin server.
 */
public class NodeAttributes extends Attributes
{
	public NodeAttributes()
	{
		super(new String[] {"ProcessId", "StartTime"}, new String[] {"ProcessId", "StartTime"});
	}

	public int getProcessId() throws AttributeNotSetException
	{
		return ((Integer) get("ProcessId")).intValue();
	}

	public long getStartTime() throws AttributeNotSetException
	{
		return ((Long) get("StartTime")).longValue();
	}
}
