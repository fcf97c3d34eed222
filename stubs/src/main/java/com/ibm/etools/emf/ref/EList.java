/*
 * Stand-in for WebSphere (the host, not rebuilt): the list type of the older EMF that WebSphere
 * 5.0.0/5.0.1 ships; here it is the Eclipse EMF list, so one model list serves both.
 */
package com.ibm.etools.emf.ref;

public interface EList<E> extends org.eclipse.emf.common.util.EList<E>
{
}
