/*
 * Keeps reusable objects in a list, taking the oldest first, and can be backed by a shared global
 * pool that it draws from and spills into in batches. Without a global pool it holds at most
 * MaxSize objects and drops extra returns. The unsynchronized methods assume the caller already
 * holds this pool's lock; calls into the global pool take that pool's lock while this one is still
 * held.
 */
package com.rallanix.kwe.workanalysis;

import java.util.ArrayList;

public class ObjectPool extends ArrayList {
   private int MaxSize;
   private ObjectPool GlobalObjectPool;

   public ObjectPool(int _MaxSize) {
     super(_MaxSize*2);
     MaxSize = _MaxSize;
   }

   public ObjectPool(int _MaxSize, ObjectPool _GlobalObjectPool) {
     // Passes the doubled value to the one-argument constructor, so MaxSize is twice _MaxSize. A
     // pool built with 10 fetches 20 at a time and spills once it holds 40.
     this(_MaxSize*2);
     GlobalObjectPool = _GlobalObjectPool;
   }

   protected final synchronized Object getFromPool() {
     return(getUnsynchronized());
   }

   protected final synchronized void returnToPool(Object _EntryBeingReturned) {
     returnUnsynchronized(_EntryBeingReturned);
   }

   protected final Object getUnsynchronized() {
     Object toReturn=null;
     if (size() > 0) toReturn = remove(0);
     else if (GlobalObjectPool != null) {
       // The first object of the batch is returned and the rest are kept here. The loop stops at
       // the first null because getFromPool ends a short batch with nulls.
       Object NewObjects[] = GlobalObjectPool.getFromPool(MaxSize);
       for (int i=0; i < NewObjects.length && NewObjects[i] != null; i++) {
         if (toReturn == null) toReturn = NewObjects[i];
         else add(NewObjects[i]);
       }
     }
     return(toReturn);
   }

   protected final void returnUnsynchronized(Object _EntryBeingReturned) {
     if (GlobalObjectPool == null) {
       if (size() < MaxSize) add(_EntryBeingReturned);
     } else {
       // With MaxSize 4 and 8 objects held, the returned entry and the 4 oldest go to the global
       // pool, leaving 4 here.
       if (size() >= (MaxSize*2)) {
         Object ObjectsToReturn[] = new Object[size()-MaxSize+1];
         ObjectsToReturn[0] = _EntryBeingReturned;
         for (int i=1; i < ObjectsToReturn.length; i++) {
           ObjectsToReturn[i] = remove(0);
         }
         // Resolves to the more specific Object[] overload, so each non-null element is pooled on
         // its own under the global pool's lock.
         GlobalObjectPool.returnToPool(ObjectsToReturn);
       } else add(_EntryBeingReturned);
     }
   }

   public final synchronized Object[] getFromPool(int _NumberToGet) {
     Object ReturnObjects[] = new Object[_NumberToGet];
     int i;
     for (i=0; i < _NumberToGet; i++) {
       ReturnObjects[i] = getUnsynchronized();
       if (ReturnObjects[i] == null) break;
     }
     for (; i < _NumberToGet; i++) ReturnObjects[i] = null;
     return(ReturnObjects);
   }

   public final synchronized void returnToPool(Object _ObjectsToReturn[]) {
     for (int i=0; i < _ObjectsToReturn.length; i++) {
       if (_ObjectsToReturn[i] != null) {
         returnUnsynchronized(_ObjectsToReturn[i]);
       }
     }
   }

}
