package com.rallanix.kwe.workanalysis;

import java.util.HashMap;
import java.util.Iterator;

/*******************************************************************************************************
 * This class is used during Workload processing to accumulate
 * contending methods.
 *
 ***************************************************************************************************/
public class ContendingMethods extends PooledObject
{
  /**
   * Measured once, from the first instance that asks, and shared by all instances. 0 means not yet
   * measured.
   */
  private static int sizeOfEachObject;

  /**
   * The pair is unordered: (class1, method1, class2, method2) equals its swapped form and hashes
   * the same, so one entry collects contentions from either side.
   */
  public     String className1;
  public     String className2;

  public     String methodName1;
  public     String methodName2;
  /**
   * the classes locked, keyed by ClassLocked
   */
  public     HashMap contendedClasses = new HashMap();
  /**
   * the number of times these methods ended up waiting on each other.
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
   * Cached by set() and used as the HashMap key hash. set() or init() must not run while this
   * object is a key in a map, or it can no longer be found there.
   */
  private    int hashCode = 0;
  /*---------------------------------------------------+
  |         Constructor                               |
  +---------------------------------------------------*/
  public ContendingMethods(String _className1, String _methodName1,
                                String _className2, String _methodName2)
  {
    set(_className1, _methodName1, _className2, _methodName2);
  }  // end of constructor

  /**
   * This resets the object to the state a pooled object is kept in. The map is only cleared;
   * release(poolManager) is what gives its ClassLocked entries back.
   */
  public void init()
  {
    className1 = null;
    className2 = null;
    methodName1 = null;
    methodName2 = null;
    contendedClasses.clear();
    numberOfContentions = 0;
    costOfContentions = 0;
    maxOfContentions = 0;
    hashCode = 0;
  }  // end of init()

  /*--------------------------------------+
  | public int hashCode()                |
  +-------------------------------------*/
  public int hashCode()
  {
    return hashCode;
  } // end of hashCode()

  /*--------------------------------------------+
   * public boolean equals(Object _another)     |
   +-------------------------------------------*/
  public boolean equals(Object _another)
  {
    // Only valid after set(): a field left null by init() throws NullPointerException here.
    boolean rc = false;
    if (_another instanceof ContendingMethods)
    {
      ContendingMethods another = (ContendingMethods) _another;
      // && binds tighter than ||. The objects are equal either in the same order or with the two
      // class/method pairs swapped.
      if  (className1.equals(another.className1)
           && className2.equals(another.className2)
           && methodName1.equals(another.methodName1)
           && methodName2.equals(another.methodName2)
           ||
           className2.equals(another.className1)
           && className1.equals(another.className2)
           && methodName2.equals(another.methodName1)
           && methodName1.equals(another.methodName2))
          rc = true;
    }
    return rc;
  }  // end of equals

  /*---------------------------------------------------+
  | public void set(String _className1, String _methodName1,                     |
        String _className2, String _methodName2)                       |
  +---------------------------------------------------*/
  public void set(String _className1, String _methodName1,
                                String _className2, String _methodName2)
  {
    className1 = _className1;
    className2 = _className2;
    methodName1 = _methodName1;
    methodName2 = _methodName2;
    // The XOR makes the hash independent of pair order. For example, halves of 5 and 3 give 5^3 =
    // 6 either way round. A method contending with itself gives two equal halves and a hash of 0.
    hashCode = ((_className1.hashCode() * 31 + _methodName1.hashCode()) ^
                (_className2.hashCode() * 31 + _methodName2.hashCode()));
  }  // end of set

  /** ***********************************************************************************
   * public void addClassLocked
   * @param _poolManager
   * @param _time
   * @param _objectLocked
   *
   *************************************************************************************/
  public void addClassLocked(WorkloadPoolManager _poolManager, long _time
                              , ObjectLocked _objectLocked)
  {
    // Is class in list?
    ClassLocked key = _poolManager.getClassLockedObject(_objectLocked.objectClass);
    // The pooled key is looked up by ClassLocked equality. If an entry exists, the key goes
    // straight back to the pool; otherwise the key itself becomes the stored entry, so no object
    // is both stored and pooled.
    ClassLocked cl = (ClassLocked) contendedClasses.get(key);
    if (cl == null)
    {
      cl = key;
      contendedClasses.put(cl, cl);
    }
    else
      _poolManager.release(key);
    // Each call counts one contention both on the locked class and on this method pair.
    cl.totalCost += _time;
    cl.lockOwnedCount ++;
    if (_time > cl.maxCost)
      cl.maxCost = _time;
    numberOfContentions ++;
    costOfContentions += _time;
    if (_time > maxOfContentions)
      maxOfContentions = _time;

  } // end of addClassLocked


  /** ****************************************************************************************
   * merge
   *
   * @param _poolManager
   * @param _another
   * @param shouldClone - if true, clone the data elements in _another
   *                 before putting them in the hash; otherwise just put them in.
   *
   *
   ******************************************************************************************/
 final public void merge(WorkloadPoolManager _poolManager, ContendingMethods _another, boolean shouldClone)
 {
   numberOfContentions += _another.numberOfContentions;
   costOfContentions += _another.costOfContentions;
   if (maxOfContentions < _another.maxOfContentions)
     maxOfContentions = _another.maxOfContentions;

   Iterator otherIter = _another.contendedClasses.values().iterator();
   while (otherIter.hasNext())
   {
     ClassLocked nextClassLocked = (ClassLocked) otherIter.next();
     ClassLocked thisClassLocked = (ClassLocked) contendedClasses.get(nextClassLocked);
     if (thisClassLocked == null)
     {
       if (shouldClone)
       {
         ClassLocked newClassLocked = nextClassLocked.clone(_poolManager);
         contendedClasses.put(newClassLocked, newClassLocked);
       }
       else
       {
         // The entry is moved rather than cloned. Removing it through the iterator is the only way
         // to change _another's map during this walk, and afterwards exactly one map owns the
         // entry, so it is released only once.
         otherIter.remove();
         contendedClasses.put(nextClassLocked, nextClassLocked);
       }

     }
     else
     {
       // Existing entries are merged in. nextClassLocked then stays in _another, which still owns
       // it.
       thisClassLocked.merge(nextClassLocked);
     }
   }

 }  // end of merge

  /** *************************************************************
   * public final ContendingMethods clone(WorkloadPoolManager  _poolManager)
   *
   * @param _poolManager
   * @return a "clone" of this ContendingMethods element
   ***************************************************************/
  public final ContendingMethods clone(WorkloadPoolManager  _poolManager)
  {
    // The copy comes from the pool, and set() recomputes its hash. The ClassLocked entries are
    // cloned too, so the copy shares no map entries with this object.
    ContendingMethods wReturn = _poolManager.getContendingMethodsObject(className1, methodName1,
                                                   className2, methodName2);
    wReturn.numberOfContentions = numberOfContentions;
    wReturn.costOfContentions = costOfContentions;
    wReturn.maxOfContentions = maxOfContentions;
    Iterator thisIter = contendedClasses.values().iterator();
    while (thisIter.hasNext())
    {
     ClassLocked nextClassLocked = (ClassLocked) thisIter.next();
     ClassLocked clonedClassLocked = nextClassLocked.clone(_poolManager);
     wReturn.contendedClasses.put(clonedClassLocked, clonedClassLocked);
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
    // Every ClassLocked goes back to the pool, then the map is cleared so none stays reachable
    // from here. This object itself is not pooled; the caller releases it afterwards.
    Iterator thisIter = contendedClasses.values().iterator();
    while (thisIter.hasNext())
    {
      ClassLocked nextClassLocked = (ClassLocked) thisIter.next();
      _poolManager.release(nextClassLocked);
    }
    contendedClasses.clear();
  }  // end of release

  /** ****************************************************************
   * final public void print
   * Writes this ContendingMethods to the log
   *
   ******************************************************************/
  final public void print()
  {
    // Class and method names are joined with no separator.
    Collector.writeToLog("Contending Methods " + className1
                          + methodName1 + " and " + className2 + methodName2
                          + " Count = " + String.valueOf(numberOfContentions)
                          + " total Time = " + String.valueOf(costOfContentions)
                          + " max = " + String.valueOf(maxOfContentions));

    Iterator Iter = contendedClasses.values().iterator();
    while (Iter.hasNext())
    {
      ClassLocked cl = (ClassLocked) Iter.next();
      cl.print();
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



} // end of class ContendingMethods
