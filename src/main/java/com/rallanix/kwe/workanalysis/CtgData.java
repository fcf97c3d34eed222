package com.rallanix.kwe.workanalysis;

/**
 * Define a holder for CTG information to be passed to the CTG delay plugin
 */
public class CtgData
{
	/**
	 * Plain holder with public fields and no checks; each field stays null or zero until a caller
	 * sets it.
	 */
	public Object gateway;
	public Object request;
	public String requestType;
	public String callType;
	public String gatewayHost;
	public String gatewayPort;
	public String url;
	public String cicsServer;
	public String transid;
	public String program;
	public byte[] commarea;
	public int commareaLength;
	public int luwToken;
	public String majorDelay;
	public String minorDelay;
}
