/*
 * Holds the instrumentation settings for one method: a METHODTYPE category code, the static hook
 * calls to insert on entry, exit and exception, the count of extra entry parameters, and flags
 * saying whether the hooks return objects. Hook calls are kept as String arrays and turned into
 * BCEL instructions only when one of the get...CallInstruction methods is called with a
 * MyInstructionFactory, through the shared createInstruction helper. Every constructor chains down
 * to the nine-argument one, which fills in the defaults. The pre-built entry instructions,
 * replacement target, implemented interface, exception flag and entry-return local slot are
 * supplied afterwards through setters.
 */
package com.rallanix.kwe.instrument;

import org.apache.bcel.generic.Instruction;

/**
 * Class representing instrumentation instructions for a method.
 * 
 */
public class InstrumentParms {

	/**
	 * Each hook spec is read by createInstruction: element 0 names the opcode and, for
	 * "invokestatic", elements 1 to 3 go to createInvokeStatic in that order. A null array here
	 * makes the matching getter throw NullPointerException.
	 */
	private String[] methodEntryCallInstruction;
	private String[] methodExitCallInstruction;
	private String[] exceptionCallInstruction;


	/**
	 * No constructor sets these three, so they stay null until the replace setters are called.
	 */
	private String replaceClassName;
	private String replaceMethodName;
	private String replaceMethodSignature;
	
	/**
	 * One of the METHODTYPE codes below; getUserIndex uses it to decide whether the stored user
	 * index is exposed.
	 */
	private int instrumentType;
	/**
	 * -1 marks that no local variable slot has been assigned; the constructor sets -1 and only
	 * setMethodEntryReturnObjectInLocalVariable changes it.
	 */
	private int MethodEntryReturnSaveLocalVariableNum;
	
	/**
	 * Returned by getUserIndex only for the USERWORKLOAD and USERDELAY types; for every other type
	 * the getter hides it and returns -1.
	 */
	private int iUserIndex;
	/**
	 * Starts true and changes only through the protected setter, so code outside the package or a
	 * subclass can read it but not turn it off.
	 */
	private boolean OKToPerformProgressiveInstrumentation = true;
	/**
	 * Stays false unless the eight- or nine-argument constructor is given true.
	 */
	private boolean entryHookRequiresArgumentArray = false;
	
	/**
	 * Category codes are grouped by API area, mostly in blocks of ten (SQL statement 75 to 80, JMS
	 * queue 150 to 201), so a new code should go in a free number inside its group's block.
	 */
	public static final int METHODTYPE_NORMAL = 1;
	/**
	 * Marks a method whose body must not be instrumented directly.
	 */
	public static final int METHODTYPE_DIRECT_INSTRUMENTATION_NOT_ALLOWED = 2;   // This method can't be instrumented.
	
	public static final int METHODTYPE_ENTITY_EJBACTIVATE = 10;
	public static final int METHODTYPE_ENTITY_EJBCREATE = 11;
	public static final int METHODTYPE_ENTITY_EJBPASSIVATE = 12;
	public static final int METHODTYPE_ENTITY_EJBLOAD = 13;
	public static final int METHODTYPE_ENTITY_EJBSTORE = 14;
	public static final int METHODTYPE_ENTITY_EJBREMOVE = 15;
	public static final int METHODTYPE_ENTITY_EJBMETHOD = 16;
	public static final int METHODTYPE_EJB_SETCONTEXT = 19;

	public static final int METHODTYPE_SESSION_EJBCREATE = 20;
	public static final int METHODTYPE_SESSION_EJBREMOVE = 21;
	public static final int METHODTYPE_SESSION_EJBACTIVATE = 22;
	public static final int METHODTYPE_SESSION_EJBPASSIVATE = 23;
	public static final int METHODTYPE_SESSION_EJBMETHOD = 24;	
	
	public static final int METHODTYPE_EJBHOME_CREATE = 30;	
	public static final int METHODTYPE_EJBHOME_FIND = 31;	
	public static final int METHODTYPE_EJBHOME_REMOVE = 32;	
	public static final int METHODTYPE_EJBHOME_METHOD = 33;	

	public static final int METHODTYPE_EJBLOCALHOME_CREATE = 34;	
	public static final int METHODTYPE_EJBLOCALHOME_FIND = 35;	
	public static final int METHODTYPE_EJBLOCALHOME_REMOVE = 36;	
	public static final int METHODTYPE_EJBLOCALHOME_METHOD = 37;		

	public static final int METHODTYPE_EJBREMOTE_METHOD  = 40;	

	public static final int METHODTYPE_EJBLOCALOBJECT_METHOD = 41;	

	public static final int METHODTYPE_MESSAGEDRIVEN_EJBCREATE = 42;
	public static final int METHODTYPE_MESSAGEDRIVEN_EJBREMOVE = 43;
	public static final int METHODTYPE_MESSAGEDRIVEN_EJBMETHOD = 44;
	
	public static final int METHODTYPE_SERVLET_DOGET = 50;
	public static final int METHODTYPE_SERVLET_DOPOST = 51;

	public static final int METHODTYPE_SQLCALLABLE_EXECUTEQUERY = 60;
	public static final int METHODTYPE_SQLCALLABLE_EXECUTEUPDATE = 61;

	public static final int METHODTYPE_SQLPREPARED_EXECUTEQUERY = 70;
	public static final int METHODTYPE_SQLPREPARED_EXECUTEUPDATE = 71;

	public static final int METHODTYPE_SQLSTATEMENT_EXECUTEQUERY = 75;
	public static final int METHODTYPE_SQLSTATEMENT_EXECUTEUPDATE = 76;
	public static final int METHODTYPE_SQLSTATEMENT_EXECUTE = 77;
	public static final int METHODTYPE_SQLSTATEMENT_GETRESULTSET = 78;
	public static final int METHODTYPE_SQLSTATEMENT_ADDBATCH = 79;
	public static final int METHODTYPE_SQLSTATEMENT_CLEARBATCH = 80;
	
	public static final int METHODTYPE_SQLCONNECTION_PREPARESTATEMENT = 81;
	public static final int METHODTYPE_SQLCONNECTION_PREPARECALL = 82;
	public static final int METHODTYPE_SQLCONNECTION_CREATESTATEMENT = 83;
	public static final int METHODTYPE_SQLCONNECTION_CLOSE = 84;

	public static final int METHODTYPE_SQLDATASOURCE_GETCONNECTION = 90;

	public static final int METHODTYPE_SQLPOOLEDCONNECTION_GETCONNECTION = 100;
	
	public static final int METHODTYPE_SQLRESULTSET_METHOD = 110;
	public static final int METHODTYPE_SQLRESULTSET_UPDATEROW = 111;
	
	public static final int METHODTYPE_SQLCONNECTIONPOOLDATASOURCE_GETPOOL = 120;
	public static final int METHODTYPE_IBMJDBCCONNECTION_GETJDBCCONNECTION = 121;
	public static final int METHODTYPE_IBMCONNECTIONMGR_GETIBMCONNECTION = 122;
	public static final int METHODTYPE_IBMCONNECTIONMGR_RELEASEIBMCONNECTION = 123;
	public static final int METHODTYPE_SQLDATASOURCERESOURCEFACTORY_GETOBJECTINSTANCE = 124;
	public static final int METHODTYPE_SQLNAMINGMANAGER_GETOBJECTINSTANCE = 125;
	public static final int METHODTYPE_SQLDRIVER_CONNECT = 126;
	
	public static final int METHODTYPE_JNDIINITIALCONTEXT_LOOKUP = 130;
	public static final int METHODTYPE_JNDIINITIALCONTEXT_CONSTRUCTOR = 131;

	public static final int METHODTYPE_JMSCONNECTIONFACTORY_CREATEQUEUECONNECTION = 140;

	public static final int METHODTYPE_JMSQUEUECONNECTION_START = 150;
	public static final int METHODTYPE_JMSQUEUECONNECTION_CREATEQUEUESESSION = 151;

	public static final int METHODTYPE_JMSQUEUESESSION_CREATEQUEUE = 160;
	public static final int METHODTYPE_JMSQUEUESESSION_CREATEBROWSER = 161;
	public static final int METHODTYPE_JMSQUEUESESSION_CREATERECEIVER = 162;
	public static final int METHODTYPE_JMSQUEUESESSION_CREATESENDER = 163;

	public static final int METHODTYPE_JMSQUEUEBROWSER_GETENUMERATION = 170;
	public static final int METHODTYPE_JMSQUEUEBROWSER_CLOSE = 171;
	
	public static final int METHODTYPE_JMSQUEUEENUMERATION_HASMOREELEMENTS = 180;
	public static final int METHODTYPE_JMSQUEUEENUMERATION_NEXTELEMENT = 181;
	
	public static final int METHODTYPE_JMSQUEUERECEIVER_RECEIVE = 190;
	public static final int METHODTYPE_JMSQUEUERECEIVER_CLOSE = 191;
	
	public static final int METHODTYPE_JMSQUEUESENDER_SEND = 200;
	public static final int METHODTYPE_JMSQUEUESENDER_CLOSE = 201;
	
	public static final int METHODTYPE_JMSCONNECTIONFACTORY_CREATETOPICCONNECTION = 202;
	
	public static final int METHODTYPE_JMSTOPICCONNECTION_START = 203;
	public static final int METHODTYPE_JMSTOPICCONNECTION_CREATETOPICSESSION = 204;

	public static final int METHODTYPE_JMSTOPICSESSION_CREATETOPIC = 205;
	public static final int METHODTYPE_JMSTOPICSESSION_CREATESUBSCRIBER = 206;
	public static final int METHODTYPE_JMSTOPICSESSION_CREATEPUBLISHER = 207;

	public static final int METHODTYPE_JMSTOPICSUBSCRIBER_RECEIVE = 208;
	public static final int METHODTYPE_JMSTOPICSUBSCRIBER_CLOSE = 209;
	
	public static final int METHODTYPE_JMSTOPICPUBLISHER_PUBLISH = 210;
	public static final int METHODTYPE_JMSTOPICPUBLISHER_CLOSE = 211;

	public static final int METHODTYPE_JMSMESSAGELISTENER_ONMESSAGE = 212;

	public static final int METHODTYPE_SERVLETREQUEST_GETSESSION = 219;
	
	public static final int METHODTYPE_HTTPSESSION_PUTVALUE = 220;
	public static final int METHODTYPE_HTTPSESSION_REMOVEVALUE = 221;
	public static final int METHODTYPE_HTTPSESSION_SETATTRIBUTE = 222;
	public static final int METHODTYPE_HTTPSESSION_REMOVEATTRIBUTE = 223;
	public static final int METHODTYPE_HTTPSESSION_INVALIDATE = 224;

	public static final int METHODTYPE_SOCKET_GETINPUTSTREAM = 240;
	public static final int METHODTYPE_SOCKET_GETOUTPUTSTREAM = 241;

	public static final int METHODTYPE_SOCKETINPUTSTREAM_READ = 242;
	public static final int METHODTYPE_SOCKETOUTPUTSTREAM_WRITE = 243;
	
	public static final int METHODTYPE_TRANSACTION_COMMIT = 250;
	public static final int METHODTYPE_TRANSACTION_ROLLBACK = 251;
	public static final int METHODTYPE_TRANSACTION_REGISTERSYNC = 252;
	
	public static final int METHODTYPE_TRANSACTIONMANAGER_BEGIN = 260;
	public static final int METHODTYPE_TRANSACTIONMANAGER_COMMIT = 261;
	public static final int METHODTYPE_TRANSACTIONMANAGER_RESUME = 263;
	public static final int METHODTYPE_TRANSACTIONMANAGER_ROLLBACK = 264;
	
	public static final int METHODTYPE_USERTRANSACTION_BEGIN = 270;
	public static final int METHODTYPE_USERTRANSACTION_COMMIT = 271;
	public static final int METHODTYPE_USERTRANSACTION_ROLLBACK = 272;
	
	public static final int METHODTYPE_CLASSLOADER_LOADCLASS = 280;
	public static final int METHODTYPE_INDIRECTCALL = 281;

	public static final int METHODTYPE_JSPLOADER_DEFCLASS = 290;
	
	/**
	 * These two codes are the only ones for which getUserIndex returns the stored user index
	 * rather than -1.
	 */
	public static final int METHODTYPE_USERWORKLOAD = 300;
	public static final int METHODTYPE_USERDELAY = 301;

	public static final int METHODTYPE_HEAP_ALLOCATION = 310;
	
	public static final int METHODTYPE_CTG_OPEN = 320;
	public static final int METHODTYPE_CTG_FLOW = 321;
	
	//JCA Common Client Interface methods
	public static final int METHODTYPE_JCA_CCI_CONNECTIONFACTORY_GETCONNECTION = 330;
	public static final int METHODTYPE_JCA_CCI_CONNECTION_GETLOCALTRANSACTION = 331;
	public static final int METHODTYPE_JCA_CCI_CONNECTION_CLOSE = 332;
	public static final int METHODTYPE_JCA_CCI_INTERACTION_EXECUTE = 333;
	public static final int METHODTYPE_JCA_CCI_LOCALTRANSACTION_BEGIN = 334;
	public static final int METHODTYPE_JCA_CCI_LOCALTRANSACTION_COMMIT = 335;
	public static final int METHODTYPE_JCA_CCI_LOCALTRANSACTION_ROLLBACK = 336;

	//JCA Service Provider Interface methods
	public static final int METHODTYPE_JCA_SPI_MANAGEDCONNECTIONFACTORY_CREATECONNECTION = 340;
	public static final int METHODTYPE_JCA_SPI_MANAGEDCONNECTION_GETXARESOURCE = 341;
	public static final int METHODTYPE_JCA_SPI_MANAGEDCONNECTION_GETLOCALTRANSACTION = 342;
	public static final int METHODTYPE_JCA_SPI_MANAGEDCONNECTION_CLEANUP = 343;
	public static final int METHODTYPE_JCA_SPI_MANAGEDCONNECTION_DESTROY = 344;
	public static final int METHODTYPE_JCA_SPI_LOCALTRANSACTION_BEGIN = 345;
	public static final int METHODTYPE_JCA_SPI_LOCALTRANSACTION_COMMIT = 346;
	public static final int METHODTYPE_JCA_SPI_LOCALTRANSACTION_ROLLBACK = 347;
	public static final int METHODTYPE_JCA_SPI_DATASOURCEWRAPPER_GETCONNECTION = 348;

	// Distribution runtime server start/stop
	public static final int METHODTYPE_WAS4_DIST_RUNTIME_SERVER_SERVERSTARTED = 360;
	public static final int METHODTYPE_WAS5_DIST_RUNTIME_WSSERVER_START = 361;
	public static final int METHODTYPE_WAS4_DIST_RUNTIME_SERVER_STOP = 362;
	public static final int METHODTYPE_WAS5_DIST_RUNTIME_WSSERVER_STOP = 363;
	public static final int METHODTYPE_WAS5_DIST_RUNTIME_SERVERIMPL_STOP = 364;

	// Portlet methods
	public static final int METHODTYPE_PORTLET_SERVICE = 400;
	public static final int METHODTYPE_PORTLET_DOVIEW = 401;
	public static final int METHODTYPE_PORTLET_DOEDIT = 402;
	public static final int METHODTYPE_PORTLET_DOCONFIGURE = 403;
	public static final int METHODTYPE_PORTLET_ACTIONPERFORMED = 404;
	public static final int METHODTYPE_PORTLET_MESSAGERECEIVED = 405;
	public static final int METHODTYPE_PORTLET_LOGIN = 406;
	public static final int METHODTYPE_PORTLET_LOGOUT = 407;
	
	// JMS
	public static final int METHODTYPE_JMSCONNECTIONFACTORY_CREATECONNECTION = 410;

	public static final int METHODTYPE_JMSCONNECTION_START = 411;
	public static final int METHODTYPE_JMSCONNECTION_CREATESESSION = 412;

	public static final int METHODTYPE_JMSSESSION_CREATECONSUMER = 413;
	public static final int METHODTYPE_JMSSESSION_CREATEPRODUCER = 414;
	public static final int METHODTYPE_JMSSESSION_CREATETOPIC = 415;
	public static final int METHODTYPE_JMSSESSION_CREATEQUEUE = 416;
	
	public static final int METHODTYPE_JMSMESSAGECONSUMER_RECEIVE = 417;
	public static final int METHODTYPE_JMSMESSAGECONSUMER_CLOSE = 418;

	public static final int METHODTYPE_JMSMESSAGEPRODUCER_SEND = 419;
	public static final int METHODTYPE_JMSMESSAGEPRODUCER_CLOSE = 420;
	
	public int getInstrumentType() {
		return instrumentType;
	}
	/**
	 * Passed through unchanged from the constructor; nothing in this class checks or limits it.
	 */
	public int getNumExtraParmsOnEntryCall() {
		return numExtraParmsOnEntryCall;
	}

	public boolean isMethodEntryReturnsObject() {
		return methodEntryReturnsObject;
	}
	public boolean isMethodExitReturnsObject() {
		return methodExitReturnsObject;
	}
	
	// This is the interfaces that class implements (from class header).
	private String implementedInterface;
	
	/**
	 * Both return flags are false when the five-argument constructor is used.
	 */
	private boolean methodExitReturnsObject;
	private boolean methodEntryReturnsObject;
	private int numExtraParmsOnEntryCall;

	/**
	 * False until setCatchException is called; no constructor sets it.
	 */
	private boolean catchException;
	
	/**
	 * Ready-made BCEL instructions, kept apart from the String hook specs; the constructor clears
	 * this to null and only setMethodEntryInstructions fills it.
	 */
	private Instruction[] methodEntryInstructions;


	public String getImplementedInterface() {
		return implementedInterface;
	}
	public void setImplementedInterface(String _implementedInterface) {
		this.implementedInterface = _implementedInterface;
	}

	public boolean isCatchException() {
		return catchException;
	}

	/**
	 * 
	 * @param newCatchException 	whether to catch exceptions
	 */
	public void setCatchException(boolean newCatchException) {
		this.catchException = newCatchException;
	}

	/**
	 * @return Returns the methodEntryInstructions.
	 */
	public Instruction[] getMethodEntryInstructions() {
		// Returns the stored array itself, so changes made to it by the caller affect this object
		// too.
		return methodEntryInstructions;
	}
	/**
	 * @param newMethodEntryInstructions The methodEntryInstructions to set.
	 */
	public void setMethodEntryInstructions(Instruction[] newMethodEntryInstructions) {
		this.methodEntryInstructions = newMethodEntryInstructions;
	}
	/**
	 * Constructor taking the following parameters (instrumentation instructions)
	 * @param _InstrumentType
	 * @param _NumExtraParmsOnEntryCall
	 * @param _MethodEntryCallInstruction
	 * @param _MethodExitCallInstruction
	 * @param _MethodExceptionCallInstruction
	 */
	public InstrumentParms(int _InstrumentType, 
			int _NumExtraParmsOnEntryCall, String[] _MethodEntryCallInstruction, 
			String[] _MethodExitCallInstruction, 
			String[] _MethodExceptionCallInstruction)
	{
		// Sets both return-object flags and the argument-array flag to false before passing on to
		// the eight-argument constructor.
		this(
				_InstrumentType, 
				_NumExtraParmsOnEntryCall,
				_MethodEntryCallInstruction,
				_MethodExitCallInstruction, 
				_MethodExceptionCallInstruction,
				false,
				false,
				false );
	}

	public InstrumentParms(int _InstrumentType, 
			int _NumExtraParmsOnEntryCall, String[] _MethodEntryCallInstruction, 
			String[] _MethodExitCallInstruction, 
			String[] _MethodExceptionCallInstruction,
			boolean _MethodEntryReturnsObject,
			boolean _MethodExitReturnsObject)
	{
		// Keeps the caller's return flags but sets the argument-array flag to false.
		this(
				_InstrumentType, 
				_NumExtraParmsOnEntryCall,
				_MethodEntryCallInstruction,
				_MethodExitCallInstruction, 
				_MethodExceptionCallInstruction,
				_MethodEntryReturnsObject,
				_MethodExitReturnsObject,
				false );
	}

	
	/**
	 * Constructor taking the following parameters (instrumentation instructions)
	 * @param _InstrumentType
	 * @param _NumExtraParmsOnEntryCall
	 * @param _MethodEntryCallInstruction
	 * @param _MethodExitCallInstruction
	 * @param _MethodExceptionCallInstruction
	 * @param _MethodEntryReturnsObject
	 * @param _MethodExitReturnsObject
	 */

	public InstrumentParms(int _InstrumentType, 
			int _NumExtraParmsOnEntryCall, String[] _MethodEntryCallInstruction, 
			String[] _MethodExitCallInstruction, 
			String[] _MethodExceptionCallInstruction,
			boolean _MethodEntryReturnsObject,
			boolean _MethodExitReturnsObject,
			boolean _entryHookRequiresArgumentArray)
	{
		// Passes -1 as the user index, so getUserIndex returns -1 even for a user workload or user
		// delay type built through this constructor.
		this(_InstrumentType, _NumExtraParmsOnEntryCall, _MethodEntryCallInstruction,
				_MethodExitCallInstruction, _MethodExceptionCallInstruction,
				_MethodEntryReturnsObject, _MethodExitReturnsObject,
				_entryHookRequiresArgumentArray, -1);
	}
	
	
	/**
	 * Constructor taking the following parameters (instrumentation instructions)
	 * 
	 * @param _InstrumentType
	 * @param _NumExtraParmsOnEntryCall
	 * @param _MethodEntryCallInstruction
	 * @param _MethodExitCallInstruction
	 * @param _MethodExceptionCallInstruction
	 * @param _MethodEntryReturnsObject
	 * @param _MethodExitReturnsObject
	 * @param _UserIndex				The user index can be used to identify different
	 * 									places in user workload code that are being instrumented
	 */
	public InstrumentParms(int _InstrumentType, 
						   int _NumExtraParmsOnEntryCall, 
						   String[] _MethodEntryCallInstruction, 
						   String[] _MethodExitCallInstruction, 
						   String[] _MethodExceptionCallInstruction,
						   boolean _MethodEntryReturnsObject,
						   boolean _MethodExitReturnsObject,
						   boolean _entryHookRequiresArgumentArray,
						   int _UserIndex)
	{
		// The three hook arrays are stored by reference, not copied, so the caller must not reuse
		// and change them after construction.
		this.instrumentType = _InstrumentType;
		numExtraParmsOnEntryCall = _NumExtraParmsOnEntryCall;
		methodEntryCallInstruction = _MethodEntryCallInstruction;
		methodExitCallInstruction = _MethodExitCallInstruction;
		exceptionCallInstruction = _MethodExceptionCallInstruction;
		methodEntryReturnsObject = _MethodEntryReturnsObject;
		methodExitReturnsObject = _MethodExitReturnsObject;
		// Set explicitly so that every object starts with no pre-built entry instructions,
		// whichever constructor chain led here.
		this.methodEntryInstructions = null;
		this.entryHookRequiresArgumentArray = _entryHookRequiresArgumentArray;
		// No local slot is known at construction time; the instrumenter records one later through
		// the protected setter.
		MethodEntryReturnSaveLocalVariableNum = -1;
		iUserIndex = _UserIndex;
	}
	
	/**
	 * Determine whether to pass an array of parameters to the entry hook 
	 */
	protected final boolean doesEntryHookRequireArgumentArray() {
		// Final and protected, so subclasses cannot change how this flag is reported.
		return entryHookRequiresArgumentArray;
	}

	/**
	 * Only the "invokestatic" opcode name is recognised; any other name returns null, so the three
	 * public getters pass null on to their callers. For example {"invokestatic", a, b, c} becomes
	 * _Factory.createInvokeStatic(a, b, c). An empty array throws ArrayIndexOutOfBoundsException,
	 * and a null element 0 throws NullPointerException from the equals call.
	 */
	private static Instruction createInstruction (MyInstructionFactory _Factory, String[] _Instruction)	{
		Instruction InstToReturn = null;
		// Only element 0 is checked; with "invokestatic" and fewer than four elements, the read of
		// elements 1 to 3 throws ArrayIndexOutOfBoundsException.
		if ( _Instruction[0].equals("invokestatic"))
			InstToReturn = _Factory.createInvokeStatic (_Instruction[1], _Instruction[2], _Instruction[3]);
		
		return InstToReturn;
	}

	/**
	 * Creates the instrumentation exception instruction specified in this object
	 * 
	 * @param _Factory  	the instruction factory
	 * @return				the instruction created
	 */
	public Instruction getExceptionCallInstruction (MyInstructionFactory _Factory) {
		// Nothing is cached here, so each call goes back to the factory with the stored exception
		// hook spec.
		return createInstruction(_Factory, exceptionCallInstruction);
	}

	/**
	 * Creates the instrumentation method entry instruction specified in this object
	 * 
	 * @param _Factory		the instruction factory
	 * @return				the instruction created
	 *	
	 */
	public Instruction getMethodEntryCallInstruction(MyInstructionFactory _Factory)
	{
		// Builds from the String spec, not from methodEntryInstructions; the two entry settings
		// are independent of each other.
		return createInstruction (_Factory, methodEntryCallInstruction);
	}

	/**
	 * Creates the instrumentation method exit instruction specified in this object
	 * 
	 * @param _Factory		the instruction factory
	 * @return				the instruction created
	 */
	public Instruction getMethodExitCallInstruction(MyInstructionFactory _Factory)
	{
		// Returns null when the stored exit spec's opcode name is not "invokestatic".
		return createInstruction (_Factory, methodExitCallInstruction);
	}

	/**
	 * Returns the local variable slot number, or -1 if none has been set.
	 */
	protected int getMethodEntryReturnObjectInLocalVariable() { return MethodEntryReturnSaveLocalVariableNum; }
	/**
	 * Protected, so only the package or a subclass records the slot; -1 is the value that means no
	 * slot.
	 */
	protected void setMethodEntryReturnObjectInLocalVariable(int _MethodEntryReturnSaveLocalVariableNum)
	{
		MethodEntryReturnSaveLocalVariableNum = _MethodEntryReturnSaveLocalVariableNum;
	}
	public int getUserIndex() {
		// Starts at -1 so every type other than the two user types reports no index.
		int iIndex = -1;
		// Example: type 300 with stored index 5 returns 5, type 301 with stored index 5 also
		// returns 5, but type 1 with stored index 5 returns -1.
		if ((instrumentType == InstrumentParms.METHODTYPE_USERWORKLOAD)
		|| (instrumentType == InstrumentParms.METHODTYPE_USERDELAY)) {
			iIndex = iUserIndex;
		}
		return iIndex;
	}
	
	protected void setOKToPerformProgressiveInstrumentation(boolean _Set)
	{
		OKToPerformProgressiveInstrumentation = _Set;
	}
	public boolean isOKToPerformProgressiveInstrumentation()
	{
		return OKToPerformProgressiveInstrumentation;
	}
	
	/**
	 * Null unless set, since no constructor assigns the replacement target.
	 */
	public String getReplaceClassName() { return replaceClassName; }
	public String getReplaceMethodName() { return replaceMethodName; }
	public String getReplaceMethodSignature() { return replaceMethodSignature; }
	
	/**
	 * The setters accept any value, null included, and do no checks.
	 */
	public void setReplaceClassName (String _NewName) { replaceClassName = _NewName; }
	public void setReplaceMethodName (String _NewName) { replaceMethodName = _NewName; }
	public void setReplaceMethodSignature (String _NewName) { replaceMethodSignature = _NewName; }

}
