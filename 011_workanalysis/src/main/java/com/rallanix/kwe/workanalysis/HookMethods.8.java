/*
 * Static hooks that instrument JNDI InitialContext.lookup and the javax.resource CCI and SPI
 * connection, interaction and transaction calls. The ...Exit methods all follow one path. Each
 * fetches the Collector, finds this thread's InstrumentedStack and reads the token (sometimes also
 * a second token) stored for the call in progress. It hands them, with the returned object, to a
 * matching process method and catches every Throwable into handleHookException. The hookJca...
 * methods instead wrap the real call: they record methodEntry with a numeric code, invoke the
 * target, report and rethrow its failure, then feed the same process methods directly.
 */
package com.rallanix.kwe.workanalysis;

/**
 * All members shown are static, so nothing here depends on an instance of this abstract class.
 */
public abstract class HookMethods 
{
	/**
	 * Handles an exit from an InitialContext.lookup(java.lang.String).
	 *
         * @param Token		Object holding input lookup string.
         * @param _Obj		Object being returned by lookup(string)
	 * @param _Stack            The InstrumentedStack for this thread
	 */
	private static void processJndiInitialContextLookupExit(Object Token, Object _Obj, InstrumentedStack _Stack)
	{	
		// Each way out of this method runs decrementSqlMethodDepth(3) and clearJDBCContext once:
		// the duplicate-type return, the null-result return, and the shared tail after the try.
		if(Collector.LoggingEnabled) Collector.writeToLog("processJndiInitialContextLookupExit entered");
                // When duplicateMethodTypeOnStack(1) reports true, the exit is closed with code 0
                // and empty name and user, the stack is cleaned up, and the returned object is
                // neither inspected nor remembered.
                if(_Stack.duplicateMethodTypeOnStack(1))
                {
                    methodExit(_Obj, 0,"","", _Stack, false);
                    if(_Stack != null)
                    {
                            _Stack.decrementSqlMethodDepth((short) 3);
                            _Stack.clearJDBCContext();
                    }
                    if(Collector.LoggingEnabled)
                    {
                         Collector.writeToLog("processJndiInitialContextLookupExit exited");
                    }
                    return;
                }
                // Set right after the code-20 methodExit below, so the tail knows whether it still
                // owes a methodExit. An exception before that call leads to a code-0 close at the
                // end; an exception after it does not close the entry a second time.
                boolean bMethodExitCalled = false;
                //Declare variables here so we can use them later
                RememberedDataSource remDataSource = null;
                RememberedJCAConnectionFactory remJCAConnectionFactory = null;
                RememberedJDBCProvider remJDBCProvider = null;
                Object LookedUpDS = null;
                Object LookedUpCF = null;
		try
		{
                    // Fetched up front because both the ConnectionFactory and DataSource branches
                    // use it to find and store remembered objects.
                    Collector theCollector = Collector.getCollector();
                    // Stays empty unless the token is a String; that empty text then becomes the
                    // method name given to methodExit and the lookup name given to any new
                    // remembered object.
                    String LookupText = "";
                    // These two defaults only feed the log line below; they survive as written
                    // when _Obj or Token is null.
                    String ReturnObjectString = "ReturnObjectString";
                    String TokenString = "UnknownTokenString";
                    if(_Obj == null)
                    {
                        if(Collector.LoggingEnabled) Collector.writeToLog("Returned object is null");
                    }
                    else
                    {
                        ReturnObjectString = Collector.getStringForObject(_Obj);
                    }
                    if(Token == null)
                    {
                        if(Collector.LoggingEnabled) Collector.writeToLog("Input Token is null");
                    }
                    else
                    {
                        TokenString = Collector.getStringForObject(Token);
                        // Only a String token supplies LookupText; for any other token class the
                        // text stays empty, though TokenString still describes the token for
                        // logging.
                        if(Token instanceof String)
                        {
                            LookupText = (String)Token;
                            if(Collector.LoggingEnabled) Collector.writeToLog("Input Token is String: "+LookupText);
                        }
                        else
                        {
                            if(Collector.LoggingEnabled) Collector.writeToLog("Input Token is "+Token.getClass().getName()+". LookupText not defined");
                        }
                    }
                    if(Collector.LoggingEnabled) Collector.writeToLog("Input TokenString: "+TokenString+"  ReturnedObjectString: "+ReturnObjectString);
                    //Get the user who is running this lookup
                    String currentUser = _Stack.getCurrentUser();
                    // Null and the literal "Unknown" both become an empty string, so methodExit
                    // and the remembered objects get "" in either case; for example a stack
                    // reporting "Unknown" leads to the log line saying the user is not defined.
                    if(currentUser == null || currentUser.equals("Unknown")) currentUser = "";
                    if(Collector.LoggingEnabled)
                    {
                        if(currentUser.length() == 0) Collector.writeToLog("Current user not defined");
                        else Collector.writeToLog("Current user: "+currentUser);
                    }
                    //Close out the methodentry for the jndiInitialContextLookup and put LookupText as the method name for the Return object
                    methodExit(_Obj, 20,LookupText,currentUser, _Stack, false);
                    //Record that we have closed out the delayed methodexit for javax.naming.InitialContext.lookup(java.lang.String)
                    bMethodExitCalled = true;
                    //See what type of object we returned for requiring additional actions
                    //If _Obj is null then we were unable to find the JNDI name that the lookup was looking for and we do not want to do any more with this exit
                    if(_Obj == null)
                    {
                        // This return leaves before the shared tail, so it repeats the tail's
                        // depth and context cleanup itself; methodExit has already run, so no
                        // fallback close is owed.
                        if(Collector.LoggingEnabled) Collector.writeToLog("Object being returned by JNDI InitialContext Lookup is null. Exiting");
                        if(_Stack != null)
                        {
                            _Stack.decrementSqlMethodDepth((short) 3);
                            _Stack.clearJDBCContext();
                        }
                        if(Collector.LoggingEnabled)
                        {
                             Collector.writeToLog("processJndiInitialContextLookupExit exited");
                        }
                        return;
                    }
                    Class ClassBeingReturned = _Obj.getClass();
                    String ClassBeingReturnedName = ClassBeingReturned.getName();
                    if(Collector.LoggingEnabled) Collector.writeToLog("Class being returned by JNDI InitialContext Lookup: "+ClassBeingReturnedName+" for lookup string: "+LookupText);
                    // ConnectionFactory is tested first, so a returned object implementing both
                    // interfaces is handled only as a JCA factory. An object implementing neither
                    // gets no remembered entry; only the methodExit above and the cleanup below
                    // apply to it.
                    if(Collector.implementsInterface(ClassBeingReturned,"javax.resource.cci.ConnectionFactory") )
                    {
                       //Found a javax.resource.cci.ConnectionFactory
                        LookedUpCF = _Obj;
                        if(Collector.LoggingEnabled) Collector.writeToLog("JCA ConnectionFactory "+ClassBeingReturnedName+" returned for lookup string: "+LookupText);
                        //Look for a RememberedJCAConnectionFactory for it
                        remJCAConnectionFactory = (RememberedJCAConnectionFactory)theCollector.findRememberedObject(LookedUpCF);
                        //If we did not find one then we need to create a new one 
                        if(remJCAConnectionFactory == null)
                        {
                            if(Collector.LoggingEnabled) Collector.writeToLog("RememberedJCAConnectionFactory not found for "+ClassBeingReturnedName+". Creating new RememberedJCAConnectionFactory");
                            //Create a new RememberedJCAConnectionFactory
                            remJCAConnectionFactory = new RememberedJCAConnectionFactory(LookedUpCF, LookupText, currentUser);
                            //Put it in the list of remembered objects
                            theCollector.rememberThis(LookedUpCF, remJCAConnectionFactory);
                        }
                        //Create a RememberedJDBCProvider if necessary
                        remJDBCProvider = HookMethodHelpers.createRememberedJDBCProvider(LookedUpCF, remJCAConnectionFactory,currentUser, _Stack);
                    }
                    else if(Collector.implementsInterface(ClassBeingReturned,"javax.sql.DataSource") )
                    {
                       //Found a javax.sql.DataSource
                        LookedUpDS = _Obj;
                        if(Collector.LoggingEnabled) Collector.writeToLog("JDBC DataSource "+ClassBeingReturnedName+" returned for lookup string: "+LookupText);
                        //Look for a RememberedDataSource for it
                        remDataSource = (RememberedDataSource)theCollector.findRememberedObject(LookedUpDS);
                        //If we did not find one then we need to create a new one
                        if(remDataSource == null)
                        {
                            if(Collector.LoggingEnabled) Collector.writeToLog("Creating new RememberedDataSource for "+LookedUpDS.toString());
                            //Create a new RememberedDataSource based on the just returned DataSource
                            remDataSource = new RememberedDataSource(LookedUpDS, LookupText, true, null, currentUser);
                            //Put it in the list of remembered objects
                            theCollector.rememberThis(LookedUpDS, remDataSource);
                        }
                        else
                        {
                            if(Collector.LoggingEnabled) Collector.writeToLog("RememberedDataSource found for DataSource: "+LookedUpDS.toString());
                        }
                        // Runs for both new and already remembered data sources, with the same
                        // argument pattern as the factory branch.
                        remJDBCProvider = HookMethodHelpers.createRememberedJDBCProvider(LookedUpDS, remDataSource,currentUser, _Stack);
                    }
	        } 
           	catch (Throwable e) 
                {
            		// Unwrapping gives handleHookException the underlying cause rather than the
            		// reflective wrapper; if getTargetException returns null the wrapper itself is
            		// passed on.
            		Throwable Ex = e;
			
			// Unwrap the exception wrapped by reflective invocation
			if ( Ex instanceof java.lang.reflect.InvocationTargetException )
			{
				java.lang.reflect.InvocationTargetException ITE =
					(java.lang.reflect.InvocationTargetException)Ex;
				Throwable wrappedEx = ITE.getTargetException();

				if ( wrappedEx != null )
				{
					Ex = wrappedEx;
				}
			}	            		
            		
        		handleHookException(Ex);
        	}
                //If we have not called methodexit yet then do it now
                if(!bMethodExitCalled)
                {
                    // Reached when the code-20 close never happened because an exception came
                    // first; the entry is closed with code 0 and empty names, as on the
                    // duplicate-type path.
                    methodExit(_Obj,0,"","" , _Stack, false);
                }
                if(_Stack != null)
                {
                    _Stack.decrementSqlMethodDepth((short) 3);
                    _Stack.clearJDBCContext();
                }
                if(Collector.LoggingEnabled)
                {
                     Collector.writeToLog("processJndiInitialContextLookupExit exited");
                }
	}
        /**
        * public Object javax.naming.InitialContext.lookup(java.lang.String)
        * @param _Obj		A reference to the Object that was returned by the method that was hooked
        */
        public static void jndiInitialContextLookupExit(Object _Obj)
        {
		// Locating the collector and stack inside the try means a failure there is passed to
		// handleHookException. The same holds for anything processJndiInitialContextLookupExit
		// lets escape outside its own try, such as its opening duplicate check.
		try 
		{
		    if(Collector.LoggingEnabled) Collector.writeToLog("jndiInitialContextLookupExit entered");
		    Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    // The current token is passed as the lookup input;
                    // processJndiInitialContextLookupExit then handles the returned object, the
                    // delayed methodExit and the stack cleanup, so this wrapper adds none of its
                    // own.
                    processJndiInitialContextLookupExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
                    if(Collector.LoggingEnabled) Collector.writeToLog("jndiInitialContextLookupExit exited");
            	} 
           	catch (Throwable e) 
            	{
        		handleHookException(e);
        	} 
        }

        /**
        * Exit hook for a JCA SPI DataSource wrapper getConnection()
        * @param _Result    A reference to the object that was returned by the method that has the hook on exit
        */
	public static void jcaSpiDataSourceWrapperGetConnectionExit(Object _Result)
	{
		InstrumentedStack CurrentStack = null;
		Collector         theCollector = null;
		CurrentStack = null;
		boolean bMethodExitCalled = false;
		try 
		{
		    if(Collector.LoggingEnabled) Collector.writeToLog("jcaSpiDataSourceWrapperGetConnectionExit entered");
		    theCollector = Collector.getCollector();
		    CurrentStack = theCollector.findStackForThisThread();
                    // Two tokens are read from the stack; the log labels the first as the
                    // connection and the second as the pooled connection, and both go to the
                    // processing method ahead of the result.
                    Object token = theCollector.getCurrentToken(CurrentStack);
                    Object token2 = theCollector.getCurrentToken2(CurrentStack);
                    if(Collector.LoggingEnabled)
                    {
                         if(token == null) Collector.writeToLog("Connection is null");
                         else Collector.writeToLog("Connection: "+token.getClass().getName());
                         if(token2 == null) Collector.writeToLog("PooledConnection is null");
                         else Collector.writeToLog("PooledConnection: "+token2.getClass().getName());
                    }
                    processJcaSpiDataSourceWrapperGetConnectionExit(token, token2, _Result, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	}
		// Logged outside the try, so the exit message appears even when processing threw.
		if(Collector.LoggingEnabled) Collector.writeToLog("jcaSpiDataSourceWrapperGetConnectionExit exited");
	}

        /**
        * public Connection javax.resource.cci.ConnectionFactory.getConnection() / getConnection(javax.resource.cci.ConnectionSpec)
        * @param _Result    A reference to the object that was returned by the method that has the hook on exit
        */
	public static void jcaConnectionFactoryGetConnectionExit(Object _Result)
	{
		if(Collector.LoggingEnabled) Collector.writeToLog("jcaConnectionFactoryGetConnectionExit entered");
		// The collector and stack are obtained outside the try, so a failure here is not routed to
		// handleHookException; CurrentStack must be visible after the catch as well.
		Collector theCollector = Collector.getCollector();
		InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
		try 
		{    
                    Object token = theCollector.getCurrentToken(CurrentStack);
                    Object token2 = theCollector.getCurrentToken2(CurrentStack);
                    // Argument order is token, result, token2. The second token sits where
                    // hookJcaConnectionFactoryGetConnection2 passes the ConnectionSpec, so it
                    // fills the spec slot.
                    processJcaConnectionFactoryGetConnectionExit(token, _Result, token2, CurrentStack);
                    // Cleared only when processing succeeds; an exception skips this line but not
                    // the depth decrement below.
                    CurrentStack.clearJDBCContext();
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
                // Runs after the catch, so the depth is reduced even when processing failed; this
                // path passes 0, while the JNDI lookup path passes 3.
                CurrentStack.decrementSqlMethodDepth((short) 0);
                if(Collector.LoggingEnabled) Collector.writeToLog("jcaConnectionFactoryGetConnectionExit exited");
        }
        
	/**
	 * javax.resource.cci.Connection.getLocalTransaction() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaConnectionGetLocalTransactionExit(Object _Result)
	{
		try 
		{
		    Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    Object token = theCollector.getCurrentToken(CurrentStack);
                    // The token goes where hookJcaConnectionGetLocalTransaction passes the
                    // Connection it was called on, with the returned LocalTransaction beside it.
                    processJcaConnectionGetLocalTransactionExit(token, _Result, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
        /**
         * Handle a javax.resource.cci.Connection.close()
         * @param _Result
         */
	public static void jcaConnectionCloseExit(Object _Result)
	{
		try 
		{
            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            Object token = theCollector.getCurrentToken(CurrentStack);
            // Only the token is forwarded, in the slot where hookJcaConnectionClose passes the
            // connection being closed; _Result is not used.
            processJcaConnectionCloseExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
	} 
        
	/**
	 * javax.resource.cci.Interaction.execute() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaInteractionExecuteExit(Object _Result)
	{
		try 
		{
                    Collector theCollector = Collector.getCollector();
                    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    Object token = theCollector.getCurrentToken(CurrentStack);
                    Object token2 = theCollector.getCurrentToken2(CurrentStack);
                    // token and token2 take the places of the Interaction and InteractionSpec that
                    // hookJcaInteractionExecute1 passes, with the returned Record last.
                    processJcaInteractionExecuteExit(token, token2, _Result, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        } 
        
	/**
	 * javax.resource.cci.LocalTransaction.begin() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaLocalTransactionBeginExit(Object _Result)
	{
		try 
		{
            Collector theCollector = Collector.getCollector();
            InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
            Object token = theCollector.getCurrentToken(CurrentStack);
            // Only the stored token is forwarded; LocalTransaction.begin returns void, so _Result
            // carries nothing to pass on.
            processJcaLocalTransactionBeginExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
	} 
        
	/**
	 * javax.resource.cci.LocalTransaction.commit() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaLocalTransactionCommitExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Same shape as the begin exit, token only; begin, commit and rollback
                        // differ only in which processing method receives the token.
                        processJcaLocalTransactionCommitExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.cci.LocalTransaction.rollback() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaLocalTransactionRollbackExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Rollback counterpart of the commit exit; the result argument is unused.
                        processJcaLocalTransactionRollbackExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.spi.ManagedConnectionFactory.createManagedConnection() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaManagedConnectionFactoryCreateConnectionExit(Object _Result)
	{
		try 
		{
		    if(Collector.LoggingEnabled) Collector.writeToLog("jcaManagedConnectionFactoryCreateConnectionExit entered");
		    Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    Object token = theCollector.getCurrentToken(CurrentStack);
                    Object token2 = theCollector.getCurrentToken2(CurrentStack);
                    // Same order as the connection-factory exit: token first, the new managed
                    // connection second, token2 third.
                    processJcaManagedConnectionFactoryCreateConnectionExit(token, _Result, token2, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	}
                // Outside the try, so it is logged even after a handled exception.
                if(Collector.LoggingEnabled) Collector.writeToLog("jcaManagedConnectionFactoryCreateConnectionExit exited");
       } 
        
	/**
	 * javax.resource.spi.ManagedConnection.getXAResource() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaManagedConnectionGetXAResourceExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // The returned XAResource is not forwarded; only the token reaches the
                        // processing method.
                        processJcaManagedConnectionGetXAResourceExit(token, CurrentStack);
            	}
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.spi.ManagedConnection.getLocalTransaction() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaManagedConnectionGetLocalTransactionExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Unlike the SPI begin, commit and rollback exits, this one forwards the
                        // returned LocalTransaction along with the token.
                        processJcaManagedConnectionGetLocalTransactionExit(token, _Result, CurrentStack);
            	}
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.spi.ManagedConnection.cleanup() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaManagedConnectionCleanupExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // The cleanup and destroy exits forward only the token; no result is
                        // passed.
                        processJcaManagedConnectionCleanupExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	}
        
        }
        
	/**
	 * javax.resource.spi.ManagedConnection.destroy() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaManagedConnectionDestroyExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Identical in shape to the cleanup exit, differing only in the processing
                        // method called.
                        processJcaManagedConnectionDestroyExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.spi.LocalTransaction.begin() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaSpiLocalTransactionBeginExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // These SPI LocalTransaction exits mirror the CCI ones above but call the
                        // Spi processing methods, token only.
                        processJcaSpiLocalTransactionBeginExit(token, CurrentStack);
            	}
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        }
        
	/**
	 * javax.resource.spi.LocalTransaction.commit() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaSpiLocalTransactionCommitExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Commit counterpart of the SPI begin exit; _Result is ignored.
                        processJcaSpiLocalTransactionCommitExit(token, CurrentStack);
            	} 
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	}
        
        }
        
	/**
	 * javax.resource.spi.LocalTransaction.rollback() ExitHook
	 * 
	 * @param _Result Object that was returned by the method being hooked
	 */
	public static void jcaSpiLocalTransactionRollbackExit(Object _Result)
	{
		try 
		{
		        Collector theCollector = Collector.getCollector();
		        InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                        Object token = theCollector.getCurrentToken(CurrentStack);
                        // Rollback counterpart of the SPI commit exit; _Result is ignored.
                        processJcaSpiLocalTransactionRollbackExit(token, CurrentStack);
            	}
           	catch (Throwable e) 
            	{
			handleHookException(e);
        	} 
        
        }
        
    /**
	 * New hook method for javax.resource.cci.ConnectionFactory.getConnection()
	 * 
	 * @param _ConnFact Connection factory to use for the connection
	 * @return The new connection being established
	 */
	public static javax.resource.cci.Connection hookJcaConnectionFactoryGetConnection1(javax.resource.cci.ConnectionFactory _ConnFact)
		throws Throwable 
	{
		// The collector is fetched before methodEntry so it is ready for post-call processing;
		// methodEntry records code 330, which the ConnectionSpec overload below shares.
		Collector theCollector = Collector.getCollector();
		methodEntry(null, 330, "javax.resource.cci.ConnectionFactory","getConnection", "", _ConnFact, true);
		javax.resource.cci.Connection ToReturn = null;
		try 
		{
			// The real call runs between methodEntry and processing; any Throwable from it goes to
			// the catch and is rethrown to the caller.
			ToReturn = _ConnFact.getConnection();
		} 
		catch (Throwable e) 
		{
			Throwable Ex = e;
			// exceptionThrown sees the exception as caught, before unwrapping, while the caller
			// receives the target exception whenever it was an InvocationTargetException with a
			// non-null target.
			exceptionThrown(Ex, 330,null);
			// Unwrap the exception wrapped by reflective invocation
			if ( Ex instanceof java.lang.reflect.InvocationTargetException )
			{
				java.lang.reflect.InvocationTargetException ITE =
					(java.lang.reflect.InvocationTargetException)Ex;
				Throwable wrappedEx = ITE.getTargetException();

				if ( wrappedEx != null )
				{
					Ex = wrappedEx;
				}
			}
			throw Ex;
		}
		// Processing has its own try, so a failure there is handed to handleHookException and the
		// connection is still returned.
		try 
		{
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    // The no-argument overload has no spec, so null fills the ConnectionSpec slot
                    // of the processing call.
                    javax.resource.cci.ConnectionSpec ConnSpec = null;
                    processJcaConnectionFactoryGetConnectionExit(_ConnFact, ToReturn, ConnSpec, CurrentStack);
        	} 
       		catch (Throwable e) 
        	{
    			handleHookException(e);
    	    }
		return ToReturn;
	}
	
	/**
	 * New hook method for
	 * javax.resource.cci.ConnectionFactory.getConnection(javax.resource.cci.ConnectionSpec)
	 * 
	 * @param _ConnFact Connection factory to use for the connection
	 * @param _ConnSpec Connection specification definition
	 * @return The new connection that was created
	 */
	public static javax.resource.cci.Connection hookJcaConnectionFactoryGetConnection2(javax.resource.cci.ConnectionFactory _ConnFact, 
											   javax.resource.cci.ConnectionSpec _ConnSpec)
		throws Throwable 
	{
		Collector theCollector = Collector.getCollector();
		// Uses the same code 330 and names as the no-argument overload, so both are recorded
		// alike; only the spec given to getConnection and to processing differs.
		methodEntry(null, 330, "javax.resource.cci.ConnectionFactory","getConnection", "", _ConnFact, true);
		javax.resource.cci.Connection ToReturn = null;
		try 
		{
			ToReturn = _ConnFact.getConnection(_ConnSpec);
		} 
		catch (Throwable e) 
		{
			Throwable Ex = e;
			exceptionThrown(Ex, 330,null);
			// Unwrap the exception wrapped by reflective invocation
			if ( Ex instanceof java.lang.reflect.InvocationTargetException )
			{
				java.lang.reflect.InvocationTargetException ITE =
					(java.lang.reflect.InvocationTargetException)Ex;
				Throwable wrappedEx = ITE.getTargetException();

				if ( wrappedEx != null )
				{
					Ex = wrappedEx;
				}
			}
			throw Ex;
		}
		try 
		{
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    // Reached only when getConnection returned normally; the caller's spec is
                    // forwarded in place of the null used by the other overload.
                    processJcaConnectionFactoryGetConnectionExit(_ConnFact, ToReturn, _ConnSpec, CurrentStack);
        	} 
       		catch (Throwable e) 
        	{
    			handleHookException(e);
    	    }
		return ToReturn;
	}
	
    /**
	 * New hook method for javax.resource.cci.Connection.getLocalTransaction()
	 * 
	 * @return The Local Transaction
	 */
	public static javax.resource.cci.LocalTransaction hookJcaConnectionGetLocalTransaction(javax.resource.cci.Connection _Conn)
		throws Throwable {
		Collector theCollector = Collector.getCollector();
		// Code 331 marks getLocalTransaction, with the connection as the object recorded on entry.
		methodEntry(null, 331, "javax.resource.cci.Connection","getLocalTransaction", "", _Conn, true);
		javax.resource.cci.LocalTransaction localTrans = null;
		try {
			localTrans = _Conn.getLocalTransaction();
		} catch (Throwable e) {
			Throwable Ex = e;
			exceptionThrown(Ex, 331, null);
			// Unwrap the exception wrapped by reflective invocation
			if ( Ex instanceof java.lang.reflect.InvocationTargetException )
			{
				java.lang.reflect.InvocationTargetException ITE =
					(java.lang.reflect.InvocationTargetException)Ex;
				Throwable wrappedEx = ITE.getTargetException();

				if ( wrappedEx != null )
				{
					Ex = wrappedEx;
				}
			}
			throw Ex;
		}
		try {
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    // Receives the connection and the transaction it produced; reached only when
                    // getLocalTransaction returned without throwing.
                    processJcaConnectionGetLocalTransactionExit(_Conn, localTrans, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
		return localTrans;
	}

    /**
	 * New hook method for
	 * javax.resource.cci.Connection.close()
	 * 
	 */
	public static void hookJcaConnectionClose(javax.resource.cci.Connection _Conn) throws Throwable 
	{
		Collector theCollector = Collector.getCollector();
		// Code 332 marks close, with the connection as the object recorded on entry.
		methodEntry(null, 332, "javax.resource.cci.Connection","close", "", _Conn, true);
		try 
		{
			_Conn.close();
		} 
		catch (Throwable e) 
		{
			Throwable Ex = e;
			exceptionThrown(Ex, 332, null);
			// Unwrap the exception wrapped by reflective invocation
			if ( Ex instanceof java.lang.reflect.InvocationTargetException )
			{
				java.lang.reflect.InvocationTargetException ITE =
					(java.lang.reflect.InvocationTargetException)Ex;
				Throwable wrappedEx = ITE.getTargetException();

				if ( wrappedEx != null )
				{
					Ex = wrappedEx;
				}
			}		
			throw Ex;
		}
		try 
		{
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// Processing runs only after close completed without throwing; a failed close is
			// rethrown before this point.
			processJcaConnectionCloseExit(_Conn, CurrentStack);
		} 
		catch (Throwable e) 
		{
			handleHookException(e);
		}
	}
	
    /**
	 * New hook method for javax.resource.cci.Interaction.execute()
	 * 
	 * @return The output record
	 */
	public static javax.resource.cci.Record hookJcaInteractionExecute1
     (javax.resource.cci.Interaction _Interaction, 
      javax.resource.cci.InteractionSpec _InteractionSpec, 
      javax.resource.cci.Record _InputRecord)
		throws Throwable {
		Collector theCollector = Collector.getCollector();
		// Code 333 marks execute; the interaction, not the spec or record, is the object given to
		// methodEntry.
		methodEntry(null, 333, "javax.resource.cci.Interaction","execute", "", _Interaction, true);
		javax.resource.cci.Record outputRecord = null;
		try {
			// Uses the two-argument execute form that returns an output Record.
			outputRecord = _Interaction.execute(_InteractionSpec, _InputRecord);
		} catch (Throwable e) {
			Throwable Ex = e;
			exceptionThrown(Ex, 333, null);
			// Unwrap the exception wrapped by reflective invocation
			if ( Ex instanceof java.lang.reflect.InvocationTargetException )
			{
				java.lang.reflect.InvocationTargetException ITE =
					(java.lang.reflect.InvocationTargetException)Ex;
				Throwable wrappedEx = ITE.getTargetException();

				if ( wrappedEx != null )
				{
					Ex = wrappedEx;
				}
			}
			throw Ex;
		}
		try {
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
                    // Spec and output record are forwarded; the input record is not passed to
                    // processing.
                    processJcaInteractionExecuteExit(_Interaction, _InteractionSpec, outputRecord, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
		// The record is returned even when processing failed, since that failure was handled
		// above.
		return outputRecord;
	}
        }
