/*
 * Describes one data source reached through a SQL driver URL, keeping the display URL it was
 * created for and the RememberedSQLDriver that owns it. Each constructor hands the display URL to
 * RememberedDataSource as both of its first two arguments, then stores the local fields.
 * RememberedSQLDriver.processConnection builds one per display URL with the five-argument
 * constructor.
 */
package com.rallanix.kwe.workanalysis;

public class RememberedSQLDriverDataSource extends RememberedDataSource
{
	/********************************************************************************
	 * Private data fields
	 ********************************************************************************/
	// The displayUrl of this RememberedSQLDriverDataSource
	private String displayUrl = null;

	/**
	 * Reference to our RememberedSQLDriver object.
	 */
	private RememberedSQLDriver remSQLDriver = null;

	/********************************************************************************
	 * Constructors
	 ********************************************************************************/

	protected RememberedSQLDriverDataSource(String _displayUrl, RememberedSQLDriver _remSQLDriver)
	{
		super(_displayUrl, _displayUrl, false);
		initializeRememberedSQLDriverDataSource(_displayUrl, _remSQLDriver, false, null, null);

		return;
	}

	public RememberedSQLDriverDataSource(String _displayUrl, RememberedSQLDriver _remSQLDriver, boolean _bNeedsFullNameSet)
	{
		super(_displayUrl, _displayUrl, _bNeedsFullNameSet);
		initializeRememberedSQLDriverDataSource(_displayUrl, _remSQLDriver, _bNeedsFullNameSet, null, null);

		return;
	}

	public RememberedSQLDriverDataSource(String _displayUrl, RememberedSQLDriver _remSQLDriver, boolean _bNeedsFullNameSet, RememberedJDBCProvider _remJDBCProvider, String _username)
	{
		// Only this form passes the provider and user name on to the superclass; the initializer
		// receives them too but does not store them.
		super(_displayUrl, _displayUrl, _bNeedsFullNameSet, _remJDBCProvider, _username);
		initializeRememberedSQLDriverDataSource(_displayUrl, _remSQLDriver, _bNeedsFullNameSet, _remJDBCProvider, _username);
	}

	public void initializeRememberedSQLDriverDataSource(String _displayUrl, RememberedSQLDriver _remSQLDriver, boolean _bNeedsFullNameSet, RememberedJDBCProvider _remJDBCProvider, String _username)
	{
		this.displayUrl = _displayUrl;

		// Reference our RememberedSQLDriver.  
		this.remSQLDriver = _remSQLDriver;

		return;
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
		// Ignores null or empty input, and changes only this field, not the key under which
		// RememberedSQLDriver's map holds this object.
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
