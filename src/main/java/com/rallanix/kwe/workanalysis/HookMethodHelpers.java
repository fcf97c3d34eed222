/*
 * Uses reflection to reach private fields of application-server connection and data-source
 * implementation classes. From these it finds related objects: the connection factory, the pool,
 * the provider data source, the connection manager and its PMI name, the wrapped SQL connection,
 * the connection user name, and interaction internals. Each lookup compares the input's exact
 * runtime class name against a fixed list, chooses a declared field (moving to the superclass
 * where the list says so), makes that field accessible and reads it; unsupported classes, null
 * hops and reflection failures usually give null. getManagedConnectionFactoryRoleObject may route
 * through getPoolManagerRoleObject, and getJdbcProviderDataSource falls back to
 * getJdbcProviderDataSourceAlternatePath. createRememberedJDBCProvider chains the data-source
 * lookups and records the result in the collector's registry.
 */
package com.rallanix.kwe.workanalysis;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;

/**
 * The class has no fields. Its helpers read Collector's static logging flags, and two of them also
 * use the Collector instance: the alternate path calls findClass, and createRememberedJDBCProvider
 * uses the remembered-object registry.
 */
public final class HookMethodHelpers
{
	// Access to the RAR IMPLEMENTATION details [normally done via MCF]
	protected static Object getManagedConnectionFactoryRoleObject(Object _Obj) // input object, may be DS or MCF
	{
		// Returns null for a null input, an unsupported class, a null value at any hop, or a
		// Throwable raised during reflection; callers treat null as "not found".
		Object MCF = null;
		if (_Obj == null)
			return MCF;

		// use the input object (i.e. MCF or DS) to access the MCF implementation
		Object inputObject = _Obj;
		Class inputClass = _Obj.getClass();
		if (inputClass == null)
			return MCF;
		String strInputClassName = inputClass.getName();

		if (Collector.LoggingEnabled)
			Collector.writeToLog("Looking for ManagedConnectionFactory role object for input class: " + strInputClassName);

		// The input class sets two flags. One moves the field lookup to the direct superclass,
		// because getDeclaredField does not search parent classes. The other reads the field from
		// the pool manager that getPoolManagerRoleObject returns, instead of from the input.
		boolean bAccessViaSuperClass = false;
		boolean bAccessViaPMRoleObject = false; // if private structure requires access to the pool manager role object to retrieve MCF

		try
		{

			Class classBeingAccessed = inputClass;

            String mcfFieldName = null;
			// The class name must match exactly, so a subclass of a listed class is reported as
			// unsupported. For example, an input of class WSJdbcDataSource has its own
			// managedConnFactory field read.
			if (strInputClassName.equals("com.ibm.ws.rsadapter.cci.WSRdbConnectionFactoryImpl"))
				mcfFieldName = "mcf";
			else if (strInputClassName.equals("com.ibm.ws.rsadapter.jdbc.WSJdbcDataSource"))
				mcfFieldName = "managedConnFactory";
			else if (strInputClassName.equals("com.ibm.ejs.cm.JDBC1PhaseRF"))
			{
				// Both flags are set. getPoolManagerRoleObject reads source from the parent class
				// to get the pool object, and factory is then looked up on that pool object's own
				// class. The superclass chosen below is therefore not used on this path.
				mcfFieldName = "factory";
				bAccessViaSuperClass = true;
				bAccessViaPMRoleObject = true;
			}
			else if (strInputClassName.equals("com.ibm.ejs.cm.JDBC2PhaseRF"))
			{
				mcfFieldName = "factory";
				bAccessViaSuperClass = true;
				bAccessViaPMRoleObject = true;
			}
			else if (strInputClassName.equals("com.ibm.connector2.ws390.db2jdbc.DB2JDBCDataSourceWrapper"))
				mcfFieldName = "m_managedConnectionFactory";
			else if (strInputClassName.equals("com.ibm.ws390.jdbcpool.WS390JDBCDataSourceWrapper"))
			{
				// The pool manager comes from this wrapper's m_poolManager field. m_db2DataSource
				// is then looked up on the pool manager's class and read from the pool manager,
				// not from the wrapper.
				mcfFieldName = "m_db2DataSource";
				bAccessViaPMRoleObject = true;
			}
			else if (strInputClassName.equals("com.ibm.ws390.jdbcpool.WS390JDBCPersisterDSWrapper"))
				mcfFieldName = "m_db2DataSource";
			else if (strInputClassName.equals("com.ibm.ws390.csi.util.ut.WS390DB2DataSource"))
				mcfFieldName = "ds";
			else if (strInputClassName.equals("com.ibm.connector2.cics.ECIConnectionFactory"))
			{
				// Only the superclass flag is set here, so mcf is looked up on the parent class
				// but still read from the input object itself.
				mcfFieldName = "mcf";
				bAccessViaSuperClass = true;
			}

			// This must run before the branch below, which copies classBeingAccessed on the direct
			// path.
			if (bAccessViaSuperClass)
				classBeingAccessed = inputClass.getSuperclass();

			if (mcfFieldName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Input class " + strInputClassName + " not supported. Exiting");
				return MCF;
			}

			Object objectWithMCFField = null; // may be the pool manager role object holding the MCF field
			Class classWithMCFField = null;
			String classWithMCFFieldName = null;

			// The pool-manager path replaces both the object and the class to search. If no pool
			// manager is found, classWithMCFField stays null and the method exits just below.
			if (bAccessViaPMRoleObject)
			{
				objectWithMCFField = getPoolManagerRoleObject(inputObject);
				if (objectWithMCFField != null)
				{
					classWithMCFField = objectWithMCFField.getClass(); // type of pool manager role object
					if (classWithMCFField != null)
						classWithMCFFieldName = classWithMCFField.getName();
				}
			}
			else
			{
				objectWithMCFField = inputObject;
				classWithMCFField = classBeingAccessed;
				classWithMCFFieldName = strInputClassName;
			}

			if (classWithMCFField == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Class containing ManagedConnectionFactory role field not found. Exiting");
				return MCF;
			}


			if (Collector.LoggingEnabled)
				Collector.writeToLog("Class containing ManagedConnectionFactory role field: " + classWithMCFFieldName);
			// MCF field in the object holding it
			Field fieldMCF = classWithMCFField.getDeclaredField(mcfFieldName);
			if (fieldMCF == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getDeclaredField " + mcfFieldName + " returned null. Exiting");
				return MCF;
			}
			// If access is refused, the exception is caught below and the method returns null.
			fieldMCF.setAccessible(true);

			// The read uses objectWithMCFField, which is the pool manager on that path. Passing an
			// object that is not an instance of the field's declaring class makes Field.get throw
			// IllegalArgumentException.
			Object wsMCF = fieldMCF.get(objectWithMCFField);
			if (wsMCF == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Field.get ManagedConnectionFactory role returned null for input class " + strInputClassName + " field " + mcfFieldName +". Exiting");
				return MCF;
			}

			Class classWsMCF = wsMCF.getClass();
			if (classWsMCF == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getClass ManagedConnectionFactory role returned null for input class " + strInputClassName + " field " + mcfFieldName +". Exiting");
				return MCF;
			}

			String classnameWsMCF = classWsMCF.getName();

			if (Collector.LoggingEnabled)
				Collector.writeToLog("ManagedConnectionFactory role object class retrieved: " + classnameWsMCF);
			// The result is assigned only after every check has passed, so a Throwable at any
			// earlier step leaves the result null.
			MCF = wsMCF;
		}
		catch (Throwable Ex)
		{
			// Exception details are logged under a separate flag from the normal trace output.
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception accessing ManagedConnectionFactory role object");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}

		return MCF;
	}

	/**
	 * Reads a connection pool object from a fixed field of one of four supported input classes.
	 * getManagedConnectionFactoryRoleObject uses it for inputs flagged to go through the pool
	 * manager. Returns null for a null input, an unsupported class, a null field value or any
	 * Throwable.
	 */
	protected static Object getPoolManagerRoleObject(Object _Obj)
	{
		Object PM = null;
		if (_Obj == null)
			return PM;
		Class inputClass = _Obj.getClass();
		if (inputClass == null)
			return PM;
		String strInputClassName = inputClass.getName();
		if (Collector.LoggingEnabled)
			Collector.writeToLog("Looking for ConnectionPool for input class: " + strInputClassName);

		try
		{

			Class classBeingAccessed = inputClass;
            String connPoolFieldName = null;
			if (strInputClassName.equals("com.ibm.ejs.cm.JDBC1PhaseRF"))
			{
				connPoolFieldName = "source";
				// The source field is looked up on the parent class, while the read below still
				// uses the original object.
				classBeingAccessed = inputClass.getSuperclass();
			}
			else if (strInputClassName.equals("com.ibm.ejs.cm.JDBC2PhaseRF"))
			{
				connPoolFieldName = "source";
				classBeingAccessed = inputClass.getSuperclass();
			}
			else if (strInputClassName.equals("com.ibm.ws390.jdbcpool.WS390JDBCDataSourceWrapper"))
				connPoolFieldName = "m_poolManager";
			else if (strInputClassName.equals("com.ibm.ejs.j2c.ConnectionManager"))
				connPoolFieldName = "pm";

			if (connPoolFieldName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Unsupported class type " + strInputClassName + ". Exiting");
				return PM;
			}

			String classBeingAccessedName = classBeingAccessed.getName();
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Class being accessed: " + classBeingAccessedName);

			// ConnectionPool field in a JDBC (CM) access object
			Field fieldConnPool = classBeingAccessed.getDeclaredField(connPoolFieldName);
			if (fieldConnPool == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("ConnectionPool field not found for " + classBeingAccessedName + ". Exiting");
				return PM;
			}
			fieldConnPool.setAccessible(true);

			// The read uses _Obj even when the field came from the superclass, because an instance
			// of a subclass is valid for Field.get on a field its parent declares.
			Object connPool = fieldConnPool.get(_Obj);
			if (connPool == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("ConnectionPool null in: " + classBeingAccessedName + ". Exiting");
			}
			else
			{
				Class classconnPool = connPool.getClass();

				if (classconnPool != null)
				{
					classconnPool.getName();
					if (Collector.LoggingEnabled)
						Collector.writeToLog("ConnectionPool retrieved: " + connPool.toString());
				}
				PM = connPool;
			}
		}
		catch (Throwable Ex)
		{
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception accessing JDBC Provider ConnectionPool");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}
		return PM;
	}


	// get the DS associated with the MCF etc
	protected static Object getJdbcProviderDataSource( Object DSReferer )
	{
		// Takes a connection factory, such as the result of getManagedConnectionFactoryRoleObject,
		// or a data-source holder. It follows one or two field hops to the provider data source.
		Object DS = null;

		if ( DSReferer == null )
			return DS;

		Class classDSReferer = DSReferer.getClass();
		if ( classDSReferer == null )
			return DS;

		String classnameDSReferer = classDSReferer.getName();

		if ( Collector.LoggingEnabled )
			Collector.writeToLog( "Looking for JDBC Provider DataSource for input class: " + classnameDSReferer );


		// This flag is declared outside the try block so the catch block can read it. It is set
		// only for DB2JDBCManagedConnectionFactory and DB2DataSource inputs, which have a second
		// route through getJdbcProviderDataSourceAlternatePath.
		boolean bUseAlternatePathIfException = false;
		try
		{
			boolean bUseSuperClass = false;
            String DSFieldName = null;
			if (classnameDSReferer.equals("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl"))
				DSFieldName = "dataSource";
			if (classnameDSReferer.equals("com.ibm.connector2.ws390.db2jdbc.DB2JDBCManagedConnectionFactory"))
			{
				DSFieldName = "m_db2DataSource";
				bUseAlternatePathIfException = true;
			}
			else if (classnameDSReferer.equals("com.ibm.ejs.cm.pool.JDBC1xConnectionFactory"))
				DSFieldName = "ds";
			else if (classnameDSReferer.equals("com.ibm.ejs.cm.pool.JTAConnectionFactory"))
				DSFieldName = "xaDataSource";
			else if (classnameDSReferer.equals("com.ibm.db2.jcc.DB2DataSource"))
			{
				DSFieldName = "connectionPoolDataSource";
				bUseAlternatePathIfException = true;
			}
			else if (classnameDSReferer.equals("com.ibm.db2.jcc.DB2ConnectionCache"))
				DSFieldName = "mCPDS";
			else if (classnameDSReferer.equals("com.ibm.db2j.jdbc.DB2jPooledConnection")) // get direct data source reference
				DSFieldName = "dataSource";
			else if (classnameDSReferer.equals("db2j.bn.d")) // data source reference is declared in the super class
			{
				// This is the only entry that sets bUseSuperClass. The parent class replaces
				// classDSReferer only for getDeclaredField; fieldDS.get below still reads from the
				// original DSReferer.
				DSFieldName = "dataSource";
				bUseSuperClass = true;
			}

			if (DSFieldName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Unsupported class type " + classnameDSReferer + ". Exiting");
				return DS;
			}

			if (bUseSuperClass)
			{
				classDSReferer = classDSReferer.getSuperclass();
				classnameDSReferer = classDSReferer.getName();
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Using super class: " + classnameDSReferer);
			}

			// DataSource field in a JDBC (CM) access object
			Field fieldDS = classDSReferer.getDeclaredField(DSFieldName);
			// If the first field holds null, DS stays null and the method returns null without
			// logging and without trying the alternate path.
			if (fieldDS != null)
			{
				fieldDS.setAccessible(true);

				Object refDS = fieldDS.get(DSReferer);
				if (refDS != null)
				{
					Class classRefDS = refDS.getClass();
					if (classRefDS != null)
					{
						String classnameRefDS = classRefDS.getName();

						if (Collector.LoggingEnabled)
							Collector.writeToLog("Class referring to DataSource class retrieved: " + classnameRefDS);

						// The second hop depends on the class held in the first field. For
						// example, a WSManagedConnectionFactoryImpl whose dataSource field holds a
						// WSRdbDataSource yields that object's own dataSource field. A
						// DB2JDBCManagedConnectionFactory yields its connectionPoolDataSource
						// field, and any other class is returned as it is.
						if (classnameRefDS.equals("com.ibm.ws.rsadapter.spi.WSRdbDataSource"))
						{
							fieldDS = classRefDS.getDeclaredField("dataSource");
							if (fieldDS != null)
							{
								fieldDS.setAccessible(true);
								DS = fieldDS.get(refDS);
							}
						}
						else
						{
							if (classnameRefDS.equals("com.ibm.connector2.ws390.db2jdbc.DB2JDBCManagedConnectionFactory"))
							{
								fieldDS = classRefDS.getDeclaredField("connectionPoolDataSource");
								if (fieldDS != null)
								{
									fieldDS.setAccessible(true);
									DS = fieldDS.get(refDS);
								}
							}
							else
								DS = refDS;
						}
						if (DS == null)
						{
							if (Collector.LoggingEnabled)
								Collector.writeToLog("JDBC Provider DataSource not defined. Exiting");
							return DS;
						}

						if (Collector.LoggingEnabled)
							Collector.writeToLog("JDBC Provider DataSource defined: " + DS.toString());
					}

				}
			}
		}
		catch (Throwable Ex)
		{
			// Any Throwable ends up here, including the NoSuchFieldException that getDeclaredField
			// throws when a listed class lacks the expected field.
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception accessing JDBC Provider DataSource");
            }

			// The alternate route starts again from the original DSReferer and goes through a
			// static cache class instead of instance fields.
			if (bUseAlternatePathIfException)
			{
				if (Collector.LoggingEnabledExceptions)
					Collector.writeToLog("Attempting alternate path");
				DS = getJdbcProviderDataSourceAlternatePath( DSReferer );
			}
			else
			{
				if (Collector.LoggingEnabledExceptions)
					Collector.writeToLog("Alternate path not defined");
			}

			if (DS == null)
			{
				if (Collector.LoggingEnabledExceptions)
				{
					Collector.writeToLog("Alternate path not defined. Exiting");
					Collector.writeToLog(Collector.getStringForObject(Ex));
                }
			}
		}
		return DS;
	}

	/**
	 * Walks a chain of hops, each chosen by the current target's class name. The hops are a swap
	 * to a Class object, a call to a no-argument method on it, and a field read from the returned
	 * instance. The loop is capped at three iterations, and the result is non-null only when the
	 * final field read completes.
	 */
	protected static Object getJdbcProviderDataSourceAlternatePath( Object DSReferer )
	{
		Object DS = null;
		if ( DSReferer == null )
			return DS;

		Object TargetObject = DSReferer;
		Class TargetClass = TargetObject.getClass();
		if (TargetClass == null)
			return DS;

		String TargetClassName = TargetClass.getName();

		// InputClassName keeps the starting class for log messages, while TargetClassName changes
		// at every hop.
		String InputClassName = TargetClassName;

		if ( Collector.LoggingEnabled )
			Collector.writeToLog( "Looking for JDBC Provider DataSource via class: " + InputClassName );

		try
		{
			boolean bFinal = false;
			// Three is exactly the number of hops the supported chain needs. Traced for a
			// DB2DataSource input: iteration 1 swaps in the DB2ConnectionCache Class object and
			// the name class_com.ibm.db2.jcc.DB2ConnectionCache. Iteration 2 calls getInstance.
			// Iteration 3 reads mCPDS from the returned instance and sets bFinal.
			int nMaxIteration = 3;	// max number of level
			int nIteration = 0;
			while (!bFinal && (nIteration < nMaxIteration))
			{
				nIteration++;

				String TargetFieldName = null;
				String TargetMethodName = null;
				String StaticTargetClassName = null;
				Field TargetField = null;
				Method TargetMethod = null;

				boolean bUseSuperClass = false;
				boolean bUseMethodCall = false;
				boolean bUseStaticTarget = false;

				// A name that matches no entry returns null at once, so the walk never goes on
				// into classes that are not listed.
				if (TargetClassName.equals( "com.ibm.db2.jcc.DB2DataSource") )
				{
					StaticTargetClassName = "com.ibm.db2.jcc.DB2ConnectionCache";
					bUseStaticTarget = true;
				}
				else if (TargetClassName.equals( "com.ibm.connector2.ws390.db2jdbc.DB2JDBCManagedConnectionFactory") )
				{
					StaticTargetClassName = "com.ibm.db2.jcc.DB2ConnectionCache";
					bUseStaticTarget = true;
				}
				else if (TargetClassName.equals( "class_com.ibm.db2.jcc.DB2ConnectionCache"))
				{
					// This matches only the synthetic name built in the static-target step, which
					// keeps a Class object apart from an instance of the same class.
					TargetMethodName = "getInstance";
					bUseMethodCall = true;
				}
				else if (TargetClassName.equals( "com.ibm.db2.jcc.DB2ConnectionCache"))
				{
					// bFinal is set before the field read, so the loop ends after this hop with
					// TargetObject holding the value of mCPDS.
					TargetFieldName = "mCPDS";
					bFinal = true;
				}
				else
				{
					if ( Collector.LoggingEnabled )
						Collector.writeToLog( "Unsupported class: " + InputClassName );
					return DS;
				}

				if (bUseStaticTarget)
				{
					if (StaticTargetClassName == null)
						return DS;

					// findClass is called on the shared Collector instance; a null result ends the
					// search.
					TargetClass = Collector.getCollector().findClass(StaticTargetClassName);
					if (TargetClass == null)
					{
						if ( Collector.LoggingEnabled )
							Collector.writeToLog( "Static access class not found: " + TargetClassName + ". JDBC Provider DataSource not found");
						return DS;
					}

					// the class object itself is the target; the "class_" prefix marks static access
					TargetObject = TargetClass;
					// The class_ prefix makes the next iteration take the method-call branch
					// instead of the field branch, which is meant for instances.
					TargetClassName = new StringBuffer().append("class_").append(TargetClass.getName()).toString();

					if ( Collector.LoggingEnabled )
						Collector.writeToLog( "Using static class: " + TargetClassName );

					continue; // no other access currently required
				}

				if (bUseSuperClass)
				{
					TargetClass = TargetClass.getSuperclass();
					TargetClassName = TargetClass.getName();
					if ( Collector.LoggingEnabled )
						Collector.writeToLog( "Using superclass: " + TargetClassName );
					continue; // only obtain one level up
				}

				if (bUseMethodCall)
				{
					if (TargetMethodName == null)
					{
						if ( Collector.LoggingEnabled )
							Collector.writeToLog( "Target class " + TargetClassName + " not supported. JDBC Provider DataSource not found");
						return DS;
					}
					// Passing null as the parameter-type array looks up the no-argument form of
					// the method.
					TargetMethod = TargetClass.getDeclaredMethod(TargetMethodName, null);
					if (TargetMethod == null)
					{
						if ( Collector.LoggingEnabled )
							Collector.writeToLog( "Target method not found: " + TargetMethodName );
						return DS;
					}

					TargetMethod.setAccessible(true);

					// TargetObject is the Class object at this point. Method.invoke ignores the
					// receiver for a static method, so this returns whatever getInstance produces.
					TargetObject = TargetMethod.invoke(TargetObject);
					if (TargetObject == null)
					{
						if (Collector.LoggingEnabled)
							Collector.writeToLog("Method.invoke for TargetObject returned null for input class " + TargetClassName + " field " + TargetFieldName );
						return DS;
					}

					TargetClass = TargetObject.getClass();
					if (TargetClass == null)
						return DS;
					TargetClassName = TargetClass.getName();

					if ( Collector.LoggingEnabled )
						Collector.writeToLog( "Using class accessed via method call: " + TargetClassName );
					continue;
				}
				else
				{
					if (TargetFieldName == null)
					{
						if ( Collector.LoggingEnabled )
							Collector.writeToLog( "Target class " + TargetClassName + " not supported. JDBC Provider DataSource not found");
						return DS;
					}

					// A NoSuchFieldException thrown here is caught below, and the method returns
					// null.
					TargetField = TargetClass.getDeclaredField( TargetFieldName );
					if (TargetField == null)
					{
						if ( Collector.LoggingEnabled )
							Collector.writeToLog( "getDeclaredField " + TargetFieldName + " returned null. JDBC Provider DataSource not found");
						return DS;
					}
					TargetField.setAccessible(true);

					TargetObject = TargetField.get(TargetObject); // for objects
					if (TargetObject == null)
					{
						if (Collector.LoggingEnabled)
							Collector.writeToLog("Field.get for TargetObject returned null for input class " + TargetClassName + " field " + TargetFieldName );
						return DS;
					}

					TargetClass = TargetObject.getClass();
					if (TargetClass == null)
						return DS;
					TargetClassName = TargetClass.getName();

					if ( Collector.LoggingEnabled )
						Collector.writeToLog( "Using class accessed via field: " + TargetClassName );
					continue;
				}
			} // while

			// Reaching the iteration limit without the final field read leaves bFinal false, and
			// that case is reported as not found.
			if ( (TargetObject == null) || ! bFinal || (nIteration > nMaxIteration) )
			{
				if ( Collector.LoggingEnabled )
					Collector.writeToLog( "JDBC Provider DataSource not found for input class " + InputClassName );
				return DS;
			}
			DS = TargetObject;
		}
		catch (Throwable Ex)
		{
			if ( Collector.LoggingEnabledExceptions )
			{
				Collector.writeToLog( "Exception accessing JDBC Connection Wrapper Class SQL Connection" );
				Collector.writeToLog( Collector.getStringForObject( Ex ) );
			}
		}

		// By now TargetClassName names the class of the returned data source, because the last hop
		// updated it.
		if (   (DS != null)
			&& (Collector.LoggingEnabled))
			Collector.writeToLog( "Found JDBC Provider DataSource " + TargetClassName + " for input class " + InputClassName );

		return DS;
	}


	// Access to the RAR IMPLEMENTATION details [normally done via MCF]
	protected static Object getConnectionManagerRoleObject(Object _Obj) // input object, may be DS or MCF
	{
		// Returns the connection manager held by a data source or connection factory. For the two
		// RF classes it instead returns the attrs field from the parent class.
		// getConnectionManagerPmiName accepts both kinds of result.
		Object objCM = null;
		if (_Obj == null)
			return objCM;

		Class inputClass = _Obj.getClass();
		if (inputClass == null)
			return objCM;
		String strOutputClassName = null;
		String strInputClassName = inputClass.getName();
		if (Collector.LoggingEnabled)
			Collector.writeToLog("Looking for ConnectionManager role object for input class: " + strInputClassName);

		try
		{

			Class classBeingAccessed = inputClass;
            String CMFieldName = null;
			// The class name must match exactly; a subclass of a listed class is reported as
			// unsupported and gives null.
			if (strInputClassName.equals("com.ibm.ws.rsadapter.cci.WSRdbConnectionFactoryImpl"))
				CMFieldName = "connMgr";
			else if (strInputClassName.equals("com.ibm.ws.rsadapter.jdbc.WSJdbcDataSource"))
				CMFieldName = "cm";
			else if (strInputClassName.equals("com.ibm.ejs.cm.JDBC1PhaseRF"))
			{
				CMFieldName = "attrs"; // CMProperties field in the super class; CMProperties holds the PMI name
				classBeingAccessed = inputClass.getSuperclass();
			}
			else if (strInputClassName.equals("com.ibm.ejs.cm.JDBC2PhaseRF"))
			{
				CMFieldName = "attrs";
				classBeingAccessed = inputClass.getSuperclass();
			}

			if (CMFieldName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Input class " + strInputClassName + " not supported. Exiting");
				return objCM;
			}

			// ConnectionManager field in a JDBC (CM) access object
			Field fieldCM = classBeingAccessed.getDeclaredField(CMFieldName);
			if (fieldCM == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getDeclaredField " + CMFieldName + " returned null. Exiting");
				return objCM;
			}
			fieldCM.setAccessible(true);

			// Reading from _Obj also works for fields declared in the parent, because _Obj is an
			// instance of that parent.
			objCM = fieldCM.get(_Obj);
			if (objCM == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Field.get cm returned null for input class " + strInputClassName + " field " + CMFieldName +". Exiting");
				return objCM;
			}

			Class classCM = objCM.getClass();
			if (classCM == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getClass " + CMFieldName + " returned null for input class " + strInputClassName + " field " + CMFieldName +". Exiting");
				return objCM;
			}

			strOutputClassName = classCM.getName();
		}
		catch (Throwable Ex)
		{
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception accessing JDBC Provider DataSource ConnectionManager");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}
		if (   (objCM != null)
			&& (Collector.LoggingEnabled))
			Collector.writeToLog( "Found ConnectionManager or CMProperties " + strOutputClassName + " for input class " + strInputClassName );

		return objCM;
	}


	// get the SQL Connection wrapped by the JDBC connection wrapper object
	protected static Connection getJdbcConnection(Object _Obj)
	{
		// Unwraps one of two connection wrapper classes to the java.sql.Connection held in a fixed
		// field. Returns null for any other class or on failure.
		Connection objSQLConn = null;
		if (_Obj == null)
			return objSQLConn;

		Class JDBCWrapperClass = _Obj.getClass();
		if ( JDBCWrapperClass == null )
			return objSQLConn;

		String strInputClassName = JDBCWrapperClass.getName();
		if ( Collector.LoggingEnabled )
			Collector.writeToLog( "Looking for SQL Connection wrapped by input class: " + strInputClassName );

		try
		{

            String SQLConnFieldName = null;
			if( strInputClassName.equals("com.ibm.ws.rsadapter.cci.WSRdbConnectionImpl"))
				SQLConnFieldName = "jdbcConn";
			else if ( strInputClassName.equals("com.ibm.ws.rsadapter.jdbc.WSJdbcConnection"))
				SQLConnFieldName = "connImpl";

			if (SQLConnFieldName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Input class " + strInputClassName + " not supported. Exiting");
				return objSQLConn;
			}

			Field fieldSQLConn = JDBCWrapperClass.getDeclaredField( SQLConnFieldName );
			if (fieldSQLConn == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getDeclaredField " + SQLConnFieldName + " returned null. Exiting");
				return objSQLConn;
			}
			fieldSQLConn.setAccessible(true);

			// If the field holds something that is not a Connection, the cast throws
			// ClassCastException before the assignment, so the catch block leaves objSQLConn null.
			objSQLConn = (Connection) fieldSQLConn.get(_Obj);
			if (objSQLConn == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Field.get for SQL Connection returned null for input class " + strInputClassName + " field " + SQLConnFieldName +". Exiting");
				return objSQLConn;
			}

			Class classSQLConn = objSQLConn.getClass();
			if (classSQLConn == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getClass SQL Connection  returned null for input class " + strInputClassName + " field " + SQLConnFieldName +". Exiting");
				return objSQLConn;
			}

		}
		catch (Throwable Ex)
		{
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception accessing JDBC Connection Wrapper Class SQL Connection");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}

		if ( (objSQLConn != null) && Collector.LoggingEnabled )
			Collector.writeToLog( "Found SQL Connection " + objSQLConn.toString() + " for input class " + _Obj.toString() );

		return objSQLConn;
	}

	protected static String getConnectionManagerPmiName(Object objCM)
	{
		// Reads the name string from either kind of object that getConnectionManagerRoleObject
		// returns: pmiName on a ConnectionManager, or name on a CMProperties.
		String strPmiName = null;

		if (objCM == null)
			return strPmiName;

		try
		{
			Class classCM = objCM.getClass();
			if (classCM == null)
				return strPmiName;
			String classnameCM = classCM.getName();

			if (Collector.LoggingEnabled)
				Collector.writeToLog("Looking for PMI Name for input class: " + classnameCM);

			String fieldName = null;
			if (classnameCM.equals("com.ibm.ejs.j2c.ConnectionManager"))
			{
				fieldName = "pmiName";
			}
			else if (classnameCM.equals("com.ibm.ejs.cm.CMProperties"))
			{
				fieldName = "name";
			}

			if (fieldName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Unsupported ConnectionManager type " + classnameCM + ". Exiting");
				return strPmiName;
			}

			Field fieldPmiName = classCM.getDeclaredField(fieldName);
			if (fieldPmiName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("PMI Name field not found. Exiting");
				return strPmiName;
			}
			fieldPmiName.setAccessible(true);

			// A non-String value makes the cast throw; the exception is caught and the method
			// returns null.
			strPmiName = (String)fieldPmiName.get(objCM);
			if (strPmiName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("JDBC Provider DataSource ConnectionManager PMI name not defined. Exiting");
				return strPmiName;
			}
			else if (Collector.LoggingEnabled)
			{
				Collector.writeToLog("JDBC Provider DataSource ConnectionManager PMI name defined: " + strPmiName);
			}
		}
		catch (Throwable Ex)
		{
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception accessing JDBC Provider DataSource ConnectionManager");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}

		return strPmiName;
	}

	protected static String getConnectionUserName( Object connection )
	{
		// Follows a chain of wrapper objects from a connection down to a user-name field. At each
		// step the current object's exact class name chooses the next field to read, for at most
		// ten hops.
		String username = null;
		if ( connection == null )
			return username;

		Object TargetObject = connection;
		Class TargetClass = TargetObject.getClass();
		if (TargetClass == null)
			return username;

		String TargetClassName = TargetClass.getName();
		String InputClassName = TargetClassName;

		if ( Collector.LoggingEnabled )
			Collector.writeToLog( "Looking for user name associated with Connection class: " + InputClassName );

		try
		{

            String TargetFieldName = null;
			Field TargetField = null;
			boolean bFinal = false;
			boolean bUseSuperClass = false;
			// The cap of ten stops the walk from looping without end when supported classes refer
			// back to each other.
			int nMaxIteration = 10;	// max number of level
			int nIteration = 0;
			// follow the chain of wrapped objects until the field holding the user name is reached
			while (!bFinal && (nIteration < nMaxIteration))
			{
				nIteration++;

				// These are reset at every hop so a field name or superclass flag from the
				// previous class cannot carry over into this one.
				TargetFieldName = null;
				TargetField = null;
				bUseSuperClass = false;

				// Example: a ConnectionProxy's connection field holds a ConnectO. The next
				// iteration reads that object's username field with bFinal set, and a String value
				// found there becomes the result.
				if (TargetClassName.equals("com.ibm.ws.rsadapter.cci.WSRdbConnectionImpl"))
					TargetFieldName = "managedConn";
				else if (TargetClassName.equals("com.ibm.ws.rsadapter.jdbc.WSJdbcConnection"))
					TargetFieldName = "managedConn";
				else if (TargetClassName.equals("com.ibm.ejs.cm.proxy.ConnectionProxy"))
					TargetFieldName = "connection";
				else if (TargetClassName.equals("com.ibm.db2.jcc.DB2LogicalConnection"))
					TargetFieldName = "mConnection";
				else if (TargetClassName.equals("com.ibm.db2j.core.BaseConnectionHandle"))
					TargetFieldName = "pooledConnection";
				else if (TargetClassName.equals("com.ibm.db2j.jdbc.DB2jPooledConnection"))
				{
					// Entries that set bFinal name the user-name field itself. After that field is
					// read, TargetObject holds the name instead of another wrapper object.
					TargetFieldName = "username";
					bFinal = true;
				}
				else if (TargetClassName.equals("db2j.bn.a"))
				{
					// Superclass entries read no field. The next iteration matches the parent's
					// class name against the same list, with TargetObject unchanged.
					bUseSuperClass = true;
				}
				else if (TargetClassName.equals("db2j.bn.d"))
				{
					bUseSuperClass = true;
				}
				else if (TargetClassName.equals("db2j.r.c"))
				{
					TargetFieldName = "tr";
				}
				else if (TargetClassName.equals("db2j.h.c"))
				{
					bUseSuperClass = true;
				}
				else if (TargetClassName.equals("db2j.r.b"))
				{
					TargetFieldName = "username";
					bFinal = true;
				}
				else if (TargetClassName.equals("com.ibm.ws.rsadapter.spi.WSRdbManagedConnectionImpl"))
					TargetFieldName = "poolConn";
				else if (TargetClassName.equals("COM.ibm.db2os390.sqlj.jdbc.DB2SQLJConnection"))
					TargetFieldName = "mPooledConnection";
				else if (TargetClassName.equals("com.ibm.db2.jcc.DB2PooledConnection"))
				{
					TargetFieldName = "mUser";
				}
				else if (TargetClassName.equals("com.ibm.ejs.cm.pool.ConnectO"))
				{
					TargetFieldName = "username";
					bFinal = true;
				}
				else
				{
					if (Collector.LoggingEnabled)
						Collector.writeToLog("Unsupported class: " + InputClassName );
					return username;
				}

				if (bUseSuperClass)
				{
					// Only the class moves up one level. TargetObject is still the same instance,
					// so a field found on the parent is read from it.
					TargetClass = TargetClass.getSuperclass();
					TargetClassName = TargetClass.getName();
					if ( Collector.LoggingEnabled )
						Collector.writeToLog( "Using superclass: " + TargetClassName );
					bUseSuperClass = false;
					continue; // only obtain one level up
				}

				if (TargetFieldName == null)
				{
					if ( Collector.LoggingEnabled )
						Collector.writeToLog( "Target class " + TargetClassName + " not supported. User name not found");
					return username;
				}

				// getDeclaredField sees only fields declared by TargetClass itself, which is why a
				// parent-declared field needs a superclass step first.
				TargetField = TargetClass.getDeclaredField( TargetFieldName );
				if (TargetField == null)
				{
					if ( Collector.LoggingEnabled )
						Collector.writeToLog( "getDeclaredField " + TargetFieldName + " returned null. User name not found");
					return username;
				}
				TargetField.setAccessible(true);

				// A null at any hop, including the final user-name field, returns null here rather
				// than a default.
				TargetObject = TargetField.get(TargetObject); // for objects
				if (TargetObject == null)
				{
					if (Collector.LoggingEnabled)
						Collector.writeToLog("Field.get for TargetObject returned null for input class " + TargetClassName + " field " + TargetFieldName + ". Using default (APP)" );
					return username;
				}

				TargetClass = TargetObject.getClass();
				if (TargetClass == null)
					return username;

				TargetClassName = TargetClass.getName();

				if ( Collector.LoggingEnabled )
					Collector.writeToLog( "Using class: " + TargetClassName );
			} // while

			// Reaching ten hops without a final field leaves bFinal false, and the method returns
			// null.
			if ( (TargetObject == null) || (TargetFieldName == null) || !bFinal)
			{
				if ( Collector.LoggingEnabled )
					Collector.writeToLog( "Input class " + InputClassName + " not supported. User name not found" );
				return username;
			}

			if (TargetObject instanceof String)
				username = (String)TargetObject;

			if (username == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Field.get for user name returned null for input class " + InputClassName + " field " + TargetFieldName +". Using default");
				// APP is used only when the final field held a value that is not a String, since a
				// null value has already returned earlier.
				username = "APP";
			}
		}
		catch (Throwable Ex)
		{
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception accessing JDBC Connection Wrapper Class SQL Connection");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}

		if (   (username != null)
			&& (Collector.LoggingEnabled))
			Collector.writeToLog( "Found user name " + username.toString() + " for input class " + connection.toString() );

		return username;
	}

	protected static Object getNativeConnection(Object _Interaction)
	{
		// Reads ivNativeConnection from an InteractionImpl; any other class, a null field or a
		// reflection failure gives null.
		Object objNativeConn = null;
		if ( _Interaction == null )
			return objNativeConn;

		Class InteractionClass = _Interaction.getClass();
		if (InteractionClass == null)
			return objNativeConn;

		String strInputClassName = InteractionClass.getName();
		if ( Collector.LoggingEnabled )
			Collector.writeToLog( "Looking for native connection referenced by input class: " + strInputClassName );

		try
		{

            String NativeConnFieldName = null;
			if( strInputClassName.equals("com.ibm.ws.rsadapter.cci.InteractionImpl"))
				NativeConnFieldName = "ivNativeConnection";

			if (NativeConnFieldName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Input class " + strInputClassName + " not supported. Exiting");
				return objNativeConn;
			}

			Field fieldNativeConn = InteractionClass.getDeclaredField( NativeConnFieldName );
			if (fieldNativeConn == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getDeclaredField " + NativeConnFieldName + " returned null. Exiting");
				return objNativeConn;
			}
			fieldNativeConn.setAccessible(true);

			objNativeConn = fieldNativeConn.get(_Interaction);
			if ( objNativeConn == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Field.get for NativeConnectionAccessor returned null for input class " + strInputClassName + " field " + NativeConnFieldName +". Exiting");
				return objNativeConn;
			}

			Class classNativeConn = objNativeConn.getClass();
			if (classNativeConn == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getClass NativeConnectionAccessor returned null for input class " + strInputClassName + " field " + NativeConnFieldName +". Exiting");
				return objNativeConn;
			}

		}
		catch (Throwable Ex)
		{
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception accessing Interaction native connection");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}

		if ( (objNativeConn != null) && Collector.LoggingEnabled )
			Collector.writeToLog( "Found native connection " + objNativeConn.toString() + " for input class " + _Interaction.toString() );

		return objNativeConn;
	}

	protected static Object getDataAccessFunctionSet(Object _Interaction)
	{
		// Reads ivDataAccessFunctionSet from an InteractionImpl, following the same pattern and
		// null rules as getNativeConnection.
		Object objDataFuncSet = null;
		if ( _Interaction == null )
			return objDataFuncSet;

		Class InteractionClass = _Interaction.getClass();
		if (InteractionClass == null)
			return objDataFuncSet;

		String strInputClassName = InteractionClass.getName();
		if ( Collector.LoggingEnabled )
			Collector.writeToLog( "Looking for DataAccessFunctionSet referenced by input class: " + strInputClassName );

		try
		{


            String DataFuncSetFieldName = null;
			if( strInputClassName.equals("com.ibm.ws.rsadapter.cci.InteractionImpl"))
				DataFuncSetFieldName = "ivDataAccessFunctionSet";

			if (DataFuncSetFieldName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Input class " + strInputClassName + " not supported. Exiting");
				return objDataFuncSet;
			}

			Field fieldDataFuncSet = InteractionClass.getDeclaredField( DataFuncSetFieldName );
			if (fieldDataFuncSet == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getDeclaredField " + DataFuncSetFieldName + " returned null. Exiting");
				return objDataFuncSet;
			}
			fieldDataFuncSet.setAccessible(true);

			objDataFuncSet = fieldDataFuncSet.get(_Interaction);
			if ( objDataFuncSet == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Field.get for DataFuncSet returned null for input class " + strInputClassName + " field " + DataFuncSetFieldName +". Exiting");
				return objDataFuncSet;
			}

			Class classDataFuncSet = objDataFuncSet.getClass();
			if (classDataFuncSet == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getClass DataFuncSet returned null for input class " + strInputClassName + " field " + DataFuncSetFieldName +". Exiting");
				return objDataFuncSet;
			}

		}
		catch (Throwable Ex)
		{
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception accessing Interaction DataAccessFunctionSet");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}

		if ( (objDataFuncSet != null) && Collector.LoggingEnabled )
			Collector.writeToLog( "Found DataAccessFunctionSet " + objDataFuncSet.toString() + " for input class " + _Interaction.toString() );

		return objDataFuncSet;
	}

	protected static Object getNativeConnectionAccessor(Object _Interaction)
	{
		// Reads the ivNativeConnectionConduit field of an InteractionImpl; the messages refer to
		// its value as the NativeConnectionAccessor.
		Object objNativeConnAcc = null;
		if ( _Interaction == null )
			return objNativeConnAcc;

		Class InteractionClass = _Interaction.getClass();

		if (InteractionClass == null)
			return objNativeConnAcc;

		String strInputClassName = InteractionClass.getName();

		if ( Collector.LoggingEnabled )
			Collector.writeToLog( "Looking for WSNativeConnectionAccessor referenced by input class: " + strInputClassName );

		try
		{

            String NativeConnConduitFieldName = null;
			if( strInputClassName.equals("com.ibm.ws.rsadapter.cci.InteractionImpl"))
				NativeConnConduitFieldName = "ivNativeConnectionConduit";

			if (NativeConnConduitFieldName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Input class " + strInputClassName + " not supported. Exiting");
				return objNativeConnAcc;
			}

			Field fieldNativeConnAcc = InteractionClass.getDeclaredField( NativeConnConduitFieldName );
			if (fieldNativeConnAcc == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getDeclaredField " + NativeConnConduitFieldName + " returned null. Exiting");
				return objNativeConnAcc;
			}
			fieldNativeConnAcc.setAccessible(true);

			objNativeConnAcc = fieldNativeConnAcc.get(_Interaction);
			if ( objNativeConnAcc == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Field.get for NativeConnectionAccessor returned null for input class " + strInputClassName + " field " + NativeConnConduitFieldName +". Exiting");
				return objNativeConnAcc;
			}

			Class classNativeConnAcc = objNativeConnAcc.getClass();
			if (classNativeConnAcc == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("getClass NativeConnectionAccessor returned null for input class " + strInputClassName + " field " + NativeConnConduitFieldName +". Exiting");
				return objNativeConnAcc;
			}

		}
		catch (Throwable Ex)
		{
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception accessing Interaction NativeConnectionAccessor");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}

		if ( (objNativeConnAcc != null) && Collector.LoggingEnabled )
			Collector.writeToLog( "Found NativeConnectionAccessor " + objNativeConnAcc.toString() + " for input class " + _Interaction.toString() );

		return objNativeConnAcc;
	}

	protected static RememberedJDBCProvider createRememberedJDBCProvider( Object DS, RememberedDataSource remDS )
	{
		// Links a remembered data source to a shared RememberedJDBCProvider. The chain runs DS to
		// connection factory to provider data source, and separately DS to connection manager to
		// PMI name.
		RememberedJDBCProvider remJdbcProvider = null;

		Collector theCollector = Collector.getCollector();

		if (   (DS == null)
			|| (remDS == null) )
		{
			if (Collector.LoggingEnabled)
				Collector.writeToLog("Null input DataSource or RememberedDataSource. Exiting");
			return remJdbcProvider;
		}

		Class classDS = DS.getClass();
		String classnameDS = classDS.getName();

		if (Collector.LoggingEnabled)
			Collector.writeToLog("Looking for JDBC Provider for DataSource: " + classnameDS);

		try
		{
			// The provider data source is the registry key, so the factory and provider lookups
			// must both succeed before anything is renamed or created. If either fails, remDS is
			// left untouched.
			Object MCF = getManagedConnectionFactoryRoleObject(DS);

			if (MCF == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("ConnectionFactory not found for DataSource: " + classnameDS + ". Exiting");
				return remJdbcProvider;
			}

			Object jdbcProviderDS = getJdbcProviderDataSource(MCF);
			if (jdbcProviderDS == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("DataSource does not have JDBC Provider: " + classnameDS + ". Exiting");
				return remJdbcProvider;
			}

			Class classJdbcProvider = jdbcProviderDS.getClass();

			String classnameJdbcProvider = classJdbcProvider.getName();

			if (Collector.LoggingEnabled)
				Collector.writeToLog("Found JDBC Provider: " + classnameJdbcProvider);

			// find the characteristic name
			Object objCM = getConnectionManagerRoleObject(DS); // will return the ConnectionManager RAR role object for this resource factory

			String strPmiName = null;
			if (objCM == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("JDBC Provider ConnectionManager not found");
			}
			else
			{
				strPmiName = getConnectionManagerPmiName(objCM);
			}

			if (strPmiName == null)
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("JDBC Provider DataSource PMI name not found");
			}
			else
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("JDBC Provider DataSource PMI name: " + strPmiName);
				// remDS is renamed whether or not a provider entry already exists.
				remDS.setName(strPmiName);
			}

			// look for an existing remembered JDBC provider keyed by the provider data source
			remJdbcProvider = (RememberedJDBCProvider) theCollector.findRememberedObject(jdbcProviderDS, false);
			// Data sources that resolve to the same provider data source share one
			// RememberedJDBCProvider. Its name comes from the call that created it, so PMI names
			// found later do not rename it. If the registry holds another type under that key, the
			// cast throws, the exception is caught, and the method returns null.
			if (remJdbcProvider == null)
			{
				// Without a PMI name, the new provider takes remDS's full name.
				if (strPmiName == null)
					strPmiName = remDS.getFullName();
				remJdbcProvider = new RememberedJDBCProvider(strPmiName, jdbcProviderDS);

				theCollector.rememberThis(jdbcProviderDS, remJdbcProvider, true, false);

				if (Collector.LoggingEnabled)
					Collector.writeToLog("New RememberedJDBCProvider created");
			}
			else
			{
				if (Collector.LoggingEnabled)
					Collector.writeToLog("Existing RememberedJDBCProvider found");
			}
			// This runs for both a new and an existing provider, so remDS always points at the
			// shared entry.
			remDS.setRememberedJDBCProvider(remJdbcProvider);
		}
		catch (Throwable Ex)
		{
			if (Collector.LoggingEnabledExceptions)
			{
				Collector.writeToLog("Exception creating RememberedJDBCProvider");
				Collector.writeToLog(Collector.getStringForObject(Ex));
			}
		}

		return remJdbcProvider;
	}


	protected static String makeSQLDisplayName(String SQLText, String username)
	{
		// Example: SQL SELECT 1 with user APP gives "SELECT 1 [User: APP]". Null SQL with user APP
		// gives " [User: APP]", with a leading space. When both are null or empty, the result is
		// an empty string.
		StringBuffer SB = new StringBuffer();
		// prepare the display name from SQL and user
		if ((SQLText != null) && (SQLText.length() > 0))
			SB.append(SQLText);

		if ((username != null) && (username.length() > 0))
		{
			SB.append(" [User: ");
			SB.append(username);
			SB.append("]");
		}
		return SB.toString();
	}
}
