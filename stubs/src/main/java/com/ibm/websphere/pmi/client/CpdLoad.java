/*
 * Plain stand-in for WebSphere (the host application server): a PMI load value (a level over time).
 */
package com.ibm.websphere.pmi.client;

/**
 * Time integral and weight (elapsed time) of a level.
 */
public interface CpdLoad extends CpdValue
{
	double getIntegral();

	double getWeight();
}
