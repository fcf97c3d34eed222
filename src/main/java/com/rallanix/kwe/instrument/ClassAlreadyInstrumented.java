/*
 * Signals, as a NoInstrumentationPerformed reason, that a class was left alone because it already
 * carries instrumentation.
 */
package com.rallanix.kwe.instrument;

public class ClassAlreadyInstrumented extends NoInstrumentationPerformed
{
   public ClassAlreadyInstrumented( String _ClassName )
   {
      super( _ClassName );
   }

   public String toString()
   {
      return new StringBuffer().append( "Class " ).append( ClassName ).append( " was already instrumented" ).toString();
   }
}
