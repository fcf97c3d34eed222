/*
 * Builds the record KWE keeps for one observed JCA ManagedConnection: the constructor takes the
 * owning factory's display name, then calls getMetaData and getEISProductName,
 * getEISProductVersion and getUserName on the connection through reflection. From those values it
 * builds one major name and seven minor names, which serve as delay labels. getJcaDelayMinorName
 * maps numeric delay type codes 56 to 62 onto the minor names. Synchronized counters track
 * getXAResource calls and local transaction begin, commit and rollback calls. All names are fixed
 * when the constructor ends; if the source fields change later, setJcaDelayMajorName and
 * setJcaDelayMinorNames must be called again to rebuild them.
 */
package com.rallanix.kwe.workanalysis;

import java.lang.reflect.Method;

/**
 * The RememberedJCAManagedConnection class represents a JCA
 * ManagedConnection under observation by KWE. One such RememberedJCAManagedConnection
 * object is created for each JCA ManagedConnection under observation.
 */

public class RememberedJCAManagedConnection
{
    /**
     * Copied from the owning factory and left empty when no factory is given; it also becomes the
     * major name and the toString value.
     */
    private String strManConnFactoryDisplayName;
    /**
     * These four start as empty strings and are replaced only by the reflective metadata calls,
     * whose results may be null.
     */
    private String strUserName;
    private String strEISProductName;
    private String strEISProductVersion;
    private String strJCAObjectID;

    /**
     * Major name and minor names below are derived fields; only setJcaDelayMajorName and
     * setJcaDelayMinorNames assign them after the constructor's initial empty values.
     */
    private String strDelayJcaConnectionMajorName;
    private String strDelayJcaSpiXAResourceMinorName;
    private String strDelayJcaSpiConnectMinorName;
    private String strDelayJcaSpiCleanupMinorName;
    private String strDelayJcaSpiDestroyMinorName;
    private String strDelayJcaSpiLocalTransBeginMinorName;
    private String strDelayJcaSpiLocalTransCommitMinorName;
    private String strDelayJcaSpiLocalTransRollbackMinorName;
    /**
     * Flags choosing which parts setJcaDelayMinorNames appends; the constructor turns on the user
     * name and the product name with version, and turns off the product name alone and the object
     * ID.
     */
    private boolean bDelayMinorNameAppendUserName;
    private boolean bDelayMinorNameAppendProductName;
    private boolean bDelayMinorNameAppendProductNameVersion;
    private boolean bDelayMinorNameAppendJCAObjectID;
    /**
     * Written before the user name, product name and product name/version parts, but not before
     * the object ID.
     */
    private String strMinorNameSeparator;

    private RememberedJCAManagedConnectionFactory remManConnFactory;  // factory that owns this ManagedConnection

    /**
     * Counters start at zero and change only through the synchronized increment and clear methods
     * below.
     */
    private int nLocalTransactionBeginCount = 0;
    private int nLocalTransactionCommitCount = 0;
    private int nLocalTransactionRollbackCount = 0;
    private int nGetXAResourceCount = 0;
    
    /**
     * The step order matters: the factory name must be known before the major name is built, and
     * the metadata must be read before the minor names are built. Only manConn and remManConnFact
     * are read here.
     */
    public RememberedJCAManagedConnection(Object manConnFactory, Object manConn , Object connReqInfo
                                          ,  RememberedJCAManagedConnectionFactory remManConnFact)
    {
        bDelayMinorNameAppendUserName = true;
        bDelayMinorNameAppendProductName = false;
        bDelayMinorNameAppendProductNameVersion = true;
        bDelayMinorNameAppendJCAObjectID = false;
        strMinorNameSeparator = ",";
        
        strJCAObjectID = "";
        strUserName = "";
        strEISProductName = "";
        strEISProductVersion = "";
        strManConnFactoryDisplayName = "";
        strDelayJcaConnectionMajorName = "";
        strDelayJcaSpiXAResourceMinorName = "";
        strDelayJcaSpiConnectMinorName = "";
        strDelayJcaSpiCleanupMinorName = "";
        strDelayJcaSpiDestroyMinorName = "";
        strDelayJcaSpiLocalTransBeginMinorName = "";
        strDelayJcaSpiLocalTransCommitMinorName = "";
        strDelayJcaSpiLocalTransRollbackMinorName = "";
        Collector.getCollector();

        // access remembered ManagedConnectionFactory

        remManConnFactory = remManConnFact;
        // With a null factory the display name stays empty, so the major name becomes "" too.
        if (remManConnFactory != null)
        {
            strManConnFactoryDisplayName = remManConnFactory.getManConnFactoryDisplayName();
        }

        // Set up information from ConnectionMetaData

        if (manConn == null)
        {
            if (Collector.LoggingEnabled)
            {
                Collector.writeToLog("Unexpected null ManagedConnection encountered for "
                                     + strManConnFactoryDisplayName);
            }
        }
        else
        {
            // get ConnectionMetaData for the ManagedConnection

            try
            {
                // Get ManagedConnection class name
                Class manConnClass = manConn.getClass();
                if (manConnClass != null)
                {
                    if (Collector.LoggingEnabled)
                    {
                        Collector.writeToLog("Class implementing ManagedConnection is " + manConnClass.getName());
                    }
                    // get java.lang.reflect.Method object by name
                    Method getMetaDataMethod = manConnClass.getMethod("getMetaData", null);
                    if (getMetaDataMethod != null)
                    {
                        // Invoke the method named - getMetaData()
                        Object manConnMetaData = getMetaDataMethod.invoke(manConn);
                        if (manConnMetaData != null)
                        {
                            // Now get the Method object for getEISProductName()
                            Class metaDataClass = manConnMetaData.getClass();
                            if (metaDataClass != null)
                            {
                                // get java.lang.reflect.Method object by name
                                Method getProductNameMethod = metaDataClass.getMethod("getEISProductName", null);
                                Method getProductVersionMethod = metaDataClass.getMethod("getEISProductVersion", null);
                                Method getUserNameMethod = metaDataClass.getMethod("getUserName", null);
                                if (getProductNameMethod != null)
                                {
                                    // Invoke the method named - getEISProductName()
                                    strEISProductName = (String) getProductNameMethod.invoke(manConnMetaData);
                                }
                                if (getProductVersionMethod != null)
                                {
                                    // Invoke the method named - getEISProductVersion()
                                    strEISProductVersion = (String) getProductVersionMethod.invoke(manConnMetaData);
                                }
                                if (getProductNameMethod != null)
                                {
                                    // Invoke the method named - getUserName()
                                    strUserName = (String) getUserNameMethod.invoke(manConnMetaData);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                if (Collector.LoggingEnabledExceptions)
                {
                    Collector.writeToLog("RememberedJCAManagedConnection exception acquiring ConnectionMetaData name");
                    Collector.writeToLog(Collector.getStringForObject(ex));
                }
            }
        }
        // Logged whether or not the metadata lookup succeeded, so empty values here show a failed
        // or skipped lookup.
        if (Collector.LoggingEnabled)
        {
            Collector.writeToLog("User " + strUserName + " connecting to " + strEISProductName
                                 + "  " + strEISProductVersion + " via " + strManConnFactoryDisplayName);
        }

        // set delay names and numbers.

        setJcaDelayMajorName();
        setJcaDelayMinorNames();
    }
    
    public void setJcaDelayMajorName()
    {
        // A null or empty display name both give an empty major name; the field is never left
        // null.
        if (strManConnFactoryDisplayName != null && strManConnFactoryDisplayName.length() > 0)
        {
            strDelayJcaConnectionMajorName = strManConnFactoryDisplayName;
        }
        else
        {
            strDelayJcaConnectionMajorName = "";
        }
    }

    /**
     * Sets JCA minor names based on whether information should be appended to the name.
     * 
     */

    public void setJcaDelayMinorNames()
    {
        String strAppendPart;
        // Collects the suffix shared by all seven minor names, in the fixed order user name,
        // product name, product name with version, object ID.
        StringBuffer strBufAppends = new StringBuffer();
        
        if (bDelayMinorNameAppendUserName == true)
        {
            strBufAppends.append(strMinorNameSeparator);
            strBufAppends.append(strUserName);
        }
        
        if (bDelayMinorNameAppendProductName == true)
        {
            strBufAppends.append(strMinorNameSeparator);
            strBufAppends.append(strEISProductName);
        }
        
        if (bDelayMinorNameAppendProductNameVersion == true)
        {
            strBufAppends.append(strMinorNameSeparator);
            // Example: user "app", product "DB" and version "9" with the constructor's flags give
            // the suffix ",app,DB 9", so the begin name becomes "begin,app,DB 9".
            strBufAppends.append(strEISProductName + " " + strEISProductVersion);
        }
        
        if (bDelayMinorNameAppendJCAObjectID == true)
        {
            strBufAppends.append(strJCAObjectID);
        }

        strAppendPart = strBufAppends.toString();

        //
        // if no appends were specified, use minimal name.
        //

        if (strAppendPart.length() == 0)
        {
            strDelayJcaSpiXAResourceMinorName = "getXAResource";
            strDelayJcaSpiConnectMinorName = "createManagedConnection";
            strDelayJcaSpiCleanupMinorName = "cleanup";
            strDelayJcaSpiDestroyMinorName = "destroy";
            strDelayJcaSpiLocalTransBeginMinorName = "begin";
            strDelayJcaSpiLocalTransCommitMinorName = "commit";
            strDelayJcaSpiLocalTransRollbackMinorName = "rollback";
        }
        else   // add appended information to minor names
        {
            strDelayJcaSpiXAResourceMinorName = "getXAResource" + strAppendPart;
            strDelayJcaSpiConnectMinorName = "createManagedConnection" + strAppendPart;
            strDelayJcaSpiCleanupMinorName = "cleanup" + strAppendPart;
            strDelayJcaSpiDestroyMinorName = "destroy" + strAppendPart ;
            strDelayJcaSpiLocalTransBeginMinorName = "begin" + strAppendPart;
            strDelayJcaSpiLocalTransCommitMinorName = "commit" + strAppendPart;
            strDelayJcaSpiLocalTransRollbackMinorName = "rollback" + strAppendPart;
        }
    }

    public String getManConnFactoryDisplayName()
    {
        return strManConnFactoryDisplayName;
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
        return(strDelayJcaConnectionMajorName);
    }

    /**
     * Codes 56 to 59 select getXAResource, createManagedConnection, cleanup and destroy; codes 60
     * to 62 select local transaction begin, commit and rollback. Any other code returns an empty
     * string, not null.
     */
    public String getJcaDelayMinorName(int nDelayType)
    {
        String strDelayMinorName;

        switch (nDelayType)
        {
            case 60:
                strDelayMinorName = strDelayJcaSpiLocalTransBeginMinorName;
                break;
            case 61:
                strDelayMinorName = strDelayJcaSpiLocalTransCommitMinorName;
                break;
            case 62:
                strDelayMinorName = strDelayJcaSpiLocalTransRollbackMinorName;
                break;
            case 56:
                strDelayMinorName = strDelayJcaSpiXAResourceMinorName;
                break;
            case 57:
                strDelayMinorName = strDelayJcaSpiConnectMinorName;
                break;
            case 58:
                strDelayMinorName = strDelayJcaSpiCleanupMinorName;
                break;
            case 59:
                strDelayMinorName = strDelayJcaSpiDestroyMinorName;
                break;
            default:
                strDelayMinorName = "";
                break;
        }
        return strDelayMinorName;
    }
    
    /**
     * Increments and clears hold the object lock so that concurrent callers do not lose updates;
     * the matching getters read the field without taking the lock.
     */
    public synchronized void incrementGetXAResourceCount()
    {
        nGetXAResourceCount++;
    }
    
    public synchronized void clearGetXAResourceCount()
    {
        nGetXAResourceCount = 0;
    }
    
    public int getGetXAResourceCount()
    {
        return nGetXAResourceCount;
    }

    public synchronized void incrementLocalTransactionBeginCount()
    {
        nLocalTransactionBeginCount++;
    }
    
    public synchronized void clearLocalTransactionBeginCount()
    {
        nLocalTransactionBeginCount = 0;
    }
    
    public int getLocalTransactionBeginCount()
    {
        return nLocalTransactionBeginCount;
    }
    
    public synchronized void incrementLocalTransactionCommitCount()
    {
        nLocalTransactionCommitCount++;
    }

    public synchronized void clearLocalTransactionCommitCount()
    {
        nLocalTransactionCommitCount = 0;
    }
    
    public int getLocalTransactionCommitCount()
    {
        return nLocalTransactionCommitCount;
    }

    public synchronized void incrementLocalTransactionRollbackCount()
    {
        nLocalTransactionRollbackCount++;
    }

    public synchronized void clearLocalTransactionRollbackCount()
    {
        nLocalTransactionRollbackCount = 0;
    }
    
    public int getLocalTransactionRollbackCount()
    {
        return nLocalTransactionRollbackCount;
    }
      
    /**
     * Returns the major name, which is the factory display name or an empty string.
     */
    public String toString()
    {
        return strDelayJcaConnectionMajorName;
    }

}
