package com.rallanix.kwe.classloader;

import com.rallanix.kwe.instrument.ClassLoaderHook;
import com.rallanix.kwe.instrument.CodeInstrumenterResult;
import com.rallanix.kwe.workanalysis.LogMessageWriter;

import java.security.CodeSource;

public class Candle_WA_Enabler extends DummySecureClassLoader {
	
	/**
	 * True only when the arch ends in "390" and the OS is z/OS or OS/390. It picks the jar names
	 * used in the build-level message.
	 */
	public static boolean IS_OS390 = (System.getProperty("os.arch").endsWith("390") && (System.getProperty("os.name").equals("z/OS") || System.getProperty("os.name").equals("OS/390"))); //$NON-NLS-1$ //$NON-NLS-2$
	private static ClassLoaderHook LoaderHook = null;
	
	/**
	 * Invoked lazily on the first class definition. In this method we initialize 
	 * the Workload Analysis code.
	 */
	private void initWorkloadAnalysis() {
		try {
			// Write our "start up" messages...
			LogMessageWriter.getLogMessageWriter().writeMessage(2, null);
			LoaderHook = new ClassLoaderHook();
			int ClassLoaderHookBuildLevel = ClassLoaderHook.getBuildLevel();
			if (ClassLoaderHookBuildLevel < REQUIRED_WORKLOAD_ANALYSIS_MIN_BUILD_LEVEL) {
				// The hook library is older than this class loader requires
				String SCLLibraryName; 
				String JavaLibraryName; 
				if (IS_OS390) {
					SCLLibraryName = "kwwscl.jar"; //$NON-NLS-1$
					JavaLibraryName = "kwwwa.jar"; //$NON-NLS-1$
				} else {
					JavaLibraryName = "kwewa.jar"; //$NON-NLS-1$
					SCLLibraryName = "kwescl.jar"; //$NON-NLS-1$
				}
				// Caught by the handler below. It reports both library names with the hook's level
				// and this loader's level.
				throw new Exception(
					LogMessageWriter.getLogMessageWriter().buildMessage(3, 
						new String[] { 
							JavaLibraryName, 
							Integer.toString(ClassLoaderHookBuildLevel), 
						 	SCLLibraryName, 
						 	Integer.toString(CURRENT_SCL_BUILD_LEVEL) 
					}));
			} 
		} catch (Throwable ex) {
			try {
				String Message = "KWEWA046E Exception: " + ex.toString() + " caught initializing Candle workload enabler";  //$NON-NLS-1$//$NON-NLS-2$
				System.out.println(Message);
				System.err.println(Message);
				ex.printStackTrace(System.err);
			} finally {
				// Any failure, including the build-level check below, clears the hook and turns
				// instrumentation off for the whole process.
				LoaderHook = null;
			}
		}
		// Initialization succeeded, so tell the hook that this class loader is present...
		if (LoaderHook != null) {
			// Older hooks lack this method. Catching NoSuchMethodError lets them still be used.
			try {
				// Tolerate hooks that lack this method
				LoaderHook.setCandleSecureClassLoaderPresent(true);
			}
			catch (java.lang.NoSuchMethodError MethodLevelError) {
			}
			LogMessageWriter.getLogMessageWriter().writeMessage(45, null);
		}
		// Runs whether or not the hook loaded, so isIBMJ9VM is settled before the first class name
		// is tested.
		String vmName = System.getProperty("java.vm.name"); //$NON-NLS-1$
		if (vmName!=null && vmName.equals("IBM J9 VM")) { //$NON-NLS-1$
			isIBMJ9VM = true;
		}
    }	
	
	private static final int REQUIRED_WORKLOAD_ANALYSIS_MIN_BUILD_LEVEL = 3098;
	private static final int CURRENT_SCL_BUILD_LEVEL = 3098;

	private static volatile boolean waInitialized;
	private static Object waInitializedMonitor = new Object();
	
	protected Candle_WA_Enabler(ClassLoader parent) {
		super ( parent );
    }
    
    protected Candle_WA_Enabler()
    {
    }
    
    /**
     * Defines the class, instrumenting it unless its name shows that
     * instrumentation is unnecessary or disabled, in which case the
     * class definition is passed through without change.
     */
    protected final Class defineClass(String name, byte[] classBytes, int offset, int length, CodeSource codeSource)
    throws java.lang.Exception
    {
		// This is where we implement the lazy loading of the WA stuff...
    	if (!waInitialized) {
    		// The first check skips the lock once set up. The second, inside the lock, makes
    		// initWorkloadAnalysis run at most once even when several threads define classes at
    		// the same time.
    		synchronized (waInitializedMonitor) {
    			if (!waInitialized) {
    				initWorkloadAnalysis();
    				// Set even when initialization failed, so it is never retried. LoaderHook then
    				// stays null and every class passes through unchanged.
    				waInitialized = true;
    			}
    		}
    	}    	
        Class returnClass = null;
        boolean bInstrument = true;
        if (name != null)
        {
            // With a hook, this class is always rewritten and returned early. It never reaches
            // classDefinitionComplete.
            if ( name.equals("org.eclipse.osgi.framework.adaptor.core.DefaultClassLoader") && LoaderHook != null ) //$NON-NLS-1$
	            { // the default class loader
                    byte[] newClassBytes = modifyOSGIDefaultClassLoader(name, classBytes, offset, length);
			        returnClass = super.defineClass(name, newClassBytes, 0, newClassBytes.length, codeSource );
			        return returnClass;
	            }
            // Classes under these prefixes, and all classes while LoaderHook is null, are defined
            // unchanged.
            if (!(name.startsWith("java.lang") || name.startsWith("com.rallanix.kwe") || name.startsWith("org.apache.kwe.bcel") || name.startsWith("com.jclark.xml")) && LoaderHook != null)
            {
					    if (isIBMJ9VM && (name.startsWith("org.eclipse.osgi") || 
					    		name.startsWith("com.ibm.wsspi.bootstrap") ||
					    		name.startsWith("org.eclipse.core.runtime.adaptor.EclipseClassLoader") ||
					    		name.startsWith("_ibmjsp.com_2E_ibm_2E_ws_2E") ||
					    		name.startsWith("_ibmjsp.secure.layouts") ||
					    		name.startsWith("com.ibm.ejs.container.EJSHome") ||
					    		name.startsWith("com.ibm.rmi.util.ClassInfo") 
					    		)) {
                                bInstrument = false;
					    }
            }
            else 
            {
                bInstrument = false;
            }
        }
        else 
        {
            bInstrument = false;
        }
        if ( bInstrument )
        {
            byte []  OriginalClassFileImage = classBytes;
            // The hook takes a whole array. For example, offset 10 and length 100 copy
            // classBytes[10..109] into a new 100-byte array.
            if ( offset!=0 || length<classBytes.length )
            { // copy the class bytes to a zero-offset array
                OriginalClassFileImage =new byte[length];
                for ( int i=0 ; i<length ; i+= 1 )
                {
					OriginalClassFileImage[i] = classBytes[offset+i];
                }
            }
            CodeInstrumenterResult result = null;
			byte NewClassFileImage[] = null;
			result = LoaderHook.instrumentClass(name, OriginalClassFileImage, true, this);
			NewClassFileImage = result.ByteCode;					
		    returnClass = super.defineClass(name, NewClassFileImage, 0, NewClassFileImage.length, codeSource );
			// Register instrumented classes with the hook...
    	    if (returnClass != null && result.isClassInstrumented()) {
				LoaderHook.defineInstrumentedClass(returnClass.getName(), returnClass, result);	    				
    	    }
        }
        else
        {
            returnClass = super.defineClass(name, classBytes, offset, length, codeSource );
        }
        // Called for instrumented and pass-through classes alike, including those with a null
        // name.
        if (LoaderHook != null) {
        	LoaderHook.classDefinitionComplete(name, returnClass);
        }
        
       
        return returnClass;
    }
    
    private static boolean isIBMJ9VM;


    private byte[] modifyOSGIDefaultClassLoader(String name, byte[] classBytes, int offset, int length)
	{
		byte[] OriginalClassFileImage = classBytes;
		if (offset != 0 || length < classBytes.length)
		{
			OriginalClassFileImage = new byte[length];
			for (int i = 0; i < length; i++)
			{
				OriginalClassFileImage[i] = classBytes[offset+i];
			}
		}
        
		byte[] modBytes = LoaderHook.instrumentOSGIDefaultClassLoader(name, OriginalClassFileImage, this);
		return modBytes;
	}	
}
