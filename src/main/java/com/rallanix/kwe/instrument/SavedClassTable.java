/*
 * Keeps one SavedClass record per class name in a hashtable and answers whether a recorded class
 * reaches a given class or interface name through its superclass and interface chains. The
 * defineNewClass overloads add a record only when the name is not already a key. The check methods
 * call find at each level and recurse into the records they find. When a parent name is not in the
 * table, a class loader is given, the name does not start with java.lang. and it is not a key in
 * the forced-loaded map, they throw ClassLoadRequiredException naming the class and that parent.
 */
package com.rallanix.kwe.instrument;

import com.rallanix.kwe.workanalysis.Collector;

import java.util.Hashtable;
import java.util.Map;

import org.apache.bcel.classfile.JavaClass;

public class SavedClassTable extends  Hashtable
{
	/**
	 * A record is built only on a miss, so for a name already present the existing record is
	 * returned and the superclass, interface and type arguments passed here are ignored.
	 */
	public SavedClass defineNewClass (String _ClassName, String _SuperClassName, String [] _InterfaceNames, short _ClassType)
	{
		SavedClass pReturn = find (_ClassName);
		if ( pReturn == null)
		{
			pReturn = new SavedClass ( _ClassName,  _SuperClassName, _InterfaceNames, _ClassType);
			put (_ClassName, pReturn);
		}
		return pReturn;
	}
	public SavedClass defineNewClass ( JavaClass _Class)
	{
		String Classname = _Class.getClassName();
		SavedClass pReturn = find (Classname);
		if ( pReturn == null)
		{
			pReturn = new SavedClass ( _Class);
			put (Classname, pReturn);
		}
		return pReturn;
	}
	public SavedClass defineNewClass ( Class _Class)
	{
		String Classname = _Class.getName();
		SavedClass pReturn = find (Classname);
		if ( pReturn == null)
		{
			pReturn = new SavedClass ( _Class);
			put (Classname, pReturn);
		}
		return pReturn;
	}

	/**
	 * A direct superclass match returns true at once; otherwise the superclass record is checked
	 * with doesThisClassImplement, which also matches names in the interface lists along the
	 * ancestor chain.
	 */
	public boolean doesThisClassExtend (SavedClass _Class, String _ClassNameToTest,
			ClassLoader _ClassLoader,  Map _ClassesForcedLoaded, boolean _ForceSuperclassLoad) throws ClassLoadRequiredException
	{
		
		String Superclassname = _Class.getSuperClassName();
		SavedClass FoundClass;
		if ( Superclassname.equals (_ClassNameToTest))
		{   if ( Collector.LoggingEnabledInstrumenter)
		    Collector.writeToLog("Class " + _Class.getClassName()+ " extends class " + _ClassNameToTest + " directly");
			return true;
		}
		FoundClass = find (Superclassname);
		// Here the exception is thrown only when _ForceSuperclassLoad is true; with it false an
		// unrecorded superclass ends the walk with false. A non-null loader requires a non-null
		// _ClassesForcedLoaded map.
		if ( FoundClass == null && _ClassLoader != null) 
		{ if ( !Superclassname.startsWith("java.lang."))
			{
			  if ( _ClassesForcedLoaded.get (Superclassname) == null )
			     if ( _ForceSuperclassLoad)
			        throw new ClassLoadRequiredException (_Class.getClassName(), Superclassname, _ClassLoader);
		   }
		} 
		if ( FoundClass != null )
		{
			if (  doesThisClassImplement ( FoundClass, _ClassNameToTest, null, _ClassLoader,_ClassesForcedLoaded,
					_ForceSuperclassLoad))
			{
				if ( Collector.LoggingEnabledInstrumenter)
				    Collector.writeToLog("Class " + _Class.getClassName()+ " extends class " + _ClassNameToTest + " indirectly through" + Superclassname);
				return true;
			}
		}
		return false;
	}
	/**
	 * Checks run in this order: direct superclass name, direct interface names, the superclass
	 * chain, then each direct interface's own chain. For A implements B, where B's record lists C,
	 * asking for C fails the first three steps, recurses into B, matches C there, and leaves "B"
	 * in _ReturnInterfaceName.
	 */
	public boolean doesThisClassImplement (SavedClass _Class, String _InterfaceName, StringBuffer _ReturnInterfaceName,ClassLoader _ClassLoader,  Map _ClassesForcedLoaded, boolean _ForceSuperclassLoad)
	throws ClassLoadRequiredException
	{
		int i;
		String Superclassname = _Class.getSuperClassName();
		SavedClass FoundClass;
		if ( Superclassname.equals (_InterfaceName))
		{   if ( Collector.LoggingEnabledInstrumenter)
		      Collector.writeToLog("Class " + _Class.getClassName()+ " implements interface " + _InterfaceName + " directly");
			return true;
		}
		String [] InterfaceNames = _Class.getInterfaceNames();
		if ( InterfaceNames != null)
		{
			for ( i = 0; i < InterfaceNames.length; i++)
			{
				if ( InterfaceNames[i].equals(_InterfaceName))
				{
					if ( _ReturnInterfaceName != null)
					{
						_ReturnInterfaceName.setLength(0);
						_ReturnInterfaceName.append (_InterfaceName);
					}
					if ( Collector.LoggingEnabledInstrumenter)
				      Collector.writeToLog("Class " + _Class.getClassName()+ " implements interface " + _InterfaceName + " directly");
					return true;
				}
			}
		}
		FoundClass = find (Superclassname);
		// Unlike the interface lookups below, this throw does not depend on _ForceSuperclassLoad.
		if ( FoundClass == null && _ClassLoader != null)
		{
		  if (  !Superclassname.startsWith ("java.lang.") )
		  {
			if ( _ClassesForcedLoaded.get (Superclassname) == null )
				 throw new ClassLoadRequiredException (_Class.getClassName(), Superclassname, _ClassLoader);
			
		  }
		}
		if ( FoundClass != null)
		{
			// The caller's buffer is passed down, so a match found higher in the superclass chain
			// writes the interface name found at that level.
			if (  doesThisClassImplement ( FoundClass, _InterfaceName, _ReturnInterfaceName, _ClassLoader, _ClassesForcedLoaded,_ForceSuperclassLoad))
			{
				if ( Collector.LoggingEnabledInstrumenter)
				  Collector.writeToLog("Class " + _Class.getClassName()+ " implements interface " + _InterfaceName + " indirectly through " + Superclassname);
				return true;
			}
		}
		if ( InterfaceNames != null)
		{
			for ( i = 0; i < InterfaceNames.length; i ++ )
			{
				FoundClass = find ( InterfaceNames[i]);
				if ( FoundClass == null && _ClassLoader != null ) 
				{
				   if ( !InterfaceNames[i].startsWith ("java.lang."))
				   {
				    if ( _ClassesForcedLoaded.get (InterfaceNames[i]) == null )
				       if ( _ForceSuperclassLoad)
				         throw new ClassLoadRequiredException (_Class.getClassName(), InterfaceNames[i], _ClassLoader);
				   }
				} 
				if ( FoundClass != null)
				{
					// Null is passed as the buffer so that the caller sees the direct interface of
					// this class, not the deeper one that matched.
					if ( doesThisClassImplement (FoundClass, _InterfaceName, null, _ClassLoader, _ClassesForcedLoaded, _ForceSuperclassLoad))
					{
						if ( _ReturnInterfaceName != null)
						{
							_ReturnInterfaceName.setLength(0);
							_ReturnInterfaceName.append (InterfaceNames[i]);
						}
						if ( Collector.LoggingEnabledInstrumenter)
						  Collector.writeToLog("Class " + _Class.getClassName()+ " implements interface " + _InterfaceName + " indirectly through " + InterfaceNames[i]);
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Returns null for an unknown name. The cast relies on every stored value being a SavedClass,
	 * as defineNewClass stores.
	 */
	public SavedClass find (String _ClassName)
	{
		return (SavedClass)get (_ClassName);
	}
	
	/**
	 * Registers the BCEL class, or reuses its existing record, before running the check without an
	 * interface-name buffer.
	 */
	protected boolean doesThisClassImplement(JavaClass _Class, String _InterfaceName, ClassLoader _ClassLoader,Map _ClassesForcedLoaded, boolean _ForceSuperclassLoad)
	throws ClassLoadRequiredException
	{
		boolean bReturn = false;
		SavedClass TheSavedClass = defineNewClass(_Class);
		if ( TheSavedClass != null)
		{
			bReturn = doesThisClassImplement (TheSavedClass, _InterfaceName, null, _ClassLoader, _ClassesForcedLoaded, _ForceSuperclassLoad);
		}
		return bReturn;
	}
	
}
