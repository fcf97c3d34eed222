package com.rallanix.kwe.workanalysis;

import java.lang.reflect.Method;

/**
 * RememberedJCAConnectionFactory is used to keep record of a JCA connection factory and
 * the name data that will be used as the major name for the data collector 
 * delays that will be recorded for its connections.
 */
public class RememberedJCAConnectionFactory
{
    private String strJNDILookupName;		
    private String strConnFactoryDisplayName;	
    /**
     * These default to "" so that they stay usable when the factory is null or its metadata cannot
     * be read.
     */
    private String strAdapterName = "";
    private String strAdapterVersion = "";		
    private int nSucceededConnectionCount;
	private int nFailedConnectionCount;
    private RememberedDataSource remDataSource;
    /**
     * Stored as given and may be null. It is not checked against the connection's metadata user.
     */
    private String userName;
	
	// this constructor takes parameters for the connection
	// factory, JNDI look up name and user for a connection.  The
	// resource adapter name and version are read from the factory's
	// metadata object.  The factory display name is set to the last
	// part of the JNDI look up name.
	public RememberedJCAConnectionFactory(Object cf, String strJNDILookup, String username)
	{
		strJNDILookupName = strJNDILookup;
	    // The display name depends only on the lookup name and is set before the metadata lookup,
	    // so a metadata failure cannot leave it unset.
	    setConnFactoryDisplayName(makeConnFactoryDisplayName(strJNDILookupName));
        userName = username;

		if (cf != null)
		{
		    try
		    {
				Class ClassConnFact = cf.getClass();
				if (ClassConnFact != null)
				{
					if (Collector.LoggingEnabled)
						Collector.writeToLog("Class implementing ConnectionFactory is " + ClassConnFact.getName());
					Method getMetaDataMethod = ClassConnFact.getMethod("getMetaData",null);
					if (getMetaDataMethod != null)
					{
						Object raMetaData = getMetaDataMethod.invoke(cf);
				    	if (raMetaData != null)
				    	{
						    Class ClassRAMetaData = raMetaData.getClass();
						    if (ClassRAMetaData != null)
						    {
						    	Method getAdapterNameMethod = ClassRAMetaData.getMethod("getAdapterName", null);
						    	Method getAdapterVersionMethod = ClassRAMetaData.getMethod("getAdapterVersion", null);
						    	// Both methods are looked up before either is invoked. If
						    	// getAdapterVersion is missing, both values stay "". If only the
						    	// version invoke fails, the name is kept and the version stays "".
						    	if (getAdapterNameMethod != null)
						    	{
						    		strAdapterName = (String) getAdapterNameMethod.invoke(raMetaData);
						    		strAdapterVersion = (String) getAdapterVersionMethod.invoke(raMetaData);
						    	}
						    }
				    	}
				    }
				}
		    }  
			catch (Exception ex)
			{
				// Only the exception message is logged. Name and version keep whatever was
				// assigned before the failure.
				if (Collector.LoggingEnabledExceptions)
					Collector.writeToLog("Exception retrieving ConnectionFactory metadata: " + ex.getMessage());
			}
		}
		
		if (Collector.LoggingEnabled)
		{
			String DebugMessage = "JCA ConnectionFactory " +  strConnFactoryDisplayName + " looked up using " + 
				                   strJNDILookupName + " using ResourceAdapter " + strAdapterName + " Version " + 
				                   strAdapterVersion;
			Collector.writeToLog(DebugMessage);
		}
	} 

    /**
	 *  getRememberedDataSource returns the data source associated with this connection factory.
     */
    public RememberedDataSource getRememberedDataSource()
    {
    	return remDataSource;
    }

    /**
	 *  setRememberedDataSource stores the data source associated with this connection factory.
     */
    public void setRememberedDataSource(RememberedDataSource _remDataSource)
    {
    	remDataSource = _remDataSource;
		// Null is accepted and removes the association. It is only logged differently.
		if (_remDataSource == null)
		{
			if (Collector.LoggingEnabled)
			{
				Collector.writeToLog("RememberedJCAConnectionFactory setting RememberedDataSource to null");
			}
		}
		else
		{
			if (Collector.LoggingEnabled)
			{
				Collector.writeToLog("RememberedJCAConnectionFactory setting RememberedDataSource " +
						             _remDataSource.getFullName() );
			}
		}
    } 

    /**
     * getResourceAdapterName returns the adapter name from the connection factory.
     */
    public String getResourceAdapterName()
    {
        return strAdapterName;
    }

    /**
     * getResourceAdapterVersion returns the adapter version from the connection factory.
     */
    public String getResourceAdapterVersion()
    {
        return strAdapterVersion;
    }

    /**
     * getJNDILookupName returns the JNDI look up name for this connection factory.
     */
    public String getJNDILookupName()
    {
    	return strJNDILookupName;	
    }

    /**
     * setJNDILookupName sets the JNDI look up name for this connection factory.
     */
    public void setJNDILookupName(String strJNDILookup)
    {
    	strJNDILookupName = strJNDILookup;	
    }
 
    /**
     * getConnFactoryDisplayName returns the displayable version of the name of
     * the connection factory to be used to display data for this connection.
     */
    public String getConnFactoryDisplayName()
    {
    	return strConnFactoryDisplayName;	
    }

    /**
     * setConnFactoryDisplayName sets the displayable version of the name of
     * the connection factory to be used to display data for this connection.
     */
    public void setConnFactoryDisplayName(String strConnFactoryDisplay)
    {
        strConnFactoryDisplayName = strConnFactoryDisplay;	
    }

    /**
     * makeConnFactoryDisplayName takes an input string and returns the part after
     * the last "/" separator, or the whole string if there is no such part.
     */
    public String makeConnFactoryDisplayName(String strFullText)
    {
        // Null returns null and "" returns "", so the display name can be null.
        if (strFullText==null || strFullText.length()==0)
        {
        	return strFullText;	
        }
        else
        {
            int ixLastFileSep = strFullText.lastIndexOf("/");
        	String strDisplayName;
            // A string with no "/" or ending in "/" is returned whole. For example,
            // "java:comp/env/eis/MyCF" gives "MyCF", while "eis/cf/" stays "eis/cf/".
            if (ixLastFileSep==-1 || (ixLastFileSep+1)==strFullText.length())
            	strDisplayName = strFullText;
            else
            	strDisplayName = strFullText.substring(ixLastFileSep+1);
            return strDisplayName;
        }
    }

    /**
     * getUserName gets the name of the user for which the connection is acquired.
     */
    public String getUserName()
    {
    	return userName;
    }

    /**
     * setUserName sets the name of the user for which the connection is acquired.
     */
    public void setUserName(String username)
    {
    	userName = username;
    }

    /**
     * incrementSucceededConnectionCount increments the count of successful connections.
     */
    public synchronized void incrementSucceededConnectionCount()
    {
        nSucceededConnectionCount++;
    }

    /**
     * clearSucceededConnectionCount sets the count of successful connections to 0.
     */
    public void clearSucceededConnectionCount()
    {
        nSucceededConnectionCount = 0;
    }

    /**
     * getSucceededConnectionCount returns the current count of successful connections.
     */
    public int getSucceededConnectionCount()
    {
        return nSucceededConnectionCount;
    }

    /**
     * incrementFailedConnectionCount increments the count of failed connections.
     */
    public synchronized void incrementFailedConnectionCount()
    {
    	nFailedConnectionCount++;
    }

    /**
     * clearFailedConnectionCount sets the count of failed connections to 0.
     */
    public void clearFailedConnectionCount()
    {
    	nFailedConnectionCount = 0;
    }
 
    /**
     * getFailedConnectionCount returns the current count of failed connections.
     */
    public int getFailedConnectionCount()
    {
    	return nFailedConnectionCount;
    }
  
  /**
     * toString returns the connection factory display name for this object.
     */
    public String toString()
    {
    	// Returns null when the lookup name was null.
    	return strConnFactoryDisplayName;
    }
}
