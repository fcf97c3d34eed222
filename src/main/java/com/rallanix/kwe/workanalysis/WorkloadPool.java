/*
 * Gives Workload-typed access to an ObjectPool with a maximum size, optionally linked to a global
 * pool, by casting through its unsynchronized get and return calls.
 */
package com.rallanix.kwe.workanalysis;

public final class WorkloadPool extends ObjectPool
{

  public WorkloadPool(int _MaxSize)
  {
    super(_MaxSize);
  }


  public WorkloadPool(int _MaxSize, WorkloadPool _GlobalWorkloadPool)
  {
    super(_MaxSize, _GlobalWorkloadPool);
  }


  protected final Workload get()
  {
    Workload wReturn = (Workload) getUnsynchronized();
    return wReturn;
  }


  protected final void release(Workload _theWorkload)
  {
    returnUnsynchronized(_theWorkload);
  }
}
