/*
 * Works out which monitoring workspaces an application server's PMI settings will feed, and
 * reports the result through the message producer. analyze() runs the PMI check and then the
 * workload check from the base class. The PMI check opens the server's configuration repository
 * and reads server.xml. It turns the PMI statistic set into a 14-slot flag array, with one slot
 * per workspace index. For a custom set it fills that array in place from pmi-config.xml, then
 * lists the enabled and disabled workspaces. getColumnNamesforPMIModule uses the same 0–13
 * workspace indices to pick a table of column names.
 */
package com.ibm.kwe.was.analyzer;

import com.rallanix.kwe.was5.KWEWAS5ServerEntry;
import com.ibm.tivoli.kwe.MessageProducer;
import com.ibm.tivoli.kwe.WASAnalyzer;
import com.ibm.tivoli.kwe.configfile.AgentConfiguration;
import com.ibm.tivoli.kwe.configfile.AgentServerConfiguration;
import com.ibm.websphere.models.config.pmiservice.PMIModule;
import com.ibm.websphere.models.config.pmiservice.PMIService;
import com.ibm.websphere.models.config.process.Server;
import com.ibm.websphere.models.config.process.Service;
import com.ibm.websphere.models.config.processexec.JavaProcessDef;
import com.ibm.ws.runtime.service.Repository;
import com.ibm.ws.runtime.service.RepositoryImpl;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Configuration values such as configRoot, cellName, nodeName and serverName, and the shared
 * msgProducer, wasAnalyzer and wkspaceNames, come from the base class. The methods here only read
 * them.
 */
public class WAS6ServerAnalyzer extends WASServerAnalyzerBase implements WASServerAnalyzer  {

	private AgentServerConfiguration kweServerConfig;
	
	/**
	 * These level codes run 0–5 in the same order as pmiLevelNames, so a code used as an index
	 * gives its display name, e.g. PMI_LEVEL_EXTENDED (3) gives "Extended".
	 */
	protected static final int PMI_LEVEL_UNDEFINED=0;
	protected static final int PMI_LEVEL_NONE=1;
	protected static final int PMI_LEVEL_BASIC=2;
	protected static final int PMI_LEVEL_EXTENDED=3;
	protected static final int PMI_LEVEL_ALL=4;
	protected static final int PMI_LEVEL_CUSTOM=5;
	
	/**
	 * Hands all state to the base class, which takes its environment from the given analyzer.
	 */
	public WAS6ServerAnalyzer(KWEWAS5ServerEntry kweServerEntry,
			WASAnalyzer wasAnalyzer, MessageProducer messageProducer) {
		super(kweServerEntry, wasAnalyzer, messageProducer);
	}

	/**
	 * Hands all state to the base class, which takes its environment from an explicit profile root
	 * and agent configuration instead of an analyzer.
	 */
	public WAS6ServerAnalyzer(KWEWAS5ServerEntry kweServerEntry, String profileRoot,
            AgentConfiguration agentData, MessageProducer messageProducer) {
	  super(kweServerEntry, profileRoot, agentData, messageProducer);
	}
	
	/* Perform basic server analysis.*/
	public void analyze() {
		// PMI analysis runs first, so its messages come before the workload messages. Each step
		// catches its own failures, so a bad server.xml does not stop the workload check.
		analyzePMIData();
		analyzeWorkloadAnalysis();  
	}

	/**
	 * Six names, one per PMI_LEVEL constant, indexed by the constant's value.
	 */
	protected static final String[] pmiLevelNames={"Undefined",
												   "None",
												   "Basic",
												   "Extended",
												   "All",
												   "Custom"};

	/* Analyze the inital configuration values and determine what the
	 * initial settings should be for the workspace. */
	private void analyzePMIData() {
		boolean pmiEnabled=false;
		// Stays empty unless a PMIService with PMI enabled is found.
		String statisticSet="";
		// One flag per workspace index 0–13, in the order used by wkspaceNames and by the switch
		// in getColumnNamesforPMIModule.
		boolean[] pmiWorkspaceEnabled=new boolean[14];
		
		for(int i=0;i<14;i++) {
			pmiWorkspaceEnabled[i]=false;
		}
		
		try {
			// Get the PMI data, from the server.xml
			Repository repository=new RepositoryImpl(new StringBuffer().append(configRoot).append("config").toString(),
													 cellName,nodeName,serverName);
			// The same repository object is later passed to analyzeCustomPMILevel, so
			// pmi-config.xml is read from the same cell, node and server scope.
			Resource resource=repository.getConfigRoot().getResource(4,"server.xml");
			Server server=getServer(resource);
			EList serviceList=server.getServices();
			Iterator svcIt=serviceList.iterator();
			Service svc=null;
			// Every PMIService found produces its own enabled/disabled report. The flag array is
			// not cleared between services, so the flags build up across them.
			while(svcIt.hasNext()) {
				svc=(Service)svcIt.next();
				if(svc instanceof PMIService) {
					PMIService pmiSvc=(PMIService)svc;
					pmiEnabled=pmiSvc.isEnable();
					if(pmiEnabled) {
						msgProducer.produce(4,"MSG_APPSRV_PMI_ENABLED");
					} else {
						msgProducer.produce(4,"MSG_APPSRV_PMI_NOT_ENABLED");
					}
					if(pmiEnabled) {
						// If the statistic set is null, toUpperCase throws. The outer catch then
						// reports the failure, and no workspace lists are produced for this
						// service.
						statisticSet=pmiSvc.getStatisticSet();
						msgProducer.produce(4,"MSG_APPSRV_PMI_STATISTIC_LEVEL",
											new StringBuffer().append("\"").append(statisticSet.toUpperCase()).append("\"").toString());
						// Determine what the initial list of workspaces should contain.
						statisticSet=statisticSet.toUpperCase();
						// Given the index mapping in getColumnNamesforPMIModule, slots 1, 4, 5, 6,
						// 7 and 9 are EJB, servlet, thread pool, DB connection pool, J2C pool and
						// transaction.
						if(statisticSet.equals("BASIC")) {
							/*
							 * The Basic set consists of EJB, Servlet, Thread Pool,
							 * DB Connection Pool, J2C Pool, and Transaction workspaces.
							 */
							pmiWorkspaceEnabled[1]=true;
							pmiWorkspaceEnabled[4]=true;
							pmiWorkspaceEnabled[5]=true;
							pmiWorkspaceEnabled[6]=true;
							pmiWorkspaceEnabled[7]=true;
							pmiWorkspaceEnabled[9]=true;
						} else if(statisticSet.equals("EXTENDED")) {
							/*
							 * The Extended set includes all of the workspaces included in the Basic set
							 * plus Dynamic Cache Template, and WLM Server when not a base install.
							 */
							pmiWorkspaceEnabled[1]=true;
							pmiWorkspaceEnabled[4]=true;
							pmiWorkspaceEnabled[5]=true;
							pmiWorkspaceEnabled[6]=true;
							pmiWorkspaceEnabled[7]=true;
							pmiWorkspaceEnabled[9]=true;
							// Slot 11 is the dynamic cache template table, and slot 13 is WLM
							// server. WLM server is only added when the install is not a base
							// install.
							pmiWorkspaceEnabled[11]=true;
							if(!wasAnalyzer.isBaseInstall()) {
								pmiWorkspaceEnabled[13]=true;
							}
						} else if(statisticSet.equals("ALL")) {
							// ALL starts from every workspace and then removes the two WLM slots
							// (12 client, 13 server) for a base install.
							for(int i=0;i<14;i++) {
								pmiWorkspaceEnabled[i]=true;
							}
							// Workload management workspaces do not apply to a base install
							if(wasAnalyzer.isBaseInstall()) {
								pmiWorkspaceEnabled[13]=false;
								pmiWorkspaceEnabled[12]=false;
							}
						} else if(statisticSet.equals("CUSTOM")) {
							// The custom path writes directly into the same array, so whatever it
							// sets before any failure still shows up in the lists below.
							analyzeCustomPMILevel(repository,pmiWorkspaceEnabled);
						}
					}
					printPMIHeader();
					// The platform line separator puts each listed workspace on its own line under
					// the message text.
					String newLine=System.getProperty("line.separator");
					StringBuffer sBuff=new StringBuffer(256);
					// If nothing is enabled, an empty string is passed, so the message has no list
					// entries.
					for(int i=0;i<14;i++) {
						if(pmiWorkspaceEnabled[i]==true) {
							sBuff.append(newLine);
							sBuff.append("   - ").append(wkspaceNames[i]);
						}
					}
					msgProducer.produce(4,"MSG_PMI_WKSPACE_ENABLED",sBuff.toString());
					
					// The buffer is emptied and reused for the disabled list. Together the two
					// lists cover all 14 slots, with no slot in both.
					sBuff.setLength(0);
					for(int i=0;i<14;i++) {
						if(pmiWorkspaceEnabled[i]==false){
							sBuff.append(newLine);
							sBuff.append("   - ").append(wkspaceNames[i]);
						}
					}
					msgProducer.produce(4,"MSG_PMI_WKSPACE_DISABLED",sBuff.toString());
				}
			}
		} catch (Exception ex) {
			// Any exception from the repository lookup, the casts or the message producer ends the
			// PMI analysis here. Messages already produced for earlier services stay as they are.
			msgProducer.produce(2,"MSG_GLOBAL_SECURITY_CANNOT_DETERMINE",
						        ex.getMessage());
		}
	}
	
	/**
	 * Returns the Servant process definition if one exists, otherwise the last element in the
	 * list. For [Control, Servant] the loop breaks on Servant with i=1. For three elements with no
	 * Servant it returns the third with i=3, and the count above 1 triggers the warning. When the
	 * list is missing or empty, it falls back to the server's single process definition. A
	 * non-JavaProcessDef element throws ClassCastException to the caller.
	 */
	protected JavaProcessDef getProcessDefinitionElement(Server server) {
		EList procDefList=server.getProcessDefinitions();
		JavaProcessDef procDef=null;
		// Both null and empty count as no list, so the single-definition accessor is used.
		if((procDefList!=null) && (!procDefList.isEmpty())) {
			Iterator procIt=procDefList.iterator();
			String processType=null;
			int i=0;

			/* 
			 * Could potentially be more than one. Prefer the Servant process definition.
			 */
			while(procIt.hasNext()) {
				procDef=(JavaProcessDef)procIt.next();
				processType=procDef.getProcessType();
				if((processType!=null) && (processType.equals("Servant"))) {
					break;
				}
				++i;
			}
			if(i>1) {
				msgProducer.produce(3,
									"MSG_MULTIPLE_PROCDEF_ELEMENTS");
			}
		} else {
			// This may return null if the server also has no single process definition.
			procDef=(JavaProcessDef)server.getProcessDefinition();
		}
		return procDef;
	}

	/**
	 * Walks the PMI module tree in pmi-config.xml and sets workspace flags in the caller's array.
	 * A module counts as enabled when its enable string is non-null and not blank after trimming.
	 * Each top-level content object must be a PMIModule, or the cast throws and the catch ends the
	 * walk. Flags are mostly only raised, never cleared; the transaction slot is the exception.
	 * Whatever is already in the array before the call is kept.
	 */
	private void analyzeCustomPMILevel(Repository repository,boolean[] wkspaceEnabled) {
				
		try {
			Resource resource=repository.getConfigRoot().getResource(4,"pmi-config.xml");
			List resContents=resource.getContents();
			for(int i=0;i<resContents.size();i++) {
				PMIModule module=(PMIModule)resContents.get(i);
				// Each child's module name chooses a branch. Names that match no branch are
				// skipped without any message.
				EList moduleList=module.getPmimodules();
				Iterator it=moduleList.iterator();
			
				while(it.hasNext()) {
					PMIModule pmiModule=(PMIModule)it.next();
					String moduleName=pmiModule.getModuleName();
					String enableList=pmiModule.getEnable();
					// EJB container workspace is enabled if the bean module is enabled.
					if(moduleName.equals("beanModule")) {
						// Slot 0 is the EJB container level and depends only on the bean module's
						// own enable string.
						if(enableList!=null && enableList.trim().length()>0) {
							wkspaceEnabled[0]=true;
						}
					
						// The tree nests as bean module → EJB jar → EJB type → bean → method.
						// Bean-level settings raise slot 1, and method-level settings raise slot
						// 2.
						EList ejbJarList=pmiModule.getPmimodules();
						Iterator jarIt=ejbJarList.iterator();
						while(jarIt.hasNext()) {
							PMIModule ejbJar=(PMIModule)jarIt.next();
							EList ejbTypeList=ejbJar.getPmimodules();
							Iterator ejbTypeIt=ejbTypeList.iterator();
							while(ejbTypeIt.hasNext()) {
								PMIModule ejbType=(PMIModule)ejbTypeIt.next();
								EList ejbList=ejbType.getPmimodules();
								Iterator ejbIt=ejbList.iterator();
								while(ejbIt.hasNext()) {
									PMIModule ejb=(PMIModule)ejbIt.next();
									enableList=ejb.getEnable();
									if(enableList!=null && enableList.trim().length()>0){
										wkspaceEnabled[1]=true;
									}
									
									EList methodList=ejb.getPmimodules();
									Iterator methodIt=methodList.iterator();
									while(methodIt.hasNext()){
										PMIModule method=(PMIModule)methodIt.next();
										enableList=method.getEnable();
										// This is a substring test on the whole enable string, not
										// a per-token test. So "4,52" matches, and so does any
										// longer token containing one of these digit pairs.
										if(enableList!=null &&
										   (enableList.indexOf("51")!=-1 ||
										    enableList.indexOf("52")!=-1 ||
										    enableList.indexOf("53")!=-1)) {
											wkspaceEnabled[2]=true;
										}
									}
								}
							}
						}
					} else if(moduleName.equals("webAppModule")) {
						// The tree nests as web app module → web app → servlet module → servlet. A
						// web app's own enable string raises slot 3, and any servlet's enable
						// string raises slot 4.
						EList webAppList=pmiModule.getPmimodules();
						Iterator webAppIt=webAppList.iterator();
						while(webAppIt.hasNext()) {
							PMIModule webApp=(PMIModule)webAppIt.next();
							enableList=webApp.getEnable();
							if(enableList!=null && enableList.trim().length()>0) {
								wkspaceEnabled[3]=true;
							}
							EList servletModuleList=webApp.getPmimodules();
							Iterator srvModIt=servletModuleList.iterator();
							while(srvModIt.hasNext()) {
								PMIModule srvMod=(PMIModule)srvModIt.next();
								EList servletList=srvMod.getPmimodules();
								Iterator srvIt=servletList.iterator();
								while(srvIt.hasNext()) {
									PMIModule servlet=(PMIModule)srvIt.next();
									enableList=servlet.getEnable();
									if(enableList!=null && enableList.trim().length()>0) {
										wkspaceEnabled[4]=true;
									}
								}
							}
						}
					} else if (moduleName.equals("threadPoolModule")) {
						EList threadList=pmiModule.getPmimodules();
						Iterator threadIt=threadList.iterator();
						while(threadIt.hasNext()) {
							PMIModule thread=(PMIModule)threadIt.next();
							enableList=thread.getEnable();
							// Using |= means that once one thread pool is enabled, later disabled
							// pools cannot clear slot 5.
							wkspaceEnabled[5]|=(enableList!=null && enableList.trim().length()>0);
						}
					} else if (moduleName.equals("connectionPoolModule")) {
						EList providerList=pmiModule.getPmimodules();
						Iterator provIt=providerList.iterator();
						while(provIt.hasNext()) {
							PMIModule provider=(PMIModule)provIt.next();
							EList dsList=provider.getPmimodules();
							Iterator dsIt=dsList.iterator();
							while(dsIt.hasNext()) {
								PMIModule datasource=(PMIModule)dsIt.next();
								enableList=datasource.getEnable();
								// Data sources sit two levels down, under their JDBC provider. Any
								// enabled data source sets slot 6.
								wkspaceEnabled[6]|=(enableList!=null && enableList.trim().length()>0);
							}
						}
					} else if (moduleName.equals("j2cModule")) {
						EList raList=pmiModule.getPmimodules();
						Iterator raIt=raList.iterator();
						while(raIt.hasNext()) {
							PMIModule ra=(PMIModule)raIt.next();
							EList cfList=ra.getPmimodules();
							Iterator cfIt=cfList.iterator();
							while(cfIt.hasNext()) {
								PMIModule cf=(PMIModule)cfIt.next();
								enableList=cf.getEnable();
								// Connection factories sit under their resource adapter. Any
								// enabled factory sets slot 7.
								wkspaceEnabled[7]|=(enableList!=null && enableList.trim().length()>0);
							}
						}
					} else if (moduleName.equals("servletSessionsModule")) {
						EList webAppList=pmiModule.getPmimodules();
						Iterator webAppIt=webAppList.iterator();
						while(webAppIt.hasNext()) {
							PMIModule webApp=(PMIModule)webAppIt.next();
							enableList=webApp.getEnable();
							// Slot 8 is the session table. It is set by any web app under the
							// sessions module that has an enable string.
							wkspaceEnabled[8]|=(enableList!=null && enableList.trim().length()>0);
						}
					} else if (moduleName.equals("transactionModule")) {
						enableList=pmiModule.getEnable();
						// This is a plain assignment, not |=. If more than one transactionModule
						// is walked, the last one decides slot 9, and a blank one can clear it.
						wkspaceEnabled[9]=(enableList!=null && enableList.trim().length()>0);
					} else if (moduleName.equals("cacheModule")) {
						enableList=pmiModule.getEnable();
						// If any of the 2 bit values are on, turn on the workslet
						if(enableList!=null && enableList.trim().length()>0){
							// Tokens are split on commas only and compared exactly. So "1,5" turns
							// on slot 10, but " 1" with a leading space does not.
							StringTokenizer tok=new StringTokenizer(enableList,",");
							while(tok.hasMoreTokens()) {
								String value=tok.nextToken();
								if(value.equals("1") || value.equals("2")) {
									wkspaceEnabled[10]=true;
								}
							}
						}
						EList cacheTypeList=pmiModule.getPmimodules();
						Iterator cacheTypeIt=cacheTypeList.iterator();
						while(cacheTypeIt.hasNext()) {
							PMIModule cacheType=(PMIModule)cacheTypeIt.next();
							String cacheTypeName=cacheType.getModuleName();
							// Only the servlet cache type is checked, and any other cache type
							// name is ignored. A null enable string skips that cache entry.
							if(cacheTypeName.equals("cacheModule.servlet")) {
								EList srvCacheList=cacheType.getPmimodules();
								Iterator srvIt=srvCacheList.iterator();
								while(srvIt.hasNext()){
									PMIModule cache=(PMIModule)srvIt.next();
									enableList=cache.getEnable();
									if(enableList==null) {
										continue;
									}
									StringTokenizer tok=new StringTokenizer(enableList,",");
									while(tok.hasMoreTokens()) {
										String value=tok.nextToken();
										// Any level above 2 will enable the Servlet Caching/Replication workspaces
										if(!value.equals("1") && !value.equals("2")){
											wkspaceEnabled[11]=true;
										}
									}
								}
							}
						}
					} else if (moduleName.equals("wlmModule") && (!wasAnalyzer.isBaseInstall())){
						EList moduleTypeList=pmiModule.getPmimodules();
						Iterator typeIt=moduleTypeList.iterator();
						while(typeIt.hasNext()){
							PMIModule type=(PMIModule)typeIt.next();
							enableList=type.getEnable();
							if(enableList!=null && enableList.trim().length()>0) {
								// Only the exact child names "wlmModule.client" (slot 12) and
								// "wlmModule.server" (slot 13) are recognised. Other enabled WLM
								// children set nothing.
								if(type.getModuleName().equals("wlmModule.client")){
									wkspaceEnabled[12]=true;
								} else if(type.getModuleName().equals("wlmModule.server")) {
									wkspaceEnabled[13]=true;
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Keep the workspace settings determined so far
		}
	}
	
	/* Column names, grouped per statistic set, for the given workspace index. */
	private String[][] getColumnNamesforPMIModule(int pmiModule){
		String[][] retColNames=null; 
		String[][] ejbContainerNames={new String[0],
								new String[0],
								{"Total Method Invocations",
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
						        {"Average Create Time",
								 "Average Remove Time"},
						        {"Average Method Response Time",
								 "Total Average Concurrent Active",
								 "Total Concurrent Live",
								 "Total Active Methods"},
						        new String[0]};

		String[][] ejbNames={new String[0],
								  new String[0],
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
								  {"Average Number of Object Discarded",
								   "Average Number of Objects in the Bean Object Pool",
								   "Average Create Time",
								   "Average Remove Time"},
								  {"Average Number of Active Bean Instances",
								   "Average Number of Live Bean Instances",
								   "Average Method Response Time",
								   "Average Number of Invocations Processed Concurrently",
								   "Total Method Invocations",
								   "Total Method Invocatoin Rate"},
								   new String[0]};

		String[][] ejbMethodNames={new String[0],
									   new String[0],
									   new String[0],
									   new String[0],
									   new String[0],
									   {"Times the Method Was Called",
										"Average Response Time",
									    "Call Rate"}};

		String[][] webAppNames={new String[0],
                                   new String[0],
                                   {"Total Requests",
                                   	"Errors",
                                   	"Servlet Exception Rate",
                                   	"Servlet Request Rate",
                                   	"Loaded Servlets",
                                   	"Reloaded Servlets"},
                                   {"Average Servlet Response Time"},
                                   {"Average Number of Concurrent Requests"},
                                   new String[0]};

		String[][] servletNames={new String[0],
									   {"Type"},
									   {"Total Requests",
										"Errors",
										"Servlet Exception Rate",
										"Servlet Request Rate"},
									   {"Average Servlet Response Time"},
									   {"Average Number of Concurrent Requests"},
										new String[0]};

		String[][] sessionNames={new String[0],
                                     new String[0],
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
                                     {"Average Session Lifetime",
                                      "External Read Time",
                                      "External Read Size",
                                      "External Write Time",
                                      "External Write Size",
                                      "Time Since Last Activated"},
                                     {"Average Concurrently Active Sessions"},
                                     {"Total Serializable Session Object Size",
                                      "Average Serializable Session Object Size",
                                      "Minimum Serializable Session Object Size",
                                      "Maximum Serializable Session Object Size"}};

		// This is the only table whose first group is not empty; it holds "Maximum Pool Size" at
		// position 0.
		String[][] dbConnPoolNames={{"Maximum Pool Size"},
											new String[0],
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
												new String[0]};

		String[][] txnDataNames={new String[0],
									   new String[0],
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
											new String[0],
											new String[0]};

		String[][] threadPoolNames={new String[0],
										  new String[0],
										  {"Thread Creates",
										   "Thread Destroys"},
										  new String[0],
										  {"Active Threads",
                        	               "Percent Maxed"},
										  new String[0]};

		String[][] j2cPoolNames={new String[0],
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
									   new String[0]};

		String[][] dynaCacheNames={new String[0],
										 new String[0],
										 {"Maximum In-Memory Cache Entries",
										  "Current In-Memory Cache Entries",
										  "Total In-Memory and Disk Timouts",
										  "Total In-Memory and Disk Timout Rate"},
										 new String[0],
										 new String[0],
										 new String[0]};
		
		String[][] dynaCacheTemplateNames={new String[0],
												 new String[0],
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
												 new String[0],
												 new String[0],
												 new String[0]};

		// This table is returned for index 13, not 12. The order matches the flag slots, where
		// wlmModule.server sets slot 13.
		String[][] wlmServerNames={new String[0],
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
										   new String[0]};

		String[][] wlmClientNames={new String[0],
										   new String[0],
										   {"Outgoing Requests",
											"Outgoing Request Rate",
											"Client Cluster Updates",
											"Client Cluster Update Rate"},
										   {"Client Response Time"},
										   new String[0],
										   new String[0]};

		// The case numbers define the workspace index order that the flag array and wkspaceNames
		// follow. For example, 5 is thread pool and 8 is servlet sessions.
		switch(pmiModule){
			case 0:
				retColNames=ejbContainerNames;
				break;
			case 1:
				retColNames=ejbNames;
				break;
			case 2:
				retColNames=ejbMethodNames;
				break;
			case 3:
				retColNames=webAppNames;
				break;
			case 4:
				retColNames=servletNames;
				break;
			case 5:
				retColNames=threadPoolNames;
				break;
			case 6:
				retColNames=dbConnPoolNames;
				break;
			case 7:
				retColNames=j2cPoolNames;
				break;
			case 8:
				retColNames=sessionNames;
				break;
			case 9:
				retColNames=txnDataNames;
				break;
			case 10:
				retColNames=dynaCacheNames;
				break;
			case 11:
				retColNames=dynaCacheTemplateNames;
				break;
			case 12:
				retColNames=wlmClientNames;
				break;
			case 13:
				retColNames=wlmServerNames;
				break;
		}
		return retColNames;
	}


}
