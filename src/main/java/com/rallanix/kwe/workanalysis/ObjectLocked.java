package com.rallanix.kwe.workanalysis;

/**
 * An object owned by a Java Monitor
 */
public class ObjectLocked extends PooledObject {
    public long objectID;                // the Java generated Object ID
    public String objectClass;           // the name of the Class of object locked
    public int ownerID;               // Thread ID that owns the object
    public int workloadType;             // The reason the workload was delayed
    public String workloadMajorName;     // The major name of the delayed workload
    public String workloadMinorName;     // The minor name of the delayed workload
    public String className;             // The Class Name of the method that owns the lock
    public String methodName;            // The Method Name of the method that owns the lock
    public int lockCount;                // The number of times this thread recursively locked this object
    public int workloadID;      // The id of the workload that locked this object.
    public String  threadName;

    private static int sizeOfEachObject;

    private int hashCode;

    public ObjectLocked() {
        super();
        init();
    }

    /**
     * Constructor for the ObjectLocked
     */
    public ObjectLocked(long _objectID, String _objectClass, int _ownerThread, int _workloadType, String _workloadMajorName, String _workloadMinorName, String _className, String _methodName,int _workloadID,String _threadName) {
        super();
        setObjectID(_objectID);
        // Folds the 64-bit ID into 32 bits by XORing the high half into the low half. For example,
        // ID 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, and the int cast keeps 3. This
        // must stay the same as the formula in setObjectID.
        this.hashCode = (int)(_objectID ^ (_objectID >> 32));
        this.objectClass = _objectClass;
        this.ownerID = _ownerThread;
        this.workloadType = _workloadType;
        this.workloadMajorName = _workloadMajorName;
        this.workloadMinorName = _workloadMinorName;
        this.className = _className;
        this.methodName = _methodName;
        this.workloadID = _workloadID;
        this.threadName = _threadName;

    }
    
    /**
     * Sets the ID and its hash together. equals compares only objectID, so the hash must always
     * come from it.
     */
    public void setObjectID(final long _objectID)
    {
        this.objectID = _objectID;
        this.hashCode = (int)(_objectID ^ (_objectID >> 32));
    	
    }

    /**
     * Resets an instance so the pool can hand it out again. workloadID and threadName keep their
     * old values until they are overwritten.
     */
    public void init() {
        objectID = 0;
        hashCode = 0;
        objectClass = null;
        ownerID = 0;
        workloadType = 0;
        workloadMajorName = null;
        workloadMinorName = null;
        className = null;
        methodName = null;
        lockCount = 0;

    }

    /**
     * Builds a new instance from the fields. lockCount is not passed to the constructor, so the
     * copy's lockCount is 0.
     */
    public ObjectLocked cloneIt() {
        ObjectLocked rc = new ObjectLocked(objectID, objectClass, ownerID, workloadType, workloadMajorName, workloadMinorName, className, methodName,workloadID,threadName);
        return rc;
    }

    /**
     * This method is required to be overridden for a Collection Object. 
     */
    public int hashCode() {
        return hashCode;
    }

    /**
     * Two entries are equal when their objectIDs match; all other fields are ignored.
     */
    public boolean equals(Object _another) {
        if (_another instanceof ObjectLocked) {
            if (objectID == ((ObjectLocked) _another).objectID) {
                return true;
            }
        }

        return false;
    }

    protected int getSizeOfEachObject() {
        // Measured on the first call only and kept in a static, so every ObjectLocked reports the
        // same size.
        if (sizeOfEachObject == 0) {
            sizeOfEachObject = TrackedClass.getObjectSize(this);
        }
        return sizeOfEachObject;
    }

}
