/*
 * Gives a JCA CCI local transaction a display name made of "LT: " followed by this object's
 * decimal hash code, and logs that name when logging is on.
 */
package com.rallanix.kwe.workanalysis;

import javax.resource.cci.Connection;

/**
 * This class represents a JCA CCI local transaction.
 * 
 * @see RememberedJDBCProvider
 */

public class RememberedJCACciLocalTransaction {
	private int nHashCode; // The hashcode for this local transaction.
	private String strLocalTransactionDisplayName; // Name
	private int nSucceededConnectionCount;

	public RememberedJCACciLocalTransaction(Connection conn) {
		// A failure while building the name is only logged, which leaves the display name null, so
		// toString also returns null.
		try {
			// The class does not override hashCode, so this is Object's hash for this instance,
			// not anything read from the connection.
			nHashCode = this.hashCode();
			String strHashCode = Integer.toString(nHashCode);
			setLocalTransactionDisplayName(makeLocalTransactionDisplayName(strHashCode));
		} catch (Exception ex) {
			if (Collector.LoggingEnabledExceptions) {
				Collector
						.writeToLog("Exception accessing LocalTransaction: "
								+ ex.getMessage());
			}
		}
		if (Collector.LoggingEnabled) {
			String DebugMessage = "JCA LocalTransaction "
					+ strLocalTransactionDisplayName + " in use";
			Collector.writeToLog(DebugMessage);
		}
	}

	public String getLocalTransactionDisplayName() {
		return strLocalTransactionDisplayName;
	}

	public void setLocalTransactionDisplayName(
			String strLocalTransactionDisplay) {
		strLocalTransactionDisplayName = strLocalTransactionDisplay;
	}

	/**
	 * Prefixes the given text with "LT: ", so 12345 becomes "LT: 12345".
	 */
	public String makeLocalTransactionDisplayName(String strNameText) {
		String strDisplayName = "LT: " + strNameText;
		return strDisplayName;
	}

	public String toString() {
		return strLocalTransactionDisplayName;
	}
}
