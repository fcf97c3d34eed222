/*
 * Checked exception that carries a status, a message id and substitution strings. The constructor
 * copies the given array, or makes an empty one for null, so getErrVars and toString never see
 * null. toString writes the status, the id and each string, each followed by a space: status 1, id
 * 116 and vars {x} give "1 116 x ".
 */
package com.rallanix.kwe.was4;

/**
 * This class represents exceptions thrown by the PMI agent module
 */
public class KWEPMIException extends Exception {
	
	private int errStatus;
	private int errMessageId;
	private String[] errVars;
	
	KWEPMIException(int status, int messageId, String vars[]) {
		this.errStatus = status;
		this.errMessageId = messageId;
		this.errVars = new String[null != vars ? vars.length : 0];
		if ( null != vars )
			System.arraycopy(vars, 0, this.errVars, 0, vars.length);
	}
	
	public final int getErrStatus() {
		return this.errStatus;
	}
	public final int getErrMessageId() {
		return this.errMessageId;
	}
	public final String[] getErrVars() {
		return this.errVars;
	}
	
	public final String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(this.errStatus).append(" ").append(this.errMessageId).append(" ");
		for (int i = 0; i < this.errVars.length; i++)
			sbuf.append(this.errVars[i]).append(" ");
		return sbuf.toString();
	}

}
