/*
 * Holds the text markers used to find and split the fields of verbose GC log lines in the IBM
 * format. Several markers are built from others, such as START_DELIM prefixed to "AF" and "GC", or
 * AF_START followed by " need". A parser can therefore locate a field by its start marker and cut
 * it off at the matching end marker. The interface also fixes the layout and length of the
 * timestamps in the log.
 */
package com.rallanix.kwe.workanalysis;

 
public interface IBMGCParsePatterns
{
    public static final String START_DELIM = "<";
    public static final String END_DELIM = ">";
    
    /**
     * Resolves to "<AF". Together with BLOCK_END it brackets one allocation-failure block.
     */
    public static final String BLOCK_START = START_DELIM+"AF";
    public static final String BLOCK_END = ": completed in";
    
    public static final String AF_START = "Allocation Failure.";
    
    /**
     * Matches the allocation-failure text directly followed by " need". The requested byte count
     * then runs up to NEED_BYTES_END.
     */
    public static final String NEED_BYTES_START = AF_START + " need";
    public static final String NEED_BYTES_END = "bytes,";
    public static final String TIME_SINCE_END = "ms since last AF";
    public static final String ACTION_CODE_START = "managing allocation failure, action=";
    
    public static final String GC_CYCLE_START = ": GC cycle started";
    public static final String GC_CYCLE_START_ALT = "<GC:";
    public static final String GC_CYCLE_DELIM = START_DELIM+"GC";
    
    public static final String GC_CYCLE_FREED_START = ": freed";
    public static final String GC_CYCLE_FREED_END = "bytes";
    /**
     * Two spellings of the free-percentage end marker are kept, one with a single percent sign and
     * one with a doubled one.
     */
    public static final String GC_CYCLE_PCT_END = "% free";
    public static final String GC_CYCLE_PCT2_END = "%% free";
    public static final String GC_CYCLE_TIME_START = "in";
    public static final String GC_CYCLE_TIME_END = "ms";
    
    public static final String GC_CYCLE_MARK_START = ": mark:";
    public static final String GC_CYCLE_SWEEP_START = "sweep:";
    public static final String GC_CYCLE_COMPACT_START = "compact:";
    
    public static final String GC_CYCLE_REF_START = ": refs:";
    public static final String GC_CYCLE_SOFTREF_START = "soft";
    public static final String GC_CYCLE_WEAKREF_START = "weak";
    public static final String GC_CYCLE_FINALREF_START = "final";
    public static final String GC_CYCLE_PHANTOMREF_START = "phantom";
    
    public static final String GC_CYCLE_MOVED_START = ": moved";
    public static final String GC_CYCLE_MOVED_END = "objects,";
    public static final String GC_CYCLE_MOVEDBYTES_END = "bytes";
    public static final String GC_CYCLE_REASON_START = "reason=";
    
    /**
     * Expansion and shrink lines both end their amount at EXPAND_HEAP_END.
     */
    public static final String EXPAND_HEAP_START = "expanded heap by";
    public static final String SHRANK_HEAP_START = "shrank heap by";  
    public static final String EXPAND_HEAP_END = "to";
    
    public static final String OUT_OF_MEMORY = "totally out of heap space";
    
    public static final String OPEN_PARENS = "(";
    public static final String CLOSE_PARENS = ")";
    public static final String OPEN_COUNT = "[";
    public static final String CLOSE_COUNT = "]";
    
    public static final String SLASH = "/";
    public static final String COMMA = ",";
    
    public static final String UA_DELIM = ";";
    
    
    
    
    /**
     * This is a java.text.SimpleDateFormat pattern. Its fields take 3+1+3+1+2+1+8+1+4 characters,
     * which is 24 and matches TIMESTAMP_LENGTH.
     */
    public static final String TIMESTAMP_PATTERN = "EEE MMM dd HH:mm:ss yyyy";
    public static final int TIMESTAMP_LENGTH = 24;
}
