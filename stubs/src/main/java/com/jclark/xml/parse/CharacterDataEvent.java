package com.jclark.xml.parse;

/**
 * Stand-in for the CharacterDataEvent of James Clark's XP parser API: one run of character data.
 * A text may arrive in several events.
 */
public class CharacterDataEvent
{
	private final char[] Chars;
	private final int Start;
	private final int Length;

	public CharacterDataEvent(char[] _Chars, int _Start, int _Length)
	{
		Chars = _Chars;
		Start = _Start;
		Length = _Length;
	}

	public int getLength()
	{
		return Length;
	}

	/**
	 * Returns an upper bound of getLength(); here the length itself.
	 */
	public int getLengthMax()
	{
		return Length;
	}

	/**
	 * Copies the characters of this event into _Dest, starting at _Offset.
	 */
	public void copyChars(char[] _Dest, int _Offset)
	{
		System.arraycopy(Chars, Start, _Dest, _Offset, Length);
	}
}
