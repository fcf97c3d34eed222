/*
 * Reads an XML control file with the XP parser and turns its elements into a ParsedControlFile.
 * parseIt opens the file through a ControlFileInputStream and registers this object as the
 * parser's application, so the parser calls startElement and endElement for each tag in document
 * order. The KWEINSTR element must come first, because it creates the ParsedControlFile that every
 * later CLASS, CLASSTYPEDEF, WORKLOAD, WORKLOAD_CLASS, DELAY and DELAY_CLASS element adds to.
 * Workload and delay child elements attach to the container opened by their enclosing element,
 * tracked in fields that endElement clears. Ordering errors, unknown tags and KWEINSTR attribute
 * errors propagate out of the parse, while attribute errors in the other elements are logged and
 * only that element is skipped.
 */
package com.rallanix.kwe.controlfileparser;

import com.rallanix.kwe.workanalysis.JavaLogger;
import com.rallanix.kwe.workanalysis.LogMessageWriter;
import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.EntityManagerImpl;
import com.jclark.xml.parse.OpenEntity;
import com.jclark.xml.parse.StartElementEvent;
import com.jclark.xml.parse.io.ApplicationImpl;
import com.jclark.xml.parse.io.ParserImpl;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Extends the XP ApplicationImpl so the XP parser can call back startElement and endElement on it.
 * One instance holds the state of one parse: the result object, the open workload or delay
 * container and the flags that say which of them is open.
 */
public class Parser extends ApplicationImpl {

    /**
     * Result of the parse. It is null until the KWEINSTR start tag is handled, every other element
     * handler checks it before doing anything, and parseIt returns it.
     */
    ParsedControlFile       MyParsedControlFile = null;

    /**
     * Inclusive bounds for the JVMProfilingPort and CollectorSessionPort attributes, so 1 and
     * 65535 are accepted but 0 and 65536 are rejected.
     */
    private static final int MIN_PORT_NUMBER = 1, MAX_PORT_NUMBER = 65535;
    /**
     * Uppercase forms that boolean attribute values are compared against after toUpperCase, so
     * "true", "True" and "TRUE" all match TRUE.
     */
    private static final String TRUE = "TRUE";
    private static final String FALSE = "FALSE";
    /**
     * Fully qualified class name stored as the CTG delay plugin when the KWEINSTR element has no
     * CtgDelayPlugin attribute.
     */
    private static final String DEFAULT_CTG_DELAY_PLUGIN = "com.rallanix.kwe.workanalysis.CtgDelayPlugin";

    /**
     * True from a successful Workload start tag until the next Workload end tag. WORKLOAD_CLASS
     * requires it to be true, while WORKLOAD and DELAY start tags are rejected while it is true.
     */
    private boolean bUserWorkloadActive = false;
    /**
     * True from a successful Delay start tag until the next Delay end tag. DELAY_CLASS requires it
     * to be true, while DELAY start tags are rejected while it is true.
     */
    private boolean bUserDelayActive;
    /**
     * Workload container returned by the most recent successful Workload start. WORKLOAD_CLASS
     * entries are added to it, and it is only used while bUserWorkloadActive is true.
     */
    private UserWorkload    oUserWorkload = null;
    /**
     * Delay container returned by the most recent successful Delay start. DELAY_CLASS entries are
     * added to it, and it is only used while bUserDelayActive is true.
     */
    private UserDelay    oUserDelay;
    
    /**
     * Stream over the control file, assigned by parseIt. It is kept after parsing so
     * getContentsOfFile can return the file text, and it stays null until parseIt runs.
     */
    private ControlFileInputStream CFIS;

    public Parser() {
        super();
        this.bUserDelayActive = false;
        this.oUserDelay = null;
    }

    /**
     * Parses the named file and returns the ParsedControlFile built by the callbacks. None of the
     * fields are reset here, so each call relies on the state a new instance starts with.
     */
    public ParsedControlFile parseIt(String _FileName) throws IOException {
     
        // Message 34 carries the file name and is written before the file is opened. Message 35
        // further down is only reached if parseDocument returns without throwing.
        LogMessageWriter.getLogMessageWriter().writeMessage(34, new String[]{_FileName});

        // The File object is only used to build the entity's URL below; opening and reading go
        // through the ControlFileInputStream.
        File f = new File(_FileName);

        OpenEntity OE;
        
        // Stored in the field, not a local, so the file contents stay reachable through
        // getContentsOfFile after the parse.
        CFIS = new ControlFileInputStream(_FileName, true);
        
        // Wraps the stream as the document entity for the XP parser, naming it by the file name
        // and giving it the URL of the file.
        OE = new OpenEntity(CFIS, _FileName, EntityManagerImpl.fileToURL(f), null);
        // Fully qualified because this class is also named Parser; ParserImpl is the XP parser
        // that reads from an OpenEntity.
        com.jclark.xml.parse.io.Parser parser = new ParserImpl();

        // Must be called before parseDocument. Otherwise the parser would deliver its events to
        // another application and this object's startElement and endElement would never run.
        parser.setApplication(this);

        // Runs the whole parse synchronously and calls back into startElement and endElement for
        // each tag. An exception thrown from those callbacks leaves this call, so message 35 is
        // skipped and nothing is returned.
        parser.parseDocument(OE);

        LogMessageWriter.getLogMessageWriter().writeMessage(35, new String[]{_FileName});

        // Null when the document had no KWEINSTR element. Each KWEINSTR start tag assigns a new
        // object, so the object returned comes from the last one seen.
        return (MyParsedControlFile);
    }

    // Valid JClass names that can be acceptable in the XML file...
    private static final String ClassIdTypes[] = {
        "CLASSTYPE_NORMAL",
        "CLASSTYPE_EJBENTITYBEAN",
        "CLASSTYPE_EJBSESSIONBEAN",
        "CLASSTYPE_EJBHOMECLASS",
        "CLASSTYPE_EJBREMOTECLASS",

        "CLASSTYPE_SERVLET",

        "CLASSTYPE_SQLPREPAREDSTATEMENT",
        "CLASSTYPE_SQLCALLABLESTATEMENT",
        "CLASSTYPE_SQLCONNECTION",
        "CLASSTYPE_SQLPOOLEDCONNECTION",
        "CLASSTYPE_SQLDATASOURCE",
        "CLASSTYPE_SQLRESULTSET",
        "CLASSTYPE_SQLCONNECTIONPOOLDATASOURCE",

        "CLASSTYPE_JNDI_INITIALCONTEXT",

        "CLASSTYPE_SQLSTATEMENT",

        "CLASSTYPE_JMS_QUEUECONNECTIONFACTORY",
        "CLASSTYPE_JMS_QUEUECONNECTION",
        "CLASSTYPE_JMS_QUEUESESSION",
        "CLASSTYPE_JMS_QUEUE",

        "CLASSTYPE_JMS_QUEUEBROWSER",
        "CLASSTYPE_JMS_QUEUEENUMERATION",

        "CLASSTYPE_JMS_QUEUERECEIVER",
        "CLASSTYPE_JMS_QUEUESENDER",

        "CLASSTYPE_SERVLET_REQUEST",
        "CLASSTYPE_SERVLET_HTTPSESSION",

        "CLASSTYPE_NET_SOCKET",
        "CLASSTYPE_NET_SOCKETINPUTSTREAM",
        "CLASSTYPE_NET_SOCKETOUTPUTSTREAM",

        "CLASSTYPE_JTA_TRANSACTION",
        "CLASSTYPE_JTA_TRANSACTIONMANAGER",
        "CLASSTYPE_JTA_USERTRANSACTION",

        "CLASSTYPE_CLASS_LOADER",

        "CLASSTYPE_IBMJDBCCONNECTION",
        "CLASSTYPE_IBMCONNECTIONMGR",
        "CLASSTYPE_JSPLOADER",

        "CLASSTYPE_USERWORKLOAD",
        "CLASSTYPE_USERDELAY",
        "CLASSTYPE_CTG",

        "CLASSTYPE_JCA_CCI_CONNECTIONFACTORY",
        "CLASSTYPE_JCA_CCI_CONNECTION",
        "CLASSTYPE_JCA_CCI_INTERACTION",
        "CLASSTYPE_JCA_CCI_LOCALTRANSACTION",
        "CLASSTYPE_JCA_SPI_MANAGEDCONNECTIONFACTORY",
        "CLASSTYPE_JCA_SPI_MANAGEDCONNECTION",
        "CLASSTYPE_JCA_SPI_LOCALTRANSACTION",

        "CLASSTYPE_WAS4_DIST_SERVER",
        "CLASSTYPE_WAS5_DIST_WSSERVER",
        "CLASSTYPE_WAS4_MVS_CUSTOMSERVICES",
        "CLASSTYPE_WAS5_MVS_WSSERVER",
        "CLASSTYPE_WAS5_DIST_SERVERIMPL" };

    //-------------------------------------------------------
    // Convert the JClass name and return its integer value.
    //-------------------------------------------------------
    private static int getClassIdType(String _ClassIdName,
                                      StartElementEvent _event) throws ParseException {

        // Loop index, kept so the match position can be turned into an id.
        int i;

        // Ids start at 1, so 0 can never be a real id and marks "not found" for the check after
        // the loop.
        int iReturn = 0; // Assume a failure...

        // Linear search where the id is the array index plus one, so CLASSTYPE_NORMAL gives 1 and
        // CLASSTYPE_SERVLET gives 6. The match is case-sensitive and the caller does not uppercase
        // the value. Inserting or reordering entries in ClassIdTypes shifts every later id.
        for (i = 0; i < ClassIdTypes.length; i++) {
            if (_ClassIdName.equals(ClassIdTypes[i])) {
                iReturn = i + 1;
                break;
            }
        }

        // An unknown name throws. The CLASSTYPEDEF handler catches this, logs it and skips that
        // element.
        if (iReturn == 0) {
            throw new ParseException("Invalid class id type: "+_ClassIdName, //$NON-NLS-1$
                                     _event.getLocation());
        }

        return (iReturn);
    }

    //-------------------------------------------------------
    // Return the string JClass name for the JClass integer type passed.
    //-------------------------------------------------------
    protected static String getClassIdName(int _ClassIdType) {

      // Inverse of getClassIdType, so getClassIdName(6) returns "CLASSTYPE_SERVLET". Valid input
      // runs from 1 to ClassIdTypes.length; 0, negative or larger values throw
      // ArrayIndexOutOfBoundsException.
      return (ClassIdTypes[_ClassIdType - 1]);

    }

    // This method is invoked when Element start tag is found. Any attribute
    // defined for the entity has already been parsed and stored in local
    // variables. Here, all the attributes are validated and final actions
    // taken..

    public void startElement(StartElementEvent _event) throws ParseException {

        // Tag names are uppercased so their case is ignored when matching. Attribute names are
        // uppercased one by one in each loop, and values keep their case unless a branch converts
        // them.
        String ElementName = _event.getName().toUpperCase();
        int iAttrCount = _event.getAttributeCount();
        int i; // Loop counter...


        // KWEINSTR Element start tag identified...
        // For KWEINSTR element, all its possible attributes are analyzed
        // and stored in local variables. All these attributes must satisfy
        // certain conditions and so are checked.
        if (ElementName.equals("KWEINSTR")) {

            // Define local variables to parse the attributes of KWEInstr
            // element...
            String AttrName, AttrValue;
            // Each raw string stays null until its attribute is seen, and the null test on it is
            // how a second occurrence of the same attribute is detected.
            String CandleRoot = null, LogFileName = null, sMaxClasses = null,
                CollectorPort = null, sSysClassInstrumentType = null,
                sTraceActive = null, sCollectCPUTime = null,
                sShowInternalWorkloads = null,
                UserConfigFile = null, sInstrumentAllCalls = null,
                sMaxSessions = null, sShowMethodArguments = null,
                sInternalTraceSize = null, sDumpInternalTraceOnError = null,
                sDefineClassActivationVariable = null,
                sProfilerParms = null, sSystemClassLoaderClasses = null,
                sDumpXMLFileToLog = null, sHeapAnalysisMaxClasses = null,
                sSystemHeapAnalysisEnabled = null, sUserHeapAnalysisEnabled = null,
                sAppTraceListenPort = null,
                sSystemClasses = null,
                sUseJVMPIForHeapAnalysis = null,
                sMeasureHeapDelays = null,
                sCtgDelayPlugin = null,
                sUserClassPath = null, sToStringIsSafeToUse=null;

            // -1 marks a numeric or flag attribute that was not supplied, and it reaches
            // createParsedControlFile unchanged in that case.
            int MaxClasses = -1, CollectorPortNum = -1, InstrumentAllCalls = -1,
                MaxSessions = -1, ShowMethodArguments = -1, iInternalTrace = -1,
                bDumpInternalTraceOnError = -1, bDefineClassActivationVariable = -1,
                iDumpXMLFileToLog = -1,
                HeapAnalysisMaxClasses = -1,         AppTraceListenPort = -1,
                UseJVMPIForHeapAnalysis = -1,
                iMeasureHeapDelays = -1,
                iToStringIsSafeToUse= -1;
            
            // Same -1 convention for the instrument type and for the trace, CPU time and internal
            // workload flags.
            int InstrumentType = -1, bTraceActive = -1, bCollectCPUTime = -1,
                bShowInternalWorkloads = -1;

            // Parse each of the attributes of KWEInstr element...
            for (i = 0; i < iAttrCount; i++) {

                // Get the attribute name convert to uppercase and value...
                AttrName = _event.getAttributeName(i).toUpperCase();
                // None of the ParseExceptions in this KWEINSTR loop is caught inside startElement.
                // Unlike the CLASS and later handlers, a bad KWEINSTR attribute therefore stops
                // the whole parse instead of being logged.
                AttrValue = _event.getAttributeValue(i);

                // VERSION must be exactly "110" or "120". The value is only checked and is not
                // passed on to the ParsedControlFile.
                if (AttrName.equals("VERSION")) {
                    // The version must be one of a number of accepted
                    // versions
                    if (!(AttrValue.equals("110")) &&
                        !(AttrValue.equals("120"))) {
                        throw new ParseException("Invalid Version attribute",
                                                 _event.getLocation());
                    }

                } else if (AttrName.equals("CANDLEROOT")) {
                    // A second CandleRoot on the same element is rejected; the value itself is
                    // stored without any check.
                    if (CandleRoot != null) {
                        throw new ParseException("Duplicate attribute: CandleRoot",
                                                 _event.getLocation());
                    }
                    CandleRoot = AttrValue;

                } else if (AttrName.equals("USERCONFIGFILE")) {
                    if (UserConfigFile != null) {
                        throw new ParseException("Duplicate attribute: UserConfigFile",
                                                 _event.getLocation());
                    }
                    UserConfigFile = AttrValue;

                } else if (AttrName.equals("LOGFILENAME")) {
                    if (LogFileName != null) {
                        throw new ParseException("Duplicate attribute: LogFileName",
                                                 _event.getLocation());
                    }
                    LogFileName = AttrValue;


                } else if (AttrName.equals("PROFILERPARMS")) {
                    if (sProfilerParms != null) {
                        throw new ParseException("Duplicate attribute: ProfilerParms",
                                                 _event.getLocation());
                    }
                    sProfilerParms = AttrValue;


                } else if (AttrName.equals("MAXCLASSES")) {
                    // MaxClasses must be a positive integer.
                    if (sMaxClasses != null) {
                        throw new ParseException("Duplicate attribute: MaxClasses",
                                                 _event.getLocation());
                    }
                    sMaxClasses = AttrValue;
                    try {
                        // Integer.parseInt does not trim, so " 5" is reported as non-numeric. "0"
                        // parses but fails the positive test, while "500" is accepted.
                        MaxClasses = Integer.parseInt(sMaxClasses);
                        if (MaxClasses <= 0) {
                            // This range error is not a NumberFormatException, so the catch below
                            // does not turn it into the non-numeric message.
                            throw new ParseException("Invalid MaxClasses value: " + sMaxClasses,
                                                     _event.getLocation());
                        }
                    } catch (NumberFormatException _Ex) {
                        throw new ParseException("Non-numeric MaxClasses value: "+sMaxClasses, //$NON-NLS-1$
                                                 _event.getLocation());
                    }


                } else if (AttrName.equals("MAXHTTPSESSIONS")) {
                    if (sMaxSessions != null) {
                        throw new ParseException("Duplicate attribute: MaxHTTPSessions", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    sMaxSessions = AttrValue;
                    try {
                        // Zero is accepted here, unlike MaxClasses, and only negative counts are
                        // rejected.
                        MaxSessions = Integer.parseInt(sMaxSessions);
                        if (MaxSessions < 0) {
                            throw new ParseException("Negative MaxHTTPSessions value: " + sMaxSessions,  //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                    } catch (NumberFormatException _Ex) {
                        throw new ParseException("Non-numeric MaxHTTPSessions value: "+sMaxSessions, //$NON-NLS-1$
                                                 _event.getLocation());
                    }


                } else if (AttrName.equals("JVMPROFILINGPORT")) {
                    // JVMProfilingPort and CollectorSessionPort write the same variables. Giving
                    // both on one element is therefore reported as a duplicate, and either name
                    // supplies CollectorPortNum.
                    if (CollectorPort != null) {
                        throw new ParseException("Duplicate attribute: JVMProfilingPort", //$NON-NLS-1$
                                                 _event.getLocation());

                    }
                    CollectorPort = AttrValue;
                    try {
                        // For example "8080" is stored, "70000" fails the range test and "80a" is
                        // reported as non-numeric.
                        CollectorPortNum = Integer.parseInt(CollectorPort);
                        if (CollectorPortNum < MIN_PORT_NUMBER ||
                            CollectorPortNum > MAX_PORT_NUMBER) {
                            throw new ParseException("JVMProfilingPort value " + CollectorPort + " out of valid range.  ", //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                    } catch (NumberFormatException _Ex) {
                        throw new ParseException("Non-numeric JVMProfilingPort value: " + CollectorPort, //$NON-NLS-1$
                                                 _event.getLocation());
                    }


                } else if (AttrName.equals("COLLECTORSESSIONPORT")) {
                    if (CollectorPort != null) {
                        throw new ParseException("Duplicate attribute: CollectorSessionPort", //$NON-NLS-1$
                                                 _event.getLocation());

                    }
                    CollectorPort = AttrValue;
                    try {
                        // Same parsing and 1 to 65535 range test as JVMProfilingPort.
                        CollectorPortNum = Integer.parseInt(CollectorPort);
                        if (CollectorPortNum < MIN_PORT_NUMBER ||
                            CollectorPortNum > MAX_PORT_NUMBER) {
                            throw new ParseException("CollectorSessionPort value " + CollectorPort + " out of valid range.  ",  //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                    } catch (NumberFormatException _Ex) {
                        throw new ParseException("Non-numeric CollectorSessionPort value: "+CollectorPort, //$NON-NLS-1$
                                                 _event.getLocation());
                    }

                } else if (AttrName.equals("APPTRACELISTENPORT")) {
                    if (sAppTraceListenPort != null) {
                        throw new ParseException("Duplicate attribute: AppTraceListenPort", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    sAppTraceListenPort = AttrValue;
                    try {
                        // Only the integer format is checked; no port range is applied to this
                        // value.
                        AppTraceListenPort = Integer.parseInt(sAppTraceListenPort);
                    } catch (NumberFormatException _Ex) {
                        throw new ParseException("Non-numeric AppTraceListenPort value: "+sAppTraceListenPort, //$NON-NLS-1$
                                                 _event.getLocation());
                    }


                } else if (AttrName.equals("SYSINSTR")) {
                    if (sSysClassInstrumentType != null) {
                        throw new ParseException("Duplicate attribute: SysInstr", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    // The value is matched case-insensitively and encoded as DIRECT = 1 and
                    // INDIRECT = 2.
                    sSysClassInstrumentType = AttrValue.toUpperCase();

                    if (sSysClassInstrumentType.equals("DIRECT")) { //$NON-NLS-1$
                        InstrumentType = 1;
                    } else if (sSysClassInstrumentType.equals("INDIRECT")) { //$NON-NLS-1$
                        InstrumentType = 2;
                    } else {
                        throw new ParseException("Invalid SysInstr value: " + AttrValue,
                                                 _event.getLocation());
                    }

                } else if (AttrName.equals("WRITECONFIGFILE")) {
                    if (sDumpXMLFileToLog != null) {
                        throw new ParseException("Duplicate attribute: WriteConfigFile", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    // The value is matched case-insensitively and encoded as NO = 0, JAVA = 1 and
                    // LOG = 2.
                    sDumpXMLFileToLog = AttrValue.toUpperCase();

                    if (sDumpXMLFileToLog.equals("NO")) { //$NON-NLS-1$
                        iDumpXMLFileToLog = 0;
                    } else if (sDumpXMLFileToLog.equals("JAVA")) { //$NON-NLS-1$
                        iDumpXMLFileToLog = 1;
                    } else if (sDumpXMLFileToLog.equals("LOG")) { //$NON-NLS-1$
                        iDumpXMLFileToLog = 2;
                    } else {
                        throw new ParseException("Invalid WriteConfigFile value: " + AttrValue,
                                                 _event.getLocation());
                    }

                } else if (AttrName.equals("TRACEACTIVE")) {
                    if (sTraceActive != null) {
                        throw new ParseException("Duplicate attribute: TraceActive", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    sTraceActive = AttrValue.toUpperCase();

                    // TRUE maps to every trace type but the integrity check, and FALSE to 0. Any
                    // other value must be a trace type name that JavaLogger.interpretStringTraceType
                    // accepts, and it is passed in uppercase.
                    if (sTraceActive.equals(TRUE)) {
                        bTraceActive = JavaLogger.LOG_BYTE_ALL_EXCEPT_INTEGRITY_CHECK;
                    } else if (sTraceActive.equals(FALSE)) {
                        bTraceActive = 0;
                    } else { // Can only be a valid trace type value...
                        try {
                            // interpretStringTraceType receives the uppercased value and throws
                            // TraceTypeInvalid for names it does not accept.
                            bTraceActive = JavaLogger.interpretStringTraceType(sTraceActive);
                        } catch (JavaLogger.TraceTypeInvalid _Ex) {
                            // This ParseException is built from the rejected trace type name alone
                            // and carries no location, unlike the other attribute errors.
                            throw new ParseException("Invalid TraceActive: "+_Ex.getInvalidTraceType()); //$NON-NLS-1$
                        }
                    }

                } else if (AttrName.equals("INTERNALTRACESIZE")) {
                    if (sInternalTraceSize != null) {
                        throw new ParseException("Duplicate attribute: InternalTraceSize", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    sInternalTraceSize = AttrValue;
                    try {
                        // Any integer, including zero or negative, is accepted.
                        iInternalTrace = Integer.parseInt(sInternalTraceSize);
                    } catch (NumberFormatException _Ex) {
                        throw new ParseException("Non-numeric InternalTraceSize value: "+sInternalTraceSize, //$NON-NLS-1$
                                                 _event.getLocation());
                    }


                } else if (AttrName.equals("DEFINECLASSACTIVATIONVARIABLE")) {
                    // This is to determine whether the class activation variables...
                    // are to be used.
                    if (sDefineClassActivationVariable != null) {
                        throw new ParseException("Duplicate attribute: DefineClassActivationVariable", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    // Boolean pattern used by this and the later flags: the uppercased copy is
                    // checked against TRUE and FALSE, then Boolean.valueOf on the original value,
                    // which ignores case, sets the flag to 1 or 0. For example "True" gives 1 and
                    // "yes" is rejected.
                    sDefineClassActivationVariable = AttrValue.toUpperCase();
                    if (!(sDefineClassActivationVariable.equals("TRUE")) && //$NON-NLS-1$
                        !(sDefineClassActivationVariable.equals("FALSE"))) { //$NON-NLS-1$
                        throw new ParseException("Invalid DefineClassActivationVariable value: " + AttrValue, //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    if (Boolean.valueOf(AttrValue).booleanValue()) {
                        bDefineClassActivationVariable = 1;
                    } else {
                        bDefineClassActivationVariable = 0;
                    }

                } else if (AttrName.equals("DUMPINTERNALTRACEONERROR")) {
                    if (sDumpInternalTraceOnError != null) {
                        throw new ParseException("Duplicate attribute: DumpInternalTraceOnError", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    // Same boolean pattern, stored as 1 for TRUE and 0 for FALSE.
                    sDumpInternalTraceOnError = AttrValue.toUpperCase();
                    if (!(sDumpInternalTraceOnError.equals(TRUE)) &&
                        !(sDumpInternalTraceOnError.equals(FALSE))) {
                        throw new ParseException("Invalid DumpInternalTraceOnError value: " + AttrValue, //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    if (Boolean.valueOf(AttrValue).booleanValue()) {
                        bDumpInternalTraceOnError = 1;
                    } else {
                        bDumpInternalTraceOnError = 0;
                    }

                } else if (AttrName.equals("SYSTEMCLASSLOADERCLASSES")) {
                    if (sSystemClassLoaderClasses != null) {
                        throw new ParseException("Duplicate attribute: SystemClassLoaderClasses", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    // Stored as written and passed on without parsing.
                    sSystemClassLoaderClasses = AttrValue;

                } else if (AttrName.equals("COLLECTCPUTIME")) {
                    if (sCollectCPUTime != null) {
                        throw new ParseException("Duplicate attribute: CollectCPUTime", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    // Same boolean pattern, with 1 for TRUE and 0 for FALSE.
                    sCollectCPUTime = AttrValue.toUpperCase();
                    if (!(sCollectCPUTime.equals(TRUE)) && !(sCollectCPUTime.equals(FALSE))) {
                        throw new ParseException("Invalid CollectCPUTime value: " + AttrValue, //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    if (Boolean.valueOf(AttrValue).booleanValue()) {
                        bCollectCPUTime = 1;
                    } else {
                        bCollectCPUTime = 0;
                    }

                } else if (AttrName.equals("SHOWINTERNALWORKLOADS")) {
                    if (sShowInternalWorkloads != null) {
                        throw new ParseException("Duplicate attribute: ShowInternalWorkloads",
                                                 _event.getLocation());
                    }
                    // Same boolean pattern, with 1 for TRUE and 0 for FALSE.
                    sShowInternalWorkloads = AttrValue.toUpperCase();
                    if (!(sShowInternalWorkloads.equals(TRUE)) &&
                        !(sShowInternalWorkloads.equals(FALSE))) {
                        throw new ParseException("Invalid ShowInternalWorkloads value: " + AttrValue,
                                                 _event.getLocation());
                    }
                    if (Boolean.valueOf(AttrValue).booleanValue()) {
                        bShowInternalWorkloads = 1;
                    } else {
                        bShowInternalWorkloads = 0;
                    }

                } else if (AttrName.equals("INSTRALLCALLS")) {
                    if (sInstrumentAllCalls != null) {
                        throw new ParseException("Duplicate attribute: InstrumentAllCalls",
                                                 _event.getLocation());
                    }
                    // Same boolean pattern; in this element InstrAllCalls is encoded as 1 or 0,
                    // unlike the 1 or 2 used by the CLASS element.
                    sInstrumentAllCalls = AttrValue.toUpperCase();
                    if (!(sInstrumentAllCalls.equals(TRUE)) &&
                        !(sInstrumentAllCalls.equals(FALSE))) {
                        throw new ParseException("Invalid InstrAllCalls value: " + AttrValue,
                                                 _event.getLocation());
                    }
                    if (Boolean.valueOf(AttrValue).booleanValue()) {
                        InstrumentAllCalls = 1;
                    } else {
                        InstrumentAllCalls = 0;
                    }

                } else if (AttrName.equals("SHOWMETHODARGUMENTS")) {
                    if (sShowMethodArguments != null) {
                        throw new ParseException("Duplicate attribute: ShowMethodArguments",
                                                 _event.getLocation());
                    }
                    // Same boolean pattern, 1 or 0, unlike the 1 or 2 used by the CLASS element.
                    sShowMethodArguments = AttrValue.toUpperCase();
                    if (!(sShowMethodArguments.equals(TRUE)) &&
                        !(sShowMethodArguments.equals(FALSE))) {
                        throw new ParseException("Invalid ShowMethodArguments value: " + AttrValue,
                                                 _event.getLocation());
                    }
                    if (Boolean.valueOf(AttrValue).booleanValue()) {
                        ShowMethodArguments = 1;
                    } else {
                        ShowMethodArguments = 0;
                    }
                } else if (AttrName.equals("NUMHEAPANALYSISCLASSES")) {
                    // See how many classes for heap analysis...
                    if (sHeapAnalysisMaxClasses != null) {
                        throw new ParseException("Duplicate attribute: NumHeapAnalysisClasses", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    sHeapAnalysisMaxClasses = AttrValue;
                    try {
                        // Only the integer format is checked, so zero and negative values reach
                        // the ParsedControlFile.
                        HeapAnalysisMaxClasses = Integer.parseInt(sHeapAnalysisMaxClasses);
                    } catch (NumberFormatException _Ex) {
                        throw new ParseException("Non-numeric NumHeapAnalysisClasses value: "+sHeapAnalysisMaxClasses, //$NON-NLS-1$
                                                 _event.getLocation());
                    }

                } else if (AttrName.equals("HEAPANALYSISSYSTEMCLASSES")) {
                    if (sSystemHeapAnalysisEnabled != null) {

                        throw new ParseException("Duplicate attribute: HeapAnalysisSystemClasses", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    // Kept as a raw string with no value check.
                    sSystemHeapAnalysisEnabled = AttrValue;

                } else if (AttrName.equals("HEAPANALYSISUSERCLASSES")) {
                    if (sUserHeapAnalysisEnabled != null) {
                        throw new ParseException("Duplicate attribute: HeapAnalysisUserClasses", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    // Kept as a raw string with no value check.
                    sUserHeapAnalysisEnabled = AttrValue;
                    
                } else if (AttrName.equals("USEJVMPIFORHEAPANALYSIS")) {
                    if (sUseJVMPIForHeapAnalysis != null) {
                        throw new ParseException("Duplicate attribute: ShowInternalWorkloads",
                                                 _event.getLocation());
                    }
                    // Same boolean pattern, with 1 for TRUE and 0 for FALSE.
                    sUseJVMPIForHeapAnalysis = AttrValue.toUpperCase();
                    if (!(sUseJVMPIForHeapAnalysis.equals(TRUE)) &&
                        !(sUseJVMPIForHeapAnalysis.equals(FALSE))) {
                        throw new ParseException("Invalid UseJVMPIForHeapAnalysis value: " + AttrValue,
                                                 _event.getLocation());
                    }
                    if (Boolean.valueOf(AttrValue).booleanValue()) {
                        UseJVMPIForHeapAnalysis = 1;
                    } else {
                        UseJVMPIForHeapAnalysis = 0;
                    }
                } else if (AttrName.equals("MEASUREHEAPDELAYS")) {
                    if (sMeasureHeapDelays != null) {
                        throw new ParseException("Duplicate attribute: MeasureHeapDelays", //$NON-NLS-1$
                                                 _event.getLocation());
                    }

                    // Same boolean pattern, with 1 for TRUE and 0 for FALSE.
                    sMeasureHeapDelays = AttrValue.toUpperCase();

                    if (!(sMeasureHeapDelays.equals(TRUE)) && !(sMeasureHeapDelays.equals(FALSE))) {
                        throw new ParseException("Invalid MeasureHeapDelays value: " + AttrValue, //$NON-NLS-1$
                                                 _event.getLocation());
                    }

                    if (Boolean.valueOf(AttrValue).booleanValue()) {
                        iMeasureHeapDelays = 1;
                    } else {
                        iMeasureHeapDelays = 0;
                    }

                } else if (AttrName.equals("CTGDELAYPLUGIN")) { // The plugin package and class for Ctg delays
                    // Only one occurrence of this is allowed and the value
                    // is not otherwise checked
                    if (sCtgDelayPlugin != null) {
                        throw new ParseException("Duplicate attribute: CtgDelayPlugin", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    // Trimmed before it is stored. A blank value becomes "" and not null, so the
                    // default plugin is not applied to it after the loop.
                    sCtgDelayPlugin = AttrValue.trim();

                } else if (AttrName.equals("USERCLASSPATH")) {
                    // As with CtgDelayPlugin ensure only one
                    if (sUserClassPath != null) {
                        throw new ParseException("Duplicate attribute: UserClassPath", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    // Trimmed and stored with no further check.
                    sUserClassPath = AttrValue.trim();
                    
                } else if (AttrName.equals("TOSTRINGISSAFETOUSE")) {
                    // Only one occurrence of this is allowed and it must be TRUE or FALSE
                    if (sToStringIsSafeToUse != null) {
                        throw new ParseException("Duplicate attribute: ToStringIsSafeToUse", //$NON-NLS-1$
                                                 _event.getLocation());
                    }
                    // Same boolean pattern, with 1 for TRUE and 0 for FALSE.
                    sToStringIsSafeToUse = AttrValue.toUpperCase();

                    if (!(sToStringIsSafeToUse.equals(TRUE)) && !(sToStringIsSafeToUse.equals(FALSE))) {
                        throw new ParseException("Invalid ToStringIsSafeToUse value: " + AttrValue, //$NON-NLS-1$
                                                 _event.getLocation());
                    }

                    if (Boolean.valueOf(AttrValue).booleanValue()) {
                        iToStringIsSafeToUse = 1;
                    } else {
                        iToStringIsSafeToUse = 0;
                    }

                } else {
                    // Reports the attribute name as written in the file, not in the uppercased
                    // form used for matching.
                    throw new ParseException("Invalid attribute: " +_event.getAttributeName(i), //$NON-NLS-1$
                                             _event.getLocation());
                }

            }
            
            // Runs after the loop so the default is only used when no CtgDelayPlugin attribute
            // appeared at all.
            if( sCtgDelayPlugin == null) {
                sCtgDelayPlugin = DEFAULT_CTG_DELAY_PLUGIN;
            }

            // All the elements within the event has been parsed. Create
            // a ParsedControlFile entity and initialize it with the values
            // of the attributes.

            MyParsedControlFile = ParsedControlFile.createParsedControlFile(CandleRoot,
                LogFileName, MaxClasses,
                CollectorPortNum, InstrumentType, bTraceActive,
                bCollectCPUTime, bShowInternalWorkloads, UserConfigFile,
                InstrumentAllCalls, MaxSessions, ShowMethodArguments,
                iInternalTrace, bDumpInternalTraceOnError,
                bDefineClassActivationVariable, iDumpXMLFileToLog, sProfilerParms,
                sSystemClassLoaderClasses, HeapAnalysisMaxClasses, sSystemHeapAnalysisEnabled,
                sUserHeapAnalysisEnabled, AppTraceListenPort, UseJVMPIForHeapAnalysis,
                iMeasureHeapDelays,
                sCtgDelayPlugin, sUserClassPath, iToStringIsSafeToUse);
        }
        // Handle CLASS element of ParsedControlFile that indicates the configuration of a user
        // class
        else if (ElementName.equals("CLASS")) {

            // Thrown outside the try below, so a CLASS element before any KWEINSTR stops the parse
            // instead of being logged.
            if (MyParsedControlFile == null) {
                throw new ParseException("Class element found with no KWEINSTR element ",
                                         _event.getLocation());
            }

            // All the attributes pertaining to the CLASS element are read and
            // stored in these local variables.
            String ClassName = null,
                MethodTypes = null,
                MethodNames = null,
                sClassType = null,
                sSysClassInstrumentType = null,
                sActiveByDefault = null,
                sScanForIndirect = null,
                sClassFileToWrite = null,
                sInstrumentAllCalls = null,
                sShowMethodArguments = null,
                sDefineClassActivationVariable = null,
                sProgressiveInstrumentation = null,
                sHeapAnalysisEnabled = null,
                sForceLoadSuperClasses = null;


            // -1 means the attribute was not given. Encodings differ by attribute: ClassType,
            // InstrAllCalls, ShowMethodArguments and SysInstr use 1 and 2, ScanForIndirect uses 1
            // to 3, while ProgressiveInstrumentation and ForceLoadSuperClasses use 1 for TRUE and
            // 0 for FALSE.
            int MyClassType = -1,
                ClassInstrumentType = -1,
                iScanForIndirect = -1,
                iInstrumentAllCalls = -1,
                showMethodArguments = -1,
                bDefineClassActivationVariable = -1,
                iProgressiveInstrumentation = -1,
                iForceLoadSuperClasses = -1;

            // Set through the boolean pattern to 1 or 0, and stays -1 when ActiveByDefault is
            // absent.
            int bActiveByDefault = -1;

            // Every attribute error for this element, and a missing Name, is caught at the end of
            // the try, logged with message 36, and only this CLASS element is dropped; parsing
            // goes on with the next tag.
            try {

                for (i = 0; i < iAttrCount; i++) {


                    String AttrName = _event.getAttributeName(i).toUpperCase();
                    String AttrValue = _event.getAttributeValue(i);

                    if (AttrName.equals("NAME")) { // Required for each Class
                        if (ClassName != null) {
                            throw new ParseException("Duplicate attribute: Name",
                                                     _event.getLocation());
                        }
                        // Name is the only required CLASS attribute; the check after the loop
                        // enforces this.
                        ClassName = AttrValue;

                    } else if (AttrName.equals("METHODTYPE")) {
                        if (MethodTypes != null) {
                            throw new ParseException("Duplicate attribute: MethodType",
                                                     _event.getLocation());
                        }
                        // Method types are uppercased here, while MethodNames below keeps its
                        // case.
                        MethodTypes = AttrValue.toUpperCase();

                    } else if (AttrName.equals("METHODNAMES")) {
                        if (MethodNames != null) {
                            throw new ParseException("Duplicate attribute: MethodNames",
                                                     _event.getLocation());
                        }
                        MethodNames = AttrValue;

                    } else if (AttrName.equals("CLASSTYPE")) {
                        if (sClassType != null) {
                            throw new ParseException("Duplicate attribute: ClassType",
                                                     _event.getLocation());
                        }
                        sClassType = AttrValue.toUpperCase();
                        // Case-insensitive: USER gives 1 and SYSTEM gives 2.
                        if (sClassType.equals("USER")) {
                            MyClassType = 1;
                        } else if (sClassType.equals("SYSTEM")) {
                            MyClassType = 2;
                        } else {
                            throw new ParseException("Invalid ClassType value: " + AttrValue,
                                                     _event.getLocation());
                        }

                    } else if (AttrName.equals("ACTIVEBYDEFAULT")) {
                        // The possible valid choices are TRUE/FALSE...

                        if (sActiveByDefault != null) {
                            throw new ParseException("Duplicate attribute: ActiveByDefault", //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                        // Same boolean pattern as the KWEINSTR flags: TRUE gives 1 and FALSE gives
                        // 0.
                        sActiveByDefault = AttrValue.toUpperCase();
                        if (!(sActiveByDefault.equals(TRUE)) &&
                            !(sActiveByDefault.equals(FALSE))) {
                            throw new ParseException("Invalid ActiveByDefault value: " + AttrValue, //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                        if (Boolean.valueOf(AttrValue).booleanValue()) {
                            bActiveByDefault = 1;
                        } else {
                            bActiveByDefault = 0;
                        }
                    } else if (AttrName.equals("DEFINECLASSACTIVATIONVARIABLE")) {
                        // This is to determine whether the class activation variables...
                        // are to be used.
                        if (sDefineClassActivationVariable != null) {
                            throw new ParseException("Duplicate attribute: DefineClassActivationVariable", //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                        // Same boolean pattern, with 1 for TRUE and 0 for FALSE.
                        sDefineClassActivationVariable =
                                AttrValue.toUpperCase();
                        if (!(sDefineClassActivationVariable.equals("TRUE")) && //$NON-NLS-1$
                            !(sDefineClassActivationVariable.equals("FALSE"))) { //$NON-NLS-1$
                            throw new ParseException("Invalid DefineClassActivationVariable value: " + //$NON-NLS-1$
                                                     AttrValue, _event.getLocation());
                        }
                        if (Boolean.valueOf(AttrValue).booleanValue()) {
                            bDefineClassActivationVariable = 1;
                        } else {
                            bDefineClassActivationVariable = 0;
                        }

                    } else if (AttrName.equals("SCANFORINDIRECT")) {
                        // The option can have one of TRUE/FALSE/ONLY
                        if (sScanForIndirect != null) {
                            throw new ParseException("Duplicate attribute: ScanForIndirect",
                                                     _event.getLocation());
                        }
                        sScanForIndirect = AttrValue.toUpperCase();

                        // Three-way option: TRUE gives 1, FALSE gives 2 and ONLY gives 3.
                        if (sScanForIndirect.equals("TRUE")) {
                            iScanForIndirect = 1;
                        } else if (sScanForIndirect.equals("FALSE")) {
                            iScanForIndirect = 2;
                        } else if (sScanForIndirect.equals("ONLY")) {
                            iScanForIndirect = 3;
                        } else {
                            throw new ParseException("Invalid ScanForIndirect value: " + AttrValue,
                                                     _event.getLocation());
                        }

                    } else if (AttrName.equals("INSTRALLCALLS")) {
                        // The option can have one of TRUE/FALSE...
                        if (sInstrumentAllCalls != null) {
                            throw new ParseException("Duplicate attribute: InstrAllCalls",
                                                     _event.getLocation());
                        }
                        sInstrumentAllCalls = AttrValue.toUpperCase();
                        // Here FALSE is encoded as 2, not 0.
                        if (sInstrumentAllCalls.equals("TRUE")) {
                            iInstrumentAllCalls = 1;
                        } else if (sInstrumentAllCalls.equals("FALSE")) {
                            iInstrumentAllCalls = 2;
                        } else {
                            throw new ParseException("Invalid InstrAllCalls value: " + AttrValue,
                                                     _event.getLocation());
                        }

                    } else if (AttrName.equals("SHOWMETHODARGUMENTS")) {
                        // The option can have one of TRUE/FALSE...
                        if (sShowMethodArguments != null) {
                            throw new ParseException("Duplicate attribute: ShowMethodArguments",
                                                     _event.getLocation());
                        }
                        sShowMethodArguments = AttrValue.toUpperCase();
                        // Here FALSE is encoded as 2, not 0.
                        if (sShowMethodArguments.equals("TRUE")) {
                            showMethodArguments = 1;
                        } else if (sShowMethodArguments.equals("FALSE")) {
                            showMethodArguments = 2;
                        } else {
                            throw new ParseException("Invalid ShowMethodArguments value: " + AttrValue,
                                                     _event.getLocation());
                        }

                    } else if (AttrName.equals("SYSINSTR")) {
                        if (sSysClassInstrumentType != null) {
                            throw new ParseException("Duplicate attribute: SysInstr",
                                                     _event.getLocation());
                        }
                        sSysClassInstrumentType = AttrValue.toUpperCase();

                        // Same DIRECT = 1 and INDIRECT = 2 encoding as the KWEINSTR attribute of
                        // that name.
                        if (sSysClassInstrumentType.equals("DIRECT")) { //$NON-NLS-1$
                            ClassInstrumentType = 1;
                        } else if (sSysClassInstrumentType.equals("INDIRECT")) { //$NON-NLS-1$
                            ClassInstrumentType = 2;
                        } else {
                            throw new ParseException("Invalid SysInstr value: " +
                                                     AttrValue,
                                                     _event.getLocation());
                        }
                    } else if (AttrName.equals("WRITECLASSFILE")) {
                        if (sClassFileToWrite != null) {
                            throw new ParseException("Duplicate attribute: WriteClassFile",
                                                     _event.getLocation());
                        }
                        // No need to check the value at this time...
                        // Just reading it...
                        sClassFileToWrite = AttrValue;

                    } else if (AttrName.equals("PROGRESSIVEINSTRUMENTATION")) {
                        // The option can have one of TRUE/FALSE.
                        if (sProgressiveInstrumentation != null) {
                            throw new ParseException("Duplicate attribute: ProgressiveInstrumentation", //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                        sProgressiveInstrumentation =
                                AttrValue.toUpperCase();
                        // Encoded as 1 for TRUE and 0 for FALSE.
                        if (sProgressiveInstrumentation.equals("TRUE")) { //$NON-NLS-1$
                            iProgressiveInstrumentation = 1;
                        } else if (sProgressiveInstrumentation.equals("FALSE")) { //$NON-NLS-1$
                            iProgressiveInstrumentation = 0;
                        } else {
                            throw new ParseException("Invalid ProgressiveInstrumentation value: " + //$NON-NLS-1$
                                                     AttrValue,
                                                     _event.getLocation());
                        }

                    } else if (AttrName.equals("HEAPANALYSIS")) {
                        // For heap analysis purpose.
                        if (sHeapAnalysisEnabled != null) {
                            throw new ParseException("Duplicate attribute: HeapAnalysis", //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                        // Kept as a raw string with no value check.
                        sHeapAnalysisEnabled = AttrValue;

                    } else if (AttrName.equals("FORCELOADSUPERCLASSES")) {
                        // The option can have one of TRUE/FALSE.
                        if (sForceLoadSuperClasses != null) {
                            throw new ParseException("Duplicate attribute: ForceLoadSuperClasses", //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                        sForceLoadSuperClasses = AttrValue.toUpperCase();
                        // Encoded as 1 for TRUE and 0 for FALSE.
                        if (sForceLoadSuperClasses.equals("TRUE")) { //$NON-NLS-1$
                            iForceLoadSuperClasses = 1;
                        } else if (sForceLoadSuperClasses.equals("FALSE")) { //$NON-NLS-1$
                            iForceLoadSuperClasses = 0;
                        } else {
                            throw new ParseException("Invalid ForceLoadSuperClasses value: " + //$NON-NLS-1$
                                                     AttrValue,
                                                     _event.getLocation());
                        }

                    } else {
                        // Unlike the KWEINSTR branch, the error reports the uppercased attribute
                        // name.
                        throw new ParseException("Invalid attribute: " + AttrName,
                                                 _event.getLocation());
                    }
                }

                // Checked after the loop because attributes can come in any order.
                if (ClassName == null) { // Required attribute ClassName not specified...
                    throw new ParseException("Class Name attribute missing",
                                             _event.getLocation());
                }

                // An absent MethodType becomes an empty string, while an absent MethodNames stays
                // null when passed on.
                if (MethodTypes == null) {
                    MethodTypes = "";
                }

                // MethodNames can be blank too...

                // The MyParsedControlFile was created by the KWEINSTR element.
                // All these attributes are required to create a
                // ClassToInstrument entry in the ParsedControlFile...

                MyParsedControlFile.createNewClassToInstrument(ClassName,
                    MethodTypes,
                    MethodNames,
                    MyClassType,
                    bActiveByDefault,
                    ClassInstrumentType,
                    iScanForIndirect,
                    iInstrumentAllCalls,
                    showMethodArguments,
                    sClassFileToWrite,
                    bDefineClassActivationVariable,
                    iProgressiveInstrumentation,
                    sHeapAnalysisEnabled,
                    iForceLoadSuperClasses,
                    _event);

            } catch (ParseException _Ex) {
                // Log the invalid Class element and continue...
                LogMessageWriter.getLogMessageWriter().writeMessage(36,
                        new String[]{_Ex.toString()}, true);
            }
        } else if (ElementName.equals("CLASSTYPEDEF")) { // ClassTypeDef entity
            // To identify the ClassTypeDef entries in the ParsedControlFile...
            if (MyParsedControlFile == null) {
                // Thrown outside the try, so a CLASSTYPEDEF before any KWEINSTR stops the parse.
                throw new ParseException("ClassTypeDef element found with no KWEINSTR element at line ",
                                         _event.getLocation());
            }

            // Attribute errors, unknown Id names and a missing Id are caught below, logged with
            // message 37, and only this element is skipped.
            try {
                String ClassName = null,
                    Extends = null,
                    Implements = null,
                    sClassId = null;

                // 0 means no Id attribute has been converted yet, since getClassIdType never
                // returns 0.
                int ClassId = 0;

                for (i = 0; i < iAttrCount; i++) {

                    // Get the ClassTypeDef attribute name and value...
                    String AttrName = _event.getAttributeName(i).toUpperCase();
                    String AttrValue = _event.getAttributeValue(i);


                    if (AttrName.equals("ID")) {
                        if (sClassId != null) {
                            throw new ParseException("Duplicate ClassTypeDef attribute: Id", //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                        sClassId = AttrValue;
                        // The name is converted at once, so an unknown Id throws from
                        // getClassIdType and ends this element before any later attribute is read.
                        ClassId = getClassIdType(sClassId, _event);

                    } else if (AttrName.equals("CLASSNAME")) {
                        if (ClassName != null) {
                            throw new ParseException("Duplicate ClassTypeDef attribute: ClassName", //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                        // ClassName, Extends and Implements are optional and are passed on as null
                        // when absent.
                        ClassName = AttrValue;

                    } else if (AttrName.equals("EXTENDS")) {
                        if (Extends != null) {
                            throw new ParseException("Duplicate ClassTypeDef attribute: Extends", //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                        Extends = AttrValue;

                    } else if (AttrName.equals("IMPLEMENTS")) {
                        if (Implements != null) {
                            throw new ParseException("Duplicate ClassTypeDef attribute: Implements", //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                        Implements = AttrValue;

                    } else {
                        throw new ParseException("Invalid ClassTypeDef attribute: " + AttrName,
                                                 _event.getLocation());
                    }
                }

                // An unknown Id has already thrown, so reaching here with 0 means the Id attribute
                // was missing.
                if (ClassId == 0) { // Required attribute ClassId not specified...
                    throw new ParseException("ClassTypeDef Id attribute missing",
                                             _event.getLocation());
                }
                // Save the ClassTypeDef entry. It will be used during analysis

                MyParsedControlFile.createNewClassTypeDef(ClassId, ClassName,
                        Extends,
                        Implements);

            } catch (ParseException _Ex) { // Log the invalid ClassTypeDef element and continue...
                // The ParseException text is logged and the parse continues with the next tag.
                LogMessageWriter.getLogMessageWriter().writeMessage(37,
                        new String[]{_Ex.toString()}, true);
            }

        } else if (ElementName.equals("WORKLOAD")) {
            // Thrown outside the try, so this ordering error stops the parse.
            if (MyParsedControlFile == null) {
                throw new ParseException("Workload element found with no KWEINSTR element at line ",
                                         _event.getLocation());
            }
            // A Workload inside an open Workload is also thrown outside the try and stops the
            // parse.
            if (bUserWorkloadActive) {
                throw new ParseException("Workload element found nested within Workload element at line ",
                                         _event.getLocation());
            }
            // Attribute errors and a missing MajorName are logged with message 73. The Workload is
            // then not opened and the flag stays false.
            try {
                String MajorName = null, MinorName = null;

                for (i = 0; i < iAttrCount; i++) {

                    String AttrName = _event.getAttributeName(i).toUpperCase();
                    String AttrValue = _event.getAttributeValue(i);

                    if (AttrName.equals("MAJORNAME")) {
                        if (MajorName != null) {
                            throw new ParseException("Duplicate Workload attribute: MajorName",
                                                     _event.getLocation());
                        }
                        MajorName = AttrValue;

                    } else if (AttrName.equals("MINORNAME")) {
                        if (MinorName != null) {
                            throw new ParseException("Duplicate Workload attribute: MinorName",
                                                     _event.getLocation());
                        }
                        // MinorName is optional and may be passed on as null.
                        MinorName = AttrValue;

                    } else {
                        throw new ParseException("Invalid Workload attribute: " + AttrName,
                                                 _event.getLocation());
                    }
                }

                // Checked after the loop because MajorName may follow MinorName.
                if (MajorName == null) { // Required attribute MajorName not specified...
                    throw new ParseException("Worklaod MajorName attribute missing",
                                             _event.getLocation());
                }
                // The returned container is kept so the WORKLOAD_CLASS children of this element
                // can be added to it.
                oUserWorkload = MyParsedControlFile.createNewUserWorkload(MajorName,
                        MinorName);
                // Set only after the container exists. If this Workload failed, the flag stays
                // false, and each WORKLOAD_CLASS inside it then throws the unowned error outside
                // its try, stopping the parse.
                bUserWorkloadActive = true;

            } catch (ParseException _Ex) {
                // Log the invalid Workload element and continue...
                LogMessageWriter.getLogMessageWriter().writeMessage(73,
                        new String[]{_Ex.toString()}, true);
            }

        } else if (ElementName.equals("WORKLOAD_CLASS")) {
            // Thrown outside the try, so this ordering error stops the parse.
            if (MyParsedControlFile == null) {
                throw new ParseException("Workload_Class element found with no KWEINSTR element at line ",
                                         _event.getLocation());
            }
            // Requires an open Workload. This check is outside the try, so a stray WORKLOAD_CLASS
            // stops the parse.
            if (!(bUserWorkloadActive)) {
                throw new ParseException("Workload_Class element found without owning Workload element at line ",
                                         _event.getLocation());
            }
            // Attribute errors, a missing Name and an empty method list are logged with message
            // 76, and nothing is added for this element.
            try {
                String ClassName = null,
                    MethodNames = null;

                for (i = 0; i < iAttrCount; i++) {
                    // Get the Workload_Class attribute name and value...
                    String AttrName = _event.getAttributeName(i).toUpperCase();
                    String AttrValue = _event.getAttributeValue(i);
                    // The method list attribute is METHODS here, not METHODNAMES as on the CLASS
                    // element.
                    if (AttrName.equals("NAME")) {
                        if (ClassName != null) {
                            throw new ParseException("Duplicate attribute: Name", _event.getLocation());
                        }
                        ClassName = AttrValue;
                    } else if (AttrName.equals("METHODS")) {
                        if (MethodNames != null) {
                            throw new ParseException("Duplicate attribute: MethodNames", _event.getLocation());
                        }
                        MethodNames = AttrValue;
                    } else {
                        throw new ParseException("Invalid attribute: " + AttrName, _event.getLocation());
                    }
                }
                if (ClassName == null) { // Required attribute ClassName not specified...
                    throw new ParseException("Name attribute must be specified for Workload_Class element", _event.getLocation());
                }

                // Collects the methods that pass the check below, joined with commas.
                StringBuffer validMethods = new StringBuffer();
                // Check if the methods specified are not already in a
                // previously defined workload or delay
                if (!(MethodNames == null)) {
                    // Splits on semicolons, commas and spaces. Runs of delimiters yield no empty
                    // tokens, so "run; stop,,init" gives run, stop and init.
                    StringTokenizer Tokenizer = new StringTokenizer(MethodNames, ";, "); // Tokenize
                    while (Tokenizer.hasMoreTokens()) {
                        String NextToken = Tokenizer.nextToken();
                        // Looks up whether this class and method already belong to an earlier
                        // workload or delay. If so, message 74 is logged with the method and line
                        // number and the method is left out.
                        if (MyParsedControlFile.isUserWorkloadOrDelay(ClassName, NextToken)) {
                            // Already a user workload or delay: write a
                            // warning message and skip it
                            LogMessageWriter.getLogMessageWriter().writeMessage(74, new String[]{NextToken, Integer.toString(_event.getLocation().getLineNumber())}, true);
                        } else {
                            // A comma goes before every method except the first. For "a;b c" with
                            // b already registered, the stored list is "a,c".
                            if (validMethods.length() > 0) {
                                validMethods.append(",");
                            }
                            validMethods.append(NextToken);
                        }
                    }
                }
                // The list is empty when METHODS is absent, blank or made only of registered
                // methods. Message 75 is logged, then the throw is caught below and logged with
                // message 76.
                if (validMethods.length() == 0) {
                    LogMessageWriter.getLogMessageWriter().writeMessage(75, null, true);
                    throw new ParseException("due to specification errors ", _event.getLocation());
                } else { // Save the Workload_Class entry for use in analysis
                    // The class and its surviving methods are added to the Workload opened by the
                    // enclosing element.
                    oUserWorkload.addUserWorkloadClass(ClassName, validMethods.toString());
                }
            } catch (ParseException _Ex) { // flag the Workload_Class element not identified.
                LogMessageWriter.getLogMessageWriter().writeMessage(76, new String[]{_Ex.toString()}, true);
            }
        } else if (ElementName.equals("DELAY")) {
            // Thrown outside the try, so this ordering error stops the parse.
            if (MyParsedControlFile == null) {
                throw new ParseException("Delay element found with no KWEINSTR element at line ", _event.getLocation());
            }
            // Since nested Workload elements are not allowed, check here...
            if (bUserDelayActive || bUserWorkloadActive) {
                throw new ParseException("Delay element found nested within Workload or Delay element at line ", _event.getLocation());
            }
            // Attribute errors and a missing MajorName are logged with message 83. The Delay is
            // then not opened and its flag stays false.
            try {
                String MajorName = null, MinorName = null, sIncludeChildDelays=null;
                // IncludeChildDelays defaults to false when the attribute is absent.
                boolean bIncludeChildDelays=false;

                for (i = 0; i < iAttrCount; i++) {

                    String AttrName = _event.getAttributeName(i).toUpperCase();
                    String AttrValue = _event.getAttributeValue(i);

                    if (AttrName.equals("MAJORNAME")) {
                        if (MajorName != null) {
                            throw new ParseException("Duplicate Delay attribute: MajorName", _event.getLocation());
                        }
                        MajorName = AttrValue;

                    } else if (AttrName.equals("MINORNAME")) {
                        if (MinorName != null) {
                            throw new ParseException("Duplicate Delay attribute: MinorName", _event.getLocation());
                        }
                        MinorName = AttrValue;
                    } else if (AttrName.equals("INCLUDECHILDDELAYS")) {
                        if (sIncludeChildDelays != null) {
                            throw new ParseException("Duplicate attribute: IncludeChildDelays", //$NON-NLS-1$
                                                     _event.getLocation());
                        }
                        // Only TRUE or FALSE is accepted, in any case.
                        sIncludeChildDelays = AttrValue.toUpperCase();
                        if (sIncludeChildDelays.equals("TRUE")) { //$NON-NLS-1$
                            bIncludeChildDelays= true;
                        } else if (sIncludeChildDelays.equals("FALSE")) { //$NON-NLS-1$
                            bIncludeChildDelays= false;
                        } else {
                            throw new ParseException("Invalid IncludeChildDelays value: " + //$NON-NLS-1$
                                                     AttrValue,
                                                     _event.getLocation());
                        }
                    } else {
                        throw new ParseException("Invalid Delay attribute: " + AttrName, _event.getLocation());
                    }
                }

                // Checked after the loop because attributes can come in any order.
                if (MajorName == null) { // Required attribute MajorName not specified...
                    throw new ParseException("Delay MajorName attribute missing", _event.getLocation());
                }
                // The container is kept so the DELAY_CLASS children of this element can be added
                // to it.
                oUserDelay = MyParsedControlFile.createNewUserDelay(MajorName, MinorName, bIncludeChildDelays);
                // Set only after the container exists, so DELAY_CLASS children of a failed Delay
                // throw the unowned error and stop the parse.
                bUserDelayActive = true;
            } catch (ParseException _Ex) { // flag the Delay element not identified.
                LogMessageWriter.getLogMessageWriter().writeMessage(83, new String[]{_Ex.toString()}, true);
            }
        } else if (ElementName.equals("DELAY_CLASS")) {
            // Thrown outside the try, so this ordering error stops the parse.
            if (MyParsedControlFile == null) {
                throw new ParseException("Delay_Class element found with no KWEINSTR element at line ", _event.getLocation());
            }
            // Requires an open Delay. This check is outside the try, so a stray DELAY_CLASS stops
            // the parse.
            if (!bUserDelayActive) {
                throw new ParseException("Delay_Class element found without owning Delay element at line ", _event.getLocation());
            }
            // Attribute errors, a missing Name and an empty method list are logged with message
            // 86, and nothing is added.
            try {
                String ClassName = null, MethodNames = null;
                for (i = 0; i < iAttrCount; i++) {
                    // Get the Delay_Class attribute name and value...
                    String AttrName = _event.getAttributeName(i).toUpperCase();
                    String AttrValue = _event.getAttributeValue(i);
                    if (AttrName.equals("NAME")) {
                        if (ClassName != null) {
                            throw new ParseException("Duplicate attribute: Name", _event.getLocation());
                        }
                        ClassName = AttrValue;
                    } else if (AttrName.equals("METHODS")) {
                        if (MethodNames != null) {
                            throw new ParseException("Duplicate attribute: MethodNames", _event.getLocation());
                        }
                        MethodNames = AttrValue;
                    } else {
                        throw new ParseException("Invalid attribute: " + AttrName, _event.getLocation());
                    }
                }
                if (ClassName == null) { // Required attribute ClassName not specified...
                    throw new ParseException("Name attribute must be specified for Delay_Class element", _event.getLocation());
                }

                StringBuffer validMethods = new StringBuffer();
                // Check if the methods specified are not already in a
                // previously defined delay or workload
                if (!(MethodNames == null)) {
                    // Same delimiters and tokenizing as WORKLOAD_CLASS.
                    StringTokenizer Tokenizer = new StringTokenizer(MethodNames, ";, "); // Tokenize
                    while (Tokenizer.hasMoreTokens()) {
                        String NextToken = Tokenizer.nextToken();
                        // Methods already registered in any workload or delay for this class are
                        // logged with message 84 and left out.
                        if (MyParsedControlFile.isUserWorkloadOrDelay(ClassName, NextToken)) {
                            // Already a user workload or delay: write a
                            // warning message and skip it
                            LogMessageWriter.getLogMessageWriter().writeMessage(84, new String[]{NextToken, Integer.toString(_event.getLocation().getLineNumber())}, true);
                        } else {
                            if (validMethods.length() > 0) {
                                validMethods.append(",");
                            }
                            validMethods.append(NextToken);
                        }
                    }
                }
                // An empty list logs message 85, then the throw is caught below and logged with
                // message 86.
                if (validMethods.length() == 0) {
                    LogMessageWriter.getLogMessageWriter().writeMessage(85, null, true);
                    throw new ParseException("due to specification errors ", _event.getLocation());
                } else { // Save the Delay_Class entry for use in analysis
                    // The class and its surviving methods are added to the Delay opened by the
                    // enclosing element.
                    oUserDelay.addUserDelayClass(ClassName, validMethods.toString());
                }
            } catch (ParseException _Ex) { // flag the Delay_Class element not identified.
                LogMessageWriter.getLogMessageWriter().writeMessage(86, new String[]{_Ex.toString()}, true);
            }
        } else { // Unknown ElementName found. Flag an error
            // Thrown outside any try, so a tag name not handled above stops the parse.
            throw new ParseException("Undefined tag: " + ElementName,
                                     _event.getLocation());
        }
    }


    /**
     * Closes the workload or delay scope opened in startElement. End tags of other elements need
     * no action here.
     */
    public void endElement(EndElementEvent _event) throws ParseException {

        // Uppercased to match the names tested in startElement.
        String ElementName = _event.getName().toUpperCase();

        if (ElementName.equals("WORKLOAD")) {
            // Cleared on every Workload end tag, even one whose start failed. oUserWorkload keeps
            // its last value, but it is only used while the flag is true.
            bUserWorkloadActive = false;
        }
        else if (ElementName.equals("DELAY")) {
            // Cleared on every Delay end tag; oUserDelay is only used while this flag is true.
            bUserDelayActive = false;
        }
    }

    /**
     * Returns null before parseIt has run. Afterwards it returns whatever the stream kept of the
     * file.
     */
    public String getContentsOfFile() {
        if (CFIS != null) {
            return CFIS.getFileContents();
        } 
        return null;
    }
}
