/*
 * Supplies the text, type and prefix of a log message from its number by reading the
 * MessagesResourceBundle table. That table keys each entry by the decimal string of the number,
 * and each entry begins with a one-character type. getMessageText and getMessageType split the
 * same entry, and getMessagePrefix joins the number and that type into a fixed-width identifier.
 * The integer constants name the numbers that callers pass in, and each one must equal the
 * position of its entry in the bundle's array.
 */
package com.rallanix.kwe.workanalysis;

import java.util.ResourceBundle;

public class Messages implements LogMessageWriter.MessageSource {
   /**
    * Loaded with the default locale for each instance. A number that has no entry makes getString
    * throw MissingResourceException rather than return null.
    */
   private ResourceBundle resourceBundle = ResourceBundle.getBundle("com.rallanix.kwe.workanalysis.MessagesResourceBundle");
   /**
    * Each constant's value is the 1-based position of its text in MessagesResourceBundle, so 1
    * selects the first entry. Numbers 24, 41, 50 and 64 have no constant. The bundle keeps
    * placeholder entries at those numbers so that later positions stay aligned.
    */
   public  final static int AGENTCONNECTION_CANT_LOAD_NATIVE = 1;
   public  final static int ENABLER_BEING_INITIALIZED = 2;
   public  final static int WLA_BUILD_INCOMPATIBLE_WITH_ENABLER = 3;
   public  final static int JAVAROOT_SET_TWICE = 4;
   public  final static int JAVAROOT_DIRECTORY_MISSING = 5;
   public  final static int JARFILE_SET_TWICE = 6;
   public  final static int JARFILE_DIRECTORY_MISSING = 7;
   public  final static int CLASSLOADER_SET_TWICE = 8;
   public  final static int CLASSLOADER_DIRECTORY_MISSING = 9;
   public  final static int OUTFILE_SET_TWICE = 10;
   public  final static int OUTFILE_DIRECTORY_MISSING = 11;
   public  final static int REPLACE_SET_TWICE = 12;
   public  final static int REPLACE_DIRECTORY_MISSING = 13;
   public  final static int UNRECOGNIZED_OPTION = 14;
   public  final static int JAVAROOT_PARAMETER_MISSING = 15;
   public  final static int OUTFILE_PARAMETER_MISSING = 16;
   public  final static int REPLACE_PARAMETER_MISSING = 17;
   public  final static int ZIP_EXCEPTION = 18;
   public  final static int WASETUP_EXCEPTION = 19;
   public  final static int CLASS_LOADER_HOOK_IS_ACTIVE = 20;
   public  final static int MESSAGES_DISCARDED = 21;
   public  final static int WLA_INITIALIZED = 22;
   public  final static int COLLECTOR_BEING_ACTIVATED = 23;
   public  final static int INSTRUMENT_CLASS_EXCEPTION = 25;
   public  final static int DETAILED_LOGGING_ENABLED = 26;
   public  final static int DETAILED_LOGGING_DISABLED = 27;
   public  final static int CANT_FIND_CONTROL_FILE = 28;
   public  final static int ERROR_PARSING_USER_CONTROL_FILE = 29;
   public  final static int USER_PARSE_ERROR_DETAIL = 30;
   public  final static int USER_CONFIG_FILE_DOESNT_EXIST = 31;
   public  final static int ERROR_PARSING_CONTROL_FILE = 32;
   public  final static int SYSTEM_PARSE_ERROR_DETAIL = 33;
   public  final static int IDENTIFY_CONTROL_FILE = 34;
   public  final static int CONTROL_FILE_HAS_BEEN_PARSED = 35;
   public  final static int CLASS_DEFINITION_IGNORED = 36;
   public  final static int CLASSTYPEDEF_DEFINITION_IGNORED = 37;
   public  final static int JAVA_INCOMPATIBLE_WITH_NATIVE = 38;
   public  final static int NATIVE_INCOMPATIBLE_WITH_JAVA = 39;
   public  final static int ERROR_VERIFYING_NATIVE_LIBRARY = 40;
   public  final static int INIT_FAILURE_DUE_TO_PARSE_ERROR = 42;
   public  final static int INIT_FAILURE_DUE_TO_EXCEPTION = 43;
   public  final static int EXCEPTION_OPENING_FILE = 44;
   public  final static int WORKLOAD_ENABLER_COMPLETED_INITIALIZATION = 45;
   public  final static int EXCEPTION_CAUGHT_INITIALIZING_ENABLER = 46;
   public  final static int EXCEPTION_IN_DATA_GATHERER = 47;
   public  final static int EXCEPTION_HANDLING_POLL = 48;
   public  final static int NATIVE_LIBRARY_NOT_AVAILABLE = 49;
   public  final static int CANT_LOCATE_AGENT_PARMS_PROPERTY = 51;
   public  final static int CANT_LOCATE_AGENT_CONTROL_FILE = 52;
   public  final static int IOEXCEPTION_PARSING_AGENT_CONTROL_FILE = 53;
   public  final static int ATTEMPTING_TO_CONNECT_TO_AGENT = 54;
   public  final static int CANT_OBTAIN_CURRENT_WORKING_DIRECTORY = 55;
   public  final static int CANT_WRITE_TO_CONSOLE = 56;
   public  final static int OUTPUTFILEVERSION_SET_TWICE = 57;
   public  final static int CONNECTED_TO_AGENT = 58;
   public  final static int DISCONNECTED_FROM_AGENT = 59;
   public  final static int BACKGROUND_PROCESSING_CAUGHT_EXCEPTION = 60;
   public  final static int THREADINSTR_SET_TWICE = 61;
   public  final static int CODE_LENGTH_TOO_BIG = 62;
   public  final static int BCEL_ERROR = 63;
   public  final static int CANT_INITIALIZE_PROFILER = 65;
   public  final static int PROFILER_INITIALIZED = 66;
   public  final static int DETAILED_LOG_OPENED = 67;
   public  final static int XML_CONTENTS_FOLLOW = 68;
   public  final static int APP_TRACE_ENTRIES_MISSING = 69;
   public  final static int CURRENT_APP_TRACE_ENTRY = 70;
   public  final static int CANT_WRITE_APP_TRACE_ENTRY = 71;
   public  final static int MAX_CLASSES_INSTRUMENTED = 72;
   public  final static int WORKLOAD_DEFINITION_IGNORED = 73;
   public  final static int WORKLOAD_CLASS_DUPLICATE_METHODS = 74;
   public  final static int WORKLOAD_CLASS_BAD = 75;
   public  final static int WORKLOAD_CLASS_DEFINITION_IGNORED = 76;
   public  final static int KWEPROF_IS_LOADED = 77;
   public  final static int KWEPROF_WAS_NOT_LOADED = 78;
   public  final static int KWEPROF_NOT_ACCESSIBLE = 79;
   public  final static int KWEPROF_IS_MISSING = 80;
   public  final static int KWEPROF_BOOT_LIBRARY_PATH = 81;
   public  final static int KWEPROF_NOT_FOUND = 82;
   public  final static int DELAY_DEFINITION_IGNORED = 83;
   public  final static int DELAY_CLASS_DUPLICATE_METHODS = 84;
   public  final static int DELAY_CLASS_BAD = 85;
   public  final static int DELAY_CLASS_DEFINITION_IGNORED = 86;
   public  final static int SETTING_USER_CLASS_PATH = 87;
   public  final static int UNABLE_TO_CAPTURE_MVS_LOG_MESSAGES = 88;
   public  final static int INCOMPATIBLE_AGENT_BUILD_LEVEL_DETECTED = 89;
   public  final static int ERROR_WRITING_LOG_FILE = 90;
   public  final static int APPSERVER_SHUTDOWN_DETECTED = 91;
   public  final static int BACKGROUND_THREAD_ENDED = 92;
   
   /**
    * Looks the number up as a decimal string key and drops the first character, which is the type.
    * So entry 14 yields "Unrecognized option: &1", with its insert marker still in place.
    */
   public String getMessageText(int _MessageNum) {
     String MessageText = resourceBundle.getString(Integer.toString(_MessageNum));
     return(MessageText.substring(1));
   }

   /**
    * Reads the same entry as getMessageText and returns only its first character, which in the
    * shipped table is always E, W or I.
    */
   public char getMessageType(int _MessageNum) {
     String MessageText = resourceBundle.getString(Integer.toString(_MessageNum));
     return(MessageText.charAt(0));
   }

   /**
    * Message texts mark inserts as this character followed by a digit, such as &1 and &2.
    * Replacing those markers is left to the code that uses this source.
    */
   public char getSubCharacter() {
     return('&');
   }

   /**
    * Builds KWEWA, then the number, then inserts zeros at index 5 until the buffer is eight
    * characters long, which pads the number to three digits; the type character ends the prefix.
    * For 1 this gives KWEWA001E, and for 92 it gives KWEWA092I. A number of four or more digits is
    * neither padded nor cut.
    */
   public String getMessagePrefix(int _MessageNum) {
     StringBuffer ReturnString = new StringBuffer();
     ReturnString.append("KWEWA");
     ReturnString.append(String.valueOf(_MessageNum));
     while (ReturnString.length() < 8) ReturnString.insert(5,'0');
     ReturnString.append(getMessageType(_MessageNum));
     return(ReturnString.toString());
   }
}
