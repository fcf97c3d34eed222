/*
 * Wraps calls on JMS queue connections, sessions, senders and receivers, plus servlet getSession
 * exits and EJB home entries, with records kept by the Collector. Each JMS hook follows the same
 * order: methodEntry records the call, then the real method is looked up on the object's runtime
 * class and invoked by reflection. After that, an exit step receives the object and result
 * together with the current thread's InstrumentedStack. When the real call fails, the failure is
 * reported through exceptionThrown and rethrown unwrapped, and the exit step is skipped. Errors
 * raised by the exit step itself go to handleHookException instead of propagating, so the hooked
 * call's result is still returned after them.
 */
package com.rallanix.kwe.workanalysis;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

/**
 * Holds only static members, so every hook is reached as a static call and keeps no per-instance
 * state.
 */
public abstract class HookMethods {
	/**
	 * Shared zero-length arrays, used where a reflective lookup or invoke takes no parameters;
	 * being empty they cannot be written to, so one copy serves every thread.
	 */
	private static final Class[] emptyClassArray = { };
	private static final Object[] emptyObjectArray = { };

	/**
	 * Method-type list that processServletRequestGetSessionExit hands to foundMethodtypeMatching
	 * when deciding whether to do session bookkeeping.
	 */
	private static final int[] GETSESSION_METHODTYPE_INT_ARRAY = { 219 };

/**
 * Records the call, invokes the real JMS method by reflection and rethrows
 * the underlying exception when that method fails.
 */
public static void hookQueueConnectionStart(QueueConnection _Obj)
				throws Throwable {
    // The entry is recorded before the real start runs; if start fails, the catch block reports it
    // and the methodExit below is skipped.
    methodEntry((Thread) null,
				150,
				"javax.jms.QueueConnection", "start", "", _Obj, true);

    try {
       Class ConnectionClass = _Obj.getClass();
       // getMethod treats a null parameter-type array as no parameters, so this finds the public
       // no-argument start on the runtime class.
       Method startMethod = ConnectionClass.getMethod("start", null);
       startMethod.invoke(_Obj, emptyObjectArray);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   // Only a failed lookup is logged here; an exception thrown inside start reaches this catch
	   // as InvocationTargetException and is reported and rethrown without a log line.
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke start method for class javax.jms.QueueConnection");
	   }
       // Reported with the reflection wrapper still in place, before unwrapping; every hook below
       // uses the same order.
       exceptionThrown(_Ex, 150, null);
       // Unwrapping lets the caller see the exception start itself threw, as if it had been called
       // directly; a wrapper with no target is rethrown as it is.
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

	// Reached only when start returned normally; there is no result, so null is passed and no
	// separate exit step follows.
	methodExit(null, 22, "", "");
	return;
}

public static void hookQueueReceiverClose(MessageConsumer _Obj)
				throws Throwable {
    // Same shape as the start hook, but after a successful close the exit work is done by
    // processJmsReceiverCloseExit instead of a plain methodExit.
    methodEntry((Thread) null,
				191,
				"javax.jms.MessageConsumer", "close", "", _Obj, true);

    try {
       Class ReceiverClass = _Obj.getClass();
       Method closeMethod = ReceiverClass.getMethod("close", null);
       closeMethod.invoke(_Obj, emptyObjectArray);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke close method for class javax.jms.MessageConsumer");
	   }
       exceptionThrown(_Ex, 191, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    try {
        // The exit step gets the calling thread's stack, looked up after the call; anything it
        // throws is handed to handleHookException instead of propagating from here.
        processJmsReceiverCloseExit(_Obj, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
    	handleHookException(e);
    }

}

public static Object hookQueueReceiverReceive1(MessageConsumer _Obj)
				throws Throwable {
    InstrumentedMethodEntry IEntry =
		methodEntry((Thread) null,
				190,
				"javax.jms.MessageConsumer", "receive", "", _Obj, true);
    // Set before the reflective call, so the flag is already on the entry while receive, which can
    // block waiting for a message, is running and when its exit is processed.
    IEntry.ForceTimingCollection = true;

    // Stays null if receive returns no message; that null is still passed to the exit step and
    // returned to the caller.
    Object ToReturn = null;
    try {
       Class ReceiverClass = _Obj.getClass();
       Method receiveMethod = ReceiverClass.getMethod("receive", null);
       ToReturn = receiveMethod.invoke(_Obj, emptyObjectArray);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke receive method for class javax.jms.MessageConsumer");
	   }
       exceptionThrown(_Ex, 190, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    try {
        InstrumentedStack Stack = Collector.getCollector().findStackForThisThread();
        // Reached only after a successful receive, so the exit step sees the message actually
        // delivered, or null.
        processJmsReceiverReceiveExit(_Obj, ToReturn, Stack);
    } catch (Throwable e) {
    	handleHookException(e);
    }

    return ToReturn;
}

public static Object hookQueueReceiverReceive2(MessageConsumer _Obj, long _Timeout)
				throws Throwable {
    InstrumentedMethodEntry IEntry =
		methodEntry((Thread) null,
				190,
				"javax.jms.MessageConsumer", "receive", "", _Obj, true);
    IEntry.ForceTimingCollection = true;

    Object ToReturn = null;
    try {
       Class ReceiverClass = _Obj.getClass();
       // Long.TYPE is the primitive long class, so the lookup matches receive(long), the signature
       // JMS declares, and not a method taking a Long object.
       Class[] ParmClasses = { Long.TYPE };
       Method receiveMethod = ReceiverClass.getMethod("receive", ParmClasses);
       // The timeout is boxed for invoke, which unboxes it back to long; for example 5000 arrives
       // as receive(5000L), and zero passes through unchanged, which in JMS means wait with no
       // time limit.
       Object[] ParmObjects = { new Long(_Timeout) };
       ToReturn = receiveMethod.invoke(_Obj, ParmObjects);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke receive method for class javax.jms.MessageConsumer");
	   }
       exceptionThrown(_Ex, 190, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    try {
        InstrumentedStack Stack = Collector.getCollector().findStackForThisThread();
        processJmsReceiverReceiveExit(_Obj, ToReturn, Stack);
    } catch (Throwable e) {
    	handleHookException(e);
    }

    return ToReturn;
}

public static Object hookQueueReceiverReceiveNoWait(MessageConsumer _Obj)
				throws Throwable {
    InstrumentedMethodEntry IEntry =
		methodEntry((Thread) null,
				190,
				"javax.jms.MessageConsumer", "receiveNoWait", "", _Obj, true);
    IEntry.ForceTimingCollection = true;

    Object ToReturn = null;
    try {
       Class ReceiverClass = _Obj.getClass();
       // receiveNoWait takes no arguments; a null result means no message was available right
       // away, and it follows the same exit path as a delivered message.
       Method receiveMethod = ReceiverClass.getMethod("receiveNoWait", null);
       ToReturn = receiveMethod.invoke(_Obj, emptyObjectArray);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke receiveNoWait method for class javax.jms.MessageConsumer");
	   }
       exceptionThrown(_Ex, 190, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    try {
        InstrumentedStack Stack = Collector.getCollector().findStackForThisThread();
        processJmsReceiverReceiveExit(_Obj, ToReturn, Stack);
    } catch (Throwable e) {
    	handleHookException(e);
    }

    return ToReturn;
}

public static void hookQueueSenderClose(MessageProducer _Obj)
				throws Throwable {
    // Closing a producer mirrors the receiver close hook, with 201 as its method type and
    // processJmsSenderCloseExit as its exit step.
    methodEntry((Thread) null,
				201,
				"javax.jms.MessageProducer", "close", "", _Obj, true);

    try {
       Class SenderClass = _Obj.getClass();
       Method closeMethod = SenderClass.getMethod("close", null);
       closeMethod.invoke(_Obj, emptyObjectArray);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke close method for class javax.jms.MessageProducer");
	   }
       exceptionThrown(_Ex, 201, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    try {
        processJmsSenderCloseExit(_Obj, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
    	handleHookException(e);
    }

}

public static void hookQueueSenderSend3(QueueSender _Obj, Queue _Queue, Message _Message)
				throws Throwable {
    InstrumentedMethodEntry IEntry =
		methodEntry((Thread) null,
				200,
				"javax.jms.QueueSender", "send", "", _Obj, true);
    IEntry.ForceTimingCollection = true;

    try {
       Class ConnectionClass = _Obj.getClass();
       // getMethod matches parameter types exactly, so this lookup uses the runtime classes of the
       // queue and message rather than the javax.jms interfaces; a null queue or message throws
       // NullPointerException here, which the catch reports and rethrows like any other failure.
       Class[] ParmClasses = { _Queue.getClass(), _Message.getClass() };
       Method sendMethod = ConnectionClass.getMethod("send", ParmClasses);
       Object[] ParmObjects = { _Queue, _Message };
       sendMethod.invoke(_Obj, ParmObjects);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke send method for class javax.jms.QueueSender");
	   }
       exceptionThrown(_Ex, 200, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    try {
        // Only the sender and the thread's stack are passed on here; the queue and message used
        // for the send are not.
        processJmsSenderSendExit(_Obj, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
    	handleHookException(e);
    }

}

public static Object hookQueueSessionCreateBrowser1(QueueSession _Obj, Queue _Queue)
				throws Throwable {
    InstrumentedMethodEntry IEntry =
		methodEntry((Thread) null,
				161,
				"javax.jms.QueueSession", "createBrowser", "", _Obj, true);
    IEntry.ForceTimingCollection = true;

    Object ToReturn = null;
    try {
       Class SessionClass = _Obj.getClass();
       // The lookup uses the queue's runtime class; a null queue fails here with
       // NullPointerException, which is caught and rethrown below.
       Class[] ParmClasses = { _Queue.getClass() };
       Method createBrowserMethod = SessionClass.getMethod("createBrowser", ParmClasses);
       Object[] ParmObjects = { _Queue };
       ToReturn = createBrowserMethod.invoke(_Obj, ParmObjects);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke createBrowser method for class javax.jms.QueueSession");
	   }
       exceptionThrown(_Ex, 161, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    try {
        // Session, queue and the new browser all go to the exit step; if createBrowser failed,
        // this step is skipped and no browser is recorded.
        processJmsSessionCreateBrowserExit(_Obj, _Queue, ToReturn, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
    	handleHookException(e);
    }

    return ToReturn;
}

public static Object hookQueueSessionCreateBrowser2(QueueSession _Obj, Queue _Queue, String _MessageSelector)
				throws Throwable {
    // This two-argument variant records the entry without setting ForceTimingCollection, then
    // follows the same path to processJmsSessionCreateBrowserExit.
    methodEntry((Thread) null,
				161,
				"javax.jms.QueueSession", "createBrowser", "", _Obj, true);

    Object ToReturn = null;
    try {
       Class SessionClass = _Obj.getClass();
       // The selector is matched by its runtime class, String; a null selector throws
       // NullPointerException here before the real method is reached.
       Class[] ParmClasses = { _Queue.getClass(), _MessageSelector.getClass() };
       Method createBrowserMethod = SessionClass.getMethod("createBrowser", ParmClasses);
       Object[] ParmObjects = { _Queue, _MessageSelector };
       ToReturn = createBrowserMethod.invoke(_Obj, ParmObjects);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke createBrowser method for class javax.jms.QueueSession");
	   }
       exceptionThrown(_Ex, 161, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    try {
        processJmsSessionCreateBrowserExit(_Obj, _Queue, ToReturn, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
    	handleHookException(e);
    }

    return ToReturn;
}

public static Object hookQueueSessionCreateQueue(QueueSession _Obj, String _QueueName)
				throws Throwable {
    // An extra trace line, written only when general logging is on and before the entry is
    // recorded; it gives the session's runtime class and the requested queue name.
    if (Collector.LoggingEnabled) {
       Collector.writeToLog("Entering HookMethods.hookQueueSessionCreateQueue(OS). ObjectClassName: " +
                    _Obj.getClass().getName() +
                    " QueueName: " + _QueueName);
    }
    methodEntry((Thread) null,
				160,
				"javax.jms.QueueSession", "createQueue", "", _Obj, true);

    Object ToReturn = null;
    try {
       Class SessionClass = _Obj.getClass();
       Class[] ParmClasses = { _QueueName.getClass() };
       Method createQueueMethod = SessionClass.getMethod("createQueue", ParmClasses);
       Object[] ParmObjects = { _QueueName };
       ToReturn = createQueueMethod.invoke(_Obj, ParmObjects);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke createQueue method for class javax.jms.QueueSession");
	   }
       exceptionThrown(_Ex, 160, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    // createQueue ends with a plain methodExit carrying the new Queue, with no JMS-specific exit
    // step.
    methodExit(ToReturn, 0, "", "");
	return ToReturn;
}

public static Object hookQueueSessionCreateReceiver1(QueueSession _Obj, Queue _Queue)
				throws Throwable {
    methodEntry((Thread) null,
				162,
				"javax.jms.QueueSession", "createReceiver", "", _Obj, true);

    Object ToReturn = null;
    try {
       Class SessionClass = _Obj.getClass();
       String[] ParmClasses = new String[1];
       // The single parameter class is passed directly through getMethod's varargs form, which
       // performs the same lookup by the queue's runtime class as an explicit one-element array.
       Method createReceiverMethod = SessionClass.getMethod("createReceiver", _Queue.getClass());
       Object[] ParmObjects = { _Queue };
       ToReturn = createReceiverMethod.invoke(_Obj, ParmObjects);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke createReceiver method for class javax.jms.QueueSession");
	   }
       exceptionThrown(_Ex, 162, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    try {
        // The receiver's session, its queue and the new receiver are passed to the exit step only
        // after a successful create.
        processJmsSessionCreateReceiverExit(_Obj, _Queue, ToReturn, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
    	handleHookException(e);
    }

    return ToReturn;
}

public static Object hookQueueSessionCreateReceiver2(QueueSession _Obj, Queue _Queue, String _MessageSelector)
				throws Throwable {
    methodEntry((Thread) null,
				162,
				"javax.jms.QueueSession", "createReceiver", "", _Obj, true);

    Object ToReturn = null;
    try {
       Class SessionClass = _Obj.getClass();
       Class[] ParmClasses = { _Queue.getClass(), _MessageSelector.getClass() };
       Method createReceiverMethod = SessionClass.getMethod("createReceiver", ParmClasses);
       Object[] ParmObjects = { _Queue, _MessageSelector };
       ToReturn = createReceiverMethod.invoke(_Obj, ParmObjects);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke createReceiver method for class javax.jms.QueueSession");
	   }
       exceptionThrown(_Ex, 162, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    try {
        // Both createReceiver variants share this exit step; the message selector is not passed on
        // to it.
        processJmsSessionCreateReceiverExit(_Obj, _Queue, ToReturn, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
    	handleHookException(e);
    }

    return ToReturn;
}

public static Object hookQueueSessionCreateSender(QueueSession _Obj, Queue _Queue)
				throws Throwable {
    methodEntry((Thread) null,
				163,
				"javax.jms.QueueSession", "createSender", "", _Obj, true);

    Object ToReturn = null;
    try {
       Class SessionClass = _Obj.getClass();
       Class[] ParmClasses = { _Queue.getClass() };
       Method createSenderMethod = SessionClass.getMethod("createSender", ParmClasses);
       Object[] ParmObjects = { _Queue };
       ToReturn = createSenderMethod.invoke(_Obj, ParmObjects);
    } catch (Throwable e) {
	   Throwable _Ex = e;
	   if ((_Ex instanceof NoSuchMethodException) && Collector.LoggingEnabledExceptions) {
	   	Collector.writeToLog("Unable to invoke createSender method for class javax.jms.QueueSession");
	   }
       exceptionThrown(_Ex, 163, null);
       if (_Ex instanceof InvocationTargetException) {
		   InvocationTargetException ITE = (InvocationTargetException) _Ex;
		   if (ITE.getTargetException() != null) _Ex = ITE.getTargetException();
       }
       throw _Ex;
    }

    try {
        // The returned sender reaches the exit step only after a successful create; on failure the
        // exception was already rethrown above.
        processJmsSessionCreateSenderExit(_Obj, _Queue, ToReturn, Collector.getCollector().findStackForThisThread());
    } catch (Throwable e) {
    	handleHookException(e);
    }

    return ToReturn;
}

	public static void processServletRequestGetSessionExit(Object _Request, Object _Session, InstrumentedStack _Stack) {
		// Session bookkeeping runs only when foundMethodtypeMatching, called with 0 and
		// GETSESSION_METHODTYPE_INT_ARRAY, returns null; otherwise only the methodExit at the end
		// runs.
		if (_Stack.foundMethodtypeMatching(0, GETSESSION_METHODTYPE_INT_ARRAY) == null) {
			// A null session, such as getSession(false) returns when no session exists, records
			// nothing.
			if (_Session != null) {
				Collector TheCollector = Collector.getCollector();
				RememberedHttpSession TheRememberedSession = null;
				String sessionID = null;
				try {
					// getId is called by reflection, so the session is handled only as a plain
					// Object.
					Method getIDMethod = _Session.getClass().getMethod("getId", emptyClassArray);
					if (getIDMethod != null) {
						sessionID = (String) getIDMethod.invoke(_Session, emptyObjectArray);
						// The id is the key into httpSessionMap; a hit means this session was
						// remembered earlier.
						TheRememberedSession = (RememberedHttpSession) TheCollector.httpSessionMap.get(sessionID);
					}
				} catch (Exception ex) {handleHookException(ex);}
				// An id not yet in httpSessionMap leads to defineNewSession, an id mapped to a
				// real entry calls accessed(), and an id mapped to DummyRememberedHttpSession does
				// nothing.
				if (TheRememberedSession == null) {
					TheCollector.defineNewSession(_Stack, _Session, sessionID);
				} else {
					// The dummy entry is recognised by identity, not equals, and is never marked
					// as accessed.
					if (TheRememberedSession != Collector.DummyRememberedHttpSession) {
						TheRememberedSession.accessed();
					}
				}
			}
		}
		// Exit is recorded on every path, including a null session or skipped bookkeeping, using
		// the stack passed in rather than a fresh lookup.
		methodExit(_Session, 0, "", "", _Stack, false);
	}

	public static boolean ejbHomeMethodEntry(Thread _TheThread, int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, String _InterfaceName) {
		// Delegates to the six-argument methodEntry; the interface name is not passed on, and the
		// result is true exactly when an entry was created.
		InstrumentedMethodEntry IEntry = methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj);
		return (IEntry != null);
	}

	public static boolean remoteEJBMethodEntry(Thread _TheThread, int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, String _InterfaceName, Object[] _Arguments) {
		InstrumentedMethodEntry IMEntry = null;
		try {
			Collector TheCollector = Collector.getCollector();
			// The stack is looked up for the thread passed in, and that stack is handed to the
			// Collector with the entry.
			InstrumentedStack CurrentStack = TheCollector.findStackForThisThread(_TheThread);
			// Calls the Collector directly rather than the local methodEntry, so the call's
			// arguments can be passed along with the entry.
			IMEntry = TheCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, CurrentStack, "", false, null, false, _Arguments);
			// Arguments are tracked only when an entry was made, object tracking is enabled and an
			// argument array was given; a null array skips tracking.
			if ((IMEntry != null) && TheCollector.ObjectTrackingIsEnabled) {
				if (_Arguments != null) IMEntry.trackObjects(_Arguments);
			}
		} catch (Throwable e) {
			handleHookException(e);
		}
		return (IMEntry != null);
	}

	public static boolean ejbLocalHomeMethodEntry(Thread _TheThread, int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, String _InterfaceName) {
		// Works like ejbHomeMethodEntry: the interface name is not passed on, and true means an
		// entry was created.
		InstrumentedMethodEntry IEntry = methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj);
		return (IEntry != null);
	}

}
