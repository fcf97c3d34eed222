/*
 * Decoded request of type 12, built from an EncodedDataInputStream by build, that carries a
 * start-or-stop code in numeric field 30 and a trace type string in field 673.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * This class is the data request from the agent to modify the detailed trace
 *
 */
public class ModifyDetailedTrace extends Request {
  public final static int DETAILEDTRACE_START=1;
  public final static int DETAILEDTRACE_STOP=2;

  public int getStartOrStopRequestType() {
    return((int)getNumericValue(30));
  }

  protected void buildRequest() throws IOException {
  }

  public int getRequestType() {
    return(12);
  }

  public static TransportableData build(EncodedDataInputStream _InputStream) throws IOException {
    ModifyDetailedTrace Data = new ModifyDetailedTrace();
    Data.buildData(_InputStream);
    return(Data);
  }

  public String getTraceType() {
    return(getStringValue(673));
  }
}
