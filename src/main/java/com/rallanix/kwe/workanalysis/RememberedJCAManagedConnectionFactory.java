package com.rallanix.kwe.workanalysis;

/**
 * The RememberedJCAManagedConnectionFactory class represents a JCA
 * ManagedConnectionFactory under observation by KWE. One such RememberedJCAManagedConnectionFactory
 * object is created for each JCA ManagedConnectionFactory under observation.
 */

public class RememberedJCAManagedConnectionFactory
{

    private RememberedJDBCProvider remJdbcProvider;  // RememberedJDBCProvider this ManagedConnectionFactory connects to

    private String strManConnFactoryDisplayName;  // Display name of this ManagedConnectionFactory
    
    private int nSucceededConnectionCount;
    private int nFailedConnectionCount;

    /**
     * The display name is the class name of mcf without its package, e.g. "com.x.MyMCF" gives
     * "MyMCF". A null mcf gives "".
     */
    public RememberedJCAManagedConnectionFactory(Object mcf)
    {
        try
        {
            String strManConnFactName;
            if (mcf == null)
            {
                strManConnFactName = "";
            }
            else
            {
                // Strip extraneous pieces out of ManagedConnection factory name

                strManConnFactName = mcf.getClass().getName();
            }

            setManConnFactoryDisplayName(makeManConnFactoryDisplayName(strManConnFactName));
        }
        catch (Exception ex)
        {
            // If anything here throws, the display name field stays null, and the log line below
            // prints "null".
            if (Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Exception accessing ManagedConnectionFactory: " + ex.getMessage());
            }
        }

        if (Collector.LoggingEnabled)
        {
            String DebugMessage = "JCA ManagedConnectionFactory "
            + strManConnFactoryDisplayName + " in use";
            Collector.writeToLog(DebugMessage);
        }
    }

    public RememberedJDBCProvider getRememberedJDBCProvider()
    {
        return remJdbcProvider;
    }

    /**
     * Replaces any earlier provider. Null is accepted and only logged.
     */
    public void setRememberedJDBCProvider(RememberedJDBCProvider _remJdbcProvider)
    {
        remJdbcProvider = _remJdbcProvider;

        if (_remJdbcProvider == null)
        {
            if (Collector.LoggingEnabled)
            {
                Collector.writeToLog("RememberedJCAManagedConnectionFactory setting RememberedJDBCProvider to null");
            }
        }
        else
        {
            if (Collector.LoggingEnabled)
            {
                Collector.writeToLog("RememberedJCAManagedConnectionFactory setting RememberedJDBCProvider " +
                                     _remJdbcProvider.getFullName() + 
                                     " in RememberedJCAManagedConnectionFactory");
            }
        }
    }

    public String getManConnFactoryDisplayName()
    {
        return strManConnFactoryDisplayName;
    }

    public void setManConnFactoryDisplayName(String strManConnFactoryDisplay)
    {
        strManConnFactoryDisplayName = strManConnFactoryDisplay;
        if (Collector.LoggingEnabled)
        {
            Collector.writeToLog("ManagedConnectionFactory major name: " + strManConnFactoryDisplayName);
        }
    }

    /*
     * routine to find the major name of the ManagedConnectionFactory
     * 
     * The ManagedConnectionFactory name may contain the package portion of the class
     * name.  If a "." is present in the given name, keep only the part after the last one.
     */

    public String makeManConnFactoryDisplayName(String strFullText)
    {
        // Null or empty text is returned unchanged. Text with no dot, or ending in a dot, is
        // returned whole, e.g. "a.b." stays "a.b.". Otherwise only the text after the last dot is
        // kept, so "a.b.C" gives "C".
        int ixLastFileSep;
        String strDisplayName;

        if ((strFullText == null) || (strFullText.length() == 0))
        {
            strDisplayName = strFullText; // back up plan
        }
        else
        {
         // A trailing dot would leave nothing after it, so the whole text is kept rather than
         // returning "".
         ixLastFileSep = strFullText.lastIndexOf(".");

        //
        //       Find the position of the last . in the ManagedConnectionFactory name
        //

        if ((ixLastFileSep == -1) || (ixLastFileSep + 1 == strFullText.length()))
        {
            strDisplayName = strFullText; // back up plan
        } 
        else 
        {
            strDisplayName = strFullText.substring(ixLastFileSep + 1);
        }
            
        }
        return strDisplayName;
    }
    

    /**
     * Increments hold the object lock so that concurrent increments are not lost.
     */
    public synchronized void incrementSucceededConnectionCount()
    {
        nSucceededConnectionCount++;
    }
    
    public void clearSucceededConnectionCount()
    {
        nSucceededConnectionCount = 0;
    }

    public int getSucceededConnectionCount()
    {
        return nSucceededConnectionCount;
    }

    public synchronized void incrementFailedConnectionCount()
    {
        nFailedConnectionCount++;
    }
    
    public void clearFailedConnectionCount()
    {
        nFailedConnectionCount = 0;
    }
    
    public int getFailedConnectionCount()
    {
        return nFailedConnectionCount;
    }
    
    public String toString()
    {
        return strManConnFactoryDisplayName;
    }
    

}
