package com.rallanix.kwe.workanalysis;

/**
 * The abstract base class of all Workload Analysis Exceptions.
 *
 */
public abstract class WorkloadAnalysisException extends Exception {
  
  private String Reason;
  private boolean MessageWasWritten;
   
   
  protected WorkloadAnalysisException(String reason) {
     super(reason);
     Reason = reason;
     MessageWasWritten = false;
   }
   
   
   public String toString() { 
     return Reason;
   }
   
   
   /**
    * Writes the exception to the console unless the exception has previously
    * written the message.
    */
  public void writeMessage() {
    if (MessageWasWritten == false && Reason != null) {
       System.out.println(Reason);
       System.err.println(Reason);  
      
       Globals.writeToMVSConsole(Reason);
      
      MessageWasWritten = true; 
    }
  }

  
}
