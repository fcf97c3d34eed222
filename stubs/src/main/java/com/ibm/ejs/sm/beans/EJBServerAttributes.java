/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

import com.ibm.ejs.sm.exception.AttributeNotSetException;

/**
 * The attributes of an application server.
 */
public class EJBServerAttributes extends Attributes
{
	public EJBServerAttributes()
	{
		super(new String[] {"ProcessId", "StartTime", "Stdout", "Stderr", "WorkingDirectory",
			"ServerGroupName", "ORBConfig", "WebContainerConfig"}, new String[] {"ProcessId", "StartTime"});
	}

	public int getProcessId() throws AttributeNotSetException
	{
		return ((Integer) get("ProcessId")).intValue();
	}

	public long getStartTime() throws AttributeNotSetException
	{
		return ((Long) get("StartTime")).longValue();
	}

	public String getStdout() throws AttributeNotSetException
	{
		return (String) get("Stdout");
	}

	public String getStderr() throws AttributeNotSetException
	{
		return (String) get("Stderr");
	}

	public String getWorkingDirectory() throws AttributeNotSetException
	{
		return (String) get("WorkingDirectory");
	}

	public String getServerGroupName() throws AttributeNotSetException
	{
		return (String) get("ServerGroupName");
	}

	public ORBConfig getORBConfig() throws AttributeNotSetException
	{
		return (ORBConfig) get("ORBConfig");
	}

	public WebContainerConfig getWebContainerConfig() throws AttributeNotSetException
	{
		return (WebContainerConfig) get("WebContainerConfig");
	}
}
