/*
 * Abstract checked exception for a class left uninstrumented. It keeps the class name, and its
 * message reads "Class <name> was not instrumented".
 */
package com.rallanix.kwe.instrument;

abstract	public	class	NoInstrumentationPerformed
extends	Exception
{
	public	NoInstrumentationPerformed(String	_ClassName)
	{
		super(new	StringBuffer().append("Class ").append(_ClassName).
		append(" was not instrumented").toString());
		ClassName	= _ClassName;
	}
	
	public	String	getClassName()
	{
		return	ClassName;
	}
	
	protected String ClassName;
}
