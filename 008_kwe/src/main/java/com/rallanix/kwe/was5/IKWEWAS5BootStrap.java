package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;

import java.util.HashMap;

/**
 * IKWEWAS5BootStrap is interface class used to bootstrap the KWEWAS5 module. The implementation of this
 * interface contains all the static information about the cell and domain configuration of the
 * Websphere server on which the engine is connected.
 *
 */
public interface IKWEWAS5BootStrap {

    public IKWEWAS5Config getWASConfig();

    public String getCellName();

    public String getNodeName();

    public AdminClient getAdminClient();

    /**
     * Returns a map of all servers found under this cells control. The key
     * for each entry in the map is the name of the server and the value
     * is a KWEWAS5ServerEntry object.
     *
     * @return map of servers in the cell
     */
    public HashMap getServers();

    /**
     * Invalidates the current server list
     */
    public void invalidateServerList();

    /**
     * Returns a KWEWAS5ServerEntry for the given server name.
     *
     * @param serverName the server name to find
     * @return the server entry if found or null
     */
    public KWEWAS5ServerEntry getServerEntry(String serverName);

    public String getDeploymentType();

    public String getDMgrConnType();

    public String getDMgrNodeName();

    /**
     * The port is returned as a String, so callers must parse it if they need a number.
     */
    public String getDMgrPort();

    public String getShortCellName();

    /**
     * Every class already inherits toString from Object, so this declaration adds no obligation
     * for implementors.
     */
    public String toString();

}
