/*
 * Stand-in for WebSphere (the host, not rebuilt): the cell type of cell.xml (for example
 * STANDALONE or DISTRIBUTED).
 */
package com.ibm.websphere.models.config.topology.cell;

public class CellType
{
	private final String name;

	public CellType(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
