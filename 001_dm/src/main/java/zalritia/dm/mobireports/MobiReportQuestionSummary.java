/*
 * Fills the list base with one row per session question (number, right and wrong counts, percent
 * correct) and puts the session's percent correct in the footer.
 */
package zalritia.dm.mobireports;

import java.util.List;

/**
 * Paged list of the session's questions with number, correct and incorrect counts and percent
 * correct, plus a session percent-correct footer.
 */
class MobiReportQuestionSummary extends MobiListReport<IQuestionData> {

	public MobiReportQuestionSummary(IMobiReportData data) {
		super("SESSION CORRECT =", "Q#", "RIGHT", "WRONG", "%");
		setData(data, true);
	}

	@Override
	protected List<IQuestionData> getItems() {
		return data.getSessionQuestionsData();
	}

	@Override
	protected String[] getCells(IQuestionData question) {
		// The counts become text through string concatenation, and a null percent string shows as
		// an empty cell.
		return new String[]{question.getQuestionNumber() + "", question.getNumCorrect() + "", question.getNumIncorrect() + "", question.getPercentCorrectStr()};
	}

	@Override
	protected String getFooter() {
		return data.getSessionPercentCorrectStr();
	}

	@Override
	protected int[] getColumnXs() {
		// The columns start at 0, 80, 170 and 260 plus getShiftX.
		return new int[]{getQuestionX(), getCorrectX(), getIncorrectX(), getPercentX()};
	}

	@Override
	protected int[] getColumnWidths() {
		// Every cell is padded or cut to four characters, so a count of 10000 shows as 1000.
		return new int[]{4, 4, 4, 4};
	}

	public MobiReportType getReportType() {
		return MobiReportType.QUESTION_SUMMARY_REPORT;
	}

	public int getQuestionX() {
		return getShiftX();
	}

	public int getCorrectX() {
		return 80 + getShiftX();
	}

	public int getIncorrectX() {
		return 170 + getShiftX();
	}

	public int getPercentX() {
		return 260 + getShiftX();
	}
}
