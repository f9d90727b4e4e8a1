package zalritia.dm.mobireports;

/**
 * The cumulative per-student report for the wider MobiView screen: the same layout, with every column moved right by
 * OFFSET (TOUCH_OFFSET while a MobiView is the report device).
 */
class MobiTouchCumulativePerStudent extends MobiReportCumulativePerStudent {

	public MobiTouchCumulativePerStudent(IMobiReportData data) {
		super(data);
	}

	@Override
	public int getIdX() {
		return super.getIdX() + OFFSET;
	}

	@Override
	public int getNameX() {
		return super.getNameX() + OFFSET;
	}

	@Override
	public int getScoreX() {
		return super.getScoreX() + OFFSET;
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
