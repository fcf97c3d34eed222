package com.rallanix.kwe.workanalysis;

/**
 * Default plugin: the minor delay is the program name unchanged, and _Server, _Commarea and
 * _CommareaLen are ignored.
 */
public class CtgDelayPlugin implements CtgDelayPluginInterface
{
	/**
	 * Get the method selector delay
	 *
	 * @return The _Program name
	 */
	public String getMinorDelay(String _Parent, String _Server, String _Program,
		byte[] _Commarea,int _CommareaLen) throws Exception
	{
		if(Collector.LoggingEnabled)
		{
			Collector.writeToLog("CtgDelayPlugin called from "+_Parent);
		}
		// To provide your own Minor Delay simply return a name;
		// if you can't determine an appropriate
		// minor delay name return a null
		return _Program;
	}
}
