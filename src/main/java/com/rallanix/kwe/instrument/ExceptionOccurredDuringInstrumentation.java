/*
 * Signals, as a NoInstrumentationPerformed reason, that instrumenting the named class failed,
 * keeping the causing exception for callers and for toString.
 */
package com.rallanix.kwe.instrument;

public class ExceptionOccurredDuringInstrumentation extends NoInstrumentationPerformed
{
   private Exception TheException;
   public ExceptionOccurredDuringInstrumentation( String _ClassName, Exception _TheException )
   {
      super( _ClassName );
      TheException = _TheException;
   }

   public Exception getTheException()
   {
      return TheException;
   }

   public String toString()
   {
      // TheException must be non-null here, since its toString is called directly.
      return new StringBuffer().append( "Class " ).append( ClassName ).append( " could not be instrumented because of exception: " ).append( TheException.toString() ).toString();
   }
}
