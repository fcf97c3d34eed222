/*
 * Serves EJB, EJB-method and object-pool performance samples for named application servers. It
 * reads PMI data through PmiClient descriptors and flattens it into KWEPMISample rows. Each public
 * get method follows the same path: it looks the server up in allServers, requires its state to be
 * STARTED, accepts only a null or default container name, loads the server's cached PMI
 * configuration and confirms a beanModule root entry. It then builds a descriptor path that starts
 * with adminConfigNodeName and the server name, and fetches it with getPmiData. Static code
 * redirects or suppresses the console, and getDmgrPmiClient opens a separate PmiClient to the
 * deployment manager from the dMgr fields.
 */
package com.rallanix.kwe.was5;

import com.rallanix.kwe.KWESystemConsoleHandle;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PmiClient;
import java.rmi.RemoteException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Holds the server map, node name and deployment-manager settings that every sample method reads,
 * plus static console and trace-file state shared by all instances.
 */
public final class KWEPMIClient
    implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants
{
    /**
     * Separates the debug heading from the printed sample text.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    /**
     * First element of every PMI descriptor path built here, placed ahead of the server name and
     * module names.
     */
    private String adminConfigNodeName;

    /**
     * Passed with dMgrNodeName and dMgrConnectionType to the PmiClient constructor in
     * getDmgrPmiClient.
     */
    private String dMgrServerPort = null;

    private String dMgrNodeName = null;

    private String dMgrConnectionType = null;

    /**
     * Ends each key=value pair written into a sample row; with the default newline, each pair sits
     * on its own line.
     */
    private char delimiter = '\n';

    /**
     * Base trace file name; setSystemConsoleHandle cuts it at its last ".log" to name the
     * redirected stdout and stderr files.
     */
    private static String javaRAS1FileName = null;

    /**
     * Replaced by a new handle on each call to setSystemConsoleHandle.
     */
    private static KWESystemConsoleHandle consoleHandle = null;

    /**
     * The logger is assigned when the class loads, since every method logs on entry.
     */
    private static Logger logger = Logger.getLogger(KWEPMIClient.class);

    /**
     * Maps a server name to its KWEWAS5ServerEntry; every sample method looks the server up here
     * first and throws error 105 when it is absent. It must be filled before any get method runs,
     * because the lookups use it directly.
     */
    private HashMap allServers = null;

    /**
     * Deployment-manager client, left null when getDmgrPmiClient gets a RemoteException, so code
     * that uses it has to check for null.
     */
    private PmiClient dmgrPmiClient;

    /**
     * Returns object-pool statistics for the whole bean module of one server. It always fetches
     * the beanModule node non-recursively and leaves the row layout to packObjectPool. Bad or
     * stopped servers raise KWEPMIException, while a foreign container or a missing beanModule
     * entry gives an empty sample of the same kind.
     */
    public KWEPMISample getObjectPoolSample(String  serverName, String  containerName)
        throws KWEPMIException
    {
        logger.debug("> getObjectPoolSample");
        KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry)allServers.get(serverName);
        if (serverEntry == null) {  // Could not find the entry
            logger.error("e getObjectPoolSample for ["
                + serverName + "] Wrong WAS server name");
            String [] errVars = new String [] {serverName};
            logger.debug("< getObjectPoolSample - failed");
            throw new KWEPMIException(2, 105, errVars);
        }  // end if
        String status = serverEntry.getState();
        // Any state other than STARTED, including null, counts as stopped and gives error 107, so
        // PMI is never queried on a server that is not running.
        if (!"STARTED".equals(status)) {
            logger.error("e getObjectPoolSample - ["
                + serverName + "] The WAS server instance stopped");
            String [] errVars = new String [] {serverName};
            logger.debug("< getObjectPoolSample - failed");
            throw new KWEPMIException(2, 107, errVars);
        }  // end if
        // Server exists. Check if the Container name is correct
        if ((containerName != null)
            && (!containerName.equals("Default EJB Container"))) {
            logger.debug("< getObjectPoolSample - empty sample: [EJB Container - "
                + containerName + " ServerName - " + serverName + "]");
            return new KWEPMISample(4);
        }  // end if
        
        // Get the cached PMI configuration of the server
        KWEPMIConfig curConfig = null;
        try {
            // The catch only logs the exit and rethrows, so callers see the original
            // KWEPMIException unchanged.
            curConfig = getCachedPmiConfig(serverName);
        }  // end try
        catch (KWEPMIException e) {
            logger.debug("<\tgetObjectPoolSample - failed");
            throw e;
        }  // end catch
        
        KWEPMIEntry ejbEntry = null;
        
        // If the cached config lacks a beanModule root entry, the module is not reported for this
        // server, and the method returns an empty sample instead of failing.
        ejbEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
        if (ejbEntry == null) {
            logger.debug("< getObjectPoolSample - empty sample: [pmiModule - beanModule ServerName - "
                + serverName + "]"); 
            return new KWEPMISample(4);
        }  // end if
        
        CpdCollection ejbCol = null;
        PerfDescriptor ejbPd = null;
        String [] fullPath = null;
        boolean isRecursive = false;
        // The path stops at beanModule, and isRecursive stays false, so only the module-level
        // collection is fetched.
        fullPath = new String [] {
            adminConfigNodeName, serverName, "beanModule"
        };
        ejbPd = PmiClient.createPerfDescriptor(fullPath);

        try {
            ejbCol = getPmiData(ejbPd, isRecursive);
        }  // end try
        catch (KWEPMIException e) {
            logger.debug("<\tgetObjectPoolSample - failed");
            throw e;
        }  // end catch
                
        KWEPMISample        tempSam = packObjectPool(ejbCol, curConfig);
        if (logger.isDebugEnabled()) {
            logger.debug("d getObjectPoolSample - Sample"+ NEWLINE
                                + tempSam.toString());
        }
        
        logger.debug("<\tgetObjectPoolSample");
        return tempSam;
    }
    
    /**
     * Returns EJB statistics for one server. With a null ejbName it fetches the whole bean module
     * recursively and lets packEJB build the rows; with a bean name it writes a single row for
     * that bean. The early checks match getObjectPoolSample, and a bean unknown to the cached
     * config gives an empty sample instead of an error.
     */
    public KWEPMISample getEJBSample(String  serverName, String  containerName, String  ejbName)
        throws KWEPMIException
    {
    	logger.debug("> getEJBSample");
        KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry)allServers.get(serverName);
        if (serverEntry == null) {  // Could not find the entry
            logger.error("e getEJBSample for ["
                + serverName + "] Wrong WAS server name");
            
            String [] errVars = new String [] {serverName};
            logger.debug("< getEJBSample - failed");
            throw new KWEPMIException(2, 105, errVars);
        }  // end if
        String status = serverEntry.getState();
        if (!"STARTED".equals(status)) {
            logger.error("e getEJBSample - ["
                + serverName + "] The WAS server instance stopped");
            String [] errVars = new String [] {serverName};
            logger.debug("< getEJBSample - failed");
            throw new KWEPMIException(2, 107, errVars);
        }  // end if
        // Server exists. Check if the Container name is correct
        if ((containerName != null)
            && (!containerName.equals("Default EJB Container"))) {
            logger.debug("< getEJBSample - empty sample: [EJB Container - "
                + containerName + " ServerName - " + serverName + "]");            
            return new KWEPMISample(5);
        }  // end if

        // Get the cached PMI configuration of the server
        KWEPMIConfig curConfig = null;
        try {
            curConfig = getCachedPmiConfig(serverName);
        }  // end try
        catch (KWEPMIException e) {
            logger.debug("< getEJBSample - failed");
            throw e;
        }  // end catch
        
        KWEPMIEntry ejbEntry = null;
        
        ejbEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
        if (ejbEntry == null) {
            logger.debug("< getEJBSample - empty sample: [pmiModule - beanModule ServerName - "
                + serverName + "]");            
            return new KWEPMISample(5);
        }  // end if

        CpdCollection ejbCol = null;
        PerfDescriptor ejbPd = null;
        
        String [] fullPath = null;
        boolean isRecursive = false;
        int iBeanType = -1;
        
        // The summary case fetches beanModule recursively so that packEJB receives every bean's
        // subcollection in one call.
        if (ejbName == null) {   // Summary        
	        // Will get the data for all EJBs
	        fullPath = new String [] {
	            adminConfigNodeName, serverName, "beanModule"
	        };
	        ejbPd = PmiClient.createPerfDescriptor(fullPath);
	        isRecursive = true;
        } else {
        	// Get the entry of the given EJB
        	ejbEntry = null;
        	// ejbEntry is reused here: it first held the beanModule root entry and from now on
        	// holds the bean's own entry, whose instruLevel and resourceName feed the row below.
        	ejbEntry = (KWEPMIEntry) curConfig.ejbBeans.get(ejbName);
            if (ejbEntry == null) {  // Could not find the entry
            	logger.debug("< getEJBSample - empty sample: [EJB - "
            		+ ejbName + " ServerName - " + serverName + "]");                
                return new KWEPMISample(5);
            }  // end if
            
            // Build the path from the bean name and the bean type prefix of the resource name
            int iPos1 = ejbName.indexOf("/");
            int iPos2 = ejbEntry.resourceName.indexOf("#");
            fullPath = new String [] {
            	adminConfigNodeName, serverName, "beanModule",
            	ejbName.substring(0, iPos1), ejbEntry.resourceName.substring(0, iPos2),
            	ejbName.substring(iPos1+1, ejbName.length())
	        };
	        ejbPd = PmiClient.createPerfDescriptor(fullPath);
	        isRecursive = false;
            
            // The bean type code is taken from words found in resourceName: stateless gives 1,
            // stateful 2, entity 3, and anything else -1.
            if (ejbEntry.resourceName.indexOf("stateless")!=-1)
            	iBeanType = 1;
            else if (ejbEntry.resourceName.indexOf("stateful")!=-1)
            	iBeanType = 2;          	
            else if (ejbEntry.resourceName.indexOf("entity")!=-1)
            	iBeanType = 3;
            else
            	iBeanType = -1;
        }
        
        try {
        	ejbCol = getPmiData(ejbPd, isRecursive);
	    }  // end try
	    catch (KWEPMIException e) {
	        logger.debug("< getEJBSample - failed");	        
	        throw e;
	    }  // end catch

        // Used as-is for a single bean; in the summary case it is replaced by packEJB's result.
        KWEPMISample tempSam = new KWEPMISample(5);
        StringBuffer sbuf  = new StringBuffer(1000);

        String tempServletName = null;
        
        // Put ejb into a KWEPMISample
        if (ejbName == null) // Summary
        	tempSam = packEJB(ejbCol, curConfig);
        else {    
			int instruLevel = ejbEntry.instruLevel;
			
			// Row layout is key=value pairs, each followed by the delimiter, for example
			// cont_name=Default EJB Container, bean_name=a.jar/Acct, bean_il=..., bean_type=1,
			// then the packed statistics.
			sbuf.append("cont_name").append('=').append("Default EJB Container")
			.append(delimiter);		
			sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
			sbuf.append("bean_il").append('=').append(instruLevel).append(delimiter);
			sbuf.append("bean_type").append('=').append(iBeanType).append(delimiter);
			// With an instrumentation level of zero or below, the row carries only the identifying
			// fields and no statistics.
			if (instruLevel > 0)
				sbuf.append(packACpdCollection(ejbCol));
			tempSam.addARow(sbuf.toString());
			// The buffer is cleared so it can build the next row without carrying over this one.
			sbuf.setLength(0);
        }      
        
        // Start debug block
        if (logger.isDebugEnabled()) {
            logger.debug("d getEJBSample - Sample"+ NEWLINE 
                                + tempSam.toString());
        }        
        // end debug block
	    
	    logger.debug("< getEJBSample");    
        return tempSam;

    }

    /**
     * Returns method-level EJB statistics. A null ejbName gives every bean and method through
     * packEJBMethod. With a bean, a null methodName gives a summary row plus one row per method,
     * ALL_Methods_Summary gives only the summary row, and any other name gives that one method's
     * row. An unknown bean or method gives an empty sample, but a bean without a methods entry
     * throws error 114.
     */
    public KWEPMISample getEJBMethodSample(String  serverName
                                            , String  containerName
                                            , String  ejbName
                                            , String  methodName)
        throws KWEPMIException
    {
        int ejbNameSepIndex = 0;
        String ejbEarJarName = "";
        String ejbBeanName = "";

        if (logger.isDebugEnabled()) {
           logger.debug("> getEJBMethodSample");   
           StringBuffer sb = new StringBuffer();
           sb.append("\nserverName: ").append(serverName);
           sb.append("\ncontainerName: ").append(containerName);
           sb.append("\nejbName: ").append(ejbName);
           sb.append("\nmethodName: ").append(methodName);
           logger.debug("d getEJBMethodSample parms: " + sb.toString()); 
        }
        
        // ejbName is split at its first '/' into the jar part and the bean part; with no '/' or a
        // '/' at position 0, both parts stay empty strings and the path is built with empty
        // elements.
        if (ejbName != null) {
            ejbNameSepIndex = ejbName.indexOf("/");
            if (ejbNameSepIndex > 0) {
                ejbBeanName = ejbName.substring(ejbNameSepIndex+1);
                ejbEarJarName = ejbName.substring(0, ejbNameSepIndex);
            }            
        }
        
        KWEWAS5ServerEntry serverEntry = (KWEWAS5ServerEntry)allServers.get(serverName);
        if (serverEntry == null) {  // Could not find the entry
            logger.error("e getEJBMethodSample for ["
                + serverName + "] Wrong WAS server name");
            String [] errVars = new String [] {serverName};
            logger.debug("< getEJBMethodSample - failed");
            throw new KWEPMIException(2, 105, errVars);
        }  // end if
        String status = serverEntry.getState();
        if (!"STARTED".equals(status)) {
            logger.error("e getEJBMethodSample for ["
                + serverName + "] The WAS server instance stopped");
            String [] errVars = new String [] {serverName};
            logger.debug("< getEJBMethodSample - failed");
            throw new KWEPMIException(2, 107, errVars);
        }  // end if
        // Server exists. Check if the Container name is correct
        if ((containerName != null)
            && (!containerName.equals("Default EJB Container"))) {  // Could not find the entry
            logger.debug("< getEJBMethodSample - empty sample: [EJB Container - "
                + containerName + " ServerName - " + serverName + "]");            
            return new KWEPMISample(6);
        }  // end if
                
        // Get the cached PMI configuration of the server
        KWEPMIConfig curConfig = null;
        try {
            curConfig = getCachedPmiConfig(serverName);
        }  // end try
        catch (KWEPMIException e) {
            logger.debug("< getEJBMethodSample - failed");            
            throw e;
        }  // end catch
        
        KWEPMIEntry ejbEntry = null;
        ejbEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
        if (ejbEntry == null) {  // Could not find the entry
            logger.debug("< getEJBMethodSample - empty sample: [pmiModule - beanModule ServerName - "
                + serverName + "]");           
            return new KWEPMISample(6);
        }  // end if
        
        CpdCollection ejbMethodCol = null;
        CpdCollection [] methodCols = null;
        PerfDescriptor ejbMethodPd = null;
        KWEPMISubEntry ejbMethodSubEntry = null;
        KWEPMIEntry methodEntry = null;
        HashMap methodsMap = null;
        String [] fullPath = null;
        boolean isRecursive = false;
        int iBeanTypeSepIndex = 0;
        
        if (ejbName == null) {   // All Summary        
            fullPath = new String [] {
                adminConfigNodeName, serverName, "beanModule"
            };
            ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = true;
        } else {            
            // Get the entry of the given EJB
            ejbEntry = (KWEPMIEntry) curConfig.ejbBeans.get(ejbName);
            if (ejbEntry == null) {  // Could not find the entry
                logger.debug("< getEJBMethodSample - empty sample: [EJB - "
                    + ejbName + " ServerName - " + serverName + "]");                
                return new KWEPMISample(6);
            }  // end if
            
            // Will get the names of the methods for this given Ejb   
            ejbMethodSubEntry = (KWEPMISubEntry) curConfig.methodBeans.get(ejbName);
            if (ejbMethodSubEntry == null) {  // Could not find the entry
                logger.error("e getEJBMethodSample ["
                    + ejbName + "] Wrong resource names");
                String [] errVars = new String [] {"Methods for EJB: " 
                                                + ejbName, serverName};
                logger.debug("< getEJBMethodSample - failed");
                throw new KWEPMIException(2, 114, errVars);
            }  // end if
            
            // Get the method names
            methodsMap = ejbMethodSubEntry.rsContained;
            
                
            // All methods: the path ends at beanModule.methods and is fetched recursively, so each
            // method arrives as a subcollection for the loop further down.
            if (methodName == null) {
                // All methods of the given EJB
                iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");            
                fullPath = new String [] {
                    adminConfigNodeName, serverName, "beanModule", 
                    ejbEarJarName, 
                    ejbEntry.resourceName.substring(0, iBeanTypeSepIndex), 
                    ejbBeanName, 
                    "beanModule.methods"
                };
                ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = true;
            } else if (methodName.equals("ALL_Methods_Summary")) {
                // All Summary
                iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");            
                fullPath = new String [] {
                    adminConfigNodeName, serverName, "beanModule", 
                    ejbEarJarName, 
                    ejbEntry.resourceName.substring(0, iBeanTypeSepIndex), 
                    ejbBeanName, 
                    "beanModule.methods"
                };
                ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);                
                isRecursive = false;
            } else { // Given method                       
                // A method name missing from the bean's method map means no data, so an empty
                // sample is returned before PMI is queried.
                methodEntry = (KWEPMIEntry) methodsMap.get(methodName);                
                if (methodEntry == null) {  // Could not find the entry
                	logger.debug("< getEJBMethodSample - empty sample: [EJB Method - "
                		+ methodName + " EJB - " + ejbName 
                		+ " ServerName - " + serverName + "]");    
                    return new KWEPMISample(6);
                }  // end if 
                iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");            
                // The method name becomes the last path element below beanModule.methods, so the
                // descriptor addresses that one method.
                fullPath = new String [] {
                    adminConfigNodeName, serverName, "beanModule", 
                    ejbEarJarName, 
                    ejbEntry.resourceName.substring(0, iBeanTypeSepIndex), 
                    ejbBeanName, 
                    "beanModule.methods", methodName
                };
                ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = false;
            } // end if
        }      
        try {
            ejbMethodCol = getPmiData(ejbMethodPd, isRecursive);
        }  // end try
        catch (KWEPMIException e) {
            logger.debug("< getEJBMethodSample - failed");
            throw e;
        }  // end catch
        
        KWEPMISample tempSam = new KWEPMISample(6);
        StringBuffer sbuf  = new StringBuffer(1000);

        String tempMethodName = null;
        
        // Put ejbMethod into a KWEPMISample
        if (ejbName == null) { // All ejbs All methods
            tempSam = packEJBMethod(ejbMethodCol, curConfig);
        } else {
    		int instruLevel;
    		
            if (methodName == null) { // Given ejb All methods
    			// PMI Statement
    			instruLevel = ejbMethodCol.getLevel();
    			sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
    			sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
    			sbuf.append("mthd_name").append('=').append("ALL_Methods_Summary").append(delimiter);
    			sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
    			sbuf.append(packACpdCollection(ejbMethodCol));
    			tempSam.addARow(sbuf.toString());
    			sbuf.setLength(0);
    			
    			// Method Entry
                int numMethods = ejbMethodCol.numSubcollections();   
                if (numMethods > 0) {
                	methodCols = ejbMethodCol.subcollections();
                	for (int j = 0; j < numMethods; j++) {
                		tempMethodName = 
                			methodCols[j].getDescriptor().getName();
                		// Package PMI Statistics
            			instruLevel = methodCols[j].getLevel();
            			sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
            			sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
            			sbuf.append("mthd_name").append('=').append(tempMethodName).append(delimiter);
            			sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
            			sbuf.append(packACpdCollection(methodCols[j]));
            			tempSam.addARow(sbuf.toString());
            			sbuf.setLength(0);                			
                    }
                }           	
            } else if (methodName.equals("ALL_Methods_Summary")) { // Given ejb All Summary
    			// PMI Statement
    			instruLevel = ejbMethodCol.getLevel();
    			sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
    			sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
    			sbuf.append("mthd_name").append('=').append("ALL_Methods_Summary").append(delimiter);
    			sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
    			sbuf.append(packACpdCollection(ejbMethodCol));
    			tempSam.addARow(sbuf.toString());
    			sbuf.setLength(0);
            } else { 
    			// Package PMI Statistics
    			instruLevel = ejbMethodCol.getLevel();
    			sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
    			sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
    			sbuf.append("mthd_name").append('=').append(methodName).append(delimiter);
    			sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
    			sbuf.append(packACpdCollection(ejbMethodCol));
    			tempSam.addARow(sbuf.toString());
    			sbuf.setLength(0);
            }
        }
               
        // Start debug block
        if (logger.isDebugEnabled()) {
            logger.debug("d getEJBMethodSample - Sample"+ NEWLINE 
                                + tempSam.toString());
        }        
        // end debug block
        
        logger.debug("< getEJBMethodSample");    
        return tempSam;

    }

    /**
     * Trace level 15 redirects stdout and stderr to files; every other level suppresses console
     * output. For example, javaRAS1FileName "trace.log" gives trace_STDOUT.log and
     * trace_STDERR.log, while a null name or one without ".log" falls back to fixed KWERAS1_Java
     * file names.
     */
    private static void setSystemConsoleHandle(int tracingLevel) {
        logger.debug("> setSystemConsoleHandle");
        consoleHandle = new KWESystemConsoleHandle();

        if (tracingLevel == 15) {
            String tempName = null;
            int dotPos = -1;
            if (javaRAS1FileName != null) {
                // lastIndexOf keeps earlier ".log" text, so "a.log.log" gives the base name
                // "a.log".
                dotPos = javaRAS1FileName.lastIndexOf(".log");
                if (dotPos != -1) {
                    tempName = javaRAS1FileName.substring(0, dotPos);
                }
            }
            if (tempName != null) {
                consoleHandle.redirectStdOut(tempName + "_STDOUT.log");
                consoleHandle.redirectStdErr(tempName + "_STDERR.log");                
                logger.info("i setSystemConsoleHandle - System.out is redirected to: "
                            + tempName + "_STDOUT.log");
                logger.info("i setSystemConsoleHandle - System.err is redirected to: "
                            + tempName + "_STDERR.log");

            } else {
                consoleHandle.redirectStdOut("KWERAS1_Java_STDOUT.log");
                consoleHandle.redirectStdErr("KWERAS1_Java_STDERR.log");
                logger.info("i setSystemConsoleHandle - KWERAS1_Java_STDOUT.log");
                logger.info("i setSystemConsoleHandle - KWERAS1_Java_STDERR.log");                  
            }
        } else {  // Other tracing levels suppress the console
            consoleHandle.suppressConsole();
            logger.info("i setSystemConsoleHandle - Console message is suppressed");            
        }  // end else
        logger.debug("< setSystemConsoleHandle");
    }


    /**
     * Picks which of the two log names receives verbose GC output according to the running JVM's
     * vendor. Vendor names starting with Sun Microsystems or Hewlett-Packard give stdOutLog; IBM
     * and every other vendor give stdErrLog.
     */
    private String getVerboseGCLog(String stdOutLog, String stdErrLog) {
        String jvmVendor = System.getProperty("java.vm.vendor");
        if (jvmVendor.startsWith("Sun Microsystems")) 
            return stdOutLog;
        if (jvmVendor.startsWith("Hewlett-Packard")) 
            return stdOutLog;
        if (jvmVendor.startsWith("IBM")) 
            return stdErrLog;
        return stdErrLog;
    }
    /**
     * Builds dmgrPmiClient from the stored deployment-manager node, port and connection type, with
     * the WAS50 version string and false as the fourth argument. A RemoteException is logged and
     * leaves the field null instead of propagating, so the caller gets no exception and has to
     * test the field.
     */
    private void getDmgrPmiClient(){
        logger.debug("> getDmgrClient");        
        try{
            dmgrPmiClient = new PmiClient(dMgrNodeName, dMgrServerPort,
                    "WAS50", false, dMgrConnectionType);            
            logger.debug("< getDmgrClient");
        }catch(RemoteException re){
            dmgrPmiClient = null;
            logger.error("e getDmgrClient - Cannot create PmiClient for the CellManager", re);
            logger.debug("< getDmgrClient");            
        }
        
    }
}
