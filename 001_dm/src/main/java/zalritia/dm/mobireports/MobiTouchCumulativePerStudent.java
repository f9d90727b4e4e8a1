package zalritia.dm.mobireports;

/** The cumulative per-student report for the wider MobiView screen: every column moved right by OFFSET. */
class MobiTouchCumulativePerStudent extends MobiReportCumulativePerStudent {

	public MobiTouchCumulativePerStudent(IMobiReportData data) {
		super(data);
	}

	@Override
	public int getShiftX() {
		// The footer value sits at 235+OFFSET whatever this returns.
		return OFFSET;
	}
}
