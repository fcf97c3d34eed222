package com.rallanix.kwe.workanalysis;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * HookMethods holds the routines that instrumented code calls when a method is entered or exited.
 */
public abstract class HookMethods {

//--------------------------------------------------------------------------------
// SQL processing: at method entry the statement is "remembered". At method exit the remembered
// statement is looked up and reported as workload. A result set returned by a query is remembered
// together with the statement text, data source and user name.

/**
 * Processing of a prepared statement execute query end ("comes from" bytecodes execute
 * after the corresponding method).
 *
 * @param SQLStatement - prepared statement
 * @param _Result - results of SQL query, or null if exception thrown
 * @param _Stack - current stack for thread
 */
private static void processSqlPreparedExecuteQueryExit(PreparedStatement SQLStatement, ResultSet _Result, InstrumentedStack _Stack) {
	// Every log call is guarded by LoggingEnabled, so the string building and hashCode calls in
	// this method only run when logging is on.
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlPreparedExecuteQueryExit entered");
	if (Collector.LoggingEnabled) {
		// The statement and result are logged as class name plus hashCode, so a log reader can
		// match this exit to the object that was remembered at entry. A null result is logged
		// separately because, per the parameter note, it arrives when the query threw.
		if (SQLStatement == null) Collector.writeToLog("Input SQLStatement is null ");
		else Collector.writeToLog("Input SQLStatement is: " + SQLStatement.getClass().getName() + "@"
				+ Integer.toString(SQLStatement.hashCode()));
		if (_Result == null) Collector.writeToLog("Input _Result is null ");
		else Collector.writeToLog("Input _Result is: " + _Result.getClass().getName() + "@"
				+ Integer.toString(_Result.hashCode()));
		}
	// Only when duplicateMethodTypeOnStack(1) is false is the exit reported with type 14 and
	// names. Otherwise the else branch still calls methodExit, but with type 0 and empty names, so
	// the stack sees exactly one exit either way.
	if (!_Stack.duplicateMethodTypeOnStack(1)) {
		// Get the remembered prepared statement associated with this object.
		Collector theCollector = Collector.getCollector();
		// The key is the statement object stored as the current token. The cast assumes that
		// whatever was remembered under a prepared statement is a RememberedSQLRequest; any other
		// type throws ClassCastException, which reaches handleHookException in the public wrapper.
		RememberedSQLRequest rememberedSqlRequest = (RememberedSQLRequest)theCollector.findRememberedObject(SQLStatement);
		// These defaults apply when no request was remembered: empty text, an empty data source
		// name and the localized unknown-user string. methodExit is then still called with type
		// 14, but no result set is registered and no delay is added.
		String SQLText = "";
		String DataSourceName = "";
		String username = Texts.getString("SC_UNKNOWNUSER");
		// Unlike the other exit paths, the display name stays empty when nothing was remembered,
		// instead of being built from the default text and user.
		String minorname = "";
		RememberedDataSource dataSource = null;
		if (Collector.LoggingEnabled){
			if (rememberedSqlRequest != null) Collector.writeToLog("processSqlPreparedExecuteQueryExit found RememberedDataSource "
				+ Collector.getStringForObject(rememberedSqlRequest) + "  class " + rememberedSqlRequest.getClass().getName());
			else Collector.writeToLog("processSqlPreparedExecuteQueryExit unable to find RememberedSQLRequest");
			}
		// Everything that depends on the remembered request sits in this block. This covers
		// storing the result on the request, reading the data source, and registering the result
		// set for later ResultSet exits.
		if (rememberedSqlRequest != null) {
			// Get data from request/response workload entry: sql text and username.
			SQLText = rememberedSqlRequest.getSQLText();
			username = rememberedSqlRequest.getUserName();
			// The display name is built only after both the remembered text and the remembered
			// user are known, and both feed makeSQLDisplayName.
			minorname = HookMethodHelpers.makeSQLDisplayName(SQLText, username);
			// Save the result set.
			rememberedSqlRequest.setResultSet(_Result);
			// Get the datasource for this statement, if found. If found, get the current name.
			dataSource = rememberedSqlRequest.getDataSource();
			if (Collector.LoggingEnabled) {
				if (dataSource != null) Collector.writeToLog("processSqlPreparedExecuteQueryExit found DataSource "
					+ Collector.getStringForObject(dataSource) + "  class " + dataSource.getClass().getName()
					+ " datasource class " + dataSource.getClass().getName());
				else Collector.writeToLog("processSqlPreparedExecuteQueryExit unable to find DataSource");
				}
			// The abbreviated name is read only when a data source is attached. The
			// RememberedResultSet registered next carries the statement, the remembered text, this
			// data source, the user and the flag true. processSqlResultSetMethodExit later reads
			// that flag through isAssociatedWithExecuteQuery to decide whether to add query delay.
			if (dataSource != null) DataSourceName = dataSource.getAbbreviatedName();
			// Remember the result set returned by the executed query
			// together with the datasource that the query was accessed from.
			theCollector.rememberThis(_Result,
				new RememberedResultSet(SQLStatement, SQLText, dataSource, true, username));
			}
		// Notify that this sql method call completed, also when no data source is present.
		InstrumentedMethodEntry IMEntry = methodExit(_Result, 14, DataSourceName, minorname, _Stack, false);
		// Add time used by this record into the data source's query delay.
		if (dataSource != null) dataSource.newQueryDelay(IMEntry.TimeActive, true);
		} else {
		// Method is duplicate, pass zeroes to suppress this instance.
		methodExit(_Result, 0, "", "", _Stack, false);
		}
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlPreparedExecuteQueryExit exited");
	}

/**
 * Processing of a prepared statement execute query end ("comes from" bytecodes execute
 * after the corresponding method).
 *
 * @param _Result result set or null
 */
public static void sqlPreparedExecuteQueryExit(ResultSet _Result) {
	// Any Throwable is caught and handed to handleHookException instead of propagating from this
	// hook. This includes a ClassCastException when the stored token is not a PreparedStatement,
	// as well as any failure in the processing.
	try {
		if (Collector.LoggingEnabled) Collector.writeToLog("sqlPreparedExecuteQueryExit entered");
		// Get the information that was prepared at the entry into the method (ex: inputs), and
		// complete the method processing.
		Collector theCollector = Collector.getCollector();
		// The stack is fetched first because the statement token is read from it and the same
		// stack is passed on to methodExit.
		InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
		// The token is the object saved for the current frame at method entry, and _Result is the
		// value the instrumented executeQuery returned.
		processSqlPreparedExecuteQueryExit((PreparedStatement)(theCollector.getCurrentToken(CurrentStack)), _Result, CurrentStack);
		} catch (Throwable e) {handleHookException(e);
		}
	// This log line is outside the try, so it is written even after an exception has been handled.
	if (Collector.LoggingEnabled) Collector.writeToLog("sqlPreparedExecuteQueryExit exited");
	}

/**
 * Processing of a prepared statement execute update end ("comes from" bytecodes execute
 * after the corresponding method).
 *
 * @param SQLStatement SQL statement
 * @param _Stack current stack for thread
 */
private static void processSqlPreparedExecuteUpdateExit(PreparedStatement SQLStatement, InstrumentedStack _Stack) {
	// Follows the same pattern as the query exit, but there is no result to store or register.
	// methodExit gets null and type 15, and the elapsed time goes to the data source's update
	// delay.
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlPreparedExecuteUpdateExit entered");
	// A duplicate method type on the stack sends the call to the else branch, which reports type 0
	// with empty names and adds no delay.
	if (!_Stack.duplicateMethodTypeOnStack(1)) {
		// Get the remembered prepared statement associated with this object.
		Collector theCollector = Collector.getCollector();
		RememberedSQLRequest RememberedSQL = (RememberedSQLRequest)theCollector.findRememberedObject(SQLStatement);
		String SQLText = "";
		String username = Texts.getString("SC_UNKNOWNUSER");
		String DataSourceName = "";
		RememberedDataSource dataSource = null;
		// When nothing was remembered, the display name is still built from empty text and the
		// unknown-user string, and the exit is reported with an empty data source name.
		if (RememberedSQL != null) {
			// Get data from request/response workload entry: sql text and username.
			SQLText = RememberedSQL.getSQLText();
			username = RememberedSQL.getUserName();
			dataSource = RememberedSQL.getDataSource();
			if (dataSource != null) DataSourceName = dataSource.getAbbreviatedName();
			}
		String minorname = HookMethodHelpers.makeSQLDisplayName(SQLText, username);
		// Notify that this sql method call completed, also when no data source is present.
		InstrumentedMethodEntry IMEntry = methodExit(null, 15, DataSourceName, minorname, _Stack, false);
		// Add time used by this record into the data source's update delay.
		if (dataSource != null) dataSource.newUpdateDelay(IMEntry.TimeActive);
		} else {
		// Method is duplicate, pass zeroes to suppress this instance.
		methodExit(null, 0, "", "", _Stack, false);
		}
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlPreparedExecuteUpdateExit exited");
	}

/**
 * Processing of a prepared statement execute update end ("comes from" bytecodes execute
 * after the corresponding method).
 *
 * @param _Obj - unused
 */
public static void sqlPreparedExecuteUpdateExit(Object _Obj) {
	try {
		// Get the information that was prepared at the entry into the method (ex: inputs), and
		// complete the method processing.
		Collector theCollector = Collector.getCollector();
		InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
		// The cast to PreparedStatement runs before processing, so a token of another type ends in
		// handleHookException. This wrapper writes no log lines.
		processSqlPreparedExecuteUpdateExit((PreparedStatement)(theCollector.getCurrentToken(CurrentStack)), CurrentStack);
		} catch (Throwable e) {handleHookException(e);
		}
	}

/**
 * ResultSet methods other than update row operations terminate via a common method.
 *
 * @param MyResultSet ResultSet for current SQL statement
 * @param _Result results (unprocessed) of SQL query, may be null if exception
 * @param _Stack current stack for thread
 */
private static void processSqlResultSetMethodExit(ResultSet MyResultSet, Object _Result, InstrumentedStack _Stack) {
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlResultSetMethodExit entered");
	// The same duplicate rule applies: only the outermost call of this method type is reported
	// with type 14 and names.
	if (!_Stack.duplicateMethodTypeOnStack(1)) {
		// Get the remembered result set associated with this object.
		Collector theCollector = Collector.getCollector();
		// The result set itself is the key here. A result set that was never registered through
		// rememberThis, such as one whose statement had no remembered request, falls back to empty
		// text, an empty data source name and the unknown user.
		RememberedResultSet RememberedSet = (RememberedResultSet)theCollector.findRememberedObject(MyResultSet);
		String SQLText = "";
		String username = Texts.getString("SC_UNKNOWNUSER");
		String DataSourceName = "";
		RememberedDataSource dataSource = null;
		if (RememberedSet != null) {
			// Get the data from a request/response.
			SQLText = RememberedSet.getSQLText();
			username = RememberedSet.getUserName();
			dataSource = RememberedSet.getDataSource();
			if (dataSource != null) DataSourceName = dataSource.getAbbreviatedName();
			}
	 	String minorname = HookMethodHelpers.makeSQLDisplayName(SQLText, username);
		// Notify that this sql method call completed, also when no data source is present.
		InstrumentedMethodEntry IMEntry = methodExit(_Result, 14, DataSourceName, minorname, _Stack, false);
		// Add time used by this record into the query delay, only for result sets from executeQuery.
		if ((dataSource != null) && (RememberedSet != null)) {
			// Query delay is added only for result sets that the executeQuery exits registered
			// with the flag true. Result sets from getResultSet carry false, so time in their
			// methods is reported as type 14 but adds no delay. Here newQueryDelay gets false,
			// while the statement exits pass true.
			if (RememberedSet.isAssociatedWithExecuteQuery())
				dataSource.newQueryDelay(IMEntry.TimeActive, false);
			}
		} else {
		// Method is duplicate, pass zeroes to suppress this instance.
		methodExit(_Result, 0, "", "", _Stack, false);
		}
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlResultSetMethodExit exited");
	}

/**
 * ResultSet updating rows is recorded separately from other methods.
 *
 * @param MyResultSet ResultSet for current SQL statement
 * @param _Stack current stack for thread
 */
private static void processSqlResultSetUpdateRowExit(ResultSet MyResultSet, InstrumentedStack _Stack) {
	// Mirrors the result set method exit, but reports type 15 with no result object. It charges
	// the time to update delay whatever the origin of the result set, including result sets
	// registered by getResultSet.
	if (!_Stack.duplicateMethodTypeOnStack(1)) {
		// Get the remembered result set associated with this object.
		Collector theCollector = Collector.getCollector();
		// The lookup uses the same result set key as the other ResultSet exit, so both share the
		// text, user and data source recorded when the result set was registered.
		RememberedResultSet RememberedSet = (RememberedResultSet)theCollector.findRememberedObject(MyResultSet);
		String DataSourceName = "";
		String username = Texts.getString("SC_UNKNOWNUSER");
		String SQLText = "";
		RememberedDataSource dataSource = null;
		if (RememberedSet != null) {
			// Get the data from a request/response.
			SQLText = RememberedSet.getSQLText();
			username = RememberedSet.getUserName();
			dataSource = RememberedSet.getDataSource();
			if (dataSource != null) DataSourceName = dataSource.getAbbreviatedName();
			}
	 	String minorname = HookMethodHelpers.makeSQLDisplayName(SQLText, username);
		// Notify that this sql method call completed, also when no data source is present.
		InstrumentedMethodEntry IMEntry = methodExit(null, 15, DataSourceName, minorname, _Stack, false);
		// Add time used by this record into the data source's update delay.
		if (dataSource != null) dataSource.newUpdateDelay(IMEntry.TimeActive);
		} else {
		// Method is duplicate, pass zeroes to suppress this instance.
		methodExit(null, 0, "", "", _Stack, false);
		}
	}

/**
 * All methods for result set except for "update row" type operate with a common entry/exit.
 *
 * @param _Result results (unprocessed) of SQL query, may be null if exception
 */
public static void sqlResultSetMethodExit(Object _Result) {
	try {
		if (Collector.LoggingEnabled) Collector.writeToLog("sqlResultSetMethodExit entered");
		// Get the information that was prepared at the entry into the method (ex: inputs), and
		// complete the method processing.
		Collector theCollector = Collector.getCollector();
		InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
		// The token is cast to ResultSet, because for these hooks the object saved at entry is the
		// result set the method was called on.
		processSqlResultSetMethodExit((ResultSet)(theCollector.getCurrentToken(CurrentStack)), _Result, CurrentStack);
	} catch (Throwable e) {handleHookException(e);
	}
	if (Collector.LoggingEnabled) Collector.writeToLog("sqlResultSetMethodExit exited");
	}

/**
 * All methods to update rows operate with a common exit.
 *
 * @param _Result - results (unprocessed) of SQL query, may be null if exception
 */
public static void sqlResultSetUpdateRowExit(Object _Result) {
	try {
		// Get the information that was prepared at the entry into the method (ex: inputs), and
		// complete the method processing.
		Collector theCollector = Collector.getCollector();
		InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
		// Works like sqlResultSetMethodExit, but passes no result and writes no log lines.
		processSqlResultSetUpdateRowExit((ResultSet)(theCollector.getCurrentToken(CurrentStack)), CurrentStack);
	} catch (Throwable e) {handleHookException(e);
	}
	}

/**
 * Processing of a Statement executeQuery end.
 *
 * @param SQLStatement - SQL statement
 * @param SQLStatementText - statement text
 * @param _Result - results of SQL query
 * @param _Stack - current stack for thread
 */
private static void processSqlStatementExecuteQueryExit(Statement SQLStatement, String SQLStatementText, ResultSet _Result, InstrumentedStack _Stack) {
	// The SQL text arrives as its own argument, taken from the second token, rather than being
	// read from the remembered request. Because of this, the display name reflects the text even
	// when nothing was remembered.
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementExecuteQueryExit entered");
	if (Collector.LoggingEnabled) {
		if (SQLStatement == null) Collector.writeToLog("Input SQLStatement is null ");
		else Collector.writeToLog("Input SQLStatement is: " + SQLStatement.getClass().getName() + "@"
				+ Integer.toString(SQLStatement.hashCode()));
		if (_Result == null) Collector.writeToLog("Input _Result is null ");
		else Collector.writeToLog("Input _Result is: " + _Result.getClass().getName() + "@"
				+ Integer.toString(_Result.hashCode()));
		}
	if (!_Stack.duplicateMethodTypeOnStack(1)) {
		Collector theCollector = Collector.getCollector();
		String DataSourceName = "";
		String username = Texts.getString("SC_UNKNOWNUSER");
		RememberedDataSource dataSource = null;
		// The request is looked up only to get the data source and user and to attach the result
		// set; its stored SQL text is not consulted here.
		RememberedSQLRequest RememberedSQL = (RememberedSQLRequest)theCollector.findRememberedObject(SQLStatement);
		if (RememberedSQL != null) {
			// Save the result associated with the data source associated with the statement, plus the username that
			// executed the statement.
			RememberedSQL.setResultSet(_Result);
			dataSource = RememberedSQL.getDataSource();
			username = RememberedSQL.getUserName();
			if (dataSource != null) DataSourceName = dataSource.getAbbreviatedName();
			// The registered result set takes the text passed to this call, so later ResultSet
			// exits on it show that text, and it is flagged true for query delay.
			theCollector.rememberThis(_Result,
				new RememberedResultSet(SQLStatement, SQLStatementText, dataSource, true, username));
			}
		// Notify that this sql method call completed, also when no data source is present.
		String minorname = HookMethodHelpers.makeSQLDisplayName(SQLStatementText, username);
		// With no remembered request, methodExit still gets type 14 with an empty data source name
		// and a display name built from the passed text and the unknown user.
		InstrumentedMethodEntry IMEntry = methodExit(_Result, 14, DataSourceName, minorname, _Stack, false);
		// Add time used by this record into the data source's query delay.
		if (dataSource != null) dataSource.newQueryDelay(IMEntry.TimeActive, true);
		} else {
		// Method is duplicate, pass zeroes to suppress this instance.
		methodExit(_Result, 0, "", "", _Stack, false);
		}
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementExecuteQueryExit exited");
	}

/**
 * Statement method executeQuery ends via a common address.
 *
 * @param _Result - results of SQL query
 */
public static void sqlStatementExecuteQueryExit(ResultSet _Result) {
	try {
		if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementExecuteQueryExit entered");
		// Get the information that was prepared at the entry into the method (ex: inputs), and
		// complete the method processing.
		Collector theCollector = Collector.getCollector();
		InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
		// Two tokens are read from the same stack frame: the statement, and the text, which is
		// cast to String. A wrongly typed token in either position ends in handleHookException.
		processSqlStatementExecuteQueryExit((Statement)(theCollector.getCurrentToken(CurrentStack)),
				(String)(theCollector.getCurrentToken2(CurrentStack)), _Result, CurrentStack);
	} catch (Throwable e) {handleHookException(e);
	}
	if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementExecuteQueryExit exited");
	}

/**
 * Statement method addBatch exit.
 *
 * @param _Obj - unused
 */
public static void sqlStatementAddBatchExit(Object _Obj) {
	try {
		if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementAddBatchExit entered");
		// Get the information that was prepared at the entry into the method (ex: inputs), and
		// complete the method processing.
		Collector theCollector = Collector.getCollector();
		InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
		// The statement and text tokens are read and cast here, although
		// processSqlStatementAddBatchExit reports the exit with type 0 regardless.
		processSqlStatementAddBatchExit((Statement)(theCollector.getCurrentToken(CurrentStack)),
			(String)(theCollector.getCurrentToken2(CurrentStack)), CurrentStack);
	} catch (Throwable e) {handleHookException(e);
	}
	if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementAddBatchExit exited");
	}

/**
 * Statement method clearBatch exit.
 *
 * @param _Obj - unused
 */
public static void sqlStatementClearBatchExit(Object _Obj) {
	try {
		if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementClearBatchExit entered");
		// Get the information that was prepared at the entry into the method (ex: inputs), and
		// complete the method processing.
		Collector theCollector = Collector.getCollector();
		InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
		// Only the statement token is needed, because clearing a batch only touches the remembered
		// request's text.
		processSqlStatementClearBatchExit((Statement)(theCollector.getCurrentToken(CurrentStack)), CurrentStack);
	} catch (Throwable e) {handleHookException(e);
	}
	if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementClearBatchExit exited");
	}

/**
 * Statement method getResultSet ends via a common address.
 *
 * @param _Result - results of SQL query
 */
public static void sqlStatementGetResultSetExit(ResultSet _Result) {
try {
	if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementGetResultSetExit entered");
	// Get the information that was prepared at the entry into the method (ex: inputs), and
	// complete the method processing.
	Collector theCollector = Collector.getCollector();
	InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
	// _Result is the result set the instrumented getResultSet returned; processing registers it
	// under the statement's remembered details.
	processSqlStatementGetResultSetExit((Statement)(theCollector.getCurrentToken(CurrentStack)), _Result, CurrentStack);
} catch (Throwable e) {handleHookException(e);
	}
	if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementGetResultSetExit exited");
	}

//--------------------------------------------------------------------------------
// Statement object processing.
//--------------------------------------------------------------------------------
// Batch Modify Processing
//--------------------------------------------------------------------------------
/**
 * Completes an addBatch call; it is reported without workload type.
 *
 * @param SQLStatement - SQL statement
 * @param SQLStatementText - Text of sql statement
 * @param _Stack - current stack for thread
 */
private static void processSqlStatementAddBatchExit(Statement SQLStatement, String SQLStatementText, InstrumentedStack _Stack) {
	// Always reports type 0 with empty names, without a duplicate check or a lookup. So addBatch
	// adds nothing to any data source delay here, and the batched text is not stored on the
	// request.
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementAddBatchExit entered");
	// Notify that this sql method call completed.
	methodExit(null, 0, "", "", _Stack, false);
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementAddBatchExit exited");
	}

/**
 * Clear pending work for a batched statement.
 *
 * @param SQLStatement - SQL statement
 * @param _Stack - current stack for thread
 */
private static void processSqlStatementClearBatchExit(Statement SQLStatement, InstrumentedStack _Stack) {
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementClearBatchExit entered");
	// The text is cleared only for the outermost call, but the methodExit below runs in both cases
	// with type 0, so clearBatch is never reported with a workload type.
	if (!_Stack.duplicateMethodTypeOnStack(1)) {
		Collector theCollector = Collector.getCollector();
		RememberedSQLRequest RememberedSQL = (RememberedSQLRequest)theCollector.findRememberedObject(SQLStatement);
		// After this, an executeUpdate exit whose text token is null reads null from getSQLText
		// and passes null text to makeSQLDisplayName.
		if (RememberedSQL != null) {
			// Forget the SQL text remembered for this statement.
			RememberedSQL.setSQLText(null);
			}
		}
	// Notify that this sql method call completed.
	methodExit(null, 0, "", "", _Stack, false);
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementClearBatchExit exited");
	}

/**
 * Statement method execute ends via a common address.
 *
 * @param _Result - result of the execute call
 */
public static void sqlStatementExecuteExit(Object _Result) {
	try {
		if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementExecuteExit entered");
		// Get the information that was prepared at the entry into the method (ex: inputs), and
		// complete the method processing.
		Collector theCollector = Collector.getCollector();
		InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
		processSqlStatementExecuteExit((Statement)(theCollector.getCurrentToken(CurrentStack)),
				(String)(theCollector.getCurrentToken2(CurrentStack)), CurrentStack);
	} catch (Throwable e) {handleHookException(e);
	}
	if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementExecuteExit exited");
	}

/**
 * Statement execute method that decides if this is an update or query by crudely looking for "select"
 * in the SQL text.
 *
 * @param SQLStatement - SQL statement
 * @param SQLStatementText - SQL command associated with this execute
 * @param _Stack - current stack for thread
 */
private static void processSqlStatementExecuteExit(Object SQLStatement, String SQLStatementText, InstrumentedStack _Stack) {
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementExecuteExit entered");
	// This is the only exit that chooses its workload type at run time; the duplicate rule still
	// sends repeats to the type 0 branch.
	if (!_Stack.duplicateMethodTypeOnStack(1)) {
		// Get the remembered statement associated with this object.
		Collector theCollector = Collector.getCollector();
		RememberedSQLRequest RememberedSQL = (RememberedSQLRequest)theCollector.findRememberedObject(SQLStatement);
		RememberedDataSource dataSource = null;
		String DataSourceName = "";
		String username = Texts.getString("SC_UNKNOWNUSER");
		// The request supplies only the user and data source; the text used for classifying and
		// naming is the passed token.
		if (RememberedSQL != null) {
			// Get the data from a request/response.
			username = RememberedSQL.getUserName();
			dataSource = RememberedSQL.getDataSource();
			if (dataSource != null) DataSourceName = dataSource.getAbbreviatedName();
			}
		// Decide if a query or update is being performed.
		int WorkloadDelayType = 15;
		// The match is a case-insensitive substring search anywhere in the text. For example,
		// "select * from t" has index 0, giving 14, and "delete from t where id = 1" gives -1, so
		// it stays 15. "insert into a select * from b" also gives 14, and null text stays 15.
		if ((SQLStatementText != null)
		&& (SQLStatementText.toUpperCase().indexOf("SELECT") != -1))
			WorkloadDelayType = 14;
		// Notify that this sql method call completed, also when no data source is present.
		String minorname = HookMethodHelpers.makeSQLDisplayName(SQLStatementText, username);
		InstrumentedMethodEntry IMEntry = methodExit(null, WorkloadDelayType, DataSourceName, minorname, _Stack, false);
		// The same value routes the time: 15 goes to newUpdateDelay, and 14 goes to newQueryDelay
		// with true, so the reported type and the delay that is charged always agree.
		if (dataSource != null) {
			// Add time used by this record into the data source's update or query delay.
			if (WorkloadDelayType == 15)
				dataSource.newUpdateDelay(IMEntry.TimeActive);
			else dataSource.newQueryDelay(IMEntry.TimeActive, true);
			}
		} else {
		// Method is duplicate, pass zeroes to suppress this instance.
		methodExit(null, 0, "", "", _Stack, false);
		}
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementExecuteExit exited");
	}

/**
 * Processing of a Statement executeUpdate end.
 *
 * @param SQLStatement - SQL statement
 * @param _SQLStatementText - command associated with this SQL activity
 * @param _Stack - current stack for thread
 */
private static void processSqlStatementExecuteUpdateExit(Object SQLStatement, String _SQLStatementText, InstrumentedStack _Stack) {
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementExecuteUpdateExit entered");
	// The statement arrives as Object and is used only as the lookup key, so no cast to Statement
	// is needed on this path.
	if (!_Stack.duplicateMethodTypeOnStack(1)) {
		Collector theCollector = Collector.getCollector();
		RememberedSQLRequest RememberedSQL = (RememberedSQLRequest)theCollector.findRememberedObject(SQLStatement);
		RememberedDataSource dataSource = null;
		// The parameter is copied to a local because it may be replaced below by the text stored
		// on the request.
		String SQLStatementText = _SQLStatementText;
		String username = Texts.getString("SC_UNKNOWNUSER");
		String DataSourceName = "";
 		if (RememberedSQL != null) {
			// Get data from request/response workload entry: sql text and username.
			username = RememberedSQL.getUserName();
			// Text given with this call is written back to the request, so later exits that read
			// getSQLText see it. When the token is null, the stored text is used instead, and that
			// text is null after a clearBatch exit.
			if (SQLStatementText != null) RememberedSQL.setSQLText(SQLStatementText);
			else SQLStatementText = RememberedSQL.getSQLText();
			// Get the datasource for this statement, if found. If found, get the current name.
			dataSource = RememberedSQL.getDataSource();
			if (dataSource != null) DataSourceName = dataSource.getAbbreviatedName();
			}
 		// The name is built outside the lookup block, so with no remembered request it uses the
 		// passed text, possibly null, and the unknown user.
 		String minorname = HookMethodHelpers.makeSQLDisplayName(SQLStatementText, username);
		// Notify that this sql method call completed, also when no data source is present.
		InstrumentedMethodEntry IMEntry = methodExit(null, 15, DataSourceName, minorname, _Stack, false);
		// Only update delay is charged, whatever the SQL text contains; there is no SELECT check
		// here, unlike the execute exit.
		if (dataSource != null) {
			// Add time used by this record into the data source's update delay.
			dataSource.newUpdateDelay(IMEntry.TimeActive);
			}
		} else {
		// Method is duplicate, pass zeroes to suppress this instance.
		methodExit(null, 0, "", "", _Stack, false);
		}
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementExecuteUpdateExit exited");
	}

/**
 * Processing of a Statement getResultSet end: remembers the returned result set with the
 * statement's SQL text, data source and user name.
 *
 * @param _SQLStatement - statement to get result set for
 * @param _Result - results of SQL query
 * @param _Stack - current stack for thread
 */
private static void processSqlStatementGetResultSetExit(Statement _SQLStatement, ResultSet _Result, InstrumentedStack _Stack) {
	// Registration happens only for the outermost call, but methodExit below is always called with
	// type 0 and empty names. getResultSet itself is therefore never reported as query or update
	// work.
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementGetResultSetExit entered");
	// Save the statement plus result set in case we need it later.
	if (!_Stack.duplicateMethodTypeOnStack(1)) {
		Collector theCollector = Collector.getCollector();
		RememberedSQLRequest RememberedSQL = (RememberedSQLRequest)theCollector.findRememberedObject(_SQLStatement);
		RememberedDataSource dataSource = null;
		String username = Texts.getString("SC_UNKNOWNUSER");
		String SQLText = "";
		// If the statement was never remembered, the result set is not registered either, and
		// later ResultSet exits on it fall back to empty text and the unknown user.
		if (RememberedSQL != null) {
			// Associate the result set with the statement.
			RememberedSQL.setResultSet(_Result);
			dataSource = RememberedSQL.getDataSource();
			username = RememberedSQL.getUserName();
			// The text comes from the request and may be null after a clearBatch exit. The result
			// set registered next is flagged false, so processSqlResultSetMethodExit adds no query
			// delay for it.
			SQLText = RememberedSQL.getSQLText();
			// Remember the result set; it is not associated with executeQuery.
			theCollector.rememberThis(_Result, new RememberedResultSet(_SQLStatement, SQLText, dataSource, false, username));
			}
		}
	// Runs for duplicates and non-duplicates alike, which keeps exactly one methodExit per hook
	// call.
	methodExit(null, 0, "", "", _Stack, false);
	if (Collector.LoggingEnabled) Collector.writeToLog("processSqlStatementGetResultSetExit exited");
	}

/**
 * Statement method executeUpdate ends via a common address.
 *
 * @param _Obj - unused
 */
public static void sqlStatementExecuteUpdateExit(Object _Obj) {
	try {
		if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementExecuteUpdateExit entered");
		// Get the information that was prepared at the entry into the method (ex: inputs), and
		// complete the method processing.
		Collector theCollector = Collector.getCollector();
		InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
		// The statement token is passed without a cast because the processing method takes Object,
		// so only the cast of the second token to String can fail here.
		processSqlStatementExecuteUpdateExit((theCollector.getCurrentToken(CurrentStack)),
				(String)(theCollector.getCurrentToken2(CurrentStack)), CurrentStack);
	} catch (Throwable e) {handleHookException(e);
	}
	if (Collector.LoggingEnabled) Collector.writeToLog("sqlStatementExecuteUpdateExit exited");
	}

/**
 * Register the exit of an instrumented user method.
 *
 * @param _Obj object returned from method
 */
public static void userMethodExit(Object _Obj) {
	// Uses the four-argument methodExit with type 1 and null names. No stack lookup or token read
	// happens in this hook.
	methodExit(_Obj, 1, null, null);
	}

}
