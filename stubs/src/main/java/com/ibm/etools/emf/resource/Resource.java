/*
 * Stand-in for WebSphere (the host, not rebuilt): the older EMF's resource (one configuration
 * document); it is also an Eclipse EMF resource, whose getContents() holds the same objects.
 */
package com.ibm.etools.emf.resource;

import com.ibm.etools.emf.ref.Extent;

public interface Resource extends org.eclipse.emf.ecore.resource.Resource
{
	public Extent getExtent();
}
