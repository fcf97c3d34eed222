package com.rallanix.kwe.workanalysis;

/**
 * Hands out Workload objects by type and names; release takes a Workload back.
 */
public interface WorkloadPoolManager
{

  public Workload getWorkloadObject(int _WorkloadType, String _Name, String _Name2, String _Name3);


  public void release(Workload _Workload);

}
