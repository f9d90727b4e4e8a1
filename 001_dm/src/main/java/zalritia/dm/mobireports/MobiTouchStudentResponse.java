package zalritia.dm.mobireports;

/** The student response report for the wider MobiView screen: every column moved right by OFFSET. */
class MobiTouchStudentResponse extends MobiReportStudentResponse {

	public MobiTouchStudentResponse(IMobiReportData data) {
		super(data);
	}

	@Override
	public int getShiftX() {
		return OFFSET;
	}
}
