package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * This class is the statistics class for queue connections.
 */
public class JMSQueueStat
extends Sample 
implements SampleSource 
{  
   private String queueManagerName;
   private String queueName;
   private int numGet;
   private int numPut;
   private int numBrowse;
   private long totalGetTime;
   private long totalPutTime;
   private long totalBrowseTime;
   private int HashCode;
   
   /**
    * HashCode stays 0 here, which matches the hash of two empty names. Any two instances made this
    * way are equal.
    */
   public JMSQueueStat() 
   {
     super(0);
	 queueManagerName = "";
	 queueName = "";  
   }   
   
   public JMSQueueStat(String _QueueManagerName, String _QueueName) 
   {
	 super(0);
	 queueManagerName = _QueueManagerName;
	 queueName = _QueueName;
	 // Null names become "", so equals never sees null, and a null name and "" count as the same
	 // queue.
	 if(queueManagerName == null)
	 {
	  queueManagerName = "";
	 }
	 if(queueName == null)
	 {
	  queueName = "";
	 }
	 // Computed once from the names, which never change after construction. Swapped names hash
	 // alike, but equals still tells them apart.
	 HashCode = queueManagerName.hashCode()^queueName.hashCode();
   }   
   
   public boolean equals(Object _OtherObject) 
   {
	 boolean bReturn = false;
	 if(_OtherObject instanceof JMSQueueStat) 
	 {
	  JMSQueueStat OtherObject = (JMSQueueStat)_OtherObject;
	  // Only the two names decide equality. Counts and times are excluded, so an instance can
	  // serve as a map key while its counters change.
	  bReturn = 
		queueManagerName.equals(OtherObject.queueManagerName) &&
		queueName.equals(OtherObject.queueName);
	 }      
     return bReturn;
   }
   
   
   /**
	   * This method gets the number of browse requests
	   */
   public int getNumBrowse() 
   {
		 return numBrowse;
   }
   
   /**
	   * This method gets the number of get requests
	   */
   public int getNumGet() 
   {
		 return numGet;
   }
   
   /**
	   * This method gets the number of put requests
	   */
   public int getNumPut() 
   {
		 return numPut;
   }
   
   /**
	   * This method gets the queue manager name
	   */
   public String getQueueManagerName() 
   {
		 return queueManagerName;
   }
   
   /**
	   * This method gets the queue name
	   */
   public String getQueueName() 
   {
		 return queueName;
   }
   
   /**
	   * This method gets the total time for all the browse requests
	   */
   public long getTotalBrowseTime() 
   {
		 return totalBrowseTime;
   }
   
   /**
	   * This method gets the total time for all the get requests
	   */
   public long getTotalGetTime() 
   {
		 return totalGetTime;
   }
   
   /**
	   * This method gets the total time for all the put requests
	   */
   public long getTotalPutTime() 
   {
		 return totalPutTime;
   }
   
   public int hashCode() 
   {
		 return HashCode;
   }
   
   public String toString() 
   {
     return "Queue Manager " + queueManagerName + "   queue " + 
     queueName + "  Num Gets = " + numGet + " total time = " + 
     totalGetTime + "  Num Puts = " + numPut + " total time = " + 
     totalPutTime + "  Num Browse = " + numBrowse + " total time = " +
     totalBrowseTime;
   }
   
   // javadoc inherited
   public int getSampleType() 
   {
	  return 35;
   }
   
   // javadoc inherited
   protected synchronized void buildSample() throws IOException 
   {
	  // numeric and string fields keyed by their data key ids
	  defineNumericField(4,
		BackgroundThread.getCurrentProcessId());
	  
	  defineNumericField(802,numGet);
	  defineNumericField(803,numPut);
	  defineNumericField(804,numBrowse);
	  defineNumericField(805,totalGetTime);
	  defineNumericField(806,totalPutTime);
	  defineNumericField(807,totalBrowseTime); 
	  if(queueManagerName != null) 
	  {
		defineStringField(800,queueManagerName);
	  }
	  if(queueName != null) 
	  {
		defineStringField(801,queueName);
	  }      
   }
   
   /**
	* This method is called to indicate that a
	* browse request on the queue completed.
	*/
   public synchronized void newBrowseRequestCompleted(long _AmountOfTime,
												 int _NumRequests) 
   {
	 // Counters are updated under the instance lock. buildSample reads them under it; getters read them without it.
	 numBrowse += _NumRequests;
	 totalBrowseTime += _AmountOfTime;
   }
   /**
	* This method is called to indicate that a
	* get request on the queue completed.
	*/
   public synchronized void newGetRequestCompleted(long _AmountOfTime,
												 int _NumRequests) 
   {
	 numGet += _NumRequests;
	 totalGetTime += _AmountOfTime;
   }
   /**
	* This method is called to indicate that a
	* put request on the queue completed.
	*/
   public synchronized void newPutRequestCompleted(long _AmountOfTime,
												 int _NumRequests) 
   {
	 numPut += _NumRequests;
	 totalPutTime += _AmountOfTime;
   }   
   // javadoc inherited
   public void returnSamples(CollectedDataHandler _Handler,
					   	     int _IntervalTime, Request _Request) throws SampleCollectionInterrupted 
	{
	 setIntervalTime(_IntervalTime);
	 // The instance itself is handed over, not a copy, so later completions still change what the
	 // handler holds.
	 _Handler.handleSamples(this);
	}
  
}
