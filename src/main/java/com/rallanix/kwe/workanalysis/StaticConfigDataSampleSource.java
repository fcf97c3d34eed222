/*
 * Gathers static configuration of the hosting application server and passes it to a
 * CollectedDataHandler, with each group of samples sent at most once per session. The groups are
 * server configuration, detailed version data, JVM system properties, environment variables, JDBC
 * pool settings, and web application and servlet settings. Most values come through reflection on
 * server classes located with Collector.findClass, so the collector needs no compile-time link to
 * them. obtainSamples runs from the constructor and again at the start of every returnSamples, so
 * any group still null gets another try. A group stops being requested only when its getter throws
 * ExceptionGettingSample and sets its couldntGet flag; newSessionHasStarted clears the sent flags
 * so cached samples are sent again without being collected again.
 */
package com.rallanix.kwe.workanalysis;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;

public class StaticConfigDataSampleSource  implements SampleSource {

	/**
	 * Empty argument array shared by every reflective call to a no-argument method; it has no
	 * elements, so sharing it across calls and threads carries no state.
	 */
	private final static Object[] DummyParmCallList = new Object[0];

	/**
	 * Checked signal from a getter that its group can never be obtained; obtainSamples catches it
	 * and sets that group's couldntGet flag, and the cause is kept for getImbeddedException.
	 */
	public  static class ExceptionGettingSample extends Exception {
		private Throwable ImbeddedException;
		private ExceptionGettingSample() {
		}
		private ExceptionGettingSample(Throwable _ImbeddedException) {
			ImbeddedException = _ImbeddedException;
		}
		public Throwable getImbeddedException() {
			return ImbeddedException;
		}
	}


	/**
	 * Cached sample groups; null means not obtained yet or the last attempt returned null, and in
	 * both cases obtainSamples calls the getter again on its next run.
	 */
	private AppServerConfigSample TheAppServerConfigSample = null;
	private AppServerDetailVersionInfoSample TheAppServerDetailVersionInfoSample = null;
	private AppServerJVMPropsSample[] TheAppServerJVMPropsSamples = null;
	private AppServerWASEnvVarSample[] TheAppServerWASEnvVarsSamples = null;
	private JDBCPoolConfigSample[] TheJDBCPoolConfigSamples = null;
	private Sample[] TheWebAppConfigSamples = null;
	/**
	 * True once a group has been handed to the handler in the current session; set only after
	 * every element of the group was passed without an exception.
	 */
	private boolean sentTheAppServerConfigSample = false;
	private boolean sentTheAppServerDetailVersionInfoSample = false;
	private boolean sentTheAppServerJVMPropsSamples = false;
	private boolean sentTheAppServerWASEnvVarsSamples = false;
	private boolean sentTheJDBCPoolConfigSamples = false;
	private boolean sentTheWebAppConfigSamples = false;
	/**
	 * Set only when the matching getter throws ExceptionGettingSample; once true the getter is
	 * never called again for this object, even across sessions. The JVM properties group has no
	 * such flag because its getter declares no checked exception.
	 */
	private boolean couldntGetAppServerConfigSample = false;
	private boolean couldntGetAppServerDetailVersionInfoSample = false;
	private boolean couldntGetJDBCPoolConfigSamples = false;
	private boolean couldntGetAppServerWASEnvVarsSample = false;
	private boolean couldntGetWebAppConfigSamples = false;

	/**
	 * Collects at construction so that the first returnSamples normally only has to send cached
	 * data.
	 */
	protected StaticConfigDataSampleSource() {
		obtainSamples();
	}

	/**
	 * Each group is tried in its own try block, so a failure in one group does not stop the later
	 * ones. A getter that returns null, for example when a required server class was not found,
	 * leaves the field null and is retried on the next call; only a thrown ExceptionGettingSample
	 * stops retries.
	 */
	private final void obtainSamples() {
		if (TheAppServerConfigSample == null && couldntGetAppServerConfigSample == false) {
			try {
				TheAppServerConfigSample = getAppServerConfigSample();
			} catch (ExceptionGettingSample _Ex) {
				couldntGetAppServerConfigSample = true;
			}
		}
		if(TheAppServerDetailVersionInfoSample == null && couldntGetAppServerDetailVersionInfoSample == false) {
			try {
				TheAppServerDetailVersionInfoSample = getAppServerDetailVersionInfoSample();
			} catch (ExceptionGettingSample _Ex) {
				couldntGetAppServerDetailVersionInfoSample = true;
			}
		}
		// Retried whenever null, because getAppServerJVMPropsSamples turns every exception into a
		// null result instead of throwing.
		if (TheAppServerJVMPropsSamples == null) {
			TheAppServerJVMPropsSamples = getAppServerJVMPropsSamples();
		}
		if(TheAppServerWASEnvVarsSamples == null && couldntGetAppServerWASEnvVarsSample == false) {
			try {
				TheAppServerWASEnvVarsSamples = getAppServerWASEnvVarsSamples();
			} catch (ExceptionGettingSample _Ex) {
				couldntGetAppServerWASEnvVarsSample = true;
			}
		}
		if(TheJDBCPoolConfigSamples == null && couldntGetJDBCPoolConfigSamples == false) {
			try {
				TheJDBCPoolConfigSamples = getJDBCPoolConfigSamples();
			} catch (ExceptionGettingSample _Ex) {
				couldntGetJDBCPoolConfigSamples = true;
			}
		}
		if(TheWebAppConfigSamples == null && couldntGetWebAppConfigSamples == false) {
			try {
				TheWebAppConfigSamples = getWebAppConfigSamples();
			} catch (ExceptionGettingSample _Ex) {
				couldntGetWebAppConfigSamples = true;
			}
		}

	}

	/**
	 *<p>Returns the collected samples to the handler.  Each group of samples is sent
	 *only once per session.
	 *
	 *@param _Handler:  the object that receives the samples
	 *@param _IntervalTime: the time between collections.  
	 *@param _Request: processing interval information
	 */
	public void returnSamples(CollectedDataHandler _Handler, int _IntervalTime, Request _Request) throws SampleCollectionInterrupted {
		// Collecting again first lets a group that was missing at construction still be sent later
		// in the same session.
		obtainSamples();
		// A group goes out only if it is present and not yet sent. If handleSamples throws
		// SampleCollectionInterrupted, the sent flag stays false and the group is offered again on
		// the next call.
		if(sentTheAppServerConfigSample == false && TheAppServerConfigSample != null) {
			_Handler.handleSamples(TheAppServerConfigSample);
			sentTheAppServerConfigSample = true;
		}
		if(sentTheAppServerDetailVersionInfoSample == false && TheAppServerDetailVersionInfoSample != null) {
			_Handler.handleSamples(TheAppServerDetailVersionInfoSample);
			sentTheAppServerDetailVersionInfoSample = true;
		}
		if(sentTheAppServerJVMPropsSamples == false && TheAppServerJVMPropsSamples != null) {
			// Each element is handed over separately; for array groups an interruption part way
			// through means the whole group, including elements already passed, is sent again next
			// time. A zero-length array is marked sent with no handler call.
			for (int i=0; i < TheAppServerJVMPropsSamples.length; i++) {
				_Handler.handleSamples(TheAppServerJVMPropsSamples[i]);
			}
			sentTheAppServerJVMPropsSamples  = true;
		}
		if(sentTheAppServerWASEnvVarsSamples == false && TheAppServerWASEnvVarsSamples != null) {
			for (int i=0; i < TheAppServerWASEnvVarsSamples.length; i++) {
				_Handler.handleSamples(TheAppServerWASEnvVarsSamples[i]);
			}
			sentTheAppServerWASEnvVarsSamples  = true;
		}
		if(sentTheJDBCPoolConfigSamples == false && TheJDBCPoolConfigSamples != null) {
			for (int i=0; i < TheJDBCPoolConfigSamples.length; i++) {
				_Handler.handleSamples(TheJDBCPoolConfigSamples[i]);
			}
			sentTheJDBCPoolConfigSamples  = true;
		}
		if(sentTheWebAppConfigSamples == false && TheWebAppConfigSamples != null) {
			for (int i=0; i < TheWebAppConfigSamples.length; i++) {
				_Handler.handleSamples(TheWebAppConfigSamples[i]);
			}
			sentTheWebAppConfigSamples  = true;
		}

	}
	/**
	 * Clears only the sent flags: the cached samples and the couldntGet flags stay, so the next
	 * returnSamples re-sends what was already collected and still skips groups that failed for
	 * good.
	 */
	protected void newSessionHasStarted() {
		sentTheAppServerWASEnvVarsSamples = false;
		sentTheWebAppConfigSamples = false;
		sentTheJDBCPoolConfigSamples = false;
		sentTheAppServerJVMPropsSamples = false;
		sentTheAppServerDetailVersionInfoSample = false;
		sentTheAppServerConfigSample = false;
	}

	/**
	 * Walks servlet hosts, then web groups within each host, then the web application of each
	 * group and its servlets, building one WebAppConfigSample per web group followed by one
	 * ConfiguredServletSample per servlet, so the result is typed Sample[]. Returns null when any
	 * of the three classes is missing (the WASSystem class is only checked for presence), when an
	 * invoked method throws, or on any other exception; only a missing method throws
	 * ExceptionGettingSample and disables the group.
	 */
	private static Sample[] getWebAppConfigSamples() throws ExceptionGettingSample {
		Sample[] Samples = null;
		Class ServletEngineClass = Collector.getCollector().findClass("com.ibm.servlet.engine.ServletEngine");
		Class WASSystemClass = Collector.getCollector().findClass("com.ibm.servlet.util.WASSystem");
		Class SessionContextRegistryClass = Collector.getCollector().findClass("com.ibm.servlet.personalization.sessiontracking.SessionContextRegistry");
		if(ServletEngineClass != null && WASSystemClass != null && SessionContextRegistryClass != null) {
			LinkedList CollectionOfSamples = new LinkedList();
			try {
				// getEngine is static, so it is invoked with a null target; a null parameter-type
				// array in getMethod is treated as no parameters.
				Method getEngineMethod = ServletEngineClass.getMethod("getEngine",null);
				Object servletEngine = getEngineMethod.invoke(null,DummyParmCallList);
				Method getInfoMethod = servletEngine.getClass().getMethod("getInfo",null);
				// Passing null as the argument array is accepted for a method with no parameters,
				// the same as the empty DummyParmCallList.
				Object servletengineinfo = getInfoMethod.invoke(servletEngine,null);
				Method getServletHostNamesMethod = servletengineinfo.getClass().getMethod("getServletHostNames",null);
				// The lookup needs the exact parameter type, a single String, to match the
				// host-name overload.
				Method getServletHostInfoMethod = servletengineinfo.getClass().getMethod("getServletHostInfo",new Class[] {Class.forName("java.lang.String")} );
				Enumeration WebAppEnum = (Enumeration) getServletHostNamesMethod.invoke(servletengineinfo,DummyParmCallList);
				while (WebAppEnum.hasMoreElements())
				{
					String HostName = (String)WebAppEnum.nextElement();
          				// Each host name from the enumeration is fed back to getServletHostInfo to
          				// reach that host's web groups.
          				Object InfoHost = getServletHostInfoMethod.invoke(servletengineinfo,new Object[] {HostName});
					Method getWebGroupNamesMethod = InfoHost.getClass().getMethod("getWebGroupNames",null);
					Method getWebGroupInfoMethod = InfoHost.getClass().getMethod("getWebGroupInfo",new Class[] {Class.forName("java.lang.String")} );
					Enumeration EnumWebGroup = (Enumeration) getWebGroupNamesMethod.invoke(InfoHost, DummyParmCallList);
					while (EnumWebGroup.hasMoreElements())
					{
						String WebGroupName = (String)EnumWebGroup.nextElement();
          					Object InfoWebGroup = getWebGroupInfoMethod.invoke(InfoHost,new Object[] {WebGroupName});
						// Methods are resolved against the runtime class of each returned object
						// on every pass, so the walk does not depend on one fixed implementation
						// class.
						Method getWebAppInfoMethod = InfoWebGroup.getClass().getMethod("getWebAppInfo",null);
						Object InfoWebApp = getWebAppInfoMethod.invoke(InfoWebGroup, DummyParmCallList);

						Method getDescriptionMethod = InfoWebApp.getClass().getMethod("getDescription",null);
						Method getRootURIMethod = InfoWebGroup.getClass().getMethod("getRootURI",null);
						Method getDocumentRootMethod = InfoWebGroup.getClass().getMethod("getDocumentRoot",null);
						Method getClasspathMethod = InfoWebGroup.getClass().getMethod("getClasspath",null);
						Method isAutoReloadMethod = InfoWebGroup.getClass().getMethod("isAutoReload",null);
						Method getAutoReloadPollingIntervalMethod = InfoWebGroup.getClass().getMethod("getAutoReloadPollingInterval",null);
						Method getDefaultErrorPageMethod = InfoWebApp.getClass().getMethod("getDefaultErrorPage", null);

						String  Description = (String)getDescriptionMethod.invoke(InfoWebApp, DummyParmCallList);
						String RootURI = (String)getRootURIMethod.invoke(InfoWebGroup, DummyParmCallList);
						String DocumentRoot = (String)getDocumentRootMethod.invoke(InfoWebGroup, DummyParmCallList);
						String Classpath =  (String)getClasspathMethod.invoke(InfoWebGroup, DummyParmCallList);
						String DefaultErrorPage =  (String)getDefaultErrorPageMethod.invoke(InfoWebApp, DummyParmCallList);

						// The Boolean is turned into 1 or 0 for the sample; a null result would
						// throw on booleanValue and drop the whole group to null through the
						// generic catch.
						Boolean isAutoReloadBool = (Boolean)isAutoReloadMethod.invoke(InfoWebGroup, DummyParmCallList);
						int isAutoReloadInt =   1;
						if(isAutoReloadBool.booleanValue() == false) isAutoReloadInt = 0;
						// Unboxed with intValue when the sample is built, so a null interval
						// likewise ends the walk and discards everything gathered so far.
						Integer AutoReloadPollingInterval =  (Integer)getAutoReloadPollingIntervalMethod.invoke(InfoWebGroup, DummyParmCallList);
              					WebAppConfigSample WebAppSamp = new WebAppConfigSample(
							HostName,
							WebGroupName,
							Description,
							RootURI,
							DocumentRoot,
							Classpath,
							isAutoReloadInt,
							AutoReloadPollingInterval.intValue(),
							DefaultErrorPage );
						// Added before the servlet loop, so in the final array each web group's
						// sample comes directly before its servlets' samples.
						CollectionOfSamples.add(WebAppSamp);

              					Method getServletNamesMethod = InfoWebApp.getClass().getMethod("getServletNames",null);
						Method getServletInfoByNameMethod = InfoWebApp.getClass().getMethod("getServletInfoByName",new Class[] {Class.forName("java.lang.String")} );
              					Enumeration ServletNamesEnum = (Enumeration) getServletNamesMethod.invoke(InfoWebApp, DummyParmCallList);
						while (ServletNamesEnum.hasMoreElements())
						{
							String ServletName = (String) ServletNamesEnum.nextElement();
							Object InfoServlet = getServletInfoByNameMethod.invoke(InfoWebApp,new Object[] {ServletName});
							Method getServletDescriptionMethod = InfoServlet.getClass().getMethod("getDescription",null);
							Method getResourceMethod = InfoServlet.getClass().getMethod("getResource",null);
							Method getInitParameterNamesMethod = InfoServlet.getClass().getMethod("getInitParameterNames",null);
							Method isAutostartMethod = InfoServlet.getClass().getMethod("isAutostart",null);
							Method getServletPathsMethod = InfoServlet.getClass().getMethod("getServletPaths",null);

							String ServletDescription = (String)  getServletDescriptionMethod.invoke(InfoServlet, DummyParmCallList);
							String  Resource = (String) getResourceMethod.invoke(InfoServlet, DummyParmCallList);
							Boolean IsAutostartBool = (Boolean) isAutostartMethod.invoke(InfoServlet, DummyParmCallList);
							int isAutostartInt =   1;
							if(IsAutostartBool.booleanValue() == false) isAutostartInt = 0;
							Enumeration enumInitArg = (Enumeration) getInitParameterNamesMethod.invoke(InfoServlet, DummyParmCallList);
							Enumeration enumPath =  (Enumeration) getServletPathsMethod.invoke(InfoServlet, DummyParmCallList);
							// Init parameter names and servlet paths are each wrapped in brackets
							// and joined, for example names a and b give "[a][b]"; an empty
							// enumeration gives an empty string.
							StringBuffer InitArgs = new StringBuffer();
							StringBuffer Path = new StringBuffer();

							while(enumInitArg.hasMoreElements() ) InitArgs.append("[").append(enumInitArg.nextElement()).append("]");
							while(enumPath.hasMoreElements() ) Path.append("[").append(enumPath.nextElement()).append("]");
							ConfiguredServletSample ServletSamp = new ConfiguredServletSample(
								HostName,
								WebGroupName,
								ServletName,
								ServletDescription,
								Resource,
								InitArgs.toString(),
								isAutostartInt,
								Path.toString() );
							CollectionOfSamples.add(ServletSamp);
						}
					}
				}
				// The list is copied into an array in insertion order; with no hosts at all the
				// result is a zero-length array rather than null, so the group counts as sent with
				// nothing handed over.
				Samples = new Sample[ CollectionOfSamples.size() ];
				ListIterator Iter = CollectionOfSamples.listIterator(0);
				int  i = 0;
				while(Iter.hasNext() ) Samples[i++] = (Sample) Iter.next();
			} catch (InvocationTargetException _Ex) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getWebAppConfigSamples unable to get static configuration data.  Exception thrown: "
							+ Collector.getStringForObject(_Ex.getTargetException()));
					_Ex.getTargetException().printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				// A failure inside an invoked server method returns null, so the whole group is
				// retried on the next obtainSamples.
				Samples = null;
			} catch (NoSuchMethodException _NSMEx) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getAppServerDetailVersionInfoSample unable to get static configuration data.  Exception thrown: "
						+ Collector.getStringForObject(_NSMEx));
					_NSMEx.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				// A missing method is treated as permanent: the thrown exception makes
				// obtainSamples set couldntGetWebAppConfigSamples.
				throw new ExceptionGettingSample(_NSMEx);
  			} catch (Exception _Ex) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getWebAppConfigSamples unable to get static configuration data.  Exception thrown: "
							+ Collector.getStringForObject(_Ex));
					_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				// Any other exception, such as a failed cast or a null return used as a target,
				// also yields null and a later retry.
				Samples = null;
			}
		}
		return Samples;
	}

	/**
	 * Builds one JDBCPoolConfigSample per pool name reported by the engine info object, with the
	 * same null-versus-throw rules as the web application walk. The lookup of getIBMConnMgr is
	 * never invoked, but if it is absent the resulting NoSuchMethodException disables this group
	 * for good.
	 */
	private static JDBCPoolConfigSample[] getJDBCPoolConfigSamples() throws ExceptionGettingSample {
	    	JDBCPoolConfigSample[] Samples = null;
		Class ServletEngineClass = Collector.getCollector().findClass("com.ibm.servlet.engine.ServletEngine");
		Class IBMConnMgrUtilClass = Collector.getCollector().findClass("com.ibm.servlet.connmgr.IBMConnMgrUtil");
		if(ServletEngineClass != null && IBMConnMgrUtilClass != null) {
			LinkedList CollectionOfSamples = new LinkedList();
			try {
				Method getEngineMethod = ServletEngineClass.getMethod("getEngine",null);
				Object servletEngine = getEngineMethod.invoke(null,DummyParmCallList);
				Method getInfoMethod = servletEngine.getClass().getMethod("getInfo",null);
				Object servletengineinfo = getInfoMethod.invoke(servletEngine,null);

				// only checks that the method exists
				IBMConnMgrUtilClass.getMethod("getIBMConnMgr",null);

				Method getJdbcPoolNamesMethod = servletengineinfo.getClass().getMethod("getJdbcPoolNames",null);
				Method getJdbcPoolInfoMethod = servletengineinfo.getClass().getMethod("getJdbcPoolInfo",new Class[] {Class.forName("java.lang.String")} );

				Enumeration EnumOfJDCBPoolNames = (Enumeration) getJdbcPoolNamesMethod.invoke(servletengineinfo, DummyParmCallList);
				while (EnumOfJDCBPoolNames.hasMoreElements())
				{
					String PoolName = (String) EnumOfJDCBPoolNames.nextElement();
					// The single String is passed through the variable-argument form of invoke,
					// which wraps it in a one-element array.
					Object jdbcPoolInfo = getJdbcPoolInfoMethod.invoke(servletengineinfo, PoolName);

					Method getMinConnectionsMethod = jdbcPoolInfo.getClass().getMethod("getMinConnections",null);
					Method getMaxConnectionsMethod = jdbcPoolInfo.getClass().getMethod("getMaxConnections",null);
					Method getWaitForConnectionTimeoutMethod = jdbcPoolInfo.getClass().getMethod("getWaitForConnectionTimeout",null);
					Method getIdleConnectionTimeoutMethod = jdbcPoolInfo.getClass().getMethod("getIdleConnectionTimeout",null);
					Method getInuseConnectionTimeoutMethod = jdbcPoolInfo.getClass().getMethod("getInuseConnectionTimeout",null);
					Method getDriverMethod = jdbcPoolInfo.getClass().getMethod("getDriver",null);
					Method getUrlMethod = jdbcPoolInfo.getClass().getMethod("getUrl",null);
					Method getDatasourceNameMethod = jdbcPoolInfo.getClass().getMethod("getDatasourceName",null);
					Method getIdentitySourceMethod = jdbcPoolInfo.getClass().getMethod("getIdentitySource",null);

					Integer  MinConnectionInt = (Integer) getMinConnectionsMethod.invoke(jdbcPoolInfo, DummyParmCallList);
					Integer  MaxConnectionInt = (Integer) getMaxConnectionsMethod.invoke(jdbcPoolInfo, DummyParmCallList);
					Integer  WaitForConnectionTimeoutInt = (Integer)  getWaitForConnectionTimeoutMethod.invoke(jdbcPoolInfo, DummyParmCallList);
					Integer  IdleConnectionTimeoutInt = (Integer) getIdleConnectionTimeoutMethod.invoke(jdbcPoolInfo, DummyParmCallList);
					Integer  InuseConnectionTimeoutInt = (Integer) getInuseConnectionTimeoutMethod.invoke(jdbcPoolInfo, DummyParmCallList);
					// The driver goes through Collector.getStringForObject instead of a cast, so a
					// non-String driver value is still accepted.
					String Driver = Collector.getStringForObject( getDriverMethod.invoke(jdbcPoolInfo, DummyParmCallList));
					String URL = (String) getUrlMethod.invoke(jdbcPoolInfo, DummyParmCallList);
					String Datasource = (String) getDatasourceNameMethod.invoke(jdbcPoolInfo, DummyParmCallList);
					String IdentitySource =   (String)    getIdentitySourceMethod.invoke(jdbcPoolInfo, DummyParmCallList);
					// URL, data source and identity source default to an empty string when null;
					// the pool name and driver are passed as they are, and a null Integer from any
					// of the five numeric getters throws on intValue and sends the group to the
					// generic catch.
					if (URL == null) URL = "";
					if (Datasource == null) Datasource = "";
					if (IdentitySource == null) IdentitySource = "";
					JDBCPoolConfigSample JDBCConfigSample = new JDBCPoolConfigSample(
					PoolName,
					MinConnectionInt.intValue(),
					MaxConnectionInt.intValue(),
					WaitForConnectionTimeoutInt.intValue(),
					IdleConnectionTimeoutInt.intValue(),
					InuseConnectionTimeoutInt.intValue(),
					Driver,
					URL,
					Datasource,
					IdentitySource );
					CollectionOfSamples.add(JDBCConfigSample);
				}
	         		Samples = new JDBCPoolConfigSample[ CollectionOfSamples.size() ];
				ListIterator Iter = CollectionOfSamples.listIterator(0);
				int  i = 0;
				while(Iter.hasNext() ) Samples[i++] = (JDBCPoolConfigSample) Iter.next();
			} catch (InvocationTargetException _Ex) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getJDBCPoolConfigSamples unable to get static configuration data.  Exception thrown: "
							+ Collector.getStringForObject(_Ex.getTargetException()));
					_Ex.getTargetException().printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				// As with the web application group, a failure inside an invoked method returns
				// null and allows a retry.
				Samples = null;
			} catch (NoSuchMethodException _NSMEx) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getAppServerDetailVersionInfoSample unable to get static configuration data.  Exception thrown: "
						+ Collector.getStringForObject(_NSMEx));
					_NSMEx.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				// A missing method disables the JDBC group permanently through
				// couldntGetJDBCPoolConfigSamples.
				throw new ExceptionGettingSample(_NSMEx);
		  	} catch (Exception _Ex) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getJDBCPoolConfigSamples unable to get static configuration data.  Exception thrown: "
							+ Collector.getStringForObject(_Ex));
					_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				Samples = null;
			}
		}
	    	return Samples;
	}

	/**
	 * Makes one AppServerJVMPropsSample per system property name, including names that exist only
	 * in the defaults of the Properties object. Any exception, such as a security refusal from
	 * System.getProperties, is logged and produces null, which obtainSamples retries on every
	 * call.
	 */
	private static  AppServerJVMPropsSample[] getAppServerJVMPropsSamples() {
		AppServerJVMPropsSample[] Samples = null;
		LinkedList CollectionOfSamples = new LinkedList();
		try {
			Properties props = System.getProperties();
			Enumeration  enumeration = props.propertyNames();
			while(enumeration.hasMoreElements()  ) {
				String propName = (String) enumeration.nextElement();
				// getProperty also consults the defaults, so a name found through propertyNames
				// always has a value here.
				String propValue = props.getProperty(propName);
				CollectionOfSamples.add(new AppServerJVMPropsSample(propName, propValue));
			}
			Samples = new AppServerJVMPropsSample[ CollectionOfSamples.size() ];
			ListIterator Iter = CollectionOfSamples.listIterator(0);
			int  i = 0;
			while(Iter.hasNext() ) Samples[i++] = (AppServerJVMPropsSample) Iter.next();
		} catch (Exception _Ex) {
				if(Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getAppServerJVMPropsSamples unable to get static configuration data.  Exception thrown: "
							+ Collector.getStringForObject(_Ex));
					_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
			Samples = null;
		}
		return Samples;
	}

	/**
	 * Supplied by native code; each entry is expected in name=value form, as the loop below splits
	 * it.
	 */
	private static native String[] getEnvVars();
	/**
	 * Unlike the other getters, every exception here is rethrown as ExceptionGettingSample, so a
	 * single failure disables the environment group for the life of the object.
	 */
	private static AppServerWASEnvVarSample[] getAppServerWASEnvVarsSamples() throws ExceptionGettingSample {
		AppServerWASEnvVarSample[] Samples = null;
		LinkedList CollectionOfSamples = new LinkedList();
		try {
			int nVars = 0;
	   		String[] EnvVars = getEnvVars();
			while (nVars < EnvVars.length) {
				String envVarLine = EnvVars[nVars++];
				// Each raw entry is logged before parsing when general logging is enabled.
				if (Collector.LoggingEnabled) Collector.writeToLog(envVarLine);
				// The split is at the first '=', so an entry "PATH=a=b" gives name "PATH" and
				// value "a=b", both trimmed. An entry with no '=' makes substring fail, which ends
				// the method with ExceptionGettingSample.
				int SeparatorIndex = envVarLine.indexOf('=');
				int LastCharIndex = envVarLine.length();
				String envVarName = envVarLine.substring(0, SeparatorIndex).trim();
				String envVarValue = envVarLine.substring(SeparatorIndex + 1, LastCharIndex).trim();
				CollectionOfSamples.add(new AppServerWASEnvVarSample(envVarName, envVarValue));
			}
			Samples = new AppServerWASEnvVarSample[ CollectionOfSamples.size() ];
			ListIterator Iter = CollectionOfSamples.listIterator(0);
			int  i = 0;
			while(Iter.hasNext() ) Samples[i++] = (AppServerWASEnvVarSample) Iter.next();
		} catch (Exception _Ex) {
				if(Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getAppServerWASEnvVarsSamples unable to get static configuration data.  Exception thrown: "
							+ Collector.getStringForObject(_Ex));
					_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
			Samples = null;
			// Rethrowing marks the group permanently unavailable in obtainSamples.
			throw new ExceptionGettingSample(_Ex);
		}
		return Samples;
	}

	/**
	 * Takes one of two paths by server mode. In mode 4 it reads the product version file through
	 * parseVersionFile and fills two fields, and any Throwable, including the IOException for an
	 * unset install root, becomes ExceptionGettingSample. In every other mode it calls static
	 * methods of the WASSystem class reflectively, returning null when the class is missing.
	 */
	private static AppServerDetailVersionInfoSample getAppServerDetailVersionInfoSample() throws ExceptionGettingSample {
		AppServerDetailVersionInfoSample VersionSample = null;
		if (Collector.getCollector().getServerMode() == 4){
			try {
				VersionSample = new AppServerDetailVersionInfoSample();
				ProductFileParser Parser = parseVersionFile();
				String ProdVersion = Parser.getVersion();
				String buildInfoString = Parser.getLevel() ;
				String buildDateString = Parser.getDate();
				// Two numbered fields are filled from the parser; the second joins level and date,
				// for example level "x" and date "y" give "x built on y".
				VersionSample.set(883, ProdVersion);
				VersionSample.set(889,buildInfoString + " built on " + buildDateString) ;
			}catch (Throwable _Ex) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getAppServerDetailVersionInfoSample unable to get static configuration data.  Exception thrown: "
							+ Collector.getStringForObject(_Ex));
					_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				VersionSample = null;
				throw new ExceptionGettingSample(_Ex);
			}
		}
		else {
			// Returns null without throwing when the class cannot be found, so the group is tried
			// again later.
			Class WASSystemClass = Collector.getCollector().findClass("com.ibm.servlet.util.WASSystem");
			if(WASSystemClass != null) {
				try {
					VersionSample = new AppServerDetailVersionInfoSample();
					Method getProductNameMethod = WASSystemClass.getMethod("getProductName",null);
					Method getProductEditionMethod = WASSystemClass.getMethod("getProductEdition",null);
					Method getProductVersionMethod = WASSystemClass.getMethod("getProductVersion",null);
					Method getProductVersionNumberMethod = WASSystemClass.getMethod("getProductVersionNumber",null);
					Method getProductReleaseLevelMethod = WASSystemClass.getMethod("getProductReleaseLevel",null);
					Method getProductServiceLevelMethod = WASSystemClass.getMethod("getProductServiceLevel",null);
					Method getProductBuildMethod = WASSystemClass.getMethod("getProductBuild",null);
					Method getProductBuildDateMethod = WASSystemClass.getMethod("getProductBuildDate",null);
					Method getProductFMIDMethod = WASSystemClass.getMethod("getProductFMID",null);
					Method getProductServiceDescriptorMethod = WASSystemClass.getMethod("getProductServiceDescriptor",null);
					// Every WASSystem method used here is static, so each invoke gets a null
					// target.
					Integer productVersionNumber = (Integer)getProductVersionNumberMethod.invoke(null,DummyParmCallList);
					Integer productReleaseLevel = (Integer)getProductReleaseLevelMethod.invoke(null,DummyParmCallList);
					Integer productServiceLevel = (Integer)getProductServiceLevelMethod.invoke(null,DummyParmCallList);
					String ProductName = (String)getProductNameMethod.invoke(null,DummyParmCallList);
					String ProductEdition = (String)getProductEditionMethod.invoke(null,DummyParmCallList);
					String ProductVersion = (String)getProductVersionMethod.invoke(null,DummyParmCallList);
					String ProductBuildLevel = (String)getProductBuildMethod.invoke(null,DummyParmCallList);
					// Without a product name the sample is abandoned through SamplesUnavailable,
					// caught below, which returns null and allows a retry.
					if (ProductName == null) throw new SamplesUnavailable();
					if (Collector.LoggingEnabled) {
						if(ProductName != null ) Collector.writeToLog("ProductName is " + ProductName);
						else Collector.writeToLog("ProductName is missing");
						if(ProductEdition != null ) Collector.writeToLog("ProductEdition is " + ProductEdition);
						else Collector.writeToLog("ProductEdition is missing");
						if(ProductVersion != null ) Collector.writeToLog("ProductVersion is " + ProductVersion);
						else Collector.writeToLog("ProductVersion is missing");
						if(ProductBuildLevel != null ) Collector.writeToLog("ProductBuildLevel is " + ProductBuildLevel);
						else Collector.writeToLog("ProductBuildLevel is missing");
						// String concatenation prints a null Integer as "null", but the toString
						// calls further down would throw on it and drop the sample through the
						// generic catch.
						Collector.writeToLog("ProductVersionNumber is " + productVersionNumber);
						Collector.writeToLog("productReleaseLevel is " + productReleaseLevel);
						Collector.writeToLog("productServiceLevel is " + productServiceLevel);
					}
					VersionSample.set(880, ProductName);
					VersionSample.set(881, ProductEdition);
					VersionSample.set(882, ProductVersion);
					VersionSample.set(883, productVersionNumber.toString());
					VersionSample.set(884, productReleaseLevel.toString());
					VersionSample.set(885, productServiceLevel.toString());
					VersionSample.set(886, ProductBuildLevel);
					// Build date and service descriptor are optional: their fields are set only
					// when the call returns non-null, and the date is turned into text with
					// Collector.getStringForObject.
					Object ProductBuildDate = getProductBuildDateMethod.invoke(null,DummyParmCallList);
					if(ProductBuildDate != null) VersionSample.set(887, Collector.getStringForObject(ProductBuildDate));
					VersionSample.set(888, (String)getProductFMIDMethod.invoke(null,DummyParmCallList));
					String ProductServiceDescriptor = (String)getProductServiceDescriptorMethod.invoke(null,DummyParmCallList);
					if (ProductServiceDescriptor != null) {
						VersionSample.set(889,ProductServiceDescriptor);
					}
				}catch (SamplesUnavailable _Ex) {
					if (Collector.LoggingEnabledExceptions) {
						Collector.writeToLog("StaticConfigDataSampleSource.getAppServerDetailVersionInfoSample Samples unavailable");
					}
					// A missing product name is not permanent: null lets obtainSamples try again
					// on its next run.
					VersionSample = null;
				}catch (InvocationTargetException _Ex) {
					if (Collector.LoggingEnabledExceptions) {
						Collector.writeToLog("StaticConfigDataSampleSource.getAppServerDetailVersionInfoSample unable to get static configuration data.  Exception thrown: "
								+ Collector.getStringForObject(_Ex.getTargetException()));
						_Ex.getTargetException().printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
					}
					VersionSample = null;
				} catch (NoSuchMethodException _NSMEx) {
					if (Collector.LoggingEnabledExceptions) {
						Collector.writeToLog("StaticConfigDataSampleSource.getAppServerDetailVersionInfoSample unable to get static configuration data.  Exception thrown: "
							+ Collector.getStringForObject(_NSMEx));
						_NSMEx.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
					}
					// Only a missing method disables the version group for good.
					throw new ExceptionGettingSample(_NSMEx);
			  	} catch (Exception _Ex) {
					if (Collector.LoggingEnabledExceptions) {
						Collector.writeToLog("StaticConfigDataSampleSource.getAppServerDetailVersionInfoSample unable to get static configuration data.  Exception thrown: "
								+ Collector.getStringForObject(_Ex));
						_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
					}
					VersionSample = null;
				}
			}
		}
		return VersionSample;
	}

	/**
	 * <p>Returns a sample holding data about the application server's configuration</p>
	 */
	private static AppServerConfigSample getAppServerConfigSample() throws ExceptionGettingSample {
		AppServerConfigSample ConfigSample = null;
		// Needs all three server classes; reads static in-process configuration plus engine
		// information and fills numbered fields of one AppServerConfigSample. Invocation failures
		// and other exceptions return null for a later retry, while a missing method throws
		// ExceptionGettingSample.
		Class InProcPluginClass = Collector.getCollector().findClass("com.ibm.servlet.engine.oselistener.inproc.InProcPlugin");
		Class InProcConfigurationClass = Collector.getCollector().findClass("com.ibm.servlet.engine.oselistener.inproc.InProcConfiguration");
		Class ServletEngineClass = Collector.getCollector().findClass("com.ibm.servlet.engine.ServletEngine");
		if((InProcPluginClass != null) && (InProcConfigurationClass != null) && (ServletEngineClass != null)) {
			try {
				Method getInProcConfigurationMethod = InProcPluginClass.getMethod("getInProcConfiguration",null);
				Object inProcConfig = getInProcConfigurationMethod.invoke(null,DummyParmCallList);
				Method getEngineMethod = ServletEngineClass.getMethod("getEngine",null);
				Object servletEngine = getEngineMethod.invoke(null,DummyParmCallList);
				Method getInfoMethod = servletEngine.getClass().getMethod("getInfo",null);
				Object servletengineinfo = getInfoMethod.invoke(servletEngine,null);
				// Stays FALSE when either the engine info or its olt info is null; otherwise the
				// value returned by getOltEnabled is used as given.
				Boolean isOltEnabled = Boolean.FALSE;
				if (servletengineinfo != null) {
					Method getOltInfoMethod = servletengineinfo.getClass().getMethod("getOltInfo",null);
					Object oltinfo = getOltInfoMethod.invoke(servletengineinfo, DummyParmCallList);
					if (oltinfo != null) {
						Method getOltEnabledMethod = oltinfo.getClass().getMethod("getOltEnabled",null);
						isOltEnabled = (Boolean)getOltEnabledMethod.invoke(oltinfo, DummyParmCallList);
					}
				}
				// The sample is created only after the engine lookups succeed, and any exception
				// in the set calls below discards it, so a partly filled sample is never returned.
				ConfigSample = new AppServerConfigSample();
				Method getServerIdentityMethod = InProcConfigurationClass.getMethod("getServerIdentity",null);
				Method getInstallRootMethod = InProcConfigurationClass.getMethod("getInstallRoot",null);
				Method getLogDirectoryMethod = InProcConfigurationClass.getMethod("getLogDirectory",null);
				Method getWorkDirectoryMethod = InProcConfigurationClass.getMethod("getWorkDirectory",null);
				Method getLogLevelMethod = InProcConfigurationClass.getMethod("getLogLevel",null);
				Method getSecurityStateMethod = InProcConfigurationClass.getMethod("getSecurityState",null);
				Method getTraceStringMethod = InProcConfigurationClass.getMethod("getTraceString",null);
				Method getServletEngineModeMethod = servletEngine.getClass().getMethod("getServletEngineMode",null);
				// The engine mode is read before the fields are set because it is translated into
				// text at the end.
				Integer servletEngineMode = (Integer)getServletEngineModeMethod.invoke(servletEngine,DummyParmCallList);
				ConfigSample.set(850,(String)getServerIdentityMethod.invoke(inProcConfig,DummyParmCallList));
				ConfigSample.set(851,(String)getInstallRootMethod.invoke(inProcConfig,DummyParmCallList));
				ConfigSample.set(852,(String)getLogDirectoryMethod.invoke(inProcConfig,DummyParmCallList));
				ConfigSample.set(853,(String)getWorkDirectoryMethod.invoke(inProcConfig,DummyParmCallList));
				ConfigSample.set(854,(String)getLogLevelMethod.invoke(inProcConfig,DummyParmCallList));
				ConfigSample.set(855,(String)getSecurityStateMethod.invoke(inProcConfig,DummyParmCallList));
				// Stored as the text "true" or "false".
				ConfigSample.set(856,isOltEnabled.toString());
				ConfigSample.set(857,(String)getTraceStringMethod.invoke(inProcConfig,DummyParmCallList));

				String ServletEngineMode = "Unknown";
				// Mode 0 and 1 map to fixed descriptions; any other value, for example 2, stays
				// "Unknown".
				if (servletEngineMode.intValue() == 0) {
					ServletEngineMode = "Compliance with 2.2 specification";
				} else if (servletEngineMode.intValue() == 1) {
					ServletEngineMode = "Compatibility with WAS 3.02";
				}
				ConfigSample.set(859,ServletEngineMode);
			} catch (InvocationTargetException _Ex) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getAppServerConfigSample unable to get static configuration data.  Exception thrown: "
						+ Collector.getStringForObject(_Ex.getTargetException()));
					_Ex.getTargetException().printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				ConfigSample = null;
			} catch (NoSuchMethodException _NSMEx) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getAppServerDetailVersionInfoSample unable to get static configuration data.  Exception thrown: "
						+ Collector.getStringForObject(_NSMEx));
					_NSMEx.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				throw new ExceptionGettingSample(_NSMEx);
		  	} catch (Exception _Ex) {
				if (Collector.LoggingEnabledExceptions) {
					Collector.writeToLog("StaticConfigDataSampleSource.getAppServerConfigSample unable to get static configuration data.  Exception thrown: "
						+ Collector.getStringForObject(_Ex));
					_Ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
				}
				ConfigSample = null;
			}
		}
		return  ConfigSample;
	}
	/**
	 * Builds the path of the product version file and the folder of its DTDs under the install
	 * root from the was.install.root system property, and returns a ProductFileParser created for
	 * them.
	 */
	public static ProductFileParser parseVersionFile( ) throws IOException {
		String WasRoot = System.getProperty("was.install.root");
		// Without the install root there is no file to read, so an IOException is thrown; the mode
		// 4 version path turns it into ExceptionGettingSample.
		if (WasRoot == null) throw new IOException();
		//convert was root to standard directory separator if needed
		WasRoot = WasRoot.replace('/', File.separatorChar);
		// Converting both slash forms lets a root written with either separator work on any
		// platform.
		WasRoot = WasRoot.replace('\\', File.separatorChar);
		StringBuffer WasRootStringBuffer = new StringBuffer(WasRoot);
		// Adds a trailing separator only if missing, so "/opt/was" and "/opt/was/" lead to the
		// same paths.
		if (WasRootStringBuffer.charAt(WasRootStringBuffer.length() - 1) != File.separatorChar) {
			WasRootStringBuffer.append(File.separatorChar);
		}
		WasRootStringBuffer.append("properties" + File.separatorChar +"version" + File.separatorChar);

		// Copied before BASE.product is appended, so the DTD folder is the version folder plus
		// "dtd", for example a root of "/opt/was" gives "/opt/was/properties/version/dtd/" next to
		// "/opt/was/properties/version/BASE.product".
		StringBuffer WasDTDDirectoryName = new StringBuffer(WasRootStringBuffer.toString());
		WasDTDDirectoryName.append("dtd" + File.separatorChar);
		WasRootStringBuffer.append("BASE.product");
		ProductFileParser Parser = new ProductFileParser(WasRootStringBuffer.toString(), WasDTDDirectoryName.toString());
		return Parser;
	}
}
