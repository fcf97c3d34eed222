package com.jclark.xml.parse;

/**
 * Stand-in for the EndElementEvent of James Clark's XP parser API: an end tag.
 */
public class EndElementEvent
{
	private final String Name;

	public EndElementEvent(String _Name)
	{
		Name = _Name;
	}

	public String getName()
	{
		return Name;
	}
}
