package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.ConnectorException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Holds the configuration and runtime state of a WebSphere server
 * together with its MBean object names.
 * 
 */
public class KWEWAS5ServerEntry {

	/** Get the logger for this class. */
	private static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEWAS5ServerEntry");

	/** server name */
	private String serverName = "uninitialized";
	private String genericShortName = "uninitialized";
	private String serverShortName = "uninitialized";	
	/** server type */
	private String serverType = "uninitialized";
	
	/** server CT type */
	private String serverCTType = "0";
	
	/** stdout file name for server */
	private String stdoutFileName = "uninitialized";

	/** stderr file name for server */
	private String stderrFileName = "uninitialized";
	
	private String mProcDefOutFileName = "uninitialized";

	private String mProcDefErrFileName = "uninitialized";

	/* server state */
	private String state = "uninitialized";
	
	/* start time */
	private long startTime = 0;
	
	/** server process id */
	private String pid = "uninitialized";

	/** list of jmx connectors defined for this server */
	private Properties[] jmxConnectorProperties = null;
	
	/** Preferred JMX Connector */
	private String preferredJmxConnector = "SOAP";

	/** server status  values */
	public static final int STATUS_UNINIALIZED			= 0;
	public static final int STATUS_INITIALIZING		= 1;
	public static final int STATUS_INITIALZATION_FAILED	= 2;
	public static final int STATUS_RUNNING				= 3;
	public static final int STATUS_TERMINATING			= 4;
	public static final int STATUS_STOPPED				= 5;
	public static final int STATUS_LOST_CONTACT			= 6;

	/** server status */
	private int status = STATUS_UNINIALIZED;

	/**
	 * cluster name, null until set.
	 */
	private String clusterName = null;
	
	
	private HashMap threadPoolsConfigInfo;
	private HashMap jndiKeyPoolConfigInfo;
	private HashMap displayKeyPoolConfigInfo;
	
	private boolean serverWtErrorLogged = false;
	
	private boolean exceptionThrownWhenPMINotEnabled;

	/**
	 * MBean names filled by getMBeanObjects and reset by clearMBeanObjects; each stays null until
	 * a matching MBean is found.
	 */
	ObjectName perfOName = null;
	ObjectName cacheOName = null;
	ObjectName jvmOName = null;
	ObjectName orbPerfOName = null;
	ObjectName serverOName = null;
	ObjectName thPoolOName = null;
	ObjectName servletSessionsOName = null;
	ObjectName wlmOName = null;
	

	private String cellName;

	private String nodeName;

	private String serverNameOnly;

	/**
	 * Default Constructor.
	 */
	KWEWAS5ServerEntry() {
	}

	/**
	 * Standard Constructor.
	 */
	KWEWAS5ServerEntry(String serverName, String serverType) {
		this.serverName = serverName;
		this.serverType = serverType;
		// serverCTType is derived from serverType, and setServerType keeps the two in step.
		this.serverCTType = mapCTType(serverType);
		this.threadPoolsConfigInfo = new HashMap();
		this.jndiKeyPoolConfigInfo = new HashMap();
		this.displayKeyPoolConfigInfo = new HashMap();
	}

	/**
	 * To get server name.
	 * @return the server name.
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * To get server type string
	 * @return the server type
	 */
	public String getServerType() {
		return serverType;
	}

	/**
	 * Get the current stderr file name
	 * @return the current std error filename.
	 */
	public String getStderrFileName() {
		return stderrFileName;
	}

	/**
	 * Get the current stdout file name
	 * @return the current std out filename.
	 */
	public String getStdoutFileName() {
		return stdoutFileName;
	}

	/** To set server name 
	 * @param serverName the name of the server.
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * To set server type 
	 * @param serverType the type of the server
	 */
	public void setServerType(String serverType) {
		this.serverType = serverType;
		this.serverCTType = mapCTType(serverType);
	}

	/**
	 * Map a server type to its CT type
	 * @param serverType the type of the server
	 * @return String the CT type of the server, "0" if the type is not known
	 */
	public static String mapCTType(String serverType) {
		// Exact, case-sensitive match. The loop does not stop, so the last matching row wins; an
		// unknown or null type gives "0".
		String ctType = "0";
		String types[][] = {
				{"Unknown","0"},
				{"APPLICATION_SERVER","1"},
				{"ApplicationServer","1"},
				{"AdminServer","2"},
				{"NODE_AGENT","3"},
				{"NodeAgent","3"},
				{"MESSAGE_BROKER","4"},
				{"DEPLOYMENT_MANAGER","5"},
				{"DeploymentManager","5"}
		};
		
		for (int i=0; i< types.length;  i++) {
			if (types[i][0].equals(serverType)) {				
				ctType = types[i][1];
			}
		}
		
		return ctType;
	}
	
	/** To setStderrFileName
	 * @param stderrFileName the name of the stderr file.
	 */
	public void setStderrFileName(String stderrFileName) {
		this.stderrFileName = stderrFileName;
	}

	/**
	 * To set Stdout Filename
	 * @param stdoutFileName the name of the stdout file.
	 */
	public void setStdoutFileName(String stdoutFileName) {
		this.stdoutFileName = stdoutFileName;
	}

	/**
	 *   Get the server start time
	 * 
	 * @return the server start time
	 */
	public long getStartTime() {
		return startTime;
	}


	/**
	 * Get the server state
	 * 
	 * @return the server state  
	 */
	public synchronized String getState() {
		return state;
	}

	/**
	 *   Set the server start time
	 * 
	 * @param startTime the server start time
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Set the server state
	 * 
	 * @param state   the server state
	 */
	public synchronized void setState(String state) {
		// Any state outside the five known strings, null included, sets STATUS_UNINIALIZED;
		// "FAILED" maps to STATUS_LOST_CONTACT. getState and getStatus lock separately, so two
		// reads may straddle a change.
		this.state = state;
		
		if ("STARTING".equals(state)) {
			status = STATUS_INITIALIZING;
		} else if ("STARTED".equals(state)) {
			status = STATUS_RUNNING;
		} else if ("STOPPING".equals(state)) {
			status = STATUS_TERMINATING;
		} else if ("STOPPED".equals(state)) {
			status = STATUS_STOPPED;
		} else if ("FAILED".equals(state)) {
			status = STATUS_LOST_CONTACT;
		} else {
			status = STATUS_UNINIALIZED;
		}
	}

	/** 
	 * To get pid string
	 * @return pid string
	 */
	public String getPid() {
		return pid;
	}

	/**
	 * Set the pid string
	 * @param pid  the pid string
	 */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * To get server status
	 * @return status value
	 */
	public synchronized int getStatus() {
		return status;
	}


	/**
	 * To get proc def error file name
	 * @return proc def error file name
	 */	
	public String getProcDefErrFileName() {
		return mProcDefErrFileName;
	}


	/**
	 * To get proc def output file name
	 * @return proc def output file name
	 */	
	public String getProcDefOutFileName() {
		return mProcDefOutFileName;
	}


	/**
	 * To set Proc Def Err File name
	 * @param procDefErrFileName  the proc def error filename
	 */	
	public void setProcDefErrFileName(String procDefErrFileName) {
		this.mProcDefErrFileName = procDefErrFileName;
	}

	/**
	 * To set proc def output file name
	 * @param procDefOutFileName the proc def output file name
	 */	
	public void setProcDefOutFileName(String procDefOutFileName) {
		this.mProcDefOutFileName = procDefOutFileName;
	}
	
	public void setJmxConnectorProperties(Properties[] jmxConnProps) {
		this.jmxConnectorProperties = jmxConnProps;
	}
	
	public void setPreferredJmxConnector(String preferredJmxConn) {
		this.preferredJmxConnector = preferredJmxConn;
	}
	
	/**
	 * Returns the first entry whose "type" equals the preferred connector (default "SOAP"),
	 * or null if jmxConnectorProperties is not set or holds no such entry.
	 */
	public Properties getPerferredJmxProperties() {
		if (jmxConnectorProperties == null) {
			return null;
		}
		int i = 0;
		for (i = 0; i < jmxConnectorProperties.length; i++) {
			if (preferredJmxConnector.equals(jmxConnectorProperties[i].getProperty("type"))) {
				break;
			}			
		}
		
		return i < jmxConnectorProperties.length ? jmxConnectorProperties[i] : null;
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		
		s.append("ServerName = ").append(serverName).append (" ");
		s.append("ServerType = ").append(serverType).append (" ");
		s.append("Preferred JMX Connector = ").append(preferredJmxConnector).append (" ");
		// Calls getPerferredJmxProperties; a missing entry is shown as null.
		s.append("Preferred JMX Connector Properties = ").append(getPerferredJmxProperties());
		
		return s.toString();
	}

	public String getServerCTType() {
		return serverCTType;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String _clusterName) {
		this.clusterName = _clusterName;
	}

	public void setThreadPoolsConfigInfo(HashMap _threadPoolsConfigInfo) {
		this.threadPoolsConfigInfo = _threadPoolsConfigInfo;
	}

	public HashMap getThreadPoolsConfigInfo() {
		return threadPoolsConfigInfo;
	}

	public void setJndiKeyPoolConfigInfo(HashMap _poolConfigInfo) {
		this.jndiKeyPoolConfigInfo = _poolConfigInfo;
	}

	public void setDisplayKeyPoolConfigInfo(HashMap _poolNameMapping) {
		// Needs the map created by the two-argument constructor. The stored map is a copy, so
		// later changes to the caller's map are not seen here.
		displayKeyPoolConfigInfo.clear();
		displayKeyPoolConfigInfo = new HashMap(_poolNameMapping);
	}

	public String getGenericShortName() {
		return genericShortName;
	}

	public String getServerShortName() {
		return serverShortName;
	}

	public void setGenericShortName(String _NewGenericShortName) {
		genericShortName = _NewGenericShortName;
	}

	public void setServerShortName(String _NewServerShortName) {
		serverShortName = _NewServerShortName;
	}

	/**
	 * Looks up by JNDI name first, then by display name; returns null when neither map yields a
	 * size.
	 */
	public Integer getConnectionPoolSize(String _poolName)
	{
		Integer iPoolSize = null;
		iPoolSize = (Integer)jndiKeyPoolConfigInfo.get(_poolName);

		if (iPoolSize == null) {
			// fall back to a display name that the pool name ends with
			Set poolSet = displayKeyPoolConfigInfo.keySet();
			Iterator iterator = poolSet.iterator();
			String displayName = null;
			int iPos = -1 ;
			int iDisLen = 0 ;
			int iPMILen = _poolName.length();
			while ( iterator.hasNext() ) {
				displayName = (String)iterator.next();
				iPos = _poolName.lastIndexOf(displayName) ;
				iDisLen = displayName.length() ;
				// The pool name must end with the display name: "jdbc/SampleDS" against "SampleDS"
				// gives 5 + 8 = 13, its length. With several matches, the one taken follows
				// HashMap order, which is unspecified.
				if (iPos != -1 && iPos + iDisLen == iPMILen) {
					iPoolSize = (Integer)displayKeyPoolConfigInfo.get(displayName);
					break ;
				}
			}
		} 
		return iPoolSize;
	}

	public boolean isServerWtErrorLogged() {
		return serverWtErrorLogged;
	}

	public void setServerWtErrorLogged(boolean value) {
		serverWtErrorLogged = value;
	}
	
	public void setCellName(String _cellName) {
		this.cellName = _cellName;
	}
	public void setNodeName(String _nodeName) {
		this.nodeName = _nodeName;
	}

	public void setServerNameOnly(String _serverName) {
		this.serverNameOnly = _serverName;
	}

	public String getCellName() {
		return cellName;
	}
	public String getNodeName() {
		return nodeName;
	}
	public String getServerNameOnly() {
		return serverNameOnly;
	}

	public boolean isExceptionThrownWhenPMINotEnabled() {
		return exceptionThrownWhenPMINotEnabled;
	}
	
	public void setExceptionThrownWhenPMINotEnabled(boolean b) {
		this.exceptionThrownWhenPMINotEnabled = b;
	}

	public void clearMBeanObjects() {
		this.perfOName = null;
		this.cacheOName = null;
		this.jvmOName = null;
		this.orbPerfOName = null;
		this.serverOName = null;
		this.thPoolOName = null;
		this.servletSessionsOName = null;
		this.wlmOName = null;
	}
	
	/**
	 * Uses the stored server name as the process key.
	 */
	public void getMBeanObjects(AdminClient ac) {
		getMBeanObjects(ac, this.serverName);
	}
	
	/**
	 * serverName becomes the process key of each pattern; the trailing ",*" lets a query match any
	 * further keys such as node or cell.
	 */
	public void getMBeanObjects(AdminClient ac, String serverName) {
		final String methodName = "getMBeanObjects";

		if (logger.isDebugEnabled()) {
			logger.debug("> getMBeanObjects: Server Name = " + serverName);
		}
		
		Set perfObjSet = null;
		Set serverObjSet = null;
		Set jvmObjSet = null;
		Set DynaCacheObjSet = null;
		Set ORBObjSet = null;	
		Set sessionsSet = null;
		Set thPoolObjSet = null;
		Set WLMAppServerObjSet = null;
		
		// Perf is queried on its own so that a failure there, logged at info, does not stop the
		// other lookups.
		try {
			perfObjSet = ac.queryNames(new ObjectName("WebSphere:type=Perf,process=" + serverName + ",*"), null);
		} catch (Exception ex) {
			StringBuffer sBuff = new StringBuffer(128);
			sBuff.append("i ").append(methodName).append(" : ").append(ex);
			logger.info(sBuff.toString());
		}
		
		// If one query throws, the queries after it keep a null result and their names are not
		// updated.
		try {
			serverObjSet = ac.queryNames(new ObjectName("WebSphere:type=Server,process=" + serverName + ",*"), null);
			jvmObjSet = ac.queryNames(new ObjectName("WebSphere:type=JVM,process=" + serverName + ",*"), null);
			DynaCacheObjSet = ac.queryNames(new ObjectName("WebSphere:type=DynaCache,process=" + serverName + ",*"), null);
			ORBObjSet = ac.queryNames(new ObjectName("WebSphere:type=ORB,process=" + serverName + ",*"), null);
			sessionsSet = ac.queryNames(new ObjectName("WebSphere:type=SessionManager,process=" + serverName + ",*"), null);
			thPoolObjSet = ac.queryNames(new ObjectName("WebSphere:type=ThreadPool,process=" + serverName + ",*"), null);
			WLMAppServerObjSet = ac.queryNames(new ObjectName("WebSphere:type=WLMAppServer,process=" + serverName + ",*"), null);
		} catch (MalformedObjectNameException e1) {
			logger.error("e " + methodName + e1);
		} catch (ConnectorException e1) {
			logger.error("e " + methodName + e1);
		}

		
		// Only the first name of each result set is kept, and set order is unspecified. A name is
		// replaced only when its set is non-empty, so call clearMBeanObjects first to drop names
		// from an earlier lookup.
		if (perfObjSet != null && perfObjSet.size() > 0) {
			Iterator perfIterator = perfObjSet.iterator();
			perfOName = (ObjectName)perfIterator.next();

			if (logger.isDebugEnabled()) {
				logger.debug("d " + "Perf=" + perfOName.toString());
			}
			// Finding the Perf MBean resets the PMI-not-enabled flag; this method never sets it
			// true.
			this.setExceptionThrownWhenPMINotEnabled(false);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("d " + "getMBeanObjectsNo Perf MBean Object found");
			}
		}
	
		if (serverObjSet != null && serverObjSet.size() > 0) {
			Iterator ServerIterator = serverObjSet.iterator();
			serverOName = (ObjectName)ServerIterator.next();
			if (logger.isDebugEnabled()) {
				logger.debug("d " + "Server=" + serverOName.toString());
			}
		}
	
		if (jvmObjSet != null && jvmObjSet.size() > 0) {
			Iterator jvmIterator = jvmObjSet.iterator();
			jvmOName = (ObjectName)jvmIterator.next();
			if (logger.isDebugEnabled()) {
				logger.debug("d " + "JVM=" + jvmOName.toString());
			}
		}
	
		if (DynaCacheObjSet != null && DynaCacheObjSet.size() > 0) {
			Iterator dCacheIterator = DynaCacheObjSet.iterator();
			cacheOName = (ObjectName)dCacheIterator.next();
			if (logger.isDebugEnabled()) {
				logger.debug("d " + "DynaCache=" + cacheOName.toString());
			}
		}
	
		if (ORBObjSet != null && ORBObjSet.size() > 0) {
			Iterator ORBIterator = ORBObjSet.iterator();
			orbPerfOName = (ObjectName)ORBIterator.next();
			if (logger.isDebugEnabled()) {
				logger.debug("d " + "ORB=" + orbPerfOName.toString());
			}
		}
	
		if (sessionsSet != null && sessionsSet.size() > 0) {
			Iterator sessionsIterator = sessionsSet.iterator();
			servletSessionsOName = (ObjectName)sessionsIterator.next();
			if (logger.isDebugEnabled()) {
				logger.debug("d " + "servletSessionsModule=" + servletSessionsOName.toString());
			}
		}

		if (thPoolObjSet != null && thPoolObjSet.size() > 0) {
			Iterator thPoolIterator = thPoolObjSet.iterator();
			thPoolOName = (ObjectName)thPoolIterator.next();
			if (logger.isDebugEnabled()) {
				logger.debug("d " + "WLMAppServer=" + thPoolOName.toString());
			}
		}
		
		if (WLMAppServerObjSet != null && WLMAppServerObjSet.size() > 0) {
			Iterator wlmIterator = WLMAppServerObjSet.iterator();
			wlmOName = (ObjectName)wlmIterator.next();
			if (logger.isDebugEnabled()) {
				logger.debug("d " + "WLMAppServer=" + wlmOName.toString());
			}
		} 

		if (logger.isDebugEnabled()) {
			logger.debug("< getMBeanObjects: Server Name = " + serverName);
		}
	}

	/**
	 * Only the Server MBean is checked; the other names may still be null.
	 */
	public boolean isMBeansAvailable()
	{
		return (serverOName != null) ;
	}
}
