package com.rallanix.kwe.was4;

import com.ibm.ejs.sm.beans.DataSource;
import com.ibm.ejs.sm.beans.DataSourceAttributes;
import com.ibm.ejs.sm.beans.DataSourceHome;
import com.ibm.ejs.sm.beans.EJBServer;
import com.ibm.ejs.sm.beans.EJBServerAttributes;
import com.ibm.ejs.sm.beans.EJBServerHome;
import com.ibm.ejs.sm.beans.Node;
import com.ibm.ejs.sm.beans.ORBConfig;
import com.ibm.ejs.sm.beans.RepositoryObjectName;
import com.ibm.ejs.sm.beans.ThreadPoolConfig;
import com.ibm.ejs.sm.beans.Type;
import com.ibm.ejs.sm.beans.WebContainerConfig;
import com.ibm.ejs.sm.exception.AttributeDoesNotExistException;
import com.ibm.ejs.sm.exception.AttributeNotSetException;
import com.ibm.ejs.sm.exception.OpException;
import com.ibm.websphere.pmi.PmiConstants;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * Lists the application server instances under a node and reports their state, process id, start
 * time, log file names and cluster. The servers, their last seen state and their resolved log
 * names are cached by instance name, so the ping methods can report them again without
 * rediscovering them.
 */
public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {
    
    // flags for logging levels
    private static boolean isRAS1Tracing = false;
    private static boolean isRAS1FlowPublic = false;
    private static boolean isRAS1FlowPrivate = false;
    private static boolean isRAS1Error = false;
    private static boolean isRAS1State = false;
    
    private Node node;
    private Type type;
    private EJBServerHome serverHome;
    private HashMap wasServers;
    private HashMap wasStatus;
    /**
     * This separates the key=value pairs inside one sample row.
     */
    private char delimiter = '\n';
    private HashMap wasAbsoluteStdoutLogNames;
    private HashMap wasAbsoluteStderrLogNames;
    private HashMap orbThreadPoolConfInfo;
    private HashMap webContainerThreadPoolConfInfo;
    private DataSourceHome dsHome;
    private HashMap dsConnectionPoolConfigInfo;
    
    /**
     * Builds one row per server found under the node, then replaces the caches and the
     * per-data-source maximum pool sizes. This must run before pingWASInstances, which reads only
     * the cached servers.
     */
    public KWEPMISample getWASInstances() throws KWEPMIException {

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("getWASInstances");

        // local variables
        Enumeration enumeration = null;
        EJBObject tempObj = null;
        Long aKey = null;
        HashMap tempServers = new HashMap();
        HashMap tempStatus = new HashMap();
        KWEPMISample wasSample = new KWEPMISample(101);
        StringBuffer sbuf = new StringBuffer();
        int numWASes = 0;
        RepositoryObjectName tempName = null;
        String wasInstanceName = null;
        EJBServerAttributes ejsServerAttr = new EJBServerAttributes();
        EJBServer server = null;
        Set setWASNames = null;
        Iterator iterWASNames = null;
        Integer iStatus = null;
        String currentUserDir = System.getProperty("user.dir");
        String wasHomeDir = System.getProperty("com.rallanix.kwe.washome");
        if (wasHomeDir == null)
            wasHomeDir = "";

        String defaultLogDir;
        // Relative log names are resolved against this directory when the server has no working
        // directory. On Windows it is user.dir. Elsewhere it is the bin folder under
        // com.rallanix.kwe.washome, so "/opt/was" and "/opt/was/" both give "/opt/was/bin/".
        if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) {
            defaultLogDir = new StringBuffer().append(currentUserDir).append(File.separator).toString(); 
        } else {
            if (wasHomeDir.endsWith(File.separator))
                defaultLogDir = new StringBuffer().append(wasHomeDir).append("bin").append(File.separator).toString();
            else
                defaultLogDir = new StringBuffer().append(wasHomeDir).append(File.separator).append("bin").append(File.separator).toString();
        }

        String stdoutName = null;
        String absoluteStdoutName = null;
        String stderrName = null;
        String absoluteStderrName = null;
        String workingDir = null;
        File stdoutFile = null;
        File stderrFile = null;
        HashMap tempStdoutLogNames = new HashMap();
        HashMap tempStderrLogNames = new HashMap();

        String serverGroupName = null;

        // orb and web container ThreadPool info
        ORBConfig orbConf = null;
        WebContainerConfig webConf = null;
        ThreadPoolConfig webThreadPoolConf = null;

        try {
            enumeration = node.listContainedObjects(type);
            // ProcessId and StartTime must be requested before getAttributes so that they are
            // fetched. The same attributes object is passed in and reassigned on each pass, so its
            // requests carry over to every server.
            ejsServerAttr.request("ProcessId");
            ejsServerAttr.request("StartTime");

            while (enumeration.hasMoreElements()) {
                tempObj = (EJBObject) enumeration.nextElement();
                if (tempObj instanceof EJBServer) {
                    aKey = (Long) tempObj.getPrimaryKey();
                    try {
                        server = serverHome.findByPrimaryKey(aKey);
                    } catch (Exception e) {
                        if (isRAS1Tracing && isRAS1State) 
                            ras1State("getWASInstances -- [primary key = " + aKey + "]", e.toString());
                        // A server whose primary-key lookup fails is skipped. It gets no row and
                        // is left out of the caches, so pingWASInstances cannot report it until a
                        // later call finds it.
                        continue;
                    }
                }
                int serverStatus = server.getCurrentState();

                wasInstanceName = server.getFullName().getLeafElement().getName();
                ejsServerAttr = ((EJBServerAttributes) server.getAttributes(ejsServerAttr));
                // Rows and maps are keyed by the leaf name. If two servers share a leaf name, the
                // later one overwrites the earlier in every map, while both rows stay in the
                // sample.
                tempServers.put(wasInstanceName, server);
                tempStatus.put(wasInstanceName, new Integer(serverStatus));

                sbuf.append("instanceName").append('=').append(wasInstanceName).append(delimiter);
                sbuf.append("currentStatus").append('=').append(serverStatus).append(delimiter);
                // Only in state 3 are the real process id and start time reported. In any other
                // state both fields are written as -1, so the row always has the same keys.
                if (serverStatus == 3) {
                    sbuf.append("processId").append('=').append(ejsServerAttr.getProcessId()).append(delimiter);
                    sbuf.append("startTime").append('=').append(ejsServerAttr.getStartTime()).append(delimiter);
                } else {
                    sbuf.append("processId").append('=').append(-1).append(delimiter);
                    sbuf.append("startTime").append('=').append(-1).append(delimiter);
                }
                
                stdoutName = ejsServerAttr.getStdout();
                stderrName = ejsServerAttr.getStderr();
                workingDir = ejsServerAttr.getWorkingDirectory();

                stdoutName = ejsServerAttr.getStdout();
                // Only the first '!' is removed. For example, "a!b.log" becomes "ab.log", and
                // "a!!b.log" becomes "a!b.log".
                int k = stdoutName.indexOf(33); // drop the first '!' from the name
                if (k != -1) {
                    String tmpName = stdoutName;
                    stdoutName = tmpName.substring(0, k).concat(tmpName.substring(k + 1));
                }

                stderrName = ejsServerAttr.getStderr();
                k = stderrName.indexOf(33); // drop the first '!' from the name
                if (k != -1) {
                    String tmpName = stderrName;
                    stderrName = tmpName.substring(0, k).concat(tmpName.substring(k + 1));
                }

                stdoutFile = new File(stdoutName);
                stderrFile = new File(stderrName);

                // look for stdout and stderr log name for each server instance
                if (stdoutFile.isAbsolute()) {
                    // if name is an absolute name, use it
                    absoluteStdoutName = stdoutName;
                } else if (workingDir != null && workingDir.length() > 0) {
                    // if its a relative name and working directory is non empty, append working
                    // directory to stdout log name
                    if (workingDir.endsWith(File.separator))
                        absoluteStdoutName = new StringBuffer().append(workingDir).append(stdoutName).toString();
                    else
                        absoluteStdoutName = new StringBuffer().append(workingDir).append(File.separator).append(stdoutName).toString();

                } else {
                    // This fallback is used only when the working directory is null or empty. For
                    // example, "out.log" becomes defaultLogDir + "out.log".
                    absoluteStdoutName = new StringBuffer().append(defaultLogDir).append(stdoutName).toString();
                }
                sbuf.append("stdoutFileName").append('=').append(absoluteStdoutName).append(delimiter);
                // Resolved names go into temporary maps and are published to the instance caches
                // only after the loop completes.
                tempStdoutLogNames.put(wasInstanceName, absoluteStdoutName);

                // if name is an absolute name, use it
                if (stderrFile.isAbsolute()) {
                    absoluteStderrName = stderrName;
                } else if (workingDir != null && workingDir.length() > 0) {
                    // if its a relative name and working directory is non empty, append working
                    // directory to stderr log name
                    if (workingDir.endsWith(File.separator))
                        absoluteStderrName = new StringBuffer().append(workingDir).append(stderrName).toString();
                    else
                        absoluteStderrName = new StringBuffer().append(workingDir).append(File.separator).append(stderrName).toString();
                } else {
                    absoluteStderrName = new StringBuffer().append(defaultLogDir).append(stderrName).toString();
                }
                sbuf.append("stderrFileName").append('=').append(absoluteStderrName).append(delimiter);
                tempStderrLogNames.put(wasInstanceName, absoluteStderrName);
                
                sbuf.append("verboseGCFileName").append('=').append(getVerboseGCLog(absoluteStdoutName, absoluteStderrName)).append(delimiter);

                // server group name
                serverGroupName = null;
                serverGroupName = ejsServerAttr.getServerGroupName();
                // The clusterName key is present only when the server group name is non-empty, so
                // readers of a row must treat it as optional.
                if (serverGroupName != null && serverGroupName.length() > 0)
                    sbuf.append("clusterName").append('=').append(serverGroupName).append(delimiter);

                // hold thread pool conf info
                orbConf = null;
                webConf = null;
                webThreadPoolConf = null;

                orbConf = ejsServerAttr.getORBConfig();
                webConf = ejsServerAttr.getWebContainerConfig();
                if (webConf != null)
                    webThreadPoolConf = webConf.getThreadPoolConfig();

                // These two maps are written straight into the instance fields rather than staged
                // in temporaries. They are only added to or overwritten here, so entries for
                // instances no longer listed remain.
                if (orbConf != null)
                    this.orbThreadPoolConfInfo.put(wasInstanceName, new Integer(orbConf.getThreadPoolSize()));
                if (webThreadPoolConf != null)
                    this.webContainerThreadPoolConfInfo.put(wasInstanceName, new Integer(webThreadPoolConf.getMaximumSize()));

                // Each server adds one row of key=value lines. The buffer is then reset so the
                // next server starts with an empty row.
                wasSample.addARow(sbuf.toString());
                sbuf.setLength(0);
            }

            // The four caches are replaced only after the whole enumeration has succeeded, so an
            // exception above leaves the previous servers, states and log names in place. The
            // clear is guarded by wasServers alone because all four maps are filled together, key
            // for key.
            if (!wasServers.isEmpty()) {
                wasServers.clear();
                wasStatus.clear();
                wasAbsoluteStdoutLogNames.clear();
                wasAbsoluteStderrLogNames.clear();
            }

            setWASNames = tempServers.keySet();
            iterWASNames = setWASNames.iterator();
            while (iterWASNames.hasNext()) {
                wasInstanceName = (String) iterWASNames.next();
                server = (EJBServer) tempServers.get(wasInstanceName);
                wasServers.put(wasInstanceName, server);

                iStatus = (Integer) tempStatus.get(wasInstanceName);
                wasStatus.put(wasInstanceName, iStatus);
                wasAbsoluteStdoutLogNames.put(wasInstanceName, (String) tempStdoutLogNames.get(wasInstanceName));
                wasAbsoluteStderrLogNames.put(wasInstanceName, (String) tempStderrLogNames.get(wasInstanceName));

            }
            tempServers.clear();
            tempStatus.clear();
            tempStdoutLogNames.clear();
            tempStderrLogNames.clear();

            // collect the connection pool max pool size for each datasource
            Enumeration enumDS = dsHome.findAll(true);

            HashMap hmPoolSize = new HashMap();
            DataSourceAttributes dsAttr = new DataSourceAttributes();
            DataSource tempDSBean = null;

            while (enumDS.hasMoreElements()) {
                tempObj = (EJBObject) enumDS.nextElement();
                aKey = (Long) tempObj.getPrimaryKey();
                tempDSBean = dsHome.findByPrimaryKey(aKey);
                dsAttr = (DataSourceAttributes) (tempDSBean.getAttributes(dsAttr));
                // Data sources are keyed by leaf name, so when names repeat, the last one
                // enumerated wins.
                hmPoolSize.put(tempDSBean.getFullName().getLeafElement().getName(), new Integer(dsAttr.getMaxPoolSize()));
            }

            // The pool-size map is swapped in only when at least one data source was found. With
            // none, the previous map is kept unchanged.
            if (hmPoolSize.size() > 0) {
                this.dsConnectionPoolConfigInfo.clear();
                this.dsConnectionPoolConfigInfo = new HashMap(hmPoolSize);
            }

            if (isRAS1Tracing && isRAS1State) 
                ras1State("getWASInstances", wasSample);

            if (isRAS1Tracing && isRAS1FlowPublic)
                ras1Exit("getWASInstances");

            return wasSample;

        } catch (java.rmi.RemoteException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getWASInstances", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (FinderException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getWASInstances", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (OpException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getWASInstances", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (AttributeNotSetException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getWASInstances", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};

            throw new KWEPMIException(2, 104,
                    errVars);
        } catch (AttributeDoesNotExistException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getWASInstances", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw new KWEPMIException(2, 104,
                    errVars);
        }

    }

    /**
     * Passing null reports every cached instance, and a name reports just that one. Only the maps
     * filled by the last getWASInstances call are read, so servers added since then are not seen
     * and log names are not re-resolved.
     */
    public KWEPMISample pingWASInstances(String serverName) throws KWEPMIException {

        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Entry("pingWASInstances");

        KWEPMISample tempSam;
        try {
            if (serverName == null)
                tempSam = getAllWASStatus();
            else
                tempSam = getAWASStatus(serverName);
        } catch (KWEPMIException e) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("pingWASInstances", e.toString());
            throw e;
        }
        
        if (isRAS1Tracing && isRAS1FlowPublic)
            ras1Exit("pingWASInstances");

        return tempSam;
    }

 
   
    /*
     * (private) helper (for public pingWASInstances(String)) to get the status (current state, process id, start time) of all WAS Instances 
     */
    private KWEPMISample getAllWASStatus() throws KWEPMIException {

        if (isRAS1Tracing && isRAS1FlowPrivate) 
            ras1Entry("getAllWASStatus");
        
        int numWASes = this.wasServers.size();
        String wasInstanceName = null;
        EJBServerAttributes ejsServerAttr = new EJBServerAttributes();
        EJBServer server = null;
        Set setWASNames = wasServers.keySet();
        Iterator iterWASNames = setWASNames.iterator();
        KWEPMISample wasSample = new KWEPMISample(101);
        StringBuffer sbuf = new StringBuffer();

        // Variables used to get name of server group that instance belongs to
        String serverGroupName = null;
        try {

            // The requests are made once, outside the loop, because the same attributes object is
            // reused for every server.
            ejsServerAttr.request("ProcessId");
            ejsServerAttr.request("StartTime");
            while (iterWASNames.hasNext()) {
                wasInstanceName = (String) iterWASNames.next();
                server = (EJBServer) wasServers.get(wasInstanceName);
                int serverStatus = server.getCurrentState();
                ejsServerAttr = (EJBServerAttributes) server.getAttributes(ejsServerAttr);
                // Reset the found status of the i-th WAS server.
                wasStatus.put(wasInstanceName, new Integer(serverStatus));
                sbuf.append("instanceName").append('=').append(wasInstanceName).append(delimiter);
                sbuf.append("currentStatus").append('=').append(serverStatus).append(delimiter);
                if (serverStatus == 3) {
                    sbuf.append("processId").append('=').append(ejsServerAttr.getProcessId()).append(delimiter);
                    sbuf.append("startTime").append('=').append(ejsServerAttr.getStartTime()).append(delimiter);
                } else {
                    sbuf.append("processId").append('=').append(-1).append(delimiter);
                    sbuf.append("startTime").append('=').append(-1).append(delimiter);
                }

                // Log names come from the cache set by getWASInstances. An instance missing from
                // that map would print "null".
                sbuf.append("stdoutFileName").append('=').append((String)wasAbsoluteStdoutLogNames.get(wasInstanceName)).append(delimiter);
                sbuf.append("stderrFileName").append('=').append((String)wasAbsoluteStderrLogNames.get(wasInstanceName)).append(delimiter);
                sbuf.append("verboseGCFileName").append('=').append(getVerboseGCLog((String)wasAbsoluteStdoutLogNames.get(wasInstanceName), (String)wasAbsoluteStderrLogNames.get(wasInstanceName))).append(delimiter);

                // server group name
                serverGroupName = null;
                serverGroupName = ejsServerAttr.getServerGroupName();
                if (serverGroupName != null && serverGroupName.length() > 0)
                    sbuf.append("clusterName").append('=').append(serverGroupName).append(delimiter);
                wasSample.addARow(sbuf.toString());
                sbuf.setLength(0);
            }
            
            if (isRAS1Tracing && isRAS1State) 
                ras1State("getAllWASStatus", wasSample);
            
            if (isRAS1Tracing && isRAS1FlowPrivate)
                ras1Exit("getAllWASStatus");
            
            return wasSample;
        } catch (java.rmi.RemoteException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAllWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (OpException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAllWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (AttributeNotSetException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAllWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw new KWEPMIException(2, 104, errVars);

        } catch (AttributeDoesNotExistException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAllWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw new KWEPMIException(2, 104, errVars);
        }

    }

    /*
     * (private) helper (for public pingWASInstances(String)) to get the status (current state, process id, start time) of a specific WAS instance
     */
    private KWEPMISample getAWASStatus(String serverName) throws KWEPMIException {
        if (isRAS1Tracing && isRAS1FlowPrivate)
            ras1Entry("getAWASStatus");

        EJBServerAttributes ejsServerAttr = new EJBServerAttributes();
        KWEPMISample wasSample = new KWEPMISample(101);
        StringBuffer sbuf = new StringBuffer();
        EJBServer server = null;

        String serverGroupName = null;
        // An unknown name fails with KWEPMIException(2, 105), carrying the name, before any remote
        // call is made.
        server = (EJBServer) wasServers.get(serverName);
        if (server == null) {
            if (isRAS1Tracing && isRAS1Error)
                ras1Error("getAWASStatus", "Wrong WAS server name");
            String errVars[] = {serverName};
            throw new KWEPMIException(2, 105, errVars);
        }

        try {
            ejsServerAttr.request("ProcessId");
            ejsServerAttr.request("StartTime");

            int serverStatus = server.getCurrentState();
            // The state is read before the attributes, and the same value is written both to the
            // row and to wasStatus.
            ejsServerAttr = (EJBServerAttributes) server.getAttributes(ejsServerAttr);
            // Reset the found status of the given WAS server.
            wasStatus.put(serverName, new Integer(serverStatus));

            sbuf.append("instanceName").append('=').append(serverName).append(delimiter);
            sbuf.append("currentStatus").append('=').append(serverStatus).append(delimiter);
            if (serverStatus == 3) {
                sbuf.append("processId").append('=').append(ejsServerAttr.getProcessId()).append(delimiter);
                sbuf.append("startTime").append('=').append(ejsServerAttr.getStartTime()).append(delimiter);
            } else {
                sbuf.append("processId").append('=').append(-1).append(delimiter);
                sbuf.append("startTime").append('=').append(-1).append(delimiter);
            }
            
            sbuf.append("stdoutFileName").append('=').append((String)wasAbsoluteStdoutLogNames.get(serverName)).append(delimiter);
            sbuf.append("stderrFileName").append('=').append((String)wasAbsoluteStderrLogNames.get(serverName)).append(delimiter);
            sbuf.append("verboseGCFileName").append('=').append(getVerboseGCLog((String)wasAbsoluteStdoutLogNames.get(serverName), (String)wasAbsoluteStderrLogNames.get(serverName))).append(delimiter); 

            // server group name
            serverGroupName = ejsServerAttr.getServerGroupName();
            if (serverGroupName != null && serverGroupName.length() > 0)
                sbuf.append("clusterName").append('=').append(serverGroupName).append(delimiter);

            // There is only one row here, so the buffer is not reset.
            wasSample.addARow(sbuf.toString());

            if (isRAS1Tracing && isRAS1State) {
                ras1State("getAWASStatus's parameters: ", serverName);
                ras1State("getAWASStatus", wasSample);
            }

            if (isRAS1Tracing && isRAS1FlowPrivate)
                ras1Exit("getAWASStatus");
            
            return wasSample;
        } catch (java.rmi.RemoteException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (OpException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw wrapException(e, errVars);
        } catch (AttributeNotSetException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw new KWEPMIException(2, 104, errVars);

        } catch (AttributeDoesNotExistException e) {
            if (isRAS1Tracing && isRAS1Error) {
                ras1Error("getAWASStatus", e.toString());
                dumpExceptionStack(e);
            }
            String errVars[] = {e.toString()};
            throw new KWEPMIException(2, 104, errVars);
        }
    }
}
