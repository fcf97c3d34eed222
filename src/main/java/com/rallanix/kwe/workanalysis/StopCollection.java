/*
 * Request of type 4 that build reads from the encoded input stream.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class StopCollection extends Request {
    /**
     * Empty body, so this request sets no values of its own here.
     */
    protected void buildRequest () throws IOException {

    }

    public int getRequestType() { return 4; }

    static public TransportableData build(EncodedDataInputStream _InputStream) throws IOException {
        StopCollection data  = new StopCollection();
        data.buildData(_InputStream);
        return data;
    }

}
