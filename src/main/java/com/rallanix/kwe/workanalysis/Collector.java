package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ClassToInstrument;
import com.rallanix.kwe.controlfileparser.ParseException;
import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import com.rallanix.kwe.controlfileparser.UserDelay;
import com.rallanix.kwe.instrument.CodeInstrumenterResult;

import java.io.File;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Single shared instance (see getCollector). It holds the per-thread instrumented stacks, the
 * table of instrumentation indexes and their activation levels, and the weakly keyed remembered
 * objects. It also holds the per-poll statistics that getCollectedData passes to a
 * CollectedDataHandler.
 */
public final class Collector implements LogChangeInterestedParty, HeapAnalysisEnabler {

	public static boolean ObjectTrackingEnabled = false;

	private HashMap ThreadHashTable;

	boolean HTTPSessMgrDataSentSinceSessionStarted = false;

	private StaticConfigDataSampleSource StaticConfigSamples = null;

	private Profiler TheProfiler;

	private HTTPSessMgrConfig SessMgrConfigSample = null;

	private int ServerMode = 0;

	private boolean SaveInstrumentedStackInThread;

	private static final int MAX_ARG_STRING_SIZE = 256;

	private LinkedList ObjectDataClassMasks;

	private SortableMaskCollection ClassMasksToTrackObjectsFor;

	private static final int CLASS_COLLECTION_STATUS_UNKNOWN = 0;

	private static final int CLASS_COLLECTION_STATUS_ENABLED = 1;

	private static final int CLASS_COLLECTION_STATUS_DISABLED = 2;

	private long InternalTraceToken;

	/**
	 * Null unless the control file enables heap analysis. Its length is the heap-analysis class
	 * limit, and slots are filled by index through getTrackedClass. The array itself is also the
	 * lock for its contents.
	 */
	private volatile TrackedClass[] AllHeapTrackClasses;

	protected static final boolean InternalTraceIsActive = false;

	protected boolean ToStringIsSafeToUse = false;

	private volatile int NumRememberedSessions;

	boolean ShowMethodArguments = false;

	protected boolean collectingCPUTime = false;

	private boolean cpuProfilingIsActive;

	/**
	 * One-entry cache shared by all threads. It is trusted only after checking that its stack
	 * belongs to the calling thread, so a value left by another thread costs a slower lookup,
	 * never a wrong stack.
	 */
	private volatile InstrumentedStack lastInstrumentedStackFound;

	private AppTrace currentAppTrace;

	public CollectionActivated activeCollection;

	private CollectionActivated currentCollectionActivation = null;

	/**
	 * True at an index when the control file marks that class active by default. Such classes are
	 * kept at least at INTRUMENTED_CLASS_ACTIVE.
	 */
	private boolean[] defaultClassActivationStatus;

	/**
	 * Slot 0 is never used, because index 0 means no index. Slots are filled from 1 upward and
	 * never cleared, so the first null slot marks the end of the used range.
	 */
	private String[] instrumentedClassNames;

	private int[] instrumentedClassTypes;

	private BackgroundThread theBackgroundThread;

	/**
	 * Parallel to instrumentedClassObjects: position n in both lists of a slot describes the same
	 * loaded copy of the class. Both arrays are guarded by the lock on instrumentedClassObjects.
	 */
	private ArrayList[] instrumentedResultObjects;

	private HeapCollectionClassTable theHeapCollectionClassTable;

	/**
	 * Null unless heap analysis is enabled. It is indexed by the values returned from
	 * getClassHeapAnalysisIndex.
	 */
	public static boolean[] HeapCollectionEnabledForClass;

	private static final int INITIAL_SIZE_OF_STRING_ABBREVIATION_TABLE = 1327;

	private static final int INITIAL_SIZE_OF_HEAP_COLLECTION_HASH_TABLE = 4273;

	private StringAbbreviationTable theStringAbbreviationTable;

	private boolean CollectingWorkloadData;

	private boolean FailedTryingToCreateProfiler = false;

	private boolean RanOutOfInstrumentedClassIndexes = false;

	private URLClassLoader UserClassLoader = null;

	public CtgDelayPluginInterface ctgDelayPlugin;

	public Class CtgDelayPluginClass;

	private boolean CollectorIsShutdown;

	public static final String WASSystemClassName = "com.ibm.servlet.util.WASSystem";

	public static final String ServletEngineClassName = "com.ibm.servlet.engine.ServletEngine";

	public static final String IBMConnMgrClassName = "com.ibm.servlet.connmgr.IBMConnMgr";

	public static final String InProcPluginClassName = "com.ibm.servlet.engine.oselistener.inproc.InProcPlugin";

	public static final String InProcConfigurationClassName = "com.ibm.servlet.engine.oselistener.inproc.InProcConfiguration";

	public static final String SessionContextRegistryClassName = "com.ibm.servlet.personalization.sessiontracking.SessionContextRegistry";

	public static final String IBMConnMgrUtilClassName = "com.ibm.servlet.connmgr.IBMConnMgrUtil";

	public static final String DB2ConnectionCacheClassName = "com.ibm.db2.jcc.DB2ConnectionCache";

	public static final String WAS35_Classes_To_Save[] = { WASSystemClassName,
			ServletEngineClassName, IBMConnMgrClassName, InProcPluginClassName,
			InProcConfigurationClassName, SessionContextRegistryClassName,
			IBMConnMgrUtilClassName, DB2ConnectionCacheClassName };

	/**
	 * Uses the same positions as WAS35_Classes_To_Save. It is filled in classDefinitionComplete
	 * and read through findClass.
	 */
	private Class SavedClasses[];

	private HeapCollectionRequests HeapTrackingRequests;

	public boolean ObjectTrackingIsEnabled;

	protected static RememberedHttpSession DummyRememberedHttpSession = new RememberedHttpSession();

	private static final Object emptyObjectArray[] = new Object[0];

	private static final String Blanks = "                                                                                                            ";

	/**
	 * Assigned only after the constructor returns.
	 */
	private static volatile Collector TheOnlyCollector;

	private Object workloadLock;

	protected WeakHashMap rememberedStuff;

	protected WeakHashMap rememberedHTTPSessions;

	private int MaxNumberOfSessionsToTrack = 0;

	/**
	 * One byte per instrumentation index: INTRUMENTED_CLASS_NOT_ACTIVE, INTRUMENTED_CLASS_ACTIVE
	 * or INTRUMENTED_CLASS_ACTIVE_FOR_ALL_CALLS. It is null when the static initializer could not
	 * parse the control file.
	 */
	public static byte[] instrumentedClassIsActive;

	public static final byte INTRUMENTED_CLASS_NOT_ACTIVE = 0;

	public static final byte INTRUMENTED_CLASS_ACTIVE = 126;

	public static final byte INTRUMENTED_CLASS_ACTIVE_FOR_ALL_CALLS = 127;

	/**
	 * Same value as INTRUMENTED_CLASS_ACTIVE.
	 */
	public static final int DEFAULT_INSTRUMENTATION_LEVEL = 126;

	/**
	 * Replaced by the control file value in the static initializer. It stays 1000 only if parsing
	 * throws before that assignment.
	 */
	private static int numClassesToInstrument = 1000;

	protected static final int JMS_REQUEST_BROWSE = 3;

	protected static final int JMS_REQUEST_GET = 1;

	protected static final int JMS_REQUEST_PUT = 2;

	private HashMap JMSQueueData;

	private HashMap CTGSummaryData;

	private JavaLogger theLogger;

	private HashMap ExceptionTransactionSets;

	private SortableMaskCollection WorkloadExceptionRequests;

	public static final String classDefinedActivationVariableName = "__KWEClassIsActive";

	public static final String classRememberedObjectRefVariableName = "__KWERememberedObjectRef";

	public static final String classSeenObjectBeforeVariableName = "__KWESeenObjectBefore";

	private ArrayList[] instrumentedClassObjects;

	public static boolean LoggingEnabled = false;

	public static boolean LoggingEnabledBackgroundThread = false;

	public static boolean LoggingEnabledSocketInterface = false;

	public static boolean LoggingEnabledExceptions = false;

	public static boolean LoggingEnabledInstrumenter = false;

	public static boolean LoggingEnabledIntegrityCheck = false;

	public static boolean LoggingEnabledHeap = false;

	private WeakReference refToLastThreadLookedUp;

	private static ThreadLocal StackForCurrentThread;

	protected boolean sync = false;

	/**
	 * These four timestamps start their own poll intervals. The value 0 means no earlier poll, so
	 * the next one reports an interval of 0 seconds.
	 */
	private long timeOfLastCollection;

	private long timeOfLastGCCollection;

	private long timeOfLastProfilerCollection;

	private long timeOfLastHeapCollection;

	private volatile int numberOfUntrackedSessions;

	private volatile int numberOfSessions;

	/**
	 * Static and one-way: once one context lacks the method, every later session goes straight to
	 * the fallback lookup.
	 */
	private static boolean getServletContextMethodExists = true;

	private static boolean getWebAppNameMethodExists = true;

	private GCLogMessageHandlerImpl mGCHandler;

	private Hashtable AllClasses;

	private InflightWorkloadsSampleSource InflightSampleSource;

	private HashSet ShutdownInterestedParties;

	private HashSet AppTraceInterestedParties;

	private volatile long TimeOfLastGCNotification;

	/**
	 * In milliseconds. It is both the minimum gap between handled GC notifications and the maximum
	 * age of a notification that is still handled.
	 */
	private static final int MINIMUM_TIME_BETWEEN_GC_NOTIFICATIONS = 5000;

	/**
	 * Indexes whose activation field could not be set. They are retried at the start of the next
	 * getCollectedData.
	 */
	private Vector ClassesRequiringActivation;

	protected boolean ShowInternalWorkloads;

	static {

		// writeToLog cannot be used during static initialization because no collector instance
		// exists yet, so messages go through LogMessageWriter or the console.
		JavaLogger.getLogger(true);
		LogMessageWriter.getLogMessageWriter().writeMessage(23, null);

		// A ParseException leaves instrumentedClassIsActive null, and getMaxClassesToInstrument
		// then reports 0. The library load below is skipped in that case.
		try {

			// Size the class activation table from the main control file
			ParsedControlFile ControlFile = ParsedControlFile
					.getMainParsedControlFile(true);
			// Without a control file only one slot exists. Slot 0 is reserved, so
			// getInstrumentationIndex will hand out no index at all.
			if (ControlFile != null)
				numClassesToInstrument = ControlFile.getMaxClasses();
			else
				numClassesToInstrument = 1;

			Globals.setMaxClasses(numClassesToInstrument);

			instrumentedClassIsActive = new byte[numClassesToInstrument];
			for (int i = 0; i < numClassesToInstrument; i++)
				instrumentedClassIsActive[i] = INTRUMENTED_CLASS_NOT_ACTIVE;

			// Load the native profiler library for this platform
			try {
				// The library name depends on the os.arch property. A missing library is ignored
				// here, and the native methods of this class then fail only when they are called.
				if (System.getProperty("os.arch").equals("390"))
					System.loadLibrary("kwwprof");
				else
					System.loadLibrary("kweprof");
			}// end try
			catch (UnsatisfiedLinkError _Ex) {
			}// end catch UnsatisfiedLinkError

		}// end try block
		catch (ParseException _Ex) {
			String ParseErrString = getStringForObject(_Ex);
			if (ParseErrString != null) {
				// The same text goes to both standard output and standard error, each with a date
				// prefix.
				String DatePrefix = new Date().toString() + " ";
				System.out.println(DatePrefix + ParseErrString);
				System.err.println(DatePrefix + ParseErrString);
			}// end if
		}// end catch ParseException

	}// end static initializer

	/**
	 * Walks every stored CodeInstrumenterResult across all indexes, skipping null and empty lists.
	 * remove is not supported.
	 */
	private class InstrumenterResultObjectsIterator implements Iterator {

		private int NextClassIndex = 0;

		/**
		 * Field initializers run in declaration order, so NextClassIndex is already 0 when this
		 * first call runs; keep that order.
		 */
		private Iterator IteratorForCurrentArrayList = getNextIterator();

		private Iterator getNextIterator() {

			Iterator ReturnIterator = null;

			// This is the same lock that guards instrumentedResultObjects everywhere else.
			synchronized (instrumentedClassObjects) {

				while (ReturnIterator == null
						&& NextClassIndex < instrumentedResultObjects.length) {
					if (instrumentedResultObjects[NextClassIndex] != null) {
						ReturnIterator = instrumentedResultObjects[NextClassIndex]
								.iterator();
						if (!ReturnIterator.hasNext())
							ReturnIterator = null;
					} // end if
					NextClassIndex++;
				} // end while
			}// end synchronized block
			return ReturnIterator;
		}// end getNextIterator

		public boolean hasNext() {
			return (IteratorForCurrentArrayList != null);
		}// end hasNext()

		public Object next() throws NoSuchElementException {
			Object ObjectToReturn = null;
			if (!hasNext())
				throw new NoSuchElementException();

			ObjectToReturn = IteratorForCurrentArrayList.next();

			// Check to see if there are more objects in the current array list
			if (!IteratorForCurrentArrayList.hasNext())
				IteratorForCurrentArrayList = getNextIterator();

			return ObjectToReturn;
		}// end next()

		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}// end remove()

	}// end class

	/**
	 * Takes a snapshot of AllClasses under its lock at construction. Classes already collected are
	 * left out, so NumberOfClasses may be below the array length. The snapshot is empty when heap
	 * analysis is off.
	 */
	private class AllClassesIterator implements Iterator {

		private Class ArrayOfClasses[];

		private int ArrayIndex;

		private int NumberOfClasses = 0;

		private AllClassesIterator() {

			if (AllClasses != null) {

				synchronized (AllClasses) {
					// Get the size of the table
					int NumClasses = AllClasses.size();

					ArrayOfClasses = new Class[NumClasses];

					Enumeration ClassEnumeration = AllClasses.elements();

					while (ClassEnumeration.hasMoreElements()) {

						WeakReference WeakRefToClass = (WeakReference) ClassEnumeration
								.nextElement();
						Class NextClass = (Class) WeakRefToClass.get();
						if (NextClass != null)
							ArrayOfClasses[NumberOfClasses++] = NextClass;

					}// end while

				} // end synchronized block

			}// end if

			ArrayIndex = 0;

		}// end constructor

		public boolean hasNext() {
			return (ArrayIndex < NumberOfClasses);
		}

		public Object next() throws NoSuchElementException {
			if (!hasNext())
				throw new NoSuchElementException();

			return ArrayOfClasses[ArrayIndex++];

		}

		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}

	}// end class

	/**
	 * Skips empty slots lazily in hasNext, and next throws NoSuchElementException once none
	 * remain.
	 */
	private class TrackedClassIterator implements Iterator {

		private int CurrentIndex = 0;

		public boolean hasNext() {
			if (AllHeapTrackClasses != null) {
				while (CurrentIndex < AllHeapTrackClasses.length) {
					if (AllHeapTrackClasses[CurrentIndex] != null)
						return true;

					CurrentIndex++;

				}// end while

				return false;
			}// end if

			return false;
		}// end hasNext()

		public Object next() throws NoSuchElementException {
			Object toReturn = null;

			if (hasNext()) {
				toReturn = AllHeapTrackClasses[CurrentIndex];
				CurrentIndex++;
				return toReturn;
			}// end if

			throw new NoSuchElementException();

		}// end next()

		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}

	}// end class

	/**
	 * Chains the tracked-object iterators of all stacks copied at construction. A stack that
	 * returns null is skipped.
	 */
	private class TrackedObjectOnStackIterator implements Iterator {

		private Iterator InstrumentedStackIterator;

		private Iterator TrackedObjectIteratorForCurrentStack;

		private List AllInstrumentedStacks;

		private TrackedObjectOnStackIterator() {
			AllInstrumentedStacks = Collector.this.getAllInstrumentedStacks();
			InstrumentedStackIterator = AllInstrumentedStacks.iterator();

			TrackedObjectIteratorForCurrentStack = getIteratorForNextInstrumentedStack();
		}// end constructor

		public boolean hasNext() {
			return (TrackedObjectIteratorForCurrentStack != null);
		}// end hasNext

		public Object next() throws NoSuchElementException {
			Object ReturnObject = null;

			if (hasNext()) {
				ReturnObject = TrackedObjectIteratorForCurrentStack.next();
				if (!TrackedObjectIteratorForCurrentStack.hasNext()) {
					TrackedObjectIteratorForCurrentStack = getIteratorForNextInstrumentedStack();
				}// end if

				return ReturnObject;
			}// end if

			throw new NoSuchElementException();

		}// end next()

		private Iterator getIteratorForNextInstrumentedStack() {
			Iterator Return = null;

			while (Return == null && InstrumentedStackIterator.hasNext()) {
				InstrumentedStack NextStack = (InstrumentedStack) InstrumentedStackIterator
						.next();
				Return = NextStack.getIteratorForTrackedObjects();
			}// end while

			return Return;
		}// end getIteratorForNextInstrumentedStack

		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}// end remove

	}// end class

	/**
	 * Private; obtain the instance through getCollector. Arrays indexed by instrumentation index
	 * are sized from numClassesToInstrument, which the static initializer has already set. Throws
	 * InitializationFailure when the main control file cannot be parsed, using the exception text
	 * or else message 42.
	 */
	private Collector() throws InitializationFailure {

		super();

		instrumentedClassNames = new String[numClassesToInstrument];
		instrumentedClassTypes = new int[numClassesToInstrument];

		instrumentedClassObjects = new ArrayList[numClassesToInstrument];
		instrumentedResultObjects = new ArrayList[numClassesToInstrument];

		SavedClasses = new Class[WAS35_Classes_To_Save.length];
		ThreadHashTable = new HashMap();
		workloadLock = new Object();
		rememberedStuff = new WeakHashMap();
		rememberedHTTPSessions = new WeakHashMap();
		ShutdownInterestedParties = new HashSet();
		AppTraceInterestedParties = new HashSet();
		NumRememberedSessions = 0;
		ObjectTrackingIsEnabled = false;
		cpuProfilingIsActive = false;
		collectingCPUTime = false;
		JMSQueueData = new HashMap();
		CTGSummaryData = new HashMap();
		WorkloadExceptionRequests = new SortableMaskCollection();
		HeapTrackingRequests = new HeapCollectionRequests();
		ExceptionTransactionSets = new HashMap();
		timeOfLastHeapCollection = 0;
		timeOfLastProfilerCollection = 0;
		timeOfLastGCCollection = 0;
		timeOfLastCollection = 0;
		ClassesRequiringActivation = new Vector();

		// Get an instance of the logger
		theLogger = JavaLogger.getLogger(true);
		// Each flag mirrors one logger mask bit: 1 general, 2 instrumenter, 4 socket interface, 8
		// background thread, 16 exceptions, 32 integrity check, 64 heap. setLogger and
		// loggingHasChanged refresh the same set.
		LoggingEnabled = theLogger.enabled(1);
		LoggingEnabledSocketInterface = theLogger.enabled(4);
		LoggingEnabledBackgroundThread = theLogger.enabled(8);
		LoggingEnabledExceptions = theLogger.enabled(16);
		LoggingEnabledInstrumenter = theLogger.enabled(2);
		LoggingEnabledIntegrityCheck = theLogger.enabled(32);
		LoggingEnabledHeap = theLogger.enabled(64);
		// Registering means later mask changes reach loggingHasChanged and keep the static flags
		// current.
		theLogger.registerInterestedParty(this);

		ObjectDataClassMasks = new LinkedList();

		numberOfSessions = 0;

		numberOfUntrackedSessions = 0;

		SaveInstrumentedStackInThread = true;

		theStringAbbreviationTable = new StringAbbreviationTable(
				INITIAL_SIZE_OF_STRING_ABBREVIATION_TABLE);

		theBackgroundThread = BackgroundThread.getBackgroundThread(true);

		defaultClassActivationStatus = new boolean[numClassesToInstrument];

		InflightSampleSource = new InflightWorkloadsSampleSource();

		for (int i = 0; i < numClassesToInstrument; i++)
			defaultClassActivationStatus[i] = false;

		try {

			// Get the main control file
			ParsedControlFile ControlFile = ParsedControlFile
					.getMainParsedControlFile(true);
			if (ControlFile != null) {

				collectingCPUTime = ControlFile.isCollectingCPUTime();
				ShowInternalWorkloads = ControlFile.isShowInternalWorkloads();
				// Get max number of sessions to collect data for
				MaxNumberOfSessionsToTrack = ControlFile.getMaxSessions();

				// Get show method arguments parm
				ShowMethodArguments = (ControlFile.showMethodArguments() == 1);

				// Get To String parm
				ToStringIsSafeToUse = ControlFile.isToStringIsSafeToUse();

				// Get heap profiling parms
				if (ControlFile.isHeapAnalysisEnabled()) {

					// Heap structures exist only when heap analysis is enabled. The heap methods
					// check AllHeapTrackClasses, AllClasses or HeapCollectionEnabledForClass for
					// null before use.
					int MaxHeapAnalysisClassesToCollect = ControlFile
							.getMaxHeapAnalysisCollectionClasses();
					HeapCollectionEnabledForClass = new boolean[MaxHeapAnalysisClassesToCollect];

					theHeapCollectionClassTable = new HeapCollectionClassTable(
							INITIAL_SIZE_OF_HEAP_COLLECTION_HASH_TABLE);

					AllHeapTrackClasses = new TrackedClass[MaxHeapAnalysisClassesToCollect];
					AllClasses = new Hashtable();

				} // end if

			}// end if

			// Log which build we're running
			LogMessageWriter.getLogMessageWriter().writeMessage(
					22,
					new String[] { Integer.toString(getBuildLevel()) }, true);

			if (LoggingEnabled)
				writeToLog("Collector object has been created");

		}// end try block
		catch (ParseException e) {
			if (e.toString() != null)
				throw new InitializationFailure(e.toString());
			else
				throw new InitializationFailure(LogMessageWriter
						.getLogMessageWriter().buildMessage(
								42, null));
		}// end catch ParseException

	}// end constructor

	/**
	 * Builds the singleton lazily. When construction fails, the failure is written out, null is
	 * returned, and the next call tries again.
	 */
	public static Collector getCollector() {
		if (TheOnlyCollector == null) {

			synchronized (Collector.class) {
				if (TheOnlyCollector == null) {
					try {
						TheOnlyCollector = new Collector();
					}// end try block
					catch (InitializationFailure _Ex) {
						_Ex.writeMessage();
					}// end catch InitializationFailure
				}// end if
			}// end synch

		}// end if

		return TheOnlyCollector;

	}// end getCollector()

	/**
	 * Find the stack for this thread. Create a new one if necessary
	 * 
	 * @return The stack for the current thread
	 */
	@SuppressWarnings("static-access")
	public final InstrumentedStack findStackForThisThread() {

		return findStackForThisThread(true);

	}// end findStackForThisThread()

	/**
	 * Find the stack for this thread. Create a new one only if _Create is true
	 * 
	 * @param _Create
	 * @return The stack for the current thread
	 */
	@SuppressWarnings("static-access")
	protected final InstrumentedStack findStackForThisThread(boolean _Create) {

		// Lookup order is the shared one-entry cache, then the stack reference held in the Thread
		// object, then ThreadHashTable. A new stack is created only when _Create is true, and it
		// is then stored both in the table and in the Thread object.
		Thread MyThread = Thread.currentThread();
		InstrumentedStack ThreadStack = null;

		// Check for the last thread we looked up
		ThreadStack = lastInstrumentedStackFound;
		if (ThreadStack != null
				&& ThreadStack.getAssociatedThread() == MyThread)
			return ThreadStack;

		if (SaveInstrumentedStackInThread) {

			try {

				// Reads a field named __KWEInstrumentedStack on Thread. If this access throws for
				// any reason, SaveInstrumentedStackInThread is switched off for good and every
				// later lookup goes through ThreadHashTable.
				ThreadStack = (InstrumentedStack) ThreadFields.get(MyThread, "__KWEInstrumentedStack");

				if (ThreadStack != null) {
					lastInstrumentedStackFound = ThreadStack;
					return ThreadStack;
				}// end if

				// While the Thread field works, a null there means this thread has no stack, so
				// the table is not consulted.
				if (!_Create) {
					return null;
				}// end if

			}// end try block
			catch (Throwable _Ex) {
				SaveInstrumentedStackInThread = false;
				if (LoggingEnabledExceptions)
					writeToLog("InstrumentedStack reference cannot be saved in Thread object because "
							+ getStringForObject(_Ex));
			}// end catch Throwable

		}// end if saving stack references in Thread objects

		// This first read is made without the lock. Any exception it raises while another thread
		// is changing the map is ignored, and the lookup is repeated under the lock below.
		try {
			// Check for null ref. This shouldn't happen
			ThreadStack = (InstrumentedStack) ThreadHashTable.get(MyThread);
			if (ThreadStack != null
					&& ThreadStack.getAssociatedThread() == MyThread) {
				lastInstrumentedStackFound = ThreadStack;
				return ThreadStack;
			}// end if

		}// end try
		catch (Throwable _Ex) {
		}// catch Throwable

		/*
		 * Synchronize on the hashtable object to avoid other threads changing
		 * it while we're (possibly) adding data to it
		 */
		synchronized (ThreadHashTable) {
			// Rechecked under the lock because the unlocked read above may have failed or seen the
			// map mid-change.
			ThreadStack = (InstrumentedStack) ThreadHashTable.get(MyThread);
			if (ThreadStack == null && _Create) {

				// No stack found. Create a new one
				ThreadStack = new InstrumentedStack(MyThread);
				ThreadHashTable.put(MyThread, ThreadStack);

				if (SaveInstrumentedStackInThread) {
					// Save InstrumentedStack reference in Thread object
					try {
						ThreadFields.set(MyThread, "__KWEInstrumentedStack", ThreadStack);
					}// end try block
					catch (Throwable _Ex) {
						SaveInstrumentedStackInThread = false;
						if (LoggingEnabledExceptions)
							writeToLog("InstrumentedStack reference cannot be saved in Thread object because "
									+ getStringForObject(_Ex));
					}// end catch Throwable

				}// end if not saving stack references in thread objects

			}// end if thread not in the hash table, add it.

			if (ThreadStack != null)
				lastInstrumentedStackFound = ThreadStack;

		}// end synchronized block

		return ThreadStack;

	}// end findStackForThisThread()

	/**
	 * Returns the programmer defined token for this method.
	 * 
	 * @see findStackForThisThread
	 * @see methodEntry
	 * @param _Stack
	 *            Is the current stack for this thread
	 * @return The token we received at method entry
	 */
	protected final Object getCurrentToken(InstrumentedStack _Stack) {
		InstrumentedMethodEntry IEntry = _Stack.getTopEntry();
		return IEntry.getToken();
	}// end getCurrentToken()

	/**
	 * Find the object we saved to remember at method entry. If one is not
	 * found, return null. The object found may have a different lifetime than
	 * the lifetime of the _Key object.
	 * 
	 * @param _Key
	 * @return The object we found
	 */
	protected final Object findRememberedObject(Object _Key) {
		return findRememberedObject(_Key, true, rememberedStuff);
	}// end findRememberedObject

	/**
	 * Find the object we saved to remember at method entry. If one is not
	 * found, return null. The object found may have a different lifetime than
	 * the lifetime of the _Key object.
	 * 
	 * @param _Key
	 * @param _LookInKeyObject
	 * @return The object we found
	 */
	protected final Object findRememberedObject(Object _Key,
			boolean _LookInKeyObject) {
		return findRememberedObject(_Key, _LookInKeyObject, rememberedStuff);
	}// end findRememberedObject

	/**
	 * Find the object we saved to remember at method entry. If one is not
	 * found, return null. The object found may have a different lifetime than
	 * the lifetime of the _Key object.
	 * 
	 * @param _Key
	 * @param _LookInKeyObject
	 * @param _WhereToFindIt
	 * @return The object we found
	 */

	protected final Object findRememberedObject(Object _Key,
			boolean _LookInKeyObject, Map _WhereToFindIt) {

		// Looks first in a public field named __KWERememberedObjectRef on the key's class, then in
		// the map. A null field value also falls through to the map. A null key returns null.
		Object objReturn = null;

		if (_Key != null) {

			if (_LookInKeyObject) {
				try {

					// Get the class object
					@SuppressWarnings("unchecked")
						Class ObjectClass = _Key.getClass();

					Field rememberedObjectField = ObjectClass
							.getField(classRememberedObjectRefVariableName);
					rememberedObjectField.setAccessible(true);

					objReturn = rememberedObjectField.get(_Key);

				}// end try
				catch (Exception _Ex) {

					if (LoggingEnabledExceptions) {
						writeToLog("Exception "
								+ getStringForObject(_Ex)
								+ " thrown in Collector.findRememberedObject.  Class "
								+ _Key.getClass().getName());
						// Dump the stack trace to the log file
						_Ex.printStackTrace(theLogger.getPrintWriter());
					}// end if

				}// end catch Exception
			}// end if

			if (objReturn == null) {
				try {

					synchronized (_WhereToFindIt) {
						objReturn = _WhereToFindIt.get(_Key);
					}// end synch

				}// end try
				catch (Throwable _Ex) {
					writeToLog("Collector.findRememberedObject catches exception: "
							+ getStringForObject(_Ex));
				}// end catch

			}// end if

		}// end if not null key

		return objReturn;

	}// end findRememberedObject

	/**
	 * Save the current transactor for this transaction. If it is already saved,
	 * replace the value. The system will attempt to save the remembered object
	 * as a field in the _Key object. If that fails we store it in a WeakHashMap
	 * table and rely on garbage collection to signal it's time to remove the
	 * object
	 * 
	 * @param _Key
	 *            The object used to find the transactor in the future.
	 * @param _Value
	 *            The value we want remembered
	 */
	public final void rememberThis(Object _Key, Object _Value) {
		rememberThis(_Key, _Value, false, true, rememberedStuff);
	}// end rememberThis()

	/**
	 * Save the current transactor for this transaction. If it is already saved,
	 * replace the value. The system will attempt to save the remembered object
	 * as a field in the _Key object. If that fails we store it in a WeakHashMap
	 * table and rely on garbage collection to signal its time to remove the
	 * object
	 * 
	 * @param _Key
	 *            The object used to find the transactor in the future.
	 * @param _Value
	 *            The value we want remembered
	 */
	public final void rememberThis(Object _Key, Object _Value, boolean _Force) {
		rememberThis(_Key, _Value, _Force, true, rememberedStuff);
	}// end rememberThis()

	/**
	 * Save the current transactor for this transaction. If it is already saved,
	 * replace the value. If _Force is set to true, objects will also be saved
	 * in a static WeakHashTable of remembered objects to minimize the chance
	 * we'll lose it
	 * 
	 * @param _Key
	 *            The object used to find the transactor in the future.
	 * @param _Value
	 *            The value we want remembered
	 * @param _Force
	 *            Save in both the instance data for the object AND a static
	 *            chain
	 */
	public final void rememberThis(Object _Key, Object _Value, boolean _Force,
			boolean _SaveInKeyObject) {
		rememberThis(_Key, _Value, _Force, _SaveInKeyObject, rememberedStuff);
	}

	/**
	 * Save the current transactor for this transaction. If it is already saved,
	 * replace the value. If _Force is set to true, objects will also be saved
	 * in a static WeakHashTable of remembered objects to minimize the chance
	 * we'll lose it
	 * 
	 * @param _Key
	 *            The object used to find the transactor in the future.
	 * @param _Value
	 *            The value we want remembered
	 * @param _Force
	 *            Save in both the instance data for the object AND a static
	 *            chain
	 * @param _SaveInKeyObject
	 *            Flag requesting that we save in the key object
	 * @param _WhereToRememberIt
	 *            Table of objects we need to remember
	 */
	public final void rememberThis(Object _Key, Object _Value, boolean _Force,
			boolean _SaveInKeyObject, Map _WhereToRememberIt) {

		// A null key or a null value stores nothing. The map is written when the field could not
		// be set or when _Force is true, so a forced value lives in both places.
		if (_Key != null && _Value != null) {

			boolean AbleToStoreInObject = false;

			if (_SaveInKeyObject) {
				try {

					@SuppressWarnings("unchecked")
						Class ObjectClass = _Key.getClass();

					Field rememberedObjectField = ObjectClass
							.getField(classRememberedObjectRefVariableName);
					rememberedObjectField.setAccessible(true);

					rememberedObjectField.set(_Key, _Value);

					AbleToStoreInObject = true;

				}// end try
				catch (Exception _Ex) {
					if (LoggingEnabledExceptions) {
						writeToLog("Exception "
								+ getStringForObject(_Ex)
								+ " thrown in Collector.rememberThis.  Class "
								+ _Key.getClass().getName());
						// Dump the stack trace to the log file
						_Ex.printStackTrace(theLogger.getPrintWriter());
					}// end if

				}// end catch Exception

			}// end if

			if (!AbleToStoreInObject || _Force) {
				synchronized (_WhereToRememberIt) {
					_WhereToRememberIt.put(_Key, _Value);
				}// end synch
			} // end if

		}// end if

	}// end rememberThis()

	/**
	 * Remove the remembered object for this transaction. If possible will clear
	 * it from the object itself.
	 * 
	 * @param _Key
	 *            The object we're currently remembering
	 */
	protected final void forgetThis(Object _Key) {
		forgetThis(_Key, true, rememberedStuff);
	}// end forgetThis

	/**
	 * Remove the remembered object for this transaction. If possible will clear
	 * it from the object itself.
	 * 
	 * @param _Key
	 *            The object we're currently remembering
	 * @param _RemoveFromKeyObject
	 *            The flag indicating we should clear the field in the object
	 */
	protected final void forgetThis(Object _Key, boolean _RemoveFromKeyObject) {
		forgetThis(_Key, _RemoveFromKeyObject, rememberedStuff);
	}// end forgetThis

	/**
	 * Remove the remembered object for this transaction. If possible will clear
	 * it from the object itself.
	 * 
	 * @param _Key
	 *            The object we're currently remembering
	 * @param _RemoveFromKeyObject
	 *            The flag indicating we should clear the field in the object
	 * @param _WhereToFindIt
	 *            The table of objects to search
	 */
	protected final void forgetThis(Object _Key,
			boolean _RemoveFromKeyObject, Map _WhereToFindIt) {
		// The map entry is removed even when clearing the field succeeded, because rememberThis
		// may have written both places.
		if (_Key != null) {

			if (_RemoveFromKeyObject) {
				try {

					@SuppressWarnings("unchecked")
						Class ObjectClass = _Key.getClass();

					Field setRememberedObjectField = ObjectClass
							.getField(classRememberedObjectRefVariableName);
					setRememberedObjectField.setAccessible(true);
					setRememberedObjectField.set(_Key, null);
				}// end try
				catch (Exception _Ex) {
					if (LoggingEnabledExceptions) {
						writeToLog("Exception "
								+ getStringForObject(_Ex)
								+ " thrown in Collector.forgetThis.  Class "
								+ _Key.getClass().getName());
						// Dump the stack trace to the log file
						_Ex.printStackTrace(theLogger.getPrintWriter());
					}// end if
				}// end catch

			}// end if

			synchronized (_WhereToFindIt) {
				_WhereToFindIt.remove(_Key);
			}// end synch

		}// end if
	}// end forgetThis

	/**
	 * Returns the second programmer defined token for this method.
	 * 
	 * @see findStackForThisThread
	 * @see methodEntry
	 * @param _Stack
	 *            Is the current stack for this thread
	 * @return The second token we received at method entry
	 */
	protected final Object getCurrentToken2(InstrumentedStack _Stack) {
		InstrumentedMethodEntry IEntry = _Stack.getTopEntry();
		return IEntry.getToken2();
	}// end getCurrentToken2()

	/**
	 * Checks for the specified interface name. Recursive. Looks for an
	 * interface in an interface.
	 * 
	 * @param _Class
	 * @param _InterfaceName
	 * @return True if the class implements the interface
	 */
	protected static boolean implementsInterface(@SuppressWarnings("rawtypes")
	Class _Class,
			String _InterfaceName) {

		// Searches depth-first: the class's own interfaces by name, then the interfaces those
		// extend, then the same search on the superclass. Only names are compared, never Class
		// identity.
		Class[] Interfaces = _Class.getInterfaces();

		if (Interfaces != null) {

			// Check in current level. Did he implement it?
			for (int i = 0; i < Interfaces.length; i++) {
				if (Interfaces[i].getName().equals(_InterfaceName))
					return true;
			}// end for

			// Not in current level. Check the other interfaces.
			for (int i = 0; i < Interfaces.length; i++) {
				if (implementsInterface(Interfaces[i], _InterfaceName))
					return true;
			}// end for

		}// end if we checked interfaces

		// Get the superclass
		Class SuperClass = _Class.getSuperclass();
		if (SuperClass != null)
			return implementsInterface(SuperClass, _InterfaceName);

		return false;

	}// end implementsInterface

	/**
	 * Enable or disable collection for the specified class
	 * 
	 * @param _ClassIndex
	 *            The instrumentation index of the class in question
	 * @param _Enable
	 *            Turns collection on or off
	 */
	public final void enableCollection(int _ClassIndex, byte _Enable)
			throws NoSuchFieldException, IllegalAccessException {

		// Updates only the table, not the activation field in loaded classes. A class that is
		// active by default can move between INTRUMENTED_CLASS_ACTIVE and
		// INTRUMENTED_CLASS_ACTIVE_FOR_ALL_CALLS, but never below ACTIVE.
		if (instrumentedClassIsActive != null) {
			if (defaultClassActivationStatus[_ClassIndex]) {
				if (_Enable == INTRUMENTED_CLASS_ACTIVE_FOR_ALL_CALLS)
					instrumentedClassIsActive[_ClassIndex] = INTRUMENTED_CLASS_ACTIVE_FOR_ALL_CALLS;
				else
					instrumentedClassIsActive[_ClassIndex] = INTRUMENTED_CLASS_ACTIVE;
			} else {
				instrumentedClassIsActive[_ClassIndex] = _Enable;
			}// end else
		}// end if

	}// end enableCollection

	/**
	 * Returns the current application trace in progress. Returns null if there
	 * is no trace going.
	 * 
	 * @return The current application trace active
	 */
	public final AppTrace getCurrentAppTrace() {
		return currentAppTrace;
	}// end getCurrentAppTrace()

	/**
	 * This method returns the maximum number of classes we instrument during
	 * code instrumentation
	 * 
	 * @return The maximum number of classes, or zero if the activation table
	 *         was not created
	 */
	static public int getMaxClassesToInstrument() {

		if (instrumentedClassIsActive == null)
			return 0;

		return numClassesToInstrument;

	}// end getMaxClassesToInstrument()

	/**
	 * Walks through all the threads and returns the collected data requested
	 * by the poll request to the handler
	 * 
	 * @param _Handler
	 *            The handler receiving the samples
	 * @param _PollRequest
	 *            The user's request
	 */
	public final void getCollectedData(CollectedDataHandler _Handler,
			PollRequest _PollRequest) throws SampleCollectionInterrupted {

		// Runs first so that classes whose activation field could not be set earlier are retried
		// before any data is gathered.
		processDeferredClassActivations();

		// Each section runs only when its bits are set in the poll type and keeps its own
		// timestamp, so a poll for one kind of sample does not shorten the interval reported for
		// another. The string abbreviation table is returned on every poll regardless of type.
		long PollType = _PollRequest.getType();

		if ((PollType & 0xc3e00L) > 0) {

			if (TheProfiler != null) {

				int TimeSinceLastCollection = 0;
				long CurrentTimeMillis = System.currentTimeMillis();

				if (timeOfLastProfilerCollection > 0) {
					// The interval is in whole seconds, truncated: 90,700 ms since the last
					// profiler poll gives 90. The long difference is cast to int before the
					// division.
					TimeSinceLastCollection = (int) (CurrentTimeMillis - timeOfLastProfilerCollection) / 1000;
				}
				timeOfLastProfilerCollection = CurrentTimeMillis;

				TheProfiler.returnSamples(_Handler, TimeSinceLastCollection,
						_PollRequest);

			}// end if found old profiler

		}// end if collecting profiler data

		if ((PollType & 0x100000L) > 0) {

			int TimeSinceLastCollection = 0;
			long CurrentTimeMillis = System.currentTimeMillis();
			if (timeOfLastCollection > 0) {
				TimeSinceLastCollection = (int) (CurrentTimeMillis - timeOfLastCollection) / 1000;
			}
			timeOfLastCollection = CurrentTimeMillis;

			if (LoggingEnabled) {
				writeToLog("Collector.getCollectedData is being called in thread "
						+ getStringForObject(Thread.currentThread()));
			}

			int ServerMode = getServerMode();

			// Modes 2, 3 and 4 are only set by getServerMode when os.arch is "390". Mode 1 skips
			// the static configuration samples.
			if (ServerMode == 2
					|| ServerMode == 3
					|| ServerMode == 4) {

				// Get static WAS configuration
				if (StaticConfigSamples == null)
					StaticConfigSamples = new StaticConfigDataSampleSource();

				StaticConfigSamples.returnSamples(_Handler,
						TimeSinceLastCollection, _PollRequest);

				// Get HTTP Sessions configuration
				if (getServerMode() == 2) {
					try {

						if (!HTTPSessMgrDataSentSinceSessionStarted) {

							if (SessMgrConfigSample == null) {
								SessMgrConfigSample = new HTTPSessMgrConfig();
								if (!SessMgrConfigSample.isValid())
									SessMgrConfigSample = null;
							}// end if

							if (SessMgrConfigSample != null) {
								SessMgrConfigSample.returnSamples(_Handler,
										TimeSinceLastCollection, _PollRequest);
								HTTPSessMgrDataSentSinceSessionStarted = true;
							}// end if

						}// end if not already sent config data this session
					}// end try block
					catch (SamplesUnavailable e) {
						// Something went wrong with the data. no config data
						// avail. Will try again next poll interval.
						SessMgrConfigSample = null;
						HTTPSessMgrDataSentSinceSessionStarted = false;
					}// end catch SamplesUnavailable

				}// end if WAS

			}// end if WAS or WAS 3.5

			// Workloads are gathered into this map while the ThreadHashTable lock is held. They
			// are returned to the handler only after that lock is released.
			HashMap AllWorkloads = new HashMap();

			synchronized (ThreadHashTable) {
				Iterator ThreadIterator = ThreadHashTable.values().iterator();
				while (ThreadIterator.hasNext()) {
					InstrumentedStack NextThread = (InstrumentedStack) ThreadIterator
							.next();
					// The stack is drained even when its thread has died, so a dead thread's last
					// workloads are reported before its stack is removed below.
					NextThread.getCollectedWorkloads(AllWorkloads, _Handler);
					// If thread is not alive, remove it from the table
					if (!NextThread.getAssociatedThread().isAlive()) {

						if (LoggingEnabled)
							writeToLog("Thread "
									+ getStringForObject(NextThread
											.getAssociatedThread())
									+ " is no longer alive");

						// Only remove the thread from the hash table.
						ThreadIterator.remove();

						if (SaveInstrumentedStackInThread) {
							// Clear InstrumentedStack reference from the Thread
							// object
							try {
								// The Thread field is cleared as well, so the dropped stack cannot
								// be found again through the Thread object.
								ThreadFields.set(NextThread.getAssociatedThread(), "__KWEInstrumentedStack", null);
							}// end try block
							catch (Throwable _Ex) {
								SaveInstrumentedStackInThread = false;
								if (LoggingEnabledExceptions)
									writeToLog("InstrumentedStack reference cannot be cleared from Thread object because "
											+ getStringForObject(_Ex));
							}// end catch Throwable
						}// end if not saving stack references in a thread
							// object

					}// end if thread no longer alive

				}// end while
			}// end synch block find all workloads

			if (LoggingEnabled)
				writeToLog("Collector.getCollectedData has collected "
						+ AllWorkloads.size());

			// Return all the workloads to the caller
			Iterator WorkloadIterator = AllWorkloads.values().iterator();
			while (WorkloadIterator.hasNext()) {
				Workload nextWorkload = (Workload) WorkloadIterator.next();
				nextWorkload.returnSamples(_Handler, TimeSinceLastCollection,
						_PollRequest);
				// Each workload is removed from the map and released once its samples have been
				// returned.
				WorkloadIterator.remove();
				nextWorkload.release(_Handler);
			}

			// Collect in-flight workloads
			InflightSampleSource.returnSamples(_Handler,
					TimeSinceLastCollection, _PollRequest);

			try {
				synchronized (JMSQueueData) {
					Iterator JMSIterator = JMSQueueData.values().iterator();
					while (JMSIterator.hasNext()) {
						JMSQueueStat nextJMSStat = (JMSQueueStat) JMSIterator
								.next();
						nextJMSStat.returnSamples(_Handler,
								TimeSinceLastCollection, _PollRequest);
					}
					// Cleared after reporting, so each poll covers only requests completed since
					// the previous one. If a ConcurrentModificationException interrupts the loop,
					// the clear is skipped and the data stays for the next poll; the CTG and
					// exception sets below behave the same way.
					JMSQueueData.clear();
				}
			} catch (java.util.ConcurrentModificationException _Ex) {
				if (LoggingEnabledExceptions) {
					writeToLog(getStringForObject(_Ex)
							+ " caught in Collector.getCollectedData()");
					// Dump the stack trace to the log file
					_Ex.printStackTrace(theLogger.getPrintWriter());
				}// end if
			}// end catch

			try {
				synchronized (CTGSummaryData) {
					Iterator CTGIterator = CTGSummaryData.values().iterator();
					while (CTGIterator.hasNext()) {
						CTGSummarySample nextCTGStat = (CTGSummarySample) CTGIterator
								.next();
						nextCTGStat.returnSamples(_Handler,
								TimeSinceLastCollection, _PollRequest);
					}
					CTGSummaryData.clear();
				}
			} catch (java.util.ConcurrentModificationException _Ex) {
				if (LoggingEnabledExceptions) {
					writeToLog(getStringForObject(_Ex)
							+ " caught in Collector.getCollectedData() CTGSummary");
					// Dump the stack trace to the log file
					_Ex.printStackTrace(theLogger.getPrintWriter());
				}// end if
			}// end catch

			try {

				synchronized (rememberedStuff) {
					Iterator rememberedStuffIterator = rememberedStuff.values().iterator();

					while (rememberedStuffIterator.hasNext()) {
						Object nextRememberedThing = rememberedStuffIterator.next();
						// JDBC providers report their samples and then reset. Data sources are
						// only reset here, without reporting.
						if (nextRememberedThing instanceof
								RememberedJDBCProvider) {
							RememberedJDBCProvider remJDBCProvider = (RememberedJDBCProvider) nextRememberedThing;
							synchronized (remJDBCProvider) {
								remJDBCProvider.returnSamples(_Handler,
										TimeSinceLastCollection,
										_PollRequest);
								remJDBCProvider.clear();
							}// synch
						} else if (nextRememberedThing instanceof
								RememberedDataSource) {
							RememberedDataSource remDataSource =
									(RememberedDataSource) nextRememberedThing;
							synchronized (remDataSource) {
								remDataSource.clear();
							}// synch
						}// end if else
					}// end while

				}// synch

			} catch (java.util.ConcurrentModificationException _Ex) {
				if (LoggingEnabledExceptions) {
					writeToLog(getStringForObject(_Ex)
							+ " caught in Collector.getCollectedData()");
					// Dump the stack trace to the log file
					_Ex.printStackTrace(theLogger.getPrintWriter());
				}// end if
			}// end try

			try {
				synchronized (rememberedHTTPSessions) {
					Iterator rememberedSessionIterator = rememberedHTTPSessions
							.values().iterator();
					// Recounted on every poll from the map contents, leaving out the dummy
					// placeholder stored for sessions beyond the tracking limit. defineNewSession
					// compares against this count. Sessions are reported on every poll and stay in
					// the map until their key is collected or forgetThis removes it.
					NumRememberedSessions = 0;
					while (rememberedSessionIterator.hasNext()) {
						Object nextRememberedThing = rememberedSessionIterator
								.next();
						if (nextRememberedThing != DummyRememberedHttpSession) {
							RememberedHttpSession Session = (RememberedHttpSession) nextRememberedThing;
							Session.returnSamples(_Handler,
									TimeSinceLastCollection, _PollRequest);
							NumRememberedSessions++;
						}// end if not the dummy object
					}// end while
				}// synch
			} catch (java.util.ConcurrentModificationException _Ex) {
				if (LoggingEnabledExceptions) {
					writeToLog(getStringForObject(_Ex)
							+ " caught in Collector.getCollectedData()");
					// Dump the stack trace to the log file
					_Ex.printStackTrace(theLogger.getPrintWriter());
				}// end if
			}// end try

			DynamicSnapshotDataSampleSource dynamicSS = new DynamicSnapshotDataSampleSource();
			dynamicSS.returnSamples(_Handler, TimeSinceLastCollection,
					_PollRequest);

			try {
				synchronized (ExceptionTransactionSets) {
					Iterator ExceptionTransactionSetsIterator = ExceptionTransactionSets
							.values().iterator();
					while (ExceptionTransactionSetsIterator.hasNext()) {
						ExceptionTransactionSet NextTranSet = (ExceptionTransactionSet) ExceptionTransactionSetsIterator
								.next();
						NextTranSet.returnSamples(_Handler,
								TimeSinceLastCollection, _PollRequest);
					}
					ExceptionTransactionSets.clear();
				}
			} catch (java.util.ConcurrentModificationException _Ex) {
				if (LoggingEnabledExceptions) {
					writeToLog(getStringForObject(_Ex)
							+ " caught in Collector.getCollectedData()");
					// Dump the stack trace to the log file
					_Ex.printStackTrace(theLogger.getPrintWriter());
				}// end if
			}// end catch

		}// end if collecting BUSY workloads

		if ((PollType & 0x2000L) > 0) {
			int TimeSinceLastCollection = 0;
			long CurrentTimeMillis = System.currentTimeMillis();
			if (timeOfLastGCCollection > 0) {
				TimeSinceLastCollection = (int) (CurrentTimeMillis - timeOfLastGCCollection) / 1000;
			}
			timeOfLastGCCollection = CurrentTimeMillis;
			if (mGCHandler != null) {
				SampleSource handler = mGCHandler.getSampleHandler();
				handler.returnSamples(_Handler, TimeSinceLastCollection,
						_PollRequest);

				if (LoggingEnabled)
					writeToLog("Collector.getCollectedData has collected all GC data in buffer");

			}// end if
		}// end if

		if ((PollType & 0xc00000L) > 0) {

			int TimeSinceLastCollection = 0;

			// Only the 0x400000 bit advances the heap timestamp. A poll that sets only the other
			// bit of 0xc00000 passes an interval of 0.
			if ((PollType & 0x400000L) > 0) {
				// Only need to calculate time interval if we're collecting heap
				// data
				long CurrentTimeMillis = System.currentTimeMillis();
				if (timeOfLastHeapCollection > 0) {
					TimeSinceLastCollection = (int) (CurrentTimeMillis - timeOfLastHeapCollection) / 1000;
				}
				timeOfLastHeapCollection = CurrentTimeMillis;
			}// end if

			if (ObjectTrackingIsEnabled && AllHeapTrackClasses != null) {
				synchronized (AllHeapTrackClasses) {
					for (int i = 0; i < AllHeapTrackClasses.length; i++) {
						TrackedClass NextTrackedClass = AllHeapTrackClasses[i];
						if (NextTrackedClass != null)
							NextTrackedClass.returnSamples(_Handler,
									TimeSinceLastCollection, _PollRequest);
					}// end for
				}// end synch
			}// end if
		}// end if

		if ((PollType & 0x1000000L) > 0) {
			ObjectReferenceFinder ObjRefFinder = new ObjectReferenceFinder(this);
			ObjRefFinder.returnSamples(_Handler, 0, _PollRequest);
		}// end if

		if ((PollType & 0x2000000L) > 0) {
			LogMessageWriter.getLogMessageWriter().returnSamples(_Handler, 0,
					_PollRequest);
		}// end if

		theStringAbbreviationTable.returnSamples(_Handler, 0, _PollRequest);

	}// end getCollectedData()

	/**
	 * Register a new logger.
	 * 
	 * @param newLogger
	 *            The buffered logger
	 */
	public final void setLogger(JavaLogger newLogger) {
		theLogger = newLogger;
		LoggingEnabled = theLogger.enabled(1);
		LoggingEnabledSocketInterface = theLogger.enabled(4);
		LoggingEnabledBackgroundThread = theLogger.enabled(8);
		LoggingEnabledExceptions = theLogger.enabled(16);
		LoggingEnabledInstrumenter = theLogger.enabled(2);
		LoggingEnabledIntegrityCheck = theLogger.enabled(32);
		LoggingEnabledHeap = theLogger.enabled(64);

		newLogger.registerInterestedParty(this);

	}// end setLogger

	public final Logger getLogger() {
		return theLogger;
	}

	/**
	 * Write an entry to the log file
	 * 
	 * @param _Message
	 *            The message
	 */
	public static void writeToLog(String _Message) {
		// Does nothing until getCollector has stored the instance, so messages written while the
		// constructor is still running are lost.
		if (TheOnlyCollector != null && TheOnlyCollector.theLogger != null)
			TheOnlyCollector.theLogger.writeToLog(_Message);
	}// end writeToLog

	/**
	 * Write the stack trace of an exception to the log file
	 * 
	 * @param _Ex
	 *            The exception
	 */
	public static void printStackTraceToLog(Throwable _Ex) {
		if (TheOnlyCollector != null && TheOnlyCollector.theLogger != null)
			_Ex.printStackTrace(TheOnlyCollector.theLogger.getPrintWriter());
	}// end printStackTraceToLog

	/**
	 * Returns the instrumentation index of the specified class. Returns zero if
	 * we have run out of instrumentation indexes.
	 * 
	 * @param _ClassName
	 *            The name of the class we need the index for
	 * @param _ClassLoader
	 * @param _ClassToInstrument
	 * @return The instrumentation index for this class
	 */
	public final int getInstrumentationIndex(String _ClassName, int _ClassType,
			ClassLoader _ClassLoader, ClassToInstrument _ClassToInstrument) {

		// Returns the existing index for a known name, otherwise claims the first free slot. A
		// result of 0 means no slot was free, which happens once all numClassesToInstrument - 1
		// usable slots are taken; message 72 is written only the first time. The lookup is a
		// linear scan under the instrumentedClassNames lock.
		int iReturn = 0;

		synchronized (instrumentedClassNames) {

			for (int i = 1; i < numClassesToInstrument; i++) {

				// Null means it's time to check the control file to see if this
				// is a class we should activate or not
				if (instrumentedClassNames[i] == null) {

					// The type and the default activation are recorded only when the slot is first
					// claimed. Later calls with the same name do not change them.
					instrumentedClassNames[i] = _ClassName;
					instrumentedClassTypes[i] = _ClassType;

					iReturn = i;

					try {
						// When the caller gives no ClassToInstrument, the main control file is
						// asked. Any exception here leaves the class not active by default.
						if (_ClassToInstrument == null) {
							ParsedControlFile ControlFile = ParsedControlFile
									.getMainParsedControlFile(true);
							_ClassToInstrument = ControlFile
									.shouldClassBeInstrumented(_ClassName,
											_ClassLoader);
						}// end if

						if (_ClassToInstrument != null
								&& _ClassToInstrument.activeByDefault()) {
							defaultClassActivationStatus[i] = true;
						}// end if
					}// end try
					catch (Exception _Ex) {
					}// end catch Exception

					break;

				}// end if found new entry

				// Found the entry
				if (instrumentedClassNames[i].equals(_ClassName)) {
					iReturn = i;
					break;
				}// end if found the entry

			}// end for all classes

		}// end synch block

		if (iReturn > 0) {
			// A default-active class is always reset to INTRUMENTED_CLASS_ACTIVE here, even if a
			// collection had raised it. Otherwise an active level is kept as it is, and only an
			// inactive class is checked against the current collection activation.
			if (defaultClassActivationStatus[iReturn]) {
				instrumentedClassIsActive[iReturn] = INTRUMENTED_CLASS_ACTIVE;
			} else if (instrumentedClassIsActive[iReturn] == INTRUMENTED_CLASS_NOT_ACTIVE) {
				if (activeCollection != null) {
					byte ActivationType = activeCollection
							.shouldClassBeActivated(_ClassType, _ClassName);
					if (ActivationType != INTRUMENTED_CLASS_NOT_ACTIVE) {
						instrumentedClassIsActive[iReturn] = ActivationType;
					}// end if
				}// end if there is a collection activation in progress
			}// end else
		} else {
			if (!RanOutOfInstrumentedClassIndexes) {
				LogMessageWriter.getLogMessageWriter().writeMessage(
						72, null);
				RanOutOfInstrumentedClassIndexes = true;
			}// end if
		}// end else

		// With index 0 this logs the level stored in slot 0.
		if (LoggingEnabled)
			writeToLog("Instrumentation index " + iReturn
					+ " has been assigned to class " + _ClassName
					+ ".  Activated = " + instrumentedClassIsActive[iReturn]);

		return iReturn;

	}// end getInstrumentationIndex()

	/**
	 * Bind a new collection activation request for one or more classes to
	 * generate
	 * 
	 * @param _ClassTypes
	 * @param _ClassNames
	 * @param _InstrumentationLevel
	 * @param _CollectWorkloadData
	 * @throws InvalidRequest
	 */
	public final void newCollectionActivation(String _ClassTypes,
			String _ClassNames, byte _InstrumentationLevel,
			boolean _CollectWorkloadData) throws InvalidRequest {

		// Both strings null or empty stops all collection. Exactly one null string is rejected
		// with InvalidRequest, while an empty but non-null string is accepted. Only one activation
		// exists: later requests are merged into it, and the merged activation is applied to every
		// class that already has an index.
		if ((_ClassTypes == null || _ClassTypes.length() == 0)
				&& (_ClassNames == null || _ClassNames.length() == 0)) {

			stopAllCollection();
			CollectingWorkloadData = false;

		}// end if no types, names or disabling
		else {

			if (_ClassTypes != null && _ClassNames != null) {

				if (LoggingEnabled)
					writeToLog("Collection Activation received for class types "
							+ _ClassTypes + "  and class names " + _ClassNames);

				// There can only be one. Merge the new activation into any
				// existing one
				CollectionActivated newCollectionActivation = new CollectionActivated(
						_ClassTypes, _ClassNames, _InstrumentationLevel);
				if (activeCollection != null) {
					activeCollection.merge(newCollectionActivation);
				} else {
					activeCollection = newCollectionActivation;
				}// end else no collection active yet

				// The loop starts at 0, but slot 0 is never filled, so the null check skips it.
				for (int i = 0; i < numClassesToInstrument; i++) {
					if (instrumentedClassNames[i] != null) {
						byte ActivationType = activeCollection
								.shouldClassBeActivated(
										instrumentedClassTypes[i],
										instrumentedClassNames[i]);
						if (ActivationType != INTRUMENTED_CLASS_NOT_ACTIVE) {

							// Set the activation level in the collector
							instrumentedClassIsActive[i] = ActivationType;

							// We don't check the return code from this
							// operation. If the class is already loaded
							// we will activate immediately and this
							// method returns true. If we can't find the
							// class to activate, either it hasn't been
							// loaded yet or it's been unloaded.
							try {
								if (enableClassActivationVariable(i,
										ActivationType) && LoggingEnabled)
									writeToLog("Instrumentation activated for class "
											+ instrumentedClassNames[i]
											+ "  Activation type = "
											+ ActivationType);
							}// end try
							catch (Throwable _Ex) {
								if (LoggingEnabledExceptions) {
									writeToLog("Throwable "
											+ getStringForObject(_Ex)
											+ " caught by newCollectionActivation");
									// Dump the stack trace to the log file
									_Ex.printStackTrace(theLogger
											.getPrintWriter());
								}// end if
							}// end catch Throwable

						}// end if need to activate
					}// end if this is a ClassIndexEntry that is being used
				}// end for all classes

				// Workload collection is switched on here, but it is only switched off by a
				// request with no types and no names.
				if (_CollectWorkloadData)
					CollectingWorkloadData = true;

			}// end if parms valid
			else {
				throw new InvalidRequest(1, 97);
			}// end else parms invalid

		}// end else starting a new collection

	}// end newCollectionActivation()

	/**
	 * Request the collector to start/stop collecting data from given garbage
	 * collection log.
	 * 
	 * @param request
	 *            The request.
	 * @throws InvalidRequest
	 *             thrown if starting/stopping collecting of data from log fails
	 */
	public final void handleGCCollection(CollectGCDataRequest request)
			throws InvalidRequest {

		// Collect type 1 starts and type 2 stops; any other type passes the name check and does
		// nothing. The handler is created once and reused by later start requests until
		// stopGCCollection drops it.
		if (request.getLogFileName() == null)
			throw new InvalidRequest(5, 116);

		if (LoggingEnabled)
			writeToLog("Garbage Collection request received with type "
					+ request.getCollectType() + "  and log name "
					+ request.getLogFileName());

		if (request.getCollectType() == 1) {

			if (mGCHandler == null) {
				GCLogInputStream input = GCLogReaderFactory
						.getLogInputStream(request);

				mGCHandler = GCHandlerFactory
						.getGCLogMessageHandler(input, request);

				if (LoggingEnabled)
					writeToLog("Garbage Collection Tracking created for log: "
							+ request.getLogFileName());
			}// end if

			try {
				mGCHandler.start();
				if (LoggingEnabled)
					writeToLog("Garbage Collection Tracking started for log: "
							+ request.getLogFileName()
							+ " at polling frequency: "
							+ request.getPollFrequency());
			}// end try
			catch (Exception e) {

				if (e instanceof ReturnCodeException) {

					if (LoggingEnabledExceptions) {
						writeToLog("Exception caught starting garbage collection tracking: "
								+ e.getMessage());
						// Dump the stack trace to the log file
						e.printStackTrace(theLogger.getPrintWriter());
					}// end if

					// A ReturnCodeException passes on its own return code; any other failure is
					// reported with 120.
					throw new InvalidRequest(5,
							((ReturnCodeException) e).getReturnCode());
				}// end if

				if (LoggingEnabledExceptions) {
					writeToLog("Unexpected exception starting garbage collection tracking: "
							+ e.getMessage());
					// Dump the stack trace to the log file
					e.printStackTrace(theLogger.getPrintWriter());
				}// end if

				throw new InvalidRequest(5,
						120);

			}// end catch

		}// end if
		else if (request.getCollectType() == 2) {

			stopGCCollection();

		}// end else if

	}// end handleGCCollection

	/**
	 * Used to register a class that has been statically instrumented
	 * 
	 * @param _ClassName
	 * @param _ClassType
	 * @return The instrumentation index
	 */
	static public final int registerStaticallyInstrumentedClass(
			String _ClassName, int _ClassType) {
		// Always returns 0, the value that means no instrumentation index.
		return 0;
	}// end registerStaticallyInstrumentedClass()

	/**
	 * Add a new workload to track for exception logging
	 * 
	 * @param _WorkloadExceptionRequest
	 */
	public final void newWorkloadExceptionRequest(
			CollectWorkloadExceptionRequest _WorkloadExceptionRequest) {

		// A null or empty mask removes every request along with the collected exception sets.
		// Otherwise the mask is added next to the existing ones.
		synchronized (WorkloadExceptionRequests) {

			if (_WorkloadExceptionRequest.getWorkloadMask() == null
					|| _WorkloadExceptionRequest.getWorkloadMask().length() == 0) {

				stopExceptionCollections();

				WorkloadExceptionRequests.clear();

			}// end if
			else {

				// Add the mask to the list to check at end of workload
				WorkloadExceptionRequests.put(_WorkloadExceptionRequest);

			}// end else

		}// synch

	}// end newWorkloadExceptionRequest()

	/**
	 * Call each interested party to notify them that they might need to call us
	 * back.
	 */
	private void notifyAppTraceStarting() {
		// The parties are called while this lock is held.
		synchronized (AppTraceInterestedParties) {
			Iterator Iter = AppTraceInterestedParties.iterator();
			while (Iter.hasNext()) {
				AppTraceInterestedParty NextInterestedParty = (AppTraceInterestedParty) Iter
						.next();
				NextInterestedParty.notifyAppTraceStarting(currentAppTrace);
			}// end while
		}// end synch
	}// end notifyAppTraceStarting

	/**
	 * Start a new application trace
	 * 
	 * @param _StartAppTraceRequest
	 * @throws IOException
	 */
	public final AppTrace startNewTrace(StartAppTrace _StartAppTraceRequest)
			throws InvalidRequest, java.io.IOException {
		// Only one trace may run at a time; a second start while currentAppTrace is set fails with
		// InvalidRequest(3, 103). The field is cleared only by traceIsFinished.
		if (currentAppTrace == null) {
			currentAppTrace = new AppTrace(_StartAppTraceRequest);
			notifyAppTraceStarting();
			return currentAppTrace;
		}// end if
		else {
			throw new InvalidRequest(3, 103);
		}// end else
	}// end startNewTrace()

	/**
	 * Start a new application trace.
	 * 
	 * @param _TraceHandler
	 *            The client connection to send missed entries to
	 * @param _maxEntries
	 *            The maximum number of trace entries
	 * @param _workloadsToTrace
	 *            The workloads to trace
	 * @param _ShutdownAfter
	 *            When the trace should end
	 * @param _classesToTrace
	 *            A mask for the classes to trace
	 * @param _ServerName
	 * @param _InstanceName
	 * @throws IOException
	 */
	public final AppTrace startNewTrace(AppTraceConnectionHandler _TraceHandler,
			int _maxEntries,
			int _workloadsToTrace,
			int _ShutdownAfter,
			String _classesToTrace,
			String _ServerName,
			String _InstanceName) throws InvalidRequest, java.io.IOException {
		if (currentAppTrace == null) {
			currentAppTrace = new AppTrace(_TraceHandler,
					_maxEntries,
					_workloadsToTrace,
					_ShutdownAfter,
					_classesToTrace,
					_ServerName,
					_InstanceName);
			notifyAppTraceStarting();
			if (LoggingEnabled)
				writeToLog("Application trace started to trace handler "
						+ _TraceHandler.toString() + " Workload to trace is "
						+ _workloadsToTrace + " Classes to trace are "
						+ _classesToTrace + "  Max entries is " + _maxEntries);
			return currentAppTrace;
		}// end if
		else {
			throw new InvalidRequest(3, 103);
		}// end else
	}// end startNewTrace()

	/**
	 * Stop all currently active data collection activations
	 */
	protected final void stopAllCollection() {
		// Puts every index back to its default level and pushes that level into the loaded
		// classes. It then drops the collection activation, discards workloads held on the stacks,
		// turns off per-class heap collection and restarts all poll intervals.
		for (int i = 0; i < numClassesToInstrument; i++) {

			if (defaultClassActivationStatus[i]) {
				instrumentedClassIsActive[i] = INTRUMENTED_CLASS_ACTIVE;
			} else {
				// Inactive by default...clear activation status
				instrumentedClassIsActive[i] = INTRUMENTED_CLASS_NOT_ACTIVE;
			}// end else

			if (enableClassActivationVariable(i, instrumentedClassIsActive[i])
					&& LoggingEnabled) {
				if (instrumentedClassIsActive[i] != INTRUMENTED_CLASS_NOT_ACTIVE)
					writeToLog("Instrumentation is still active for class "
							+ instrumentedClassNames[i]);
				else
					writeToLog("Instrumentation is no longer active for class "
							+ instrumentedClassNames[i]);
			}// end if
		}// end for

		activeCollection = null;

		synchronized (ThreadHashTable) {

			// Find all workloads stuck inside a stack. Mark as trash
			Iterator ThreadIterator = ThreadHashTable.values().iterator();
			while (ThreadIterator.hasNext()) {
				InstrumentedStack NextThread = (InstrumentedStack) ThreadIterator
						.next();
				NextThread.clearCollectedWorkloads();
			}// end while

		}// end synch block find all workloads

		// The table only exists when heap analysis is enabled
		if (HeapCollectionEnabledForClass != null) {
			for (int i = 0; i < HeapCollectionEnabledForClass.length; i++)
				HeapCollectionEnabledForClass[i] = false;
		}// end if

		timeOfLastHeapCollection = 0;
		timeOfLastProfilerCollection = 0;
		timeOfLastGCCollection = 0;
		timeOfLastCollection = 0;

	}// end stopAllCollection

	/**
	 * Stops the current application trace
	 * 
	 * @return true if there was an active application trace.
	 */
	public final boolean stopAppTrace() {

		// Asks the trace to shut down but leaves currentAppTrace set. The field becomes null only
		// when traceIsFinished is called with that trace.
		if (currentAppTrace == null)
			return false;

		currentAppTrace.shutdown();

		return true;

	}// end stopAppTrace

	/**
	 * Stops garbage collection tracking
	 * 
	 * @return true if garbage collection tracking was stopped
	 */
	public final boolean stopGCCollection() {
		// The GC interval is reset even when nothing is running. An exception from shutdown is
		// logged, and the handler is dropped anyway.
		timeOfLastGCCollection = 0;

		if (!isGCCollectionActive())
			return false;

		try {

			mGCHandler.shutdown();

		}// end try
		catch (Exception e) {

			if (LoggingEnabledExceptions) {
				writeToLog("Unexpected exception stopping garbage collection tracking: "
						+ e.getMessage());
				// Dump the stack trace to the log file
				e.printStackTrace(theLogger.getPrintWriter());
			}// end if

		}// end catch

		if (LoggingEnabled)
			writeToLog("Garbage Collection Tracking stopped");

		mGCHandler = null;

		return true;

	}// end stopGCCollection

	/**
	 * This method dumps a stack trace to the log file. The trace goes from the
	 * current position to the base of the stack.
	 */
	public final void dumpStackTraceToLog() {
		if (theLogger != null) {
			PrintWriter thePrintWriter = theLogger.getPrintWriter();
			if (thePrintWriter != null) {
				// The exception is thrown only to capture the current call stack for printing.
				try {
					// Force an exception so we can get the stack trace
					throw new Exception();
				}// end try
				catch (Exception _Ex) {
					_Ex.printStackTrace(thePrintWriter);
				}// end catch

			}// end if
		}// end if
	}// end dumpStackTraceToLog

	/**
	 * Called when the definition of an instrumented class is completed. Saves
	 * the class and the instrumentation results and activates the class if
	 * needed.
	 * 
	 * @param _ClassName
	 * @param _Class
	 */
	public final void defineInstrumentedClass(String _ClassName, Class _Class,
			int _InstrumentationIndex, CodeInstrumenterResult _InstrumenterResult) {

		// Index 0 means no index was assigned, and nothing is stored. A name can be defined more
		// than once, so each index holds a list of weakly held Class objects together with their
		// results.
		if (LoggingEnabled)
			writeToLog("Class definition complete for class " + _ClassName);

		if (_InstrumentationIndex > 0) {

			synchronized (instrumentedClassObjects) {

				if (instrumentedClassObjects[_InstrumentationIndex] == null)
					instrumentedClassObjects[_InstrumentationIndex] = new ArrayList();
				instrumentedClassObjects[_InstrumentationIndex]
						.add(new WeakReference(_Class));

				// The byte code is dropped before the result is stored, so the kept results do not
				// hold class file bytes.
				if (_InstrumenterResult != null) {

					// Set byte code to null to release the memory
					_InstrumenterResult.ByteCode = null;

					// Store abbreviated form. This will reduce the number of
					// calls to getAbbreviatedString
					_InstrumenterResult.setAbbreviatedClassName(getAbbreviation(_ClassName));

					if (instrumentedResultObjects[_InstrumentationIndex] == null)
						instrumentedResultObjects[_InstrumentationIndex] = new ArrayList();
					instrumentedResultObjects[_InstrumentationIndex]
							.add(_InstrumenterResult);

				}// end if we received results of instrumentation
				else {
					// Keep the result list paired with the class list
					if (instrumentedResultObjects[_InstrumentationIndex] == null)
						instrumentedResultObjects[_InstrumentationIndex] = new ArrayList();
					instrumentedResultObjects[_InstrumentationIndex].add(null);
				}// end else

			}// end synch

			// Only activate the class if it is active by default or a
			// collection activation has requested it
			boolean ActivationOK = instrumentedClassIsActive[_InstrumentationIndex] ==
				Collector.INTRUMENTED_CLASS_NOT_ACTIVE 
				&&  !defaultClassActivationStatus[_InstrumentationIndex];
			// True here means the class is neither activated nor active by default, and only then
			// is its activation field left alone. The variable is then reused to hold whether
			// enabling succeeded.
			if (ActivationOK) {
				if (LoggingEnabled) {
					writeToLog("Class " + instrumentedClassNames[_InstrumentationIndex] +
							" did not need instrumentation activated");
				}//end if
			} else {
				
				// Must have collections active for this class. Call the instrumenter
				ActivationOK = enableClassActivationVariable(_InstrumentationIndex, instrumentedClassIsActive[_InstrumentationIndex]);
				
				if (ActivationOK) {
					
					if (LoggingEnabled)
						writeToLog("Instrumentation activated for class " +
								instrumentedClassNames[_InstrumentationIndex]);

					
				} else {
					if (LoggingEnabled)
						writeToLog("Unable to activate instrumentation for class "
								+ instrumentedClassNames[_InstrumentationIndex]);
				}// end else unable to activate class
			
			}// end else


		}// end if we got an index number

	}// end defineInstrumentedClass

	/**
	 * Saves a completed workload as an exception transaction if it matches a
	 * workload exception request
	 * 
	 * @param _NewWorkload
	 *            The workload that has completed.
	 */
	public final void saveExceptionWorkload(Workload _NewWorkload) {

		// Get the human readable name for the workload
		String WorkloadName = _NewWorkload.getDelayReasonName1();

		// A workload is kept only when its name matches a request mask and its elapsed time
		// reaches that request's minimum response time. Kept workloads are grouped into one set
		// per workload name until the next poll clears them. Any failure is ignored.
		if (WorkloadExceptionRequests.size() > 0) {

			try {

				CollectWorkloadExceptionRequest ExRequest = (CollectWorkloadExceptionRequest) WorkloadExceptionRequests
						.findMatchingMask(WorkloadName);
				if (ExRequest != null
						&& (_NewWorkload.getElapsedTime() >= ExRequest
								.getMinRespTime())) {

					synchronized (ExceptionTransactionSets) {

						if (LoggingEnabled)
							writeToLog("Found a exception transaction for workload "
									+ WorkloadName);

						ExceptionTransactionSet ExTranSet = (ExceptionTransactionSet) ExceptionTransactionSets
								.get(WorkloadName);
						if (ExTranSet == null) {
							ExTranSet = new ExceptionTransactionSet(
									WorkloadName, ExRequest);
							ExceptionTransactionSets.put(WorkloadName,
									ExTranSet);
						}// end if

						// Add current transaction to the set
						ExTranSet.addTransaction(_NewWorkload);

					}// end synch transaction set block

				}// end if found first matching filter

			}// end try block
			catch (Throwable _Ex) {
				// Ignore all failures
			}// end catch

		}// end if filters have been defined for exceptions

	}// end saveExceptionWorkload()

	/**
	 * Sets the activation variable in all loaded classes for the specified
	 * instrumentation index
	 * 
	 * @param _ClassIndex
	 *            The instrumentation index of the class
	 * @param _Status
	 *            The activation status to set
	 * @return true if the variable was set in at least one class
	 */
	private final boolean enableClassActivationVariable(int _ClassIndex,
			byte _Status) {

		// Works in two phases. Under the lock it only collects the live classes whose activation
		// field was defined. It then sets the static byte field in each of those classes without
		// holding the lock.
		ArrayList SetOfClasses = new ArrayList();
		boolean bReturn = false;

		// Build a set of class references we're going to activate. We
		// use this list to minimize the time we're holding onto the class
		// array. We don't lock the array when we're activating objects.
		// Otherwise, we will not allow applications to progress while
		// activating
		synchronized (instrumentedClassObjects) {
			if (instrumentedClassObjects[_ClassIndex] != null) {

				int NumClassObjects = instrumentedClassObjects[_ClassIndex]
						.size();
				for (int i = 0; i < NumClassObjects; i++) {

					WeakReference WeakRefToClass = (WeakReference) instrumentedClassObjects[_ClassIndex]
							.get(i);
					Class TheClass = (Class) WeakRefToClass.get();
					if (TheClass != null) {

						CodeInstrumenterResult ResultObject = (CodeInstrumenterResult) instrumentedResultObjects[_ClassIndex]
								.get(i);
						if (ResultObject != null) {

							// We only call the activation code
							// if the class activation variable was defined.
							if (ResultObject.isClassActivationVariableDefined()) {
								SetOfClasses.add(TheClass);
							} else {
								if (LoggingEnabled)
									writeToLog("Class activation variable was not defined for class "
											+ instrumentedClassNames[_ClassIndex]);
							}// end else class activator has not been defined

						}// end if

					}// end if class still loaded
					else {
						// Both lists lose the same position together so they stay paired. i and
						// the count are stepped back so the element that moved into position i is
						// not skipped.
						instrumentedClassObjects[_ClassIndex].remove(i);
						instrumentedResultObjects[_ClassIndex].remove(i);
						i--;
						NumClassObjects--;
					}// end else object was garbage collected

				}// end for

			}// end if

		}// end synch

		// Now set the activator variable in each of the classes we found.
		if (SetOfClasses.size() > 0) {
			Iterator ClassIterator = SetOfClasses.iterator();
			while (ClassIterator.hasNext()) {
				Class TheClass = (Class) ClassIterator.next();

				try {
					Field ClassActivationField = TheClass
							.getDeclaredField(classDefinedActivationVariableName);
					ClassActivationField.setAccessible(true);
					// The receiver is null because the activation field is static.
					ClassActivationField.setByte(null, _Status);
					bReturn = true;
				}// end try
				catch (Throwable _Ex) {
					if (LoggingEnabledExceptions)
						writeToLog("Unable to locate class activation variable for class "
								+ instrumentedClassNames[_ClassIndex]
								+ " Exception: " + getStringForObject(_Ex));
					// Add the class to a list of classes to activate later
					if (_Status != INTRUMENTED_CLASS_NOT_ACTIVE) {
						// Only activations are queued for a retry; a deactivation that fails is
						// not retried.
						ClassesRequiringActivation.add(new Integer(_ClassIndex));
					}// end if
				}// end catch Throwable

			}// end while
		}// end if any classes found

		return bReturn;

	}// end enableClassActivationVariable

	/**
	 * Handles the instrumented class method entry by adding a new entry to the
	 * calling thread's stack
	 * 
	 * @param _MethodType
	 *            - The method type from the DelayTypes class
	 * @param _ClassName
	 *            The class we're currently in
	 * @param _MethodName
	 *            The method we're currently in
	 * @param _MethodParms
	 *            The parms with which we were called
	 * @param _Obj
	 *            A method object we want to save on this method's instrumented
	 *            stack entry
	 * @param _Stack
	 *            The current thread's stack. Pass as a parm to eliminate the
	 *            cost of looking it up.
	 * @param _Arguments
	 *            A string describing the arguments passed to the method
	 * @return The stack entry for the current method
	 */
	protected final InstrumentedMethodEntry methodEntry(int _MethodType,
			String _ClassName, String _MethodName, String _MethodParms,
			Object _Obj, InstrumentedStack _Stack, String _Arguments,
			boolean _IsIndirect, UserDelay _oUserDelay) {

		InstrumentedMethodEntry IEntry = null;

		InstrumentedStack Stack = _Stack;

		// Null arguments become an empty string. Longer strings are cut to MAX_ARG_STRING_SIZE: a
		// 300-character string keeps its first 256.
		if (_Arguments == null)
			_Arguments = "";
		else if (_Arguments.length() > MAX_ARG_STRING_SIZE) {

			StringBuffer TruncArgs = new StringBuffer(_Arguments);
			TruncArgs.replace(MAX_ARG_STRING_SIZE, TruncArgs.length(), "");
			_Arguments = TruncArgs.toString();

		}// end if

		// Without a stack from the caller, the current thread's stack is found or created.
		if (Stack == null)
			Stack = findStackForThisThread();

		if (_oUserDelay == null) {
			IEntry = Stack.methodEntry(_MethodType, _ClassName, _MethodName,
					_MethodParms, _Obj, _Arguments, _IsIndirect, null, null);
		}// end if
		else {
			IEntry = Stack.methodEntry(_MethodType, _ClassName, _MethodName,
					_MethodParms, _Obj, _Arguments, _IsIndirect, _oUserDelay);
		}// end else user exit returned values

		if (IEntry != null && LoggingEnabled) {
			String TraceString = _ClassName + " " + _MethodName
					+ " entered at level " + (Stack.CurrentStackHeight - 1)
					+ " with arguments " + _Arguments;
			if (LoggingEnabled) {
				// Indents the log line by one blank per level below the current height: at height
				// 4 the line starts with 3 blanks, up to the length of Blanks.
				String Indent = Blanks.substring(0, Math.min(Stack.CurrentStackHeight - 1, Blanks.length()));
				writeToLog(Indent + TraceString);
			}// end if
		}// end if

		return IEntry;

	}// end methodEntry()

	/**
	 * Check to see if we had a previous request to activate classes that hadn't
	 * been loaded.
	 */
	private final void processDeferredClassActivations() {
		// The pending list is swapped for a fresh one before retrying. Failures during this retry
		// are therefore queued for the next poll rather than added to the list being walked.
		if (ClassesRequiringActivation.size() > 0) {
			Vector ClassesToActivate = ClassesRequiringActivation;
			ClassesRequiringActivation = new Vector();

			for (int i = 0; i < ClassesToActivate.size(); i++) {
				Integer NextInteger = (Integer) ClassesToActivate.elementAt(i);
				enableClassActivationVariable(
						NextInteger.intValue(),
						instrumentedClassIsActive[NextInteger.intValue()]);
			}// end for
		}// end if we have deferred activations
	}// end processDeferredClassActivations()

	/**
	 * Stop all exception workload collections
	 * 
	 * @see newWorkloadExceptionRequest
	 */
	protected final void stopExceptionCollections() {
		synchronized (ExceptionTransactionSets) {
			ExceptionTransactionSets.clear();
		}// end synch
	}// end stopExceptionCollections

	/**
	 * Returns our internal build level
	 * 
	 * @return Our internal build level
	 */
	public static int getBuildLevel() {
		return Globals.getBuildLevel();
	}// end getBuildLevel

	/**
	 * Handles completion of a class definition for one of our special classes
	 * 
	 * @param _ClassName
	 *            Name of the completed class definition
	 * @param _Class
	 *            Class that was just defined
	 */
	public final void classDefinitionComplete(String _ClassName, Class _Class) {

		// Keeps the listed special classes for findClass. When heap analysis is on, it also
		// records every class weakly in AllClasses and lets the heap class table enable collection
		// for it.
		for (int i = 0; i < WAS35_Classes_To_Save.length; i++) {
			if (WAS35_Classes_To_Save[i].equals(_ClassName)) {
				SavedClasses[i] = _Class;

				if (LoggingEnabled)
					writeToLog("Special class " + _ClassName
							+ " has been loaded");

				break;

			}// end if found the class
		}// end for

		if (AllClasses != null)
			AllClasses.put(_ClassName, new WeakReference(_Class));

		if (theHeapCollectionClassTable != null) {
			theHeapCollectionClassTable.enable(_ClassName, this);
		}// end if heap profiling is enabled

	}// end classDefinitionComplete()

	/**
	 * Returns a saved class object for the specified name
	 * 
	 * @param _ClassName
	 * @return The Class object we found or null if no class was
	 *         found
	 */
	public final Class findClass(String _ClassName) {

		Class ToReturn = null;

		for (int i = 0; i < WAS35_Classes_To_Save.length; i++) {
			if (WAS35_Classes_To_Save[i].equals(_ClassName)) {
				ToReturn = SavedClasses[i];
				break;
			}// end if found the class
		}// end for

		return ToReturn;

	}// end findClass()

	/**
	 * New session has started on the application server so we'll reset our
	 * indication that we need to send HTTP session config data.
	 */
	public final void newSessionHasStarted() {

		if (StaticConfigSamples != null)
			StaticConfigSamples.newSessionHasStarted();

		if (theStringAbbreviationTable != null)
			theStringAbbreviationTable.newSessionHasStarted();

		HTTPSessMgrDataSentSinceSessionStarted = false;
		timeOfLastProfilerCollection = 0;
		timeOfLastGCCollection = 0;
		timeOfLastCollection = 0;

		numberOfSessions = 0;
		numberOfUntrackedSessions = 0;

	}// end newSessionHasStarted()

	/**
	 * Computed once and cached, with 0 meaning not yet known. Off os.arch "390" the mode is 1. On
	 * it, the mode is 4 when WAS_CELL is set and non-empty, otherwise 3 when the start parameters
	 * contain "-ORBsrvname", otherwise 2.
	 */
	public final int getServerMode() {

		if (ServerMode == 0) {

			if (System.getProperty("os.arch").equals("390")) {
				// Check to see if this is WAS
				String cellName = System.getProperty("WAS_CELL");

					if (cellName!=null && cellName.length()!=0) {
						ServerMode = 4;
					} else {
						ServerMode = 2;
						// Check to see if this is a WAS servant
						String StartupParms = BackgroundThread.getStartParms();
						if (StartupParms != null && StartupParms.length()>0
								&& StartupParms.indexOf("-ORBsrvname") >= 0) {
							ServerMode = 3;
						}// end if
					}// end else

			} else {
				ServerMode = 1;
			}// end else not OS /390

		}// end if

		return ServerMode;

	}// end getServerMode()

	/**
	 * Makes detailed logging active or inactive for the specified type of
	 * logging
	 * 
	 * @param _toBeEnabled
	 *            Determine if we're enabling or disabling logging
	 * @param _LogTypeMask
	 *            The type of logging requested
	 */
	protected final void enableDetailedLogging(boolean _toBeEnabled,
			int _LogTypeMask) {

		// The disable message is written before the mask changes and the enable message after it,
		// so each is written while that logging is still or already on.
		if (theLogger != null) {

			if (LoggingEnabled && !_toBeEnabled)
				writeToLog("Detailed logging is being disabled for type "
						+ _LogTypeMask);

			theLogger.enable(_toBeEnabled, _LogTypeMask);

		}// end if we should disable the logging

		if (LoggingEnabled && _toBeEnabled)
			writeToLog("Detailed logging is being enabled for type "
					+ _LogTypeMask);

	}// end enableDetailedLogging

	/**
	 * Get the remembered server name
	 * 
	 * @return The server name, or null if it could not be found
	 */
	public final String getServerIdentity() {

		// Modes 3 and 4 take the name from a system property. Other modes use reflection on both
		// saved classes and return null if either class is not loaded or any call fails.
		String returnName = null;
		Class InProcPluginClass = findClass(InProcPluginClassName);
		@SuppressWarnings("unchecked")
			Class ServletEngineClass = findClass(ServletEngineClassName);

		if (getServerMode() == 3
				|| getServerMode() == 4) {
			returnName = System.getProperty("com.ibm.ws390.INTERNAL.ServerInstanceName");
		} else {

			if (InProcPluginClass == null || ServletEngineClass == null)
				return returnName;

			try {
				Method getInProcConfigurationMethod = InProcPluginClass
						.getMethod("getInProcConfiguration", null);
				Object[] DummyParmCallList = new Object[0];
				getInProcConfigurationMethod
						.invoke(null, DummyParmCallList);

				Method getEngineMethod = ServletEngineClass.getMethod("getEngine", null);
				Object ServletEngine = getEngineMethod.invoke(null, DummyParmCallList);

				Method getInfoMethod = ServletEngineClass.getMethod("getInfo", null);
				Object ServletEngineInfo = getInfoMethod.invoke(ServletEngine,
						DummyParmCallList);

				Method getNameMethod = ServletEngineInfo.getClass()
						.getMethod("getName", null);
				returnName = (String) getNameMethod.invoke(ServletEngineInfo,
						DummyParmCallList);

			}// end try
			catch (Exception _Ex) {
				if (LoggingEnabledExceptions)
					writeToLog("Collector.getServletEngineName unable to get server identity from InProcConfiguration.  Exception thrown: "
							+ getStringForObject(_Ex));

			}// end catch

		}// end else WAS 3.5

		return returnName;

	}// end getServerIdentity()

	/**
	 * Called when code instrumentation has instrumented a new allocation. The
	 * allocation site information is saved to allow us to properly identify the
	 * allocation
	 * 
	 * @param _Class
	 *            The class object for the allocation site
	 * @param _Obj
	 *            The object that was allocated
	 * @param _AllocatingClassName
	 *            The name of the class where the allocation occurred
	 * @param _AllocatingMethodName
	 *            The method where the allocation occurred
	 * @param _TrackedClassIndex
	 * @param _ObjectSize
	 */
	protected final void saveObjectOfClass(Class _Class, Object _Obj,
			int _TrackedClassIndex, String _AllocatingClassName,
			String _AllocatingMethodName,
			String _AllocatingMethodSignature,
			int _LineNumber, int _ObjectSize) {

		// An allocation is recorded only when TrackedClass accepts it and its tracked class has a
		// status above 1. The stack is looked up without being created, so allocations on threads
		// without a stack are recorded against the class only.
		try {

			if (TrackedClass.shouldHeapAllocationBeTracked(_Obj)) {
				TrackedClass TheTrackedClass = getTrackedClass(_Class,
						_TrackedClassIndex);

				if (TheTrackedClass != null
						&& TheTrackedClass.isClassBeingTracked() > 1) {

					InstrumentedStack TheStack = findStackForThisThread(false);

					long NewObjectToken = TheTrackedClass.newObjectAllocated(
							_Obj,
							_AllocatingClassName,
							_AllocatingMethodName,
							_AllocatingMethodSignature,
							_LineNumber,
							_ObjectSize,
							TheStack);
					if (TheStack != null) {
						TheStack.newObjectAllocated(
								_Obj,
								TheTrackedClass,
								NewObjectToken,
								_AllocatingClassName,
								_AllocatingMethodName,
								_AllocatingMethodSignature,
								_LineNumber);
					}// end if TheStack!= null

				}// end if should save data based on if we're tracking the
					// specified call stacks

			}// end if shouldHeapAllocation

		}// end try
		catch (Exception _Ex) {

			if (LoggingEnabledExceptions) {

				writeToLog(getStringForObject(_Ex)
						+ " exception thrown for class " + _Class.getName());

				// Dump the stack trace to the log file
				_Ex.printStackTrace(getLogger().getPrintWriter());

			}// end if

		}// end catch

	}// end saveObjectOfClass

	/**
	 * Registers the specified masks to track object instances for. Instances
	 * will be tracked once the class has been loaded and we call this method to
	 * create the instrumentation info.
	 * 
	 * @param _ClassMasks
	 *            The mask to identify the classes to monitor
	 * @param _TrackingType
	 *            The type of tracking requested
	 */
	protected final void enableObjectCollectionForClasses(String _ClassMasks,
			byte _TrackingType) {

		// A null or empty mask drops all requests, turns tracking off and discards the tracked
		// class objects; otherwise the mask is added. Any tracked classes still present then get
		// their status recomputed, and the heap class table is asked to enable again.
		if (_ClassMasks == null || _ClassMasks.length() == 0) {

			synchronized (HeapTrackingRequests) {
				HeapTrackingRequests.clear();
			}// end synch

			ObjectTrackingIsEnabled = false;

			clearHeapTrackingData();

		}// end if
		else {

			HeapTrackingRequests.add(_ClassMasks, _TrackingType);

			ObjectTrackingIsEnabled = true;

		}// end else received name of class to track

		// Process all currently loaded classes to add/remove tracking from
		// them.
		if (AllHeapTrackClasses != null) {

			synchronized (AllHeapTrackClasses) {

				for (int i = 0; i < AllHeapTrackClasses.length; i++) {

					TrackedClass NextTrackedClass = AllHeapTrackClasses[i];
					if (NextTrackedClass != null) {

						Class NextClass = NextTrackedClass.getTheClass();
						if (NextClass != null) {

							byte ClassTrackingStatus = HeapTrackingRequests
									.getTrackingTypeForClass(NextClass);
							NextTrackedClass
									.setClassBeingTracked(ClassTrackingStatus);

						}// end if class object still around

					}// end if have a tracked class object here

				}// end for each tracked class

			}// synch

		}// end if have heap tracking table...tracking classes might be in use

		if (theHeapCollectionClassTable != null) {
			theHeapCollectionClassTable.enable(this);
		}// end if

	}// end enableObjectCollectionForClasses

	/**
	 * Creates and initializes the internal trace
	 * 
	 * @param _BufferSize
	 *            The buffer size
	 * @param _Options
	 *            The trace options
	 * @return The token to later access the internal trace using this buffer.
	 */
	static private native long initializeInternalTrace(int _BufferSize,
			int _Options);

	/**
	 * New entry has occurred
	 * 
	 * @param _Entry
	 */
	protected final void writeToInternalTrace(String _Entry) {
		writeToInternalTraceNative(InternalTraceToken, _Entry);
	}// end writeToInternalTrace

	static protected native void writeToInternalTraceNative(long _Token,
			String _Entry);

	/**
	 * This routine parses the JVM parms passed to find the agent parameters
	 * file and then returns the port number defined therein.
	 * 
	 * @return The port number to connect to. Returns zero if no port number is
	 *         available.
	 */
	public static int getProfilingPortFromAgentParms() {

		// Returns 0 when there is no agent control file or it fails to parse. Only severity 2
		// failures are written out.
		int iReturn = 0;

		try {

			ParsedAgentControlFile TheAgentControlFile = ParsedAgentControlFile
					.getTheOnlyOne();

			if (TheAgentControlFile != null) {
				iReturn = TheAgentControlFile.getProfilerPortNumber();
			}// end if agent control file returned

		}// end try
		catch (UnableToParseAgentControlFile _ParseFailure) {

			if (_ParseFailure.getSeverity() == 2) {
				_ParseFailure.writeMessage();
			}// end if

		}// end catch

		return iReturn;

	}// end getProfilingPortFromAgentParms()

	/**
	 * Returns the amount of free memory in the JVM.
	 * 
	 * @return The amount of free memory
	 */
	public static long getFreeBytes() {
		return Runtime.getRuntime().freeMemory();
	}// end getFreeBytes()

	/**
	 * Returns the total amount of memory in the JVM.
	 * 
	 * @return The total amount of memory we have
	 */
	public static long getTotalBytes() {
		return Runtime.getRuntime().totalMemory();
	}// end getTotalBytes()

	/**
	 * Returns the number of free bytes left after the last GC.
	 * 
	 * @return The number of bytes free after a GC
	 */
	protected final native long getNumBytesFreeAtLastGC();

	/**
	 * Returns the total number of bytes in the system at the last GC
	 * 
	 * @return The total number of bytes in the system at the last GC
	 */
	protected final native long getTotalBytesAtLastGC();

	/**
	 * Returns the number of HTTP sessions that we were not able to track
	 * because of the configuration setting
	 * 
	 * @see getMaxSessions
	 * @return The number of HTTP sessions not tracked for mem usage
	 */
	protected final int getNumberOfUntrackedSessions() {
		return numberOfUntrackedSessions;
	}// end getNumberOfUntrackedSessions()

	/**
	 * Return the total number of sessions seen by the system during the
	 * specified time interval.
	 * 
	 * @return The total number of sessions
	 */
	protected final int getNumberOfSessions() {
		return numberOfSessions;
	}// end getNumberOfSessions()

	/**
	 * Resets the counter used to track the number of sessions we were not able
	 * to track because the maximum was exceeded.
	 */
	protected final void resetNumberOfUntrackedSessions() {
		numberOfUntrackedSessions = 0;
	}// end resetNumberOfUntrackedSessions()

	/**
	 * Resets the counter used to track the number of sessions we found.
	 */
	protected final void resetNumberOfSessions() {
		numberOfSessions = 0;
	}// end resetNumberOfSessions()

	/**
	 * Returns the total number of HTTP Sessions we currently have in effect.
	 * 
	 * @return The number of HTTP Sessions tracked
	 */
	protected final int getTotalNumOfHTTPSessions() {
		// The count includes the dummy entries for untracked sessions, and it falls as session
		// keys are collected.
		try {
			return rememberedHTTPSessions.size();
		}// end try
		catch (java.util.ConcurrentModificationException _Ex) {
			if (LoggingEnabledExceptions) {
				writeToLog("Exception "
						+ _Ex.toString()
						+ " caught in Collector.getTotalNumOfHTTPSessions");
				// Dump the stack trace to the log file
				_Ex.printStackTrace(getLogger().getPrintWriter());
			}// end if
			return 0;
		}// end catch

	}// end getTotalNumOfHTTPSessions()

	/**
	 * Handles requests from the JavaLogger object to inform us when internal
	 * tracing has been enabled or disabled.
	 * 
	 * @param _theLogger
	 *            The modified Logger
	 * @param _CurrentLogMask
	 *            The current mask settings for the logger
	 */
	public void loggingHasChanged(Logger _theLogger, int _CurrentLogMask) {

		LoggingEnabled = _theLogger.enabled(1);
		LoggingEnabledSocketInterface = _theLogger.enabled(4);
		LoggingEnabledBackgroundThread = _theLogger.enabled(8);
		LoggingEnabledExceptions = _theLogger.enabled(16);
		LoggingEnabledInstrumenter = _theLogger.enabled(2);
		LoggingEnabledIntegrityCheck = _theLogger.enabled(32);
		LoggingEnabledHeap = _theLogger.enabled(64);

	}// end loggingHasChanged()

	/**
	 * Writes the internal tracing buffer to the log file when the logger is in
	 * internal mode.
	 */
	public void dumpInternalTraceToLog() {
		if (theLogger != null && theLogger.getMode() == 2)
			theLogger.writeInternalLogToFile();
	}// end dumpInternalTraceToLog()

	/**
	 * Handles determining if it is safe to convert the specified object to a
	 * String. If it is NOT safe, we return a String constructed with the
	 * object's class name.
	 * 
	 * @param _Obj
	 *            The object we want to turn into a String
	 * @return The String we found
	 */
	protected static String getStringForObject(Object _Obj) {

		// Calls toString only when the control file allows it or the class is in java.lang or this
		// agent's own package tree; otherwise the class name is returned. A null object or any
		// failure gives "**unknown**". This method calls getCollector, so it can trigger
		// construction of the collector.
		String ReturnString = "**unknown**";

		try {
			// Check to see if we can use toString() on this object
			String classname = _Obj.getClass().getName();
			if (getCollector().ToStringIsSafeToUse
					|| classname.startsWith("java.lang.")
					|| classname.startsWith("com.rallanix")) {
				ReturnString = _Obj.toString();
			}// end if
			else {
				ReturnString = classname;
			}// end else safe to use toString()
		}// end try
		catch (Throwable _T) {
			if (LoggingEnabledExceptions) {
				try {
					writeToLog("Exception "
							+ _T.toString()
							+ " caught by Collector.getStringForObject() trying to convert object of class "
							+ _Obj.getClass().getName() + " to a String");
				}// end try
				catch (Throwable _T1) {
				}// end catch Throwable
			}// end if
		}// end catch

		return ReturnString;

	}// end getStringForObject

	/**
	 * Session has ended on the application server.
	 */
	protected final void sessionHasEnded() {

		// Stops every kind of collection, clears heap data and stops the profiler, but keeps
		// remembered objects and sessions.
		stopAllCollection();
		stopExceptionCollections();
		stopAppTrace();
		clearHeapTrackingData();
		stopGCCollection();

		if (TheProfiler != null) {

			StopCollection StopCollect = new StopCollection();
			TheProfiler.handleStopCollection(StopCollect);

		}// end if

	}// end sessionHasEnded()

	/**
	 * Creates a tracked class object, saves it in the array of tracked classes,
	 * then returns the object to the caller
	 * 
	 * @param _ClassBeingTracked
	 * @param _ClassTrackerIndex
	 *            The index used by the instrumented class to quickly locate the
	 *            tracked class object
	 * @return The new tracked class object, or null if heap tracking is not
	 *         set up
	 */
	private final TrackedClass createTrackedClass(Class _ClassBeingTracked,
			int _ClassTrackerIndex) {

		if (AllHeapTrackClasses == null)
			return null;

		// Create the object.
		TrackedClass NewTrackedClass = new TrackedClass(_ClassBeingTracked);

		// Save current collection activation status
		byte ClassTrackingStatus = HeapTrackingRequests
				.getTrackingTypeForClass(_ClassBeingTracked);
		NewTrackedClass.setClassBeingTracked(ClassTrackingStatus);

		synchronized (AllHeapTrackClasses) {
			AllHeapTrackClasses[_ClassTrackerIndex] = NewTrackedClass;
		}// end synch

		return NewTrackedClass;

	}// end createTrackedClass(

	/**
	 * Returns the TrackedClass object for the specified class. If one has not
	 * been created we create it.
	 * 
	 * @param _Class
	 *            The class to be tracked
	 * @param _ClassTrackerIndex
	 *            The index into the array of tracked class objects to locate
	 *            the TrackedClass object
	 * @return The TrackedClass object that allows us to get data about the
	 *         class
	 */
	private final TrackedClass getTrackedClass(Class _Class,
			int _ClassTrackerIndex) {

		// The slot is checked once without and once with the array lock, so only one TrackedClass
		// is made per index. createTrackedClass locks the same array again, which the monitor
		// already held allows. An index outside the array is caught and yields null.
		TrackedClass TheTrackedClass = null;

		if (AllHeapTrackClasses == null)
			return TheTrackedClass;

		try {

			TheTrackedClass = AllHeapTrackClasses[_ClassTrackerIndex];

			if (TheTrackedClass == null) {

				synchronized (AllHeapTrackClasses) {

					TheTrackedClass = AllHeapTrackClasses[_ClassTrackerIndex];

					if (TheTrackedClass == null) {
						TheTrackedClass = createTrackedClass(_Class,
								_ClassTrackerIndex);
					}// end inner check

				}// end synch

			}// end if

		}// end try
		catch (Throwable _Ex) {

			if (LoggingEnabledExceptions) {
				writeToLog(getStringForObject(_Ex)
						+ " caught in Collector.getTrackedClass");
				// Dump the stack trace to the log file
				_Ex.printStackTrace(getLogger().getPrintWriter());
			}// end if

			TheTrackedClass = null;

		}// end catch

		return TheTrackedClass;

	}// end getTrackedClass

	/**
	 * Implement the interface to tell the GUI if we're tracking a class.
	 * 
	 * @param _ClassName
	 *            The fully qualifed name of the class
	 * @return true if the class is being heap tracked and false if not
	 */
	public final boolean shouldHeapAnalysisBeEnabledForClass(String _ClassName) {

		/*
		 * See if the class has been loaded. If so, get the class object and use
		 * it to lookup memory collection requests.
		 */
		Class ClassFound = null;

		if (AllClasses != null) {
			WeakReference ClassRef = (WeakReference) AllClasses.get(_ClassName);
			if (ClassRef != null)
				ClassFound = (Class) ClassRef.get();
		}// end if AllClasses has been created

		byte TrackingType = 0;

		if (ClassFound != null)
			TrackingType = HeapTrackingRequests
					.getTrackingTypeForClass(ClassFound);
		else
			TrackingType = HeapTrackingRequests
					.getTrackingTypeForClass(_ClassName);

		// A tracking type above 1 counts as tracked, the same threshold saveObjectOfClass uses.
		boolean bReturn = TrackingType > 1;
		return bReturn;

	}// end shouldHeapAnalysisBeEnabledForClass

	/**
	 * Returns an index we use to quickly identify this class as being a class
	 * we have registered interest in allocation for.
	 * 
	 * @param _ClassBeingAllocated
	 *            The name of the class we've been asked if we should be
	 *            registered for object allocation tracking
	 * @return The index value to use when tracking this class.
	 */
	public final int getClassHeapAnalysisIndex(String _ClassBeingAllocated) {

		// An index at or beyond HeapCollectionEnabledForClass.length is returned as -1. A class
		// that already has a request with tracking type 2 or more is switched on at once.
		int iReturn = -1;

		if (theHeapCollectionClassTable == null)
			theHeapCollectionClassTable = new HeapCollectionClassTable(
					INITIAL_SIZE_OF_HEAP_COLLECTION_HASH_TABLE);

		iReturn = theHeapCollectionClassTable.add(_ClassBeingAllocated);

		if (HeapCollectionEnabledForClass == null
				|| iReturn >= HeapCollectionEnabledForClass.length)
			iReturn = -1;
		else if ((HeapTrackingRequests != null)
				&& (HeapTrackingRequests.getTrackingTypeForClass(_ClassBeingAllocated) >= 2)) {
			HeapCollectionEnabledForClass[iReturn] = true;
		}// end else

		return iReturn;

	}// end getClassHeapAnalysisIndex()

	/**
	 * Passes the specified string to the StringAbbrevitionTable and returns the
	 * saved String to the caller.
	 * 
	 * @param _FullString
	 *            The full length String
	 * @return The abbreviated String
	 */
	protected final String getAbbreviation(String _FullString) {

		// Null gives null. Empty and already abbreviated strings are returned unchanged, so they
		// never enter the table.
		if (_FullString != null) {
			if (StringAbbreviationTable.isAbbreviated(_FullString)
					|| _FullString.length() == 0)
				return _FullString;
		} else {
			return null;
		}// end else

		/*
		 * Add to String table. Will generate transfer sample if it is a new
		 * string
		 */
		return theStringAbbreviationTable
				.getAbbreviatedString(_FullString);

	}// end getAbbreviation()

	/**
	 * Remove all tracked class data from the tracked classes
	 */
	private final void clearHeapTrackingData() {

		// Each TrackedClass is told to remove its data before its slot is emptied. getTrackedClass
		// creates a fresh one on the next allocation.
		if (AllHeapTrackClasses != null) {

			synchronized (AllHeapTrackClasses) {

				for (int i = 0; i < AllHeapTrackClasses.length; i++) {
					if (AllHeapTrackClasses[i] != null) {

						// We're not tracking this class anymore. Remove it
						// from the list
						AllHeapTrackClasses[i].remove();
						AllHeapTrackClasses[i] = null;

					}// end if
				}// end for

			}// end synch

		}// end if

	}// end clearHeapTrackingData

	/**
	 * Returns true of we are currently collecting workload data. Workload data
	 * is all in-flight and BUSY workloads and any session data.
	 * 
	 * @return true if we're currently collecting workload data
	 */
	protected final boolean isWorkloadCollectionActive() {
		return CollectingWorkloadData;
	}// end isWorkloadCollectionActive()

	/**
	 * Gets the current stack level for the current thread. If a NULL stack is
	 * returned we return -1
	 * 
	 * @return The depth of the current thread's stack, or -1
	 */
	static public int getCurrentStackLevel() {
		// Creates a stack for the calling thread if it has none. The result is -1 only when no
		// collector could be built.
		int iReturn = -1;
		Collector TheCollector = getCollector();
		if (TheCollector != null) {
			InstrumentedStack CurrentStack = TheCollector
					.findStackForThisThread();
			if (CurrentStack != null)
				iReturn = CurrentStack.getDepth();
		}// end if

		return iReturn;

	}// end getCurrentStackLevel

	/**
	 * Enables or disables heap analysis collection for the class with the
	 * specified heap analysis index.
	 * 
	 * @param _ClassIndex
	 *            The heap analysis index of the class
	 * @param _Enabled
	 *            Identifies whether we are to enable or disable heap analysis
	 */
	public final void enableHeapAnalysisForClass(int _ClassIndex,
			boolean _Enabled) {

		if (HeapCollectionEnabledForClass != null
				&& _ClassIndex < HeapCollectionEnabledForClass.length)
			HeapCollectionEnabledForClass[_ClassIndex] = _Enabled;

	}// end enableHeapAnalysisForClass

	/**
	 * This method is called when an application trace has completed. If it is
	 * the current trace, the interested parties are notified and the current
	 * trace is cleared.
	 * 
	 * @param _AppTrace
	 *            The application trace that has completed
	 */
	public final void traceIsFinished(AppTrace _AppTrace) {

		// A finish reported by a trace that is no longer current is ignored.
		if (currentAppTrace == _AppTrace) {

			synchronized (AppTraceInterestedParties) {
				Iterator Iter = AppTraceInterestedParties.iterator();
				while (Iter.hasNext()) {
					AppTraceInterestedParty Next = (AppTraceInterestedParty) Iter.next();
					Next.notifyAppTraceStopping(currentAppTrace);
				}// end while
			}// end synch

			currentAppTrace = null;

		}// end if

	}// end traceIsFinished()

	/**
	 * Process a request that the provided Ctg call has completed, updating the
	 * statistics
	 * 
	 * @param _CtgData
	 *            The data for the CTG call completed
	 * @param _AmountOfTime
	 *            the time it took
	 */
	public final void ctgRequestCompleted(CtgData _CtgData, long _AmountOfTime) {

		if (Collector.LoggingEnabled) {
			writeToLog("ctgRequestCompleted called for gateway "
					+ _CtgData.gatewayHost + "  Port " + _CtgData.gatewayPort
					+ "  Servert " + _CtgData.cicsServer + "  Amount of time "
					+ _AmountOfTime);
		}// end if

		// The new sample serves only as the lookup key. When an equal entry already exists, that
		// entry is updated instead, so one entry per key accumulates until the next poll clears
		// the map.
		CTGSummarySample StatObject = new CTGSummarySample(
				_CtgData.gatewayHost,
				_CtgData.gatewayPort,
				_CtgData.cicsServer);

		synchronized (CTGSummaryData) {

			CTGSummarySample FoundObject = (CTGSummarySample) CTGSummaryData
					.get(StatObject);

			// If the key already exists, we don't replace the key
			// object, just fetch the existing stat object so that we
			// can add to it.
			if (FoundObject != null) {
				StatObject = FoundObject;
			} else {
				CTGSummaryData.put(StatObject, StatObject);
			}// end else

			StatObject.newRequestCompleted(_CtgData.requestType,
					_AmountOfTime);

		}// end synch

	}// end ctgRequestCompleted()

	/**
	 * Process a request that the provided JMS queue has completed, updating
	 * the statistics
	 * 
	 * @param _RequestType
	 *            The type of request: get, put or browse
	 * @param _QueueManagerName
	 *            the name of the queue manager
	 * @param _QueueName
	 *            the name of the JMS queue
	 * @param _AmountOfTime
	 *            the time it took
	 * @param _NumRequests
	 *            the number of requests completed
	 */
	protected final void jmsRequestCompleted(
			int _RequestType,
			String _QueueManagerName,
			String _QueueName,
			long _AmountOfTime,
			int _NumRequests) {

		if (Collector.LoggingEnabled) {
			writeToLog("jmsRequestCompleted called for request type "
					+ _RequestType + "  QueueName " + _QueueName
					+ "  Amount of time " + _AmountOfTime
					+ "  Number of requests " + _NumRequests);
		}// end if

		// Used as the lookup key in the same way as the CTG samples, accumulating one entry per
		// queue between polls.
		JMSQueueStat StatObject = new JMSQueueStat(_QueueManagerName,
				_QueueName);

		synchronized (JMSQueueData) {

			JMSQueueStat FoundObject = (JMSQueueStat) JMSQueueData
					.get(StatObject);

			// If the key already exists, we don't replace the key
			// object, just fetch the existing stat object so that we
			// can add to it.
			if (FoundObject != null) {
				StatObject = FoundObject;
			} else {
				JMSQueueData.put(StatObject, StatObject);
			}// end else

			// An unknown request type still creates the entry but adds no counts.
			switch (_RequestType) {
				case JMS_REQUEST_GET:
					StatObject.newGetRequestCompleted(_AmountOfTime, _NumRequests);
					break;
				case JMS_REQUEST_PUT:
					StatObject.newPutRequestCompleted(_AmountOfTime, _NumRequests);
					break;
				case JMS_REQUEST_BROWSE:
					StatObject.newBrowseRequestCompleted(_AmountOfTime, _NumRequests);
					break;
			}// end switch
		}// end synch

	}// end jmsRequestCompleted()

	/**
	 * A new HTTP session has been found. Remembers the session together with
	 * the servlet and workload that created it, or a dummy entry if the
	 * maximum number of tracked sessions has been reached.
	 * 
	 * @param _Stack
	 * @param _Session
	 */
	protected final void defineNewSession(
			InstrumentedStack _Stack,
			Object _Session) {

		// MaxNumberOfSessionsToTrack 0 means no limit. Beyond the limit, a shared dummy entry is
		// stored so that later lookups still find something, and the session is counted as
		// untracked. Within the limit, a session is kept only when the current workload has delay
		// reason 13, 8 or 45; otherwise numberOfSessions is taken back down.
		numberOfSessions++;

		// Don't track more than user requested, but count the untracked ones
		if ((MaxNumberOfSessionsToTrack == 0)
				|| (NumRememberedSessions < MaxNumberOfSessionsToTrack)) {

			String CurrentUser = " ";
			String CurrentIPAddr = " ";
			String WebApplication = " ";
			String ClassName = " ";
			String MethodName = " ";
			String WorkloadMajorName = " ";
			String WorkloadMinorName = " ";
			InstrumentedStack thisStack = _Stack;
			if (thisStack==null)
				thisStack = findStackForThisThread();
			Object CurrentServlet = null;
			CurrentUser = thisStack.getCurrentUser();
			CurrentIPAddr = thisStack.getCurrentIpAddr();
			int WorkloadType = 0;

			try {

				Workload CurrentWorkload = thisStack.getCurrentWorkload();
				if (CurrentWorkload != null) {
					if (CurrentWorkload.getDelayReason() == 13)
						WorkloadType = 1;
					else if (CurrentWorkload.getDelayReason() == 8)
						WorkloadType = 2;
					else if (CurrentWorkload.getDelayReason() == 45)
						WorkloadType = 3;
					WorkloadMajorName = CurrentWorkload.getDelayReasonName1();
					WorkloadMinorName = CurrentWorkload.getDelayReasonName2();
				}// end if

			}// end try
			catch (Throwable _Ex) {
				// Nothing to do here. We use the current location if we
				// fail
			}// end catch

			InstrumentedMethodEntry InvokingMethodEntry = null;
			// Asks the stack for entries at 0, -1, -2 and so on, until it returns null or an entry
			// whose method object implements javax.servlet.Servlet.
			for (int i = 0;; i--) {
				InvokingMethodEntry = thisStack.getInstrumentedMethodEntry(i);
				if (InvokingMethodEntry == null) {
					break;
				} else {
					CurrentServlet = InvokingMethodEntry.getMethodObject();
					if (CurrentServlet != null && implementsInterface(CurrentServlet.getClass(),
							"javax.servlet.Servlet")) {
						break;
					}//end if
				}// end else
			}// end for

			if (InvokingMethodEntry != null) {
				ClassName = InvokingMethodEntry.getClassName();
				MethodName = InvokingMethodEntry.getMethodName();
			} else {
				// Reached only when the walk ran off the stack. It clears any non-servlet object
				// left over from the last entry examined.
				CurrentServlet = null;
			}// end else

			if (CurrentServlet != null) {

				try {

					if (LoggingEnabled)
						writeToLog("processServletRequestGetSessionExit ClassName = "
								+ ClassName + "  MethodName = " + MethodName
								+ "  CurrentServlet = "
								+ CurrentServlet.getClass().getName() + " / "
								+ getStringForObject(CurrentServlet));

					Method getServletConfigMethod = CurrentServlet.getClass().getMethod(
							"getServletConfig", null);
					Object Config = getServletConfigMethod
							.invoke(CurrentServlet, emptyObjectArray);

					if (Config != null) {

						Method getServletContextMethod = Config.getClass().getMethod(
								"getServletContext", null);
						Object Context = getServletContextMethod.invoke(Config,
								emptyObjectArray);

						if (Context != null) {

							if (getServletContextMethodExists) {
								try {

									Method getServletContextNameMethod = Context
											.getClass().getMethod(
													"getServletContextName", null);
									WebApplication = (String) getServletContextNameMethod
											.invoke(Context);

								}// end try
								catch (Throwable _Ex) {
									if (LoggingEnabledExceptions) {
										writeToLog("Exception "
												+ getStringForObject(_Ex)
												+ " caught in Collector.processServletRequestGetSessionExit()");
										// Dump the stack trace to the log file
										_Ex.printStackTrace(theLogger
												.getPrintWriter());
									}// end if
									WebApplication = getWebApplicationFromWebAppNameMethod(Context);
									// getServletContextName is tried only until its first failure.
									// After that, every later session goes straight to
									// getWebAppName.
									getServletContextMethodExists = false;

								}// end catch Throwable

							}// end if getServletContextMethodExists
							else {
								WebApplication = getWebApplicationFromWebAppNameMethod(Context);
							}// end else didn't find new method

						}// end if we got a ServletContext Object

					}// end if we got a ServletConfig Object

				}// end try
				catch (Throwable _Ex) {
					if (LoggingEnabledExceptions) {
						writeToLog("Exception "
								+ getStringForObject(_Ex)
								+ " caught in Collector.processServletRequestGetSessionExit()");
						// Dump the stack trace to the log file
						_Ex.printStackTrace(theLogger.getPrintWriter());
					}// end if
				}// end catch

			}// end if found a servlet object

			int MaxInactiveInterval = 0;
			String SessionId = "";

			try {

				Method getMaxInactiveIntervalMethod = _Session.getClass().getMethod(
						"getMaxInactiveInterval", null);
				// A session object without this method keeps an interval of 0.
				Integer returnInt = (Integer) getMaxInactiveIntervalMethod.invoke(_Session,
						emptyObjectArray);
				MaxInactiveInterval = returnInt.intValue();

			}// end try
			catch (Throwable _Ex) {
			}// end catch

			try {

				Method getIdMethod = _Session.getClass().getMethod("getId", null);
				SessionId = (String) getIdMethod.invoke(_Session, emptyObjectArray);

			}// end try
			catch (Throwable _Ex) {
				if (LoggingEnabledExceptions) {
					writeToLog("Unable to get session id because "
							+ getStringForObject(_Ex));
					// Dump the stack trace to the log file
					_Ex.printStackTrace(theLogger.getPrintWriter());
				}// end if
			}// end catch

			if (WorkloadType > 0) {
				rememberThis(
						_Session,
						new RememberedHttpSession(
								ClassName,
								MethodName,
								CurrentUser,
								CurrentIPAddr,
								WebApplication,
								MaxInactiveInterval,
								SessionId,
								WorkloadMajorName,
								WorkloadMinorName,
								WorkloadType),
						true,
						true,
						rememberedHTTPSessions);

				NumRememberedSessions++;
			}// end if
			else {
				numberOfSessions--;
			}// end else

		}// end if
		else {
			/*
			 * Save a dummy instance. This will keep the rest of the instrumented
			 * code quiet by making a call to getting the RememberedHttpSession
			 * from the WeakHashMap unnecessary.
			 */
			rememberThis(_Session, DummyRememberedHttpSession, true, true,
					rememberedHTTPSessions);
			numberOfUntrackedSessions++;
		}// end else

	}// end defineNewSession

	/**
	 * Fetches the web application name using the getWebAppName method
	 * 
	 * @param _ServletContext
	 *            The servlet context object where we expect to find it
	 * @return The web application we found, or what we have if we didn't find
	 *         anything
	 */
	private final String getWebApplicationFromWebAppNameMethod(Object _ServletContext) {

		// Returns a single blank when the method is missing. The first failure switches the lookup
		// off for all later calls.
		String WebApplication = " ";

		if (getWebAppNameMethodExists) {

			try {

				Method getWebAppNameMethod = _ServletContext.getClass().getMethod(
						"getWebAppName", null);
				WebApplication = (String) getWebAppNameMethod.invoke(_ServletContext,
						emptyObjectArray);

			}// end try
			catch (Throwable _Ex) {

				if (LoggingEnabledExceptions) {
					writeToLog("Exception "
							+ getStringForObject(_Ex)
							+ " caught in Collector.processServletRequestGetSessionExit()");
					// Dump the stack trace to the log file
					_Ex.printStackTrace(theLogger.getPrintWriter());
				}// end if

				getWebAppNameMethodExists = false;

			}// end catch

		} // end if

		return WebApplication;

	}// end getWebApplicationFromWebAppNameMethod

	public Iterator getAllDefinedClassesIterator() {
		return new AllClassesIterator();
	}// end getAllDefinedClassesIterator()

	public Iterator getTrackedClassIterator() {
		return new TrackedClassIterator();
	}// end getTrackedClassIterator()

	/**
	 * Returns the amount of accumulated garbage collection CPU time used by the
	 * profiler.
	 * 
	 * @return The profiler GC CPU time
	 */
	protected final native long getProfGCCPU();

	/**
	 * Returns true if we're currently doing GC collections.
	 * 
	 * @return true if garbage collection tracking is running
	 */
	public final boolean isGCCollectionActive() {
		if (mGCHandler == null) {
			return false;
		} else {
			return mGCHandler.isRunning();
		}// end else
	}// end isGCCollectionActive()

	/**
	 * Supplys the profiler object to the caller.
	 * 
	 * @return The profiler object
	 */
	public synchronized Profiler getProfiler() {

		/*
		 * If we got an exception trying to create the profiler we don't try and
		 * create it again.
		 */
		if (TheProfiler == null && !FailedTryingToCreateProfiler) {
			// A failure is remembered, and the profiler is never created again for this collector.
			try {

				// Get the main control file
				ParsedControlFile ControlFile = ParsedControlFile
						.getMainParsedControlFile(true);

				TheProfiler = new Profiler(ControlFile.getProfilerParms(), this);
				LogMessageWriter.getLogMessageWriter().writeMessage(
						66, null);

			}// end try block
			catch (ParseException _PE) {
				// The main control file could not be parsed
				FailedTryingToCreateProfiler = true;
				TheProfiler = null;
			}// end catch ParseException
			catch (Profiler.UnableToInitialize _Ex) {
				LogMessageWriter.getLogMessageWriter().writeMessage(
						65, null);
				TheProfiler = null;
				FailedTryingToCreateProfiler = true;
			}// end catch

		}// end if

		return TheProfiler;

	}// end getProfiler

	public Iterator getIteratorForTrackedObjects() {
		return new TrackedObjectOnStackIterator();
	}// end getIteratorForTrackedObjects()

	/**
	 * Returns the CodeInstrumenterResult object associated with the given class
	 * 
	 * @param _ClassName
	 * @return The first instrumentation result for the class, or null
	 */
	public CodeInstrumenterResult getCodeInstrumenterResultForClass(String _ClassName) {

		// Takes instrumentedClassNames first and then instrumentedClassObjects. With several
		// loaded copies of the class, only the first stored result is returned.
		CodeInstrumenterResult Return = null;

		synchronized (instrumentedClassNames) {

			for (int i = 1; i < numClassesToInstrument; i++) {

				if (instrumentedClassNames[i] != null
						&& instrumentedClassNames[i].equals(_ClassName)) {

					synchronized (instrumentedClassObjects) {

						if (instrumentedResultObjects[i] != null
								&& instrumentedResultObjects[i].size() > 0) {
							Return = (CodeInstrumenterResult) instrumentedResultObjects[i]
									.get(0);
						}// end if

					}// end synch

					break;

				}// end if found class in list of classes

			}// end for

		}// end synch

		return Return;

	}// end getCodeInstrumenterResultForClass()

	/**
	 * Returns the Class object for the specified class name. Returns null class
	 * not found.
	 * 
	 * @param _ClassName
	 * @return The Class object for the given class
	 */
	public Class getClassForName(String _ClassName) {

		// We check the hash table first.
		if (AllClasses == null)
			return null;
		WeakReference RefToClass = (WeakReference) AllClasses.get(_ClassName);

		// AllClasses exists only when heap analysis is enabled. Unknown names and collected
		// classes give null.
		if (RefToClass != null)
			return (Class) RefToClass.get();

		return null;

	}// end getClassForName()

	/**
	 * This method takes the user class path from the control file and converts
	 * it to a URL class loader object used by the Collector.
	 * 
	 * @param _Parent
	 * @throws Exception
	 */
	public void setUserClassPath(ClassLoader _Parent) throws Exception {

		// A null path leaves UserClassLoader unchanged. Any failure while building the loader is
		// printed to standard output and also leaves it unchanged.
		ParsedControlFile mainControlFile = ParsedControlFile
				.getMainParsedControlFile(false);
		String UserClassPath = mainControlFile.getUserClassPath();

		if (UserClassPath == null)
			return;

		String[] msg_args = { UserClassPath };
		LogMessageWriter.getLogMessageWriter().writeMessage(
				87, msg_args);

		try
		{
			// Entries are separated by ";" only, so "a.jar;lib" gives two URLs.
			StringTokenizer st = new StringTokenizer(UserClassPath, ";");
			int count = st.countTokens();
			URL[] pathUrls = new URL[count];
			int i = 0;
			while(st.hasMoreTokens()) {
				File f = new File(st.nextToken());
				pathUrls[i] = f.toURL();
				i++;
			}//end while

			UserClassLoader = new URLClassLoader(pathUrls, _Parent);
		}
		catch (Throwable _T) {
			_T.printStackTrace(System.out);
		}// end catch

	}// end setUserClassPath()

	/**
	 * Loads and instantiates the CTG delay plugin class named in the control
	 * file using the user class loader.
	 */
	@SuppressWarnings("unchecked")
		public void setCtgDelayPlugin() {
		// The plugin class needs a public no-argument constructor. With UserClassLoader null,
		// Class.forName uses the bootstrap loader.
		try
		{
			// Get the main control file
			ParsedControlFile mainControlFile = ParsedControlFile
					.getMainParsedControlFile(false);
			String sCtgDelayPlugin = mainControlFile.getCtgDelayPlugin();

			// instantiate the class specified in the control file for this delay
			// plugin
			if (LoggingEnabled)
				writeToLog("CTG Delay plugin class " + sCtgDelayPlugin);
			CtgDelayPluginClass = Class.forName(sCtgDelayPlugin, true,
					UserClassLoader);
			System.out.println("CtgDelayPlugin Class:"
					+ CtgDelayPluginClass.toString());

			@SuppressWarnings("rawtypes")
				Class[] contructorClasses = new Class[0];
			Constructor constructor = CtgDelayPluginClass
					.getConstructor(contructorClasses);
			Object[] constructorArgs = new Object[0];
			ctgDelayPlugin = (CtgDelayPluginInterface) constructor.newInstance(constructorArgs);

		}// end try
		catch (Throwable e) {

			Throwable _T = e;

			// An exception thrown inside the constructor arrives wrapped, so it is unwrapped to
			// log its own cause.
			if (_T instanceof java.lang.reflect.InvocationTargetException) {

				java.lang.reflect.InvocationTargetException ITE = (java.lang.reflect.InvocationTargetException) _T;
				if (ITE.getTargetException() != null)
					_T = ITE.getTargetException();

			}// end if

			if (LoggingEnabledExceptions) {
				writeToLog("Exception "
						+ getStringForObject(_T)
						+ " caught in Collector.setCtgDelayPlugin()");
				// Dump the stack trace to the log file
				_T.printStackTrace(theLogger.getPrintWriter());
			}// end if

		}// end catch

	}// end setCtgDelayPlugin()

	/**
	 * Builds a list of all InstrumentedStacks
	 */
	protected List getAllInstrumentedStacks() {

		// Returns a copy made under the lock; stacks added later are not included.
		ArrayList AllInstrumentedStacks = null;

		synchronized (ThreadHashTable) {

			AllInstrumentedStacks = new ArrayList(ThreadHashTable.size());

			Iterator ThreadHashTableIterator = ThreadHashTable.values()
					.iterator();
			while (ThreadHashTableIterator.hasNext()) {
				AllInstrumentedStacks.add(ThreadHashTableIterator.next());
			}// end while

			return AllInstrumentedStacks;

		}// end synch

	}// end getAllInstrumentedStacks()

	/**
	 * Set the threshold the user has requested for figuring out if the
	 * workload has exceeded the inflight threshold
	 * 
	 * @param _request
	 *            The request form the user
	 */
	protected void setInFlightThreshold(SetInflightThresholdRequest _request) {
		InflightSampleSource.setThreshold(_request);
	}// end setInFlightThreshold

	/**
	 * Sets the percentage of data collected.
	 * 
	 * @param _Request
	 *            The user request for what percent should be captured
	 */
	protected void setCapturePercent(SetWorkloadCapturePercentRequest _Request) {
		// Values of 0 or less leave the current percentage in place.
		int WorkloadCapturePercent = _Request.getWorkloadCapturePercent();
		int HeapCapturePercent = _Request.getHeapCapturePercent();
		if (WorkloadCapturePercent > 0)
			InstrumentedStack.setCapturePercent(WorkloadCapturePercent);
		if (HeapCapturePercent > 0)
			TrackedClass.setCapturePercent(HeapCapturePercent);
	}// end setCapturePercent()

	/**
	 * Called when a garbage collection has occurred. Notifies the tracked
	 * classes using the current time.
	 */
	protected void notifyGCHasOccurred() {
		notifyGCHasOccurred(System.currentTimeMillis());
	}// end notifyGCHasOccurred();

	/**
	 * Called when a garbage collection has occurred. Notifies all tracked
	 * classes, at most once per MINIMUM_TIME_BETWEEN_GC_NOTIFICATIONS
	 * milliseconds.
	 */
	protected void notifyGCHasOccurred(long _TimeGCOccurred) {

		// Ignore notifications that arrive too long after the GC occurred
		if ((System.currentTimeMillis() - _TimeGCOccurred) > MINIMUM_TIME_BETWEEN_GC_NOTIFICATIONS)
			return;

		/*
		 * We don't want to process every GC callback in this method. We only
		 * reset every MINIMUM_TIME_BETWEEN_GC_NOTIFICATIONS milliseconds.
		 */
		long TimeSinceLastGCRun = _TimeGCOccurred - TimeOfLastGCNotification;
		// Together with the age check above, this drops notifications more than 5000 ms old and
		// then handles at most one every 5000 ms. After one handled at 10,000, a notification at
		// 14,000 is skipped and one at 15,001 is handled. A time earlier than the last handled one
		// also counts as new.
		if (TimeSinceLastGCRun < 0
				|| (TimeSinceLastGCRun > MINIMUM_TIME_BETWEEN_GC_NOTIFICATIONS)) {

			TimeOfLastGCNotification = _TimeGCOccurred;

			Iterator TrackedClassIterator = getTrackedClassIterator();
			while (TrackedClassIterator.hasNext()) {
				TrackedClass NextTrackedClass = (TrackedClass) TrackedClassIterator.next();
				NextTrackedClass.notifyGCHasOccurred();
			}// end while

		}// end if

	}// end notifyGCHasOccurred()

	/**
	 * The location for any initialization activities that need to happen when
	 * the agent recognizes the appserver has completed initialization
	 */
	protected void notifyAppServerInitComplete() {
		if (theBackgroundThread != null) {
			theBackgroundThread.notifyServerInitComplete();
		} // end if
	}// end notifyAppServerInitComplete()

	/**
	 * This method is called to act on an upcoming shutdown of the application
	 * server
	 */
	protected void serverIsShuttingDown() {

		// Runs only once per collector.
		if (!CollectorIsShutdown) {

			LogMessageWriter.getLogMessageWriter().writeMessage(91, null);

			// Stop all data collection
			sessionHasEnded();

			Object[] ArrayOfObjectsToNotify = null;

			// The flag is set and the parties are copied under the lock, then called without it,
			// so a party may deregister during its callback. Registrations after this point are
			// refused.
			synchronized (ShutdownInterestedParties) {
				CollectorIsShutdown = true;
				ArrayOfObjectsToNotify = ShutdownInterestedParties
						.toArray();
			}// end synch

			if (ArrayOfObjectsToNotify != null) {
				for (int i = 0; i < ArrayOfObjectsToNotify.length; i++) {
					ShutdownInterestedParty NextObjectToNotify = (ShutdownInterestedParty) ArrayOfObjectsToNotify[i];
					NextObjectToNotify.notifyShutdownInProgress();
				}// end for
			}// end if

		}// end if not already notified

	}// end serverIsShuttingDown()

	/**
	 * Returns true if we are shutdown
	 * 
	 * @return true if the Collector has been shut down
	 */
	public boolean isShutdown() {
		return CollectorIsShutdown;
	}// end isShutdown()

	/**
	 * Allows clients to register interest in knowing when the Collector has
	 * determined the agent is being shutdown. The Collector will call you back
	 * to inform you that a shutdown is in progress.
	 * 
	 * @param _InterestedParty
	 */
	public void registerShutdownInterestedParty(ShutdownInterestedParty _InterestedParty) {
		synchronized (ShutdownInterestedParties) {
			if (!CollectorIsShutdown)
				ShutdownInterestedParties.add(_InterestedParty);
		}// end synch
	}// end registerShutdownInterestedParty();

	/**
	 * Allows clients to unregister interest in knowing when the Collector has
	 * determine the agent is being shutdown.
	 * 
	 * @param _InterestedParty
	 */
	public void deregisterShutdownInterestedParty(ShutdownInterestedParty _InterestedParty) {
		synchronized (ShutdownInterestedParties) {
			ShutdownInterestedParties.remove(_InterestedParty);
		}// end synch
	}// end deregisterShutdownInterestedParty

	/**
	 * Allows clients to register interest in knowing when an application
	 * trace is starting or stopping. The Collector will call you back when
	 * that happens.
	 * 
	 * @param _InterestedParty
	 */
	public void registerAppTraceInterestedParty(AppTraceInterestedParty _InterestedParty) {
		synchronized (AppTraceInterestedParties) {
			if (!CollectorIsShutdown)
				AppTraceInterestedParties.add(_InterestedParty);
		}// end synch
	}// end registerAppTraceInterestedParty();

	/**
	 * Allows clients to deregister interest in knowing when an application
	 * trace is starting or stopping.
	 * 
	 * @param _InterestedParty
	 */
	public void deregisterAppTraceInterestedParty(AppTraceInterestedParty _InterestedParty) {
		synchronized (AppTraceInterestedParties) {
			AppTraceInterestedParties.remove(_InterestedParty);
		}// end synch
	}// end deregisterAppTraceInterestedParty

}// end public final class Collector
