/*
 * Analyzes a WebSphere installation and returns one message collector for each server it checks.
 * analyze bootstraps from the install and instance roots to learn the cell, the node and the
 * deployment type. It then reads security.xml; when global security is on, it may write a SOAP
 * client properties file and point the com.ibm.SOAP.ConfigURL system property at it. Next it lists
 * the included and excluded application servers. Finally it connects over JMX to the deployment
 * manager (when not standalone), each node agent and each application server, and reports whether
 * each one is running. Every step writes through the one shared msgProducer, which is repointed at
 * a new collector before each server is analyzed. setWASParams and the root and version fields
 * must be set before analyze runs.
 */
package com.ibm.kwe.was.analyzer;

import com.rallanix.kwe.was5.IKWEWAS5BootStrap;
import com.rallanix.kwe.was5.KWEWAS5BootStrapFactory;
import com.rallanix.kwe.was5.KWEWAS5ServerEntry;
import com.ibm.tivoli.kwe.MessageCollector;
import com.ibm.tivoli.kwe.MessageProducer;
import com.ibm.tivoli.kwe.configfile.AgentConfiguration;
import com.ibm.tivoli.kwe.configfile.AgentServerConfiguration;
import com.ibm.tivoli.kwe.msgcollector.BasicMessageCollector;
import com.ibm.tivoli.kwe.msgcollector.SequentialCollector;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.models.config.security.Security;
import com.ibm.websphere.models.config.security.UserRegistry;
import com.ibm.ws.management.tools.ServerStatus;
import com.ibm.ws.runtime.service.Repository;
import com.ibm.ws.runtime.service.RepositoryImpl;
import com.ibm.wtp.internal.encoders.EncoderDecoderRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;

import org.eclipse.emf.ecore.resource.Resource;

/**
 * Subclasses supply the per-server analyzer through getWASServerAnalyzer; the class itself handles
 * bootstrapping, the security setup, the server listing and the JMX liveness checks.
 */
public abstract  class WASAnalyzerBase {

  /**
   * checkSecurity appends "config" to configRoot with no separator, so configRoot is expected to
   * end with one.
   */
  protected String instanceRoot;
  protected String configRoot;
  protected String wasVersion;
  protected String installRoot;

  /**
   * Shared by every step; analyze and the helper methods call setMessageCollector on it, so
   * messages land in whichever collector was set last.
   */
  protected MessageProducer msgProducer;
  protected AgentConfiguration agentConfigData;
  /**
   * Set only by checkSecurity, and only when security.xml reports security enabled; getServerPid
   * uses it to choose a credentials message.
   */
  protected boolean isGlobalSecurityOn = false;
 
 public String getConfigRoot()
  {
    return configRoot;
  }

  public String getInstallRoot()
  {
    return installRoot;
  }
  
  public String getInstanceRoot()
  {
    return instanceRoot;
  }

  public AgentConfiguration  getAgentConfiguration() {
    return agentConfigData;
  }
  
  /**
   * Meaningful only after analyze has read the deployment type; it is false before that.
   */
  public boolean isBaseInstall() {
    return isBase;
  }
  
  public String getCellName() {
    return cellName;
  }
  
  public String getNodeName() {
    return nodeName;
  }
    

  /**
   * Must be called before analyze, because both values are dereferenced there and in every helper
   * without null checks.
   */
  public void setWASParams
      (
           AgentConfiguration       agentData
         , MessageProducer          messageProducer
      )
  {
    this.msgProducer     = messageProducer;
    this.agentConfigData = agentData;

  }

  /**
   * Called once for each application server, after msgProducer has been pointed at that server's
   * collector.
   */
  protected abstract WASServerAnalyzer getWASServerAnalyzer(KWEWAS5ServerEntry serverEntry);

  /**
   * The returned list holds the deployment manager collector first (only when not standalone),
   * then node agents, then application servers. If any exception occurs, the rest of the work is
   * abandoned and the collectors gathered so far are returned.
   */
  public List  analyze()
  {

    List msgCollectorList = new ArrayList();

    // Produce the installation data
    try
    {
     // The RAS log path is given to the bootstrap, and later createSOAPClientPropsFile uses its
     // directory as the default location for the generated SOAP file.
     rasFileName = System.getProperty("user.dir") + System.getProperty("file.separator") + "ras1.log";
     String agentFile = agentConfigData.getAgentConfigFileName();
     // Publishes the agent config file name as a system property before the bootstrap is created.
     System.setProperty(KWEAGENT_CONFIG_PROP,agentFile);
     IKWEWAS5BootStrap bootstrap =
          KWEWAS5BootStrapFactory.getKWE5BootStrap
            (
               installRoot
              ,instanceRoot
              ,rasFileName
              ,wasVersion
          );

     //get cell name and node name
     cellName = bootstrap.getCellName();
     nodeName = bootstrap.getNodeName();
     // Only the exact type "STANDALONE" counts as a base install; any other value is treated as
     // Network Deployment and adds the deployment manager check.
     isBase = bootstrap.getDeploymentType().equals("STANDALONE");

    // No collector has been set yet in analyze, so this message and those from checkSecurity and
    // the server listing go to whatever collector msgProducer already holds.
    msgProducer.produce(4, "MSG_WAS_VERSION",wasVersion,(isBase) ? "Base" : "Network Deployment");
    Map allServers = bootstrap.getServers();	
    // Must follow the cellName assignment, which RepositoryImpl uses, and come before any
    // getAdminClient call, because it can set com.ibm.SOAP.ConfigURL and isGlobalSecurityOn. Its
    // result is ignored; a failure only produces a message.
    checkSecurity();
     // Besides listing the servers, this stamps the cell and node names on the application server
     // entries before their analyzers run.
     printApplicationServerList(allServers);
     if(!isBase){
       MessageCollector dMgrCollector  = analyzeDeploymentManager(bootstrap);
       msgCollectorList.add(dMgrCollector);
     }

     KWEWAS5ServerEntry serverEntry = null ;
     // The first pass picks up only node agents, so their collectors come before every application
     // server collector; entries of other types are skipped in both passes.
     for (Iterator svrIt = allServers.values().iterator(); svrIt.hasNext();)
     {  
	serverEntry = (KWEWAS5ServerEntry) svrIt.next();
	   if(serverEntry.getServerType().equals("NODE_AGENT")){
		MessageCollector nodeAgentCollector = analyzeNodeAgent(serverEntry);
              msgCollectorList.add(nodeAgentCollector);
           }
      }


      
      for (Iterator appServerIt = allServers.values().iterator(); appServerIt.hasNext();)
      {          
         serverEntry = ( KWEWAS5ServerEntry) appServerIt.next();
	  if(serverEntry.getServerType().equals("APPLICATION_SERVER")){
	   String serverName = serverEntry.getServerName();
    	    // The collector is set on msgProducer before the connection check and the server
    	    // analyzer run, so all of this server's messages go to it.
    	    SequentialCollector serverMsgCollector = new SequentialCollector("Application Server - " + serverName);
    	    msgProducer.setMessageCollector(serverMsgCollector);
	    msgCollectorList.add(serverMsgCollector);
    	    System.out.println("> Analyzing application server: " + serverName);
           
	    // The preferred JMX properties supply the host, the port and the connector type for the
	    // admin connection.
	    Properties props = serverEntry.getPerferredJmxProperties();
	    String connType = props.getProperty("type");
	    String port = props.getProperty("port");
	    String host = props.getProperty("host");
           // Produces MSG_SERVER_RUNNING or MSG_SERVER_NOT_ALIVE into this server's collector; the
           // server name is used both for the MBean query and for display.
           AdminClient adminClient = getAdminClient(host,port,connType,serverName,serverName);
	    WASServerAnalyzer serverAnalyzer = getWASServerAnalyzer(serverEntry);
	    serverAnalyzer.analyze();	  
	  }	
      }
   
    } catch (Exception ex)
    {
      // Any failure, including one in a subclass analyzer, is only printed here.
      System.out.println("Error: " + ex);
    }
    return msgCollectorList;
  } // ends analyze




/**
 * Calls getPid on the server MBean. On any exception it produces a message and returns null, so
 * callers treat null as "already reported".
 */
private String getServerPid(AdminClient adminClient,ObjectName serverMBean,String serverName){

	String pid = null;

	try{
	    pid = (String) adminClient.invoke(serverMBean,"getPid",null,null);	    
	} catch (Exception ex){       
	      String exMessage = ex.getMessage();
	      /*
	       * A security exception may be thrown by the invoke call if 
	       * security is enabled and the SOAP client has not authenticated
	       * via the userid/password in the properties file. In this case, 
	       * we give a message that hopefully provides more information.
	       */
	      if ( isGlobalSecurityOn && exMessage.indexOf("ADMN0022E") > -1 ) {

	    	 	  String soapPropsFile = System.getProperty("com.ibm.SOAP.ConfigURL");
	        	  String fileName = (soapPropsFile != null) ? soapPropsFile.substring(8) : agentConfigData.getSoapClientProps();
	            msgProducer.produce(2, "MSG_GLOBAL_SECURITY_INVALID_CREDENTIALS", fileName);
	      }
	      else
          msgProducer.produce(2
                                    , "MSG_DIRECT_MESSAGE1"
                                    , "Exception while retrieving process ID for application server " + serverName + " : " + ex.getMessage());
	      return null;
	 } 
	return pid;
}

/**
 * A null server name matches any Server MBean. When several match, the first element the set
 * iterator yields is used.
 */
private ObjectName getServerMBean(AdminClient adminClient,String serverName){
	ObjectName serverMBean = null;
	try{
	    Set serverObjSet = null;
	    if (serverName != null)
	      serverObjSet = adminClient.queryNames(new ObjectName("WebSphere:type=Server,process=" + serverName + ",*"), null);
	    else
	      serverObjSet = adminClient.queryNames(new ObjectName("WebSphere:type=Server,*"), null);

	    // A null or empty query result leaves serverMBean null, and the caller then skips the PID
	    // lookup.
	    if (serverObjSet != null && serverObjSet.size() > 0){
	      Iterator ServerIterator = serverObjSet.iterator();
	      serverMBean = (ObjectName)ServerIterator.next();
	    }
	} catch (Exception ex){
          msgProducer.produce(2
                                    , "MSG_DIRECT_MESSAGE1"
                                    , "Exception while retrieving Server MBean for application server " + serverName + " : " + ex.getMessage());
	  return null;
	}
	return serverMBean;
}


/**
 * A ConnectorException from creating the client produces MSG_SERVER_NOT_ALIVE and returns null.
 * Otherwise the client is returned, and MSG_SERVER_RUNNING is produced only when both the MBean
 * and the PID are found.
 */
public AdminClient getAdminClient(String host,String port, String connType, String serverName,String printName){

	AdminClient adminClient = null;	

	try {
		Properties props = new Properties();
		props.setProperty("host", host);
	        props.setProperty("port", port);
		props.setProperty("type", connType);
		String soapProperty = System.getProperty("com.ibm.SOAP.ConfigURL");

		// The connection attempt happens here; a ConnectorException thrown at this point is caught
		// by the outer handler below.
		adminClient = AdminClientFactory.createAdminClient(props);	        
       		try{
			ObjectName serverMBean = null;

			if(adminClient !=null){
                          // use the MBean to find the process ID
				serverMBean = getServerMBean(adminClient,serverName);
				String pid = "unknown";
				if (serverMBean != null){
				   pid = getServerPid(adminClient,serverMBean,serverName);
				   // A null pid means getServerPid has already produced its own error message, so
				   // no running message follows.
				   if (pid != null)
					msgProducer.produce(4, "MSG_SERVER_RUNNING", printName, pid);
                           }
			}
		}catch(Exception ex){
                System.out.println("Exception: " + ex);
		}
        } catch (ConnectorException ce)
        {
		msgProducer.produce(4, "MSG_SERVER_NOT_ALIVE", printName);
        }
	return adminClient;

}

  /**
   * The deployment manager is reached through the host, port and connector type that the bootstrap
   * reports, and is queried by the process name "dmgr".
   */
  private MessageCollector analyzeDeploymentManager(IKWEWAS5BootStrap bootstrap)
  {
    String DEPLOYMENT_MANAGER = "Deployment Manager";
    System.out.println("> Analyzing Deployment Manager.");
    MessageCollector msgCollector = new BasicMessageCollector(DEPLOYMENT_MANAGER);
    msgProducer.setMessageCollector(msgCollector) ;
    AdminClient adminClient = getAdminClient(bootstrap.getDMgrNodeName()
				,bootstrap.getDMgrPort()
				,bootstrap.getDMgrConnType(),"dmgr","Deployment Manager");
    // The collector holds only the messages from the connection check.
    return msgCollector;
  }

  /**
   * Works like analyzeDeploymentManager but takes its connection settings from the node agent's
   * entry and queries the process name "nodeagent".
   */
  private MessageCollector analyzeNodeAgent(KWEWAS5ServerEntry serverEntry)
  {
    String NODE_AGENT = "Node Agent";
    System.out.println("> Analyzing Node Agent.");
    MessageCollector msgCollector = new BasicMessageCollector(NODE_AGENT);
    msgProducer.setMessageCollector(msgCollector) ;
    Properties props = serverEntry.getPerferredJmxProperties();
    String connType = props.getProperty("type");
    String port = props.getProperty("port");
    String host = props.getProperty("host");

    AdminClient adminClient = getAdminClient(host,port,connType,"nodeagent","Node Agent");
    return msgCollector;

  }

  /**
   * Produces numbered lists of included and excluded application servers, then names any
   * configured server that matches no installed server. For example, included A and B plus
   * excluded C give "\n\t1. A\n\t2. B" and "\n\t1. C".
   */
  public void printApplicationServerList(Map allServers){

	String newLine = System.getProperty("line.separator");    
	StringBuffer includeBuff = new StringBuffer();
	StringBuffer excludeBuff = new StringBuffer();
	
	int includedCount =0;
	int excludedCount =0;


	for (Iterator svrIt = allServers.values().iterator(); svrIt.hasNext();)
	{  
		KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) svrIt.next();
		if(serverEntry.getServerType().equals("APPLICATION_SERVER")){
		    String serverName = serverEntry.getServerName();

                    AgentServerConfiguration serverConfig =  agentConfigData.getServerConfig(serverName);
                     boolean excluded = false;
                     // A server with no configuration entry is included by default.
                     if(serverConfig != null && serverConfig.isExcluded()){
				excludeBuff.append(newLine).append("\t").append(++excludedCount).append(". ").append(serverName);
				excluded = true;
                    }

		      if(!excluded){     
		        includeBuff.append(newLine).append("\t").append(++includedCount).append(". ").append(serverName);
		      }
	  	      // Cell and node names are stamped on excluded servers too.
	  	      serverEntry.setCellName(cellName);
	  	      serverEntry.setNodeName(nodeName);
	     }
	}

	if(includedCount > 0){
          msgProducer.produce(4
                              , "MSG_INCLUDE_APP_SERVER_LIST"
                              , agentConfigData.getAgentConfigFileName()
                              , includeBuff.toString());
	}
	if(excludedCount > 0){
          msgProducer.produce(4
                              , "MSG_EXCLUDE_APP_SERVER_LIST"
                              , agentConfigData.getAgentConfigFileName()
                              , excludeBuff.toString());
	}
      //check config file server names against installed servers
      List serverConfigList = agentConfigData.getServerConfigList();
	// A null configuration list skips the validity check entirely.
	if(serverConfigList != null){	   
	   StringBuffer sBuff = new StringBuffer();
	   int inValidCount = 0;

         	for (Iterator configIt = serverConfigList.iterator(); configIt.hasNext();) {
		   AgentServerConfiguration serverConfig = (AgentServerConfiguration) configIt.next();		
		   String configServerName = serverConfig.getAppServerName();
		   boolean validServer = false;
		   		
		// The comparison ignores case and covers servers of every type, so a configured name that
		// matches a node agent also counts as valid.
		for (Iterator serverIt = allServers.values().iterator(); serverIt.hasNext();) {
			   KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry) serverIt.next();
			   String serverName = serverEntry.getServerName();
			   if(serverName.equalsIgnoreCase(configServerName)){
			      validServer = true;
			      break;
		          }
	            }		    
	            if(!validServer){
			sBuff.append(newLine).append("\t").append(++inValidCount).append(". ").append(configServerName);
	            }
	}
	      if(inValidCount > 0){
             	 msgProducer.produce(4,"MSG_INVALID_CONFIG_SERVERS",agentConfigData.getAgentConfigFileName(),sBuff.toString());
	      }
	}

}


  /**
   * Filled by checkSecurity only when security is on and no user SOAP properties file is
   * configured.
   */
  UserRegistry userRegistry;
  String realm;
  String serverId;
  String password;
  
/**
 * Set by analyze from the bootstrap; printApplicationServerList and checkSecurity read cellName
 * afterwards.
 */
protected boolean isBase; 
protected String cellName;
protected String nodeName;
protected String rasFileName;

  /**
   * Returns false only when security.xml cannot be read; otherwise it records the security state
   * and returns true, even if creating the SOAP file fails.
   */
  protected boolean checkSecurity()
  {
    Security security = null;
    try
    {
      String config = configRoot+"config";
      Repository repository = new RepositoryImpl(config, cellName, "", "");
      org.eclipse.emf.ecore.resource.Resource resource = repository.getConfigRoot().getResource(0, "security.xml");
      // The first root object of security.xml is taken as the Security model; a missing resource,
      // an empty resource or a wrong type is caught below.
      security = (Security) resource.getContents().get(0);
    } catch (Exception ex)
    {
      msgProducer.produce(2, "MSG_GLOBAL_SECURITY_CANNOT_DETERMINE", ex.getMessage());
      return false;
    }

    if (!security.isEnabled())
    {
      // Global security is off, note it
      msgProducer.produce(4, "MSG_GLOBAL_SECURITY_NOT_ENABLED");
    }
    else
    {
      // Global security is on, tell which registry it is using and then set up the SOAP properties file
      this.isGlobalSecurityOn = true;
      userRegistry = security.getActiveUserRegistry();
      
      msgProducer.produce(4, "MSG_GLOBAL_SECURITY_ENABLED", userRegistry.toString());

      String soapPropsFileName = agentConfigData.getSoapClientProps();
      // A blank or whitespace-only setting counts as unspecified, so the SOAP file is generated
      // from security.xml instead.
      if (soapPropsFileName != null && soapPropsFileName.trim().length() > 0)
      {
        // A soap client properties file has been specified by the user. Use that file
        // instead of creating the file from security.xml.
        setSoapConfigURL(soapPropsFileName);
      }
      else {

      realm = userRegistry.getRealm();
      serverId = userRegistry.getServerId();
      // The server password is encoded with the default encoder before it is written to the
      // generated file.
      password =
        EncoderDecoderRegistry.getDefaultRegistry().getDefaultEncoderDecoder()
            .encode(userRegistry.getServerPassword());

      // this code has to create KWExxx soap client properties file;
      // write to it the userid and password (user name etc) from security.xml
      // and load it into system properties.

      createSOAPClientPropsFile(rasFileName, serverId, password);}

    }

    return true;
  }

  /**
   * Copies the installation's soap.client.props, adds the security flag, the user ID and the
   * password, writes the result to an agent-specific file and points com.ibm.SOAP.ConfigURL at it.
   * Returns the written file name, or null on any failure.
   */
  protected String createSOAPClientPropsFile(String _ras1FileName, String _serverId, String _serverPassword)
  {
    // Get the last file separator.
    int dotPos = _ras1FileName.lastIndexOf(File.separator);
    // "." is used when the RAS path contains no separator; for "/opt/kwe/ras1.log" the directory
    // becomes "/opt/kwe".
    String dirName = ".";
    if (dotPos != -1)
        dirName = _ras1FileName.substring(0, dotPos);

    String soapClientPropsFileName = configRoot + File.separator + "properties" + File.separator + "soap.client.props";

    String kweSoapClientFileName = null;
    String agentId = agentConfigData.getAgentID();
    String logDir = System.getProperty("com.ibm.tivoli.kwe.logs.dir");

    // A configured logs directory overrides the RAS directory; a trailing separator is added only
    // when it is missing.
    if (logDir != null)
    {
      String fileSep = System.getProperty("file.separator");

      if (!logDir.endsWith(fileSep))
      {
        dirName = logDir + fileSep;
      }
      else
      {
        dirName = logDir;
      }

    }
    else
    {
      dirName = dirName + File.separator;
    }

    // An agent ID prefixes the name: agent "A1" gives "A1.kweclient.soap.props" in the chosen
    // directory.
    if (agentId != null && agentId.length() > 0)
    {
      kweSoapClientFileName =  dirName + agentId + "." + KWESOAPCLIENTPROPS;

    }
    else
    {
      kweSoapClientFileName = dirName + KWESOAPCLIENTPROPS;

    }

    
    msgProducer.produce(4,"MSG_GLOBAL_SECURITY_SOAP_FILE_FROM_SECURITYXML",kweSoapClientFileName,soapClientPropsFileName);
    
    File soapClientPropsFile = new File(soapClientPropsFileName);
    // The source file must exist and be readable; each failure produces its own message and
    // returns null before anything is written.
    if (!soapClientPropsFile.exists())
    {
      msgProducer.produce(2, "MSG_SOAPCLIENTPROPS_FILE_DOESNT_EXIST", soapClientPropsFileName, agentConfigData.getAgentConfigFileName());
      return null;
    }
    if (!soapClientPropsFile.canRead())
    {
      msgProducer.produce(2, "MSG_SOAPCLIENTPROPS_FILE_CANNOT_READ", soapClientPropsFileName);
      return null;
    }
    try
    {
      Properties props = new Properties();
      FileInputStream propsIn = new FileInputStream(soapClientPropsFile);
      try
      {
        // The stream is closed in finally so that a failed load does not leave the file open.
        props.load(propsIn);
      } finally
      {
        propsIn.close();
      }
      // These keys replace any values copied from the installation's file.
      props.setProperty("com.ibm.SOAP.securityEnabled", "true");
      props.setProperty("com.ibm.SOAP.loginUserid", _serverId);
      props.setProperty("com.ibm.SOAP.loginPassword", _serverPassword);
      File kweSoapClientFile = new File(kweSoapClientFileName);
      FileOutputStream propsOut = new FileOutputStream(kweSoapClientFile);
      try
      {
        props.store(propsOut, null);
      } finally
      {
        propsOut.close();
      }
      // This runs only after a successful write, so the system property never points at a partly
      // written file.
      setSoapConfigURL(kweSoapClientFile, kweSoapClientFileName);
    } catch (IOException e)
    {
      msgProducer.produce(2, "MSG_SOAPCLIENTPROPS_CANNOT_CREATE_KWE_FILE", kweSoapClientFileName, e.getMessage());
      // Null tells callers that no usable file was produced.
      kweSoapClientFileName = null;
    }
    return kweSoapClientFileName;
  }



  /**
   * The URL form of the generated file, set by setSoapConfigURL when it can be built.
   */
  private String soapClientfileURL;
  private static final String KWEAGENT_CONFIG_PROP ="candle.kweagent.config.file";
  private static final String KWESOAPCLIENTPROPS = "kweclient.soap.props";


  private void setSoapConfigURL(String kweSoapClientFileName)
  {
    File kweSoapClientFile = new File(kweSoapClientFileName,kweSoapClientFileName);
  }

  /**
   * Sets com.ibm.SOAP.ConfigURL only when the file exists and is readable; otherwise it produces
   * the matching message and leaves the property unchanged.
   */
  private void setSoapConfigURL(File kweSoapClientFile, String kweSoapClientFileName)
  {
    if (kweSoapClientFile.exists())
    {
      if (kweSoapClientFile.canRead())
      {
        try
        {
          soapClientfileURL = kweSoapClientFile.toURL().toString();
        }
        catch (MalformedURLException mue)
        {
          System.out.println("Cannot get URL for "+kweSoapClientFileName+": "+mue.getMessage());
        }
          System.setProperty("com.ibm.SOAP.ConfigURL", "file:///"+kweSoapClientFileName);
      }
      else
      {
        msgProducer.produce(2, "MSG_SOAPCLIENTPROPS_FILE_CANNOT_READ", kweSoapClientFileName);
      }
    }
    else
    {
      msgProducer.produce(2, "MSG_SOAPCLIENTPROPS_FILE_DOESNT_EXIST", kweSoapClientFileName, agentConfigData.getAgentConfigFileName());
    }
  }


  /**
   * This class is an implementation that leverages ServerStatus in order to know if
   * the server is running or not.
   */
  public static class WASServerStatus extends ServerStatus
  {
    private final WASAnalyzerBase analyzer;
    /**
     * Holds the verdict taken from the last printed message and stays false until printMessage
     * runs.
     */
    boolean serverRunning;

    public WASServerStatus(WASAnalyzerBase analyzer)
    {
      super();

      this.analyzer = analyzer;
 }

    /**
     * Return true if it could find the server was explicitly running
     */
    public boolean checkStatus(String[] args) {
            // Returns serverRunning as printMessage last set it; if no message was printed on this
            // instance, the result is false.
            executeUtility(args);
	    return serverRunning;
    }

    protected void printMessage(String s) {
	    System.out.println(s);
	    // Every printed line overwrites the flag, so the last line decides the result: a line
	    // containing "STARTED" followed by one without it yields false.
	    serverRunning = (s.indexOf("STARTED") != -1);
    }
  }

}
