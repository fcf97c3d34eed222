package com.rallanix.kwe.workanalysis;

import java.sql.Connection;

/**
 * This class implements the Collector's notion of remembered data source.  These remembered
 * data sources are used to count number of queries and updates that are associated with a
 * particular data source.
 */
public class RememberedDataSource
{
    /**
     * Set only through setRememberedJDBCProvider. The constructor tells its provider about this
     * object but does not store it here, so the delay methods forward nothing until the setter is
     * called.
     */
    protected RememberedJDBCProvider rememberedJdbcProvider;
    protected String datasourceImplName;
    protected String abbrevname;
    protected String fullname;
    private int numAllocatedConnections;
    private int numReturnedConnections;
    private int numQueries;
    private int numUpdates;
    private int numExecutes;
    private long totalQueryWait;
    private long totalUpdateWait;
    private long totalExecuteWait;
    private long totalConnectionWait;
    private long worstConnectionWait;
    // user name associated with this data source
    private String userName;
    /**
     * @param _fullname : full name of the data source (URL when the Data
     *	source is being created using DriverManager; JNDI name when the Data
     *	source is being created using JNDI)
     * @param _datasource : data source implementation instance
     * @param _remJdbcProvider : remembered JDBC provider interface - if one
     * is available, null if no such interface is available
     * @param username : user name associated with this data source
     */
    public RememberedDataSource(String _fullname, Object _datasource,
	    RememberedJDBCProvider _remJdbcProvider, String username)
    {
	super();
	fullname = _fullname;
	// Names are stored in the Collector's abbreviated form. setName refreshes both forms together.
	abbrevname = Collector.getCollector().getAbbreviation(_fullname);
	// _datasource must be non-null, since its class name is read.
	datasourceImplName = _datasource.getClass().getName();
	userName = username;
	if (Collector.LoggingEnabled)
	{
	    Collector.writeToLog("Creating RememberedDataSource for "
		    + datasourceImplName + " Fullname: " + fullname
		    + "  Abbreviated name: " + abbrevname);
	}
	if (_remJdbcProvider != null)
	{
	    _remJdbcProvider.setRememberedDataSource(_datasource, this);
	}
    }

    public String getFullName()
    {
	return fullname;
    }

    public String getAbbreviatedName()
    {
	return abbrevname;
    }

    public String getName()
    {
	// Gives the abbreviated form, not the full name.
	return getAbbreviatedName();
    }

    public void setName(String _fullname)
    {
	fullname = _fullname;
	abbrevname = Collector.getCollector().getAbbreviation(_fullname);
    }

    public void setRememberedJDBCProvider(
	    RememberedJDBCProvider _remJdbcProvider)
    {
	rememberedJdbcProvider = _remJdbcProvider;
    }

    public RememberedJDBCProvider getRememberedJDBCProvider()
    {
	return rememberedJdbcProvider;
    }

    /**
     * Causes this remembered data source to clear all of its count parameters.
     */
    public synchronized void clear()
    {
	numAllocatedConnections = 0;
	numReturnedConnections = 0;
	numQueries = 0;
	numUpdates = 0;
	numExecutes = 0;
	totalConnectionWait = 0;
	totalQueryWait = 0;
	totalUpdateWait = 0;
	totalExecuteWait = 0;
	worstConnectionWait = 0;
    }

    /**
     * This method is to be invoked by data-source level code
     * when a new connection is allocated.
     * @param _Connection : the allocated connection; null if the caller cannot
     * supply this information.
     * @param _DelayTime : time taken to allocate the connection in milliseconds.
     */
    public synchronized void newConnectionAllocateDelay(Connection _Connection,
	    long _DelayTime)
    {
	// Counters are updated before the provider check, so they are kept whether or not a provider
	// is set.
	numAllocatedConnections++;
	totalConnectionWait += _DelayTime;
	// Tracks the largest single wait. For example, delays 40, 120 and 70 leave it at 120.
	if (_DelayTime > worstConnectionWait)
	{
	    worstConnectionWait = _DelayTime;
	}
	if (rememberedJdbcProvider == null)
	{
	    if (Collector.LoggingEnabled)
	    {
		Collector
			.writeToLog("RememberedJDBCPovider not defined. Connection get delay not recorded for "
				+ fullname + " (" + abbrevname + ")");
	    }
	}
	else
	{
	    rememberedJdbcProvider.newConnectionAllocateDelay(_Connection,
		    _DelayTime);
	    if (Collector.LoggingEnabled)
	    {
		Collector
			.writeToLog("RememberedJDBCPovider defined. Connection get delay recorded for "
				+ fullname + " (" + abbrevname + ")");
	    }
	}
    }

    /**
     * This method is to be invoked by data-source level code
     * when a connection is returned or closed.
     * @param _Connection : the returned connection; null if the caller cannot
     * supply this information.
     * @param _DelayTime : time taken to close the connection in milliseconds.
     */
    public synchronized void newConnectionCloseDelay(Connection _Connection,
	    long _DelayTime)
    {
	// Close delays are counted but not summed here. The delay reaches only the provider.
	numReturnedConnections++;
	if (rememberedJdbcProvider == null)
	{
	    if (Collector.LoggingEnabled)
	    {
		Collector
			.writeToLog("RememberedJDBCPovider not defined. Connection close delay not recorded for "
				+ fullname + " {" + abbrevname + ")");
	    }
	}
	else
	{
	    rememberedJdbcProvider.newConnectionCloseDelay(_Connection,
		    _DelayTime);
	}
    }

    /**
     * This method is invoked by callers after a query is made against this
     * data source.  In order to avoid duplicating counts, the boolean parameter
     * is provided; if the parameter indicates that this is indeed a new query,
     * it increments the count values.
     * @param _Delay : number of milliseconds taken to process the query
     * @param _ShouldIncrementCount : if true, the number of queries performed
     * against this datasource should be incremented.  If false, the delay is
     * only added when queries have already been counted.
     */
    public synchronized void newQueryDelay(long _Delay,
	    boolean _ShouldIncrementCount)
    {
	// Passing false adds the delay to a query already counted. With no query counted yet the delay
	// is dropped, so newQueryDelay(50, false) on a fresh source leaves totalQueryWait at 0. The
	// provider always gets both arguments.
	if (_ShouldIncrementCount)
	{
	    numQueries++;
	    totalQueryWait += _Delay;
	}
	else if (numQueries > 0)
	{
	    totalQueryWait += _Delay;
	}
	if (rememberedJdbcProvider == null)
	{
	    if (Collector.LoggingEnabled)
	    {
		Collector
			.writeToLog("RememberedJDBCPovider not defined. Connection query delay not recorded for "
				+ fullname + " {" + abbrevname + ")");
	    }
	}
	else
	{
	    rememberedJdbcProvider.newQueryDelay(_Delay, _ShouldIncrementCount);
	}
    }

    /**
     * This method records updates against this datasource.
     * @param _DelayTime : number of milliseconds taken to do the update.
     */
    public synchronized void newUpdateDelay(long _DelayTime)
    {
	// Every call counts as one update. Unlike queries, there is no flag to avoid double counting.
	numUpdates++;
	totalUpdateWait += _DelayTime;
	if (rememberedJdbcProvider == null)
	{
	    if (Collector.LoggingEnabled)
	    {
		Collector
			.writeToLog("RememberedJDBCPovider not defined. Connection update delay not recorded for "
				+ fullname + " {" + abbrevname + ")");
	    }
	}
	else
	{
	    rememberedJdbcProvider.newUpdateDelay(_DelayTime);
	}
    }

    /**
     * This method records executions that are not queries or updates against this datasource.
     * @param _DelayTime : number of milliseconds taken to do the execution.
     */
    public synchronized void newExecuteDelay(long _DelayTime)
    {
	numExecutes++;
	totalExecuteWait += _DelayTime;
	if (rememberedJdbcProvider == null)
	{
	    if (Collector.LoggingEnabled)
	    {
		Collector
			.writeToLog("RememberedJDBCPovider not defined. Connection execute delay not recorded for "
				+ fullname + " {" + abbrevname + ")");
	    }
	}
	else
	{
	    rememberedJdbcProvider.newExecuteDelay(_DelayTime);
	}
    }

    /**
     * Returns the full, unabbreviated name.
     */
    public String toString()
    {
	return fullname;
    }

    /**
     * @return user name associated with this data source
     */
    public String getUserName()
    {
	return userName;
    }
    /**
     * @param username
     */
    public void setUserName(String username)
    {
	userName = username;
    }
}
