/*
 * Static hook callbacks run when instrumented JDBC, JCA, JMS and EJB methods are entered or
 * exited. Each entry hook finds the calling thread's InstrumentedStack through the Collector
 * singleton and records an InstrumentedMethodEntry. It then attaches the call's objects to that
 * entry as Token and Token2, and returns true only when an entry was created. The SQL hooks also
 * keep per-thread SQL method depth counters, keyed by a short category, so that nested connection
 * calls can tell whether they are the outermost one. Remembered objects, such as statements,
 * drivers and beans, are shared across hooks through the Collector and RememberedObject
 * registries. Exit hooks pass a fixed numeric code to methodExit.
 */
package com.rallanix.kwe.workanalysis;
import java.util.Properties;
import javax.jms.Queue;

/**
 * Declared abstract so it is never instantiated; every member shown is a static hook.
 */
public abstract class HookMethods {
/**
 * Records the entry directly with the Collector. When an entry is created, it raises the thread's
 * SQL depth counter for category 4, which is a separate counter from the category 0 used by the
 * connect and JCA connection hooks.
 */
public static boolean sqlConnectionPoolDataSourceGetPoolEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _MethodParms,
 Object _Obj, Object[] _Arguments) {

        // Stays false if the Collector declines the entry or anything throws before the entry
        // exists.
        boolean bIEntry = false;
        try {
            if(Collector.LoggingEnabled) Collector.writeToLog("sqlConnectionPoolDataSourceGetPoolEntry entered. ClassName: " +
            _ClassName + " Method: " + _MethodName);

            InstrumentedMethodEntry IEntry = null;
            Collector theCollector = Collector.getCollector();
            // The stack has to be looked up first because methodEntry takes it as an argument.
            InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
            IEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _MethodParms, _Obj,
                    ThreadStack, "", false, null, false, _Arguments);
            if (IEntry!=null) {
                bIEntry = true;
                ThreadStack.incrementSqlMethodDepth((short) 4);
                }//endif
            }//end try
        catch (Throwable e) {
            // Every Throwable, Errors included, is caught here, so a failure in the
            // instrumentation does not propagate into the hooked method.
            handleHookException(e);
            }//end catch
        if(Collector.LoggingEnabled) Collector.writeToLog("sqlConnectionPoolDataSourceGetPoolEntry exited. ClassName: " +
        _ClassName + " Method: " + _MethodName);

        return bIEntry;
        }//end sqlConnectionPoolDataSourceGetPoolEntry

/**
 * Builds a display form of the connect URL and packs the call into a three-slot argument array. It
 * then delegates entry handling to processSqlMethodEntry with category 0. For the outermost
 * connect on the thread, it remembers the driver and links the resulting data source to the
 * thread's stack.
 */
public static boolean sqlDriverConnectEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _MethodParms,
 Object _ObjDriver, Object _ObjUrl, Object _ObjProps) {

        boolean bIEntry = false;
        try {
            if(Collector.LoggingEnabled) Collector.writeToLog("sqlDriverConnectEntry entered. ClassName: " +
            _ClassName + " Method: " + _MethodName);

            // Stays null when no URL is passed, and that null later skips driver registration
            // entirely.
            String displayUrl = null;
            if (_ObjUrl == null) {
                if(Collector.LoggingEnabled) Collector.writeToLog("Input connection URL is null");
                }
            else {
                // A non-String URL or a non-Properties properties object fails this cast; the
                // exception is caught below, no entry is recorded and false is returned.
                displayUrl = HookMethodHelpers.makeDisplayUrl((String) _ObjUrl, (Properties) _ObjProps);
                if(Collector.LoggingEnabled) Collector.writeToLog("Input connection URL: " + displayUrl);
                }//endif

            if (_ObjProps == null) {
                if(Collector.LoggingEnabled) Collector.writeToLog("Input connection properties is null");
                }
            else if (Collector.LoggingEnabled) {
                Collector.writeToLog("Input connection properties defined");
                }//endif

            // The slots hold the display URL, the raw properties object, and whether the driver
            // accepted the URL. processSqlMethodEntry stores this same array as Token2, so the
            // later change to slot 2 is visible through the recorded entry.
            Object[] Arguments = new Object[3];
            Arguments[0] = displayUrl;
            Arguments[1] = _ObjProps;
            Arguments[2] = new Boolean(false);
            bIEntry = processSqlMethodEntry(_TheThread, (short) 0, _MethodType, _ClassName, _MethodName, _MethodParms,
                    _ObjDriver, Arguments);

            if (bIEntry) {
                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
                // The counter was already raised by processSqlMethodEntry, so 1 means no enclosing
                // connect. For example, a connect made inside a JCA getConnection, which also
                // raised category 0, reads 2 here and skips registration.
                int sqlMethodDepth = ThreadStack.getSqlMethodDepth((short) 0);
                // Only the outermost connect of this thread registers the driver and its data source
                if (sqlMethodDepth == 1 && displayUrl != null) {
                    // props is left null when no properties were passed.
                    Properties props = null;
                    if (_ObjProps instanceof Properties) {
                        props = (Properties) _ObjProps;
                        }//endif
                    // The localized unknown-user text is used whenever getUserProperty finds no
                    // user.
                    String strUnknownUser = Texts.getString("SC_UNKNOWNUSER");
                    String driverUser = strUnknownUser;
                    String connectionUser = HookMethodHelpers.getUserProperty((Properties) _ObjProps, null, _ObjDriver);
                    if (connectionUser != null) {
                        driverUser = connectionUser;
                        }//endif
                    // The driver is looked up in the remembered-object registry with type code 8.
                    // It is created and remembered only on first sight, so later connects through
                    // the same driver reuse one RememberedSQLDriver.
                    RememberedSQLDriver remSQLDriver = (RememberedSQLDriver) RememberedObject.findRememberedObject(8,
                            _ObjDriver);
                    if (remSQLDriver == null) {
                        remSQLDriver = new RememberedSQLDriver(_ObjDriver, null, true, null, driverUser);
                        RememberedObject.rememberThis(_ObjDriver, remSQLDriver, false, 1);
                        }//endif
                    if (_ObjUrl != null) {
                        // acceptsURL is called reflectively by name on the driver. The data source
                        // is recorded, and slot 2 flipped to true, only when the driver accepts
                        // the raw URL.
                        boolean bAcceptsUrl = HookMethodHelpers.invokeBooleanMethod(_ObjDriver, "acceptsURL",
                                (String) _ObjUrl);
                        if (bAcceptsUrl) {
                            Arguments[2] = new Boolean(true);
                            RememberedSQLDriverDataSource remDriverDS = remSQLDriver.processConnection(displayUrl,
                                    props, driverUser, true);
                            if (remDriverDS != null) {
                                // The thread's stack holds the data source for this connection; a
                                // null result from processConnection leaves it unchanged.
                                ThreadStack.setConnectionRememberedDataSource(remDriverDS);
                                }//endif
                            }//endif
                        }//endif
                    }//endif
                }//endif
            }//end try
        catch (Throwable e) {
            handleHookException(e);
            }//end catch
        if(Collector.LoggingEnabled) Collector.writeToLog("sqlDriverConnectEntry exited. ClassName: " +
        _ClassName + " Method: " + _MethodName);

        return bIEntry;
        }//end sqlDriverConnectEntry

/**
 * Copies the query text onto the statement's remembered request, then records the entry with
 * forced timings and keeps the SQL text as Token2. A null text leaves any previously remembered
 * text in place.
 */
public static boolean sqlStatementExecuteQueryEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _Parms,
 Object _Obj, String _SQLText) {

        InstrumentedMethodEntry IEntry = null;
        try {
            if(Collector.LoggingEnabled) Collector.writeToLog("sqlStatementExecuteQueryEntry entered");

            // The cast requires that anything remembered for the statement is a
            // RememberedSQLRequest; otherwise the exception is caught and false is returned.
            RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj);
            if (RememberedSQL != null && _SQLText != null) {
                RememberedSQL.setSQLText(_SQLText);
                }//endif
            IEntry = methodEntryForceTimings(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText);
            if (IEntry!=null) {
                IEntry.Token2 = _SQLText;
                }//endif
            }//end try
        catch (Throwable e) {
            handleHookException(e);
            }//end catch
        if(Collector.LoggingEnabled) Collector.writeToLog("sqlStatementExecuteQueryEntry exited");

        return IEntry != null;
        }//end sqlStatementExecuteQueryEntry

/**
 * Follows the same steps as the executeQuery hook (remember the text, force timings, Token2 =
 * text), but writes no entry or exit log lines.
 */
public static boolean sqlStatementExecuteEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _Parms,
 Object _Obj, String _SQLText) {

        InstrumentedMethodEntry IEntry = null;
        try {
            RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj);
            if (RememberedSQL != null && _SQLText != null) {
                RememberedSQL.setSQLText(_SQLText);
                }//endif
            IEntry = methodEntryForceTimings(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText);
            if (IEntry!=null) {
                IEntry.Token2 = _SQLText;
                }//endif
            }//end try
        catch (Throwable e) {
            handleHookException(e);
            }//end catch

        return IEntry != null;
        }//end sqlStatementExecuteEntry

/**
 * Works exactly like the execute hook, applied to executeUpdate calls.
 */
public static boolean sqlStatementExecuteUpdateEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _Parms,
 Object _Obj, String _SQLText) {

        InstrumentedMethodEntry IEntry = null;
        try {
            RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj);
            if (RememberedSQL != null && _SQLText != null) {
                RememberedSQL.setSQLText(_SQLText);
                }//endif
            IEntry = methodEntryForceTimings(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText);
            if (IEntry!=null) {
                IEntry.Token2 = _SQLText;
                }//endif
            }//end try
        catch (Throwable e) {
            handleHookException(e);
            }//end catch

        return IEntry != null;
        }//end sqlStatementExecuteUpdateEntry

/**
 * Unlike the execute hooks, this one records the entry through plain methodEntry without forced
 * timings. The remembered text is extended rather than replaced.
 */
public static boolean sqlStatementAddBatchEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _Parms,
 Object _Obj, String _SQLText) {

        InstrumentedMethodEntry IEntry = null;
        try {
            RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj);
            if (RememberedSQL != null) {
                // Batched statements are joined to the text already remembered
                String PriorSQLText = RememberedSQL.getSQLText();
                // Example: prior text "INSERT A" and batch text "INSERT B" give "INSERT A; INSERT
                // B". A null or empty prior text is simply replaced by the new text.
                if (PriorSQLText != null && PriorSQLText.length() > 0) {
                    StringBuffer StatementText = new StringBuffer(PriorSQLText);
                    StatementText.append("; " + _SQLText);
                    RememberedSQL.setSQLText(StatementText.toString());
                    }
                else {
                    RememberedSQL.setSQLText(_SQLText);
                    }//endif
                }//endif
            IEntry = HookMethods.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText, null);
            if (IEntry!=null) {
                IEntry.Token2 = _SQLText;
                }//endif
            }//end try
        catch (Throwable e) {
            handleHookException(e);
            }//end catch

        return IEntry != null;
        }//end sqlStatementAddBatchEntry

/**
 * Has no try/catch of its own, so callers must catch its exceptions, as sqlDriverConnectEntry
 * does. It records the entry, updates the depth counter for the given category, optionally tracks
 * objects, and stores the receiver as Token and the arguments as Token2.
 */
public static boolean processSqlMethodEntry(Thread _TheThread, short _SqlMethodType,
int _MethodType, String _ClassName, String _MethodName, String _MethodParms,
 Object _Obj, Object[] _Arguments) {

        InstrumentedMethodEntry IEntry = null;
        Collector theCollector = Collector.getCollector();
        InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
        IEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _MethodParms, _Obj,
                ThreadStack, "", false, null, false, _Arguments);
        if (IEntry!=null) {
            int sqlMethodDepth = ThreadStack.getSqlMethodDepth(_SqlMethodType);
            // The depth is read before the increment, so 0 means this is the outermost category-0
            // call on the thread. Only then is the JDBC context cleared; nested calls keep the
            // context set by the outer one.
            if (_SqlMethodType == 0 && sqlMethodDepth == 0) {
                ThreadStack.clearJDBCContext();
                }//endif
            ThreadStack.incrementSqlMethodDepth(_SqlMethodType);
            // Receiver and argument tracking happens only while object tracking is enabled on the
            // Collector; Token and Token2 are set either way.
            if (theCollector.ObjectTrackingIsEnabled) {
                if (_Obj != null) {
                    IEntry.trackObject(_Obj);
                    }//endif
                if (_Arguments != null) {
                    IEntry.trackObjects(_Arguments);
                    }//endif
                }//endif
            if (_Obj != null) {
                IEntry.Token = _Obj;
                }//endif
            if (_Arguments != null) {
                IEntry.Token2 = _Arguments;
                }//endif
            }//endif
        return IEntry != null;
        }//end processSqlMethodEntry

    /**
     * Records the entry with the pool connection's string form as the argument text and keeps the
     * pool connection object itself as Token2.
     */
    public static boolean jcaSpiDataSourceWrapperGetConnectionEntry(
    Thread _Thread, int _MethodType,
    String  _ClassName, String _MethodName, String _Parms, Object _ThisObj,
    Object _PoolConn){

        InstrumentedMethodEntry IEntry = null;
        try {
        		if(Collector.LoggingEnabled) Collector.writeToLog("jcaSpiDataSourceWrapperGetConnectionEntry entered");
            Collector theCollector = Collector.getCollector();
            theCollector.findStackForThisThread(_Thread);
            // getStringForObject produces the argument text for the entry, while the raw object
            // goes to Token2.
            String strPoolConn = Collector.getStringForObject(_PoolConn);
            IEntry = HookMethods.methodEntry(_Thread, _MethodType, _ClassName, _MethodName, _Parms, _ThisObj, strPoolConn, null);
            if(IEntry!=null)
	            {
            	IEntry.Token2= _PoolConn;
            	}//endif
            if(Collector.LoggingEnabled) Collector.writeToLog("jcaSpiDataSourceWrapperGetConnectionEntry exited");
            }//endtry
        catch (Throwable e){
            handleHookException(e);
        }//endcatch
        return IEntry != null;
    }//end jcaSpiDataSourceWrapperGetConnectionEntry

/**
 * Records a JCA connection-factory getConnection and keeps the connection spec as Token2. It
 * shares category-0 depth bookkeeping with the driver connect hook: it clears the JDBC context at
 * depth 0 and raises the counter, so a driver connect nested inside it is not treated as
 * outermost.
 */
public static boolean jcaConnectionFactoryGetConnectionEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _Parms,
 Object _Obj, Object _ConnSpec, Object[] _Args) {

        InstrumentedMethodEntry IEntry = null;
        boolean bIEntryCreated = false;
        try {
        	if(Collector.LoggingEnabled) Collector.writeToLog("jcaConnectionFactoryGetConnectionEntry entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);

            String  ArgumentString = "";
            // The argument array is turned into text only while a traced workload is running on
            // the thread; otherwise the entry gets an empty argument string.
            if (_Args!=null  &&  ThreadStack.tracedWorkloadRunning()) {
                ArgumentString = createStringFromObjectArray(_Args, ThreadStack);
                }//endif

            IEntry = HookMethods.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString, null);

            if (IEntry!=null) {
                bIEntryCreated = true;
                if (_ConnSpec != null) {
                    IEntry.Token2 = _ConnSpec;
                    } //endif

                // If this is our first time through here clear the JDBCContext
                int jdbcDepth = ThreadStack.getSqlMethodDepth( (short) 0);
                // This mirrors processSqlMethodEntry's outermost check, because this hook updates
                // the depth counter itself.
                if (0 == jdbcDepth) {
                    ThreadStack.clearJDBCContext();
                    }//endif



                // When no connection-manager object is found, the thread's JDBC provider name is
                // left as it was.
                Object CM = HookMethodHelpers.getConnectionManagerRoleObject(_Obj);
                if (CM != null) {
                    // get the name of the application data source
                    String jdbcProviderName = HookMethodHelpers.getApplicationDataSourceResourceName(CM);
                    ThreadStack.setJdbcProviderName(jdbcProviderName);
                    }// endif


                // The increment comes last, after the depth check and the provider name step, so
                // the check above sees the depth from before this call.
                ThreadStack.incrementSqlMethodDepth((short) 0);

                } //endif

            } //end try

        catch (Throwable e) {
            handleHookException(e);
            } //end catch
        if(Collector.LoggingEnabled) Collector.writeToLog("jcaConnectionFactoryGetConnectionEntry exited");

        return bIEntryCreated;
        }//end jcaConnectionFactoryGetConnectionEntry

/**
 * Records a JCA Interaction execute and keeps the InteractionSpec as Token2. The thread stack is
 * fetched only when arguments exist, and they are stringified only during a traced workload.
 */
public static boolean jcaInteractionExecuteEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _Parms,
 Object _Obj, Object _InteractionSpec, Object[] _Args) {

        InstrumentedMethodEntry IEntry = null;
        boolean bIEntryCreated = false;
  try
            {

            String  ArgumentString = "";
            if (_Args!=null) {
                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
                if (ThreadStack.tracedWorkloadRunning()) {
                    ArgumentString = createStringFromObjectArray(_Args, ThreadStack);
                }//endif
            } //endif

            IEntry = HookMethods.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName,
            _Parms, _Obj, ArgumentString, null);

            if (IEntry!=null)
                {
                bIEntryCreated = true;
                if (_InteractionSpec != null)
                {
                    IEntry.Token2 = _InteractionSpec;
                    }//endif
                } //endif
            } // end try
        catch (Throwable e) {
            handleHookException(e);
            } //end catch

        return bIEntryCreated;
    } //end jcaInteractionExecuteEntry

/**
 * Records a managed connection factory's createConnection and keeps the connection request info as
 * Token2. Argument text is built the same way as in the other JCA hooks.
 */
public static boolean jcaManagedConnectionFactoryCreateConnectionEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _Parms,
 Object _Obj, Object _Subject, Object _ConnReqInfo, Object[] _Args) {

        if(Collector.LoggingEnabled) Collector.writeToLog("jcaManagedConnectionFactoryCreateConnectionEntry entered");

        InstrumentedMethodEntry IEntry = null;
        boolean bIEntryCreated = false;
   try
            {

            String  ArgumentString = "";
            if (_Args!=null) {
                Collector theCollector = Collector.getCollector();
                InstrumentedStack ThreadStack = theCollector.findStackForThisThread(_TheThread);
                if (ThreadStack.tracedWorkloadRunning()) {
                    ArgumentString = createStringFromObjectArray(_Args, ThreadStack);
                }//endif
            } //endif

            IEntry = HookMethods.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName,
             _Parms, _Obj, ArgumentString, null);

            if (IEntry!=null) {
                bIEntryCreated = true;
                if (_ConnReqInfo!= null) {
                    IEntry.Token2 = _ConnReqInfo;
                    }//endif
                } //endif
            } //end try
        catch (Throwable e) {
            handleHookException(e);
            } //end catch

            if(Collector.LoggingEnabled) Collector.writeToLog("jcaManagedConnectionFactoryCreateConnectionEntry exited");

        return bIEntryCreated;
        }//end jcaManagedConnectionFactoryCreateConnectionEntry

// ***********************************************************************
// JMS methods
// ***********************************************************************
public static boolean jmsSessionCreateBrowserEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _Parms,
 Object _Obj,Queue _Queue) {

      // The queue name is read through a reflective getQueueName call, with the localized null
      // text as the default. If that call fails, the failure is logged only when exception logging
      // is on, the default text is kept, and the entry is still recorded with the Queue object as
      // Token2.
      if (Collector.LoggingEnabled) {
         Collector.writeToLog("Entering HookMethods.jmsSessionCreateBrowserEntry(TISSSO). ClassName: " +
         _ClassName+" MethodName: " +_MethodName);
         } //endif

        InstrumentedMethodEntry IEntry = null;
   try
            {
            String  ArgumentString = Texts.getString("LC_NULL");
            if (_Queue!=null) {
			    try
			        {
			        // Reflection resolves getQueueName on the runtime class of the queue.
			        java.lang.Class QueueClass = _Queue.getClass();
			        java.lang.reflect.Method GetQueueNameMethod = QueueClass.getMethod("getQueueName", null);
			        ArgumentString = (String) GetQueueNameMethod.invoke(_Queue);
			        }//end try
			    catch (Exception _Ex)
			        {
			        if (Collector.LoggingEnabledExceptions) Collector.writeToLog("Collector.jmsSessionCreateBrowserEntry catches exception "+Collector.getStringForObject(_Ex));
			        }//end catch
                } //endif

           	IEntry = HookMethods.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName,
            		 _Parms, _Obj,ArgumentString, null);
        if(IEntry!=null)
        {
         IEntry.Token2=_Queue;
         }//endif
        } //end try
        catch (Throwable e) {
            handleHookException(e);
        } //end catch

        return IEntry != null;
    } //end jmsSessionCreateBrowserEntry

public static boolean jmsSessionCreateReceiverEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _Parms,
 Object _Obj,Queue _Queue)
    {
	  // Handles queue receiver creation the same way as the browser hook: reflective queue name as
	  // argument text, queue as Token2.
	  if (Collector.LoggingEnabled) {
      Collector.writeToLog("Entering HookMethods.jmsSessionCreateReceiverEntry(TISSSO). ClassName: " +
      _ClassName+" MethodName: " +_MethodName);
      } //endif

     InstrumentedMethodEntry IEntry = null;
   try
            {
            String  ArgumentString = Texts.getString("LC_NULL");
            if (_Queue!=null) {
		            try
		                {
		                java.lang.Class QueueClass = _Queue.getClass();
		                java.lang.reflect.Method GetQueueNameMethod = QueueClass.getMethod("getQueueName", null);
		                ArgumentString = (String) GetQueueNameMethod.invoke(_Queue);
		                }//end try
		            catch (Exception _Ex)
		                {
		                if (Collector.LoggingEnabledExceptions) Collector.writeToLog("Collector.jmsSessionCreateReceiverEntry catches exception "+Collector.getStringForObject(_Ex));
		                }//end catch
                    } //endif

           	IEntry = HookMethods.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName,
            		 _Parms, _Obj,ArgumentString, null);
        if(IEntry!=null)
        {
         IEntry.Token2=_Queue;
         }//endif
        } //end try
        catch (Throwable e) {
            handleHookException(e);
        } //end catch

        return IEntry != null;
        } //end jmsSessionCreateReceiverEntry

public static boolean jmsSessionCreateSenderEntry(Thread _TheThread,
int _MethodType, String _ClassName, String _MethodName, String _Parms,
 Object _Obj,Queue _Queue) {
	  // Handles queue sender creation the same way: reflective queue name as argument text, queue
	  // as Token2.
	  if (Collector.LoggingEnabled) {
      Collector.writeToLog("Entering HookMethods.jmsSessionCreateSenderEntry(TISSSO). ClassName: " +
       _ClassName+" MethodName: " +_MethodName);
      } //endif

        InstrumentedMethodEntry IEntry = null;
   try
            {
            String  ArgumentString = Texts.getString("LC_NULL");
            if (_Queue!=null) {
	            try
	                {
	                java.lang.Class QueueClass = _Queue.getClass();
	                java.lang.reflect.Method GetQueueNameMethod = QueueClass.getMethod("getQueueName", null);
	                ArgumentString = (String) GetQueueNameMethod.invoke(_Queue);
	                }//end try
	            catch (Exception _Ex)
	                {
	                if (Collector.LoggingEnabledExceptions) Collector.writeToLog("Collector.jmsSessionCreateSenderEntry catches exception "+Collector.getStringForObject(_Ex));
	                }//end catch
                } //endif

           	IEntry = HookMethods.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName,
            		 _Parms, _Obj,ArgumentString, null);
        if(IEntry!=null) {
         IEntry.Token2=_Queue;
         }//endif
        } //end try
        catch (Throwable e) {
            handleHookException(e);
        } //end catch

        return IEntry != null;
        } //end jmsSessionCreateSenderEntry

/**
 * The entity EJB exits each pass their own fixed code to methodExit with no interface name and an
 * empty string as the last argument.
 */
public static void entityEJBActivateExit(Object _Obj)
   {
    methodExit(_Obj, 2, null, "");
    } //end entityEJBActivateExit

public static void entityEJBCreateExit(Object _Obj)
    {
    methodExit(_Obj, 7, null, "");
    } //end entityEJBCreateExit

public static void entityEJBLoadExit(Object _Obj)
    {
    methodExit(_Obj, 4, null, "");
    } //end entityEJBLoadExit

public static void entityEJBMethodExit(Object _Obj)
    {
    // The generic method exit passes null as the last argument, where the specific lifecycle exits
    // pass an empty string.
    methodExit(_Obj, 8, null, null);
    } //end entityEJBMethodExit

public static void entityEJBPassivateExit(Object _Obj)
    {
    methodExit(_Obj,  3, null, "");
    } //end entityEJBPassivateExit

/**
 * The only exit hook with its own try/catch. The current token taken from the thread's stack is
 * forgotten by the Collector before the exit is recorded, so the removed bean no longer stays in
 * the remembered-object registry. The stack already found is then handed to the methodExit
 * overload.
 */
public static void entityEJBRemoveExit(Object _Obj)
    {
    try
        {
        Collector TheCollector = Collector.getCollector();
        InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();
        Object Bean = TheCollector.getCurrentToken(CurrentStack);
        TheCollector.forgetThis(Bean);
        methodExit(_Obj,  6, null, "",CurrentStack,false);
        } //end try

    catch (Throwable e)
        {
        handleHookException(e);
        }//end catch
    }//end entityEJBRemoveExit

public static void entityEJBStoreExit(Object _Obj)
 {
        methodExit(_Obj,  5, null, "");
        } //end entityEJBStoreExit

/**
 * Local home and local object exits pass the implemented interface name through to methodExit
 * along with their code.
 */
public static void localHomeEJBCreateExit(Object _Obj, String _ImplementedInterface)
      {
      methodExit(_Obj, 66, _ImplementedInterface, "");
      }//end localHomeEJBCreateExit

public static void localHomeEJBFindExit(Object _Obj, String _ImplementedInterface)
      {
      methodExit(_Obj, 67, _ImplementedInterface, "");
      } //end localHomeEJBFindExit

   // Generic exit for the Local EJB home
public static void localHomeEJBMethodExit(Object _Obj, String _ImplementedInterface)
      {
      // Like the generic entity exit, this passes null rather than an empty string as the last
      // argument.
      methodExit(_Obj, 8, _ImplementedInterface, null);
      } //end localHomeEJBMethodExit

public static void localHomeEJBRemoveExit(Object _Obj, String _ImplementedInterface)
      {
      methodExit(_Obj, 68, _ImplementedInterface, "");
      } //end localHomeEJBRemoveExit

public static void localObjectEJBMethodExit(Object _Obj, String _InterfaceName)
    {
    methodExit(_Obj, 69, _InterfaceName, null);
    } //end localObjectEJBMethodExit
}
