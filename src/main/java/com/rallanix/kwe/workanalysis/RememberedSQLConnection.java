/*
 * Records one observed connection: its data source (replaceable later), a user name that starts as
 * an empty string, and the creation time taken when the constructor runs. toString gives only the
 * data source's label, or "" when there is none.
 */
package com.rallanix.kwe.workanalysis;

/**
 *  This class is used to represent the JDBC connections we've seen.
 *  
 */
public class RememberedSQLConnection {
	private long timeCreated;
	private RememberedDataSource dataSource;
	private String userName;
	public long getTimeCreated() {
		return timeCreated;
	}

	public RememberedSQLConnection(RememberedDataSource _DataSource) {
		dataSource = _DataSource;

		// Wall-clock milliseconds since the epoch, fixed at construction.
		timeCreated = System.currentTimeMillis();
		userName = "";
	}

	public RememberedDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(RememberedDataSource remDS) {
		dataSource = remDS;
	}

	public java.lang.String getUserName() {
		return userName;
	}
	public void setUserName(java.lang.String user) {
		userName = user;
	}
	public java.lang.String toString() {
		String DataSourceString = "";
		if (dataSource != null) {
			DataSourceString =
				Collector.getStringForObject(dataSource);
		}
		return DataSourceString;
	}
}
