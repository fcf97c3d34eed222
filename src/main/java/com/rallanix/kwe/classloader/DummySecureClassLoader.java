package com.rallanix.kwe.classloader;

import java.security.CodeSource;
import java.security.ProtectionDomain;

/**
 * Stands for java.security.SecureClassLoader, the class CandleWASetup puts underneath the enabler
 * (it rewrites this name into the renamed original). Like it, it keeps the parent and defines
 * each class in a protection domain of its code source.
 */
public class DummySecureClassLoader extends ClassLoader
{
    public DummySecureClassLoader()
    {
        super();
    }
    
    public DummySecureClassLoader(ClassLoader _cl)
    {
        super(_cl);
    }
    
    /**
     * Defines the class with a protection domain for its code source.
     */
    protected Class defineClass(String _name, byte[] _classBytes, int _index, int _count, CodeSource _codeSource)
    {
        return defineClass(_name, _classBytes, _index, _count, new ProtectionDomain(_codeSource, null, this, null));
    }
    
}
