package com.rallanix.kwe.workanalysis;

/**
* This interface defines the interface that all parties that are 
* interested in knowing about the status of application tracing 
* implement.
**/
public interface AppTraceInterestedParty
  {
  /** this method is called when the passed AppTrace object is about to start
      collecting data.
  **/
  public void notifyAppTraceStarting(AppTrace _AppTrace);
  
  /** this method is called when the passed AppTrace object is stopping.
  **/
  public void notifyAppTraceStopping(AppTrace _AppTrace);
  }
