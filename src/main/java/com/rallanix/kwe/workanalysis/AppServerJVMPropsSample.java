package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/** 
 * Class that handles JVM properties to be sent to the ITM 
 * server. 
 */
public class AppServerJVMPropsSample extends Sample implements
		DataKeys {

	private String PropName;
	private String PropValue;

	/** 
	 * The public constructor for this class.  Note that the
	 * getSampleType method is how the <code>Sample</code> is 
	 * uniquely identifiable. 
	 */

	public AppServerJVMPropsSample(String _PropName, String _PropValue)
	{
		super(0);
		PropName = _PropName;
		PropValue = _PropValue;
	}

	/**
	 * A method that returns an identifier of the 
	 * type of sample that this is.
	 * @return int The sample type.
	 */
	public int getSampleType() {
		return 41;
	}

	/**
	 * This method is responsible for setting 
	 * the fields populated within this class.
	 * @see com.rallanix.kwe.workanalysis.Sample#buildSample()
	 */
	protected void buildSample() throws IOException {
			defineNumericField(833, BackgroundThread
					.getCurrentProcessId());
			defineStringField(870, PropName);
			defineStringField(871, PropValue);
	}

}
