/*
 * Represents a decoded request of type 3 whose getters read the collection settings from the
 * numeric and string fields received with it. build() creates an empty instance and fills it from
 * the encoded input stream. buildRequest adds nothing, so all values come from the decoded data.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class InitiateCollection extends Request
{
    public int getType()
    {
        return (int)getNumericValue(12);
    }
    
    public int getCPUSamplingInterval()
    {
        return (int)getNumericValue(16); 
    }
    
    public int getCollectionInterval()
    {
        return (int)getNumericValue(23); 
    }
    
    public String getClassMasks()
    {
        return getStringValue(18);
        
    }
    
    public String getMethodMasks()
    {
        return getStringValue(19);
    }
    
    protected void buildRequest() throws IOException
    {
    }
    
    public int getRequestType()
    {
        return 3;
    }
    
    public static TransportableData build(EncodedDataInputStream _InputStream) throws IOException
    {
        InitiateCollection Data = new InitiateCollection();
        Data.buildData(_InputStream);
        return Data;
    }
}
