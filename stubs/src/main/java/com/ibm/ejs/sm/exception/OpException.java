/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.exception;

/**
 * An admin operation on a repository object failed.
 */
public class OpException extends Exception
{
	public OpException(String message)
	{
		super(message);
	}
}
