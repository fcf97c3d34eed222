package com.rallanix.kwe.workanalysis;

/**
 * This exception is thrown when an invalid Request object
 * is passed to the Collector object.
 */
public class InvalidRequest extends Exception
{
  /**
   * Start workload collection request type
   */
  public static final int REQUEST_TYPE_START_WORKLOAD_COLLECTION = 1;
  /**
   * Start exception collection request type
   */
  public static final int REQUEST_TYPE_START_EXCEPTION_COLLECTION = 2;
  /**
   * Start API application trace request type
   */
  public static final int REQUEST_TYPE_START_APP_TRACE = 3;
  /**
   * Stop API application trace request type
   */
  public static final int REQUEST_TYPE_STOP_APP_TRACE = 4;
  /**
   * Start GC collection request type
   */
  public static final int REQUEST_TYPE_START_GC_COLLECTION = 5;
  
  private int RequestType;
  private int ReturnCode;
  /**
   * This member variable holds an optional string for this exception.
   */
  String AssociatedString;
/**
 * AssociatedString stays null with this constructor.
 */
public InvalidRequest(int _RequestType, int _ReturnCode)
{
  super();
  RequestType = _RequestType;
  ReturnCode = _ReturnCode;
}

public InvalidRequest(int _RequestType, int _ReturnCode,
                      String _String)
{
  // The two-argument constructor sets the type and code first, and the string is added afterwards.
  this(_RequestType,_ReturnCode);
  AssociatedString = _String;
}

public String toString()
{
  // AssociatedString is not included; callers read it through getAssociatedString.
  return "InvalidRequest exception.  RequestType = " + RequestType +
    "  ReturnCode = " + ReturnCode;
}

/**
 * Retrieves the request type for this exception
 */
public int getRequestType() 
{
  return RequestType;
}

/**
 * Retrieves the return code for this exception
 */
public int getReturnCode() 
{
  return ReturnCode;
}

public String getAssociatedString()
{
  return AssociatedString;
}

protected void setAssociatedString(String _String) 
{
  AssociatedString = _String;
}

}
