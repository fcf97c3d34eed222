package com.rallanix.kwe.instrument;

import java.util.ArrayList;

/**
 * Utility class to associate collection of classes with
 * an indication to their nature.
 *
 */

public class ClassTypeSet extends ArrayList
{
     /**
      * define a single member with an aspect of its type
      * and possibly the name of an interface implemented by the class.
      * The interface name may be null.
      */ 		

      private class Entry
      {
          private int ClassType;

	       private String ImplementedInterface;

          private Entry(int _ClassType)
          {
              this(_ClassType, null);
          }

          private Entry(int _ClassType, String _Interface)
          {
              ClassType = _ClassType;
	            ImplementedInterface = _Interface;
          }
      }


      /**
       * Elements must be Entry objects added through defineType. Anything added through the
       * inherited ArrayList methods causes a ClassCastException here.
       */
      public boolean containsType(int _Type)
      {
                int iLength = size();
                boolean bReturn = false;
                for (int i=0; i<iLength; i++)
                {
                        Entry entry = (Entry)get(i);
                        if (entry.ClassType == _Type)
                        {
                                bReturn = true;
                                break;
                        }
                }
                return bReturn;
      }

      protected void defineType(int _Type)
      {
          add(new Entry(_Type));
      }

      protected void defineType(int _Type, String _InterfaceName)
      {
          add(new Entry(_Type, _InterfaceName));
      }

      /** Get Class Type.
      *@param _Index index for type being retrieved;
      *              Must be legal value for prior call to containsType routine.
      *@return integer identifying the type being tested
      */

      public int getClassType(int _Index) throws IndexOutOfBoundsException
      {
          // Only the upper bound is checked here. A negative index still fails inside get with an
          // IndexOutOfBoundsException subtype.
          if (_Index >= size())
          {
              throw new IndexOutOfBoundsException();
          }
          else
          {
              Entry entry = (Entry)get(_Index);
              return entry.ClassType;
          }
      }

    /**
    * Get name of interface implemented by class.
    *
    * @param _Index index for type being retrieved.
    *               Must be legal value for a prior call to containsType routine.
    * @return interface name as recorded for the class; may be null
    */

    public String getImplementedInterface(int _Index) throws IndexOutOfBoundsException
    {
        if (_Index >= size())
        {
            throw new IndexOutOfBoundsException();
        }
        else
        {
            Entry entry  = (Entry) get(_Index);
            return entry.ImplementedInterface;
        }
    }

     public String toString()
     {
        StringBuffer SB = new StringBuffer();

        int iSize = size();

        for (int i = 0; i < iSize; i++)
        {
           if (i > 0)
           {
              SB.append(",");
           }
           // Lists types only, e.g. "3,7". Interface names are left out.
           SB.append(Integer.toString(getClassType(i)));
        }

        return SB.toString();
     }
}
