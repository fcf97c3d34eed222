/*
 * Holds string constants whose values each equal their own names: three prefixed groups (UC_, LC_,
 * SC_) sharing six suffixes, plus standalone names. Interface fields are implicitly public, static
 * and final, so an implementing class can use them unqualified.
 */
package com.rallanix.kwe.workanalysis;

public interface TextsTable {
    /**
     * The UC_, LC_ and SC_ groups repeat the same six suffixes, so a suffix added to one group may
     * need adding to the other two.
     */
    String  UC_UNKNOWN = "UC_UNKNOWN";
    String  UC_UNKNOWNUSER = "UC_UNKNOWNUSER";
    String  UC_UNDEFINED = "UC_UNDEFINED";
    String  UC_NULL = "UC_NULL";
    String UC_QUEUE = "UC_QUEUE";
    String UC_TOPIC = "UC_TOPIC";
    String  LC_UNKNOWN = "LC_UNKNOWN";
    String  LC_UNKNOWNUSER = "LC_UNKNOWNUSER";
    String  LC_UNDEFINED = "LC_UNDEFINED";
    String  LC_NULL = "LC_NULL";
    String LC_QUEUE = "LC_QUEUE";
    String LC_TOPIC = "LC_TOPIC";
    String SC_UNKNOWN = "SC_UNKNOWN";
    String SC_UNKNOWNUSER = "SC_UNKNOWNUSER";
    String SC_UNDEFINED = "SC_UNDEFINED";
    String SC_NULL = "SC_NULL";
    String SC_QUEUE = "SC_QUEUE";
    String SC_TOPIC = "SC_TOPIC";
    String  FLAGGED_UNKNOWN = "FLAGGED_UNKNOWN";
    String FLAGGED_S_UNKNOWN = "FLAGGED_S_UNKNOWN";
    String DEFAULT_QUEUE_MANAGER = "DEFAULT_QUEUE_MANAGER";
    String DEFAULT_TOPIC_MANAGER = "DEFAULT_TOPIC_MANAGER";

    /**
     * These names follow the same rule, so renaming a constant without changing its string breaks
     * the name-equals-value pattern.
     */
    String  KWEPROF = "KWEPROF";
    String  KWWPROF = "KWWPROF";
    String  KWEWA_JAR = "KWEWA_JAR";
    String  KWWWA_JAR = "KWWWA_JAR";
    String  KWEPROF_DLL = "KWEPROF_DLL";
    String  LIBKWEPROF_A = "LIBKWEPROF_A";
    String  LIBKWEPROF_SL = "LIBKWEPROF_SL";
    String  LIBKWEPROF_SO = "LIBKWEPROF_SO";
    String  LIBKWWPROF_SO = "LIBKWWPROF_SO";
}
