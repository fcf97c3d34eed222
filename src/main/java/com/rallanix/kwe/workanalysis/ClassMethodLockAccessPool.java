package com.rallanix.kwe.workanalysis;

/**
 *  Pooled object manager for {@link ClassMethodLockAccess} objects.
 *
 */
public final class ClassMethodLockAccessPool
    extends ObjectPool
{

    /**
     *  Create a pool of ClassMethodLockAccess objects with a maximum size.
     *
     *  @param  _MaxSize    The maximum number of objects to keep in the pool.
     */
    public ClassMethodLockAccessPool(int _MaxSize)
    {
        super(_MaxSize);
    }


    /**
     *  Create a pool of ClassMethodLockAccess objects with a maximum size that is
     *  associated with a global pool.
     *
     *  @param  _MaxSize    The maximum number of objects to keep in this pool.
     *  @param  _GlobalClassMethodLockAccessPool    A global pool associated with this pool.
     */
    public ClassMethodLockAccessPool(
            int _MaxSize,
            ClassMethodLockAccessPool _GlobalClassMethodLockAccessPool)
    {
        super(_MaxSize, _GlobalClassMethodLockAccessPool);
    }


    /**
     *
     *  @return ClassMethodLockAccess A ClassMethodLockAccess object.
     */
    protected final ClassMethodLockAccess get()
    {
        // Uses the pool's unsynchronized path; this method takes no lock. The cast relies on this
        // pool holding only ClassMethodLockAccess objects.
        ClassMethodLockAccess wReturn = (ClassMethodLockAccess) getUnsynchronized();
        return wReturn;
    }


    /**
     *  Release the specified ClassMethodLockAccess object to the pool for re-use.
     *
     *  @param  _theClassMethodLockAccess The ClassMethodLockAccess object to release.
     */
    protected final void release(ClassMethodLockAccess _theClassMethodLockAccess)
    {
        // No lock is taken. Nested ClassLocked entries are not released here;
        // ClassMethodLockAccess.release does that.
        returnUnsynchronized(_theClassMethodLockAccess);
    }

}
