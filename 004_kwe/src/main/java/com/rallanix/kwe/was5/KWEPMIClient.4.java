/*
 * Turns WebSphere PMI CpdCollection trees into text records of name=value pairs, each pair ended
 * by the delimiter character. Each pack method looks up the matching KWEPMIEntry or KWEPMISubEntry
 * in the caller's KWEPMIConfig and writes that entry's instrumentation level. It appends the
 * collection's data only when that level is above zero. Single-module packers return one string,
 * while the container, EJB, web and transaction packers add one row per record to a new
 * KWEPMISample. packThreadPools also reads configured pool sizes from the allServers map, and
 * assignPmiDataIdsMapping picks the canonical name array that PMI data ids index into for a given
 * module.
 */
package com.rallanix.kwe.was5;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.CpdData;
import java.util.HashMap;

import org.apache.log4j.Logger;

public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames,
		PmiConstants {

	/**
	 * value used to separate the name/value pairs in the packed strings.
	 */
	private char delimiter = (char) 0x0a;

	private static Logger logger = Logger.getLogger(KWEPMIClient.class);

	/**
	 * Server entries keyed by server name.
	 */
	private HashMap allServers = null;

	/**
	 * Chooses the canonical-name array for a collection from its module name, checking the exact
	 * strings below in order. A module name that matches none of them returns null. A null module
	 * name makes the first equals call throw NullPointerException.
	 */
	private String[] assignPmiDataIdsMapping(CpdCollection collection) {
		String[] pmiDataIdsMapping = null;
        int pathLength = collection.getDescriptor().getMaxPathLength();
        collection.getDescriptor().getPath();
        String moduleName = collection.getDescriptor().getModuleName();
        if (moduleName.equals("beanModule")) {
            // A bean module whose descriptor has a max path length below 8 gets the summary name
            // table; 8 or more gets the per-bean table. For example, a length of 5 selects
            // CN_EJB_SUMMARY.
            if (pathLength < 8) {
                pmiDataIdsMapping = CN_EJB_SUMMARY;
            } else {
                pmiDataIdsMapping = CN_EJB;
            }
        } else if (moduleName.equals("webAppModule")) {
            pmiDataIdsMapping = CN_WEBAPP;
        } else if (moduleName.equals("transactionModule")) {
            pmiDataIdsMapping = CN_TRANSACTION;
        } else if (moduleName.equals("connectionPoolModule")) {
            pmiDataIdsMapping = CN_DBPOOL;
        } else if (moduleName.equals("jvmRuntimeModule")) {
            pmiDataIdsMapping = CN_RUNTIME;
        } else if (moduleName.equals("threadPoolModule")) {
            pmiDataIdsMapping = CN_THREADPOOL;
        } else if (moduleName.equals("servletSessionsModule")) {
            pmiDataIdsMapping = CN_HTTPSESSION;
        } else if (moduleName.equals("webAppModule.servlets")) {
            pmiDataIdsMapping = CN_WEBAPP;
        } else if (moduleName.equals("beanModule.methods")) {
            pmiDataIdsMapping = CN_EJB;
        }
		return pmiDataIdsMapping;
	}

	/**
	 * Returns an empty string when the config has no jvmRuntimeModule entry. Otherwise it always
	 * writes jvm_il, and adds the JVM collection data only when that level is positive.
	 */
	private String packJVMRuntime(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		StringBuffer sbuf = new StringBuffer(1000);
		KWEPMIEntry jvmEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("jvmRuntimeModule");
		if (jvmEntry != null) {
			int instruLevel = jvmEntry.instruLevel;
			sbuf.append("jvm_il").append('=').append(instruLevel)
					.append(delimiter);
			if (instruLevel > 0)
				sbuf.append(packAJVMCpdCollection(tempCollection));
		}
		return sbuf.toString();
	}
	
	
	/**
	 * Writes the module-level thread_il record, then one record for each ORB or web container pool
	 * found in the collection's subcollections. Pools with any other name are skipped.
	 */
	private String packThreadPools(CpdCollection tempCollection,
			KWEPMIConfig curConfig,String serverName) {
		StringBuffer sbuf = new StringBuffer(1000);
		String tempStr = null;
		CpdCollection[] threadPoolCols = null;
		CpdData[] dataMembers = null;
		int[] dataIds = null;
		String[] was35StyleNames = null;

		KWEPMIEntry threadEntry = null; 
		
		int instruLevel=0;

		// threadEntry and instruLevel are reused: first for the module entry, then overwritten by
		// each pool's own entry inside the loop.
		threadEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("threadPoolModule");
		if (threadEntry != null) {
			instruLevel = threadEntry.instruLevel;
			sbuf.append("thread_il").append('=').append(instruLevel)
					.append(delimiter);
			if (instruLevel > 0) 
				sbuf.append(packACpdCollection(tempCollection));
		}

		// Each lookup in this chain returns null if an earlier one did. A missing server, a
		// missing pool map or a missing key just leaves out the configuredMaxSize pairs.
		KWEWAS5ServerEntry serverEntry = allServers == null ? null : (KWEWAS5ServerEntry)allServers
		.get(serverName);
		
		HashMap hmThreadPools = serverEntry == null ? null : serverEntry.getThreadPoolsConfigInfo();
		Integer orbThreadPoolSize= hmThreadPools == null ? null : (Integer)hmThreadPools.get("ObjectRequestBroker.ThreadPool");
		Integer webContainerThreadPoolSize= hmThreadPools == null ? null : (Integer)hmThreadPools.get("WebContainer.ThreadPool");
			
		int numCols = tempCollection.numSubcollections();
		if (numCols > 0) {
			threadPoolCols = tempCollection.subcollections();
			for (int i = 0; i < numCols; i++) {
				// The loop reads the pool name through the descriptor returned by getDescriptor.
				int numMembers = threadPoolCols[i].numDataMembers();
			
				if (threadPoolCols[i].getDescriptor().getName().equals(
						"ORB.thread.pool")) {
					was35StyleNames = CN_ORB_THREADPOOL;
					threadEntry = (KWEPMIEntry) curConfig.threadPools.get(
							"ORB.thread.pool");
			    	// A pool with no config entry is skipped entirely, with no il pair and no
			    	// data, so configured pools never get half-written records.
			    	if (threadEntry == null)
			    		continue;
			    	// From here on, instruLevel holds this pool's level. That level, not the
			    	// module's, decides below whether the pool's data members are written.
			    	instruLevel = threadEntry.instruLevel; 
					sbuf.append("otp_il").append('=').append(
							instruLevel).append(delimiter);
					if(orbThreadPoolSize!=null){
						sbuf.append("configuredMaxSize").append('=').append(orbThreadPoolSize).append(delimiter);
					}
				} else if (threadPoolCols[i].getDescriptor().getName().equals(
						"Servlet.Engine.Transports")) {
					was35StyleNames = CN_WC_THREADPOOL;
					threadEntry = (KWEPMIEntry) curConfig.threadPools.get(
							"Servlet.Engine.Transports");
					if (threadEntry == null)
						continue;
					instruLevel = threadEntry.instruLevel;
					sbuf.append("wc_il").append('=').append(
							instruLevel).append(delimiter);
					if(webContainerThreadPoolSize!=null){
						sbuf.append("webContainerConfiguredMaxSize").append('=').append(webContainerThreadPoolSize).append(delimiter);						
					}
				} else {
					// Reaching the data block means one of the two branches above has set
					// was35StyleNames for this pool.
					continue;
				}
				if (numMembers > 0 && instruLevel > 0) {
					dataMembers = threadPoolCols[i].dataMembers();
					for (int j = 0; j < numMembers; j++) {
						dataIds = dataMembers[j].getDescriptor().getDataIds();
						// The first data id of each member indexes the pool's name table. For
						// example, id 3 in the ORB pool is written under CN_ORB_THREADPOOL[3]. An
						// id beyond the table's length throws ArrayIndexOutOfBoundsException.
						sbuf.append(was35StyleNames[dataIds[0]]).append('=')
								.append(getPerfValue(dataMembers[j].getValue()))
								.append(delimiter);
					}
				}
			}
		}
		return sbuf.toString();
	}
	
	private String packHTTPSession(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		StringBuffer sbuf = new StringBuffer(1000);
		KWEPMIEntry sessionEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("servletSessionsModule");
		if (sessionEntry != null) {
			int instruLevel = sessionEntry.instruLevel;
			sbuf.append("session_il").append('=').append(instruLevel)
					.append(delimiter);
			if (instruLevel > 0)
				sbuf.append(packACpdCollection(tempCollection));
		}
		return sbuf.toString();
	}

	/**
	 * Builds one sample row of container-wide EJB statistics from the collection's direct data
	 * members. It returns an empty sample when the config has no beanModule entry.
	 */
	private KWEPMISample packContainer(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		int[] dataIds = null;
		CpdData[] dataMembers = null;
		KWEPMISample tempSam = new KWEPMISample(2);
		StringBuffer sbuf = new StringBuffer();
		KWEPMIEntry containerEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("beanModule");
		if (containerEntry != null) {
			int instruLevel = containerEntry.instruLevel;
			sbuf.append("cont_name").append('=').append("Default EJB Container")
					.append(delimiter);
			sbuf.append("cont_il").append('=').append(instruLevel)
					.append(delimiter);
			int numMembers = tempCollection.numDataMembers();
			if (numMembers > 0 && instruLevel > 0) {
				dataMembers = tempCollection.dataMembers();
				// Members are filtered by their first data id against the shared CN_EJB table.
				// packObjectPool takes the ids this method leaves out.
				for (int i = 0; i < numMembers; i++) {
					dataIds = dataMembers[i].getDescriptor().getDataIds();
					// ids up to 18 are container stats, higher ones object pool stats
					if (dataIds[0] <= 18)
						sbuf.append(CN_EJB[dataIds[0]]).append('=').append(
								getPerfValue(dataMembers[i].getValue())).append(
								delimiter);
				}
			}
			// At most one row is added, and only when the beanModule entry exists.
			tempSam.addARow(sbuf.toString());
		}
		return tempSam;
	}

	/**
	 * The complement of packContainer on the same collection: it keeps only data ids above 18. For
	 * example, id 19 is written here, while id 18 goes to the container row.
	 */
	private KWEPMISample packObjectPool(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		int[] dataIds = null;
		CpdData[] dataMembers = null;
		KWEPMISample tempSam = new KWEPMISample(4);
		StringBuffer sbuf = new StringBuffer();
		KWEPMIEntry containerEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("beanModule");
		if (containerEntry != null) {
			int instruLevel = containerEntry.instruLevel;
			sbuf.append("cont_name").append('=').append("Default EJB Container")
					.append(delimiter);
			sbuf.append("cont_il").append('=').append(instruLevel)
					.append(delimiter);
			int numMembers = tempCollection.numDataMembers();
			if (numMembers > 0 && instruLevel > 0) {
				dataMembers = tempCollection.dataMembers();
				for (int i = 0; i < numMembers; i++) {
					dataIds = dataMembers[i].getDescriptor().getDataIds();
					if (dataIds[0] > 18)
						sbuf.append(CN_EJB[dataIds[0]]).append('=').append(
								getPerfValue(dataMembers[i].getValue())).append(
								delimiter);
				}
			}
			tempSam.addARow(sbuf.toString());
		}
		return tempSam;
	}

	/**
	 * Walks EJB modules, then bean-type groups, then individual beans, and adds one row per bean.
	 * The row holds the bean's path and level, taken from the collection itself rather than the
	 * config.
	 */
	private KWEPMISample packEJB(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		KWEPMISample tempSam = new KWEPMISample(5);
		StringBuffer sbuf = new StringBuffer(1000);
		CpdCollection[] ejbModuleCols = null;
		CpdCollection ejbModule = null;
		KWEPMIEntry ejbEntry = null;
		String tempName = null;
		String ejbTypeName = null;
		int iBeanType = -1;
		int numEjbModules = tempCollection.numSubcollections();
		if (numEjbModules > 0) {
			ejbModuleCols = tempCollection.subcollections();
			for (int ejbModIndex = 0; ejbModIndex < numEjbModules; ejbModIndex++) {
				ejbModule = ejbModuleCols[ejbModIndex];
				int numEJBTypes = ejbModule.numSubcollections();
				String ejbModuleName = ejbModule.getDescriptor().getName();
				for (int ejbTypeIndex = 0; ejbTypeIndex < numEJBTypes; ++ejbTypeIndex) {
					CpdCollection ejbs = ejbModule.getSubcollection(ejbTypeIndex);
					CpdCollection[] cpdCols = ejbs.subcollections();

					ejbTypeName = ejbs.getDescriptor().getName();
					// Maps the type group's name to a bean_type code by substring tests, in this
					// order: stateless 1, stateful 2, entity 3, messageDriven 4. A name matching
					// none of them gets -1.
					if (ejbTypeName.indexOf("stateless") != -1) {
						iBeanType = 1 ;
					} else if (ejbTypeName.indexOf("stateful") != -1) {
						iBeanType = 2 ;
					} else if (ejbTypeName.indexOf("entity") != -1) {
						iBeanType = 3 ;
				    } else if (ejbTypeName.indexOf("messageDriven") != -1) {
						iBeanType = 4 ;
				    } else {
						iBeanType = -1 ;
					}
					for (int ejbIndex = 0; ejbIndex < cpdCols.length; ejbIndex++) {
						tempName = cpdCols[ejbIndex].getDescriptor().getName();
						int instruLevel = cpdCols[ejbIndex].getLevel();
						sbuf.append("cont_name").append('=')
						.append("Default EJB Container").append(delimiter);
						// bean_name joins the module name and the bean name with a slash, for
						// example "ejbs.jar/Account" for module ejbs.jar and bean Account.
						sbuf.append("bean_name").append('=').append(
								ejbModuleName).append("/").append(tempName)
								.append(delimiter);
						sbuf.append("bean_il").append('=').append(
								instruLevel).append(delimiter);
						sbuf.append("bean_type").append('=').append(iBeanType)
						.append(delimiter);

						if (instruLevel > 0)
							sbuf.append(packACpdCollection(cpdCols[ejbIndex]));
						tempSam.addARow(sbuf.toString());
						// Clears the buffer after each row so the next bean's pairs start a new
						// row.
						sbuf.setLength(0);
					}
				}
			}
			return tempSam;
		}
		return tempSam;
	}

	/**
	 * Walks ear/jar collections, then bean types, then beans. For each bean that has
	 * subcollections, it treats the first subcollection as a method collection. From it, it adds
	 * an ALL_Methods_Summary row and then one row per method it contains.
	 */
	private KWEPMISample packEJBMethod(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		String tempEarJarName = null;
		String tempBeanTypeName = null;
		String tempEJBName = null;
		String tempMethodName = null;
		HashMap methodsMap = null;
		CpdCollection[] earJarCols = null;
		CpdCollection[] beanTypeCols = null;
		CpdCollection[] ejbCols = null;
		CpdCollection ejbMethodSubCol = null;
		CpdCollection[] methodCols = null;

		logger.debug("> packEJBMethod");
		KWEPMISample tempSam = new KWEPMISample(6);
		StringBuffer sbuf = new StringBuffer(1000);
		KWEPMISubEntry ejbMethodSubEntry = null;
		KWEPMIEntry methodEntry = null;
		int numEarJars = tempCollection.numSubcollections();
		if (numEarJars > 0) {
			earJarCols = tempCollection.subcollections();
			for (int i = 0; i < numEarJars; i++) {
				tempEarJarName = earJarCols[i].getDescriptor().getName();
				int numBeanTypes = earJarCols[i].numSubcollections();
				if (numBeanTypes > 0) {
					beanTypeCols = earJarCols[i].subcollections();
					for (int j = 0; j < numBeanTypes; j++) {
						tempBeanTypeName = beanTypeCols[j].getDescriptor()
								.getName();
						int numEJBs = beanTypeCols[j].numSubcollections();
						if (numEJBs > 0) {
							ejbCols = beanTypeCols[j].subcollections();
							for (int k = 0; k < numEJBs; k++) {
								tempEJBName = ejbCols[k].getDescriptor()
										.getName();
									int numMethods = ejbCols[k]
											.numSubcollections();
									if (numMethods > 0) {
										// summary row over all methods of the bean
										ejbMethodSubCol = ejbCols[k]
												.subcollections()[0];
										sbuf.append("cont_name").append('=')
												.append("Default EJB Container")
												.append(delimiter);
										// The bean-type level is read but not written. A bean's
										// rows are identified by ear/jar name, bean name and
										// method name.
										sbuf.append("bean_name").append('=')
												.append(tempEarJarName).append(
														"/").append(tempEJBName)
												.append(delimiter);
										sbuf
												.append("mthd_name")
												.append('=')
												.append("ALL_Methods_Summary")
												.append(delimiter);
										// The summary row's level comes from the method
										// collection's own getLevel, not from the config.
										sbuf
												.append("beanm_il")
												.append('=')
												.append(
														ejbMethodSubCol
																.getLevel())
												.append(delimiter);
										// The summary row's data is appended whatever its level.
										// Individual method rows further down append data only
										// when their level is positive.
										sbuf
												.append(packACpdCollection(ejbMethodSubCol));
										tempSam.addARow(sbuf.toString());
										sbuf.setLength(0);

										int numSubMethods = ejbMethodSubCol
												.numSubcollections();
										if (numSubMethods > 0) {
											methodCols = ejbMethodSubCol
													.subcollections();
											for (int m = 0; m < numSubMethods; m++) {
												// Every method row repeats the container name and
												// bean path, so each row can be read on its own.
												sbuf.append("cont_name")
														.append('=').append(
																"Default EJB Container")
														.append(delimiter);
												sbuf.append("bean_name")
														.append('=').append(
																tempEarJarName)
														.append("/").append(
																tempEJBName)
														.append(delimiter);
												sbuf
														.append("mthd_name")
														.append('=').append(
																methodCols[m]
																		.getDescriptor()
																		.getName())
														.append(delimiter);
												sbuf
														.append("beanm_il")
														.append('=')
														.append(
																methodCols[m]
																		.getLevel())
														.append(delimiter);
												if (methodCols[m].getLevel() > 0)
													sbuf
															.append(packACpdCollection(methodCols[m]));
												tempSam.addARow(sbuf.toString());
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
	
	/**
	 * Adds a server-level summary row when a webAppModule entry exists. After that, it adds one
	 * row for each web application subcollection whose name has an entry in
	 * curConfig.webApplications. Applications without an entry produce no row.
	 */
	private KWEPMISample packWebApp(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		KWEPMISample tempSam = new KWEPMISample(8);
		StringBuffer sbuf = new StringBuffer(1000);
		CpdCollection[] webAppCols = null;
		CpdCollection webAppServletCol = null;
		String tempName = null;
		KWEPMIEntry webAppEntry = null;
		KWEPMISubEntry webAppServletsEntry = null;
		webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("webAppModule");
		if (webAppEntry != null) {
			int instruLevel = webAppEntry.instruLevel;
			sbuf.append("appl_name").append('=')
					.append("Server_Level_Summary").append(delimiter);
			// summary=1 marks this row as the server-wide total rather than a single application.
			sbuf.append("summary").append('=').append(1).append(
					delimiter);
			sbuf.append("web_il").append('=').append(instruLevel)
					.append(delimiter);
			int numMembers = tempCollection.numDataMembers();
			if (instruLevel > 0)
				sbuf.append(packACpdCollection(tempCollection));
			tempSam.addARow(sbuf.toString());
			sbuf.setLength(0);
		}

		int numCols = tempCollection.numSubcollections();
		if (numCols > 0) {
			webAppCols = tempCollection.subcollections();
			for (int i = 0; i < numCols; i++) {
				tempName = webAppCols[i].getDescriptor().getName();
				webAppEntry = (KWEPMIEntry) curConfig.webApplications
						.get(tempName);
				if (webAppEntry != null) {
					int instruLevel = webAppEntry.instruLevel;
					sbuf.append("appl_name").append('=').append(tempName)
							.append(delimiter);
					sbuf.append("web_il").append('=').append(
							instruLevel).append(delimiter);
					int numMembers = webAppCols[i].numDataMembers();
					// Application data is written only when the collection has data members and
					// the configured level is positive.
					if (numMembers > 0 && instruLevel > 0)
						sbuf.append(packACpdCollection(webAppCols[i]));

					// A matching servlets sub-entry adds websub_il to the same row. When its level
					// is positive, it also adds the data of the application's first subcollection,
					// if that subcollection is present.
					webAppServletsEntry = (KWEPMISubEntry) curConfig.webAppServlets
							.get(tempName);
					if (webAppServletsEntry != null) {
						instruLevel = webAppServletsEntry.instruLevel;
						sbuf.append("websub_il").append('=').append(
								instruLevel).append(delimiter);
						if (instruLevel > 0) {
							webAppServletCol = webAppCols[i]
									.getSubcollection(0);
							if (webAppServletCol != null)
								sbuf.append(packACpdCollection(
										webAppServletCol));
						}
					}
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
			}
			return tempSam;
		}
		return tempSam;
	}

	/**
	 * Adds one row for each servlet listed in the rsContained map of its web application's
	 * servlets sub-entry. Servlets, or whole applications, missing from the config are left out.
	 */
	private KWEPMISample packServlet(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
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
		if (numWebApps > 0) {
			webAppCols = tempCollection.subcollections();
			for (int i = 0; i < numWebApps; i++) {
				// Applications without subcollections are skipped here, before getSubcollection(0)
				// is called on them below.
				if (webAppCols[i].numSubcollections() == 0)
					continue;
				tempWebAppName = webAppCols[i].getDescriptor().getName();
				webAppSubCol = webAppCols[i].getSubcollection(0);
				webAppSubEntry = (KWEPMISubEntry) curConfig.webAppServlets
						.get(tempWebAppName);
				if (webAppSubEntry != null) {
					servletsMap = webAppSubEntry.rsContained;
					int numServlets = webAppSubCol.numSubcollections();
					if (numServlets > 0) {
						servletCols = webAppSubCol.subcollections();
						for (int j = 0; j < numServlets; j++) {
							tempServletName = servletCols[j].getDescriptor()
									.getName();
							servletEntry = (KWEPMIEntry) servletsMap
									.get(tempServletName);
							if (servletEntry != null) {
								int instruLevel = servletEntry.instruLevel;
								sbuf.append("appl_name").append('=').append(
										tempWebAppName).append(delimiter);
								sbuf.append("svlt_name").append('=').append(
										tempServletName).append(delimiter);
								sbuf.append("serve_il").append('=')
										.append(instruLevel).append(delimiter);
								// JSP rows carry an extra is_jsp=2 pair; other servlet rows have
								// no is_jsp pair at all.
								if (isJSP(tempServletName))
									sbuf.append("is_jsp").append('=')
											.append(2).append(
													delimiter);
								if (instruLevel > 0)
									sbuf
											.append(packACpdCollection(servletCols[j]));
								tempSam.addARow(sbuf.toString());
								sbuf.setLength(0);
							}

						}
					}
				}
			}
			return tempSam;
		}
		return tempSam;
	}

	/**
	 * Packs transaction statistics as one server-level summary row under the default container
	 * name.
	 */
	private KWEPMISample packTransaction(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		KWEPMISample tempSam = new KWEPMISample(3);
		StringBuffer sbuf = new StringBuffer(1000);
		KWEPMIEntry tranEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("transactionModule");
		if (tranEntry != null) {
			int instruLevel = tranEntry.instruLevel;
			sbuf.append("cont_name").append('=').append(
					"Default EJB Container").append(delimiter);
			sbuf.append("summary").append('=').append(1).append(
					delimiter);
			sbuf.append("trans_il").append('=').append(instruLevel)
					.append(delimiter);

			if (instruLevel > 0)
				sbuf.append(packACpdCollection(tempCollection));
		}
		// The row is added even when the config has no transactionModule entry. In that case the
		// sample gets a single empty-string row rather than none.
		tempSam.addARow(sbuf.toString());
		return tempSam;
	}

}
