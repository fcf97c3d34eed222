/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package ChannelservicePackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.channelservice;

public interface ChannelservicePackage
{
	public static final ChannelservicePackage eINSTANCE = new ChannelservicePackage()
	{
	};
}
