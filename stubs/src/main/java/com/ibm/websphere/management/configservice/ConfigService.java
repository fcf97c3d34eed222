/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration service, which reads and
 * changes configuration objects inside a session and saves them to the repository.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Map;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

public interface ConfigService
{
	/** The objects a containment path such as "Node=n1:Server=s1" names. */
	public ObjectName[] resolve(Session session, String containmentPath) throws ConfigServiceException, ConnectorException;

	/** The objects of the pattern's type inside the scope object. */
	public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query)
		throws ConfigServiceException, ConnectorException;

	public Object getAttribute(Session session, ObjectName object, String name) throws ConfigServiceException, ConnectorException;

	public void setAttributes(Session session, ObjectName object, AttributeList attributes)
		throws ConfigServiceException, ConnectorException;

	/** The documents of the session that another session saved since this one read them. */
	public Map getConflictDocuments(Session session) throws ConfigServiceException, ConnectorException;

	public void save(Session session, boolean overwriteOnConflict) throws ConfigServiceException, ConnectorException;

	public void discard(Session session) throws ConfigServiceException, ConnectorException;
}
