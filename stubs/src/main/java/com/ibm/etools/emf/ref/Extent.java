/*
 * Stand-in for WebSphere (the host, not rebuilt): the older EMF's list of a resource's root objects.
 */
package com.ibm.etools.emf.ref;

public interface Extent extends EList
{
}
