/*
 * Reads WebSphere PMI performance data for a named application server and turns it into
 * KWEPMISample objects made of text rows. Each public get...Sample method fixes a sample type
 * number and a PMI module name and hands them to getSample. getSample checks the server through
 * validateServer, loads the server's cached KWEPMIConfig, picks the MBean ObjectName and
 * StatDescriptor path, and then delegates to an overloaded getSample. getEJBMethodSample takes its
 * own path: it builds a PerfDescriptor, fetches a CpdCollection through getPmiData and formats
 * key=value rows itself. An unknown module, bean, method or entry yields an empty sample of the
 * requested type, while an unknown or stopped server raises KWEPMIException.
 */
package com.rallanix.kwe.was5;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import java.util.HashMap;
import javax.management.ObjectName;
import org.apache.log4j.Logger;

/**
 * Instances carry the admin node name and the row delimiter, while logger and isBase are static
 * and shared by every instance; sample types are passed around as plain int literals.
 */
public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames,  PmiConstants{
    /**
     * Platform line separator, used here only to start the sample dump on its own line in debug
     * messages.
     */
    private static final String NEWLINE  = System.getProperty("line.separator");
    /*
     * Field for local administrative node name.
     */
    private String adminConfigNodeName;
    /*
     * Field to hold character delimeter.
     */
    protected char delimiter = '\n';
    /**
     * Static and used by every method shown here without a null check, so it has to hold a logger
     * before any of them runs.
     */
    private static Logger logger = null;
    /**
     * When true, getWLMClientSample and getWLMServerSample return an empty sample without touching
     * the server.
     */
    private static boolean isBase = false;

    /**
     * Retrieves EJB methods data for a specified bean or for all beans.
     * @param serverName Name of WAS server
     * @param containerName Name of EJB container
     * @param ejbName name of EJB
     * @param methodName name of the EJB method
     * @return Set of metrics for this specified EJB methods or for all EJB methods
     */
    public KWEPMISample getEJBMethodSample(String serverName,
            String containerName,
            String ejbName,
            String methodName )
    throws KWEPMIException
    {
        // Both stay empty unless ejbName holds a '/' after its first character, and in that case
        // the empty strings go into the descriptor paths built below.
        String ejbEarJarName = "";
        String ejbBeanName = "";
        if(logger.isDebugEnabled()){
            logger.debug("> getEJBMethodSample");
            StringBuffer sb = new StringBuffer();
            sb.append("\nserverName: ").append(serverName);
            sb.append("\ncontainerName: ").append(containerName);
            sb.append("\nejbName: ").append(ejbName);
            sb.append("\nmethodName: ").append(methodName);
            logger.debug("d getEJBMethodSample parms: " + sb.toString());
        }
        int ejbNameSepIndex = 0;
        // Splits at the first '/': for "shop.ear/CartBean" the index is 8, so ejbEarJarName
        // becomes "shop.ear" and ejbBeanName becomes "CartBean". A leading '/' (index 0) or no '/'
        // at all (index -1) leaves both empty.
        if (ejbName != null) {
            ejbNameSepIndex = ejbName.indexOf("/");
            if (ejbNameSepIndex > 0) {
                ejbBeanName = ejbName.substring(ejbNameSepIndex + 1);
                ejbEarJarName = ejbName.substring(0, ejbNameSepIndex);
            }
        }
        // Performs the same two checks as validateServer, inline: an unknown server name throws
        // code 105, and any state other than "STARTED", null included, throws code 107.
        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
        if(serverEntry == null){
            logger.error("e getEJBMethodSample for [" +
                            serverName + "] " +
                            "Wrong WAS server name");
            String errVars[] = { serverName };
            logger.debug("< getEJBMethodSample - failed");
            throw new KWEPMIException(2, 105, errVars);
        }
        String status = serverEntry.getState();
        if (!"STARTED".equals(status)) {
            logger.error("e getEJBMethodSample - " +
                    "[" + serverName + "] " +
                    "The WAS server instance stopped");
            String errVars[] = { serverName };
            logger.debug("< getEJBMethodSample - failed");
            throw new KWEPMIException(2, 107, errVars);
        }

        // Only the default container is served, so any other named container gets an empty type-6
        // sample; a null containerName passes through and is handled like the default.
        if(containerName != null &&
            (!containerName.equals("Default EJB Container")))
        {
            // return empty
            if(logger.isDebugEnabled()){
                StringBuffer sBuff = new StringBuffer(128);
                sBuff.append("< getEJBMethodSample - empty sample: ")
                    .append("[EJB Container - ")
                    .append(containerName)
                    .append(" ServerName - ")
                    .append(serverName)
                    .append("]");
                logger.debug(sBuff.toString());
            }
            return new KWEPMISample(6);
        }
        KWEPMIConfig curConfig = null;
        try {
            // Every later lookup uses this config's maps (pmiRootEntries, ejbBeans, methodBeans),
            // so a failure here is rethrown after the exit trace.
            curConfig = this.getCachedPmiConfig(serverName);
        } catch (KWEPMIException e) {
            logger.debug("< getEJBMethodSample - failed");
            throw e;
        }

        KWEPMIEntry ejbEntry = null;
        // Without a beanModule root entry there is no EJB data for this server, and an empty
        // sample is returned instead of an error.
        ejbEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get( "beanModule" );
        if(ejbEntry == null){
            if(logger.isDebugEnabled()){
                StringBuffer sBuff = new StringBuffer(128);
                sBuff.append("< getEJBMethodSample - empty sample: ")
                    .append("[pmiModule - ")
                    .append("beanModule")
                    .append(" ServerName - ")
                    .append(serverName)
                    .append("]");
                logger.debug(sBuff.toString());
            }
          return new KWEPMISample(6);
        }


        CpdCollection ejbMethodCol = null;
        CpdCollection[] methodCols = null;
        PerfDescriptor ejbMethodPd = null;
        KWEPMISubEntry ejbMethodSubEntry = null;
        KWEPMIEntry methodEntry = null;
        HashMap methodsMap = null;
        String fullPath[] = null;
        boolean isRecursive = false;

        int iBeanTypeSepIndex = 0;

        // Chooses the descriptor path and whether the read is recursive: a null ejbName reads the
        // whole beanModule tree recursively, otherwise the path descends to one bean's
        // beanModule.methods node.
        if (ejbName == null) {
            fullPath = new String[] { adminConfigNodeName, serverName, "beanModule" };
            ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
            isRecursive = true;
        } else {
            // Reassigns ejbEntry from the module root entry to the bean's own entry, because the
            // bean's resourceName supplies a path segment below.
            ejbEntry = (KWEPMIEntry) curConfig.ejbBeans.get( ejbName );
            if( ejbEntry == null ){
                    if(logger.isDebugEnabled()){
                        StringBuffer sBuff = new StringBuffer(128);
                        sBuff.append("< getEJBMethodSample - empty sample: ")
                            .append("[EJB - ")
                            .append(ejbName)
                            .append(" ServerName - ")
                            .append(serverName)
                            .append("]");
                        logger.debug(sBuff.toString());
                    }
                  return new KWEPMISample(6);
            }
            // A bean found in ejbBeans but missing from methodBeans throws code 114, unlike the
            // other misses in this method, which return an empty sample.
            ejbMethodSubEntry = (KWEPMISubEntry) curConfig.methodBeans.get(ejbName);
            if( ejbMethodSubEntry == null ){
                logger.error("e getEJBMethodSample [" + ejbName + "]" + " Wrong resource names");
                String errVars[] = { "Methods for EJB: " + ejbName, serverName};
                logger.debug("< getEJBMethodSample - failed");
                throw new KWEPMIException(2, 114, errVars);
            }
            methodsMap = ejbMethodSubEntry.rsContained;

            // A null methodName reads the bean's methods node recursively, so the result holds one
            // subcollection per method for the per-method rows built later.
            if( methodName == null ){
                // The path segment is resourceName up to its first '#': for a resourceName of
                // "A#B" the segment is "A", which sits between the EAR/JAR name and the bean name.
                iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
                fullPath = new String[] {adminConfigNodeName, serverName,
                "beanModule", ejbEarJarName,
                ejbEntry.resourceName.substring(0, iBeanTypeSepIndex),
                ejbBeanName, "beanModule.methods"};
                ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = true;
            }else if( methodName.equals( "ALL_Methods_Summary" )){
                iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
                fullPath = new String[] {adminConfigNodeName, serverName,
                "beanModule", ejbEarJarName,
                ejbEntry.resourceName.substring(0, iBeanTypeSepIndex),
                ejbBeanName, "beanModule.methods"};
                ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = false;
            }else{
                // A specific method must appear in the bean's rsContained map, and an unknown name
                // returns an empty sample. A known name becomes the last path segment, after
                // beanModule.methods.
                methodEntry = (KWEPMIEntry) methodsMap.get( methodName );
                if( methodEntry == null ){
                        if(logger.isDebugEnabled()){
                            StringBuffer sBuff = new StringBuffer(128);
                            sBuff.append("< getEJBMethodSample - empty sample: ")
                                .append("[EJB Method - ")
                                .append(methodName)
                                .append(" EJB - ")
                                .append(ejbName)
                                .append(" ServerName - ")
                                .append(serverName)
                                .append("]");
                          logger.debug(sBuff.toString());
                        }
                      return new KWEPMISample(6);
                }
                iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
                fullPath = new String[] {adminConfigNodeName, serverName, "beanModule",
                ejbEarJarName,
                ejbEntry.resourceName.substring(0, iBeanTypeSepIndex),
                ejbBeanName, "beanModule.methods", methodName };
                ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                isRecursive = false;
            }
        }
        // Get PMI data on EJBs (filtered by bean and/or method name).
        try {
            // isRecursive decides whether subcollections are fetched along with the requested
            // node.
            ejbMethodCol = getPmiData(ejbMethodPd, isRecursive);
        } catch (KWEPMIException e) {
            logger.debug("< getEJBMethodSample - failed");
            throw e;
        }
        // Type-6 sample filled by the branches below; when ejbName is null it is replaced by
        // whatever packEJBMethod builds from the whole module collection.
        KWEPMISample tempSam = new KWEPMISample(6);
        // Reused for every row and cleared with setLength(0) after each addARow, so the text of
        // one row never leaks into the next.
        StringBuffer sbuf = new StringBuffer(1000);
        int instruLevel;
        int numMethods;
        String tempMethodName = null;
        if( ejbName == null ){

            tempSam = packEJBMethod(ejbMethodCol, curConfig);
        }else if (methodName == null) {
            // Null methodName first adds a summary row labelled ALL_Methods_Summary from the top
            // collection, then one row per method subcollection. Each row holds the same four key
            // fields followed by packACpdCollection's metric text, so a bean with three methods
            // yields four rows.
            instruLevel = ejbMethodCol.getLevel();
            sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
            sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
            sbuf.append("mthd_name").append('=').append("ALL_Methods_Summary").append(delimiter);
            sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
            sbuf.append( packACpdCollection( ejbMethodCol ));
            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);

            // When there are zero subcollections, only the summary row is added.
            numMethods = ejbMethodCol.numSubcollections();
            if (numMethods > 0) {
                methodCols = ejbMethodCol.subcollections();
                for (int j = 0; j < numMethods; j++) {
                    tempMethodName = methodCols[j].getDescriptor().getName();
                    instruLevel = methodCols[j].getLevel();
                    sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
                    sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
                    sbuf.append("mthd_name").append('=').append(tempMethodName).append(delimiter);
                    sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
                    sbuf.append( packACpdCollection( methodCols[j] ));
                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                }
            }
        } else if(methodName.equals("ALL_Methods_Summary")){
            instruLevel = ejbMethodCol.getLevel();
            sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
            sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
            sbuf.append("mthd_name").append('=').append("ALL_Methods_Summary").append(delimiter);
            sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
            sbuf.append( packACpdCollection( ejbMethodCol ));
            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);
        }else{
            // Produces a single row for the named method, with mthd_name taken from the caller's
            // methodName rather than from the collection's descriptor.
            instruLevel = ejbMethodCol.getLevel();
            sbuf.append("cont_name").append('=').append("Default EJB Container").append(delimiter);
            sbuf.append("bean_name").append('=').append(ejbName).append(delimiter);
            sbuf.append("mthd_name").append('=').append(methodName).append(delimiter);
            sbuf.append("beanm_il").append('=').append(instruLevel).append(delimiter);
            sbuf.append( packACpdCollection( ejbMethodCol ));
            tempSam.addARow(sbuf.toString());
            sbuf.setLength(0);
        }
        if(logger.isDebugEnabled()){
            logger.debug("d getEJBMethodSample - Sample" + NEWLINE + tempSam.toString());
            logger.debug("< getEJBMethodSample");
        }
        return tempSam;
    }
    /**
     * Returns normally only when getServerEntry knows serverName and its state equals "STARTED".
     * Otherwise it throws KWEPMIException with code 105 for an unknown name or code 107 for any
     * other state, null included.
     */
    protected void validateServer(String serverName)
    throws KWEPMIException
    {
        final String methodName = "validateServer";
        if (logger.isDebugEnabled()) {
            logger.debug("> " + methodName + " " + serverName);
        }

        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
        if(serverEntry == null){
            logger.error("e " + methodName + " for [" +
                            serverName + "] " +
                            "Wrong WAS server name");
            String errVars[] = { serverName };
            logger.debug("d " + methodName + " - failed");
            throw new KWEPMIException(2, 105, errVars);
        }
        String status = serverEntry.getState();
        if (!"STARTED".equals(status)) {
            if (logger.isDebugEnabled()) {
                logger.debug("d " + methodName + " - Current status of server " +
                              serverName + " = " + status);
            }
            logger.error("e " + methodName + " - " +
                    "[" + serverName + "] " +
                    "The WAS server instance stopped");
            String errVars[] = { serverName };
            logger.debug("< " + methodName);
            throw new KWEPMIException(2, 107, errVars);
        }
        logger.debug("< " + methodName);
    }
    /**
     * Maps a sample type to the config map that holds its named sub-entries: 67 and 68 share
     * cacheTemplates, and 70 and 71 share interceptors. Types without a case, such as 74 and 75,
     * get null.
     */
    private HashMap getSubEntryList(int sampleType, KWEPMIConfig curConfig)
    {
        HashMap subEntryList = null;
        switch(sampleType){
            case 67 : //fall through to next level
            case 68:  // cache and cache template samples
                subEntryList = curConfig.cacheTemplates;
                break;
            case 69:  // J2C pool sample
                subEntryList = curConfig.j2cFactory;
                break;
            case 70: //fall through to next level
            case 71:  // ORB and ORB interceptor samples
                subEntryList = curConfig.interceptors;
                break;
            case 72:  // servlet sessions sample
                subEntryList = curConfig.servletSessions;
                break;
            case 73:  // thread pool sample
                subEntryList = curConfig.threadPools;
                break;
            default:
                break;
        }
        return subEntryList;
    }
    /**
     * Shared path for every non-EJB sample, and the order of steps matters: the server is
     * validated first, then the cached config is read, then the ObjectName and StatDescriptor are
     * fixed, and only then does it delegate to the overloaded getSample.
     */
    protected KWEPMISample getSample(int sampleType, String serverName,
            String pmiModule, String entryName )
    throws KWEPMIException
    {
        final String methodName = "getSample";
        if (logger.isDebugEnabled()) {
            logger.debug("> " + methodName + " " + serverName);
        }
        try {
            validateServer(serverName);
        }catch(KWEPMIException e){
            logger.debug("< " + methodName + " - failed");
            throw e;
        }

        KWEPMIConfig curConfig = null;
        try {
            curConfig = this.getCachedPmiConfig(serverName);
        } catch (KWEPMIException e) {
            logger.debug("< " + methodName + " - failed");
            throw e;
        }
        boolean isServerMBean = false;
        ObjectName objName = curConfig.serverOName;
        // Picks the MBean to query: cache types use cacheOName, ORB types use orbPerfOName and WLM
        // types use wlmOName. Every other type, such as 69, 72 or 73, uses serverOName and sets
        // isServerMBean, which changes the descriptor path built below.
        switch(sampleType){
            case 67 : //fall through to next level
            case 68:  // cache and cache template samples
                objName = curConfig.cacheOName;
                break;
            case 70: //fall through to next level
            case 71:  // ORB and ORB interceptor samples
                objName = curConfig.orbPerfOName;
                break;
            case 74: //fall through to next level
            case 75:  // WLM client and server samples
                objName = curConfig.wlmOName;
                break;
            default:
                isServerMBean = true;
                objName = curConfig.serverOName;
                break;
        }
        KWEPMIEntry pmiEntry = null;
        // An unknown pmiModule returns an empty sample of the requested type rather than an error.
        pmiEntry = (KWEPMIEntry) curConfig.pmiRootEntries.get( pmiModule );
        if(pmiEntry == null){
          if(logger.isDebugEnabled()){
            logger.debug("< " + methodName + " - empty sample: " +
                "[pmiModule - " + pmiModule + " ServerName - " + serverName + "]");
          }
          return new KWEPMISample(sampleType);
        }
        boolean isRecursive = false;
        StatDescriptor sd=null;
        boolean isWASLevelSummary=false;
        // The entry name Server_Level_Summary asks for module-level figures, so it skips the
        // sub-entry lookup and takes the module branch below.
        if(entryName != null){
            isWASLevelSummary=entryName.equals("Server_Level_Summary");
        }
        // A named entry must exist in the sub-entry map for this sample type, otherwise an empty
        // sample is returned.
        if( entryName != null && (!isWASLevelSummary) ){
            HashMap subEntryList = getSubEntryList(sampleType, curConfig);
            KWEPMISubEntry subEntry = (KWEPMISubEntry) subEntryList.get(entryName);
            if (subEntry == null) {
                if (logger.isDebugEnabled()) {
                    StringBuffer msgBuff = new StringBuffer(256);
                    msgBuff.append("< ").append(methodName).append(" - empty sample: ")
                        .append("[pmiModule - ").append(pmiModule).append(": ").append(entryName)
                        .append(" ServerName - ").append(serverName).append("]");
                    logger.debug(msgBuff.toString());
                }
                return new KWEPMISample(sampleType);
            }
            // The descriptor path depends on the MBean. A server MBean with type 72 or 73 uses
            // {module, entry}. Other server-MBean types add the sub-entry's parentName, so
            // getJ2CPoolSample("s1","p1") gives {"j2cModule", parentName, "p1"}. Dedicated MBeans
            // use {parentName, entry} without the module.
            if(isServerMBean){
                if((sampleType == 73)||(sampleType == 72)){
                    sd = new StatDescriptor( new String[] { pmiModule, entryName});
                }else{
                    if(logger.isDebugEnabled()){
                        logger.debug("pmiModule = " + pmiModule);
                        logger.debug("subEntry.parentName = " + subEntry.parentName);
                        logger.debug("entryName = " + entryName);
                    }
                    sd = new StatDescriptor( new String[] {pmiModule,
                                                                subEntry.parentName, entryName});
                }
            }else{
                sd = new StatDescriptor( new String[] { subEntry.parentName, entryName});
            }
        }else{
            // At module level, types 67 and 70 pass a null descriptor, so the whole cache or ORB
            // MBean is read; every other type passes {pmiModule}.
            if((sampleType == 67)||(sampleType == 70)){
                sd = null;
            }else{
                sd = new StatDescriptor( new String[] {pmiModule});
            }
            // Only a null entryName makes the read recursive, so Server_Level_Summary reads the
            // module node alone. getCacheSample, for example, ends up with type 67, cacheOName, a
            // null descriptor and a recursive read.
            if( entryName == null )
                isRecursive = true;
        }
        // Delegates the actual PMI read, passing the module, the entry name and the summary flag
        // along with the query parameters.
        KWEPMISample tempSam =
            getSample( this.adminConfigNodeName, serverName,
                                objName, sd, isRecursive, pmiModule, entryName,
                                sampleType, isWASLevelSummary);
        logger.debug("< " + methodName);
        return tempSam;
    }

    /**
     * Retrieves DynaCache module data for the specified WAS server.
     *
     * @param serverName Name of WAS server
     * @return Set of metrics for the DynaCache module
     */
    public KWEPMISample getCacheSample(String serverName)
    throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getCacheSample " + serverName);
        }
        // Module-level request: with a null entry name getSample reads recursively and uses a null
        // descriptor on the cache MBean.
        int sampleType = 67;
        String pmiModule = "cacheModule";
        KWEPMISample tempSam = getSample( sampleType,
            serverName, pmiModule, null );
        if(logger.isDebugEnabled()){
            logger.debug("d getCacheSample - Sample" + NEWLINE + tempSam.toString());
            logger.debug("< getCacheSample");
        }
        return tempSam;
    }
    /**
     * Retrieves DynaCache module data for the specified WAS server and
     * the cache template.
     *
     * @param serverName Name of WAS server
     * @param templateName name of nested structure for caching template
     * @return Set of metrics for the specified cache template
     */
    public KWEPMISample getCacheTemplateSample(String serverName,
        String templateName)
    throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getCacheTemplateSample " + serverName + " " + templateName);
        }
        // Type 68 looks templateName up in cacheTemplates; a null templateName reads the module
        // level of cacheModule.template instead.
        int sampleType = 68;
        String pmiModule = "cacheModule.template";
        KWEPMISample tempSam = getSample( sampleType,
            serverName, pmiModule, templateName );
        if(logger.isDebugEnabled()){
            logger.debug("d getCacheTemplateSample - Sample" + NEWLINE + tempSam.toString());
            logger.debug("< getCacheTemplateSample");
        }
        return tempSam;
    }
    /**
     * Retrieves JCA module data for specified JCA resource.
     *
     * @param serverName Name of WAS server
     * @param poolName name of JCA pool
     * @return JCA resource metrics for the specified Connection pool instance
     */
    public KWEPMISample getJ2CPoolSample(String serverName,
        String poolName )
    throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getJ2CPoolSample " + serverName + " " + poolName);
        }
        // Type 69 has no MBean case, so it reads through serverOName with a {module, parentName,
        // poolName} descriptor, and poolName must be a key of j2cFactory.
        int sampleType = 69;
        String pmiModule = "j2cModule";
        KWEPMISample tempSam = getSample( sampleType,
            serverName, pmiModule, poolName );
        if(logger.isDebugEnabled()){
            logger.debug("d getJ2CPoolSample - Sample" + NEWLINE + tempSam.toString());
            logger.debug("< getJ2CPoolSample");
        }
        return tempSam;
    }
    /**
     * Retrieves ORB data for the specified WAS server.
     *
     * @param serverName Name of WAS server
     * @return Set of metrics for the specified ORB
     */
    public KWEPMISample getORBSample(String serverName)
    throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getORBSample " + serverName);
        }
        // Type 70 with no entry name uses a null descriptor and a recursive read on orbPerfOName.
        int sampleType = 70;
        String pmiModule = "orbPerfModule";
        KWEPMISample tempSam = getSample( sampleType,
            serverName, pmiModule, null );
        if(logger.isDebugEnabled()){
            logger.debug("d getORBSample - Sample" + NEWLINE + tempSam.toString());
            logger.debug("< getORBSample");
        }
        return tempSam;
    }
    /**
     * Retrieves ORB data for the specified WAS Interceptor.
     *
     * @return Set of metrics for the specified interceptor
     */
    public KWEPMISample getORBInterceptorSample(String serverName,
                                                                                                    String interceptorName)
    throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getORBInterceptorSample " + serverName + " " + interceptorName);
        }
        // Type 71 shares orbPerfOName and the interceptors map with type 70, but a named
        // interceptor is read through {parentName, interceptorName}.
        int sampleType = 71;
        String pmiModule = "orbPerfModule.interceptors";
        KWEPMISample tempSam = getSample( sampleType,
            serverName, pmiModule, interceptorName );
        if(logger.isDebugEnabled()){
            logger.debug("d getORBInterceptorSample - Sample" + NEWLINE + tempSam.toString());
            logger.debug("< getORBInterceptorSample");
        }
        return tempSam;
    }
    /**
     * Retrieves servlet sessions data for the specified WAS server and
     * the WEB Application.
     *
     * @return Set of metrics for the specified WEB Application
     */
    public KWEPMISample getServletSessionsSample(String serverName, String webAppName)
    throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getServletSessionsSample " + serverName + " " + webAppName);
        }
        // Type 72 on serverOName uses the two-element {module, webAppName} path, with no
        // parentName; a null webAppName reads the whole module recursively.
        int sampleType = 72;
        String pmiModule = "servletSessionsModule";
            KWEPMISample tempSam = getSample( sampleType,
            serverName, pmiModule, webAppName );
        if(logger.isDebugEnabled()){
            logger.debug("d getServletSessionsSample - Sample" + NEWLINE + tempSam.toString());
            logger.debug("< getServletSessionsSample");
        }
        return tempSam;
    }
    /**
     * Retrieves WLM client data for the specified WAS server.
     *
     * @return Set of WLM client metrics, empty for a base installation
     */
    public KWEPMISample getWLMClientSample(String serverName)
    throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getWLMClientSample " + serverName);
        }
        int sampleType = 74;
        String pmiModule = "wlmModule.client";
        KWEPMISample tempSam = null;
        // When isBase is set, an empty type-74 sample is returned without validating the server or
        // reading its config.
        if(isBase){
            //empty sample
            tempSam = new KWEPMISample(sampleType);
        }else{
            tempSam = getSample( sampleType, serverName, pmiModule, null );
        }
        if(logger.isDebugEnabled()){
            logger.debug("d getWLMClientSample - Sample" + NEWLINE + tempSam.toString());
            logger.debug("< getWLMClientSample");
        }
        return tempSam;
    }
    /**
     * Retrieves WLM server data for the specified WAS server.
     *
     * @return Set of WLM server metrics, empty for a base installation
     */
    public KWEPMISample getWLMServerSample(String serverName)
    throws KWEPMIException
    {
        final String methodName = "getWLMServerSample";
        if (logger.isDebugEnabled()) {
            logger.debug("> " + methodName + " " + serverName);
        }
        int sampleType = 75;
        String pmiModule = "wlmModule.server";
        KWEPMISample tempSam = null;
        // When isBase is set, an empty type-75 sample is returned without validating the server;
        // otherwise the module-level wlmOName read is recursive.
        if(isBase){
            //empty sample
            tempSam = new KWEPMISample(sampleType);
        }else{
            tempSam = getSample( sampleType, serverName, pmiModule, null );
        }
        if(logger.isDebugEnabled()){
            logger.debug("d " + methodName + " - Sample" + NEWLINE + tempSam.toString());
            logger.debug("< " + methodName);
        }
        return tempSam;
    }
}
