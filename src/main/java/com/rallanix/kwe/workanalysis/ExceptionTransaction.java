/*
 * Captures one finished workload as a report sample. The constructor copies its names, user,
 * address, arguments, elapsed time and CPU time. It then folds every delay record into
 * per-category pairs of event count and total milliseconds, chosen by delay reason code.
 * buildSample later writes these values out as numbered numeric fields and, for the non-null
 * strings, numbered string fields. Ordering and equality look only at elapsed time, so a sorted
 * collection of these samples is ordered by response time.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
  <p>Title: ExceptionTransaction</p>
  <p>Description: Class that represent an exception transaction sample.</p>

*/

public class ExceptionTransaction extends com.rallanix.kwe.workanalysis.Sample implements Comparable
{

  //Fields:
  protected long elapsedTime;
  protected long CPUTime;

  private String Userid;
  private String IpAddr;
  private int WorkloadType;
  private String MajorName;
  private String MinorName;
  private String Arguments;

  /**
   * End time in milliseconds; the one-argument constructor supplies System.currentTimeMillis(),
   * while the other takes it from the caller.
   */
  private long TimeTransactionEnded;
  /**
   * Each delay time below is the sum of getDelayMilliseconds over the delays that fall in its
   * category, starting from Java's default of zero.
   */
  private long ServletDelayTime;
  private long EJBMethodDelayTime;
  private long EJBHomeDelayTime;
  private long EJBRemoteDelayTime;
  private long SQLConnectionDelayTime;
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
   * Each count below is the sum of getNumEvents over the same categories, except
   * NumHeapObjectsAllocated, which is copied straight from the workload.
   */
  private int NumServletDelay;
  private int NumEJBMethodDelay;
  private int NumEJBHomeDelay;
  private int NumEJBRemoteDelay;
  private int NumSQLConnectionDelay;
  private int NumSQLQueryDelay;
  private int NumSQLUpdateDelay;
  private int NumJNDIDelay;
  private int NumJMSDelay;
  private int NumJTADelay;
  private int NumSocketDelay;
  private int NumUserDefinedDelay;
  private int NumMiscDelay;
  private int NumHeapAllocDelay;
  private int NumHeapObjectsAllocated;
  private int NumCTGDelay;
  private int NumJCADelay;

  //Contructors:
  public ExceptionTransaction(Workload _Workload)
  {
    this(_Workload, System.currentTimeMillis());
  }

  public ExceptionTransaction(Workload _Workload, long _CurrentTime)
  {
    // The sample starts with a value of 0 here; ExceptionTransactionSet.returnSamples later sets
    // the interval with setIntervalTime before handing the sample on.
    super(0);

    TimeTransactionEnded = _CurrentTime;

    MajorName = _Workload.getDelayReasonName1();
    MinorName = _Workload.getDelayReasonName2();

    // Map the workload's delay reason onto the reported workload type
    WorkloadType = _Workload.getDelayReason();
    // Only three codes are remapped: 13 becomes 1, 8 becomes 2 and 45 becomes 3; any other code,
    // for example 20, is kept unchanged.
    if (WorkloadType == 13)
    {
      WorkloadType = 1;
    } else
    {
      if (WorkloadType == 8)
      {
        WorkloadType = 2;
      } else
      {
        if (WorkloadType == 45)
        {
          WorkloadType = 3;
        }
      }
    }

    Userid = _Workload.getUserid();
    IpAddr = _Workload.getIpAddr();
    Arguments = _Workload.getArguments();

    elapsedTime = _Workload.getElapsedTime();
    CPUTime = _Workload.getCpuTimeUsed();
    NumHeapObjectsAllocated = _Workload.getNumObjectsAllocated();

    // The workload and its delay collection must be non-null, and every element must be a
    // WorkloadDelay or the cast below throws ClassCastException.
    Collection Delays = _Workload.getDelays();
    Iterator DelayIter = Delays.iterator();

    WorkloadDelay NextDelay;
    while (DelayIter.hasNext())
    {
      NextDelay = (WorkloadDelay)DelayIter.next();
      // Delays whose codes share a category add up: a code 9 delay of 2 events and 30 ms plus a
      // code 11 delay of 1 event and 5 ms leave NumEJBHomeDelay at 3 and EJBHomeDelayTime at 35.
      switch (NextDelay.getDelayReason())
      {
        // Code 1 lands in the misc counters, the same place as the default branch.
        case 1:
        {
          NumMiscDelay += NextDelay.getNumEvents();
          MiscDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        case 8:
        {
          NumEJBMethodDelay += NextDelay.getNumEvents();
          EJBMethodDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        case 9:
        case 10:
        case 11:
        {
          NumEJBHomeDelay += NextDelay.getNumEvents();
          EJBHomeDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        case 12:
        {
          NumEJBRemoteDelay += NextDelay.getNumEvents();
          EJBRemoteDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        case 13:
        {
          NumServletDelay += NextDelay.getNumEvents();
          ServletDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        case 14:
        {
          NumSQLQueryDelay += NextDelay.getNumEvents();
          SQLQueryDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        case 15:
        {
          NumSQLUpdateDelay += NextDelay.getNumEvents();
          SQLUpdateDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        case 17:
        {
          NumSQLConnectionDelay += NextDelay.getNumEvents();
          SQLConnectionDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        case 20:
        {
          NumJNDIDelay += NextDelay.getNumEvents();
          JNDIDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        // Codes 21 through 30 all count as JMS delays.
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        {
          NumJMSDelay += NextDelay.getNumEvents();
          JMSDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        case 31:
        case 32:
        {
          NumSocketDelay += NextDelay.getNumEvents();
          SocketDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        // Codes 33 through 42 all count as JTA delays.
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        {
          NumJTADelay += NextDelay.getNumEvents();
          JTADelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        // Code 45 is also one of the reasons remapped for WorkloadType above, but here it is
        // simply counted together with 49 as a user-defined delay.
        case 45:
        case 49:
        {
          NumUserDefinedDelay += NextDelay.getNumEvents();
          UserDefinedDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        case 46:
        case 47:
        {
          NumCTGDelay += NextDelay.getNumEvents();
          CTGDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        case 48:
        {
          NumHeapAllocDelay += NextDelay.getNumEvents();
          HeapAllocDelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        // Codes 50 through 64 all count as JCA delays.
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 63:
        case 64:
        {
          NumJCADelay += NextDelay.getNumEvents();
          JCADelayTime += NextDelay.getDelayMilliseconds();
          break;
        }

        // Every code not listed above is counted as misc, such as 2 to 7, 16, 18, 19, 43, 44,
        // anything above 64, or zero and below; as the last branch it needs no break.
        default:
        {
          NumMiscDelay += NextDelay.getNumEvents();
          MiscDelayTime += NextDelay.getDelayMilliseconds();
        }
      }
    }
  }

  //Methods
  protected void buildSample() throws IOException
  {
    // Every numeric field is written even when its count or time is zero, and elapsed time is
    // written under two field numbers, 812 and 704.
    defineNumericField(4, BackgroundThread.getCurrentProcessId());
    defineNumericField(703, 1L);
    defineNumericField(812, elapsedTime);
    defineNumericField(704, elapsedTime);
    defineNumericField(732, CPUTime);
    defineNumericField(700, WorkloadType);
    defineNumericField(706, NumServletDelay);
    defineNumericField(707, ServletDelayTime);
    defineNumericField(708, NumEJBMethodDelay);
    defineNumericField(709, EJBMethodDelayTime);
    defineNumericField(710, NumEJBHomeDelay);
    defineNumericField(711, EJBHomeDelayTime);
    defineNumericField(712, NumEJBRemoteDelay);
    defineNumericField(713, EJBRemoteDelayTime);
    defineNumericField(714, NumSQLConnectionDelay);
    defineNumericField(715, SQLConnectionDelayTime);
    defineNumericField(716, NumSQLQueryDelay);
    defineNumericField(717, SQLQueryDelayTime);
    defineNumericField(718, NumSQLUpdateDelay);
    defineNumericField(719, SQLUpdateDelayTime);
    defineNumericField(720, NumJNDIDelay);
    defineNumericField(721, JNDIDelayTime);
    defineNumericField(722, NumJMSDelay);
    defineNumericField(723, JMSDelayTime);
    defineNumericField(724, NumJTADelay);
    defineNumericField(725, JTADelayTime);
    defineNumericField(726, NumSocketDelay);
    defineNumericField(727, SocketDelayTime);
    defineNumericField(728, NumUserDefinedDelay);
    defineNumericField(729, UserDefinedDelayTime);
    defineNumericField(730, NumMiscDelay);
    defineNumericField(731, MiscDelayTime);
    defineNumericField(813, TimeTransactionEnded);
    defineNumericField(734, NumHeapAllocDelay);
    defineNumericField(735, HeapAllocDelayTime);
    defineNumericField(733, NumHeapObjectsAllocated);
    defineNumericField(736, NumCTGDelay);
    defineNumericField(737, CTGDelayTime);
    defineNumericField(738, NumJCADelay);
    defineNumericField(739, JCADelayTime);

    // Names, user and address go through the collector's abbreviation before being written, and
    // each is skipped entirely when null, so the sample simply lacks that field.
    Collector theCollector = Collector.getCollector();

    if (MajorName != null)
    {
      defineStringField(701, theCollector.getAbbreviation(MajorName));
    }

    if (MinorName != null)
    {
      defineStringField(702, theCollector.getAbbreviation(MinorName));
    }

    if (Userid != null)
    {
      defineStringField(810, theCollector.getAbbreviation(Userid));
    }

    if (IpAddr != null)
    {
      defineStringField(811, theCollector.getAbbreviation(IpAddr));
    }

    if (Arguments != null)
    {
      // Arguments are written as they are, without abbreviation.
      defineStringField(814, Arguments);
    }
  }

  /**
   * Orders by elapsed time ascending: 120 against 300 gives -1, 300 against 120 gives 1, and equal
   * times give 0. Any other type of argument yields -1. Since ExceptionTransactionSet keys its
   * TreeMap with these objects, two transactions with the same elapsed time share one entry.
   */
  public int compareTo(Object _Other)
  {
    int iReturn = -1;

    if (_Other instanceof ExceptionTransaction)
    {
      ExceptionTransaction TheOther = (ExceptionTransaction)_Other;
      if (elapsedTime < TheOther.elapsedTime)
      {
        iReturn = -1;
      } else
      {
        if (elapsedTime > TheOther.elapsedTime)
        {
          iReturn = 1;
        } else
        {
          iReturn = 0;
        }
      }
    }

    return iReturn;
  }

  /**
   * Agrees with compareTo: two transactions are equal exactly when their elapsed times match,
   * whatever their names or delays.
   */
  public boolean equals(Object _Other)
  {
    boolean bReturn = false;

    if (_Other instanceof ExceptionTransaction)
    {
      ExceptionTransaction TheOther = (ExceptionTransaction)_Other;
      bReturn = (elapsedTime == TheOther.elapsedTime);
    }

    return bReturn;
  }

  public long getElapsedTime()
  {
    return elapsedTime;
  }

  /**
   * Fixed sample type reported for every exception transaction.
   */
  public int getSampleType()
  {
    return 36;
  }

  public String getMajorName()
  {
    return MajorName;
  }

  public String getMinorName()
  {
    return MinorName;
  }

}
