/*
 * Holds one user-defined delay: a major and minor name, a flag for including child delays, and an
 * ordered list of UserDelayClass entries added one at a time through addUserDelayClass. The
 * matches methods test a class and method against those entries, or a major name against this
 * delay. writeXMLTag writes the delay out as a Delay element wrapping each entry's own tag in
 * insertion order.
 */
package com.rallanix.kwe.controlfileparser;

import com.rallanix.kwe.workanalysis.StringMask;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class UserDelay implements Serializable
{
    private String MajorName;
    private String MinorName;
    private boolean bIncludeChildDelays;
    /**
     * Keeps UserDelayClass entries in the order they were added; it starts empty and duplicates
     * are kept.
     */
    private ArrayList oUserDelayClass;

    static final long serialVersionUID = 4872659291073008816L;

    public UserDelay(String _MajorName, String _MinorName, boolean _bIncludeChildDelays)
    {
        MajorName = _MajorName;
        MinorName = _MinorName;
        bIncludeChildDelays = _bIncludeChildDelays;
        oUserDelayClass = new ArrayList();
    }

    public String getMajorName()
    {
        return MajorName;
    }

    public String getMinorName()
    {
        return MinorName;
    }

    public boolean shouldChildDelaysBeIncluded()
    {
        return bIncludeChildDelays;
    }

    public void addUserDelayClass(String _ClassName, String _MethodNames)
    {
        UserDelayClass oWC = new UserDelayClass(_ClassName, _MethodNames);
        oUserDelayClass.add(oWC);
    }

    public int getUserDelayClassCount()
    {
        return oUserDelayClass.size();
    }

    /**
     * Returns null for an index at or past the end, so with two entries index 2 gives null; a
     * negative index reaches ArrayList.get and throws IndexOutOfBoundsException.
     */
    public UserDelayClass getUserDelayClassAt(int _idx)
    {
        UserDelayClass WC = null;
        if (_idx < oUserDelayClass.size())
        {
            WC = (UserDelayClass) oUserDelayClass.get(_idx);
        }
        return WC;
    }

    /**
     * Scans entries in order and stops at the first whose own matches accepts the class and
     * method; with no entries the result is false.
     */
    public boolean matches(String _ClassName, String _MethodName)
    {
        boolean bMatches = false;
        int    iUserDelayClassCount = getUserDelayClassCount();
        if (iUserDelayClassCount > 0)
        {
            for (int i = 0; i < iUserDelayClassCount; i++)
            {
                UserDelayClass oUWC = getUserDelayClassAt(i);
                if (oUWC.matches(_ClassName, _MethodName))
                {
                    bMatches = true;
                    break;
                }
            }
        }

        return bMatches;
    }

    /**
     * Gives true only when at least one class entry exists and a StringMask built from the
     * argument matches this delay's MajorName; with no entries it is false whatever the name.
     */
    public boolean matches(String _MajorName)
    {
        boolean bMatches = false;
        int    iUserDelayClassCount = getUserDelayClassCount();
        if (iUserDelayClassCount > 0)
        {
            for (int i = 0; i < iUserDelayClassCount; i++)
            {
                StringMask oMask = new StringMask(_MajorName);
                if (oMask.matches(MajorName))
                {
                    bMatches = true;
                    break;
                }
            }
        }

        return bMatches;
    }

    public void writeXMLTag(OutputStream _out)
    {
        PrintWriter MyPrintWriter = new PrintWriter(_out);
        MyPrintWriter.println("  <Delay MajorName=\"" + MajorName + "\"");
        MyPrintWriter.println("         MinorName=\"" + MinorName + "\"");
        MyPrintWriter.println("         IncludeChildDelays=\"" + bIncludeChildDelays + "\"");
        MyPrintWriter.println("  >");
        // Flushing here puts the opening tag into _out before each entry writes its own tag
        // straight to the same stream.
        MyPrintWriter.flush();
        Iterator DelayClassIterator = oUserDelayClass.listIterator();
        while (DelayClassIterator.hasNext())
        {
            UserDelayClass NextDelayClass = (UserDelayClass)DelayClassIterator.next();
            NextDelayClass.writeXMLTag(_out);
        }
        MyPrintWriter.println("  </Delay>");
        // The writer is flushed but not closed, so _out stays open for the caller.
        MyPrintWriter.flush();
    }
}
