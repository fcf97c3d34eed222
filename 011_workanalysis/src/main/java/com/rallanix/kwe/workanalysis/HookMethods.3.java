/*
 * Static entry and exit hooks that instrumented methods call into, each turning a call into an
 * InstrumentedMethodEntry on the current thread's InstrumentedStack via methodEntry or the
 * Collector, and later closing it with methodExit. Entry hooks stash call-specific data in the
 * entry's Token and Token2 so that the matching exit hook, which reads the stack's top entry, can
 * build its report; an exit must therefore follow its own entry on the same thread. Most entry
 * hooks return true only when an entry was produced, and pass any Throwable to handleHookException
 * or exceptionThrown instead of letting it leave the hook. CICS gateway hooks read gateway and
 * request objects purely through reflection, and user workload and delay hooks resolve their
 * definitions from the main parsed control file.
 */
package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import com.rallanix.kwe.controlfileparser.UserDelay;
import com.rallanix.kwe.controlfileparser.UserWorkload;
import com.rallanix.kwe.instrument.ClassLoaderHook;
import com.rallanix.kwe.instrument.CodeInstrumenterResult;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

/**
 * Entry points called by the instrumented methods
 */
public abstract class HookMethods
		{
			
			/**
			 * The SQL text is passed to methodEntry as the argument string and also kept in
			 * Token2, so it stays available to whatever later reads this entry. Returns false when
			 * methodEntry yields no entry or when it throws.
			 */
			public static boolean sqlConnectionCallEntry(Thread _TheThread, int _MethodType,String _ClassName, String _MethodName, 
					String _Parms, Object _Obj, java.lang.String _sql)
			{
				InstrumentedMethodEntry IEntry=null;
				try
				{
					IEntry =methodEntry(_TheThread, _MethodType,_ClassName, _MethodName, _Parms, _Obj,_sql,null);
					
					if (IEntry !=null) IEntry.Token2=_sql;
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
				return (IEntry !=null);
			}	
			
			/**
			 * Same flow as sqlConnectionCallEntry: the statement being prepared is both the
			 * argument string and Token2.
			 */
			public static boolean sqlConnectionPrepareEntry(Thread _TheThread, int _MethodType,String _ClassName, String _MethodName, 
					String _Parms, Object _Obj, java.lang.String _sql)
			{
				InstrumentedMethodEntry IEntry=null;
				try
				{
					IEntry =methodEntry(_TheThread, _MethodType,_ClassName, _MethodName, _Parms, _Obj,_sql,null);
					
					if (IEntry !=null) IEntry.Token2=_sql;
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
				return (IEntry !=null);
			}	
			
			public static boolean ibmConnMgrGetIBMConnectionEntry(Thread _TheThread, int _MethodType,String _ClassName, String _MethodName, 
					String _Parms, Object _Obj, java.lang.Object _IBMConnSpec)
			{
				InstrumentedMethodEntry IEntry=null;
				try
				{
					// A null connection spec is reported with the LC_NULL text instead of null,
					// while Token2 still receives the raw object, which may be null.
					String ArgumentString=Texts.getString("LC_NULL");
					if (_IBMConnSpec!=null) ArgumentString= Collector.getStringForObject(_IBMConnSpec);
					IEntry =methodEntry(_TheThread, _MethodType,_ClassName, _MethodName, _Parms, _Obj,ArgumentString,null);
					
					if (IEntry !=null) IEntry.Token2=_IBMConnSpec;
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
				return (IEntry !=null);
			}	
			
			
			
			public static boolean ibmConnMgrReleaseIBMConnectionEntry(Thread _TheThread, int _MethodType,String _ClassName, String _MethodName, 
					String _Parms, Object _Obj, java.lang.Object _IBMConnection)
			{
				InstrumentedMethodEntry IEntry=null;
				try
				{
					// As in ibmConnMgrGetIBMConnectionEntry, the readable form goes to methodEntry
					// and the raw connection object to Token2.
					String ArgumentString=Texts.getString("LC_NULL");
					if (_IBMConnection!=null) ArgumentString= Collector.getStringForObject(_IBMConnection);
					IEntry =methodEntry(_TheThread, _MethodType,_ClassName, _MethodName, _Parms, _Obj,ArgumentString,null);
					
					if (IEntry !=null) IEntry.Token2=_IBMConnection;
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
				return (IEntry !=null);
			}	
			
			public static boolean staticMethodEntry(Thread _TheThread, int _MethodType,String _ClassName, String _MethodName,
					String _Parms) {
				InstrumentedMethodEntry IEntry = null;
				boolean bIEntry=false;
				// 301 = user delay
				if (_MethodType == 301)
				{
					bIEntry=UserDelayEntry(_TheThread, _MethodType,_ClassName, _MethodName,
							_Parms, null,null);
				}
				else
				{
				try
				{
					IEntry =methodEntry(_TheThread, _MethodType,_ClassName, _MethodName, _Parms, null);
					if (IEntry !=null) bIEntry=true;
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
				}				
				return bIEntry;				
			}
			
			public static boolean sqlResultSetMethodEntry(Thread _TheThread, int _MethodType,String _ClassName, String _MethodName, 
					String _Parms, Object _Obj)
			{
				
				
				InstrumentedMethodEntry IEntry=null;
				try
				{
					if (Collector.LoggingEnabled) Collector.writeToLog("sqlResultSetMethodEntry entered");
					// Uses methodEntryForceTimings rather than methodEntry, then clears the
					// new-delay-event flag on the resulting entry.
					IEntry =methodEntryForceTimings(_TheThread, _MethodType,_ClassName, _MethodName, _Parms, _Obj);
					if (IEntry !=null) IEntry.setNewDelayEvent(false);
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
				if (Collector.LoggingEnabled) Collector.writeToLog("sqlResultSetMethodEntry exited");
				return (IEntry !=null);
			}		 
			
			/**
			 * Instruments a class that is being defined by a JSP class loader
			 * and returns the (possibly instrumented) class image.
			 */
			public static byte[] jspLoaderDefClassMethodEntry(Thread _TheThread, int _MethodType,String _ClassName, String _MethodName, 
					String _Parms, Object _Obj,String _ClassNameBeingLoaded, byte [] _OriginalClassImage)
			{
				InstrumentedMethodEntry IEntry=null;
				
				try
				{
					IEntry =methodEntry(_TheThread, _MethodType,_ClassName, _MethodName, _Parms, _Obj);
					// Without an entry no instrumentation is attempted, and null is returned in
					// place of the class image.
					if (IEntry ==null)
					{
						return null;
					}
					// _Obj is cast to ClassLoader, so the instrumented method must belong to a
					// ClassLoader; a failing cast lands in the catch.
					ClassLoader classLoader=(ClassLoader) _Obj;
					final ClassLoaderHook hook=ClassLoaderHook.getClassLoaderHook(true);
					final CodeInstrumenterResult result = hook.instrumentClass(_ClassNameBeingLoaded, _OriginalClassImage, true,classLoader);		
					// The instrumenter's result is kept in Token2 because
					// jspLoaderDefClassMethodExit needs it to register the class once it has been
					// defined.
					_OriginalClassImage = result.ByteCode;
					IEntry.Token2 =result;
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
				// If instrumentClass throws, the original image is returned unchanged, because the
				// assignment above never ran.
				return _OriginalClassImage;
			}	
			
			public static void jspLoaderDefClassMethodExit(Object _ReturnClass)
			{
				
				InstrumentedMethodEntry IEntry=null;
				try
				{
					// methodExit returns the entry produced by jspLoaderDefClassMethodEntry, whose
					// Token2 carries the CodeInstrumenterResult; the exit is recorded even when no
					// class came back.
					IEntry =methodExit(null,0,"","");
					if (_ReturnClass ==null)
					{
						return;
					}
					CodeInstrumenterResult resultExp =(CodeInstrumenterResult)IEntry.Token2; 
					Class DefinedClass=(Class)_ReturnClass;
					
					// Only images the instrumenter actually changed are registered with the
					// collector, keyed by the defined class name and the instrumenter's class
					// index.
					if (resultExp !=null && resultExp.isClassInstrumented())
					{
						
						Collector.getCollector().defineInstrumentedClass(DefinedClass.getName(),DefinedClass,resultExp.getClassIndex(), resultExp);
					}
					
					
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
			}	
			
			
			public static boolean jndiInitialContextLookupEntry(Thread _TheThread, int _MethodType,String _ClassName, String _MethodName, 
					String _Parms, Object _Obj, java.lang.Object _NameToLookup)
			{
								
				InstrumentedMethodEntry IEntry=null;
				try
				{
					if (Collector.LoggingEnabled) Collector.writeToLog("jndiInitialContextLookupEntry entered");
					String ArgumentString=Texts.getString("LC_NULL");
					if (_NameToLookup!=null)
					{
						ArgumentString= Collector.getStringForObject(_NameToLookup);
						if (Collector.LoggingEnabled) Collector.writeToLog("_NameToLookup: " +ArgumentString);
					}
					IEntry =methodEntry(_TheThread, _MethodType,_ClassName, _MethodName, _Parms, _Obj,ArgumentString,null);
					
					if (IEntry !=null) 
					{
						// Token keeps the lookup name only when it is a String; any other name
						// object leaves Token null.
						if (_NameToLookup instanceof String)
							IEntry.Token=_NameToLookup;
						else
							IEntry.Token=null;					
					}
					// This stack adjustment runs whether or not an entry was produced: if the
					// thread has a stack, its SQL method depth is raised by 3 and its JDBC context
					// cleared.
					Collector theCollector = Collector.getCollector();
					InstrumentedStack IStack = theCollector.findStackForThisThread(_TheThread);
					if (IStack !=null) 
					{
						IStack.incrementSqlMethodDepth((short)3);
						IStack.clearJDBCContext();
					}
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
				if (Collector.LoggingEnabled) Collector.writeToLog("jndiInitialContextLookupEntry exited");
				return (IEntry !=null);
			}	
			
			
			public static boolean ctgOpenEntry(Thread _TheThread, int _MethodType,String _ClassName, String _MethodName, 
					String _Parms, Object _Obj)
			{
				InstrumentedMethodEntry IMEntry=null;
				String address;
				String url=null;
				
				try
				{	
					Collector theCollector = Collector.getCollector();
					InstrumentedStack ThisStack = theCollector.findStackForThisThread(_TheThread);
					
					// Calls the Collector directly with the thread's stack and with no argument
					// string, delay definition or arguments.
					IMEntry = theCollector.methodEntry(_TheThread, _MethodType,_ClassName, _MethodName, _Parms, _Obj,ThisStack,null,false,null,false, null);
					if (IMEntry !=null)
					{
						// The address and URL are read through public no-argument getURL and
						// getAddress methods, so _Obj must expose both; a missing method throws
						// into the catch.
						Class javagateway = _Obj.getClass(); 
						Method getUrlMethod = javagateway.getMethod("getURL",null);
						Method getAddrMethod = javagateway.getMethod("getAddress",null);

						address= (String) getAddrMethod.invoke(_Obj,null);
						url = (String) getUrlMethod.invoke(_Obj,null);
						
						// Token prefers a non-empty address and falls back to a non-empty URL; if
						// both are empty it is left as methodEntry set it.
						if (address !=null && address.length() > 0)
						{
							IMEntry.Token=address;
						}
						else if (url != null && url.length() > 0)
						{
							IMEntry.Token = url;
						}
					}
				}
				catch (Throwable _Ex) {					
					// Failures, reflection errors included, are reported through exceptionThrown
					// with code 320 rather than handleHookException.
					exceptionThrown(_Ex, 320, null);
				} 
					
			
				return (IMEntry !=null);			
			}
			
			public static void ctgOpenExit(Object _Obj) {

				String token=null;
				try
				{
					Collector TheCollector = Collector.getCollector();
					InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();		
					// The token stored by ctgOpenEntry must be read from the top entry before
					// methodExit runs, because it is passed into methodExit with type 46.
					InstrumentedMethodEntry IMEntry = CurrentStack.getTopEntry();
					token = (String) IMEntry.Token;
					methodExit(_Obj,46,token,"");
				}
				catch(Throwable _Ex)
				{
					exceptionThrown(_Ex, 320, null);
				}
			
			}
				
			
			public static boolean ctgFlowEntry(
					Thread _TheThread,
					int _MethodType,
					String _ClassName,
					String _MethodName, String _Parms, 
							Object _Obj,Object _req){
				// commarea starts as a zeroed 128-byte buffer and is replaced only when an ECI
				// request has a positive commarea length, so the plugin may receive this zeroed
				// buffer.
				byte[] commarea = new byte[128];
				InstrumentedMethodEntry IMEntry = null;
				// parent becomes the class name of the stack's top entry, read before methodEntry
				// is called, and stays empty when there is none; the delay plugin receives it.
				String parent = "";
				try
				{
                        if (Collector.LoggingEnabled) Collector.writeToLog("CtgFlowEntry(" + _Obj.toString() + " " + _req.toString());

						Collector theCollector = Collector.getCollector();
						
						CtgData ctgData =new CtgData();

						Class javagateway = _Obj.getClass(); 
						

						Method getUrlMethod = javagateway.getMethod("getURL",null);
						Method getAddrMethod = javagateway.getMethod("getAddress",null);
						Method getPortMethod = javagateway.getMethod("getPort",null);
						

						// An empty argument array is equivalent to null for a no-argument
						// reflective invoke.
						Object v[] = new Object[0];
						String address = (String) getAddrMethod.invoke(_Obj,v);
						
						String url = (String) getUrlMethod.invoke(_Obj,v);
						// getPort must return an Integer; its text becomes the gateway port, which
						// ctgFlowExit later blanks if it is 0.
						Integer port = (Integer) getPortMethod.invoke(_Obj,v);
						ctgData.gateway =_Obj;
						ctgData.gatewayHost = address;
						ctgData.gatewayPort = port.toString();
						ctgData.url =url;

						InstrumentedStack ThisStack = theCollector.findStackForThisThread(_TheThread);
						InstrumentedMethodEntry TopEntry = ThisStack.getTopEntry();
						if (TopEntry == null) {
                            if (Collector.LoggingEnabled) {
                                Collector.writeToLog("CtgFlowEntry: TopEntry is null");
                                System.out.println(ThisStack.toString());
                            }
                        }
						else 
							parent = TopEntry.ClassName;
						
						// The request's toString is passed as the argument string, and the
						// thread's stack is reused.
						IMEntry = theCollector.methodEntry(_TheThread, _MethodType,_ClassName, _MethodName, _Parms, _Obj,ThisStack, _req.toString(),false,null,true, null);
						if (IMEntry !=null)
						{
							Class reqClass = _req.getClass();
							String reqClassName = reqClass.getName();
							if (Collector.LoggingEnabled)
							{								
								String DebugMessage="ctgFlowEntry has been called. IMEntry="+IMEntry.toString() + " _req=" + _req.toString()+" _Obj = "+ _Obj;
								Collector.writeToLog(DebugMessage);				
							}		
							// Token holds the gateway's Class object, while Token2 receives the
							// CtgData built below only for ECI, EPI and ESI requests; other
							// request classes leave Token2 unset.
							IMEntry.Token=javagateway;
							if (reqClassName.equals("com.ibm.ctg.client.ECIRequest")){
								ctgData.requestType = "ECI";

								Field listField = reqClass.getField("CICS_EciListSystems");
								Field callTypeField = reqClass.getField("Call_Type");
								Field serverField = reqClass.getField("Server");
								Field programField = reqClass.getField("Program");
								Field commareaField = reqClass.getField("Commarea");
								Field commLenField = reqClass.getField("Commarea_Length");
								
								
								String server = (String) serverField.get(_req);
								if (server != null)
									ctgData.cicsServer = server;
								else
									ctgData.cicsServer = "";
								
								int listSystems = listField.getInt(_req);
								int Call_Type = callTypeField.getInt(_req);
								// An ECI request whose Call_Type equals its own
								// CICS_EciListSystems value is labelled as a list-systems call and
								// skips the program, commarea and plugin steps.
								if (Call_Type == listSystems){
									ctgData.minorDelay = "ECI ListSystems";
								}
								else {
									ctgData.callType = "flow";
								
								int commLen= commLenField.getInt(_req);
									
									 String program = (String)programField.get(_req);
									 if (commLen > 0){
										 commarea = (byte[])commareaField.get(_req);
										 ctgData.commarea = commarea;
									 }
										
										// The CTG delay plugin is set up lazily on first need; if
										// setup leaves it null, minorDelay stays null and becomes
										// a blank below.
										if (theCollector.ctgDelayPlugin == null)
											theCollector.setCtgDelayPlugin();
										if (theCollector.ctgDelayPlugin != null) {
											// call the plugin to read the commarea for
											// this call
											try 
											{
												ctgData.minorDelay = theCollector.ctgDelayPlugin.getMinorDelay(
														parent, 
														server, program, 
														commarea, commLen);
											}
											catch(Throwable _Ex)
											{
												// A failing plugin is logged and reported as message
												// 100 but does not abort the hook; minorDelay then
												// stays null and is blanked below.
												if (Collector.LoggingEnabledExceptions)
												{
													Collector.writeToLog("Exception " + Collector.getStringForObject(_Ex) + " caught in HookMethods.ctgFlowEntry");
													Collector.printStackTraceToLog(_Ex);
												}
												LogMessageWriter.getLogMessageWriter().writeMessage(100, new String[]{Collector.getStringForObject(_Ex)});
											}
										}									
							}							
								// The ECI minor delay is capped: a 200-character value is cut to
								// its first 127 characters, a value of exactly 128 is kept, and
								// null becomes a single space.
								if (ctgData.minorDelay != null){
									int len = ctgData.minorDelay.length();								
									if (len > 128) ctgData.minorDelay = ctgData.minorDelay.substring(0, 127);
								}
								else {									
										ctgData.minorDelay = " ";								
								}
								
								IMEntry.Token2 = ctgData;
								if (Collector.LoggingEnabled) 
						            Collector.writeToLog("ctgFlowEntry() ECI request. Gateway = " +
						            		address + " URL = " + url);
								
							}else if (reqClassName.equals("com.ibm.ctg.client.EPIRequest")){
								if (Collector.LoggingEnabled) 
						            Collector.writeToLog("ctgFlowEntry() EPI request. Gateway = " +
						            		address + " URL = " + url);
								
								ctgData.requestType = "EPI";
								Field serverField = reqClass.getField("Server");																
								Field transidField = reqClass.getField("Transid");
								
								
								ctgData.cicsServer = (String) serverField.get(_req);
								ctgData.transid = (String) transidField.get(_req);
								// The EPI minor delay is the request type and the transaction id,
								// so transid ABCD gives "EPI ABCD".
								ctgData.minorDelay = ctgData.requestType +
								  " " + ctgData.transid;
								IMEntry.Token2 = ctgData;
							}else if (reqClassName.equals("com.ibm.ctg.client.ESIRequest")){
								ctgData.requestType = "ESI";

								Class[] args = new Class[0];
								// ESI requests expose the server through a getServer method
								// instead of a public field.
								Method getServerMethod = reqClass.getMethod("getServer",args);
								
								ctgData.cicsServer = (String) getServerMethod.invoke(_req, v);

								ctgData.minorDelay = ctgData.requestType +
								  " " + ctgData.cicsServer;
								IMEntry.Token2 = ctgData;	
							}
						}

				}
				catch(Throwable e)
				{
					Throwable _Ex= e;
					// The stack trace is printed to standard error, and an
					// InvocationTargetException is unwrapped so exceptionThrown with code 321 sees
					// the failure raised inside the gateway or request method.
					_Ex.printStackTrace();

					if (_Ex instanceof InvocationTargetException)
					{
						InvocationTargetException ITE = (InvocationTargetException) _Ex;
						if (ITE.getTargetException()!=null) _Ex = ITE.getTargetException();					 
					}
					
					exceptionThrown(_Ex, 321, null);										 

				}

				return (IMEntry !=null);			
			}
	
			public static void ctgFlowExit(Object _Obj) {
				String major = "";
				String minor = "";

				String address="";
				String port="";
			
				
				try
				{
					Collector TheCollector = Collector.getCollector();
					InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();		
					// The top entry is expected to be the one ctgFlowEntry created, with CtgData
					// in Token2; a missing or differently typed Token2 fails here and goes to
					// handleHookException.
					InstrumentedMethodEntry IMEntry = CurrentStack.getTopEntry();
					Object token = IMEntry.Token;		
					CtgData ctgData =(CtgData) IMEntry.Token2;
					if (Collector.LoggingEnabled)
					{								
						String DebugMessage="ctgFlowCallExit has been called. IMEntry="+IMEntry + " Token = "+token +" Token2 = " + ctgData;
						Collector.writeToLog(DebugMessage);				
					}
					
					if (ctgData.url != null)
					{
						StringTokenizer st = new StringTokenizer(ctgData.url,":");
						
						String protocol = st.nextToken();
						
						if (st.hasMoreTokens())
						{
							ctgData.gatewayHost = st.nextToken();
							if (ctgData.gatewayHost.startsWith("//"))
							{
								ctgData.gatewayHost = ctgData.gatewayHost.substring(2);
							}
						}
						if (st.hasMoreTokens())
						{
							ctgData.gatewayPort = st.nextToken();
							if (ctgData.gatewayPort.endsWith("/"))
							{
								ctgData.gatewayPort = ctgData.gatewayPort.substring(0,ctgData.gatewayPort.length()-1);
							}
						}
						if (ctgData.gatewayHost.endsWith("/"))
						{
							ctgData.gatewayHost = ctgData.gatewayHost.substring(0,ctgData.gatewayHost.length()-1);							
						}
						
						// For the local protocol the host is reported as the protocol name itself.
						if (protocol.equalsIgnoreCase("local"))
						{
							ctgData.gatewayHost = protocol;
						}
					}
					// A port of 0, as taken from getPort at entry, is shown as a single space.
					if (ctgData.gatewayPort.equals("0"))
						ctgData.gatewayPort = " ";
					// The major name joins host, port, CICS server and request type with commas,
					// for example gw,2006,SRV1,ECI; the minor name is the delay text built at
					// entry.
					major = ctgData.gatewayHost + "," + ctgData.gatewayPort + "," + 
							ctgData.cicsServer + "," +
							ctgData.requestType;
					minor = ctgData.minorDelay;
	
				// methodExit is given the stack already found, with type 47, before the request is
				// reported to the collector with the entry's TimeActive.
				methodExit(null, 47,major,minor,CurrentStack,false);			
				TheCollector.ctgRequestCompleted(ctgData,IMEntry.TimeActive);
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
			}
			
	
			public static boolean UserWorkloadEntry(Thread _TheThread,int _iUserWorkloadIndex, String _ClassName, String _MethodName, 
					String _MethodParms, Object _Obj,Object[] _Arguments)
			{
				InstrumentedMethodEntry IEntry=null;
				try
				{
					Collector theCollector = Collector.getCollector();
					InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
					// The entry is always made with method type 300; _iUserWorkloadIndex only
					// selects the control-file definition.
					IEntry =theCollector.methodEntry(_TheThread, 300,_ClassName, _MethodName, _MethodParms, _Obj,ThreadStack,"",false,null,false, _Arguments);
					if (_Obj !=null) IEntry.Token=_Obj;
					ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
					// An index with no definition leaves the workload untouched.
					UserWorkload oWorkload=ControlFile.getUserWorkloadAt(_iUserWorkloadIndex);
					if (oWorkload !=null) 
					{
						// The current workload is renamed to the definition's major and minor
						// names with type 45; when renaming returns false, a new workload is made
						// with those names instead.
						boolean rc = ThreadStack.RenameCurrentWorkload(45,oWorkload.getMajorName(),oWorkload.getMinorName(),_Obj,IEntry.Arguments);
						if (rc==false) ThreadStack.makeWorkload(45,_ClassName, _MethodName, 
								null,
								null,_Obj,IEntry.Arguments, _MethodParms, oWorkload.getMajorName(),oWorkload.getMinorName(),false);
					}
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
				return (IEntry !=null);
			}
		
			
			public static void UserWorkloadExit(Object _Obj)
			{
				// Closes the user workload with type 45; unlike the entry hooks, nothing is caught
				// here.
				methodExit(_Obj,45,null,null);
			}
			
			public static boolean UserDelayEntry(Thread _TheThread,int _iUserDelayIndex, String _ClassName, String _MethodName, 
					String _MethodParms, Object _Obj,Object[] _Arguments)
			{
				InstrumentedMethodEntry IEntry=null;
				try
				{
					Collector theCollector = Collector.getCollector();
					InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
					ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
					UserDelay oDelay=ControlFile.getUserDelayAt(_iUserDelayIndex);
					// A delay index with no control-file definition is logged, yet it is still
					// entered as type 301, only with a null delay definition.
					if (oDelay !=null) IEntry =theCollector.methodEntry(_TheThread, 301,_ClassName, _MethodName, _MethodParms, _Obj,ThreadStack,"",false,oDelay,false, _Arguments);
					else
					{
						if (Collector.LoggingEnabledExceptions) Collector.writeToLog("HookMethods.UserDelayEntry could not determine User Delay from Class: " + _ClassName + " and Method: "+_MethodName );
						IEntry =theCollector.methodEntry(_TheThread, 301,_ClassName, _MethodName, _MethodParms, _Obj,ThreadStack,"",false,null,false, _Arguments);					
					}
					if (_Obj !=null) IEntry.Token=_Obj;
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
				
				return (IEntry !=null);
			}
			
			public static void UserDelayExit(Object _Obj)
			{
				// Closes the user delay with type 49; nothing is caught here.
				methodExit(_Obj,49,null,null);
			}
			
			public static boolean sqlDataSourceGetConnectionEntry(Thread _TheThread, int _MethodType,String _ClassName, String _MethodName, 
					String _MethodParms, Object _Obj,Object[] _Arguments)
			{
				boolean bIEntry=false;
				try
				{
					if (Collector.LoggingEnabled) Collector.writeToLog("sqlDataSourceGetConnectionEntry entered. ClassName: " + _ClassName + " Method: " + _MethodName);
					// All the work is delegated to processSqlMethodEntry, with a short value of 0
					// as its second argument, and its result is returned directly.
					bIEntry =processSqlMethodEntry(_TheThread,(short)0,_MethodType,_ClassName, _MethodName, _MethodParms, _Obj,_Arguments);
					if (Collector.LoggingEnabled) Collector.writeToLog("sqlDataSourceGetConnectionEntry exited. ClassName: " + _ClassName + " Method: " + _MethodName);
				}
				catch(Throwable e)
				{
					handleHookException(e);
				}
				return bIEntry;
			}
			
		}
