package com.rallanix.kwe.workanalysis;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.sql.PooledConnection;

/**
 * Static hook entry points with no instances. Each public sqlXxxExit method finds the current
 * thread's InstrumentedStack, reads the tokens saved for the call being exited, and passes them to
 * a private process method. Any Throwable goes to handleHookException instead of leaving the hook.
 */
public abstract class HookMethods
{

    /**
     * CallableStatement is a subinterface of PreparedStatement, so the prepared-statement query
     * processing is reused. A token of any other type fails the cast and goes to
     * handleHookException.
     */
    public static void sqlCallableExecuteQueryExit(ResultSet _Result)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlCallableExecuteQueryExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // call the process method 
            // current 'token' in this case will be a reference to the prepared statement object
            HookMethods.processSqlPreparedExecuteQueryExit((PreparedStatement)theCollector.getCurrentToken(CurrentStack),  _Result,  CurrentStack);
        }
        catch (Throwable e)
        {
            // Catching Throwable keeps errors in the hook from reaching the caller of the
            // instrumented method.
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("sqlCallableExecuteQueryExit exited");
    }

    /**
     * Shares the prepared-statement update processing, for the same reason as the query exit
     * above.
     */
    public static void sqlCallableExecuteUpdateExit(Object _Obj)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlCallableExecuteUpdateExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // call the process method 
            // current 'token' in this case will be a reference to the prepared statement object
            HookMethods.processSqlPreparedExecuteUpdateExit((PreparedStatement)theCollector.getCurrentToken(CurrentStack), CurrentStack);

        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("sqlCallableExecuteUpdateExit exited");
    }

    /**
     * <p>
     * Method called to process the exit of a connection call that
     * creates a callable statement.
     * </p>
     *
     * @param Connection A reference to the connection
     * @param Token A reference to the SQL text
     * @param _Result A reference to the callable statement
     * @param _Stack A reference to the current thread's stack
     */
    private static void processSqlConnectionCallExit(Object Connection, Object Token, CallableStatement _Result, InstrumentedStack _Stack)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("processSqlConnectionCallExit entered. Connection: " + Connection.toString());


            // look for a SQL request type on the stack somewhere already
            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                Collector theCollector = Collector.getCollector();
                String SQLText              = "";
                String DataSourceName       = "";
                String username             = "";
                String minorname            = "";
                RememberedDataSource dataSource = null;
                RememberedSQLConnection RememberedConnection = null;

                if (_Result != null)
                {
                    // The statement is remembered only when the SQL text token is a String.
                    // Otherwise the exit is still recorded with type 16 and empty names.
                    if ((Token != null) && (Token instanceof String))
                    {
                        RememberedConnection = 
                            (RememberedSQLConnection)  theCollector.findRememberedObject(Connection, false);
                    
                        // Without a remembered connection, the request keeps a null data source
                        // and an empty user name.
                        if (RememberedConnection != null)
                        {
                            dataSource = RememberedConnection.getDataSource();
                            username = RememberedConnection.getUserName();                        
                        }
                        SQLText = (String)Token;
                    
                        minorname = HookMethodHelpers.makeSQLDisplayName(SQLText, username);
                        // Remembers the callable statement together with its SQL text, data source
                        // and user name.
                        theCollector.rememberThis(_Result, new RememberedSQLRequest(SQLText, dataSource, username), true, false);
                    }
                }

                HookMethods.methodExit(_Result, 16, DataSourceName, minorname, _Stack,false);
            }
            else
            {
                // Duplicate case: type 0 and no names.
                HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
            }
        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlConnectionCallExit exited");
    }
    public static void sqlConnectionCallExit(CallableStatement _Result)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlConnectionCallExit entered");

            // process the callable statement
            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            HookMethods.processSqlConnectionCallExit(
                theCollector.getCurrentToken(CurrentStack), 
                theCollector.getCurrentToken2(CurrentStack),
                _Result,  
                CurrentStack);
         }
         catch (Throwable e)
         {
            HookMethods.handleHookException(e);
         }

         if (Collector.LoggingEnabled)
            Collector.writeToLog("sqlConnectionCallExit exited");
    }

    /**
     * <p>
     * Method called to process the connection close method. This 
     * method removes the closed connection from the list of
     * remembered objects.
     * </p>
     *
     * @param SQLConnectionThatGotClosed A reference to the connection
     * @param _Stack A reference to the current thread's stack
     */
    private static void processSqlConnectionCloseExit(Object SQLConnectionThatGotClosed, InstrumentedStack _Stack)
    {
        try
        {
        	// exit the method first so it is removed from the active stack
        	HookMethods.methodExit(null, 0, "", "", _Stack, false);

            // look for a duplicate method scenario
            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
            	Collector TheCollector = Collector.getCollector();

                if (SQLConnectionThatGotClosed != null)
                {
                    TheCollector.forgetThis(SQLConnectionThatGotClosed, false);
                }
            }
             
        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }
    }
    public static void sqlConnectionCloseExit(Object _Obj)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlConnectionCloseExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // call the process method to forget the closed connection
            // current 'token' in this case will be a reference to the connection object
            HookMethods.processSqlConnectionCloseExit(theCollector.getCurrentToken(CurrentStack),  CurrentStack);

             // Unlike the other hooks, this log line sits inside the try, so it is skipped when
             // processing throws.
             if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlConnectionCloseExit exited");
         }
         catch (Throwable e)
         {
            HookMethods.handleHookException(e);
         }
    }

    /**
     * <p>
     * Method called to process the exit of a SQL statement create
     * on a connection.
     * </p>
     *
     * @param Connection A reference to the connection passed in
     * @param _Result A reference to the Statement created
     * @param _Stack A reference to the current thread's stack
     */
    private static void processSqlConnectionCreateExit(Object Connection, Statement _Result, InstrumentedStack _Stack)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("processSqlConnectionCreateExit entered");

            Collector theCollector = Collector.getCollector();

            // look for a SQL request type on the stack somewhere already
            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                String DataSourceName       = "";
                String username             = "";
                RememberedDataSource dataSource = null;
                RememberedSQLConnection RememberedConnection = null;

                // A null Statement is not remembered, but the exit is still recorded with type 16
                // and the names gathered so far.
                if (_Result != null)
                {
                    RememberedConnection = 
                        (RememberedSQLConnection)  theCollector.findRememberedObject(Connection, false);
                
                    // Fallback names: the user comes from the live connection, and the data source
                    // name from the stack's abbreviated JDBC provider name. The request then has a
                    // null data source.
                    if (RememberedConnection == null)
                    {
                        // no remembered connection was found, take the names from the connection and the stack
                        username = HookMethodHelpers.getConnectionUserName(Connection);
                        DataSourceName = _Stack.getAbbreviatedJdbcProviderName();
                    }
                    else
                    {
                        username = RememberedConnection.getUserName();
                        dataSource = RememberedConnection.getDataSource();
                        if (dataSource != null)
                        {
                            DataSourceName = dataSource.getName();
                        }
                    }
                    // A plain Statement carries no SQL text when created, so the request is
                    // remembered with empty text.
                    theCollector.rememberThis(_Result, new RememberedSQLRequest("", dataSource, username), true, false);
                }

                // Display name built from empty SQL text and the user name.
                String minorname = HookMethodHelpers.makeSQLDisplayName("", username);

                HookMethods.methodExit(_Result, 16, DataSourceName, minorname, _Stack,false);

            }
            else
            {
                HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
            }

        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlConnectionCreateExit exited");
    }
    public static void sqlConnectionCreateExit(Statement _Result)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlConnectionCreateExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // call the process method to remember the created statement
            // current 'token' in this case will be a reference to the connection
            HookMethods.processSqlConnectionCreateExit(theCollector.getCurrentToken(CurrentStack),  _Result,  CurrentStack);
        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("sqlConnectionCreateExit exited");
    }

    /**
     * <p>
     * Method called to process the exit of getting a pooled connection
     * from a connection pool data source.
     * </p>
     *
     * @param CPDataSource A reference to the connection pool data source
     * @param _Obj A reference to the pooled connection
     * @param _Stack A reference to the current thread's stack
     */
    private static void processSqlConnectionPoolDataSourceGetPoolExit(Object CPDataSource, PooledConnection _Obj, InstrumentedStack _Stack)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("processSqlConnectionPoolDataSourceGetPoolExit entered");

            // look for a duplicate method scenario
            if (!_Stack.duplicateMethodTypeOnStack(1))
            {
                Collector theCollector = Collector.getCollector();
                RememberedJDBCProvider remJDBCProvider = null;
                String CPDataSourceClassName = "";
                String JDBCProviderName = "";

                // With no data source token, the exit is still recorded with type 19 and an empty
                // provider name.
                if (CPDataSource == null)
                {
                    // no op
                }
                else
                {
                    CPDataSourceClassName = CPDataSource.getClass().getName();
                    if (Collector.LoggingEnabled)
                        Collector.writeToLog("Input ConnectionPoolDataSource: " + CPDataSource.toString());

                    // The pooled connection is only logged here. A null result is passed unchanged
                    // to methodExit.
                    if (_Obj == null)
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("Result PooledConnection is null");
                    }
                    else
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("Input PooledConnection : " + _Obj.toString());
                    }
                    
                    remJDBCProvider = (RememberedJDBCProvider)theCollector.findRememberedObject(CPDataSource, false);

                    // The data source's class name is the default provider name. It is replaced by
                    // the remembered provider's full name when one is found.
                    JDBCProviderName = CPDataSourceClassName;

                    if (remJDBCProvider == null)
                    {
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("RememberedJDBCProvider not found for: " + CPDataSource.toString());
                    } 
                    else
                    {
                        JDBCProviderName = remJDBCProvider.getFullName();
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("RememberedJDBCProvider " + JDBCProviderName + " found for: " + CPDataSource.toString());
                    }
                }

                HookMethods.methodExit(_Obj, 19, JDBCProviderName, "", _Stack,false);
             }
             else
             {
                 HookMethods.methodExit(_Obj, 0, "", "", _Stack,false);
             }

        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlConnectionPoolDataSourceGetPoolExit exited");
    }

    public static void sqlConnectionPoolDataSourceGetPoolExit(PooledConnection _Obj)
    {
        try
        {
            if (Collector.LoggingEnabled)
                Collector.writeToLog("sqlConnectionPoolDataSourceGetPoolExit entered");

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            // call the process method 
            // current 'token' in this case will be a reference to the pool data source
            HookMethods.processSqlConnectionPoolDataSourceGetPoolExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);

        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("sqlConnectionPoolDataSourceGetPoolExit exited");
    }

    /**
     * This method has no catch of its own. Exceptions propagate to sqlConnectionPrepareExit, which
     * hands them to handleHookException.
     */
    private static void processSqlConnectionPrepareExit(Object Connection, Object Token, PreparedStatement _Result, InstrumentedStack _Stack)
    {
        RememberedSQLRequest NewSQLRequest = null;
        RememberedSQLConnection RememberedConnection = null;
        String SQLText              = "";
        String DataSourceName       = "";
        String minorname            = "";
        String username             = "";
        RememberedDataSource dataSource = null;

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlConnectionPrepareExit entered");

        // look for a duplicate method scenario
        if (!_Stack.duplicateMethodTypeOnStack(1))
        {
            Collector theCollector = Collector.getCollector();

            // get the remember connection object for use with the InstrumentedMethodEntry
            if ((_Result != null) && (Token != null) && (Token instanceof String))
            {
                RememberedConnection = 
                    (RememberedSQLConnection)theCollector.findRememberedObject(Connection, false);
                
                if (Collector.LoggingEnabled)
                {
                    if (RememberedConnection != null)
                        Collector.writeToLog("processSqlConnectionPrepareExit " + "found rememberedConnection " + Collector.getStringForObject(RememberedConnection) + "  class " +   RememberedConnection.getClass().getName() + " connection class " + Connection.getClass().getName());
                    else
                        Collector.writeToLog("processSqlConnectionPrepareExit " + "unable to find rememberedConnection");
                }

                // The user name stored here is the one set on the connection in
                // processSqlDatasourceGetConnectionExit.
                if (RememberedConnection != null)
                {
                    dataSource = RememberedConnection.getDataSource();
                    
                    if (dataSource != null)
                        DataSourceName = dataSource.getName();
                    
                    username = RememberedConnection.getUserName();
                }


                if (Collector.LoggingEnabled)
                {
                    if (dataSource != null)
                        Collector.writeToLog("processSqlConnectionPrepareExit " + "found rememberedDataSource " + Collector.getStringForObject(dataSource) + "  class " +  dataSource.getClass().getName() + " datasource class " +  dataSource.getClass().getName());
                    else
                        Collector.writeToLog("processSqlConnectionPrepareExit " + "unable to find datasource");
                }

     
                SQLText = (String)Token;
                minorname = HookMethodHelpers.makeSQLDisplayName(SQLText, username);
                NewSQLRequest = new RememberedSQLRequest(SQLText, dataSource, username);

                // The prepared statement is the key; the new request holds its SQL text, data
                // source and user name.
                theCollector.rememberThis(_Result, NewSQLRequest, true, false);

                if (Collector.LoggingEnabled)
                    Collector.writeToLog("processSqlConnectionPrepareExit " + "remembering SQLRequest  " + Collector.getStringForObject(NewSQLRequest) + "  class " + NewSQLRequest.getClass().getName() + " SQLText " + SQLText);
            }

            HookMethods.methodExit(_Result, 16, DataSourceName, minorname, _Stack,false);
        }
        else
        {
            HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlConnectionPrepareExit exited");


    }
    public static void sqlConnectionPrepareExit(PreparedStatement _Result)
    {
        try
        {
            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

            
            // call the process method to remember the prepared statement and its SQL text
            // current 'token' in this case will be a reference to the connection
            // and current token2 will be a reference to the SQL text
            HookMethods.processSqlConnectionPrepareExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack),  _Result,  CurrentStack);

        }
        catch (Throwable e)
        {
            HookMethods.handleHookException(e);
        }
    }

    /**
     * <p>
     * Method called to process the exit of the dataSource's getConnection method
     * </p>
     *
     * @param DataSource A reference to the data source
     * @param _Result  A reference to the connection
     * @param _Stack A reference to the current thread's stack
     */
    private static void processSqlDatasourceGetConnectionExit(Object DataSource, java.sql.Connection _Result, InstrumentedStack _Stack)
    {   
        Class classInputDS = null;
        Class classInputConn = null;
        String classnameDS = null;
        String classnameConn = null;
        String strInputDS = null;
        String strInputConn = null;
        
        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlDatasourceGetConnectionExit entered");

        // look for a SQL request type on the stack somewhere already
        if (_Stack.duplicateMethodTypeOnStack(1))
        {
            HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
        }
        else
        {
            if (DataSource == null)
            {
                // no op
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input DataSource is null");
            }
            else
            {
                classInputDS = DataSource.getClass();
                classnameDS = classInputDS.getName() ;
                // Only the class name is used for the data source, while the connection's own
                // toString() is logged.
                strInputDS = classnameDS;
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input DataSource: " + strInputDS);
            }

            if (_Result == null)
            {
                // no op
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input Connection is null");
            }
            else
            {
                classInputConn = _Result.getClass();
                classnameConn = classInputConn.getName();
                strInputConn = _Result.toString();
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input Connection: " + strInputConn + "  " + classnameConn);
            }

            Collector theCollector = Collector.getCollector();
            RememberedSQLConnection RememberedConnection = null;
            RememberedDataSource rememberedDataSource = null;
            RememberedJDBCProvider rememberedJdbcProvider = null;
            Object JdbcProviderImpl = null;

            String fullnameDS= "";
            String abbrevnameDS = "";
            String fullnameJdbcProvider = null;

            // A null data source must return here. classnameDS stays null in that case, and the
            // equals call below would throw.
            boolean bSkip = false;
            if (DataSource == null)
                bSkip = true;

            // if the SQL call depth has exceeded 1 we must be already in a getConnection call
            // so we should just quit now
            if ( _Stack != null && _Stack.getSqlMethodDepth((short) 0) > 1)
            {
                bSkip = true;
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("SQL getConnection call already in progress");
            }

            // Early exit with type 0; no connection or data source is remembered.
            if (bSkip)
            {
                HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("processSqlDatasourceGetConnectionExit exited");
                return;
            }

            // Exact class-name match, so subclasses of RememberedDataSource fall through to the
            // lookup below.
            if (classnameDS.equals("com.rallanix.kwe.workanalysis.RememberedDataSource"))
            {
                rememberedDataSource = (RememberedDataSource)DataSource;
            }
            else 
            {
                Object objRem = theCollector.findRememberedObject(DataSource, false);
                if (objRem != null)
                {
                    // The object is already registered as a JDBC provider. The exit is recorded
                    // with type 0 and nothing more is remembered.
                    if (objRem instanceof com.rallanix.kwe.workanalysis.RememberedJDBCProvider)
                    {
                        // the input data source is a JDBC provider implementation, so skip it
                        if (Collector.LoggingEnabled)
                        {
                            Collector.writeToLog("Input DataSource is JDBC provider implementation. Skipping");
                            Collector.writeToLog("SQL method depth: " + _Stack.getSqlMethodDepth((short) 0));
                        }
                        HookMethods.methodExit(_Result, 0, "", "", _Stack,false);
                        if (Collector.LoggingEnabled)
                            Collector.writeToLog("processSqlDatasourceGetConnectionExit exited");
                        return;
                    }
                    else // not a jdbc provider so just cast it
                    {
                        // Any other remembered object for this key is assumed to be a
                        // RememberedDataSource. A different type throws ClassCastException and
                        // goes to handleHookException.
                        rememberedDataSource = (RememberedDataSource)objRem;
                    }
                }
            }
        
            if (_Result != null)
                RememberedConnection =  (RememberedSQLConnection) theCollector.findRememberedObject(_Result, false);

            if (RememberedConnection == null)
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("RememberedSQLConnection not found for " + strInputConn);
            }
            else // found a previously remembered connection
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("RememberedSQLConnection found for " + strInputConn);

                // The remembered data source from the lookup takes precedence. The connection's
                // own data source is only a fallback.
                if (rememberedDataSource == null)
                    rememberedDataSource = RememberedConnection.getDataSource();
            }

            // Last fallback: a data source named "Unknown" is created. It is remembered under the
            // input object, so later getConnection calls on it find it in the lookup above.
            if (rememberedDataSource == null)
            {
                rememberedDataSource = new RememberedDataSource("Unknown", DataSource, null, _Stack.getCurrentUser());
                
                theCollector.rememberThis(DataSource, rememberedDataSource, true, false);
            }

            rememberedJdbcProvider = rememberedDataSource.getRememberedJDBCProvider();
            // Only when the data source has no provider attached is the helper asked to create one
            // from the input object.
            if (rememberedJdbcProvider == null)
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("RememberedJDBCProvider not found");

                rememberedJdbcProvider = HookMethodHelpers.createRememberedJDBCProvider(DataSource, rememberedDataSource);
            }

            if (rememberedDataSource == null)
            {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("RememberedDataSource " + strInputDS + " not available for defining getConnection delay");
            }
            else
            {
                fullnameDS = rememberedDataSource.getFullName();
                abbrevnameDS = rememberedDataSource.getAbbreviatedName();

                if (Collector.LoggingEnabled)
                    Collector.writeToLog( "RememberedDataSource " + fullnameDS + " (" + abbrevnameDS + ") available for defining getConnection delay");
                
                if (_Result == null)
                {
                    //no-op
                    if (Collector.LoggingEnabled)
                        Collector.writeToLog( "Input Connection is null. RememberedSQLConnection for " + fullnameDS + " (" + abbrevnameDS + ") not created" );
                }
                else
                {
                    // A new RememberedSQLConnection is built for every returned connection, even
                    // when one was found above. It is bound to the data source resolved in this
                    // call.
                    RememberedConnection = new RememberedSQLConnection(rememberedDataSource);
                    
                    theCollector.rememberThis(_Result, RememberedConnection, true, false);
                    if (Collector.LoggingEnabled)
                        Collector.writeToLog( "RememberedSQLConnection " + fullnameDS + " created" );
                }
            }

            // methodExit receives an empty string rather than null when the data source has no
            // abbreviated name.
            if (abbrevnameDS == null)
                abbrevnameDS = "";
            
            String UserName = "";
            // The user name is read from the live connection and stored on the remembered
            // connection. The prepare and create exits later read it from there.
            if ((RememberedConnection != null) && (_Result != null))
            {
                UserName = HookMethodHelpers.getConnectionUserName(_Result);
                RememberedConnection.setUserName(UserName);
                    
            }
            String userDisplayName = HookMethodHelpers.makeSQLDisplayName("", UserName);

            // Type 17 carries the data source's abbreviated name and the user display name. The
            // returned entry supplies the active time used just below.
            InstrumentedMethodEntry IMEntry = 
                HookMethods.methodExit(_Result, 17, abbrevnameDS, userDisplayName, _Stack,false);
 
            if (rememberedDataSource != null)
            {
                // The call's active time is recorded as this data source's connection allocation
                // delay. It is recorded even when the returned connection is null.
                rememberedDataSource.newConnectionAllocateDelay(_Result, IMEntry.getTimeActive());
            }
    
        }
        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlDatasourceGetConnectionExit exited");
    }

}
