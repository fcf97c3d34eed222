package com.ibm.ctg.client;

/**
 * Stand-in for the CICS Transaction Gateway client's gateway connection (not available here): it
 * keeps the URL and port it was opened with, which is all the collector's CTG hooks read.
 */
public class JavaGateway
{
	private String URL;
	private int Port;

	public JavaGateway(String _URL, int _Port)
	{
		URL = _URL;
		Port = _Port;
	}

	public String getURL()
	{
		return URL;
	}

	/** The host part of the URL ("protocol://host:port"). */
	public String getAddress()
	{
		String Rest = URL.substring(URL.indexOf(':') + 1);
		while (Rest.startsWith("/"))
		{
			Rest = Rest.substring(1);
		}
		int Colon = Rest.indexOf(':');
		return (Colon < 0) ? Rest : Rest.substring(0, Colon);
	}

	public int getPort()
	{
		return Port;
	}
}
