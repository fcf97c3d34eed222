package com.rallanix.kwe.workanalysis;

/**
 * This class provides detailed version information
 * about an application server instance.
 * 
 */
public class AppServerDetailVersionInfoSample extends AttributesSample {

	private static final int MAX_KEYS = 10;

	/**
	 * The public constructor for this class.  Note that the
	 * getSampleType method is how the <code>Sample</code> is 
	 * uniquely identifiable. 
	 */
	public AppServerDetailVersionInfoSample() {
		super(MAX_KEYS);
	}

	/**
	 * A method that returns an identifier of the 
	 * type of sample that this is.
	 * @return int The sample type.
	 */
	public int getSampleType() {
		return 42;
	}
}
