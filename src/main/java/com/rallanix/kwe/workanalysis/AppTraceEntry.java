/*
 * Holds one application trace event (type, stack depth, wall-clock and CPU time, class, method,
 * object, parameters, user, address, thread, method signature, line number) and renders it as a
 * '#'-delimited text line. The nested AppTraceSample wraps an entry for transport: buildSample
 * writes each field under a numeric key, and the static build reads those keyed fields back from a
 * stream and rebuilds an entry through the normal constructor. Both sides must agree on the key
 * numbers, so any key change has to be made in buildSample and build together.
 */
package com.rallanix.kwe.workanalysis;

import java.io.EOFException;
import java.io.IOException;

/**
* This class represents a single entry in an AppTrace section/function.
**/
public class AppTraceEntry
  {
  /**
  * This class is used to allow the building of AppTraceEntry Samples in the 
  * collection system.
  **/
  public static class AppTraceSample extends Sample
    {
    /**
     * Shared with the AppTraceEntry that created this sample through getSample; it holds a
     * reference to that entry, so later set() calls on the entry change what the sample sends.
     */
    AppTraceEntry Entry;
    
    private AppTraceSample(AppTraceEntry _AppTraceEntry)
      {
      super(0);
      Entry=_AppTraceEntry;
      }
    private AppTraceSample(int _eventType,int _stackLevel,long _time,long _CPUTime,
        String _ClassName,String _MethodName,String _Object,String _parms,
        String _user,String _ipAddr,String _threadName,String _MethodSignature,int _LineNumber)
      {
      super(0);
      
      //  Use normal new AppTraceEntry constructor.
      Entry =new AppTraceEntry(_eventType,_stackLevel,_time,_CPUTime,_ClassName,_MethodName,
                                _Object,_parms,_user,_ipAddr,_MethodSignature,_LineNumber);
      // The entry constructor stamps the name of the thread running build, so the thread name read
      // from the stream is put back here.
      Entry.time=_time;                          
      Entry.threadName = _threadName;
      }
    
    public int getSampleType() {return 60;}
    
    /**
     * Numeric keys 1030-1032, 1040 and 1042 carry the numbers and keys 1033-1039 and 1041 carry
     * the strings; build's switch statements must use the same keys.
     */
    protected void buildSample() throws IOException
      {
      defineNumericField(1030,Entry.eventType);
      defineNumericField(1031,Entry.stackLevel);
      defineNumericField(1032,Entry.time);
      defineNumericField(1040,Entry.CPUTime);
      defineNumericField(1042,Entry.LineNumber);
      defineStringField(1033,Entry.className);
      defineStringField(1034,Entry.methodName);
      defineStringField(1035,Entry.object);
      defineStringField(1036,Entry.parms);
      defineStringField(1037,Entry.user);
      defineStringField(1038,Entry.ipAddr);
      defineStringField(1039,Entry.threadName);
      defineStringField(1041,Entry.methodSignature);
      }
    
    /**
    * This method reconstructs a TransportableData object from the input stream.  This should only be used
    * by the receiving end of the collection.  This simply returns the Entry object (built by the regular 
    * constructor) in a wrapped class.
    **/
    public static TransportableData build(EncodedDataInputStream _InputStream) throws IOException
      { 
      // Defaults apply to any field missing from the stream: zero for numbers and an empty string
      // for text.
      int eventType=0;
      int stackLevel=0;
      int lineNumber=0;
      long time=0;
      long CPUTime=0;
      String className="";
      String methodName="";
      String object="";
      String parms="";
      String user="";
      String ipAddr="";
      String threadName="";
      String methodSignature = "";
      
      int NextType;
      try
        {
        // Each field is read as a type, then a key, then a value; the loop ends when
        // readIntWithEOF returns a negative type.
        while( (NextType=_InputStream.readIntWithEOF())>=0)
          {
          int NextKey = _InputStream.readInt();

          // field type 1 is numeric, 2 is a string
          if (NextType==1)
            {
            long NextValue=_InputStream.readLong();
            // A value with an unknown key is still read before the switch ignores it, so the next
            // field starts at the right place in the stream.
            switch(NextKey)
              {
              case 1030:
                eventType=(int)NextValue;
                break;
              case 1031:
                stackLevel=(int)NextValue;
                break;
              case 1032:
                time=NextValue;
                break;
              case 1040:
                CPUTime=NextValue;
                break;
              case 1042:
                lineNumber=(int)NextValue;
                break;
              }
            }
           else if (NextType==2)
            {
            String NewString = TransportableData.getStringFromDataInput(_InputStream);
            switch(NextKey)
              {
              case 1033:
                className=NewString;
                break;
              case 1034:
                methodName=NewString;
                break;
              case 1035:
                object=NewString;
                break;
              case 1036:
                parms=NewString;
                break;
              case 1037:
                user=NewString;
                break;
              case 1038:
                ipAddr=NewString;
                break;
              case 1039:
                threadName=NewString;
                break;
              case 1041:
                methodSignature=NewString;
                break;
              }
            }
          }
        }
      catch(EOFException _Ex)
        {
        // we've hit EOF - we can just stop (we can't handle the case of the end of the 
        // stream occurring in the middle of a field).
        }
      // and create the sample...
      AppTraceSample Data = new AppTraceSample(eventType,stackLevel,time,CPUTime,className,methodName,
                                               object,parms,user,ipAddr,threadName,methodSignature,lineNumber);
      return Data;
      }
    
    public int getEventType()
      {return Entry.eventType;}
    public int getStackLevel()
      {return Entry.stackLevel;}
    public long getTime()
      {return Entry.time;}
    public long getCPUTime()
      {return Entry.CPUTime;}
    public String getClassName()
      {return Entry.className;}
    public String getMethodName()
      {return Entry.methodName;}
    public String getObject()
      {return Entry.object;}
    public String getParms()
      {return Entry.parms;}
    public String getUser()
      {return Entry.user;}
    public String getIPAddr()
      {return Entry.ipAddr;}
     public String getThreadName()
      {return Entry.threadName;}
    }
  
  // event types of an entry
  public static final int METHOD_ENTRY = 1;
  public static final int METHOD_EXIT = 2;
  public static final int EXCEPTION_NOT_CAUGHT = 3;
  public static final int WORKLOAD_START = 4;
  public static final int WORKLOAD_END = 5;
  public static final int HEAP_ALLOCATION = 6;
  public static final int HEAP_DELETION = 7;
  
  private int eventType;
  private int stackLevel;
  private long time;
  private long CPUTime;
  private String className;
  private String methodName;
  private String object;
  private String parms;
  private String user;
  private String ipAddr;
  private String threadName;
  private static final char DELIM = '#';
  private String methodSignature;
   private int LineNumber;
  
  public AppTraceEntry(int _Type,int _Level, long _EventTime,long _CPUTime,String _ClassName,
                       String _MethodName,String _ObjectName,String _Parms,
                       String _User,String _IPAddr,String  _MethodSignature,int _LineNumber)
    {
      set(_Type,_Level,_EventTime,_CPUTime,_ClassName,_MethodName,_ObjectName,_Parms,
               _User,_IPAddr,_MethodSignature,_LineNumber);
    }
    
   /**
    * Overwrites every field, so one entry can be reused for a new event; the thread name always
    * comes from the thread that calls this method, not from a parameter.
    */
   public void set(int _Type,int _Level, long _EventTime,long _CPUTime,String _ClassName,
                       String _MethodName,String _ObjectName,String _Parms,
                       String _User,String _IPAddr,String  _MethodSignature,int _LineNumber)
    {
    time=_EventTime;
    CPUTime=_CPUTime;
    eventType=_Type;
    stackLevel=_Level;
    className=_ClassName;
    methodName=_MethodName;
    object=_ObjectName;
    parms=_Parms;
    user=_User;
    ipAddr=_IPAddr;
    methodSignature = _MethodSignature;
    LineNumber = _LineNumber;
    // now, obtain the threadName.
    threadName = Thread.currentThread().getName();
    }
  
   
  /**
   * Field order differs from the constructor: thread, time, event type, level, class, method,
   * object, parms, user, address, CPU time, signature, line number. For example, thread "main" at
   * time 100 with type 1 and level 2 begins "main#100#1#2#".
   */
  public String toString()
    {
     StringBuffer SB = new StringBuffer(256);
     SB.append(editString(threadName));
     SB.append(DELIM);
     SB.append(Long.toString(time));
     SB.append(DELIM);
     SB.append(Integer.toString(eventType));
     SB.append(DELIM);
     SB.append(Integer.toString(stackLevel));
     SB.append(DELIM);
     SB.append(editString(className));
     SB.append(DELIM);
     SB.append(editString(methodName));
     SB.append(DELIM);
     SB.append(editString(object));
     SB.append(DELIM);
     SB.append(editString(parms));
     SB.append(DELIM);
     SB.append(editString(user));
     SB.append(DELIM);
     SB.append(editString(ipAddr));
     SB.append(DELIM);
     SB.append(Long.toString(CPUTime));
     SB.append(DELIM);
     SB.append(editString(methodSignature));
     SB.append(DELIM);
     SB.append(Integer.toString(LineNumber));
     return(SB.toString());
     }
     
  /**
   * A null or empty string becomes a single space, so each field always has at least one character
   * between its delimiters.
   */
  private static String editString(String _String)
     {
     if (_String==null || _String.length()==0) return(" ");
     StringBuffer StringBuf = new StringBuffer(_String);
     int StrLength = StringBuf.length();
     for (int i=0;i<StrLength;i++)
        {
        char NextChar = StringBuf.charAt(i);
        // A delimiter inside a field is doubled, so "a#b" becomes "a##b"; i and StrLength each
        // move up by one so that the inserted copy is not checked again and the loop still reaches
        // the end of the grown buffer.
        if (NextChar==DELIM)
           {
           StringBuf.insert(i,DELIM);
           i=i+1;
           StrLength=StrLength+1;
           }
        else if (NextChar=='\n' || NextChar=='\t' ||
                 NextChar=='\f' || NextChar=='\b' || NextChar=='\r')
           StringBuf.setCharAt(i,'.');
        }
     return(StringBuf.toString());
     }
     
  public int getLevel()
  	{return(stackLevel);}

  public Sample getSample()
    {return new AppTraceSample(this);}
      
  public int getEventType()
    {return(eventType);}
    
  public String getThreadName()
    {return threadName;}
  
  /**
   * Returns two delimiter characters with no field text between them.
   */
  public static String finalEntry()
    {return("##");}
  }
