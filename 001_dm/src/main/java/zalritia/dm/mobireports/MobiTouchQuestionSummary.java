package zalritia.dm.mobireports;

/** The question summary report for the wider MobiView screen: every column moved right by OFFSET. */
class MobiTouchQuestionSummary extends MobiReportQuestionSummary {

	public MobiTouchQuestionSummary(IMobiReportData data) {
		super(data);
	}

	@Override
	public int getShiftX() {
		// The columns then lie at OFFSET, 80, 170 and 260 plus OFFSET.
		return OFFSET;
	}
}
