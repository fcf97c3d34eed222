package com.rallanix.kwe.workanalysis;

/** The purpose of SampleSource is to encapsulate the "factory" idea of
 *  taking a {@link Request} and handing the resulting
 *  {@link Sample} objects to a {@link CollectedDataHandler}.
 */
public interface SampleSource {
    public void returnSamples(
    CollectedDataHandler _Handler,
    int _Interval,
    Request _CollectRequest)
    throws SampleCollectionInterrupted;
}
