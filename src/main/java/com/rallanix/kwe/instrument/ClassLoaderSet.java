package com.rallanix.kwe.instrument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.bcel.util.ClassPath;

	/** Holds the ClassPath entries containing ".ear", so that the
	 *  entry from which a class can be loaded may be found.*/
	class ClassLoaderSet
	{
		/**
		 * Holds only class path entries containing ".ear", in class path order. Lookups return the
		 * first entry that holds the class.
		 */
		private ArrayList AllClassLoaders = new ArrayList();
		
		/** Container for an individual entry in a ClassLoaderSet. */
		private class Entry
		{
			private String TheClassPathEntry;
			private ClassPath TheClassPath;
			private String EarQualifier = null;
			
			private Entry(String _ClassPathEntry)
			{
				TheClassPathEntry = _ClassPathEntry;
				TheClassPath = new ClassPath(TheClassPathEntry);
			}
			
			private boolean doesClassExistIn(String _ClassName)
			{
				try
				{
					return (TheClassPath.getClassFile(_ClassName) != null);
				}
				catch (IOException _ex)
				{
					return false;
				}
			}
			
			private String getEarQualifier()
			{
				if (EarQualifier == null)
				{
					int LocateDotEarIndex = TheClassPathEntry.indexOf(".ear");
					// The index must be above 0, matching the constructor's filter, so an entry
					// starting with ".ear" never gets here.
					if (LocateDotEarIndex > 0)
					{
						// Walks back to the last separator before ".ear". With '/',
						// "/srv/app.ear/lib/x.jar" gives "app.ear/lib/x.jar"; with no separator
						// the whole entry is used.
						while (--LocateDotEarIndex >= 0  &&
								TheClassPathEntry.charAt(LocateDotEarIndex) !=
								File.separatorChar)
							;
						
						if (LocateDotEarIndex >= 0)
							EarQualifier = TheClassPathEntry.substring(LocateDotEarIndex + 1);
						else
							EarQualifier = TheClassPathEntry;
					}
				}
				
				return EarQualifier;
			}
		}
		
		public ClassLoaderSet(ClassLoader _CL, String _ClassPath)
		{
			StringTokenizer Tokenizer = new StringTokenizer(_ClassPath,
					File.pathSeparator);
			int NumTokens = Tokenizer.countTokens();
			
			for (int i=0; i < NumTokens; i++)
			{
				String NextToken = Tokenizer.nextToken();
				int LocateDotEarIndex = NextToken.indexOf(".ear");
				if (LocateDotEarIndex > 0)
				{
					Entry NewEntry = new Entry(NextToken);
					AllClassLoaders.add(NewEntry);
				}
			}
		}
		
		/** Returns the ClassPath entry from which
		 *  the class can be loaded, or null.*/
		public String getClassPathEntryForLoadingClass(String _ClassName)
		{
			Entry NextEntry;
			Iterator Iter = AllClassLoaders.iterator();
			while (Iter.hasNext())
			{
				NextEntry = (Entry)Iter.next();
				// The name goes to ClassPath unchanged, with no '.' to '/' conversion.
				if (NextEntry.doesClassExistIn(_ClassName))
					return NextEntry.TheClassPathEntry;
			}
			
			return null;
		}
		
		/** Returns the EAR qualifier of the ClassPath entry from which
		 *  the class can be loaded, otherwise
		 *  it returns null.*/
		public String getEarQualifierForLoadingClass(String _ClassName)
		{
			Entry NextEntry;
			Iterator Iter = AllClassLoaders.iterator();
			
			while (Iter.hasNext())
			{
				NextEntry = (Entry)Iter.next();
				if (NextEntry.doesClassExistIn(_ClassName))
					return NextEntry.getEarQualifier();
			}
			
			return null;
		}
	} /*class ClassLoaderSet*/
