package com.rallanix.kwe.instrument;

public interface IndirectReferenceTester {

   /**
    * Determines if an indirect invocation of the given method of the given
    * class needs to have instrumentation performed on it.
    * @return true if the indirect reference should be instrumented
    */
   boolean determineIfIndirectReferenceToInstrument(String nextClassInternalForm, String nextMethodName);

}
