/*
 * Records destination details and timing when JMS connection, session, browser, receiver and
 * sender calls return. Each public exit hook gets the collector and the calling thread's
 * instrumented stack, reads the objects captured at entry as tokens, and passes them to a private
 * process method; any Throwable goes to handleHookException. The manager name travels through the
 * collector's remembered-object map. A factory exit stores it for the new connection, a session
 * exit copies it from the connection to the session, and browser and receiver exits store a
 * RememberedJMSQueue. Receive, send, enumeration and close exits read that entry back for their
 * object, so these lookups only succeed if the earlier exits ran for the same objects; close exits
 * remove the entry.
 */
package com.rallanix.kwe.workanalysis;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * Holds only static members; each public hook does its own collector and stack lookup, so hooks
 * share no state of their own beyond what the collector stores.
 */
public abstract class HookMethods
{
	// cache this to avoid constant creation
	private static final Object[] emptyObjectArray = new Object[0];

	/**
	 * Connection is the entry token and _Obj the returned session. The method looks up the manager
	 * name remembered for the connection and stores it again keyed by the session, so later
	 * lookups by session find the same name.
	 */
	private static void processJmsConnectionCreateSessionExit(Object Connection, Object _Obj, InstrumentedStack _Stack)
	{
		// skip if this method type is already on the stack
		if (! _Stack.duplicateMethodTypeOnStack(1))
		{
			Collector theCollector = Collector.getCollector();
			if (Collector.LoggingEnabled)
				Collector.writeToLog(new StringBuffer().append( "Entering HookMethods.processJmsConnectionCreateSessionExit(OOS). Connection: ")
					.append((Connection != null) ? Collector.getStringForObject(Connection) : Texts.getString("LC_NULL") )
					.append(" Object: ")
					.append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL") )
					.toString());

			String qmName;
			String queueType;
			// A connection implementing javax.jms.TopicConnection gets the topic defaults and any
			// other connection gets the queue defaults; the kind only picks the fallback name and
			// the word used in log lines.
			if (Collector.implementsInterface( Connection.getClass(), "javax.jms.TopicConnection"))
			{
				qmName = Texts.getString("DEFAULT_TOPIC_MANAGER");
				queueType = Texts.getString("LC_TOPIC");
			}
			else
			{
				qmName = Texts.getString("DEFAULT_QUEUE_MANAGER");
				queueType = Texts.getString("LC_QUEUE");
			}

			String QueueManagerName = qmName;
			if (Connection != null)
			{
				// the manager name was remembered when the connection was created
				QueueManagerName = (String) theCollector.findRememberedObject(Connection);
				if (Collector.LoggingEnabled && QueueManagerName != null)
					Collector.writeToLog(new StringBuffer().append( "processJmsConnectionCreateSessionExit found ")
						.append(queueType)
						.append(" manager name ")
						.append(QueueManagerName)
						.toString());
				// A connection with no remembered entry falls back to the default chosen above, so
				// the exit record always carries a name.
				if (QueueManagerName == null)
					QueueManagerName = qmName;
			}

			// The manager name is the only destination detail here, so the queue name is passed
			// empty.
			methodExit(_Obj, 23, QueueManagerName, "", _Stack, false);

			// The session is remembered only when one was returned and the name is non-empty, so
			// an empty name is never stored for later lookups.
			if (_Obj != null && QueueManagerName.length() > 0)
			{
				theCollector.rememberThis(_Obj, QueueManagerName);
				if (Collector.LoggingEnabled)
					Collector.writeToLog(new StringBuffer().append( "processJmsConnectionCreateSessionExit remembered session ")
						.append(Collector.getStringForObject(_Obj))
						.append("  ")
						.append(queueType)
						.append("manager name ")
						.append(QueueManagerName)
						.toString());
			}
		}
		else methodExit(null, 0, "", "", _Stack, false);
	}

	/*  Exit hook for Connection.createSession.  */
	public static void jmsConnectionCreateSessionExit(Object _Obj)
	{
		// Any Throwable, including a ClassCastException from a token of the wrong type, is handed
		// to handleHookException instead of escaping from the hook into the instrumented call.
		try
		{
			Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The first token taken from the thread's stack is passed on as the connection on
			// which createSession ran.
			processJmsConnectionCreateSessionExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Works out a manager name for a new connection and remembers it keyed by that connection;
	 * processJmsConnectionCreateSessionExit and processJmsConnectionStartExit later look up this
	 * entry.
	 */
	private static void processJmsConnectionFactoryCreateExit(Object factory, Object _Obj, InstrumentedStack _Stack)
	{
		Collector theCollector = Collector.getCollector();
		if (Collector.LoggingEnabled)
			Collector.writeToLog(new StringBuffer().append( "Entering HookMethods.processJmsConnectionFactoryCreateExit(OOI). Factory: ")
				.append((factory != null) ? Collector.getStringForObject(factory) : Texts.getString("LC_NULL") )
				.append(" Object: ")
				.append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL") )
				.toString());

		String qmName = Texts.getString("DEFAULT_QUEUE_MANAGER");
		String queueType = Texts.getString("LC_QUEUE");
		// This starts as the queue default, and the type checks below change only qmName.
		// QueueManagerName therefore takes a type-specific default only after a reflective call
		// returns null or empty. If both reflective lookups fail, it keeps the queue default even
		// for a topic or generic factory.
		String QueueManagerName = qmName;

		// With a null factory or connection, nothing is remembered, but the exit below is still
		// recorded with the queue default.
		if (factory != null && _Obj != null)
		{
			Class factoryClass = factory.getClass();
			// Queue factories are tested first, so a class implementing both interfaces counts as
			// a queue factory.
			if (Collector.implementsInterface( factoryClass, "javax.jms.QueueConnectionFactory"))
			{
				qmName = Texts.getString("DEFAULT_QUEUE_MANAGER");
				queueType = Texts.getString("LC_QUEUE");
			}
			else if (Collector.implementsInterface( factoryClass, "javax.jms.TopicConnectionFactory"))
			{
				qmName = Texts.getString("DEFAULT_TOPIC_MANAGER");
				queueType = Texts.getString("LC_TOPIC");
			}
			else
			{
				// A factory of neither kind gets fixed literal names instead of Texts lookups.
				qmName = "GENERIC_CONNECTION_FACTORY";
				queueType = "DEFAULT_DESTINATION";
			}

			// the manager name comes from getQueueManager(), or from getBusName() where the factory has no getQueueManager()
			try
			{
				// A null parameter-type array is taken as no parameters, so this finds a public
				// no-argument getQueueManager on the factory class or its supertypes.
				Method getQueueManagerMethod = factoryClass.getMethod("getQueueManager", null);
				QueueManagerName = (String) getQueueManagerMethod.invoke(factory, emptyObjectArray);
				// Example: a topic factory whose getQueueManager returns "" ends with the topic
				// default from qmName.
				if (QueueManagerName == null || QueueManagerName.length() == 0)
					QueueManagerName = qmName;
			}
			catch (NoSuchMethodException nsmex)
			{
				// Only a missing getQueueManager leads to the getBusName attempt. An exception
				// thrown while invoking it, or a non-String result failing the cast, goes to the
				// outer Throwable catch and leaves the queue default.
				try
				{
					Method getQueueManagerMethod = factoryClass.getMethod("getBusName", null);
					QueueManagerName = (String) getQueueManagerMethod.invoke(factory, emptyObjectArray);
					if (QueueManagerName == null || QueueManagerName.length() == 0)
						QueueManagerName = qmName;
				}
				catch (NoSuchMethodException nsmex2)
				{
					// When neither method exists, the failure is only logged; the connection is
					// still remembered below with the queue default.
					if (Collector.LoggingEnabledExceptions)
						Collector.writeToLog(new StringBuffer().append( "Unable to obtain ")
							.append(queueType)
							.append(" manager name due to exception ")
							.append(Collector.getStringForObject(nsmex))
							.toString());
				}
				catch (Throwable th)
				{
					if (Collector.LoggingEnabledExceptions)
						Collector.writeToLog(new StringBuffer().append( "Unable to obtain ")
							.append(queueType)
							.append(" manager name due to exception ")
							.append(Collector.getStringForObject(th))
							.toString());
				}
			}
			catch (Throwable _NSMEx1)
			{
				if (Collector.LoggingEnabledExceptions)
					Collector.writeToLog(new StringBuffer().append( "Unable to obtain ")
						.append(queueType)
						.append(" manager name due to exception ")
						.append(Collector.getStringForObject(_NSMEx1))
						.toString());
			}

			// The connection is remembered whatever the reflection outcome, so every non-null
			// connection from a non-null factory gets an entry.
			theCollector.rememberThis(_Obj, QueueManagerName);
			if (Collector.LoggingEnabled)
				Collector.writeToLog(new StringBuffer().append( "processJmsConnectionFactoryCreateExit remembered ")
					.append(queueType)
					.append("connection ")
					.append(Collector.getStringForObject(_Obj))
					.append(" class ")
					.append(_Obj.getClass().getName())
					.append(" ")
					.append(queueType)
					.append(" manager name ")
					.append(QueueManagerName)
					.toString());
		}

		// The exit is recorded on every path, including a null factory or connection.
		methodExit(_Obj, 21, QueueManagerName, "", _Stack, false);
	}

	/*  Exit hook for ConnectionFactory.createConnection.  */
	public static void jmsConnectionFactoryCreateExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsConnectionFactoryCreateExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Starting a connection stores nothing new; it only reads the connection's remembered manager
	 * name for the exit record.
	 */
	private static void processJmsConnectionStartExit(Object Connection, InstrumentedStack _Stack)
	{
		Collector theCollector = Collector.getCollector();
		if (Collector.LoggingEnabled)
			Collector.writeToLog(new StringBuffer().append( "Entering HookMethods.processJmsConnectionStartExit(OI). Connection: ")
				.append((Connection != null) ? Collector.getStringForObject(Connection) : Texts.getString("LC_NULL") )
				.toString());

		String qmName;
		// Topic connections fall back to the topic default and all others to the queue default
		// when no name was remembered.
		if (Collector.implementsInterface( Connection.getClass(), "javax.jms.TopicConnection"))
			qmName = Texts.getString("DEFAULT_TOPIC_MANAGER");
		else qmName = Texts.getString("DEFAULT_QUEUE_MANAGER");

		String QueueManagerName = qmName;
		if (Connection != null)
		{
			QueueManagerName = (String) theCollector.findRememberedObject(Connection);
			if (QueueManagerName == null)
				QueueManagerName = qmName;
		}
		// No object is passed because start returns nothing.
		methodExit(null, 22, QueueManagerName, "", _Stack, false);
	}

	/*  Exit hook for Connection.start.  */
	public static void jmsConnectionStartExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsConnectionStartExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * The enumeration token is looked up for a RememberedJMSQueue; with no entry, the exit reports
	 * LC_UNKNOWN and the queue default.
	 */
	private static void processJmsEnumerationHasMoreExit(Enumeration enumeration, InstrumentedStack _Stack)
	{
		Collector theCollector = Collector.getCollector();
		if (Collector.LoggingEnabled)
			Collector.writeToLog(new StringBuffer().append( "Entering HookMethods.processJmsEnumerationHasMoreExit(OI). Enumeration: ")
				.append((enumeration != null) ? Collector.getStringForObject(enumeration) : Texts.getString("LC_NULL") )
				.toString());

		String QueueName = Texts.getString("LC_UNKNOWN");
		String QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");

		if (enumeration != null)
		{
			// The cast requires that anything remembered for this enumeration is a
			// RememberedJMSQueue; any other type throws a ClassCastException into the hook's
			// catch.
			RememberedJMSQueue RememberedBrowser = (RememberedJMSQueue) theCollector.findRememberedObject(enumeration);
			if (RememberedBrowser != null)
			{
				QueueName = RememberedBrowser.getQueueName();
				QueueManagerName = RememberedBrowser.getQueueManagerName();
			}
		}

		// methodExit returns the closed entry, and its TimeActive is passed on to
		// jmsRequestCompleted.
		InstrumentedMethodEntry IMEntry = methodExit(null, 27, QueueManagerName, QueueName, _Stack, false);
		// Request kind 3 is shared with the nextElement exit; here the last argument is 0, whereas
		// nextElement passes 1.
		theCollector.jmsRequestCompleted(3, QueueManagerName,
				QueueName,
				IMEntry.TimeActive,
				0);
	}

	/*  Exit hook for Enumeration.hasMoreElements on a queue browser enumeration.  */
	public static void jmsEnumerationHasMoreExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The token is cast to Enumeration; a token of another type throws into the catch
			// below.
			processJmsEnumerationHasMoreExit((Enumeration) theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Uses the same lookup as the hasMoreElements exit, but passes the returned element to
	 * methodExit and 1 as the last argument to jmsRequestCompleted.
	 */
	private static void processJmsEnumerationNextExit(Enumeration enumeration, Object _Obj, InstrumentedStack _Stack)
	{
		Collector theCollector = Collector.getCollector();
		if (Collector.LoggingEnabled)
			Collector.writeToLog(new StringBuffer().append( "Entering HookMethods.processJmsEnumerationNextExit(OOI). Enumeration: ")
				.append((enumeration != null) ? Collector.getStringForObject(enumeration) : Texts.getString("LC_NULL") )
				.append(" Object: ")
				.append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL") )
				.toString());

		String QueueName = Texts.getString("LC_UNKNOWN");
		String QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");

		if (enumeration != null)
		{
			RememberedJMSQueue RememberedBrowser = (RememberedJMSQueue) theCollector.findRememberedObject(enumeration);
			if (RememberedBrowser != null)
			{
				QueueName = RememberedBrowser.getQueueName();
				QueueManagerName = RememberedBrowser.getQueueManagerName();
			}
		}

		InstrumentedMethodEntry IMEntry = methodExit(_Obj, 27, QueueManagerName, QueueName, _Stack, false);
		theCollector.jmsRequestCompleted(3, QueueManagerName,
				QueueName,
				IMEntry.TimeActive,
				1);
	}

	/*  Exit hook for Enumeration.nextElement on a queue browser enumeration.  */
	public static void jmsEnumerationNextExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsEnumerationNextExit((Enumeration) theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Reads the receiver's remembered queue for the exit record, then removes the receiver's entry
	 * from the collector.
	 */
	private static void processJmsReceiverCloseExit(Object receiver, InstrumentedStack _Stack)
	{
		Collector theCollector = Collector.getCollector();
		if (Collector.LoggingEnabled)
			Collector.writeToLog(new StringBuffer().append( "Entering HookMethods.processJmsReceiverCloseExit(OI). Receiver: ")
				.append((receiver != null) ? Collector.getStringForObject(receiver) : Texts.getString("LC_NULL") )
				.toString());

		String QueueName = Texts.getString("LC_UNKNOWN");
		String QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");

		if (receiver != null)
		{
			RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(receiver);
			if (Queue != null)
			{
				QueueName = Queue.getQueueName();
				QueueManagerName = Queue.getQueueManagerName();
			}
			// Forgetting must follow the read; in the other order the exit would always report
			// LC_UNKNOWN and the default manager. It runs even when no entry was found.
			theCollector.forgetThis(receiver);
		}
		// Receiver and sender close exits share type 30 and pass no object.
		methodExit(null,
				30,
				QueueManagerName,
				QueueName, _Stack, false);
	}

	/*  Exit hook for receiver close.  */
	public static void jmsReceiverCloseExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsReceiverCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Records one request of kind 1 against the receiver's remembered queue, passing the received
	 * message as the exit object and 1 as the last argument.
	 */
	private static void processJmsReceiverReceiveExit(Object receiver, Object _Obj, InstrumentedStack _Stack)
	{
		// skip if this method type is already on the stack, so a receive is not counted twice
		if ( ! _Stack.duplicateMethodTypeOnStack(1))
		{
			Collector theCollector = Collector.getCollector();
			if (Collector.LoggingEnabled)
				Collector.writeToLog(new StringBuffer().append( "Entering HookMethods.processJmsReceiverReceiveExit(OOI). Receiver: ")
					.append((receiver != null) ? Collector.getStringForObject(receiver) : Texts.getString("LC_NULL") )
					.append(" Object: ")
					.append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL") )
					.toString());
			String QueueName = Texts.getString("LC_UNKNOWN");
			String QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");

			if (receiver != null)
			{
				RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(receiver);
				if (Queue != null)
				{
					QueueName = Queue.getQueueName();
					QueueManagerName = Queue.getQueueManagerName();
				}
			}

			// The entry returned here supplies TimeActive for the completed-request call below.
			InstrumentedMethodEntry IMEntry = methodExit(_Obj,
					28,
					QueueManagerName,
					QueueName, _Stack, false);

			theCollector.jmsRequestCompleted(1, QueueManagerName,
					QueueName,
					IMEntry.TimeActive,
					1);
		}
		else methodExit(null, 0, "", "", _Stack, false);
	}

	/*  Exit hook for receiver receive.  */
	public static void jmsReceiverReceiveExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The first token is the receiver on which receive ran; _Obj is what receive returned.
			processJmsReceiverReceiveExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Same pattern as the receiver close: read the sender's remembered queue first, then forget
	 * the sender.
	 */
	private static void processJmsSenderCloseExit(Object sender, InstrumentedStack _Stack)
	{
		Collector theCollector = Collector.getCollector();
		if (Collector.LoggingEnabled)
			Collector.writeToLog(new StringBuffer().append( "Entering HookMethods.processJmsSenderCloseExit(OI). Sender: ")
				.append((sender != null) ? Collector.getStringForObject(sender) : Texts.getString("LC_NULL") )
				.toString());

		String QueueName = Texts.getString("LC_UNKNOWN");
		String QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");

		if (sender != null)
		{
			RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(sender);
			if (Queue != null)
			{
				QueueName = Queue.getQueueName();
				QueueManagerName = Queue.getQueueManagerName();
			}
			// Placed after the read so that the exit still carries the sender's queue and manager
			// names.
			theCollector.forgetThis(sender);
		}
		methodExit(null,
				30,
				QueueManagerName,
				QueueName, _Stack, false);
	}

	/*  Exit hook for sender close.  */
	public static void jmsSenderCloseExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSenderCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Records one request of kind 2 against the sender's remembered queue, unless the stack check
	 * below suppresses it.
	 */
	private static void processJmsSenderSendExit(Object sender, InstrumentedStack _Stack)
	{
		// skip if this method type is already on the stack, so a send is not counted twice
		if (! _Stack.duplicateMethodTypeOnStack(1))
		{
			Collector theCollector = Collector.getCollector();
			if (Collector.LoggingEnabled)
				Collector.writeToLog(new StringBuffer().append( "Entering HookMethods.processJmsSenderSendExit(OI). Sender: ")
					.append((sender != null) ? Collector.getStringForObject(sender) : Texts.getString("LC_NULL") )
					.toString());

			String QueueName = Texts.getString("LC_UNKNOWN");
			String QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");

			if (sender != null)
			{
				RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(sender);
				if (Queue != null)
				{
					QueueName = Queue.getQueueName();
					QueueManagerName = Queue.getQueueManagerName();
				}
			}

			// No object is passed because send returns nothing.
			InstrumentedMethodEntry IMEntry = methodExit(null,
					29,
					QueueManagerName,
					QueueName, _Stack, false);

			// count the send only if the entry now on top of the stack is not the same method
			InstrumentedMethodEntry PriorEntry = _Stack.getTopEntry();
			// Starts true, so a send is counted when no entry is left on the stack after this
			// exit.
			boolean IndicateSendComplete = true;
			if (PriorEntry != null)
			{
				// Counting is skipped only when both the class name and the method name of the new
				// top entry match the entry just closed.
				if ( (PriorEntry.ClassName == IMEntry.ClassName) && (PriorEntry.MethodName == IMEntry.MethodName) )
					IndicateSendComplete = false;
				else IndicateSendComplete = true;
			}

			if (IndicateSendComplete)
				theCollector.jmsRequestCompleted(2,
						QueueManagerName,
						QueueName, IMEntry.TimeActive,
						1);
		}
		else methodExit(null, 0, "", "", _Stack, false);
	}

	/*  Exit hook for sender send.  */
	public static void jmsSenderSendExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJmsSenderSendExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
	}

	private static void processJmsSessionCreateBrowserExit(Object session, Object queue, Object _Obj, InstrumentedStack _Stack)
	{
		// skip adding a new item if this method type is already on the stack
		if (! _Stack.duplicateMethodTypeOnStack(1))
		{
			Collector theCollector = Collector.getCollector();
			if (Collector.LoggingEnabled)
				Collector.writeToLog(new StringBuffer().append( "Entering HookMethods.processJmsSessionCreateBrowserExit(OOOI). Session: ")
					.append((session != null) ? Collector.getStringForObject(session) : Texts.getString("LC_NULL") )
					.append(" Queue: ")
					.append((queue != null) ? Collector.getStringForObject(queue) : Texts.getString("LC_NULL") )
					.append(" Object: ")
					.append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL") )
					.toString());
			String QueueName = Texts.getString("LC_UNKNOWN");
			String QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");
			// Calls getClass on the destination token, so a null destination throws into the
			// hook's catch before any exit is recorded.
			boolean isQueue = Collector.implementsInterface( queue.getClass(), "javax.jms.Queue");
			// Only javax.jms.Queue destinations are resolved and remembered; any other destination
			// keeps LC_UNKNOWN and the queue default, and the browser gets no entry.
			if (isQueue)
			{
				// The manager name is resolved first because resolveDestinationName takes it as an
				// argument.
				QueueManagerName = resolveDestinationManagerName(session, queue, QueueManagerName, JMSQueueStat.JMSType.QUEUE);
				QueueName = resolveDestinationName(queue, QueueManagerName, QueueName, JMSQueueStat.JMSType.QUEUE);

				// The browser is stored as a RememberedJMSQueue, the entry type that the
				// enumeration, receive, send and close exits cast their lookups to.
				if (_Obj != null)
					theCollector.rememberThis(_Obj, new RememberedJMSQueue(QueueManagerName, QueueName));
			}

			methodExit(_Obj, 24, QueueManagerName, QueueName, _Stack, false);
		}
		else methodExit(null, 0, "", "", _Stack, false);
	}

	/** Exit hook for Session.createBrowser. */
	public static void jmsSessionCreateBrowserExit(Object _Obj) {
		try
		{
			Collector theCollector = Collector.getCollector();
		    InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// Two tokens are read from the stack: the first is passed as the session and the
			// second as the queue destination.
			processJmsSessionCreateBrowserExit(theCollector.getCurrentToken(CurrentStack),
												theCollector.getCurrentToken2(CurrentStack),
												_Obj, CurrentStack);
		}
		catch(Throwable e)
		{
			handleHookException(e);
		}
	}

	/** Exit hook for Session.createQueue. */
	public static void jmsSessionCreateQueueExit(Object _Obj) {
		// Uses the four-argument methodExit overload with type 0 and empty names. Unlike the other
		// hooks, it does not look up the stack here and has no try/catch, so any Throwable from
		// methodExit reaches the caller.
		methodExit(_Obj, 0, "", "");
	}

	/**
	 * Mirrors the browser exit for receivers: it resolves the queue's manager and name and
	 * remembers the receiver, so the receive and close exits can report that queue.
	 */
	private static void processJmsSessionCreateReceiverExit(Object session, Object queue, Object _Obj, InstrumentedStack _Stack)
	{
		// skip adding a new item if this method type is already on the stack
		if (! _Stack.duplicateMethodTypeOnStack(1))
		{
			Collector theCollector = Collector.getCollector();
			if (Collector.LoggingEnabled)
				Collector.writeToLog(new StringBuffer().append( "Entering HookMethods.processJmsSessionCreateReceiverExit(OOOI). Session: ")
					.append((session != null) ? Collector.getStringForObject(session) : Texts.getString("LC_NULL") )
					.append(" Queue: ")
					.append((queue != null) ? Collector.getStringForObject(queue) : Texts.getString("LC_NULL") )
					.append(" Object: ")
					.append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL") )
					.toString());
			String QueueName = Texts.getString("LC_UNKNOWN");
			String QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");

			// As in the browser exit, a null destination token throws here, and only
			// javax.jms.Queue destinations are resolved.
			boolean isQueue = Collector.implementsInterface( queue.getClass(), "javax.jms.Queue");

			if (isQueue)
			{
				QueueManagerName = resolveDestinationManagerName(session, queue, QueueManagerName, JMSQueueStat.JMSType.QUEUE);
				QueueName = resolveDestinationName(queue, QueueManagerName, QueueName, JMSQueueStat.JMSType.QUEUE);
				// Without this entry, the receiver's later receive and close exits would report
				// LC_UNKNOWN and the queue default.
				if (_Obj != null)
					theCollector.rememberThis(_Obj, new RememberedJMSQueue(QueueManagerName, QueueName));
			}

			// The exit is recorded with type 25 and the resolved names whether or not the
			// destination was a queue.
			methodExit(_Obj, 25, QueueManagerName, QueueName, _Stack, false);
		}
		else methodExit(null, 0, "", "", _Stack, false);
	}


 }
