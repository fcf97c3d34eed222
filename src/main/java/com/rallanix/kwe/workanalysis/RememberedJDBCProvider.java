package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
* The RememberedJDBCProvider class represents a JDBC Provider under observation by KWE.
* One such RememberedJDBCProvider object is created for each JDBC Provider under observation.
*/

public class RememberedJDBCProvider extends Sample implements SampleSource {

/**
* The full name of the provider.
*/
    protected String fullname;

/**
* The abbreviated form of the full name, obtained from the Collector.
*/

    
    protected String abbrevname;
    
/**
* A string representation of the JDBC Provider (driver) implementation class name
* for this RememberedJDBCProvider.
*/

    protected String JdbcProviderImplName;

/**
* The abbreviated Database Product name reported by the JDBC driver.
*/

    protected String productName;

/**
* The abbreviated Database Product version reported by the JDBC driver.
*/

    protected String productVersion;

/**
* A string representation of the full Database Product name reported by the JDBC driver.
*/

    

    protected String fullProductName;

/**
* A string representation of the full Database Product version reported by the JDBC driver.
*/

    protected String fullProductVersion;

    private int numAllocatedConnections;
    private int numReturnedConnections;

    private long totalConnectionWait;

    private long worstConnectionWait;

    private int numQueries;
    private int numUpdates;
    private int numExecutes;

    private long totalQueryWait;
    private long totalUpdateWait;
    private long totalExecuteWait;

    private int numCreatedConnections;
    private int numDestroyedConnections;

    private int numCurrentDataSources;
    private int numLifeTimeDataSources;


/**
* Constructor for a JDBC Provider object. Records the full name, its
* abbreviation and the implementation class name of the given object.
* 
* @param _fullname Full name of the JDBC provider
* @param _JdbcProviderImpl object whose class name is recorded as the implementation name
*/

    public RememberedJDBCProvider(String _fullname, Object _JdbcProviderImpl) {
        super(0);

        fullname = _fullname;
        // The abbreviation is computed once here and kept for the life of this object.
        abbrevname = Collector.getCollector().getAbbreviation(_fullname);
        // _JdbcProviderImpl must not be null. Calling getClass on null throws NullPointerException
        // out of the constructor.
        JdbcProviderImplName = _JdbcProviderImpl.getClass().getName();

        if (Collector.LoggingEnabled) {
            Collector.writeToLog("RememberedJDBCProvider for " + JdbcProviderImplName +
                                  " created. Fullname: " + fullname +
                                  "  Abbreviated name: " + abbrevname);
        }
    }


/**
* Clears all counters collected about this provider.
*/

    public synchronized void clear() {

        // The data source counts and the product name and version are not reset, so they survive a
        // clear.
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
        numCreatedConnections = 0;
        numDestroyedConnections = 0;

    }
    // end of clear

/**
* Associates a RememberedDataSource with the JDBC provider. A null
* RememberedDataSource records that one is no longer associated.
* 
* @param DS The datasource that's associated with the provider.
* @param remDS The RememberedDataSource for the datasource.
*/

    public synchronized void setRememberedDataSource(Object DS,
                                RememberedDataSource remDS) {
        String strDS;
        String remDSFullName;
        
        // A null remDS always decrements the current count, ignores DS and leaves the lifetime
        // count unchanged. The current count stays balanced only if each non-null association is
        // matched by one null call. A non-null remDS with a null DS does nothing at all.
        if (remDS == null) {
            numCurrentDataSources--;
            if (Collector.LoggingEnabled) {
                Collector.writeToLog(
                    "Current and lifetime number of RememberedDataSources associated: " +
                    numCurrentDataSources + "  " + numLifeTimeDataSources);
            }
        } 
        else if (DS != null) {
        
            strDS = DS.toString();
        
            remDSFullName = remDS.getFullName();
            remDS.getAbbreviatedName();
            if (Collector.LoggingEnabled) {
                Collector.writeToLog("RememberedJDBCProvider associating " + strDS
                                    + " (" + remDSFullName + ") with " + JdbcProviderImplName);
            }
        
//Set up pointers to the RememberedJDBCProvider in the RememberedDataSource
            remDS.setRememberedJDBCProvider(this);
        
            // The counts are raised only after the back-link to this provider has been set on
            // remDS.
            numCurrentDataSources++;
            numLifeTimeDataSources++;
            if (Collector.LoggingEnabled) {
                Collector.writeToLog(
                    "Current and lifetime number of RememberedDataSources associated: " +
                    numCurrentDataSources + "  " + numLifeTimeDataSources);
            }
        }
    } // end setRememberedDataSource


/**
* Routine returns JDBC Provider full Name.
*/

    public String getFullName() {
        return fullname;
    }

    public String getAbbreviatedName() {
        return abbrevname;
    }

/**
* Routine returns JDBC Provider Name (the abbreviated name).
*/

    public String getName() {
        return getAbbreviatedName();
    }

/**
* Routine returns JDBC Provider Implementation Class Name.
*/

    public String getJdbcProviderImplName() {
        return JdbcProviderImplName;
    }

/**
* This routine is called when a connection is allocated. It adds to the
* allocation counter, the totalConnectionWait time and the worst connection
* wait time. If the product name is not yet known, it is taken from the
* connection's metadata.
* 
* @param _Connection the allocated connection
* @param _DelayTime the time taken
* 
* @see java.sql.Connection#getMetaData()
* @see java.sql.DatabaseMetaData#getDatabaseProductName()
* @see java.sql.DatabaseMetaData#getDatabaseProductVersion()
*/

    public synchronized void newConnectionAllocateDelay(Connection _Connection,
                                                        long _DelayTime) {
        // The count and wait totals are updated on every call. Metadata is read only while
        // productName is null, that is, until the first connection whose metadata call returns a
        // value or throws SQLException.
        numAllocatedConnections++;
        totalConnectionWait += _DelayTime;

//handle worst connection wait designation
        if (_DelayTime > worstConnectionWait) {
            // This is a strict comparison, so the worst wait only grows. Zero or negative delays
            // never replace the initial 0.
            worstConnectionWait = _DelayTime;
        }

//if productname is already set, no point in getting it
        if (productName == null) {

//if there is no connection, no point in getting it
            if (_Connection != null) {

//get the metadata for this connection
                try {
                        DatabaseMetaData Metadata;

                        // Null metadata leaves productName null, so a later allocation tries
                        // again.
                        Metadata = _Connection.getMetaData();

//handle jdbc connections that don't have metadata
                        if (Metadata == null) {
                             if (Collector.LoggingEnabled) {
                                 Collector.writeToLog("Connection metadata not found. RememberedJDBCProvider." + fullname
                                         + " product name not set");
                             }

                        } 
                        else {
                            Collector TheCollector = Collector.getCollector();

                            fullProductName = Metadata.getDatabaseProductName();
                            fullProductVersion = Metadata.getDatabaseProductVersion();
                            
                            // The abbreviations are what buildSample sends; the full name and
                            // version are only logged.
                            productName = TheCollector.getAbbreviation(fullProductName);
                            productVersion = TheCollector.getAbbreviation(fullProductVersion);

                            if (Collector.LoggingEnabled) {
                                Collector.writeToLog("Connection metadata found. RememberedJDBCProvider:" + fullname
                                    + " Product name,version: " + fullProductName + " (" + productName
                                    + ")  " + fullProductVersion + " (" + productVersion + ")" );
                            }
                        }
                } 
                
//handle metadata calls that might throw an exception
                catch (SQLException _Ex) {
                        // Setting "Unknown" stops all further metadata attempts, because
                        // productName is no longer null. Only SQLException is caught; a runtime
                        // exception reaches the caller after the counters were already updated.
                        productName = "Unknown";
                        productVersion = "Unknown";

                        if (Collector.LoggingEnabledExceptions) {
                            Collector.writeToLog("RememberedJDBCProvider." + fullname + "" + "exception in newConnectionDelay(): "
                                + Collector.getStringForObject(_Ex));
                        }
                }
            } // end of getting product information

        } // end of blocks to get product name and version
    }

// end of newConnectionAllocateDelay
/**
* Counts a returned connection.
*/

    public synchronized void newConnectionCloseDelay(Connection _Connection,
                                                     long _DelayTime ) {
        // Only counts the return; the connection and delay are not recorded.
        numReturnedConnections++;
    }


/**
* Records the delay of a query. The count is incremented only when requested;
* otherwise the delay is added only if a query has already been counted.
* 
* @param  _Delay is the length of time taken
* @param  _ShouldIncrementCount whether to count a new query
*/

    public synchronized void newQueryDelay(long _Delay, boolean _ShouldIncrementCount) {
        // A delay without a count is added only after at least one query has been counted since
        // the last clear. Example: (10, true) then (5, false) gives numQueries 1 and
        // totalQueryWait 15. A (5, false) right after a clear is dropped.
        if (_ShouldIncrementCount) {
            numQueries++;
            totalQueryWait += _Delay;
        }
        else {
            if (numQueries > 0) {
                totalQueryWait += _Delay;
            }
        }
    }


/**
* Records the delay of an update.
* 
* @param  _DelayTime is the length of time taken
*/

    public synchronized void newUpdateDelay(long _DelayTime) {
        numUpdates++;
        totalUpdateWait += _DelayTime;
    }


/**
* Records the delay of an execute.
* 
* @param _DelayTime is the length of time taken
*/

    public synchronized void newExecuteDelay(long _DelayTime) {
        numExecutes++;
        totalExecuteWait += _DelayTime;
    }

/**
* Returns Sample Type associated with a JDBC Provider (JDBC Provider data type).
* Does nothing else.
*/

    public int getSampleType() {
        return 34;
    }


/**
* Builds a sample capturing current data on this JDBC Provider.
*/

    protected synchronized void buildSample() throws IOException {
        if (Collector.LoggingEnabled) {
            Collector.writeToLog("Building sample for JDBCProvider .. " + fullname);
            Collector.writeToLog("Product name and version .......... " + productName
                                    + " " + productVersion);
            Collector.writeToLog("Connections allocated ............. " + numAllocatedConnections);
            Collector.writeToLog("Number of queries ................. " + numQueries);
            Collector.writeToLog("Number of updates ................. " + numUpdates);
            Collector.writeToLog("Number of executes ................ " + numExecutes);

            Collector.writeToLog("Total connection wait time ........ " + totalConnectionWait);
            Collector.writeToLog("Worst connection wait time ........ " + worstConnectionWait);
            Collector.writeToLog("Total query wait time ............. " + totalQueryWait);
            Collector.writeToLog("Total update wait time ............ " + totalUpdateWait);
            Collector.writeToLog("Total execute wait time ........... " + totalExecuteWait);
        }

// Process id, Number of Connections Allocated and Connection Wait times.
        defineNumericField(4,
                        BackgroundThread.getCurrentProcessId());
        defineNumericField(783, numAllocatedConnections);
        defineNumericField(784, totalConnectionWait);
        defineNumericField(785, worstConnectionWait);

// Query, Update and Execute Statistics
        defineNumericField(786, numQueries);
        defineNumericField(787, totalQueryWait);
        defineNumericField(788, numUpdates);
        defineNumericField(789, totalUpdateWait);
        defineNumericField(790, numExecutes);
        defineNumericField(791, totalExecuteWait);

// String Fields
        if (abbrevname != null) {
        // String fields are defined only when non-null. Until a connection's metadata has been
        // read, the product name and version are left out of the sample. Numeric fields are always
        // defined, and building a sample does not reset them.
        defineStringField(8, abbrevname);
        }
        if (productName != null) {
            defineStringField(781, productName);
        }
        if (productVersion != null) {
            defineStringField(782, productVersion);
        }
    }


/**
* Sets the interval time and hands this sample to the handler.
* 
* @param _Handler receives the sample.
* @param _IntervalTime is the interval time for this sample set.
* @param _Request is the request that initiated this collection.
* 
* @exception SampleCollectionInterrupted if the handler is interrupted.
*/

    public void returnSamples(CollectedDataHandler _Handler, int _IntervalTime,
                                     Request _Request)
            throws SampleCollectionInterrupted {

        if (Collector.LoggingEnabled) {
            Collector.writeToLog("Returning sample for JDBCProvider " + fullname +
                                  " Interval Time: " + _IntervalTime);
        }

        // The interval time is set before the handoff so that the handler sees it on this sample.
        setIntervalTime(_IntervalTime);

        // The handler receives this object itself; buildSample is not called here.
        _Handler.handleSamples(this);
    }

    public String toString() {
        return fullname;
    }

}
