/*
 * Subclass of NoInstrumentationPerformed adding nothing; its constructor is protected.
 */
package com.rallanix.kwe.instrument;

public class RecursiveInstrumentationAttempted extends
		NoInstrumentationPerformed {

	protected RecursiveInstrumentationAttempted(String _ClassName) {
		super(_ClassName);
	}
}
