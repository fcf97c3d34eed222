/*
 * Checked exception with an optional detail message, so callers must catch or declare it.
 */
package com.rallanix.kwe.workanalysis;

public class MaxHeapExceeded extends Exception
{
   public MaxHeapExceeded()
   {
   }

   public MaxHeapExceeded(String s)
   {
      super(s);
   }
}
