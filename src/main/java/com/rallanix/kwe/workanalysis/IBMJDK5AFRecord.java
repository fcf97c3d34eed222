package com.rallanix.kwe.workanalysis;

/**
 * This class contains data from IBM JDK 5 (probably compacting) GC tracing
 * activity related to an AF event.
 *
 */

public class IBMJDK5AFRecord {

	/**
	 * Fields are package-private and assigned directly by other classes in this package. Only the
	 * embedded GC record has accessors.
	 */
	String afType ;

	int afID ;

	long timeStamp ;

	double intervalms ;

	long requestedBytes ;

	double exclusiveAccessTime ;

	long beforeTenuredFreeBytes ; // in bytes
	long beforeTenuredTotalBytes ; // in bytes
	int beforeTenuredPercent ;

	long beforeSOAFreeBytes ; // in bytes
	long beforeSOATotalBytes ; // in bytes
	int beforeSOAPercent ;

	long beforeLOAFreeBytes ; // in bytes
	long beforeLOATotalBytes ; // in bytes
	int beforeLOAPercent ;

	long afterTenuredFreeBytes ; // in bytes
	long afterTenuredTotalBytes ; // in bytes

	long afterSOAFreeBytes ; // in bytes
	long afterSOATotalBytes ; // in bytes
	int afterSOAPercent ;

	long afterLOAFreeBytes ; // in bytes
	long afterLOATotalBytes ; // in bytes
	int afterLOAPercent ;

	long beforeNurseryFreeBytes ; // in bytes
	long beforeNurseryTotalBytes ; // in bytes

	long afterNurseryFreeBytes ; // in bytes
	long afterNurseryTotalBytes ; // in bytes

	double totalMS ;

	/**
	 * Null until setGCRecord is called.
	 */
	IBMJDK5GCRecord gcRecord ;

	public void setGCRecord (IBMJDK5GCRecord embeddedGCRecord)
	{
		gcRecord = embeddedGCRecord ;
	}

	public IBMJDK5GCRecord getGCRecord ()
	{
		return gcRecord ;
	}

}
