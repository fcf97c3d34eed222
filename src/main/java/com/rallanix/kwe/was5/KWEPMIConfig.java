/*
 * Turns a server's PMI level specs into per-module lookup maps and two lists of perf descriptors,
 * and can report the module levels as one string. The constructor calls initialize(), which
 * creates empty maps and lists. setPMIConfigData then adds to them for each spec, choosing a
 * branch by module name and path depth. Each module root also builds a descriptor path of node,
 * server and module. getPMIInstrumentationLevels reads only pmiRootEntries. Because
 * setPMIConfigData adds to what is already there, call initialize() between servers, or a second
 * call will add the same descriptors and entries again.
 */
package com.rallanix.kwe.was5;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.client.PmiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Contains PMI configuration data.
 */
class KWEPMIConfig implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {

   protected static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEPMIConfig");
   /**
    * Module-level entries keyed mostly by module name, plus the keys "cacheModule.template",
    * "orbPerfModule.interceptors" and any third wlmModule path element; values are KWEPMIEntry
    * objects carrying the spec level, and this map alone feeds getPMIInstrumentationLevels.
    */
   HashMap             pmiRootEntries;
   /**
    * Keyed by the third path element of a threadPoolModule spec whose path has three elements; a
    * later spec with the same name replaces the earlier entry.
    */
   HashMap             threadPools;
   /**
    * Keyed by the fourth path element of a connectionPoolModule spec whose path has four elements.
    */
   HashMap             dataSources;
   /**
    * Keyed by "<path[2]>/<path[4]>" from five-element beanModule paths; the entry name uses '#'
    * instead, see the bean branch below.
    */
   HashMap             ejbBeans;
   /**
    * Shares its key format with ejbBeans, but holds KWEPMISubEntry objects whose rsContained maps
    * collect per-method entries from seven-element paths.
    */
   HashMap             methodBeans;
   HashMap             webApplications;
   /**
    * One KWEPMISubEntry per application name; its rsContained map holds the servlet entries taken
    * from five-element webAppModule paths.
    */
   HashMap             webAppServlets;
   HashMap             cacheTemplates;
   HashMap             j2cFactory;
   HashMap             interceptors;
   HashMap             servletSessions;
   HashMap             wlm;
   /**
    * Receives a descriptor from every module-root branch that builds one, that is every root
    * branch except the XML cacheModule one.
    */
   PerfDescriptorList  pdList;
   /**
    * Receives descriptors from just three branches, at depth two: jvmRuntimeModule,
    * threadPoolModule and servletSessionsModule.
    */
   PerfDescriptorList  pdAppServerList;

   /**
    * Delegates all setup to initialize(), so a new object is ready for setPMIConfigData without
    * further calls.
    */
   KWEPMIConfig() {

      logger.debug("> KWEPMIConfig constructor");
      initialize();
      logger.debug("< KWEPMIConfig constructor");
   }

   /**
    * Replaces every collection with a new empty one rather than clearing it, so a caller still
    * holding an earlier map or list keeps the old contents. Calling this again discards what
    * earlier setPMIConfigData calls collected.
    */
   public void initialize() {

      logger.debug("> initialize KWEPMIConfig");
      pmiRootEntries = new HashMap();
      threadPools = new HashMap();
      ejbBeans = new HashMap();
      methodBeans = new HashMap();
      dataSources = new HashMap();
      webApplications = new HashMap();
      webAppServlets = new HashMap();
      cacheTemplates = new HashMap();
      j2cFactory = new HashMap();
      interceptors = new HashMap();
      servletSessions = new HashMap();
      wlm = new HashMap();
      pdList = new PerfDescriptorList();
      pdAppServerList = new PerfDescriptorList();
      logger.debug("< initialize KWEPMIConfig");
   }

   /**
    * Walks the specs in order and, through one long if/else chain, routes each spec to a single
    * branch by module name and path length: depth two means a module root, and deeper paths
    * describe sub-items. Order matters in the chain, because the first matching branch wins. A
    * null pmiSpecs array throws NullPointerException at the loop bound. nodeName and serverName
    * are used only to build descriptor paths and log text; map keys come from the spec paths
    * themselves.
    */
   public void setPMIConfigData(AdminClient ac, PerfLevelSpec[] pmiSpecs, String nodeName, String serverName) {

      if (logger.isDebugEnabled()) logger.debug("> setPMIConfigData: Server = " + serverName);

      // Declared outside the loop, so each root branch reassigns pdfPath and dataIds before it
      // uses them.
      String[]  pdfPath = null;
      // Both buffers are reused across iterations to build bean keys; every branch that appends to
      // them resets them with setLength(0), otherwise the next key would carry the earlier text.
      StringBuffer sbuf1 = new StringBuffer(256);
      StringBuffer sbuf2 = new StringBuffer(256);
      KWEPMISubEntry subEntry = null;
      int[] dataIds = null;
      String moduleName;
      // The first spec is skipped
      for (int i=1; i < pmiSpecs.length; i++) {

         // fullPath comes from the spec itself, and its length decides whether the spec is a
         // module root or a nested item; level is stored unchanged in whatever entry the branch
         // creates.
         String[]  fullPath  = pmiSpecs[i].getPath();
         int       level     = pmiSpecs[i].getLevel();
         int       pathLength = fullPath.length;

         // Reset each iteration so a lookup result from an earlier spec cannot leak into the
         // servlet or method branches below.
         subEntry = null;
         moduleName = pmiSpecs[i].getModuleName();
         // A two-element path marks the module root. The data ids to collect are the positions of
         // the non-empty names in CN_RUNTIME, so the array index is the PMI data id.
         if ((moduleName.equals("jvmRuntimeModule")) && (pathLength == 2)) {

            pmiRootEntries.put("jvmRuntimeModule", new KWEPMIEntry("jvmRuntimeModule",level));
            pdfPath = new String[] {nodeName, serverName, "jvmRuntimeModule"};
            // Format the data ids array
            ArrayList dataIdsArray = new ArrayList();
            // Worked example: if the name array has four slots and slots 1 and 3 hold names while
            // slots 0 and 2 are empty, the list becomes [1, 3] and dataIds becomes {1, 3}.
            for (int j=0;j<CN_RUNTIME.length;j++) {
               if (!CN_RUNTIME[j].equals("")) dataIdsArray.add(new Integer(j));
            }
            if (dataIdsArray.size() > 0) {
               dataIds = new int[dataIdsArray.size()];
               // Copies the boxed list into an int array in the same ascending index order, since
               // createPerfDescriptor takes a primitive int[].
               Iterator dataIdsIterator = dataIdsArray.iterator();
               int k=0;
               while(dataIdsIterator.hasNext()) {
                  dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
               }
            }
            // The same path and ids go to both lists, but each list gets its own descriptor object
            // from a separate createPerfDescriptor call.
            pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
            pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
         } else
            if ((moduleName.equals("transactionModule"))) {

               // Unlike most root branches, this test has no path-length condition, so every
               // transactionModule spec, at any depth, takes this branch. Each one rewrites the
               // root entry and adds another descriptor to pdList.
               pmiRootEntries.put("transactionModule", new KWEPMIEntry("transactionModule",level));
               pdfPath = new String[] {nodeName, serverName, "transactionModule"};
               // Format the data ids array
               ArrayList dataIdsArray = new ArrayList();
               for (int j=0;j<CN_TRANSACTION.length;j++) {
                  if (!CN_TRANSACTION[j].equals("")) dataIdsArray.add(new Integer(j));
               }
               if (dataIdsArray.size() > 0) {
                  dataIds = new int[dataIdsArray.size()];
                  Iterator dataIdsIterator = dataIdsArray.iterator();
                  int k=0;
                  while(dataIdsIterator.hasNext()) {
                     dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
                  }
               }
               pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
            } else
               if ((moduleName.equals("servletSessionsModule")) && (pathLength == 2)) {

                  // A servlet sessions root goes into pdList with the filtered data ids computed
                  // below.
                  pmiRootEntries.put("servletSessionsModule", new KWEPMIEntry("servletSessionsModule",level));
                  pdfPath = new String[] {nodeName, serverName, "servletSessionsModule"};
                  // Format the data ids array
                  ArrayList dataIdsArray = new ArrayList();
                  for (int j=0;j<CN_SERVLETSESSIONS.length;j++) {
                     if (!CN_SERVLETSESSIONS[j].equals("")) dataIdsArray.add(new Integer(j));
                  }
                  if (dataIdsArray.size() > 0) {
                     dataIds = new int[dataIdsArray.size()];
                     Iterator dataIdsIterator = dataIdsArray.iterator();
                     int k=0;
                     while(dataIdsIterator.hasNext()) {
                        dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
                     }
                  }
                  pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
                  // pdAppServerList gets a descriptor built from the path alone, without the data
                  // id array used for pdList just above.
                  pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath));
               } else
                  if (moduleName.equals("jvmpiModule")) {

                     // Like the transactionModule branch, this test has no path-length condition,
                     // so deeper jvmpiModule specs also take this branch and add more descriptors
                     // to pdList.
                     pmiRootEntries.put("jvmpiModule", new KWEPMIEntry("jvmpiModule",level));
                     pdfPath = new String[] {nodeName, serverName, "jvmpiModule"};
                     // Format the data ids array
                     ArrayList dataIdsArray = new ArrayList();
                     for (int j=0;j<CN_JVMPI.length;j++) {
                        if (!CN_JVMPI[j].equals("")) dataIdsArray.add(new Integer(j));
                     }
                     if (dataIdsArray.size() > 0) {
                        dataIds = new int[dataIdsArray.size()];
                        Iterator dataIdsIterator = dataIdsArray.iterator();
                        int k=0;
                        while(dataIdsIterator.hasNext()) {
                           dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
                        }
                     }
                     pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
                  } else
                     if ((moduleName.equals("threadPoolModule")) && (pathLength == 2)) {

                        // A thread pool root is one of the three module roots that also reach
                        // pdAppServerList.
                        pmiRootEntries.put("threadPoolModule", new KWEPMIEntry("threadPoolModule",level));
                        pdfPath = new String[] {nodeName, serverName, "threadPoolModule"};
                        // Format the data ids array
                        ArrayList dataIdsArray = new ArrayList();
                        for (int j=0;j<CN_THREADPOOL.length;j++) {
                           if (!CN_THREADPOOL[j].equals("")) dataIdsArray.add(new Integer(j));
                        }
                        if (dataIdsArray.size() > 0) {
                           dataIds = new int[dataIdsArray.size()];
                           Iterator dataIdsIterator = dataIdsArray.iterator();
                           int k=0;
                           while(dataIdsIterator.hasNext()) {
                              dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
                           }
                        }
                        // Two separate descriptor objects from the same path and ids; here the
                        // app-server list is filled first, which has no effect on the result.
                        pdAppServerList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
                        pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
                     } else
                        if ((moduleName.equals("connectionPoolModule")) && (pathLength == 2)) {
                           // Connection pool roots reach only pdList; the individual data sources
                           // are recorded further down, at path length four.
                           pmiRootEntries.put("connectionPoolModule", new KWEPMIEntry("connectionPoolModule",level));
                           pdfPath = new String[] {nodeName, serverName, "connectionPoolModule"};
                           // Format the data ids array
                           ArrayList dataIdsArray = new ArrayList();
                           for (int j=0;j<CN_DBPOOL.length;j++) {
                              if (!CN_DBPOOL[j].equals("")) dataIdsArray.add(new Integer(j));
                           }
                           if (dataIdsArray.size() > 0) {
                              dataIds = new int[dataIdsArray.size()];
                              Iterator dataIdsIterator = dataIdsArray.iterator();
                              int k=0;
                              while(dataIdsIterator.hasNext()) {
                                 dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
                              }
                           }
                           pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
                        } else
                           if ((moduleName.equals("webAppModule")) && (pathLength == 2)) {
                              // The web application root; application entries and servlet entries
                              // are handled by the deeper webAppModule branches below.
                              pmiRootEntries.put("webAppModule", new KWEPMIEntry("webAppModule",level));
                              pdfPath = new String[] {nodeName, serverName, "webAppModule"};
                              // Format the data ids array
                              ArrayList dataIdsArray = new ArrayList();
                              for (int j=0;j<CN_WEBAPP.length;j++) {
                                 if (!CN_WEBAPP[j].equals("")) dataIdsArray.add(new Integer(j));
                              }
                              if (dataIdsArray.size() > 0) {
                                 dataIds = new int[dataIdsArray.size()];
                                 Iterator dataIdsIterator = dataIdsArray.iterator();
                                 int k=0;
                                 while(dataIdsIterator.hasNext()) {
                                    dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
                                 }
                              }
                              pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
                           } else
                              if ((moduleName.equals("beanModule")) && (pathLength == 2)) {

                                 // The EJB module root; beans and bean methods arrive as five-,
                                 // six- and seven-element beanModule paths and are handled further
                                 // down.
                                 pmiRootEntries.put("beanModule", new KWEPMIEntry("beanModule",level));
                                 pdfPath = new String[] {nodeName, serverName, "beanModule"};
                                 // Format the data ids array
                                 ArrayList dataIdsArray = new ArrayList();
                                 for (int j=0;j<CN_EJB.length;j++) {
                                    if (!CN_EJB[j].equals("")) dataIdsArray.add(new Integer(j));
                                 }
                                 if (dataIdsArray.size() > 0) {
                                    dataIds = new int[dataIdsArray.size()];
                                    Iterator dataIdsIterator = dataIdsArray.iterator();
                                    int k=0;
                                    while(dataIdsIterator.hasNext()) {
                                       dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
                                    }
                                 }
                                 pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
                              } else
                                 if ((moduleName.equals("cacheModule")) && (pathLength == 2)) {
                                    // Records the cache root under "cacheModule"; the XML-named
                                    // variant in the next branch writes to the same key, so
                                    // whichever spec comes later sets the level.
                                    pmiRootEntries.put("cacheModule", new KWEPMIEntry("cacheModule",level));
                                    pdfPath = new String[] {nodeName, serverName, "cacheModule"};
                                    // Format the data ids array
                                    ArrayList dataIdsArray = new ArrayList();
                                    for (int j=0;j<CN_CACHE.length;j++) {
                                       if (!CN_CACHE[j].equals("")) dataIdsArray.add(new Integer(j));
                                    }
                                    if (dataIdsArray.size() > 0) {
                                       dataIds = new int[dataIdsArray.size()];
                                       Iterator dataIdsIterator = dataIdsArray.iterator();
                                       int k=0;
                                       while(dataIdsIterator.hasNext()) {
                                          dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
                                       }
                                    }
                                    pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
                                 } else if ((moduleName.startsWith("com.ibm.websphere.pmi.xml.cacheModule")) &&
                                            (pathLength == 2)) {
                                    // Any module name with this prefix, including the "_template"
                                    // form, lands here when its path has two elements. It only
                                    // records a level and builds no descriptor, so such a module
                                    // adds nothing to pdList.
                                    pmiRootEntries.put("cacheModule", new KWEPMIEntry("cacheModule",level));
                                 } else
                                    if ((moduleName.equals("j2cModule")) && (pathLength == 2)) {
                                       // J2C root; the individual factories come later, from
                                       // four-element paths, into j2cFactory.
                                       pmiRootEntries.put("j2cModule", new KWEPMIEntry("j2cModule",level));
                                       pdfPath = new String[] {nodeName, serverName, "j2cModule"};
                                       // Format the data ids array
                                       ArrayList dataIdsArray = new ArrayList();
                                       for (int j=0;j<CN_J2C.length;j++) {
                                          if (!CN_J2C[j].equals("")) dataIdsArray.add(new Integer(j));
                                       }
                                       if (dataIdsArray.size() > 0) {
                                          dataIds = new int[dataIdsArray.size()];
                                          Iterator dataIdsIterator = dataIdsArray.iterator();
                                          int k=0;
                                          while(dataIdsIterator.hasNext()) {
                                             dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
                                          }
                                       }
                                       pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
                                    } else
                                       if ((moduleName.equals("orbPerfModule")) && (pathLength == 2)) {
                                          // ORB root; interceptor entries come later, from three-
                                          // and four-element paths.
                                          pmiRootEntries.put("orbPerfModule", new KWEPMIEntry("orbPerfModule",level));
                                          pdfPath = new String[] {nodeName, serverName, "orbPerfModule"};
                                          // Format the data ids array
                                          ArrayList dataIdsArray = new ArrayList();
                                          for (int j=0;j<CN_ORBPERF.length;j++) {
                                             if (!CN_ORBPERF[j].equals("")) dataIdsArray.add(new Integer(j));
                                          }
                                          if (dataIdsArray.size() > 0) {
                                             dataIds = new int[dataIdsArray.size()];
                                             Iterator dataIdsIterator = dataIdsArray.iterator();
                                             int k=0;
                                             while(dataIdsIterator.hasNext()) {
                                                dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
                                             }
                                          }
                                          pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
                                       } else
                                          if ((moduleName.equals("wlmModule")) && (pathLength == 2)) {
                                             // WLM root; its three-element sub-entries are also
                                             // written into pmiRootEntries, not into a separate
                                             // map.
                                             pmiRootEntries.put("wlmModule", new KWEPMIEntry("wlmModule",level));
                                             pdfPath = new String[] {nodeName, serverName, "wlmModule"};
                                             // Format the data ids array
                                             ArrayList dataIdsArray = new ArrayList();
                                             for (int j=0;j<CN_WLM.length;j++) {
                                                if (!CN_WLM[j].equals("")) dataIdsArray.add(new Integer(j));
                                             }
                                             if (dataIdsArray.size() > 0) {
                                                dataIds = new int[dataIdsArray.size()];
                                                Iterator dataIdsIterator = dataIdsArray.iterator();
                                                int k=0;
                                                while(dataIdsIterator.hasNext()) {
                                                   dataIds[k++] = ((Integer)dataIdsIterator.next()).intValue();
                                                }
                                             }
                                             pdList.addDescriptor(PmiClient.createPerfDescriptor(pdfPath, dataIds));
                                          } else if ((moduleName.equals("threadPoolModule")) && (pathLength == 3)) {
                                             // Reached only by three-element threadPoolModule
                                             // paths, because the two-element case was taken
                                             // above; the entry pairs the second path element with
                                             // the pool name.
                                             threadPools.put(fullPath[2], new KWEPMISubEntry(fullPath[1], fullPath[2], level));
                                          } else if ((moduleName.equals("connectionPoolModule")) && (pathLength == 4)) {
                                             // A data source sits one level below its provider, so
                                             // the key is the fourth path element and the provider
                                             // name, from the third element, goes into the
                                             // sub-entry.
                                             dataSources.put(fullPath[3], new KWEPMISubEntry(fullPath[2], fullPath[3], level));
                                          } else if ((moduleName.equals("webAppModule")) && (pathLength == 3)) {
                                             // Application-level entries need no child map, so a
                                             // plain KWEPMIEntry keyed and named by the
                                             // application is enough.
                                             webApplications.put(fullPath[2], new KWEPMIEntry(fullPath[2], level));
                                          } else if ((moduleName.equals("webAppModule")) &&
                                                     pmiSpecs[i].getSubmoduleName().equals("webAppModule.servlets") &&
                                                     (pathLength == 4)) {
                                             // The map is keyed by application name, so one
                                             // application holds one servlet entry. A later spec
                                             // for the same application replaces the earlier
                                             // entry but keeps the children in its rsContained.
                                             KWEPMISubEntry servletEntry = new KWEPMISubEntry(fullPath[2], fullPath[3], level);
                                             // Map.put returns the value it replaced, which lets
                                             // this step detect an earlier entry for the
                                             // application without a separate get.
                                             subEntry = (KWEPMISubEntry)(webAppServlets.put(fullPath[2], servletEntry));
                                             if (subEntry != null) servletEntry.rsContained.putAll(subEntry.rsContained);
                                          } else if ((moduleName.equals("webAppModule")) && (pathLength == 5)) {
                                             // A servlet spec at depth five may come before its
                                             // depth-four parent. In that case a placeholder with
                                             // level -1 is created so the servlet has somewhere to
                                             // live.
                                             subEntry = (KWEPMISubEntry)(webAppServlets.get(fullPath[2]));
                                             if (subEntry == null) {
                                                // Example: specs arrive for servlet S of app A first
                                                // and then for A's servlet list at level 2. The
                                                // first creates a placeholder for A at level -1
                                                // holding S, and the second replaces it with level 2
                                                // while copying S across.
                                                webAppServlets.put(fullPath[2], new KWEPMISubEntry(fullPath[2], fullPath[3], -1));
                                                subEntry = (KWEPMISubEntry)(webAppServlets.get(fullPath[2]));
                                             }
                                             // The child key is the servlet name from the fifth
                                             // path element; a repeated servlet name replaces its
                                             // earlier entry.
                                             subEntry.rsContained.put(fullPath[4], new KWEPMIEntry(fullPath[4], level));
                                          }

                                          else if ((moduleName.equals("beanModule")) && (pathLength == 5)) {

                                             // sbuf1 holds the map key, sbuf2 the entry name
                                             sbuf1.append(fullPath[2]).append("/").append(fullPath[4]);
                                             // Example: with path elements 2, 3 and 4 equal to
                                             // "app", "mod" and "Bean", the key becomes "app/Bean"
                                             // and the entry name "mod#Bean".
                                             sbuf2.append(fullPath[3]).append("#").append(fullPath[4]);
                                             ejbBeans.put(sbuf1.toString(), new KWEPMIEntry(sbuf2.toString(), level));
                                             // Both buffers are emptied here so the next bean spec
                                             // starts from nothing.
                                             sbuf1.setLength(0);
                                             sbuf2.setLength(0);
                                          } else if ((moduleName.equals("beanModule")) && (pathLength == 6)) {
                                             // sbuf1 holds the map key
                                             sbuf1.append(fullPath[2]).append("/").append(fullPath[4]);
                                             // Same key as ejbBeans for the owning bean; the
                                             // sub-entry's second name is the sixth path element.
                                             KWEPMISubEntry methodsEntry = new KWEPMISubEntry(sbuf1.toString(), fullPath[5], level);
                                             // As with servlets, a later spec for the same bean
                                             // replaces the entry but keeps the methods already
                                             // gathered in rsContained.
                                             subEntry = (KWEPMISubEntry)(methodBeans.put(sbuf1.toString(), methodsEntry));
                                             if (subEntry != null) methodsEntry.rsContained.putAll(subEntry.rsContained);
                                             sbuf1.setLength(0);
                                          } else if ((moduleName.equals("beanModule")) && (pathLength == 7)) {
                                             // find the methodBeans entry for this key, creating it if missing
                                             sbuf1.append(fullPath[2]).append("/").append(fullPath[4]);
                                             // A method spec at depth seven may come before its
                                             // depth-six parent, so a level -1 placeholder is
                                             // created when no entry exists yet for the key.
                                             subEntry = (KWEPMISubEntry)(methodBeans.get(sbuf1.toString()));
                                             if (subEntry == null) {
                                                methodBeans.put(sbuf1.toString(), new KWEPMISubEntry(sbuf1.toString(),
                                                                                                     fullPath[5], -1));
                                                subEntry = (KWEPMISubEntry)(methodBeans.get(sbuf1.toString()));
                                             }
                                             // Clearing here is safe because the key has already
                                             // been turned into a String for both the lookup and
                                             // the insert.
                                             sbuf1.setLength(0);
                                             // Each method name from the seventh path element
                                             // becomes a child; repeated names replace earlier
                                             // ones.
                                             subEntry.rsContained.put(fullPath[6], new KWEPMIEntry(fullPath[6], level));
                                          }

                                          else if ((moduleName.equals("cacheModule")) && (pathLength == 3) &&
                                                   (fullPath[2].equals("cacheModule.template"))) {
                                             // A three-element cacheModule path counts only when
                                             // its third element names the template group; other
                                             // three-element cacheModule paths fall through every
                                             // branch and are ignored.
                                             pmiRootEntries.put("cacheModule.template", new KWEPMIEntry("cacheModule.template",
                                                                                                        level));
                                          } else if ((moduleName.equals("cacheModule")) && (pathLength == 4)) {
                                             // Template entries are keyed by the fourth path
                                             // element, with the third element as the parent name.
                                             cacheTemplates.put(fullPath[3], new KWEPMISubEntry(fullPath[2], fullPath[3],
                                                                                                level));
                                          } else if ((moduleName.equals("com.ibm.websphere.pmi.xml.cacheModule_template")) &&
                                                     (pathLength == 5)) {
                                             // The XML template module writes to the same
                                             // "cacheModule.template" key as the plain cacheModule
                                             // form, so the later of the two specs decides the
                                             // reported level.
                                             pmiRootEntries.put("cacheModule.template", new KWEPMIEntry("cacheModule.template",
                                                                                                        level));
                                          } else if ((moduleName.equals("com.ibm.websphere.pmi.xml.cacheModule_template")) &&
                                                     (pathLength == 6)) {
                                             // In the XML form the template name sits at the sixth
                                             // path element and its parent at the fourth, two
                                             // levels deeper than the plain cacheModule layout.
                                             cacheTemplates.put(fullPath[5], new KWEPMISubEntry(fullPath[3], fullPath[5],
                                                                                                level));
                                          } else if ((moduleName.equals("j2cModule")) && (pathLength == 4)) {
                                             // Keyed by the fourth path element, which names the
                                             // factory; the third element is kept as its parent.
                                             j2cFactory.put(fullPath[3], new KWEPMISubEntry(fullPath[2], fullPath[3], level));
                                          } else if ((moduleName.equals("orbPerfModule")) && (pathLength == 3) &&
                                                     (fullPath[2].equals("orbPerfModule.interceptors"))) {
                                             // Only the interceptor group counts at depth three;
                                             // any other three-element orbPerfModule path matches
                                             // no branch.
                                             pmiRootEntries.put("orbPerfModule.interceptors", new KWEPMIEntry("orbPerfModule.interceptors",
                                                                                                              level));
                                          } else if ((moduleName.equals("orbPerfModule")) && (pathLength == 4)) {
                                             // Interceptor entries are keyed by the fourth path
                                             // element, with the third as the parent.
                                             interceptors.put(fullPath[3], new KWEPMISubEntry(fullPath[2], fullPath[3], level));
                                          } else if ((moduleName.equals("servletSessionsModule")) && (pathLength == 3)) {
                                             // Sessions are keyed by the third path element, with
                                             // the second element as the parent name.
                                             servletSessions.put(fullPath[2], new KWEPMISubEntry(fullPath[1], fullPath[2],
                                                                                                 level));
                                          } else if ((moduleName.equals("wlmModule")) && (pathLength == 3)) {
                                             // Stored next to the module roots, so each WLM
                                             // sub-item shows up in the instrumentation-level
                                             // string under its own name.
                                             pmiRootEntries.put(fullPath[2], new KWEPMIEntry(fullPath[2], level));
                                          }
      } // end-for

      // The guard keeps the map toString calls and the string joining from running unless debug
      // logging is on.
      if (logger.isDebugEnabled()) {
         logger.debug("d WAS server: " + serverName);
         logger.debug("d pmiRootEntries: " + pmiRootEntries);
         logger.debug("d threadPools: " + threadPools);
         logger.debug("d datasources: " + dataSources);
         logger.debug("d ejbBeans: " + ejbBeans);
         logger.debug("d methodBeans: " + methodBeans);
         logger.debug("d webApplications: " + webApplications);
         logger.debug("d webAppServlets: " + webAppServlets);
         logger.debug("d cacheTemplates: " + cacheTemplates);
         logger.debug("d j2cFactory: " + j2cFactory);
         logger.debug("d servletSessions: " + servletSessions);
         logger.debug("d wlm: " + wlm);
         // The exit trace is inside the guard, so it appears only at debug level, like the entry
         // trace.
         logger.debug("< setPMIConfigData: Server = " + serverName);
      }
   }

   /**
    * Crafts a string representing current PMI instrumentation levels
    * in the following format:
    * <br>
    * <tt>module1=level;module2=level ... </tt>
    *
    * @return the crafted string
    */
   public String getPMIInstrumentationLevels() {
      // Create an output formatted string

      logger.debug("> getPMIInstrumentationLevels");

      // Builds "name=level;" pairs, so the result always ends with a semicolon. Example: two
      // entries, jvmRuntimeModule at 3 and beanModule at 1, give
      // "jvmRuntimeModule=3;beanModule=1;" in some order. An empty map gives "".
      StringBuffer sBuff = new StringBuffer();

      // HashMap iteration order is unspecified, so the pair order can differ between runs and
      // should not be relied on.
      Iterator pmiRootEntriesIterator = pmiRootEntries.entrySet().iterator();
      while(pmiRootEntriesIterator.hasNext()) {
         Map.Entry entry = (Map.Entry)pmiRootEntriesIterator.next();
         String moduleName = (String)entry.getKey();
         KWEPMIEntry moduleEntry = (KWEPMIEntry)entry.getValue();
         // Reads the level stored when the spec was processed; for a key written more than once,
         // the last spec's level wins.
         int level = moduleEntry.instruLevel;
         sBuff.append(moduleName).append("=").append(level).append(";");
      }

      logger.debug("< getPMIInstrumentationLevels");

      return sBuff.toString();
   }
}
