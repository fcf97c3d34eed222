package com.rallanix.kwe.workanalysis;

import java.util.StringTokenizer;

/**
 * The heap collection requests in force: each class mask with the tracking type (TrackedClass
 * LOW, MEDIUM or HIGH) asked for it. A class takes the type of the most specific mask that matches
 * its name, in the order SortableMaskCollection keeps; a class no mask matches is not tracked
 * (TrackedClass.NONE). A later request for the same mask replaces the earlier one.
 */
class HeapCollectionRequests
{
	private static final String MASK_LIST_DELIMETERS = ";, ";

	private SortableMaskCollection Requests = new SortableMaskCollection();

	/** A class mask with the tracking type requested for it. */
	private static class HeapCollectionRequest extends SortableStringMask
	{
		private byte TrackingType;

		HeapCollectionRequest(String _Mask, byte _TrackingType)
		{
			super(_Mask, true);
			TrackingType = _TrackingType;
		}
	}

	/** Drops every request. */
	public synchronized void clear()
	{
		Requests.clear();
	}

	/**
	 * Adds a request for each mask of the list.
	 * @param _ClassMasks Class name masks, separated by semicolons, commas or blanks
	 * @param _TrackingType The tracking type for classes matching them
	 */
	public synchronized void add(String _ClassMasks, byte _TrackingType)
	{
		StringTokenizer Tokenizer = new StringTokenizer(_ClassMasks, MASK_LIST_DELIMETERS);
		while (Tokenizer.hasMoreTokens())
		{
			Requests.put(new HeapCollectionRequest(Tokenizer.nextToken(), _TrackingType));
		}
	}

	/** Returns the tracking type requested for the class. */
	public byte getTrackingTypeForClass(Class _Class)
	{
		return getTrackingTypeForClass(_Class.getName());
	}

	/** Returns the tracking type requested for the class of this name. */
	public synchronized byte getTrackingTypeForClass(String _ClassName)
	{
		HeapCollectionRequest Found = (HeapCollectionRequest) Requests.findMatchingMask(_ClassName);
		return (Found == null) ? TrackedClass.NONE : Found.TrackingType;
	}
}
