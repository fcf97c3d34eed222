/*
 * Reports how performance monitoring (PMI) is configured for one application server.
 * analyzePMIData loads the server's server.xml through a WebSphere configuration repository and
 * checks every service it finds; when a PMI service is enabled, it walks fourteen monitoring
 * modules. For each module the initial spec string is parsed into key-to-level-letter pairs and
 * the letters are turned into level names. For each level found, the column tables list which
 * statistics that level makes available. All output goes through the inherited message producer,
 * and configRoot, cellName, nodeName, serverName and the module name arrays come from the base
 * class.
 */
package com.ibm.kwe.was.analyzer;

import com.rallanix.kwe.was5.KWEWAS5ServerEntry;
import com.ibm.tivoli.kwe.MessageProducer;
import com.ibm.tivoli.kwe.configfile.AgentConfiguration;
import com.ibm.tivoli.kwe.configfile.AgentServerConfiguration;
import com.ibm.websphere.models.config.pmiservice.PMIService;
import com.ibm.websphere.models.config.process.Server;
import com.ibm.websphere.models.config.process.Service;
import com.ibm.websphere.models.config.processexec.JavaProcessDef;
import com.ibm.ws.runtime.service.Repository;
import com.ibm.ws.runtime.service.RepositoryImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

public class WAS5ServerAnalyzer extends WASServerAnalyzerBase implements WASServerAnalyzer {
	private AgentServerConfiguration kweServerConfig;
	
	public WAS5ServerAnalyzer(KWEWAS5ServerEntry kweServerEntry,String wasInstallRoot,String wasInstanceRoot,AgentConfiguration agentData,MessageProducer messageProducer) {
		// Only a null instance root selects the install root; an empty or blank string is passed
		// through unchanged as the root handed to the base class.
		super(kweServerEntry,wasInstanceRoot == null ? wasInstallRoot : wasInstanceRoot,agentData,messageProducer);
	}

	/**
	 * PMI analysis runs first and catches its own exceptions, so a failure while reading the PMI
	 * configuration still lets workload analysis run afterwards.
	 */
	public void analyze() {
		analyzePMIData();
		analyzeWorkloadAnalysis();
	}
	
	

	
	/***************************PMI related code******************************/
	
	private final int PMI_LEVEL_UNDEFINED=0;
	/**
	 * The level constants double as indexes into pmiLevelNames, into the levelsPresent flags in
	 * analyzePMIModule and into the six rows of every column table, so their values must stay 0 to
	 * 5 in this order.
	 */
	private final int PMI_LEVEL_NONE=1;
	private final int PMI_LEVEL_LOW=2;
	private final int PMI_LEVEL_MEDIUM=3;
	private final int PMI_LEVEL_HIGH=4;
	private final int PMI_LEVEL_MAX=5;
	
	/**
	 * Display names indexed by the PMI_LEVEL constants, e.g. pmiLevelNames[PMI_LEVEL_HIGH] is
	 * "High" and index 0 is "Undefined".
	 */
	public final String[] pmiLevelNames={"Undefined",
										 "None",
				                         "Low",
				                         "Medium",
				                         "High",
				                         "Maximum"};
	/* Maximum number of '>' separators scanned per PMI module, -1 means no limit */
	protected final int[] scanDepthList={0,
		      							 3,
										 5,
										 1,
										 3,
										-1,
										-1,
										-1,
										-1,
										-1,
										-1,
										-1,
										-1,
										-1
		};	
	/**
	 * This method displays the pmi data. 
	 *
	 */
	private void analyzePMIData() {
		String statisticSet = "";
		boolean pmiEnabled = false;
		boolean pmiWorkspaceEnabled[];
		pmiWorkspaceEnabled=new boolean[14];
		for (int pmiCheckIndex=0;pmiCheckIndex< pmiWorkspaceEnabled.length;pmiCheckIndex++) pmiWorkspaceEnabled[pmiCheckIndex]=false;

		try {
			// "config" is appended to configRoot with no separator, so the path names the config
			// directory only when configRoot already ends in one; cell, node and server names come
			// from the base class.
			Repository wasRepository = new RepositoryImpl(configRoot+"config",cellName,nodeName,serverName);
			Resource serverResource = wasRepository.getConfigRoot().getResource(4, "server.xml");
			// getServer is inherited and turns the loaded resource into the Server model whose
			// services are scanned below.
			Server wasServerObj = getServer(serverResource);
			EList serviceList;
			serviceList = wasServerObj.getServices();
			// Every service is checked rather than stopping at the first match, so each PMIService
			// in the list is reported.
			for(Iterator anEnum = serviceList.iterator();anEnum.hasNext();){
				Service aService = (Service)anEnum.next();
				if(aService instanceof PMIService){
					PMIService pmiService = (PMIService)aService;
					pmiEnabled =  pmiService.isEnable();
					// The enabled state is always reported at severity 4; the module breakdown
					// follows only when the service is enabled.
					msgProducer.produce(4, pmiEnabled ? "MSG_APPSRV_PMI_ENABLED" : "MSG_APPSRV_PMI_NOT_ENABLED");
					if (pmiEnabled){
						// The spec string holds entries of the form name=letter, e.g. "A=H:A>b=L"
						// for a module named A with one sub-entry b, which getPMISettingsforModule
						// parses.
						String pmiSpecs=pmiService.getInitialSpecLevel(); 
						printPMIHeader();
						// Module indexes 0 to 13 must line up with wasPMINames, wkspaceNames,
						// scanDepthList and the switch cases in isAllColumnsSelected and
						// getColumnNamesforPMIModule.
						for (int pmiIndex=0;pmiIndex < 14;pmiIndex++){
							analyzePMIModule(pmiSpecs, pmiIndex);
						}
					}
				}
			}//for services
		}catch( Exception ex){
			// Any exception ends the whole PMI pass, so modules not yet printed are skipped; it is
			// reported at severity 2 with the exception's message.
			msgProducer.produce(2, "MSG_GLOBAL_SECURITY_CANNOT_DETERMINE",ex.getMessage());
		}
	}
	
	
	/**
	 * Collects the entries of the PMI spec that start with the module name, mapped to their level letter.
	 * Entries with more than count '>' separators are skipped unless count is -1.
	 */
	private Map getPMISettingsforModule(String pmiSpecs, String moduleName,int count) {
		Map pmiLevels=new HashMap();
		int index1=0;
		int index2=0;
		int length=pmiSpecs.length();
		String key;
		String value=null;
		int numSeps;
		// Each pass finds the next occurrence of moduleName at or after index1, takes the key up
		// to the next '=' and the one character after it as the level letter, then resumes two
		// characters past the '='. Trace with moduleName "A", count 3 and spec "A=H:A>b=L": match
		// at 0, '=' at 1, key "A" gets "H", resume at 3; match at 4, '=' at 7, key "A>b" with one
		// separator gets "L", resume at 9, which equals the length and ends the loop.
		while (index1< length && index1 > -1){
			index1=pmiSpecs.indexOf(moduleName, index1);
			if (index1 > -1){
				index2=pmiSpecs.indexOf("=", index1);
				if (index2 >-1){
					key =pmiSpecs.substring(index1, index2);
					// A count of -1 from scanDepthList keeps every entry; otherwise only keys with
					// at most count '>' separators are kept, so a depth of 0 keeps just keys with
					// no '>'.
					if (count > -1){
						numSeps=getModuleSeparatorCount(key);
						if (numSeps <= count){
							value = pmiSpecs.substring(index2+1, index2+2);
							// Map keys are unique, so a later entry with the same key replaces the
							// level letter of an earlier one.
							pmiLevels.put(key, value);
						}
					}else{
						value = pmiSpecs.substring(index2+1, index2+2);
						pmiLevels.put(key, value);						
					}
					index1=index2+2;
					value=pmiSpecs.substring(index2+1, index1);
				}
			}
		}
		return pmiLevels;
	}
	
	
	/**
	 * Counts '>' characters by repeated indexOf until it returns -1; the search starts at
	 * index1+1, so a '>' at index 0 is not counted. "A>b>c" gives 2 and an empty string gives 0
	 * because the loop never runs.
	 */
	private int getModuleSeparatorCount(String moduleName) {
		
		int count=0;
		int index1=0;
		int length;
		length=moduleName.length();
		while (index1 < length && index1 > -1){
			index1=moduleName.indexOf(">", index1+1);
			if (index1 > -1){
				count ++;
			}
				
		}
		return count;
	}

	/**
	 * Maps the one-letter level code to a PMI_LEVEL constant; any other value, including lowercase
	 * letters, yields PMI_LEVEL_UNDEFINED, so the result is always a valid index from 0 to 5.
	 */
	private int getPMILevel(String level) {
		if (level.equals("N")) return PMI_LEVEL_NONE;
		if (level.equals("L")) return PMI_LEVEL_LOW;
		if (level.equals("M")) return PMI_LEVEL_MEDIUM;
		if (level.equals("H")) return PMI_LEVEL_HIGH;
		if (level.equals("X")) return PMI_LEVEL_MAX;
		return PMI_LEVEL_UNDEFINED;
	}

	/**
	 * Casts the server's process definition; a definition of any other type raises
	 * ClassCastException.
	 */
	protected JavaProcessDef getProcessDefinitionElement(Server server) {
		return (JavaProcessDef) server.getProcessDefinition();
	}

	/**
	 * Prints the PMI levels set for one module and the columns available at each of those levels.
	 */
	private void analyzePMIModule(String pmiSpecs, int workSpaceIndex) {
		String moduleName;
		// workSpaceIndex selects the module's spec name, its scan depth and its display name from
		// parallel arrays indexed the same way.
		moduleName=wasPMINames[workSpaceIndex];
		int scanDepth=scanDepthList[workSpaceIndex];
		int moduleLevel=PMI_LEVEL_UNDEFINED;
		boolean levelsPresent[];
		levelsPresent=new boolean[PMI_LEVEL_MAX + 1];
		for (int c=0; c< levelsPresent.length ;c++) levelsPresent[c]=false;
		Map pmiLevels=getPMISettingsforModule(pmiSpecs,moduleName,scanDepth);
		StringBuffer underLineBuff=new StringBuffer();
		// The underline is one dash per character of the display name and is printed on the line
		// below it.
		for (int i=0 ; i < wkspaceNames[workSpaceIndex].length(); i++) underLineBuff.append("-");
		String underLine=underLineBuff.toString();
		StringBuffer headerBuff=new StringBuffer();
		headerBuff.append(wkspaceNames[workSpaceIndex]).append(newLine);
		headerBuff.append("  ").append(underLine);
		msgProducer.produce(4, "MSG_DIRECT_MESSAGE1", headerBuff.toString());
		StringBuffer printBuff =new StringBuffer(512);
		printBuff.append(msgProducer.getMessageFromResource("MSG_PMI_ROW_LEVELS")).append(newLine).append(newLine);
		boolean subLevels=false;
		int numEntries=0;
		// HashMap iteration order is unspecified, so sub-entry numbering need not follow the order
		// of entries in the spec string.
		Iterator it=pmiLevels.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry=(Map.Entry)it.next();
		String key=(String)entry.getKey();
		String value=(String) entry.getValue();
		int	level;
		if (key.equals(moduleName)){ //no subnodes so the value is at module level
			moduleLevel=getPMILevel(value);
			// levelsPresent records every level seen, module-level or sub-entry, so each gets its
			// own column line later.
			levelsPresent[moduleLevel]=true;
		}else { //subnodes
			level=getPMILevel((String) entry.getValue());
			// Drops everything up to and including the first '>', so a key "A>b>c" is printed as
			// "b>c".
			key=key.substring(key.indexOf(">")+1);
			printBuff.append("  ").append(++numEntries).append(". ").append(key).append(" = ").append(pmiLevelNames[level]).append(newLine);
			levelsPresent[level]=true;
			subLevels=true;
		}
		}
		// The closing row is numbered after the sub-entries and shows the module-level setting,
		// worded as covering the remaining rows when sub-entries exist and all rows otherwise;
		// with no module-level key moduleLevel stays 0 and prints "Undefined".
		printBuff.append(" ").append(numEntries+1).append(". ").append(msgProducer.getMessageFromResource(subLevels ? "MSG_PMI_MODULE_REST_ROWS_LEVEL" : "MSG_PMI_MODUEL_ALL_ROWS_LEVEL"))
			     .append(" = ")
			     .append(pmiLevelNames[moduleLevel]);
		msgProducer.produce(4, "MSG_DIRECT_MESSAGE1", printBuff.toString());
		msgProducer.produce(4, "MSG_PMI_MODULE_AVAILABLE_COLUMNS_TEXT");
		boolean columnsPresent=false;
		// Levels are visited in ascending order, so column lines always run from Undefined towards
		// Maximum whatever the map order was.
		for (int i=0;i<levelsPresent.length;i++){
			if (levelsPresent[i]){
				StringBuffer sBuff=new StringBuffer();
				// At or above a module-specific threshold all columns are reported; below it the
				// list is cumulative from level 0 up to i. Example: Web App (index 3) at Low lists
				// its six Low names, while at High it reports All Columns.
				if (isAllColumnsSelected(workSpaceIndex, i)){
					sBuff.append("All Columns");
				}
				else{
				String[] availableColNames=getColNamesForPMILevel(workSpaceIndex, i, true);
				for (int j=0;j<availableColNames.length;j++){
					if(j> 0) sBuff.append(", ");
					sBuff.append(availableColNames[j]);
				}
				
				}
				// Levels whose cumulative rows are all empty, such as None for the EJB container,
				// print "None".
				if (sBuff.length()== 0) sBuff.append("None");
				msgProducer.produce(4,"MSG_PMI_MODULE_AVAILABLE_COLUMNS",pmiLevelNames[i],sBuff.toString());
				columnsPresent=true;
			}
		}
		// Every map entry sets some levelsPresent flag, so this is reached only when the map was
		// empty, i.e. the spec had no entry for the module within its scan depth.
		if (!columnsPresent){
			msgProducer.produce(4,"MSG_PMI_MODULE_AVAILABLE_COLUMNS","Undefined","None");
		}
		
		
	}
	

	/**
	 * Concatenates rows of the module's column table: with available true, rows 0 through
	 * pmiLevel; otherwise rows pmiLevel+1 through PMI_LEVEL_MAX. The first loop sizes the array
	 * and the second fills it in level order. Example: Servlet (index 4) at Medium gives 0+1+4+1 =
	 * 6 names, starting with "Type". pmiModule must be 0 to 13, since other indexes give no table.
	 */
	private String[] getColNamesForPMILevel(int pmiModule,int pmiLevel,boolean available) {
		String[][] colNames=getColumnNamesforPMIModule(pmiModule);
		int numRetCols=0;
		String[] retColNames = null;
		int retLength=0;
		int i,j,k;
		String[] levelColNames;
		if (available){
			retLength=0;
			for (i=0;i<=pmiLevel;i++){
				retLength+=colNames[i].length;
			}
			retColNames = new String[retLength];
			i=0;
			for(j=0;j<=pmiLevel;j++){					
				levelColNames=colNames[j];
				for (k=0;k < levelColNames.length;k++,i++)
					retColNames[i]=levelColNames[k];
			}
		}
		else{
			retLength=0;
			for (i=pmiLevel+1;i<=PMI_LEVEL_MAX;i++){
				retLength+=colNames[i].length;
			}
			retColNames=new String[retLength];
			i=0;
			for (j=pmiLevel+1;j<=PMI_LEVEL_MAX;j++){
				levelColNames=colNames[j];
				for (k=0;k< levelColNames.length;k++,i++) retColNames[i]=levelColNames[k];
			}
		}
		return retColNames;			
	}
	
	/**
	 * Threshold per module at which every column is reported instead of a cumulative list; the
	 * case order matches getColumnNamesforPMIModule, and any other index returns false.
	 */
	private boolean isAllColumnsSelected(int pmiModule, int pmiLevel) {
		switch(pmiModule){
		case 0: //EJB container
			return pmiLevel >=PMI_LEVEL_HIGH;  		
		case 1: //EJB pool
			return pmiLevel ==PMI_LEVEL_MAX;
		case 2: //EJB Method
			return pmiLevel ==PMI_LEVEL_MAX;
		case 3: //Web App
			return pmiLevel >=PMI_LEVEL_HIGH;
		case 4: //Sevlet
			return pmiLevel >=PMI_LEVEL_HIGH;
		case 5: //Thread pools
			return pmiLevel >=PMI_LEVEL_HIGH;
		case 6: //Data source (db conn pools)
			return pmiLevel >=PMI_LEVEL_HIGH;
		case 7: //J2c pool (J2C conn pools)
			return pmiLevel >=PMI_LEVEL_HIGH;
		case 8: //Session manager
			return pmiLevel ==PMI_LEVEL_MAX;
		case 9: //Txn manager
			return pmiLevel >=PMI_LEVEL_MEDIUM;
		case 10: //Dynamic Caching
			return pmiLevel >=PMI_LEVEL_LOW;
		case 11: //Dynamic Caching Template Subcomponent
			return pmiLevel >=PMI_LEVEL_LOW;
		case 12: //WLM client
			return pmiLevel >=PMI_LEVEL_MEDIUM;
		case 13: //WLM Server
			return pmiLevel >=PMI_LEVEL_HIGH;
		default :
			return false;
		}
	}
	
	/**
	 * Returns a six-row table for the module, one row per PMI level from Undefined to Maximum;
	 * through the cumulative lookup in getColNamesForPMILevel, a row's names count as available at
	 * that level and all higher ones. The tables are local arrays, so each call builds all of them
	 * afresh; indexes outside 0 to 13 return null.
	 */
	private String[][] getColumnNamesforPMIModule(int pmiModule) {
		String[][] retColNames=null;
		/*
			  Each array holds the column names per PMI level:
			  Undefined, None, Low, Medium, High, Maximum
			 */
		final String[][] ejbContainerNames={{},
			{},
			{
				"Total Method Invocations",
				"Total Method Invocation Rate",
				"Entity Bean Loads",
				"Entity Bean Stores",
				"Entity Bean Load Rate",
				"Entity Bean Store Rate",
				"Total Creates",
				"Total Removes",
				"Total Activates",
				"Total Passivates",
				"Total Instantiates",
				"Total Destroys",
				"Total Create Rate",
				"Total Remove Rate",
				"Total Activate Rate",
				"Total Passivate Rate",
				"Total Instantiate Rate",
				"Total Destroy Rate"},
				{"Average Create Time", //medium
					"Average Remove Time"}, 

				{"Average Method Response Time", //high
					"Total Average Concurrent Active",
					"Total Concurrent Live",
					"Total Active Methods"},							
					{ }}; //MAX
					final String[][] ejbNames={{},
						{},
						{"Create Calls",
							"Remove Calls",
							"Passivations",
							"Activations",
							"Loads",
							"Stores",
							"Times Bean Objects Were Created",
							"Times Bean Objects Were Destroyed",
							"Create Call Rate",
							"Remove Call Rate",
							"Passivate Rate",
							"Bean Instance Activation Rate",
							"Bean Data Load Rate",
							"Bean Store Rate",
							"Bean Objects Creation Rate",
							"Bean Object Destroy Rate",
							"Calls Retrieving an Object from the Bean Object Pool",
							"Bean Object Pool Retrieval Hits",
							"Calls Returning an Object to the Bean Object Pool",
							"Times the Returned Object was Discarded",
							"Times the Bean Object Pool Was Found Idle",
							"Bean Object Pool Retrieval Rate",
							"Bean Object Pool Retrieve Availability Rate",
							"Bean Object Pool Return Rate",
							"Bean Object Pool Discard Rate",
							"Bean Object Pool Drain Rate"},
							{	"Average Number of Object Discarded",
								"Average Number of Objects in the Bean Object Pool",
								"Average Create Time",
								"Average Remove Time"},
							{"Average Number of Active Bean Instances",
								"Average Number of Live Bean Instances",
								"Average Method Response Time",
								"Average Number of Invocations Processed Concurrently",
								"Total Method Invocations",
								"Total Method Invocatoin Rate"},
								{}}; //MAX
								// Method statistics sit only in the Maximum row, in step with
								// module 2 reporting all columns only at Maximum.
								final String[][] ejbMethodNames={{},
									{},
									{},
									{},
									{},
									{"Times the Method Was Called",
										"Average Response Time",
										"Call Rate"}}; //max
										final String[][] webAppNames={{},
											{},
											{"Total Requests",
												"Errors",
												"Servlet Exception Rate",
												"Servlet Request Rate",
												"Loaded Servlets",
												"Reloaded Servlets"},
												{"Average Servlet Response Time"},
												{"Average Number of Concurrent Requests"},
												{}}; 
												// Several tables share this one declaration; the
												// data source table has a name in its Undefined row,
												// so that name is listed at every level for that
												// module.
												final String[][] servletNames={{},
													{"Type"},
													{"Total Requests",
														"Errors",
														"Servlet Exception Rate",
														"Servlet Request Rate"},
														{"Average Servlet Response Time"},
														{"Average Number of Concurrent Requests"},
														{}},
														sessionNames={{},
																{},
																{"Sessions Created",
																	"Session Creation Rate",
																	"Sessions Invalidated",
																	"Session Invalidation Rate",
																	"No Room For New Session Requests",
																	"No Room For New Session Request Rate",
																	"Cache Discards",
																	"Cache Discard Rate",
																	"Affinity Breaks Requests",
																	"Affinity Breaks Request Rate",
																	"Nonexistent Session Requests",
																	"Nonexistent Session Request Rate"},
																	{"Average Session Lifetime","External Read Time",
																		"External Read Size","External Write Time","External Write Size",
																		"Time Since Last Activated"},
																		{"Average Concurrently Active Sessions"},
																		{"Total Serializable Session Object Size",
																			"Average Serializable Session Object Size",
																			"Minimum Serializable Session Object Size",
																			"Maximum Serializable Session Object Size"
																		}},
																		dbConnPoolNames={
																			{"Maximum Pool Size"},
																			{},
																			{"Connections Created",
																				"Connections Allocated",
																				"Connections Released",
																				"Threads That Timed Out",
																				"Connection Creation Rate",
																				"Connection Destroy Rate",
																				"Connection Allocation Rate",
																				"Thread Timeout Rate",
																				"Prepared Statement Cache Discards",
																				"Prepared Statement Cache Discard Rate",
																				"Number of Returns", 
																			"Return Rate"},
																			{"Average Wait Time",
										"Average Use Time"},
										{"Average Size of the Pool",
																				"Average Number of Threads Waiting",
										"Percent Used",
										"Percent Maximum Use Time"},
										{}},//Max
										txnDataNames={{},
											{},
											{"Global Transactions Begun",
												"Global Transactions Involved",
												 "Local Transactions Begun",
												 "Global Transactions Begun Rate",
												 "Global Transactions Involved Rate",
												 "Local Transactions Begun Rate",
												 "Active Global Transactions",
												 "Active Local Transactions",
												 "Number Optimized",
												 "Global Transactions Committed",
												 "Local Transactions Committed",
												 "Global Transactions Rolled Back",
												 "Local Transactions Rolled Back",
												 "Global Transaction Timeouts",
												 "Local Transaction Timeouts",
												 "Optimization Rate",
												 "Global Transactions Commit Rate",
												 "Local Transactions Commit Rate",
												 "Global Transactions Rollback Rate",
												 "Local Transactions Rollback Rate",
												 "Global Transaction Timeout Rate",
									"Local Transaction Timout Rate"},
									{"Global Transaction Duration",
											 "Local Transaction Duration",
											 "Global Before Completion Duration",
											 "Global Prepare Duration",
											 "Global Commit Duration",
											 "Local Before Completion Duration",
									"Local Commit Duration"},
									{},
									{}},
									threadPoolNames={
										{},
										{},
										{"Thread Creates",
											"Thread Destroys"},
											{},
											{"Active Threads",
												"Percent Maxed"},
												{}},
												j2cPoolNames={{},
													{"Maximum Pool Size"},
													{"Current Managed Connections",
														"Current Connections",
														"Managed Connections Created",
														"Managed Connection Creation Rate",
														"Managed Connections Destroyed",
														"Managed Connection Destroy Rate",
														"Managed Connections Allocated",
														"Managed Connection Allocation Rate",
														"Managed Connections Returned",
														"Managed Connection Return Rate",
														"Managed Connection Pool Timeouts",
														"Managed Connection Pool Timeout Rate"},
														{"Average Wait Time",
										"Average Use Time"},
										{"Free Managed Connection Pool Size",
														"Managed Connection Pool Size",
														"Concurrent Thread Waiters",
														"Pool Percent Used",
									"Pool Percent Maxed"},
									{}},
									dynaCacheNames={{},
										{},
										{"Maximum In-Memory Cache Entries",
											"Current In-Memory Cache Entries",
											"Total In-Memory and Disk Timouts",
									"Total In-Memory and Disk Timout Rate"},
									{},
									{},
									{}},
									dynaCacheTemplateNames={{},
										{},
										{"Request From Client",
											"Request From Client Rate",
											"Requests From Other Cache in Cluster",
											"Request From Other Cache in Cluster Rate",
											"Memory Hits",
											"Memory Hit Rate",
											"Disk Hits",
											"Disk Hit Rate",
											"Remote Hits",
											"Remote Hit Rate",
											"Cache Misses",
											"Cache Miss Rate",
											"Current Cache Entries",
											"Remote Cache Entry Received",
											"Remote Cache Entry Receive Rate",
											"Total Explicit Invalidations",
											"Total Explicit Invalidation Rate",
											"Least Recently Used Invalidations",
											"Least Recently Used Invalidation Rate",
											"Timeout Invalidations",
											"Timeout Invalidation Rate",
											"Explicit Invalidations from Memory",
											"Explicit Invalidation from Memory Rate",
											"Explicit Invalidations from Disk",
											"Explicit Invalidation from Disk Rate",
											"Explicit Local Invalidations",
											"Explicit Local Invalidation Rate",
											"Explicit Remote Invalidations",
											"Explicit Remote Invalidation Rate"},
									{},
									{},
									{}},
									wlmServerNames={{},
											{"Workload Management Server Weight"},
											{"Incoming Requests",
												"Incoming Request Rate",
												"Incoming Strong Affinity Requests",
												"Incoming Strong Affinity Request Rate",
												"Incoming Non-affinity Requests",
												"Incoming Non-affinity Request Rate",
												"Incoming Non-Workload Management Object Requests",
												"Incoming Non-Workload Management Object Request Rate",
												"Server Cluster Updates",
												"Server Cluster Update Rate",
												"Workload Management Clients Serviced",
												"Workload Management Client Serviced Rate"},
												{"Service Response Time"},
												{"Concurrent Requests"},
												{}},
									wlmClientNames={{},
										{},
										{"Outgoing Requests",
											"Outgoing Request Rate",
											"Client Cluster Updates",
											"Client Cluster Update Rate"},
											{"Client Response Time"},
											{},
											{}};

											// Module index to table, in the same order as the
											// cases of isAllColumnsSelected; moving a case in one
											// switch without the other would pair thresholds with
											// the wrong columns.
											switch(pmiModule){
											case 0: //EJB container
												retColNames= ejbContainerNames;
												break;
											case 1: //EJB pool
												retColNames= ejbNames;
												break;
											case 2: //EJB Method
												retColNames= ejbMethodNames;
												break;
											case 3: //Web App
												retColNames= webAppNames;
												break;
											case 4: //Sevlet
												retColNames= servletNames;
												break;
											case 5: //Thread pools
												retColNames= threadPoolNames;
												break;
											case 6: //Data source (db conn pools)
												retColNames= dbConnPoolNames;
												break;
											case 7: //J2c pool (J2C conn pools)
												retColNames= j2cPoolNames;
												break;
											case 8: //Session manager
												retColNames= sessionNames;
												break;
											case 9: //Txn manager
												retColNames= txnDataNames;
												break;
											case 10: //Dynamic Caching
												retColNames= dynaCacheNames;
												break;
											case 11: //Dynamic Caching Template Subcomponent
												retColNames= dynaCacheTemplateNames;
												break;
											case 12: //WLM client
												retColNames= wlmClientNames;
												break;
											case 13: //WLM Server
												retColNames= wlmServerNames;
												break;
											default :
												break;
											}
											return retColNames;	
	}
}
