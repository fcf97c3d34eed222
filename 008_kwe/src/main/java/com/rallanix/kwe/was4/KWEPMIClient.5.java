package com.rallanix.kwe.was4;

import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.CpdData;
import com.ibm.websphere.pmi.client.CpdDouble;
import com.ibm.websphere.pmi.client.CpdInt;
import com.ibm.websphere.pmi.client.CpdLoad;
import com.ibm.websphere.pmi.client.CpdLong;
import com.ibm.websphere.pmi.client.CpdStat;
import com.ibm.websphere.pmi.client.CpdValue;
import java.util.HashMap;

/**
 * Packs PMI CpdCollection trees into KWEPMISample rows. Each row is a run of key=value pairs, each
 * ended by the delimiter. Only resources found in the cached KWEPMIConfig maps produce rows. A
 * level of zero yields a row with names and level but no statistics.
 */
public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants   {


	/**
	 * 	 Inner Class: this class is a temporary class to store the PMI reference
	 *  		collection entries.
	 */
	class KWEPMIEntry implements Cloneable {
		
	/** reference Name	 */
		String resourceName;
		
	/** reference instruLevel  	 */
		int instruLevel;
		
		/**
		 * Holds a resource name and its instrumentation level. toString prints both as "[name]
		 * [level]".
		 */
		KWEPMIEntry(String name, int level) {
			resourceName = name;
			instruLevel = level;
		}
		
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("["). append(resourceName). append("] ");
			buf.append("["). append(instruLevel). append("]");
			return buf.toString();
		}
	}
	
	/**
	 *  inner class: this class is a temporary class to store the PMI sub-reference
	 *  		collection entries.
	 */
	class KWEPMISubEntry implements Cloneable {
		
	/** sub  reference  Name	 */
		String subName;

		/** parent reference  Name	 */
			String parentName;
			
	/** reference instruLevel  	 */
		int instruLevel;
		
		/**
		 * 	HashMap container, to store the contained ReferenceCollection.
		 */
		HashMap rsContained;
		
		/**
		 * rsContained maps each child name to its KWEPMIEntry, as read by packEJBMethod and
		 * packServlet.
		 */
		KWEPMISubEntry(String pName, String sName, int level) {

			parentName = pName;
			subName = sName;
			instruLevel = level;
			rsContained = new HashMap();
		}
		
		public String toString() {
			
			StringBuffer buf = new StringBuffer();
			buf.append("["). append(parentName). append("] ");
			buf.append("["). append(subName). append("] ");
			buf.append("["). append(instruLevel). append("] ");
			buf.append(rsContained.toString());
			return buf.toString();
		}
	}
	 
	// RAS1 logging
	private static boolean isRAS1Tracing	= false;
	private static boolean isRAS1FlowPrivate = false;
	private static boolean isRAS1Error = false;

	
	// WAS PMI configuration info.
	private HashMap wasPMIConfigs;
	
	/**
	 * 	The default delimiter, used to delimiting the statistics values.
	 *  Uses a newline.
	 */
	private char delimiter = '\n';
	
	/** 
	 * DataSource Connection Pools configuration information
	 */
	private HashMap dsConnectionPoolConfigInfo;
	

    /**
     * Builds the single container-level row. No row is added when pmiRootEntries has no
     * "beanModule" entry.
     */
    private KWEPMISample packContainer(CpdCollection tempCollection, KWEPMIConfig curConfig) {
    	if(isRAS1Tracing && isRAS1FlowPrivate)
    		ras1Entry("packContainer");

		int[] dataIds =null;
		CpdData[] dataMembers = null;
		KWEPMISample tempSam = new KWEPMISample(2);
		StringBuffer sbuf = new StringBuffer();
		
		KWEPMIEntry containerEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
		
		if (containerEntry != null) {
			int instruLevel = containerEntry.instruLevel;
			
			// we only support the default container.
			sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
			sbuf.append("cont_il").append('=').append(instruLevel).append(delimiter);
			
			int numMembers = tempCollection.numDataMembers();
		
			if (numMembers>0 && instruLevel>0) {
				dataMembers = tempCollection.dataMembers();
		
				for (int i=0; i<numMembers; i++) {
		
					dataIds = dataMembers[i].getDescriptor().getDataIds();
					// The bean module's data members are split on their first data id. Ids up to
					// 18 go to the container row here, and larger ids go to packObjectPool. The id
					// indexes CN_EJB directly, so every id met must lie within that array.
					if (dataIds[0] <= 18) {
						sbuf.append(KWEPMICanonicalNames.CN_EJB[dataIds[0]]).append('=').append(getPerfValue(dataMembers[i].getValue())).append(delimiter);
					}
				} // end-for: numMembers
			} // end-if: numMembers
		
			// add one row for this level.
			tempSam.addARow(sbuf.toString());
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packContainer");
			
		return tempSam;
	}

	/**
	 * Builds the object-pool row from the same "beanModule" entry and collection as packContainer.
	 * No row is added when that entry is absent.
	 */
	private KWEPMISample packObjectPool(CpdCollection tempCollection, KWEPMIConfig curConfig) {

		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packObjectPool");

		int[] dataIds =null;
		CpdData[] dataMembers = null;
		KWEPMISample tempSam = new KWEPMISample(4);
		StringBuffer sbuf = new StringBuffer();
		
		KWEPMIEntry containerEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
		
		if (containerEntry != null) 
		{
			int instruLevel = containerEntry.instruLevel;
			
			// we only support the default container.
			sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
			sbuf.append("cont_il").append('=').append(instruLevel).append(delimiter);
			
			int numMembers = tempCollection.numDataMembers();
		
			if (numMembers>0 && instruLevel>0) {
				dataMembers = tempCollection.dataMembers();
		
				for (int i=0; i<numMembers; i++) {
					dataIds = dataMembers[i].getDescriptor().getDataIds();
					
					// Counterpart of the split in packContainer: only ids above 18 are written
					// here, so each bean-module member lands in exactly one of the two samples.
					if (dataIds[0] > 18) {
						sbuf.append(KWEPMICanonicalNames.CN_EJB[dataIds[0]]).append('=').append(getPerfValue(dataMembers[i].getValue())).append(delimiter);
					}
					
				} // end-for: numMembers
			} // end-if: numMembers
		
			// add one row for this level.
			tempSam.addARow(sbuf.toString());
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packObjectPool");
			
		return tempSam;
	}

	/**
	 * Adds one row per EJB subcollection whose name is in ejbBeans, and skips beans not listed
	 * there.
	 */
	private KWEPMISample packEJB(CpdCollection tempCollection, KWEPMIConfig curConfig) {

    	if(isRAS1Tracing && isRAS1FlowPrivate)
    		ras1Entry("packEJB");

		KWEPMISample tempSam = new KWEPMISample(5);
		StringBuffer sbuf = new StringBuffer(1000);

		CpdCollection[] cpdCols = null;	
		KWEPMIEntry ejbEntry = null;
		String tempName = null;
		
		// one row per configured EJB.
		int numCols = tempCollection.numSubcollections();
		if (numCols > 0) {

			cpdCols = tempCollection.subcollections();
			
			for (int i=0; i<numCols; i++) {
				tempName = cpdCols[i].getDescriptor().getName();
				ejbEntry = (KWEPMIEntry)curConfig.ejbBeans.get(tempName);
				
				if (ejbEntry != null) {
					int instruLevel = ejbEntry.instruLevel;
					sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
					sbuf.append("bean_name").append('=').append(tempName).append(delimiter);
					sbuf.append("bean_il").append('=').append(instruLevel).append(delimiter);
										
					if (instruLevel > 0) {
						sbuf.append(packACpdCollection(cpdCols[i]));
					}
					
					tempSam.addARow(sbuf.toString());
					// The buffer is reused across rows. Clearing it after each addARow keeps one
					// row's keys from leaking into the next.
					sbuf.setLength(0);
				}
			}
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packEJB");
			
		return tempSam;
	}
	
	private KWEPMISample packEJBMethod(CpdCollection tempCollection, KWEPMIConfig curConfig) {
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packEJBMethod");

		String tempEJBName = null;
		String tempMethodName = null;
		
		HashMap methodsMap = null;
		
		CpdCollection[] ejbCols = null;	
		CpdCollection ejbMethodSubCol = null;
		CpdCollection[] methodCols = null;
		
		KWEPMISample tempSam = new KWEPMISample(6);
		StringBuffer sbuf = new StringBuffer(1000);

		KWEPMISubEntry ejbMethodSubEntry = null;
		KWEPMIEntry methodEntry = null;
		
		int numEJBs = tempCollection.numSubcollections();
		int numMethods = 0;
		
		if (numEJBs > 0) {

			ejbCols = tempCollection.subcollections();

			for (int i=0; i<numEJBs; i++) {

				// prune the null reference collection cases.
				if (ejbCols[i].numSubcollections() == 0) {
				    // getSubcollection(0) below needs at least one subcollection, so beans without
				    // one are skipped before it is called.
				    continue;
				}
				
				tempEJBName = ejbCols[i].getDescriptor().getName();
				// methods combine into one collection.
				ejbMethodSubCol = ejbCols[i].getSubcollection(0);
				// The first row per bean is the all-methods summary, built from the combined
				// collection. A row for each method follows, and only methods named in rsContained
				// produce one.
				ejbMethodSubEntry = (KWEPMISubEntry)curConfig.methodBeans.get(tempEJBName);
				
				if (ejbMethodSubEntry != null) {
					int instruLevel = ejbMethodSubEntry.instruLevel;
					sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
					sbuf.append("bean_name").append('=').append(tempEJBName).append(delimiter);
// add the sumary info also.
					sbuf.append("mthd_name").append('=').append("ALL_Methods_Summary").append(delimiter);
					sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
					
					if (instruLevel>0) {
						sbuf.append(packACpdCollection(ejbMethodSubCol));
					}
					
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
					
					// EJB methods sub-tree
					methodsMap = ejbMethodSubEntry.rsContained;
					numMethods = ejbMethodSubCol.numSubcollections();
					if (numMethods>0) {
						methodCols = ejbMethodSubCol.subcollections();
						for (int j=0; j<numMethods; j++) {
							tempMethodName = methodCols[j].getDescriptor().getName();
							methodEntry = (KWEPMIEntry)methodsMap.get(tempMethodName);
							
							if (methodEntry != null) {
								instruLevel = methodEntry.instruLevel;
								sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
								sbuf.append("bean_name").append('=').append(tempEJBName).append(delimiter);
								sbuf.append("mthd_name").append('=').append(tempMethodName).append(delimiter);
								sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
								
								if (instruLevel>0) {
									sbuf.append(packACpdCollection(methodCols[j]));
								} 
								
								tempSam.addARow(sbuf.toString());
								sbuf.setLength(0);
							}	// end-if: method
						}// end-for: methods
					} // end-if: methods
				} // end-if:  bean method
			} // end-for: bean method
		} // end-if: bean

		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packEJBMethod");
			
		return tempSam;
	}
	
	/**
	 * pack the web application statistics: a server-level summary row
	 * followed by one row per configured web application.
	 */
	private KWEPMISample packWebApp(CpdCollection tempCollection, KWEPMIConfig curConfig) {
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packWebApp");
			
		KWEPMISample tempSam = new KWEPMISample(8);
		StringBuffer sbuf = new StringBuffer(1000);
	
		CpdCollection[] webAppCols = null;	
		CpdCollection webAppServletCol = null;
		String tempName = null;
		
		KWEPMIEntry webAppEntry = null;
		KWEPMISubEntry webAppServletsEntry = null;
		
		// set up the web application summary information from the CpdCollection.
		webAppEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("webAppModule");
		if (webAppEntry != null) {
			int instruLevel = webAppEntry.instruLevel;
			sbuf.append("appl_name").append('=').append("Server_Level_Summary").append(delimiter);
			sbuf.append("summary").append('=').append(1).append(delimiter);
			sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
			
			tempCollection.numDataMembers();
			// The server-level summary row packs the whole module collection, and summary=1 marks
			// it apart from the per-application rows.
			if (instruLevel > 0) {
				sbuf.append(packACpdCollection(tempCollection));
			}
			
			// add one row for this level.
			tempSam.addARow(sbuf.toString());
			sbuf.setLength(0);
		}
		
		// one row per configured web application.
		int numCols = tempCollection.numSubcollections();
		if (numCols > 0) {

			webAppCols = tempCollection.subcollections();
			
			for (int i=0; i<numCols; i++) {
				tempName = webAppCols[i].getDescriptor().getName();
				webAppEntry = (KWEPMIEntry)curConfig.webApplications.get(tempName);
				
				if (webAppEntry != null) {
					int instruLevel = webAppEntry.instruLevel;
					sbuf.append("appl_name").append('=').append(tempName).append(delimiter);
					sbuf.append("web_il").append('=').append(instruLevel).append(delimiter);
					
					int numMembers = webAppCols[i].numDataMembers();
					// Statistics are packed only when the collection has data members and the
					// level is above zero. Otherwise the row carries just the name and level.
					if (numMembers > 0 && instruLevel>0) {
						sbuf.append(packACpdCollection(webAppCols[i]));
					}
										
					webAppServletsEntry = (KWEPMISubEntry)curConfig.webAppServlets.get(tempName);
					if (webAppServletsEntry != null) {
						instruLevel = webAppServletsEntry.instruLevel;
						sbuf.append("websub_il").append('=').append(instruLevel).append(delimiter);
						
						if (instruLevel > 0) {
							// combine all servlets to one collection.
							webAppServletCol = webAppCols[i].getSubcollection(0);
							// Servlet statistics are appended to the web application's own row
							// after the websub_il key, rather than forming a row of their own.
							if (webAppServletCol != null) {
								sbuf.append(packACpdCollection(webAppServletCol));
							}
						}
					}
					
					// add one row for this level.
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
			}
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packWebApp");
			
		return tempSam;
	}

	/**
	 * Adds one row per configured servlet of each configured web application. Web applications
	 * missing from webAppServlets and servlets missing from their rsContained are skipped.
	 */
	private KWEPMISample packServlet(CpdCollection tempCollection, KWEPMIConfig curConfig) {
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packServlet");

		String tempWebAppName = null;
		String tempServletName = null;
		
		HashMap servletsMap = null;
		
		CpdCollection[]  webAppCols = null;	
		CpdCollection  webAppSubCol = null;
		CpdCollection[]  servletCols = null;
		
		KWEPMISample tempSam = new KWEPMISample(9);
		StringBuffer sbuf = new StringBuffer(1000);
		KWEPMISubEntry webAppSubEntry = null;
		KWEPMIEntry servletEntry = null;
		
		int numWebApps = tempCollection.numSubcollections();
		
		if (numWebApps > 0) {
			webAppCols = tempCollection.subcollections();
			for (int i=0; i<numWebApps; i++) {
				
				// prune the null reference collection cases.
				if (webAppCols[i].numSubcollections() == 0) {
					// Same guard as in packEJBMethod: web applications with no subcollection are
					// skipped before getSubcollection(0) is called.
					continue;
				}
				
				tempWebAppName = webAppCols[i].getDescriptor().getName();

				// combine servlets to one collection.
				webAppSubCol = webAppCols[i].getSubcollection(0);	
				webAppSubEntry = (KWEPMISubEntry)curConfig.webAppServlets.get(tempWebAppName);
				if (webAppSubEntry != null) {
					servletsMap = webAppSubEntry.rsContained;
					
					int numServlets = webAppSubCol.numSubcollections();
					if (numServlets>0) {
						servletCols = webAppSubCol.subcollections();
						for (int j=0; j<numServlets; j++) {
							tempServletName = servletCols[j].getDescriptor().getName();
							servletEntry = (KWEPMIEntry)servletsMap.get(tempServletName);
								
							if (servletEntry != null) {
								int instruLevel = servletEntry.instruLevel;
								sbuf.append("appl_name").append('=').append(tempWebAppName).append(delimiter);
								sbuf.append("svlt_name").append('=').append(tempServletName).append(delimiter);
								sbuf.append("serve_il").append('=').append(instruLevel).append(delimiter);
								// is_jsp is written only for JSPs, and other servlet rows omit the
								// key altogether.
								if (isJSP(tempServletName)) {
									sbuf.append("is_jsp").append('=').append(2).append(delimiter);	
								}
								
								if (instruLevel>0) {
									sbuf.append(packACpdCollection(servletCols[j]));
								}
	
								tempSam.addARow(sbuf.toString());
								sbuf.setLength(0);
							}	// end-if: servlet
						}	// end-for: servlet
					}	// end-if: servlet
				}	// end-if: web app servlet
			}	// end-for: web app
		}	// end-if: web app

		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packServlet");
			
		return tempSam;
	}

	/**
	 * Builds the transaction summary row from the "transactionModule" entry, with summary=1
	 * marking it.
	 */
	private KWEPMISample packTransaction(CpdCollection tempCollection, KWEPMIConfig curConfig) {

		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packTransaction");

		KWEPMISample tempSam = new KWEPMISample(3);
		StringBuffer sbuf = new StringBuffer(1000);
		
		KWEPMIEntry tranEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("transactionModule");
		
		if (tranEntry != null) 
		{
			int instruLevel = tranEntry.instruLevel;
			
	// we only support the default container.
			sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
			sbuf.append("summary").append('=').append(1).append(delimiter);
			sbuf.append("trans_il").append('=').append(instruLevel).append(delimiter);
	
			if (instruLevel > 0) {
				sbuf.append(packACpdCollection(tempCollection));
			}
		} 
		
		// Runs whether or not a transactionModule entry exists. This sample therefore always holds
		// exactly one row, which is empty when the entry is absent.
		tempSam.addARow(sbuf.toString());
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packTransaction");
			
		return tempSam;
	}
	
	/**
	 * pack The database connection pool statistics info.
	 * 
	 * datasource stats includes:
	 *    the server-level summary information.
	 *    the information of each configured datasource.
	 */
	private KWEPMISample packDBConnection(CpdCollection tempCollection, KWEPMIConfig curConfig) {

		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Entry("packDBConnection");
			
		
		KWEPMISample tempSam = new KWEPMISample(7);
		StringBuffer sbuf = new StringBuffer(1000);
	
		CpdCollection[] dbPoolCols = null;	
		String tempName = null;
		int instruLevel;
		
		KWEPMIEntry dbPoolEntry = null;
		
		// set up the connection pool summary information from the CpdCollection.
		dbPoolEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("connectionPoolModule");

		if (dbPoolEntry != null) {
			instruLevel = dbPoolEntry.instruLevel;
			sbuf.append("dbname").append('=').append("Server_Level_Summary").append(delimiter);
			sbuf.append("summary").append('=').append(1).append(delimiter);
			sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
			
			if (instruLevel > 0){
				sbuf.append(packACpdCollection(tempCollection));
			}
			
			// add one row for this level.
			tempSam.addARow(sbuf.toString());
			sbuf.setLength(0);
		}
		
		// one row per configured datasource.
		int numCols = tempCollection.numSubcollections();
		if (numCols > 0) {

			dbPoolCols = tempCollection.subcollections();
			
			for (int i=0; i<numCols; i++) {
				tempName = dbPoolCols[i].getDescriptor().getName();
				dbPoolEntry = (KWEPMIEntry)curConfig.dataSources.get(tempName);
				
				if (dbPoolEntry != null) {
					instruLevel = dbPoolEntry.instruLevel;
					sbuf.append("dbname").append('=').append(tempName).append(delimiter);
					sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
					
					// set the connection pool configured size.
					Integer poolSize = (Integer)dsConnectionPoolConfigInfo.get(tempName);
					// The configured maximum pool size is looked up by datasource name and written
					// only when an entry exists. dsConnectionPoolConfigInfo itself is
					// dereferenced, so it must be set before this runs.
					if (poolSize != null) {
						sbuf.append("connectionPoolConfiguredMaxSize").append('=').append(poolSize).append(delimiter);
					}
					
					if (instruLevel > 0) {
						sbuf.append(packACpdCollection(dbPoolCols[i]));
					}
					
					// add one row for this level.
					tempSam.addARow(sbuf.toString());
					sbuf.setLength(0);
				}
			}
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate)
			ras1Exit("packDBConnection");
			
		return tempSam;
	}

	/**
	 * Get the PMI statistics value from the CpdValue instance, and covert it to 
	 * a String type according to the type of the value.
	 * @param pmiValue	a CpdValue
	 * @return A String type value.
	 */
    private String getPerfValue(CpdValue pmiValue) {
		String value;

		int type = pmiValue.getType();
		switch (type) {
		// INT case.
		case 1:
			CpdInt pint = (CpdInt)pmiValue;
			value = Integer.toString(pint.intValue());
			break;

		// Long case.
		case 2:
			CpdLong plong = (CpdLong)pmiValue;
			value = Long.toString(plong.longValue());
			break;

		// Double case.
		case 3:
			CpdDouble pdouble = (CpdDouble)pmiValue;
			value = Double.toString(round(pdouble.doubleValue()));
			break;

		// Stat case.
		case 4:
			// A stat is written as the rounded total, a slash, then the count. For example, total
			// 12.3456 and count 4 give "12.346/4".
			CpdStat pstat = (CpdStat)pmiValue;
			value = new StringBuffer().append(round(pstat.total())).append(
					"/").append(pstat.count()).toString();
			break;

		// Load case.
		case 5:
			// A load is written as the rounded integral, a slash, then the weight, in the same
			// "a/b" form as a stat.
			CpdLoad pload = (CpdLoad)pmiValue;
			value = new StringBuffer().append(round(pload.getIntegral())).append(
					"/").append(pload.getWeight()).toString();
			break;

		// Any type code outside 1 to 5 yields null. Appending that to a StringBuffer writes the
		// text "null", so the row still gets the key, with value "null".
		default:
			// unsupported value type
			value=null;
			break;
		}

		return value;
	}

	private double round(double dVal) {

		// Keeps three decimal places, and Math.rint rounds exact halves to the even neighbour.
		// Example: 1.23456 becomes 1234.56, rints to 1235.0, and returns 1.235.
		return Math.rint(dVal * 1000) / 1000;
	}

	/**
	 * get the cached WAS configuration info.
	 * @param serverName
	 * @return the cached configuration of the server
	 * @throws KWEPMIException if no configuration is cached for the server
	 */
	private KWEPMIConfig getCachedPmiConfig(String serverName) throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry("getCachedPmiConfig");
		}
		
		// Never returns null: a server with no cached configuration ends in a KWEPMIException
		// carrying the server name.
		KWEPMIConfig curConfig = (KWEPMIConfig)wasPMIConfigs.get(serverName);
		if (curConfig == null) {
			if(isRAS1Tracing && isRAS1Error)
				ras1Error("getCachedPmiConfig",  
						new StringBuffer().append("Can not get WAS PMI namespace for server [").append(serverName).append("] ").toString());

			throw new KWEPMIException(1,
					115,
					new String[] {serverName});
		}
		
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit("getCachedPmiConfig");
		}
		
		return curConfig;
	}
	
}
