package com.rallanix.kwe.workanalysis;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import javax.resource.spi.ManagedConnection;

/**
 * Static hook entry points and exit processors for JCA calls. Each hook records an entry, runs the
 * real call, and reports a thrown exception before rethrowing it. Each exit processor maps the
 * call's objects to their remembered records, so later calls on derived objects can reuse the same
 * delay names.
 */
public abstract class HookMethods
{
    /**
     * Wraps ManagedConnection.destroy. The entry id 344 is passed to both methodEntry and
     * exceptionThrown, so the entry and any failure carry the same id.
     */
    public static void hookJcaManagedConnectionDestroy(ManagedConnection _ManConn) throws Throwable
    {
        Collector theCollector = Collector.getCollector();
        methodEntry(344, "javax.resource.spi.ManagedConnection", "destroy", "", _ManConn, true);
        try
        {
            _ManConn.destroy();
        }
        catch (Throwable e)
        {
            Throwable Ex = e;
            // exceptionThrown receives the exception exactly as caught, before any unwrapping
            // below.
            exceptionThrown(Ex, 344, null);
            // The caller gets the wrapped target rather than the InvocationTargetException. When
            // getTargetException returns null, the wrapper itself is rethrown.
            if (Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)Ex;
                Throwable wrappedEx = ITE.getTargetException();
                if (wrappedEx != null)
                    Ex = wrappedEx;
            }
            // Rethrowing here means exit processing only runs after a normal return.
            throw Ex;
        }
        // This is a separate try so that a failure in exit bookkeeping goes to handleHookException
        // instead of the caller. A destroy that succeeded therefore still appears successful.
        try
        {
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            processJcaManagedConnectionDestroyExit(_ManConn, CurrentStack);
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Same pattern as the destroy hook for LocalTransaction.commit, with entry id 346. Its exit
     * processing finds names through the record that getLocalTransaction stored under the
     * transaction.
     */
    public static void hookJcaSpiLocalTransactionCommit(javax.resource.spi.LocalTransaction _LocalTransaction) throws Throwable
    {
        Collector theCollector = Collector.getCollector();
        methodEntry(346, "javax.resource.spi.LocalTransaction", "commit", "", _LocalTransaction, true);
        try
        {
            _LocalTransaction.commit();
        }
        catch (Throwable e)
        {
            Throwable Ex = e;
            exceptionThrown(Ex, 346, null);
            if (Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)Ex;
                Throwable wrappedEx = ITE.getTargetException();
                if (wrappedEx != null)
                    Ex = wrappedEx;
            }
            throw Ex;
        }
        try
        {
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            processJcaLocalTransactionCommitExit(_LocalTransaction, CurrentStack);
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Same pattern as the commit hook for LocalTransaction.rollback, with entry id 347.
     */
    public static void hookJcaSpiLocalTransactionRollback(javax.resource.spi.LocalTransaction _LocalTransaction) throws Throwable
    {
        Collector theCollector = Collector.getCollector();
        methodEntry(347, "javax.resource.spi.LocalTransaction", "rollback", "", _LocalTransaction, true);
        try
        {
            _LocalTransaction.rollback();
        }
        catch (Throwable e)
        {
            Throwable Ex = e;
            exceptionThrown(Ex, 347, null);
            if (Ex instanceof InvocationTargetException)
            {
                InvocationTargetException ITE = (InvocationTargetException)Ex;
                Throwable wrappedEx = ITE.getTargetException();
                if (wrappedEx != null)
                    Ex = wrappedEx;
            }
            throw Ex;
        }
        try
        {
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            processJcaLocalTransactionRollbackExit(_LocalTransaction, CurrentStack);
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * Exit of ConnectionFactory.getConnection. It updates the factory's success or failure counts
     * and records the delay with type 50. A null connection is recorded under the factory display
     * name with an empty minor name. For a non-null connection whose factory belongs to a
     * remembered data source, it hands off to the SQL data source exit instead.
     */
    private static void processJcaConnectionFactoryGetConnectionExit(Object _ConnFactory, Object _Connection, Object _ConnSpec, InstrumentedStack _Stack)

    {
        Collector theCollector = Collector.getCollector();
        // Callers may pass null, and the stack for the current thread is then looked up here. The
        // same rule applies in every exit processor below.
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        // When duplicateMethodTypeOnStack(1) is true, the exit is recorded with type 0 and empty
        // names, and none of the remembered-object bookkeeping runs. The same rule applies in
        // every exit processor below.
        if (_Stack.duplicateMethodTypeOnStack(1))
                    methodExit(_Connection, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            String connFactoryDisplayName = "";
            // The factory update and the connection update use separate try blocks. An exception
            // while counting therefore does not stop the delay from being measured below; it only
            // leaves the display name empty.
            RememberedJCAConnectionFactory remConnFact = null;

            // Get connection factory's work area
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. ConnectionFactory.GetConnection");
                // Lookup only, with false as the flag. Nothing is created for an unknown factory,
                // so its counts are not kept.
                remConnFact = (RememberedJCAConnectionFactory)theCollector.findRememberedObject(_ConnFactory, false);
                if (remConnFact != null)
                {
                    connFactoryDisplayName = remConnFact.getConnFactoryDisplayName();
                    // Increment count of successful or failed attempts to create a connection
                    if (_Connection != null)
                        remConnFact.incrementSucceededConnectionCount();
                    else remConnFact.incrementFailedConnectionCount();
                }
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("jcaConnectionFactoryGetConnectionExit failed RememberedJCAConnectionFactory update");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
 
            // Measure delay for CCI connection
            if (_Connection == null)
                methodExit(_Connection, 50, connFactoryDisplayName, "", _Stack, false);
            else
            {
                // Get connection's work area
                try
                {
                    // A connection already remembered is reused as is, and only a log line marks
                    // the reuse. Otherwise a new record links the connection to its factory and
                    // its ConnectionSpec.
                    RememberedJCAConnection remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_Connection, false);
                    if (remConn == null)
                    {
                        remConn = new RememberedJCAConnection(_ConnFactory, _Connection, _ConnSpec ,remConnFact);
                        // Storing the record under the connection lets the later close and
                        // getLocalTransaction exits find the same delay names.
                        theCollector.rememberThis(_Connection, remConn, true, false);
                    }
                    else
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog(new StringBuffer().append("RememberedJCAConnection being reused by ConnectionFactory ").append(connFactoryDisplayName).toString());
                    }
                    // If the connection factory is for a javax.sql.datasource, treat as a getConnection from that data source.
                    if (remConnFact != null)
                    {
                        // With no data source behind the factory, the call is measured as a
                        // generic CCI request using the connection record's names and type 50.
                        RememberedDataSource remDS = remConnFact.getRememberedDataSource();
                        if (remDS == null)
                        {
                            // The RememberedDataSource could not be found for this createConnection, so we treat this as a generic CCI request
                            if (Collector.LoggingEnabled)
                                Collector.writeToLog("RememberedDataSource not found via RememberedJCAConnectionFactory");
                            delayMajorName = remConn.getJcaDelayMajorName();
                            delayMinorName = remConn.getJcaDelayMinorName(50);
                            methodExit(_Connection, 50, delayMajorName, delayMinorName, _Stack, false);
                        }
                        else
                        {
                            // Get the SQL connection from the native connection
                            java.sql.Connection sqlConn = HookMethodHelpers.getJdbcConnection(_Connection);
                            // Now perform call-out for a SQL connection
                            if (sqlConn != null)
                            {
                                // The SQL method depth is raised only while the data source exit
                                // runs, and is lowered right after it returns.
                                _Stack.incrementSqlMethodDepth((short) 0);
                                processSqlDatasourceGetConnectionExit(remDS, sqlConn, _Stack);
                                _Stack.decrementSqlMethodDepth((short) 0);
                            }
                        }
                    }
                }
                catch (Exception Ex)
                {
                    if (Collector.LoggingEnabledExceptions)
                    {
                        Collector.writeToLog("jcaConnectionFactoryGetConnectionExit failed RememberedJCAConnection update");
                        Collector.writeToLog(Collector.getStringForObject(Ex));
                    }
                }
            }
        }
    }

    /**
     * Exit of Connection.getLocalTransaction, recorded with type 63.
     */
    private static void processJcaConnectionGetLocalTransactionExit(Object _Conn, Object _LocalTransaction, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_LocalTransaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. Connection.GetLocalTransaction");
                // Find remembered connection related to the local transaction to be returned
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_Conn, false);
                // The returned transaction is stored against the same connection record. Later
                // begin, commit and rollback exits look up the transaction directly and get the
                // connection's delay names. A null transaction is not stored.
                if (remConn != null)
                {
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(63);
                    // If a remembered CCI connection was found, remember its new local transaction in a work area
                    if (_LocalTransaction != null)
                        theCollector.rememberThis(_LocalTransaction, remConn, true, false);
                }
                // Runs whether or not a record was found. Without a record, both names stay empty.
                methodExit(_LocalTransaction, 63, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("jcaConnectiongetLocalTransactionExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    /**
     * Exit of Connection.close, recorded with type 51.
     */
    private static void processJcaConnectionCloseExit(Object _Conn, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_Conn, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. Connection.Close");
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_Conn, false);
                if (remConn != null)
                {
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(51);
                    // The names are read before forgetThis so they are still available to the
                    // methodExit below. After this, the connection no longer resolves to its
                    // record.
                    if (_Conn != null)
                        theCollector.forgetThis(_Conn, false);
                }
                methodExit(_Conn, 51, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("jcaConnectionCloseExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    /**
     * Exit of Interaction.execute, recorded with type 52. The result object, not the interaction,
     * is passed to methodExit.
     */
    private static void processJcaInteractionExecuteExit (Object _Interaction, Object _InteractionSpec, Object _Result, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_Interaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            Object Conn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. Interaction.Execute");
                // Fetch all available interaction and interaction spec info for display in trace file
                Class InteractionClass = _Interaction.getClass();
                String strInputClassName = InteractionClass.getName();
                if (Collector.LoggingEnabled)
                    Collector.writeToLog(new StringBuffer().append("Interaction classname: ").append(strInputClassName).toString());
                // The native-connection helper calls are made only for this one interaction class.
                // Their return values are not kept.
                if (strInputClassName.equals("com.ibm.ws.rsadapter.cci.InteractionImpl"))
                {
                    // nativeConnectionAccessor
                    HookMethodHelpers.getNativeConnectionAccessor(_Interaction);
                    // nativeConnection
                    HookMethodHelpers.getNativeConnection(_Interaction);
                    // dataAccessFunctionSet
                    HookMethodHelpers.getDataAccessFunctionSet(_Interaction);
                }
                // If no work area associated with the interaction, see if work area associated with interaction's connection
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_Interaction, false);
                // If no record exists for the interaction, the record is looked for through the
                // interaction's own getConnection, called by reflection. Any reflection exception
                // lands in the catch below, and then no exit is recorded.
                if (remConn == null)
                {
                    Method getConnectionMethod = InteractionClass.getMethod("getConnection", null);
                        Conn = getConnectionMethod.invoke(_Interaction);
                    if (Conn == null)
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("processJcaInteractionExecuteExit Connection retrieval failed");
                    }
                    else
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog(new StringBuffer().append("Connection: ").append(Conn.toString()).toString());
                        // The connection's record is also stored under the interaction. A later
                        // execute on the same interaction then finds it directly and skips the
                        // reflective call.
                        remConn = (RememberedJCAConnection)theCollector.findRememberedObject(Conn, false);
                        // If a remembered CCI connection was found, remember it in a new work area associated with the interaction
                        if (remConn != null)
                            theCollector.rememberThis(_Interaction, remConn, true, false);
                    }
                }
                if (remConn != null)
                {
                    // If interaction spec info available, then get it.
                    if (_InteractionSpec != null)
                    {
                        Class InteractionSpecClass = _InteractionSpec.getClass();
                        String InteractionSpecName = InteractionSpecClass.getName();
                        // Interaction spec details are read only for this spec class and are used
                        // only for logging. They do not affect the delay names.
                        if (InteractionSpecName.equals("com.ibm.ws.rsadapter.cci.WSInteractionSpecImpl"))
                        {
                            Method getFunctionSetNameMethod = InteractionSpecClass.getMethod("getFunctionSetName", null);
                            Method getFunctionNameMethod = InteractionSpecClass.getMethod("getFunctionName", null);
                            Method getInteractionVerbMethod = InteractionSpecClass.getMethod("getInteractionVerb", null);

                            Object FunctionSetName = getFunctionSetNameMethod.invoke(_InteractionSpec);
                            Object FunctionName = getFunctionNameMethod.invoke(_InteractionSpec);
                            Object InteractionVerb = getInteractionVerbMethod.invoke(_InteractionSpec);

                            if (Collector.LoggingEnabled)
                            {
                                Collector.writeToLog(new StringBuffer().append("InteractionSpec ........ ").append(InteractionSpecName).toString());
                                Collector.writeToLog(new StringBuffer().append("Function set name ...... ").append(FunctionSetName.toString()).toString());
                                Collector.writeToLog(new StringBuffer().append("Function name .......... ").append(FunctionName.toString()).toString());
                                Collector.writeToLog(new StringBuffer().append("Interaction verb ....... ").append(InteractionVerb.toString()).toString());
                            }
                        }
                    }
                    // Fetch delay names
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(52);
                }
                // Without a remembered record, the exit is still recorded, with empty names.
                methodExit(_Result, 52, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("processJcaInteractionExecuteExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    /**
     * Exit of LocalTransaction.begin, recorded with type 53. It finds names only if a
     * getLocalTransaction exit stored a record under this transaction.
     */
    private static void processJcaLocalTransactionBeginExit(Object _LocalTransaction, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_LocalTransaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            // If the transaction has an associated remembered CCI connection, measure activity
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. CCI LocalTransaction.begin");
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_LocalTransaction, false);
                if (remConn != null)
                {
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(53);
                }
                methodExit(_LocalTransaction, 53, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("jcaLocalTransactionBeginExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    /**
     * Exit of LocalTransaction.commit, recorded with type 54. Names come from the record stored
     * under the transaction, or stay empty if there is none.
     */
    private static void processJcaLocalTransactionCommitExit(Object _LocalTransaction, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_LocalTransaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. CCI LocalTransaction.commit");
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_LocalTransaction, false);
                if (remConn != null)
                {
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(54);
                }
                methodExit(_LocalTransaction, 54, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("jcaLocalTransactionCommitExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    /**
     * Exit of LocalTransaction.rollback, recorded with type 55. Names come from the record stored
     * under the transaction, or stay empty if there is none.
     */
    private static void processJcaLocalTransactionRollbackExit(Object _LocalTransaction, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_LocalTransaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAConnection remConn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. CCI LocalTransaction.rollback");
                remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_LocalTransaction, false);
                if (remConn != null)
                {
                    delayMajorName = remConn.getJcaDelayMajorName();
                    delayMinorName = remConn.getJcaDelayMinorName(55);
                }
                methodExit(_LocalTransaction, 55, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("jcaLocalTransactionRollbackExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    /**
     * Exit of ManagedConnectionFactory.createManagedConnection, recorded with type 57. It follows
     * the same two-stage pattern as the getConnection exit, using managed-connection records.
     */
    private static void processJcaManagedConnectionFactoryCreateConnectionExit(Object _ManConnFactory, Object _ManConnection, Object _ConnRequestInfo, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_ManConnection, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            String manConnFactoryDisplayName = "";
            RememberedJCAManagedConnectionFactory remManConnFact = null;

            // Get ManagedConnectionFactory's work area
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. ManagedConnectionFactory.CreateManagedConnection");
                Object objRemManConnFact = theCollector.findRememberedObject(_ManConnFactory, false);
                // Counts and the display name are updated only when the factory was remembered
                // earlier. Otherwise the display name stays empty.
                if (objRemManConnFact != null)
                {
                    if (Collector.LoggingEnabled)
                    {
                        Collector.writeToLog(new StringBuffer().append("Remembered object classname: ").append(objRemManConnFact.getClass().getName()).toString());
                    }
                    remManConnFact = (RememberedJCAManagedConnectionFactory)objRemManConnFact;
                    if (remManConnFact == null)
                    {
                        remManConnFact = new RememberedJCAManagedConnectionFactory(_ManConnFactory);
                        theCollector.rememberThis(_ManConnFactory, remManConnFact, true, false);
                    }
                    manConnFactoryDisplayName = remManConnFact.getManConnFactoryDisplayName();
                    // Increment count of successful or failed attempts to create a connection
                    if (_ManConnection != null)
                        remManConnFact.incrementSucceededConnectionCount();
                    else remManConnFact.incrementFailedConnectionCount();
                }
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("processJcaManagedConnectionFactoryCreateConnectionExit failed connection count update");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
 
            // Measure delay for CCI connection
            if (_ManConnection == null)
                methodExit(_ManConnection, 57, manConnFactoryDisplayName, "", _Stack, false);
            else
            {
                // Get connection's work area
                try
                {
                    RememberedJCAManagedConnection remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_ManConnection, false);
                    // An existing managed connection record is reused. Otherwise a new one is
                    // linked to the factory record, which may be null if the factory was not
                    // remembered.
                    if (remManConn == null)
                    {
                        remManConn = new RememberedJCAManagedConnection(_ManConnFactory, _ManConnection, _ConnRequestInfo ,remManConnFact);
                        theCollector.rememberThis(_ManConnection, remManConn, true, false);
                    }
                    else
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog(new StringBuffer().append("RememberedJCAManagedConnection being reused by ConnectionFactory ").append(manConnFactoryDisplayName).toString());
                    }
                    // Unlike the getConnection exit, the delay here is always recorded from the
                    // managed connection record. No data source is consulted.
                    delayMajorName = remManConn.getJcaDelayMajorName();
                    delayMinorName = remManConn.getJcaDelayMinorName(57);
                    // Now perform the call-out for a Jca connection
                    methodExit(_ManConnection, 57, delayMajorName, delayMinorName, _Stack, false);
                }
                catch (Exception Ex)
                {
                    if (Collector.LoggingEnabledExceptions)
                    {
                        Collector.writeToLog("jcaConnectionFactoryGetConnectionExit failed RememberedJCAConnection update");
                        Collector.writeToLog(Collector.getStringForObject(Ex));
                    }
                }
            }
        }
    }

    /**
     * Exit of ManagedConnection.getLocalTransaction. The returned transaction is stored against
     * the managed connection record, so later lookups on the transaction find that record.
     */
    private static void processJcaManagedConnectionGetLocalTransactionExit(Object _ManConn, Object _LocalTransaction, InstrumentedStack _Stack)
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
            _Stack = theCollector.findStackForThisThread();
        if (_Stack.duplicateMethodTypeOnStack(1))
            methodExit(_LocalTransaction, 0, "", "", _Stack, false);
        else
        {
            String delayMajorName = "";
            String delayMinorName = "";
            RememberedJCAManagedConnection remManConn = null;
            try
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("JCA Delay. ManagedConnection.GetLocalTransaction");
                // Find remembered connection related to the local transaction to be returned
                remManConn = (RememberedJCAManagedConnection)theCollector.findRememberedObject(_ManConn, false);
                if (remManConn != null)
                {
                    delayMajorName = remManConn.getJcaDelayMajorName();
                    delayMinorName = remManConn.getJcaDelayMinorName(63);
                    // If a remembered managed connection was found, remember its new local transaction in a work area
                    if (_LocalTransaction != null)
                        theCollector.rememberThis(_LocalTransaction, remManConn, true, false);
                }
                methodExit(_LocalTransaction, 64, delayMajorName, delayMinorName, _Stack, false);
            }
            catch (Exception Ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("processJcaManagedConnectionGetLocalTransactionExit failed RememberedJCAConnection retrieval");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

}
