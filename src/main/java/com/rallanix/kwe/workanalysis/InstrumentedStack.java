/*
 * Maintains a shadow call stack of instrumented method entries for one thread. methodEntry pushes
 * entries and methodExit pops them; makeWorkload attaches workloads to entries, and delays are
 * charged to the nearest enclosing workload. Entry and exit share the stack height, a cached index
 * of the current workload, the traced workload, the user-delay rollup state and a re-entry flag,
 * so pushes and pops must pair up. When an entry that owns a workload is popped, its times and a
 * residual delay for unaccounted time are recorded, and the workload is saved into one of two
 * alternating maps that getCollectedWorkloads drains under the same lock as saveWorkload. While a
 * workload is traced, entry, exit and workload records go to the current application trace, and
 * native methods register with a profiler and read thread state and CPU time.
 */
package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.UserDelay;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Each object of InstrumentedStack type represents the instrumented call stack
 * of one application thread.
 */
public final class InstrumentedStack implements WorkloadPoolManager {

	/**
	 * Indexes into SqlMethodsDepthArray, one per counter; the array size must stay one more than
	 * the largest index, here 2 for indexes 0 and 1.
	 */
	public static final short SQL_DATASOURCE_GETCONNECTION_DEPTH = 0;
	public static final short SQL_CONNECTION_PREPARESTATEMENT_DEPTH = 1;
	public static final int SQL_METHODS_DEPTH_ARRAY_SIZE = 2;
	/**
	 * Per-thread nesting counters for the two SQL calls, raised and lowered by
	 * incrementSqlMethodDepth and decrementSqlMethodDepth and zeroed by clearSqlMethodDepthArray.
	 */
	private int[] SqlMethodsDepthArray = new int[SQL_METHODS_DEPTH_ARRAY_SIZE];
	private String currentJDBCProviderName = null;
	private String abbrevCurrentJdbcProviderName = null;

	/**
	 * Number of entries currently pushed; 0 means the thread is inside no instrumented method.
	 */
	public final int getDepth() {
		return CurrentStackHeight;
	}

	/**
	 * Associates a new delay with the current workload
	 */
	public final void newDelay(WorkloadDelay _newDelay) {
		// Searches from the top entry down to the nearest entry that owns a workload and hands the
		// delay to that entry, so a delay raised in a nested call lands on the innermost enclosing
		// workload. With an empty stack, or with no workload anywhere on it, the delay is dropped
		// silently. Unlike getCurrentWorkload, this scan neither reads nor updates the cached
		// IndexOfCurrentWorkload.
		if (CurrentStackHeight > 0) {
			int StackIndex = CurrentStackHeight - 1;
			boolean FoundWorkload = false;
			InstrumentedMethodEntry NextEntry;
			while (StackIndex >= 0) {
				NextEntry = CurrentStack[StackIndex];
				if (NextEntry.myWorkload != null) {
					NextEntry.newDelay(_newDelay);
					FoundWorkload = true;
					if (Collector.LoggingEnabled) {
						Collector.writeToLog(new StringBuffer(
								"Applied new delay ").append(
								_newDelay.toString()).append(
								" to workload ").append(
								NextEntry.getMyWorkload().toString()).toString());
					}
					// Only the innermost workload receives the delay directly.
					break;
				}
				StackIndex--;
			}
		}
	}

	/**
	 * This method returns a reference to the top instrumented method entry on
	 * the stack.
	 */
	public final InstrumentedMethodEntry getTopEntry() {
		try {
			// Slots above the height keep old entries for reuse, so the index must come from the
			// height and not from the last non-null slot; a height of 0 gives index -1 and ends in
			// the catch.
			return CurrentStack[CurrentStackHeight - 1];
		} catch (ArrayIndexOutOfBoundsException _Ex) {
			// Empty stack (or invalid height): there is no top entry.
			return null;
		}
	}

	/**
	 * Returns currently collected IP Address. This will be "Unknown" if the
	 * "true" IP address has not yet been determined
	 */
	public final String getCurrentIpAddr() {
		// Set from the first workload's address in makeWorkload and reset to null in methodExit
		// when the last workload on the thread ends, so between workloads this returns null rather
		// than "Unknown".
		return currentIpAddr;
	}

	/**
	 * Returns currently collected userid. This will be "Unknown" if the "true"
	 * userid has not yet been determined
	 * 
	 */
	public final String getCurrentUser() {
		// Same lifecycle as the address: set by the first workload, cleared to null when
		// numWorkloads falls back to 0.
		return currentUser;
	}

	/**
	 * This method creates new workload objects associated with current
	 * instrumentation method entry.
	 */
	public final void makeWorkload(int _Type, String _Name1, String _Name2,
			String _User, String _IPAddress, Object _WorkloadPrimaryObject,
			String _Arguments, String _Signature) {
		// Only one workload per thread is logged, unless internal workloads
		// are to be shown
		if (numWorkloads != 0
				&& !Collector.getCollector().ShowInternalWorkloads) {
			// With internal workloads hidden, only the outermost workload is created; nested calls
			// return before touching the stack, the ids or the trace.
			return;
		}

		// If there is an existing workload on this thread, change its
		// state so that time spent on the current level is not
		// attributed to it.
		Workload PriorWorkloadOnStack = getCurrentWorkload();
		if (PriorWorkloadOnStack != null) {
			// methodExit sets this state back to 1 on the enclosing workload once the new
			// workload's entry is popped.
			PriorWorkloadOnStack.setWorkloadState(2);
		}

		// getTopEntry returns null on an empty stack, so the method's entry must already have been
		// pushed by methodEntry; the new workload is owned by that top entry.
		InstrumentedMethodEntry TopEntry = this.getTopEntry();
		Workload newWorkload = TopEntry.makeWorkload(_Type, _Name1, _Name2,
				_Arguments, this);

		// Valid workload created. Do housekeeping
		numWorkloads++;
		// The new workload sits on the top entry, so the cache used by getCurrentWorkload can
		// point straight at it instead of rescanning.
		IndexOfCurrentWorkload = CurrentStackHeight - 1;

		// The first workload on this thread sets the userid
		// and ip address.
		if (numWorkloads == 1) {
			// Only the first of possibly nested workloads sets the address and user; later ones
			// inherit them until methodExit clears both when numWorkloads drops back to 0.
			currentIpAddr = _IPAddress;
			if (currentIpAddr == null || currentIpAddr.equals(""))
				currentIpAddr = "Unknown";
			currentUser = _User;
			if (currentUser == null || currentUser.equals(""))
				currentUser = "Unknown";
		}

		// Sampling: the workload always exists and stays on the stack, but when not chosen it is
		// flagged unmeasured, so methodExit releases it without timing or saving it.
		if (!shouldWorkloadBeMeasured(newWorkload)) {
			newWorkload.setMeasureThis(false);
		}

		// Start time and starting CPU come from the owning entry, so the workload's times cover
		// the whole method, including work done in it before this call.
		newWorkload.setTimeWorkloadStarted(TopEntry.getTimeCreated());
		// Ids are per stack and start at 1; they count every workload created on this thread,
		// measured or not.
		newWorkload.setWorkloadId(++NextWorkloadId);
		newWorkload.setCPUTimeAtStart(TopEntry.getCPUTimeAtStart());

		// Check for traced workloads and write out a workload Start record if
		// appropriate
		if (tracedWorkload == null) {

			// Tracing starts here only when no workload on this thread is already traced, and the
			// trace filter decides using the address and user settled just above.
			try {
				AppTrace currentTrace = Collector.getCollector()
						.getCurrentAppTrace();
				if (currentTrace != null
						&& currentTrace.shouldWorkloadBeTraced(_Type, _Name1,
								_Name2, currentIpAddr, currentUser)) {
					String PrimaryObjectString = " ";
					String ArgumentString = " ";

					if (_WorkloadPrimaryObject != null) {
						PrimaryObjectString = Collector
								.getStringForObject(_WorkloadPrimaryObject);
					}

					if (_Arguments != null && _Arguments.length() > 0) {
						ArgumentString = _Arguments;
					}

					// Writes the workload-start record at the top entry's depth (1 for the bottom
					// entry) and creation time, with a single space for a missing object or empty
					// arguments. Storing the workload in tracedWorkload turns on the per-method
					// entry and exit records in methodEntry and methodExit until it ends.
					currentTrace.write(currentTrace.getEntry(
							4, CurrentStackHeight,
							TopEntry.getTimeCreated(), 0L, _Name1, _Name2,
							PrimaryObjectString, ArgumentString, currentUser,
							currentIpAddr, _Signature, 0));
					tracedWorkload = newWorkload;
				}
			} catch (Throwable _Ex) {
				// Tracing failures are logged with their stack trace and swallowed, so the
				// instrumented call carries on.
				Collector.writeToLog(new StringBuffer("Exception ").append(
						_Ex.toString()).append(
						" caught attempting to write "
								+ "WorkloadStart application trace entry")
						.toString());
				_Ex.printStackTrace(Collector.getCollector().getLogger()
						.getPrintWriter());
			}
		}
	}

	/**
	 * Overload for callers holding a UserDelay: it may start a rollup, then passes the delay's
	 * major and minor names, or nulls when there is no delay, to the main overload.
	 */
	public final InstrumentedMethodEntry methodEntry(int _MethodType,
			String _ClassName, String _MethodName, String _MethodSignature,
			Object _MethodObject, String _Arguments, boolean _IsIndirect,
			UserDelay _oUserDelay) {

		// A rollup starts only when none is active; nested user delays that also ask for child
		// delays do not replace it.
		if (oUserDelayRollup == null && _oUserDelay != null
				&& _oUserDelay.shouldChildDelaysBeIncluded()) {
			// it's a rollup
			oUserDelayRollup = _oUserDelay;
			// Level starts at 0 because the push in the main overload raises it to 1 for this
			// entry. Example: entry A starts the rollup (level 1), child B pushes (2), B's exit
			// drops it to 1, and A's exit, seeing level 1, ends the rollup.
			iUserDelayRollupLevel = 0;

		}

		String strMajor = null,
				strMinor = null;

		if (_oUserDelay != null) {
			strMajor = _oUserDelay.getMajorName();
			strMinor = _oUserDelay.getMinorName();
		}

		return methodEntry(_MethodType, _ClassName, _MethodName,
				_MethodSignature, _MethodObject, _Arguments, _IsIndirect,
				strMajor, strMinor);

	}

	/**
	 * This method creates a new instrumentation method entry object (or
	 * recycles an existing one) and pushes it onto the stack.
	 */
	public final InstrumentedMethodEntry methodEntry(int _MethodType,
			String _ClassName, String _MethodName, String _MethodSignature,
			Object _MethodObject, String _Arguments, boolean _IsIndirect,
			String _MajorName, String _MinorName) {

		Collector theCollector = Collector.getCollector();

		if (Collector.LoggingEnabled) {
			Collector.writeToLog(new StringBuffer(
					"InstrumentedStack.methodEntry entered. "
							+ "Current Stack Height at entry: ").append(
					CurrentStackHeight).append(" methodEntryEntered: ").append(
					methodEntryExitEntered).toString());
		}

		// Re-entry guard: if instrumented code runs while this stack is already inside methodEntry
		// or methodExit, the nested call returns null and pushes nothing.
		if (methodEntryExitEntered) {
			return null;
		}

		methodEntryExitEntered = true;
		// Capacity doubles when full, e.g. the 33rd push on the initial 32-slot array moves to 64
		// slots; only live entries are copied, so stale slots above the height are not carried
		// over.
		if (CurrentStackHeight == CurrentStack.length) {
			InstrumentedMethodEntry[] NewStack = new InstrumentedMethodEntry[CurrentStack.length * 2];
			for (int i = 0; i < CurrentStackHeight; i++) {
				NewStack[i] = CurrentStack[i];
			}
			CurrentStack = NewStack;
		}

		// With the check interval at 1, every push compares the whole instrumented stack with the
		// real Java stack while integrity logging is on; the result is only logged.
		if (Collector.LoggingEnabledIntegrityCheck) {
			StackIntegrityCheckCount++;
			if (StackIntegrityCheckCount >= HOW_OFTEN_TO_CHECK_STACK_INTEGRITY) {
				checkIntegrity();
				StackIntegrityCheckCount = 0;
			}
		}

		// On an out-of-range stack height, the height is reset and the
		// push is retried.
		while (true) {

			try {
				// Slots are filled contiguously from 0, so a null slot has never been used and
				// gets a fresh entry, while a non-null one left from an earlier pop is recycled
				// with set.
				if (CurrentStack[CurrentStackHeight] == null) {

					CurrentStack[CurrentStackHeight] = InstrumentedMethodEntry
							.getNew(_MajorName, _MinorName, _MethodObject,
									_MethodType, _Arguments, this,
									_MethodSignature, _ClassName, _MethodName);

				} else {
					CurrentStack[CurrentStackHeight].set(_MajorName, _MinorName,
							_MethodObject, _MethodType, _Arguments, this,
							_MethodSignature, _ClassName, _MethodName);
				}

			} catch (ArrayIndexOutOfBoundsException _Ex) {

				Collector
						.writeToLog(new StringBuffer("Caught ").append(
								Collector.getStringForObject(_Ex)).append(
								" exception in " + "InstrumentedStack.methodEntry()").toString());

				_Ex.printStackTrace(theCollector.getLogger().getPrintWriter());

				// Equality with the length cannot reach here, because the growth step above
				// already doubled a full array; the height is pulled back so the top slot is
				// overwritten.
				if (CurrentStackHeight > CurrentStack.length) {
					// lock the stack at 1 less than the array length
					Collector
							.writeToLog(new StringBuffer(
									"InstrumentedStack.methodEntry() CurrentStackHeight ")
									.append(CurrentStackHeight).append(
											" > CurrentStack.length ")
									.append(CurrentStack.length).toString());
					CurrentStackHeight = CurrentStack.length - 1;
				} else {
					// height went negative; restart from an empty stack
					Collector
							.writeToLog(new StringBuffer(
									"InstrumentedStack.methodEntry() CurrentStackHeight ")
									.append(CurrentStackHeight).append(
											" < 0 ").toString());
					CurrentStackHeight = 0;
				}

				// Retries the push at the corrected height; each correction brings the index
				// inside the array.
				continue;
			}
			break;
		}

		InstrumentedMethodEntry NewEntry = CurrentStack[CurrentStackHeight];

		// Entry ids are per stack and increase with every push, so a recycled entry gets a new id
		// each time it is reused.
		NewEntry.setId(++NextInstrumentedMethodEntryId);

		// The height is raised only after the slot is filled, so the slot is ready before it
		// counts as part of the stack.
		CurrentStackHeight++;

		NewEntry.setIndirect(_IsIndirect);

		// While a rollup is active every push, not just the one that started it, adds a level;
		// methodExit removes one per pop.
		if (oUserDelayRollup != null && oUserDelayRollup.shouldChildDelaysBeIncluded()) {
			iUserDelayRollupLevel++;
		}

		// Mirrors the depth into a __KWEStackDepth field on the thread through ThreadFields; once
		// the field proves missing, the static flag turns this off for every stack.
		if (CurrentDepthVariableDefinedInThreadClass) {
			try {
				ThreadFields.set(associatedThread, "__KWEStackDepth", new Integer(CurrentStackHeight));
			} catch (NoSuchFieldError _Ex) {
				CurrentDepthVariableDefinedInThreadClass = false;
			}
		}

		try {

			// Per-method entry records are written only while a traced workload runs; if tracing
			// has been switched off meanwhile, the traced workload is dropped so later calls skip
			// this block.
			if (tracedWorkload != null) {
				AppTrace currentTrace = theCollector.getCurrentAppTrace();
				if (currentTrace == null) {
					tracedWorkload = null;
				} else {
					String MethodObjectString = " ";
					String MethodObjectRememberedObjectString = " ";

					// The object is shown by class name unless the collector allows toString or
					// its class name starts with java.lang.String (String, StringBuffer,
					// StringBuilder); a remembered object for it is shown next, otherwise the
					// call's arguments.
					if (_MethodObject != null) {
						MethodObjectString = _MethodObject.getClass().getName();
						if (theCollector.ToStringIsSafeToUse
								|| MethodObjectString
										.startsWith("java.lang.String")) {
							MethodObjectString = Collector
									.getStringForObject(_MethodObject);
						}

						Object RememberedObject = theCollector
								.findRememberedObject(_MethodObject);
						if (RememberedObject != null) {
							MethodObjectRememberedObjectString = Collector
									.getStringForObject(RememberedObject);
						} else {
							MethodObjectRememberedObjectString = _Arguments;
						}
					}

					// The depth written is the height after the push, i.e. the new entry's
					// position counted from 1.
					currentTrace.write(currentTrace.getEntry(
							1, CurrentStackHeight,
							NewEntry.getTimeCreated(), 0L, _ClassName,
							_MethodName, MethodObjectString,
							MethodObjectRememberedObjectString, currentUser,
							currentIpAddr, _MethodSignature, 0));
				}
			}
		} catch (Throwable _Ex) {
			Collector.writeToLog(new StringBuffer("Exception ").append(
					_Ex.toString()).append(
					" caught attempting to write "
							+ "MethodEntry application trace entry")
					.toString());
			_Ex.printStackTrace(theCollector.getLogger().getPrintWriter());
		}

		// Cleared before returning so the next entry or exit on this thread is processed normally.
		methodEntryExitEntered = false;

		if (Collector.LoggingEnabled) {
			Collector.writeToLog(new StringBuffer(
					"InstrumentedStack.methodEntry "
							+ " exited. Current Stack Height at "
							+ " exit: ").append(CurrentStackHeight).append(
					" methodEntryEntered: ").append(methodEntryExitEntered)
					.toString());
		}

		methodEntryExitEntered = false;
		return NewEntry;
	}

	/**
	 * This method removes the top entry from the stack, and returns the entry
	 * as a reference to its caller. The timings applicable to the removed
	 * instrumentation method entry are made available to the method exit
	 * instrumentation code.
	 */
	public final InstrumentedMethodEntry methodExit(int _DelayReason,
			String _DelayName1, String _DelayName2, Object _ReturnedObject,
			boolean _IsExceptionExit) {

		// A null return means nothing was popped, and callers must handle it.
		if (methodEntryExitEntered) {
			return null;
		}

		methodEntryExitEntered = true;
		InstrumentedMethodEntry ReturnEntry = null;

		Collector TheCollector = Collector.getCollector();

		// Compares only the top instrumented entry with the first application frame of the Java
		// stack, on every exit while integrity logging is on.
		if (Collector.LoggingEnabledIntegrityCheck) {
			checkIntegrityOfTopStackEntry();
		}

		if (Collector.LoggingEnabled) {
			Collector.writeToLog(new StringBuffer(
					"Current Stack Height at entry: ").append(
					CurrentStackHeight).toString());
		}

		while (true) {
			try {
				// The decrement happens inside the index expression, so when the catch runs the
				// height is already one lower.
				ReturnEntry = CurrentStack[--CurrentStackHeight];
				break;
			} catch (ArrayIndexOutOfBoundsException _Ex) {

				// The stack height is out of range; it is reset and the
				// pop is retried.

				Collector.writeToLog(new StringBuffer(
						"ArrayIndexOutOfBoundsException Stack Height: ")
						.append(CurrentStackHeight).toString());
				System.out
						.println(new StringBuffer(
								"ArrayIndexOutOfBoundsException Stack Height: ")
								.append(CurrentStackHeight).toString());
				Collector
						.writeToLog(new StringBuffer("Caught ").append(
								Collector.getStringForObject(_Ex)).append(
								" exception in " + "InstrumentedStack.methodExit()").toString());
				_Ex.printStackTrace(TheCollector.getLogger().getPrintWriter());

				// Example: with 32 slots and a height of 33, the decrement gives 32, which fails;
				// the height is set to 32 and the retry pops slot 31.
				if (CurrentStackHeight >= CurrentStack.length) {
					Collector
							.writeToLog(new StringBuffer(
									"InstrumentedStack.methodExit()"
											+ " CurrentStackHeight ").append(
									CurrentStackHeight).append(
									" > CurrentStack.length ").append(
									CurrentStack.length).toString());
					CurrentStackHeight = CurrentStack.length;

				} else {
					Collector
							.writeToLog(new StringBuffer(
									"InstrumentedStack.methodExit() CurrentStackHeight ")
									.append(CurrentStackHeight).append(
											" < 0 ").toString());
					// Example: popping an empty stack takes the height to -1; it is set to 1, so
					// the retry pops slot 0 and leaves the height at 0.
					CurrentStackHeight = 1;

				}
			}
		}

		// Keeps the thread's depth field in step after the pop, as methodEntry does after a push.
		if (CurrentDepthVariableDefinedInThreadClass) {
			try {
				ThreadFields.set(associatedThread, "__KWEStackDepth", new Integer(CurrentStackHeight));
			} catch (NoSuchFieldError _Ex) {
				CurrentDepthVariableDefinedInThreadClass = false;
			}
		}

		// The caller's entry, now on top, records which class and method it last returned from.
		InstrumentedMethodEntry NewTopEntry = getTopEntry();
		if (NewTopEntry != null)
			NewTopEntry.setLastClassAndMethodReturnedFrom(ReturnEntry
					.getClassName(), ReturnEntry.getMethodName());
		// The popped entry owns a workload only if makeWorkload ran while it was on top.
		Workload ThisWorkloadObject = ReturnEntry.myWorkload;

		boolean isWorkload = (ThisWorkloadObject != null);
		boolean WorkloadEndTraceEntryWritten = false;
		boolean NewTopWorkloadIsMeasurable = false;
		boolean CurrentWorkloadBeingMeasured = false;

		Workload NewTopWorkload = null;

		if (isWorkload) {
			CurrentWorkloadBeingMeasured = ThisWorkloadObject.measureThis();
			// Clearing the cache forces getCurrentWorkload to rescan for the enclosing workload,
			// since the cached index may point at the entry just popped.
			IndexOfCurrentWorkload = -1;
			NewTopWorkload = getCurrentWorkload();

			if (NewTopWorkload != null) {
				// Update the state of the enclosing workload
				NewTopWorkload.setWorkloadState(1);
			}

		} else {
			NewTopWorkload = getCurrentWorkload();
		}

		if (NewTopWorkload != null) {
			NewTopWorkloadIsMeasurable = NewTopWorkload.measureThis();
		}

		// Active time is computed only when something uses it: an application trace, a delay to be
		// charged to a measured workload, or an entry that forces timing; otherwise setTimeActive
		// is not called.
		if ((TheCollector.getCurrentAppTrace() != null)
				|| ((_DelayReason != 0) && (NewTopWorkloadIsMeasurable || CurrentWorkloadBeingMeasured))
				|| (ReturnEntry.shouldForceTimingCollection())) {
			ReturnEntry.setTimeActive(this);
		}

		if (isWorkload) {
			// When the popped entry owns the traced workload, a workload-end record replaces the
			// ordinary method-exit record and tracing stops for this thread.
			if (tracedWorkload == ThisWorkloadObject) {
				try {
					AppTrace currentTrace = TheCollector.getCurrentAppTrace();
					if (currentTrace != null) {

						String ReturnedObjectString = " ";
						String ReturnedObjectRememberedObjectString = " ";

						if (_ReturnedObject != null) {
							ReturnedObjectString = Collector
									.getStringForObject(_ReturnedObject);

							Object RememberedObject = TheCollector
									.findRememberedObject(_ReturnedObject);
							if (RememberedObject != null) {
								ReturnedObjectRememberedObjectString = Collector
										.getStringForObject(RememberedObject);
							}
						}

						// Depth is the height plus 1 because the height was already lowered, so
						// the record carries the popped entry's own depth; the names come from the
						// traced workload's delay reason names.
						currentTrace
								.write(currentTrace
										.getEntry(
												5,
												CurrentStackHeight + 1,
												ReturnEntry.getTimeEnded(),
												ReturnEntry.getCpuTimeUsed(),
												tracedWorkload
														.getDelayReasonName1(),
												tracedWorkload
														.getDelayReasonName2(),
												ReturnedObjectString,
												ReturnedObjectRememberedObjectString,
												currentUser, currentIpAddr,
												" ", 0));
						WorkloadEndTraceEntryWritten = true;
					}
				} catch (Throwable _Ex) {
					Collector.writeToLog(new StringBuffer("Exception ").append(
							_Ex.toString()).append(
							" caught attempting to write "
									+ "WorkloadEnd application trace entry")
							.toString());
					_Ex.printStackTrace(TheCollector.getLogger()
							.getPrintWriter());
				}
				tracedWorkload = null;
			}
		}

		// Elapsed and CPU time go on the workload only when it is measured; unmeasured workloads
		// are released below without them.
		if (CurrentWorkloadBeingMeasured) {
			ThisWorkloadObject.setElapsedTime(ReturnEntry.getTimeActive());
			ThisWorkloadObject.setCpuTimeUsed(ReturnEntry.getCpuTimeUsed());
		}

		// If there is a delay and the new top workload is measurable, associate
		// this delay with it.
		if (_DelayReason != 0 && NewTopWorkloadIsMeasurable) {
			String DelayName1;
			String DelayName2;

			WorkloadDelay Delay;
			// During a rollup every delayed exit is charged with reason 49 under the rollup's own
			// major and minor names, so all delays in the subtree carry the same names.
			if (oUserDelayRollup != null
					&& oUserDelayRollup.shouldChildDelaysBeIncluded()) {
				Delay = ReturnEntry.createDelay(
						49, oUserDelayRollup
								.getMajorName(), oUserDelayRollup
								.getMinorName(), NewTopWorkload);
			} else {
				// Reason 49 outside a rollup takes the names stored on the entry from its
				// UserDelay; other reasons use the given names, falling back to the popped
				// method's class and method names for any that are null.
				if (_DelayReason == 49) {
					DelayName1 = ReturnEntry.getMajorName();
					DelayName2 = ReturnEntry.getMinorName();
				} else {
					DelayName1 = _DelayName1;
					DelayName2 = _DelayName2;

					if (DelayName1 == null) {
						DelayName1 = ReturnEntry.getClassName();
					}

					if (DelayName2 == null) {
						DelayName2 = ReturnEntry.getMethodName();
					}

				}
				Delay = ReturnEntry.createDelay(_DelayReason, DelayName1,
						DelayName2, NewTopWorkload);
			}

			// newDelay charges the delay to the nearest entry below the popped one that owns a
			// workload.
			newDelay(Delay);

			// The caller's called-method totals grow only on this delay path, and they are what
			// the residual-delay step subtracts when the caller itself is popped.
			if (CurrentStackHeight > 0) {
				InstrumentedMethodEntry TopEntry = CurrentStack[CurrentStackHeight - 1];
				TopEntry.calledMethodActiveTime(ReturnEntry.getTimeActive());
				TopEntry.calledMethodCPUTime(ReturnEntry.getCpuTimeUsed());
			}
		}

		if (oUserDelayRollup != null
				&& oUserDelayRollup.shouldChildDelaysBeIncluded()) {

			// Each pop under a rollup lowers the level; the pop at level 1, the entry that started
			// the rollup, ends it.
			if (iUserDelayRollupLevel > 1) {
				iUserDelayRollupLevel--;
			} else {
				// no longer rolling up user delays

				oUserDelayRollup = null;
				iUserDelayRollupLevel = 0;

			}

		}

		if (isWorkload) {
			if (CurrentWorkloadBeingMeasured) {
				// The workload is stamped with the address and user set by the thread's first
				// workload.
				ThisWorkloadObject.setUserid(currentUser);
				ThisWorkloadObject.setIpAddr(currentIpAddr);

				/*
				 * Time spent in this method that is not accounted for by the
				 * methods it called is recorded as a separate delay with the
				 * remaining time.
				 */

				if (ReturnEntry.getTimeActiveInCalledMethods() < ReturnEntry
						.getTimeActive()) {
					// Example: an active time of 100 with 70 recorded in called methods yields a
					// residual delay of 30, with CPU likewise reduced by the called methods' CPU;
					// nothing is added when the called time is equal or larger.
					WorkloadDelay UnknownDelay = ThisWorkloadObject
							.getDelayFromPool(43,
									"", "", ReturnEntry
											.getTimeActive()
											- ReturnEntry
													.getTimeActiveInCalledMethods(),
									ReturnEntry.getCpuTimeUsed()
											- ReturnEntry
													.getCpuTimeInCalledMethods(),
									true, 0);
					ThisWorkloadObject.newDelay(UnknownDelay);

					if (Collector.LoggingEnabled) {
						Collector.writeToLog(new StringBuffer(
								"Applied new delay ").append(
								UnknownDelay.toString()).append(" to workload ").append(
								ThisWorkloadObject.toString()).toString());

					}
				}

				// With collection running, the workload goes to the collector's
				// saveExceptionWorkload and then into this stack's collection maps, where
				// saveWorkload stores it or merges and releases it; otherwise it returns straight
				// to the pool.
				if (TheCollector.isWorkloadCollectionActive()) {
					TheCollector.saveExceptionWorkload(ThisWorkloadObject);
					saveWorkload(ThisWorkloadObject);
				} else {
					ThisWorkloadObject.release(this);
				}

			} else { // Not measured: release this workload back to the pool.
				ThisWorkloadObject.release(this);
			}
			// Counts down for unmeasured workloads too, so the one-workload limit in makeWorkload
			// lifts again once this one ends.
			numWorkloads--;
			if (numWorkloads == 0) {
				currentIpAddr = null;
				currentUser = null;
			}
		}

		// For ordinary entries inside a traced workload a method-exit record follows; it is
		// skipped after a workload-end record, because that path cleared tracedWorkload.
		if (tracedWorkload != null) {
			try {
				AppTrace currentTrace = TheCollector.getCurrentAppTrace();
				if (currentTrace == null) {
					tracedWorkload = null;
				} else {
					if (!WorkloadEndTraceEntryWritten) {
						String ReturnedObjectString = " ";
						if (_ReturnedObject != null) {
							ReturnedObjectString = Collector
									.getStringForObject(_ReturnedObject);
						}
						int EventType = 2;
						// The event type is 3 when the exit was by exception or the entry recorded
						// a caught exception, otherwise 2.
						if (_IsExceptionExit || ReturnEntry.getExceptionCaught()) {
							EventType = 3;
						}

						currentTrace.write(currentTrace.getEntry(EventType,
								CurrentStackHeight + 1, ReturnEntry
										.getTimeEnded(), ReturnEntry
										.getCpuTimeUsed(), ReturnEntry
										.getClassName(), ReturnEntry
										.getMethodName(), ReturnedObjectString,
								" ", currentUser, currentIpAddr,
								ReturnEntry.getMethodSignature(), 0));
					}
				}
			} catch (Throwable _Ex) {
				Collector.writeToLog(new StringBuffer("Exception ").append(
						_Ex.toString()).append(
						" caught attempting to write "
								+ "MethodExit application trace entry")
						.toString());
				_Ex.printStackTrace(TheCollector.getLogger().getPrintWriter());
			}
		}

		if (Collector.LoggingEnabled) {
			Collector.writeToLog(new StringBuffer(
					"Current Stack Height at  exit: ").append(
					CurrentStackHeight).toString());
		}

		methodEntryExitEntered = false;
		return ReturnEntry;
	}

	/**
	 * Builds an empty stack of 32 slots, a per-stack workload pool created with 10 and the shared
	 * global pool, and two empty collection maps with both indexes at 0. It then registers with
	 * the native profiler, and the heap-allocation entry is created once here and reused for every
	 * allocation.
	 */
	public InstrumentedStack() {
		super();

		numWorkloads = 0;
		tracedWorkload = null;
		CurrentStack = new InstrumentedMethodEntry[DefaultInitialStackSize];
		CurrentStackHeight = 0;
		IndexOfCurrentWorkload = -1;
		associatedThread = null;
		workloadPool = new WorkloadPool(10, GlobalWorkloadPool);
		workloadsCollected = new HashMap[2];
		workloadsCollected[0] = new HashMap();
		workloadsCollected[1] = new HashMap();
		lastWorkloadCollectionIndex = 0;
		currentWorkloadCollectionIndex = 0;
		GettingMethodArgumentsOnThisThread = false;

		// A token of 0 is registered again later by getNativeToken.
		NativeToken = registerWithProfiler();

		HeapAllocationDelayInstrumentedMethodEntry = new InstrumentedMethodEntry();

		oUserDelayRollup = null;
		iUserDelayRollupLevel = 0;

	}

	protected boolean gettingMethodArgumentsOnThisThread() {
		return GettingMethodArgumentsOnThisThread;
	}

	protected void setGettingMethodArgumentsOnThisThread(
			boolean _NewGettingMethodArgumentsOnThisThread) {
		GettingMethodArgumentsOnThisThread = _NewGettingMethodArgumentsOnThisThread;
	}

	/**
	 * The thread is attached after the no-argument constructor has already registered with the
	 * profiler.
	 */
	public InstrumentedStack(Thread _associatedThread) {
		this();
		associatedThread = _associatedThread;
	}

	protected final void clearCollectedWorkloads() {
		// Flips the current map without copying it, so the next saveWorkload, seeing the indexes
		// differ, releases everything in the old map and starts on the other one; workloads
		// gathered so far are discarded.
		int NextWorkloadCollectionIndex = currentWorkloadCollectionIndex + 1;
		if (NextWorkloadCollectionIndex > 1) {
			NextWorkloadCollectionIndex = 0;
		}
		currentWorkloadCollectionIndex = NextWorkloadCollectionIndex;
	}

	protected final void finalize() throws Throwable {
		// Slots are filled from 0 upward, so the first null marks the end of every entry ever
		// created on this stack; each one is handed to InstrumentedMethodEntry.release.
		for (int i = 0; (i < CurrentStack.length) && (CurrentStack[i] != null); i++) {
			InstrumentedMethodEntry.release(CurrentStack[i]);
		}

		super.finalize();
	}

	public final Thread getAssociatedThread() {
		return associatedThread;
	}

	/**
	 * Synchronized with saveWorkload so the map is not changed while it is being read.
	 */
	protected final synchronized void getCollectedWorkloads(HashMap _CollectedWorkloads,
			WorkloadPoolManager _poolManager) {

		if (Collector.LoggingEnabled) {
			Collector
					.writeToLog(new StringBuffer(
							"InstrumentedStack.getCollectedWorkloads is "
									+ "being called.  Thread ").append(
							Collector.getStringForObject(associatedThread)).toString());
		}

		// Draws only when the previous draw has been followed by a saveWorkload; a second call
		// before then sees the indexes differ and does nothing. Example: with both indexes at 0,
		// this merges map 0 into the caller's map and sets the current index to 1; the next
		// saveWorkload releases map 0's workloads and moves the last index to 1.
		if (currentWorkloadCollectionIndex == lastWorkloadCollectionIndex) {
			try {
				Workload NextWorkload;
				Workload OldWorkload;
				Workload CopiedWorkload;
				Iterator CurrentWorkloadsIterator = workloadsCollected[currentWorkloadCollectionIndex]
						.values().iterator();

				while (CurrentWorkloadsIterator.hasNext()) {
					NextWorkload = (Workload) CurrentWorkloadsIterator.next();
					OldWorkload = (Workload) _CollectedWorkloads
							.get(NextWorkload);
					// The caller's map receives a clone made through the caller's pool manager,
					// since this stack releases its originals on the next saveWorkload; a matching
					// workload already there absorbs this one by merge.
					if (OldWorkload == null) {
						CopiedWorkload = NextWorkload.clone(_poolManager);
						_CollectedWorkloads.put(CopiedWorkload, CopiedWorkload);
					} else {
						OldWorkload.merge(NextWorkload, _poolManager, true);
					}
				}
			} catch (Throwable _Ex) {
				Collector.writeToLog(new StringBuffer(
						"an exception was caught while collecting "
								+ "workloads.  ").append(
						Collector.getStringForObject(_Ex)).toString());
				_Ex.printStackTrace(Collector.getCollector().getLogger()
						.getPrintWriter());
			}

			// The flip happens even after a logged failure.
			int NextWorkloadCollectionIndex = currentWorkloadCollectionIndex + 1;

			if (NextWorkloadCollectionIndex > 1) {
				NextWorkloadCollectionIndex = 0;
			}

			currentWorkloadCollectionIndex = NextWorkloadCollectionIndex;
		}
	}

	/**
	 * IndexOfCurrentWorkload serves as a cache: -1 means unknown, so the stack is scanned from the
	 * top down and the first workload-owning index is stored; otherwise the cached slot is read
	 * directly. With no workload on the stack it returns null and leaves the cache at -1, so the
	 * next call scans again.
	 */
	protected final Workload getCurrentWorkload() {
		Workload wReturn = null;
		if (IndexOfCurrentWorkload < 0) {
			int StackIndex = CurrentStackHeight - 1;
			InstrumentedMethodEntry NextEntry;

			while (StackIndex >= 0) {
				NextEntry = CurrentStack[StackIndex];
				if (NextEntry.myWorkload != null) {
					wReturn = NextEntry.myWorkload;
					IndexOfCurrentWorkload = StackIndex;
					return wReturn;
				}
				StackIndex--;
			}

		} else {
			wReturn = CurrentStack[IndexOfCurrentWorkload].myWorkload;
		}
		return wReturn;
	}

	/**
	 * Takes a workload from this stack's pool and resets it with the given type, names and
	 * arguments, creating a new one only when the pool returns null.
	 */
	public final Workload getWorkloadObject(int _WorkloadType,
			String _WorkloadName1, String _WorkloadName2, String _Arguments) {
		Workload wReturn = workloadPool.get();
		if (wReturn != null) {
			wReturn.set(_WorkloadType, _WorkloadName1, _WorkloadName2,
					_Arguments);
		} else {
			wReturn = new Workload(_WorkloadType, _WorkloadName1,
					_WorkloadName2, _Arguments);
		}

		return wReturn;
	}

	/**
	 * Part of the WorkloadPoolManager role: returns a workload to this stack's pool.
	 */
	public final void release(Workload _Workload) {
		workloadPool.release(_Workload);
	}

	/**
	 * The old map is emptied and its workloads released only once the current index has moved on,
	 * so a drawn map stays intact until the next save. The new workload is then stored in the
	 * current map, or merged into an equal one already there; equality is Workload's own equals
	 * and hashCode.
	 */
	private final synchronized void saveWorkload(Workload _NewWorkload) {
		if (currentWorkloadCollectionIndex != lastWorkloadCollectionIndex) {
			if (Collector.LoggingEnabled) {
				Collector
						.writeToLog(new StringBuffer(
								"InstrumentedStack.saveWorkload method"
										+ " is clearing old Workload objects. "
										+ "Thread ").append(
								Collector.getStringForObject(associatedThread)).toString());
			}

			Iterator iter = workloadsCollected[lastWorkloadCollectionIndex]
					.values().iterator();

			while (iter.hasNext()) {
				Workload nextWorkload = (Workload) iter.next();
				iter.remove();
				nextWorkload.release(this);
			}
			lastWorkloadCollectionIndex = currentWorkloadCollectionIndex;
		}

		Workload OldWorkload = (Workload) workloadsCollected[currentWorkloadCollectionIndex]
				.get(_NewWorkload);
		if (OldWorkload == null) {
			// The new workload needs to be added to
			// the hash table that is used to track workloads
			// on this thread.
			workloadsCollected[currentWorkloadCollectionIndex].put(
					_NewWorkload, _NewWorkload);
		} else {
			// The workload is already in the hash table.
			// Merge the new workload into the one found in the hash table
			OldWorkload.merge(_NewWorkload, this, false);
			// After merging, the incoming object goes back to the pool, so callers must not use it
			// afterwards.
			_NewWorkload.release(this);
		}
	}

	// This InstrumentedMethodEntry is ONLY to be used for call stack
	// explorations
	protected final InstrumentedMethodEntry getInstrumentedMethodEntry(
			int _RelativeNumber) {

		// 0 is the top entry, -1 its caller and so on; positive values would reach above the top
		// into stale recycled slots, so they return null, as do values below the bottom.
		if (_RelativeNumber > 0) {
			return null;
		}

		try {
			return CurrentStack[(CurrentStackHeight - 1) + _RelativeNumber];
		} catch (ArrayIndexOutOfBoundsException _Ex) {
			return null;
		}
	}

	/**
	 * Compares the top entry's type only with entries below it. Example: with height 10 and a
	 * maximum depth of 3, the limit is 10 - 3 - 1 = 6, so indexes 8, 7 and 6 are checked; a
	 * maximum of 0, or one not below the height, searches down to index 0.
	 */
	protected final boolean duplicateMethodTypeOnStack(int _MaxDepth) {
		boolean FoundDup = false;

		if (CurrentStackHeight > 1) {
			int MethodTypeToLookFor = CurrentStack[CurrentStackHeight - 1]
					.getMethodType();

			int SearchLimit = 0;
			if (_MaxDepth > 0 && _MaxDepth < CurrentStackHeight) {
				SearchLimit = (CurrentStackHeight - _MaxDepth) - 1;
			}

			for (int i = CurrentStackHeight - 2; i >= SearchLimit; i--) {
				if (MethodTypeToLookFor == CurrentStack[i].getMethodType()) {
					FoundDup = true;
					break;
				}
			}
		}
		return FoundDup;
	}

	/**
	 * Same search window as duplicateMethodTypeOnStack, returning the nearest entry below the top
	 * whose type is any of the given ones, or null; with fewer than two entries nothing is
	 * searched.
	 */
	protected final InstrumentedMethodEntry foundMethodtypeMatching(
			int _MaxDepth, int[] _MethodTypesToLookFor) {

		InstrumentedMethodEntry Return = null;

		if (CurrentStackHeight > 1) {
			InstrumentedMethodEntry NextEntry;

			int SearchLimit = 0;
			if (_MaxDepth > 0 && _MaxDepth < CurrentStackHeight) {
				SearchLimit = (CurrentStackHeight - _MaxDepth) - 1;
			}

			for (int i = CurrentStackHeight - 2; i >= SearchLimit; i--) {
				NextEntry = CurrentStack[i];
				for (int j = 0; j < _MethodTypesToLookFor.length; j++) {
					if (NextEntry.getMethodType() == _MethodTypesToLookFor[j]) {
						Return = NextEntry;
						break;
					}
				}
				if (Return != null) {
					break;
				}
			}
		}

		return Return;
	}

	/**
	 * Lists the entries from the top down under the thread's name.
	 */
	public String toString() {
		StringBuffer ReturnSB = new StringBuffer("\n");
		ReturnSB.append("Current Stack Contents for thread ");
		ReturnSB.append(associatedThread.getName());
		for (int i = CurrentStackHeight - 1; i >= 0; i--) {
			ReturnSB.append("\n     ");
			ReturnSB.append(CurrentStack[i].toString());
		}
		return ReturnSB.toString();
	}

	/**
	 * Walks the instrumented stack from top to bottom with one forward iterator over the Java
	 * frames, so each non-indirect entry must be found in order, below the frame that matched the
	 * entry above it. It fails at once when there are more instrumented entries than Java frames.
	 * A failure is logged with both stacks and returned, and methodEntry ignores the result.
	 */
	private final boolean checkIntegrity() {
		boolean StackIsOK = true;
		String ClassAndMethodToFind;

		List ListOfMethodsOnStack = getJavaStackMethods();

		if (CurrentStackHeight <= ListOfMethodsOnStack.size()) {
			String NextJavaStackEntry;
			ListIterator StackIter = ListOfMethodsOnStack.listIterator();

			for (int i = CurrentStackHeight - 1; i >= 0; i--) {
				if (!CurrentStack[i].isIndirect()) {
					ClassAndMethodToFind = new StringBuffer().append(CurrentStack[i]
							.getClassName()).append(".").append(
							CurrentStack[i].getMethodName()).toString();

					StackIsOK = false;
					while (StackIter.hasNext()) {
						NextJavaStackEntry = (String) StackIter.next();
						if (NextJavaStackEntry.indexOf(ClassAndMethodToFind) != -1) {
							StackIsOK = true;
							break;
						}
					}

					if (!StackIsOK) {
						break;
					}
				}
			}
		} else {
			StackIsOK = false;
		}

		if (!StackIsOK) {
			Collector
					.writeToLog("InstrumentedStack integrity problem detected");
			Collector.writeToLog(toString());

			Collector.writeToLog("Actual Java stack follows:");

			Collector.writeToLog(createToStringForJavaStack(ListOfMethodsOnStack));
		}

		return StackIsOK;
	}

	/**
	 * This method returns a list of the methods on the JVM stack, most recent
	 * call first. The Exception is there to provide the stack trace of the
	 * current thread.
	 */

	public static List getJavaStackMethods() {

		// A fresh exception captures the current thread's stack; printing it into memory and
		// reading the text back gives one line per frame, starting with getJavaStackMethods
		// itself.
		Exception FakeException = new Exception();
		FakeException.fillInStackTrace();
		ByteArrayOutputStream ByteOutput = new ByteArrayOutputStream();
		FakeException.printStackTrace(new PrintStream(ByteOutput));
		ByteArrayInputStream ByteInput = new ByteArrayInputStream(ByteOutput
				.toByteArray());
		BufferedReader MyReader = new BufferedReader(new InputStreamReader(
				ByteInput));

		ArrayList ReturnList = new ArrayList();

		try {
			// The first line names the exception; each following line
			// starts with the "\tat " prefix, which is stripped.
			String NextLine = MyReader.readLine();
			while (NextLine != null) {
				NextLine = MyReader.readLine();
				if (NextLine != null) {
					ReturnList.add(NextLine.substring(4));
				}
			}

		} catch (IOException _Ex) {
			// ignored; the lines read so far are returned
		}

		return ReturnList;
	}

	protected final void newObjectAllocated(Object _NewObject,
			TrackedClass _TrackedClassObject, long _ObjectToken,
			String _AllocatingClassName, String _AllocatingMethodName,
			String _AllocatingMethodSignature, int _LineNumber) {

		// An allocation is charged to the current workload only when that workload is measured,
		// but to the top entry whenever there is one.
		Workload CurrentWorkload = getCurrentWorkload();
		if (CurrentWorkload != null && CurrentWorkload.measureThis()) {
			CurrentWorkload.newObjectAllocated(_NewObject, _TrackedClassObject,
					_AllocatingClassName, _AllocatingMethodName, _LineNumber);
		}

		InstrumentedMethodEntry TopEntry = this.getTopEntry();
		if (TopEntry != null) {
			TopEntry.newObjectAllocated(_NewObject, _TrackedClassObject);
		}

	}

	/**
	 * This method registers this stack with the native profiler and returns
	 * the token it hands back.
	 */
	private final long registerWithProfiler() {
		// The weak reference lets the native side reach this stack without by itself keeping it
		// reachable.
		return registerWithProfilerNative(new WeakReference(this));
	}

	/**
	 * Native half of the profiler registration; returns the native token.
	 */
	private final native long registerWithProfilerNative(
			WeakReference reference);

	protected final long getNativeToken() {
		// While the token is 0, registration is tried again on each call until a nonzero token
		// comes back.
		if (NativeToken == 0)
			NativeToken = registerWithProfiler();
		return NativeToken;
	}

	/**
	 * This method returns the current state of this thread as a short
	 */
	public final short getState() {
		// An empty stack is reported idle without a native call; otherwise the native state is
		// read only while the profiler is active, with running as the fallback.
		if (CurrentStackHeight == 0) {
			// Stack is zero/empty. Set state to Idle.
			return THREAD_STATE_IDLE;
		}
		// Only read state if profiler is ok.
		if (Profiler.isProfilerActive()) {
			// Have profiler - Get native state
			return getStateNative(getNativeToken());
		}
		// Profiler says not ready yet
		// Set state to base running state.
		return THREAD_STATE_RUNNING;
	}

	private native short getStateNative(long token);

	/**
	 * This method returns an iterator for all tracked objects that are active
	 * on the current thread.
	 */
	public Iterator getIteratorForTrackedObjects() {
		// Returns null instead of an empty iterator when no entry on the stack holds tracked
		// objects, so callers must check for null.
		Iterator ReturnIterator = new TrackedObjectIterator();
		if (ReturnIterator.hasNext()) {
			return ReturnIterator;
		} else {
			return null;
		}
	}

	private boolean checkIntegrityOfTopStackEntry() {
		/**
		 * This method gets the 1st Java method on the Java stack after the
		 * occurence of InstrumentedStack/checkIntegrityOfTopStackEntry on the
		 * Java stack (except for those in com.rallanix.kwe ) and verifies that it
		 * matches the top entry of Instrumented stack
		 */

		boolean bReturn = true;

		InstrumentedMethodEntry TopIMEntry = getTopEntry();
		// Indirect entries are not checked against a Java frame.
		if (!TopIMEntry.isIndirect()) {
			// Get the java stack methods
			List ListOfEntriesOnStack = getJavaStackMethods();
			String NextString;
			Iterator Iter = ListOfEntriesOnStack.iterator();
			// Now find our location on the Java stack

			do {
				// Skips frames up to and including this method's own frame; if it is never found,
				// the check passes.
				if (!Iter.hasNext()) {
					return bReturn;
				}
				NextString = (String) Iter.next();
			} while (NextString
					.indexOf("com.rallanix.kwe.workanalysis.InstrumentedStack.checkIntegrityOfTopStackEntry") < 0);

			// Skip the remaining com.rallanix.kwe frames
			do {
				// Then skips every frame in com.rallanix.kwe packages, so the next frame is the
				// application method that called in; running out of frames passes the check.
				if (!Iter.hasNext()) {
					return bReturn;
				}
				NextString = (String) Iter.next();
			} while (NextString.indexOf("com.rallanix.kwe.") >= 0);

			// Check for ClassName.methodName(
			int FirstParenOffset = NextString.indexOf("(");

			// Example: "pkg.Foo.bar(Foo.java:42)" is cut at the parenthesis to "pkg.Foo.bar", and
			// its last period splits class "pkg.Foo" from method "bar", which must equal the top
			// entry's class and method names exactly.
			if (FirstParenOffset > 0) {
				NextString = NextString.substring(0, FirstParenOffset);
			}

			int FinalPeriodOffset = NextString.lastIndexOf(".");

			if (FinalPeriodOffset > 0) {
				String ClassName = NextString.substring(0, FinalPeriodOffset)
						.trim();
				String MethodName = NextString.substring(FinalPeriodOffset + 1)
						.trim();

				if (TopIMEntry.getClassName().equals(ClassName)
						&& TopIMEntry.getMethodName().equals(MethodName)) {
					return bReturn;
				} else {
					bReturn = false;
					Collector
							.writeToLog("InstrumentedStack top entry "
									+ "integrity problem detected");
					Collector.writeToLog(toString());
					Collector.writeToLog("Actual Java stack follows:");
					Collector
							.writeToLog(createToStringForJavaStack(ListOfEntriesOnStack));
				}
			}
		}
		return bReturn;
	}

	/**
	 * Joins the frames, each on its own indented line, for the integrity log.
	 */
	private static String createToStringForJavaStack(List _JavaStackList) {
		String NextJavaStackEntry;
		ListIterator StackIter = _JavaStackList.listIterator();
		StringBuffer JavaStackStringBuffer = new StringBuffer();
		while (StackIter.hasNext()) {
			JavaStackStringBuffer.append("\n     ");
			NextJavaStackEntry = (String) StackIter.next();
			JavaStackStringBuffer.append(NextJavaStackEntry);
		}

		return JavaStackStringBuffer.toString();
	}

	/**
	 * Renames the current workload in place and may start tracing it under the new names; returns
	 * false only when there is no current workload. The trace filter gets null for address and
	 * user here, while the written record uses the thread's current values.
	 */
	public boolean RenameCurrentWorkload(int _WorkloadDelayKey,
			String _MajorName, String _MinorName, Object _Obj, String _Arguments) {

		boolean rc = true;

		Workload _work = getCurrentWorkload();

		if (_work == null)
			rc = false;
		else {
			_work.setWorkloadName(_WorkloadDelayKey, _MajorName, _MinorName);
			checkIfWorkloadShouldBeTraced(_work, _WorkloadDelayKey, _MajorName,
					_MinorName, null, null, _Obj, _Arguments);
		}

		return (rc);

	}

	public void checkIfWorkloadShouldBeTraced(Workload _Workload,
			int _WorkloadType, String _Name1, String _Name2,
			String _CurrIPAddr, String _CurrUser, Object _WorkloadPrimaryObject,
			String _Arguments) {

		// Does nothing while another workload is traced, so only one is traced per thread at a
		// time.
		if (tracedWorkload == null) {
			try {
				AppTrace currentTrace = Collector.getCollector()
						.getCurrentAppTrace();
				if (currentTrace != null
						&& currentTrace.shouldWorkloadBeTraced(_WorkloadType,
								_Name1, _Name2, _CurrIPAddr, _CurrUser)) {
					String PrimaryObjectString = " ";
					String ArgumentString = " ";

					InstrumentedMethodEntry TopEntry = this.getTopEntry();

					if (_WorkloadPrimaryObject != null) {
						PrimaryObjectString = Collector
								.getStringForObject(_WorkloadPrimaryObject);
					}

					if (_Arguments != null && _Arguments.length() > 0) {
						ArgumentString = _Arguments;
					}

					// The record uses the top entry's creation time, which differs from the
					// workload's own start when the workload lives lower on the stack, and a
					// single space for the signature.
					currentTrace.write(currentTrace.getEntry(
							4, CurrentStackHeight,
							TopEntry.getTimeCreated(), 0L, _Name1, _Name2,
							PrimaryObjectString, ArgumentString, currentUser,
							currentIpAddr, " ", 0));
					tracedWorkload = _Workload;
				}
			} catch (Throwable _Ex) {
				Collector.writeToLog(new StringBuffer("Exception ").append(
						_Ex.toString()).append(
						" caught attempting to write "
								+ "WorkloadStart application trace entry")
						.toString());
				_Ex.printStackTrace(Collector.getCollector().getLogger()
						.getPrintWriter());
			}
		}
	}

	public boolean tracedWorkloadRunning() {

		// True from the workload-start record until the traced workload ends or tracing is
		// switched off.
		return tracedWorkload == null ? false : true;

	}

	protected void heapAllocationStarted(String _ClassName) {
		// Starts and ends must pair without nesting, because one reusable entry and one class name
		// hold the state; a second start replaces the first.
		ClassCurrentlyBeingAllocated = _ClassName;
		HeapAllocationDelayInstrumentedMethodEntry.set(null, null, null,
				310, null, this, null,
				_ClassName, "");

	}

	protected void heapAllocationEnded() {
		// An end without a matching start does nothing, because the class name is null then.
		if (ClassCurrentlyBeingAllocated != null) {
			Workload CurrentWorkload = getCurrentWorkload();
			// The delay is charged only to a measured workload, but the allocation's times are
			// still added to the top entry's called-method totals below.
			if (CurrentWorkload != null && CurrentWorkload.measureThis()) {
				HeapAllocationDelayInstrumentedMethodEntry
						.setTimeActive(this);
				WorkloadDelay Delay = HeapAllocationDelayInstrumentedMethodEntry
						.createDelay(48,
								ClassCurrentlyBeingAllocated, "",
								CurrentWorkload);
				newDelay(Delay);
			}

			if (CurrentStackHeight > 0) {
				InstrumentedMethodEntry TopEntry = CurrentStack[CurrentStackHeight - 1];

				TopEntry
						.calledMethodActiveTime(HeapAllocationDelayInstrumentedMethodEntry
								.getTimeActive());
				TopEntry
						.calledMethodCPUTime(HeapAllocationDelayInstrumentedMethodEntry
								.getCpuTimeUsed());
			}

			// Cleared so that a later end without a start is ignored.
			ClassCurrentlyBeingAllocated = null;
		}

	}

	public String getThreadNameAbbreviation() {
		// Computed once from the thread's name and cached in the volatile field.
		if (ThreadNameAbbreviation == null) {
			ThreadNameAbbreviation = Collector.getCollector()
					.getAbbreviation(associatedThread.getName());
		}

		return ThreadNameAbbreviation;
	}

	public long getCurrentThreadCPUTime() {
		// Uses NativeToken directly rather than getNativeToken, so no registration retry happens
		// here. A reading of 0 or less returns the last positive reading instead, which is 0 until
		// one arrives.
		long CurrentCPUTime = getCurrentThreadCPUTimeNative(NativeToken);
		if (CurrentCPUTime > 0) {
			LastCPUTimeMeasured = CurrentCPUTime;
		}
		return LastCPUTimeMeasured;
	}

	private static native long getCurrentThreadCPUTimeNative(long token);

	protected InstrumentedMethodEntry getEntryAt(int _Index) {
		// Raw access by index from the bottom (0) with only the array's own bounds check; indexes
		// at or above the height return stale recycled entries or null.
		return CurrentStack[_Index];
	}

	protected void setStateOfTopWorkload(int _NewState) {
		Workload TheWorkload = getCurrentWorkload();
		if (TheWorkload != null) {
			TheWorkload.setWorkloadState(_NewState);
		}
	}

	private static boolean shouldWorkloadBeMeasured(Workload _TheWorkload) {
		// A fraction of exactly 1.0 skips the random draw; otherwise a uniform draw in [0, 1) at
		// or below the fraction measures the workload. Example: 25 percent gives 0.25, so about
		// one workload in four is measured.
		if (CapturePercent == 1.0f) {
			return true;
		} else {
			return RandomNumberGenerator.nextFloat() <= CapturePercent;
		}
	}

	protected static void setCapturePercent(int _NewPercent) {
		// 100 maps to exactly 1.0, which takes the shortcut in shouldWorkloadBeMeasured; the value
		// is static, so it applies to every stack.
		CapturePercent = ((float) _NewPercent) / ((float) 100);
	}

	protected void clearSqlMethodDepthArray() {

		for (int i = 0; i < SQL_METHODS_DEPTH_ARRAY_SIZE; i++) {
			SqlMethodsDepthArray[i] = 0;
		}

	}

	/**
	 * Returns -1 for an id outside the array, a value no counter can hold because counters never
	 * drop below 0.
	 */
	protected int getSqlMethodDepth(short sqlMethodID) {
		if ((sqlMethodID >= 0) && (sqlMethodID < SQL_METHODS_DEPTH_ARRAY_SIZE)) {

			if (Collector.LoggingEnabled) {
				Collector.writeToLog(new StringBuffer().append(
						"SQL method ID: ").append(sqlMethodID).append(
						" SQL method depth: ").append(
						SqlMethodsDepthArray[sqlMethodID]).toString());
			}

			return SqlMethodsDepthArray[sqlMethodID];
		}
		return -1;
	}

	protected void incrementSqlMethodDepth(short sqlMethodID) {
		if ((sqlMethodID >= 0) && (sqlMethodID < SQL_METHODS_DEPTH_ARRAY_SIZE)) {
			SqlMethodsDepthArray[sqlMethodID]++;
		}
	}

	protected void decrementSqlMethodDepth(short sqlMethodID) {
		if ((sqlMethodID >= 0) && (sqlMethodID < SQL_METHODS_DEPTH_ARRAY_SIZE)) {
			// Stays at 0 or above, so a decrement without a matching increment is ignored.
			if (SqlMethodsDepthArray[sqlMethodID] > 0) {
				SqlMethodsDepthArray[sqlMethodID]--;
			}
		}
	}

	/**
	 * The full and abbreviated names are kept in step, and null clears both.
	 */
	protected void setJdbcProviderName(String jdbcProviderName) {
		currentJDBCProviderName = jdbcProviderName;
		if (jdbcProviderName == null) {
			abbrevCurrentJdbcProviderName = null;
		} else {
			Collector theCollector = Collector.getCollector();
			abbrevCurrentJdbcProviderName = theCollector
					.getAbbreviation(jdbcProviderName);
		}
	}

	protected String getJdbcProviderName() {
		return currentJDBCProviderName;
	}

	protected String getAbbreviatedJdbcProviderName() {
		return abbrevCurrentJdbcProviderName;
	}

	/**
	 * Values getState can return: idle for an empty stack, running while the profiler is inactive,
	 * or whatever the native call reports.
	 */
	public static final short THREAD_STATE_UNKNOWN = 0;
	public static final short THREAD_STATE_RUNNING = 1;
	public static final short THREAD_STATE_CONTENDING_FOR_MONITOR = 2;
	public static final short THREAD_STATE_WAITING_FOR_MONITOR = 3;
	public static final short THREAD_STATE_ENDED = 4;
	public static final short THREAD_STATE_IDLE = 5;

	private Thread associatedThread;

	/**
	 * Slots below CurrentStackHeight form the live call stack with the bottom entry at 0; slots at
	 * or above it keep earlier entries for reuse by methodEntry.
	 */
	private volatile InstrumentedMethodEntry[] CurrentStack;

	/**
	 * Live entry count and the index of the next free slot; methodEntry and methodExit correct it
	 * when it falls outside the array.
	 */
	protected volatile int CurrentStackHeight;

	/**
	 * Index (0 or 1) of the map saveWorkload writes into; a draw or a clear flips it.
	 */
	private int currentWorkloadCollectionIndex;

	private static final int DefaultInitialStackSize = 32;

	/**
	 * Index of the map last written by saveWorkload; it differs from the current index only
	 * between a flip and the next save.
	 */
	private volatile int lastWorkloadCollectionIndex;

	private WorkloadPool workloadPool;

	/**
	 * Two maps used alternately, each keyed and valued by the same Workload objects.
	 */
	private volatile HashMap[] workloadsCollected;

	private static final int INITIAL_GLOBAL_WORKLOAD_POOL_SIZE = 100;

	/**
	 * Shared by every stack; each per-stack pool is built with it.
	 */
	private static WorkloadPool GlobalWorkloadPool = new WorkloadPool(
			INITIAL_GLOBAL_WORKLOAD_POOL_SIZE);

	private static final int INITIAL_GLOBAL_WORKLOAD_DELAY_POOL_SIZE = 200;

	private static final int HOW_OFTEN_TO_CHECK_STACK_INTEGRITY = 1;

	/**
	 * Pushes since the last full integrity check.
	 */
	private int StackIntegrityCheckCount = 0;

	private boolean GettingMethodArgumentsOnThisThread = false;

	/**
	 * Native handle from profiler registration; 0 means none yet.
	 */
	private long NativeToken = 0;

	// False when java.lang.Thread has no __KWEStackDepth field
	private static boolean CurrentDepthVariableDefinedInThreadClass = true;

	private String currentIpAddr;

	private String currentUser;

	/**
	 * Workloads now on this stack, measured or not; the first sets the address and user, and
	 * reaching 0 clears them.
	 */
	private int numWorkloads;

	/**
	 * The workload whose trace records are being written, or null; while set, methodEntry and
	 * methodExit write per-method records.
	 */
	private Workload tracedWorkload;

	// The user delay whose child delays are currently being rolled up, if any

	private UserDelay oUserDelayRollup;

	// Nesting level within the current user delay rollup
	private int iUserDelayRollupLevel;

	/**
	 * Guards against re-entry into methodEntry and methodExit.
	 */
	protected boolean methodEntryExitEntered = false;

	/**
	 * Name of the class whose heap allocation is in progress, or null.
	 */
	private String ClassCurrentlyBeingAllocated = null;

	private long timeCurrentHeapAllocationStarted = 0l;

	/**
	 * This InstrumentedMethodEntry is used to track time spent in heap
	 * allocations
	 */
	private InstrumentedMethodEntry HeapAllocationDelayInstrumentedMethodEntry;

	/**
	 * The ThreadNameAbbreviation string is volatile as it is passed and read by
	 * several threads with no synchronization
	 */
	private volatile String ThreadNameAbbreviation;

	/**
	 * Volatile as it may be read by several threads with no synchronization
	 */
	private volatile int IndexOfCurrentWorkload;

	/**
	 * CapturePercent is the fraction of Workloads initiated on this Thread
	 * that will actually be measured.
	 */
	private static float CapturePercent = 1.0f;

	/**
	 * Random number generator used to determine if this workload should be
	 * measured.
	 */
	private static Random RandomNumberGenerator = new Random();

	/**
	 * Last workload id handed out on this stack.
	 */
	private int NextWorkloadId;

	/**
	 * Last entry id handed out on this stack.
	 */
	private long NextInstrumentedMethodEntryId;

	// Last CPU time measured to be returned as CPU for the current time
	private volatile long LastCPUTimeMeasured;

	/**
	 * Holds the Thread class once the static initializer has loaded it.
	 */
	static Class threadClassCache;

	/**
	 * Turns a missing class into the unchecked NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static {
		// A failed library load is logged and not rethrown, so the class still initializes; the
		// native methods then throw UnsatisfiedLinkError when called.
		try {
			// Load the native profiler library for this platform.

			if (System.getProperty("os.arch").equals("390")) {
				// The library name depends on the os.arch property: one name for the "390" value,
				// another for all others.
				Globals.loadLibrary("kwwprof");
			} else {
				Globals.loadLibrary("kweprof");
			}

		} catch (java.lang.UnsatisfiedLinkError _Ex) {
			LogMessageWriter.getLogMessageWriter().writeMessage(1,
					new String[] { _Ex.toString() });
		}

		Class ThreadClass = null;
		try {

			ThreadClass = (threadClassCache == null) ? (threadClassCache = classForName("java.lang.Thread"))
					: threadClassCache;

			// getField finds only public fields, so the depth mirror in methodEntry and methodExit
			// stays on only when Thread has a public field of that name.
			ThreadClass.getField("__KWEStackDepth");
		} catch (NoSuchFieldException _Ex) {
			CurrentDepthVariableDefinedInThreadClass = false;
		}
	}

	/**
	 * Walks tracked objects from the top entry down, skipping entries that hold none; it reads the
	 * live stack, and nextMethodEntry pulls its index back down if the stack has shrunk meanwhile.
	 */
	private class TrackedObjectIterator implements Iterator {

		private TrackedObjectIterator() {
			CurrentStackIndex = CurrentStackHeight - 1;
			if (CurrentStackIndex >= 0) {
				nextMethodEntry();
			}
		}

		// implement the Iterator interface
		public boolean hasNext() {
			// An entry stays current only while it has objects left, so a count of 0 means every
			// entry has been passed.
			return (NumTrackedObjectsInCurrentEntry > 0);
		}

		public Object next() throws NoSuchElementException {
			Object ReturnObject = null;

			if (hasNext()) {
				ReturnObject = CurrentStack[CurrentStackIndex]
						.getTrackedObject(CurrentTrackedObjectIndex++);
				// After an entry's last object, the index steps down one and the next entry with
				// objects is found, so hasNext is correct before the following call.
				if (CurrentTrackedObjectIndex >= NumTrackedObjectsInCurrentEntry) {
					--CurrentStackIndex;
					nextMethodEntry();
				}

			} else {
				throw new NoSuchElementException();
			}

			return ReturnObject;
		}

		private void nextMethodEntry() {
			NumTrackedObjectsInCurrentEntry = 0;
			CurrentTrackedObjectIndex = 0;

			// Clamps the index if the stack has shrunk since the last step.
			if (CurrentStackIndex >= CurrentStackHeight) {
				CurrentStackIndex = CurrentStackHeight - 1;
			}

			// Stops at the first entry at or below the index that holds tracked objects; reaching
			// -1 leaves the count at 0, which ends the iteration.
			for (; CurrentStackIndex >= 0; CurrentStackIndex--) {
				NumTrackedObjectsInCurrentEntry = CurrentStack[CurrentStackIndex]
						.getNumTrackedObjects();
				if (NumTrackedObjectsInCurrentEntry > 0) {
					break;
				}
			}
		}

		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}

		private int CurrentStackIndex;

		private int CurrentTrackedObjectIndex;

		private int NumTrackedObjectsInCurrentEntry;

	}
}
