package com.rallanix.kwe.workanalysis;

import javax.resource.spi.ManagedConnection;

/**
 * The RememberedJCASpiLocalTransaction class represents a JCA SPI
 * LocalTransaction under observation by KWE.
 */

public class RememberedJCASpiLocalTransaction
{
    private int nHashCode;
    private String strLocalTransactionDisplayName;  // Display name of this LocalTransaction
    private int nSucceededConnectionCount;

    /**
     * manConn is not read. The identifier comes from this object's own hash code, giving names
     * like "LT: 12345". Two instances can share a display name if their hash codes are equal.
     */
    public RememberedJCASpiLocalTransaction(ManagedConnection manConn)
    {
        try
        {
            //  use this object's hash code as its identifier.
            
            nHashCode = this.hashCode();  
            String strHashCode = Integer.toString(nHashCode);
                
            setLocalTransactionDisplayName(makeLocalTransactionDisplayName(strHashCode));
        }
        catch (Exception ex)
        {
            // On an exception the display name stays null, and "null" is logged below.
            if (Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Exception accessing LocalTransaction: " + ex.getMessage());
            }
        }

        if (Collector.LoggingEnabled)
        {
            String DebugMessage = "JCA LocalTransaction "
            + strLocalTransactionDisplayName + " in use";
            Collector.writeToLog(DebugMessage);
        }
    }

    public String getLocalTransactionDisplayName()
    {
        return strLocalTransactionDisplayName;
    }

    public void setLocalTransactionDisplayName(String strLocalTransactionDisplay)
    {
        strLocalTransactionDisplayName = strLocalTransactionDisplay;
    }


    /*
     * routine to build the LocalTransaction display name by prefixing
     * the given text with "LT: ".
     */

    public String makeLocalTransactionDisplayName(String strNameText)
    {
        String strDisplayName;

        strDisplayName = "LT: " + strNameText;

        return strDisplayName;
    }
    
    public String toString()
    {
        return strLocalTransactionDisplayName;
    }
    

}
