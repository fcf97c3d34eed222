package com.rallanix.kwe.workanalysis;

/**
 * Creates the GC log input stream appropriate for the current OS.
 */

public abstract class GCLogReaderFactory {

    public static GCLogInputStream getLogInputStream(CollectGCDataRequest request) {
        GCLogInputStream input = null;

        // Need to check the OS (mvs vs everything else) and set the appropriate input stream class
        if (Globals.IS_OS390) {
            // On OS/390 the log is captured through CaptureLogOnMVSImpl. Every other platform
            // reads the file named in the request.
            input = new CaptureLogOnMVSImpl(request, 1);
        } else {
            input = new FileGCLog(request.getLogFileName());
        }

        return input;
    }
}
