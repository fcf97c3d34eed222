package com.rallanix.kwe.workanalysis;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This is a TreeMap that holds SortableMaskInterface objects.
 * It will also look up and return SortableMaskInterface objects that match "names".
 */
public class SortableMaskCollection extends TreeMap 
implements Serializable
{
    /** Overloaded put function.  Uses the particular mask's name for sorting when inserting */
    public Object put(SortableMaskInterface _NewMask)
    {
        return put(_NewMask.getNameForSorting(), _NewMask);  
    }

    /** Returns the first Mask which matches the passed-in Object Name.
     *  Returns null if none exists.
     *  Iterates through all values in sort order until a match is found.
     */
    public SortableMaskInterface findMatchingMask(Object _NameToLookFor)
    {
        return findMask(_NameToLookFor, false);
    }

    /** Returns the first Mask which exactly matches the passed-in Object Name.
     *  Iterates across all values in sort order.
     *  If no match is found, returns null.
     */
    public SortableMaskInterface findSpecificMask(Object _NameToLookFor)
    {
        return findMask(_NameToLookFor, true);
    }

    private SortableMaskInterface findMask(Object _NameToLookFor, boolean _Specific)
    {
        SortableMaskInterface ReturnMask = null;
        Iterator theIterator = this.values().iterator();
        while (theIterator.hasNext())
        {
            SortableMaskInterface NextMask = (SortableMaskInterface)theIterator.next();
            if (NextMask.matches(_NameToLookFor))
            {
                if ((!_Specific) || (NextMask.matchesExactly(_NameToLookFor)))
                {
                    ReturnMask = NextMask;
                    break;
                }
            }
        }

        return ReturnMask;
    }
}
