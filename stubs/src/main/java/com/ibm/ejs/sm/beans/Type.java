/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code.
 */
package com.ibm.ejs.sm.beans;

/**
 * The type of repository objects implemented by one bean class.
 */
public class Type
{
	private final String implClass;

	Type(String implClass)
	{
		this.implClass = implClass;
	}

	boolean isTypeOf(RepositoryObject object)
	{
		return implClass.equals(object.implClass());
	}
}
