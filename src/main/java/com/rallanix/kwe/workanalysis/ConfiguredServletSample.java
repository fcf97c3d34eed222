package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * Define the ConfiguredServletSample class.  This class represents a
 * sample of a configured servlet in an application server.
 */
public class ConfiguredServletSample extends Sample implements DataKeys
{
	/**
	 * Values are only stored here; they are encoded later, in buildSample, just before sending.
	 */
	private String VHostName;
	private String WebAppName;
	private String Name;
	private String Description;
	private String Resource;
	private String InitParms;
	private String Paths;
	private long AutoStart;

	/**
	 * Create a sample of the properties of a configured servlet.
	 *
	 * @param _VHostName Virtual host name
	 * @param _WebAppName Web application name
	 * @param _Name Servlet name
	 * @param _Description Servlet description
	 * @param _Resource Servlet resource
	 * @param _InitParms Servlet init parms
	 * @param _AutoStart Auto start value
	 * @param _Paths Servlet paths
	 */
	public ConfiguredServletSample(String _VHostName, String _WebAppName, String _Name, String _Description,
			String _Resource, String _InitParms, long _AutoStart, String _Paths)
	{
		super(0); // sample does NOT represent a time interval
		VHostName = _VHostName;
		WebAppName = _WebAppName;
		Name = _Name;
		Description = _Description;
		Resource = _Resource;
		InitParms = _InitParms;
		AutoStart = _AutoStart;
		Paths = _Paths;
	}

	/**
	 * Build this sample.  Called immediately before the sample is sent.
	 *
	 * @exception java.io.IOException Thrown if there is a problem building the sample.
	 */
	protected void buildSample() throws IOException
	{
		// The process id, AutoStart and the three name fields are always written, whatever their
		// values.
		defineNumericField(833, BackgroundThread.getCurrentProcessId());
		defineNumericField(967, AutoStart);
		defineStringField(961, VHostName);
		defineStringField(962, WebAppName);
		defineStringField(963, Name);
		// Optional fields are left out entirely when they are null or empty, rather than sent as
		// empty strings.
		if (Description != null && Description.length() > 0)
		{
			defineStringField(964, Description);
		}
		if (Resource != null && Resource.length() > 0)
		{
			defineStringField(965, Resource);
		}
		if (InitParms != null && InitParms.length() > 0)
		{
			defineStringField(966, InitParms);
		}
		if (Paths != null && Paths.length() > 0)
		{
			defineStringField(968, Paths);
		}
	}

	/**
	 * Return the sample ID for this type of sample.
	 * This identifies the type of data contained in the sample.
	 *
	 * @return Sample ID for this sample
	 */
	public int getSampleType()
	{
		return 46;
	}
}
