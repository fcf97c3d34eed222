/*
 * Part of the WebSphere stand-in (the host, not rebuilt): a list of model objects, usable as the
 * Eclipse EMF list, the older EMF list and the extent of a resource alike.
 */
package com.ibm.ws.runtime.service;

import org.eclipse.emf.common.util.BasicEList;

class ConfigList extends BasicEList implements com.ibm.etools.emf.ref.Extent
{
}
