/*
 * Maps keys to values while holding each key only weakly, so an entry disappears once its key is
 * garbage-collected and every registered listener is told that entry's token and value. Each key
 * is wrapped in a ReferenceObject that hashes and compares by object identity, so two distinct but
 * equal keys are separate entries. Stored wrappers are registered with one shared ReferenceQueue,
 * while lookups build a short-lived wrapper with no queue. The queue is drained only at the start
 * of size, isEmpty, containsKey and get. put, putWithToken, remove, clear and entrySet do not
 * drain it, and several Map operations throw UnsupportedOperationException.
 */
package com.rallanix.kwe.workanalysis;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Raw Map, WeakReference and ReferenceQueue types are used throughout, so unchecked warnings are
 * suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
class WeakRefHashMap implements Map {
	// 
	// Here's the basic problem...
	// We need a mechanism that makes it possible to key on an object so that when
	// the object is garbage collected, its entry will go away. Once we remove
	// an entry, we should also inform the registered listeners that the key has
	// been deleted...
	// We solve this as follows
	// 1/ We create a combination of a Weak reference and an object as a key 
	// 2/ We use this combination of object and weak reference to index the object
	// in a Map.
	//
	// 
	
	private static class ReferenceObject extends WeakReference {
		/**
		 * Handed to listeners when the entry is collected: 0 for entries added by put, the
		 * caller's value for putWithToken.
		 */
		private long Token;
		/**
		 * A strong copy of the value, so listeners can still receive it after the key is gone.
		 */
		private Object DataObject;
		/**
		 * The identity hash is taken while the key is still reachable; after clearing, get()
		 * returns null, but the hash stays the same, so the entry's HashMap bucket can still be
		 * found.
		 */
		private long UniqueValue;
		private final WeakRefHashMap OwningMap;
		/**
		 * Used for stored entries: the queue lets the collector hand this wrapper to
		 * clearDeletedEntries after its key is collected.
		 */
		private ReferenceObject(WeakRefHashMap _OwningMap, Object _key, ReferenceQueue _TheReferenceQueue, long _Token, Object _DataObject) {
			super(_key, _TheReferenceQueue);
			OwningMap = _OwningMap;
			Token = _Token;
			DataObject = _DataObject;
			UniqueValue = System.identityHashCode(_key);
		}
		
		/**
		 * Used as a lookup probe: with no queue it is never enqueued, and it carries token 0 and
		 * no value.
		 */
		private ReferenceObject(WeakRefHashMap _OwningMap, Object _key) {
			super(_key);
			OwningMap = _OwningMap;
			UniqueValue = System.identityHashCode(_key);
		}
		
		public int hashCode() {
			// UniqueValue came from an int, so narrowing it back is lossless.
			return (int) UniqueValue;
		}
		
		/**
		 * Two live wrappers are equal only when they refer to the very same key object; when just
		 * one of them is cleared they are unequal.
		 */
		public boolean equals(Object _Other) {
			boolean bReturn = false;
			if (_Other instanceof ReferenceObject) {
				ReferenceObject OtherReferenceObject = (ReferenceObject) _Other;
				Object Key = get();
				Object OtherKey = OtherReferenceObject.get();
				if ((Key == null) && (OtherKey == null))
					// Both keys may already have been collected; fall back to the identity hash.
					bReturn = this.UniqueValue == OtherReferenceObject.UniqueValue;
				else
					bReturn = Key == OtherKey; // Exactly equal keys ie... same object
			}
			return bReturn;
		}
		
	}
	
	/**
	 * Shared by every stored wrapper; the collector appends wrappers whose keys were collected.
	 */
	private ReferenceQueue TheReferenceQueue = new ReferenceQueue();
	private HashMap TheHashMap = null;
	/**
	 * Keyed by the listener itself, so registering the same listener twice keeps one entry.
	 */
	private HashMap Listeners = null;
	
	/**
	 * Runs on the caller's thread inside the query that triggered it, so listener callbacks happen
	 * before that query returns.
	 */
	private void clearDeletedEntries() {
		ReferenceObject WeakReferenceRemoved = null;
		while ((WeakReferenceRemoved = (ReferenceObject)TheReferenceQueue.poll()) != null) {
			// The wrapper's referent is already null, but it is the same instance that is stored
			// as the key, and HashMap matches keys by reference before calling equals, so the
			// entry is found.
			TheHashMap.remove(WeakReferenceRemoved);
			Iterator ListenerIterator = Listeners.values().iterator();
			while (ListenerIterator.hasNext()) {
				WeakReferenceDeleteListener NextListener = 
					(WeakReferenceDeleteListener)ListenerIterator.next();
				NextListener.notifyKeyDeleted(WeakReferenceRemoved.Token, WeakReferenceRemoved.DataObject);
			}
		}
	}
	
	/**
	 * A snapshot pair that holds the key strongly, so keys cannot be collected while the returned
	 * set is held. It does not override equals, so each snapshot is a distinct set element.
	 */
	private class MapEntry implements Map.Entry {
	
		/**
		 * Throws when the weak reference is already cleared; entrySet catches this to skip the
		 * entry.
		 */
		private MapEntry(ReferenceObject _key, Object _data) throws IllegalArgumentException {
			data = _data;
			actualKeyObject = _key.get();
			if (actualKeyObject == null)
				throw new IllegalArgumentException();
			HashValue = _key.hashCode();
		}

		private Object data;
		private Object actualKeyObject;
		private int HashValue;
		public Object getKey() {
			return actualKeyObject;
		}

		public Object getValue() {
			return data;
		}

		public int hashCode() {
			return HashValue;
		}

		public Object setValue(Object _value) throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}

		/**
		 * A null key or value makes toString throw, and the catch then returns the fallback text
		 * instead.
		 */
		public String toString() {
			StringBuffer SB = new StringBuffer();
			try {
				SB.append("Key = <" + actualKeyObject.toString() + "> ");
				SB.append("Value = <" + data.toString() + ">");
			} catch (Throwable _Ex) {
				SB = new StringBuffer("Key, Value unknown because of exception " + 
						_Ex.toString());
			}
			return SB.toString();
		}
		
	}
	
	protected WeakRefHashMap() {
		TheHashMap = new HashMap();
		Listeners = new HashMap();
	}

	protected WeakRefHashMap(int InitialCapacity) {
		TheHashMap = new HashMap(InitialCapacity);
		Listeners = new HashMap();
	}

	public int size() {
		clearDeletedEntries();
		return TheHashMap.size();
	}

	public boolean isEmpty() {
		clearDeletedEntries();
		
		return TheHashMap.isEmpty();
	}

	public boolean containsKey(Object key) {
		clearDeletedEntries();
		return TheHashMap.containsKey(new ReferenceObject(this, key));
	}

	public boolean containsValue(Object value) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	public Object get(Object key) {
		clearDeletedEntries();
		return TheHashMap.get(new ReferenceObject(this, key));
	}

	/**
	 * The old entry is removed first because HashMap.put keeps the existing key on replacement,
	 * which would leave the old wrapper with its old token and value. The method returns the
	 * previous value, or null.
	 */
	public Object put(Object key, Object value) {
		Object OldValue = TheHashMap.remove(new ReferenceObject(this, key));
		TheHashMap.put(new ReferenceObject(this, key, TheReferenceQueue, 0L, value), value);
		return OldValue;
	}

	/**
	 * Same replacement as put, but with the caller's token; the previous value is dropped.
	 */
	public void putWithToken(Object key, Object value, long _Token) {
		TheHashMap.remove(new ReferenceObject(this, key));
		TheHashMap.put(new ReferenceObject(this, key, TheReferenceQueue, _Token, value), value);
	}

	public void registerListener(WeakReferenceDeleteListener _NewListener) {
		Listeners.put(_NewListener, _NewListener);
	}

	public void removeListener(WeakReferenceDeleteListener _NewListener) {
		Listeners.remove(_NewListener);
	}

	/**
	 * An explicit removal does not notify listeners.
	 */
	public Object remove(Object key) {
		return TheHashMap.remove(new ReferenceObject(this, key));
	}

	public void putAll(Map t) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Empties the map without notifying listeners.
	 */
	public void clear() {
		TheHashMap.clear();
	}

	public Set keySet() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	public Collection values() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Builds a new set of snapshots, so changing the set does not change the map; entries whose
	 * keys are already collected are left out.
	 */
	public synchronized Set entrySet() {
		HashSet ReturnSet = new HashSet();
		Set HashTableSet = TheHashMap.entrySet();
		if (HashTableSet != null) {
			Iterator Iter = HashTableSet.iterator();
			while (Iter.hasNext()) {
				Map.Entry NextMapEntry = (Map.Entry)Iter.next();
				try {
					MapEntry NewMapEntry = new MapEntry((ReferenceObject)NextMapEntry.getKey(), 
							NextMapEntry.getValue());
					ReturnSet.add(NewMapEntry);
				} catch (IllegalArgumentException _Ex) {
					// The weak reference has been cleared; skip this entry and keep going...
				}
			}
			return ReturnSet;
		} else 
			return ReturnSet;
	}

}
