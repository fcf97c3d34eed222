/*
 * Request of type 19 that carries two capture percentages, workload and heap; build fills them
 * from the encoded input stream before either getter is called.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class SetWorkloadCapturePercentRequest extends Request implements DataKeys
{
    protected SetWorkloadCapturePercentRequest() { }

    /**
     * Both getters read separate numeric fields, 679 and 680, and narrow each to int.
     */
    protected int getWorkloadCapturePercent() { return (int)getNumericValue(679); }
    protected int getHeapCapturePercent() { return (int)getNumericValue(680); }

    public int getRequestType()
    {
        return 19;
    }

    public static TransportableData build(EncodedDataInputStream _InputStream) throws IOException
    {
        SetWorkloadCapturePercentRequest Data  =
            new SetWorkloadCapturePercentRequest();
        Data.buildData(_InputStream);
        return Data;
    }
}
