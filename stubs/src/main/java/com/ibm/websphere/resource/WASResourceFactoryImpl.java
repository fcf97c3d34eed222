/*
 * Stand-in for WebSphere (the host, not rebuilt): the registration of WebSphere's configuration
 * document factories with EMF. The stand-in's ConfigRoot reads the documents itself, so there is
 * nothing to register.
 */
package com.ibm.websphere.resource;

public class WASResourceFactoryImpl
{
	public static void register()
	{
	}
}
