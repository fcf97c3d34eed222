/*
 * Plain stand-in for WebSphere (the host application server): the checked exception of its JMX
 * connector, thrown when no process of the stand-in node answers or a call fails.
 */
package com.ibm.websphere.management.exception;

/**
 * Connection to a process of the node failed.
 */
public class ConnectorException extends Exception
{
	public ConnectorException(String message)
	{
		super(message);
	}

	public ConnectorException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
