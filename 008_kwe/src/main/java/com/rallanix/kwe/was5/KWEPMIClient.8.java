/*
 * Builds monitoring samples for a WebSphere application server from its PMI performance data, with
 * one public method each for servlets, the EJB container, transactions, object pools and EJBs.
 * Each method takes the same path: it looks up the server entry and requires its state to be
 * "STARTED", then reads the server's cached PMI configuration. If the wanted module or name is
 * absent from that configuration, it returns an empty sample. Otherwise it builds a PerfDescriptor
 * path that starts with adminConfigNodeName and the server name, and fetches that node through
 * getPmiData. It then hands the collection to a pack method, or formats the rows itself as
 * name=value pairs, each ending with the delimiter field.
 */
package com.rallanix.kwe.was5;

import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PmiClient;
import java.util.HashMap;
import org.apache.log4j.Logger;

/**
 * Implementing the constant interfaces lets their constants be used here without qualification.
 */
public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {

	/**
	 * Used only to put the sample text on its own line in the debug log.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * Heads every PerfDescriptor path built in this class, ahead of the server name.
	 */
	private String adminConfigNodeName;
	/**
	 * Ends each name=value pair that getServletSample and getEJBSample write themselves; being
	 * protected, subclasses can read or reassign it.
	 */
	protected char delimiter = '\n';
	private static Logger logger = Logger.getLogger(KWEPMIClient.class);

	/**
	 * Returns servlet PMI data at one of three scopes. A null or "Server_Level_Summary" webAppName
	 * fetches the whole webAppModule recursively and lets packServlet format it. A web application
	 * with a null servletName yields one row per servlet of that application. Naming both yields a
	 * single row for that one servlet, fetched non-recursively. An unknown server or a server that
	 * is not started throws; a name missing from the cached configuration returns an empty sample
	 * instead.
	 */
	public KWEPMISample getServletSample(String serverName, String webAppName, String servletName) throws KWEPMIException {

		logger.debug("> getServletSample");

		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
		if (serverEntry == null) {
			logger.error("e getServletSample for [" + serverName + "] " + "Wrong WAS server name");
			String[] errVars = { serverName };
			logger.debug("< getServletSample - failed");
			// An unknown server is an error, unlike an unknown module or name further on, which
			// only yields an empty sample.
			throw new KWEPMIException(2, 105, errVars);
		}

		String status = serverEntry.getState();
		// Calling equals on the literal makes a null state count as not started, instead of
		// throwing.
		if (!"STARTED".equals(status)) {
			logger.error("e getServletSample - [" + serverName + "] " + "The WAS server instance stopped");
			String[] errVars = { serverName };
			logger.debug("< getServletSample - failed");
			throw new KWEPMIException(2, 107, errVars);
		}

		KWEPMIConfig curConfig = null;
		try {
			curConfig = getCachedPmiConfig(serverName);
		} catch (KWEPMIException e) {
			logger.debug("< getServletSample - failed");
			throw e;
		}

		KWEPMIEntry webAppEntry = null;
		KWEPMISubEntry webAppSubEntry = null;
		KWEPMIEntry servletEntry = null;
		HashMap servletsMap = null;

		// If the configuration has no webAppModule root, there is nothing to fetch at any scope,
		// so this is checked before the branches below.
		webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("webAppModule");
		if (webAppEntry == null) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(256);
				sBuff.append("< getServletSample - empty sample: ").append("[pmiModule - ").append("webAppModule").append(" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(9);
		}

		CpdCollection webAppCol = null;
		CpdCollection[] servletCols = null;
		PerfDescriptor webAppPd = null;
		String[] fullPath = null;

		boolean isRecursive = false;
		// webAppName is tested for null before equals is called, so a null name takes the summary
		// path safely.
		if (webAppName == null || webAppName.equals("Server_Level_Summary")) {
			fullPath = new String[] { adminConfigNodeName, serverName, "webAppModule" };
			webAppPd = PmiClient.createPerfDescriptor(fullPath);
			isRecursive = true;
		}
		else {
			webAppEntry = null;
			// The entry only proves that the application is known; its fields are not read
			// afterwards.
			webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(webAppName);
			if (webAppEntry == null) {
				if (logger.isDebugEnabled()) {
					StringBuffer sBuff = new StringBuffer(256);
					sBuff.append("< getServletSample - empty sample: ").append("[WebApplication - ").append(webAppName).append(" ServerName - ").append(serverName).append("]");
					logger.debug(sBuff.toString());
				}
				return new KWEPMISample(9);
			}
			// The sub-entry's rsContained map, keyed by servlet name, is what later decides which
			// servlets get a row.
			webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(webAppName);
			if (webAppSubEntry == null) {
				if (logger.isDebugEnabled()) {
					StringBuffer sBuff = new StringBuffer(256);
					sBuff.append("< getServletSample - empty sample: ").append("[pmiModule - ").append("webAppModule.servlets").append(" WebApplication - ").append(webAppName).append(" ServerName - ").append(
							serverName).append("]");
					logger.debug(sBuff.toString());
				}
				return new KWEPMISample(9);
			}

			servletsMap = webAppSubEntry.rsContained;

			// The recursive fetch of the servlets node returns one subcollection per servlet,
			// which the loop further down walks.
			if (servletName == null) { // get the servlets PMI data only
				fullPath = new String[] { adminConfigNodeName, serverName, "webAppModule", webAppName, "webAppModule.servlets" };
				webAppPd = PmiClient.createPerfDescriptor(fullPath);
				isRecursive = true;
			}
			else {
				// A servlet unknown to the cached configuration gives an empty sample, even if the
				// server could report it.
				servletEntry = (KWEPMIEntry) servletsMap.get(servletName);
				if (servletEntry == null) {
					if (logger.isDebugEnabled()) {
						StringBuffer sBuff = new StringBuffer(256);
						sBuff.append("< getServletSample - empty sample: ").append("[Servlet - ").append(servletName).append(" WebApplication - ").append(webAppName).append(" ServerName - ").append(serverName).append(
								"]");
						logger.debug(sBuff.toString());
					}
					return new KWEPMISample(9);
				}
				fullPath = new String[] { adminConfigNodeName, serverName, "webAppModule", webAppName, "webAppModule.servlets", servletName };
				webAppPd = PmiClient.createPerfDescriptor(fullPath);
				isRecursive = false;
			}
		}

		try {
			webAppCol = getPmiData(webAppPd, isRecursive);
		} catch (KWEPMIException e) {
			logger.debug("< getServletSample - failed");
			throw e;
		}

		// Starts empty so that every branch returns a sample. The summary branch replaces it with
		// the result of packServlet.
		KWEPMISample tempSam = new KWEPMISample(9);
		StringBuffer sbuf = new StringBuffer(1000);

		String tempServletName = null;
		if (webAppName == null || webAppName.equals("Server_Level_Summary")) {
			tempSam = packServlet(webAppCol, curConfig);
		}
		else {
			if (servletName == null) {
				int numServlets = webAppCol.numSubcollections();
				if (numServlets > 0) {
					servletCols = webAppCol.subcollections();
					// Servlet names come from the PMI data and are matched against the
					// configuration map. A subcollection whose name is not in the map is skipped
					// and adds no row.
					for (int j = 0; j < numServlets; j++) {
						tempServletName = servletCols[j].getDescriptor().getName();
						servletEntry = (KWEPMIEntry) servletsMap.get(tempServletName);
						if (servletEntry != null) {
							// At an instrumentation level of 0 or below, the row carries only the
							// four identifying fields and no PMI values.
							int instruLevel = servletEntry.instruLevel;
							sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
							sbuf.append("svlt_name").append('=').append(tempServletName).append(delimiter);
							sbuf.append("serve_il").append('=').append(instruLevel).append(delimiter);
							// is_jsp is 2 when isJSP accepts the name, else 1. Example: for
							// webAppName "shop", servlet "Cart", level 0, the newline delimiter
							// and isJSP false, the row is "appl_name=shop", "svlt_name=Cart",
							// "serve_il=0", "is_jsp=1", each followed by a newline.
							sbuf.append("is_jsp").append('=').append((isJSP(tempServletName) ? 2 : 1)).append(delimiter);
							if (instruLevel > 0)
								sbuf.append(packACpdCollection(servletCols[j])); // get the PMI data
							tempSam.addARow(sbuf.toString());
							// Clearing the buffer keeps each row limited to its own servlet's
							// fields.
							sbuf.setLength(0);
						}
					}
				}
			}
			else {
				// servletEntry is the entry found for servletName above. Because the fetch was
				// non-recursive, webAppCol itself holds this servlet's data.
				int instruLevel = servletEntry.instruLevel;
				sbuf.append("appl_name").append('=').append(webAppName).append(delimiter);
				sbuf.append("svlt_name").append('=').append(servletName).append(delimiter);
				sbuf.append("serve_il").append('=').append(instruLevel).append(delimiter);
				sbuf.append("is_jsp").append('=').append((isJSP(servletName) ? 2 : 1)).append(delimiter);
				if (instruLevel > 0)
					sbuf.append(packACpdCollection(webAppCol)); // get the PMI data
				tempSam.addARow(sbuf.toString());
				sbuf.setLength(0);
			}
		}

		// The guard skips building the sample's string form unless debug logging is on.
		if (logger.isDebugEnabled()) {
			logger.debug("d getServletSample - Sample" + NEWLINE + tempSam.toString());
			logger.debug("< getServletSample");
		}
		return tempSam;
	}

	/**
	 * Get the KWEPMISample for the specified container.
	 * @param serverName the WAS server name
	 * @param containerName the EJB container name
	 * @return KWEPMISample
	 * @exception KWEPMIException any error occurs
	 */
	public KWEPMISample getContainerSample(String serverName, String containerName) throws KWEPMIException {

		// The same server checks as getServletSample come first, before the container name is
		// considered.
		logger.debug("> getContainerSample");

		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
		if (serverEntry == null) {
			logger.error("e getContainerSample for [" + serverName + "] " + "Wrong WAS server name");
			String[] errVars = { serverName };
			logger.debug("< getContainerSample - failed");
			throw new KWEPMIException(2, 105, errVars);
		}

		String status = serverEntry.getState();
		if (!"STARTED".equals(status)) {
			logger.error("e getContainerSample - [" + serverName + "] " + "The WAS server instance stopped");
			String[] errVars = { serverName };
			logger.debug("< getContainerSample - failed");
			throw new KWEPMIException(2, 107, errVars);
		}

		// Only the container named "Default EJB Container" is provided.
		if (containerName != null && !containerName.equals("Default EJB Container")) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(256);
				sBuff.append("< getContainerSample - empty sample: ").append("[Container - ").append(containerName).append(" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(2);
		}

		KWEPMIConfig curConfig = null;
		try {
			// The configuration is read only after the container name check, so an unsupported
			// container returns without loading it.
			curConfig = getCachedPmiConfig(serverName);
		} catch (KWEPMIException e) {
			logger.debug("< getContainerSample - failed");
			throw e;
		}

		KWEPMIEntry ejbEntry = null;

		// The container figures are read from the beanModule root, so without it an empty sample
		// is returned.
		ejbEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("beanModule");
		if (ejbEntry == null) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(256);
				sBuff.append("< getContainerSample - empty sample: ").append("[pmiModule - ").append("beanModule").append(" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(2);
		}

		CpdCollection ejbCol = null;
		PerfDescriptor ejbPd = null;
		String[] fullPath = null;

		// Only the beanModule node itself is fetched, without its child collections; packContainer
		// formats the result.
		boolean isRecursive = false;
		fullPath = new String[] { adminConfigNodeName, serverName, "beanModule" };
		ejbPd = PmiClient.createPerfDescriptor(fullPath);

		try {
			ejbCol = getPmiData(ejbPd, isRecursive);
		} catch (KWEPMIException e) {
			logger.debug("< getContainerSample - failed");
			throw e;
		}

		KWEPMISample tempSam = packContainer(ejbCol, curConfig);

		if (logger.isDebugEnabled()) {
			logger.debug("d getContainerSample - Sample" + NEWLINE + tempSam.toString());
			logger.debug("< getContainerSample");
		}
		return tempSam;
	}

	/**
	 * Get the transaction KWEPMISample for the specified container.
	 * @param serverName the WAS server name
	 * @param containerName the EJB container name
	 * @return KWEPMISample
	 * @exception KWEPMIException any error occurs
	 */
	public KWEPMISample getTransactionSample(String serverName, String containerName) throws KWEPMIException {

		// Follows the same checks and defaults as getContainerSample. The data comes from the
		// transactionModule root instead of beanModule and is formatted by packTransaction.
		logger.debug("> getTransactionSample");

		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
		if (serverEntry == null) {
			logger.error("e getTransactionSample for [" + serverName + "] " + "Wrong WAS server name");
			String[] errVars = { serverName };
			logger.debug("< getTransactionSample - failed");
			throw new KWEPMIException(2, 105, errVars);
		}

		String status = serverEntry.getState();
		if (!"STARTED".equals(status)) {
			logger.error("e getTransactionSample - [" + serverName + "] " + "The WAS server instance stopped");
			String[] errVars = { serverName };
			logger.debug("< getTransactionSample - failed");
			throw new KWEPMIException(2, 107, errVars);
		}

		// Only the container named "Default EJB Container" is provided.
		if (containerName != null && !containerName.equals("Default EJB Container")) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(256);
				sBuff.append("< getTransactionSample - empty sample: ").append("[EJB Container - ").append(containerName).append(" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(3);
		}

		KWEPMIConfig curConfig = null;
		try {
			curConfig = getCachedPmiConfig(serverName);
		} catch (KWEPMIException e) {
			logger.debug("< getTransactionSample - failed");
			throw e;
		}

		KWEPMIEntry tranEntry = null;

		// Empty sample when the configuration lacks a transactionModule root.
		tranEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("transactionModule");
		if (tranEntry == null) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(256);
				sBuff.append("< getTransactionSample - empty sample: ").append("[pmiModule - ").append("transactionModule").append(" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(3);
		}

		CpdCollection tranCol = null;
		PerfDescriptor tranPd = null;
		String[] fullPath = null;

		// A non-recursive fetch is enough here: only the transactionModule node is read.
		boolean isRecursive = false;
		fullPath = new String[] { adminConfigNodeName, serverName, "transactionModule" };
		tranPd = PmiClient.createPerfDescriptor(fullPath);

		try {
			tranCol = getPmiData(tranPd, isRecursive);
		} catch (KWEPMIException e) {
			logger.debug("< getTransactionSample - failed");
			throw e;
		}

		KWEPMISample tempSam = packTransaction(tranCol, curConfig);

		if (logger.isDebugEnabled()) {
			logger.debug("d getTransactionSample - Sample" + NEWLINE + tempSam.toString());
			logger.debug("< getTransactionSample");
		}
		return tempSam;
	}

	/**
	 * Reads the same non-recursive beanModule node as getContainerSample, but formats it through
	 * packObjectPool. The server checks, container filtering and empty-sample cases are the same.
	 */
	public KWEPMISample getObjectPoolSample(String serverName, String containerName) throws KWEPMIException {

		logger.debug("> getObjectPoolSample");

		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
		if (serverEntry == null) {
			logger.error("e getObjectPoolSample for [" + serverName + "] " + "Wrong WAS server name");
			String[] errVars = { serverName };
			logger.debug("< getObjectPoolSample - failed");
			throw new KWEPMIException(2, 105, errVars);
		}

		String status = serverEntry.getState();
		if (!"STARTED".equals(status)) {
			logger.error("e getObjectPoolSample - [" + serverName + "] " + "The WAS server instance stopped");
			String[] errVars = { serverName };
			logger.debug("< getObjectPoolSample - failed");
			throw new KWEPMIException(2, 107, errVars);
		}

		// Only the container named "Default EJB Container" is provided.
		if (containerName != null && !containerName.equals("Default EJB Container")) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(128);
				sBuff.append("< getObjectPoolSample - empty sample: ").append("[EJB Container - ").append(containerName).append(" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(4);
		}

		KWEPMIConfig curConfig = null;
		try {
			curConfig = getCachedPmiConfig(serverName);
		} catch (KWEPMIException e) {
			// Unlike the other methods, this trace line holds a tab after the marker.
			logger.debug("<\tgetObjectPoolSample - failed");
			throw e;
		}

		KWEPMIEntry ejbEntry = null;

		ejbEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("beanModule");
		if (ejbEntry == null) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(128);
				sBuff.append("< getObjectPoolSample - empty sample: ").append("[pmiModule - ").append("beanModule").append(" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(4);
		}

		CpdCollection ejbCol = null;
		PerfDescriptor ejbPd = null;
		String[] fullPath = null;

		boolean isRecursive = false;
		fullPath = new String[] { adminConfigNodeName, serverName, "beanModule" };
		ejbPd = PmiClient.createPerfDescriptor(fullPath);

		try {
			ejbCol = getPmiData(ejbPd, isRecursive);
		} catch (KWEPMIException e) {
			logger.debug("<\tgetObjectPoolSample - failed");
			throw e;
		}

		KWEPMISample tempSam = packObjectPool(ejbCol, curConfig);

		if (logger.isDebugEnabled()) {
			logger.debug("d getObjectPoolSample - Sample" + NEWLINE + tempSam.toString());
			logger.debug("<\tgetObjectPoolSample");
		}
		return tempSam;
	}

	/**
	 * Returns EJB PMI data either for all beans or for one. A null ejbName fetches beanModule
	 * recursively and lets packEJB format it. A named bean must be in the cached configuration's
	 * ejbBeans map; it yields a single row holding its container, name, instrumentation level,
	 * bean type and, when the level is positive, its PMI values.
	 */
	public KWEPMISample getEJBSample(String serverName, String containerName, String ejbName) throws KWEPMIException {

		logger.debug("> getEJBSample");

		KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
		if (serverEntry == null) {
			logger.error("e getEJBSample for [" + serverName + "] " + "Wrong WAS server name");
			String[] errVars = { serverName };
			logger.debug("< getEJBSample - failed");
			throw new KWEPMIException(2, 105, errVars);
		}

		String status = serverEntry.getState();
		if (!"STARTED".equals(status)) {
			logger.error("e getEJBSample - [" + serverName + "] " + "The WAS server instance stopped");
			String[] errVars = { serverName };
			logger.debug("< getEJBSample - failed");
			throw new KWEPMIException(2, 107, errVars);
		}

		// Only the container named "Default EJB Container" is provided.
		if (containerName != null && !containerName.equals("Default EJB Container")) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(128);
				sBuff.append("< getEJBSample - empty sample: ").append("[EJB Container - ").append(containerName).append(" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(5);
		}

		KWEPMIConfig curConfig = null;
		try {
			curConfig = getCachedPmiConfig(serverName);
		} catch (KWEPMIException e) {
			logger.debug("< getEJBSample - failed");
			throw e;
		}

		KWEPMIEntry ejbEntry = null;

		ejbEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("beanModule");
		if (ejbEntry == null) {
			if (logger.isDebugEnabled()) {
				StringBuffer sBuff = new StringBuffer(128);
				sBuff.append("< getEJBSample - empty sample: ").append("[pmiModule - ").append("beanModule").append(" ServerName - ").append(serverName).append("]");
				logger.debug(sBuff.toString());
			}
			return new KWEPMISample(5);
		}

		CpdCollection ejbCol = null;
		PerfDescriptor ejbPd = null;
		String[] fullPath = null;

		// iBeanType stays -1 unless a named bean's resourceName holds one of the three type words.
		int iPos1, iPos2;
		boolean isRecursive = false;
		int iBeanType = -1;
		if (ejbName == null) { // get EJBs
			fullPath = new String[] { adminConfigNodeName, serverName, "beanModule" };
			ejbPd = PmiClient.createPerfDescriptor(fullPath);
			isRecursive = true;
		}
		else {
			ejbEntry = null;
			// ejbBeans is keyed by the full ejbName exactly as the caller passes it.
			ejbEntry = (KWEPMIEntry) curConfig.ejbBeans.get(ejbName);
			if (ejbEntry == null) {
				if (logger.isDebugEnabled()) {
					StringBuffer sBuff = new StringBuffer(128);
					sBuff.append("< getEJBSample - empty sample: ").append("[EJB - ").append(ejbName).append(" ServerName - ").append(serverName).append("]");
					logger.debug(sBuff.toString());
				}
				return new KWEPMISample(5);
			}

			// The path relies on ejbName holding a '/' and resourceName a '#'. Example: ejbName
			// "A/B" with resourceName "M#stateless" gives the path node, server, "beanModule",
			// "A", "M", "B". The text after the first '/' becomes the last element, and the part
			// of resourceName before the first '#' sits between them.
			iPos1 = ejbName.indexOf("/");
			iPos2 = ejbEntry.resourceName.indexOf("#");
			fullPath = new String[] { adminConfigNodeName, serverName, "beanModule", ejbName.substring(0, iPos1), ejbEntry.resourceName.substring(0, iPos2), ejbName.substring(iPos1 + 1, ejbName.length()) };
			ejbPd = PmiClient.createPerfDescriptor(fullPath);
			isRecursive = false;

			// The words are tested in this order, and the first match wins. Example: "M#stateful"
			// has no "stateless", so it gets 2; a resourceName with none of the three words gets
			// -1.
			if (ejbEntry.resourceName.indexOf("stateless") != -1)
				iBeanType = 1;
			else if (ejbEntry.resourceName.indexOf("stateful") != -1)
				iBeanType = 2;
			else if (ejbEntry.resourceName.indexOf("entity") != -1)
				iBeanType = 3;
			else
				iBeanType = -1;
		}

		try {
			ejbCol = getPmiData(ejbPd, isRecursive);
		} catch (KWEPMIException e) {
			logger.debug("< getEJBSample - failed");
			throw e;
		}

		// Starts empty; in the all-beans branch it is replaced by packEJB's result.
		KWEPMISample tempSam = new KWEPMISample(5);
		StringBuffer sbuf = new StringBuffer(1000);

		String tempServletName = null;
		if (ejbName == null) { // get EJBs
			tempSam = packEJB(ejbCol, curConfig);
		}
		else {
			// Because ejbName is not null in this branch, ejbEntry is the bean entry found above,
			// and ejbCol holds only this bean's data.
			int instruLevel = ejbEntry.instruLevel;
			// Default EJB Container
			sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
			sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
			sbuf.append("bean_il").append('=').append(instruLevel).append(delimiter);
			sbuf.append("bean_type").append('=').append(iBeanType).append(delimiter);
			// As with servlets, a level of 0 or below leaves the row with only the four
			// identifying fields.
			if (instruLevel > 0)
				sbuf.append(packACpdCollection(ejbCol)); // get the PMI data
			tempSam.addARow(sbuf.toString());
			sbuf.setLength(0);
		}

		// The sample's string form is built only when debug logging is enabled.
		if (logger.isDebugEnabled()) {
			logger.debug("d getEJBSample - Sample" + NEWLINE + tempSam.toString());
			logger.debug("< getEJBSample");
		}
		return tempSam;
	}

}
