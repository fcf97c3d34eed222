package com.rallanix.kwe.workanalysis;

/**
 * This is the base class for timer operations.
 * <p>
 * It implements java.lang.Runnable.
 * <p>
 * It adds data to keep track of its run time.
 */
public abstract class WATimerTask implements Runnable
{
  protected long Delay;				// how long til first run
  protected long Period;			// if running again, how long between runs

  protected long NextTimeToRun;					// current time plus (first time we) delay, or now plus period again (if running reoccurrence)
  
  protected boolean RunningAtFixedRate;			// Whether this job will run repeatedly


  
  public String toString()
  {
	StringBuffer SB = new StringBuffer(super.toString());
    SB.append(new StringBuffer().append(" Delay = ").append(Delay).append(" Period = ").append(Period).append(" NextTimeToRun =").append(NextTimeToRun).toString());
	
    return SB.toString();
  }

  
	/**
 	 * The task to run should be specified in the implementation
	 * of this method.
	 */
	public abstract void run();
    
    
}
