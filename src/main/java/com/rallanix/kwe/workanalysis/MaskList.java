package com.rallanix.kwe.workanalysis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * This class is an array list of StringMask objects.  These masks
 * are used to answer the question of whether a particular value is
 * included in the mask at hand.
 * 
 */
public class MaskList extends ArrayList implements Serializable
{
	/**
	 * Kept exactly as passed, including null, and returned by toString.
	 */
	private String OriginalList;
	
	/**
	 * Default constructor
	 */
	public MaskList()
	{
		super();
		OriginalList = "";
	}
	
	/**
	 * Constructor.
	 * @param _SetOfMasks
	 * @param _Delimeters
	 */
	public MaskList(String _SetOfMasks, String _Delimeters)
	{
		super();
		OriginalList = _SetOfMasks;
		if ((_SetOfMasks != null) && (_SetOfMasks.length() > 0))
		{
			StringTokenizer Tokenizer = new StringTokenizer(_SetOfMasks, _Delimeters);
			while(Tokenizer.hasMoreTokens())
			{
				String NextToken = Tokenizer.nextToken();
				if (NextToken.length() > 0)
				{
					add(new StringMask(NextToken, true));
				}
			}
		}
	}
	
	/**
	 * See if the specified string is included in this list of masks.
	 * @param _StringToTest
	 * @return
	 */
	public boolean isIn(String _StringToTest)
	{
		// A null string never matches, and an empty list matches nothing. The first matching mask
		// ends the search.
		boolean bReturn = false;
		if (_StringToTest != null)
		{
			Iterator Iter = iterator();
			while(Iter.hasNext())
			{
				StringMask NextStringMask = (StringMask)Iter.next();
				if (NextStringMask.matches(_StringToTest))
				{
					bReturn = true;
					break;
				}
			}
		}
		return bReturn;
		
	}
	
	/**
	 * Returns the original string that this list was built from
	 * @return
	 */
	public String toString()
	{
		return OriginalList;
	}

}
