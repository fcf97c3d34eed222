package com.rallanix.kwe.workanalysis;

/***********************************************************************************************
 * This is a pool of ContendingWorkloads instances
 *
 *******************************************************************************************/
public class ContendingWorkloadsPool extends ObjectPool
{
  /**
   * @param _MaxSize
   */
  public ContendingWorkloadsPool(int _MaxSize)
  {
    super(_MaxSize);
  }

  /**
   * @param _MaxSize
   * @param _GlobalContendingWorkloadsPool
   */
  public ContendingWorkloadsPool(int _MaxSize, ContendingWorkloadsPool _GlobalContendingWorkloadsPool)
  {
    super(_MaxSize, _GlobalContendingWorkloadsPool);
  }

  /** ********************************************************************
   * protected ContendingWorkloads get
   * @return a ContendingWorkloads
   **********************************************************************/
  final protected ContendingWorkloads get()
  {
    // Returns null when nothing is pooled. The handler's get methods then construct a new object.
    ContendingWorkloads wReturn = (ContendingWorkloads) getUnsynchronized();
    return wReturn;
  }  // end of get

  /** ***********************************************************************
   * protected void release
   *
   * @param _theContendingWorkloads - ContendingWorkloads to return to the pool
   ************************************************************************/
  final protected void release(ContendingWorkloads _theContendingWorkloads)
  {
    // The object is stored as given; CollectedDataHandlerBase calls init() on it first.
    returnUnsynchronized(_theContendingWorkloads);

  }

} // end of class ContendingWorkloadsPool
