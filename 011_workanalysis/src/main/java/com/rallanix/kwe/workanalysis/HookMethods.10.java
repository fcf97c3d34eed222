/*
 * Records the exit side of timed JCA and JTA calls for delay analysis. Each private process…Exit
 * method receives the intercepted objects and an InstrumentedStack, and looks up the current
 * thread's stack if none was passed. It then ends the delay through methodExit with a numeric code
 * and a major and minor name. The names come from wrapper objects that the Collector remembers
 * against intercepted objects, so a lookup only yields names once an earlier exit has registered a
 * wrapper. createManagedConnection creates the managed-connection wrappers, and
 * getLocalTransaction chains transactions to them. The JTA exits pass empty names, and their
 * public wrappers hand any Throwable to handleHookException.
 */
package com.rallanix.kwe.workanalysis;
import java.lang.reflect.Method;

/**
 * The class is abstract and every member is static, so callers use its static entry points and
 * never an instance.
 */
public abstract class HookMethods {

	
	/*
	 * ================================================================================
	 * D E L A Y   A N A L Y S I S   -   JCA
	 * ================================================================================
	 */


	/*
	 * ------------------------------------------------------------
	 * Exit of javax.resource.cci.Interaction.execute
	 * ------------------------------------------------------------
	 */
	private static void processJcaInteractionExecuteExit(Object _Interaction, 
		Object _InteractionSpec, 
		Object _Result,
		InstrumentedStack _Stack) {
		// Called when a CCI interaction is executed, as this has caused a possible I/O or delay, 
		// record the end of the activity
		Collector theCollector = Collector.getCollector();
		// A caller may pass null for the stack, in which case the current thread's stack is looked
		// up, so every exit is recorded against the thread running the hook.
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		// When duplicateMethodTypeOnStack(1) is true, the exit is recorded with code 0 and empty
		// names, and no logging, reflection or remembered-object lookup is done; the full analysis
		// runs only in the else branch.
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_Interaction,0,"","",_Stack,false); 	
		} else {
			// The names start empty so that methodExit still runs with empty major and minor names
			// when no remembered connection is found, rather than being skipped.
			String delayMajorName = "";
			String delayMinorName = "";
			RememberedJCAConnection remConn = null;
			Object connection = null;
			try {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. Interaction.Execute");
				}
				// The runtime class is needed both for the class-name test and for the reflective
				// getConnection call, because the interaction arrives typed only as Object.
				Class InteractionClass = _Interaction.getClass();
				String strInputClassName = InteractionClass.getName();
				if (Collector.LoggingEnabled) Collector.writeToLog("Interaction classname: " + strInputClassName);
				// The helper accessors run only for this one implementation class, found by exact
				// name, and their return values are not kept here.
				if (strInputClassName.equals("com.ibm.ws.rsadapter.cci.InteractionImpl")) {
					HookMethodHelpers.getNativeConnectionAccessor(_Interaction);
					HookMethodHelpers.getNativeConnection(_Interaction);				
					HookMethodHelpers.getDataAccessFunctionSet(_Interaction);
				}
				
				// If the interaction is not remembered yet, look up its connection and
				// remember the interaction against that connection's remembered object
				remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_Interaction);
				// On a miss, the connection is read reflectively and looked up in turn. If it is
				// known, the interaction is remembered against the same RememberedJCAConnection,
				// so the next execute on this interaction finds names in a single lookup.
				if (remConn==null){ 
					// getMethod throws NoSuchMethodException when there is no public no-argument
					// getConnection. That lands in the catch below, before methodExit is reached.
					Method getConnectionMethod = InteractionClass.getMethod("getConnection", null);
					connection = getConnectionMethod.invoke(_Interaction);
					// A null connection leaves remConn null, so the exit below is still recorded,
					// but with empty names.
					if (connection==null) {
						if (Collector.LoggingEnabled) Collector.writeToLog("processJcaInteractionExecuteExit Connection retrieval failed");
					} else {
						if (Collector.LoggingEnabled) Collector.writeToLog("Connection: " + connection.toString());
						// The cast throws ClassCastException if the connection was remembered with
						// a different wrapper type, and the catch handles it like any other
						// failure.
						remConn = (RememberedJCAConnection)theCollector.findRememberedObject(connection);
						if (remConn!=null){
							theCollector.rememberThis(_Interaction,remConn);
						}
					}
				}
			
				// Without a remembered connection both names stay empty, yet methodExit still
				// records code 52.
				if (remConn != null) {
					if (_InteractionSpec!=null) {
						// The spec's three getters are read by reflection only when its class name
						// matches, and their values feed the log alone, not the delay names.
						Class InteractionSpecClass = _InteractionSpec.getClass();
						String InteractionSpecName = InteractionSpecClass.getName();
						if (InteractionSpecName=="com.ibm.ws.rsadapter.cci.WSInteractionSpecImpl"){
							// It is one we understand, and which uses these accessor methods
							// so lets interrogate it
							Method getFunctionSetNameMethod = InteractionSpecClass.getMethod("getFunctionSetName", null);
							Method getFunctionNameMethod = InteractionSpecClass.getMethod("getFunctionName", null);
							Method getInteractionVerbMethod = InteractionSpecClass.getMethod("getInteractionVerb", null);	
							Object FunctionSetName = getFunctionSetNameMethod.invoke(_InteractionSpec);
							Object FunctionName = getFunctionNameMethod.invoke(_InteractionSpec);
							Object InteractionVerb = getInteractionVerbMethod.invoke(_InteractionSpec);
							if (Collector.LoggingEnabled) {
								Collector.writeToLog("InteractionSpec ........ " + InteractionSpecName);
								Collector.writeToLog("Function set name ...... " + FunctionSetName.toString());
								Collector.writeToLog("Function name .......... " + FunctionName.toString());
								Collector.writeToLog("Interaction verb ....... " + InteractionVerb.toString());
							}
						}							
					}
					// Both names come from the connection wrapper, and the minor name is requested
					// with the same code, 52, that is passed to methodExit.
					delayMajorName = remConn.getJcaDelayMajorName();
					delayMinorName = remConn.getJcaDelayMinorName(52);
				}
			
				// Exit the delay
				methodExit(_Result,52,delayMajorName,delayMinorName,_Stack,false); 
			} catch (Exception ex) {
				// Failures in reflection, casting or lookup end here and are logged only when
				// exception logging is on. Because methodExit sits inside the try, a failure
				// before it means no exit is recorded for this call.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("processJcaInteractionExecuteExit failed RememberedJCAConnection retrieval");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
		}	
	}

	/*
	 * ------------------------------------------------------------
	 * Exit of javax.resource.cci.LocalTransaction.begin
	 * ------------------------------------------------------------
	 */
	private static void processJcaLocalTransactionBeginExit(Object _LocalTransaction, InstrumentedStack _Stack) {
		// This begin exit shares the structure of the execute exit but has no reflection step:
		// names are found only if the transaction object itself was remembered against a
		// RememberedJCAConnection.
		Collector theCollector = Collector.getCollector();
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		// A duplicate method type on the stack short-circuits to a code 0 exit with empty names,
		// just as in the other exits.
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_LocalTransaction,0,"","",_Stack,false); 	
		} else {
			String delayMajorName = "";
			String delayMinorName = "";
			RememberedJCAConnection remConn = null;
			try {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. CCI LocalTransaction.begin");
				}
				// The lookup is keyed by the transaction object. An unknown transaction gives
				// null, and the delay is then recorded with code 53 and empty names.
				remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_LocalTransaction);
			
				if (remConn != null) {
					delayMajorName = remConn.getJcaDelayMajorName();
					delayMinorName = remConn.getJcaDelayMinorName(53);
				}
			
				// Exit the delay
				methodExit(_LocalTransaction,53,delayMajorName,delayMinorName,_Stack,false); 
			} catch (Exception ex) {
				// If the lookup or cast throws, only a log line is written and methodExit is not
				// reached for this call.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("jcaLocalTransactionBeginExit failed RememberedJCAConnection retrieval");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
		}
	}

	/*
	 * ------------------------------------------------------------
	 * Exit of javax.resource.cci.LocalTransaction.commit()
	 * ------------------------------------------------------------
	 */
	private static void processJcaLocalTransactionCommitExit(Object _LocalTransaction, InstrumentedStack _Stack) {
		// The commit exit follows the begin exit exactly, except that it uses code 54 for both the
		// minor name and methodExit.
		Collector theCollector = Collector.getCollector();
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_LocalTransaction,0,"","",_Stack,false); 	
		} else {
			String delayMajorName = "";
			String delayMinorName = "";
			RememberedJCAConnection remConn = null;
			try {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. CCI LocalTransaction.commit");
				}
				// A CCI transaction that was never remembered yields null here, and commit then
				// ends with empty names.
				remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_LocalTransaction);
			
				if (remConn != null) {
					delayMajorName = remConn.getJcaDelayMajorName();
					delayMinorName = remConn.getJcaDelayMinorName(54);
				}
			
				// Exit the delay
				methodExit(_LocalTransaction,54,delayMajorName,delayMinorName,_Stack,false); 
			} catch (Exception ex) {
				// Exceptions are swallowed after optional logging, so no exit is recorded when the
				// lookup fails.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("jcaLocalTransactionCommitExit failed RememberedJCAConnection retrieval");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
		}
	}

	/*
	 * ------------------------------------------------------------
	 * Exit of javax.resource.cci.LocalTransaction.rollback
	 * ------------------------------------------------------------
	 */
	private static void processJcaLocalTransactionRollbackExit(Object _LocalTransaction, InstrumentedStack _Stack) {
		// The rollback exit follows the same lookup-then-exit pattern, using code 55.
		Collector theCollector = Collector.getCollector();
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_LocalTransaction,0,"","",_Stack,false); 	
		} else {
			String delayMajorName = "";
			String delayMinorName = "";
			RememberedJCAConnection remConn = null;
			try {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. CCI LocalTransaction.rollback");
				}
				// The lookup goes directly on the transaction object, and a miss leaves both names
				// empty.
				remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_LocalTransaction);
			
				if (remConn != null) {
					delayMajorName = remConn.getJcaDelayMajorName();
					delayMinorName = remConn.getJcaDelayMinorName(55);
				}
			
				// Exit the delay
				methodExit(_LocalTransaction,55,delayMajorName,delayMinorName,_Stack,false); 
			} catch (Exception ex) {
				// As with begin and commit, a failure here means methodExit is not called for this
				// rollback.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("jcaLocalTransactionRollbackExit failed RememberedJCAConnection retrieval");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
		}
	}

	/*
	 * ------------------------------------------------------------
	 * Exit of 
	 * javax.resource.spi.ManagedConnectionFactory.createManagedConnection
	 * ------------------------------------------------------------
	 */
	private static void processJcaManagedConnectionFactoryCreateConnectionExit(Object _ManConnFactory, Object _ManConnection, Object _ConnRequestInfo, InstrumentedStack _Stack) {
		// Runs after a managed connection is created. It keeps success and failure counts on the
		// factory's wrapper and registers a wrapper for each new connection, so that later SPI
		// exits can name their delays.
		Collector theCollector = Collector.getCollector();
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		// On a duplicate method type, neither the counters nor the remembered objects are touched.
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_ManConnection,0,"","",_Stack,false); 	
		} else {
			String delayMajorName = "";
			String delayMinorName = "";
			String manConnFactoryDisplayName = "";
			RememberedJCAManagedConnectionFactory remManConnFact = null;
			try {					
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. ManagedConnectionFactory.CreateManagedConnection");
				}					
				// The result is held as Object and its class is logged before the cast, so a
				// remembered object of the wrong type shows in the log ahead of the
				// ClassCastException.
				Object objRemManConnFact = theCollector.findRememberedObject(_ManConnFactory);
			
				if (objRemManConnFact != null) {
					if (Collector.LoggingEnabled) {
						Collector.writeToLog("Remembered object classname: " + objRemManConnFact.getClass().getName());
					}
					remManConnFact = (RememberedJCAManagedConnectionFactory)objRemManConnFact;
				} 
			
				// The first time a factory is seen, its wrapper is created and remembered, so all
				// later creations from that factory share one wrapper, one display name and one
				// pair of counters.
				if (remManConnFact == null){ 
					// We have not seen this connection factory before
					// The connection factory does not have a remembered wrapper for it
					// Create a new remembered object and update the statistics
					remManConnFact = new RememberedJCAManagedConnectionFactory(_ManConnFactory);
					theCollector.rememberThis(_ManConnFactory,remManConnFact);
				}
				// If anything above threw, the display name stays empty, and the failure branch
				// below then records an empty major name.
				manConnFactoryDisplayName = remManConnFact.getDisplayName();
			
				// A null managed connection counts as a failed creation and any non-null one as a
				// success. Example: results of object, null, object leave the factory wrapper with
				// 2 succeeded and 1 failed.
				if (_ManConnection==null){
					remManConnFact.incrementFailedJCAOperationCount();
				} else {
					remManConnFact.incrementSucceededJCAOperationCount();
				}
			} catch (Exception ex) {
				// Failures in the counting step are only logged; the exit below sits outside this
				// try and still runs.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("processJcaManagedConnectionFactoryCreateConnectionExit failed connection count update");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
				
			// On failure, the exit carries the factory's display name as major name and an empty
			// minor name, and no managed-connection wrapper is created or looked up.
			if (_ManConnection==null){
				// JCA call failed.
				// It has incremented the Managed Connection Factory remembered failed 
				// connection count, but we do not want to do anything else
				methodExit(_ManConnection,57,manConnFactoryDisplayName,"",_Stack,false); 
			} else { 
				try {
					// A successful connection is looked up first, so a connection handed out again
					// keeps its existing wrapper instead of getting a new one.
					RememberedJCAManagedConnection remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_ManConnection);
				
					if (remManConn == null) {
						// Working with an object we have never seen before, so lets remember it
						remManConn = new RememberedJCAManagedConnection(_ManConnFactory,_ManConnection,_ConnRequestInfo,remManConnFact,_Stack);
						theCollector.rememberThis(_ManConnection,remManConn);
					} else {
						// A reused wrapper is left unchanged; only a log line notes the reuse and
						// which factory made the call.
						if (Collector.LoggingEnabled){
							Collector.writeToLog("RememberedJCAManagedConnection being reused by ConnectionFactory " + manConnFactoryDisplayName);
						}
					}
				
					// Both names are taken from the connection wrapper, with code 57 for the minor
					// name and for methodExit.
					delayMajorName = remManConn.getJcaDelayMajorName();
					delayMinorName = remManConn.getJcaDelayMinorName(57);
					
					// Exit from the analysis
					methodExit(_ManConnection,57,delayMajorName,delayMinorName,_Stack,false); 
				} catch (Exception ex) {
					// A failure while registering or naming the connection is only logged, and the
					// exit is then not recorded.
					if (Collector.LoggingEnabledExceptions) {
						Collector.writeToLog("jcaConnectionFactoryGetConnectionExit failed RememberedJCAConnection update");
						Collector.writeToLog(Collector.getStringForObject(ex));
					}				
				}
			}
		}
	}

	/*
	 * ------------------------------------------------------------
	 * Exit of javax.resource.spi.ManagedConnection.getLocalTransaction
	 * ------------------------------------------------------------
	 */
	private static void processJcaManagedConnectionGetLocalTransactionExit(Object _ManConn, Object _LocalTransaction, InstrumentedStack _Stack) {
	// analyse the delay
		Collector theCollector = Collector.getCollector();
		// This exit names the delay from the managed connection and links the returned local
		// transaction to that connection's wrapper, so that the SPI transaction exits can find
		// names.
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		// The duplicate check records the exit against the local transaction with code 0, not
		// against the managed connection.
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_LocalTransaction,0,"","",_Stack,false); 	
		} else {
			String delayMajorName = "";
			String delayMinorName = "";
			RememberedJCAManagedConnection remManConn = null;
			try {					
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. ManagedConnection.GetLocalTransaction");
				}					
				// The managed connection must already be remembered, normally by the
				// createManagedConnection exit; otherwise empty names are recorded and no link is
				// made.
				remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_ManConn);
			
				if (remManConn != null) {
					// We can reuse the remembered information for the managed connection previously seen
					delayMajorName = remManConn.getJcaDelayMajorName();
					delayMinorName = remManConn.getJcaDelayMinorName(63);
					// The link is made only for a non-null transaction and only when the
					// connection is known. A transaction from an unknown connection therefore
					// stays unremembered, and its begin, commit and rollback exits carry empty
					// names.
					if (_LocalTransaction != null){						
						// Remember that the LocalTransaction is actually our remembered ManagedConnection
						theCollector.rememberThis(_LocalTransaction,remManConn);
					}
				} 
							
				// Exit from the delay analysis
				methodExit(_LocalTransaction,64,delayMajorName,delayMinorName,_Stack,false); 
			} catch (Exception ex) {
				// If the lookup or cast fails, neither the link nor the exit is recorded.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("processJcaManagedConnectionGetLocalTransactionExit failed RememberedJCAConnection retrieval");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
		}
	}

	/*
	 * ------------------------------------------------------------
	 * Exit of javax.resource.spi.ManagedConnection.getXAResouce
	 * ------------------------------------------------------------
	 */
	private static void processJcaManagedConnectionGetXAResourceExit(Object _ManConn, InstrumentedStack _Stack) {
	// analyse the delay
		Collector theCollector = Collector.getCollector();
		// The exit is recorded against the managed connection itself, since this hook receives
		// only the connection.
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_ManConn,0,"","",_Stack,false); 	
		} else {
			String delayMajorName = "";
			String delayMinorName = "";
			RememberedJCAManagedConnection remManConn = null;
			try {					
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. ManagedConnection.GetXAResource");
				}					
				// The names depend on the connection having been registered at creation; a miss
				// gives empty names with code 56.
				remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_ManConn);
			
				if (remManConn != null) {
					// We can reuse the remembered information for the managed connection previously seen
					delayMajorName = remManConn.getJcaDelayMajorName();
					delayMinorName = remManConn.getJcaDelayMinorName(56);
				} 
							
				// Exit from the delay analysis
				methodExit(_ManConn,56,delayMajorName,delayMinorName,_Stack,false); 
			} catch (Exception ex) {
				// Exceptions are logged only when exception logging is enabled and are not
				// rethrown.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("processJcaManagedConnectionGetXAResourceExit failed RememberedJCAConnection retrieval");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
		}
	}

	/*
	 * ------------------------------------------------------------
	 * Exit of javax.resource.spi.ManagedConnection.cleanup
	 * ------------------------------------------------------------
	 */
	private static void processJcaManagedConnectionCleanupExit(Object _ManConn, InstrumentedStack _Stack) {
		// Cleanup only names the delay. The wrapper stays remembered, so a connection that is
		// cleaned up and then reused keeps its names.
		Collector theCollector = Collector.getCollector();
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_ManConn,0,"","",_Stack,false); 	
		} else {
			String delayMajorName = "";
			String delayMinorName = "";
			RememberedJCAManagedConnection remManConn = null;
			try {					
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. ManagedConnection.Cleanup");
				}					
				// A connection created before monitoring began has no wrapper, and its cleanup
				// delay is recorded with empty names.
				remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_ManConn);
			
				if (remManConn != null) {
					// We can reuse the remembered information for the managed connection previously seen
					delayMajorName = remManConn.getJcaDelayMajorName();
					delayMinorName = remManConn.getJcaDelayMinorName(58);
				}
						
				// Exit from the delay analysis
				methodExit(_ManConn,58,delayMajorName,delayMinorName,_Stack,false); 
			} catch (Exception ex) {
				// A failed lookup leaves this cleanup without a recorded exit.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("processJcaManagedConnectionCleanupExit failed RememberedJCAConnection retrieval");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
		}
	}

	/*
	 * ------------------------------------------------------------
	 * Exit of javax.resource.spi.ManagedConnection.destroy
	 * ------------------------------------------------------------
	 */
	private static void processJcaManagedConnectionDestroyExit(Object _ManConn, InstrumentedStack _Stack) {
	// analyse the delay
		Collector theCollector = Collector.getCollector();
		// Destroy is the only exit here that removes a remembered entry; the names are read first
		// because methodExit still needs them.
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_ManConn,0,"","",_Stack,false); 	
		} else {
			String delayMajorName = "";
			String delayMinorName = "";
			RememberedJCAManagedConnection remManConn = null;
			try {					
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. ManagedConnection.Destroy");
				}					
				// The lookup must come before forgetThis, or the names for this final exit would
				// be lost.
				remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_ManConn);
			
				if (remManConn != null) {
					// We can reuse the remembered information for the managed connection previously seen
					delayMajorName = remManConn.getJcaDelayMajorName();
					delayMinorName = remManConn.getJcaDelayMinorName(59);
					// The managed connection is being destroyed, so no longer remember it
					if (_ManConn != null){
						// Only the managed connection's own entry is forgotten here; a local
						// transaction linked to the same wrapper is not forgotten by this method.
						theCollector.forgetThis(_ManConn);
					}
				} 
						
				// Exit from the delay analysis
				methodExit(_ManConn,59,delayMajorName,delayMinorName,_Stack,false); 
			} catch (Exception ex) {
				// If the cast or lookup throws, the entry is not forgotten and no exit is
				// recorded.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("processJcaManagedConnectionDestroyExit failed RememberedJCAConnection retrieval");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
		}
	}


   //========== SPI LocalTransaction =============================================
  
   /* 
    * ------------------------------------------------------------
	* Exit of: <<javax.resource.spi.LocalTransaction and implementers>>.begin
	* ------------------------------------------------------------
	*/
	private static void processJcaSpiLocalTransactionBeginExit(Object _LocalTransaction, InstrumentedStack _Stack) {
	    // Called when a local transaction begin occurs to mark the end of a JCA I/O operation
		Collector theCollector = Collector.getCollector();
		// These SPI transaction exits look up a RememberedJCAManagedConnection, not a
		// RememberedJCAConnection, because the getLocalTransaction exit links SPI transactions to
		// managed-connection wrappers.
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_LocalTransaction,0,"","",_Stack,false); 	
		} else {
			String delayMajorName = "";
			String delayMinorName = "";
			RememberedJCAManagedConnection remManConn = null;
			try {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. SPI LocalTransaction.Begin");
				}
				// The transaction maps to a wrapper only if the getLocalTransaction exit
				// remembered it, so a transaction obtained before monitoring ends with empty names
				// and code 60.
				remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_LocalTransaction);
			
				if (remManConn != null) {
					delayMajorName = remManConn.getJcaDelayMajorName();
					delayMinorName = remManConn.getJcaDelayMinorName(60);
				}
			
				// Exit the delay
				methodExit(_LocalTransaction,60,delayMajorName,delayMinorName,_Stack,false); 
			} catch (Exception ex) {
				// A failed lookup or cast is logged and the begin exit is not recorded.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("jcaLocalTransactionBeginExit failed RememberedJCAConnection retrieval");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
		}
	}

   /* 
    * ------------------------------------------------------------
	* Exit of: <<javax.resource.spi.LocalTransaction and implementers>>.commit
	* ------------------------------------------------------------
	*/
	private static void processJcaSpiLocalTransactionCommitExit(Object _LocalTransaction, InstrumentedStack _Stack) {
	    // Called when a local transaction commit occurs to mark the end of a JCA I/O operation
		Collector theCollector = Collector.getCollector();
		// Commit follows SPI begin, with code 61, and relies on the same link made at
		// getLocalTransaction.
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_LocalTransaction,0,"","",_Stack,false); 	
		} else {
			String delayMajorName = "";
			String delayMinorName = "";
			RememberedJCAManagedConnection remManConn = null;
			try {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. SPI LocalTransaction.Commit");
				}
				// A transaction linked earlier yields the managed connection's names; otherwise
				// both names stay empty.
				remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_LocalTransaction);
			
				if (remManConn != null) {
					delayMajorName = remManConn.getJcaDelayMajorName();
					delayMinorName = remManConn.getJcaDelayMinorName(61);
				}
			
				// Exit the delay
				methodExit(_LocalTransaction,61,delayMajorName,delayMinorName,_Stack,false); 
			} catch (Exception ex) {
				// If the lookup fails, no exit is recorded for this commit.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("processJcaSpiLocalTransactionCommitExit failed RememberedJCAConnection retrieval");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
		}
	}

   /* 
    * ------------------------------------------------------------
	* Exit of: <<javax.resource.spi.LocalTransaction and implementers>>.rollback
	* ------------------------------------------------------------
	*/
	private static void processJcaSpiLocalTransactionRollbackExit(Object _LocalTransaction, InstrumentedStack _Stack) {
	    // Called when a local transaction rollback occurs to mark the end of a JCA I/O operation
		Collector theCollector = Collector.getCollector();
		// Rollback follows the same pattern with code 62, and needs the getLocalTransaction link
		// to produce names.
		if (_Stack==null) {
			_Stack = theCollector.findStackForThisThread();
		}
		if (_Stack.duplicateMethodTypeOnStack(1)) {
			methodExit(_LocalTransaction,0,"","",_Stack,false); 	
		} else {
			String delayMajorName = "";
			String delayMinorName = "";
			RememberedJCAManagedConnection remManConn = null;
			try {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("JCA Delay. SPI LocalTransaction.Rollback");
				}
				// The lookup is keyed by the SPI transaction object, not by the managed
				// connection.
				remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_LocalTransaction);
			
				if (remManConn != null) {
					delayMajorName = remManConn.getJcaDelayMajorName();
					delayMinorName = remManConn.getJcaDelayMinorName(62);
				}
			
				// Exit the delay
				methodExit(_LocalTransaction,62,delayMajorName,delayMinorName,_Stack,false); 
			} catch (Exception ex) {
				// Failures are swallowed after optional logging, and methodExit is skipped.
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("processJcaSpiLocalTransactionRollbackExit failed RememberedJCAConnection retrieval");
					Collector.writeToLog(Collector.getStringForObject(ex));
				}				
			}
		}
	}

    //=== (End) SPI LocalTransaction



	/*
	 * ================================================================================
	 * D E L A Y   A N A L Y S I S   -   JTA
	 * ================================================================================
	 */


	/*
	 * JTA: javax.transaction.Transaction.commit()
	 */
	private static void processJtaTranCommitExit(Object transaction, InstrumentedStack _Stack) {
	// End the delay
		methodExit(null,33,"","",_Stack,false);
	}
		  
	/**
	 * Public entry for the transaction-commit exit. It fetches the collector and this thread's
	 * stack, then passes the stack's current token and the stack itself; the delay is ended with
	 * code 33 and empty names, since JTA exits have no remembered object to name it.
	 */
	public static void	    jtaTranCommitExit(Object _Obj) {
	// JTA: javax.transaction.Transaction.commit()
	// Any exception is passed to handleHookException
		try {
			Collector theCollector = Collector.getCollector();
			// The stack is resolved once here and reused, both to get the current token and as the
			// stack whose delay is ended.
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJtaTranCommitExit(theCollector.getCurrentToken(CurrentStack),CurrentStack);
		} catch (Throwable e) {
			// Every Throwable, Errors included, is caught and handed to handleHookException rather
			// than thrown from this method directly.
			handleHookException(e);
		}	
	} 


	/*
	 * JTA: javax.transaction.TransactionManager.begin()
	 */
	private static void processJtaTranmgrBeginExit(Object transactionManager, InstrumentedStack _Stack) {
	// End the delay
		methodExit(null,36,"","",_Stack,false);
	}

	/**
	 * Public entry for the transaction-manager begin exit. It works the same way as the commit
	 * entry but ends the delay with code 36 and empty names.
	 */
	public static void	    jtaTranmgrBeginExit(Object _Obj) {
	// JTA: javax.transaction.TransactionManager.begin()
	// Any exception is passed to handleHookException
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The token read from the current stack is passed as the transaction manager,
			// alongside the same stack.
			processJtaTranmgrBeginExit(theCollector.getCurrentToken(CurrentStack),CurrentStack);
		} catch (Throwable e) {
	  	 // As in the commit entry, any Throwable is routed to handleHookException instead of
	  	 // propagating from here.
	  	 handleHookException(e);
		}
	}


	/*
	 * JTA: javax.transaction.TransactionManager.commit()
	 */
	private static void processJtaTranmgrCommitExit(Object transactionManager, InstrumentedStack _Stack) {
	// End the delay
		methodExit(null,37,"","",_Stack,false);
	}
}
