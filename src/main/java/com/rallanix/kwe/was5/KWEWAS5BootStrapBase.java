package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Base bootstrap for a WAS 5.0 node.
 *
 * The instance data is set from the WebSphere setupCMDLine.bat/sh
 * script, the kweagent configuration file and the deployment manager
 * connection settings supplied by the subclasses.
 */
public abstract class KWEWAS5BootStrapBase {

	/**
	 * True only when os.arch ends in "390" and os.name is "z/OS" or "OS/390".
	 */
	public static boolean IS_OS390 = (System.getProperty("os.arch")).endsWith("390") &&
		((System.getProperty("os.name")).equals("z/OS") || (System.getProperty("os.name")).equals("OS/390"));

	private static Logger logger =
		Logger.getLogger("com.rallanix.kwe.was5.KWEWAS5BootStrapBase");

	//	Ordinary WAS related member variables
	protected String wasHome;
	protected String wasConfigHome; //	INSTANCE_ROOT
	protected String wasNode;
	protected String wasCell;

	//	JMX client connection member variables.
	protected AdminClient adminClient = null;

	protected String wasInstallRoot = null ;
	protected String wasInstanceRoot = null ;
	protected String dMgrNodeName;
	protected String dMgrPort;
	protected String dMgrConnType;

	//	RMI host and port of the deployment manager.
	protected String dMgrRMIHostName;
	protected String dMgrRMIPortNumber;

	protected String serverNameForBase;
	protected String deploymentType;
	protected boolean isBase = false;

	//	Cached server config data.

	protected static IKWEWAS5Config config = null;
	protected static HashMap serverList = null;

	private Document agentConfigXmlFile = null;

	//	No-arg constructor.
	KWEWAS5BootStrapBase() {
	}

	/**
	 * Build a list of server configuration entries.  Whether the server
	 * is active or not is not part of the test.  This only takes into
	 * account configuration objects as found with the config implementation.
	 */

	protected void buildServerList()
	{
		KWEWAS5ServerEntry server = null;
		String serverName = null;
		String stdoutFileName = null;
		String stderrFileName = null;
		String serverType = null;

		serverList = new HashMap() ;

		//	Retrieve the list of servers from the in-memory representation of active config.

		HashMap serverNames = null;

		try
		{
			// If getServers throws, serverList keeps the empty map created above. The map is
			// static, so all instances share it.
			serverList = config.getServers();
		}
		catch (Exception e)
		{
			
			logger.error ( "e exception in buildServerList -> getServers" , e ) ;

		}

	}

	public String getCellName()
	{
		return wasCell;
	}

	public String getNodeName()
	{
		return wasNode;
	}

	public String getDMgrConnType()
	{
		return dMgrConnType;
	}

	public String getDMgrNodeName()
	{
		return dMgrNodeName;
	}

	public String getDMgrPort()
	{
		return dMgrPort;
	}

	public AdminClient getAdminClient()
	{
		return adminClient;
	}

	public void invalidateServerList()
	{
		serverList = null;
	}
	public KWEWAS5ServerEntry getServerEntry(String serverName)
	{
		KWEWAS5ServerEntry returnEntry = null;

		// Requires buildServerList to have run since the last invalidateServerList; returns null
		// for an unknown server name.
		returnEntry = (KWEWAS5ServerEntry)serverList.get(serverName);

		return returnEntry;
	}


	public String getDeploymentType()
	{
		return deploymentType;
	}


	/*
	 * Reads the setup script, then the wsadmin properties from the
	 * repository, falling back to the wsadmin properties file when the
	 * repository supplied no deployment manager settings.
	 */

	protected void getWASEnv()
	{
		getEnvVariablesFromSetupScript(wasInstallRoot,wasInstanceRoot);

		getWSADMINPropertiesFromRepository();

		// The wsadmin properties file is consulted only when the repository set none of the three
		// deployment manager values.
		if ( dMgrConnType == null && dMgrNodeName == null && dMgrPort == null )
		{
		    getWSADMINProperties(wasConfigHome);
		}
	}


	protected abstract void getWSADMINPropertiesFromRepository() ;

	protected abstract void getWSADMINProperties(String ConfigHome);

	/*
	 *	setupSOAPConfigURLSystemProperty sets the value of com.ibm.SOAP.ConfigURL system property.
	 */
	protected void setupSOAPConfigURLSystemProperty(String _soapPropsFileName)
	{
	    logger.debug("> setupSOAPConfigURLSystemProperty");

	    if ( (_soapPropsFileName != null) && (_soapPropsFileName.length() > 0) )
	    {
	        File soapPropsFile = new File(_soapPropsFileName);
	        // The system property is set only when the file is readable; otherwise any previous
	        // value stays.
	        if ( soapPropsFile.canRead() )
	        {
	            System.setProperty("com.ibm.SOAP.ConfigURL","file:///"+_soapPropsFileName);
	            logger.debug( "i com.ibm.SOAP.ConfigURL is set to ["+System.getProperty("com.ibm.SOAP.ConfigURL")+"]");
	        }
	        else
	        {
	            logger.error("can not read file: " + _soapPropsFileName);
	            logger.error("com.ibm.SOAP.ConfigURL system property is not set");
	        }
	    }
	    else
	    {
	        logger.error("Invalid SOAP Client Props filename, com.ibm.SOAP.ConfigURL system property is not set");
	    }

	    logger.debug("< setupSOAPConfigURLSystemProperty");
	}

	protected String createSOAPClientPropsFile(String _ras1FileName, String _serverId, String _serverPassword )
	{
	    logger.debug("> createSOAPClientPropsFile");

	    // The directory of the RAS1 file is where the client props file goes, e.g.
	    // "/var/kwe/logs/a.ras1" gives "/var/kwe/logs"; with no separator the current directory
	    // "." is used.
	    int dotPos = _ras1FileName.lastIndexOf(File.separator);
	    String dirName = ".";

	    if ( dotPos != -1 )
	        dirName = _ras1FileName.substring(0, dotPos);

	    String kweSoapClientFileName = null;

	    String wasHomeDir = getWasHome();
	    String agentId = getAgentConfigParm("AgentID");
	    try
	    {
	        Properties props = new Properties();
			
			// The WAS soap.client.props file is the base; the security settings below replace any
			// values it holds.
			FileInputStream fis = new FileInputStream(wasHomeDir+File.separator+"properties"+File.separator+"soap.client.props"); 
	        
	        try {
	            props.load(fis);
	        } finally {
	            fis.close();
	        }

	        props.setProperty("com.ibm.SOAP.securityEnabled", "true");
	        props.setProperty("com.ibm.SOAP.loginUserid", _serverId );
	        props.setProperty("com.ibm.SOAP.loginPassword", _serverPassword);

	        logger.info("serverId and serverPassword from the activeUserRegistry will be used to authenticate the kweagent to WAS security infrastructrue.");

	        // With AgentID "A1" the file is "A1.kweclient.soap.props"; with a missing or empty
	        // AgentID it is "kweclient.soap.props".
	        if ( agentId != null && agentId.length() > 0 )
	            kweSoapClientFileName = dirName + File.separator + agentId + "." + "kweclient.soap.props";
	        else
	            kweSoapClientFileName = dirName + File.separator + "kweclient.soap.props";

	        File kweSoapClientFile = new File ( kweSoapClientFileName );
	        FileOutputStream fos = new FileOutputStream(kweSoapClientFile);
	        try {
	            props.store(fos,null);
	        } finally {
	            fos.close();
	        }
	    }
	    catch (IOException e)
	    {
	        logger.error("can not create a soap client property file.", e);
	        logger.debug("e createSOAPClientPropsFile - failed");
	        // A null return means no file was written; setupSOAPConfigURLSystemProperty then
	        // leaves com.ibm.SOAP.ConfigURL unset.
	        kweSoapClientFileName = null;
	    }

	    logger.debug("< createSOAPClientPropsFile"); 	        

	    return kweSoapClientFileName;
	}

	protected String getAgentConfigParm(String _attrName)
	{
	    logger.debug("> getAgentConfigParm");

	    String parmValue = null;

	    // The agent configuration file is parsed on first use only; after a failed parse it is
	    // tried again on each call.
	    if ( agentConfigXmlFile == null )
	        parseAgentConfigFile();        

	    if ( agentConfigXmlFile != null )
	    {
	        Element rootElement = agentConfigXmlFile.getDocumentElement();

	        if ( _attrName != null )
	        {
	            // DOM returns an empty string, not null, when the root element has no such
	            // attribute.
	            parmValue = rootElement.getAttribute(_attrName);
	            logger.debug("i AttributeName = ["+_attrName+"]" + " Value = ["+parmValue+"]");
	        }
	    }

	    logger.debug("< getAgentConfigParm");

	    return parmValue;
	}

	private void parseAgentConfigFile()
	{
	    logger.debug("> parseAgentConfigFile");

	    // The configuration file path comes from the candle.kweagent.config.file system property.
	    String agentConfigFile = System.getProperty("candle.kweagent.config.file");

	    DOMParser parser = new DOMParser(); 
	    try
	    {
	        //	Do not resolve external entities or DTDs.
	        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        FileInputStream fin = new FileInputStream(agentConfigFile);
	        try {
	            InputSource is = new InputSource(fin);
	            parser.parse(is);
	        } finally {
	            fin.close();
	        }
	        agentConfigXmlFile = parser.getDocument();
	    }
	    catch (Exception e)
	    {
	        logger.error("can not parse kweagent configuration file.", e);
	        agentConfigXmlFile = null;
	    }

	    parser = null;
	    logger.debug("< parseAgentConfigFile");
	}

	protected abstract String getWasHome();

	//	Reads WAS_CELL, WAS_HOME and WAS_NODE from the setup script
	//	in the bin directory of the WebSphere instance or installation.

	protected void getEnvVariablesFromSetupScript( String wasHomePath, String wasInstancePath )
	{
		//If no WAS_INSTANCE_ROOT then use WAS_HOME
		if (wasInstancePath == null || wasInstancePath.trim().equals("") || wasInstancePath.equals(wasHomePath)) {
			// The instance path is used only when it is non-blank and differs from the install
			// path.
			getEnvVariablesFromSetupScript(wasHomePath);
		} else {
			getEnvVariablesFromSetupScript(wasInstancePath);
		}
	}

	protected void getEnvVariablesFromSetupScript(String wasInstancePath)
	{
		boolean gotHOME = false;
		boolean gotNODE = false;
		boolean gotCELL = false;
		String inputString = null;
		FileReader setUpScript = null;
		boolean isWindows = false;

		try {
			FileInputStream setUpScriptFIS = null;
			if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS")!=-1)
			{
				// The path is joined to "bin" with no separator, so wasInstancePath must already
				// end with one, e.g. "/opt/was/" gives "/opt/was/bin/setupCmdLine.sh".
				setUpScriptFIS = new FileInputStream(wasInstancePath+"bin"+File.separator+"setupCMDLine.bat");
				isWindows = true;
			}
			else
			{
				setUpScriptFIS = new FileInputStream(wasInstancePath+"bin"+File.separator+"setupCmdLine.sh");
			}


			InputStreamReader ISR = null;

			if (IS_OS390)
			{
				// On z/OS or OS/390 the script is read in the EBCDIC code page Cp1047; elsewhere
				// the platform default charset is used.
				ISR = new InputStreamReader(setUpScriptFIS,"Cp1047");
			}
			else
			{
				ISR = new InputStreamReader(setUpScriptFIS);
			}

			BufferedReader br = new BufferedReader(ISR);
			try {
			// Reading stops as soon as WAS_HOME, WAS_CELL and WAS_NODE have all been seen, so
			// later definitions in the script are not read.
			while (  (((inputString = br.readLine()) != null)) && !(gotHOME & gotCELL & gotNODE) )
			{
				inputString = inputString.trim();

				// Lines under 10 characters are skipped, which also keeps the substring(0, 3)
				// remark check below within bounds.
				if (inputString.length() < 10) continue;// skip if there are less than 10 characters

				if (isWindows)
				{
					String PossibleRemark = inputString.substring(0, 3).toUpperCase();
					if  (PossibleRemark.equals("REM"))
						continue ;
				} else	{
					if (inputString.startsWith("#")) continue;
				}

				// Everything before the first "WAS" is dropped, so "SET WAS_CELL=c1" or "export
				// WAS_CELL=c1" both become "WAS_CELL=c1".
				int StartLocation =	inputString.indexOf("WAS") ;
				if (StartLocation >= 0)	{
					inputString = inputString.substring(StartLocation) ;
					int LocationOfEqual = inputString.indexOf("=") ;
					// The name needs at least one character before '=' and the value at least one
					// after it; "WAS_CELL=" alone is ignored.
					if (LocationOfEqual > 0 && LocationOfEqual < inputString.length() - 1)	{
						String FirstToken = inputString.substring(0, LocationOfEqual).trim().toUpperCase() ;
						String SecondToken = inputString.substring(LocationOfEqual+1).trim() ;
						if (FirstToken.equals("WAS_CELL"))	{
							// Quotes become spaces and are then trimmed, so "\"cell1\"" gives
							// cell1; a quote inside the value leaves a space there.
							wasCell = SecondToken.replace('"', ' ').trim() ;
							gotCELL = true ;
							continue;
						}
						if (FirstToken.equals("WAS_HOME")) {
							wasHome = SecondToken.replace('"', ' ').trim() ;
							gotHOME = true ;
							continue;
						}
						if (FirstToken.equals("WAS_NODE"))	{
							wasNode = SecondToken.replace('"', ' ').trim() ;
							gotNODE = true ;
						}
					}
				}
			}
			} finally {
			br.close();
			ISR.close();
			setUpScriptFIS.close();
			}
		}
		catch (FileNotFoundException e)	{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// wasConfigHome is set to the scanned path even when the script could not be opened or
		// read.
		wasConfigHome = wasInstancePath;
		// Fall back to the instance path when the script did not define WAS_HOME
		if (!gotHOME)
			wasHome = wasInstancePath;
	}

	/**
	 * Test a server socket through minimal client socket establishment.
	 * Close the socket right away as all we need to test is whether a
	 * connection can be established.
	 *
	 * @param hostName String socket host IP name or address
	 * @param portNumber int socket port number
	 * @param serverName string server name
	 * @param portType string server connector type
	 * @return true if a connection could be established
	 */

	protected boolean testSocket ( String hostName, int portNumber, String serverName, String portType )
	{
		//	Return value, defaulted to false.

		boolean retValue = false;

		StringBuffer sBuff = new StringBuffer () ;

		sBuff.append ( "i Socket for " ) ;
		sBuff.append ( portType ) ;
		sBuff.append ( " connector at port " ) ;
		sBuff.append ( portNumber ) ;
		sBuff.append ( " for server " ) ;
		sBuff.append ( serverName ) ;

		try
		{
			// Any failure, including an unknown host or a refused connection, reports the
			// connector as not available.
			Socket sock = new Socket ( hostName, portNumber ) ;

			//	Could establish connection.  Status is good.
			retValue= true;

			sBuff.append ( " is ACTIVE." ) ;

			//	Close the socket to free the connection promptly.
			sock.close();
			sock = null;
		}
		catch (Exception e)
		{
			sBuff.append ( " is NOT AVAILABLE." ) ;
		}

		logger.info(sBuff.toString());

		return retValue;
	}

	/**
	 * When the preferred connector type is RMI but the deployment manager
	 * is configured for SOAP, and an RMI host/port is known, try to
	 * create an RMI admin client to the deployment manager.  On success
	 * the deployment manager host, port and connector type are switched
	 * to the RMI values.
	 */
	public void resolveDMgrJMXConnector(String preferredConnType)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("> Bootstrap:resolveDMgrJMXConnector - Admin connector type = " + preferredConnType);
		}

		String CONN_TYPE_FAILED = "i Not able to establish RMI connection with Deployment Manager. SOAP will be used even though the node agent's connector type is RMI." ;

		// preferredConnType and dMgrConnType must both be non-null here. Nothing changes unless
		// the RMI host and port are known.
		if (preferredConnType.equals("RMI") && dMgrConnType.equals("SOAP") && dMgrRMIHostName != null && dMgrRMIPortNumber != null)
		{
			try
			{
				Properties props = new Properties();
				props.setProperty("host", dMgrRMIHostName);
				props.setProperty("port", dMgrRMIPortNumber);
				props.setProperty("type", "RMI");

				AdminClient dMgrAdminClient = AdminClientFactory.createAdminClient(props);

				if (dMgrAdminClient != null)
				{
					// The deployment manager node name takes the RMI host name, so later
					// connections use the RMI endpoint.
					dMgrNodeName = dMgrRMIHostName;
					dMgrPort = dMgrRMIPortNumber;
					dMgrConnType = "RMI";
					logger.info("Admin connectory type changed to RMI from SOAP.  Host name = " + dMgrNodeName + "Port = " + dMgrPort);
				}
				else
				{
					logger.info(CONN_TYPE_FAILED);
				
				}
			}
			catch (Exception ex)
			{
				logger.info(CONN_TYPE_FAILED);
				logger.error ( ex.getMessage(), ex ) ;
				
			}
		}

		logger.debug("< Bootstrap:resolveDMgrJMXConnector");
	}


	public String getBaseAdminServerName()
	{
		return(serverNameForBase);
	}


}
