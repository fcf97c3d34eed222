/*
 * Turns an array of PMI level specs into the lookup maps and perf-descriptor lists the monitoring
 * code queries for one node and server. The constructor is the only logic: it walks the specs once
 * and matches each against an else-if chain on module name, path length and sometimes a path
 * element. Module-level specs become root entries plus a perf descriptor requesting every data id
 * whose canonical name is non-empty. Deeper specs fill the thread pool, data source, web
 * application, servlet, bean and bean-method maps. Servlet and bean-method entries can be created
 * before their parent spec, so their child maps are merged when the parent appears.
 */
package com.rallanix.kwe.was5;

import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.client.PmiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Implementing the constant interfaces puts the CN_* canonical-name arrays and the PMI constants
 * in scope unqualified.
 */
class KWEPMIConfig implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {

	private static Logger logger = Logger.getLogger(KWEPMIConfig.class);
	/**
	 * Module-level entries keyed by module name, one per module; a repeated spec for the same
	 * module replaces the earlier entry.
	 */
	HashMap pmiRootEntries;
	HashMap threadPools;
	HashMap dataSources;
	HashMap ejbBeans;
	/**
	 * Bean-method groups keyed by "<path[2]>/<path[4]>", each holding its individual methods in
	 * rsContained.
	 */
	HashMap methodBeans;
	HashMap webApplications;
	/**
	 * Keyed only by the application element path[2], so an application holds at most one servlet
	 * entry, and later servlets replace it while keeping its children.
	 */
	HashMap webAppServlets;
	
	/**
	 * Descriptors for every recognised module-level spec, each naming the data ids that have
	 * canonical names.
	 */
	PerfDescriptorList pdList ;
	/**
	 * Smaller descriptor set that gets only the JVM runtime, servlet sessions and thread pool
	 * modules.
	 */
	PerfDescriptorList pdAppServerList ;
	
	KWEPMIConfig(PerfLevelSpec[] pmiSpecs, String nodeName, String serverName) {


		logger.debug("> constructor");
		pmiRootEntries = new HashMap();
		threadPools = new HashMap();

		ejbBeans = new HashMap();
		methodBeans = new HashMap();

		dataSources = new HashMap();

		webApplications = new HashMap();
		webAppServlets = new HashMap();

		pdList = new PerfDescriptorList();
		pdAppServerList = new PerfDescriptorList();
		
		// Reset to null for each spec; it holds whatever sub-entry a branch found or replaced.
		KWEPMISubEntry subEntry = null;
		String[] fullPath = null;
		String[] pdfPath = null;
		int pathLength;
		// Both buffers are shared across iterations, which is why each bean branch calls
		// setLength(0) once its key is built.
		StringBuffer sbuf1 = new StringBuffer(256);
		StringBuffer sbuf2 = new StringBuffer(256);
		// Declared outside the loop and reassigned only when a module has at least one non-empty
		// canonical name; otherwise the previous module's array, or null at first, is passed on.
		int[] dataIds = null; 

		int length = pmiSpecs.length;

		// Starts at index 1, so the spec at index 0 is never examined.
		for (int i=1;i<length;i++) {		
			fullPath = pmiSpecs[i].getPath();
			int level = pmiSpecs[i].getLevel();		
			pathLength = fullPath.length;
			
			subEntry = null;

			/* Root modules get a perf descriptor for every data id that has a
			 * canonical name; deeper paths (thread pools, data sources, web
			 * applications, servlets, beans and bean methods) are collected
			 * into their maps.
			 */
			if (pmiSpecs[i].getModuleName().equals("jvmRuntimeModule") && pathLength == 2) {
				pmiRootEntries.put("jvmRuntimeModule", new KWEPMIEntry("jvmRuntimeModule", level));
				pdfPath = new String[] { nodeName, serverName, "jvmRuntimeModule"};
				
				ArrayList dataIdsArray = new ArrayList();
				
				// A data id is the index into the canonical-name array, for example names {"a",
				// "", "b"} give ids [0, 2].
				for (int j = 0;j<CN_RUNTIME.length;j++) {
					if (!CN_RUNTIME[j].equals(""))
						dataIdsArray.add(new Integer(j));
				}
				// The list is copied into an int array in insertion order, so ids stay ascending.
				if (dataIdsArray.size() > 0) {
					dataIds= new int[dataIdsArray.size()];
					Iterator dataIdsIterator = dataIdsArray.iterator(); 
					int k = 0;
					while(dataIdsIterator.hasNext()) {
						dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue(); 
					}
				}

				// JVM runtime is one of the modules added to both descriptor lists, with the same
				// data ids in each.
				this.pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath,dataIds));
				this.pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath,dataIds));
			}
			else
			if (pmiSpecs[i].getModuleName().equals("transactionModule")) {
				pmiRootEntries.put("transactionModule", new KWEPMIEntry("transactionModule", level));
				pdfPath = new String[] { nodeName,serverName,"transactionModule" };
				ArrayList dataIdsArray = new ArrayList();
				
				for (int j = 0;j<CN_TRANSACTION.length;j++) {
					if (!CN_TRANSACTION[j].equals(""))
						dataIdsArray.add(new Integer(j));
				}
				if (dataIdsArray.size() > 0) {
					dataIds= new int[dataIdsArray.size()];
					Iterator dataIdsIterator = dataIdsArray.iterator(); 
					int k = 0;
					while(dataIdsIterator.hasNext()) {
						dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue(); 
					}
				}
				
				this.pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath,dataIds));
			}
			else
			if (pmiSpecs[i].getModuleName().equals("servletSessionsModule") && pathLength == 2) {
				pmiRootEntries.put("servletSessionsModule", new KWEPMIEntry("servletSessionsModule", level));
				pdfPath = new String[] { nodeName,serverName,"servletSessionsModule" };
				
				ArrayList dataIdsArray = new ArrayList();
				
				for (int j = 0;j<CN_HTTPSESSION.length;j++) {
					if (!CN_HTTPSESSION[j].equals(""))
						dataIdsArray.add(new Integer(j));
				}
				if (dataIdsArray.size() > 0) {
					dataIds= new int[dataIdsArray.size()];
					Iterator dataIdsIterator = dataIdsArray.iterator(); 
					int k = 0;
					while(dataIdsIterator.hasNext()) {
						dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue(); 
					}
				}
				
				this.pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath,dataIds));				
				// The app-server list gets a descriptor built from the path alone, with no data
				// ids passed in.
				this.pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));				
			}
			
			else
			if (pmiSpecs[i].getModuleName().equals("jvmpiModule")) {
				pmiRootEntries.put("jvmpiModule", new KWEPMIEntry("jvmpiModule", level));
				pdfPath = new String[] { nodeName,serverName,"jvmpiModule" };
				
				ArrayList dataIdsArray = new ArrayList();
				
				for (int j = 0;j<CN_JVMPI.length;j++) {
					if (!CN_JVMPI[j].equals(""))
						dataIdsArray.add(new Integer(j));
				}
				if (dataIdsArray.size() > 0) {
					dataIds= new int[dataIdsArray.size()];
					Iterator dataIdsIterator = dataIdsArray.iterator(); 
					int k = 0;
					while(dataIdsIterator.hasNext()) {
						dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue(); 
					}
				}
				
				this.pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath,dataIds));				
				
			}
			else
			if (pmiSpecs[i].getModuleName().equals("threadPoolModule") && pathLength == 2 ) {
				pmiRootEntries.put("threadPoolModule", new KWEPMIEntry("threadPoolModule", level));
				
				pdfPath = new String[] { nodeName,serverName,"threadPoolModule" };
				
				ArrayList dataIdsArray = new ArrayList();
				
				for (int j = 0;j<CN_THREADPOOL.length;j++) {
					if (!CN_THREADPOOL[j].equals(""))
						dataIdsArray.add(new Integer(j));
				}
				if (dataIdsArray.size() > 0) {
					dataIds= new int[dataIdsArray.size()];
					Iterator dataIdsIterator = dataIdsArray.iterator(); 
					int k = 0;
					while(dataIdsIterator.hasNext()) {
						dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue(); 
					}
				}
				
				// Thread pools are the third module added to both lists.
				this.pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath,dataIds));				
				this.pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath,dataIds));				
				
			}
			else
			if (pmiSpecs[i].getModuleName().equals("connectionPoolModule") && pathLength == 2 ) {
				pmiRootEntries.put("connectionPoolModule", new KWEPMIEntry("connectionPoolModule", level));
				pdfPath = new String[] { nodeName,serverName,"connectionPoolModule" };
				
				ArrayList dataIdsArray = new ArrayList();
				
				for (int j = 0;j<CN_DBPOOL.length;j++) {
					if (!CN_DBPOOL[j].equals(""))
						dataIdsArray.add(new Integer(j));
				}
				if (dataIdsArray.size() > 0) {
					dataIds= new int[dataIdsArray.size()];
					Iterator dataIdsIterator = dataIdsArray.iterator(); 
					int k = 0;
					while(dataIdsIterator.hasNext()) {
						dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue(); 
					}
				}
				
				this.pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath,dataIds));						
			}
			else
			if (pmiSpecs[i].getModuleName().equals("webAppModule") && pathLength == 2 ) {
				pmiRootEntries.put("webAppModule", new KWEPMIEntry("webAppModule", level));
				pdfPath = new String[] { nodeName,serverName,"webAppModule" };

				ArrayList dataIdsArray = new ArrayList();
				
				for (int j = 0;j<CN_WEBAPP.length;j++) {
					if (!CN_WEBAPP[j].equals(""))
						dataIdsArray.add(new Integer(j));
				}
				if (dataIdsArray.size() > 0) {
					dataIds= new int[dataIdsArray.size()];
					Iterator dataIdsIterator = dataIdsArray.iterator(); 
					int k = 0;
					while(dataIdsIterator.hasNext()) {
						dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue(); 
					}
				}
							
				this.pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath,dataIds));				
				
			}
			else
			if (pmiSpecs[i].getModuleName().equals("beanModule") && pathLength == 2 ) {
				pmiRootEntries.put("beanModule", new KWEPMIEntry("beanModule", level));
				pdfPath = new String[] { nodeName,serverName,"beanModule" };
				ArrayList dataIdsArray = new ArrayList();
				
				for (int j = 0;j<CN_EJB.length;j++) {
					if (!CN_EJB[j].equals(""))
						dataIdsArray.add(new Integer(j));
				}
				if (dataIdsArray.size() > 0) {
					dataIds= new int[dataIdsArray.size()];
					Iterator dataIdsIterator = dataIdsArray.iterator(); 
					int k = 0;
					while(dataIdsIterator.hasNext()) {
						dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue(); 
					}
				}
				this.pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath,dataIds));				
			}
			else
			if (pmiSpecs[i].getModuleName().equals("j2cModule") && pathLength == 2 ) {
				pmiRootEntries.put("j2cModule", new KWEPMIEntry("j2cModule", level));
				pdfPath = new String[] { nodeName,serverName,"j2cModule" };
				
				ArrayList dataIdsArray = new ArrayList();
				
				for (int j = 0;j<CN_J2C.length;j++) {
					if (!CN_J2C[j].equals(""))
						dataIdsArray.add(new Integer(j));
				}
				if (dataIdsArray.size() > 0) {
					dataIds= new int[dataIdsArray.size()];
					Iterator dataIdsIterator = dataIdsArray.iterator(); 
					int k = 0;
					while(dataIdsIterator.hasNext()) {
						dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue(); 
					}
				}
				this.pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath,dataIds));				

			}
			else	
			if (pmiSpecs[i].getModuleName().equals("threadPoolModule") && pathLength == 3 && fullPath[2].equals("ORB.thread.pool")) {
				threadPools.put("ORB.thread.pool", new KWEPMIEntry("ORB.thread.pool", level));	
			}
			else
			if (pmiSpecs[i].getModuleName().equals("threadPoolModule") && pathLength == 3 && fullPath[2].equals("Servlet.Engine.Transports") ) {
				threadPools.put("Servlet.Engine.Transports", new KWEPMIEntry("Servlet.Engine.Transports", level));	
			}
			else
			if (pmiSpecs[i].getModuleName().equals("connectionPoolModule") && pathLength == 4 ) {
				// Keyed by the last path element path[3], and the entry records the parent element
				// path[2] as well.
				dataSources.put(fullPath[3], new KWEPMISubEntry(fullPath[2], fullPath[3], level));
			}
			else
			if (pmiSpecs[i].getModuleName().equals("webAppModule") && pathLength == 3) {
				webApplications.put(fullPath[2], new KWEPMIEntry(fullPath[2], level));
			}
			else
			if (pmiSpecs[i].getModuleName().equals("webAppModule") && pmiSpecs[i].getSubmoduleName().equals("webAppModule.servlets") && pathLength == 4) {
				KWEPMISubEntry servletEntry = new KWEPMISubEntry(fullPath[2],fullPath[3], level);
				// put returns any earlier entry for the same application, including a level -1
				// placeholder, and its children are copied into the new entry so none are lost.
				subEntry = (KWEPMISubEntry) webAppServlets.put(fullPath[2], servletEntry);
				if (subEntry != null)
					servletEntry.rsContained.putAll(subEntry.rsContained);
			}
			else
			if (pmiSpecs[i].getModuleName().equals("webAppModule") && pathLength == 5) {
				// A length-5 spec can arrive before its servlet spec, so a placeholder with level
				// -1 is created to hold the child; the later servlet spec replaces it.
				subEntry = (KWEPMISubEntry) webAppServlets.get(fullPath[2]);
				if (subEntry == null) {
					webAppServlets.put(fullPath[2], new KWEPMISubEntry(fullPath[2], fullPath[3], -1));
					subEntry = (KWEPMISubEntry) webAppServlets.get(fullPath[2]);
				}	

				subEntry.rsContained.put(fullPath[4], new KWEPMIEntry(fullPath[4], level));
			}
			else
			if (pmiSpecs[i].getModuleName().equals("beanModule") && pathLength == 5) {
				// For path elements A, B, C at indexes 2, 3, 4 the key is "A/C" and the entry name
				// is "B#C".
				sbuf1.append(fullPath[2]).append("/").append(fullPath[4]);
				sbuf2.append(fullPath[3]).append("#").append(fullPath[4]);				
				
				ejbBeans.put(sbuf1.toString(), new KWEPMIEntry(sbuf2.toString(), level));	
				
				// Cleared here because the next bean spec appends to the same buffers.
				sbuf1.setLength(0);
				sbuf2.setLength(0);				
			}
			else
			if (pmiSpecs[i].getModuleName().equals("beanModule") && pathLength == 6) {
				sbuf1.append(fullPath[2]).append("/").append(fullPath[4]);
				// Uses the same "A/C" key form as ejbBeans, with path[5] as the entry's second
				// element.
				KWEPMISubEntry methodsEntry = new KWEPMISubEntry(sbuf1.toString(), fullPath[5], level);
				// As with servlets, any earlier entry under this key hands its collected methods
				// to the replacement.
				subEntry = (KWEPMISubEntry) methodBeans.put(sbuf1.toString(), methodsEntry);
				if (subEntry != null)
					methodsEntry.rsContained.putAll(subEntry.rsContained);
				sbuf1.setLength(0);
			}
			else
			if (pmiSpecs[i].getModuleName().equals("beanModule") && (pathLength == 7)) {
				
				sbuf1.append(fullPath[2]).append("/").append(fullPath[4]);			
				
				subEntry = (KWEPMISubEntry) methodBeans.get(sbuf1.toString());
				// Method spec seen before its group spec: a level -1 placeholder is stored and
				// then looked up again so the method is added to it.
				if(subEntry == null) {
					methodBeans.put(sbuf1.toString(), new KWEPMISubEntry(sbuf1.toString(), fullPath[5], -1));
					subEntry = (KWEPMISubEntry) methodBeans.get(sbuf1.toString());
				}				
				
				// The key has already been used, so the buffer can be cleared before the child is
				// added.
				sbuf1.setLength(0);
				
				subEntry.rsContained.put(fullPath[6], new KWEPMIEntry(fullPath[6], level));
			}
		}

		// The guard skips building the large map-dump strings when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug("d WAS server: "+serverName);			
			logger.debug("d pmiRootEntries: "+pmiRootEntries);
			logger.debug("d threadPools: "+threadPools);
			logger.debug("d datasources: "+dataSources);
			logger.debug("d ejbBeans: "+ejbBeans);
			logger.debug("d methodBeans: "+methodBeans);
			logger.debug("d webApplications: "+webApplications);
			logger.debug("d webAppServlets: "+webAppServlets);

		}

		logger.debug("> constructor");			

	}
}
