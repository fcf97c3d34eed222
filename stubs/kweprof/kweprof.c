/*
 * Stand-in for the native profiler library kweprof (JNI).
 *
 * The real library was a JVM profiler agent, with z/OS parts for the console, the address space
 * and the GC message capture. This is a plain stand-in, not a profiler: it implements the native
 * methods that the collector declares so that the project's code runs on Linux. Where the
 * operating system has the answer it returns it (process id, command line, environment, working
 * directory, per-thread CPU time, the JVM heap figures). For profiler and z/OS things it returns
 * the value the Java callers treat as "none" or "not available": no profiler (InitProfiler gives
 * token 0), no profiler options, no address space, ASID, STCK or TCB, no internal trace.
 *
 * Built by the Maven build with gcc into target/native/libkweprof.so.
 */

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

extern char **environ;

/**
 * Build level of this library. It is the Java library's CurrentBuildLevel of the same build.
 */
#define NATIVE_LIBRARY_BUILD_LEVEL 1204078

/**
 * Lowest Java build level this library works with; the same minimum the Java side requires of
 * the native library (Globals.RequiredNativeLibraryMinBuildLevel).
 */
#define REQUIRED_JAVA_MIN_BUILD_LEVEL 1203318

/**
 * Return code for a request the profiler would handle: no profiler (as BackgroundThread answers).
 */
#define RC_NO_PROFILER 110

/**
 * InstrumentedStack.THREAD_STATE_RUNNING
 */
#define THREAD_STATE_RUNNING 1

static int LoadMarker;

/**
 * Makes a Java String from bytes in the platform encoding (new String(byte[])), so that command
 * lines, environment values and paths that are not modified UTF-8 still come through.
 */
static jstring newPlatformString(JNIEnv *env, const char *text, jsize length)
{
	jbyteArray Bytes;
	jclass StringClass;
	jmethodID Constructor;
	jstring Result;

	Bytes = (*env)->NewByteArray(env, length);
	if (Bytes == NULL)
		return NULL;
	(*env)->SetByteArrayRegion(env, Bytes, 0, length, (const jbyte *) text);
	StringClass = (*env)->FindClass(env, "java/lang/String");
	if (StringClass == NULL)
		return NULL;
	Constructor = (*env)->GetMethodID(env, StringClass, "<init>", "([B)V");
	if (Constructor == NULL)
		return NULL;
	Result = (jstring) (*env)->NewObject(env, StringClass, Constructor, Bytes);
	(*env)->DeleteLocalRef(env, Bytes);
	(*env)->DeleteLocalRef(env, StringClass);
	return Result;
}

/**
 * Calls a no-argument long method of java.lang.Runtime.getRuntime().
 */
static jlong callRuntime(JNIEnv *env, const char *method)
{
	jclass RuntimeClass;
	jmethodID GetRuntime;
	jmethodID Method;
	jobject TheRuntime;

	RuntimeClass = (*env)->FindClass(env, "java/lang/Runtime");
	if (RuntimeClass == NULL)
		return -1;
	GetRuntime = (*env)->GetStaticMethodID(env, RuntimeClass, "getRuntime", "()Ljava/lang/Runtime;");
	Method = (*env)->GetMethodID(env, RuntimeClass, method, "()J");
	if (GetRuntime == NULL || Method == NULL)
		return -1;
	TheRuntime = (*env)->CallStaticObjectMethod(env, RuntimeClass, GetRuntime);
	if (TheRuntime == NULL)
		return -1;
	return (*env)->CallLongMethod(env, TheRuntime, Method);
}

/* ---------------------------------------------------------------- Globals */

/**
 * The control file name given in the profiler options; no profiler options were given, so null,
 * and the Java code takes the control file property.
 */
JNIEXPORT jstring JNICALL Java_com_rallanix_kwe_workanalysis_Globals_getWorkloadConfigurationFileNameFromProfiler
	(JNIEnv *env, jclass cls)
{
	return NULL;
}

/**
 * There is no MVS console; the message has already gone to standard output.
 */
JNIEXPORT void JNICALL Java_com_rallanix_kwe_workanalysis_Globals_writeToMVSConsoleNative
	(JNIEnv *env, jclass cls, jstring message)
{
}

JNIEXPORT jint JNICALL Java_com_rallanix_kwe_workanalysis_Globals_getNativeLibraryBuildLevel
	(JNIEnv *env, jclass cls)
{
	return NATIVE_LIBRARY_BUILD_LEVEL;
}

/**
 * Accepts a Java build level at or above the minimum this library needs.
 */
JNIEXPORT jboolean JNICALL Java_com_rallanix_kwe_workanalysis_Globals_testJavaCompatibleBuildLevel
	(JNIEnv *env, jclass cls, jint buildLevel)
{
	return buildLevel >= REQUIRED_JAVA_MIN_BUILD_LEVEL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_rallanix_kwe_workanalysis_Globals_getCurrentWorkingDirectoryNative
	(JNIEnv *env, jclass cls)
{
	char *Directory = getcwd(NULL, 0);
	jstring Result;

	if (Directory == NULL)
		return NULL;
	Result = newPlatformString(env, Directory, (jsize) strlen(Directory));
	free(Directory);
	return Result;
}

/**
 * An address inside this loaded library, which tells one load from another in the log.
 */
JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_Globals_getNativeLibraryLoadToken
	(JNIEnv *env, jclass cls)
{
	return (jlong) (intptr_t) &LoadMarker;
}

/* ---------------------------------------------------------------- BackgroundThread */

/**
 * The platform startup parameters of the profiler; none were given.
 */
JNIEXPORT jstring JNICALL Java_com_rallanix_kwe_workanalysis_BackgroundThread_getStartParms
	(JNIEnv *env, jclass cls)
{
	return NULL;
}

/**
 * The process command line from /proc/self/cmdline, arguments separated by blanks.
 */
JNIEXPORT jstring JNICALL Java_com_rallanix_kwe_workanalysis_BackgroundThread_getCommandPromptParms
	(JNIEnv *env, jclass cls)
{
	FILE *CmdLine = fopen("/proc/self/cmdline", "rb");
	char *Buffer = NULL;
	size_t Length = 0;
	size_t Size = 0;
	size_t Read;
	size_t i;
	jstring Result;

	if (CmdLine == NULL)
		return NULL;
	do
	{
		if (Length == Size)
		{
			char *Larger = realloc(Buffer, Size + 4096);
			if (Larger == NULL)
				break;
			Buffer = Larger;
			Size += 4096;
		}
		Read = fread(Buffer + Length, 1, Size - Length, CmdLine);
		Length += Read;
	}
	while (Read > 0);
	fclose(CmdLine);
	if (Buffer == NULL)
		return NULL;
	while (Length > 0 && Buffer[Length - 1] == '\0')
		Length--;
	for (i = 0; i < Length; i++)
	{
		if (Buffer[i] == '\0')
			Buffer[i] = ' ';
	}
	Result = newPlatformString(env, Buffer, (jsize) Length);
	free(Buffer);
	return Result;
}

/**
 * There are no address spaces here; 0 as when the library is missing.
 */
JNIEXPORT jint JNICALL Java_com_rallanix_kwe_workanalysis_BackgroundThread_getCurrentASIDNative
	(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rallanix_kwe_workanalysis_BackgroundThread_getCurrentProcessIdNative
	(JNIEnv *env, jclass cls)
{
	return (jint) getpid();
}

JNIEXPORT jstring JNICALL Java_com_rallanix_kwe_workanalysis_BackgroundThread_getCurrentAddressSpaceName
	(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_rallanix_kwe_workanalysis_BackgroundThread_getCurrentAddressSpaceStartSTCKValue
	(JNIEnv *env, jclass cls)
{
	return NULL;
}

/* ---------------------------------------------------------------- Collector */

/**
 * There is no native internal trace; token 0.
 */
JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_Collector_initializeInternalTrace
	(JNIEnv *env, jclass cls, jint bufferSize, jint options)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_rallanix_kwe_workanalysis_Collector_writeToInternalTraceNative
	(JNIEnv *env, jclass cls, jlong token, jstring entry)
{
}

/**
 * The JVM's free heap bytes (Runtime.freeMemory).
 */
JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_Collector_getNumBytesFreeAtLastGC
	(JNIEnv *env, jobject collector)
{
	return callRuntime(env, "freeMemory");
}

/**
 * The JVM's total heap bytes (Runtime.totalMemory).
 */
JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_Collector_getTotalBytesAtLastGC
	(JNIEnv *env, jobject collector)
{
	return callRuntime(env, "totalMemory");
}

/**
 * GC CPU time used by the profiler; there is no profiler.
 */
JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_Collector_getProfGCCPU
	(JNIEnv *env, jobject collector)
{
	return 0;
}

/* ---------------------------------------------------------------- InstrumentedStack */

/**
 * A stack is made on its own thread. Its token is that thread's CPU-time clock id, so that the
 * poll thread can read the CPU time of another stack's thread. The id is never 0.
 */
JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_InstrumentedStack_registerWithProfilerNative
	(JNIEnv *env, jobject stack, jobject reference)
{
	clockid_t Clock;

	if (pthread_getcpuclockid(pthread_self(), &Clock) != 0)
		return 0;
	return (jlong) Clock;
}

/**
 * Only asked when a profiler is active; without one the thread is taken as running.
 */
JNIEXPORT jshort JNICALL Java_com_rallanix_kwe_workanalysis_InstrumentedStack_getStateNative
	(JNIEnv *env, jobject stack, jlong token)
{
	return THREAD_STATE_RUNNING;
}

/**
 * CPU time in microseconds of the thread the token names (of the calling thread for token 0);
 * 0 when it cannot be read, for example after the thread ended.
 */
JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_InstrumentedStack_getCurrentThreadCPUTimeNative
	(JNIEnv *env, jclass cls, jlong token)
{
	struct timespec Time;
	clockid_t Clock = token != 0 ? (clockid_t) token : CLOCK_THREAD_CPUTIME_ID;

	if (clock_gettime(Clock, &Time) != 0)
		return 0;
	return (jlong) Time.tv_sec * 1000000 + Time.tv_nsec / 1000;
}

/* ---------------------------------------------------------------- InstrumentedMethodEntry */

/**
 * There is no TCB here.
 */
JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_InstrumentedMethodEntry_getMVSTCBAddress
	(JNIEnv *env, jclass cls)
{
	return 0;
}

/* ---------------------------------------------------------------- Profiler */

/**
 * There is no CPU profiler: token 0, so the Profiler constructor fails and the collector works
 * without one.
 */
JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_Profiler_InitProfiler
	(JNIEnv *env, jobject profiler, jstring initProfilerString, jobject collector)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_Profiler_handleInitiateCollection
	(JNIEnv *env, jobject profiler, jlong token, jint type, jint collectionInterval,
	 jint cpuSamplingInterval, jstring classMasks, jstring methodMasks)
{
	return RC_NO_PROFILER;
}

JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_Profiler_handleStopCollection
	(JNIEnv *env, jobject profiler, jlong token)
{
	return RC_NO_PROFILER;
}

/**
 * No profiler samples: an empty buffer.
 */
JNIEXPORT jbyteArray JNICALL Java_com_rallanix_kwe_workanalysis_Profiler_getProfilerData
	(JNIEnv *env, jobject profiler, jlong token, jint intervalTime, jobject pollRequest)
{
	return (*env)->NewByteArray(env, 0);
}

/**
 * No profiler to find references: an empty array.
 */
JNIEXPORT jobjectArray JNICALL Java_com_rallanix_kwe_workanalysis_Profiler_getReferencesToObjectsNative
	(JNIEnv *env, jclass cls, jlong token, jobjectArray targetObjects, jclass objectClass)
{
	return (*env)->NewObjectArray(env, 0, objectClass, NULL);
}

/**
 * No profiler to size objects: 0, size unknown.
 */
JNIEXPORT jint JNICALL Java_com_rallanix_kwe_workanalysis_Profiler_getObjectSize
	(JNIEnv *env, jobject profiler, jobject objectToSize)
{
	return 0;
}

/* ---------------------------------------------------------------- AgentConnection */

/**
 * Hex dump of a buffer for the log: the title with the length, then one line per 16 bytes with
 * the offset, the bytes in hex and the printable characters.
 */
JNIEXPORT jobjectArray JNICALL Java_com_rallanix_kwe_workanalysis_AgentConnection_createHexDumpString
	(JNIEnv *env, jclass cls, jbyteArray buffer, jstring title)
{
	jsize Length = buffer == NULL ? 0 : (*env)->GetArrayLength(env, buffer);
	jsize Lines = 1 + (Length + 15) / 16;
	jclass StringClass = (*env)->FindClass(env, "java/lang/String");
	jobjectArray Result;
	jbyte *Bytes = NULL;
	const char *Title;
	char Line[128];
	jsize i;
	jsize j;

	if (StringClass == NULL)
		return NULL;
	Result = (*env)->NewObjectArray(env, Lines, StringClass, NULL);
	if (Result == NULL)
		return NULL;
	Title = title == NULL ? NULL : (*env)->GetStringUTFChars(env, title, NULL);
	snprintf(Line, sizeof(Line), "%.90s (%d bytes)", Title == NULL ? "" : Title, (int) Length);
	if (Title != NULL)
		(*env)->ReleaseStringUTFChars(env, title, Title);
	(*env)->SetObjectArrayElement(env, Result, 0, (*env)->NewStringUTF(env, Line));
	if (Length > 0)
		Bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
	for (i = 0; Bytes != NULL && i < Length; i += 16)
	{
		int Pos = snprintf(Line, sizeof(Line), "%08X ", (unsigned int) i);
		for (j = i; j < i + 16; j++)
		{
			if (j < Length)
				Pos += snprintf(Line + Pos, sizeof(Line) - Pos, " %02X", (unsigned char) Bytes[j]);
			else
				Pos += snprintf(Line + Pos, sizeof(Line) - Pos, "   ");
		}
		Pos += snprintf(Line + Pos, sizeof(Line) - Pos, "  *");
		for (j = i; j < i + 16 && j < Length; j++)
		{
			unsigned char c = (unsigned char) Bytes[j];
			Line[Pos++] = (c >= 0x20 && c < 0x7F) ? (char) c : '.';
		}
		Line[Pos++] = '*';
		Line[Pos] = '\0';
		(*env)->SetObjectArrayElement(env, Result, 1 + i / 16, (*env)->NewStringUTF(env, Line));
	}
	if (Bytes != NULL)
		(*env)->ReleaseByteArrayElements(env, buffer, Bytes, JNI_ABORT);
	return Result;
}

/* ---------------------------------------------------------------- TransportableData */

/**
 * Converts text received in another encoding to ASCII (option 0, the only one the Java code
 * passes). Encoding 1 (EBCDIC) is read as code page 1047, the one Globals names for z/OS; the
 * JDK does the conversion. Other encodings come back unchanged.
 */
JNIEXPORT jbyteArray JNICALL Java_com_rallanix_kwe_workanalysis_TransportableData_convertText
	(JNIEnv *env, jclass cls, jbyteArray byteArray, jint encoding, jint option)
{
	jclass StringClass;
	jmethodID Constructor;
	jmethodID GetBytes;
	jobject Text;

	if (encoding != 1 || byteArray == NULL)
		return byteArray;
	StringClass = (*env)->FindClass(env, "java/lang/String");
	if (StringClass == NULL)
		return NULL;
	Constructor = (*env)->GetMethodID(env, StringClass, "<init>", "([BLjava/lang/String;)V");
	GetBytes = (*env)->GetMethodID(env, StringClass, "getBytes", "(Ljava/lang/String;)[B");
	if (Constructor == NULL || GetBytes == NULL)
		return NULL;
	Text = (*env)->NewObject(env, StringClass, Constructor, byteArray, (*env)->NewStringUTF(env, "Cp1047"));
	if (Text == NULL)
		return NULL;
	return (jbyteArray) (*env)->CallObjectMethod(env, Text, GetBytes, (*env)->NewStringUTF(env, "ISO-8859-1"));
}

/* ---------------------------------------------------------------- StaticConfigDataSampleSource */

/**
 * The process environment as NAME=VALUE entries.
 */
JNIEXPORT jobjectArray JNICALL Java_com_rallanix_kwe_workanalysis_StaticConfigDataSampleSource_getEnvVars
	(JNIEnv *env, jclass cls)
{
	jclass StringClass = (*env)->FindClass(env, "java/lang/String");
	jobjectArray Result;
	jsize Count = 0;
	jsize Index = 0;
	char **Entry;

	if (StringClass == NULL)
		return NULL;
	for (Entry = environ; *Entry != NULL; Entry++)
	{
		if (strchr(*Entry, '=') != NULL)
			Count++;
	}
	Result = (*env)->NewObjectArray(env, Count, StringClass, NULL);
	for (Entry = environ; Result != NULL && *Entry != NULL && Index < Count; Entry++)
	{
		jstring Value;

		if (strchr(*Entry, '=') == NULL)
			continue;
		Value = newPlatformString(env, *Entry, (jsize) strlen(*Entry));
		if (Value == NULL)
			return NULL;
		(*env)->SetObjectArrayElement(env, Result, Index++, Value);
		(*env)->DeleteLocalRef(env, Value);
	}
	return Result;
}

/* ---------------------------------------------------------------- CaptureLogOnMVSImpl */

/**
 * The z/OS GC message capture does not exist here: token 0, which the Java side reports as
 * return code 118.
 */
JNIEXPORT jlong JNICALL Java_com_rallanix_kwe_workanalysis_CaptureLogOnMVSImpl_nativeInit
	(JNIEnv *env, jclass cls, jstring logFile, jint maxQueueSize, jint messageType,
	 jclass captureExceptionClass, jboolean discardRecords)
{
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_rallanix_kwe_workanalysis_CaptureLogOnMVSImpl_nativeGetData
	(JNIEnv *env, jclass cls, jlong token)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_rallanix_kwe_workanalysis_CaptureLogOnMVSImpl_nativeGetMessagesMissed
	(JNIEnv *env, jclass cls, jlong token)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_rallanix_kwe_workanalysis_CaptureLogOnMVSImpl_nativeShutdown
	(JNIEnv *env, jclass cls, jlong token)
{
}

/* ---------------------------------------------------------------- CandleWASetup */

/**
 * There is no registry entry for an application server here; null, so -JavaRoot is required.
 */
JNIEXPORT jstring JNICALL Java_com_rallanix_kwe_instrument_utility_CandleWASetup_getWASDirectoryFromRegistry
	(JNIEnv *env, jclass cls)
{
	return NULL;
}
