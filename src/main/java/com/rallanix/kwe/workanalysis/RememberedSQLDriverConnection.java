/*
 * Records one connection produced through a SQL driver, holding its display URL and a reference
 * back to the RememberedSQLDriver that made it, on top of what RememberedSQLConnection keeps.
 * Constructors pass the data source, URL and name to the superclass, then all call
 * initializeRememberedSQLDriverConnection, which sets the role id to 11 and stores the two local
 * fields.
 */
package com.rallanix.kwe.workanalysis;

public class RememberedSQLDriverConnection extends RememberedSQLConnection
{
	/********************************************************************************
	 * Private data fields
	 ********************************************************************************/
	// The displayUrl of this connection
	private String displayUrl;

	// Reference to the SQLDriver object that generated this connection
	private RememberedSQLDriver remSQLDriver;

	/********************************************************************************
	 * Constructors
	 ********************************************************************************/

	protected RememberedSQLDriverConnection()
	{
		// Leaves displayUrl and the driver null; they can be filled in later through the setters.
		this.initializeRememberedSQLDriverConnection(null, null, null, null, null, true);

		return;
	}

	public RememberedSQLDriverConnection(Object _conn)
	{
		super(_conn);

		this.initializeRememberedSQLDriverConnection(null, null, null, _conn, null, true);

		return;
	}

	public RememberedSQLDriverConnection(Object _conn, String _fullname)
	{
		super(_conn, _fullname);

		// Passes false as the full-name flag, but the initializer does not read that flag, so the
		// value has no effect here.
		this.initializeRememberedSQLDriverConnection(null, null, null, _conn, _fullname, false);

		return;
	}

	public RememberedSQLDriverConnection(Object _conn, String _fullname, boolean _bNeedsFullNameSet)
	{
		super(_conn, _fullname, _bNeedsFullNameSet);

		this.initializeRememberedSQLDriverConnection(null, null, null, _conn, _fullname, _bNeedsFullNameSet);

		return;
	}

	protected RememberedSQLDriverConnection(String _displayUrl, RememberedSQLDriver _remSQLDriver, RememberedSQLDriverDataSource _remSQLDriverDS, Object _conn)
	{
		// The display URL is given to the superclass as both its URL and its full name.
		super(_remSQLDriverDS, _displayUrl, _displayUrl, false);

		this.initializeRememberedSQLDriverConnection(_displayUrl, _remSQLDriver, _remSQLDriverDS, _conn, _displayUrl, false);

		return;
	}

	public RememberedSQLDriverConnection(String _url, RememberedSQLDriver _remSQLDriver, RememberedSQLDriverDataSource _remSQLDriverDS, Object _conn, String _fullname)
	{
		super(_remSQLDriverDS, _url, _fullname, false);

		this.initializeRememberedSQLDriverConnection(_url, _remSQLDriver, _remSQLDriverDS, _conn, _fullname, true);

		return;
	}

	public RememberedSQLDriverConnection(String _displayUrl, RememberedSQLDriver _remSQLDriver, RememberedSQLDriverDataSource _remSQLDriverDS, Object _conn, String _fullname, boolean _bNeedsFullNameSet)
	{
		super(_remSQLDriverDS, _displayUrl, _fullname, _bNeedsFullNameSet);

		this.initializeRememberedSQLDriverConnection(_displayUrl, _remSQLDriver, _remSQLDriverDS, _conn, _fullname, _bNeedsFullNameSet);

		return;
	}

	/**
	 * Only the display URL and the driver are stored here; the data source, connection object,
	 * name and flag reach this class solely through the superclass constructor. The log line reads
	 * getFullName, so it shows what the superclass constructor set.
	 */
	public void initializeRememberedSQLDriverConnection(String _displayUrl, RememberedSQLDriver _remSQLDriver, RememberedSQLDriverDataSource _remSQLDriverDS, Object _conn, String _fullname, boolean _bNeedsFullNameSet)
	{
		// roRoleId
		roRoleId = 11;

		// displayUrl
		this.displayUrl = _displayUrl;

		// remSQLDriver
		this.remSQLDriver = _remSQLDriver;

		if(Collector.LoggingEnabled)
			Collector.writeToLog("RememberedSQLDriverConnection initialized: "+this.getFullName());
	}

	/********************************************************************************
	 * Getters and setters
	 ********************************************************************************/
	public String getDisplayUrl()
	{
		return this.displayUrl;
	}

	public void setDisplayUrl(String _displayUrl)
	{
		// Null or empty values are ignored so an existing display URL is never cleared; the driver
		// setter below has no such guard and accepts null.
		if((_displayUrl != null) && (_displayUrl.length() > 0))
			this.displayUrl = _displayUrl;
		return;
	}
	
	public RememberedSQLDriver getRememberedSQLDriver()
	{
		return remSQLDriver;
	}

	public void setRememberedSQLDriver(RememberedSQLDriver _remSQLDriver)
	{
		remSQLDriver = _remSQLDriver;
		return;
	}	
}
