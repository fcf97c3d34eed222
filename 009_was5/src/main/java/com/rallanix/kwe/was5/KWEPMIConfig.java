/*
 * Collects the PMI instrumentation settings of one WebSphere V5 server from an array of
 * PerfLevelSpec objects. initialize gives every field an empty map or list. setPMIConfigData sorts
 * each spec by module name and path length: module roots go into pmiRootEntries, and deeper specs
 * go into per-component maps such as threadPools, dataSources, ejbBeans or webAppServlets. For
 * three root modules it also adds a descriptor to pdAppServerList. getPMIInstrumentationLevels
 * then renders only pmiRootEntries as a settings string. The maps are filled with put, so a second
 * setPMIConfigData call without initialize overwrites matching keys and keeps all the others.
 */
package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.client.PmiClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/*
*KWEPMIConfig.java
*
* Description: 
* Stores PMI relative configuration information for a WAS V5 server 
*/

class KWEPMIConfig implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants
{
	/**
	 * One static logger is shared by every instance, and all messages in this class go through it
	 * at debug level.
	 */
	protected static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEPMIConfig");

	/**
	 * Keyed by module name, with a KWEPMIEntry holding the level. It also receives the
	 * "cacheModule.template" and "orbPerfModule.interceptors" entries and the wlmModule children
	 * keyed by fullPath[2]. It is the only map read by getPMIInstrumentationLevels.
	 */
	HashMap pmiRootEntries;

	/**
	 * Keyed by pool name, which is fullPath[2] of a three-element threadPoolModule path, for
	 * example "Default".
	 */
	HashMap threadPools;
	HashMap dataSources;
	HashMap ejbBeans;
	HashMap methodBeans;
	HashMap webApplications;
	HashMap webAppServlets;
	HashMap cacheTemplates;
	HashMap j2cFactory;
	HashMap interceptors;
	HashMap servletSessions;
	HashMap wlm;
	
	/**
	 * Receives one descriptor of the form {node, server, module} for each root spec of
	 * jvmRuntimeModule, servletSessionsModule or threadPoolModule.
	 */
	PerfDescriptorList pdAppServerList;

	/**
	 * Delegates to initialize so that every map is non-null before setPMIConfigData or
	 * getPMIInstrumentationLevels runs.
	 */
	KWEPMIConfig() 
	{
		logger.debug("> KWEPMIConfig constructor");
		initialize();
		logger.debug("< KWEPMIConfig constructor");
	}// constructor
	
	/**
	 * Replaces every field with a new empty instance and drops all earlier data. Call it before
	 * loading specs for another server, or the previous server's keys stay mixed in.
	 */
	public void initialize ()
	{
		logger.debug("> initialize KWEPMIConfig");
		pmiRootEntries  = new HashMap();
		threadPools     = new HashMap();
		ejbBeans        = new HashMap();
		methodBeans     = new HashMap();
		dataSources     = new HashMap();
		webApplications = new HashMap();
		webAppServlets  = new HashMap();
		cacheTemplates  = new HashMap();
		j2cFactory      = new HashMap();
		interceptors    = new HashMap(); 
		servletSessions = new HashMap();
		wlm             = new HashMap(); 
		pdAppServerList = new PerfDescriptorList();
		logger.debug("< initialize KWEPMIConfig");
	}//initialize

	/*
	 * The function access each PMI data point spec to calculate the PMI infra 
	 * structure it stores. pmiSpecs stores statistic data related to 
	 * connection pool, ejb, web, datasource, and more.
	 * 
	 * @param   ac, AdminClient for access MBean.
	 * @param   pmiSpecs  an array of PerfLevelSpec -- each represent PermStats data point		 
	 * @param   nodeName  WAS node name
	 * @param   serverName WAS server name.
	 */
	public void setPMIConfigData(AdminClient ac, PerfLevelSpec[] pmiSpecs, String nodeName, String serverName)
	{
		// The guard skips building the StringBuffer when debug logging is off.
		if (logger.isDebugEnabled())
			logger.debug(new StringBuffer().append( "> setPMIConfigData: Server = " ).append(serverName).toString());
		
		String[] fullPath = null;;
		String[] pdfPath = null;
		// Both buffers are reused across loop iterations. Every branch that appends to them resets
		// them with setLength(0), so a key never carries text from an earlier spec.
		StringBuffer sbuf1 = new StringBuffer(256);
		StringBuffer sbuf2 = new StringBuffer(256);
		// Never assigned, so the two-argument createPerfDescriptor calls below always pass null
		// here.
		int [] dataIds = null;
		
		//for each PMI path
		for (int i = 1; i < pmiSpecs.length; i++) 
		{
			// PerfLevelSpec pmiSpecs[i] may be broken into the following members
			// path, the path of any PMI isntrumentation component, sub module name, current level
			// assembled a module name + submodule name	    
			fullPath = pmiSpecs[i].getPath();
			int level = pmiSpecs[i].getLevel();
			int pathLength = fullPath.length;			    	
			KWEPMISubEntry subEntry = null;
			// The branch chosen depends on both the module name and the path length, and the order
			// of the tests matters. Length-2 tests for module roots come first. transactionModule
			// and jvmpiModule have no length test, so a spec of any depth for them lands in
			// pmiRootEntries.
			String moduleName = pmiSpecs[i].getModuleName();
	
			// root entries of the modules on this server
		    if (moduleName.equals("jvmRuntimeModule") && pathLength == 2)
		    {
		    	// Besides the root level, jvmRuntimeModule gets a server-level perf descriptor
		    	// addressed by node, server and module name.
		    	pmiRootEntries.put("jvmRuntimeModule", new KWEPMIEntry("jvmRuntimeModule", level));
				pdfPath = new String[]{ nodeName, serverName, "jvmRuntimeModule" };
				pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
		    }
		    else if (moduleName.equals("transactionModule"))
		    	pmiRootEntries.put("transactionModule", new KWEPMIEntry("transactionModule", level));
		    else if (moduleName.equals("servletSessionsModule")&& pathLength == 2)
		    {
		    	pmiRootEntries.put("servletSessionsModule", new KWEPMIEntry("servletSessionsModule", level));
		    	pdfPath = new String[]{ nodeName, serverName, "servletSessionsModule" };
		    	pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
		    }
		    else if (moduleName.equals("jvmpiModule"))
		    	pmiRootEntries.put("jvmpiModule", new KWEPMIEntry("jvmpiModule", level));
		    else if (moduleName.equals("threadPoolModule")&& pathLength == 2)
		    {
		        pmiRootEntries.put("threadPoolModule", new KWEPMIEntry("threadPoolModule", level));
		        pdfPath = new String[]{ nodeName, serverName, "threadPoolModule" };
		        pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
		    }
		    else if (moduleName.equals("connectionPoolModule") && pathLength == 2)
		    	pmiRootEntries.put("connectionPoolModule", new KWEPMIEntry("connectionPoolModule", level));
		    else if (moduleName.equals("webAppModule") && pathLength == 2)
		    	pmiRootEntries.put("webAppModule", new KWEPMIEntry("webAppModule", level));
		    else if (moduleName.equals("beanModule") && pathLength == 2)
		    	pmiRootEntries.put("beanModule", new KWEPMIEntry("beanModule", level));
		    else if (moduleName.equals("cacheModule") && pathLength == 2)
		    	pmiRootEntries.put("cacheModule", new KWEPMIEntry("cacheModule", level));
		    else if (moduleName.startsWith("com.ibm.websphere.pmi.xml.cacheModule") && pathLength == 2)
		    	pmiRootEntries.put("cacheModule", new KWEPMIEntry("cacheModule", level));
		    else if (moduleName.equals("j2cModule") && pathLength == 2)
		    	pmiRootEntries.put("j2cModule", new KWEPMIEntry("j2cModule", level));
		    else if (moduleName.equals("orbPerfModule") && pathLength == 2)
		    	pmiRootEntries.put("orbPerfModule", new KWEPMIEntry("orbPerfModule", level));
		    else if (moduleName.equals("wlmModule") && pathLength == 2)
		    	pmiRootEntries.put("wlmModule", new KWEPMIEntry("wlmModule", level));
		    
	        // now add PMI for each instrumentation point	     
		    else if (moduleName.equals("threadPoolModule") && pathLength == 3)
		        // 0: TESTServer; 1: ThreadPools; 2: Default
		        threadPools.put(fullPath[2], new KWEPMISubEntry(fullPath[1], fullPath[2], level));
			
		    else if (moduleName.equals("connectionPoolModule")&& pathLength == 4)
		    	// 0: TESTServer; 1:JDBCProviders; 2:provider1; 3:Datasource1
		    	dataSources.put(fullPath[3], new KWEPMISubEntry(fullPath[2], fullPath[3], level));
		    else if (moduleName.equals("webAppModule")&& pathLength == 3)
		        // 0: app99; 1: WebApplications; 2: app99
		    	webApplications.put(fullPath[2], new KWEPMIEntry(fullPath[2], level));
		    else if (moduleName.equals("webAppModule") && 
		    		 pmiSpecs[i].getSubmoduleName().equals("webAppModule.servlets") &&
		    		 pathLength == 4)
		    	webAppServlets.put(fullPath[2], new KWEPMISubEntry(fullPath[2], fullPath[3], level));
		    else if (moduleName.equals("webAppModule")&& pathLength == 5)
		    {
				subEntry = (KWEPMISubEntry) webAppServlets.get(fullPath[2]);
				if (subEntry == null)
				{
					webAppServlets.put(fullPath[2], 
							new KWEPMISubEntry(fullPath[2],fullPath[3], -1));
					subEntry = (KWEPMISubEntry) webAppServlets.get(fullPath[2]);
				}
				// Children are keyed by fullPath[4], so a repeated name replaces the earlier child
				// entry.
				subEntry.rsContained.put(fullPath[4], new KWEPMIEntry(fullPath[4], level));
		    }
		    
		    else if (moduleName.equals("beanModule") && pathLength == 5)
		    {
		    	// The key joins fullPath[2] and fullPath[4], and the stored name joins fullPath[3]
		    	// and fullPath[4]. For example, with fullPath[2]="M", fullPath[3]="A" and
		    	// fullPath[4]="Calc", the key is "M/Calc" and the name is "A#Calc".
		    	sbuf1.append(fullPath[2]).append("/").append(fullPath[4]);
		    	sbuf2.append(fullPath[3]).append("#").append(fullPath[4]);
		    	ejbBeans.put(sbuf1.toString(), new KWEPMIEntry(sbuf2.toString(), level));
		    	sbuf1.setLength(0);
		    	sbuf2.setLength(0);	    	
		    }
		    else if (moduleName.equals("beanModule") && pathLength == 6)
		    {
		    	// Uses the same "fullPath[2]/fullPath[4]" key as ejbBeans, so the length-6 and
		    	// length-7 specs of one bean resolve to the same methodBeans entry.
		    	sbuf1.append(fullPath[2]).append("/").append(fullPath[4]);
		    	//fullPath[2]: J2EEServer=TESTServer/EJBModule=ddd/BeanModule=A/Bean=Calculator/...
		    	methodBeans.put(sbuf1.toString(), new KWEPMISubEntry(sbuf1.toString(), fullPath[5], level));
		    	sbuf1.setLength(0);
		    }

		    
		    else if (moduleName.equals("beanModule") && pathLength == 7)
		    {
		    	sbuf1.append(fullPath[2]).append("/").append(fullPath[4]);
		    	// fullPath[2]: J2EEServer=TESTServer/EJBModule=ddd/BeanModule,Bean=Calculator=add
		    	subEntry = (KWEPMISubEntry)methodBeans.get(sbuf1.toString());
		    	// If a method-level spec arrives before its length-6 parent, a placeholder with
		    	// level -1 is stored under the same key, and the method entry is then attached to
		    	// it.
		    	if (subEntry == null)
		    	{
		    		methodBeans.put(sbuf1.toString(),
		    				new KWEPMISubEntry(sbuf1.toString(), fullPath[5], -1));
		    		subEntry = (KWEPMISubEntry)methodBeans.get(sbuf1.toString());
		    	}
		    	// The buffer is cleared here, before rsContained is filled, because the key is not
		    	// needed after the lookup.
		    	sbuf1.setLength(0);
		        subEntry.rsContained.put(fullPath[6],
		        		                 new KWEPMIEntry(fullPath[6], level));
		    }
		    else if (moduleName.equals("cacheModule") && pathLength == 3 && 
		    	fullPath[2].equals("cacheModule.template"))
		    	pmiRootEntries.put("cacheModule.template", new KWEPMIEntry("cacheModule.template", level));
		    else if (moduleName.equals("cacheModule") && pathLength == 4 )
		    	cacheTemplates.put(fullPath[3], new KWEPMISubEntry(fullPath[2], fullPath[3], level));
		    else if (moduleName.equals("com.ibm.websphere.pmi.xml.cacheModule_template") && pathLength == 5 )
		    	pmiRootEntries.put("cacheModule.template", new KWEPMIEntry("cacheModule.template", level));
		    else if (moduleName.equals("com.ibm.websphere.pmi.xml.cacheModule_template") && pathLength == 6 )
		    	cacheTemplates.put(fullPath[5], new KWEPMISubEntry(fullPath[3], fullPath[5], level));
		    else if (moduleName.equals("j2cModule") && pathLength == 4)
		    	j2cFactory.put(fullPath[3], new KWEPMISubEntry(fullPath[2], fullPath[3], level));
		    else if (moduleName.equals("orbPerfModule") && pathLength == 3 && 
			    	fullPath[2].equals("orbPerfModule.interceptors"))
		    	pmiRootEntries.put("orbPerfModule.interceptors", new KWEPMIEntry("orbPerfModule.interceptors", level));
		    else if (moduleName.equals( "orbPerfModule")&& pathLength == 4)
		    	interceptors.put(fullPath[3], new KWEPMISubEntry(fullPath[2], fullPath[3], level));
		    else if (moduleName.equals("servletSessionsModule")&& pathLength == 3)
		    	servletSessions.put(fullPath[2], new KWEPMISubEntry(fullPath[1], fullPath[2], level));
		    else if (moduleName.equals("wlmModule") && pathLength == 3)
		    	pmiRootEntries.put(fullPath[2], new KWEPMIEntry(fullPath[2], level));
		}	
				
		// Each map is dumped through HashMap.toString, which prints every key and calls toString
		// on each stored entry.
		if (logger.isDebugEnabled())
		{
			logger.debug(new StringBuffer().append( "d WAS server: " ).append(serverName).toString());
			logger.debug(new StringBuffer().append( "d pmiRootEntries: " ).append(pmiRootEntries).toString());
			logger.debug(new StringBuffer().append( "d threadPools: " ).append(threadPools).toString());
			logger.debug(new StringBuffer().append( "d datasources: " ).append(dataSources).toString());
			logger.debug(new StringBuffer().append( "d ejbBeans: " ).append(ejbBeans).toString());
			logger.debug(new StringBuffer().append( "d methodBeans: " ).append(methodBeans).toString());
			logger.debug(new StringBuffer().append( "d webApplications: " ).append(webApplications).toString());
			logger.debug(new StringBuffer().append( "d webAppServlets: " ).append(webAppServlets).toString());
			logger.debug(new StringBuffer().append( "d cacheTemplates: " ).append(cacheTemplates).toString());
			logger.debug(new StringBuffer().append( "d j2cFactory: " ).append(j2cFactory).toString());
			logger.debug(new StringBuffer().append( "d servletSessions: " ).append(servletSessions).toString());
			logger.debug(new StringBuffer().append( "d wlm: " ).append(wlm).toString());
			logger.debug(new StringBuffer().append( "< setPMIConfigData: Server = " ).append(serverName).toString());
		}		
	} //setPMIConfigData

	/*
	 * This method builds the setting string of the root PMI entries:
	 * <moduleName>=<level>;<moduleName>=<level>; ...
	 ***/
	public String getPMIInstrumentationLevels()
	{
		logger.debug( "> getPMIInstrumentationLevels" );
		
		// Builds "name=level;" for each entry in pmiRootEntries. The pair order follows HashMap
		// iteration, not the order the specs arrived in.
		StringBuffer sBuff = new StringBuffer();
		Iterator it = pmiRootEntries.entrySet().iterator();
		while (it.hasNext()) 
		{
			Map.Entry entry = (Map.Entry)it.next();
			String moduleName = (String)entry.getKey();
			KWEPMIEntry moduleEntry = (KWEPMIEntry)entry.getValue();
			// The level is copied as-is, so a root entry stored with level 3 yields
			// "jvmRuntimeModule=3;".
			int level = moduleEntry.instruLevel;
			sBuff.append(moduleName).append("=").append(level).append(";");
		}
		logger.debug( "< getPMIInstrumentationLevels" );
		// Every pair, including the last one, ends with a semicolon. An empty pmiRootEntries map
		// gives an empty string.
		return sBuff.toString();
	}//getPMIInstrumentationLevels
	
} //KWEPMIConfig
