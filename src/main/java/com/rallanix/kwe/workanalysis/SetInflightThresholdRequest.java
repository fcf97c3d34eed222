/*
 * Request of type 18 that carries an in-flight threshold; build creates an empty instance and
 * fills its fields from the encoded input stream.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class SetInflightThresholdRequest extends Request implements DataKeys
{
    protected SetInflightThresholdRequest()
    {
    }


    public int getRequestType()
    {
        return 18;
    }

    /**
     * Reads numeric field 678 and narrows it to int, so the value must already be present from
     * buildData.
     */
    protected int getThresholdValue()
    {
        return (int)getNumericValue(678);
    }


    static public TransportableData build(EncodedDataInputStream _InputStream) throws IOException
    {
        SetInflightThresholdRequest Data  = new SetInflightThresholdRequest();
        Data.buildData(_InputStream);
        return Data;
    }
}
