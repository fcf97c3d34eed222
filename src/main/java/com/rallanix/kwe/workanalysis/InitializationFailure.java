/*
 * Message-only subtype of WorkloadAnalysisException that simply passes the message upward.
 */
package com.rallanix.kwe.workanalysis;

public class InitializationFailure extends WorkloadAnalysisException
{
    public InitializationFailure(String message)
    {
        super(message);
    }
}
