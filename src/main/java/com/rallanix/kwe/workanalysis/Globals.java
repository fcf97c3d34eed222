/*
 * Holds process-wide static state for the workanalysis package: product and build constants,
 * profiler and class-limit settings, and access to a native library. The static initializer loads
 * that library, marks it available and reads the process id and ASID through BackgroundThread
 * natives; any Throwable there is printed and leaves the library marked unavailable. Wrapper
 * methods test that flag and return quietly or with an empty value when it is false.
 * testNativeLibraryCompatibleBuildLevel() turns the same conditions into InitializationFailure.
 * loadLibrary(String) finds the library through system properties, a per-platform directory search
 * or the default library path, reporting outcomes as LogMessageWriter messages.
 */
package com.rallanix.kwe.workanalysis;

import java.io.File;
import java.util.Vector;

public abstract class Globals
{

    public  static boolean profilerIsPresent = false;
    /**
     * -1 until setMaxClasses is called.
     */
    private static int maxClasses = -1;
    public static void   setProfilerIsPresent(boolean newProfilerIsPresent) {profilerIsPresent = newProfilerIsPresent;}

    private static final int PRODUCT_VERSION         = 120;

    public final static  int GLOBALS_UNINITIALIZED_VALUE = -1;

    /**
     * Charset name GCWorker uses to decode log bytes when os.arch is exactly "390".
     */
    public final static String OS390_ENCODING        = "Cp1047";

    /**
     * Evaluated once at class initialization: requires os.arch ending in "390" and os.name exactly
     * "z/OS" or "OS/390", unlike the checks below that test os.arch for equality with "390".
     */
    public static final boolean IS_OS390 = System.getProperty("os.arch").endsWith("390") &&
        (System.getProperty("os.name").equals("z/OS") || System.getProperty("os.name").equals("OS/390"));

        /**
         * Set by the static initializer once loading succeeds and by loadLibrary(String) on its
         * other success paths; native wrappers test it before calling native code.
         */
        private static boolean NativeLibraryAvailable = false;

        /**
         * The native library must report at least RequiredNativeLibraryMinBuildLevel, and
         * CurrentBuildLevel is handed to the native side for its own acceptance check.
         */
        public final static int CurrentBuildLevel    = 1204078;
        public final static int RequiredNativeLibraryMinBuildLevel = 1203318;
        public final static int RequiredMinimumAgentBuildLevel = 1203318;
        /**
         * These hold property names, not values: KweprofFileName names a property with the
         * library's full path, the agent parms and control file properties give file paths whose
         * directories guide the search, and SunBootLibraryPath is read only for diagnostics.
         */
        private final static String ControlFileName        = "com.rallanix.kwe.instrument.control_file";
        private final static String KweprofFileName        = "com.rallanix.kwe.workanalysis.kweprof.filename";
        private final static String ParmsFileName          = "com.rallanix.kwe.instrument.agent_parms";
        private final static String SunBootLibraryPath     = "sun.boot.library.path";

        /**
         * Zero until the static initializer fills them from native calls; they stay zero if
         * loading fails.
         */
        public  static int      CurrentProcessId;
        public  static int      CurrentASID;

    public static int getMaxClasses() {
        return maxClasses;
    }

    public static void setMaxClasses(int newMaxClasses) {
        maxClasses = newMaxClasses;
    }

    /**
     * Calling this native method while the library is not loaded throws UnsatisfiedLinkError.
     */
    public static native String getWorkloadConfigurationFileNameFromProfiler();

        /**
         * Catching Throwable keeps a load failure from aborting class initialization; if either id
         * call throws, the flag is reset to false even though the library itself loaded.
         */
        static
        {
        try
        {
            loadLibrary ();

            NativeLibraryAvailable = true;

            CurrentProcessId = BackgroundThread.getCurrentProcessIdNative();
            CurrentASID      = BackgroundThread.getCurrentASIDNative();

        }
        catch (Throwable t)
        {
            System.out.println ("\n Exception caught during load of kwxprof: " + t.toString() + "\n");

            NativeLibraryAvailable = false;
        }
        }

    public static int getBuildLevel ()
    {
        // Internal build level of the Java library.

        return CurrentBuildLevel;
    }

    public static int getProductVersion()
    {
        return PRODUCT_VERSION;
    }

    /**
     * Does nothing when the library is unavailable; a LinkageError from the native call is
     * reported as message 56 instead of being thrown.
     */
    public static void writeToMVSConsole (String message)
    {
        if (NativeLibraryAvailable)
        {
            try
            {
                writeToMVSConsoleNative (message);
            }
            catch (LinkageError e)
            {
                LogMessageWriter.getLogMessageWriter().writeMessage(56, new String [] {e.toString()});
            }
        }
    }

    private static native void writeToMVSConsoleNative (String message);

    /**
     * Every failure becomes an InitializationFailure with a built message: 49 when the library
     * never loaded, 38 when the native build level is too low, 39 when the native side rejects
     * CurrentBuildLevel, and 40 for any LinkageError such as a missing native entry point.
     */
    public static void testNativeLibraryCompatibleBuildLevel ()
        throws InitializationFailure
    {
        try
        {
            if (!NativeLibraryAvailable)
                throw new InitializationFailure (LogMessageWriter.getLogMessageWriter().buildMessage (49, null));

            if (Collector.LoggingEnabled) // don't even bother to get, let alone format value if we aren't going to print it.
            {
                // Logged as uppercase hexadecimal.
                long nativeToken = getNativeLibraryLoadToken ();
                Collector.writeToLog ("Native library load token is " + Long.toHexString (nativeToken).toUpperCase());
            }

            int  NativeLibraryBuildLevel = getNativeLibraryBuildLevel ();
            String  NativeLibraryName;
            String  JavaLibraryName;
            
            // The names feed only the failure messages; which pair is used depends on os.arch
            // being exactly "390".
            if (System.getProperty ("os.arch").equals ("390"))
            {
                NativeLibraryName = "libkwwprof.so";
                JavaLibraryName   = "kwwwa.jar";
            }
            else
            {
                NativeLibraryName = "kweprof";
                JavaLibraryName   = "kwewa.jar";
            }
            // Example: a native level of 1203000 is below 1203318 and fails here, with the Java
            // name, native name, Java level and native level as arguments; message 39 below takes
            // them in the opposite order.
            if (NativeLibraryBuildLevel < RequiredNativeLibraryMinBuildLevel)
                throw new InitializationFailure (LogMessageWriter.getLogMessageWriter().buildMessage (38,
                                                                                                new String[] {JavaLibraryName,
                                                                                                              NativeLibraryName,
                                                                                                              Integer.toString (CurrentBuildLevel),
                                                                                                              Integer.toString (NativeLibraryBuildLevel)}));

                // the native library reports whether it accepts our build level

            if (!testJavaCompatibleBuildLevel (CurrentBuildLevel))
                throw new InitializationFailure (LogMessageWriter.getLogMessageWriter().buildMessage (39,
                                                                                                new String[] {NativeLibraryName,
                                                                                                              JavaLibraryName,
                                                                                                              Integer.toString (NativeLibraryBuildLevel),
                                                                                                              Integer.toString (CurrentBuildLevel)}));

        }
        catch (InitializationFailure e)
        {
            throw e;
        }
        catch (LinkageError err)
        {
            throw new InitializationFailure (LogMessageWriter.getLogMessageWriter().buildMessage (40, new String[] {err.toString ()}));
        }
    }

    protected static native int getNativeLibraryBuildLevel ();

    private static native boolean testJavaCompatibleBuildLevel (int buildLevel);

    /**
     * Returns "" both when the library is unavailable and when the native call fails with a
     * LinkageError (reported as message 55), so callers cannot tell an empty result from a
     * failure.
     */
    public static String getCurrentWorkingDirectory ()
    {
        if (NativeLibraryAvailable)
        {
            try
            {
                return getCurrentWorkingDirectoryNative ();
            }
            catch (LinkageError e)
            {
                LogMessageWriter.getLogMessageWriter().writeMessage(55, new String [] {e.toString()});
                return "";
            }
        }
        return "";
    }

    private static native String getCurrentWorkingDirectoryNative ();

    private static native long getNativeLibraryLoadToken ();

    /**
     * Tries, in order: the full path in the KweprofFileName property, then loading libname by name
     * when neither the agent parms nor the control file property is set. Otherwise it builds a
     * path from the directory of whichever is set, preferring agent parms, and finally loads
     * libname by name. Message 77 reports each successful load.
     */
    public static void loadLibrary (String libname)
        throws SecurityException, UnsatisfiedLinkError
    {
        if (NativeLibraryAvailable == true)
            return;

        String filename = libname;

        if (NativeLibraryAvailable == false)
        {
            try
            {
                                // ----- Has the installer advised us of the full library name?

                filename = System.getProperty (Globals.KweprofFileName);
                // This path returns without setting NativeLibraryAvailable; the static initializer
                // sets it after the call. A failed load here is ignored and the search continues.
                if (filename != null)
                {
                    try
                    {
                        Runtime.getRuntime ().load (filename);
                        return;
                    }
                    catch (Throwable e)
                    {
                        // couldn't load the advised library name?  fall through to the search below ...
                    }
                }

                                // ----- Produce a full path name the hard way

                final String agent_parms_name = System.getProperty (ParmsFileName);
                final String control_file_name = System.getProperty (ControlFileName);

                // With neither property set there is no directory to start from, so the library is
                // loaded by name through System.loadLibrary.
                if (agent_parms_name == null
                    && control_file_name == null)
                {
                    filename = libname;

                    System.loadLibrary (filename);
                    NativeLibraryAvailable = true;

                    LogMessageWriter.getLogMessageWriter().writeMessage(77, new String [] {filename});
                    return;
                }

                filename = null;

                if (agent_parms_name != null)
                    filename = agent_parms_name;
                else
                    filename = control_file_name;

                if (filename == null)
                {
                    filename = libname;

                    System.loadLibrary (filename);
                    NativeLibraryAvailable = true;

                    LogMessageWriter.getLogMessageWriter().writeMessage(77, new String [] {filename});
                    return;
                }

                final String file_separator = File.separator;
                int k = filename.lastIndexOf (file_separator);
                // A path with no separator yields no directory, so the library is loaded by name
                // instead.
                if (k == -1)
                {
                    filename = libname;


                    System.loadLibrary (filename);
                    NativeLibraryAvailable = true;


                    LogMessageWriter.getLogMessageWriter().writeMessage(77, new String [] {filename});
                    return;
                }

                // On Windows and on os.arch "390" the library is expected beside the properties
                // file; keeping k + 1 characters keeps the trailing separator.
                if (System.getProperty ("os.name").startsWith ("Windows"))
                {
                    filename = filename.substring (0, k + 1);
                    filename = filename.concat ("kweprof.dll");
                }
                else if (System.getProperty ("os.arch").equals ("390"))
                {
                    filename = filename.substring (0, k + 1);
                    filename = filename.concat ("libkwwprof.so");
                }
                else
                {
                    // Other platforms search one directory higher. Example: "/opt/p/bin/parms"
                    // becomes "/opt/p/bin", then directory "/opt/p/", so the first AIX candidate
                    // is "/opt/p/aix433/we/lib/libkweprof.a".
                    filename = filename.substring (0, k);

                    k = filename.lastIndexOf (file_separator);
                    if (k == -1)
                    {
                        filename = libname;

                        System.loadLibrary (filename);
                        NativeLibraryAvailable = true;

                        LogMessageWriter.getLogMessageWriter().writeMessage(77, new String [] {filename});
                        return;
                    }

                    final String directory = filename.substring
                        (0, k + 1);
                    // Platform subdirectory names are tried in the order added; an os.name
                    // matching none of the branches leaves the list empty and library null.
                    final Vector version = new Vector ();
                    String library = null;

                    if (System.getProperty ("os.name").startsWith ("AIX"))
                    {
                        version.add ("aix433");
                        version.add ("aix513");
                        version.add ("aix516");
                        version.add ("aix523");
                        version.add ("aix526");
                        library = "libkweprof.a";
                    }
                    else if (System.getProperty ("os.name").startsWith ("HP-UX"))
                    {
                        version.add ("hp11");
                        version.add ("hp116");
                        library = "libkweprof.sl";
                    }
                    else if (System.getProperty ("os.name").startsWith ("Linux")
                    && System.getProperty ("os.arch").indexOf ("86") != -1)
                    {
                        version.add ("li6243");
                        version.add ("li6246");
                        library = "libkweprof.so";
                    }
                    else if (System.getProperty ("os.name").startsWith ("Linux")
                    && System.getProperty ("os.arch").indexOf ("390") != -1)
                    {
                        version.add ("ls3223");
                        version.add ("ls3226");
                        version.add ("ls3243");
                        version.add ("ls3246");
                        library = "libkweprof.so";
                    }
                    else if (System.getProperty ("os.name").startsWith ("Solaris")
                          || System.getProperty ("os.name").startsWith ("SunOS"))
                    {
                        version.add ("sol24");
                        version.add ("sol25");
                        version.add ("sol26");
                        version.add ("sol273");
                        version.add ("sol276");
                        version.add ("sol283");
                        version.add ("sol286");
                        version.add ("sol293");
                        version.add ("sol296");
                        library = "libkweprof.so";
                    }

                    // Stops at the first candidate that exists. If none exists, filename keeps the
                    // last candidate, or the directory path when the list is empty, and the load
                    // below is attempted on that.
                    for (int i = 0; i < version.size (); i++)
                    {
                        filename = directory.concat (version.elementAt (i) +
                            "/we/lib/" + library);
                        File f = new File (filename);
                        if (f.exists ()) // some files won't be there
                            break;
                    }
                }

                // Any Throwable from the path load is reported as message 78 with its stack trace,
                // then libname is loaded by name; an error from that fallback propagates to the
                // outer catches below.
                try
                {
                    Runtime.getRuntime().load (filename);
                    NativeLibraryAvailable = true;

                    LogMessageWriter.getLogMessageWriter().writeMessage(77, new String [] {filename});
                    return;
                }
                catch (Throwable t)
                {
                    LogMessageWriter.getLogMessageWriter().writeMessage(78, new String [] {filename});

                    t.printStackTrace ();
                    filename = libname;

                    System.loadLibrary (filename);
                    NativeLibraryAvailable = true;

                    LogMessageWriter.getLogMessageWriter().writeMessage(77, new String [] {filename});
                    return;
                }
            }
            catch (SecurityException se)
            {
                // filename holds the name being tried when the exception arose; when that is the
                // plain libname, message 80 or 81 adds whether sun.boot.library.path is set and
                // its value. The exception is rethrown after logging.
                LogMessageWriter.getLogMessageWriter().writeMessage(79, new String [] {filename});

                if (filename.equals (libname))
                {
                    if (System.getProperty (SunBootLibraryPath) == null)
                        LogMessageWriter.getLogMessageWriter().writeMessage(80, new String [] {filename});
                    else
                        LogMessageWriter.getLogMessageWriter().writeMessage(81, new String [] {SunBootLibraryPath, System.getProperty (SunBootLibraryPath)});
                }

                throw se;
            }
            catch (UnsatisfiedLinkError ule)
            {
                // Reported like the SecurityException case but starting with message 82; the error
                // is rethrown.
                LogMessageWriter.getLogMessageWriter().writeMessage(82, new String [] {filename});

                if (filename.equals (libname))
                {
                    if (System.getProperty (SunBootLibraryPath) == null)
                        LogMessageWriter.getLogMessageWriter().writeMessage(80, new String [] {SunBootLibraryPath});
                    else
                        LogMessageWriter.getLogMessageWriter().writeMessage(81, new String [] {"sun.boot.library.path", System.getProperty ("sun.boot.library.path")});
                }

                throw ule;
            }
        }
    }

    /**
     * Picks the base name by os.arch: "kwwprof" when it is exactly "390", else "kweprof". Both
     * catches rethrow unchanged, so callers see the same exceptions as from loadLibrary(String).
     */
    public static void loadLibrary ()
        throws SecurityException, UnsatisfiedLinkError
    {
        try
        {
            if (System.getProperty ("os.arch").equals ("390"))
            {
                loadLibrary ("kwwprof");
            }
            else
            {
                loadLibrary ("kweprof");
            }
        }
        catch (SecurityException se)
        {
            throw se;
        }
        catch (UnsatisfiedLinkError ule)
        {
            throw ule;
        }
    }


}
