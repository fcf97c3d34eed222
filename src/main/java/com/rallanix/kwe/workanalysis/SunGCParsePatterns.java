/*
 * String tokens that SunGCParseEngine uses to find where a Sun GC log record starts and ends, and
 * which text surrounds each size and time value it reads.
 */
package com.rallanix.kwe.workanalysis;

public interface SunGCParsePatterns 
{
	public static String START_DELIM="[";
	public static String END_DELIM="]";
	public static String BLOCK_START="[GC";
	public static String BLOCK_START_FULL="[Full GC";
	public static String BLOCK_START_INC="[Inc GC";
	public static String BLOCK_END="]";
	/**
	 * In "63433K->56741K", the digits before this token (63433) become pre-used bytes and the
	 * digits after it (56741) become post-used bytes.
	 */
	public static String USED_BYTES_END="K->";
	public static String HEAP_SIZE_START="K(";
	public static String HEAP_SIZE_END="K)";
	public static String ELAPSED_TIME_END=" secs";
	public static String OPEN_PARENS="(";
	public static String CLOSE_PARENS=")";
	public static String SLASH="/";
	/**
	 * The engine turns this into a decimal point before parsing seconds, so "10,5" is read as
	 * 10.5.
	 */
	public static String COMMA=",";
	
}
