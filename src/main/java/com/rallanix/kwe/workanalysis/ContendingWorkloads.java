package com.rallanix.kwe.workanalysis;

import java.util.HashMap;
import java.util.Iterator;

/*******************************************************************************************************
 * This class is used during Workload processing to accumulate
 * contending workloads.
 *
 ***************************************************************************************************/
public class ContendingWorkloads extends PooledObject
{
  /**
   * Accumulates contentions between two workloads, each keyed by type, major name and minor name,
   * with the pair unordered. The size is measured once and shared by all instances; 0 means not
   * yet measured.
   */
  private static int sizeOfEachObject;
  /**
   * the types of the two workloads
   */
  public     int workloadType1;
  public     int workloadType2;
  /**
   * the major names of the two workloads
   */
  public     String workloadNameMajor1;
  public     String workloadNameMajor2;

  /**
   * the minor names of the two workloads
   */
  public     String workloadNameMinor1;
  public     String workloadNameMinor2;

  /**
   * Keyed and valued by the same ContendingMethods, so a lookup with a fresh key returns the
   * stored entry.
   */
  public     HashMap contendingMethods = new HashMap();

  /**
   * Incremented once per addContendingMethods call and summed in by merge.
   */
  public     int numberOfContentions = 0;
  /**
   * the total elapsed time of all the contending waits
   */
  public     long costOfContentions = 0;
  /**
   * the worst wait
   */
  public     long maxOfContentions = 0;

  /**
   * Cached by set(), and it must not change while this object is a key in a map.
   */
  private    int hashCode = 0;
    /*---------------------------------------------------+
    |         Constructor                               |
    +---------------------------------------------------*/
  public ContendingWorkloads(int _workloadType1, String _workloadNameMajor1,
                             String _workloadNameMinor1,
                             int _workloadType2, String _workloadNameMajor2,
                             String _workloadNameMinor2)
  {
    set(_workloadType1, _workloadNameMajor1, _workloadNameMinor1,
        _workloadType2, _workloadNameMajor2, _workloadNameMinor2);
  }  // end of constructor

  /**
   * Clears the map without releasing its entries; release(poolManager) does that.
   */
  public void init()
  {
    workloadNameMajor1 = null;
    workloadNameMajor2 = null;
    workloadNameMinor1 = null;
    workloadNameMinor2 = null;
    workloadType1 = 0;
    workloadType2 = 0;
    contendingMethods.clear();
    numberOfContentions = 0;
    costOfContentions = 0;
    maxOfContentions = 0;
    hashCode = 0;
  }

  /*--------------------------------------+
   * public int hashCode()                |
   +--------------------------------------*/
  public int hashCode()
  {
    return hashCode;
  } // end of hashCode()

  /*--------------------------------------------+
   * public boolean equals(Object _another)     |
   +-------------------------------------------*/
  public boolean equals(Object _another)
  {
    boolean rc = false;
    if (_another instanceof ContendingWorkloads)
    {
      ContendingWorkloads another = (ContendingWorkloads) _another;
      // The objects must match in the same order or fully swapped. A mixed match, such as type 1
      // against type 2 with major 1 against major 1, is not equal. Calling this on an object reset
      // by init() throws NullPointerException.
      if  (
          (workloadType1 == another.workloadType1
           && workloadType2 == another.workloadType2
           && workloadNameMajor1.equals(another.workloadNameMajor1)
           && workloadNameMajor2.equals(another.workloadNameMajor2)
           && workloadNameMinor1.equals(another.workloadNameMinor1)
           && workloadNameMinor2.equals(another.workloadNameMinor2)
           ||
           workloadType2 == another.workloadType1
           && workloadType1 == another.workloadType2
           && workloadNameMajor2.equals(another.workloadNameMajor1)
           && workloadNameMajor1.equals(another.workloadNameMajor2)
           && workloadNameMinor2.equals(another.workloadNameMinor1)
           && workloadNameMinor1.equals(another.workloadNameMinor2)))
          rc = true;
    }
    return rc;
  }  // end of equals

  /*---------------------------------------------------+
  | public void set(int _workloadType1, String _workloadNameMajor1,              |
        String _workloadNameMinor1, int _workloadType2,                |
        String _workloadNameMajor2, String _workloadNameMinor2)        |
  +---------------------------------------------------*/
  public void set(int _workloadType1, String _workloadNameMajor1,
                     String _workloadNameMinor1,
                     int _workloadType2, String _workloadNameMajor2,
                     String _workloadNameMinor2)
  {
    workloadNameMajor1 = _workloadNameMajor1;
    workloadNameMajor2 = _workloadNameMajor2;
    workloadNameMinor1 = _workloadNameMinor1;
    workloadNameMinor2 = _workloadNameMinor2;
    workloadType1 = _workloadType1;
    workloadType2 = _workloadType2;
    // The workload types are left out of the hash. Equal objects have equal names, so they still
    // hash alike, and the XOR keeps swapped pairs on the same value.
    hashCode = ((_workloadNameMajor1.hashCode() * 31 + _workloadNameMinor1.hashCode())
                 ^
                 (_workloadNameMajor2.hashCode() * 31 + _workloadNameMinor2.hashCode()));
    // Two equal halves, such as a workload contending with itself, XOR to 0. Using the first half
    // instead keeps such pairs from all sharing one hash. Swapping equal halves gives the same
    // value, so equals and hashCode still agree.
    if (hashCode == 0) // fall back to the hash of the first workload
      hashCode = (_workloadNameMajor1.hashCode() * 31 + _workloadNameMinor1.hashCode());
  }  // end of set

  /** ***********************************************************************************
 * public void addContendingMethods
 * @param _poolManager
 * @param _time - the time spent waiting
 * @param _objectLocked
 * @param _className - the name of the class owning the method that waited
 * @param _methodName - the name of the method that waited
 *
 *************************************************************************************/
  public void addContendingMethods(WorkloadPoolManager _poolManager, long _time
                            , ObjectLocked _objectLocked, String _className
                            , String _methodName)
  {
    // Is method pair in list?
    ContendingMethods key = _poolManager.getContendingMethodsObject(_className, _methodName,
                                                _objectLocked.className, _objectLocked.methodName);

    // The waiting method goes first in the key and the lock holder second, but equals ignores
    // order, so either side finds the same entry. A found entry keeps the order it was first
    // stored in, and the key goes back to the pool.
    ContendingMethods cm = (ContendingMethods) contendingMethods.get(key);
    if (cm == null)
    {
      cm = key;
      contendingMethods.put(cm, cm);
    }
    else
      _poolManager.release(key);
    // One contention updates three levels: the locked class inside the method pair, the method
    // pair, and this workload pair.
    cm.addClassLocked(_poolManager, _time, _objectLocked);
    numberOfContentions ++;
    costOfContentions += _time;
    if (_time > maxOfContentions)
        maxOfContentions = _time;

  } // end of addContendingMethods

  /** ****************************************************************************************
   * merge
   *
   * @param _poolManager
   * @param _another
   * @param shouldClone - if true, clone the ContendingMethods in another list (if not in this
   *    list) before adding them to this list; otherwise just move them.
   *
   ******************************************************************************************/
 final public void merge(WorkloadPoolManager _poolManager, ContendingWorkloads _another, boolean shouldClone)
 {
   numberOfContentions += _another.numberOfContentions;
   costOfContentions += _another.costOfContentions;
   if (maxOfContentions < _another.maxOfContentions)
     maxOfContentions = _another.maxOfContentions;

   Iterator otherIter = _another.contendingMethods.values().iterator();
   while (otherIter.hasNext())
   {
     ContendingMethods nextContendingMethods = (ContendingMethods) otherIter.next();
     ContendingMethods thisContendingMethods =
          (ContendingMethods) contendingMethods.get(nextContendingMethods);
     if (thisContendingMethods == null)
     {
       if (shouldClone)
       {
         ContendingMethods newContendingMethods = nextContendingMethods.clone(_poolManager);
         contendingMethods.put(newContendingMethods, newContendingMethods);
       }
       else
       {
         // The entry is moved, not cloned. It is removed through the iterator so _another no
         // longer owns it, and it is released only once.
         otherIter.remove();
         contendingMethods.put(nextContendingMethods, nextContendingMethods);
       }
     }
     else
     {
       // shouldClone is passed on, so without cloning the ClassLocked entries of
       // nextContendingMethods move as well. nextContendingMethods itself stays in _another.
       thisContendingMethods.merge(_poolManager, nextContendingMethods, shouldClone);
     }
   }

 }  // end of merge


  /** *************************************************************
   * public final ContendingWorkloads clone(WorkloadPoolManager  _poolManager)
   *
   * @param _poolManager
   * @return a "clone" of this ContendingWorkloads
   ***************************************************************/
  public final ContendingWorkloads clone(WorkloadPoolManager  _poolManager)
  {
    ContendingWorkloads wReturn = _poolManager.getContendingWorkloadsObject(workloadType1,
                                                                            workloadNameMajor1,
                                                   workloadNameMinor1,
                                                   workloadType2, workloadNameMajor2,
                                                   workloadNameMinor2);
    wReturn.numberOfContentions = numberOfContentions;
    wReturn.costOfContentions = costOfContentions;
    wReturn.maxOfContentions = maxOfContentions;
    wReturn.hashCode = hashCode;
    Iterator thisIter = contendingMethods.values().iterator();
    while (thisIter.hasNext())
    {
     ContendingMethods nextContendingMethods = (ContendingMethods) thisIter.next();
     ContendingMethods clonedContendingMethods = nextContendingMethods.clone(_poolManager);
     wReturn.contendingMethods.put(clonedContendingMethods, clonedContendingMethods);
    }
    return wReturn;
  }  // end of clone

  /** ************************************************************
   * protected void release(WorkloadPoolManager  _poolManager)
   *
   * @param _poolManager
   *
   ***************************************************************/
  final protected void release(WorkloadPoolManager  _poolManager)
  {
    Iterator thisIter = contendingMethods.values().iterator();
    while (thisIter.hasNext())
    {
      ContendingMethods nextContendingMethods = (ContendingMethods) thisIter.next();
      // The ClassLocked entries are given back before the ContendingMethods itself. Once it is
      // handed to the pool manager it may be reset or reused.
      nextContendingMethods.release(_poolManager);
      _poolManager.release(nextContendingMethods);
    }
    // Clears the map so no released object stays reachable from here. This object itself is
    // released by the caller.
    contendingMethods.clear();
  }  // end of release

  /** ****************************************************************
   * final public void print
   * Writes this ContendingWorkloads to the log
   *
   ******************************************************************/
  final public void print()
  {
    // Only the major names are logged.
    Collector.writeToLog("Contending Workloads " + workloadNameMajor1
                          + " and " + workloadNameMajor2
                          + " Count = " + String.valueOf(numberOfContentions)
                          + " total Time = " + String.valueOf(costOfContentions)
                          + " max = " + String.valueOf(maxOfContentions));

    Iterator Iter = contendingMethods.values().iterator();
    while (Iter.hasNext())
    {
      ContendingMethods cm = (ContendingMethods) Iter.next();
      cm.print();
    }

  }  // end of print
/** **************************************************************************
   * protected int getSizeOfEachObject
   *
   * @return the size of each object
   ****************************************************************************/
protected int getSizeOfEachObject()
{
  if (sizeOfEachObject == 0)
  {
    sizeOfEachObject = TrackedClass.getObjectSize(this);
  }
  return sizeOfEachObject;
}  // end of getSizeOfEachObject

} // end of class ContendingWorkloads
