/*
 * Gives each status a fixed int name. RC_OK is 0 and the rest run without gaps or repeats from 1
 * to 132, so each value identifies exactly one constant. Codes on one topic share a name prefix
 * but are not always contiguous; socket codes, for example, are spread across several runs.
 */
package com.rallanix.kwe.workanalysis;

/**
 * Interface fields are implicitly public static final, and each is a compile-time constant, so the
 * compiler copies its value into every class that uses it. Renumbering an existing code therefore
 * needs every user recompiled. To keep values unique, a new code takes the next unused number
 * rather than reusing one.
 */
public interface ReturnCodes {

	/*
	* You should not define your own return codes -- at least locally -- rather
	* look at the contents of this interface and use appropriate codes from here.
	*/

	public static final int RC_OK = 0;
	/**
	 * Nonzero values start here, so a check for success compares against RC_OK (0).
	 */
	public static final int RC_Rogue_Wave_Storage_Failure = 1;
	public static final int RC_Program_Exception_Shutdown = 2;
	public static final int RC_No_Storage_Available = 3;
	public static final int RC_Too_Many_Locks_Acquired = 4;
	public static final int RC_Exception_Caught = 5;
	public static final int RC_Deadlock_Condition_Averted = 6;
	public static final int RC_Cant_Find_Application_Server = 7;
	public static final int RC_Nothing_From_TakeSample = 8;
	public static final int RC_Cant_Find_Resource = 9;
	public static final int RC_Network_Subsystem_Down = 10;
	/**
	 * Names containing Socket appear at 11 to 18, 22, 24, 29, 30, 33 and 108. A range test such as
	 * 11 to 18 would not cover them all.
	 */
	public static final int RC_Socket_Not_Connected = 11;
	public static final int RC_Socket_Shutdown = 12;
	public static final int RC_Virtual_Circuit_Terminated = 13;
	public static final int RC_Virtual_Circuit_Reset = 14;
	public static final int RC_Unknown_Socket_Error = 15;
	public static final int RC_Socket_Connection_Terminated = 16;
	public static final int RC_Socket_Timeout = 17;
	public static final int RC_Socket_Bad_Response = 18;
	public static final int RC_Invalid_DataType_Received = 19;
	public static final int RC_Profiling_Already_Active = 20;
	public static final int RC_Requested_Profiling_Not_Active = 21;
	public static final int RC_Permission_To_Create_Socket_Denied = 22;
	public static final int RC_Descriptor_Table_Full = 23;
	public static final int RC_Insufficient_Memory_For_Socket = 24;
	public static final int RC_Insufficient_Streams_Available = 25;
	public static final int RC_Unsupported_Protocol = 26;
	public static final int RC_Interrupted_By_Signal = 27;
	public static final int RC_Message_Too_Long = 28;
	public static final int RC_Socket_IO_Error = 29;
	public static final int RC_Socket_Request_Timeout = 30;
	/**
	 * RC_Exception_Caught (5), this fatal code (31), the recoverable code (61) and the ProfErr
	 * exception code (73) are separate values, so matching one does not match the others.
	 */
	public static final int RC_Fatal_Java_Exception_Occurred = 31;
	public static final int RC_PushLocalFrame_Error = 32;
	public static final int RC_Socket_Is_Closed = 33;
	public static final int RC_EPMClient_Not_Available = 34;
	public static final int RC_AppServer_Excluded_From_Monitoring = 35;
	public static final int RC_Register_Subnode_Failure = 36;
	public static final int RC_Invalid_JVMStart_Command = 37;
	public static final int RC_JVMStart_Bad_AppServer_Name = 38;
	public static final int RC_Start_AppServer_Bad_Name = 39;
	public static final int RC_Stop_AppServer_Bad_Name = 40;
	public static final int RC_AppServer_Not_Running = 41;
	public static final int RC_Unable_To_Open_File = 42;
	public static final int RC_Unable_To_Start_Process = 43;
	public static final int RC_Pipe_Failed = 44;
	public static final int RC_KRA_Framework_Error = 45;
	public static final int RC_Config_Parms_Missing = 46;
	public static final int RC_Not_Authorized = 47;
	public static final int RC_Cant_Find_WAS_Path = 48;
	public static final int RC_Cant_Locate_CreateJavaVM_Function = 49;
	public static final int RC_Cant_Find_Java_Shared_Library = 50;
	public static final int RC_Cant_Locate_EPMClient_Class = 51;
	public static final int RC_Invalid_Command = 52;
	public static final int RC_AppServer_Not_Stopped = 53;
	public static final int RC_Profiler_Not_Supported_On_This_Platform = 54;
	public static final int RC_Profiler_Library_Not_Installed = 55;
	public static final int RC_Conflicting_AppServer_Initialization_Parms = 56;
	public static final int RC_AppServer_Initialization_Parms_Already_Setup = 57;
	public static final int RC_Invalid_Profiler_Collection_Type = 58;
	public static final int RC_Cant_Find_String_Class = 59;
	public static final int RC_Cant_Build_String_Array = 60;
	public static final int RC_Recoverable_Java_Exception_Occurred = 61;
	/**
	 * SETIL codes are 62 to 64, plus 114 further down.
	 */
	public static final int RC_SETIL_Incorrect_Num_Parms = 62;
	public static final int RC_SETIL_Invalid_Instrumentation_Level = 63;
	public static final int RC_SETIL_ILType_Invalid = 64;
	/**
	 * The ProfErr prefix covers 65 to 70 and 73 to 75. KillThread codes 71 and 72 sit between
	 * those runs, with a third at 76.
	 */
	public static final int RC_ProfErr_Stop_DueTo_Class_Load = 65;
	public static final int RC_ProfErr_Cant_Locate_Background_Env = 66;
	public static final int RC_ProfErr_Cant_Find_System_Class = 67;
	public static final int RC_ProfErr_Cant_Find_GetProperties_Method = 68;
	public static final int RC_ProfErr_Cant_Get_Java_Property = 69;
	public static final int RC_ProfErr_Compiler_Property_Not_None = 70;
	public static final int RC_KillThread_Another_Thread_Kill_Pending = 71;
	public static final int RC_KillThread_ThreadId_Not_Found = 72;
	public static final int RC_ProfErr_Java_Exception_Occurred = 73;
	public static final int RC_ProfErr_Cant_Find_Thread_Class = 74;
	public static final int RC_ProfErr_Cant_Find_Stop_Method = 75;
	public static final int RC_KillThread_ThreadId_Missing = 76;
	public static final int RC_Cant_Copy_Properties_File = 77;
	public static final int RC_Cant_Open_Input_Prop_File = 78;
	public static final int RC_Cant_Open_Output_Prop_File = 79;
	public static final int RC_Unexpected_WSCP_Output = 80;
	public static final int RC_End_Of_File = 81;
	public static final int RC_Profiler_Cant_Run_On_This_Java = 82;
	public static final int RC_Java_AttachCurrentThread_Failed = 83;
	/**
	 * The value is wrapped onto the next line only for length; it is 84, continuing the sequence.
	 */
	public static final int RC_Java_Process_Asynchronous_Handler_Not_Available =
		84;
	public static final int RC_Unable_To_Start_Logstream = 85;
	public static final int RC_Unable_To_Get_Logstream_Data = 86;
	public static final int RC_Unable_To_Start_Master_Console = 87;
	public static final int RC_Unable_To_Start_SMF_Collection = 88;
	public static final int RC_Cant_Find_Globals_Class = 89;
	public static final int RC_Cant_Find_Instrumenter_Class = 90;
	public static final int RC_Cant_Find_Logger_Class = 91;
	public static final int RC_Cant_Register_Native_Functions = 92;
	public static final int RC_Cant_Find_MaskList_Class = 93;
	public static final int RC_Cant_Find_Chooser_Class = 94;
	public static final int RC_Workload_Analysis_Not_Active = 95;
	public static final int RC_AppTrace_Not_Active = 96;
	/**
	 * Invalid-command codes are 97 to 101, continuing at 109, 115 and 127 to 129, with 37 and 52
	 * earlier. Each command has its own value, so a newly validated command needs a new number.
	 */
	public static final int RC_Invalid_CollectWorkload_Command = 97;
	public static final int RC_Invalid_StartAppTrace_Command = 98;
	public static final int RC_Invalid_StopAppTrace_Command = 99;
	public static final int RC_Invalid_DeleteAppTrace_Command = 100;
	public static final int RC_Invalid_SetExceptionWorkload_Command = 101;
	public static final int RC_FailedToGetTraceID = 102;
	public static final int RC_AppTraceAlreadActive = 103;
	public static final int RC_ProfilerBuildLevelIncompatibleWithAgent = 104;
	public static final int RC_WorkAnalysisBuildLevelIncompatibleWithAgent =
		105;
	public static final int RC_AppTrace_IOException = 106;
	public static final int RC_AppTrace_Failed_Getting_Summary = 107;
	public static final int RC_Socket_Connection_Reset_By_Peer = 108;
	public static final int RC_Invalid_SetupProfiler_Command = 109;
	public static final int RC_Profiler_Not_Active = 110;
	public static final int RC_Profiler_Some_Collection_Not_Supported = 111;
	public static final int RC_Bad_Start_Trace_Mask = 112;
	public static final int RC_Invalid_Agent_XML_File = 113;
	public static final int RC_SETIL_Wrong_WAS_Resource = 114;
	/**
	 * GCCollect codes form the block 115 to 120; RC_Invalid_GC_Collect_Parm (123) sits apart from
	 * it.
	 */
	public static final int RC_Invalid_GCCollect_Command = 115;
	public static final int RC_GCCollect_LogFile_Not_Specified = 116;
	public static final int RC_GCCollect_Unable_To_Open_LogFile = 117;
	public static final int RC_GCCollect_Unable_To_Capture = 118;
	public static final int RC_GCCollect_Native_Library_Not_Available = 119;
	public static final int RC_GCCollect_Unexpected_Exception = 120;
	public static final int RC_Class_Not_Found = 121;
	public static final int RC_Prof_Invalid_Profiler_Parm = 122;
	public static final int RC_Invalid_GC_Collect_Parm = 123;
	/**
	 * The prefix is WASConfig here but WASCONFIG at 125 and 126, so a search by prefix must ignore
	 * case to find all three.
	 */
	public static final int RC_WASConfig_Setup_DMGR_Offline = 124;
	public static final int RC_WASCONFIG_Setup_Cannot_Modify_Master_Repository =
		125;
	public static final int RC_WASCONFIG_Setup_Conflict_Modification = 126;
	public static final int RC_Invalid_CollectHeapData_Command = 127;
	public static final int RC_Invalid_SetInFlightThreshold_Command = 128;
	public static final int RC_Invalid_SetCapturePercent_Command = 129;
	public static final int RC_AppServer_Cannot_Modify_Existing_JVM_Configuration= 130;
	public static final int RC_AppServer_Unsupported_WAS_Version = 131;
	/**
	 * This is the highest value in use, so the next new code would be 133.
	 */
	public static final int RC_Incompatible_Agent = 132;
}
