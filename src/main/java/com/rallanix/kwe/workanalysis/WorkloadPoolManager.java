/*
 * Declares how workload objects are obtained and handed back. Implementers must supply
 * getWorkloadObject and release(Workload), while the monitor-contention record factories default
 * to building a new object on each call.
 */
package com.rallanix.kwe.workanalysis;

public interface WorkloadPoolManager
{

  public Workload getWorkloadObject(int _WorkloadType, String _WorkloadName1, String _WorkloadName2, String _Arguments);


  public void release(Workload _Workload);

  /*
   * The monitor contention records are made new and left to the garbage collector on release.
   */
  public default ClassLocked getClassLockedObject(String _ClassName)
  {
    return new ClassLocked(_ClassName);
  }

  public default ContendingMethods getContendingMethodsObject(String _ClassName1, String _MethodName1,
    String _ClassName2, String _MethodName2)
  {
    return new ContendingMethods(_ClassName1, _MethodName1, _ClassName2, _MethodName2);
  }

  public default ContendingWorkloads getContendingWorkloadsObject(int _WorkloadType1, String _NameMajor1,
    String _NameMinor1, int _WorkloadType2, String _NameMajor2, String _NameMinor2)
  {
    return new ContendingWorkloads(_WorkloadType1, _NameMajor1, _NameMinor1, _WorkloadType2, _NameMajor2, _NameMinor2);
  }

  public default ClassMethodLockAccess getClassMethodLockAccessObject(String _ClassName, String _Method)
  {
    return new ClassMethodLockAccess(_ClassName, _Method);
  }

  /**
   * Release overloads exist only for ClassLocked and ContendingMethods, and both do nothing by
   * default; ContendingWorkloads and ClassMethodLockAccess objects have no release method here.
   */
  public default void release(ClassLocked _ClassLocked)
  {
  }

  public default void release(ContendingMethods _ContendingMethods)
  {
  }

}
