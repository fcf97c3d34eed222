/*
 * Keeps, per driver, a map from display URL to the data source record for that URL, and builds
 * those records on first use. processConnection turns a raw connection URL plus properties into a
 * display URL and looks it up through getRememberedSQLDriverDataSource. On a miss it finds or
 * creates the URL provider record, creates the data source, stores it in the map and registers the
 * provider with RememberedObject. Both lookup and insert key on RememberedSQLDriverUrlProviderKey,
 * whose equality depends only on the URL string.
 */
package com.rallanix.kwe.workanalysis;

import java.util.Hashtable;
import java.util.Properties;

public class RememberedSQLDriver extends RememberedJDBCObject
{
	/********************************************************************************
	 * Private data fields
	 ********************************************************************************/
	/**
	 * Collection of all the RememberedSQLDriverDataSource objects associated with 
	 * this RememberedSQLDriver
	 */
	private Hashtable mapDisplayUrlToRemSQLDriverDS = new Hashtable(23);

	/********************************************************************************
	 * Constructors
	 ********************************************************************************/

	protected RememberedSQLDriver()
	{
		// The implicit no-argument super constructor runs first; the initializer is then called
		// with all-null arguments, so even this form ends with the role id set.
		Object _mpObject = null;
		String _fullname = null;
		boolean _bNeedsFullNameSet = true;
		RememberedJDBCProvider _remJDBCProvider = null;
		String _username = null;
		initializeRememberedSQLDriver(_mpObject, _fullname, _bNeedsFullNameSet, _remJDBCProvider, _username);

		return;
	}

	public RememberedSQLDriver(Object _mpObject)
	{
		super(_mpObject);

		String _fullname = null;
		boolean _bNeedsFullNameSet = true;
		RememberedJDBCProvider _remJDBCProvider = null;
		String _username = null;
		initializeRememberedSQLDriver(_mpObject, _fullname, _bNeedsFullNameSet, _remJDBCProvider, _username);

		return;
	}

	public RememberedSQLDriver(Object _mpObject, String _fullname)
	{
		super(_mpObject, _fullname);

		boolean _bNeedsFullNameSet = true;
		RememberedJDBCProvider _remJDBCProvider = null;
		String _username = null;
		initializeRememberedSQLDriver(_mpObject, _fullname, _bNeedsFullNameSet, _remJDBCProvider, _username);

		return;
	}

	public RememberedSQLDriver(Object _mpObject, String _fullname, boolean _bNeedsFullNameSet, RememberedJDBCProvider _remJDBCProvider, String _username)
	{
		super(_mpObject, _fullname, _bNeedsFullNameSet);
		initializeRememberedSQLDriver(_mpObject, _fullname, _bNeedsFullNameSet, _remJDBCProvider, _username);
		return;
	}

	/**
	 * Every constructor funnels through here, and none of the arguments is used: the only effect
	 * is roRoleId set to 8, so whatever a constructor passes changes nothing at this level.
	 */
	public void initializeRememberedSQLDriver(Object _mpObject, String _fullname, boolean _bNeedsFullNameSet, RememberedJDBCProvider _remJDBCProvider, String _username)
	{
		// roRoleId
		this.roRoleId = 8;

		return;
	}

	/********************************************************************************
	 * Setting and Getting references to "sub" objects
	 ********************************************************************************/
	// This implementation uses the displayUrl as the keyURL
	public RememberedSQLDriverDataSource getRememberedSQLDriverDataSource(String url, boolean bRawUrl)
	{
		RememberedSQLDriverDataSource remDriverDS = null;

		// Null or empty input returns null without consulting the map, so callers must treat null
		// as "no data source".
		if((url == null) || (url.length() == 0))
		{
			if(Collector.LoggingEnabled)
				Collector.writeToLog("Error: Input URL is null or empty");
			return remDriverDS;
		}

		if(Collector.LoggingEnabled)
			Collector.writeToLog(this.mpoInstanceName+" Input URL:   "+url);
		// When bRawUrl is false the input is taken as already being a display URL. When true it is
		// converted with null properties, whereas processConnection passes the caller's properties
		// when it builds the stored key.
		String displayUrl = url;
		if(bRawUrl)
			displayUrl = HookMethodHelpers.makeDisplayUrl(url, null);

		if((displayUrl == null) || (displayUrl.length() == 0))
		{
			if(Collector.LoggingEnabled)
				Collector.writeToLog("Error: "+this.mpoInstanceName+" Display URL is null or empty");
			return remDriverDS;
		}
		
		if(Collector.LoggingEnabled)
		{
			Collector.writeToLog(this.mpoInstanceName+" Display URL:          "+displayUrl);
			Collector.writeToLog(this.mpoInstanceName+" Display URL hashcode: "+Integer.toHexString(displayUrl.hashCode()));
		}
		// A fresh key is built for each lookup. The Hashtable still finds the stored entry because
		// the key's hashCode and equals depend only on the URL string: two keys built from the
		// same display URL hash the same prefixed string and compare equal.
		RememberedSQLDriverUrlProviderKey remDriverUrlKey = new RememberedSQLDriverUrlProviderKey(displayUrl);
		remDriverDS = (RememberedSQLDriverDataSource)mapDisplayUrlToRemSQLDriverDS.get(remDriverUrlKey);

		return remDriverDS;
	}

	// This implementation uses the displayUrl as the keyURL
	public RememberedSQLDriverDataSource getRememberedSQLDriverDataSource(String url, Properties props, boolean bRawUrl)
	{
		// The properties are ignored here; the result depends only on url and bRawUrl.
		RememberedSQLDriverDataSource remDriverDS = null;
		remDriverDS = getRememberedSQLDriverDataSource(url, bRawUrl);
		return remDriverDS;
	}

	// Looks up the RememberedSQLDriverDataSource for the display URL of this connection, creating and
	// storing a new one if none exists yet.
	public synchronized RememberedSQLDriverDataSource processConnection(String url, Properties properties, String urlUser, boolean bRawUrl)
	{
		// The method is synchronized on this driver so the miss check and the later put into the
		// map happen as one step. Two threads connecting to the same new URL through this method
		// therefore share one data source rather than each storing its own.
		RememberedSQLDriverDataSource remDriverDS = null;

		if((url == null) || (url.length() == 0))
		{
			if(Collector.LoggingEnabled)
				Collector.writeToLog("Error: "+this.mpoInstanceName+" input URL is null or empty");
			return remDriverDS;
		}

		// The display URL is built with the caller's properties and passed with bRawUrl false, so
		// the lookup does not convert it a second time.
		remDriverDS = getRememberedSQLDriverDataSource(HookMethodHelpers.makeDisplayUrl(url, properties), properties, false);

		if(remDriverDS == null)
		{
			if(Collector.LoggingEnabled)
				Collector.writeToLog("RememberedSQLDriverDataSource not found. Creating new RememberedSQLDriverDataSource");

			// Create the new remDriverDS here
			String displayUrl = null;
			displayUrl = HookMethodHelpers.makeDisplayUrl(url, properties);
			if(Collector.LoggingEnabled)
				Collector.writeToLog(this.mpoInstanceName+" Display URL: "+displayUrl);

			// A null or empty display URL already made the lookup above return null; this check is
			// what stops a record being created under an unusable key.
			if((displayUrl == null) || (displayUrl.length() == 0))
			{
				if(Collector.LoggingEnabled)
					Collector.writeToLog("Error: "+this.mpoInstanceName+" Display URL is null or empty");
				return remDriverDS;
			}

			// Display URL is stored as the name of the RememberedSQLDriverUrlProvider object.  Create the key object here
			RememberedSQLDriverUrlProviderKey remDriverUrlKey = new RememberedSQLDriverUrlProviderKey(displayUrl);

			// Needed for RememberedSQLDriverDataSource constructor.
			// First, see if we have already created the RememberedSQLDriverUrlProvider object for this url.
			RememberedSQLDriverUrlProvider remDriverUrl = (RememberedSQLDriverUrlProvider)RememberedObject.findRememberedObject(10, remDriverUrlKey);
			// The provider record may already be in RememberedObject's shared registry, for
			// instance one registered by another driver's processConnection. Only when it is
			// absent is a new one made, with the display URL as both its object and its name.
			if(remDriverUrl == null)
			{
				if(Collector.LoggingEnabled)
					Collector.writeToLog("RememberedSQLDriverUrlProvider not found for key: "+remDriverUrlKey.getURL());
				remDriverUrl = new RememberedSQLDriverUrlProvider(displayUrl, displayUrl, false);
			}

			// Create new RememberedSQLDriverDataSource.
			remDriverDS = new RememberedSQLDriverDataSource(displayUrl, this, false, remDriverUrl, urlUser);

			// Save remDriverDS in this driver's display URL map
			mapDisplayUrlToRemSQLDriverDS.put(remDriverUrlKey, remDriverDS);

			// Remember remDriverUrl under its key
			RememberedObject.rememberThis(remDriverUrlKey, remDriverUrl, false, 1, true);
		}
		else if(Collector.LoggingEnabled)
			Collector.writeToLog("RememberedSQLDriverDataSource found");
		
		// Returns the existing or newly created data source, or null when the URL or its display
		// form is null or empty.
		return remDriverDS;
	}
}
