/*
 * Finds out how to reach a WebSphere installation's admin service by reading its configuration:
 * wsadmin.properties and the repository files cell.xml, security.xml and serverindex.xml. One
 * shared instance, built by getKWE5BootStrap, gathers the deployment type, global-security
 * credentials and the admin connector's type, host and port into fields it inherits and shares
 * with its base class, such as wasConfigHome, deploymentType and dMgrPort. Setup order matters:
 * the environment and deployment type are read first, then the SOAP client properties and their
 * system property, and last the configuration proxy. Security details come from security.xml only
 * when no SOAP properties file is configured for the agent. The endpoint lookup fills the same
 * dMgr fields as the wsadmin.properties reader, so whichever of the two runs last sets the
 * connection values.
 */
package com.rallanix.kwe.was5;

import com.ibm.etools.emf.resource.Resource;
import com.ibm.etools.encoders.EncoderDecoderRegistry;
import com.ibm.websphere.models.config.ipc.EndPoint;
import com.ibm.websphere.models.config.security.Security;
import com.ibm.websphere.models.config.security.UserRegistry;
import com.ibm.websphere.models.config.serverindex.NamedEndPoint;
import com.ibm.websphere.models.config.serverindex.ServerEntry;
import com.ibm.websphere.models.config.serverindex.ServerIndex;
import com.ibm.websphere.models.config.topology.cell.Cell;
import com.ibm.ws.runtime.service.ConfigRoot;
import com.ibm.ws.runtime.service.Repository;
import com.ibm.ws.runtime.service.RepositoryImpl;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class is the representation of the WAS server-hierarchy.
 */
public class KWEWAS5BootStrap extends KWEWAS5BootStrapBase implements IKWEWAS5BootStrap, KWEPMIConstants, KWEPMICanonicalNames {
    
    // Setup log4j logger
    private static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEWAS5BootStrap");
    /**
     * The single shared instance. getKWE5BootStrap creates it on the first call and returns it
     * unchanged after that.
     */
    private static KWEWAS5BootStrap kwe5BootStrap = null;
    private HashMap variableMap                   = null;
    private String  wasVersion                    = null;
    private boolean isUsingCellMgr                = true;
    /**
     * Becomes true only in getWASSecurityInfo, when security.xml reports security enabled. It
     * gates both creating a SOAP properties file and writing the SAS properties file.
     */
    private boolean isGlobalSecurityOn            = false;
    /**
     * serverId, password and realm are filled together from the active user registry. password
     * holds the encoded form, not the plain text.
     */
    private String  serverId                      = null;
    private String  password                      = null;
    private String  realm                         = null;
	
	/**
	 * Builds the configuration for wasConfigHome/config and the current cell and node on first
	 * use, then returns the cached object. After getKWE5BootStrap finishes, getConfigProxy has
	 * normally set it already.
	 */
	public IKWEWAS5Config getWASConfig(){
		if(config == null){
			config = KWEWAS5Config.getKWE5Config(wasConfigHome + "/config", wasCell, wasNode);
		}
		return config;
	}
	
	/**
	 * getConfigProxy - obtains the WAS configuration for the cell and node.
	 */
	private void getConfigProxy() 
		throws Exception	{
	
		// Unlike getWASConfig, this always rebuilds the configuration and replaces any cached one.
		// Exceptions it raises reach getKWE5BootStrap's caller.
		config = KWEWAS5Config.getKWE5Config(wasConfigHome + "/config", wasCell, wasNode);
		
	}

	/**
	 * Reads wasConfigHome/properties/wsadmin.properties. A missing or unreadable file is only
	 * printed, which leaves the Properties empty, so the defaults below (SOAP, port 8880) apply.
	 */
	protected void getWSADMINProperties( String wasInstallRoot )	{
		Properties wsadminProperties = new Properties();
		File adminPropsFile = new File(wasConfigHome + File.separator + "properties" + File.separator + "wsadmin.properties");
		FileInputStream adminPropsIn = null;
		try	{
			adminPropsIn = new FileInputStream(adminPropsFile);
			wsadminProperties.load(adminPropsIn);
		}	catch (FileNotFoundException e)	{
			e.printStackTrace();
		}	catch (IOException e)	{
			e.printStackTrace();
		}	finally	{
			// Closing in finally releases the stream even when load fails partway through.
			if (adminPropsIn != null)	{
				try	{
					adminPropsIn.close();
				}	catch (IOException e)	{
					e.printStackTrace();
				}
			}
		}
		dMgrConnType				= wsadminProperties.getProperty("com.ibm.ws.scripting.connectionType", "SOAP");
		dMgrPort					= wsadminProperties.getProperty("com.ibm.ws.scripting.port", "8880");
		
		// Get host name for wsadmin connection (default: com.ibm.ws.scripting.host is set to localhost,
		//  need to replace it with real local host's name)
		String localHostName		= null;
		// localHostName is still null here, so a file without a host entry leaves dMgrNodeName
		// null. Only the literal value "localhost" is replaced by this machine's name.
		dMgrNodeName				= wsadminProperties.getProperty("com.ibm.ws.scripting.host", localHostName);
		if("localhost".equals(dMgrNodeName))	{
			try	{
				// Gets the host name of this machine.
				localHostName = InetAddress.getLocalHost().getHostName();
				int dotPos;
				// Requiring a position greater than 0 keeps a name that starts with a dot whole.
				// For example, "hostA.dept.local" becomes "hostA".
				if ((dotPos = localHostName.indexOf('.')) > 0)	{
					// Strip domain name off short host name
					localHostName = localHostName.substring(0, dotPos);
				}
			}	catch(UnknownHostException e)	{
				// If the local name cannot be resolved, the node name falls back to "localhost".
				localHostName = "localhost";
			}
			dMgrNodeName = localHostName;
		}
	}

	/**
	 * Constructor    - This is private to enforce
	 *            singleton.
	 */
	private KWEWAS5BootStrap( String wasInstallRoot, String wasInstanceRoot ) {
	
	    super();        // Make the base class
		// set WAS home
		this.wasInstallRoot = wasInstallRoot;
		this.wasInstanceRoot = wasInstanceRoot;
		
	}
    
	/**
	 * Only the first call uses the arguments. Later calls return the existing instance whatever
	 * roots or file name they pass.
	 */
	public static IKWEWAS5BootStrap getKWE5BootStrap(
	    String wasInstallRoot, String wasInstanceRoot, String ras1FileName)
		throws Exception
	{
		String tempRoot = null;
		if (kwe5BootStrap==null) {

			kwe5BootStrap = new KWEWAS5BootStrap( wasInstallRoot, wasInstanceRoot );
			
			// If the getWASEnv outs, we should still attempt to determine Dmgr vs Base.
			try	{
				// Both calls share one try block. An exception from either is logged and setup
				// goes on, but getWASDeploymentType runs only when getWASEnv returned normally.
				kwe5BootStrap.getWASEnv( );
				kwe5BootStrap.getWASDeploymentType( );
			}	catch(Exception e)	{
				logger.error("e Exception in getKWE5BootStrap() Repository access", e);	
				logger.error("e attempting to continue");
			}
			// The instance is already stored in kwe5BootStrap at this point. If getConfigProxy
			// then throws, later calls return that instance without running this setup again.
			kwe5BootStrap.setupKWESOAPPropFile( ras1FileName );
			kwe5BootStrap.getConfigProxy();
		}
		return kwe5BootStrap;
	}
	
	/**
	 * serverList is built on first demand through buildServerList and reused after that.
	 */
	public HashMap getServers(){
		if (serverList==null) {
			kwe5BootStrap.buildServerList();
		}
		return serverList;
	}
	
	/**
	 * Reads the cell type from cell.xml into deploymentType.
	 */
	private void getWASDeploymentType()
		throws Exception
	{
		// Opens the repository for wasCell with empty node and server names. If the resource or
		// its contents are missing, deploymentType keeps its earlier value.
		Repository repository = new RepositoryImpl( wasConfigHome + File.separator + "config", wasCell, "" , "" );
        ConfigRoot configRoot = repository.getConfigRoot();
        Resource resource = configRoot.getResource(0, "cell.xml");
        
		if (resource != null) {
			List elist = resource.getExtent();
			if (elist != null && !elist.isEmpty()) {
				Cell cell = (Cell) elist.get(0);
				Class cellClass = cell.getClass();
				Class[] pTypes = {};
				// getStringCellType is found and called by reflection on the cell's runtime class.
				// A value of "STANDALONE" later selects the Base path in
				// getWSADMINPropertiesFromRepository.
				Method getStringCellTypeMeth = cellClass.getMethod("getStringCellType", pTypes);
				deploymentType = (String)getStringCellTypeMeth.invoke(cell, new Object[] {});
			}
		}
	}
	
	/**
	 * get Websphere's global security info
	 */
	private void getWASSecurityInfo()
	    throws Exception
	{
	    logger.debug("> getWASSecurityInfo");
	    
	    Repository repository = new RepositoryImpl( wasConfigHome + File.separator + "config", wasCell, "" , "" );
	    ConfigRoot configRoot = repository.getConfigRoot();
	    Resource resource = configRoot.getResource(0, "security.xml");
	    
	    if (resource != null) {
	        List elist = resource.getExtent();
	        if (elist != null && !elist.isEmpty()) {
	            Security security = (Security)elist.get(0);
	            // When security is disabled, none of the four security fields is touched.
	            if (security.isEnabled()) {
	                isGlobalSecurityOn = true;
	                UserRegistry userRegistry = security.getActiveUserRegistry();
	                realm = userRegistry.getRealm();
	                serverId = userRegistry.getServerId();
	                // The server password is encoded with the default encoder before it is stored,
	                // so both properties files written later get the encoded value.
	                password = EncoderDecoderRegistry.getDefaultRegistry().getDefaultEncoderDecoder().encode(userRegistry.getServerPassword());
	            }
	        }
	    }
	    
	    logger.debug("< getWASSecurityInfo");
	}
	
	
	/** setupKWESASPropFile
	 */
	private void setupKWESASPropFile( String ras1FileName) {
	    logger.debug("> setupKWESASPropFile");

	    int dotPos = ras1FileName.lastIndexOf(java.io.File.separator);
	    String dirName = ".";
	    if (dotPos != -1) {
	        dirName = ras1FileName.substring(0, dotPos);
	    }
	    String kweSASClientFileName = dirName + java.io.File.separator + "kweclient.sas.props";
	    String kweSASClientFileURL = "file://" +kweSASClientFileName;
	    
	    //first, check existing system properties, make sure they do not conflict with kweclient.sas.props
	    //-Dcom.ibm.SOAP.ConfigURL=file:/wasrootdir/config/soap.client.props
	    //-Dcom.ibm.CORBA.ConfigURL=file:/wasrootdir/config/sas.client.props
	    
	    String CORBAConfigURL = System.getProperty("com.ibm.CORBA.ConfigURL");
	    if (CORBAConfigURL == null) {
	        CORBAConfigURL = kweSASClientFileURL;
	    }
	    String SOAPConfigURL = System.getProperty("com.ibm.SOAP.ConfigURL");
	    if (SOAPConfigURL == null) {
	        SOAPConfigURL = kweSASClientFileURL;
	    }
	    
	    // The file is written only when both system properties are unset or already name this file
	    // (case-insensitively). A user-supplied URL for either one prevents it.
	    boolean CreateKweSASClientFile = (CORBAConfigURL.equalsIgnoreCase(kweSASClientFileURL) &&
	            SOAPConfigURL.equalsIgnoreCase(kweSASClientFileURL) );
	    
	    if (isGlobalSecurityOn && CreateKweSASClientFile) {     
	        try {
	            //sas.client.props, which is specified on command line for java process
	            Properties props = new Properties();
	            // Starts from WebSphere's own sas.client.props and overlays the login values. For
	            // example, realm "R1" with id "admin" gives the principal name "R1/admin".
	            props.load(new FileInputStream(wasConfigHome + File.separator + "properties" +  File.separator + "sas.client.props"));
	            props.setProperty("com.ibm.CORBA.loginSource", "properties");
	            props.setProperty("com.ibm.CORBA.loginUserid", serverId);
	            props.setProperty("com.ibm.CORBA.loginPassword", password);
	            props.setProperty("com.ibm.CORBA.principalName", realm + "/" + serverId);
	            //soap.client.props, which is specified on command line for java process
	            props.setProperty("com.ibm.SOAP.loginUserid", serverId);
	            props.setProperty("com.ibm.SOAP.loginPassword", password);
	            File kweSASClientFile = new File(kweSASClientFileName);
	            props.store(new FileOutputStream(kweSASClientFile), new Date().toString());
	            // The system properties are switched only after store succeeded. An IOException
	            // leaves them as they were.
	            System.setProperty("com.ibm.CORBA.ConfigURL", kweSASClientFileURL);
	            System.setProperty("com.ibm.SOAP.ConfigURL", kweSASClientFileURL);
	        } catch (IOException e) {
	            logger.error("e setupKWESASPropFile", e);
	            logger.debug("< setupKWESASPropFile - failed");
	        }
	    }
	    logger.debug("< setupKWESASPropFile");
	}
	
	private String getNodeAgentServerId() {
	    //FIXME - to be implemented
	    return "temp";
	}
	
	private String getNodeAgentPassword() {
	    //FIXME - to be implemented
	    return "temp";
	}
	
	/**
	 * toString - WAS instance information string. 
	 */
	public String toString() {
	    // Reports only the deployment type, on one line that ends with the platform's line
	    // separator.
	    String newLine = System.getProperty("line.separator");
		String retStr=
			"Deployment Type: " + deploymentType + newLine;
		return retStr;		
	}

	/**
	 * @param _ras1FileName
	 */
	private void setupKWESOAPPropFile(String _ras1FileName) {
		logger.debug("> setupKWESOAPPropFile");
	    
		// Specify soap prop file with system property to communicate with WAS
		String soapPropsFileName = getAgentConfigParm("SOAPClientProps"); 
		
		// A configured SOAPClientProps takes precedence. A value that is blank or only whitespace
		// counts as not configured.
		if ( soapPropsFileName != null && soapPropsFileName.trim().length() > 0 )  {
			// If SOAP prop file is specified in configuration file, use it
			setupSOAPConfigURLSystemProperty(soapPropsFileName);
		}	else	{
			// In case of global security enabled, create soap prop file and use it
			try	{
				// This is the only shown caller that reads security.xml, so the security fields
				// stay at their defaults when a SOAP file is configured.
				getWASSecurityInfo();
				if ( isGlobalSecurityOn ) {
					// The properties file is created with the server id and the encoded password,
					// and its returned name becomes the system property.
					soapPropsFileName = createSOAPClientPropsFile(_ras1FileName, serverId, password);
					setupSOAPConfigURLSystemProperty(soapPropsFileName);
				}
			}	catch (Exception e)	{
				// Any failure, including one while creating the file, is reported as warnings
				// only, and the SOAP system property is left unset.
				logger.warn("Can not parse WAS security.xml.");
				logger.warn("com.ibm.SOAP.ConfigURL system property will not be set.");
				logger.warn("If WAS global security is on, please specify a soap property file in kweagent's configuration file" +
						" or grant read access for WAS configuration repository " +
						" to the userid that starts the kweagent.");
			}
		}  
		logger.debug("< setupKWESOAPPropFile");
	}

	/** 
	 * Determines the admin connector (SOAP or RMI) of the admin server (Base)
	 * or deployment manager (ND) from serverindex.xml.
	 */
	protected void getWSADMINPropertiesFromRepository()	{
	    logger.debug("> getWSADMINPropertiesFromRepository");
	    
	    String configRoot = wasConfigHome + File.separator + "config";
	    boolean bFoundSOAPConnector      = false;
	    boolean bFoundRMIConnector       = false;
	    boolean bFoundDMgr               = false;
	    
	    try {
	        // If deploymentType is still null, the comparison below throws, and the catch at the
	        // end clears all three connection fields.
	        getWASDeploymentType();
	        
	        NamedEndPoint nep = null;
	        
	        String serverName = null; 
	        int defaultSOAPport = 0;
	        
	        List elist = null;
	        int numServers = 0;
	        
	        if (deploymentType.equalsIgnoreCase("STANDALONE")) {
	            isBase = true;
	            
	            // base has server index file under node dir.
	            RepositoryImpl repositoryImpl = new RepositoryImpl( configRoot, wasCell, wasNode, null );
	            
		        // A Base installation keeps serverindex.xml at node level, so the repository is
		        // opened for wasCell and wasNode. If the index is missing, numServers stays 0 and
		        // no entry is scanned.
		        Resource resource = repositoryImpl.getConfigRoot().getResource(3, "serverindex.xml");  // same as for dmgr
			    if (resource != null) {
			        List reselist = resource.getExtent();
			        if (reselist != null && !reselist.isEmpty()) {
					    ServerIndex serverindex = (ServerIndex)reselist.get(0);
					    elist = serverindex.getServerEntries();
					    
					    numServers = elist.size();
			        }
				}
	            
	            for (int j = 0 ; j < numServers ; j++) {
	                ServerEntry serverentry = (ServerEntry)elist.get(j);
	                
	                // get all endpoints if it's for base, we don't know what type as used by wsadmin
	                serverName = serverentry.getServerName();
	    	        List endPoints = serverentry.getSpecialEndpoints();
	    	        for (int i=0; i<endPoints.size(); i++) {
	    	        	nep = (NamedEndPoint)endPoints.get(i);
	    	            EndPoint anEndPoint = nep.getEndPoint();
	    	            if (nep.getEndPointName().equals("SOAP_CONNECTOR_ADDRESS")) {
	    	                // defaultSOAPport keeps only the first SOAP port seen.
	    	                if (defaultSOAPport == 0) {
	    	                    defaultSOAPport = anEndPoint.getPort().intValue();
	    	                }
	    	                // Each matching endpoint overwrites the connection fields, so the last
	    	                // SOAP endpoint examined wins.
	    	                dMgrNodeName = anEndPoint.getHost();
	    	                dMgrConnType = "SOAP";
	    	                dMgrPort = anEndPoint.getPort().toString();
	    	                bFoundSOAPConnector = true;
	    	                // bFoundDMgr holds the result of whichever probe ran last, so a later
	    	                // BOOTSTRAP_ADDRESS probe can replace a successful SOAP probe.
	    	                bFoundDMgr = testSocket(anEndPoint.getHost(), anEndPoint.getPort(), serverentry.getServerName(), "SOAP");
		                	logEndPointInfo("SOAP", anEndPoint, serverName);
	    	            } else if (nep.getEndPointName().equals("BOOTSTRAP_ADDRESS")) {
	    	                dMgrRMIHostName = anEndPoint.getHost();
	    	                dMgrRMIPortNumber = anEndPoint.getPort().toString();
	    	                bFoundRMIConnector = true;
	    	                bFoundDMgr = testSocket(anEndPoint.getHost(), anEndPoint.getPort(), serverentry.getServerName(), "RMI");
		                	logEndPointInfo("RMI", anEndPoint, serverName);
	    	            } 
	    	        }
	                
	    	        // use SOAP connector if exists; otherwise use RMI connector. This is the default. 
	    	        if (!bFoundSOAPConnector && bFoundRMIConnector) {
	    	            dMgrNodeName = dMgrRMIHostName;
	    	            dMgrConnType = "RMI";
	    	            dMgrPort = dMgrRMIPortNumber;
	    	        } 
	    	        // The scan stops at the first server whose last probe succeeded, and
	    	        // serverNameForBase records that server.
	    	        if (bFoundDMgr) {
                        serverNameForBase = serverName;
                        break;
	    	        }
	            }
	        }	else	{
	            // Get all nodes -  for ND
	            String nodesDirName = configRoot + File.separator + "cells" + File.separator + wasCell + File.separator + "nodes";
	            File nodesDir = new File(nodesDirName);
	            // For ND, each subdirectory of cells/<cell>/nodes is treated as a node. listFiles
	            // returns null for a missing directory, which the check below handles.
	            File[] allNodes = nodesDir.listFiles(new FileFilter() {     
	                public boolean accept(File dirOnly) {  return dirOnly.isDirectory(); }
	            });

	            if (allNodes != null && allNodes.length > 0) {
	                for (int i = 0 ; i < allNodes.length ; i++)	{
	                    int j;
	                    RepositoryImpl repositoryImpl = new RepositoryImpl( configRoot, wasCell, allNodes[i].getName(), null );
			            Resource resource = repositoryImpl.getConfigRoot().getResource(3, "serverindex.xml");
				        if (resource != null) {
				            List reselist = resource.getExtent();
				            if (reselist != null && !reselist.isEmpty()) {
						        ServerIndex serverindex = (ServerIndex)reselist.get(0);
						        elist = serverindex.getServerEntries();
						        numServers = elist.size();
				            }
					    }

	                    // An entry with no server type is treated as a deployment manager, and any
	                    // other type is skipped.
	                    for (j = 0 ; j < numServers ; j++)	{
		                    ServerEntry serverentry = (ServerEntry)elist.get(j);
		                    
		                    String serverType = serverentry.getServerType();
		                    if (serverType != null) {
		                        if (!serverType.equals("DEPLOYMENT_MANAGER")) {
		                            continue;
		                        }
		                    }
		                    // The first deployment-manager entry ends the search: the break below
		                    // leaves the server loop, and the check on bFoundDMgr leaves the node
		                    // loop.
		                    bFoundDMgr = true;
		                    
		                    serverName = serverentry.getServerName();
		    
		        	        List endPoints = serverentry.getSpecialEndpoints();
		        	        for (int k=0; k<endPoints.size(); k++) {
		        	        	nep = (NamedEndPoint)endPoints.get(k);
		        	            EndPoint anEndPoint = nep.getEndPoint();
		        	            if (nep.getEndPointName().equals("SOAP_CONNECTOR_ADDRESS")) {
		        	                dMgrNodeName = anEndPoint.getHost();
		        	                dMgrConnType = "SOAP";
		        	                dMgrPort = anEndPoint.getPort().toString();
		        	                bFoundSOAPConnector = true;
	    	                    	logEndPointInfo("SOAP", anEndPoint, serverName);
		        	            } else if (nep.getEndPointName().equals("BOOTSTRAP_ADDRESS")) {
		        	                dMgrRMIHostName = anEndPoint.getHost();
		        	                dMgrRMIPortNumber = anEndPoint.getPort().toString();
		        	                bFoundRMIConnector = true;
	    	                    	logEndPointInfo("RMI", anEndPoint, serverName);
		        	            } 
		        	        }
		                    
		                    // use SOAP connector if exists; otherwise use RMI connector. This is the default. 
		                    if (!bFoundSOAPConnector && bFoundRMIConnector) {
		                        dMgrNodeName = dMgrRMIHostName;
		                        dMgrConnType = "RMI";
		                        dMgrPort = dMgrRMIPortNumber;
		                    } 
		                    
		                    break;
	                    }
	                    if( bFoundDMgr )	{
		                    break;
	                    }
	                }
	            }
	        }
	        
	        StringBuffer sBuff = new StringBuffer();
	        // serverName is null here when no server entry was examined.
	        sBuff.append(isBase? "Admin Server (Base)" : "Deployment Manager (ND)").append(" (").append(serverName).append(") ");
	        sBuff.append("Connector type: ").append("Type = ").append(dMgrConnType).append(", ");
	        	sBuff.append("Host name = ").append(dMgrNodeName).append(", ");
	        	sBuff.append("Port number = ").append(dMgrPort);
	        logger.info(sBuff.toString());
	    }	catch (Exception e)	{
	        logger.error("Error happened: ", e);
	        logger.debug("< getWSADMINPropertiesFromRepository with error");
	        // On any failure all three connection fields become null, which clears values read
	        // earlier from wsadmin.properties.
	        dMgrConnType = null;
	        dMgrPort = null;
	        dMgrNodeName = null;
	        return;
	    }
	    
	    logger.debug("< getWSADMINPropertiesFromRepository");
	}
	
	/**
	 * The message has the form "SOAP end point for dmgr: HostName = h1, Port = 8879".
	 */
	private void logEndPointInfo(String endPointType, EndPoint endPoint, String serverName) {
        StringBuffer sBuff = new StringBuffer();
        sBuff.append(endPointType).append(" end point for ").append(serverName).append(": ");
        	sBuff.append("HostName = ").append(endPoint.getHost()).append(", ");
        	sBuff.append("Port = ").append(endPoint.getPort().toString());
        logger.info(sBuff.toString());
	}
	
	public String getShortCellName() {
	    return null;
	}
	
    /**
     * Returns the install root, not the instance root.
     */
    protected String getWasHome() {
        return wasInstallRoot;
    }
}
