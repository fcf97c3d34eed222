package com.rallanix.kwe.workanalysis;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks depth-first through the objects reachable from a root via non-static reference fields and
 * object-array elements, returning each object once. The root itself is not returned.
 */
public class ObjectReferenceIterator implements Iterator
{
	interface FieldFilter
	{
		public boolean shouldExamine(Field _TestField);
	}
	
	/**
	 * Covers one object. After yielding a reference, it descends into that reference before moving
	 * on to the next field or element.
	 */
	private class SubIterator implements Iterator
	{
		private Object CurrentObject;
		private Class CurrentObjectClass;
		private Field [] ClassDeclaredFields;
		private int CurrentDeclaredFieldsIndex;
		private boolean isArray;
		private Object [] ArrayObjects;
		private int CurrentArrayIndex;
		private SubIterator InnerSubIterator;
		private Object NextObjectToReturn;
		private int CurDepth;
		
		private SubIterator(Object _RootObject, int _Depth)
		{
			CurDepth = _Depth;
			CurrentObject = _RootObject;
			CurrentObjectClass = CurrentObject.getClass();
			
			if (CurrentObjectClass.isArray())
			{
				isArray = true;

				Class ArrayComponentType = CurrentObjectClass.getComponentType();
				
				// For primitive arrays, NextObjectToReturn stays null, so this level yields
				// nothing.
				if (ArrayComponentType.isPrimitive())
					return;
				
				int ArrayLength = Array.getLength(CurrentObject);
				
				ArrayObjects = new Object[ArrayLength];
				CurrentArrayIndex = 0; // to set up first call to getNextObject
				for (int i=0; i<ArrayLength; i++)
					ArrayObjects[i] = Array.get(CurrentObject, i);
			}
			else
			{
				ClassDeclaredFields = CurrentObjectClass.getDeclaredFields();
				CurrentDeclaredFieldsIndex = 0; // to set up first call to getNextObject
			}

			// Prefetched so hasNext() can answer without advancing.
			NextObjectToReturn = getNextObject();
		}
				
		public boolean hasNext() 
		{
			try
			{
				if (NextObjectToReturn != null)
					return true;
				
				// hasNext() can advance state: once the inner level is exhausted, it fetches this
				// level's next reference.
				if (InnerSubIterator != null)
				{
					if (InnerSubIterator.hasNext()) // if the inner subiterator has another value then its ok
						return true; // otherwise, we need to null out the subiterator to make sure
					else // the next call to next will respect the subiterator before doing anything else
					{
						InnerSubIterator = null;
						
						NextObjectToReturn = getNextObject();
						return (NextObjectToReturn != null);
					}
				}
			}
			catch (Throwable _Ex)
			{
				if (Collector.LoggingEnabledExceptions)
				{
					Collector.writeToLog("Exception ".concat(_Ex.toString().concat(" caught in ObjectReferenceIterator.SubIterator.hasNext()")));
					Collector.printStackTraceToLog(_Ex);
				}
			}
			
			return false;
		}

		public Object next() throws NoSuchElementException
		{
			Object ObjectToReturn = null;
			
			if (hasNext())
			{
				// since there is a next element, either NextObjectToReturn or InnerSubIterator could have something
				
				if (NextObjectToReturn != null)
				{
					ObjectToReturn = NextObjectToReturn; // we have something to return
					
					// descend into the references of this object unless the max depth is reached
					if (CurDepth < MaxDepth)
						InnerSubIterator = new SubIterator(NextObjectToReturn, CurDepth+1);
					else
						InnerSubIterator = null;
					
					// if the inner subiterator has no values then we need to get the next object to return
					if ((InnerSubIterator == null) || (!InnerSubIterator.hasNext()))
					{
						NextObjectToReturn = getNextObject();
						InnerSubIterator = null;
					}
					else
						NextObjectToReturn = null;
				}
				else if (InnerSubIterator != null) // should have a value by this point
				{
					ObjectToReturn = InnerSubIterator.next();
				}					
			}
			
			if (ObjectToReturn == null)
				throw new NoSuchElementException();
			else
				return ObjectToReturn;
		}
		
		public void remove() 
		{
			throw new UnsupportedOperationException();
		}
		
		private Object getNextObject()
		{
			Object ReturnObject = null;
			
			try
			{
				while (true)
				{
					if (isArray)
					{
						while ((CurrentArrayIndex < ArrayObjects.length) && (ReturnObject == null))
							ReturnObject = ArrayObjects[CurrentArrayIndex++]; 
					}
					else // walk the declared fields of the current class
					{
						while ((CurrentDeclaredFieldsIndex < ClassDeclaredFields.length) && (ReturnObject == null))
						{
							Field NextField = ClassDeclaredFields[CurrentDeclaredFieldsIndex++];
							
							int Modifiers = NextField.getModifiers();
							
							if (Modifier.isStatic(Modifiers))
								continue; // skip static fields
	
							if ((CurrentFieldFilter == null) || CurrentFieldFilter.shouldExamine(NextField))
							{
								// if its a primitive, we should do nothing
								if (!NextField.getType().isPrimitive())
								{
									// Needed to read private fields. Any exception ends this
									// level, skipping its remaining fields.
									NextField.setAccessible(true);
									ReturnObject = NextField.get(CurrentObject);
								}
							}
						}
						
						// if we ran out of fields in the current class to check since declaredfields doesnt reflect inheritance
						// go check the superclasses of the current object
						if (ReturnObject == null)
						{
							CurrentObjectClass = CurrentObjectClass.getSuperclass();
							// Fields declared by java.lang.Object are never examined.
							if ((CurrentObjectClass != null) && !CurrentObjectClass.getName().equals("java.lang.Object"))
							{
								ClassDeclaredFields = CurrentObjectClass.getDeclaredFields();
								CurrentDeclaredFieldsIndex = 0;
								continue;
							}	
						}
					}
					
					
					// if we want to return something then make sure we havent returned it before 
					if (ReturnObject != null)
					{
						// already returned before
						if (ObjectsAlreadySearched.contains(new ObjectReferenceFinder.ObjectProxy(ReturnObject)))
						{
							ReturnObject = null;
						}
						else
						{
							ObjectsAlreadySearched.add(new ObjectReferenceFinder.ObjectProxy(ReturnObject));
						}
					}
					else
						break;
					
					if (ReturnObject != null)
						break;
				}
			}
			catch (Throwable _Ex)
			{
				if (Collector.LoggingEnabledExceptions)
				{
					Collector.writeToLog("Exception ".concat(_Ex.toString().concat(" caught in ObjectReferenceIterator.SubIterator.getNextObject()")));
					Collector.printStackTraceToLog(_Ex);
				}
				ReturnObject = null;
			}
			
			return ReturnObject;
		}
	}
	
	private HashSet ObjectsAlreadySearched = new HashSet();
	private SubIterator CurrentIterator;
	private int MaxDepth;
	private FieldFilter CurrentFieldFilter;
	
	/**
	 * The root is not added to the seen set, so a reference back to it is returned like any other.
	 */
	public ObjectReferenceIterator(Object _RootObject, int _MaxDepth, FieldFilter _CurrentFieldFilter)
	{
		MaxDepth = _MaxDepth;
		CurrentFieldFilter = _CurrentFieldFilter;
		CurrentIterator = new SubIterator(_RootObject, 0);
	}
	
	public boolean hasNext() 
	{
		return CurrentIterator.hasNext();
	}

	public Object next() 
	{
		return CurrentIterator.next();
	}
	
	public void remove() 
	{
		throw new UnsupportedOperationException();
	}
}
