package com.rallanix.kwe.workanalysis;

/** A ShutdownInterestedParty wants to know about any CollectorServer shutdowns
 */
public interface ShutdownInterestedParty
{
    /**
     * The server has initiated shutdown
     */
    void notifyShutdownInProgress();
}
