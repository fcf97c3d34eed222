/*
 * Reports that a class had no methods to instrument; toString gives its own text instead of the
 * inherited message.
 */
package com.rallanix.kwe.instrument;

public class NoInstrumentableMethods
extends NoInstrumentationPerformed
{
	public NoInstrumentableMethods(String _ClassName)
	{
		super(_ClassName);
	}
	
	public String toString()
	{
		return new StringBuffer().append("Class ").append(ClassName).
		append(" cannot be instrumented.  No instrumentable methods found").toString();
	}
	
}
