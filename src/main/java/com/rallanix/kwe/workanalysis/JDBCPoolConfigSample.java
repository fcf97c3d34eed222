/*
 * Holds one connection pool's configuration, fixed at construction, and writes it as a sample when
 * buildSample runs. The sample holds the current process id, five numeric settings under keys 902
 * to 906, and five strings under keys 901 and 907 to 910. getSampleType reports type 43.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class JDBCPoolConfigSample extends Sample
implements DataKeys
{
  
  private String PoolName;
  private String Driver;
  private String URL;
  private String DBName;
  private String ConnectionId;
  private long MaxConn;
  private long MinConn;
  private long ConnTimeoutWait;
  private long IdleConnTimeout;
  private long InUseConnTimeout;
  
public JDBCPoolConfigSample(
      String _PoolName, 
      long _MinConn, 
      long _MaxConn, 
      long _ConnTimeoutWait, 
      long _IdleConnTimeout, 
      long _InUseConnTimeout, 
      String _Driver, 
      String _URL, 
      String _DBName,
      String _ConnectionId)
{
  // Passes an interval time of 0 to Sample, where the counter sample passes the interval time it
  // is given.
  super(0);
  
  PoolName = _PoolName;
  MinConn = _MinConn;
  MaxConn = _MaxConn; 
  ConnTimeoutWait = _ConnTimeoutWait;
  IdleConnTimeout = _IdleConnTimeout;
  InUseConnTimeout = _InUseConnTimeout; 
  Driver = _Driver; 
  URL = _URL;
  DBName = _DBName;
  ConnectionId = _ConnectionId;
}

// javadoc inherited
protected void buildSample() throws IOException {   
   // numeric and string fields keyed by their data key ids
   defineNumericField(
      833,
      BackgroundThread.getCurrentProcessId());
   defineNumericField(902,MinConn);
   defineNumericField(903,MaxConn);
   defineNumericField(904,ConnTimeoutWait);
   defineNumericField(905,IdleConnTimeout);
   defineNumericField(906,InUseConnTimeout);
   // Pool name and connection id use keys 901 and 910, the same keys the counter sample uses for
   // them.
   defineStringField(901,PoolName);
   defineStringField(907,Driver);
   defineStringField(908,URL);
   defineStringField(909,DBName);
   defineStringField(910,ConnectionId);
}
// javadoc inherited
public int getSampleType() {
   // Type 43 marks configuration samples; counter samples return 44.
   return 43;
}


}
