/*
 * Wraps an observed object as a record with a role, an instance number, full, abbreviated and
 * display names, and a user name. Static helpers store, look up, merge and drop such records in
 * the map reached through Collector.getCollector(), keyed by the observed object. A role index
 * selects a class in roleClasses and a label in roleNames, and role lookups test the stored
 * record's class against that class. rememberThis uses an IFVOEXISTS_ code to skip, replace, or
 * merge into a RememberedMultiObject that holds records for several roles. setFullName resolves
 * names, recomputes the abbreviation and display name, and flags names that are still defaults so
 * a later call can supply a better one.
 */
package com.rallanix.kwe.workanalysis;

public class RememberedObject  {
	
	/**
	 * Codes for the op-constraint argument of rememberThis, which choose what happens when the key
	 * already has a stored value; any other value matches no switch case there, so nothing is
	 * stored and null is returned.
	 */
	public final static int IFVOEXISTS_SKIP = 0;
	public final static int IFVOEXISTS_REPLACE = 1;
	public final static int IFVOEXISTS_MERGE_REPLACE = 2;
	public final static int IFVOEXISTS_MERGE_KEEP = 3;
	
	/**
	 * Must equal the length of roleClasses and roleNames and exceed every role constant, because
	 * isValidRole, getRoleName and findRememberedObject index both arrays with a role id after
	 * checking it only against this count.
	 */
	public final static int nRoles = 19;
	public final static int MonitoredProductObjectRole = 0;
	public final static int MonitoredProductObjectMultiRole = 1;
	public final static int JDBCObjectRole = 2;
	public final static int JDBCProviderRole = 3;
	public final static int JDBCDataSourceRole = 4;
	public final static int JDBCConnectionRole = 5;
	public final static int JDBCRequestRole = 6;
	public final static int JDBCResultSetRole = 7;
	public final static int SQLDriverRole = 8;
	public final static int SQLDriverDataSourceRole = 9;
	public final static int SQLDriverUrlProviderRole = 10;
	public final static int SQLDriverConnectionRole = 11;
	public final static int JCAObjectRole = 12;
	public final static int JCAConnectionFactoryRole = 13;
	public final static int JCAConnectionRole = 14;
	public final static int JCACciLocalTransactionRole = 15;
	public final static int JCAManagedConnectionFactoryRole = 16;
	public final static int JCAManagedConnectionRole = 17;
	public final static int JCASpiLocalTransactionRole = 18;
	
	/**
	 * Indexed by the role constants above, so entry n is the class for role n; a role lookup
	 * accepts a stored record whose class is this class or a subclass of it.
	 */
	public static Class[] roleClasses = {
		RememberedObject.class,
		RememberedMultiObject.class,
		RememberedJDBCObject.class,
		RememberedJDBCProvider.class,
		RememberedDataSource.class,
		RememberedSQLConnection.class,
		RememberedSQLRequest.class,
		RememberedResultSet.class,
		RememberedSQLDriver.class,
		RememberedSQLDriverDataSource.class,
		RememberedSQLDriverUrlProvider.class,
		RememberedSQLDriverConnection.class,
		RememberedJCAObject.class,
		RememberedJCAConnectionFactory.class,
		RememberedJCAConnection.class,
		RememberedJCACciLocalTransaction.class,
		RememberedJCAManagedConnectionFactory.class,
		RememberedJCAManagedConnection.class,
		RememberedJCASpiLocalTransaction.class
	};
	
	/**
	 * Labels in role-id order, parallel to roleClasses; getRoleName and the log lines read from
	 * here.
	 */
	public static String[] roleNames = {
		"Monitored Product Object",
		"Monitored Product Object (Multi)",
		"JDBC Object",
		"JDBC Provider",
		"JDBC DataSource",
		"JDBC Connection",
		"JDBC Request",
		"JDBC ResultSet",
		"SQL Driver",
		"SQL Driver DataSource",
		"SQL Driver URL Provider",
		"SQL Driver Connection",
		"JCA Object",
		"JCA ConnectionFactory",
		"JCA Connection",
		"JCA CCI Local Transaction",
		"JCA ManagedConnectionFactory",
		"JCA ManagedConnection",
		"JCA SPI Local Transaction",
	};
	
	/**
	 * Shared by every instance and guarded by the class lock in setInstanceId; it wraps so ids
	 * stay between 1 and 1000000.
	 */
	protected static int roInstanceCounter=0;
	/**
	 * Read once when the class loads; names equal to it, ignoring case, are treated as missing by
	 * setFullName.
	 */
	protected static String strUnknownName = Texts.getString("SC_UNKNOWN");
	/**
	 * Usernames equal to this, ignoring case, count as unknown in setUserName and isUnknownUser.
	 */
	protected static String strUnknownUser = Texts.getString("SC_UNKNOWNUSER");

	// Event Collector "remembered object" fields...
	protected int roRoleId;
	/**
	 * Per-process sequence number from setInstanceId, not unique once the counter has wrapped.
	 */
	protected int roInstanceId;
	/**
	 * Runtime class name of the wrapped object, or the unknown-name text when the object was null.
	 */
	protected String mpoClassName;
	/**
	 * Class name plus "@" plus the hex hash code, e.g. a hash of 255 on a String gives
	 * "java.lang.String@ff".
	 */
	protected String mpoInstanceName;
	/**
	 * Lets setFullName fall back to the string itself rather than the class@hash form.
	 */
	protected String mpoStringValue;   // Only set if MP Object is a string, else null
	/**
	 * Each of fullname, abbrevname and displayName is set together by setFullName and by
	 * initialization, so they stay consistent unless setDisplayName overrides the display name.
	 */
	protected String fullname;
	protected String abbrevname;
	protected String displayName;
	protected String username;
	/**
	 * True while the full name is only a default and a later setFullName call should supply a real
	 * one.
	 */
	protected boolean bNeedsFullNameSet;
	protected boolean bNeedsUserNameSet; 
	
	/**
	 * With no wrapped object, initialization fills every name with the unknown-name text.
	 */
	protected RememberedObject() {
		Object _mpObject = null;
		String _fullname = null;
		boolean _bNeedsFullNameSet = true;
		this.initializeRememberedObject(_mpObject, _fullname, _bNeedsFullNameSet);
	}
 
	public RememberedObject(Object _mpObject) {
		String _fullname = null;
		boolean _bNeedsFullNameSet = true;
		this.initializeRememberedObject(_mpObject, _fullname, _bNeedsFullNameSet);
	}
	
	public RememberedObject(Object _mpObject, String _fullname) {
		boolean _bNeedsFullNameSet = true;
		this.initializeRememberedObject(_mpObject, _fullname, _bNeedsFullNameSet);
	}
	
	public RememberedObject(Object _mpObject, String _fullname, boolean _bNeedsFullNameSet) {
		this.initializeRememberedObject(_mpObject, _fullname, _bNeedsFullNameSet);
	}
		
	/**
	 * Resets all fields, assigns the base role and a fresh instance id, then derives names;
	 * calling it again on a live object also takes a new id. A null object skips setFullName, so
	 * the full name stays the unknown text and needs-set stays true whatever flag was passed.
	 */
	public void initializeRememberedObject(Object _mpObject, String _fullname, boolean _bNeedsFullNameSet) {

		// Clearing first means no name survives from an earlier use of this object.
		this.clearRememberedObject();
		this.roRoleId = MonitoredProductObjectRole;
		this.setInstanceId();
		
		if (_mpObject == null) {
			this.mpoStringValue = null;
			this.mpoClassName = strUnknownName;
			this.mpoInstanceName = strUnknownName;
			this.fullname = strUnknownName;
			this.bNeedsFullNameSet = true;
		}
		else {
			this.mpoClassName	= _mpObject.getClass().getName();

			final StringBuffer sb = new StringBuffer();
			sb.append(this.mpoClassName);
    		sb.append("@");
    		sb.append(Integer.toHexString(_mpObject.hashCode()));
    		this.mpoInstanceName = sb.toString();
    		
			if (_mpObject instanceof String) {
				this.mpoStringValue = (String) _mpObject;
			}
			else {
				this.mpoStringValue = null;
			}
			
			// Runs after mpoInstanceName and mpoStringValue are set, because setFullName falls
			// back to them when the given name is missing.
			this.setFullName(_fullname, _bNeedsFullNameSet, null);
		}
		
		this.bNeedsUserNameSet = true;
		this.username = Texts.getString("SC_UNKNOWNUSER");
		// Recomputed here as well because the null-object branch never calls setFullName.
		this.abbrevname = Collector.getCollector().getAbbreviation(this.fullname);
		this.displayName = this.makeDisplayName(this.fullname);
		
		if (Collector.LoggingEnabled) {
			Collector.writeToLog("RememberedObject for " + this.mpoInstanceName + " initialized." +
					             " Fullname: " + this.fullname +
					             "  Abbreviated name: " + this.abbrevname +
					             "  Display name: " + this.displayName);
		}
		
	}
	
	/**
	 * Leaves the role id, instance id and string value untouched; only names and their needs-set
	 * flags are reset.
	 */
	public void clearRememberedObject() {
		this.mpoInstanceName = null;
		this.mpoClassName = null;
		this.bNeedsFullNameSet = true;
		this.bNeedsUserNameSet = true;
		this.fullname = null;
		this.abbrevname = null;
		this.displayName = null;
		this.username = null;
    }
	
	/**
	 * Identify whether an input Role ID is valid and supported.
	 */
	public static boolean isValidRole(int _roleId) {

		boolean bIsValidRole;
		
		// Also rejects a role whose class slot is null or whose label is null or empty, e.g. -1
		// and 19 both fail the range test.
		if ((_roleId >= 0) && 
			(_roleId < nRoles) &&
			(roleClasses[_roleId] != null) &&
			(roleNames[_roleId] != null) &&
			(roleNames[_roleId].length() != 0)) {
			
			bIsValidRole = true;
		}
		else {
			bIsValidRole = false;
		}
		return bIsValidRole;
	}
	
	/*
	 * Return the instance ID
	 */
	public int getROInstanceId() {
		return this.roInstanceId;
	}
	
	/**
	 * Return the role for this Remembered Object
	 */
	public int getRoleId() {	
		return this.roRoleId;
	}
	
	/**
	 * Return the role name for this Remembered Object
	 */
	public String getRoleName() {	
		// No range check; a role id outside 0 to nRoles-1 throws ArrayIndexOutOfBoundsException.
		return roleNames[this.roRoleId];
	}
	
	/**
	 * Set the instance ID for this Remembered Object
	 */
	public synchronized void setInstanceId() {
		
		// The method lock alone only serializes calls on one instance; the class lock is what
		// keeps two instances from reading the same static counter value.
		synchronized (RememberedObject.class) {
			// Wraps before incrementing, so 999999 still yields 1000000 and the next call resets
			// to 0 and yields 1.
			if (roInstanceCounter>999999) {
				roInstanceCounter=0;
			}
			this.roInstanceId = ++roInstanceCounter;
		}
	}
	
	/**
	 * Get the full name for this Remembered Object
	 */
	public String getFullName() {
		return this.fullname;
	}
	
	/**
	 * Set the full name for this Remembered Object
	 */
	public synchronized void setFullName(String _fullname) {
		this.setFullName(_fullname, false, null);
	}
	
	/**
	 * Set the full name for this Remembered Object
	 */
	public synchronized void setFullName(String _fullname, boolean _bNeedsFullNameSet, RememberedObject _remObj) {
		
		boolean bStillNeedsOfficialName = _bNeedsFullNameSet;
		
		// The unknown-name test ignores case, so the unknown text in any case is handled like
		// null.
		if ((_fullname != null) && (_fullname.length() != 0) && (!_fullname.equalsIgnoreCase(strUnknownName))) {
			this.fullname = _fullname;
		}
		else {
			if (_remObj == null) {
				// A class@hash name is never final, so the flag is forced true; a wrapped string
				// keeps the flag the caller passed.
				if (this.mpoStringValue == null) {             
					this.fullname = this.mpoInstanceName; 
					bStillNeedsOfficialName = true;
				}
				else {
					this.fullname = this.mpoStringValue;
				}
			}
			else {
				// Copies both name and needs-set state from the other record so this one inherits
				// its status.
				this.fullname = _remObj.getFullName();
				bStillNeedsOfficialName = _remObj.needsFullNameSet();
			}
		}
		
		this.setNeedsFullNameSetCondition(bStillNeedsOfficialName);
		// Abbreviation and display name are always recomputed, so any name set earlier through
		// setDisplayName is lost here.
		this.abbrevname = Collector.getCollector().getAbbreviation(this.fullname);
		this.displayName = this.makeDisplayName(this.fullname);
		
		if (Collector.LoggingEnabled) {
			String nameModifier = " official ";
			// Reads the field just updated through setNeedsFullNameSetCondition, so the log
			// reports the final state.
			if (bNeedsFullNameSet) {
				nameModifier = " default ";
			}
			Collector.writeToLog(this.getRoleName() + nameModifier + "fullname set to: " + this.fullname + " (" + this.abbrevname + ")");
		}
	}
	
	/**
	 * Determine whether full name for this Remembered Object
	 * needs to be set.
	 */
	public boolean needsFullNameSet() {	
		return this.bNeedsFullNameSet;
	}
	
	/**
	 * Set the needs full name set condition for this Remembered Object
	 */
	public void setNeedsFullNameSetCondition(boolean _bNeedsFullNameSet) {
		this.bNeedsFullNameSet = _bNeedsFullNameSet;
	}
	
	/**
	 * Get the user name for this Remembered Object
	 */
	public String getUserName() {	
		return this.username;
	}
	
	/**
	 * Set the user name for this Remembered Object
	 */
	public void setUserName(String _username) {
		// Passing false marks the given name as final, but a null, empty or unknown name still
		// ends up flagged as needing a set.
		this.setUserName(_username, false, null);
	}
	
	/**
	 * Set the user name for this Remembered Object
	 */
	public synchronized void setUserName(String _username, boolean _bNeedsUserNameSet, RememberedObject _remObj) {	
		
		boolean bStillNeedsOfficialName;
		
		if ((_username == null) || (_username.length() == 0) || (_username.equalsIgnoreCase(strUnknownUser))) {
			if (_remObj == null) {
				this.username = strUnknownUser;
				bStillNeedsOfficialName = true;
			}
			else {
				this.username = _remObj.getUserName();
				bStillNeedsOfficialName = _remObj.needsUserNameSet();					
			}
		}
		else {
			this.username = _username;
			bStillNeedsOfficialName = _bNeedsUserNameSet;
		}
		
		this.setNeedsUserNameSetCondition(bStillNeedsOfficialName);
	}
	
	/**
	 * Is the user name for this Remembered Object missing
	 * or set to an unknown value?
	 */
	public boolean isUnknownUser() {
		// Has a side effect: a null or empty user name is repaired to the unknown text and flagged
		// as still needing a set.
		boolean bIsUnknownUser = false;
		
		if (this.username == null || (this.username.length() == 0)) {
			if (Collector.LoggingEnabled) {
				Collector.writeToLog("Warning: Null or empty user name encountered. Setting to unknown");
			}
			this.setUserName(strUnknownUser, true, null);
			bIsUnknownUser = true;
		}
		else {
			// Case-insensitive, matching the test in setUserName.
			if (this.username.equalsIgnoreCase(strUnknownUser)) {
				bIsUnknownUser = true;
			}
		}
		
		return bIsUnknownUser;
	}

	
	/**
	 * Determine whether user name for this Remembered Object
	 * needs to be set.
	 */
	public boolean needsUserNameSet() {	
		return this.bNeedsUserNameSet;
	}
	
	/**
	 * Set the needs user name set condition for this Remembered Object
	 */
	public void setNeedsUserNameSetCondition(boolean _bNeedsUserNameSet) {
		this.bNeedsUserNameSet = _bNeedsUserNameSet;
	}
	
	/**
	 * Get abbreviated name for this Remembered Object
	 */
	public String getAbbreviatedName() {	
		return this.abbrevname;
	}
	
	/**
	 * Get the fully qualified name for this Remembered Object
	 */
	public String getName() {
		// Same value as getFullName and toString.
		return this.fullname;
	}
	
	/**
	 * Get the fully qualified name of the underlying Monitored Product Object.
	 */
	public String getMPOInstanceName() {
		return this.mpoInstanceName;
	}
	
	/**
	 * Set the fully qualified name of the underlying Monitored Product Object.
	 */
	public void setMPOInstanceName(String _mpoName) {
		// A null or empty argument is ignored and the previous instance name kept.
		if ((_mpoName != null) && (_mpoName.length()>0)) {
			this.mpoInstanceName = _mpoName;
		}
	}
	
	/**
	 * Get the (fully qualified) name for this Remembered Object
	 */
	public String toString() {
		return this.fullname;
	}
	
	/**
	 * Get the display name to be used for this RememberedObject
	 */
	public String getDisplayName() {
		return this.displayName;
	}
	
	/**
	 * Set the display name to be used for this RememberedObject
	 */
	public void setDisplayName(String _displayName) {
		
		// A null or empty argument is ignored; a later setFullName call replaces whatever is set
		// here.
		if ((_displayName != null) && (_displayName.length()>0)) {
			
			if (Collector.LoggingEnabled) {
				Collector.writeToLog("Setting display name for " + 
		                             this.getRoleName() + 
		                             "  to " +
		                             _displayName +
				                     " Prior name: " + this.displayName);
			}
			this.displayName = _displayName;
		}
	}
	
	/**
	 * Make a displayable name for this Remembered Object from the full name.
	 */
	public String makeDisplayName(String strFullText) {
		
		String strDisplayName;
		
		if ((strFullText == null) || (strFullText.length() == 0)) {
			strDisplayName = strFullText;
		}
		else {
			int ixLastFileSep = strFullText.lastIndexOf("."); // Periods (dots), not slashes for names in a pack/class spec
			if ((ixLastFileSep == -1) || ((ixLastFileSep+1) == strFullText.length())) {
				strDisplayName = strFullText;
			}
			else {
				strDisplayName = strFullText.substring(ixLastFileSep+1);
			}
		}
		
		return strDisplayName;
	}

	// ------------------------------------------------------
	// Static methods for managing RememberedObjects....
	// ------------------------------------------------------
	
	/**
	 * RememberedObject (and subclasses) static variables and methods
	 */
	static Class classRememberedObject = null;
	/**
	 * Cache for the multi-record class, loaded on first use through classForName by
	 * isRememberedMultiObject and rememberThis; null means not loaded yet.
	 */
	static Class classRememberedMultiObject = null;
	static Class classRememberedJDBCObject = null;
	static Class classRememberedJDBCProvider = null;
	static Class classRememberedDataSource = null;
	static Class classRememberedSQLConnection = null;
	static Class classRememberedSQLRequest = null;
	static Class classRememberedResultSet = null;
	static Class classRememberedSQLDriver = null;
	static Class classRememberedSQLDriverDataSource = null;
	static Class classRememberedSQLDriverUrlProvider = null;
	static Class classRememberedSQLDriverConnection = null;
	static Class classRememberedJCAObject = null;
	static Class classRememberedJCAConnectionFactory = null;
	static Class classRememberedJCAConnection = null;
	static Class classRememberedJCACciLocalTransaction = null;
	static Class classRememberedJCAManagedConnectionFactory = null;
	static Class classRememberedJCAManagedConnection = null;
	static Class classRememberedJCASpiLocalTransaction = null;

	/**
	 * Look for a RememberedObject for a given key object of the specified class.
	 */
	public static Object findRememberedObject(Class _TargetClass, Object _KeyObject)
	{
		if (_KeyObject == null) return null;
		
		Collector theCollector = Collector.getCollector();
		Object remObj = theCollector.findRememberedObject(_KeyObject);
		
		if ((remObj != null) && (_TargetClass != null)) {
		
		    Class RemObjClass = remObj.getClass();
		    if (_TargetClass.isAssignableFrom(RemObjClass)) {
			
		    	return remObj;
		    }
		    else {
		    	if (remObj instanceof RememberedMultiObject) {
		    		
		    		RememberedMultiObject rmo = (RememberedMultiObject) remObj;
		    		// The multi-record's own answer is returned, whatever it holds for that class.
		    		remObj = (Object) rmo.getRoleObject(_TargetClass);
		    		
		    		return remObj;
		    	}
		    	else {
		    		if (Collector.LoggingEnabled) {
		    			Collector.writeToLog("Error: Unexpected remembered object state for key object "
		    					             + _KeyObject.getClass().getName());
		    		}
		    		return null;
		    	}
		    }
		}
		
		return remObj;
	}
	
	
	/**
	 * Look for a RememberedObject for a given key object of the specified Role.
	 */
	public static Object findRememberedObject(int _roleId, Object _KeyObject) {
		
		RememberedObject roObj = null;
		Object remObj = null;
		RememberedMultiObject rmoObj = null;
		if (_KeyObject == null) return roObj;
		
		Collector theCollector = Collector.getCollector();
		remObj = theCollector.findRememberedObject(_KeyObject);
		if ((_roleId < 0) || (_roleId >= nRoles)  || (remObj == null)) return remObj;
		
		if (remObj instanceof RememberedMultiObject) {
			rmoObj = (RememberedMultiObject) remObj;
			roObj = rmoObj.getRoleObject(_roleId);
		}
		else if (remObj instanceof RememberedObject) {
			Class roClass = roleClasses[_roleId];
			Class remObjClass = remObj.getClass();
			// Accepts the role's class or any subclass of it, the same test used by the
			// class-based lookup.
			if (roClass.isAssignableFrom(remObjClass)) {			
			    return remObj;
			}
			else {
				return null;
			}
		}

		return roObj;
	}
	
	/**
	 * Look for all RememberedObjects for a given key object.
	 */
	public static Object[] findRememberedObjects(Object _KeyObject, boolean _bPack)
	{
		 Object remObj;
		 Object[] remObjects = null;
		 RememberedMultiObject remMultiObj;
		 if (_KeyObject == null) return remObjects;
		
		Collector theCollector = Collector.getCollector();
		
		remObj = theCollector.findRememberedObject(_KeyObject);
		if (remObj == null) {
			return remObjects;
		}
		else {
			if (remObj instanceof RememberedMultiObject) {

				remMultiObj = (RememberedMultiObject) remObj;
				if (_bPack) {
					remObjects = remMultiObj.getContainedRoleObjectsPacked();
				}
				else {
					remObjects = remMultiObj.getContainedRoleObjects();
				}
			}
			else {
				remObjects = new Object[1];
				remObjects[0] = remObj;
			}
		}
			
		return remObjects;
	}
	
	/**
	 * Get the class for a RememberedObject for a given key object.
	 */
	public static Class getRememberedObjectClass(Object _KeyObject)
	{
		Class remObjClass = null;
		Object remObj = null;
		
		Collector theCollector = Collector.getCollector();
		remObj = theCollector.findRememberedObject(_KeyObject);
		
		// Only a found value gives a class; otherwise the result stays null.
		if (remObj != null) remObjClass = remObj.getClass();
		
		return remObjClass;
	}
	
	/**
	 * Check if the class of the RememberedObject for a given key object is an instance of the specified class.
	 */
	public static boolean isRememberedObjectInstanceOf(Class _TargetClass, Object _KeyObject)
	{
		boolean bIsInstanceOf = false;
		// Null inputs return false before the collector is consulted.
		if ((_TargetClass == null) || (_KeyObject == null)) return false;
		
		Collector theCollector = Collector.getCollector();
		Object remObj = theCollector.findRememberedObject(_KeyObject);
		if (remObj == null) {
			bIsInstanceOf = false;
		}
		else {
		    Class RemObjClass = remObj.getClass();
		    // A subclass of the target counts as an instance, so a target of RememberedObject
		    // matches any stored record, multi-records included when they extend it.
		    if (_TargetClass.isAssignableFrom(RemObjClass)) bIsInstanceOf = true;
		}
	
		return bIsInstanceOf;
	}
	
	/**
	 * Check if the RememberedObject for a given key object is a RememberedMultiObject.
	 */
	public static boolean isRememberedMultiObject(Object _KeyObject)
	{
		// Loads the class by name once and caches it in the static field through the assignment
		// inside the conditional.
		boolean bIsMultiObject = RememberedObject.isRememberedObjectInstanceOf(classRememberedMultiObject == null ?
				classRememberedMultiObject = classForName("com.rallanix.kwe.workanalysis.RememberedMultiObject") :
				classRememberedMultiObject, _KeyObject);
		
		return bIsMultiObject;
	}

	/**
	 * Remember a specified key object with its value object.
	 * This is a utility method which calls Collector#rememberThis.
	 */
	public static Object rememberThis(Object _KeyObject, Object _ValueObject, boolean _bRemAsRMO, int _OpConstraint)
	{
		boolean bForce = false; // Default setting for force to false
		Object remObj = RememberedObject.rememberThis(_KeyObject, _ValueObject, _bRemAsRMO, _OpConstraint, bForce);
		
		return remObj;
	}

	/**
	 * Remember a specified key object with its value object, optionally forcing value object replacement (not recommended).
	 * This is a utility method which calls Collector#rememberThis.
	 */
	public static Object rememberThis(Object _KeyObject, Object _ValueObject, boolean _bRemAsRMO, int _OpConstraint, boolean _bForce)
	{
		Object remObj = null;
		if (_KeyObject == null) {
			if (Collector.LoggingEnabled) Collector.writeToLog("Input key object is null");
			return remObj;
		}
		
		if (_ValueObject == null) {
			if (Collector.LoggingEnabled) Collector.writeToLog("Input value object is null");
			return remObj;
		}
		
		if ( !(_ValueObject instanceof RememberedObject) ) {
			if (Collector.LoggingEnabled) Collector.writeToLog("Input value object not instance of RememberedObject ");
			return remObj;
		}

		final Class KeyObjectClass = _KeyObject.getClass();
		final Class ValueObjectClass = _ValueObject.getClass();
		final String KeyObjectClassName = KeyObjectClass.getName();
		final String ValueObjectClassName = ValueObjectClass.getName();
		Class ExistingValObjClass = null;
		String ExistingValObjClassName = null;
		Object NewValObj;
		
		final Collector theCollector = Collector.getCollector();
		// Looked up before anything is built, so the choice of operation depends on what was
		// stored at this moment.
		Object ExistingValObj = theCollector.findRememberedObject(_KeyObject);
		if (ExistingValObj == null) {
			if (Collector.LoggingEnabled) Collector.writeToLog("Existing value object not found");	
		}
		else {
			ExistingValObjClass = ExistingValObj.getClass();
			ExistingValObjClassName = ExistingValObjClass.getName();
			if (Collector.LoggingEnabled) Collector.writeToLog("Existing value object found: " + ExistingValObjClassName);
		}
		
		Class newValObjClass;
		String newValObjClassName;
		
		// When set, the new value is always a fresh multi-record, so the branches below that
		// combine two single records are only reached with this flag false.
		if (_bRemAsRMO) {

			NewValObj = new RememberedMultiObject(_KeyObject, _ValueObject);
			newValObjClass = classRememberedMultiObject == null ? 
					classRememberedMultiObject = classForName("com.rallanix.kwe.workanalysis.RememberedMultiObject") :
					classRememberedMultiObject;
			newValObjClassName = newValObjClass.getName();
		}
		else {
			NewValObj = _ValueObject;
			newValObjClass = ValueObjectClass;
			newValObjClassName = ValueObjectClassName;
		}
		
		RememberedObject roExistingValObj  = null;
		RememberedObject roNewValObj = null;
		RememberedMultiObject rmoExistingValObj = null;
		RememberedMultiObject rmoNewValObj = null;
		
		if (NewValObj instanceof RememberedMultiObject) {
			rmoNewValObj = (RememberedMultiObject) NewValObj;
		}
		else if (NewValObj instanceof RememberedObject) {
			roNewValObj = (RememberedObject) NewValObj;
		}
		
		//If there is no existing Remembered Object, just remember this one; ignore any specified operations constraints
		int reducedOpConstraint = _OpConstraint;
		if (ExistingValObj == null) {
			reducedOpConstraint = IFVOEXISTS_REPLACE;
		}
		else if (ExistingValObj instanceof RememberedMultiObject) {
			rmoExistingValObj = (RememberedMultiObject) ExistingValObj;
		}
		else if (ExistingValObj instanceof RememberedObject) {
			roExistingValObj = (RememberedObject) ExistingValObj;
		}
		
		if ((reducedOpConstraint == IFVOEXISTS_MERGE_KEEP) || (reducedOpConstraint == IFVOEXISTS_MERGE_REPLACE))  {
			// This guard ensures that in both merge cases, whenever rmoExistingValObj is null,
			// roExistingValObj is not, so getRoleId below can be called on it.
			if ((roExistingValObj == null) && (rmoExistingValObj == null)) {
				if (Collector.LoggingEnabled) Collector.writeToLog(
						"Cannot merge when value object not a RememberedObject: " + ExistingValObjClassName);
				return remObj;
			}
		}
		
		switch(reducedOpConstraint) {
		
		case IFVOEXISTS_SKIP:
			if (Collector.LoggingEnabled) {
				Collector.writeToLog("Remember object operation skipped: " + KeyObjectClassName + "  " +
						             newValObjClassName);
			}
			// Nothing is stored; the caller gets the existing value back.
			remObj = ExistingValObj;
	        break;
			
		case IFVOEXISTS_REPLACE:
			// The only case that stores NewValObj itself, whether or not a value existed.
			theCollector.rememberThis(_KeyObject, NewValObj, _bForce);
			if (ExistingValObj == null) {
				if (Collector.LoggingEnabled) {
					Collector.writeToLog("Added new (key,value)-pair: " + KeyObjectClassName + "  " +
							             newValObjClassName);
				}
			}
			else {
				if (Collector.LoggingEnabled) {
				    Collector.writeToLog("Replaced existing (key,value)-pair with new: " + KeyObjectClassName + "  " +
						                  newValObjClassName);
				}
			}
			remObj = NewValObj;
            break;
			
		case IFVOEXISTS_MERGE_REPLACE:

			// An existing single record leads to a new stored value. With the same role the new
			// record wins; with different roles both go into a fresh multi-record; a new
			// multi-record takes in the existing record. Each result is then stored under the key.
			if (rmoExistingValObj == null) {
				if (rmoNewValObj == null) {
					if (roExistingValObj.getRoleId() == roNewValObj.getRoleId()) {
						remObj = roNewValObj;
						if (Collector.LoggingEnabled) Collector.writeToLog(
								"Duplicate type. Replacing existing RO with new RO (key,value)-pair: "
								+ KeyObjectClassName + "  " 
					            + newValObjClassName);
						
					}
					else {
						remObj = new RememberedMultiObject(_KeyObject, roNewValObj, roExistingValObj);
						if (Collector.LoggingEnabled) Collector.writeToLog( 
								"Combining existing RO with new RO as RMO (key,value)-pair: "
								+ KeyObjectClassName + "  " 
					            + newValObjClassName);
					}
				}
				else {
					rmoNewValObj.setRoleObject(roExistingValObj, true);
					remObj = rmoNewValObj;
					if (Collector.LoggingEnabled) Collector.writeToLog(
							"Adding existing RO to new RMO. Existing RO (key,value)-pair: "
							+ KeyObjectClassName + "  " 
				            + ExistingValObjClassName);
				}
				theCollector.rememberThis(_KeyObject, remObj, _bForce);
			}
			else {
				// An existing multi-record is changed in place and not stored again, since it is
				// already the value kept for the key.
				if (rmoNewValObj == null) {
					rmoExistingValObj.setRoleObject(roNewValObj, true);
					remObj = rmoExistingValObj;
					if (Collector.LoggingEnabled) Collector.writeToLog(
							"Adding new RO to existing RMO. New RO (key,value)-pair: "
							+ KeyObjectClassName + "  " 
				            + newValObjClassName);
				}
				else {
					rmoExistingValObj.merge(rmoNewValObj, true);
					remObj = rmoExistingValObj;
				}
			}
			break;
			
		case IFVOEXISTS_MERGE_KEEP:
			
			// Like merge-replace, except that a new record with the same role as the existing
			// single one is dropped and nothing is stored, and a new multi-record takes in the
			// existing record with the false flag instead of true.
			if (rmoExistingValObj == null) {
				if (rmoNewValObj == null) {
					if (roExistingValObj.getRoleId() == roNewValObj.getRoleId()) {
						remObj = roExistingValObj;
						if (Collector.LoggingEnabled) Collector.writeToLog(
								"Duplicate type. Keeping existing RO (key,value)-pair: "
								+ KeyObjectClassName + "  " 
					            + ExistingValObjClassName);

					}
					else {
						if (Collector.LoggingEnabled) Collector.writeToLog(
								"Combining existing RO with new RO as RMO (key,value)-pair: "
								+ KeyObjectClassName + "  " 
					            + newValObjClassName);
						remObj = new RememberedMultiObject(_KeyObject, roNewValObj, roExistingValObj);
						theCollector.rememberThis(_KeyObject, remObj, _bForce);
					}
				}
				else {
					if (Collector.LoggingEnabled) Collector.writeToLog(
						"Adding existing RO to new RMO. Existing RO (key,value)-pair: " 
					    + KeyObjectClassName + "  " 
					    + ExistingValObjClassName);
					rmoNewValObj.setRoleObject(roExistingValObj, false);
					remObj = rmoNewValObj;
					theCollector.rememberThis(_KeyObject, remObj, _bForce);
				}
			}
			else {
				// The existing multi-record is updated in place and not stored again, the same
				// calls as the merge-replace branch.
				if (rmoNewValObj == null) {
					if (Collector.LoggingEnabled) Collector.writeToLog(
							"Adding new RO to existing RMO. New RO (key,value)-pair: "
							+ KeyObjectClassName + "  " 
				            + newValObjClassName);
					rmoExistingValObj.setRoleObject(roNewValObj, true);
					remObj = rmoExistingValObj;
				}
				else {
					if (Collector.LoggingEnabled) Collector.writeToLog(
						"Adding ROs from new RMO into existing RMO. Existing RMO (key,value)-pair: "
						+ KeyObjectClassName + "  " 
			            + ExistingValObjClassName);
					rmoExistingValObj.merge(rmoNewValObj, true);
					remObj = rmoExistingValObj;
				}
			}
		    break;
		}
		
		return remObj;

	}
	
	/**
	 * Forget a Role for a Remembered Object previously remembered for the specified key object.
	 */
	public static boolean forgetThis(Object _KeyObject, int _roleId, boolean _bRemoveIfEmpty)
	{
		 RememberedMultiObject rmo;
		 
		 if (_KeyObject == null) {
			if (Collector.LoggingEnabled) Collector.writeToLog("Input key object is null");
			return false;
		 }
		
		 if ((_roleId < 0) || (_roleId >= nRoles)) {
			if (Collector.LoggingEnabled) Collector.writeToLog("Input role ID is invalid: " + _roleId);
			return false;
		 }
		
		 final String KeyObjectClassName = _KeyObject.getClass().getName();
		
		 Class existingValObjClass = null;
		
		 final Collector theCollector = Collector.getCollector();
		 Object existingValObj = theCollector.findRememberedObject(_KeyObject);
		 if (existingValObj == null) {
			if (Collector.LoggingEnabled) Collector.writeToLog(
					"Existing value object not found for key object: " + KeyObjectClassName);	
			return false;
		 }
		 else {
			existingValObjClass = existingValObj.getClass();
			String existingValObjClassName = existingValObjClass.getName();
		 
			if (existingValObj instanceof RememberedMultiObject) {	
				rmo = (RememberedMultiObject) existingValObj;
				rmo.removeRoleObject(_roleId);
				// Checked after the removal, so the key stays stored while any other role remains.
				if (rmo.getContainedRoleObjectCount() == 0) {
					theCollector.forgetThis(_KeyObject, false);
				}
			}
			else {
				theCollector.forgetThis(_KeyObject, false);
			}
			return true;
		 }
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the lazy
	 * loads can sit inside conditional expressions without a try block.
	 */
	static Class classForName(String className)
	{
		try {
		    return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
