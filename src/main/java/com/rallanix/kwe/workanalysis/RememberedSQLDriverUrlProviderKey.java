/*
 * Serves as the hash-table key for SQL driver URLs: two keys are equal exactly when their URL
 * strings are equal, and the hash is cached from the URL with a fixed prefix. A key built fresh
 * from a display URL therefore finds an entry stored under an earlier key for the same URL. The
 * constructor and setURL both turn null or empty input into a placeholder before deriving the
 * prefixed string and the hash.
 */
package com.rallanix.kwe.workanalysis;

public class RememberedSQLDriverUrlProviderKey
{
	/********************************************************************************
	 * Private data fields
	 ********************************************************************************/
	private String url;
	/**
	 * kweUrl feeds only the hash, while equality compares url; equal urls give equal prefixed
	 * strings, so the equals/hashCode contract holds.
	 */
	private String kweUrl;
	/**
	 * Cached as the hash of kweprefix+url whenever url is set. For example, url jdbc:db2:x hashes the
	 * string KWE_jdbc:db2:x, so equal urls always give equal values.
	 */
	private int hashcode;

	/********************************************************************************
	 * Public data fields
	 ********************************************************************************/
	public transient Object __KWERememberedObjectRef = null;

	/********************************************************************************
	 * Static data fields
	 ********************************************************************************/
	static final String kweprefix = "KWE_";

	/********************************************************************************
	 * Constructors
	 ********************************************************************************/
	public RememberedSQLDriverUrlProviderKey(String _url)
	{
		__KWERememberedObjectRef = null;

		// Because null and empty map to the same placeholder, all such keys compare equal, and url
		// is never null, so equals never calls a method on null.
		if((_url == null) || (_url.length() == 0))
			url = "UnknownURL";
		else
			url = _url;

		// Prefix the url with kweprefix.
		kweUrl = kweprefix+url;

		// Compute the hash code once, up front.
		hashcode = calcHashCode();

		if(Collector.LoggingEnabled)
			Collector.writeToLog("RememberedSQLDriverUrlKey created: "+kweUrl+"  "+hashcode);

		return;
	}

	/********************************************************************************
	 * Methods that must be overriden
	 ********************************************************************************/
	public int hashCode()
	{
		return this.hashcode;
	}

	public boolean equals(Object _obj)
	{
		boolean bEquals = false;
		
		// Only another key of this class can match; any other type, including a String holding the
		// same URL, compares unequal.
		if((_obj != null) && (_obj instanceof RememberedSQLDriverUrlProviderKey))
		{
			RememberedSQLDriverUrlProviderKey key = (RememberedSQLDriverUrlProviderKey)_obj;
			bEquals = this.url.equals(key.getURL());
			if(Collector.LoggingEnabled)
			{
				if(bEquals)
					Collector.writeToLog("RememberedSQLDriverUrlKey "+this.hashcode+" equals "+_obj.toString());
				else
					Collector.writeToLog("RememberedSQLDriverUrlKey "+this.hashcode+" does not equal "+_obj.toString());
			}
		}
		else if(Collector.LoggingEnabled)
			Collector.writeToLog("Input object null or not RememberedSQLDriverUrlKey ");

		return bEquals;
	}
	/********************************************************************************
	 * Getters and setters
	 ********************************************************************************/
	public String getURL()
	{
		return this.url;
	}

	public void setURL(String _url)
	{
		if((_url == null) || (_url.length() == 0))
			url = "UnknownURL";
		else
			url = _url;

		kweUrl = kweprefix+url;
		// The hash is recomputed here, so calling setURL on a key that already sits in a Hashtable
		// would leave it in the wrong bucket and make lookups miss it.
		hashcode = calcHashCode();

		return;
	}

	/********************************************************************************
	 * Private methods
	 ********************************************************************************/
	private int calcHashCode()
	{
		return kweUrl.hashCode();
	}
}
