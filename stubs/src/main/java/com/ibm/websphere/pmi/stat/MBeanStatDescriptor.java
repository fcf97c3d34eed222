/*
 * Plain stand-in for WebSphere (the host application server): a PMI path below an MBean.
 */
package com.ibm.websphere.pmi.stat;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * An MBean and a path below the module it stands for.
 */
public class MBeanStatDescriptor implements Serializable
{
	private final ObjectName objectName;
	private final StatDescriptor statDescriptor;

	public MBeanStatDescriptor(ObjectName objectName, StatDescriptor statDescriptor)
	{
		this.objectName = objectName;
		this.statDescriptor = statDescriptor;
	}

	public ObjectName getObjectName()
	{
		return objectName;
	}

	public String getName()
	{
		return statDescriptor == null ? objectName.getKeyProperty("name") : statDescriptor.getName();
	}

	public StatDescriptor getStatDescriptor()
	{
		return statDescriptor;
	}
}
