/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type Cell, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.topology.cell;

public interface Cell
{
	public CellType getCellType();
	public String getStringCellType();
	public String getShortName();
}
