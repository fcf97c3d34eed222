package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**  Command to start heap data collection
 */
class StartHeapCollection extends Request {
    protected StartHeapCollection() { }

    public int getRequestType() { return 13; }

    /** Type of heap collection to do
     */
    protected byte getHeapCollectionType()
    {
        return (byte) (int) getNumericValue(674);
    }

    /** Class masks to consider when collecting data */
    protected String getClassMasks()
    {
        return getStringValue(675);
    }


    static public TransportableData build(EncodedDataInputStream _InputStream) throws IOException {
        StartHeapCollection Data  = new StartHeapCollection();
        Data.buildData(_InputStream);
        return Data;
    }
}
