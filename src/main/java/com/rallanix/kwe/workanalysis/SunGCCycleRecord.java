package com.rallanix.kwe.workanalysis;

import java.io.Serializable;

public class SunGCCycleRecord implements GCObjectRecord, Serializable, SunGCParsePatterns
{
	/*
	   A cocktail of various GC Cycle concepts
	   1) Basic data: pre-used bytes, post-used bytes, heap size, elapsed time
	   2) derived data: bytes freed, heap free, percent free
	   3) auditing data: collector timestamp, collector counter
	*/
	private static int mRunCounter=0;

	private int mCounter;
	private long mTimestamp;
	private long mPreUsedBytes;
	private long mPostUsedBytes;
	private long mHeapSize;
	private long mTimeElapsed;

	public SunGCCycleRecord() 
	{
	   mCounter = getRunningCounter();
	}

	public int getCounter() {
		return mCounter;
	}

	public long getTimestamp()
	{
	//	System timestamp for when GC record was parsed
	return mTimestamp;
	}
	
	public void setTimestamp(long ms)
	{
	mTimestamp=ms;
	}
	
	public long getBytesFreed()
	{
	long bytesfreed=0;
	// Returns 0 rather than a negative value when usage did not drop.
	if(mPostUsedBytes<mPreUsedBytes)
		{
		bytesfreed=mPreUsedBytes-mPostUsedBytes;
		}
	return bytesfreed;
	}
	
	public long getPreUsedBytes()
	{
	return mPreUsedBytes;
	}
	public void setPreUsedBytes(long bytes)
	{
	mPreUsedBytes=bytes;
	}
	
	public long getPostUsedBytes()
	{
	return mPostUsedBytes;
	}
	public void setPostUsedBytes(long bytes)
	{
	mPostUsedBytes=bytes;
	}
	
	public int getPctBytesFree()
	{
	int pctfree=0;
	// The guard avoids division by zero and negative percentages. Example: heap 64384, post-used
	// 56741 gives 7643/64384*100 = 11.87, rounded to 12.
	if(((mHeapSize)>0) && (mPostUsedBytes<mHeapSize))
		{
		pctfree=(int)Math.round((((double)mHeapSize-mPostUsedBytes)/((double)mHeapSize)*100));
		}
	return pctfree;
	}	

	public long getHeapFree()
	{
	long heapfree=0;
	// Returns 0 when post-used usage is at or above the heap size.
	if(mPostUsedBytes<mHeapSize)
		{
		heapfree=(mHeapSize)-mPostUsedBytes;
		}
	return heapfree;
	}	
	
	public long getHeapSize()
	{
	return mHeapSize;
	}
	
	public void setHeapSize(long bytes)
	{
	mHeapSize=bytes;
	}

	public long getTimeElapsed()
	{
	return mTimeElapsed;
	}
	
	public void setTimeElapsed(long ms)
	{
	mTimeElapsed=ms;
	}
	
	public String toString()
	{
	StringBuffer asString=new StringBuffer();
	asString.append("GC Cycle #");
	asString.append(mCounter);
	asString.append("\n");
	asString.append("freed ");
	asString.append(getBytesFreed());
	// The values are labelled K because the parser stores the figures exactly as written before
	// each "K".
	asString.append("K, ");
	asString.append(getPctBytesFree());
	asString.append("% free (");
	asString.append(getHeapFree());
	asString.append("K/");
	asString.append(mHeapSize);
	asString.append("K), in ");
	asString.append(mTimeElapsed);
	return asString.toString();
	}
	
	/**
	 * Fields that the Sun log does not supply are put as 0, so every sample carries the same set
	 * of keys.
	 */
	public Sample toSample(int interval) 
	{
		GCBaseSample sample = new GCBaseSample(54, interval);

		// build record
		sample.put(1076, mCounter);
		sample.put(1071, getBytesFreed());
		sample.put(1072, getPctBytesFree());
		sample.put(1077, getHeapFree());
		sample.put(1078, mHeapSize);
		sample.put(1063, mTimeElapsed);
		sample.put(1088, mTimestamp);

		// Fields not provided by the Sun GC log format
		sample.put(1061, 0);
		sample.put(1079, 0);
		sample.put(1080, 0);
		sample.put(1081, 0);
		sample.put(1082, 0);
		sample.put(1083, 0);
		sample.put(1084, 0);
		sample.put(1085, 0);
		sample.put(1074, 0);
		sample.put(1086, 0);
		sample.put(1087, 0);

		return sample;
	}

	/**
	 * Manage the running GC cycle counter safely in a 
	 * multi-threaded environment
	 * @return the next counter value
	 */
	synchronized private static int getRunningCounter() {
	   // Static and synchronized, so records built concurrently still get distinct counter values.
	   return ++mRunCounter;
	}
}
