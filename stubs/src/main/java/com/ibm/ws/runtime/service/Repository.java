/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration repository of one cell, node
 * and server.
 */
package com.ibm.ws.runtime.service;

public interface Repository
{
	public ConfigRoot getConfigRoot();
}
