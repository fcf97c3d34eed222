package com.rallanix.kwe.workanalysis;

/***********************************************************************************************
 * This is a pool of ContendingMethods instances
 *
 *******************************************************************************************/
public class ContendingMethodsPool extends ObjectPool
{
  /**
   * @param _MaxSize
   */
  public ContendingMethodsPool(int _MaxSize)
  {
    super(_MaxSize);
  }

  /**
   * @param _MaxSize
   * @param _GlobalContendingMethodsPool
   */
  public ContendingMethodsPool(int _MaxSize, ContendingMethodsPool _GlobalContendingMethodsPool)
  {
    // The second pool is only handed on to ObjectPool.
    super(_MaxSize, _GlobalContendingMethodsPool);
  }

  /** ********************************************************************
   * protected ContendingMethods get
   * @return a ContendingMethods
   **********************************************************************/
  final protected ContendingMethods get()
  {
    // Returns null when nothing is pooled. The handler's get methods then construct a new object.
    ContendingMethods wReturn = (ContendingMethods) getUnsynchronized();
    return wReturn;
  }  // end of get

  /** ***********************************************************************
   * protected void release
   *
   * @param _theContendingMethods - ContendingMethods to return to the pool
   ************************************************************************/
  final protected void release(ContendingMethods _theContendingMethods)
  {
    // The object is stored as given; CollectedDataHandlerBase calls init() on it first.
    returnUnsynchronized(_theContendingMethods);
  }  // end of release

} // end of class ContendingMethodsPool
