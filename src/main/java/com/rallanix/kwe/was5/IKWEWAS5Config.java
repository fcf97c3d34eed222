package com.rallanix.kwe.was5;

import java.util.HashMap;

/**
 * IKWEWAS5Config is an interface class used to retrieve configuration information from the key
 * value pair information used by websphere to substitute particular variables. The variables
 * are tied to a particular node and then to a scope which is a server inside of that node or the
 * deploymentmanager.
 *
 */
public interface IKWEWAS5Config {

    public HashMap getServers() throws KWEPMIException;

    /**
     * The boxed return type lets an implementation return null. Unboxing a null throws
     * NullPointerException.
     */
    public Integer getConnectionPoolSize(String serverName);

    /**
     * Returns the value of a WebSphere configuration variable.
     *
     * @param scopeName - the scope used to resolve the variable ("cell" or "node").
     * @param variableName - the name of the variable.
     * @return String whose value is the variable value
     */
    public String getWebSphereVariableValue(String scopeName, String variableName);
}
