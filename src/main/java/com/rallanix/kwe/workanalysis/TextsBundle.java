/*
 * Supplies a fixed, list-based resource bundle that maps short keys to display strings, given in
 * lower, upper and sentence case, together with untranslated file names for profiler libraries and
 * jars. Texts loads this class through ResourceBundle.getBundle under its fully qualified name,
 * and lookups then match keys exactly against the contents table.
 */
package com.rallanix.kwe.workanalysis;

import java.util.ListResourceBundle;

/**
 * Entries in the first group of the table may be translated for other locales, while the second
 * group names files and must keep its exact spelling.
 */
public class TextsBundle
    extends ListResourceBundle
    implements TextsTable {

    /**
     * @see ListResourceBundle#getContents()
     * @return the contents of the list resource bundle
     */
    protected Object[][] getContents() {
        // Returns the shared static array itself. A key absent from it makes Texts.getString
        // return the key wrapped in exclamation marks, so asking for "LC_FOO" yields "!LC_FOO!".
        return contents;
    }

    //*********************************************************
    //* static members
    //*********************************************************

    //this maps short names used by KWE code to a longer, more
    //readable, string representation
    private static final Object [][] contents = {
        // LOCALIZE THIS
            {"LC_UNKNOWN", "unknown"},
            {"LC_UNKNOWNUSER", "unknown-user"},
            {"LC_UNDEFINED", "undefined"},
            {"LC_NULL", "null"},
            {"LC_QUEUE", "queue"}, //$NON-NLS-1$
            {"LC_TOPIC", "topic"}, //$NON-NLS-1$
            {"UC_UNKNOWN", "UNKNOWN"},
            {"UC_UNKNOWNUSER", "UNKNOWN-USER"},
            {"UC_UNDEFINED", "UNDEFINED"},
            {"UC_NULL", "NULL"},
            {"UC_QUEUE", "QUEUE"}, //$NON-NLS-1$
            {"UC_TOPIC", "TOPIC"}, //$NON-NLS-1$
            {"SC_UNKNOWN", "Unknown"},
            {"SC_UNKNOWNUSER", "Unknown-User"},
            {"SC_UNDEFINED", "Undefined"},
            {"SC_NULL", "Null"},
            {"SC_QUEUE", "Queue"}, //$NON-NLS-1$
            {"SC_TOPIC", "Topic"}, //$NON-NLS-1$
            {"FLAGGED_UNKNOWN", "**unknown**"},
            {"FLAGGED_S_UNKNOWN", "** unknown **"},
            {"DEFAULT_QUEUE_MANAGER", "Default_Queue_Manager"},
            {"DEFAULT_TOPIC_MANAGER", "Default_Topic_Manager"},

        // DON'T LOCALIZE THIS
            {"KWEPROF", "kweprof"},
            {"KWWPROF", "kwwprof"},
            {"KWEWA_JAR", "kwewa.jar"},
            {"KWWWA_JAR", "kwwwa.jar"},
            {"KWEPROF_DLL", "kweprof.dll"},
            {"LIBKWEPROF_A", "libkweprof.a"},
            {"LIBKWEPROF_SL", "libkweprof.sl"},
            {"LIBKWEPROF_SO", "libkweprof.so"},
            {"LIBKWWPROF_SO", "libkwwprof.so"},

    };
}
