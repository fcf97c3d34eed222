/*
 * Exception raised when the agent control file cannot be parsed. It carries a message and a
 * caller-chosen severity, which the constructor does not check against the warning and error
 * constants.
 */
package com.rallanix.kwe.workanalysis;

public class UnableToParseAgentControlFile extends com.rallanix.kwe.workanalysis.WorkloadAnalysisException {
	public static final int SEVERITY_WARNING = 1;
	public static final int SEVERITY_ERROR = 2;
	private int Severity;
	public UnableToParseAgentControlFile(String _Message, int _Severity) {
		super(_Message);
		Severity = _Severity;
	}

	public final int getSeverity() {
		return Severity;
	}
}
