/*
 * Request carrying a user name and node name in value slots 1380 and 1381, reported as request
 * type 41.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class AuthenticateUser extends Request
{
  public AuthenticateUser()
  {
  }

  public int getRequestType()
  {
    return (41);
  }

  public static TransportableData build(EncodedDataInputStream _InputStream) throws IOException
  {
    AuthenticateUser Data = new AuthenticateUser();
    // The no-argument constructor sets no slots, so the getters return whatever the stream
    // supplied.
    Data.buildData(_InputStream);
    return ((TransportableData) Data);
  }

  public AuthenticateUser(String _User, String _Node)
  {
    setValue(1380, _User);
    setValue(1381, _Node);
  }

  public String getUserName()
  {
    return (getStringValue(1380));
  }

  public String getNodeName()
  {
    return (getStringValue(1381));
  }
}
