package com.rallanix.kwe.was5;

import com.ibm.websphere.management.statistics.Stats;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.CpdData;
import com.ibm.ws.pmi.client.CpdLoadImpl;
import java.util.HashMap;
import org.apache.log4j.Logger;

/**
 * Packs PMI CpdCollection trees into text. Each value becomes a "name=value" line ended by
 * delimiter, and the lines for one container, bean, method or application form one row of a
 * KWEPMISample. The instrumentation-level lines (suffix _il) come before the data, so the level
 * appears even when no data follows.
 */
public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames,
		PmiConstants {

	// Delimiter used in constructing data row (packedData)
	protected char delimiter = '\n';

	private static Logger logger = null;

	/**
	 * This method packs all JVM data members inside a CpdCollection object
	 * into a string
	 * 
	 * @param collection
	 *            CpdCollection object to be packed
	 * @return the packed values in a string
	 */
	private String packAJVMCpdCollection(CpdCollection collection) {
		String temp = null;

		logger.debug("> packAJVMCpdCollection");

		StringBuffer sbuf = new StringBuffer(1000);

		CpdData[] dataMembers = null;

		int numCpds = collection.numDataMembers();

		if (numCpds > 0) {
			dataMembers = collection.dataMembers();
			// The name table is chosen by the collection's module name. Members whose id maps to
			// an empty name are skipped below.
			String[] pmiDataIdsMapping = assignPmiDataIdsMapping(collection);
			// The catch sits outside the loop, so the first dataId beyond the name table ends
			// packing for the whole collection. Members already appended stay in the result and
			// the rest are dropped.
			try {
				for (int i = 0; i < numCpds; i++) {
					int[] dataIds = dataMembers[i].getDescriptor().getDataIds();

					/*
					 * Heap memory level is represented in a "Load" object, so
					 * its current level is taken and scaled by 1000. Other
					 * values are scaled by 1000 as well.
					 */
					if (pmiDataIdsMapping[dataIds[0]].equals("totalMemory")) {
						// The cast applies to getCurrentLevel() alone, so the fraction is dropped
						// before scaling: a level of 1234.7 becomes 1234 and is written as
						// 1234000. Multiplying as long keeps large heap sizes from overflowing.
						sbuf.append(pmiDataIdsMapping[dataIds[0]]).append('=')
								.append((long) ((CpdLoadImpl) dataMembers[i].getValue()).getCurrentLevel() * (long) 1000)
								.append(delimiter);
					} else if (!pmiDataIdsMapping[dataIds[0]].equals("")) {
						temp = getPerfValue(dataMembers[i].getValue());
						// Unlike the heap level, this product is computed in int, so a value above
						// 2147483 wraps around. A value that is not a whole number makes parseInt
						// throw NumberFormatException, which is not caught here.
						sbuf.append(pmiDataIdsMapping[dataIds[0]]).append('=')
								.append(Integer.parseInt(temp) * 1000)
								.append(delimiter);
					}
				}
			} catch (ArrayIndexOutOfBoundsException ex) {
				if (logger.isDebugEnabled())
					logger.debug("d Encountered dataIds element not in CanonicalNames");
			}
		}
		logger.debug("< packAJVMCpdCollection");

		return sbuf.toString();
	}

	/**
	 * Maps a numeric sample type to its canonical-name table. Several types share one table, type
	 * 1 maps only when the stat is named servletSessionsModule, and any other type returns null.
	 */
	private String[] assignPmiDataIdsMapping(com.ibm.websphere.pmi.stat.Stats stat, int sampleType) {
		String[] pmiDataIdsMapping = null;

		if (sampleType == 72) {
			pmiDataIdsMapping = CN_SERVLETSESSIONS;
		} else if (sampleType == 73) {
			pmiDataIdsMapping = CN_THREADPOOL;
		} else if (sampleType == 10) {
			pmiDataIdsMapping = CN_RUNTIME;
		} else if (sampleType == 3) {
			pmiDataIdsMapping = CN_TRANSACTION;
		} else if (sampleType == 7) {
			pmiDataIdsMapping = CN_DBPOOL;
		} else if (sampleType == 2) {
			pmiDataIdsMapping = CN_EJB_SUMMARY;
		} else if (sampleType == 4) {
			pmiDataIdsMapping = CN_EJB_SUMMARY;
		} else if (sampleType == 5) {
			pmiDataIdsMapping = CN_EJB_SUMMARY;
		} else if (sampleType == 6) {
			pmiDataIdsMapping = CN_EJB;
		} else if (sampleType == 8) {
			pmiDataIdsMapping = CN_WEBAPP;
		} else if (sampleType == 9) {
			pmiDataIdsMapping = CN_WEBAPP;
		} else if (sampleType == 20) {
			pmiDataIdsMapping = CN_ORB_THREADPOOL;
		} else if (sampleType == 21) {
			pmiDataIdsMapping = CN_WC_THREADPOOL;
		} else if (sampleType == 69) {
			pmiDataIdsMapping = CN_J2C;
		} else if (sampleType == 67) {
			pmiDataIdsMapping = CN_CACHE;
		} else if (sampleType == 68) {
			pmiDataIdsMapping = CN_CACHE;
		} else if (sampleType == 70) {
			pmiDataIdsMapping = CN_ORBPERF;
		} else if (sampleType == 71) {
			pmiDataIdsMapping = CN_ORBPERF;
		} else if (sampleType == 74) {
			pmiDataIdsMapping = CN_WLM;
		} else if (sampleType == 75) {
			pmiDataIdsMapping = CN_WLM;
		} else if ((sampleType == 1)
				&& (stat.getName().equals("servletSessionsModule"))) {
			pmiDataIdsMapping = CN_HTTPSESSION;
		}

		return pmiDataIdsMapping;
	}

	/**
	 * Returns null for any module name not listed below.
	 */
	private String[] assignPmiDataIdsMapping(CpdCollection collection) {
		String[] pmiDataIdsMapping = null;

		int pathLength = collection.getDescriptor().getMaxPathLength();
		collection.getDescriptor().getPath();
		String moduleName = collection.getDescriptor().getModuleName();

		if (moduleName.equals("beanModule")) {
			// Under beanModule, collections whose maximum path length is below 8 use the summary
			// table and the others use the per-bean table.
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
	 * Writes nothing when jvmRuntimeModule has no config entry. Otherwise the level line always
	 * comes first, and data follows only for a level above zero.
	 */
	private String packJVMRuntime(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {

		StringBuffer sbuf = new StringBuffer(1000);
		KWEPMIEntry jvmEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("jvmRuntimeModule");
		if (jvmEntry != null) {
			int instruLevel = jvmEntry.instruLevel;

			sbuf.append("jvm_il").append('=')
					.append(instruLevel).append(delimiter);

			if (instruLevel > 0) {
				sbuf.append(packAJVMCpdCollection(tempCollection));
			}
		}

		return sbuf.toString();
	}

	/**
	 * This method packs a CpdCollection object including all its subcollection
	 * into a string
	 * 
	 * @param tempCollection
	 *            CpdCollection to be packed
	 * @return the packed values in a string
	 */
	private String packThreadPools(CpdCollection tempCollection,
			KWEPMIConfig curConfig, String serverName) {
		StringBuffer sbuf = new StringBuffer(1000);

		KWEPMISubEntry threadSubEntry;
		CpdCollection[] threadPoolCols = null;
		CpdData[] dataMembers = null;
		int numMembers = 0;
		String[] was35StyleNames = null;
		int instruLevel;

		KWEPMIEntry threadEntry = null;
		threadEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("threadPoolModule");

		if (threadEntry != null) {
			instruLevel = threadEntry.instruLevel;

			sbuf.append("thread_il").append('=')
					.append(instruLevel).append(delimiter);
			if (instruLevel > 0) {
				sbuf.append(packACpdCollection(tempCollection));
			}
		}

		KWEWAS5ServerEntry serverEntry = this.getServerEntry(serverName);

		HashMap hmThreadPools = serverEntry.getThreadPoolsConfigInfo();

		// Either size may be absent from the map, in which case its configured-size line is
		// omitted.
		Integer orbThreadPoolSize = (Integer) hmThreadPools
				.get("ORB.thread.pool");
		Integer webContainerThreadPoolSize = (Integer) hmThreadPools
				.get("Servlet.Engine.Transports");

		// Subcollections are walked even when the module has no entry, so pool lines can appear
		// without a thread_il line.
		int numCols = tempCollection.numSubcollections();

		if (numCols > 0) {

			threadPoolCols = tempCollection.subcollections();

			for (int i = 0; i < numCols; i++) {
				numMembers = threadPoolCols[i].numDataMembers();

				if (threadPoolCols[i].getDescriptor().getName().equals(
						"ORB.thread.pool")) {
					was35StyleNames = CN_ORB_THREADPOOL;
					threadSubEntry = (KWEPMISubEntry) curConfig.threadPools
							.get("ORB.thread.pool");
					// A pool with no configured sub-entry is skipped before anything is written
					// for it, including its configured size.
					if (threadSubEntry == null) {
						continue;
					}
					instruLevel = threadSubEntry.instruLevel;
					sbuf.append("otp_il").append('=')
							.append(instruLevel).append(delimiter);

					if (orbThreadPoolSize != null) {
						sbuf.append("configuredMaxSize")
								.append('=').append(orbThreadPoolSize).append(
										delimiter);
					}
				} else if (threadPoolCols[i].getDescriptor().getName().equals(
						"Servlet.Engine.Transports")) {
					was35StyleNames = KWEPMICanonicalNames.CN_WC_THREADPOOL;
					threadSubEntry = (KWEPMISubEntry) curConfig.threadPools
							.get("Servlet.Engine.Transports");
					if (threadSubEntry == null) {
						continue;
					}
					instruLevel = threadSubEntry.instruLevel;
					sbuf.append("wc_il").append('=')
							.append(instruLevel).append(delimiter);
					if (webContainerThreadPoolSize != null) {
						sbuf.append(
								"webContainerConfiguredMaxSize")
								.append('=').append(webContainerThreadPoolSize)
								.append(delimiter);
					}
				} else {
					// Only the ORB and web container thread pools are packed
					continue;
				}
				// instruLevel here is the level of the individual pool's sub-entry, set above. It
				// is not the module level written as thread_il.
				if ((numMembers > 0) && (instruLevel > 0)) {
					int[] dataIds;
					dataMembers = threadPoolCols[i].dataMembers();
					for (int j = 0; j < numMembers; j++) {
						dataIds = dataMembers[j].getDescriptor().getDataIds();
						// Thread pool values are written as getPerfValue returns them, without the
						// factor of 1000 used for JVM data. A dataId beyond the chosen table
						// throws ArrayIndexOutOfBoundsException, which this method does not catch.
						sbuf.append(was35StyleNames[dataIds[0]]).append('=')
								.append(
										getPerfValue(dataMembers[j].getValue()))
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

			sbuf.append("session_il").append('=')
					.append(instruLevel).append(delimiter);
			if (instruLevel > 0) {
				sbuf.append(packACpdCollection(tempCollection));
			}
		}

		return sbuf.toString();
	}

	/**
	 * This method packs a CpdCollection object corresponding to EJB container
	 * node into a KWEPMISample object
	 * 
	 * @param tempCollection
	 *            CpdCollection to be packed
	 * @return the packed values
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

			// Container name is hard coded
			sbuf.append("cont_name").append('=').append(
					"Default EJB Container").append(delimiter);
			sbuf.append("cont_il").append('=').append(
					instruLevel).append(delimiter);

			int numMembers = tempCollection.numDataMembers();

			if (numMembers > 0 && instruLevel > 0) {
				dataMembers = tempCollection.dataMembers();
				for (int i = 0; i < numMembers; i++) {
					// Container and object pool rows split one CN_EJB table at index 18. Ids up to
					// 18 go here and higher ids go to packObjectPool, so a change to the boundary
					// must be made in both methods.
					dataIds = dataMembers[i].getDescriptor().getDataIds();
					// handled only dataIds values up to 18
					if (dataIds[0] <= 18) {
						sbuf
								.append(
										KWEPMICanonicalNames.CN_EJB[dataIds[0]])
								.append('=').append(
										getPerfValue(dataMembers[i].getValue()))
								.append(delimiter);
					}
				}
			}
			// The row is added only when beanModule has an entry; otherwise the returned sample
			// holds no rows.
			tempSam.addARow(sbuf.toString());
		}

		return tempSam;
	}

	private KWEPMISample packObjectPool(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		// create a KWEPMISample object for the object pool PMI Data
		KWEPMISample tempSam = new KWEPMISample(4);

		StringBuffer sbuf = new StringBuffer();

		KWEPMIEntry containerEntry = (KWEPMIEntry) curConfig.pmiRootEntries
				.get("beanModule");

		if (containerEntry != null) {
			int instruLevel = containerEntry.instruLevel;

			// Container name is hard coded
			sbuf.append("cont_name").append('=').append(
					"Default EJB Container").append(delimiter);
			sbuf.append("cont_il").append('=').append(
					instruLevel).append(delimiter);

			int numMembers = tempCollection.numDataMembers();

			if (numMembers > 0 && instruLevel > 0) {
				int[] dataIds;
				CpdData[] dataMembers = tempCollection.dataMembers();

				for (int i = 0; i < numMembers; i++) {
					dataIds = dataMembers[i].getDescriptor().getDataIds();
					// Complement of the split in packContainer: only ids above 18 are written to
					// the object pool row.
					if (dataIds[0] > 18) {
						sbuf
								.append(
										KWEPMICanonicalNames.CN_EJB[dataIds[0]])
								.append('=').append(
										getPerfValue(dataMembers[i].getValue()))
								.append(delimiter);
					}
				}
			}
			tempSam.addARow(sbuf.toString());
		}

		return tempSam;
	}

	/**
	 * This method packs a CpdCollection object corresponding to EJB bean node
	 * into a KWEPMISample object
	 * 
	 * @param tempCollection
	 *            CpdCollection to be packed
	 * @return the packed values
	 */
	private KWEPMISample packEJB(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		// create a KWEPMISample object for an EJB PMI Data
		KWEPMISample tempSam = new KWEPMISample(5);

		StringBuffer sbuf = new StringBuffer(1000);

		int numEjbModules = tempCollection.numSubcollections();
		if (numEjbModules > 0) {
			CpdCollection[] ejbModuleCols = tempCollection.subcollections();
			for (int ejbModIndex = 0; ejbModIndex < numEjbModules; ejbModIndex++) {
				CpdCollection ejbModule = ejbModuleCols[ejbModIndex];
				int numEJBTypes = ejbModule.numSubcollections();
				String ejbModuleName = ejbModule.getDescriptor().getName();
				for (int ejbTypeIndex = 0; ejbTypeIndex < numEJBTypes; ejbTypeIndex++) {
					CpdCollection ejbs = ejbModule
							.getSubcollection(ejbTypeIndex);
					CpdCollection[] cpdCols = ejbs.subcollections();
					// The bean type code comes from a substring match on the type collection's
					// name: 1 stateless, 2 stateful, 3 entity, 4 messageDriven, and -1 for
					// anything else.
					int iBeanType = -1;
					String ejbTypeName = ejbs.getDescriptor().getName();
					if (ejbTypeName.indexOf("stateless") != -1)
						iBeanType = 1;
					else if (ejbTypeName.indexOf("stateful") != -1)
						iBeanType = 2;
					else if (ejbTypeName.indexOf("entity") != -1)
						iBeanType = 3;
					else if (ejbTypeName.indexOf("messageDriven") != -1)
						iBeanType = 4;
					else
						iBeanType = -1;
					for (int ejbIndex = 0; ejbIndex < cpdCols.length; ejbIndex++) {

						String tempName = cpdCols[ejbIndex].getDescriptor()
								.getName();

						// The bean's level is read from the collection itself, not from curConfig.
						int instruLevel = cpdCols[ejbIndex].getLevel();

						// Container name is hard coded
						sbuf
								.append("cont_name")
								.append('=')
								.append("Default EJB Container").append(
										delimiter);

						sbuf.append("bean_name").append('=')
								.append(ejbModuleName).append("/").append(
										tempName).append(delimiter);
						sbuf.append("bean_il").append('=')
								.append(instruLevel).append(delimiter);

						sbuf.append("bean_type").append('=')
								.append(iBeanType).append(delimiter);

						if (instruLevel > 0) {
							sbuf.append(packACpdCollection(cpdCols[ejbIndex]));
						}

						// One row is written per bean, with bean_name joining the module name and
						// bean name by "/".
						tempSam.addARow(sbuf.toString());

						sbuf.setLength(0);
					}
				}
			}
		}

		return tempSam;
	}

	/**
	 * This method packs a CpdCollection object corresponding to EJB method node
	 * into a KWEPMISample object
	 * 
	 * @param tempCollection
	 *            CpdCollection to be packed
	 * @return the packed values
	 */
	private KWEPMISample packEJBMethod(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {

		logger.debug("> packEJBMethod");

		// create a KWEPMISample object for an EJB methods PMI Data
		KWEPMISample tempSam = new KWEPMISample(6);

		StringBuffer sbuf = new StringBuffer(1000);

		String tempEarJarName;
		String tempEJBName;

		int numEarJars = tempCollection.numSubcollections();

		if (numEarJars > 0) {

			CpdCollection[] earJarCols = tempCollection.subcollections();

			for (int i = 0; i < numEarJars; i++) {

				tempEarJarName = earJarCols[i].getDescriptor().getName();

				int numBeanTypes = earJarCols[i].numSubcollections();

				if (numBeanTypes > 0) {

					CpdCollection[] beanTypeCols = earJarCols[i]
							.subcollections();

					for (int j = 0; j < numBeanTypes; j++) {
						// bean type name is not used
						beanTypeCols[j].getDescriptor().getName();
						int numEJBs = beanTypeCols[j].numSubcollections();

						if (numEJBs > 0) {
							CpdCollection[] ejbCols = beanTypeCols[j]
									.subcollections();
							for (int k = 0; k < numEJBs; k++) {
								tempEJBName = ejbCols[k].getDescriptor()
										.getName();
								int numMethods = ejbCols[k]
										.numSubcollections();

								// The first subcollection holds the summary
								// over all methods
								if (numMethods > 0) {
									// Only the first subcollection is written as the all-methods
									// summary, and its own subcollections are the individual
									// methods.
									CpdCollection ejbMethodSubCol = ejbCols[k]
											.subcollections()[0];
									// Write an ejb summary collection

									// Container name is hard coded
									sbuf
											.append(
													"cont_name")
											.append('=')
											.append("Default EJB Container")
											.append(delimiter);

									sbuf
											.append("bean_name")
											.append('=')
											.append(tempEarJarName)
											.append("/")
											.append(tempEJBName).append(
													delimiter);

									sbuf
											.append(
													"mthd_name")
											.append('=')
											.append("ALL_Methods_Summary")
											.append(delimiter);

									sbuf.append("beanm_il")
											.append('=').append(
													ejbMethodSubCol.getLevel())
											.append(delimiter);

									// The summary collection is packed whatever its level.
									// Individual methods below are packed only when their level is
									// above zero.
									sbuf.append(packACpdCollection(ejbMethodSubCol));

									tempSam.addARow(sbuf.toString());

									// Clearing the buffer after each row keeps a row from carrying
									// the previous bean's or method's pairs.
									sbuf.setLength(0);

									// Write individual method results.
									int numSubMethods = ejbMethodSubCol
											.numSubcollections();

									if (numSubMethods > 0) {
										CpdCollection[] methodCols = ejbMethodSubCol
												.subcollections();
										for (int m = 0; m < numSubMethods; m++) {

											// Container name is hard coded
											sbuf
													.append(
															"cont_name")
													.append('=')
													.append(
															"Default EJB Container")
													.append(delimiter);

											sbuf
													.append(
															"bean_name")
													.append('=')
													.append(tempEarJarName)
													.append("/")
													.append(tempEJBName)
													.append(delimiter);

											sbuf
													.append(
															"mthd_name")
													.append('=')
													.append(
															methodCols[m]
																	.getDescriptor()
																	.getName())
													.append(delimiter);

											sbuf
													.append(
															"beanm_il")
													.append('=').append(
															methodCols[m]
																	.getLevel())
													.append(delimiter);

											if (methodCols[m].getLevel() > 0)
												sbuf
														.append(packACpdCollection(methodCols[m]));

											tempSam
													.addARow(sbuf.toString());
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
	 * This method packs a CpdCollection object corresponding to Web application
	 * node into a KWEPMISample object
	 * 
	 * @param tempCollection
	 *            CpdCollection to be packed
	 * @return the packed values
	 */
	private KWEPMISample packWebApp(CpdCollection tempCollection,
			KWEPMIConfig curConfig) {
		// create a KWEPMISample object for WEB PMI Data
		KWEPMISample tempSam = new KWEPMISample(8);

		StringBuffer sbuf = new StringBuffer(1000);

		CpdCollection[] webAppCols = null;
		CpdCollection webAppServletCol = null;
		String tempName = null;

		int instruLevel;
		int numCols;

		KWEPMIEntry webAppEntry = null;
		KWEPMISubEntry webAppServletsEntry = null;

		webAppEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get("webAppModule");
		if (webAppEntry != null) {
			instruLevel = webAppEntry.instruLevel;
			// The server-wide row carries summary=1 and a fixed application name, which set it
			// apart from the per-application rows below.
			sbuf.append("appl_name").append('=').append(
					"Server_Level_Summary").append(delimiter);

			sbuf.append("summary").append('=').append(1)
					.append(delimiter);

			sbuf.append("web_il").append('=').append(
					instruLevel).append(delimiter);

			tempCollection.numDataMembers();

			if (instruLevel > 0) {
				sbuf.append(packACpdCollection(tempCollection));
			}
			tempSam.addARow(sbuf.toString());
			sbuf.setLength(0);
		}

		// Applications are walked even when the module has no entry. Each one is written only if
		// curConfig.webApplications holds an entry under its name.
		numCols = tempCollection.numSubcollections();
		if (numCols > 0) {

			webAppCols = tempCollection.subcollections();

			for (int i = 0; i < numCols; i++) {

				tempName = webAppCols[i].getDescriptor().getName();

				webAppEntry = (KWEPMIEntry) curConfig.webApplications
						.get(tempName);

				if (webAppEntry != null) {
					instruLevel = webAppEntry.instruLevel;
					sbuf.append("appl_name").append('=').append(
							tempName).append(delimiter);

					sbuf.append("web_il").append('=').append(
							instruLevel).append(delimiter);

					int numMembers = webAppCols[i].numDataMembers();

					if (numMembers > 0 && instruLevel > 0) {
						sbuf.append(packACpdCollection(webAppCols[i]));
					}

					webAppServletsEntry = (KWEPMISubEntry) curConfig.webAppServlets
							.get(tempName);
					// Servlet data goes into the same row as its application, after the websub_il
					// line.
					if (webAppServletsEntry != null) {
						instruLevel = webAppServletsEntry.instruLevel;
						sbuf.append("websub_il").append('=')
								.append(instruLevel).append(delimiter);

						if (instruLevel > 0) {
							// Only the first subcollection is needed!
							webAppServletCol = webAppCols[i]
									.getSubcollection(0);

							if (webAppServletCol != null) {
								sbuf.append(packACpdCollection(webAppServletCol));
							}
						}
					}
					// One row is written per configured application, and the buffer is cleared so
					// the next application starts empty.
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
			}
		}
		return tempSam;
	}
}
