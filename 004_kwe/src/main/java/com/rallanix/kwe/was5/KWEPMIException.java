package com.rallanix.kwe.was5;

/**
 *
 * class for exception handling in KPI objects 
 *
 *
 */
public class KWEPMIException extends Exception {
    private int errStatus;
    private int errMessageId;
    private String[] errVars;

    /**  
       creates KWE PMI exception object. 
       *
       *@param status          Exception severity
       *@param messageId       Message id
       *@param vars            Parameters to be placed in message defined by msgId
    */
    KWEPMIException(int status, int messageId, String[] vars) {
    errStatus = status;
    errMessageId = messageId;
    // A null vars gives an empty array, so errVars is never null and toString can loop over it
    // safely. The copy keeps later changes to the caller's array out of this exception.
    errVars = new String[vars == null ? 0 : vars.length];
    if (vars != null) {
        System.arraycopy(vars, 0, errVars, 0, vars.length);
    }
    }

    /** 
       gets the error status from this exception
       @return              status
    */
    public final int getErrStatus() {
    return errStatus;
    }

    /** 
       gets the error message Id from this exception
       @return              message id
    */
    public final int getErrMessageId() {
    return errMessageId;
    }

    /** 
       gets message parameters from this exception
       @return              Parameters that placed in message defined by msgId.
    */
    public final String[] getErrVars() {
    // This returns the internal array, so a caller that changes it also changes this exception's
    // message parameters.
    return errVars;
    }

    /** 
       Display message
    */
    public final String toString() {
    StringBuffer sbuf = new StringBuffer();
    // The output has the form "status id var1 var2 " with a trailing space. For example, status 1,
    // id 111 and vars {"x"} give "1 111 x ".
    sbuf.append(errStatus).append(" ").append(errMessageId).append(" ");
    for (int i = 0; i < errVars.length; i++) {
        sbuf.append(errVars[i]).append(" ");
    }
    return sbuf.toString();
    }
}
