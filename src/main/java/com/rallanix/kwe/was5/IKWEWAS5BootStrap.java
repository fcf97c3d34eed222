package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;

import java.util.HashMap;

/**
 * Contract for the bootstrap of a monitored WAS V5 set. It provides cell and node names, the
 * AdminClient, the server map, and the deployment-manager connection details.
 */
public interface IKWEWAS5BootStrap 
{
	public IKWEWAS5Config getWASConfig();
	public String getCellName();
	public String getNodeName();
	public AdminClient getAdminClient();

	public HashMap getServers();
	public void invalidateServerList();
	public KWEWAS5ServerEntry getServerEntry(String server);

	String getDeploymentType();
	public String getDMgrConnType();
	public String getDMgrNodeName();
	public String getDMgrPort();
	public String getShortCellName();
	public void resolveDMgrJMXConnector(String port);
	public String getBaseAdminServerName();
	public String toString ();
	
} // interface IKWEWAS5BootStrap 

/**  File: IKWEWAS5BootStrap.JAVA
 * 
 * This interface is for the implementation of 
 * class KWEWAS5BootStrap which
 * describes the WAS V5 set to monitor and contains
 * methods to monitor them.
 *
 */
