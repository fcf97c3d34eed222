/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.exception;

/**
 * An attribute was read that the last fetch did not fill.
 */
public class AttributeNotSetException extends Exception
{
	public AttributeNotSetException(String message)
	{
		super(message);
	}
}
