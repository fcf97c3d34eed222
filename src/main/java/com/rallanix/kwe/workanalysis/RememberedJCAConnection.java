package com.rallanix.kwe.workanalysis;

import java.lang.reflect.Method;

/**
 * RememberedJCAConnection is used to keep record of a logical JCA connection.
 * It associates the connection with the RememberedJCAConnectionFactory that
 * was used to obtain it. The user name, product name and product version are
 * acquired from the connection's metadata object when a RememberedJCAConnection
 * instance is constructed.
 * <p>
 * RememberedJCAConnection maintains delay naming rules to be used to name
 * operations on the connection (such as getConnection and close). The naming
 * rules are built from the data available when the connection is acquired,
 * but can be rebuilt as needed.
 */
public class RememberedJCAConnection
{
	private RememberedJCAConnectionFactory remConnFactory;	
	private String strUserName;
	private String strEISProductName;
	private String strEISProductVersion;
	private String strConnFactoryDisplayName;

	// JCA delay naming data that can be applied to values assigned
	// when this class instance is being constructed
	private String strJCAObjectID;	

	// JCA delay naming rules that will be built from data stored for a class
	// instance.  These can be rebuilt allowing adjustments to be made to
	// minor name contents.
	private String strDelayJcaConnectionMajorName;
	private String strDelayJcaCciConnectMinorName;
	private String strDelayJcaCciCloseMinorName;
	private String strDelayJcaCciLocalTransBeginMinorName;
	private String strDelayJcaCciLocalTransCommitMinorName;
	private String strDelayJcaCciLocalTransRollbackMinorName;
    private String strDelayJcaCciInteractionExecuteMinorName;

	// flags controlling what is put in the minor names
	private boolean bDelayMinorNameAppendUserName;
	private boolean bDelayMinorNameAppendProductName;
	private boolean bDelayMinorNameAppendProductNameVersion;
	private boolean bDelayMinorNameAppendAdapterName;
	private boolean bDelayMinorNameAppendAdapterNameVersion;
	private boolean bDelayMinorNameAppendJCAObjectID;
	
	// minor name separator if more then one item is to be included
	private String strMinorNameSeparator;

    private int nLocalTransactionBeginCount = 0;
    private int nLocalTransactionCommitCount = 0;
    private int nLocalTransactionRollbackCount = 0;
    private int nInteractionExecuteCount = 0;

	/**
	 * RememberedJCAConnection constructor takes parameters for the connection
	 * factory and JCA connection, and gets the data items needed from the
	 * connection spec and connection metadata objects.  This data is stored
	 * to build the delay names for the connection.
	 */
	public RememberedJCAConnection(Object connFactory, Object conn, Object connSpec, RememberedJCAConnectionFactory remConnFact)
	{
		// define flags and separator for the naming logic.  These are
		// checked by the routines that build the JCA delay naming fields
		bDelayMinorNameAppendUserName = true;
		bDelayMinorNameAppendProductName = false;
		bDelayMinorNameAppendProductNameVersion = true;
		bDelayMinorNameAppendAdapterName = false;
		bDelayMinorNameAppendAdapterNameVersion = false;
		bDelayMinorNameAppendJCAObjectID = false;
		strMinorNameSeparator = ",";

		// set to empty strings now so if an exception occurs before
		// they are set they can still be used to build the naming 
		// values to be used for data collector delay reporting
		strEISProductName = "";	
		strEISProductVersion = "";
		strUserName = "";

		// the JCA object ID is not acquired
		strJCAObjectID = "";

		// set to empty strings until the names are built
		strDelayJcaConnectionMajorName = "";	
		strDelayJcaCciConnectMinorName = "";
		strDelayJcaCciCloseMinorName = "";

		strDelayJcaCciLocalTransBeginMinorName = "";
		strDelayJcaCciLocalTransCommitMinorName = "";
		strDelayJcaCciLocalTransRollbackMinorName = "";
		
		strDelayJcaCciInteractionExecuteMinorName = "";
		
		// get the single instance of the Collector, this ensures the Collector
		// is loaded and instantiated before it is used below
		Collector.getCollector();

		remConnFactory = remConnFact;
		
		// acquire connection factory data
		if (remConnFactory != null)
		{
			strConnFactoryDisplayName = remConnFactory.getConnFactoryDisplayName();
			// The factory's own display name wins. The WSConnectionSpec catalog is tried only when
			// that name is null or empty. With no factory at all, the display name stays null and
			// the major name becomes "".
			if ((strConnFactoryDisplayName == null) || (strConnFactoryDisplayName.length()==0))
			{
				if (connSpec!=null)
				{
					try
					{
					    Class ClassConnSpec = connSpec.getClass();
					    if (ClassConnSpec != null)
						{
							if (Collector.LoggingEnabled)
								Collector.writeToLog("Class implementing ConnectionSpec is " + ClassConnSpec.getName());
							// The interface is matched by name and its method is called through
							// reflection, so this class has no compile-time link to the WebSphere
							// class.
							if (Collector.implementsInterface(ClassConnSpec, "com.ibm.websphere.rsadapter.WSConnectionSpec"))
							{
							    Method getCatalogNameMethod = ClassConnSpec.getMethod("getCatalog",null);
							    if (getCatalogNameMethod != null)
							    	strConnFactoryDisplayName = (String) getCatalogNameMethod.invoke(connSpec);
							    // If the catalog is null or empty, the display name keeps that
							    // value and the major name ends up "".
							    if ((strConnFactoryDisplayName!=null) && (strConnFactoryDisplayName.length() > 0))
							    {
							    	if (Collector.LoggingEnabled)
									    Collector.writeToLog("Using WSConnectionSpec catalog name " + strConnFactoryDisplayName +
							    		                     " for ConnectionFactory display name");
							    }
							}
				        }
					}
					catch (Exception Ex)
					{
						if (Collector.LoggingEnabledExceptions)
						{
							Collector.writeToLog("RememberedJcaConnection exception acquiring catalog name");
							Collector.writeToLog(Collector.getStringForObject(Ex));
						}
					}						 
				}	                                                 
			}
		}	

		// acquire connection metadata
		if (conn == null)
		{
			// With a null connection, user, product and version stay "". The minor names are then
			// built from those empty values.
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Unexpected null Connection encountered for " + strConnFactoryDisplayName);
		}
		else
		{
			try
			{
			    Class ClassConn = conn.getClass();
			    if (ClassConn != null)
				{
				    if (Collector.LoggingEnabled)
						Collector.writeToLog("Class implementing Connection is " + ClassConn.getName());
					Object connMetaData = null;
				    // This works for any connection class that exposes a public no-argument
				    // getMetaData.
				    Method getMetaDataMethod = ClassConn.getMethod("getMetaData",null);
				    if (getMetaDataMethod != null)
						connMetaData = getMetaDataMethod.invoke(conn);
					if (connMetaData != null)
					{
					    Class ClassConnMetaData = connMetaData.getClass();
					    if (ClassConnMetaData != null)
					    {
						    if (Collector.LoggingEnabled)
						      Collector.writeToLog("Class implementing ConnectionMetaData is " + ClassConnMetaData.getName());
					    	// All three methods are looked up before any is invoked. If one is
					    	// missing, all three values stay "".
					    	Method getEISProductNameMethod = ClassConnMetaData.getMethod("getEISProductName", null);
					    	Method getEISProductVersionMethod = ClassConnMetaData.getMethod("getEISProductVersion", null);
					    	Method getUserNameMethod = ClassConnMetaData.getMethod("getUserName", null);
					    	// Values are assigned in order. If a later invoke throws, the earlier
					    	// values are kept and the rest stay "".
					    	strEISProductName = (String) getEISProductNameMethod.invoke(connMetaData);
					    	strEISProductVersion = (String) getEISProductVersionMethod.invoke(connMetaData);
					    	strUserName = (String) getUserNameMethod.invoke(connMetaData);
					    	if (Collector.LoggingEnabled)
					    	{
						    	Collector.writeToLog( "User " + strUserName + " connecting to " + strEISProductName +
						    			              "  " + strEISProductVersion + " via " + strConnFactoryDisplayName);
						    }
					    }
					}
				}
			}
			catch (Exception Ex)
			{
				if (Collector.LoggingEnabledExceptions)
				{
					Collector.writeToLog("RememberedJcaConnection exception processing ConnectionMetaData");
					Collector.writeToLog(Collector.getStringForObject(Ex));
				}
			}
		}

		// copy data to naming variables and build names
		setJcaDelayMajorName(); 
		setJcaDelayMinorNames(); 
	}

	/**
	 * setJcaDelayMajorName makes the major name for the delay data collector
	 * use the connection factory display name, or an empty string if there
	 * is none.
	 */
	public void setJcaDelayMajorName()
	{
		// The major name is never null. It is "" when there is no display name.
		if ((strConnFactoryDisplayName == null) || (strConnFactoryDisplayName.length()<=0))
			strDelayJcaConnectionMajorName = "";
		else
			strDelayJcaConnectionMajorName = strConnFactoryDisplayName;  
	}

	/**
	 * setJcaDelayMinorNames makes a minor name for the delay data collector
	 * to use based on data for the JCAConnection that was passed in to the
	 * constructor and rules in effect at the time the names are created. 
	 */
	public void setJcaDelayMinorNames()
	{
	    // Builds the suffix shared by all six minor names. Each enabled item is added with a
	    // leading separator. For example, with the default flags, user "bob", product "DB2" and
	    // version "9.1", the suffix is ",bob,DB2 9.1" and the connect name becomes
	    // "getConnection,bob,DB2 9.1". A null user, product or version shows up as the text
	    // "null".
	    StringBuffer strBufAppends = new StringBuffer(); 
		String strAppendPart;

		if (bDelayMinorNameAppendUserName )
		{
        	strBufAppends.append(strMinorNameSeparator);
        	strBufAppends.append(strUserName);
		}
		
		if (bDelayMinorNameAppendProductName)
		{
			strBufAppends.append(strMinorNameSeparator);
			strBufAppends.append(strEISProductName);
		}

		if (bDelayMinorNameAppendProductNameVersion)
		{
			strBufAppends.append(strMinorNameSeparator);
			strBufAppends.append(strEISProductName + " " + strEISProductVersion);
		}

		// resource adapter name and version are optional parts of the delay name
		if (remConnFactory != null)
		{
			if (bDelayMinorNameAppendAdapterName)
			{
				strBufAppends.append(strMinorNameSeparator);
				strBufAppends.append(remConnFactory.getResourceAdapterName());
			}

			if (bDelayMinorNameAppendAdapterNameVersion)
			{
				// The adapter version is joined with a space and no separator, so it reads as part
				// of the item before it. It is appended even when the adapter name flag is off.
				strBufAppends.append(" " + remConnFactory.getResourceAdapterVersion());
			}
		}

		if (bDelayMinorNameAppendJCAObjectID)
		{
			// The object ID is appended directly, with no separator.
			strBufAppends.append(strJCAObjectID);
		}
		
		strAppendPart = strBufAppends.toString();

		// With the constructor's default flags this branch is never taken, because the user and
		// product-version items always add a separator. It runs only after the flags are changed
		// so that nothing is appended.
		if (strAppendPart.length()==0)
		{
		    strDelayJcaCciConnectMinorName = "getConnection";
		    strDelayJcaCciCloseMinorName = "close";
		    strDelayJcaCciLocalTransBeginMinorName = "begin";
		    strDelayJcaCciLocalTransCommitMinorName = "commit";
		    strDelayJcaCciLocalTransRollbackMinorName = "rollback";
		    strDelayJcaCciInteractionExecuteMinorName = "execute";
		}
		else
		{
		    strDelayJcaCciConnectMinorName = "getConnection" + strAppendPart;
		    strDelayJcaCciCloseMinorName = "close" + strAppendPart;
		    strDelayJcaCciLocalTransBeginMinorName = "begin" + strAppendPart;
		    strDelayJcaCciLocalTransCommitMinorName = "commit" + strAppendPart;
		    strDelayJcaCciLocalTransRollbackMinorName = "rollback" + strAppendPart;
		    strDelayJcaCciInteractionExecuteMinorName = "execute" + strAppendPart;
		}
	}
	
	/**
	 * getConnFactoryDisplayName returns the display name of the connection
	 * factory used to obtain this connection.
	 */
	public String getConnFactoryDisplayName()
	{
		return strConnFactoryDisplayName;
	}

	public String getUserName()
	{
		return strUserName;
	}

	public String getProductName()
	{
		return strEISProductName;
	}

	public String getProductVersion()
	{
		return strEISProductVersion;
	}

	public String getJcaDelayMajorName()
	{
		return strDelayJcaConnectionMajorName;
	}
	
	/**
	 * getJcaDelayMinorName gets the appropriate minor name depending
	 * on the type of data collector JCA delay for which a minor name
	 * should be returned.
	 */
	public String getJcaDelayMinorName(int nDelayType)
	{
		// Delay types 50 to 55 select connect, close, execute, begin, commit and rollback. Any
		// other value gives "".
		String strDelayMinorName;
		switch (nDelayType) 
		{
		case 51 :
			strDelayMinorName = strDelayJcaCciCloseMinorName;
			break;
		case 50 :
			strDelayMinorName = strDelayJcaCciConnectMinorName;
			break;
		case 52 :
			strDelayMinorName = strDelayJcaCciInteractionExecuteMinorName;            
		    break;
		case 53 :
			strDelayMinorName = strDelayJcaCciLocalTransBeginMinorName;
			break;
		case 54 :
			strDelayMinorName = strDelayJcaCciLocalTransCommitMinorName;
			break;
		case 55 :
			strDelayMinorName = strDelayJcaCciLocalTransRollbackMinorName;
			break;
		default:
			strDelayMinorName = "";
		}
		return strDelayMinorName;
	}
	
    /**
     * incrementInteractionExecuteCount increments the count of InteractionExecute.
     */
    public synchronized void incrementInteractionExecuteCount()
    {
    	nInteractionExecuteCount++;
    }
 
    /**
     * clearInteractionExecuteCount sets the count of interaction execute to 0.
     */
    public void clearInteractionExecuteCount()
    {
    	nInteractionExecuteCount = 0;
    }
    
    /**
     * getInteractionExecuteCount returns the current count of interaction execute.
     */
    public int getInteractionExecuteCount()
    {
    	return nInteractionExecuteCount;
    }
	
	/**
	 * incrementLocalTransactionBeginCount increments the count of local transactions begun.
	 */
	public synchronized void incrementLocalTransactionBeginCount()
	{
		nLocalTransactionBeginCount++;
	}

	/**
	 * clearLocalTransactionBeginCount sets the count of local transactions begun to 0.
	 */
	public void clearLocalTransactionBeginCount()
	{
		nLocalTransactionBeginCount = 0;
	}

	/**
	 * getLocalTransactionBeginCount returns the current count of local transactions begun.
	 */
	public int getLocalTransactionBeginCount()
	{
		return nLocalTransactionBeginCount;
	}

	/**
	 * incrementLocalTransactionCommitCount increments the count of local transactions committed.
	 */
	public synchronized void incrementLocalTransactionCommitCount()
	{
		nLocalTransactionCommitCount++;
	}

	/**
	 * clearLocalTransactionCommitCount sets the count of local transactions committed to 0.
	 */
	public void clearLocalTransactionCommitCount()
	{
		nLocalTransactionCommitCount = 0;
	}

	/**
	 * getLocalTransactionCommitCount returns the current count of local transactions committed.
	 */
	public int getLocalTransactionCommitCount()
	{
		return nLocalTransactionCommitCount;
	}

	/**
	 * incrementLocalTransactionRollbackCount increments the count of local transactions rolled back.
	 */
	public synchronized void incrementLocalTransactionRollbackCount()
	{
		nLocalTransactionRollbackCount++;
	}

	/**
	 * clearLocalTransactionRollbackCount sets the count of local transactions rolled back to 0.
	 */
	public void clearLocalTransactionRollbackCount()
	{
		nLocalTransactionRollbackCount = 0;
	}

	/**
	 * getLocalTransactionRollbackCount returns the current count of local transactions rolled back.
	 */
	public int getLocalTransactionRollbackCount()
	{
		return nLocalTransactionRollbackCount;
	}

    /**
     * toString returns the delay major name for this object.
     */
    public String toString()
    {
    	// Returns "" rather than null when there is no display name.
    	return strDelayJcaConnectionMajorName;
    }
}
