package zalritia.dm.mobireports;

/** The answer distribution bar graph for the wider MobiView screen: every column moved right by OFFSET. */
class MobiTouchQuestionBarGraph extends MobiReportQuestionBarGraph {

	public MobiTouchQuestionBarGraph(IMobiReportData data) {
		super(data);
	}

	@Override
	public int getShiftX() {
		// Only x moves; the bar's width and height stay the same.
		return OFFSET;
	}
}
