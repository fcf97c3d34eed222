package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import com.rallanix.kwe.controlfileparser.UserDelay;
import com.rallanix.kwe.controlfileparser.UserWorkload;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import javax.jms.Queue;

/**
 * Static hooks run on entry to and exit from monitored methods. Each entry hook returns true only
 * when an instrumented entry was pushed for the current thread. All of them except
 * processSqlMethodEntry catch every Throwable and report it, so nothing is thrown back to the
 * monitored method.
 */
public abstract class HookMethods {

	public static boolean ctgFlowEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object _req){

		Class javagateway = null;
		Method getUrlMethod = null;
		Method getAddrMethod = null;
		Method getPortMethod = null;
		// This 128-byte buffer stays the plugin's commarea argument when the request's
		// Commarea_Length is zero or negative.
		byte [] commarea = new byte[128];
		Object [] v = new Object [0];
		String address = " ";
		String url = " ";
		Integer port = new Integer(0);
		boolean successfulEntry = false;
		InstrumentedMethodEntry IMEntry = null;
		String parent = "";
		Field commareaField;
		Field commLenField;
		Field programField;
		Field serverField;
		
		try {
			if (Collector.LoggingEnabled) Collector.writeToLog("CtgFlowEntry(" + _Obj.toString() + " " + _req.toString());
			Collector oCollector = Collector.getCollector();

			CtgData ctgData = new CtgData();  //Collects the data of this CTG request
			// _Obj is the Java Gateway. It contains URL and address info.
			javagateway = _Obj.getClass();
			getUrlMethod = javagateway.getMethod("getURL", (Class[]) null);
			getAddrMethod = javagateway.getMethod("getAddress", (Class[]) null);
			getPortMethod = javagateway.getMethod("getPort", (Class[]) null);
			address = (String) getAddrMethod.invoke(_Obj, v);
			url = (String) getUrlMethod.invoke(_Obj, v);
			port = (Integer) getPortMethod.invoke(_Obj, v);
			ctgData.gateway = _Obj;
			ctgData.gatewayHost = address;
			ctgData.gatewayPort = port.toString();
			ctgData.url = url;
			
			InstrumentedStack ThisStack = oCollector.findStackForThisThread();
			
			InstrumentedMethodEntry TopEntry = ThisStack.getTopEntry();
			if (TopEntry == null){
				if (Collector.LoggingEnabled){
					Collector.writeToLog("CtgFlowEntry: TopEntry is null");
					System.out.println(ThisStack.toString() );	
				}
			}
			else{
				// The enclosing entry's class name goes to the delay plugin as the caller. It
				// stays empty when this CTG call has no enclosing entry.
				parent = TopEntry.getClassName();
			}
			
			// The request's toString() becomes the argument text of the entry.
			IMEntry = oCollector.methodEntry(_MethodType, _ClassName,  _MethodName, _Parms, _Obj, ThisStack, _req.toString(), false, null);
			if (IMEntry != null) {
				IMEntry.setForceTimingCollection(true);	
				//We save request type so that we can easily access it in ctgFlowExit
				Class reqClass = _req.getClass();
				String reqClassName = reqClass.getName();
				
				if (Collector.LoggingEnabled) {
					String DebugMessage = "ctgFlowEntry has been called. IMEntry=" + IMEntry.toString() + " _req=" + _req.toString() + " _Obj = " + _Obj;				
					Collector.writeToLog(DebugMessage);
				}
				
				// Token holds the gateway's Class. The gateway object itself is kept in
				// ctgData.gateway.
				IMEntry.setToken(javagateway);
				if (reqClassName.equals("com.ibm.ctg.client.ECIRequest")){
					ctgData.requestType = "ECI";
					Field listField = reqClass.getField("CICS_EciListSystems");
					//Get the call type
					Field call_Type = reqClass.getField("Call_Type");
					serverField = reqClass.getField("Server");
					programField = reqClass.getField("Program");
					commareaField = reqClass.getField("Commarea");
					commLenField = reqClass.getField("Commarea_Length");
					
					//Capture the cicsServer
					String server = (String) serverField.get(_req);
					if (server != null)
						ctgData.cicsServer = server;
					else
						ctgData.cicsServer = "";
					int listSystems = listField.getInt(_req);
					int Call_Type = call_Type.getInt(_req);
					// A ListSystems call gets a fixed minor delay and no callType, and the plugin
					// is not consulted.
					if (Call_Type == listSystems){
						ctgData.minorDelay = "ECI ListSystems";
					}
					else{
						ctgData.callType = "flow";
						int commLen = commLenField.getInt(_req);
						String program = (String) programField.get(_req);
						// The request's commarea replaces the default buffer and is recorded only
						// when the declared length is positive.
						if (commLen > 0){
							commarea = (byte[])commareaField.get(_req);
							ctgData.commarea = commarea;
						}
						// The delay plugin is created on the first flow call that needs it.
						if (oCollector.ctgDelayPlugin == null){ 
							oCollector.setCtgDelayPlugin();								
						}
						String minorName = oCollector.ctgDelayPlugin.getMinorDelay(parent, server, program, commarea, commLen);
						ctgData.minorDelay = minorName ;
					}
					// A null minor delay becomes a single blank. Longer than 128 characters is cut
					// to the first 127, so 200 becomes 127 while exactly 128 is kept.
					if (ctgData.minorDelay != null ){
						int len = ctgData.minorDelay.length();
						if (len > 128){
							ctgData.minorDelay = ctgData.minorDelay.substring(0, 127);
						}
					}
					else{
						ctgData.minorDelay = " ";
					}
					// ctgFlowExit reads this CtgData back from token2 of the top stack entry.
					IMEntry.setToken2(ctgData);
					if (Collector.LoggingEnabled) Collector.writeToLog("ctgFlowEntry() ECI request. Gateway = " + address + " URL = " + url);
				}
				else if (reqClassName.equals("com.ibm.ctg.client.EPIRequest")) {
					if (Collector.LoggingEnabled) Collector.writeToLog("ctgFlowEntry() EPI request. Gateway = " + address + " URL = " + url);
					ctgData.requestType = "EPI";
					serverField = reqClass.getField("Server");
					Field transidField = reqClass.getField("Transid");
					ctgData.cicsServer = (String) serverField.get(_req);
					ctgData.transid = (String) transidField.get(_req);
					// For example, transid "ABCD" gives "EPI ABCD".
					ctgData.minorDelay = ctgData.requestType + " " + ctgData.transid;
					IMEntry.setToken2(ctgData);
				}
				else if (reqClassName.equals("com.ibm.ctg.client.ESIRequest")){
					ctgData.requestType = "ESI";
					Class [] args = new Class[0];
					Method getServerMethod = reqClass.getMethod("getServer", args);
					ctgData.cicsServer = (String) getServerMethod.invoke(_req, v);
					ctgData.minorDelay = ctgData.requestType + " " + ctgData.cicsServer;
					IMEntry.setToken2(ctgData);
				}
			} //end if IMEntry != null
		  }  //end top try block		
	      catch (Throwable e){
		           Throwable _Ex = e;
		           _Ex.printStackTrace();
	          	   if (_Ex instanceof InvocationTargetException){
		       			// Get at the real exception
		            	InvocationTargetException ITE = (InvocationTargetException)_Ex;
		            	if (ITE.getTargetException() != null) {
		        			 _Ex = ITE.getTargetException();
		        		}
		            } 
		            exceptionThrown(_Ex, 321, null);
		  	   }
	      // True whenever methodEntry returned an entry, even if a later step failed.
	      successfulEntry = IMEntry != null;
	      return successfulEntry;
	}
	
	public static void ctgFlowExit(Object _Obj){
		//collect this data
		String major = "";
		String minor = "";
		String address = "";
		String port = "";
		
		try {
			//Get the CTG call exit		
			Collector TheCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();
			
			// This relies on the top entry being the one pushed by ctgFlowEntry on this thread.
			// Its token2 must hold the CtgData, or the exit falls into handleHookException.
			InstrumentedMethodEntry IMEntry = CurrentStack.getTopEntry();  
			//Retrieve token and token2 of the existing instrumented method entry
			Object token = IMEntry.getToken();
			CtgData ctgData = (CtgData) IMEntry.getToken2();
			if (Collector.LoggingEnabled){
				String DebugMessage = "ctgFlowCallExit has been called. IMEntry=" + IMEntry + " Token = " + token + " Token2 = " + ctgData ;
				Collector.writeToLog(DebugMessage);		
			}
			if (ctgData.url!= null){
				StringTokenizer st1 = new StringTokenizer(ctgData.url,":");
				String protocol = st1.nextToken();
				if (st1.hasMoreTokens()) {
						ctgData.gatewayHost = st1.nextToken();
						if (ctgData.gatewayHost.startsWith("//"))
							 ctgData.gatewayHost = ctgData.gatewayHost.substring(2);	
				}
				if (st1.hasMoreTokens()){
					ctgData.gatewayPort =   st1.nextToken();
					if (ctgData.gatewayPort.endsWith("/"))
						ctgData.gatewayPort =  ctgData.gatewayPort.substring(0,  ctgData.gatewayPort.length()-1);
				}
				if (ctgData.gatewayHost.endsWith("/"))
					ctgData.gatewayHost =  ctgData.gatewayHost.substring(0,  ctgData.gatewayHost.length()-1);
				// For a "local:" URL the host is reported as "local".
				if (protocol.equalsIgnoreCase("local")){
					ctgData.gatewayHost = protocol;					
				}
			} 
			
			// Port 0 is reported as a single blank.
			if (ctgData.gatewayPort.equals("0")) 
				ctgData.gatewayPort = " ";
			// Major name is "host,port,server,type", for example "gw1,2006,CICSA,ECI", or "gw1,
			// ,CICSA,ECI" for port 0.
			major = ctgData.gatewayHost + "," + ctgData.gatewayPort + "," + ctgData.cicsServer + "," + ctgData.requestType;
			minor = ctgData.minorDelay;
			HookMethods.methodExit(null, 47, major, minor, CurrentStack, false); 
			
			//Notify the Collector that the CTG request has completed.
			TheCollector.ctgRequestCompleted(ctgData, IMEntry.getTimeActive());
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}
	
	public static boolean UserWorkloadEntry(int _iUserWorkloadIndex, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, Object[] _Arguments)
    {
		InstrumentedMethodEntry IEntry = null;
		try
        {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread(); 
			// Code 300 marks a user workload entry. The argument array is turned into text for the
			// entry.
			IEntry = theCollector.methodEntry(300, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, createStringFromObjectArray(_Arguments, ThreadStack), false, null);
			if (_Obj != null){
			   IEntry.setToken(_Obj);
			}
			ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
			UserWorkload oWorkload = ControlFile.getUserWorkloadAt(_iUserWorkloadIndex);
			// With no workload at this index, the entry is still pushed but no workload is named
			// or made.
			if (oWorkload != null)
			{
				// The current workload is renamed if possible. A new workload is made only when
				// the rename returns false.
				boolean rc = ThreadStack.RenameCurrentWorkload(45, oWorkload.getMajorName(), oWorkload.getMinorName(), _Obj, IEntry.getArguments());
				if (!rc)
				{
					ThreadStack.makeWorkload(45, oWorkload.getMajorName(), oWorkload.getMinorName(), null, null, _Obj, IEntry.getArguments(), _MethodParms);
				}
			}
        }
        catch (Throwable e)
        {
            handleHookException(e);
        }
		return IEntry != null;

	}

	
	public static void UserWorkloadExit(Object _Obj)
    {
		// Code 45 is the same code used to rename or make the workload on entry.
		methodExit(_Obj, 45, null, null);
	}	
	  public static boolean UserDelayEntry(int _iUserDelayIndex, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, Object[] _Arguments)
      {
		  InstrumentedMethodEntry IEntry = null;
		  try
          {
			 Collector theCollector = Collector.getCollector();
			InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
			  ParsedControlFile ControlFile = ParsedControlFile.getMainParsedControlFile(true);
			  UserDelay oDelay = ControlFile.getUserDelayAt(_iUserDelayIndex);
			  // The entry is pushed whether or not a UserDelay exists at this index. Only the
			  // delay object attached to it differs.
			  if (oDelay != null)
              { 
				IEntry = theCollector.methodEntry(301, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, createStringFromObjectArray(_Arguments, ThreadStack), false, oDelay);
				
              }
			  else 
              {
					if (Collector.LoggingEnabledExceptions){
						Collector.writeToLog(new StringBuffer().append("HookMethods.UserDelayEntry could not determine User Delay from Class: ").append(_ClassName).append(" and Method: ").append(_MethodName).toString());
						}     
				  IEntry = theCollector.methodEntry(301, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack, createStringFromObjectArray(_Arguments, ThreadStack), false, null);
               }
			  if (_Obj != null){
				  IEntry.setToken(_Obj);
			  }
          }
           catch (Throwable e)
          {
              handleHookException(e);
          }
		  return IEntry != null;
      }
	  public static void UserDelayExit(Object _Obj)
      {
		  methodExit(_Obj, 49, null, null);
      }
	  

	  
	  public static boolean sqlDatasourceGetConnectionEntry(int _MethodType, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, Object [] _Arguments)
	        {
		  boolean bIEntry = false;
		  try {
			  
			  if (Collector.LoggingEnabled) Collector.writeToLog("sqlDatasourceGetConnectionEntry entered. ClassName: " + _ClassName + " Method: " + _MethodName);
		
			  // Type 0 is the SQL method depth counter bumped for a get-connection call.
			  bIEntry = processSqlMethodEntry((short) 0, _MethodType, _ClassName, _MethodName, _MethodParms, _Obj, _Arguments);
			  if (Collector.LoggingEnabled) Collector.writeToLog("sqlDatasourceGetConnectionEntry exited. ClassName: " + _ClassName + " Method: " + _MethodName);
		  }
		  catch (Throwable e)
		  {
			  handleHookException(e);
		  }
	        	 
	        	 return bIEntry;
	        }
	
	  
	  public static boolean sqlStatementExecuteQueryEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, String _SQLText)
      {
		InstrumentedMethodEntry IEntry = null;
		try
        {
          // The remembered request for this statement gets the new SQL text. A null text leaves
          // the earlier text in place.
          RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj, false);
          if (RememberedSQL != null)
          {
            if (_SQLText != null)
            {
              RememberedSQL.setSQLText(_SQLText);
            }
          }
		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText);
		  if (IEntry != null)
		  {
			  IEntry.setToken2(_SQLText);
			  // Timing is forced for executeQuery, execute and executeUpdate entries but not for
			  // addBatch.
			  IEntry.setForceTimingCollection(true);
		  }
        }
        catch (Throwable e) 
        {
            handleHookException(e);
        }
        return (IEntry != null);
      }
        
       
   
        public static boolean sqlStatementExecuteEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, String _SQLText) {
            InstrumentedMethodEntry IEntry = null;
            try
            {
              RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj, false);
              if (RememberedSQL != null)
              {
                if (_SQLText != null)
                {
                  RememberedSQL.setSQLText(_SQLText);
                }
              }
              IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText);
              if (IEntry != null)
              {
            	  IEntry.setToken2(_SQLText);
            	  IEntry.setForceTimingCollection(true);
              }
            }
            catch (Throwable e)
            {
                handleHookException(e);
            }
            return (IEntry != null);
          }

        
        public static boolean sqlStatementExecuteUpdateEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, String _SQLText)
        {
      		InstrumentedMethodEntry IEntry = null;
      		try
              {
                RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj, false);
                if (RememberedSQL != null)
                {
                  if (_SQLText != null)
                  {
                    RememberedSQL.setSQLText(_SQLText);
                  }
                }
      		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText);
      		  if (IEntry != null)
      		  {
      			  IEntry.setToken2(_SQLText);
      			  IEntry.setForceTimingCollection(true);
      		  }
              }
              catch (Throwable e) 
              {
                  handleHookException(e);
              }
              return (IEntry != null);
            }

        public static boolean sqlStatementAddBatchEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, String _SQLText)
        {
      		InstrumentedMethodEntry IEntry = null;
      		try
              {
                RememberedSQLRequest RememberedSQL = (RememberedSQLRequest) Collector.getCollector().findRememberedObject(_Obj, false);
                if (RememberedSQL != null)
                {
                  // Batched statements accumulate in the remembered request, joined by "; ". For
                  // example, "INSERT A" then "INSERT B" gives "INSERT A; INSERT B".
                  String PriorSQLText = RememberedSQL.getSQLText();
                  if (PriorSQLText != null && PriorSQLText.length() > 0)
                  {
                    StringBuffer StatementText = new StringBuffer(PriorSQLText);
                    StatementText.append(new StringBuffer("; ").append(_SQLText).toString());
                    RememberedSQL.setSQLText(StatementText.toString());
                  }
                  else
                  {
                    RememberedSQL.setSQLText(_SQLText);
                  }
                }
      		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, _SQLText);
      		  if (IEntry != null)
      		  {
      			  IEntry.setToken2(_SQLText);
      		  }
              }
              catch (Throwable e) 
              {
                  handleHookException(e);
              }
              return (IEntry != null);
            }
        
        /**
         * This method has no catch of its own, so its callers must handle anything it throws.
         */
        public static boolean processSqlMethodEntry(short _SqlMethodType, int _MethodType, String _ClassName, String _MethodName, String _MethodParms, Object _Obj, Object [] _Arguments)
      {
		InstrumentedMethodEntry IEntry = null;
        Collector theCollector = Collector.getCollector();
        InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
        String ArgumentString = "";
        ArgumentString = createStringFromObjectArray(_Arguments, ThreadStack);
        IEntry = theCollector.methodEntry(_MethodType, _ClassName, _MethodName, _MethodParms, _Obj, ThreadStack,
                createStringFromObjectArray(_Arguments, ThreadStack), false, null);
        if (IEntry != null)
        {
        	// SQL depth is raised only when an entry was actually pushed.
        	ThreadStack.incrementSqlMethodDepth(_SqlMethodType);
            // Objects are tracked only while object tracking is enabled on the collector.
            if (theCollector.ObjectTrackingIsEnabled)
            {
              if (_Obj != null)
              {
            	  IEntry.trackObject(_Obj);
              }
              if (_Arguments != null)
              {
            	  IEntry.trackObjects(_Arguments);
              }
            }
            if (_Obj != null){
            	IEntry.setToken(_Obj);
            }
        }
      return (IEntry != null);
      }
    
	public static boolean jcaConnectionFactoryGetConnectionEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object _ConnSpec, Object[] _Args)
	{
		InstrumentedMethodEntry IEntry = null;
		boolean bIEntryCreated = false;
		try
        {
           Collector theCollector = Collector.getCollector();
           InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
           // The JDBC provider name is stored on the thread stack before the entry is pushed.
           Object CM = HookMethodHelpers.getConnectionManagerRoleObject(_Obj);
           if (CM != null)
           {
        	  String jdbcProviderName = HookMethodHelpers.getConnectionManagerPmiName(CM);
        	  ThreadStack.setJdbcProviderName(jdbcProviderName);
           }
           
          String ArgumentString = "";
          if (_Args != null)
          {
        	  // The argument text is built only while a traced workload runs on this thread.
        	  // Otherwise the entry gets an empty string.
        	  if (ThreadStack.tracedWorkloadRunning())
        	  {
        		   ArgumentString = createStringFromObjectArray(_Args, ThreadStack);
        	  }
          }
		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
		  if (IEntry != null)
		  {
			  bIEntryCreated = true;
			  if (_ConnSpec != null)
			  {
				  IEntry.setToken2(_ConnSpec);
			  }
		  }
           }
                catch (Throwable e) 
                {
                        handleHookException(e);
                    }
                return bIEntryCreated;
           
	}
	
    public static boolean jcaInteractionExecuteEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object _InteractionSpec, Object[] _Args)
   	{
    		boolean bIEntryCreated = false;
    		InstrumentedMethodEntry IEntry = null;
    		try
            {
                String ArgumentString = "";
                if (_Args != null)
                {
                	Collector theCollector = Collector.getCollector();
                	InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
                	if (ThreadStack.tracedWorkloadRunning())
                	{
                		 ArgumentString = createStringFromObjectArray(_Args, ThreadStack);
                	}
                }
      		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
      		  if (IEntry != null)
      		  {
      			  bIEntryCreated = true;
      			  if (_InteractionSpec != null)
      			  {
      				  IEntry.setToken2(_InteractionSpec);
      			  }
      		  }
                      }
                      catch (Throwable e) 
                      {
                          handleHookException(e);
                      }
                      return bIEntryCreated;	
   	}
 
    public static boolean jcaManagedConnectionFactoryCreateConnectionEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object _Subject, Object _ConnReqInfo, Object[] _Args)
	{
    	if (Collector.LoggingEnabled) 	Collector.writeToLog("jcaManagedConnectionFactoryCreateConnection entered");
    	
	   InstrumentedMethodEntry IEntry = null;
	   boolean bIEntryCreated = false;
       try
        {
           String ArgumentString = "";
           if (_Args != null)
           {
           	 Collector theCollector = Collector.getCollector();
           	 InstrumentedStack ThreadStack = theCollector.findStackForThisThread();
           	 if (ThreadStack.tracedWorkloadRunning())
           	{
           		 ArgumentString = createStringFromObjectArray(_Args, ThreadStack);
           	}
           }
		  IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
		  if (IEntry != null)
		  {
			  bIEntryCreated = true;
			  if (_ConnReqInfo != null)
			  {
				  IEntry.setToken2(_ConnReqInfo);
			  }
		  }
                }
         catch (Throwable e) 
          {
                   handleHookException(e);
          }
          return bIEntryCreated;
    
    
	}
	

	
	public static boolean jmsSessionCreateBrowserEntry(int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Queue _Queue)
	{
		InstrumentedMethodEntry IEntry = null;
		try
        {
			// The literal "null" is the argument text when no queue is given or its name cannot be
			// read.
			String ArgumentString = "null";
			if (_Queue != null)
			{
	    	   // find the queue name
	    	   try
	    	   {
	    		   Class QueueClass = _Queue.getClass();
	    		   Method GetQueueNameMethod = QueueClass.getMethod("getQueueName", (Class[])null);
	    		   ArgumentString = (String) GetQueueNameMethod.invoke(_Queue);
	    	   }
	    		catch (java.lang.Exception _Ex){
	   		    	if (Collector.LoggingEnabledExceptions){
	   		    		Collector.writeToLog(new StringBuffer().append("Collector.jmsSessionCreateBrowserEntry catches exception ").append(Collector.getStringForObject(_Ex)).toString());
	   		    	}
	   		    }
			}
			IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
			if (IEntry != null)
			{
				IEntry.setToken2(_Queue);
			}
        }
        catch (Throwable e) 
        {
            handleHookException(e);
        }
        return (IEntry != null);
      
	}
	
	
}
