package com.rallanix.kwe.workanalysis;

/**
 * Interface defining methods required by the HeapCollectionClassTable for enabling
 * and disabling the allocate collection for a specific class.
 *
 */
interface HeapAnalysisEnabler {
    
    /**
     * Method to indicate whether heap analysis should be enabled for this class.
     * This is intended to only be called by the HeapCollectionClassTable Enable methods
     * and is not exposed outside of the default package.
     * 
     */
    boolean shouldHeapAnalysisBeEnabledForClass(String _ClassName);
    
    /**
     * Method to enable the storage of heap analysis data for the class in the collector
     * data buffer.  This call is made by the HeapCollectionClassTable Entry to indicate
     * to the collection infrastructure whether or not it should (*storage* of data
     * can be enabled/disabled dynamically).
     * 
     */
    void enableHeapAnalysisForClass(int _Index, boolean _Enabled);
}
