/*
 * Holds what was observed about one statement execution. The statement is kept only through a weak
 * reference, while the SQL text, data source, user name and execute-query flag are held strongly.
 * Only the user name can change after construction, and toString joins the data source's label and
 * the SQL text.
 */
package com.rallanix.kwe.workanalysis;

import java.lang.ref.WeakReference;
import java.sql.Statement;

/**
 * This class represents a ResultSet some other software component has created
 * and which we're remembering.
 * 
 */
public class RememberedResultSet {
	/**
	 * Held weakly so that remembering a statement does not keep it reachable; once the statement
	 * is collected, getSQLStatement returns null.
	 */
	private WeakReference SQLStatementRef;
	private String SQLText;
	private RememberedDataSource dataSource;
	private String userName;
	private boolean AssociatedWithExecuteQuery;

	public RememberedResultSet(Statement _SQLStatement,
			String _SQLText,
			RememberedDataSource _DataSource,
			boolean _AssociatedWithExecuteQuery,
			String _username) {

		SQLStatementRef = new WeakReference(_SQLStatement);
		SQLText = _SQLText;
		dataSource = _DataSource;
		userName = _username;
		AssociatedWithExecuteQuery = _AssociatedWithExecuteQuery;
	}

	public java.sql.PreparedStatement getSQLStatement() {
		// The constructor takes any Statement, but this cast needs a PreparedStatement (or null)
		// to have been passed in.
		return (java.sql.PreparedStatement) SQLStatementRef.get();
	}

	public java.lang.String getSQLText() {
		return SQLText;
	}

	public RememberedDataSource getDataSource() {
		return dataSource;
	}

	public java.lang.String toString() {
		String sReturn = null;
		String DataSourceString = "";
		if (dataSource != null) {
			DataSourceString =
				Collector.getStringForObject(dataSource)
					+ "/";
		}
		// With no data source the result is just the SQL text, e.g. "SELECT 1"; with a data source
		// it becomes label + "/" + text.
		sReturn = DataSourceString + SQLText;
		return sReturn;
	}

	public boolean isAssociatedWithExecuteQuery() {
		return AssociatedWithExecuteQuery;
	}
	
	public java.lang.String getUserName() {
		return userName;
	}
	public void setUserName(java.lang.String username) {
		userName = username;
	}
}
