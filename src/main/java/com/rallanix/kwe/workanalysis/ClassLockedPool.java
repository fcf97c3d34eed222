package com.rallanix.kwe.workanalysis;

/**
 *  Pooled object manager for {@link ClassLocked} objects.
 *
 */
public final class ClassLockedPool
    extends ObjectPool
{

    /**
     *  Create a pool of ClassLocked objects with a maximum size.
     *
     *  @param  _MaxSize    The maximum number of objects to keep in the pool.
     */
    public ClassLockedPool(int _MaxSize)
    {
        super(_MaxSize);
    }


    /**
     *  Create a pool of ClassLocked objects with a maximum size that is
     *  associated with a global pool.
     *
     *  @param  _MaxSize    The maximum number of objects to keep in this pool.
     *  @param  _GlobalClassLockedPool    A global pool associated with this pool.
     */
    public ClassLockedPool(int _MaxSize, ClassLockedPool _GlobalClassLockedPool)
    {
        super(_MaxSize, _GlobalClassLockedPool);
    }


    /**
     *
     *  @return ClassLocked A ClassLocked object.
     */
    protected final ClassLocked get()
    {
        // Uses the pool's unsynchronized path; this method takes no lock. The cast relies on this
        // pool holding only ClassLocked objects.
        ClassLocked wReturn = (ClassLocked) getUnsynchronized();
        return wReturn;
    }


    /**
     *  Release the specified ClassLocked object to the pool for re-use.
     *
     *  @param  _theClassLocked The ClassLocked object to release.
     */
    protected final void release(ClassLocked _theClassLocked)
    {
        // No lock is taken. The object should not be used by the caller after release.
        returnUnsynchronized(_theClassLocked);
    }

}
