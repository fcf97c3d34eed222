package com.rallanix.kwe.workanalysis;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class implements timers.
 * <p>
 * The WATimer class provides effectively the same set of services as java.util.Timer.
 */
public class WATimer extends Thread
{
	// Fields

	/** The list of WATimerTasks that have been scheduled */
	private LinkedList ListOfActiveTimerTasks;

	/** This list contains new WATimerTasks that will need to be merged into the active list. */
	private ArrayList ListOfNewTimerTasks;

  	/** This is used to shutdown the timer thread. */
    private volatile boolean ShutdownRequested;

  	/** This is used to let the cancel() routine know the timer thread has indeed shut down. */
    private volatile boolean ShutdownComplete;
	

	
	/** Creates the timer and starts its thread, as a daemon thread if requested. */
	public WATimer(boolean _isDaemon)
	{
		super("KWE Timer Thread");							// Name ourselves as the KWE Timer Thread
		
		setDaemon(_isDaemon);								// This flag indicates whether the timer thread is a daemon thread
		
		ListOfActiveTimerTasks = new LinkedList();			// The list of active timer taks - starts empty
		ListOfNewTimerTasks = new ArrayList();				// Same for the list of new timer tasks

		start();											// start the separate thread
	}


	/**
	 * This method schedules a task for execution on a regular basis.
	 *
	 */
    public void scheduleAtFixedRate(WATimerTask _Task, long _delay, long  _period)
	{
		_Task.Delay=_delay;									// how long to wait until we run the task initially
		_Task.Period=_period;								// this is the (desired) interval between runs
		_Task.RunningAtFixedRate=true;						// this run is to be used for future runs as well

		schedule(_Task);
	}
    

	/**
     * This method schedules a timer task for one-shot execution.
     */
    public void schedule(WATimerTask _Task, long  _delay)
	{
		_Task.Delay=_delay;									// how long to wait until we run the task initially
		_Task.Period=0;										// zero says this is a one time shot
		_Task.RunningAtFixedRate=false;						// this task is not rescheduled after it runs
		
		schedule(_Task);
	}
    

	
	/**
     * This method queues a timer task for the timer thread.
	 * <p>
	 * For internal use only.
     */
    private synchronized void schedule(WATimerTask _Task)
	{		
		ListOfNewTimerTasks.add(_Task);							// add the new request to the new list

		notify();												// kick our own thread
	}


	
    /**
     * Terminates the timer.
     * <p>
     * Stops the timer thread and waits until it has shut down.
     */    
    public synchronized void cancel()
	{
		ShutdownRequested=true;									// Indicate in our own thread
		notify();

		boolean WasInterrupted=false;
		while (!ShutdownComplete)					// wait for ourselves above to verify the shutdown actual occurred
		{
			try
			{
				wait();
			}
			catch (InterruptedException _ex)
			{
				WasInterrupted=true;
			}
		}
		if (WasInterrupted)
		{
			Thread.currentThread().interrupt();
		}
	}



    /**
     * This method runs the timer thread
     */
	public void run()
	{
		try
		{
			while (!ShutdownRequested)
			{
				synchronized(this)				// hold the lock for this thread
				{
					mergeInNewTasks();								// merge in (and sort by next runtime) any new request
					
					long NextTimeToWakeup = determineNextTimeToWakeup();		// get how long to wait until the next wakeup
					if (NextTimeToWakeup==0)								// 0 means no requests ready
					{
						wait();
					}
					else if (NextTimeToWakeup>0)							// >0 means a task is due to be executed later
					{
						wait(NextTimeToWakeup);
					}
										// -1 just means we can execute immediately.
				}						// release the lock.

				executeReadyTasks();				// Always run the runable, then see if re-scheduling is required.
			}
		}
		catch (InterruptedException _Ex)
		{
		}

		synchronized(this)								// ---- now on wake-up ----
		{
			ShutdownComplete=true;
			notify();
		}
	}


	/**
	 * This method will know whether the next requested timer running should be done.
	 *
	 * return
	 *		 0  mean no timers scheduled to run at all
	 *		-1  means one or more timer are ready to run
	 *		>0 the number of milliseconds to wait until we are scheduled to
	 *				run the next timer task.
	 */
	private long determineNextTimeToWakeup()
	{
		if (ListOfActiveTimerTasks.size()==0)				// if no one is scheduled, we'll wait until new ones come in
		{
			return 0;
		}
		else													// there is one active
		{
			long CurrentTime = System.currentTimeMillis();		// see what time it is now
			
			WATimerTask NextTimerTask = (WATimerTask)ListOfActiveTimerTasks.get(0);	// the first one on the list will run next
			
			if (CurrentTime>=NextTimerTask.NextTimeToRun)
			{
				return -1;										// -1 means we should run now
			}
			else
			{
				return (NextTimerTask.NextTimeToRun - CurrentTime);		// this is how long we should wait (ms)
			}
		}
	}



	/**
	 * Runs the schedule tasks
	 */
	private void executeReadyTasks()
	{
		while(ListOfActiveTimerTasks.size()>0)								// we do multiple if more than one is ready
		{
			WATimerTask NextTimerTask = (WATimerTask)ListOfActiveTimerTasks.getFirst();	// the first one on the list will run next
				
			long CurrentTime = System.currentTimeMillis();					// see what time it is now

			if (CurrentTime<NextTimerTask.NextTimeToRun)					// if the next task is not due yet, break from loop
			{
				break;
			}
			
			ListOfActiveTimerTasks.removeFirst();							// always remove it when we launch it.
			try
			{
				NextTimerTask.run();										// have this timer task run
			} catch (Throwable _Ex)
			{
				if (Collector.LoggingEnabledExceptions)
				{
				  System.out.println(new StringBuffer().append("Exception ").append(Collector.getStringForObject(_Ex)).append(" was caught in Timer.executeReadyTasks").toString());
				  Collector.printStackTraceToLog(_Ex);
				}
			} finally
			{
				if (NextTimerTask.RunningAtFixedRate)							// if this was a fixed-rate, need to reschedule
					{
						NextTimerTask.NextTimeToRun = CurrentTime + NextTimerTask.Period;
						insertNewTimerTask(NextTimerTask);								// puts it back on the fixedrate list
					}
			}
		}
	}
	

	
	/**
	 * This method moves tasks from the new list into the active list.
	 */
	private synchronized void mergeInNewTasks()
	{
		while (ListOfNewTimerTasks.size()>0)					// we do multiple if more than one is new
			{
			WATimerTask NextTimerTask = (WATimerTask)ListOfNewTimerTasks.remove(0);	// will process in order received
			
			long CurrentTime = System.currentTimeMillis();		// get the current time
			
			NextTimerTask.NextTimeToRun = CurrentTime + NextTimerTask.Delay;		// getting from new list and calculating new time to wakeup
			
			insertNewTimerTask(NextTimerTask);					// put the new item onto the list in the correct order of running it
		}
	}

  

	
	/**
	 * This method inserts a new task into the timer's list.
	 */
	private void insertNewTimerTask(WATimerTask _NewTask)
	{
		ListIterator Iter = ListOfActiveTimerTasks.listIterator();
	    
	    int ListIndex = 0;
	    while (Iter.hasNext())
	    {
		   WATimerTask NextTask = (WATimerTask)Iter.next();
		   if (_NewTask.NextTimeToRun < NextTask.NextTimeToRun)
 		   {
	 		   ListOfActiveTimerTasks.add(ListIndex,_NewTask);
		       return;
		   }
		   ListIndex++;
	    }
	    
	    ListOfActiveTimerTasks.add(_NewTask);
	}

}
