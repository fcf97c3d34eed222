package com.rallanix.kwe.controlfileparser;

import com.jclark.xml.parse.ParseLocation;

import java.io.IOException;

/**
 * This extends IOException so it can pass through methods that already declare IOException.
 */
public class ParseException extends IOException
{
    /** Text returned by toString(). */
    String ErrorText;

    /** Indicates whether the error message has already been written out. */
    private boolean ErrorMessageWritten = false;

    /**
     * With no message, ErrorText stays null, so toString returns null.
     */
    public ParseException()
    {
        super();
    }

    public ParseException(String _Message)
    {
        super(_Message);
        ErrorText = _Message;
    }

    public ParseException(String _Message, boolean _MessageHasBeenWritten)
    {
        super(_Message);
        ErrorText = _Message;
        // The thrower can mark the message as already reported, so callers can avoid printing it
        // twice.
        ErrorMessageWritten = _MessageHasBeenWritten;
    }

    public ParseException(String _Message, ParseLocation _ErrorLocation)
    {
        super(_Message);
        // Only toString carries the line number. getMessage still returns the bare message.
        ErrorText = _Message + " at line " + _ErrorLocation.getLineNumber();
    }

    public String toString()
    {
        return ErrorText;
    }
    protected void setErrorMessageWritten(boolean _s)
    {
        ErrorMessageWritten = _s;
    }
    /**
     * Returns true if the error message for this exception has already
     * been written out, false otherwise.
    **/
    public boolean wasErrorMessageWritten()
    {
        return ErrorMessageWritten;
    }
}
