package com.rallanix.kwe.workanalysis;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.resource.cci.Connection;

/**
 *
 * HookMethods contains the hook methods
 *
 * Hook methods are called before and after the instrumented methods
 */
public abstract class HookMethods
{

    /**
     * processIBMConnMgrGetIBMConnectionExit processes tivoli_ibmConnMgr_getIBMConnection exit.
     *
     *  sets the Measured Method Name to the pool name and subroutine name to "".
     */
    static private void processIBMConnMgrGetIBMConnectionExit(Object _IBMConnMgr,
                                            Object _IBMConnection,Object _IBMConnSpec,InstrumentedStack _Stack )
    {
        // The log flag is checked first so the message is only built when logging is on.
        if (Collector.LoggingEnabled)
            Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit entered");

        String DataSourceName = "";
        Collector TheCollector = Collector.getCollector();

        if (_Stack == null)
        {
            _Stack =  TheCollector.findStackForThisThread();
        }
        // A nested call still reaches methodExit, but with 0 and empty names, so every path
        // through this method calls methodExit exactly once.
        if (!_Stack.duplicateMethodTypeOnStack(1))
        {

            /* if we're not a nested getIBMConnection() (as data source lookup can cause
               multiple calls to this method)
            */

            if (_IBMConnection != null)
            {
                // we have a connection, we can rely on the return value and
                // we can get it from the IBMJdbcConnSpec object

                try
                {
                    // A null _IBMConnSpec throws here; the catch below absorbs it and the pool
                    // name stays empty.
                    Class IBMConnSpecClass = _IBMConnSpec.getClass();
                    // The class is matched by name, so this code needs no compile-time reference
                    // to it. Only that exact class matches; subclasses and other spec types are
                    // skipped, which leaves the name empty.
                    if (IBMConnSpecClass.getName().equals("com.ibm.servlet.connmgr.IBMJdbcConnSpec"))
                    {
                        // A null parameter-type array means a method with no parameters.
                        Method getPoolNameMethod = IBMConnSpecClass.getMethod("getPoolName", null);
                        // A result that is not a String throws ClassCastException and ends in the
                        // catch below.
                        DataSourceName = (String) getPoolNameMethod.invoke(_IBMConnSpec);
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit found pool name "+DataSourceName+" returned IBMConnection "+Collector.getStringForObject(_IBMConnection));
                        if (DataSourceName == null || DataSourceName.length() == 0)
                        {
                            if (Collector.LoggingEnabled)
                                 Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit pool name not found. RememberedDataSource not created");
                        }
                        else
                        {
                            // The first data source remembered for a connection wins; a later call
                            // for the same connection does not replace it.
                            if (TheCollector.findRememberedObject(_IBMConnection, false) == null)
                            {
                                // remember the connection under a data source named after the pool
                                TheCollector.rememberThis(_IBMConnection, new RememberedDataSource(DataSourceName,null,null,null), true, false);
                            }
                        }
                    }
                }
                catch (Exception _Ex)
                {
                     if (Collector.LoggingEnabledExceptions)
                     {
                         Collector.writeToLog("Collector.processIBMConnMgrGetIBMConnectionExit unable to get pool name from IBMConnSpec"     );
                         Collector.writeToLog(Collector.getStringForObject(_Ex));
                     }
                }
            }
            // DataSourceName is still "" when the connection is null, the spec is another type,
            // the pool name is empty, or reflection failed.
            methodExit(_IBMConnection,44, DataSourceName,"", _Stack,false);
        }
        else
        {
            /* We have a nested getIBMConnection call. we'll never be able to identify the
               datasource in this case, so it is ignored for measurement purposes.
            */
            methodExit(_IBMConnection,0, "","", _Stack,false);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit exited");
    }
    /**
     * processIBMConnMgrReleaseIBMConnectionExit processes tivoli_ibmConnMgr_releaseIBMConnection exit.
     *
     *  incomplete processing for release only method call - sets the subroutine to "" but the measured method info matched the getIBMConnection called.
     */
    static private void processIBMConnMgrReleaseIBMConnectionExit(Object _IBMConnMgr,
                                            Object _IBMConnection, InstrumentedStack _Stack )
    {
        String DataSourceName = "";
        Collector TheCollector = Collector.getCollector();

        // This finds the entry remembered by processIBMConnMgrGetIBMConnectionExit. It is then
        // forgotten, so a second release of the same connection is measured with an empty name.
        RememberedDataSource MyDataSource = (RememberedDataSource) TheCollector.findRememberedObject(_IBMConnection, false);
        if (MyDataSource != null)
        {

            // we found an object.  cool.
            DataSourceName = MyDataSource.getName();


            // let's get rid of this
            TheCollector.forgetThis(_IBMConnection);
        }

        // The exit is recorded whether or not a data source was found.
        methodExit(_IBMConnection,44, DataSourceName,"", _Stack,false);
    }
    /**
     * processIBMJdbcConnGetJdbcConnectionExit processes getJdbcConnection exit.
     *
     *
     *  sets the Measured Method Name to the datasource name and the subroutine name to the username used
     *  to gain the jdbc connection
     */
    static private void processIBMJdbcConnGetJdbcConnectionExit(Object _IBMJdbcConn,
                                            Object _Connection, InstrumentedStack _Stack )
    {
        Collector theCollector = Collector.getCollector();
        if (_Stack == null)
        {
            _Stack =  theCollector.findStackForThisThread();
        }
        // A null result means no entry with a listed method type was found on the stack, so this
        // call is measured.
        if (_Stack.foundMethodtypeMatching(1,
            new int[] { 122,
                        123 }) == null)
        {
            /* calls made inside getIBMConnection() or releaseIBMConnection()
               are not measured here; only the higher level calls are.
            */
            RememberedSQLConnection RememberedConnection = null;


            // the data source remembered for this IBMJdbcConn supplies the name to display.

            RememberedDataSource rememberedDataSource = (RememberedDataSource) theCollector.findRememberedObject(_IBMJdbcConn, false);
            String RememberedDataSourceName = "";
            String username = "";

            if (Collector.LoggingEnabled)
            {
                if (rememberedDataSource != null)
                    Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit found rememberedDataSource "+Collector.getStringForObject(rememberedDataSource)+"  class "+rememberedDataSource.getClass().getName()+" IBMJdbcConn class "+_IBMJdbcConn.getClass().getName() );
                else
                    Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit unable to find rememberedDataSource "+ Collector.getStringForObject(_IBMJdbcConn) +" IBMJdbcConn class "+_IBMJdbcConn.getClass().getName());
            }

            if (rememberedDataSource != null)
            {
                // otherwise leave it as ""
                RememberedDataSourceName = rememberedDataSource.getName();
                // now let's remember the connection.

                if (_Connection != null)
                {
                    RememberedConnection = new RememberedSQLConnection(rememberedDataSource);
                    // The user name is read from the IBMJdbcConn, not from the returned
                    // connection.
                    username = HookMethodHelpers.getConnectionUserName(_IBMJdbcConn);
                    RememberedConnection.setUserName(username);
                    // The connection is remembered under the data source, so later lookups by this
                    // JDBC connection can reach the data source name and user.
                    theCollector.rememberThis(_Connection, RememberedConnection,true,false);
                    if (Collector.LoggingEnabled)
                        Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit remembering connection  "+ Collector.getStringForObject(RememberedConnection)+"  class "+RememberedConnection.getClass().getName() + " connection class "+_Connection.getClass().getName());
                }
                else
                {
                    if (Collector.LoggingEnabled)
                        Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit detects null connection returned from IBMJdbcConn "+RememberedDataSourceName);
                }
            }
            else
            {
                RememberedDataSourceName = "";
            }

            // now get the connection time.
            InstrumentedMethodEntry IMEntry = methodExit(_Connection,17, RememberedDataSourceName,username, _Stack,false);

            // When no data source was remembered, the call is still measured under an empty name
            // but no allocation delay is recorded.
            if (rememberedDataSource != null)
            {
                // The simple name Connection refers to the imported javax.resource.cci.Connection
                // in this file, so the JDBC type has to be spelled out in full. The delay is taken
                // from the entry that methodExit returns, so this call must come after it; a
                // non-JDBC _Connection fails the cast and ends in handleHookException.
                rememberedDataSource.newConnectionAllocateDelay((java.sql.Connection) _Connection,IMEntry.getTimeActive());
            }

        }
        else
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("Call to getJdbcConnection is not measured - found in getIBMConnection() or releaseIBMConnection()");
            methodExit(_Connection,0, "","", _Stack,false);
        }
    }
    /**
     * ibmConnMgrGetIBMConnectionExit processes exit from tivoli_ibmConnMgr_getIBMConnection.
     *
     * tivoli_ibmConnMgr_getIBMConnection is a factory method.
     * It's purpose is the creation of an IBMConnection that is representative of a pooled
     * JDBC or other connection.
     *
     */
    public static void ibmConnMgrGetIBMConnectionExit(Object _Result)
    {

        // forwards to processIBMConnMgrGetIBMConnectionExit.

        try
        {
             Collector theCollector = Collector.getCollector();
             InstrumentedStack CurrentStack = theCollector.findStackForThisThread();


             // The first token is passed as the connection manager and the second as the
             // connection spec; _Result is the IBMConnection that was returned.
             processIBMConnMgrGetIBMConnectionExit(theCollector.getCurrentToken(CurrentStack),_Result,theCollector.getCurrentToken2(CurrentStack),CurrentStack);
        } catch (Throwable e)
        {
            // Catching Throwable keeps any failure in the hook, including bad token casts, from
            // leaving this method.
            handleHookException(e);
        }
    }
    /**
     * ibmConnMgrReleaseIBMConnectionExit processes exit from tivoli_ibmConnMgr_releaseIBMConnection.
     *
     * Forwards to processIBMConnMgrReleaseIBMConnectionExit.
     *
     */
    public static void ibmConnMgrReleaseIBMConnectionExit(Object _Result)
    {

        try
        {
             Collector theCollector = Collector.getCollector();
             InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

             // The released connection comes from the second token; _Result is not used.
             processIBMConnMgrReleaseIBMConnectionExit(theCollector.getCurrentToken(CurrentStack),theCollector.getCurrentToken2(CurrentStack),CurrentStack);

        } catch (Throwable e)
        {
           handleHookException(e);
        }
    }
    /**
     * ibmJdbcConnGetJdbcConnectionExit processes exit from tivoli_ibmJdbcConn_getJdbcConnection.
     *
     * tivoli_ibmJdbcConn_getJdbcConnection is a factory method.
     * It's purpose is the creation of a JDBC connection.
     *
     * Calls processIBMJdbcConnGetJdbcConnectionExit.
     */
    public static void ibmJdbcConnGetJdbcConnectionExit(Object _Result)
    {

        try
        {

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // The current token is the IBMJdbcConn the connection was obtained from.
            processIBMJdbcConnGetJdbcConnectionExit(theCollector.getCurrentToken(CurrentStack),_Result,CurrentStack);


        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * sqlDatasourceGetConnectionExit processes exit from sql_datasource_getconnection.
     *
     * sqlDatasourceGetConnectionExit is a factory method for an SQL Connection object
     * indicates that a Data Source has been accessed and that a connection has been accessed.
     *
     */
    public static void sqlDatasourceGetConnectionExit(java.sql.Connection _Result)
    {
       InstrumentedStack CurrentStack = null;
        try
        {
            if (Collector.LoggingEnabled)
               Collector.writeToLog("sqlDatasourceGetConnectionExit entered");

            Collector theCollector = Collector.getCollector();
            CurrentStack = theCollector.findStackForThisThread();
            Object Token = theCollector.getCurrentToken(CurrentStack);


            if (Collector.LoggingEnabled)
            {
                if (Token == null)
                    Collector.writeToLog("Current token is null");
                else
                    Collector.writeToLog("Current token: " + Token.getClass().getName());
            }

            processSqlDatasourceGetConnectionExit(Token, _Result, CurrentStack);

        } catch (Throwable e)
        {
            handleHookException(e);
        }

        finally
        {
            // Runs on every path, including when processing throws, so the SQL method depth is
            // always lowered once per exit. CurrentStack is declared outside the try so it is
            // visible here; it stays null only if the lookup itself failed.
            if (CurrentStack != null)
               CurrentStack.decrementSqlMethodDepth((short)0);
        }

        if (Collector.LoggingEnabled)
           Collector.writeToLog("sqlDatasourceGetConnectionExit exited");
    }

    /**
     * sqlPooledConnectionGetConnectionExit processes exit from sql_PooledConnection_getconnection.
     *
     * sqlPooledConnectionGetConnectionExit is a factory method for an SQL Connection object
     * indicates that a Data Source has been accessed and that a connection has been accessed.
     *
     */
    public static void sqlPooledConnectionGetConnectionExit(java.sql.Connection _Result)
    {

        try
        {
            if (Collector.LoggingEnabled)
               Collector.writeToLog("sqlPooledConnectionGetConnectionExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            Object Token = theCollector.getCurrentToken(CurrentStack);

            processSqlPooledConnectionGetConnectionExit(Token, _Result, CurrentStack);

        } catch (Throwable e)
            {
                handleHookException(e);
            }
            if (Collector.LoggingEnabled)
               Collector.writeToLog("sqlConnectionPoolDataSourceGetPoolExit exited");
    }

    /**
     * processSqlPooledConnectionGetConnectionExit processes exit from sql_PooledConnection_getconnection.
     *
     * Measures the connection under the JDBC provider name and the connection user name.
     *
     */
    private static void processSqlPooledConnectionGetConnectionExit(Object _pooledConnection,
                                            java.sql.Connection _Result, InstrumentedStack _Stack )
    {
        try
        {
            if (Collector.LoggingEnabled)
               Collector.writeToLog("processSqlPooledConnectionGetConnectionExit entered");

            if (_Result == null)
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input Connection is null");

            }
            else
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input Connection: " +_Result.toString());
            }

            String JdbcProviderName = "";
            String userName = "";

                // Nested calls of the same method type are measured with 0 and empty names, as in
                // the other exits.
                if ( !_Stack.duplicateMethodTypeOnStack(1))
                {
                    Collector theCollector = Collector.getCollector();
                    if (_pooledConnection == null)
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("Input PooledConnection is null");

                    }
                        else
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("Input PooledConnection: " +_pooledConnection.toString());

                        // The user name and provider data source are both taken from the pooled
                        // connection; with a null pooled connection both names stay "".
                        userName = HookMethodHelpers.getConnectionUserName(_pooledConnection);

                        Object JdbcProviderDS = HookMethodHelpers.getJdbcProviderDataSource(_pooledConnection);
                        String JdbcProviderDSName = "";

                        if (JdbcProviderDS != null)
                        {
                            // The provider data source's string form is used only for logging.
                            JdbcProviderDSName = JdbcProviderDS.toString();
                            if (Collector.LoggingEnabled)
                                Collector.writeToLog("JDBC Provider DataSource: " + JdbcProviderDSName);

                            RememberedJDBCProvider remJDBCProvider = (RememberedJDBCProvider) theCollector.findRememberedObject(JdbcProviderDS, false);

                            if (remJDBCProvider == null)
                            {
                                // When no remembered provider exists, the provider data source's
                                // class name is shown instead.
                                JdbcProviderName = JdbcProviderDS.getClass().getName();
                                if (Collector.LoggingEnabled)
                                    Collector.writeToLog("RememberedJDBCProvider not found for: " + JdbcProviderDSName.toString());
                            }
                            else
                            {
                                JdbcProviderName = remJDBCProvider.getName();
                                if (Collector.LoggingEnabled)
                                    Collector.writeToLog("RememberedJDBCProvider " + JdbcProviderName + " found for: " + JdbcProviderDSName);
                            }
                        }
                    }
                    // There is no SQL text for a connection request, so only the user name goes
                    // into the display name.
                    String userDisplayName = HookMethodHelpers.makeSQLDisplayName("", userName);
                    // JdbcProviderName stays "" when the pooled connection or its provider data
                    // source is null.
                    methodExit(_Result,18, JdbcProviderName,userDisplayName, _Stack,false);
                }
                else
                {
                    methodExit(_Result,0, "","", _Stack,false);
                }
        }
           catch (Throwable e)
        {
            handleHookException(e);
        }
        if (Collector.LoggingEnabled)
           Collector.writeToLog("processSqlPooledConnectionGetConnectionExit exited");
    }

    /**
     * processSqlPreparedExecuteQueryExit Execute Query exit
     *
     */
    private static void processSqlPreparedExecuteQueryExit(PreparedStatement SQLStatement,
            ResultSet _Result, InstrumentedStack _Stack)
    {

        if (!_Stack.duplicateMethodTypeOnStack(1))
        {
            Collector theCollector = Collector.getCollector();

            // The statement was remembered when it was prepared; when it is missing, the query is
            // still measured with empty names and its result set is not remembered.
            RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement, false);
            String SQLText = "";
            String DataSourceName = "";
            String username = "";
            String minorname = "";

            RememberedDataSource dataSource = null;

            if(Collector.LoggingEnabled)
            {

                if (RememberedSQL != null)
                    Collector.writeToLog("processSqlPreparedExecuteQueryExit found RememberedDataSource "+Collector.getStringForObject(RememberedSQL)+"  class "+RememberedSQL.getClass().getName());
                else
                    Collector.writeToLog("processSqlPreparedExecuteQueryExit unable to find RememberedSQL");
            }
            if (RememberedSQL != null)
            {

                SQLText = RememberedSQL.getSQLText();
                username = RememberedSQL.getUserName();
                minorname = HookMethodHelpers.makeSQLDisplayName(SQLText,username);
                // The result set is attached to the request before methodExit, so it is in place
                // even if a later step fails.
                RememberedSQL.setResultSet(_Result);
                dataSource = RememberedSQL.getDataSource();

                if (Collector.LoggingEnabled)
                {

                    if (dataSource != null)
                        Collector.writeToLog("processSqlPreparedExecuteQueryExit found dataSource "+Collector.getStringForObject(dataSource)+"  class "+dataSource.getClass().getName()+" datasource class "+dataSource.getClass().getName());
                    else
                        Collector.writeToLog("processSqlPreparedExecuteQueryExit unable to find datasource");
                }

                if (dataSource != null)
                {
                    DataSourceName = dataSource.getName();
                }

                // processSqlResultSetMethodExit and processSqlResultSetUpdateRowExit look the
                // result set up by this entry to recover the SQL text, user and data source.
                theCollector.rememberThis(_Result,new RememberedResultSet(SQLStatement,SQLText,dataSource,true, username), true, false);
            }


            InstrumentedMethodEntry IMEntry = methodExit(_Result,14, DataSourceName,minorname, _Stack,false);

            if (dataSource != null)
            {
                // The query delay comes from the entry methodExit returns, so it has to follow
                // that call.
                dataSource.newQueryDelay(IMEntry.getTimeActive(),true);
            }
        }
        else
        {
            methodExit(_Result,0, "","", _Stack,false);
        }
    }
    /**
     * sqlPreparedExecuteQueryExit Execute Query exit
     *
     */
    public static void sqlPreparedExecuteQueryExit(ResultSet _Result)
    {
        try
        {
            // forwards to processSqlPreparedExecuteQueryExit

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // A token that is not a PreparedStatement throws ClassCastException, which
            // handleHookException receives.
            processSqlPreparedExecuteQueryExit((PreparedStatement) theCollector.getCurrentToken(CurrentStack),_Result,CurrentStack);

        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }
        /**
         * processSqlPreparedExecuteUpdateExit Execute Update regular exit.
         *
         */
        private static void processSqlPreparedExecuteUpdateExit(PreparedStatement SQLStatement, InstrumentedStack _Stack)
        {

            if (Collector.LoggingEnabled)
               Collector.writeToLog("processSqlPreparedExecuteUpdateExit entered");
            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                Collector theCollector = Collector.getCollector();


                RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement, false);
                String SQLText = "";
                String username = "";
                String DataSourceName="";
                RememberedDataSource dataSource = null;

                if (RememberedSQL != null)
                {

                    SQLText = RememberedSQL.getSQLText();
                    username = RememberedSQL.getUserName();
                    dataSource = RememberedSQL.getDataSource();
                    if (dataSource != null)
                        DataSourceName = dataSource.getName();
                }
                String minorname = HookMethodHelpers.makeSQLDisplayName(SQLText,username);
                // No result object is passed for an update.
                InstrumentedMethodEntry IMEntry = methodExit(null,15, DataSourceName,minorname, _Stack,false);

                if (dataSource != null)
                {
                    dataSource.newUpdateDelay(IMEntry.getTimeActive());
                }
            }
            else
            {
                methodExit(null,0, "","", _Stack,false);
            }
            if (Collector.LoggingEnabled)
               Collector.writeToLog("processSqlPreparedExecuteUpdateExit exited");

        }
    /**
     * sqlPreparedExecuteUpdateExit Execute Update regular exit.
     *
     * forwards to processSqlPreparedExecuteUpdateExit
     *
     */
    public static void sqlPreparedExecuteUpdateExit(Object _Obj)
    {
        try
        {

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // The argument _Obj is not used; the statement comes from the current token.
            processSqlPreparedExecuteUpdateExit((PreparedStatement) theCollector.getCurrentToken(CurrentStack),CurrentStack);
        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }

    /**
     * processSqlResultSetMethodExit SQL ResultSet method exit
     *
     */
    private static void processSqlResultSetMethodExit(ResultSet MyResultSet, Object _Result ,InstrumentedStack _Stack )
    {

            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                Collector theCollector = Collector.getCollector();


                // Only result sets remembered by an executeQuery exit are found here; others are
                // measured with empty names and record no delay.
                RememberedResultSet RememberedSet = (RememberedResultSet) theCollector.findRememberedObject(MyResultSet, false);
                String SQLText ="";
                String username= "";
                String DataSourceName="";
                RememberedDataSource dataSource = null;
                if (RememberedSet != null)
                {
                    SQLText = RememberedSet.getSQLText();
                    username = RememberedSet.getUserName();
                    dataSource = RememberedSet.getDataSource();
                    if (dataSource != null)
                        DataSourceName = dataSource.getName();
                }
                String minorname = HookMethodHelpers.makeSQLDisplayName(SQLText,username);
                // _Result is whatever the ResultSet method returned, passed through unchanged.
                InstrumentedMethodEntry IMEntry = methodExit(_Result,14, DataSourceName,minorname, _Stack,false);

                // dataSource is only set when RememberedSet was found.
                if ((dataSource != null) && (RememberedSet != null))
                {
                    if (RememberedSet.isAssociatedWithExecuteQuery())
                    {
                      dataSource.newQueryDelay(IMEntry.getTimeActive(),false);
                    }
                }
            }
            else
            {
                methodExit(_Result,0, "","", _Stack,false);
            }
    }

    /**
     * processSqlResultSetUpdateRowExit SQL ResultSet updateRow exit
     *
     */
        private static void processSqlResultSetUpdateRowExit(ResultSet MyResultSet,InstrumentedStack _Stack )
        {

            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                Collector theCollector = Collector.getCollector();


                RememberedResultSet RememberedSet = (RememberedResultSet) theCollector.findRememberedObject(MyResultSet, false);
                String DataSourceName="";
                String username= "";
                String SQLText ="";

                RememberedDataSource dataSource = null;
                if (RememberedSet != null)
                {
                    SQLText = RememberedSet.getSQLText();
                    username = RememberedSet.getUserName();
                    dataSource = RememberedSet.getDataSource();
                    if (dataSource != null)
                        DataSourceName = dataSource.getName();
                }
                String minorname = HookMethodHelpers.makeSQLDisplayName(SQLText,username);
                // updateRow is measured with no result object, and its time goes to the update
                // delay rather than the query delay.
                InstrumentedMethodEntry IMEntry = methodExit(null,15, DataSourceName,minorname, _Stack,false);

                if (dataSource != null)
                {
                    dataSource.newUpdateDelay(IMEntry.getTimeActive());
                }
            }
            else
            {
                methodExit(null,0, "","", _Stack,false);
            }
        }
    /**
     * sqlResultSetMethodExit SQL ResultSet method exit
     *
     */
    public static void sqlResultSetMethodExit(Object _Result)
    {
        try
        {

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            processSqlResultSetMethodExit((ResultSet) theCollector.getCurrentToken(CurrentStack), _Result, CurrentStack);
        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }
    /**
     * sqlResultSetUpdateRowExit ResultSet updateRow exit
     *
     */
    public static void sqlResultSetUpdateRowExit(Object _Result)
    {
        try
        {

              Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            processSqlResultSetUpdateRowExit((ResultSet) theCollector.getCurrentToken(CurrentStack), CurrentStack);
        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }
    /**
     * processSqlStatementExecuteQueryExit Execute Query exit
     *
     */
    private static void processSqlStatementExecuteQueryExit(Statement SQLStatement,String SQLStatementText,
            ResultSet _Result,InstrumentedStack _Stack)
    {

        if (!_Stack.duplicateMethodTypeOnStack(1))
        {
            Collector theCollector = Collector.getCollector();
            String DataSourceName= "";

            RememberedDataSource dataSource=null;
            String username="";

            RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement, false);


            if (RememberedSQL != null)
            {

                // Unlike the prepared case, the SQL text comes from the second token rather than
                // from the remembered request.
                RememberedSQL.setResultSet(_Result);
                dataSource = RememberedSQL.getDataSource();
                username = RememberedSQL.getUserName();
                if (dataSource != null)
                    DataSourceName = dataSource.getName();
                // If the statement was not remembered, the result set is not remembered either, so
                // later ResultSet exits on it show empty names.
                theCollector.rememberThis(_Result,new RememberedResultSet(SQLStatement,SQLStatementText,dataSource,true, username), true, false);
            }
            String minorname = HookMethodHelpers.makeSQLDisplayName(SQLStatementText,username);

            InstrumentedMethodEntry IMEntry = methodExit(_Result,14, DataSourceName,minorname, _Stack,false);

            if (dataSource != null)
            {
                dataSource.newQueryDelay(IMEntry.getTimeActive(),true);
            }
        }
        else
        {
            methodExit(_Result,0, "","", _Stack,false);
        }
    }
    /**
     * sqlStatementExecuteQueryExit Execute Query exit
     *
     */
    public static void sqlStatementExecuteQueryExit(ResultSet _Result)
    {
        try
        {

             Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // The first token is the Statement and the second is the SQL text it was given; either
            // cast failing ends in handleHookException.
            processSqlStatementExecuteQueryExit(
                    (Statement)      theCollector.getCurrentToken(CurrentStack),
                    (String) theCollector.getCurrentToken2(CurrentStack),
                    _Result, CurrentStack);
        } catch (Throwable e)
        {
            handleHookException(e);
        }
    }
}
