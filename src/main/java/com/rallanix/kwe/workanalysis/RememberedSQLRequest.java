/*
 * Pairs one SQL text with its data source and user name, and can later be linked to the result set
 * it produced through a weak reference. When Collector logging is on, the constructor logs the
 * text and the data source's full name. The SQL text can be replaced through the protected
 * setSQLText.
 */
package com.rallanix.kwe.workanalysis;

import java.lang.ref.WeakReference;

/**
 *
 * This class is used to represent the SQL statements we've seen.
 * 
 */
public class RememberedSQLRequest {
	private String SQLText;
	/**
	 * Starts null and is assigned only by setResultSet, so setResultSet must run before
	 * getResultSet. After that, getResultSet returns null once the result set has been collected.
	 */
	private WeakReference resultSetRef;
	private RememberedDataSource dataSource;
	private String	userName;

	public RememberedSQLRequest(String _Text, RememberedDataSource _DataSource, String username) {
		this.SQLText = _Text;
		this.dataSource = _DataSource;
		this.resultSetRef = null;
		this.userName = username;
		if (Collector.LoggingEnabled) {
			Collector.writeToLog(
				"RememberedSQLRequest created. SQLText: "
					+ SQLText);
		}
		// The null test comes first so getFullName is called only when a data source exists.
		if ((dataSource != null)
			&& (Collector.LoggingEnabled)) {
			Collector.writeToLog(
				"References RememberedDataSource: "
					+ dataSource.getFullName());
		}
	}

	public java.sql.ResultSet getResultSet() {
		return (java.sql.ResultSet) resultSetRef.get();
	}

	public java.lang.String getSQLText() {
		return SQLText;
	}

	/**
	 * @param newResultSet
	 */
	public void setResultSet(java.sql.ResultSet newResultSet) {
		resultSetRef = new WeakReference(newResultSet);
	}

	public RememberedDataSource getDataSource() {
		return dataSource;
	}

/**
 * @see Object#toString()
 */
public java.lang.String toString() {
	String sReturn = null;
	String DataSourceString = "";
	if (dataSource != null) {
		// Uses the data source's own toString, not Collector.getStringForObject as the other
		// remembered types do. A source printing "ds" with text "SELECT 1" gives "ds/SELECT 1".
		DataSourceString =
			dataSource.toString() + "/";
	}
	sReturn = DataSourceString + SQLText;
	return sReturn;
}

	/**
	 * @param _NewText
	 */
	protected void setSQLText(java.lang.String _NewText) {
		this.SQLText = _NewText;
	}
	
	public java.lang.String getUserName() {
		return userName;
	}
	
	/**
	 * @param username The userName to set.
	 */
	public void setUserName(java.lang.String username) {
		this.userName = username;
	}

}
