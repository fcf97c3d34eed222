package com.rallanix.kwe.workanalysis;

/**
  <p>Title: GCLogMessageHandler</p>
  <p> This interface reads in garbage collection info from a file or OS command.</p>

  
*/

public interface GCLogMessageHandler
{
  public GCParseEngine parseEngine();
  public void handleMessage(String byteBuffer);
  public void stopHandleMessage();
  public SampleSource getSampleHandler();
}
