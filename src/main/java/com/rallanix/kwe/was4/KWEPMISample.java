package com.rallanix.kwe.was4;

import java.util.ArrayList;

/**
 * This class represents the data sampled by PMI agent module. It could be for all or some particular resources
 */
public class KWEPMISample {

	/**
	 * rows of the sample, each a String
	 */
	private ArrayList sample = new ArrayList();
	/**
	 * sample table type. SAMPLE_UNKNOWN = 0
	 */
	private int sampleType;
	
	KWEPMISample(int table) {
		this.sampleType = table;
	}
	
	public final int getSampleSize() {
		return this.sample.size();
	}
	
	public final ArrayList getSample() {
		return this.sample;
	}
	
	/**
	 * A null row is dropped silently.
	 */
	public final void addARow(String row) {
		if (null != row)
			this.sample.add(row);
	}
	
	/**
	 * Inserts only at an existing position, 0 to size-1. Index equal to size is ignored, as is
	 * every call on an empty sample.
	 */
	public final void addARow(int index, String row) {
		if (index >= 0 && index < this.sample.size() && null != row)
			this.sample.add(index, row);
	}
	
	/**
	 * An index out of range yields "" instead of throwing.
	 */
	public final String getARow(int index) {
		if (index >= 0 && index < this.sample.size())
			return (String)sample.get(index);
		else
			return "";
	}
	
	public final int getSampleType() {
		return this.sampleType;
	}
	
	/**
	 * First line is the sample type, then one line per row, each ending in the platform line
	 * separator. Type 9 with rows A and B gives "9", "A", "B" on three lines.
	 */
	public final String toString() {
		StringBuffer sbuf = new StringBuffer();
		int size = this.sample.size();
		String newLine = System.getProperty("line.separator");
		sbuf.append(this.sampleType).append(newLine);
		
		for (int i = 0; i < size; i++)		
			sbuf.append((String)sample.get(i)).append(newLine);
		return  sbuf.toString();
	}
	
}
