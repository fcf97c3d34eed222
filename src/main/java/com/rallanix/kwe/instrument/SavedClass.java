/*
 * Keeps a light snapshot of a class: its name, superclass name, directly implemented interface
 * names, and whether it is a class or an interface. The snapshot can be built from plain values,
 * from a BCEL JavaClass, or from a loaded java.lang.Class. The type is one of the two CLASSTYPE_
 * constants. Only names are stored, so comparisons work on strings and never on loaded classes.
 */
package com.rallanix.kwe.instrument;

import com.rallanix.kwe.workanalysis.Collector;

import org.apache.bcel.classfile.JavaClass;

public class SavedClass
{
	private String className;
	private String superClassName;
	private String[] implementedInterfaceNames;
	public final static short CLASSTYPE_CLASS = 1;
	public final static short CLASSTYPE_INTERFACE = 2;
	private short classType;
	
	public SavedClass(String _ClassName, String _SuperClassName, String[] _InterfacesImplemented, short _ClassType)
	{
		className = _ClassName;
		superClassName = _SuperClassName;
		implementedInterfaceNames = _InterfacesImplemented;
		classType = _ClassType;
	}
	
	public SavedClass(JavaClass _Class)
	{
		className = _Class.getClassName();
		superClassName = _Class.getSuperclassName();
		implementedInterfaceNames = _Class.getInterfaceNames();
		if (_Class.isInterface())
			classType = SavedClass.CLASSTYPE_INTERFACE;
		else
			classType = SavedClass.CLASSTYPE_CLASS;
	}
	
	/**
	 * Exact string match against the directly listed interface names only; inherited interfaces
	 * are not checked, and a null list gives false.
	 */
	public boolean doesItImplement(String _InterfaceName)
	{
		boolean bReturn = false;
		if (implementedInterfaceNames != null)
		{
			for (int i = 0; i < implementedInterfaceNames.length;i++)
			{
				bReturn = implementedInterfaceNames[i].equals(_InterfaceName);
				if (bReturn)
				{
					return bReturn;
				}
			}
		}
		return bReturn;
	}
	
	public String getClassName()
	{
		return className;
	}

	public short getClassType()
	{
		return classType;
	}
	
	public String[] getInterfaceNames()
	{
		return implementedInterfaceNames;
	}
	
	public String getSuperClassName()
	{
		return superClassName;
	}
	
	/**
	 * Reads the names through reflection. The superclass name stays "" when getSuperclass returns
	 * null, as for Object, interfaces and primitive types. A class with no interfaces gets an
	 * empty array rather than null. A LinkageError raised while resolving supertypes is caught,
	 * and it is logged when instrumenter logging is on.
	 */
	public SavedClass(Class _Class)
	{
		className = _Class.getName();
		superClassName = "";
		implementedInterfaceNames = null;
		
		try
		{
			Class SuperClass = _Class.getSuperclass();
			if (SuperClass != null)
			{
				superClassName = SuperClass.getName();
			}
			Class[] Interfaces = _Class.getInterfaces();
			if (Interfaces != null && Interfaces.length > 0)
			{
				implementedInterfaceNames = new String[Interfaces.length];
				for (int i=0;i<Interfaces.length;i++)
				{
					implementedInterfaceNames[i] = Interfaces[i].getName();
				}
			}
			else
			{
				implementedInterfaceNames = new String[0];
			}
			if(_Class.isInterface())
			{
				classType = SavedClass.CLASSTYPE_INTERFACE;
			}
			else
			{
				classType = SavedClass.CLASSTYPE_CLASS;
			}
		}
		catch (LinkageError _Ex)
		{
			if (Collector.LoggingEnabledInstrumenter)
			{
				Collector.writeToLog("Unable to determine superclass or interfaces for class "+className);
				if (implementedInterfaceNames == null)
				{
					implementedInterfaceNames = new String[0];				
				}
			}
		}
		
	}
	
	public String toString()
	{
		return "SavedClass object:  className is "+className+" superClassName is "+superClassName;
	}
}
