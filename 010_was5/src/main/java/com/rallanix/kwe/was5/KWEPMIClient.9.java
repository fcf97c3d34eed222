package com.rallanix.kwe.was5;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import java.util.HashMap;
import javax.management.ObjectName;
import org.apache.log4j.Logger;

public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants
{
    /**
     * Platform line separator, used only to place a sample on its own line in debug output.
     */
    private static final String NEWLINE = System.getProperty("line.separator");
    private String adminConfigNodeName;
    /**
     * Separator between key=value pairs in each sample row. It is protected, so a subclass can
     * change the row format.
     */
    protected char delimiter = '\n';
    /**
     * Every method calls the logger without a null check, so it must be assigned before any client
     * method runs.
     */
    private static Logger logger = null;

    /**
     * Returns the EJB method sample for the given server, container, EJB and method.
     */
    public KWEPMISample getEJBMethodSample(String serverName,
                                           String containerName,
                                           String ejbName,
                                           String methodName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug ("> getEJBMethodSample");
            StringBuffer sb = new StringBuffer();
            sb.append("\nserverName: ").append(serverName);
            sb.append("\ncontainerName: ").append(containerName);
            sb.append("\nejbName: ").append(ejbName);
            sb.append("\nmethodName: ").append(methodName);
            logger.debug ("d getEJBMethodSample parms: " + sb.toString());
        }
        try {
            int ejbNameSepIndex = 0;
            String ejbEarJarName = "";
            String ejbBeanName = "";

            if (ejbName != null) {
                // The ejbName is split at the first '/' into earjar and bean
                ejbNameSepIndex = ejbName.indexOf("/");
                // Only a '/' after the first character splits the name, e.g. "x.ear/Bean" gives
                // ear/jar "x.ear" and bean "Bean". With no '/' or a leading '/', both parts stay
                // empty strings and the method paths below get empty segments.
                if (ejbNameSepIndex > 0) {
                    ejbBeanName = ejbName.substring(ejbNameSepIndex + 1);
                    ejbEarJarName = ejbName.substring(0, ejbNameSepIndex);
                }
            }
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
            if (serverEntry == null) {
                logger.error("e getEJBMethodSample for [" + serverName + "] " +
                             "Wrong WAS server name");
                String[] errVars = {serverName};
                logger.debug("< getEJBMethodSample - failed");
                throw new KWEPMIException(2,
                                          105,
                                          errVars);
            }
            String status = serverEntry.getState();
            // A null state counts as not started. This case raises the same code 105 and message
            // as an unknown server, unlike validateServer, which uses 107.
            if (!("STARTED".equals(status))) {
                logger.error("e getEJBMethodSample for [" + serverName + "] " +
                             "Wrong WAS server name");
                String[] errVars = {serverName};
                logger.debug("< getEJBMethodSample - failed");
                throw new KWEPMIException(2,
                                          105,
                                          errVars);
            }
            // Only the default container is sampled. Any other container name returns an empty
            // type-6 sample rather than an error.
            if (containerName == null ||
                containerName.equals("Default EJB Container"))
            {

                KWEPMIConfig curConfig = null;
                try {
                    curConfig = getCachedPmiConfig(serverName);
                } catch (KWEPMIException e) {
                    logger.debug("< getEJBMethodSample - failed");
                    throw e;
                }

                KWEPMIEntry ejbEntry = null;
                // A server without beanModule data gives an empty sample rather than an error.
                ejbEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get("beanModule");
                if (ejbEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer sBuff = new StringBuffer(128);
                        sBuff.append("< getEJBMethodSample - empty sample: ");
                        sBuff.append("[pmiModule - ").append("beanModule");
                        sBuff.append(" ServerName - ").append(serverName).append("]");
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
                String[] fullPath = null;
                boolean isRecursive = false;
                int iBeanTypeSepIndex = 0;
                // Null ejbName reads the entire beanModule tree, so the split ear/jar and bean
                // names are unused.
                if (ejbName == null) {
                    fullPath = new String[]{adminConfigNodeName, serverName, "beanModule"};
                    ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                    isRecursive = true;
                } else {
                    ejbEntry = (KWEPMIEntry)curConfig.ejbBeans.get(ejbName);
                    if (ejbEntry == null) {
                        if (logger.isDebugEnabled()) {
                            StringBuffer sBuff = new StringBuffer(128);
                            sBuff.append("< getEJBMethodSample - empty sample: ");
                            sBuff.append("[EJB - ").append(ejbName);
                            sBuff.append(" ServerName - ").append(serverName).append("]");
                            logger.debug(sBuff.toString());
                        }
                        return new KWEPMISample(6);
                    }
                    // A bean with no method sub-entry is an error (114), whereas an unknown bean
                    // or method gives an empty sample.
                    ejbMethodSubEntry = (KWEPMISubEntry)curConfig.methodBeans.get(ejbName);
                    if (ejbMethodSubEntry == null) {
                        logger.error("e getEJBMethodSample [" + ejbName + "] " +
                                     "Wrong resource names");
                        String[] errVars = {"Methods for EJB: " + ejbName,
                                            serverName};
                        logger.debug("< getEJBMethodSample - failed");
                        throw new KWEPMIException(2,
                                                  114,
                                                  errVars);
                    }
                    methodsMap = ejbMethodSubEntry.rsContained;
                    // All three branches build the same path down to "beanModule.methods". A null
                    // method reads that node recursively so that one row per method can follow the
                    // summary row. ALL_Methods_Summary reads it non-recursively for the summary
                    // alone. A named method appends its own segment.
                    if (methodName == null) {
                        // resourceName must contain '#': the part before the first '#' becomes the
                        // bean-type path segment, e.g. "A#B" gives "A". Without a '#' the index is
                        // -1, substring throws, and the RuntimeException handler at the end logs
                        // and rethrows it.
                        iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
                        fullPath = new String[]{adminConfigNodeName, serverName, "beanModule",
                                                ejbEarJarName,
                                                ejbEntry.resourceName.substring(0, iBeanTypeSepIndex),
                                                ejbBeanName, "beanModule.methods"};
                        ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                        isRecursive = true;
                    } else if (methodName.equals("ALL_Methods_Summary")) {
                        iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
                        fullPath = new String[]{adminConfigNodeName, serverName, "beanModule",
                                                ejbEarJarName,
                                                ejbEntry.resourceName.substring(0, iBeanTypeSepIndex),
                                                ejbBeanName, "beanModule.methods"};
                        ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                        isRecursive = false;
                    } else {
                        methodEntry = (KWEPMIEntry)methodsMap.get(methodName);
                        if (methodEntry == null) {
                            if (logger.isDebugEnabled()) {
                                StringBuffer sBuff = new StringBuffer(128);
                                sBuff.append("< getEJBMethodSample - empty sample: ");
                                sBuff.append("[EJB Method - ").append(methodName);
                                sBuff.append(" EJB - ").append(ejbName);
                                sBuff.append(" ServerName - ").append(serverName).append("]");
                                logger.debug(sBuff.toString());
                            }
                            return new KWEPMISample(6);
                        }
                        iBeanTypeSepIndex = ejbEntry.resourceName.indexOf("#");
                        fullPath = new String[]{adminConfigNodeName, serverName, "beanModule",
                                                ejbEarJarName,
                                                ejbEntry.resourceName.substring(0, iBeanTypeSepIndex),
                                                ejbBeanName, "beanModule.methods", methodName};
                        ejbMethodPd = PmiClient.createPerfDescriptor(fullPath);
                        isRecursive = false;
                    }
                }
                try {
                    ejbMethodCol = getPmiData(ejbMethodPd, isRecursive);
                } catch (KWEPMIException e) {
                    logger.debug("< getEJBMethodSample - failed");
                    throw e;
                }
                // Preset to an empty type-6 sample, which the per-bean branches append rows to.
                KWEPMISample tempSam = new KWEPMISample(6);
                // One buffer is reused for every row, so it must be cleared with setLength(0)
                // after each addARow or rows would run together.
                StringBuffer sbuf = new StringBuffer(1000);
                if (ejbName == null) {
                    // Null ejbName replaces the preset empty sample with the whole recursive
                    // beanModule, packed by packEJBMethod.
                    tempSam = packEJBMethod(ejbMethodCol, curConfig);
                } else {
                    int instruLevel;
                    if (methodName == null) {
                        instruLevel = ejbMethodCol.getLevel();
                        // The container is always written as the default name, even when
                        // containerName was null.
                        sbuf.append("cont_name").append('=');
                        sbuf.append("Default EJB Container");
                        sbuf.append(delimiter);
                        sbuf.append("bean_name").append('=').append(ejbName);
                        sbuf.append(delimiter);
                        sbuf.append("mthd_name").append('=').append(
                            "ALL_Methods_Summary");
                        sbuf.append(delimiter);
                        // Each row is cont_name, bean_name, mthd_name and beanm_il pairs, each
                        // ended by the delimiter and followed by the packed statistics. With '\n'
                        // this gives, e.g., "cont_name=Default EJB
                        // Container\nbean_name=x.ear/Bean\n...beanm_il=3\n" then the stats.
                        sbuf.append("beanm_il").append('=').append(instruLevel);
                        sbuf.append(delimiter);

                        sbuf.append(packACpdCollection(ejbMethodCol));
                        tempSam.addARow(sbuf.toString());
                        sbuf.setLength(0);

                        // With no method subcollections, only the summary row is returned.
                        int numMethods = ejbMethodCol.numSubcollections();
                        String tempMethodName;
                        if (numMethods > 0) {
                            methodCols = ejbMethodCol.subcollections();

                            for (int j = 0; j < numMethods; j++) {
                                tempMethodName = methodCols[j].getDescriptor().getName();
                                instruLevel = methodCols[j].getLevel();

                                sbuf.append("cont_name").append('=');
                                sbuf.append("Default EJB Container");
                                sbuf.append(delimiter);
                                sbuf.append("bean_name").append('=').append(ejbName);
                                sbuf.append(delimiter);
                                sbuf.append("mthd_name").append('=').append(
                                    tempMethodName);
                                sbuf.append(delimiter);
                                sbuf.append("beanm_il").append('=').append(
                                    instruLevel);
                                sbuf.append(delimiter);
                                sbuf.append(packACpdCollection(methodCols[j]));
                                tempSam.addARow(sbuf.toString());
                                sbuf.setLength(0);
                            }
                        }
                    } else if (methodName.equals("ALL_Methods_Summary")) {
                        instruLevel = ejbMethodCol.getLevel();
                        sbuf.append("cont_name").append('=');
                        sbuf.append("Default EJB Container");
                        sbuf.append(delimiter);
                        sbuf.append("bean_name").append('=').append(ejbName);
                        sbuf.append(delimiter);
                        sbuf.append("mthd_name").append('=').append(
                            "ALL_Methods_Summary");
                        sbuf.append(delimiter);
                        sbuf.append("beanm_il").append('=').append(instruLevel);
                        sbuf.append(delimiter);
                        sbuf.append(packACpdCollection(ejbMethodCol));
                        tempSam.addARow(sbuf.toString());
                        sbuf.setLength(0);
                    } else {
                        instruLevel = ejbMethodCol.getLevel();
                        sbuf.append("cont_name").append('=');
                        sbuf.append("Default EJB Container");
                        sbuf.append(delimiter);
                        sbuf.append("bean_name").append('=').append(ejbName);
                        sbuf.append(delimiter);
                        sbuf.append("mthd_name").append('=').append(methodName);
                        sbuf.append(delimiter);
                        sbuf.append("beanm_il").append('=').append(instruLevel);
                        sbuf.append(delimiter);
                        sbuf.append(packACpdCollection(ejbMethodCol));
                        tempSam.addARow(sbuf.toString());
                        sbuf.setLength(0);
                    }
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("d getEJBMethodSample - Sample" + NEWLINE +
                                 tempSam.toString());
                    logger.debug("< getEJBMethodSample");
                }
                return tempSam;
            } else {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(128);
                    sBuff.append("< getEJBMethodSample - empty sample: ");
                    sBuff.append("[EJB Container - ").append(containerName).append(
                        " ServerName - ").append(serverName).append("]");
                    logger.debug(sBuff.toString());
                }
                return new KWEPMISample(6);
            }
        } catch (RuntimeException rte) {
            logger.error("e getEJBSample: Exception - " + rte.getMessage(), rte);
            logger.debug("< getEJBSample - failed");
            throw rte;
        }
    }

    /**
     * Validates if the server is active
     */
    protected void validateServer(String serverName) throws KWEPMIException
    {
        // Raises 105 for an unknown server and 107 for a known one not in STARTED state. A null
        // state also counts as stopped.
        final String methodName = "validateServer";
        if (logger.isDebugEnabled()) {
            logger.debug("> " + methodName + " " + serverName);
        }
        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
        if (serverEntry == null) {
            logger.error("e " + methodName + " for [" + serverName + "] " +
                         "Wrong WAS server name");
            String[] errVars = {serverName};
            logger.debug("d " + methodName + " - failed");
            throw new KWEPMIException(2,
                                      105,
                                      errVars);
        }
        String status = serverEntry.getState();
        if (!("STARTED".equals(status))) {
            if (logger.isDebugEnabled()) {
                logger.debug("d " + methodName + " - Current status of server " +
                             serverName + " = " + status);
            }
            logger.error("e " + methodName + " - [" + serverName + "] " +
                         "The WAS server instance stopped");
            String[] errVars = {serverName};
            logger.debug("< " + methodName);
            throw new KWEPMIException(2,
                                      107,
                                      errVars);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("< " + methodName + " " + serverName);
        }
    }

    /**
     * Maps a sample type to its configured entry list: cache templates for 67 and 68, J2C
     * factories for 69, interceptors for 70 and 71, servlet sessions for 72 and thread pools for
     * 73. Any other type returns null.
     */
    private HashMap getSubEntryList(int sampleType, KWEPMIConfig curConfig)
    {
        HashMap subEntryList = null;
        switch (sampleType) {
            case 67:
            case 68:
                subEntryList = curConfig.cacheTemplates;
                break;
            case 69:
                subEntryList = curConfig.j2cFactory;
                break;
            case 70:
            case 71:
                subEntryList = curConfig.interceptors;
                break;
            case 72:
                subEntryList = curConfig.servletSessions;
                break;
            case 73:
                subEntryList = curConfig.threadPools;
                break;
        }
        return subEntryList;
    }

    /**
     * This method returns the sample collection based on a sample type, server
     * name, pmi module name and entry name.
     */
    protected KWEPMISample getSample(int sampleType,
                                     String serverName,
                                     String pmiModule,
                                     String entryName) throws KWEPMIException
    {
        final String methodName = "getSample";

        KWEPMISample tempSam = null;
        if (logger.isDebugEnabled()) {
            logger.debug("> " + methodName + " " + serverName);
        }

        try {
            try {
                /* Validate the server */
                validateServer(serverName);
            } catch (KWEPMIException e) {
                logger.debug("< " + methodName + " - failed");
                throw e;
            }
            // The entry is fetched again after validation, so the null check is repeated on this
            // copy.
            KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
            if (serverEntry == null) {
                logger.error("e " + methodName + " for [" + serverName + "] " +
                             "Wrong WAS server name");
                String[] errVars = {serverName};
                logger.debug("d " + methodName + " - failed");
                throw new KWEPMIException(2,
                                          105,
                                          errVars);
            }
            KWEPMIConfig curConfig = null;
            try {
                curConfig = getCachedPmiConfig(serverName);
            } catch (KWEPMIException e) {
                logger.debug("< " + methodName + " - failed");
                throw e;
            }
            boolean isServerMBean = false;
            ObjectName objName = serverEntry.serverOName;
            // Cache, ORB and WLM stats come from their own MBeans. Every other type, including 69,
            // 72 and 73, reads the server MBean and takes the server-MBean path rules below.
            switch (sampleType) {
                case 67:
                case 68:
                    objName = serverEntry.cacheOName;
                    break;
                case 70:
                case 71:
                    objName = serverEntry.orbPerfOName;
                    break;
                case 74:
                case 75:
                    objName = serverEntry.wlmOName;
                    break;
                default:
                    isServerMBean = true;
                    objName = serverEntry.serverOName;
                    break;
            }
            KWEPMIEntry pmiEntry = null;
            pmiEntry = (KWEPMIEntry)curConfig.pmiRootEntries.get(pmiModule);
            if (pmiEntry == null) {
                if (logger.isDebugEnabled()) {
                    StringBuffer sBuff = new StringBuffer(128);
                    sBuff.append("< ").append(methodName).append(" - empty sample: ");
                    sBuff.append("[pmiModule - ").append(pmiModule);
                    sBuff.append(" ServerName - ").append(serverName).append("]");
                    logger.debug(sBuff.toString());
                }
                // A module missing from the cached configuration gives an empty sample of the
                // requested type, not an error.
                return new KWEPMISample(sampleType);
            }
            boolean isRecursive = false;
            StatDescriptor sd = null;
            boolean isWASLevelSummary = false;
            if (entryName != null) {
                isWASLevelSummary = entryName.equals("Server_Level_Summary");
            }
            if (entryName == null || isWASLevelSummary) {
                /*
                 * Cache (67) and ORB (70) samples are taken without a stat
                 * descriptor; all others use the module descriptor.
                 */
                if ((sampleType == 67) || (sampleType == 70)) {
                    sd = null;
                } else {
                    sd = new StatDescriptor(new String[] {pmiModule});
                }
                // Only a null entry is recursive; the server-level summary stays at module level.
                if (entryName == null) {
                    isRecursive = true;
                }
            } else {
                // Only types 67 to 73 map to a list; any other type yields null here. Those types
                // must therefore be called with a null or Server_Level_Summary entry name.
                HashMap subEntryList = getSubEntryList(sampleType, curConfig);
                KWEPMISubEntry subEntry = (KWEPMISubEntry)subEntryList.get(entryName);
                if (subEntry == null) {
                    if (logger.isDebugEnabled()) {
                        StringBuffer msgBuff = new StringBuffer(256);
                        msgBuff.append("< ").append(methodName).append(" - empty sample: ");
                        msgBuff.append("[pmiModule - ").append(pmiModule);
                        msgBuff.append(": ");
                        msgBuff.append(entryName);
                        msgBuff.append(" ServerName - ").append(serverName).append("]");
                        logger.debug(msgBuff.toString());
                    }
                    return new KWEPMISample(sampleType);
                }
                // Only server-MBean types (69, 72, 73 and any unmapped type) start the path with
                // the module name. Cache, ORB and WLM descriptors are relative to their own MBean.
                if (isServerMBean) {
                    /*
                     * Thread pool (73) and servlet session (72) descriptors
                     * have no parent level in the path.
                     */
                    if ((sampleType == 73) ||
                        (sampleType == 72))
                    {
                        sd = new StatDescriptor(new String[]{pmiModule, entryName});
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("pmiModule = " + pmiModule);
                            logger.debug("subEntry.parentName = " + subEntry.parentName);
                            logger.debug("entryName = " + entryName);
                        }
                        // Types with a parent level, such as J2C pools (69), need module, parent
                        // and entry, e.g. {"j2cModule", parent, pool}.
                        sd = new StatDescriptor(new String[]{pmiModule, subEntry.parentName, entryName});
                    }
                } else {
                    // Cache, ORB and WLM MBeans already scope the module, so the path is parent
                    // then entry only.
                    sd = new StatDescriptor(new String[]{subEntry.parentName, entryName});
                }

            }
            tempSam = getSample(adminConfigNodeName, serverName, objName, sd,
                                isRecursive, pmiModule, entryName, sampleType,
                                isWASLevelSummary);
        } catch (RuntimeException rte) {
            logger.error("e " + methodName + " - Exception: " + rte.getMessage(), rte);
            throw rte;
        } finally {
            // Runs on every exit, so failing paths log their own exit line and then this one.
            logger.debug("< " + methodName);
        }
        return tempSam;
    }

    public KWEPMISample getCacheSample(String serverName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getCacheSample " + serverName);
        }
        // A null entry name gives a recursive read of the whole cache MBean with no stat
        // descriptor.
        int sampleType = 67;
        String pmiModule = "cacheModule";
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, null);
        if (logger.isDebugEnabled()) {
            logger.debug("d getCacheSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getCacheSample " + serverName);
        }
        return tempSam;

    }

    public KWEPMISample getCacheTemplateSample(String serverName, String templateName) throws
        KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getCacheTemplateSample " + serverName + ", " + templateName);
        }
        int sampleType = 68;
        String pmiModule = "cacheModule.template";
        // templateName null reads all templates; "Server_Level_Summary" reads the module level
        // only.
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, templateName);
        if (logger.isDebugEnabled()) {
            logger.debug("d getCacheTemplateSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getCacheTemplateSample " + serverName + ", " + templateName);

        }
        return tempSam;
    }

    public KWEPMISample getJ2CPoolSample(String serverName,
                                         String poolName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getJ2CPoolSample " + serverName + ", " + poolName);
        }
        int sampleType = 69;
        String pmiModule = "j2cModule";
        // A named pool is read through the server MBean as module, parent and pool.
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, poolName);
        if (logger.isDebugEnabled()) {
            logger.debug("d getJ2CPoolSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getJ2CPoolSample " + serverName + ", " + poolName);
        }
        return tempSam;
    }

    public KWEPMISample getORBSample(String serverName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getORBSample " + serverName);
        }
        int sampleType = 70;
        String pmiModule = "orbPerfModule";
        // A null entry name reads the whole ORB MBean with no stat descriptor.
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, null);
        if (logger.isDebugEnabled()) {
            logger.debug("d getORBSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getORBSample " + serverName);
        }
        return tempSam;

    }

    public KWEPMISample getORBInterceptorSample(String serverName,
                                                String interceptorName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getORBInterceptorSample " + serverName + ", " + interceptorName);
        }
        int sampleType = 71;
        String pmiModule = "orbPerfModule.interceptors";
        // interceptorName is looked up in the configuration's interceptor list under the ORB
        // MBean.
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, interceptorName);
        if (logger.isDebugEnabled()) {
            logger.debug("d getORBInterceptorSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getORBInterceptorSample " + serverName + ", " + interceptorName);
        }
        return tempSam;

    }

    public KWEPMISample getServletSessionsSample(String serverName,
                                                 String webAppName) throws KWEPMIException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("> getServletSessionsSample " + serverName + ", " + webAppName);
        }
        int sampleType = 72;
        String pmiModule = "servletSessionsModule";
        // Servlet session paths are module then web app, with no parent level.
        KWEPMISample tempSam = getSample(sampleType, serverName, pmiModule, webAppName);
        if (logger.isDebugEnabled()) {
            logger.debug("d getServletSessionsSample - Sample" + NEWLINE +
                         tempSam.toString());
            logger.debug("< getServletSessionsSample " + serverName + ", " + webAppName);
        }
        return tempSam;

    }

}
