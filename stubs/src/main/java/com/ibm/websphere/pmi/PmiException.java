/*
 * Plain stand-in for WebSphere (the host application server): the checked exception of its PMI client.
 */
package com.ibm.websphere.pmi;

/**
 * A PMI request failed.
 */
public class PmiException extends Exception
{
	public PmiException(String message)
	{
		super(message);
	}
}
