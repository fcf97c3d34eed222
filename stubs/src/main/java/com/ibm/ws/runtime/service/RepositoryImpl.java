/*
 * Stand-in for WebSphere (the host, not rebuilt): the file repository under a configuration root
 * directory (the config folder of a WebSphere installation or profile).
 */
package com.ibm.ws.runtime.service;

public class RepositoryImpl implements Repository
{
	private final ConfigRoot configRoot;

	public RepositoryImpl(String configRoot, String cellName, String nodeName, String serverName)
	{
		this.configRoot = new ConfigRoot(configRoot, cellName, nodeName, serverName);
	}

	public ConfigRoot getConfigRoot()
	{
		return configRoot;
	}
}
