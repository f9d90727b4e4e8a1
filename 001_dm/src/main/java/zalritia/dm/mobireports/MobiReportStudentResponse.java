package zalritia.dm.mobireports;

import java.util.List;

/**
 * Paged list of up to getItemsPerPage() student rows with ID, name, response and a
 * correct/incorrect mark, plus a percent-correct footer.
 */
class MobiReportStudentResponse extends MobiListReport<StudentResponse> {

	private double pctCorrect = -1.0;

	/**
	 * Queues a full first screen: header, column titles, then the current page rows and footer.
	 */
	public MobiReportStudentResponse(IMobiReportData data){
		super("TOTAL CORRECT =", "ID", "STUDENT", "RESPONSE", "OK?");
		setData(data, true);
	}

	@Override
	protected List<StudentResponse> getItems() {
		// The full response list, not the current page, so paging can be bounded.
		return data.getStudentResponsesPerQuestion();
	}

	/** The mark is a check for a correct response, an X for a wrong one and blank for none. */
	@Override
	protected String[] getCells(StudentResponse row) {
		Boolean ok = row.isCorrect();
		return new String[]{row.getId(), row.getName(), row.getResponse(), ok == null ? "" : ok ? " \u0006" : " \u0015"};
	}

	@Override
	protected String getFooter() {
		return data.getCurrentQuestionPercentCorrectStr();
	}

	@Override
	protected void processData() {
		double priorPercentCorrect = pctCorrect;
		pctCorrect = data.getCurrentQuestionPercentCorrect();
		super.processData();
		// Exact double comparison; the starting -1.0 makes the first refresh dirty.
		footerDirty = pctCorrect != priorPercentCorrect;
	}

	@Override
	protected int[] getColumnXs() {
		return new int[]{getIdX(), getNameX(), getResponseX(), getOkX()};
	}

	@Override
	protected int[] getColumnWidths() {
		return new int[]{4, getNumOfNameChars(), 8, 2};
	}

	public MobiReportType getReportType() {
		return MobiReportType.STUDENT_RESPONSE_REPORT;
	}

	public int getResponseX(){
		return 157 + getShiftX();
	}

	/** The OK column at X 265 needs more than one byte. */
	public int getOkX(){
		return 265 + getShiftX();
	}
}
