/*
 * Sample application that the example server start (com.rallanix.kwe.serverstub.ServerStart) loads
 * through the enabler: its server class. start() is the start-complete method that the example's
 * control file maps to the collector's start-complete exit; handle() serves one request.
 */
package sampleapp;

public class SampleServer
{
	private OrderHandler Handler;

	public void start()
	{
		Handler = new OrderHandler(new Inventory());
	}

	public String handle(String _Item, int _Quantity) throws InterruptedException
	{
		return Handler.submit(_Item, _Quantity);
	}
}
