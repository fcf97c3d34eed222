/*
 * Stand-in for WebSphere (the host, not rebuilt): the holder of the configuration root, cell and
 * node names of a server process.
 */
package com.ibm.ws.management.launcher;

public class ServerIdentifiers
{
	private String configRoot;
	private String cellName;
	private String nodeName;

	public String getConfigRoot()
	{
		return configRoot;
	}

	public void setConfigRoot(String configRoot)
	{
		this.configRoot = configRoot;
	}

	public String getCellName()
	{
		return cellName;
	}

	public void setCellName(String cellName)
	{
		this.cellName = cellName;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}
}
