/*
 * Wraps JCA and CCI resource calls so each one is timed and recorded by the Collector: every hook
 * method records an entry, calls the real target, and on success hands the result to an exit
 * routine, while failures are recorded and rethrown. The exit routines keep per-object records in
 * the Collector's remembered-object map, for connection factories, connections and local
 * transactions. Those records supply the names passed to methodExit. Each hook must call
 * methodEntry before its exit routine runs, because the exit routines work on the calling thread's
 * InstrumentedStack and check whether its top entry is a duplicate.
 */
package com.rallanix.kwe.workanalysis;

import java.lang.reflect.InvocationTargetException;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/*
 * Hook wrappers for JCA and CCI resource calls (interaction execution,
 * local transactions, managed connections and SPI transactions), plus the
 * exit processing for JCA connections and pooled data source connections.
 */
public abstract class HookMethods
{
    /**
     * Runs Interaction.execute between entry and exit recording and returns the target's own
     * boolean unchanged. The input record is not passed to the exit step; only the spec and output
     * record are.
     */
    public static boolean hookJcaInteractionExecute2(Interaction _Interaction, InteractionSpec _InteractionSpec, Record _InputRecord, Record _OutputRecord) throws Throwable
    {

        // The collector is fetched before the call so the exit step can find this thread's stack
        // afterwards, without another lookup.
        Collector theCollector = Collector.getCollector();
        // Records the entry under code 333 with the interaction as the target object. The same
        // code is passed to exceptionThrown below, which ties a failure to this entry.
        methodEntry(null, 333, "javax.resource.cci.Interaction", "execute", "", _Interaction, true);

        boolean bExecute = false;
        try {
            bExecute = _Interaction.execute(_InteractionSpec, _InputRecord, _OutputRecord);
        } catch (Throwable e) {

            // A copy is used so the thrown value can be swapped for a wrapped cause without
            // touching the caught variable.
            Throwable Ex = e;
            // The failure is recorded before unwrapping, so the recorded exception is the one the
            // target actually threw.
            exceptionThrown(Ex, 333, null);
            // If the target throws an InvocationTargetException, the caller gets the cause it
            // wraps instead. When getTargetException returns null, the wrapper itself is rethrown.
            if (Ex instanceof java.lang.reflect.InvocationTargetException) {
                InvocationTargetException ITE = (InvocationTargetException) Ex;
                Throwable wrappedEx = ITE.getTargetException();
                if (wrappedEx != null) {
                    Ex = wrappedEx;
                }
            }
            // Rethrowing ends the hook here, so the exit routine never runs for a failed call.
            throw Ex;
        }
        // Exit processing sits in its own try so that any fault in the instrumentation goes to
        // handleHookException. The target's result still reaches the caller.
        try {
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            processJcaInteractionExecuteExit(_Interaction, _InteractionSpec, _OutputRecord, CurrentStack);
        } catch (Throwable e) {
            handleHookException(e);
        }
        return bExecute;
    }

/**
 * Same wrap pattern for a CCI local transaction begin. There is no return value, so the exit step
 * gets only the transaction and the stack.
 */
public static void hookJcaLocalTransactionBegin(LocalTransaction _LocalTransaction) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(null, 334, "javax.resource.cci.LocalTransaction", "begin", "", _LocalTransaction, true);

try {
_LocalTransaction.begin();
} catch (Throwable e) {

Throwable Ex = e;
exceptionThrown(Ex, 334, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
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
processJcaLocalTransactionBeginExit(_LocalTransaction, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
}

/**
 * Commit hook for a CCI local transaction, recorded under code 335. The SPI commit hook reuses the
 * same exit routine.
 */
public static void hookJcaLocalTransactionCommit(LocalTransaction _LocalTransaction) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(null, 335, "javax.resource.cci.LocalTransaction", "commit", "", _LocalTransaction, true);

try
{
_LocalTransaction.commit();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 335, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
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
 * Rollback hook for a CCI local transaction. Its exit routine is shared with the SPI rollback hook
 * further down.
 */
public static void hookJcaLocalTransactionRollback(LocalTransaction _LocalTransaction) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(null, 336, "javax.resource.cci.LocalTransaction", "rollback", "", _LocalTransaction, true);

try
{
_LocalTransaction.rollback();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 336, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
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
 * SPI counterpart of the begin hook. It is recorded under a different code and class name so the
 * two interfaces stay distinct in the recorded data.
 */
public static void hookJcaSpiLocalTransactionBegin(javax.resource.spi.LocalTransaction _LocalTransaction) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(null, 345, "javax.resource.spi.LocalTransaction", "begin", "", _LocalTransaction, true);

try
{
_LocalTransaction.begin();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 345, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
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
processJcaSpiLocalTransactionBeginExit(_LocalTransaction, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
}

/**
 * Wraps createManagedConnection. The new connection and the request info both go to the exit
 * routine, and the connection is returned as created, even when it is null.
 */
public static ManagedConnection hookJcaManagedConnectionFactoryCreateConnection(ManagedConnectionFactory _ManConnFact, Subject _Subject, ConnectionRequestInfo _ConnReqInfo) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(null, 340, "javax.resource.spi.ManagedConnectionFactory", "createManagedConnection", "", _ManConnFact, true);

// Starts as null and stays null only if the target returns null, because a throw leaves the method
// before the exit step.
ManagedConnection ToReturn = null;
try
{
ToReturn = _ManConnFact.createManagedConnection(_Subject, _ConnReqInfo);
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 340, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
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
// The subject is not forwarded; only the factory, the result and the request info reach the exit
// step.
processJcaManagedConnectionFactoryCreateConnectionExit(_ManConnFact, ToReturn, _ConnReqInfo, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
return(ToReturn);
}

/**
 * Wraps getXAResource. The exit step receives only the managed connection, not the returned
 * resource.
 */
public static XAResource hookJcaManagedConnectionGetXAResource(ManagedConnection _ManConn) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(null, 341, "javax.resource.spi.ManagedConnection", "getXAResource", "", _ManConn, true);

XAResource ToReturn = null;
try
{
ToReturn = _ManConn.getXAResource();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 341, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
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
processJcaManagedConnectionGetXAResourceExit(_ManConn, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
return(ToReturn);
}

/**
 * Wraps getLocalTransaction. Unlike getXAResource, the returned transaction is passed to the exit
 * step, along with the connection.
 */
public static javax.resource.spi.LocalTransaction hookJcaManagedConnectionGetLocalTransaction(ManagedConnection _ManConn) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(null, 342, "javax.resource.spi.ManagedConnection", "getLocalTransaction", "", _ManConn, true);

javax.resource.spi.LocalTransaction ToReturn = null;
try
{
ToReturn = _ManConn.getLocalTransaction();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 342, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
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
processJcaManagedConnectionGetLocalTransactionExit(_ManConn, ToReturn, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
return(ToReturn);
}

/**
 * Wraps ManagedConnection.cleanup. Exit processing runs only when cleanup completes without
 * throwing.
 */
public static void hookJcaManagedConnectionCleanup(ManagedConnection _ManConn) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(null, 343, "javax.resource.spi.ManagedConnection", "cleanup", "", _ManConn, true);

try
{
_ManConn.cleanup();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 343, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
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
processJcaManagedConnectionCleanupExit(_ManConn, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
}

/**
 * Wraps ManagedConnection.destroy, with the same ordering: entry, call, then exit only on success.
 */
public static void hookJcaManagedConnectionDestroy(ManagedConnection _ManConn) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(null, 344, "javax.resource.spi.ManagedConnection", "destroy", "", _ManConn, true);

try
{
_ManConn.destroy();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 344, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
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
processJcaManagedConnectionDestroyExit(_ManConn, CurrentStack);
}
catch (Throwable e)
{
handleHookException(e);
}
}

/**
 * Entry is recorded under the SPI class name, but the exit step reuses
 * processJcaLocalTransactionCommitExit. Commit completion is therefore handled the same way for
 * both interfaces.
 */
public static void hookJcaSpiLocalTransactionCommit(javax.resource.spi.LocalTransaction _LocalTransaction) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(null, 346, "javax.resource.spi.LocalTransaction", "commit", "", _LocalTransaction, true);

try
{
_LocalTransaction.commit();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 346, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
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
 * SPI rollback uses its own entry code, and its exit goes through the CCI rollback routine.
 */
public static void hookJcaSpiLocalTransactionRollback(javax.resource.spi.LocalTransaction _LocalTransaction) throws Throwable
{

    Collector theCollector = Collector.getCollector();
    methodEntry(null, 347, "javax.resource.spi.LocalTransaction", "rollback", "", _LocalTransaction, true);

try
{
_LocalTransaction.rollback();
}
catch (Throwable e)
{

Throwable Ex = e;
exceptionThrown(Ex, 347, null);
if (Ex instanceof java.lang.reflect.InvocationTargetException)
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
 * Records the exit of a data source wrapper's getConnection. It then ties the pooled connection
 * and the returned connection to the current stack.
 */
private static void processJcaSpiDataSourceWrapperGetConnectionExit(Object _DSWrapper, Object _PoolConn, Object _ConnResult, InstrumentedStack _Stack)
{
Collector theCollector = null;

// Tracks whether methodExit has run. If anything fails before that point, the exit is still
// recorded once after the catch. If the failure comes afterwards, the exit is not recorded twice.
boolean bMethodExitCalled = false;
try
{
if (Collector.LoggingEnabled)
{
StringBuffer Msg = new StringBuffer("processJcaSpiDataSourceWrapperGetConnectionExit entered");
// When logging is on, this line calls toString on the wrapper. A null wrapper therefore throws
// here and goes to the catch, which leaves the fallback methodExit to record the exit.
Msg.append(". DataSourceWrapper: ").append(_DSWrapper.toString());
Collector.writeToLog(Msg.toString());
}
// Code 0 with empty names records a plain exit with no delay names attached.
methodExit(_ConnResult, 0, "", "", _Stack, false);
bMethodExitCalled = true;
// Register the information gleaned from the returned JDBC Connection
// with the current stack.

if (_Stack != null)
HookMethodHelpers.setJDBCConnectionContext(_Stack, _PoolConn, _ConnResult);
}
catch (Throwable e)
{
handleHookException(e);
}
// Fallback that keeps the entry and exit records paired on the stack even when the try block
// failed early.
if (!bMethodExitCalled)
methodExit(_ConnResult, 0, "", "", _Stack, false);
if (Collector.LoggingEnabled)
Collector.writeToLog("processJcaSpiDataSourceWrapperGetConnectionExit exited");

}


/**
 * Records the exit of a connection factory's getConnection. It updates the factory's success and
 * failure counts and remembers the returned connection. When the factory has a remembered data
 * source, recording is routed to the SQL data source path.
 */
private static void processJcaConnectionFactoryGetConnectionExit(Object _ConnFactory, Object _Connection, Object _ConnSpec,
                   InstrumentedStack _Stack) {
    if (Collector.LoggingEnabled) {
        Collector.writeToLog("processJcaConnectionFactoryGetConnectionExit entered");
    }

    // Find current stack and determine if last method on the stack
    // indicates that this is a duplicate recording.

    Collector theCollector = Collector.getCollector();

    // Callers may pass null. In that case the stack is looked up for the current thread.
    if (_Stack == null) {
        _Stack = theCollector.findStackForThisThread();
    }

    // If the stack already shows the same method type one level down, this call is treated as a
    // repeat. It is closed with a plain exit so it is not counted twice.
    if (_Stack.duplicateMethodTypeOnStack(1)) {
        methodExit(_Connection, 0, "", "", _Stack, false);
    } else {
        String delayMajorName = "";
        String delayMinorName = "";
        String connFactoryDisplayName = "";

        RememberedJCAConnectionFactory remConnFact = null;

        // Look up the remembered connection factory and update its
        // connection counts.
        try {
            if (Collector.LoggingEnabled) {
                Collector.writeToLog("JCA Delay. ConnectionFactory.GetConnection");
            }

            // A miss returns null. The counts are then skipped and the display name stays empty.
            remConnFact = (RememberedJCAConnectionFactory) theCollector.findRememberedObject(_ConnFactory);
            if (remConnFact != null) {
                connFactoryDisplayName = remConnFact.getConnFactoryDisplayName();
                // A null connection counts as a failed attempt, and any other result counts as a
                // success.
                if (_Connection != null) {
                    remConnFact.incrementSucceededConnectionCount();
                } else {
                    remConnFact.incrementFailedConnectionCount();
                }
            }
        } catch (Exception Ex) {
            if (Collector.LoggingEnabledExceptions) {
                Collector.writeToLog("jcaConnectionFactoryGetConnectionExit failed RememberedJCAConnectionFactory update");
                Collector.writeToLog(Collector.getStringForObject(Ex));
            }
        }

        // A failed getConnection is recorded with code 50 and the factory's display name, which is
        // empty if the factory was never remembered.
        if (_Connection == null) {
            methodExit(_Connection, 50, connFactoryDisplayName, "", _Stack, false);
        } else {
            try {
                RememberedJCAConnection remConn = (RememberedJCAConnection) theCollector.findRememberedObject(_Connection);
                // Only the first sighting of a connection creates a record. Later calls with the
                // same connection reuse it and only log.
                if (remConn == null) {
                    remConn = new RememberedJCAConnection(_ConnFactory, _Connection, _ConnSpec, remConnFact);
                    theCollector.rememberThis(_Connection, remConn);
                } else if (Collector.LoggingEnabled) {

                    StringBuffer Msg = new StringBuffer("RememberedJCAConnection being reused by ");
                    Msg.append("ConnectionFactory ").append(connFactoryDisplayName);
                    Collector.writeToLog(Msg.toString());
                }

                // The exit with delay names is recorded only when the factory was remembered. With
                // no remembered factory, the connection is remembered but no methodExit is issued
                // here.
                if (remConnFact != null) {
                    RememberedDataSource remDS = remConnFact.getRememberedDataSource();
                    // No data source behind the factory: the exit is recorded with the
                    // connection's own major name and the minor name derived from code 50.
                    if (remDS == null) {
                        if (Collector.LoggingEnabled) {
                            Collector.writeToLog("RememberedDataSource not found via RememberedJCAConnectionFactory");
                        }

                        delayMajorName = remConn.getJcaDelayMajorName();
                        delayMinorName = remConn.getJcaDelayMinorName(50);
                        methodExit(_Connection, 50, delayMajorName, delayMinorName,
                                _Stack, false);
                    } else {
                        // With a data source, the JDBC connection is pulled from the JCA
                        // connection and recording passes to
                        // processSqlDataSourceGetConnectionExit. If no JDBC connection can be
                        // obtained, nothing is recorded here.
                        java.sql.Connection sqlConn = HookMethodHelpers.getJdbcConnection(_Connection);
                        if (sqlConn != null) {
                            processSqlDataSourceGetConnectionExit(remDS, sqlConn, _Stack);
                        }
                    }
                }
            } catch (Throwable Ex) {
                if (Collector.LoggingEnabledExceptions) {
                    Collector.writeToLog("jcaConnectionFactoryGetConnectionExit failed RememberedJCAConnection update");
                    Collector.writeToLog(Collector.getStringForObject(Ex));
                }
            }
        }
    }

    if (Collector.LoggingEnabled) {
        Collector.writeToLog("processJcaConnectionFactoryGetConnectionExit exited");
    }
}


/**
 * Records the exit of Connection.getLocalTransaction under code 63. It also maps the returned
 * transaction to the connection's record, so later transaction exits can find the same names.
 */
private static void processJcaConnectionGetLocalTransactionExit(Object _Conn, Object _LocalTransaction, InstrumentedStack _Stack)
{
// Find current stack and determine if last method on the stack
// indicates that this is a duplicate recording.

Collector theCollector = Collector.getCollector();

if (_Stack == null)
_Stack = theCollector.findStackForThisThread();

// A repeated method type on the stack gets a plain exit, with the transaction as the result.
if (_Stack.duplicateMethodTypeOnStack(1))
methodExit(_LocalTransaction, 0, "", "", _Stack, false);
else
{

String delayMajorName = "";
String delayMinorName = "";

RememberedJCAConnection remConn = null;

// See if the connection has already been remembered.

try
{
if (Collector.LoggingEnabled)
Collector.writeToLog("JCA Delay. Connection.GetLocalTransaction");
remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_Conn);
// With no record for the connection, the names stay empty and the transaction is not remembered.
// The exit below is still recorded.
if (remConn != null)
{
delayMajorName = remConn.getJcaDelayMajorName();
delayMinorName = remConn.getJcaDelayMinorName(63);

// If _LocalTransaction is not null, then save it as an association
// for this Connection instance.

if (_LocalTransaction != null)
theCollector.rememberThis(_LocalTransaction, remConn);

}
// Recorded after the lookup so the names come from the connection's record when one exists, for
// example its major name plus the minor name for code 63.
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
 * Records the exit of Connection.close under code 51. It drops the closed connection from the
 * remembered-object map so a later connection with the same identity starts fresh.
 */
private static void processJcaConnectionCloseExit(Object _Conn, InstrumentedStack _Stack)
{
// Find current stack and determine if last method on the stack
// indicates that this is a duplicate recording.

Collector theCollector = Collector.getCollector();

if (_Stack == null)
_Stack = theCollector.findStackForThisThread();

// Repeated method type: plain exit, and the record is kept.
if (_Stack.duplicateMethodTypeOnStack(1))
methodExit(_Conn, 0, "", "", _Stack, false);
else
{

String delayMajorName = "";
String delayMinorName = "";

RememberedJCAConnection remConn = null;

// See if the connection has already been remembered.

try
{
if (Collector.LoggingEnabled)
Collector.writeToLog("JCA Delay. Connection.Close");
remConn = (RememberedJCAConnection)theCollector.findRememberedObject(_Conn);
// Only a connection that was remembered is forgotten. An unknown connection still gets an exit
// with empty names.
if (remConn != null)
{
delayMajorName = remConn.getJcaDelayMajorName();
delayMinorName = remConn.getJcaDelayMinorName(51);

// If _Conn is not null, then forget it as an association
// for this Connection instance.

if (_Conn != null)
theCollector.forgetThis(_Conn);

}
// The names were read before forgetThis removed the record, so this exit still carries them.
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

}
