package com.rallanix.kwe.workanalysis;

/** Exception indicating sample collection is to be aborted */
public class SampleCollectionInterrupted extends Exception
{
    /** Constructor */
    public SampleCollectionInterrupted() { }

    /** msg - details about the exception being thrown */
    public SampleCollectionInterrupted(String msg)
    {
        super(msg);
    }
}
