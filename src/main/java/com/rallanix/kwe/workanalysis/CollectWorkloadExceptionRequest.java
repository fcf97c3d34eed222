package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * This request is used to collect information about workload exceptions
 * on the aux side.  It can be used to collect data about a particular 
 * workload or about all workloads if no mask is specified. The information
 * collected can include execution time of the workload and data associated
 * with the workload itself (such as name of the workload)
 */
public class CollectWorkloadExceptionRequest extends Request 
  implements SortableMaskInterface, DataKeys
{
  private SortableStringMask WorkloadMask;

  public int getMaxToCollect()
  {
    return (int)getNumericValue(671);
  }

  /**
   * Builds the mask from key 670 on first use if the constructor did not. A missing value gives an
   * empty mask.
   */
  public String getWorkloadMask()
  {
    if (WorkloadMask == null)
    {
      String StringMask = getStringValue(670);
      if (StringMask == null)
        StringMask = "";
      WorkloadMask = new SortableStringMask(StringMask, true);
    }

    return WorkloadMask.getMask();
  }

  protected void buildRequest() throws IOException
  {
  }

  public int getRequestType ()
  {
    return 11;
  }

  public static TransportableData build(EncodedDataInputStream _InputStream) throws IOException
  {
    CollectWorkloadExceptionRequest Data = new CollectWorkloadExceptionRequest();
    Data.buildData(_InputStream);
    return Data;
  }

  /**
   * build() runs this before buildData reads the stream. If key 670 is absent at that point, the
   * mask stays null until getWorkloadMask builds it.
   */
  public CollectWorkloadExceptionRequest()
  {
    String Mask = getStringValue(670);
    if( Mask != null )
      WorkloadMask = new SortableStringMask(Mask, true);
  }

  public long getMinRespTime()
  {
    return getNumericValue(672);
  }

  /*
   * This method will return the first name of the mask passed in
   * and will be used when sorting a LinkedList full of masks
   */
  public String getNameForSorting()
  {
    // This and the other delegating methods, except matches, use WorkloadMask as it is. They rely on the
    // constructor or getWorkloadMask having built it first.
    return WorkloadMask.getNameForSorting();
  }

  /*
   * This method will determine if the string passed in matches
   * this mask according to the rules described by
   * GeneralStringMatcher
   * @param StringToTest The string value that is being compared against this mask
   * @return A boolean value specifying whether this mask matches the string passed in
   */ 
  public boolean matches(Object _StringToTest)
  {
     getWorkloadMask();
     return WorkloadMask.matches(_StringToTest);
  }

  /*
   * This method will determine if the string passed in matches
   * this mask exactly according to the rules described by
   * GeneralStringMatcher
   * @param StringToTest The string value that is being compared against this mask
   * @return A boolean value specifying whether this mask matches the string passed in
   */ 
  public boolean matchesExactly(Object _StringToTest)
  {
      return WorkloadMask.matchesExactly(_StringToTest);
  }

  /*
   * This method will provide the value of the mask that this 
   * object is representing.
   * @return The String value represented by this object
   */
  public String getMask()
  {
    return WorkloadMask.getMask();
  }
}
