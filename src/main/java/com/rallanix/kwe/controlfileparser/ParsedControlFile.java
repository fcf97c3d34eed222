package com.rallanix.kwe.controlfileparser;

import com.rallanix.kwe.workanalysis.Globals;
import com.rallanix.kwe.workanalysis.JavaLogger;
import com.rallanix.kwe.workanalysis.LogMessageWriter;
import com.rallanix.kwe.workanalysis.Logger;
import com.rallanix.kwe.workanalysis.MaskList;
import com.rallanix.kwe.workanalysis.SortableMaskCollection;
import com.jclark.xml.parse.StartElementEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class contains the data resulting from the input XML file Control File.
 */
public class ParsedControlFile extends SortableMaskCollection
                               implements Serializable {
   /**
    * Marks a setting the control file did not specify. The getters replace it with a built-in
    * default, merge() only copies values other than this, and writeXML() omits any attribute still
    * holding it.
    */
   public static final int CONTROLFILE_DEFAULT_VALUE = -1;

   public static final int CONTROLFILE_FALSE_VALUE = 0;
   public static final int CONTROLFILE_TRUE_VALUE = 1;

   // Options for specifying the default way system classes
   // should be instrumented.
   public static final int SYSTEM_CLASS_INSTRUMENT_TYPE_DIRECT = 1;
   public static final int SYSTEM_CLASS_INSTRUMENT_TYPE_INDIRECT = 2;
   public static final int SYSTEM_CLASS_INSTRUMENT_TYPE_USE_DEFAULT = 3;

   // Options for the DumpXMLContents control file option
   public static final int CONTROLFILE_DONT_DUMP_XML_CONTENTS = 0;
   public static final int CONTROLFILE_DUMP_CONTENTS_TO_JAVA_LOG = 1;
   public static final int CONTROLFILE_DUMP_CONTENTS_TO_WLA_LOG = 2;

   private String CandleRoot;
   private int MaxClasses;
   private int CollectorPort;
   private int SysClassInstrumentType;
   private LinkedList ClassTypeDefs;
   private ArrayList UserWorkloads;
   private ArrayList UserDelays;
   /**
    * Latched on the first failure to find or parse the main control file and never cleared, so
    * every later getMainParsedControlFile call returns null without re-reading the file.
    */
   private static boolean errorParsingMainControlFile = false;

   // Top level options specified in the XML file.
   private String LogFileName;
   private String UserConfigFile;
   private String ProfilerParms;
   private int collectingCPUTime;
   private int loggingEnabled;
   private int ShowInternalWorkloads;
   private int InstrumentAllCalls;
   private int UseJVMPIForHeapAnalysis;
   private int InternalTraceSize;
   private int DumpInternalTraceOnError;
   private int ShowMethodArguments;
   private int MaxHeapAnalysisCollectionClasses;
   private int MaxSessions;
   private int AppTraceListenPort;
   private ExcludableSortableMaskCollection SystemHeapAnalysisClassMaskSet;
   private ExcludableSortableMaskCollection UserHeapAnalysisClassMaskSet;
   private MaskList SystemClassLoadersClassMasks;
   private int DefineClassActivationVariable;
   private int DumpXMLContents;
   private String CtgDelayPlugin;

   private String UserClassPath;

   private int MeasureHeapAllocationDelays;
   private int ToStringIsSafeToUse;


   // Reference to the main parsed control file (if it exists).
   private static ParsedControlFile mainParsedControlFile = null;

   // The user workload/delay file is paired with the main
   // XML config file and will be on the ParsedControlFile
   // instance that was just merged into mainParsedControlFile (if 
   // it exists)
   private ParsedControlFile mergedParsedControlFile = null;


   String getCandleRoot()
   {
      return CandleRoot;
   }

   String getUserConfigFile()
   {
      return UserConfigFile;
   }

   /**
    *
    * @return maximum number of Classes to be added to the classtable
    */
   public int getMaxClasses()
   {
      if (MaxClasses != CONTROLFILE_DEFAULT_VALUE)
      {
         return MaxClasses;
      }
      // Built-in default when the file leaves MaxClasses unspecified.
      return 1000;
   }

   /**
    *
    * @return port number (IP) used by the appmon agent to communicate with the
    *   collector agent
    */
   public int getCollectorPort()
   {
      if (CollectorPort != CONTROLFILE_DEFAULT_VALUE )
      {
         return CollectorPort;
      }
      // Built-in default port when the file does not set one.
      return 65535;
   }

   /**
    *
    * @return Constant indicating how system classes shoud be instrumented.
    */
   public int getSysClassInstrumentType()
   {
      if (SysClassInstrumentType != CONTROLFILE_DEFAULT_VALUE)
      {
         return SysClassInstrumentType;
      }
      return SYSTEM_CLASS_INSTRUMENT_TYPE_DIRECT;
   }

   /**
    *
    * @return True if all calls should be intercepted.
    */
   public int instrumentAllCalls()
   {
      if (InstrumentAllCalls != CONTROLFILE_DEFAULT_VALUE)
      {
         return InstrumentAllCalls;
      }
      else
      {
         return CONTROLFILE_FALSE_VALUE;
      }
   }


   /**
    *
    * @return True if arguments should be displayed for methods.
    */
   public int showMethodArguments()
   {
      if (ShowMethodArguments != CONTROLFILE_DEFAULT_VALUE)
      {
         return ShowMethodArguments;
      }
      else
      {
         return CONTROLFILE_FALSE_VALUE;
      }
   }


   /**
    *
    * @return Port WLA listens on for application trace data.
    *         Returns 0 if listening is not enabled.
    */
   public int getAppTraceListenPort()
   {
      // Unspecified means listening is off, reported as 0.
      if (AppTraceListenPort == CONTROLFILE_DEFAULT_VALUE)
      {
         return 0;
      }
      return AppTraceListenPort;
   }


   /**
    * Returns the maximum number of classes that should be 
    * collected for heap analysis.
    */
   public int getMaxHeapAnalysisCollectionClasses()
   {
      // Built-in default when the file leaves the count unspecified.
      if (MaxHeapAnalysisCollectionClasses == CONTROLFILE_DEFAULT_VALUE)
         return 5000;
      else
         return MaxHeapAnalysisCollectionClasses;
   }

   /**
    *
    * @return True if each instrument should have an activation variable
    *         defined for it, false otherwise.
    */
   public int defineClassActivationVariable()
   {
      if (DefineClassActivationVariable != CONTROLFILE_DEFAULT_VALUE)
      {
         return DefineClassActivationVariable;
      }
      else
      {
         // Unlike the other flags, this one defaults to true when unspecified.
         return CONTROLFILE_TRUE_VALUE;
      }
   }



   /**
    * Specifies whether or not the contents of the XML should
    * be sent to a Java output target or the logfile.
    */
   public int getDumpXMLContents()
   {
      if (DumpXMLContents != CONTROLFILE_DEFAULT_VALUE)
      {
         return DumpXMLContents;
      }
      else
      {
         return CONTROLFILE_DONT_DUMP_XML_CONTENTS;
      }
   }



   /**
    * Returns whether or not heap allocation delays should be measured.
    */
   public int getMeasureHeapAllocationDelays()
   {
      if (MeasureHeapAllocationDelays != CONTROLFILE_DEFAULT_VALUE)
         return MeasureHeapAllocationDelays;
      else
         return CONTROLFILE_FALSE_VALUE;
   }


   /**
    * Locates a ClassToInstrument instance for a Class based on a
    * regular expression.
    *
    * @param _ClassName Name of the class that you want to determine whether
    *                   to instrument or not.
    * @param _ClassLoader Class loader associated with the class you are trying
    *                   to determine whether to instrument or not.
    *
    * @return the class which contains the instrumentation flags or null if
    *         no class definition could be found.
    */
   public ClassToInstrument shouldClassBeInstrumented(String _ClassName,
                                                      ClassLoader _ClassLoader)
   {
      // 1 = user class, 2 = system class
      int SystemOrUserClassType = 1;
      // Type codes shared with the heap analysis methods are 1 for a user class and 2 for a system
      // class.
      if (isSystemClass(_ClassName, _ClassLoader))
         SystemOrUserClassType = 2;

      return shouldClassBeInstrumented(_ClassName, SystemOrUserClassType);
   }

   /**
    * Locates a ClassToInstrument instance for a Class based on a
    * regular expression.
    *
    * @param _ClassName Name of the class that you want to determine whether
    *                   to instrument or not.
    * @param _SystemOrUserClassType Specifies whether the class is a system 
    *                               (2) or user (1) class
    *
    * @return the class which contains the instrumentation flags or null if
    *         no class definition could be found.
    */
   public ClassToInstrument shouldClassBeInstrumented(String _ClassName, 
                                                      int _SystemOrUserClassType)
   {
      // Returns null when no mask matches the name for this class type.
      ClassToInstrumentImpl ClassToInstr = 
         (ClassToInstrumentImpl) findMatchingMask
            (new ClassToInstrumentImpl.SearchArgument(_ClassName, 
                                                      _SystemOrUserClassType));

      return ClassToInstr;
   }

   
   /**
    * Specifies whether it's safe for the agent to call the
    * toString() method on instances of classes defined in this
    * control file.
    */
   public boolean isToStringIsSafeToUse()
   {
      boolean bToStringIsSafeToUse = false;
      // Only exactly CONTROLFILE_TRUE_VALUE gives true. Unspecified and any other value give
      // false.
      if (ToStringIsSafeToUse != CONTROLFILE_DEFAULT_VALUE)
         bToStringIsSafeToUse = (ToStringIsSafeToUse == CONTROLFILE_TRUE_VALUE);

      return bToStringIsSafeToUse;
   }


   /**
    * @return the logfilename
    */
   public String getLogFileName()
   {
      return LogFileName;
   }

   /**
    * Returns the main parsed control file.  If one hasn't
    * been created so far, it checks the system properties
    * to locate the file name, parse it, and cache
    * the information until it's later needed.
    *
    * @param _Create  Specifies whether the main control
    *  file should be created if one doesn't exist.
    *
    * @return The parsed control file or null
    *    if there's not one and _Create is false.
    */
   public static ParsedControlFile getMainParsedControlFile(boolean _Create) throws ParseException
   {

      String XMLFileName = null;

      // The file is parsed at most once per JVM. After a successful parse the cached instance is
      // returned. After any failure the error flag stays set, so later calls skip this block and
      // return null instead of retrying or throwing again.
      if (mainParsedControlFile == null &&
          _Create &&
          !errorParsingMainControlFile)
      {

         // We don't have the parsed control file but we should.
         // Retrieve the file name and parse it.
         XMLFileName = Globals.getWorkloadConfigurationFileNameFromProfiler();
         String ContentsOfMainControlFile = null;
         String ContentsOfUserControlFile = null;
         String UserFileName = null;
         Parser ParserForMainFile = new Parser();


         // Look in the system properties for the XML File if the profiler
         // didn't supply one.
         if (XMLFileName==null || XMLFileName.length() == 0)
            XMLFileName = System.getProperty("com.rallanix.kwe.instrument.control_file");

         // No file name from the profiler or the system property is fatal. The error is latched
         // before throwing, so only the first caller sees the exception.
         if (XMLFileName == null)
         {
            LogMessageWriter.getLogMessageWriter().writeMessage(28, null, true);
            errorParsingMainControlFile = true;
            throw new ParseException();
         }

         try
         {
            mainParsedControlFile = ParserForMainFile.parseIt(XMLFileName);
            ContentsOfMainControlFile = ParserForMainFile.getContentsOfFile();

            // Now see if there's a user file to parse and merge
            // with this one.
            String UserConfigFile = mainParsedControlFile.getUserConfigFile();
            if (UserConfigFile != null && UserConfigFile.length() > 0)
            {

               // See if they specified an absolute path or a relative path
               // for the user config file.
               File TestFile = new File(UserConfigFile);
               if (!TestFile.isAbsolute())
               {
                  // It's a relative path.  Prepend the path
                  // used to contain the original file.
                  StringBuffer OriginalXMLFile = new StringBuffer(XMLFileName);
                  // Strips characters from the end back to the last separator, leaving the main
                  // file's directory with its trailing separator. For example, "/opt/cfg/main.xml"
                  // with "user.xml" gives "/opt/cfg/user.xml". If the main name has no separator
                  // the buffer empties and the user name is used as given.
                  while (OriginalXMLFile.length() > 0
                     && OriginalXMLFile.charAt(OriginalXMLFile.length() - 1)
                     != File.separatorChar)
                     OriginalXMLFile.setLength(OriginalXMLFile.length() - 1);

                  UserFileName = OriginalXMLFile.toString() + UserConfigFile;
               }
               else
                  UserFileName = UserConfigFile;

               TestFile = new File(UserFileName);
               if (TestFile.exists())
               {

                  Parser ParserForUserFile = new Parser();
                  try
                  {
                     ParsedControlFile UserParsedControlFile
                        = ParserForUserFile.parseIt(UserFileName);
                     ContentsOfUserControlFile = ParserForUserFile.getContentsOfFile();
                     // The user file's non-default settings override the main file's, and its
                     // classes, workloads and delays are added to it.
                     mainParsedControlFile.merge(UserParsedControlFile);
                  }
                  catch (IOException _Ex)
                  {
                     // A problem occurred parsing this file.  This is not
                     // a severe enough error to disable this instrumentation
                     // so we'll just log an error and leave.
                     String ParseErrorMessage = formatParseErrorMessage(_Ex);
                     LogMessageWriter TheWriter = LogMessageWriter.getLogMessageWriter();
                     TheWriter.writeMessage(29, new String[] { UserFileName }, true);
                     TheWriter.writeMessage(30, new String[] { ParseErrorMessage }, true);
                     ContentsOfUserControlFile = ParserForUserFile.getContentsOfFile();
                     writeFileContentsToLog(CONTROLFILE_DUMP_CONTENTS_TO_JAVA_LOG,
                                            UserFileName, 
                                            ContentsOfUserControlFile);
                  }
               }
               else
               {
                  // The user config file couldn't be located.
                  // This problem is ignored but a message is logged.
                  LogMessageWriter.getLogMessageWriter()
                     .writeMessage(31, new String[] { UserFileName }, true);
               }
            }

            // The dump runs after the merge, so a DumpXMLContents value in the user file decides
            // where both files are written. A user file that failed to parse has its contents set
            // above, so it may be written a second time here.
            if (mainParsedControlFile!= null)
            {
               int LogOption = mainParsedControlFile.getDumpXMLContents();
               if (LogOption != CONTROLFILE_DONT_DUMP_XML_CONTENTS)
               {
             
                  // The options was set to write the XML contents
                  // somewhere.  The contents are either written to
                  // Java "System.out" or to the Application Agent Log.
                  if (ContentsOfMainControlFile != null)
                     writeFileContentsToLog(LogOption, XMLFileName, 
                                            ContentsOfMainControlFile);
                  if (ContentsOfUserControlFile != null)
                     writeFileContentsToLog(LogOption, UserFileName, 
                                            ContentsOfUserControlFile);
               }
            }
         }
         catch(IOException _Ex)
         {
            // Clears any partly built instance and latches the error before throwing, so later
            // callers get null rather than a half-merged file.
            mainParsedControlFile = null;
            errorParsingMainControlFile = true;
            LogMessageWriter TheWriter = LogMessageWriter.getLogMessageWriter();
            TheWriter.writeMessage(32, new String[] { XMLFileName }, true);
            String ParseErrorMessage = formatParseErrorMessage(_Ex);
            TheWriter.writeMessage(33, new String[] {ParseErrorMessage } );
            ContentsOfMainControlFile = ParserForMainFile.getContentsOfFile();
            writeFileContentsToLog(CONTROLFILE_DUMP_CONTENTS_TO_JAVA_LOG, XMLFileName, 
                                   ContentsOfMainControlFile);
   
            // Workload Analysis is disabled altogether.
            throw new ParseException(TheWriter.buildMessage(42, null));
         }
      }

      return mainParsedControlFile;
   }

   /**
    * Assigns a ParsedControlFile to the global variable for the main
    * parsed control file.
    */
   public static void setMainParsedControlFile(ParsedControlFile _ControlFile)
   {
      // The first instance assigned wins. Later calls are ignored, including any made after
      // getMainParsedControlFile has cached a parsed file.
      if (mainParsedControlFile == null)
         mainParsedControlFile = _ControlFile;
   }

   /**
    * Creates and appends a class type definition to the control file definition
    *
    * @param _ClassType  Type of ClassType Definition (SERVLET, Listener)
    * @param _ClassName  Name of the Class to be defined for this ClassType
    * @param _Extends    If this class extends a base class, this
    *                    parameter represents that class
    * @param _Implements If this class implements a base class, this
    *                    parameter represents that class
    *
    * @return ClassTypeDef instance that was created.
    */
   public ClassTypeDef createNewClassTypeDef(int _ClassType,
                                             String _ClassName,
                                             String _Extends,
                                             String _Implements)
   {

      // Create a new class type definition and add it to the list.
      ClassTypeDef ctdReturn = new ClassTypeDef(_ClassType, _ClassName, _Extends, _Implements);
      ClassTypeDefs.add(ctdReturn);
      return ctdReturn;
   }


   /**
    * @return an iterator for looping through the list of class
    *         type definitions.
    */
   public Iterator getClassTypeDefsIterator()
   {
      return ClassTypeDefs.listIterator();
   }


   /**
    *  Create a UserWorkload object
    *
    * @param _Majorname - WL Major Name
    * @param _Minorname - WL Minor Name
    */
   public UserWorkload createNewUserWorkload(String _Majorname,
                                             String _Minorname)
   {
      // Create the UserWorkload object.
      UserWorkload oUserWorkload = new UserWorkload(_Majorname, _Minorname);

      // Add this user workload to the list
      UserWorkloads.add(oUserWorkload);
      return oUserWorkload;
   }


   /**
    * See if the class and method match a user workload.
    *
    * @param _ClassName
    * @param _MethodName
    */
   public boolean isUserWorkload(String _ClassName,
                                 String _MethodName)
   {
      boolean bWorkload = false;
      if (UserWorkloads != null)
      {
         int numWorkloads = UserWorkloads.size();
         if (numWorkloads > 0)
         {
            for (int i = 0; i < numWorkloads; i++)
            {
               UserWorkload oWorkload = (UserWorkload)UserWorkloads.get(i);
               if (oWorkload.matches(_ClassName, _MethodName))
               {
                  bWorkload = true;
                  break;
               }
            }
         }
      }
      return bWorkload;
   }

   /**
    * See if the class and method match a user workload and, if so,
    * get the index for it in the list.
    *
    * @param  _ClassName
    * @param  _MethodName
    * @return Index of User Workload, -1 if none matches
    */
   public int getUserWorkloadIndex(String _ClassName,
                                   String _MethodName)
   {
      // Returns the first matching workload in list order, or -1. The index can be passed to
      // getUserWorkloadAt.
      int iIndex = -1;
      if (UserWorkloads != null)
      {
         int numWorkloads = UserWorkloads.size();
         if (numWorkloads > 0)
         {
            for (int i = 0; i < numWorkloads; i++)
            {
               UserWorkload oWorkload = (UserWorkload)UserWorkloads.get(i);
               if (oWorkload.matches(_ClassName, _MethodName))
               {
                  iIndex = i;
                  break;
               }
            }
         }
      }
      return iIndex;
   }


   /**
    * See if the class and method match a user workload or a user delay.
    *
    * @param _ClassName
    * @param _MethodName
    */
   public boolean isUserWorkloadOrDelay(String _ClassName,
                                        String _MethodName)
   {

      // First check the workloads; if one matches, do not bother checking the delays
      boolean bWorkloadDelay = isUserWorkload(_ClassName, _MethodName);
      // Delays are searched only when no workload matches.
      if (bWorkloadDelay == false && UserDelays != null)
      {
         int numDelays = UserDelays.size();
         if (numDelays > 0)
         {
            for (int i = 0; i < numDelays; i++)
            {
               UserDelay oDelay = (UserDelay)UserDelays.get(i);
               if (oDelay.matches(_ClassName, _MethodName))
               {
                  bWorkloadDelay = true;
                  break;
               }
            }
         }
      }
      return bWorkloadDelay;
   }


   /**
    *  Is this major UserWorkload name matches this workload.
    */
   public boolean isthisaUserWorkload(String _MajorName)
   {
      boolean bWorkload = false;

      int numWorkloads = UserWorkloads.size();
      if (numWorkloads > 0)
      {

         for (int i = 0; i < numWorkloads; i++)
         {
            UserWorkload oWorkload = (UserWorkload)UserWorkloads.get(i);
            if (oWorkload.matches(_MajorName))
            {
               bWorkload = true;
               break;
            }
         }
      }
      return bWorkload;
   }

   /**
    * Get the object for this User Workload
    *
    * @param _ClassName
    * @param _MethodName
    */
   public UserWorkload getUserWorkload(String _ClassName,
                                    String _MethodName)
   {
      UserWorkload oUserWorkload = null;

      int numWorkloads = UserWorkloads.size();
      if (numWorkloads > 0)
      {

         for (int i = 0; i < numWorkloads; i++)
         {
            UserWorkload oWorkload = (UserWorkload)UserWorkloads.get(i);
            if (oWorkload.matches(_ClassName, _MethodName))
            {
               oUserWorkload = oWorkload;
               break;
            }
         }
      }

      return oUserWorkload;
   }


   /**
    *  Get the object at this index
    *
    * @param iIndex
    */
   public UserWorkload getUserWorkloadAt(int iIndex)
   {
      UserWorkload oUserWorkload = null;

      int numWorkloads = UserWorkloads.size();
      // Negative indexes and indexes at or past the end give null rather than an exception.
      if (iIndex >= 0 && iIndex < numWorkloads)
      {
         oUserWorkload = (UserWorkload)UserWorkloads.get(iIndex);
      }
      return oUserWorkload;
   }


   /**
    * Create a UserDelay object
    *
    *  @param _Majorname - Delay Major Name
    *  @param _Minorname - Delay Minor Name
    *  @param _bIncludeChildDelays - true/false for include Child Delays
    */
   public UserDelay createNewUserDelay(String _Majorname,
                                       String _Minorname,
                                       boolean _bIncludeChildDelays)
   {
      // Create the Delay object.
      UserDelay oUserDelay = new UserDelay(_Majorname, _Minorname, _bIncludeChildDelays);

      // Add this user Delay to the list
      UserDelays.add(oUserDelay);

      return oUserDelay;
   }

   /*
          See if the class and method match a user delay
   */
   public boolean isUserDelay(String _ClassName,
                              String _MethodName)
   {
      boolean bDelay = false;

      int numDelays = UserDelays.size();
      if (numDelays > 0)
      {
         for (int i = 0; i < numDelays; i++)
         {
            UserDelay oDelay = (UserDelay)UserDelays.get(i);
            if (oDelay.matches(_ClassName, _MethodName))
            {
               bDelay = true;
               break;
            }
         }
      }
      return bDelay;
   }


   /**
    * See if the class and method match a user delay and, if so,
    * get the index for it in the list.
    *
    * @param _ClassName
    * @param _MethodName
    */
   public int getUserDelayIndex(String _ClassName,
                                String _MethodName)
   {
      // Returns the first matching delay in list order, or -1.
      int iIndex = -1;
      int numDelays = UserDelays.size();
      if (numDelays > 0)
      {
         for (int i = 0; i < numDelays; i++)
         {
            UserDelay oDelay = (UserDelay)UserDelays.get(i);
            if (oDelay.matches(_ClassName, _MethodName))
            {
               iIndex = i;
               break;
            }
         }
      }
      return iIndex;
   }


   /**
    * Get the object for this User Delay
    *
    * @param _ClassName
    * @param _MethodName
    */
   public UserDelay getUserDelay(String _ClassName,
                              String _MethodName)
   {
      UserDelay oUserDelay = null;

      int numDelays = UserDelays.size();
      if (numDelays > 0)
      {
         for (int i = 0; i < numDelays; i++)
         {
            UserDelay oDelay = (UserDelay)UserDelays.get(i);
            if (oDelay.matches(_ClassName, _MethodName))
            {
               oUserDelay = oDelay;
               break;
            }
         }
      }

      return oUserDelay;
   }


   /**
    * Get the object at this index
    *
    * @param iIndex
    */
   public UserDelay getUserDelayAt(int iIndex)
   {
      UserDelay oUserDelay = null;

      int numDelays = UserDelays.size();
      // Negative indexes and indexes at or past the end give null rather than an exception.
      if (iIndex >= 0 && iIndex < numDelays)
      {
         oUserDelay = (UserDelay)UserDelays.get(iIndex);
      }
      return oUserDelay;
   }


   /**
    * Returns the SysClassInstrumentType for a specified class
    *
    * @param _ClassName  Name of the class that you want to instrument or not.
    * @param _ClassLoader Class loader associated with the class you are trying
    *                   to determine whether to instrument or not.
    *
    * @return ClassInstrumentType for this class; default type if no match
    */
   public int getSysClassInstrumentType(String _ClassName,
                                        ClassLoader _ClassLoader)
   {
      // Starts from the raw field, so this can return CONTROLFILE_DEFAULT_VALUE (-1) when neither
      // the file nor the matching class sets a type. getSysClassInstrumentType() substitutes
      // DIRECT instead.
      int iReturn = SysClassInstrumentType;
      ClassToInstrument FoundClass = shouldClassBeInstrumented(_ClassName, _ClassLoader);
      if (FoundClass != null)
      {
         int iClassInstrumentationType = FoundClass.getClassInstrumentationType();
         if (iClassInstrumentationType != SYSTEM_CLASS_INSTRUMENT_TYPE_USE_DEFAULT)
         {
            iReturn = iClassInstrumentationType;
         }
      }
      return iReturn;
   }


   /**
    * Constructor. Just stores the values.
    *
    * @param _LogFileName   Name of the logfile to write messages to
    * @param _CandleRoot    Root directory of the Candle Product
    * @param _MaxClasses    Maximum number of classes to add to class table
    * @param _SysInstType   Type of system instrumentation preferred
    * @param _JVMProfPort   Port that the appmng and agent should
    *                       use to communicate with each other
    * @param _LoggingEnabled  Type of workload diagnostic tracing
    *                         to be activated when the user
    *                         enables logging.
    * @param _CollectingCPUTime  true if CPU time should be collected
    *                         along with the elapsed time.
    * @param _ShowInternalWorkloads true if the workload
    *                               data should show internal workloads
    *                               as well as the workloads the used
    *                               specified explicitly as workloads in
    *                               the user config file.
    * @param _UserConfigFile Name of the user configuration file.
    * @param _InstrumentAllCalls true if all calls should be instrumented and
    *                               shows up in the trace.
    * @param _MaxSessions Maximum Number of Sessions
    * @param _ShowMethodArguments Display method arguments in the Class table.
    * @param _InternalTraceSize Number of entries in the internal trace table.
    * @param _DumpInternalTraceOnError Specifies whether the internal trace
    *                               table should be read from memory and dumped
    *                               whenever an error occurs.
    * @param _DefineClassActivationVariable Specifies whether the instrumentation
    *                                       should be contained in a condition that
    *                                       is turned on or off by an activation
    *                                       variable for the class being instrumented.
    * @param _DumpXMLContents
    * @param _ProfilerParms
    * @param _SystemClassLoadersClassMasks
    * @param _MaxHeapAnalysisCollectionClasses
    * @param _SystemHeapAnalysisMasks
    * @param _UserHeapAnalysisMasks
    * @param _AppTraceListenPort
    * @param _UseJVMPIForHeapAnalysis
    * @param _MeasureHeapAllocationDelays
    * @param _CtgDelayPlugin
    * @param _UserClassPath
    * @param _ToStringIsSafeToUse
    *
    */
   public ParsedControlFile(String _LogFileName,
                            String _CandleRoot,
                            int _MaxClasses,
                            int _SysInstType,
                            int _JVMProfPort,
                            int _LoggingEnabled,
                            int _CollectingCPUTime,
                            int _ShowInternalWorkloads,
                            String _UserConfigFile,
                            int _InstrumentAllCalls,
                            int _MaxSessions,
                            int _ShowMethodArguments, 
                            int _InternalTraceSize,
                            int _DumpInternalTraceOnError,
                            int _DefineClassActivationVariable,
                            int _DumpXMLContents,
                            String _ProfilerParms,
                            String _SystemClassLoadersClassMasks,
                            int _MaxHeapAnalysisCollectionClasses,
                            String _SystemHeapAnalysisMasks,
                            String _UserHeapAnalysisMasks,
                            int _AppTraceListenPort,
                            int _UseJVMPIForHeapAnalysis,
                            int _MeasureHeapAllocationDelays,
                            String _CtgDelayPlugin,
                            String _UserClassPath,
                            int _ToStringIsSafeToUse)
   {

      CandleRoot = _CandleRoot;
      MaxClasses = _MaxClasses;
      CollectorPort = _JVMProfPort;
      SysClassInstrumentType = _SysInstType;
      LogFileName = _LogFileName;
      loggingEnabled = _LoggingEnabled;
      collectingCPUTime = _CollectingCPUTime;
      ShowInternalWorkloads = _ShowInternalWorkloads;
      UserConfigFile = _UserConfigFile;
      InstrumentAllCalls = _InstrumentAllCalls;
      MaxSessions = _MaxSessions;
      ShowMethodArguments = _ShowMethodArguments;
      InternalTraceSize = _InternalTraceSize;
      DumpInternalTraceOnError = _DumpInternalTraceOnError;
      DefineClassActivationVariable = _DefineClassActivationVariable;
      ProfilerParms = _ProfilerParms;
      DumpXMLContents = _DumpXMLContents;
      MeasureHeapAllocationDelays = _MeasureHeapAllocationDelays;
      UserClassPath = _UserClassPath;
      CtgDelayPlugin = _CtgDelayPlugin;

      // A null mask string leaves the field null. isSystemClass then treats every class as a
      // system class.
      if (_SystemClassLoadersClassMasks != null)
      {
         SystemClassLoadersClassMasks = new MaskList(_SystemClassLoadersClassMasks,
                                                     ";, ");
      }
                            

      MaxHeapAnalysisCollectionClasses = _MaxHeapAnalysisCollectionClasses;
      UseJVMPIForHeapAnalysis = _UseJVMPIForHeapAnalysis;
      AppTraceListenPort = _AppTraceListenPort;

      // Null mask strings leave these sets null. isHeapAnalysisEnabled and
      // isHeapAnalysisEnabledForAnyClass treat null the same as empty.
      if (_SystemHeapAnalysisMasks != null)
         SystemHeapAnalysisClassMaskSet =
            new ExcludableSortableMaskCollection(_SystemHeapAnalysisMasks);

      if (_UserHeapAnalysisMasks != null)
         UserHeapAnalysisClassMaskSet =
            new ExcludableSortableMaskCollection(_UserHeapAnalysisMasks);

      // The lists start empty and are never null after construction, so the create and lookup
      // methods can call them without checks.
      ClassTypeDefs = new LinkedList();
      UserWorkloads = new ArrayList();
      UserDelays = new ArrayList();
      ToStringIsSafeToUse = _ToStringIsSafeToUse;

   }

   /**
    * Creates a new class definition and adds it to this control file.
    *
    * @param _ClassName All classes matching this string
    * @param _MethodTypes  A colon delimited list of
    *                      - Any Interface to be intercepted
    *                      - The Base Class to be intercepted
    *                      Any or all can be "*".
    * @param _MethodNames  Methods to be counted in this class, could be "*" for all
    *                      (you can actually have multiple SetMethods Tags but the point is the class names will be the unioned together as one)
    * @param _ClassType    Type of class for workload analysis category
    *                      (SERVLET, LISTENER, etc)
    * @param _ActiveByDefault Switch indicating whether this class should
    *                       be activated by default when a new
    *                       session is created.
    * @param _ClassInstrumentationType Type of instrumentation
    *                      preferred for this class: INDIRECT
    *                      or DIRECT
    * @param _ScanForIndirect  Switch activating scanning and
    *                      adjusting for indirect instrumenation
    * @param _InstrumentAllCalls  Controls whether all of the methods in
    *                      the interpreted classes should be instrumented
    *                      even if they don't match the MethodNames parm.
    * @param _ShowMethodArguments Controls whether this class should manufacture
    *                      a name containing the arguments used in its instrumentation
    *                      if that match the argument names defined on the entries
    *                      for this class in the class table.
    * @param _WriteClassFileTo  String describing where the instrumented
    *                      Class File should be written for further verification.
    *                      This can be a filename or "STDOUT" or "JAVALOG"
    * @param _DefineClassActivationVariable true to have a activation variable
    *                        defined for this class and inclusion of instrumentation
    *                        for this class depends on the value of that variable;
    *                        false otherwise.
    * @param _ProgressiveInstrumentationEnabled true if this class should support
    *                        creating an activation variable in the Boot class
    *                        and the instrumentation can be turned on or off
    *                        in real time.
    * @param _HeapAnalysisMasks  Mask list of all classes for which 
    *                        instrumentation should be included to 
    *                        support heap analysis.
    * @param _ForceLoadSuperClass true if the super class that this class extends
    *                        should be loaded when it's class file is transformed,
    *                        even if it's not going to be instrumented.
    * @param _event Parser stack information representing where the tag appears
    *                        in the input XML file.  This is used for any exception
    *                        we need to raise while processing this class entry.
    *
    * @return A new ClassToInstrument instance.
    */
   public ClassToInstrument createNewClassToInstrument(String _ClassName,
                                                       String _MethodTypes,
                                                       String _MethodNames,
                                                       int _ClassType,
                                                       int _ActiveByDefault,
                                                       int _ClassInstrumentationType,
                                                       int _ScanForIndirect,
                                                       int _InstrumentAllCalls,
                                                       int _ShowMethodArguments,
                                                       String _WriteClassFileTo,
                                                       int _DefineClassActivationVariable,
                                                       int _ProgressiveInstrumentationEnabled,
                                                       String _HeapAnalysisMasks,
                                                       int _ForceLoadSuperClass,
                                                       StartElementEvent _event)
                                                       throws ParseException
   {
      ClassToInstrumentImpl toReturn = null;

      ClassToInstrumentImpl ClassToInstr = null;

      // Entries are unique per class name and type. A second tag for the same pair fails the
      // parse, with the XML location of the repeated tag.
      ClassToInstr = (ClassToInstrumentImpl) findSpecificMask
         (new ClassToInstrumentImpl.SearchArgument(_ClassName, 
                                                   _ClassType));

      if (ClassToInstr != null)
         throw new ParseException(
                 new StringBuffer()
                     .append("Duplicate Class Tag: ")
                     .append(_ClassName)
                     .toString(),
                     _event.getLocation());
      toReturn = new ClassToInstrumentImpl(this, 
                                           _ClassName,
                                           _MethodTypes,
                                           _MethodNames,
                                           _ClassType,
                                           _ActiveByDefault,
                                           _ClassInstrumentationType,
                                           _ScanForIndirect,
                                           _InstrumentAllCalls,
                                           _ShowMethodArguments,
                                           _WriteClassFileTo,
                                           _DefineClassActivationVariable,
                                           _ProgressiveInstrumentationEnabled,
                                           _HeapAnalysisMasks,
                                           _ForceLoadSuperClass,
                                           _event);
      put(toReturn);
      return toReturn;
   }

   /**
    * Constructs a new parsed control file instance.
    *
    * @param _CandleRoot The Candle Root Install Directory.
    * @param _LogFileName Name of the KWE Log file.
    * @param _MaxClasses Classtable maximum number of entries.
    * @param _CollectorPort Port used by KWE to communicate with the KWE Collector process.
    * @param _InstrumentType Indicates whether System classes should be instrumented
    *                  directly like the application classes, or indirectly
    *                  as Indirect classes but be instrumented when loaded.
    * @param _TraceActive Indicates whether the type of workload diagnostic
    *                     tracing that should occur.
    * @param _CollectCPUTime Indicates whether KWE should collect the CPU time
    *                        for all instrumented classes.
    * @param _ShowInternalWorkloads Indicates whether internal workloads should
    *                               be shown in the workload analysis or just
    *                               those in the Workload section of the
    *                               KWE_CONFIG file.
    * @param _UserConfigFile Name of a file containing workload names specified
    *                        by the user.
    * @param _InstrumentAllCalls If true, the implementation class for the interface
    *                       as well as the actual servlet class.  WARNING:  This
    *                       could cause problems with application servers when
    *                       verifying classes.
    * @param _MaxSessions   Maximum number of HTTP Sessions, after which
    *                       the oldest session is terminated.
    * @param _ShowMethodArguments  Indicates whether method arguments should
    *                       be shown in the Class Table.
    * @param _InternalTraceSize Size of the internal trace table to be built
    *                       and maintained as a WLA is running.
    * @param _DumpInternalTraceOnError  Indicates whether or not the trace table
    *                       should be dumped when an error occurs in KWE.
    * @param _DefineClassActivationVariable Indicates whether each class should
    *                       have an activation variable created for it and then
    *                       enclose instrumentation in those classes.
    * @param _DumpXMLContents specifies whether the contents of the XML should
    *                       be sent to WLA logfile or an alternate location for
    *                       temporary checking.
    * @param _ProfilerParms
    * @param _SystemClassLoadersClassMasks
    * @param _MaxHeapAnalysisCollectionClasses
    * @param _SystemHeapAnalysisMasks
    * @param _UserHeapAnalysisMasks
    * @param _AppTraceListenPort
    * @param _UseJVMPIForHeapAnalysis
    * @param _MeasureHeapAllocationDelays
    * @param _CtgDelayPlugin
    * @param _UserClassPath
    * @param _ToStringIsSafeToUse
    */
   public static ParsedControlFile 
                       createParsedControlFile
                                   (String _CandleRoot,
                                    String _LogFileName, 
                                    int _MaxClasses,
                                    int _CollectorPort,
                                    int _InstrumentType,
                                    int _TraceActive,
                                    int _CollectCPUTime,
                                    int _ShowInternalWorkloads,
                                    String _UserConfigFile,
                                    int _InstrumentAllCalls,
                                    int _MaxSessions,
                                    int _ShowMethodArguments,
                                    int _InternalTraceSize,
                                    int _DumpInternalTraceOnError,
                                    int _DefineClassActivationVariable,
                                    int _DumpXMLContents,
                                    String _ProfilerParms,
                                    String _SystemClassLoadersClassMasks,
                                    int _MaxHeapAnalysisCollectionClasses,
                                    String _SystemHeapAnalysisMasks,
                                    String _UserHeapAnalysisMasks,
                                    int _AppTraceListenPort,
                                    int _UseJVMPIForHeapAnalysis,
                                    int _MeasureHeapAllocationDelays,
                                    String _CtgDelayPlugin,
                                    String _UserClassPath,
                                    int _ToStringIsSafeToUse)
   {
      ParsedControlFile toReturn;

      // The constructor takes log file name before candle root and system instrument type before
      // collector port, the reverse of this factory's parameter order. Keep the two in step when
      // adding parameters.
      toReturn = new ParsedControlFile(_LogFileName, _CandleRoot, _MaxClasses,
                                       _InstrumentType, _CollectorPort, _TraceActive,
                                       _CollectCPUTime, _ShowInternalWorkloads,
                                       _UserConfigFile,
                                       _InstrumentAllCalls, _MaxSessions, 
                                       _ShowMethodArguments, _InternalTraceSize,
                                       _DumpInternalTraceOnError, 
                                       _DefineClassActivationVariable,
                                       _DumpXMLContents,
                                       _ProfilerParms,
                                       _SystemClassLoadersClassMasks,
                                       _MaxHeapAnalysisCollectionClasses,
                                       _SystemHeapAnalysisMasks,
                                       _UserHeapAnalysisMasks,
                                       _AppTraceListenPort,
                                       _UseJVMPIForHeapAnalysis,
                                       _MeasureHeapAllocationDelays,
                                       _CtgDelayPlugin,
                                       _UserClassPath,
                                       _ToStringIsSafeToUse);

      return toReturn;
   }


   /**
    * Return a boolean indicating whether or not the specified
    * class should be active for new sessions when created.
    *
    * @param _ClassName of a class.
    *
    * @return boolean indicating whether the class is active by default
    */
   public boolean isClassActiveByDefault(String _ClassName, 
                                         ClassLoader _ClassLoader)
   {
      boolean bReturn = false;
      ClassToInstrument FoundClass = shouldClassBeInstrumented(_ClassName, _ClassLoader);
      if (FoundClass != null)
      {
         bReturn = FoundClass.activeByDefault();
      }
      return bReturn;
   }


   /**
    * Returns a boolean indicating whether the CPU Time should
    * be collected for all methods in the monitored classes.
    */
   public boolean isCollectingCPUTime()
   {
      // Only exactly 1 counts as true; unspecified (-1) is false.
      return (collectingCPUTime == CONTROLFILE_TRUE_VALUE);
   }


   /**
    * Returns the type of tracing to be used when a workload
    * analysis session starts up, 0 if none was specified.
    */
   public int isLoggingEnabled()
   {
      // Returns the trace type code, not a boolean. Unspecified maps to 0.
      if (loggingEnabled == CONTROLFILE_DEFAULT_VALUE)
         return 0;
      else
         return loggingEnabled;

   }


   /**
    * Returns a boolean indicating whether the workload analysis
    * agent should show the internal workloads and those specified
    * in the user configuration file or only those specified in the
    * user configuration file.
    */
   public boolean isShowInternalWorkloads()
   {
      // Only exactly 1 counts as true; unspecified (-1) is false.
      return (ShowInternalWorkloads == CONTROLFILE_TRUE_VALUE);
   }


   /**
    * Merges the contents of another parsed control file into this one.
    *
    * @param _Other  A second instance of a parsed control file that needs to be
    *                merged into this one.
    */
   protected void merge(ParsedControlFile _Other)
   {

      // Start with the top level attributes, overwriting ones in this file with ones in
      // The other one that has an non-default value.
      if (_Other.CandleRoot != null && _Other.CandleRoot.length() > 0)
         CandleRoot = _Other.CandleRoot;

      if (_Other.MaxClasses != CONTROLFILE_DEFAULT_VALUE)
         MaxClasses = _Other.MaxClasses;

      if (_Other.CollectorPort != CONTROLFILE_DEFAULT_VALUE)
         CollectorPort = _Other.CollectorPort;

      if (_Other.SysClassInstrumentType != CONTROLFILE_DEFAULT_VALUE)
         SysClassInstrumentType = _Other.SysClassInstrumentType;

      if (_Other.LogFileName != null && _Other.LogFileName.length() > 0)
         LogFileName = _Other.LogFileName;

      if (_Other.collectingCPUTime != CONTROLFILE_DEFAULT_VALUE)
         collectingCPUTime = _Other.collectingCPUTime;

      if (_Other.loggingEnabled != CONTROLFILE_DEFAULT_VALUE)
         loggingEnabled = _Other.loggingEnabled;

      if (_Other.ShowInternalWorkloads != CONTROLFILE_DEFAULT_VALUE)
         ShowInternalWorkloads = _Other.ShowInternalWorkloads;

      if (_Other.InstrumentAllCalls != CONTROLFILE_DEFAULT_VALUE)
         InstrumentAllCalls = _Other.InstrumentAllCalls;

      if (_Other.ShowMethodArguments != CONTROLFILE_DEFAULT_VALUE)
         ShowMethodArguments = _Other.ShowMethodArguments;

      if (_Other.InternalTraceSize != CONTROLFILE_DEFAULT_VALUE)
         InternalTraceSize = _Other.InternalTraceSize;

      if (_Other.DumpInternalTraceOnError != CONTROLFILE_DEFAULT_VALUE)
         DumpInternalTraceOnError = _Other.DumpInternalTraceOnError;

      if (_Other.MaxSessions != CONTROLFILE_DEFAULT_VALUE)
         MaxSessions = _Other.MaxSessions;

      if (_Other.DefineClassActivationVariable != CONTROLFILE_DEFAULT_VALUE)
         DefineClassActivationVariable = _Other.DefineClassActivationVariable;

      if (_Other.DumpXMLContents != CONTROLFILE_DEFAULT_VALUE)
         DumpXMLContents = _Other.DumpXMLContents;

      if (_Other.ProfilerParms != null && _Other.ProfilerParms.length() > 0)
         ProfilerParms = _Other.ProfilerParms;

      if (_Other.MaxHeapAnalysisCollectionClasses != CONTROLFILE_DEFAULT_VALUE)
         MaxHeapAnalysisCollectionClasses = _Other.MaxHeapAnalysisCollectionClasses;


      // The mask lists in the other file replace the ones
      // in this one when they are present.
      if (_Other.SystemHeapAnalysisClassMaskSet != null)
         SystemHeapAnalysisClassMaskSet = _Other.SystemHeapAnalysisClassMaskSet;

      if (_Other.UserHeapAnalysisClassMaskSet != null)
         UserHeapAnalysisClassMaskSet = _Other.UserHeapAnalysisClassMaskSet;

      if (_Other.SystemClassLoadersClassMasks != null)
         SystemClassLoadersClassMasks = _Other.SystemClassLoadersClassMasks;

      if (_Other.AppTraceListenPort != CONTROLFILE_DEFAULT_VALUE)
         AppTraceListenPort = _Other.AppTraceListenPort;

      if (_Other.UseJVMPIForHeapAnalysis != CONTROLFILE_DEFAULT_VALUE)
         UseJVMPIForHeapAnalysis = _Other.UseJVMPIForHeapAnalysis;

      if (_Other.MeasureHeapAllocationDelays != CONTROLFILE_DEFAULT_VALUE)
         MeasureHeapAllocationDelays = _Other.MeasureHeapAllocationDelays;

      if (_Other.UserClassPath != null && _Other.UserClassPath.length() > 0)
         UserClassPath = _Other.UserClassPath;

      if (_Other.CtgDelayPlugin != null && _Other.CtgDelayPlugin.length() > 0)
         CtgDelayPlugin = _Other.CtgDelayPlugin;

      if (_Other.ToStringIsSafeToUse != CONTROLFILE_DEFAULT_VALUE)
         ToStringIsSafeToUse = _Other.ToStringIsSafeToUse;


      // Now walk through the class definitions in the other object and
      // merge them with definitions in this one.  The class mask with
      // entries in the other one that aren't in this one
      // will just be added to this one.
      Iterator OtherClassIterator = _Other.values().iterator();
      while (OtherClassIterator.hasNext())
      {
         ClassToInstrumentImpl NextOtherClassMask = (ClassToInstrumentImpl) OtherClassIterator.next();
         // Class masks are matched by sorting name. A match is merged into the existing entry.
         // Otherwise the other file's entry is re-pointed at this file before being added, so it
         // refers to the merged settings.
         ClassToInstrumentImpl SameClassMaskInThisOne
            = (ClassToInstrumentImpl) get(NextOtherClassMask.getNameForSorting());
         if (SameClassMaskInThisOne != null)
            SameClassMaskInThisOne.merge(NextOtherClassMask);
         else
         {
            NextOtherClassMask.setParsedControlFile(this);
            put(NextOtherClassMask);
         }
      }


      // Add the class type definitions in the other file to this one.
      ListIterator OtherClassDefIter = _Other.ClassTypeDefs.listIterator();
      while (OtherClassDefIter.hasNext())
         ClassTypeDefs.add((ClassTypeDef)OtherClassDefIter.next());


      // Walk through the UserWorkloads in the other file and
      // add them to this file.  Note that if the files have an 
      // entry with the same name, they will both still be added.
      ListIterator OtherUserWorkloadsIter = _Other.UserWorkloads.listIterator();
      while (OtherUserWorkloadsIter.hasNext())
         UserWorkloads.add((UserWorkload)OtherUserWorkloadsIter.next());

      // Walk through the User Delays in the other file and add to this one.
      ListIterator OtherUserDelaysIter = _Other.UserDelays.listIterator();
      while (OtherUserDelaysIter.hasNext())
         UserDelays.add((UserDelay)OtherUserDelaysIter.next());

      // Keeps the file that was just merged in, so getMergedParsedControlFile() can return it. Its
      // own fields are not changed by the merge.
      mergedParsedControlFile = _Other;
   }

   /**
    * Formats the error message to be appended to an error.
    */
   private static String formatParseErrorMessage(IOException _Ex)
   {
      // A ParseException's text is kept whole because it carries the XML location. Other
      // exceptions lose everything up to and including the first colon. For example,
      // "java.io.FileNotFoundException: a.xml (No such file)" becomes " a.xml (No such file)",
      // keeping the leading space. A message with no colon is unchanged.
      if (_Ex instanceof ParseException)
         return _Ex.toString();
      else
      {
         // Drop everything up to and including the first colon.
         StringBuffer StringToModify = new StringBuffer(_Ex.toString());
         for (int i = 0; i < StringToModify.length(); i++)
         {
            if (StringToModify.charAt(i) == ':')
            {
               StringToModify.replace(0, i + 1, "");
               break;
            }
         }
         return StringToModify.toString();
      }
   }


   /**
    * Returns the maximum number of HTTP sessions, 0 if not specified.
    *
    * @return MaxSessions
    */
   public int getMaxSessions()
   {

      if (MaxSessions != CONTROLFILE_DEFAULT_VALUE)
      {
         return MaxSessions;
      }
      // 0 is returned when the file sets no session limit.
      return 0;
   }


   /**
    * @return the InternalTraceSize
    */
   public int internalTraceSize()
   {
      // 0 is returned when the file sets no trace size.
      if (InternalTraceSize != CONTROLFILE_DEFAULT_VALUE)
         return InternalTraceSize;
      else
         return 0;
   }


   /**
    * @return whether or not the internal trace table should be dumped
    *         when an error occurs.
    */
   public boolean getDumpInternalTraceOnError()
   {
      // Only exactly 1 counts as true; unspecified (-1) is false.
      return (DumpInternalTraceOnError == CONTROLFILE_TRUE_VALUE);
   }


   /**
    * @return true if the JVMPI should be used to perform heap analysis.
    */
   public boolean useJVMPIForHeapAnalysis()
   {
      // Only exactly 1 counts as true; unspecified (-1) is false.
      return (UseJVMPIForHeapAnalysis == CONTROLFILE_TRUE_VALUE);
   }


   /**
    * @return the optional profiler parameters.
    */
   public String getProfilerParms()
   {
      return ProfilerParms;
   }


   /**
    * @return if overall heap analysis is enabled for any classes.
    */
   public boolean isHeapAnalysisEnabled()
   {
      // Enabled if either file-level mask set is non-empty, or if any class tag enables heap
      // analysis for some class.
      if (SystemHeapAnalysisClassMaskSet != null &&
          SystemHeapAnalysisClassMaskSet.size() > 0)
         return true;

      if (UserHeapAnalysisClassMaskSet != null &&
          UserHeapAnalysisClassMaskSet.size() > 0)
         return true;


      Iterator ClassTagIterator = this.values().iterator();
      while (ClassTagIterator.hasNext())
      {
         ClassToInstrument NextClassTag =
            (ClassToInstrument) ClassTagIterator.next();

         if (NextClassTag.isHeapAnalysisEnabledForAnyClass())
            return true;
      }

      return false;
   }


   /**
    * @return whether heap analysis is enabled for any
    *   classes being instantiated by the specified
    *   class, defined by the name and class loader associated
    *   with the calling class. 
    */
   public boolean isHeapAnalysisEnabledForAnyClass
                       (String _InstantiatingClassName,
                        ClassLoader _InstantiatingClassLoader)
   {
      int ClassType = 1;
      if (isSystemClass(_InstantiatingClassName, _InstantiatingClassLoader))
         ClassType = 2;

      return isHeapAnalysisEnabledForAnyClass(ClassType);
   }

   
   /**
    * @return whether heap analysis is enabled for any classes
    *    for a specific system (2) or user (1) class type.
    */
   public boolean isHeapAnalysisEnabledForAnyClass(int _ClassType)
   {
      boolean bReturn = false;

      // Type codes other than 1 or 2 give false.
      if (_ClassType == 2)
      {
         if (SystemHeapAnalysisClassMaskSet != null &&
             SystemHeapAnalysisClassMaskSet.size() > 0)
            bReturn = true;
      }
      else if (_ClassType == 1)
      {
         if (UserHeapAnalysisClassMaskSet != null &&
             UserHeapAnalysisClassMaskSet.size() > 0)
            bReturn = true;
      }

      return bReturn;
   }

                                                                                        
   /**
    * @return whether heap analysis is enabled for the named
    *    class, knowing that the specified class is instantiating it.
    */
   public boolean isHeapAnalysisEnabledForClass
                       (String _ClassNameBeingAllocated,
                        String _InstantiatingClassName,
                        ClassLoader _InstantiatingClassLoader)
   {
      int ClassType = 1;
      if (isSystemClass(_InstantiatingClassName, _InstantiatingClassLoader))
         ClassType = 2;

      return isHeapAnalysisEnabledForClass(_ClassNameBeingAllocated,
                                           ClassType);
   }

   /**
    * @return whether heap analysis is enabled for the named
    *         class of the appropriate type (system or user)
    */
   public boolean isHeapAnalysisEnabledForClass(String _ClassName,
                                                int _ClassType)
   {
      // Type codes other than 1 or 2 give false.
      if (_ClassType == 2)
         return SystemHeapAnalysisClassMaskSet != null &&
                SystemHeapAnalysisClassMaskSet.findMatchingMask(_ClassName, false);
     else if (_ClassType == 1)
         return UserHeapAnalysisClassMaskSet != null &&
                UserHeapAnalysisClassMaskSet.findMatchingMask(_ClassName, false);
      else
         return false;
   }

   /**
    * A class is a system class unless its class loader is known and
    * the class loader's class is not in the system class loader masks.
    *
    * @return boolean indicating whether the specified class is a system
    *         class or not.
    */
   public boolean isSystemClass(String _ClassName,  ClassLoader _ClassLoader)
   {
      // A null loader, or no system loader masks configured, counts as a system class. Otherwise
      // the class counts as a system class only when its loader's class name matches one of the
      // masks.
      if (_ClassLoader == null || SystemClassLoadersClassMasks == null)
         return true;
      else
         return SystemClassLoadersClassMasks.isIn(_ClassLoader.getClass().getName());
   }


   /**
    * Utility method for writing the contents of a file to various logs.
    */
   private static void writeFileContentsToLog(int _WhichLog, 
                                              String _FileName,
                                              String _FileContents)
   {
      LogMessageWriter TheWriter = LogMessageWriter.getLogMessageWriter();

      // Any other log option writes nothing.
      if (_WhichLog == ParsedControlFile.CONTROLFILE_DUMP_CONTENTS_TO_JAVA_LOG)
      {
         // Write the contents to Java System.out
         TheWriter.writeMessage(68, new String[] { _FileName } );
         System.out.println(_FileContents);
      }

      else if (_WhichLog == ParsedControlFile.CONTROLFILE_DUMP_CONTENTS_TO_WLA_LOG)
      {
         // Write the contents to the KWE log file.
         Logger TheLogger = JavaLogger.getLogger(true);
         TheLogger.writeToLog("Contents of " + _FileName + " follows:");
         TheLogger.writeToLog("\n" + _FileContents);
      }
   }

   /**
    * @return a more complete parsed control file that's
    *   the result of merging the original parsed control file
    *   with a second one.  Null will be returned if a merged
    *   one is not available.
    */
   public ParsedControlFile getMergedParsedControlFile()
   {
      return mergedParsedControlFile;
   }


   /**
    * @return the ParsedControlFile instance as a byte array containing
    *         a serialized version of this object.
    */
   public byte[] getSerializedByteArray()
   {
      byte[] Return = null;

      ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
      try
      {
         ObjectOutputStream ObjectStream =
            new ObjectOutputStream(new BufferedOutputStream(ByteStream));
         // Serializes the whole instance, including the merged file it refers to. The static
         // main-file reference and the error flag are not serialized.
         ObjectStream.writeObject(this);
         ObjectStream.flush();
         // Closing flushes the BufferedOutputStream. toByteArray() must come after it or the
         // buffered tail of the object would be missing.
         ObjectStream.close();

         Return = ByteStream.toByteArray();
      }
      catch (IOException _Ex)
      {
         _Ex.printStackTrace();
      }
      // Null when serialization fails. The stack trace is printed, not rethrown.
      return Return;
   }


   /**
    * Utility method for creating a parsed control file from a byte array
    * containing the contents of a parsed control file.
    */
   public static ParsedControlFile createFromByteArray(byte[] _SerializedParsedControlFile)
   {
      ParsedControlFile Return = null;

      try
      {
         ByteArrayInputStream InStream = new ByteArrayInputStream(_SerializedParsedControlFile);

         ObjectInputStream ObjInStream =
            new ObjectInputStream(new BufferedInputStream(InStream));

         // Any failure, including a null or truncated array or a wrong class, yields null after
         // the stack trace is printed.
         Return = (ParsedControlFile)ObjInStream.readObject();
      }
      catch (Exception _Ex)
      {
         _Ex.printStackTrace();
      }
      return Return;
   }

   /**
    * Writes an XML representation of this control file to the specified
    * output stream.
    */
   public void writeXML(OutputStream _out)
   {
      PrintWriter MyPrintWriter = new PrintWriter(_out);
      MyPrintWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      MyPrintWriter.println("  <KWEINSTR Version=\"110\"");

      if (CandleRoot != null)
         MyPrintWriter.println("            CandleRoot=\"" + CandleRoot + "\"");
      if (MaxClasses != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            MaxClasses=\"" + MaxClasses + "\"");
      if (CollectorPort != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            CollectorSessionPort=\"" + CollectorPort + "\"");

      if (SysClassInstrumentType != CONTROLFILE_DEFAULT_VALUE)
      {
         // Every value other than DIRECT, including USE_DEFAULT (3), is written as "Indirect".
         String sSysClassInstrumentType = "Indirect";
         if (SysClassInstrumentType == SYSTEM_CLASS_INSTRUMENT_TYPE_DIRECT)
         sSysClassInstrumentType = "Direct";
         MyPrintWriter.println("            SysInstr=\""  + sSysClassInstrumentType + "\"");
      }
      if (LogFileName != null)
         MyPrintWriter.println("            LogFileName=\"" + LogFileName + "\"");
      if (ProfilerParms != null)
         MyPrintWriter.println("            ProfilerParms=\"" + ProfilerParms + "\"");
      // convertTrueFalseValue would turn -1 into "true", so each flag is written only after the
      // default check.
      if (collectingCPUTime != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            CollectCPUTime=\"" + convertTrueFalseValue(collectingCPUTime) + "\"");
      if (loggingEnabled != CONTROLFILE_DEFAULT_VALUE)
      {
         String sTraceType =
            com.rallanix.kwe.workanalysis.JavaLogger.createExternalTraceType(loggingEnabled);
         MyPrintWriter.println("            TraceActive=\""  + sTraceType + "\"");
      }
      if (ShowInternalWorkloads != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            ShowInternalWorkloads=\"" + convertTrueFalseValue(ShowInternalWorkloads) + "\"");

      if (InstrumentAllCalls != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            InstrAllCalls=\"" + convertTrueFalseValue(InstrumentAllCalls) + "\"");

      if (UseJVMPIForHeapAnalysis != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            UseJVMPIForHeapAnalysis=\"" + convertTrueFalseValue(UseJVMPIForHeapAnalysis) + "\"");

      if (InternalTraceSize != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            InternalTraceSize=\"" + InternalTraceSize + "\"");

      if (DumpInternalTraceOnError != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            DumpInternalTraceOnError=\"" + convertTrueFalseValue(DumpInternalTraceOnError) + "\"");

      if (ShowMethodArguments != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            ShowMethodArguments=\"" + convertTrueFalseValue(ShowMethodArguments) + "\"");

      if (MaxHeapAnalysisCollectionClasses != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            NumHeapAnalysisClasses=\"" + MaxHeapAnalysisCollectionClasses + "\"");

      if (MaxSessions != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            MaxHTTPSessions=\"" + MaxSessions + "\"");

      if (AppTraceListenPort != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            AppTraceListenPort=\"" + AppTraceListenPort + "\"");

      if (DefineClassActivationVariable != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            DefineClassActivationVariable=\"" + convertTrueFalseValue(DefineClassActivationVariable) + "\"");

      if (ToStringIsSafeToUse != CONTROLFILE_DEFAULT_VALUE)
         MyPrintWriter.println("            ToStringIsSafeToUse=\"" + convertTrueFalseValue(ToStringIsSafeToUse) + "\"");

      if (DumpXMLContents != CONTROLFILE_DEFAULT_VALUE)
      {
         // Values other than JAVA_LOG (1) and WLA_LOG (2) are written as "No".
         String sDumpXMLContents = "No";
         if (DumpXMLContents == CONTROLFILE_DUMP_CONTENTS_TO_JAVA_LOG)
            sDumpXMLContents = "Java";
         else if (DumpXMLContents == CONTROLFILE_DUMP_CONTENTS_TO_WLA_LOG)
            sDumpXMLContents = "Log";
         MyPrintWriter.println("            WriteConfigFile=\"" + sDumpXMLContents + "\"");
      }

      if (SystemClassLoadersClassMasks != null)
         MyPrintWriter.println("            SystemClassLoaderClasses=\"" + SystemClassLoadersClassMasks.toString() + "\"");


      if (SystemHeapAnalysisClassMaskSet != null)
         MyPrintWriter.println("            HeapAnalysisSystemClasses=\"" + 
                               SystemHeapAnalysisClassMaskSet.getStringForList() + "\"");

      if (UserHeapAnalysisClassMaskSet != null)
         MyPrintWriter.println("            HeapAnalysisUserClasses=\"" + 
                               UserHeapAnalysisClassMaskSet.getStringForList() + "\"");

      MyPrintWriter.println("  >");
      // Flushed before the class, type and workload tags are written. Those write to _out
      // directly, not through this buffered writer, so the opening tag must reach the stream
      // first.
      MyPrintWriter.flush();

      // Now write the XML for the class definitions.
      Iterator ClassMasksIter = this.values().iterator();
      while (ClassMasksIter.hasNext())
      {
         ClassToInstrumentImpl NextClass = (ClassToInstrumentImpl) ClassMasksIter.next();
         NextClass.writeXMLTag(_out);
      }


      // Write the XML for the class type definitions
      if (ClassTypeDefs != null)
      {
         Iterator ClassTypeDefsIter = ClassTypeDefs.listIterator();
         while (ClassTypeDefsIter.hasNext())
         {
            ClassTypeDef NextClassTypeDef = (ClassTypeDef) ClassTypeDefsIter.next();
            NextClassTypeDef.writeXMLTag(_out);
         }
      }


      // Write the XML for the UserWorkloads
      if (UserWorkloads != null)
      {
         Iterator UserWorkloadsIter = UserWorkloads.listIterator();
         while (UserWorkloadsIter.hasNext())
         {
            UserWorkload NextUserWorkload = (UserWorkload) UserWorkloadsIter.next();
            NextUserWorkload.writeXMLTag(_out);
         }
      }

      MyPrintWriter.println("  </KWEINSTR >");
      MyPrintWriter.flush();
   }


   /**
    * @return Utility method for converting an integer value to a
    *         string containing either true or false.  0 = false;
    *         anything else is true.
    */
   protected static String convertTrueFalseValue(int _Value)
   {
      String sValue = "true";
      // Only 0 maps to "false"; 1, -1 and any other value give "true".
      if (_Value == 0)
         sValue = "false";
      return sValue;
   }


   /**
    * @return a string containing a list of the objects
    *         in the list separated by the specified delimiter
    */
   protected static String getStringForList(List _List, char _Delim)
   {
      StringBuffer ReturnString = new StringBuffer();
      Iterator Iter = _List.iterator();
      while (Iter.hasNext())
      {
         Object NextObjectInList = Iter.next();
         // The delimiter goes only between items, so [a, b, c] with ',' gives "a,b,c" and an empty
         // list gives "". Because the test uses the length built so far, an empty first item also
         // suppresses the next delimiter: ["", b] gives "b".
         if (ReturnString.length() > 0)
            ReturnString.append(_Delim);
         ReturnString.append(NextObjectInList.toString());
      }

      return ReturnString.toString();
   }

   /**
    * Returns the user classpath if one has been specified in the KWEINSTR tag.
    *
    * @return user classpath
    */
   public String getUserClassPath()
   {
      return UserClassPath;
   }
   
   /**
    * @return the plugin to be used for obtaining delays for ctg plugin.
    */
   public String getCtgDelayPlugin()
   {
      return CtgDelayPlugin;
   }
}
