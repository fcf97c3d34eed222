/*
 * Keeps up to 19 role objects, each in the array slot given by its own role id, together with a
 * running count of occupied slots. Objects enter through setRoleObject or merge and leave through
 * removeRoleObject, and each of these keeps the count in step with the slots. Getters use the
 * count to return null early when nothing is stored. Lookups go by slot number or by testing a
 * class against the inherited roleClasses entry of each occupied slot, scanning upward from slot 0
 * so the lowest matching slot wins. Null or wrongly typed input is logged through Collector and
 * reported by returning -1.
 */
package com.rallanix.kwe.workanalysis;

public class RememberedMultiObject extends RememberedObject
{
	/**
	 * Slot index equals role id; the size 19 must match the loop bounds used throughout the class.
	 */
	private RememberedObject[] containedRoleObjects       = new RememberedObject[19] ;
	/**
	 * Number of non-null slots; getters treat zero as empty and skip the scan.
	 */
	private int  nContainedRoleObjects = 0 ;

	public RememberedMultiObject ()
	{
		/*
		 * Default init with no wrapped object.
		 */
		this.initializeRememberedMultiRoleObject((Object) null, (String) null, true) ;
	}
	public RememberedMultiObject (Object _mpObject)
	{
		super (_mpObject) ;
        initializeRememberedMultiRoleObject (_mpObject, (String) null, true) ;
	}
	public RememberedMultiObject (Object _mpObject, Object _valObject)
	{
		super (_mpObject) ;
        initializeRememberedMultiRoleObject (_mpObject, (String) null, true) ;
        this.setRoleObject(_valObject) ;
	}
	public RememberedMultiObject (Object _mpObject, Object _valObject1, Object _valObject2)
	{
		super (_mpObject) ;
        initializeRememberedMultiRoleObject (_mpObject, (String) null, true) ;
        setRoleObject(_valObject1) ;
        setRoleObject(_valObject2) ;
	}
    public RememberedMultiObject (Object _mpObject, String _fullname)
    {
        super (_mpObject, _fullname) ;
        initializeRememberedMultiRoleObject (_mpObject, _fullname, true) ;
    }
    public RememberedMultiObject (Object _mpObject, String _fullname, boolean _bNeedsFullNameSet)
    {
        super (_mpObject, _fullname, _bNeedsFullNameSet) ;
        initializeRememberedMultiRoleObject (_mpObject, _fullname, _bNeedsFullNameSet) ;
    }
    public void initializeRememberedMultiRoleObject (Object _mpObject, String _fullname, boolean _bNeedsFullNameSet)
    {
        this.roRoleId = 1 ;
        // Clears all 19 slots; the count is left untouched here.
        for(int i = 0; i < 19; i++)
        	this.containedRoleObjects[i] = null ;
    }
    /*
     * Note that the semantics of getting a role object of a given class are 
     * such that we'll return the first role object that IS ASSIGNABLE to a member
     * of the set.
     */
    public RememberedObject getAssignableRoleObject(Class _TargetClass)
    {
      RememberedObject remObj = null ;
      
      // A null target or an empty container gives null without scanning.
      if ((this.nContainedRoleObjects != 0) && (_TargetClass != null))
      {
	      for (int i = 0; i < 19; i++)
	      {
	    	  // The slot's class must be the target class or a subtype of it.
	    	  if (containedRoleObjects[i] != null &&
	    		  _TargetClass.isAssignableFrom(roleClasses[i]))
	    	  {
	    		  remObj = containedRoleObjects[i] ;
	    		  break ;
	    	  }
	      }
	      return remObj ;
      }
      else
    	  return null ;   
    }
    public RememberedObject getRoleObject(Class _TargetClass)
    {
        RememberedObject remObj = null ;
        if ((this.nContainedRoleObjects != 0) && (_TargetClass != null))
        {
	        for (int i = 0; i < 19; i++)
	        {
	      	  // Exact class equality, so a slot whose class is a subclass of the target does not
	      	  // match.
	      	  if (containedRoleObjects[i] != null &&
	      		  _TargetClass.equals(roleClasses[i]))
	      	  {
	      		  remObj = containedRoleObjects[i] ;
	      		  break ;
	      	  }
	        }
	        return remObj ;
        }
        else
      	  return null ;   
    }
    public int setRoleObject(Object _roleObj)
    {
    	// Defaults to replacing whatever already occupies the slot.
    	return(setRoleObject(_roleObj, true)) ;
    }
    public int setRoleObject(Object _roleObj, boolean _bReplace)
    {
    	// Result is -1 for null or non-RememberedObject input, 0 when the slot is taken and
    	// replacing is off, and 1 when the object was stored.
    	int nReplaced = -1 ;
    	
    	RememberedObject remObj ;
        if (_roleObj == null)
        {
            if (Collector.LoggingEnabled)
            {
                Collector.writeToLog ("Error. Input role object is null") ;
            }
        }
    	else if (_roleObj instanceof RememberedObject)
        {
    		remObj = (RememberedObject)_roleObj ;
            int roleId = remObj.getRoleId() ;
            // The slot comes from the object's own role id, so two objects with the same role id
            // compete for one slot.
            RememberedObject toRO = this.containedRoleObjects[roleId] ;
            if(toRO != null && !_bReplace)
            	nReplaced = 0 ;
            else
            {
                this.containedRoleObjects[roleId] = remObj ;
                nReplaced = 1 ;
                // The count grows only when an empty slot is filled; replacing an occupant leaves
                // it unchanged.
                if(toRO == null)
                    this.nContainedRoleObjects++ ;
            }
	   }
       else
       {
           if (Collector.LoggingEnabled)
           {
               Collector.writeToLog ("Error. Input role object is not RememberedObject: " + _roleObj.getClass().getName()) ;
           }
       } 
       return nReplaced ;
    }
    public int removeRoleObject(Object _roleObj)
    {
    	int nRemoved = -1 ;
    	
    	RememberedObject remObj ;
        if (_roleObj == null)
        {
            if (Collector.LoggingEnabled)
            {
                Collector.writeToLog ("Error. Input role object is null") ;
            }
        }
    	else if (_roleObj instanceof RememberedObject)
        {
    		remObj = (RememberedObject)_roleObj ;
            int roleId = remObj.getRoleId() ;
            // Clears whatever occupies that role id's slot, which need not be this same object.
            nRemoved = this.removeRoleObject(roleId) ;
	   }
       else
       {
           if (Collector.LoggingEnabled)
           {
               Collector.writeToLog ("Error. Input role object is not RememberedObject: " + _roleObj.getClass().getName()) ;
           }
       } 
       return nRemoved ;
    }
    public int removeRoleObject(int _roleId)
    {
    	int nRemoved = -1 ;
    	
    	// Unlike setRoleObject, the id is validated before the array is indexed.
    	if(RememberedObject.isValidRole(_roleId))
    	{
            if(this.containedRoleObjects[_roleId] != null)
            {
        	    this.containedRoleObjects[_roleId] = null ;
                this.nContainedRoleObjects-- ;
                // Keeps the count from going negative if it has drifted from the slots.
                if(nContainedRoleObjects < 0)
                {
                	if (Collector.LoggingEnabled)
                        Collector.writeToLog ("Error. Invalid contained role object count: " + nContainedRoleObjects) ;
                    this.nContainedRoleObjects = 0 ;
                }
                nRemoved = 1 ;
            }
            else
                nRemoved = 0 ;
        }
    	else
    	{
            if (Collector.LoggingEnabled)
                Collector.writeToLog ("Error. Input role ID is invalid: " + _roleId) ;
    	}
    	
    	return nRemoved ;
	}
    
    public int getContainedRoleObjectCount()
    {
    	return(nContainedRoleObjects) ;
    }
    
    public RememberedObject getRoleObject(int _RoleId)
    {
        RememberedObject remObj = null ;
        // Ids outside 0..18 give null instead of an index error.
        if((nContainedRoleObjects != 0) &&
           (_RoleId >= 0) && (_RoleId < 19))
             return this.containedRoleObjects[_RoleId] ;
        else
        	return(null) ;
    }
    public Object[] getContainedRoleObjects()
    {
        // Hands out the internal array itself, with null gaps; writing into it changes the slots
        // without updating the count.
        return((Object[]) containedRoleObjects) ;
    }
    public Object[] getContainedRoleObjectsPacked()
    {
        Object[] remObjects = null ;
        
        // An empty container gives null, not a zero-length array.
        if(this.nContainedRoleObjects == 0)
        	return(remObjects) ;
        
        remObjects = new Object[nContainedRoleObjects] ;
        
        int ixRemObj = 0 ;
        // Objects keep ascending slot order with the gaps removed.
        for(int i = 0; i < 19; i++)
        	if(containedRoleObjects[i] != null)
        		remObjects[ixRemObj++] = containedRoleObjects[i] ;

       return(remObjects) ;
    }
    public int merge(Object _multiRoleObj, boolean _bReplace)
    {
    	int nReplaced = -1 ;
    	
        if (_multiRoleObj == null)
        {
            if (Collector.LoggingEnabled)
            {
                Collector.writeToLog ("Error. Input object is null") ;
            }
        }
        else if(_multiRoleObj instanceof RememberedMultiObject)
        {
        	RememberedMultiObject rmo = (RememberedMultiObject)_multiRoleObj ;
            int nFromContained = rmo.getContainedRoleObjectCount() ;
            int nFromMerged = 0 ;
            // From here the result counts slots written into this object.
            nReplaced = 0 ;
            for(int i = 0; i < 19; i++)
            {
                RememberedObject fromRO = rmo.getRoleObject(i) ;
            	RememberedObject toRO = this.getRoleObject(i) ;
            	if(fromRO != null)
            	{
            		nFromMerged++ ;
            		// Example: the source holds slots 3 and 7, and this object already has slot 3.
            		// With _bReplace false, slot 3 is skipped and slot 7 is copied, so the method
            		// returns 1 and the count rises by 1. With true, both are written, it returns
            		// 2, and the count still rises only by 1.
            		if (toRO == null || _bReplace)
                	{
                		this.containedRoleObjects[i] = fromRO ;
                		nReplaced++ ;
                        if(toRO == null)
                            this.nContainedRoleObjects++ ;
                	}
            	}
            	// Stops once every source object has been visited; with the example above, the
            	// loop ends at slot 7.
            	if(nFromMerged == nFromContained)
            		break ;
            }
        }
        else
        {
            if (Collector.LoggingEnabled)
            {
                Collector.writeToLog ("Error. Input object is not RememberedMultiObject: " + _multiRoleObj.getClass().getName()) ;
            }
        }
        
    	return(nReplaced) ;
    }
}
