/*
 * Static hook methods that instrumented JMS and servlet code calls at method entry and exit, so
 * that timings and destination names reach the Collector. Each entry hook reads the destination
 * name by reflection, creates a stack entry through methodEntry and stores the Destination in
 * Token2. The matching exit hook reads Token and Token2 from the top of this thread's
 * InstrumentedStack and passes them to a process method. Creating a producer remembers its object
 * against a RememberedJMSQueue, and later send and receive exits look up their manager and
 * destination names from that record. Every public hook catches Throwable and passes it to
 * handleHookException.
 */
package com.rallanix.kwe.workanalysis;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.jms.Destination;

/**
 * HookMethods contains static methods that are called from
 * instrumented code.
 */
public abstract class HookMethods {

	/**
	 * Get parameters as string from a servlet request object
	 *
	 * @param _request ServletRequest to analyze
	 * @return String containing a comma-delimited list of parameter
	 *          names and values
	 */
	private static String getServletRequestParameters(Object _request) {
		// Walk through the parameter names and obtain their values
		StringBuffer ArgumentString = new StringBuffer();
		// The whole walk sits in one try, so any reflection failure, failed cast or null values
		// array (its length access throws) ends the walk.
		try {
			Class ServletRequestClass = _request.getClass();
			// getMethod is looked up on the runtime class, so any request implementation with
			// these public methods works without compiling against the servlet API.
			Method getParameterNamesMethod = ServletRequestClass.
				getMethod("getParameterNames",null);
			Method getParameterValuesMethod = ServletRequestClass.getMethod(
				"getParameterValues",
				String.class);
			Enumeration ParmNames = (Enumeration) getParameterNamesMethod.invoke(_request);
			while (ParmNames.hasMoreElements()) {
				// A comma goes before every parameter except the first. Example: a with value 1
				// and b with values x and y produce "a=1,b=(x,y)".
				if (ArgumentString.length()>0) ArgumentString.append(",");
				String NextParmName = (String) (ParmNames.nextElement());
				ArgumentString.append(NextParmName);
				ArgumentString.append("=");
				String ParmValues[] =
					(String[]) getParameterValuesMethod.invoke(_request,new Object [] { NextParmName });
				int NumValues = ParmValues.length;
				// A single value is appended bare and several values are wrapped in parentheses.
				// Zero values leave only "name=".
				if (NumValues==1) {
					ArgumentString.append(ParmValues[0]);
				}
				else if (NumValues>1) {
					ArgumentString.append("(");
					for (int i=0; i<NumValues; i++) {
						ArgumentString.append(ParmValues[i]);
						if (i<(NumValues-1)) ArgumentString.append(",");
					}
					ArgumentString.append(")");
				}
				// Next parameter
			}
		} catch (Exception _Ex) {
			// On any failure the partly built buffer is replaced entirely with the unknown text,
			// so callers never see a half-built list.
			if (Collector.LoggingEnabledExceptions) {
				Collector.writeToLog(new StringBuffer().
					append("Collector.").
					append("getServletRequestParameters").
					append(" catches exception ").
					append(Collector.getStringForObject(_Ex)).toString());
			}
			// Set request parameter portion to 'unknown'
			ArgumentString.replace(0, ArgumentString.length(),
				Texts.getString("LC_UNKNOWN"));
		}
		return ArgumentString.toString();
	} // getServletRequestParameters

	/**
	 * The manager name is chosen in this order. First comes a non-blank name remembered against
	 * the session. Next, for queues only, comes the destination's getBaseQueueManagerName. Last
	 * comes the fallback, which is DefaultDest when non-null, else a text chosen by destType. With
	 * a null session the fallback is returned and dest is never consulted.
	 */
	private static String resolveDestinationManagerName(Object session, Object dest,
			String DefaultDest, JMSQueueStat.JMSType destType) {
		String DestinationManagerName = null;
		String DestinationMissingName = null;
		String DefaultDestMgr = null;
		// isQ decides both which default text is loaded and whether the destination object is
		// tried as a backup.
		boolean isQ = destType ==JMSQueueStat.JMSType.QUEUE;
		if (isQ) {
			DefaultDestMgr = Texts.getString("DEFAULT_TOPIC_MANAGER");
		} else {
			DefaultDestMgr = Texts.getString("DEFAULT_QUEUE_MANAGER");
		}

		// assign a default manager name
		if (DefaultDest != null) {
			DestinationMissingName = DefaultDest;
		}
		else {
			DestinationMissingName = DefaultDestMgr;
		}
		// Seeding the result with the fallback means any path that finds nothing returns it
		// unchanged.
		DestinationManagerName = DestinationMissingName;

		// attempt to use session to obtain the destination
		if (session != null) {
			Collector theCollector = Collector.getCollector();
			DestinationManagerName = (String) theCollector.findRememberedObject(session);
			// A blank name counts as missing: "  " trims to length 0 and takes the backup path.
			if ((DestinationManagerName==null) ||
				(DestinationManagerName.trim().length()<=0)) {
				if (Collector.LoggingEnabled) {
					if (DestinationManagerName==null) {
						Collector.writeToLog(new StringBuffer().
							append("resolveDestinationManagerName() unable to find session: ").
							append(Collector.getStringForObject(session)).toString());
					}
					else {
						Collector.writeToLog(new StringBuffer().
							append("resolveDestinationManagerName() session is an empty string: ").
							append(Collector.getStringForObject(session)).toString());
					}
				}
				// not able to obtain a destination
				// attempt to use destination object as backup
				if ((dest!=null) && isQ) {
					try {
						if (Collector.LoggingEnabled) {
							Collector.writeToLog(new StringBuffer().
								append("resolveDestinationManagerName() attempting to use base queue manager name").
								toString());
						}
						Class destClass = dest.getClass();
						// Passing null as the parameter types looks up the no-argument method.
						Method getBaseQueueManagerNameMethod = destClass.getMethod("getBaseQueueManagerName",null);
						DestinationManagerName = (String) getBaseQueueManagerNameMethod.invoke(dest,null);
						if ((DestinationManagerName==null) ||
							(DestinationManagerName.trim().length()<=0)) {
							DestinationManagerName = DestinationMissingName;
							if (Collector.LoggingEnabled) {
								Collector.writeToLog(new StringBuffer().
									append("resolveDestinationManagerName() base queue manager name is empty. ").
									append(" Assigning default").
									toString());
							}
						}
					} catch (Exception ex) {
						// Any reflection failure, including a missing method, falls back. The
						// stack trace is written only when exception logging is on.
						DestinationManagerName = DestinationMissingName;
						if (Collector.LoggingEnabledExceptions) {
							Collector.writeToLog(new StringBuffer().
								append("resolveDestinationManagerName() ").
								append("Unable to obtain manager name due to exception ").
								append(Collector.getStringForObject(ex)).toString());
							Collector.printStackTraceToLog(ex);
						}
					}
				}
				else {
					DestinationManagerName = DestinationMissingName;
				}
			}
			else if (Collector.LoggingEnabled) {
				Collector.writeToLog(new StringBuffer().
					append("resolveDestinationManagerName() found queue manager name ").
					append(DestinationManagerName).toString());
			}
		}
		if (Collector.LoggingEnabled) {
			Collector.writeToLog(new StringBuffer().
				append("HookMethods.resolveDestinationManagerName() ").
				append("Manager Name: ").
				append(DestinationManagerName).
				append(" Session: ").
				append(Collector.getStringForObject(session)).
				append(" Destination: ").
				append(Collector.getStringForObject(dest)).toString());
		}
		return DestinationManagerName;
	} // resolveDestinationManagerName

	/**
	 * The name comes from getQueueName or getTopicName, called by reflection according to
	 * destType. A blank result or a null dest gives the fallback, which is DefaultDest or else the
	 * unknown text. A reflection failure instead builds a flagged name from DestManagerName, so
	 * the manager must be resolved first.
	 */
	private static String resolveDestinationName(Object dest, String DestManagerName,
			String DefaultDest, JMSQueueStat.JMSType destType) {
		String DestinationName = null;
		String DestinationMissingName = null;
		String UnknownDestName = Texts.getString("LC_UNKNOWN");

		// assign a default destination name
		if (DefaultDest != null) {
			DestinationMissingName = DefaultDest;
		}
		else {
			DestinationMissingName = UnknownDestName;
		}
		DestinationName = DestinationMissingName;

		// attempt to use destination object to obtain the name
		if (dest != null) {
			Collector.getCollector();
			boolean isQ = destType ==JMSQueueStat.JMSType.QUEUE;
			try {
				String getDestNameMethodName = isQ?"getQueueName":"getTopicName";
				Class destClass = dest.getClass();
				Method getDestNameMethod = destClass.getMethod(getDestNameMethodName,null);
				// A null return is caught by the blank check below and replaced with the fallback.
				DestinationName = (String) getDestNameMethod.invoke(dest,null);
				if ((DestinationName==null) ||
					(DestinationName.trim().length()<=0)) {
					DestinationName = DestinationMissingName;
					if (Collector.LoggingEnabled) {
						Collector.writeToLog(new StringBuffer().
							append("resolveDestinationName() destination name is empty. ").
							append(" Assigning default").toString());
					}
				}
			} catch (Exception ex) {
				// Example: manager "QM1" yields "QM1(" plus the flagged text plus ")", so failed
				// lookups still show which manager they belong to.
				DestinationName = new StringBuffer().
					append(DestManagerName).
					append("(").
					append(Texts.getString("FLAGGED_UNKNOWN")).
					append(")").toString();
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog(new StringBuffer().
						append("Unable to obtain destination name due to exception ").
						append(Collector.getStringForObject(ex)).toString());
					Collector.printStackTraceToLog(ex);
				}
			}
		}
		if (Collector.LoggingEnabled) {
			Collector.writeToLog(new StringBuffer().
				append("HookMethods.resolveDestinationName() ").
				append("Name: ").
				append(DestinationName).
				append(" Destination: ").
				append(Collector.getStringForObject(dest)).toString());
		}
		return DestinationName;

	} // resolveDestinationName

	/**
	 * JMSSessionCreateConsumer entry
	 *
	 * @param _TheThread  Thread on which the entry occurred
	 * @param _MethodType Class type of the instrumented method
	 * @param _ClassName  Name of the class that is the target
	 *  of this instrumented method
	 * @param _MethodName Name of the instrumented method that
	 *  was invoked
	 * @param _Parms      (Optional) parameter list for the method
	 * @param _Obj        (Optional) object within which the method
	 *  is executed
	 * @param destination The destination to receive from
	 */
	public static boolean jmsSessionCreateConsumerEntry(Thread _TheThread,
			int    _MethodType,
			String _ClassName,
			String _MethodName,
			String _Parms,
			Object _Obj,
			Destination destination) 
	{
		// The hook logs the call, derives a readable destination name as the argument string, then
		// opens an entry whose Token2 carries the destination to the exit hook.
		if (Collector.LoggingEnabled) {
			Collector.writeToLog(new StringBuffer()
					.append("Entering HookMethods.jmsSessionCreateConsumerEntry(TISSSD).")
					.append(" ClassName: ")
					.append(_ClassName)
					.append(" MethodName: ")
					.append(_MethodName)
					.toString());
		}

		InstrumentedMethodEntry IEntry = null;
		try {
			// obtain destination
			String ArgumentString = Texts.getString("LC_NULL");
			// The argument string stays the null text when destination is null or reflection
			// fails. The failure is only logged and the entry is still created.
			if (destination != null) {
				try {
					Class TopicClass = destination.getClass();
					String methodName = "getQueueName";

					// Anything that does not implement javax.jms.Topic is treated as a queue and
					// asked for getQueueName.
					if (Collector.implementsInterface(destination.getClass(), "javax.jms.Topic")) {
						methodName = "getTopicName";
					}

					Method GetTopicNameMethod = (TopicClass.getMethod(methodName, null));
					// If the getter returns null, null is passed on as the argument string.
					ArgumentString = ((String)(GetTopicNameMethod.invoke(destination)));
				} catch (Exception _Ex) {
					if (Collector.LoggingEnabledExceptions) {
						Collector.writeToLog(new StringBuffer().
							append("Collector.").
							append("jmsSessionCreateConsumerEntry").
							append(" catches exception ").
							append(Collector.getStringForObject(_Ex)).toString());
					}
				}
			}

			// create the instrumented entry
			IEntry = methodEntry(_TheThread,
				_MethodType, _ClassName, _MethodName, _Parms,
				_Obj, ArgumentString, null);
			// var IEntry now contains instrumented information
			if (IEntry != null) {
				// Token2 is how the exit hook, through getCurrentToken2, gets the destination
				// back. The exit needs it to classify topic versus queue.
				IEntry.Token2 = destination;
			}
		} catch (Throwable e) {
			handleHookException(e);
		}
		// True only when methodEntry returned an entry. Any Throwable thrown before that also
		// gives false.
		return IEntry!=null;
	} // jmsSessionCreateConsumerEntry()

	/**
	 * JMSSessionCreateConsumer exit within which completion
	 * activity is performed.
	 *
	 * @param _Obj Object for which the current client action is
	 *  destined
	 */
	public static void jmsSessionCreateConsumerExit(Object _Obj) {
		// The current token is handed on as the session and Token2 as the destination. This relies
		// on the matching entry hook having run on this thread.
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack =
				theCollector.findStackForThisThread();

			// exit current method identified by top entry on the stack
			processJmsSessionCreateConsumerExit(
					theCollector.getCurrentToken(CurrentStack),
					theCollector.getCurrentToken2(CurrentStack),
					_Obj,
					CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	} // jmsSessionCreateConsumerExit(O)

	/**
	 * JMSSessionCreateConsumer exit within which completion activity
	 * is performed.
	 *
	 * @param session JMS Session on which the Consumer was created
	 * @param destination the destination the consumer receives from
	 * @param _Obj Object for which the current client action is
	 *  destined
	 * @param _Stack Current threads instrumented
	 *  method stack
	 */
	private static void processJmsSessionCreateConsumerExit(
			Object session,
			Object destination,
			Object _Obj,
			InstrumentedStack _Stack) 
	{
		// Throw out this method exit if it is the same as the top of stack
		if (!(_Stack.duplicateMethodTypeOnStack(1))) {
			Collector.getCollector();
			if (Collector.LoggingEnabled) {
				Collector.writeToLog(new StringBuffer().
						append("Entering HookMethods.processJmsSessionCreateConsumerExit(OOOI).").
						append(" Session: ").
						append((session!=null)?Collector.getStringForObject(session):Texts.getString("LC_NULL")).
						append(" Destination: ").
						append((destination!=null)?Collector.getStringForObject(destination):Texts.getString("LC_NULL")).
						append(" Object: ").
						append((_Obj!=null)?Collector.getStringForObject(_Obj):Texts.getString("LC_NULL")).
						toString());
			}

			// The destination's interfaces, not the called method, decide the route. Topics go to
			// subscriber processing and everything else goes to receiver processing.
			if (Collector.implementsInterface(destination.getClass(), "javax.jms.Topic")) {
				processJmsSessionCreateSubscriberExit(session, destination, _Obj, _Stack);
			} else {
				processJmsSessionCreateReceiverExit(session, destination, _Obj, _Stack);
			}
		}
		else {
			// For a nested duplicate of the method type on top, methodExit is still called, but
			// with no object, zero and empty names instead of destination details.
			methodExit(null,
					0,
					"",
					"",
					_Stack,
					false);
		}
	} // processJmsSessionCreateConsumerExit(O)

	/**
	 * JMSSessionCreateProducer entry
	 *
	 * @param _TheThread  Thread on which the entry occurred
	 * @param _MethodType Class type of the instrumented method
	 * @param _ClassName  Name of the class that is the target
	 *  of this instrumented method
	 * @param _MethodName Name of the instrumented method that
	 *  was invoked
	 * @param _Parms      (Optional) parameter list for the method
	 * @param _Obj        (Optional) object within which the method
	 *  is executed
	 * @param destination the destination to send to 
	 */
	public static boolean jmsSessionCreateProducerEntry(Thread _TheThread,
			int    _MethodType,
			String _ClassName,
			String _MethodName,
			String _Parms,
			Object _Obj,
			Destination destination)
	{
		// Works like the consumer entry hook: same argument string rules and the same Token2
		// handoff to the exit hook.
		if (Collector.LoggingEnabled) {
			Collector.writeToLog(new StringBuffer().
				append("Entering HookMethods.").
				append("jmsSessionCreateProducerEntry(TISSSD).").
				append(" ClassName: ").
				append(_ClassName).
				append(" MethodName: ").
				append(_MethodName).toString());
		}

		InstrumentedMethodEntry IEntry = null;
		try {
			// obtain destination
			String ArgumentString = Texts.getString("LC_NULL");
			if (destination!=null) {
				try {
					Class destClass = destination.getClass();
					String methodName = "getQueueName";

					if (Collector.implementsInterface(destClass, "javax.jms.Topic")) {
						methodName = "getTopicName";
					}

					Method destNameMethod = (destClass.getMethod(methodName,null));
					// If reflection fails the null text is kept, and the entry below is still
					// created.
					ArgumentString = ((String)(destNameMethod.invoke(destination)));
				} catch (Exception _Ex) {
					if (Collector.LoggingEnabledExceptions) {
						Collector.writeToLog(new StringBuffer().
							append("Collector.").
							append("jmsSessionCreateProducerEntry").
							append(" catches exception ").
							append(Collector.getStringForObject(_Ex)).toString());
					}
				}
			}

			// create the instrumented entry
			IEntry = methodEntry(_TheThread,
				_MethodType, _ClassName, _MethodName, _Parms,
				_Obj, ArgumentString, null);
			// var IEntry now contains instrumented information
			if (IEntry != null) {
				// The producer exit reads this back through getCurrentToken2 as its destination.
				IEntry.Token2 = destination;
			}
		} catch (Throwable e) {
			handleHookException(e);
		}
		return IEntry!=null;
	} // jmsSessionCreateProducerEntry()

	/**
	 * JMSSessionCreateProducer exit within which completion
	 * activity is performed.
	 *
	 * @param _Obj Object for which the current client action is
	 *  destined
	 */
	public static void jmsSessionCreateProducerExit(Object _Obj) {
		// The current token becomes the session and Token2 the destination for processing.
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack;
			// Find the stack data associated with this thread
			CurrentStack = theCollector.findStackForThisThread();
			// exit current method identified by top entry on the stack
			processJmsSessionCreateProducerExit(
					theCollector.getCurrentToken(CurrentStack),
					theCollector.getCurrentToken2(CurrentStack),
					_Obj,
					CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	} // jmsSessionCreateProducerExit(O)

	/**
	 * JMSSessionCreateProducer exit within which completion
	 * activity is performed.
	 *
	 * @param session JMS Session from which the Producer
	 * was created
	 * @param destination the destination that the producer
	 * sends to.
	 * @param _Obj Object for which the current client
	 *  action is destined
	 * @param _Stack Current threads instrumented
	 *  method stack
	 */
	private static void processJmsSessionCreateProducerExit(
			Object session,
			Object destination,
			Object _Obj,
			InstrumentedStack _Stack) 
	{

		// Unlike the consumer exit, there is no duplicate check here, so every call ends in a
		// methodExit carrying the resolved names.
		if (Collector.LoggingEnabled) {
			Collector.writeToLog(new StringBuffer().
				append("Entering HookMethods.processJmsSessionCreateProducerExit(OOOI).").
				append(" Session: ").
				append((session!=null)?Collector.getStringForObject(session):Texts.getString("LC_NULL")).
				append(" Destination: ").
				append((destination!=null)?Collector.getStringForObject(destination):Texts.getString("LC_NULL")).
				append(" Object: ").
				append((_Obj!=null)?Collector.getStringForObject(_Obj):Texts.getString("LC_NULL")).
				toString());
		}
		Collector theCollector = Collector.getCollector();
		String destName = Texts.getString("LC_UNKNOWN");
		// These seeds are passed as DefaultDest to the resolvers, so they become the fallbacks
		// when neither the session nor the destination gives a name.
		String destManagerName = Texts.getString("DEFAULT_TOPIC_MANAGER");
		JMSQueueStat.JMSType destType = Collector.implementsInterface(destination.getClass(), "javax.jms.Topic")
				? JMSQueueStat.JMSType.TOPIC
				: JMSQueueStat.JMSType.QUEUE;

		// The manager is resolved first because resolveDestinationName embeds it in the flagged
		// name when reflection fails.
		destManagerName = resolveDestinationManagerName(session, destination,
			destManagerName, destType);
		String realDestName = resolveDestinationName(destination, destManagerName,
			destName, destType);

		destName = realDestName;

		// classify temporary destinations
		if (Collector.implementsInterface(destination.getClass(), "javax.jms.TemporaryQueue")) {
			destName = "Temporary Queue";
		}
		else if (Collector.implementsInterface(destination.getClass(), "javax.jms.TemporaryTopic")) {
			destName = "Temporary Topic";
		}

		if (_Obj != null) {
			// Keyed by _Obj, so a later send exit that finds its sender among remembered objects
			// gets these names and type.
			theCollector.rememberThis(_Obj,new
				RememberedJMSQueue(destManagerName, destName, destType));
		}
		// methodExit receives realDestName, so the recorded exit keeps the actual name even when
		// the remembered record holds a temporary label.
		methodExit(_Obj,
			71,
			destManagerName,
			realDestName,
			_Stack,
			false);

	} // processJmsSessionCreateProducerExit(O)

	/**
	 * jmsConsumerReceiveExit() exit within which completion
	 * activity is performed.
	 *
	 * @param _Obj Object for which the current client action is
	 *  destined
	 */
	public static void jmsConsumerReceiveExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			// Find the stack data associated with this thread
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// exit current method identified by top entry on the stack
			processJmsConsumerReceiveExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	} // jmsConsumerReceiveExit(O)

	/**
	 * jmsConsumerReceiveExit() exit within which completion
	 * activity is performed.
	 *
	 * @param receiver Receiver from which .receive() was called
	 * @param _Obj Object for which the current client action
	 *  is destined
	 * @param _Stack Current threads instrumented method stack
	 */
	private static void processJmsConsumerReceiveExit(
			Object receiver,
			Object _Obj,
			InstrumentedStack _Stack)
	{
		if (Collector.LoggingEnabled) {
			Collector.writeToLog(new StringBuffer().
				append("Entering HookMethods.processJmsConsumerReceiveExit(OOI).").
				append(" Consumer: ").
				append((receiver!=null)?Collector.getStringForObject(receiver):Texts.getString("LC_NULL")).
				append(" Object: ").
				append((_Obj!=null)?Collector.getStringForObject(_Obj):Texts.getString("LC_NULL")).
				toString());
		}
		// Throw out this method exit if it is the same as the top of stack
		if (!(_Stack.duplicateMethodTypeOnStack(1))) {
			Collector theCollector = Collector.getCollector();

			// obtain destination and queue manager name from the receiver
			String destName = Texts.getString("LC_UNKNOWN");
			// These defaults are reported as-is when there is no receiver token.
			String destManagerName = Texts.getString("DEFAULT_TOPIC_MANAGER");

			RememberedJMSQueue jmsDest = null;
			if (receiver != null) {
				// The record was stored when the consumer's creation exit ran. Its type picks the
				// topic getters or the queue getters.
				jmsDest = (RememberedJMSQueue) theCollector.findRememberedObject(receiver);
				if (jmsDest.getQueueType() == JMSQueueStat.JMSType.TOPIC) {
					destName = jmsDest.getTopicName();
					destManagerName = jmsDest.getTopicManagerName();
				} else {
					destName = jmsDest.getQueueName();
					destManagerName = jmsDest.getQueueManagerName();
				}
			}

			// indicate receipt of one message
			InstrumentedMethodEntry IMEntry =
				methodExit(_Obj,
					28,
					destManagerName,
					destName,
					_Stack,
					false);
			// The exited entry's TimeActive is reported once, to topic statistics for topic
			// records and to queue statistics otherwise, including when there is no receiver.
			if (jmsDest != null && jmsDest.getQueueType() == JMSQueueStat.JMSType.TOPIC) {
				theCollector.jmsTopicRequestCompleted(
					1,
					destManagerName,
					destName,
					IMEntry.TimeActive,
					1);
			} else {
				theCollector.jmsRequestCompleted(
					1,
					destManagerName,
					destName,
					IMEntry.TimeActive,
					1);
			}
		}
		else {
			// A duplicate nested exit passes empty values and reports no receipt.
			methodExit(null,
					0,
					"",
					"",
					_Stack,
					false);
		}

	} // processJmsConsumerReceiveExit(O)

	/**
	 * jmsProducerSendExit() exit within which completion
	 * activity is performed.
	 *
	 * @param _Obj Object for which the current client action is destined
	 */
	public static void jmsProducerSendExit(Object _Obj) {
		try {
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack;
			CurrentStack = theCollector.findStackForThisThread();
			// exit current method identified by top entry on the stack
			processJmsProducerSendExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		} catch (Throwable e) {
			handleHookException(e);
		}
	} // jmsProducerSendExit(O)

	/**
	 * jmsProducerSendExit() exit within which completion
	 * activity is performed.
	 *
	 * @param sender Producer from which send() was called
	 * @param _Stack Current threads instrumented method stack
	 */
	private static void processJmsProducerSendExit(
			Object sender,
			InstrumentedStack _Stack)
	{
		// The type defaults to queue and stays so when the sender is null or has no remembered
		// record.
		int queueType = JMSQueueStat.JMSType.QUEUE.getType();

		// Throw out this method exit if it is the same as the top of stack
		if (!(_Stack.duplicateMethodTypeOnStack(1))) {
			Collector theCollector = Collector.getCollector();
			if (Collector.LoggingEnabled) {
				Collector.writeToLog(new StringBuffer().
					append("Entering HookMethods.processJmsProducerSendExit(OI).").
					append(" Sender: ").
					append((sender!=null)?Collector.getStringForObject(sender):Texts.getString("LC_NULL")).
					toString());
			}
			String QueueName = Texts.getString("LC_UNKNOWN");
			// The manager name stays null if there is no sender token at all.
			String QueueManagerName = null;

			// obtain queue manager name from the sender
			if (sender != null) {
				RememberedJMSQueue Queue = (RememberedJMSQueue)
					theCollector.findRememberedObject(sender);
				if (Queue != null) {
					queueType = Queue.getQueueType().getType();
				}
				// The default manager text depends on the type and is kept only when no remembered
				// record exists.
				if (queueType == JMSQueueStat.JMSType.TOPIC.getType()) {
					QueueManagerName = Texts.getString("DEFAULT_TOPIC_MANAGER");
				} else {
					QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");
				}
				if (Queue != null) {
					// A remembered record overrides both names, read through the queue getters
					// whatever its type.
					QueueName = Queue.getQueueName();
					QueueManagerName = Queue.getQueueManagerName();
				}
			}

			// indicate message send
			InstrumentedMethodEntry IMEntry =
				methodExit(null,
					29,
					QueueManagerName,
					QueueName,
					_Stack,
					false);

			// check if indication of send should occur
			InstrumentedMethodEntry PriorEntry = _Stack.getTopEntry();
			// After methodExit, the top of the stack is the entry that enclosed this send.
			boolean IndicateSendComplete = true;
			// Example: a send overload in the same class that calls another send. The inner exit
			// sees the outer entry on top with the same class and method name references and skips
			// reporting, so the outer exit reports the send once.
			if ((PriorEntry!=null) &&
				(PriorEntry.ClassName==IMEntry.ClassName) &&
				(PriorEntry.MethodName==IMEntry.MethodName)) {
				// Do NOT indicate if this send is enveloped by another
				// entry for the same class and method name, so that
				// adjacent enveloping entries do NOT each report
				// a completed send.
				IndicateSendComplete = false;
			}

			// A completed send is reported with the exited entry's TimeActive, to topic or queue
			// statistics according to queueType.
			if (IndicateSendComplete) {
				// finish method entry and indicate successful completion
				if (queueType == JMSQueueStat.JMSType.TOPIC.getType()) {
					theCollector.jmsTopicRequestCompleted(
						2,
						QueueManagerName,
						QueueName,
						IMEntry.TimeActive,
						1);
				} else {
					theCollector.jmsRequestCompleted(
						2,
						QueueManagerName,
						QueueName,
						IMEntry.TimeActive,
						1);
				}
			}
		}
		else {
			// A duplicate nested exit passes empty values and reports no send.
			methodExit(null,
				0,
				"",
				"",
				_Stack,
				false);
		}
	} // processJmsProducerSendExit(O)
}
