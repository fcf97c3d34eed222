/*
 * Signals, as a NoInstrumentationPerformed reason, that the named class was skipped because it is
 * an interface.
 */
package com.rallanix.kwe.instrument;

public class ClassIsInterface extends NoInstrumentationPerformed
{
   public ClassIsInterface( String _ClassName )
   {
      super( _ClassName );
   }

   public String toString()
   {
      return new StringBuffer().append( "Class " ).append( ClassName ).append( " cannot be instrumented because it is an interface" ).toString();
   }
}
