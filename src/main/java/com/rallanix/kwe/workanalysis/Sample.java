package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 *  Root class for all types of samples.
 *  All other sample types must be derived from this.
 */
public abstract class Sample extends TransportableData implements DataKeys {


    // DATA Values:  Constants for all types of data ...

    /** Summary workload data type */
    public static final int SAMPLETYPE_WORKLOAD_SUMMARY=31;

    /** Detailed workload data type */
    public static final int SAMPLETYPE_WORKLOAD_DETAIL=32;

    /** HTTP Session data type */
    public final static int SAMPLETYPE_HTTP_SESSION=33;

    /** Global JDBC data type  */
    public final static int SAMPLETYPE_DATASOURCE=34;

    /** Global MQSeries data type */
    public final static int SAMPLETYPE_MQSERIES=35;

    /** Workload Exception data type */
    public final static int SAMPLETYPE_WORKLOAD_EXCEPTION=36;

    /** App Server Overview data type  */
    public final static int SAMPLETYPE_APPSERVER_OVERVIEW=39;

    /** App Server configuration data */
    public final static int SAMPLETYPE_APPSERVER_CONFIG=40;

    /** Java VM Properties data */
    public final static int SAMPLETYPE_JVM_PROPERTIES=41;

    /**  App Server version info*/
    public final static int SAMPLETYPE_APPSERVER_VERSION_INFO=42;


    /** JDBC Pool configuration data */
    public final static int SAMPLETYPE_JDBC_POOL_CONFIG=43;

    /** JDBC Pool counters data */
    public final static int SAMPLETYPE_JDBC_POOL_COUNTERS=44;


    /** WebServlet Context configuration data */
    public final static int SAMPLETYPE_WEBAPP_CONFIG=45;

    /** Servlet configuration data */
    public final static int SAMPLETYPE_SERVLET_CONFIG=46;

    /** HTTP Session Manager configuration data */
    public final static int SAMPLETYPE_HTTP_SESSMGR_CONFIG=47;


    // ===========  DIAGNOSTICS-specific sample types ================================

    /** WebSphere Runtime Info about Web Contained data */
    public final static int SAMPLETYPE_WEB_CONTAINER=48;

    /** WebSphere Runtime Info about Web Application data */
    public final static int SAMPLETYPE_WEB_APPLICATION=49;

    /** WebSphere Runtime Info about Web Servlet data */
    public final static int SAMPLETYPE_WEB_SERVLET=50;

    public final static int SAMPLETYPE_GC_SUMMARY=14;
    public final static int SAMPLETYPE_GC_AF_DETAIL=53;
    public final static int SAMPLETYPE_GC_CYCLE_DETAIL=54;

    public final static int SAMPLETYPE_WAS_ENVVAR=55 ;

    public final static int SAMPLETYPE_CLASS_HEAP_SUMMARY=56 ;
    public final static int SAMPLETYPE_WORKLOAD_CLASS_HEAP_DATA=57 ;
    public final static int SAMPLETYPE_CLASS_HEAP_DETAIL=58 ;
    public final static int SAMPLETYPE_STRING_ABBREVIATION=59 ;

    /** Application trace samples */
    public final static int SAMPLETYPE_APPTRACE=60;

    public final static int SAMPLETYPE_HEAP_OBJECT_REFERENCE=61 ;

    /**  A message (usually from the Agent) to be sent <br> */
    public final static int SAMPLETYPE_MESSAGE=62;

    /**  Activity allocation reported by a method  */
    public final static int SAMPLETYPE_WORKLOAD_HEAP_ALLOC_BY_METHOD=63;

    public final static int SAMPLETYPE_INFLIGHT_WORKLOAD_SUMMARY=64;

    public final static int SAMPLETYPE_INFLIGHT_WORKLOAD_DETAIL=65;

    /** Sample type for CTG summary data */
    public final static int SAMPLETYPE_CTG_SUMMARY=66;

    /** Sample type for application instrumentation status */
    public final static int SAMPLETYPE_INSTRUMENTATION_STATUS=67;

    /** Dummy Sample type to mark the end of each API call */
    public final static int SAMPLETYPE_ENDOFSAMPLES=998;

    /** Returns the identifier for the type of data this sample represents.
     *  Will always be 2 (sample data).
     */
    public final short getDataType() { return 2; }

    /** Returns the identifier for the specific type of sample this is */
    public abstract int getSampleType();

    /** The interval to which this sample applies.  0 indicates no interval is applicable. */
    protected int IntervalTime;

    /** Constructor requiring the interval time */
    public Sample(int _IntervalTime) {
        IntervalTime = _IntervalTime;
    }

    /**  Set the Interval time. */
    protected void setIntervalTime(int _IntervalTime) {
        IntervalTime = _IntervalTime;
    }

    /** Writes the SampleType first, then calls
     *  {@link TransportableData#defineNumericField} to define the Interval time (= 21)
     *  if it is greater than zero.
     *  It will then call {@link Sample#buildSample} for further setup.
     */
    protected final void buildData() throws IOException {
        stringInt(getSampleType());
        if (IntervalTime > 0) defineNumericField(21,IntervalTime);
        buildSample();
    }
    /** This must be overridden to put the required values into the data
     *  by calling {@link TransportableData#defineNumericField}
     *  and {@link TransportableData#defineStringField}.
     */
    protected abstract void buildSample() throws IOException;


    protected static TransportableData build(EncodedDataInputStream _InputStream) throws IOException {
        TransportableData toReturn = null;
        int SampleType = _InputStream.readInt();

        switch (SampleType) {
         case SAMPLETYPE_APPTRACE:
             toReturn = AppTraceEntry.AppTraceSample.build(_InputStream);
             break;
        }

        return toReturn;
    }
}
