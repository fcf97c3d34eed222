package com.rallanix.kwe.instrument;
import com.rallanix.kwe.workanalysis.LogChangeInterestedParty;

/**
 * <p>
 * This class does the guts of the work when it comes to the instrumentation of
 * classes that are loaded.
 * 
 */
public class Instrumenter implements LogChangeInterestedParty
{

    // Each hook is { invoke instruction, hook class, hook method name, method descriptor }
    private static final String[] JCALOCALTRANSACTIONROLLBACKENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    /**
     * Every exit hook has the descriptor (Ljava/lang/Object;)V. It takes one reference and returns
     * nothing, so the call leaves nothing on the operand stack. Entry hooks return Z instead,
     * which the JVM leaves on the stack as an int that the call site must consume or pop.
     */
    private static final String[] JCALOCALTRANSACTIONROLLBACKEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jcaLocalTransactionRollbackExit",
            "(Ljava/lang/Object;)V" };
    /**
     * This entry hook has three Object parameters before the Object[], where the generic
     * methodEntry form has one. The call site must push two more values, and a count or type
     * mismatch makes the bytecode verifier reject the instrumented method.
     */
    private static final String[] JCAMANAGEDCONNECTIONFACTORYCREATECONNECTIONENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaManagedConnectionFactoryCreateConnectionEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    /**
     * The hook class is written with dots, while the descriptors use slash-separated internal
     * names. The two fields follow different naming forms, and neither should be rewritten to
     * match the other.
     */
    private static final String[] JCAMANAGEDCONNECTIONFACTORYCREATECONNECTIONEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaManagedConnectionFactoryCreateConnectionExit",
            "(Ljava/lang/Object;)V" };
    /**
     * The entry uses the shared methodEntry hook, and only the exit method is specific to this
     * operation. The same pattern holds for most pairs below.
     */
    private static final String[] JCAMANAGEDCONNECTIONGETXARESOURCEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCAMANAGEDCONNECTIONGETXARESOURCEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaManagedConnectionGetXAResourceExit", "(Ljava/lang/Object;)V" };
    private static final String[] JCAMANAGEDCONNECTIONGETLOCALTRANSACTIONENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCAMANAGEDCONNECTIONGETLOCALTRANSACTIONEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaManagedConnectionGetLocalTransactionExit", "(Ljava/lang/Object;)V" };
    private static final String[] JCAMANAGEDCONNECTIONCLEANUPENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCAMANAGEDCONNECTIONCLEANUPEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jcaManagedConnectionCleanupExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JCAMANAGEDCONNECTIONDESTROYENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCAMANAGEDCONNECTIONDESTROYEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jcaManagedConnectionDestroyExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JCASPILOCALTRANSACTIONBEGINENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCASPILOCALTRANSACTIONBEGINEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaSpiLocalTransactionBeginExit", "(Ljava/lang/Object;)V" };
    private static final String[] JCASPILOCALTRANSACTIONCOMMITENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCASPILOCALTRANSACTIONCOMMITEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaSpiLocalTransactionCommitExit", "(Ljava/lang/Object;)V" };
    private static final String[] JCASPILOCALTRANSACTIONROLLBACKENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JCASPILOCALTRANSACTIONROLLBACKEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jcaSpiLocalTransactionRollbackExit", "(Ljava/lang/Object;)V" };
    private static final String[] JMSCONNECTIONFACTORYCREATEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSCONNECTIONFACTORYCREATEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsConnectionFactoryCreateExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSCONNECTIONSTARTENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSCONNECTIONSTARTEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsConnectionStartExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSCONNECTIONCREATESESSIONENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSCONNECTIONCREATESESSIONEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods",
            "jmsConnectionCreateSessionExit", "(Ljava/lang/Object;)V" };
    private static final String[] JMSSESSIONCREATEQUEUEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSSESSIONCREATEQUEUEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSessionCreateQueueExit",
            "(Ljava/lang/Object;)V" };
    /**
     * Unlike the generic entry form, the last parameter is typed javax/jms/Queue rather than
     * Object[], so the value pushed must be a Queue. The descriptor names a javax.jms type, so the
     * call can only link where that API is visible.
     */
    private static final String[] JMSSESSIONCREATEBROWSERENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "jmsSessionCreateBrowserEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljavax/jms/Queue;)Z" };
    private static final String[] JMSSESSIONCREATEBROWSEREXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSessionCreateBrowserExit",
            "(Ljava/lang/Object;)V" };
    /**
     * Like the browser entry, this ends with a javax/jms/Queue parameter instead of an Object
     * array.
     */
    private static final String[] JMSSESSIONCREATERECEIVERENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "jmsSessionCreateReceiverEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljavax/jms/Queue;)Z" };
    private static final String[] JMSSESSIONCREATERECEIVEREXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSessionCreateReceiverExit",
            "(Ljava/lang/Object;)V" };
    /**
     * Like the browser and receiver entries, this ends with a javax/jms/Queue parameter instead of
     * an Object array.
     */
    private static final String[] JMSSESSIONCREATESENDERENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "jmsSessionCreateSenderEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljavax/jms/Queue;)Z" };
    private static final String[] JMSSESSIONCREATESENDEREXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSessionCreateSenderExit",
            "(Ljava/lang/Object;)V" };
    /**
     * methodEntryForceTimings takes exactly the descriptor of methodEntry. Switching an entry
     * between the two changes only which hook runs, not what the call site must push.
     */
    private static final String[] JMSBROWSERGETENUMERATIONENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntryForceTimings",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSBROWSERGETENUMERATIONEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsBrowserGetEnumerationExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSBROWSERCLOSEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSBROWSERCLOSEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsBrowserCloseExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSENUMERATIONHASMOREENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSENUMERATIONHASMOREEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsEnumerationHasMoreExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSENUMERATIONNEXTENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSENUMERATIONNEXTEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsEnumerationNextExit",
            "(Ljava/lang/Object;)V" };
    /**
     * This is another methodEntryForceTimings entry with the generic descriptor.
     */
    private static final String[] JMSRECEIVERRECEIVEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntryForceTimings",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSRECEIVERRECEIVEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsReceiverReceiveExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSRECEIVERCLOSEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSRECEIVERCLOSEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsReceiverCloseExit",
            "(Ljava/lang/Object;)V" };
    /**
     * This is another methodEntryForceTimings entry with the generic descriptor.
     */
    private static final String[] JMSSENDERSENDENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntryForceTimings",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSSENDERSENDEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSenderSendExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] JMSSENDERCLOSEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] JMSSENDERCLOSEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jmsSenderCloseExit",
            "(Ljava/lang/Object;)V" };
    /**
     * Many entry arrays hold exactly these four values, but each is a separate array. final fixes
     * only the field reference, so an element written at runtime would change this hook alone and
     * not the others.
     */
    private static final String[] USERMETHODENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] USERMETHODEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "userMethodExit",
            "(Ljava/lang/Object;)V" };
    /**
     * JVM method names are case-sensitive, so the capitalised UserWorkloadEntry must match the
     * declaration in HookMethods exactly. The same applies to UserWorkloadExit and the UserDelay
     * pair.
     */
    private static final String[] USERWORKLOADENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "UserWorkloadEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] USERWORKLOADEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "UserWorkloadExit",
            "(Ljava/lang/Object;)V" };
    /**
     * This entry takes the generic descriptor under its own capitalised method name, so only the
     * name differs from USERMETHODENTRY.
     */
    private static final String[] USERDELAYENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "UserDelayEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] USERDELAYEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "UserDelayExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] SOCKETGETINPUTSTREAMENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] SOCKETGETINPUTSTREAMEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "socketGetInputStreamExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] SOCKETGETOUTPUTSTREAMENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] SOCKETGETOUTPUTSTREAMEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "socketGetOutputStreamExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] SOCKETREADENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] SOCKETREADEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "socketReadExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] SOCKETWRITEENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] SOCKETWRITEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "socketWriteExit",
            "(Ljava/lang/Object;)V" };
    /**
     * Both define-class entries call classLoaderDefineClassEntry, and only the descriptor tells
     * the overloads apart. The method name alone cannot select one, so name and descriptor must be
     * changed together.
     */
    private static final String[] CLASSLOADERDEFINEENTRY1 = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "classLoaderDefineClassEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Z" };
    /**
     * This overload adds a String between the fifth parameter and the final Object. It shares
     * CLASSLOADERDEFINEEXIT with the form above, so both define paths end in the same exit hook.
     */
    private static final String[] CLASSLOADERDEFINEENTRY2 = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "classLoaderDefineClassEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Object;)Z" };
    private static final String[] CLASSLOADERDEFINEEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "classLoaderDefineClassExit",
            "(Ljava/lang/Object;)V" };
    /**
     * Like the define-class entries, this ends with a plain Object rather than an Object[], so the
     * call site pushes a single value there and not an array.
     */
    private static final String[] CLASSLOADERLOADCLASSENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "classLoaderLoadClassEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Z" };
    private static final String[] CLASSLOADERLOADCLASSEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "classLoaderLoadClassExit",
            "(Ljava/lang/Object;)V" };
    /**
     * This is the generic entry, paired with the jta-prefixed exit below. TRANMGRBEGIN and
     * TRANMGRCOMMIT follow the same pattern.
     */
    private static final String[] TRANCOMMITENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] TRANCOMMITEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jtaTranCommitExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] TRANMGRBEGINENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] TRANMGRBEGINEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jtaTranmgrBeginExit",
            "(Ljava/lang/Object;)V" };
    private static final String[] TRANMGRCOMMITENTRY = new String[] {
            "invokestatic",
            "com.rallanix.kwe.workanalysis.HookMethods",
            "methodEntry",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Z" };
    private static final String[] TRANMGRCOMMITEXIT = new String[] {
            "invokestatic", "com.rallanix.kwe.workanalysis.HookMethods", "jtaTranmgrCommitExit",
            "(Ljava/lang/Object;)V" };

}
