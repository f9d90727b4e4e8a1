package zalritia.dm.mobireports;

/**
 * The student response report for the wider MobiView screen: the same layout, with every column moved right by
 * OFFSET (TOUCH_OFFSET while a MobiView is the report device).
 */
class MobiTouchStudentResponse extends MobiReportStudentResponse {

	public MobiTouchStudentResponse(IMobiReportData data) {
		super(data);
	}

	/**
	 * Every column getter adds OFFSET to the base position. A column getter added to the base
	 * class must be overridden here too, or that column stays unshifted.
	 */
	@Override
	public int getIdX() {
		return super.getIdX() + OFFSET;
	}

	@Override
	public int getNameX() {
		return super.getNameX() + OFFSET;
	}

	@Override
	public int getResponseX() {
		return super.getResponseX() + OFFSET;
	}

	@Override
	public int getOkX() {
		return super.getOkX() + OFFSET;
	}

	@Override
	public int getTotalX() {
		return super.getTotalX() + OFFSET;
	}
}
