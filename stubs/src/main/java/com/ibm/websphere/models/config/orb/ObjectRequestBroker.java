/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type ObjectRequestBroker, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.orb;

public interface ObjectRequestBroker extends com.ibm.websphere.models.config.process.Service
{
	public com.ibm.websphere.models.config.process.ThreadPool getThreadPool();
}
