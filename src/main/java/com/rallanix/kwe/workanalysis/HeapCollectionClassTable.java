package com.rallanix.kwe.workanalysis;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * This is a table of classes for which heap analysis data collection has
 * been requested.  This table has both add and enable methods that are
 * called when a new class is found or a configuration request comes.
 * 
 */
public class HeapCollectionClassTable extends Hashtable {
    
    /**
     * This is the entry stored in this table.  It can be enabled or disabled
     * depending on the decision of a HeapAnalysisEnabler.
     */
    private class Entry {

        private String AllocatedClassName;
        private int    Index;
        
        public Entry(String _ClassName, int _Index) {
            AllocatedClassName = _ClassName;
            Index              = _Index;
        }
        
        /**
         * The enabler decides from the class name alone. The entry supplies only its index.
         */
        protected void enable(HeapAnalysisEnabler _Enabler) {
            boolean EnableFlag = _Enabler.shouldHeapAnalysisBeEnabledForClass(AllocatedClassName);
            _Enabler.enableHeapAnalysisForClass(Index, EnableFlag);
        }
        
    }
    
    /**
     * The index of the next class to be added into this table.
     */
    private int NextIndex = 0;    
    
    /**
     * Default contructor.  This class simply defers to the Hashtable process for construction.
     */
    protected HeapCollectionClassTable() {
    }
    
    /**
     * Alternative constructor for the class.  This simply defers to the Hashtable process
     * for constructor.
     * @param _initialCapacity the initial number of entries in the table.
     */
    protected HeapCollectionClassTable(int _initialCapacity) {
        super(_initialCapacity);
    }
    
    /**
     * Returns the index of the class, assigning the next free index if the class is new.
     */
    protected synchronized int add(String _AllocatedClassName) {
        // The lookup and insert share one lock, which keeps indexes unique. Indexes run 0, 1, 2 in
        // first-add order, and a repeated name returns its existing index without using a new one.
        // For example, add("A")=0, add("B")=1, add("A")=0.
        Entry FoundEntry = (Entry) get(_AllocatedClassName);
        if (FoundEntry == null) {
            FoundEntry = new Entry(_AllocatedClassName, NextIndex++);
            put(_AllocatedClassName,FoundEntry);
        }
        return FoundEntry.Index;
    }
    
    /**
     * Re-evaluates every class in the table against the _Enabler.
     */
    protected synchronized void enable(HeapAnalysisEnabler _Enabler) {
        // Hashtable values have no set order, so the enabler sees entries in arbitrary order. The
        // lock stops add from changing the table during the pass.
        Iterator Iter = values().iterator();
        while (Iter.hasNext()) {
            Entry NextEntry = (Entry) Iter.next();
            NextEntry.enable(_Enabler);
        }
    } 

    /**
     * Method to enable or disable the gather of heap analysis information for a
     * specific class.  This allows the Inclusion and Exclusion of specific objects
     * based on the definition contained in the _Enabler.
     *
     */
    protected synchronized void enable(String _ClassName, HeapAnalysisEnabler _Enabler) {
        // A name that has not been added is ignored, and it is not added here.
        Entry EntryToEnable = (Entry)get(_ClassName);
        if (EntryToEnable != null) {
            EntryToEnable.enable(_Enabler);
        }
    }

}
