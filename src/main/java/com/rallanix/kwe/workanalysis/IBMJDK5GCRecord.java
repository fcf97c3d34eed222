package com.rallanix.kwe.workanalysis;

/**
 * 
 * This class contains data from IBM JDK 5 (probably compacting) GC tracing
 * activity.
 * 
 */

public class IBMJDK5GCRecord {

	/**
	 * Fields are package-private and assigned directly by other classes in this package, with no
	 * accessors.
	 */
	String type ;

	int id ;

	int totalID ; // to be used to correlate "end of cycle" id (that is after

					// recompute) with "start"

	double intervalms ;

	String expansionType ;

	long expansionAmount ; // in bytes

	long expansionNewSize ; // in bytes

	double expansionTimeTaken ; // in mills

	String expansionReason ;

	/**
	 * Both compaction counts start at 0, so a cycle with no compaction data reads as nothing
	 * moved.
	 */
	long compactMoveCount = 0L ; // for SOA frees

	long compactMoveBytes = 0L ; // for SOA frees

	String compactReason ;

	int softRefsCleared ;

	int weakRefsCleared ;

	int phantomRefsCleared ;

	int finalObjectsQueued ;

	double markTime ;

	double sweepTime ;

	double compactTime ;

	double totalMSCTime ;

	long nurseryFreeBytes ; // in bytes

	long nurseryTotalBytes ; // in bytes

	int nurseryPercent ;

	int nurseryTenureAge ;

	long tenuredFreeBytes ; // in bytes

	long tenuredTotalBytes ; // in bytes

	int tenuredPercent ;

	long soaFreeBytes ; // in bytes

	long soaTotalBytes ; // in bytes

	int soaPercent ;

	long loaFreeBytes ; // in bytes

	long loaTotalBytes ; // in bytes

	int loaPercent ;

	/**
	 * Starts at -1.0 rather than 0, so a negative value means it was never assigned.
	 */
	double totalMS = -1.0 ;
}
