/*
 * Holds an ordered list of workload collection rules, each pairing class-type bit flags built from
 * letters with class name masks and a level. shouldClassBeActivated walks the list from the front
 * and returns the level of the first rule whose type bit covers the given workload type and whose
 * masks match the name, or 0 when none do. merge moves another list's rules to the front, so rules
 * merged later are consulted before earlier ones.
 */
package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ExcludableSortableMaskCollection;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Define the CollectionActivated class.  Objects of this class represent
 * the definitions for workloads that are to be collected.
 */
public class CollectionActivated extends LinkedList
{
	/**
	 * Define a helper class to store the CollectionActivated information.
	 */
	private static class CollectionActivatedElement extends ExcludableSortableMaskCollection
	{
		private final CollectionActivated owner;
		private int ClassTypes;
		private byte Level;

		/**
		 * Reads each letter of the type string without regard to case; any letter outside the
		 * handled set throws InvalidRequest, so a rule is never built with an unknown type letter.
		 */
		public CollectionActivatedElement(CollectionActivated owner, String _ClassTypes,
			String _ClassNames, byte _Level) throws InvalidRequest
		{
			super(_ClassNames);
			this.owner=owner;

			ClassTypes = 0;
			Level=_Level;
			String ClassTypesUpper = _ClassTypes.toUpperCase();
			// Each class type letter selects a bit flag; 'A' selects all of them
			for(int i = 0; i < ClassTypesUpper.length(); i++)
			{
				switch(ClassTypesUpper.charAt(i))
				{
					// 'A' assigns the whole flag value instead of ORing it in, so letters before
					// it are overwritten and letters after it are added: "BA" gives the same value
					// as "A", while "AB" gives that value with bit 4 also set.
					case 'A':
						ClassTypes = 1610616831;
						break;
					case 'B':
						ClassTypes |= 4;
						break;
					case 'C':
						ClassTypes |= 0x100;
						break;
					case 'D':
						ClassTypes |= 8;
						break;
					case 'G':
						ClassTypes |= 0x800;
						break;
					case 'I':
						ClassTypes |= 0x200;
						break;
					case 'L':
						ClassTypes |= 0x400;
						break;
					case 'M':
						ClassTypes |= 1;
						break;
					case 'N':
						ClassTypes |= 0x40;
						break;
					case 'Q':
						ClassTypes |= 0x10;
						break;
					case 'R':
						ClassTypes |= 0x80;
						break;
					case 'S':
						ClassTypes |= 2;
						break;
					case 'T':
						ClassTypes |= 0x20;
						break;
					default:
						throw new InvalidRequest(1,
							97,"Invalid ClassTypes: "+_ClassTypes);
				}
			}
			if (Collector.LoggingEnabled)
			{
				Collector.writeToLog("CollectionActivatedElement defined with ClassTypes "+
					ClassTypes+" and classnames "+_ClassNames);
			}

		}
		/**
		 * Returns true only when both the type test and the name mask test pass; the mask test is
		 * skipped entirely when the type test fails.
		 */
		public boolean matches(int _ClassType, String _ClassName)
		{
			boolean bReturn = false;
			// Check the workload type against the selected class type bits,
			// then the class name against the masks
			switch(_ClassType)
			{
				case 1:
					if((ClassTypes & 1) > 0)
					{
						bReturn = true;
					}
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					if((ClassTypes & 4) > 0)
					{
						bReturn = true;
					}
					break;
				case 6:
				case 24:
				case 25:
					if((ClassTypes & 2) > 0)
					{
						bReturn = true;
					}
					break;
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 15:
				case 33:
				case 34:
					if((ClassTypes & 8) > 0)
					{
						bReturn = true;
					}
					break;
				case 14:
					if((ClassTypes & 0x200) > 0)
					{
						bReturn = true;
					}
					break;
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
					if((ClassTypes & 0x10) > 0)
					{
						bReturn = true;
					}
					break;
				case 26:
					if((ClassTypes & 0x40) > 0)
					{
						bReturn = true;
					}
					break;
				case 29:
				case 30:
				case 31:
					if((ClassTypes & 0x20) > 0)
					{
						bReturn = true;
					}
					break;
				case 35:
					if((ClassTypes & 0x400) > 0)
					{
						bReturn = true;
					}
					break;
				case 38:
					if((ClassTypes & 0x800) > 0)
					{
						bReturn = true;
					}
					break;
				case 39:
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
					if((ClassTypes & 0x100) > 0)
					{
						bReturn = true;
					}
					break;
				// Types with no case here, such as 27, 28, 32, 36 or 37, never match, whatever
				// flags were selected.
				default:
					break;
			}
			if(bReturn)
			{
				bReturn = findMatchingMask(_ClassName,false);
			}
			if (Collector.LoggingEnabled)
			{
				Collector.writeToLog("CollectionActivatedElement.matches call with class type "+
					_ClassType+" and classname "+_ClassName+"  result = "+bReturn);
			}

			return bReturn;
		}

		protected byte getLevel()
		{
			return Level;
		}
	}

	/**
	 * Create a new CollectionActivated object.
	 */
	public CollectionActivated(String _ClassTypes, String _ClassNames, byte _Level) throws InvalidRequest
	{
		// A new object always starts with exactly one rule.
		add(new CollectionActivatedElement(this,_ClassTypes,_ClassNames,_Level));
		if (Collector.LoggingEnabled)
		{
			Collector.writeToLog("CollectionActivated defined with ClassTypes "+
			_ClassTypes+" and classnames "+_ClassNames+"  Level = "+_Level);
		}
	}
	/**
	 * Moves every rule out of the other list, leaving it empty, and keeps that list's order: with
	 * this list [X] and the other [A, B], B is taken first giving [B, X], then A giving [A, B, X].
	 */
	public void merge(CollectionActivated _Other)
	{
		// We add the merged objects at the beginning so that their ordering
		// takes precedence over any existing objects
		try
		{
			// The loop ends only when removeLast throws NoSuchElementException on the emptied
			// list.
			while(true)
			{
				CollectionActivatedElement NextElement = (CollectionActivatedElement) _Other.removeLast();
				this.addFirst(NextElement);
			}
		}
		catch(NoSuchElementException _Ex)
		{
		}
	}
	/**
	 * The first matching rule wins, so list order decides the level; a result of 0 means either no
	 * rule matched or the matching rule's level is 0.
	 */
	public byte shouldClassBeActivated(int _ClassType,String _ClassName)
	{
		byte iReturn = 0;
		ListIterator Iter = listIterator(0);
		while(Iter.hasNext())
		{
			CollectionActivatedElement NextActivatedElement = (CollectionActivatedElement)Iter.next();  
			if(NextActivatedElement.matches(_ClassType,_ClassName))
			{
				iReturn = NextActivatedElement.getLevel();
				break;
			}
		}
		return iReturn;
	}

}
