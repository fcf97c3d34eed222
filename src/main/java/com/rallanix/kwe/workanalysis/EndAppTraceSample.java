package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * This class represents a message to the data repository that a sampling
 * session has completed.  No other samples will be sent for the application 
 * being traced.
 *
 */
public class EndAppTraceSample extends Sample {

	/**
	 * Creates an instance of EndAppTraceSample
	 */
	public EndAppTraceSample()
	{
		super(0);
	}

	
	/**
	 * Carries no fields; the sample type alone marks the end of tracing.
	 */
	protected void buildSample() throws IOException
	{}

	
	public int getSampleType()
	{
		return 997;
	}
}
