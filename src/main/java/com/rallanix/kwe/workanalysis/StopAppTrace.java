/*
 * Request of type 10 with no getters of its own; build only fills the inherited fields from the
 * stream.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class StopAppTrace extends Request {

    public int getRequestType() { return 10; }


    static public TransportableData build(EncodedDataInputStream _InputStream) throws IOException {
        StopAppTrace Data  = new StopAppTrace();
        Data.buildData(_InputStream);
        return Data;
    }
}
