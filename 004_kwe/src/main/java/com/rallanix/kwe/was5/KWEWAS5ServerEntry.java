/*
 * A mutable record of one server's identity, log file names, run state, process id, cluster,
 * thread-pool data and JMX connector settings. Setting the server type also sets a numeric type
 * code through mapCTType, and setting the state sets a numeric status. getPerferredJmxProperties
 * picks the connector properties whose "type" equals the preferred connector, so
 * setJmxConnectorProperties must be called first.
 */
package com.rallanix.kwe.was5;

import java.util.HashMap;
import java.util.Properties;

public	class KWEWAS5ServerEntry {
	private   String serverName = "uninitialized";
	private   String serverType = "uninitialized";
	/**
	 * "0" is mapCTType's code for an unknown type; the two-argument constructor and setServerType
	 * keep it in step with serverType.
	 */
	private   String serverCTType = "0";
	private   String stdoutFileName = "uninitialized";
	private   String stderrFileName = "uninitialized";
	private   String mProcDefOutFileName = "uninitialized";
	private   String mProcDefErrFileName = "uninitialized";
	private   String state = "uninitialized";
	private   long   startTime = 0;
	private   String pid = "uninitialized";
	private Properties[] jmxConnectorProperties = null;
	/**
	 * Compared with each connector's "type" property; replace it with setPreferredJmxConnector.
	 */
	private String preferredJmxConnector = "SOAP";		//default is SOAP
	/**
	 * Set only by setState; stays 0 until a known state is given.
	 */
	private int status = 0;
	private String clusterName = null;

	/**
	 * Only the two-argument constructor creates this map; after the no-argument constructor it
	 * stays null until setThreadPoolsConfigInfo.
	 */
	private HashMap threadPoolsConfigInfo;
	/** 
	 * Server entry only needs to be manufactured by others in the same package
	 */
	KWEWAS5ServerEntry()
	{

	}
	KWEWAS5ServerEntry(String serverName, String serverType)
	{
		this.serverName= serverName;
		this.serverType = serverType;
		this.serverCTType = mapCTType(serverType);
		threadPoolsConfigInfo = new HashMap();
	}
	public String getServerName()
	{
		return this.serverName;
	}
	public String getServerType()
	{
		return this.serverType;
	}
	public String getStderrFileName()
	{
		return stderrFileName;
	}

	public String getStdoutFileName()
	{
		return stdoutFileName;
	}
	public  void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public  void setServerType(String serverType) {
		this.serverType = serverType;
		this.serverCTType = mapCTType(serverType);
	}
	public static String mapCTType(String serverType)
	{
		String ctType = "0";
		// Both constant-style and camel-case names map to the same code. Matching is exact and
		// case-sensitive: "NodeAgent" gives "3", while "nodeagent" or null gives "0".
		String map[][] = {	{"Unknown", "0"},
							{"APPLICATION_SERVER", "1"},
							{"ApplicationServer", "1"},
							{"AdminServer", "2"},
							{"NODE_AGENT", "3"},
							{"NodeAgent", "3"},
							{"MESSAGE_BROKER", "4"},
							{"DEPLOYMENT_MANAGER", "5"},
							{"DeploymentManager", "5"}
		};
		
		for(int i=0;i<map.length;i++)
		{
			if(map[i][0].equals(serverType))
			{
				ctType = map[i][1];
			}
		}
		
		return ctType;
	}
	public void setStderrFileName(String stderrFileName)
	{
		this.stderrFileName = stderrFileName;
	}
 
	public void setStdoutFileName(String stdoutFileName)
	{
		this.stdoutFileName = stdoutFileName;
	}
	
	public   long getStartTime()
	{
		return startTime;
	}
	public   String getState()
	{
		return state;
	}
	public   void setStartTime( long startTime)
	{
		this.startTime = startTime;
	}
	public   void setState( String state)
	{
		this.state = state;
		// Exact match only: "STARTED" gives 3, while "started" or null gives 0. No state here
		// yields 2.
		if("STARTING".equals(state))
		{
			this.status = 1;
		}
		else if ("STARTED".equals(state))
		{
			this.status = 3;
		}
		else if("STOPPING".equals(state))
		{
			this.status = 4;
		}
		else if("STOPPED".equals(state))
		{
			this.status = 5;
		}
		else
		{
			this.status = 0;
		}
	}
	
	public   String getPid()
	{
		return pid;
	}
	public   void setPid( String pid)
	{
		this.pid = pid;
	}
	
	public int getStatus()
	{
		return status;
	}
	// Accessors for Procdef Out and Err file names
	public String getProcDefErrFileName(){
		return this.mProcDefErrFileName;
	}
	public String getProcDefOutFileName(){
		return this.mProcDefOutFileName;
	}
	public void setProcDefErrFileName(String procDefErrFileName){
		this.mProcDefErrFileName = procDefErrFileName;
	}
	public void setProcDefOutFileName(String procDefOutFileName){
		this.mProcDefOutFileName = procDefOutFileName;
	}
	public void setJmxConnectorProperties(Properties[] jmxConnProps)
	{
		this.jmxConnectorProperties = jmxConnProps;
	}
	public void setPreferredJmxConnector(String preferredJmxConn )
	{
		this.preferredJmxConnector = preferredJmxConn;
	}
	public Properties getPerferredJmxProperties()
	{
		int i=0;
		// If the array was never set, reading its length throws NullPointerException. If the array
		// is empty or nothing matches, i ends equal to the length and the return throws
		// ArrayIndexOutOfBoundsException.
		for ( i=0 ; i< jmxConnectorProperties.length ; i++) {
			//compare type name with the preferred connector. The first matching will be used
			if ( preferredJmxConnector.equals(jmxConnectorProperties[i].getProperty("type")) ) {
				break;
			}
		}
		return jmxConnectorProperties[i];
	}
	
	/**
	 * Calls getPerferredJmxProperties once connector properties are set, so it then throws if none matches.
	 */
	public String toString()
	{
		// The null check avoids the NullPointerException when connector properties were never set.
		return new StringBuffer().append("ServerName = ").append(this.serverName).append(" ")
								 .append("ServerType = ").append(this.serverType).append(" ")
								 .append("Preferred JMX Connector = ").append(this.preferredJmxConnector).append(" ")
								 .append("Preferred JMX Connector Properties = ").append(jmxConnectorProperties == null ? "null" : getPerferredJmxProperties().toString()).toString();
								
	}
	
	public String getServerCTType()
	{
		return this.serverCTType;
	}
	public String getClusterName()
	{
		return clusterName;
	}
	public void setClusterName(String _clusterName)
	{
		this.clusterName = _clusterName;
	}
	public void setThreadPoolsConfigInfo(HashMap _threadPoolsConfigInfo)
	{
		// The map is stored as given, so the caller and this entry share the same instance.
		this.threadPoolsConfigInfo = _threadPoolsConfigInfo;
	}
	public HashMap getThreadPoolsConfigInfo()
	{
		return threadPoolsConfigInfo;
	}
}
