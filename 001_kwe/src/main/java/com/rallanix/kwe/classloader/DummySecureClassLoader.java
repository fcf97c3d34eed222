package com.rallanix.kwe.classloader;

import java.security.CodeSource;

public class DummySecureClassLoader extends ClassLoader
{
    public DummySecureClassLoader()
    {
        super();
    }
    
    public DummySecureClassLoader(ClassLoader _cl)
    {
        super();
    }
    
    /**
     * Always returns null and defines nothing.
     */
    protected Class defineClass(String _name, byte[] _classBytes, int _index, int _count, CodeSource _codeSource)
        throws Exception
    {
        return null;
    }
    
}
