package com.rallanix.kwe.controlfileparser;

import com.rallanix.kwe.workanalysis.SortableMaskCollection;
import com.rallanix.kwe.workanalysis.SortableMaskInterface;
import com.rallanix.kwe.workanalysis.SortableStringMask;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * A SortableMaskCollection built from a list of masks separated by ";, ", in which a mask
 * starting with '!' excludes the names it matches. Masks are kept in sort order (specific names
 * before wildcards), and the first mask that matches a name decides: an including mask selects
 * it, an excluding one rejects it. For example "get*;!getPassword" selects getName but not
 * getPassword.
 */
public class ExcludableSortableMaskCollection extends SortableMaskCollection
{
	/**
	 * Marks a mask that excludes the names it matches.
	 */
	private static class ExcludingMask extends SortableStringMask
	{
		ExcludingMask(String _Mask)
		{
			super(_Mask, true);
		}
	}

	/**
	 * @param _Masks Masks separated by ';', ',' or ' '; a leading '!' makes a mask excluding.
	 */
	public ExcludableSortableMaskCollection(String _Masks)
	{
		StringTokenizer Tokenizer = new StringTokenizer(_Masks, ";, ");
		while (Tokenizer.hasMoreTokens())
		{
			String NextMask = Tokenizer.nextToken();
			if (NextMask.startsWith("!"))
			{
				if (NextMask.length() > 1)
					put(new ExcludingMask(NextMask.substring(1)));
			}
			else
				put(new SortableStringMask(NextMask, true));
		}
	}

	/**
	 * Returns true if the first mask matching _Name (exactly, when _Specific is set) is an
	 * including one.
	 */
	public boolean findMatchingMask(String _Name, boolean _Specific)
	{
		SortableMaskInterface Found = _Specific ? findSpecificMask(_Name) : findMatchingMask(_Name);
		return Found != null && !(Found instanceof ExcludingMask);
	}

	/**
	 * Returns the masks in sort order, separated by ';', in the form they are given in.
	 */
	public String getStringForList()
	{
		StringBuffer List = new StringBuffer();
		Iterator Iter = values().iterator();
		while (Iter.hasNext())
		{
			SortableMaskInterface NextMask = (SortableMaskInterface) Iter.next();
			if (List.length() > 0)
				List.append(';');
			if (NextMask instanceof ExcludingMask)
				List.append('!');
			List.append(NextMask.getMask());
		}
		return List.toString();
	}
}
