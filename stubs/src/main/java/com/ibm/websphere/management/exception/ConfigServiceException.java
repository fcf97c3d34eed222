/*
 * Plain stand-in for WebSphere (the host application server): the checked exception of its
 * configuration service.
 */
package com.ibm.websphere.management.exception;

/**
 * A configuration service call failed.
 */
public class ConfigServiceException extends Exception
{
	public ConfigServiceException(String message)
	{
		super(message);
	}

	public ConfigServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
