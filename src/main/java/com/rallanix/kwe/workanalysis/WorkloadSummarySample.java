package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * Sample type 31. Delay totals start at zero and are accumulated through apply before buildSample
 * writes them.
 */
public final class WorkloadSummarySample extends Sample
{

  private Workload TheWorkload;

  /**
   * Counts are ints and wrap on overflow. Times are longs.
   */
  private int NumServletDelay;
  private int NumEJBMethodDelay;
  private int NumEJBHomeDelay;
  private int NumEJBRemoteDelay;
  private int NumSQLConnDelay;
  private int NumSQLQueryDelay;
  private int NumSQLUpdateDelay;
  private int NumJNDIDelay;
  private int NumJMSDelay;
  private int NumJTADelay;
  private int NumSocketDelay;
  private int NumUserDefinedDelay;
  private int NumMiscDelay;
  private int NumHeapAllocDelay;
  private int NumCTGDelay;
  private int NumJCADelay;

  private long ServletDelayTime;
  private long EJBMethodDelayTime;
  private long EJBHomeDelayTime;
  private long EJBRemoteDelayTime;
  private long SQLConnDelayTime;
  private long SQLQueryDelayTime;
  private long SQLUpdateDelayTime;
  private long JNDIDelayTime;
  private long JMSDelayTime;
  private long JTADelayTime;
  private long SocketDelayTime;
  private long UserDefinedDelayTime;
  private long MiscDelayTime;
  private long HeapAllocDelayTime;
  private long CTGDelayTime;
  private long JCADelayTime;



  /**
   * Field ids are written out of ascending order: 733 follows 735, and 736-739 follow the string
   * fields.
   */
  protected final void buildSample() throws IOException
  {
    defineNumericField(4, BackgroundThread.getCurrentProcessId());

    int WorkloadType = getWorkloadType(TheWorkload.getDelayReason());
    defineNumericField(700, WorkloadType); // Workload Type
    defineNumericField(703, TheWorkload.getCount()); // total Number of workloads
    defineNumericField(704, TheWorkload.getElapsedTime()); // total Elapsed time (ms) of workload
    defineNumericField(705, TheWorkload.getMaxElapsedTime()); // Elapsed time (ms) of longest workload
    defineNumericField(732, TheWorkload.getCpuTimeUsed()); // CPU time (ms) spent within workload

    defineNumericField(706, NumServletDelay); // Total number of servlet delays
    defineNumericField(707, ServletDelayTime); // total time (ms) in servlet delay
    defineNumericField(708, NumEJBMethodDelay); // Total number of EJB delays
    defineNumericField(709, EJBMethodDelayTime); // total time (ms) in EJB delay
    defineNumericField(710, NumEJBHomeDelay); // Total number of EJBHome delays
    defineNumericField(711, EJBHomeDelayTime); // total time (ms) in EJBHome delay
    defineNumericField(712, NumEJBRemoteDelay); // Total number of EJBRemote delays
    defineNumericField(713, EJBRemoteDelayTime); // total time (ms) in EJBRemote delay
    defineNumericField(714, NumSQLConnDelay); // Total number of SQL Conn delays
    defineNumericField(715, SQLConnDelayTime); // time (ms) in SQL Conn delay
    defineNumericField(716, NumSQLQueryDelay); // Total number of SQL Query delays
    defineNumericField(717, SQLQueryDelayTime); // total time (ms) in SQL Query delay
    defineNumericField(718, NumSQLUpdateDelay); // Total number of SQL Update delays
    defineNumericField(719, SQLUpdateDelayTime); // total time (ms) in SQL Update delay
    defineNumericField(720, NumJNDIDelay); // Total number of JNDI delays
    defineNumericField(721, JNDIDelayTime); // total time (ms) in JNDI delay
    defineNumericField(722, NumJMSDelay); // Total number of JMS delays
    defineNumericField(723, JMSDelayTime); // total time (ms) in JMS delay
    defineNumericField(724, NumJTADelay); // Total number of JTA delays
    defineNumericField(725, JTADelayTime); // total time (ms) in JTA delay
    defineNumericField(726, NumSocketDelay); // Total number of Socket delays
    defineNumericField(727, SocketDelayTime); // total time (ms) in Socket delay
    defineNumericField(728, NumUserDefinedDelay); // Total number of User defined delays
    defineNumericField(729, UserDefinedDelayTime); // total time (ms) in User defined delay
    defineNumericField(734, NumHeapAllocDelay); // Total number of Heap allocation delays
    defineNumericField(735, HeapAllocDelayTime); // total time (ms) in Heap allocation delay
    defineNumericField(733, TheWorkload.getNumObjectsAllocated()); // Total number of Objects allocated
    defineNumericField(730, NumMiscDelay); // Total number of Misc delays
    defineNumericField(731, MiscDelayTime); // total time (ms) in Misc delay

    Collector.getCollector();

    defineStringField(701, TheWorkload.getMajorNameAbbreviation());  // Workload Name
    defineStringField(702, TheWorkload.getMinorNameAbbreviation());  // Ditto

    defineNumericField(736, NumCTGDelay); // Total number of CTG delays
    defineNumericField(737, CTGDelayTime); // total time (ms) in CTG delay

    defineNumericField(738, NumJCADelay); // Total number of JCA delays
    defineNumericField(739, JCADelayTime); // total time (ms) in JCA delay
  }


  public final int getSampleType()
  {
    return 31;
  }


  /**
   * Adds one delay's event count and milliseconds to exactly one category. For example, two JMS
   * delays of 3 events and 10 ms each give NumJMSDelay 6 and JMSDelayTime 20. Calling apply twice
   * with the same delay counts it twice.
   */
  protected final void apply(WorkloadDelay NextDelay)
  {
    switch (NextDelay.getDelayReason())
    {
      case WorkloadDelayKey.DELAY_SERVLET_METHOD:
        NumServletDelay += NextDelay.getNumEvents();
        ServletDelayTime += NextDelay.getDelayMilliseconds();
        break;

      case WorkloadDelayKey.DELAY_EJBMETHOD:
        NumEJBMethodDelay += NextDelay.getNumEvents();
        EJBMethodDelayTime += NextDelay.getDelayMilliseconds();
        break;

      // All three EJB home operations share one bucket.
      case WorkloadDelayKey.DELAY_EJBHOME_CREATE:
      case WorkloadDelayKey.DELAY_EJBHOME_FIND:
      case WorkloadDelayKey.DELAY_EJBHOME_REMOVE:
        NumEJBHomeDelay += NextDelay.getNumEvents();
        EJBHomeDelayTime += NextDelay.getDelayMilliseconds();
        break;

      case WorkloadDelayKey.DELAY_EJBREMOTE_METHOD:
        NumEJBRemoteDelay += NextDelay.getNumEvents();
        EJBRemoteDelayTime += NextDelay.getDelayMilliseconds();
        break;

      // Only the datasource get-connection is counted here. Pool get-connection, pooled-connection
      // and statement prepare fall through to Misc.
      case WorkloadDelayKey.DELAY_SQLDATASOURCE_GETCONN:
        NumSQLConnDelay += NextDelay.getNumEvents();
        SQLConnDelayTime += NextDelay.getDelayMilliseconds();
        break;

      case WorkloadDelayKey.DELAY_SQL_QUERY:
        NumSQLQueryDelay += NextDelay.getNumEvents();
        SQLQueryDelayTime += NextDelay.getDelayMilliseconds();
        break;

      case WorkloadDelayKey.DELAY_SQL_UPDATE:
        NumSQLUpdateDelay += NextDelay.getNumEvents();
        SQLUpdateDelayTime += NextDelay.getDelayMilliseconds();
        break;

      case WorkloadDelayKey.DELAY_JNDI_INITIALCONTEXT:
        NumJNDIDelay += NextDelay.getNumEvents();
        JNDIDelayTime += NextDelay.getDelayMilliseconds();
        break;

      case WorkloadDelayKey.DELAY_JMS_CLOSE:
      case WorkloadDelayKey.DELAY_JMS_CONNECT:
      case WorkloadDelayKey.DELAY_JMS_START:
      case WorkloadDelayKey.DELAY_JMS_CREATEBROWSER:
      case WorkloadDelayKey.DELAY_JMS_CREATERECEIVER:
      case WorkloadDelayKey.DELAY_JMS_CREATESENDER:
      case WorkloadDelayKey.DELAY_JMS_CREATESESSION:
      case WorkloadDelayKey.DELAY_JMS_BROWSEMESSAGE:
      case WorkloadDelayKey.DELAY_JMS_RECEIVEMESSAGE:
      case WorkloadDelayKey.DELAY_JMS_SENDMESSAGE:
        NumJMSDelay += NextDelay.getNumEvents();
        JMSDelayTime += NextDelay.getDelayMilliseconds();
        break;

      case WorkloadDelayKey.DELAY_SOCKET_READ:
      case WorkloadDelayKey.DELAY_SOCKET_WRITE:
        NumSocketDelay += NextDelay.getNumEvents();
        SocketDelayTime += NextDelay.getDelayMilliseconds();
        break;

      case WorkloadDelayKey.DELAY_JTA_TRAN_COMMIT:
      case WorkloadDelayKey.DELAY_JTA_TRAN_REGISTERSYNC:
      case WorkloadDelayKey.DELAY_JTA_TRAN_ROLLBACK:
      case WorkloadDelayKey.DELAY_JTA_TRANMGR_BEGIN:
      case WorkloadDelayKey.DELAY_JTA_TRANMGR_COMMIT:
      case WorkloadDelayKey.DELAY_JTA_TRANMGR_RESUME:
      case WorkloadDelayKey.DELAY_JTA_TRANMGR_ROLLBACK:
      case WorkloadDelayKey.DELAY_JTA_USERTRAN_BEGIN:
      case WorkloadDelayKey.DELAY_JTA_USERTRAN_COMMIT:
      case WorkloadDelayKey.DELAY_JTA_USERTRAN_ROLLBACK:
        NumJTADelay += NextDelay.getNumEvents();
        JTADelayTime += NextDelay.getDelayMilliseconds();
        break;

      case WorkloadDelayKey.DELAY_HEAP_ALLOCATION:
        NumHeapAllocDelay += NextDelay.getNumEvents();
        HeapAllocDelayTime += NextDelay.getDelayMilliseconds();
        break;

      // User workloads and user delays are reported together as user-defined.
      case WorkloadDelayKey.DELAY_USERWORKLOAD:
      case WorkloadDelayKey.DELAY_USERDELAY:
        NumUserDefinedDelay += NextDelay.getNumEvents();
        UserDefinedDelayTime += NextDelay.getDelayMilliseconds();
        break;

      case WorkloadDelayKey.DELAY_CTG_OPEN:
      case WorkloadDelayKey.DELAY_CTG_FLOW:
        NumCTGDelay += NextDelay.getNumEvents();
        CTGDelayTime += NextDelay.getDelayMilliseconds();
        break;

      case WorkloadDelayKey.DELAY_JCA_CCI_CONNECT:
      case WorkloadDelayKey.DELAY_JCA_CCI_CLOSE:
      case WorkloadDelayKey.DELAY_JCA_CCI_EXECUTE:
      case WorkloadDelayKey.DELAY_JCA_CCI_GETLOCALTRANS:
      case WorkloadDelayKey.DELAY_JCA_CCI_LOCALTRANSBEGIN:
      case WorkloadDelayKey.DELAY_JCA_CCI_LOCALTRANSCOMMIT:
      case WorkloadDelayKey.DELAY_JCA_CCI_LOCALTRANSROLLBACK:
      case WorkloadDelayKey.DELAY_JCA_SPI_GETLOCALTRANS:
      case WorkloadDelayKey.DELAY_JCA_SPI_GETXARESOURCE:
      case WorkloadDelayKey.DELAY_JCA_SPI_MANAGEDCLEANUP:
      case WorkloadDelayKey.DELAY_JCA_SPI_MANAGEDCONNECT:
      case WorkloadDelayKey.DELAY_JCA_SPI_MANAGEDDESTROY:
      case WorkloadDelayKey.DELAY_JCA_SPI_LOCALTRANSBEGIN:
      case WorkloadDelayKey.DELAY_JCA_SPI_LOCALTRANSCOMMIT:
      case WorkloadDelayKey.DELAY_JCA_SPI_LOCALTRANSROLLBACK:
        NumJCADelay += NextDelay.getNumEvents();
        JCADelayTime += NextDelay.getDelayMilliseconds();
        break;

      // Reasons without a case land here, including method call, the other EJB lifecycle reasons,
      // unknown and connection manager. A new reason constant is counted as Misc unless a case is
      // added for it.
      default:
        NumMiscDelay += NextDelay.getNumEvents();
        MiscDelayTime += NextDelay.getDelayMilliseconds();
    }
  }


  /**
   * All delay counters start at zero.
   */
  public WorkloadSummarySample(Workload _Workload, int _IntervalTime)
  {
    super(_IntervalTime);

    TheWorkload = _Workload;
  }


  /**
   * Maps 13 (servlet) to 1, 8 (EJB method) to 2 and 45 (user workload) to 3. Any other value,
   * including invalid ones, gives 0.
   */
  public static int getWorkloadType(int _DelayType)
  {
    int WorkloadType = 0;  // Eg. servlet, session invoke, or delay info only.
    if (_DelayType == WorkloadDelayKey.DELAY_SERVLET_METHOD)
      WorkloadType = 1;
    else if (_DelayType == WorkloadDelayKey.DELAY_EJBMETHOD)
      WorkloadType = 2;
    else if (_DelayType == WorkloadDelayKey.DELAY_USERWORKLOAD)
      WorkloadType = 3;

    return WorkloadType;
  }
}
