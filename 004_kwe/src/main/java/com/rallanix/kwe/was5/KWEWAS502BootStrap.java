package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.models.config.ipc.EndPoint;
import com.ibm.websphere.models.config.serverindex.NamedEndPoint;
import com.ibm.websphere.models.config.serverindex.ServerEntry;
import com.ibm.websphere.models.config.serverindex.ServerIndex;
import com.ibm.websphere.models.config.topology.cell.Cell;
import com.ibm.ws.runtime.service.RepositoryImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.eclipse.emf.common.util.AbstractEnumerator;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Holds the WAS environment for one agent: home, node and cell come from the setupCmdLine script;
 * the connector host, port and type come from the configuration repository, or from
 * wsadmin.properties when the repository gives none. Only one instance exists, created by
 * getKWE5BootStrap.
 */
public class KWEWAS502BootStrap extends KWEWAS5BootStrapBase
implements KWEPMIConstants, KWEPMICanonicalNames, IKWEWAS5BootStrap
{
	private static Logger logger= Logger.getLogger("com.rallanix.kwe.was5.KWEWAS502BootStrap");
	private String wasHome;
	private String wasNode;
	private String wasCell;
	private String dMgrNodeName;
	private String dMgrPort;
	private String dMgrConnType;
	private String deploymentType;
	private static KWEWAS502BootStrap kwe5BootStrap = null;
	private HashMap variableMap = null;
	private AdminClient adminClient = null;
	private String wasInstallRoot = null;
	private boolean isUsingCellMgr = true;
	private static IKWEWAS5Config config = null;
	
	// for detecting security enabled or not
	private boolean isGlobalSecurityOn = false;	
	private String  serverId = null;	
	private String  password = null;
	private String  realm    = null;

	private void buildServerList()
	{
		KWEWAS5ServerEntry	server	       		= null;
		String				serverName     		= null;
		String				stdoutFileName 		= null;
		String				stderrFileName 		= null;
		String				serverType     		= null;

		serverList = new HashMap();
		HashMap serverNames = null;
		

		try {
			// If getServers throws, serverList stays the empty map created above. getServers then
			// returns an empty map and does not retry until invalidateServerList is called.
			serverList = config.getServers();

		}
		catch (Exception e) { 
			logger.error("e exception in buildServerList -> getServers",
			             (Throwable)e);
		}

	}

	/* 
	 * returns the cell name that the kweagent of this instance is connected to.
	 * 
	 * @return String containing the WAS cell name.
	 */
	public String getCellName() {
		return wasCell;
	}

	/* 
	 * returns the node name that the agent is on.
	 * 
	 * @return String containing the WAS node name.
	 */
	public String getNodeName() {
		return wasNode;
	}

	/* 
	 * returns the admin client object that is being used by the kweagent.
	 * 
	 * @return AdminClient obj.
	 */
	public AdminClient getAdminClient() {
		return adminClient;
	}
	
	private void getConfigProxy() throws Exception {	
		config = KWEWAS502Config.getKWE5Config( wasHome + "/config", wasCell, wasNode);	
	}






	/*******************************************************************************/
	/* getWASEnv()																   */
    /*	 Requirements																   */
	/*		Must be run only once to obtain WAS environment variables.			   */
	/*	Parameters																   */
	/*		None																   */
	/*	Return Value															   */
	/*		None																   */
	/*******************************************************************************/
	private void getWASEnv(){			  
		// This must run first. The repository reads below need wasHome, wasCell and wasNode, and
		// this call sets them.
		getEnvVariablesFromSetupScript(wasInstallRoot);	// side effect, set home, node, cellname 		
		getWSADMINPropertiesFromRepository(wasHome);
		// All three are still null when the repository read threw, because the catch clears them,
		// or when it found no deployment manager or server entry.
		if ( ( dMgrConnType == null ) &&  ( dMgrNodeName == null )&& (dMgrPort == null ) 	){ //fallback if needed (may not be needed)
			getWSADMINProperties(wasHome);  		
		}							
	}
	/**
	 * Reads WAS home, node and cell names from the WAS setupCmdLine script.
	 */
	private void getEnvVariablesFromSetupScript(String wasHomePath) {
		boolean gotHOME = false;
		boolean gotNODE = false;
		boolean gotCELL = false;
		String inputString = null;
		FileReader setUpScript = null;
		try {
			if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS")!=-1){
				// wasHomePath must end with a separator, because "bin" is appended to it directly.
				setUpScript = new FileReader(wasHomePath + "bin" + File.separator + "setupCMDLine.bat");
			} 
			else {
				setUpScript = new FileReader(wasHomePath + "bin" + File.separator + "setupCmdLine.sh");
			}
			FileInputStream setUpScriptFIS=null;
			int equals;

			// The '^' anchor and the excluded class together skip a line starting with '#' or
			// having an R or r before the name, as in a REM line. The "i" flag makes the name
			// match in any case.
			RegularExpression homeRE = new RegularExpression("^[^#Rr]+AS_HOME=","i");
			RegularExpression nodeRE = new RegularExpression("^[^#Rr]+AS_NODE=","i");
			RegularExpression cellRE = new RegularExpression("^[^#Rr]+AS_CELL=","i");
					
			BufferedReader br=null;	
			br=new BufferedReader(setUpScript);
			
			int count =0;
			// Reading stops once all three names are found. Until then, a later matching line
			// overwrites an earlier one.
			while (((inputString = br.readLine())!=null) && !(gotHOME & gotCELL & gotNODE)){
				if (cellRE.matches(inputString) ){	
					equals = inputString.indexOf('=');	
					// The value is everything after the first '=', with double quotes turned into
					// spaces and then trimmed. For example, SET WAS_CELL="cellA" gives cellA.
					wasCell =  inputString.substring(equals+1).replace('"',' ').trim();
					gotCELL = true; 
				}
				if (homeRE.matches(inputString)){			 
					equals = inputString.indexOf('=');
					wasHome = inputString.substring(equals+1).replace('"',' ').trim();
					gotHOME = true;
				}
	             
				if (nodeRE.matches(inputString)){
					equals = inputString.indexOf('=');
					wasNode = inputString.substring(equals+1).replace('"',' ').trim();
					gotNODE = true;
				}
				count++;
			}	
			br.close();
		    setUpScript.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}


		// When the script is missing or has no home line, wasHome is the install root as given.
		// Node and cell stay null in that case.
		if (!gotHOME) {  //fall back to the given directory as WAS home
			wasHome = wasHomePath;		 
		}
	}
	private void getWSADMINProperties(String wasInstallRoot){
		Properties wsadminProperties = new Properties();		
		File adminPropsFile = new File(wasInstallRoot + File.separator + "properties" + File.separator + "wsadmin.properties");		

		FileInputStream adminPropsIn = null;
		try {
			// If the file cannot be loaded, the getProperty defaults below still apply.
			adminPropsIn = new FileInputStream(adminPropsFile);
			wsadminProperties.load(adminPropsIn) ;
		 
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		} finally {
			if (adminPropsIn != null) {
				try { adminPropsIn.close(); } catch (IOException e) { }
			}
		} 
       	
		dMgrConnType = wsadminProperties.getProperty("com.ibm.ws.scripting.connectionType" ,"SOAP");//"SOAP" default
		dMgrPort = wsadminProperties.getProperty("com.ibm.ws.scripting.port", "8880");  //8879 rmi , 8880 soap
		String localHostName = null;
		dMgrNodeName = wsadminProperties.getProperty("com.ibm.ws.scripting.host", localHostName);
		// "localhost" is replaced by this machine's short host name. For example,
		// hostA.dept.example gives hostA. If the lookup fails, "localhost" is kept.
		if ("localhost".equals(dMgrNodeName)) {
			try {
				 localHostName = InetAddress.getLocalHost().getHostName();
				 int dotPos;
				 if ((dotPos = localHostName.indexOf('.')) > 0) {
					 localHostName = localHostName.substring (0, dotPos);
				 }
			}
			catch (UnknownHostException e){
				localHostName = "localhost";
			}
			dMgrNodeName = localHostName;
		}
	}

	/********************************************************************************/
	/* KWEWAS502BootStrap( String wasInstallRoot )									*/
    /*	 Requirements																*/
	/*		Private constructor used to prevent multiple invocations on this class. */
	/*	Parameters																	*/
	/*		String wasInstallRoot -- the installed root directory of this WAS 		*/
	/*								 instance. MOST LIKELY NOT WAS_HOME! 			*/
	/*	Return Value																*/
	/*		None																	*/
	/********************************************************************************/
	private KWEWAS502BootStrap(String wasInstallRoot){
		this.wasInstallRoot = wasInstallRoot;
	}

	/********************************************************************************/
	/* KWEWAS502BootStrap getKWE5BootStrap( String wasInstallRoot,					*/
	/*										String ras1FileName ) throws Exception	*/
    /*	 Requirements																*/
	/*		Static method that acts like a singleton.								*/
	/*	Parameters																	*/
	/*		String wasInstallRoot -- the installed root directory of this WAS 		*/
	/*								 instance. MOST LIKELY NOT WAS_HOME! 			*/
	/*		String ras1FileName   -- kweagent ras file name and absolute path		*/
	/*	Return Value																*/
	/*		KWEWAS502BootStrap object												*/
	/********************************************************************************/
	public static KWEWAS502BootStrap getKWE5BootStrap(String wasInstallRoot, String ras1FileName) 
	                                     throws Exception 
	{
		String tempRoot	= null;
		// This is not synchronized. Only the first call's wasInstallRoot and ras1FileName are
		// used, and later arguments are ignored.
		if (kwe5BootStrap == null ){
			kwe5BootStrap = new KWEWAS502BootStrap(wasInstallRoot);  //single threaded DO NOT CHANGE
			try{
				// A failure in either step is logged and setup continues. The SOAP property file
				// and the config proxy are still prepared.
				kwe5BootStrap.getWASEnv();		
				
				kwe5BootStrap.getWASDeploymentType();
			}
			// may get exception here if user is not granted read access for repository
			catch(Exception e) {
				logger.error("e Exception in getKWE5BootStrap() Repository access", (Throwable)e);
				logger.error("e attempting to continue");
			}						
			// we have to set SOAPConfigURL before admin client is created;
			// otherwise, we will set it twice.
			kwe5BootStrap.setupKWESOAPPropFile(ras1FileName);
			kwe5BootStrap.getConfigProxy();
		}			
		return kwe5BootStrap;
	}

	/**
	 * This method returns a HashMap containing the server objects. If the server
	 * list has not been created, it is built first and returned.
	 * @return HashMap serverList.
	 */
	public HashMap getServers(){
		// serverList is static, so every caller shares this cache until invalidateServerList
		// clears it.
		if(serverList == null)
			kwe5BootStrap.buildServerList();
		return serverList;
	}

	/**
	 * This method will make the server list object null so that when
	 * getServers() is called it will trigger rebuilding of the server list.
	 */
	public void invalidateServerList(){
		serverList = null;
	}


	/**
	 * This method will return the KWEServerEntry object that has the given name.
	 * @param String serverName.
	 * @return KWEWAS5ServerEntry
	 */
	public KWEWAS5ServerEntry getServerEntry(String serverName){
		KWEWAS5ServerEntry returnEntry = null;
		// This does not build the list. getServers must have run since the last
		// invalidateServerList, otherwise serverList is null.
		returnEntry = (KWEWAS5ServerEntry)serverList.get(serverName);
		return returnEntry;
	}

	/**
	 * This method will return the deploymentType
	 * @return String upper-case cell type read from cell.xml
	 */
	public String getDeploymentType()
	{
		return deploymentType;
	}
	
	private static HashMap serverList = null;
	
	public String getDMgrConnType() {
		return dMgrConnType;
	}
		
	public String getDMgrNodeName() {
		return dMgrNodeName;
	}
		
	public String getDMgrPort() {
		return dMgrPort;
	}

	
  private void getWASDeploymentType() throws Exception{ 

	// This reads cell.xml under wasInstallRoot/config, not wasHome. It throws if the repository
	// cannot be read.
	com.ibm.ws.runtime.service.Repository repository =
	  new com.ibm.ws.runtime.service.RepositoryImpl(
	   wasInstallRoot + java.io.File.separator + "config", wasCell,
	     "", "");
	org.eclipse.emf.ecore.resource.Resource resource =
	  repository.getConfigRoot().getResource(
	    0, "cell.xml");
	Cell cell = (Cell) ((java.util.List)resource.getContents()).get(0);

	// The name is trimmed and upper-cased. For example, " standalone " becomes "STANDALONE".
	deploymentType = 	((AbstractEnumerator)cell.getCellType()).getName().trim().toUpperCase();// cellType from cell.xml	
	
  }

	/********************************************************************************/
	/* private void getWASSecurityInfo() throws Exception                       	*/
    /*	 Requirements																*/
	/*		get WebSphere Application Server's User, password, and realm			*/
	/*																				*/
	/*		This method calls Repository						 						*/
	/*	Parameters																	*/
	/*		None																	*/
	/*	Return Value																*/
	/*		None																	*/
	/********************************************************************************/
	private void getWASSecurityInfo() throws Exception{
		
		logger.debug("> getWASSecurityInfo");
		
		com.ibm.ws.runtime.service.Repository repository =
		  new com.ibm.ws.runtime.service.RepositoryImpl(
		    this.wasInstallRoot + File.separator + "config",
		    this.wasCell,
		     "", "");

		org.eclipse.emf.ecore.resource.Resource resource =
		  repository.getConfigRoot().getResource(
			  0,"security.xml");
		
		com.ibm.websphere.models.config.security.Security security =
		  (com.ibm.websphere.models.config.security.Security) ((java.util.List)
			  resource.getContents()).get(0);

		// When security is off, the flag stays false and serverId, password and realm stay null.
		if (security.isEnabled() == true) {			
			
			// indicates global security is turned on
			this.isGlobalSecurityOn = true;
			
			com.ibm.websphere.models.config.security.UserRegistry userRegistry = security.getActiveUserRegistry();
	
			this.realm    = userRegistry.getRealm();
			this.serverId = userRegistry.getServerId();
			// The stored password is the output of the default encoder applied to the registry
			// value, not the value as read.
			this.password = com.ibm.etools.encoders.EncoderDecoderRegistry.getDefaultRegistry().getDefaultEncoderDecoder().encode(userRegistry.getServerPassword());					
		}

		logger.debug("< getWASSecurityInfo");
	
	}

	/********************************************************************************/
	/* private void setupKWESASPropFile(String ras1FileName)                       	
    /*	 Requirements																
	/*		check if global security is on										
	/*	Parameters																	
	/*		ras1FileName -- kwe ras1 file name with full path
	/*																				
	/*	Return Value																
	/*		None																	
	/*******************************************************************************/
	private void setupKWESASPropFile( String ras1FileName){
		
		logger.debug( "> setupKWESASPropFile");
		
		// create sas property file for KWE 
		String kweSASClientFileName = null;
		int dotPos;
		// The property file goes in the directory of the ras1 file. For example, /a/b/x.log gives
		// /a/b/kweclient.sas.props. A name with no separator uses ".".
		dotPos = ras1FileName.lastIndexOf(File.separator);
		String dirName = ".";
		if (dotPos != -1){
			dirName = ras1FileName.substring(0, dotPos);
		}
		kweSASClientFileName = dirName + File.separator + "kweclient.sas.props"; 	
		String kweSASClientFileURL = "file://" + kweSASClientFileName;

		
		// An unset property counts as pointing at the kweagent file, so the test below fails only
		// when a property names some other file. The comparison ignores case.
		String CORBAConfigURL = System.getProperty( "com.ibm.CORBA.ConfigURL");
		if (CORBAConfigURL == null){
			CORBAConfigURL = kweSASClientFileURL;
		}
		
		String SOAPConfigURL = System.getProperty( "com.ibm.SOAP.ConfigURL");
		if (SOAPConfigURL == null){
			SOAPConfigURL = kweSASClientFileURL;
		}
		
		/* only write the kwe sas file when neither config URL points
		 * to some other file
		 */	
		boolean CreateKweSASClientFile = (CORBAConfigURL.equalsIgnoreCase(kweSASClientFileURL) && SOAPConfigURL.equalsIgnoreCase(kweSASClientFileURL));		
		if (this.isGlobalSecurityOn && CreateKweSASClientFile) {
			FileInputStream sasIn = null;
			FileOutputStream sasOut = null;
			
			try {
				Properties props = new Properties();
				// wasInstallRoot must end with a separator, because "properties" is appended to it
				// directly.
				props.load(sasIn = new FileInputStream(this.wasInstallRoot 
											   +  "properties"
				                               + File.separator
				                               + "sas.client.props"));
				
				props.setProperty( "com.ibm.CORBA.loginSource", 	"properties");
				props.setProperty( "com.ibm.CORBA.loginUserid", 	this.serverId);
				props.setProperty( "com.ibm.CORBA.loginPassword", 	this.password);
				props.setProperty( "com.ibm.CORBA.principalName", 	this.realm + "/" + this.serverId); 
				props.setProperty("com.ibm.SOAP.loginUserid",       this.serverId);
				props.setProperty("com.ibm.SOAP.loginPassword",     this.password);
				
				
				File kweSASClientFile = new File( kweSASClientFileName);
				
				props.store(sasOut = new FileOutputStream( kweSASClientFile), new java.util.Date().toString());
				sasOut.close();
				
				// Both properties are set only after the file has been written. On an IOException,
				// neither is changed.
				System.setProperty( "com.ibm.CORBA.ConfigURL",         kweSASClientFileURL);
				System.setProperty( "com.ibm.SOAP.ConfigURL", 		   kweSASClientFileURL);

				
			}
			catch (IOException e) {
				logger.error("e setupKWESASPropFile", (Throwable)e);
				logger.debug("< setupKWESASPropFile - failed");
			}
			finally {
				try { if (sasIn != null) sasIn.close(); } catch (IOException e) { }
				try { if (sasOut != null) sasOut.close(); } catch (IOException e) { }
			}
		}	
	
		logger.debug("< setupKWESASPropFile");
	}	
	
	private String getNodeAgentServerId()
	{			
	   	return "temp";
	}

	private String getNodeAgentPassword()
	{	
		return "temp";
	}
	
	
	public String toString(){			
		String newLine = System.getProperty("line.separator");
		return "Deployment Type: "+ deploymentType + newLine;
	}
	
	/********************************************************************************/
	/* private void setupKWESOAPPropFile(String ras1FileName)                       	
    /*	 Requirements																
	/*		check if global security is on										
	/*																				
	/*	Parameters																	
	/*		ras1FileName -- kwe ras1 file name with full path
	/*		soapPropsFileName contains the filename to set in the 
	/*		com.ibm.SOAP.ConfigURL parameter
	/*					
	/*	Return Value																
	/*		None																	
	/*******************************************************************************/
	private void setupKWESOAPPropFile( String _ras1FileName){
		
		logger.debug ("> setupKWESOAPPropFile");			
	
		//First check whether soap client properties file name has been specified
		//in agent config file
		String soapPropsFileName  = getAgentConfigParm("SOAPClientProps");		
		
		// We will try to parse was configuration file to find out whether global 
		// security is turned on or not only when soap client property filename attribute is 
		// not specified in the agent config file or it is empty
		if ( soapPropsFileName != null && soapPropsFileName.trim().length() > 0) {
		
			// call method here to set the com.ibm.SOAP.ConfigURL
			setupSOAPConfigURLSystemProperty(soapPropsFileName);
		
		} else {
			
			try{
				getWASSecurityInfo();
				
				// With security off, nothing is set and the SOAP client keeps its own default
				// configuration.
				if (this.isGlobalSecurityOn){					
					
					// Create a soap client property file
					soapPropsFileName = createSOAPClientPropsFile(_ras1FileName, this.serverId, this.password);


					// call method here to set the com.ibm.SOAP.ConfigURL
					setupSOAPConfigURLSystemProperty(soapPropsFileName);					
					
				}
			}catch(Exception e){
				logger.warn("Can not parse WAS security.xml.");
				logger.warn("com.ibm.SOAP.ConfigURL system property will not be set.");
				logger.warn("If WAS global security is on, please specify a soap property file in kweagent's configuration file or grant read access for WAS configuration repository  to the userid that starts the kweagent.");				
			}
		}
	
		logger.debug ("< setupKWESOAPPropFile");	
	}

	private void getWSADMINPropertiesFromRepository(String _wasRoot)
	{
		logger.debug("> getWSADMINPropertiesFromRepository");		
		String configRoot = _wasRoot + File.separator +"config";
		
		try{			
			//Load the Repository based on the deployment we are communicating with
			getWASDeploymentType(); // sets deploymentType

			Resource resource = null;
			ServerIndex serverindex = null;
			EList elist = null;
			RepositoryImpl repositoryImpl = null;
			ServerEntry serverentry = null;
			EndPoint anEndPoint = null;
			EList endPoints = null;
			NamedEndPoint nep = null;
			String serverType = null;
			String serverName = null;

			// parse serverindex.xml to get nd cell manager info
			boolean bFoundSOAPConnector = false;
			boolean bFoundRMIConnector = false;
			boolean bFoundDMgr = false;
			String rmiHostName = null;
			String rmiPortNumber = null;
			int numServers = 0;
			
			// A standalone cell is read at node scope. Any other type is searched across every
			// node directory of the cell.
			if (deploymentType.equalsIgnoreCase("STANDALONE")){ 
				repositoryImpl = new RepositoryImpl(configRoot, wasCell, wasNode, null);
			} else {//always cellscope
				/*
				 * to find out the deployment manager port, 
				 * loop thru all the nodes to look for server 
				 * with type of DEPLOYMENT_MANAGER.  
				 * there should be one node and one deployment manager.
				 */
				String nodesDirName = configRoot + File.separator +  "cells" + File.separator + wasCell + File.separator +"nodes"; 
				File nodesDir = new File(nodesDirName);
				
				FileFilter dirOnly = new FileFilter() {
					public boolean accept(File dirOnly) {
						return dirOnly.isDirectory();
					}
				}; 				
				
				// listFiles gives no fixed order, so with several deployment managers the one
				// found first is used. A missing nodes directory returns null and leaves the
				// connector fields unset.
				File[] allNodes = nodesDir.listFiles(dirOnly);
				
				if (allNodes != null && allNodes.length > 0) {
					for (int i=0; i<allNodes.length; i++) {
						repositoryImpl = new RepositoryImpl(configRoot, wasCell, (allNodes[i]).getName(), null);
						resource = repositoryImpl.getConfigRoot().getResource(3, "serverindex.xml");
						serverindex = (ServerIndex) ((List)resource.getContents()).get(0);
						elist = serverindex.getServerEntries();
						numServers = ((List)elist).size();
						
						for (int j=0; j<numServers; j++) {
							serverentry = (ServerEntry) ((List)elist).get(j);
							serverType = serverentry.getServerType();
							
							// An entry with a null server type is treated as the deployment
							// manager.
							if (serverType != null && !serverType.equals("DEPLOYMENT_MANAGER")) {
								// continue search
								continue; 
							}
							else {
								// Found deployment manager
								bFoundDMgr = true;
								serverName = serverentry.getServerName();
								endPoints = serverentry.getSpecialEndpoints();
								for(int k = 0; k < ((List)endPoints).size(); k++){
									nep =  (NamedEndPoint) ((List)endPoints).get(k);
									anEndPoint = nep.getEndPoint();
									// A SOAP connector wins and ends the endpoint scan. The
									// BOOTSTRAP values are used only when no SOAP connector
									// exists.
									if( nep.getEndPointName().equals("SOAP_CONNECTOR_ADDRESS") ){
										dMgrNodeName = anEndPoint.getHost();//host
										dMgrConnType = "SOAP";
										dMgrPort = Integer.toString(anEndPoint.getPort());//port									
										bFoundSOAPConnector = true;
										break;
									} else if  (nep.getEndPointName().equals("BOOTSTRAP_ADDRESS")) {
										rmiHostName = anEndPoint.getHost();
										rmiPortNumber = Integer.toString(anEndPoint.getPort());
										bFoundRMIConnector = true;
									}
								}
								
								if (!bFoundSOAPConnector && bFoundRMIConnector) {
									dMgrNodeName = rmiHostName;
									dMgrConnType = "RMI";
									dMgrPort = rmiPortNumber;
								}
								
								// Deployment Manager found, break out of the for loop
								break;
								
							} // end DEPLOYMENT_MANAGER found
						} // end loop server list
						
						if(bFoundDMgr) break;
						
					} // end of loop on all nodes
				} // end if allNodes != null && allNodes.length > 0
		
			}
			

			if (deploymentType.equalsIgnoreCase("STANDALONE")) {
				resource = repositoryImpl.getConfigRoot().getResource(3, "serverindex.xml");
				serverindex = (ServerIndex) ((List)resource.getContents()).get(0);
				elist = serverindex.getServerEntries();

				if (((List)elist).size() > 0) {
					// Only the first server entry of a standalone node is examined.
					serverentry = (ServerEntry) ((List)elist).get(0);
					serverName = serverentry.getServerName();
					endPoints = serverentry.getSpecialEndpoints();

					for(int i = 0; i < ((List)endPoints).size(); i++){
						nep =  (NamedEndPoint) ((List)endPoints).get(i);
						anEndPoint = nep.getEndPoint();
						if( nep.getEndPointName().equals("SOAP_CONNECTOR_ADDRESS") ){
							dMgrNodeName = anEndPoint.getHost();//host
							dMgrConnType = "SOAP";
							dMgrPort = Integer.toString(anEndPoint.getPort());//port
							bFoundSOAPConnector = true;
							break;
						} if  (nep.getEndPointName().equals("BOOTSTRAP_ADDRESS")) {
							rmiHostName = anEndPoint.getHost();
							rmiPortNumber = Integer.toString(anEndPoint.getPort());
							bFoundRMIConnector = true;
						}
					}
					
					if (!bFoundSOAPConnector && bFoundRMIConnector) {
						dMgrNodeName = rmiHostName;
						dMgrConnType = "RMI";
						dMgrPort = rmiPortNumber;
					}
				}

			}
			logger.info("Deployment Type: " +deploymentType);
			logger.info("ServerName     : " +serverName); 
			logger.info("HostName       : " +dMgrNodeName);
			logger.info("ConnectorType  : " +dMgrConnType);					
			logger.info("PortNumber     : " +dMgrPort);
		}
		catch (Exception e) {
			logger.error("Could not WAS deployment type", (Throwable)e);
			logger.debug("< getWSADMINPropertiesFromRepository with error");	
			// Clearing all three makes getWASEnv fall back to wsadmin.properties.
			dMgrConnType = null;
			dMgrPort = null;
			dMgrNodeName = null;
			return;
		}
		
		logger.debug("< getWSADMINPropertiesFromRepository");


	}
}
