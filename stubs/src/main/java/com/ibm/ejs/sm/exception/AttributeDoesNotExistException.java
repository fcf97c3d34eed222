/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.exception;

/**
 * An attribute name was requested that the object does not have.
 */
public class AttributeDoesNotExistException extends Exception
{
	public AttributeDoesNotExistException(String message)
	{
		super(message);
	}
}
