package com.rallanix.kwe.workanalysis;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wildcard mask: '*' matches a run of characters and '?' matches exactly one. The mask is split
 * into segments on the first call to matches() and the split is reused afterwards.
 */
public class StringMask implements Serializable
{
	private String Mask;
	private ArrayList Segments;
	private boolean isCaseSensitive=false;

	public String getMask()
	{
	return Mask;
	}

	public StringMask(String _Mask, boolean _isCaseSensitive)
	{
	//	Will search on isCaseSensitive in string search
	Mask=_Mask;
	isCaseSensitive=_isCaseSensitive;
	Segments=new ArrayList();
	}

	public StringMask(String _Mask)
	{
	//	By default search will be case sensitive
	this(_Mask, true);
	}
	public static boolean containsGenericMaskChars(String _StringToTest)
	{
	if ((_StringToTest.indexOf("*")>=0) || (_StringToTest.indexOf("?")>=0))
	   {
	   return true;
	   }
	return false;
	}
	
	public boolean matches(Object _StringToTest)
	{
	//	Object can be a string or a string buffer and is tested to see if it matches the mask provided
	//	with the constructor
	boolean bResult=false;
	// An empty mask never matches anything, not even an empty string.
	if(Mask.length()>0)
		{
		//	Build segments
		if(Segments.size()==0)
			{
			buildSegments();
			}
		//	Test segments against string to test
		bResult=matchesSegments(_StringToTest.toString(), 0);
		}
	return bResult;
	}
	
	public boolean matchesExactly(Object _StringToTest)
	{
	// Always case sensitive, whatever isCaseSensitive was set to.
	return Mask.equals(_StringToTest.toString());
	}

	private boolean matchesSegments(String _StringToTest, int _SegmentNumber)
	{
	boolean bReturn=false;
	// Work is a private copy, so trimming it below never changes the caller's string.
	StringBuffer Work=new StringBuffer(_StringToTest);
	if(_SegmentNumber>=Segments.size())
		{
		if(Work.length()==0)
			{
			//	We've reached the end of the segments and the work area is empty so a match has been
			//	found
			bReturn=true;
			}
		}
	else
		{
		//	There are more segments - process.
		String NextSegment=(String)Segments.get(_SegmentNumber);
		switch(NextSegment.charAt(0))
			{
			case '*':
				//	Everything from here to the end of the string will match, if there are no more
				//	segments! If there are, we have a much harder time and need to handle every
				//	remaining substring as the potential match
				if(_SegmentNumber==Segments.size()-1)
					{
					//	No more to match. The terminating * covers everything that's left in _StringToTest
					bReturn=true;
					}
				else
					{
					//	The remaining segments may occur more than once in the string to test, so we
					//	cannot just jump to the first occurrence. Try to match the remaining segments
					//	against each and every remaining substring.
					StringBuffer NewSB=new StringBuffer();
					char[] Chars=new char[Work.length()];
					if(Work.length()>0)
					   {
					   Work.getChars(0, Work.length(), Chars, 0);
					   }
					int i=0;
					// A do-while runs at least once, so an empty remainder is still tried against
					// the next segment. Otherwise it tries each suffix from the full remainder
					// down to the last character.
					do
						{
						NewSB.delete(0, NewSB.length());
						NewSB.append(Chars, i, Chars.length-i);
						if(matchesSegments(NewSB.toString(), _SegmentNumber+1))
							{
							//	Found a match!
							bReturn=true;
							break;
							}
						else
							{
							i++;
							}
						}
					while(i<Chars.length);
					}
				break;
			// '?' fails on an empty remainder. As the last segment it needs exactly one character
			// left.
			case '?':
				//	Matches any single character in the string to test
				if(Work.length()>0)
					{
					//	Advance one character and check if the remainder will match
					if(_SegmentNumber==Segments.size()-1)
						{
						//	Is the last segment...is the substring to test a single character?
						if(Work.length()==1)
							{
							bReturn=true;
							}
						else
							{
							bReturn=false;
							}
						}
					else
						{
						Work.replace(0, 1, "");
						bReturn=matchesSegments(Work.toString(), _SegmentNumber+1);
						}
					}
				break;
			default:
				//	If the match found in the remaining test string is not the last element in the
				//	working area when the last element is reached, it's not a match. For example, we
				//	do not want the mask string "*file.class" to match "peTestFilemanager.class.master"
				//	
				//	Otherwise, it is just a naive string match against the start of the work area
				int SizeOfPattern=NextSegment.length();
				// The length check must come first, because compareStrings takes a substring of
				// that length from Work. A last literal segment must use up the rest of the string
				// exactly.
				if((Work.length()>=SizeOfPattern) && 
				   (((_SegmentNumber!=Segments.size()-1) ||
				    (Work.length()==SizeOfPattern))) && 
				   (compareStrings(NextSegment, Work.toString(), SizeOfPattern, (isCaseSensitive))))
					{
					//	The segment matches it's corresponding part of _StringToTest. 
					//	If there are no more segments left, then this represents a final
					//	match. Otherwise recursively call this routine with the remainder of
					//	_StringToTest
					if(_SegmentNumber==Segments.size()-1)
						{
						bReturn=true;
						}
					else
						{
						//	There is more to match. Create a substring to pass into the recursive call
						StringBuffer newSB=new StringBuffer();
						if(Work.length()>SizeOfPattern)
							{
							char[] WorkChars=new char[Work.length()-SizeOfPattern];
							Work.getChars(SizeOfPattern, SizeOfPattern+WorkChars.length, WorkChars, 0);
							newSB.append(WorkChars);
							}
						bReturn=matchesSegments(newSB.toString(), _SegmentNumber+1);

						}
					}
				break;
			}
		}
	return bReturn;
	}
	
	/**
	 * Compares the first _NumberOfChars characters. Both strings must be at least that long.
	 */
	private static boolean compareStrings(String _String1, String _String2, int _NumberOfChars, boolean _isCaseSensitive)
	{
	String CompareString1=_String1;
	String CompareString2=_String2;
	if(!_isCaseSensitive)
		{
		//	Not case sensitive...compare upper-cased copies
		CompareString1=CompareString1.toUpperCase();
		CompareString2=CompareString2.toUpperCase();
		}
	String SubString1=CompareString1.substring(0, _NumberOfChars);
	String SubString2=CompareString2.substring(0, _NumberOfChars);
	return (SubString1.equals(SubString2));
	}

	/**
	 * Splits the mask into literal runs and single wildcard characters, for example "a*b?c"
	 * becomes "a", "*", "b", "?", "c". Consecutive wildcards stay as separate segments.
	 */
	private void buildSegments()
	{
	Segments.clear();
	StringBuffer Work=new StringBuffer(Mask);
	int i=0;
	while(i<Work.length())
		{
		switch(Work.charAt(i))
			{
			case '*':
				case '?':
				//	Add the wildcard and advance to next position
				Segments.add(new String(new char[] {Work.charAt(i)}));
				i++;
				break;
			default:
				//	Collect the string of characters up to the next wildcard
				int StartPos=i;
				StringBuffer NewSegment=new StringBuffer();
				int j=i;
				while((j<Work.length()) && ((Work.charAt(j)!='*') && (Work.charAt(j)!='?')))
				   {
				   NewSegment.append(Work.charAt(j));
				   j++;
				   }
				i=j;
				Segments.add(NewSegment.toString());
				break;
			}
		}
	}
	
public String toString()
{
return Mask.toString();
}
	}
