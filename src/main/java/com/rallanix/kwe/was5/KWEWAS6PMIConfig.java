package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.StatLevelSpec;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Concrete class for ITCAM WAS components for Websphere 6
 * <br><br><b>Description:</b><br>
 * This class implements methods to initialize internal structures
 * and data with the PMI configuration read from the WAS perf MBean.
 */
public class KWEWAS6PMIConfig extends KWEPMIConfig
{
  protected static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEWAS6PMIConfig");
	
  public void initialize()
  {
    super.initialize();
  } //initialize
  
  /**
   * Read current PMI configuration from WAS Agent
   * @param ac admin client used to invoke the perf MBean
   * @param perfOName ObjectName of perf MBean
   */
  public void setPMIConfigData (AdminClient ac, ObjectName perfOName) throws Exception
  {
	  // Throws only when no module returned a configuration. A failure or null result for one
	  // module is logged or skipped, and the remaining modules are still queried.
	  logger.debug("> KWEWAS6PMIConfig.setPMIConfigData");
	  
    // For each PMI module name, retrieve configuration data.
    // We will process supported modules only.
		String [] moduleNames = {
		    "jvmRuntimeModule",
		    "transactionModule", "servletSessionsModule", "threadPoolModule",
		    "connectionPoolModule", "webAppModule", "beanModule",
		    "cacheModule", "j2cModule",
		    "orbPerfModule",
		    "wlmModule"
				} ;
		
		// Counts every module whose invoke returned a non-null array, including those whose index
		// has no case below and so store nothing.
		int iCount = 0;
		Object [] obParams = new Object[2];
		// Only slot 0 changes per module. Slot 1 stays true for every call.
		obParams[1] = new Boolean(true);
		
		// These type names must match the operation's parameter types, in the same order as
		// obParams. The MBean server selects getInstrumentationLevel by them.
		String [] strSignature = new String[2];
		strSignature[0] =  "com.ibm.websphere.pmi.stat.StatDescriptor";
		strSignature[1] = "java.lang.Boolean";
		// Build one root path component at a time
		String [] nextPath = new String[1];
  	
		// The index i also drives the switch below, so reordering or inserting names in
		// moduleNames means renumbering the cases to match.
		for(int i=0; i< moduleNames.length; i++)
		{
			try{
				nextPath[0] = moduleNames[i];
				// Look up the instrumentation level of the module
				StatDescriptor sd = new StatDescriptor(nextPath);
				obParams[0] = sd;
				StatLevelSpec[] slsArray = (StatLevelSpec[]) ac.invoke(
            perfOName,
            "getInstrumentationLevel",
		        obParams,
		        strSignature
				);
				// Should not be null. If null probably a configuration issue
				if (slsArray == null) {
					// A null result is skipped without being counted in iCount.
					continue;
				}
				
				// Cases are array positions, not names. Position 7 falls to default, so
				// that module is queried and counted but not stored.
				switch (i) {
					case 0: //This is jvmRuntimeModule
						// Every setter is called with -1 as wasState, so all entries built from
						// this read carry that state.
						setJVMRuntimeModule(slsArray, -1);
						break;
					case 1: //This is transactionModule
						setTransactionModule(slsArray, -1);
						break;
					case 2: //This is servletSessionsModule
						setServletSessionsModule(slsArray, -1);
						break;
					case 3: //This is threadPoolModule
						setThreadPoolModule(slsArray, -1);
						break;
					case 4: //This is connectionPoolModule
						setDBConnectionPoolModule(slsArray, -1);
						break;
					case 5: //This is webAppModule
						setWebAppModule(slsArray, -1);
						break;
					case 6: //This is beanModule
						setEJBModule(slsArray, -1);
						break;
					case 8: //This is j2cModule
						setJ2CModule(slsArray, -1);
						break;
					case 9: //This is orbPerfModule
						setORBModule(slsArray, -1);
						break;
					case 10: //This is wlmModule
						setWLMModule(slsArray, -1);
						break;
					default:
						break;
				} //switch
				++iCount;
				
			} catch (Exception e) {
				// Caught per module so one failing invoke does not stop the rest. iCount is not
				// incremented for it.
				logger.error("e Exception while retrieving PMI Config for " + moduleNames[i] + ": " + e.getMessage(), e);
			}
		} //for
		
		// Reached with zero only when every module either threw or returned null.
		if (iCount==0) {
			throw new Exception("PMI config data not found");
		}
		
	  logger.debug("< KWEWAS6PMIConfig.setPMIConfigData");
	}
	
  
  /**
   * Processes a list of StatLevelSpec for JVM Runtime module,
   * Adds a representation of the module configuration to the repository.
   * See {@link KWEPMIConfig} for details about internal configuration structures.
   */
  protected void setJVMRuntimeModule(StatLevelSpec[] slsArray, int wasState)
  {
    logger.debug("> setJVMRuntimeModule");
    // An empty array adds nothing. Only length-1 paths are recorded, and repeated ones write the
    // same fixed key.
    for(int i=0; i< slsArray.length; i++ )
    {
      String[] nextPath = slsArray[i].getPath();
      switch (nextPath.length) {
        case 1:
        	// Only the node is specified at this level, so it applies to the JVM Runtime module
          pmiRootEntries.put("jvmRuntimeModule", new KWEPMIEntry("jvmRuntimeModule", wasState));
          break;
        default:
        	// any other path should not happen at this level.
    	    if(logger.isDebugEnabled())
    	      logger.debug("Path for StatLevelSpec has length of " + nextPath.length + ". It cannot be processed");
          break;
      }
    } //for
    logger.debug("< setJVMRuntimeModule");
    
  } //setJVMRuntimeModule
  
  /**
   * Processes a list of StatLevelSpec for Transaction module,
   * Adds a representation of the module configuration to the repository.
   * See {@link KWEPMIConfig} for details about internal configuration structures.
   */
  protected void setTransactionModule(StatLevelSpec[] slsArray, int wasState)
  {
    logger.debug("> setTransactionModule");
    for(int i=0; i< slsArray.length; i++ )
    {
      String[] nextPath = slsArray[i].getPath();
      switch (nextPath.length) {
        case 1:
        	// Only the node is specified at this level, so it applies to the Transaction module
          pmiRootEntries.put("transactionModule", new KWEPMIEntry("transactionModule", wasState));
          break;
        default:
        	// any other path should not happen at this level.
    	    if(logger.isDebugEnabled())
    	      logger.debug("Path for StatLevelSpec has length of " + nextPath.length + ". It cannot be processed");
          break;
      }
    } //for
    logger.debug("< setTransactionModule");
    
  } //setTransactionModule
  
  /**
   * Processes a list of StatLevelSpec for Servlet Sessions module,
   * Adds a representation of the module configuration to the repository.
   * See {@link KWEPMIConfig} for details about internal configuration structures.
   */
  protected void setServletSessionsModule(StatLevelSpec[] slsArray, int wasState)
  {
    logger.debug("> setServletSessionsModule");
    for(int i=0; i< slsArray.length; i++ )
    {
      // Length 1 is the module itself, and length 2 is one object under it. Deeper paths are only
      // logged.
      String[] nextPath = slsArray[i].getPath();
      switch (nextPath.length) {
      
        case 1:
        	// Only the node is specified at this level, so it applies to the Servlets and sessions module
          pmiRootEntries.put("servletSessionsModule", new KWEPMIEntry("servletSessionsModule", wasState));
          break;
      
        case 2:
        	// The name of the object (second item) is added as an enablement object.
        	// To do so, we create an entry in servletSessions, keyed by that name,
        	// with the first path item as parent.
          servletSessions.put(nextPath[1], new KWEPMISubEntry (nextPath[0], nextPath[1], wasState));
          break;
          
        default:
        	// any other path should not happen at this level.
    	    if(logger.isDebugEnabled())
    	      logger.debug("Path for StatLevelSpec has length of " + nextPath.length + ". It cannot be processed");
          break;
      }
    } //for
    logger.debug("< setServletSessionsModule");
    
  } //setServletSessionsModule
  
  /**
   * Processes a list of StatLevelSpec for Thread Pool module,
   * Adds a representation of the module configuration to the repository.
   * See {@link KWEPMIConfig} for details about internal configuration structures.
   */
  private void setThreadPoolModule(StatLevelSpec[] slsArray, int wasState)
  {
    logger.debug("> setThreadPoolModule");
    for(int i=0; i< slsArray.length; i++ )
    {
      String[] nextPath = slsArray[i].getPath();
      switch (nextPath.length) {
      
      case 1:
      	// Only the node is specified at this level, so it applies to the Thread Pool module
        pmiRootEntries.put("threadPoolModule", new KWEPMIEntry("threadPoolModule", wasState));
        break;
      
      case 2:
      	// The name of the object (second item) is the thread pool.
      	// We add this threadpool as an enablement object.
      	// To do so, we create an entry in threadPools.
      	// The key is the threadpool name, the objectname is the thread pool name
      	// and the parent is the first path item
      	threadPools.put(nextPath[1], new KWEPMISubEntry (nextPath[0], nextPath[1], wasState));
        break;
                
      default:
        // any other path should not happen at this level.
    	  if(logger.isDebugEnabled())
    	    logger.debug("Path for StatLevelSpec has length of " + nextPath.length + ". It cannot be processed");
        break;
      }
    } //for
    logger.debug("< setThreadPoolModule");
    
  } //setThreadPoolModule
  
    
  /**
   * Processes a list of StatLevelSpec for Connection Pool module,
   * Adds a representation of the module configuration to the repository.
   * See {@link KWEPMIConfig} for details about internal configuration structures.
   */
  protected void setDBConnectionPoolModule(StatLevelSpec[] slsArray, int wasState)
  {
    logger.debug("> setDBConnectionPoolModule");
    for(int i=0; i< slsArray.length; i++ )
    {
      String[] nextPath = slsArray[i].getPath();
      switch (nextPath.length) {
      
        // Only lengths 1 and 3 store anything. Length 2 is the provider level and is ignored.
        case 1:
        	// Only the node is specified at this level, so it applies to the Connection Pools module
          pmiRootEntries.put("connectionPoolModule", new KWEPMIEntry("connectionPoolModule", wasState));
          break;
        
        case 2:
        	// No factory name at this level; nothing to do here.
        	break;
        	
       case 3:
      	// factory name specified. 
      	// We add this factory as an enablement object.
      	// To do so, we create an entry in dataSources
      	// The key is the factory name, the objectname is the factory name
      	// and the parent is the second path item
      	dataSources.put(nextPath[2], new KWEPMISubEntry (nextPath[1], nextPath[2], wasState));
          break;
        
        default:
        	// any other path should not happen at this level.
    	    if(logger.isDebugEnabled())
    	      logger.debug("Path for StatLevelSpec has length of " + nextPath.length + ". It cannot be processed");
          break;
      }
    } //for
    logger.debug("< setDBConnectionPoolModule");
    
  } //setDBConnectionPoolModule
  
  /**
   * Processes a list of StatLevelSpec for Web Applications module,
   * Adds a representation of the module configuration to the repository.
   * See {@link KWEPMIConfig} for details about internal configuration structures.
   */
  protected void setWebAppModule(StatLevelSpec[] slsArray, int wasState)
  {
    logger.debug("> setWebAppModule");
    for(int i=0; i< slsArray.length; i++ )
    {
      String[] nextPath = slsArray[i].getPath();
      KWEPMISubEntry nextWASEntry = null;
      switch (nextPath.length) {
      
        // Path levels run module, web app, servlet, then statistic. Each level goes into a
        // different map.
        case 1:
        	// Only the node is specified at this level, so it applies to the Web apps module
          pmiRootEntries.put("webAppModule", new KWEPMIEntry("webAppModule", wasState));
          break;
          
        case 2:
        	// The name of the object (second item) is the web app name.
        	// We add this web application as an enablement object.
        	// To do so, we create an entry in webApplications.
        	// Note that we do not use webApplications as a parent,
        	// as it does not contain servlets. The servlets are added individually.
        	webApplications.put(nextPath[1], new KWEPMIEntry (nextPath[1], wasState));
          break;
          
        case 3:
        	// 3rd case: one servlet is configured. 
        	// We add this servlet as an enablement object.
        	// The parent is the web app.
        	// We create an entry in webAppServlets.
        	webAppServlets.put(nextPath[1], new KWEPMISubEntry (nextPath[1], nextPath[2], wasState));
          break;
         
        case 4:
        	// 4th case: one servlet statistic is configured.
        	// We need to put a dummy entity for the containing servlet 
        	// if it wasn't processed yet.
        	
        	// Retrieve or create entry, remember the entry for later 
        	nextWASEntry = (KWEPMISubEntry) webAppServlets.get(nextPath[1]);
        	if(nextWASEntry==null)
        	{
        	  // The placeholder gets state -1 rather than wasState. An entry already present keeps
        	  // its own state and previously added statistics.
        	  webAppServlets.put(nextPath[1], new KWEPMISubEntry (nextPath[1], nextPath[2], -1));
        	  nextWASEntry = (KWEPMISubEntry) webAppServlets.get(nextPath[1]);
        	}
        	
          // Add last level of path to list of contained resources
          // If entity name is found, replace existing entry.
          // No testing in place for duplicate, collision etc.
          nextWASEntry.rsContained.put(nextPath[3], new KWEPMIEntry (nextPath[3], wasState));
        	break;
        	          
        default:
        	// any other path should not happen at this level.
    	    if(logger.isDebugEnabled())
    	      logger.debug("Path for StatLevelSpec has length of " + nextPath.length + ". It cannot be processed");
          break;
      }
    } //for
    logger.debug("< setWebAppModule");
    
  } //setWebAppModule
  
  /**
   * Processes a list of StatLevelSpec for EJB module,
   * Adds a representation of the module configuration to the repository.
   * See {@link KWEPMIConfig} for details about internal configuration structures.
   */
  protected void setEJBModule(StatLevelSpec[] slsArray, int wasState)
  {
    logger.debug("> setEJBModule");
    // Both buffers are reused across iterations. Every case that appends must setLength(0)
    // afterwards, or the next key would have the old text in front of it.
    StringBuffer sBuff1 = new StringBuffer();
    StringBuffer sBuff2 = new StringBuffer();
    KWEPMISubEntry nextWASEntry = null;
    for(int i=0; i< slsArray.length; i++ )
    {
      String[] nextPath = slsArray[i].getPath();
      switch (nextPath.length) {
      
        case 1:
        	// Only the node is specified at this level, so it applies to the EJB module
          pmiRootEntries.put("beanModule", new KWEPMIEntry("beanModule", wasState));
          break;
        
        case 2:
        case 3:
        	// No info here. Type of EJB is not of interest.
        	break;
        case 4:
        	// Fourth case is for a specific bean. build list of
        	// contained beans with name of J2EE server and entity name.
        	// Eg: EJBAdmin/IntAdminSYSHome#EJBAdminSYS
          sBuff1.append(nextPath[1]).append("/").append(nextPath[3]);
          sBuff2.append(nextPath[2]).append("#").append(nextPath[3]);
        	ejbBeans.put(sBuff1.toString(), new KWEPMIEntry (sBuff2.toString(), wasState));
        	sBuff1.setLength(0);
        	sBuff2.setLength(0);
          break;
          
        case 5:
        	// 5th case is for a specific method. 
        	// We add this method as an enablement object.
        	sBuff1.append(nextPath[1]).append("/").append(nextPath[3]);
        	// Key and parent are both "server/bean" built from items 1 and 3. Item 4, the method,
        	// is the object name.
        	methodBeans.put(sBuff1.toString(), new KWEPMISubEntry (sBuff1.toString(), nextPath[4], wasState));
        	sBuff1.setLength(0);
          break;
         
        case 6:
        	// 6th case: one method statistic is configured.
        	// We put an entry for the containing method here if it
        	// wasn't processed yet.
        	
        	// Retrieve or create entry, remember the entry for later 
        	sBuff1.append(nextPath[1]).append("/").append(nextPath[3]);
        	
        	// The key is built exactly as in case 5, so a statistic attaches to the method entry
        	// stored for the same server and bean.
        	nextWASEntry = (KWEPMISubEntry) methodBeans.get(sBuff1.toString());
        	if(nextWASEntry==null)
        	{
        	  methodBeans.put(sBuff1.toString(), new KWEPMISubEntry (sBuff1.toString(), nextPath[4], -1));
        	  nextWASEntry = (KWEPMISubEntry) methodBeans.get(sBuff1.toString());
        	}
        	// Clearing the buffer here is safe because nextWASEntry already holds the entry looked
        	// up with it.
        	sBuff1.setLength(0);
        	
          // Add last level of path to list of contained resources
          // If entity name is found, replace existing entry.
          // No testing in place for duplicate, collision etc.
          nextWASEntry.rsContained.put(nextPath[5], new KWEPMIEntry (nextPath[5], wasState));
        	break;
        	          
        default:
        	// any other path should not happen at this level.
    	    if(logger.isDebugEnabled())
    	      logger.debug("Path for StatLevelSpec has length of " + nextPath.length + ". It cannot be processed");
          break;
      }
    } //for
    logger.debug("< setEJBModule");
    
  } //setEJBModule
  
  /**
   * Processes a list of StatLevelSpec for J2C module,
   * Adds a representation of the module configuration to the repository.
   * See {@link KWEPMIConfig} for details about internal configuration structures.
   */
  protected void setJ2CModule(StatLevelSpec[] slsArray, int wasState)
  {
    logger.debug("> setJ2CModule");
    for(int i=0; i< slsArray.length; i++ )
    {
      String[] nextPath = slsArray[i].getPath();
      switch (nextPath.length) {
      
        case 1:
        	// Only the node is specified at this level, so it applies to the J2C module
          pmiRootEntries.put("j2cModule", new KWEPMIEntry("j2cModule", wasState));
          break;
        
        case 2:
        	// No factory name at this level; nothing to do here.
        	break;
        	
       case 3:
      	// factory name specified. 
      	// We add this factory as an enablement object.
      	// To do so, we create an entry in j2cFactory
      	// The key is the factory name, the objectname is the factory name
      	// and the parent is the second path item
      	j2cFactory.put(nextPath[2], new KWEPMISubEntry (nextPath[1], nextPath[2], wasState));
          break;
        
        default:
        	// any other path should not happen at this level.
    	    if(logger.isDebugEnabled())
    	      logger.debug("Path for StatLevelSpec has length of " + nextPath.length + ". It cannot be processed");
          break;
      }
    } //for
    logger.debug("< setJ2CModule");
    
  } //setJ2CModule
  
  /**
   * Processes a list of StatLevelSpec for ORB module,
   * Adds a representation of the module configuration to the repository.
   * See {@link KWEPMIConfig} for details about internal configuration structures.
   */
  protected void setORBModule(StatLevelSpec[] slsArray, int wasState)
  {
    logger.debug("> setORBModule");
    for(int i=0; i< slsArray.length; i++ )
    {
      String[] nextPath = slsArray[i].getPath();
      switch (nextPath.length) {
      
        case 1:
        	// Only the node is specified at this level, so it applies to the ORB module
          pmiRootEntries.put("orbPerfModule", new KWEPMIEntry("orbPerfModule", wasState));
          break;
        
        case 2:
        	// We add the interceptors enablement object so it is available.
          pmiRootEntries.put("orbPerfModule.interceptors", new KWEPMIEntry("orbPerfModule.interceptors", wasState));
          break;
        
       case 3:
      	// interceptor name specified. 
      	// We add this interceptor as an enablement object.
      	// To do so, we create an entry in interceptors
      	// The key is the interceptor name, the objectname is the interceptor name
      	// and the parent is the second path item
      	interceptors.put(nextPath[2], new KWEPMISubEntry (nextPath[1], nextPath[2], wasState));
          break;
        
        default:
        	// any other path should not happen at this level.
    	    if(logger.isDebugEnabled())
    	      logger.debug("Path for StatLevelSpec has length of " + nextPath.length + ". It cannot be processed");
          break;
      }
    } //for
    logger.debug("< setORBModule");
    
  } //setORBModule
  
  /**
   * Processes a list of StatLevelSpec for WLM module,
   * Adds a representation of the module configuration to the repository.
   * See {@link KWEPMIConfig} for details about internal configuration structures.
   */
  protected void setWLMModule(StatLevelSpec[] slsArray, int wasState)
  {
    logger.debug("> setWLMModule");
    for(int i=0; i< slsArray.length; i++ )
    {
      String[] nextPath = slsArray[i].getPath();
      switch (nextPath.length) {
      
        case 1:
        	// Only the node is specified at this level, so it applies to the WLM module
          pmiRootEntries.put("wlmModule", new KWEPMIEntry("wlmModule", wasState));
          break;
        
        case 2:
        	// A particular wlm enablement object is specified
          pmiRootEntries.put(nextPath[1], new KWEPMIEntry(nextPath[1], wasState));
          break;
        
        default:
        	// any other path should not happen at this level.
    	    if(logger.isDebugEnabled())
    	      logger.debug("Path for StatLevelSpec has length of " + nextPath.length + ". It cannot be processed");
          break;
      }
    } //for
    logger.debug("< setWLMModule");
    
  } //setWLMModule

} //class KWEWAS6PMIConfig
