package com.rallanix.kwe.workanalysis;

import java.util.Iterator;
import java.util.TreeMap;

/**
  <p>Title: ExceptionTransactionSet</p>
  <p>Description: Holds a set of exception transactions.</p>

*/

public class ExceptionTransactionSet extends TreeMap implements SampleSource
{

  //Fields:
  private String WorkloadName;
  /**
   * This holds the elapsed time of the smallest key in the map. It is 0 until the first
   * transaction is added.
   */
  private long ShortestRespTimeInSet;
  private CollectWorkloadExceptionRequest OriginalRequest;

  //Constructor
  public ExceptionTransactionSet(String _WorkloadName, CollectWorkloadExceptionRequest _OriginalRequest)
  {
    super();

    WorkloadName = _WorkloadName;
    OriginalRequest = _OriginalRequest;
    ShortestRespTimeInSet = 0;
  }

  //Methods
  public void addTransaction(Workload _Workload)
  {
    // A transaction is admitted while the set is below its maximum. Once full, it is admitted only
    // if it is strictly slower than the current shortest. A tie with the shortest is rejected.
    if ((size() < OriginalRequest.getMaxToCollect()) || (_Workload.getElapsedTime() > ShortestRespTimeInSet) )
    {
      ExceptionTransaction NewTrans = new ExceptionTransaction(_Workload);

      // The fastest entries are evicted until there is room. getMaxToCollect must be at least 1,
      // because at 0 this loop calls firstKey on an empty map, which throws.
      while (size() >= OriginalRequest.getMaxToCollect())
      {
        this.remove(this.firstKey());
        if (Collector.LoggingEnabled)
        {
          Collector.writeToLog("Transaction being removed from ExceptionTransactionSet");
        }
      }
      // A key with an equal elapsed time replaces the existing entry. The set therefore holds at
      // most one transaction per elapsed time.
      this.put(NewTrans, NewTrans);
      if (Collector.LoggingEnabled)
      {
        Collector.writeToLog("Transaction being added to ExceptionTransactionSet.  MajorName = " + NewTrans.getMajorName() + "  MinorName = " + NewTrans.getMinorName() + "  ElapsedTime = " + NewTrans.getElapsedTime() );
      }

      // The admission threshold is refreshed after every insert, so the next call compares against
      // the new minimum.
      ExceptionTransaction ShortestTran = (ExceptionTransaction)this.firstKey();
      ShortestRespTimeInSet = ShortestTran.getElapsedTime();
    }
  }

  public long getShortestResponseTimeInSet()
  {
    return ShortestRespTimeInSet;
  }

  public String getWorkloadName()
  {
    return WorkloadName;
  }

  /**
   Return the collected exception transactions to the handler.

   @param _Handler The handler handles samples that have been collected
   @param _IntervalTime The time interval used to calcalate collection rates
   @param _Request The request for the samples for informational purposes
   */
  public void returnSamples(CollectedDataHandler _Handler, int _IntervalTime, Request _Request) throws SampleCollectionInterrupted
  {
    ExceptionTransaction NextTran = null;

    if (this.size() > 0)
    {
      // Values come out in ascending elapsed-time order.
      Iterator Iter = this.values().iterator();
      while (Iter.hasNext())
      {
        NextTran = (ExceptionTransaction)Iter.next();
        NextTran.setIntervalTime(_IntervalTime);
        _Handler.handleSamples(NextTran);
      }
    }
  }
}
