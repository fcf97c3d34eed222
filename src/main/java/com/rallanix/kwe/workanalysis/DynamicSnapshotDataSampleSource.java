/*
 * Gathers JDBC connection pool statistics from the running servlet engine through reflection,
 * locating the engine and connection manager classes by name at run time, and reports them to a
 * handler. Each pool name from the engine info object yields one JDCBPoolCounterSample built from
 * the connection manager's counters and the pool's identity source; these are handed over in pool
 * order, and the application server overview sample is handed over last unless an earlier handler
 * call throws SampleCollectionInterrupted. Any reflection failure is caught and optionally logged,
 * leaving only the pool samples built before it.
 */
package com.rallanix.kwe.workanalysis;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Define the DynamicSnapshotDataSampleSource class.  This class provides a
 * JDBC pool counter sample for each JDBC pool of the servlet engine, followed
 * by an application server overview sample.
 */
 public class DynamicSnapshotDataSampleSource implements SampleSource
 {
 	/**
 	 * Shared empty argument array passed to every invoke call on a method that takes no
 	 * parameters.
 	 */
 	private static final Object[] DummyParmCallList = new Object[0];


	/**
	 * Return the dynamic snapshot samples
	 *
	 * @param _Handler The CollectedDataHandler that is to process the samples.
	 * @param _IntervalTime The interval time for the samples.
	 * @param _Request the request causing this sample to be requested (or null if not applicable).
	 */
	public void returnSamples(CollectedDataHandler _Handler, int _IntervalTime, Request _Request)
		throws SampleCollectionInterrupted
	{
		// Built up front so it is still sent when the engine classes are absent or reflection
		// fails.
		Sample AppOverviewSamp = new AppserverOverviewSample(_IntervalTime);
		LinkedList JDBCPoolSamples = null;

            Class ServletEngineClass = Collector.getCollector().findClass(
                  "com.ibm.servlet.engine.ServletEngine" );
            Class IBMConnMgrUtilClass = Collector.getCollector().findClass(
                  "com.ibm.servlet.connmgr.IBMConnMgrUtil" );
            // If either class cannot be found, no pool samples are made and only the overview
            // sample reaches the handler.
            if ( ServletEngineClass != null && IBMConnMgrUtilClass != null )
            {
               try
               {
                  // Passing null as the parameter types selects the no-argument method, and invoke
                  // with a null target calls these as static methods.
                  Method getEngineMethod =
                     ( ServletEngineClass.getMethod( "getEngine", null ) );
                  Method getIBMConnMgrMethod =
                     ( IBMConnMgrUtilClass.getMethod( "getIBMConnMgr", null ) );


                  Object ServletEngine = getEngineMethod.invoke( null, DummyParmCallList );

                  Method getInfoMethod =
                     ( ServletEngine.getClass().getMethod( "getInfo", null ) );
                  Object InfoEngine = getInfoMethod.invoke( ServletEngine, DummyParmCallList );
                  // A null info object leaves the sample list null, so again only the overview
                  // sample is sent.
                  if ( InfoEngine != null )
                  {
                     Object ConnMgr = getIBMConnMgrMethod.invoke( null, DummyParmCallList );

                     // Every connection manager counter and the pool info lookup take a single
                     // String argument, the pool name.
                     Class[] ParmListDef = new Class[]
                     {
                        Class.forName( "java.lang.String" ) };
                     Object[] ParmList;
                     Method getJdbcPoolNamesMethod =
                        ( InfoEngine.getClass().getMethod( "getJdbcPoolNames", null ) );
                     Method getOpenCountMethod =
                        ( ConnMgr.getClass().getMethod( "getOpenCount", ParmListDef ) );
                     Method getFreeCountMethod =
                        ( ConnMgr.getClass().getMethod( "getFreeCount", ParmListDef ) );
                     Method getWaitingCountMethod =
                        ( ConnMgr.getClass().getMethod( "getWaitingCount", ParmListDef ) );
                     Method getRefusedCountMethod =
                        ( ConnMgr.getClass().getMethod( "getRefusedCount", ParmListDef ) );
                     Method getIdleCountMethod =
                        ( ConnMgr.getClass().getMethod( "getIdleCount", ParmListDef ) );
                     Method getOrphanCountMethod =
                        ( ConnMgr.getClass().getMethod( "getOrphanCount", ParmListDef ) );
                     Method getRequestCountMethod =
                        ( ConnMgr.getClass().getMethod( "getRequestCount", ParmListDef ) );
                     Method getConnectCountMethod =
                        ( ConnMgr.getClass().getMethod( "getConnectCount", ParmListDef ) );
                     Method getJdbcPoolInfoMethod =
                        ( InfoEngine.getClass().getMethod( "getJdbcPoolInfo", ParmListDef ) );
                     Enumeration JdbcPoolNamesEnum = (Enumeration) getJdbcPoolNamesMethod.invoke(
                           InfoEngine, DummyParmCallList );
                     // The list exists only after every method lookup above has succeeded; an
                     // empty enumeration leaves it empty and sends no pool samples.
                     JDBCPoolSamples = new LinkedList();
                     while ( JdbcPoolNamesEnum.hasMoreElements() )
                     {
                        String PoolName = (String) JdbcPoolNamesEnum.nextElement();
                        ParmList = new Object[]
                        {
                           PoolName };
                        Object jdbcPoolInfo = getJdbcPoolInfoMethod.invoke( InfoEngine, ParmList );
                        // Looked up on each pool info object's own runtime class, once per pool.
                        Method getIdentitySourceMethod =
                           ( jdbcPoolInfo.getClass().getMethod( "getIdentitySource", null ) );
                        String IdentitySource = (String) getIdentitySourceMethod.invoke(
                              jdbcPoolInfo, DummyParmCallList );

                        // The casts fix the expected return types, the first three counters as
                        // Integer and the rest as Long; a different type throws
                        // ClassCastException, which the catch below handles.
                        Integer OpenCount = (Integer) getOpenCountMethod.invoke( ConnMgr, ParmList );
                        Integer FreeCount = (Integer) getFreeCountMethod.invoke( ConnMgr, ParmList );
                        Integer WaitingCount =
                           (Integer) getWaitingCountMethod.invoke( ConnMgr, ParmList );
                        Long RefusedCount = (Long) getRefusedCountMethod.invoke( ConnMgr, ParmList );
                        Long IdleCount = (Long) getIdleCountMethod.invoke( ConnMgr, ParmList );
                        Long OrphanCount = (Long) getOrphanCountMethod.invoke( ConnMgr, ParmList );
                        Long RequestCount = (Long) getRequestCountMethod.invoke( ConnMgr, ParmList );
                        Long ConnectCount = (Long) getConnectCountMethod.invoke( ConnMgr, ParmList );
                        JDCBPoolCounterSample JDBCPoolSamp = new JDCBPoolCounterSample(
                              _IntervalTime, PoolName, OpenCount.intValue(), FreeCount.intValue(),
                              WaitingCount.intValue(), RefusedCount, IdleCount, RequestCount,
                              ConnectCount, IdentitySource );
                        JDBCPoolSamples.add( JDBCPoolSamp );
                     }
                  }
               }
               catch ( Exception _Ex )
               {
                  // An exception partway through the loop keeps the samples already added, and
                  // those are still sent below.
                  if ( Collector.LoggingEnabledExceptions )
                  {
                     Collector
                           .writeToLog( "DynamicSnapshotDataSampleSource.returnSamples unable to get performance data.  "
                                 + "Exception thrown: " + Collector.getStringForObject( _Ex ) );
                  }
               }
            }
		if(JDBCPoolSamples != null && JDBCPoolSamples.size() > 0)
		{
			int i = 1;
			ListIterator SampIter = JDBCPoolSamples.listIterator();
			while(SampIter.hasNext())
			{
				// A SampleCollectionInterrupted from the handler is not caught here, so it stops
				// the remaining pool samples and the overview sample.
				_Handler.handleSamples((JDCBPoolCounterSample)SampIter.next());
			}
		}
		_Handler.handleSamples(AppOverviewSamp);
	}
}
