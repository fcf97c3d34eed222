package com.rallanix.kwe.was4;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.CpdData;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.client.PmiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class KWEPMIClient  implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {
	

   /**
    * Every trace call below checks isRAS1Tracing together with one category flag, so output
    * appears only when both are set.
    */
   private static boolean isRAS1Tracing = false; 
   private static boolean isRAS1FlowPublic = false; 
   private static boolean isRAS1FlowPrivate = false; 
   private static boolean isRAS1Error = false; 
   private static boolean isRAS1State = false; 
   
   private String adminConfigNodeName; 
   private PmiClient ibmPmiClient; 
   /**
    * Server name to Integer status; 3 means the server is running, and every public method here
    * checks for that value.
    */
   private HashMap wasStatus; 
   /**
    * Server name to KWEPMIConfig cache. An entry is removed whenever its server is not running or
    * its level spec cannot be read.
    */
   private HashMap	wasPMIConfigs;   
   /**
    * Newline; ends every "name=value" pair in the packed text samples.
    */
   private char delimiter = 0x0A; 
   
   /**
    * Server name to Integer configured maximum pool size. It is written into the thread pool
    * sample only when the server has an entry.
    */
   private HashMap orbThreadPoolConfInfo; 
   private HashMap webContainerThreadPoolConfInfo; 

   /**
    * Pairs a resource name with its PMI instrumentation level.
    */
   class KWEPMIEntry implements Cloneable {
      String resourceName; 
      int    instruLevel; 
      
      KWEPMIEntry (String name, int level) {
         resourceName = name; 
         instruLevel = level; 
      }
      
      public String toString() {
         return "[" + resourceName + "] [" + instruLevel + "]"; 
      }
      
   }
   
   /**
    * This method refreshes the cached PMI namespaces of a wasInstance 
    * 
    * @param serverName The WAS instance name. If it is null, the 
    * namespaces of ALL running wasInstances are refreshed
    * @throws KWEPMIException
    */
   public void getPmiNameSpaces (String serverName) 
       throws KWEPMIException {
      if (isRAS1Tracing&&isRAS1FlowPublic)
         ras1Entry("getPmiNameSpaces"); 
	      	
      String instanceName = null; 
      PerfLevelSpec[] tempSpec = null;       
      KWEPMIConfig	tempConf = null; 
      Integer status = null; 
   
   // Refresh every known server. A PMI failure for one server only drops its cache entry while the
   // admin server still answers.
   if (serverName == null) { // try to find out ALL running servers 
	   Set wasNames = wasStatus.keySet(); 
	   Iterator iterWASNames = wasNames.iterator();
	      
	   while (iterWASNames.hasNext()) {	
	      instanceName = (String)iterWASNames.next(); 
	      status = (Integer) wasStatus.get(instanceName); 
	      // status 3 means the server is running
	      if (status.intValue() == 3) {			
	         // Reset so a spec read for an earlier server is never cached under this one after an
	         // exception.
	         tempSpec = null; 
	         try {
	            tempSpec = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName, instanceName); 
	         } catch (PmiException e) {
	            // An unreachable admin server makes every server unreadable, so the whole refresh
	            // fails with 101 instead of going on.
	            if (!this.pingAdminServer()) {
	               String [] errVars = new String[1]; 
	               errVars[0] = e.toString(); 
	               throw new KWEPMIException(0, 101, errVars);
	            }
	            wasPMIConfigs.remove(instanceName);
	         }
				
	         if (tempSpec != null) {
	            tempConf = new KWEPMIConfig(tempSpec, instanceName); 
	            wasPMIConfigs.put(instanceName, tempConf);
	         } else
	            wasPMIConfigs.remove(instanceName);
	      } else
	         wasPMIConfigs.remove(instanceName);
	   }
	} else { 
	   // In single-server mode, an unknown name (105), a stopped server (107) and a PMI failure
	   // (115) all throw, unlike the loop above.
	   status = (Integer) wasStatus.get(serverName); 
	   if (status == null) {
	      if (isRAS1Tracing&&isRAS1Error)
	         ras1Error("getPmiNameSpaces", "[" + serverName + "] " + "Wrong WAS server name"); 
	      String [] errVars = new String[1]; 
	      errVars[0] = serverName; 
	      throw new KWEPMIException(2, 105, errVars);	         				
	   }
	   
	   if (status.intValue() != 3) {
	      // Drop the cache entry before throwing so later samples do not use a stopped server's
	      // namespace.
	      wasPMIConfigs.remove(serverName); 
	      if (isRAS1Tracing&&isRAS1Error) {
	         ras1State("getEpmNameSpaces parameters:", serverName);  	      	
	         ras1Error("getEpmNameSpaces", "[" + serverName + "]" + "The WAS server instance stopped"); 
	      }	
	      String [] errVars = new String[1]; 
	      errVars[0] = serverName; 
	      throw new KWEPMIException(2, 107, errVars);
	   }
		
	   try {
	      tempSpec = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName, serverName);
	   } catch (PmiException e) {
	      if (!this.pingAdminServer()) {
	         String [] errVars = new String[1]; 
	         errVars[0] = e.toString(); 
	         throw new KWEPMIException(0, 101, errVars);
	      }	         
	      wasPMIConfigs.remove(serverName); 
	      ibmPmiClient.getErrorCode();
	      String [] errVars = new String[1]; 
	      errVars[0] = ibmPmiClient.getErrorMessage(); 
	      throw new KWEPMIException(1, 115, errVars);
				
	   }
				
	   if (tempSpec != null) {
	      tempConf =  new KWEPMIConfig(tempSpec, serverName); 
	      wasPMIConfigs.put(serverName, tempConf); 	
	   } else
		  wasPMIConfigs.remove(serverName); 			   				   			
	}
		
	if (isRAS1Tracing&&isRAS1State) 
	   { Set wasNames = wasPMIConfigs.keySet(); 
	   ras1State("getPMINameSpaces: active servers", wasNames); 
	   }
	if (isRAS1Tracing&&isRAS1FlowPublic)
	   ras1Exit("getPMINameSpaces"); 
   } 
   

   /**
    * This method sets the WAS PMI instrumentation level for a wasInstance. Be sure that 
    * the wasInstance is listed in its admin server
    * 
    * @param serverName is the WAS instance name to set the instrumentation level for
    * @param fullPath the path prefix of the instrumentation objects; every object whose 
    * joined path starts with the joined fullPath gets the new level
    * @param newLevel is the new instrumentation level 
    * @throws KWEPMIException
    */
   public void setInstruLevel(String serverName, String[] fullPath, int newLevel) 
       throws KWEPMIException {
		
      if (isRAS1Tracing&&isRAS1FlowPublic)
         ras1Entry("setInstruLevel"); 
		
      // first check input string 
      if (newLevel != 15 &&
          newLevel != 7 && 
          newLevel != 3 && 
          newLevel != 1 && 
          newLevel != 0) {     
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("setInstruLevel", "Wrong resource names passed when setting up instrumentation level"); 
			
         String[] errVars = new String[1]; 
         errVars[0] = (new Integer(newLevel)).toString(); 
         throw new KWEPMIException(2, 108, errVars);                
      }
			
      if (fullPath == null) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("setInstruLevel", "Wrong resource names passed when setting up instrumentation level"); 
         String[] errVars = new String[1]; 
         errVars[0] = "Wrong resource names passed when setting up instrumentation level"; 
         throw new KWEPMIException(2, 109, errVars);
      }
		
      //first check whether this is a correct WAS server name or not 
      Integer status = (Integer) wasStatus.get(serverName); 
      if (status == null) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("setInstruLevel", "Wrong WAS server name"); 
         String [] errVars = new String[1]; 
         errVars[0] = serverName; 
         throw new KWEPMIException(2, 105, errVars);	         				
      }
   
      if (status.intValue() != 3) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("setInstruLevel", "The WAS server instance stopped"); 
         String [] errVars = new String[1]; 
         errVars[0] = serverName; 
         throw new KWEPMIException(2, 107, errVars);
      }
   
      PerfLevelSpec[] curSpecs = null; 
      String[] tempPath = null; 	
      String tempName;
      String inputName; 
      boolean isModified = false;
      StringBuffer sbuf = new StringBuffer(); 
   
   // Path parts are joined with no separator, e.g. {"beanModule", "x"} gives "beanModulex". The
   // prefix test below therefore also matches names that merely start with the same characters. An
   // empty fullPath gives "", which matches every spec.
   for (int i = 0; i < fullPath.length; i++) {
		sbuf.append(fullPath[i]); 
	}		
	inputName = sbuf.toString(); 
	sbuf.setLength(0); 
   
   
    try {
      // The levels are read fresh from the server, not from wasPMIConfigs, so changes made
      // elsewhere are kept when the specs are written back.
      curSpecs = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName, serverName); 
      if (curSpecs == null) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("setInstruLevel", "Can not get WAS PMI namespace"); 
         String [] errVars = new String[1]; 
         errVars[0] = serverName; 
         throw new KWEPMIException(1, 115, errVars);
      }
   } catch (PmiException e) {
      if (isRAS1Tracing&&isRAS1Error)
         ras1Error("setInstruLevel", "Can not get WAS PMI namespace"); 
      String [] errVars = new String[2]; 
      errVars[0] = serverName; 
      errVars[1] = ibmPmiClient.getErrorMessage(); 
      throw new KWEPMIException(1, 115, errVars);
   }
   
   int length = curSpecs.length; 
   for (int i = 0; i < length; i++) {
      tempPath = curSpecs[i].getPath(); 
      for (int j = 0; j < tempPath.length; j++) {		
         sbuf.append(tempPath[j]);
      }
      tempName = sbuf.toString(); 
      sbuf.setLength(0); 
      // Every spec whose joined path starts with the joined input gets the new level, so one call
      // can change a whole subtree.
      if (tempName.startsWith(inputName)) {
         curSpecs[i].setLevel(newLevel); 
         isModified = true; 
      } // end of if
   }

   // No spec matched, so nothing is written to the server; the caller's path array itself becomes
   // the message arguments.
   if (!isModified) {
      throw new KWEPMIException(2, 110, fullPath); 
   }
	
   try {
      // The cache is replaced only after the server accepts the new levels; on failure the old
      // cached config stays.
      ibmPmiClient.setInstrumentationLevel(adminConfigNodeName, serverName, curSpecs, true); 
      KWEPMIConfig curConfig = new KWEPMIConfig(curSpecs, serverName); 
      wasPMIConfigs.put(serverName, curConfig); 
   } catch (PmiException e) {
      // Join with "/" only for the message, e.g. {"a", "b"} gives "a/b/".
      sbuf.setLength(0); 
      for (int i = 0; i < fullPath.length; i++) {
         sbuf.append(fullPath[i]).append("/"); 
      }
      if (isRAS1Tracing&&isRAS1Error)
         ras1Error("setInstruLevel", "Can not setup IL level, " + 
                   "PmiMsg: for " + sbuf.toString() + " at " + serverName + 
                   " PmiClient's errmsg: " + ibmPmiClient.getErrorMessage()); 
      String[] errVars = new String[3]; 
      errVars[0] = sbuf.toString(); 
      errVars[1] = serverName; 
      errVars[2] = ibmPmiClient.getErrorMessage(); 
      throw new KWEPMIException(2, 118, errVars);                
   }
	
   if (isRAS1Tracing&&isRAS1FlowPublic)
      ras1Exit("setInstruLevel"); 
      
   }

   /**
    * This method take PMI samples for a particular server
    * @param serverName is the WAS instance name
    * @return an arrayList that contains samples
    * @throws KWEPMIException
    */
   public ArrayList takeSamples(String serverName) throws KWEPMIException {
		
      if (isRAS1Tracing&&isRAS1FlowPublic)
         ras1Entry("takeSamples"); 
   
      if (isRAS1Tracing&&isRAS1State)
         ras1State("takeSamples","WAS server is: " + serverName);   
      KWEPMIConfig	curConfig = null; 
   
      //first check whether this is a correct WAS server name or not 
      Integer status = (Integer) wasStatus.get(serverName); 
      if (status == null) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("takeSamples", "[" + serverName + "] " + "Wrong WAS server name"); 
         String [] errVars = new String[1]; 
         errVars[0] = serverName; 
         throw new KWEPMIException(2, 105, errVars);	         				
      }
   
      if (status.intValue() != 3) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("takeSamples", "[" + serverName + "] " + "The WAS server instance stopped"); 
         String [] errVars = new String[1]; 
         errVars[0] = serverName; 
         throw new KWEPMIException(2, 107, errVars);
      } //end of if		
				
      try {
         // Sampling uses the cached namespace, so getPmiNameSpaces must have filled it for this
         // server.
         curConfig = getCachedPmiConfig(serverName);
      } catch (KWEPMIException e) {
         if (isRAS1Tracing&&isRAS1Error)
            ras1Error("takeSamples", e.toString()); 
         throw e;
      }

   	ArrayList allSamples = new ArrayList(8); 
   	KWEPMISample tempSam = null; 
   	CpdCollection[] cpdCols = null; 
   
   	try {
   	   cpdCols = p_getPmiData(curConfig.pdList, true);
   	} catch (KWEPMIException e) {
   	   if (isRAS1Tracing&&isRAS1Error)
            ras1Error("takeSamples", e.toString()); 
   	   throw e;
   	}
   	
   	StringBuffer sbuf = new StringBuffer(); 
   	// A null collection is skipped. Modules not named below add nothing.
   	for (int i = 0; i < cpdCols.length; i++) {
   		if (cpdCols[i] == null)
   			continue;
   		
   		// Bean and web app modules each give several samples, in a fixed order; the caller gets
   		// them in that order.
   		if (cpdCols[i].getDescriptor().getModuleName().equals("beanModule")) {
   			tempSam = packContainer(cpdCols[i], curConfig); 
   			allSamples.add(tempSam);
   			tempSam = packObjectPool(cpdCols[i], curConfig); 
   			allSamples.add(tempSam);  			
   			tempSam = packEJB(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 
   			tempSam = packEJBMethod(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 

   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("webAppModule")) {
   			tempSam = packWebApp(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 
   			tempSam = packServlet(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 
   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("transactionModule")) {
   			tempSam = packTransaction(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 
   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("connectionPoolModule")) {
   			tempSam = packDBConnection(cpdCols[i], curConfig); 
   			allSamples.add(tempSam); 
   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("jvmRuntimeModule")) {
   			// JVM, thread pool and session data are not separate samples. They are joined into one
   			// text block.
   			sbuf.append(this.packJVMRuntime(cpdCols[i], curConfig)); 
   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("threadPoolModule")) {
   			sbuf.append(this.packThreadPools(cpdCols[i], curConfig, serverName)); 
   		} else if (cpdCols[i].getDescriptor().getModuleName().equals("servletSessionsModule")) {
   			sbuf.append(this.packHTTPSession(cpdCols[i], curConfig)); 
   		} 
   			
   	}
   		
	// The combined text sample is always added last, even when its text is empty.
	tempSam = new KWEPMISample(1); 
	tempSam.addARow(sbuf.toString()); 
	allSamples.add(tempSam); 			
	
   if (isRAS1Tracing&&isRAS1State) {
      ras1State("takeSamples", "WAS server instance is: " + serverName); 
      ras1State("takeSamples", allSamples);  	
   }
   						
   if (isRAS1Tracing&&isRAS1FlowPublic)
      ras1Exit("takeSamples");   	
	
   return allSamples; 	
}

   // check whether a resource name end with a JSP reference. 
   private boolean isJSP(String name) {   	
   	int size = JSP_SUFFIX.length; 
   	
    for (int i = 0; i < size; i++) {
		if (name.endsWith(JSP_SUFFIX[i])) {
   		return true; 
   	}
   }  
 	
   return false; 
   
   }

	/**
	 * Builds one "name=value" line per data member. The name is taken from the module's canonical
	 * name table, indexed by the member's first data id. An empty collection gives "".
	 */
	private	String packACpdCollection(CpdCollection tempCollection)	{
   if (isRAS1Tracing&&isRAS1FlowPrivate)
      ras1Entry("packACpdCollection"); 
   	
	StringBuffer sbuf = new StringBuffer(1000); 
				
   CpdData [] dataMembers = null; 
   int [] dataIds = null; 
   String [] was35StyleNames = null; 
   	
	int numCpds = tempCollection.numDataMembers();
	if (numCpds > 0) {
		dataMembers = tempCollection.dataMembers();
		
		// Sub-modules "webAppModule.servlets" and "beanModule.methods" share the tables of their
		// parent modules.
		if (tempCollection.getDescriptor().getModuleName().equals("beanModule"))
      	was35StyleNames = CN_EJB; 
      else if (tempCollection.getDescriptor().getModuleName().equals("webAppModule")) 
      	was35StyleNames = CN_WEBAPP; 
      else if (tempCollection.getDescriptor().getModuleName().equals("transactionModule"))
      	was35StyleNames = CN_TRANSACTION; 
      else if (tempCollection.getDescriptor().getModuleName().equals("connectionPoolModule"))
      	was35StyleNames = CN_DBPOOL; 
      else if (tempCollection.getDescriptor().getModuleName().equals("jvmRuntimeModule"))
      	was35StyleNames = CN_RUNTIME; 
      else if (tempCollection.getDescriptor().getModuleName().equals("threadPoolModule"))
      	was35StyleNames = CN_THREADPOOL; 
      else if (tempCollection.getDescriptor().getModuleName().equals("servletSessionsModule"))
    	  was35StyleNames = CN_HTTPSESSION; 
      // sub module
      else if (tempCollection.getDescriptor().getModuleName().equals("webAppModule.servlets"))
    	  was35StyleNames = CN_WEBAPP; 
      // sub module
      else if (tempCollection.getDescriptor().getModuleName().equals("beanModule.methods"))
    	  was35StyleNames = CN_EJB; 
	
		for (int i = 0; i < numCpds; i++) {
		   dataIds =  dataMembers[i].getDescriptor().getDataIds(); 
		   sbuf.append(was35StyleNames[dataIds[0]]).append('=').append(getPerfValue(dataMembers[i].getValue()))
		   .append(delimiter);
	   }  	   
	}
	if (isRAS1Tracing&&isRAS1FlowPrivate)
	   ras1Exit("packACpdCollection");   
	
		return sbuf.toString(); 
}    


   // packJVMRuntime： pack entries for JVM statistics
	private	String packJVMRuntime(CpdCollection tempCollection, KWEPMIConfig curConfig) {
	if (isRAS1Tracing&&isRAS1FlowPrivate)
	   ras1Entry("packJVMRuntime");
	   	
	StringBuffer sbuf = new StringBuffer(1000);
	
	// With no root entry for the module, nothing is written, not even the level line.
	KWEPMIEntry jvmEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("jvmRuntimeModule");
	if (jvmEntry != null) {
	   int		instruLevel = jvmEntry.instruLevel; 
	   // The level line is written even at level 0; data members follow only when the level is
	   // above 0.
	   sbuf.append("jvm_il").append('=').append(instruLevel)
	   .append(delimiter);  
	
	   if (instruLevel > 0)	{		
			sbuf.append(packACpdCollection(tempCollection));
      }
   }
   
   if (isRAS1Tracing&&isRAS1FlowPrivate)
      ras1Exit("packJVMRuntime");   
	
		return sbuf.toString();
 }  	
 	
   // packThreadPools： pack entries for the ORB and web container thread pools
	private	String packThreadPools(CpdCollection tempCollection, KWEPMIConfig curConfig, String serverName) {
   if (isRAS1Tracing&&isRAS1FlowPrivate)
      ras1Entry("packThreadPools");

	StringBuffer sbuf = new StringBuffer(1000);
	String tempStr = null; 
	CpdCollection [] threadPoolCols = null; 
	CpdData [] dataMembers = null; 
	int [] dataIds = null; 
	String [] was35StyleNames = null; 	
	KWEPMIEntry	threadEntry = null; 
	
	threadEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("threadPoolModule");
	if (threadEntry != null) {
	   int        instruLevel = threadEntry.instruLevel; 
       // The top-level pool data uses CN_THREADPOOL; each known sub-pool below adds its own level
       // line and data.
       sbuf.append("thread_il").append('=').append(instruLevel)
	   .append(delimiter);  

	   if (instruLevel > 0)
	       sbuf.append(packACpdCollection(tempCollection));
    }
	
	Integer orbThreadPoolSize = (Integer)orbThreadPoolConfInfo.get(serverName); 						
	Integer webContainerThreadPoolSize = (Integer)webContainerThreadPoolConfInfo.get(serverName); 	

	// Only the ORB and "Servlet.Engine.Transports" sub-pools are packed. Other sub-pools are
	// skipped, and so is a known pool with no entry in curConfig.threadPools.
	int numCols = tempCollection.numSubcollections(); 	
	if (numCols > 0) {
		threadPoolCols = tempCollection.subcollections(); 

		for (int i = 0; i < numCols; i++)	{
		   int numMembers = threadPoolCols[i].numDataMembers(); 
		   int instruLevel; 
		   if (threadPoolCols[i].getDescriptor().getName().equals("ORB.thread.pool")){
		      was35StyleNames = CN_ORB_THREADPOOL; 
		      threadEntry = (KWEPMIEntry)curConfig.threadPools.get("ORB.thread.pool"); 
		      if (threadEntry == null)
		          continue; 
		          		      
		      instruLevel = threadEntry.instruLevel; 
           sbuf.append("otp_il").append('=').append(instruLevel)
			  .append(delimiter);
			  // The configured size is written only after the pool's level line, so it appears
			  // only when the pool entry exists.
			  if (orbThreadPoolSize != null) {
			     sbuf.append("configuredMaxSize").append('=').append(orbThreadPoolSize)
			     .append(delimiter);
			  }				  				  
		   } else if (threadPoolCols[i].getDescriptor().getName().equals("Servlet.Engine.Transports")){
		      was35StyleNames = CN_WC_THREADPOOL; 
            threadEntry = (KWEPMIEntry)curConfig.threadPools.get("Servlet.Engine.Transports"); 
            if (threadEntry == null)
                continue; 
                
	        instruLevel = threadEntry.instruLevel; 		
 	       sbuf.append("wc_il").append('=').append(instruLevel)
		   .append(delimiter);
			  if (webContainerThreadPoolSize != null) {
			     sbuf.append("webContainerConfiguredMaxSize").append('=').append(webContainerThreadPoolSize)
			     .append(delimiter);
			  }				  				  	
		   } else {		   
		      continue; 
		   }
		   
		   // Data members are written only when the pool has members and its level is above 0; the
		   // level and size lines are already out.
		   if (numMembers > 0 && instruLevel > 0) {
			dataMembers = threadPoolCols[i].dataMembers();			
			for (int j = 0; j < numMembers; j++) {
				dataIds =  dataMembers[j].getDescriptor().getDataIds(); 
				sbuf.append(was35StyleNames[dataIds[0]])
				.append('=').append(getPerfValue(dataMembers[j].getValue())).append(delimiter);
			}
		}
	}
	}
	
	if (isRAS1Tracing&&isRAS1FlowPrivate)
	    ras1Exit("packThreadPools");   

		return sbuf.toString();
	}
       	
   // packHTTPSession： pack entries for Web HTTP session 
   private String packHTTPSession(CpdCollection tempCollection, KWEPMIConfig curConfig) {
   if (isRAS1Tracing&&isRAS1FlowPrivate)
      ras1Entry("packHTTPSession"); 
	   
	StringBuffer sbuf = new StringBuffer(1000); 
	
	KWEPMIEntry sessionEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("servletSessionsModule"); 
	if (sessionEntry != null) {		
	   int instruLevel = sessionEntry.instruLevel; 
	   // As in packJVMRuntime, the level line comes first and session data follows only at a level
	   // above 0.
	   sbuf.append("session_il").append('=').append(instruLevel)
	   .append(delimiter);
	
		if (instruLevel > 0)
			sbuf.append(packACpdCollection(tempCollection));
		}

	if (isRAS1Tracing&&isRAS1FlowPrivate)
	   ras1Exit("packHTTPSession");   
		return sbuf.toString();
   }
}
