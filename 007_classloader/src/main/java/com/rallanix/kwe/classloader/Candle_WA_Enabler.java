package com.rallanix.kwe.classloader;

import com.rallanix.kwe.instrument.ClassLoaderHook;
import com.rallanix.kwe.instrument.CodeInstrumenterResult;
import com.rallanix.kwe.workanalysis.LogMessageWriter;

import java.security.CodeSource;

/**
 * Secure class loader that initializes workload analysis on first use and
 * passes defined classes through the ClassLoaderHook for instrumentation.
 */
public class Candle_WA_Enabler extends DummySecureClassLoader {

  /**
   * Used to Instrument JVM classes
   */
  
  private static ClassLoaderHook LoaderHook = null;    

    /**
     * The minimum ClassLoaderHook build level required to support workload analysis
     */
  private static final int REQUIRED_WORKLOAD_ANALYSIS_MIN_BUILD_LEVEL = 3098; 

    /**
     * The current ClassLoaderHook build level
     */
  private static final int CURRENT_SCL_BUILD_LEVEL = 3098; 

    private static volatile boolean waInitialized = false;

    private static Object waInitializedMonitor = new Object();

    private void initWorkloadAnalysis () {
        try {
            LogMessageWriter.getLogMessageWriter().writeMessage(2, null);
            LoaderHook = new ClassLoaderHook ();      

            int ClassLoaderHookBuildLevel = ClassLoaderHook.getBuildLevel();
            if (ClassLoaderHookBuildLevel < REQUIRED_WORKLOAD_ANALYSIS_MIN_BUILD_LEVEL)
            {
                String SCLLibraryName  = null;
                String JavaLibraryName = null;
                // The library names only feed the build-level error message and differ when
                // os.arch is "390".
                if(System.getProperty("os.arch").equals("390"))
                {
                    SCLLibraryName  = "kwwscl.jar";
                    JavaLibraryName = "kwwwa.jar";
                }
                else
                {
                    JavaLibraryName = "kwewa.jar";
                    SCLLibraryName  = "kwescl.jar";
                }
                
                throw new Exception(LogMessageWriter.getLogMessageWriter().buildMessage(3, new String[] {JavaLibraryName, Integer.toString(ClassLoaderHookBuildLevel), SCLLibraryName, Integer.toString(CURRENT_SCL_BUILD_LEVEL)}));
            }
        } catch(Throwable ex) {
            try {
                String Message = "KWEWA046E Exception: " + ex.toString() + " caught initializing Candle workload enabler";
                System.out.println(Message);
                System.err.println(Message);
                ex.printStackTrace(System.err);
            } finally   {
                // Any failure, including a hook build level that is too low, leaves LoaderHook
                // null, which turns off instrumentation and completion callbacks.
                LoaderHook = null;
            }
        }
        if (LoaderHook != null) {
            //make the call to indicate workload analyzer is initialized
            try {
                // Older ClassLoaderHook builds lack this method, so NoSuchMethodError is ignored.
                LoaderHook.setCandleSecureClassLoaderPresent(true);
            } catch (NoSuchMethodError e) {
                //it is ok if old ClassLoaderHook code is being used
                //that does not support this api
            }
            LogMessageWriter.getLogMessageWriter().writeMessage(45, null);
        }
	}

    protected Candle_WA_Enabler() {
        super();
    }

    protected Candle_WA_Enabler(ClassLoader parent) {
        super(parent);
    }
  
    protected final Class defineClass(String name,
                                byte[] classBytes,
                                int offset,
                                int length,
                                CodeSource codeSource)
        throws Exception
    {
        // Initialization runs once per JVM, shared by all instances, before the first class is
        // defined. The flag is set even when initialization fails, so a failure is not retried and
        // later classes are defined without instrumentation.
        if (!waInitialized) {
            synchronized (waInitializedMonitor) {
                if (!waInitialized) {
                    initWorkloadAnalysis();
                    waInitialized = true;
                }
            }
        }
        Class returnClass = null ; 
        boolean bInstrument = true;
      
        // Classes from these package prefixes, and all classes when the hook is absent, are
        // defined unchanged.
        if (name==null)
        {
            bInstrument = false;
        }
        else if (name.startsWith("java.lang"))
        {
            bInstrument = false;
        }
        else if (name.startsWith("com.rallanix.kwe"))
        {
            bInstrument = false;
        }
        else if (name.startsWith("org.apache.kwe.bcel"))
        {
            bInstrument = false;
        }
        else if (name.startsWith("com.jclark.xml"))
        {
            bInstrument = false;
        } 
        else if (LoaderHook == null) //Workload Analysis not Loaded
        {
            bInstrument = false;
        }
     
        if (bInstrument == true)
        {
                    
            byte[] ByteCode = classBytes;
        
            // if the length is not the same as the array, or offset is non-zero then we will need
            //to adjust the array to be the length of the class file.
            if(offset != 0 || length < classBytes.length)
            {
                // copy original array onto new array sized to the class file size.
                ByteCode = new byte[length];
                // Copies only the class bytes into their own array for the hook. For example,
                // offset 10 and length 100 copy classBytes[10..109].
                for (int i = 0; i < length; i++)
                {
                    ByteCode[i] = classBytes[offset + i];
                }
            }
        
            CodeInstrumenterResult result = null;
            byte[] NewClassFileImage = null;
        
            result = LoaderHook.instrumentClass(name, ByteCode, true, this);
            NewClassFileImage = result.ByteCode;
                  
            // The instrumented image may differ in size, so it is defined from offset 0 with its
            // own length.
            returnClass = super.defineClass(name, NewClassFileImage, 0, NewClassFileImage.length, codeSource);
            if (returnClass != null && result.isClassInstrumented()) {
                // The hook is told about a defined class only when instrumentation actually
                // changed it.
                LoaderHook.defineInstrumentedClass(returnClass.getName(), returnClass, result);
            }
        } 
        else //Class should not be instrumented
        {
            returnClass = super.defineClass(name, classBytes, offset, length, codeSource);
        }
        // Every defined class is reported, including excluded ones, whenever the hook exists.
        if (LoaderHook != null) {
            LoaderHook.classDefinitionComplete(name, returnClass);
        }
        return returnClass;
    }
}
