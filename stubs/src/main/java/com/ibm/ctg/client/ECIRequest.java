package com.ibm.ctg.client;

/**
 * Stand-in for the CICS Transaction Gateway client's ECI request (not available here): the public
 * fields the collector's CTG flow hook reads.
 */
public class ECIRequest
{
	/** Call type of a request that lists the CICS systems instead of running a program. */
	public static final int CICS_EciListSystems = 1;

	public int Call_Type;
	public String Server;
	public String Program;
	public byte[] Commarea;
	public int Commarea_Length;

	public ECIRequest(int _CallType, String _Server, String _Program, byte[] _Commarea)
	{
		Call_Type = _CallType;
		Server = _Server;
		Program = _Program;
		Commarea = _Commarea;
		Commarea_Length = (_Commarea == null) ? 0 : _Commarea.length;
	}
}
