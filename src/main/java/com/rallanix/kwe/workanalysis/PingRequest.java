/*
 * Type-1 request whose values are kept in the Request field store under numeric keys. The long
 * constructor writes each argument under its key, and the getters read the same keys back, casting
 * numbers to int. build creates an empty instance and fills it from an EncodedDataInputStream.
 */
package com.rallanix.kwe.workanalysis;

import java.io.IOException;

/**
 * This class contains all the data for a Ping Request
 *
 */
public class PingRequest extends Request {
  /**
   * Values for the server mode that is stored in field 27 and returned by getServerMode.
   */
  public final static int DISTRIBUTED_ENVIRONMENT_MODE=1;
  public final static int MVS_PLUGIN_MODE = 2;
  public final static int MVS_WAS_NATIVE_MODE = 3;
  public final static int MVS_WAS5_MODE = 4;
  public final static int PING_TYPE_FULL=1;
  public final static int PING_TYPE_MININUM=2;

  public int getProcessId() {
    return((int)getNumericValue(4));
  }

  public int getASID() {
    return((int)getNumericValue(22));
  }

  public String getAddressSpaceName() {
    return(getStringValue(26));
  }

  public String getAddressSpaceStartSTCK() {
    return(getStringValue(29));
  }

  public int getRequestType() {
    return(1);
  }

  /**
   * Each key matches the getter for that value, such as _ASID under 22 for getASID. Changing a key
   * on one side only makes a decoded request return a different field. The build levels go into 25
   * and 24, which no getter in this class reads.
   */
  public PingRequest(int _PortNumber, int _ProcessId, int _ASID, String _StartupParms,
                     String _HttpConf, String _AddressSpaceName, int _ServerMode,
                     String _AddressSpaceStartSTCK, String _ServerIdentity,
                     String _WorkingDirectory, int _WABuildLevel,int _NativeBuildLevel) {
    setValue(3,_PortNumber);
    setValue(4,_ProcessId);
    setValue(22,_ASID);
    setValue(655,_StartupParms);
    setValue(657,_HttpConf);
    setValue(26,_AddressSpaceName);
    setValue(27,_ServerMode);
    setValue(29,_AddressSpaceStartSTCK);
    setValue(850,_ServerIdentity);
    setValue(31,_WorkingDirectory);
    setValue(25,_WABuildLevel);
    setValue(24,_NativeBuildLevel);
  }

  /**
   * Leaves the field store empty for build to fill.
   */
  public PingRequest() { }

  public static TransportableData build(EncodedDataInputStream _InputStream) throws IOException {
    PingRequest Data = new PingRequest();
    Data.buildData(_InputStream);
    return(Data);
  }

  public String getHttpdConfParms() {
    return(getStringValue(657));
  }

  public String getPlatformSpecificStartupParms() {
    return(getStringValue(655));
  }

  public int getPortNumber() {
    return((int)getNumericValue(3));
  }

  public int getServerMode() {
    return((int)getNumericValue(27));
  }

  public String getServerIdentity() {
    return(getStringValue(850));
  }

}
