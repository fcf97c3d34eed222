package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  Maintains a table that holds an association between a string and its
 *  abbreviated form.  The table is keyed by the full string, and each entry holds
 *  the abbreviated form.  Additional methods can
 *  be used to
 *  <ul type="square">
 *  <li> find/generate an abbreviated string from the full string.
 *  <li> determine whether a string is non-abbreviated.
 *  </ul>
 */
class StringAbbreviationTable
    extends HashMap
    implements SampleSource
{
    /** Indicates that a string has been abbreviated.  Within the abbreviation table,
     * all abbreviated strings will start with this string.
     * We also use this to coerce a non-abbreviated string into abbreviated form.
     * This prefix is currently just a pound sign (#).
     */
    protected static final String ABBREVIATED_STRING_PREFIX = "#";

    /**  ABBREVIATED_STRING_PREFIX converted to a char **/
    protected static final char ABBREVIATED_CHAR_PREFIX = '#';

    private static int NextAbbreviationNumber = 0;

    private boolean NewSessionHasStarted = false;

    /**
     *  Represents an entry in this table.
     */
    class Entry
        extends Sample
    {
        /**
         * Original String.
         */
        private String FullString;

        /** Abbreviated String */
        private String AbbreviatedString;

        /** Has this table entry been serialized to the stream */
        private boolean HasBeenSent = false;


        private Entry(String _FullString)
        {
            super(0);
            FullString = _FullString;
            NextAbbreviationNumber++;
            AbbreviatedString = ABBREVIATED_STRING_PREFIX + NextAbbreviationNumber;
        }

        /**
         * Returns the abbreviated form of the string
         */
        String getAbbreviatedString()
        {
            return AbbreviatedString;
        }

        /** Returns the full form of the string*/
        String getFullString()
        {
            return FullString;
        }

        protected void buildSample() throws IOException
        {
            defineNumericField(4,
                               BackgroundThread.getCurrentProcessId());
            defineStringField(1020, FullString);
            defineStringField(1021, AbbreviatedString);

            HasBeenSent = true;
        }


        public int getSampleType()
        {
            return SAMPLETYPE_STRING_ABBREVIATION;
        }

        protected boolean hasBeenSent()
        {
            return HasBeenSent;
        }
    }

    /**
     *  Construct an empty string abbreviation table with the default
     *  initial capacity and load factor.
     */
    protected StringAbbreviationTable()
    {
        super();
    }


    /**
     *  Construct an empty string abbreviation table with the given
     *  initial capacity and the default load factor.
     */
    protected StringAbbreviationTable(int _InitSize)
    {
        super(_InitSize);
    }


    /**
     * Returns the abbreviated form of the string.
     * @param _OriginalString Full form.
     */
    protected synchronized String getAbbreviatedString(
        String _OriginalString) {
        // See if it's already been abbreviated
        Entry foundEntry = (Entry)get(_OriginalString);
        if (foundEntry == null)
        {
            foundEntry = new Entry(_OriginalString);
            put(_OriginalString, foundEntry);
        }
        return foundEntry.getAbbreviatedString();
    }

    // NOTE:
    // We don't define a getFullString() method here.
    // Instead, we'll work with Entry Samples as our Parameters

    protected void newSessionHasStarted()
    {
        NewSessionHasStarted = true;
    }

    public synchronized void returnSamples(
    CollectedDataHandler _Handler,
    int _Interval,
    Request _CollectRequest)
    throws SampleCollectionInterrupted {
        Iterator Iter = values().iterator();

        while (Iter.hasNext())
        {
            Entry nextEntry = (Entry)Iter.next();

            if (NewSessionHasStarted || (!nextEntry.hasBeenSent()))
            {
                _Handler.handleSamples(nextEntry);
            }
        }

        NewSessionHasStarted = false;
    }

    /** Returns true if the string provided has been abbreviated, false otherwise */
    public static boolean isAbbreviated(String _StringToTest)
    {
        boolean bReturn = false;

        if (
            // Be sure the String isn't null before we do anything else
            (_StringToTest != null) &&
            // String must be at least 2 chars long - IF second char = "#", then treat as non-abbreviated.
            // EVEN IF THE FIRST CHAR IS "#".
            // Else, if it starts with a pound sign, consider it abbreviated.
            // Else we will consider it non-abbreviated.
            (_StringToTest.length() > 1) && (_StringToTest.charAt(0) == ABBREVIATED_CHAR_PREFIX) &&
            (_StringToTest.charAt(1) != ABBREVIATED_CHAR_PREFIX))
        {
            bReturn = true;
        }

        return bReturn;
    }

    /** Returns the passed-in string in non-abbreviated form.  I.E.,
     *  if it starts with a pound sign, stick another pound sign on the front
     *  so that it is not taken as abbreviated.
     *  Otherwise it is returned unchanged.
     */
    public static String convertToNonAbbreviatedString(String _OriginalString)
    {
        if ((_OriginalString.length() > 0) &&
            (_OriginalString.charAt(0) == ABBREVIATED_CHAR_PREFIX))
        {
            StringBuffer SB = new StringBuffer(ABBREVIATED_STRING_PREFIX);
            SB.append(_OriginalString);
            return SB.toString();
        }
        else
        {
            return _OriginalString;
        }
    }
}
