package com.rallanix.kwe.workanalysis;

/**
 * This interface is to be implemented by objects
 * that accept Masks used to mask object names.
 * It has special handling of masks so that searching
 * can be done first by exact matches, then by general matches.
 */
public interface SortableMaskInterface {

    /** Returns the name this Mask is to be stored under
     *  in the TreeMap.  This name needs to be formatted
     *  specially so that we have certain types of characters
     *  <b> *</b> and <b>?</b> come further in the sort.  The sort
     *  order for these name is then:
     *  <li> <i>specific name</i>
     *  <li> <i>general name</i>.
     * <p>
     * We specify these names so that if we use the TreeMap
     * iterator to find a specific name and treat the first wildcard we find as the "match",
     * we'll consistently find the best match
     * (without a match having to pass through all keys in the TreeMap).
     */
    public String getNameForSorting();

    /** Returns true if _NameToMatch is matched by this Mask
     */
    public boolean matches(Object _NameToMatch);

    /** Returns true if _NameToMatch exactly matches the mask, false otherwise
     */
    public boolean matchesExactly(Object _NameToMatch);

    /** Returns the mask as a string
     */
    public String getMask();
}
