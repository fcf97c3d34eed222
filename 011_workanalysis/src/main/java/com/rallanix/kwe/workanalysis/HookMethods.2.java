/*
 * Records how instrumented methods are entered and left, and turns chosen entries into workloads
 * tagged with a user and a name. Each hook gets the shared Collector, finds the InstrumentedStack
 * for a thread, and either pushes an entry through the collector's methodEntry or pops one through
 * the stack's methodExit. The EJB and servlet entry hooks first ask the stack whether a workload
 * may start and drop that choice when the same object is already on top; only then do they push,
 * and afterwards they call makeWorkload with details read by reflection from the bean context or
 * the HTTP request. The SQL naming hooks push an entry, keep the reference object on it and raise
 * the stack's SQL depth. Every hook body runs inside a catch of Throwable that hands failures to
 * handleHookException, and all tracing depends on the static Collector logging flags.
 */
package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import com.rallanix.kwe.controlfileparser.WorkloadNamingRule;
import java.lang.reflect.Method;
import java.util.Enumeration;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Provides implementation of the hook methods for the collector.
*/
public abstract class HookMethods {
   /** Pre defined empty object class array. This is used as a parameter
       to Class.getMethod() for methods which take no arguments. */
   final private static Class emptyClassArray[] = {};

   /** Pre defined object class array. This is used as a parameter
       to Class.getMethod() for methods which take a Boolean argument. */
   final private static Class boolClassArray[] = new Class[1];

   /** Pre defined object array. This is used as a parameter to the 
       invoke() on class Method for method arguments. */
   final private static Object falseObjectArray[] = new Object[1];

   /** Pre defined empty object array. This is used as a parameter to the 
       invoke() on class Method for methods which take no arguments. */
   final private static Object emptyObjectArray[] = new Object[0];

   /** Hook method called upon exit of a method.
   <p>

   @param _ReturnObj Object being returned
   @param _DelayType Type of delay absorbed
   @param _DelayName1 Object name requested delay releated to
   @param _DelayName2 Delay specific information (e.g., lock mode)

   @return Entry which was removed from the stack, null if none
   */
   public static InstrumentedMethodEntry methodExit(Object _ReturnObj, 
                                                    int _DelayType, 
                                                    String _DelayName1,
                                                    String _DelayName2) {
      // Starts as null, so a failure before the inner call returns null, which callers read as "no
      // entry removed"; a failure after it still returns the popped entry.
      InstrumentedMethodEntry IEntry = null;
      try{
         if (Collector.LoggingEnabled) {
            Collector.writeToLog("HookMethods.methodExit(OISS) entered. DelayType: " + 
                                 _DelayType + 
                                 " " + _DelayName1);
         }

         // Uses the collector singleton; the no-argument stack lookup below resolves the stack of
         // the thread running this hook.
         Collector theCollector = Collector.getCollector(); 

         //Find the stack for the current thread
         InstrumentedStack ThreadStack = theCollector.findStackForThisThread();

         // Passes the stack already found, so the private overload does no second lookup, and
         // passes false because this is a normal return rather than an exception leaving the
         // method.
         IEntry = methodExit( _ReturnObj, _DelayType, _DelayName1,
                              _DelayName2, ThreadStack, false);

         if (Collector.LoggingEnabled) {
            Collector.writeToLog("HookMethods.methodExit(OISS)  exited. DelayType: " + 
                                 _DelayType + 
                                 " " + _DelayName1);
         }
      }

      catch (Throwable e) {
         // Any Throwable from logging, the lookup or the pop ends here, so it is not raised into
         // the instrumented method's own return path.
         handleHookException(e);
      } // end of exception handler

      // Null means either that nothing was popped or that the pop failed before an entry was
      // assigned.
      return IEntry;
   }

   /** Internal method called upon exit of a method.
   <p>

   @param _ReturnObj Object being returned
   @param _DelayType Type of delay absorbed
   @param _DelayName1 Object name requested delay releated to
   @param _DelayName2 Delay specific information (e.g., lock mode)
   @param _ThreadStack Stack for this thread (will find current stack if not provided)
   @param _IsException true=return object is an exception being thrown   
       false=normal return

   @return Entry which was removed from the stack, null if none
   */
   private static InstrumentedMethodEntry methodExit(Object _ReturnObj, 
                                                     int _DelayType, 
                                                     String _DelayName1,
                                                     String _DelayName2,
                                                     InstrumentedStack _ThreadStack,
                                                     boolean _IsException) {
      // Stays null when the stack pops nothing or when the pop throws; both cases skip the trace
      // block and return null.
      InstrumentedMethodEntry Entry = null;
      try{

         if (Collector.LoggingEnabled) {
            Collector.writeToLog("HookMethods.methodExit(OISSOB) entered. IsException: " + 
                                 _IsException +
                                 " DelayType: " + 
                                 _DelayType + 
                                 " " + _DelayName1);
         }
 
         //Find the stack for the current thread
         InstrumentedStack Stack = _ThreadStack;
         // A caller without a stack may pass null; the lookup then finds the stack of the current
         // thread, not of some other thread.
         if (Stack == null) {
            Stack = Collector.getCollector().findStackForThisThread();
         }

         // The stack pops the entry and fills in its timing figures from the delay type, delay
         // names, return object and exception flag; it returns null when no entry was removed.
         Entry = Stack.methodExit(_DelayType,_DelayName1, _DelayName2,
                                  _ReturnObj,_IsException);

         // The trace is built only for a real popped entry, because every field it prints comes
         // from that entry.
         if (Collector.LoggingEnabled &&
             Entry != null) {
            try{
               // The blank string is a fixed-length pad; taking CurrentStackHeight characters
               // indents each trace line one space per level, so height 3 gives three leading
               // spaces. A height longer than the pad raises an exception that the inner catch
               // handles, and only the trace line is lost.
               String Indent  = "                                                                                                            ";
               Indent = Indent.substring(0,Stack.CurrentStackHeight);
               // The default text covers a null return object, since getClass() cannot be called
               // on null.
               String ReturnedObjectClassName = 
                      Texts.getString("FLAGGED_UNKNOWN");
               if (_ReturnObj != null) {
                  ReturnedObjectClassName = _ReturnObj.getClass().getName();
               }
               // Reports the height after the pop, the entry's active time, its own CPU time and
               // the CPU time spent in methods it called.
               String TraceString = Entry.ClassName + " " + 
                                    Entry.MethodName +
                                    " exited  at level " + 
                                    Stack.CurrentStackHeight + 
                                    " time " + 
                                    Entry.TimeActive + 
                                    "  CPU time " + 
                                    Entry.cpuTimeUsed + 
                                    " called method time " + 
                                    Entry.cpuTimeInCalledMethods +
                                    " returning object of class " +
                                    ReturnedObjectClassName;
      
               if (Collector.LoggingEnabled) {
                  Collector.writeToLog(Indent + TraceString);
               }
            } catch(Throwable _Ex) {
               // This inner handler keeps a formatting failure from reaching the outer catch, so
               // the exit log still runs and Entry is still returned; the stack dump shows the
               // state at the time of the failure.
               if (Collector.LoggingEnabledExceptions) {
                  Collector.writeToLog("Collector.methodExit caught exception " +
                                       Collector.getStringForObject(_Ex));
                  Collector.printStackTraceToLog(_Ex);
                          
                  //Print the stack to the log as well
                  Collector.writeToLog(Stack.toString());
               }
            }

         }

         if (Collector.LoggingEnabled) {
            Collector.writeToLog("HookMethods.methodExit(OISSOB)  exited. IsException: " + 
                                 _IsException +
                                 " DelayType: " + 
                                 _DelayType + 
                                 " " + _DelayName1);
         }

      }

      catch (Throwable e) {
         // Hands off failures from the pop or from logging; Entry keeps any value already
         // assigned.
         handleHookException(e);
      } // end of exception handler

      // The public overload passes this value straight back to its caller.
      return Entry;
   }

   //************************************************************************
   //  Invocation methods for EJB requests 
   //************************************************************************

   /** Processes entering an Entity EJB method.  
   <p>

   @param _TheThread Thread that the workload ran on
   @param _MethodType Type of method being invoked
   @param _ClassName Class name under which the call was made
   @param _MethodName Method name 
   @param _Parms Parameter list on the method being called
   @param _Obj Partitioning object
   @param _Arguments Arguments to method being invoked

   @return true=Processed OK, false=no entry was created
   */
   public static boolean entityEJBMethodEntry(Thread _TheThread,
                                              int _MethodType,
                                              String _ClassName,
                                              String _MethodName,
                                              String _Parms, 
                                              Object _Obj,
                                              Object[] _Arguments) {
      // This log runs outside the try block, before any collector state is touched.
      if (Collector.LoggingEnabled) {
         Collector.writeToLog("Entering " +
                              "HookMethods.entityEJBMethodEntry(TISSSOO[]). " +
                              "ClassName: " + _ClassName + 
                              " Method: " + _MethodName);
      }

      try {
         // Resolves the stack for the thread passed in, which may be different from the thread
         // running the hook.
         Collector TheCollector = Collector.getCollector();
         InstrumentedStack CurrentStack = 
                       TheCollector.findStackForThisThread(_TheThread);
         // The stack first decides whether its present state lets a new workload begin; the
         // identity check below can only turn this from true to false.
         boolean isWorkload = CurrentStack.canNewWorkloadBeCreated();

         // A call on the same object as the top entry does not start
         // a new workload
         if (isWorkload && _Obj != null &&  CurrentStack != null) {
            // Compares by reference with the top entry's Token, so a second call on the same bean
            // instance stays in the workload already open. The check runs before methodEntry, so
            // it sees the stack as it was before this call.
            InstrumentedMethodEntry IMEntry = CurrentStack.getTopEntry();
            if (IMEntry != null && 
                _Obj == IMEntry.Token) {
               isWorkload = false;
            }
         }   

         // Pushes the entry with an empty argument string and keeps the raw _Arguments array; a
         // null result means the collector chose not to record this call.
         InstrumentedMethodEntry IMEntry = 
            TheCollector.methodEntry(_TheThread,
                                     _MethodType,
                                     _ClassName,
                                     _MethodName,
                                     _Parms,
                                     _Obj,
                                     CurrentStack,
                                     "",
                                     false,null,false, _Arguments);
         // Returning before makeWorkload means a call that was not recorded never starts a
         // workload.
         if (IMEntry == null) {
            //No entry was created
            return false;
         }
         
         // Object tracking runs only when the collector enables it and the call actually passed
         // arguments.
         if (TheCollector.ObjectTrackingIsEnabled &&
             _Arguments != null) {
            IMEntry.trackObjects(_Arguments);
         }

         // Only the call judged above to start a workload pays for the principal lookup by
         // reflection.
         if (isWorkload) {
            //This call started a workload.  Process the parameters
            String UserName = Texts.getString("FLAGGED_UNKNOWN");
            if (_Obj != null) {
               // The bean object is the key for an object the collector remembered earlier; when
               // none was stored, the user name stays at the default unknown text.
               Object EntityContext = TheCollector.findRememberedObject(_Obj);
               if (EntityContext != null) {
                  try{
                     //Find userid running under from security principal
                     //via the EntityContext object
                     Class EntityContextClass = EntityContext.getClass();
                     // Reflection finds getCallerPrincipal on the context's runtime class, so this
                     // class names no EJB types; a missing method throws NoSuchMethodException,
                     // caught below.
                     Method getCallerPrincipalMethod = 
                            EntityContextClass.getMethod("getCallerPrincipal", 
                                                          emptyClassArray);

                     Object SecurityPrincipal = 
                            getCallerPrincipalMethod.invoke(EntityContext,
                                                            emptyObjectArray);
                     // A null principal leaves UserName at the default, because getName cannot be
                     // called on it.
                     if (SecurityPrincipal != null) {
                        Class SecurityPrincipalClass = 
                              SecurityPrincipal.getClass();
                        Method getNameMethod = 
                               SecurityPrincipalClass.getMethod("getName",
                                                                emptyClassArray);

                        // The result is cast to String; a value of another type throws
                        // ClassCastException, which the catch below takes, and UserName keeps its
                        // earlier value.
                        UserName = (String) 
                                   getNameMethod.invoke(SecurityPrincipal,
                                                        emptyObjectArray);
                     }
                  }
                  catch(Throwable _ex) {
                     // Failures here are only logged; the workload is still created below with
                     // whatever user name was found.
                     if (Collector.LoggingEnabledExceptions) {
                        Collector.writeToLog("Unable to obtain EJB request" +
                                             " info due to exception " + 
                                              Collector.getStringForObject(_ex));
                        Collector.printStackTraceToLog(_ex);
                     }
                  }                  
               }
            }

            // Creates the workload with kind 8, using the class and method names both for the
            // entry and as the workload names, a null remote address, the arguments kept on the
            // entry and false as the last flag.
            CurrentStack.makeWorkload(8,
                                      _ClassName,
                                      _MethodName,
                                      UserName,
                                      null, 
                                      _Obj, IMEntry.Arguments,
                                      _Parms,
                                      _ClassName,
                                      _MethodName,
                                      false);

            if (Collector.LoggingEnabled) {
               Collector.writeToLog("Principal name associated with" +
                                    " Entity EJB " + _ClassName + 
                                    " is " + UserName);
            }
         }
      }
      catch (Throwable _e) {
         // A failure anywhere in the body is handled here and the method still returns true.
         handleHookException(_e);
      } // end of exception handler

      // True is returned even after a handled exception, so false means only that methodEntry made
      // no entry.
      return true;
   }

   /** Processes entering a Session EJB method.
   <p>

   @param _TheThread Thread that the workload ran on
   @param _MethodEntry Type of method being invoked
   @param _ClassName Class name under which the call was made
   @param _MethodName Method name 
   @param _Parms Parameter list on the method being called
   @param _Obj Partitioning object
   @param _Arguments Arguments to method being invoked

   @return true=Processed OK, false=no entry was created
   */
   public static boolean sessionEJBMethodEntry(Thread _TheThread,
                                               int _MethodEntry,
                                               String _ClassName,
                                               String _MethodName,
                                               String _Parms, 
                                               Object _Obj,
                                               Object[] _Arguments) {
      // Logged before the try, as in the entity hook, so this trace runs even if the collector
      // lookup later fails.
      if (Collector.LoggingEnabled) {
         Collector.writeToLog("Entering HookMethods.sessionEJBMethodEntry" + 
                              "(TISSSOO[]). " +
                              "ClassName: " + _ClassName + 
                              " Method: " + _MethodName);
      }

      try {
         Collector TheCollector = Collector.getCollector();
         InstrumentedStack CurrentStack = 
                        TheCollector.findStackForThisThread(_TheThread);
         // Same decision as for entity beans: the stack decides first, then the same-object test
         // below can cancel it.
         boolean isWorkload = CurrentStack.canNewWorkloadBeCreated();

         // A call on the same object as the top entry does not start
         // a new workload
         if (isWorkload && _Obj != null) {
            // The identity check is against the top entry's Token and is made before this call's
            // entry is pushed.
            InstrumentedMethodEntry IMEntry = CurrentStack.getTopEntry();
            if (IMEntry != null && 
                _Obj == IMEntry.Token) {
               isWorkload = false;
            }
         }   

         // Same push as for entity beans: empty argument string, raw arguments kept, null when the
         // call is not recorded.
         InstrumentedMethodEntry IMEntry = 
            TheCollector.methodEntry(_TheThread,
                                     _MethodEntry,
                                     _ClassName,
                                     _MethodName,
                                     _Parms,
                                     _Obj,
                                     CurrentStack,
                                     "",
                                     false, null,false, _Arguments);
         // No entry means no tracking and no workload for this call.
         if (IMEntry == null) {
            //No entry was created
            return false;
         }
         // Tracking runs only with the collector flag on and a non-null argument array.
         if (TheCollector.ObjectTrackingIsEnabled &&
             _Arguments != null) {
            IMEntry.trackObjects(_Arguments);
         }

         // The principal lookup and makeWorkload run only for a call that starts a workload.
         if (isWorkload) {

            //This call started a workload.  Process the parameters

            String UserName = Texts.getString("FLAGGED_UNKNOWN");
            if (_Obj != null) {
               // Finds the context object remembered for this session bean; a null result leaves
               // UserName at its default.
               Object SessionContext = 
                         TheCollector.findRememberedObject(_Obj);
               if (SessionContext != null) {
                  try{
                     //Find userid running under from security principal
                     //via the SessionContext object
                     Class SessionContextClass = SessionContext.getClass();
                     // Logs the runtime class and text of the context, which helps show why a
                     // later reflective call failed.
                     if (Collector.LoggingEnabled) {
                        Collector.writeToLog("Found class for" + 
                                             " SessionContext = " + 
                                             SessionContextClass.getName() + 
                                             "  SessionContext.toString() = " + 
                                             Collector.getStringForObject(SessionContext));
                     }

                     // The method is looked up on the runtime class and invoked with no arguments;
                     // any failure goes to the catch below.
                     Method getCallerPrincipalMethod = 
                                          SessionContextClass.getMethod("getCallerPrincipal", 
                                                                         emptyClassArray);
         
                     Object SecurityPrincipal = 
                                          getCallerPrincipalMethod.invoke(SessionContext,
                                                                         emptyObjectArray);
                     // A null principal keeps the default user name.
                     if (SecurityPrincipal != null) {
                        Class SecurityPrincipalClass = SecurityPrincipal.getClass();
                        Method getNameMethod = 
                                          SecurityPrincipalClass.getMethod("getName",
                                                                         emptyClassArray);
         
                        // The String cast and the invoke share the catch below, so any failure
                        // leaves UserName as it was.
                        UserName = (String) getNameMethod.invoke(SecurityPrincipal,
                                                                emptyObjectArray);
                     }
                  }
                  catch(Throwable _ex) {
                     // Only logged; workload creation below still goes ahead.
                     if (Collector.LoggingEnabledExceptions) {
                        Collector.writeToLog("Unable to obtain EJB request" + 
                                             " info due to exception " + 
                                             Collector.getStringForObject(_ex));
                        Collector.printStackTraceToLog(_ex);
                     }
                  }                  
               }
            }

            // Uses kind 8 with the same argument layout as the entity hook, so both bean kinds
            // produce workloads of one shape.
            CurrentStack.makeWorkload(8,
                                      _ClassName,
                                      _MethodName,
                                      UserName,
                                      null,
                                      _Obj, IMEntry.Arguments,
                                      _Parms,
                                      _ClassName,
                                      _MethodName,
                                      false);

            if (Collector.LoggingEnabled) {
               Collector.writeToLog("Principal name associated with Session" + 
                                    " EJB " + _ClassName + " is " + UserName);
            }
         }
      }
      catch (Throwable e) {
         // Failures are handled here and the method returns true.
         handleHookException(e);
      }

      // False is possible only through the early return when no entry was created.
      return true;
   }

   /** Collector DoGet servlet entry task switch worker method.  This
       method is called when HTTP requests are anticipated so some
       HTTP information can be collected.
       <p>
       @param _TheThread Thread that the method ran on
       @param _MethodType Method type enumerated constant
       @param _ClassName PFQ class name under which method was called 
       @param _MethodName PFQ method name 
       @param _Parms Parameters on the method being called
       @param _Obj Partitioning object.  Used to assure that a workload is not
                   created when invoked with an object that was used in a 
                   previous workload.
       @param _Request HttpServletRequest object
       @param _Response HttpServletResponse object
       @param _WorkloadNamingRuleIndex index into workload naming array
       @param _ShowMethodArguments true=invoker set specification to have method
                                        show arguments

       @return true=Processed OK, false=no entry was created
    */
   public static boolean servletDoGetEntry(Thread _TheThread, int _MethodType, 
                                           String _ClassName, 
                                           String _MethodName,
                                           String _Parms, 
                                           Object _Obj,
                                           HttpServletRequest _Request,
                                           HttpServletResponse _Response,
                                           int    _WorkloadNamingRuleIndex,
                                           boolean _ShowMethodArguments) {
      // The whole body sits in one try, so a failure in any step, including the argument list, is
      // handled below and the method returns true.
      try {
         Collector theCollector = Collector.getCollector();  
         InstrumentedStack ThisStack = 
               theCollector.findStackForThisThread(_TheThread);
         // Asks the stack whether its state allows a new workload; the check below can only
         // withdraw that permission.
         boolean isWorkload = ThisStack.canNewWorkloadBeCreated();

         // A servlet call on the same object as a servlet entry on top of
         // the stack already belongs to that workload and does not create
         // a new one
         if (isWorkload && _Obj != null &&  ThisStack != null) {
            // Unlike the EJB hooks, this compares with the top entry's MethodObject, and only a
            // top entry of method type 50 or 51 cancels the workload.
            InstrumentedMethodEntry IMEntry = ThisStack.getTopEntry();
            if (IMEntry != null && 
                _Obj == IMEntry.MethodObject) {
               if (IMEntry.MethodType == 50 ||
                   IMEntry.MethodType == 51) {
                  isWorkload = false;
                  if (Collector.LoggingEnabled) {
                     Collector.writeToLog("Servlet " + _ClassName +
                                          " " + _MethodName +
                                          " is not a workload.  Invoked with" +
                                          " same object " + 
                                          Collector.getStringForObject(_Obj) + 
                                          " as prior workload");
                  }
               }
            }
         }

         // Arguments to servlet are parameters passed to the servlet
         StringBuffer ArgumentString = new StringBuffer();
         // Parameters are collected only when both the collector-wide flag and this call's flag
         // are set; otherwise the entry gets an empty argument string.
         if (theCollector.ShowMethodArguments && _ShowMethodArguments) {
            try{
               // Reflection on the request's runtime class; passing null as the parameter types to
               // getMethod is treated as an empty list.
               Class ServletRequestClass = _Request.getClass();
               Method getParameterNamesMethod = 
                      ServletRequestClass.getMethod("getParameterNames", null);
               Method getParameterValuesMethod = 
                        ServletRequestClass.getMethod("getParameterValues", 
                                                       new Class[] {String.class});

               // Get all of the parameters and construct the string
               // with all values

               Enumeration ParmNames = (Enumeration) 
                                       getParameterNamesMethod.invoke(_Request);
               // Builds name=value pairs separated by commas and puts multi-valued parameters in
               // brackets; for example a=1 and b with values 2 and 3 give "a=1,b=(2,3)". A
               // parameter with an empty value array adds only "name=".
               while (ParmNames.hasMoreElements()) {
                  if (ArgumentString.length() >0) {
                     ArgumentString.append(",");
                  }
                  String NextParmName = (String) ParmNames.nextElement();
                  ArgumentString.append(NextParmName);
                  ArgumentString.append("=");
                  String[] ParmValues = (String[]) 
                                        getParameterValuesMethod.invoke(_Request,
                                                                        NextParmName);
                  int NumValues = ParmValues.length;
                  if (NumValues == 1) {
                     ArgumentString.append(ParmValues[0]);
                  } else if (NumValues > 1) {
                     ArgumentString.append("(");
                     for (int i = 0; i < NumValues; i++) {
                        ArgumentString.append(ParmValues[i]);
                        if (i < (NumValues -1)) {
                           ArgumentString.append(",");
                        }
                     }
                     ArgumentString.append(")");
                  }
               }
            }
            catch(Exception _Ex) {
               if (Collector.LoggingEnabledExceptions) {
                  Collector.writeToLog("Collector.servletDoGetEntry catches" +
                                       " exception " + 
                                       Collector.getStringForObject(_Ex));
               }
               // On failure the partly built text is replaced as a whole by the unknown text, so
               // no fragment of the list is recorded.
               ArgumentString.replace(0,ArgumentString.length(),
                                      Texts.getString("LC_UNKNOWN"));
            }
         }

         // Pushes the entry with the built argument string and a null argument array, so no object
         // tracking is done for servlets.
         InstrumentedMethodEntry IMEntry = 
            theCollector.methodEntry(_TheThread, _MethodType, 
                                     _ClassName, _MethodName, _Parms, _Obj,
                                     ThisStack, ArgumentString.toString(),
                                     false, null, false ,null);

         // Without an entry there is nothing to attach a workload to, so the request details below
         // are not read.
         if (IMEntry == null) {
            //No entry was created
            return false;
         }

         // The request details and the naming rules are read only for a call that starts a
         // workload.
         if (isWorkload) {
            Class  ServletRequestClass = _Request.getClass();
            // Defaults stay in place when the reflective reads below fail before assigning these
            // values.
            String RemoteUser = Texts.getString("FLAGGED_S_UNKNOWN");
            String RemoteAddr = Texts.getString("FLAGGED_S_UNKNOWN");

            //Determine the workload name being used, assume it is the
            //class name unless modified by naming rules
            String WorkloadMajorName = _ClassName;
            // The runtime class of the servlet object takes the place of the class name passed in,
            // so a subclass is named by its own class rather than the class the hook was placed
            // in.
            if (_Obj != null) {
               WorkloadMajorName = _Obj.getClass().getName();
            }

            // A negative index means no naming rule applies, and the class-based name stands.
            if (_WorkloadNamingRuleIndex >= 0) {
               //Determine the workload name being used for the servlet 
               //based on the URL in the request.  This overrides the
               //naming process used based on the class.
               WorkloadNamingRule Rule = 
                  ParsedControlFile.getWorkloadNamingRule(_WorkloadNamingRuleIndex);
               // The URL is used only when a rule exists and asks for the URL as the servlet's
               // major name; any other rule leaves the class-based name.
               if (Rule != null && 
                   Rule.shouldUseURLAsServletMajorName()) {
                  //Use the URL information and ignore the class
                  String SaveWorkloadName = WorkloadMajorName;
                  // The class-based name is saved just before this so it can be restored if the
                  // URL path yields nothing.
                  try{
                     //Prefer to use getRequestURL(), fall back to
                     //getRequestURI() if it is not available
                     Method GetURLMethod = 
                               ServletRequestClass.getMethod("getRequestURL", 
                                                  null);
                     // setAccessible(true) turns off Java access checks, so a public method on a
                     // non-public request class can still be invoked.
                     GetURLMethod.setAccessible(true);
                     StringBuffer URL = (StringBuffer) 
                                     GetURLMethod.invoke(_Request,
                                                         emptyObjectArray);

                     if(Collector.LoggingEnabled) {
                        Collector.writeToLog("Resolved URL " + 
                                             URL.toString() + 
                                             " for class " + _ClassName + 
                                             " and method " + _MethodName);
                     }

                     // The builder gets the full URL text with true; the URI fallback below passes
                     // false.
                     WorkloadMajorName =  
                        theCollector.buildServletWorkloadNameFromURL(URL.toString(),true,
                                                                     Rule);
                  }
                  catch(NoSuchMethodException _NSMEx) {
                     //There is no getRequestURL(), look at URI
                     try{
                        // This fallback is reached only on NoSuchMethodException; other failures
                        // from the URL path go to the later catch and keep the class-based name.
                        Method GetURIMethod = 
                                  ServletRequestClass.getMethod("getRequestURI", 
                                                     null);
                        GetURIMethod.setAccessible(true);
                        String URI = (String)  
                                        GetURIMethod.invoke(_Request,
                                                            emptyObjectArray);

                        if(Collector.LoggingEnabled) {
                           Collector.writeToLog("Resolved URI " + 
                                                URI +
                                                " for class " + _ClassName + 
                                                " and method " + _MethodName);
                        }

                        // The URI, a path without scheme or host, goes to the same builder with
                        // false.
                        WorkloadMajorName =  
                                  theCollector.buildServletWorkloadNameFromURL(URI,
                                                                               false, 
                                                                               Rule);
                     }
                     catch(Exception _Ex) {
                        //Nothing to do if there is no getRequestURI(), 
                        //Use WorkloadName derived from the class
                        if (Collector.LoggingEnabledExceptions) {
                           Collector.writeToLog("Unable to obtain servlet" + 
                                                " request URI due to" + 
                                                " exception " + 
                                                Collector.getStringForObject(_Ex));
                           Collector.printStackTraceToLog(_Ex);
                        }
                     }
                  } // End of catch of NoSuchMethodException
                  catch(Exception _Ex) {
                     //If there is some other exception, still 
                     //use workload name derived from the class
                     if (Collector.LoggingEnabledExceptions) {
                        Collector.writeToLog("Unable to obtain servlet" + 
                                             " request URL due to" + 
                                             " exception " + 
                                             Collector.getStringForObject(_Ex));
                        Collector.printStackTraceToLog(_Ex);
                     }
                  }

                  // The builder may return null or an empty string; either one restores the saved
                  // class-based name so the workload is never created without a name.
                  if (WorkloadMajorName == null ||
                      WorkloadMajorName.length() == 0) {
                     WorkloadMajorName = SaveWorkloadName;
                     if (Collector.LoggingEnabled) {
                        Collector.writeToLog("Unable to obtain URL workload name for class " + 
                                             _ClassName + " and method " +
                                             _MethodName);
                     }
                  } else {
                     if (Collector.LoggingEnabled) {
                        Collector.writeToLog("Created workload major name " + 
                                             WorkloadMajorName);
                     }
                  }
               } // End if workload naming rule says to use the URL
            } // End if workload naming rule for this servlet method was found


            // Independent of the naming step: any lookup or invoke failure ends the block, and
            // RemoteUser and RemoteAddr keep whatever was assigned before the failure.
            try{
               // Get the information about the user, URI etc. for the request
                  Method getRemoteUserMethod  = 
                         ServletRequestClass.getMethod("getRemoteUser", 
                                                       emptyClassArray);
            
                  Method getRequestURIMethod = 
                         ServletRequestClass.getMethod("getRequestURI", 
                                                        emptyClassArray);

                  Method getQueryStringMethod  = 
                         ServletRequestClass.getMethod("getQueryString", 
                                                        emptyClassArray);

                  Method getRemoteAddrMethod  = 
                         ServletRequestClass.getMethod("getRemoteAddr", 
                                                       emptyClassArray);

                  // All five methods are looked up before any is invoked, so if one lookup fails,
                  // including getSession, neither user nor address is read.
                  Method getSessionMethod  = 
                         ServletRequestClass.getMethod("getSession", 
                                                       boolClassArray);

                  // RemoteUser is read before RemoteAddr; a failure between the two keeps the user
                  // but leaves the address at its default.
                  RemoteUser = (String) 
                               getRemoteUserMethod.invoke(_Request, 
                                                          emptyObjectArray);

                  String RequestURI = (String) 
                               getRequestURIMethod.invoke(_Request, 
                                                          emptyObjectArray);

                  String QueryString = (String) 
                               getQueryStringMethod.invoke(_Request, 
                                                          emptyObjectArray);

                  RemoteAddr = (String) 
                               getRemoteAddrMethod.invoke(_Request, 
                                                           emptyObjectArray);

                  // The session is fetched only when logging is on, because it appears only in
                  // this trace line.
                  if (Collector.LoggingEnabled) {
                     Object Session = getSessionMethod.invoke(_Request,
                                                              falseObjectArray);

                     String SessionId = Texts.getString("SC_UNKNOWN");
                     if (Session != null) {
                        // The session id grants access to the session,
                        // so only its presence is logged
                        SessionId = "present";
                     }

                     Collector.writeToLog("Servlet " + 
                                          WorkloadMajorName + 
                                          " invoked with remote user = " + 
                                          RemoteUser + 
                                          "  RequestURI = " + RequestURI +
                                          "  QueryString = " + QueryString +
                                          "  RemoteAddr = " + RemoteAddr + 
                                          "  SessionId = " + SessionId);
                  }
               }
               catch(Exception _ex) {
                  if (Collector.LoggingEnabledExceptions) {
                     Collector.writeToLog("Unable to obtain servlet" + 
                                          " request info due to exception " + 
                                           Collector.getStringForObject(_ex));
                     Collector.printStackTraceToLog(_ex);
                  }
               }                  

            // Creates a kind 13 workload carrying the remote user and address, the parameter
            // string and the major name chosen above, with the method name as the minor name.
            ThisStack.makeWorkload(13, _ClassName, _MethodName, 
                                   RemoteUser, RemoteAddr, _Obj, 
                                   ArgumentString.toString(), _Parms, 
                                   WorkloadMajorName, _MethodName, false);         
         }
      }
      catch (Throwable e) {
         // Failures are handled here; the method still returns true because an entry may already
         // be on the stack.
         handleHookException(e);
      }

      // False comes only from the early return when no entry was created.
      return true;
   }

   // ************************************************************************
   //    Collector NamingManager.getObjectInstance task switch worker method.
   // ************************************************************************
   /**
    * Called on entry to NamingManager.getObjectInstance.
    *
    * @param  _Thread Thread entering method.
    * @param  _TaskSwitch Type of method being invoked.
    * @param  _PFQClassName PFQ class name under which method was called.
    * @param  _PFQMethodName PFQ method name.
    * @param  _PFQParameterList Parameters on the method being called.
    * @param  _Reference Reference object, kept on the created entry.
    * @param  _Name The name identifying the object being returned.
    * @param  _NameContext The context relative to which the name parameter is specified.
    * @param  _Environment The possibly null environment used in creating the object.
    * @param  _IsIndirect true if the call is an indirect invocation of this method.
    *
    * @return true if an entry was created, otherwise false.
    */
   public static boolean sqlNamingManagerGetObjectInstanceEntry(Thread _Thread,
                                                                int _TaskSwitch,
                                                                String _PFQClassName,
                                                                String _PFQMethodName,
                                                                String _PFQParameterList,
                                                                Object _Reference,
                                                                Object _Name,
                                                                Object _NameContext,
                                                                Object _Environment,
                                                                boolean _IsIndirect) {
      // Remains null on any failure before the entry exists, which makes the method return false.
      InstrumentedMethodEntry IEntry = null;
      try {
         if (Collector.LoggingEnabled) {
            Collector.writeToLog("sqlNamingManagerGetObjectInstanceEntry entered");
         }
         // The stack is found up front because the SQL depth of that stack is raised once the
         // entry exists.
         Collector theCollector = Collector.getCollector();

         //Find the stack for the current thread
         InstrumentedStack CurrentStack = 
                    theCollector.findStackForThisThread(_Thread);

         // With no reference object the argument string stays null rather than empty.
         String ArgumentString = null;
         if (_Reference != null) {
            ArgumentString = Collector.getStringForObject(_Reference);
         }

         // Create an entry
         IEntry = methodEntry(_Thread, _TaskSwitch,
                              _PFQClassName,
                              _PFQMethodName, _PFQParameterList,null,
                              ArgumentString,
                              _IsIndirect);

         // The reference object itself is kept on the entry as Token2, next to its text form in
         // the argument string.
         if (IEntry != null) {
            IEntry.Token2 = _Reference;

            // The stack's SQL depth rises by 2 only when an entry was created and a stack was
            // found.
            if (CurrentStack != null) {
               CurrentStack.incrementSqlMethodDepth((short) 2);
            }
         }
      }

      catch (Throwable e) {
         // Failures are handled here; the return value below still reports whether an entry was
         // made.
         handleHookException(e);
      } // end of exception handler
      // Outside the try, so the exit trace also appears after a handled failure.
      if (Collector.LoggingEnabled) {
         Collector.writeToLog("sqlNamingManagerGetObjectInstanceEntry exited");
      }
      // Unlike the EJB and servlet hooks, this returns true only when an entry exists, even if a
      // failure came afterwards.
      return (IEntry != null);
   } // end of NamingManager.getObjectInstance entry hook

   // **************************************************************************
   //    Collector DataSourceResourceFactory.getObjectInstance task switch worker method.
   // **************************************************************************
   /**
    * Called on entry to DataSourceResourceFactory.getObjectInstance.
    *
    * @param  _Thread Thread entering method.
    * @param  _TaskSwitch Type of method being invoked.
    * @param  _PFQClassName PFQ class name under which method was called.
    * @param  _PFQMethodName PFQ method name.
    * @param  _PFQParameterList Parameters on the method being called.
    * @param  _ThisObject The this object for the method
    * @param  _Reference Reference object, kept on the created entry.
    *
    * @return true if an entry was created, otherwise false.
    */
   public static boolean sqlDataSourceResourceFactoryGetObjectInstanceEntry(Thread _Thread,
                                                                            int _TaskSwitch,
                                                                            String _PFQClassName,
                                                                            String _PFQMethodName,
                                                                            String _PFQParameterList,
                                                                            Object _ThisObject,
                                                                            Object _Reference) {
      // Null unless the entry is created, which sets the return value.
      InstrumentedMethodEntry IEntry = null;
      try {
         if (Collector.LoggingEnabled) {
            Collector.writeToLog("sqlDataSourceResourceFactoryGetObjectInstanceEntry entered");
         }
         Collector theCollector = Collector.getCollector();

         //Find the stack for the current thread
         InstrumentedStack CurrentStack = 
                    theCollector.findStackForThisThread(_Thread);

         // Same conversion as in the naming manager hook: null when there is no reference object.
         String ArgumentString = null;
         if (_Reference != null) {
            ArgumentString = Collector.getStringForObject(_Reference);
         }

         // Create an entry
         IEntry = methodEntry(_Thread, _TaskSwitch,
                              _PFQClassName,
                              _PFQMethodName, _PFQParameterList,
                              _ThisObject, ArgumentString,
                              null);

         // Keeps the reference object on the entry; the method's this object was passed as the
         // partitioning object when the entry was created.
         if (IEntry != null) {
            IEntry.Token2 = _Reference;

            if (CurrentStack != null) {
               // Raises the SQL depth by the same 2 as the naming manager hook, and only when an
               // entry and a stack both exist.
               CurrentStack.incrementSqlMethodDepth((short) 2);
            }
         }

      }
      catch (Throwable e) {
         // A failure does not change IEntry once set, so the return below still reflects the
         // entry.
         handleHookException(e);
      } // end of exception handler
      // Runs after the try whether or not a failure was handled.
      if (Collector.LoggingEnabled) {
         Collector.writeToLog("sqlDataSourceResourceFactoryGetObjectInstanceEntry exited");
      }
      // True only when an entry was pushed.
      return (IEntry != null);
   } // end of DataSourceResourceFactory.getObjectInstance entry hook

}
