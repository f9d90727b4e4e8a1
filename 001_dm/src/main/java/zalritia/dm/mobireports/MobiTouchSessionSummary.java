package zalritia.dm.mobireports;

/**
 * The session summary for the wider MobiView screen: the same layout, with every column moved right by
 * OFFSET (TOUCH_OFFSET while a MobiView is the report device).
 */
class MobiTouchSessionSummary extends MobiReportSessionSummary {

	public MobiTouchSessionSummary(IMobiReportData data) {
		super(data);
	}

	@Override
	public int getPosX() {
		// Both x positions move by the same OFFSET, so the two columns keep their spacing.
		return super.getPosX() + OFFSET;
	}

	@Override
	public int getPos2X() {
		return super.getPos2X() + OFFSET;
	}
}
