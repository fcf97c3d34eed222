package com.rallanix.kwe.workanalysis;

import java.lang.reflect.Field;

/**
 * Reads and writes the public fields that CandleWASetup -ThreadInstr adds to java.lang.Thread
 * (__KWEInstrumentedStack, __KWEStackDepth). On a JVM whose Thread does not have them, each access
 * throws NoSuchFieldError, as a direct field access would, so the callers' fallbacks run.
 */
final class ThreadFields
{
	private ThreadFields()
	{
	}

	private static Field getField(String _Name)
	{
		try
		{
			return Thread.class.getField(_Name);
		}
		catch (NoSuchFieldException _Ex)
		{
			throw new NoSuchFieldError(_Name);
		}
	}

	/** Returns the value of the named field of the given thread. */
	static Object get(Thread _Thread, String _Name)
	{
		try
		{
			return getField(_Name).get(_Thread);
		}
		catch (IllegalAccessException _Ex)
		{
			throw new IllegalAccessError(_Name);
		}
	}

	/** Sets the named field of the given thread; a primitive field takes the wrapped value. */
	static void set(Thread _Thread, String _Name, Object _Value)
	{
		try
		{
			getField(_Name).set(_Thread, _Value);
		}
		catch (IllegalAccessException _Ex)
		{
			throw new IllegalAccessError(_Name);
		}
	}
}
