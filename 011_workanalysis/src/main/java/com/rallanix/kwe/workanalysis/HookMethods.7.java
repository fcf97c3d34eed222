/*
 * Hook callbacks for JMS session, publisher, subscriber and message-listener calls, plus one JNDI
 * constructor exit. Each public entry hook opens an entry through methodEntry with a readable
 * argument string and stores the topic or message as that entry's Token2. Each public exit hook
 * gets the current thread's InstrumentedStack from the Collector singleton, reads the token pair
 * saved for the call and passes it to a private process method. The create exits resolve
 * destination and manager names and remember them against the created object; later receive,
 * publish and close exits look those names up, and the close exits forget them. Every exit ends in
 * methodExit with a numeric type and two names, and any Throwable in a public hook goes to
 * handleHookException.
 */
package com.rallanix.kwe.workanalysis;
import java.lang.reflect.Method;
import javax.jms.Topic;

/**
 * Holds only static hooks; being abstract, it cannot itself be instantiated.
 */
public abstract class HookMethods {

  /**
   * Exit hook for receiver creation: reads the current token and the second token from the
   * thread's stack and passes them, with the returned object, to
   * processJmsSessionCreateReceiverExit.
   */
  public static void jmsSessionCreateReceiverExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJmsSessionCreateReceiverExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /**
   * session and queue are the current token pair from the stack, and _Obj is the created sender.
   * The names start at the LC_UNKNOWN and DEFAULT_QUEUE_MANAGER texts and are replaced only when
   * queue implements javax.jms.Queue.
   */
  private static void processJmsSessionCreateSenderExit(Object session,
                                                        Object queue, Object _Obj,
                                                        InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();

    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().
                           append("Entering HookMethods.processJmsSessionCreateSenderExit(OOOI). Session: ").append((session != null) ? Collector.getStringForObject(session) : Texts.getString("LC_NULL")).
                           append(" Queue: ").append((queue != null) ? Collector.getStringForObject(queue) : Texts.getString("LC_NULL")).
                           append(" Object: ").append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL")).toString());
    }
    String QueueName = Texts.getString("LC_UNKNOWN");
    String QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");

    boolean isQueue = Collector.implementsInterface(queue.getClass(),
                                            "javax.jms.Queue");

    if (isQueue) {
      // The manager name is resolved first because resolveDestinationName takes it as input.
      QueueManagerName = resolveDestinationManagerName(session, queue, QueueManagerName, JMSQueueStat.JMSType.QUEUE);
      QueueName = resolveDestinationName(queue, QueueManagerName, QueueName, JMSQueueStat.JMSType.QUEUE);
      // Mapping the sender to its names lets later hooks find them through findRememberedObject,
      // as the publish and close exits do for topics. With no sender object nothing is remembered,
      // but the exit is still recorded.
      if (_Obj != null) {
        theCollector.rememberThis(_Obj,
                             new RememberedJMSQueue(QueueManagerName, QueueName));
      }
    }

    // Recorded whether or not the destination was a queue; in the non-queue case the default names
    // are passed.
    methodExit(_Obj, 26,
               QueueManagerName, QueueName, _Stack, false);
  }

  /**
   * Exit hook for sender creation: the current token and second token are passed on as the session
   * and the queue.
   */
  public static void jmsSessionCreateSenderExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJmsSessionCreateSenderExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /**
   * Records the exit with type 0 and empty names through the four-argument methodExit, without
   * reading tokens or remembering the created topic.
   */
  public static void jmsSessionCreateTopicExit(Object _Obj) {
    methodExit(_Obj, 0, "", "");
  }

  /**
   * Entry hook for subscriber creation: builds the argument string from the topic's name, opens an
   * entry through methodEntry and saves _Topic as its Token2. The exit hook later reads that value
   * back through getCurrentToken2 as the topic. Returns whether methodEntry produced an entry; a
   * Throwable before that point makes it return false.
   */
  public static boolean jmsSessionCreateSubscriberEntry(Thread _TheThread,
      int _MethodType, String _ClassName, String _MethodName, String _Parms,
      Object _Obj, Topic _Topic) {
    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.jmsSessionCreateSubscriberEntry(TISSSO). ClassName: ").append(_ClassName).append(" MethodName: ").append(_MethodName).toString());
    }
    InstrumentedMethodEntry IEntry = null;

    try {
      // Stays the LC_NULL text when the topic is null or its name cannot be read.
      String ArgumentString = Texts.getString("LC_NULL");

      if (_Topic != null) {
        try {
          Class TopicClass = _Topic.getClass();
          // getTopicName is looked up on the runtime class and invoked reflectively with no
          // arguments; the null is taken as an empty parameter-type list.
          Method GetTopicNameMethod = TopicClass.getMethod("getTopicName", null);

          ArgumentString = (String)GetTopicNameMethod.invoke(_Topic);

        } catch (Exception _Ex) {
          // A failure to read the name is only logged; the entry is still recorded with the
          // LC_NULL text.
          if (Collector.LoggingEnabledExceptions) {
            Collector.writeToLog(new StringBuffer().append("Collector.jmsSessionCreateSubscriberEntry catches exception ").append(Collector.getStringForObject(_Ex)).toString());
          }
        }
      }

      IEntry = methodEntry(_TheThread, _MethodType, _ClassName,
                           _MethodName, _Parms, _Obj, ArgumentString, null);
      if (IEntry != null) {
        // Set after methodEntry so the exit hook receives the Topic object itself, not just its
        // name.
        IEntry.Token2 = _Topic;
      }
    } catch (Throwable e) {
      handleHookException(e);
    }
    return (IEntry != null);
  }

  /**
   * Exit hook for subscriber creation: the token pair is passed on as the session and the Topic
   * saved by jmsSessionCreateSubscriberEntry.
   */
  public static void jmsSessionCreateSubscriberExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJmsSessionCreateSubscriberExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /**
   * Same steps as jmsSessionCreateSubscriberEntry, for publisher creation. The Topic saved as
   * Token2 becomes the topic argument of processJmsSessionCreatePublisherExit.
   */
  public static boolean jmsSessionCreatePublisherEntry(Thread _TheThread,
      int _MethodType, String _ClassName, String _MethodName, String _Parms,
      Object _Obj, Topic _Topic) {
    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.jmsSessionCreatePublisherEntry(TISSSO). ClassName: ").append(_ClassName).append(" MethodName: ").append(_MethodName).toString());
    }

    InstrumentedMethodEntry IEntry = null;

    try {

      String ArgumentString = Texts.getString("LC_NULL");

      if (_Topic != null) {
        try {
          Class TopicClass = _Topic.getClass();
          Method GetTopicNameMethod = TopicClass.getMethod("getTopicName", null);

          ArgumentString = (String)GetTopicNameMethod.invoke(_Topic);

        } catch (Exception _Ex) {
          if (Collector.LoggingEnabledExceptions) {
            Collector.writeToLog(new StringBuffer().append("Collector.jmsSessionCreatePublisherEntry catches exception ").append(Collector.getStringForObject(_Ex)).toString());
          }
        }
      }

      IEntry = methodEntry(_TheThread, _MethodType, _ClassName,
                           _MethodName, _Parms, _Obj, ArgumentString, null);
      if (IEntry != null) {
        IEntry.Token2 = _Topic;
      }
    } catch (Throwable e) {
      handleHookException(e);
    }
    return (IEntry != null);
  }

  /**
   * Exit hook for publisher creation: the token pair becomes the session and topic, and _Obj is
   * the created publisher that gets remembered.
   */
  public static void jmsSessionCreatePublisherExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJmsSessionCreatePublisherExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /**
   * Receive exit: only the first token is passed on, to be looked up as a remembered object,
   * together with the received object.
   */
  public static void jmsSubscriberReceiveExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJmsSubscriberReceiveExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /**
   * Close exit for a subscriber: the current token is the object whose remembered names are looked
   * up and then forgotten.
   */
  public static void jmsSubscriberCloseExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJmsSubscriberCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /**
   * Publish exit: the current token is looked up as the publisher whose names were remembered at
   * creation.
   */
  public static void jmsPublisherPublishExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJmsPublisherPublishExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /**
   * Entry hook for onMessage: the message description is built only when ShowMethodArguments is
   * set, otherwise the argument string stays empty. The message is kept as Token2 so
   * jmsMessageListenerOnMessageExit can read it back.
   */
  public static boolean jmsMessageListenerOnMessageEntry(Thread _TheThread,
      int _MethodType, String _ClassName, String _MethodName, String _Parms,
      Object _Obj, Object _Message) {

    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.jmsMessageListenerOnMessageEntry(TISSSOO). ClassName: ").append(_ClassName).append(" Method: ").append(_MethodName).toString());
    }

    Collector TheCollector = Collector.getCollector();
    // The stack is looked up for the given thread before methodEntry; the returned stack is not
    // kept.
    TheCollector.findStackForThisThread(_TheThread);
    InstrumentedMethodEntry IEntry = null;
    String argumentString = "";

    if (TheCollector.ShowMethodArguments) {
      argumentString = makeJMSMessageArgumentString(_Message);
    }

    try {
      IEntry = HookMethods.methodEntry(_TheThread, _MethodType, _ClassName,
                                       _MethodName, _Parms, _Obj, argumentString,
                                       null);
      if (IEntry != null) {
        IEntry.Token2 = _Message;
      }

    } catch (Throwable ex) {
      // Unlike the other entry hooks, this one logs the exception before handing it to
      // handleHookException.
      if (Collector.LoggingEnabledExceptions) {
        Collector.writeToLog(new StringBuffer().append(
            "HookMethods.jmsMessageListenerOnMessageEntry catches exception ").
                             append(Collector.getStringForObject(ex)).
                             toString());
      }
      handleHookException(ex);
    }
    return (IEntry != null);
  }

  /**
   * Describes a JMS message as its destination type and name plus its message ID, all read
   * reflectively. Example: a Queue destination named ORDERS with message ID M1 gives the SC_QUEUE
   * text followed by ": ORDERS Message ID: M1". A null message, a non-Message object or any
   * Throwable along the way leaves the LC_NULL text.
   */
  public static String makeJMSMessageArgumentString(Object _Message) {

    String argumentString = Texts.getString("LC_NULL");
    String destinationName = Texts.getString("LC_UNKNOWN");
    String destinationType = Texts.getString("LC_UNKNOWN");

    if (_Message != null) {
      try {
        Class messageClass;

        messageClass = _Message.getClass();
        messageClass.getName();

        if (Collector.implementsInterface(messageClass, "javax.jms.Message")) {
          Method messageMethod;

          messageMethod = messageClass.getMethod("getJMSMessageID", null);
          String messageID = (String)messageMethod.invoke(_Message, null);

          messageMethod = messageClass.getMethod("getJMSDestination", null);
          Object dest = messageMethod.invoke(_Message, null);

          // A null destination throws here and ends in the catch below, so the result stays the
          // LC_NULL text.
          Class destClass = dest.getClass();
          destClass.getName();

          // Queue is tested before Topic, so a destination implementing both is reported as a
          // queue.
          if (Collector.implementsInterface(destClass, "javax.jms.Queue")) {
            Method queueMethod = destClass.getMethod("getQueueName", null);

            destinationName = (String)queueMethod.invoke(dest, null);
            destinationType = Texts.getString("SC_QUEUE");
          } else {
            if (Collector.implementsInterface(destClass, "javax.jms.Topic")) {
              Method topicMethod = destClass.getMethod("getTopicName", null);

              destinationName = (String)topicMethod.invoke(dest, null);
              destinationType = Texts.getString("SC_TOPIC");
            } else {
              // Neither branch matched: both LC_UNKNOWN texts are kept, but the message ID is
              // still appended below.
              if (Collector.LoggingEnabled) {
                Collector.writeToLog(new StringBuffer().append("JMS Message Destination [").append(Collector.getStringForObject(dest)).append("] is neither a Queue nor Topic").toString());
              }
            }
          }
          argumentString = new StringBuffer().
              append(destinationType).append(": ").append(destinationName).
              append(" Message ID: ").append(messageID).toString();

        } else {
          _Message = null;
        }

      } catch (Throwable _Ex) {
        if (Collector.LoggingEnabledExceptions) {
          Collector.writeToLog(new StringBuffer().append("HookMethods.processJMSMessage catches exception ").append(Collector.getStringForObject(_Ex)).toString());
        }
      }

    }

    return argumentString;
  }

  /**
   * Exit hook for onMessage: the current token is passed on as the listener, and the second token
   * as the message saved by jmsMessageListenerOnMessageEntry.
   */
  public static void jmsMessageListenerOnMessageExit(Object _Obj) {
    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.jmsMessageListenerOnMessageExit(O). Arg: ").append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL")).toString());
    }
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      Object listener = theCollector.getCurrentToken(CurrentStack);
      Object message = theCollector.getCurrentToken2(CurrentStack);
      processJmsMessageListenerOnMessageExit(listener, message, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /**
   * Exit hook for publisher close: the current token is passed on as the publisher whose
   * remembered names are looked up and dropped.
   */
  public static void jmsPublisherCloseExit(Object _Obj) {
    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.jmsPublisherCloseExit(O). Arg: ").append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL")).toString());
    }

    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
      processJmsPublisherCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /**
   * Works like the sender exit, but for topics. The names start at LC_UNKNOWN and
   * DEFAULT_TOPIC_MANAGER and are resolved only when topic implements javax.jms.Topic. The
   * publisher is remembered with the TOPIC type so the publish and close exits can find its names.
   * Unlike the subscriber variant, it has no duplicateMethodTypeOnStack check.
   */
  private static void processJmsSessionCreatePublisherExit(Object session,
                                                           Object topic,
                                                           Object _Obj,
                                                           InstrumentedStack
                                                           _Stack) {
    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.processJmsSessionCreatePublisherExit(OOOI). Session: ").append((session != null) ? Collector.getStringForObject(session) : Texts.getString("LC_NULL")).append(" Topic: ").append((topic != null) ? Collector.getStringForObject(topic) : Texts.getString("LC_NULL")).append(" Object: ").append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL")).toString());
    }

    Collector theCollector = Collector.getCollector();
    String TopicName = Texts.getString("LC_UNKNOWN");
    String TopicManagerName = Texts.getString("DEFAULT_TOPIC_MANAGER");

    boolean isTopic = Collector.implementsInterface(topic.getClass(),
                                            "javax.jms.Topic");

    if (isTopic) {
      TopicManagerName = resolveDestinationManagerName(session, topic, TopicManagerName, JMSQueueStat.JMSType.TOPIC);
      TopicName = resolveDestinationName(topic, TopicManagerName, TopicName, JMSQueueStat.JMSType.TOPIC);
      if (_Obj != null) {
        theCollector.rememberThis(_Obj,
                             new RememberedJMSQueue(TopicManagerName, TopicName, JMSQueueStat.JMSType.TOPIC));
      }
    }

    // Type 71 is recorded even when the argument was not a topic, in that case with the default
    // names.
    methodExit(_Obj, 71,
               TopicManagerName, TopicName, _Stack, false);
  }

  /**
   * Same resolution and remembering as the publisher variant, with type 70, but guarded by
   * duplicateMethodTypeOnStack(1).
   */
  private static void processJmsSessionCreateSubscriberExit(Object session,
      Object topic, Object _Obj, InstrumentedStack _Stack) {
    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.processJmsSessionCreateSubscriberExit(OOOI). Session: ").append((session != null) ? Collector.getStringForObject(session) : Texts.getString("LC_NULL")).
                           append(" Topic: ").append((topic != null) ? Collector.getStringForObject(topic) : Texts.getString("LC_NULL")).
                           append(" Object: ").append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL")).toString());
    }
    // When duplicateMethodTypeOnStack(1) is true, nothing is resolved or remembered, and the call
    // closes with a null object, type 0 and empty names.
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      String TopicName = Texts.getString("LC_UNKNOWN");
      String TopicManagerName = Texts.getString("DEFAULT_TOPIC_MANAGER");

      boolean isTopic = Collector.implementsInterface(topic.getClass(),
                                              "javax.jms.Topic");

      if (isTopic) {
        TopicManagerName = resolveDestinationManagerName(session, topic, TopicManagerName, JMSQueueStat.JMSType.TOPIC);
        TopicName =resolveDestinationName(topic, TopicManagerName, TopicName, JMSQueueStat.JMSType.TOPIC);
        if (_Obj != null) {
          theCollector.rememberThis(_Obj,
                               new RememberedJMSQueue(TopicManagerName,
              TopicName, JMSQueueStat.JMSType.TOPIC));
        }
      }

      HookMethods.methodExit(_Obj,
                             70,
                             TopicManagerName, TopicName, _Stack, false);

    } else {
      HookMethods.methodExit(null, 0, "", "",
                             _Stack, false);
    }
  }

  /**
   * Records a receive with type 28 under the names remembered for the receiver, then reports it
   * through jmsTopicRequestCompleted. A receiver that was never remembered reports the default
   * names.
   */
  private static void processJmsSubscriberReceiveExit(Object receiver,
      Object _Obj, InstrumentedStack _Stack) {

    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.processJmsSubscriberReceiveExit(OOI). Receiver: ").append((receiver != null) ? Collector.getStringForObject(receiver) : Texts.getString("LC_NULL")).
                           append(" Object: ").append((_Obj != null) ? Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL")).toString());
    }
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      String TopicName = Texts.getString("LC_UNKNOWN");
      String TopicManagerName = Texts.getString("DEFAULT_TOPIC_MANAGER");
      if (receiver != null) {
        // The remembered value is cast to RememberedJMSQueue, the type the create exits store.
        RememberedJMSQueue Topic = (RememberedJMSQueue) theCollector.
            findRememberedObject(receiver);
        if (Topic != null) {
          TopicName = Topic.getTopicName();
          TopicManagerName = Topic.getTopicManagerName();
        }
      }
      InstrumentedMethodEntry IMEntry = HookMethods.methodExit(_Obj,
          28, TopicManagerName,
          TopicName, _Stack, false);
      // The entry returned by methodExit supplies TimeActive. Receive reports with first argument
      // 1 and publish with 2.
      theCollector.jmsTopicRequestCompleted(1, TopicManagerName, TopicName,
                                       IMEntry.TimeActive,
                                       1);
    } else {
      HookMethods.methodExit(null, 0, "", "",
                             _Stack, false);
    }
  }

  /**
   * Records a publish with type 72 under the names remembered for the publisher, and reports a
   * completed topic request unless an enclosing call of the same method is still open.
   */
  private static void processJmsPublisherPublishExit(Object publisher,
      InstrumentedStack _Stack) {

    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.processJmsPublisherPublishExit(OI). Publisher: ").append((publisher != null) ? Collector.getStringForObject(publisher) : Texts.getString("LC_NULL")).toString());
    }

    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();

      String TopicName = Texts.getString("LC_UNKNOWN");
      String TopicManagerName = Texts.getString("DEFAULT_TOPIC_MANAGER");
      if (publisher != null) {
        RememberedJMSQueue Topic = (RememberedJMSQueue) theCollector.
            findRememberedObject(publisher);
        if (Topic != null) {
          TopicName = Topic.getTopicName();
          TopicManagerName = Topic.getTopicManagerName();
        }
      }
      // Passes null as the object, unlike receive, which passes the received object.
      InstrumentedMethodEntry IMEntry = HookMethods.methodExit(null,
          72, TopicManagerName,
          TopicName, _Stack, false);
      // Once this exit is recorded, the entry then on top of the stack is compared with the one
      // just closed. If both name the same class and method, completion is not reported here, so a
      // publish nested in the same method is counted once.
      InstrumentedMethodEntry PriorEntry = _Stack.getTopEntry();
      boolean IndicateSendComplete = true;
      if (PriorEntry != null) {
        // == compares String references, so only identical String instances count as the same
        // name.
        if (PriorEntry.ClassName == IMEntry.ClassName &&
            PriorEntry.MethodName == IMEntry.MethodName) {
          IndicateSendComplete = false;
        }
      }

      if (IndicateSendComplete) {
        theCollector.jmsTopicRequestCompleted(2, TopicManagerName, TopicName,
                                         IMEntry.TimeActive,
                                         1);
      }
    } else {
      HookMethods.methodExit(null, 0, "", "",
                             _Stack, false);
    }
  }

  /**
   * Records the exit with type 73, passing the listener's and message's class names in the two
   * name slots; a null listener or message gives an empty string. When
   * duplicateMethodTypeOnStack(1) is true, it records the neutral type 0 exit instead.
   */
  private static void processJmsMessageListenerOnMessageExit(Object listener,
      Object message,
      InstrumentedStack _Stack) {

    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.processJmsPublisherPublishExit(OOI). Listener: ").append((listener != null) ? Collector.getStringForObject(listener) : Texts.getString("LC_NULL")).
                           append(" Message: ").append((message != null) ? Collector.getStringForObject(message) : Texts.getString("LC_NULL")).toString());
    }

    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector.getCollector();
      String listenerName = "";
      String messageName = "";

      if (listener != null) {
        listenerName = listener.getClass().getName();
      }
      if (message != null) {
        messageName = message.getClass().getName();
      }

      HookMethods.methodExit(null,
                             73,
                             listenerName, messageName, _Stack, false);
    } else {
      HookMethods.methodExit(null, 0, "", "",
                             _Stack, false);
    }
  }

  /**
   * Looks up the names remembered for the publisher, then forgets it so the Collector no longer
   * holds the mapping. The exit is recorded with type 30 and the names found, or the defaults.
   */
  private static void processJmsPublisherCloseExit(Object publisher,
                                                   InstrumentedStack _Stack) {
    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.processJmsPublisherCloseExit(OS). Publisher: ").append((publisher != null) ? Collector.getStringForObject(publisher) : Texts.getString("LC_NULL")).toString());
    }

    Collector theCollector = Collector.getCollector();

    String TopicName = Texts.getString("LC_UNKNOWN");
    String TopicManagerName = Texts.getString("DEFAULT_TOPIC_MANAGER");
    if (publisher != null) {
      RememberedJMSQueue Topic = (RememberedJMSQueue) theCollector.
          findRememberedObject(publisher);
      if (Topic != null) {
        TopicName = Topic.getTopicName();
        TopicManagerName = Topic.getTopicManagerName();
      }
      // Forgotten even when no names were found; a null publisher skips both the lookup and the
      // forget.
      theCollector.forgetThis(publisher);
    }
    HookMethods.methodExit(null, 30,
                           TopicManagerName, TopicName, _Stack, false);
  }

  /**
   * Same steps as processJmsPublisherCloseExit, also recorded with type 30, so subscriber and
   * publisher closes share one type.
   */
  private static void processJmsSubscriberCloseExit(Object subscriber,
      InstrumentedStack _Stack) {
    if (Collector.LoggingEnabled) {
      Collector.writeToLog(new StringBuffer().append("Entering HookMethods.processJmsSubscriberCloseExit(OS). Subscriber: ").append((subscriber != null) ? Collector.getStringForObject(subscriber) : Texts.getString("LC_NULL")).toString());
    }

    Collector theCollector = Collector.getCollector();

    String TopicName = Texts.getString("LC_UNKNOWN");
    String TopicManagerName = Texts.getString("DEFAULT_TOPIC_MANAGER");
    if (subscriber != null) {
      RememberedJMSQueue Topic = (RememberedJMSQueue) theCollector.
          findRememberedObject(subscriber);
      if (Topic != null) {
        TopicName = Topic.getTopicName();
        TopicManagerName = Topic.getTopicManagerName();
      }
      theCollector.forgetThis(subscriber);
    }
    HookMethods.methodExit(null, 30,
                           TopicManagerName, TopicName, _Stack, false);
  }

  /**
   * Records the JNDI InitialContext constructor exit with type 20 and empty names through the
   * four-argument methodExit, without reading any tokens.
   */
  public static void jndiInitialContextConstructorExit(Object _Obj) {
    methodExit(_Obj, 20, "", "");
  }

}
