package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class SetMonitorAccessCollectionRequest extends Request implements DataKeys {

    protected SetMonitorAccessCollectionRequest() {
    }

    protected int getLevel() {
        return (int) getNumericValue(1320);
    }

    protected int getMinCost() {
        return (int) getNumericValue(1321);
    }

    /**
     * Get the RequestType that identifies what type of Request this
     * TransportableData represents
     *
     * @return the RequestType value
     */
    public int getRequestType() {
        return 20;
    }

    /**
     * Create a new SetMonitorAccessCollectionRequest and populate it with data
     * read from the given input stream.
     *
     * @param _InputStream   source of input data
     * @return         the SetMonitorAccessCollectionRequest object
     *
     * @exception IOException thrown if an I/O error occurs
     *
     */
    public static TransportableData build(EncodedDataInputStream _InputStream)
        throws IOException {
        SetMonitorAccessCollectionRequest Data =
            new SetMonitorAccessCollectionRequest();
        Data.buildData(_InputStream);
        return Data;
    }

}
