package com.rallanix.kwe.workanalysis;

/**
 * This class provides information about how an
 * application server instance is configured.  It provided
 * information such as JVM flags, classpath that were used.
 * 
 */
public class AppServerConfigSample extends AttributesSample {
	private static final int MAX_KEYS = 10;

	/** 
	 * The public constructor for this class.  Note that the
	 * getSampleType method is how the <code>Sample</code> is 
	 * uniquely identifiable. 
	 */
	public AppServerConfigSample() {
		super(MAX_KEYS);
	}

	/**
	 * A method that returns an identifier of the 
	 * type of sample that this is.
	 * @return int The sample type.
	 */
	public int getSampleType() {
		return 40;
	}
}
