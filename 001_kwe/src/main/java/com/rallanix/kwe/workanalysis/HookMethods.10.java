package com.rallanix.kwe.workanalysis;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.sql.DataSource;

/**
 * Static hooks placed around JDBC and IBM connection-manager calls. The wrapping hooks call
 * methodEntry, make the real call, then methodExit or exceptionThrown, and rethrow the call's
 * exception. The exit-only hooks take the statement and SQL text from tokens on the current
 * thread's stack and absorb any Throwable through handleHookException, so monitoring errors never
 * reach the application.
 */
public abstract class HookMethods {

  /**
   * Filled on first use in hookIBMConnMgrGetIBMConnection2 to supply the String parameter type for
   * the reflective lookup.
   */
  static Class class$java$lang$String;

  /**
   * The argument is ignored. The statement and batch text come from the current and second tokens
   * of this thread's stack.
   */
  public static void sqlStatementAddBatchExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processSqlStatementAddBatchExit((Statement) theCollector.getCurrentToken(CurrentStack),
        (String) theCollector.getCurrentToken2(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  public static void sqlStatementClearBatchExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processSqlStatementClearBatchExit((Statement) theCollector.getCurrentToken(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  public static void sqlStatementGetResultSetExit(ResultSet _Result) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processSqlStatementGetResultSetExit((Statement) theCollector.getCurrentToken(CurrentStack), _Result,
        CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processSqlStatementAddBatchExit(Statement SQLStatement, String SQLStatementText,
      InstrumentedStack _Stack) {
    // addBatch records no workload type or names. It only closes the stack entry; the batch text
    // is not remembered.
    methodExit(null, 0, "", "", _Stack, false);
  }

  private static void processSqlStatementClearBatchExit(Statement SQLStatement, InstrumentedStack _Stack) {
    // When duplicateMethodTypeOnStack(1) reports a duplicate, the remembered request is left
    // untouched and only the exit is recorded. That exit runs on both paths so every entry on the
    // stack is closed.
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement,
        false);
      if (RememberedSQL != null) {
        // Dropping the remembered text here means a later executeUpdate without text gets null
        // from getSQLText at the fallback below.
        RememberedSQL.setSQLText(null);
      }
    }
    methodExit(null, 0, "", "", _Stack, false);
  }

  public static void sqlStatementExecuteExit(Object _Result) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processSqlStatementExecuteExit((Statement) theCollector.getCurrentToken(CurrentStack),
        (String) theCollector.getCurrentToken2(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /**
   * Unlike executeUpdate, this neither stores the given text on the remembered request nor falls
   * back to the remembered text when none was given.
   */
  private static void processSqlStatementExecuteExit(Object SQLStatement, String SQLStatementText,
      InstrumentedStack _Stack) {
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement,
        false);
      RememberedDataSource dataSource = null;
      String DataSourceName = "";
      String username = "";
      if (RememberedSQL != null) {
        username = RememberedSQL.getUserName();
        dataSource = RememberedSQL.getDataSource();
        if (dataSource != null) {
          DataSourceName = dataSource.getName();
        }
      }
      // Statements containing SELECT count as queries, everything else as updates
      int WorkloadDelayType = 15;
      // The match is a substring test on the upper-cased text, so SELECT anywhere counts as a
      // query. For example, "insert into t select * from u" is typed 14, while null text stays
      // typed 15.
      if (SQLStatementText != null && SQLStatementText.toUpperCase().indexOf("SELECT") != -1) {
        WorkloadDelayType = 14;
      }
      String minorname = HookMethodHelpers.makeSQLDisplayName(SQLStatementText, username);
      InstrumentedMethodEntry IMEntry = methodExit(null, WorkloadDelayType, DataSourceName, minorname, _Stack,
        false);
      if (dataSource != null) {
        if (WorkloadDelayType == 15) {
          // The active time of the closed entry is charged to the data source as an update or a
          // query delay, matching the workload type chosen above.
          dataSource.newUpdateDelay(IMEntry.getTimeActive());
        } else {
          dataSource.newQueryDelay(IMEntry.getTimeActive(), true);
        }
      }
    } else {
      methodExit(null, 0, "", "", _Stack, false);
    }
  }

  private static void processSqlStatementExecuteUpdateExit(Object SQLStatement, String _SQLStatementText,
      InstrumentedStack _Stack) {
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(SQLStatement,
        false);
      RememberedDataSource dataSource = null;
      String SQLStatementText = _SQLStatementText;
      String username = "";
      String DataSourceName = "";
      if (RememberedSQL != null) {
        username = RememberedSQL.getUserName();
        // Text passed with this call replaces the remembered text. When no text came with the
        // call, the text last remembered for the statement is used for the display name.
        if (SQLStatementText != null) {
          RememberedSQL.setSQLText(SQLStatementText);
        } else {
          SQLStatementText = RememberedSQL.getSQLText();
        }
        dataSource = RememberedSQL.getDataSource();
        if (dataSource != null) {
          DataSourceName = dataSource.getName();
        }
      }
      String minorname = HookMethodHelpers.makeSQLDisplayName(SQLStatementText, username);
      // executeUpdate is always recorded as workload type 15, an update.
      InstrumentedMethodEntry IMEntry = methodExit(null, 15, DataSourceName, minorname, _Stack, false);
      if (dataSource != null) {
        dataSource.newUpdateDelay(IMEntry.getTimeActive());
      }
    } else {
      methodExit(null, 0, "", "", _Stack, false);
    }
  }

  private static void processSqlStatementGetResultSetExit(Statement _SQLStatement, ResultSet _Result,
      InstrumentedStack _Stack) {
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) theCollector.findRememberedObject(_SQLStatement,
        false);
      RememberedDataSource dataSource = null;
      String username = "";
      String SQLText = "";
      if (RememberedSQL != null) {
        // The result set is attached to the remembered request and registered with its own
        // RememberedResultSet, keyed by the result set. The record carries the statement, text,
        // data source and user, so later result-set hooks can find them. SQLText may be null if
        // clearBatch ran.
        RememberedSQL.setResultSet(_Result);
        dataSource = RememberedSQL.getDataSource();
        username = RememberedSQL.getUserName();
        SQLText = RememberedSQL.getSQLText();
        theCollector.rememberThis(_Result,
          new RememberedResultSet(_SQLStatement, SQLText, dataSource, false, username), true, false);
      }
    }
    methodExit(null, 0, "", "", _Stack, false);
  }

  public static void sqlStatementExecuteUpdateExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processSqlStatementExecuteUpdateExit(theCollector.getCurrentToken(CurrentStack),
        (String) theCollector.getCurrentToken2(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  public static void userMethodExit(Object _Obj) {
    // Exit for plain user methods, recorded with workload type 1 and no data-source or display
    // names.
    methodExit(_Obj, 1, null, null);
  }

  public static ResultSet hookCallableStatementExecuteQuery(CallableStatement _Obj) throws Throwable {
    InstrumentedMethodEntry IEntry = methodEntry(60, "java.sql.CallableStatement", "executeQuery", "", _Obj, true);
    // Timing is forced so every query's duration is measured, independent of the collector's
    // sampling of ordinary entries.
    IEntry.setForceTimingCollection(true);
    ResultSet ToReturn = null;
    try {
      ToReturn = _Obj.executeQuery();
    } catch (Throwable e) {
      Throwable _Ex = e;
      // The failure is reported before the reflection wrapper is unwrapped, so exceptionThrown
      // sees the InvocationTargetException itself while the caller gets its target.
      exceptionThrown(_Ex, 60, null);
      // Rethrow the underlying exception rather than the reflection wrapper
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          // If the wrapper has no target, the wrapper itself is rethrown.
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    // Entry and exit codes differ. A query entered as 60 exits as 14, an update entered as 61
    // exits as 15, and statement creation exits as 16. methodExit is reached only on success; on
    // failure the entry is closed through exceptionThrown with the entry code.
    methodExit(ToReturn, 14, "", "");
    return ToReturn;
  }

  public static int hookCallableStatementExecuteUpdate(CallableStatement _Obj) throws Throwable {
    InstrumentedMethodEntry IEntry = methodEntry(61, "java.sql.CallableStatement", "executeUpdate", "", _Obj, true);
    IEntry.setForceTimingCollection(true);
    int ToReturn = 0;
    try {
      ToReturn = _Obj.executeUpdate();
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 61, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    // The int result is not passed to methodExit; only object results are.
    methodExit(null, 15, "", "");
    return ToReturn;
  }

  public static PreparedStatement hookConnectionPrepareStatement(java.sql.Connection _Obj, String _SQLText)
      throws Throwable {
    // Prepare calls hand their SQL text to methodEntry, while createStatement has no text to pass.
    methodEntry(81, "java.sql.Connection", "prepareStatement", "", _Obj, _SQLText, true);
    PreparedStatement ToReturn = null;
    try {
      ToReturn = _Obj.prepareStatement(_SQLText);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 81, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    methodExit(ToReturn, 16, "", "");
    return ToReturn;
  }

  public static CallableStatement hookConnectionPrepareCall1(java.sql.Connection _Obj, String _SQLText)
      throws Throwable {
    methodEntry(82, "java.sql.Connection", "prepareCall", "", _Obj, _SQLText, true);
    CallableStatement ToReturn = null;
    try {
      ToReturn = _Obj.prepareCall(_SQLText);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 82, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    methodExit(ToReturn, 16, "", "");
    return ToReturn;
  }

  public static CallableStatement hookConnectionPrepareCall2(java.sql.Connection _Obj, String _SQLText,
      int _ResultSetType, int _ResultSetConcurrency) throws Throwable {
    methodEntry(82, "java.sql.Connection", "prepareCall", "", _Obj, _SQLText, true);
    CallableStatement ToReturn = null;
    try {
      ToReturn = _Obj.prepareCall(_SQLText, _ResultSetType, _ResultSetConcurrency);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 82, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    methodExit(ToReturn, 16, "", "");
    return ToReturn;
  }

  public static Statement hookConnectionCreateStatement1(java.sql.Connection _Obj) throws Throwable {
    methodEntry(83, "java.sql.Connection", "createStatement", "", _Obj, true);
    Statement ToReturn = null;
    try {
      ToReturn = _Obj.createStatement();
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 83, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    methodExit(ToReturn, 16, "", "");
    return ToReturn;
  }

  public static Statement hookConnectionCreateStatement2(java.sql.Connection _Obj, int _ResultSetType,
      int _ResultSetConcurrency) throws Throwable {
    methodEntry(83, "java.sql.Connection", "createStatement", "", _Obj, true);
    Statement ToReturn = null;
    try {
      ToReturn = _Obj.createStatement(_ResultSetType, _ResultSetConcurrency);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 83, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    methodExit(ToReturn, 16, "", "");
    return ToReturn;
  }

  public static void hookConnectionClose(java.sql.Connection _Obj) throws Throwable {
    methodEntry(84, "java.sql.Connection", "close", "", _Obj, true);
    try {
      _Obj.close();
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 84, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    // Close bookkeeping runs only after the real close succeeded. Its own failures are passed to
    // handleHookException so they never replace the close outcome.
    try {
      processSqlConnectionCloseExit(_Obj, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  public static java.sql.Connection hookDatasourceGetConnection1(DataSource _Obj) throws Throwable {
    // The DataSource is logged before methodEntry, so a null input is visible in the log before
    // the call fails.
    if (Collector.LoggingEnabled) {
      Collector.writeToLog("hookDatasourceGetConnection1 entered");
    }
    if (Collector.LoggingEnabled) {
      if (_Obj == null) {
        Collector.writeToLog("Input DataSource is null");
      } else {
        Collector.writeToLog(new StringBuffer().append("Input DataSource: ").append(_Obj.toString()).toString());
      }
    }
    InstrumentedMethodEntry IEntry = methodEntry(90, "java.sql.DataSource", "getConnection", "", _Obj, true);
    IEntry.setForceTimingCollection(true);
    java.sql.Connection ToReturn = null;
    try {
      // A null DataSource reaches this call and its NullPointerException is reported with code 90
      // and rethrown like any driver failure.
      ToReturn = _Obj.getConnection();
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 90, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    // Connection bookkeeping runs only once a connection was obtained. A failure in it is absorbed
    // so the caller still receives the connection.
    try {
      processSqlDatasourceGetConnectionExit(_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    if (Collector.LoggingEnabled) {
      Collector.writeToLog("hookDatasourceGetConnection1 exited");
    }
    return ToReturn;
  }

  public static java.sql.Connection hookDatasourceGetConnection2(DataSource _Obj, String _username, String _password)
      throws Throwable {
    if (Collector.LoggingEnabled) {
      Collector.writeToLog("hookDatasourceGetConnection2 entered");
      if (_Obj == null) {
        Collector.writeToLog("Input DataSource is null");
      } else {
        Collector.writeToLog(new StringBuffer().append("Input DataSource: ").append(_Obj.toString()).toString());
      }
    }
    InstrumentedMethodEntry IEntry = methodEntry(90, "java.sql.DataSource", "getConnection", "", _Obj, true);
    IEntry.setForceTimingCollection(true);
    java.sql.Connection ToReturn = null;
    try {
      // The username and password go only to the driver call. They are not logged and not handed
      // to methodEntry.
      ToReturn = _Obj.getConnection(_username, _password);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 90, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      processSqlDatasourceGetConnectionExit(_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    if (Collector.LoggingEnabled) {
      Collector.writeToLog("hookDatasourceGetConnection2 exited");
    }
    return ToReturn;
  }

  public static Object hookIBMConnMgrGetIBMConnection1(Object _IBMConnMgr, Object _IBMConnSpec) throws Throwable {
    methodEntry(122, "com.ibm.servlet.connmgr.IBMConnMgr", "getIBMConnection", "", _IBMConnMgr, true);
    Object ToReturn = null;
    try {
      // The IBM connection manager classes are reached by reflection only
      Class IBMConnMgrClass = _IBMConnMgr.getClass();
      // getMethod needs exact parameter types, and the runtime class of the spec is used. If the
      // manager declares a supertype of that class, the lookup fails and is reported with code 122
      // and rethrown. A null spec fails the same way with a NullPointerException.
      Method getIBMConnectionMethod = IBMConnMgrClass.getMethod("getIBMConnection", _IBMConnSpec.getClass());
      ToReturn = getIBMConnectionMethod.invoke(_IBMConnMgr, _IBMConnSpec);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 122, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      // The exit processing also receives the connection spec, and it is reached only after the
      // reflective call returned.
      processIBMConnMgrGetIBMConnectionExit(_IBMConnMgr, ToReturn, _IBMConnSpec,
        Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    return ToReturn;
  }

  public static Object hookIBMJdbcConnGetJdbcConnection(Object _IBMJdbcConn) throws Throwable {
    InstrumentedMethodEntry IEntry = methodEntry(121, "com.ibm.servlet.connmgr.IBMJdbcConn", "getJdbcConnection",
      "", _IBMJdbcConn, true);
    IEntry.setForceTimingCollection(true);
    Object ToReturn = null;
    try {
      Class IBMJdbcConnClass = _IBMJdbcConn.getClass();
      // A null parameter-type array selects the no-argument getJdbcConnection.
      Method getJdbcConnectionMethod = IBMJdbcConnClass.getMethod("getJdbcConnection", null);
      ToReturn = getJdbcConnectionMethod.invoke(_IBMJdbcConn);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 121, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      processIBMJdbcConnGetJdbcConnectionExit(_IBMJdbcConn, ToReturn,
        Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    return ToReturn;
  }

  public static void hookIBMConnMgrReleaseIBMConnection(Object _IBMConnMgr, Object _IBMConnection) throws Throwable {
    methodEntry(123, "com.ibm.servlet.connmgr.IBMConnMgr", "releaseIBMConnection", "", _IBMConnMgr, true);
    try {
      Class IBMConnMgrClass = _IBMConnMgr.getClass();
      Method releaseIBMConnectionMethod = IBMConnMgrClass.getMethod("releaseIBMConnection",
        _IBMConnection.getClass());
      releaseIBMConnectionMethod.invoke(_IBMConnMgr, _IBMConnection);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 123, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      processIBMConnMgrReleaseIBMConnectionExit(_IBMConnMgr, _IBMConnection,
        Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  public static Object hookIBMConnMgrGetIBMConnection2(Object _IBMConnMgr, Object _IBMConnSpec, String _String)
      throws Throwable {
    methodEntry(122, "com.ibm.servlet.connmgr.IBMConnMgr", "getIBMConnection", "", _IBMConnMgr, true);
    Object ToReturn = null;
    try {
      Class IBMConnMgrClass = _IBMConnMgr.getClass();
      Method getIBMConnectionMethod = IBMConnMgrClass.getMethod("getIBMConnection", _IBMConnSpec.getClass(),
        class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String"))
        : class$java$lang$String);
      ToReturn = getIBMConnectionMethod.invoke(_IBMConnMgr, _IBMConnSpec, _String);
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 122, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      processIBMConnMgrGetIBMConnectionExit(_IBMConnMgr, ToReturn, _IBMConnSpec,
        Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    return ToReturn;
  }

  public static ResultSet hookPreparedStatementExecuteQuery(PreparedStatement _Obj) throws Throwable {
    InstrumentedMethodEntry IEntry = methodEntry(70, "java.sql.PreparedStatement", "executeQuery", "", _Obj, true);
    IEntry.setForceTimingCollection(true);
    ResultSet ToReturn = null;
    try {
      ToReturn = _Obj.executeQuery();
    } catch (Throwable e) {
      Throwable _Ex = e;
      exceptionThrown(_Ex, 70, null);
      if (_Ex instanceof InvocationTargetException) {
        InvocationTargetException ITE = (InvocationTargetException) _Ex;
        if (ITE.getTargetException() != null) {
          _Ex = ITE.getTargetException();
        }
      }
      throw _Ex;
    }
    try {
      processSqlPreparedExecuteQueryExit(_Obj, ToReturn, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
      handleHookException(e);
    }
    return ToReturn;
  }

}
