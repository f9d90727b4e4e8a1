/*
 * Names the six report kinds a Mobi device can show.
 */
package zalritia.dm.mobireports;

/**
 * The kinds of report shown on a Mobi device.
 */
public enum MobiReportType {
	STUDENT_RESPONSE_REPORT,
	QUESTION_BAR_GRAPH_REPORT,
	CUMULATIVE_PER_STUDENT_REPORT,
	QUESTION_SUMMARY_REPORT,
	RESPONSE_GRID_REPORT,
	SESSION_SUMMARY_REPORT;

	/**
	 * Each constant has one matching predicate that compares by identity.
	 */
	public boolean isStudentResponse() {
		return this == STUDENT_RESPONSE_REPORT;
	}

	public boolean isQuestionBarGraph() {
		return this == QUESTION_BAR_GRAPH_REPORT;
	}

	public boolean isCumulativePerStudent() {
		return this == CUMULATIVE_PER_STUDENT_REPORT;
	}

	public boolean isQuestionSummary() {
		return this == QUESTION_SUMMARY_REPORT;
	}

	public boolean isResponseGrid() {
		return this == RESPONSE_GRID_REPORT;
	}

	public boolean isSessionSummary() {
		return this == SESSION_SUMMARY_REPORT;
	}
}
