/*
 * Plain stand-in for WebSphere (the host application server): a PMI data value of the client data model.
 */
package com.ibm.websphere.pmi.client;

/**
 * A PMI value; its type is 1 int, 2 long, 3 double, 4 stat, 5 load.
 */
public interface CpdValue
{
	int getType();
}
