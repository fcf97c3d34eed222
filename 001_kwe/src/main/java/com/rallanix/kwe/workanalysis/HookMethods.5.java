package com.rallanix.kwe.workanalysis;
import java.lang.reflect.Method;

/**
 * Static exit hooks run at the end of instrumented JMS and JNDI methods. Each public hook catches
 * Throwable and hands it to handleHookException, so a failure while measuring never reaches the
 * instrumented caller.
 */
public abstract class HookMethods {

	/**
	 * Shared zero-length arrays for the reflective no-argument getQueueName lookup and call, so no
	 * array is allocated per call.
	 */
	private static final Class[] emptyClassArray = new Class[0];

	private static final Object[] emptyObjectArray = new Object[0];

	public static void jmsReceiverCloseExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsReceiverCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * A nested call of the same method type only takes a plain exit with empty names and reports
	 * no completed request. Otherwise the request is reported with the popped entry's active time.
	 */
	private static void processJmsReceiverReceiveExit(Object receiver, Object _Obj, InstrumentedStack _Stack) {
		if (!(_Stack.duplicateMethodTypeOnStack(1))) {
			Collector theCollector = Collector.getCollector();
			// These defaults remain when the receiver is null or was never remembered.
			String QueueName = "unknown";
			String QueueManagerName = "Default_Queue_Manager";
			if (receiver != null) {
				// The cast holds because the create-receiver hook remembers receivers as
				// RememberedJMSQueue.
				RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(receiver);
				if (Queue != null) {
					QueueName = Queue.getQueueName();
					QueueManagerName = Queue.getQueueManagerName();
				}
			}
			InstrumentedMethodEntry IMEntry = methodExit(_Obj, 28, QueueManagerName, QueueName, _Stack, false);
			theCollector.jmsRequestCompleted(1, QueueManagerName, QueueName, IMEntry.getTimeActive(), 1);
		} else {
			// duplicate method type on the stack: plain method exit only
			methodExit(null, 0, "", "", _Stack, false);
		}
	}

	public static void jmsReceiverReceiveExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The receiver comes from this thread's current token; _Obj is the method's return
			// value.
			processJmsReceiverReceiveExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * There is no duplicate-type check, so every close is recorded. The names are read before
	 * forgetThis, which drops the entry remembered when the sender was created.
	 */
	private static void processJmsSenderCloseExit(Object sender, InstrumentedStack _Stack) {
		Collector theCollector = Collector.getCollector();
		String QueueName = "unknown";
		String QueueManagerName = "Default_Queue_Manager";
		if (sender != null) {
			RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(sender);
			if (Queue != null) {
				QueueName = Queue.getQueueName();
				QueueManagerName = Queue.getQueueManagerName();
			}
			// Must follow the lookup above, or the close would always report the defaults.
			theCollector.forgetThis(sender);
		}
		methodExit(null, 30, QueueManagerName, QueueName, _Stack, false);
	}

	public static void jmsSenderCloseExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSenderCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * A send nested in another call to the same method must report completion only once. After the
	 * pop, the new top entry is the caller; if its class and method names are the same objects
	 * (==) as the popped entry's, completion is left to the outer exit.
	 */
	private static void processJmsSenderSendExit(Object sender, InstrumentedStack _Stack) {
		if (!(_Stack.duplicateMethodTypeOnStack(1))) {
			Collector theCollector = Collector.getCollector();
			String QueueName = "unknown";
			String QueueManagerName = "Default_Queue_Manager";

			if (sender != null) {
				RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(sender);
				if (Queue != null) {
					QueueName = Queue.getQueueName();
					QueueManagerName = Queue.getQueueManagerName();
				}
			}
			InstrumentedMethodEntry IMEntry = methodExit(null, 29, QueueManagerName, QueueName, _Stack, false);
			// Must follow methodExit: before the pop, the top entry is the send itself.
			InstrumentedMethodEntry PriorEntry = _Stack.getTopEntry();
			boolean IndicateSendComplete = true;
			if (PriorEntry != null) {
				if (PriorEntry.getClassName() == IMEntry.getClassName()) {
					if (PriorEntry.getMethodName() == IMEntry.getMethodName()) {
						IndicateSendComplete = false;
					}
				}
			}
			if (IndicateSendComplete) {
				theCollector.jmsRequestCompleted(2, QueueManagerName, QueueName, IMEntry.getTimeActive(), 1);
			}
		} else {
			// duplicate method type on the stack: plain method exit only
			methodExit(null, 0, "", "", _Stack, false);
		}
	}

	public static void jmsSenderSendExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSenderSendExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * The session is the current token and the queue is the second token. The queue manager name
	 * is the String remembered for the session. If the session was never remembered it becomes
	 * null, and the browser is still remembered and recorded with a null manager and queue name
	 * "unknown".
	 */
	private static void processJmsSessionCreateBrowserExit(Object session, Object queue, Object _Obj, InstrumentedStack _Stack) {
		if (!(_Stack.duplicateMethodTypeOnStack(1))) {
			Collector theCollector = Collector.getCollector();
			String QueueName = "unknown";
			String QueueManagerName = "Default_Queue_Manager";
			if ((session != null) && (queue != null)) {
				QueueManagerName = (String) theCollector.findRememberedObject(session);
				if (Collector.LoggingEnabled) {
					if (QueueManagerName != null) {
						Collector.writeToLog("processJmsSessionCreateBrowserExit found queue manager name " + QueueManagerName);
					} else {
						Collector.writeToLog("processJmsSessionCreateBrowserExit unable to find session " + Collector.getStringForObject(session));
					}
				}
				if (QueueManagerName != null) {
					// obtain the queue name reflectively through getQueueName
					try {
						Class queueClass = queue.getClass();
						// getMethod finds only public methods. A missing method, a failed call or
						// a non-String result all fall to the catch, for example "QM1" becomes
						// "QM1(**unknown**)".
						Method getQueueNameMethod = queueClass.getMethod("getQueueName", emptyClassArray);
						QueueName = (String) getQueueNameMethod.invoke(queue, emptyObjectArray);
					} catch (Exception _ex) {
						QueueName = QueueManagerName + "(**unknown**)";
						if (Collector.LoggingEnabledExceptions) {
							Collector.writeToLog("Unable to obtain queue name due to exception " + Collector.getStringForObject(_ex));
							_ex.printStackTrace(theCollector.getLogger().getPrintWriter());
						}
					}
				}
				if (_Obj != null) {
					// Remembering the created browser under itself lets later hooks on it find its
					// queue and manager names; a null result is not remembered.
					theCollector.rememberThis(_Obj, new RememberedJMSQueue(QueueManagerName, QueueName));
					if (Collector.LoggingEnabled) {
						Collector.writeToLog("processJmsSessionCreateBrowserExit remembered browser " + Collector.getStringForObject(_Obj) + "  class "
								+ _Obj.getClass().getName());
					}
				}
			}
			methodExit(_Obj, 24, QueueManagerName, QueueName, _Stack, false);
		} else {
			// duplicate method type on the stack: plain method exit only
			methodExit(null, 0, "", "", _Stack, false);
		}
	}

	public static void jmsSessionCreateBrowserExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSessionCreateBrowserExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), _Obj, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * No queue names are tracked for created queues.
	 */
	public static void jmsSessionCreateQueueExit(Object _Obj) {
		methodExit(_Obj, 0, "", "");
	}

	private static void processJmsSessionCreateReceiverExit(Object session, Object queue, Object _Obj, InstrumentedStack _Stack) {
		if (!(_Stack.duplicateMethodTypeOnStack(1))) {
			Collector theCollector = Collector.getCollector();
			String QueueName = "unknown";
			String QueueManagerName = "Default_Queue_Manager";
			if ((session != null) && (queue != null)) {
				QueueManagerName = (String) theCollector.findRememberedObject(session);
				if (QueueManagerName != null) {
					// obtain the queue name reflectively through getQueueName
					try {
						Class queueClass = queue.getClass();
						Method getQueueNameMethod = queueClass.getMethod("getQueueName", emptyClassArray);
						QueueName = (String) getQueueNameMethod.invoke(queue, emptyObjectArray);
					} catch (Exception _ex) {
						QueueName = QueueManagerName + "(**unknown**)";
						if (Collector.LoggingEnabledExceptions) {
							Collector.writeToLog("Unable to obtain queue name due to exception " + Collector.getStringForObject(_ex));
							_ex.printStackTrace(theCollector.getLogger().getPrintWriter());
						}
					}
				}
				// Only a non-null receiver is remembered, so the receive and close hooks fall back
				// to defaults for any other.
				if (_Obj != null) {
					theCollector.rememberThis(_Obj, new RememberedJMSQueue(QueueManagerName, QueueName));
				}
			}
			methodExit(_Obj, 25, QueueManagerName, QueueName, _Stack, false);
		} else {
			// duplicate method type on the stack: plain method exit only
			methodExit(null, 0, "", "", _Stack, false);
		}
	}

	public static void jmsSessionCreateReceiverExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSessionCreateReceiverExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), _Obj, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	/**
	 * Unlike the receiver and browser hooks, there is no duplicate-type check: every create is
	 * recorded and, when both tokens are present, remembered.
	 */
	private static void processJmsSessionCreateSenderExit(Object session, Object queue, Object _Obj, InstrumentedStack _Stack) {
		Collector theCollector = Collector.getCollector();
		String QueueName = "unknown";
		String QueueManagerName = "Default_Queue_Manager";
		if ((session != null) && (queue != null)) {
			QueueManagerName = (String) theCollector.findRememberedObject(session);
			if (QueueManagerName != null) {
				// obtain the queue name reflectively through getQueueName
				try {
					Class queueClass = queue.getClass();
					Method getQueueNameMethod = queueClass.getMethod("getQueueName", emptyClassArray);
					QueueName = (String) getQueueNameMethod.invoke(queue, emptyObjectArray);
				} catch (Exception _ex) {
					QueueName = QueueManagerName + "(**unknown**)";
					if (Collector.LoggingEnabledExceptions) {
						Collector.writeToLog("Unable to obtain queue name due to exception " + Collector.getStringForObject(_ex));
						_ex.printStackTrace(theCollector.getLogger().getPrintWriter());
					}
				}
			}
			if (_Obj != null) {
				theCollector.rememberThis(_Obj, new RememberedJMSQueue(QueueManagerName, QueueName));
			}
		}
		methodExit(_Obj, 26, QueueManagerName, QueueName, _Stack, false);
	}

	public static void jmsSessionCreateSenderExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSessionCreateSenderExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), _Obj, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	}

	public static void jndiInitialContextConstructorExit(Object _Obj) {
		methodExit(_Obj, 20, "", "");
	}

	/**
	 * Records the JNDI lookup exit, then links what was returned into remembered objects:
	 * connection factory, managed connection factory, JDBC provider and data source. An entry
	 * already found by findRememberedObject is reused rather than replaced.
	 */
	private static void processJndiInitialContextLookupExit(Object Token, Object _Obj, InstrumentedStack _Stack) {
		String ReturnObjectString, TokenString, LookupText, ClassBeingReturnedName, currentUser;
		Class ClassBeingReturned;
		Collector theCollector = Collector.getCollector();

		RememberedJCAConnectionFactory remJCAConnectionFactory = null;
		RememberedJCAManagedConnectionFactory remJCAManagedConnectionFactory = null;
		RememberedDataSource remDataSource = null;
		RememberedJDBCProvider remJdbcProvider = null;

		if (_Obj == null) {
			ReturnObjectString = "ReturnObjectString";
		} else {
			ReturnObjectString = Collector.getStringForObject(_Obj);
		}

		if (Token == null) {
			TokenString = "UnknownTokenString";
		} else {
			TokenString = Collector.getStringForObject(Token);
		}

		if (Collector.LoggingEnabled) { // full logging mode
			Collector.writeToLog("processJndiInitialContextLookupExit entered. Token: " + TokenString + " Returned Object: " + ReturnObjectString);
		}

		// Any non-String token yields empty lookup text.
		if (Token instanceof String) {
			LookupText = (String) Token;
		} else {
			LookupText = "";
		}

		// A null user is stored as "", so remembered objects never carry a null user.
		currentUser = _Stack.getCurrentUser();
		if (currentUser == null) {
			currentUser = "";
		}
		if (Collector.LoggingEnabled) { // full logging mode
			Collector.writeToLog("Current workload user: " + currentUser);
		}

		// The exit is recorded before any early return below, so the stack entry is popped even
		// when the lookup returned null.
		methodExit(_Obj, 20, LookupText, currentUser, _Stack, false);

		if (_Obj == null) {
			if (Collector.LoggingEnabled) { // full logging mode
				Collector.writeToLog("Class being returned by JNDI Context Lookup is null. Exiting");
			}
			return;
		} else {
			ClassBeingReturned = _Obj.getClass();
			if (ClassBeingReturned == null) {
				if (Collector.LoggingEnabled) { // full logging mode
					Collector.writeToLog("Class being returned by JNDI Context Lookup is null. Exiting");
				}
				return;
			}
			ClassBeingReturnedName = ClassBeingReturned.getName();
			if (Collector.LoggingEnabled) { // full logging mode
				Collector.writeToLog("Class being returned by JNDI Context Lookup:" + ClassBeingReturnedName + " for lookup text: " + LookupText);
			}
		}

		try {
			String strPmiName;
			Object CM, MCF, DS, jdbcProviderDS, objCM;
			if (Collector.implementsInterface(ClassBeingReturned, "javax.resource.cci.ConnectionFactory")) {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("ConnectionFactory returned by JNDI lookup for string: " + LookupText);
				}

				// Look up the JCA Connection Factory in the Remembered Objects list.
				remJCAConnectionFactory = (RememberedJCAConnectionFactory) theCollector.findRememberedObject(_Obj, false);

				// Created only when absent, so repeated lookups of one factory share a single
				// entry.
				if (remJCAConnectionFactory == null)
				{
					// remJCAConnectionFactory not found. Create new remJCAConnectionFactory and add to list
					if (Collector.LoggingEnabled) {
						Collector.writeToLog("RememberedJCAConnectionFactory not found: " + ClassBeingReturnedName
								+ " Creating new RememberedJCAConnectionFactory");
					}
					remJCAConnectionFactory = new RememberedJCAConnectionFactory(_Obj, LookupText, currentUser);
					theCollector.rememberThis(_Obj, remJCAConnectionFactory, true, false);
				}

				// Look up the JCA Managed Connection Factory in the RememberedObjects list.
				MCF = HookMethodHelpers.getManagedConnectionFactoryRoleObject(_Obj);

				if (MCF == null) {
					if (Collector.LoggingEnabled) {
						Collector.writeToLog("ManagedConnectionFactory is null");
					}
				}
				else {
					remJCAManagedConnectionFactory = (RememberedJCAManagedConnectionFactory) theCollector.findRememberedObject(MCF, false);
					if (remJCAManagedConnectionFactory == null)
					{
						// remJCAManagedConnectionFactory not found. Create new remJCAManagedConnectionFactory and add to list
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedJCAManagedConnectionFactory: " + MCF.toString()
									+ " Creating new RememberedJCAManagedConnectionFactory");
						}
						remJCAManagedConnectionFactory = new RememberedJCAManagedConnectionFactory(MCF);
						theCollector.rememberThis(MCF, remJCAManagedConnectionFactory, true, false);
					}
				}

				// Now look up the JDBC Provider DataSource associated with the Managed Connection Factory
				DS = HookMethodHelpers.getJdbcProviderDataSource(MCF);
				if (DS != null) {
					// JDBC Provider DataSource found
					CM = HookMethodHelpers.getConnectionManagerRoleObject(_Obj);
					if (CM == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("JDBC Provider ConnectionManager not found");
						}
					} else {
						strPmiName = HookMethodHelpers.getConnectionManagerPmiName(CM);
						if (strPmiName == null) {
							if (Collector.LoggingEnabled) {
								Collector.writeToLog("JDBC Provider ConnectionManager PMI name not found");
							}
						} else {
							if (Collector.LoggingEnabled) {
								Collector.writeToLog("JDBC provider implementation " + strPmiName + " indirectly created by JNDI ConnectionFactory lookup for string: "
										+ LookupText);
							}

							remJdbcProvider = (RememberedJDBCProvider) theCollector.findRememberedObject(DS, false);
							if (remJdbcProvider == null) {
								if (Collector.LoggingEnabled) {
									Collector.writeToLog("RememberedJDBCProvider not found for JDBC provider implementation: " + DS.toString());
								}
								remJdbcProvider = new RememberedJDBCProvider(strPmiName, DS);
								theCollector.rememberThis(DS, remJdbcProvider, true, false);
							} else {
								if (Collector.LoggingEnabled) {
									Collector.writeToLog("RememberedObject found for JDBCProvider implementation: " + DS.toString());
								}
							}
							// The managed connection factory is linked only when one was found
							// above.
							if (remJCAManagedConnectionFactory != null) { 
								remJCAManagedConnectionFactory.setRememberedJDBCProvider(remJdbcProvider);
							}
							// This branch makes a new RememberedDataSource on every lookup and
							// remembers it under itself, unlike the DataSource branch, which
							// reuses one keyed by the returned object.
							remDataSource = new RememberedDataSource(strPmiName, _Obj, remJdbcProvider, currentUser);
							if (remDataSource != null) {
								theCollector.rememberThis(remDataSource, remDataSource, true, false);
								// remJCAConnectionFactory is non-null here: it was either found or
								// created above.
								remJCAConnectionFactory.setRememberedDataSource(remDataSource);
							}
						}
					}
				}
			} else if (Collector.implementsInterface(ClassBeingReturned, "javax.sql.DataSource")) {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("DataSource returned by JNDI lookup for string: " + LookupText);
				}

				if (Collector.LoggingEnabled) {
					Collector.writeToLog("DataSource defined: " + ClassBeingReturnedName);
				}

				jdbcProviderDS = null;
				MCF = HookMethodHelpers.getManagedConnectionFactoryRoleObject(_Obj);
				if (MCF == null) {
					if (Collector.LoggingEnabled) {
						Collector.writeToLog("ManagedConnectionFactory role object not found for DataSource: " + LookupText);
					}
				} else {
					jdbcProviderDS = HookMethodHelpers.getJdbcProviderDataSource(MCF);
				}

				// Without a provider data source, the lookup text serves as the name and no
				// provider is linked.
				if (jdbcProviderDS == null) {
					if (Collector.LoggingEnabled) {
						Collector.writeToLog("DataSource " + ClassBeingReturnedName + " does not have JDBC Provider");
					}
					remDataSource = (RememberedDataSource) theCollector.findRememberedObject(_Obj, false);
					if (remDataSource == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("DataSource " + ClassBeingReturnedName + " creating new RememberedDataSource");
						}
						remDataSource = new RememberedDataSource(LookupText, _Obj, null, currentUser);
						theCollector.rememberThis(_Obj, remDataSource, true, false);
					} else {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedObject found for DataSource: " + ClassBeingReturnedName);
						}
					}
				}
				else {
					// Save the current DataSource as the RememberedDataSource and
					// update the RememberedDataSource's JDBCProvider

					strPmiName = null;
					objCM = HookMethodHelpers.getConnectionManagerRoleObject(_Obj);
					if (objCM == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("JDBC Provider ConnectionManager not found");
						}
					} else {
						strPmiName = HookMethodHelpers.getConnectionManagerPmiName(objCM);
					}

					// The PMI name may stay null here; the provider and data source below are
					// still created, with a null name.
					if (strPmiName == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("JDBC Provider DataSource PMI name not found");
						}
					} else {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("DataSource " + strPmiName + " directly created by JNDI DataSource lookup for string: "
									+ LookupText);
						}
					}

					// Save JDBCProvider DataSource information
					remJdbcProvider = (RememberedJDBCProvider) theCollector.findRememberedObject(jdbcProviderDS, false);
					if (remJdbcProvider == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedJDBCProvider not found for JDBC provider implementation: " + jdbcProviderDS.toString());
						}
						remJdbcProvider = new RememberedJDBCProvider(strPmiName, jdbcProviderDS);
						theCollector.rememberThis(jdbcProviderDS, remJdbcProvider, true, false);
					} else {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedObject found for JDBCProvider implementation: " + jdbcProviderDS.toString());
						}
					}

					// Save the DataSource information with a pointer to the saved JDBCProvider
					remDataSource = (RememberedDataSource) theCollector.findRememberedObject(_Obj, false);
					if (remDataSource == null) {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedDataSource: " + _Obj.toString() + " Creating new RememberedDataSource");
						}
						remDataSource = new RememberedDataSource(strPmiName, _Obj, remJdbcProvider, currentUser);
						theCollector.rememberThis(_Obj, remDataSource, true, false);
					} else {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog("RememberedObject found for Datasource: " + _Obj.toString());
						}
					}
				}
			}
		} catch (Exception Ex) {
			if (Collector.LoggingEnabledExceptions) {
				Collector.writeToLog("Exception processing JNDI lookup exit");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}

		if (Collector.LoggingEnabled) {
			Collector.writeToLog("processJndiInitialContextLookupExit exited");
		}
	}
}
