/*
 * Locates a WebSphere configuration repository and works out how to reach its admin server. A
 * lazily created singleton registers the WebSphere EMF model packages first, because every later
 * repository read depends on them. It then reads the cell type and short cell name from cell.xml
 * and decides which SOAP client props file the admin client should use, reading security.xml when
 * none is configured. Finally it builds the config proxy. Connector type, host and port are filled
 * into inherited fields, either from wsadmin.properties or by scanning each node's serverindex.xml
 * for the admin server's endpoints.
 */
package com.rallanix.kwe.was5;

import com.ibm.ejs.models.base.resources.jms.JmsPackage;
import com.ibm.websphere.models.config.adminservice.AdminservicePackage;
import com.ibm.websphere.models.config.applicationserver.ApplicationserverPackage;
import com.ibm.websphere.models.config.channelservice.ChannelservicePackage;
import com.ibm.websphere.models.config.coregroupbridgeservice.CoregroupbridgeservicePackage;
import com.ibm.websphere.models.config.debugservice.DebugservicePackage;
import com.ibm.websphere.models.config.hamanagerservice.HamanagerservicePackage;
import com.ibm.websphere.models.config.ipc.EndPoint;
import com.ibm.websphere.models.config.loggingservice.ras.RasPackage;
import com.ibm.websphere.models.config.namingserver.NamingserverPackage;
import com.ibm.websphere.models.config.nodeagent.NodeagentPackage;
import com.ibm.websphere.models.config.orb.OrbPackage;
import com.ibm.websphere.models.config.pmiservice.PmiservicePackage;
import com.ibm.websphere.models.config.security.Security;
import com.ibm.websphere.models.config.security.SecurityPackage;
import com.ibm.websphere.models.config.security.UserRegistry;
import com.ibm.websphere.models.config.serverindex.NamedEndPoint;
import com.ibm.websphere.models.config.serverindex.ServerEntry;
import com.ibm.websphere.models.config.serverindex.ServerIndex;
import com.ibm.websphere.models.config.serverindex.ServerindexPackage;
import com.ibm.websphere.models.config.threadpoolmanager.ThreadpoolmanagerPackage;
import com.ibm.websphere.models.config.topology.cell.Cell;
import com.ibm.websphere.models.config.topology.cell.CellPackage;
import com.ibm.websphere.models.config.tperfviewer.TperfviewerPackage;
import com.ibm.websphere.models.config.traceservice.TraceservicePackage;
import com.ibm.websphere.models.config.variables.VariablesPackage;
import com.ibm.websphere.resource.WASResourceFactoryImpl;
import com.ibm.ws.runtime.service.Repository;
import com.ibm.ws.runtime.service.RepositoryImpl;
import com.ibm.wtp.internal.encoders.EncoderDecoderRegistry;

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
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * WebSphere 6 bootstrap. It is reached through getKWE6BootStrap, and most of its state lives in
 * inherited fields such as wasConfigHome, wasCell, wasNode, deploymentType and the dMgr* connector
 * values.
 */
public class KWEWAS6BootStrap extends KWEWAS5BootStrapBase
	implements KWEPMIConstants, KWEPMICanonicalNames, IKWEWAS5BootStrap
{
	private static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEWAS6BootStrap");
	/**
	 * Set only by getWASShortCellName; it stays null when the Cell object has no getShortName
	 * method or when reading cell.xml fails.
	 */
	private String shortCellName;
	
	/**
	 * The single instance handed out by getKWE6BootStrap; it is assigned before its setup steps
	 * run.
	 */
	private static KWEWAS6BootStrap kwe6BootStrap = null;
	private HashMap variableMap = null;
	private boolean isUsingCellMgr = true;
	/**
	 * Set to true by getWASSecurityInfo only when security.xml reports security enabled; nothing
	 * here sets it back to false.
	 */
	private boolean isGlobalSecurityOn = false;
	/**
	 * serverId, password and realm are filled together from the active user registry, and only
	 * when security is enabled; password holds the encoded form, not the plain text.
	 */
	private String serverId = null;
	private String password = null;
	private String realm = null;
	/**
	 * Either the props file named by configuration or the one generated by
	 * createSOAPClientPropsFile; null when neither applies.
	 */
	private String soapPropsFileName = null;
		
	/**
	 * @see com.rallanix.kwe.was5.IKWEWAS5BootStrap#getWASConfig()
	 */
	public IKWEWAS5Config getWASConfig()
	{
		// Lazily builds the config from <wasConfigHome>/config for the current cell and node, and
		// reuses it on later calls.
		if (config == null)
			config = KWEWAS6Config.getKWE6Config(wasConfigHome + "/config", wasCell, wasNode);

		return config;
	}

	/**
	 * Unlike getWASConfig, this always replaces the config; getKWE6BootStrap calls it once after
	 * the repository reads.
	 */
	private void getConfigProxy() throws Exception
	{
		config = KWEWAS6Config.getKWE6Config(wasConfigHome + "/config", wasCell, wasNode);
	}
	
	/**
	 * Must run before any RepositoryImpl read. Reading each eINSTANCE forces that EMF package to
	 * initialize and enter the global package registry, which is what lets the XMI files be parsed
	 * into typed objects; the local variables themselves are never read.
	 */
	private void initializeXMIPackages()
	{
		//
		//  Register the factory methods for all WebSphere namespaces.  This has to be
		//  done before directed queries are issued.
		//

		WASResourceFactoryImpl.register();

		//
		//  Load all the packages we might need in case we need it in the future.
		//
		
		VariablesPackage varPkg = VariablesPackage.eINSTANCE;

		CoregroupbridgeservicePackage pkg = CoregroupbridgeservicePackage.eINSTANCE;
		CellPackage cellPkg = CellPackage.eINSTANCE;
		OrbPackage orbPkg = OrbPackage.eINSTANCE;
		PmiservicePackage pmiPkg = PmiservicePackage.eINSTANCE;
		AdminservicePackage adminPkg = AdminservicePackage.eINSTANCE;
		ApplicationserverPackage appPkg = ApplicationserverPackage.eINSTANCE;
		ChannelservicePackage channelPkg = ChannelservicePackage.eINSTANCE;
		HamanagerservicePackage haMgrPkg = HamanagerservicePackage.eINSTANCE;
		JmsPackage jmsPkg = JmsPackage.eINSTANCE;
		NamingserverPackage namePkg = NamingserverPackage.eINSTANCE;
		NodeagentPackage nodePkg = NodeagentPackage.eINSTANCE;
		TraceservicePackage tracePkg = TraceservicePackage.eINSTANCE;
		RasPackage logPkg = RasPackage.eINSTANCE;
		ThreadpoolmanagerPackage threadPkg = ThreadpoolmanagerPackage.eINSTANCE;						
		TperfviewerPackage tperfPkg = TperfviewerPackage.eINSTANCE;
		DebugservicePackage dbgPkg = DebugservicePackage.eINSTANCE;

		// Class.forName initializes the SIB resources package when it is on the classpath. If the
		// class is absent, that is silently accepted; a missing eINSTANCE field is logged as an
		// error.
		try
		{
			//  Use Class.forName() to include only if required (ie, if parts of compilation environment).
			Class sibResPkgClass = Class.forName ("com.ibm.websphere.models.config.sibresources.SibresourcesPackage");
			if (sibResPkgClass != null)
				sibResPkgClass.getDeclaredField("eINSTANCE");
		}
		catch (ClassNotFoundException cnfe)
		{
			// SIB resources package not available; nothing to load.
		}
		catch (NoSuchFieldException nsfe)
		{
			logger.error("e KWEWAS6BootStrap.initializeXMIPackages: Exception while initializing SibresourcePackage: " + nsfe);
		}
	}

	/**
	 * Reads <wasConfigHome>/properties/wsadmin.properties. A missing or unreadable file only
	 * prints a stack trace, so the defaults below still apply: connection type SOAP and port 8880.
	 */
	protected void getWSADMINProperties(String wasInstallRoot)
	{
		// Get the wsadmin default properties file from <wasConfigHome>/properties/wsadmin.properties
		Properties wsadminProperties = new Properties();
		File adminPropsFile = new File(wasConfigHome + File.separator + "properties" + File.separator + "wsadmin.properties");

		try
		{
			FileInputStream adminPropsStream = new FileInputStream(adminPropsFile);
			try
			{
				wsadminProperties.load(adminPropsStream);
			}
			finally
			{
				adminPropsStream.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Get the properties we need to build the connector.
		dMgrConnType = wsadminProperties.getProperty("com.ibm.ws.scripting.connectionType", "SOAP");
		dMgrPort = wsadminProperties.getProperty("com.ibm.ws.scripting.port", "8880");
		String localHostName = null;
		// With no host property, the default passed is localHostName, which is still null here, so
		// dMgrNodeName becomes null.
		dMgrNodeName = wsadminProperties.getProperty("com.ibm.ws.scripting.host", localHostName);
		// "localhost" is replaced by this machine's short host name, e.g. "web01.corp.lan" becomes
		// "web01". Because the test is indexOf > 0, a name without a dot, or one starting with a
		// dot, is kept whole. If the host cannot be resolved, "localhost" is kept.
		if ("localhost".equals(dMgrNodeName))
		{
			try
			{
				localHostName = InetAddress.getLocalHost().getHostName();
				int dotPos;
				if ((dotPos = localHostName.indexOf ('.')) > 0)
					localHostName = localHostName.substring(0, dotPos);
			}
			catch (UnknownHostException e)
			{
				localHostName = "localhost";
			}
			dMgrNodeName = localHostName;
		}
	}

	/**
	 * Private so that instances come only from getKWE6BootStrap; the constructor just records the
	 * two roots.
	 */
	private KWEWAS6BootStrap(String wasInstallRoot, String wasInstanceRoot)
	{
		this.wasInstallRoot = wasInstallRoot;
		this.wasInstanceRoot = wasInstanceRoot;
	}

	/**
	 * Only the first call builds the instance; later calls return it and ignore their arguments.
	 * Because the instance is stored before setup runs, a later call also returns it when this
	 * first setup threw from getConfigProxy.
	 */
	public static KWEWAS6BootStrap getKWE6BootStrap(String wasInstallRoot, String wasInstanceRoot, String ras1FileName) throws Exception
	{
		String tempRoot = null;		
		if (kwe6BootStrap == null)
		{
			kwe6BootStrap = new KWEWAS6BootStrap(wasInstallRoot, wasInstanceRoot);

			// get the deployment type and short cell name from the repository;
			// on failure, log and continue

			try
			{
				// Order matters: packages are registered before getWASEnv and the cell.xml reads.
				// An exception from any of these four steps is logged and the remaining steps in
				// the block are skipped, but the SOAP setup and the proxy are still attempted.
				kwe6BootStrap.initializeXMIPackages();
				kwe6BootStrap.getWASEnv();
				kwe6BootStrap.getWASDeploymentType();
				kwe6BootStrap.getWASShortCellName();
			}
			catch (Exception e)
			{
				logger.error("e Exception in getKWE5BootStrap() Repository access", e);
				logger.error("e attempting to continue");
			}

			kwe6BootStrap.setupKWESOAPPropFile(ras1FileName);
			kwe6BootStrap.getConfigProxy();

		}

		return kwe6BootStrap;
	}

	/**
	 * Builds the server list through the singleton on first use; buildServerList is expected to
	 * fill serverList.
	 */
	public HashMap getServers()
	{
		if (serverList == null)
			kwe6BootStrap.buildServerList();
		return serverList;
	}
	
	public String getShortCellName() {
		return shortCellName;
	}

	/**
	 * Opens the cell-level repository under <wasConfigHome>/config, adding a trailing separator
	 * when it is missing, and reads cell.xml. The first root object is taken as the Cell.
	 */
	private void getWASDeploymentType() throws Exception
	{

		// try grabbing the connector data from the Config Repository

		StringBuffer SBInstallRoot = new StringBuffer(wasConfigHome);

		if (SBInstallRoot.charAt(SBInstallRoot.length() - 1) != File.separatorChar)
			SBInstallRoot.append(File.separatorChar);

		Repository repository =	
		new RepositoryImpl(SBInstallRoot.toString() + "config", wasCell, "", "");
		
		Resource resource = repository.getConfigRoot().getResource(
			0,
			"cell.xml");
		if (resource != null)
		{
			EList elist = resource.getContents();

			if (elist != null && !elist.isEmpty())
			{
				Cell cell = (Cell) elist.get(0);
				// The cell type name is trimmed and upper-cased, e.g. " Standalone" becomes
				// "STANDALONE". If cell.xml is absent or empty, deploymentType keeps its previous
				// value.
				deploymentType = cell.getCellType().getName().trim().toUpperCase();			
			}
		}
	}
	
	/**
	 * Reads the same cell.xml as getWASDeploymentType. The short name is fetched by reflection so
	 * the code works with Cell classes that lack getShortName.
	 */
	private void getWASShortCellName() throws Exception
	{

		// The short cell name is read reflectively, since getShortName() is not present in every release
		StringBuffer SBInstallRoot = new StringBuffer(wasConfigHome);

		if (SBInstallRoot.charAt(SBInstallRoot.length() - 1) != File.separatorChar)
			SBInstallRoot.append(File.separatorChar);

		Repository repository =	
		new RepositoryImpl(SBInstallRoot.toString() + "config", wasCell, "", "");
		
		Resource resource = repository.getConfigRoot().getResource(
			0,
			"cell.xml");
		if (resource != null)
		{
			EList elist = resource.getContents();

			if (elist != null && !elist.isEmpty())
			{
				Cell cell = (Cell) elist.get(0);
				
				try
				{				
					// A null parameter-type array means a no-argument method. Any failure to find
					// or invoke the method leaves shortCellName unchanged.
					Method getShortNameMethod = cell.getClass().getMethod("getShortName", null);
					shortCellName = (String) getShortNameMethod.invoke(cell);
				}
				catch (Exception e) 
				{
					//no short cell name defined, may be this is not was 6.1	
				}
				
			}
		}
	}
	
	/**
	 * Reads security.xml from the cell-level repository. When security is disabled, or the file is
	 * absent or empty, the security fields keep their previous values.
	 */
	private void getWASSecurityInfo() throws Exception
	{
		logger.debug("> getWASSecurityInfo");

		//  See if global security in on.  If it is, get other security-related info
		//  for use in the SOAP/SASPropFile.

		Repository repository =
			new RepositoryImpl(
				wasConfigHome + File.separator + "config",
				wasCell,
				"",
				"");

		// Touching SecurityPackage.eINSTANCE registers the security model so that security.xml
		// loads as a Security object.
		SecurityPackage secPkg = SecurityPackage.eINSTANCE;

		Resource resource = repository.getConfigRoot().getResource(
			0,
			"security.xml");

		if (resource != null)
		{
			EList elist = resource.getContents();

			if (elist != null && !elist.isEmpty())
			{
				Security security = (Security) elist.get(0);

				// If Global Security is on, get the realm, server id and encoded password
				// of the active user registry.
				if (security.isEnabled())
				{
					isGlobalSecurityOn = true;
					UserRegistry userRegistry = security.getActiveUserRegistry();
					realm = userRegistry.getRealm();
					serverId = userRegistry.getServerId();
					// The registry password is passed through the default encoder before being
					// stored, so the props files written later hold the encoded form.
					password = EncoderDecoderRegistry.getDefaultRegistry().getDefaultEncoderDecoder().encode(userRegistry.getServerPassword());
				}
			}
		}
		logger.debug("< getWASSecurityInfo");
	}

	private void setupKWESASPropFile(String ras1FileName)
	{
		logger.debug("> setupKWESASPropFile");

		//  Incorporate the security information into a kweclient.sas.props file
		//  placed in the directory of the ras1 file (or the current directory if
		//  the ras1 file name has no directory part).

		int dotPos;
		String dirName = ".";

		if ((dotPos = ras1FileName.lastIndexOf(File.separator)) != -1)
			dirName = ras1FileName.substring(0, dotPos);
		String kweSASClientFileName = dirName + File.separator + "kweclient.sas.props";

		String kweSASClientFileURL = "file://" + kweSASClientFileName;

		//  Check ConfigURL properties (SAS and SOAP) and proceed only if they have not
		//  been set by the user, so that they are not overwritten.

		String CORBAConfigURL = System.getProperty("com.ibm.CORBA.ConfigURL");
		if (CORBAConfigURL == null)
			CORBAConfigURL = kweSASClientFileURL;

		String SOAPConfigURL = System.getProperty("com.ibm.SOAP.ConfigURL");
		if (SOAPConfigURL == null)
			SOAPConfigURL = kweSASClientFileURL;

		// The file is created only when each of the two ConfigURL properties is either unset or
		// already names this same file (compared case-insensitively), so a user's own settings are
		// never overwritten.
		boolean CreateKweSASClientFile =
			CORBAConfigURL.equalsIgnoreCase(kweSASClientFileURL) && SOAPConfigURL.equalsIgnoreCase(kweSASClientFileURL);

		// Check global security and whether we are creating our own kweclient.sas.props file
		if (isGlobalSecurityOn && CreateKweSASClientFile)
		{
			try
			{
				//  Create an appropriate sas.client.props, using the existing
				//  config sas.client.props as a template.
				
				Properties props = new Properties();
				// WebSphere's own sas.client.props is loaded as a template, so every setting not
				// overridden below is carried over unchanged.
				props.load(new FileInputStream(wasConfigHome + File.separator + "properties" + File.separator + "sas.client.props"));
				StringBuffer sb = new StringBuffer();
				// Used for both CORBA soap connections!!!
				props.setProperty("com.ibm.CORBA.loginSource", "properties");
				props.setProperty("com.ibm.CORBA.loginUserid", serverId);
				props.setProperty("com.ibm.CORBA.loginPassword", password);
				// The principal name is realm and server id joined by "/", e.g. realm "ldap1:389"
				// with id "wsadmin" gives "ldap1:389/wsadmin".
				props.setProperty("com.ibm.CORBA.principalName", sb.append(realm).append("/").append(serverId).toString());
				props.setProperty("com.ibm.SOAP.loginUserid", serverId);
				props.setProperty("com.ibm.SOAP.loginPassword", password);

				//  Write the props file and point both ConfigURL properties at it.
				File kweSASClientFile = new File(kweSASClientFileName);
				// The file is written before the system properties are set, so an IOException
				// while writing leaves both ConfigURL properties as they were.
				props.store(new FileOutputStream(kweSASClientFile), new Date().toString());
				System.setProperty("com.ibm.CORBA.ConfigURL", kweSASClientFileURL);
				System.setProperty("com.ibm.SOAP.ConfigURL", kweSASClientFileURL);
			}
			catch (IOException e)
			{
				logger.error("e setupKWESASPropFile", e);
				logger.debug("< setupKWESASPropFile - failed");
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
	
	/**
	 * Reports only the deployment type, followed by the platform line separator.
	 */
	public String toString()
	{
		String newLine = System.getProperty("line.separator");
		return "Deployment Type: " + deploymentType + newLine;
	}
	
	/**
	 * Chooses the SOAP client props file. On z/OS it comes from a system property; elsewhere from
	 * the agent config parameter SOAPClientProps. A name made only of blanks counts as unset.
	 */
	private void setupKWESOAPPropFile(String ras1FileName) { // if necessary create 
		logger.debug("> setupKWESOAPPropFile");
	
		//load the soapPropsFile system property if it is set
	    if ( IS_OS390 )
	    {
	    	soapPropsFileName = System.getProperty( "candle.kwwagent.soap.props" );
	    }
	    else
	    {
	    	soapPropsFileName = getAgentConfigParm( "SOAPClientProps" );
	    }
	    
	    if ( soapPropsFileName != null && soapPropsFileName.trim().length() > 0 ) //already define a props file. just load it.
	    {
	    	setupSOAPConfigURLSystemProperty( soapPropsFileName );	    	
	    }
	    else //create a tmp soap props file if wesphere security is active
	    {
			// With no configured file, a props file is generated only when security.xml shows
			// global security on. Any failure, including an unreadable repository, is downgraded
			// to warnings and leaves the SOAP ConfigURL untouched.
			try
		    {
				getWASSecurityInfo(); // check wsas security.xml to see if global security is on.
				
				if ( isGlobalSecurityOn )
				{
					soapPropsFileName = createSOAPClientPropsFile( ras1FileName, serverId, password );
			    	setupSOAPConfigURLSystemProperty( soapPropsFileName );
				}
		    }
			catch ( Exception e )
			{
				logger.warn( "Can not parse WAS security.xml." );
				logger.warn( "com.ibm.SOAP.ConfigURL system property will not be set." );
				logger.warn( "If WAS global security is on, please specify a soap property file in kweagent's configuration file or grant read access for WAS configuration repository  to the userid that starts the kweagent." );				
			}

	    }
	    
		logger.debug("< setupKWESOAPPropFile");		
 
	}

	/**
	 * Fills dMgrConnType, dMgrNodeName and dMgrPort from serverindex.xml. A standalone cell scans
	 * its own node's servers; any other cell scans node directories for a deployment manager. SOAP
	 * is preferred, and RMI (BOOTSTRAP_ADDRESS) is used only when no SOAP endpoint has been seen.
	 */
	protected void getWSADMINPropertiesFromRepository()
	{
		logger.debug("> getWSADMINPropertiesFromRepository");			
		
		String configRoot = wasConfigHome + File.separator + "config";
		
		try 
		{	
			getWASDeploymentType();		// get deployment type
			
			Resource resource = null;
			EList elist = null;
			ServerEntry serverentry = null;
            String serverName = null;
            String serverType = null;
            EndPoint anEndPoint = null;
            NamedEndPoint nep = null;
            int defaultSOAPport = 0;
			String nodesDirName = null;
			File nodesDir = null;
			File [] allNodes = null;
			int numServers = 0;
			boolean bFoundSOAPConnector = false;
			boolean bFoundRMIConnector = false;
			boolean bFoundDMgr = false;
			RepositoryImpl repositoryImpl;

			ServerindexPackage servIndPkg = ServerindexPackage.eINSTANCE;	
			
			// If deploymentType is still null here, the resulting exception is caught below, which
			// clears the connector fields.
			if ( deploymentType.equalsIgnoreCase( "STANDALONE" ) ) 
            {
            	isBase = true;	
            	// get the server name and soap connector
            	repositoryImpl = new RepositoryImpl( configRoot, wasCell, wasNode, null);

			    resource = repositoryImpl.getConfigRoot().getResource(3,
																	  "serverindex.xml");
			    if (resource != null)
			    {
				    EList reselist = resource.getContents();

				    if (reselist != null && !reselist.isEmpty())
				    {
					    ServerIndex serverindex = (ServerIndex) reselist.get(0);
					    elist = serverindex.getServerEntries();
                        numServers = elist.size();
				    }
			    }     
			    
			    // stop at the first server whose connector is reachable
            	for (int j = 0; j < numServers; j++)
                {
                    serverentry = (ServerEntry) elist.get(j);
                    serverName = serverentry.getServerName();                    
                    
                    EList endPoints = serverentry.getSpecialEndpoints();
                    for (int i = 0; i < endPoints.size(); i++)
                    {
                        nep = (NamedEndPoint) endPoints.get(i);
                        anEndPoint = nep.getEndPoint();
                        if (nep.getEndPointName().equals("SOAP_CONNECTOR_ADDRESS"))
                        {
                            if (defaultSOAPport == 0)   	// default to first soap connector defined.
                            {
                                defaultSOAPport = anEndPoint.getPort();
                            }
                            
                            dMgrNodeName = anEndPoint.getHost();
                            dMgrConnType = "SOAP";
                            dMgrPort = Integer.toString(anEndPoint.getPort());
                            bFoundSOAPConnector = true;
                            bFoundDMgr = testSocket(anEndPoint.getHost(), anEndPoint.getPort(), serverentry.getServerName(), "SOAP");
                        
                           logEndPointInfo("SOAP", anEndPoint, serverName);        	                            
                        }
						else if (nep.getEndPointName().equals("BOOTSTRAP_ADDRESS"))
						{
                            dMgrRMIHostName= anEndPoint.getHost();
                            dMgrRMIPortNumber = Integer.toString(anEndPoint.getPort());
                            bFoundRMIConnector = true; 
                         
                                                       
                            bFoundDMgr = bFoundDMgr || testSocket(anEndPoint.getHost(), anEndPoint.getPort(), serverentry.getServerName(), "RMI");
                            
                            logEndPointInfo("RMI", anEndPoint, serverName);                                                			
							
						}
						
                    }
					// if no SOAP connector found, look for the RMI connector data
					if (!bFoundSOAPConnector && bFoundRMIConnector)
					{
						//we're assuming here the RMI connector points to the same DMgr server dom
						//another check will accept another DMgr if the host name or port s not reachable
						dMgrNodeName = dMgrRMIHostName;
						dMgrConnType = "RMI";
						dMgrPort = dMgrRMIPortNumber;
					}                    

                     // The first server with a reachable SOAP or RMI endpoint becomes
                     // serverNameForBase, and the scan stops there.
                     if (bFoundDMgr)
                    {
                        serverNameForBase = serverName;      //our serverName    
                        break;      
                    }     
                }   
            } 
            else 
            {     	
                // Node directories live under <configRoot>/cells/<cell>/nodes; only directories
                // are kept, and a missing or unreadable directory gives null, which skips the
                // search.
                nodesDirName = configRoot + File.separator + "cells"
							+ File.separator + wasCell + File.separator + "nodes";
                       
				nodesDir = new File(nodesDirName);
                allNodes = nodesDir.listFiles( 
                    new FileFilter() 
                        { 
                            public boolean accept(File dirOnly) 
                            { 
                                return dirOnly.isDirectory();
                            } 
                        } 
                    ); 

				if (allNodes != null && allNodes.length > 0)
				{
				    for (int i = 0; i < allNodes.length; i++)
				    {
					    repositoryImpl = new RepositoryImpl(configRoot, wasCell, allNodes[i].getName(), null);
                  
					    resource = repositoryImpl.getConfigRoot().getResource(3,
																			  "serverindex.xml");
					    if (resource != null)
					    {
						    EList reselist = resource.getContents();
		
						    if (reselist != null && !reselist.isEmpty())
						    {
							    ServerIndex serverindex = (ServerIndex) reselist.get(0);
							    elist = serverindex.getServerEntries();		// could have multiple server entries
			                    numServers = elist.size();
						    }
					    }     
	                
						for (int j = 0; j < numServers; j++)
		                {
		                    serverentry = (ServerEntry) elist.get(j);
		                    serverType = serverentry.getServerType();
		                    
		                    // we are looking for dmgr server
		                    if (null != serverType)
		                    {
		                        if (!serverType.equals("DEPLOYMENT_MANAGER"))
		                        {
		                            continue;
		                        }
		                    }
		                    
		                    bFoundDMgr = true;
		                    serverName = serverentry.getServerName();                    
		                    
		                    EList endPoints = serverentry.getSpecialEndpoints();
		                    for (int k = 0; k < endPoints.size(); k++)
		                    {
		                        nep = (NamedEndPoint) endPoints.get(k);
		                        anEndPoint = nep.getEndPoint();
		                        if (nep.getEndPointName().equals("SOAP_CONNECTOR_ADDRESS"))
		                        {
		                            dMgrNodeName = anEndPoint.getHost();
		                            dMgrConnType = "SOAP";
		                            dMgrPort = Integer.toString(anEndPoint.getPort());
		                            bFoundSOAPConnector = true;
	                            
		                            logEndPointInfo("SOAP", anEndPoint, serverName);        	
		                         }
								 else if (nep.getEndPointName().equals("BOOTSTRAP_ADDRESS"))
								{
									//we're assuming here the RMI connector points to the same DMgr server dom
									//another check will accept another DMgr if the host name or port s not reachable
		                            dMgrRMIHostName= anEndPoint.getHost();
		                            dMgrRMIPortNumber = Integer.toString(anEndPoint.getPort());
		                            bFoundRMIConnector = true;                            
		                            
		                            logEndPointInfo("RMI", anEndPoint, serverName);               			
								}
								 
		                    }
						// if no SOAP connector found, look for the RMI connector data                    
		                    if (!bFoundSOAPConnector && bFoundRMIConnector)
		                    {
		                    	dMgrNodeName = dMgrRMIHostName;
		                    	dMgrConnType = "RMI";
								dMgrPort =  dMgrRMIPortNumber;
		                    }               
		                                    
		                    // Only the first matching entry in a node is used; the outer check
		                    // then stops scanning further nodes.
		                    break;      //only looking for dmgr server; just exit the for loop
		                }   
	        
	                	if (bFoundDMgr)
						{
	                    	break;      //only one dmgr
						}
				    }    
		   		
				}
		
            }
			
            //log the the actual connector point information
            
            StringBuffer sBuff = new StringBuffer();
            // isBase is set only in the standalone branch, so a fresh instance reports "Deployment
            // Manager (ND)" for every other cell type.
            sBuff.append(isBase ? "Admin Server (Base)" : "Deployment Manager (ND)").append(" (").append(
                        serverName).append(") Connector type: ").append("Type = ").append(dMgrConnType).append(
                        ", Host name = ").append(dMgrNodeName).append(", Port number = ").append(dMgrPort);
            
            logger.info(sBuff.toString());            
        } 
        catch ( Exception e ) //exit out
        {
			//unable to locate the connector may prevent starting kwe6 agent
			logger.error( "Could not WAS deployment type", e );
			logger.debug("< getWSADMINPropertiesFromRepository with error");			
			// On any failure all three connector fields are cleared, so callers see null rather
			// than a partial mix of values.
			dMgrConnType = null;
			dMgrPort = null;
			dMgrNodeName = null;			
        	return;
		}			
		logger.debug("< getWSADMINPropertiesFromRepository");			
	}
	
    
    /**
     * Writes one info line with the endpoint type, server name, host and port.
     */
    private void logEndPointInfo(String endPointType, EndPoint endPoint, String serverName)
    {

        StringBuffer sBuff = new StringBuffer();
        sBuff.append(endPointType).append(" end point for ").append(serverName).append(
            ": HostName = ").append(endPoint.getHost()).append(", Port = ").append(endPoint.getPort());
        logger.info(sBuff.toString());
    
    }	

    /**
     * Returns the configuration home, which the repository paths above are built from, not the
     * install root.
     */
    protected String getWasHome()
    {
		return wasConfigHome;
    }
}
