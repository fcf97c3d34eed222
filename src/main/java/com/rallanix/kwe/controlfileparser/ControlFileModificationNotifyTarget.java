package com.rallanix.kwe.controlfileparser;

/**
 * An object which implements the ControlFileModificationNotifyTarget
 * interface is notified when the control file it references is changed.
**/
public interface ControlFileModificationNotifyTarget
{
    /**
     * Notifies that the referenced control file has been replaced.
     *
     * @param _OldFile Instance of the old control file object we
     * had before the replacement operation occurred.
    **/
    public void notifyControlFileReplaced(ParsedControlFile _OldFile);
}
