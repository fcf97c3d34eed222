package sample;

/**
 * Sample application classes for the class-loader hook tests. The tests lower their class-file
 * version to 50 before defining them, as the instrumenter needs.
 */
public class Greeter
{
	public String greet(String _Name)
	{
		return "Hello " + _Name;
	}

	public int twice(int _Value)
	{
		return _Value * 2;
	}
}

class Plain
{
	public int one()
	{
		return 1;
	}
}

class Other
{
	public int two()
	{
		return 2;
	}
}

interface Shape
{
	public int corners();
}

class Modern
{
	public Runnable task()
	{
		return () -> { };
	}
}
