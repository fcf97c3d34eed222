package com.rallanix.kwe.was5;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;
import java.util.HashMap;
import org.apache.log4j.Logger;

/**
 * Turns PMI collections and stats into KWEPMISample rows. Each row is a run of "key=value" pairs,
 * each ended by delimiter. Methods that return a String produce pairs for a caller to place into a
 * row.
 */
public class KWEPMIClient implements KWEPMIConstants,
        KWEPMICanonicalNames,
        PmiConstants {


    /**
     * 消息段的分隔符
     */
    protected char delimiter = '\n';

    private static Logger logger = null;

    protected static IKWEWAS5Config was5Config = null;

    /**
     * Builds one row per configured servlet in each configured webapp. Names found in PMI but not
     * in curConfig are skipped.
     */
    private KWEPMISample packServlet(CpdCollection tempCollection,
                                     KWEPMIConfig curConfig) {
        String tempWebAppName = null;
        String tempServletName = null;
        HashMap servletsMap = null;
        CpdCollection[] webAppCols = null;
        CpdCollection webAppSubCol = null;
        CpdCollection[] servletCols = null;

        KWEPMISample tempSam = new KWEPMISample(9);
        StringBuffer sbuf = new StringBuffer(1000);
        KWEPMISubEntry webAppSubEntry = null;
        KWEPMIEntry servletEntry = null;
        int numWebApps = tempCollection.numSubcollections();
        if (numWebApps > 0) {
            webAppCols = tempCollection.subcollections();
            // 每个工程
            for (int i = 0; i < numWebApps; i++) {
                // 跳过没有子集合的webapp
                if (webAppCols[i].numSubcollections() == 0)
                    continue;
                tempWebAppName = webAppCols[i].getDescriptor().getName();
                // Only the first subcollection of each webapp is read, and its children are taken
                // as the servlets.
                webAppSubCol = webAppCols[i].getSubcollection(0);
                // 得到当前webapp下所有servlet的instrulevel
                webAppSubEntry =
                        (KWEPMISubEntry) curConfig.webAppServlets.get(tempWebAppName);
                // Webapps missing from webAppServlets produce no rows at all.
                if (webAppSubEntry == null)
                    continue;
                servletsMap = webAppSubEntry.rsContained;
                // 开始监控数据
                int numServlets = webAppSubCol.numSubcollections();
                if (numServlets > 0) {
                    servletCols = webAppSubCol.subcollections();
                    // 每一个servlet
                    for (int j = 0; j < numServlets; j++) {
                        tempServletName =
                                servletCols[j].getDescriptor().getName();
                        servletEntry = (KWEPMIEntry) servletsMap.get(tempServletName);
                        // Servlets missing from the webapp's rsContained map are not reported.
                        if (servletEntry == null)
                            continue;
                        int instruLevel = servletEntry.instruLevel;
                        // 采集到一个对象
                        sbuf.append("appl_name").append('=').append(
                                tempWebAppName).append(delimiter);
                        sbuf.append("svlt_name").append('=').append(
                                tempServletName).append(delimiter);
                        sbuf.append("serve_il").append('=').append(instruLevel)
                                .append(delimiter);
                        // is_jsp is 2 for names isJSP accepts and 1 for all others.
                        sbuf.append("is_jsp").append('=').append(
                                isJSP(tempServletName) ? 2 : 1).append(
                                delimiter);
                        // At level 0 or below the row carries only the four identity pairs.
                        if (instruLevel > 0)
                            sbuf.append(packACpdCollection(servletCols[j]));
                        tempSam.addARow(sbuf.toString());
                        // Clearing after each row keeps one servlet's pairs out of the next.
                        sbuf.setLength(0);
                    }
                }
            }
        }
        return tempSam;
    }

    /**
     * Builds the single transaction row, with metrics only when the configured level is above 0.
     */
    private KWEPMISample packTransaction(CpdCollection tempCollection,
                                         KWEPMIConfig curConfig) {
        KWEPMISample tempSam = new KWEPMISample(3);
        StringBuffer sbuf = new StringBuffer(1000);
        KWEPMIEntry tranEntry =
                (KWEPMIEntry) curConfig.pmiRootEntries.get("transactionModule");
        if (tranEntry != null) {
            int instruLevel = tranEntry.instruLevel;
            sbuf.append("cont_name").append('=').append("Default EJB Container")
                    .append(delimiter);
            sbuf.append("summary").append('=').append(1).append(
                    delimiter);
            sbuf.append("trans_il").append('=').append(instruLevel).append(delimiter);
            if (instruLevel > 0)
                sbuf.append(packACpdCollection(tempCollection));
        }
        // A row is added even with no transactionModule entry, and it is then an empty string. So
        // the sample always holds exactly one row.
        tempSam.addARow(sbuf.toString());
        return tempSam;
    }

    /**
     * Builds an optional server summary row, then one row per data source found under each driver
     * collection.
     */
    private KWEPMISample packDBConnection(CpdCollection tempCollection,
                                          KWEPMIConfig curConfig, String serverName) {
        KWEPMISample tempSam = new KWEPMISample(7);
        StringBuffer sbuf = new StringBuffer(1000);

        // dbName = "Server_Level_Summary"
        CpdCollection[] dbDriverCols = null;
        KWEPMISubEntry dsSubEntry = null;
        KWEPMIEntry dbPoolEntry =
                (KWEPMIEntry) curConfig.pmiRootEntries.get("connectionPoolModule");
        // The summary row appears only when connectionPoolModule is configured. The
        // per-data-source rows below do not depend on it.
        if (dbPoolEntry != null) {
            int instruLevel = dbPoolEntry.instruLevel;
            sbuf.append("dbname").append('=').append("Server_Level_Summary").append(delimiter);
            sbuf.append("summary").append('=').append(1).append(delimiter);
            sbuf.append("dcp_il").append('=').append(instruLevel).append(delimiter);
            if (instruLevel > 0)
                sbuf.append(packACpdCollection(tempCollection));
            tempSam.addARow(sbuf.toString());
            // Clearing here keeps the summary pairs out of the first data-source row.
            sbuf.setLength(0);
        }
        // dbName = dataResource jndi
        int numCols = tempCollection.numSubcollections();
        if (numCols > 0) {
            dbDriverCols = tempCollection.subcollections();
            for (int j = 0; j < numCols; j++) {
                int numDSCols = dbDriverCols[j].numSubcollections();
                if (numDSCols <= 0)
                    continue;
                CpdCollection[] dbPoolCols = dbDriverCols[j].subcollections();
                for (int i = 0; i < numDSCols; i++) {
                    String tempName =
                            dbPoolCols[i].getDescriptor().getName();

                    // Here the level comes from the PMI collection itself, not from curConfig as
                    // it does for the summary row.
                    int instruLevel = dbPoolCols[i].getLevel();
                    sbuf.append("dbname").append('=').append(tempName).append(
                            delimiter);
                    sbuf.append("dcp_il").append('=').append(instruLevel)
                            .append(delimiter);
                    if (instruLevel > 0)
                        sbuf.append(packACpdCollection(dbPoolCols[i]));
                    // 放置连接池管理的PMI中没有的指标
                    Integer poolSize =
                            getServerEntry(serverName).getConnectionPoolSize(tempName);
                    // 不存在server中，可能是全局的，在cell中找一下
                    if (poolSize == null)
                        poolSize = was5Config.getConnectionPoolSize(tempName);
                    // The server's own pool size is used first, and the cell-wide value only when
                    // the server has none. The key is left out when neither has one.
                    if (poolSize != null) {
                        sbuf
                                .append("connectionPoolConfiguredMaxSize")
                                .append('=').append(poolSize).append(
                                delimiter);
                    }

                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                } // for i
            } // for j
        }
        return tempSam;
    }

    /**
     * Converts each statistic of stat into pairs, named through the mapping chosen by sampleType.
     */
    private String packStats(com.ibm.websphere.pmi.stat.Stats stat,
                             int sampleType) {
        final String METHOD_NAME = "packStats";
        logger.debug("> " + METHOD_NAME);
        StringBuffer sbuf = new StringBuffer(1000);
        // A null stat yields an empty string rather than an exception.
        if (stat == null)
            return sbuf.toString();
        com.ibm.websphere.management.statistics.Statistic allData[] = stat.getStatistics();
        Statistic dataMembers[] = (Statistic[]) allData;
        // no member: leave the string buffer empty
        if (dataMembers != null && dataMembers.length != 0) {
            sbuf = new StringBuffer(1000);
            String pmiDataIdsMapping[] = assignPmiDataIdsMapping(stat, sampleType);
            int pmiDataAttrValues[][] = assignPmiDataValueMapping(sampleType);
            for (int i = 0; i < dataMembers.length; i++) {
                int dataId = dataMembers[i].getId();
                try {
                    String pmiDataName =
                            getPmiDataName(dataId, dataMembers[i], pmiDataIdsMapping);
                    // Members whose name is empty are not reported.
                    if (pmiDataName.equals(""))
                        continue;
                    // With no attribute table, or when the member's first attribute index is 0,
                    // one plain "name=value" pair is written. Otherwise each index up to the first
                    // 0 gives a pair whose key is CN_DATA_TYPE[index] followed by the name. For
                    // example, a row {3, 5, 0} writes two pairs for this member. A row with no 0
                    // runs off its end and the catch stops that member.
                    if (pmiDataAttrValues == null || pmiDataAttrValues[dataId][0] == 0) {
                        sbuf.append(pmiDataName).append('=').append(
                                getPerfValue(dataMembers[i])).append(delimiter);
                    } else {
                        for (int j = 0; pmiDataAttrValues[dataId][j] != 0; j++) {
                            int valueIndex = pmiDataAttrValues[dataId][j];
                            sbuf.append(CN_DATA_TYPE[valueIndex]).append(
                                    pmiDataName).append('=').append(
                                    getPerfValue(dataMembers[i], valueIndex)).append(
                                    delimiter);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // A dataId outside either table lands here. Only this member is lost, pairs it
                    // already appended stay in the buffer, and the loop goes on with the next
                    // member.
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuffer().append(
                                "d Encountered dataIds<").append(dataId).append(
                                "> element not in CanonicalNames: sampleType<")
                                .append(sampleType).append(">").toString());
                    }
                }
            }
        }
        logger.debug("< " + METHOD_NAME);
        return sbuf.toString();
    }

    private String getPmiDataName(int dataId, Statistic dataStat,
                                  String pmiDataIdsMapping[]) {
        String retVal = "";
        // count all pmi data dynamicly
        int dataIdLength = pmiDataIdsMapping.length;
        // Ids at or past the end of the mapping fall back to the statistic's own name after its
        // last dot, so "x.y.readCount" gives "readCount". A name with no dot is used whole,
        // because lastIndexOf returns -1.
        if (dataId >= dataIdLength) {
            String dataName = dataStat.getName();
            retVal = dataName.substring(dataName.lastIndexOf(".") + 1);
        } else {
            // An empty entry here makes the caller skip the member.
            retVal = pmiDataIdsMapping[dataId];
        }
        return retVal;
    }

    /**
     * Returns the JVM pairs as one string, starting with the level.
     */
    private String packJvmRuntime(com.ibm.websphere.pmi.stat.Stats stat) {
        final String METHOD_NAME = "packJvmRuntime";
        logger.debug("> " + METHOD_NAME);
        StringBuffer sbuf = new StringBuffer(1000);
        if (stat == null)
            return sbuf.toString();
        int instruLevel = stat.getLevel();
        // jvm_il is always the first pair, and at level 0 or below it is the only one.
        sbuf.append("jvm_il").append('=').append(instruLevel).append(delimiter);
        // not collect data when instru leve is none
        if (instruLevel <= 0)
            return sbuf.toString();
        com.ibm.websphere.management.statistics.Statistic allData[] = stat.getStatistics();
        Statistic dataMembers[] = (Statistic[]) allData;
        // no member: no data values appended
        if (dataMembers != null && dataMembers.length != 0) {
            String pmiDataIdsMapping[] =
                    assignPmiDataIdsMapping(stat, 10);
            int numDataMembers = dataMembers.length;
            for (int i = 0; i < numDataMembers; i++) {
                int dataId = dataMembers[i].getId();
                try {
                    // totalMemory is read as a range statistic's current value and every other
                    // member as a count. Both are multiplied by 1000L, so a count of 512 is
                    // written as 512000.
                    if (pmiDataIdsMapping[dataId].equals("totalMemory")) // range
                        sbuf.append(pmiDataIdsMapping[dataId]).append('=').append(
                                ((RangeStatisticImpl) dataMembers[i]).getCurrent()
                                        * 1000L).append(delimiter);
                    else {
                        if (pmiDataIdsMapping[dataId].equals(""))
                            continue;
                        sbuf.append(pmiDataIdsMapping[dataId]).append('=').append(
                                ((CountStatisticImpl) dataMembers[i]).getCount()
                                        * 1000L).append(delimiter);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Unlike packStats, ids past the mapping get no name fallback. They end up
                    // here and are skipped.
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuffer().append(
                                "d Encountered dataIds<").append(dataId).append(
                                "> element not in CanonicalNames: sampleType<")
                                .append(10).append(">").toString());
                    }
                }
            }
        }
        logger.debug("< " + METHOD_NAME);
        return sbuf.toString();

    }

    /**
     * Builds the single EJB container row from ids 0 to 18.
     */
    private KWEPMISample packContainer(com.ibm.websphere.pmi.stat.Stats stat) {
        final String METHOD_NAME = "packContainer";
        logger.debug("> " + METHOD_NAME);
        KWEPMISample tempSam = new KWEPMISample(2);
        StringBuffer sbuf = new StringBuffer();

        // A null stat gives a sample with no rows. Otherwise exactly one row is added, even at
        // level 0, when it holds only the name and level.
        if (stat == null)
            return tempSam;
        sbuf = new StringBuffer(1000);

        int instruLevel = stat.getLevel();
        sbuf.append("cont_name").append('=').append("Default EJB Container")
                .append(delimiter);
        sbuf.append("cont_il").append('=').append(instruLevel).append(delimiter);
        com.ibm.websphere.management.statistics.Statistic allData[] = stat.getStatistics();
        Statistic dataMembers[] = (Statistic[]) allData;

        if (dataMembers != null && dataMembers.length != 0
                && instruLevel > 0) {
            // The catch wraps the whole loop, so one id that misses CN_EJB (a negative one, for
            // example) ends the scan. Pairs already appended still go into the row.
            try {
                for (int i = 0; i < dataMembers.length; i++) {
                    // Ids 0 to 18 are written here and ids above 18 by packObjectPool, so each
                    // CN_EJB entry is reported by only one of the two.
                    int dataId = dataMembers[i].getId();
                    // 只处理编号不大于18的指标
                    if (dataId > 18)
                        continue;

                    if (CN_EJB[dataId].equals(""))
                        continue;

                    // ///////////////////////以下为关键数据////////////////////
                    sbuf.append(CN_EJB[dataId]).append('=').append(
                            getPerfValue(dataMembers[i])).append(delimiter);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("d Encountered dataIds element not in CanonicalNames");
                }
            }
        }

        tempSam.addARow(sbuf.toString());
        logger.debug("< " + METHOD_NAME);
        return tempSam;
    }

    /**
     * Builds the single object pool row from ids above 18.
     */
    private KWEPMISample packObjectPool(com.ibm.websphere.pmi.stat.Stats stat) {
        final String METHOD_NAME = "packObjectPool";
        logger.debug("> " + METHOD_NAME);
        KWEPMISample tempSam = new KWEPMISample(4);
        StringBuffer sbuf = new StringBuffer();

        if (stat == null)
            return tempSam;
        sbuf = new StringBuffer(1000);

        int instruLevel = stat.getLevel();
        sbuf.append("cont_name").append('=').append("Default EJB Container")
                .append(delimiter);
        sbuf.append("cont_il").append('=').append(instruLevel).append(delimiter);
        com.ibm.websphere.management.statistics.Statistic allData[] = stat.getStatistics();
        Statistic dataMembers[] = (Statistic[]) allData;

        if (dataMembers != null && dataMembers.length != 0
                && instruLevel > 0) {
            try {
                for (int i = 0; i < dataMembers.length; i++) {
                    // Only ids above 18 are handled here. Ids 0 to 18 belong to packContainer.
                    int dataId = dataMembers[i].getId();
                    // 只处理编号大于18的指标
                    if (dataId <= 18)
                        continue;

                    if (CN_EJB[dataId].equals(""))
                        continue;

                    // ///////////////////////以下为关键数据////////////////////
                    sbuf.append(CN_EJB[dataId]).append('=').append(
                            getPerfValue(dataMembers[i])).append(delimiter);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                if (logger.isDebugEnabled()) {
                    logger
                            .debug("d Encountered dataIds element not in CanonicalNames");
                }
            }
        }

        tempSam.addARow(sbuf.toString());
        logger.debug("< " + METHOD_NAME);
        return tempSam;
    }

    /**
     * Walks ear/jar, then bean type, then bean, and adds one row per bean.
     */
    private KWEPMISample packEJB(com.ibm.websphere.pmi.stat.Stats stat) {
        final String METHOD_NAME = "packEJB";
        logger.debug("> " + METHOD_NAME);
        String earJarName = null;
        String ejbTypeName = null;
        String ejbName = null;
        com.ibm.websphere.pmi.stat.Stats[] earJarStats = null;
        com.ibm.websphere.pmi.stat.Stats[] ejbTypeStats = null;
        com.ibm.websphere.pmi.stat.Stats[] ejbStats = null;
        KWEPMISample tempSam = new KWEPMISample(5);
        StringBuffer sbuf = new StringBuffer(1000);
        KWEPMIEntry ejbEntry = null;
        int instruLevel = 0;
        int iBeanType = -1;
        if (stat == null)
            return tempSam;
        // ///////////////////////以下为关键数据////////////////////

        earJarStats = (com.ibm.websphere.pmi.stat.Stats[]) stat.getSubStats();
        for (int i = 0; i < earJarStats.length; i++) {
            earJarName = earJarStats[i].getName();

            // ejb stateful, ejb stateless, ejb entity, ejb messageDriven
            ejbTypeStats = (com.ibm.websphere.pmi.stat.Stats[]) earJarStats[i].getSubStats();

            for (int j = 0; j < ejbTypeStats.length; j++) {
                ejbTypeName = ejbTypeStats[j].getName();
                // The type code is set again for every type group: 1 stateless, 2 stateful, 3
                // entity, 4 message driven, and -1 for any other name.
                if (ejbTypeName.equals("ejb.stateless"))
                    iBeanType = 1;
                else if (ejbTypeName.equals("ejb.stateful"))
                    iBeanType = 2;
                else if (ejbTypeName.equals("ejb.entity"))
                    iBeanType = 3;
                else if (ejbTypeName.equals("ejb.messageDriven"))
                    iBeanType = 4;
                else
                    iBeanType = -1;

                // all or each beans
                ejbStats = (com.ibm.websphere.pmi.stat.Stats[]) ejbTypeStats[j].getSubStats();
                for (int k = 0; k < ejbStats.length; k++) {
                    ejbName = ejbStats[k].getName();
                    instruLevel = ejbStats[k].getLevel();
                    sbuf.append("cont_name").append('=')
                            .append("Default EJB Container").append(delimiter);
                    // The bean key joins the ear/jar name and the bean name with "/", for example
                    // "App.jar/OrderBean".
                    sbuf.append("bean_name").append('=').append(earJarName)
                            .append("/").append(ejbName).append(delimiter);
                    sbuf.append("bean_il").append('=').append(instruLevel)
                            .append(delimiter);
                    sbuf.append("bean_type").append('=').append(iBeanType)
                            .append(delimiter);

                    // A bean at level 0 or below still gets a row with its four identity pairs.
                    if (instruLevel > 0)
                        sbuf.append(packStats(ejbStats[k],
                                5));

                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);
                }
            }
        }
        logger.debug("< " + METHOD_NAME);
        return tempSam;
    }

    /**
     * For each bean with method data, adds a summary row and then one row per method.
     */
    private KWEPMISample packEJBMethod(com.ibm.websphere.pmi.stat.Stats stat) {
        final String METHOD_NAME = "packEJBMethod - 2";
        logger.debug("> " + METHOD_NAME);
        String earJarName = null;
        String ejbTypeName = null;
        String ejbName = null;
        String methodName = null;

        com.ibm.websphere.pmi.stat.Stats[] earJarStats = null;
        com.ibm.websphere.pmi.stat.Stats[] ejbTypeStats = null;
        com.ibm.websphere.pmi.stat.Stats[] ejbStats = null;
        com.ibm.websphere.pmi.stat.Stats[] methodStats = null;
        com.ibm.websphere.pmi.stat.Stats[] subMethodStats = null;

        KWEPMISample tempSam = new KWEPMISample(6);
        StringBuffer sbuf = new StringBuffer(1000);
        KWEPMIEntry ejbEntry = null;
        int instruLevel = 0;
        int iBeanType = -1;
        if (stat == null)
            return tempSam;
        // ///////////////////////以下为关键数据////////////////////
        earJarStats = (com.ibm.websphere.pmi.stat.Stats[]) stat.getSubStats();
        for (int i = 0; i < earJarStats.length; i++) {
            earJarName = earJarStats[i].getName();

            // ejb stateful, ejb stateless, ejb entity, ejb messageDriven
            ejbTypeStats = (com.ibm.websphere.pmi.stat.Stats[]) earJarStats[i].getSubStats();

            for (int j = 0; j < ejbTypeStats.length; j++) {
                // each beans
                ejbStats = (com.ibm.websphere.pmi.stat.Stats[]) ejbTypeStats[j].getSubStats();
                for (int k = 0; k < ejbStats.length; k++) {
                    ejbName = ejbStats[k].getName();
                    // 获取EJB的方法集
                    methodStats =
                            (com.ibm.websphere.pmi.stat.Stats[]) ejbStats[k].getSubStats();
                    // 可能有些EJB无方法数据
                    if (methodStats == null || methodStats.length <= 0)
                        continue;

                    // Beans with no method statistics get no rows at all.
                    sbuf.append("cont_name").append('=').append(
                            "Default EJB Container").append(delimiter);
                    sbuf.append("bean_name").append('=').append(earJarName)
                            .append("/").append(ejbName).append(delimiter);
                    sbuf.append("mthd_name")
                            .append('=')
                            .append("ALL_Methods_Summary").append(delimiter);
                    // Only methodStats[0] is used. It supplies the ALL_Methods_Summary row, and
                    // its sub-stats supply one row per method. Its metrics are packed with no
                    // level check, while per-method metrics need a level above 0.
                    sbuf.append("beanm_il").append('=').append(
                            methodStats[0].getLevel()).append(delimiter);
                    // summary指标采集
                    sbuf.append(packStats(methodStats[0],
                            6));
                    tempSam.addARow(sbuf.toString());
                    sbuf.setLength(0);

                    // 二级方法明细
                    subMethodStats =
                            (com.ibm.websphere.pmi.stat.Stats[]) methodStats[0].getSubStats();

                    // A summary with no sub-stats yields only the summary row for this bean.
                    if (subMethodStats == null)
                        continue;
                    for (int m = 0; m < subMethodStats.length; m++) {
                        sbuf.append("cont_name").append('=').append(
                                "Default EJB Container").append(delimiter);
                        sbuf.append("bean_name").append('=').append(earJarName)
                                .append("/").append(ejbName).append(delimiter);
                        sbuf
                                .append("mthd_name")
                                .append('=')
                                .append(subMethodStats[m].getName())
                                .append(delimiter);
                        sbuf.append("beanm_il").append('=').append(
                                subMethodStats[m].getLevel()).append(
                                delimiter);

                        if (subMethodStats[m].getLevel() > 0) {
                            sbuf.append(packStats(subMethodStats[m],
                                    6));
                        }
                        tempSam.addARow(sbuf.toString());
                        sbuf.setLength(0);
                    }
                }
            }
        }

        logger.debug("< " + METHOD_NAME);
        return tempSam;
    }

    /**
     * Returns the thread pool pairs, plus the ORB and web container sub-pool pairs, as one string.
     */
    private String packThreadPools(com.ibm.websphere.pmi.stat.Stats stat, String serverName) {
        String METHOD_NAME = "packThreadPools";
        logger.debug("> " + METHOD_NAME);
        StringBuffer sbuf = new StringBuffer(1000);
        if (stat == null)
            return sbuf.toString();
        int instruLevel = stat.getLevel();
        sbuf.append("thread_il").append('=').append(instruLevel)
                .append(delimiter);
        // Pool-wide metrics need a level above 0. The ORB and web container blocks below are
        // packed whatever their own level is.
        if (instruLevel > 0)
            sbuf.append(packStats(stat, 73));
        // Configured sizes come from the server configuration, not from PMI. A missing entry just
        // leaves out its max size key.
        KWEWAS5ServerEntry serverEntry = getServerEntry(serverName);
        HashMap hmThreadPools = serverEntry.getThreadPoolsConfigInfo();
        Integer orbThreadPoolSize = (Integer) hmThreadPools.get("ORB.thread.pool");
        Integer webContainerThreadPoolSize = (Integer) hmThreadPools.get("Servlet.Engine.Transports");
        com.ibm.websphere.pmi.stat.Stats[] subStats = (com.ibm.websphere.pmi.stat.Stats[]) stat
                .getSubStats();
        // Sub-pools with other names are ignored. Everything lands in one string, so the caller
        // gets one set of pairs rather than rows.
        for (int i = 0; i < subStats.length; i++) {
            if (subStats[i].getName().equals("ORB.thread.pool")) {
                sbuf.append("otp_il").append('=').append(
                        subStats[i].getLevel()).append(delimiter);
                /* OrbThreadPoolConfiguredMaxSize */
                if (orbThreadPoolSize != null) {
                    sbuf.append("configuredMaxSize").append('=').append(orbThreadPoolSize).append(delimiter);
                }
                sbuf.append(packStats(subStats[i], 20));
            } else if (subStats[i].getName()
                    .equals("Servlet.Engine.Transports")) {
                sbuf.append("wc_il").append('=').append(subStats[i].getLevel())
                        .append(delimiter);
                /* WebContainerConfiguredMaxSize */
                if (webContainerThreadPoolSize != null) {
                    sbuf.append("webContainerConfiguredMaxSize").append('=').append(webContainerThreadPoolSize).append(delimiter);
                }
                sbuf.append(packStats(subStats[i], 21));
            }

        }

        logger.debug("< " + METHOD_NAME);
        return sbuf.toString();
    }

}
