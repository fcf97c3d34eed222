/*
 * Feeds the per-thread InstrumentedStack obtained from Collector.getCollector() with two kinds of
 * events: lock activity and portlet entry points. The monitor hooks cover three points around one
 * lock: recordBeforeMonitorEnter notes the request and any contention, recordAfterMonitorEnter
 * records the lock as held, and recordAfterMonitorExit removes the owner record from
 * ObjectLockedPool. Each can also write a line to the current AppTrace. The portlet hooks register
 * a method entry through Collector.methodEntry, read the remote user and address from the request
 * by reflection, and open a workload on the stack. Every hook catches Throwable and hands it to
 * handleHookException.
 */
package com.rallanix.kwe.workanalysis;
import java.lang.reflect.Method;

/**
 * Declared abstract and holding only static members, so it is never instantiated and its hooks are
 * reached only through static calls.
 */
abstract public class HookMethods
{
    /**
     * Shared zero-length parameter-type array for every reflective lookup of a no-argument method,
     * so no new array is allocated per call.
     */
    final private static Class[] emptyClassArray = new Class[0];
    /**
     * Shared zero-length argument array for every reflective invoke of a no-argument method.
     */
    final private static Object[] emptyObjectArray = new Object[0];

    /**
     * Runs before a thread tries to take lock_object. Bit 2 of flag turns on the ObjectLockedPool
     * contention check. A lock request is added in every case, keyed by the lock's runtime class
     * name.
     */
    final public static void recordBeforeMonitorEnter( Object    lock_object,
                                                       String    class_name,
                                                       String    method_name,
                                                       String    class_fullname,
                                                       String    method_fullname,
                                                       int       flag )
    {
        try
        {
            InstrumentedStack  myStack    = null;
            Workload           myWorkload = null;
            ObjectLocked       ol         = null;
            long               timeStamp  = 0;
            
            // The message is built inside the test, so the string concatenation costs nothing when
            // logging is off.
            if( Collector.LoggingEnabled == true )
                Collector.writeToLog( "Class:" + class_fullname + " Method:" + method_fullname + " is calling monitor_enter.");

            Collector theCollector = Collector.getCollector();
            myStack = theCollector.findStackForThisThread();
            // Passes true here, while the two later hooks pass false.
            myWorkload = myStack.getCurrentWorkloadEx( true );
            if( ( flag & 2 ) != 0 )
            {
                // The code treats a non-null ObjectLocked as a detected contention, as the log
                // line shows. That record both triggers startsContention and supplies the objectID
                // for the trace.
                ol = ObjectLockedPool.isContented( lock_object );
                if( ( ol != null ) && ( Collector.LoggingEnabled == true ) )
                    Collector.writeToLog( "Class:" + class_fullname + " Method:" + method_fullname + " detected a monitor contention." );
            }
            // One timestamp is read and shared by startsContention, addLockRequest and the trace
            // entry, so all three carry the same instant.
            timeStamp = System.currentTimeMillis();
            // ol can only be non-null when bit 2 is set, so contention start is recorded only when
            // the pool returned a record.
            if( ( ol != null ) && ( ( flag & 2 ) != 0 ) )
            {
                myStack.startsContention( timeStamp, ol, class_name, method_name );
            }
            myStack.addLockRequest( timeStamp, class_name, method_name, lock_object.getClass().getName() );

            // Tracing is optional. Nothing is written when there is no current AppTrace or when it
            // declines monitor tracing.
            AppTrace currentTrace = Collector.getCollector().getCurrentAppTrace();
            if( currentTrace!=null && currentTrace.shouldMonitorBeTraced() )
            {
                // The trace names the lock by the pool's objectID when a record was found,
                // otherwise by System.identityHashCode widened to long. For example, with bit 2
                // clear ol stays null and the identity hash is used.
                long oid = 0;
                if( ol!= null )
                    oid = ol.objectID;
                else
                    oid = System.identityHashCode( lock_object );
                // Entry type 8 marks this point, and the after-enter and after-exit hooks write 9
                // and 10 with the same field layout: stack depth, time, caller names, lock class,
                // object id, current user and address.
                currentTrace.write(currentTrace.getEntry( 8,
                                                                myStack.getDepth(),
                                                                timeStamp, 0,
                                                                class_fullname,
                                                                method_fullname,
                                                                lock_object.getClass().getName(),
                                                                Long.toString( oid ),
                                                                myStack.getCurrentUser(),
                                                                myStack.getCurrentIpAddr(),
                                                                "",
                                                                0 )
                                                                );
            }
        }
        catch( Throwable e )
        {
            // Any Throwable goes to handleHookException, including a NullPointerException from a
            // null lock_object or stack. No step after the failing one runs.
            handleHookException( e );
        }
    }
    
    /**
     * Runs once the lock is held. The time is read first, before any lookups, so it sits as close
     * to the acquisition as this hook can get.
     */
    final public static void recordAfterMonitorEnter( Object    lock_object,
                                                      String    class_name,
                                                      String    method_name,
                                                      String    class_fullname,
                                                      String    method_fullname,
                                                      int       flag )
    {
        try
        {
            long         timeStamp    = System.currentTimeMillis();
            Thread       currThread   = Thread.currentThread();
            Workload     myWorkload   = null;
            InstrumentedStack    myStack      = null;
            InstrumentedMethodEntry myMethod     = null;
            ObjectLocked ol           = null;
            Collector    theCollector = null;
            
            if( Collector.LoggingEnabled == true )
                Collector.writeToLog( "Class:" + class_fullname + " Method:" + method_fullname + " called monitor_enter." );
            
            theCollector = Collector.getCollector();
            myStack       = theCollector.findStackForThisThread();

            // myWorkload is fetched only under bit 2 and stays null otherwise. It is used only by
            // newOwner and endsContention, which are guarded by the same bit.
            if( ( flag & 2 ) != 0 )
            {
                myWorkload    = myStack.getCurrentWorkloadEx( false );
            }
            // addLocked is recorded whatever the flag, matching the unconditional addLockRequest
            // in recordBeforeMonitorEnter.
            myStack.addLocked( class_name, method_name, lock_object.getClass().getName(), timeStamp );
            if( ( flag & 2 ) != 0 )
            {
                // newOwner receives the lock, this thread's workload, the caller names and the
                // stack. Its ObjectLocked result, when non-null, gives the trace its objectID.
                // endsContention gets the same timestamp that addLocked got.
                ol = ObjectLockedPool.newOwner( lock_object, myWorkload, class_name, method_name, myStack );
                myStack.endsContention( timeStamp, myWorkload );
            }

            AppTrace currentTrace = theCollector.getCurrentAppTrace();
            if( currentTrace!=null && currentTrace.shouldMonitorBeTraced() )
            {
                long oid = 0;
                // Same id choice as in recordBeforeMonitorEnter: the pool objectID if newOwner
                // returned a record, the identity hash otherwise.
                if( ol!= null )
                    oid = ol.objectID;
                else
                    oid = System.identityHashCode( lock_object );
                currentTrace.write(currentTrace.getEntry( 9,
                                                                myStack.getDepth(),
                                                                timeStamp, 0,
                                                                class_fullname,
                                                                method_fullname,
                                                                lock_object.getClass().getName(),
                                                                Long.toString( oid ),
                                                                myStack.getCurrentUser(),
                                                                myStack.getCurrentIpAddr(),
                                                                "",
                                                                0 )
                                                                );
            }
        }
        catch( Throwable e )
        {
            // The same Throwable routing as the other hooks, so a failure in pool or stack
            // bookkeeping ends here.
            handleHookException( e );
        }
    }

    /**
     * Runs after the lock is released. The owner is removed under the same bit 2 that guarded
     * newOwner, so pool cleanup happens only when the exit call also carries that bit.
     */
    public static final void recordAfterMonitorExit( Object    lock_object,
                                                     String    class_name,
                                                     String    method_name,
                                                     String    class_fullname,
                                                     String    method_fullname,
                                                     int       flag )
    {
        try
        {
            long           oid              = 0;
            InstrumentedStack          myStack          = null;
            Collector      theCollector     = null;
            Workload       myWorkload       = null;

            if( Collector.LoggingEnabled == true )
                Collector.writeToLog( "Class:" + class_fullname + " Method:" + method_fullname + " called monitor_exit.");

            if( ( flag & 2 ) != 0 )
            {
                // removeOwner yields the objectID as a long. The code later treats 0 as no id,
                // which is also oid's value when bit 2 is clear.
                oid = ObjectLockedPool.removeOwner( lock_object );
            }
            theCollector = Collector.getCollector();
            myStack       = theCollector.findStackForThisThread();
            // Unlike the enter hooks, the workload is fetched whatever the flag, because its delay
            // reason decides the next step.
            myWorkload = myStack.getCurrentWorkloadEx( false);
            // Only a delay reason equal to 65 leads to exitingUnknownWorkloadEx on the stack. Any
            // other value leaves the stack as it is.
            if( myWorkload.getDelayReason() == 65 )
                myStack.exitingUnknownWorkloadEx();

            AppTrace currentTrace = theCollector.getCurrentAppTrace();
            if( currentTrace!=null && currentTrace.shouldMonitorBeTraced() )
            {
                // Example: with bit 2 clear, oid is still 0, so the trace falls back to
                // System.identityHashCode(lock_object).
                if( oid == 0 )
                    oid = System.identityHashCode( lock_object );
                // Unlike the two enter hooks, the time here is read at write time rather than at
                // hook entry.
                currentTrace.write(currentTrace.getEntry( 10,
                                                                myStack.getDepth(),
                                                                System.currentTimeMillis(), 0,
                                                                class_fullname,
                                                                method_fullname,
                                                                lock_object.getClass().getName(),
                                                                Long.toString( oid ),
                                                                myStack.getCurrentUser(),
                                                                myStack.getCurrentIpAddr(),
                                                                "",
                                                                0 )
                                                                ); 
            }
        }
        catch( Throwable e )
        {
            handleHookException( e );
        }
    }

/*
** Entry for a portlet service call
*/
    public static boolean portletServiceEntry( Thread _TheThread, 
                                              int _MethodType, 
                                              String _ClassName, 
                                              String _MethodName, 
                                              String _Parms, 
                                              Object _Obj,
                                              Object _Request,
                                              Object _Response )
    {
        // A call on the same portlet object that is already on top of the stack inside its
        // service() method is recorded as a method entry but opens no new workload.
        try
        {
            Collector theCollector = Collector.getCollector();
            InstrumentedStack ThisStack = theCollector.findStackForThisThread();
            boolean isWorkload = true;
            InstrumentedMethodEntry IMEntry;
            
            // The nesting check applies only when there is a target object, the method is not
            // service itself, and a stack exists.
            if( ( _Obj != null ) && ( _MethodName.equals( "service" ) == false ) &&  ( ThisStack != null ) )
            {
                IMEntry = ThisStack.getTopEntry();
                // The object test is identity (==). If the top entry is service() on portlet P and
                // another method of P arrives, isWorkload becomes false. The same method on a
                // different instance still makes a workload.
                if( ( IMEntry != null ) && ( _Obj == IMEntry.MethodObject ) && ( IMEntry.MethodName.equals( "service" ) == true ) )
                {
                    isWorkload = false;
                    if( Collector.LoggingEnabled == true )
                        Collector.writeToLog( "Portlet " + _ClassName + " " + _MethodName + " is not a workload.  Invoked by service() method with same object " + Collector.getStringForObject( _Obj ) + " as prior workload" );
                }
            }
            
            String ArgumentString = "";
            // Request parameters are formatted only when ShowMethodArguments is on; otherwise the
            // argument string stays empty.
            if( theCollector.ShowMethodArguments == true )
            {
                ArgumentString =  getServletRequestParameters(_Request);
            }
            // A null method entry makes the hook return false and skips the workload. Every other
            // path returns true, including one that ends in a caught Throwable.
            IMEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, ThisStack, ArgumentString, false, null, false, null );
            if( IMEntry == null )
                return false;
            
            if( isWorkload == true )
            {
                String RemoteUser = null;
                String RemoteAddr = null;
                // The workload takes the object's runtime class name when there is an object, so a
                // subclass of _ClassName is reported under its own name. _ClassName is the
                // fallback for a null object.
                String WorkloadMajorName = _ClassName;
                if( _Obj != null )
                {
                    WorkloadMajorName = _Obj.getClass().getName(); 
                }
                // Request details are read reflectively by method name on the request's runtime
                // class, so no portlet type is needed at compile time. A failure is only logged,
                // and values set before it survive: if getUser() throws, RemoteAddr already holds
                // its value and RemoteUser stays null.
                try
                {
                    Class PortletRequestClass = _Request.getClass();
                    Method getUserMethod = PortletRequestClass.getMethod("getUser",emptyClassArray);
                    Method getRemoteAddrMethod = PortletRequestClass.getMethod("getRemoteAddr",emptyClassArray);
                    RemoteAddr = (String) getRemoteAddrMethod.invoke(_Request,emptyObjectArray);
                    Object aUser = getUserMethod.invoke(_Request,emptyObjectArray);
                    // A null user leaves RemoteUser null instead of failing.
                    if( aUser != null )
                    {
                        Class portletUserClass = aUser.getClass();
                        Method getUserIDMethod = portletUserClass.getMethod("getUserID",emptyClassArray);
                        RemoteUser = (String) getUserIDMethod.invoke(aUser,emptyObjectArray);
                    }
                    if( Collector.LoggingEnabled == true )
                        Collector.writeToLog( "Portlet " + _ClassName + " invoked with remote user = " + RemoteUser + "  RemoteAddr = " + RemoteAddr);
                }
                catch( Exception _ex )
                {
                    if( Collector.LoggingEnabledExceptions == true )
                    {
                        Collector.writeToLog( "Unable to obtain portlet request info due to exception " + Collector.getStringForObject( _ex ) );
                        Collector.printStackTraceToLog( _ex );
                    }                
                }
                
                // The workload receives whatever user and address were gathered above, either of
                // which may be null.
                ThisStack.makeWorkload( 74, WorkloadMajorName, _MethodName, RemoteUser, RemoteAddr, _Obj, ArgumentString.toString(), _Parms, null, null, true );
                // Only a non-empty user id replaces the stack's current user, so a request without
                // one leaves an earlier value in place.
                if( ( RemoteUser != null ) && ( RemoteUser.length() > 0 ) )
                    ThisStack.setCurrentUser( RemoteUser );
            }
        }
        catch( Throwable e )
        {
            handleHookException( e );
        }
        // Reached after a workload, after a same-object skip, or after a caught Throwable; only a
        // null method entry returns false.
        return true;
    }
    
    /**
     * Closes what the portlet entry hooks opened, passing the same 74 that they give makeWorkload.
     */
    public static void portletServiceExit( Object _Obj )
    {
        methodExit( _Obj, 74, null, null );
    }

    /**
     * Handles actionPerformed calls. The event supplies both the argument text and, through
     * getRequest(), the request that holds user and address. Every call that gets a method entry
     * becomes a workload, with no same-object service() check.
     */
    public static boolean portletActionPerformedEntry( Thread _TheThread, 
                                                       int _MethodType, 
                                                       String _ClassName, 
                                                       String _MethodName, 
                                                       String _Parms, 
                                                       Object _Obj,
                                                       Object _actionEvent )
    {
        try
        {
            Collector theCollector = Collector.getCollector();
            InstrumentedStack ThisStack = theCollector.findStackForThisThread();
            
            // Append actual arguments. portletActionPerformedEntry will 
            // be called when actionPerformed of portlet is invoked and the descriptor is 
            // used to extract the action string and append it to the argument list.
            // 
            StringBuffer ArgumentString = new StringBuffer();
            if( theCollector.ShowMethodArguments == true )
            {
                // get action string from argument event object and append 
                // it to the argument list.
                // 
                try
                {
                    Class ActionEventClass = _actionEvent.getClass();
                    // Class.getMethod treats a null parameter-type array as empty, so this finds
                    // the no-argument getActionString.
                    Method getActionStringMethod = ActionEventClass.getMethod("getActionString",null);
                    String actionString = (String)getActionStringMethod.invoke( _actionEvent, emptyObjectArray );
                    // The buffer ends as "actionString = X", stays empty when the event returns
                    // null, or reads "actionString = unknown" after any failure. The catch can
                    // only run before anything was appended.
                    if( actionString != null )
                    {
                        ArgumentString.append( "actionString = " ).append( actionString );
                    }
                }
                catch( Exception _Ex )
                {
                    if( Collector.LoggingEnabledExceptions == true )
                        Collector.writeToLog( "Collector.portletActionPerformedEntry catches exception " + Collector.getStringForObject( _Ex ) );
                    ArgumentString.append( "actionString = unknown" );
                }
            }
            // A null entry returns false before any workload is made.
            InstrumentedMethodEntry IMEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, ThisStack, ArgumentString.toString(), false, null, false, null );
            if( IMEntry == null )
                return false;
            
            String RemoteUser = null;
            String RemoteAddr = null;
            String WorkloadMajorName = _ClassName;
            if( _Obj != null )
            {
                WorkloadMajorName = _Obj.getClass().getName(); 
            }
            // Same reflective reads as the service hook, one level deeper: event.getRequest(),
            // then getUser() and getRemoteAddr() on the request, and getUserID() on the user. A
            // null request leaves both values null but still reaches the log line.
            try
            {
                Class classActionEvent = _actionEvent.getClass();
                Method getPortletRequestMethod = classActionEvent.getMethod( "getRequest", emptyClassArray );
                Object objPortletRequest = getPortletRequestMethod.invoke( _actionEvent, emptyObjectArray );
                if( objPortletRequest != null )
                {
                    Class classPortletRequest = objPortletRequest.getClass();
                    Method getUserMethod = classPortletRequest.getMethod( "getUser", emptyClassArray );
                    Method getRemoteAddrMethod = classPortletRequest.getMethod( "getRemoteAddr", emptyClassArray );
                    RemoteAddr = (String) getRemoteAddrMethod.invoke( objPortletRequest, emptyObjectArray );
                    Object objUser = getUserMethod.invoke( objPortletRequest, emptyObjectArray );
                    if( objUser != null )
                    {
                        Class portletUserClass = objUser.getClass();
                        Method getUserIDMethod = portletUserClass.getMethod("getUserID",emptyClassArray);
                        RemoteUser = (String) getUserIDMethod.invoke( objUser, emptyObjectArray );
                    }
                }
                if( Collector.LoggingEnabled == true )
                    Collector.writeToLog( "Portlet " + _ClassName + " invoked with remote user = " + RemoteUser + "  RemoteAddr = " + RemoteAddr);
            }
            catch( Exception _ex )
            {
                if( Collector.LoggingEnabledExceptions == true )
                {
                    Collector.writeToLog( "Unable to obtain portlet request info due to exception " + Collector.getStringForObject( _ex ) );
                    Collector.printStackTraceToLog( _ex );
                }                
            }
            
            // The major name follows the runtime-class rule, and the action text is carried as the
            // argument string.
            ThisStack.makeWorkload( 74, WorkloadMajorName, _MethodName, RemoteUser, RemoteAddr, _Obj, ArgumentString.toString(), _Parms, null, null, true );
            if( ( RemoteUser != null ) && ( RemoteUser.length() > 0 ) )
                ThisStack.setCurrentUser( RemoteUser );
        }
        catch( Throwable e )
        {
            handleHookException( e );
        }
        return true;
    }
    
    /**
     * Same flow as portletActionPerformedEntry, but the argument text comes from a message event.
     */
    public static boolean portletMessageReceivedEntry( Thread _TheThread, 
                                                       int _MethodType, 
                                                       String _ClassName, 
                                                       String _MethodName, 
                                                       String _Parms, 
                                                       Object _Obj,
                                                       Object _messageEvent )
    {
        try
        {
            Collector theCollector = Collector.getCollector();
            InstrumentedStack ThisStack = theCollector.findStackForThisThread();
            
            // Append actual arguments. portletMessageReceivedEntry will 
            // be called when messageReceived of portlet is invoked and the descriptor is 
            // used to extract the message string and append it to the argument list.
            // 
            StringBuffer ArgumentString = new StringBuffer();
            if( theCollector.ShowMethodArguments == true )
            {
                // get message string from argument event object and append 
                // it to the argument list.
                // 
                try
                {
                    // The text is two calls deep. The event's getMessage() returns a message
                    // object, whose own no-argument getMessage() must return a String. Any other
                    // result fails the cast and yields "message = unknown".
                    Class MessageEventClass = _messageEvent.getClass();
                    Method getMessageMethod = MessageEventClass.getMethod( "getMessage", emptyClassArray );
                    Object objPortletMessage = getMessageMethod.invoke( _messageEvent, emptyObjectArray );
                    if( objPortletMessage != null )
                    {
                        Class classPortletMessage = objPortletMessage.getClass();
                        Method getMsgMethod = classPortletMessage.getMethod( "getMessage", emptyClassArray );
                        String msgString = (String)getMsgMethod.invoke( objPortletMessage, emptyObjectArray );
                        if( msgString != null )
                        {
                            ArgumentString.append( "message = " ).append( msgString );
                        }
                    }
                }
                catch( Exception _Ex )
                {
                    if( Collector.LoggingEnabledExceptions == true )
                        Collector.writeToLog( "Collector.portletMessageReceivedEntry catches exception " + Collector.getStringForObject( _Ex ) );
                    ArgumentString.append( "message = unknown" );
                }
            }
            // As in the other entry hooks, a null method entry ends the hook with false.
            InstrumentedMethodEntry IMEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, ThisStack, ArgumentString.toString(), false, null, false, null );
            if( IMEntry == null )
                return false;
            
            String RemoteUser = null;
            String RemoteAddr = null;
            String WorkloadMajorName = _ClassName;
            if( _Obj != null )
            {
                WorkloadMajorName = _Obj.getClass().getName(); 
            }
            try
            {
                // Same request, user and address reads as in the action hook, here through the
                // message event's getRequest().
                Class classMessageEvent = _messageEvent.getClass();
                Method getPortletRequestMethod = classMessageEvent.getMethod( "getRequest", emptyClassArray );
                Object objPortletRequest = getPortletRequestMethod.invoke( _messageEvent, emptyObjectArray );
                if( objPortletRequest != null )
                {
                    Class classPortletRequest = objPortletRequest.getClass();
                    Method getUserMethod = classPortletRequest.getMethod( "getUser", emptyClassArray );
                    Method getRemoteAddrMethod = classPortletRequest.getMethod( "getRemoteAddr", emptyClassArray );
                    RemoteAddr = (String) getRemoteAddrMethod.invoke( objPortletRequest, emptyObjectArray );
                    Object objUser = getUserMethod.invoke( objPortletRequest, emptyObjectArray );
                    if( objUser != null )
                    {
                        Class portletUserClass = objUser.getClass();
                        Method getUserIDMethod = portletUserClass.getMethod("getUserID",emptyClassArray);
                        RemoteUser = (String) getUserIDMethod.invoke( objUser, emptyObjectArray );
                    }
                }
                if( Collector.LoggingEnabled == true )
                    Collector.writeToLog( "Portlet " + _ClassName + " invoked with remote user = " + RemoteUser + "  RemoteAddr = " + RemoteAddr);
            }
            catch( Exception _ex )
            {
                if( Collector.LoggingEnabledExceptions == true )
                {
                    Collector.writeToLog( "Unable to obtain portlet request info due to exception " + Collector.getStringForObject( _ex ) );
                    Collector.printStackTraceToLog( _ex );
                }                
            }
            
            ThisStack.makeWorkload( 74, _ClassName, _MethodName, RemoteUser, RemoteAddr, _Obj, ArgumentString.toString(), _Parms, null, null, true );
            if( ( RemoteUser != null ) && ( RemoteUser.length() > 0 ) )
                ThisStack.setCurrentUser( RemoteUser );
        }
        catch( Throwable e )
        {
            handleHookException( e );
        }
        return true;
    }
    
    /**
     * Same request handling as portletServiceEntry but without the same-object check, so each
     * recorded entry opens a workload.
     */
    public static boolean portletLoginEntry( Thread _TheThread, 
                                            int _MethodType, 
                                            String _ClassName, 
                                            String _MethodName, 
                                            String _Parms, 
                                            Object _Obj,
                                            Object _Request )
    {
        try
        {
            Collector theCollector = Collector.getCollector();
            InstrumentedStack ThisStack = theCollector.findStackForThisThread();
            String ArgumentString = "";
            if( theCollector.ShowMethodArguments == true )
            {
                // Parameters are formatted only when ShowMethodArguments is on; otherwise the
                // empty string is passed on.
                ArgumentString =  getServletRequestParameters( _Request );
            }
            InstrumentedMethodEntry IMEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, ThisStack, ArgumentString, false, null, false, null );
            if( IMEntry == null )
                return false;
            
            String RemoteUser = null;
            String RemoteAddr = null;
            String WorkloadMajorName = _ClassName;
            if( _Obj != null )
            {
                WorkloadMajorName = _Obj.getClass().getName(); 
            }
            try
            {
                // If getUser or getRemoteAddr cannot be found, getMethod throws before anything is
                // read and both values stay null.
                Class PortletRequestClass = _Request.getClass();
                Method getUserMethod = PortletRequestClass.getMethod("getUser",emptyClassArray);
                Method getRemoteAddrMethod = PortletRequestClass.getMethod("getRemoteAddr",emptyClassArray);
                RemoteAddr = (String) getRemoteAddrMethod.invoke(_Request,emptyObjectArray);
                Object aUser = getUserMethod.invoke(_Request,emptyObjectArray);
                if( aUser != null )
                {
                    Class portletUserClass = aUser.getClass();
                    Method getUserIDMethod = portletUserClass.getMethod("getUserID",emptyClassArray);
                    RemoteUser = (String) getUserIDMethod.invoke(aUser,emptyObjectArray);
                }
                if( Collector.LoggingEnabled == true )
                    Collector.writeToLog( "Portlet " + _ClassName + " invoked with remote user = " + RemoteUser + "  RemoteAddr = " + RemoteAddr);
            }
            catch( Exception _ex )
            {
                if( Collector.LoggingEnabledExceptions == true )
                {
                    Collector.writeToLog( "Unable to obtain portlet request info due to exception " + Collector.getStringForObject( _ex ) );
                    Collector.printStackTraceToLog( _ex );
                }                
            }
            
            // ArgumentString is passed through as built above, empty when arguments are off.
            ThisStack.makeWorkload( 74, WorkloadMajorName, _MethodName, RemoteUser, RemoteAddr, _Obj, ArgumentString, _Parms, null, null, true );
            if( ( RemoteUser != null ) && ( RemoteUser.length() > 0 ) )
                ThisStack.setCurrentUser( RemoteUser );
        }
        catch( Throwable e )
        {
            handleHookException( e );
        }
        return true;
    }
    
    /**
     * portlet logout entry
     * 
     * @param _TheThread thread
     * @param _portletSession portletSession
     * 
     */
    public static boolean portletLogoutEntry( Thread _TheThread, 
                                            int _MethodType, 
                                            String _ClassName, 
                                            String _MethodName, 
                                            String _Parms, 
                                            Object _Obj,
                                            Object _portletSession )
    {
        // Only the session id is read, as argument text. The workload's user and address are the
        // SC_UNKNOWN text rather than values from a request, and the stack's current user is left
        // untouched.
        try
        {
            Collector theCollector = Collector.getCollector();
            InstrumentedStack ThisStack = theCollector.findStackForThisThread();
            StringBuffer ArgumentString = new StringBuffer();
            if( theCollector.ShowMethodArguments == true )
            {
               try
               {
                   Class PortletSessionClass = _portletSession.getClass();
                   // A null parameter-type array is treated as empty, so this looks up the
                   // no-argument getId.
                   Method getIdMethod = PortletSessionClass.getMethod(  "getId", null );
                   String sessionId = (String)getIdMethod.invoke( _portletSession, emptyObjectArray );
                   // A null or empty id adds nothing, leaving the argument string empty. For
                   // example, id "abc" yields "(SessionId=abc)".
                   if( sessionId != null && sessionId.length() > 0)
                   {
                      ArgumentString.append("(SessionId=").append(sessionId).append(")");
                   }
               }
               catch( Exception _Ex )
               {
                  // Whatever the buffer held, the replace over the whole range below makes it
                  // exactly the LC_UNKNOWN text, without the SessionId wrapper.
                  if( Collector.LoggingEnabledExceptions == true )
                    Collector.writeToLog( "Collector.portletLogoutEntry catches exception " + Collector.getStringForObject( _Ex ) );
                  // set session id to unknown
                  ArgumentString.replace( 0, ArgumentString.length(), Texts.getString( "LC_UNKNOWN" ) );
               }
            }
            // A null method entry returns false, as in the other entry hooks.
            InstrumentedMethodEntry IMEntry = theCollector.methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, ThisStack, ArgumentString.toString(), false, null, false, null );
            if( IMEntry == null )
                return false;
            
            String WorkloadMajorName = _ClassName;
            if( _Obj != null )
            {
               WorkloadMajorName = _Obj.getClass().getName(); 
            }
            // SC_UNKNOWN fills both the user and the address slots. The major name follows the
            // same runtime-class rule as the other entry hooks.
            ThisStack.makeWorkload( 74, 
                                    WorkloadMajorName, 
                                    _MethodName, 
                                    Texts.getString( "SC_UNKNOWN" ), 
                                    Texts.getString( "SC_UNKNOWN" ), 
                                    _Obj, ArgumentString.toString(), 
                                    _Parms, null, null, true );
        }
        catch( Throwable e )
        {
            handleHookException( e );
        }
        // Every path except a null method entry ends here with true.
        return true;
    }
}
