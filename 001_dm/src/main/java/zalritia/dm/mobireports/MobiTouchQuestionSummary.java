package zalritia.dm.mobireports;

/**
 * The question summary report for the wider MobiView screen: the same layout, with every column moved right by
 * OFFSET (TOUCH_OFFSET while a MobiView is the report device).
 */
class MobiTouchQuestionSummary extends MobiReportQuestionSummary {

	public MobiTouchQuestionSummary(IMobiReportData data) {
		super(data);
	}

	@Override
	public int getQuestionX() {
		return super.getQuestionX() + OFFSET;
	}

	@Override
	public int getCorrectX() {
		return super.getCorrectX() + OFFSET;
	}

	@Override
	public int getIncorrectX() {
		return super.getIncorrectX() + OFFSET;
	}

	@Override
	public int getPercentX() {
		return super.getPercentX() + OFFSET;
	}

	@Override
	public int getTotalX() {
		return super.getTotalX() + OFFSET;
	}
}
