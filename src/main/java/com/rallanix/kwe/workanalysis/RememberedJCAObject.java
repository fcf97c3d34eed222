package com.rallanix.kwe.workanalysis;

/**
 * Remembered Object for a J2C Worker (MCF or ManagedConnection).
 * 
 */


public class RememberedJCAObject extends RememberedObject {
	
	//--------------------------------------------------------------------------
	//
	//
	//  Fields. (In addition to those in the parent class).
	//
	//
	//--------------------------------------------------------------------------
	/** 
	 * The number of successful connections using this MCF or managed connection.
	 * This is incremented every time an MCF getConnection() completes successfully.
	 */
	int nSucceededJCAOperationCount = 0 ;	
	

	/** 
	 * The number of unsuccessful connections using this MCF or managed connection.
	 * This is incremented every time an MCF getConnection() throws an exception.
	 */
	int nFailedJCAOperationCount = 0	;	
	
	
	//--------------------------------------------------------------------------
	//
	//
	//  Methods.
	//
	//
	//--------------------------------------------------------------------------
	   
	/**
	* Construct a RememberedJCAObject object.
	*  
	* @param _mpObject J2CW MBean object instance. If one is available.
	* @param _fullname Unique MPO object name. This will be assigned to the display name.
	* @param _bNeedsFullNameSet boolean true if fullname SHOULD be set to null.
	* This is for cases when a remembered parent is being created. The role
	* objects contained within it are added and then the child is assigned
	* its fullname.
	**/
	public RememberedJCAObject(Object _mpObject, String _fullname, boolean _bNeedsFullNameSet) 
	{
		// The parent constructor runs first; the JCA counters and role ID are set afterwards by
		// the initializer.
		super(_mpObject, _fullname, _bNeedsFullNameSet);
		initializeRememberedJCAObject(_mpObject, _fullname, _bNeedsFullNameSet);
	}

	
	/**
	* Construct a RememberedJCAObject object.
	*  
	* @param jcaRoleObject J2CW MBean object instance. If one is available.
	**/
	public RememberedJCAObject(Object jcaRoleObject) 
	{
		// A null full name and a true flag are passed, so the name is expected to be assigned
		// later.
		super(jcaRoleObject, null, true);
		initializeRememberedJCAObject( jcaRoleObject , null, true );
	}

	
	/**
	* Initialize fields in a RememberedJCAObject object.
	*  
	* @param _mpObject J2CW MBean object instance. If one is available.
	* @param _fullname Unique MPO object name. This will be assigned to the display name.
	* @param _bNeedsFullNameSet boolean true if fullname SHOULD be set to null.
	* This is for cases when a remembered parent is being created. The role
	* objects contained within it are added and then the child is assigned
	* its fullname.
	**/
	public void initializeRememberedJCAObject( Object _mpObject
		, String _fullname
		, boolean _bNeedsFullNameSet) 
	{
			
		//
		// J2CW MBean Objects obtained via the MPO role Object.
		//
		clearRememberedJCAObject() ;
		
		// The J2CW role must be set after the clearRememberedJCAObject call.
		roRoleId = 12 ;
	}
	
	
	/**
	* Clear user defined fields in this RememberedJCAObject object.
	**/
	synchronized public void clearRememberedJCAObject() 
	{
		// Only the two counters are reset; the role ID set by the initializer is not changed here.
		nSucceededJCAOperationCount = 0 ;		
		nFailedJCAOperationCount	 = 0 ;		
	}
	
	
   //--------------------------------------------------------------------------
  //
  // Methods to handle JCA operation count.
  //
  //--------------------------------------------------------------------------
    
   /**
   * Increment the count of succeeded JCA operations.
   */
    synchronized public void incrementSucceededJCAOperationCount()
    {
      // Synchronized because ++ on an int is not atomic, and concurrent increments could otherwise
      // be lost. Past Integer.MAX_VALUE the count wraps to a negative value.
      nSucceededJCAOperationCount++ ;
    }
    
    /**
     * Clear the count of successful JCA operations.
     */
    public void clearSucceededJCAOperationCount()
      {
        // Unlike the increment, this method is not synchronized, so it does not wait for an
        // increment running on another thread.
        nSucceededJCAOperationCount = 0;
      }
    
    /**
     * Method to return the count of successful JCA operations. 
     * @return int succeeded JCA operation count.
     */
    public int getSucceededJCAOperationCount()
    {
      return nSucceededJCAOperationCount ;
    }

    
    /**
     * Method to increment the count of failed JCA operations. 
     * 
     */
    synchronized public void incrementFailedJCAOperationCount()
    {
      // Synchronized for the same reason as the success count; this count also wraps to a negative
      // value past Integer.MAX_VALUE.
      nFailedJCAOperationCount++ ;
    }
    
	  /**
	  * Clear the count of failed JCA operations.
	  */
	  public void clearFailedJCAOperationCount()
	 {
	    nFailedJCAOperationCount = 0;
	 }
    
    
    /**
     * Return the count of failed JCA operations.
     * 
     * @return int failed JCA operation count.
     */
    public int getFailedJCAOperationCount()
    {
      return nFailedJCAOperationCount ;
    }
	
    
	
	/**
	* Return a string representation of this object.
	* The default display name will be used.
    *
	* @return String string representation of this object.
	*/
	public String toString() 
	{
		String retValue ;
		
		// Returns the display name unchanged, with no fallback to the full name if the display
		// name has not been set.
		retValue = displayName ;
				
		return retValue;
	}
      
}
