/*
 * Decides whether a method call found in bytecode should be redirected to a static hook method,
 * and if so describes that hook. getHookMethodToCall reads the target class, name and signature of
 * a BCEL invoke instruction from the constant pool and looks for an exact match in a fixed table.
 * The table covers JDBC, JNDI, JCA, JMS, servlet session, socket, transaction, class loader and
 * IBM connection manager methods. On a match it asks the InstrumentationChooser whether the target
 * class qualifies and the Instrumenter for an instrumentation index, then returns a holder
 * carrying that index with the hook's class, name and signature. A null result means the call is
 * left as it is.
 */
package com.rallanix.kwe.instrument;

import com.rallanix.kwe.workanalysis.Collector;

import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.InvokeInstruction;

/**
 * Carries what a caller needs to rewrite one call: the hook class, the hook method name, that
 * method's descriptor, and the index passed through it. The fields are private and have no
 * setters, so an instance keeps the values its constructor received.
 */
public class HookMethodToCall 
{
    /**
     * Dotted name of the class holding the hook method. getHookMethodToCall always sets this to
     * com.rallanix.kwe.workanalysis.HookMethods.
     */
    private String ClassToCall ;
    /**
     * Name of the static hook method, taken from the hook-name column of the matched table row,
     * for example hookStatementExecuteQuery.
     */
    private String MethodNameToCall ;
    /**
     * JVM descriptor of the hook method, from the hook-signature column. In most rows it is the
     * original descriptor with the receiver type added as the first parameter, so the object the
     * call was made on becomes an ordinary argument. For Statement.executeQuery,
     * (Ljava/lang/String;)Ljava/sql/ResultSet; becomes
     * (Ljava/sql/Statement;Ljava/lang/String;)Ljava/sql/ResultSet;. The rows for
     * java.net.SocketInputStream, java.net.SocketOutputStream and the IBM classes take the
     * receiver as java/lang/Object instead.
     */
    private String MethodSignatureToCall ; 
    /**
     * Index returned by Instrumenter.getClassInstrumentationIndex for the original class;
     * getHookMethodToCall never builds an object holding -2.
     */
    private int ClassIndex ;
    
    // these numbers correspond to each column in a table row
    private static final int ORIGINAL_CLASS_NAME_INDEX = 0 ;
    private static final int ORIGINAL_METHOD_NAME_INDEX = 1 ;
    private static final int ORIGINAL_METHOD_SIGNATURE_INDEX = 2 ;
    /**
     * Columns 3 and 4 describe the replacement, while columns 0 to 2 are compared with the
     * instruction. All three must be equal for a row to match, so overloads such as the two
     * Connection.createStatement forms are told apart only by the signature column.
     * NamingManager.getObjectInstance is static and has no receiver, so its hook descriptor is
     * identical to the original.
     */
    private static final int HOOK_METHOD_NAME = 3 ;
    private static final int HOOK_METHOD_SIGNATURE = 4 ;
    // each row: original class, original method, original signature, hook method, hook signature
    private static final String[][] HOOKED_METHOD_TABLE = { 
    {"javax.naming.spi.NamingManager", "getObjectInstance", "(Ljava/lang/Object;Ljavax/naming/Name;Ljavax/naming/Context;Ljava/util/Hashtable;)Ljava/lang/Object;", 
    		"hookNamingManagerGetObjectInstance", "(Ljava/lang/Object;Ljavax/naming/Name;Ljavax/naming/Context;Ljava/util/Hashtable;)Ljava/lang/Object;" },    	
    {"javax.naming.InitialContext", "lookup", "(Ljava/lang/String;)Ljava/lang/Object;", "hookInitialContextLookup", "(Ljavax/naming/Context;Ljava/lang/String;)Ljava/lang/Object;" },
    {"javax.naming.Context", "lookup", "(Ljava/lang/String;)Ljava/lang/Object;", "hookInitialContextLookup", "(Ljavax/naming/Context;Ljava/lang/String;)Ljava/lang/Object;" },
	{"java.sql.CallableStatement", "executeQuery", "()Ljava/sql/ResultSet;", "hookCallableStatementExecuteQuery", "(Ljava/sql/CallableStatement;)Ljava/sql/ResultSet;" },
	{"java.sql.CallableStatement", "executeUpdate", "()I", "hookCallableStatementExecuteUpdate", "(Ljava/sql/CallableStatement;)I" },		      
	{"java.sql.Connection", "prepareStatement", "(Ljava/lang/String;)Ljava/sql/PreparedStatement;", "hookConnectionPrepareStatement", "(Ljava/sql/Connection;Ljava/lang/String;)Ljava/sql/PreparedStatement;" },      
	{"java.sql.Connection", "prepareCall", "(Ljava/lang/String;)Ljava/sql/CallableStatement;", "hookConnectionPrepareCall1", "(Ljava/sql/Connection;Ljava/lang/String;)Ljava/sql/CallableStatement;" },      
	{"java.sql.Connection", "prepareCall", "(Ljava/lang/String;II)Ljava/sql/CallableStatement;", "hookConnectionPrepareCall2", "(Ljava/sql/Connection;Ljava/lang/String;II)Ljava/sql/CallableStatement;" },       
	{"java.sql.Connection", "createStatement", "()Ljava/sql/Statement;", "hookConnectionCreateStatement1", "(Ljava/sql/Connection;)Ljava/sql/Statement;" },      
	{"java.sql.Connection", "createStatement", "(II)Ljava/sql/Statement;", "hookConnectionCreateStatement2", "(Ljava/sql/Connection;II)Ljava/sql/Statement;" },	           
        {"java.sql.Connection", "close", "()V", "hookConnectionClose", "(Ljava/sql/Connection;)V" },	           
	{"javax.sql.DataSource", "getConnection", "()Ljava/sql/Connection;", "hookDatasourceGetConnection1", "(Ljavax/sql/DataSource;)Ljava/sql/Connection;" },	           
	{"javax.sql.DataSource", "getConnection", "(Ljava/lang/String;Ljava/lang/String;)Ljava/sql/Connection;", "hookDatasourceGetConnection2", "(Ljavax/sql/DataSource;Ljava/lang/String;Ljava/lang/String;)Ljava/sql/Connection;" },  
	{"java.sql.PreparedStatement", "executeQuery", "()Ljava/sql/ResultSet;", "hookPreparedStatementExecuteQuery", "(Ljava/sql/PreparedStatement;)Ljava/sql/ResultSet;" },	           
	{"java.sql.PreparedStatement", "executeUpdate", "()I", "hookPreparedStatementExecuteUpdate", "(Ljava/sql/PreparedStatement;)I" },	           
	{"java.sql.Statement", "executeQuery", "(Ljava/lang/String;)Ljava/sql/ResultSet;", "hookStatementExecuteQuery", "(Ljava/sql/Statement;Ljava/lang/String;)Ljava/sql/ResultSet;" },	           
	{"java.sql.Statement", "executeUpdate", "(Ljava/lang/String;)I", "hookStatementExecuteUpdate", "(Ljava/sql/Statement;Ljava/lang/String;)I" },	           
	{"java.sql.Statement", "executeBatch", "()[I", "hookStatementExecuteBatch", "(Ljava/sql/Statement;)[I" },	                     
	{"java.sql.Statement", "execute", "(Ljava/lang/String;)Z", "hookStatementExecute", "(Ljava/sql/Statement;Ljava/lang/String;)Z" },	           
	{"java.sql.Statement", "getResultSet", "()Ljava/sql/ResultSet;", "hookStatementGetResultSet", "(Ljava/sql/Statement;)Ljava/sql/ResultSet;" },	           
	{"java.sql.Statement", "addBatch", "(Ljava/lang/String;)V", "hookStatementAddBatch", "(Ljava/sql/Statement;Ljava/lang/String;)V" },	           
	{"java.sql.Statement", "clearBatch", "()V", "hookStatementClearBatch", "(Ljava/sql/Statement;)V" },	           
	{"java.sql.ResultSet", "next", "()Z", "hookResultSetNext", "(Ljava/sql/ResultSet;)Z" },	           
	{"java.sql.ResultSet", "deleteRow", "()V", "hookResultSetDeleteRow", "(Ljava/sql/ResultSet;)V" },	           
	{"java.sql.ResultSet", "insertRow", "()V", "hookResultSetInsertRow", "(Ljava/sql/ResultSet;)V" },	           
	{"java.sql.ResultSet", "updateRow", "()V", "hookResultSetUpdateRow", "(Ljava/sql/ResultSet;)V" },
	// CCI connector hooks
	{"javax.resource.cci.ConnectionFactory", "getConnection", "()Ljavax/resource/cci/Connection;", "hookJcaConnectionFactoryGetConnection1", "(Ljavax/resource/cci/ConnectionFactory;)Ljavax/resource/cci/Connection;" },
	{"javax.resource.cci.ConnectionFactory", "getConnection", "(Ljavax/resource/cci/ConnectionSpec;)Ljavax/resource/cci/Connection;", "hookJcaConnectionFactoryGetConnection2", "(Ljavax/resource/cci/ConnectionFactory;Ljavax/resource/cci/ConnectionSpec;)Ljavax/resource/cci/Connection;" },
	{"javax.resource.cci.Connection", "getLocalTransaction", "()Ljavax/resource/cci/LocalTransaction;", "hookJcaConnectionGetLocalTransaction", "(Ljavax/resource/cci/Connection;)Ljavax/resource/cci/LocalTransaction;" },
	{"javax.resource.cci.Connection", "close", "()V", "hookJcaConnectionClose", "(Ljavax/resource/cci/Connection;)V" },
	{"javax.resource.cci.Interaction", "execute", "(Ljavax/resource/cci/InteractionSpec;Ljavax/resource/cci/Record;)Ljavax/resource/cci/Record;", 
		"hookJcaInteractionExecute1", "(Ljavax/resource/cci/Interaction;Ljavax/resource/cci/InteractionSpec;Ljavax/resource/cci/Record;)Ljavax/resource/cci/Record;" },
	{"javax.resource.cci.Interaction", "execute", "(Ljavax/resource/cci/InteractionSpec;Ljavax/resource/cci/Record;Ljavax/resource/cci/Record;)Z", 
		"hookJcaInteractionExecute2", "(Ljavax/resource/cci/Interaction;Ljavax/resource/cci/InteractionSpec;Ljavax/resource/cci/Record;Ljavax/resource/cci/Record;)Z" },
	{"javax.resource.cci.LocalTransaction", "begin", "()V", "hookJcaLocalTransactionBegin", "(Ljavax/resource/cci/LocalTransaction;)V" },
	{"javax.resource.cci.LocalTransaction", "commit", "()V", "hookJcaLocalTransactionCommit", "(Ljavax/resource/cci/LocalTransaction;)V" },
	{"javax.resource.cci.LocalTransaction", "rollback", "()V", "hookJcaLocalTransactionRollback", "(Ljavax/resource/cci/LocalTransaction;)V" },
	// SPI connector hooks
	{"javax.resource.spi.ManagedConnectionFactory", "createManagedConnection", "(Ljavax/security/auth/Subject;Ljavax/resource/spi/ConnectionRequestInfo;)Ljavax/resource/spi/ManagedConnection;", 
		"hookJcaManagedConnectionFactoryCreateConnection", "(Ljavax/resource/spi/ManagedConnectionFactory;Ljavax/security/auth/Subject;Ljavax/resource/spi/ConnectionRequestInfo;)Ljavax/resource/spi/ManagedConnection;" },
	{"javax.resource.spi.ManagedConnection", "getXAResource", "()Ljavax/transaction/xa/XAResource;", "hookJcaManagedConnectionGetXAResource", "(Ljavax/resource/spi/ManagedConnection;)Ljavax/transaction/xa/XAResource;" },
	{"javax.resource.spi.ManagedConnection", "getLocalTransaction", "()Ljavax/resource/spi/LocalTransaction;", "hookJcaManagedConnectionGetLocalTransaction", "(Ljavax/resource/spi/ManagedConnection;)Ljavax/resource/spi/LocalTransaction;" },
	{"javax.resource.spi.ManagedConnection", "cleanup", "()V", "hookJcaManagedConnectionCleanup", "(Ljavax/resource/spi/ManagedConnection;)V" },
	{"javax.resource.spi.ManagedConnection", "destroy", "()V", "hookJcaManagedConnectionDestroy", "(Ljavax/resource/spi/ManagedConnection;)V" },
	{"javax.resource.spi.LocalTransaction", "begin", "()V", "hookJcaSpiLocalTransactionBegin", "(Ljavax/resource/spi/LocalTransaction;)V" },
	{"javax.resource.spi.LocalTransaction", "commit", "()V", "hookJcaSpiLocalTransactionCommit", "(Ljavax/resource/spi/LocalTransaction;)V" },
	{"javax.resource.spi.LocalTransaction", "rollback", "()V", "hookJcaSpiLocalTransactionRollback", "(Ljavax/resource/spi/LocalTransaction;)V" },
	// JMS hooks
	{"javax.jms.QueueConnectionFactory", "createQueueConnection", "()Ljavax/jms/QueueConnection;", 
		"hookFactoryCreateQueueConnection1", "(Ljavax/jms/QueueConnectionFactory;)Ljava/lang/Object;" },
	{"javax.jms.QueueConnectionFactory", "createQueueConnection", "(Ljava/lang/String;Ljava/lang/String;)Ljavax/jms/QueueConnection;", 
		"hookFactoryCreateQueueConnection2", "(Ljavax/jms/QueueConnectionFactory;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/Object;" },
	{"javax.jms.QueueConnection", "start", "()V", "hookQueueConnectionStart", "(Ljavax/jms/QueueConnection;)V" },
	{"javax.jms.QueueConnection", "createQueueSession", "(ZI)Ljavax/jms/QueueSession;", 
		"hookQueueConnectionCreateQueueSession", "(Ljavax/jms/QueueConnection;ZI)Ljava/lang/Object;" },
	{"javax.jms.QueueSession", "createQueue", "(Ljava/lang/String;)Ljavax/jms/Queue;", 
		"hookQueueSessionCreateQueue", "(Ljavax/jms/QueueSession;Ljava/lang/String;)Ljava/lang/Object;" },
	{"javax.jms.QueueSession", "createBrowser", "(Ljavax/jms/Queue;)Ljavax/jms/QueueBrowser;", 
		"hookQueueSessionCreateBrowser1", "(Ljavax/jms/QueueSession;Ljavax/jms/Queue;)Ljava/lang/Object;" },
	{"javax.jms.QueueSession", "createBrowser", "(Ljavax/jms/Queue;Ljava/lang/String;)Ljavax/jms/QueueBrowser;", 
		"hookQueueSessionCreateBrowser2", "(Ljavax/jms/QueueSession;Ljavax/jms/Queue;Ljava/lang/String;)Ljava/lang/Object;" },
	{"javax.jms.QueueSession", "createReceiver", "(Ljavax/jms/Queue;)Ljavax/jms/QueueReceiver;", 
		"hookQueueSessionCreateReceiver1", "(Ljavax/jms/QueueSession;Ljavax/jms/Queue;)Ljava/lang/Object;" },
	{"javax.jms.QueueSession", "createReceiver", "(Ljavax/jms/Queue;Ljava/lang/String;)Ljavax/jms/QueueReceiver;", 
		"hookQueueSessionCreateReceiver2", "(Ljavax/jms/QueueSession;Ljavax/jms/Queue;Ljava/lang/String;)Ljava/lang/Object;" },
	{"javax.jms.QueueSession", "createSender", "(Ljavax/jms/Queue;)Ljavax/jms/QueueSender;", 
		"hookQueueSessionCreateSender", "(Ljavax/jms/QueueSession;Ljavax/jms/Queue;)Ljava/lang/Object;" },
	{"javax.jms.QueueBrowser", "getEnumeration", "()Ljava/util/Enumeration;", 
		"hookQueueBrowserGetEnumeration", "(Ljavax/jms/QueueBrowser;)Ljava/util/Enumeration;" },
	{"javax.jms.QueueBrowser", "close", "()V", 
		"hookQueueBrowserClose", "(Ljavax/jms/QueueBrowser;)V" },
	{"javax.jms.MessageConsumer", "receive", "()Ljavax/jms/Message;", 
		"hookQueueReceiverReceive1", "(Ljavax/jms/MessageConsumer;)Ljava/lang/Object;" },
	{"javax.jms.MessageConsumer", "receive", "(J)Ljavax/jms/Message;", 
		"hookQueueReceiverReceive2", "(Ljavax/jms/MessageConsumer;J)Ljava/lang/Object;" },
	{"javax.jms.MessageConsumer", "receiveNoWait", "()Ljavax/jms/Message;", 
		"hookQueueReceiverReceiveNoWait", "(Ljavax/jms/MessageConsumer;)Ljava/lang/Object;" },
	{"javax.jms.MessageConsumer", "close", "()V", 
		"hookQueueReceiverClose", "(Ljavax/jms/MessageConsumer;)V" },
	{"javax.jms.QueueSender", "send", "(Ljavax/jms/Message;)V", 
		"hookQueueSenderSend1", "(Ljavax/jms/QueueSender;Ljavax/jms/Message;)V" },
    {"javax.jms.QueueSender", "send", "(Ljavax/jms/Message;IIJ)V", 
		"hookQueueSenderSend3", "(Ljavax/jms/QueueSender;Ljavax/jms/Message;IIJ)V" },
	{"javax.jms.QueueSender", "send", "(Ljavax/jms/Queue;Ljavax/jms/Message;)V", 
		"hookQueueSenderSend3", "(Ljavax/jms/QueueSender;Ljavax/jms/Queue;Ljavax/jms/Message;)V" },
	{"javax.jms.QueueSender", "send", "(Ljavax/jms/Queue;Ljavax/jms/Message;IIJ)V", 
		"hookQueueSenderSend4", "(Ljavax/jms/QueueSender;Ljavax/jms/Queue;Ljavax/jms/Message;IIJ)V" },
	{"javax.jms.MessageProducer", "close", "()V", 
		"hookQueueSenderClose", "(Ljavax/jms/MessageProducer;)V" },
	// servlet session hooks
	{"javax.servlet.http.HttpServletRequest", "getSession", "(Z)Ljavax/servlet/http/HttpSession;", "hookHttpServletRequestGetSession1", "(Ljavax/servlet/http/HttpServletRequest;Z)Ljava/lang/Object;" },
	{"javax.servlet.http.HttpServletRequest", "getSession", "()Ljavax/servlet/http/HttpSession;", "hookHttpServletRequestGetSession2", "(Ljavax/servlet/http/HttpServletRequest;)Ljava/lang/Object;" },
	{"javax.servlet.http.HttpSession", "putValue", "(Ljava/lang/String;Ljava/lang/Object;)V", "hookHttpSessionPutValue", "(Ljavax/servlet/http/HttpSession;Ljava/lang/String;Ljava/lang/Object;)V" },
	{"javax.servlet.http.HttpSession", "removeValue", "(Ljava/lang/String;)V", "hookHttpSessionRemoveValue", "(Ljavax/servlet/http/HttpSession;Ljava/lang/String;)V" },
	{"javax.servlet.http.HttpSession", "setAttribute", "(Ljava/lang/String;Ljava/lang/Object;)V", "hookHttpSessionSetAttribute", "(Ljavax/servlet/http/HttpSession;Ljava/lang/String;Ljava/lang/Object;)V" },
	{"javax.servlet.http.HttpSession", "removeAttribute", "(Ljava/lang/String;)V", "hookHttpSessionRemoveAttribute", "(Ljavax/servlet/http/HttpSession;Ljava/lang/String;)V" },
	{"javax.servlet.http.HttpSession", "invalidate", "()V", "hookHttpSessionInvalidate", "(Ljavax/servlet/http/HttpSession;)V" },
	// java.net socket hooks
	{"java.net.Socket", "getInputStream", "()Ljava/io/InputStream;", "hookSocketGetInputStream", "(Ljava/net/Socket;)Ljava/io/InputStream;" },
	{"java.net.Socket", "getOutputStream", "()Ljava/io/OutputStream;", "hookSocketGetOutputStream", "(Ljava/net/Socket;)Ljava/io/OutputStream;" },
	{"java.net.SocketInputStream", "read", "([B)I", "hookSocketInputStreamRead1", "(Ljava/lang/Object;[B)I" },
	{"java.net.SocketInputStream", "read", "([BII)I", "hookSocketInputStreamRead2", "(Ljava/lang/Object;[BII)I" },
	{"java.net.SocketInputStream", "read", "()I", "hookSocketInputStreamRead3", "(Ljava/lang/Object;)I" },
	{"java.net.SocketOutputStream", "write", "(I)V", "hookSocketOutputStreamWrite1", "(Ljava/lang/Object;I)V" },
	{"java.net.SocketOutputStream", "write", "([B)V", "hookSocketOutputStreamWrite2", "(Ljava/lang/Object;[B)V" },
	{"java.net.SocketOutputStream", "write", "([BII)V", "hookSocketOutputStreamWrite3", "(Ljava/lang/Object;[BII)V" },
	{"javax.transaction.Transaction", "commit", "()V", "hookTransactionCommit", "(Ljavax/transaction/Transaction;)V" },
	{"javax.transaction.Transaction", "registerSynchronization", "(Ljavax/transaction/Synchronization;)V", "hookTransactionRegisterSynchronization", "(Ljavax/transaction/Transaction;Ljavax/transaction/Synchronization;)V" },
	{"javax.transaction.Transaction", "rollback", "()V", "hookTransactionRollback", "(Ljavax/transaction/Transaction;)V" },
	{"javax.transaction.TransactionManager", "begin", "()V", "hookTransactionManagerBegin", "(Ljavax/transaction/TransactionManager;)V" },
	{"javax.transaction.TransactionManager", "commit", "()V", "hookTransactionManagerCommit", "(Ljavax/transaction/TransactionManager;)V" },
	{"javax.transaction.TransactionManager", "resume", "(Ljavax/transaction/Transaction;)V", "hookTransactionManagerResume", "(Ljavax/transaction/TransactionManager;Ljavax/transaction/Transaction;)V" },
	{"javax.transaction.TransactionManager", "rollback", "()V", "hookTransactionManagerRollback", "(Ljavax/transaction/TransactionManager;)V" },
	{"javax.transaction.UserTransaction", "begin", "()V", "hookUserTransactionBegin", "(Ljavax/transaction/UserTransaction;)V" },
	{"javax.transaction.UserTransaction", "commit", "()V", "hookUserTransactionCommit", "(Ljavax/transaction/UserTransaction;)V" },
	{"javax.transaction.UserTransaction", "rollback", "()V", "hookUserTransactionRollback", "(Ljavax/transaction/UserTransaction;)V" },
	// the following 3 rows cover the defineClass variants of java.lang.ClassLoader, all sent to the same hook method
	{"java.lang.ClassLoader", "defineClass", "([BII)Ljava/lang/Class;", "hookClassLoaderDefineClass", "(Ljava/lang/ClassLoader;[BII)Ljava/lang/Class;" },
	{"java.lang.ClassLoader", "defineClass", "(Ljava/lang/String;[BII)Ljava/lang/Class;", "hookClassLoaderDefineClass", "(Ljava/lang/ClassLoader;Ljava/lang/String;[BII)Ljava/lang/Class;" },
	{"java.lang.ClassLoader", "defineClass", "(Ljava/lang/String;[BIILjava/security/ProtectionDomain;)Ljava/lang/Class;", "hookClassLoaderDefineClass", "(Ljava/lang/ClassLoader;Ljava/lang/String;[BIILjava/security/ProtectionDomain;)Ljava/lang/Class;" },
	// the following handle the IBM servlet connection manager and its JDBC connections
	{"com.ibm.servlet.connmgr.IBMConnMgr", "getIBMConnection", "(Lcom/ibm/servlet/connmgr/IBMConnSpec;)Lcom/ibm/servlet/connmgr/IBMConnection;", "hookIBMConnMgrGetIBMConnection1", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;" },
	{"com.ibm.servlet.connmgr.IBMConnMgr", "getIBMConnection", "(Lcom/ibm/servlet/connmgr/IBMConnSpec;Ljava/lang/String;)Lcom/ibm/servlet/connmgr/IBMConnection;", "hookIBMConnMgrGetIBMConnection2", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;" },
	{"com.ibm.servlet.connmgr.IBMConnMgr", "releaseIBMConnection", "(Lcom/ibm/servlet/connmgr/IBMConnection;)V", "hookIBMConnMgrReleaseIBMConnection", "(Ljava/lang/Object;Ljava/lang/Object;)V" },
	{"com.ibm.servlet.connmgr.IBMJdbcConn", "getJdbcConnection", "()Ljava/sql/Connection;", "hookIBMJdbcConnGetJdbcConnection", "(Ljava/lang/Object;)Ljava/lang/Object;" }};
	
	// constructor 
	public HookMethodToCall(int _ClassIndex, String _ClassName, String _MethodName, String _MethodSignature)
	{
		// Stores the arguments exactly as given, with no checks; getHookMethodToCall passes the
		// fixed HookMethods class name and the two hook columns of the matched row.
		ClassIndex = _ClassIndex ;
		ClassToCall = _ClassName ;
		MethodNameToCall = _MethodName ;
                MethodSignatureToCall = _MethodSignature ;
	}
	
	/**
	 * Returns the stored index; for objects made by getHookMethodToCall this is whatever
	 * getClassInstrumentationIndex produced, never -2.
	 */
	public int getClassIndex()
	{
		return ClassIndex ;
	}

	/**
	 * Returns the hook class name exactly as it was given to the constructor, in the dotted form
	 * used there.
	 */
	public String getClassToCall()
	{
		return ClassToCall ;
	}
	
	// here we pass in an Instruction object, and based on the attributes in the object we decide whether this is a candidate
	// for instrumentation and if so, return a HookMethodToCall object
	public static HookMethodToCall getHookMethodToCall(InvokeInstruction _Instruction, ConstantPoolGen _CPG, 
				InstrumentationChooser _Chooser, Instrumenter _TheInstrumenter) throws MaxClassesInstrumented
	{
		// The three values come from the method reference entry the instruction points to, so they
		// name the class the call was compiled against, not the runtime class of the receiver. A
		// call made through a concrete driver class type, rather than through the java.sql
		// interface, therefore matches no java.sql row.
		String OriginalClassName = _Instruction.getClassName(_CPG) ;
		String OriginalMethodName = _Instruction.getMethodName(_CPG) ;
		// Nothing in this method catches exceptions, so a MaxClassesInstrumented raised during the
		// lookups below passes straight to the caller.
		String OriginalMethodSignature = _Instruction.getSignature(_CPG) ;
		// compare the input object with the items in the table until we find a match
		for ( int i=0; i < HOOKED_METHOD_TABLE.length ; i++ )
		{
			// Linear scan over every row for each instruction examined. No class, name and
			// signature triple appears twice in the table, so at most one row can match.
			if ( OriginalClassName.equals(HOOKED_METHOD_TABLE[i][ORIGINAL_CLASS_NAME_INDEX])
				&& OriginalMethodName.equals(HOOKED_METHOD_TABLE[i][ORIGINAL_METHOD_NAME_INDEX] )
				&& OriginalMethodSignature.equals(HOOKED_METHOD_TABLE[i][ORIGINAL_METHOD_SIGNATURE_INDEX]) )
			{
				// The chooser is consulted only after a row matches, so calls to methods outside
				// the table never reach it. Both getClassType and
				// getSystemInstrumentationTechnique must return 2 for the call to be redirected;
				// any other pair of values ends the search.
				InstrumentationChooser.InstrumentationSelectionObject SelectionObject = 
					_Chooser.getInstrumentationSelectionObject(OriginalClassName, null) ;
				// now check the selection object to see if the original class type and the instrumentation technique match
				if ( SelectionObject.getClassType() == 2 
					&& SelectionObject.getSystemInstrumentationTechnique() == 2 )
				{
					// if we got here then we have a class that is of the right class type, and of the instrumentation technique,
					// so get the index for use when calling back thru the hook method (e.g. to pass index to the interceptor)
					int ClassIndex = _TheInstrumenter.getClassInstrumentationIndex(OriginalClassName,
																Instrumenter.determineClassType(OriginalClassName),
																_Chooser) ;
					// The log line is written before the -2 check, so it also appears for calls
					// that are not redirected in the end. The index it reports was computed with
					// the Instrumenter's own determineClassType result for the same class name.
					if (Collector.LoggingEnabledInstrumenter)
						Collector.writeToLog("Call to class " + OriginalClassName + " and method " 
							+ OriginalMethodName + " is being indirectly instrumented with index " + ClassIndex ) ;
					// An index of -2 is handled like no match at all: null is returned, so the
					// caller cannot tell it apart from a call outside the table. Any other value,
					// including other negative numbers, is accepted and stored.
					if (ClassIndex == -2)
					{
						return null ; // if this happens then they won't get instrumented at all!
					}
					else
					{
						// Every hook lives on the single class HookMethods; only the method name
						// and descriptor vary by row. A call to java.sql.Connection.close()V, for
						// example, yields hookConnectionClose with (Ljava/sql/Connection;)V.
						// Several rows share one hook name, such as the three
						// ClassLoader.defineClass forms sent to hookClassLoaderDefineClass, and
						// these remain distinct overloads because their descriptors differ.
						return new HookMethodToCall(ClassIndex, "com.rallanix.kwe.workanalysis.HookMethods",  
						HOOKED_METHOD_TABLE[i][HOOK_METHOD_NAME], HOOKED_METHOD_TABLE[i][HOOK_METHOD_SIGNATURE]) ;
					}
				}
				else // class type or instrumentation technique didn't match, so exit
				{
					// Since the matched triple is unique in the table, no later row could match
					// anyway. Breaking only ends the scan early, and the method then falls through
					// to return null just as it does for an unmatched call.
					break ;
				}
			}
		} // end of the matching loop which goes thru the table rows
		// if we got here then we didn't have a match so the return value is null
		return null ;
		
	}
	/*
	 Returns the name of the hook method that the rewritten call invokes
	*/
	public String getMethodNameToCall()
	{
		// Read this together with getMethodSignatureToCall, since several hooks share one name and
		// only the descriptor tells them apart.
		return MethodNameToCall ;
	}
	
	/**
	 * Returns the hook's JVM descriptor as stored. Its return type usually matches the original
	 * call, but the JMS factory, session, receiver and servlet getSession hooks, among others,
	 * declare java/lang/Object instead. A value produced through those hooks therefore has the
	 * Object type, not the original method's return type.
	 */
	public String getMethodSignatureToCall()
	{
		return MethodSignatureToCall ;
	}
	
	
	
}
