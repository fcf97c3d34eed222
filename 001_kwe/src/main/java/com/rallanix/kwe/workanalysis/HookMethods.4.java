package com.rallanix.kwe.workanalysis;

import java.lang.reflect.Method;
import java.util.Enumeration;
import javax.jms.Queue;

/**
 * Static hooks that instrumented code calls on entry to and exit from intercepted methods. The
 * public hooks catch every Throwable and pass it to handleHookException instead of letting it
 * leave the hook body. The JMS exits keep names along remembered objects: connection to queue
 * manager name, session to that name, and browser or enumeration to a RememberedJMSQueue.
 */
public abstract class HookMethods {

  /**
   * A shared zero-length argument array for reflective calls to no-argument methods. Having no
   * elements, it cannot be changed by a caller.
   */
  private static final Object[] emptyObjectArray = new Object[0];

  /*
   * Entry/Exit methods for javax.jms.Receiver
   */

  public static boolean jmsSessionCreateReceiverEntry(int _MethodType, String _ClassName, String _MethodName,
      String _Parms,
      Object _Obj,
      Queue _Queue) {
    InstrumentedMethodEntry IEntry = null;
    try {
      String ArgumentString = "null";
      if (_Queue != null) {
        try {
          Class QueueClass = _Queue.getClass();
          // Passing null as the parameter-type array requests the no-argument method. Any failure
          // leaves ArgumentString as the four-character text "null", not a null reference, so
          // methodEntry always gets a string.
          Method GetQueueNameMethod = QueueClass.getMethod("getQueueName", null);
          ArgumentString = (String)GetQueueNameMethod.invoke(_Queue);
        } catch (Exception _Ex) {
          if (Collector.LoggingEnabledExceptions)
            Collector
                .writeToLog(
                    new StringBuffer().append("Collector.jmsSessionCreateReceiverEntry catches exception ")
                        .append(Collector.getStringForObject(_Ex)).toString());
        }
      }
      // An entry is created even when the queue name could not be read. Only a Throwable outside
      // the inner catch skips it.
      IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
      // Keeps the Queue object itself on the entry, beside its name, only when methodEntry
      // produced an entry. The result tells the caller whether an entry was recorded.
      if (IEntry != null) {
        IEntry.setToken2(_Queue);
      }
    } catch (Throwable e) {
      handleHookException(e);
    }
    return IEntry != null;
  }

  /*
   * Entry/Exit methods for javax.jms.Sender
   */
  public static boolean jmsSessionCreateSenderEntry(int _MethodType, String _ClassName, String _MethodName,
      String _Parms,
      Object _Obj,
      Queue _Queue) {
    InstrumentedMethodEntry IEntry = null;
    try {
      String ArgumentString = "null";
      if (_Queue != null) {
        try {
          Class QueueClass = _Queue.getClass();
          Method GetQueueNameMethod = QueueClass.getMethod("getQueueName", null);
          ArgumentString = (String) GetQueueNameMethod.invoke(_Queue);
        } catch (Exception _Ex) {
          if (Collector.LoggingEnabledExceptions)
            Collector.writeToLog(
                new StringBuffer().append("Collector.jmsSessionCreateSenderEntry catches exception ")
                    .append(Collector.getStringForObject(_Ex)).toString());
        }
      }
      IEntry = methodEntry(_MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString);
      if (IEntry != null) {
        IEntry.setToken2(_Queue);
      }
    } catch (Throwable e) {
      handleHookException(e);
    }
    return IEntry != null;
  }

  /*
   * Entry/Exit methods for javax.ejb.EntityBean
   */

  public static void entityEJBActivateExit(Object _Obj) {
    methodExit(_Obj, 2, null, "");
  }

  public static void entityEJBCreateExit(Object _Obj) {
    methodExit(_Obj, 7, null, "");
  }

  public static void entityEJBLoadExit(Object _Obj) {
    methodExit(_Obj, 4, null, "");
  }

  public static void entityEJBMethodExit(Object _Obj) {
    methodExit(_Obj, 8, null, null);
  }

  public static void entityEJBPassivateExit(Object _Obj) {
    methodExit(_Obj, 3, null, "");
  }

  public static void entityEJBRemoveExit(Object _Obj) {
    try {
      Collector TheCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();
      // The current token is read from the stack before methodExit is given that same stack. The
      // two-argument forgetThis here uses false, while the other exits use the one-argument form.
      Object Bean = TheCollector.getCurrentToken(CurrentStack);
      TheCollector.forgetThis(Bean, false);
      methodExit(_Obj, 6, null, "", CurrentStack, false);
    } catch (Throwable e) {
      handleHookException(e);
    }

  }

  public static void entityEJBStoreExit(Object _Obj) {
    methodExit(_Obj, 5, null, "");
  }

  public static void exceptionThrown(Throwable _Ex, int _InstrumentType, String ImplementedInterface) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack ThisStack = theCollector.findStackForThisThread();
      // If the thread's stack has no top entry, the next line throws, and the outer catch handles
      // it. In that case no exit hook runs.
      InstrumentedMethodEntry IEntry = ThisStack.getTopEntry();
      // The top entry is marked as ending by exception before the exit hook below closes it.
      IEntry.setExceptionCaught();
      if (Collector.LoggingEnabledExceptions) {
        if (_Ex != null) {
          Collector.writeToLog(new StringBuffer().append("Exception ")
              .append(Collector.getStringForObject(_Ex))
              .append(" caught and rethrown in ").append(IEntry.getClassName()).append(" ")
              .append(IEntry.getMethodName()).toString());
          // The stack trace and the whole stack are written to the collector's log only when
          // exception logging is on.
          _Ex.printStackTrace(theCollector.getLogger().getPrintWriter());
          Collector.writeToLog(ThisStack.toString());
        } else {
          Collector.writeToLog(new StringBuffer().append("exceptionThrown called with null exception in ")
              .append(IEntry.getClassName())
              .append(" ").append(IEntry.getMethodName()).toString());
        }
      }

      // This closes the entry through the exit hook of the same instrument type, with a null
      // result object, so a method that ends by throwing is recorded like a normal return. Types
      // 50 and 51 share one hook, as do 220 to 223. Any type not listed falls to the generic exit,
      // which is the only path that passes true as the last methodExit argument.
      switch (_InstrumentType) {
        case 1: {
          userMethodExit(null);
          break;
        }
        case 10: {
          entityEJBActivateExit(null);
          break;
        }
        case 11: {
          entityEJBCreateExit(null);
          break;
        }
        case 12: {
          entityEJBPassivateExit(null);
          break;
        }
        case 13: {
          entityEJBLoadExit(null);
          break;
        }
        case 14: {
          entityEJBStoreExit(null);
          break;
        }
        case 15: {
          entityEJBRemoveExit(null);
          break;
        }
        case 16: {
          entityEJBMethodExit(null);
          break;
        }
        case 19: {
          setEJBContextExit(null);
          break;
        }
        case 20: {
          sessionEJBCreateExit(null);
          break;
        }
        case 21: {
          sessionEJBRemoveExit(null);
          break;
        }
        case 22: {
          sessionEJBActivateExit(null);
          break;
        }
        case 23: {
          sessionEJBPassivateExit(null);
          break;
        }
        case 24: {
          sessionEJBMethodExit(null);
          break;
        }
        case 30: {
          homeEJBCreateExit(null, ImplementedInterface);
          break;
        }
        case 31: {
          homeEJBFindExit(null, ImplementedInterface);
          break;
        }
        case 32: {
          homeEJBRemoveExit(null, ImplementedInterface);
          break;
        }
        case 33: {
          homeEJBMethodExit(null, ImplementedInterface);
          break;
        }
        case 40: {
          remoteEJBMethodExit(null, ImplementedInterface);
          break;
        }
        case 50: {
          servletDoGetExit(null);
          break;
        }
        case 51: {
          servletDoGetExit(null);
          break;
        }
        case 60: {
          sqlCallableExecuteQueryExit(null);
          break;
        }
        case 61: {
          sqlCallableExecuteUpdateExit(null);
          break;
        }
        case 70: {
          sqlPreparedExecuteQueryExit(null);
          break;
        }
        case 71: {
          sqlPreparedExecuteUpdateExit(null);
          break;
        }
        case 75: {
          sqlStatementExecuteQueryExit(null);
          break;
        }
        case 76: {
          sqlStatementExecuteUpdateExit(null);
          break;
        }
        case 77: {
          sqlStatementExecuteExit(null);
          break;
        }
        case 78: {
          sqlStatementGetResultSetExit(null);
          break;
        }

        case 79: {
          sqlStatementAddBatchExit(null);
          break;
        }

        case 80: {
          sqlStatementClearBatchExit(null);
          break;
        }

        case 81: {
          sqlConnectionPrepareExit(null);
          break;
        }

        case 82: {
          sqlConnectionCallExit(null);
          break;
        }
        case 83: {
          sqlConnectionCreateExit(null);
          break;
        }
        case 84: {
          sqlConnectionCloseExit(null);
          break;
        }
        case 90: {
          sqlDatasourceGetConnectionExit(null);
          break;
        }
        case 100: {
          sqlPooledConnectionGetConnectionExit(null);
          break;
        }
        case 110: {
          sqlResultSetMethodExit(null);
          break;
        }
        case 111: {
          sqlResultSetUpdateRowExit(null);
          break;
        }
        case 120: {
          sqlConnectionPoolDataSourceGetPoolExit(null);
          break;
        }
        case 121: {
          ibmJdbcConnGetJdbcConnectionExit(null);
          break;
        }
        case 122: {
          ibmConnMgrGetIBMConnectionExit(null);
          break;
        }
        case 130: {
          jndiInitialContextLookupExit(null);
          break;
        }
        case 131: {
          jndiInitialContextConstructorExit(null);
          break;
        }
        case 140: {
          jmsConnectionFactoryCreateExit(null);
          break;
        }
        case 150: {
          jmsConnectionStartExit(null);
          break;
        }
        case 151: {
          jmsConnectionCreateSessionExit(null);
          break;
        }
        case 160: {
          jmsSessionCreateQueueExit(null);
          break;
        }
        case 161: {
          jmsSessionCreateBrowserExit(null);
          break;
        }
        case 162: {
          jmsSessionCreateReceiverExit(null);
          break;
        }
        case 163: {
          jmsSessionCreateSenderExit(null);
          break;
        }
        case 170: {
          jmsBrowserGetEnumerationExit(null);
          break;
        }
        case 171: {
          jmsBrowserCloseExit(null);
          break;
        }
        case 180: {
          jmsEnumerationHasMoreExit(null);
          break;
        }
        case 181: {
          jmsEnumerationNextExit(null);
          break;
        }
        case 190: {
          jmsReceiverReceiveExit(null);
          break;
        }
        case 191: {
          jmsReceiverCloseExit(null);
          break;
        }
        case 200: {
          jmsSenderSendExit(null);
          break;
        }
        case 201: {
          jmsSenderCloseExit(null);
          break;
        }
        case 210: {
          servletRequestGetSessionExit(null);
          break;
        }
        case 220: {
          sessionSetAttributeExit(null);
          break;
        }
        case 221: {
          sessionSetAttributeExit(null);
          break;
        }
        case 222: {
          sessionSetAttributeExit(null);
          break;
        }
        case 223: {
          sessionSetAttributeExit(null);
          break;
        }
        case 224: {
          sessionInvalidateExit(null);
          break;
        }
        case 240: {
          socketGetInputStreamExit(null);
          break;
        }
        case 241: {
          socketGetOutputStreamExit(null);
          break;
        }
        case 242: {
          socketReadExit(null);
          break;
        }
        case 243: {
          socketWriteExit(null);
          break;
        }
        case 250: {
          jtaTranCommitExit(null);
          break;
        }
        case 251: {
          jtaTranRollbackExit(null);
          break;
        }
        case 252: {
          jtaTranRegisterExit(null);
          break;
        }
        case 260: {
          jtaTranmgrBeginExit(null);
          break;
        }
        case 261: {
          jtaTranmgrCommitExit(null);
          break;
        }
        case 263: {
          jtaTranmgrResumeExit(null);
          break;
        }
        case 264: {
          jtaTranmgrRollbackExit(null);
          break;
        }
        case 270: {
          jtaUsertranBeginExit(null);
          break;
        }
        case 271: {
          jtaUsertranCommitExit(null);
          break;
        }
        case 272: {
          jtaUsertranRollbackExit(null);
          break;
        }

        case 281: {
          indirectCallExit();
          break;
        }

        case 320: {
          ctgOpenExit(null);
          break;
        }
        case 321: {
          ctgFlowExit(null);
          break;
        }

        case 330: {
          jcaConnectionFactoryGetConnectionExit(null);
          break;
        }

        case 331: {
          jcaConnectionGetLocalTransactionExit(null);
          break;
        }

        case 332: {
          jcaConnectionCloseExit(null);
          break;
        }

        case 333: {
          jcaInteractionExecuteExit(null);
          break;
        }

        case 334: {
          jcaLocalTransactionBeginExit(null);
          break;
        }

        case 335: {
          jcaLocalTransactionCommitExit(null);
          break;
        }

        case 336: {
          jcaLocalTransactionRollbackExit(null);
          break;
        }

        case 340: {
          jcaManagedConnectionFactoryCreateConnectionExit(null);
          break;
        }

        case 341: {
          jcaManagedConnectionGetXAResourceExit(null);
          break;
        }

        case 342: {
          jcaManagedConnectionGetLocalTransactionExit(null);
          break;
        }

        case 343: {
          jcaManagedConnectionCleanupExit(null);
          break;
        }

        case 344: {
          jcaManagedConnectionDestroyExit(null);
          break;
        }

        case 345: {
          jcaSpiLocalTransactionBeginExit(null);
          break;
        }

        case 346: {
          jcaSpiLocalTransactionCommitExit(null);
          break;
        }

        case 347: {
          jcaSpiLocalTransactionRollbackExit(null);
          break;
        }

        default: {
          methodExit(null, 0, "", "", ThisStack, true);
        }
      }
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  /*
   * Exit methods for javax.ejb.EJBHome
   */

  public static void homeEJBCreateExit(Object _Obj, String _ImplementedInterface) {
    methodExit(_Obj, 9, _ImplementedInterface, "");
  }

  public static void homeEJBFindExit(Object _Obj, String _ImplementedInterface) {
    methodExit(_Obj, 10, _ImplementedInterface, "");
  }

  public static void homeEJBMethodExit(Object _Obj, String _ImplementedInterface) {
    methodExit(_Obj, 1, _ImplementedInterface, null);
  }

  public static void homeEJBRemoveExit(Object _Obj, String _ImplementedInterface) {
    methodExit(_Obj, 11, _ImplementedInterface, "");
  }

  private static void processJmsBrowserCloseExit(Object browser, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();

    String QueueName = "unknown";
    String QueueManagerName = "Default_Queue_Manager";

    if (browser != null) {
      RememberedJMSQueue RememberedQueue = (RememberedJMSQueue) theCollector.findRememberedObject(browser);
      if (RememberedQueue != null) {
        QueueName = RememberedQueue.getQueueName();
        QueueManagerName = RememberedQueue.getQueueManagerName();
        // The browser is forgotten only when a record for it was found. With no record, the exit
        // still reports the default names.
        theCollector.forgetThis(browser);
      }
    }

    methodExit(null, 30, QueueManagerName, QueueName, _Stack, false);
  }

  /*
   * Exit methods for javax.jms.QueueBrowser
   */

  public static void jmsBrowserCloseExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsBrowserCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsBrowserGetEnumerationExit(Object browser, Object _Obj, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();
    String QueueName = "unknown";
    String QueueManagerName = "Default_Queue_Manager";

    if (browser != null) {
      RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(browser);
      if (Queue != null) {
        // Without a remembered record, the defaults "unknown" and "Default_Queue_Manager" are
        // reported and also passed on to the enumeration.
        QueueName = Queue.getQueueName();
        QueueManagerName = Queue.getQueueManagerName();
      }
      if (_Obj != null) {
        // This copies the browser's queue identity onto the returned enumeration, so the
        // hasMoreElements and nextElement exits can look it up by the enumeration. It is stored
        // even when the browser had no record, in which case it holds the defaults "unknown" and
        // "Default_Queue_Manager".
        theCollector.rememberThis(_Obj,
          new RememberedJMSQueue(QueueManagerName, QueueName));
      }
    }

    InstrumentedMethodEntry IMEntry =
      methodExit(_Obj, 27, QueueManagerName, QueueName, _Stack, false);
    // methodExit may return null, and then this dereference throws inside the public wrapper's
    // try. A caller that is not wrapped would see that exception.
    theCollector
      .jmsRequestCompleted(3, QueueManagerName, QueueName, IMEntry.getTimeActive(), 0);
  }

  /*
   * Exit methods for javax.jms.QueueBrowser
   */

  public static void jmsBrowserGetEnumerationExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsBrowserGetEnumerationExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsConnectionCreateSessionExit(Object Connection, Object _Obj, InstrumentedStack _Stack) {

    // When the stack already holds a duplicate of method type 1, the exit is still closed, but
    // generically (type 0, empty names), and the session is not remembered. Without that else
    // branch the entry would stay open on the stack.
    if (!_Stack.duplicateMethodTypeOnStack(1)) {
      Collector theCollector = Collector.getCollector();
      String QueueManagerName = "Default_Queue_Manager";

      if (Connection != null) {
        // The cast assumes the connection was remembered with a String, as the factory create exit
        // does. A different remembered type throws ClassCastException, which the public wrapper's
        // catch handles.
        QueueManagerName = (String)theCollector.findRememberedObject(Connection);
        if (Collector.LoggingEnabled && (QueueManagerName != null)) {
          Collector.writeToLog(
            new StringBuffer().append("processJmsConnectionCreateSessionExit found queue manager name ")
              .append(QueueManagerName).toString());
        }
        if (QueueManagerName == null)
          QueueManagerName = "Default_Queue_Manager";
      }

      methodExit(_Obj, 23, QueueManagerName, "", _Stack, false);

      // The length check keeps an empty remembered name from being stored for the session. A name
      // found as null was already replaced by the default.
      if ((_Obj != null) && (QueueManagerName.length() > 0)) {
        theCollector.rememberThis(_Obj, QueueManagerName);
        if (Collector.LoggingEnabled) {
            Collector.writeToLog(new StringBuffer().
                append("processJmsConnectionCreateSessionExit remembered session ").
                append(Collector.getStringForObject(_Obj)).
                append("  queue manager name ").append(QueueManagerName).toString());
        }
      }
    } else {
      methodExit(null, 0, "", "", _Stack, false);
    }
  }

  /**
   * Exit method for javax.jms.QueueConnection. ..QueueSession create([boolean transacted, int
   * acknowledgeMode]) - no queue arguments
   */

  public static void jmsConnectionCreateSessionExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsConnectionCreateSessionExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsConnectionFactoryCreateExit(Object factory, Object _Obj, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();
    String QueueManagerName = "Default_Queue_Manager";
    if (factory != null && _Obj != null) {
        Class factoryClass = factory.getClass();
        try {
            // Passing null as the parameter-type array asks for the no-argument getQueueManager.
            // The factory's own class is searched, so any factory type exposing that public method
            // works.
            Method getQueueManagerMethod = factoryClass.getMethod("getQueueManager", null);
            QueueManagerName = (String) getQueueManagerMethod.invoke(factory, emptyObjectArray);
            // A null or empty name from the factory is normalised, so later lookups never see an
            // empty queue manager name from this path.
            if (QueueManagerName == null || QueueManagerName.length() == 0) {
                QueueManagerName = "Default_Queue_Manager";
            }
        } catch (Throwable _NSMEx1) {
            if (Collector.LoggingEnabledExceptions) {
                Collector.writeToLog("Unable to obtain queue manager name due to exception " +
                        Collector.getStringForObject(_NSMEx1));
          }
        }
        // The connection is remembered even when the reflective lookup failed, so the
        // createSession and start exits find "Default_Queue_Manager" instead of nothing. Both
        // factory and connection must be non-null, or nothing is remembered.
        theCollector.rememberThis(_Obj, QueueManagerName);
        if (Collector.LoggingEnabled) {
            Collector.writeToLog("processJmsConnectionFactoryCreateExit " +
                        "remembered queueconnection " +
                        Collector.getStringForObject(_Obj) + " class " + _Obj.getClass().getName() +
                        " queue manager name " +  QueueManagerName);
        }
    }

    methodExit(_Obj, 21, QueueManagerName, "", _Stack, false);
  }

  /*
   * Exit method for javax.jms.QueueConnectionFactory method QueueConnection
   * createQueueConnection();
   */

  public static void jmsConnectionFactoryCreateExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsConnectionFactoryCreateExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsConnectionStartExit(Object Connection, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();
    String QueueManagerName = "Default_Queue_Manager";

    if (Connection != null) {
      // A connection with no remembered name, or a null token, reports "Default_Queue_Manager".
      QueueManagerName = (String)theCollector.findRememberedObject(Connection);
      if (QueueManagerName == null)
        QueueManagerName = "Default_Queue_Manager";
    }

    methodExit(null, 22, QueueManagerName, "", _Stack, false);

  }

  /*
   * Exit method for javax.jms.QueueConnection method void start()
   */

  public static void jmsConnectionStartExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsConnectionStartExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsEnumerationHasMoreExit(Enumeration enumeration, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();

    String QueueName = "unknown";
    String QueueManagerName = "Default_Queue_Manager";

    if (enumeration != null) {
      // The enumeration is looked up as a RememberedJMSQueue, as stored by the getEnumeration
      // exit. The record is not forgotten here, so it stays for later calls on the same
      // enumeration.
      RememberedJMSQueue RememberedBrowser = (RememberedJMSQueue) theCollector.findRememberedObject(enumeration);
      if (RememberedBrowser != null) {
        QueueName = RememberedBrowser.getQueueName();
        QueueManagerName = RememberedBrowser.getQueueManagerName();
      }
    }

    InstrumentedMethodEntry IMEntry =
      methodExit(null, 27, QueueManagerName, QueueName, _Stack, false);
    theCollector
      .jmsRequestCompleted(3, QueueManagerName, QueueName, IMEntry.getTimeActive(), 0);

  }

  /*
   * Exit method for java.util.Enumeration method boolean hasMoreElements ()
   */

  public static void jmsEnumerationHasMoreExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsEnumerationHasMoreExit((Enumeration)
        theCollector.getCurrentToken(CurrentStack),
        CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsEnumerationNextExit(Enumeration enumeration, Object _Obj, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();
    String QueueName = "unknown";
    String QueueManagerName = "Default_Queue_Manager";

    if (enumeration != null) {
      RememberedJMSQueue RememberedBrowser = (RememberedJMSQueue) theCollector.findRememberedObject(enumeration);
      if (RememberedBrowser != null) {
        QueueName = RememberedBrowser.getQueueName();
        QueueManagerName = RememberedBrowser.getQueueManagerName();
      }
    }

    InstrumentedMethodEntry IMEntry =
      methodExit(_Obj, 27, QueueManagerName, QueueName, _Stack, false);
    // This passes 1 as the last argument where the getEnumeration and hasMoreElements exits pass
    // 0, and is otherwise the same report.
    theCollector
      .jmsRequestCompleted(3, QueueManagerName, QueueName, IMEntry.getTimeActive(), 1);

  }

  /*
   * Exit method for java.util.Enumeration method next ()
   */

  public static void jmsEnumerationNextExit(Object _Obj) {
    try {
      Collector theCollector = Collector.getCollector();
      InstrumentedStack CurrentStack = theCollector.findStackForThisThread();

      processJmsEnumerationNextExit((Enumeration) theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
    } catch (Throwable e) {
      handleHookException(e);
    }
  }

  private static void processJmsReceiverCloseExit(Object receiver, InstrumentedStack _Stack) {
    Collector theCollector = Collector.getCollector();

    String QueueName = "unknown";
    String QueueManagerName = "Default_Queue_Manager";

    if (receiver != null) {
      RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(receiver);
      if (Queue != null) {
        QueueName = Queue.getQueueName();
        QueueManagerName = Queue.getQueueManagerName();
      }
      // The receiver is forgotten whenever it is non-null, whether or not a record was found.
      theCollector.forgetThis(receiver);
    }

    methodExit(null, 30, QueueManagerName, QueueName, _Stack, false);
  }

}
