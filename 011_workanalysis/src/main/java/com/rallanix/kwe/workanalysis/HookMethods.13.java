/*
 * Exit hooks that close a measured connection-acquisition call and name it after the data source,
 * pool or JDBC provider that served it. Each public ...Exit method looks up the current thread's
 * InstrumentedStack and the tokens the Collector kept from the matching entry hook, and passes
 * them to a private process... method. The process methods do not measure nested calls. Otherwise
 * they work out a name and a user, remember the returned connection against a Remembered* record
 * so later hooks on that object can be named, and close the stack entry through methodExit. Each
 * path should reach methodExit exactly once so stack entries and exits stay paired. The driver and
 * DataSource wrappers also lower the per-thread SQL method depth after processing, and every hook
 * sends a Throwable to handleHookException rather than letting it leave the hook.
 */
package com.rallanix.kwe.workanalysis;
import java.lang.reflect.Method;
import java.util.Properties;

  /**
   * This class contains the methods that are called from the hooks that Collector installs at the entry and exit
   * of instrumented methods.
   */

public abstract class HookMethods
   {
//		------------------------------------------------------------
	private static void processSqlDriverConnectExit(
									Object _SQLDriver,
									Object _SQLArgs,
						 			java.sql.Connection _Result,
						 			InstrumentedStack _Stack
						 			)
		{
			// Handles the return from Driver.connect: _SQLDriver and _SQLArgs are the two entry
			// tokens and _Result is the returned connection. It resolves a user name, finds or
			// creates the driver record and its data source record, and remembers a new connection
			// record. It then closes the entry under the data source name so the allocation time
			// is charged to that data source.
			if (Collector.LoggingEnabled)
			   Collector.writeToLog("processSqlDriverConnectExit entered");

			// Lets the catch block close the stack entry only when the try block failed before
			// methodExit ran, because a second methodExit for the same entry would unbalance the
			// stack.
			boolean bMethodExitCalled = false;
			try
		   {
			   // A nested SQL Driver connect call is not measured.
			   if (_Stack.duplicateMethodTypeOnStack(1))
					{
					// Nested calls are closed with method type 0 and empty names, so they are
					// charged to no data source.
					methodExit(_Result, 0, "", "", _Stack, false);
					bMethodExitCalled = true;
					}
				else
					{

					 // If the SQL Driver instance isn't defined abort processing
					 if (_SQLDriver == null)
						 {
						 if (Collector.LoggingEnabled)
							 Collector.writeToLog("Input SQLDriver is null");
		 				 methodExit(_Result, 0, "", "", _Stack, false);
						 if (Collector.LoggingEnabled)
							 Collector.writeToLog("processSqlSQLDriverConnectExit exited");
						 return;
						 }

					 // The classname@hexhash string built here, such as "com.x.Driver@1b6d3586",
					 // is only written to the log.
					 Class classInputDriver = _SQLDriver.getClass();
					 String classnameDriver = classInputDriver.getName();
					 StringBuffer sb = new StringBuffer();
					 sb.append(classnameDriver)
						.append("@")
						.append(Integer.toHexString(_SQLDriver.hashCode()));
					 if (Collector.LoggingEnabled)
						 Collector.writeToLog("Input Driver: " +  sb.toString());

					 Class classInputConn = null;
					 String classnameConn = null;
					 String strInputConn = null;
					 // A null connection is still processed: it only skips the connection lookup
					 // and the creation of a connection record further down, while the driver and
					 // data source are still remembered.
					 if (_Result == null)
						 {
						 if (Collector.LoggingEnabled)
							 Collector.writeToLog("Input Connection is null");
						 }
					  else
						  {
						  classInputConn = _Result.getClass();
						  classnameConn = classInputConn.getName();
						  // Kept so the log entry written when the connection record is created
						  // can show the connection's own text.
						  strInputConn = _Result.toString();
						  sb = new StringBuffer();
						  sb.append(classnameConn)
							.append("@")
							.append(Integer.toHexString(_Result.hashCode()));
						  if (Collector.LoggingEnabled)
							  Collector.writeToLog("Input Connection: " + strInputConn + "  " +  sb.toString());
						  }

					 Collector.getCollector();
					 // Nesting depth of SQL Driver connect / DataSource getConnection calls in this thread.
					 int sqlMethodDepth = _Stack.getSqlMethodDepth((short) 0);
					 if ((_Stack != null) && (sqlMethodDepth > 1))
						 {
						 // A SQL Driver connect or data source getConnection call is already in progress in the thread,
						 // so this SQL Driver connect call should not be measured.
						 if (Collector.LoggingEnabled)
							 Collector.writeToLog("SQL Driver.connect or DataSource.getConnection call already in progress");
						 methodExit(_Result, 0, "", "", _Stack, false);
			 			 if (Collector.LoggingEnabled)
							 Collector.writeToLog("processSqlSQLDriverConnectExit exited");
						 return;
						 }

					// connect(String url, Properties props) args [0].getClass() java.lang.String
					// connect(String url, Properties props) args [1].getClass() java.util.Properties
					// acceptsURL(String url) result in args [2] java.lang.Boolean

					 String strUnknown = Texts.getString("SC_UNKNOWN");
					 // _SQLArgs must be an Object array with at least three entries laid out as
					 // described above. Any other shape throws, and the catch then closes the
					 // entry unnamed.
					 Object [] sqlArgs = (Object[])_SQLArgs;
					 String rawUrl = (String)sqlArgs[0];
					 // If element 2 is null, unboxing it in the acceptsURL test throws a
					 // NullPointerException, which ends up in the same catch path.
					 Boolean BAcceptsURL = (Boolean)sqlArgs[2];
			 		 String displayUrl = strUnknown;
			 		 Properties properties = (Properties)sqlArgs[1];

					 if (rawUrl == null)
					 	{
					 	if (Collector.LoggingEnabled)
					 		Collector.writeToLog("SQL Driver connection URL is null");
					 	}
					 else
						 {
						 // The display form of the URL is used both for logging and as the URL
						 // handed to processConnection and to a new connection record.
						 displayUrl = HookMethodHelpers.makeDisplayUrl(rawUrl, null);
						 if (Collector.LoggingEnabled)
							 Collector.writeToLog("SQL Driver connection URL: " + displayUrl);
						 }

					 if (properties == null)
						 {
						 if (Collector.LoggingEnabled)
							 Collector.writeToLog("SQL Driver connection properties is null");
						 }
					 else
					  	{
					  	if (Collector.LoggingEnabled)
							Collector.writeToLog("SQL Driver connection properties is defined");
					    }

					 // A driver that rejected the URL returns before any driver, data source or
					 // connection record is created, and its entry is closed unnamed.
					 if (BAcceptsURL.booleanValue() == false)
					 	{
					 	if (Collector.LoggingEnabled)
							Collector.writeToLog("SQL Driver.connect did not accept URL");
		 				methodExit(_Result, 0, "", "", _Stack, false);
			 			if (Collector.LoggingEnabled)
							Collector.writeToLog("processSqlSQLDriverConnectExit exited");
					 	return;
					 	}

					 if (Collector.LoggingEnabled)
					 	Collector.writeToLog("SQL Driver.connect accepted URL");

					 // Finds the record left by an earlier connect on this same driver instance;
					 // it is null on first use, and one is then created and remembered further
					 // down.
					 RememberedSQLDriver rememberedSQLDriver =
					 										(RememberedSQLDriver)
					 											RememberedObject.findRememberedObject(
					 											8,
					 											_SQLDriver
					 											);
					 RememberedSQLDriverConnection rememberedSQLDriverConnection = null;
			 		 RememberedSQLDriverDataSource rememberedSQLDriverDataSource = null;

					 // Look up a connection already remembered for the returned object.
					 if (_Result != null)
					 	{
						// When the returned connection object is already remembered, its user name
						// is reused instead of being worked out again.
						rememberedSQLDriverConnection =
														(RememberedSQLDriverConnection)
															RememberedObject.findRememberedObject(
																11,
																_Result
																);

						// If we found a connection, we can find the data source that provided it
						if (rememberedSQLDriverConnection != null)
							rememberedSQLDriverDataSource =
								(RememberedSQLDriverDataSource)
									rememberedSQLDriverConnection.getRememberedDataSource();
					 	}

					 // Find the user name.
					 String strUnknownUser = Texts.getString("SC_UNKNOWNUSER");
					 // driverUser is chosen in this order: the remembered connection's user; else
					 // the user property from the connect properties; else the workload user
					 // unless it equals the unknown text; else the unknown-user text. For example,
					 // workload user "batch1" with a properties user "dbuser" gives "dbuser".
					 String driverUser = strUnknownUser;
					 String connectionUser = null;

			 		 if (rememberedSQLDriverConnection == null)
					 	{
					 	// No connection information is available, so use the workload user name.
						String workloadUser = _Stack.getCurrentUser();
						if (Collector.LoggingEnabled)
							Collector.writeToLog("Current workload user: " + workloadUser);

						// Comparing against the SC_UNKNOWN text case-insensitively keeps a
						// placeholder workload user from replacing the unknown-user text.
						if ((workloadUser != null) && (!workloadUser.equalsIgnoreCase(strUnknown)))
							driverUser = workloadUser;

						// If there is a user property, let it override the workload user name.
						connectionUser = HookMethodHelpers.getUserProperty(properties, null, _SQLDriver);
						if (connectionUser != null)
							driverUser = connectionUser;
					 	}
			 		  else
					 	{
					 	// Get the user name from the connection information
					 	driverUser = rememberedSQLDriverConnection.getUserName();
					 	}

			 		  // First connect through this driver instance: the driver record is created
			 		  // with driverUser and remembered, so the lookup above finds it on later
			 		  // connects.
			 		  if (rememberedSQLDriver == null)
						{
						rememberedSQLDriver = new RememberedSQLDriver(
											_SQLDriver,
											null,
											true,
											null,
											driverUser
											);
						RememberedObject.rememberThis(
											_SQLDriver,
											rememberedSQLDriver,
											false,
											1
											);
						}

			 		  // The data source always comes from processConnection for this URL,
			 		  // properties and user, and it replaces any data source taken from a
			 		  // remembered connection above.
			 		  rememberedSQLDriverDataSource = rememberedSQLDriver.processConnection(
																	displayUrl,
						 											properties,
						 											driverUser,
						 											true);

					 // Only a non-null connection that is not yet remembered gets a new record.
					 // driverUser is then taken back from that record, so the exit is named with
					 // the user the record settled on.
					 if ((rememberedSQLDriverConnection == null)  && (_Result != null))
						{
						if (Collector.LoggingEnabled)
							Collector.writeToLog("Creating new RememberedSQLDriverConnection for " + strInputConn);
						rememberedSQLDriverConnection =
								new RememberedSQLDriverConnection(
								displayUrl,
								rememberedSQLDriver,
								rememberedSQLDriverDataSource,
								_Result
								);

						RememberedObject.rememberThis(
								_Result,
								rememberedSQLDriverConnection,
								false,
								1);

						driverUser = rememberedSQLDriverConnection.getUserName();

						String connectionName = rememberedSQLDriverConnection.getFullName();
						if (Collector.LoggingEnabled)
						   Collector.writeToLog("RememberedSQLDriverConnection " + connectionName + " created");
					   }

					// The stack entry is named with the data source's full name and a display form
					// of the user.
					String datasourceName = rememberedSQLDriverDataSource.getFullName();
					String userDisplayName = HookMethodHelpers.makeSQLDisplayName("", driverUser);

					// Wrap up the delay
					InstrumentedMethodEntry IMEntry = methodExit(_Result,
								17,
								datasourceName,
								userDisplayName,
								_Stack,
								false);
					// Set straight after methodExit so that a failure in
					// newConnectionAllocateDelay cannot make the catch block close the entry a
					// second time.
					bMethodExitCalled = true;

					// Charges the active time of the entry just closed to the data source for this
					// connection.
					if (rememberedSQLDriverDataSource != null)
						rememberedSQLDriverDataSource.newConnectionAllocateDelay(_Result,IMEntry.TimeActive);

					} // end connect is not a duplicate


		   } // end try

		  catch (Throwable _Ex)
		  	 {
		  	 // Failures are logged only when exception logging is on, but the stack entry is
		  	 // closed either way.
		  	 if (Collector.LoggingEnabledExceptions)
		   		{
		   		Collector.writeToLog("Exception processing SQL Driver connect");
		   		Collector.writeToLog(Collector.getStringForObject(_Ex));
		   		}

			 // Ensure that a methodExit() call was made for every methodTypeEntry() call.
		   	 if (bMethodExitCalled == false)
		   		methodExit(_Result, 0, "", "", _Stack, false);
		  	 } // end catch

		 if (Collector.LoggingEnabled)
		 	Collector.writeToLog("processSqlDriverConnectExit exited");
		 return;
		}

//		------------------------------------------------------------
	private static void processIBMConnMgrGetIBMConnectionExit(
									Object _IBMConnMgr,
			 						Object _IBMConnection,
			 						Object _IBMConnSpec,
			 						InstrumentedStack _Stack
									)
	// Processes the end of a call to IBMConnMgr.getIBMConnection(). If a connection is returned,
	// the pool name is read by reflection from the IBMJdbcConnSpec and remembered for that connection.
	 {
	 	// Passes method type 44 to methodExit with the pool name, or with an empty name when the
	 	// pool name could not be read.
	 	if (Collector.LoggingEnabled)
	 		Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit entered");

	 	String DataSourceName = "";
	 	Collector TheCollector = Collector.getCollector();

	 	// A null stack is replaced with this thread's stack before the nesting test uses it.
	 	if (_Stack == null)
	 		_Stack = TheCollector.findStackForThisThread();

	 	// A nested getIBMConnection call is not measured.
		 if (_Stack.duplicateMethodTypeOnStack(1))
		 	{
			methodExit(_IBMConnection, 0, "", "", _Stack, false);
	 		if (Collector.LoggingEnabled)
		 		Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit exited");
		 	return;
		 	}

	 	// This if governs only the try/catch that follows. The methodExit after it runs for null
	 	// and non-null connections alike.
	 	if (_IBMConnection != null)
	 		// If there is an exception, there is no IBMConnection object to name
	 		try
	 			{
	 			// Get the name off the IBMJDBC connection specification.
			 	Class IBMConnSpecClass = _IBMConnSpec.getClass();
			 	if (IBMConnSpecClass.getName().equals("com.ibm.servlet.connmgr.IBMJdbcConnSpec"))
			 		{
			 		// A null parameter-types array selects the no-argument getPoolName. A null
			 		// _IBMConnSpec throws at getClass above and lands in the catch, leaving the
			 		// name empty.
			 		Method getPoolNameMethod = IBMConnSpecClass.getMethod("getPoolName", null);
			 		DataSourceName = (String)getPoolNameMethod.invoke(_IBMConnSpec);
			 		if (Collector.LoggingEnabled)
			 			Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit found pool name " + DataSourceName + " returned IBMConnection " + Collector.getStringForObject(_IBMConnection));

			 		// No record is created without a pool name. Otherwise a record is created only
			 		// when the connection is not already remembered, so a reused connection object
			 		// keeps its first record.
			 		if ((DataSourceName == null) || (DataSourceName.length() == 0))
			 			{
			 			if (Collector.LoggingEnabled)
			 				Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit pool name not found. RememberedDataSource not created");
			 			}
			 		  else
			 			// Remember the data source for the IBMConnection so its release can be named.
			 			if (TheCollector.findRememberedObject(_IBMConnection) == null)
			 				TheCollector.rememberThis(
			 					_IBMConnection,
			 					new RememberedDataSource(
			 						DataSourceName,
			 						null,
			 						true,
			 						null,
			 						null
			 						)
			 					);
			 		}
	 			}
			 catch(Exception _Ex)
			 	{
			 	// The pool name could not be read
			 	if (Collector.LoggingEnabledExceptions)
			 		{
			 		Collector.writeToLog("Collector.processIBMConnMgrGetIBMConnectionExit unable to get pool name from IBMConnSpec");
			 		Collector.writeToLog(Collector.getStringForObject(_Ex));
			 		}
			 	}

	 		// The release hook later looks up the record remembered here to name its own exit.
	 		methodExit(_IBMConnection, 44, DataSourceName, "", _Stack, false);

	 		if (Collector.LoggingEnabled)
	 			Collector.writeToLog("processIBMConnMgrGetIBMConnectionExit exited");
	 		return;
	 	}

//		------------------------------------------------------------
	private static void processIBMConnMgrReleaseIBMConnectionExit(
									Object _IBMConnMgr,
									Object _IBMConnection,
									InstrumentedStack _Stack
									)
	// Process the end of a call to IBMConnMgr.releaseIBMConnection(). Find the incoming
	// IBMConnection object in the remembered objects, name the delay with it, and forget it.
	 {
	 	// The released connection comes from the entry token. When a record from the
	 	// getIBMConnection exit is found, the exit is named with its abbreviated name and the
	 	// connection is forgotten. The next getIBMConnection exit for the same object can then
	 	// remember a new record, because that hook only remembers a connection that is not yet
	 	// known. An unknown connection is closed with an empty name.
	 	String DataSourceName = "";
	 	Collector TheCollector = Collector.getCollector();

	 	RememberedDataSource MyDataSource =
					(RememberedDataSource)
						TheCollector.findRememberedObject(_IBMConnection);

	 	if (MyDataSource != null)
	 		{
	 		DataSourceName = MyDataSource.getAbbreviatedName();

	 		// now that we have a name for our delay, we don't need this IBMConnection anymore
	 		TheCollector.forgetThis(_IBMConnection);
	 		}

	 	methodExit(_IBMConnection, 44, DataSourceName, "", _Stack, false);
	 	return;
	 	}

//		------------------------------------------------------------
	private static void processIBMJdbcConnGetJdbcConnectionExit(
										Object _IBMJdbcConn,
							   			Object _Connection,
								   		InstrumentedStack _Stack
								   		)
	// Processes the return from IBMJdbcConn.getJdbcConnection(). The returned connection is remembered
	// with the data source remembered for the IBMJdbcConn, and the delay is named after that data source.
	 {
		// A null stack is replaced with this thread's stack before the nesting search.
		Collector theCollector = Collector.getCollector();
		if (_Stack == null)
			_Stack = theCollector.findStackForThisThread();

		// Only measure this call when it isn't nested in a getIBMConnection() or releaseIBMConnection() call.
		int ibmMethodTypes[] = {122, 123};

		// A null result means no enclosing entry with one of the listed method types was found, so
		// this call is measured.
		if ((_Stack.foundMethodtypeMatching(1, ibmMethodTypes)) == null)
	 		{
	 		RememberedSQLConnection RememberedConnection = null;

	 		// The data source record must already be remembered for this IBMJdbcConn object.
	 		// Without it the exit is named with an empty string and the returned connection is not
	 		// remembered.
	 		RememberedDataSource rememberedDataSource =
								(RememberedDataSource)
									theCollector.findRememberedObject(
										_IBMJdbcConn);

	 		String RememberedDataSourceName = "";
	 		// The user stays the unknown-user text unless both a data source record and a non-null
	 		// connection are found.
	 		String username = Texts.getString("SC_UNKNOWNUSER");

	 		if (Collector.LoggingEnabled)
	 			{
	 			if (rememberedDataSource != null)
	 				Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit found rememberedDataSource " + Collector.getStringForObject(rememberedDataSource) + "  class " + rememberedDataSource.getClass().getName() + " IBMJdbcConn class " + _IBMJdbcConn.getClass().getName());
	 			 else
	 				Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit unable to find rememberedDataSource " + Collector.getStringForObject(_IBMJdbcConn) + " IBMJdbcConn class " + _IBMJdbcConn.getClass().getName());
	 			}

			if (rememberedDataSource != null)
				{
				RememberedDataSourceName = rememberedDataSource.getAbbreviatedName();
				if (_Connection != null)
					{
					// The connection is remembered with its data source and user, so later hooks
					// that receive this connection object can name their delays.
					RememberedConnection = new RememberedSQLConnection(rememberedDataSource, _Connection);
					username = HookMethodHelpers.getConnectionUserName(
											_IBMJdbcConn,
											true,
											_Stack
											);

					RememberedConnection.setUserName(username);

					theCollector.rememberThis(_Connection ,RememberedConnection);

					if (Collector.LoggingEnabled)
						Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit remembering connection  " +  Collector.getStringForObject(RememberedConnection) + "  class " + RememberedConnection.getClass().getName() + " connection class " + _Connection.getClass().getName());
					}
				 else
				 	{
					 if (Collector.LoggingEnabled)
						 Collector.writeToLog("processIBMJdbcConnGetJdbcConnectionExit detects null connection returned from IBMJdbcConn " + RememberedDataSourceName);
				 	}
				}
			 else {RememberedDataSourceName = ""; }

	 		// Wrap up the delay
	 		InstrumentedMethodEntry IMEntry = methodExit(_Connection,
						17,
						RememberedDataSourceName,
						username,
						_Stack,
						false);

	 		if (rememberedDataSource != null)
	 			{
	 			// Runs only when a data source record was found, even if the returned connection
	 			// was null. A result that is not a java.sql.Connection makes the cast throw, and
	 			// that exception reaches the wrapper's handleHookException after the entry has
	 			// already been closed.
	 			rememberedDataSource.newConnectionAllocateDelay((java.sql.Connection)_Connection, IMEntry.TimeActive);
	 			}
	 		} // not nested
	 	else  // nested call, not measured
	 		{
	 		if (Collector.LoggingEnabled)
	 			Collector.writeToLog("Call to getJdbcConnection is not measured - found in getIBMConnection() or releaseIBMConnection()");
	 		// A nested call is closed with method type 0 and empty names.
	 		methodExit(_Connection, 0, "", "", _Stack, false);
	 		} // nested

		return;
	 	}
//		------------------------------------------------------------
	public static void ibmConnMgrGetIBMConnectionExit(
									Object _Result
									)
	 {
	 // The first entry token becomes the connection manager and the second the connection spec
	 // that processIBMConnMgrGetIBMConnectionExit reads the pool name from.
	 try
	 	{
	 	Collector theCollector = Collector.getCollector();
	 	InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
	 	processIBMConnMgrGetIBMConnectionExit(
							theCollector.getCurrentToken(CurrentStack),
							_Result,
							theCollector.getCurrentToken2(CurrentStack),
							CurrentStack
							);
	 	}
	 catch(Throwable e)
	 	{
	 	handleHookException(e);
	 	}
	 }
//		------------------------------------------------------------
	public static void ibmConnMgrReleaseIBMConnectionExit(
									Object _Result
									)
	 {
	 try
	 	{
	 	Collector theCollector = Collector.getCollector();
	 	InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
	 	// The connection being released is taken from the second entry token.
	 	processIBMConnMgrReleaseIBMConnectionExit(
	 	  						theCollector.getCurrentToken(CurrentStack),
									theCollector.getCurrentToken2(CurrentStack),
		 							CurrentStack
		 							);
	 	}
	 catch(Throwable e)
	 	{
	 	handleHookException(e);
	 	}
	 }
//		------------------------------------------------------------

	public static void ibmJdbcConnGetJdbcConnectionExit(
									Object _Result
									)
	 {
	 try
	 	{
	 	Collector theCollector = Collector.getCollector();
	 	InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
	 	// The single entry token is passed on as the IBMJdbcConn whose remembered data source
	 	// names the delay.
	 	processIBMJdbcConnGetJdbcConnectionExit(
	 	  							theCollector.getCurrentToken(CurrentStack),
									_Result,
									CurrentStack
			   						);
	 	}
	 catch(Throwable e)
	 	{
	 	handleHookException(e);
	 	}
	 }
//		------------------------------------------------------------
	public static void sqlDriverConnectExit(
									java.sql.Connection _Result
									)
		{
		// Declared outside the try so the SQL depth can still be lowered after a failure. The
		// decrement follows the catch, so it runs once per exit even when processing threw, and
		// always after processSqlDriverConnectExit has read the depth.
		InstrumentedStack CurrentStack = null;
		try
			{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("sqlDriverConnectExit entered");

			Collector theCollector = Collector.getCollector();
			CurrentStack = theCollector.findStackForThisThread();

			// The driver and the connect argument array recorded by the connect entry hook.
			Object objDriver = theCollector.getCurrentToken(CurrentStack);
			Object objArgs  = theCollector.getCurrentToken2(CurrentStack);
			if (Collector.LoggingEnabled)
				{
				if (objDriver == null)
					Collector.writeToLog("Connection Driver is null");
				else Collector.writeToLog("Connection Driver: " + objDriver.getClass().getName());
				if (objArgs == null)
					Collector.writeToLog("Connection arguments are null");
				}

			processSqlDriverConnectExit(
					objDriver,
					objArgs,
		  			_Result,
		  			CurrentStack
		  			);
			}
		  catch (Throwable e)
		  	{
		  	handleHookException(e);
		  	}
		 if (CurrentStack != null)
			 CurrentStack.decrementSqlMethodDepth((short) 0);

		 if (Collector.LoggingEnabled)
		 	Collector.writeToLog("sqlDriverConnectExit exited");
		 return;
		}
//		------------------------------------------------------------
	public static void sqlDataSourceGetConnectionExit(
									java.sql.Connection _Result
									)
		{
		// Follows the same pattern as sqlDriverConnectExit: one entry token plus the returned
		// connection are handed on, and the depth is lowered afterwards.
		InstrumentedStack CurrentStack = null;
		try
			{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("sqlDataSourceGetConnectionExit entered");
			Collector theCollector = Collector.getCollector();
			CurrentStack = theCollector.findStackForThisThread();
			Object token = theCollector.getCurrentToken(CurrentStack);
			if (Collector.LoggingEnabled)
				{
				if (token == null)
					Collector.writeToLog("Current token is null");
				else
					Collector.writeToLog("Current token: " + token.getClass().getName());
				}

			processSqlDataSourceGetConnectionExit(
									token,
						 			_Result,
						 			CurrentStack
						 			);
			}
		  catch (Throwable e)
		  	{
		  	handleHookException(e);
		  	}
		 finally
		 	{
		 	// Placed in finally so the depth drops exactly once per exit, whatever happened in the
		 	// try.
		 	if (CurrentStack != null)
		 		CurrentStack.decrementSqlMethodDepth((short) 0);
		 	}
		
		 if (Collector.LoggingEnabled)
		 	Collector.writeToLog("sqlDataSourceGetConnectionExit exited");
		 return;
		}
//		------------------------------------------------------------
	public static void sqlPooledConnectionGetConnectionExit(
									java.sql.Connection _Result
									)
		{
		// Unlike the driver and DataSource wrappers, this wrapper does not change the SQL method
		// depth.
		try
			{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("sqlPooledConnectionGetConnectionExit entered");
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			Object token = theCollector.getCurrentToken(CurrentStack);

			processSqlPooledConnectionGetConnectionExit(
									token,
				 					_Result,
				 					CurrentStack
				 					);
			}
		  catch (Throwable e)
		  	{
		  	handleHookException(e);
		  	}
		 if (Collector.LoggingEnabled)
		 	Collector.writeToLog("sqlPooledConnectionGetConnectionExit exited");
		 return;
	   }
//		------------------------------------------------------------
	private static void processSqlPooledConnectionGetConnectionExit(
									Object _pooledConnection,
						 			java.sql.Connection _Result,
						 			InstrumentedStack _Stack
						 			)
		{
		 // Handles the return from a pooled connection's getConnection. Nested calls are closed
		 // unnamed. Otherwise the user comes from the pooled connection and the name from a
		 // remembered JDBC provider found through the provider role object. The exit is named with
		 // the abbreviated provider name, which stays empty when there is no role object or no
		 // remembered provider.
		 try
		 	{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("processSqlPooledConnectionGetConnectionExit entered");

			// A null result is only logged; it is still passed to methodExit.
			if (_Result == null)
				{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Input Connection is null");
				}
			else
				{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Input Connection: " + _Result.toString());
				}

			 String JdbcProviderName = "";
			 String JdbcProviderAbbrevName = "";
			 // Stays the unknown-user text when the pooled connection token is null.
			 String userName = Texts.getString("SC_UNKNOWNUSER");

			 // A nested get connection call is not measured.
		     if (!_Stack.duplicateMethodTypeOnStack(1))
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
			 	  			Collector.writeToLog("Input PooledConnection: " + _pooledConnection.toString());

						// Get the user connecting to the DB
			 			userName = HookMethodHelpers.getConnectionUserName(
								_pooledConnection,
								false,
								_Stack
								);

			 		    // A null role object leaves the provider name empty, so the exit is named
			 		    // without a provider.
			 		    Object JdbcProviderDS = HookMethodHelpers.getJdbcProviderRoleObject(_pooledConnection);
			 		    String JdbcProviderDSName = "";

			 		    if (JdbcProviderDS != null)
			 		   		{
			 		   	    JdbcProviderDSName = JdbcProviderDS.toString();

					 	    if (Collector.LoggingEnabled)
					 	    		Collector.writeToLog("JDBC Provider role object: " + JdbcProviderDSName);
				 			RememberedJDBCProvider remJDBCProvider =
				 			(RememberedJDBCProvider)theCollector.findRememberedObject(JdbcProviderDS);
				 			if (remJDBCProvider == null)
				 				{
				 				JdbcProviderName = JdbcProviderDS.getClass().getName();
								if (Collector.LoggingEnabled)
									Collector.writeToLog("RememberedJDBCProvider not found for: " + JdbcProviderDSName.toString());
					 			}
				 		 	 else
				 				{
				 				JdbcProviderName = remJDBCProvider.getFullName();
				 				JdbcProviderAbbrevName = remJDBCProvider.getAbbreviatedName();
					 			if (Collector.LoggingEnabled)
					 				Collector.writeToLog("RememberedJDBCProvider " + JdbcProviderName + " (" + JdbcProviderAbbrevName + ") found for: " + JdbcProviderDSName);
					 			}

			 		    	}
			 	  		}

			 		// The user is formatted the same way as on the driver path, so both kinds of
			 		// delay show matching user text.
			 		String userDisplayName = HookMethodHelpers.makeSQLDisplayName("", userName);
			 		methodExit(_Result, 18, JdbcProviderAbbrevName, userDisplayName, _Stack, false);
				 	}
		     else // we have a duplicate method call
		     	{
		     	// Exit the nested call without a name
		     	methodExit(_Result, 0, "", "", _Stack, false);
		     	}
		 	}
		  catch (Throwable e)
		  	{
		  	// Exceptions are handled here, so the wrapper's own catch only sees failures raised
		  	// before this method is called.
		  	handleHookException(e);
		  	}
		 if (Collector.LoggingEnabled)
		 	Collector.writeToLog("processSqlPooledConnectionGetConnectionExit exited");
		 return;
	   }
   }
