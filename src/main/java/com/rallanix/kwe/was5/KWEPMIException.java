/*
 * Carries a status, a message id and message variables as an exception that can only be created
 * inside the package. Its toString joins the status, the id and each variable, each followed by a
 * space; for example, "1 116 a ".
 */
package com.rallanix.kwe.was5;

public class KWEPMIException extends Exception {
  private int errStatus;
  private int errMessageId;
  private String [] errVars;

  // constants
  private static final String EMPTY_STRING = "";

  KWEPMIException(int status, int messageId, String [] vars) {
	  
	errStatus = status;
	errMessageId = messageId;

	// A null array gives zero variables. Null entries are replaced with "" in the caller's own
	// array before the copy.
	int len = (vars == null) ? 0 : vars.length;
	for (int i=0; i < len; i++) {
		if (vars[i] == null) {
		    vars[i] = EMPTY_STRING;
		}
	}

	errVars = new String[len];
    if (vars != null) {
		System.arraycopy(vars, 0, errVars, 0, vars.length);
    }
  }

  public final int getErrStatus() {
    return errStatus;
  }

  public final int getErrMessageId() {
    return errMessageId;
  }

  public final String [] getErrVars() {
    return errVars;
  }

  public final String toString() {
    StringBuffer sbuf = new StringBuffer();
    
    sbuf.append(errStatus)
      .append(" ")
      .append(errMessageId)
      .append(" ");
    // print variables
    for (int i=0; i<errVars.length; i++) {
      sbuf.append(errVars[i])
	  .append(" ");
    }
    
    return sbuf.toString();
  }
}
