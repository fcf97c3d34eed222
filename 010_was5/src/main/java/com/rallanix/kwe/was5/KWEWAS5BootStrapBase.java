package com.rallanix.kwe.was5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * KWEWAS5BootStrapBase abstract root class
 *
 */
public abstract class KWEWAS5BootStrapBase {
	/** Get the logger for this class. */
	private static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEWAS5BootStrapBase");

	/** the WAS home dir - used for getting the homeDir of WS Admin */
	protected String wasHome;

	/** the WAS config home dir - used for getting config prop files */
	protected String wasConfigHome;

	/** the WAS nodeName - required for cellName operations */
	protected String wasNode;

	/** the WAS cell - used for getting the homeDir of WS Admin */
	protected String wasCell;

	/** agent configuration file */
	private Document agentConfigXmlFile = null;

	/**
	 *  Default constructor 
	 */
	KWEWAS5BootStrapBase() {
	}

	/**
	 * Set the com.ibm.SOAP.ConfigURL system property
	 * @param _soapPropsFileName String    name of soap props file
	 */
	protected void setupSOAPConfigURLSystemProperty(String _soapPropsFileName) {
		logger.debug("> setupSOAPConfigURLSystemProperty");

		if (_soapPropsFileName != null && _soapPropsFileName.length() > 0) {
			File soapPropsFile = new File(_soapPropsFileName);
			if (soapPropsFile.canRead()) {
				// The property is JVM-wide and is set only when the file is readable; otherwise it
				// keeps whatever value it already had.
				System.setProperty("com.ibm.SOAP.ConfigURL", "file:///" + _soapPropsFileName);
        		logger.debug("i com.ibm.SOAP.ConfigURL is set to [" + System.getProperty("com.ibm.SOAP.ConfigURL") + "]");
			}
			else {
				logger.error("can not read file: " + _soapPropsFileName);
				logger.error("com.ibm.SOAP.ConfigURL system property is not set");
			}
		}
		else {
			logger.error("Invalid SOAP Client Props filename, com.ibm.SOAP.ConfigURL system property is not set");
		}

		logger.debug("< setupSOAPConfigURLSystemProperty");
	}

	/**
	 * Creates a soap client properties file.
	 * @param _ras1FileName the ras1 filename.
	 * @param _serverId     the server id
	 * @param _serverPassword the server password
	 * @return the name of the soap client properties file created. null if there is an error creating the properties file.
	 */
	protected String createSOAPClientPropsFile(String _ras1FileName, String _serverId, String _serverPassword) {
		logger.debug("> createSOAPClientPropsFile");

		// Directory of the ras1 file, e.g. "/var/log/kwe.ras1" gives "/var/log"; "." when the name
		// has no separator. _ras1FileName must not be null.
		int dotPos = _ras1FileName.lastIndexOf(File.separator);
		String dirName = ".";
		if (dotPos != -1) {
			dirName = _ras1FileName.substring(0,dotPos);
		}
		
		String kweSoapClientFileName = null;
		String wasHomeDir = getWasHome();
		String agentId = getAgentConfigParm("AgentID");
		try {
			Properties props = new Properties();
			// Base settings come from <wasHome>/properties/soap.client.props; security is then
			// forced on with the given credentials.
			FileInputStream propsIn = new FileInputStream(wasHomeDir + File.separator + "properties" + File.separator + "soap.client.props");
			try {
				props.load(propsIn);
			} finally {
				propsIn.close();
			}

			props.setProperty("com.ibm.SOAP.securityEnabled", "true");
			props.setProperty("com.ibm.SOAP.loginUserid", _serverId);
			props.setProperty("com.ibm.SOAP.loginPassword", _serverPassword);

            logger.info("serverId and serverPassword from the activeUserRegistry will be used to authenticate the kweagent to WAS security infrastructrue.");

			// With AgentID "A1" the file is "/var/log/A1.kweclient.soap.props"; agents in one
			// directory without an ID write the same file.
			if (agentId != null && agentId.length()>0) {
				kweSoapClientFileName = dirName + File.separator + agentId + "." + "kweclient.soap.props";
			} else {
				kweSoapClientFileName = dirName + File.separator + "kweclient.soap.props";
			}
			File kweSoapClientFile = new File(kweSoapClientFileName);
			FileOutputStream propsOut = new FileOutputStream(kweSoapClientFile);
			try {
				props.store(propsOut, null);
			} finally {
				propsOut.close();
			}

		} catch (IOException e) {
			// Any read or write failure makes the method return null.
			logger.error("can not create a soap client property file.", e);
			logger.debug("e createSOAPClientPropsFile - failed");
			kweSoapClientFileName = null;
		}

		logger.debug("< createSOAPClientPropsFile");
		return kweSoapClientFileName;
	}

	/**
	 * Get a value from the agent configuration file.
	 * 
	 * @param _attrName the attribute name.
	 * @return attribute value. null if attribute does not exist.
	 */
	protected String getAgentConfigParm(String _attrName) {
		logger.debug("> getAgentConfigParm");
		String parmValue = null;

		// Parsed once and cached; after a failed parse the document stays null and the next call
		// parses again.
		if (agentConfigXmlFile == null) {
			parseAgentConfigFile();
		}
		
		if (agentConfigXmlFile != null) {
			Element rootElement = agentConfigXmlFile.getDocumentElement();
			if (_attrName != null) {
				// DOM returns an empty string for a missing attribute, so null here only means the
				// file could not be parsed or the name was null; callers test the length.
				parmValue = rootElement.getAttribute(_attrName);
				logger.debug("i AttributeName = [" + _attrName + "] Value = [" + parmValue + "]");			}
		}

		logger.debug("< getAgentConfigParm");
		return parmValue;
	}

	/**
	 * Parse the agent configuration file
	 */
	private void parseAgentConfigFile() {
		logger.debug("> parseAgentConfigFile");

		// An unset property makes the stream constructor throw, which is caught below like any
		// parse error and leaves the document null.
		String agentConfigFile = System.getProperty("candle.kweagent.config.file");
		DOMParser parser = new DOMParser();
		try {
			// external entities in the configuration file are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			FileInputStream fin = new FileInputStream(agentConfigFile);
			try {
				InputSource is = new InputSource(fin);
				parser.parse(is);
				agentConfigXmlFile = parser.getDocument();
			} finally {
				try {
					fin.close();
				} catch (IOException closeException) {
					logger.debug("i can not close kweagent configuration file.");
				}
			}
		} catch (Exception e)  {
			logger.error("can not parse kweagent configuration file.", e);
			agentConfigXmlFile = null;
		}
		
		parser = null;

		logger.debug("< parseAgentConfigFile");
	}

	/**
	 * Get WAS_HOME, WAS_CELL and WAS_NODE values from the setup script.
	 * @param wasHomePath the advisor WAS HOME value
	 * @param wasInstancePath the advisor WAS_INSTANCE value
	 */
	protected void getEnvVariablesFromSetupScript(String wasHomePath, String wasInstancePath) {
		// The instance path is scanned unless it is null, blank or equal to the home path.
		if (wasInstancePath == null || wasInstancePath.trim().equals("") || wasInstancePath.equals(wasHomePath)) {
			getEnvVariablesFromSetupScript(wasHomePath); 
		} else {
			getEnvVariablesFromSetupScript(wasInstancePath); 
		}		
	}

	
	
	/*
		Given the location of the main WebSphere Installation, retrieve
	    the values of several useful system environment variables from
	    the system setup file
	*/
	/**
	 * Get WAS_HOME, WAS_CELL and WAS_NODE values from the setup script.
	 * @param wasInstancePath the WAS HOME or Instance Home if profiles are enabled
	 */
	protected void getEnvVariablesFromSetupScript(String wasInstancePath) {

		boolean 	gotHOME;
		boolean		gotNODE;
		boolean		gotCELL;

		gotHOME = false;
		gotNODE	= false;
		gotCELL	= false;
		String	inputString				= null;
		FileReader	setUpScript;
		boolean		isWindows		= false;

		try {

			FileInputStream  setUpScriptFIS;
			InputStreamReader ISR;
			// Windows reads setupCMDLine.bat, other systems setupCmdLine.sh. The path is joined to
			// "bin" with no separator, so wasInstancePath must end with one, e.g. "/opt/WAS/"
			// gives "/opt/WAS/bin/setupCmdLine.sh".
			if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) {
				setUpScriptFIS = new FileInputStream (wasInstancePath + "bin" + File.separator + "setupCMDLine.bat");
				isWindows  = true;
			} else {
				setUpScriptFIS = new FileInputStream (wasInstancePath+ "bin" + File.separator + "setupCmdLine.sh");
			}
			// On os.arch "390" the script is read as EBCDIC (Cp1047); elsewhere the platform
			// default charset is used.
			if (System.getProperty("os.arch").equals("390")) {			
				ISR = new InputStreamReader (setUpScriptFIS, "Cp1047");
			} else {
				ISR = new InputStreamReader (setUpScriptFIS);
			}
			
			BufferedReader br = new BufferedReader (ISR);

			try {
			while ( (inputString = br.readLine()) != null ) {

				// Stop Iterating when gotCELL, gotHOME and gotNODE all become true
				if (gotHOME & gotCELL & gotNODE) break;
				inputString = inputString.trim();
				// Trimmed lines under 10 characters are skipped; this also keeps the
				// three-character REM check in range.
				if (inputString.length() < 10) {
					continue;
				}

				if (isWindows) {
					String PossibleRemark = inputString.substring(0,3).toUpperCase();
					if (PossibleRemark.equals("REM"))
					{
						continue;
					}
				} else {
					if (inputString.startsWith("#")) {
						continue;
					}
				}

				// Extract WAS_HOME, WAS_CELL and WAS_NODE values

				int StartLocation = inputString.indexOf("WAS");
				if (StartLocation >= 0) {

					// Text before the first "WAS" is dropped, so "set WAS_CELL=c1" and "export
					// WAS_NODE=n1" both reduce to "WAS_...=value".
					inputString = inputString.substring(StartLocation);
					int LocationOfEqual = inputString.indexOf("=");
					// An "=" at position 0 or as the last character means no name or no value, and
					// the line is ignored.
					if ((LocationOfEqual) <= 0 || (LocationOfEqual >= inputString.length()-1)) continue;

					String FirstToken = inputString.substring(0, LocationOfEqual).trim().toUpperCase();
					String SecondToken = inputString.substring(LocationOfEqual+1).trim();
					if (FirstToken.equals("WAS_CELL")) {
						// Double quotes become spaces and are then trimmed away, so "\"/opt/IBM\""
						// gives /opt/IBM. A later assignment of the same name overwrites an
						// earlier one until all three are found.
						wasCell = SecondToken.replace('\"',' ').trim();
						gotCELL = true;
					} else if (FirstToken.equals("WAS_HOME")) {
						wasHome = SecondToken.replace('\"',' ').trim();
						gotHOME = true;
					} else if (FirstToken.equals("WAS_NODE")) {
						wasNode = SecondToken.replace('\"',' ').trim();
						gotNODE = true;
					}
				}
			}
			} finally {
			br.close();
			ISR.close();
			setUpScriptFIS.close();
			}

		} catch (FileNotFoundException exception1) {

			exception1.printStackTrace();

		} catch (IOException exception) {

			exception.printStackTrace();
		}

		// wasConfigHome is always the path that was scanned; wasHome falls back to it when the
		// script has no WAS_HOME.
		wasConfigHome = wasInstancePath;
		if (!gotHOME) {
			wasHome = wasInstancePath;
		}
		
		return ;
	}

	/**
	 * To obtain the wasHome value
	 * @return String	the wasHome value
	 */
	protected abstract String getWasHome();

}
