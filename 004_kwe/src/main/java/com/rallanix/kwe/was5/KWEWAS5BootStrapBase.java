package com.rallanix.kwe.was5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Shared helpers: lazy reading of the kweagent XML configuration and preparation of the SOAP
 * client configuration URL.
 */
public class KWEWAS5BootStrapBase {
	private static Logger logger= Logger.getLogger("com.rallanix.kwe.was5.KWEWAS5BootStrapBase");	
	private org.w3c.dom.Document agentConfigXmlFile = null;
	
    KWEWAS5BootStrapBase() {
    }
	
	
	/********************************************************************************/
	/* protected void setupSOAPConfigURLSystemProperty(String _soapPropsFileName)  	*/
    /*	 Requirements																*/
	/*		Set soap properties file name to com.ibm.SOAP.ConfigURL system property */
	/*		Log an error message if file not found								 	*/
	/*																				*/
	/*	Parameters																	*/
	/*  	_soapPropsFileName - contain soap client configuration file name. 		*/
	/*  																	 		*/
	/*	Return Value																*/
	/*		None																	*/
	/********************************************************************************/		
	protected void setupSOAPConfigURLSystemProperty(String _soapPropsFileName) {
	
		logger.debug( "> setupSOAPConfigURLSystemProperty" );
        if (_soapPropsFileName!=null && _soapPropsFileName.length() > 0 ) {
        	
        	//Only set the property if the file can be read, otherwise log an error
        	
        	File soapPropsFile = new File(_soapPropsFileName);
        	// A missing or unreadable file leaves the property as it was, so any earlier value is
        	// kept.
        	if(soapPropsFile.canRead()) {
        		System.setProperty("com.ibm.SOAP.ConfigURL", ("file:///" + _soapPropsFileName));
        		logger.debug("i com.ibm.SOAP.ConfigURL is set to [" + System.getProperty("com.ibm.SOAP.ConfigURL") + "]");
        	}
        	else {
        		logger.error( "can not read file: " + _soapPropsFileName );
        		logger.error( "com.ibm.SOAP.ConfigURL system property is not set" );
        	}
        } else {
        	logger.error( "Invalid SOAP Client Props filename, com.ibm.SOAP.ConfigURL system property is not set" );
        	
        }
        
        logger.debug( "< setupSOAPConfigURLSystemProperty" );
	}	
	
	/********************************************************************************/
	/* protected String createSOAPClientPropsFile(String _ras1FileName,       		*/
	/*								  	  String _serverId,		        		  	*/
	/*								      String _serverPassword) 	             	*/
    /*	 Requirements																*/
	/*		create a soap client configuration properties file for kweagent	  	 	*/
	/*																				*/
	/*	Parameters																	*/
	/*		_ras1FileName -- kweagent ras1 file name with full path				 	*/
	/*		_serverId -- SOAP login user id											*/
	/*		_serverPassword -- SOAP login password									*/
	/*																				*/
	/*	Return Value																*/
	/*		String - name of the created file, or null on failure					*/
	/********************************************************************************/
	protected String createSOAPClientPropsFile( String _ras1FileName, 
                                                 String _serverId, 
                                                 String _serverPassword ) 				
	{
		logger.debug("> createSOAPClientPropsFile");
		
		String agentId = null;
		int dotPos;
		// The new file goes in the directory of the ras1 file, or "." when the name has no
		// separator.
		dotPos = _ras1FileName.lastIndexOf( File.separator);
		 String dirName = ".";
		 if (dotPos != -1) {
		 	 dirName = _ras1FileName.substring( 0, dotPos);
		 }
		 
		// File name for kweagent's soap client config file
		String kweSoapClientFileName = null;
		 
		// WAS home directory holding the original soap client properties file
		String wasHomeDir = System.getProperty("com.rallanix.kwe.washome"); 
		 
		 
		 // File name to store the customized properties specific to kweagent
		 // If agent id attr is not in config.xml, use the default name
		 agentId = this.getAgentConfigParm("AgentID");
		 
		 
		 try {
		 	Properties props = new Properties();
		 	// load original SOAP client property file
		 	FileInputStream in = new FileInputStream(wasHomeDir + File.separator + "properties"  + File.separator +  "soap.client.props" );
		 	try {
		 		props.load( in );
		 	} finally {
		 		in.close();
		 	}
		 	
		 	// Enable SOAP security and log in with the server id and password
		 	// of the active user registry.
		 	props.setProperty("com.ibm.SOAP.securityEnabled", "true");
		 	props.setProperty("com.ibm.SOAP.loginUserid", _serverId);
		 	props.setProperty("com.ibm.SOAP.loginPassword", _serverPassword);
		 	
		 	logger.info("serverId and serverPassword from the activeUserRegistry will be used to authenticate the kweagent to WAS security infrastructrue.");

		 	// A non-empty AgentID prefixes the name. For example, AgentID A1 gives
		 	// A1.kweclient.soap.props, so agents sharing a directory get separate files.
		 	if (agentId != null && agentId.length() > 0) {
		 		kweSoapClientFileName = dirName + File.separator + agentId + "." + "kweclient.soap.props"; 
		 	} else {
		 		kweSoapClientFileName = dirName + File.separator + "kweclient.soap.props"; 		 		 		
		 	}
		 	
		    File kweSoapClientFile = new File(kweSoapClientFileName );
		    // null comment so no comment line is saved
		    FileOutputStream out = new FileOutputStream( kweSoapClientFile );
		    try {
		    	props.store( out, null);
		    } finally {
		    	out.close();
		    }
		 			 	
		 }catch ( IOException e ) {			
		 	logger.error( "can not create a soap client property file.", (Throwable)e );
	        logger.debug( "e createSOAPClientPropsFile - failed");
	        // A null return makes setupSOAPConfigURLSystemProperty log an error and leave the
	        // property unset.
	        kweSoapClientFileName = null;
		 }
	 		
		logger.debug("< createSOAPClientPropsFile");
		return kweSoapClientFileName;
		
	}
		
	/********************************************************************************/
	/* protected String getAgentConfigParm(String _attrName)          	 			*/
    /*	 Requirements																*/
	/*		parse kweagent configuration file for the value of given attribute	  	*/
	/*																			  	*/
	/*  Parameters																 	*/
	/*		_attrName - attribute name of kweagent's root element of XML file	 	*/
	/*																			  	*/
	/*	Return Value																*/
	/*		String - value of the attribute										 	*/
	/********************************************************************************/
	protected String getAgentConfigParm(String _attrName) {
	
		logger.debug("> getAgentConfigParm");
		String parmValue = null;
		
		// The file is parsed at most once when parsing succeeds. After a failure, every call tries
		// to parse it again.
		if (agentConfigXmlFile == null) {
			this.parseAgentConfigFile();	
		}	
		
		if (agentConfigXmlFile != null) {
			org.w3c.dom.Element rootElement = agentConfigXmlFile.getDocumentElement();
			if (_attrName != null) {
				// Per the DOM standard, a missing attribute gives an empty string, not null.
				// Callers therefore test the length as well. Null comes back only when the file
				// could not be parsed or the name is null.
				parmValue = rootElement.getAttribute(_attrName);
				logger.debug("i AttributeName = [" + _attrName + "] Value = [" + parmValue + "]");				
			} 
		}
		logger.debug("< getAgentConfigParm");
		return parmValue;			
	}
	
	/********************************************************************************/
	/* private void parseAgentConfigFile()									 		*/
    /*	 Requirements																*/
	/*		parse and save XML DOM for kweagent configuration file 				 	*/
	/*																				*/
	/*	Parameters																	*/
	/*		None																	*/
	/*																				*/
	/*	Return Value																*/
	/*		None																	*/
	/********************************************************************************/
	private void parseAgentConfigFile() {
	
		logger.debug("> parseAgentConfigFile");
		
        // When candle.kweagent.config.file is unset, opening the stream throws. The catch below
        // logs it and leaves the document null.
        String agentConfigFile = System.getProperty("candle.kweagent.config.file");
		org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
				
		InputSource is;
		try {			
			// do not resolve external entities or DTDs
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			java.io.InputStream fis = new java.io.FileInputStream(agentConfigFile);
			is = new InputSource(fis);
			parser.parse(is);
			agentConfigXmlFile = parser.getDocument();			
		}
		catch (Exception e) { 
			logger.error("can not parse kweagent configuration file.", (Throwable)e);
			agentConfigXmlFile = null;			
		}

		logger.debug("< parseAgentConfigFile");
	}
	
}
