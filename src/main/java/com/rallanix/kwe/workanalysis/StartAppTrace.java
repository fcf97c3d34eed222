package com.rallanix.kwe.workanalysis;

import java.io.IOException;

public class StartAppTrace extends Request {
    public StartAppTrace() {

    }

    public int getWorkloadType() { return (int)getNumericValue(662); }

    public int getMaxEntries() { return (int)getNumericValue(661); }

    /** Maximum time to run */
    public int getMaxTime() { return (int)getNumericValue(664); }

    /** Comma-separated list of masks to match against the classes being traced */
    public String getClassNameMasks() { return getStringValue(663); }

    public int getRequestType() { return 9; }

    static public TransportableData build(EncodedDataInputStream _InputStream) throws IOException {
        StartAppTrace Data  = new StartAppTrace();
        Data.buildData(_InputStream);
        return Data;
    }

    public StartAppTrace (String _FileName, String _ClassMasks, String _ServerName, String _InstanceName,
                          int _Workloads, int _MaxEntries, int _MaxTime) {
        setValue(660, _FileName);
        setValue(663, _ClassMasks);
        setValue(662, _Workloads);
        setValue(661, _MaxEntries);
        setValue(664, _MaxTime);
        setValue(665, _ServerName);
        setValue(666, _InstanceName);
    }

    /** Output File Name */
    public String getFileName() { return getStringValue(660); }

    /** The name of the instance */
    public String getInstanceName()
    {
        return getStringValue(666);
    }

    /** The name of the server */
    public String getServerName()
    {
        return getStringValue(665);
    }

    /** Comma-separated list of IP address masks to match against the transactions being traced */
    public String getIPAddressMasks() { return getStringValue(676); }

    /** Comma-separated list of User-Id masks to match against the transactions being traced */
    public String getUserIdMasks() { return getStringValue(677); }
}
