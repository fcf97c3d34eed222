/*
 * Records lock activity for one class and method pair: overall count, total and maximum time, plus
 * a map of ClassLocked entries broken down by locked class. The entries and this object come from
 * a WorkloadPoolManager, and the map's contents are owned by this object until release hands them
 * back to the pool. addLocked borrows a ClassLocked as a lookup key, merge combines another access
 * record by cloning or taking over its entries, and clone builds a deep copy.
 */
package com.rallanix.kwe.workanalysis;

import java.util.HashMap;
import java.util.Iterator;

public class ClassMethodLockAccess
  extends PooledObject
{

	
  public String 				className = null;
  public String					method = null;
  private int					hashCode = 0;
  public int					lockOwnedCount = 0;
  public long					totalCost = 0;
  public long					maxCost = 0;
  private static int          sizeOfEachObject;
  
  /**
   * Each ClassLocked is stored as both key and value, so a lookup with any ClassLocked of the same
   * name returns the stored entry.
   */
  public HashMap lockType = new HashMap();
  
  public ClassMethodLockAccess(String _className, String _method)
  {
    className = _className;
    method = _method;
    // Swapping class and method yields the same hash, but equals still tells the two apart.
    hashCode = className.hashCode() ^ method.hashCode();
  }
  
  public void init()
  {
	className = null;
	method = null;
	hashCode = 0;
  	lockOwnedCount = 0;
  	totalCost = 0;
  	maxCost=0;
  	lockType.clear(); 
  }
  public void set(String _className, String _method)
  {
    className = _className;
    method = _method;
    hashCode = className.hashCode() ^ method.hashCode();
  }
  public int hashCode()
  {
    return hashCode;
  }
  
  public boolean equals(Object _another)
  {
    if (_another instanceof ClassMethodLockAccess 
    		&&  this.className.equals(((ClassMethodLockAccess)_another).className)
    			&& this.method.equals(((ClassMethodLockAccess)_another).method) )
      return true;
    else
      return false;
  }
  
  
  public void addLocked(WorkloadPoolManager _poolManager, String _lockClassName, long _timeSpent)
  {
    // The borrowed key becomes the entry if none exists; otherwise it goes straight back to the
    // pool. For example, two calls for lock class A with 4 and 6 keep the first key, release the
    // second, and leave the entry and this object with count 2, total 10 and max 6.
    ClassLocked key = _poolManager.getClassLockedObject(_lockClassName);
    ClassLocked cl = (ClassLocked) lockType.get(key);
    if( cl == null ) {
    	cl = key;
    	lockType.put(cl, cl);
    } else 
    	_poolManager.release(key);
    
    cl.addLocked(_timeSpent);
    lockOwnedCount++;
    totalCost +=  _timeSpent;
    if (_timeSpent > maxCost) maxCost =  _timeSpent;
  }
  
  public final void merge(WorkloadPoolManager _poolManager, ClassMethodLockAccess _another,
		  boolean shouldClone)
  {
     lockOwnedCount += _another.lockOwnedCount;
     totalCost += _another.totalCost;
     if (this.maxCost < _another.maxCost)
     {
    	 this.maxCost = _another.maxCost;
     }  
     
     // Entries are matched by locked class name through ClassLocked equality.
     for( Iterator otherIter = _another.lockType.values().iterator() ; otherIter.hasNext() ; ) {
    	 ClassLocked nextClassLocked = (ClassLocked) otherIter.next();
    	 
    	 // look up the class locked object for this class method access
    	 ClassLocked thisClassLocked = (ClassLocked) lockType.get(nextClassLocked);
    	 
    	 // if there is no matching object for this class method access
    	 if( thisClassLocked == null ) {
    		 
    		 // clone the other's object if we're not allowed to destroy it
    		 if( shouldClone ) {
    			 // Cloning leaves the other object's map intact for its caller.
    			 ClassLocked 	newClassLocked = nextClassLocked.clone(_poolManager);
    			 lockType.put(newClassLocked, newClassLocked);
    		 }
    		 
    		 // instead of cloning, simply steal the object from the other ClassMethodLockAccess
    		 else {
    			 // Removing through the iterator moves the entry out of the other map, so only
    			 // this map holds it and only this object releases it.
    			 otherIter.remove();
    			 lockType.put(nextClassLocked, nextClassLocked);
    		 }
    	 }
    	 // this class already has a ClassLocked object for the locked class mentioned by the other class
    	 
    	 // merge the other's ClassLocked object with this class's ClassLocked object
    	 else
    		 thisClassLocked.merge(nextClassLocked);
     } 
  }
  
  public final ClassMethodLockAccess clone(WorkloadPoolManager _poolManager)
  {
	  ClassMethodLockAccess wReturn = _poolManager.getClassMethodLockAccessObject(className, method);
	  wReturn.lockOwnedCount = this.lockOwnedCount;
	  wReturn.totalCost = this.totalCost;
	  wReturn.maxCost = this.maxCost;
	  Iterator  thisIter = this.lockType.values().iterator();
	  while( thisIter.hasNext() ){
		 
		  ClassLocked nextClassLocked = (ClassLocked ) thisIter.next();
		  // Each entry is cloned, so the copy owns separate pooled entries.
		  ClassLocked clonedClassLocked = nextClassLocked.clone(_poolManager);
		  
		  wReturn.lockType.put(clonedClassLocked, clonedClassLocked);
	  }
		  
	  return wReturn;
  }
  
  protected final void release(  WorkloadPoolManager	 		_poolManager)
  {
    // Counters are left as they are; only the map entries go back to the pool before the map is
    // emptied.
    Iterator  iter = lockType.values().iterator();
    while(iter.hasNext() )
    {
       ClassLocked nextClassLocked = 
        (ClassLocked) iter.next();
       _poolManager.release(nextClassLocked);
    }
    lockType.clear();
  }
  public final void print()
  {
	  Collector.writeToLog(
			    "ClassMethodLockAccess "+this.className+this.method+
			    " Count = "+lockOwnedCount+
			    " total Time = "+totalCost+
			    " max = "+maxCost);
	  // Each locked-class entry is logged after the summary line.
	  Iterator Iter = lockType.values().iterator();
	  while (Iter.hasNext() ){
		  ClassLocked cl = (ClassLocked)Iter.next();
		  cl.print();
		  
	  }	  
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
