package com.rallanix.kwe.was4;

/**
 * Exception used by the PMI module, carrying an error status,
 * a message id and the message variables.
 */
public class KWEPMIException extends Exception {

	private int errStatus;
	private int errMessageId;
	private String[] errVars;

	private final static String EMPTY_STRING = "";

	/**
	 * Constructs a KWEPMIException for modules who does not use any resource
	 * bundle for error message
	 * 
	 * @param status
	 *            the error status int
	 * @param messageId
	 *            the error message id
	 * @param vars
	 *            the error message
	 */
	KWEPMIException(int status, int messageId, String[] vars) {
		errStatus = status;
		errMessageId = messageId;

		// Null entries are replaced in the caller's own array before it is copied, and a null
		// array becomes an empty one, so errVars and its elements are never null.
		if (vars != null) {
			// change message null pointer to 0 length string
			int len = vars.length;
			for (int i = 0; i < len; i++)
				if (vars[i] == null)
					vars[i] = EMPTY_STRING;

			errVars = new String[vars.length];
			System.arraycopy(vars, 0, errVars, 0, vars.length);
		} else {
			errVars = new String[0];
		}
	}

	public final int getErrStatus() {
		return errStatus;
	}

	public final int getErrMessageId() {
		return errMessageId;
	}

	public final String[] getErrVars() {
		return errVars;
	}

	/**
	 * Each part is followed by one space; for example, status 4, id 17 and vars {"a"} give "4 17 a
	 * ".
	 */
	public final String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(errStatus).append(" ").append(errMessageId).append(" ");

		for (int i = 0; i < errVars.length; i++)
			sbuf.append(errVars[i]).append(" ");

		return sbuf.toString();
	}

} // end of class KWEPMIException
