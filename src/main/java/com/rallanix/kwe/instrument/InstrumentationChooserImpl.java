/*
 * Decides, class by class, how the instrumenter treats a class, using the parsed control file in
 * controlFile. getInstrumentationSelectionObject builds an inner selection object. That object
 * looks the class up in the control file once, then answers per-class and per-method questions. It
 * defers to the matching ClassToInstrument entry when there is one, and to control-file settings
 * or fixed defaults otherwise. A one-entry cache hands back the same object for repeated requests
 * with the same name and loader. Subclasses supply the index calculations and the environment
 * value.
 */
package com.rallanix.kwe.instrument;

import com.rallanix.kwe.controlfileparser.ClassToInstrument;
import com.rallanix.kwe.controlfileparser.ParsedControlFile;

import java.lang.ref.WeakReference;

public abstract class InstrumentationChooserImpl
implements InstrumentationChooser
{
	/**
	 * Subclasses must set this before any selection object is requested, because the selection
	 * object's constructor queries it directly.
	 */
	protected ParsedControlFile controlFile;	

	private ClassToInstrument LastClassToInstrumentFound = null;
	private String LastClassNameLookedUp = null;
	/**
	 * Single-entry cache for getInstrumentationSelectionObject: the last object built, the name it
	 * was built for, and a weak reference to its loader, so the cache does not keep that loader
	 * reachable.
	 */
	private InstrumentationChooser.InstrumentationSelectionObject LastObjectReturned = null;
	private String LastClassNameSearched = null;
	private WeakReference WeakRefToLastClassLoader = null;
	
	/**
	 * Holds a class name and loader plus the matching ClassToInstrument entry, which is null when
	 * the control file has no entry. Each query below falls back to a default or a control-file
	 * setting in that null case.
	 */
	private class InstrumentationSelectionObjectImpl implements InstrumentationChooser.InstrumentationSelectionObject
	{
		private ClassToInstrument ClassToInstrumentObject = null;
		private String OriginalClassName;
		private ClassLoader OriginalClassLoader;
		private boolean bUserDefinedWorkloadOrDelay = false;
		/**
		 * The entry's method-type bits, with the user workload and delay bits ORed in. For
		 * example, an entry type of 1 on a user-workload class gives 0x40000001.
		 */
		private int iUserMethodType = 0;
		
		private InstrumentationSelectionObjectImpl(String _ClassName, ClassLoader _ClassLoader)
		{
			OriginalClassName = _ClassName;
			OriginalClassLoader = _ClassLoader;
			ClassToInstrumentObject = controlFile.shouldClassBeInstrumented(_ClassName, _ClassLoader);
			if( ClassToInstrumentObject != null)
			{
				iUserMethodType = ClassToInstrumentObject.getMethodType();
			}
			
			// User workload flag
			if (controlFile.isUserWorkload(_ClassName, "*"))	
			{
				bUserDefinedWorkloadOrDelay = true;
				iUserMethodType |= 0x40000000;
			}
			// User delay flag
			if (controlFile.isUserDelay(_ClassName, "*"))	
			{
				bUserDefinedWorkloadOrDelay = true;
				iUserMethodType |= 0x20000000;
			}		
		}

		public int getInstrumentationIndex(int _ClassType)
		{
			// Passes the entry, possibly null, to the subclass, which computes the index.
			return getInstrumentationIndexForClass(OriginalClassName, _ClassType, OriginalClassLoader, ClassToInstrumentObject);
		}

		/**
		 * Returns 1 only when an entry exists, bit 0 of its method type is set, and the entry
		 * accepts the method. For example, type 3 passes the bit test, while type 2 returns 0
		 * without asking the entry.
		 */
		public int instrumentMethod(String _MethodName,boolean _SpecificRequest)
		{
			int iReturn = 0;
			if (ClassToInstrumentObject != null)
			{
				// Bit 1 marks normal method instrumentation
				if((ClassToInstrumentObject.getMethodType()&1) > 0)
				{

					if (ClassToInstrumentObject.shouldMethodBeInstrumented(_MethodName, _SpecificRequest))
					{
						iReturn = 1;
					}
				}
			}
			return iReturn;
		}
		
		/**
		 * An entry's own class type wins; without one, the control file decides between system and
		 * application.
		 */
		public int getClassType()
		{
			int iReturn = 0;
			if (ClassToInstrumentObject != null)
			{
				iReturn = ClassToInstrumentObject.getClassType();
			}
			else if (controlFile.isSystemClass(OriginalClassName,OriginalClassLoader ))
			{
				// system class
				iReturn = 2;
			}
			else
			{
				// application class
				iReturn = 1;
			}
			return iReturn;
		}
		
		/**
		 * The entry's technique is used unless it is 3. In that case the control file's
		 * system-class setting applies, or 1 if there is no control file.
		 */
		public int getSystemInstrumentationTechnique()
		{
			// 3 means use the default technique from the control file
			int iInstTech = 3;
			if (ClassToInstrumentObject != null)
			{
				iInstTech = ClassToInstrumentObject.getClassInstrumentationType();
			}
			if (iInstTech == 3)
			{
				if (controlFile != null)
				{
					iInstTech = controlFile.getSysClassInstrumentType();
				}
				else
				{
					iInstTech = 1;
				}
			}
			return iInstTech;
		}
		
		public int getClassInstrumentationType()
		{
			return iUserMethodType;
		}
		
		public boolean isClassActiveByDefault()
		{
			boolean bActiveByDefault = false;
			if (ClassToInstrumentObject != null)
			{
				bActiveByDefault = ClassToInstrumentObject.activeByDefault();
			}
			return bActiveByDefault;
		}
		
		public int shouldScanForIndirects()
		{
			// A value of 1 indicates indirects should be found for this
			// class.  Any other value indicates that indirect methods
			// should not be found for the class.  Without a
			// ClassToInstrument object for the class, 1 is returned.
			int iReturn = 1;
			if (ClassToInstrumentObject != null)
			{
				iReturn =  ClassToInstrumentObject.scanForIndirect();
			}
			return iReturn;
		}
		
		public String getWriteClassFileTo()
		{
			String ReturnWriteClassFileTo = null;
			if (ClassToInstrumentObject != null)
			{
				ReturnWriteClassFileTo =  ClassToInstrumentObject.getWriteClassFileTo();
			}
			return ReturnWriteClassFileTo;			
		}
		
		public boolean instrumentAllCalls()
		{
			boolean bReturn = false;
			if (ClassToInstrumentObject != null)
			{
				bReturn =  ClassToInstrumentObject.instrumentAllCalls();
			}
			return bReturn;
		}
		
		public boolean showMethodArguments()
		{
			boolean bReturn = false;
			if (ClassToInstrumentObject != null)
			{
				bReturn =  ClassToInstrumentObject.showMethodArguments();
			}
			else if (controlFile.showMethodArguments() == 1)
			{
				bReturn = true;
			}
			else
			{
				bReturn = false;
			}
			
			return bReturn;			
			
		}
		
		/**
		 * Yields the entry's string form; otherwise the class name if it was flagged as user
		 * workload or delay; otherwise "unknown".
		 */
		public String getMatchingName()
		{
			String MatchingName="unknown";
			
			if (ClassToInstrumentObject != null)
			{
				MatchingName = ClassToInstrumentObject.toString();
			}
			else if (bUserDefinedWorkloadOrDelay)
			{
				MatchingName = OriginalClassName;
			}
			
			return MatchingName;
			
		}
		
		public boolean isHeapAnalysisEnabledForClass(String _ClassBeingAllocated)
		{
			boolean bReturn = false;
			if (ClassToInstrumentObject != null)
			{
				bReturn =  ClassToInstrumentObject.isHeapAnalysisEnabledForClass(_ClassBeingAllocated);
			}
			else
			{
				// With no entry, the control file decides from the allocated class together with
				// the allocating class and its loader.
				bReturn = controlFile.isHeapAnalysisEnabledForClass(
						_ClassBeingAllocated,
						OriginalClassName,
						OriginalClassLoader);		
			}
			return bReturn;
		}
		
		public boolean isHeapAnalysisEnabledForAnyClass()
		{
			boolean bReturn = false;
			if (ClassToInstrumentObject != null)
			{
				bReturn =  ClassToInstrumentObject.isHeapAnalysisEnabledForAnyClass();
			}
			else
			{
				bReturn = controlFile.isHeapAnalysisEnabledForAnyClass(
						OriginalClassName,
						OriginalClassLoader);		
			}
			return bReturn;
		}
		
		public boolean isProgressiveInstrumentationForClass()
		{
			boolean bReturn = false;
			if (ClassToInstrumentObject != null)
			{
				bReturn =  ClassToInstrumentObject.progressiveInstrumentationEnabled();
			}
			return bReturn;
		}
		
		public boolean defineClassActivationVariable()
		{
			boolean bReturn = true;
			if (ClassToInstrumentObject != null)
			{
				bReturn =  ClassToInstrumentObject.defineClassActivationVariable();
			}
			return bReturn;
		}
		
		public boolean measureHeapAllocationDelaysForClass(String _ClassBeingAllocated)
		{
			boolean bReturn = false;
			if (ClassToInstrumentObject != null)
			{
				bReturn =  ClassToInstrumentObject.measureHeapAllocationDelaysForClass(_ClassBeingAllocated);
			}
			else
			{				
				// Without an entry, a global setting of 1 turns delay measurement on for every
				// allocated class.
				bReturn = controlFile.getMeasureHeapAllocationDelays() == 1;
			}
			return bReturn;			
		}
		
		/**
		 * Defaults to true when no entry matched.
		 */
		public boolean forceSuperClassLoad()
		{
			boolean bReturn = true;
			if (ClassToInstrumentObject != null)
			{
				bReturn =  ClassToInstrumentObject.forceSuperClassLoad();
			}
			else
			{
				bReturn = true;
			}
			return bReturn;
		}
	}
	
	public ParsedControlFile getControlFile()
	{
		return controlFile;
	}
		
	public abstract int getInstrumentationIndexForClass(String _ClassName, int _ClassType, ClassLoader _ClassLoader, ClassToInstrument _ClassToInstrumentObject);
	
	public abstract int getInstrumentEnvironment();
	
	/**
	 * Synchronized so the cache fields are read and replaced together. A hit needs an equal name
	 * and the very same loader reference; a null loader matches a null request. Any miss builds a
	 * new object and overwrites the cache, so alternating between two classes rebuilds every time.
	 */
	public synchronized InstrumentationChooser.InstrumentationSelectionObject getInstrumentationSelectionObject(String _ClassName, ClassLoader _ClassLoader)
	{
		if (LastObjectReturned != null &&
				 LastClassNameSearched != null &&
				 WeakRefToLastClassLoader != null)
		{
			if (LastClassNameSearched.equals(_ClassName))
			{
				ClassLoader LastClassLoader = (ClassLoader)WeakRefToLastClassLoader.get();
				if (LastClassLoader == _ClassLoader)
				{
					return LastObjectReturned;
				}
			}
		}
		LastObjectReturned = new InstrumentationSelectionObjectImpl(_ClassName,_ClassLoader);
		LastClassNameSearched = _ClassName;
		WeakRefToLastClassLoader = new WeakReference(_ClassLoader);
		return LastObjectReturned;
	}
	
	public abstract int getClassHeapAnalysisIndex(String _ClassName);
}
