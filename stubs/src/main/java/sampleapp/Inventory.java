/*
 * Sample application (see SampleServer): the store the handler reserves from, a user delay in
 * the example's control file.
 */
package sampleapp;

public class Inventory
{
	private int OnHand = 1000;

	public synchronized int reserve(String _Item, int _Quantity) throws InterruptedException
	{
		Thread.sleep(20);
		OnHand -= _Quantity;
		return OnHand;
	}
}
