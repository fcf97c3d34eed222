/*
 * Stand-in for WebSphere (the host, not rebuilt): helper that builds configuration object names.
 */
package com.ibm.websphere.management.configservice;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ConfigServiceHelper
{
	/**
	 * The name of the object with the given id, or with a null id the pattern of all objects of
	 * the type.
	 */
	public static ObjectName createObjectName(String id, String type) throws MalformedObjectNameException
	{
		String name = ConfigServiceImpl.DOMAIN + ":" + ConfigServiceImpl.TYPE + "=" + type;
		return new ObjectName(id == null ? name + ",*" : name + "," + ConfigServiceImpl.ID + "=" + ObjectName.quote(id));
	}
}
