/*
 * Runs the WAS configuration analysis for an agent configuration, either inside this JVM or
 * through a child Java process. analyze normalizes the install and instance roots and then picks
 * the path from the com.ibm.kwe.jvmprocess system property. The in-process path builds a
 * URLClassLoader over the Candle and WAS jars and runs a WASInfoGatherer on a thread that uses it.
 * The forked path works in two stages: the parent finds the WAS version and launches a child with
 * that version as a property, and the child sees the property and runs the gatherer directly.
 * setData must be called before analyze, because both paths use msgProducer and candleRoot.
 */
package com.ibm.tivoli.kwe.analyzer;

import com.ibm.tivoli.kwe.MessageProducer;
import com.ibm.tivoli.kwe.WASInfoGatherer;
import com.ibm.tivoli.kwe.configfile.AgentConfiguration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

public class WASInstallationAnalyzer
   extends InstallationAnalyzerBase
{
   /**
    * @see com.ibm.tivoli.kwe.InstallationAnalyzer#analyze(AgentConfiguration)
    */
   public List analyze(AgentConfiguration agentConfigData)
   {
      if (debugMode) {
         System.out.println("WASInstallationAnalyzer:analyze() - " +
                            "agentConfig = " + agentConfigData);
         System.out.println("    Install root = " + 
                            agentConfigData.getWASAppServerRoot());
         System.out.println("    Instance root = " + 
                            agentConfigData.getWASInstanceRoot());
      }

      // Stored before delegating because the gatherer and the child command line both read
      // agentConfig; calling analyze(String, String) directly leaves any earlier value in place.
      agentConfig = agentConfigData;
      return analyze(agentConfigData.getWASAppServerRoot(),
                     agentConfigData.getWASInstanceRoot());
   }
   /**
    * @see com.ibm.tivoli.kwe.InstallationAnalyzer#analyze(String, String)
    */
   public List analyze(String installRoot, String instanceRoot)
   {
      // Later paths append "lib", "java" and "properties/" with no separator of their own, so
      // "/opt/WAS" becomes "/opt/WAS/" and its library path becomes "/opt/WAS/lib/".
      if(!installRoot.endsWith(pathDelim))
         wasInstallRoot = installRoot + pathDelim;
      else
         wasInstallRoot = installRoot;
      // A null instance root stays null, and later steps then fall back to the install root.
      if(instanceRoot != null && !instanceRoot.endsWith(pathDelim))
         wasInstanceRoot = instanceRoot + pathDelim;
      else
         wasInstanceRoot = instanceRoot;
      // Boolean.getBoolean is true only when the property's value is "true", ignoring case; a
      // missing property selects the forked path.
      if (Boolean.getBoolean("com.ibm.kwe.jvmprocess"))
      {
         return executeInCurrentProcess(wasInstallRoot,
                 wasInstanceRoot);
      }
      else // create child/forked process for java
      {
         return executeInNewJavaProcess();
      }
   }
   
   /**
    * Runs the WAS information gatherer in this process, in a thread <br>
    * whose context class loader covers the Candle and WAS libraries.
    *
    * @param wasInstallRoot WAS installation root, ending with a separator
    * @param wasInstanceRoot WAS instance root, or null
    * @return list of messages
    */
   private List executeInCurrentProcess(String wasInstallRoot, String
           wasInstanceRoot)
   {
      List msgCollList = null;

      // Besides returning the version, getWASVersion also records it in the base class's
      // wasVersion field.
      String wasVersion = getWASVersion(wasInstallRoot);
      if(wasVersion == null){
         msgProducer.produce(1,
                             "MSG_WAS_VERSION_UNDETERMINED");
         return null;
      }
      String[] wasJARNames = getWASLibraryFiles(wasVersion);
      // A jar list exists only for versions starting with "5" or "6"; any other version falls
      // through and returns null without a message.
      if(wasJARNames != null){
         // Liste als Klassenpfad
         // 1. CANDLE Zugriff auf WAS
         // 2. Zugriff auf ALLE WAS JAR FIles  

         String[] candleJARNames = {
            "kwepmiclient.jar",
            "WasAnalyzer.jar",
            "log4j-1.2.7.jar"
         };

         String wasPath = wasInstallRoot + "lib" + pathDelim;

         // One slot for each Candle jar and each WAS jar, plus one for the properties directory;
         // for version 6 that is 3 + 28 + 1 = 32.
         URL[] jarURLs = new URL[candleJARNames.length +
                                 wasJARNames.length + 1]; 

         try{
            int j =0;
            // j counts filled slots across both loops, so the WAS jars follow the Candle jars and
            // the properties directory takes the last slot.
            for(int i=0;i<candleJARNames.length;i++,j++){
               jarURLs[i] = new File(candleRoot +
                                     candleJARNames[i]).toURL();
            }
            for(int i=0;i<wasJARNames.length;i++,j++){
               jarURLs[j] = new File(wasPath +
                                     wasJARNames[i]).toURL();
            }
            
            if(wasInstanceRoot != null)
               jarURLs[j] =
                  new File(wasInstanceRoot + "properties/").toURL();
            else
               jarURLs[j] =
                  new File(wasInstallRoot + "properties/").toURL();
         }
         catch(MalformedURLException mue){
             System.out.println("Malformed URL : "+mue.getMessage());
             return null;
         }

         ClassLoader currentLoader =
                        Thread.currentThread().getContextClassLoader();
         // Delegates to the current context loader as its parent, so classes outside these jars
         // still resolve.
         URLClassLoader wasLoader =
           URLClassLoader.newInstance(jarURLs, currentLoader);
         try
         {
            WASInfoGatherer wasInfo = new WASInfoGatherer();
            wasInfo.setData(wasInstallRoot, wasInstanceRoot,
                            this.rasFileName, wasVersion, 
                            agentConfig, msgProducer);
            Thread infoThread = new Thread(wasInfo);
            // Only the gatherer thread gets the WAS loader; this thread's context loader is
            // unchanged.
            infoThread.setContextClassLoader(wasLoader);
            infoThread.start();
            // isDone is checked again after every wakeup, so a wakeup before the gatherer finishes
            // does not end the wait.
            synchronized (wasInfo){
               while(!wasInfo.isDone())
                  wasInfo.wait();
            }
            msgCollList = wasInfo.getMessageCollectorList();
         }
         catch(Exception ex) {
             System.out.println(ex);
         }
      }
      return msgCollList;
   }
   
   /**
    * If the WAS version was passed in by a parent process, runs the <br>
    * analysis here; otherwise determines the version and launches <br>
    * a child Java process.
    */
   private List executeInNewJavaProcess()
   {
      List msgCollList = null;
      
      // launchWASAnalyzer passes this property on the child's command line, so it is set only in
      // the child process.
      String wasVersion = System.getProperty("com.ibm.kwe.wasVersion");
      if (wasVersion == null) {
         wasVersion = getWASVersion(wasInstallRoot);
         if(wasVersion == null){
            msgProducer.produce(1,
                                "MSG_WAS_VERSION_UNDETERMINED");
            return null;
         }
         // The child prints its own output and launchWASAnalyzer returns null; whether the child
         // succeeded is read from isChildProcessCreated().
         msgCollList = launchWASAnalyzer();
      } else {
         msgCollList = runWASAnalyzer(wasVersion);
      }
      return msgCollList;
   }
   
   /**
    * Adds a trailing separator to candleRoot so that jar names can be appended to it directly.
    */
   public void setData(MessageProducer messageProducer) {
       msgProducer = messageProducer;
       if(!candleRoot.endsWith(pathDelim))
          this.candleRoot += pathDelim;
   }
   
}
