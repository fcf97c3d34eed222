package com.rallanix.kwe.workanalysis;

/**
 * This class provides environmental variable settings
 * as returned by WebSphere.
 */
public class AppServerWASEnvVarSample extends AppServerJVMPropsSample {

	/**
	 * @param _EnvVarName The name of the variable.
	 * @param _EnvVarValue The value of the environmental
	 * variable.
	 */
	public AppServerWASEnvVarSample(String _EnvVarName, String _EnvVarValue)
	{
		super(_EnvVarName,
				_EnvVarValue);
	}

	/**
	 * A method that returns an identifier of the 
	 * type of sample that this is.
	 * @return int The sample type.
	 */
	public int getSampleType() {
		return 55;
	}
}
