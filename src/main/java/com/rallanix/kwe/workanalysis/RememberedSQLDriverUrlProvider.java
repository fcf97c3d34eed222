/*
 * Stands for the JDBC provider of one driver URL, adding only a construction step over
 * RememberedJDBCProvider. RememberedSQLDriver.processConnection creates one per display URL, using
 * the display URL for both the object and the name, and registers it under a
 * RememberedSQLDriverUrlProviderKey.
 */
package com.rallanix.kwe.workanalysis;

public class RememberedSQLDriverUrlProvider extends RememberedJDBCProvider
{
	/********************************************************************************
	 * Constructors
	 ********************************************************************************/

	protected RememberedSQLDriverUrlProvider()
	{
		Object _mpObject = null;
		String _fullname = null;
		boolean _bNeedsFullNameSet = true;
		initializeRememberedSQLDriverUrlProvider(_mpObject, _fullname, _bNeedsFullNameSet);

		return;
	}

	public RememberedSQLDriverUrlProvider(Object _mpObject)
	{
		super(_mpObject);

		String _fullname = null;
		boolean _bNeedsFullNameSet = true;
		initializeRememberedSQLDriverUrlProvider(_mpObject, _fullname, _bNeedsFullNameSet);

		return;
	}

	public RememberedSQLDriverUrlProvider(Object _mpObject, String _fullname)
	{
		super(_mpObject, _fullname);

		boolean _bNeedsFullNameSet = true;
		initializeRememberedSQLDriverUrlProvider(_mpObject, _fullname, _bNeedsFullNameSet);

		return;
	}

	public RememberedSQLDriverUrlProvider(Object _mpObject, String _fullname, boolean _bNeedsFullNameSet)
	{
		super(_mpObject, _fullname, _bNeedsFullNameSet);
		initializeRememberedSQLDriverUrlProvider(_mpObject, _fullname, _bNeedsFullNameSet);
		return;
	}

	public void initializeRememberedSQLDriverUrlProvider(Object _mpObject, String _fullname, boolean _bNeedsFullNameSet)
	{
		// Runs after the superclass constructor, so any provider state that constructor set up is
		// cleared before the object is used.
		this.clearRememberedJDBCProvider();

		return;
	}

}
