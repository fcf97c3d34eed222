/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration model type MessageListenerService, read from the configuration XML by
 * com.ibm.ws.runtime.service.ConfigRoot; only the members the project calls.
 */
package com.ibm.websphere.models.config.applicationserver.ejbcontainer.messagelistener;

public interface MessageListenerService extends com.ibm.websphere.models.config.process.Service
{
	public com.ibm.websphere.models.config.process.ThreadPool getThreadPool();
}
