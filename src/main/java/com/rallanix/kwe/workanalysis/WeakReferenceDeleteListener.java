/*
 * Callback that receives a long token and a data object when a key is deleted.
 */
package com.rallanix.kwe.workanalysis;

public interface WeakReferenceDeleteListener {
	public void notifyKeyDeleted(long _Token, Object _DataObject);
}
