package com.rallanix.kwe.workanalysis;

/**
  <p>Title: GCHandlerFactory</p>
  <p> This class creates and returns the proper GCLogMessageHandler implementation (e.g. IBM vs Sun vs HP) </p>

  
*/

public abstract class GCHandlerFactory
{

  public static final String SUN_MICRO_JVM = "Sun Microsystems";
  public static final String HP_JVM = "Hewlett-Packard";
  public static final String IBM_JVM = "IBM";

  public static final String OS_390 = "390";
  public static final String OS_SUN = "SunOS";
  public static final String OS_HP = "HP-UX";
  public static final String OS_AIX = "AIX";

  /**
   * Get a GC Input stream and a request that specifies the type of GC data to collect.
   * @param input GCLogInputStream
   * @param request CollectGCDataRequest
   * @return GCLogMessageHandlerImpl, or null if the JVM is not recognized
   */
  public static GCLogMessageHandlerImpl getGCLogMessageHandler(GCLogInputStream input, CollectGCDataRequest request)
  {
    // Vendors are matched by prefix. A null request, or a poll frequency of 0 or less, selects the
    // handler's constructor without a frequency.
    String jvmVendor = System.getProperty("java.vm.vendor");
    System.getProperty("java.vm.version");
    System.getProperty("java.vm.name");
    String osArch = System.getProperty("os.arch");
    System.getProperty("os.name");
    GCLogMessageHandlerImpl gcHandler = null;
    int pollFreq = 0;
    if(request != null)
      pollFreq = request.getPollFrequency()*1000;
    
    if(jvmVendor.startsWith(SUN_MICRO_JVM))
    {
       if(pollFreq > 0)
         gcHandler = new SunGCLogMessageHandler(input, pollFreq);
       else
         gcHandler = new SunGCLogMessageHandler(input);
    }
    else
      if(jvmVendor.startsWith(HP_JVM))
      {
        if(pollFreq > 0)
          gcHandler = new SunGCLogMessageHandler(input, pollFreq);
        else
        {
          gcHandler = new SunGCLogMessageHandler(input);
        }          
      }      
      else
        if(jvmVendor.startsWith(IBM_JVM) || osArch.startsWith(OS_390))
        {
           if(pollFreq > 0)
             gcHandler = new IBMGCLogMessageHandler(input, pollFreq);
           else
           {
             gcHandler = new IBMGCLogMessageHandler(input);
           }  
        }
        // Null if the vendor and architecture match none of the tests above.
        return gcHandler;
      }
  }
