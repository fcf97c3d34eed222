/*
 * Exit hooks for instrumented JTA, servlet, HTTP session, EJB, socket and JDBC calls close the
 * method entry that the matching entry hook opened, and record what the call touched. Most public
 * exits get the Collector, find this thread's InstrumentedStack and read the objects the entry
 * hook stored in the current entry's Token and Token2 fields, as setEJBContextEntry shows. They
 * hand those objects to a private process method, which ends with methodExit. Objects are linked
 * to derived data through rememberThis, findRememberedObject and forgetThis, so a socket stream
 * later carries its address and a returned statement its SQL text. Token-based hooks catch
 * Throwable and pass it to handleHookException, so their failures stay out of the instrumented
 * call.
 */
package com.rallanix.kwe.workanalysis;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * All members are static. The hooks keep no state of their own apart from the two shared empty
 * arrays; all tracking lives in the Collector and the per-thread stack.
 */
public abstract class HookMethods
{

	/**
	 * Shared zero-length parameter list passed to getMethod, so looking up the no-argument getId
	 * does not allocate a new array on every hook call.
	 */
	private final static Class[] emptyClassArray = new Class[0];
	/**
	 * Matching empty argument list for invoking getId; one instance can be shared because a
	 * zero-length array holds nothing that could be changed.
	 */
	private final static Object[] emptyObjectArray = new Object[0];

	/**
	 * Handles the exit from a transaction manager commit operation
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void jtaTranmgrCommitExit(Object _Obj)
	{
		// The stack and its current token are read here and passed together to
		// processJtaTranmgrCommitExit, so the process step works on the entry the commit entry
		// hook opened.
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJtaTranmgrCommitExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			// Any failure, including a missing stack or token, goes to handleHookException and is
			// not thrown into the instrumented commit call.
			handleHookException(e);
		}
	}

	/**
	 * Processes the exit from a JTA transaction manager resume operation
	 * 
	 * @param TransactionManager
	 *            The TransactionManager object being worked with
	 * @param Transaction
	 *            The transaction object being worked with
	 * @param _Stack
	 *            The current stack
	 */

	private static void processJtaTranmgrResumeExit(Object TransactionManager, Object Transaction, InstrumentedStack _Stack)
	{
		// Closes the current entry with type 38 and empty major and minor names; false is the last
		// methodExit flag in every stack-based exit in this class.
		methodExit(null, 38, "", "", _Stack, false);
	}

	/**
	 * Handles the exit from a resume method of the JTA transaction manager
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void jtaTranmgrResumeExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// Resume reads both tokens from the same current entry: Token arrives as the
			// transaction manager and Token2 as the transaction.
			processJtaTranmgrResumeExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Processes the "exit" from a JTA transaction manager rollback method call.
	 * 
	 * @param TransactionManager
	 *            The TransactionManager object being worked with
	 * @param _Stack
	 *            The current stack
	 */

	private static void processJtaTranmgrRollbackExit(Object TransactionManager, InstrumentedStack _Stack)
	{
		// Same shape as the resume exit, with type 39 and only the first token.
		methodExit(null, 39, "", "", _Stack, false);
	}

	/**
	 * Handles the exit from a rollback method of the JTA transaction manager
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void jtaTranmgrRollbackExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJtaTranmgrRollbackExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Processes the exit from a JTA transaction register operation
	 */

	private static void processJtaTranRegisterExit(Object Transaction, InstrumentedStack _Stack)
	{
		// Closes the entry with type 34; only the stack decides which entry is closed.
		methodExit(null, 34, "", "", _Stack, false);
	}

	/**
	 * Handles the exit from a transaction register method
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void jtaTranRegisterExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJtaTranRegisterExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Processes the "exit" from a JTA transaction rollback method call.
	 */

	private static void processJtaTranRollbackExit(Object Transaction, InstrumentedStack _Stack)
	{
		// Type 35, otherwise identical to the register exit.
		methodExit(null, 35, "", "", _Stack, false);
	}

	/**
	 * Handles the exit from a rollback method of the JTA transaction
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void jtaTranRollbackExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJtaTranRollbackExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Processes the "exit" from a JTA user transaction begin operation.
	 * 
	 * @param UserTransaction
	 *            The UserTransaction object being worked with
	 * @param _Stack
	 *            The current stack
	 */

	private static void processJtaUsertranBeginExit(Object UserTransaction, InstrumentedStack _Stack)
	{
		// Type 40 closes the user-transaction begin entry with empty names.
		methodExit(null, 40, "", "", _Stack, false);
	}

	/**
	 * Handles the exit from a begin method of the JTA user transaction
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void jtaUsertranBeginExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJtaUsertranBeginExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Processes the "exit" from a JTA user transaction commit operation.
	 * 
	 * @param UserTransaction
	 *            The UserTransaction object being worked with
	 * @param _Stack
	 *            The current stack
	 */

	private static void processJtaUsertranCommitExit(Object UserTransaction, InstrumentedStack _Stack)
	{
		// Type 41 for commit on the user transaction.
		methodExit(null, 41, "", "", _Stack, false);
	}

	/**
	 * Handles the exit from a commit method of the JTA user transaction
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void jtaUsertranCommitExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJtaUsertranCommitExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Processes the "exit" from a JTA user transaction rollback method call.
	 *
	 * @param UserTransaction
	 *            The UserTransaction object being worked with
	 * @param _Stack
	 *            The current stack
	 */

	private static void processJtaUsertranRollbackExit(Object UserTransaction, InstrumentedStack _Stack)
	{
		// Type 42 for rollback on the user transaction.
		methodExit(null, 42, "", "", _Stack, false);
	}

	/**
	 * Handles the exit from a rollback method of the JTA user transaction
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void jtaUsertranRollbackExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processJtaUsertranRollbackExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	public static void remoteEJBMethodExit(Object _Obj, String _InterfaceName)
	{
		// Needs no token, so it calls the four-argument methodExit directly, with the interface
		// name as the major name and null as the minor name; no try/catch wraps this call here.
		methodExit(_Obj, 12, _InterfaceName, null);
	}

	public static void servletDoGetExit(Object _Obj)
	{
		// Passes null as the major name and an empty minor name, the same pattern the session EJB
		// activate, create and passivate exits use with their own type codes.
		methodExit(_Obj, 13, null, "");
	}

	/**
	 * ExitPoint: Session hook: Handles the exit from getSession on a request
	 * 
	 * @param _Session
	 *            The returned session object
	 */

	public static void servletRequestGetSessionExit(Object _Session)
	{
		try
		{
			// The request object is in the token.

			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			Object _Request = theCollector.getCurrentToken(CurrentStack);
			// The returned session comes in as the argument while the request comes from the
			// token, so both objects reach processServletRequestGetSessionExit.
			processServletRequestGetSessionExit(_Request, _Session, CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	public static void sessionEJBActivateExit(Object _Obj)
	{
		methodExit(_Obj, 2, null, "");
	}

	/**
	 * ExitPoint: Session hook: Finish processing a session EJB creation.
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void sessionEJBCreateExit(Object _Obj)
	{
		methodExit(_Obj, 7, null, "");
	}

	/**
	 * ExitPoint: Exit from a session bean method.
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void sessionEJBMethodExit(Object _Obj)
	{
		// Unlike the other session EJB exits, this one passes null for the minor name as well as
		// for the major name.
		methodExit(_Obj, 8, null, null);
	}

	public static void sessionEJBPassivateExit(Object _Obj)
	{
		methodExit(_Obj, 3, null, "");
	}

	/**
	 * ExitPoint: Session hook: The bean's ejbRemove has run; the bean is forgotten by the collector.
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void sessionEJBRemoveExit(Object _Obj)
	{
		try
		{
			// Forget the bean held in the token

			Collector TheCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();
			Object Bean = TheCollector.getCurrentToken(CurrentStack);
			// The bean is forgotten before methodExit closes the entry that held it. If forgetThis
			// throws, methodExit is skipped and the outer catch reports the failure.
			TheCollector.forgetThis(Bean);

			methodExit(_Obj, 6, null, "", CurrentStack, false);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * This method handles the exit from a session invalidate operation.
	 * 
	 * @param theSession
	 *            The session object.
	 * @param _Stack
	 *            The collection stack.
	 */

	private static void processSessionInvalidateExit(Object theSession, InstrumentedStack _Stack)
	{
		try
		{
			// Look up the remembered session by its ID, clear its attributes and drop it from the map.
			Collector TheCollector = Collector.getCollector();

			try
			{
				// getMethod throws NoSuchMethodException when the session class has no public
				// getId. That lands in the inner catch, which still lets methodExit run below.
				Method getIDMethod = theSession.getClass().getMethod("getId", emptyClassArray);
				if (getIDMethod != null)
				{
					String sessionID = (String) getIDMethod.invoke(theSession, emptyObjectArray);
					// When no session is remembered under this ID, the null reference makes
					// clearSetOfSessionAttributes throw. The inner catch reports it and the map is
					// left unchanged.
					RememberedHttpSession TheRememberedSession = (RememberedHttpSession) TheCollector.httpSessionMap.get(sessionID);

					TheRememberedSession.clearSetOfSessionAttributes();
					// Attributes are cleared first and the map entry is removed afterwards while
					// holding the map's own monitor, so the remembered session is emptied before
					// it leaves the map.
					synchronized (TheCollector.httpSessionMap)
					{
						TheCollector.httpSessionMap.remove(sessionID);
					}
				}
			}
			catch (Exception ex)
			{
				handleHookException(ex);
			}

			// Placed after the inner catch, so the stack entry is closed with type 0 whether or
			// not the session lookup succeeded.
			methodExit(null, 0, "", "", _Stack, false);

		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * ExitPoint: Session hook: Handles the exit from a session invalidate call and releases the remembered session.
	 * 
	 * @param _Obj
	 *            Not used here.
	 */

	public static void sessionInvalidateExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processSessionInvalidateExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Handle the exit from a session's setAttribute method
	 * 
	 * @param theSession
	 *            The session we were working on
	 * @param _Stack
	 *            The collection stack for this thread
	 */

	private static void processSessionSetAttributeExit(Object theSession, InstrumentedStack _Stack)
	{
		try
		{
			Collector TheCollector = Collector.getCollector();

			RememberedHttpSession rememberedSession = null;

			// Ask the session object for its session ID

			Method getIDMethod = theSession.getClass().getMethod("getId", emptyClassArray);
			// Here getId is looked up in the same try as methodExit. A missing or failing getId
			// therefore skips methodExit, unlike the invalidate exit.
			if (getIDMethod != null)
			{
				String sessionID = (String) getIDMethod.invoke(theSession, emptyObjectArray);
				// Returns null when the session was never remembered; the check below then skips
				// the recount.
				rememberedSession = (RememberedHttpSession) TheCollector.httpSessionMap.get(sessionID);
			}

			// If we have something remembered, let it recount its associated objects.

			if (rememberedSession != null && rememberedSession != Collector.DummyRememberedHttpSession)
			{
				// Recounts only for a real remembered session. The shared
				// Collector.DummyRememberedHttpSession placeholder is never asked to count the
				// attributes now on theSession.
				rememberedSession.countAssociatedObjects(theSession);
			}
			methodExit(null, 0, "", "", _Stack, false);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * ExitPoint: Session hook: Handles the exit from a session's setAttribute method.
	 * 
	 * @param _Obj
	 *            Not used here.
	 */

	public static void sessionSetAttributeExit(Object _Obj)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processSessionSetAttributeExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * EntryPoint: Before an EJB is given its context by setEJBContext.
	 * 
	 * @param _TheThread
	 *            The thread object assigned to this entry hook
	 * @param _MethodType
	 *            The method type being worked with
	 * @param _ClassName
	 *            The class for the method entry being worked with
	 * @param _MethodName
	 *            The name of the method we're entering
	 * @param _Parms
	 *            The parameters for this method call
	 * @param _Obj
	 *            The EJB
	 * @param _Context
	 *            The context assigned to the bean
	 * @return true if a method entry was created; the EJB and its context are then kept in its Token and Token2 fields.
	 */
	public static boolean setEJBContextEntry(Thread _TheThread, int _MethodType, String _ClassName, String _MethodName, String _Parms, Object _Obj, Object _Context)
	{
		InstrumentedMethodEntry IMEntry = null;
		try
		{
			// Starts from the localized LC_NULL text, so a null context still gives a printable
			// argument; a non-null context uses its getStringForObject form.
			String ArgumentString = Texts.getString("LC_NULL"); //$NON-NLS-1$
			if (_Context != null)
			{
				ArgumentString = Collector.getStringForObject(_Context);
			}
			IMEntry = methodEntry(_TheThread, _MethodType, _ClassName, _MethodName, _Parms, _Obj, ArgumentString, null);
			if (IMEntry != null)
			{
				// Storing the bean and its context on the entry is what lets setEJBContextExit
				// read them back with getCurrentToken and getCurrentToken2.
				IMEntry.Token = _Obj;
				IMEntry.Token2 = _Context;
			}
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
		// False both when methodEntry returns no entry and when anything threw before the entry
		// was assigned, since IMEntry then stays null.
		return (IMEntry != null);
	}

	/**
	 * ExitPoint: After setEJBContext has run on this bean, remember the context object assigned to the bean.
	 * 
	 * @param _Obj
	 *            The return object
	 */

	public static void setEJBContextExit(Object _Obj)
	{
		try
		{
			Collector TheCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = TheCollector.findStackForThisThread();
			Object theEJB = TheCollector.getCurrentToken(CurrentStack);
			Object theContext = TheCollector.getCurrentToken2(CurrentStack);

			// Replace whatever was remembered for this bean with a weak reference to its context

			TheCollector.forgetThis(theEJB);
			// A WeakReference does not keep the context reachable by itself. Code that reads this
			// record must call get and handle null once the context has been collected.
			TheCollector.rememberThis(theEJB, new WeakReference(theContext));

			methodExit(_Obj, 0, "", "", CurrentStack, false);

		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Processes the exit from Socket.getInputStream. The returned stream is remembered with a string made of the socket's remote
	 * address and its local and remote ports.
	 * 
	 * @param Token
	 *            The socket
	 * @param _Obj
	 *            The returned input stream
	 * @param _Stack
	 *            The collection stack for this thread
	 */

	private static void processSocketGetInputStreamExit(Socket Token, Object _Obj, InstrumentedStack _Stack)
	{
		Collector theCollector = Collector.getCollector();

		if (_Obj != null)
		{
			// Only remember the stream if nothing is remembered for it yet.

			if (theCollector.findRememberedObject(_Obj) == null)
			{
				InetAddress IAddress = Token.getInetAddress();
				// Builds "address(localPort/remotePort)". For example, if getStringForObject
				// renders the remote address as A, local port 50123 and remote port 8080 give
				// A(50123/8080). As in java.net.Socket, getPort is the remote port.
				String InetAddressAsString = new String(Collector.getStringForObject(IAddress) + "(" + Token.getLocalPort() + "/" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
														+ Token.getPort() + ")"); //$NON-NLS-1$

				// The address string is kept only for the first remembered stream object. Later
				// reads on the same stream look it up in processSocketReadExit.
				theCollector.rememberThis(_Obj, InetAddressAsString);
			}

		}

		// Runs for a null stream too, closing the entry with type 0 and the stream as the return
		// object.
		methodExit(_Obj, 0, "", "", _Stack, false);
	}

	/**
	 * ExitPoint: After Socket.getInputStream.
	 * 
	 * @param _Obj
	 *            The returned input stream
	 */

	public static void socketGetInputStreamExit(Object _Obj)
	{
		try
		{
			// The socket is in the token

			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The token is cast to Socket. A token of another type throws ClassCastException,
			// which is caught below, so the process method and its methodExit do not run.
			processSocketGetInputStreamExit((Socket) theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Processes the exit from Socket.getOutputStream. The returned stream is remembered with a string made of the socket's remote
	 * address and its local and remote ports.
	 * 
	 * @param Token
	 *            The socket
	 * @param _Obj
	 *            The returned output stream
	 * @param _Stack
	 *            The collection stack for this thread
	 */

	// The setup is line for line what we do for processSocketGetInputStreamExit. Any change
	//    to this method will have to find its way in there and vice versa.

	public static void processSocketGetOutputStreamExit(Socket Token, Object _Obj, InstrumentedStack _Stack)
	{
		Collector theCollector = Collector.getCollector();

		if (_Obj != null)
		{
			// Only remember the stream if nothing is remembered for it yet.

			if (theCollector.findRememberedObject(_Obj) == null)
			{
				InetAddress IAddress = Token.getInetAddress();
				String InetAddressAsString = new String(Collector.getStringForObject(IAddress) + "(" + Token.getLocalPort() + "/" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
														+ Token.getPort() + ")"); //$NON-NLS-1$

				// Output streams get the same address string as input streams, which
				// processSocketWriteExit then reads back.
				theCollector.rememberThis(_Obj, InetAddressAsString);
			}
		}

		methodExit(_Obj, 0, "", "", _Stack, false);
	}

	/**
	 * ExitPoint: After Socket.getOutputStream.
	 * 
	 * @param _Obj
	 *            The returned output stream
	 */

	public static void socketGetOutputStreamExit(Object _Obj)
	{
		try
		{
			// The socket is in the token

			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// Same cast and failure path as the input-stream exit.
			processSocketGetOutputStreamExit((Socket) theCollector.getCurrentToken(CurrentStack), _Obj, CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Processes the exit from a socket stream read, using the address string remembered for the stream.
	 * 
	 * @param InputStream
	 *            The stream we're reading from
	 * @param _Stack
	 *            The collection stack for this thread
	 */

	private static void processSocketReadExit(Object InputStream, InstrumentedStack _Stack)
	{
		try
		{
			Collector theCollector = Collector.getCollector();
			// The cast expects the address string stored by a getInputStream exit. Any other
			// remembered type throws ClassCastException, and the catch then skips methodExit.
			String INetAddressAsString = (String) theCollector.findRememberedObject(InputStream);
			// If the address string IS null, then we pass an empty string to the delay element we're creating.

			if (INetAddressAsString == null)
			{
				INetAddressAsString = ""; //$NON-NLS-1$
			}

			// Type 31 with the address as the major name, for example A(50123/8080), ties the read
			// to that connection; an unknown stream gives an empty major name.
			methodExit(null, 31, INetAddressAsString, "", _Stack, false); //$NON-NLS-1$
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * ExitPoint: Exit from a socket stream read.
	 * 
	 * @param _Obj
	 *            Not used here.
	 */

	public static void socketReadExit(Object _Obj)
	{
		try
		{
			// The stream is in the token

			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processSocketReadExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Processes the exit from a socket stream write, using the address string remembered for the stream.
	 * 
	 * @param OutputStream
	 *            The stream we're writing to
	 * @param _Stack
	 *            The collection stack for this thread
	 */

	private static void processSocketWriteExit(Object OutputStream, InstrumentedStack _Stack)
	{
		try
		{
			Collector theCollector = Collector.getCollector();

			// Same lookup and cast rules as the read exit, applied to the output stream held in
			// the token.
			String INetAddressAsString = (String) theCollector.findRememberedObject(OutputStream);

			// If the address string IS null, then we pass an empty string to the delay element we're creating.

			if (INetAddressAsString == null)
			{
				INetAddressAsString = ""; //$NON-NLS-1$
			}

			// Type 32 for writes; a stream with no remembered address is reported with an empty
			// major name.
			methodExit(null, 32, INetAddressAsString, "", _Stack, false); //$NON-NLS-1$

		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * ExitPoint: Exit from a socket stream write.
	 * 
	 * @param _Obj
	 *            Not used here.
	 */

	public static void socketWriteExit(Object _Obj)
	{
		try
		{
			// The stream is in the token

			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The stream comes from the token; the return value passed to this hook plays no part.
			processSocketWriteExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}

	/**
	 * Handles the exit from NamingManager.getObjectInstance.
	 * 
	 * @param _Result
	 *            The returned object
	 */

	public static void sqlNamingManagerGetObjectInstanceExit(Object _Result)
	{
		InstrumentedStack CurrentStack = null;
		Collector theCollector = null;
		CurrentStack = null;

		try
		{
			// LoggingEnabled is checked before every write, so the log text is built only when
			// logging is on.
			if (Collector.LoggingEnabled)
				Collector.writeToLog("sqlNamingManagerGetObjectInstanceExit entered"); //$NON-NLS-1$

			theCollector = Collector.getCollector();
			CurrentStack = theCollector.findStackForThisThread();
			Object token = theCollector.getCurrentToken(CurrentStack);
			Object token2 = theCollector.getCurrentToken2(CurrentStack);

			if (Collector.LoggingEnabled)
			{
				// Only the class name of token2 is logged. Null is logged on its own branch, so
				// getClass is never called on null.
				if (token2 == null)
					Collector.writeToLog("DataSource Reference is null"); //$NON-NLS-1$
				else
					Collector.writeToLog("DataSource Reference: " + token2.getClass().getName()); //$NON-NLS-1$
			}
			// Both tokens and the returned object go on together. The closing log line sits
			// outside the try, so it is still written after a handled failure.
			processSqlNamingManagerGetObjectInstanceExit(token, token2, _Result, CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
		if (Collector.LoggingEnabled)
			Collector.writeToLog("sqlNamingManagerGetObjectInstanceExit exited"); //$NON-NLS-1$
	}

	/**
	 * Handles the exit from a DataSource ResourceFactory getObjectInstance method.
	 * 
	 * @param _Result
	 *            The returned data source
	 */

	public static void sqlDataSourceResourceFactoryGetObjectInstanceExit(Object _Result)
	{
		InstrumentedStack CurrentStack = null;
		Collector theCollector = null;
		CurrentStack = null;

		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("sqlDataSourceResourceFactoryGetObjectInstanceExit entered"); //$NON-NLS-1$

			theCollector = Collector.getCollector();
			CurrentStack = theCollector.findStackForThisThread();
			Object token = theCollector.getCurrentToken(CurrentStack);
			Object token2 = theCollector.getCurrentToken2(CurrentStack);

			if (Collector.LoggingEnabled)
			{
				// Logs the factory token and the reference token separately, each guarded against
				// null before getClass.
				if (token == null)
					Collector.writeToLog("ResourceFactory is null"); //$NON-NLS-1$
				else
					Collector.writeToLog("ResourceFactory: " + token.getClass().getName()); //$NON-NLS-1$

				if (token2 == null)
					Collector.writeToLog("DataSource Reference is null"); //$NON-NLS-1$
				else
					Collector.writeToLog("DataSource Reference: " + token2.getClass().getName()); //$NON-NLS-1$
			}
			// The factory, reference and returned data source are passed in that order, matching
			// the two-token layout the entry hook stored.
			processSqlDataSourceResourceFactoryGetObjectInstanceExit(token, token2, _Result, CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}

		if (Collector.LoggingEnabled)
			Collector.writeToLog("sqlDataSourceResourceFactoryGetObjectInstanceExit exited"); //$NON-NLS-1$
	}

	/**
	 * Handles the exit from CallableStatement.executeQuery, using the same processing as PreparedStatement.executeQuery.
	 * 
	 * @param _Result
	 *            The returned result set
	 */
	public static void sqlCallableExecuteQueryExit(ResultSet _Result)
	{
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("sqlCallableExecuteQueryExit entered"); //$NON-NLS-1$

			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The cast to PreparedStatement holds for any CallableStatement, since JDBC's
			// CallableStatement extends PreparedStatement, so callable queries share the
			// prepared-statement query processing.
			processSqlPreparedExecuteQueryExit((PreparedStatement) theCollector.getCurrentToken(CurrentStack), _Result, CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}

		if (Collector.LoggingEnabled)
			Collector.writeToLog("sqlCallableExecuteQueryExit exited"); //$NON-NLS-1$
	}

	/**
	 * Handles the exit from CallableStatement.executeUpdate, using the same processing as PreparedStatement.executeUpdate.
	 * 
	 * @param _Obj
	 *            Not used here.
	 */
	public static void sqlCallableExecuteUpdateExit(Object _Obj)
	{
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("sqlCallableExecuteUpdateExit entered"); //$NON-NLS-1$

			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// Update exits reuse the prepared-statement update processing; the value returned to
			// the hook is not passed on.
			processSqlPreparedExecuteUpdateExit((PreparedStatement) theCollector.getCurrentToken(CurrentStack), CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}

		if (Collector.LoggingEnabled)
			Collector.writeToLog("sqlCallableExecuteUpdateExit exited"); //$NON-NLS-1$
	}

	/**
	 * Handles the exit from a connection's call operation
	 * 
	 * @param Connection
	 *            The connection the call was made on
	 * @param Token
	 *            The SQL request text
	 * @param _Result
	 *            The returned CallableStatement
	 * @param _Stack
	 *            The collection stack for this thread
	 */

	private static void processSqlConnectionCallExit(Object Connection, Object Token, CallableStatement _Result, InstrumentedStack _Stack)
	{
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("processSqlConnectionCallExit entered. Connection: " + Connection.toString()); //$NON-NLS-1$

			// Only report the call if no method of the same type is already on the stack.

			if (!_Stack.duplicateMethodTypeOnStack(1))
			{
				Collector theCollector = Collector.getCollector();

				// These defaults remain when the result is null or the token is not a String. The
				// call is then closed with type 16 and empty names, and nothing is remembered for
				// the statement.
				String SQLText = ""; //$NON-NLS-1$
				String DataSourceName = ""; //$NON-NLS-1$
				String username = Texts.getString("SC_UNKNOWNUSER"); //$NON-NLS-1$
				String minorname = ""; //$NON-NLS-1$
				RememberedDataSource dataSource = null;

				if (_Result != null && Token != null && Token instanceof String)
				{
					// The connection's remembered record supplies the data source and the user.
					// Without one, DataSourceName stays empty and username keeps the localized
					// unknown-user text.
					RememberedSQLConnection RememberedConnection = (RememberedSQLConnection) theCollector.findRememberedObject(Connection);

					if (RememberedConnection != null)
					{
						dataSource = RememberedConnection.getRememberedDataSource();
						DataSourceName = dataSource.getAbbreviatedName();
						username = RememberedConnection.getUserName();
					}

					// An empty or null abbreviated name falls back to the connection URL from
					// HookMethodHelpers.
					if (DataSourceName == null || DataSourceName.length() == 0)
						DataSourceName = HookMethodHelpers.getConnectionUrl(Connection, true);

					SQLText = (String) Token;
					minorname = HookMethodHelpers.makeSQLDisplayName(SQLText, username);
					// Remembering the returned statement with its SQL, data source and user means
					// findRememberedObject on that statement later yields a RememberedSQLRequest.
					theCollector.rememberThis(_Result, new RememberedSQLRequest(SQLText, dataSource, username));
				}

				methodExit(_Result, 16, DataSourceName, minorname, _Stack, false);
			}
			else
			{
				// When duplicateMethodTypeOnStack(1) is true, the entry is closed with type 0 and
				// empty names, and no SQL request is remembered.
				methodExit(_Result, 0, "", "", _Stack, false); //$NON-NLS-1$
			}
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
		if (Collector.LoggingEnabled)
			Collector.writeToLog("processSqlConnectionCallExit exited"); //$NON-NLS-1$
	}

	/**
	 * ExitPoint: Handle the exit from a connection's call operation
	 * 
	 * @param _Result
	 *            The returned CallableStatement
	 */

	public static void sqlConnectionCallExit(CallableStatement _Result)
	{
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("sqlConnectionCallExit entered"); //$NON-NLS-1$
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			// The first token arrives as the connection and the second as the SQL text, matching
			// the parameter order of processSqlConnectionCallExit.
			processSqlConnectionCallExit(theCollector.getCurrentToken(CurrentStack), theCollector.getCurrentToken2(CurrentStack), _Result, CurrentStack);
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
		if (Collector.LoggingEnabled)
			Collector.writeToLog("sqlConnectionCallExit exited"); //$NON-NLS-1$
	}

	/**
	 * Handle the exit from a connection.close operation
	 * 
	 * @param SQLConnectionThatGotClosed
	 *            The connection that was closed
	 * @param _Stack
	 *            The collection stack we're working with
	 */

	private static void processSqlConnectionCloseExit(Object SQLConnectionThatGotClosed, InstrumentedStack _Stack)
	{
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("processSqlConnectionCloseExit entered"); //$NON-NLS-1$

			// methodExit runs first, so the duplicate check below sees the stack as methodExit
			// leaves it. The connection is forgotten only when no other type-1 method remains.
			methodExit(null, 0, "", "", _Stack, false); //$NON-NLS-1$ //$NON-NLS-2$

			// Forget the closed connection unless a method of the same type is still on the stack.

			if (!_Stack.duplicateMethodTypeOnStack(1))
			{
				Collector TheCollector = Collector.getCollector();
				// A null connection token is skipped, so forgetThis is called only with a real
				// object.
				if (SQLConnectionThatGotClosed != null)
					TheCollector.forgetThis(SQLConnectionThatGotClosed);
			}
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
		if (Collector.LoggingEnabled)
			Collector.writeToLog("processSqlConnectionCloseExit exited"); //$NON-NLS-1$
	}

	/**
	 * ExitPoint: Handle the exit from a connection.close operation
	 * 
	 * @param _Obj
	 *            Not used here.
	 */

	public static void sqlConnectionCloseExit(Object _Obj)
	{
		try
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("sqlConnectionCloseExit entered"); //$NON-NLS-1$
			Collector theCollector = Collector.getCollector();
			InstrumentedStack CurrentStack = theCollector.findStackForThisThread();
			processSqlConnectionCloseExit(theCollector.getCurrentToken(CurrentStack), CurrentStack);
			// Here the closing log line is inside the try, unlike the other SQL exits, so it is
			// not written when the stack or token lookup throws.
			if (Collector.LoggingEnabled)
				Collector.writeToLog("sqlConnectionCloseExit exited"); //$NON-NLS-1$
		}
		catch (Throwable e)
		{
			handleHookException(e);
		}
	}
}
