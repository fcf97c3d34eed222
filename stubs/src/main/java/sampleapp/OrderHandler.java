/*
 * Sample application (see SampleServer): the request handler, a user workload in the example's
 * control file.
 */
package sampleapp;

public class OrderHandler
{
	private Inventory Stock;

	public OrderHandler(Inventory _Stock)
	{
		Stock = _Stock;
	}

	public String submit(String _Item, int _Quantity) throws InterruptedException
	{
		int Left = Stock.reserve(_Item, _Quantity);
		return "order " + _Item + " x" + _Quantity + " total " + price(_Quantity) + ", " + Left + " left";
	}

	int price(int _Quantity) throws InterruptedException
	{
		Thread.sleep(10);
		return _Quantity * 7;
	}
}
