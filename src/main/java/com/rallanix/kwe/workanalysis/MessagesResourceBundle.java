/*
 * Holds the English message table that Messages reads, and exposes it through the standard
 * ListResourceBundle lookup. Each array entry is a type letter joined to the text, and the text
 * may contain &1, &2 and so on as insert markers. getContents turns array position into the lookup
 * key, so an entry's message number is its 1-based index and nothing else; the numbered block
 * comments beside the strings only annotate that position. Messages then takes the first character
 * of the value as the type and the rest as the text.
 */
package com.rallanix.kwe.workanalysis;

import java.util.ListResourceBundle;

/**
 * This class provides the English versions of the messages.  The first
 * character of each entry is the message type.
 *
 */

public class MessagesResourceBundle extends ListResourceBundle {

  /**
   * Order is the contract with the constants in Messages. Inserting, removing or reordering an
   * entry shifts the number of every entry after it, and a constant would then fetch the wrong
   * text. The "Available message" placeholders at 24, 41, 50 and 64 keep later entries at their
   * positions, so a new message belongs at the end, with a matching constant in Messages. Entries
   * 19, 30 and 33 are just &1, so their whole text comes from the insert.
   */
  private static final String[]MessageText = {
    /* 1*/ "E" + "AgentConnection class initializer not able to load native library: &1",
    /* 2*/ "I" + "Candle Workload Analysis Enabler is being initialized",
    /* 3*/ "I" + "Workload Analysis library(&1) build level &2 incompatible with Candle_WA_Enabler(&3) build level &4",
    /* 4*/ "E" + "JavaRoot option is set twice",
    /* 5*/ "E" + "JavaRoot directory name is missing",
    /* 6*/ "E" + "JarFile option is set twice",
    /* 7*/ "E" + "JarFile directory name is missing",
    /* 8*/ "E" + "ClassLoader option is set twice",
    /* 9*/ "E" + "ClassLoader directory name is missing",
    /*10*/ "E" + "OutFile option is set twice",
    /*11*/ "E" + "OutFile directory name is missing",
    /*12*/ "E" + "Replace option is set twice",
    /*13*/ "E" + "Replace directory name is missing",
    /*14*/ "E" + "Unrecognized option: &1",
    /*15*/ "E" + "Required parameter missing:  -JavaRoot",
    /*16*/ "E" + "Required parameter missing:  -OutFile",
    /*17*/ "E" + "Required parameter missing:  -Replace",
    /*18*/ "E" + "Unable to instrument jar file &1 because of ZipException &2",
    /*19*/ "E" + "&1",
    /*20*/ "I" + "Candle workload analysis class loader hook is active",
    /*21*/ "W" + "&1 Messages could not be sent to the monitoring agent",
    /*22*/ "I" + "Candle WAS Workload Analysis component has been initialized.  Build Level: &1",
    /*23*/ "I" + "Candle workload analysis collector is being activated",
    /*24*/ "I" + "Available message",
    /*25*/ "E" + "Exception caught by instrumentClass",
    /*26*/ "I" + "Candle workload analysis detailed logging is enabled with type &1",
    /*27*/ "I" + "Candle workload analysis detailed logging is disabled",
    /*28*/ "E" + "Unable to find com.rallanix.kwe.instrument.control_file - Candle workload analysis disabled",
    /*29*/ "W" + "Error parsing User control file &1.  User control file ignored",
    /*30*/ "W" + "&1",
    /*31*/ "W" + "User configuration file &1 does not exist - ignored",
    /*32*/ "E" + "Error parsing control file &1",
    /*33*/ "W" + "&1",
    /*34*/ "I" + "Candle workload analysis control file is &1",
    /*35*/ "I" + "Candle workload analysis control file &1 has been parsed",
    /*36*/ "W" + "Class Definition is being ignored because &1",
    /*37*/ "I" + "ClassTypeDef Definition is being ignored because &1",
    /*38*/ "E" + "Incompatibility detected between Java library(&1) and Native Library(&2).  Java library build level is &3  Native library build level is &4",
    /*39*/ "E" + "Incompatibility detected between Native library(&1) and Java Library(&2).  Native library build level is &3  Java library build level is  &4",
    /*40*/ "E" + "Error &1 caught attempting to verify Native library compatibility",
    /*41*/ "I" + "Available message",
    /*42*/ "E" + "Initialization failed due to failure parsing control file",
    /*43*/ "E" + "Initialization failed due to exception: &1",
    /*44*/ "W" + "Unable to open &1 due to exception: &2",
    /*45*/ "I" + "Candle workload enabler completed initialization",
    /*46*/ "E" + "Exception: &1 caught initializing Candle workload enabler",
    /*47*/ "E" + "Exception: &1 caught in DataGatherer thread",
    /*48*/ "E" + "Exception: &1 caught processing Poll request",
    /*49*/ "E" + "Unable to check native library build level because native library not available",
    /*50*/ "I" + "Available message",
    /*51*/ "W" + "Unable to locate com.rallanix.kwe.instrument.agent_parms property",
    /*52*/ "E" + "Unable to locate agent control file &1",
    /*53*/ "E" + "IOException parsing agent control file: &1",
    /*54*/ "I" + "Attempting to connect to agent on port &1",
    /*55*/ "E" + "Unable to obtain current working directory - &1",
    /*56*/ "E" + "Unable to write to MVS console - &1",
    /*57*/ "E" + "OutFileVersion option is set twice",
    /*58*/ "I" + "Candle Workload Analysis has connected to the agent on port &1",
    /*59*/ "E" + "Candle Workload Analysis has become disconnected from the agent",
    /*60*/ "E" + "Candle Workload Analysis has caught exception &1 in background processing",
    /*61*/ "E" + "ThreadInstr option is set twice",
    /*62*/ "E" + "Unable to instrument class &1 and method &2 because total code length would exceed 65535",
    /*63*/ "E" + "Unable to instrument class &1 and method &2 because of BCEL error &3",
    /*64*/ "I" + "Available message",
    /*65*/ "E" + "The JVM profiler could not be initialized",
    /*66*/ "I" + "The JVM profiler has been initialized",
    /*67*/ "I" + "Workload Analysis detailed log opened on &1",
    /*68*/ "I" + "Contents of &1 follows:",
    /*69*/ "W" + "Potentially missing application trace entries detected.  Expected Stack Level: &1",
    /*70*/ "W" + "Current Entry: &1",
    /*71*/ "W" + "Application Trace entry could not be written: &1",
    /*72*/ "E" + "Maximum number of classes to instrument exceeded",
    /*73*/ "I" + "Workload Definition is being ignored because &1",
    /*74*/ "I" + "Workload_Class contains duplicate methods.  Removing method=&1 from specification &2",
    /*75*/ "I" + "Workload_Class does not conform to specifications, ignored",
    /*76*/ "I" + "Workload_Class Definition is being ignored because &1",
    /*77*/ "I" + "Candle workload analysis library &1 is loaded",
    /*78*/ "E" + "Candle workload analysis library &1 is not loaded",
    /*79*/ "E" + "Candle workload analysis library &1 is not accessible",
    /*80*/ "I" + "Candle workload analysis library &1 is missing",
    /*81*/ "I" + "Candle workload analysis library &1 is &2",
    /*82*/ "E" + "Candle workload analysis library &1 is not found",
    /*83*/ "W" + "Delay Definition is being ignored because &1",
    /*84*/ "W" + "Delay_Class contains duplicate methods.  Removing method=&1 from specification &2",
    /*85*/ "W" + "Delay_Class does not conform to specifications, ignored",
    /*86*/ "W" + "Delay_Class Definition is being ignored because &1",
    /*87*/ "I" + "Setting user class path to: &1",
    /*88*/ "E" + "Unable to capture records for &1.  Reason: &2",
    /*89*/ "E" + "Incompatible Agent build level detected.  Actual = &1  Required = &2.  Agent session disconnected.",
    /*90*/ "E" + "I/O encountered writing log file &1",
    /*91*/ "I" + "Application Server shutdown detected",
    /*92*/ "I" + "Candle Workload Analysis Background Thread Ended"
  };

  /**
   * ListResourceBundle calls this to load the table. It returns a new key-value array with one row
   * per message, each row holding the key and the full entry including its type letter.
   */
  protected Object[][] getContents() {
    // One row per entry, 92 in total; each inner two-element array is created in the loop below.
    Object ReturnArray[][] = new Object[MessageText.length][];

    for (int i = 0; i < MessageText.length; i++) {
      ReturnArray[i] = new Object[2];
      // Keys are the decimal string of the index plus one, because Messages looks messages up with
      // Integer.toString of the number and ListResourceBundle keys are strings. So index 0 becomes
      // "1" and index 91 becomes "92".
      ReturnArray[i][0] = Integer.toString(i+1);
      // The type letter stays on the value, and Messages splits it off on every read.
      ReturnArray[i][1] = MessageText[i];
    }

    return(ReturnArray);

  }  // getContents

}  // class MessagesResourceBundle
