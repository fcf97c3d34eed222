package com.rallanix.kwe.was5;

import java.util.ArrayList;

/**
 * This class defines PMI samples                 
 *
 */
public class KWEPMISample {
    /**
     * This raw list holds only non-null Strings, because addARow drops nulls and getARow casts
     * each entry to String.
     */
    private ArrayList sample;
    private int sampleType;

    /** 
        constructor 
    */
    KWEPMISample(int table) {
    sample = new ArrayList();
    sampleType = table;
    }

    /** 
        Get the size of this sample
        @return size of the sample
    */
    public final int getSampleSize() {
    return sample.size();
    }

    /** 
        Get the whole sample
        @return sample
    */
    public final ArrayList getSample() {
    // This returns the live list, so rows added through it skip the null check.
    return sample;
    }

    /** 
        Add a row to this sample 
        @param row   string representing one row in the sample
    */
    public final void addARow(String row) {
    if (row != null) {
        sample.add(row);
    }
    }
    /** 
        Add a row to this sample 
        @param row   string representing one row in the sample
        @param index  index at where to place this new row
    */
    public final void addARow(int index, String row) {
    // The index must be below the current size, so this cannot append at the end. An out-of-range
    // index or a null row is silently ignored.
    if ((index >= 0) && (index < sample.size()) && (row != null)) {
        sample.add(index, row);
    }
    }

    /** 
        Get a row from this sample 
        @param index     index at which row needs to be retrieved from this sample 
        @return       string representing one row in the sample 
    */
    public final String getARow(int index) {
    if ((index >= 0) && (index < sample.size())) {
        return (String) sample.get(index);
    } else {
        // An out-of-range index returns "" instead of throwing, so it looks the same as a stored
        // empty row.
        return "";
    }
    }

    /** 
        Get sampletype from this sample
        @return   sampletype
    */
    public final int getSampleType() {
    return sampleType;
    }

    /** 
        Display message
    */
    public final String toString() {
    StringBuffer sbuf = new StringBuffer();
    int size = sample.size();
    String newLine = System.getProperty("line.separator");
    // The output is the sample type on the first line, then one row per line, using the platform
    // line separator.
    sbuf.append(sampleType).append(newLine);
    for (int i = 0; i < size; i++) {
        sbuf.append((String) sample.get(i)).append(newLine);
    }
    return sbuf.toString();
    }
}
