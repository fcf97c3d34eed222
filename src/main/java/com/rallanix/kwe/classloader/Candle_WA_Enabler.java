/*
 * Class loader that, for each class it defines, passes the class bytes through a shared static
 * ClassLoaderHook for instrumentation before handing the result to the superclass's defineClass. A
 * static initializer creates the hook once and checks its build level. Any failure there is
 * reported on both console streams and leaves the hook null, after which classes are defined
 * unchanged. defineClass skips runtime and tool packages, copies the requested byte slice, defines
 * the instrumented bytes, registers instrumented classes with the hook and finally tells the hook
 * the definition is complete.
 */
package com.rallanix.kwe.classloader;

import com.rallanix.kwe.instrument.ClassLoaderHook;
import com.rallanix.kwe.instrument.CodeInstrumenterResult;
import com.rallanix.kwe.workanalysis.LogMessageWriter;

import java.security.CodeSource;

public class Candle_WA_Enabler extends DummySecureClassLoader {
	/**
	 * Shared by all instances; null means instrumentation is off for every class this loader
	 * defines.
	 */
	private static ClassLoaderHook LoaderHook;
	private static final int REQUIRED_WORKLOAD_ANALYSIS_MIN_BUILD_LEVEL = 3098;
	private static final int CURRENT_SCL_BUILD_LEVEL = 3098;
	
	
	static
	{
         LoaderHook = null;
      
         try
         {
            LogMessageWriter.getLogMessageWriter().writeMessage(2, null);
            LoaderHook = new ClassLoaderHook();
            int ClassLoaderHookBuildLevel = ClassLoaderHook.getBuildLevel();
            
            // A hook older than this loader's build level is rejected by throwing, so the catch
            // below logs it and clears the hook.
            if (ClassLoaderHookBuildLevel < CURRENT_SCL_BUILD_LEVEL)
            {
               String SCLLibraryName;
               String JavaLibraryName;
               
               // Only the library names in the message differ by platform: os.arch of "390"
               // selects one pair and any other value selects the other.
               if (System.getProperty("os.arch").equals("390"))
               {
                  SCLLibraryName = "kwwscl.jar";
                  JavaLibraryName = "kwwwa.jar";
               }
               else
               {
                  JavaLibraryName = "kwewa.jar";
                  SCLLibraryName = "kwescl.jar";
               }
               
               throw new Exception(LogMessageWriter.getLogMessageWriter().buildMessage(3,                 
                  new String[]
                  {
                     JavaLibraryName, 
                     Integer.toString(ClassLoaderHookBuildLevel), 
                     SCLLibraryName, 
                     Integer.toString(CURRENT_SCL_BUILD_LEVEL) 
                     } 
                  ));
            }
         }
         catch(Throwable _Ex)
         {
            try
            {
               String Message = "KWEWA046E Exception: " + _Ex.toString() + " caught initializing Candle workload enabler";
               System.out.println(Message);
               System.err.println(Message);
               _Ex.printStackTrace(System.err);
            }
            finally
            {
               // Cleared in finally so the hook stays null even if printing the report itself
               // throws.
               LoaderHook = null;
            }
         }
         
         if (LoaderHook != null)
         {
   
            // Tell the hook that this class loader is present; older hooks lack the method.
            try
            {
               LoaderHook.setCandleSecureClassLoaderPresent(true);
            }
            catch(NoSuchMethodError _Ex)
            {
               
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

	protected final Class defineClass(String name, byte b[], int off, int len, CodeSource cs)
	{
		Class returnClass = null;
		boolean bInstrument = true;
     
         // The runtime's own classes and the instrumentation libraries are never instrumented,
         // nor is anything when no hook was loaded.
		if (name != null && (name.startsWith("java.lang") == true || name.startsWith("com.rallanix.kwe") == true
        || name.startsWith("org.apache.bcel") == true || name.startsWith("com.jclark.xml") == true || LoaderHook == null))
        {
            bInstrument = false;
        }
        
         if (bInstrument == true)
         {
            byte[] OriginalClassFileImage = b;

            // The hook takes a whole class file array, so a slice such as off=16, len=100 is
            // copied into a new 100-byte array from b[16] to b[115].
            if (off != 0 || len < b.length)
            {
               OriginalClassFileImage = new byte[len];
               for(int i = 0; i < len; ++i)
               {
                  OriginalClassFileImage[i] = b[off+i];
               }
            }
	         
            CodeInstrumenterResult result = null;
            byte[] NewClassFileImage = null;
	         
			result = LoaderHook.instrumentClass(name, OriginalClassFileImage, true, this);

			NewClassFileImage = result.ByteCode;
			// The instrumented image may differ in length, so its own length is passed rather than
			// len.
			returnClass = super.defineClass(name, NewClassFileImage, 0,
                     NewClassFileImage.length, cs);
			// Only classes the hook reports as instrumented are registered with it.
			if (returnClass != null && result.isClassInstrumented())
			   LoaderHook.defineInstrumentedClass(returnClass.getName(), returnClass, result);
			}
			else
			{
			   returnClass = super.defineClass(name, b, off, len, cs);
			}

			// Runs for instrumented and skipped classes alike whenever a hook exists.
			if (LoaderHook != null)
				LoaderHook.classDefinitionComplete(name, returnClass);
      
			return returnClass;
	}

}
