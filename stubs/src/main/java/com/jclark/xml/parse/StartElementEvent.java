package com.jclark.xml.parse;

/**
 * Stand-in for the StartElementEvent of James Clark's XP parser API: a start tag with its
 * attributes in document order and its location.
 */
public class StartElementEvent
{
	private final String Name;
	private final String[] AttributeNames;
	private final String[] AttributeValues;
	private final ParseLocation Location;

	public StartElementEvent(String _Name, String[] _AttributeNames, String[] _AttributeValues,
		ParseLocation _Location)
	{
		Name = _Name;
		AttributeNames = _AttributeNames;
		AttributeValues = _AttributeValues;
		Location = _Location;
	}

	public String getName()
	{
		return Name;
	}

	public int getAttributeCount()
	{
		return AttributeNames.length;
	}

	public String getAttributeName(int _Index)
	{
		return AttributeNames[_Index];
	}

	public String getAttributeValue(int _Index)
	{
		return AttributeValues[_Index];
	}

	/**
	 * Returns the value of the named attribute, or null when the tag does not have it.
	 */
	public String getAttributeValue(String _Name)
	{
		for (int i = 0; i < AttributeNames.length; i++)
		{
			if (AttributeNames[i].equals(_Name))
			{
				return AttributeValues[i];
			}
		}
		return null;
	}

	public ParseLocation getLocation()
	{
		return Location;
	}
}
