package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Configuration is read once, in the constructor, and held in these fields. Later calls only
 * report the stored values. A sample is handed out only when SampleIsValid is true.
 */
public class HTTPSessMgrConfig extends Sample implements DataKeys, SampleSource
{
// Constants used in reflective method calls.

private final static Object [ ] DummyParmCallList = new Object[0];

// The following are the fields returned by the sample.

long      Enabled; 
long      URLEnabled; 
long      PTCEnabled; 
long      CKDEnabled; 
long      MaxAge;
long      CKSecure;
long      TimeOut;
long      ConnSize;
long      OvfEnabled;
long      PSTStore;
long      TabSize;

String    Name;
String    CookieName;
String    CookieComment;
String    CookieDomain;
String    CookiePath;
String    CMGRName;
String    DBTBName;

// The following contains a value indicating whether or not the 
// sample should be returned.  We set this in the constructor
// and it indicates whether or not we were able to get the data.

boolean SampleIsValid = false;

/**
Constructor for the sample.  This method retrieves all the data that is
expected to be static and not able to be changed from when the class is initialized to when ITCAM
is terminated.
**/

public HTTPSessMgrConfig( 
                        ) 
throws SamplesUnavailable 
{
 super(0); // sample does NOT represent a time interval


 // findClass can return null. Both classes are checked below before any reflection is attempted.
 Class        ServletEngineClass = 
     Collector.getCollector().findClass("com.ibm.servlet.engine.ServletEngine");

 Class        SessionContextRegistryClass = 
     Collector.getCollector().findClass("com.ibm.servlet.personalization.sessiontracking.SessionContextRegistry");
  
 // If any of the classes that we require for this sample are not found, then
 // SamplesUnavailable is thrown.
 
 if (    ServletEngineClass != null
	&&   SessionContextRegistryClass != null
	 )
  {
   
   // Wrap all of this up in a Try/catch block.  We do this so that if there are
   // any exceptions, this sample isn't reported.
    
   try
    {
     // Get the ServletEngine
     
     Method getEngineMethod = ServletEngineClass.getMethod("getEngine", null);
     
     // getEngine is static, so the target is null. Method.invoke treats a null argument list and
     // an empty array alike, which is why both forms appear in this constructor.
     Object servletEngine = getEngineMethod.invoke(null, DummyParmCallList);
     
     // Get the Info
     
     Method getInfoMethod = servletEngine.getClass().getMethod("getInfo", null);
      
     Object servletengineinfo = getInfoMethod.invoke(servletEngine, null);
    
     // This is thrown inside the try, so the catch clauses below see it before the caller does.
     if (servletengineinfo == null) {throw new SamplesUnavailable();}
      
     // Get the OltInfo
     
     Method getOltInfoMethod = servletengineinfo.getClass().getMethod("getOltInfo", null);
      
     // The result is not kept. If this call throws, the catch blocks end collection and the sample
     // stays invalid.
     getOltInfoMethod.invoke(servletengineinfo, DummyParmCallList);
      
     // Get the SessionInfo
      
     Method getSessionInfoMethod = servletengineinfo.getClass().getMethod("getSessionInfo", null);
      
     // As above, only whether this call succeeds affects the sample.
     getSessionInfoMethod.invoke(servletengineinfo, DummyParmCallList);
     
     // Get the SessionContextParameters
     
     Method getSessionContextParametersMethod = 
        SessionContextRegistryClass.getMethod("getSessionContextParameters", null);
     
     // This is a static method, called with a null target.
     Object SessionContextParameters = 
        getSessionContextParametersMethod.invoke(null, DummyParmCallList);
     
    // Get references to all the interesting methods.
	
    Method getEnableSessionsMethod = 
      SessionContextParameters.getClass().getMethod("getEnableSessions", null);
    // Every getter is looked up before any value is read. A missing one raises
    // NoSuchMethodException, which is caught below, so no sample is reported.
    Method getNameMethod = 
      SessionContextParameters.getClass().getMethod("getName", null);
    Method getEnableUrlRewritingMethod = 
      SessionContextParameters.getClass().getMethod("getEnableUrlRewriting", null);
    Method getEnableUrlProtocolSwitchRewritingMethod = 
      SessionContextParameters.getClass().getMethod("getEnableUrlProtocolSwitchRewriting", null);
    Method getEnableCookiesMethod = 
      SessionContextParameters.getClass().getMethod("getEnableCookies", null);
    Method getSessionCookieNameMethod = 
      SessionContextParameters.getClass().getMethod("getSessionCookieName", null);
    Method getSessionCookieCommentMethod = 
      SessionContextParameters.getClass().getMethod("getSessionCookieComment", null);
    Method getSessionCookieDomainMethod = 
      SessionContextParameters.getClass().getMethod("getSessionCookieDomain", null);
    Method getSessionCookieMaxAgeMethod = 
      SessionContextParameters.getClass().getMethod("getSessionCookieMaxAge", null);
    Method getSessionCookiePathMethod = 
      SessionContextParameters.getClass().getMethod("getSessionCookiePath", null);
    Method getSessionCookieSecureMethod = 
      SessionContextParameters.getClass().getMethod("getSessionCookieSecure", null);
    Method getSessionInvalidationTimeMethod = 
      SessionContextParameters.getClass().getMethod("getSessionInvalidationTime", null);
    Method getConnectionSizeMethod = 
      SessionContextParameters.getClass().getMethod("getConnectionSize", null);
    Method getEnableOverflowMethod = 
      SessionContextParameters.getClass().getMethod("getEnableOverflow", null);
    Method usingDatabaseMethod = 
      SessionContextParameters.getClass().getMethod("usingDatabase", null);
    Method getConnectionPoolNameMethod = 
      SessionContextParameters.getClass().getMethod("getConnectionPoolName", null);
    Method getSessionDBTableNameMethod = 
      SessionContextParameters.getClass().getMethod("getSessionDBTableName", null);
    Method getInMemorySizeMethod = 
      SessionContextParameters.getClass().getMethod("getInMemorySize", null);

    // Gather the static data for the sample.
    
    Boolean EnableSessions = 
      (Boolean) getEnableSessionsMethod.invoke(SessionContextParameters, DummyParmCallList);
    // A return of another type raises ClassCastException at the cast. A null return passes the
    // cast and fails at booleanValue further down. Both are caught below and leave the sample
    // invalid.
    Boolean EnableUrlRewriting = 
      (Boolean) getEnableUrlRewritingMethod.invoke(SessionContextParameters, DummyParmCallList);
    Boolean EnableUrlProtocolSwitchRewriting = 
      (Boolean) getEnableUrlProtocolSwitchRewritingMethod.invoke(SessionContextParameters, DummyParmCallList);
    Boolean EnableCookies = 
      (Boolean) getEnableCookiesMethod.invoke(SessionContextParameters, DummyParmCallList);
    Boolean SessionCookieSecure = 
      (Boolean) getSessionCookieSecureMethod.invoke(SessionContextParameters, DummyParmCallList);
    Boolean EnableOverflow = 
      (Boolean) getEnableOverflowMethod.invoke(SessionContextParameters, DummyParmCallList);
    Boolean UsingDatabase = 
      (Boolean) usingDatabaseMethod.invoke(SessionContextParameters, DummyParmCallList);

    // Strings are stored as returned, so they may be null or empty. Fields set before a later
    // failure keep their values, but SampleIsValid stays false.
    Name = 
      (String) getNameMethod.invoke(SessionContextParameters, null);
    CookieName =
      (String) getSessionCookieNameMethod.invoke(SessionContextParameters, null);
    CookieComment =
      (String) getSessionCookieCommentMethod.invoke(SessionContextParameters, null);
    CookieDomain =
      (String) getSessionCookieDomainMethod.invoke(SessionContextParameters, null);
    CookiePath =
      (String) getSessionCookiePathMethod.invoke(SessionContextParameters, null);
    CMGRName =
      (String) getConnectionPoolNameMethod.invoke(SessionContextParameters, null);
    DBTBName =
      (String) getSessionDBTableNameMethod.invoke(SessionContextParameters, null);


    Integer SessionCookieMaxAge = 
      (Integer) getSessionCookieMaxAgeMethod.invoke(SessionContextParameters, null);
    Integer ConnectionSize = 
      (Integer) getConnectionSizeMethod.invoke(SessionContextParameters, null);
    Integer InMemorySize = 
      (Integer) getInMemorySizeMethod.invoke(SessionContextParameters, null);

    Long SessionInvalidationTime = 
      (Long) getSessionInvalidationTimeMethod.invoke(SessionContextParameters, null);

	// Convert the boolean values to longs.  Numerics can
	// only be stored in the sample buffer via longs.
	
	Enabled = 0;
	// Every flag starts at 0, so only a true value produces 1.
	URLEnabled = 0;
	PTCEnabled = 0;
	CKDEnabled = 0;
	CKSecure = 0;
	OvfEnabled = 0;
	PSTStore = 0;
	
	if (EnableSessions.booleanValue() == true ) { Enabled=1; } 
	if (EnableUrlRewriting.booleanValue() == true ) { URLEnabled=1; } 
	if (EnableUrlProtocolSwitchRewriting.booleanValue() == true ) { PTCEnabled=1; } 
	if (EnableCookies.booleanValue() == true ) { CKDEnabled=1; } 
	if (SessionCookieSecure.booleanValue() == true ) { CKSecure=1; } 
	if (EnableOverflow.booleanValue() == true ) { OvfEnabled=1; } 
	if (UsingDatabase.booleanValue() == true ) { PSTStore=1; } 

	// Convert the Integers to Longs.  Numerics can only
	// be stored in the sample buffer via longs.

    MaxAge = SessionCookieMaxAge.intValue();
    TimeOut = SessionInvalidationTime.longValue();
    ConnSize = ConnectionSize.intValue();
    TabSize = InMemorySize.intValue();
    
    // We actually were able to get the sample.  Set this variable
    // so that the sample is actually reported.
    
    SampleIsValid = true;
    
    }
   catch (InvocationTargetException _Ex)
    {
   	
    // Exceptions raised inside an invoked method arrive here wrapped, so the underlying exception
    // is logged rather than the wrapper. A wrapped SessionContextRegistryException makes
    // construction fail. Otherwise the sample stays invalid and the constructor returns normally.
    if (_Ex.getTargetException() != null
     && _Ex.getTargetException().getClass().getName().equals("com.ibm.servlet.personalization.sessiontracking.SessionContextRegistryException"))
     {
     if (Collector.LoggingEnabledExceptions)
       {
       Collector.writeToLog("com.ibm.servlet.personalization.sessiontracking.SessionContextRegistryException thrown collecting HTTPSessMgrConfig sample");
       }
     throw new SamplesUnavailable();
     }
    if (Collector.LoggingEnabledExceptions)
	     {
	     Collector.writeToLog( "HTTPSessMgrConfig.constructor unable to get static configuration data.  Exception thrown: " + Collector.getStringForObject( _Ex.getTargetException() ) );
	     _Ex.getTargetException().printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
	     }
    }
  catch (Exception _Ex)
   {
   // The exception is matched by name because its class is reached only through reflection. Only
   // this exception makes construction fail. Any other leaves an object whose sample is never
   // returned.
   if (_Ex.getClass().getName().equals("com.ibm.servlet.personalization.sessiontracking.SessionContextRegistryException"))
    {
    if (Collector.LoggingEnabledExceptions) 
      {
      Collector.writeToLog("com.ibm.servlet.personalization.sessiontracking.SessionContextRegistryException thrown collecting HTTPSessMgrConfig sample");
      }
    throw new SamplesUnavailable();
    }
    
   // This uses LoggingEnabled, a different switch from the LoggingEnabledExceptions check above.
   if (Collector.LoggingEnabled)
    {
    Collector.writeToLog( "HTTPSessMgrConfig.constructor unable to get static configuration data.  Exception thrown: " + Collector.getStringForObject( _Ex ) );
    _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
    }
   }
 }
 else
  {
  // Without both classes, construction fails outright.
  throw new SamplesUnavailable();
  }
}
        
/**
Routine to build the sample from its various components.
**/
        
protected void buildSample( )
   throws java.io.IOException
    {
		
	// Start with the elements that don't matter what their values are.
	    
    defineNumericField( 833, BackgroundThread.getCurrentProcessId( )     );
    // Numeric fields are always written, with each flag as 0 or 1.
    defineNumericField( 980,       Enabled ); 
    defineNumericField( 982,      URLEnabled); 
    defineNumericField( 983,      PTCEnabled); 
    defineNumericField( 984,      CKDEnabled); 
    defineNumericField( 988,     MaxAge);
    defineNumericField( 990,     CKSecure);
    defineNumericField( 991,TimeOut);
    defineNumericField( 992,    ConnSize);
    defineNumericField( 993,  OvfEnabled);
    defineNumericField( 994,  PSTStore);
    defineNumericField( 997,  TabSize);
    
    // A string field is written only when it is non-null and non-empty. Otherwise it is left out
    // of the sample.
    if (Name != null && Name.length() > 0)
     {
     defineStringField( 981,     Name);
     }
    if (CookieName != null && CookieName.length() > 0)
     {
     defineStringField( 985,    CookieName);
     }
    if (CookieComment != null && CookieComment.length() > 0)
     {
     defineStringField( 986, CookieComment);
     }
    if (CookieDomain != null && CookieDomain.length() > 0)
     {
    defineStringField( 987,  CookieDomain);
    }
    if (CookiePath != null && CookiePath.length() > 0)
      {
    defineStringField( 989,    CookiePath);
      }
    if (CMGRName != null && CMGRName.length() > 0)
      {
    defineStringField( 995,    CMGRName);
      }
    if (DBTBName != null && DBTBName.length() > 0)
      {
    defineStringField( 996,    DBTBName);
      }
  }      

public int getSampleType()
  {
  return 47;
  }
  
  
protected boolean isValid()
{
return SampleIsValid;
}

public void returnSamples
  ( 
     CollectedDataHandler _Handler,
      int                 _IntervalTime,
      Request             _Request
  ) 
  throws SampleCollectionInterrupted
  {
  // This hands over the values captured at construction. Nothing is re-read for each interval.
  if (SampleIsValid) {
  	  _Handler.handleSamples(this);
    }
  }

}
