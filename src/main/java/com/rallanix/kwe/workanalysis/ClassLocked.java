/*
 * Accumulates lock statistics for one locked class name: how many locks were recorded, their
 * summed time and the largest single time. Instances are pooled and reused, so init clears them
 * and set gives them a new name. Hashing and equality depend only on the name, so a fresh instance
 * with zero counters can serve as a lookup key for an accumulated one.
 */
package com.rallanix.kwe.workanalysis;

public class ClassLocked
  extends PooledObject
{
  public String 		className = null;
  /**
   * Cached from the name in the constructor and in set; init puts it back to 0, so set must run
   * before the object is used as a key.
   */
  private int			hashCode = 0;
  public int			lockOwnedCount = 0;
  public long			totalCost = 0;
  public long			maxCost = 0;
  private static int    sizeOfEachObject;
  
  public ClassLocked(String _className)
  {
    className = _className;
    hashCode = _className.hashCode();
  }
  public void init()
  {
	className = null;
	hashCode = 0;
    lockOwnedCount = 0;
    totalCost = 0;
    maxCost = 0;
  }
  public void set(String _className)
  {
    className = _className;
    hashCode = _className.hashCode();
  }
  
  public int hashCode()
  {
    return hashCode;
  }
  
  public boolean equals(Object _another)
  {
    // Counters are ignored, so any instance with the same name matches.
    if (_another instanceof ClassLocked && this.className.equals(((ClassLocked)_another).className) )
      return true;
    else
      return false;
  }
  
  
  public void addLocked(long _timeSpent)
  {
    totalCost +=  _timeSpent;
    // For example, times 5 then 3 give totalCost 8, maxCost 5 and lockOwnedCount 2.
    if (_timeSpent > maxCost) maxCost =  _timeSpent;
    lockOwnedCount++;
  }
  
  public final void merge(ClassLocked _another)
  {
     lockOwnedCount += _another.lockOwnedCount;
     totalCost += _another.totalCost;
     // The other object is only read, never changed.
     if (this.maxCost < _another.maxCost)
     {
    	 this.maxCost = _another.maxCost;
     }
  }
  /**
   * Clone this object.
   * @param _poolManager The pool manager supplying the new object.
   */
  
  
  public final ClassLocked clone(WorkloadPoolManager _poolManager)
  {
	  // The pool manager hands back an instance already named, so only the counters are copied.
	  ClassLocked wReturn = _poolManager.getClassLockedObject(className);
	  wReturn.lockOwnedCount = this.lockOwnedCount;
	  wReturn.totalCost = this.totalCost;
	  wReturn.maxCost = this.maxCost;
	  return wReturn;
  }
  
  public final void print()
  {
	  Collector.writeToLog(
			    "Class Locked "+this.className+
			    " Count = "+lockOwnedCount+
			    " total Time = "+totalCost+
			    " max = "+maxCost);
  }
  
  protected int getSizeOfEachObject()
  {
      // measure a single instance size if and only if required
      if( sizeOfEachObject == 0 ) {

          sizeOfEachObject = TrackedClass.getObjectSize(this);
      }
      return sizeOfEachObject;
  }
}
