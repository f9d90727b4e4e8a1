package zalritia.dm.mobireports;

/**
 * The answer distribution bar graph for the wider MobiView screen: the same layout, with every column moved right by
 * OFFSET (TOUCH_OFFSET while a MobiView is the report device).
 */
class MobiTouchQuestionBarGraph extends MobiReportQuestionBarGraph {

	public MobiTouchQuestionBarGraph(IMobiReportData data) {
		super(data);
	}

	@Override
	public int getCategoryX() {
		return super.getCategoryX() + OFFSET;
	}

	@Override
	public int getBarX() {
		return super.getBarX() + OFFSET;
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
