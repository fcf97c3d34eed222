/*
 * Turns WebSphere PMI performance data, held in CpdCollection trees, into text rows of name=value
 * pairs, each pair ended by the delimiter character. Most pack methods read their module's
 * instrumentation level from a KWEPMIConfig entry, write a level pair first and then, only when
 * the level is above zero, walk the collection's data members or nested subcollections. The
 * per-bean and per-method packers take the level from each collection instead. Each data member's
 * first data id indexes a canonical-name array chosen by module name, so numeric PMI ids become
 * text keys. EJB packers return KWEPMISample objects with one row per container, bean or method,
 * while the JVM, thread pool and session packers return one string.
 */
package com.rallanix.kwe.was5;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.CpdData;
import com.ibm.ws.pmi.client.CpdLoadImpl;
import java.util.HashMap;
import org.apache.log4j.Logger;

public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants 
{
   /**
    * Separator written after every name=value pair by all pack methods; a newline puts one pair on
    * each line of a row.
    */
   protected char delimiter='\n';
   private static Logger logger  = Logger.getLogger(KWEPMIClient.class);
   /**
    * Static, so the value isBase() reports is shared by every instance of the class; it starts
    * false.
    */
   private static boolean isBase=false;

   /* helper method to check if a file is jsp */
   protected boolean isJSP(String name){
      // Returns true as soon as name ends with any entry of JSP_SUFFIX; an empty suffix array
      // gives false.
      int size=JSP_SUFFIX.length;
      for(int i=0; i<size;i++){
         if(name.endsWith(JSP_SUFFIX[i])) return true;
      }
      return false;
   }
   /**
    * This method is used to differentiate between WAS Base and ND
    */   
   protected boolean isBase(){
       // Returns the static flag declared above, which starts false.
       return isBase;
   }

   /**
    * Builds name=value pairs for one collection's own data members, ignoring its subcollections.
    * Names come from the CpdCollection overload of assignPmiDataIdsMapping, indexed by each
    * member's first data id; ids at or past the array's end and ids whose name is empty are
    * skipped. For example, with a ten-name array a member with id 12 adds nothing. A collection
    * with no data members gives an empty string.
    */
   private String packACpdCollection(com.ibm.websphere.pmi.client.CpdCollection collection){
      StringBuffer sbuf = new StringBuffer(1000);
      CpdData dataMembers[]=null;
      int dataIds[]=null;
      logger.debug("> packACpdCollection");
      int numCpds = collection.numDataMembers();
      if (numCpds>0){
         dataMembers = collection.dataMembers(); // get all data
         String pmiDataIdsMapping[] = assignPmiDataIdsMapping(collection);
         int pmiDataIdsLength = pmiDataIdsMapping.length;
         // An out-of-range index anywhere in the loop ends it; pairs already appended are still
         // returned and later members are dropped.
         try{
            for (int i=0; i<numCpds; i++){
               dataIds = dataMembers[i].getDescriptor().getDataIds();
               // The length test comes first so the short-circuit && never indexes past the array;
               // an empty name marks an id that is left out.
               if((dataIds[0]<pmiDataIdsLength) && (!pmiDataIdsMapping[dataIds[0]].equals(""))){
                  sbuf.append(pmiDataIdsMapping[dataIds[0]]).append('=').append(getPerfValue(dataMembers[i].getValue())).append(delimiter);
               }
            }
         }catch(ArrayIndexOutOfBoundsException aie){
            if (logger.isDebugEnabled()){
                logger.debug("d Encountered dataIds element not in CanonicalNames");
            }
         }
      }
      logger.debug("< packACpdCollection");
      return sbuf.toString();
   }

   /**
    * JVM variant of the packer above: values are multiplied by 1000 and written as long integers.
    * totalMemory is taken from the current level of a CpdLoadImpl value, while every other named
    * member has its perf value string parsed as an int. For example, a current level of 262144.0
    * is written as totalMemory=262144000.
    */
   private String packAJVMCpdCollection(com.ibm.websphere.pmi.client.CpdCollection collection){
      StringBuffer sbuf = new StringBuffer(1000);
      CpdData dataMembers[]=null;
      int dataIds[]=null;
      logger.debug("> packACpdCollection");
      int numCpds = collection.numDataMembers();
      if (numCpds>0){
         dataMembers = collection.dataMembers(); // get all data
         String pmiDataIdsMapping[] = assignPmiDataIdsMapping(collection);
         try{
            for (int i=0; i<numCpds; i++){
               dataIds = dataMembers[i].getDescriptor().getDataIds();
               // No length test here, so an id past the mapping's end raises the exception caught
               // below, which stops the loop with the pairs built so far.
               if (pmiDataIdsMapping[dataIds[0]].equals("totalMemory")){
                  // The double is cast to long before the multiply, so the product is computed in
                  // long arithmetic.
                  sbuf.append(pmiDataIdsMapping[dataIds[0]]).append('=').append(((long)(((CpdLoadImpl)dataMembers[i].getValue()).getCurrentLevel()))*1000L).append(delimiter);
               }else if(!(pmiDataIdsMapping[dataIds[0]].equals(""))){
                  // Widening to long before multiplying matters: 3000000 * 1000 = 3000000000 would
                  // exceed the int range but fits in a long.
                  sbuf.append(pmiDataIdsMapping[dataIds[0]]).append('=').append(((long)Integer.parseInt(getPerfValue(dataMembers[i].getValue()))) * 1000L).append(delimiter);
               }
            }
         }catch(ArrayIndexOutOfBoundsException aie){
            if (logger.isDebugEnabled()){
                logger.debug("d Encountered dataIds element not in CanonicalNames");
            }
         }
      }
      logger.debug("< packACpdCollection");
      return sbuf.toString();
   }

   // based on sampleType and Stats
   private String[] assignPmiDataIdsMapping(com.ibm.websphere.pmi.stat.Stats stat, int sampleType){
      // Picks the canonical-name array for a sample type code; codes not listed give null. The
      // first if stands apart from the else-if chain, but 2, 4 and 5 appear nowhere in that chain,
      // so their summary mapping is never overwritten. The stats object is read only for type 1.
      String[] pmiDataIdsMapping = null;
      if ((sampleType == 2)||
          (sampleType == 4)||
          (sampleType == 5)){
        pmiDataIdsMapping = KWEPMICanonicalNames.CN_EJB_SUMMARY;
      }
      if (sampleType == 6){
        pmiDataIdsMapping = KWEPMICanonicalNames.CN_EJB;
      } else if (sampleType == 8 || 
         sampleType == 9){
        pmiDataIdsMapping = KWEPMICanonicalNames.CN_WEBAPP;
      } else if (sampleType == 3){
        pmiDataIdsMapping = KWEPMICanonicalNames.CN_TRANSACTION;
      } else if (sampleType == 7){
        pmiDataIdsMapping = KWEPMICanonicalNames.CN_DBPOOL;
      } else if (sampleType == 73){
        pmiDataIdsMapping = KWEPMICanonicalNames.CN_THREADPOOL;
      } else if (sampleType == 20){
        pmiDataIdsMapping = KWEPMICanonicalNames.CN_ORB_THREADPOOL;
      } else if (sampleType == 21){
        pmiDataIdsMapping = KWEPMICanonicalNames.CN_WC_THREADPOOL;
      } else if (sampleType == 72){
          pmiDataIdsMapping = KWEPMICanonicalNames.CN_SERVLETSESSIONS;
      } else if (sampleType == 67|| 
          sampleType == 68){
          pmiDataIdsMapping = KWEPMICanonicalNames.CN_CACHE;
      } else if (sampleType == 69){
          pmiDataIdsMapping = KWEPMICanonicalNames.CN_J2C;
      } else if (sampleType == 70|| 
          sampleType == 71){
          pmiDataIdsMapping = KWEPMICanonicalNames.CN_ORBPERF;
      } else if (sampleType == 75|| 
          sampleType == 74){
          pmiDataIdsMapping = KWEPMICanonicalNames.CN_WLM;
      } else if (sampleType == 10){
         pmiDataIdsMapping = KWEPMICanonicalNames.CN_RUNTIME;
      } else if (sampleType == 1 &&
         stat.getName().equals("servletSessionsModule")){
        // The && short-circuits, so stat.getName() runs only when sampleType is 1; type 1 with any
        // other name leaves the result null.
        pmiDataIdsMapping = CN_HTTPSESSION;
      }
      return pmiDataIdsMapping;
   }

   // based on CpdCollection
   private String[] assignPmiDataIdsMapping(CpdCollection collection){
      // Picks the canonical-name array from the collection's module name; an unlisted module name
      // gives null. Bean collections are split by maximum path length: under 8 gives the EJB
      // summary names and 8 or more the per-bean names, so a path length of 7 maps to
      // CN_EJB_SUMMARY.
      String[] pmiDataIdsMapping = null;
      int pathLength = collection.getDescriptor().getMaxPathLength();
      collection.getDescriptor().getPath();
      String moduleName = collection.getDescriptor().getModuleName();

      if(moduleName.equals("beanModule")){
         if (pathLength<8){
            pmiDataIdsMapping = KWEPMICanonicalNames.CN_EJB_SUMMARY;
         }else{
            pmiDataIdsMapping = KWEPMICanonicalNames.CN_EJB;
         }
      }
      else if(moduleName.equals("webAppModule")){
         pmiDataIdsMapping = KWEPMICanonicalNames.CN_WEBAPP;
      }
      else if(moduleName.equals("transactionModule")){
         pmiDataIdsMapping = KWEPMICanonicalNames.CN_TRANSACTION;
      }
      else if(moduleName.equals("connectionPoolModule")){
         pmiDataIdsMapping = KWEPMICanonicalNames.CN_DBPOOL;
      }
      else if(moduleName.equals("jvmRuntimeModule")){
         pmiDataIdsMapping = KWEPMICanonicalNames.CN_RUNTIME;
      }
      else if(moduleName.equals("threadPoolModule")){
         pmiDataIdsMapping = KWEPMICanonicalNames.CN_THREADPOOL;
      }
      else if(moduleName.equals("servletSessionsModule")){
          // http session
          pmiDataIdsMapping = KWEPMICanonicalNames.CN_HTTPSESSION;
      }
      else if(moduleName.equals("webAppModule.servlets")){
          // Servlet-level collections reuse the web application names.
          pmiDataIdsMapping = KWEPMICanonicalNames.CN_WEBAPP;
      }
      else if(moduleName.equals("beanModule.methods")){
          //ejb per method
          pmiDataIdsMapping = KWEPMICanonicalNames.CN_EJB;
      }
      return pmiDataIdsMapping;
   }

   /**
    * Returns jvm_il=<level> from the jvmRuntimeModule config entry, followed by the JVM pairs only
    * when that level is above zero; with no such entry the result is empty and the collection is
    * not read.
    */
   private String packJVMRuntime(CpdCollection tempCollection, KWEPMIConfig curConfig){
      StringBuffer sbuf = new StringBuffer(1000);
      KWEPMIEntry jvmEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("jvmRuntimeModule");
      if(jvmEntry != null){
               int instruLevel= jvmEntry.instruLevel;
               sbuf.append("jvm_il").append('=').append(instruLevel).append(delimiter);
               if(instruLevel>0){
                  sbuf.append(packAJVMCpdCollection(tempCollection));
                }
      }
      return sbuf.toString();
   }

   /**
    * Writes the module-level thread pool level and pairs, then walks the pool subcollections,
    * handling only those named ORB.thread.pool and Servlet.Engine.Transports. For each, the level
    * comes from the config's threadPools map, the configured maximum size is added when known, and
    * member pairs follow only when the pool has members and a level above zero.
    */
   private String packThreadPools(CpdCollection tempCollection, KWEPMIConfig curConfig, String serverName){
      StringBuffer sbuf = new StringBuffer(1000);
      String tempStr = null;
      CpdCollection threadPoolCols[]= null; //Array of ThreadPool Collections
      CpdData dataMembers[] = null; //Array of members belonging one specific ThreadPool
      int dataIds[]=null;
      String was35StyleNames[] = null;
      KWEPMIEntry threadEntry = null;
      
      threadEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("threadPoolModule");
      if (threadEntry != null) {
         int instruLevel= threadEntry.instruLevel;
         sbuf.append("thread_il").append('=').append(instruLevel).append(delimiter);
         if(instruLevel>0){
            sbuf.append(packACpdCollection(tempCollection));
         }
      }

      //using KWEWAS5ServerEntry to get ORB.threadpool & WebContainer 
      // pool size information.
      KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
      // Configured sizes are looked up by the same pool names the loop below matches; a missing
      // key leaves the size null and its pair is omitted.
      HashMap hmThreadPools = serverEntry.getThreadPoolsConfigInfo();
      Integer orbThreadPoolSize = (Integer)hmThreadPools.get("ORB.thread.pool");
      Integer webContainerThreadPoolSize = (Integer)hmThreadPools.get("Servlet.Engine.Transports");
      
      
      int numCols = tempCollection.numSubcollections(); //Number of CpdCollections belonging to ThreadPool.
      if(numCols > 0){
          KWEPMISubEntry threadSubEntry = null;
          threadPoolCols = tempCollection.subcollections(); //Get all ThreadPool Collections
          for(int i=0; i< numCols; i++){
              int numMembers = threadPoolCols[i].numDataMembers();
              int instruLevel;
              
              if(threadPoolCols[i].getDescriptor().getName().equals("ORB.thread.pool")){
                  was35StyleNames = KWEPMICanonicalNames.CN_ORB_THREADPOOL;
                  threadSubEntry = (KWEPMISubEntry)curConfig.threadPools.get("ORB.thread.pool");
                  // A pool with no config sub-entry is skipped entirely, including its level pair.
                  if (threadSubEntry == null) continue;
                  instruLevel = threadSubEntry.instruLevel;
                  sbuf.append("otp_il").append('=').append(instruLevel).append(delimiter);
                  if(orbThreadPoolSize != null) 
                      sbuf.append("configuredMaxSize").append('=').append(orbThreadPoolSize).append(delimiter);
              }else if(threadPoolCols[i].getDescriptor().getName().equals("Servlet.Engine.Transports")){
                  was35StyleNames = KWEPMICanonicalNames.CN_WC_THREADPOOL;
                  threadSubEntry = (KWEPMISubEntry)curConfig.threadPools.get("Servlet.Engine.Transports");
                  if (threadSubEntry == null) continue;
                  instruLevel = threadSubEntry.instruLevel;
                  sbuf.append("wc_il").append('=').append(instruLevel).append(delimiter);
                  if(webContainerThreadPoolSize != null)
                      sbuf.append("webContainerConfiguredMaxSize").append('=').append(webContainerThreadPoolSize).append(delimiter);
              }else{
                  // Any other pool is skipped; this continue is also what leaves instruLevel
                  // definitely assigned below.
                  continue;
              }
              if(numMembers > 0 && instruLevel > 0){
              dataMembers = threadPoolCols[i].dataMembers(); //Get the data members of ThreadPool.
          
                  for(int j=0; j<numMembers; j++){
                      dataIds = dataMembers[j].getDescriptor().getDataIds(); //Get all data Ids.
                      // Each member's first data id indexes the pool-specific name array directly,
                      // with no empty-name filtering.
                      sbuf.append(was35StyleNames[dataIds[0]]).append('=').append(getPerfValue(dataMembers[j].getValue())).append(delimiter);
                  }
          
              }
          }
      }	
      return sbuf.toString();
   }

   /**
    * Same pattern as packJVMRuntime for the servletSessionsModule entry: session_il comes first
    * when the entry exists, data pairs only when its level is above zero.
    */
   private String packHTTPSession(CpdCollection tempCollection, KWEPMIConfig curConfig){
      StringBuffer sbuf = new StringBuffer(1000);
      KWEPMIEntry sessionEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("servletSessionsModule");
      if(sessionEntry != null){
               int instruLevel= sessionEntry.instruLevel;
               sbuf.append("session_il").append('=').append(instruLevel).append(delimiter);
               if(instruLevel>0){
                  sbuf.append(packACpdCollection(tempCollection));
               }
      }
      return sbuf.toString();
   }
   
   /**
    * Returns a sample created with type 2 holding at most one row: the fixed container name, the
    * beanModule level, then pairs for data ids 0 through 18 named from CN_EJB. Without a
    * beanModule entry the sample has no rows; with a zero level the row carries only the name and
    * level pairs.
    */
   private KWEPMISample packContainer(CpdCollection tempCollection, KWEPMIConfig curConfig){
      int numMembers = 0;
      int dataIds[]=null;
      CpdData dataMembers[] = null;
      KWEPMISample tempSam = new KWEPMISample(2);
      StringBuffer sbuf = new StringBuffer();
      int instruLevel;
      KWEPMIEntry containerEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
      if(containerEntry != null){
         instruLevel = containerEntry.instruLevel;
         sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
         sbuf.append("cont_il").append('=').append(instruLevel).append(delimiter);
         numMembers = tempCollection.numDataMembers();
         if(numMembers > 0 && instruLevel > 0){
            dataMembers = tempCollection.dataMembers();
            for(int i=0; i< numMembers; i++){
               dataIds = dataMembers[i].getDescriptor().getDataIds();
               // The 18 boundary splits one collection between two samples: ids up to 18 go here
               // and larger ids to packObjectPool, so each id lands in exactly one of them.
               if(dataIds[0]<=18){
                  sbuf.append(KWEPMICanonicalNames.CN_EJB[dataIds[0]]).append('=').append(getPerfValue(dataMembers[i].getValue())).append(delimiter);
               }
            }
         }
         tempSam.addARow(sbuf.toString());
      }
      
      return tempSam;
   }

   /**
    * Mirror of packContainer for sample type 4: same config entry and header pairs, but only data
    * ids above 18 are written.
    */
   private KWEPMISample packObjectPool(CpdCollection tempCollection, KWEPMIConfig curConfig){
      int numMembers = 0;
      int dataIds[]=null;
      CpdData dataMembers[] = null;
      KWEPMISample tempSam = new KWEPMISample(4);
      StringBuffer sbuf = new StringBuffer();
      int instruLevel;
      KWEPMIEntry containerEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
      if(containerEntry != null){
         instruLevel = containerEntry.instruLevel;
         sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
         sbuf.append("cont_il").append('=').append(instruLevel).append(delimiter);
         numMembers = tempCollection.numDataMembers();
         if(numMembers > 0 && instruLevel > 0){
            dataMembers = tempCollection.dataMembers();
            for(int i=0; i< numMembers; i++){
               dataIds = dataMembers[i].getDescriptor().getDataIds();
                if(dataIds[0]>18){
                  sbuf.append(KWEPMICanonicalNames.CN_EJB[dataIds[0]]).append('=').append(getPerfValue(dataMembers[i].getValue())).append(delimiter);
               }
            }
         }
         tempSam.addARow(sbuf.toString());
      }
      return tempSam;
   }

   /**
    * Packs one row per EJB, with its container name, bean name,
    * instrumentation level, bean type and stats.
    */
   private KWEPMISample packEJB(CpdCollection tempCollection, KWEPMIConfig  curConfig) 
   {
      // Type 5 sample; one row is added per bean and the buffer is cleared after each row.
      KWEPMISample tempSam = new KWEPMISample(5);
      StringBuffer sbuf = new StringBuffer(1000);
      CpdCollection ejbModuleCols[] = null;
      CpdCollection ejbModule = null;
      CpdCollection ejbs = null;
      KWEPMIEntry ejbEntry = null;
      String tempName = null;
      String ejbTypeName = null;
      int iBeanType = -1;
      
      /* bean subcollection: EJBModuleNames*/
      int numEjbModules = tempCollection.numSubcollections();
      if(numEjbModules > 0)
      {
         ejbModuleCols = tempCollection.subcollections();
         for(int ejbModIndex=0; ejbModIndex< numEjbModules; ejbModIndex++)
         {
            ejbModule = ejbModuleCols[ejbModIndex];
            // Below each module sit bean-type collections, and below those the beans; the
            // bean-type level only sets the type code for the beans under it.
            int numEJBTypes = ejbModule.numSubcollections();
            String ejbModuleName = ejbModule.getDescriptor().getName();
            for(int ejbTypeIndex=0; ejbTypeIndex < numEJBTypes; ejbTypeIndex++)
            {
               ejbs = ejbModule.getSubcollection(ejbTypeIndex);
               CpdCollection cpdCols[] = ejbs.subcollections();
               ejbTypeName = ejbs.getDescriptor().getName();
               // The type code comes from substrings of the type collection's name, tested in
               // order: stateless 1, stateful 2, entity 3, messageDriven 4. A name matching none
               // gets -1 and its beans are still written.
               if(ejbTypeName.indexOf("stateless")!=-1)
               {
                 iBeanType = 1;
               }
               else if(ejbTypeName.indexOf("stateful")!=-1)
               {
                 iBeanType = 2;
               }
               else if(ejbTypeName.indexOf("entity")!=-1)
               {
                 iBeanType = 3;
               }
               else if(ejbTypeName.indexOf("messageDriven")!=-1)
               {
                 iBeanType = 4;
               }
               else
               {
                 iBeanType = -1; //invalid bean type.
               }

               for(int ejbIndex=0; ejbIndex < cpdCols.length; ejbIndex++)
               {
                 tempName = cpdCols[ejbIndex].getDescriptor().getName();
                 // The level is read from each bean collection itself, not from the config, and
                 // decides whether stats follow the four header pairs.
                 int instruLevel= cpdCols[ejbIndex].getLevel();
                 sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
                 // bean_name joins module and bean names with a slash, so module app.jar and bean
                 // Order give app.jar/Order.
                 sbuf.append("bean_name").append('=').append(ejbModuleName).append("/").append(tempName).append(delimiter);
                 sbuf.append("bean_il").append('=').append(instruLevel).append(delimiter);
                 sbuf.append("bean_type").append('=').append(iBeanType).append(delimiter);
                 if(instruLevel>0)
                 {
                   sbuf.append(packACpdCollection(cpdCols[ejbIndex]));
                 }
                 tempSam.addARow(sbuf.toString());
                 // Clearing the buffer keeps one bean's pairs out of the next bean's row.
                 sbuf.setLength(0);
               }
            }
         }
      }
      return tempSam;
   }

   /**
    * Returns a type 6 sample with rows per EJB method. The tree runs ear or jar, bean type, EJB,
    * then the EJB's first subcollection, whose own data is written as an all-methods summary row
    * and whose subcollections are the single methods.
    */
   private KWEPMISample packEJBMethod(CpdCollection tempCollection, KWEPMIConfig  curConfig) 
   {
     logger.debug("> packEJBMethod");
     String tempEarJarName = null;
     String tempBeanTypeName = null;
     String tempEJBName = null;
     String tempMethodName = null;
     HashMap methodsMap = null;
     CpdCollection[] earJarCols = null;
     CpdCollection[] beanTypeCols = null; 
     CpdCollection[] ejbCols = null;
     CpdCollection ejbMethodSubCol = null;
     CpdCollection methodCols[] = null;
     KWEPMISample tempSam = new KWEPMISample(6);
     StringBuffer sbuf = new StringBuffer(1000);

     KWEPMISubEntry ejbMethodSubEntry = null;
     KWEPMIEntry methodEntry = null;

     /* route to Method subcollection*/
     int numEarJars = tempCollection.numSubcollections(); 
     if(numEarJars > 0) 
     {
       earJarCols = tempCollection.subcollections();
       for(int i=0; i< numEarJars; i++)
       {
         tempEarJarName = earJarCols[i].getDescriptor().getName();

         int numBeanTypes = earJarCols[i].numSubcollections();
         if(numBeanTypes > 0)
         {
           beanTypeCols = earJarCols[i].subcollections();
           for(int j=0; j< numBeanTypes; j++)
           {
             tempBeanTypeName = beanTypeCols[j].getDescriptor().getName();
             int numEJBs = beanTypeCols[j].numSubcollections();
             if(numEJBs > 0)
             {
               ejbCols = beanTypeCols[j].subcollections();
               for(int k=0; k< numEJBs; k++)
               {
                 tempEJBName = ejbCols[k].getDescriptor().getName();
               
                 int numMethods = ejbCols[k].numSubcollections();
                 if(numMethods > 0)
                 {
                   //get the first CpdCollection under EJB
                   //and use it for printing summary
                   ejbMethodSubCol = ejbCols[k].subcollections()[0];
                   sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
                   sbuf.append("bean_name").append('=').append(tempEarJarName).append("/").append(tempEJBName).append(delimiter);
                   sbuf.append("mthd_name").append('=').append("ALL_Methods_Summary").append(delimiter);
                   // The summary row is packed whatever its level, unlike the method rows below,
                   // which add stats only when the method's level is above zero.
                   sbuf.append("beanm_il").append('=').append(ejbMethodSubCol.getLevel()).append(delimiter);
                   sbuf.append(packACpdCollection(ejbMethodSubCol));
                   tempSam.addARow(sbuf.toString());
                   // Resetting here keeps summary pairs out of the first method row.
                   sbuf.setLength(0);
                   //now proceed with the other actual methods
                   int numSubMethods = ejbMethodSubCol.numSubcollections();
                   if (numSubMethods > 0)
                   {
                     methodCols = ejbMethodSubCol.subcollections();
                     for(int m=0; m<numSubMethods; m++)
                     {
                       sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
                       sbuf.append("bean_name").append('=').append(tempEarJarName).append("/").append(tempEJBName).append(delimiter);
                       sbuf.append("mthd_name").append('=').append(methodCols[m].getDescriptor().getName()).append(delimiter); 
                       sbuf.append("beanm_il").append('=').append(methodCols[m].getLevel()).append(delimiter);
                       if(methodCols[m].getLevel()>0)
                       {
                         sbuf.append(packACpdCollection(methodCols[m]));
                       }
                       tempSam.addARow(sbuf.toString());
                       // Clearing after each method row keeps rows independent.
                       sbuf.setLength(0);
                    }
                  } 
                }
              }
            }
          }
        }
      }
    }
    logger.debug("< packEJBMethod");
    return tempSam;
  }

}
