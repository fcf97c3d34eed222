/*
 * Plain stand-in for WebSphere (the host application server): the PMI load value.
 */
package com.ibm.ws.pmi.client;

import com.ibm.websphere.pmi.client.CpdLoad;

import java.io.Serializable;

/**
 * Current level, time integral and weight (elapsed time) of a level.
 */
public class CpdLoadImpl implements CpdLoad, Serializable
{
	private final double current;
	private final double integral;
	private final double weight;

	public CpdLoadImpl(double current, double integral, double weight)
	{
		this.current = current;
		this.integral = integral;
		this.weight = weight;
	}

	public int getType()
	{
		return 5;
	}

	public double getCurrentLevel()
	{
		return current;
	}

	public double getIntegral()
	{
		return integral;
	}

	public double getWeight()
	{
		return weight;
	}

	public String toString()
	{
		return integral + "/" + weight;
	}
}
