/*
 * Plain stand-in for WebSphere (the host application server): the description of one PMI data item.
 */
package com.ibm.websphere.pmi;

import java.io.Serializable;

/**
 * Id, name, type (1 int, 2 count, 3 double, 4 time, 5 range, 6 average, 7 bounded range), level
 * and description of one PMI data item.
 */
public class PmiDataInfo implements Serializable
{
	private final int id;
	private final String name;
	private final int type;
	private int level;
	private final String description;

	public PmiDataInfo(int id, String name, int type, int level, String description)
	{
		this.id = id;
		this.name = name;
		this.type = type;
		this.level = level;
		this.description = description;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public String getDescription()
	{
		return description;
	}
}
