/*
 * Holds the figures for one AF event: scalar values set one by one through setters, an ordered
 * list of ActionCode entries and an ordered list of contained IBMGCCycleRecord objects. The order
 * of the add calls matters, because the first action code supplies every heap-size figure and the
 * first cycle supplies the timestamp. Three renderings read the same state: toString gives
 * multi-line text, toUARecord gives one semicolon-separated line, and toSample gives a
 * GCBaseSample filled under numeric keys. ActionCode is an inner class, so each code belongs to an
 * enclosing record.
 */
package com.rallanix.kwe.workanalysis;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class contains data from GC (probably compacting) tracing
 * activity related to an AF event.
 *
 */
public class IBMGCAFRecord
    implements GCObjectRecord, IBMGCParsePatterns, Serializable {


   
    /**
     * Stays 0 unless it is set through the int constructor or setId.
     */
    private int mAFId;
    private long mNeededBytes;
    private long mExpandBytes;
    private long mTimeElapsed;
    /**
     * No constructor assigns this flag, so it stays false by Java default until setOutOfMemory is
     * called.
     */
    private boolean mOutOfMemory;
    private long mTimeComplete;
    /**
     * Holds ActionCode objects in the order they were added, and entry 0 is the only source of the
     * heap figures.
     */
    private Vector mActions;
    /**
     * Holds IBMGCCycleRecord objects in the order they were added: the first gives the timestamp
     * and the last gives the percent-free value in the exported forms.
     */
    private Vector mGCCycles;


 
    /**
     * Both lists are created here and are never replaced, so the list-reading methods never see a
     * null list, only an empty one.
     */
    public IBMGCAFRecord () {
        mAFId = 0;
        mNeededBytes = 0;      // bytes needed
        mExpandBytes = 0;      // bytes heap expanded by after GC complete
        mTimeElapsed = 0;      // time since last GC
        mTimeComplete = 0;     // time to finish GC due to this AF

        mActions = new Vector();    // ActionCodes
        mGCCycles = new Vector();   // contained records
    }

    /**
     * Calls the no-argument constructor first so that the lists exist and the other fields are
     * zeroed before the id is stored.
     */
    public IBMGCAFRecord (int id) {
        this();
        mAFId = id;
    }

  
    public int getId () {
        return mAFId;
    }

    
    public void setId (int id) {
        mAFId = id;
    }

  
    public long getNeededBytes () {
        return mNeededBytes;
    }

   
    public void setNeededBytes (long bytes) {
        mNeededBytes = bytes;
    }

 
    public long getTimeElapsed () {
        return mTimeElapsed;
    }

    /**
     * @param ms  Milliseconds since prior GC cycle ended
     *            (or since VM started)
     *            NOTE: What value does this take when at or
     *            below GC percentage threshold?  Consider
     *            using GCCycleRecord.getTimeElapsed() instead.
     */
    public void setTimeElapsed (long ms) {
        mTimeElapsed = ms;
    }


    /**
     *
     * @return  Millisec time required for GC
     *          compacting cycles due to this AF
     */
    public long getTimeComplete () {
        return mTimeComplete;
    }
 
    public void setTimeComplete (long ms) {
        mTimeComplete = ms;
    }

  
    /**
     * Returns 0 when no cycle has been added, so callers cannot tell this case apart from a real
     * zero timestamp.
     */
    public long getTimestamp () {
        if (mGCCycles.size() > 0) {
            return ((IBMGCCycleRecord)mGCCycles.get(0)).getTimestamp ();
        }

        // No GC cycles?  Then something fishy happened.
        return 0;
    }

 
    public long getExpandBytes () {
        return mExpandBytes;
    }

  
    public void setExpandBytes (long bytes) {
        mExpandBytes = bytes;
    }

   
    public boolean getOutOfMemory () {
        return mOutOfMemory;
    }

   
    public void setOutOfMemory (boolean outOfMemory) {
        mOutOfMemory = outOfMemory;
    }


 
    public ActionCode[] getActionCodes () {
        // Returns a new typed array, so changing that array does not change the record's list.
        return (ActionCode[])mActions.toArray (new ActionCode[0]);
    }

    public void addActionCode (ActionCode actionCode) {
        mActions.add (actionCode);
    }

    /**
     * Vector.remove shifts later entries down, so removing index 0 changes which code supplies the
     * heap figures. An index out of range throws ArrayIndexOutOfBoundsException.
     */
    public void removeActionCode (int index) {
        mActions.remove (index);
    }


  
    /**
     * Returns null rather than an empty string when there are no codes. For example, codes 1 and 4
     * give "1,4".
     */
    public String getActionCodesString () {
        if (mActions.size() > 0) {
            StringBuffer asCodes = new StringBuffer ();
            for (int i=0; i < mActions.size(); i++) {
                if (i > 0) {
                    asCodes.append (",");
                }
                asCodes.append (((ActionCode)mActions.get (i)).code);
            }
            return asCodes.toString ();
        }
        else {
            return null;
        }
    }

    /*
     * Returns number times response code occurs
     * in this AF event
     */
    public int actionCodeCount (int code) {
    	// Compares only the code field and gives 0 on an empty list. For example, codes [2,2,5]
    	// counted for 2 give 2.
    	int count = 0;
    	if (mActions.size() > 0) {
            for (int i=0; i < mActions.size(); i++) {
            	if (((ActionCode)mActions.get (i)).code == code) {
            	    count++;
            	}
            }
        }
    	return count;
    }
        
    /**
     *
     *
     * @return  Heap bytes available
     */
    public long getMainHeapBytesAvailable () {
        // Reads only the first action code, so later codes never affect this figure. Returns 0
        // when there are no codes.
        if (mActions.size() > 0) {
            return ((ActionCode)mActions.get (0)).getMainHeapBytesAvailable ();
        }
        return 0;
    }

  
    public long getMainHeapBytesTotal () {
        if (mActions.size() > 0) {
            return ((ActionCode)mActions.get (0)).getMainHeapBytesTotal ();
        }
        return 0;
    }


    /**
     * Follows the same first-code rule and the same zero default as the main-heap getters.
     */
    public long getWildernessHeapBytesAvailable () {
        if (mActions.size() > 0) {
            return ((ActionCode)mActions.get (0)).getWildernessHeapBytesAvailable ();
        }
        return 0;
    }

   
    public long getWildernessHeapBytesTotal () {
        if (mActions.size() > 0) {
            return ((ActionCode)mActions.get (0)).getWildernessHeapBytesTotal ();
        }
        return 0;
    }


  
    public IBMGCCycleRecord[] getGCCycles () {
        return (IBMGCCycleRecord[])mGCCycles.toArray (new IBMGCCycleRecord[0]);
    }

   
    public void addGCCycle (IBMGCCycleRecord gc) {
        mGCCycles.add (gc);
    }

    public void removeGCCycle (int index) {
        mGCCycles.remove (index);
    }



    /**
     * Layout is a header line, then one line per action code, then one per cycle, then an optional
     * out-of-memory line, then the completion time.
     */
    public String toString () {
        StringBuffer asString = new StringBuffer ();
        asString.append ("AF["+mAFId+"];");
        asString.append (mNeededBytes + " bytes needed;");
        asString.append ("since "+mTimeElapsed+"ms;");

        for (int i=0; i < mActions.size(); i++) {
            asString.append ("\n");
            asString.append (((ActionCode)mActions.get (i)).toString());
        }

        for (int i=0; i < mGCCycles.size(); i++) {
            asString.append ("\n");
            asString.append (((IBMGCCycleRecord)mGCCycles.get (i)).toString());
        }
        asString.append ("\n");
        if (mOutOfMemory) {
            asString.append ("totally out of heap space\n");
        }
        asString.append ("completed in "+mTimeComplete+"ms;");

        return asString.toString();
    }


    
    /**
     * Column order is server, id, needed bytes, elapsed time, comma-joined codes, four heap
     * figures from the first code, cycle count, summed bytes freed, last percent free, expansion,
     * summed moved objects, completion time, then six flags, and the line ends with a newline.
     */
    public String toUARecord (String serverName) {
        StringBuffer asString = new StringBuffer ();
        long bytesFreed = 0;
        int pctFree = 0;
        long movedObjs = 0;
        // Slot ac-1 is set to 1 for each code from 1 to 6. Codes outside that range are still
        // listed but set no flag. For example, codes 2 and 7 list "2,7" and give flags
        // 0;1;0;0;0;0.
        int[] actions = {0,0,0,0,0,0};

        asString.append (serverName);
        asString.append (";");
        asString.append (getId());
        asString.append (";");
        asString.append (getNeededBytes());
        asString.append (";");
        asString.append (getTimeElapsed());
        asString.append (";");
        if (mActions.size() > 0) {
            for (int i = 0; i < mActions.size(); i++) {
                if(i > 0) {
                    asString.append (",");
                }
                int ac = ((ActionCode)mActions.get (i)).code;
                if(ac >= 1 && ac <= 6) {
                    actions[ac - 1] = 1;
                }
                asString.append (ac);
            }
            asString.append (";");
            asString.append (((ActionCode)mActions.get (0)).mainHeapAvailable);
            asString.append (";");
            asString.append (((ActionCode)mActions.get (0)).mainHeapTotal);
            asString.append (";");
            asString.append (((ActionCode)mActions.get (0)).wildHeapAvailable);
            asString.append (";");
            asString.append (((ActionCode)mActions.get (0)).wildHeapTotal);
            asString.append (";");
        }
        else {
            // With no action codes, five zeros fill the code column and the four heap columns, so
            // the line keeps the same number of fields.
            asString.append (0);
            asString.append (";");
            asString.append (0);
            asString.append (";");
            asString.append (0);
            asString.append (";");
            asString.append (0);
            asString.append (";");
            asString.append (0);
            asString.append (";");
        }
        asString.append (mGCCycles.size());
        asString.append (";");

        // Bytes freed and moved objects add up across cycles, while pctFree is overwritten each
        // pass, so the last cycle's value is written. With no cycles all three stay 0.
        for (int i=0; i < mGCCycles.size(); i++) {
            bytesFreed += ((IBMGCCycleRecord)mGCCycles.get (i)).getBytesFreed();
            pctFree = ((IBMGCCycleRecord)mGCCycles.get (i)).getPctBytesFree();
            movedObjs += ((IBMGCCycleRecord)mGCCycles.get (i)).getMovedObjects();
        }

        asString.append (bytesFreed);
        asString.append (";");
        asString.append (pctFree);
        asString.append (";");
        asString.append (getExpandBytes());
        asString.append (";");
        asString.append(movedObjs);
        asString.append (";");
        asString.append (getTimeComplete());

        // One flag column per action code 1..6
        for (int i = 0; i < actions.length; i++) {
            asString.append(";");
            asString.append(actions[i]);
        }

        asString.append ("\n");

        return asString.toString();
    }

    
    /**
     * Uses the same data as toUARecord, but passes the heap sizes, the freed bytes and the
     * expansion through GCLogMessageHandlerImpl.getKB. Needed bytes, elapsed time, moved objects
     * and completion time are stored as they are.
     */
    public Sample toSample ( int interval) {
        long bytesFreed = 0;
        int pctFree = 0;
        long movedObjs = 0;
        GCBaseSample sample = new GCBaseSample (
            53, interval);

        // Re-delegating for AF record fields.
        sample.put (1061, getId());
        sample.put (1062, mNeededBytes);
        sample.put (1063, mTimeElapsed);
        // The boolean flag is stored as the number 1 or 0.
        sample.put (1065, (mOutOfMemory?1:0));

        // Comma-separated list of action codes.
        if (mActions.size() > 0) {
            StringBuffer acString = new StringBuffer ();
            for (int i = 0; i < mActions.size(); i++) {
                if (i > 0) {
                    acString.append (",");
                }
                else {
                    acString = new StringBuffer ();
                }
                acString.append (((ActionCode)mActions.get (i)).code);
            }
            sample.put (1064, acString);

            // Re-delegating for ActionCode fields.
            sample.put (1066,
                GCLogMessageHandlerImpl.getKB(((ActionCode)mActions.get (0)).mainHeapAvailable));
            sample.put (1067,
                GCLogMessageHandlerImpl.getKB(((ActionCode)mActions.get (0)).mainHeapTotal));
            sample.put (1068,
                GCLogMessageHandlerImpl.getKB(((ActionCode)mActions.get (0)).wildHeapAvailable));
            sample.put (1069,
                GCLogMessageHandlerImpl.getKB(((ActionCode)mActions.get (0)).wildHeapTotal));
        }
        else {
            // With no action codes the four heap keys are still filled with zero, while key 1064
            // is not put at all.
            sample.put (1066, 0l);
            sample.put (1067, 0l);
            sample.put (1068, 0l);
            sample.put (1069, 0l);
        }

        // Bytes freed and moved objects are summed; percent free is taken from the last GC.
        for (int i=0; i < mGCCycles.size(); i++) {
            bytesFreed += ((IBMGCCycleRecord)mGCCycles.get (i)).getBytesFreed();
            pctFree = ((IBMGCCycleRecord)mGCCycles.get (i)).getPctBytesFree();
            movedObjs += ((IBMGCCycleRecord)mGCCycles.get (i)).getMovedObjects();
        }
        // The cycle count is stored even when it is zero, and in that case the freed-bytes,
        // percent and moved-object keys get 0.
        sample.put (1070, mGCCycles.size());
        sample.put (1071, GCLogMessageHandlerImpl.getKB(bytesFreed));
        sample.put (1072, pctFree);
        sample.put (1074, movedObjs);
        sample.put (1073, GCLogMessageHandlerImpl.getKB(mExpandBytes));
        sample.put (1075, mTimeComplete);

        return sample;
    }


    /**
     * Being non-static, each instance keeps a reference to its enclosing record, so it is created
     * through an existing record. Serializing a code also writes that record.
     */
    public class ActionCode implements Serializable {

        
        /**
         * This field and the heap fields are package-private, so the enclosing record's export
         * methods read them directly instead of through the getters. The heap fields stay 0 until
         * their setters are called.
         */
        int code;
        long mainHeapAvailable;        // In bytes
        long mainHeapTotal;
        long wildHeapAvailable;
        long wildHeapTotal;

       
       
        /**
         * Sets only the code, and the four heap figures must be filled through the setters
         * afterwards.
         */
        public ActionCode (int aCode) {
            code = aCode;
        }

        public int getActionCode () {
            return code;
        }

        
        public long getMainHeapBytesAvailable ()
        {
            return mainHeapAvailable;
        }
 
        public void setMainHeapBytesAvailable (long bytes) {
            mainHeapAvailable = bytes;
        }

       
        public long getMainHeapBytesTotal ()
        {
            return mainHeapTotal;
        }

     
        public void setMainHeapBytesTotal (long bytes) {
            mainHeapTotal = bytes;
        }

    
        public long getWildernessHeapBytesAvailable ()
        {
            return wildHeapAvailable;
        }

  
        public long getWildernessHeapBytesTotal ()
        {
            return wildHeapTotal;
        }


 
        public void setWildernessHeapBytesAvailable (long bytes) {
            wildHeapAvailable = bytes;
        }

     
        public void setWildernessHeapBytesTotal (long bytes) {
            wildHeapTotal = bytes;
        }


      
        /**
         * Produces "AF action=c (mainAvailable/mainTotal) (wildAvailable/wildTotal)", with the
         * values shown raw, as stored.
         */
        public String toString () {
            StringBuffer asString = new StringBuffer ();
            asString.append ("AF action="+code+" ("+mainHeapAvailable+"/"+mainHeapTotal+")");
            asString.append (" ("+wildHeapAvailable+"/"+wildHeapTotal+")");
            return asString.toString();
        }


    }


   

}
