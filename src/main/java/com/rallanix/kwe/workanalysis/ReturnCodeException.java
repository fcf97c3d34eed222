package com.rallanix.kwe.workanalysis;

/**
 *This interface is implemented by all exception classes that carry some
 * return code with them.  These exception classes also implement the Java
 * standard Exception.
 *
 * @see java.lang.Exception
 */
public interface ReturnCodeException {
	/**
	 * Return the Return Code value set when the Exception was caught.
	 */
	public abstract int getReturnCode();
}
