/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type ThreadPoolManager, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.threadpoolmanager;

public interface ThreadPoolManager extends com.ibm.websphere.models.config.process.Service
{
	public com.ibm.etools.emf.ref.EList<com.ibm.websphere.models.config.process.ThreadPool> getThreadPools();
}
