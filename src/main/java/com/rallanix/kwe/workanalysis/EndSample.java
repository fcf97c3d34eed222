package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * Define the EndSample class.  This class represents an End Of Samples
 * sample, which is used to signify that there are no more samples for this
 * request.
 */

public class EndSample extends Sample
{
	/**
	 * Marks the end of the samples for a request; it carries no fields and no interval.
	 */
	public EndSample()
	{
		super(0); // sample does NOT represent a time interval
	}
	
	/**
	 * Build this sample.  Called immediately before the sample is sent.
	 * This sample has no fields.
	 *
	 * @exception java.io.IOException Thrown if there is a problem building the sample.
	 */
	protected void buildSample() throws IOException
	{
	}
	
	/**
	 * Return the sample type for this object.
	 *
	 * @return sample type value.
	 */
	public int getSampleType()
	{
		return 998;
	}
}
