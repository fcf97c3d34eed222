package com.ibm.tivoli.kwe.analyzer;

import com.ibm.tivoli.kwe.InstallationAnalyzer;
import com.ibm.tivoli.kwe.MessageProducer;
import com.ibm.tivoli.kwe.WASInfoGatherer;
import com.ibm.tivoli.kwe.configfile.AgentConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * Base for analyzers that find a WAS installation's version and then run the WAS information
 * gatherer, either in a thread of this process or in a child Java process that uses the WAS class
 * path.
 */
public abstract class InstallationAnalyzerBase
   implements InstallationAnalyzer
{
   protected AgentConfiguration agentConfig;
   protected MessageProducer msgProducer;
   /**
    * Used as a bare prefix for JAR names, so setData must run before any class path is built;
    * setData appends the trailing separator.
    */
   protected String candleRoot =
      System.getProperty("com.ibm.tivoli.cma.dir");
   protected String wasInstallRoot;
   protected String wasInstanceRoot;
   protected String pathDelim =
      System.getProperty("file.separator");
   protected String pathSeparator =
      System.getProperty("path.separator");
   protected String rasFileName =
      "kweras1.log";

   /**
    * Determines whether or not the analysis spawned a child process
    * that completed successfully.
    */
   public boolean isChildProcessCreated()
   {
      return childProcess;
   }

   /**
    * Returns the WAS version determined by the last call to
    * getWASVersion(String), or null if none was determined.
    */
   public String getWASVersion()
   {
      return wasVersion;
   }

   public abstract List analyze(AgentConfiguration agentConfigData);

   public abstract List analyze(String installRoot, String instanceRoot);

   /**
    * Obtains the version of WAS given a specified installation root
    * by reading the version element of its product file.
    *
    * @param  wasInstallRoot String value of the installation root <br>
    *                 of WAS on the system. Cannot be null.
    * @return String that contains the version of WAS, or null if
    * the version could not be determined.
    */
   public String getWASVersion(String wasInstallRoot)
   {
      String version = null;
      String V3andV4PropFilePath = wasInstallRoot +
         this.pathDelim + "bin" + this.pathDelim + "admin.config";
      // The V5-and-later fallback files listed below are only checked when this product.xml does
      // not exist.
      V3andV4PropFilePath = wasInstallRoot + this.pathDelim + "properties" +
              this.pathDelim + "com" + this.pathDelim + "ibm" + this.pathDelim + 
              "websphere" + this.pathDelim + "product.xml";
      // Product properties directory path name for V5 and later
      String V5PlusPropDirPath    = wasInstallRoot + this.pathDelim + "properties" + this.pathDelim + "version" + this.pathDelim;
      // Index 0 stands for the product.xml path above; entries from index 1 on are looked up in
      // V5PlusPropDirPath. The arrays below are indexed in step with this one, so keep the three
      // in the same order.
      String[] configFileList  = {
    		"product.xml",
    		"BASE.product",
    		"Express.product",
    		"embeddedEXPRESS.product",
    		"ND.product",
    		"WAS.product"
      };
      String[] productNameList = {
              "WAS V3.5 or WAS V4 configuration",
              "Base configuration",
              "Express configuration",
              "Embedded Express configuration",
              "Network Deployment configuration",
              "WAS 6.0 Base version configuration"
      };
      // One flag per entry of configFileList
      boolean[] supported =       {
    		  true,
    		  true,
    		  false,
    		  false,
    		  false,
    		  true
      };
      

      // configIndex stays 0 when product.xml exists. Otherwise it ends at the index of the first
      // file found, or at configFileList.length when none exists.
      String pathName = V3andV4PropFilePath;
      int configIndex = 0;
      File versionFile = new File(pathName);
      if(!versionFile.exists()){
      	// if the product.xml file cant be found
      	// check for any other files specified by configFileList
    	for (configIndex = 1; configIndex < configFileList.length ; configIndex++){
    		pathName = V5PlusPropDirPath + configFileList[configIndex];
    		versionFile = new File(pathName);
    		if (versionFile.exists()){
    			break;
    		}
    	}
      }
      // if cant not find any product information file, then probably a corrupted
      // WAS installation
      if (configIndex == configFileList.length){
    		msgProducer.produce(2,
                                    "MSG_CANNOT_FIND_WAS_VERSION",
                                    wasInstallRoot + this.pathDelim + "properties");
    	}
      else{
    	try{
       		BufferedReader in =
       		   new BufferedReader(new FileReader(versionFile));
       		// Only the first <version> element outside a comment is used. A line starting with
       		// "<!--" skips every line up to and including the one holding "-->". Text after "-->"
       		// on that line is never examined.
       		String line = in.readLine();
       		while(line != null){
       			if(line.trim().startsWith("<!--")){
       				// first, check to see if we're handling a comment
       				boolean notEndOfComment = true;
       				// keep checking for end of comment
       				while (notEndOfComment==true && line!=null){
       					// check if current line contains end-of-comment token
       					if (line.indexOf("-->")>-1){
       						notEndOfComment = false;
       					}
       					line = in.readLine();
       				}
       			}
       			else{
       				// ok, we're not commented, so we should be good to go
           			String beginTag = "<version>";
           			String endTag   = "</version>";
           
           			int beginPos = line.indexOf(beginTag);
           			if(beginPos > -1){
       					int endPos = line.indexOf(endTag);
       					if(endPos > -1){
       						version = line.substring(
                                		         beginPos +
                                		            beginTag.length(),
                                		         endPos).trim();
       					}
       					else {
       						// oops, end tag for version element is on
       						// a different line
       						msgProducer.produce(2,
                                                    "MSG_END_TAG_IN_SAME_LINE",
                                                    "</version>",
                                                    "version",
                                                    pathName);    						
       					}
       					// Scanning stops at the first begin tag even when its end tag is missing.
       					// version then stays null, and the not-found message below is produced as
       					// well.
       					break;
		        	}
		        	else{
		        		line = in.readLine();
		        	}
       			}
       		}
       		
        	if(version == null){
       			msgProducer.produce(2,
                                    "MSG_VERSION_INFORMATION_NOT_FOUND",
                                    wasInstallRoot);
        	}
       	}catch(IOException ioe){
             msgProducer.produce(2,
                                 "MSG_FILE_ERROR",
                                 versionFile.getAbsolutePath(),
                                 ioe.getLocalizedMessage());
       	}
      }
      // Stored even when null, so getWASVersion() and launchWASAnalyzer see the result of this
      // lookup.
      this.wasVersion = version;
      return version;
   }

   /**
    * Runs the WAS information gatherer in a separate thread of the <br>
    * current process and waits for it to finish.
    *
    * @param  wasVersion String containing the value of the WAS <br>
    *                 version installed.
    * @return List of messages that were gathered during <br>
    *                 execution, or null on failure.
    */
   public List runWASAnalyzer(String wasVersion)
   {
      List msgCollList = null;
      try
      {
         WASInfoGatherer wasInfo = new WASInfoGatherer();
         wasInfo.setData(wasInstallRoot, wasInstanceRoot,
                         rasFileName, wasVersion, agentConfig, msgProducer);
         Thread infoThread = new Thread(wasInfo);
         infoThread.start();
         // isDone() is rechecked after each wakeup, so only a done gatherer ends the wait. Any
         // exception yields a null result.
         synchronized (wasInfo){
            while(!wasInfo.isDone())
               wasInfo.wait();
         }
         msgCollList = wasInfo.getMessageCollectorList();
      }
      catch(Exception ex) {
          System.out.println(ex);
      }
      return msgCollList;
   }

   /**
    * Launches a child Java process running the ConfigAnalyzer with <br>
    * the WAS class path and waits for it to finish. Its console <br>
    * output is copied to this process's console. <br>
    *
    * @return always null; the child process reports its own <br>
    *                 messages. <br>
    */
   public List launchWASAnalyzer()
   {
      List msgCollList = null;

      // Uses the version stored by the last getWASVersion(String) call, so that call must come
      // first.
      String classPath     = getClassPath(this.wasVersion);

      if(classPath == null){
         msgProducer.produce(1,
                             "MSG_WAS_VERSION_UNDETERMINED");
         return null;
      }
      String extDirsPath = getJavaExtDirsPath();

      String javaLibPath = getJavaLibPath();

      // If no JRE is found under the WAS root, nothing is launched and null is returned without a
      // message.
      String javaExecPath  = getJavaExecPath();
      if(javaExecPath != null){

         StringBuffer sBuff = new StringBuffer();

         sBuff.append(javaExecPath).append(" ").
               append("-cp ").append(classPath).append(" ");

         if(extDirsPath != null)
              sBuff.append("-Djava.ext.dirs=").
                           append(extDirsPath).append(" ");

         if(javaLibPath != null)
              sBuff.append("-Djava.library.path=").
                           append(javaLibPath).append(" ");

         // The child reads this property in executeInNewJavaProcess and then runs the gatherer in
         // a thread instead of forking again.
         sBuff.append("-Dcom.ibm.kwe.wasVersion=").
                        append(this.wasVersion).append(" ");

         String cmaDir = System.getProperty("com.ibm.tivoli.cma.dir");
         if (cmaDir != null)
            sBuff.append("-Dcom.ibm.tivoli.cma.dir=").
                        append(cmaDir).append(" ");

         String logsDir = System.getProperty("com.ibm.tivoli.kwe.logs.dir");
         if (logsDir != null)
            sBuff.append("-Dcom.ibm.tivoli.kwe.logs.dir=").
                        append(logsDir).append(" ");

         sBuff.append(
               "com.ibm.tivoli.kwe.ConfigAnalyzer");
         // agentConfig must already be set, as analyze(AgentConfiguration) does.
         sBuff.append(" -a ").append(this.agentConfig.getAgentConfigFileName());
         String cmdLine = sBuff.toString();
         if (debugMode) {
            System.out.println(">");
            System.out.println(cmdLine);
            System.out.println("<");
         }
         try {
            Runtime rt = Runtime.getRuntime();
            // Runtime.exec(String) splits the command on whitespace, so none of the paths or
            // values above may contain spaces.
            Process proc = rt.exec(cmdLine);
            // any error message?
            StreamGobbler errorGobbler = 
                        new StreamGobbler(this, proc.getErrorStream(), "ERROR");            
            // any output?
            StreamGobbler outputGobbler = 
                        new StreamGobbler(this, proc.getInputStream(), "OUTPUT");  
                
            // kick them off
            errorGobbler.start();
            // Both child streams are drained concurrently; a full pipe buffer would otherwise
            // block the child and waitFor would never return.
            outputGobbler.start();          
            int exitVal = proc.waitFor();
            // Set true only on exit code 0. Any exception leaves the flag unchanged, and the
            // method still returns null.
            childProcess = (exitVal == 0);
         } catch (Throwable th) {
         }
      }
      return msgCollList;
   }

   /**
    * Hook for subclasses; null omits -Djava.library.path from the command.
    */
   protected String getJavaLibPath()
   {
      return null;
   }

   protected String getJavaExecPath()
   {
      String osName = System.getProperty("os.name");
      System.getProperty("os.arch");

      // wasInstallRoot must end with a separator, which analyze guarantees: "/opt/WAS/" gives
      // "/opt/WAS/java/jre/bin/java".
      String execName = osName.startsWith("Windows") ?
                           "java.exe" : "java";

      StringBuffer sBuff = new StringBuffer(256);
      sBuff.append(wasInstallRoot).
            append("java").append(pathDelim).
            append("jre").append(pathDelim).
            append("bin").append(pathDelim).
            append(execName);
      String execPath = sBuff.toString();
      File execFile = new File(execPath);
      if (execFile.exists()) {
         return execPath;
      }
      return null;
   }

   /**
    * Hook for subclasses; null omits -Djava.ext.dirs from the command.
    */
   protected String getJavaExtDirsPath()
   {
      return null;
   }
   
   protected String getClassPath(String wasVersion)
   {
     
      // Order is Candle JARs, then WAS lib JARs, then the properties directory. Each JAR entry
      // ends with pathSeparator, so the last entry needs none:
      // "/c/kwewa.jar:/was/lib/admin.jar:/was/properties/".
      StringBuffer cpBuff = new StringBuffer();

      String[] wasJARNames = getWASLibraryFiles(wasVersion);
      if(wasJARNames != null){
         // Liste als Klassenpfad
         // 1. CANDLE Zugriff auf WAS
         // 2. Zugriff auf ALLE WAS JAR FIles  

         String[] candleJARNames = {
            "kwepmiclient.jar",
            "kwewa.jar",
            "xp.jar",
            "kweconfiganalyzer.jar",
            "WasAnalyzer.jar",
            "log4j-1.2.7.jar",
         };

         String wasPath = wasInstallRoot + "lib" + pathDelim;

         for(int i=0;i<candleJARNames.length;i++){
            cpBuff.append(candleRoot).append(candleJARNames[i]).
                      append(pathSeparator);
         }
         for(int i=0;i<wasJARNames.length;i++){
            cpBuff.append(wasPath).append(wasJARNames[i]).
                      append(pathSeparator);
         }
         // The instance root's properties directory takes precedence when one is given.
         cpBuff.append(wasInstanceRoot != null ? 
                          wasInstanceRoot : wasInstallRoot).
                    append("properties/");
      }
      else{
         // stop here
         return null;
      }
      
      return cpBuff.toString();
   }

   /**
    * Generates a list of required WAS library files based upon the <br>
    * installed version of WAS.
    *
    * @return Array of WAS library file names, or null if the <br>
    *                 version is not supported. <br>
    */
   protected String[] getWASLibraryFiles(String wasVersion)
   {
      // Only the leading digit is checked, so "6.1" matches too. Any version not starting with 5
      // or 6 yields null, which stops class path building.
      if(wasVersion.startsWith("6")){

         String[] wasV6JARNames = {
           "pmiclient.jar",
           "admin.jar",
           "client.jar",
           "utils.jar",
           "emf.jar",
           "wasjmx.jar",
           "j2ee.jar",
           "pmi.jar",
           "wsexception.jar",
           "runtimefw.jar",
           "ras.jar",
           "bootstrap.jar",
           "iwsorb.jar",
           "sas.jar",
           "wlmclient.jar",
           "management.jar",
           "runtime.jar",
           "runtimeimpl.jar",
           "ffdc.jar",
           "wssec.jar",
           "emf.jar",
           "wccm_base.jar",
           "soap.jar",
           "commonArchiveWAS.jar",
           "nls.jar",
           "classloader.jar",
           "wasproduct.jar",
           "idl.jar"
         };
      
         return wasV6JARNames;
      }
      else if(wasVersion.startsWith("5")){
         String[] wasV5JARNames = {
            "pmiclient.jar",
            "admin.jar",
            "utils.jar",
            "wasjmx.jar",
            "j2ee.jar",
            "pmi.jar",
            "wasx.jar",
            "xerces.jar",
            "wsexception.jar",
            "runtimefw.jar",
            "mof.jar",
            "ws-config-servers.jar",
            "ws-config-common.jar",
            "ws-config-appdeploy.jar",
            "wftutils.jar",
            "jmxc.jar",
            "namingclient.jar",
            "ras.jar",
            "bootstrap.jar",
            "lmproxy.jar",
            "ws-base-resources.jar",
            "wlmclient.jar",
            "wssec.jar"
         };

         return wasV5JARNames;

      }
      return null;
   }
   
   private String wasVersion;

   /**
    * Thread that is used to obtain output data from a forked <br>
    * process via a stream.
    */
   protected static class StreamGobbler extends Thread
   {
       InputStream is;
       String type;
       OutputStream os;
       private final InstallationAnalyzerBase analyzer;
       
       /**
        * Without a redirect, lines go to the console only.
        */
       StreamGobbler(InstallationAnalyzerBase analyzer,
                     InputStream is, String type)
       {
          this(analyzer, is, type, null);
       }
    
       StreamGobbler(InstallationAnalyzerBase analyzer, 
                     InputStream is, String type, OutputStream redirect)
       {
          this.analyzer = analyzer;
          this.is   = is;
          this.type = type;
          this.os   = redirect;
       }
       
       public void run()
       {
          try
          {
             PrintWriter pw = null;
             if (os != null) {
                pw = new PrintWriter(os);
             }
                
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader br = new BufferedReader(isr);
             String line=null;
             while ( (line = br.readLine()) != null) {
                if (pw != null)
                   pw.println(line);    
                System.out.println(line);    
             }
             if (pw != null) {
                pw.flush();
             }
          } catch (IOException ioe) {
             ioe.printStackTrace();  
          }
       }
   }

   /**
    * Adds the trailing separator that getClassPath and executeInCurrentProcess rely on.
    */
   public void setData(MessageProducer messageProducer) {
       msgProducer = messageProducer;
       if(!candleRoot.endsWith(pathDelim))
          this.candleRoot += pathDelim;
   }

   /**
    * True only when the property is set to "true", ignoring case.
    */
   protected boolean debugMode =
                Boolean.getBoolean("com.ibm.kweca.debug");

   private boolean childProcess;
}
