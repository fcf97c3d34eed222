package com.rallanix.kwe.workanalysis;

/** Exception indicating a Sample Source cannot provide samples */
public class SamplesUnavailable extends Exception
{
    /** Contructor */
    public SamplesUnavailable() { }

    /** msg - details about the Exception being thrown */
    public SamplesUnavailable(String msg)
    {
        super(msg);
    }
}
