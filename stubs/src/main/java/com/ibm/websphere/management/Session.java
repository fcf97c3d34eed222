/*
 * Plain stand-in for WebSphere (the host application server): an admin session, a numbered token.
 */
package com.ibm.websphere.management;

/**
 * A session of the admin (configuration) service.
 */
public class Session
{
	private static long next = System.currentTimeMillis();
	private final long id;

	public Session()
	{
		synchronized (Session.class)
		{
			id = next++;
		}
	}

	public String toString()
	{
		return "Session:" + id;
	}
}
