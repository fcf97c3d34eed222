/*
 * Identifies one kind of workload delay by a numeric reason code plus two names, so it can serve
 * as a value key. The reason is one of the DELAY_ constants from 1 to 64, and toString turns it
 * into text through DelayText. The set method stores all three values, replaces null names with
 * empty strings and caches the hash, so equals and hashCode depend only on those three fields.
 * Subclasses built with the protected no-argument constructor must call set before the key is
 * compared, hashed or printed.
 */
package com.rallanix.kwe.workanalysis;

public abstract class WorkloadDelayKey
{
  /**
   * Entry i-1 holds the text for reason code i, so this order must match the DELAY_ numbering; for
   * example DELAY_SQL_QUERY is 14 and reads DelayText[13], "SQL Query".
   */
  private static final String DelayText[] =
  {
    "Method Call", "EJB Activate", "EJB Passivate", "EJB Load",
    "EJB Store", "EJB Remove", "EJB Create", "EJB Method",
    "EJB Home Create", "EJB Home Find", "EJB Home Remove", "EJB Remote Method",
    "Servlet", "SQL Query", "SQL Update", "SQL Statement Prepare",
    "SQL Get Connection from Datasource", "SQL Get Connection from Pool", "SQL Connection Pool Data Source GetPooledConnection", "JNDI Initial Context",
    "JMS Connect", "JMS Start Connection", "JMS Create Session", "JMS Create Browser",
    "JMS Create Receiver", "JMS Create Sender", "JMS Browse Message", "JMS Receive Message",
    "JMS Send Message", "JMS Close", "Socket read", "Socket write",
    "Transaction commit", "Transaction register sync", "Transaction rollback", "Transaction manager begin",
    "Transaction manager commit", "Transaction manager resume", "Transaction manager rollback", "User Transaction begin",
    "User Transaction commit", "User Transaction rollback", "Unknown", "Connection Manager",
    "User Workload", "CTG Open", "CTG Flow", "Heap Allocation",
    "User Delay", "JCA CCI Get connection", "JCA CCI Close connection", "JCA CCI Execute interaction",
    "JCA CCI Begin local transaction", "JCA CCI Commit local transaction", "JCA CCI Rollback local transaction", "JCA SPI Get XA resource",
    "JCA SPI Create managed connection", "JCA SPI Cleanup managed connection", "JCA SPI Destroy managed connection", "JCA SPI Begin local transaction",
    "JCA SPI Commit local transaction", "JCA SPI Rollback local transaction", "JCA CCI Get local transaction", "JCA SPI Get local transaction"
  };


  // These are the valid reasons for a workload (delay) event...
  public static final int DELAY_METHOD_CALL = 1;
  public static final int DELAY_EJBACTIVATE = 2;
  public static final int DELAY_EJBPASSIVATE = 3;
  public static final int DELAY_EJBLOAD = 4;
  public static final int DELAY_EJBSTORE = 5;
  public static final int DELAY_EJBREMOVE = 6;
  public static final int DELAY_EJBCREATE = 7;
  public static final int DELAY_EJBMETHOD = 8;
  public static final int DELAY_EJBHOME_CREATE = 9;
  public static final int DELAY_EJBHOME_FIND = 10;
  public static final int DELAY_EJBHOME_REMOVE = 11;
  public static final int DELAY_EJBREMOTE_METHOD = 12;
  public static final int DELAY_SERVLET_METHOD = 13;
  public static final int DELAY_SQL_QUERY = 14;
  public static final int DELAY_SQL_UPDATE = 15;
  public static final int DELAY_SQLCONN_PREPARE = 16;
  public static final int DELAY_SQLDATASOURCE_GETCONN = 17;
  public static final int DELAY_SQLPOOL_GETCONN = 18;
  public static final int DELAY_SQLCONNECTIONPOOLDATASOURCE_GETPOOL = 19;
  public static final int DELAY_JNDI_INITIALCONTEXT = 20;
  public static final int DELAY_JMS_CONNECT = 21;
  public static final int DELAY_JMS_START = 22;
  public static final int DELAY_JMS_CREATESESSION = 23;
  public static final int DELAY_JMS_CREATEBROWSER = 24;
  public static final int DELAY_JMS_CREATERECEIVER = 25;
  public static final int DELAY_JMS_CREATESENDER = 26;
  public static final int DELAY_JMS_BROWSEMESSAGE = 27;
  public static final int DELAY_JMS_RECEIVEMESSAGE = 28;
  public static final int DELAY_JMS_SENDMESSAGE = 29;
  public static final int DELAY_JMS_CLOSE = 30;
  public static final int DELAY_SOCKET_READ = 31;
  public static final int DELAY_SOCKET_WRITE = 32;
  public static final int DELAY_JTA_TRAN_COMMIT = 33;
  public static final int DELAY_JTA_TRAN_REGISTERSYNC = 34;
  public static final int DELAY_JTA_TRAN_ROLLBACK = 35;
  public static final int DELAY_JTA_TRANMGR_BEGIN = 36;
  public static final int DELAY_JTA_TRANMGR_COMMIT = 37;
  public static final int DELAY_JTA_TRANMGR_RESUME = 38;
  public static final int DELAY_JTA_TRANMGR_ROLLBACK = 39;
  public static final int DELAY_JTA_USERTRAN_BEGIN = 40;
  public static final int DELAY_JTA_USERTRAN_COMMIT = 41;
  public static final int DELAY_JTA_USERTRAN_ROLLBACK = 42;
  public static final int DELAY_UNKNOWN = 43;
  public static final int DELAY_CONNMGR = 44;
  public static final int DELAY_USERWORKLOAD = 45;
  public static final int DELAY_CTG_OPEN = 46;
  public static final int DELAY_CTG_FLOW = 47;
  public static final int DELAY_HEAP_ALLOCATION = 48;
  public static final int DELAY_USERDELAY = 49;
  public static final int DELAY_JCA_CCI_CONNECT = 50;
  public static final int DELAY_JCA_CCI_CLOSE = 51;
  public static final int DELAY_JCA_CCI_EXECUTE = 52;
  public static final int DELAY_JCA_CCI_LOCALTRANSBEGIN = 53;
  public static final int DELAY_JCA_CCI_LOCALTRANSCOMMIT = 54;
  public static final int DELAY_JCA_CCI_LOCALTRANSROLLBACK = 55;
  public static final int DELAY_JCA_SPI_GETXARESOURCE = 56;
  public static final int DELAY_JCA_SPI_MANAGEDCONNECT = 57;
  public static final int DELAY_JCA_SPI_MANAGEDCLEANUP = 58;
  public static final int DELAY_JCA_SPI_MANAGEDDESTROY = 59;
  public static final int DELAY_JCA_SPI_LOCALTRANSBEGIN = 60;
  public static final int DELAY_JCA_SPI_LOCALTRANSCOMMIT = 61;
  public static final int DELAY_JCA_SPI_LOCALTRANSROLLBACK = 62;
  public static final int DELAY_JCA_CCI_GETLOCALTRANS = 63;
  /**
   * This is the highest code, and DelayText has exactly 64 entries, so a new code needs its text
   * appended at the matching position. Any switch that groups codes, such as
   * WorkloadSummarySample.apply, also needs a case for it, or its counts go to the misc totals.
   */
  public static final int DELAY_JCA_SPI_GETLOCALTRANS = 64;

  private int DelayReason;
  /**
   * Computed only in set, which is also the only place the three key fields change, so the cached
   * value stays in step with equals.
   */
  private int HashCode;
  /**
   * Never null once set has run; a missing name is stored as an empty string, so passing null and
   * passing "" give equal keys.
   */
  private String DelayReasonName1;
  private String DelayReasonName2;

  /**
   * Return a hash code for this object.
   */
  public final int hashCode()
  {
    return HashCode;
  }


  /**
   * Object equality.
   * Is this object the same as (i.e. equal to) the object provided.
   */
  public final boolean equals(Object _obj)
  {
    boolean bReturn = false;

    if (_obj == null)
      return false;

    // The cast accepts any subclass, so keys of different concrete classes with the same code and
    // names compare equal. A non-key object makes the cast throw, and the result stays false.
    try
    {
      WorkloadDelayKey Other = (WorkloadDelayKey) _obj;
      // The names are compared with equals directly because set guarantees they are non-null.
      bReturn = (DelayReason == Other.DelayReason && DelayReasonName1.equals(Other.DelayReasonName1) && DelayReasonName2.equals(Other.DelayReasonName2));
    }
    catch (ClassCastException _Ex) {}

    return bReturn;
  }

  public String toString()
  {
    // The reason must be 1 to 64, or the array index throws. For example, reason 13 with names "A"
    // and null prints "Servlet - A " with a trailing space, since the null name was stored as
    // empty.
    return DelayText[DelayReason - 1] + " - " + DelayReasonName1 + " " + DelayReasonName2;
  }


  /**
   * Delegates to set, so null handling and the cached hash work the same way here as when a
   * subclass calls set later.
   */
  public WorkloadDelayKey(int _DelayReason, String _DelayReasonName1, String _DelayReasonName2)
  {
    set(_DelayReason, _DelayReasonName1, _DelayReasonName2);
  }


  /**
   * @return The reason for this Workload.
   */
  public final int getDelayReason()
  {
    return this.DelayReason;
  }

  /**
   * @return The name of what caused this workload.
   */
  public final String getDelayReasonName1()
  {
    return this.DelayReasonName1;
  }

  /**
   * @return Any additional name information about what caused this workload.
   */
  public final String getDelayReasonName2()
  {
    return this.DelayReasonName2;
  }



  protected void set(int _DelayReason, String _DelayReasonName1, String _DelayReasonName2)
  {
    // The code is stored without a range check; values outside 1 to 64 are accepted here but make
    // toString throw.
    DelayReason = _DelayReason;
    if (_DelayReasonName1 != null)
      DelayReasonName1 = _DelayReasonName1;
    else
      DelayReasonName1 = "";
    if (_DelayReasonName2 != null)
      DelayReasonName2 = _DelayReasonName2;
    else
      DelayReasonName2 = "";

    // XOR of the two name hashes and the code. Swapping name1 and name2 gives the same hash, but
    // equals still tells the two keys apart.
    HashCode = DelayReasonName1.hashCode() ^ DelayReasonName2.hashCode() ^ DelayReason;
  }

  /**
   * The names stay null here, so equals would throw a NullPointerException until set has been
   * called.
   */
  protected WorkloadDelayKey()
  {
  }
}
