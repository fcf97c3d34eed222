/*
 * Type-2 request decoded from an EncodedDataInputStream by build. Its getters read the poll type
 * from field 1, a thread id from field 2, an object key from field 1005 and a class name from
 * field 10. The KWEPollRequest constants are single-bit flags plus unions of them, and getType
 * returns field 1 as a long, the same width as these masks.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * This class contains all the data for a Poll Request
 *
 */
public class PollRequest extends Request implements DataKeys {
  /**
   * The flags take bits 0 through 25 in order, one bit each, so Servlet is bit 8 and Messages is
   * bit 25. A flag added at bit 26 would fall outside KWEPollRequest_All.
   */
  public final static long KWEPollRequest_AppServer   =   0x00000001L;
  public final static long KWEPollRequest_Container   =   0x00000002L;
  public final static long KWEPollRequest_Transaction =   0x00000004L;
  public final static long KWEPollRequest_ObjectPool  =   0x00000008L;
  public final static long KWEPollRequest_EJB         =   0x00000010L;
  public final static long KWEPollRequest_EJBMethod   =   0x00000020L;
  public final static long KWEPollRequest_DBConnection =  0x00000040L;
  public final static long KWEPollRequest_Application =   0x00000080L;
  public final static long KWEPollRequest_Servlet     =   0x00000100L;
  public final static long KWEPollRequest_Thread      =   0x00000200L;
  public final static long KWEPollRequest_Method      =   0x00000400L;
  public final static long KWEPollRequest_Contention  =   0x00000800L;
  public final static long KWEPollRequest_Heap        =   0x00001000L;
  public final static long KWEPollRequest_GC          =   0x00002000L;
  public final static long KWEPollRequest_LogEvent    =   0x00004000L;
  public final static long KWEPollRequest_Heap_Alloc  =   0x00008000L;
  public final static long KWEPollRequest_Ping_AppSrv =   0x00010000L;
  public final static long KWEPollRequest_Set_IL      =   0x00020000L;
  public final static long KWEPollRequest_ProfErr     =   0x00040000L;
  public final static long KWEPollRequest_ProfRscUtil =   0x00080000L;
  public final static long KWEPollRequest_Workload    =   0x00100000L;
  public final static long KWEPollRequest_Conf_Setup  =   0x00200000L;
  public final static long KWEPollRequest_HeapSummary =   0x00400000L;
  public final static long KWEPollRequest_HeapDetail  =   0x00800000L;
  public final static long KWEPollRequest_HeapRefDetail = 0x01000000L;
  /**
   * Union of HeapSummary, HeapDetail and HeapRefDetail: 0x400000 + 0x800000 + 0x1000000 =
   * 0x1C00000.
   */
  public final static long KWEPollRequest_HeapRelated  =  0x01C00000L;
  public final static long KWEPollRequest_Messages=       0x02000000L;
  /**
   * Sets bits 0 to 25, which covers every single-bit flag above.
   */
  public final static long KWEPollRequest_All=            0x03FFFFFFL;
  /**
   * Evaluates to 0xC3E00: bits 9 through 13, from Thread to GC, plus bits 18 and 19 for ProfErr
   * and ProfRscUtil.
   */
  public final static long KWEPollRequest_Profiler_Data = (KWEPollRequest_Thread|
                                                           KWEPollRequest_Method|
                                                           KWEPollRequest_Contention|
                                                           KWEPollRequest_Heap|
                                                           KWEPollRequest_GC|
                                                           KWEPollRequest_ProfErr|
                                                           KWEPollRequest_ProfRscUtil);

  public long getType() {
    return(getNumericValue(1));
  }

  public int getThreadId() {
    return((int)getNumericValue(2));
  }

  public int getRequestType() {
    return(2);
  }

  public static TransportableData build(EncodedDataInputStream _InputStream) throws IOException {
    PollRequest Data = new PollRequest();
    Data.buildData(_InputStream);
    return(Data);
  }

  public long getObjectKey() {
    return(getNumericValue(1005));
  }

  public String getClassName() {
    return(getStringValue(10));
  }

}
