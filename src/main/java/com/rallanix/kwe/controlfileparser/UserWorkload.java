/*
 * Holds one user-defined workload: a major and minor name plus an ordered list of
 * UserWorkloadClass entries added through addUserWorkloadClass. The matches methods test a class
 * and method against those entries, or a major name against this workload. writeXMLTag writes a
 * Workload element wrapping each entry's tag in insertion order.
 */
package com.rallanix.kwe.controlfileparser;

import com.rallanix.kwe.workanalysis.StringMask;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class UserWorkload implements Serializable
{
    private String MajorName;
    private String MinorName;
    private LinkedList oUserWorkloadClass;

    static final long serialVersionUID = 8243334755131522777L;

    public UserWorkload(String _MajorName, String _MinorName)
    {
        // new String copies both names, so a null argument throws NullPointerException here.
        MajorName = new String(_MajorName);
        MinorName = new String(_MinorName);
        oUserWorkloadClass = new LinkedList();
    }

    public String getMajorName()
    {
        return MajorName;
    }

    public String getMinorName()
    {
        return MinorName;
    }

    public void addUserWorkloadClass(String _ClassName, String _MethodNames)
    {
        UserWorkloadClass oWC = new UserWorkloadClass(_ClassName, _MethodNames);
        oUserWorkloadClass.add(oWC);
    }

    public int getUserWorkloadClassCount()
    {
        return oUserWorkloadClass.size();
    }

    /**
     * Null is returned for any index at or beyond the size; a negative index makes LinkedList.get
     * throw IndexOutOfBoundsException.
     */
    public UserWorkloadClass getUserWorkloadClassAt(int _idx)
    {
        UserWorkloadClass WC = null;
        if (_idx < oUserWorkloadClass.size())
        {
            WC = (UserWorkloadClass) oUserWorkloadClass.get(_idx);
        }
        return WC;
    }

    /**
     * True as soon as one entry's matches accepts the class and method; false when the list is
     * empty.
     */
    public boolean matches(String _ClassName, String _MethodName)
    {
        boolean bMatches = false;
        if (getUserWorkloadClassCount() > 0)
        {
            for (int i = 0; i < getUserWorkloadClassCount(); i++)
            {
                UserWorkloadClass oUWC = getUserWorkloadClassAt(i);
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
     * True only when the list has at least one entry and a StringMask built from the argument
     * matches MajorName.
     */
    public boolean matches(String _MajorName)
    {
        boolean bMatches = false;
        if (getUserWorkloadClassCount() > 0)
        {
            for (int i = 0; i < getUserWorkloadClassCount(); i++)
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
        MyPrintWriter.println("  <Workload MajorName=\"" + MajorName + "\"");
        MyPrintWriter.println("            MinorName=\"" + MinorName + "\"");
        MyPrintWriter.println("  >");
        // Flushed before the entries write their tags directly to _out, so the opening tag comes
        // first.
        MyPrintWriter.flush();
        Iterator WorkloadClassIterator = oUserWorkloadClass.listIterator();
        while (WorkloadClassIterator.hasNext())
        {
            UserWorkloadClass NextWorkloadClass = (UserWorkloadClass)WorkloadClassIterator.next();
            NextWorkloadClass.writeXMLTag(_out);
        }
        MyPrintWriter.println("  </Workload>");
        // Flushed but not closed, leaving _out open for the caller.
        MyPrintWriter.flush();
    }
}
