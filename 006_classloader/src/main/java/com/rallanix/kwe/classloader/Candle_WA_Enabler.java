package com.rallanix.kwe.classloader;

import com.rallanix.kwe.instrument.ClassLoaderHook;
import com.rallanix.kwe.instrument.CodeInstrumenterResult;
import com.rallanix.kwe.workanalysis.LogMessageWriter;

import java.security.CodeSource;

/**
 *
 * <code>Candle_WA_Enabler</code> handles instrumentation of workload classes for Candle workload analysis
 *
 */
public class Candle_WA_Enabler extends DummySecureClassLoader
{
    private static ClassLoaderHook  loaderHook = null;
    private static final int REQUIRED_WORKLOAD_ANALYSIS_MIN_BUILD_LEVEL = 3098;
    private static final int CURRENT_SCL_BUILD_LEVEL = 3098;
    private static volatile boolean waInitialized = false;
    private static Object waInitializedMonitor = new Object();
    private static boolean isIBMJ9VM = false;

    /**
     * Performs initialization of workload analysis functions
     *
     */
    private void initWorkloadAnalysis() {
        try
        {
            LogMessageWriter.getLogMessageWriter().writeMessage(2,null);
            loaderHook = new ClassLoaderHook();
            int classLoaderHookBuildLevel = ClassLoaderHook.getBuildLevel();
            // A hook older than build 3098 is rejected. The message names the library jars that
            // belong to this platform.
            if ( classLoaderHookBuildLevel < REQUIRED_WORKLOAD_ANALYSIS_MIN_BUILD_LEVEL )
            {
                String sclLibraryName;
                String javaLibraryName;
                // An os.arch ending in "390" selects the kww jar names, and every other
                // architecture selects the kwe names.
                if ( System.getProperty("os.arch").endsWith("390")  )
                {
                    sclLibraryName = "kwwscl.jar" ;
                    javaLibraryName = "kwwwa.jar" ;
                }
                else
                {
                    javaLibraryName = "kwewa.jar";
                    sclLibraryName = "kwescl.jar" ;
                }
                throw new Exception(LogMessageWriter.getLogMessageWriter().buildMessage(3,new String[] {javaLibraryName,
                        Integer.toString(classLoaderHookBuildLevel),sclLibraryName,Integer.toString(REQUIRED_WORKLOAD_ANALYSIS_MIN_BUILD_LEVEL) }));
            }
        }
        catch (Throwable e)
        {
            try
            {
                String message = "KWEWA046E Exception: " + e.toString() + " caught initializing Candle workload enabler" ;
                System.out.println(message);
                System.err.println(message);
                e.printStackTrace(System.err);
            }
            finally
            {
                // Clearing the hook on any exception, including the build-level check below, turns
                // off all instrumentation for the rest of the run.
                loaderHook = null;
            }
        }
        if ( loaderHook != null )
        {
            // NoSuchMethodError is ignored so that a hook without this method can still be used.
            try
            {
                loaderHook.setCandleSecureClassLoaderPresent(true);
            }
            catch (NoSuchMethodError ignore) {}
            LogMessageWriter.getLogMessageWriter().writeMessage(45,null);
        }
        // Detect whether we are running under the IBM J9 VM
        String vmName = System.getProperty("java.vm.name");
        if (vmName != null && vmName.equals("IBM J9 VM"))
        {
            isIBMJ9VM = true;
        }
    }
    protected Candle_WA_Enabler()
    {
        super();
    }
    /**
     * constructor
     *
     * @param parentLoader  the parent class loader
     */
    protected Candle_WA_Enabler(ClassLoader parentLoader) {
        super(parentLoader);
    }

    /**
     *  construct a class definition object from the data in a supplied byte array. If workload analysis is enabled,
     *  then instrument the class bytes before calling the super class's defineClass function
     *
     * @param name name  The expected binary name of the class, or null if not known
     * @param classBytes classBytes  The bytes that make up the class data. The bytes in positions off through off+len-1 should have the format of a valid class file as defined by  the Java Virtual Machine Specification.
     * @param off off  The start offset in classBytes at which the class data commences
     * @param len  len  The length of the class data
     * @param codeSource  codeSource The code source of the class
     * @return  Class<?> the class being defined
     * @throws Exception
     */
    protected final Class defineClass(String name, byte[] classBytes, int off,int len, CodeSource codeSource)
    throws Exception
    {
        // Initialization runs at most once per JVM, on the first class defined by any instance.
        // The second check inside the monitor stops two threads from both initializing.
        if ( !waInitialized )
        {
            synchronized(waInitializedMonitor)
            {
                if ( !waInitialized )
                {
                    initWorkloadAnalysis();
                    // This flag is set even when initialization failed and loaderHook is null, so
                    // a failed setup is never retried and every later class is defined unchanged.
                    waInitialized = true;
                }
            }
        }
        Class returnClass = null;
        boolean bInstrument = true ;
        // Classes in java.lang, in the enabler's own packages and in its bundled libraries are
        // never instrumented. No class is instrumented while the hook is absent.
        if ( name != null )
        {
            // This class gets its own instrumentation and returns early, so
            // classDefinitionComplete is never called for it.
            if ( name.equals("org.eclipse.osgi.framework.adaptor.core.DefaultClassLoader") && loaderHook != null )
            {
                byte[] newClassBytes = modifyOSGIDefaultClassLoader(name, classBytes, off, len);
                returnClass = super.defineClass(name,newClassBytes,0,newClassBytes.length,codeSource);
                return returnClass;
            }
            else
            if ( name.startsWith("java.lang") || name.startsWith("com.rallanix.kwe") || name.startsWith("org.apache.kwe.bcel")
                    || name.startsWith("com.jclark.xml") || loaderHook == null )
            {
                bInstrument = false;
            }
            else if (isIBMJ9VM)
            {
                // Under the IBM J9 VM, these OSGi, bootstrap, JSP, EJB and RMI classes are also
                // defined unchanged.
                if (    name.startsWith("org.eclipse.osgi")
                        || name.startsWith("com.ibm.wsspi.bootstrap")
                        || name.startsWith("org.eclipse.core.runtime.adaptor.EclipseClassLoader")
                        || name.startsWith("_ibmjsp.com_2E_ibm_2E_ws_2E")
                        || name.startsWith("_ibmjsp.secure.layouts")
                        || name.startsWith("com.ibm.ejs.container.EJSHome")
                        || name.startsWith("com.ibm.rmi.util.ClassInfo") )
                {
                    bInstrument = false;
                }
            }
        }
        else
        {
            // A class with no name is never instrumented.
            bInstrument = false ;
        }
        if ( bInstrument )
        {
            byte[] originalClassFileImage = classBytes ;
            // The instrumenter gets an array holding only the class data. For example, off 10 and
            // len 100 give a new 100-byte array copied from positions 10 to 109.
            if ( off != 0 || len < classBytes.length )
            {
                originalClassFileImage = new byte[len];
                for ( int i = 0 ; i < len ; i++)
                {
                    originalClassFileImage[i] = classBytes[off + i];
                }
            }
            CodeInstrumenterResult result = null ;
            byte[] newClassFileImage = null ;
            result = loaderHook.instrumentClass(name,originalClassFileImage,true,this);
            newClassFileImage = result.ByteCode ;
            returnClass = super.defineClass(name,newClassFileImage,0,newClassFileImage.length,codeSource);
            // Only classes that the instrumenter actually changed are registered with the hook.
            if ( returnClass != null && result.isClassInstrumented() )
            {
                loaderHook.defineInstrumentedClass(returnClass.getName(),returnClass,result);
            }
        }
        else
        {
            returnClass = super.defineClass(name, classBytes, off, len, codeSource);
        }
        // The hook is told about every class defined while it is active, whether instrumented or
        // not.
        if ( loaderHook != null )
        {
            loaderHook.classDefinitionComplete(name,returnClass);
        }
        return returnClass;
    }

    /**
     * Returns the instrumented bytes of the OSGi default class loader class
     *
     * @param name the class name
     * @param classBytes the buffer holding the class data
     * @param off the start offset of the class data
     * @param len the length of the class data
     * @return the modified class bytes
     */
    private byte[] modifyOSGIDefaultClassLoader(String name, byte[] classBytes, int off,int len)
    {
        byte[] modBytes;
        byte[] originalClassFileImage = classBytes;
        if (off != 0 || len < classBytes.length)
        {
            originalClassFileImage = new byte[len];
            for (int i = 0; i < len; i++)
            {
                originalClassFileImage[i] = classBytes[off + i];
            }
        }
        modBytes = loaderHook.instrumentOSGIDefaultClassLoader(name,originalClassFileImage,this);
        return modBytes;
    }
}
