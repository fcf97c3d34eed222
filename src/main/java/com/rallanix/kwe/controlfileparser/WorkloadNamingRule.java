package com.rallanix.kwe.controlfileparser;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Parses a DisplayServletWorkloadAs value into how servlet workload names are built.
 */
public class WorkloadNamingRule implements Serializable
{
    /**
     * These keywords are compared case-sensitively, while "CLASS" is accepted in any case.
     */
    private static final String HOSTNAME_STRING = "hostname";
    private static final String NULL_STRING = "null";
    private static final String ASTERISK_STRING = "*";

    /** All information is to be included in the URL portion, when determining workload name. */
    public static final int IncludeAllTrailingURLLevels = -1;

    /** Our servlet rule text as we were created. */
    private String ServletRuleText;

    /** If true, we are to use the servlet URL as the servlet 'major' name when creating workloads associated with these URLs. */
    private boolean UseURLAsServletWorkloadName;

    private boolean IncludeHostnameInWorkloadName;

    /** Number of 'trailing' URL elements to include when determining servlet URL workload name. */
    private int NumberOfTrailingURLLevelsToInclude;

    /**
     * Provides an easy way to get back the 'index' where we appear in the list.
    **/
    private int Index;

    static final long serialVersionUID = 7703062762483778877L;

    /**
     * An invalid rule text makes the constructor throw, so no instance exists for it.
     */
    public WorkloadNamingRule(String _ServletRule) throws ParseException
    {
        ServletRuleText = _ServletRule;

        // Does all validation that might be required
        parseRuleText(_ServletRule);

        // The index stays -1 until the owning list calls setIndex.
        Index = -1;
    }

    /**
     * Returns the index in the list to which we belong.
     *
     * @return Zero-based index value, on the list we belong to, indicating
     * where in the list we were placed; -1 if not set.
    **/
    public int getIndex()
    {
        return Index;
    }

    /**
     * Sets where in the list of naming rules we've been placed.
     *
     * @param _Idx Index value (zero-based) to set for this naming rule,
     * indicating where it's located in the list.
    **/
    protected void setIndex(int _Idx)
    {
        Index = _Idx;
    }

    /**
     * Returns true if the other server naming rule (or rule text) is exactly
     * like this one, false otherwise.
     *
     * @param _Other The object to compare ourselves to.
    **/
    public boolean equals(Object _Other)
    {
        boolean bReturn = false;
        if (_Other instanceof WorkloadNamingRule)
        {
            WorkloadNamingRule OtherRule = (WorkloadNamingRule)_Other;
            if (ServletRuleText != null && OtherRule.ServletRuleText != null)
            {
                bReturn = ServletRuleText.equals(OtherRule.ServletRuleText);
            }
        }
        else if (_Other instanceof String)
        {
            String OtherRule = (String)_Other;
            if (ServletRuleText != null)
            {
                bReturn = ServletRuleText.equals(OtherRule);
            }
        }
        return bReturn;
    }

    /**
     * If we aren't parsable, throws a ParseException indicating this fact.
     *
     * @param _RuleText From the XML parse of the control
     * file, the text of the servlet rule to be assigned
     * to this instance.
    **/
    private void parseRuleText(String _RuleText) throws ParseException
    {
        // All fields are reset first, so settings from an earlier parse never remain.
        UseURLAsServletWorkloadName = false;
        IncludeHostnameInWorkloadName = false;
        NumberOfTrailingURLLevelsToInclude = 0;
        ServletRuleText = _RuleText;

        // Check validity of aggregation rule
        //
        // Must be either 'CLASS' or 'hostname:#| null:#', where #|*
        // is the number of trailing URL levels to include for determining
        // 'major' servlet name (ie, transform).  If '*' is specified,
        // include all levels in the URL portion.
        if (ServletRuleText != null)
        {
            String TempURLAggregationValue = ServletRuleText.trim();

            // The only other values are 'hostname:#' or 'null:#', where # can be
            // any integer value or '*'.
            if (!TempURLAggregationValue.equalsIgnoreCase("CLASS"))
            {
                // StringTokenizer skips empty tokens. "hostname::3" therefore has two tokens and
                // is accepted, while "hostname:" has one and is rejected.
                StringTokenizer URLAggregationTokenizer = new StringTokenizer(TempURLAggregationValue, ":");
                boolean valid = false;
                try
                {
                    if (URLAggregationTokenizer.countTokens() == 2)
                    {
                        String Token1 = URLAggregationTokenizer.nextToken().trim();
                        String Token2 = URLAggregationTokenizer.nextToken().trim();
                        // Worked values: "hostname:2" uses the URL, includes the hostname and
                        // keeps 2 levels. "null:*" keeps all levels (-1). "null:0" keeps 0 levels.
                        if (Token1.equals(HOSTNAME_STRING) || Token1.equals(NULL_STRING))
                        {
                            int TempNumberOfTrailingURLLevelsToInclude = 0;

                            if (!Token2.equals(ASTERISK_STRING))
                            {
                                // Consider it to be a number
                                NumberOfTrailingURLLevelsToInclude = Integer.parseInt(Token2);
                            }
                            else
                            {
                                // Incorporate all trailing levels in the URL into the servlet workload
                                // name
                                NumberOfTrailingURLLevelsToInclude = IncludeAllTrailingURLLevels;
                            }
                            UseURLAsServletWorkloadName = true;
                            // Only "hostname" sets this. The "null" form leaves it false.
                            IncludeHostnameInWorkloadName = Token1.equals(HOSTNAME_STRING);
                            valid = true;
                        }
                    }
                }
                catch (NumberFormatException _Ex)
                {
                    // noop
                }

                if (!valid)
                {
                    // This is thrown for any text that is neither "CLASS" nor a well-formed
                    // "hostname:#" or "null:#".
                    throw new ParseException("DisplayServletWorkloadAs attribute value \"" + _RuleText + "\" is invalid - attribute ignored");
                }
            }
        }
    }

    /**
     * Returns true if the servlet URL is to be used as the servlet workload
     * major name, false otherwise.
    **/
    public boolean shouldUseURLAsServletMajorName()
    {
        return UseURLAsServletWorkloadName;
    }

    /**
     * Returns true if the text 'hostname' is supposed to be inserted into
     * any workload major names which arise (eg, hostname:method:URL).
     * Returns false if the text 'null' is supposed to be inserted
     * instead (eg, null:method:URL).
    **/
    public boolean shouldIncludeHostnameInWorkloadName()
    {
        return IncludeHostnameInWorkloadName;
    }

    /**
     * Returns how many levels of the URL portion to incorporate into
     * the servlet workload name.  If every level of the URL is to be
     * included, returns 'IncludeAllTrailingURLLevels' (-1).
     *
     * @return Integer value such that:<br><br>
     * Value == 0,                          - then don't include any URL information in the workload name
     * Value == IncludeAllTrailingURLLevels - then include everything in the URL in workload name
     * Value > 0                            - Number of 'trailing' levels in the URL to use as workload name
    **/
    public int getNumberOfTrailingURLLevelsToInclude()
    {
        return NumberOfTrailingURLLevelsToInclude;
    }
}
