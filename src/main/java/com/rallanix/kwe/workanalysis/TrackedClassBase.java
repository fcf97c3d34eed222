package com.rallanix.kwe.workanalysis;

import org.apache.bcel.Constants;

/** Base class used for tracking allocations of a class or allocations by a method.
 */
abstract class TrackedClassBase {
private String ClassName;
/**
 * Counts allocations since the last startNewCycle.
 */
protected volatile int ObjectsAllocatedThisCycle;

public TrackedClassBase(String _ClassName)
	{
	ClassName=getDisplayableClassName(_ClassName);
	}

public final String getClassName()
	{
	return ClassName;
	}
	
public final int getObjectsAllocatedThisCycle()
	{	
	return ObjectsAllocatedThisCycle;
	}


protected void newObjectAllocated(Object _Object)
		{
		ObjectsAllocatedThisCycle++;
		}
		
protected void startNewCycle()
		{
		//	Set current collection properties for next garbage collection
		ObjectsAllocatedThisCycle=0;
		}


/** Returns the formatted class name of an object, suitable for display
 *	@param _OriginalClassName the original class name
 *	@return the re-formatted class name
 */
public static String getDisplayableClassName(String _OriginalClassName)
		{
		// An empty name throws StringIndexOutOfBoundsException here.
		if(_OriginalClassName.charAt(0)!='[')
			{
			//	Not an array. 
			return _OriginalClassName;
			}
		else
			{
			//	Create a readable version of the class name
			StringBuffer SBClassName=new StringBuffer();
			int ArrayDimensions=1;
			//	Count number of dimensions
			int StringIndex=1;
			// Counts the leading '[' characters. Example: "[[I" has two dimensions and becomes
			// "int[][]".
			while((StringIndex<_OriginalClassName.length()) && (_OriginalClassName.charAt(StringIndex)=='['))
				{
				ArrayDimensions++;
				StringIndex++;
				}
			//	The class name will follow this, but may be prefixed with 'L' to indicate a non
			//	primitive type
			if(StringIndex<_OriginalClassName.length())
				{
				// BCEL's SHORT_TYPE_NAMES and TYPE_NAMES share indexes, so "I" maps to "int". An
				// unknown code adds no type name, only the "[]" suffixes.
				if(_OriginalClassName.charAt(StringIndex)!='L')
					{
					//	This is a primitive type. Find the type and write it from the table
					char PrimitiveArrayType=_OriginalClassName.charAt(StringIndex);
					for(int i=0;i<Constants.SHORT_TYPE_NAMES.length;i++)
						{
						if(PrimitiveArrayType==Constants.SHORT_TYPE_NAMES[i].charAt(0))
							{
							//	This is the type. Write the generic name
							SBClassName.append(Constants.TYPE_NAMES[i]);
							break;
							}
						}
					}
				else
					{
					//	This is a class type
					//	Strip out the classname
					if(_OriginalClassName.charAt(_OriginalClassName.length()-1)==';')
						{
						SBClassName.append(_OriginalClassName.substring(StringIndex+1, _OriginalClassName.length()-1));
						}
					}
				for(int i=0;i<ArrayDimensions;i++)
					{
					SBClassName.append("[]");
					}
				return SBClassName.toString();
				}
			else
				{
				//	Weird. This refers to an array? Just return the classname
				return _OriginalClassName;
				}
			}
		}


}
