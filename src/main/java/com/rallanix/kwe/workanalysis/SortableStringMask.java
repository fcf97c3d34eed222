package com.rallanix.kwe.workanalysis;

/** Mask for strings that supports sorting */

public class SortableStringMask
    extends StringMask
    implements SortableMaskInterface {

    private String Name;

    // Replace all asterisks and question marks with the below,
    // so that we can sort as described in the interface documentation.
    // Actual value of these items is important, be careful when modifying or debugging
    private static final char REPLACE_ASTERISK = 0x00FE;
    private static final char REPLACE_QUESTION_MARK = 0x00FD;
    private static final char REPLACE_END = 0x00FF;

   /** cached name for sorting */
    private String NameForSorting;

    /** Constructor requiring the mask to use.
     *  @param _Mask The Mask to use
     *  @param _IsCaseSensitive If true, will do case-sensitive processing on
     *  the mask, case-insensitive otherwise.
     */

    public SortableStringMask(String _Mask, boolean _IsCaseSensitive)        {
        super(_Mask, _IsCaseSensitive);
        NameForSorting = createSortableMaskString(getMask());
    }
    public String getNameForSorting()
    {
        return NameForSorting;
    }

    /** Returns the String that should be used to get the name into the correct sort order
     * based on the specifications in the SortableMaskInterface.
     * Converts all ? when they appear into &#x00FD; and all * when they appear into &#x00FE;,
     * then appends &#x00FF;
     */
    public static String createSortableMaskString(String _Mask)
    {
        StringBuffer SBForSorting = new StringBuffer(_Mask);
        // Swap out chars in _Mask string for use in creating sort name
        for (int i = 0; i < SBForSorting.length(); i++)
        {
            if (SBForSorting.charAt(i) == '*')
            {
                SBForSorting.setCharAt(i, REPLACE_ASTERISK);
            }
            else if (SBForSorting.charAt(i) == '?')
            {
                SBForSorting.setCharAt(i, REPLACE_QUESTION_MARK);
            }
        }
        SBForSorting.append(REPLACE_END);

        return SBForSorting.toString();
    }
}
