/*
 * Tracks which thread holds each monitored lock object, keyed by the lock object's identity hash
 * code, and recycles ObjectLocked entries through one shared pool. newOwner records or updates
 * ownership on acquisition, removeOwner counts releases and drops the entry at zero, and
 * isContented reports an owner other than the calling thread. Each lookup borrows a temporary key
 * from the pool and returns it afterwards. The public methods synchronize on the class, guarding
 * both pool and map.
 */
package com.rallanix.kwe.workanalysis;

import java.util.HashMap;

/**
 * Pool of ObjectLocked entries, which also tracks the thread currently owning
 * each locked object.
 */
public class ObjectLockedPool extends ObjectPool {

    static final int OBJECT_LOCK_POOL_SIZE = 5000;

    static ObjectLockedPool myPool = new ObjectLockedPool();
    /**
     * Maps each stored entry to itself, so looking up a fresh key that carries only an objectID
     * returns the stored entry, since equals and hashCode use objectID alone.
     */
    static HashMap lockedObjectList = new HashMap();

    private ObjectLockedPool() {
        super(OBJECT_LOCK_POOL_SIZE);
    }

    /**
     * Callers must already hold the class lock; when the pool yields null a new instance is
     * created.
     */
    private static ObjectLocked getUnsynchronized(long _oid) {
        ObjectLocked wReturn = (ObjectLocked) myPool.getUnsynchronized();
        if (wReturn == null) {
            wReturn = new ObjectLocked();
        }
        wReturn.setObjectID(_oid);
        return (wReturn);
    }

    /**
     * The entry is reset by init before pooling so it does not go back out with its old objectID
     * or owner.
     */
    private static void releaseUnsynchronized(ObjectLocked _theObjectLocked) {
        _theObjectLocked.init();
        myPool.returnUnsynchronized(_theObjectLocked);
    }

    public static synchronized void release(ObjectLocked _theObjectLocked) {
        releaseUnsynchronized(_theObjectLocked);
    }

    public static synchronized ObjectLocked newOwner(Object _lockObject, Workload _workload, String _className, String _methodName,InstrumentedStack _instrumentedStack) {
        int tid = System.identityHashCode(Thread.currentThread());
        long lockId = System.identityHashCode(_lockObject);
        ObjectLocked key = getUnsynchronized(lockId);
        ObjectLocked ol = (ObjectLocked) lockedObjectList.get(key);
        if (ol == null) {
            // Not yet tracked, so the borrowed key itself becomes the stored entry and must not be
            // released here.
            ol = key;
            lockedObjectList.put(ol, ol);
            ol.ownerID = tid;
            ol.workloadType = _workload.getDelayReason();
            ol.workloadMajorName = _workload.getMajorNameAbbreviation();
            ol.workloadMinorName = _workload.getMinorNameAbbreviation();
            ol.className = _className;
            ol.methodName = _methodName;
            ol.lockCount = 1;
            ol.objectClass = _lockObject.getClass().getName();
            ol.workloadID = _workload.getWorkloadId();
            ol.threadName = _instrumentedStack.getThreadNameAbbreviation();
        } else {
            // The key duplicates a stored entry, so it returns to the pool and the stored entry is
            // updated instead.
            releaseUnsynchronized(key);
            // Relocking by the owner counts recursion, e.g. two nested acquisitions give lockCount
            // 2; another thread's acquisition replaces the ownership details and restarts at 1.
            if (ol.ownerID == tid) {
                ol.lockCount++;
            } else {
                ol.ownerID = tid;
                ol.workloadType = _workload.getDelayReason();
                ol.workloadMajorName = _workload.getMajorNameAbbreviation();
                ol.workloadMinorName = _workload.getMinorNameAbbreviation();
                ol.className = _className;
                ol.methodName = _methodName;
                ol.lockCount = 1;
                ol.objectClass = _lockObject.getClass().getName();
                ol.workloadID = _workload.getWorkloadId();
                ol.threadName = _instrumentedStack.getThreadNameAbbreviation();
            }
        }
        key = null;
        return (ol);
    }

    public static synchronized long removeOwner(Object _lockObject) {
        long lockId = System.identityHashCode(_lockObject);
        ObjectLocked key = getUnsynchronized(lockId);
        ObjectLocked ol = (ObjectLocked) lockedObjectList.get(key);
        // Read before the key is released, because init zeroes objectID.
        long rc = key.objectID;
        if (ol != null) {
            // Only the owner's release lowers the count; a call from another thread removes the
            // entry only if its count is already zero.
            if (ol.ownerID == System.identityHashCode(Thread.currentThread()))
            ol.lockCount--;
            if (ol.lockCount == 0) {
                lockedObjectList.remove(ol);
                releaseUnsynchronized(ol);
            }
        }

        releaseUnsynchronized(key);
        key = null;
        ol = null;
        return rc;
    }

    public static synchronized ObjectLocked isContented(Object _lockObject) {
        ObjectLocked returnOl = null;
        long lockId = System.identityHashCode(_lockObject);
        ObjectLocked key = getUnsynchronized(lockId);
        ObjectLocked ol = (ObjectLocked) lockedObjectList.get(key);
        if (ol != null) {
            if (ol.ownerID != System.identityHashCode(Thread.currentThread())) {
                // A copy is returned so the caller keeps the details even after the map entry is
                // released to the pool and reused.
                returnOl = ol.cloneIt();
            }
        }

        releaseUnsynchronized(key);
        key = null;
        ol = null;
        return returnOl;
    }
}
