/*
 * Signals, as a NoInstrumentationPerformed reason, that the named class gets no direct
 * instrumentation because it is instrumented indirectly.
 */
package com.rallanix.kwe.instrument;

public class IndirectlyInstrumentedClass extends NoInstrumentationPerformed
{
   public IndirectlyInstrumentedClass( String _ClassName )
   {
      super( _ClassName );
   }

   public String toString()
   {
      return new StringBuffer().append( "Class " ).append( ClassName ).append( " was not instrumented because it is being instrumented indirectly" ).toString();
   }
}
