/*
 * Stand-in for WebSphere (the host, not rebuilt): the model package CellPackage; the stand-in reads the XML without
 * registered packages, so eINSTANCE is a plain marker.
 */
package com.ibm.websphere.models.config.topology.cell;

public interface CellPackage
{
	public static final CellPackage eINSTANCE = new CellPackage()
	{
	};
}
