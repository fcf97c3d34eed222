/*
 * Records what JDBC and naming calls return, so that later calls on those objects can be traced to
 * a data source and a database user. Each exit is reported through methodExit with a numeric code
 * and a major and minor display name. The public hooks find the calling thread's InstrumentedStack
 * and the Collector's current token or tokens, then pass them to private process methods. Those
 * methods share two kinds of state: the Collector's table of remembered objects, and the stack's
 * SQL method depth counters and JDBC provider name. Order matters: the getConnection exit
 * remembers a RememberedSQLConnection, and the createStatement and prepareStatement exits later
 * look it up to tag each statement with its data source and user.
 */
package com.rallanix.kwe.workanalysis;
import java.sql.PreparedStatement;
import java.sql.Statement;
import javax.resource.cci.Connection;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/*******************************************************************************
 *
 * File Name:    HookMethods.java
 * Description:  Collection of methods called from the basic allocate method hooks
 *
 ******************************************************************************/

public abstract class HookMethods {

    /**********************************************************************
     * processSqlConnectionCreateExit
     * Interpret output from the SQL conn.createStatement() method for
     * instrumentation.
     **********************************************************************/
    private static void processSqlConnectionCreateExit(Object Connection,
                                                       java.sql.Statement _Result,
                                                       InstrumentedStack _Stack) {

        // Everything runs inside this try, so any Throwable from a lookup, a cast or logging goes
        // to handleHookException instead of reaching the code that called createStatement. The
        // exit log line after the catch runs on both paths.
        try {
            if (Collector.LoggingEnabled) {
                Collector.writeToLog("processSqlConnectionCreateExit entered");
            }

            Collector theCollector = Collector.getCollector();
            // If duplicateMethodTypeOnStack(1) reports true, the only action is a bare methodExit
            // with code 0 and empty names, and nothing is remembered. Otherwise the statement is
            // tied to a data source and a user.
            if (!_Stack.duplicateMethodTypeOnStack(1)) {
                // These defaults are used when _Result is null or no data source is found: an
                // empty major name, and the SC_UNKNOWNUSER text as the user inside the minor name.
                String DataSourceName = "";
                String username = Texts.getString("SC_UNKNOWNUSER");
                RememberedDataSource dataSource = null;
                if (_Result == null) {
                    if (Collector.LoggingEnabled) {
                        Collector.writeToLog("SQL Statement result is null");
                    }
                } else {
                    if (Collector.LoggingEnabled) {
                        Collector.writeToLog("SQL Statement result: " + _Result.getClass().getName());
                    }

                    // The token is looked up in the Collector's remembered objects and cast to
                    // RememberedSQLConnection. If some other remembered type is stored for it, the
                    // cast throws, and the catch below handles it.
                    RememberedSQLConnection RememberedConnection =
                        (RememberedSQLConnection) theCollector.findRememberedObject(Connection);
                   /*****************************************************
                    * Use the user name and data source from the stack if
                    * we don't have a RememberedConnection
                    *****************************************************/
                    if (RememberedConnection == null) {
                        // When the connection was never remembered, the data source comes from the
                        // stack. The user name is read from the connection object by
                        // HookMethodHelpers.getConnectionUserName.
                        dataSource = _Stack.getConnectionRememberedDataSource();
                        username = HookMethodHelpers.getConnectionUserName(Connection, true, _Stack);
                    } else {
                        username = RememberedConnection.getUserName();
                        dataSource = RememberedConnection.getRememberedDataSource();
                    }
                    // A null data source leaves the major name empty, but the statement is still
                    // remembered below, with a null data source.
                    if (dataSource != null) {
                        DataSourceName = dataSource.getAbbreviatedName();
                    }

                    // The statement is remembered with empty SQL text, so later hooks on this
                    // Statement can find its data source and user. The prepareStatement exit
                    // stores the real SQL text here instead.
                    theCollector.rememberThis(_Result, new RememberedSQLRequest("", dataSource, username));

                }

                String minorname = HookMethodHelpers.makeSQLDisplayName("", username);
                // Code 16 is shared with the prepareStatement exit. The major name is the
                // abbreviated data source name and the minor name combines empty SQL with the
                // user.
                methodExit(_Result, 16, DataSourceName, minorname, _Stack, false);

            } else {
                methodExit(_Result, 0, "", "", _Stack, false);
            }
        } catch (Throwable e) {
            handleHookException(e);
        }
        if (Collector.LoggingEnabled) {
            Collector.writeToLog("processSqlConnectionCreateExit exited");
        }
    }

    /**
     * Public hook for a returned Statement. The current token stands for the connection that
     * created the statement. This catch handles failures in the stack or token lookup, and the
     * process method catches its own failures.
     */
    public static void sqlConnectionCreateExit(java.sql.Statement _Result) {
        try {
            if (Collector.LoggingEnabled) {
                Collector.writeToLog("sqlConnectionCreateExit entered");
            }

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            processSqlConnectionCreateExit(theCollector.getCurrentToken(CurrentStack),
                                           _Result,
                                           CurrentStack);
        } catch (Throwable e) {
            handleHookException(e);
        }
        if (Collector.LoggingEnabled) {
            Collector.writeToLog("sqlConnectionCreateExit exited");
        }
    }

    /**********************************************************************
     * processSqlConnectionPoolDataSourceGetPoolExit
     * Interpret output from the SQL ConnectionPoolDataSource.getPooledConnection() method for
     * instrumentation.
     **********************************************************************/
    private static void processSqlConnectionPoolDataSourceGetPoolExit(Object CPDataSource,
                                                                      javax.sql.PooledConnection PoolConn,
                                                                      InstrumentedStack _Stack) {
        // This flag makes sure methodExit is called on every path. If anything throws before the
        // flag is set, including methodExit itself, the call after the catch makes the exit with
        // code 0.
        boolean bMethodExitCalled = false;
        try {
            if (Collector.LoggingEnabled) {
                Collector.writeToLog("processSqlConnectionPoolDataSourceGetPoolExit entered");
            }

            if (!_Stack.duplicateMethodTypeOnStack(1)) {
                Collector theCollector = Collector.getCollector();

                String CPDataSourceClassName = "";

                String JDBCProviderName = "";
                RememberedJDBCProvider remJDBCProvider;

                // Only a non-null pool data source token is attributed. A null token gets the bare
                // code-0 exit.
                if (CPDataSource != null) {
                    CPDataSourceClassName = CPDataSource.getClass().getName();
                    // The class name is only a first value for the provider name. It is always
                    // replaced below by the remembered provider's full name.
                    JDBCProviderName = CPDataSourceClassName;

                    if (Collector.LoggingEnabled) {
                        Collector.writeToLog("Input ConnectionPoolDataSource: " + CPDataSource.toString());
                    }

                    if (PoolConn == null) {
                        if (Collector.LoggingEnabled) {
                            Collector.writeToLog("Result PooledConnection is null");
                        }
                    } else {
                        if (Collector.LoggingEnabled) {
                            Collector.writeToLog("Result PooledConnection : " + PoolConn.toString());
                        }
                    }

                    // On the first exit for a given pool data source object, a
                    // RememberedJDBCProvider is built from it and remembered with the extra true
                    // argument. Later exits for the same object find it here, and the
                    // getConnection exit also finds it and skips that data source.
                    remJDBCProvider = (RememberedJDBCProvider) theCollector.findRememberedObject(CPDataSource);
                    if (remJDBCProvider == null) {
                        if (Collector.LoggingEnabled) {
                            Collector.writeToLog("RememberedJDBCProvider not found for: " + CPDataSourceClassName);
                        }
                        remJDBCProvider = new RememberedJDBCProvider(CPDataSource, null, true);
                        if (remJDBCProvider != null) {
                            theCollector.rememberThis(CPDataSource, remJDBCProvider, true);
                        }
                    }
                    JDBCProviderName = remJDBCProvider.getFullName();
                    if (Collector.LoggingEnabled) {
                        Collector.writeToLog("RememberedJDBCProvider " + JDBCProviderName + " found for: " +
                                             CPDataSourceClassName);
                    }

                    // Code 19 carries the provider's full name as the major name and an empty
                    // minor name.
                    methodExit(PoolConn, 19, JDBCProviderName, "", _Stack, false);
                    bMethodExitCalled = true;
                } else {
                    methodExit(PoolConn, 0, "", "", _Stack, false);
                    bMethodExitCalled = true;
                }
            } else {
                methodExit(PoolConn, 0, "", "", _Stack, false);
                bMethodExitCalled = true;
            }

        } catch (Throwable e) {
            handleHookException(e);
        }

        if (!bMethodExitCalled) {
            methodExit(PoolConn, 0, "", "", _Stack, false);
        }

        // The slot-4 depth counter is decremented outside the try, once on every path, whether or
        // not an exception occurred or which branch ran.
        _Stack.decrementSqlMethodDepth((short) 4);

        if (Collector.LoggingEnabled) {
            Collector.writeToLog("processSqlConnectionPoolDataSourceGetPoolExit exited");
        }
    }

    /************************************************************
     * sqlConnectionPoolDataSourceGetPoolExit
     * getPooledConnection Exit Hook
     * _Obj is PooledConnection
     ************************************************************/
    public static void sqlConnectionPoolDataSourceGetPoolExit(javax.sql.PooledConnection _Obj) {
        boolean bMethodExitCalled = false;
        InstrumentedStack CurrentStack = null;

        // The current token is passed as the ConnectionPoolDataSource that produced _Obj. Any
        // Throwable that escapes the process method, such as one from the decrement after its
        // catch, ends up in this catch.
        try {
            if (Collector.LoggingEnabled) {
                Collector.writeToLog("sqlConnectionPoolDataSourceGetPoolExit entered");
            }

            Collector theCollector = Collector.getCollector();
            CurrentStack = theCollector.findStackForThisThread();
            processSqlConnectionPoolDataSourceGetPoolExit(theCollector.getCurrentToken(CurrentStack),
                                                          _Obj,
                                                          CurrentStack);
        }

        catch (Throwable e) {
            handleHookException(e);
        }

        if (Collector.LoggingEnabled) {
            Collector.writeToLog("sqlConnectionPoolDataSourceGetPoolExit exited");
        }
    }

    /**********************************************************************
     * processSqlNamingManagerGetObjectInstanceExit
     * Interpret output from the javax.naming.spi.NamingManager.getObjectInstance
     * method for instrumentation.
     **********************************************************************/
    private static void processSqlNamingManagerGetObjectInstanceExit(Object _ThisObj,
                                                                     Object _Reference,
                                                                     Object _ObjectResult,
                                                                     InstrumentedStack _Stack) {
        Collector theCollector = null;
        String jdbcProviderName = null;
        boolean bMethodExitCalled = false;
        Class ObjectResultClass = null;

        try {
            if (Collector.LoggingEnabled) {
                Collector.writeToLog("processSqlNamingManagerGetObjectInstanceExit entered");
            }

            // A null result and a result that is not a DataSource still reach methodExit with code
            // 0 below. Only a DataSource result may set the stack's provider name.
            if (_ObjectResult == null) {
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog("Returned object is null");
                }
            } else {
                ObjectResultClass = _ObjectResult.getClass();
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog("Returned object is " + ObjectResultClass.getName());
                }

                // The type is tested with Collector.implementsInterface on the result's runtime
                // class and the interface name, not with instanceof.
                if (!Collector.implementsInterface(ObjectResultClass, "javax.sql.DataSource")) {
                    if (Collector.LoggingEnabled) {
                        Collector.writeToLog("Returned object is not DataSource");
                    }
                } else {
                    if (Collector.LoggingEnabled) {
                        Collector.writeToLog("Returned object implements DataSource");
                    }

                    // The resource name is only set in the stack when both SQL method depths are 1
                    if ((_Stack.getSqlMethodDepth((short) 2) == 1) &&
                        (_Stack.getSqlMethodDepth((short) 3) == 1)) {
                        // Example: with depth slot 2 at 1 and slot 3 at 1, the name is read; if
                        // slot 2 is 2 because of a nested lookup, it is not. The value is read
                        // from _Reference under the "$$ResourceName" key. A null or empty result
                        // leaves whatever provider name the stack already holds.
                        jdbcProviderName = HookMethodHelpers.getResourceInfoString(_Reference, "$$ResourceName");
                        if (jdbcProviderName == null || jdbcProviderName.length() == 0) {
                            if (Collector.LoggingEnabled) {
                                Collector.writeToLog("JDBC Provider name not found");
                            }
                        } else {
                            if (Collector.LoggingEnabled) {
                                Collector.writeToLog("JDBC Provider name found: " + jdbcProviderName);
                            }
                            _Stack.setJdbcProviderName(jdbcProviderName);
                        }
                    }
                }
            }

            // This exit is always reported with code 0 and empty names. Its only lasting effect is
            // the provider name set on the stack above.
            methodExit(_ObjectResult, 0, "", "", _Stack, false);
            bMethodExitCalled = true;
        } catch (Throwable e) {
            handleHookException(e);
        }

        // Same fallback as in the pool hook: if a throw happened before the flag was set, the
        // code-0 exit is made here.
        if (!bMethodExitCalled) {
            methodExit(_ObjectResult, 0, "", "", _Stack, false);
        }

        if (_Stack != null) {

            // Depth slot 2 is decremented on every path once the stack exists, including null and
            // non-DataSource results. The DataSourceResourceFactory exit uses the same slot.
            _Stack.decrementSqlMethodDepth((short) 2);
        }

        if (Collector.LoggingEnabled) {
            Collector.writeToLog("processSqlNamingManagerGetObjectInstanceExit exited");
        }
    }

    /**********************************************************************
     * processSqlDataSourceResourceFactoryGetObjectInstanceExit
     * Interpret output from the DataSourceResourceFactory.getObjectInstance
     * method for instrumentation.
     **********************************************************************/
    private static void processSqlDataSourceResourceFactoryGetObjectInstanceExit(Object _ResourceFactory,
                                                                                  Object _Reference,
                                                                                  Object _DataSourceResult,
                                                                                  InstrumentedStack _Stack) {
        Collector theCollector = null;
        boolean bMethodExitCalled = false;
        String jdbcProviderName = null;

        try {
            if (Collector.LoggingEnabled) {
                Collector.writeToLog("processSqlDataSourceResourceFactoryGetObjectInstanceExit entered. ResourceFactory: " +
                                     _ResourceFactory.toString());
            }

            // The resource name is only set in the stack when both SQL method depths are 1
            if ((_Stack.getSqlMethodDepth((short) 2) == 1) &&
                (_Stack.getSqlMethodDepth((short) 3) == 1)) {
                // The same depth rule as in the naming exit applies here, but the result is not
                // checked for being a DataSource, so any returned object lets the provider name be
                // set.
                jdbcProviderName = HookMethodHelpers.getResourceInfoString(_Reference, "$$ResourceName"); // Get Resource Name
                if (jdbcProviderName == null || jdbcProviderName.length() == 0) {
                    if (Collector.LoggingEnabled) {
                        Collector.writeToLog("JDBC Provider name not found");
                    }
                } else {
                    _Stack.setJdbcProviderName(jdbcProviderName);
                    if (Collector.LoggingEnabled) {
                        Collector.writeToLog("JDBC Provider name found: " + jdbcProviderName);
                    }
                }
            }

            // The exit is always reported with code 0 and empty names, whether or not a provider
            // name was found.
            methodExit(_DataSourceResult, 0, "", "", _Stack, false);
            bMethodExitCalled = true;
        }

        catch (Throwable e) {
            handleHookException(e);
        }

        if (!bMethodExitCalled) {
            methodExit(_DataSourceResult, 0, "", "", _Stack, false);
        }

        // Depth slot 2 is decremented after the exit on every path, matching the naming-manager
        // exit.
        if (_Stack != null)
           _Stack.decrementSqlMethodDepth((short) 2);


        if (Collector.LoggingEnabled) {
            Collector.writeToLog("processSqlDataSourceResourceFactoryGetObjectInstanceExit exited");
        }
    }

    /**********************************************************************
     * processSqlConnectionPrepareExit
     * Interpret output from the SQL conn.prepareStatement() method for
     * instrumentation.
     **********************************************************************/
    private static void processSqlConnectionPrepareExit(Object Connection,
                                                        Object Token,
                                                        java.sql.PreparedStatement _Result,
                                                        InstrumentedStack _Stack) {
        // This method has no try/catch. A Throwable goes to sqlConnectionPrepareExit's catch and
        // handleHookException, and the "exited" log line below is then skipped.
        if (Collector.LoggingEnabled) {
            Collector.writeToLog("processSqlConnectionPrepareExit entered");
        }

        // The identity strings use the class name and the decimal hashCode. The getConnection exit
        // logs the hash in hex.
        if (Collector.LoggingEnabled) {
            if (Connection == null) {
                Collector.writeToLog("Input Connection is null ");
            } else {
                Collector.writeToLog("Input Connection is: " + Connection.getClass().getName() + "@" +
                                     Integer.toString(Connection.hashCode()));
            }

            if (_Result == null) {
                Collector.writeToLog("Input _Result is null ");
            } else {
                Collector.writeToLog("Input Result is: " + _Result.getClass().getName() + "@" +
                                     Integer.toString(_Result.hashCode()));
            }
        }

        // A duplicate method type on the stack gives a bare code-0 exit, with no SQL text
        // remembered.
        if (!_Stack.duplicateMethodTypeOnStack(1)) {
            Collector theCollector = Collector.getCollector();
            String SQLText = "";
            String DataSourceName = "";
            String minorname = "";
            String username = Texts.getString("SC_UNKNOWNUSER");
            RememberedDataSource dataSource = null;

            // Token is the second current token and is taken as the SQL text. Attribution only
            // happens when both the statement and the token exist and the token is a String.
            // Otherwise the exit is still code 16, but with an empty major name and an empty minor
            // name.
            if ((_Result != null) && (Token != null)) {
                if (Token instanceof String)

                {
                    // Unlike the createStatement exit, there is no fallback to the stack here. A
                    // connection that was never remembered leaves the data source null and the
                    // user as the SC_UNKNOWNUSER text.
                    RememberedSQLConnection RememberedConnection = (RememberedSQLConnection) theCollector.
                        findRememberedObject(Connection);

                    if (Collector.LoggingEnabled) {
                        if (RememberedConnection != null) {
                            Collector.writeToLog("processSqlConnectionPrepareExit found rememberedConnection " +
                                                 Collector.getStringForObject(RememberedConnection) + "  class " +
                                                 RememberedConnection.getClass().getName() +
                                                 " connection class " + Connection.getClass().getName());
                        } else {
                            Collector.writeToLog("processSqlConnectionPrepareExit unable to find rememberedConnection");
                        }

                    }

                    if (RememberedConnection != null) {
                        dataSource = RememberedConnection.getRememberedDataSource();
                        if (dataSource != null) {
                            DataSourceName = dataSource.getAbbreviatedName();
                        }
                        username = RememberedConnection.getUserName();
                    }

                    if (Collector.LoggingEnabled) {
                        if (dataSource != null) {
                            Collector.writeToLog("processSqlConnectionPrepareExit found rememberedDataSource " +
                                                 Collector.getStringForObject(dataSource) + "  class " +
                                                 dataSource.getClass().getName() + " datasource class " +
                                                 dataSource.getClass().getName());
                        } else {
                            Collector.writeToLog("processSqlConnectionPrepareExit unable to find datasource");
                        }

                    }

                    // The instanceof test above guarantees this cast succeeds. The same text is
                    // used for the display name and for the remembered request.
                    SQLText = (String) Token;
                    minorname = HookMethodHelpers.makeSQLDisplayName(SQLText, username);

                    // The PreparedStatement is remembered with its SQL text, data source and user,
                    // so later hooks on this statement object can report the SQL.
                    RememberedSQLRequest NewSQLRequest = new RememberedSQLRequest(SQLText, dataSource, username);
                    theCollector.rememberThis(_Result, NewSQLRequest);
                    if (Collector.LoggingEnabled) {
                        Collector.writeToLog("processSqlConnectionPrepareExit remembering SQLRequest  " +
                                             Collector.getStringForObject(NewSQLRequest) + "  class " +
                                             NewSQLRequest.getClass().getName() + " SQLText " + SQLText);
                    }

                }
            }

            // The abbreviated data source name is the major name, as in the createStatement exit.
            // The minor name combines the SQL text and the user.
            methodExit(_Result, 16, DataSourceName, minorname, _Stack, false);

        } else {
            methodExit(_Result, 0, "", "", _Stack, false);

        }

        if (Collector.LoggingEnabled) {
            Collector.writeToLog("processSqlConnectionPrepareExit exited");
        }
    }

    public static void sqlConnectionPrepareExit(java.sql.PreparedStatement _Result) {
        try {
            if (Collector.LoggingEnabled) {
                Collector.writeToLog("sqlConnectionPrepareExit entered");
            }

            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            // Both of the Collector's current tokens are passed: the first is taken as the
            // connection and the second as the SQL text.
            processSqlConnectionPrepareExit(theCollector.getCurrentToken(CurrentStack),
                                            theCollector.getCurrentToken2(CurrentStack),
                                            _Result,
                                            CurrentStack);
        } catch (Throwable e) {
            handleHookException(e);
        }
        if (Collector.LoggingEnabled) {
            Collector.writeToLog("sqlConnectionPrepareExit exited");
        }
    }

    /**********************************************************************
     * private static void processSqlDataSourceGetConnectionExit(Object DataSource,
     *                                                        // name of this database
     *                                                        java.sql.Connection _Result,
     *                                                        // output from getConnection()
     *                                                        InstrumentedStack _Stack)
     * // current thread stack
     * Description:
     * Interpret output from the SQL datasource.getConnection() method for
     * instrumentation.
     **********************************************************************/

    private static void processSqlDataSourceGetConnectionExit(Object DataSource,
                                                              java.sql.Connection _Result,
                                                              InstrumentedStack _Stack) {
        // This method has no try/catch, so a Throwable from a lookup, cast or helper propagates
        // out of it.
        if (Collector.LoggingEnabled) {
            Collector.writeToLog("processSqlDataSourceGetConnectionExit entered");
        }

        // A duplicate method type on the stack ends the call with a code-0 exit. Nothing about the
        // connection is remembered.
        if (_Stack.duplicateMethodTypeOnStack(1)) {
            methodExit(_Result, 0, "", "", _Stack, false);
        } else {
            // 지역변수
            Class classInputDS = null;
            Class classInputConn = null;
            String classnameDS = null;
            String classnameConn = null;
            String strInputDS = null;
            String strInputConn = null;
            StringBuffer sb = null;
            // The identity string is the class name plus the hex hashCode, used only for logging.
            // classnameDS is left null when DataSource is null.
            if (DataSource == null) {
                if (Collector.LoggingEnabled)
                    Collector.writeToLog("Input DataSource is null");
            } else {
                classInputDS = DataSource.getClass();
                classnameDS = classInputDS.getName();
                strInputDS = classnameDS;

                sb = new StringBuffer();
                sb.append(strInputDS);
                sb.append("@");
                sb.append(Integer.toHexString(DataSource.hashCode()));

                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(new StringBuffer().append("Input DataSource: ").append(sb.toString())
                                         .toString());
                }
            }

            if (_Result == null)
            {
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog("Input Connection is null");

                }
            } else {
                classInputConn = _Result.getClass();
                classnameConn = classInputConn.getName();
                // The connection's toString is kept in strInputConn for the remembered-connection
                // log messages below.
                strInputConn = _Result.toString();

                sb = new StringBuffer();
                sb.append(classnameConn);
                sb.append("@");
                sb.append(Integer.toHexString(_Result.hashCode()));

                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(new StringBuffer().append("Input Connection: ").append(strInputConn).append(
                        "  ").append(sb.toString()).toString());
                }
            }

            Collector theCollector = Collector.getCollector();

            RememberedSQLConnection RememberedConnection = null;
            RememberedDataSource rememberedDataSource = null;
            RememberedJDBCProvider rememberedJdbcProvider = null;
            Object JdbcProviderImpl = null;

            // getConnection Task 의 Major Name
            String fullnameDS = "";
            String abbrevnameDS = "";

            // Depth slot 0 is read before either skip test. The test below skips only when it is
            // above 1.
            int sqlMethodDepth = _Stack.getSqlMethodDepth((short) 0);

            boolean bSkip = false; // getConnection 의 정보를 처리할 필요가 없는 경우

            // A null DataSource forces a skip. That skip also keeps the classnameDS.equals call
            // below from running on a null name.
            if (DataSource == null)
                bSkip = true;
            // Example: a getConnection nested inside another getConnection sees depth 2 here and
            // makes only a code-0 exit. Only the outer call, at depth 1, is attributed with code
            // 17.
            if (_Stack != null && sqlMethodDepth > 1) {
                // A getConnection call is already being tracked on this stack
                bSkip = true;
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog("SQL getConnection call already in progress");
                }
            }

            if (bSkip) {
                methodExit(_Result, 0, "", "", _Stack, false);
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog("processSqlDataSourceGetConnectionExit exited");
                }
                return;
            }

            // ----------------------------------------------------
            // RememberedDataSource 를 찾아내서 받아 옴
            // ----------------------------------------------------
            if (classnameDS.equals("com.rallanix.kwe.workanalysis.RememberedDataSource")) {
                // The DataSource argument is used directly only when its exact runtime class is
                // RememberedDataSource; subclasses do not match this name test and go through the
                // lookup instead.
                rememberedDataSource = (RememberedDataSource) DataSource;
            } else {
                // 1. DataSource 가 Implementation 된 Impl 객체라면 배제한다
                    Object objRem = theCollector.findRememberedObject(DataSource);
                    // If the Collector has a RememberedJDBCProvider for this object, as the
                    // getPooledConnection exit records for pool data sources, the call gets a
                    // code-0 exit and returns early. No RememberedSQLConnection is created in that
                    // case.
                    if (objRem != null) {
                        if (objRem instanceof RememberedJDBCProvider) {
                            if (Collector.LoggingEnabled) {
                                Collector.writeToLog("Input DataSource is JDBC provider implementation. Skipping");
                                Collector.writeToLog(new StringBuffer().append("SQL method depth: ").append(
                                    _Stack.getSqlMethodDepth((short) 0)).toString());
                            }
                            methodExit(_Result, 0, "", "", _Stack, false);
                            if (Collector.LoggingEnabled) {
                                Collector.writeToLog("processSqlDataSourceGetConnectionExit exited");
                            }
                            return;
                        } else {
                            // Any other remembered object is cast to RememberedDataSource. A
                            // different remembered type would throw here and propagate out.
                            rememberedDataSource = (RememberedDataSource) objRem;
                        }
                    }
            }

            // 2. Input Connection 관련 RememberedSQLConnection을 찾는다.
            if (_Result != null) {
                // A connection that was remembered earlier can supply the data source when the
                // DataSource object itself was not remembered.
                RememberedConnection = (RememberedSQLConnection) theCollector.findRememberedObject(_Result);
            }

            if (RememberedConnection == null) {
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(new StringBuffer().append("RememberedSQLConnection not found for ").append(
                        strInputConn).toString());
                }
            } else {
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(new StringBuffer().append("RememberedSQLConnection found for ").append(
                        strInputConn).toString());
                }

                // 2-1. Input DS 정보가 Remember 되어 있지 않다면 Conn Remember를 통해 가져 온다.
                if (rememberedDataSource == null) {
                    // The connection's data source is used only as a fallback. A data source
                    // remembered for the DataSource object takes priority.
                    rememberedDataSource = RememberedConnection.getRememberedDataSource();

                }
            }

           /*****************************************************************
            * Get the current user from the workload if it is defined.
            *****************************************************************/
            String currentUser = _Stack.getCurrentUser();
            // A null workload user and the literal "Unknown" are both turned into an empty string
            // before the user is passed to the constructors below.
            if (currentUser == null || currentUser.equals("Unknown")) {
                currentUser = "";
            }
            if (Collector.LoggingEnabled) {
                Collector.writeToLog("Current workload user: " + currentUser);
            }

            // If neither lookup found a data source, one is created with the SC_UNKNOWN text as
            // its name and the workload user. It is remembered against the DataSource object, so
            // the next getConnection on that object finds it at step 1.
            if (rememberedDataSource == null) {
                rememberedDataSource = new RememberedDataSource(DataSource, Texts.getString("SC_UNKNOWN"), true, null,
                    currentUser);
                theCollector.rememberThis(DataSource, rememberedDataSource);

            }

            // 3. JDBCProvider 를 찾아 내고, 없으면 새로 하나 생성 한다.
            rememberedJdbcProvider = rememberedDataSource.getRememberedJDBCProvider();

            // When the data source has no provider yet,
            // HookMethodHelpers.createRememberedJDBCProvider builds one from the DataSource, the
            // remembered data source, the workload user and the stack.
            if (rememberedJdbcProvider == null) {
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog("RememberedJDBCProvider not found");
                }

                rememberedJdbcProvider = HookMethodHelpers.createRememberedJDBCProvider(DataSource,
                    rememberedDataSource, currentUser, _Stack);

            }

            if (rememberedDataSource == null) {
                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(new StringBuffer().append("RememberedDataSource ").append(strInputDS).append(
                        " not available for defining getConnection delay").toString());
                }
            } else {
                // The full name becomes the major name for code 17. The statement exits use the
                // abbreviated name instead, taken from the same RememberedDataSource.
                fullnameDS = rememberedDataSource.getFullName();
                abbrevnameDS = rememberedDataSource.getAbbreviatedName();

                if (Collector.LoggingEnabled) {
                    Collector.writeToLog(new StringBuffer().append("RememberedDataSource ").append(fullnameDS).append(
                        " (").append(abbrevnameDS).append(") available for defining getConnection delay").toString());
                }

                // 3 RememberedSQLConnection 생성, Remember 정보 생성
                // 생성하지 못하는 상황을 위해 input conn 은 null 체크

                if (_Result == null) {
                    if (Collector.LoggingEnabled) {
                        Collector.writeToLog(new StringBuffer().append("Input Connection is null. ").append(
                            "RememberedSQLConnection for ").append(fullnameDS).append(" (").append(abbrevnameDS).append(
                            ") not created").toString());

                    }
                } else {
                    // Every call that is not skipped creates a new RememberedSQLConnection and
                    // remembers it against the returned connection. The statement exits look it up
                    // through that connection to get the data source and the user.
                    RememberedConnection = new RememberedSQLConnection(rememberedDataSource, _Result);
                    theCollector.rememberThis(_Result, RememberedConnection);

                    if (Collector.LoggingEnabled) {
                        Collector.writeToLog(new StringBuffer().append("RememberedSQLConnection ").append(fullnameDS)
                                             .append(" created").toString());
                    }
                }

            }

            if (fullnameDS == null)
                fullnameDS = "";

            // The user name is read from the connection only when a remembered connection exists
            // and _Result is non-null. It is stored on the remembered connection, so the statement
            // exits can use getUserName without querying the connection again.
            String UserName = Texts.getString("SC_UNKNOWNUSER");
            if (RememberedConnection != null) {
                if (_Result != null) {
                    UserName = HookMethodHelpers.getConnectionUserName(_Result, true, _Stack);
                    RememberedConnection.setUserName(UserName);
                }
            }

            // The minor name is built with empty SQL text, so it reflects only the user. The user
            // is the SC_UNKNOWNUSER text when no name was read.
            String userDisplayName = HookMethodHelpers.makeSQLDisplayName("", UserName);

            // 4 methodexit 호출
            InstrumentedMethodEntry IMEntry =
                methodExit(_Result, 17, fullnameDS, userDisplayName, _Stack, false);
            // methodExit returns the InstrumentedMethodEntry for this exit. Its TimeActive is
            // passed with the connection to newConnectionAllocateDelay, which is why this step
            // must come after methodExit.
            if (rememberedDataSource != null) {
                rememberedDataSource.newConnectionAllocateDelay(_Result, IMEntry.TimeActive);
            }
        }

        if (Collector.LoggingEnabled)
            Collector.writeToLog("processSqlDataSourceGetConnectionExit exited");
    }


}
