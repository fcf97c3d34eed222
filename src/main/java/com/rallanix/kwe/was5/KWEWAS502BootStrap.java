package com.rallanix.kwe.was5;

import com.ibm.etools.encoders.EncoderDecoderRegistry;
import com.ibm.websphere.models.config.ipc.EndPoint;
import com.ibm.websphere.models.config.security.Security;
import com.ibm.websphere.models.config.security.UserRegistry;
import com.ibm.websphere.models.config.serverindex.NamedEndPoint;
import com.ibm.websphere.models.config.serverindex.ServerEntry;
import com.ibm.websphere.models.config.serverindex.ServerIndex;
import com.ibm.websphere.models.config.topology.cell.Cell;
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
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Bootstrap functionality shared by both 5.0.1 and 5.0.2
 */
public class KWEWAS502BootStrap extends KWEWAS5BootStrapBase implements
		KWEPMIConstants, KWEPMICanonicalNames, IKWEWAS5BootStrap {
	private static Logger logger =

	Logger.getLogger("com.rallanix.kwe.was5.KWEWAS502BootStrap");

	private String shortCellName;

	private static KWEWAS502BootStrap kwe5BootStrap = null;

	private HashMap variableMap = null;

	private boolean isUsingCellMgr = true;

	private boolean isGlobalSecurityOn = false;

	private String serverId = null;

	private String password = null;

	private String realm = null;

	private String soapPropsFileName = null;

	/**
	 * Return reference to IKWEWAS5Config implementor
	 *
	 * @return IKWEWAS5Config
	 */
	public IKWEWAS5Config getWASConfig() {
		// Built on first use from the config directory under wasConfigHome, for this cell and
		// node.
		if (config == null) {
			config = KWEWAS502Config.getKWE5Config(wasConfigHome + "/config",
					wasCell, wasNode);
		}

		return config;
	}

	/**
	 * Calls IKWEWAS5Config instantiator.
	 *
	 * @throws Exception
	 */
	private void getConfigProxy() throws Exception {
		// Replaces any existing config object unconditionally, unlike getWASConfig.
		config = KWEWAS502Config.getKWE5Config(wasConfigHome + "/config",
				wasCell, wasNode);
	}

	/**
	 * Breaks out the wsadmin.properties file into components
	 *
	 * @param wasInstallRoot
	 *            path to WAS install
	 */
	protected void getWSADMINProperties(String wasInstallRoot) {
		if (logger.isDebugEnabled()) {
			logger.debug("> getWSADMINProperties.  wasInstallRoot = "
					+ wasInstallRoot);
		}

		Properties wsadminProperties = new Properties();
		File adminPropsFile = new File(wasConfigHome + File.separator
				+ "properties" + File.separator + "wsadmin.properties");

		try {
			// A missing or unreadable file is only printed; the defaults below then apply.
			FileInputStream adminPropsStream = new FileInputStream(adminPropsFile);
			try {
				wsadminProperties.load(adminPropsStream);
			} finally {
				adminPropsStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Defaults: SOAP connection type on port 8880.
		dMgrConnType = wsadminProperties.getProperty(
				"com.ibm.ws.scripting.connectionType", "SOAP");
		dMgrPort = wsadminProperties.getProperty("com.ibm.ws.scripting.port",
				"8880");

		String localHostName = null;
		// Without a host entry, dMgrNodeName becomes null, because localHostName is still null
		// here.
		dMgrNodeName = wsadminProperties.getProperty(
				"com.ibm.ws.scripting.host", localHostName);
		// "localhost" is replaced by this machine's short host name, e.g. "host1.dept.local" gives
		// "host1".
		if ("localhost".equals(dMgrNodeName)) {
			try {
				localHostName = InetAddress.getLocalHost().getHostName();

				int dotPos;
				// Only a dot after the first character cuts the name, so a leading dot leaves it
				// whole.
				if ((dotPos = localHostName.indexOf('.')) > 0) {
					localHostName = localHostName.substring(0, dotPos);
				}
			} catch (UnknownHostException e) {
				// If the local host cannot be resolved, the name stays "localhost".
				localHostName = "localhost";
			}
			dMgrNodeName = localHostName;
		}

		logger.debug("< getWSADMINProperties");
	}

	/**
	 * Constructor
	 *
	 * @param wasInstallRoot
	 * @param wasInstanceRoot
	 */
	private KWEWAS502BootStrap(String wasInstallRoot, String wasInstanceRoot) {
		this.wasInstallRoot = wasInstallRoot;
		this.wasInstanceRoot = wasInstanceRoot;
	}

	/**
	 *
	 * Returns the bootstrap instance, creating it on first use. The
	 * configuration repository is interrogated for deployment type and short
	 * cell name, and the SOAP client properties are set up.
	 *
	 * @return KWEWAS502BootStrap implementation of KWEWAS5BootStrapBase
	 *
	 * @throws Exception
	 */
	public static KWEWAS502BootStrap getKWE5BootStrap(String wasInstallRoot,
			String wasInstanceRoot, String ras1FileName) throws Exception {
		String tempRoot = null;

		// Only the first call builds the instance; later calls return it and ignore their
		// arguments, including a different ras1FileName.
		if (kwe5BootStrap == null) {
			kwe5BootStrap = new KWEWAS502BootStrap(wasInstallRoot,
					wasInstanceRoot);
			// Repository failures here are logged and swallowed, so deploymentType and
			// shortCellName may stay unset while the SOAP setup and config proxy below still run.
			try {
				kwe5BootStrap.getWASEnv();
				kwe5BootStrap.getWASDeploymentType();
				kwe5BootStrap.getWASShortCellName();
			} catch (Exception e) {
				logger.error(
						"e Exception in getKWE5BootStrap() Repository access", e);

				logger.error("e attempting to continue");
			}

			kwe5BootStrap.setupKWESOAPPropFile(ras1FileName);

			kwe5BootStrap.getConfigProxy();
		}

		return kwe5BootStrap;
	}

	/**
	 * Lazy HashMap of servers
	 *
	 * @return servers - Server list
	 */
	public HashMap getServers() {
		// The list is built on the first call only, through the shared instance rather than this
		// one.
		if (serverList == null) {
			kwe5BootStrap.buildServerList();
		}
		return serverList;
	}

	public String getShortCellName() {
		return shortCellName;
	}

	/**
	 * Reads the cell type from cell.xml into the deployment type.
	 *
	 * @throws Exception
	 */
	private void getWASDeploymentType() throws Exception {
		StringBuffer SBInstallRoot = new StringBuffer(wasConfigHome);
		// Avoids a doubled separator, e.g. "/opt/was" and "/opt/was/" both give "/opt/was/config".
		// An empty wasConfigHome throws here.
		if (SBInstallRoot.charAt(SBInstallRoot.length() - 1) != File.separatorChar) {
			SBInstallRoot.append(File.separatorChar);
		}
		Repository repository = new RepositoryImpl(SBInstallRoot.toString()
				+ "config", wasCell, "", "");

		Resource resource = repository.getConfigRoot().getResource(
				0, "cell.xml");

		if (resource != null) {
			EList elist = resource.getContents();
			if (elist != null && !elist.isEmpty()) {
				Cell cell = (Cell) elist.get(0);
				// Stored trimmed and upper-cased so later checks compare one spelling; left
				// unchanged if cell.xml is missing or empty.
				deploymentType = cell.getCellType().getName().trim()
						.toUpperCase();
			}
		}

	}

	/**
	 * Fetches short name of WAS cell
	 *
	 * @throws Exception
	 */
	private void getWASShortCellName() throws Exception {
		StringBuffer SBInstallRoot = new StringBuffer(wasConfigHome);
		// Same path rule as getWASDeploymentType; an empty wasConfigHome throws here.
		if (SBInstallRoot.charAt(SBInstallRoot.length() - 1) != File.separatorChar) {
			SBInstallRoot.append(File.separatorChar);
		}

		Repository repository = new RepositoryImpl(SBInstallRoot.toString()
				+ "config", wasCell, "", "");

		Resource resource = repository.getConfigRoot().getResource(
				0, "cell.xml");

		if (resource != null) {
			EList elist = resource.getContents();
			if (elist != null && !elist.isEmpty()) {
				Cell cell = (Cell) elist.get(0);

				// getShortName is looked up reflectively; cells without it
				// leave the short name unset
				try {
					// A null parameter list selects the no-argument method. Any failure leaves
					// shortCellName null.
					Method getShortNameMethod = cell.getClass().getMethod(
							"getShortName", null);
					shortCellName = (String) getShortNameMethod.invoke(cell);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * @throws Exception
	 */
	private void getWASSecurityInfo() throws Exception {
		logger.debug("> getWASSecurityInfo");
		// This path gets no trailing separator check, unlike the cell.xml reads.
		Repository repository = new RepositoryImpl(wasConfigHome
				+ File.separator + "config", wasCell, "", "");
		Resource resource = repository.getConfigRoot().getResource(
				0, "security.xml");

		if (resource != null) {
			EList elist = resource.getContents();
			if (elist != null && !elist.isEmpty()) {
				Security security = (Security) elist.get(0);
				// Realm, server id and password are filled only when security is enabled, and stay
				// null otherwise.
				if (security.isEnabled()) {
					isGlobalSecurityOn = true;
					UserRegistry userRegistry = security
							.getActiveUserRegistry();
					realm = userRegistry.getRealm();
					serverId = userRegistry.getServerId();
					// The server password is stored after passing through the default encoder, not
					// as read.
					password = EncoderDecoderRegistry.getDefaultRegistry()
							.getDefaultEncoderDecoder().encode(
									userRegistry.getServerPassword());
				}
			}
		}

		logger.debug("< getWASSecurityInfo");
		return;
	}

	/**
	 * @param ras1FileName
	 */
	private void setupKWESASPropFile(String ras1FileName) {
		logger.debug("> setupKWESASPropFile");

		// The location of kwext WAS client file
		int dotPos = ras1FileName.lastIndexOf(File.separator);
		String dirName = ".";
		if (dotPos != -1) {
			dirName = ras1FileName.substring(0, dotPos);
		}
		String kweSASClientFileName = dirName + File.separator
				+ "kweclient.sas.props";
		String kweSASClientFileURL = "file://" + kweSASClientFileName;

		// The user specified file URLs
		String CORBAConfigURL = System
				.getProperty("com.ibm.CORBA.ConfigURL");
		if (CORBAConfigURL == null) {
			CORBAConfigURL = kweSASClientFileURL;
		}
		String SOAPConfigURL = System.getProperty("com.ibm.SOAP.ConfigURL");
		if (SOAPConfigURL == null) {
			SOAPConfigURL = kweSASClientFileURL;
		}

		// If neither config URL points elsewhere, we'll do the following:
		// 1. If security is on, we'll create a client sas properties
		// file in the same directory as the RAS1 file, based on WAS'
		// sas.client.props, that points to a WAS-supported
		// userid/password in order to access the configuration data.
		// 2. Point com.ibm.CORBA.ConfigURL and com.ibm.SOAP.ConfigURL
		// which are used by WAS to load
		// sas.client.props and soap.client.props respectively to the client
		// props file we created.
		boolean CreateKweSASClientFile = (CORBAConfigURL
				.equalsIgnoreCase(kweSASClientFileURL) && SOAPConfigURL
				.equalsIgnoreCase(kweSASClientFileURL));

		if (isGlobalSecurityOn && CreateKweSASClientFile) {
			try {
				// load sas.client.props and override the login settings
				Properties props = new Properties();
				props.load(new FileInputStream(wasConfigHome + File.separator
						+ "properties" + File.separator + "sas.client.props"));
				props.setProperty("com.ibm.CORBA.loginSource", "properties");
				props.setProperty("com.ibm.CORBA.loginUserid", serverId);
				props.setProperty("com.ibm.CORBA.loginPassword", password);
				String principalName = realm + "/" + serverId;
				props.setProperty("com.ibm.CORBA.principalName", principalName);
				props.setProperty("com.ibm.SOAP.loginUserid", serverId);
				props.setProperty("com.ibm.SOAP.loginPassword", password);

				// Create a client properties file
				File kweSASClientFile = new File(kweSASClientFileName);
				props.store(new FileOutputStream(kweSASClientFile), new Date()
						.toString());

				// Point wsadmin to this file
				System.setProperty("com.ibm.CORBA.ConfigURL",
						kweSASClientFileURL);
				System.setProperty("com.ibm.SOAP.ConfigURL",
						kweSASClientFileURL);
			} catch (IOException e) {
				logger.error("e setupKWESASPropFile", e);
				logger.debug("< setupKWESASPropFile - failed");
			}
		}

		logger.debug("< setupKWESASPropFile");
	}

	private String getNodeAgentServerId() {
		// Need a method to get this from security.xml
		return "temp";
	}

	private String getNodeAgentPassword() {
		// Need a method to get this from security.xml
		return "temp";
	}

	/**
	 * String representation
	 *
	 * @return
	 */
	public String toString() {
		String newLine = System.getProperty("line.separator");
		StringBuffer result = new StringBuffer();
		result.append("Deployment Type: ").append(deploymentType).append(
				newLine);

		return result.toString();
	}

	/**
	 * This method attempts to find a SOAP client properties file if one exists.
	 * If we can not find one, we will try to create one based on the WAS
	 * security file if global security is on.
	 *
	 * @param _ras1FileName
	 *            Trace file name
	 */
	private void setupKWESOAPPropFile(String _ras1FileName) {
		logger.debug("> setupKWESOAPPropFile");

		// If running on z/OS, the SOAP client properties will be supplied
		if (IS_OS390) {
			// On z/OS the file name comes only from this system property, never from the agent
			// configuration.
			soapPropsFileName = System.getProperty("candle.kwwagent.soap.props");
		} else {
			soapPropsFileName = getAgentConfigParm("SOAPClientProps");
		}

		// A blank name counts as unset, as does null.
		if ((soapPropsFileName == null) || (soapPropsFileName.trim().length() <= 0)) {
			// If global security is on, we need to create a WAS soap client
			// file.
			try {
				// The SOAP client file is derived from security.xml only when global security is
				// on; otherwise no config URL property is set.
				getWASSecurityInfo();
				if (isGlobalSecurityOn) {
					soapPropsFileName = createSOAPClientPropsFile(_ras1FileName,
							serverId, password);
					setupSOAPConfigURLSystemProperty(soapPropsFileName);
				}
			} catch (Exception e) {
				logger.warn("Can not parse WAS security.xml.");
				logger
						.warn("com.ibm.SOAP.ConfigURL system property will not be set.");
				logger
						.warn("If WAS global security is on, please specify a soap property file in kweagent's configuration file or grant read access for WAS configuration repository  to the userid that starts the kweagent.");
			}
		} else {
			// A configured file is used as given, and security.xml is not read.
			setupSOAPConfigURLSystemProperty(soapPropsFileName);
		}

		logger.debug("< setupKWESOAPPropFile");
	}

	/**
	 * Reads the admin server (Base) or deployment manager (ND) connector
	 * settings from the configuration repository.
	 */
	protected void getWSADMINPropertiesFromRepository() {
		logger.debug("> getWSADMINPropertiesFromRepository");
		final String configRoot = wasConfigHome + File.separator + "config";

		try {
			getWASDeploymentType();
			EList elist = null;
			String serverName = null;

			int defaultSOAPport = 0;
			boolean bFoundSOAPConnector = false;
			boolean bFoundRMIConnector = false;
			boolean bFoundDMgr = false;
			int numServers = 0;

			// A null deploymentType (cell.xml missing or empty) throws here and lands in the catch
			// below, which clears the connection fields.
			if (deploymentType.equalsIgnoreCase("STANDALONE")) {
				isBase = true;
				RepositoryImpl repositoryImpl = new RepositoryImpl(configRoot,
						wasCell, wasNode, null);
				Resource resource = repositoryImpl.getConfigRoot().getResource(
						3, "serverindex.xml");

				if (resource != null) {
					EList reselist = resource.getContents();
					if (reselist != null && !reselist.isEmpty()) {
						ServerIndex serverindex = (ServerIndex) reselist.get(0);
						elist = serverindex.getServerEntries();
						numServers = elist.size();
					}
				}

				// Base: every server entry is scanned in order, and the first one whose probed
				// endpoint answers becomes serverNameForBase.
				for (int j = 0; j < numServers; j++) {
					ServerEntry serverentry = (ServerEntry) elist.get(j);
					serverName = serverentry.getServerName();
					EList endPoints = serverentry.getSpecialEndpoints();

					for (int i = 0; i < endPoints.size(); i++) {
						NamedEndPoint nep = (NamedEndPoint) endPoints.get(i);
						EndPoint anEndPoint = nep.getEndPoint();

						if (nep.getEndPointName().equals(
								"SOAP_CONNECTOR_ADDRESS")) {
							if (defaultSOAPport == 0)
								defaultSOAPport = anEndPoint.getPort();

							dMgrNodeName = anEndPoint.getHost();

							dMgrConnType = "SOAP";
							dMgrPort = Integer
									.toString((int) anEndPoint.getPort());

							bFoundSOAPConnector = true;
							// Each probe overwrites bFoundDMgr, so for a server with both
							// endpoints, the one listed last decides whether the scan stops.
							bFoundDMgr = testSocket(anEndPoint.getHost(),
									anEndPoint.getPort(), serverentry
											.getServerName(), "SOAP");
							logEndPointInfo("SOAP", anEndPoint, serverName);
						} else if (nep.getEndPointName().equals(
								"BOOTSTRAP_ADDRESS")) {
							dMgrRMIHostName = anEndPoint.getHost();
							dMgrRMIPortNumber = Integer.toString((int) anEndPoint
									.getPort());

							bFoundRMIConnector = true;
							bFoundDMgr = testSocket(anEndPoint.getHost(),
									anEndPoint.getPort(), serverentry
											.getServerName(), "RMI");
							logEndPointInfo("RMI", anEndPoint, serverName);
						}

					}

					// The found flags carry over between servers, so the RMI fallback applies only
					// if no server scanned so far had a SOAP connector.
					if (bFoundSOAPConnector == false && bFoundRMIConnector) {
						dMgrNodeName = dMgrRMIHostName;
						dMgrConnType = "RMI";
						dMgrPort = dMgrRMIPortNumber;
					}

					// If no server answers, the dMgr fields keep the endpoints of the last server
					// scanned and serverNameForBase is left unset.
					if (bFoundDMgr) {
						serverNameForBase = serverName;
						break;
					}
				}
			} else {
				// Look through the nodes to find dmgr (ND)
				File allNodes[] = null;
				String nodesDirName = configRoot + File.separator + "cells"
						+ File.separator + wasCell + File.separator + "nodes";
				File nodesDir = new File(nodesDirName);
				// Only subdirectories count as nodes; listFiles returns null when the nodes
				// directory is missing, and then no node is searched.
				allNodes = nodesDir.listFiles(new FileFilter() {
					public boolean accept(File dirOnly) {
						return dirOnly.isDirectory();
					}
				});

				if (allNodes != null && allNodes.length > 0) {
					for (int i = 0; i < allNodes.length; i++) {
						RepositoryImpl repositoryImpl = new RepositoryImpl(
								configRoot, wasCell, allNodes[i].getName(),
								null);
						Resource resource = repositoryImpl.getConfigRoot()
								.getResource(
										3,
										"serverindex.xml");
						if (resource != null) {
							EList reselist = resource.getContents();
							if (reselist != null && !reselist.isEmpty()) {
								ServerIndex serverindex = (ServerIndex) reselist
										.get(0);
								elist = serverindex.getServerEntries();
								numServers = elist.size();
							}
						}

						loop: for (int j = 0; j < numServers; j++) {
							ServerEntry serverentry = (ServerEntry) elist
									.get(j);
							String serverType = serverentry.getServerType();

							// A server entry with no type is treated as the deployment manager. No
							// socket test is made here, unlike the Base path.
							if (serverType == null
									|| serverType
											.equals("DEPLOYMENT_MANAGER")) {
								bFoundDMgr = true;
								serverName = serverentry.getServerName();
								EList endPoints = serverentry
										.getSpecialEndpoints();

								for (int k = 0; k < endPoints.size(); k++) {
									NamedEndPoint nep = (NamedEndPoint) endPoints
											.get(k);
									EndPoint anEndPoint = nep.getEndPoint();

									if (nep.getEndPointName().equals(
											"SOAP_CONNECTOR_ADDRESS")) {
										dMgrNodeName = anEndPoint.getHost();

										dMgrConnType = "SOAP";
										dMgrPort = Integer.toString((int) anEndPoint
												.getPort());

										bFoundSOAPConnector = true;
										logEndPointInfo("SOAP", anEndPoint,
												serverName);
									} else if (nep.getEndPointName().equals(
											"BOOTSTRAP_ADDRESS")) {
										dMgrRMIHostName = anEndPoint.getHost();
										dMgrRMIPortNumber = Integer.toString((int) anEndPoint
												.getPort());

										bFoundRMIConnector = true;
										logEndPointInfo("RMI", anEndPoint,
												serverName);
									}
								}

								if (bFoundSOAPConnector == false
										&& bFoundRMIConnector) {
									dMgrNodeName = dMgrRMIHostName;
									dMgrConnType = "RMI";
									dMgrPort = dMgrRMIPortNumber;
								}
								// The first deployment manager entry wins, and its node ends the
								// node scan as well.
								break loop;
							}
						}

						if (bFoundDMgr)
							break;
					}
				}
			}

			// Reports the outcome even when nothing was found, in which case serverName is null.
			StringBuffer sBuff = new StringBuffer();
			sBuff.append(isBase ? "Admin Server (Base)"
					: "Deployment Manager (ND)").append(" (").append(
					serverName).append(") Connector type: ").append("Type = ")
					.append(dMgrConnType).append(", Host name = ").append(
							dMgrNodeName).append(", Port number = ").append(
							dMgrPort);

			logger.info(sBuff.toString());
		} catch (Exception e) {
			logger.error("Could not WAS deployment type", e);
			logger
					.debug("< getWSADMINPropertiesFromRepository with error");
			// On any failure the connection settings are cleared rather than left half-filled;
			// isBase may already be true.
			dMgrConnType = null;
			dMgrPort = null;
			dMgrNodeName = null;
			return;
		}
		logger.debug("< getWSADMINPropertiesFromRepository");
	}

	private void logEndPointInfo(String endPointType, EndPoint endPoint,
			String serverName) {

		StringBuffer sBuff = new StringBuffer();
		// Writes one info line per endpoint found, e.g. "SOAP end point for server1: HostName =
		// host1, Port = 8880".
		sBuff.append(endPointType).append(" end point for ").append(serverName)
				.append(": HostName = ").append(endPoint.getHost()).append(
						", Port = ").append(endPoint.getPort());

		logger.info(sBuff.toString());

	}

	protected String getWasHome() {
		return wasInstallRoot;
	}

}
