/*
 * Turns WebSphere PMI data trees into KWEPMISample tables whose rows are strings of key=value
 * pairs, each pair ended by the delimiter. Two kinds of tree come in: CpdCollection trees for web
 * apps, servlets, transactions and connection pools, and Stats trees for the JVM runtime, the EJB
 * container, the object pool, beans and bean methods. Each pack method walks its tree level by
 * level and picks nodes through KWEPMIConfig entries or the node's own level. It writes the
 * identifying keys and an instrumentation level first, and appends metric pairs only when that
 * level is above zero. The Stats-based bean methods send their metrics through packStats, which
 * maps data ids to canonical names.
 */
package com.rallanix.kwe.was5;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;
import java.util.HashMap;
import org.apache.log4j.Logger;

/**
 * KWEPMIClient packs WebSphere PMI performance data into samples.
 */

public class KWEPMIClient 
   implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants
{
   /**
    * Ends every key=value pair written by the pack methods; being protected, a subclass can assign
    * another separator.
    */
   protected char delimiter = '\n';   
   private static Logger logger = Logger.getLogger(KWEPMIClient.class);
   /**
    * Static, so all instances share it; packDBConnection reads it as the fallback source of a
    * pool's configured maximum size.
    */
   protected static IKWEWAS5Config was5Config = null;
   
   /**
    * Builds one server-level summary row when the config has a webAppModule root entry, then one
    * row for each child collection whose name is a key of curConfig.webApplications. Children not
    * in that map produce no row, so the config decides which web apps are reported.
    */
   private KWEPMISample packWebApp(CpdCollection tempCollection, KWEPMIConfig curConfig) {
      // Pack all web applications within the server
      KWEPMISample tempSam = new KWEPMISample(8);
      StringBuffer sbuf = new StringBuffer(1000);
      CpdCollection[] webAppCols = null;
      CpdCollection webAppServletCol = null;
      String tempName = null;
      KWEPMIEntry webAppEntry = null;
      KWEPMISubEntry webAppServletsEntry = null;

      // Pack summary row for the whole server level web_il      
      webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("webAppModule");
      // With no webAppModule root entry the summary row is left out entirely, but the
      // per-application rows below are still built.
      if (webAppEntry != null) {
         int instruLevel = webAppEntry.instruLevel;

         // Only the summary row carries summary=1, which is what tells it apart from the
         // per-application rows that follow.
         sbuf.append("appl_name").append('=').append(
            "Server_Level_Summary").append(delimiter);

         sbuf.append("summary").append('=').append(
            Integer.toString(1)).append(delimiter);
            
         sbuf.append("web_il").append('=').append(
            Integer.toString(instruLevel)).append(delimiter);
         
         tempCollection.numDataMembers();
         
         // A level of zero or below still yields a row holding only the identifying keys and
         // web_il, with no metric pairs.
         if (instruLevel > 0) {
            sbuf.append(packACpdCollection(tempCollection));  
         }
        
         tempSam.addARow(sbuf.toString()); 
         // The buffer is reused for every row, so it must be cleared after each addARow; otherwise
         // the next row would repeat this row's pairs.
         sbuf.setLength(0);
      }

      int numCols = tempCollection.numSubcollections();
      if (numCols > 0)
      {
         webAppCols = tempCollection.subcollections();         
         for (int i = 0; i < numCols; i++) { // Loop through WebApps
            tempName = webAppCols[i].getDescriptor().getName();
            // The lookup is by the collection's descriptor name, so a renamed or unlisted
            // application is skipped silently.
            webAppEntry = (KWEPMIEntry) curConfig.webApplications.get(tempName);
            if (webAppEntry != null) {
               int instruLevel = webAppEntry.instruLevel;
              
               sbuf.append("appl_name").append('=').append(
                  tempName).append(delimiter);
               sbuf.append("web_il").append('=').append(
                  Integer.toString(instruLevel)).append(delimiter);
     
               int numMembers = webAppCols[i].numDataMembers();
               // Metrics are packed only when the collection has data members and the configured
               // level is positive; either condition alone still leaves web_il in the row.
               if (numMembers > 0 && instruLevel > 0) {
                  sbuf.append(packACpdCollection(webAppCols[i]));  
               }               
         
               webAppServletsEntry = (KWEPMISubEntry) 
                  curConfig.webAppServlets.get(tempName);
               // Servlet totals are appended to the same row as the application, under websub_il,
               // and only when a webAppServlets entry exists for that application name.
               if (webAppServletsEntry != null) {
                  instruLevel = webAppServletsEntry.instruLevel;
                  sbuf.append("websub_il").append('=').append(
                     Integer.toString(instruLevel)).append(delimiter);

                  if (instruLevel > 0) {
                     // The first sub-collection of an application is read as its servlet group,
                     // and it is null-checked before packing.
                     webAppServletCol = 
                        webAppCols[i].getSubcollection(0);   
                     if (webAppServletCol != null)
                        sbuf.append(packACpdCollection(webAppServletCol));
                  }
               }
               tempSam.addARow(sbuf.toString()); 
               sbuf.setLength(0);
            }
         } // end for (int i = 0; i < numCols; i++)
      }
      return tempSam;
   }

   /**
    * Produces one row for each servlet that is listed in the owning application's rsContained map.
    * It walks application, then the application's first sub-collection, then the servlets inside
    * it.
    */
   private KWEPMISample packServlet(CpdCollection tempCollection, KWEPMIConfig curConfig) {
      String tempWebAppName = null;
      String tempServletName = null;
      HashMap servletsMap = null;
      CpdCollection[] webAppCols = null;
      CpdCollection webAppSubCol = null;
      CpdCollection[] servletCols = null;

      KWEPMISample tempSam = new KWEPMISample(9);
      StringBuffer sbuf = new StringBuffer(1000);
      KWEPMISubEntry webAppSubEntry = null;
      KWEPMIEntry servletEntry = null;
      
      int numWebApps = tempCollection.numSubcollections();
      if (numWebApps > 0)
      {
         webAppCols = tempCollection.subcollections();
    
         for (int i = 0; i < numWebApps; i++) {
            // Without this check, getSubcollection(0) below would be asked for on an application
            // that has no sub-collections.
            if (webAppCols[i].numSubcollections() == 0)
               continue;
          
            tempWebAppName = webAppCols[i].getDescriptor().getName();
            webAppSubCol = webAppCols[i].getSubcollection(0); 
            webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets.get(
                                             tempWebAppName);
            if (webAppSubEntry == null) 
               continue;
          
            // The servlet filter comes from the application's sub-entry rather than from the root
            // config, so servlets are selected separately for each application.
            servletsMap = webAppSubEntry.rsContained;           
          
            int numServlets = webAppSubCol.numSubcollections();
            if (numServlets > 0)
            {
               servletCols = webAppSubCol.subcollections();
               for (int j = 0; j < numServlets; j++) {   
                  tempServletName = servletCols[j].getDescriptor().getName();
                  servletEntry = (KWEPMIEntry) servletsMap.get(tempServletName);
                  if (servletEntry != null) {
                     int instruLevel = servletEntry.instruLevel;
                     
                     sbuf.append("appl_name").append('=').append(
                        tempWebAppName).append(delimiter);
                     sbuf.append("svlt_name").append('=').append(
                        tempServletName).append(delimiter);
                     sbuf.append("serve_il").append('=').append(
                        Integer.toString(instruLevel)).append(delimiter);
                     // is_jsp is written as 2 when isJSP says the servlet name is a JSP, and as 1
                     // otherwise.
                     sbuf.append("is_jsp").append('=').append(
                        Integer.toString(isJSP(tempServletName)? 2 : 1)).append(delimiter);
  
                     if (instruLevel > 0) {
                        sbuf.append(packACpdCollection(servletCols[j]));
                     }
                     tempSam.addARow(sbuf.toString());
                     sbuf.setLength(0);

                  }       
               }
            }
         }
      }

      return tempSam;
   }

   /**
    * Builds a single-row sample that summarises transactions for the whole server, using the level
    * from the transactionModule root entry.
    */
   private KWEPMISample packTransaction(CpdCollection tempCollection, KWEPMIConfig curConfig) {
      // Pack all transaction within the server
      KWEPMISample tempSam = new KWEPMISample(3);
      StringBuffer sbuf = new StringBuffer(1000);
      KWEPMIEntry tranEntry = null;

      // Pack summary row for the whole server level trans_il
      tranEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get(
                                 "transactionModule");
      if (tranEntry != null) {
         int instruLevel = tranEntry.instruLevel;
         sbuf.append("cont_name").append('=').append(
            "Default EJB Container").append(delimiter);
         sbuf.append("summary").append('=').append(
            Integer.toString(1)).append(delimiter);

         sbuf.append("trans_il").append('=').append(
            Integer.toString(instruLevel)).append(delimiter);
       
         if (instruLevel > 0) {
            sbuf.append(packACpdCollection(tempCollection));  
         }
      }
      // addARow sits outside the if, so when there is no transactionModule entry the sample still
      // gets one row, built from the still-empty buffer.
      tempSam.addARow(sbuf.toString()); 
      return tempSam;
   }
   
   /**
    * Builds an optional summary row, then one row for each data source, found two levels down
    * under each driver collection, with the configured pool maximum appended when one is known.
    */
   private KWEPMISample packDBConnection(CpdCollection tempCollection, KWEPMIConfig curConfig, String serverName) {
      // Pack all data source connection pools within the server
      KWEPMISample tempSam = new KWEPMISample(7);
      StringBuffer sbuf = new StringBuffer(1000);
      CpdCollection[] dbPoolCols = null;
      String tempName = null;
      KWEPMIEntry dbPoolEntry = null;

      CpdCollection[] dbDriverCols = null;
      KWEPMISubEntry dsSubEntry = null;

      // Pack summary row for the whole server level dcp_il

      dbPoolEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("connectionPoolModule");
      if (dbPoolEntry != null) {
         int instruLevel = dbPoolEntry.instruLevel;         
         sbuf.append("dbname").append('=').append("Server_Level_Summary").append(delimiter);
         sbuf.append("summary").append('=').append(Integer.toString(1)).append(delimiter);
         sbuf.append("dcp_il").append('=').append(Integer.toString(instruLevel)).append(delimiter);

         if (instruLevel > 0) {
            sbuf.append(packACpdCollection(tempCollection));  
         }      
         tempSam.addARow(sbuf.toString()); 
         sbuf.setLength(0);
      }

      // The outer index j walks drivers and the inner index i walks the data sources under each
      // driver; drivers with no data sources add nothing.
      int numCols = tempCollection.numSubcollections(), i, j, numDSCols;
      if (numCols > 0)
      {
         dbDriverCols = tempCollection.subcollections();         
         for (j = 0; j < numCols; j++) { // Loop through drivers
            numDSCols = dbDriverCols[j].numSubcollections();
            if (numDSCols > 0) {
               dbPoolCols = dbDriverCols[j].subcollections();
               for (i = 0; i < numDSCols; i++) { // Loop through data sources
                  tempName = dbPoolCols[i].getDescriptor().getName();
                  // Unlike the web app rows, a data source's level is read from the collection
                  // itself, not from any config entry, so every data source present gets a row.
                  int instruLevel = dbPoolCols[i].getLevel();
                  sbuf.append("dbname").append('=').append(tempName).append(delimiter);
                  sbuf.append("dcp_il").append('=').append(Integer.toString(instruLevel)).append(delimiter);
                  if (instruLevel > 0) {		   
                     sbuf.append(packACpdCollection(dbPoolCols[i])); 
                  }
                  // write Configured MaxSize
                  Integer poolSize = null;
                  // The server-specific setting is tried first and the static was5Config only when
                  // it gives null. was5Config must therefore be assigned before this runs whenever
                  // the server lookup can miss.
                  poolSize= getServerEntry(serverName).getConnectionPoolSize(tempName);
                  if (poolSize == null)
                     poolSize = was5Config.getConnectionPoolSize(tempName);
                     
                  // When both lookups give null the connectionPoolConfiguredMaxSize key is left
                  // out of the row rather than written empty.
                  if (poolSize != null)
                     sbuf.append("connectionPoolConfiguredMaxSize").append('=').append(poolSize).append(delimiter);

                  tempSam.addARow(sbuf.toString()); 
                  sbuf.setLength(0);
               }
            } 
         }
      }

      return tempSam;
   } 

   /**
    * Formats the statistics of one Stats node as key=value pairs. Canonical names come from
    * assignPmiDataIdsMapping and per-id value lists come from assignPmiDataValueMapping, both
    * chosen by sampleType. A null node, or one with no statistics, gives an empty string.
    */
   private String packStats(com.ibm.websphere.pmi.stat.Stats tempStat, int sampleType) {
      final String METHOD_NAME = "packStats";
      
      logger.debug("> "+METHOD_NAME);
      
      int[][] pmiDataAttrValues;
      int j, valueIndex;
      String pmiDataName;
      StringBuffer sbuf = new StringBuffer(1000);

      if (tempStat == null) {
         return sbuf.toString();
      }

      Statistic[] dataMembers = (Statistic[]) tempStat.getStatistics();
      
      if (dataMembers != null && dataMembers.length != 0) {
         sbuf = new StringBuffer(1000);
      
         // Both tables are indexed by the statistic's data id, so ids are expected to fall inside
         // their bounds.
         String[] pmiDataIdsMapping = assignPmiDataIdsMapping(tempStat, sampleType);
         pmiDataAttrValues = assignPmiDataValueMapping(sampleType);

         for (int i = 0; i < dataMembers.length; i++) { 
            int dataId = dataMembers[i].getId();
           
            // The try sits inside the loop, so an id outside the tables skips only that statistic.
            // Pairs it already appended stay, and the remaining statistics are still packed.
            try {
               pmiDataName = getPmiDataName(dataId, dataMembers[i], pmiDataIdsMapping);

               // An empty canonical name marks an id that must not be reported, and the statistic
               // is dropped.
               if (!pmiDataName.equals("")) {
                  // A non-zero first entry in the id's row marks a statistic that gives several
                  // values; a null table or a zero first entry falls back to a single value.
                  if (pmiDataAttrValues != null &&
                      pmiDataAttrValues[dataId][0] != 0) { // is multi-value

                     // The row is read as a zero-terminated list of value indexes. For example {3,
                     // 5, 0} writes two pairs, CN_DATA_TYPE[3]+name and CN_DATA_TYPE[5]+name, each
                     // with getPerfValue for that index. A row with no zero runs off its end and
                     // lands in the catch.
                     for (j = 0; pmiDataAttrValues[dataId][j] != 0; j++) {
                        valueIndex = pmiDataAttrValues[dataId][j]; 
                       
                        sbuf.append(KWEPMICanonicalNames.CN_DATA_TYPE[valueIndex]).
                           append(pmiDataName).append('=').
                           append(getPerfValue(dataMembers[i], valueIndex)).
                           append(delimiter);
                     }
                  } else { // is single-value
               
                     sbuf.append(pmiDataName).append('=').append(
                        getPerfValue(dataMembers[i])).
                        append(delimiter); 
                  }
               }       
            } catch (ArrayIndexOutOfBoundsException ae) {			
               if (logger.isDebugEnabled()) logger.debug("d Encountered dataIds<" +
                  dataId + "> element not in CanonicalNames: sampleType<" + 
                  sampleType + ">");
            }      
         } // end for (int i = 0; i < dataMembers.length; i++)
      }
      
      logger.debug("< "+METHOD_NAME);
      
      return sbuf.toString();
   }
      
   /**
    * Returns the canonical name for an id that fits the mapping. For a larger id it returns the
    * part of the statistic's own name after the last dot, for example a.b.count gives count; a
    * name with no dot is returned whole, because lastIndexOf gives -1 and substring(0) follows. A
    * negative id throws ArrayIndexOutOfBoundsException to the caller.
    */
   private String getPmiDataName(int dataId, Statistic dataStat,
      String[] pmiDataIdsMapping)
   {      
      String retVal = "";
      
      int dataIdLength = pmiDataIdsMapping.length;

      if (dataId >= dataIdLength) { // no canonical name
         String dataName = dataStat.getName();
         retVal = dataName.substring(dataName.lastIndexOf(".") + 1);
      }
      else {
         retVal = pmiDataIdsMapping[dataId];
      }
      
      return retVal;
   }    
 
   // Packs the JVM runtime statistics
   private String packJvmRuntime(com.ibm.websphere.pmi.stat.Stats tempStat) {
      // Writes jvm_il and then the JVM statistics, scaling each value by 1000. It uses the mapping
      // for type 10 directly instead of going through packStats.
      final String METHOD_NAME = "packJvmRuntime";
      
      logger.debug("> "+METHOD_NAME);
                  
      StringBuffer sbuf = new StringBuffer(1000);      

      if (tempStat == null) {
         return sbuf.toString();
      }
      
      int instruLevel = tempStat.getLevel();
      sbuf.append("jvm_il").append('=').append(
         Integer.toString(instruLevel)).append(delimiter);
      
      // At a level of zero or below the result holds only the jvm_il pair.
      if (instruLevel <= 0) {
         return sbuf.toString();
      }
      
      Statistic[] dataMembers = (Statistic[]) tempStat.getStatistics();
      
      if (dataMembers != null && dataMembers.length != 0) {
         String[] pmiDataIdsMapping = assignPmiDataIdsMapping(tempStat, 10);

         for (int i = 0; i < dataMembers.length; i++) { 
            int dataId = dataMembers[i].getId();
            try {
               // totalMemory is read as a RangeStatisticImpl current value and every other named
               // id as a CountStatisticImpl count, both multiplied by 1000L; a count of 512 is
               // written as 512000. Only ArrayIndexOutOfBoundsException is caught here.
               if (pmiDataIdsMapping[dataId].equals("totalMemory")) {
                  sbuf.append(pmiDataIdsMapping[dataId]).
                     append('=').append(((RangeStatisticImpl) 
                     dataMembers[i]).getCurrent() * 1000L).append(delimiter);
               } else if (!pmiDataIdsMapping[dataId].equals("")) {
                  sbuf.append(pmiDataIdsMapping[dataId]).append('=').append(((CountStatisticImpl)
                              dataMembers[i]).getCount() * 1000L).append(delimiter);
               }
            } catch (ArrayIndexOutOfBoundsException ae) {
               if (logger.isDebugEnabled()) logger.debug("d Encountered dataIds<" + dataId +
                                        "> element not in CanonicalNames: sampleType<" + 
                                        10 + ">");
            }       
         } // end for (int i = 0; i < dataMembers.length; i++)
      }
      
      logger.debug("< "+METHOD_NAME);
      
      return sbuf.toString();
   }

   // KWEPMISample: Table Sample
   private KWEPMISample packContainer(com.ibm.websphere.pmi.stat.Stats tempStat) {
      // Builds a one-row sample for the EJB container from the CN_EJB names of data ids 0 to 18;
      // packObjectPool takes the ids above 18 from the same table.
      final String METHOD_NAME = "packContainer";
      
      logger.debug("> "+METHOD_NAME);
      
      KWEPMISample tempSam = new KWEPMISample(2);
      StringBuffer sbuf = new StringBuffer();
      
      if (tempStat == null) {
         return tempSam;
      }
      sbuf = new StringBuffer(1000);
      
      int instruLevel = tempStat.getLevel();
      sbuf.append("cont_name").append('=').append(
         "Default EJB Container").append(delimiter);
      sbuf.append("cont_il").append('=').append(
         Integer.toString(instruLevel)).append(delimiter);

      Statistic[] dataMembers = (Statistic[]) tempStat.getStatistics();
      
      if (dataMembers != null && dataMembers.length != 0 && instruLevel > 0) {
         // This try wraps the whole loop, so an id outside CN_EJB ends the scan of the remaining
         // statistics, while the row is still added with the pairs written so far.
         try {
            for (int i = 0; i < dataMembers.length; i++) { 
               int dataId = dataMembers[i].getId();

               // The `<= 18` bound is what keeps the statistics shared with packObjectPool apart;
               // changing it in one method and not the other would report an id twice or not at
               // all.
               if (dataId <= 18 && 
                   !(KWEPMICanonicalNames.CN_EJB[dataId].equals(""))) {
                    
                  sbuf.append(KWEPMICanonicalNames.CN_EJB[dataId]).
                     append('=').append(getPerfValue(dataMembers[i])).
                     append(delimiter);
               }
            }  // end for (int i = 0; i < dataMembers.length; i++) 
         } catch (ArrayIndexOutOfBoundsException ae) {
            if (logger.isDebugEnabled()) logger.debug("d Encountered dataIds element not in CanonicalNames");
         }
      } // end if
      
      // A null Stats returns an empty sample earlier, but here the row is always added, even with
      // a level of zero, carrying just cont_name and cont_il.
      tempSam.addARow(sbuf.toString()); 
      logger.debug("< "+METHOD_NAME);
      
      return tempSam;             
   }      

   /**
    * Mirrors packContainer on the same CN_EJB table but keeps only the ids above 18, again in one
    * row under the default container name.
    */
   private KWEPMISample packObjectPool(com.ibm.websphere.pmi.stat.Stats tempStat) {
      final String METHOD_NAME = "packObjectPool";
      
      logger.debug("> "+METHOD_NAME);

      KWEPMISample tempSam = new KWEPMISample(4);
      StringBuffer sbuf = new StringBuffer();

      if (tempStat == null) {
         return tempSam;
      }
      sbuf = new StringBuffer(1000);
    
      int instruLevel = tempStat.getLevel();
      sbuf.append("cont_name").append('=').append(
         "Default EJB Container").append(delimiter);
      sbuf.append("cont_il").append('=').append(
         Integer.toString(instruLevel)).append(delimiter);

      Statistic[] dataMembers = (Statistic[]) tempStat.getStatistics();
      
      if (dataMembers != null && dataMembers.length != 0 && instruLevel > 0) {
         try {
            for (int i = 0; i < dataMembers.length; i++) { 
               int dataId = dataMembers[i].getId();
               
               // An id above the table's length throws inside the single try, which stops the
               // loop; the row is still added after the catch.
               if (dataId > 18 && !(KWEPMICanonicalNames.CN_EJB[dataId].equals(""))) {
                  sbuf.append(KWEPMICanonicalNames.CN_EJB[dataId]).append('=').append(getPerfValue(dataMembers[i])).append(delimiter);
               }
            }
         }catch (ArrayIndexOutOfBoundsException ae) {
            if (logger.isDebugEnabled()) logger.debug("d Encountered dataIds element not in CanonicalNames");
         }
      }
      
      tempSam.addARow(sbuf.toString());
      logger.debug("< "+METHOD_NAME);
      
      return tempSam;               
   }      
   
   // KWEPMISample: Table Sample
   private KWEPMISample packEJB(com.ibm.websphere.pmi.stat.Stats tempStat) {
      // Walks the Stats tree three levels deep, from EAR or JAR to bean type to bean, and builds
      // one row for each bean. Metrics go through packStats with sampleType 5, the same number
      // this method gives its KWEPMISample.
      final String METHOD_NAME = "packEJB";
      
      logger.debug("> "+METHOD_NAME);

      String earJarName = null, ejbTypeName = null;
      String ejbName = null;

      com.ibm.websphere.pmi.stat.Stats[] earJarCols = null, ejbTypeCols = null;
      com.ibm.websphere.pmi.stat.Stats[] ejbCols = null;

      KWEPMISample tempSam = new KWEPMISample(5);
      StringBuffer sbuf = new StringBuffer(1000);
      KWEPMIEntry ejbEntry = null;
        
      int instruLevel = 0, iBeanType = -1;

      if (tempStat == null) {
         return tempSam;
      }
      // getSubStats results are used without a null check at every level, so each node on the walk
      // is expected to have a sub-stats array.
      earJarCols =  (com.ibm.websphere.pmi.stat.Stats[]) tempStat.getSubStats();
      
      for (int i = 0; i < earJarCols.length; i++) {
         earJarName = earJarCols[i].getName();
       
         ejbTypeCols = (com.ibm.websphere.pmi.stat.Stats[]) earJarCols[i].getSubStats();
         
         for (int j = 0; j < ejbTypeCols.length; j++) {
            // map the EJB type name to a bean type code
            ejbTypeName = ejbTypeCols[j].getName();
            
            // The type name maps to codes 1 to 4 for stateless, stateful, entity and
            // message-driven; any other name gives -1. The code is recomputed for each type group,
            // so it never carries over from an earlier group.
            if (ejbTypeName.equals("ejb.stateless")) iBeanType = 1;
            else if (ejbTypeName.equals("ejb.stateful")) iBeanType = 2;
            else if (ejbTypeName.equals("ejb.entity")) iBeanType = 3;
            else if (ejbTypeName.equals("ejb.messageDriven")) iBeanType = 4;
            else iBeanType = -1;
            
            ejbCols = (com.ibm.websphere.pmi.stat.Stats[]) ejbTypeCols[j].getSubStats();
            
            for (int k = 0; k < ejbCols.length; k++) {
               ejbName = ejbCols[k].getName();
               
               instruLevel = ejbCols[k].getLevel();
               
               sbuf.append("cont_name").append('=').append(
                  "Default EJB Container").append(delimiter);
               // bean_name joins the EAR or JAR name and the bean name with a slash, for example
               // app.jar/Order, which keeps beans with the same name in different modules apart.
               sbuf.append("bean_name").append('=').append(
                  earJarName).append("/").append(ejbName).append(delimiter);
               sbuf.append("bean_il").append('=').append(
                  Integer.toString(instruLevel)).append(delimiter);
               sbuf.append("bean_type").append('=').append(
                  Integer.toString(iBeanType)).append(delimiter);

               // A bean at level zero or below still gets a row with its four identifying keys.
               if (instruLevel > 0) {
                  sbuf.append(packStats(ejbCols[k], 5));
               }
               tempSam.addARow(sbuf.toString()); 
               sbuf.setLength(0);    
                             
            } // for (int k = 0; k < ejbCols.length; k++)
      
         } // for (int j = 0; j < ejbTypeCols.length; j++)
         
      } // for (int i = 0; i < earJarCols.length; i++)
      
      logger.debug("< "+METHOD_NAME);
      
      return tempSam;          
   }      

   /**
    * For each bean with method stats it builds a summary row from the first method-stats node,
    * then one row for each sub-stat of that node. Metrics use sampleType 6, matching the
    * KWEPMISample type.
    */
   private KWEPMISample packEJBMethod(com.ibm.websphere.pmi.stat.Stats tempStat) {
      final String METHOD_NAME = "packEJBMethod - 2";
      
      logger.debug("> "+METHOD_NAME);
      
      String earJarName = null, ejbTypeName = null;
      String ejbName = null, methodName = null;
      com.ibm.websphere.pmi.stat.Stats[] earJarCols = null, ejbTypeCols = null;
      com.ibm.websphere.pmi.stat.Stats[] ejbCols = null, methodCols = null;
      com.ibm.websphere.pmi.stat.Stats[] subMethodCols = null;
      
      KWEPMISample tempSam = new KWEPMISample(6);
      StringBuffer sbuf = new StringBuffer(1000);
      KWEPMIEntry ejbEntry = null;
        
      int instruLevel = 0, iBeanType = -1;

      if (tempStat == null) {
         return tempSam;
      }
      earJarCols =  (com.ibm.websphere.pmi.stat.Stats[]) tempStat.getSubStats();
      
      for (int i = 0; i < earJarCols.length; i++) {
         earJarName = earJarCols[i].getName();
       
         ejbTypeCols = (com.ibm.websphere.pmi.stat.Stats[]) earJarCols[i].getSubStats();
         
         for (int j = 0; j < ejbTypeCols.length; j++) {
            ejbCols = (com.ibm.websphere.pmi.stat.Stats[]) ejbTypeCols[j].getSubStats();
            
            for (int k = 0; k < ejbCols.length; k++) {
               ejbName = ejbCols[k].getName();
               methodCols = (com.ibm.websphere.pmi.stat.Stats[]) ejbCols[k].getSubStats();
               
               // A bean whose method stats are null or empty produces no rows at all, not even the
               // summary.
               if (methodCols != null && methodCols.length > 0) {
                  sbuf.append("cont_name").append('=').append(
                  "Default EJB Container").append(delimiter);
                  sbuf.append("bean_name").append('=').append(
                     earJarName).append("/").append(ejbName).append(delimiter);
                  
                  sbuf.append("mthd_name").append('=').append(
                     "ALL_Methods_Summary").append(delimiter);
                  
               	  // Unlike the per-method rows, the summary row calls packStats whatever the
               	  // level, so its metric pairs depend only on what that node holds.
               	  sbuf.append("beanm_il").append('=').append(
                     Integer.toString(methodCols[0].getLevel())).append(delimiter);
            
                  sbuf.append(packStats(methodCols[0], 6));
              	  tempSam.addARow(sbuf.toString()); 
                  sbuf.setLength(0);    
               	
			      // Only methodCols[0] is read; any further elements of methodCols are not
			      // visited.
			      subMethodCols = (com.ibm.websphere.pmi.stat.Stats[]) methodCols[0].getSubStats();
                  if (subMethodCols != null) {
                     for (int m = 0; m < subMethodCols.length; m++) {
                        sbuf.append("cont_name").append('=').append(
                        "Default EJB Container").append(delimiter);
                        sbuf.append("bean_name").append('=').append(
                           earJarName).append("/").append(ejbName).append(delimiter);
            	
                        sbuf.append("mthd_name").append('=').append(
                           subMethodCols[m].getName()).append(delimiter);
                  
                     	sbuf.append("beanm_il").append('=').append(
                              Integer.toString(subMethodCols[m].getLevel())).append(delimiter);
               	
                        // Each method row writes beanm_il from the method's own level, and packs
                        // its metrics only when that level is above zero.
                        if (subMethodCols[m].getLevel() > 0) {
                           sbuf.append(packStats(subMethodCols[m], 6));
                        }
                        tempSam.addARow(sbuf.toString()); 
                        sbuf.setLength(0);  
                     }
                  }
               }
               
            } // for (int k = 0; k < ejbCols.length; k++)
      
         } // for (int j = 0; j < ejbTypeCols.length; j++)
         
      } // for (int i = 0; i < earJarCols.length; i++)
      logger.debug("< "+METHOD_NAME);
      
      return tempSam;          
   }
}
