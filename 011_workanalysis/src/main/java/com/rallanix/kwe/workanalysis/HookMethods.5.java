/*
 * Static hooks that native instrumentation code calls when monitored methods start, end or throw;
 * each hook turns the call into work on the current thread's InstrumentedStack, held by the
 * Collector from Collector.getCollector(). Exit hooks find that stack and hand off to methodExit
 * with a type code and two text labels. Some hooks also remember or forget objects in the
 * collector, so a later hook can recover data from an earlier one, such as a browser's queue names
 * from its getEnumeration call. exceptionThrown marks the top entry with the exception and then
 * routes to the exit hook for the instrument type. Every Throwable is caught inside the hooks, so
 * none reaches the monitored code.
 */
package com.rallanix.kwe.workanalysis;
import java.lang.reflect.Method;

/**
 * Declared abstract and holds only static hooks, so it is never instantiated directly; the native
 * side calls its methods by class.
 */
public abstract class HookMethods
{

   /**
    * Called by the native code at the end of the Create() method for a
    * Message-driven EJB.
    *
    * @param _Obj Reference to the bean just created
    */
   public static void messageDrivenEJBCreateExit(Object _Obj)
   {
      // Write a trace entry.
      if ( Collector.LoggingEnabled )
         Collector.writeToLog(new StringBuffer().append("Entering HookMethods.messageDrivenEJBCreateExit(O). Arg: ").append((_Obj != null) ?  Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL")).toString());

      // Passes the bean with a null first label and an empty second label. It uses the
      // four-argument methodExit, which takes no stack, whereas the remove hook passes the stack
      // it has already found.
      methodExit(_Obj, 7, null, "");
   }

   /**
    * Called by the native code at the end of a Method for a
    * Message-driven EJB.
    *
    * @param _Obj Reference to the Bean
    */
   public static void messageDrivenEJBMethodExit(Object _Obj)
   {
      // Write a trace entry.
      if ( Collector.LoggingEnabled )
         Collector.writeToLog(new StringBuffer().append("Entering HookMethods.messageDrivenEJBMethodExit(O). Arg: ").append((_Obj != null) ?  Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL")).toString());

      // The second label here is null, while the create and remove hooks pass an empty string.
      methodExit(_Obj, 8, null, null);
   }

   /**
    * Called by the native code at the end of the remove() method for a
    * message-driven EJB.
    *
    * @param _Obj Reference to to the Bean.
    */
   public static void messageDrivenEJBRemoveExit(Object _Obj)
   {
      // Write a trace entry.
      if ( Collector.LoggingEnabled )
         Collector.writeToLog(new StringBuffer().append("Entering HookMethods.messageDrivenEJBRemoveExit(O). Arg: ").append((_Obj != null) ?  Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL")).toString());

      // Any Throwable raised below goes to handleHookException, so a failure in the bookkeeping
      // never escapes into the bean's remove() call.
      try
      {
         Collector TheCollector = Collector.getCollector();
         InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();
         // The bean is read from the stack's current token, not from _Obj, because exceptionThrown
         // calls this hook with a null object.
         Object Bean = TheCollector.getCurrentToken(CurrentStack);
         // Drops what the collector remembered for the bean, so the findRememberedObject lookup in
         // messageDrivenEJBMethodEntry no longer finds it for this bean.
         TheCollector.forgetThis(Bean);

         // Reuses the stack found above instead of looking it up again; the final false matches
         // the other ordinary exits, and only the default branch of exceptionThrown passes true.
         methodExit(_Obj, 6, null, "", CurrentStack, false);

       }
      catch (Throwable e)
      {
         handleHookException(e);
      }
   }

   /**
    * Called by the native code at the beginning of a method for a
    * Message-driven EJB.
    *
    * @param _TheThread Reference to the thread making the call.
    * @param _MethodType Identifier of the type of method.
    * @param _ClassName Name of the Implementation class of the called method.
    * @param _MethodName Name of the called method
    * @param _Parms String containing the parm names and values of the called method
    * @param _Obj Reference to the object
    * @param _Arguments Vector of objects which are the method arguments
    */
   public static boolean messageDrivenEJBMethodEntry(Thread _TheThread, int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object[] _Arguments)
   {
      // Stays false unless methodEntry returns an entry, and it is also the value returned when an
      // exception is caught before that point.
      boolean result = false;

      // Write a trace entry.
      if ( Collector.LoggingEnabled )
         Collector.writeToLog(new StringBuffer().append("Entering HookMethods.messageDrivenEJBMethodEntry(TISSSOO[]). ClassName: ").append(_ClassName).append(" Method: ").append(_MethodName).append(" Parms: ").append(_Parms).append(" Obj: ").append((_Obj != null) ?  Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL")).toString());

      try
      {
         Collector TheCollector = Collector.getCollector();
         InstrumentedStack CurrentStack = Collector.getCollector().findStackForThisThread(_TheThread);
         InstrumentedMethodEntry IEntry = null;
         // A workload is started only if the stack allows it and this call is not nested on the
         // same object. For example, if onMessage calls another method on its own bean, the top
         // entry's Token is that bean, so isWorkload turns false and no second workload is
         // created.
         boolean isWorkload = CurrentStack.canNewWorkloadBeCreated();
         if (isWorkload && _Obj != null && CurrentStack != null)
         {
            IEntry = CurrentStack.getTopEntry();
            if (IEntry != null && _Obj == IEntry.Token)
               isWorkload = false;
            // Cleared so the top entry read for the workload check is not mistaken for the entry
            // that methodEntry returns below.
            IEntry = null;
         } // if (isWorkload ...

         Object _Message=null;
         String argumentString = "";
         // Only onMessage is treated as receiving a JMS message, and only its first argument is
         // used; every other method keeps an empty argument string.
         if (_MethodName.equals("onMessage"))
         {
            // A null argument array gives a null message. An empty array throws here, and the
            // outer catch then logs it and returns false.
            _Message = (_Arguments != null) ? _Arguments[0] : null;
            // The message text is built only when ShowMethodArguments is set; otherwise the entry
            // and any workload get an empty string.
            if (TheCollector.ShowMethodArguments)
               argumentString =  makeJMSMessageArgumentString(_Message);
         }


         // methodEntry returns the entry it added, or null when none was added; the comment below
         // builds the result on that.
         IEntry = methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, argumentString, _Arguments);

         // Report whether an entry was added.
         result = IEntry != null;

         if (result && isWorkload)
         {
            // This default stays in place when there is no object, nothing is remembered for it,
            // the principal is null, or reflection fails.
            String UserName = Texts.getString("FLAGGED_UNKNOWN");
            if (_Obj != null)
            {
               // Whatever was remembered for the bean is used as its context. It is reached by
               // reflection, so this class holds no compile-time reference to the context's type.
               Object MDContext = TheCollector.findRememberedObject(_Obj);
               if (MDContext != null)
               {
                  try
                  {
                     // Get the principal name by reflection
                     Class MDContextClass = MDContext.getClass();
                     // A null parameter-type array is read as an empty one, so this looks up the
                     // no-argument getCallerPrincipal.
                     Method getCallerPrincipalMethod = MDContextClass.getMethod("getCallerPrincipal", null);
                     // A null argument array is likewise read as no arguments to invoke.
                     Object MDContextPrincipal = (Object) getCallerPrincipalMethod.invoke(MDContext, null);
                     if (MDContextPrincipal != null)
                     {
                        Class MDContextPrincipalClass = MDContextPrincipal.getClass();
                        Method getNameMethod = MDContextPrincipalClass.getMethod("getName", null);
                        // The cast assumes getName returns a String; any other type throws
                        // ClassCastException, which the catch below absorbs, and UserName keeps
                        // its default.
                        UserName = (String) getNameMethod.invoke(MDContextPrincipal, null);
                     }
                  }
                  catch (Throwable Ex)
                  {
                     // Reflection failures are only logged when exception logging is on; the
                     // workload is still created with the default user name.
                     if ( Collector.LoggingEnabledExceptions )
                     {
                        Collector.writeToLog(new StringBuffer().append("Unable to obtain EJB request due to exception ").append( Collector.getStringForObject( Ex )).toString());
                        Collector.printStackTraceToLog(Ex);
                     }
                  }
               } // if (MDContext != null

            } // if (_Obj != null)

            // Runs only when an entry was added and a workload is allowed. The class and method
            // names are passed twice, along with the user name, the argument string and the raw
            // parameter text.
            CurrentStack.makeWorkload(8, _ClassName, _MethodName, UserName, null, _Obj, argumentString, _Parms,  _ClassName, _MethodName, false);
            if ( Collector.LoggingEnabled )
               Collector.writeToLog(new StringBuffer().append("Principal name associated with MessageDriven EJB ").append(_ClassName).append(" is ").append(UserName).toString());

         } // if (result && isWorkload ...

      }
      catch (Throwable _Ex)
      {
         // Failures here are only logged. If makeWorkload throws after result was set to true, the
         // caller is still told that an entry was added.
         if ( Collector.LoggingEnabledExceptions )
            Collector.writeToLog(new StringBuffer().append("HookMethods.processJMSMessage catches exception ").append( Collector.getStringForObject( _Ex )).toString());
      }


      return result;
   }


   /**
    * Called by the native trace code when a user exception is thrown.
    *
    * @param _Ex The exception thrown by the native code.
    * @param _InstrumentType Identifier of the instrumented method type.
    * @param ImplementedInterface Interface implemented by the called EJB, if any.
    */
   public static void exceptionThrown(Throwable _Ex, int _InstrumentType, String ImplementedInterface)
   {
      // Everything is in the try because getTopEntry may return null, and the call on IEntry would
      // then throw; handleHookException absorbs that.
      try
      {
         Collector theCollector = Collector.getCollector();
         // Identify the thread and stack to work with.
         InstrumentedStack ThisStack = theCollector.findStackForThisThread();
         InstrumentedMethodEntry IEntry = ThisStack.getTopEntry();

         // The exception is stored on the top entry before any exit hook runs, so the entry that
         // gets completed carries it.
         IEntry.setExceptionCaught(_Ex);

         // Write a trace entry.
         if ( Collector.LoggingEnabledExceptions )
         {
            if (_Ex != null)
            {
               Collector.writeToLog(new StringBuffer().append("Exception ").append( Collector.getStringForObject( _Ex )).append(" caught and rethrown in ").append(IEntry.ClassName).append(" ").append(IEntry.MethodName).toString());
               Collector.printStackTraceToLog(_Ex);
               Collector.writeToLog(ThisStack.toString());
            }
            else
               Collector.writeToLog(new StringBuffer().append("exceptionThrown called with null exception in ").append(IEntry.ClassName).append(" ").append(IEntry.MethodName).toString());
         }

         // Dispatch to the exit hook matching the instrument type.
         switch (_InstrumentType)
         {
            // Each exit hook gets a null object because a thrown method has no result. Hooks that
            // need the called object, such as messageDrivenEJBRemoveExit and jmsBrowserCloseExit,
            // take it from the stack's current token instead.
            case 1:
               userMethodExit(null);
               break;
            case 10:
               entityEJBActivateExit(null);
               break;
            case 11:
               entityEJBCreateExit(null);
               break;
            case 12:
               entityEJBPassivateExit(null);
               break;
            case 13:
               entityEJBLoadExit(null);
               break;
            case 14:
               entityEJBStoreExit(null);
               break;
            case 15:
               entityEJBRemoveExit(null);
               break;
            case 16:
               entityEJBMethodExit(null);
               break;
            case 19:
               setEJBContextExit(null);
               break;
            case 20:
               sessionEJBCreateExit(null);
               break;
            case 21:
               sessionEJBRemoveExit(null);
               break;
            case 22:
               sessionEJBActivateExit(null);
               break;
            case 23:
               sessionEJBPassivateExit(null);
               break;
            case 24:
               sessionEJBMethodExit(null);
               break;
            case 30:
               // Only the home, local-home, remote and local-object hooks receive
               // ImplementedInterface, because they use it as the first label for methodExit.
               homeEJBCreateExit(null, ImplementedInterface);
               break;
            case 31:
               homeEJBFindExit(null, ImplementedInterface);
               break;
            case 32:
               homeEJBRemoveExit(null, ImplementedInterface);
               break;
            case 33:
               homeEJBMethodExit(null, ImplementedInterface);
               break;
            case 34:
               localHomeEJBCreateExit(null, ImplementedInterface);
               break;
            case 35:
               localHomeEJBFindExit(null, ImplementedInterface);
               break;
            case 36:
               localHomeEJBRemoveExit(null,  ImplementedInterface);
               break;
            case 37:
               localHomeEJBMethodExit(null, ImplementedInterface);
               break;
            case 40:
               remoteEJBMethodExit(null, ImplementedInterface);
               break;
            case 41:
               localObjectEJBMethodExit(null, ImplementedInterface);
               break;
            case 42:
               messageDrivenEJBCreateExit(null);
               break;
            case 43:
               messageDrivenEJBRemoveExit(null);
               break;
            case 44:
               messageDrivenEJBMethodExit(null);
               break;
            case 50:
               servletDoGetExit(null);
               break;
            case 51:
               servletDoGetExit(null);
               break;
            case 60:
               sqlCallableExecuteQueryExit(null);
               break;
            case 61:
               sqlCallableExecuteUpdateExit(null);
               break;
            case 70:
               sqlPreparedExecuteQueryExit(null);
               break;
            case 71:
               sqlPreparedExecuteUpdateExit(null);
               break;
            case 75:
               sqlStatementExecuteQueryExit(null);
               break;
            case 76:
               sqlStatementExecuteUpdateExit(null);
               break;
            case 77:
               sqlStatementExecuteExit(null);
               break;
            case 78:
               sqlStatementGetResultSetExit(null);
               break;
            case 79:
               sqlStatementAddBatchExit(null);
               break;
            case 80:
               sqlStatementClearBatchExit(null);
               break;
            case 81:
               sqlConnectionPrepareExit(null);
               break;
            case 82:
               sqlConnectionCallExit(null);
               break;
            case 83:
               sqlConnectionCreateExit(null);
               break;
            case 84:
               sqlConnectionCloseExit(null);
               break;
            case 90:
               sqlDataSourceGetConnectionExit(null);
               break;
            case 100:
               sqlPooledConnectionGetConnectionExit(null);
               break;
            case 110:
               sqlResultSetMethodExit(null);
               break;
            case 111:
               sqlResultSetUpdateRowExit(null);
               break;
            case 120:
               sqlConnectionPoolDataSourceGetPoolExit(null);
               break;
            case 121:
               ibmJdbcConnGetJdbcConnectionExit(null);
               break;
            case 122:
               ibmConnMgrGetIBMConnectionExit(null);
               break;
            case 124:
               sqlDataSourceResourceFactoryGetObjectInstanceExit(null);
               break;
            case 126:
               sqlDriverConnectExit(null);
               break;
            case 130:
               jndiInitialContextLookupExit(null);
               break;
            case 131:
               jndiInitialContextConstructorExit(null);
               break;
            // Several codes share one hook: 362 and 364 here, and also 140, 410 and 202, which all
            // complete through jmsConnectionFactoryCreateExit.
            case 140:
            case 410:
               jmsConnectionFactoryCreateExit(null);
               break;
            case 150:
            case 411:
               jmsConnectionStartExit(null);
               break;
            case 151:
            case 412:
               jmsConnectionCreateSessionExit(null);
               break;
            case 160:
               jmsSessionCreateQueueExit(null);
               break;
            case 161:
               jmsSessionCreateBrowserExit(null);
               break;
            case 162:
               jmsSessionCreateReceiverExit(null);
               break;
            case 163:
               jmsSessionCreateSenderExit(null);
               break;
            case 170:
               jmsBrowserGetEnumerationExit(null);
               break;
            case 171:
               jmsBrowserCloseExit(null);
               break;
            case 180:
               jmsEnumerationHasMoreExit(null);
               break;
            case 181:
               jmsEnumerationNextExit(null);
               break;
            case 190:
               jmsReceiverReceiveExit(null);
               // All eight codes in this range complete through the same portlet hook.
               break;
            case 191:
            case 418:
               jmsReceiverCloseExit(null);
               break;
            case 200:
               jmsSenderSendExit(null);
               break;
            case 201:
            case 420:
               jmsSenderCloseExit(null);
               break;
            case 202:
               jmsConnectionFactoryCreateExit(null);
               break;
            case 203:
               jmsConnectionStartExit(null);
               break;
            case 204:
               jmsConnectionCreateSessionExit(null);
               break;
            case 205:
               jmsSessionCreateTopicExit(null);
               break;
            case 206:
               jmsSessionCreateSubscriberExit(null);
               break;
            case 207:
               jmsSessionCreatePublisherExit(null);
               break;
            case 208:
               jmsSubscriberReceiveExit(null);
               break;
            case 209:
               jmsSubscriberCloseExit(null);
               break;
            case 210:
               jmsPublisherPublishExit(null);
               break;
            case 211:
               jmsPublisherCloseExit(null);
               break;
            case 212:
               jmsMessageListenerOnMessageExit(null);
               break;
            case 219:
               servletRequestGetSessionExit(null);
               break;
            case 220:
               sessionSetAttributeExit(null);
               break;
            case 221:
               sessionSetAttributeExit(null);
               break;
            case 222:
               sessionSetAttributeExit(null);
               break;
            case 223:
               sessionSetAttributeExit(null);
               break;
            case 224:
               sessionInvalidateExit(null);
               break;
            case 240:
               socketGetInputStreamExit(null);
               break;
            case 241:
               socketGetOutputStreamExit(null);
               break;
            case 242:
               socketReadExit(null);
               break;
            case 243:
               socketWriteExit(null);
               break;
            case 250:
               jtaTranCommitExit(null);
               break;
            case 251:
               jtaTranRollbackExit(null);
               break;
            case 252:
               jtaTranRegisterExit(null);
               break;
            case 260:
               jtaTranmgrBeginExit(null);
               break;
            case 261:
               jtaTranmgrCommitExit(null);
               break;
            case 263:
               jtaTranmgrResumeExit(null);
               break;
            case 264:
               jtaTranmgrRollbackExit(null);
               break;
            case 270:
               jtaUsertranBeginExit(null);
               break;
            case 271:
               jtaUsertranCommitExit(null);
               break;
            case 272:
               jtaUsertranRollbackExit(null);
               break;
            case 281:
               // This is the only hook in the dispatch that takes no argument.
               indirectCallExit();
               break;
           case 300:
              UserWorkloadExit(null);
              break;
           case 301:
              UserDelayExit(null);
              break;
            case 320:
               ctgOpenExit(null);
               break;
            case 321:
               ctgFlowExit(null);
               break;
            case 330:
               jcaConnectionFactoryGetConnectionExit(null);
               break;
            case 331:
               jcaConnectionGetLocalTransactionExit(null);
               break;
            case 332:
               jcaConnectionCloseExit(null);
               break;
            case 333:
               jcaInteractionExecuteExit(null);
               break;
            
            case 334:
               jcaLocalTransactionBeginExit(null);
               break;
            case 335:
               jcaLocalTransactionCommitExit(null);
               break;
            case 336:
               jcaLocalTransactionRollbackExit(null);
               break;

            case 340:
               jcaManagedConnectionFactoryCreateConnectionExit(null);
               break;
            case 341:
               jcaManagedConnectionGetXAResourceExit(null);
               break;
            case 342:
               jcaManagedConnectionGetLocalTransactionExit(null);
               break;
            case 343:
               jcaManagedConnectionCleanupExit(null);
               break;
            case 344:
               jcaManagedConnectionDestroyExit(null);
               break;
            case 345:
               jcaSpiLocalTransactionBeginExit(null);
               break;
            case 346:
               jcaSpiLocalTransactionCommitExit(null);
               break;
            case 347:
               jcaSpiLocalTransactionRollbackExit(null);
               break;
            case 348:
               jcaSpiDataSourceWrapperGetConnectionExit(null);
               break;
            case 360:
            case 361:
               wasStartCompleteExit(null);
               break;
            case 362:
            case 364:
               wasStoppingExit(null);
               break;

            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 407:
               portletServiceExit(null);
               break;

            case 413:
               jmsSessionCreateConsumerExit(null);
               break;

           case 414:
               jmsSessionCreateProducerExit(null);
               break;

           case 417:
              jmsConsumerReceiveExit(null);
              break;

           case 419:
               jmsProducerSendExit(null);
               break;


            // Unlisted codes finish on ThisStack through the generic methodExit, with type 0 and
            // empty labels; this is the only call here that passes true as the final flag.
            default:
               methodExit(null, 0, "", "", ThisStack, true);
               break;
         } // switch
      }
      catch (Throwable e)
      {
         handleHookException(e);
      }

   } // exceptionThrown

   /**
    * Called by the native code at the end of a create method of a home EJB.
    *
    * @param _Obj Reference to the calling object
    * @param _ImplementedInterface Interface implemented by the bean
    */
   public static void homeEJBCreateExit(Object _Obj, String _ImplementedInterface)
   {
      // The bean's interface becomes the first label and the second label is empty; the find and
      // remove hooks below differ only in the type code.
      methodExit(_Obj, 9, _ImplementedInterface, "");
   }

   /**
    * Called by the native code at the end of a find method of a home EJB.
    *
    * @param _Obj Reference to the calling object
    * @param _ImplementedInterface Interface implemented by the bean
    */
   public static void homeEJBFindExit(Object _Obj, String _ImplementedInterface)
   {
      methodExit(_Obj, 10, _ImplementedInterface, "");
   }

   /**
    * Called by the native code at the end of a method of a home EJB.
    *
    * @param _Obj Reference to the calling object
    * @param _ImplementedInterface Interface implemented by the bean
    */
   public static void homeEJBMethodExit(Object _Obj, String _ImplementedInterface)
   {
      // Unlike the create, find and remove hooks, the second label is null, as in
      // messageDrivenEJBMethodExit.
      methodExit(_Obj, 1, _ImplementedInterface, null);
   }

   /**
    * Called by the native code at the end of a remove method of a home EJB.
    *
    * @param _Obj Reference to the calling object
    * @param _ImplementedInterface Interface implemented by the bean
    */
   public static void homeEJBRemoveExit(Object _Obj, String _ImplementedInterface)
   {
      methodExit(_Obj, 11, _ImplementedInterface, "");
   }

   /**
    * Completes the close call of a JMS queue browser and forgets the queue
    * remembered for it.
    *
    * @param browser The browser being closed
    * @param _Stack The stack of the current thread
    */
   private static void processJmsBrowserCloseExit(Object browser, InstrumentedStack _Stack)
   {
      Collector theCollector = Collector.getCollector();
      // Write a trace entry.
      if ( Collector.LoggingEnabled )
         Collector.writeToLog(new StringBuffer().append("Entering HookMethods.processJmsBrowserCloseExit(OI). Browser: ").append((browser != null) ?  Collector.getStringForObject(browser) : Texts.getString("LC_NULL")).toString());

      // These defaults are reported when the browser is null or nothing was remembered for it.
      String QueueName = Texts.getString("LC_UNKNOWN");
      String QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");
      if (browser != null)
      {
         RememberedJMSQueue RememberedQueue = (RememberedJMSQueue) theCollector.findRememberedObject(browser);
         if (RememberedQueue != null)
         {
            QueueName = RememberedQueue.getQueueName();
            QueueManagerName = RememberedQueue.getQueueManagerName();
            // The association is forgotten only when it was found. A second close on the same
            // browser therefore finds nothing and reports the default names.
            theCollector.forgetThis(browser);
         }
      }

      // A null object is passed because close returns nothing; the queue manager and queue names
      // are the two labels.
      methodExit(null, 30, QueueManagerName, QueueName, _Stack, false);
   }

   /**
    * Called by the native code at the end of the close call of a JMS queue browser.
    *
    * @param _Obj The reference to the calling object
    */
   public static void jmsBrowserCloseExit(Object _Obj)
   {
      try
      {
         Collector theCollector = Collector.getCollector();
         InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
         // The browser is taken from the stack's current token rather than from _Obj, which
         // exceptionThrown passes as null.
         processJmsBrowserCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
      }
      catch (Throwable e)
      {
         handleHookException(e);
      }
   }

   /**
    * Completes the getEnumeration call of a JMS queue browser. The returned
    * enumeration is remembered with the browser's queue, and the request is
    * reported to the collector.
    *
    * @param browser The browser that was called
    * @param _Obj The returned enumeration
    * @param _Stack The stack of the current thread
    */
   private static void processJmsBrowserGetEnumerationExit(Object browser, Object _Obj, InstrumentedStack _Stack)
   {
      Collector theCollector = Collector.getCollector();
      // Write a trace entry.
      if ( Collector.LoggingEnabled )
         Collector.writeToLog(new StringBuffer().append("Entering HookMethods.processJmsBrowserGetEnumerationExit(OOI). browser: ").append((browser != null) ?  Collector.getStringForObject(browser) : Texts.getString("LC_NULL")).append(" Object: ").append((_Obj != null) ?  Collector.getStringForObject(_Obj) : Texts.getString("LC_NULL")).toString());

      // These defaults apply when the browser is null or unknown. They are also what the
      // enumeration is remembered with in that case.
      String QueueName = Texts.getString("LC_UNKNOWN");
      String QueueManagerName = Texts.getString("DEFAULT_QUEUE_MANAGER");
      if (browser != null)
      {
         RememberedJMSQueue Queue = (RememberedJMSQueue) theCollector.findRememberedObject(browser);
         if (Queue != null)
         {
            QueueName = Queue.getQueueName();
            QueueManagerName = Queue.getQueueManagerName();
         }
         // The enumeration inherits the browser's queue names, so a later findRememberedObject on
         // the enumeration yields them. For example, a browser remembered with manager M and queue
         // Q gives the enumeration (M, Q). Nothing is remembered when the browser or the result is
         // null, as on the exceptionThrown path.
         if (_Obj != null)
            theCollector.rememberThis(_Obj, new RememberedJMSQueue(QueueManagerName, QueueName));
      }

      // methodExit returns the entry it completed, and its TimeActive is then passed to
      // jmsRequestCompleted with the same queue names. If that entry were null, the next line
      // would throw, and jmsBrowserGetEnumerationExit would absorb the exception.
      InstrumentedMethodEntry IMEntry = methodExit(_Obj, 27, QueueManagerName, QueueName, _Stack, false);
      theCollector.jmsRequestCompleted(3, QueueManagerName, QueueName, IMEntry.TimeActive, 0);
   }

   /**
    * Called by the native code at the end of the getEnumeration call of a
    * JMS queue browser.
    *
    * @param _Obj The returned enumeration
    */
   public static void jmsBrowserGetEnumerationExit(Object _Obj)
   {
      try
      {
         Collector theCollector = Collector.getCollector();
         InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
         // The browser comes from the stack's current token, while _Obj is the enumeration the
         // call returned.
         processJmsBrowserGetEnumerationExit(theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
      }
      catch (Throwable e)
      {
         handleHookException(e);
      }
   }

}
