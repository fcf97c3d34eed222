package com.rallanix.kwe.workanalysis;

/**
 * All objects within an ObjectPool must derive from this base class which provides an abstract getSizeOfEachObject() method that 
 * defines to the ObjectPool how much space (including heap & overhead and referencing objects) each object takes.
 */
public abstract class PooledObject {
    /**
     * Should trim this objects contents by the specified percent (1-99), deleting any entries found 
     * after that percent of the total set of values.
     * @param _Percent - int percent of the total to keep (i.e., 50 means to keep the first 50% of objects)
     */
    protected void trimObject(int _Percent) {
        // Does nothing by default. ObjectPool.trimPool trims only the pool's own list and does not
        // call this.
        ;
    }

    /**
     * Subclasses must implement this method, which should return (in bytes) how much storage this object and all 
     * objects it references require
     * @return int - number of bytes this object and all objects it references require
     */
    protected abstract int getSizeOfEachObject();
}
