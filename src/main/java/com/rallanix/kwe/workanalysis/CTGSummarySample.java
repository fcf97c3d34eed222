/*
 * Accumulates request counts and summed times for one gateway host, port and server triple.
 * Callers report each finished request through newRequestCompleted. returnSamples sets the
 * interval and hands the object itself to a data handler, and buildSample writes the per-type
 * counters as fields. Both methods that touch the counters are synchronized, so a sample never
 * sees a count without its matching time.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class CTGSummarySample extends Sample
  implements SampleSource
{
  private long num_reqs  = 0;
  private long tot_time = 0;
  private long eci_reqs = 0;
  private long tot_ectime = 0;
  private long epi_reqs = 0;
  private long tot_eptime = 0;
  private long esi_reqs = 0;
  private long tot_estime = 0;

  private String gatewayHost;
  private String gatewayPort;
  private String cicsServer;

  public CTGSummarySample()
  {
    super(0);  // interval set before use.
  }

  public CTGSummarySample(String _GatewayHost, String _GatewayPort, String _CicsServer)
  {
    super(0);  // interval set before use.
    gatewayHost = _GatewayHost;
    gatewayPort = _GatewayPort;
    cicsServer = _CicsServer;
  }

  /**
   * Identity is the host, port and server triple only; counters are ignored, and a null field
   * equals only null.
   */
  public boolean equals(Object _OtherObject)
  {
    boolean bReturn = false;
    if (_OtherObject instanceof CTGSummarySample)
    {
      CTGSummarySample OtherObject = (CTGSummarySample)_OtherObject;
      bReturn = fieldEquals(gatewayHost, OtherObject.gatewayHost) &&
        fieldEquals(gatewayPort, OtherObject.gatewayPort) &&
        fieldEquals(cicsServer, OtherObject.cicsServer);
    }
    return bReturn;
  }

  private static boolean fieldEquals(String _First, String _Second)
  {
    return _First == null ? _Second == null : _First.equals(_Second);
  }

  public long getNumReqs()
  {
    return num_reqs;
  }

  public long getECIReqs()
  {
    return eci_reqs;
  }

  public String getGatewayHost()
  {
    return gatewayHost;
  }

  public String getGatewayPort()
  {
    return gatewayPort;
  }

  /**
   * Matches equals: the three fields are concatenated, with null appended as the text null. For
   * example, host h, port null and server c hash the string hnullc.
   */
  public int hashCode()
  {
    String key = new StringBuffer().append(gatewayHost).append(gatewayPort).append(cicsServer).toString();
    return key.hashCode();
  }

  public String toString()
  {
    return "Gateway Host = " + gatewayHost +
      ", port = " + gatewayPort +
      ", Num requests = " + num_reqs +
      ", total time = " + tot_time;
  }

  public int getSampleType()
  {
    return 66;
  }

  protected synchronized void buildSample() throws IOException
  {
    defineNumericField(4, BackgroundThread.getCurrentProcessId());
    // Null identity fields are replaced with empty strings in the object itself before they are
    // written.
    if (gatewayHost == null)
      gatewayHost = "";
    defineStringField(1170, gatewayHost);
    if (gatewayPort == null)
      gatewayPort = "";
    defineStringField(1171, gatewayPort);
    if (cicsServer == null)
      cicsServer = "";
    defineStringField(1172, cicsServer);
    // num_reqs and tot_time are not written; only the three per-type count and time pairs are.
    defineNumericField(1176, eci_reqs);
    defineNumericField(1178, tot_ectime);
    defineNumericField(1180, epi_reqs);
    defineNumericField(1182, tot_eptime);
    defineNumericField(1184, esi_reqs);
    defineNumericField(1186, tot_estime);
  }

  public synchronized void newRequestCompleted(String _Request, long _AmountOfTime)
  {
    if (Collector.LoggingEnabled)
        Collector.writeToLog("CtgSummarySample.newRequestCompleted: " + _Request + " " + _AmountOfTime);
    // Every request adds to the overall count and time. Only ECI, EPI and ESI, matched
    // case-sensitively, also go into a per-type pair, so any other name shows up only in the
    // totals.
    num_reqs++;
    tot_time = tot_time + _AmountOfTime;
    if (_Request.equals("ECI"))
    {
      eci_reqs++;
      tot_ectime = tot_ectime + _AmountOfTime;
    }
    else if (_Request.equals("EPI"))
    {
      epi_reqs++;
      tot_eptime = tot_eptime + _AmountOfTime;
    }
    else if (_Request.equals("ESI"))
    {
      esi_reqs++;
      tot_estime = tot_estime + _AmountOfTime;
    }
  }

  public void returnSamples(CollectedDataHandler _Handler, int _IntervalTime, Request _Request)
    throws SampleCollectionInterrupted
  {
    // Constructors pass 0 as the interval, so the caller's interval is set here before the handler
    // receives this object.
    setIntervalTime(_IntervalTime);
    _Handler.handleSamples(this);
  }
}
