package com.rallanix.kwe.workanalysis;

import java.io.Serializable;

/**
 * One GC cycle of an IBM verbose GC log, on its own or inside an allocation failure (IBMGCAFRecord).
 * Byte values are kept as written in the log (bytes) and sent in KB.
 */
public class IBMGCCycleRecord implements GCObjectRecord, Serializable
{
	private int mGCId;
	private int mAFId;
	private long mTimestamp;
	private long mBytesFreed;
	private int mPctBytesFree;
	private long mHeapFree;
	private long mHeapSize;
	private long mTimeElapsed;
	private long mTimeMark;
	private long mTimeSweep;
	private long mTimeCompact;
	private int mSoftRefs;
	private int mWeakRefs;
	private int mFinalRefs;
	private int mPhantomRefs;
	private long mMovedObjects;
	private long mMovedBytes;
	private int mReasonCode;

	/**
	 * @param gcId the cycle's number in the log
	 * @param afId the enclosing allocation failure's number, or 0 for a standalone cycle
	 */
	public IBMGCCycleRecord(int gcId, int afId)
	{
		mGCId = gcId;
		mAFId = afId;
	}

	public int getId()
	{
		return mGCId;
	}

	public int getAFId()
	{
		return mAFId;
	}

	public long getTimestamp()
	{
		return mTimestamp;
	}

	public void setTimestamp(long ms)
	{
		mTimestamp = ms;
	}

	public long getBytesFreed()
	{
		return mBytesFreed;
	}

	public void setBytesFreed(long bytes)
	{
		mBytesFreed = bytes;
	}

	public int getPctBytesFree()
	{
		return mPctBytesFree;
	}

	public void setPctBytesFree(int pct)
	{
		mPctBytesFree = pct;
	}

	public long getHeapfree()
	{
		return mHeapFree;
	}

	public void setHeapFree(long bytes)
	{
		mHeapFree = bytes;
	}

	public long getHeapSize()
	{
		return mHeapSize;
	}

	public void setHeapSize(long bytes)
	{
		mHeapSize = bytes;
	}

	public long getTimeElapsed()
	{
		return mTimeElapsed;
	}

	public void setTimeElapsed(long ms)
	{
		mTimeElapsed = ms;
	}

	public void setTimeMark(long ms)
	{
		mTimeMark = ms;
	}

	public void setTimeSweep(long ms)
	{
		mTimeSweep = ms;
	}

	public void setTimeCompact(long ms)
	{
		mTimeCompact = ms;
	}

	public int getSoftRefs()
	{
		return mSoftRefs;
	}

	public void setSoftRefs(int refs)
	{
		mSoftRefs = refs;
	}

	public int getWeakRefs()
	{
		return mWeakRefs;
	}

	public void setWeakRefs(int refs)
	{
		mWeakRefs = refs;
	}

	public int getFinalRefs()
	{
		return mFinalRefs;
	}

	public void setFinalRefs(int refs)
	{
		mFinalRefs = refs;
	}

	public int getPhantomRefs()
	{
		return mPhantomRefs;
	}

	public void setPhantomRefs(int refs)
	{
		mPhantomRefs = refs;
	}

	public long getMovedObjects()
	{
		return mMovedObjects;
	}

	public void setMovedObjects(long objects)
	{
		mMovedObjects = objects;
	}

	public void setMovedBytes(long bytes)
	{
		mMovedBytes = bytes;
	}

	public void setReasonCode(int reason)
	{
		mReasonCode = reason;
	}

	/**
	 * Post-parse defaults: a percentage the log did not give is worked out from the heap free
	 * and heap size figures.
	 */
	public void validate()
	{
		if (mPctBytesFree == 0 && mHeapSize > 0 && mHeapFree > 0)
		{
			mPctBytesFree = (int)Math.round(((double)mHeapFree / (double)mHeapSize) * 100);
		}
	}

	public String toString()
	{
		StringBuffer asString = new StringBuffer();
		asString.append("GC(" + mGCId + ") of AF[" + mAFId + "];");
		asString.append("freed " + mBytesFreed + " bytes, " + mPctBytesFree + "% free (");
		asString.append(mHeapFree + "/" + mHeapSize + "), in " + mTimeElapsed + "ms;");
		asString.append("mark " + mTimeMark + "ms, sweep " + mTimeSweep + "ms, compact " + mTimeCompact + "ms;");
		asString.append("refs soft " + mSoftRefs + ", weak " + mWeakRefs + ", final " + mFinalRefs);
		asString.append(", phantom " + mPhantomRefs + ";");
		asString.append("moved " + mMovedObjects + " objects, " + mMovedBytes + " bytes, reason=" + mReasonCode);
		return asString.toString();
	}

	/**
	 * The same keys as the Sun cycle record, here with the IBM log's own figures; byte values in KB.
	 */
	public Sample toSample(int interval)
	{
		GCBaseSample sample = new GCBaseSample(54, interval);

		sample.put(1076, mGCId);
		sample.put(1061, mAFId);
		sample.put(1071, GCLogMessageHandlerImpl.getKB(mBytesFreed));
		sample.put(1072, mPctBytesFree);
		sample.put(1077, GCLogMessageHandlerImpl.getKB(mHeapFree));
		sample.put(1078, GCLogMessageHandlerImpl.getKB(mHeapSize));
		sample.put(1063, mTimeElapsed);
		sample.put(1088, mTimestamp);
		sample.put(1079, mTimeMark);
		sample.put(1080, mTimeSweep);
		sample.put(1081, mTimeCompact);
		sample.put(1082, mSoftRefs);
		sample.put(1083, mWeakRefs);
		sample.put(1084, mFinalRefs);
		sample.put(1085, mPhantomRefs);
		sample.put(1074, mMovedObjects);
		sample.put(1086, GCLogMessageHandlerImpl.getKB(mMovedBytes));
		sample.put(1087, mReasonCode);

		return sample;
	}
}
