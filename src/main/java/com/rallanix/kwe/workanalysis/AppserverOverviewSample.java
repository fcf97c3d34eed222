/*
 * Builds one overview sample of the application server process. It reads server type, server
 * identity, servlet engine name and product version through reflection on optional classes, then
 * adds the VM version, heap figures, process id and session counts. Each reflective step has its
 * own null check and catch, so a missing class or method drops only that field and the sample is
 * still built. Two static fields carry state across samples: a flag that stops retrying a missing
 * getInfo method, and the version string, which is looked up only while it is still empty.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.lang.reflect.Method;

public class AppserverOverviewSample extends Sample implements DataKeys
{
    /**
     * Cleared the first time getInfo is not found on the engine object and never set back, so
     * later samples in this VM skip that lookup.
     */
    private static boolean GetInfoMethodExists = true;
	/**
	 * Shared by all instances; once a non-empty version is found it is reused on every later
	 * sample.
	 */
	private static String WASVersion = "";
    /**
     * Empty argument array passed to invoke for the no-argument methods called below.
     */
    private static final Object[] DummyParmCallList = new Object[0];
	
  public AppserverOverviewSample(int _IntervalTime)
  {
    super(_IntervalTime);
  }

  @Override
  protected void buildSample() throws IOException
  {
    String ServerType = "";
    String ServletEngineName = "";
    String ServerIdentity = "";

	// A null result is treated as the class being absent; each block below runs only for a class
	// that was found.
	Class ServletEngineClass = Collector.getCollector().findClass("com.ibm.servlet.engine.ServletEngine");
	Class WASSystemClass = Collector.getCollector().findClass("com.ibm.servlet.util.WASSystem");
    Class InProcPluginClass = Collector.getCollector().findClass("com.ibm.servlet.engine.oselistener.inproc.InProcPlugin");
	if (InProcPluginClass != null)
	{
		try
		{
            Method getInProcConfigurationMethod = InProcPluginClass.getMethod("getInProcConfiguration", null);
            // Called as a static method (null target), and type and identity are then read from
            // the returned object. A failure partway keeps whatever was assigned before it,
            // starting from empty strings.
            Object inProcConfig = getInProcConfigurationMethod.invoke(null, DummyParmCallList);
            Method getServerTypeMethod = inProcConfig.getClass().getMethod("getServerType", null);
            ServerType = (String)getServerTypeMethod.invoke(inProcConfig, DummyParmCallList);
            Method getServerIdentityMethod = inProcConfig.getClass().getMethod("getServerIdentity", null);
            ServerIdentity = (String)getServerIdentityMethod.invoke(inProcConfig, DummyParmCallList);
		}
		catch (Exception _Ex)
		{
			if (Collector.LoggingEnabledExceptions)
				Collector.writeToLog("AppserverOverviewSample.buildSample unable to get configuration data from InProcConfiguration.  Exception thrown: " + Collector.getStringForObject(_Ex));
		}
	}

    if (ServletEngineClass != null)
    {
        try
        {
            Method getEngineMethod = ServletEngineClass.getMethod("getEngine", null);
            Object servletEngine = getEngineMethod.invoke(null, DummyParmCallList);

            // Only NoSuchMethodException clears the flag. Other failures reach the outer catch and
            // leave the flag set, so they are tried again on the next sample.
            if (GetInfoMethodExists)
            {
                try
                {
                    Method getInfoMethod = servletEngine.getClass().getMethod("getInfo", null);
                    Object servletengineinfo = getInfoMethod.invoke(servletEngine, null);
                    // A null info object leaves the engine name empty, so key 838 is not written.
                    if (servletengineinfo != null)
                    {
                        Method getNameMethod = servletengineinfo.getClass().getMethod("getName", null);
                        ServletEngineName = (String)getNameMethod.invoke(servletengineinfo, DummyParmCallList);
                    }
                }
                catch (NoSuchMethodException _Ex)
                {
                    if (Collector.LoggingEnabledExceptions)
                    {
                        Collector.writeToLog("AppserverOverviewSample.buildSample unable to get configuration data from ServletEngine.  Exception thrown: " + Collector.getStringForObject(_Ex));
                        _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
					}
                    GetInfoMethodExists = false;
                }
            }
        }
        catch (Exception _Ex)
        {
            if (Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("AppserverOverviewSample.buildSample unable to get configuration data from ServletEngine.  Exception thrown: " + Collector.getStringForObject(_Ex));
                _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
            }
        }
    }

	// This check runs on every sample, so a lookup that failed or returned null is tried again
	// next time.
	if (WASVersion == null || WASVersion.length() == 0)
	{
	    // Server mode 4: read the version from the version file
	    if (Collector.getCollector().getServerMode() == 4)
	    {
	        // Throwable is caught here, not only Exception, so an error while parsing the version
	        // file is logged and the sample still completes.
	        try
	        {
	            ProductFileParser Parser = StaticConfigDataSampleSource.parseVersionFile();
	            WASVersion = Parser.getVersion();
	        }
	        catch (Throwable _Ex)
	        {
	            if (Collector.LoggingEnabledExceptions)
	            {
	                Collector.writeToLog("AppsServerOverviewSample.buildSample unable to get version from version File.  Exception thrown: " + Collector.getStringForObject(_Ex));
	                _Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
	            }
	        }
	    }
	    else if (WASSystemClass != null)
	    {
	    	// Reached only when server mode is not 4 and the class was found.
	    	try
	    	{
	    		Method getProductVersionMethod = WASSystemClass.getMethod("getProductVersion", null);
	    		WASVersion = (String)getProductVersionMethod.invoke(null, DummyParmCallList);
	    	}
	    	catch (Exception _Ex)
	    	{
	    		if (Collector.LoggingEnabledExceptions)
	    		{
	    			Collector.writeToLog("AppserverOverviewSample.buildSample unable to get configuration data from WASSystem.  Exception thrown: " + Collector.getStringForObject(_Ex));
	    			_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
	    		}
	    	}
	    }
	}

	// Get JDK version
	String JDKVersion = System.getProperty("java.vm.version");
	
	// Now get free memory for the VM
        long FreeMemory = -1;
        long TotalMemory = -1;

		Collector TheCollector = Collector.getCollector();
		// Values from the collector are preferred. A negative value in either one switches both to
		// the Runtime values below, so free and total always come from the same source.
		FreeMemory = TheCollector.getNumBytesFreeAtLastGC();
		TotalMemory = TheCollector.getTotalBytesAtLastGC();

		// If we aren't getting the data from the Collector (the GC), then just use Java calls to get the free memory
        if (FreeMemory < 0 || TotalMemory < 0)
        {
            Runtime rt = Runtime.getRuntime();
            FreeMemory = rt.freeMemory();
            TotalMemory = rt.totalMemory();
        }

		defineNumericField(62, FreeMemory);
        defineNumericField(63, TotalMemory);
        // Used bytes are derived from the pair: with 100 free of 400 total, key 836 gets 300.
        defineNumericField(836, TotalMemory-FreeMemory);
        defineNumericField(833, BackgroundThread.getCurrentProcessId());

        defineNumericField(839, TheCollector.getNumberOfSessions());
        defineNumericField(840, TheCollector.getNumberOfUntrackedSessions());
        defineNumericField(841, TheCollector.getTotalNumOfHTTPSessions());
		// Only the counters written under 839 and 840 are reset, after their values are defined;
		// the one under 841 is left alone.
		TheCollector.resetNumberOfUntrackedSessions();
		TheCollector.resetNumberOfSessions();
		// Each string field is defined only when non-empty, so a failed or null lookup leaves its
		// key out of the sample instead of writing an empty value.
		if (WASVersion != null && WASVersion.length() > 0)
		{
			 defineStringField(830, WASVersion);
		}
		if (ServerType != null && ServerType.length() > 0)
		{
        	defineStringField(832, ServerType);
		}
        if (ServletEngineName != null && ServletEngineName.length() > 0)
        {
            defineStringField(838, ServletEngineName);
        }          
        if (ServerIdentity != null && ServerIdentity.length() > 0)
        {
        	defineStringField(837, ServerIdentity);
		}
		if (JDKVersion != null && JDKVersion.length() > 0)
		{
			defineStringField(831, JDKVersion);
		}
  }

  public int getSampleType()
  {
    return 39;
  }
}
