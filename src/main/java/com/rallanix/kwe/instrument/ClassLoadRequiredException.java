/*
 * Signals that instrumenting one class needs another class loaded first, carrying that class name
 * and the loader to fetch it with; the base class holds the name being instrumented.
 */
package com.rallanix.kwe.instrument;

public class ClassLoadRequiredException extends NoInstrumentationPerformed
{
  String ClassNameRequired;
  ClassLoader ClassLoaderToGetItWith;

  public ClassLoadRequiredException( String _ClassBeingInstrumented, String _ClassToGet, ClassLoader _ClassLoader )
  {
    super( _ClassBeingInstrumented );
    ClassNameRequired = _ClassToGet;
    ClassLoaderToGetItWith = _ClassLoader;
  }

  String getClassNameRequired()
  {
    return ClassNameRequired;
  }

  ClassLoader getClassLoader()
  {
    return ClassLoaderToGetItWith;
  }
}
