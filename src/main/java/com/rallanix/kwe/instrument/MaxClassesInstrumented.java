/*
 * Checked exception with an optional message, adding no state.
 */
package com.rallanix.kwe.instrument;

public class MaxClassesInstrumented extends Exception
{
	public MaxClassesInstrumented()
	{
		super();
	}
	
	public MaxClassesInstrumented(String s)
	{
		super(s);
	}

}
