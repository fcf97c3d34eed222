/*
 * Signals, as a NoInstrumentationPerformed reason, that the named class was not selected for
 * instrumentation.
 */
package com.rallanix.kwe.instrument;

public class ClassNotSelected extends NoInstrumentationPerformed
{
   public ClassNotSelected( String _ClassName )
   {
      super( _ClassName );
   }

   public String toString()
   {
      return new StringBuffer().append( "Class " ).append( ClassName ).append( " was not selected for instrumentation" ).toString();
   }
}
