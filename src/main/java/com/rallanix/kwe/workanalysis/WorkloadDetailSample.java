package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * Sample type 32, one per workload and delay pair. It carries the delay's counts and times
 * together with the owning workload's totals.
 */
public final class WorkloadDetailSample extends Sample
{

  private Workload TheWorkload;
  private WorkloadDelay TheDelay;


  public WorkloadDetailSample(Workload _Workload, WorkloadDelay _Delay, int _IntervalTime)
  {
    super(_IntervalTime);

    TheWorkload = _Workload;
    TheDelay = _Delay;
  }


  protected final void buildSample() throws IOException
  {
    defineNumericField(4, BackgroundThread.getCurrentProcessId());

    // Same mapping as WorkloadSummarySample.getWorkloadType; the two must be kept in step.
    int WorkloadType = 0;  // Eg. servlet, session invoke, or delay info only.
    if (TheWorkload.getDelayReason() == WorkloadDelayKey.DELAY_SERVLET_METHOD)
      WorkloadType = 1;
    else if (TheWorkload.getDelayReason() == WorkloadDelayKey.DELAY_EJBMETHOD)
      WorkloadType = 2;
    else if (TheWorkload.getDelayReason() == WorkloadDelayKey.DELAY_USERWORKLOAD)
      WorkloadType = 3;

    defineNumericField(700, WorkloadType); // Workload Type
    defineNumericField(750, TheDelay.getDelayReason()); // Delay Type
    defineNumericField(753, TheDelay.getNumEvents()); // Number of events in Delay Type
    defineNumericField(754, TheDelay.getDelayMilliseconds()); // Total time (ms) spent in Delay Type
    defineNumericField(755, TheDelay.getMaxDelayMilliseconds()); // Max time (ms) spent in Delay Type
    defineNumericField(756, TheDelay.getCpuTimeUsed()); // CPU time (ms) spent during Delay Type
    defineNumericField(761, TheWorkload.getElapsedTime()); // total Elapsed time (ms) of workload
    defineNumericField(703, TheWorkload.getCount()); // total Number of workloads
    defineNumericField(762, TheDelay.getNumHeapAllocations());

    Collector theCollector = Collector.getCollector();

    // Names go through the collector's abbreviation before being written. Fields 701/702 hold the
    // workload names, 751/752 the delay names.
    defineStringField(701, theCollector.getAbbreviation(TheWorkload.getDelayReasonName1()));  // Workload Name
    defineStringField(702, theCollector.getAbbreviation(TheWorkload.getDelayReasonName2()));  // Ditto

    defineStringField(751, theCollector.getAbbreviation(TheDelay.getDelayReasonName1()));
    defineStringField(752, theCollector.getAbbreviation(TheDelay.getDelayReasonName2()));
  }


  public final int getSampleType()
  {
    return 32;
  }
}
