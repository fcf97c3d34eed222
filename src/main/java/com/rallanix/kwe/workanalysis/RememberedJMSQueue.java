package com.rallanix.kwe.workanalysis;

/**
* The RememberedJMSQueue class represents a JMS Queue under observation by KWE.
* One such RememberedJMSQueue object is created for each JMS Queue under observation.
*/

public class RememberedJMSQueue {
    private  String queueName;
    private  String queueManagerName;

    /**
     * The queue manager name comes first, then the queue name.
     */
    public RememberedJMSQueue (String _QueueManagerName, String _QueueName) {
        queueName = _QueueName;
        queueManagerName =_QueueManagerName;
    }


    public String getQueueManagerName() {
       return queueManagerName;
    }


    public String getQueueName() {
        return queueName;
    }
 
   public String toString()
   {
       String manName;
       String que;
       
       manName = queueManagerName;
       que = queueName;
       // The format is manager/queue, e.g. "QM1/ORDERS". A null part prints as "null".
       return(manName + "/" + que);
   }    
    
} // end RememberedJMSQueue
