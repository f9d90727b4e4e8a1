package zalritia.dm.mobireports;

import java.util.List;

/**
 * Paged list of up to getItemsPerPage() students with ID, name, session score (correct/total) and
 * session percent, plus a session percent-correct footer.
 */
class MobiReportCumulativePerStudent extends MobiListReport<StudentSessionData> {

	public MobiReportCumulativePerStudent(IMobiReportData data) {
		// Four titles, so four cells, column positions and widths.
		super("SESSION CORRECT =", "ID", "STUDENT", "SCORE", "%");
		setData(data, true);
	}

	@Override
	protected List<StudentSessionData> getItems() {
		return data.getStudentSessionData();
	}

	@Override
	protected String[] getCells(StudentSessionData student) {
		// The score reads correct over total, e.g. "7/10".
		return new String[]{student.getId(), student.getName(),
				student.getNumQuestionsAnsweredCorrect() + "/" + student.getNumQuestionsTotal(), student.getStudentPercentCorrectStr()};
	}

	@Override
	protected String getFooter() {
		return data.getSessionPercentCorrectStr();
	}

	/** The percent column sits past 255, so its X is 256 plus getPercentX(). */
	@Override
	protected int[] getColumnXs() {
		return new int[]{getIdX(), getNameX(), getScoreX(), 256 + getPercentX()};
	}

	@Override
	protected int[] getColumnWidths() {
		// Names are cut to getNumOfNameChars() (6) characters; a score like "12/20" fits 7.
		return new int[]{4, getNumOfNameChars(), 7, 4};
	}

	public MobiReportType getReportType() {
		return MobiReportType.CUMULATIVE_PER_STUDENT_REPORT;
	}

	public int getScoreX() {
		return 157 + getShiftX();
	}

	/** Low byte of the percent column's X (256 + 11 = 267). */
	public int getPercentX() {
		return 11 + getShiftX();
	}
}
