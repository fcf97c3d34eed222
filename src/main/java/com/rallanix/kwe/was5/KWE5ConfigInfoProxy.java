package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigDataId;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;

/**
 * This class is used to communicate static information about the Websphere AppServer cell configuration.
 * It makes use of methods which are more fully described to the ConfigService and hides all of the
 * complexity of accessing it.
 *
 */
public class KWE5ConfigInfoProxy {

    private boolean initFlag = false;
    private Session session = null;
    private ObjectName variablesObj = null;
    private ConfigServiceProxy configService = null;
    private String cellName = null;
    private String nodeName = null;
    private String hostName = null;
    private String port = null;
    private String connectorType = null;
    private KWEWAS5BootStrap kwe5BootStrap;
    private AdminClient adminClient = null;
    /**
     * Filled lazily by getVariableMap; an empty map is taken to mean the variables have not been
     * read yet.
     */
    private HashMap variableMap = new HashMap();

    public KWE5ConfigInfoProxy(String hostName, String port, String connectorType)
            throws ConnectorException {
        this.hostName = hostName;
        this.port = port;
        this.connectorType = connectorType;
        Properties connectProps = new Properties();
        connectProps.setProperty(AdminClient.CONNECTOR_TYPE, connectorType);
        connectProps.setProperty(AdminClient.CONNECTOR_HOST, hostName);
        connectProps.setProperty(AdminClient.CONNECTOR_PORT, port);
        this.adminClient = AdminClientFactory.createAdminClient(connectProps);
        init();
    }


    public KWE5ConfigInfoProxy(AdminClient netMgrAdminClient)
            throws ConnectorException {
        this.adminClient = netMgrAdminClient;
        init();
    }

    /**
     * Standard initialization code. Retrieves the cell name, node name and
     * constructs a ConfigServiceProxy object and supporting session.
     *
     */
    private void init()
            throws ConnectorException {

        // Cell and node names must be set before any config id is built, since every path in this
        // class starts from them. They come from the shared bootstrap, which ignores the
        // arguments once it exists.
        try {
            kwe5BootStrap = (KWEWAS5BootStrap) KWEWAS5BootStrap.getKWE5BootStrap(null, null, null);
        }
        catch (Exception e) {
            throw new ConnectorException("WAS bootstrap not available", e);
        }
        cellName = kwe5BootStrap.getCellName();
        nodeName = kwe5BootStrap.getNodeName();

        try {
            this.configService = new ConfigServiceProxy(adminClient);

        }
        catch (InstanceNotFoundException infe) {
            throw new ConnectorException("ConfigService not available", infe);
        }
        catch (ConnectorException cee) {
            throw cee;
        }

        // One session is shared by every later query made through configService.
        this.session = new Session();

    }

    /**
     * Builds the ConfigDataId for retrieving server configuration information.
     *
     * @param serverName the server name that we need to build the config id.
     * @return the ConfigDataId for that server.
     */
    private ConfigDataId buildServerConfigDataId(String serverName) {
        // For example, cell c1, node n1 and server s1 give
        // cells/c1/nodes/n1/servers/s1:server.xml#Server_1. The fragment after '#' is fixed for
        // every server.
        String configIdString =
            (new StringBuffer("cells/")).append(cellName).append("/nodes/").
            append(nodeName).append("/servers/").append(serverName).
            append(":server.xml#Server_1").toString();

        ConfigDataId cfdi = new ConfigDataId(configIdString);
        return cfdi;
    }

    /**
     * Method retrieves from the current configuration the output stream stdout
     * redirect setting from the current WAS configuration.
     *
     * @param serverName the server whose configuration is read
     * @return String - whose value is the value of the file to which standard out is redirected.
     */
    public String getOutputStreamRedirect(String serverName) throws Exception {
        // Returns null when no fileName attribute is present; if several appear, the last one
        // wins. Failures are printed to standard out and rethrown unchanged.
        String returnString = null;
        ConfigDataId serverCfgId = this.buildServerConfigDataId(serverName);

        ObjectName serverObj = ConfigServiceHelper.createObjectName(serverCfgId);
        try {

            AttributeList attrs =
                (AttributeList) this.configService.getAttribute(session,
                serverObj,
                "outputStreamRedirect");
            Iterator attrIterator = attrs.iterator();
            Attribute attr = null;
            while (attrIterator.hasNext()) {
                attr = (Attribute) attrIterator.next();
                if ("fileName".equals(attr.getName())) {
                    returnString = (String) attr.getValue();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw ex;
        }
        return returnString;
    }

    /**
     * Returns the stored variable map.
     *
     * @return HashMap the variableMap.
     */
    public HashMap getVariableMap() throws Exception {
        // Extraction must run before resolution, because references are looked up in the full map.
        // If reading fails part way, the entries already read stay, and later calls return them
        // without rereading. A node with no variables is queried again on every call.
        if (variableMap.size() == 0) {
            extractVariableSubstitutionEntries();
            resolveVariableSubstitutionIndirection();
        }
        return variableMap;
    }

    /**
     * Reads the variable substitution entries of the node and stores them
     * in the variable map.
     *
     * @throws Exception
     */
    private void extractVariableSubstitutionEntries() throws Exception {

        // Only the node-level variables.xml is read, for example cells/c1/nodes/n1:variables.xml.
        ConfigDataId variables = new ConfigDataId(
            (new StringBuffer("cells/")).append(cellName).append("/nodes/").
            append(nodeName).append(":variables.xml").toString());

        variablesObj = ConfigServiceHelper.createObjectName(variables);
        try {
            AttributeList attrList =
                this.configService.getAttributes(this.session,
                this.variablesObj, new String[]
                                  {"entries"},
                true);

            Iterator attrIterator = attrList.iterator();
            while (attrIterator.hasNext()) {
                Attribute attribute = (Attribute) attrIterator.next();
                String attrName = attribute.getName();
                if (attrName.equals("entries")) {

                    ArrayList entries = (ArrayList) attribute.getValue();

                    Iterator entriesIterator = entries.iterator();

                    while (entriesIterator.hasNext()) {
                        AttributeList entry =
                            (AttributeList) entriesIterator.next();
                        Iterator entryIterator = entry.iterator();
                        String symbolicName = null;
                        String symbolicValue = null;
                        while (entryIterator.hasNext()) {
                            Attribute entryField =
                                (Attribute) entryIterator.next();
                            String name = entryField.getName();
                            // A pair is stored only when its value field is read, so the pair
                            // relies on symbolicName coming earlier in the same entry. A repeated
                            // name keeps the last value read.
                            if (name.equals("symbolicName")) {
                                symbolicName = (String) entryField.getValue();
                                continue;
                            }
                            if (name.equals("value")) {
                                symbolicValue = (String) entryField.getValue();
                                variableMap.put(symbolicName, symbolicValue);
                            }
                        }

                    }

                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw ex;
        }
    }

    /**
     * Variables can be cross referenced at different levels of containment. The deployment manager
     * configuration is exposed at the cell level. The application servers are exposed at the node level.
     * When extracted they could contain values which have indirect references into the environment. Here
     * we attempt to resolve these indirect substitutions.
     */
    private void resolveVariableSubstitutionIndirection() {
        // set an arbitrary limit of 3 so as to deal with erroneous referencing.
        int counter = 0;
        boolean needAnotherPass = true;
        // Each pass resolves one more level of nesting, so a chain of more than three references
        // stays unresolved. A referenced name missing from the map leaves its entry unchanged and
        // does not force another pass.
        for (; (counter < 3) && needAnotherPass; counter++) {

            needAnotherPass = false;

            Set variableKeys = variableMap.keySet();

            Iterator keyIterator = variableKeys.iterator();
            int dollarIndex = -1;
            // Calling put on an existing key does not change the map's structure, so replacing
            // values while iterating its keys does not throw ConcurrentModificationException.
            while (keyIterator.hasNext()) {
                String name = (String) keyIterator.next();
                String entry = (String) variableMap.get(name);

                // check to see if there is a variable substitution
                // indirectly referenced
                dollarIndex = entry.indexOf('$');

                // if not then skip otherwise continue processing
                if (dollarIndex != -1) {
                    int closingCurly = -1;
                    closingCurly = entry.indexOf('}', dollarIndex);

                    // sanity test to make sure we have a variable reference
                    if (closingCurly == -1) {
                        continue;
                    }

                    // extract the variable name from the entry
                    String varName =
                        entry.substring(dollarIndex + 2, closingCurly);

                    System.out.println(varName);

                    // see if we have  a match at another level in the tree
                    // made not be resolved
                    String subStitutionValue =
                        (String) variableMap.get(varName);
                    if (subStitutionValue != null) {
                        // if not null need to check if it still has
                        // indirect sub
                        if (subStitutionValue.indexOf('$') == -1) {
                            // The name is taken from the text between the two characters after '$'
                            // and the first '}' after it. The resolved value replaces that
                            // reference. For example, with B = "/opt", A = "${B}/logs" becomes
                            // "/opt/logs".
                            String newValue =
                                (new StringBuffer(entry.substring(0, dollarIndex))).append(
                                subStitutionValue).append(
                                entry.substring(closingCurly + 1)).toString();
                            // replace the entry with the new value
                            variableMap.put(name, newValue);
                        }
                        else {
                            // The referenced value holds a reference itself, so this entry waits
                            // for a later pass, after that value has been resolved.
                            needAnotherPass = true;
                        }
                    }
                }
            }
        }
        if (needAnotherPass) {
            System.out.println(
                "made three passes but couldn't resolve all variables");
        }
        else {
            // counter equals the number of passes run, for example 1 when no entry needed a second
            // pass.
            System.out.println("fixed everything in " + counter + " passes");
        }
    }

    /**
     * This method returns a HashMap of servernames and server type names taken directly from the Websphere Configuration
     * Service keyed off the names of all of the servers.
     *
     * @return HashMap with name of server as key and server type as value
     */
    public HashMap getServersFromConfig() {

        HashMap serverMap = new HashMap();
        // Each of these types is queried within this node's node.xml scope.
        String[] types =
            new String[]
            {
            "ApplicationServer", "JMSServer", "NodeAgent", "CellManager"};
        for (int i = 0; i < types.length; i++) {

            ConfigDataId cdi;

            String configIdString =
                (new StringBuffer("cells/")).append(cellName).append("/nodes/").
                append(nodeName).append(":node.xml").toString();

            cdi = new ConfigDataId(configIdString);

            ObjectName typeObject =
                ConfigServiceHelper.createObjectName(null, types[i]);
            ObjectName scope = ConfigServiceHelper.createObjectName(cdi);

            ObjectName[] typeInstances = null;
            // A failed query is printed and only that type is skipped, so the map can be
            // incomplete without any error reaching the caller.
            try {
                typeInstances =
                    configService.queryConfigObjects(session, scope, typeObject,
                    null);
            }
            catch (ConfigServiceException cse) {
                cse.printStackTrace();
            }
            catch (ConnectorException ce) {
                ce.printStackTrace();
            }

            // the query failed, go on with the next server type
            if (typeInstances == null) {
                continue;
            }

            String serverName = null;
            Hashtable propertyList = null;
            for (int j = 0; j < typeInstances.length; j++) {
                String temp =
                    typeInstances[j].getKeyProperty("_Websphere_Config_Data_Id");

                // For an id such as cells/c1/nodes/n1/servers/s1:server.xml#Server_1, the name is
                // s1, the text between the last '/' and the next ':'. A name found under two types
                // keeps the type queried last.
                int start = temp.lastIndexOf('/');
                int end = temp.indexOf(':', start);
                serverName = temp.substring(start + 1, end);

                // Add entry to the map of servers
                serverMap.put(serverName, types[i]);
            }
        }
        return serverMap;
    }

    /**
     * Works like getOutputStreamRedirect but reads errorStreamRedirect. It returns null when no
     * fileName is present, and failures are printed and rethrown.
     */
    public String getErrorStreamRedirect(String serverName) throws Exception {
        String returnString = null;
        ConfigDataId serverCfgId = this.buildServerConfigDataId(serverName);

        ObjectName serverObj = ConfigServiceHelper.createObjectName(serverCfgId);
        try {

            AttributeList attrs =
                (AttributeList) this.configService.getAttribute(session,
                serverObj,
                "errorStreamRedirect");
            Iterator attrIterator = attrs.iterator();
            Attribute attr = null;
            while (attrIterator.hasNext()) {
                attr = (Attribute) attrIterator.next();
                if ("fileName".equals(attr.getName())) {
                    returnString = (String) attr.getValue();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw ex;
        }
        return returnString;
    }

}
