package com.rallanix.kwe.workanalysis;

/**
 * Defines the CTG delay plugin interface.
 */
public interface CtgDelayPluginInterface
{
	/**
	 * Get the method selector delay
	 *
	 * @return Return either a minor delay name or a null
	 */
	public String getMinorDelay(String _Parent, String _Server, String _Program,
		byte[] _Commarea,int _CommareaLen) throws Exception;
}
