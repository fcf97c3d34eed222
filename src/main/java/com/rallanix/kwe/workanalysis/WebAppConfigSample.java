/*
 * Sample describing one web application's configuration. The constructor stores the virtual host,
 * names, paths, classpath, error page and the two auto-reload values, and passes 0 as the interval
 * time to Sample. buildSample then writes the process id and the two numeric values first,
 * followed by the seven strings, each under a fixed key.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class WebAppConfigSample extends Sample implements DataKeys {

	private String VHostName;
	private String Name;
	private String Description;
	private String RootURI;
	private String DocRoot;
	private String Classpath;
	private String DefaultErrorPage;
	private long AutoReload;
	private long AutoReloadPollInterval;

	public WebAppConfigSample(final String _VHostName,
			final String _Name, final String _Description,
			final String _RootURI, final String _DocRoot,
			final String _Classpath, final long _AutoReload,
			final long _AutoReloadPollInterval,
			final String _DefaultErrorPage) {
		super(0);
		VHostName = _VHostName;
		Name = _Name;
		Description = _Description;
		RootURI = _RootURI;
		DocRoot = _DocRoot;
		Classpath = _Classpath;
		DefaultErrorPage = _DefaultErrorPage;
		AutoReload = _AutoReload;
		AutoReloadPollInterval = _AutoReloadPollInterval;
	}

	/**
	 * defineStringField calls length() on each value, so a null string field throws
	 * NullPointerException while the sample is built. Each char is written as its low byte only,
	 * so characters above 255 are not kept.
	 */
	protected void buildSample() throws java.io.IOException {
		defineNumericField(833, BackgroundThread.getCurrentProcessId());
		defineNumericField(946, AutoReload);
		defineNumericField(947, AutoReloadPollInterval);
		defineStringField(940, VHostName);
		defineStringField(941, Name);
		defineStringField(942, Description);
		defineStringField(943, RootURI);
		defineStringField(944, DocRoot);
		defineStringField(945, Classpath);
		defineStringField(948, DefaultErrorPage);
	}

	public int getSampleType() {
		return 45;
	}

}
