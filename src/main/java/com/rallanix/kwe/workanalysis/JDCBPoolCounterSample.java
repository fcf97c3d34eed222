/*
 * Holds a snapshot of one connection pool's counters, passed in by the caller together with an
 * interval time. buildSample writes the process id, then seven counters under keys 920 to 926,
 * then the pool name and connection id under keys 901 and 910. getSampleType reports type 44.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class JDCBPoolCounterSample extends Sample
implements DataKeys
{
  private String PoolName;
  private String ConnectionId;
  private long CurrentSize;
  private long FreeConections;
  private long NumWait;
  private long NumRefuse;
  private long NumInUse;
  private long NumRequest;
  private long NumSuccess;
  
  public JDCBPoolCounterSample(
      int _IntervalTime,
      String _PoolName,
      long _CurrentSize,
      long _FreeConections,
      long _NumWait,
      long _NumRefuse,
      long _NumInUse,
      long _NumRequest,
      long _NumSuccess,
      String _ConnectionId)
  {
    // Forwards the interval time to Sample, unlike the configuration sample, which passes 0.
    super(_IntervalTime);
    PoolName = _PoolName;
    CurrentSize = _CurrentSize;
    FreeConections = _FreeConections;
    NumWait = _NumWait;
    NumRefuse = _NumRefuse;
    NumInUse = _NumInUse;
    NumRequest = _NumRequest;
    NumSuccess = _NumSuccess;
    ConnectionId = _ConnectionId;
  }
  
  // javadoc inherited
  protected void buildSample() throws IOException {
    // numeric and string fields keyed by their data key ids
    defineNumericField(
       833,
       BackgroundThread.getCurrentProcessId());
    // Counters are written exactly as passed to the constructor; nothing here checks them against
    // each other or against the pool size.
    defineNumericField(920,CurrentSize);
    defineNumericField(921,FreeConections);
    defineNumericField(922,NumWait);
    defineNumericField(923,NumRefuse);
    defineNumericField(924,NumInUse);
    defineNumericField(925,NumRequest);
    defineNumericField(926,NumSuccess);
    defineStringField(901,PoolName);
    defineStringField(910,ConnectionId);

  }
  // javadoc inherited
  public int getSampleType() {
    // Type 44 marks counter samples; configuration samples return 43.
    return 44;
  }

}
