package com.rallanix.kwe.workanalysis;

/**
 * Remembered Object for a JDBC Worker (Driver, DataSource, Server, Connection, and so on).
 * 
 */



public class RememberedJDBCObject extends RememberedObject {
	
	//--------------------------------------------------------------------------
	//
	//
	//  Methods.
	//
	//
	//--------------------------------------------------------------------------
	
	/**
	* Constructor.
	* Uses defaults
	* <ul>
	* 	<li>Null JDBC Object (mpObject) </li>
	* 	<li>Null Fullname. Derived from the JDBC object. </li>
	* 	<li>Fullname set at the end of construction. </li>
	* </ul>
	**/
	protected RememberedJDBCObject() 
	{
		// No super call is written here, so the parent's no-argument constructor runs first. These
		// defaults go only to the JDBC initializer.
		Object _mpObject = null;
		String _fullname = null;
		boolean _bNeedsFullNameSet = true; 
		initializeRememberedJDBCObject(_mpObject, _fullname, _bNeedsFullNameSet);
	}

	
	   
	/**
	* Construct a RememberedJDBCObject object.
	*  
	* @param _mpObject JDBC object instance. If one is available.
	**/
	public RememberedJDBCObject(Object _mpObject) 
	{
		// The parent's no-argument constructor runs here, so _mpObject reaches only the JDBC
		// initializer.
		String _fullname = null;
		boolean _bNeedsFullNameSet = true; 
		initializeRememberedJDBCObject(_mpObject, _fullname, _bNeedsFullNameSet);
	}

	   
	/**
	* Construct a RememberedJDBCObject object.
	*  
	* @param _mpObject JDBC object instance. If one is available.
	* @param _fullname Unique MPO object name. This will be assigned to the display name.
	**/
	public RememberedJDBCObject(Object _mpObject, String _fullname) 
	{
		// Delegates to the three-argument constructor, so _mpObject and _fullname reach the
		// parent with the fullname flag set.
		this(_mpObject, _fullname, true);
	}

	
	
	/**
	* Construct a RememberedJDBCObject object.
	*  
	* @param _mpObject JDBC object instance. If one is available.
	* @param _fullname Unique MPO object name. This will be assigned to the display name.
	* @param _bNeedsFullNameSet boolean true if fullname SHOULD be set.
	**/
	public RememberedJDBCObject(Object _mpObject, String _fullname, boolean _bNeedsFullNameSet) 
	{
		// Only this constructor passes the object, name and flag to the parent before the JDBC
		// role is set.
		super(_mpObject, _fullname, _bNeedsFullNameSet);
		initializeRememberedJDBCObject(_mpObject, _fullname, _bNeedsFullNameSet);
	}

	
	
	/**
	* Initialize fields in a RememberedJDBCObject object.
	*  
	* @param _mpObject JDBC object instance. If one is available.
	* @param _fullname Unique MPO object name. This will be assigned to the display name.
	* @param _bNeedsFullNameSet boolean true if fullname SHOULD be set.
	**/
	public void initializeRememberedJDBCObject( Object _mpObject
		, String _fullname
		, boolean _bNeedsFullNameSet) 
	{
			
		//
		// JDBC Objects obtained via the MPO role Object.
		//
		clearRememberedJDBCObject() ;
		
		// The JDBC role must be set after the clearRememberedJDBCObject call.
		roRoleId = 2 ;
	}
	
	
	/**
	* Clear user defined fields in this RememberedJDBCObject object.
	**/
	synchronized public void clearRememberedJDBCObject() 
	{
		
	}
	  
	
}
